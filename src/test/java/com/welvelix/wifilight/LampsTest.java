/*
 * Checks the lamp list of controller MAC, shown on the settings device tab and on the main screen.
 * Each lamp gets one row with a type icon and a name. Selection is stored as a hex mask on the
 * controller record, the switches send on/off frames, and lamps can be renamed and deleted. Each
 * test reads results back through SjsyApplication.deviceService and the captured frames, so both
 * the views and the stored state are checked. The 800dp-tall qualifier leaves room for all eight
 * rows to be laid out, which the child counts rely on.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvelix.wifilight.database.wifiDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

// Home → device tab (and the settings "device" tab) of the controller "Living room": lamps of types 1,2,3,4,5,1,2,3.
@Config(qualifiers = "h800dp")
public class LampsTest extends AppTest {
	/**
	 * Returns 0-based row i of R.id.list. Row i shows lamp i+1, whose stored device key is MAC
	 * followed by the two-digit lamp number, so row 1 is MAC + "02".
	 */
	static View lamp(Activity a, int i) {
		return item(a, R.id.list, i);
	}

	/**
	 * Gives the controller record's selection mask as 16 hex digits. Lamp n sets bit n-1 of the
	 * first byte, so ticking lamp 3 gives 04 and selecting all gives FF in every byte.
	 */
	static String selectname() {
		return SjsyApplication.deviceService.wifiLight_getMyDevice(MAC).selectname;
	}

	@Test
	public void deviceTabListsTheLampsWithTypeIconsAndStoredNames() throws Exception {
		SettingActivity settings = selectController(MAC);
		// Lamp 2 is renamed in the store before either list is built, which shows that rows read
		// stored names rather than defaults.
		wifiDevice d = SjsyApplication.deviceService.wifidevice_getMyDevice(MAC + "02");
		d.devicename = "Desk";
		SjsyApplication.deviceService.wifidevice_edit(d);
		click(settings, R.id.rb_device);
		MainActivity main = start(MainActivity.class, new Intent());
		// The expected icon per row follows the lamp types 1,2,3,4,5,1,2,3, with type t mapping to
		// the ledmode icon of number t.
		int[] icons = {R.mipmap.ledmode_one, R.mipmap.ledmode_two, R.mipmap.ledmode_three, R.mipmap.ledmode_four,
				R.mipmap.ledmode_five, R.mipmap.ledmode_one, R.mipmap.ledmode_two, R.mipmap.ledmode_three};
		for (Activity a : new Activity[] {settings, main}) {
			// getChildCount counts only rows that are laid out, so a count of 8 needs the
			// tall-screen qualifier.
			assertEquals(8, ((ListView) a.findViewById(R.id.list)).getChildCount());
			for (int i = 0; i < 8; i++) {
				ImageView icon = (ImageView) lamp(a, i).findViewById(R.id.iv_icon);
				assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
				String name = text(lamp(a, i), R.id.tv_name);
				// A row with no stored name falls back to LED0 plus the lamp number, so row 0
				// reads LED01 while row 1 reads the stored Desk.
				assertEquals(i == 1 ? "Desk" : "LED0" + (i + 1), name);
			}
		}
	}

	@Test
	public void aRefusedPermissionIsNotAskedForAgainOnResume() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		idle(200);
		// Start-up first asks for READ_PHONE_STATE, and the shadow keeps that request.
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
		// The recorded request is cleared by reflection so that any request made on resume would
		// show as non-null. Without this, the start-up request would still be read and the null
		// check could not tell the two apart.
		ReflectionHelpers.setField(shadowOf(main.get()), "lastRequestedPermission", null);
		main.pause().resume();
		idle(200);
		assertNull(shadowOf(main.get()).getLastRequestedPermission());
	}

	@Test
	public void selectingOneAllOrNoLampsIsStoredWithTheController() throws Exception {
		MainActivity main = mainScreen(MAC);
		tick(main, 3);
		assertEquals("0400000000000000", selectname());
		// After ticking, the shared function target array holds the same content as the lamp
		// selection.
		assertArrayEquals(SjsyApplication.ledDatas.selectLED, SjsyApplication.functionNum);
		click(main, R.id.sel_all);
		assertEquals("FFFFFFFFFFFFFFFF", selectname());
		click(main, R.id.del_all);
		assertEquals("0000000000000000", selectname());
		// Deselecting all also empties the function target to eight zero bytes.
		assertArrayEquals(new byte[8], SjsyApplication.functionNum);
	}

	@Test
	public void switchingSendsOnAndOffToTheSelectedLampsOrToOneLamp() throws Exception {
		MainActivity main = mainScreen(MAC);
		tick(main, 1, 3);
		clearFrames();
		click(main, R.id.iv_switcher);
		click(main, R.id.iv_switcher_off);
		lamp(main, 1).findViewById(R.id.btn_power).performClick();
		lamp(main, 1).findViewById(R.id.btn_power_off).performClick();
		// Each frame is 24 bytes: byte 0 is the opcode (08 on, 09 off), byte 11 the lamp mask,
		// byte 19 the lamp count and byte 23 the low byte of the sum of bytes 0-22. For lamps 1
		// and 3 the mask is 05 and the count 2, and 08+08+FF+05+02 = 0x116 gives checksum 16. The
		// row's own buttons send mask 02 and count 1, for lamp 2 alone.
		assertEquals(Arrays.asList(
				"080008FF0000000000000005000000000000000200000016",
				"090008FF0000000000000005000000000000000200000017",
				"080008FF0000000000000002000000000000000100000012",
				"090008FF0000000000000002000000000000000100000013"), frames(MAC));
	}

	@Test
	public void renamingALampAndRemovingItFromTheList() throws Exception {
		MainActivity main = mainScreen(MAC);
		// A long press opens the rename dialog for row 2, whose lamp is stored under MAC + "03".
		lamp(main, 2).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText("Desk");
		dialog.findViewById(R.id.tv_ok).performClick();
		idle(200);
		assertEquals("Desk", SjsyApplication.deviceService.wifidevice_getMyDevice(MAC + "03").devicename);
		assertEquals("Desk", text(lamp(main, 2), R.id.tv_name));
		lamp(main, 2).performLongClick();
		dialog = ShadowDialog.getLatestDialog();
		// Clearing the field and confirming must be refused with a toast, and the stored name must
		// stay as it was.
		dialog.findViewById(R.id.iv_clear).performClick();
		dialog.findViewById(R.id.tv_ok).performClick();
		assertEquals(main.getString(R.string.tips_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("Desk", SjsyApplication.deviceService.wifidevice_getMyDevice(MAC + "03").devicename);

		lamp(main, 2).findViewById(R.id.btn_del).performClick();
		idle(200);
		// Deleting row 2 moves lamp 4 into its place and removes that lamp's record.
		assertEquals(7, ((ListView) main.findViewById(R.id.list)).getChildCount());
		assertEquals("LED04", text(lamp(main, 2), R.id.tv_name));
		assertNull(SjsyApplication.deviceService.wifidevice_getMyDevice(MAC + "03"));
		// FB is FF with bit 2 cleared, meaning lamps 1-8 except lamp 3.
		assertEquals("FB00000000000000", SjsyApplication.deviceService.wifiLight_getMyDevice(MAC).ledname);
	}
}
