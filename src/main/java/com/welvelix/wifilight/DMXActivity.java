/*
 * Presents nine vertical sliders with plus and minus buttons, eight for channel values and a ninth
 * for a combined value, and turns their positions into a nine-byte frame passed to
 * SjsyApplication.DMXColor together with the stored address, the chosen A–D button and
 * SjsyApplication.functionNum. Slider drags and button taps only update fields and queue message 2
 * on myHandler. The handler then builds the frame, saves each value with savedmx_key and sends it,
 * so rapid input collapses into one send. The processFlag field is the shared gate: it is set
 * while a drag's send is pending and during the first 200 ms after onCreate, when restored values
 * are pushed into the sliders without being sent again. The switch icon and the radio group send
 * the same frame at once, with first bytes 0x50 and 0x51.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelix.wifilight.view.PopAddress;
import com.welvelix.wifilight.view.VerticalSeekBar;

/**
 * All listeners and myHandler run on the main thread, so the fields below are read and written
 * without locking.
 */
public class DMXActivity extends Activity {

    /**
     * ivBack closes the screen, ivSwitch sends the current frame at once, and tvAddress opens the
     * address pop-up.
     */
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivSwitch;
    private TextView tvAddress;
    /**
     * add1–add9 are TextViews and sub1–sub9 ImageViews; index n steps sbn and updates tvValuen,
     * and index 9 drives all_value instead of a channel field.
     */
    private TextView add1, add2, add3, add4, add5, add6, add7, add8, add9;
    private ImageView sub1, sub2, sub3, sub4, sub5, sub6, sub7, sub8, sub9;
    /**
     * sb1–sb8 feed chan01_value–chan08_value and sb9 feeds all_value; this order matches bytes 0–8
     * of every frame built in this class.
     */
    private VerticalSeekBar sb1, sb2, sb3, sb4, sb5, sb6, sb7, sb8, sb9;
    private TextView tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7, tvValue8, tvValue9;

    /**
     * Holds the progress read before a plus or minus step, so the label can show the old value
     * plus or minus one without a second read.
     */
    private int temp = 0;
    /**
     * Built near the end of onCreate; clickListener uses it, so address taps depend on onCreate
     * having run to that point.
     */
    private PopAddress popAddress;
    /**
     * True while a drag's delayed message 2 is queued, or during the 200 ms start-up window; while
     * true, onProgressChanged updates values and labels but queues nothing, and the pending send
     * picks up the latest values when it fires.
     */
    private boolean processFlag;
    /**
     * Second byte passed to DMXColor. It starts at 1 in onCreate, becomes 2–5 when radio A–D is
     * picked and 6 after every delayed send, and is not reset, so a later switch tap carries
     * whichever value was set last.
     */
    private int dmxcmd = 0;
    /**
     * First byte of the delayed send: 82 (0x52) after a channel 1–8 change, 83 (0x53) after a
     * change to the ninth slider. Only the last change before the send counts, so moving sb1 and
     * then sb9 within one window sends 83.
     */
    private int cmd = 0;
    /**
     * Set to 1–4 by radio A–D and 0 until one is chosen; it goes out with every frame.
     */
    private byte buttonid = 0;
    /**
     * The radio group's listener is the only code that sets buttonid.
     */
    private RadioGroup dmxcmdGroup;

    /**
     * Last known values of channels 1–8, kept in step with sb1–sb8 by the listeners and restored
     * from storage in onCreate. They are cast to byte when framed, so 200 travels as the signed
     * byte -56, bit pattern 0xC8.
     */
    private int chan01_value;
    private int chan02_value;
    private int chan03_value;
    private int chan04_value;
    private int chan05_value;
    private int chan06_value;
    private int chan07_value;
    private int chan08_value;
    /**
     * Value of the ninth slider. Unlike the channel fields, onProgressChanged assigns it only when
     * the progress differs, which lets add9, sub9 and onCreate set it first without the listener
     * queuing a second send.
     */
    private int all_value;

