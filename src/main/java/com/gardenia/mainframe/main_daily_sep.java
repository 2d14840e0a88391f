/*
 * Shows one day's detail for a single metric, chosen by the Activity_Type extra: 0 steps, 1
 * calories, 2 distance and 3 active minutes, the last with its own layout. onCreate picks the
 * layout, and an Init method wires the views, zoom buttons, graph scrolling and day arrows.
 * onResume then posts ArrawDisplay, which refreshes the date label and arrows and calls DataReload
 * to pull the day's summary and graph from the DataProcess application object. The shown day lives
 * in ActivityTime and the zoom in zoom_Level, which is kept per metric in shared preferences; both
 * feed each reload. While resumed, a Timer checks once a second whether the day has turned while
 * today's label is shown, and hands the refresh to the UI thread through Date_Handler.
 */
package com.gardenia.mainframe;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenia.graphview.GraphView_sep_zoom;
import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.ArcProgressbar;
import com.gardenia.ulity.MyHorizontalScroll;
import com.gardenia.ulity.cs_TextView_Time_h_m;
import com.gardenia.ulity.cs_button;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class main_daily_sep extends Activity {

	/**
	 * Metric index from the Activity_Type extra, default 0. It picks the layout, the icon from
	 * mPics, the zoom preference key and the branch DataReload takes.
	 */
	private int ActivityType;
	private ImageView ActivityIcon, GoalIcon;
	private TextView DoneValue, ToGoValue, GoalValue, DisplayDate, LeftArrow, RightArrow, DoneUnit, ToGoUnit;
	private ArcProgressbar GoalProgress;
	private cs_TextView_Time_h_m ADoneValue;
	private GraphView_sep_zoom GraphView;
	private MyHorizontalScroll scroll;
	private cs_button zoom_in, zoom_out;
	private DataProcess DRFunc;
	/**
	 * Current_date is reset to now by every date check in the Init methods and ArrawDisplay.
	 * Saved_date is set to now in onResume and compared by the Timer task to spot a new day.
	 */
	private Calendar Current_date, Saved_date; 
	/**
	 * Created in each onResume by DateUpdating and cancelled in onPause, so onPause relies on
	 * onResume having run first.
	 */
	private Timer CheckingDate;
	/**
	 * Graph zoom, kept within 0 to 3 by the zoom buttons. It starts at 2 and is replaced by the
	 * stored "Zooming_Level_<type>" value in the Init methods.
	 */
	private int zoom_Level = 2;	 
	private SharedPreferences Prefs;
	/**
	 * Miles per kilometre: multiplying turns a kilometre figure into miles, and dividing turns it
	 * back.
	 */
	private final double KmToMile = 0.6215040397762586;
	/**
	 * Label format for days other than today: weekday, month and day of month, in the device's
	 * default locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd");
	/**
	 * The day being shown. A missing Activity_Time extra leaves it at time 0, and arrow clicks
	 * replace it with what DailyDayChange returns.
	 */
	private Calendar ActivityTime = Calendar.getInstance();
	private boolean InitGraph = true;
	
	/**
	 * Built with the activity on the main thread, so messages the Timer thread sends here are
	 * handled on the UI thread; only what 0 does anything.
	 */
	Handler Date_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	
					DisplayDate.setText(sdf.format(Saved_date.getTime()));
				    ArrawDisplay();
				break;				
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
    
      private Handler StartDelay = new Handler();
      private Handler LocationDelay = new Handler();
      /**
       * Scrolls the graph horizontally to the offset GraphView.ScrollLocation() reports, with y
       * fixed at 0. It is posted after each data reload and on resume.
       */
      private Runnable ReLocation = new Runnable(){
    	public void run() {
           scroll.scrollTo(GraphView.ScrollLocation(), 0);
    	}
       };

	/**
	 * Metric icons indexed by ActivityType, so only types 0 to 3 have one.
	 */
	private final int[] mPics = new int[] {
			R.drawable.steps_icon, R.drawable.burn_icon, R.drawable.distance_icon, R.drawable.vactive_icon
	};
	/**
	 * Goal faces by progress tier: index 0 from 25 percent, 1 from 50 and 2 from 100. Below 25 the
	 * icon is hidden instead.
	 */
	private final int[] mGoal = new int[] {
			R.drawable.smile_0, R.drawable.smile_1, R.drawable.smile_2
	};
	/**
	 * Replaces the action bar title with the custom title-bar layout on a red background, and
	 * makes its back button call onBackPressed. setDisplayOptions with one flag replaces the whole
	 * option set, so only the custom view stays on. The back button sits in the action bar's
	 * custom view, which is why it can be looked up before setContentView.
	 */
	private void InitActionBar(){
		   getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setCustomView(R.layout.z_component_title_bar);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
			getActionBar().setBackgroundDrawable(colorDrawable);
	        cs_button Backicon = (cs_button) findViewById(R.id.about_nb_back);
	        Backicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();		
				}
			});	
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		InitActionBar();	
		Intent intent = this.getIntent();
		ActivityType = intent.getIntExtra("Activity_Type", 0);
		ActivityTime.setTimeInMillis(intent.getLongExtra("Activity_Time", 0));
		
		// Only type 3 uses the active layout. That layout never looks up GoalIcon, DoneValue,
		// ToGoValue or GoalProgress, so they stay null, and every Sel 3 path in DataReload avoids
		// them. No data reaches the views here; the first DataReload comes from onResume.
		if(ActivityType != 3){
			setContentView(R.layout.main_daily_summary);
			InitNormalComp(ActivityType);
		}else{
			setContentView(R.layout.main_daily_active_summary);
			InitActiveComp();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because the refresh is posted rather than called, it runs after onResume returns.
		// ReLocation follows 200 ms after the refresh.
		StartDelay = new Handler();
		StartDelay.postDelayed(new Runnable(){
			public void run() {
				ArrawDisplay();
						
				StartDelay.postDelayed(ReLocation,200);
			}
		},50);	    
		
		
		// Today's reference, set before the Timer starts, so its first check after 5 seconds
		// compares against the day the screen was resumed.
		Saved_date=Calendar.getInstance();
		DateUpdating();		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume starts the day-change check again
		CheckingDate.cancel();
	}

	/**
	 * Polls once a second, after a 5 second delay, on a Timer thread. It acts only while the label
	 * shows the Basic_Date text and the current day of the year differs from Saved_date, meaning
	 * midnight passed with today on screen.
	 */
	private void DateUpdating(){

		CheckingDate = new Timer();
	    CheckingDate.schedule(new TimerTask() {
	        @Override
	        public void run() { 
	            Calendar C_date=Calendar.getInstance();	
	            
	            if(DisplayDate.getText().equals(getString(R.string.Basic_Date)) && Saved_date.get(Calendar.DAY_OF_YEAR) != C_date.get(Calendar.DAY_OF_YEAR)){
	            	// Current_date holds the calendar from the last date check, and the handler
	            	// labels with that day. ArrawDisplay then runs: ActivityTime is no longer
	            	// today, so the label stops reading Basic_Date and later ticks no longer
	            	// match.
	            	Saved_date = Current_date;
	            	Message message = new Message();      
	                message.what = 0;      
	                Date_Handler.sendMessage(message);
	            }
	            
	        }      
	    }, 5000, 1000);
		
	}
	 	/**
	 	 * Hands the day and zoom to DRFunc, loads, and fills the screen for metric Sel. With data,
	 	 * it shows the done and to-go values, goal face, progress bar and graph. Without data, it
	 	 * shows the whole goal as to-go, zeroes the rest and clears the graph. The progress bar is
	 	 * set 20 ms later from a fresh getSimpleSummary call, not from the local values.
	 	 */
	 	private void DataReload(int Sel){
	 	    
	 	  DRFunc.SetDailyTime(ActivityTime);
		  DRFunc.LoadSimpleData(zoom_Level);
		  HashMap<String, Object> DailySummary = DRFunc.getSimpleSummary();
		  
		  if(!DRFunc.Simple_Data_Empty()){					
		  	// The active layout has no goal face, so the icon is made visible only for the other
		  	// metrics; the tiers below may hide it again.
		  	if(Sel != 3){
		        GoalIcon.setVisibility(View.VISIBLE);
		    }
                if(Sel == 0){
				int Step = (Integer) DailySummary.get("Summary_Step");
			    int TotalStep = Prefs.getInt("User_Setting_Daily_Goal_Step", 10000);
				// Integer percent, truncated: 6,200 steps against a 10,000 goal gives 62, which
				// picks mGoal[1]. A goal stored as 0 makes this division throw
				// ArithmeticException.
				int PercenStep = Step*100/TotalStep;
				
				DoneValue.setText("" + Step);
				// Remaining steps, floored at 0: 12,000 steps against 10,000 shows 0, not a
				// negative number.
				ToGoValue.setText("" + (Prefs.getInt("User_Setting_Daily_Goal_Step", 10000) >= Step ? Prefs.getInt("User_Setting_Daily_Goal_Step", 10000) - Step : 0));
				final Handler handler = new Handler();		
					// Runs 20 ms later and reads the summary again, so the bar shows what DRFunc
					// holds when the runnable fires.
					handler.postDelayed(new Runnable(){
						public void run() {
							int Step = (Integer) DRFunc.getSimpleSummary().get("Summary_Step");
							GoalProgress.setProgressNotInUiThread(Step);
						}
					},20);
				
					// Tiers use the truncated percent, so 49.9 percent counts as 49 and gets
					// mGoal[0].
					if(PercenStep >= 100){
					   GoalIcon.setImageResource(mGoal[2]);
					}else if(PercenStep >= 50){
					   GoalIcon.setImageResource(mGoal[1]);
					}else if(PercenStep >= 25){
					   GoalIcon.setImageResource(mGoal[0]);
					}else{
				       GoalIcon.setVisibility(View.INVISIBLE);
					}
					ArrayList<HashMap<String, Object>> Simple_Graph = DRFunc.getSimpleGraph(0);
					GraphView.SetDataSet(Simple_Graph);
					GraphView.SetZoomsize(zoom_Level);
					GraphView.SetUnitTitle("Steps");
					GraphView.SetInteger(true);
					
					// A new Handler each reload; ReLocation runs 50 ms after the new data set has
					// been given to the graph.
					LocationDelay = new Handler();
					LocationDelay.postDelayed(ReLocation,50);
				}else if (Sel == 1){				   
		  			// Raw calories are divided by 100 with truncation: 182,345 becomes 1,823,
		  			// which is 36 percent of the 5,000 default and picks mGoal[0].
		  			int Calories = ((Integer) DailySummary.get("Summary_Calories"))/100;
		  			int TotalCalories = Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000);
					final int PercenCalories = Calories*100/TotalCalories;
					
					DoneValue.setText("" + Calories);
					ToGoValue.setText("" + (Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000) >= Calories? Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000) - Calories : 0));
					final Handler handler = new Handler();		
						handler.postDelayed(new Runnable(){
							public void run() {
								int Calories = ((Integer) DRFunc.getSimpleSummary().get("Summary_Calories"))/100;
								GoalProgress.setProgressNotInUiThread(Calories);
							}
						},20);
					
						if(PercenCalories >= 100){
						   GoalIcon.setImageResource(mGoal[2]);
						}else if(PercenCalories >= 50){
						   GoalIcon.setImageResource(mGoal[1]);
						}else if(PercenCalories >= 25){
						   GoalIcon.setImageResource(mGoal[0]);
						}else{
					       GoalIcon.setVisibility(View.INVISIBLE);
						}
						ArrayList<HashMap<String, Object>> Simple_Graph = DRFunc.getSimpleGraph(1);
						GraphView.SetDataSet(Simple_Graph);
						GraphView.SetZoomsize(zoom_Level);
						GraphView.SetUnitTitle("Cal");
						GraphView.SetInteger(false);
						
						LocationDelay = new Handler();
						LocationDelay.postDelayed(ReLocation,50);
				}else if(Sel == 2){
					// After /10000, 1,000 units make one shown unit, and the goal, in the user's
					// unit, uses the same scale. A raw 25,000,000 becomes 2,500 and shows "2.50".
					// The default goal of 10,000 shows "10.00".
					int Distance = ((Integer) DailySummary.get("Summary_Distance"))/10000;
					// The goal, scaled to miles in imperial mode and truncated: 10,000 becomes
					// 6,215, while in metric it stays 10,000. PercenDistance divides by this
					// value, so a goal of 0 throws ArithmeticException.
					int TotalDistance = (int)(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000) * (Prefs.getBoolean("Setting_User_isMetric", true) ? 1 : KmToMile));
					// Example: a Distance of 2,500 against a metric goal of 10,000 gives 25, the
					// lowest tier that shows a face.
					final int PercenDistance = Distance*100/TotalDistance;
					
					DecimalFormat df = new DecimalFormat("0.00");							
					DoneValue.setText(df.format(Distance/(double)1000));
					// The shown done value read back as a double, so the subtraction matches the
					// two-decimal text: 2,503 formats as "2.50" and gives 2.5, not 2.503. It stays
					// 0 when Distance is 0. Format and parse share the default locale's separator,
					// so the round trip holds where a comma is the decimal mark.
					double RDistacne = 0;
					// df.parse declares the checked ParseException. If anything here throws,
					// ToGoValue keeps its earlier text.
					try{
						if(Distance != 0)
						 RDistacne = df.parse(df.format(Distance/(double)1000)).doubleValue();
						// Metric to-go: a goal of 10,000 and a Distance of 2,500 give 10.00 -
						// 2.50, shown as "7.50". A Distance past the goal shows "0.00". Imperial
						// mode uses the goal times KmToMile and compares through TotalDistance.
						if(Prefs.getBoolean("Setting_User_isMetric", true))
							ToGoValue.setText(df.format(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000) >= Distance ? Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)/(double)1000 - RDistacne : 0));
						else
							ToGoValue.setText(df.format(TotalDistance >= Distance ? (Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)/(double)1000) * KmToMile - RDistacne : 0));
					}catch(Exception e){}
					// The bar value is the truncated /10000 distance. In imperial mode it is
					// divided by KmToMile and truncated again.
					final Handler handler = new Handler();		
						handler.postDelayed(new Runnable(){
							public void run() {
								int Distance = ((Integer) DRFunc.getSimpleSummary().get("Summary_Distance"))/10000;
								if(!Prefs.getBoolean("Setting_User_isMetric", true))
									Distance = (int) (Distance / KmToMile);
								GoalProgress.setProgressNotInUiThread(Distance);
							}
						},20);
					
							if(PercenDistance >= 100){
							   GoalIcon.setImageResource(mGoal[2]);
							}else if(PercenDistance >= 50){
							   GoalIcon.setImageResource(mGoal[1]);
							}else if(PercenDistance >= 25){
							   GoalIcon.setImageResource(mGoal[0]);
							}else{
						       GoalIcon.setVisibility(View.INVISIBLE);
							}
							ArrayList<HashMap<String, Object>> Simple_Graph = DRFunc.getSimpleGraph(2);			
							GraphView.SetDataSet(Simple_Graph);
							GraphView.SetZoomsize(zoom_Level);
							GraphView.SetUnitTitle(Prefs.getBoolean("Setting_User_isMetric", true)? getString(R.string.unit_km):getString(R.string.unit_mile));
							GraphView.SetInteger(false);
							
							LocationDelay = new Handler();
							LocationDelay.postDelayed(ReLocation,50);		
					
				}else if(Sel == 3){
				    // Active minutes go straight to the h/m text view; this branch sets no goal
				    // face or progress bar.
				    int TotalMinute = (Integer) DailySummary.get("Summary_Active_Minute");
				    ADoneValue.setTotalMinute(TotalMinute);
				    ArrayList<HashMap<String, Object>> Simple_Graph = DRFunc.getSimpleGraph(3);
					GraphView.SetDataSet(Simple_Graph);
					GraphView.SetZoomsize(zoom_Level);
					GraphView.SetUnitTitle("min");
					GraphView.SetInteger(true);
					
					LocationDelay = new Handler();
					LocationDelay.postDelayed(ReLocation,50);
                 }
		   }else{	

			   // With no data, to-go shows the whole goal and done shows 0.
			   if(Sel == 0){
				   ToGoValue.setText("" + Prefs.getInt("User_Setting_Daily_Goal_Step", 10000));
			   }else if(Sel == 1){
				   ToGoValue.setText("" + Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000));
			   }else if(Sel == 2){
				   DecimalFormat df = new DecimalFormat("0.00");
				   // Rounding down changes the imperial case: a 10,000 goal is 6.21504 miles and
				   // shows "6.21", where the default rounding would give "6.22". A metric 10,000
				   // shows "10.00".
				   df.setRoundingMode(RoundingMode.DOWN);
				   ToGoValue.setText(df.format(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)/(double)1000));
				   if(Prefs.getBoolean("Setting_User_isMetric", true))
					   ToGoValue.setText(df.format(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)/(double)1000));
				   else
					   ToGoValue.setText(df.format(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)*KmToMile/(double)1000));
			   }

		
		      // The active layout has different views, so only ADoneValue is reset for it.
		      if(Sel != 3){
		    	 GoalIcon.setVisibility(View.INVISIBLE);
		    	 DoneValue.setText("0");
			     GoalProgress.setProgressNotInUiThread(0);
		      }else{
		    	  ADoneValue.setTotalMinute(0);
		      }
			  // The empty list clears the previous day's graph, and the scroll returns to 0
			  // instead of posting ReLocation.
			  ArrayList<HashMap<String, Object>> Simple_Graph = new ArrayList<HashMap<String, Object>>();
			  GraphView.SetDataSet(Simple_Graph);
			  GraphView.SetZoomsize(zoom_Level);
			  if(Sel == 0){
			      GraphView.SetInteger(true);
			      GraphView.SetUnitTitle("Steps");
			  }else if(Sel == 1){
			      GraphView.SetInteger(false);
			      GraphView.SetUnitTitle("Cal");	
			  }else if(Sel == 2){
			      GraphView.SetInteger(false);
			      GraphView.SetUnitTitle(Prefs.getBoolean("Setting_User_isMetric", true)? getString(R.string.unit_km):getString(R.string.unit_mile));
			  }else if(Sel == 3){
			      GraphView.SetInteger(true);
			      GraphView.SetUnitTitle("min");
			  }
			  scroll.scrollTo(0,0);
	          
		   }
	 }
	/**
	 * Setup for type 3. The application context must be a DataProcess, or the cast throws
	 * ClassCastException. It shows mPics[3], wires zoom, scroll clamping and the day arrows, and
	 * labels the day Basic_Date when ActivityTime is today.
	 */
	private void InitActiveComp() {
		DRFunc = ((DataProcess) getApplicationContext());	
		DRFunc.SetDailyTime(ActivityTime);
		// This load runs with zoom_Level still at its initial 2. The stored level is read just
		// after, and later reloads use it.
		DRFunc.LoadSimpleData(zoom_Level);

		Prefs =getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
		zoom_Level = Prefs.getInt("Zooming_Level_" + ActivityType, 2);

		LeftArrow = (TextView)this.findViewById(R.id.cal_val_left);
		RightArrow = (TextView)this.findViewById(R.id.cal_val_right);
		DisplayDate = (TextView)this.findViewById(R.id.cal_val);
		GraphView = (GraphView_sep_zoom) this.findViewById(R.id.daily_sep_summary_graph_normal);
		scroll = (MyHorizontalScroll) this.findViewById(R.id.daily_sep_summary_scrollview_normal);
		
		ActivityIcon = (ImageView)this.findViewById(R.id.daily_sep_summary_item_img);
		ADoneValue = (cs_TextView_Time_h_m)this.findViewById(R.id.daily_sep_summary_val);
		ADoneValue.setTotalMinute(0);	
		ActivityIcon.setImageResource(mPics[3]);	
		zoom_in = (cs_button)this.findViewById(R.id.daily_sep_plus);
		zoom_out = (cs_button)this.findViewById(R.id.daily_sep_minus);		
		zoom_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zooms in up to 3. A click at 0, 1 or 2 raises the level, saves it under this
				// type's key, resets the scroll and reloads through ArrawDisplay. At 3 it only
				// writes 3 again.
				if(zoom_Level <= 2){
				  zoom_Level = zoom_Level + 1;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				  scroll.setScrollX(0);
				  ArrawDisplay();
				}else{
				  zoom_Level = 3;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				}
				
			}
		});
		// Mirror of zoom_in with a floor of 0: levels 1 to 3 drop by one and reload, while 0
		// stays.
		zoom_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(zoom_Level >= 1){
				  zoom_Level = zoom_Level - 1;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				  scroll.setScrollX(0);	
				  ArrawDisplay();
				}else{
				  zoom_Level = 0;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				}
				
			}		
		});
		
		
		// The screen width in pixels goes to the graph; the scroll listener reads the width again
		// for the right edge.
		Display display = getWindowManager().getDefaultDisplay();		
		int width = display.getWidth(); 
		GraphView.SetScreenWidth(width);	
		scroll.setMyScrollViewListener(new MyHorizontalScroll.MyScrollViewListener() {			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
										
				GraphView.SetXOffset(scroll.getScrollX());	
				// Furthest allowed scroll is the graph width plus 20 pixels minus the screen
				// width, e.g. 2,000 + 20 - 1,080 = 940. A scroll at or past it is pulled back to
				// it.
				int BoundaryX = GraphView.GetMaxWidth() + 20  - getWindowManager().getDefaultDisplay().getWidth();
				if(scroll.getScrollX() >= BoundaryX){
					scroll.setScrollX(BoundaryX);
				}
				
			}
		});
		
		
		Current_date = Calendar.getInstance();		
		DisplayDate.setText(sdf.format(ActivityTime.getTime()));
		// Same year, month and day of the year as now means today. The right arrow is disabled and
		// hidden, and the label reads Basic_Date instead of a formatted date.
		if(ActivityTime.get(Calendar.YEAR) == Current_date.get(Calendar.YEAR) && ActivityTime.get(Calendar.MONTH) == Current_date.get(Calendar.MONTH)
			&& ActivityTime.get(Calendar.DAY_OF_YEAR) == Current_date.get(Calendar.DAY_OF_YEAR)){
			RightArrow.setEnabled(false);
			RightArrow.setVisibility(View.INVISIBLE);	
			DisplayDate.setText(getString(R.string.Basic_Date));
        }

		LeftArrow.setText("<");
		RightArrow.setText(">");
	 	
	 	RightArrow.setVisibility(View.INVISIBLE); //为了屏蔽右箭头
		LeftArrow.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The left arrow passes false to DailyDayChange and the right arrow passes true.
				// The returned calendar becomes the shown day, and ArrawDisplay redraws for it.
				ActivityTime = DRFunc.DailyDayChange(false);
				ArrawDisplay();
			}
		});
		RightArrow.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				ActivityTime = DRFunc.DailyDayChange(true);
				ArrawDisplay();			
			}
		});
	}
	/**
	 * Setup for types 0 to 2, with sel indexing mPics. Unlike the active version, it also sets the
	 * unit labels, the goal text and the progress maximum for the metric. The zoom, scroll and
	 * arrow wiring matches InitActiveComp.
	 */
	private void InitNormalComp(int sel) {
		
		DRFunc = ((DataProcess) getApplicationContext());					
		// Runs before the stored zoom is read and with no SetDailyTime call here, so it loads at
		// level 2. DataReload loads again with the day and the stored level.
		DRFunc.LoadSimpleData(zoom_Level);
		Prefs =getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
		zoom_Level = Prefs.getInt("Zooming_Level_" + ActivityType, 2);		
		LeftArrow = (TextView)this.findViewById(R.id.cal_val_left);
		RightArrow = (TextView)this.findViewById(R.id.cal_val_right);
		DisplayDate = (TextView)this.findViewById(R.id.cal_val);
		GraphView = (GraphView_sep_zoom) this.findViewById(R.id.daily_sep_summary_graph_normal);
		scroll = (MyHorizontalScroll) this.findViewById(R.id.daily_sep_summary_scrollview_normal);
		zoom_in = (cs_button)this.findViewById(R.id.daily_sep_plus);
		zoom_out = (cs_button)this.findViewById(R.id.daily_sep_minus);
		zoom_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(zoom_Level <= 2){
				  zoom_Level = zoom_Level + 1;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				  scroll.setScrollX(0);
				  ArrawDisplay();
				}else{
				  zoom_Level = 3;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				}
				
			}
		});
		zoom_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(zoom_Level >= 1){
				  zoom_Level = zoom_Level - 1;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				  scroll.setScrollX(0);	
				  ArrawDisplay();
				}else{
				  zoom_Level = 0;
				  Prefs.edit().putInt("Zooming_Level_" + ActivityType, zoom_Level).commit();
				}
				
			}		
		});
		ActivityIcon = (ImageView)this.findViewById(R.id.daily_sep_summary_item_img);
		GoalIcon = (ImageView)this.findViewById(R.id.daily_sep_summary_smile_img);
		DoneValue = (TextView)this.findViewById(R.id.daily_sep_summary_val);
		ToGoValue = (TextView)this.findViewById(R.id.daily_sep_summary_to_go_val);
		GoalValue = (TextView)this.findViewById(R.id.daily_sep_summary_goal_val);
		DoneUnit = (TextView)this.findViewById(R.id.daily_sep_summary_val_unit);
		ToGoUnit = (TextView)this.findViewById(R.id.daily_sep_summary_to_go);
		GoalProgress = (ArcProgressbar)this.findViewById(R.id.daily_sep_summary_val_progress);
	    
		ActivityIcon.setImageResource(mPics[sel]);	
		Display display = getWindowManager().getDefaultDisplay();	
		int width = display.getWidth(); 
		GraphView.SetScreenWidth(width);
		GraphView.SetZoomsize(zoom_Level);
		
		scroll.setMyScrollViewListener(new MyHorizontalScroll.MyScrollViewListener() {			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
										
				GraphView.SetXOffset(scroll.getScrollX());
				int BoundaryX = GraphView.GetMaxWidth() + 20  - getWindowManager().getDefaultDisplay().getWidth();
				if(scroll.getScrollX() >= BoundaryX){
					scroll.setScrollX(BoundaryX);
				}
				
			}
		});
		
		if(sel == 0){
			DoneUnit.setText(getString(R.string.History_Steps));
			ToGoUnit.setText(getString(R.string.goal_step));
			GoalValue.setText("" + Prefs.getInt("User_Setting_Daily_Goal_Step", 10000));		    
			// The bar maximum is the goal in the same units DataReload passes: steps here, and
			// calories after the /100 below.
			GoalProgress.setMaxProgress(Prefs.getInt("User_Setting_Daily_Goal_Step", 10000));
			
		}else if(sel == 1){
			DoneUnit.setText(getString(R.string.Basic_variable_Calories));
			ToGoUnit.setText(getString(R.string.goal_cal));
			GoalValue.setText("" + Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000));		    
			GoalProgress.setMaxProgress(Prefs.getInt("User_Setting_Daily_Goal_Calories", 5000));
			
		}else if(sel == 2){
			DoneUnit.setText(Prefs.getBoolean("Setting_User_isMetric", true)? getString(R.string.unit_km):getString(R.string.unit_mile));
			ToGoUnit.setText(Prefs.getBoolean("Setting_User_isMetric", true)? getString(R.string.goal_distance_km):getString(R.string.goal_distance_mi));
			DecimalFormat df = new DecimalFormat("0.00");
			if(Prefs.getBoolean("Setting_User_isMetric", true))
			  GoalValue.setText(df.format(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)/(double)1000));
			else
			  GoalValue.setText(df.format(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000)/(double)1000 * KmToMile));
			// The distance maximum is the stored goal, on the same scale as the /10000 distance
			// DataReload computes.
			GoalProgress.setMaxProgress(Prefs.getInt("User_Setting_Daily_Goal_Distance", 10000));
			
		}
				
        Current_date = Calendar.getInstance();		
		DisplayDate.setText(sdf.format(ActivityTime.getTime()));
		if(ActivityTime.get(Calendar.YEAR) == Current_date.get(Calendar.YEAR) && ActivityTime.get(Calendar.MONTH) == Current_date.get(Calendar.MONTH)
			&& ActivityTime.get(Calendar.DAY_OF_YEAR) == Current_date.get(Calendar.DAY_OF_YEAR)){
			RightArrow.setEnabled(false);
			RightArrow.setVisibility(View.INVISIBLE);	
			DisplayDate.setText(getString(R.string.Basic_Date));
        }

		LeftArrow.setText("<");
		RightArrow.setText(">");

		RightArrow.setVisibility(View.INVISIBLE);   //为了屏蔽右箭头
		LeftArrow.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				ActivityTime = DRFunc.DailyDayChange(false);
				ArrawDisplay();
			}
		});
		RightArrow.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				ActivityTime = DRFunc.DailyDayChange(true);
				ArrawDisplay();			
			}
		});
		

	}
	/**
	 * Recomputes today, sets the label and arrows for ActivityTime, then reloads through
	 * DataReload. Today hides the right arrow, the fixed first day tested in the else-if hides the
	 * left arrow, and any other day shows both.
	 */
	private void ArrawDisplay(){
		Current_date = Calendar.getInstance();		
		DisplayDate.setText(sdf.format(ActivityTime.getTime()));
		// The today branch does not touch the left arrow, so it keeps the state an earlier call
		// left.
		if(ActivityTime.get(Calendar.YEAR) == Current_date.get(Calendar.YEAR) && ActivityTime.get(Calendar.MONTH) == Current_date.get(Calendar.MONTH)
				&& ActivityTime.get(Calendar.DAY_OF_YEAR) == Current_date.get(Calendar.DAY_OF_YEAR)){
				RightArrow.setEnabled(false);
				RightArrow.setVisibility(View.INVISIBLE);	
				DisplayDate.setText(getString(R.string.Basic_Date));
        }else if(ActivityTime.get(Calendar.YEAR) == 2012 && ActivityTime.get(Calendar.MONTH) == 0
				&& ActivityTime.get(Calendar.DAY_OF_YEAR) == 1){
			LeftArrow.setEnabled(false);
			LeftArrow.setVisibility(View.INVISIBLE);
		}else{
			LeftArrow.setEnabled(true);
			RightArrow.setEnabled(true);
			LeftArrow.setVisibility(View.VISIBLE);
			RightArrow.setVisibility(View.VISIBLE);
		}
		
		// Passing ActivityType keeps every reload on the metric chosen at start; arrow clicks,
		// zoom clicks, onResume and the day-change handler all reach here.
		DataReload(ActivityType);
	}
	/**
	 * Every item returns true, so the home item is consumed without navigating; going back uses
	 * the title bar button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch(item.getItemId()){
			case android.R.id.home :			
				return true;
			default :
				return true;
		}
	}

}
