/*
 * Drives the Setting Activity under Robolectric and checks both the stored preferences and the
 * views. Each test seeds preferences and opens the screen with open(), or through the drawer path
 * in openFromDrawer(). It then acts through click(), type() and the dialog helpers, which idle the
 * main looper so posted work finishes before the asserts. Controller keeps the lifecycle handle,
 * so a test can pause, resume or destroy the screen to trigger the clamping and saving done there.
 * RecordingApp is installed as the application, so calls into it are recorded in Calls and
 * compared at the end.
 */
package com.gardenia.setting;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.main.DataProcess;
import com.gardenia.main.SmartWatch;
import com.gardenia.nb.smartband.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The Setting screen through the real Activity: what it stores and what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SettingTest.RecordingApp.class)
public class SettingTest {

	/** The app object with the band calls only recorded (the band side is tested by its owner). */
	public static class RecordingApp extends DataProcess {
		/**
		 * Each entry is the method name, plus the argument for MetricChange, in call order. Tests
		 * compare its toString, so both order and duplicate calls matter.
		 */
		final List<String> Calls = new ArrayList<String>();
		@Override public void MetricChange(boolean isMetric) { Calls.add("MetricChange " + isMetric); }
		@Override public void Sync_Setting() { Calls.add("Sync_Setting"); }
		@Override public void DismissBGBLE() { Calls.add("DismissBGBLE"); }
	}

	/**
	 * Set by open() and openFromDrawer(). Pausing, resuming or destroying through it drives the
	 * paths that save on leaving.
	 */
	private ActivityController<Setting> Controller;
	private Setting Screen;

