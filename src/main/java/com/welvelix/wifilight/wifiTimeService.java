/*
 * Bound service that logs each bind and returns a local binder; its getService gives callers in
 * the same process the service instance itself.
 */
package com.welvelix.wifilight;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

// The bound timer service; SjsyApplication binds it at start-up.
public class wifiTimeService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public wifiTimeService getService() {
			return wifiTimeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("debug", "wifiTimeService onBind");
		return binder;
	}
}
