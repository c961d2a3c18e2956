/*
 * Robolectric tests that walk the account screens through AppTest's helpers: each click runs the
 * main looper, and next starts the activity that was launched last. The first test logs in to the
 * main screen on its home tab, then opens forgot-password and both registration steps from the
 * same login screen. The second test checks the profile's placeholder photo and that
 * change-password opens its screen. It then checks that confirming exit returns to login with the
 * back stack cleared and the profile finishing.
 */
package com.welvelix.wifilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.welvelix.wifilight.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountScreensTest extends AppTest {
	@Test
	public void loginForgotPasswordAndRegisterOpenTheirScreens() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		click(login, R.id.btn_login);
		MainActivity main = next(login);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
		// The login activity stays alive in the test, so it can still be clicked after
		// MainActivity was started from it.
		click(login, R.id.tv_forget_pwd);
		assertTrue(next(login) instanceof ForgetPwdActivity);
		click(login, R.id.btn_new);
		Regist1Activity regist1 = next(login);
		click(regist1, R.id.btn_get_code);
		assertTrue(next(regist1) instanceof Regist2Activity);
	}

	@Test
	public void profileShowsPlaceholderAndItsRowsOpenExitAndChangePassword() throws Exception {
		UserInfoActivity info = start(UserInfoActivity.class, new Intent());
		ImageView photo = (ImageView) info.findViewById(R.id.iv_photo);
		assertEquals(R.mipmap.photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
		click(info, R.id.change_pwd);
		assertTrue(next(info) instanceof ChangePwdActivity);
		click(info, R.id.account);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btn_exit).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(info.isFinishing());
	}
}
