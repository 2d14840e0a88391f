package com.gardenia.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public class BluetoothLEService_WristBand_Update extends Service {

	public class LocalBinder extends Binder {
		public BluetoothLEService_WristBand_Update getService() {
			return BluetoothLEService_WristBand_Update.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() { return false; }
	public boolean connect(String address) { return false; }
	public void disconnect() { }
	public void close() { }
	public List<BluetoothGattService> getSupportGattServices() { return null; }
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) { }
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) { }
}
