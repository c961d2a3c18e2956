package com.welvelix.wifilight.apsetting.modle;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi connection at load time, so reload can return to it.
 */
public class WifiStatus {
    private final WifiManager mWifiManager;
    private String mBSSID;
    private int mNetworkId = -1;

    public WifiStatus(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void load() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null) {
            mBSSID = info.getBSSID();
            mNetworkId = info.getNetworkId();
        }
    }

    public String getBSSID() {
        return mBSSID;
    }

    public void reload() {
        if (mNetworkId != -1) {
            mWifiManager.enableNetwork(mNetworkId, true);
        }
    }
}
