package com.welvelix.wifilight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Shared host for the app's tests: the cloud stand-in on this machine, the main looper run as a phone runs it,
// the frames the SDK stand-in's controllers receive, and activities started the way the app starts them.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The simulated controller "Living room": lamps of types 1 white, 2 CCT, 3 RGB, 4 RGB + white, 5 RGB + CCT, 1, 2, 3. */
	protected static final String MAC = "ACCF23A10001";
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeClass
	public static void startHost() throws IOException {
		try {
			standin.CloudServer.start(18080);
		} catch (BindException alreadyRunning) {
		}
		if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
	}

	static class Tee extends PrintStream {
		Tee(PrintStream real) {
			super(real, true);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			super.write(b, off, len);
			synchronized (log) {
				log.write(b, off, len);
			}
		}
	}

	/** Runs the main looper for ms of its clock, letting background threads (HTTP, UDP) answer in real time. */
	protected static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Forgets the frames received so far. */
	protected static void clearFrames() {
		synchronized (log) {
			log.reset();
		}
	}

	/** The frames (hex) that the controller with this MAC received since the last clearFrames. */
	protected static List<String> frames(String mac) {
		List<String> list = new ArrayList<String>();
		String text;
		synchronized (log) {
			text = log.toString();
		}
		String key = "[controller " + mac + "] received ";
		for (String line : text.split("\n")) {
			int i = line.indexOf(key);
			if (i >= 0) list.add(line.substring(i + key.length()).trim());
		}
		return list;
	}

	/** Frames to this controller whose first byte is op. */
	protected static List<String> frames(String mac, int op) {
		List<String> list = new ArrayList<String>();
		for (String f : frames(mac)) {
			if (f.startsWith(String.format("%02X", op))) list.add(f);
		}
		return list;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle(200);
		return a;
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity started from " + from);
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(200);
	}

	/** Launcher → Login → main → settings button: SettingActivity on its auto-search tab, after a scan. */
	protected static SettingActivity openSettings() throws ClassNotFoundException {
		LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		click(login, R.id.btn_login);
		MainActivity main = next(login);
		click(main, R.id.btn_setting);
		SettingActivity settings = next(main);
		idle(4000);
		return settings;
	}

	/** The auto-search row of the controller with this MAC. */
	protected static View row(Activity settings, String mac) {
		ListView list = (ListView) settings.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (mac.equals(text(row, R.id.tv_macname))) return row;
		}
		throw new AssertionError("no row for " + mac);
	}

	/** Ticks the controller's row and lets its status frame arrive; returns the settings screen. */
	protected static SettingActivity selectController(String mac) throws ClassNotFoundException {
		SettingActivity settings = openSettings();
		row(settings, mac).findViewById(R.id.cb_check).performClick();
		idle(1000);
		return settings;
	}

	/** Launcher → controller selected → back on a fresh main screen, on its home tab. */
	protected static MainActivity mainScreen(String mac) throws ClassNotFoundException {
		selectController(mac).finish();
		return start(MainActivity.class, new Intent());
	}

	/** Home tab: ticks (or unticks) these lamps, then the function tab. */
	protected static MainActivity functionTab(MainActivity main, int... lamps) {
		click(main, R.id.rb_home);
		tick(main, lamps);
		click(main, R.id.rb_fun);
		return main;
	}

	/** Ticks (or unticks) the rows of these lamps (1-based) in the screen's list. */
	protected static void tick(Activity a, int... lamps) {
		for (int lamp : lamps) item(a, R.id.list, lamp - 1).findViewById(R.id.cb_check).performClick();
		idle(200);
	}

	/** Taps the grid cell and starts the screen it opens. */
	protected static <T extends Activity> T cell(Activity a, int position) throws ClassNotFoundException {
		GridView grid = (GridView) a.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return next(a);
	}

	/** Like cell, from cleared frames, and lets the opened screen pass its first, quiet second. */
	protected static <T extends Activity> T open(Activity host, int position) throws ClassNotFoundException {
		clearFrames();
		T screen = cell(host, position);
		idle(1000);
		return screen;
	}

	/** The shown row or cell at pos of the list or grid with this id. */
	protected static View item(Activity a, int id, int pos) {
		return ((AdapterView<?>) a.findViewById(id)).getChildAt(pos);
	}

	/** Taps (or long-presses) the row or cell at pos. */
	protected static void tap(Activity a, int id, int pos, boolean longPress) {
		AdapterView<?> v = a.findViewById(id);
		if (longPress) v.getOnItemLongClickListener().onItemLongClick(v, v.getChildAt(pos), pos, 0);
		else v.performItemClick(v.getChildAt(pos), pos, 0);
		idle(200);
	}

	/** Hands the finished child's result back to the activity (or fragment) that started it, as the system does. */
	protected static void back(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(200);
	}

	/** The text of the TextView with this id on the screen, or in the row. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void touch(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps the preset colour at index. */
	protected static void preset(Activity a, int index) {
		((ViewGroup) a.findViewById(R.id.layout_sys_colors)).getChildAt(index).performClick();
	}

	protected static void bar(Activity a, int id, int value) {
		((SeekBar) a.findViewById(id)).setProgress(value);
		idle(200);
	}

	/** For each frame to MAC whose opcode starts with this hex digit: the opcode and the bytes at these indexes. */
	protected static List<String> sent(char family, int... idx) {
		List<String> out = new ArrayList<String>();
		for (String f : frames(MAC)) {
			if (f.charAt(0) != family) continue;
			StringBuilder s = new StringBuilder(f.substring(0, 2));
			for (int i : idx) s.append(':').append(f, 2 * i, 2 * i + 2);
			out.add(s.toString());
		}
		return out;
	}

	/** The texts of the visible views, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
