/*
 * Covers scenes on the scene tab. The first test builds a scene from a name, an icon, a lamp, a
 * group and a remote-keypad action, then edits it, checking both the stored Scene and the frames
 * sent to MAC. The last test runs, stops and deletes a scene. The middle test pins down how the
 * main screen restores SjsyApplication.functionNum after the editor's screens change it. Scenes
 * and groups here are keyed by MAC followed by a four-digit number.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.welvelix.wifilight.domain.Scene;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ScenesTest extends AppTest {
	@Test
	public void aSceneIsCreatedWithAnActionAndEdited() throws Exception {
		MainActivity main = mainScreen(MAC);
		click(main, R.id.rb_scene);
		// Stores a group named Porch with id MAC + "0001" and lamp mask 80 (lamp 8), so the group
		// picker has one entry to list.
		SjsyApplication.deviceService.wifigroup_addDevice(MAC + "0001", "Porch", "0", "8000000000000000", "-1");
		click(main, R.id.iv_right);
		EditSceneActivity edit = next(main);
		((EditText) edit.findViewById(R.id.et_scene_name)).setText("Evening");
		click(edit, R.id.iv_icon);
		GroupIconActivity icons = next(edit);
		// Grid cell 5 is the icon that is later saved as ic_group_living.
		tap(icons, R.id.grid, 5, false);
		click(icons, R.id.tv_right);
		back(edit, icons);
		click(edit, R.id.iv_add_device);
		TimeSelectDevice lamps = next(edit);
		tick(lamps, 3); // type 3
		click(lamps, R.id.iv_left);
		click(edit, R.id.iv_add_group_scene);
		selectGroupscens groups = next(edit);
		item(groups, R.id.grid, 0).findViewById(R.id.cb_select).performClick(); // lamp 8, type 3
		click(groups, R.id.iv_left);
		back(edit, groups);
		click(edit, R.id.iv_add_control_sences);
		sceneDeviceSelect functions = next(edit);
		ControllerActivity keypad = cell(functions, 4); // type-3 lamps only: the fifth cell is the remote keypad
		clearFrames();
		click(keypad, R.id.iv_r);
		// Byte 2 is the lamp count 02 and byte 3 the mask 84: bit 2 for the ticked lamp 3 and bit
		// 7 for the group's lamp 8.
		assertEquals("8B000284", frames(MAC, 0x8B).get(0).substring(0, 8));
		click(keypad, R.id.iv_left);
		click(functions, R.id.iv_left);
		back(edit, functions);
		assertEquals("Remote", text(edit, R.id.iv_add_control_name));
		click(edit, R.id.btn_save);
		back(main, edit);
		Scene scene = SjsyApplication.deviceService.scene_getMyDevices(MAC).get(0);
		assertEquals(MAC + "0001", scene.mac);
		assertEquals(Integer.toString(R.mipmap.ic_group_living), scene.iconres);
		// The device mask holds only the ticked lamp 3, while the group is kept separately in
		// groupid.
		assertEquals("0400000000000000", scene.device);
		assertEquals(MAC + "0001", scene.groupid);
		// The keypad frame itself is saved as the scene's action.
		assertEquals(frames(MAC, 0x8B).get(0), scene.savedata);
		assertTrue(texts(item(main, R.id.list, 0)).contains("Evening"));

		// Editing shows the stored action's name and hands the group's lamps to the group picker.
		tap(main, R.id.list, 0, true);
		edit = next(main);
		assertEquals("Remote", text(edit, R.id.iv_add_control_name));
		click(edit, R.id.iv_add_group_scene);
		// The group picker receives the group's lamp mask in its groupdevice field.
		assertEquals("8000000000000000", ReflectionHelpers.getField(next(edit), "groupdevice"));
		((EditText) edit.findViewById(R.id.et_scene_name)).setText("Night");
		click(edit, R.id.btn_save);
		back(main, edit);
		scene = SjsyApplication.deviceService.scene_getMyDevices(MAC).get(0);
		assertEquals("Night", scene.name);
		// Renaming leaves the lamp mask unchanged.
		assertEquals("0400000000000000", scene.device);
		assertTrue(texts(item(main, R.id.list, 0)).contains("Night"));
	}

	@Test
	public void theEditorGivesBackTheFunctionTargetOnce() throws Exception {
		// Selects the controller and closes the settings screen so the main screen can be built
		// fresh below.
		selectController(MAC).finish();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		SjsyApplication.deviceService.scene_addDevice(MAC + "0001", Integer.toString(R.mipmap.ic_group), "Evening", "0",
				"0400000000000000", "", "0", "0", "0");
		click(main.get(), R.id.rb_scene);
		// This is the value the main screen holds when the editor is opened.
		SjsyApplication.functionNum[0] = 5;
		tap(main.get(), R.id.list, 0, true);
		main.pause();
		SjsyApplication.functionNum[0] = 1; // the editor's screens aim at other lamps
		main.resume();
		// Resuming puts back 5, the value from before the editor opened.
		assertEquals(5, SjsyApplication.functionNum[0]);
		SjsyApplication.functionNum[0] = 2;
		main.pause().resume();
		// A second pause and resume keeps 2, which shows the saved value is given back only once.
		assertEquals(2, SjsyApplication.functionNum[0]);
	}

	@Test
	public void aSceneRunsStopsAndIsDeleted() throws Exception {
		// A stored remote action: opcode 8B, count 01, mask 04 for lamp 3, a 04 in byte 17, and
		// checksum 94 (8B+01+04+04).
		String action = "8B0001040000000000000000000000000004000000000094";
		MainActivity main = mainScreen(MAC);
		SjsyApplication.deviceService.scene_addDevice(MAC + "0001", Integer.toString(R.mipmap.ic_group), "Evening", "0",
				"0400000000000000", action, "0", "0", Integer.toString(R.mipmap.ic_function_remote_control));
		click(main, R.id.rb_scene);
		clearFrames();
		item(main, R.id.list, 0).findViewById(R.id.choice).performClick();
		idle(200);
		// The first tap on the choice box runs the scene: the stored action is sent unchanged and
		// selectid becomes 1.
		assertEquals(action, frames(MAC, 0x8B).get(0));
		assertEquals("1", SjsyApplication.deviceService.scene_getMyDevice(MAC + "0001").selectid);
		item(main, R.id.list, 0).findViewById(R.id.choice).performClick();
		idle(200);
		// A second tap stops the scene with opcode 06 in the on/off layout, with mask 04 in byte
		// 11 and count 1 in byte 19. selectid then returns to 0.
		assertEquals("060008FF00000000000000040000000000000001", frames(MAC, 0x06).get(0).substring(0, 40));
		assertEquals("0", SjsyApplication.deviceService.scene_getMyDevice(MAC + "0001").selectid);
		int sent = frames(MAC).size();
		item(main, R.id.list, 0).findViewById(R.id.btn_del).performClick();
		idle(200);
		assertEquals(null, SjsyApplication.deviceService.scene_getMyDevice(MAC + "0001"));
		assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.list)).getCount());
		// Deleting the scene sends nothing, so the frame count is unchanged.
		assertEquals(sent, frames(MAC).size());
	}
}
