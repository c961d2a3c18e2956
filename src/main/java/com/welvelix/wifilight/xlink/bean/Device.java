/*
 * Wraps an SDK XDevice with app-side fields: a name copied from the device when built, an access
 * key that DeviceManage saves, and select and status, with select starting at -1.
 */
package com.welvelix.wifilight.xlink.bean;

import io.xlink.wifi.sdk.XDevice;

public class Device {
	private XDevice xDevice;
	private int accessKey;
	public String name;
	public int select = -1;
	public int status;

	public Device(XDevice xDevice) {
		this.xDevice = xDevice;
		name = xDevice.getDeviceName();
	}

	public XDevice getXDevice() {
		return xDevice;
	}

	public void setxDevice(XDevice xDevice) {
		this.xDevice = xDevice;
	}

	public String getMacAddress() {
		return xDevice.getMacAddress();
	}

	public int getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	public boolean isConnect() {
		// Any non-negative connect state from the SDK counts as connected.
		return xDevice.getDevcieConnectStates() >= 0;
	}
}
