/*
 * Saves two workouts through the DataProcess application, then drives Workout_History's list and
 * Workout_Summary. The checks cover row texts, the index passed in the Workout_Number extra,
 * swipes to neighbours, and deletion after confirmation. Index 0 is the newer workout, and the
 * expected texts are derived from the saved values.
 */
package com.gardenia.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The workout list, one workout, its neighbours, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutScreensTest {

	private DataProcess app;
	private long older, newer;

	@Before
	public void setUp() {
		app = (DataProcess) RuntimeEnvironment.getApplication();
		Calendar c = Calendar.getInstance();
		// Calendar.set with a date and time leaves the milliseconds as they were, so without this
		// line the current millisecond would leak into both timestamps.
		c.set(Calendar.MILLISECOND, 0);
		c.set(2026, Calendar.MARCH, 14, 18, 0, 0);
		older = c.getTimeInMillis();
		c.set(2026, Calendar.MARCH, 15, 7, 5, 30);
		newer = c.getTimeInMillis();
		// 30 min, 3000 steps, 2.5 km, 150 kcal; then 1 h, 6000 steps, 10 km, 600 kcal.
		app.SaveWorkout(older, 1800, 3000, 2500, 15000);
		app.SaveWorkout(newer, 3600, 6000, 10000, 60000);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ListView list(Workout_History a) {
		ListView list = a.findViewById(R.id.workout_history_list);
		// ListView creates its rows only during layout, so without measuring and laying it out by
		// hand getChildAt would return null. 1920 px is tall enough for both rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	@Test
	public void listShowsNewestFirstAndOpensTheTappedWorkout() {
		Workout_History a = Robolectric.buildActivity(Workout_History.class).setup().get();
		ListView list = list(a);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("2026/03/15", text(first, R.id.workout_history_date));
		// 3600 s shows as 1:00:00, and 10000 m shows as 10.00 km with two decimals.
		assertEquals("1:00:00", text(first, R.id.workout_history_duration));
		assertEquals("10.00", text(first, R.id.workout_history_distance));

		// Position 1 is the older workout, and the intent that is started carries that list
		// position as Workout_Number.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(1, opened.getIntExtra("Workout_Number", -1));

		Workout_Summary s = Robolectric.buildActivity(Workout_Summary.class, opened).setup().get();
		assertEquals("2026/03/14", text(s.getWindow().getDecorView(), R.id.workout_summary_date));
		assertEquals("18:00:00", text(s.getWindow().getDecorView(), R.id.workout_summary_time));
		assertEquals("0:30:00", text(s.getWindow().getDecorView(), R.id.workout_summary_duration_val));
		assertEquals("2.50", text(s.getWindow().getDecorView(), R.id.workout_summary_distance_val));
		// Pace is 1800 s over 2.5 km, which is 720 s per km or 12:00. Speed is 2.5 km in half an
		// hour, 5.00 km/h. Calories are 15000 divided by 100, which is 150.
		assertEquals("12:00", text(s.getWindow().getDecorView(), R.id.workout_summary_pace_val));
		assertEquals("5.00", text(s.getWindow().getDecorView(), R.id.workout_summary_speed_val));
		assertEquals("3000", text(s.getWindow().getDecorView(), R.id.workout_summary_step_val));
		assertEquals("150", text(s.getWindow().getDecorView(), R.id.workout_summary_calories_val));
	}

	/**
	 * DOWN and then UP 100 ms later at the same y of 500. Only x moves, so from greater than to is
	 * a leftward swipe.
	 */
	private static void swipe(Workout_Summary s, float from, float to) {
		long t = SystemClock.uptimeMillis();
		s.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 500, 0));
		s.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 500, 0));
	}

	@Test
	public void swipingPagesToTheNeighbourAndStopsAtTheEnd() {
		// The list screen is created first only for its side effects. The summary is then started
		// as the list would start it, with index 1.
		Robolectric.buildActivity(Workout_History.class).setup();
		Workout_Summary s = Robolectric.buildActivity(Workout_Summary.class,
				new Intent(app, Workout_Summary.class).putExtra("Workout_Number", 1)).setup().get();
		swipe(s, 800, 200);   // next: there is none past the oldest
		assertNull(shadowOf(s).getNextStartedActivity());
		swipe(s, 200, 800);   // previous: the newer one
		// From index 1, the previous workout is index 0, the newer one.
		assertEquals(0, shadowOf(s).getNextStartedActivity().getIntExtra("Workout_Number", -1));
	}

	@Test
	public void longPressDeletesTheWorkoutAfterTheConfirmation() {
		Workout_History a = Robolectric.buildActivity(Workout_History.class).setup().get();
		ListView list = list(a);
		// The long click goes straight through the listener on row 0, the newest workout.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The title adds the workout's date, two spaces and its time, 07:05:30, then a question
		// mark.
		assertEquals(a.getString(R.string.History_Delete) + " 2026/03/15  07:05:30?", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The list is laid out again, because its rows are rebuilt only during layout after the
		// adapter changes.
		list = list(a);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2026/03/14", text(list.getChildAt(0), R.id.workout_history_date));
		// After HistoryListSet, getHistory() holds one entry, so the deletion reached the
		// application's history as well as the list's adapter.
		app.HistoryListSet();
		assertEquals(1, app.getHistory().size());
	}
}
