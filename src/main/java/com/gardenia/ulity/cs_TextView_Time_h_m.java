/*
 * Compound view that fills itself from z_component_h_m once its own XML has been inflated, then
 * shows a minute count as hours and minutes with unit labels. The size, color and time setters use
 * the four child TextViews found in setupViewItems, so they work only after onFinishInflate has
 * run.
 */
package com.gardenia.ulity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;

public class cs_TextView_Time_h_m extends LinearLayout {

	private TextView datahour,datamin,datahour_unit,datamin_unit;	

	public cs_TextView_Time_h_m(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.z_component_h_m, this);

		setupViewItems();				
	}

	private void setupViewItems() {
		datahour = (TextView) findViewById(R.id.h_m_hour);
		datamin = (TextView) findViewById(R.id.h_m_minute);
		datahour_unit = (TextView) findViewById(R.id.h_m_hour_unit);
		datamin_unit = (TextView) findViewById(R.id.h_m_minute_unit);
	}

	public void set_h_m_STextSize(){
		
		datahour.setTextSize(27);
		datamin.setTextSize(27);	
		datahour_unit.setTextSize(15);
		datamin_unit.setTextSize(15);
		
		datahour.setTypeface(null, Typeface.NORMAL);
		datamin.setTypeface(null, Typeface.NORMAL);
		datahour_unit.setTypeface(null, Typeface.NORMAL);
		datamin_unit.setTypeface(null, Typeface.NORMAL);
			
	}
	
	public void set_h_m_MTextSize(){
		
		datahour.setTextSize(30);
		datamin.setTextSize(30);	
		datahour_unit.setTextSize(24);
		datamin_unit.setTextSize(24);
			
	}
	
	public void set_h_m_MTextColor(int setColor){
		
		datahour.setTextColor(setColor);
		datamin.setTextColor(setColor);		
		datahour_unit.setTextColor(setColor);
		datamin_unit.setTextColor(setColor);
			
	}
	
	/**
	 * 125 gives hour "2" with "h", minute "05" with "m"; 45 gives an empty hour and unit, then
	 * "45" with "min".
	 */
	public void setTotalMinute(int mind){

		int hour, min;
		
		if (mind >= 60){
			
			// Integer division; the remainder goes to the minute field.
			hour = (mind / 60);

			min = (mind % 60);

			datamin.setText((min < 10)?("0"+String.valueOf(min)):String.valueOf(min));
			
			datahour_unit.setPadding(5, 0, 0, 0);
			datamin.setPadding(5, 0, 0, 0);
			
			datahour.setText(String.valueOf(hour));
			datahour_unit.setText("h");
			datamin_unit.setText("m");
			
		}else{
			
			// Below 60 the remainder is mind itself, so a negative count such as -5 shows "-5".
			min = (mind % 60);
			
			datahour_unit.setPadding(0, 0, 0, 0);
			datamin.setPadding(0, 0, 0, 0);

			// Both branches give the same text, so minutes under 60 are not zero-padded: 7 shows
			// "7".
			datamin.setText((min < 10)?(String.valueOf(min)):String.valueOf(min));
			
			datahour.setText("");
			datahour_unit.setText("");
			datamin_unit.setText("min");
			
		}
		
	}
	
}
