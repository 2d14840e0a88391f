/*
 * Shows one saved workout chosen by the Workout_Number index and lets a horizontal swipe step to a
 * neighbouring record. onCreate reads the index, InitComp binds the views and picks km or mile
 * unit labels from the stored preference, and onResume fills the values from
 * DataProcess.getOneHistory. A swipe changes the index, asks DataProcess.CheckHistoryNumber about
 * it, and if the returned index matches, replaces this screen with a new instance showing that
 * record.
 */
package com.gardenia.workout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.SimpleGestureFilter;
import com.gardenia.ulity.cs_button;

import java.util.HashMap;

public class Workout_Summary extends Activity
{
	/**
	 * Minimum horizontal travel in pixels between press and release; the absolute difference is
	 * compared, so either direction counts.
	 */
	static final int MIN_DISTANCE = 150;
	private DataProcess DRFunc;
	/**
	 * x1 is set on ACTION_DOWN and x2 on ACTION_UP, so a swipe is measured across two separate
	 * calls.
	 */
	private float x1, x2;
	private SharedPreferences Prefs;
	private TextView workout_date, workout_time, workout_cal, workout_step, workout_duration;
	private TextView workout_distance, workout_pace, workout_speed;
	private TextView workout_pace_unit, workout_speed_unit, workout_distance_unit;
	private int workoutSel;
	private SimpleGestureFilter detector;
	private HashMap<String, Object> Workout_data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		InitActionBar();
		// A missing extra falls back to index 0.
		workoutSel = getIntent().getIntExtra("Workout_Number", 0);
		InitComp();
	}

	private void InitActionBar()
	{
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.z_component_title_bar);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		cs_button Backicon = (cs_button) findViewById(R.id.about_nb_back);
		Backicon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The activity receives only touches that its views do not consume.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				float deltaX = x2 - x1;
				// Example: press at x=400 and release at x=200 gives deltaX of -200, whose
				// absolute value passes 150; since x1 > x2 the index goes up by one.
				if (Math.abs(deltaX) > MIN_DISTANCE)
				{
					if (x1 > x2)
					{
						workoutSel++;
					} else
					{
						workoutSel--;
					}
					// Only when CheckHistoryNumber returns the same index is a new screen opened.
					int CworkoutSel = DRFunc.CheckHistoryNumber(workoutSel);
					if (CworkoutSel == workoutSel)
					{
						Intent Workout = new Intent(this, Workout_Summary.class);
						Workout.putExtra("Workout_Number", CworkoutSel);
						startActivity(Workout);

						// The swipe direction picks the matching slide animation pair for the
						// change of screens.
						if (x1 > x2)
						{
							overridePendingTransition(R.anim.anim_slide_in_left,
									R.anim.anim_slide_out_right);
						} else
						{
							overridePendingTransition(R.anim.anim_slide_in_right,
									R.anim.anim_slide_out_left);
						}
						// Finishing this instance makes each swipe replace the screen rather than
						// stack another copy on the back stack.
						finish();
					} else
					{
						// Otherwise the returned index is kept so the next swipe starts from it;
						// the shown record stays the same.
						workoutSel = CworkoutSel;
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume()
	{
		// Reading the record on each resume keeps the fields current.
		LoadSummary();
		super.onResume();
	}

	private void LoadSummary()
	{
		// Each value is cast to String, so any key holding another type would throw
		// ClassCastException here.
		Workout_data = DRFunc.getOneHistory(workoutSel);
		workout_date.setText((String) Workout_data.get("History_Date"));
		workout_time.setText((String) Workout_data.get("History_Time"));
		workout_duration.setText((String) Workout_data.get("History_Duration"));
		workout_distance.setText((String) Workout_data.get("History_Distance"));
		workout_pace.setText((String) Workout_data.get("History_Pace"));
		workout_speed.setText((String) Workout_data.get("History_Speed"));
		workout_step.setText((String) Workout_data.get("History_Step"));
		workout_cal.setText((String) Workout_data.get("History_Calories"));
	}

	private void InitComp()
	{
		setContentView(R.layout.workout_summary);
		// Prefs is read only for the unit choice below.
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
		DRFunc = (DataProcess) getApplicationContext();
		workout_date = (TextView) findViewById(R.id.workout_summary_date);
		workout_time = (TextView) findViewById(R.id.workout_summary_time);
		workout_duration = (TextView) findViewById(R.id.workout_summary_duration_val);
		workout_distance = (TextView) findViewById(R.id.workout_summary_distance_val);
		workout_pace = (TextView) findViewById(R.id.workout_summary_pace_val);
		workout_speed = (TextView) findViewById(R.id.workout_summary_speed_val);
		workout_step = (TextView) findViewById(R.id.workout_summary_step_val);
		workout_cal = (TextView) findViewById(R.id.workout_summary_calories_val);
		workout_distance_unit = (TextView) findViewById(R.id.workout_summary_distance_unit);
		workout_pace_unit = (TextView) findViewById(R.id.workout_summary_pace_unit);
		workout_speed_unit = (TextView) findViewById(R.id.workout_summary_speed_unit);
		// Defaults to true, so metric labels show when the setting was never stored; only the unit
		// labels change, not the value strings from DataProcess.
		if (Prefs.getBoolean("Setting_User_isMetric", true))
		{
			workout_distance_unit.setText(getString(R.string.unit_km));
			workout_pace_unit.setText(getString(R.string.unit_pace_km));
			workout_speed_unit.setText(getString(R.string.unit_speed_km));
		} else
		{
			workout_distance_unit.setText(getString(R.string.unit_mile));
			workout_pace_unit.setText(getString(R.string.unit_pace_mile));
			workout_speed_unit.setText(getString(R.string.unit_speed_mile));
		}
	}

}
