/*
 * Runs FirmwareUpdate under Robolectric as Setting's upgrade row opens it, against a
 * FirmwareFtpServer and a paired StandInBand. setUp starts a fresh server and tearDown stops it.
 * Each test sets the preferences and band, opens the screen and taps update. It then polls the
 * latest dialog with until, accepts the offer where there is one, and checks the final message,
 * the band's images and version, and the stored version.
 */
package com.gardenia.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.gardenia.nb.smartband.R;
import com.gardenia.setting.Setting;
import com.gardenia.stubs.FirmwareFtpServer;
import com.gardenia.stubs.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

/** Firmware update from Setting's upgrade row, with the FTP stand-in and the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

	private Context app;
	private SharedPreferences prefs;
	/**
	 * One test replaces this server with its own, so tearDown stops whichever one is current.
	 */
	private FirmwareFtpServer ftp;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
		ftp = FirmwareFtpServer.start();
	}

	@After
	public void tearDown() throws Exception {
		ftp.stop();
	}

	/** Idles the main looper, letting FirmwareUpdate's threads and timers run, until done (false after realMs). */
	private static boolean until(BooleanSupplier done, long realMs) throws InterruptedException {
		// The limit is in real time, not looper time. Each round advances the main looper by 500
		// ms and sleeps 1 ms so other threads move on, so realMs 10000 gives up after ten real
		// seconds however many rounds ran.
		long giveUp = System.currentTimeMillis() + realMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > giveUp)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(1);
		}
		return true;
	}

	private static String latestMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when there is no dialog or no message view, so the callers' equals checks
		// never meet null.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** The new version is offered: the latest dialog asks, rather than shows progress. */
	private static boolean offered() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog);
	}

	/** Opens FirmwareUpdate from Setting's upgrade row and taps its update button. */
	private FirmwareUpdate openAndCheck() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.upgradeRow).performClick();
		// The row click only records the intent; the test builds FirmwareUpdate from it itself.
		Intent upgrade = shadowOf(setting).getNextStartedActivity();
		assertEquals(FirmwareUpdate.class.getName(), upgrade.getComponent().getClassName());
		FirmwareUpdate screen = Robolectric.buildActivity(FirmwareUpdate.class, upgrade).setup().get();
		screen.findViewById(R.id.Go_Update).performClick();
		return screen;
	}

	@Test
	public void aBandOnTheNewestVersionIsToldSo() throws Exception {
		StandInBand.installPaired(app);
		// The stored version equals the one offered in the next test, so the check should end in
		// the newest-version message.
		prefs.edit().putString("Pairing_Device_Version", "v2.80").commit();
		openAndCheck();
		String newest = app.getString(R.string.Firmware_Update_Dialog_Update_Newest);
		// Passing latestMessage as the assertion message shows the last text on failure.
		assertTrue(latestMessage(), until(() -> latestMessage().equals(newest), 10000));
	}

	@Test
	public void anOlderBandIsFlashedThroughBothImagesAndRestored() throws Exception {
		StandInBand band = StandInBand.installPaired(app);
		band.setName("NB-01_2541");					// a CC2541 band: image A imageA_2541_v07.bin, /Wristband/8/
		prefs.edit().putString("Pairing_Device_MODEL", "NB-01_2541").commit();
		// Read before the update and compared at the end, so the user data must come back
		// unchanged.
		byte[] userData = band.getUserData();
		openAndCheck();
		assertTrue(until(FirmwareUpdateTest::offered, 10000));
		assertEquals(String.format(app.getString(R.string.Firmware_Update_Dialog_Update_File_New_Version_Find), "v2.80"), latestMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String finished = app.getString(R.string.Firmware_Update_Dialog_Update_Finished);
		// Flashing both images gets up to ninety real seconds.
		assertTrue(latestMessage(), until(() -> latestMessage().equals(finished), 90000));
		// Image A is compared with the app's asset, image B with the server folder's file.
		try (InputStream imageA = app.getAssets().open("imageA_2541_v07.bin")) {
			assertArrayEquals(imageA.readAllBytes(), band.getImageA());
		}
		assertArrayEquals(Files.readAllBytes(new File(FirmwareFtpServer.ROOT, "Wristband/8/v280.bin").toPath()), band.getImageB());
		assertEquals("v2.80", band.getVersion());
		assertEquals("v2.80", prefs.getString("Pairing_Device_Version", "----"));
		assertArrayEquals(userData, band.getUserData());
	}

	@Test
	public void anImageWhoseCrcBeginsWithZeroIsFlashed() throws Exception {
		// The test's own server: image B "v2.93", its last byte set so that its CRC32 is 0xxxxxxx.
		byte[] image = Files.readAllBytes(new File(FirmwareFtpServer.ROOT, "Wristband/0/v280.bin").toPath());
		// Writes the five ASCII bytes of "v2.93" at offset 16; the band reports that version
		// afterwards.
		System.arraycopy("v2.93".getBytes(StandardCharsets.US_ASCII), 0, image, 16, 5);
		CRC32 crc = new CRC32();
		do {
			image[image.length - 1]++;
			// CRC32 accumulates across update calls, so it is reset before each new total; the
			// byte increment wraps within the byte.
			crc.reset();
			crc.update(image);
		} while (crc.getValue() >>> 28 != 0);
		File root = Files.createTempDirectory("ftp").toFile(), folder = new File(root, "Wristband/0");
		folder.mkdirs();
		Files.write(new File(folder, "v293.bin").toPath(), image);
		// %08X keeps the leading zero: a CRC of 0x0ABCDEF1 is written as "0ABCDEF1".
		Files.write(new File(folder, "firmware_android.ini").toPath(), String.format("v1.0.0 v293 %08X\n", crc.getValue()).getBytes(StandardCharsets.US_ASCII));
		// The shared server is stopped before one serving the temporary root is started.
		ftp.stop();
		ftp = FirmwareFtpServer.start(root);

		StandInBand band = StandInBand.installPaired(app);
		openAndCheck();
		assertTrue(until(FirmwareUpdateTest::offered, 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String finished = app.getString(R.string.Firmware_Update_Dialog_Update_Finished);
		assertTrue(latestMessage(), until(() -> latestMessage().equals(finished), 90000));
		assertArrayEquals(image, band.getImageB());
		assertEquals("v2.93", band.getVersion());
		assertEquals("v2.93", prefs.getString("Pairing_Device_Version", "----"));
	}

	@Test
	public void aServerCopyWithAWrongCrcEndsInTheErrorMessage() throws Exception {
		StandInBand band = StandInBand.installPaired(app);
		band.setName("NB-02");						// firmware line 2: /Wristband/1/, a damaged copy
		prefs.edit().putString("Pairing_Device_MODEL", "NB-02").commit();
		openAndCheck();
		assertTrue(until(FirmwareUpdateTest::offered, 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String error = app.getString(R.string.Firmware_Update_Dialog_Update_Other_Error);
		// The error must show within ten seconds.
		assertTrue(latestMessage(), until(() -> latestMessage().equals(error), 10000));
		// Idles three more real seconds, ignoring the result since it can only time out, and then
		// requires the error to still be the latest message.
		until(() -> false, 3000);
		assertEquals(error, latestMessage());
		// No image A reaches the band, and the stored version stays "v2.72".
		assertNull(band.getImageA());
		assertEquals("v2.72", prefs.getString("Pairing_Device_Version", "----"));
	}
}
