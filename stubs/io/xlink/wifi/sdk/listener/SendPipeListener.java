// Stand-in for the XLink Wi-Fi SDK (no registry serves it).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SendPipeListener {
	void onSendLocalPipeData(XDevice device, int code, int messageId);
}
