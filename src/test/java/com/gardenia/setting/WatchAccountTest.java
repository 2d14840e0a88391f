/*
 * Exercises the WatchAccount profile Activity, where each row opens a dialog. A positive button
 * stores the picked value under a User_Account_ key and redraws the row; a negative button leaves
 * both untouched. Some tests reach the screen from Setting's profile row, with a paired band
 * object from StandInBand.installPaired. They send to it by destroying Setting and idling the main
 * looper, then read the bytes back. The open() and press() helpers idle the looper after each
 * click, so dialogs and their callbacks have run before the next step.
 */
package com.gardenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.nb.smartband.R;
import com.gardenia.stubs.StandInBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The profile screen: each row shows the stored value and stores what is picked, under the keys the band settings read. */
@RunWith(RobolectricTestRunner.class)
public class WatchAccountTest {

	/**
	 * Both fields are set up per test instance, from the current test's application.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static AlertDialog open(Activity screen, int row) {
		screen.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cast to AlertDialog also covers the birthday dialog, since DatePickerDialog extends
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The number picker of a height or weight dialog. */
	private static NumberPicker picker(AlertDialog dialog) {
		return (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity account() {
		return Robolectric.buildActivity(WatchAccount.class).setup().get();
	}

	@Test
	public void aNameChangedFromSettingsProfileRowShowsBackOnThatRow() {
		ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class).setup();
		// With no stored name, the profile row shows USER followed by >.
		assertEquals("USER>", shown(settings.get(), R.id.profileVal));
		settings.get().findViewById(R.id.profileRow).performClick();
		Intent started = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(WatchAccount.class.getName(), started.getComponent().getClassName());
		// Setting is paused and stopped, as it would be under the started screen, so the later
		// restart and resume make it read the new name.
		settings.pause().stop();

		Activity screen = Robolectric.buildActivity(WatchAccount.class, started).setup().get();
		assertEquals("USER", shown(screen, R.id.nameVal));
		AlertDialog dialog = open(screen, R.id.nameRow);
		((EditText) shadowOf(dialog).getView()).setText("Ann Lee");
		// The name dialog's custom view is the EditText itself, and OK stores its text.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ann Lee", shown(screen, R.id.nameVal));
		screen.findViewById(R.id.about_nb_back).performClick();
		assertTrue(screen.isFinishing());

		settings.restart().resume();
		assertEquals("Ann Lee>", shown(settings.get(), R.id.profileVal));
	}

	@Test
	public void heightWeightGenderAndBirthdayAreStoredAndShownOnReopening() {
		Activity screen = account();
		// The defaults the band settings use when nothing is stored.
		assertEquals("180 cm", shown(screen, R.id.heightVal));
		assertEquals("176 kg", shown(screen, R.id.weightVal));
		assertEquals("Male", shown(screen, R.id.genderVal));
		assertEquals("1980-01-01", shown(screen, R.id.bdayVal));

		AlertDialog dialog = open(screen, R.id.heightRow);
		picker(dialog).setValue(172);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog = open(screen, R.id.weightRow);
		picker(dialog).setValue(68);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		open(screen, R.id.genderRow);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		DatePickerDialog birthday = (DatePickerDialog) open(screen, R.id.bdayRow);
		assertEquals(1980, birthday.getDatePicker().getYear());
		// DatePicker months start at 0, so month 8 is September and the stored string is
		// 1991-09-07.
		birthday.updateDate(1991, 8, 7);
		press(birthday, DialogInterface.BUTTON_POSITIVE);

		assertEquals(172, prefs.getInt("User_Account_Height", 0));
		assertEquals(68, prefs.getInt("User_Account_Weight", 0));
		assertFalse(prefs.getBoolean("User_Account_isMale", true));
		assertEquals("1991-09-07", prefs.getString("User_Account_Birthday", ""));

		screen = account();
		assertEquals("172 cm", shown(screen, R.id.heightVal));
		assertEquals("68 kg", shown(screen, R.id.weightVal));
		assertEquals("Female", shown(screen, R.id.genderVal));
		assertEquals("1991-09-07", shown(screen, R.id.bdayVal));

		// Imperial: height in cut inches, picked inches back to rounded centimetres; the weight
		// is kept in the unit it is shown in.
		prefs.edit().putBoolean("Setting_User_isMetric", false).commit();
		// 172 cm is 67.7 inches, shown as 67. Picking 70 inches gives 177.8 cm, stored as 178.
		screen = account();
		assertEquals("67 inch", shown(screen, R.id.heightVal));
		assertEquals("68 lb", shown(screen, R.id.weightVal));
		dialog = open(screen, R.id.heightRow);
		assertEquals(67, picker(dialog).getValue());
		picker(dialog).setValue(70);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(178, prefs.getInt("User_Account_Height", 0));
		assertEquals("70 inch", shown(screen, R.id.heightVal));
	}

	/** Setting's profile row opens the profile screen. */
	private static Activity profile(ActivityController<Setting> settings) {
		settings.get().findViewById(R.id.profileRow).performClick();
		return Robolectric.buildActivity(WatchAccount.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
	}

	/** Leaves Setting, which sends the settings to the paired band. */
	private static void leave(ActivityController<Setting> settings) {
		settings.pause().stop().destroy();
		// Four seconds of looper time let delayed work posted while Setting is torn down run
		// before the band is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	@Test
	public void theBandIsSentTheCompletedYearsOfTheBirthday() {
		StandInBand band = StandInBand.installPaired(app);
		ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class).setup();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		DatePickerDialog birthday = (DatePickerDialog) open(profile(settings), R.id.bdayRow);
		// Tomorrow's month and day with the year 30 back put the birthday exactly one day short of
		// 30 years, even across a month or year end, so 29 completed years are sent.
		birthday.updateDate(tomorrow.get(Calendar.YEAR) - 30, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		press(birthday, DialogInterface.BUTTON_POSITIVE);
		leave(settings);
		// Byte 4 of the setting read back under 0x0D must equal the completed years.
		assertEquals(29, band.getSetting(0x0D)[4]);

		// This year's birthday already come: the full year counts.
		Calendar today = Calendar.getInstance();
		// The 1st of this month, 36 years back, has always come by today, so getProfile13 computes
		// 36 straight from the preferences.
		prefs.edit().putString("User_Account_Birthday", String.format(Locale.US, "%04d-%02d-01", today.get(Calendar.YEAR) - 36, today.get(Calendar.MONTH) + 1)).commit();
		assertEquals(36, FirmwareUpdate.getProfile13(prefs)[4]);
	}

	@Test
	public void aUnitSwitchTurnsTheWeightToTheNewUnitOnScreenAndOnTheBand() {
		StandInBand band = StandInBand.installPaired(app);
		ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class).setup();
		AlertDialog dialog = open(profile(settings), R.id.weightRow);
		picker(dialog).setValue(70);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The unit switch on Setting turns the stored 70 kg into 154 lb, both on the profile row
		// and on the band.
		settings.get().findViewById(R.id.Imperial_radio).performClick();
		assertEquals("154 lb", shown(profile(settings), R.id.weightVal));
		leave(settings);
		byte[] profile = band.getSetting(0x01);
		// Bytes 7 and 8 hold the weight little-endian: 15400, that is 154 times 100. Byte 9 must
		// read 1 after the imperial switch.
		assertEquals(15400, (profile[7] & 255) | (profile[8] & 255) << 8);
		assertEquals(1, profile[9]);

		// Switching back to metric on a new Setting turns 154 lb back into the stored 70.
		Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.Metric_radio).performClick();
		assertEquals(70, prefs.getInt("User_Account_Weight", 0));
	}

	@Test
	public void aCancelledPickerLeavesTheStoredValue() {
		prefs.edit().putString("User_Account_User_Name", "Bo").putInt("User_Account_Height", 165)
				.putInt("User_Account_Weight", 60).putString("User_Account_Birthday", "1975-12-31").commit();
		Activity screen = account();

		AlertDialog dialog = open(screen, R.id.nameRow);
		((EditText) shadowOf(dialog).getView()).setText("Someone");
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog = open(screen, R.id.heightRow);
		// The pickers open at the stored values: 165 here, and month 11, December, for the
		// 1975-12-31 birthday.
		assertEquals(165, picker(dialog).getValue());
		picker(dialog).setValue(200);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		dialog = open(screen, R.id.weightRow);
		picker(dialog).setValue(90);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		DatePickerDialog birthday = (DatePickerDialog) open(screen, R.id.bdayRow);
		assertEquals(11, birthday.getDatePicker().getMonth());
		birthday.updateDate(2001, 0, 1);
		press(birthday, DialogInterface.BUTTON_NEGATIVE);

		// After four negative buttons, every stored value and every row label is unchanged.
		assertEquals("Bo", prefs.getString("User_Account_User_Name", ""));
		assertEquals(165, prefs.getInt("User_Account_Height", 0));
		assertEquals(60, prefs.getInt("User_Account_Weight", 0));
		assertEquals("1975-12-31", prefs.getString("User_Account_Birthday", ""));
		assertEquals("Bo", shown(screen, R.id.nameVal));
		assertEquals("165 cm", shown(screen, R.id.heightVal));
		assertEquals("60 kg", shown(screen, R.id.weightVal));
		assertEquals("1975-12-31", shown(screen, R.id.bdayVal));
	}
}
