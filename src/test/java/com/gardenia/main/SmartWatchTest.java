/*
 * Robolectric tests of the SmartWatch home screen: its three pages after a sync through the
 * StandInBand stub, after the day picker, and with no paired band; its eight drawer items and
 * title bar; and its page dots. Data comes either from a records file handed to StandInBand or
 * from rows written straight through DataProcess.SaveActivity and SaveSleep before the activity
 * starts. A sync is drawer item 4 followed by 30 s of looper time. The static helpers are
 * package-visible so ReportsAfterSyncTest reuses records, idle and drawerItem.
 */
package com.gardenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.manual.manual_pdf;
import com.gardenia.nb.smartband.R;
import com.gardenia.report.Report_Tab_Holder;
import com.gardenia.setting.NB_About;
import com.gardenia.setting.Setting;
import com.gardenia.setting.Setting_About;
import com.gardenia.stubs.StandInBand;
import com.gardenia.workout.Workout_History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The start: its pages after a sync and after the day picker, its drawer and its page dots. */
@RunWith(RobolectricTestRunner.class)
public class SmartWatchTest {

	private final DataProcess app = (DataProcess) RuntimeEnvironment.getApplication();

	/**
	 * Epoch millis for a day offset from today at hour:minute, with seconds and millis zeroed;
	 * e.g. at(-3, 10, 0) is 10:00 three days ago.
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

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running every posted or delayed task that falls
		// due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text of every TextView inside the view with that id, joined (a time view's "7" ":" "30"). */
	static String shown(Activity home, int id) {
		return shown(home.getWindow().getDecorView(), id);
	}

	static String shown(View root, int id) {
		StringBuilder s = new StringBuilder();
		// findViewById searches root and its descendants; a missing id gives null, which collect
		// skips, so the result is "".
		collect(root.findViewById(id), s);
		return s.toString();
	}

