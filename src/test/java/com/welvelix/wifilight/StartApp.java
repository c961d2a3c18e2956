package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The README's start command: the phone starts the manifest's application, then the launcher activity; the
// main looper runs the app's own start-up for a few seconds; the screen's texts are printed and a PNG saved.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		SjsyApplication app = (SjsyApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Activity a = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		idle(Integer.getInteger("seconds", 6) * 1000);
		View root = a.getWindow().getDecorView();
		System.out.println("=== " + a.getClass().getSimpleName() + " shows:\n" + texts(root) + "===");
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-screen.png");
		try (FileOutputStream f = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screen saved to " + png.getAbsolutePath());
	}
}
