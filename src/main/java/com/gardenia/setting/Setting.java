/*
 * Settings screen for a paired wristband. It loads stored preferences into the alarm, goal, unit,
 * time-format and wristband views, and writes each user change straight back to SharedPreferences
 * with commit. onResume inflates one of two layouts according to the device model, then rebinds
 * every view and listener through InitComp, so each return to the screen shows the current stored
 * values. Goal fields are clamped and saved when they lose focus and again in onPause. Distances
 * are stored as whole metres and converted to miles only for display. onDestroy asks the
 * application-wide DataProcess object to sync settings, and the unit choice is also reported to
 * that object.
 */
package com.gardenia.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * All view fields are reassigned on every onResume. The listeners read these fields when an event
 * fires, not when they are attached, so they depend on InitComp having run all of its init steps
 * before the user can interact.
 */
public class Setting extends Activity {

    /**
     * Settings store opened by name in InitComp. Every listener, onPause and the unit conversions
     * read and write it, and it is first assigned during the first onResume.
     */
    private SharedPreferences Prefs;
    /**
     * Application object, cast to DataProcess in onCreate. It chooses the layout by device model,
     * is told about unit changes, and is asked to sync when the screen is destroyed.
     */
    private DataProcess DRFunc;
    // setting View - time
    private TextView Alarm_1_Time,Alarm_2_Time,Alarm_3_Time;
    /**
     * Two pairs of radio buttons for the 12/24-hour display and metric/imperial units. Each
     * checked button clears its partner in its listener, so only one of a pair stays checked.
     */
    private RadioButton RBut_12_HR, RBut_24_HR, RBut_Metric_Unit, RBut_Imperial_Unit;
    /**
     * Alarm toggles that show their state only through the button_on and button_off backgrounds.
     * The matching booleans mirror the stored User_Setting_Alarm_N_On flags, so a click can flip
     * the drawable, the stored flag and the boolean together.
     */
    private cs_button Alarm_1_switch, Alarm_2_switch, Alarm_3_switch;
    private boolean Alarm_1, Alarm_2, Alarm_3;
    // setting View - wristband value
    private TextView WristBand_Account, WristBand_Pair,
            WristBand_Auto_Sleep, WristBand_Auto_Wake,
            WristBand_Walk_Strike, WristBand_Run_Strike, Walk_Stride_Unit, Run_Stride_Unit,
            WristBand_Firmware_Upgrade, WristBand_LED_customized;

    /**
     * Wristband and goal-visibility toggles that follow the same pattern as the alarm switches: a
     * background drawable for the state and a boolean field beside each one.
     */
    private cs_button Beep_Mode_Switch, Auto_Stride_Switch, Auto_Sleep_Switch, Auto_Tilt_Switch, Daily_Goal_Show, Workout_Goal_Show;
    /**
     * Each boolean is loaded from its preference key in an init method and flipped in that
     * switch's click listener. The flag always holds what was last committed for that key.
     */
    private boolean Beep_Mode_Switch_bol, Auto_Stride_Switch_bol, Auto_Sleep_Switch_bol, Auto_Tilt_Switch_bol, Goal_sel_Daily, Goal_sel_Workout;
    /**
     * Goal inputs. Steps and calories hold whole numbers; distances hold kilometres or miles with
     * two decimals, depending on the unit preference.
     */
    private EditText Daily_Step, Daily_Distance, Daily_Calories;
    private EditText Workout_Step, Workout_Distance, Workout_Calories;
    /**
     * The two unit labels are filled in InitWristBandComp and changed by the unit radio listeners,
     * not by the goal init methods.
     */
    private TextView Daily_Goal_Type, Workout_Goal_Type, Daily_Distance_Goal_Unit, Workout_Distance_Goal_Unit;
    private TableRow Profile_Layout;

    private RadioButton RBut_Left, RBut_Right;

    /**
     * Rows and divider lines for the manual stride values and the auto sleep/wake times. The
     * stride rows are hidden while auto stride is on, and the sleep rows are visible only while
     * auto sleep is on.
     */
    private RelativeLayout RunStrikeLayout;
    private RelativeLayout WalkStrikeLayout;
    private RelativeLayout AutoSleepLayout;
    private RelativeLayout AutoWakeLayout;
    private RelativeLayout Firmware_Layout;
    private RelativeLayout LED_Layout;

    private View RunStrikeLine;
    private View WalkStrikeLine;
    private View AutoSleepLine;
    private View AutoWakeLine;

    private RelativeLayout WristBand_Layout;

    /**
     * Centimetres-to-inches factor. Strides are always stored in centimetres, so 60 cm shows as 60
     * * 0.3937 = 23.62, truncated to 23 by the int cast.
     */
    private double CmToInch = 0.3937;
    /**
     * Kilometres-to-miles factor used in both directions: stored metres are multiplied by it for
     * display, and entered miles are divided by it before storing.
     */
    private final double KmToMile = 0.62150403977625860000;

    /**
     * Replaces the default title with the custom title-bar layout, sets a solid red background and
     * wires the back icon that sits inside that custom view.
     */
    private void InitActionBar(){

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        getActionBar().setCustomView(R.layout.z_component_title_bar);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);

        // The leading FF of the #AARRGGBB form is full alpha, so the bar is opaque.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
        getActionBar().setBackgroundDrawable(colorDrawable);

        // The icon is part of the custom action bar view. Activity.findViewById searches the whole
        // window, so it can find the icon before any content layout is set.
        cs_button Backicon = (cs_button)findViewById(R.id.about_nb_back);
        Backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back finishes the activity, which runs onPause (goal save) and then
                // onDestroy (sync).
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set here. The layout depends on the device model and is inflated in
        // onResume, together with all view lookups.
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        InitActionBar();

