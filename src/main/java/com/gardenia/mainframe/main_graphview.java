/*
 * Shows the day's four totals as text above a horizontally scrolling graph; tapping a block
 * switches the graph between steps, calories, distance and active time. onCreateView binds the
 * views and fills the totals from live readings. Each onResume then sets the click and scroll
 * listeners, reloads the daily summary and graph, sets the unit label and posts a scroll to the
 * graph's location. TypeSelection remembers the current graph type so DataReload redraws the same
 * one, and Today decides whether delayed scrolls go to the graph's last location or its default
 * location. The scroll listener passes the offset to the graph and stops scrolling at the right
 * edge.
 */
package com.gardenia.mainframe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.graphview.GraphView_no_zoom;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.MyHorizontalScroll;
import com.gardenia.ulity.cs_TextView_Time_h_m;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class main_graphview extends Fragment {

    //---- Block ----
    private RelativeLayout block_Step,block_Calories,block_Distance,block_Active;
    //---- Text View ----
    private TextView Display_Step,Display_Calories,Display_Distance,Distance_unit;
    private cs_TextView_Time_h_m Display_Active;

    /**
     * This is the graph type passed to getDailyGraph: 0 steps, 1 calories, 2 distance, 3 active
     * time. Block clicks set it and DataReload reuses it, so a reload keeps the chosen graph.
     */
    private int TypeSelection = 0;


    private GraphView_no_zoom GraphView;
    private MyHorizontalScroll scroll;
    private View view;
    private DataProcess  DRFunc;
    private SharedPreferences Prefs;

    /**
     * Today is refreshed from DRFunc.isToday() on each DataReload and read by the delayed scroll
     * runnables.
     */
    private boolean Today = true,InitGraph = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.main_frame_graphview, null);
        InitComp();
        // The live readings stay on screen only until onResume's DataReload overwrites them with
        // summary values or zeros.
        DataShake();
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, but setOnClickListener replaces the previous listener, so
        // handlers do not pile up.
        InitAction();
        DataReload();
        InitUnit();

        // View.post queues this on the UI thread, so it runs after the rest of onResume. It can
        // land before DataReload's own 50 ms delayed scroll, which then moves the view again.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                // move the scroll view to the graph's scroll location
                scroll.scrollTo(GraphView.ScrollLocation(),0);
                InitGraph = true;
            }
        });
    }

    /**
     * Uses the same getCurrentData indexes as the data view, with distance shown divided by 100,
     * so 12345 becomes "123.45". The metric branch truncates with the default locale, and the
     * other branch rounds half-up with Locale.US. Any failure leaves the text unchanged.
     */
    public void DataShake() {
        int Distance = 0;
        try {
            Display_Step.setText("" + DRFunc.getCurrentData(0));
            Display_Calories.setText("" + DRFunc.getCurrentData(1));
            Distance = DRFunc.getCurrentData(2);
            Display_Active.setTotalMinute(DRFunc.getCurrentData(3));
            final DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                Display_Distance.setText(df.format((double) Distance / 100));
            } else {
                Display_Distance.setText(String.format(Locale.US, "%.2f", (double) Distance / 100));
            }
        }catch(Exception e){
        }
    }

    /**
     * A non-empty summary fills the totals, sets the zoom, loads the graph for TypeSelection and
     * scrolls after 50 ms. An empty summary shows zeros and an empty integer graph. All exceptions
     * are swallowed.
     */
    public void DataReload(){

        try {
            HashMap<String, Object> DailySummary = DRFunc.getDailySummary(true);
            Today = DRFunc.isToday();


            if (DailySummary.size() > 0) {

                int Distance = 0;
                // ----- Summary calculation -----
                Distance = (int) DailySummary.get("Summary_Distance") / 100000 * 100000;
                Display_Step.setText("" + (int) DailySummary.get("Summary_Step"));
                Display_Calories.setText("" + (int) DailySummary.get("Summary_Calories") / 100);
                final DecimalFormat df = new DecimalFormat("0.00");
                df.setRoundingMode(RoundingMode.DOWN);
                if (Prefs.getBoolean("Setting_User_isMetric", true)) {
                    Display_Distance.setText(df.format((double) Distance / 10000000));
                } else {
                    Display_Distance.setText(String.format(Locale.US, "%.2f", (double) Distance / 10000000));
                }
                Display_Active.setTotalMinute((int) DailySummary.get("Summary_Active_Minute"));

                // Active time uses zoom 0 and the other types use 2, matching the block click
                // handlers.
                if(TypeSelection == 3){
                    GraphView.SetZoomsize(0);
                }else{
                    GraphView.SetZoomsize(2);
                }

                GraphView.SetDataSet(DRFunc.getDailyGraph(TypeSelection));

                // The scroll happens 50 ms later, and the target location is read from the graph
                // at that moment rather than now.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("DebugMessage", "Load Location");
                        if (Today) {
                            scroll.scrollTo(GraphView.LastScrollLocation(), 0);
                        } else {
                            scroll.scrollTo(GraphView.ScrollLocation(), 0);
                        }
                    }
                }, 50);
            } else {
                try {
                    Display_Step.setText("0");
                    Display_Calories.setText("" + String.valueOf(0));
                    Display_Distance.setText(String.format(Locale.US, "%.2f", (double) 0));
                    Display_Active.setTotalMinute(0);
                    // An empty list clears the graph, and the integer flag gives it the same
                    // formatting as the step graph.
                    GraphView.SetDataSet(new ArrayList<>());
                    GraphView.SetInteger(true);
                }catch(Exception e){}
            }
        }catch(Exception e){}

    }

    /**
     * Each block handler loads its graph type, sets the title, the integer-format flag (true for
     * steps and active time, false for calories and distance) and the zoom. It then records
     * TypeSelection and schedules the same delayed scroll as DataReload.
     */
    private void InitAction(){
        //----- Step -----
        block_Step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GraphView.SetDataSet(DRFunc.getDailyGraph(0));
                GraphView.SetUnitTitle("Steps");
                GraphView.SetInteger(true);
                GraphView.SetZoomsize(2);
                TypeSelection = 0;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Today) {
                            scroll.scrollTo(GraphView.LastScrollLocation(), 0);
                        } else {
                            scroll.scrollTo(GraphView.ScrollLocation(), 0);
                        }
                    }
                }, 50);
            }
        });
        //----- Calories -----
        block_Calories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GraphView.SetDataSet(DRFunc.getDailyGraph(1));
                GraphView.SetUnitTitle("Calories");
                GraphView.SetInteger(false);
                GraphView.SetZoomsize(2);
                TypeSelection = 1;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Today) {
                            scroll.scrollTo(GraphView.LastScrollLocation(), 0);
                        } else {
                            scroll.scrollTo(GraphView.ScrollLocation(), 0);
                        }
                    }
                }, 50);
            }
        });
        //----- Distance -----
        block_Distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GraphView.SetDataSet(DRFunc.getDailyGraph(2));
                GraphView.SetUnitTitle("Distance");
                GraphView.SetInteger(false);
                GraphView.SetZoomsize(2);
                TypeSelection = 2;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Today) {
                            scroll.scrollTo(GraphView.LastScrollLocation(), 0);
                        } else {
                            scroll.scrollTo(GraphView.ScrollLocation(), 0);
                        }
                    }
                }, 50);
            }
        });
        //----- Active -----
        block_Active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the active-time handler sets the zoom before loading the dataset; the other
                // handlers set it after.
                GraphView.SetZoomsize(0);
                GraphView.SetDataSet(DRFunc.getDailyGraph(3));
                GraphView.SetUnitTitle("Active Time");
                GraphView.SetInteger(true);
                TypeSelection = 3;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Today) {
                            scroll.scrollTo(GraphView.LastScrollLocation(), 0);
                        } else {
                            scroll.scrollTo(GraphView.ScrollLocation(), 0);
                        }
                    }
                }, 50);
            }
        });
        // set scroll view listener to scroll view... use for right bound
        scroll.setMyScrollViewListener(new MyHorizontalScroll.MyScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The graph gets the current horizontal offset on every scroll change.
                GraphView.SetXOffset(scroll.getScrollX());
                // The right bound is the graph width plus 20 minus the screen width. For example,
                // a 3000 px graph on a 1080 px screen gives 1940, and any scroll position at or
                // past 1940 is pinned back to it.
                int BoundaryX = GraphView.GetMaxWidth() +20 - getActivity().getWindowManager().getDefaultDisplay().getWidth();
                if(scroll.getScrollX() >= BoundaryX){
                    scroll.setScrollX(BoundaryX);
                }
            }
        });
    }

    /**
     * Here DataProcess comes from getApplication(), so the cast requires the app's Application
     * class to be DataProcess.
     */
    private void InitComp(){
        //----- value initialization
        DRFunc = (DataProcess) getActivity().getApplication();
        //----- Bind Block -----
        block_Step = (RelativeLayout) view.findViewById(R.id.main_graph_block1a);
        block_Calories = (RelativeLayout) view.findViewById(R.id.main_graph_block1b);
        block_Distance = (RelativeLayout) view.findViewById(R.id.main_graph_block2a);
        block_Active = (RelativeLayout) view.findViewById(R.id.main_graph_block2b);
        //----- Graph View & Scroll Binding
        GraphView = (GraphView_no_zoom) view.findViewById(R.id.current_graph_normal);
        scroll = (MyHorizontalScroll) view.findViewById(R.id.current_scrollview_normal);
        //----- TextView Bind -----
        Display_Step = (TextView) view.findViewById(R.id.slide_step_val);
        Display_Calories = (TextView) view.findViewById(R.id.slide_burn_val);
        Display_Distance = (TextView) view.findViewById(R.id.slide_dis_val);
        Display_Active = (cs_TextView_Time_h_m) view.findViewById(R.id.slide_vactive_val);
        //---- Set active time text size -----
        Display_Active.set_h_m_STextSize();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        // The same screen width is used again in the scroll listener's right-bound calculation.
        GraphView.SetScreenWidth(width);

        Prefs = getActivity().getSharedPreferences(getString(R.string.app_prefs_name),Context.MODE_PRIVATE);
        // InitUnit writes to this label on every resume.
        Distance_unit = (TextView) view.findViewById(R.id.dis_val_unit);
    }

    /**
     * The label follows the "Setting_User_isMetric" key, the same key DataReload and DataShake use
     * here, and defaults to kilometres.
     */
    private void InitUnit(){
        if (Prefs.getBoolean("Setting_User_isMetric", true)) {
            Distance_unit.setText(getString(R.string.unit_km));
        } else {
            Distance_unit.setText(getString(R.string.unit_mile));
        }
    }
}
