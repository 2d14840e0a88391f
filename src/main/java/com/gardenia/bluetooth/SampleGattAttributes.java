package com.gardenia.bluetooth;

public class SampleGattAttributes {
	public static String WRISTBAND_ADVERT_SERVICE = "";
	public static String WRISTBAND_STATUS_REQUEST = "";
	public static String WRISTBAND_STATUS_RECEIVE = "";
	public static String WRISTBAND_USER_INFO = "";
	public static String WRISTBAND_FIRMWARE_SERVICE = "";
	public static String WRISTBAND_SEND_IDENTIFY = "";
	public static String WRISTBAND_SEND_BLOCK = "";
}
