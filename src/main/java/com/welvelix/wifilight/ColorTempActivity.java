/*
 * Controls a light's colour temperature, brightness and preset from one screen. Each change goes
 * out through SjsyApplication.SingleLedColor as a command byte plus a 9-byte config, where bytes
 * 2, 5 and 6 carry DIM_Data, ColorProgress and buttonid and every other byte is zero. A dial touch
 * sets DIM_Data and the Kelvin readout, the seek bar sets ColorProgress, preset colours set
 * buttonid, and three views send fixed commands. Dial and seek-bar changes are coalesced through
 * myHandler: a per-stream flag lets only the first change in a 100 ms window post a message, which
 * later sends the newest value and clears the flag. Nothing is sent until message 4 sets
 * DataSendFlag one second after onCreate.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelix.wifilight.util.ActivityUtil;
import com.welvelix.wifilight.view.CircleSeekBar;
import com.welvelix.wifilight.view.SelectColorView;

public class ColorTempActivity extends Activity {
	private static final String TAG = "ColorTempActivity";
	private View vPower;
	private View vLight;
	private View vColor;
	private ImageView ivBack;
	private TextView tvTitle;
	private View vTimeBg;
	private ImageView ivPointer;
	private ImageView ivSBHandler;
	private TextView dispValue;
	private SeekBar sbBrightness;
	private SelectColorView selectColorView;

	/**
	 * Kelvin range decoded in onCreate: maxValue and minValue are whole hundreds, and midValue is
	 * their integer mean.
	 */
	private int maxValue, minValue, midValue;
	private TextView maxValueText, minValueText, midValueText;
	/**
	 * Brightness from the seek bar, treated as 0 to 255, starting at full scale.
	 */
	private int ColorProgress = 255;
	/**
	 * Checked before every send and false until message 4 sets it.
	 */
	private boolean DataSendFlag = false;
	/**
	 * True while a message 2 is pending, so further seek-bar changes in that window only update
	 * ColorProgress.
	 */
	private boolean processFlag = false;
	/**
	 * Same throttle for the dial, paired with message 5.
	 */
	private boolean dim_data_Flag = false;
	/**
	 * Preset code 1 to 12 set by colorCheckedListener, and 0 until a preset is chosen.
	 */
	private int buttonid;
	/**
	 * Dial position scaled to 0..255 by onTouch, and 0 until the dial is touched.
	 */
	private int DIM_Data;
	private static final String ColorSetting = "ColorValue";

	/**
	 * Reads from the private ColorValue preferences and returns null when nothing is stored under
	 * Key.
	 */
	public String getColor_key(String Key) {

		SharedPreferences sharedata = getSharedPreferences(ColorSetting, MODE_PRIVATE);
		return sharedata.getString(Key, null);

	}
	

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The buffer is filled when the delayed message runs, so it carries the field values
			// at send time, not at post time.
			byte[] config = new byte[9];
			switch (msg.what) {
			case 2: {
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (DIM_Data);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (ColorProgress);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);	
				// Sends command 0xB2 with the newest ColorProgress. processFlag is cleared even
				// when sending is gated, so the next seek-bar change can post again.
				if (DataSendFlag) {
					SjsyApplication.SingleLedColor((byte) (0xB2), (byte) 0,
							SjsyApplication.functionNum, config);
				}
				processFlag = false;
				Log.d("debug", "process color");
				break;
			}
			// Runs 100 ms after onCreate. Moving the bar to 255 fires onProgressChanged, which
			// posts message 2 for about 200 ms; that is before message 4 at 1000 ms, so it finds
			// DataSendFlag false and sends nothing.
			case 3: {
				sbBrightness.setProgress(255);
				 Log.d("debug", "sbBrightness.setProgress(100)");
				break;
			}
			case 4: {
				DataSendFlag = true;
				break;
			}
			case 5: {
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (DIM_Data);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (ColorProgress);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);	
				// Sends command 0xB0 with the newest DIM_Data and re-arms the dial throttle.
				if (DataSendFlag) {
					SjsyApplication.SingleLedColor((byte) (0xB0), (byte) 0,
							SjsyApplication.functionNum, config);
				}
				dim_data_Flag = false;
				break;
			}
			}
			super.handleMessage(msg);
		}

	};

	private Matrix matrix = new Matrix();

	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			float xc = v.getWidth() / 2;
			float yc = v.getHeight() / 2;
			float posX = x - xc;
			float posY = y - yc;
			// With y pointing down the screen, atan2 gives -pi..pi; after adding 2*pi the angle
			// runs 0..360 degrees clockwise from the right, with 270 straight up.
			double angle = Math.atan2(posY, posX);
			if (angle < 0) {
				angle += Math.PI * 2;
			}
			float degree = Math.round(Math.toDegrees(angle));

			Log.d("debug", "degree new = " + degree);

            // keep the pointer out of the gap between 30 and 150 degrees
            if (degree < 150 && degree >= 90) degree = 150.0f;
            // Together with the line above, this snaps 30 < degree < 90 to 30 and 90 <= degree <
            // 150 to 150, so a touch in the gap jumps to the nearer end.
            if (degree > 30 && degree < 90) degree = 30.0f;
            int degreeNew;
            
            // Angles 0..30 move to 360..390 so the usable arc 150..390 is continuous; a rounded
            // 360 stays 360.
            if(degree >= 0 && degree <= 30){
            	degreeNew= (int)degree + 360;
            }else{
            	degreeNew=(int)degree;
            }
            
			// The 240-degree arc times 1.0625 spans 0..255. Degree 150 gives 0, degree 30 (390)
			// gives 255, and 270 gives (270-150)*1.0625 = 127.5, cast to 127.
			DIM_Data = (int) ((degreeNew - 150) * 1.0625);

			Log.d("debug", "DIM_Data = " + DIM_Data);
			
			// Maps DIM_Data linearly onto the stored range. With 2700 and 6500, DIM_Data 127 gives
			// 3800/255*127+2700 = 4592.55, shown as 4592K.
			dispValue.setText((int)(1.0*(maxValue-minValue)/255*DIM_Data+minValue)+"K");
			matrix.set(ivPointer.getMatrix());
			// Rotates about the image centre by degree minus 270, so a touch straight up gives
			// zero rotation and other touches rotate by their offset from it.
			matrix.postRotate(degree - 270, ivPointer.getWidth() / 2f,
					ivPointer.getHeight() / 2f);
			ivPointer.setImageMatrix(matrix);

			// Only the first touch event in a 100 ms window posts message 5. Later events just
			// refresh DIM_Data, which message 5 reads when it runs.
			if (!dim_data_Flag) {
				dim_data_Flag = true;
				myHandler.removeMessages(5);
				myHandler.sendEmptyMessageDelayed(5, 100);
			}

			// Returning true consumes the gesture, so move events keep arriving after the down
			// event.
			return true;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Power, light and colour views send this same layout immediately with their own
			// command byte, 0xB3, 0xB4 or 0xB5, but only once DataSendFlag is set.
			byte[] config = new byte[9];
			if (view == ivBack) {
				finish();
			} else if (view == vPower) {				
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (DIM_Data);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (ColorProgress);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);			
				if (DataSendFlag) {
					SjsyApplication.SingleLedColor((byte) (0xB3), (byte) 0,
							SjsyApplication.functionNum, config);
				}
			} else if (view == vLight) {

				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (DIM_Data);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (ColorProgress);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);			
				if (DataSendFlag) {
					SjsyApplication.SingleLedColor((byte) (0xB4), (byte) 0,
							SjsyApplication.functionNum, config);
				}

			} else if (view == vColor) {
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (DIM_Data);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (ColorProgress);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);			
				if (DataSendFlag) {
					SjsyApplication.SingleLedColor((byte) (0xB5), (byte) 0,
							SjsyApplication.functionNum, config);
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_color_temp);
		findViewById(R.id.header).setBackgroundResource(
				R.drawable.transparent);
		ivBack  =(ImageView) findViewById(R.id.iv_left);
		tvTitle  =(TextView) findViewById(R.id.tv_title);
		vTimeBg = findViewById(R.id.light_bg);
		
		ivPointer = (ImageView) findViewById(R.id.iv_pointer);
		vTimeBg.setOnTouchListener(onTouchListener);
		sbBrightness = (SeekBar) findViewById(R.id.sb_brightness); 
		ivSBHandler = (ImageView) findViewById(R.id.iv_sb_handler); 
		vPower = findViewById(R.id.iv_rgb_light_power);
		vLight= findViewById(R.id.iv_rgb_light);
		vColor= findViewById(R.id.iv_color);
		dispValue = (TextView)findViewById(R.id.disp);

		ivBack.setOnClickListener(clickListener);
		vPower.setOnClickListener(clickListener);
		vLight.setOnClickListener(clickListener);
		vColor.setOnClickListener(clickListener);
        sbBrightness.setOnSeekBarChangeListener(barChangeListener);
		
        ivBack.setImageResource(R.mipmap.back);
 		tvTitle.setText(R.string.se_wen);
 		tvTitle.setVisibility(View.INVISIBLE);
        // These twelve colours are the values colorCheckedListener switches on, in the same order
        // as buttonid 1 to 12.
        selectColorView = new SelectColorView(ColorTempActivity.this, new int[] {  
                0xffffff00,         
                0xffffff15, 
                0xffffff2a, 
                0xffffff3f, 
                0xffffff54, 
                0xffffff69, 
                0xffffff7e, 
                0xffffff93, 
                0xffffffa8, 
                0xffffffbd, 
                0xffffffd2, 
                0xffffffff}); 
        selectColorView.setOnColorCheckedListener(colorCheckedListener);   
       
        myHandler.sendEmptyMessageDelayed(3,100);
        DataSendFlag = false;
        myHandler.sendEmptyMessageDelayed(4, 1000);
        ColorProgress = 255;
        
   	 	maxValueText=(TextView)findViewById(R.id.maxText);
   	 	minValueText=(TextView)findViewById(R.id.minText);
   	 	midValueText=(TextView)findViewById(R.id.midText);
   	 	
   	 	// The range string is stored under the current device's MAC address. Integer.parseInt
   	 	// throws NumberFormatException if it is null or not a decimal integer.
   	 	String rangeText=getColor_key(SjsyApplication.DeviceControl.getMacAddress());
   	 	int packedRange = Integer.parseInt(rangeText);
   	 	
   	 	// The low byte is the maximum in hundreds of Kelvin and every higher bit the minimum. For
   	 	// example, 6977 = 27<<8 | 65 gives maxValue 6500, minValue 2700 and midValue 4600.
   	 	maxValue=(packedRange &0x000000ff)*100;
   	 	minValue=(packedRange>>8)*100;
   	 	midValue=(maxValue+minValue)/2;
   	 	
   	 	maxValueText.setText(maxValue+"K");
   	 	minValueText.setText(minValue+"K");
   	 	midValueText.setText(midValue+"K");
   	 	
   	 	// The readout shows midValue until the first dial touch recomputes it from DIM_Data.
   	 	dispValue.setText(midValue+"K");
        
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private CircleSeekBar.OnValueChangeListener valueChangeListener = new CircleSeekBar.OnValueChangeListener() {
        @Override
        public void onValueChanged(int value) {       	
        	  Log.d("debug", "value = " + value);
        	  DIM_Data = value;
  				
  			  Log.d("debug", "DIM_Data = " + DIM_Data);
  			if (!dim_data_Flag) {
  			  dim_data_Flag = true;
  			  myHandler.removeMessages(5);
  			  myHandler.sendEmptyMessageDelayed(5, 100);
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
			// Places the handle in proportion to progress over 255. For example, an 800-pixel bar
			// at progress 128 gives 401.57, truncated to 401.
			int x = (int) (seekBar.getWidth() * (progress / 255.0f));
			
			// Clamped so the handle's right edge stays within the screen width.
			int maxX = ActivityUtil.getScreenWidth(ColorTempActivity.this)
					- ivSBHandler.getWidth();
			if (x > maxX) x = maxX;
			
			// The cast requires ivSBHandler to sit inside a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivSBHandler.getLayoutParams();
			layoutParams.leftMargin = x;
			ivSBHandler.setLayoutParams(layoutParams);
			Log.d("debug", "progress = " + progress);
			
			ColorProgress = progress;

			// Only the first change in a 100 ms window posts message 2, and removeMessages drops
			// any stale copy before reposting.
			if (!processFlag) {
				processFlag = true;	
				myHandler.removeMessages(2);
				myHandler.sendEmptyMessageDelayed(2, 100);			
			}
		}
	};
	/**
	 * Maps each preset colour to buttonid 1 to 12, then sends command 0xB1 at once without the 100
	 * ms throttle. A colour outside the twelve leaves buttonid unchanged.
	 */
	private SelectColorView.OnColorCheckedListener colorCheckedListener = new SelectColorView.OnColorCheckedListener() {  
	        @Override
	        public void onColorChecked(int color) {  			        	 
	        	Log.d("debug", "onColorChecked color: = " + color);
	        	byte[] config = new byte[9];
	        	switch(color) {  
	            case 0xffffff00:
	            	buttonid=0x1;
	            	break; 
	            	
	            case 0xffffff15:
	            	buttonid=0x2;
	            	break; 
	            	
	            case 0xffffff2a:
	            	buttonid=0x3;
	            	break; 
	             
	            case 0xffffff3f:
	            	buttonid=0x4;
	            	break; 
	            case 0xffffff54:
	            	buttonid=0x5;
	            	break; 
	            case 0xffffff69:
	            	buttonid=0x6;
	            	break; 
	            case 0xffffff7e:
	            	buttonid=0x7;
	            	break; 
	            case 0xffffff93:
	            	buttonid=0x8;
	            	break; 
	            case 0xffffffa8:
	            	buttonid=0x9;
	            	break; 
	            case 0xffffffbd:
	            	buttonid=0xA;
	            	break; 
	            case 0xffffffd2:
	            	buttonid=0xB;
	            	break; 
	            case 0xffffffff:
	            	buttonid=0xC;
	            	break; 
	          }  	      
	       
				config[0] = (byte) (0);
				config[1] = (byte) (0);
				config[2] = (byte) (DIM_Data);
				config[3] = (byte) (0);
				config[4] = (byte) (0);
				config[5] = (byte) (ColorProgress);
				config[6] = (byte) (buttonid);
				config[7] = (byte) (0);
				config[8] = (byte) (0);			
				if (DataSendFlag) {
					SjsyApplication.SingleLedColor((byte) (0xB1), (byte) 0,
							SjsyApplication.functionNum, config);
				}				
			    // Clearing dim_data_Flag lets the next dial touch post message 5 again.
			    dim_data_Flag = false;
	        }  
	   };  
}
