// Stand-in for the XLink Wi-Fi SDK (no registry serves it): a cloud event notice.
package io.xlink.wifi.sdk.bean;

public class EventNotify {
	public byte notyfyFlags;
	public int formId;
	public int messageId;
	public byte messageType;
	public byte[] notifyData;
}
