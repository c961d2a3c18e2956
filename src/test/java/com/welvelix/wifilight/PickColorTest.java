/*
 * Checks that the colour picker sends colour frames to the selected lamps, both from the function
 * tab with lamps 3 and 4 ticked and from the scene editor. In the scene editor, the frame sent
 * also becomes the scene's stored action.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class PickColorTest extends AppTest {

	@Test
	public void wheelPresetBarAndKeysSendTheColourToTheSelectedLamps() throws Exception {
		MainActivity main = functionTab(mainScreen(MAC), 3, 4);
		PickColorActivity pick = open(main, 0);
		View wheel = pick.findViewById(R.id.light_bg);
		// Touches the wheel at its centre, then at its left edge. Only the resulting frames are
		// compared, not the colours themselves.
		touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
		touch(wheel, 0, wheel.getHeight() / 2f);
		idle(200);
		preset(pick, 6);
		bar(pick, R.id.sb_brightness, 128);
		click(pick, R.id.iv_power);
		click(pick, R.id.iv_light);
		click(pick, R.id.iv_temp);
		// Byte 2 is the lamp count 02 and byte 3 the mask 0C, for lamps 3 and 4. The opcode rises
		// by one per frame, from 90 to 95. From the brightness bar on, 80 (128) appears in byte
		// 16.
		assertEquals(Arrays.asList(
				"9000020C0000000000000000FFFF0000FF0000000000009B",
				"9100020C000000000000000000FF0000FF070000000000A4",
				"9200020C000000000000000000FF00008007000000000026",
				"9300020C000000000000000000FF00008007000000000027",
				"9400020C000000000000000000FF00008007000000000028",
				"9500020C000000000000000000FF00008007000000000029"), frames(MAC));
	}

	@Test
	public void colourPickedInTheSceneEditorBecomesTheSceneAction() throws Exception {
		MainActivity main = mainScreen(MAC);
		click(main, R.id.rb_scene);
		click(main, R.id.iv_right);
		EditSceneActivity edit = next(main);
		click(edit, R.id.iv_add_device);
		tick(next(edit), 3);
		click(edit, R.id.iv_add_control_sences);
		PickColorActivity pick = open(next(edit), 0);
		View wheel = pick.findViewById(R.id.light_bg);
		touch(wheel, 0, wheel.getHeight() / 2f);
		idle(200);
		// With one lamp, lamp 3, the count is 01 and the mask 04. The checksum 92 is
		// 90+01+04+FF+FF+FF as a low byte.
		assertEquals(Arrays.asList("900001040000000000000000FFFF0000FF00000000000092"), frames(MAC));
		// The editor keeps the 24 bytes it sent in sceneData.
		assertEquals(frames(MAC).get(0), Conversion.BytetohexString(EditSceneActivity.sceneData, 24));
	}
}
