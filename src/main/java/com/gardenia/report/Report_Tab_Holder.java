/*
 * Shows a report screen with three tabs (week, month, year) and a swipeable selector over five
 * report types, each marked by a dot and an icon. onCreate sets up the custom action bar, builds
 * the tabs and selector views, and attaches the swipe handler. A horizontal swipe moves
 * Typecounter within 0 to 4, and SpotUIUpdate redraws the selector, stores the index in the shared
 * DataProcess application object, and asks only the fragment of the visible tab to reload.
 * ShowTab, set by the tab listener, and the fragment fields, filled by onAttachFragment, decide
 * which fragment that is.
 */
package com.gardenia.report;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardenia.main.DataProcess;
import com.gardenia.nb.smartband.R;
import com.gardenia.ulity.cs_button;

public class Report_Tab_Holder extends FragmentActivity{
	
	/**
	 * Held so SpotUIUpdate can call DataReload on them; each stays null until its fragment is
	 * restored or attached.
	 */
	private Report_Week Fragment_1;
	private Report_Month Fragment_2;
	private Report_Year Fragment_3;
	private FragmentTabHost tabHost;
	
	private RelativeLayout TypeSelection;
	private TextView Sport_Type;

	/**
	 * One dot per report type; exactly one is filled, at the index of Typecounter.
	 */
	private ImageView Spot_1,Spot_2,Spot_3,Spot_4,Spot_5;
	private ImageView Sport_Type_Icon;
	
	/**
	 * The order of these labels must match the cases in SpotUIUpdate, since both are indexed by
	 * the same counter.
	 */
	private String[] TypeString;
	/**
	 * Kept within 0 to 4 by the bounds checks in the swipe handler.
	 */
	private int Typecounter;
	
	/**
	 * x1 is recorded on ACTION_DOWN and read again on ACTION_UP, so it carries the swipe's start
	 * point between two touch events.
	 */
	private float x1, x2;
	/**
	 * Distance in the pixel units of MotionEvent.getX that a swipe must exceed to count.
	 */
	static final int MIN_DISTANCE = 100;
	
	/**
	 * Tag of the visible tab; empty until the tab listener first runs, so a SpotUIUpdate call
	 * before that reloads no fragment.
	 */
	private String ShowTab = "";
	
