package com.gardenia.bluetooth;

/**
 * The wristband's GATT UUIDs, lower-case as BluetoothGattService.getUuid().toString() and
 * BluetoothGattCharacteristic.getUuid().toString() give them.
 *
 * The band advertises WRISTBAND_ADVERT_SERVICE as its complete list of 128-bit service UUIDs,
 * right after the flags: bytes 13 and 14 of its scan record are then 00 FB, which is how the scan
 * callbacks recognise it. Requests go to WRISTBAND_STATUS_REQUEST, settings packets to
 * WRISTBAND_USER_INFO, and the answers are notified on WRISTBAND_STATUS_RECEIVE. The firmware
 * service takes the OAD image identify and the image blocks, and notifies on both.
 */
public class SampleGattAttributes {
	public static String WRISTBAND_ADVERT_SERVICE = "4e610001-b2d0-fb00-a1e2-0a1b2c3d4e5f";
	public static String WRISTBAND_STATUS_REQUEST = "4e610002-b2d0-fb00-a1e2-0a1b2c3d4e5f";
	public static String WRISTBAND_STATUS_RECEIVE = "4e610003-b2d0-fb00-a1e2-0a1b2c3d4e5f";
	public static String WRISTBAND_USER_INFO = "4e610004-b2d0-fb00-a1e2-0a1b2c3d4e5f";
	public static String WRISTBAND_FIRMWARE_SERVICE = "f000ffc0-0451-4000-b000-000000000000";
	public static String WRISTBAND_SEND_IDENTIFY = "f000ffc1-0451-4000-b000-000000000000";
	public static String WRISTBAND_SEND_BLOCK = "f000ffc2-0451-4000-b000-000000000000";
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
