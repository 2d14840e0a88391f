/*
 * Exercises GraphView_no_zoom and GraphView_sep_zoom by handing them minute/value maps through
 * SetDataSet, drawing onto a RecordingCanvas and checking the recorded bar rects, label positions,
 * popup bitmap and the scroll positions the view reports. Screen width, zoom and integer mode are
 * set before the data and the first draw, since the view's width and slot layout come from them. A
 * tap between draws selects a bar, and the next draw shows its popup.
 */
package com.gardenia.graphview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The day graphs fed points in DataProcess's day format. Geometry for a 1080 px screen and an
 * 800 px high view: slot pitch (1080-154)/15 = 61 from x 135, grid 80..720.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphViewDayTest {
	static final int RED = Color.rgb(192, 12, 48);

	/**
	 * Pairs consecutive arguments into Graph_Time (minutes from midnight) and Graph_Value maps; an
	 * odd argument count runs past the array on the last pair.
	 */
	static ArrayList<HashMap<String, Object>> day(Object... minuteValue) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < minuteValue.length; i += 2) {
			HashMap<String, Object> p = new HashMap<>();
			p.put("Graph_Time", minuteValue[i]);
			p.put("Graph_Value", minuteValue[i + 1]);
			list.add(p);
		}
		return list;
	}

	/**
	 * The width spec is UNSPECIFIED so the view chooses its own width from screen width and zoom;
	 * onDraw is called directly, so only what it paints is recorded.
	 */
	static <V extends GraphView_no_zoom> RecordingCanvas draw(V v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), 800);
		RecordingCanvas c = new RecordingCanvas();
		v.onDraw(c);
		return c;
	}

	/**
	 * Sends only ACTION_DOWN, with equal down and event times; no ACTION_UP follows.
	 */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void barsSitAtTheirQuarterHourScaledAndTheTappedOneShowsItsValue() {
		GraphView_no_zoom g = new GraphView_no_zoom(RuntimeEnvironment.getApplication(), null);
		g.SetScreenWidth(1080);
		g.SetZoomsize(2);
		g.SetInteger(true);
		// 08:00 holds 100 steps; 08:15 and 08:20 fall in the same 15 minute slot: 400.
		g.SetDataSet(day(480, 100f, 495, 300f, 500, 100f));

		RecordingCanvas c = draw(g);
		// At zoom 2 the slot is 15 minutes: 480/15 = 32 holds 100, and 495/15 = 33 and 500/15 = 33
		// share slot 33 with 300 + 100 = 400. The width is 135 + 97 × 61 = 6052.
		assertEquals(135 + 97 * 61, g.getWidth());
		assertEquals(g.GetMaxWidth(), g.getWidth());
		// On the 400 scale the grid spans 640 px, so 100 steps reach 720 − 160 = 560. Each bar is
		// 40 px wide.
		assertEquals(Arrays.asList(new Rect(135 + 32 * 61, 560, 135 + 32 * 61 + 40, 720), new Rect(135 + 33 * 61, 80, 135 + 33 * 61 + 40, 720)), c.rectsOf(RED));
		for (String label : new String[]{"400", "300", "200", "100"}) assertEquals(label, 0f, c.xOf(label), 0);
		// The view scrolls to the first bar's slot, 32 × 61 = 1952. The last location is 135 + 35
		// × 61 − 1080 = 1190.
		assertEquals(32 * 61, g.ScrollLocation());
		assertEquals(135 + 35 * 61 - 1080, g.LastScrollLocation());

		// Taps the middle of slot 33's bar. The popup bitmap lands at that x with y 75, and the
		// first "400" drawn moves to the bar's right edge.
		tap(g, 135 + 33 * 61 + 20, 400);
		c = draw(g);
		assertEquals(Arrays.asList(new PointF(135 + 33 * 61 + 20, 75)), c.bitmapAt);
		assertEquals(135 + 33 * 61 + 40, c.xOf("400"), 0);

		// Scrolled so that the first bar's centre is left of the axis: it is hidden, the labels follow.
		g.SetXOffset(2000);
		c = draw(g);
		assertEquals(1, c.rectsOf(RED).size());
		assertEquals(2000f, c.xOf("300"), 0);
	}

	@Test
	public void zoomSetsTheSlotLengthAndDecimalLabelsKeepTwoPlaces() {
		GraphView_sep_zoom g = new GraphView_sep_zoom(RuntimeEnvironment.getApplication(), null);
		g.SetScreenWidth(1080);
		g.SetInteger(false);
		g.SetDataSet(day(480, 0.25f, 495, 0.12f));

		// At zoom 0 the slot is an hour: both points fall in slot 8, 0.25 + 0.12 = 0.37, and 640 ×
		// 0.37 / 0.40 = 592 gives a top of 720 − 592 = 128.
		g.SetZoomsize(0);
		RecordingCanvas c = draw(g);
		assertEquals(135 + 25 * 61, g.getWidth());
		// One hourly bar of 0.37 on a 0.40 scale.
		assertEquals(Arrays.asList(new Rect(135 + 8 * 61, 128, 135 + 8 * 61 + 40, 720)), c.rectsOf(RED));
		assertTrue(c.texts.containsAll(Arrays.asList("0.40", "0.30", "0.20", "0.10")));
		tap(g, 135 + 8 * 61 + 5, 700);
		assertTrue(draw(g).texts.contains("0.37"));

		// At zoom 3 the slot is 5 minutes: 480/5 = 96 and 495/5 = 99.
		g.SetZoomsize(3);
		c = draw(g);
		assertEquals(135 + 289 * 61, g.getWidth());
		List<Rect> bars = c.rectsOf(RED);
		assertEquals(2, bars.size());
		assertEquals(135 + 96 * 61, bars.get(0).left);
		assertEquals(135 + 99 * 61, bars.get(1).left);
		// A new data set drops the popup.
		g.SetDataSet(day());
		c = draw(g);
		assertTrue(c.bitmapAt.isEmpty());
		assertEquals("0", c.texts.get(c.texts.size() - 2));
	}
}
