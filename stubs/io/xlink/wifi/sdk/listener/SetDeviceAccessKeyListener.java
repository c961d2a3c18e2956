// Stand-in for the XLink Wi-Fi SDK (no registry serves it). Status: 0 ok, 2 wrong password, 10 offline.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAccessKeyListener {
	void onSetLocalDeviceAccessKey(XDevice device, int status, int messageId);
}
