/*
 * Keeps the controller list in a static map keyed by MAC in insertion order. The map is loaded
 * from preferences when an instance is built and written back in full after each add, update or
 * remove. Adding also creates a row for the MAC in the app's device store when none exists.
 * getInstance builds a new instance, and so reloads the map, whenever the application object
 * differs from the one the instance was built with.
 */
package com.welvelix.wifilight.xlink.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.xlink.Constant;
import com.welvelix.wifilight.xlink.bean.Device;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// Known controllers, kept as "mac,accessKey;..." under "devices" in the XlinkOfficiaDemo preferences.
public class DeviceManage {
	private static DeviceManage instance;
	public static Map<String, Device> deviceMap = new LinkedHashMap<String, Device>();
	private final Context context;
	private final SharedPreferences preferences;

	private DeviceManage(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
		// The map is static, so it is cleared before loading to drop entries left by an earlier
		// instance.
		deviceMap.clear();
		for (String s : preferences.getString("devices", "").split(";")) {
			// With nothing saved, splitting "" gives one empty piece, which is skipped here.
			if (s.isEmpty()) continue;
			String[] f = s.split(",");
			// Rebuilt devices carry only the product id and MAC; for example, "ACCF23A10001,5"
			// gives that MAC with access key 5.
			Device device = new Device(new XDevice(Constant.PRODUCTID, f[0]));
			device.setAccessKey(Integer.parseInt(f[1]));
			deviceMap.put(f[0], device);
		}
	}

	public static DeviceManage getInstance() {
		if (instance == null || instance.context != SjsyApplication.getApp()) {
			instance = new DeviceManage(SjsyApplication.getApp());
		}
		return instance;
	}

	public ArrayList<Device> getDevices() {
		// Returns a copy in insertion order, so callers can change the list without touching the
		// map.
		return new ArrayList<Device>(deviceMap.values());
	}

	public Device getDevice(String mac) {
		return deviceMap.get(mac);
	}

	public void addDevice(XDevice xDevice) {
		// A known MAC keeps its Device, with its name and access key, and only takes the new
		// XDevice.
		Device device = deviceMap.get(xDevice.getMacAddress());
		if (device == null) {
			device = new Device(xDevice);
		} else {
			device.setxDevice(xDevice);
		}
		addDevice(device);
	}

	public void addDevice(Device device) {
		String mac = device.getMacAddress();
		deviceMap.put(mac, device);
		if (!SjsyApplication.deviceService.wifiLight_isDeviceExists(mac)) {
			byte[] zero = new byte[64];
			SjsyApplication.deviceService.wifiLight_addDevice(mac, device.name, "-1",
					Conversion.BytetohexString(zero, 8), Conversion.BytetohexString(zero, 64),
					Conversion.BytetohexString(zero, 8));
			Log.d("debug", "wifi_device row added: " + mac);
		}
		save();
	}

	public void updateDevice(XDevice xDevice) {
		Device device = deviceMap.get(xDevice.getMacAddress());
		if (device != null) {
			device.setxDevice(xDevice);
			save();
		}
	}

	public void removeDevice(String mac) {
		deviceMap.remove(mac);
		save();
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		for (Device device : deviceMap.values()) {
			sb.append(device.getMacAddress()).append(',').append(device.getAccessKey()).append(';');
		}
		// commit writes synchronously, so the list is stored before the method returns.
		preferences.edit().putString("devices", sb.toString()).commit();
	}
}
