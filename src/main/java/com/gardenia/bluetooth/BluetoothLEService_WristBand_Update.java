/*
 * An Android bound service that owns at most one BluetoothGatt client and turns its callbacks into
 * broadcasts. initialize must succeed before connect does anything. connect opens the link, and
 * the connection callback starts service discovery. After the discovery broadcast, bound callers
 * look up characteristics through getSupportGattServices, enable notifications and write packets.
 * mBluetoothGatt and mBluetoothDeviceAddress are set together by connect and cleared together by
 * close, which also runs on unbind.
 */
package com.gardenia.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * The link to the wristband: one GATT connection, driven by whoever binds this service
 * (FirmwareUpdate, DataProcess). Every event of the connection is sent as a broadcast:
 * connected, disconnected, services discovered, a characteristic read, and each notification,
 * whose bytes come as upper-case hex joined by single spaces ("06 00 00 5E 41 41 41 41"):
 * WRISTBAND_STATUS_RECEIVE under DATA_RECEIVED, WRISTBAND_SEND_IDENTIFY under DATA_IDENTIFY and
 * WRISTBAND_SEND_BLOCK under DATA_BLOCK.
 */
public class BluetoothLEService_WristBand_Update extends Service {

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.WristBand.ACTION_GATT_CONNECTED.Update.NB";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED.Update.NB";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.WristBand.ACTION_GATT_SERVICES_DISCOVERED.Update.NB";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.WristBand.ACTION_DATA_AVAILABLE.Update.NB";
	/**
	 * Despite their names, these three strings are the actions of the notification broadcasts, not
	 * extra keys; the payload goes under DATA_RECEIVED, DATA_IDENTIFY or DATA_BLOCK.
	 */
	public final static String EXTRA_DATA = "com.example.bluetooth.le.WristBand.EXTRA_DATA.Update.NB";
	public final static String EXTRA_DATA_IDENTIFY = "com.example.bluetooth.le.WristBand.EXTRA_DATA.Identify.Update.NB";
	public final static String EXTRA_DATA_BLOCK = "com.example.bluetooth.le.WristBand.EXTRA_DATA.Block.Update.NB";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	public class LocalBinder extends Binder {
		/**
		 * Returns the service instance itself, so a client bound in the same process calls its
		 * methods directly.
		 */
		public BluetoothLEService_WristBand_Update getService() {
			return BluetoothLEService_WristBand_Update.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After this, address and gatt are null, so a later connect builds a new GATT client
		// instead of reconnecting.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				Log.d("DebugMessage", "Connected to GATT server, discovering services");
				// Discovery starts on every connection, whatever status says; characteristics can
				// be looked up only after ACTION_GATT_SERVICES_DISCOVERED.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The broadcast carries no bytes; a reader must take the value from the
				// characteristic itself.
				broadcastUpdate(ACTION_DATA_AVAILABLE);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Both overloads feed the same formatter; which one the platform calls depends on its
			// version.
			broadcastUpdate(characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcastUpdate(characteristic, value);
		}
	};

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(BluetoothGattCharacteristic characteristic, byte[] data) {
		// An empty or null notification sends no broadcast at all.
		if (data == null || data.length == 0) {
			return;
		}
		// Each byte takes at most three characters: two hex digits and one separator, so 8 bytes
		// give 23 characters.
		StringBuilder stringBuilder = new StringBuilder(data.length * 3);
		for (byte byteChar : data) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(' ');
			}
			// Formatter treats a negative byte as unsigned, so the byte -1 becomes "FF", never a
			// longer string.
			stringBuilder.append(String.format("%02X", byteChar));
		}
		// UUID.toString is lower case, matching the constants; every other characteristic,
		// including the status receive one, falls to EXTRA_DATA.
		String uuid = characteristic.getUuid().toString();
		Intent intent;
		if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_IDENTIFY)) {
			intent = new Intent(EXTRA_DATA_IDENTIFY);
			intent.putExtra("DATA_IDENTIFY", stringBuilder.toString());
		} else if (uuid.equals(SampleGattAttributes.WRISTBAND_SEND_BLOCK)) {
			intent = new Intent(EXTRA_DATA_BLOCK);
			intent.putExtra("DATA_BLOCK", stringBuilder.toString());
		} else {
			intent = new Intent(EXTRA_DATA);
			intent.putExtra("DATA_RECEIVED", stringBuilder.toString());
		}
		sendBroadcast(intent);
	}

	public boolean initialize() {
		if (mBluetoothManager == null) {
			// The manager is fetched once, while the adapter is fetched again on each call.
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.d("DebugMessage", "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.d("DebugMessage", "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Reconnects the kept connection to the same device
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			// The callback reports the reconnection; the boolean only says whether the request was
			// accepted.
			return mBluetoothGatt.connect();
		}
		// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
		// Bluetooth address.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		// autoConnect false asks for a direct connection; true here means only that the attempt
		// started.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// The client is kept, so connect with the same address reconnects it; close is what
		// releases it.
		mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		mBluetoothDeviceAddress = null;
	}

	public List<BluetoothGattService> getSupportGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		// Null before connect or after close; the list is filled by service discovery.
		return mBluetoothGatt.getServices();
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// The write's outcome is neither checked nor reported here; a failure shows only as a
		// missing answer on a notified characteristic.
		characteristic.setValue(data);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// The local flag only routes notifications to the callback; the band starts sending them
		// once the client configuration descriptor is written. Without that descriptor, only the
		// local flag changes.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}
}
