/*
 * Checks the bytes that three function screens send when driven through their controls: the group
 * effect grid, the remote key pad and the DMX console. Each test opens the screen through the main
 * screen's function grid, clears the recorded frames and compares the list reported by sent for
 * the given frame kind and byte positions. The DMX test also checks the values kept in shared
 * preferences and read back by a new console.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.welvelix.wifilight.view.wheelview.WheelView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectsRemoteDmxTest extends AppTest {
	@Test
	public void groupEffectsSendTheTypeAndTheCellOrStageId() throws Exception {
		// Opens grid cell 4 with lamps 2 and 3 ticked, which leads to GroupFunctionActivity.
		GroupFunctionActivity group = cell(functionTab(mainScreen(MAC), 2, 3), 4);
		clearFrames();
		tap(group, R.id.grid_jingtai, 0, false);
		click(group, R.id.rb_color_temp);
		// The effect id is the tapped grid position plus one: position 0 sends 01 and position 11
		// sends 0C. The tab changes the kind from 70 to 71.
		tap(group, R.id.grid_jingtai, 11, false);
		click(group, R.id.rb_color);
		// On the colour tab the five keys send kind 72 with 0D, 0E, 10, 0F and 11. The third and
		// fourth keys are deliberately out of numeric order.
		for (int key : new int[] {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5}) click(group, key);
		assertEquals(Arrays.asList("70:02:06:01", "71:02:06:0C", "72:02:06:0D", "72:02:06:0E", "72:02:06:10", "72:02:06:0F",
				"72:02:06:11"), sent('7', 2, 3, 17));
	}

	@Test
	public void remoteKeysSendTheirCodeAndTheSwitchTheLastOne() throws Exception {
		ControllerActivity remote = cell(functionTab(mainScreen(MAC), 2, 3), 8);
		int[] keys = {R.id.iv_t, R.id.iv_l, R.id.iv_strobe, R.id.iv_r, R.id.iv_smooth, R.id.iv_b, R.id.iv_w, R.id.btn_r1,
				R.id.btn_r2, R.id.btn_r3, R.id.btn_r4, R.id.btn_r5, R.id.btn_g1, R.id.btn_g2, R.id.btn_g3, R.id.btn_g4,
				R.id.btn_g5, R.id.btn_b1, R.id.btn_b2, R.id.btn_b3, R.id.btn_b4, R.id.btn_b5};
		List<String> expected = new ArrayList<String>();
		clearFrames();
		for (int i = 0; i < keys.length; i++) {
			click(remote, keys[i]);
			// Key i sends kind 8B with id i + 1. The 22 keys give ids 01 to 16 in hex.
			expected.add(String.format("8B:02:06:%02X", i + 1));
		}
		click(remote, R.id.iv_switch);
		// The switch sends kind 8A with 16, the id of the last key.
		expected.add("8A:02:06:16");
		assertEquals(expected, sent('8', 2, 3, 17));
	}

	@Test
	public void dmxConsoleSendsChannelsWithTheWheelsAddressAndKeepsThem() throws Exception {
		MainActivity main = functionTab(mainScreen(MAC));
		click(main, R.id.rb_scene);
		click(main, R.id.iv_right);
		EditSceneActivity edit = next(main);
		click(edit, R.id.iv_add_device);
		// Ticks lamps 2 and 3 in the scene's device picker before the control cell is added, so
		// the DMX console targets them.
		tick(next(edit), 2, 3);
		click(edit, R.id.iv_add_control_sences);
		DMXActivity dmx = cell(next(edit), 5);
		clearFrames();
		((SeekBar) dmx.findViewById(R.id.sb1)).setProgress(200);
		idle(200);
		click(dmx, R.id.tv_address);
		WheelView wheel = (WheelView) shadowOf(dmx.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.address_number);
		// Wheel item 9 selects address 10: the frames then carry 0A and the label reads "010".
		wheel.setCurrentItem(9);
		click(dmx, R.id.add2);
		// Channel 2 is raised from 0 to 1 and channel 9 lowered from 255 (FF) to 254 (FE). Each
		// step sends a frame with the current values.
		click(dmx, R.id.sub9);
		click(dmx, R.id.rb_b);
		click(dmx, R.id.iv_right);
		assertEquals(Arrays.asList("52:06:00:06:C8:00:FF:01:00:00", "52:06:00:06:C8:01:FF:0A:00:00",
				"53:06:00:06:C8:01:FE:0A:00:00", "51:03:00:06:C8:01:FE:0A:00:02", "50:03:00:06:C8:01:FE:0A:00:02"),
				sent('5', 1, 2, 3, 11, 12, 19, 20, 21, 22));
		// Channel labels count up from the address: channel 1 shows "010" and channel 8 shows
		// "017", which is 10 + 7.
		assertEquals("010017", text(dmx, R.id.add1) + text(dmx, R.id.add8));
		SharedPreferences prefs = dmx.getSharedPreferences("ayx_dma_Value", Context.MODE_PRIVATE);
		assertEquals("010 200 1 254", prefs.getString(MAC + "ayx_dmx_addr", null) + " " + prefs.getString(MAC + "ayx_dmx_valu1", null)
				+ " " + prefs.getString(MAC + "ayx_dmx_valu2", null) + " " + prefs.getString(MAC + "ayx_dmx_valu9", null));
		// A new console with an empty intent must restore address and channel values from the
		// preferences saved under MAC.
		DMXActivity again = start(DMXActivity.class, new Intent());
		assertEquals("010", text(again, R.id.tv_address));
		assertEquals(200, ((SeekBar) again.findViewById(R.id.sb1)).getProgress());
	}
}
