/*
 * Shared constants: the product id that DeviceManage gives each rebuilt XDevice, and four intent
 * action strings in the app's package namespace.
 */
package com.welvelix.wifilight.xlink;

public class Constant {
	// product id the lamp controllers are scanned by
	public static final String PRODUCTID = "welvelix-wifilight-controller";

	public static final String BROADCAST_ON_START = "com.welvelix.wifilight.xlink.ON_START";
	public static final String BROADCAST_ON_LOGIN = "com.welvelix.wifilight.xlink.ON_LOGIN";
	public static final String BROADCAST_DEVICE_CHANGED = "com.welvelix.wifilight.xlink.DEVICE_CHANGED";
	public static final String BROADCAST_RECVPIPE = "com.welvelix.wifilight.xlink.RECVPIPE";
}
