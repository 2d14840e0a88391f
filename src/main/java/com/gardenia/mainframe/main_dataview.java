/*
 * Shows the day's step, calorie, distance and active-minute totals as text and as three arc
 * gauges, and each of four blocks opens a detail screen. onCreateView inflates the layout and
 * InitComp binds views, reads preferences and sets the click handlers. Each onResume then sets the
 * distance unit label and calls DataReload(true), which reads the daily summary from the
 * DataProcess application object and fills text and gauges 20 ms later. DataShake instead fills
 * them from DRFunc.getCurrentData. InitComp must run first, because every other method uses the
 * fields it sets.
 */
package com.gardenia.mainframe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.ArcProgressbar;
import com.gardenia.ulity.cs_TextView_Time_h_m;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

public class main_dataview extends Fragment {

    private RelativeLayout Step_block,Calories_block,Distance_block,Active_block;
    private TextView Display_Step,Display_Calories,Display_Distance,Distance_unit;
    private cs_TextView_Time_h_m Display_Active;
    private DataProcess DRFunc;
    private ArcProgressbar Goal_Step,Goal_Calories,Goal_Distance;
    private SharedPreferences Prefs;

    /**
     * Chooses animated (true) or instant (false) gauge updates. It is set on each DataReload call
     * but read only when the delayed runnable runs, so a second call within 20 ms also decides the
     * first one's mode.
     */
    private boolean Selection;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.main_frame_dataview, null);
        InitComp();
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so goal and unit preferences changed elsewhere
        // show up. The unit label is set before the values are reloaded.
        super.onResume();
        InitUnit();
        DataReload(true);
    }

    /**
     * With sel true the gauges animate to their new values. The outer catch swallows any failure,
     * such as a missing key or a null summary, and leaves the views as they were.
     */
    public void DataReload(boolean sel){

        try {

            Selection = sel;

            // The maximums are read from the "User_Setting_Daily_Goal_*" keys, with defaults
            // 10000, 5000 and 10000. They replace the maximums InitComp set from the "Goal_*"
            // keys.
            Goal_Step.setMaxProgress(Prefs.getInt("User_Setting_Daily_Goal_Step",10000));
            Goal_Calories.setMaxProgress(Prefs.getInt("User_Setting_Daily_Goal_Calories",5000));
            Goal_Distance.setMaxProgress(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000));
            // This summary is only tested for emptiness; the runnable fetches the summary again,
            // so it shows the values current when it runs.
            HashMap<String,Object> DailySummary = DRFunc.getDailySummary(true);

            if(DailySummary.size() > 0){

                // A Handler built with no Looper argument posts to the calling thread's Looper, so
                // the runnable runs on the thread that called DataReload. That is the main thread
                // when the call comes from onResume.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, Object> DailySummary = DRFunc.getDailySummary(true);
                            Display_Step.setText("" + (int) DailySummary.get("Summary_Step"));
                            // The stored calorie value is divided by 100 with integer division, so
                            // 12345 shows as "123".
                            Display_Calories.setText("" + (int) DailySummary.get("Summary_Calories") / 100);
                            int Distance = 0;
                            // The (int) cast applies to the map value, and the integer
                            // divide-then-multiply keeps only whole multiples of 100000. For
                            // example, 1234567 becomes 1200000, which the metric branch shows as
                            // 1200000 / 10000000 = "0.12".
                            Distance = (int) DailySummary.get("Summary_Distance") / 100000 * 100000;
                            Display_Active.setTotalMinute((int) DailySummary.get("Summary_Active_Minute"));
                            final DecimalFormat df = new DecimalFormat("0.00");
                            // DOWN truncates, so the shown distance is never rounded up; 0.129
                            // shows as "0.12".
                            df.setRoundingMode(RoundingMode.DOWN);
                            double KmToMile = 0.6215040397762586;
                            //---- Metric ----
                            if (Prefs.getBoolean("User_Setting_isMetric", true)) {
                                Display_Distance.setText(df.format((double) Distance / 10000000));
                            } else {
                                // The distance is scaled by the factor and truncated to int. For
                                // example, 1200000 becomes 745804, and 745804 / 10000000 =
                                // 0.0745804 formats as "0.07".
                                Distance = (int) (Distance * KmToMile);
                                Display_Distance.setText(String.format(Locale.US, "%.2f", (double) Distance / 10000000));
                            }
                            if (Selection) {
                                Goal_Step.setProgressNotInUiThread((int) DailySummary.get("Summary_Step"));
                                Goal_Calories.setProgressNotInUiThread((int) DailySummary.get("Summary_Calories") / 100);
                                // The gauge gets the truncated distance divided by 10000, so
                                // 1200000 becomes 120, measured against the Goal_Distance maximum.
                                Goal_Distance.setProgressNotInUiThread(Distance / 10000);
                            } else {
                                Goal_Step.setProgressNotInUiThreadNoAnimation((int) DailySummary.get("Summary_Step"));
                                Goal_Calories.setProgressNotInUiThreadNoAnimation((int) DailySummary.get("Summary_Calories") / 100);
                                Goal_Distance.setProgressNotInUiThreadNoAnimation(Distance / 10000);
                            }
                        }catch(Exception e){
                            // On any failure inside the runnable the text falls back to zero,
                            // while the gauges keep their previous progress.
                            Display_Step.setText("0");
                            Display_Calories.setText("0");
                            Display_Active.setTotalMinute(0);
                            Display_Distance.setText(String.format(Locale.US, "%.2f", (double) 0));
                        }
                    }
                },20);
            }else{
                // An empty summary zeroes the text and gauges at once, with no delay, using the
                // animated setter whatever sel is.
                Display_Step.setText("0");
                Display_Calories.setText("0");
                Display_Active.setTotalMinute(0);
                Display_Distance.setText(String.format(Locale.US, "%.2f", (double) 0));
                Goal_Step.setProgressNotInUiThread(0);
                Goal_Calories.setProgressNotInUiThread(0);
                Goal_Distance.setProgressNotInUiThread(0);
            }
        }catch(Exception e){}
    }

    /**
     * Fills the views from live readings, where getCurrentData index 0 is steps, 1 calories, 2
     * distance and 3 active minutes. Calories are shown undivided, the unit preference is not
     * consulted, and the gauges always jump without animation.
     */
    public void DataShake() {
        try {
            Display_Step.setText("" + DRFunc.getCurrentData(0));
            Display_Calories.setText("" + DRFunc.getCurrentData(1));
            int Distance = DRFunc.getCurrentData(2);
            Display_Active.setTotalMinute(DRFunc.getCurrentData(3));
            final DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            // The distance reading is shown divided by 100, and Formatter rounds half-up, so 1234
            // shows as "12.34".
            Display_Distance.setText(String.format(Locale.US, "%.2f", (double) Distance / 100));

            Goal_Step.setProgressNotInUiThreadNoAnimation(DRFunc.getCurrentData(0));
            Goal_Calories.setProgressNotInUiThreadNoAnimation(DRFunc.getCurrentData(1));
            // Multiplying by 10 puts the gauge progress on a different scale from the text; for
            // example, 1234 becomes 12340.
            Goal_Distance.setProgressNotInUiThreadNoAnimation(Distance * 10);
        }catch(Exception e){
            // If anything fails, this fallback zeroes everything; its own failure is swallowed as
            // well.
            try {
                Display_Step.setText("0");
                Display_Calories.setText("0");
                int Distance = 0;
                Display_Active.setTotalMinute(0);
                final DecimalFormat df = new DecimalFormat("0.00");
                df.setRoundingMode(RoundingMode.DOWN);
                // The "Setting_User_isMetric" key chooses between DecimalFormat, which uses the
                // default locale's decimal separator, and a Locale.US string.
                if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                    Display_Distance.setText(df.format((double) Distance / 100));
                } else {
                    Display_Distance.setText(String.format(Locale.US, "%.2f", (double) Distance / 100));
                }

                Goal_Step.setProgressNotInUiThread(0);
                Goal_Calories.setProgressNotInUiThread(0);
                Goal_Distance.setProgressNotInUiThread(0);
            }catch(Exception e1){}
        }
    }

    /**
     * The cast requires the app's Application object to be a DataProcess, otherwise it throws
     * ClassCastException. getActivity() is non-null here because this is called from onCreateView.
     */
    private void InitComp(){

        DRFunc = (DataProcess) getActivity().getApplicationContext();
        Prefs = getActivity().getSharedPreferences(getString(R.string.app_prefs_name),Context.MODE_PRIVATE);
        //----- Bind Data View Val -----
        Display_Step = (TextView) view.findViewById(R.id.step_val);
        Display_Calories = (TextView) view.findViewById(R.id.burn_val);
        Display_Distance = (TextView) view.findViewById(R.id.dis_val);
        Display_Active = (cs_TextView_Time_h_m) view.findViewById(R.id.vactive_val);
        //----- Bind Goal view
        Goal_Step = (ArcProgressbar) view.findViewById(R.id.step_progress);
        Goal_Calories = (ArcProgressbar) view.findViewById(R.id.burn_progress);
        Goal_Distance = (ArcProgressbar) view.findViewById(R.id.dis_progress);
        // These maximums from the "Goal_*" keys hold only until DataReload resets them from the
        // daily-goal keys.
        Goal_Step.setMaxProgress(Prefs.getInt("Goal_Step",10000));
        Goal_Calories.setMaxProgress(Prefs.getInt("Goal_Calories",5000));
        Goal_Distance.setMaxProgress(Prefs.getInt("Goal_Distance",10000));
        //---- Bind Data Block ----
        Step_block = (RelativeLayout) view.findViewById(R.id.step_block);
        Calories_block = (RelativeLayout) view.findViewById(R.id.burn_block);
        Distance_block = (RelativeLayout) view.findViewById(R.id.distance_block);
        Active_block = (RelativeLayout) view.findViewById(R.id.active_block);
        //----- Action -----
        Step_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent DailySeperate = new Intent(getActivity(),main_daily_sep.class);
                DailySeperate.putExtra("Activity_Type",0);
                DailySeperate.putExtra("Activity_Time", DRFunc.GetDBTime().getTimeInMillis());
                startActivity(DailySeperate);
            }
        });
        Calories_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent DailySeperate = new Intent(getActivity(),main_daily_sep.class);
                DailySeperate.putExtra("Activity_Type",1);
                DailySeperate.putExtra("Activity_Time", DRFunc.GetDBTime().getTimeInMillis());
                startActivity(DailySeperate);
            }
        });
        Distance_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent DailySeperate = new Intent(getActivity(),main_daily_sep.class);
                DailySeperate.putExtra("Activity_Type",2);
                DailySeperate.putExtra("Activity_Time", DRFunc.GetDBTime().getTimeInMillis());
                startActivity(DailySeperate);
            }
        });
        Active_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent DailySeperate = new Intent(getActivity(),main_daily_sep.class);
                DailySeperate.putExtra("Activity_Type",3);
                DailySeperate.putExtra("Activity_Time", DRFunc.GetDBTime().getTimeInMillis());
                startActivity(DailySeperate);
            }
        });
        // InitUnit writes to this label, so this binding must happen before onResume, which it
        // does by running from onCreateView.
        Distance_unit = (TextView) view.findViewById(R.id.dis_val_unit);
    }

    /**
     * The label follows the "Setting_User_isMetric" key and defaults to kilometres.
     */
    private void InitUnit(){
        if (Prefs.getBoolean("Setting_User_isMetric", true)) {
            Distance_unit.setText(getString(R.string.unit_km));
        } else {
            Distance_unit.setText(getString(R.string.unit_mile));
        }
    }
}
