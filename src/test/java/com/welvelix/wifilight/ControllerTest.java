/*
 * Exercises the settings screen's list of two known controllers. It covers their online status
 * after discovery, rescanning, selecting one (which reads its lamps into the database and
 * preferences), password-protected selection, renaming and deletion. Each test starts from
 * AppTest's fixtures: the controller at MAC, named "Living room", and GARDEN, named "Garden".
 * Results are checked through the app's static database service, the recorded outgoing frames and
 * the Robolectric shadows.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvelix.wifilight.database.bdData;
import com.welvelix.wifilight.fragment.AutoSearchFragment;

import io.xlink.wifi.sdk.XDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ControllerTest extends AppTest {
	/**
	 * The second fixture controller, listed after MAC. Its stored password makes selecting it ask
	 * for a password.
	 */
	static final String GARDEN = "ACCF23A10002";

	static int icon(View row, int id) {
		// Reports which drawable resource a row's status or check view was built from, so icons
		// can be compared by resource id.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void settingsListsTheControllersAndRescans() throws Exception {
		SettingActivity settings = openSettings();
		assertEquals(string(R.string.auto_search), text(settings, R.id.tv_title));
		assertEquals(2, ((ListView) settings.findViewById(R.id.list)).getChildCount());
		assertTrue(texts(row(settings, MAC)).startsWith("Living room\n" + MAC));
		assertTrue(texts(row(settings, GARDEN)).startsWith("Garden\n" + GARDEN));
		// The online icon is only expected after five seconds of idle looper time, once discovery
		// has reported both devices.
		idle(5000);
		assertEquals(R.mipmap.rain_device_online, icon(row(settings, MAC), R.id.btn_status));
		assertEquals(R.mipmap.rain_device_online, icon(row(settings, GARDEN), R.id.btn_status));

		XDevice found = AutoSearchFragment.devices.get(1).getXDevice();
		click(settings, R.id.iv_right);
		// A rescan replaces the discovered device object for the second entry but keeps both rows,
		// so identity is compared and not content.
		assertNotSame(found, AutoSearchFragment.devices.get(1).getXDevice());
		assertEquals(2, ((ListView) settings.findViewById(R.id.list)).getChildCount());
	}

	@Test
	public void selectingAControllerReadsItsLamps() throws Exception {
		clearFrames();
		SettingActivity settings = selectController(MAC);
		// Selecting a controller sends at least one frame of command 0x01, which reads its lamp
		// hardware. The fields checked below come from the answer to it.
		assertTrue(frames(MAC, 0x01).size() > 0);
		assertEquals(1, SjsyApplication.ledDatas.HardWare[0]);
		assertEquals(3, SjsyApplication.ledDatas.HardWare[2]);
		bdData db = SjsyApplication.deviceService;
		assertEquals("0", db.wifiLight_getMyDevice(MAC).selectid);
		assertEquals("FF00000000000000", db.wifiLight_getMyDevice(MAC).ledname);
		assertTrue(db.wifiLight_getMyDevice(MAC).hardware.startsWith("010203040501020300"));
		assertEquals("LED01", db.wifidevice_getMyDevice(MAC + "01").devicename);
		assertEquals("LED08", db.wifidevice_getMyDevice(MAC + "08").devicename);
		// Only eight lamp records, LED01 to LED08, are created. A ninth id must not exist.
		assertFalse(db.wifidevice_isDeviceExists(MAC + "09"));
		// The colour value is stored as two bytes in one int: 27 << 8 | 65 = 6912 + 65 = 6977,
		// stored as the string "6977".
		assertEquals(String.valueOf(27 << 8 | 65), settings.getSharedPreferences("ColorValue", Context.MODE_PRIVATE).getString(MAC, null));
		assertEquals(string(R.string.irainConnectSucess), ShadowToast.getTextOfLatestToast());
		assertEquals(R.mipmap.rain_device_online, icon(row(settings, MAC), R.id.btn_status));
		assertEquals(R.mipmap.cb_device_check_checked, icon(row(settings, MAC), R.id.cb_check));

		// Tapping the check box of the selected controller unselects it again, which writes
		// selectid "-1".
		row(settings, MAC).findViewById(R.id.cb_check).performClick();
		idle(200);
		assertEquals("-1", db.wifiLight_getMyDevice(MAC).selectid);
		assertEquals(R.mipmap.cb_device_check_nor, icon(row(settings, MAC), R.id.cb_check));
	}

	static void enterPassword(String pw) {
		// Expects the most recent dialog to be the password prompt. It types the password, presses
		// OK and lets 200 ms of tasks run.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_password)).setText(pw);
		dialog.findViewById(R.id.tv_ok).performClick();
		idle(200);
	}

	@Test
	public void aControllerWithAPasswordAsksForIt() throws Exception {
		SettingActivity settings = selectController(GARDEN);
		// GARDEN's stored password is kept under "mimaold" plus its id. A correct entry is saved
		// under "mimanew".
		assertEquals("2580", SjsyApplication.getdatabase("mimaold" + GARDEN));
		int toasts = ShadowToast.shownToastCount();
		enterPassword("1111");
		// A wrong password shows exactly one toast, leaves the controller unselected and stores no
		// new password.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(string(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals("-1", SjsyApplication.deviceService.wifiLight_getMyDevice(GARDEN).selectid);
		assertNull(SjsyApplication.getdatabase("mimanew" + GARDEN));

		row(settings, GARDEN).findViewById(R.id.cb_check).performClick();
		// Re-ticking GARDEN asks again after a second of idle time. The matching "2580" is stored
		// as the new password and selects it with selectid "1".
		idle(1000);
		enterPassword("2580");
		assertEquals("2580", SjsyApplication.getdatabase("mimanew" + GARDEN));
		assertEquals("1", SjsyApplication.deviceService.wifiLight_getMyDevice(GARDEN).selectid);
	}

	static void rename(SettingActivity settings, String name) {
		ListView list = (ListView) settings.findViewById(R.id.list);
		// The list's long-click listener is called directly for MAC's row at position 0, which
		// opens the rename dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row(settings, MAC), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText(name);
		dialog.findViewById(R.id.tv_ok).performClick();
		idle(200);
	}

	@Test
	public void renamingAControllerKeepsANonEmptyName() throws Exception {
		SettingActivity settings = openSettings();
		rename(settings, "Porch");
		assertEquals("Porch", SjsyApplication.deviceService.wifiLight_getMyDevice(MAC).name);
		assertEquals("Porch", text(row(settings, MAC), R.id.tv_name));

		rename(settings, "");
		// An empty name is rejected with a toast; both the database and the row keep the previous
		// name.
		assertEquals(string(R.string.tips_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("Porch", SjsyApplication.deviceService.wifiLight_getMyDevice(MAC).name);
		assertEquals("Porch", text(row(settings, MAC), R.id.tv_name));
	}

	@Test
	public void deletingAControllerWipesItsData() throws Exception {
		SettingActivity settings = selectController(MAC);
		bdData db = SjsyApplication.deviceService;
		// A timer, a group and a scene are stored under MAC plus "0001", so the deletion below can
		// be checked to remove each kind.
		db.wifiTime_addDevice(MAC + "0001", "7", "0", "8", "0", "127", "1", "FF00000000000000");
		db.wifigroup_addDevice(MAC + "0001", "Hall", "0", "0300000000000000", "1");
		db.scene_addDevice(MAC + "0001", "0", "Party", "0", "0300000000000000", "08", "0", "0", "0");
		clearFrames();

		row(settings, GARDEN).findViewById(R.id.btn_del).performClick();
		idle(300);
		// Deleting the unselected GARDEN sends no frame to either controller and only removes its
		// record.
		assertTrue(frames(GARDEN).isEmpty() && frames(MAC).isEmpty());
		assertFalse(db.wifiLight_isDeviceExists(GARDEN));

		row(settings, MAC).findViewById(R.id.btn_del).performClick();
		idle(300);
		// Deleting the selected MAC first sends one 0xEF frame to it. It then wipes its timers,
		// groups, scenes and lamps, clears DeviceControl and empties the list.
		assertEquals("EF0501FF02FE03FD000000000000000000000000000005F9", frames(MAC, 0xEF).get(0));
		assertTrue(db.wifiTime_getMyDevices(MAC).isEmpty());
		assertTrue(db.wifigroup_getMyDevices(MAC).isEmpty());
		assertTrue(db.scene_getMyDevices(MAC).isEmpty());
		assertFalse(db.wifidevice_isDeviceExists(MAC + "01"));
		assertFalse(db.wifiLight_isDeviceExists(MAC));
		assertNull(SjsyApplication.DeviceControl);
		assertEquals(0, ((ListView) settings.findViewById(R.id.list)).getChildCount());
	}
}