    /**
     * Handler，用于延时保存并发送DMX通道值
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fresh nine-byte buffer is made for every message, but only case 2 fills it.
            byte[] dmxdata = new byte[9];
            switch (msg.what) {

                case 2:
                    // This overwrites the field and not just this frame, so dmxcmd stays 6 for
                    // later switch taps until the radio group changes it.
                    dmxcmd = 6;
                    // Byte order must match the switch and radio paths: indices 0–7 are channels
                    // 1–8, and index 8 is all_value.
                    dmxdata[0] = (byte) chan01_value;
                    dmxdata[1] = (byte) chan02_value;
                    dmxdata[2] = (byte) chan03_value;
                    dmxdata[3] = (byte) chan04_value;
                    dmxdata[4] = (byte) chan05_value;
                    dmxdata[5] = (byte) chan06_value;
                    dmxdata[6] = (byte) chan07_value;
                    dmxdata[7] = (byte) chan08_value;
                    dmxdata[8] = (byte) all_value;
                    // Values are stored as decimal strings under ayx_dmx_valu1–9. onCreate parses
                    // the same keys back with Integer.parseInt, so a key rename must be made in
                    // both places.
                    SjsyApplication.savedmx_key("ayx_dmx_valu1", String.valueOf(chan01_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu2", String.valueOf(chan02_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu3", String.valueOf(chan03_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu4", String.valueOf(chan04_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu5", String.valueOf(chan05_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu6", String.valueOf(chan06_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu7", String.valueOf(chan07_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu8", String.valueOf(chan08_value));
                    SjsyApplication.savedmx_key("ayx_dmx_valu9", String.valueOf(all_value));
                    // Uses the cmd chosen by the most recent change, plus the current dmxaddr,
                    // buttonid and functionNum.
                    SjsyApplication.DMXColor((byte) cmd,(byte) dmxcmd, dmxdata, SjsyApplication.dmxaddr, buttonid, SjsyApplication.functionNum);
                    // The gate reopens only after the send, so any drag during the 100 ms wait was
                    // already folded into this frame; the next drag starts a new window.
                    processFlag = false;
                    break;

                case 3:
                    // Ends the start-up window opened in onCreate. The setProgress calls made
                    // while restoring have already passed through onProgressChanged with the gate
                    // closed, so no send was queued.
                    processFlag = false;
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Shared by all nine sliders and told apart by identity. fromUser is not checked, so it fires
     * for user drags and for setProgress calls from code alike.
     */
    private SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For the ninth slider the label always updates, but a send is queued only when the
            // value actually changed and no send is already pending.
            if (seekBar == sb9) {
                tvValue9.setText(String.valueOf(progress));
                cmd = 83;
                Log.d("debug", "all_value = " + all_value);
                if (all_value != progress) {
                    all_value = progress;
                    if (processFlag == false) {
                        processFlag = true;
                        // Dropping any queued message 2 first, such as one left by a plus or minus
                        // tap, leaves exactly one send pending, due 100 ms from now.
                        myHandler.removeMessages(2);
                        myHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }

            } else if (seekBar == sb8) {
                tvValue8.setText(String.valueOf(progress));
                // Channel sliders assign their value unconditionally, unlike sb9, then follow the
                // same gate-and-queue steps.
                chan08_value = progress;
                cmd = 82;
                Log.d("debug", "chan08_value = " + chan08_value);
                // Example: drags reaching 10, 40 and 90 within 100 ms queue one send at the first
                // change; the send fires 100 ms later and carries 90.
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }

            } else if (seekBar == sb7) {
                tvValue7.setText(String.valueOf(progress));
                chan07_value = progress;
                cmd = 82;
                Log.d("debug", "chan07_value = " + chan07_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            } else if (seekBar == sb6) {
                tvValue6.setText(String.valueOf(progress));
                chan06_value = progress;
                cmd = 82;
                Log.d("debug", "chan06_value = " + chan06_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            } else if (seekBar == sb5) {
                tvValue5.setText(String.valueOf(progress));
                chan05_value = progress;
                cmd = 82;
                Log.d("debug", "chan05_value = " + chan05_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            } else if (seekBar == sb4) {
                tvValue4.setText(String.valueOf(progress));
                chan04_value = progress;
                cmd = 82;
                Log.d("debug", "chan04_value = " + chan04_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            } else if (seekBar == sb3) {
                tvValue3.setText(String.valueOf(progress));
                chan03_value = progress;
                cmd = 82;
                Log.d("debug", "chan03_value = " + chan03_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            } else if (seekBar == sb2) {
                tvValue2.setText(String.valueOf(progress));
                chan02_value = progress;
                cmd = 82;
                Log.d("debug", "chan02_value = " + chan02_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            } else if (seekBar == sb1) {
                tvValue1.setText(String.valueOf(progress));
                chan01_value = progress;
                // cmd is set even while the gate is closed, so the pending send uses 82 if a
                // channel slider moved last.
                cmd = 82;
                Log.d("debug", "chan01_value = " + chan01_value);
                if (processFlag == false) {
                    processFlag = true;
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 100);
                }
            }
        }

        // Touch start and end need no work, because sends are timed by the handler and not by
        // releasing the slider.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Taps ignore processFlag and always requeue message 2 with a 10 ms delay, so a tap sends
     * almost at once even if a drag's 100 ms send was pending.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ivBack) {
                finish();
            } else if (view == tvAddress) {
                // Seeds the pop-up with the address currently shown.
                popAddress.setAddress(tvAddress.getText().toString());
                // The negative x offset lines up the pop-up's right edge with the address label: a
                // 300 px pop-up under a 100 px label gets xoff -200, so it spans from 200 px left
                // of the label to the label's right edge.
                popAddress.showAsDropDown(tvAddress, -(getResources().getDimensionPixelSize(R.dimen.pop_select_addr_width)
                        - tvAddress.getWidth()), 0);
            } else if (view == add1) {
                // This check caps the plus step at 255, not the slider. At 255 nothing changes,
                // but a send is still queued.
                temp = sb1.getProgress();
                if (temp < 255) {
                    // setProgress calls onProgressChanged, which may close the gate and queue
                    // message 2 at 100 ms; the removeMessages below replaces that with the 10 ms
                    // send.
                    sb1.setProgress(sb1.getProgress() + 1);
                    tvValue1.setText("" + (temp + 1));
                }

                // Read back after the step, so the field holds the slider's actual progress even
                // when the cap stopped the increment.
                chan01_value = sb1.getProgress();
                Log.d("debug", "add chan01_value = " + chan01_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add2) {
                temp = sb2.getProgress();
                if (temp < 255) {
                    sb2.setProgress(sb2.getProgress() + 1);
                    tvValue2.setText("" + (temp + 1));
                }

                chan02_value = sb2.getProgress();
                Log.d("debug", "add chan02_value = " + chan02_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add3) {
                temp = sb3.getProgress();
                if (temp < 255) {
                    sb3.setProgress(sb3.getProgress() + 1);
                    tvValue3.setText("" + (temp + 1));
                }

                chan03_value = sb3.getProgress();
                Log.d("debug", "add chan03_value = " + chan03_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add4) {
                temp = sb4.getProgress();
                if (temp < 255) {
                    sb4.setProgress(sb4.getProgress() + 1);
                    tvValue4.setText("" + (temp + 1));
                }

                chan04_value = sb4.getProgress();
                Log.d("debug", "add chan04_value = " + chan04_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add5) {
                temp = sb5.getProgress();
                if (temp < 255) {
                    sb5.setProgress(sb5.getProgress() + 1);
                    tvValue5.setText("" + (temp + 1));
                }

                chan05_value = sb5.getProgress();
                Log.d("debug", "add chan05_value = " + chan05_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add6) {
                temp = sb6.getProgress();
                if (temp < 255) {
                    sb6.setProgress(sb6.getProgress() + 1);
                    tvValue6.setText("" + (temp + 1));
                }

                chan06_value = sb6.getProgress();
                Log.d("debug", "add chan06_value = " + chan06_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add7) {
                temp = sb7.getProgress();
                if (temp < 255) {
                    sb7.setProgress(sb7.getProgress() + 1);
                    tvValue7.setText("" + (temp + 1));
                }

                chan07_value = sb7.getProgress();
                Log.d("debug", "add chan07_value = " + chan07_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add8) {
                temp = sb8.getProgress();
                if (temp < 255) {
                    sb8.setProgress(sb8.getProgress() + 1);
                    tvValue8.setText("" + (temp + 1));
                }

                chan08_value = sb8.getProgress();
                Log.d("debug", "add chan08_value = " + chan08_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == add9) {
                temp = sb9.getProgress();
                if (temp < 255) {
                    // all_value is assigned before setProgress, so the listener sees no difference
                    // and queues nothing; this branch does its own queuing with cmd 83.
                    all_value = temp + 1;
                    sb9.setProgress(sb9.getProgress() + 1);
                    tvValue9.setText("" + (temp + 1));
                }
                Log.d("debug", "add all_value = " + all_value);
                cmd = 83;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub1) {
                // Minus steps stop at 0. As with plus, the field is read back from the slider
                // afterwards, and a send is queued even when the value did not move.
                temp = sb1.getProgress();
                if (temp > 0) {
                    sb1.setProgress(sb1.getProgress() - 1);
                    tvValue1.setText("" + (temp - 1));
                }

                chan01_value = sb1.getProgress();
                Log.d("debug", "add chan01_value = " + chan01_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub2) {
                temp = sb2.getProgress();
                if (temp > 0) {
                    sb2.setProgress(sb2.getProgress() - 1);
                    tvValue2.setText("" + (temp - 1));
                }

                chan02_value = sb2.getProgress();
                Log.d("debug", "add chan02_value = " + chan02_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub3) {
                temp = sb3.getProgress();
                if (temp > 0) {
                    sb3.setProgress(sb3.getProgress() - 1);
                    tvValue3.setText("" + (temp - 1));
                }

                chan03_value = sb3.getProgress();
                Log.d("debug", "add chan03_value = " + chan03_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub4) {
                temp = sb4.getProgress();
                if (temp > 0) {
                    sb4.setProgress(sb4.getProgress() - 1);
                    tvValue4.setText("" + (temp - 1));
                }

                chan04_value = sb4.getProgress();
                Log.d("debug", "add chan04_value = " + chan04_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub5) {
                temp = sb5.getProgress();
                if (temp > 0) {
                    sb5.setProgress(sb5.getProgress() - 1);
                    tvValue5.setText("" + (temp - 1));
                }

                chan05_value = sb5.getProgress();
                Log.d("debug", "add chan05_value = " + chan05_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub6) {
                temp = sb6.getProgress();
                if (temp > 0) {
                    sb6.setProgress(sb6.getProgress() - 1);
                    tvValue6.setText("" + (temp - 1));
                }

                chan06_value = sb6.getProgress();
                Log.d("debug", "add chan06_value = " + chan06_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub7) {
                temp = sb7.getProgress();
                if (temp > 0) {
                    sb7.setProgress(sb7.getProgress() - 1);
                    tvValue7.setText("" + (temp - 1));
                }

                chan07_value = sb7.getProgress();
                Log.d("debug", "add chan07_value = " + chan07_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub8) {
                temp = sb8.getProgress();
                if (temp > 0) {
                    sb8.setProgress(sb8.getProgress() - 1);
                    tvValue8.setText("" + (temp - 1));
                }

                chan08_value = sb8.getProgress();
                Log.d("debug", "add chan08_value = " + chan08_value);
                cmd = 82;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == sub9) {
                temp = sb9.getProgress();
                if (temp > 0) {
                    // Same order as add9: the field is lowered first, so the listener skips its
                    // own queuing.
                    all_value = temp - 1;
                    sb9.setProgress(sb9.getProgress() - 1);
                    tvValue9.setText("" + (temp - 1));
                }

                Log.d("debug", "add all_value = " + all_value);
                cmd = 83;
                myHandler.removeMessages(2);
                myHandler.sendEmptyMessageDelayed(2, 10);

            } else if (view == ivSwitch) {
                // Builds the same nine-byte frame as the handler from the fields rather than the
                // sliders, and sends it at once with first byte 0x50 and the current dmxcmd.
                // Nothing is saved and no timer is involved.
                byte[] dmxdata = new byte[9];
                dmxdata[0] = (byte) chan01_value;
                dmxdata[1] = (byte) chan02_value;
                dmxdata[2] = (byte) chan03_value;
                dmxdata[3] = (byte) chan04_value;
                dmxdata[4] = (byte) chan05_value;
                dmxdata[5] = (byte) chan06_value;
                dmxdata[6] = (byte) chan07_value;
                dmxdata[7] = (byte) chan08_value;
                dmxdata[8] = (byte) all_value;
                SjsyApplication.DMXColor((byte) 0x50, (byte) dmxcmd, dmxdata, SjsyApplication.dmxaddr, buttonid, SjsyApplication.functionNum);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestWindowFeature above takes effect only when it comes before setContentView;
        // Android throws if a feature is requested after content is added.
        setContentView(R.layout.activity_dmx);

        // The casts assume the layout's view types: the plus buttons are TextViews and the minus
        // buttons ImageViews.
        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivSwitch = (ImageView) findViewById(R.id.iv_right);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        add1 = (TextView) findViewById(R.id.add1);
        add2 = (TextView) findViewById(R.id.add2);
        add3 = (TextView) findViewById(R.id.add3);
        add4 = (TextView) findViewById(R.id.add4);
        add5 = (TextView) findViewById(R.id.add5);
        add6 = (TextView) findViewById(R.id.add6);
        add7 = (TextView) findViewById(R.id.add7);
        add8 = (TextView) findViewById(R.id.add8);
        add9 = (TextView) findViewById(R.id.add9);

        sub1 = (ImageView) findViewById(R.id.sub1);
        sub2 = (ImageView) findViewById(R.id.sub2);
        sub3 = (ImageView) findViewById(R.id.sub3);
        sub4 = (ImageView) findViewById(R.id.sub4);
        sub5 = (ImageView) findViewById(R.id.sub5);
        sub6 = (ImageView) findViewById(R.id.sub6);
        sub7 = (ImageView) findViewById(R.id.sub7);
        sub8 = (ImageView) findViewById(R.id.sub8);
        sub9 = (ImageView) findViewById(R.id.sub9);
        sb1 = (VerticalSeekBar) findViewById(R.id.sb1);
        sb2 = (VerticalSeekBar) findViewById(R.id.sb2);
        sb3 = (VerticalSeekBar) findViewById(R.id.sb3);
        sb4 = (VerticalSeekBar) findViewById(R.id.sb4);
        sb5 = (VerticalSeekBar) findViewById(R.id.sb5);
        sb6 = (VerticalSeekBar) findViewById(R.id.sb6);
        sb7 = (VerticalSeekBar) findViewById(R.id.sb7);
        sb8 = (VerticalSeekBar) findViewById(R.id.sb8);
        sb9 = (VerticalSeekBar) findViewById(R.id.sb9);
        tvValue1 = (TextView) findViewById(R.id.tv_value1);
        tvValue2 = (TextView) findViewById(R.id.tv_value2);
        tvValue3 = (TextView) findViewById(R.id.tv_value3);
        tvValue4 = (TextView) findViewById(R.id.tv_value4);
        tvValue5 = (TextView) findViewById(R.id.tv_value5);
        tvValue6 = (TextView) findViewById(R.id.tv_value6);
        tvValue7 = (TextView) findViewById(R.id.tv_value7);
        tvValue8 = (TextView) findViewById(R.id.tv_value8);
        tvValue9 = (TextView) findViewById(R.id.tv_value9);

        // Listeners are attached before the saved values are restored, so the restoring
        // setProgress calls reach barChangeListener, which updates the labels and fields.
        ivBack.setOnClickListener(clickListener);
        ivSwitch.setOnClickListener(clickListener);
        tvAddress.setOnClickListener(clickListener);
        add1.setOnClickListener(clickListener);
        add2.setOnClickListener(clickListener);
        add3.setOnClickListener(clickListener);
        add4.setOnClickListener(clickListener);
        add5.setOnClickListener(clickListener);
        add6.setOnClickListener(clickListener);
        add7.setOnClickListener(clickListener);
        add8.setOnClickListener(clickListener);
        add9.setOnClickListener(clickListener);

        sub1.setOnClickListener(clickListener);
        sub2.setOnClickListener(clickListener);
        sub3.setOnClickListener(clickListener);
        sub4.setOnClickListener(clickListener);
        sub5.setOnClickListener(clickListener);
        sub6.setOnClickListener(clickListener);
        sub7.setOnClickListener(clickListener);
        sub8.setOnClickListener(clickListener);
        sub9.setOnClickListener(clickListener);
        sb1.setOnSeekBarChangeListener(barChangeListener);
        sb2.setOnSeekBarChangeListener(barChangeListener);
        sb3.setOnSeekBarChangeListener(barChangeListener);
        sb4.setOnSeekBarChangeListener(barChangeListener);
        sb5.setOnSeekBarChangeListener(barChangeListener);
        sb6.setOnSeekBarChangeListener(barChangeListener);
        sb7.setOnSeekBarChangeListener(barChangeListener);
        sb8.setOnSeekBarChangeListener(barChangeListener);
        sb9.setOnSeekBarChangeListener(barChangeListener);

        // 恢复保存的值时不立即发送，200ms后解除
        processFlag = true;
        // The gate is already closed before the setProgress calls below, which would otherwise
        // each queue a send. Removing any earlier code 3 first leaves a single timer to reopen it.
        myHandler.removeMessages(3);
        myHandler.sendEmptyMessageDelayed(3, 200);

        // The address is stored as a decimal string, and parseInt throws NumberFormatException on
        // anything else, which would abort onCreate. With nothing stored, the label keeps its
        // layout text and dmxaddr falls back to 1.
        String dmxaddr = SjsyApplication.getdmx_key("ayx_dmx_addr");
        if (dmxaddr != null) {
            tvAddress.setText(dmxaddr);
            SjsyApplication.dmxaddr = Integer.parseInt(dmxaddr);
        } else {
            SjsyApplication.dmxaddr = 1;
        }

        // Each saved channel value goes into its field first and then into the slider, where the
        // listener assigns it again and sets the label. A missing key leaves the field at 0 and
        // the slider at its layout default.
        String dmxvalue01 = SjsyApplication.getdmx_key("ayx_dmx_valu1");
        if (dmxvalue01 != null) {
            chan01_value = Integer.parseInt(dmxvalue01);
            sb1.setProgress(chan01_value);
        }

        String dmxvalue02 = SjsyApplication.getdmx_key("ayx_dmx_valu2");
        if (dmxvalue02 != null) {
            chan02_value = Integer.parseInt(dmxvalue02);
            sb2.setProgress(chan02_value);
        }

        String dmxvalue03 = SjsyApplication.getdmx_key("ayx_dmx_valu3");
        if (dmxvalue03 != null) {
            chan03_value = Integer.parseInt(dmxvalue03);
            sb3.setProgress(chan03_value);
        }

        String dmxvalue04 = SjsyApplication.getdmx_key("ayx_dmx_valu4");
        if (dmxvalue04 != null) {
            chan04_value = Integer.parseInt(dmxvalue04);
            sb4.setProgress(chan04_value);
        }

        String dmxvalue05 = SjsyApplication.getdmx_key("ayx_dmx_valu5");
        if (dmxvalue05 != null) {
            chan05_value = Integer.parseInt(dmxvalue05);
            sb5.setProgress(chan05_value);
        }

        String dmxvalue06 = SjsyApplication.getdmx_key("ayx_dmx_valu6");
        if (dmxvalue06 != null) {
            chan06_value = Integer.parseInt(dmxvalue06);
            sb6.setProgress(chan06_value);
        }

        String dmxvalue07 = SjsyApplication.getdmx_key("ayx_dmx_valu7");
        if (dmxvalue07 != null) {
            chan07_value = Integer.parseInt(dmxvalue07);
            sb7.setProgress(chan07_value);
        }

        String dmxvalue08 = SjsyApplication.getdmx_key("ayx_dmx_valu8");
        if (dmxvalue08 != null) {
            chan08_value = Integer.parseInt(dmxvalue08);
            sb8.setProgress(chan08_value);

        }

        String dmxvalue09 = SjsyApplication.getdmx_key("ayx_dmx_valu9");
        if (dmxvalue09 != null) {
            // Set before setProgress so the sb9 listener sees no change.
            all_value = Integer.parseInt(dmxvalue09);
            sb9.setProgress(all_value);
        } else {
            // With no saved value the ninth slider starts at 255. If that changes its progress,
            // the listener copies 255 into all_value while the gate is closed, so nothing is sent.
            sb9.setProgress(255);
        }

        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(getString(R.string.dmx_title));

        ivSwitch.setImageResource(R.drawable.iv_remote_control_switch_bg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivSwitch.getLayoutParams();
        // A negative right margin equal to the dp15 dimension shifts the switch icon that far
        // further right inside its RelativeLayout parent.
        layoutParams.rightMargin = -getResources().getDimensionPixelSize(R.dimen.dp15);
        ivSwitch.setLayoutParams(layoutParams);

        // Set explicitly because the sb9 listener, which also writes this label, does not run when
        // setProgress leaves the progress unchanged.
        tvValue9.setText(String.valueOf(sb9.getProgress()));

        // The pop-up is given the address label and the first eight plus buttons; add9 is not
        // passed.
        popAddress = new PopAddress(DMXActivity.this, tvAddress,
                add1, add2, add3, add4, add5, add6, add7, add8);

        // Default second byte until a radio button is picked; buttonid stays 0 until then.
        dmxcmd = 1;
        dmxcmdGroup = (RadioGroup) findViewById(R.id.rg_abcd);
        // Picking a button sends a frame at once with first byte 0x51: radio A–D map to dmxcmd 2–5
        // and buttonid 1–4.
        dmxcmdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_a) {
                    dmxcmd = 2;
                    buttonid = 1;
                } else if (checkedId == R.id.rb_b) {
                    dmxcmd = 3;
                    buttonid = 2;
                } else if (checkedId == R.id.rb_c) {
                    dmxcmd = 4;
                    buttonid = 3;
                } else if (checkedId == R.id.rb_d) {
                    dmxcmd = 5;
                    buttonid = 4;
                }

                // An id that matches none of the four keeps the previous dmxcmd and buttonid, yet
                // the frame is still sent.
                byte[] dmxdata = new byte[9];
                dmxdata[0] = (byte) chan01_value;
                dmxdata[1] = (byte) chan02_value;
                dmxdata[2] = (byte) chan03_value;
                dmxdata[3] = (byte) chan04_value;
                dmxdata[4] = (byte) chan05_value;
                dmxdata[5] = (byte) chan06_value;
                dmxdata[6] = (byte) chan07_value;
                dmxdata[7] = (byte) chan08_value;
                dmxdata[8] = (byte) all_value;
                // Unlike the slider path, this send saves no values and leaves processFlag and cmd
                // untouched.
                SjsyApplication.DMXColor(
                        (byte) 0x51,
                        (byte) dmxcmd,
                        dmxdata,
                        SjsyApplication.dmxaddr,
                        buttonid,
                        SjsyApplication.functionNum);
            }
        });
    }
}