	/**
	 * Depth-first in child order, so the parts of a compound view join in layout order.
	 */
	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView) s.append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
	}

	/** Lets the drawer's slide end: it moves only when drawn (computeScroll), by the clock. */
	static void settle(Activity home) {
		idle(1000);
		// Drawing the decor view calls computeScroll, which moves the drawer; the idles before and
		// after let the clock pass and the resulting callbacks run.
		home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		idle(100);
	}

	/** A band records file of the test's own, in the format of StandInBand.DATA_FILE. */
	static File records(List<String> lines) throws IOException {
		File file = File.createTempFile("band_records", ".txt");
		// The temporary file is removed when the JVM exits; Files.write writes each list entry as
		// one line.
		file.deleteOnExit();
		Files.write(file.toPath(), lines);
		return file;
	}

	private SmartWatch start() {
		SmartWatch home = Robolectric.buildActivity(SmartWatch.class).setup().get();
		// Half a second of looper time for the start-up tasks to run.
		idle(500);
		return home;
	}

	/** Runs the drawer's item at that position, the drawer opened first as a user would. */
	static void drawerItem(Activity home, int position) {
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		ListView list = (ListView) home.findViewById(R.id.left_drawer);
		// The item's view is built from the adapter so the click carries a real row; position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void syncShowsTheBandsNumbersForTodayOnTheThreePages() {
		StandInBand.installPaired(app);
		SmartWatch home = start();
		assertEquals("0", shown(home, R.id.step_val));

		drawerItem(home, 4);
		idle(30000);

		// The band's records of today: 2700 steps, 108.00 kcal, 1995 m, 18 active minutes.
		assertEquals("2700", shown(home, R.id.step_val));
		// Kilocalories appear as a whole number; distance appears in kilometres with two decimals.
		assertEquals("108", shown(home, R.id.burn_val));
		assertEquals("1.99", shown(home, R.id.dis_val));
		assertEquals("18min", shown(home, R.id.vactive_val));
		assertEquals("2700", shown(home, R.id.slide_step_val));
		assertEquals("108", shown(home, R.id.slide_burn_val));
		assertEquals("1.99", shown(home, R.id.slide_dis_val));
		// Last night: 215 deep, 225 light, 10 wake minutes.
		assertEquals("7:30", shown(home, R.id.sleep_val));
		assertEquals("(47.8%)", shown(home, R.id.sleep_deep_val));
		assertEquals("3:35", shown(home, R.id.sleep_deep_val2));
	}

	@Test
	public void syncOfTodayKeepsTheBandsLiveTotalsOnBothPagesAndOfAnotherDayItsStoredTotals() throws IOException {
		// Two records with one start: the band's live totals count both, the store keeps one.
		StandInBand.installPaired(app, records(Arrays.asList("activity 0 00:10 500 2000 400 5",
				"activity 0 00:10 300 1200 240 5", "activity -1 09:00 1234 3200 600 5")));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// With the shown day moved to yesterday before start, a sync shows that day's stored
		// totals, here the single 1234-step record.
		app.SetDBTime(yesterday);
		SmartWatch home = start();
		drawerItem(home, 4);
		idle(30000);
		assertEquals("1234", shown(home, R.id.step_val));
		assertEquals("1234", shown(home, R.id.slide_step_val));

		// Back on today, the pages take the band's live totals: 500 + 300 = 800 steps, 2000 + 1200
		// = 3200 hundredths of a kcal, shown as 32, and 400 + 240 = 640 m, shown as 0.64.
		app.SetDBTime(Calendar.getInstance());
		drawerItem(home, 4);
		idle(30000);
		assertEquals("800", shown(home, R.id.step_val));
		assertEquals("32", shown(home, R.id.burn_val));
		assertEquals("0.64", shown(home, R.id.dis_val));
		assertEquals("800", shown(home, R.id.slide_step_val));
		assertEquals("32", shown(home, R.id.slide_burn_val));
		assertEquals("0.64", shown(home, R.id.slide_dis_val));
	}

	@Test
	public void pickingAnotherDayShowsThatDaysNumbers() {
		// Arguments are time, steps, hundredths of a kcal, metres and active minutes.
		app.SaveActivity(at(0, 10, 0), 1000, 5000, 800, 10);
		app.SaveActivity(at(-3, 10, 0), 4321, 12300, 2500, 25);
		// Sleep rows are start, minutes and kind (0 deep, 1 light). Both rows count for day -3, 60
		// + 120 = 180 minutes, while today has none.
		app.SaveSleep(at(-4, 23, 0), 60, 0);
		app.SaveSleep(at(-3, 0, 0), 120, 1);
		SmartWatch home = start();
		assertEquals("1000", shown(home, R.id.step_val));
		assertEquals("0:00", shown(home, R.id.sleep_val));

		shadowOf(home).clickMenuItem(R.id.menu_action_change_calendar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// The picker opens on today.
		assertEquals(day.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
		day.add(Calendar.DAY_OF_MONTH, -3);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);

		// Confirming moves DataProcess's shown day to the picked one before the pages refresh.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), app.GetDBTime().get(Calendar.DAY_OF_YEAR));
		assertEquals("4321", shown(home, R.id.step_val));
		// 12300 hundredths of a kcal gives 123 and 2500 m gives 2.50.
		assertEquals("123", shown(home, R.id.burn_val));
		assertEquals("2.50", shown(home, R.id.dis_val));
		assertEquals("4321", shown(home, R.id.slide_step_val));
		assertEquals("3:00", shown(home, R.id.sleep_val));
	}

	@Test
	public void eachDrawerItemOpensItsScreenAndTheTitleBarOpensTheDrawerAndAbout() {
		SmartWatch home = start();
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		ListView list = (ListView) home.findViewById(R.id.left_drawer);
		assertEquals(8, list.getAdapter().getCount());
		String[] titles = {"Home", "History", "Workout", "Settings", "Sync", "Firmware upgrade", "Manual", "About"};
		// A null entry means the item starts no screen: Home stays where it is, and Sync is
		// skipped below.
		Class<?>[] screens = {null, Report_Tab_Holder.class, Workout_History.class, Setting.class, null,
				FirmwareUpdate.class, manual_pdf.class, Setting_About.class};
		for (int i = 0; i < screens.length; i++) {
			assertEquals(titles[i], shown(list.getAdapter().getView(i, null, list), R.id.menu_bar_title));
			// Sync starts no screen; the sync tests cover what it does.
			if (i == 4) continue;
			drawerItem(home, i);
			// Each item must also close the drawer, and settle lets that slide finish.
			settle(home);
			Intent started = shadowOf(home).getNextStartedActivity();
			if (screens[i] == null) assertNull(titles[i], started);
			else assertEquals(titles[i], screens[i].getName(), started.getComponent().getClassName());
			assertFalse(titles[i], drawer.isDrawerOpen(GravityCompat.START));
		}

		// The title bar's back button toggles the drawer: the first click opens it and the second
		// closes it.
		home.findViewById(R.id.about_nb_back).performClick();
		settle(home);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		home.findViewById(R.id.about_nb_back).performClick();
		settle(home);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		home.findViewById(R.id.about_nb_icon).performClick();
		assertEquals(NB_About.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncWithNoPairedBandLeavesThePagesAsTheyWere() {
		app.SaveActivity(at(0, 10, 0), 1000, 5000, 800, 10);
		// Live totals of an earlier sync: the pages must not switch to them when no sync ran.
		app.getSharedPreferences(app.getString(R.string.app_prefs_name), 0).edit()
				.putInt("Device_Current_Data_Step", 999).commit();
		// Installed without pairing, so the sync cannot reach a band and the stored 1000 stays on
		// screen instead of the saved 999.
		StandInBand.install(app);
		SmartWatch home = start();

		drawerItem(home, 4);
		idle(30000);

		assertEquals("1000", shown(home, R.id.step_val));
		assertEquals("1000", shown(home, R.id.slide_step_val));
		assertFalse(StandInBand.get().isConnected());
	}

	@Test
	public void pageDotsFollowThePage() {
		SmartWatch home = start();
		int[] spots = {R.id.viewpager_spot_1, R.id.viewpager_spot_2, R.id.viewpager_spot_3};
		// Pages 2, 1 and 0 are set without smooth scrolling; only the current page's dot is
		// spot_fill.
		for (int page = 2; page >= 0; page--) {
			((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(page, false);
			for (int i = 0; i < spots.length; i++)
				assertEquals(i == page ? R.drawable.spot_fill : R.drawable.spot_empty,
						shadowOf(home.findViewById(spots[i]).getBackground()).getCreatedFromResId());
		}
	}
}
