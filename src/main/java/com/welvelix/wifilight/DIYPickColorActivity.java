/*
 * Lets the user mix a light color from red, green, blue and white vertical bars and a horizontal
 * brightness bar, shows the mix in a rounded swatch, and keeps twelve preset slots per device in
 * storage. onCreate loads or seeds the presets, wires the listeners, and schedules handler
 * messages that first set brightness and then enable sending. Bar moves update the shared fields
 * ColorRed, ColorGreen, ColorBlue, ColorWhite and ColorProgress, and schedule a throttled message
 * 2 that packs them into a nine-byte frame for SjsyApplication.SingleLedColor with the current
 * cmd. The save, power, light and color buttons, and choosing a preset, build the same frame with
 * their own command byte. No frame goes out until DataSendFlag turns true, about one second after
 * onCreate.
 */
package com.welvelix.wifilight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelix.wifilight.database.wifiRGBW;
import com.welvelix.wifilight.util.ActivityUtil;
import com.welvelix.wifilight.util.LogUtil;
import com.welvelix.wifilight.view.SelectColorView;
import com.welvelix.wifilight.view.VerticalSeekBar;

import java.text.DecimalFormat;

public class DIYPickColorActivity extends Activity {

    private static final String TAG = "DIYPickColorActivity";

    private ImageView ivBack;

    private ImageView ivSBHandler;

    private TextView tvTitle;

    private TextView tvRed;

    private TextView tvGreen;

    private TextView tvBlue;

    private TextView tvWhite;

    private VerticalSeekBar sbRed;

    private VerticalSeekBar sbGreen;

    private VerticalSeekBar sbBlue;

    private VerticalSeekBar sbWhite;

    private SeekBar sbBrightness;

    private View vPower;
    private View vLight;
    private View vTemp;

    private View diyColor;

    private Button btnSave;

    private SelectColorView selectColorView;

    private int[] colors;

    private int[] colors_bright;

    private int[] colors_white;

    /**
     * Current channel values, taken from bar progress or from a stored preset; each is cast to a
     * byte when a frame is built, so only its low 8 bits are sent.
     */
    private int ColorRed;

    private int ColorGreen;

    private int ColorBlue;

    private int ColorWhite;

    /**
     * Brightness value for byte 5 of each frame; onCreate starts it at 255 and presets overwrite
     * it with their stored brightness.
     */
    private int ColorProgress;

    /**
     * Gate on every SingleLedColor call in this class; it stays false until handler message 4
     * runs, so bar callbacks caused by setup send nothing.
     */
    private boolean DataSendFlag = false;

    /**
     * Set when a message 2 is scheduled and cleared when it runs, so at most one delayed send is
     * pending; bar changes that arrive in between only update the fields, and the pending send
     * uses their latest values.
     */
    private boolean processFlag = false;

    /**
     * Command byte for the delayed send; color bars set 0x80 and brightness sets 0x83, so message
     * 2 uses whichever bar changed last before it ran.
     */
    private byte cmd;

    /**
     * One-based index of the checked preset (getCheckedColorSelectid() + 1), and 0 until one is
     * chosen; it goes into byte 6 of every frame.
     */
    private int buttonid;

