package com.ellaza.android.maps.util;

/**
 * What the map requests tell the server about the device and client.
 */
public class DeviceInfo {
	public static String imei = "000000000000000";
	public static String mapVersion = "1.0";
	public static String clientId = "android";
}
