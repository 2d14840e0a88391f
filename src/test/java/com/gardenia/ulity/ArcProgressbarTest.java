/*
 * Checks ArcProgressbar's sweep by drawing it into a RecordingCanvas. A value set without
 * animation above the max fills the full 270 degree track, and an animated value starts at zero
 * and grows to its share as simulated time passes.
 */
package com.gardenia.ulity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardenia.graphview.RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArcProgressbarTest {

	/** The sweep of the progress arc drawn now (the first arc is the 270 degree track). */
	static float sweep(ArcProgressbar arc) {
		// A 200 by 200 layout gives the view a size to draw at. Index 1 of each recorded arc is
		// its sweep.
		arc.layout(0, 0, 200, 200);
		RecordingCanvas c = new RecordingCanvas();
		arc.draw(c);
		assertEquals(270f, c.arcs.get(0)[1], 0);
		// Fewer than two arcs means no progress arc was drawn, which counts as a sweep of 0.
		return c.arcs.size() < 2 ? 0 : c.arcs.get(1)[1];
	}

	@Test
	public void animatedFillStartsEmptyAndGrowsToItsShareWhilePastMaxIsFull() {
		ArcProgressbar arc = new ArcProgressbar(RuntimeEnvironment.getApplication(), null);
		arc.setMaxProgress(10000);
		arc.setProgressNotInUiThreadNoAnimation(12000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(270f, sweep(arc), 0);

		arc.setProgressNotInUiThread(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, sweep(arc), 0);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		float part = sweep(arc);
		assertTrue(part > 0 && part < 135);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// 5000 of 10000 is half of 270, which is 135. After 700 ms of simulated time in total the
		// animation has ended.
		assertEquals(135f, sweep(arc), 0.01);
	}
}
