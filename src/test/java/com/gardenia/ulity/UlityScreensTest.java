/*
 * Hosts app screens under Robolectric with FedDay as the application: the home data page, the
 * month report and the firmware update screen. Each test then reads back what their widgets draw
 * into a RecordingCanvas or set as a title.
 */
package com.gardenia.ulity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;

import com.gardenia.firmware.FirmwareUpdate;
import com.gardenia.graphview.FedDay;
import com.gardenia.graphview.GraphView_Month;
import com.gardenia.graphview.RecordingCanvas;
import com.gardenia.mainframe.main_dataview;
import com.gardenia.nb.smartband.R;
import com.gardenia.report.Report_Month;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The widgets as their screens use them, fed by FedDay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FedDay.class)
public class UlityScreensTest {

	/**
	 * commitNow runs the fragment's view creation before returning, so getView() is already set
	 * when it is read here.
	 */
	static View host(android.support.v4.app.Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f.getView();
	}

	static float sweep(View page, int id) {
		RecordingCanvas c = new RecordingCanvas();
		page.findViewById(id).draw(c);
		return c.arcs.size() < 2 ? 0 : c.arcs.get(1)[1];
	}

	@Test
	public void homeArcsFillToTheDaysShareOfEachGoalThenFollowLiveTotals() {
		View page = host(new main_dataview());
		// One second of simulated time is enough for the animated fill that ArcProgressbarTest
		// shows to end.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// 7500 of 10000 steps, 2500 of 5000 kcal, 6.25 of 10 km.
		assertEquals(202.5f, sweep(page, R.id.step_progress), 0.01);
		// Each sweep is the share times 270: 7500/10000 gives 202.5, 2500/5000 gives 135, and
		// 6.25/10 gives 168.75.
		assertEquals(135f, sweep(page, R.id.burn_progress), 0.01);
		assertEquals(168.75f, sweep(page, R.id.dis_progress), 0.01);

		// Live totals at once: the goal reached fills the arc.
		((main_dataview) ((FragmentActivity) page.getContext()).getSupportFragmentManager().getFragments().get(0)).DataShake();
		shadowOf(Looper.getMainLooper()).idle();
		// idle() runs only what is due now and leaves the clock alone, so these values appear
		// without animation. 54 and 67.5 are a fifth and a quarter of 270.
		assertEquals(270f, sweep(page, R.id.step_progress), 0);
		assertEquals(54f, sweep(page, R.id.burn_progress), 0.01);
		assertEquals(67.5f, sweep(page, R.id.dis_progress), 0.01);
	}

	@Test
	public void scrollingTheMonthReportMovesItsGraphsAxis() {
		View page = host(new Report_Month());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MyHorizontalScroll scroll = page.findViewById(R.id.report_graph_scroll);
		GraphView_Month g = page.findViewById(R.id.report_graph_month);
		scroll.scrollTo(150, 0);
		RecordingCanvas c = new RecordingCanvas();
		g.draw(c);
		// Steps 7450 at most: the 7600 label stands at the scroll offset.
		assertEquals(150f, c.xOf("7600"), 0);
	}

	@Test
	public void firmwareTitleIsDrawnInTheAppFont() {
		// Only create() runs, so the checks rely on the title being set during onCreate.
		Activity a = Robolectric.buildActivity(FirmwareUpdate.class).create().get();
		Spanned title = (Spanned) a.getActionBar().getTitle();
		CustomTypefaceSpan[] spans = title.getSpans(0, title.length(), CustomTypefaceSpan.class);
		assertEquals(1, spans.length);
		TextPaint draw = new TextPaint(), measure = new TextPaint();
		// Both the draw and the measure state are checked, so that text is measured in the face it
		// is drawn in. assertSame demands the very same Typeface instance.
		spans[0].updateDrawState(draw);
		spans[0].updateMeasureState(measure);
		// ShadowLegacyTypeface keeps the font description the Typeface was built from, which is
		// how the asset's name is read back here.
		assertEquals("SmartWatch_Fonts.ttf", ((ShadowLegacyTypeface) Shadow.extract(draw.getTypeface())).getFontDescription().getFamilyName());
		assertSame(draw.getTypeface(), measure.getTypeface());
	}
}
