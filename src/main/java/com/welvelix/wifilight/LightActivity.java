/*
 * Drives a single light from one screen: a dial sets a DIM level, a seek bar sets brightness, a
 * radio group sets a button mode, a dialog sets a delay, and three buttons trigger further
 * commands. Every control writes into shared fields, then builds the same 9-byte payload from all
 * of them and passes it to SjsyApplication.SingleLedColor. Only the leading command byte differs
 * between controls. Dial and slider sends go through the handler and are limited to about one per
 * 100 ms, each carrying the latest value. No send happens until the handler enables DataSendFlag
 * about one second after onCreate.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelix.wifilight.util.ActivityUtil;

public class LightActivity extends Activity {

	/**
	 * Labels are indexed by the dialog's "which" value, so their order must match the switch that
	 * sets delayTime.
	 */
	private String[] times = { "15S", "30S", "60S", "90S" };

	private View vTimeBg;
	private View vTime;
	private ImageView ivPointer;
	private TextView tvTime;
	private SeekBar sbBrightness;
	private ImageView ivSBHandler;
	private View vTemp;
	private View vPower;
	private View vColor;
	private RadioGroup rgLightMode;

	private TextView tvTitle;
	private ImageView ivBack;
	/**
	 * Holds 0..255, set from the dial angle in onTouchListener.
	 */
	private int DIM_Data; // DIM电压等级
	private int buttonMode; // Button弹灯模式
	private int deviceMode; // Device 模式：单灯工作模式
	/**
	 * The default of 15 matches times[0], which onCreate shows in tvTime.
	 */
	private int delayTime = 15; // 延时时间（秒）
	
	private Matrix matrix = new Matrix();
	/**
	 * Gates every send; it stays false until handler message 4, so startup changes are not sent.
	 */
	private boolean DataSendFlag = false;
	private boolean sendFlag = false;
	/**
	 * True while a brightness send (message 2) is pending; further slider moves only update
	 * ColorProgress until the message runs.
	 */
	private boolean processFlag = false;
	/**
	 * Same pending flag as processFlag, but for dial sends (message 5).
	 */
	private boolean dim_data_Flag = false;
	
	/**
	 * Brightness 0..255 from the seek bar; the (byte) cast keeps the low 8 bits, so 255 goes out
	 * as 0xFF.
	 */
	private int ColorProgress = 255;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each control builds this layout: bytes 0-2 and 8 are zero, and bytes 3-7 are
			// brightness, delay, DIM level, button mode and device mode.
			byte mBright[] = new byte[9]; 
			if (v == ivBack) {
				finish();
			} else if (v == vPower) {
				mBright[0] = 0x0;  //预留
				mBright[1] = 0x0;  //预留
				mBright[2] = 0x0;  //预留
				mBright[3] = (byte) ColorProgress;  //亮度
				mBright[4] = (byte) delayTime;      //延时时间
				mBright[5] = (byte) DIM_Data;       //DIM电压等级
				mBright[6] = (byte) buttonMode;  //Button弹灯模式
				mBright[7] = (byte) deviceMode;  //Device 模式：单灯工作模式
				mBright[8] = 0x0;
				// The payload is built either way, but nothing is sent before DataSendFlag is
				// enabled.
				if (DataSendFlag) {
						SjsyApplication.SingleLedColor(
								(byte) 0xA3,
								(byte) 0, SjsyApplication.functionNum, mBright);
				}
			} else if (v == vColor) {
				mBright[0] = 0x0;  //预留
				mBright[1] = 0x0;  //预留
				mBright[2] = 0x0;  //预留
				mBright[3] = (byte) ColorProgress;  //亮度
				mBright[4] = (byte) delayTime;   //延时时间
				mBright[5] = (byte) DIM_Data;  //DIM电压等级
				mBright[6] = (byte) buttonMode;  //Button弹灯模式
				mBright[7] = (byte) deviceMode;  //Device 模式：单灯工作模式
				mBright[8] = 0x0;  
				if (DataSendFlag) {
						SjsyApplication.SingleLedColor(
								(byte) 0xA8,
								(byte) 0, SjsyApplication.functionNum, mBright);
				}
			} else if (v == vTemp) {
				mBright[0] = 0x0;  //预留
				mBright[1] = 0x0;  //预留
				mBright[2] = 0x0;  //预留
				mBright[3] = (byte) ColorProgress;  //亮度
				mBright[4] = (byte) delayTime;   //ILL 模式延时相关
				mBright[5] = (byte) DIM_Data;  //DIM电压等级
				mBright[6] = (byte) buttonMode;  //Button弹灯模式
				mBright[7] = (byte) deviceMode;  //Device 模式：单灯工作模式
				mBright[8] = 0x0; 
				if (DataSendFlag) {
						SjsyApplication.SingleLedColor(
								(byte) 0xA7, (byte) 0,
								SjsyApplication.functionNum, mBright);
				}
			} else if (v == vTime) {
				// Picking an item updates the label and delayTime, then sends the full state at
				// once; the sending code lives inside the dialog callback, not after show().
				new AlertDialog.Builder(LightActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.select_delay_time)
						.setItems(times, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								byte mBright[] = new byte[9]; 
								tvTime.setText(times[which]);
								// which 0..3 maps to 15, 30, 60 or 90 seconds, matching times; any
								// other index keeps the previous delay.
								switch (which) {
								case 0:
									delayTime = 15;
									break;
								case 1:
									delayTime = 30;
									break;
								case 2:
									delayTime = 60;
									break;
								case 3:
									delayTime = 90;
									break;

								default:
									break;
								}
								mBright[0] = 0x0;  //预留
				 				mBright[1] = 0x0;  //预留
								mBright[2] = 0x0;  //预留
								mBright[3] = (byte) ColorProgress;  //亮度
								mBright[4] = (byte) delayTime;   //延时时间
								mBright[5] = (byte) DIM_Data;  //DIM电压等级
								mBright[6] = (byte) buttonMode;  //Button弹灯模式
								mBright[7] = (byte) deviceMode;  //Device 模式：单灯工作模式
								mBright[8] = 0x0; 
								if (DataSendFlag) {
										SjsyApplication
												.SingleLedColor(
														(byte) 0xA4,
														(byte) 0,
														SjsyApplication.functionNum,
														mBright);
								}
								Log.d("debug", "times select = " + which);
							}
						}).create().show();
			}
		}

	};
	/**
	 * Runs on the main thread, so the flags and fields shared with the listeners are only touched
	 * from that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte mBright[] = new byte[9]; 
			 switch (msg.what) {
		           // Sends the brightness held at the moment the delayed message runs, not the
		           // value that scheduled it.
		           case 2:					
						//通知UI，滑动条改变
						mBright[0] = 0x0; //预留
						mBright[1] = 0x0; //预留
						mBright[2] = 0x0; //预留
						mBright[3] = (byte) ColorProgress;  //亮度
						mBright[4] = (byte) delayTime;   //延时时间
						mBright[5] = (byte) DIM_Data;  //DIM电压等级
						mBright[6] = (byte) buttonMode;  //Button弹灯模式
						mBright[7] = (byte) deviceMode;  //Device 模式：单灯工作模式
						mBright[8] = 0x0; 
						if(DataSendFlag)
						{
							SjsyApplication.SingleLedColor((byte) 0xA2, (byte)0, SjsyApplication.functionNum , mBright);
						}
						// Clearing the flag lets the next slider move schedule a new send.
						processFlag=false;
						Log.d("debug", "process color");
						break;
		           case 3:
		        	   // Message 3 resets the slider to full brightness; any send this causes is
		        	   // dropped because DataSendFlag is still false.
		        	   sbBrightness.setProgress(255);
		        	   Log.d("debug", "sbBrightness.setProgress(100)");
		        	   break;
		           case 4:
		        	   // Message 4 comes 1000 ms after onCreate and turns sending on.
		        	   DataSendFlag = true;
		        	   break;
		           case 5:
		        	   mBright[0] = 0x0; 
						mBright[1] = 0x0; 
						mBright[2] = 0x0; 
						mBright[3] = (byte) ColorProgress; 
						mBright[4] = (byte)delayTime;
						mBright[5] = (byte)DIM_Data; 
						mBright[6] = (byte)buttonMode; 
						mBright[7] = (byte)deviceMode; 
						mBright[8] = 0x0; 
						if(DataSendFlag){
							SjsyApplication.SingleLedColor(
									(byte) 0xA0, (byte) 0,
									SjsyApplication.functionNum, mBright);
						}
						// Lets the next dial touch schedule another send.
						dim_data_Flag = false;
						break;
		           default:
		           break;
		         }		
			super.handleMessage(msg);
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			int cx = v.getWidth() / 2;
			int cy = v.getHeight() / 2;
			// Shifts the touch point so the view's center is the origin.
			x = x - cx;
			y = y - cy;
			// atan2 is folded from -π..π into 0..2π, and because screen y grows downward the angle
			// runs clockwise from the right: straight up is 270 and straight down is 90.
			float degree = Math.round(Math.toDegrees(Math.atan2(y, x) < 0 ? Math
					.atan2(y, x) + 2 * Math.PI : Math.atan2(y, x)));
			Log.d("debug", "degree new = " + degree);
			// The arc from 43 to 139 degrees is a dead zone; touches there snap to the nearest
			// end, 140 or 42.
			if (degree < 140 && degree >= 90) {
				degree = 140;
			}
			if (degree > 42 && degree < 90) {
				degree = 42;
			}
			int dialAngle;
			// The usable arc runs from 140 through 360/0 to 42, which is 262 degrees. Angles 0..42
			// wrap to 220..262 and 140..360 become 0..220. Example: straight up, 270, gives 130,
			// and 130 × 255 / 262 truncates to DIM 126.
			if (degree >= 0 && degree <= 42) {
				dialAngle = (int) (degree + 360) - 140;
			} else {
				dialAngle = (int) degree - 140;
			}
			
			// 旋钮角度 0..262 映射到 0..255
			DIM_Data = (int) (dialAngle * (255.0 / 262));
			Log.d("debug", "DIM_Data = " + DIM_Data);
			// The pointer turns by degree - 270 about its center, so it points straight up when
			// the touch is at the top.
			matrix.set(ivPointer.getMatrix());
			matrix.postRotate(degree - 270, (float) ivPointer.getWidth() / 2,
					(float) ivPointer.getHeight() / 2);
			ivPointer.setImageMatrix(matrix);
			// Only the first touch event in each 100 ms window schedules message 5; later events
			// just update DIM_Data, which message 5 then sends.
			if(dim_data_Flag == false)
			{
				dim_data_Flag = true;
				myHandler.removeMessages(5);
				myHandler.sendEmptyMessageDelayed(5, 100);
			}
			return true;
		}
	};

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			byte mBright[] = new byte[9]; 
			// An unknown id leaves buttonMode unchanged, and the full state is still sent.
			if (id == R.id.rb_small_light) {
				buttonMode = 1;
			} else if (id == R.id.rb_reader) {
				buttonMode = 2;
			} else if (id == R.id.rb_light_mild) {
				buttonMode = 3;
			} else if (id == R.id.rb_light_ill) {
				buttonMode = 4;
			}
			//按键弹灯 
			mBright[0] = 0x0;  //预留
				mBright[1] = 0x0;  //预留
			mBright[2] = 0x0;  //预留
			mBright[3] = (byte) ColorProgress;  //亮度
			mBright[4] = (byte)delayTime;   //延时时间
			mBright[5] = (byte)DIM_Data;  //DIM电压等级
			mBright[6] = (byte)buttonMode;  //Button弹灯模式
			mBright[7] = (byte)deviceMode;  //Device 模式：单灯工作模式
			mBright[8] = 0x0; 

			if(DataSendFlag){
					SjsyApplication
							.SingleLedColor((byte) 0xA1,
									(byte) 0, SjsyApplication.functionNum, mBright);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int left = 0;
			// Moves the handle image along the bar: for example a 510 px wide bar at progress 128
			// gives a left margin of 256.
			float persent = (float) progress / (float) 255;
			left = (int) (seekBar.getWidth() * persent);
			int max = ActivityUtil.getScreenWidth(LightActivity.this)
					- ivSBHandler.getWidth();
			// Keeps the handle inside the screen width so it is not pushed off the right edge.
			if (left > max) {
				left = max;
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSBHandler.getLayoutParams();
			params.leftMargin = left;
			ivSBHandler.setLayoutParams(params);
			Log.d("debug", "progress = " + progress);
			ColorProgress = progress;
			if(processFlag == false)
			{
				processFlag = true;
				myHandler.removeMessages(2);
				myHandler.sendEmptyMessageDelayed(2, 100);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_light);

		findViewById(R.id.header).setBackgroundResource(R.drawable.transparent);
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		vTimeBg = findViewById(R.id.light_bg);
		vTime = findViewById(R.id.layout_time);
		ivPointer = (ImageView) findViewById(R.id.iv_pointer);
		tvTime = (TextView) findViewById(R.id.tv_light_time);
		sbBrightness = (SeekBar) findViewById(R.id.sb_brightness);
		ivSBHandler = (ImageView) findViewById(R.id.iv_sb_handler);
		vTemp = findViewById(R.id.iv_temp);
		vPower = findViewById(R.id.iv_power);
		vColor = findViewById(R.id.iv_color);
		rgLightMode = (RadioGroup) findViewById(R.id.rg_light_mode);

		ivBack.setOnClickListener(clickListener);
		vTime.setOnClickListener(clickListener);
		vPower.setOnClickListener(clickListener);
		vColor.setOnClickListener(clickListener);
		vTemp.setOnClickListener(clickListener);
		vTimeBg.setOnTouchListener(onTouchListener);
		rgLightMode.setOnCheckedChangeListener(changeListener);
		sbBrightness.setOnSeekBarChangeListener(barChangeListener);

		ivBack.setImageResource(R.mipmap.back);
		tvTitle.setText(R.string.light);
		tvTitle.setVisibility(View.INVISIBLE);
		tvTime.setText(times[0]);
		
		// Startup order: message 3 at 100 ms sets the slider while sends are off, and message 4 at
		// 1000 ms turns sending on.
		myHandler.sendEmptyMessageDelayed(3, 100);
		DataSendFlag = false;
		myHandler.sendEmptyMessageDelayed(4, 1000);
	}

}
