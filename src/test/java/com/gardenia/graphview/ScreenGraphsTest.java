/*
 * Runs real screens with FedDay as the application, so each screen pulls FedDay's fixed answers
 * and feeds them to its graph view. The tests then draw the graph onto a RecordingCanvas and
 * compare rects, labels, widths and scroll positions with geometry recomputed from the screen
 * width and view height. host attaches a fragment to a bare FragmentActivity and idles the main
 * looper so posted layout and scroll work has run before anything is read.
 */
package com.gardenia.graphview;

import static com.gardenia.graphview.GraphViewDayTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.gardenia.mainframe.main_daily_sep;
import com.gardenia.mainframe.main_graphview;
import com.gardenia.mainframe.main_sleepview;
import com.gardenia.nb.smartband.R;
import com.gardenia.report.Report_Week;
import com.gardenia.ulity.MyHorizontalScroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Each graph fed by its own screen from FedDay's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FedDay.class)
public class ScreenGraphsTest {
	static final int RED = Color.rgb(192, 12, 48);

	/**
	 * commitNow creates the view at once, and the 300 ms idle runs work the fragment posts.
	 */
	static View host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return f.getView();
	}

	/**
	 * Does no measure or layout of its own; it relies on the sizes the hosting activity already
	 * gave the view.
	 */
	static RecordingCanvas draw(View g) {
		RecordingCanvas c = new RecordingCanvas();
		g.draw(c);
		return c;
	}

	static int screenWidth(View v) {
		return ((Activity) v.getContext()).getWindowManager().getDefaultDisplay().getWidth();
	}

	@Test
	public void homeDayGraphDrawsTheStepsScrollsToThemAndShowsATappedDistance() {
		View page = host(new main_graphview());
		MyHorizontalScroll scroll = page.findViewById(R.id.current_scrollview_normal);
		GraphView_no_zoom g = page.findViewById(R.id.current_graph_normal);
		// w/10 divides as an int before the ×1.25. For w = 1080, pitch = (1080 − 154)/15 = 61 and
		// x0 = 108 × 1.25 = 135.
		int w = screenWidth(page), pitch = (w - w / 7) / 15, x0 = (int) (w / 10 * 1.25);
		// For h = 800: ls = 160, top = 80, base = 720.
		int h = g.getHeight(), ls = (h - h / 5) / 4, top = h / 10, base = top + 4 * ls;
		assertTrue(h > 0);

		// Not today: the page scrolls to the first bar (08:00's quarter, slot 32).
		assertEquals(32 * pitch, scroll.getScrollX());
		RecordingCanvas c = draw(g);
		// FedDay's 100 at 08:00 is one label step high in slot 32. Its 400 at 08:30 (510/15 = 34)
		// fills to top. Bars are two thirds of a pitch wide.
		assertEquals(Arrays.asList(new Rect(x0 + 32 * pitch, base - ls, x0 + 32 * pitch + pitch * 2 / 3, base),
				new Rect(x0 + 34 * pitch, top, x0 + 34 * pitch + pitch * 2 / 3, base)), c.rectsOf(RED));
		assertEquals(32f * pitch, c.xOf("400"), 0);

		// The oversized scroll is clamped. The axis label "400" is redrawn at the new scroll x.
		scroll.scrollTo(100000, 0);
		assertTrue(scroll.getScrollX() > 32 * pitch);
		assertTrue(scroll.getScrollX() <= g.GetMaxWidth() + 20 - w);
		assertEquals((float) scroll.getScrollX(), draw(g).xOf("400"), 0);

		// After this click the graph shows the series whose only point is 1.25 at 08:30, on a 1.60
		// scale with 0.40 steps.
		page.findViewById(R.id.main_graph_block2a).performClick();
		scroll.scrollTo(0, 0);
		tap(g, x0 + 34 * pitch + 2, base - 2);
		c = draw(g);
		assertEquals(1, c.bitmapAt.size());
		assertTrue(c.texts.containsAll(Arrays.asList("1.25", "1.60", "0.40")));
	}

	@Test
	public void sleepPageDrawsTheNightAlongItsHours() {
		View page = host(new main_sleepview());
		GraphView_Sleep g = page.findViewById(R.id.current_graph_sleep);
		HorizontalScrollView scroll = page.findViewById(R.id.sleep_status);
		// For w = 1080, q = (1080 − 216)/32 = 27 and x0 = 108.
		int w = screenWidth(page), q = (w - w / 10 * 2) / 32, x0 = w / 10;
		int h = g.getHeight(), base = h - h / 5, span = base - h / 5;
		assertTrue(h > 0);
		// 22:00 to 07:00: 36 quarters.
		assertEquals(w / 10 * 2 + 36 * q, g.getWidth());

		RecordingCanvas c = draw(g);
		// Times count from 22:00 (1320). Deep 1380 starts 60 min in, which is 4 quarters, and ends
		// at 8 at full height. Light 1440 starts at 8 quarters, and its 345 minutes end at minute
		// 465, two thirds high.
		assertEquals(Arrays.asList(new Rect(x0 + 4 * q, base - span, x0 + 8 * q, base)), c.rectsOf(Color.rgb(45, 87, 160)));
		assertEquals(Arrays.asList(new Rect(x0 + 8 * q, base - span * 2 / 3, x0 + 465 * q / 15, base)), c.rectsOf(Color.rgb(28, 177, 238)));
		// The wake run begun before 22:00 is cut at the time line's start.
		assertEquals(Arrays.asList(new Rect(x0, base - span / 3, x0 + 20 * q / 15, base), new Rect(x0 + 465 * q / 15, base - span / 3, x0 + 480 * q / 15, base)),
				c.rectsOf(Color.rgb(252, 128, 37)));
		assertTrue(c.texts.containsAll(Arrays.asList("22", "23", "0", "7")));

		// The scroll is clamped to the child's width minus the scroll view's inner width.
		scroll.scrollTo(w, 0);
		assertEquals(g.getWidth() - scroll.getWidth() + scroll.getPaddingLeft() + scroll.getPaddingRight(), scroll.getScrollX());
		// x0 + 20q falls inside the light run (8q to 31q), whose 345 minutes read 5h45m.
		tap(g, x0 + 20 * q, base - 1);
		assertTrue(draw(g).texts.contains("5h45m"));
	}

	@Test
	public void dailyDetailGraphStepsThroughTheZoomLevels() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), main_daily_sep.class)
				.putExtra("Activity_Type", 0).putExtra("Activity_Time", System.currentTimeMillis());
		Activity a = Robolectric.buildActivity(main_daily_sep.class, i).setup().get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		FedDay data = (FedDay) a.getApplication();
		GraphView_sep_zoom g = a.findViewById(R.id.daily_sep_summary_graph_normal);
		MyHorizontalScroll scroll = a.findViewById(R.id.daily_sep_summary_scrollview_normal);
		int w = screenWidth(g), pitch = (w - w / 7) / 15, x0 = (int) (w / 10 * 1.25);

		// The screen loads zoom 2 through LoadSimpleData, which FedDay records in simpleZoom.
		assertEquals(2, data.simpleZoom);
		assertEquals(x0 + 97 * pitch, g.getWidth());
		assertEquals(32 * pitch, scroll.getScrollX());

		// Zoom 3 has 5 minute slots: the view scrolls to 480/5 = 96, and the 08:30 bar sits at
		// 510/5 = 102.
		a.findViewById(R.id.daily_sep_plus).performClick();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(3, data.simpleZoom);
		assertEquals(x0 + 289 * pitch, g.getWidth());
		assertEquals(96 * pitch, scroll.getScrollX());
		RecordingCanvas c = draw(g);
		assertEquals(x0 + 102 * pitch, c.rectsOf(RED).get(1).left);
		assertEquals((float) scroll.getScrollX(), c.xOf("400"), 0);

		// Three clicks take zoom 3 down to 0; the assertion shows the fourth leaves it at 0.
		a.findViewById(R.id.daily_sep_minus).performClick();
		a.findViewById(R.id.daily_sep_minus).performClick();
		a.findViewById(R.id.daily_sep_minus).performClick();
		a.findViewById(R.id.daily_sep_minus).performClick();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(0, data.simpleZoom);
		// Hourly: both points in 08:00's bar.
		assertEquals(x0 + 25 * pitch, g.getWidth());
		assertEquals(1, draw(g).rectsOf(RED).size());
	}

	@Test
	public void weekReportDrawsItsDaysAndKeepsTheAxisInViewWhenScrolled() {
		View page = host(new Report_Week());
		GraphView_Week g = page.findViewById(R.id.report_graph_week);
		MyHorizontalScroll scroll = page.findViewById(R.id.report_graph_scroll);
		// The two-screen-wide graph is divided by 8 around its 7 day slots; FedDay's bars are day
		// 0 and day 3.
		int w = screenWidth(page), x0 = (int) (w / 10 * 1.25), slot = (2 * w - x0) / 8;
		assertEquals(2 * w, g.getWidth());

		RecordingCanvas c = draw(g);
		assertEquals(2, c.rectsOf(RED).size());
		assertEquals(x0 + 3 * slot + slot / 3, c.rectsOf(RED).get(1).left);
		scroll.scrollTo(w / 2, 0);
		assertEquals((float) (w / 2), draw(g).xOf("5700"), 0);
	}
}
