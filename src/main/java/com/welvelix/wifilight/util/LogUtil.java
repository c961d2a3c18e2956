/*
 * Sends a message to the Android debug log under the tag "debug".
 */
package com.welvelix.wifilight.util;

import android.util.Log;

public class LogUtil {
	public static void showMsg(String msg) {
		Log.d("debug", msg);
	}
}