        // The application class must be DataProcess, or this cast throws ClassCastException at
        // startup.
        DRFunc = (DataProcess)getApplicationContext();

    }

    @Override
    protected void onResume() {

        // VisibleSetting must come before InitComp. setContentView replaces the whole view tree,
        // so the view fields and listeners have to be looked up again afterwards. Running both on
        // each resume also shows any values changed by the pairing, LED or account screens.
        VisibleSetting();

        InitComp();
        super.onResume();
    }

    // Switch the setting layout based on the device model
    private void VisibleSetting(){
        setContentView(R.layout.setting);

        // Device models 1 and 5 get the layout with workout goals; every other model gets the
        // layout without them.
        if (( DRFunc.getDeviceModel()!=1) && (DRFunc.getDeviceModel()!=5))
            setContentView(R.layout.setting_noworkout);
        else
            setContentView(R.layout.setting);
    }

    @Override
    protected void onPause() {
        // Prefs and the goal fields were set by the onResume that came before this pause.
        super.onPause();

        // Moving focus through the goal fields takes it away from whichever field was being
        // edited, so that field's focus listener clamps and stores its value. The explicit checks
        // below then repeat the same clamping for every field, edited or not.
        Daily_Step.requestFocus();
        Daily_Distance.requestFocus();
        Daily_Calories.requestFocus();
        Workout_Step.requestFocus();
        Workout_Distance.requestFocus();
        Workout_Calories.requestFocus();

        // Focus ends on Daily_Step, so Workout_Calories, which held focus last, also loses it and
        // runs its listener.
        Daily_Step.requestFocus();

        // An empty field is treated as the value 1.
        String EditValue = Daily_Step.getText().toString();
        if (EditValue.equals("")){
            EditValue = "1";
        }

        // The text is parsed as a double and truncated, so "123.9" becomes 123 and "0.4" becomes
        // 0, which is raised to 1. Anything from 99999 up, such as 150000, is capped at 99999.
        double value =Double.parseDouble(EditValue);
        if ( (int)value >= 99999){
            EditValue = "99999";
        }else if( ((int)value)==0){
            EditValue = "1";
        }else{
            EditValue = String.valueOf((int)value);
        }
        Daily_Step.setText(EditValue);
        // The clamped text is written back to the field and stored as an int, so the screen and
        // the preference agree.
        Prefs.edit().putInt("User_Setting_Daily_Goal_Step", Integer.valueOf(EditValue)).commit();


        //--------------------------------------------------------
        // Deal the Daily Calories
        EditValue = Daily_Calories.getText().toString();
        // Same rules as steps, with a cap of 9999 calories and a floor of 1.
        if (EditValue.equals("")){
            EditValue = "1";
        }

        value =Double.parseDouble(EditValue);
        if ((int)value >= 9999){
            EditValue = "9999";
        }else if( ((int)value)==0){
            EditValue = "1";
        }else{
            EditValue = String.valueOf((int)value);
        }

        Daily_Calories.setText(EditValue);
        Prefs.edit().putInt("User_Setting_Daily_Goal_Calories", Integer.valueOf(EditValue)).commit();
        //--------------------------------------------------------

        // Deal the Daily Distance
        EditValue = Daily_Distance.getText().toString();
        if (EditValue.equals("")){
            EditValue = "1";
        }

        // Distances are first rounded to two decimals by round: 1.236 becomes 1.24. A value that
        // rounds to 0.00, such as 0.004, takes the zero branch below.
        value =round(Double.parseDouble(EditValue),2);

        // The unit flag decides both the cap and how the entered number becomes metres.
        if (Prefs.getBoolean("Setting_User_isMetric", true)) {
            // The metric cap is 99.99 km, stored as 99990 metres.
            if (value >= 99.99) {
                value = 99.99;
                EditValue = "99.99";
            } else if ((value == 0)) {
                EditValue = "1.00";
                value = 1;
            } else {
                EditValue = String.valueOf(value);
            }
            Daily_Distance.setText(EditValue);

            // Kilometres become whole metres by truncation: 12.34 gives 12340.
            Prefs.edit().putInt("User_Setting_Daily_Goal_Distance", (int)(value * 1000)).commit();
        }
        else{
            // 62.13 miles is roughly the 99.99 km metric cap. It converts to about 99967 metres.
            if (value >= 62.13) {
                EditValue = "62.13";
                value = 62.13;
            } else if ((value == 0)) {
                EditValue = "1.00";
                value = 1;
            } else {
                EditValue = String.valueOf(value);
            }
                Daily_Distance.setText(EditValue);
                Log.d("DebugMessage", "1: "+value+"  "+(value*1000/KmToMile)*1000);
                // Miles are turned back into metres by dividing by KmToMile: 2.5 miles gives about
                // 4022.49, truncated to 4022.
                Prefs.edit().putInt("User_Setting_Daily_Goal_Distance", (int)(value / KmToMile * 1000)).commit();
        }

        //-----------------------------------------------------------
        //-----------------------------------------------------------
        // Deal the Workout Step
        EditValue = Workout_Step.getText().toString();
        // Workout steps follow the daily rules: empty or zero becomes 1, and the cap is 99999.
        if (EditValue.equals("")){
            EditValue = "1";
        }

        value =Double.parseDouble(EditValue);
        if ((int)value >= 99999){
            EditValue = "99999";
        }else if( ((int)value)==0){
            EditValue = "1";
        }else{
            EditValue = String.valueOf((int)value);
        }
        Workout_Step.setText(EditValue);
        Prefs.edit().putInt("User_Setting_Workout_Goal_Step", Integer.valueOf(EditValue)).commit();


        //--------------------------------------------------------
        // Deal the Workout Calories
        EditValue = Workout_Calories.getText().toString();
        // Workout calories follow the daily rules: empty or zero becomes 1, and the cap is 9999.
        if (EditValue.equals("")){
            EditValue = "1";
        }

        value =Double.parseDouble(EditValue);
        if ((int)value >= 9999){
            EditValue = "9999";
        }else if( ((int)value)==0){
            EditValue = "1";
        }else{
            EditValue = String.valueOf((int)value);
        }

        Workout_Calories.setText(EditValue);
        Prefs.edit().putInt("User_Setting_Workout_Goal_Calories", Integer.valueOf(EditValue)).commit();
        //--------------------------------------------------------

        // Deal the Workout Distance
        EditValue = Workout_Distance.getText().toString();
        if (EditValue.equals("")){
            EditValue = "1";
        }

        // Workout distance is rounded and capped like the daily distance, but its zero case
        // differs.
        value =round(Double.parseDouble(EditValue),2);

        if (Prefs.getBoolean("Setting_User_isMetric", true)) {
            if (value >= 99.99) {
                EditValue = "99.99";
                value = 99.99;
            } else if ((value == 0)) {
                // A zero workout distance stays 0.00 and stores 0, whereas the daily goal is
                // raised to 1.00.
                EditValue = "0.00";
                value = 0;
            } else {
                EditValue = String.valueOf(value);
            }
            Workout_Distance.setText(EditValue);
            Prefs.edit().putInt("User_Setting_Workout_Goal_Distance", (int)(value * 1000)).commit();
        }
        else{
            if (value >= 62.13) {
                EditValue = "62.13";
                value = 62.13;
            } else if ((value == 0)) {
                EditValue = "0.00";
                value = 0;
            } else {
                EditValue = String.valueOf(value);
            }
            Workout_Distance.setText(EditValue);
            // Same miles-to-metres truncation as the daily goal, under the workout key.
            Prefs.edit().putInt("User_Setting_Workout_Goal_Distance", (int)(value / KmToMile * 1000)).commit();
        }

        //-----------------------------------------------------------
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onPause has already run and committed the clamped goals by this point, so the sync that
        // DataProcess starts sees the final values.
        DRFunc.Sync_Setting();
    }


    private void InitComp(){

        // Opening the store here rather than in onCreate still makes it available to everything
        // below, since InitComp runs on every resume before any listener can fire.
        Prefs = getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE);

        // Time Page
        InitTimeComp();

        // Steps Goal Page
        InitDailyGoal();

        // Called for every device model, including those given the layout without workout goals.
        InitWorkoutGoal();

        // General Page
        InitGeneralComp();

        // WristBand
        InitWristBandComp();

    }

    /**
     * Fills the daily goal fields from the store, sets up the goal-type dialog and show toggle,
     * and attaches focus listeners that clamp and save each field when the user leaves it.
     */
    private void InitDailyGoal(){
        // Steps Goal Page

        Daily_Step = (EditText)findViewById(R.id.stepsVal);
        Daily_Distance = (EditText)findViewById(R.id.distanceVal);
        Daily_Calories = (EditText)findViewById(R.id.caloriesVal);

        // Alpha 100 of 255 gives a translucent green for selected text.
        Daily_Step.setHighlightColor(Color.argb(100, 20, 80, 20));
        Daily_Distance.setHighlightColor(Color.argb(100, 20, 80, 20));
        Daily_Calories.setHighlightColor(Color.argb(100, 20, 80, 20));

        Daily_Goal_Type = (TextView)findViewById(R.id.goalTypeVal);
        Daily_Goal_Show = (cs_button)findViewById(R.id.showGoal_switch);
        // The show-goal flag defaults to true when the key has never been written.
        Goal_sel_Daily = Prefs.getBoolean("User_Setting_Daily_Goal_Show", true);
        int Goal_type = Prefs.getInt("User_Setting_Daily_Goal_Type", 0);

        // Stored type 0 is steps, 1 is distance and 2 is calories. Any other stored value leaves
        // the label with the text from the layout.
        if(Goal_type == 0)
            Daily_Goal_Type.setText(R.string.Basic_variable_Step);
        else if(Goal_type == 1)
            Daily_Goal_Type.setText(R.string.Basic_variable_Distance);
        else if(Goal_type == 2)
            Daily_Goal_Type.setText(R.string.Basic_variable_Calories);

        // Tapping the type label opens a list dialog. The item index the user picks is stored
        // directly as the goal type.
        Daily_Goal_Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder SpinnerDialog = new AlertDialog.Builder(Setting.this);
                SpinnerDialog.setTitle(getString(R.string.Setting_Title_WristBand_Goal_Type));

                // The string array has to list steps, distance and calories in that order, because
                // positions 0, 1 and 2 are mapped to those types below.
                String[] types = getResources().getStringArray(R.array.Setting_Goal_Type_Selection);
                SpinnerDialog.setItems(types, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed first, then the label and stored type are
                        // updated together.
                        dialog.dismiss();
                        switch (which) {
                            case 0: {
                                Daily_Goal_Type.setText(R.string.Basic_variable_Step);
                                Prefs.edit().putInt("User_Setting_Daily_Goal_Type", 0).commit();
                                break;        //adopt steps as goal
                            }
                            case 1: {
                                Daily_Goal_Type.setText(R.string.Basic_variable_Distance);
                                Prefs.edit().putInt("User_Setting_Daily_Goal_Type", 1).commit();
                                break;         //adopt distance as goal
                            }
                            case 2: {
                                Daily_Goal_Type.setText(R.string.Basic_variable_Calories);
                                Prefs.edit().putInt("User_Setting_Daily_Goal_Type", 2).commit();
                                break;      //adopt calorie as goal
                            }
                        }
                    }
                });
                SpinnerDialog.show();
            }
        });

        // The stored flag decides the starting drawable. Each click then inverts the flag, the
        // drawable and the stored value.
        if (Goal_sel_Daily){Daily_Goal_Show.setBackgroundResource(R.drawable.button_on);}
        else{Daily_Goal_Show.setBackgroundResource(R.drawable.button_off);}
        Daily_Goal_Show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Goal_sel_Daily==false) {
                    Daily_Goal_Show.setBackgroundResource(R.drawable.button_on);
                    Prefs.edit().putBoolean("User_Setting_Daily_Goal_Show", true).commit();
                    Goal_sel_Daily=true;
                }
                else{
                    Daily_Goal_Show.setBackgroundResource(R.drawable.button_off);
                    Prefs.edit().putBoolean("User_Setting_Daily_Goal_Show", false).commit();
                    Goal_sel_Daily=false;
                }
            }
        });

        // The default is 10000 steps when nothing is stored.
        Daily_Step.setText(""+Prefs.getInt("User_Setting_Daily_Goal_Step", 10000));
        // Stored metres are shown in the current unit. The default 10000 shows as 10.00 km, and in
        // imperial 8000 metres gives 8000 * 0.6215 = 4972.03, truncated to 4972 and shown as 4.97
        // miles.
        double d = Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000);  // *1.000
        int GoalDistance = (int)(d * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1.00 : KmToMile));
        // Locale.US keeps a dot as the decimal separator, so the focus listener and onPause can
        // parse the text back with Double.parseDouble.
        Daily_Distance.setText(String.format(Locale.US, "%.2f", GoalDistance / 1000.00));

        // The default is 5000 calories.
        Daily_Calories.setText(""+Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000));

        // Only loss of focus triggers the save, so typing is not interrupted. The clamping rules
        // match those in onPause.
        Daily_Step.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String EditValue = Daily_Step.getText().toString();
                    if (EditValue.equals("")){
                        EditValue = "1";
                    }

                    double value =Double.parseDouble(EditValue);
                    if ( (int)value >= 99999){
                        EditValue = "99999";
                    }else if( ((int)value)==0){
                        EditValue = "1";
                    }else{
                        EditValue = String.valueOf((int)value);
                    }
                    Daily_Step.setText(EditValue);

                    Prefs.edit().putInt("User_Setting_Daily_Goal_Step", Integer.valueOf(EditValue)).commit();
                }
            }
        });
        // Calories are clamped to 1–9999 and stored when the field loses focus.
        Daily_Calories.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String EditValue = Daily_Calories.getText().toString();
                    if (EditValue.equals("")){
                        EditValue = "1";
                    }

                    double value =Double.parseDouble(EditValue);
                    if ((int)value >= 9999){
                        EditValue = "9999";
                    }else if( ((int)value)==0){
                        EditValue = "1";
                    }else{
                        EditValue = String.valueOf((int)value);
                    }
                    Daily_Calories.setText(EditValue);
                    Prefs.edit().putInt("User_Setting_Daily_Goal_Calories", Integer.valueOf(EditValue)).commit();
                }
            }
        });
        // Distance is rounded, capped and converted to metres the same way as in onPause,
        // including the raise of a zero daily value to 1.00.
        Daily_Distance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String EditValue = Daily_Distance.getText().toString();
                    if (EditValue.equals("")){
                        EditValue = "1";
                    }

                    double value =round(Double.parseDouble(EditValue), 2);

                    if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                        if (value >= 99.99) {
                            value = 99.99;
                            EditValue = "99.99";
                        } else if ((value == 0)) {
                            EditValue = "1.00";
                            value = 1;
                        } else {
                            EditValue = String.valueOf(value);
                        }
                        Daily_Distance.setText(EditValue);
                        Prefs.edit().putInt("User_Setting_Daily_Goal_Distance", (int) (value * 1000)).commit();
                    } else {
                        if (value >= 62.13) {
                            EditValue = "62.13";
                            value = 62.13;
                        } else if ((value == 0)) {
                            EditValue = "1.00";
                            value = 1;
                        } else {
                            EditValue = String.valueOf(value);
                        }
                        Daily_Distance.setText(EditValue);
                        Log.d("DebugMessage", "1: "+value+"  "+value/KmToMile*1000);
                        // Multiplying by 1000 before dividing by KmToMile gives the same metres,
                        // up to floating-point rounding, as the order used in onPause: 2.5 miles
                        // gives about 4022.
                        Prefs.edit().putInt("User_Setting_Daily_Goal_Distance", (int) (value*1000 / KmToMile)).commit();
                    }
                }
            }
        });


    }

    /**
     * Mirrors InitDailyGoal under the Workout keys, with defaults of 5000 steps, 5000 metres and
     * 2000 calories, and a workout distance allowed to be 0.
     */
    private void InitWorkoutGoal(){
        // Steps Goal Page
        Workout_Step = (EditText)findViewById(R.id.stepsWorkVal);
        Workout_Distance = (EditText)findViewById(R.id.distanceWorkVal);
        Workout_Calories = (EditText)findViewById(R.id.caloriesWorkVal);

        Workout_Step.setHighlightColor(Color.argb(100, 20, 80, 20));
        Workout_Distance.setHighlightColor(Color.argb(100, 20, 80, 20));
        Workout_Calories.setHighlightColor(Color.argb(100, 20, 80, 20));

        Workout_Goal_Type = (TextView)findViewById(R.id.goalTypeWorkVal);
        Workout_Goal_Show = (cs_button)findViewById(R.id.showGoalWork_switch);
        Goal_sel_Workout = Prefs.getBoolean("User_Setting_Workout_Goal_Show", true);
        // Uses the same 0/1/2 mapping as the daily goal type.
        int Goal_type = Prefs.getInt("User_Setting_Workout_Goal_Type", 0);

        if(Goal_type == 0)
            Workout_Goal_Type.setText(R.string.Basic_variable_Step);
        else if(Goal_type == 1)
            Workout_Goal_Type.setText(R.string.Basic_variable_Distance);
        else if(Goal_type == 2)
            Workout_Goal_Type.setText(R.string.Basic_variable_Calories);

        // Uses the same list dialog as the daily goal, writing User_Setting_Workout_Goal_Type
        // instead.
        Workout_Goal_Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder SpinnerDialog = new AlertDialog.Builder(Setting.this);
                SpinnerDialog.setTitle(getString(R.string.Setting_Title_WristBand_Goal_Type));

                String[] types = getResources().getStringArray(R.array.Setting_Goal_Type_Selection);
                SpinnerDialog.setItems(types, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0: {
                                Workout_Goal_Type.setText(R.string.Basic_variable_Step);
                                Prefs.edit().putInt("User_Setting_Workout_Goal_Type", 0).commit();
                                break;        //adopt steps as goal
                            }
                            case 1: {
                                Workout_Goal_Type.setText(R.string.Basic_variable_Distance);
                                Prefs.edit().putInt("User_Setting_Workout_Goal_Type", 1).commit();
                                break;         //adopt distance as goal
                            }
                            case 2: {
                                Workout_Goal_Type.setText(R.string.Basic_variable_Calories);
                                Prefs.edit().putInt("User_Setting_Workout_Goal_Type", 2).commit();
                                break;      //adopt calorie as goal
                            }
                        }
                    }
                });
                SpinnerDialog.show();
            }
        });

        // A separate show flag, so the workout goal can be shown or hidden independently of the
        // daily one.
        if (Goal_sel_Workout){Workout_Goal_Show.setBackgroundResource(R.drawable.button_on);}
        else{Workout_Goal_Show.setBackgroundResource(R.drawable.button_off);}
        Workout_Goal_Show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Goal_sel_Workout==false) {
                    Workout_Goal_Show.setBackgroundResource(R.drawable.button_on);
                    Prefs.edit().putBoolean("User_Setting_Workout_Goal_Show", true).commit();
                    Goal_sel_Workout = true;
                }
                else{
                    Workout_Goal_Show.setBackgroundResource(R.drawable.button_off);
                    Prefs.edit().putBoolean("User_Setting_Workout_Goal_Show", false).commit();
                    Goal_sel_Workout = false;
                }
            }
        });

        Workout_Step.setText(""+Prefs.getInt("User_Setting_Workout_Goal_Step", 5000));
        // Example in imperial: 5000 metres * 0.6215 = 3107.52, truncated to 3107 and shown as 3.11
        // miles.
        double d = Prefs.getInt("User_Setting_Workout_Goal_Distance", 5000);  // *1.000
        int GoalDistance = (int)(d * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1.00 : KmToMile));
        Workout_Distance.setText(String.format(Locale.US, "%.2f", GoalDistance / 1000.00));

        Workout_Calories.setText(""+Prefs.getInt("User_Setting_Workout_Goal_Calories", 2000));

        // Steps are clamped to 1–99999 and stored under the workout key when the field loses
        // focus.
        Workout_Step.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String EditValue = Workout_Step.getText().toString();
                    if (EditValue.equals("")){
                        EditValue = "1";
                    }

                    double value =Double.parseDouble(EditValue);
                    if ( (int)value >= 99999){
                        EditValue = "99999";
                    }else if( ((int)value)==0){
                        EditValue = "1";
                    }else{
                        EditValue = String.valueOf((int)value);
                    }
                    Workout_Step.setText(EditValue);

                    Prefs.edit().putInt("User_Setting_Workout_Goal_Step", Integer.valueOf(EditValue)).commit();
                }
            }
        });
        // Calories are clamped to 1–9999 and stored under the workout key when the field loses
        // focus.
        Workout_Calories.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String EditValue = Workout_Calories.getText().toString();
                    if (EditValue.equals("")){
                        EditValue = "1";
                    }

                    double value =Double.parseDouble(EditValue);
                    if ((int)value >= 9999){
                        EditValue = "9999";
                    }else if( ((int)value)==0){
                        EditValue = "1";
                    }else{
                        EditValue = String.valueOf((int)value);
                    }
                    Workout_Calories.setText(EditValue);
                    Prefs.edit().putInt("User_Setting_Workout_Goal_Calories", Integer.valueOf(EditValue)).commit();
                }
            }
        });
        // Distance on focus loss: rounded, capped at 99.99 km or 62.13 miles, and stored in
        // metres. Zero stays zero.
        Workout_Distance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String EditValue = Workout_Distance.getText().toString();
                    if (EditValue.equals("")){
                        EditValue = "1";
                    }

                    double value =round(Double.parseDouble(EditValue), 2);

                    if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                        if (value >= 99.99) {
                            EditValue = "99.99";
                            value = 99.99;
                        } else if ((value == 0)) {
                            EditValue = "0.00";
                            value = 0;
                        } else {
                            EditValue = String.valueOf(value);
                        }
                        Workout_Distance.setText(EditValue);
                        Prefs.edit().putInt("User_Setting_Workout_Goal_Distance", (int) (value * 1000)).commit();
                    } else {
                        if (value >= 62.13) {
                            EditValue = "62.13";
                            value = 62.13;
                        } else if ((value == 0)) {
                            EditValue = "0.00";
                            value = 0;
                        } else {
                            EditValue = String.valueOf(value);
                        }
                        Workout_Distance.setText(EditValue);
                        Prefs.edit().putInt("User_Setting_Workout_Goal_Distance", (int) (value / KmToMile * 1000)).commit();
                    }
                }
            }
        });

    }

    /**
     * Binds the wristband section: stride values with their unit labels, the goal distance unit
     * labels, the feature toggles, wear hand, pairing and firmware rows, the profile name, and the
     * auto sleep/wake times with their pickers.
     */
    private void InitWristBandComp(){

        RBut_Left = (RadioButton)findViewById(R.id.WearLeft_radio);
        RBut_Right = (RadioButton)findViewById(R.id.WearRight_radio);

        Auto_Stride_Switch = (cs_button)findViewById(R.id.AutoStride_switch);
        Auto_Tilt_Switch = (cs_button)findViewById(R.id.tilt_switch);
        Auto_Sleep_Switch = (cs_button)findViewById(R.id.autoSleep_switch);
        Beep_Mode_Switch = (cs_button)findViewById(R.id.beep_switch);
        WristBand_Pair = (TextView)findViewById(R.id.WristBandVal);
        WristBand_LED_customized = (TextView)findViewById(R.id.ledBtn);
        WristBand_Firmware_Upgrade = (TextView)findViewById(R.id.upgradeBtn);

        WristBand_Walk_Strike = (TextView)findViewById(R.id.walkStrideTitle_val);
        WristBand_Run_Strike = (TextView)findViewById(R.id.runStrideTitle_val);

        WristBand_Account = (TextView)findViewById(R.id.profileVal);
        RunStrikeLine = findViewById(R.id.runStrideLine);
        WalkStrikeLine = findViewById(R.id.walkStrideLine);

        RunStrikeLayout = (RelativeLayout)findViewById(R.id.runStrideRow);
        WalkStrikeLayout = (RelativeLayout)findViewById(R.id.walkStrideRow);

        WristBand_Auto_Sleep = (TextView)findViewById(R.id.autoSleepval);
        WristBand_Auto_Wake = (TextView)findViewById(R.id.autoWakeval);
        AutoSleepLine = findViewById(R.id.autoSleepLine);
        AutoWakeLine = findViewById(R.id.autoWakeLine);

        AutoSleepLayout = (RelativeLayout)findViewById(R.id.autoSleepRow);
        AutoWakeLayout = (RelativeLayout)findViewById(R.id.autoWakeRow);

        Daily_Distance_Goal_Unit = (TextView)findViewById(R.id.distanceTitle);
        Workout_Distance_Goal_Unit = (TextView)findViewById(R.id.distanceWorkTitle);

        Walk_Stride_Unit = (TextView)findViewById(R.id.walkStrideTitle_unit);
        Run_Stride_Unit = (TextView)findViewById(R.id.runStrideTitle_unit);

        Firmware_Layout = (RelativeLayout)findViewById(R.id.upgradeRow);
        LED_Layout = (RelativeLayout)findViewById(R.id.ledRow);

        Profile_Layout = (TableRow)findViewById(R.id.profileRow);
        WristBand_Layout = (RelativeLayout)findViewById(R.id.WristBandRow);

        // Stored strides are always centimetres. Only the shown number and its unit label follow
        // the metric flag.
        if (Prefs.getBoolean("Setting_User_isMetric", true)){
            WristBand_Walk_Strike.setText(""+Prefs.getInt("User_Setting_Walk_Stride", 60));
            WristBand_Run_Strike.setText(""+Prefs.getInt("User_Setting_Run_Stride", 90));
            Walk_Stride_Unit.setText(getString(R.string.unit_cm));
            Run_Stride_Unit.setText(getString(R.string.unit_cm));

            Daily_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Km));
            Workout_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Km));

        }else{
            // Imperial display truncates the converted value: the default 90 cm gives 35.43, shown
            // as 35 inches.
            int walk_stride = (int)(Prefs.getInt("User_Setting_Walk_Stride", 60)*CmToInch);
            int run_stride = (int)(Prefs.getInt("User_Setting_Run_Stride", 90)*CmToInch);
            WristBand_Walk_Strike.setText(""+walk_stride);
            WristBand_Run_Strike.setText(""+run_stride);
            Walk_Stride_Unit.setText(getString(R.string.unit_inch));
            Run_Stride_Unit.setText(getString(R.string.unit_inch));

            Daily_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Mile));
            Workout_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Mile));

        }

        // When a key is missing, auto stride and tilt start off, while auto sleep and beep start
        // on.
        Auto_Stride_Switch_bol = Prefs.getBoolean("User_Setting_Auto_Strike", false);
        Auto_Tilt_Switch_bol = Prefs.getBoolean("User_Setting_Auto_Tilt", false);
        Auto_Sleep_Switch_bol = Prefs.getBoolean("User_Setting_Auto_Sleep", true);
        Beep_Mode_Switch_bol =Prefs.getBoolean("User_Setting_Beep_Mode", true);
        // The radio state is set before its listener is attached, so loading does not write the
        // preference back.
        if(Prefs.getBoolean("User_Setting_Wear_Left_Hand", true)){
            RBut_Left.setChecked(true);
        }
        else{
            RBut_Right.setChecked(true);
        }

        // With auto stride on, the manual walk and run stride rows and their lines are removed
        // from the layout with GONE.
        if(Auto_Stride_Switch_bol)
        {
            Auto_Stride_Switch.setBackgroundResource(R.drawable.button_on);
            RunStrikeLine.setVisibility(View.GONE);
            WalkStrikeLine.setVisibility(View.GONE);
            RunStrikeLayout.setVisibility(View.GONE);
            WalkStrikeLayout.setVisibility(View.GONE);
        }
        else
        {
            Auto_Stride_Switch.setBackgroundResource(R.drawable.button_off);
            RunStrikeLine.setVisibility(View.VISIBLE);
            WalkStrikeLine.setVisibility(View.VISIBLE);
            RunStrikeLayout.setVisibility(View.VISIBLE);
            WalkStrikeLayout.setVisibility(View.VISIBLE);
        }
        if(Auto_Tilt_Switch_bol)
            Auto_Tilt_Switch.setBackgroundResource(R.drawable.button_on);
        else
            Auto_Tilt_Switch.setBackgroundResource(R.drawable.button_off);
        // With auto sleep off, the sleep and wake time rows are removed with GONE. They reappear
        // only while the switch is on.
        if(Auto_Sleep_Switch_bol)
        {
            Auto_Sleep_Switch.setBackgroundResource(R.drawable.button_on);
            AutoSleepLine.setVisibility(View.VISIBLE);
            AutoWakeLine.setVisibility(View.VISIBLE);
            AutoSleepLayout.setVisibility(View.VISIBLE);
            AutoWakeLayout.setVisibility(View.VISIBLE);
        }
        else {
            Auto_Sleep_Switch.setBackgroundResource(R.drawable.button_off);
            AutoSleepLine.setVisibility(View.GONE);
            AutoWakeLine.setVisibility(View.GONE);
            AutoSleepLayout.setVisibility(View.GONE);
            AutoWakeLayout.setVisibility(View.GONE);
        }
        if(Beep_Mode_Switch_bol)
            Beep_Mode_Switch.setBackgroundResource(R.drawable.button_on);
        else
            Beep_Mode_Switch.setBackgroundResource(R.drawable.button_off);
        // "----" is the default when no device address is stored, and it selects the not-paired
        // label.
        if(Prefs.getString("Pairing_Device_Address", "----").equals("----")){
            WristBand_Pair.setText(getString(R.string.Setting_Title_WristBand_Go_not_pair));
        }else{
            WristBand_Pair.setText(getString(R.string.Setting_Title_WristBand_Go_pair));
        }


        // Opens the pairing screen. The pairing label is refreshed by InitComp on the next
        // onResume.
        WristBand_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent WristBandPairing = new Intent(Setting.this, WatchPairing.class);
                startActivity(WristBandPairing);
            }
        });

        LED_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent WristBandLEDCustom = new Intent(Setting.this, WatchLED.class);
                startActivity(WristBandLEDCustom);
            }
        });

        // Checking one hand clears the other and stores which hand is chosen. Unchecking alone
        // writes nothing.
        RBut_Left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    RBut_Right.setChecked(false);
                    Prefs.edit().putBoolean("User_Setting_Wear_Left_Hand", true).commit();

                }

            }
        });
        RBut_Right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    RBut_Left.setChecked(false);

                    Prefs.edit().putBoolean("User_Setting_Wear_Left_Hand", false).commit();

                }

            }
        });

        // Each click flips the stored flag and the row visibility together, so a stride can only
        // be edited while auto stride is off.
        Auto_Stride_Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Auto_Stride_Switch_bol==false)
                {
                    Auto_Stride_Switch.setBackgroundResource(R.drawable.button_on);
                    Prefs.edit().putBoolean("User_Setting_Auto_Strike", true).commit();
                    Auto_Stride_Switch_bol = true;
                    // Making the switch focusable and giving it focus pulls focus away from a goal
                    // field being edited, which runs that field's save listener.
                    Auto_Stride_Switch.setFocusable(true);
                    Auto_Stride_Switch.setFocusableInTouchMode(true);
                    Auto_Stride_Switch.requestFocus();
                    RunStrikeLine.setVisibility(View.GONE);
                    WalkStrikeLine.setVisibility(View.GONE);
                    RunStrikeLayout.setVisibility(View.GONE);
                    WalkStrikeLayout.setVisibility(View.GONE);
                }
                else
                {
                    Auto_Stride_Switch.setBackgroundResource(R.drawable.button_off);
                    Prefs.edit().putBoolean("User_Setting_Auto_Strike", false).commit();
                    Auto_Stride_Switch_bol = false;
                    Auto_Stride_Switch.setFocusable(true);
                    Auto_Stride_Switch.setFocusableInTouchMode(true);
                    Auto_Stride_Switch.requestFocus();
                    RunStrikeLine.setVisibility(View.VISIBLE);
                    WalkStrikeLine.setVisibility(View.VISIBLE);
                    RunStrikeLayout.setVisibility(View.VISIBLE);
                    WalkStrikeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tilt is a plain toggle with no dependent rows.
        Auto_Tilt_Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Auto_Tilt_Switch_bol==false)
                {
                    Auto_Tilt_Switch.setBackgroundResource(R.drawable.button_on);
                    Prefs.edit().putBoolean("User_Setting_Auto_Tilt", true).commit();
                    Auto_Tilt_Switch_bol = true;

                }
                else
                {
                    Auto_Tilt_Switch.setBackgroundResource(R.drawable.button_off);
                    Prefs.edit().putBoolean("User_Setting_Auto_Tilt", false).commit();
                    Auto_Tilt_Switch_bol = false;
                }
            }
        });

        // Turning auto sleep on shows the sleep and wake rows, and turning it off hides them. Each
        // click also moves focus onto the stride switch.
        Auto_Sleep_Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Auto_Sleep_Switch_bol==false)
                {
                    Auto_Sleep_Switch.setBackgroundResource(R.drawable.button_on);
                    Prefs.edit().putBoolean("User_Setting_Auto_Sleep", true).commit();
                    Auto_Sleep_Switch_bol = true;
                    // As with the stride switch, taking focus makes any goal field being edited
                    // lose focus and save its value.
                    Auto_Stride_Switch.setFocusable(true);
                    Auto_Stride_Switch.setFocusableInTouchMode(true);
                    Auto_Stride_Switch.requestFocus();
                    AutoSleepLine.setVisibility(View.VISIBLE);
                    AutoWakeLine.setVisibility(View.VISIBLE);
                    AutoSleepLayout.setVisibility(View.VISIBLE);
                    AutoWakeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    Auto_Sleep_Switch.setBackgroundResource(R.drawable.button_off);
                    Prefs.edit().putBoolean("User_Setting_Auto_Sleep", false).commit();
                    Auto_Sleep_Switch_bol = false;
                    Auto_Stride_Switch.setFocusable(true);
                    Auto_Stride_Switch.setFocusableInTouchMode(true);
                    Auto_Stride_Switch.requestFocus();
                    AutoSleepLine.setVisibility(View.GONE);
                    AutoWakeLine.setVisibility(View.GONE);
                    AutoSleepLayout.setVisibility(View.GONE);
                    AutoWakeLayout.setVisibility(View.GONE);
                }
            }
        });

        // Beep mode is a plain toggle stored under User_Setting_Beep_Mode.
        Beep_Mode_Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Beep_Mode_Switch_bol==false)
                {
                    Beep_Mode_Switch.setBackgroundResource(R.drawable.button_on);
                    Prefs.edit().putBoolean("User_Setting_Beep_Mode", true).commit();
                    Beep_Mode_Switch_bol = true;
                }
                else
                {
                    Beep_Mode_Switch.setBackgroundResource(R.drawable.button_off);
                    Prefs.edit().putBoolean("User_Setting_Beep_Mode", false).commit();
                    Beep_Mode_Switch_bol = false;
                }
            }
        });

        // Opens a number picker for the walking stride, centred in a RelativeLayout wrapper inside
        // an alert dialog.
        WristBand_Walk_Strike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params;
                RelativeLayout linearLayout = new RelativeLayout(Setting.this);
                final  NumberPicker aNumberPicker = new NumberPicker(Setting.this);
                // The picker range is 25–250 in centimetres or 10–100 in inches. The starting
                // value is the stored stride, converted and truncated in imperial.
                if (Prefs.getBoolean("Setting_User_isMetric", true)){
                    aNumberPicker.setMaxValue(250);
                    aNumberPicker.setMinValue(25);
                    aNumberPicker.setValue(Prefs.getInt("User_Setting_Walk_Stride", 60));
                }else{
                    aNumberPicker.setMaxValue(100);
                    aNumberPicker.setMinValue(10);
                    aNumberPicker.setValue((int) (Prefs.getInt("User_Setting_Walk_Stride", 60)* CmToInch));
                }
                params = new RelativeLayout.LayoutParams(50,50);

                RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                linearLayout.setLayoutParams(params);
                linearLayout.addView(aNumberPicker,numPicerParams);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        Setting.this);

                if (Prefs.getBoolean("Setting_User_isMetric", true)){
                    alertDialogBuilder.setTitle(getString(R.string.Setting_Title_WristBand_Walk_Strike_cm));
                }else{
                    alertDialogBuilder.setTitle(getString(R.string.Setting_Title_WristBand_Walk_Strike_inch));
                }
                alertDialogBuilder.setView(linearLayout);

                // With setCancelable(false), back or an outside tap does not close the dialog.
                // Only OK or Cancel does.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Selection_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        // In metric, the picked number is already centimetres and
                                        // is stored as is.
                                        if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                                            WristBand_Walk_Strike.setText("" + aNumberPicker.getValue());
                                            Prefs.edit().putInt("User_Setting_Walk_Stride", aNumberPicker.getValue()).commit();
                                        }else{
                                            WristBand_Walk_Strike.setText("" + aNumberPicker.getValue());
                                            // Inches are converted back to whole centimetres by
                                            // rounding: 23 in / 0.3937 = 58.42, stored as 58. The
                                            // shown value confirmed unchanged keeps the stored one.
                                            if (aNumberPicker.getValue() != (int) (Prefs.getInt("User_Setting_Walk_Stride", 60)* CmToInch))
                                                Prefs.edit().putInt("User_Setting_Walk_Stride", (int)Math.round(aNumberPicker.getValue()/CmToInch)).commit();
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.Selection_CANCEL),
                                new DialogInterface.OnClickListener() {
                                    // Cancel leaves both the label and the stored stride
                                    // unchanged.
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });

        // Same dialog as for the walking stride, using User_Setting_Run_Stride with a default of
        // 90 cm.
        WristBand_Run_Strike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params;
                RelativeLayout linearLayout = new RelativeLayout(Setting.this);
                final  NumberPicker aNumberPicker = new NumberPicker(Setting.this);
                if (Prefs.getBoolean("Setting_User_isMetric", true)){
                    aNumberPicker.setMaxValue(250);
                    aNumberPicker.setMinValue(25);
                    aNumberPicker.setValue(Prefs.getInt("User_Setting_Run_Stride", 90));
                }else{
                    aNumberPicker.setMaxValue(100);
                    aNumberPicker.setMinValue(10);
                    aNumberPicker.setValue((int) (Prefs.getInt("User_Setting_Run_Stride", 90)*CmToInch));
                }
                params = new RelativeLayout.LayoutParams(50,50);

                RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                linearLayout.setLayoutParams(params);
                linearLayout.addView(aNumberPicker,numPicerParams);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        Setting.this);

                if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                    alertDialogBuilder.setTitle(getString(R.string.Setting_Title_WristBand_Run_Strike_cm));
                }else{
                    alertDialogBuilder.setTitle(getString(R.string.Setting_Title_WristBand_Run_Strike_inch));
                }

                alertDialogBuilder.setView(linearLayout);
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Selection_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        // In metric, the picked run stride is stored directly in
                                        // centimetres.
                                        if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                                            WristBand_Run_Strike.setText("" + aNumberPicker.getValue());
                                            Prefs.edit().putInt("User_Setting_Run_Stride", aNumberPicker.getValue()).commit();
                                        }else{
                                            WristBand_Run_Strike.setText("" + aNumberPicker.getValue());
                                            // Rounded back to centimetres: 35 in / 0.3937 = 88.9,
                                            // stored as 89. An unchanged value keeps the stored one.
                                            if (aNumberPicker.getValue() != (int) (Prefs.getInt("User_Setting_Run_Stride", 90)*CmToInch))
                                                Prefs.edit().putInt("User_Setting_Run_Stride", (int)Math.round(aNumberPicker.getValue()/CmToInch)).commit();
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.Selection_CANCEL),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });


        // Shows the stored user name followed by ">", or USER when none is stored.
        WristBand_Account.setText(Prefs.getString("User_Account_User_Name", "USER")+">");
        Log.d("DebugMessage", "Set Name");
        // Opens the account screen. A changed name appears after the next onResume rebinds this
        // row.
        Profile_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Account = new Intent(Setting.this,WatchAccount.class);
                startActivity(Account);
            }
        });


        Firmware_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The firmware screen opens only when a device version has been stored. With the
                // "----" default, the tap does nothing.
                if (!Prefs.getString("Pairing_Device_Version", "----").equals("----")) {
                    Intent Upgrade = new Intent(Setting.this, FirmwareUpdate.class);
                    startActivity(Upgrade);
                }
            }
        });

        // One Calendar is reused for both times. Only the hour and minute are set, and the format
        // shows nothing else.
        Calendar Temp = Calendar.getInstance();
        SimpleDateFormat sdf;

        // "HH:mm" shows 23:00 as "23:00". "hh:mm aa" shows it as "11:00 PM" in an English locale,
        // since the marker follows the default locale.
        if (Prefs.getBoolean("User_Setting_24Hour", true)){
            sdf = new SimpleDateFormat("HH:mm");
        }else{
            sdf = new SimpleDateFormat("hh:mm aa");
        }

        // The defaults, 23:00 for sleep and 07:00 for wake, must match those used by the pickers
        // below and by the 12/24-hour listeners.
        Temp.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Setting_Auto_Sleep_Hour", 23));
        Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Auto_Sleep_Minute", 0));
        WristBand_Auto_Sleep.setText(sdf.format(Temp.getTime()));

        Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Auto_Wake_Hour",7));
        Temp.set(Calendar.MINUTE,Prefs.getInt("User_Setting_Auto_Wake_Minute",0));
        WristBand_Auto_Wake.setText(sdf.format(Temp.getTime()));

        // The picker opens at the stored sleep time and uses the stored 12/24-hour preference for
        // its own view.
        WristBand_Auto_Sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = Prefs.getInt("User_Setting_Auto_Sleep_Hour",23);
                int minute = Prefs.getInt("User_Setting_Auto_Sleep_Minute",0);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(Setting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // TimePickerDialog reports the hour as 0–23 even in 12-hour view, so the
                        // stored hour is independent of the display format.
                        Prefs.edit().putInt("User_Setting_Auto_Sleep_Hour",selectedHour).commit();
                        Prefs.edit().putInt("User_Setting_Auto_Sleep_Minute",selectedMinute).commit();
                        Calendar Temp = Calendar.getInstance();
                        Temp.set(Calendar.HOUR_OF_DAY,selectedHour);
                        Temp.set(Calendar.MINUTE,selectedMinute);
                        if (Prefs.getBoolean("User_Setting_24Hour", true)){
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            WristBand_Auto_Sleep.setText( sdf.format(Temp.getTime()));
                        }else{
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            WristBand_Auto_Sleep.setText( sdf.format(Temp.getTime()));
                        }
                        // Moving focus onto the time label makes any goal field being edited lose
                        // focus and save its value.
                        WristBand_Auto_Sleep.setFocusable(true);
                        WristBand_Auto_Sleep.setFocusableInTouchMode(true);
                        WristBand_Auto_Sleep.requestFocus();
                    }
                }, hour, minute, Prefs.getBoolean("User_Setting_24Hour", true));
                mTimePicker.setTitle(getString(R.string.Title_Sleep_Time)+"   -   "+getString(R.string.Setting_Alarm_Set));
                mTimePicker.show();
            }
        });

        // Same flow as the sleep picker, for the wake time with defaults of 07:00.
        WristBand_Auto_Wake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = Prefs.getInt("User_Setting_Auto_Wake_Hour",7);
                int minute = Prefs.getInt("User_Setting_Auto_Wake_Minute",0);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(Setting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Prefs.edit().putInt("User_Setting_Auto_Wake_Hour",selectedHour).commit();
                        Prefs.edit().putInt("User_Setting_Auto_Wake_Minute",selectedMinute).commit();
                        Calendar Temp = Calendar.getInstance();
                        Temp.set(Calendar.HOUR_OF_DAY,selectedHour);
                        Temp.set(Calendar.MINUTE,selectedMinute);
                        if (Prefs.getBoolean("User_Setting_24Hour", true)){
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            WristBand_Auto_Wake.setText( sdf.format(Temp.getTime()));
                        }else{
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            WristBand_Auto_Wake.setText( sdf.format(Temp.getTime()));
                        }
                        WristBand_Auto_Wake.setFocusable(true);
                        WristBand_Auto_Wake.setFocusableInTouchMode(true);
                        WristBand_Auto_Wake.requestFocus();

                    }
                }, hour, minute, Prefs.getBoolean("User_Setting_24Hour", true));
                mTimePicker.setTitle(getString(R.string.Title_Wake_Time)+"   -   "+getString(R.string.Setting_Alarm_Set));
                mTimePicker.show();
            }
        });

    }

    /**
     * Sets the 12/24-hour and unit radio buttons from the store, and attaches listeners that store
     * a new choice and reformat or convert every dependent label on screen.
     */
    private void InitGeneralComp(){
        RBut_12_HR = (RadioButton)findViewById(R.id.Hour12Display_radio);
        RBut_24_HR = (RadioButton)findViewById(R.id.Hour24Display_radio);
        RBut_Metric_Unit = (RadioButton)findViewById(R.id.Metric_radio);
        RBut_Imperial_Unit = (RadioButton)findViewById(R.id.Imperial_radio);

        //Init time diplay format
		boolean is24HR = Prefs.getBoolean("User_Setting_24Hour", true);
        // The radios are checked before their listeners are attached, so loading does not rewrite
        // the preferences or call MetricChange.
        if (is24HR){
            RBut_24_HR.setChecked(true);
        }else{
            RBut_12_HR.setChecked(true);
        }
        //Init metric unit
		boolean isMetric = Prefs.getBoolean("Setting_User_isMetric", true);
        if (isMetric){
            RBut_Metric_Unit.setChecked(true);
        }else{
            RBut_Imperial_Unit.setChecked(true);
        }

        // Choosing 12-hour stores the flag and redraws the three alarms and the sleep/wake times
        // with an AM/PM marker.
        RBut_12_HR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Prefs.edit().putBoolean("User_Setting_24Hour", false).commit();

                    // Clearing the partner calls its listener with isChecked false, which does
                    // nothing, so the two listeners do not bounce between each other.
                    RBut_24_HR.setChecked(false);

                    Calendar Temp = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

                    // The alarm defaults of 07:00, 13:00 and 17:30 match those in InitTimeComp, so
                    // the labels agree with what the pickers open at.
                    Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Alarm_1_Hour", 7));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_1_Minute", 0));
                    Alarm_1_Time.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Alarm_2_Hour",13));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_2_Minute", 0));
                    Alarm_2_Time.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Setting_Alarm_3_Hour", 17));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_3_Minute", 30));
                    Alarm_3_Time.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Setting_Auto_Sleep_Hour", 23));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Auto_Sleep_Minute", 0));
                    WristBand_Auto_Sleep.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Auto_Wake_Hour",7));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Auto_Wake_Minute", 0));
                    WristBand_Auto_Wake.setText(sdf.format(Temp.getTime()));

                }
            }
        });

        // Choosing 24-hour stores the flag and redraws the same five labels as "HH:mm".
        RBut_24_HR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Prefs.edit().putBoolean("User_Setting_24Hour", true).commit();

                    RBut_12_HR.setChecked(false);

                    Calendar Temp = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Alarm_1_Hour", 7));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_1_Minute",0));
                    Alarm_1_Time.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Alarm_2_Hour", 13));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_2_Minute", 0));
                    Alarm_2_Time.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Setting_Alarm_3_Hour", 17));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_3_Minute", 30));
                    Alarm_3_Time.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Setting_Auto_Sleep_Hour", 23));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Auto_Sleep_Minute", 0));
                    WristBand_Auto_Sleep.setText(sdf.format(Temp.getTime()));

                    Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Auto_Wake_Hour",7));
                    Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Auto_Wake_Minute", 0));
                    WristBand_Auto_Wake.setText(sdf.format(Temp.getTime()));


                }
            }
        });

        // Choosing metric stores the flag, shows strides in centimetres and goal distances in
        // kilometres, then reports the change to DRFunc.
        RBut_Metric_Unit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Prefs.edit().putBoolean("Setting_User_isMetric", true).commit();

                    RBut_Imperial_Unit.setChecked(false);
                    WristBand_Walk_Strike.setText(""+Prefs.getInt("User_Setting_Walk_Stride", 60));
                    WristBand_Run_Strike.setText(""+Prefs.getInt("User_Setting_Run_Stride", 90));
                    Walk_Stride_Unit.setText(getString(R.string.unit_cm));
                    Run_Stride_Unit.setText(getString(R.string.unit_cm));

                    Daily_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Km));
                    Workout_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Km));

                    // The flag has just been written as true, so the factor here is 1.00 and the
                    // stored metres show as kilometres, for example 10000 as 10.00.
                    double d = Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000);  // *1.000
                    int GoalDistance = (int)(d * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1.00 : KmToMile));
                    Daily_Distance.setText(String.format(Locale.US, "%.2f", GoalDistance / 1000.00));

                    d = Prefs.getInt("User_Setting_Workout_Goal_Distance", 5000);  // *1.000
                    int GoalDistance_w = (int)(d * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1.00 : KmToMile));
                    Workout_Distance.setText(String.format(Locale.US, "%.2f", GoalDistance_w / 1000.00));

                    // Reports the new unit to the application object after the labels are updated.
                    DRFunc.MetricChange(true);
                }
            }
        });

        // Choosing imperial converts the stored centimetres and metres for display only. Nothing
        // stored is rescaled.
        RBut_Imperial_Unit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Prefs.edit().putBoolean("Setting_User_isMetric", false).commit();

                    RBut_Metric_Unit.setChecked(false);
                    int walk_stride = (int)(Prefs.getInt("User_Setting_Walk_Stride", 60)*CmToInch);
                    int run_stride = (int)(Prefs.getInt("User_Setting_Run_Stride", 90)*CmToInch);
                    WristBand_Walk_Strike.setText(""+walk_stride);
                    WristBand_Run_Strike.setText(""+run_stride);
                    Walk_Stride_Unit.setText(getString(R.string.unit_inch));
                    Run_Stride_Unit.setText(getString(R.string.unit_inch));

                    Daily_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Mile));
                    Workout_Distance_Goal_Unit.setText(getString(R.string.Basic_variable_Distance_Mile));

                    double d = Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000);  // *1.000
                    // The flag was just written as false, so KmToMile applies: 10000 metres gives
                    // 6215.04, truncated to 6215 and shown as a two-decimal mile value.
                    int GoalDistance = (int)(d * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1.00 : KmToMile));
                    Daily_Distance.setText(String.format(Locale.US, "%.2f", GoalDistance / 1000.00));

                    d = Prefs.getInt("User_Setting_Workout_Goal_Distance", 5000);  // *1.000
                    int GoalDistance_w = (int)(d * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1.00 : KmToMile));
                    Workout_Distance.setText(String.format(Locale.US, "%.2f", GoalDistance_w / 1000.00));

                    // Same notification as for metric, with false.
                    DRFunc.MetricChange(false);
                }
            }
        });
    }

    /**
     * Draws the three alarm times in the stored format, sets the toggles from the stored on flags,
     * and attaches the toggle and time-picker listeners.
     */
    private void InitTimeComp(){
        Alarm_1_Time = (TextView)findViewById(R.id.alarm1Time);
        Alarm_2_Time = (TextView)findViewById(R.id.alarm2Time);
        Alarm_3_Time = (TextView)findViewById(R.id.alarm3Time);

        // Only the hour and minute of today's date are changed, and the format prints just those.
        Calendar Temp = Calendar.getInstance();
        SimpleDateFormat sdf;

        if (Prefs.getBoolean("User_Setting_24Hour", true)){
            sdf = new SimpleDateFormat("HH:mm");
        }else{
            sdf = new SimpleDateFormat("hh:mm aa");
        }

        Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Alarm_1_Hour", 7));
        Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_1_Minute", 0));
        Alarm_1_Time.setText(sdf.format(Temp.getTime()));

        Temp.set(Calendar.HOUR_OF_DAY,Prefs.getInt("User_Setting_Alarm_2_Hour",13));
        Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_2_Minute", 0));
        Alarm_2_Time.setText(sdf.format(Temp.getTime()));

        Temp.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Setting_Alarm_3_Hour", 17));
        Temp.set(Calendar.MINUTE, Prefs.getInt("User_Setting_Alarm_3_Minute", 30));
        Alarm_3_Time.setText(sdf.format(Temp.getTime()));


        Alarm_1_switch = (cs_button)findViewById(R.id.alarm1_switch);
        Alarm_2_switch = (cs_button)findViewById(R.id.alarm2_switch);
        Alarm_3_switch = (cs_button)findViewById(R.id.alarm3_switch);

        // All three alarms start off when their keys are missing.
        Alarm_1 = Prefs.getBoolean("User_Setting_Alarm_1_On", false);
        Alarm_2 = Prefs.getBoolean("User_Setting_Alarm_2_On", false);
        Alarm_3 = Prefs.getBoolean("User_Setting_Alarm_3_On", false);

        if (Alarm_1){Alarm_1_switch.setBackgroundResource(R.drawable.button_on);}
        else{Alarm_1_switch.setBackgroundResource(R.drawable.button_off);}
        if (Alarm_2){Alarm_2_switch.setBackgroundResource(R.drawable.button_on);}
        else{Alarm_2_switch.setBackgroundResource(R.drawable.button_off);}
        if (Alarm_3){Alarm_3_switch.setBackgroundResource(R.drawable.button_on);}
        else{Alarm_3_switch.setBackgroundResource(R.drawable.button_off);}


        // Each alarm toggle inverts its boolean, its stored flag and its drawable together, so the
        // three stay in step.
        Alarm_1_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Alarm_1){
                    Prefs.edit().putBoolean("User_Setting_Alarm_1_On", false).commit();
                    Alarm_1_switch.setBackgroundResource(R.drawable.button_off);
                    Alarm_1 = false;
                }else{
                    Prefs.edit().putBoolean("User_Setting_Alarm_1_On", true).commit();
                    Alarm_1_switch.setBackgroundResource(R.drawable.button_on);
                    Alarm_1 = true;
                }
            }
        });
        Alarm_2_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Alarm_2){
                    Prefs.edit().putBoolean("User_Setting_Alarm_2_On", false).commit();
                    Alarm_2_switch.setBackgroundResource(R.drawable.button_off);
                    Alarm_2 = false;
                }else{
                    Prefs.edit().putBoolean("User_Setting_Alarm_2_On", true).commit();
                    Alarm_2_switch.setBackgroundResource(R.drawable.button_on);
                    Alarm_2 = true;
                }
            }
        });
        Alarm_3_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Alarm_3){
                    Prefs.edit().putBoolean("User_Setting_Alarm_3_On", false).commit();
                    Alarm_3_switch.setBackgroundResource(R.drawable.button_off);
                    Alarm_3 = false;
                }else{
                    Prefs.edit().putBoolean("User_Setting_Alarm_3_On", true).commit();
                    Alarm_3_switch.setBackgroundResource(R.drawable.button_on);
                    Alarm_3 = true;
                }
            }
        });
        // Opens a picker at the stored alarm 1 time, 07:00 by default.
        Alarm_1_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int hour = Prefs.getInt("User_Setting_Alarm_1_Hour",7);
                int minute = Prefs.getInt("User_Setting_Alarm_1_Minute",0);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(Setting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Hour (0–23) and minute are committed separately, each with its own
                        // editor.
                        Prefs.edit().putInt("User_Setting_Alarm_1_Hour",selectedHour).commit();
                        Prefs.edit().putInt("User_Setting_Alarm_1_Minute",selectedMinute).commit();
                        Calendar Temp = Calendar.getInstance();
                        Temp.set(Calendar.HOUR_OF_DAY,selectedHour);
                        Temp.set(Calendar.MINUTE,selectedMinute);
                        if (Prefs.getBoolean("User_Setting_24Hour", true)){
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Alarm_1_Time.setText( sdf.format(Temp.getTime()));
                        }else{
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            Alarm_1_Time.setText( sdf.format(Temp.getTime()));
                        }
                    }
                }, hour, minute, Prefs.getBoolean("User_Setting_24Hour", true));
                // The title joins the alarm name and the "set" label with a spaced dash.
                mTimePicker.setTitle(getString(R.string.Setting_Title_Alarm_One)+"   -   "+getString(R.string.Setting_Alarm_Set));
                mTimePicker.show();

            }
        });
        // Same flow as alarm 1, for alarm 2 with a default of 13:00.
        Alarm_2_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int hour = Prefs.getInt("User_Setting_Alarm_2_Hour",13);
                int minute = Prefs.getInt("User_Setting_Alarm_2_Minute",0);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(Setting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Prefs.edit().putInt("User_Setting_Alarm_2_Hour",selectedHour).commit();
                        Prefs.edit().putInt("User_Setting_Alarm_2_Minute",selectedMinute).commit();
                        Calendar Temp = Calendar.getInstance();
                        Temp.set(Calendar.HOUR_OF_DAY,selectedHour);
                        Temp.set(Calendar.MINUTE,selectedMinute);
                        if (Prefs.getBoolean("User_Setting_24Hour", true)){
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Alarm_2_Time.setText(sdf.format(Temp.getTime()));
                        }else{
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            Alarm_2_Time.setText(sdf.format(Temp.getTime()));
                        }
                    }
                }, hour, minute, Prefs.getBoolean("User_Setting_24Hour", true));
                mTimePicker.setTitle(getString(R.string.Setting_Title_Alarm_Two) + "   -   " + getString(R.string.Setting_Alarm_Set));
                mTimePicker.show();
            }
        });
        // Same flow as alarm 1, for alarm 3 with a default of 17:30.
        Alarm_3_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int hour = Prefs.getInt("User_Setting_Alarm_3_Hour",17);
                int minute = Prefs.getInt("User_Setting_Alarm_3_Minute",30);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(Setting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Prefs.edit().putInt("User_Setting_Alarm_3_Hour",selectedHour).commit();
                        Prefs.edit().putInt("User_Setting_Alarm_3_Minute",selectedMinute).commit();
                        Calendar Temp = Calendar.getInstance();
                        Temp.set(Calendar.HOUR_OF_DAY,selectedHour);
                        Temp.set(Calendar.MINUTE,selectedMinute);
                        if (Prefs.getBoolean("User_Setting_24Hour", true)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Alarm_3_Time.setText(sdf.format(Temp.getTime()));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            Alarm_3_Time.setText(sdf.format(Temp.getTime()));
                        }
                    }
                }, hour, minute, Prefs.getBoolean("User_Setting_24Hour", true));
                mTimePicker.setTitle(getString(R.string.Setting_Title_Alarm_Three)+"   -   "+getString(R.string.Setting_Alarm_Set));

                mTimePicker.show();
            }
        });
    }

	/**
	 * Rounds half-up to the given number of decimal places by scaling to a whole number: 1.236
	 * with 2 places gives 123.6, then 124, then 1.24. The distance checks use it before comparing
	 * against their caps and zero.
	 */
	public static double round(double value, int places) {
        // Negative place counts are rejected because they would not give a whole-number scale
        // factor here.
        if (places < 0) throw new IllegalArgumentException();

        // For 2 places the factor is 100.
        long factor = (long) Math.pow(10, places);
        // Math.round rounds halves upward, so -1.235 with 2 places gives -123.5, then -123, then
        // -1.23.
        long tmp = Math.round(value * factor);
        return (double) tmp / factor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item without acting on it, so no item reaches the default
        // handling.
        return true;
    }
}
