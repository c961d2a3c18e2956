package com.welvelix.wifilight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Turns the start-up alarm ("short") into the "szirain.ble.time" broadcast SjsyApplication listens for.
public class alarmreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("short".equals(intent.getAction())) {
			Log.d("debug", "alarmreceiver short");
			context.sendBroadcast(new Intent("szirain.ble.time"));
		}
	}
}
