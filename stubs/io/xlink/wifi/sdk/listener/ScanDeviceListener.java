// Stand-in for the XLink Wi-Fi SDK (no registry serves it).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
	void onGotDeviceByScan(XDevice device);
}
