package com.welvelix.wifilight.apsetting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.welvelix.wifilight.apsetting.android.AccessPoint;
import com.welvelix.wifilight.apsetting.modle.Module;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * AP-mode settings live in the SharedPreferences file "apsetting": "broadcast_ip" (discovery
 * address, default 255.255.255.255) and "udp_port" (the module's UDP port, default 48899), plus the
 * saved SSID and the modules found per network.
 */
public class Utils {
    public static final String CMD_SCAN_MODULES = "HF-A11ASSISTHREAD";
    private static final String PREFS = "apsetting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The newest scan result of the network saved with SettingApSSID, or null.
     */
    public static ScanResult getLastScanResult(Context context) {
        String ssid = getSettingApSSID(context);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        if (ssid != null && results != null) {
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return result;
                }
            }
        }
        return null;
    }

    public static Module getDevice(Context context, String key) {
        return decodeModule(prefs(context).getString("module_" + key, null));
    }

    public static void saveDevice(Context context, String key, Module module) {
        prefs(context).edit().putString("module_" + key, module.toString()).apply();
    }

    public static String removeDoubleQuotes(String string) {
        return AccessPoint.removeDoubleQuotes(string);
    }

    public static int getUdpPort(Context context) {
        return prefs(context).getInt("udp_port", 48899);
    }

    public static void SettingApSSID(Context context, String ssid) {
        prefs(context).edit().putString("ap_ssid", ssid).apply();
    }

    public static String getSettingApSSID(Context context) {
        return prefs(context).getString("ap_ssid", null);
    }

    public static DatagramPacket getCMDScanModules(Context context) {
        byte[] data = CMD_SCAN_MODULES.getBytes();
        String ip = prefs(context).getString("broadcast_ip", "255.255.255.255");
        return new DatagramPacket(data, data.length, new InetSocketAddress(ip, getUdpPort(context)));
    }

    public static List<Module> decodePackets(Context context, List<DatagramPacket> packets) {
        List<Module> modules = new ArrayList<Module>();
        for (DatagramPacket packet : packets) {
            Module module = decodeModule(new String(packet.getData(), packet.getOffset(), packet.getLength()));
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * Reads "ip,mac,module-id"; anything else gives null.
     */
    public static Module decodeModule(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(",");
        if (parts.length != 3 || !parts[0].matches("[0-9.]+")) {
            return null;
        }
        return new Module(parts[0], parts[1], parts[2]);
    }

    public static String generateWsssid(String ssid) {
        return "AT+WSSSID=" + ssid + "\r";
    }

    /**
     * "AT+WSKEY=auth,encryption,key", both taken from the scan result's capabilities.
     */
    public static String generateWskeyCmd(ScanResult ap, String key) {
        String cap = (ap.capabilities == null) ? "" : ap.capabilities;
        String auth = cap.contains("WPA2-PSK") ? "WPA2PSK" : cap.contains("WPA-PSK") ? "WPAPSK"
                : cap.contains("WEP") ? "SHARED" : "OPEN";
        String enc = cap.contains("CCMP") ? "AES" : cap.contains("TKIP") ? "TKIP"
                : cap.contains("WEP") ? "WEP-A" : "NONE";
        if (auth.equals("OPEN")) {
            return "AT+WSKEY=OPEN,NONE\r";
        }
        return "AT+WSKEY=" + auth + "," + enc + "," + key + "\r";
    }
}
