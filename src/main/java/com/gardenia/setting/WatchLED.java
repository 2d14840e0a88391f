/*
 * Presents thirteen on/off options as checkmark buttons and keeps each choice in the app's private
 * SharedPreferences. onCreate builds the red title bar and inflates setting_led. InitComp then
 * loads each stored flag, treating absent keys as on, and paints the matching checkmark or empty
 * box. Last, CompAction attaches a tap handler to every button. Each button and its _bol field
 * form a pair: a tap flips the field, swaps the drawable and commits the new value under the same
 * key InitComp reads, so key names must match in both methods.
 */
package com.gardenia.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

public class WatchLED extends Activity {
	/**
	 * Assigned in InitComp. Every tap handler writes through it, so it must be set before any
	 * listener exists.
	 */
	private SharedPreferences Prefs;
	/**
	 * Each _bol field below holds the current state of the button declared just above it and
	 * decides which way the next tap flips. It is read from prefs only once, in InitComp, and is
	 * not reloaded while the activity lives.
	 */
	private cs_button TimeMode_Active_Time;
	private boolean TimeMode_Active_Time_bol;
	private cs_button TimeMode_Move_Time;
	private boolean TimeMode_Move_Time_bol;
	private cs_button DailyMode_Show;
	private boolean DailyMode_Show_bol;
	private cs_button DailyMode_Steps;
	private boolean DailyMode_Steps_bol;
	private cs_button DailyMode_Distance;
	private boolean DailyMode_Distance_bol;
	private cs_button DailyMode_Calories;
	private boolean DailyMode_Calories_bol;
	private cs_button WorkoutMode_Show;
	private boolean WorkoutMode_Show_bol;
	private cs_button WorkoutMode_Steps;
	private boolean WorkoutMode_Steps_bol;
	private cs_button WorkoutMode_Distance;
	private boolean WorkoutMode_Distance_bol;
	private cs_button WorkoutMode_Calories;
	private boolean WorkoutMode_Calories_bol;
	/**
	 * The Other group has three toggles and, unlike Daily and Workout, no Show toggle.
	 */
	private cs_button OtherMode_Steps;
	private boolean OtherMode_Steps_bol;
	private cs_button OtherMode_Distance;
	private boolean OtherMode_Distance_bol;
	private cs_button OtherMode_Calories;
	private boolean OtherMode_Calories_bol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Order matters. InitComp must follow setContentView because it looks up views in
		// setting_led. CompAction must follow InitComp because it calls setOnClickListener on the
		// fields InitComp assigns, so swapping them throws NullPointerException.
		InitActionBar();
		setContentView(R.layout.setting_led);
		InitComp();
		CompAction();
	}

	private void InitActionBar() {
		// setDisplayOptions overwrites all flags, which leaves only the custom view showing; the
		// home-as-up flag set a few lines earlier no longer applies.
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.z_component_title_bar);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		// parseColor reads #AARRGGBB, so the leading FF makes the bar fully opaque; the about
		// screens use the same value.
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
		getActionBar().setBackgroundDrawable(colorDrawable);

		// Found before the content layout is inflated, so this view must be in the custom title
		// bar; it uses the same id as the about screens' back button.
		cs_button Backicon = (cs_button) findViewById(R.id.about_nb_back);
		Backicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void CompAction() {
		// Every handler in this method follows one pattern: the current _bol picks the branch, the
		// drawable is swapped, the field is flipped and the new value is committed. Example: with
		// no stored key InitComp set the field to true, so the first tap takes the else branch,
		// shows nb_uncheckmark and stores false, which the next visit reads back as unchecked.
		TimeMode_Active_Time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TimeMode_Active_Time_bol) {
					TimeMode_Active_Time.setBackgroundResource(R.drawable.nb_checkmark);
					TimeMode_Active_Time_bol = true;
					// commit writes synchronously and returns only after the file is written, so
					// the value is in place before the handler returns.
					Prefs.edit().putBoolean("LED_TimeMode_Active_Time", true).commit();
				} else {
					TimeMode_Active_Time.setBackgroundResource(R.drawable.nb_uncheckmark);
					TimeMode_Active_Time_bol = false;
					Prefs.edit().putBoolean("LED_TimeMode_Active_Time", false).commit();
				}
			}
		});

		// Same toggle for the move-time option, stored under LED_TimeMode_Move_Time.
		TimeMode_Move_Time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TimeMode_Move_Time_bol) {
					TimeMode_Move_Time.setBackgroundResource(R.drawable.nb_checkmark);
					TimeMode_Move_Time_bol = true;
					Prefs.edit().putBoolean("LED_TimeMode_Move_Time", true).commit();
				} else {
					TimeMode_Move_Time.setBackgroundResource(R.drawable.nb_uncheckmark);
					TimeMode_Move_Time_bol = false;
					Prefs.edit().putBoolean("LED_TimeMode_Move_Time", false).commit();
				}
			}
		});

		// Daily Show toggle. Its stored value does not enable or disable the three Daily buttons
		// below; each keeps its own independent flag.
		DailyMode_Show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DailyMode_Show_bol) {
					DailyMode_Show.setBackgroundResource(R.drawable.nb_checkmark);
					DailyMode_Show_bol = true;
					Prefs.edit().putBoolean("LED_DailyMode_Show", true).commit();
				} else {
					DailyMode_Show.setBackgroundResource(R.drawable.nb_uncheckmark);
					DailyMode_Show_bol = false;
					Prefs.edit().putBoolean("LED_DailyMode_Show", false).commit();
				}
			}
		});

		// Daily steps option, stored under LED_DailyMode_Steps and read back with default true.
		DailyMode_Steps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DailyMode_Steps_bol) {
					DailyMode_Steps.setBackgroundResource(R.drawable.nb_checkmark);
					DailyMode_Steps_bol = true;
					Prefs.edit().putBoolean("LED_DailyMode_Steps", true).commit();
				} else {
					DailyMode_Steps.setBackgroundResource(R.drawable.nb_uncheckmark);
					DailyMode_Steps_bol = false;
					Prefs.edit().putBoolean("LED_DailyMode_Steps", false).commit();
				}

			}
		});

		// Daily distance option, stored under LED_DailyMode_Distance.
		DailyMode_Distance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DailyMode_Distance_bol) {
					DailyMode_Distance.setBackgroundResource(R.drawable.nb_checkmark);
					DailyMode_Distance_bol = true;
					Prefs.edit().putBoolean("LED_DailyMode_Distance", true).commit();
				} else {
					DailyMode_Distance.setBackgroundResource(R.drawable.nb_uncheckmark);
					DailyMode_Distance_bol = false;
					Prefs.edit().putBoolean("LED_DailyMode_Distance", false).commit();
				}
			}
		});

		// Daily calories option, stored under LED_DailyMode_Calories.
		DailyMode_Calories.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DailyMode_Calories_bol) {
					DailyMode_Calories.setBackgroundResource(R.drawable.nb_checkmark);
					DailyMode_Calories_bol = true;
					Prefs.edit().putBoolean("LED_DailyMode_Calories", true).commit();
				} else {
					DailyMode_Calories.setBackgroundResource(R.drawable.nb_uncheckmark);
					DailyMode_Calories_bol = false;
					Prefs.edit().putBoolean("LED_DailyMode_Calories", false).commit();
				}
			}
		});

		// Workout Show toggle. Like Daily Show, it does not change the other Workout buttons'
		// state.
		WorkoutMode_Show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WorkoutMode_Show_bol) {
					WorkoutMode_Show.setBackgroundResource(R.drawable.nb_checkmark);
					WorkoutMode_Show_bol = true;
					// Unlike its neighbours this key lacks the LED_ prefix. It must match the read
					// in InitComp character for character, or the button would always reopen in
					// the default checked state.
					Prefs.edit().putBoolean("User_Setting_Workout_Mode_Show", true).commit();
				} else {
					WorkoutMode_Show.setBackgroundResource(R.drawable.nb_uncheckmark);
					WorkoutMode_Show_bol = false;
					Prefs.edit().putBoolean("User_Setting_Workout_Mode_Show", false).commit();
				}
			}
		});

		// Workout steps option, stored under LED_WorkoutMode_Steps.
		WorkoutMode_Steps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WorkoutMode_Steps_bol) {
					WorkoutMode_Steps.setBackgroundResource(R.drawable.nb_checkmark);
					WorkoutMode_Steps_bol = true;
					Prefs.edit().putBoolean("LED_WorkoutMode_Steps", true).commit();
				} else {
					WorkoutMode_Steps.setBackgroundResource(R.drawable.nb_uncheckmark);
					WorkoutMode_Steps_bol = false;
					Prefs.edit().putBoolean("LED_WorkoutMode_Steps", false).commit();
				}
			}
		});

		// Workout distance option, stored under LED_WorkoutMode_Distance.
		WorkoutMode_Distance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WorkoutMode_Distance_bol) {
					WorkoutMode_Distance.setBackgroundResource(R.drawable.nb_checkmark);
					WorkoutMode_Distance_bol = true;
					Prefs.edit().putBoolean("LED_WorkoutMode_Distance", true).commit();
				} else {
					WorkoutMode_Distance.setBackgroundResource(R.drawable.nb_uncheckmark);
					WorkoutMode_Distance_bol = false;
					Prefs.edit().putBoolean("LED_WorkoutMode_Distance", false).commit();
				}
			}
		});

		// Workout calories option, stored under LED_WorkoutMode_Calories.
		WorkoutMode_Calories.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WorkoutMode_Calories_bol) {
					WorkoutMode_Calories.setBackgroundResource(R.drawable.nb_checkmark);
					WorkoutMode_Calories_bol = true;
					Prefs.edit().putBoolean("LED_WorkoutMode_Calories", true).commit();
				} else {
					WorkoutMode_Calories.setBackgroundResource(R.drawable.nb_uncheckmark);
					WorkoutMode_Calories_bol = false;
					Prefs.edit().putBoolean("LED_WorkoutMode_Calories", false).commit();
				}
			}
		});

		// Other steps option, stored under LED_OtherMode_Steps.
		OtherMode_Steps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherMode_Steps_bol) {
					OtherMode_Steps.setBackgroundResource(R.drawable.nb_checkmark);
					OtherMode_Steps_bol = true;
					Prefs.edit().putBoolean("LED_OtherMode_Steps", true).commit();
				} else {
					OtherMode_Steps.setBackgroundResource(R.drawable.nb_uncheckmark);
					OtherMode_Steps_bol = false;
					Prefs.edit().putBoolean("LED_OtherMode_Steps", false).commit();
				}
			}
		});

		// Other distance option, stored under LED_OtherMode_Distance.
		OtherMode_Distance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherMode_Distance_bol) {
					OtherMode_Distance.setBackgroundResource(R.drawable.nb_checkmark);
					OtherMode_Distance_bol = true;
					Prefs.edit().putBoolean("LED_OtherMode_Distance", true).commit();
				} else {
					OtherMode_Distance.setBackgroundResource(R.drawable.nb_uncheckmark);
					OtherMode_Distance_bol = false;
					Prefs.edit().putBoolean("LED_OtherMode_Distance", false).commit();
				}
			}
		});

		// Other calories option, the last of the thirteen, stored under LED_OtherMode_Calories.
		OtherMode_Calories.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherMode_Calories_bol) {
					OtherMode_Calories.setBackgroundResource(R.drawable.nb_checkmark);
					OtherMode_Calories_bol = true;
					Prefs.edit().putBoolean("LED_OtherMode_Calories", true).commit();
				} else {
					OtherMode_Calories.setBackgroundResource(R.drawable.nb_uncheckmark);
					OtherMode_Calories_bol = false;
					Prefs.edit().putBoolean("LED_OtherMode_Calories", false).commit();
				}
			}
		});
	}

	private void InitComp() {
		// MODE_PRIVATE restricts the file to this app. Any code reading these keys has to open the
		// file with the same app_prefs_name string to see the values written here.
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);

		// Each lookup is cast to cs_button. An id in setting_led that names another view type
		// throws ClassCastException here. An id missing from the layout yields null and fails
		// later at setBackgroundResource.
		TimeMode_Active_Time = (cs_button) findViewById(R.id.ShowActiveTime_switch);
		TimeMode_Move_Time = (cs_button) findViewById(R.id.ShowMoveTime_switch);

		DailyMode_Show = (cs_button) findViewById(R.id.ShowDailyMode_switch);
		DailyMode_Steps = (cs_button) findViewById(R.id.ShowSteps_switch);
		DailyMode_Distance = (cs_button) findViewById(R.id.ShowDistance_switch);
		DailyMode_Calories = (cs_button) findViewById(R.id.ShowCalories_switch);

		WorkoutMode_Show = (cs_button) findViewById(R.id.WShowWorkout_switch);
		WorkoutMode_Steps = (cs_button) findViewById(R.id.WShowSteps_switch);
		WorkoutMode_Distance = (cs_button) findViewById(R.id.WShowDistance_switch);
		WorkoutMode_Calories = (cs_button) findViewById(R.id.WShowCalories_switch);

		OtherMode_Steps = (cs_button) findViewById(R.id.StepMode_switch);
		OtherMode_Distance = (cs_button) findViewById(R.id.DistanceMode_switch);
		OtherMode_Calories = (cs_button) findViewById(R.id.CaloriesMode_switch);

		// The default true makes every option start checked until a tap stores a value, so a fresh
		// install shows all thirteen ticked.
		TimeMode_Active_Time_bol = Prefs.getBoolean("LED_TimeMode_Active_Time", true);
		TimeMode_Move_Time_bol = Prefs.getBoolean("LED_TimeMode_Move_Time", true);

		DailyMode_Show_bol = Prefs.getBoolean("LED_DailyMode_Show", true);
		DailyMode_Steps_bol = Prefs.getBoolean("LED_DailyMode_Steps", true);
		DailyMode_Distance_bol = Prefs.getBoolean("LED_DailyMode_Distance", true);
		DailyMode_Calories_bol = Prefs.getBoolean("LED_DailyMode_Calories", true);

		// Reads the one key without the LED_ prefix, matching the Workout Show handler's write.
		WorkoutMode_Show_bol = Prefs.getBoolean("User_Setting_Workout_Mode_Show", true);
		WorkoutMode_Steps_bol = Prefs.getBoolean("LED_WorkoutMode_Steps", true);
		WorkoutMode_Distance_bol = Prefs.getBoolean("LED_WorkoutMode_Distance", true);
		WorkoutMode_Calories_bol = Prefs.getBoolean("LED_WorkoutMode_Calories", true);

		OtherMode_Steps_bol = Prefs.getBoolean("LED_OtherMode_Steps", true);
		OtherMode_Distance_bol = Prefs.getBoolean("LED_OtherMode_Distance", true);
		OtherMode_Calories_bol = Prefs.getBoolean("LED_OtherMode_Calories", true);

		// Each flag is painted here so the screen opens showing the stored state. The handlers
		// only repaint on taps, so without this block every button would show the layout's default
		// background.
		if (TimeMode_Active_Time_bol) {
			TimeMode_Active_Time.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			TimeMode_Active_Time.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (TimeMode_Move_Time_bol) {
			TimeMode_Move_Time.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			TimeMode_Move_Time.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (DailyMode_Show_bol) {
			DailyMode_Show.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			DailyMode_Show.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (DailyMode_Steps_bol) {
			DailyMode_Steps.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			DailyMode_Steps.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (DailyMode_Distance_bol) {
			DailyMode_Distance.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			DailyMode_Distance.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (DailyMode_Calories_bol) {
			DailyMode_Calories.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			DailyMode_Calories.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (WorkoutMode_Show_bol) {
			WorkoutMode_Show.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			WorkoutMode_Show.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (WorkoutMode_Steps_bol) {
			WorkoutMode_Steps.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			WorkoutMode_Steps.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (WorkoutMode_Distance_bol) {
			WorkoutMode_Distance.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			WorkoutMode_Distance.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (WorkoutMode_Calories_bol) {
			WorkoutMode_Calories.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			WorkoutMode_Calories.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (OtherMode_Steps_bol) {
			OtherMode_Steps.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			OtherMode_Steps.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (OtherMode_Distance_bol) {
			OtherMode_Distance.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			OtherMode_Distance.setBackgroundResource(R.drawable.nb_uncheckmark);
		}

		if (OtherMode_Calories_bol) {
			OtherMode_Calories.setBackgroundResource(R.drawable.nb_checkmark);
		} else {
			OtherMode_Calories.setBackgroundResource(R.drawable.nb_uncheckmark);
		}
	}

	/**
	 * Every menu item, including home/up, is reported as handled and nothing is done. Leaving the
	 * screen goes through the title bar back button instead.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

}
