/*
 * First registration screen. Tapping the back image finishes the activity, and the get-code button
 * opens Regist2Activity through an intent that carries no extras.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class Regist1Activity extends Activity {

    private static final String TAG = "Regist1Activity";

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etAccount;
    private Button btnGetCode;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                finish();
            } else if (v == btnGetCode) {
                // Started with startActivity rather than for a result, so this screen stays on the
                // back stack and receives nothing back.
                Intent intent = new Intent(Regist1Activity.this, Regist2Activity.class);
                Regist1Activity.this.startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist1);

        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etAccount = (EditText) findViewById(R.id.et_account);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);

        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.register);

        ivBack.setOnClickListener(clickListener);
        btnGetCode.setOnClickListener(clickListener);
    }

}
