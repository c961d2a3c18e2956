// Stand-in for the XLink Wi-Fi SDK (no registry serves it): a device data point (the simulated controllers have none).
package io.xlink.wifi.sdk.bean;

public class DataPoint {
}
