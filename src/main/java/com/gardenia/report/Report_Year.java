/*
 * Shows one year's totals in five blocks and a weekly graph for the year held in YearReport.
 * onCreateView runs InitComp first, which finds the views, gets DataProcess from the application
 * context and sets YearReport. It then runs YearDataLoad, which has DataProcess load the year,
 * fills the blocks from the summary map and gives the graph all five series. The arrows, the block
 * swipe and DataReload all end in YearDataLoad with the page type read fresh from
 * DRFunc.getReportPage().
 */
package com.gardenia.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardenia.graphview.GraphView_Year;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.MyHorizontalScroll;
import com.gardenia.ulity.MyHorizontalScroll.MyScrollViewListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The year report: the year holding today at first, shown as its number, one bar a week. The
 * arrows and a horizontal swipe over the blocks step a year.
 */
public class Report_Year extends Fragment {
	/**
	 * The inflated layout; InitComp looks up every view in it, so it is set before InitComp runs.
	 */
	private View view;
	private GraphView_Year GraphYear;
	private DataProcess DRFunc;
	private SharedPreferences Prefs;
	private TextView Year_Value;
	/** January 1st of the year shown, at midnight. */
	private Calendar YearReport = Calendar.getInstance();
	private int Selection = 0;
	private TextView Arrow_Left, Arrow_Right;
	private MyHorizontalScroll scroll;
	private View Block_1, Block_2;
	/** Both swipe listeners share these, as in Report_Month. */
	private float x1, x2;
	static final int MIN_DISTANCE = 100;

