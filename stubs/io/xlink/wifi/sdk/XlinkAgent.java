// Stand-in for the XLink Wi-Fi SDK (no registry serves it). It simulates the lamp controllers listed in a
// settings file (system property "xlink.controllers", default stubs/controllers.properties), answers the
// search and set-password frames, prints every frame a controller receives, and calls back on the main thread.
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class XlinkAgent {
	private static XlinkAgent instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<XlinkNetListener> listeners = new ArrayList<XlinkNetListener>();
	final Map<String, Controller> controllers = new LinkedHashMap<String, Controller>();
	private final Set<String> inited = new HashSet<String>();
	final Set<String> connected = new HashSet<String>();
	private boolean started, loggedIn;
	private int messageId;

	// A simulated controller: lamp type per slot, colour-temperature range in hundreds of K, app password.
	static class Controller {
		String name;
		byte[] types = new byte[64];
		int minCct, maxCct;
		byte[] password = new byte[2];
		int accessKey = 1234;
		boolean init;

		byte[] receive(byte[] frame) {
			switch (frame[0] & 0xff) {
			case 0x01:
				return status(0x02);
			case 0x03:
				password[0] = frame[21];
				password[1] = frame[22];
				return status(0x03);
			}
			return null;
		}

		byte[] status(int op) {
			byte[] r = new byte[72];
			r[0] = (byte) op;
			System.arraycopy(types, 0, r, 2, 64);
			r[66] = (byte) minCct;
			r[67] = (byte) maxCct;
			r[68] = password[0];
			r[69] = password[1];
			r[71] = (byte) sum(r, 71);
			return r;
		}
	}

	private XlinkAgent() {
		Properties p = new Properties();
		String path = System.getProperty("xlink.controllers", "stubs/controllers.properties");
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		} catch (IOException e) {
			System.out.println("[xlink stand-in] no controllers file " + path + ": " + e);
		}
		for (String mac : p.getProperty("controllers", "").split(",")) {
			mac = mac.trim();
			if (mac.isEmpty()) continue;
			Controller c = new Controller();
			c.name = p.getProperty(mac + ".name", mac);
			String[] t = p.getProperty(mac + ".types", "").split(",");
			for (int i = 0; i < t.length && i < 64; i++) {
				if (!t[i].trim().isEmpty()) c.types[i] = (byte) Integer.parseInt(t[i].trim());
			}
			String[] cct = p.getProperty(mac + ".cct", "2700-6500").split("-");
			c.minCct = Integer.parseInt(cct[0].trim()) / 100;
			c.maxCct = Integer.parseInt(cct[1].trim()) / 100;
			int pw = Integer.parseInt(p.getProperty(mac + ".password", "0000"), 16);
			c.password[0] = (byte) (pw >> 8);
			c.password[1] = (byte) pw;
			controllers.put(mac, c);
		}
	}

	public static void init(Context context) {
		instance = new XlinkAgent();
	}

	public static XlinkAgent getInstance() {
		if (instance == null) instance = new XlinkAgent();
		return instance;
	}

	public void addXlinkListener(XlinkNetListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public boolean isConnectedLocal() {
		return started;
	}

	public boolean isConnectedOuterNet() {
		return loggedIn;
	}

	public int start() {
		started = true;
		for (final XlinkNetListener l : new ArrayList<XlinkNetListener>(listeners)) {
			handler.post(new Runnable() { public void run() { l.onStart(0); } });
		}
		return 0;
	}

	// 0 = logged in; -1 = no app id or auth key
	public int login(int appid, String authKey) {
		loggedIn = appid != 0 && authKey != null && !authKey.isEmpty();
		final int code = loggedIn ? 0 : -1;
		for (final XlinkNetListener l : new ArrayList<XlinkNetListener>(listeners)) {
			handler.post(new Runnable() { public void run() { l.onLogin(code); } });
		}
		return code;
	}

	public int initDevice(XDevice device) {
		inited.add(device.getMacAddress());
		return 0;
	}

	public int scanDeviceByProductId(String productId, final ScanDeviceListener l) {
		if (!started) return -4;
		for (String mac : controllers.keySet()) {
			inited.add(mac);
			final XDevice x = new XDevice(productId, mac);
			handler.post(new Runnable() { public void run() { l.onGotDeviceByScan(x); } });
		}
		return 0;
	}

	public int setDeviceAccessKey(final XDevice device, int key, final SetDeviceAccessKeyListener l) {
		if (!started) return -4;
		Controller c = controllers.get(device.getMacAddress());
		final int status = c == null ? 10 : 0;
		if (c != null) {
			c.accessKey = key;
			c.init = true;
		}
		final int id = ++messageId;
		handler.post(new Runnable() { public void run() { l.onSetLocalDeviceAccessKey(device, status, id); } });
		return id;
	}

	public int connectDevice(final XDevice device, int accessKey, final ConnectDeviceListener l) {
		String mac = device.getMacAddress();
		if (!started) return -4;
		if (!inited.contains(mac)) return -6;
		Controller c = controllers.get(mac);
		if (c == null) return -7;
		final int code = accessKey == c.accessKey ? 0 : 102;
		if (code == 0) connected.add(mac); else connected.remove(mac);
		handler.post(new Runnable() { public void run() { l.onConnectDevice(device, code); } });
		return 0;
	}

	public int sendProbe(XDevice device) {
		return connected.contains(device.getMacAddress()) ? 0 : -10;
	}

	public int sendPipeData(final XDevice device, byte[] data, final SendPipeListener l) {
		String mac = device.getMacAddress();
		if (!inited.contains(mac)) return -6;
		Controller c = controllers.get(mac);
		if (c == null || !connected.contains(mac)) return -10;
		final int id = ++messageId;
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02X", b & 0xff));
		boolean ok = data.length == 24 && sum(data, 23) == (data[23] & 0xff);
		System.out.println("[controller " + mac + "] received " + sb + (ok ? "" : " (bad checksum, ignored)"));
		handler.post(new Runnable() { public void run() { l.onSendLocalPipeData(device, 0, id); } });
		final byte[] reply = ok ? c.receive(data) : null;
		if (reply != null) {
			for (final XlinkNetListener n : new ArrayList<XlinkNetListener>(listeners)) {
				handler.post(new Runnable() { public void run() { n.onRecvPipeData((short) 0, device, reply); } });
			}
		}
		return id;
	}

	static int sum(byte[] b, int len) {
		int s = 0;
		for (int i = 0; i < len; i++) s += b[i] & 0xff;
		return s & 0xff;
	}
}
