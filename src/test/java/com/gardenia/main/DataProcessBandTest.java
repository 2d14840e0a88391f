/*
 * Drives DataProcess's band link against StandInBand. setUp registers a receiver for ACTION_SYNCED
 * that appends each Sync_Success flag to synced, so a test can count finished syncs and their
 * outcome after idling the main looper. Tests pair a StandInBand, call Sync, then read results
 * through DataProcess's summary, current-data and history getters and through the screens showing
 * them. Others check settings reaching the band when Setting is destroyed, a band out of range,
 * and model numbers read from the stored pairing name.
 */
package com.gardenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.mainframe.main_dataview;
import com.gardenia.nb.smartband.R;
import com.gardenia.setting.Setting;
import com.gardenia.stubs.StandInBand;
import com.gardenia.workout.Workout_History;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** DataProcess's band link with the stand-in band: sync, settings, units, a band out of reach. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessBandTest {

	private DataProcess app;
	/**
	 * Holds one flag per delivered broadcast, in arrival order.
	 */
	private final List<Boolean> synced = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		app = (DataProcess) RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synced.add(intent.getBooleanExtra("Sync_Success", false));
			}
		}, new IntentFilter(DataProcess.ACTION_SYNCED));
	}

	/**
	 * Advances the main looper clock so delayed posts, and the broadcasts they send, run.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void syncFillsTheHomePageAndTheWorkoutListWithTheBandsRecords() {
		// The band must be installed before Sync. The 3000 ms idle lets the exchange finish, and
		// exactly one successful broadcast arrives.
		StandInBand.installPaired(app);
		app.Sync();
		idle(3000);
		assertEquals(List.of(true), synced);

		// Today on the band: 4 records, 2700 steps, 108.00 kcal, 1995 m, 18 active minutes
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		main_dataview page = new main_dataview();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		idle(100);
		assertEquals("2700", text(page.getView(), R.id.step_val));
		assertEquals("108", text(page.getView(), R.id.burn_val));
		HashMap<String, Object> day = app.getDailySummary(true);
		// Calories come in hundredths: 108.00 kcal is 10800, shown as "108". Distance is meters ×
		// 10000: 1995 m gives 19950000. getCurrentData(2) gives hundredths of the unit, so 1.995
		// km reads 199.
		assertEquals(10800, day.get("Summary_Calories"));
		assertEquals(19950000, day.get("Summary_Distance"));
		assertEquals(18, day.get("Summary_Active_Minute"));
		assertEquals(199, app.getCurrentData(2));
		HashMap<String, Object> night = app.getDailySummary(false);
		assertEquals(450, night.get("Sleep_Total_Time"));
		assertEquals(215, night.get("Sleep_Deep_Time"));

		// The band's records give two workouts; the first holds 1192 steps and reads 0.88 in
		// distance.
		Workout_History list = Robolectric.buildActivity(Workout_History.class).setup().get();
		assertEquals(2, ((ListView) list.findViewById(R.id.workout_history_list)).getAdapter().getCount());
		assertEquals("0.88", app.getOneHistory(0).get("History_Distance"));
		assertEquals("1192", app.getOneHistory(0).get("History_Step"));
	}

	@Test
	public void afterTheUnitTurnsImperialTheBandCountsInMiles() {
		StandInBand band = StandInBand.installPaired(app);
		app.Sync();
		idle(3000);
		app.MetricChange(false);								// on the link the first sync left open
		app.Sync();
		idle(3000);
		assertEquals(List.of(true, true), synced);
		assertFalse(band.isMetric());
		// 450, 430, 225 and 890 m are 280, 267, 140 and 553 thousandths of a mile
		assertEquals(12400000, app.getDailySummary(true).get("Summary_Distance"));
		assertEquals(124, app.getCurrentData(2));
	}

	@Test
	public void aSyncThatCannotReachTheBandEndsUnsuccessfulAndStoresNothing() {
		// With no band paired, the sync fails within 100 ms.
		app.Sync();											// nothing paired
		idle(100);
		assertEquals(List.of(false), synced);

		StandInBand.installPaired(app).setInRange(false);
		app.Sync();
		// The out-of-range band needs a long idle before the failure broadcast. Afterwards the day
		// summary is empty and the live steps read 0.
		idle(15000);
		assertEquals(List.of(false, false), synced);
		assertTrue(app.getDailySummary(true).isEmpty());
		assertEquals(0, app.getCurrentData(0));
	}

	@Test
	public void leavingSettingDeliversGoalsAlarmAndUnitToTheBand() {
		StandInBand band = StandInBand.installPaired(app);
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting screen = controller.get();
		((EditText) screen.findViewById(R.id.stepsVal)).setText("12345");
		((EditText) screen.findViewById(R.id.stepsWorkVal)).setText("4321");
		screen.findViewById(R.id.alarm1_switch).performClick();
		screen.findViewById(R.id.Imperial_radio).performClick();
		// The settings are only sent once the screen is torn down, so destroy must come before the
		// idle.
		controller.pause().stop().destroy();
		idle(4000);

		byte[] daily = band.getSetting(0x04), workout = band.getSetting(0x05), alarm = band.getAlarm(1);
		// Bytes 7, 8 and 9 are joined low byte first into a 24-bit value.
		assertEquals(12345, (daily[7] & 255) | (daily[8] & 255) << 8 | (daily[9] & 255) << 16);
		assertEquals(4321, (workout[7] & 255) | (workout[8] & 255) << 8 | (workout[9] & 255) << 16);
		assertEquals(1, alarm[4]);
		assertFalse(band.isMetric());
	}

	@Test
	public void theModelNumbersComeFromTheBandsName() {
		String[] names = {"NB-01", "NB-05_2541", "NB-06", "NB-09", "---"};
		int[] model = {1, 5, 6, 9, 0};
		int[] firmware = {1, 11, 6, 0, 0};
		// Each name is committed to preferences before both getters read it. The assertion message
		// names the failing case.
		for (int i = 0; i < names.length; i++) {
			app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE).edit()
					.putString("Pairing_Device_MODEL", names[i]).commit();
			assertEquals(names[i], model[i], app.getDeviceModel());
			assertEquals(names[i], firmware[i], app.getDeviceModel_FW());
		}
	}
}
