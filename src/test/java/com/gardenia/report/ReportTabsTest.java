/*
 * Tests Report_Tab_Holder's week, month and year tabs over three activity records, each at 09:00:
 * today, a week ago and a year ago. It also stores one night of sleep ending today. Totals are
 * read from the screen's text blocks, and bars from DataProcess.getReportGraph(tab, type), whose
 * rows carry Report_Data_Bar, Report_Data_TimeZone and Report_Data_Bar_Value. Expected values
 * branch on whether a week ago falls in today's month or year, so the tests hold on any date. tab,
 * nextType and the two shadows are public so ReportsAfterSyncTest can drive the same screen.
 */
package com.gardenia.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** The Reports screen: totals and bars in each tab, the type swipe, the week and year arrows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReportTabsTest.RealTabHost.class, ReportTabsTest.RealTabSpec.class})
public class ReportTabsTest {

	/** Robolectric's own TabHost shadows add no tab views; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Paired with RealTabHost so tab specs also run the framework's code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private DataProcess app;
	private Report_Tab_Holder holder;
	// weekAgo and yearAgo copy today's instant after it moves to 09:00 and only then shift, so all
	// three records share a time of day.
	private final Calendar today = Calendar.getInstance(), weekAgo = Calendar.getInstance(), yearAgo = Calendar.getInstance();

	@Before
	public void setUp() {
		app = (DataProcess) RuntimeEnvironment.getApplication();
		today.set(Calendar.HOUR_OF_DAY, 9);
		weekAgo.setTimeInMillis(today.getTimeInMillis());
		weekAgo.add(Calendar.DAY_OF_MONTH, -7);
		yearAgo.setTimeInMillis(today.getTimeInMillis());
		yearAgo.add(Calendar.YEAR, -1);
		// steps, 1/100 kcal, metres, active minutes
		app.SaveActivity(today.getTimeInMillis(), 5000, 20000, 4000, 30);
		app.SaveActivity(weekAgo.getTimeInMillis(), 3000, 10000, 2000, 20);
		app.SaveActivity(yearAgo.getTimeInMillis(), 7000, 30000, 6000, 40);
		// The night ending today: 60 deep, 180 light.
		Calendar night = (Calendar) today.clone();
		night.set(Calendar.HOUR_OF_DAY, 1);
		// The night starts at 01:00 today: 60 deep minutes, then 180 light from 02:00, 240 in all.
		app.SaveSleep(night.getTimeInMillis(), 60, 0);
		app.SaveSleep(night.getTimeInMillis() + 3600000, 180, 1);
		// The screen is built after the data is stored, so it loads that data when created.
		holder = Robolectric.buildActivity(Report_Tab_Holder.class).setup().get();
		idle();
	}

	private static void idle() {
		// Runs the tasks due now without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) holder.findViewById(id)).getText().toString();
	}

	public static void tab(Activity holder, int index) {
		((FragmentTabHost) holder.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
	}

	private void click(int id) {
		holder.findViewById(id).performClick();
		idle();
	}

	/** Swipes the report type right to left: the next type. */
	public static void nextType(Activity holder) {
		View type = holder.findViewById(R.id.report_type_selection);
		long t = SystemClock.uptimeMillis();
		// The touch goes down at x = 400 and up at x = 100 a tenth of a second later, a 300-pixel
		// right-to-left swipe.
		type.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
		type.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10, 0));
		idle();
	}

	/** The one bar of a week or month series, as Report_Data_Bar and value. */
	private static void assertBar(ArrayList<HashMap<String, Object>> series, int bar, int value) {
		// Each series checked holds exactly one bar, since only one record falls in the period.
		assertEquals(1, series.size());
		assertEquals(bar, series.get(0).get("Report_Data_Bar"));
		assertEquals(-1, series.get(0).get("Report_Data_TimeZone"));
		assertEquals(value, series.get(0).get("Report_Data_Bar_Value"));
	}

	@Test
	public void weekTabShowsThisWeekThenTheWeekBeforeAndTheDistanceType() {
		// Today's column counted from the locale's first weekday; e.g. a Wednesday with Sunday
		// first gives (4 - 1 + 7) % 7 = 3.
		int day = (today.get(Calendar.DAY_OF_WEEK) - today.getFirstDayOfWeek() + 7) % 7;
		Calendar first = (Calendar) today.clone();
		first.add(Calendar.DAY_OF_MONTH, -day);
		Calendar last = (Calendar) first.clone();
		last.add(Calendar.DAY_OF_MONTH, 6);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(first.getTime()) + " - " + new SimpleDateFormat("MM/dd").format(last.getTime()), text(R.id.report_displaying_date));
		assertEquals("5000", text(R.id.report_block1_val));
		assertEquals("30m", text(R.id.report_block2_val));
		// 20000 hundredths of a kcal give 200; 240 sleep minutes give 4h0m, and 60 of them deep is
		// 25.0%.
		assertEquals("200", text(R.id.report_block3_val));
		assertEquals("4h0m", text(R.id.report_block4_val));
		assertEquals("25.0%", text(R.id.report_block5_val));
		// Type 2 holds steps and type 3 sleep minutes.
		assertBar(app.getReportGraph(0, 2), day, 5000);
		assertBar(app.getReportGraph(0, 3), day, 240);

		nextType(holder);
		assertEquals("4.0km", text(R.id.report_block3_val));
		// 4000 m shows as 4.0km, and its bar holds 400, a tenth of the metres.
		assertBar(app.getReportGraph(0, 0), day, 400);

		click(R.id.report_displaying_left);
		assertEquals("3000", text(R.id.report_block1_val));
		assertEquals("2.0km", text(R.id.report_block3_val));
		// The week before has no sleep, so its deep share is "0%".
		assertEquals("0%", text(R.id.report_block5_val));
		assertBar(app.getReportGraph(0, 2), day, 3000);
	}

	@Test
	public void monthTabShowsThisMonth() {
		tab(holder, 1);
		// The week-old record counts only when it falls in today's month.
		boolean both = weekAgo.get(Calendar.MONTH) == today.get(Calendar.MONTH);
		assertEquals(both ? "8000" : "5000", text(R.id.report_block1_val));
		assertEquals(both ? "300" : "200", text(R.id.report_block3_val));
		ArrayList<HashMap<String, Object>> steps = app.getReportGraph(1, 2);
		HashMap<String, Object> last = steps.get(steps.size() - 1);
		// Month bars are zero-based days, so today's bar is its day of the month minus one.
		assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, last.get("Report_Data_Bar"));
		assertEquals(5000, last.get("Report_Data_Bar_Value"));
	}

	@Test
	public void yearTabShowsThisYearThenTheYearBefore() {
		tab(holder, 2);
		nextType(holder);
		boolean both = weekAgo.get(Calendar.YEAR) == today.get(Calendar.YEAR);
		assertEquals("" + today.get(Calendar.YEAR), text(R.id.report_year_value));
		assertEquals(both ? "8000" : "5000", text(R.id.report_block1_val));
		assertEquals(both ? "6.0km" : "4.0km", text(R.id.report_block3_val));
		ArrayList<HashMap<String, Object>> weeks = app.getReportGraph(2, 0);
		// One column per week, indices 0 to 52.
		assertEquals(53, weeks.size());
		assertEquals(both && week(weekAgo) == week(today) ? 600 : 400, weeks.get(week(today)).get("Report_Data_Bar_Value"));

		click(R.id.report_displaying_left);
		assertEquals("" + yearAgo.get(Calendar.YEAR), text(R.id.report_year_value));
		// The previous year also holds the week-old record when it falls there, in early January.
		assertEquals(weekAgo.get(Calendar.YEAR) == yearAgo.get(Calendar.YEAR) ? "10000" : "7000", text(R.id.report_block1_val));
		// The year-old record's 6000 m gives a bar of 600.
		assertEquals(600, app.getReportGraph(2, 0).get(week(yearAgo)).get("Report_Data_Bar_Value"));
	}

	@Test
	public void aRecreatedScreenStillReloadsTheReportOnATypeSwipe() {
		ActivityController<Report_Tab_Holder> c = Robolectric.buildActivity(Report_Tab_Holder.class).setup();
		// recreate replaces the activity with a new instance; a swipe on that instance must still
		// reload the report.
		c.recreate();
		idle();
		holder = c.get();
		nextType(holder);
		assertEquals("4.0km", text(R.id.report_block3_val));
	}

	/** The week column of a day in its year's graph. */
	private static int week(Calendar day) {
		Calendar jan1 = (Calendar) day.clone();
		jan1.set(Calendar.DAY_OF_YEAR, 1);
		// Jan 1's position in its week. For example, if Jan 1 is a Wednesday with Sunday first,
		// offset is 3 and Jan 5 gives (4 + 3) / 7 = 1.
		int offset = (jan1.get(Calendar.DAY_OF_WEEK) - jan1.getFirstDayOfWeek() + 7) % 7;
		// Capped at 52 so the last days of December share the final column.
		return Math.min((day.get(Calendar.DAY_OF_YEAR) - 1 + offset) / 7, 52);
	}
}
