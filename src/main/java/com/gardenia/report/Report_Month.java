/*
 * A monthly activity report screen that shows five summary values and a scrollable month graph for
 * the month held in MonthReport. MonthReport is shared state and always sits on day 1 of a month.
 * The arrow taps, the swipes on two blocks, the date dialog and DataReload each move or set it,
 * then call MonthDataLoad. MonthDataLoad has DataProcess load that month, then reads the summary
 * and graph series back. The report page number from DataProcess picks which metric block 3 and
 * the graph title show.
 */
package com.gardenia.report;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.graphview.GraphView_Month;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.BuildConfig;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.MyHorizontalScroll;
import com.gardenia.ulity.MyHorizontalScroll.MyScrollViewListener;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Report_Month extends Fragment {
	private View view;
	private GraphView_Month GraphMonth;
	private DataProcess DRFunc;
	private SharedPreferences Prefs;
	private TextView Month_Value;
	/**
	 * The report month. InitComp and the date listener set it to day 1, and adding whole months
	 * keeps it there.
	 */
	private Calendar MonthReport = Calendar.getInstance();
	/**
	 * Formats as the year, a slash, then the short month name in the default locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy / MMM");
	private int Selection = 0;
	private TextView Arrow_Left, Arrow_Right;
	private MyHorizontalScroll scroll;
	private RelativeLayout Block_1;
	private LinearLayout Block_2;
	/**
	 * Swipe start and end X positions, shared by both block touch listeners.
	 */
	private float x1, x2;
	/**
	 * A swipe must move more than this many pixels horizontally to change the month.
	 */
	static final int MIN_DISTANCE = 100;

	private TextView Block_1a, Block_2a, Block_3a, Block_4a, Block_5a, Block_1b, Block_2b, Block_3b, Block_4b, Block_5b;
	/**
	 * The picked day is ignored and the month is pinned to day 1, keeping the MonthReport
	 * invariant.
	 */
	OnDateSetListener datepicker = new OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			MonthReport.set(year, (monthOfYear), 1);
			MonthDataLoad(DRFunc.getReportPage());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report_month, null);
		// Must run before MonthDataLoad, which writes to the views and reads Prefs that InitComp
		// sets up.
		InitComp();
		DRFunc = (DataProcess)this.getActivity().getApplicationContext();
		MonthDataLoad(DRFunc.getReportPage());
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();

	}
	/**
	 * The type is the report page, which the graph branch below maps to unit titles: 0 steps, 1
	 * distance, 2 Kcal, 3 min, 4 hrs.
	 */
	private void MonthDataLoad(int type){
		if(BuildConfig.DEBUG)
			Log.d("DebugMessage", "Start Load Month");
		// Loads the current month before the summary and graph reads below.
		DRFunc.LoadMonthlyData(MonthReport);
		if(BuildConfig.DEBUG)
			Log.d("DebugMessage", "End Load Month");
		Month_Value.setText(sdf.format(MonthReport.getTime()));
		// Each cast unboxes, so a missing key throws a NullPointerException and a value of another
		// boxed type throws a ClassCastException.
		HashMap<String, Object> Rdata = DRFunc.getReportSummary(1);

		int Step = (Integer)Rdata.get("Monthly_Summary_Step");
		long Distance = (Long)Rdata.get("Monthly_Summary_Distance");
		int Calories = (Integer)Rdata.get("Monthly_Summary_Calories");
		int Active = (Integer)Rdata.get("Monthly_Summary_Active");
		int Sleep = (Integer)Rdata.get("Monthly_Summary_Sleep");
		int Deep_Sleep = (Integer)Rdata.get("Monthly_Summary_Deep_Sleep");

		if(type == 1){
			DecimalFormat df = new DecimalFormat("0.0");
			df.setRoundingMode(RoundingMode.DOWN);
			// Stored distance is divided by 10,000,000 and truncated to one decimal, so
			// 123,456,789 shows "12.3". The unit label follows the metric preference, which
			// defaults to true.
			Block_3a.setText(df.format(Distance/10000000.0)+(Prefs.getBoolean("Setting_User_isMetric", true)?getString(R.string.unit_km):getString(R.string.unit_mile_short)));
			Block_3b.setText(R.string.Report_Graph_Title_Distance);
		}else{
			// Any page other than 1 shows calories, using integer division by 10000, so 25,000
			// shows "2".
			Block_3a.setText(Calories/10000+"");
			Block_3b.setText(getString(R.string.Basic_variable_Calories));
		}
		//BASIC DATA
		Block_1a.setText(Step+"");

		// Minutes become hours and minutes, with the hours part dropped under an hour: 135 gives
		// "2h15m", 45 gives "45m", 0 gives "0m".
		String SActive = (Active/60>0?(Active/60)+"h":"")+(Active%60)+"m";
		Block_2a.setText(SActive);

		String SleepTime = (Sleep/60>0?(Sleep/60)+"h":"")+(Sleep%60)+"m";
		Block_4a.setText(SleepTime);
		// Guards the division below. Otherwise, 90 deep of 400 total gives "22.5%", and Locale.US
		// forces a dot as the decimal mark.
		if(Sleep==0)Block_5a.setText("0%");
		else Block_5a.setText(String.format(Locale.US, "%.1f", Deep_Sleep*100.0/Sleep)+"%");
		//GRAPH
		GraphMonth.setStartDate(MonthReport);
		// Maps the page type to the graph's series index, which matches the second argument of
		// getReportGraph below. Any other type leaves the previous title and unit in place.
		if(type == 1){
			GraphMonth.setGraphTitle("", 0);
			GraphMonth.SetUnitTitle(Prefs.getBoolean("Setting_User_isMetric", true)?"km":"mi");
		}else if(type == 2){
			GraphMonth.setGraphTitle("", 1);
			GraphMonth.SetUnitTitle("Kcal");
		}else if(type == 0){
			GraphMonth.setGraphTitle("", 2);
			GraphMonth.SetUnitTitle(getString(R.string.Basic_variable_Steps));
		}else if(type == 4){
			GraphMonth.setGraphTitle("", 3);
			GraphMonth.SetUnitTitle("hrs");
		}else if(type == 3){
			GraphMonth.setGraphTitle("", 4);
			GraphMonth.SetUnitTitle("min");
		}
		// All five series are loaded whatever the page is, and UiUpdate comes last so the graph
		// redraws with the new data.
		GraphMonth.InitTouch();
		GraphMonth.SetWeely_Distance_Data(DRFunc.getReportGraph(1,0));
		GraphMonth.SetWeely_Calories_Data(DRFunc.getReportGraph(1,1));
		GraphMonth.SetWeely_Step_Data(DRFunc.getReportGraph(1,2));
		GraphMonth.SetWeely_Sleep_Data(DRFunc.getReportGraph(1,3));
		GraphMonth.SetWeely_Active_Data(DRFunc.getReportGraph(1,4));
		GraphMonth.UiUpdate();
	}
	/**
	 * Public entry for the host to force a reload of the current month and page.
	 */
	public void DataReload(int Select){
		Selection = Select;
		MonthDataLoad(DRFunc.getReportPage());

	}

	private void InitComp(){
		// Read later by MonthDataLoad for the metric unit choice.
		Prefs = this.getActivity().getSharedPreferences(this.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
		//BASIC INFO
		Block_1a = (TextView)view.findViewById(R.id.report_block1_val);
		Block_2a = (TextView)view.findViewById(R.id.report_block2_val);
		Block_3a = (TextView)view.findViewById(R.id.report_block3_val);
		Block_4a = (TextView)view.findViewById(R.id.report_block4_val);
		Block_5a = (TextView)view.findViewById(R.id.report_block5_val);

		Block_1b = (TextView)view.findViewById(R.id.report_block1_unit);
		Block_2b = (TextView)view.findViewById(R.id.report_block2_unit);
		Block_3b = (TextView)view.findViewById(R.id.report_block3_unit);
		Block_4b = (TextView)view.findViewById(R.id.report_block4_unit);
		Block_5b = (TextView)view.findViewById(R.id.report_block5_unit);

		// Resets to now, then to day 1, so the screen opens on the current month.
		MonthReport.setTime(Calendar.getInstance().getTime());
		MonthReport.set(Calendar.DAY_OF_MONTH, 1);

		DRFunc = (DataProcess)this.getActivity().getApplicationContext();
		GraphMonth = (GraphView_Month)view.findViewById(R.id.report_graph_month);
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		// The screen width in pixels is passed to the graph for its sizing.
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		GraphMonth.setScreenSize(width);

		//ARROW
		Month_Value = (TextView)view.findViewById(R.id.report_month_value);
		scroll = (MyHorizontalScroll)view.findViewById(R.id.report_graph_scroll);
		// Forwards the horizontal scroll position so the graph can draw its content at that
		// offset.
		scroll.setMyScrollViewListener(new MyScrollViewListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				GraphMonth.setXOffset(scroll.getScrollX());
			}
		});
		Block_1 = (RelativeLayout)view.findViewById(R.id.report_block_1);
		Block_2 = (LinearLayout)view.findViewById(R.id.report_block_2);
		Arrow_Left = (TextView)view.findViewById(R.id.report_displaying_left);
		Arrow_Right =(TextView)view.findViewById(R.id.report_displaying_right);
		Arrow_Left.setText("<");
		Arrow_Right.setText(">");
		Arrow_Left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthReport.add(Calendar.MONTH, -1);
				MonthDataLoad(DRFunc.getReportPage());
			}
		});
		Arrow_Right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MonthReport.add(Calendar.MONTH, 1);
				MonthDataLoad(DRFunc.getReportPage());
			}
		});

		// A right-to-left swipe (x1 > x2) moves to the next month, and left-to-right moves to the
		// previous one. For example, down at 300 and up at 150 gives -150, which is the next
		// month, while a move of exactly 100 does nothing. Returning true consumes every touch on
		// the block.
		Block_1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent touchevent) {
				switch (touchevent.getAction())
				{
				// when user first touches the screen we get x coordinate
				case MotionEvent.ACTION_DOWN: 
				{
					x1 = touchevent.getX();
					break;
				}
				case MotionEvent.ACTION_UP: 
				{
					x2 = touchevent.getX();
					float deltaX = x2 - x1;

					if (Math.abs(deltaX) > MIN_DISTANCE){
						// Right to left swipe action
						if (x1 > x2)
						{
							if(BuildConfig.DEBUG)
								Log.d("DebugMessage", "Left");
							MonthReport.add(Calendar.MONTH, 1);
							MonthDataLoad(DRFunc.getReportPage());
						}

						// Left to right swipe action
						else
						{
							if(BuildConfig.DEBUG)
								Log.d("DebugMessage", "Right");
							MonthReport.add(Calendar.MONTH, -1);
							MonthDataLoad(DRFunc.getReportPage());
						}
					}
					break;
				}
				}
				return true;
			}
		});

		// Same swipe logic as Block_1, sharing x1 and x2.
		Block_2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent touchevent) {
				switch (touchevent.getAction())
				{
				// when user first touches the screen we get x coordinate
				case MotionEvent.ACTION_DOWN: 
				{
					x1 = touchevent.getX();
					break;
				}
				case MotionEvent.ACTION_UP: 
				{
					x2 = touchevent.getX();
					float deltaX = x2 - x1;

					if (Math.abs(deltaX) > MIN_DISTANCE){
						// Right to left swipe action
						if (x1 > x2)
						{
							if(BuildConfig.DEBUG)
								Log.d("DebugMessage", "Left");
							MonthReport.add(Calendar.MONTH, 1);
							MonthDataLoad(DRFunc.getReportPage());
						}

						// Left to right swipe action
						else
						{
							if(BuildConfig.DEBUG)
								Log.d("DebugMessage", "Right");
							MonthReport.add(Calendar.MONTH, -1);
							MonthDataLoad(DRFunc.getReportPage());
						}
					}
					break;
				}
				}
				return true;
			}
		});
		// Tapping the month label opens a picker for jumping straight to a month.
		Month_Value.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialogWithoutDateField().show();
			}
		});
	}

	private DatePickerDialog createDialogWithoutDateField() {
		// The dialog starts at MonthReport's year and month, with day 1.
		DatePickerDialog dpd = new DatePickerDialog(this.getActivity(), datepicker, MonthReport.get(Calendar.YEAR), MonthReport.get(Calendar.MONTH), MonthReport.get(Calendar.DATE));
		// Hide the day spinner through reflection so only year and month can be picked
		try {
			// Searches the dialog class for its mDatePicker field, then that field's declared type
			// for mDaySpinner, and hides that spinner. If either name is absent nothing is hidden.
			// Any reflection exception is swallowed, so the dialog still opens with its day field.
			java.lang.reflect.Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
			for (java.lang.reflect.Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
					java.lang.reflect.Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (java.lang.reflect.Field datePickerField : datePickerFields) {
						if(BuildConfig.DEBUG)
							Log.i("test", datePickerField.getName());
						if ("mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}
		}
		catch (Exception ex) {
		}
		// Returned whether or not the day spinner was hidden.
		return dpd;
	}
}
