package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

public class ApSetupTest extends AppTest {
	static final int PORT = 18899;

	/**
	 * Stops the module after each test, failed ones included, so the port is free for the next
	 * run.
	 */
	@After
	public void stopModule() {
		standin.ApModule.stop();
	}

	@Test
	public void apModeSendsTheChosenRouterToTheModule() throws Exception {
		standin.ApModule.start(PORT);
		SettingActivity settings = openSettings();
		click(settings, R.id.rb_ms);
		click(settings, R.id.btn_ap_mode);

		// The phone is on the module's own network.
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("apsetting", Context.MODE_PRIVATE).edit()
				.putString("broadcast_ip", "127.0.0.1").putInt("udp_port", PORT).commit();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(ShadowScanResult.newInstance("HF-LPT100", "ac:cf:23:a1:b2:c3", "[ESS]", -40, 2412));
		shadowOf(wm).setScanResults(scan);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HF-LPT100");
		shadowOf(info).setBSSID("ac:cf:23:a1:b2:c3");
		shadowOf(wm).setConnectionInfo(info);

		WiFiFragment wifi = next(settings);
		// Exactly one receiver for network-state changes shows that the screen registered its
		// listener once.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).size());
		// A router shows up in a scan after the screen opened.
		scan = new ArrayList<ScanResult>(scan);
		// The list is copied first, so the list object set earlier stays unchanged.
		scan.add(ShadowScanResult.newInstance("HomeRouter", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2437));
		shadowOf(wm).setScanResults(scan);
		wifi.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		wifi.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		// Runs 40 s of looper time so the screen can finish handling the scan and connection
		// broadcasts.
		idle(40000);

		ListView list = (ListView) wifi.findViewById(R.id.list);
		// The test does not fix the row order, so the router row is found by SSID, assuming it is
		// one of the first two rows.
		int router = ((ScanResult) list.getItemAtPosition(0)).SSID.equals("HomeRouter") ? 0 : 1;
		list.performItemClick(list.getChildAt(router), router, 0);
		idle(2000);
		Dialog password = ShadowDialog.getLatestDialog();
		password.findViewById(R.id.tv_ok).performClick();
		assertEquals(wifi.getString(R.string.tips_name_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(password.isShowing());

		((EditText) password.findViewById(R.id.et_name)).setText("secret123");
		password.findViewById(R.id.tv_ok).performClick();
		idle(20000);
		// 20 s of looper time lets the UDP exchange with the module finish.
		assertEquals("STA", standin.ApModule.getWmode());
		assertEquals("HomeRouter", standin.ApModule.getSsid());
		assertEquals("secret123", standin.ApModule.getKey());
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.t_title);
		assertEquals(wifi.getString(R.string.ap_config_success), title.getText().toString());
	}
}
