package com.welvelix.wifilight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelix.wifilight.util.ActivityUtil;
import com.welvelix.wifilight.view.SelectColorView;

/**
 * Colour wheel screen. Frames are 9 bytes: R, G, B, W, 0, brightness, preset id, 0, 0, sent as
 * 0x90 wheel, 0x91 preset, 0x92 brightness, 0x93 power, 0x94 light, 0x95 other mode.
 */
public class PickColorActivity extends Activity {

    private ImageView ivBack;
    private ImageView ivSBHandler;
    private TextView tvTitle;
    private View vWheel;
    private View vPower;
    private View vLight;
    private View vTemp;
    private SeekBar sbBrightness;
    private SelectColorView selectColorView;

    private int type;
    private int ColorRed = 255;
    private int ColorGreen = 255;
    private int ColorBlue = 255;
    private int ColorWhite;
    private int ColorProgress = 255;
    private int buttonid;

    private boolean DataSendFlag = false;
    private boolean processFlag = false;
    private boolean colorFlag = false;

    /**
     * Messages: 2 sends brightness (0x92), 3 moves the bar to full, 4 enables sending, 5 sends the
     * wheel colour (0x90). 2 and 5 read the fields when they fire, so the latest value goes out.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    sendColor((byte) 0x92);
                    processFlag = false;
                    break;
                case 3:
                    sbBrightness.setProgress(255);
                    break;
                case 4:
                    DataSendFlag = true;
                    break;
                case 5:
                    sendColor((byte) 0x90);
                    colorFlag = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void sendColor(byte cmd) {
        byte[] tmp_start = new byte[9];
        tmp_start[0] = (byte) ColorRed;
        tmp_start[1] = (byte) ColorGreen;
        tmp_start[2] = (byte) ColorBlue;
        tmp_start[3] = (byte) ColorWhite;
        tmp_start[5] = (byte) ColorProgress;
        tmp_start[6] = (byte) buttonid;
        if (DataSendFlag) {
            SjsyApplication.SingleLedColor(cmd, (byte) 0, SjsyApplication.functionNum, tmp_start);
        }
        Log.d("debug", "PickColor cmd = " + Integer.toHexString(cmd & 0xFF) + " color = " + ColorRed + "," + ColorGreen + "," + ColorBlue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pick_color);
        findViewById(R.id.header).setBackgroundResource(R.drawable.transparent);
        type = getIntent().getIntExtra("type", 2);
        Log.d("debug", "PickColor type = " + type);

        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        vWheel = findViewById(R.id.light_bg);
        sbBrightness = (SeekBar) findViewById(R.id.sb_brightness);
        ivSBHandler = (ImageView) findViewById(R.id.iv_sb_handler);
        vPower = findViewById(R.id.iv_power);
        vLight = findViewById(R.id.iv_light);
        vTemp = findViewById(R.id.iv_temp);

        ivBack.setOnClickListener(clickListener);
        vPower.setOnClickListener(clickListener);
        vLight.setOnClickListener(clickListener);
        vTemp.setOnClickListener(clickListener);
        vWheel.setOnTouchListener(wheelTouchListener);
        sbBrightness.setOnSeekBarChangeListener(barChangeListener);

        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.irainColir);

        selectColorView = new SelectColorView(this, new int[]{
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FF0000"),
                Color.parseColor("#EEAD0E"),
                Color.parseColor("#FFEC8B"),
                Color.parseColor("#00FF00"),
                Color.parseColor("#00CED1"),
                Color.parseColor("#0000FF"),
                Color.parseColor("#A020F0"),
                Color.parseColor("#556B2F"),
                Color.parseColor("#888888"),
                Color.parseColor("#00FFFF"),
                Color.parseColor("#FF00FF")});
        selectColorView.setOnColorCheckedListener(colorCheckedListener);

        myHandler.sendEmptyMessageDelayed(3, 100);
        DataSendFlag = false;
        myHandler.sendEmptyMessageDelayed(4, 1000);
        ColorProgress = 255;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                finish();
            } else if (v == vPower) {
                sendColor((byte) 0x93);
            } else if (v == vLight) {
                sendColor((byte) 0x94);
            } else if (v == vTemp) {
                sendColor((byte) 0x95);
            }
        }
    };

    private View.OnTouchListener wheelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float posX = event.getX() - v.getWidth() / 2f;
            float posY = event.getY() - v.getHeight() / 2f;
            double angle = Math.atan2(posY, posX);
            if (angle < 0) {
                angle += Math.PI * 2;
            }
            // Angle (clockwise from 3 o'clock) gives the hue; distance from the centre, over the radius, the saturation.
            float radius = Math.min(v.getWidth(), v.getHeight()) / 2f;
            float sat = radius > 0 ? Math.min(1f, (float) Math.hypot(posX, posY) / radius) : 1f;
            int color = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), sat, 1f});
            ColorRed = Color.red(color);
            ColorGreen = Color.green(color);
            ColorBlue = Color.blue(color);
            ColorWhite = 0;
            buttonid = 0;
            Log.d("debug", "wheel color = " + Integer.toHexString(color));

            if (!colorFlag) {
                colorFlag = true;
                myHandler.removeMessages(5);
                myHandler.sendEmptyMessageDelayed(5, 100);
            }
            return true;
        }
    };

    private SelectColorView.OnColorCheckedListener colorCheckedListener = new SelectColorView.OnColorCheckedListener() {
        @Override
        public void onColorChecked(int color) {
            Log.d("debug", "onColorChecked color: = " + Integer.toHexString(color));
            if (SelectColorView.selectPos != -1) {
                ColorRed = Color.red(color);
                ColorGreen = Color.green(color);
                ColorBlue = Color.blue(color);
                ColorWhite = 0;
            }
            // Preset ids are 1..12, 0 when none is checked.
            buttonid = SelectColorView.getCheckedColorSelectid() + 1;
            sendColor((byte) 0x91);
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
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int x = (int) (seekBar.getWidth() * (progress / 255.0f));
            int maxX = ActivityUtil.getScreenWidth(PickColorActivity.this) - ivSBHandler.getWidth();
            if (x > maxX) x = maxX;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivSBHandler.getLayoutParams();
            layoutParams.leftMargin = x;
            ivSBHandler.setLayoutParams(layoutParams);

            ColorProgress = progress;
            if (!processFlag) {
                processFlag = true;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };
}