	static SharedPreferences prefs() {
		// The cast holds only because @Config installs RecordingApp as the application.
		RecordingApp app = (RecordingApp) RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.app_prefs_name), MODE_PRIVATE);
	}

	private Setting open() {
		Controller = Robolectric.buildActivity(Setting.class).setup();
		return Screen = Controller.get();
	}

	/** Setting as the user reaches it: SmartWatch's drawer, item "setting". */
	private Setting openFromDrawer() {
		SmartWatch start = Robolectric.buildActivity(SmartWatch.class).setup().get();
		ListView drawer = start.findViewById(R.id.left_drawer);
		// Item 3 is checked by its title before clicking, so a reordered drawer fails here.
		assertEquals(start.getString(R.string.menu_setting), ((HashMap<?, ?>) drawer.getAdapter().getItem(3)).get("Menu_Title"));
		drawer.performItemClick(null, 3, 3);
		// Setting is built from the very intent SmartWatch started, as the user would reach it.
		Controller = Robolectric.buildActivity(Setting.class, shadowOf(start).getNextStartedActivity()).setup();
		return Screen = Controller.get();
	}

	private String text(int id) {
		return ((TextView) Screen.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		Screen.findViewById(id).performClick();
		// Idling the main looper runs work posted by the click, such as showing a dialog, before
		// the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int drawn(int id) {
		// Returns the resource id the background drawable was created from, so switch states are
		// compared against R.drawable ids.
		return shadowOf(Screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private int shown(int id) {
		return Screen.findViewById(id).getVisibility();
	}

	/**
	 * Sets the text without any focus change, so clamping happens only later, through onPause or a
	 * focus listener.
	 */
	private void type(int id, String value) {
		((EditText) Screen.findViewById(id)).setText(value);
	}

	private static AlertDialog dialog() {
		// Only the most recently shown dialog is returned, so each test fetches it right after the
		// click that opens it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmsTakePickedTimesInTheChosenHourFormAndSwitchOnAndOff() {
		// Storing the 12-hour form before open() makes the labels and the picker start in AM/PM
		// mode.
		prefs().edit().putBoolean("User_Setting_24Hour", false).commit();
		open();
		assertEquals("07:00 AM", text(R.id.alarm1Time));
		assertEquals("05:30 PM", text(R.id.alarm3Time));

		click(R.id.alarm1Time);
		TimePickerDialog picker = (TimePickerDialog) dialog();
		assertFalse(shadowOf(picker).getIs24HourView());
		picker.updateTime(21, 5);
		// 21:05 is stored as hour 21 and minute 5. It is shown as 09:05 PM because the form is
		// still 12-hour.
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(21, prefs().getInt("User_Setting_Alarm_1_Hour", -1));
		assertEquals(5, prefs().getInt("User_Setting_Alarm_1_Minute", -1));
		assertEquals("09:05 PM", text(R.id.alarm1Time));

		// a cancelled picker changes nothing
		click(R.id.alarm2Time);
		picker = (TimePickerDialog) dialog();
		picker.updateTime(6, 45);
		press(picker, DialogInterface.BUTTON_NEGATIVE);
		// contains() rather than a value check proves the negative button wrote nothing at all.
		assertFalse(prefs().contains("User_Setting_Alarm_2_Hour"));
		assertEquals("01:00 PM", text(R.id.alarm2Time));

		// Two clicks prove the switch toggles both ways, with the stored flag and the background
		// drawable kept in step.
		click(R.id.alarm3_switch);
		assertTrue(prefs().getBoolean("User_Setting_Alarm_3_On", false));
		assertEquals(R.drawable.button_on, drawn(R.id.alarm3_switch));
		click(R.id.alarm3_switch);
		assertFalse(prefs().getBoolean("User_Setting_Alarm_3_On", true));
		assertEquals(R.drawable.button_off, drawn(R.id.alarm3_switch));

		// 24-hour form: every time label is redrawn, the picker opens in 24-hour mode
		click(R.id.Hour24Display_radio);
		assertTrue(prefs().getBoolean("User_Setting_24Hour", false));
		assertFalse(((RadioButton) Screen.findViewById(R.id.Hour12Display_radio)).isChecked());
		// The alarm picked earlier now reads 21:05 and the untouched alarm 2 default reads 13:00.
		// The auto sleep and wake labels change form too.
		assertEquals("21:05", text(R.id.alarm1Time));
		assertEquals("13:00", text(R.id.alarm2Time));
		assertEquals("23:00", text(R.id.autoSleepval));
		assertEquals("07:00", text(R.id.autoWakeval));
		click(R.id.alarm1Time);
		assertTrue(shadowOf((TimePickerDialog) dialog()).getIs24HourView());
	}

	@Test
	public void typedDailyGoalsAreClampedWhenTheScreenIsLeftOrTheFieldLosesFocus() {
		open();
		// Distance shows the stored value with two decimals, 10.00 by default.
		assertEquals("10000", text(R.id.stepsVal));
		assertEquals("10.00", text(R.id.distanceVal));
		assertEquals("5000", text(R.id.caloriesVal));

		// too large, zero, two decimals too many: onPause
		type(R.id.stepsVal, "150000");
		type(R.id.caloriesVal, "0");
		type(R.id.distanceVal, "5.256");
		Controller.pause();
		// 150000 clamps to 99999 and 0 to 1. Distance 5.256 is rounded to 5.26 and stored as 5260,
		// the shown kilometres times 1000.
		assertEquals(99999, prefs().getInt("User_Setting_Daily_Goal_Step", -1));
		assertEquals(1, prefs().getInt("User_Setting_Daily_Goal_Calories", -1));
		assertEquals(5260, prefs().getInt("User_Setting_Daily_Goal_Distance", -1));
		// onPause also writes the clamped values back into the fields.
		assertEquals("99999", text(R.id.stepsVal));
		assertEquals("1", text(R.id.caloriesVal));
		assertEquals("5.26", text(R.id.distanceVal));
		// Resuming returns the Activity to the resumed state before the unit click and focus
		// changes that follow.
		Controller.resume();

		// empty steps, decimal calories and miles over the ceiling: the focus listeners
		click(R.id.Imperial_radio);
		// Each requestFocus moves focus off the previous field, firing its focus listener. The
		// final one, back on steps, makes distance lose focus.
		Screen.findViewById(R.id.stepsVal).requestFocus();
		type(R.id.stepsVal, "");
		Screen.findViewById(R.id.caloriesVal).requestFocus();
		type(R.id.caloriesVal, "123.7");
		Screen.findViewById(R.id.distanceVal).requestFocus();
		type(R.id.distanceVal, "70");
		Screen.findViewById(R.id.stepsVal).requestFocus();
		// Empty steps become 1 and 123.7 calories become 123, so decimals are cut, not rounded.
		assertEquals(1, prefs().getInt("User_Setting_Daily_Goal_Step", -1));
		assertEquals(123, prefs().getInt("User_Setting_Daily_Goal_Calories", -1));
		// In miles, 70 is over the ceiling: the field shows 62.13 and the stored value is 99967.
		assertEquals("62.13", text(R.id.distanceVal));
		assertEquals(99967, prefs().getInt("User_Setting_Daily_Goal_Distance", -1));
	}

	@Test
	public void workoutGoalsShowForModelsOneAndFiveAndAreClampedToo() {
		prefs().edit().putString("Pairing_Device_MODEL", "NB-03").commit();
		// Each open() builds a new Setting, so the second one reads the changed model and unit.
		open();
		assertFalse(Screen.findViewById(R.id.stepsWorkVal).isShown());

		prefs().edit().putString("Pairing_Device_MODEL", "NB-05").putBoolean("Setting_User_isMetric", false).commit();
		open();
		assertTrue(Screen.findViewById(R.id.stepsWorkVal).isShown());
		assertEquals("5000", text(R.id.stepsWorkVal));
		// The default workout distance shows as 3.11 because imperial units were stored together
		// with the model.
		assertEquals("3.11", text(R.id.distanceWorkVal));
		assertEquals(Screen.getString(R.string.Basic_variable_Distance_Mile), text(R.id.distanceWorkTitle));

		type(R.id.stepsWorkVal, "");
		type(R.id.caloriesWorkVal, "12000");
		type(R.id.distanceWorkVal, "0.004");
		Controller.pause();
		// Empty steps clamp to 1, and 12000 calories clamp to 9999, the workout calorie ceiling.
		// 0.004 miles rounds to 0.00 and is stored as 0, so zero distance is kept here, unlike
		// daily calories where 0 became 1.
		assertEquals(1, prefs().getInt("User_Setting_Workout_Goal_Step", -1));
		assertEquals(9999, prefs().getInt("User_Setting_Workout_Goal_Calories", -1));
		assertEquals(0, prefs().getInt("User_Setting_Workout_Goal_Distance", -1));
		assertEquals("1", text(R.id.stepsWorkVal));
		assertEquals("9999", text(R.id.caloriesWorkVal));
		assertEquals("0.00", text(R.id.distanceWorkVal));
		Controller.resume();

		click(R.id.goalTypeWorkVal);
		shadowOf(dialog()).clickOnItem(1);
		// Clicking list item 1 stores type 1, which is shown as the distance label.
		assertEquals(1, prefs().getInt("User_Setting_Workout_Goal_Type", -1));
		assertEquals(Screen.getString(R.string.Basic_variable_Distance), text(R.id.goalTypeWorkVal));
		click(R.id.showGoalWork_switch);
		assertFalse(prefs().getBoolean("User_Setting_Workout_Goal_Show", true));
		assertEquals(R.drawable.button_off, drawn(R.id.showGoalWork_switch));
	}

	@Test
	public void goalTypeAndGoalDisplayAreStoredAndShownOnReopening() {
		open();
		assertEquals(Screen.getString(R.string.Basic_variable_Step), text(R.id.goalTypeVal));
		click(R.id.goalTypeVal);
		// The dialog items are exactly the Setting_Goal_Type_Selection array, so item index 2 is
		// stored as type 2 and shown as calories.
		assertArrayEquals(Screen.getResources().getStringArray(R.array.Setting_Goal_Type_Selection), shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(2, prefs().getInt("User_Setting_Daily_Goal_Type", -1));
		assertEquals(Screen.getString(R.string.Basic_variable_Calories), text(R.id.goalTypeVal));

		assertEquals(R.drawable.button_on, drawn(R.id.showGoal_switch));
		click(R.id.showGoal_switch);
		assertFalse(prefs().getBoolean("User_Setting_Daily_Goal_Show", true));

		// Destroying and rebuilding proves both values are read back from preferences and not kept
		// in the old views.
		Controller.pause().stop().destroy();
		open();
		assertEquals(Screen.getString(R.string.Basic_variable_Calories), text(R.id.goalTypeVal));
		assertEquals(R.drawable.button_off, drawn(R.id.showGoal_switch));
	}

	@Test
	public void unitsRedrawStridesAndDistancesAndTellTheApp() {
		// The stored 4827 shows as 4.83 in kilometres and 3.00 in miles, rounded to two decimals.
		prefs().edit().putInt("User_Setting_Daily_Goal_Distance", 4827).commit();
		open();
		RecordingApp app = (RecordingApp) RuntimeEnvironment.getApplication();

		click(R.id.Imperial_radio);
		assertFalse(prefs().getBoolean("Setting_User_isMetric", true));
		assertFalse(((RadioButton) Screen.findViewById(R.id.Metric_radio)).isChecked());
		// Strides are stored in centimetres and shown in whole inches with the fraction cut: 60 cm
		// is 23.6 inches, shown as 23.
		assertEquals("23", text(R.id.walkStrideTitle_val));
		assertEquals("35", text(R.id.runStrideTitle_val));
		assertEquals(Screen.getString(R.string.unit_inch), text(R.id.walkStrideTitle_unit));
		assertEquals(Screen.getString(R.string.Basic_variable_Distance_Mile), text(R.id.distanceTitle));
		assertEquals("3.00", text(R.id.distanceVal));
		// Switching units only redraws the labels; the walk stride read back is still 60
		// centimetres.
		assertEquals(60, prefs().getInt("User_Setting_Walk_Stride", 60));

		click(R.id.Metric_radio);
		assertTrue(prefs().getBoolean("Setting_User_isMetric", false));
		assertEquals("60", text(R.id.walkStrideTitle_val));
		assertEquals(Screen.getString(R.string.unit_cm), text(R.id.runStrideTitle_unit));
		assertEquals(Screen.getString(R.string.Basic_variable_Distance_Km), text(R.id.distanceTitle));
		assertEquals("4.83", text(R.id.distanceVal));
		// Each unit click reaches the app once, carrying the new metric flag.
		assertEquals("[MetricChange false, MetricChange true]", app.Calls.toString());
	}

	@Test
	public void wearHandTiltAndBeepAreStoredAndShownOnReopening() {
		open();
		assertTrue(((RadioButton) Screen.findViewById(R.id.WearLeft_radio)).isChecked());
		click(R.id.WearRight_radio);
		// Checking the right-hand radio both stores the flag and clears the left-hand radio.
		assertFalse(prefs().getBoolean("User_Setting_Wear_Left_Hand", true));
		assertFalse(((RadioButton) Screen.findViewById(R.id.WearLeft_radio)).isChecked());

		click(R.id.tilt_switch);
		assertTrue(prefs().getBoolean("User_Setting_Auto_Tilt", false));
		assertEquals(R.drawable.button_on, drawn(R.id.tilt_switch));
		click(R.id.beep_switch);
		assertFalse(prefs().getBoolean("User_Setting_Beep_Mode", true));
		assertEquals(R.drawable.button_off, drawn(R.id.beep_switch));

		Controller.pause().stop().destroy();
		open();
		assertTrue(((RadioButton) Screen.findViewById(R.id.WearRight_radio)).isChecked());
		assertFalse(((RadioButton) Screen.findViewById(R.id.WearLeft_radio)).isChecked());
		// The new Setting reads tilt and beep back. Tilt starts off and beep starts on, so one
		// click each flipped them.
		assertEquals(R.drawable.button_on, drawn(R.id.tilt_switch));
		assertEquals(R.drawable.button_off, drawn(R.id.beep_switch));
	}

	@Test
	public void autoStrideHidesTheStridePickersWhichStoreCentimetres() {
		open();
		click(R.id.AutoStride_switch);
		assertTrue(prefs().getBoolean("User_Setting_Auto_Strike", false));
		// Turning auto stride on hides the walk and run picker rows and the line between them.
		assertEquals(View.GONE, shown(R.id.walkStrideRow));
		assertEquals(View.GONE, shown(R.id.runStrideLine));
		click(R.id.AutoStride_switch);
		assertFalse(prefs().getBoolean("User_Setting_Auto_Strike", true));
		assertEquals(View.VISIBLE, shown(R.id.runStrideRow));

		click(R.id.walkStrideTitle_val);
		// The number picker is the first child of the dialog's custom view.
		NumberPicker picker = (NumberPicker) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals(60, picker.getValue());
		// In centimetres the picker runs up to 250.
		assertEquals(250, picker.getMaxValue());
		picker.setValue(72);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(72, prefs().getInt("User_Setting_Walk_Stride", -1));
		assertEquals("72", text(R.id.walkStrideTitle_val));

		// in inches: the picker shows cut inches, OK stores rounded centimetres
		click(R.id.Imperial_radio);
		click(R.id.runStrideTitle_val);
		picker = (NumberPicker) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals(35, picker.getValue());
		// In inch mode the picker opens at the cut inch value 35 and runs up to 100. 40 inches
		// times 2.54 is 101.6, stored rounded as 102.
		assertEquals(100, picker.getMaxValue());
		picker.setValue(40);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(102, prefs().getInt("User_Setting_Run_Stride", -1));
		assertEquals("40", text(R.id.runStrideTitle_val));
	}

	@Test
	public void autoSleepShowsItsTimesWhichThePickersSet() {
		open();
		assertEquals(View.VISIBLE, shown(R.id.autoSleepRow));
		assertEquals("23:00", text(R.id.autoSleepval));
		click(R.id.autoWakeval);
		TimePickerDialog picker = (TimePickerDialog) dialog();
		// The wake picker opens at the stored hour, or at the default 7 when none is stored.
		assertEquals(7, shadowOf(picker).getHourOfDay());
		picker.updateTime(6, 15);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, prefs().getInt("User_Setting_Auto_Wake_Hour", -1));
		assertEquals(15, prefs().getInt("User_Setting_Auto_Wake_Minute", -1));
		assertEquals("06:15", text(R.id.autoWakeval));

		// Auto sleep starts on, so one click turns it off and hides the sleep row and the wake
		// line.
		click(R.id.autoSleep_switch);
		assertFalse(prefs().getBoolean("User_Setting_Auto_Sleep", true));
		assertEquals(View.GONE, shown(R.id.autoSleepRow));
		assertEquals(View.GONE, shown(R.id.autoWakeLine));
		assertEquals(R.drawable.button_off, drawn(R.id.autoSleep_switch));
	}

	@Test
	public void rowsOpenPairingLedAccountAndFirmwareOnlyWithAStoredVersion() {
		prefs().edit().putString("User_Account_User_Name", "Ann").commit();
		openFromDrawer();
		// A stored user name is shown on the profile row followed by >.
		assertEquals("Ann>", text(R.id.profileVal));
		assertEquals(Screen.getString(R.string.Setting_Title_WristBand_Go_not_pair), text(R.id.WristBandVal));

		click(R.id.WristBandRow);
		assertEquals(WatchPairing.class.getName(), shadowOf(Screen).getNextStartedActivity().getComponent().getClassName());
		click(R.id.ledRow);
		assertEquals(WatchLED.class.getName(), shadowOf(Screen).getNextStartedActivity().getComponent().getClassName());
		click(R.id.profileRow);
		assertEquals(WatchAccount.class.getName(), shadowOf(Screen).getNextStartedActivity().getComponent().getClassName());
		click(R.id.upgradeRow);
		// With no Pairing_Device_Version stored, the upgrade row starts nothing. The result is
		// null because each earlier start was already taken from the queue.
		assertNull(shadowOf(Screen).getNextStartedActivity());

		prefs().edit().putString("Pairing_Device_Version", "v1.0.0").commit();
		click(R.id.upgradeRow);
		// Once a version is stored, the same row opens FirmwareUpdate without reopening Setting.
		assertEquals(FirmwareUpdate.class.getName(), shadowOf(Screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pairingScreenShowsThePairedBandAndUnpairResetsItsLabels() {
		prefs().edit().putString("Pairing_Device_Address", "C4:BE:84:12:34:56")
				.putString("Pairing_Device_Version", "v1.0.0").commit();
		open();
		// With an address stored, Setting labels the row as paired.
		assertEquals(Screen.getString(R.string.Setting_Title_WristBand_Go_pair), text(R.id.WristBandVal));

		// WatchPairing is built directly, not from Setting, and reads the same preferences.
		WatchPairing pairing = Robolectric.buildActivity(WatchPairing.class).setup().get();
		TextView id = pairing.findViewById(R.id.pair_sep_ID_val);
		TextView version = pairing.findViewById(R.id.pair_sep_firmware_val);
		TextView button = pairing.findViewById(R.id.pair_sep_pbutton);
		assertEquals("C4:BE:84:12:34:56", id.getText().toString());
		assertEquals("v1.0.0", version.getText().toString());
		assertEquals(pairing.getString(R.string.Pair_Device_unpair), button.getText().toString());

		// Unpairing resets both labels to ----, flips the button to pair, and calls DismissBGBLE
		// once.
		button.performClick();
		assertEquals("----", id.getText().toString());
		assertEquals("----", version.getText().toString());
		assertEquals(pairing.getString(R.string.Pair_Device_pair), button.getText().toString());
		assertEquals("[DismissBGBLE]", ((RecordingApp) RuntimeEnvironment.getApplication()).Calls.toString());

		pairing.findViewById(R.id.about_nb_back).performClick();
		assertTrue(pairing.isFinishing());
		// Pausing and resuming Setting makes it redraw the pairing label, which now reads not
		// paired.
		Controller.pause().resume();
		assertEquals(Screen.getString(R.string.Setting_Title_WristBand_Go_not_pair), text(R.id.WristBandVal));
	}

	@Test
	public void titleBarBackLeavesAndTheSettingsGoToTheBand() {
		openFromDrawer();
		type(R.id.stepsVal, "8000");
		// The back button finishes Setting. As it is torn down, the typed 8000 is stored and
		// Sync_Setting is called exactly once.
		click(R.id.about_nb_back);
		assertTrue(Screen.isFinishing());
		Controller.pause().stop().destroy();
		assertEquals(8000, prefs().getInt("User_Setting_Daily_Goal_Step", -1));
		assertEquals("[Sync_Setting]", ((RecordingApp) RuntimeEnvironment.getApplication()).Calls.toString());
	}
}
