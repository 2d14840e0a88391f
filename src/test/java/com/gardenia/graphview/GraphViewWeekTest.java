/*
 * Checks GraphView_Week drawing report maps. maps builds rows from a flat int array, one row per
 * keys.length values. The test sets start date, title mode, unit, and the step and sleep series,
 * then calls InitTouch and UiUpdate before the first draw. Assertions cover bar rects on the
 * scale, axis labels that follow setXOffset, the popup after a tap, and the sleep mode's hour
 * labels and popup text.
 */
package com.gardenia.graphview;

import static com.gardenia.graphview.GraphViewDayTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/** The week graph fed the report maps (Report_Data_Bar, _TimeZone, _Bar_Value). */
@RunWith(RobolectricTestRunner.class)
public class GraphViewWeekTest {

	/**
	 * The values length must be a multiple of keys.length, or the last row reads past the array;
	 * for example, 9 values and 3 keys give 3 rows.
	 */
	static ArrayList<HashMap<String, Object>> maps(String[] keys, int... values) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (int i = 0; i < values.length; i += keys.length) {
			HashMap<String, Object> m = new HashMap<>();
			for (int k = 0; k < keys.length; k++) m.put(keys[k], values[i + k]);
			list.add(m);
		}
		return list;
	}

	/**
	 * Runs the full View.draw pass, not only onDraw, at the given exact height.
	 */
	static RecordingCanvas draw(View v, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), height);
		RecordingCanvas c = new RecordingCanvas();
		v.draw(c);
		return c;
	}

	@Test
	public void weekBarsTakeOneSlotPerDayOnTheMonthsScaleAndFollowTheScroll() {
		String[] bar = {"Report_Data_Bar", "Report_Data_TimeZone", "Report_Data_Bar_Value"};
		GraphView_Week g = new GraphView_Week(RuntimeEnvironment.getApplication(), null);
		g.setScreenSize(1080);
		Calendar sunday = Calendar.getInstance();
		sunday.set(2026, Calendar.MARCH, 1);
		g.setStartDate(sunday);
		// Mode 2 draws the step series set below; mode 3, used later, draws the sleep series.
		g.setGraphTitle("", 2);
		g.SetUnitTitle("Steps");
		// Day 3 has a record in its second slot too, so the week has 8 slots of (2160-135)/9 = 225.
		g.SetWeely_Step_Data(maps(bar, 0, -1, 5000, 3, -1, 7450, 3, 0, 1000));
		g.SetWeely_Sleep_Data(maps(bar, 6, -1, 135));
		g.InitTouch();
		g.UiUpdate();

		RecordingCanvas c = draw(g, 800);
		assertEquals(2160, g.getWidth());
		int red = Color.rgb(192, 12, 48);
		// Bars start slot/3 = 75 past their slot and are 75 wide. Day 0 gives 135 + 75 = 210 and
		// day 3 gives 135 + 3 × 225 + 75 = 885. Day 3's second record takes the next slot, giving
		// 1110. Heights use integer division, so 640 × 5000 / 7600 = 421 and the top is 720 − 421
		// = 299.
		assertEquals(Arrays.asList(new Rect(210, 720 - 640 * 5000 / 7600, 285, 720), new Rect(885, 720 - 640 * 7450 / 7600, 960, 720),
				new Rect(1110, 720 - 640 * 1000 / 7600, 1185, 720)), c.rectsOf(red));
		assertEquals(0f, c.xOf("7600"), 0);
		assertEquals(0f, c.xOf("1900"), 0);
		assertTrue(c.texts.containsAll(Arrays.asList("1", "4", "7", "W")));

		// The x of 920 is inside the 885..960 bar; the popup is placed at 922, next to the bar's
		// centre of 922.5.
		tap(g, 920, 500);
		c = draw(g, 800);
		assertEquals(Arrays.asList(new PointF(922, 75)), c.bitmapAt);
		assertTrue(c.texts.contains("7450"));

		// With the axis moved to 300, the day 0 bar at 210 falls behind it, leaving 2 bars.
		g.setXOffset(300);
		c = draw(g, 800);
		assertEquals(300f, c.xOf("7600"), 0);
		assertEquals(2, c.rectsOf(red).size());

		// Sleep minutes: an 8 hour scale labelled in hours, the popup in hours and minutes.
		g.setGraphTitle("", 3);
		g.setXOffset(0);
		g.InitTouch();
		// Only day 6 has sleep: 7 slots of (2160-135)/8 = 253.
		tap(g, 135 + 6 * 253 + 126, 700);
		c = draw(g, 800);
		assertTrue(c.texts.containsAll(Arrays.asList("8", "6", "4", "2", "2h15m")));
	}
}
