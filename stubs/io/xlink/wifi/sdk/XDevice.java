// Stand-in for the XLink Wi-Fi SDK (no registry serves it): a device handle, its state is kept by XlinkAgent.
package io.xlink.wifi.sdk;

public class XDevice {
	private final String productId;
	private final String macAddress;

	public XDevice(String productId, String macAddress) {
		this.productId = productId;
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getDeviceName() {
		XlinkAgent.Controller c = XlinkAgent.getInstance().controllers.get(macAddress);
		return c != null ? c.name : macAddress;
	}

	public boolean isLAN() {
		return XlinkAgent.getInstance().connected.contains(macAddress);
	}

	public int getDevcieConnectStates() {
		return isLAN() ? 0 : -1;
	}

	public boolean isInit() {
		XlinkAgent.Controller c = XlinkAgent.getInstance().controllers.get(macAddress);
		return c != null && c.init;
	}

	@Override
	public String toString() {
		return "XDevice{mac=" + macAddress + ", productId=" + productId + "}";
	}
}
