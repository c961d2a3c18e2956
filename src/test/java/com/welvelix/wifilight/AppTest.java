package com.welvelix.wifilight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
			if (mac.equals(((TextView) row.findViewById(R.id.tv_macname)).getText().toString())) return row;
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
