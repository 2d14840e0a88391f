package com.gardenia.graphview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class GraphView_Week extends View {

	public GraphView_Week(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitTouch() {
	}

	public void SetUnitTitle(String utitle) {
	}

	public void SetWeely_Distance_Data(ArrayList<HashMap<String, Object>> arr) {
	}

	public void SetWeely_Step_Data(ArrayList<HashMap<String, Object>> arr) {
	}

	public void SetWeely_Calories_Data(ArrayList<HashMap<String, Object>> arr) {
	}

	public void SetWeely_Sleep_Data(ArrayList<HashMap<String, Object>> arr) {
	}

	public void SetWeely_Active_Data(ArrayList<HashMap<String, Object>> arr) {
	}

	public void setGraphTitle(String title, int graph) {
	}

	public void setScreenSize(int w) {
	}

	public void setXOffset(int offset) {
	}

	public void UiUpdate() {
	}

	public void setStartDate(Calendar Start) {
	}
}