	/**
	 * Value texts of blocks 1 to 5, plus block 3's label, which switches between distance and
	 * calories.
	 */
	private TextView Block_1a, Block_2a, Block_3a, Block_4a, Block_5a, Block_3b;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report_year, null);
		InitComp();
		// InitComp must come first: DRFunc and all the views are null until it runs.
		YearDataLoad(DRFunc.getReportPage());
		return view;
	}

	/**
	 * type picks block 3's content and the graph series; LoadYearlyData for YearReport runs before
	 * the summary and graph reads.
	 */
	private void YearDataLoad(int type){
		DRFunc.LoadYearlyData(YearReport);
		Year_Value.setText("" + YearReport.get(Calendar.YEAR));
		// Each key below must be present with the cast's boxed type, or unboxing throws a
		// NullPointerException or the cast a ClassCastException.
		HashMap<String, Object> Rdata = DRFunc.getReportSummary(2);

		// A year's distance and calories come as Longs.
		int Step = (Integer)Rdata.get("Yearly_Summary_Step");
		long Distance = (Long)Rdata.get("Yearly_Summary_Distance");
		long Calories = (Long)Rdata.get("Yearly_Summary_Calories");
		int Active = (Integer)Rdata.get("Yearly_Summary_Active");
		int Sleep = (Integer)Rdata.get("Yearly_Summary_Sleep");
		int Deep_Sleep = (Integer)Rdata.get("Yearly_Summary_Deep_Sleep");

		// Block 3 shows distance only for page type 1 and calories for every other type.
		if(type == 1){
			// Truncates to one decimal: Distance 123456789 gives 12.3456789, shown as "12.3".
			DecimalFormat df = new DecimalFormat("0.0");
			df.setRoundingMode(RoundingMode.DOWN);
			// Only the unit suffix follows Setting_User_isMetric (default true); the number is not
			// converted here.
			Block_3a.setText(df.format(Distance/10000000.0)+(Prefs.getBoolean("Setting_User_isMetric", true)?getString(R.string.unit_km):getString(R.string.unit_mile_short)));
			Block_3b.setText(R.string.Report_Graph_Title_Distance);
		}else{
			// Integer division on the long: 1234567 shows as "123".
			Block_3a.setText(Calories/10000+"");
			Block_3b.setText(getString(R.string.Basic_variable_Calories));
		}
		Block_1a.setText(Step+"");
		// Minutes as hours and minutes: 125 gives "2h5m", 45 gives "45m", 0 gives "0m".
		Block_2a.setText((Active/60>0?(Active/60)+"h":"")+(Active%60)+"m");
		Block_4a.setText((Sleep/60>0?(Sleep/60)+"h":"")+(Sleep%60)+"m");
		// Guards the division; Deep_Sleep 90 over Sleep 400 shows "22.5%", and Locale.US keeps the
		// decimal point a dot.
		if(Sleep==0)Block_5a.setText("0%");
		else Block_5a.setText(String.format(Locale.US, "%.1f", Deep_Sleep*100.0/Sleep)+"%");
		//GRAPH
		GraphYear.setStartDate(YearReport);
		// Report type to graph series as in Report_Month: 0 steps→2, 1 distance→0, 2 calories→1,
		// 3 min→4, 4 hrs→3.
		if(type == 1){
			// The title text is always empty. A type outside 0..4 matches no branch and leaves the
			// title and unit unchanged here.
			GraphYear.setGraphTitle("", 0);
			GraphYear.SetUnitTitle(Prefs.getBoolean("Setting_User_isMetric", true)?"km":"mi");
		}else if(type == 2){
			GraphYear.setGraphTitle("", 1);
			GraphYear.SetUnitTitle("Kcal");
		}else if(type == 0){
			GraphYear.setGraphTitle("", 2);
			GraphYear.SetUnitTitle(getString(R.string.Basic_variable_Steps));
		}else if(type == 4){
			GraphYear.setGraphTitle("", 3);
			GraphYear.SetUnitTitle("hrs");
		}else if(type == 3){
			GraphYear.setGraphTitle("", 4);
			GraphYear.SetUnitTitle("min");
		}
		// All five series are passed on every load whatever the type, and UiUpdate comes after
		// them.
		GraphYear.InitTouch();
		GraphYear.SetWeely_Distance_Data(DRFunc.getReportGraph(2,0));
		GraphYear.SetWeely_Calories_Data(DRFunc.getReportGraph(2,1));
		GraphYear.SetWeely_Step_Data(DRFunc.getReportGraph(2,2));
		GraphYear.SetWeely_Sleep_Data(DRFunc.getReportGraph(2,3));
		GraphYear.SetWeely_Active_Data(DRFunc.getReportGraph(2,4));
		GraphYear.UiUpdate();
	}

	/**
	 * Stores Select, then reloads the same year with the current page type.
	 */
	public void DataReload(int Select){
		Selection = Select;
		YearDataLoad(DRFunc.getReportPage());
	}

	/** Steps the year by years and shows it. */
	private void YearStep(int years){
		// Only the year moves, so January 1st at midnight is kept; there is no bound on how far it
		// steps.
		YearReport.add(Calendar.YEAR, years);
		YearDataLoad(DRFunc.getReportPage());
	}

	private void InitComp(){
		Prefs = this.getActivity().getSharedPreferences(this.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
		Block_1a = (TextView)view.findViewById(R.id.report_block1_val);
		Block_2a = (TextView)view.findViewById(R.id.report_block2_val);
		Block_3a = (TextView)view.findViewById(R.id.report_block3_val);
		Block_4a = (TextView)view.findViewById(R.id.report_block4_val);
		Block_5a = (TextView)view.findViewById(R.id.report_block5_val);
		Block_3b = (TextView)view.findViewById(R.id.report_block3_unit);

		// January 1st of the year holding today.
		YearReport = Calendar.getInstance();
		YearReport.set(YearReport.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		// set(...) leaves the milliseconds from getInstance, so they are cleared separately.
		YearReport.set(Calendar.MILLISECOND, 0);

		// The application object must be a DataProcess, or this cast throws.
		DRFunc = (DataProcess)this.getActivity().getApplicationContext();
		GraphYear = (GraphView_Year)view.findViewById(R.id.report_graph_year);
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		// The display width in pixels is passed to the graph.
		GraphYear.setScreenSize(width);

		//ARROW
		Year_Value = (TextView)view.findViewById(R.id.report_year_value);
		scroll = (MyHorizontalScroll)view.findViewById(R.id.report_graph_scroll);
		scroll.setMyScrollViewListener(new MyScrollViewListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// getScrollX() equals l here, since the scroll position is already updated when
				// the callback runs.
				GraphYear.setXOffset(scroll.getScrollX());
			}
		});
		Block_1 = view.findViewById(R.id.report_block_1);
		Block_2 = view.findViewById(R.id.report_block_2);
		Arrow_Left = (TextView)view.findViewById(R.id.report_displaying_left);
		Arrow_Right =(TextView)view.findViewById(R.id.report_displaying_right);
		Arrow_Left.setText("<");
		Arrow_Right.setText(">");
		Arrow_Left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YearStep(-1);
			}
		});
		Arrow_Right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YearStep(1);
			}
		});
		// Only ACTION_DOWN and ACTION_UP are acted on; x1 from the down is compared with x2 at the
		// up.
		View.OnTouchListener Swipe = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent touchevent) {
				switch (touchevent.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					x1 = touchevent.getX();
					break;
				case MotionEvent.ACTION_UP:
					x2 = touchevent.getX();
					// A horizontal move over 100 px is a swipe: right to left shows the next
					// year, like the right arrow.
					if (Math.abs(x2 - x1) > MIN_DISTANCE)
						YearStep(x1 > x2 ? 1 : -1);
					break;
				}
				// Consuming ACTION_DOWN is needed to receive the matching ACTION_UP.
				return true;
			}
		};
		// Swipes are caught only on these two blocks, not on the scrolling graph.
		Block_1.setOnTouchListener(Swipe);
		Block_2.setOnTouchListener(Swipe);
	}
}