    /**
     * Runs on the main thread: message 2 sends the throttled frame, message 3 sets initial
     * brightness, and message 4 enables sending.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Frame layout shared by every send in this class: bytes 0 to 3 hold red, green, blue
            // and white, byte 4 is 0, byte 5 is brightness, byte 6 is buttonid, and bytes 7 and 8
            // are 0.
            int mSize = 9;
            byte[] tmp_start = new byte[mSize];
            switch(msg.what)
            {
                case 2:
                    tmp_start[0] = (byte)ColorRed;
                    tmp_start[1] = (byte)ColorGreen;
                    tmp_start[2] = (byte)ColorBlue;
                    tmp_start[3] = (byte)ColorWhite;
                    tmp_start[4] = (byte) 0;
                    tmp_start[5] = (byte)ColorProgress;
                    tmp_start[6] = (byte)buttonid;
                    tmp_start[7] = (byte) 0;
                    tmp_start[8] = (byte) 0;
                    if(DataSendFlag)
                    {
                        SjsyApplication.SingleLedColor(cmd, (byte)0,SjsyApplication.functionNum,tmp_start);
                    }
                    // Cleared even when nothing was sent, so the next bar change can schedule
                    // again.
                    processFlag = false;
                    Log.d("debug", "process color");
                    break;
                case 3:
                    // ColorProgress is already 255 when this runs, so any onProgressChanged call
                    // it causes schedules no send; it only positions the handle image.
                    sbBrightness.setProgress(255);
                    Log.d("debug", "sbBrightness.setProgress(100)");
                    break;
                case 4:
                    // Runs one second after onCreate; from then on, frames may go out.
                    DataSendFlag = true;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_diy_color);
        findViewById(R.id.header).setBackgroundResource(R.drawable.transparent);

        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvRed = (TextView) findViewById(R.id.tv_red);
        tvGreen = (TextView) findViewById(R.id.tv_green);
        tvBlue = (TextView) findViewById(R.id.tv_blue);
        tvWhite = (TextView) findViewById(R.id.tv_white);
        sbRed = (VerticalSeekBar) findViewById(R.id.sb_red);
        sbGreen = (VerticalSeekBar) findViewById(R.id.sb_green);
        sbBlue = (VerticalSeekBar) findViewById(R.id.sb_blue);
        sbWhite = (VerticalSeekBar) findViewById(R.id.sb_white);
        diyColor = findViewById(R.id.diy_color);
        btnSave = (Button) findViewById(R.id.btn_save);
        sbBrightness = (SeekBar) findViewById(R.id.sb_brightness);
        ivSBHandler = (ImageView) findViewById(R.id.iv_sb_handler);
        vPower = findViewById(R.id.iv_power);
        vLight = findViewById(R.id.iv_light);
        vTemp = findViewById(R.id.iv_color);

        ivBack.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        vPower.setOnClickListener(clickListener);
        vLight.setOnClickListener(clickListener);
        vTemp.setOnClickListener(clickListener);

        sbRed.setOnSeekBarChangeListener(barChangeListener);
        sbGreen.setOnSeekBarChangeListener(barChangeListener);
        sbBlue.setOnSeekBarChangeListener(barChangeListener);
        sbWhite.setOnSeekBarChangeListener(barChangeListener);
        sbBrightness.setOnSeekBarChangeListener(barChangeListener);

        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.diy_light);

        // The swatch background must be a GradientDrawable, because setColorViewBg casts
        // diyColor's background back to that type.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp15));
        drawable.setColor(Color.TRANSPARENT);
        diyColor.setBackground(drawable);

        // Default preset colors, overwritten below from storage and passed to SelectColorView.
        int[] colors = new int[]{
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
                Color.parseColor("#FF00FF")
        };

        // Load stored preset colors, or store the defaults for presets not yet saved
        if(SjsyApplication.DeviceControl != null) {
            // Each preset is stored under the device MAC address plus a two-digit index from
            // DecimalFormat("00"), e.g. index 3 gives MAC + "03".
            for (int i = 0; i < colors.length; i++)
            {
                DecimalFormat df = new DecimalFormat("00");
                if (SjsyApplication.deviceService.wifirgbw_isDeviceExists(SjsyApplication.DeviceControl.getMacAddress()+ df.format(i)))
                {
                    wifiRGBW d = SjsyApplication.deviceService.wifirgbw_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+ df.format(i));
                    // Rebuilds opaque ARGB from the stored decimal strings; r=255, g=128, b=0
                    // gives 0xFF000000 | 0x00 | 0x8000 | 0xFF0000 = 0xFFFF8000.
                    colors[i] = 0xff000000;
                    colors[i] |= Integer.parseInt(d.color_b);
                    colors[i] |= (Integer.parseInt(d.color_g) << 8);
                    colors[i] |= (Integer.parseInt(d.color_r) << 16);
                    // Shifting left by 8 drops the alpha byte, so this holds only when red, green
                    // and blue are all 0; a white-only preset then shows as opaque white, and an
                    // all-zero preset stays opaque black.
                    if((colors[i]<<8)==0 && Integer.parseInt(d.color_w)>0)
                    {
                        colors[i] = 0xFFFFFFFF;
                    }
                    else if((colors[i]<<8)==0 && Integer.parseInt(d.color_w)==0)
                    {
                        colors[i] = 0xFF000000;
                    }
                    Log.d("debug", "d.mac = " + d.mac);
                }
                else
                {
                    // With no stored preset, the default is saved split into decimal strings, with
                    // white 0 and brightness 255; #EEAD0E is saved as r=238, g=173, b=14.
                    wifiRGBW d = new wifiRGBW();

                    d.mac = SjsyApplication.DeviceControl.getMacAddress()+ df.format(i);

                    d.color_r = Integer.toString((colors[i] >> 16) & 0xFF);

                    d.color_g = Integer.toString((colors[i] >> 8 ) & 0xFF);

                    d.color_b = Integer.toString((colors[i] >> 0 ) & 0xFF);

                    d.color_w = Integer.toString(0);

                    d.color_bright = Integer.toString(0xFF);

                    SjsyApplication.deviceService.wifirgbw_addDevice(d);
                }
            }
        }



        // SelectColorView shows the loaded preset colors and reports taps through
        // colorCheckedListener.
        selectColorView = new SelectColorView(this, colors);
        selectColorView.setOnColorCheckedListener(colorCheckedListener);

        // Order matters: brightness is set after 100 ms while DataSendFlag is still false, and
        // sending is enabled only after 1000 ms.
        myHandler.sendEmptyMessageDelayed(3, 100);
        DataSendFlag = false;
        myHandler.sendEmptyMessageDelayed(4,1000);
        ColorProgress = 255;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int mSize = 9;
            byte[] tmp_start = new byte[mSize];
            if (v == ivBack) {
                finish();

            } else if (v == btnSave) {
                // Save sends the current frame with 0x81 and then, when a slot is checked, writes
                // the current values into that slot on screen and in storage.
                cmd = (byte) 0x81;
                tmp_start[0] = (byte)ColorRed;
                tmp_start[1] = (byte)ColorGreen;
                tmp_start[2] = (byte)ColorBlue;
                tmp_start[3] = (byte)ColorWhite;
                tmp_start[4] = (byte) 0;
                tmp_start[5] = (byte)ColorProgress;
                tmp_start[6] = (byte)buttonid;
                tmp_start[7] = (byte) 0;
                tmp_start[8] = (byte) 0;
                if(DataSendFlag)
                {
                    SjsyApplication.SingleLedColor(cmd, (byte)0,SjsyApplication.functionNum,tmp_start);
                }

                // selectPos is -1 when no preset is checked; in that case only the frame is sent.
                if(SelectColorView.selectPos != -1) {
                    int colorSel = 0xff000000;
                    colorSel |= ColorBlue;
                    colorSel |= (ColorGreen << 8);
                    colorSel |= (ColorRed << 16);

                    // Same display rule as onCreate: when red, green and blue are all zero the
                    // slot shows white if white > 0 and black otherwise; any other mix is opaque
                    // RGB, e.g. r=16, g=32, b=48 gives 0xFF102030.
                    if((ColorRed == 0) && (ColorGreen == 0) && (ColorBlue == 0) && (ColorWhite >0)) {
                        colorSel = 0xffffffff;
                        selectColorView.SetColor(colorSel,SelectColorView.selectPos);
                    } else if((ColorRed == 0) && (ColorGreen == 0) && (ColorBlue == 0) && (ColorWhite == 0)) {
                        colorSel = 0xff000000;
                        selectColorView.SetColor(colorSel,SelectColorView.selectPos);
                    }
                    else
                        selectColorView.SetColor(colorSel,SelectColorView.selectPos);

                    // The record is found with the same MAC-plus-two-digit key that onCreate
                    // seeds, and all five values, white and brightness included, are saved as
                    // decimal strings.
                    if (SjsyApplication.DeviceControl != null) {
                        DecimalFormat df = new DecimalFormat("00");
                        wifiRGBW d = SjsyApplication.deviceService.wifirgbw_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(SelectColorView.selectPos));

                        d.color_r = Integer.toString(ColorRed);
                        d.color_g = Integer.toString(ColorGreen);
                        d.color_b = Integer.toString(ColorBlue);
                        d.color_w = Integer.toString(ColorWhite);
                        d.color_bright = Integer.toString(ColorProgress);
                        SjsyApplication.deviceService.wifirgbw_edit(d);
                    }
                    Log.d("debug", "SelectColorView.selectPos = " + SelectColorView.selectPos);
                    Log.d("debug", "SelectColorView.selectPos = " + Integer.toHexString(colorSel));
                }
            } else if (v == vPower) {

                // Power (0x84), light (0x85) and color (0x86) each send the current frame at once
                // with their own command byte, subject to DataSendFlag.
                cmd = (byte) 0x84;
                tmp_start[0] = (byte)ColorRed;
                tmp_start[1] = (byte)ColorGreen;
                tmp_start[2] = (byte)ColorBlue;
                tmp_start[3] = (byte)ColorWhite;
                tmp_start[4] = (byte) 0;
                tmp_start[5] = (byte)ColorProgress;
                tmp_start[6] = (byte)buttonid;
                tmp_start[7] = (byte) 0;
                tmp_start[8] = (byte) 0;
                if(DataSendFlag)
                {
                    SjsyApplication.SingleLedColor(cmd, (byte)0,SjsyApplication.functionNum,tmp_start);
                }
            } else if (v == vLight) {
                tmp_start[0] = (byte)ColorRed;
                tmp_start[1] = (byte)ColorGreen;
                tmp_start[2] = (byte)ColorBlue;
                tmp_start[3] = (byte)ColorWhite;
                tmp_start[4] = (byte) 0;
                tmp_start[5] = (byte)ColorProgress;
                tmp_start[6] = (byte)buttonid;
                tmp_start[7] = (byte) 0;
                tmp_start[8] = (byte) 0;
                if(DataSendFlag)
                {
                    SjsyApplication.SingleLedColor((byte) 0x85, (byte)0,SjsyApplication.functionNum,tmp_start);
                }
            } else if (v == vTemp) {
                tmp_start[0] = (byte)ColorRed;
                tmp_start[1] = (byte)ColorGreen;
                tmp_start[2] = (byte)ColorBlue;
                tmp_start[3] = (byte)ColorWhite;
                tmp_start[4] = (byte) 0;
                tmp_start[5] = (byte)ColorProgress;
                tmp_start[6] = (byte)buttonid;
                tmp_start[7] = (byte) 0;
                tmp_start[8] = (byte) 0;
                if(DataSendFlag)
                {
                    SjsyApplication.SingleLedColor((byte) 0x86, (byte)0,SjsyApplication.functionNum,tmp_start);
                }

            }
        }
    };

    private SelectColorView.OnColorCheckedListener colorCheckedListener = new SelectColorView.OnColorCheckedListener() {

        @Override
        public void onColorChecked(int color) {
            Log.d("debug", "color to HexString = "+Integer.toHexString(color) );
            int mSize = 9;
            byte[] tmp_start = new byte[mSize];

            Log.d("debug", " onColorChecked id:" + SelectColorView.getCheckedColorSelectid());

            // When a device and a checked slot exist, that slot's stored values replace the shared
            // fields; otherwise the previous values are resent.
            if(SjsyApplication.DeviceControl != null) {
                if (SelectColorView.selectPos != -1)
                {
                    DecimalFormat df = new DecimalFormat("00");
                    wifiRGBW d = SjsyApplication.deviceService.wifirgbw_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(SelectColorView.selectPos));

                    ColorRed = Integer.parseInt(d.color_r);
                    ColorGreen = Integer.parseInt(d.color_g);
                    ColorBlue = Integer.parseInt(d.color_b);
                    ColorWhite = Integer.parseInt(d.color_w);
                    ColorProgress = Integer.parseInt(d.color_bright);
                }
            }

            buttonid = SelectColorView.getCheckedColorSelectid()+1;

            // A preset choice is sent at once with 0x82 instead of going through the delayed
            // handler.
            cmd = (byte) 0x82;
            tmp_start[0] = (byte)ColorRed;
            tmp_start[1] = (byte)ColorGreen;
            tmp_start[2] = (byte)ColorBlue;
            tmp_start[3] = (byte)ColorWhite;
            tmp_start[4] = (byte) 0;
            tmp_start[5] = (byte)ColorProgress;
            tmp_start[6] = (byte)buttonid;
            tmp_start[7] = (byte) 0;
            tmp_start[8] = (byte) 0;
            if(DataSendFlag)
            {
                SjsyApplication.SingleLedColor(cmd, (byte)0,SjsyApplication.functionNum,tmp_start);
            }
            // Any onProgressChanged calls caused by the setProgress calls below find the fields
            // already equal to the new values, so they schedule no extra send and only refresh
            // labels, swatch and handle.
            tvRed.setText(String.valueOf(ColorRed));
            tvGreen.setText(String.valueOf(ColorGreen));
            tvBlue.setText(String.valueOf(ColorBlue));
            tvWhite.setText(String.valueOf(ColorWhite));

            sbRed.setProgress(ColorRed);
            sbGreen.setProgress(ColorGreen);
            sbBlue.setProgress(ColorBlue);
            sbWhite.setProgress(ColorWhite);

            sbBrightness.setProgress(ColorProgress);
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
            LogUtil.showMsg(TAG + " onProgressChanged bar:" + seekBar + ",progress:" + progress);
            // Each color bar updates its label and repaints the swatch from all four bars'
            // progress; only when the value actually changes does it store the value, set cmd to
            // 0x80 and schedule message 2 in 100 ms, unless a send is already pending.
            if (seekBar == sbRed) {
                tvRed.setText(String.valueOf(progress));
                setColorViewBg(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress(), sbWhite.getProgress());

                if(ColorRed != progress)
                {
                    ColorRed = progress;

                    cmd = (byte) 0x80;
                    if(!processFlag) {
                        processFlag = true;

                        // Removing any queued message 2 before posting keeps at most one in the
                        // queue.
                        myHandler.removeMessages(2);
                        myHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }
                Log.d("debug", "ColorRed = " + Integer.toHexString(ColorRed));

            } else if (seekBar == sbGreen) {
                tvGreen.setText(String.valueOf(progress));
                setColorViewBg(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress(), sbWhite.getProgress());

                if(ColorGreen != progress)
                {
                    ColorGreen = progress;
                    cmd = (byte) 0x80;
                    if(!processFlag) {

                        processFlag = true;

                        myHandler.removeMessages(2);
                        myHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }
                Log.d("debug", "ColorGreen = " + Integer.toHexString(ColorGreen));

            } else if (seekBar == sbBlue) {
                tvBlue.setText(String.valueOf(progress));
                setColorViewBg(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress(), sbWhite.getProgress());

                if(ColorBlue != progress)
                {
                    ColorBlue = progress;
                    cmd = (byte) 0x80;
                    if(!processFlag) {
                        processFlag = true;
                        myHandler.removeMessages(2);
                        myHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }
                Log.d("debug", "ColorBlue = " + Integer.toHexString(ColorBlue));

            } else if (seekBar == sbWhite) {
                tvWhite.setText(String.valueOf(progress));
                setColorViewBg(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress(), sbWhite.getProgress());

                if(ColorWhite != progress)
                {
                    ColorWhite = progress;
                    cmd = (byte) 0x80;
                    if(!processFlag) {
                        processFlag = true;
                        myHandler.removeMessages(2);
                        myHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }
                Log.d("debug", "ColorWhite = " + Integer.toHexString(ColorWhite));

            } else if (seekBar == sbBrightness) {

                // Brightness changes use 0x83 and leave the labels and swatch unchanged.
                if(ColorProgress != progress)
                {
                    ColorProgress = progress;
                    cmd = (byte) 0x83;
                    if(!processFlag) {
                        processFlag = true;
                        myHandler.removeMessages(2);
                        myHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }

                // Move the handle image along with the brightness bar, kept within the screen
                int left = (int) (seekBar.getWidth() * (progress / 255.0F));
                // left is the bar width scaled by progress/255; a 600-pixel bar at progress 128
                // gives 301, and the value is capped at screen width minus the handle width.
                int handlerWidth = ivSBHandler.getWidth();
                int maxWidth = ActivityUtil.getScreenWidth(DIYPickColorActivity.this) - handlerWidth;
                if (left > maxWidth) {
                    left = maxWidth;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSBHandler
                        .getLayoutParams();
                params.leftMargin = left;

                ivSBHandler.setLayoutParams(params);
                Log.d("debug", "ColorProgress = " + Integer.toHexString(ColorProgress));
            }
        }
    };

    /**
     * Paints the swatch from bar values: with red, green and blue all zero it shows opaque white
     * if white > 0 and opaque black otherwise; any other mix shows opaque RGB, and white does not
     * affect it.
     */
    @SuppressLint("NewApi")
    private void setColorViewBg(int r, int g, int b, int w)
    {
        if((r==0) && (g==0) && (b==0) && (w==0)) {
            r = 0;
            g = 0;
            b = 0;
        } else if((r==0) && (g==0) && (b==0) && (w>0)) {
            r = 0xff;
            g = 0xff;
            b = 0xff;
        }
        // Changes the GradientDrawable set in onCreate in place, keeping its rounded corners.
        GradientDrawable background = (GradientDrawable) diyColor
                .getBackground();
        background.setColor(Color.argb(255, r, g, b));
        diyColor.setBackground(background);
    }
}
