package com.gardenia.stubs;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Part of the stand-in wristband (see StandInBand): Robolectric's BluetoothAdapter shadow, telling
 * the band installed of each LE scan started, so that the scan sees the band advertising.
 * Registered with shadows= in src/test/resources/robolectric.properties; with no band installed it
 * is Robolectric's own.
 */
@Implements(BluetoothAdapter.class)
public class ShadowBandAdapter extends ShadowBluetoothAdapter {

	@RealObject
	private BluetoothAdapter Real;

	@Implementation
	@Override
	protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(callback);
		StandInBand.ScanStarted(Real, callback);
		return started;
	}

	@Implementation
	@Override
	protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(serviceUuids, callback);
		StandInBand.ScanStarted(Real, callback);
		return started;
	}

	/** Robolectric's own reset of the adapter between tests. */
	@Resetter
	public static void resetAdapter() {
		ShadowBluetoothAdapter.reset();
	}
}
