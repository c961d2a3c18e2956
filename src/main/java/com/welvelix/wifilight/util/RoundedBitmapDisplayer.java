/*
 * Image-loader displayer that paints each loaded bitmap through a shader into a new ARGB bitmap
 * shaped as a rounded rectangle, then gives that copy to the target view.
 */
package com.welvelix.wifilight.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded bitmap (the avatar) rounded: corner radius half the short side when circle is set,
 * an eighth of it otherwise.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
	private boolean circle;

	public RoundedBitmapDisplayer(boolean circle) {
		this.circle = circle;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// For a 200x100 bitmap the short side is 100, so r is 50 with circle set, giving fully
		// round ends, or 12.5 otherwise.
		float r = circle ? Math.min(w, h) / 2f : Math.min(w, h) / 8f;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader supplies the source pixels inside the rounded shape; the rect matches the
		// bitmap's bounds, so CLAMP never stretches edge pixels.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		imageAware.setImageBitmap(out);
	}
}
