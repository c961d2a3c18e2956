/*
 * Shows a password-change form with old, new and confirm fields under a header whose left image
 * closes the screen. One shared click listener serves both that image and the update button by
 * comparing the tapped view with the stored fields.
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

public class ChangePwdActivity extends Activity {

	private static final String TAG = "ChangePwdActivity";
	private Button btnUpdate;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etConfirmPwd;
	private ImageView ivBack;
	private TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, because Android rejects
		// window feature requests once content has been added.
		setContentView(R.layout.activity_changepwd);
		ivBack  =(ImageView) findViewById(R.id.iv_left);
		tvTitle  =(TextView) findViewById(R.id.tv_title);
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etConfirmPwd = (EditText)findViewById(R.id.et_confirm_pwd);
		btnUpdate = (Button)findViewById(R.id.btn_update);
		
		ivBack.setOnClickListener(clickListener);
		btnUpdate.setOnClickListener(clickListener);
		ivBack.setImageResource(R.mipmap.back);
		tvTitle.setText(R.string.change_pwd);
	}
	
	/**
	 * The identity checks only match after onCreate has filled ivBack and btnUpdate, so the
	 * listener must be attached after those assignments.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view == ivBack) {
				finish();
			} else if (view == btnUpdate){
			}		
		}
	};
}
