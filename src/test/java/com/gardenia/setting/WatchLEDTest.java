/*
 * Opens WatchLED twice and toggles each switch on both visits. On the first visit every toggle
 * starts checked, and one click each stores false and shows the unchecked drawable. The second
 * instance reads those false values back, and one click each stores true again. The back button
 * then finishes the screen.
 */
package com.gardenia.setting;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.gardenia.nb.smartband.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The LED screen's thirteen toggles: each stored under the key the band settings read, and shown again. */
@RunWith(RobolectricTestRunner.class)
public class WatchLEDTest {

	/**
	 * TOGGLES and KEYS are parallel arrays: index i pairs a switch view with the preference it
	 * writes. Both arrays must keep the same order and length.
	 */
	private static final int[] TOGGLES = {
			R.id.ShowActiveTime_switch, R.id.ShowMoveTime_switch,
			R.id.ShowDailyMode_switch, R.id.ShowSteps_switch, R.id.ShowDistance_switch, R.id.ShowCalories_switch,
			R.id.WShowWorkout_switch, R.id.WShowSteps_switch, R.id.WShowDistance_switch, R.id.WShowCalories_switch,
			R.id.StepMode_switch, R.id.DistanceMode_switch, R.id.CaloriesMode_switch};
	private static final String[] KEYS = {
			"LED_TimeMode_Active_Time", "LED_TimeMode_Move_Time",
			"LED_DailyMode_Show", "LED_DailyMode_Steps", "LED_DailyMode_Distance", "LED_DailyMode_Calories",
			"User_Setting_Workout_Mode_Show", "LED_WorkoutMode_Steps", "LED_WorkoutMode_Distance", "LED_WorkoutMode_Calories",
			"LED_OtherMode_Steps", "LED_OtherMode_Distance", "LED_OtherMode_Calories"};

	private static int drawn(Activity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void everyToggleIsStoredAndShownAgainOnReopening() {
		Activity screen = Robolectric.buildActivity(WatchLED.class).setup().get();
		SharedPreferences prefs = screen.getSharedPreferences(screen.getString(R.string.app_prefs_name), MODE_PRIVATE);
		for (int i = 0; i < TOGGLES.length; i++) {
			// KEYS[i] is the assertion message, so a failure names the preference involved.
			assertEquals(KEYS[i], R.drawable.nb_checkmark, drawn(screen, TOGGLES[i]));
			screen.findViewById(TOGGLES[i]).performClick();
			// The default true passed to getBoolean makes this fail if nothing was written.
			assertFalse(KEYS[i], prefs.getBoolean(KEYS[i], true));
			assertEquals(KEYS[i], R.drawable.nb_uncheckmark, drawn(screen, TOGGLES[i]));
		}

		Activity again = Robolectric.buildActivity(WatchLED.class).setup().get();
		for (int i = 0; i < TOGGLES.length; i++) {
			assertEquals(KEYS[i], R.drawable.nb_uncheckmark, drawn(again, TOGGLES[i]));
			again.findViewById(TOGGLES[i]).performClick();
			// Here the default is false, so only a stored true passes.
			assertTrue(KEYS[i], prefs.getBoolean(KEYS[i], false));
			assertEquals(KEYS[i], R.drawable.nb_checkmark, drawn(again, TOGGLES[i]));
		}
		again.findViewById(R.id.about_nb_back).performClick();
		assertTrue(again.isFinishing());
	}
}
