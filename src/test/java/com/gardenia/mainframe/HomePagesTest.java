/*
 * Checks the three home fragments and the main_daily_sep activity against activity and sleep rows
 * written straight into DataProcess in setUp. Each check runs for today and, after SetDBTime moves
 * the shown day back, for an empty yesterday. Each fragment is attached to a bare FragmentActivity
 * and the looper runs briefly so its view gets filled. main_daily_sep is started with an intent
 * carrying a type and the current time. The last test counts live threads named as java.util.Timer
 * names its own, to check that pausing the daily screen ends its timers.
 */
package com.gardenia.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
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

import java.time.Duration;
import java.util.Calendar;

/** The home pages and main_daily_sep show what the band sync stored. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

	private DataProcess app;

	/**
	 * Epoch millis for a day offset from today at hour:minute, with seconds and millis zeroed.
	 */
	static long at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Before
	public void setUp() {
		app = (DataProcess) RuntimeEnvironment.getApplication();
		// Today: 2000 steps, 75.50 kcal, 1.5 km, 9 active minutes.
		app.SaveActivity(at(0, 9, 0), 1200, 4550, 850, 5);
		app.SaveActivity(at(0, 9, 5), 800, 3000, 650, 4);
		// Last night: 30 light, 90 deep, 330 light, 30 wake; tonight's sleep is tomorrow's.
		app.SaveSleep(at(-1, 22, 30), 30, 1);
		app.SaveSleep(at(-1, 23, 0), 90, 0);
		app.SaveSleep(at(0, 0, 30), 330, 1);
		app.SaveSleep(at(0, 6, 0), 30, 2);
		app.SaveSleep(at(0, 23, 0), 60, 0);
	}

	private View show(Fragment page) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once; the idle then runs any work it posted.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return page.getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void showYesterday() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Views built after this read the new day; views already shown are not refreshed here.
		app.SetDBTime(yesterday);
	}

	@Test
	public void dataPageShowsTheDaysTotalsAndZerosForAnEmptyDay() {
		View v = show(new main_dataview());
		assertEquals("2000", text(v, R.id.step_val));
		// 7550 hundredths of a kcal are 75.50 kcal, shown as 75.
		assertEquals("75", text(v, R.id.burn_val));
		assertEquals("1.50", text(v, R.id.dis_val));
		// vactive_val is a compound time view; its minutes sit in h_m_minute.
		assertEquals("9", text(v.findViewById(R.id.vactive_val), R.id.h_m_minute));

		showYesterday();
		v = show(new main_dataview());
		assertEquals("0", text(v, R.id.step_val));
		assertEquals("0.00", text(v, R.id.dis_val));
	}

	@Test
	public void graphPageShowsTheDaysTotals() {
		View v = show(new main_graphview());
		assertEquals("2000", text(v, R.id.slide_step_val));
		assertEquals("75", text(v, R.id.slide_burn_val));
		assertEquals("1.50", text(v, R.id.slide_dis_val));

		showYesterday();
		v = show(new main_graphview());
		assertEquals("0", text(v, R.id.slide_step_val));
	}

	@Test
	public void sleepPageShowsLastNightsShares() {
		View v = show(new main_sleepview());
		// Last night is 480 minutes: deep 90 / 480 = 18.75 gives 18.8%, light (30 + 330) / 480 =
		// 75.0%, and wake 30 / 480 = 6.25 gives 6.3%. The 60 minutes from 23:00 today are left
		// out.
		assertEquals("(18.8%)", text(v, R.id.sleep_deep_val));
		assertEquals("(75.0%)", text(v, R.id.sleep_light_val));
		assertEquals("(6.3%)", text(v, R.id.sleep_wake_val));

		showYesterday();
		v = show(new main_sleepview());
		// An empty night shows its share with no decimals.
		assertEquals("(0%)", text(v, R.id.sleep_deep_val));
	}

	private ActivityController<main_daily_sep> daily(int type) {
		Intent intent = new Intent(app, main_daily_sep.class)
				.putExtra("Activity_Type", type).putExtra("Activity_Time", System.currentTimeMillis());
		ActivityController<main_daily_sep> c = Robolectric.buildActivity(main_daily_sep.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return c;
	}

	@Test
	public void dailyScreenShowsTheDayThenThePreviousEmptyDayAndZooms() {
		main_daily_sep a = daily(0).get();
		assertEquals("2000", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_val));
		// Against a 10000-step goal, 2000 done leaves 8000; yesterday's 0 leaves the full 10000.
		assertEquals("8000", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_to_go_val));

		a.findViewById(R.id.daily_sep_plus).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Zoom 3: five-minute slots, one for each record.
		assertEquals(2, app.getSimpleGraph(0).size());
		// 545 is 9:05 in minutes since midnight (9 × 60 + 5), the second record's slot.
		assertEquals(545, app.getSimpleGraph(0).get(1).get("Graph_Time"));

		// The left arrow moves to the previous day.
		a.findViewById(R.id.cal_val_left).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_val));
		assertEquals("10000", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_to_go_val));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The date label uses the pattern "EEE, MMM dd" in the default locale.
		assertEquals(new java.text.SimpleDateFormat("EEE, MMM dd").format(yesterday.getTime()), text(a.getWindow().getDecorView(), R.id.cal_val));
	}

	@Test
	public void dailyDistanceShowsDoneAndToGoInTheUsersUnit() {
		main_daily_sep a = daily(2).get();
		assertEquals("1.50", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_val));
		// Against a 10 km goal, 1.50 done leaves 8.50.
		assertEquals("8.50", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_to_go_val));
		// A whole number done ("2.00" parses back as a Long) still gives the to-go value.
		app.SaveActivity(at(0, 9, 10), 0, 0, 500, 0);
		// A new screen reads the new total: 1500 + 500 = 2000 m.
		a = daily(2).get();
		assertEquals("2.00", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_val));
		assertEquals("8.00", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_to_go_val));
	}

	@Test
	public void anImperialDayPastItsGoalHasNoneToGoAndAFullGoal() {
		app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE).edit().putBoolean("Setting_User_isMetric", false).commit();
		app.SaveActivity(at(0, 9, 10), 0, 0, 5500, 0);		// counted in 1/1000 mile: 0.93 + 5.5 of a 6.22 mi goal
		main_daily_sep a = daily(2).get();
		assertEquals("6.43", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_val));
		assertEquals("0.00", text(a.getWindow().getDecorView(), R.id.daily_sep_summary_to_go_val));
		// Past the goal, the summary face is smile_2.
		assertEquals(R.drawable.smile_2, shadowOf(((ImageView) a.findViewById(R.id.daily_sep_summary_smile_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theDailyScreenLeavesNoDayCheckRunningWhenItPauses() throws Exception {
		ActivityController<main_daily_sep> c = daily(0);
		// Timer threads alive after the first start, the screen's own included.
		int before = timers();
		// Three pause/resume rounds and a final pause; if any round left a timer alive, the count
		// would not fall.
		for (int i = 0; i < 3; i++)
			c.pause().resume();
		c.pause();
		// A cancelled Timer's thread ends on its own shortly after, so the count waits a moment.
		Thread.sleep(200);
		assertTrue(timers() < before);
	}

	private static int timers() {
		// Counts alive threads whose name starts with "Timer-", the default name java.util.Timer
		// gives its thread.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().startsWith("Timer-"))
				n++;
		return n;
	}
}
