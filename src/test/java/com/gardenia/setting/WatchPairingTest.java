package com.gardenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;
import com.gardenia.stubs.StandInBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Pairing from WatchPairing's button with the stand-in band, and unpairing. */
@RunWith(RobolectricTestRunner.class)
public class WatchPairingTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
	}

	/**
	 * Runs each main-looper task that falls due within ms of simulated time. Delayed work posted
	 * by the screen or the band runs only when the clock is moved here.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * ProgressDialog has no getter for its message, so the text is read from the platform's
	 * android.R.id.message view inside the dialog.
	 */
	private static String message(ProgressDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void pairingStoresAndShowsTheBandAndUnpairingClearsIt() {
		// The band has to be installed before the activity is built, so that the scans and GATT
		// calls the screen makes reach it through the shadows.
		StandInBand band = StandInBand.install(app);
		ActivityController<WatchPairing> controller = Robolectric.buildActivity(WatchPairing.class).setup();
		WatchPairing screen = controller.get();
		screen.findViewById(R.id.pair_sep_pbutton).performClick();
		// Three seconds of simulated time are expected to cover the whole pairing, from scan to
		// stored version and model.
		idle(3000);

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Pair_Device_paired), message(dialog));
		assertEquals(StandInBand.ADDRESS, prefs.getString("Pairing_Device_Address", "----"));
		assertEquals("v2.72", prefs.getString("Pairing_Device_Version", "----"));
		assertEquals("NB-01", prefs.getString("Pairing_Device_MODEL", "---"));
		assertEquals(StandInBand.ADDRESS, ((TextView) screen.findViewById(R.id.pair_sep_ID_val)).getText().toString());
		assertEquals("v2.72", ((TextView) screen.findViewById(R.id.pair_sep_firmware_val)).getText().toString());
		assertTrue(band.isPaired());
		assertTrue(band.isConnected());

		// The extra 2.5 s runs any work the pairing left posted before the same button is pressed
		// again, this time to unpair.
		idle(2500);
		screen.findViewById(R.id.pair_sep_pbutton).performClick();
		idle(100);
		// The default here is "x", not "----", so a missing key fails the assert; only a value
		// written back as "----" passes.
		assertEquals("----", prefs.getString("Pairing_Device_Address", "x"));
		assertEquals("----", ((TextView) screen.findViewById(R.id.pair_sep_ID_val)).getText().toString());
		assertEquals(false, band.isConnected());
	}

	/**
	 * The dialog is taken from the first activity before recreate(). The pairing result must still
	 * reach the new activity's label, and the old dialog must end up dismissed.
	 */
	@Test
	public void aScreenRecreatedWhilePairingShowsTheBandAndLeavesNoDialogOpen() {
		StandInBand.install(app);
		ActivityController<WatchPairing> controller = Robolectric.buildActivity(WatchPairing.class).setup();
		controller.get().findViewById(R.id.pair_sep_pbutton).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		controller.recreate();
		idle(3000);
		assertFalse(dialog.isShowing());
		assertEquals(StandInBand.ADDRESS, ((TextView) controller.get().findViewById(R.id.pair_sep_ID_val)).getText().toString());
	}

	/**
	 * The band stays out of range. At 29 s the dialog still says pairing and by 30.5 s it says not
	 * found, so the search gives up between those two marks of simulated time.
	 */
	@Test
	public void pairingWithNoBandInRangeEndsNotFound() {
		StandInBand.install(app).setInRange(false);
		WatchPairing screen = Robolectric.buildActivity(WatchPairing.class).setup().get();
		screen.findViewById(R.id.pair_sep_pbutton).performClick();
		idle(29000);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Pair_Device_pairing), message(dialog));
		idle(1500);
		assertEquals(app.getString(R.string.Pair_Device_not_find), message(dialog));
		// The default equals the placeholder, so this passes whether the key is absent or reset;
		// either way no address was stored.
		assertEquals("----", prefs.getString("Pairing_Device_Address", "----"));
		assertEquals("----", ((TextView) screen.findViewById(R.id.pair_sep_ID_val)).getText().toString());
	}
}
