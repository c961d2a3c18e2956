/*
 * Static helpers over one shared preferences object: each write is committed at once, a missing
 * int key reads as 0, and a missing string key reads as the given default, or as an empty string
 * in the one-argument form.
 */
package com.welvelix.wifilight.xlink.util;

import com.welvelix.wifilight.SjsyApplication;

// Reads and writes the app's "XlinkOfficiaDemo" preferences (SjsyApplication.sharedPreferences).
public class SharedPreferencesUtil {
	public static void keepShared(String key, int value) {
		SjsyApplication.sharedPreferences.edit().putInt(key, value).commit();
	}

	public static void keepShared(String key, String value) {
		SjsyApplication.sharedPreferences.edit().putString(key, value).commit();
	}

	public static int queryIntValue(String key) {
		return SjsyApplication.sharedPreferences.getInt(key, 0);
	}

	public static String queryValue(String key, String defValue) {
		return SjsyApplication.sharedPreferences.getString(key, defValue);
	}

	public static String queryValue(String key) {
		return queryValue(key, "");
	}
}
