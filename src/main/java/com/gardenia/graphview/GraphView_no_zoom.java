package com.gardenia.graphview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphView_no_zoom extends View {

	public GraphView_no_zoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetDataSet(ArrayList<HashMap<String, Object>> data) {
	}

	public void SetUnitTitle(String utitle) {
	}

	public void SetInteger(boolean isInteger) {
	}

	public void SetZoomsize(int zoom) {
	}

	public void SetScreenWidth(int w) {
	}

	public void SetXOffset(int offset) {
	}

	public int GetMaxWidth() {
		return 0;
	}

	public int ScrollLocation() {
		return 0;
	}

	public int LastScrollLocation() {
		return 0;
	}
}
