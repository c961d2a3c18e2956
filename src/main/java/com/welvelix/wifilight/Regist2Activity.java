/*
 * Second registration screen that looks up the code, password and e-mail views and wires one click
 * listener to four controls. A tap on the back image finishes the activity. On each creation it
 * randomly chooses whether the code hint mentions e-mail or SMS, and shows the e-mail field only
 * in the e-mail case.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class Regist2Activity extends Activity {

    private static final String TAG = "Regist2Activity";

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvCodeTips;
    private EditText etCode;
    private Button btnGetCode;
    private EditText etPwd;
    private ImageView ivPwdVisible;
    private EditText etEmail;
    private TextView tvPwdTips;
    private Button btnRegist;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Controls are matched by identity against the fields assigned in onCreate, so the
            // listener depends on those lookups having run.
            if (v == ivBack) {
                finish();
            } else if (v == btnGetCode) {

            } else if (v == ivPwdVisible) {

            } else if (v == btnRegist) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist2);

        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCodeTips = (TextView) findViewById(R.id.tv_tips_code);
        etCode = (EditText) findViewById(R.id.et_security_code);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        ivPwdVisible = (ImageView) findViewById(R.id.iv_look);
        etEmail = (EditText) findViewById(R.id.et_email);
        tvPwdTips = (TextView) findViewById(R.id.tv_tips_pwd);
        btnRegist = (Button) findViewById(R.id.btn_regist);

        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.register);

        ivBack.setOnClickListener(clickListener);
        btnGetCode.setOnClickListener(clickListener);
        ivPwdVisible.setOnClickListener(clickListener);
        btnRegist.setOnClickListener(clickListener);

        // 随机显示邮箱或短信验证码提示
        String codeTips;
        // The choice is drawn again on every onCreate, so a re-created activity can switch hints.
        // Either text fills the single argument of R.string._tips_regist_code through getString.
        if (new Random().nextBoolean()) {
            codeTips = getString(R.string._tips_regist_code, "the E-mail user@mail.example");
            etEmail.setVisibility(View.VISIBLE);
        } else {
            codeTips = getString(R.string._tips_regist_code, "00000000000 by SMS");
            etEmail.setVisibility(View.GONE);
        }
        tvCodeTips.setText(codeTips);

    }

}
