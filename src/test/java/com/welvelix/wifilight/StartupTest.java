/*
 * Checks application start-up against the simulated SDK. An app id and auth key are obtained and
 * kept in shared preferences, local SDK mode is started, and the time service is created. After a
 * restart, the selected controller and its lamp types are restored. restart() builds a second
 * SjsyApplication over the same preference files, so values written by the first start are read
 * again. The last step starts with no stored account and no Wi-Fi MAC.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welvelix.wifilight.xlink.util.SharedPreferencesUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StartupTest extends AppTest {
	/** The process starts again: a new application on the same files. */
	private static void restart() throws Exception {
		// onCreate needs a base context, and attachBaseContext is protected in ContextWrapper, so
		// it is called by reflection with the running application's base context.
		SjsyApplication again = new SjsyApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(again, RuntimeEnvironment.getApplication().getBaseContext());
		again.onCreate();
	}

	@Test
	public void startUpLogsInStartsTheSdkAndRestoresTheSelectedController() throws Exception {
		// The app id is set some time after start-up, so this waits up to 1000 × 100 ms of
		// main-looper time for it.
		for (int i = 0; i < 1000 && SjsyApplication.appid == 0; i++) idle(100);
		int appId = SharedPreferencesUtil.queryIntValue("appId");
		assertTrue(appId != 0);
		assertEquals(appId, SjsyApplication.appid);
		assertFalse(SharedPreferencesUtil.queryValue("authKey").isEmpty());
		assertEquals(SharedPreferencesUtil.queryValue("authKey"), SjsyApplication.authKey);
		assertTrue(XlinkAgent.getInstance().isConnectedLocal());
		// The time service sits in a private static field, so it is read by reflection.
		Field service = SjsyApplication.class.getDeclaredField("mwifiTimeService");
		service.setAccessible(true);
		assertTrue(service.get(null) instanceof wifiTimeService);
		// the cloud session is gone; logging in to the account connects it again
		XlinkAgent.getInstance().login(0, "");
		SjsyApplication.getAppid(SharedPreferencesUtil.queryValue("EMAIL_ID"), SharedPreferencesUtil.queryValue("PASSWD_ID"));
		// Waits up to 100 × 100 ms for the cloud connection to come back.
		for (int i = 0; i < 100 && !XlinkAgent.getInstance().isConnectedOuterNet(); i++) idle(100);
		assertTrue(XlinkAgent.getInstance().isConnectedOuterNet());

		selectController(MAC);
		// DeviceControl is cleared so that only the restart can set it again.
		SjsyApplication.DeviceControl = null;
		restart();
		assertEquals(MAC, SjsyApplication.DeviceControl.getMacAddress());
		// HardWare holds the lamp types per slot: 1 for lamp 1 and 3 for lamp 3, matching the type
		// list 1,2,3,4,5,1,2,3.
		assertEquals(1, SjsyApplication.ledDatas.HardWare[0]);
		assertEquals(3, SjsyApplication.ledDatas.HardWare[2]);

		// a first start on a phone that gives no Wi-Fi MAC: the account is named with random digits
		SharedPreferencesUtil.keepShared("EMAIL_ID", "");
		// A WifiInfo with a null MAC is installed as the connection info the second start reads.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(null);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		restart();
		// The generated account name is ten digits followed by @lamp-user.example.
		assertTrue(SharedPreferencesUtil.queryValue("EMAIL_ID").matches("[0-9]{10}@lamp-user\\.example"));
	}
}
