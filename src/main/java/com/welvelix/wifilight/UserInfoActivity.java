/*
 * Shows the signed-in user's screen with an avatar, an account label and rows that react to taps.
 * The back arrow closes the screen, the account row opens ExitDialog, and the change-password row
 * starts ChangePwdActivity. ExitDialog slides in as a full-width sheet at the bottom. Its exit
 * button dismisses it, brings LoginActivity forward and finishes this activity.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.wifilight.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoActivity extends Activity
{
	private static final String TAG = "UserInfoActivity";

	private ImageView ivBack;
	private TextView tvTitle;

	// 头像
	private ImageView ivAvatar;
	// 账号
	private TextView tvAccount;
	// 账号布局
	private View vAccount;
	// 密码布局
	private View vChangePwd;
	// 帮助布局
	private View vHelp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo);

		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivAvatar = (ImageView) findViewById(R.id.iv_photo);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		vAccount = findViewById(R.id.account);
		vChangePwd = findViewById(R.id.change_pwd);
		vHelp = findViewById(R.id.help);

		ivBack.setImageResource(R.mipmap.back);
		ivBack.setOnClickListener(clickListener);
		vAccount.setOnClickListener(clickListener);
		vChangePwd.setOnClickListener(clickListener);
		vHelp.setOnClickListener(clickListener);

		tvTitle.setText(R.string.my);

		// The avatar goes through the image loader singleton with the application's shared display
		// options; the account label is a fixed string, not read from any stored login.
		ImageLoader.getInstance().displayImage("", ivAvatar, SjsyApplication.getInstance().getImageOptions());
		tvAccount.setText("Sam");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivBack) {
				finish();
			} else if (v == vAccount) {
				// A new dialog is built on every tap of the account row.
				new ExitDialog(UserInfoActivity.this).show();
			} else if (v == vChangePwd) {
				Intent intent = new Intent(UserInfoActivity.this, ChangePwdActivity.class);
				startActivity(intent);
			} else if (v == vHelp) {
			}
		}
	};

	/**
	 * 退出Dialog
	 */
	class ExitDialog extends Dialog {
		// 退出
		private Button btnExit;
		// 取消
		private Button btnCancel;

		public ExitDialog(Context context) {
			// Uses the PopuDialog style as its theme; the layout and sizing are applied later, in
			// onCreate.
			super(context, R.style.PopuDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_popup_option);

			btnExit = (Button) findViewById(R.id.btn_exit);
			btnCancel = (Button) findViewById(R.id.btn_cancel);

			View view = getWindow().getDecorView();
			// The decor view is passed to ActivityUtil.measureView before its measured height is
			// read, so the window's height can be sized to that measured height.
			ActivityUtil.measureView(view);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = view.getMeasuredHeight();

			getWindow().setAttributes(params);
			getWindow().setWindowAnimations(R.style.popShare);
			// Combined with MATCH_PARENT width, bottom gravity docks the dialog across the foot of
			// the screen, animated with the popShare style.
			getWindow().setGravity(Gravity.BOTTOM);

			btnExit.setOnClickListener(clickListener);
			btnCancel.setOnClickListener(clickListener);
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btnExit) {
					// 退出
					dismiss();
					Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
					// If a LoginActivity is already on the back stack, the activities above it are
					// finished and it is brought to the front instead of a second copy being
					// stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Dismissing first and then finishing keeps the dialog's window from outliving
					// the activity it belongs to.
					finish();
				} else if (v == btnCancel) {
					dismiss();
				}
			}
		};
	}
}
