/*
 * Static helpers. The network checks read the active network from the connectivity service and
 * report false when there is none; isWifi checks only the network type, not whether it is
 * connected. shortTips posts its toast to the main thread, so any thread may call it.
 * getHexBinString returns an empty string for null.
 */
package com.welvelix.wifilight.xlink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.SjsyApplication;

public class XlinkUtils {
	public static boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) SjsyApplication.getApp()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static void shortTips(final String tips) {
		SjsyApplication.postToMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SjsyApplication.getApp(), tips, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String getHexBinString(byte[] data) {
		return data == null ? "" : Conversion.BytetohexString(data, data.length);
	}
}
