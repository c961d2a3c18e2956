package com.welvelix.wifilight.apsetting.android;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.util.Log;

public class AccessPoint {
    private final Context mContext;
    private String ssid;
    private String bssid;
    private int networkId = -1;
    private WifiConfiguration mConfig;
    private int mRssi = Integer.MAX_VALUE;
    private WifiInfo mInfo;
    private NetworkInfo.DetailedState mState;

    public AccessPoint(Context context, WifiConfiguration config) {
        mContext = context;
        ssid = (config.SSID == null) ? "" : removeDoubleQuotes(config.SSID);
        bssid = config.BSSID;
        networkId = config.networkId;
        mConfig = config;
    }

    public AccessPoint(Context context, ScanResult result) {
        mContext = context;
        ssid = result.SSID;
        bssid = result.BSSID;
        mRssi = result.level;
    }

    /**
     * Takes the level of a scan result for the same SSID, keeping the stronger one.
     */
    public boolean update(ScanResult result) {
        if (ssid.equals(result.SSID)) {
            if (mRssi == Integer.MAX_VALUE || result.level > mRssi) {
                mRssi = result.level;
            }
            return true;
        }
        return false;
    }

    public void update(WifiInfo info, NetworkInfo.DetailedState state) {
        if (info != null && networkId != -1 && networkId == info.getNetworkId()) {
            mRssi = info.getRssi();
            mInfo = info;
            mState = state;
            if (state != null) {
                Log.d("debug", "AccessPoint " + ssid + ": " + Summary.get(mContext, ssid, state));
            }
        } else if (mInfo != null) {
            mInfo = null;
            mState = null;
        }
    }

    public WifiConfiguration getConfig() {
        return mConfig;
    }

    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }
}
