/*
 * Tests timers opened from the clock cell with lamp 1 ticked: adding, editing, enabling and
 * deleting them. Each step is checked against the stored timer, the list row and the last 0x0F or
 * 0x13 frame, and due timers are checked firing on the minute tick. Timers are stored under MAC
 * plus a four-digit number, 0001 for the first. Frames are compared without bytes 9-12 and the
 * checksum, so the expected strings do not depend on the phone's clock.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;

import com.welvelix.wifilight.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;

public class TimersTest extends AppTest {
	/** Launcher → lamp 1 (type 1) ticked on the device tab → function tab → its clock cell. */
	private static ClockActivity openTimers() throws ClassNotFoundException {
		return cell(functionTab(mainScreen(MAC), 1), 1);
	}

	/** Adds a timer: the four wheels, one repeat day (-1: none) and lamp 2 besides lamp 1. */
	private static void addTimer(ClockActivity clock, int onH, int onM, int offH, int offM, int day) throws ClassNotFoundException {
		// The timer editor opens from the right button of the title bar and saves with tv_right.
		click(clock, R.id.iv_right);
		EditClockActivity edit = next(clock);
		((WheelView) edit.findViewById(R.id.start_hour)).setCurrentItem(onH);
		((WheelView) edit.findViewById(R.id.start_minute)).setCurrentItem(onM);
		((WheelView) edit.findViewById(R.id.end_hour)).setCurrentItem(offH);
		((WheelView) edit.findViewById(R.id.end_minute)).setCurrentItem(offM);
		// A negative day skips the repeat dialog, so the timer runs once.
		if (day >= 0) {
			click(edit, R.id.tv_repeat);
			AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
			// This clicks row number day in the dialog's list, where row 0 is Monday, as the list
			// rows show.
			days.getListView().performItemClick(null, day, 0);
			days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		click(edit, R.id.btn_device);
		// Lamp 2 is added to lamp 1, giving lamp mask 03.
		tick(next(edit), 2);
		click(edit, R.id.tv_right);
		back(clock, edit);
	}

	/** The last frame of this opcode without the phone's time (bytes 9-12) and the checksum. */
	private static String last(int op) {
		String f = frames(MAC, op).get(frames(MAC, op).size() - 1);
		// Characters 0-17 are bytes 0-8 and characters 26-45 are bytes 13-22. In
		// 0F00000001071E0800, byte 4 is the week byte 01 (Monday), and 07, 1E (30), 08, 00 give
		// 07:30 to 08:00. In the tail, byte 14 is the enable flag and byte 15 the lamp mask 03.
		return f.substring(0, 18) + " " + f.substring(26, 46);
	}

	@Test
	public void timersAreAddedEditedSwitchedAndDeleted() throws Exception {
		ClockActivity clock = openTimers();
		clearFrames();
		addTimer(clock, 7, 30, 8, 0, 0);
		assertEquals("0F00000001071E0800 00010300000000000000", last(0x0F));
		assertEquals("07:30~08:00\nMonday\n", texts(item(clock, R.id.list, 0)));

		tap(clock, R.id.list, 0, true);
		EditClockActivity edit = next(clock);
		((WheelView) edit.findViewById(R.id.end_hour)).setCurrentItem(9);
		click(edit, R.id.tv_right);
		back(clock, edit);
		// Only the off hour changes, from 08 to 09.
		assertEquals("0F00000001071E0900 00010300000000000000", last(0x0F));
		// The store keeps the hour as unpadded text.
		assertEquals("9", SjsyApplication.deviceService.wifiTime_getMyDevice(MAC + "0001").offTimeH);
		assertEquals("07:30~09:00\nMonday\n", texts(item(clock, R.id.list, 0)));

		item(clock, R.id.list, 0).findViewById(R.id.cb_enable).performClick();
		idle(200);
		// Unticking clears byte 14 in the frame and sets the stored enable to 0.
		assertEquals("0F00000001071E0900 00000300000000000000", last(0x0F));
		assertEquals("0", SjsyApplication.deviceService.wifiTime_getMyDevice(MAC + "0001").enable);
		item(clock, R.id.list, 0).findViewById(R.id.cb_enable).performClick();
		idle(200);
		assertEquals("0F00000001071E0900 00010300000000000000", last(0x0F));
		assertEquals("1", SjsyApplication.deviceService.wifiTime_getMyDevice(MAC + "0001").enable);

		tap(clock, R.id.list, 0, true);
		edit = next(clock);
		click(edit, R.id.btn_del);
		back(clock, edit);
		// Deleting sends opcode 13 with the same timer content, and the record is removed.
		assertEquals("1300000001071E0900 00010300000000000000", last(0x13));
		assertNull(SjsyApplication.deviceService.wifiTime_getMyDevice(MAC + "0001"));
		assertEquals(0, ((ListView) clock.findViewById(R.id.list)).getCount());
	}

	/** Sets the phone's clock to this local time in January 2024 (the 1st is a Monday) and lets the minute tick come. */
	private static void tickAt(int day, int hour, int minute) {
		// ZoneId.systemDefault makes the clock show this local wall time in whatever zone the test
		// runs.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2024, 1, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		// A TIME_TICK broadcast after each clock change is what brings the due-timer check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(100);
	}

	/** Opcode and week byte of each 0x11 / 0x12 frame. */
	private static String fired() {
		StringBuilder sb = new StringBuilder();
		for (String f : frames(MAC)) {
			// Characters 0-1 are the opcode (11 on, 12 off) and characters 8-9 are byte 4, the
			// week byte.
			if (f.startsWith("11") || f.startsWith("12")) sb.append(f, 0, 2).append(f, 8, 10).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void dueTimersFireOnTheirDaysOnly() throws Exception {
		ClockActivity clock = openTimers();
		addTimer(clock, 7, 30, 8, 0, 0); // Mondays
		addTimer(clock, 7, 31, 7, 32, -1); // once
		clearFrames();
		tickAt(1, 7, 30);
		tickAt(1, 7, 31);
		tickAt(1, 7, 32);
		tickAt(1, 8, 0);
		// At 7:30 the Monday timer switches on with week byte 01. At 7:31 and 7:32 the one-off
		// timer switches on and off with 00. At 8:00 the Monday timer switches off.
		assertEquals("1101 1100 1200 1201 ", fired());
		// After firing, the one-off timer is stored as disabled.
		assertEquals("0", SjsyApplication.deviceService.wifiTime_getMyDevice(MAC + "0002").enable);
		clearFrames();
		// 2 January is a Tuesday, and the disabled one-off timer stays silent. The 3rd, 5th and
		// 7th are not Mondays, so the Monday timer does not fire either.
		tickAt(2, 7, 31);
		tickAt(3, 7, 30);
		tickAt(5, 8, 0);
		tickAt(7, 7, 30);
		assertEquals("", fired());
	}
}
