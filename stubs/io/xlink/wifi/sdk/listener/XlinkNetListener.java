// Stand-in for the XLink Wi-Fi SDK (no registry serves it): the SDK's network listener.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;

import java.util.List;

public interface XlinkNetListener {
	void onStart(int code);

	void onLogin(int code);

	void onLocalDisconnect(int code);

	void onDisconnect(int code);

	void onDeviceStateChanged(XDevice xDevice, int state);

	void onEventNotify(EventNotify eventNotify);

	void onRecvPipeData(short cmd, XDevice xDevice, byte[] data);

	void onRecvPipeSyncData(short cmd, XDevice xDevice, byte[] data);

	void onDataPointUpdate(XDevice xDevice, List<DataPoint> dataPoints, int code);
}
