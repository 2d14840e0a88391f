/*
 * Drives BluetoothLEService_WristBand_Update against StandInBand under Robolectric and records
 * every broadcast on six actions. It checks the connect events first. It then finds four
 * characteristics by UUID, enables notifications on three, writes to each and checks the hex
 * strings broadcast. Last, it disconnects. Broadcasts are delivered on the main looper, so each
 * phase idles it before asserting.
 */
package com.gardenia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.gardenia.stubs.StandInBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The service's broadcasts: connection events, and each notification as hex under its characteristic's action. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLEServiceTest {

	/**
	 * Each action listened to is PREFIX, a name, then ".Update.NB".
	 */
	private static final String PREFIX = "com.example.bluetooth.le.WristBand.";

	@Test
	public void eventsAndNotificationsAreBroadcastAsFirmwareUpdateReadsThem() {
		Context app = RuntimeEnvironment.getApplication();
		// Installed on the application before the service is built and initialized.
		StandInBand.install(app);
		final List<String> heard = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"ACTION_GATT_CONNECTED", "ACTION_GATT_DISCONNECTED", "ACTION_GATT_SERVICES_DISCOVERED",
				"EXTRA_DATA", "EXTRA_DATA.Identify", "EXTRA_DATA.Block"})
			filter.addAction(PREFIX + action + ".Update.NB");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unset extras concatenate as "null" and are removed. A connect event carries
				// none, so "nullnullnull" becomes "" and the entry reads "ACTION_GATT_CONNECTED "
				// with a trailing space.
				String data = intent.getStringExtra("DATA_RECEIVED") + intent.getStringExtra("DATA_IDENTIFY") + intent.getStringExtra("DATA_BLOCK");
				// PREFIX + "EXTRA_DATA.Identify.Update.NB" is recorded as "EXTRA_DATA.Identify".
				heard.add(intent.getAction().substring(PREFIX.length()).replace(".Update.NB", "") + " " + data.replace("null", ""));
			}
		}, filter);

		BluetoothLEService_WristBand_Update service = Robolectric.buildService(BluetoothLEService_WristBand_Update.class).create().get();
		assertTrue(service.initialize());
		assertTrue(service.connect(StandInBand.ADDRESS));
		// Runs the posted work so the broadcasts arrive before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ACTION_GATT_CONNECTED ", "ACTION_GATT_SERVICES_DISCOVERED "), heard);

		heard.clear();
		BluetoothGattCharacteristic request = null, receive = null, identify = null, block = null;
		// Scans every service's characteristics and matches their UUID strings against
		// SampleGattAttributes.
		for (BluetoothGattService s : service.getSupportGattServices())
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				String uuid = c.getUuid().toString();
				if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_REQUEST)) request = c;
				if (uuid.equals(SampleGattAttributes.WRISTBAND_STATUS_RECEIVE)) receive = c;
				if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) identify = c;
				if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) block = c;
			}
		// Notifications go on receive, identify and block; request is only written to.
		service.setCharacteristicNotification(receive, true);
		service.setCharacteristicNotification(identify, true);
		service.setCharacteristicNotification(block, true);
		service.writeCharacteristic(request, new byte[] {0x21});
		service.writeCharacteristic(identify, new byte[] {0x06, 0x00, 0x00, 0x5E});
		// Nineteen zero bytes written to the block characteristic.
		byte[] first = new byte[19];
		service.writeCharacteristic(block, first);
		shadowOf(Looper.getMainLooper()).idle();
		// Upper-case hex bytes separated by spaces, in arrival order; the one request write is
		// expected to bring two EXTRA_DATA broadcasts.
		assertEquals(List.of("EXTRA_DATA 21 00 05 00 76 32 2E 37 32", "EXTRA_DATA FF FF 3F",
				"EXTRA_DATA.Identify 06 00 00 5E 41 41 41 41", "EXTRA_DATA.Block 01 00"), heard);

		heard.clear();
		// After disconnect, only the disconnected event may arrive.
		service.disconnect();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ACTION_GATT_DISCONNECTED "), heard);
	}
}
