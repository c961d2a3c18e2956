package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.welvelix.wifilight.xlink.util.SharedPreferencesUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StartupTest extends AppTest {
	@Test
	public void startUpLogsInStartsTheSdkAndRestoresTheSelectedController() throws Exception {
		for (int i = 0; i < 1000 && SjsyApplication.appid == 0; i++) idle(100);
		int appId = SharedPreferencesUtil.queryIntValue("appId");
		assertTrue(appId != 0);
		assertEquals(appId, SjsyApplication.appid);
		assertFalse(SharedPreferencesUtil.queryValue("authKey").isEmpty());
		assertEquals(SharedPreferencesUtil.queryValue("authKey"), SjsyApplication.authKey);
		assertTrue(XlinkAgent.getInstance().isConnectedLocal());
		Field service = SjsyApplication.class.getDeclaredField("mwifiTimeService");
		service.setAccessible(true);
		assertTrue(service.get(null) instanceof wifiTimeService);

		selectController(MAC);
		SjsyApplication.DeviceControl = null;
		// The process starts again: a new application on the same files.
		SjsyApplication again = new SjsyApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(again, RuntimeEnvironment.getApplication().getBaseContext());
		again.onCreate();
		assertEquals(MAC, SjsyApplication.DeviceControl.getMacAddress());
		assertEquals(1, SjsyApplication.ledDatas.HardWare[0]);
		assertEquals(3, SjsyApplication.ledDatas.HardWare[2]);
	}
}
