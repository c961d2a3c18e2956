package com.welvelix.wifilight.apsetting.android;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Asks for a Wi-Fi scan every 10 s while resumed.
 */
public class Scanner extends Repeater {
    private final WifiManager mWifiManager;

    public Scanner(Context context) {
        super(10 * 1000);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void repeateAction() {
        mWifiManager.startScan();
    }
}
