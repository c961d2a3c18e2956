// Stand-in for the XLink Wi-Fi SDK (no registry serves it). Codes: 0 LAN connected, 1 cloud, 102 wrong access key.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
	void onConnectDevice(XDevice device, int codeEvent);
}
