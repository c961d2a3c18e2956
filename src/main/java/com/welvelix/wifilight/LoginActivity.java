/*
 * Entry screen with three actions: the login button, the underlined forgot-password text and the
 * new-account button each start their own activity, and this screen stays on the back stack.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class LoginActivity extends Activity {

	private static final String TAG="LoginActivity";
	private Button btnLogin;
	private TextView tvForgetPwd;
	private Button btnNew;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent;
			// The login button opens MainActivity directly; nothing is read or checked first.
			if (v == btnLogin) {
				mIntent = new Intent(LoginActivity.this, MainActivity.class);
				LoginActivity.this.startActivity(mIntent);
			} else if (v == tvForgetPwd) {
				mIntent = new Intent(LoginActivity.this,
						ForgetPwdActivity.class);
				LoginActivity.this.startActivity(mIntent);
			} else if (v == btnNew) {
				mIntent = new Intent(LoginActivity.this, Regist1Activity.class);
				LoginActivity.this.startActivity(mIntent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		btnNew = (Button) findViewById(R.id.btn_new);
		// Underlines the forgot-password text so it reads as a link.
		tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		btnLogin.setOnClickListener(clickListener);
		tvForgetPwd.setOnClickListener(clickListener);
		btnNew.setOnClickListener(clickListener);
	}

}
