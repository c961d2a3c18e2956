/*
 * Drives the QR-code scanner from the settings screen in Robolectric and checks what a scanned
 * code makes the app send. scanner opens CaptureActivity through the settings tab, frame draws a
 * QR code into a synthetic camera preview buffer, and scan feeds that buffer to the scanner's
 * camera and checks the returned result. The test chains these and then counts the frames recorded
 * for the controller.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvelix.wifilight.newqc.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class CaptureTest extends AppTest {
	/** Taps the QR tab's scan button and returns the scanner it started, camera granted. */
	static CaptureActivity scanner(SettingActivity settings) {
		click(settings, R.id.iv_scan);
		// The scanner is started for a result, so the request code and the target class are read
		// from the intent that settings queued.
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(111, request.requestCode);
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		// Camera permission is granted before the activity starts, so the scanner can open its
		// camera during start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return start(CaptureActivity.class, request.intent);
	}

	/** An NV21 preview frame whose luminance plane holds the QR code of text. */
	static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane.
		// A 640×480 preview, for example, needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		// Chroma is set to the neutral value 128 and luminance to white, so only the QR modules
		// drawn below form dark pixels.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// The 300×300 code sits 170 columns and 90 rows in. The preview must be at least
				// 470 wide and 390 high, or the index wraps into the next row or runs past the
				// luminance plane.
				if (qr.get(x, y)) nv21[(y + 90) * width + x + 170] = 0;
			}
		}
		return nv21;
	}

	static void scan(SettingActivity settings, String text) throws Exception {
		CaptureActivity capture = scanner(settings);
		// The scanner's private camera field is read by reflection so its shadow can deliver a
		// preview frame straight to the registered callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One frame is enough here: the asserts below expect the scanner to decode it and finish
		// at once.
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("result"));
		// Returns to settings so the next scan or scanner call starts from there.
		back(settings, capture);
	}

	@Test
	public void aScannedCodeIsSentToTheController() throws Exception {
		SettingActivity settings = selectController(MAC);
		click(settings, R.id.rb_hs);
		String zeros = "0000000000000000000000000000000000000000";
		clearFrames();
		// A scanned string of this shape leads to exactly one frame, the prefix plus the zeros
		// plus "AD". The trailing "991234" is not forwarded as text.
		scan(settings, "C0FFEE" + zeros + "991234");
		assertEquals(Arrays.asList("C0FFEE" + zeros + "AD"), frames(MAC));

		// A code ending in a lone "9" still returns through the scanner but adds no frame; the
		// count of one below checks this.
		scan(settings, "C0FFEE" + zeros + "9");
		CaptureActivity capture = scanner(settings);
		// Backing out of the scanner must finish it without sending anything.
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		back(settings, capture);
		assertEquals(1, frames(MAC).size());

		// the tab's view made again listens once
		click(settings, R.id.rb_as);
		click(settings, R.id.rb_hs);
		// Switching tabs rebuilds the view. One receiver for "qc_new" means the old registration
		// was dropped, and a scan is not handled twice.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("qc_new")).size());
	}
}
