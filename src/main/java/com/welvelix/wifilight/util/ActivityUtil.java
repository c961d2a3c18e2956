package com.welvelix.wifilight.util;

import android.content.Context;
import android.view.View;

public class ActivityUtil {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// Measures at content size, so getMeasuredHeight() is valid right after.
	public static void measureView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
