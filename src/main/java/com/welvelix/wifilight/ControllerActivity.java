/*
 * Presents a remote-control pad and turns each tap into a light command through
 * SjsyApplication.SingleLedColor. The 9-byte config it sends has index 6, the button code, as its
 * only non-zero byte. Every button except back and switch stores its code in buttonid and
 * immediately sends command 0x8B. Switch sends command 0x8A with whichever code was stored last,
 * which is 0 before any other tap, and back only finishes the screen. One click listener serves
 * all twenty-four views by comparing the tapped view with the fields filled in onCreate.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ControllerActivity extends Activity {
	private ImageView ivBack;
	private TextView tvTitle;
	private ImageView ivFlash;
	private ImageView ivFade;
	private ImageView ivAdd;
	private ImageView ivSub;
	private ImageView ivStrobe;
	private ImageView ivSmooth;
	private ImageView ivSwitch;
	private ImageView ivColorW;

	private ImageView ivColorR1;
	private ImageView ivColorR2;
	private ImageView ivColorR3;
	private ImageView ivColorR4;
	private ImageView ivColorR5;

	private ImageView ivColorG1;
	private ImageView ivColorG2;
	private ImageView ivColorG3;
	private ImageView ivColorG4;
	private ImageView ivColorG5;

	private ImageView ivColorB1;
	private ImageView ivColorB2;
	private ImageView ivColorB3;
	private ImageView ivColorB4;
	private ImageView ivColorB5;

	/**
	 * Holds the last chosen code between taps so switch can resend it; back never resets it.
	 */
	private int buttonid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since feature requests are rejected once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remote_control);

		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// The four edge images iv_l, iv_r, iv_t and iv_b are bound to the flash, fade, add and sub
		// fields; the code sent follows the field each is stored in.
		ivFlash = (ImageView) findViewById(R.id.iv_l);
		ivFade = (ImageView) findViewById(R.id.iv_r);
		ivAdd = (ImageView) findViewById(R.id.iv_t);
		ivSub = (ImageView) findViewById(R.id.iv_b);
		ivStrobe = (ImageView) findViewById(R.id.iv_strobe);
		ivSmooth = (ImageView) findViewById(R.id.iv_smooth);
		ivSwitch = (ImageView) findViewById(R.id.iv_switch);
		ivColorW = (ImageView) findViewById(R.id.iv_w);

		ivColorR1 = (ImageView) findViewById(R.id.btn_r1);
		ivColorR2 = (ImageView) findViewById(R.id.btn_r2);
		ivColorR3 = (ImageView) findViewById(R.id.btn_r3);
		ivColorR4 = (ImageView) findViewById(R.id.btn_r4);
		ivColorR5 = (ImageView) findViewById(R.id.btn_r5);

		ivColorG1 = (ImageView) findViewById(R.id.btn_g1);
		ivColorG2 = (ImageView) findViewById(R.id.btn_g2);
		ivColorG3 = (ImageView) findViewById(R.id.btn_g3);
		ivColorG4 = (ImageView) findViewById(R.id.btn_g4);
		ivColorG5 = (ImageView) findViewById(R.id.btn_g5);

		ivColorB1 = (ImageView) findViewById(R.id.btn_b1);
		ivColorB2 = (ImageView) findViewById(R.id.btn_b2);
		ivColorB3 = (ImageView) findViewById(R.id.btn_b3);
		ivColorB4 = (ImageView) findViewById(R.id.btn_b4);
		ivColorB5 = (ImageView) findViewById(R.id.btn_b5);

		ivBack.setImageResource(R.mipmap.back);
		tvTitle.setText(getString(R.string.remote_control));

		ivBack.setOnClickListener(clickListener);
		ivFlash.setOnClickListener(clickListener);
		ivFade.setOnClickListener(clickListener);
		ivAdd.setOnClickListener(clickListener);
		ivSub.setOnClickListener(clickListener);
		ivStrobe.setOnClickListener(clickListener);
		ivSmooth.setOnClickListener(clickListener);
		ivSwitch.setOnClickListener(clickListener);
		ivColorW.setOnClickListener(clickListener);

		ivColorR1.setOnClickListener(clickListener);
		ivColorR2.setOnClickListener(clickListener);
		ivColorR3.setOnClickListener(clickListener);
		ivColorR4.setOnClickListener(clickListener);
		ivColorR5.setOnClickListener(clickListener);

		ivColorG1.setOnClickListener(clickListener);
		ivColorG2.setOnClickListener(clickListener);
		ivColorG3.setOnClickListener(clickListener);
		ivColorG4.setOnClickListener(clickListener);
		ivColorG5.setOnClickListener(clickListener);

		ivColorB1.setOnClickListener(clickListener);
		ivColorB2.setOnClickListener(clickListener);
		ivColorB3.setOnClickListener(clickListener);
		ivColorB4.setOnClickListener(clickListener);
		ivColorB5.setOnClickListener(clickListener);

	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Codes: add 1, flash 2, strobe 3, fade 4, smooth 5, sub 6, W 7, red row 0x08 to 0x0C,
			// green row 0x0D to 0x11, blue row 0x12 to 0x16. Each of the 22 code buttons therefore
			// has a distinct value.
			byte[] config = new byte[9];
			if (view == ivAdd) {
				buttonid = 1;
			} else if (view == ivColorB1) {
				buttonid = 0x12;
			} else if (view == ivColorB2) {
				buttonid = 0x13;
			} else if (view == ivColorB3) {
				buttonid = 0x14;
			} else if (view == ivColorB4) {
				buttonid = 0x15;
			} else if (view == ivColorB5) {
				buttonid = 0x16;
			} else if (view == ivColorR1) {
				buttonid = 0x08;
			} else if (view == ivColorR2) {
				buttonid = 0x09;
			} else if (view == ivColorR3) {
				buttonid = 0x0A;
			} else if (view == ivColorR4) {
				buttonid = 0x0B;
			} else if (view == ivColorR5) {
				buttonid = 0x0C;
			} else if (view == ivColorG1) {
				buttonid = 0x0D;
			} else if (view == ivColorG2) {
				buttonid = 0x0E;
			} else if (view == ivColorG3) {
				buttonid = 0x0F;
			} else if (view == ivColorG4) {
				buttonid = 0x10;
			} else if (view == ivColorG5) {
				buttonid = 0x11;
			} else if (view == ivFade) {
				buttonid = 4;
			} else if (view == ivFlash) {
				buttonid = 2;
			} else if (view == ivSmooth) {
				buttonid = 5;
			} else if (view == ivStrobe) {
				buttonid = 3;
			} else if (view == ivSub) {
				buttonid = 6;
			} else if (view == ivColorW) {
				buttonid = 7;
			} else if (view == ivSwitch) {
				// Switch leaves buttonid unchanged and resends it under 0x8A. For example, tapping
				// R1 sends 0x8B with byte 6 = 0x08, and a following switch tap sends 0x8A with
				// 0x08.
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (0);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (0);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);
				SjsyApplication.SingleLedColor((byte) (0x8A), (byte) 0,
						SjsyApplication.functionNum, config);
			}

			// Switch has already sent and back sends nothing, so only the 22 code buttons reach
			// the 0x8B send below. No flag gates it, so every such tap sends.
			if ((view == ivSwitch) || (view == ivBack)) {
			} else {
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (0);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (0);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);
				SjsyApplication.SingleLedColor((byte) (0x8B), (byte) 0,
						SjsyApplication.functionNum, config);
			}

			// Back is handled after the send checks, which skip it, so finishing never sends a
			// command.
			if (view == ivBack) {
				finish();
			}
		}
	};
}
