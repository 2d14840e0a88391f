package com.gardenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gardenia.nb.smartband.R;
import com.gardenia.report.ReportTabsTest;
import com.gardenia.report.Report_Tab_Holder;
import com.gardenia.stubs.StandInBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** Reports opened from the launcher's drawer after a sync of a busy month and a week of 7 h nights. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReportTabsTest.RealTabHost.class, ReportTabsTest.RealTabSpec.class})
public class ReportsAfterSyncTest {

	private final DataProcess app = (DataProcess) RuntimeEnvironment.getApplication();
	// Days written for last month, counted in setUp; each adds 8 km to the expected month total.
	private int lastMonthDays;
	private Report_Tab_Holder reports;

	// Returns a fresh Calendar for now shifted by offset days, keeping the time of day, so callers
	// may change it freely.
	private static Calendar day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return day;
	}

	@Before
	public void setUp() throws IOException {
		// 10000 steps and 8000 m at 10:00 on each day of last month; 7 h from 23:00 on each of the last 7 nights.
		List<String> records = new ArrayList<String>();
		// One month back; Calendar rolls the year back when today is in January.
		Calendar lastMonth = day(0);
		lastMonth.add(Calendar.MONTH, -1);
		// 62 days back covers any previous month: on the 31st after a 31-day month, its first day
		// is d = -61. Only days in that month get a record, e.g. on the 15th after a 30-day month,
		// d = -15 to -44.
		for (int d = -1; d > -63; d--)
			if (day(d).get(Calendar.MONTH) == lastMonth.get(Calendar.MONTH)) {
				records.add("activity " + d + " 10:00 10000 0 8000 0");
				lastMonthDays++;
			}
		// Nights start on days -1 to -7, each 420 minutes from 23:00.
		for (int d = -1; d >= -7; d--)
			records.add("sleep " + d + " 23:00 1 420");
		StandInBand.installPaired(app, SmartWatchTest.records(records));
		SmartWatch home = Robolectric.buildActivity(SmartWatch.class).setup().get();
		SmartWatchTest.drawerItem(home, 4);
		// The sync runs on the looper; 30 s of clock lets it finish before Reports opens.
		SmartWatchTest.idle(30000);
		SmartWatchTest.drawerItem(home, 1);
		// Reports is built from the intent the drawer click started, so it runs as a user reaches
		// it.
		reports = Robolectric.buildActivity(Report_Tab_Holder.class, shadowOf(home).getNextStartedActivity()).setup().get();
		SmartWatchTest.idle(100);
	}

	@Test
	public void lastMonthsDistanceShowsPastAnIntsReach() {
		// Tab 1 is the month tab, one swipe moves to the distance type, and the left arrow steps
		// back one month.
		ReportTabsTest.tab(reports, 1);
		ReportTabsTest.nextType(reports);
		reports.findViewById(R.id.report_displaying_left).performClick();
		// With 8000 m on each day, a 30-day month gives "240.0km".
		assertEquals(lastMonthDays * 8 + ".0km", ((TextView) reports.findViewById(R.id.report_block3_val)).getText().toString());
	}

	@Test
	public void theYearsSleepBarsAreTheAverageNightOfTheirWeek() {
		ReportTabsTest.tab(reports, 2);
		for (int i = 0; i < 4; i++)		// steps to sleep, the fifth type
			ReportTabsTest.nextType(reports);
		int bars = 0, nights = 0;
		// In ReportTabsTest the series at index 3 held the sleep minutes. Every week with data
		// must show 420, the average night and not the sum of its nights.
		for (HashMap<String, Object> week : app.getReportGraph(2, 3))
			if ((Integer) week.get("Report_Data_Bar_Value") > 0) {
				assertEquals(420, week.get("Report_Data_Bar_Value"));
				bars++;
			}
		assertTrue(bars > 0);
		// A night from 23:00 on day d counts for day d+1, so days 0 to -6 are checked. For
		// example, on January 3 only three of them fall in this year.
		for (int d = 0; d >= -6; d--)
			nights += day(d).get(Calendar.YEAR) == day(0).get(Calendar.YEAR) ? 1 : 0;
		assertEquals(420 * nights, app.getReportSummary(2).get("Yearly_Summary_Sleep"));
	}
}
