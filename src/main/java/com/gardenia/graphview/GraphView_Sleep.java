package com.gardenia.graphview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphView_Sleep extends View {

	public GraphView_Sleep(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenSize(int w) {
	}

	public void setTimeLine(int startHour, int quarterHours) {
	}

	public void setTitleString(String title) {
	}

	public void setDeepSleep(ArrayList<HashMap<String, Object>> data) {
	}

	public void setLightSleep(ArrayList<HashMap<String, Object>> data) {
	}

	public void setWakeTime(ArrayList<HashMap<String, Object>> data) {
	}

	public void Redraw() {
	}
}
