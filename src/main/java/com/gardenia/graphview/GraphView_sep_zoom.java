package com.gardenia.graphview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * main_daily_sep's day graph: GraphView_no_zoom's drawing, scale, scrolling and popup, fed the
 * list DataProcess.LoadSimpleData(zoom) aggregated and stepped through zoom 0..3 by the screen's
 * + and - buttons (60, 30, 15 and 5 minute bars).
 */
public class GraphView_sep_zoom extends GraphView_no_zoom {

	public GraphView_sep_zoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