	private DataProcess DRFunc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The application object must be a DataProcess, or this cast throws.
		DRFunc = (DataProcess)getApplicationContext();
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Runs before setContentView; findViewById searches the window, which already holds the
		// custom title bar set inside InitActionBar, so the back button can be found there.
		InitActionBar();
		setContentView(R.layout.viewpager_report_layout);
		InitComp();
		CompAction();
	}
	
	private void InitActionBar()
	{
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);         
		this.getActionBar().setDisplayShowCustomEnabled(true); //set layout
		this.getActionBar().setCustomView(R.layout.z_component_title_bar); 
		this.getActionBar().setDisplayShowTitleEnabled(false); //hide title
		
		this.getActionBar().setDisplayShowCustomEnabled(true); //set custom layout
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFBF032B"));
		this.getActionBar().setBackgroundDrawable(colorDrawable);
		
		// The back button lives in the custom title bar layout.
		cs_button Backicon = (cs_button)findViewById(R.id.about_nb_back);
		Backicon.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	//back button
            	onBackPressed();
            }    	
		});
	}
	
    @Override
    protected void onResume() {
        // Switching to tab 2 first makes the switch to tab 0 a real change, so the tab listener
        // runs and sets ShowTab to the week tag.
        tabHost.setCurrentTab(2);
        tabHost.setCurrentTab(0);
        // All three tabs are reset to the lighter gray, then tab 0 gets the darker gray that marks
        // the selected tab.
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.rgb(181, 181, 181));
        tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.rgb(181, 181, 181));
        tabHost.getTabWidget().getChildAt(2).setBackgroundColor(Color.rgb(181, 181, 181));
        tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.rgb(150, 150, 150));    	
     
        super.onResume();
    }
	
	private void CompAction()
	{
		TypeSelection.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below consumes the event, which keeps ACTION_UP coming to this
				// listener after ACTION_DOWN.
				switch(event.getAction()){
	                case MotionEvent.ACTION_DOWN: {
	                    x1 = event.getX();
	                    break;
	                }
	                case MotionEvent.ACTION_UP: {
	                    x2 = event.getX();
	                    float deltaX = x2 - x1;
	                    // For example, a press at x=300 and a release at x=150 give deltaX=-150;
	                    // its magnitude exceeds 100, and since x1>x2 the counter goes up, from 0
	                    // to 1.
	                    if (java.lang.Math.abs(deltaX) > MIN_DISTANCE)
	                    {
	                        // Right to left swipe: next type
	                        if (x1 > x2){
	                    	Log.d("DebugMessage", "Left");
	                        // The check before incrementing caps the counter at 4, the last index
	                        // of TypeString and of the switch below.
	                        if(Typecounter <= 3)
	                    	  Typecounter++;

	                        SpotUIUpdate(Typecounter);                                
	                        }
	                        else{
	                        Log.d("DebugMessage", "Right"); 	
	                        // The check before decrementing keeps the counter at 0 or above.
	                        if(Typecounter >=1 )
	                        Typecounter--;

	                        SpotUIUpdate(Typecounter);                                
	                        }
	                    }
	                    break;
	                }
	            }
	            return true;
			}
		});
	}
	
	/**
	 * Stores sel in DataProcess before anything else, so the page index is recorded even if sel
	 * falls outside 0 to 4, where the default case leaves the views unchanged.
	 */
	private void SpotUIUpdate(int sel)
	{
		DRFunc.setReportPage(sel);
		switch(sel)
      {
        case 0:
      	Sport_Type.setText(TypeString[sel]);
        Spot_1.setBackgroundResource(R.drawable.spot_fill);
        Spot_2.setBackgroundResource(R.drawable.spot_empty);
        Spot_3.setBackgroundResource(R.drawable.spot_empty);
        Spot_4.setBackgroundResource(R.drawable.spot_empty);
        Spot_5.setBackgroundResource(R.drawable.spot_empty);
        Sport_Type_Icon.setBackgroundResource(R.drawable.chartstepicon);
        break;
        case 1:
      	Sport_Type.setText(TypeString[sel]);
        Spot_1.setBackgroundResource(R.drawable.spot_empty);
        Spot_2.setBackgroundResource(R.drawable.spot_fill);
        Spot_3.setBackgroundResource(R.drawable.spot_empty);
        Spot_4.setBackgroundResource(R.drawable.spot_empty);
        Spot_5.setBackgroundResource(R.drawable.spot_empty);
        Sport_Type_Icon.setBackgroundResource(R.drawable.chartdisicon);
        break;
        case 2:
      	Sport_Type.setText(TypeString[sel]);
        Spot_1.setBackgroundResource(R.drawable.spot_empty);
        Spot_2.setBackgroundResource(R.drawable.spot_empty);
        Spot_3.setBackgroundResource(R.drawable.spot_fill);
        Spot_4.setBackgroundResource(R.drawable.spot_empty);
        Spot_5.setBackgroundResource(R.drawable.spot_empty);
        Sport_Type_Icon.setBackgroundResource(R.drawable.chartburnicon);
        break;
        case 3:
      	Sport_Type.setText(TypeString[sel]);
        Spot_1.setBackgroundResource(R.drawable.spot_empty);
        Spot_2.setBackgroundResource(R.drawable.spot_empty);
        Spot_3.setBackgroundResource(R.drawable.spot_empty);
        Spot_4.setBackgroundResource(R.drawable.spot_fill);
        Spot_5.setBackgroundResource(R.drawable.spot_empty);
        Sport_Type_Icon.setBackgroundResource(R.drawable.chartvactiveicon);
        break;
        case 4:
      	Sport_Type.setText(TypeString[sel]);
        Spot_1.setBackgroundResource(R.drawable.spot_empty);
        Spot_2.setBackgroundResource(R.drawable.spot_empty);
        Spot_3.setBackgroundResource(R.drawable.spot_empty);
        Spot_4.setBackgroundResource(R.drawable.spot_empty);
        Spot_5.setBackgroundResource(R.drawable.spot_fill);
        Sport_Type_Icon.setBackgroundResource(R.drawable.chartsleepicon);
        break;
        default:
        break;
      }
		
		// Only the fragment whose tag equals ShowTab is reloaded; the others are not refreshed
		// here.
		if(Fragment_1!=null && ShowTab.equals(getString(R.string.Report_Week)) )
	    	  Fragment_1.DataReload( sel );

		if(Fragment_2!=null && ShowTab.equals(getString(R.string.Report_Month)) )
			  Fragment_2.DataReload( sel );

		if(Fragment_3!=null && ShowTab.equals(getString(R.string.Report_Year)) )
			  Fragment_3.DataReload( sel );

	}
	
	
	
	/**
	 * Catches fragments created by the tab host after onCreate; the exact-class match means a
	 * subclass of these fragments would not be stored.
	 */
	@Override
	public void onAttachFragment(Fragment attachedFragment){
		  super.onAttachFragment(attachedFragment);
		  if(attachedFragment.getClass().equals(Report_Week.class) )
			  Fragment_1 = (Report_Week)attachedFragment ;
		  if(attachedFragment.getClass().equals(Report_Month.class) )
			  Fragment_2 = (Report_Month)attachedFragment ;
		  if(attachedFragment.getClass().equals(Report_Year.class) )
			  Fragment_3 = (Report_Year)attachedFragment ;
	  }
	
	/**
	 * Views must be looked up before SpotUIUpdate runs at the end of the setup, since it writes to
	 * all of them.
	 */
	private void InitComp()
	{
		// The fragments restored with a saved state, else null until onAttachFragment fills them,
		// so SpotUIUpdate checks them for null before use.
		Fragment_1 = (Report_Week) getSupportFragmentManager().findFragmentByTag(getString(R.string.Report_Week));
		Fragment_2 = (Report_Month) getSupportFragmentManager().findFragmentByTag(getString(R.string.Report_Month));
		Fragment_3 = (Report_Year) getSupportFragmentManager().findFragmentByTag(getString(R.string.Report_Year));
		
		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		  // Tabs must be added after setup; each tab's tag is the same string used with
		  // findFragmentByTag above and compared with ShowTab later.
		  tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
		  tabHost.addTab(tabHost.newTabSpec(getString(R.string.Report_Week)).setIndicator(getString(R.string.Report_Week)), Report_Week.class,null);
		  tabHost.addTab(tabHost.newTabSpec(getString(R.string.Report_Month)).setIndicator(getString(R.string.Report_Month)), Report_Month.class,null);
		  tabHost.addTab(tabHost.newTabSpec(getString(R.string.Report_Year)).setIndicator(getString(R.string.Report_Year)), Report_Year.class,null);
		
		TypeSelection = (RelativeLayout)findViewById(R.id.report_type_selection);		
		
		Sport_Type = (TextView)findViewById(R.id.activity_type); //sport type
		Spot_1 = (ImageView)findViewById(R.id.report_spot_1);
		Spot_2 = (ImageView)findViewById(R.id.report_spot_2);
		Spot_3 = (ImageView)findViewById(R.id.report_spot_3);
		Spot_4 = (ImageView)findViewById(R.id.report_spot_4);
		Spot_5 = (ImageView)findViewById(R.id.report_spot_5);
		Sport_Type_Icon = (ImageView)findViewById(R.id.report_type_icon); //sport type icon
		
		TypeString = new String[]{getString(R.string.Report_Graph_Step), getString(R.string.Report_Graph_Distance), getString(R.string.Report_Graph_Calories), getString(R.string.Report_Graph_Active), getString(R.string.Report_Graph_Sleep)};
		// Starts on the first report type; ShowTab is still empty here, so this call draws the
		// selector but reloads no fragment.
		Typecounter = 0;
		SpotUIUpdate(Typecounter);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		         @Override 
		         public void onTabChanged(String tabId) {
		        	 // Recorded before recoloring so that later swipes reload the fragment of this
		        	 // tab.
		        	 ShowTab = tabId;
		        	 if(tabId.equals(getString(R.string.Report_Week)))
		        	 {
		        		 // The selected tab gets the darker gray and the other two the lighter
		        		 // gray, the same colors onResume uses.
		        		 tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.rgb(150, 150, 150));
		        		 tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.rgb(181, 181, 181));
		        		 tabHost.getTabWidget().getChildAt(2).setBackgroundColor(Color.rgb(181, 181, 181));
		        	 }
		        	 else if(tabId.equals(getString(R.string.Report_Month)))
		        	 {
		        		 tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.rgb(181, 181, 181));
		        		 tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.rgb(150, 150, 150));
		        		 tabHost.getTabWidget().getChildAt(2).setBackgroundColor(Color.rgb(181, 181, 181));
		        	 }
		        	 else if(tabId.equals(getString(R.string.Report_Year)))
		        	 {
		        		 tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.rgb(181, 181, 181));
		        		 tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.rgb(181, 181, 181));
		        		 tabHost.getTabWidget().getChildAt(2).setBackgroundColor(Color.rgb(150, 150, 150));
		        	 }
		         } 
		    });
	}
	
	/**
	 * Returns true for every item, so all options items are consumed here, the home item enabled
	 * in onCreate included, with no further action.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
