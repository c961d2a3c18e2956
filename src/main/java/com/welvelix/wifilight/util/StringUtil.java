/*
 * Formats two integers as zero-padded, colon-separated two-digit fields.
 */
package com.welvelix.wifilight.util;

public class StringUtil {
	// e.g. (9, 5) gives "09:05"
	public static String formatTime(int a, int b) {
		return String.format("%02d:%02d", a, b);
	}
}
