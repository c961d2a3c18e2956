/*
 * Returns a localized status line for a Wi-Fi connection state, picking the array that includes
 * the SSID when one is given and returning null when no text exists for that state.
 */
package com.welvelix.wifilight.apsetting.android;

import android.content.Context;
import android.net.NetworkInfo;

import com.welvelix.wifilight.R;

class Summary {
    static String get(Context context, String ssid, NetworkInfo.DetailedState state) {
        String[] formats = context.getResources().getStringArray(ssid == null
                ? R.array.wifi_status : R.array.wifi_status_with_ssid);
        // The enum ordinal is the array index, so array entries must follow the DetailedState
        // declaration order.
        int index = state.ordinal();
        if (index >= formats.length || formats[index].length() == 0)
            return null;
        return String.format(formats[index], ssid);
    }
    static String get(Context context, NetworkInfo.DetailedState state) {
        return get(context, null, state);
    }
}
