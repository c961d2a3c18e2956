/*
 * Shows a forgot-password screen with an account field and a get-password button, and routes the
 * back icon and that button through one click listener, where the back icon closes the screen.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ForgetPwdActivity extends Activity
{
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();

	private ImageView ivBack;
	private TextView  tvTitle;
	private EditText  etAccount;
	private Button    btnGetPwd;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etAccount = (EditText) findViewById(R.id.et_account);
		btnGetPwd = (Button) findViewById(R.id.btn_get_pwd);
		
		ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.forget_pwd);
		
		ivBack.setOnClickListener(clickListener);
		btnGetPwd.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves both views and tells them apart by reference comparison.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == ivBack)
			{
				finish();
			} else if (v == btnGetPwd)
			{

			}
		}
	};
}
