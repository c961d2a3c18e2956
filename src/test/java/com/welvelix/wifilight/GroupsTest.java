/*
 * Drives the groups tab of the main screen for the controller at MAC. It covers creating a group
 * through CreateGroupActivity and its icon picker, editing and deleting it by long-pressing a
 * tile, switching a group's lamps on and off, and ticking tiles to choose the function target.
 * Lifecycle is handled by hand: main is paused while the editor is open and resumed after its
 * result is delivered, and started-for-result activities are launched from the intents their
 * parent queued. Results are checked through the frames sent, the stored wifiGroup rows,
 * SjsyApplication.functionNum and the tiles.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvelix.wifilight.database.wifiGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

// Home → groups tab of the controller "Living room" (8 lamps): create, edit, delete, switch and tick groups.
@Config(qualifiers = "h800dp")
public class GroupsTest extends AppTest {
	/**
	 * Shared by the helpers; set by groupsTab, which each test must call first.
	 */
	private ActivityController<MainActivity> main;

	/** Selects the controller, then a fresh main screen (kept as a controller to pause it), on its groups tab. */
	private MainActivity groupsTab() throws ClassNotFoundException {
		selectController(MAC);
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		idle(200);
		click(main.get(), R.id.rb_group);
		return main.get();
	}

	/** The activity that from started for a result. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T opened(Activity from) throws ClassNotFoundException {
		// Only peeks at the queued request, leaving it in the queue for result to consume later.
		// Calling result before opened would lose the intent.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Hands the finished activity's result back to the one that started it. */
	private static void result(Activity done, Activity to) {
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		// Consumes the parent's pending request and delivers the child's result code and intent
		// for it, as the framework would on finish.
		shadowOf(to).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle(200);
	}

	/** Main is paused while CreateGroupActivity (opened from it) is shown, and resumed after its result. */
	private CreateGroupActivity editor() throws ClassNotFoundException {
		main.pause();
		return opened(main.get());
	}

	private void finish(CreateGroupActivity editor, int button) {
		click(editor, button);
		result(editor, main.get());
		// Resuming main after delivering the result lets the groups tab refresh its tiles before
		// the asserts.
		main.resume();
		idle(200);
	}

	/** Add button → name, bedroom icon from the picker, these lamps (1-based) → OK. */
	private void addGroup(String name, int... lamps) throws ClassNotFoundException {
		click(main.get(), R.id.iv_add_group);
		CreateGroupActivity editor = editor();
		click(editor, R.id.iv_icon);
		GroupIconActivity icons = opened(editor);
		// Picker position 1 is the bedroom icon; the test checks the tile shows it.
		tap(icons, R.id.grid, 1, false);
		click(icons, R.id.tv_right);
		result(icons, editor);
		((EditText) editor.findViewById(R.id.et_group_name)).setText(name);
		// Lamps are stored as a bit mask: lamps 1 and 2 give groupnum "0300000000000000".
		tick(editor, lamps);
		finish(editor, R.id.ok);
	}

	private View tile(int i) {
		return item(main.get(), R.id.grid, i);
	}

	private static List<wifiGroup> groups() {
		return SjsyApplication.deviceService.wifigroup_getMyDevices(MAC);
	}

	@Test
	public void creatingAGroupShowsItsTileAndSendsItsLamps() throws Exception {
		groupsTab();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_add_group).getVisibility());
		clearFrames();
		addGroup("Hall", 1, 2);
		// Creating a group sends one 0x0B frame, and the new group starts unticked with
		// groupSelect "-1".
		assertEquals(Arrays.asList("0B0000FF000000000000000300000000000000000000000D"), frames(MAC));
		wifiGroup g = groups().get(0);
		assertEquals(Arrays.asList("Hall", "" + R.mipmap.ic_group_bedroom, "0300000000000000", "-1"),
				Arrays.asList(g.groupname, g.groupicon, g.groupnum, g.groupSelect));
		assertEquals(1, ((GridView) main.get().findViewById(R.id.grid)).getChildCount());
		assertEquals("Hall", text(tile(0), R.id.tv_name));
		ImageView icon = (ImageView) tile(0).findViewById(R.id.iv_icon);
		assertEquals(R.mipmap.ic_group_bedroom, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editingAGroupSends0DAndDeletingIt0C() throws Exception {
		groupsTab();
		addGroup("Hall", 1, 2);
		tile(0).findViewById(R.id.cb_select).performClick();
		clearFrames();
		tile(0).findViewById(R.id.iv_icon).performLongClick();
		CreateGroupActivity editor = editor();
		((EditText) editor.findViewById(R.id.et_group_name)).setText("Hall 2");
		// Toggling lamp 3 on adds bit 2 to the mask: 0x03 becomes 0x07, stored as
		// "0700000000000000".
		tick(editor, 3);
		finish(editor, R.id.ok);
		assertEquals("0700000000000000", groups().get(0).groupnum);
		assertEquals("Hall 2", text(tile(0), R.id.tv_name));

		tile(0).findViewById(R.id.iv_icon).performLongClick();
		// The editor's delete button removes the row, clears functionNum and the tile. A 0x0D
		// frame for the edit and a 0x0C frame for the delete are recorded.
		finish(editor(), R.id.del);
		assertEquals(0, groups().size());
		assertArrayEquals(new byte[8], SjsyApplication.functionNum);
		assertEquals(0, ((GridView) main.get().findViewById(R.id.grid)).getChildCount());
		assertEquals(Arrays.asList("0D0000FF0000000000000007000000000000000000000013",
				"0C0000FF0000000000000007000000000000000000000012"), frames(MAC));
	}

	@Test
	public void aTileSwitchesItsLampsAndTickedTilesAreTheFunctionTarget() throws Exception {
		groupsTab();
		addGroup("Hall", 1, 2);
		addGroup("Desk", 1);
		clearFrames();
		tile(0).findViewById(R.id.cb_power).performClick();
		// The tile's on and off boxes send frames 0x08 and 0x09 for the group.
		tile(0).findViewById(R.id.cb_power_off).performClick();
		assertEquals(Arrays.asList("080008FF0000000000000003000000000000000200000014",
				"090008FF0000000000000003000000000000000200000015"), frames(MAC));

		tile(0).findViewById(R.id.cb_select).performClick();
		tile(1).findViewById(R.id.cb_select).performClick();
		// Ticking tiles sets functionNum and each group's groupSelect. Unticking the first tile
		// leaves the second ticked ("1") and the first at "-1".
		assertArrayEquals(new byte[] {7, 0, 0, 0, 0, 0, 0, 0}, SjsyApplication.functionNum);
		tile(0).findViewById(R.id.cb_select).performClick();
		assertArrayEquals(new byte[] {4, 0, 0, 0, 0, 0, 0, 0}, SjsyApplication.functionNum);
		assertEquals(Arrays.asList("-1", "1"), Arrays.asList(groups().get(0).groupSelect, groups().get(1).groupSelect));
	}
}
