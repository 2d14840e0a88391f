/*
 * Passes GATT writes, connects, disconnects and closes to the installed StandInBand. Descriptor
 * writes skip Robolectric's handling and always report success, whereas Android's BluetoothGatt
 * returns false or an error code when a write cannot be started.
 */
package com.gardenia.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the stand-in wristband (see StandInBand): Robolectric's BluetoothGatt shadow, passing the
 * app's writes, descriptor writes, reconnects, disconnects and closes to the band installed.
 * Registered with shadows= in src/test/resources/robolectric.properties; with no band installed it
 * is Robolectric's own.
 */
@Implements(BluetoothGatt.class)
public class ShadowBandGatt extends ShadowBluetoothGatt {

	@RealObject
	private BluetoothGatt Real;

	private static StandInBand Band() {
		return StandInBand.get();
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean written = super.writeCharacteristic(characteristic);
		if (Band() != null)
			Band().Written(Real, characteristic.getUuid(), characteristic.getValue());
		return written;
	}

	@Implementation(minSdk = 33)
	@Override
	protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
		int written = super.writeCharacteristic(characteristic, value, writeType);
		if (Band() != null)
			Band().Written(Real, characteristic.getUuid(), value);
		return written;
	}

	@Implementation
	@Override
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		if (Band() != null)
			Band().DescriptorWritten(Real, descriptor, descriptor.getValue());
		return true;
	}

	@Implementation(minSdk = 33)
	@Override
	protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
		if (Band() != null)
			Band().DescriptorWritten(Real, descriptor, value);
		return BluetoothGatt.GATT_SUCCESS;
	}

	@Implementation
	@Override
	protected boolean connect() {
		boolean connecting = super.connect();
		if (Band() != null)
			Band().Connecting(Real);
		return connecting;
	}

	@Implementation
	@Override
	protected void disconnect() {
		super.disconnect();
		if (Band() != null)
			Band().Disconnecting(Real);
	}

	@Implementation
	@Override
	protected void close() {
		super.close();
		if (Band() != null)
			Band().Closing(Real);
	}

	@Resetter
	public static void reset() {
		StandInBand.reset();
	}
}
