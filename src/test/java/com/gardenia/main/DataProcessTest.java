/*
 * Checks DataProcess's storage and query rules directly. SaveSleep, SaveActivity and SaveWorkout
 * store records at local times built by at, and the tests read them back through the day summary,
 * graph, history and report getters. Covered are which night a day owns, distance unit conversion
 * at read time through the Setting_User_isMetric preference, a record saved again at the same time
 * replacing itself, and a year folded into weeks with a distance total past Integer.MAX_VALUE.
 */
package com.gardenia.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.gardenia.nb.smartband.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** The rules the screens rest on: which night a day owns, units, re-syncs, the year's weeks. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {

	private DataProcess app;

	@Before
	public void setUp() {
		app = (DataProcess) RuntimeEnvironment.getApplication();
	}

	/** Local time: days from today, hour, minute. */
	static long at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private void setMetric(boolean metric) {
		// commit writes synchronously, so the next read already sees the unit.
		app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE).edit().putBoolean("Setting_User_isMetric", metric).commit();
	}

	@Test
	public void aNightBelongsToTheDayItEndsOnAndItsRunsJoin() {
		app.SaveSleep(at(-1, 11, 0), 60, 1);   // the night before: yesterday's
		app.SaveSleep(at(-1, 22, 30), 60, 1);
		app.SaveSleep(at(-1, 23, 30), 90, 0);
		app.SaveSleep(at(0, 1, 0), 180, 1);
		app.SaveSleep(at(0, 4, 0), 120, 1);    // joins the run before it
		app.SaveSleep(at(0, 6, 0), 30, 2);
		app.SaveSleep(at(0, 13, 0), 40, 0);    // an afternoon nap: tomorrow's night

		// Tonight's runs: light 60 + 180 + 120 = 360, deep 90, wake 30, total 480. Start 22; the
		// 06:30 end is reported as 31, counted from the evening's midnight.
		HashMap<String, Object> s = app.getDailySummary(false);
		assertEquals(480, s.get("Sleep_Total_Time"));
		assertEquals(90, s.get("Sleep_Deep_Time"));
		assertEquals(360, s.get("Sleep_Light_Time"));
		assertEquals(30, s.get("Sleep_Wake_Time"));
		assertEquals(22, s.get("Sleep_Start_Time"));
		assertEquals(31, s.get("Sleep_End_Time"));

		ArrayList<HashMap<String, Object>> light = app.getSleepGraph(1);
		assertEquals(2, light.size());
		assertEquals(22 * 60 + 30, light.get(0).get("Graph_Time"));
		assertEquals(60, light.get(0).get("Graph_Length"));
		// 01:00 + 180 minutes ends at 04:00, so the next run joins it: 1440 + 60, lasting 300.
		assertEquals(1440 + 60, light.get(1).get("Graph_Time"));
		assertEquals(300, light.get(1).get("Graph_Length"));
		assertEquals(23 * 60 + 30, app.getSleepGraph(0).get(0).get("Graph_Time"));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Moving the queried day to tomorrow picks up the 13:00 nap of 40 minutes as tomorrow's
		// night.
		app.SetDBTime(tomorrow);
		assertEquals(40, app.getDailySummary(false).get("Sleep_Deep_Time"));
		assertEquals(13, app.getDailySummary(false).get("Sleep_Start_Time"));
		assertEquals(14, app.getDailySummary(false).get("Sleep_End_Time"));
	}

	@Test
	public void distancesComeBackInTheUsersUnitWhateverUnitTheyWereCountedIn() {
		app.SaveActivity(at(0, 9, 0), 1000, 5000, 1500, 10);   // 1.5 km
		setMetric(false);
		app.SaveActivity(at(0, 9, 5), 1000, 5000, 1000, 10);   // 1 mi
		// In miles: 1.5 km is 0.9322560 mi.
		assertEquals((int) Math.round((1500 * 0.6215040397762586 + 1000) * 10000), app.getDailySummary(true).get("Summary_Distance"));
		setMetric(true);
		assertEquals((int) Math.round((1500 + 1000 / 0.6215040397762586) * 10000), app.getDailySummary(true).get("Summary_Distance"));
		app.SaveWorkout(at(0, 7, 0), 1800, 3000, 5000, 20000);
		setMetric(false);
		// The history list is rebuilt after the unit change and read back in miles.
		app.HistoryListSet();
		assertEquals("3.10", app.getOneHistory(0).get("History_Distance"));
	}

	@Test
	public void aRecordSyncedAgainReplacesItself() {
		app.SaveActivity(at(0, 9, 0), 1000, 5000, 800, 10);
		app.SaveActivity(at(0, 9, 0), 1200, 6000, 900, 12);
		app.SaveActivity(at(0, 9, 20), 100, 500, 80, 1);
		HashMap<String, Object> s = app.getDailySummary(true);
		// The second 09:00 save replaces the first, so 1200 + 100 steps and 6000 + 500 calories.
		assertEquals(1300, s.get("Summary_Step"));
		assertEquals(6500, s.get("Summary_Calories"));
		// Home graph slots: 15 minutes for steps, an hour for active minutes.
		ArrayList<HashMap<String, Object>> steps = app.getDailyGraph(0);
		assertEquals(2, steps.size());
		// 09:00 is slot 540, and 09:20 falls in the 09:15 slot, 555. Active minutes 12 + 1 = 13
		// share one 09:00 bar.
		assertEquals(540, steps.get(0).get("Graph_Time"));
		assertEquals(555, steps.get(1).get("Graph_Time"));
		assertEquals(1, app.getDailyGraph(3).size());
		assertEquals(13f, app.getDailyGraph(3).get(0).get("Graph_Value"));
	}

	@Test
	public void aYearIsFoldedIntoItsWeeksAndKeepsTotalsPastAnInt() {
		Calendar jan1 = Calendar.getInstance();
		jan1.set(2026, Calendar.JANUARY, 1, 8, 0, 0);
		Calendar dec31 = Calendar.getInstance();
		dec31.set(2026, Calendar.DECEMBER, 31, 8, 0, 0);
		app.SaveActivity(jan1.getTimeInMillis(), 100, 100, 200000, 1);
		app.SaveActivity(dec31.getTimeInMillis(), 300, 100, 200000, 1);
		app.LoadYearlyData(dec31);

		// 2 × 200000 × 10000 = 4000000000, which exceeds Integer.MAX_VALUE, so the total comes
		// back as a long.
		assertEquals(4000000000L, app.getReportSummary(2).get("Yearly_Summary_Distance"));
		assertEquals(400, app.getReportSummary(2).get("Yearly_Summary_Step"));
		ArrayList<HashMap<String, Object>> weeks = app.getReportGraph(2, 2);
		// 2026 is not a leap year, so December 31 is day 364. Its week index is (364 + Jan 1's
		// weekday offset)/7, capped at the last of 53 weeks. The bar values match the step counts
		// 100 and 300.
		assertEquals(53, weeks.size());
		assertEquals(100, weeks.get(0).get("Report_Data_Bar_Value"));
		Calendar c = (Calendar) dec31.clone();
		int offset = (jan1.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		assertEquals(300, weeks.get(Math.min((364 + offset) / 7, 52)).get("Report_Data_Bar_Value"));
	}
}
