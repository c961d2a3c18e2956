/*
 * Checks how the main screen's function grid depends on which lamps are ticked and what each
 * function screen sends. Ticking lamps changes the set of enabled cells. Each DMX cell's switch
 * key sends a lamp mask, and the colour-temperature, brightness and DIY colour screens each
 * produce an exact sequence of frames from their dials, bars, presets and keys. Helpers from
 * AppTest open cells, tick lamps and read the recorded frames.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welvelix.wifilight.database.wifiRGBW;
import com.welvelix.wifilight.domain.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FunctionScreensTest extends AppTest {
	static List<String> cells(MainActivity main) {
		// Collects the names of enabled cells only, in grid order. The blank "-" cell counts
		// because it is enabled.
		ListAdapter cells = ((GridView) main.findViewById(R.id.grid)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cells.getCount(); i++) {
			if (cells.isEnabled(i)) names.add(((Function) cells.getItem(i)).name);
		}
		return names;
	}

	/** Opens the grid's DMX cell and presses its switch key: one 0x50 frame reaches the ticked lamps (mask byte). */
	static void dmxCellSends(MainActivity main, int position, int mask) throws Exception {
		DMXActivity dmx = open(main, position);
		click(dmx, R.id.iv_right);
		assertEquals(Arrays.asList(String.format("50:%02X", mask)), sent('5', 3));
	}

	@Test
	public void selectedLampTypesDecideTheFunctionGridAndItsCellsOpenTheirScreens() throws Exception {
		MainActivity main = functionTab(mainScreen(MAC));
		// With no lamp ticked, the grid stays invisible and a toast asks for a device.
		assertEquals("Please select a device first", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.grid).getVisibility());
		functionTab(main, 1);
		// Each number passed to functionTab toggles that lamp, and the mask sets bit i − 1 for
		// lamp i. Lamp 1 alone gives 0x01, adding lamp 2 gives 0x03, toggling 1, 2 and 3 leaves
		// only lamp 3 (0x04), then lamp 1 again gives 0x05 and lamp 2 gives 0x07.
		assertEquals("[Brightness, Timer, DMX]", cells(main).toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.grid).getVisibility());
		dmxCellSends(main, 2, 0x01);
		functionTab(main, 2);
		assertEquals("[Warm/Cool (CCT), Brightness, Timer, DMX]", cells(main).toString());
		dmxCellSends(main, 3, 0x03);
		functionTab(main, 1, 2, 3);
		assertEquals("[Color, DIY color, Effects, Music, Timer, DMX, Remote]", cells(main).toString());
		dmxCellSends(main, 5, 0x04);
		// Cell 3 in the lamp-3 layout is Music and must start MusicPlayerActivity.
		tap(main, R.id.grid, 3, false);
		assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		functionTab(main, 1);
		assertEquals("[Color, Brightness, DIY color, Effects, Music, Timer, DMX, Remote]", cells(main).toString());
		dmxCellSends(main, 6, 0x05);
		functionTab(main, 2);
		// With all three lamps ticked, the sixth cell is a blank "-" placeholder.
		assertEquals("[Color, Warm/Cool (CCT), Brightness, DIY color, Effects, -, Timer, DMX, Remote]",
				cells(main).toString());
		dmxCellSends(main, 7, 0x07);
	}

	@Test
	public void aCellBlankInOneModeShowsItsNameInTheNext() throws Exception {
		selectController(MAC).finish();
		// Main is built as a controller so it can be paused while settings changes the ticked
		// lamps and resumed afterwards, as in real navigation.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		functionTab(main.get(), 1, 2, 3); // the sixth cell is the blank "-"
		main.pause();
		click(main.get(), R.id.btn_setting);
		SettingActivity settings = next(main.get());
		click(settings, R.id.rb_device);
		// Toggles lamp 2 off, leaving lamps 1 and 3. In that mode the sixth cell is Timer.
		tick(settings, 2);
		main.resume();
		idle(200);
		// After resume the reused sixth cell must show its name again and make it visible; a blank
		// cell must not stay hidden.
		assertEquals("Timer", text(item(main.get(), R.id.grid, 5), R.id.tv_name));
		assertEquals(View.VISIBLE, item(main.get(), R.id.grid, 5).findViewById(R.id.tv_name).getVisibility());
	}

	@Test
	public void colourTemperatureDialPresetsBrightnessAndKeys() throws Exception {
		MainActivity main = functionTab(mainScreen(MAC), 2);
		ColorTempActivity ct = open(main, 0);
		// The dial's scale labels run from 2700K through 4600K to 6500K.
		assertEquals("2700K 4600K 6500K", text(ct, R.id.minText) + " " + text(ct, R.id.midText) + " " + text(ct, R.id.maxText));
		View dial = ct.findViewById(R.id.light_bg);
		// two touches within 100 ms: one frame, with the later value (top of the dial, half way)
		touch(dial, 0, dial.getHeight() / 2f);
		touch(dial, dial.getWidth() / 2f, 0);
		idle(200);
		assertEquals("4592K", text(ct, R.id.disp));
		// Each later control sends its own frame, so six frames are expected from the dial, the
		// preset, the bar and three keys.
		preset(ct, 2);
		bar(ct, R.id.sb_brightness, 128);
		click(ct, R.id.iv_rgb_light_power);
		click(ct, R.id.iv_rgb_light);
		click(ct, R.id.iv_color);
		assertEquals(Arrays.asList(
				"B00001020000000000000000007F0000FF00000000000031",
				"B10001020000000000000000007F0000FF03000000000035",
				"B20001020000000000000000007F000080030000000000B7",
				"B30001020000000000000000007F000080030000000000B8",
				"B40001020000000000000000007F000080030000000000B9",
				"B50001020000000000000000007F000080030000000000BA"), frames(MAC));
	}

	@Test
	public void brightnessDialDelayModeAndKeys() throws Exception {
		MainActivity main = functionTab(mainScreen(MAC), 1);
		LightActivity light = open(main, 0);
		View dial = light.findViewById(R.id.light_bg);
		touch(dial, 0, dial.getHeight() / 2f);
		touch(dial, dial.getWidth() / 2f, 0);
		idle(200);
		click(light, R.id.layout_time);
		// The third entry of the delay dialog sets 60 seconds, shown as "60S".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("60S", text(light, R.id.tv_light_time));
		bar(light, R.id.sb_brightness, 100);
		click(light, R.id.rb_reader);
		click(light, R.id.iv_power);
		click(light, R.id.iv_temp);
		click(light, R.id.iv_color);
		// The first frame comes from the dial, and the delay choice sends a frame before the bar
		// and the four keys do.
		assertEquals(Arrays.asList(
				"A000010100000000000000000000FF0F7E0000000000002E",
				"A400010100000000000000000000FF3C7E0000000000005F",
				"A200010100000000000000000000643C7E000000000000C2",
				"A100010100000000000000000000643C7E020000000000C3",
				"A300010100000000000000000000643C7E020000000000C5",
				"A700010100000000000000000000643C7E020000000000C9",
				"A800010100000000000000000000643C7E020000000000CA"), frames(MAC));
	}

	@Test
	public void diyBarsPresetsSaveAndKeys() throws Exception {
		// Lamps 3 and 5 are ticked; cell 3 of that grid opens the DIY colour screen.
		MainActivity main = functionTab(mainScreen(MAC), 3, 5);
		DIYPickColorActivity diy = open(main, 3);
		// The record under MAC plus "11" holds the last colour, 255 0 255, that the screen starts
		// from.
		wifiRGBW last = SjsyApplication.deviceService.wifirgbw_getMyDevice(MAC + "11");
		assertEquals("255 0 255", last.color_r + " " + last.color_g + " " + last.color_b);
		touch(diy.findViewById(R.id.sb_red), 0, 0);
		bar(diy, R.id.sb_green, 128);
		assertEquals("255 128", text(diy, R.id.tv_red) + " " + text(diy, R.id.tv_green));
		bar(diy, R.id.sb_brightness, 100);
		// Preset 1 resets red and green to 255 and 0, as the labels show after 200 ms.
		preset(diy, 1);
		idle(200);
		assertEquals("255 0", text(diy, R.id.tv_red) + " " + text(diy, R.id.tv_green));
		bar(diy, R.id.sb_white, 50);
		click(diy, R.id.btn_save);
		// Saving writes the white bar value 50 into the record under MAC plus "01".
		assertEquals("50", SjsyApplication.deviceService.wifirgbw_getMyDevice(MAC + "01").color_w);
		click(diy, R.id.iv_power);
		click(diy, R.id.iv_light);
		click(diy, R.id.iv_color);
		assertEquals(Arrays.asList(
				"8000021400000000000000FF80000000FF00000000000014",
				"8300021400000000000000FF80000000640000000000007C",
				"8200021400000000000000FF00000000FF02000000000098",
				"8000021400000000000000FF00003200FF020000000000C8",
				"8100021400000000000000FF00003200FF020000000000C9",
				"8400021400000000000000FF00003200FF020000000000CC",
				"8500021400000000000000FF00003200FF020000000000CD",
				"8600021400000000000000FF00003200FF020000000000CE"), frames(MAC));
	}
}
