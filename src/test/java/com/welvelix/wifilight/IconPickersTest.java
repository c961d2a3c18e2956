package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * Checks that the function and group icon pickers return the tapped grid icon's resource id under
 * "iconRes" with RESULT_OK. A single helper starts the picker, taps a cell and confirms with the
 * right-hand title button.
 */
public class IconPickersTest extends AppTest {
	@Test
	public void aTappedIconIsReturnedAsIconRes() throws Exception {
		assertEquals(R.mipmap.ic_function_light, pick(FunctionIconActivity.class, 2));
		assertEquals(R.mipmap.ic_group_bathroom, pick(SelectDeviceActivity.class, 2));
	}

	private static int pick(Class<? extends Activity> type, int position) {
		Activity picker = start(type, new Intent());
		tap(picker, R.id.grid, position, false);
		click(picker, R.id.tv_right);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// A missing extra would read as 0, which never equals a resource id, so the assert also
		// catches an absent result.
		return shadowOf(picker).getResultIntent().getIntExtra("iconRes", 0);
	}
}
