/*
 * Shows one day's sleep summary: a total, deep, light and wake times with their share of the
 * total, and a scrollable sleep graph. onCreateView inflates the layout and InitComp binds and
 * styles the views once. Every onResume then calls DataReload, which reads the daily summary and
 * the three graph series from the application's DataProcess object and pushes them into the views.
 * A day with no total sleep is handled by a separate branch that zeroes every view and keeps the
 * default timeline.
 */
package com.gardenia.mainframe;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.gardenia.graphview.GraphView_Sleep;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_TextView_Time_h_m_short;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// SleepView
public class main_sleepview extends Fragment {



    private View view;

    /**
     * The application object cast to DataProcess; it supplies both the daily summary map and the
     * per-stage series for the graph.
     */
    private DataProcess DRFunc;

    // Title
    private cs_TextView_Time_h_m_short SleepHour;
    private TextView DeepSleepPercen;
    private TextView LightSleepPercen;
    private TextView WakeUpPercen;
    private cs_TextView_Time_h_m_short DeepSleepHour;
    private cs_TextView_Time_h_m_short LightSleepHour;
    private cs_TextView_Time_h_m_short WakeSleepHour;
    private HorizontalScrollView scroll;
    // Graph
    private GraphView_Sleep SleepGraph;

    // Data
    private ArrayList<HashMap<String, Object>> DataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so no parent layout params apply; InitComp
        // depends on this view being set first, because it looks every child up through it.
        view = inflater.inflate(R.layout.main_frame_sleepview, null);
        InitComp();
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reloading on every resume means the figures are refreshed whenever the fragment returns
        // to the foreground, not only when it is first created.
        DataReload();
    }

    public void DataReload(){
        try {
            // The graph first gets the screen width and a default 0 to 32 timeline and is redrawn
            // before any summary value is read, so it still shows an empty frame if a later step
            // throws.
            Display display = getActivity().getWindowManager()
                    .getDefaultDisplay();
            int width = display.getWidth();
            SleepGraph.setScreenSize(width);
            SleepGraph.setTimeLine(0,32);
            SleepGraph.setTitleString(getString(R.string.Title_Sleep_Time));
            SleepGraph.Redraw();

            HashMap<String, Object> DailySummary = DRFunc.getDailySummary(false);

            // Each value is unboxed from the map; a missing key would throw on unboxing, and the
            // catch below would leave the text views showing their previous values.
            int totalsleep = (int) DailySummary.get("Sleep_Total_Time");
            int totaldeep = (int) DailySummary.get("Sleep_Deep_Time");
            int totallight = (int) DailySummary.get("Sleep_Light_Time");
            int totalwake = (int) DailySummary.get("Sleep_Wake_Time");

            // Example: deep 120 and total 480 gives 120 * 100.0 / 480 = 25.0, shown as "(25.0%)".
            // Locale.US keeps the decimal point a dot. With a zero total the double division gives
            // NaN or Infinity instead of throwing, and the zero branch below replaces that text.
            DeepSleepPercen.setText( "(" + String.format(Locale.US,"%.1f",totaldeep * 100.0d/totalsleep) + "%)");
            LightSleepPercen.setText( "(" + String.format(Locale.US,"%.1f",totallight * 100.0d/totalsleep) + "%)");
            WakeUpPercen.setText( "(" + String.format(Locale.US,"%.1f",totalwake * 100.0d/ totalsleep) + "%)");

            DeepSleepHour.setTotalMinute(totaldeep);
            LightSleepHour.setTotalMinute(totallight);
            WakeSleepHour.setTotalMinute(totalwake);



            // With no sleep, every time and percentage is forced to zero and the graph keeps the
            // default 0 to 32 timeline, though the three series are still loaded.
            if (totalsleep == 0){
                DeepSleepHour.setTotalMinute(0);
                LightSleepHour.setTotalMinute(0);
                WakeSleepHour.setTotalMinute(0);

                SleepHour.setTotalMinute(0);
                DeepSleepPercen.setText( "(0%)");
                LightSleepPercen.setText( "(0%)");
                WakeUpPercen.setText( "(0%)");

                SleepGraph.setTimeLine(0,32);
                SleepGraph.setTitleString(getString(R.string.Title_Sleep_Time));
                SleepGraph.setDeepSleep(DRFunc.getSleepGraph(0));
                SleepGraph.setLightSleep(DRFunc.getSleepGraph(1));
                SleepGraph.setWakeTime(DRFunc.getSleepGraph(2));
                SleepGraph.Redraw();
            }else {
                // The timeline starts at the sleep start value, and its span is four times the end
                // minus start. For example, start 10 and end 18 give a hold of 8 and a span of 32,
                // the same as the default.
                int SleepHold = (int) DailySummary.get("Sleep_End_Time") - (int)DailySummary.get("Sleep_Start_Time");

                SleepHour.setTotalMinute(totalsleep);
                SleepGraph.setTimeLine((int) DailySummary.get("Sleep_Start_Time"),SleepHold * 4);
                SleepGraph.setTitleString(getString(R.string.Title_Sleep_Time));
                SleepGraph.setDeepSleep(DRFunc.getSleepGraph(0));
                SleepGraph.setLightSleep(DRFunc.getSleepGraph(1));
                SleepGraph.setWakeTime(DRFunc.getSleepGraph(2));
                SleepGraph.Redraw();
                // Brings the horizontal scroll back to the left edge so the start of the new
                // timeline is visible.
                scroll.scrollTo(0,0);
            }




        }catch (Exception ex){

        }
    }

    /**
     * Must run after the view is inflated, because every lookup goes through that view.
     */
    private void InitComp(){
        // Data Functions
        DRFunc =(DataProcess) getActivity().getApplication();

        // TextView
        SleepHour = (cs_TextView_Time_h_m_short) view.findViewById(R.id.sleep_val);
        SleepHour.setTotalMinute(0);
        DeepSleepPercen = (TextView) view.findViewById(R.id.sleep_deep_val);
        LightSleepPercen = (TextView) view.findViewById(R.id.sleep_light_val);
        WakeUpPercen = (TextView) view.findViewById(R.id.sleep_wake_val);
        // Graph
        SleepGraph = (GraphView_Sleep) view.findViewById(R.id.current_graph_sleep);
        scroll = (HorizontalScrollView)view.findViewById(R.id.sleep_status);

        // Data
        DeepSleepHour = (cs_TextView_Time_h_m_short) view.findViewById(R.id.sleep_deep_val2);
        LightSleepHour = (cs_TextView_Time_h_m_short) view.findViewById(R.id.sleep_light_val2);
        WakeSleepHour = (cs_TextView_Time_h_m_short) view.findViewById(R.id.sleep_wake_val2);

        // Only the three per-stage time views get the alternate text size; each stage gets its own
        // colour, and the total is white.
        DeepSleepHour.set_h_m_MTextSize();
        LightSleepHour.set_h_m_MTextSize();
        WakeSleepHour.set_h_m_MTextSize();

        SleepHour.set_h_m_MTextColor(Color.rgb(255, 255, 255));
        DeepSleepHour.set_h_m_MTextColor(Color.rgb(45, 87, 160));
        LightSleepHour.set_h_m_MTextColor(Color.rgb(28, 177, 238));
        WakeSleepHour.set_h_m_MTextColor(Color.rgb(252, 128, 37));



    }

}
