package com.welvelix.wifilight.host;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

// Host setup: Robolectric binds nothing by itself (onServiceConnected gets a null binder). For an explicit
// intent to one of the app's services with no binder set by a test, this creates the service and hands
// its onBind result to the connection. It works during Application.onCreate, before any test code runs.
@Implements(Instrumentation.class)
public class ShadowBindingInstrumentation extends ShadowInstrumentation {
	@Override
	protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
		ServiceConnectionDataWrapper data = super.getServiceConnectionDataWrapper(intent);
		if (data.binderForBindService != null || intent.getComponent() == null) {
			return data;
		}
		try {
			Service service = (Service) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
			service.onCreate();
			return new ServiceConnectionDataWrapper(intent.getComponent(), service.onBind(intent));
		} catch (ReflectiveOperationException | ClassCastException e) {
			return data;
		}
	}
}
