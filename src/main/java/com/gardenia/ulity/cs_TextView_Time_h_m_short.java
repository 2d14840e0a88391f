/*
 * Compound view that inflates the same z_component_h_m layout into itself and shows a minute count
 * in clock form, hours, a colon and two-digit minutes. The setters use the child TextViews found
 * in setupViewItems, so they work only after onFinishInflate. Every count shows an hour figure,
 * and below 60 minutes it shows "0".
 */
package com.gardenia.ulity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;

public class cs_TextView_Time_h_m_short extends LinearLayout {

	private TextView datahour,datamin,datahour_unit,datamin_unit;	

	public cs_TextView_Time_h_m_short(final Context context, final AttributeSet attrs) {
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
	 * 125 gives "2", ":" and "05"; 45 gives "0", ":" and "45"; the minute unit is always empty.
	 */
	public void setTotalMinute(int mind){

		int hour, min;
		
		if (mind >= 60){
			
			hour = (mind / 60);

			min = (mind % 60);

			// Pads to two digits so 65 shows "1:05".
			datamin.setText((min < 10)?("0"+String.valueOf(min)):String.valueOf(min));
			
			datahour_unit.setPadding(5, 0, 0, 0);
			datamin.setPadding(5, 0, 0, 0);
			
			datahour.setText(String.valueOf(hour));
			datahour_unit.setText(":");
			datamin_unit.setText("");
			
		}else{
			
			min = (mind % 60);
			
			// Padding drops to zero below 60, unlike the 5-pixel left padding used for an hour of
			// 1 or more.
			datahour_unit.setPadding(0, 0, 0, 0);
			datamin.setPadding(0, 0, 0, 0);

			datamin.setText((min < 10)?("0"+String.valueOf(min)):String.valueOf(min));
			
			// Keeps the clock form for short counts: 7 shows "0:07".
			datahour.setText("0");
			datahour_unit.setText(":");
			datamin_unit.setText("");
			
		}
		
	}
	
}
