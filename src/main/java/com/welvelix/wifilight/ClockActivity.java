/*
 * Lists the light timers stored for the currently controlled device and keeps three copies of each
 * timer in step: the shared list SjsyApplication.wifiTimeData, the device database behind
 * deviceService, and the device itself. onCreate reloads that list for DeviceControl's MAC, and
 * ClockAdapter draws rows straight from it. A long press or the add button opens
 * EditClockActivity. onActivityResult turns the returned Clock into a week bitmask and decimal
 * strings, stores them, and fills the 24-byte datatime frame that SjsyApplication.sendData
 * transmits. The row checkbox builds the same frame from the stored record, and timeup callbacks
 * from the application redraw the list.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelix.wifilight.database.wifiTime;
import com.welvelix.wifilight.domain.Clock;
import com.welvelix.wifilight.util.StringUtil;

import java.text.DecimalFormat;

/**
 * Registers with SjsyApplication as its timeUpUI listener at the end of onCreate and unregisters
 * in onDestroy. As a result, timeup only reaches this screen while it exists.
 */
public class ClockActivity extends Activity implements SjsyApplication.timeUpUI {
    /**
     * Request codes that onActivityResult uses to tell an add result from an edit result.
     */
    private static final int REQ_CODE_ADD = 1;
    private static final int REQ_CODE_EDIT = 2;
    private ImageView ivBack, ivAdd;
    private TextView tvTitle;
    private ListView listView;
    private ClockAdapter adapter;
    /**
     * Row index of the last long-pressed timer, -1 before any long press. The delete branch of
     * onActivityResult reads it, so the row must still be at this index in wifiTimeData when the
     * edit screen returns.
     */
    private int editPos = -1;
    /**
     * Message code posted once, one second after onCreate, to end the start-up window in which
     * checkbox changes are ignored.
     */
    private static final int REQ_INIT = 3;
    /**
     * Set to true only by myHandler and never reset for the life of this activity.
     */
    private boolean initFlag = false;
    private SjsyApplication mApplication;
    /**
     * One frame buffer shared by every send path; each path rewrites all 24 bytes before sending
     * it. Byte 23 holds the low eight bits of the sum of bytes 0 to 22.
     */
    private byte datatime[] = new byte[24];
    /**
     * Handles only REQ_INIT; any other message code just reaches the base handler.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQ_INIT:
                    initFlag = true;
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clock);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivAdd = (ImageView) findViewById(R.id.iv_right);
        listView = (ListView) findViewById(R.id.list);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(getString(R.string.clock_list));
        ivAdd.setImageResource(R.mipmap.ic_add_scene);
        ivBack.setOnClickListener(clickListener);
        ivAdd.setOnClickListener(clickListener);

        // The list is reloaded only while a device is being controlled. Without one, wifiTimeData
        // keeps whatever entries it already held. The assignment replaces the list object with the
        // one returned by the service.
        if (SjsyApplication.DeviceControl != null) {
            SjsyApplication.wifiTimeData.clear();
            SjsyApplication.wifiTimeData = SjsyApplication.deviceService.wifiTime_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
        }

        // Debug trace of the id and week mask of each loaded entry.
        for (int i = 0; i < SjsyApplication.wifiTimeData.size(); i++) {
            Log.d("debug", "wifiTimeData id = " + SjsyApplication.wifiTimeData.get(i).id);
            Log.d("debug", "wifiTimeData week = " + SjsyApplication.wifiTimeData.get(i).week);
        }

        // TimeCout becomes the id of the last entry in list order, or 0 for an empty list. The add
        // path increments it and uses it as the numeric suffix of the new key: a last id of 7
        // makes the next key end in 0008.
        if (SjsyApplication.wifiTimeData.size() != 0)
            SjsyApplication.TimeCout = SjsyApplication.wifiTimeData.get(SjsyApplication.wifiTimeData.size() - 1).id;
        else
            SjsyApplication.TimeCout = 0;

        Log.d("debug", "TimeCout = " + SjsyApplication.TimeCout);

        // The adapter keeps no copy of its own; it reads wifiTimeData on every call.
        adapter = new ClockAdapter(this);

        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        // Starts the one-second window described at the checkbox listener; initFlag turns true
        // when this message arrives.
        myHandler.sendEmptyMessageDelayed(REQ_INIT, 1000);
        // Registration comes after the adapter is set, because timeup calls
        // adapter.notifyDataSetChanged.
        mApplication = (SjsyApplication) getApplication();
        mApplication.settimeUpUI(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this instance so the application stops calling timeup on an activity that is
        // gone.
        mApplication.cleantimeUpUI(this);
    }

    /**
     * Converts the pressed row into a Clock and opens EditClockActivity in edit mode. The hour,
     * minute, week and enable strings must be decimal integers, or Integer.parseInt throws
     * NumberFormatException.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Saved for onActivityResult, which deletes this row when the edit screen returns no
            // clock.
            editPos = position;
            Clock clock = new Clock();
            clock.id = SjsyApplication.wifiTimeData.get(editPos).id;
            clock.mac = SjsyApplication.wifiTimeData.get(editPos).mac;
            clock.startHour = Integer.parseInt(SjsyApplication.wifiTimeData.get(editPos).onTimeH);
            clock.startMinute = Integer.parseInt(SjsyApplication.wifiTimeData.get(editPos).onTimeM);
            clock.endHour = Integer.parseInt(SjsyApplication.wifiTimeData.get(editPos).offTimeH);
            clock.endMinute = Integer.parseInt(SjsyApplication.wifiTimeData.get(editPos).offTimeM);
            clock.selectDevice = SjsyApplication.wifiTimeData.get(editPos).selectDevice;
            // Bit i of the stored week mask becomes repeat[i]. For example, week "37" is 0x25,
            // which sets bits 0, 2 and 5, so repeat[0], repeat[2] and repeat[5] are true and the
            // rest are false.
            int week = 0x01;
            for (int i = 0; i < 7; i++) {
                week = 0x01;
                week = week << i;
                if ((Integer.parseInt(SjsyApplication.wifiTimeData.get(editPos).week) & week) == week) {
                    clock.repeat[i] = true;
                } else
                    clock.repeat[i] = false;
            }
            // Only the string "1" counts as enabled; any other number gives false.
            if (Integer.parseInt(SjsyApplication.wifiTimeData.get(editPos).enable) == 1)
                clock.enable = true;
            else
                clock.enable = false;
            // Hands the stored selectDevice string and the shared TimeSelectLED array to
            // Conversion.hexStringtoByte before the edit screen opens. onActivityResult later
            // reads TimeSelectLED back into selectDevice and frame bytes 15 to 22.
            Conversion.hexStringtoByte(SjsyApplication.wifiTimeData.get(editPos).selectDevice, SjsyApplication.TimeSelectLED);
            Intent intent = new Intent(ClockActivity.this, EditClockActivity.class);
            // The action extra tells EditClockActivity whether it is editing or adding; the add
            // button sends "add".
            intent.putExtra("action", "edit");
            intent.putExtra("clock", clock);
            startActivityForResult(intent, REQ_CODE_EDIT);
            // Returning true consumes the long press, so no ordinary item click is delivered for
            // it.
            return true;
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

        }
    };

    /**
     * Draws each timer row from the shared wifiTimeData list. Any code that changes that list has
     * to call notifyDataSetChanged afterwards, as onActivityResult and timeup do.
     */
    private class ClockAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public ClockAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The row count follows the shared list size, so an empty list shows no rows.
            return SjsyApplication.wifiTimeData.size();
        }

        @Override
        public wifiTime getItem(int position) {
            return SjsyApplication.wifiTimeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not the timer ids stored in wifiTime.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // View-holder pattern: a new row is inflated and tagged with its holder, and a
            // recycled row reuses the holder from its tag instead of looking its views up again.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_clock_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This is the live list element, not a copy, so the listener's change to item.enable
            // also changes what later bindings of this row show.
            final wifiTime item = getItem(position);
            // Builds "start~end" from two StringUtil.formatTime calls on the parsed on and off
            // hour and minute strings.
            String time = StringUtil.formatTime(Integer.parseInt(item.onTimeH), Integer.parseInt(item.onTimeM)) + "~" + StringUtil.formatTime(Integer.parseInt(item.offTimeH), Integer.parseInt(item.offTimeM));
            viewHolder.tvTime.setText(time);
            viewHolder.tvRepeat.setText(getSelectDay(item.week));
            // A new listener is attached on every bind, replacing the one a recycled row carried.
            // Because of this, the checkbox always reports against the item now shown in that row.
            viewHolder.cbEnable
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The listener is attached before setChecked further down, so binding
                            // a row can call it. initFlag stays false until one second after
                            // onCreate, so the first round of binding neither writes to the
                            // database nor sends frames; later bindings set the stored value.
                            if (initFlag && isChecked != (Integer.parseInt(item.enable) == 1)) {
                                Log.d("debug", "item.enable = " + isChecked);
                                Log.d("debug", "item.position = " + position);
                                Log.d("debug", "item.mac = " + item.mac);
                                // The empty wifiTime is replaced at once by the stored record
                                // looked up by the row's mac key. The frame fields and the
                                // database update come from that record, while the list item only
                                // gets its enable field changed.
                                wifiTime device = new wifiTime();
                                device = SjsyApplication.deviceService.wifiTime_getMyDevice(item.mac);
                                // Receives the eight selection bytes that go into frame bytes 15
                                // to 22.
                                byte[] selectLED = new byte[8];
                                // The current local time fills frame bytes 9 to 12.
                                Time now = new Time();
                                now.setToNow();
                                // Both branches build the same frame and differ only in the stored
                                // enable value and byte 14, which is 1 for on and 0 for off.
                                if (isChecked) {
                                    item.enable = Integer.toString(1);
                                    device.enable = Integer.toString(1);
                                    // Frame layout: byte 0 is 0x0f and bytes 1 to 3 are zero. Byte
                                    // 4 is the week mask, bytes 5 to 8 are the on hour, on minute,
                                    // off hour and off minute, and bytes 9 to 12 are the current
                                    // hour, minute, second and weekday. Byte 13 is zero, byte 14
                                    // is the enable flag, bytes 15 to 22 are the selection, and
                                    // byte 23 is the checksum.
                                    datatime[0] = 0x0f;
                                    datatime[1] = 0x00;
                                    datatime[2] = 0x00;
                                    datatime[3] = 0x00;
                                    // The byte cast keeps the low eight bits. A week mask made
                                    // from seven day bits is at most 0x7F, so it fits unchanged.
                                    datatime[4] = (byte) Integer.parseInt(device.week);
                                    datatime[5] = (byte) Integer.parseInt(device.onTimeH);
                                    datatime[6] = (byte) Integer.parseInt(device.onTimeM);
                                    datatime[7] = (byte) Integer.parseInt(device.offTimeH);
                                    datatime[8] = (byte) Integer.parseInt(device.offTimeM);
                                    datatime[9] = (byte) now.hour;
                                    datatime[10] = (byte) now.minute;
                                    datatime[11] = (byte) now.second;
                                    // Time.weekDay runs from 0 for Sunday to 6 for Saturday.
                                    datatime[12] = (byte) now.weekDay;
                                    datatime[13] = 0x00;
                                    datatime[14] = 0x01;
                                    Conversion.hexStringtoByte(device.selectDevice, selectLED);
                                    datatime[15] = selectLED[0];
                                    datatime[16] = selectLED[1];
                                    datatime[17] = selectLED[2];
                                    datatime[18] = selectLED[3];
                                    datatime[19] = selectLED[4];
                                    datatime[20] = selectLED[5];
                                    datatime[21] = selectLED[6];
                                    datatime[22] = selectLED[7];
                                    // Each byte is masked to 0 to 255 before the sum, and the byte
                                    // cast keeps only the low eight bits of the total. For
                                    // example, a sum of 0x12C stores 0x2C in byte 23.
                                    datatime[23] = (byte) ((char) (datatime[0] & 0xff) + (char) (datatime[1] & 0xff) + (char) (datatime[2] & 0xff) + (char) (datatime[3] & 0xff) + (char) (datatime[4] & 0xff) + (char) (datatime[5] & 0xff) + (char) (datatime[6] & 0xff) + (char) (datatime[7] & 0xff) + (char) (datatime[8] & 0xff) + (char) (datatime[9] & 0xff) + (char) (datatime[10] & 0xff) + (char) (datatime[11] & 0xff) + (char) (datatime[12] & 0xff) + (char) (datatime[13] & 0xff) + (char) (datatime[14] & 0xff) + (char) (datatime[15] & 0xff) + (char) (datatime[16] & 0xff) + (char) (datatime[17] & 0xff) + (char) (datatime[18] & 0xff) + (char) (datatime[19] & 0xff) + (char) (datatime[20] & 0xff) + (char) (datatime[21] & 0xff) + (char) (datatime[22] & 0xff));
                                    // The frame is sent only while a device is controlled. The log
                                    // line and the database write below run either way.
                                    if (SjsyApplication.DeviceControl != null)
                                        SjsyApplication.sendData(datatime, SjsyApplication.DeviceControl);
                                    Log.d("debug", "device sendData = " + Conversion.BytetohexString(datatime, datatime.length));

                                } else {
                                    item.enable = Integer.toString(0);
                                    device.enable = Integer.toString(0);
                                    datatime[0] = 0x0f;
                                    datatime[1] = 0x00;
                                    datatime[2] = 0x00;
                                    datatime[3] = 0x00;
                                    datatime[4] = (byte) Integer.parseInt(device.week);
                                    datatime[5] = (byte) Integer.parseInt(device.onTimeH);
                                    datatime[6] = (byte) Integer.parseInt(device.onTimeM);
                                    datatime[7] = (byte) Integer.parseInt(device.offTimeH);
                                    datatime[8] = (byte) Integer.parseInt(device.offTimeM);
                                    datatime[9] = (byte) now.hour;
                                    datatime[10] = (byte) now.minute;
                                    datatime[11] = (byte) now.second;
                                    datatime[12] = (byte) now.weekDay;
                                    datatime[13] = 0x00;
                                    datatime[14] = 0x00;
                                    Conversion.hexStringtoByte(device.selectDevice, selectLED);
                                    datatime[15] = selectLED[0];
                                    datatime[16] = selectLED[1];
                                    datatime[17] = selectLED[2];
                                    datatime[18] = selectLED[3];
                                    datatime[19] = selectLED[4];
                                    datatime[20] = selectLED[5];
                                    datatime[21] = selectLED[6];
                                    datatime[22] = selectLED[7];
                                    datatime[23] = (byte) ((char) (datatime[0] & 0xff) + (char) (datatime[1] & 0xff) + (char) (datatime[2] & 0xff) + (char) (datatime[3] & 0xff) + (char) (datatime[4] & 0xff) + (char) (datatime[5] & 0xff) + (char) (datatime[6] & 0xff) + (char) (datatime[7] & 0xff) + (char) (datatime[8] & 0xff) + (char) (datatime[9] & 0xff) + (char) (datatime[10] & 0xff) + (char) (datatime[11] & 0xff) + (char) (datatime[12] & 0xff) + (char) (datatime[13] & 0xff) + (char) (datatime[14] & 0xff) + (char) (datatime[15] & 0xff) + (char) (datatime[16] & 0xff) + (char) (datatime[17] & 0xff) + (char) (datatime[18] & 0xff) + (char) (datatime[19] & 0xff) + (char) (datatime[20] & 0xff) + (char) (datatime[21] & 0xff) + (char) (datatime[22] & 0xff));
                                    if (SjsyApplication.DeviceControl != null)
                                        SjsyApplication.sendData(datatime, SjsyApplication.DeviceControl);
                                    Log.d("debug", "device sendData = " + Conversion.BytetohexString(datatime, datatime.length));
                                }
                                // The new enable value reaches the database only after the frame
                                // has been built and possibly sent.
                                SjsyApplication.deviceService.wifiTime_edit(device);
                            }
                        }
                    });
            // Applies the stored state to the checkbox and picks the row colours to match it.
            if (Integer.parseInt(item.enable) == 1) {
                viewHolder.cbEnable.setChecked(true);
                setItemViewStyle(true, viewHolder);
            } else {
                viewHolder.cbEnable.setChecked(false);
                setItemViewStyle(false, viewHolder);
            }
            return convertView;

        }

        /**
         * An enabled row gets darker text and the selector background. A disabled row gets lighter
         * text and a flat background colour, which also replaces the selector on a recycled row.
         */
        private void setItemViewStyle(boolean isOpened, ViewHolder viewHolder) {
            if (isOpened) {
                viewHolder.tvTime.setTextColor(getResources().getColor(
                        R.color.black_80));
                viewHolder.tvRepeat.setTextColor(getResources().getColor(
                        R.color.black_80));
                viewHolder.bg.setBackgroundResource(R.drawable.list_clock_selector);
            } else {
                viewHolder.tvTime.setTextColor(getResources().getColor(
                        R.color.black_30));
                viewHolder.tvRepeat.setTextColor(getResources().getColor(
                        R.color.black_30));
                viewHolder.bg.setBackgroundColor(getResources().getColor(
                        R.color.black_10));
            }
        }

        /**
         * Caches the four child views of one row layout so binding a row needs no further
         * findViewById calls.
         */
        private final class ViewHolder {
            TextView tvTime, tvRepeat;
            CheckBox cbEnable;
            View bg;

            ViewHolder(View view) {
                cbEnable = (CheckBox) view.findViewById(R.id.cb_enable);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvRepeat = (TextView) view.findViewById(R.id.tv_repeat);
                bg = view.findViewById(R.id.layout_item);
            }
        }
    }

    /**
     * The back icon closes the screen. The add icon opens EditClockActivity to create a new timer.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                finish();
            } else if (v == ivAdd) {

                // Copies the current LED selection into TimeSelectLED element by element, so a new
                // timer starts from it without sharing the array. TimeSelectLED must be at least
                // as long as ledDatas.selectLED.
                for (int i = 0; i < SjsyApplication.ledDatas.selectLED.length; i++) {
                    SjsyApplication.TimeSelectLED[i] = SjsyApplication.ledDatas.selectLED[i];
                }
                Intent intent = new Intent(ClockActivity.this,
                        EditClockActivity.class);
                intent.putExtra("action", "add");
                startActivityForResult(intent, REQ_CODE_ADD);
            }
        }
    };

    /**
     * Only RESULT_OK results change anything. An add result is stored only while a device is
     * controlled, an edit result with a clock updates the matching timer, and an edit result
     * without a clock deletes the long-pressed one. The list is redrawn in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One timestamp serves whichever frame this result sends.
        Time now = new Time();
        now.setToNow();
        if (resultCode == RESULT_OK) {
            // For an add result the clock must be present. For an edit result, a missing clock
            // means the timer should be deleted.
            Clock clock = (Clock) data.getSerializableExtra("clock");
            // The new key is built from DeviceControl's MAC address, so an add result that arrives
            // with no device controlled is not stored at all.
            if (requestCode == REQ_CODE_ADD && SjsyApplication.DeviceControl != null) {
                Log.d("debug", "colok startHour = " + clock.startHour);
                Log.d("debug", "colok startMinute = " + clock.startMinute);
                Log.d("debug", "colok startHour = " + clock.endHour);
                Log.d("debug", "colok startMinute = " + clock.endMinute);
                Log.d("debug", "colok repeat[0] = " + clock.repeat[0]);
                Log.d("debug", "colok repeat[1] = " + clock.repeat[1]);
                Log.d("debug", "colok repeat[2] = " + clock.repeat[2]);
                Log.d("debug", "colok repeat[3] = " + clock.repeat[3]);
                Log.d("debug", "colok repeat[4] = " + clock.repeat[4]);
                Log.d("debug", "colok repeat[5] = " + clock.repeat[5]);
                Log.d("debug", "colok repeat[6] = " + clock.repeat[6]);
                // repeat[i] sets bit i, the same mapping the long press and getSelectDay decode.
                // For example, repeat[0], repeat[2] and repeat[6] give 0x01 | 0x04 | 0x40 = 0x45,
                // which is stored as "69".
                int week;
                if (clock.repeat[0]) {
                    week = 0x01;
                } else {
                    week = 0x00;
                }

                if (clock.repeat[1]) {
                    week = week | 0x02;
                } else {
                    week = week | 0x00;
                }

                if (clock.repeat[2]) {
                    week = week | 0x04;
                } else {
                    week = week | 0x00;
                }

                if (clock.repeat[3]) {
                    week = week | 0x08;
                } else {
                    week = week | 0x00;
                }

                if (clock.repeat[4]) {
                    week = week | 0x10;
                } else {
                    week = week | 0x00;
                }

                if (clock.repeat[5]) {
                    week = week | 0x20;
                } else {
                    week = week | 0x00;
                }

                if (clock.repeat[6]) {
                    week = week | 0x40;
                } else {
                    week = week | 0x00;
                }

                Log.d("debug", "colok enable = " + clock.enable);
                // All fields of the new record are decimal strings, the form that the long press,
                // the adapter and getSelectDay parse back.
                wifiTime d = new wifiTime();
                if (clock.enable) {
                    d.enable = Integer.toString(1);
                } else
                    d.enable = Integer.toString(0);
                d.onTimeH = Integer.toString(clock.startHour);
                d.onTimeM = Integer.toString(clock.startMinute);
                d.offTimeH = Integer.toString(clock.endHour);
                d.offTimeM = Integer.toString(clock.endMinute);
                // The selection stored here is whatever EditClockActivity left in TimeSelectLED,
                // which the add button seeded from ledDatas.
                d.selectDevice = Conversion.BytetohexString(SjsyApplication.TimeSelectLED,
                        SjsyApplication.TimeSelectLED.length);
                d.week = Integer.toString(week);
                Log.d("debug", "d.selectDevice = " + d.selectDevice);
                Log.d("debug", "d.week = " + d.week);
                // The key is the device MAC followed by the incremented counter padded to at least
                // four digits. For example, TimeCout 7 becomes 8 and the key ends in "0008"; from
                // 10000 on, the suffix has five digits. Edit and delete find records by this key.
                DecimalFormat df = new DecimalFormat("0000");
                SjsyApplication.TimeCout += 1;
                d.mac = SjsyApplication.DeviceControl.getMacAddress() + df.format(SjsyApplication.TimeCout);

                // Same frame as the checkbox path, except that bytes 15 to 22 come straight from
                // TimeSelectLED instead of a decoded string.
                if (clock.enable) {
                    d.enable = Integer.toString(1);
                    datatime[0] = 0x0f;
                    datatime[1] = 0x00;
                    datatime[2] = 0x00;
                    datatime[3] = 0x00;
                    datatime[4] = (byte) Integer.parseInt(d.week);
                    datatime[5] = (byte) Integer.parseInt(d.onTimeH);
                    datatime[6] = (byte) Integer.parseInt(d.onTimeM);
                    datatime[7] = (byte) Integer.parseInt(d.offTimeH);
                    datatime[8] = (byte) Integer.parseInt(d.offTimeM);
                    datatime[9] = (byte) now.hour;
                    datatime[10] = (byte) now.minute;
                    datatime[11] = (byte) now.second;
                    datatime[12] = (byte) now.weekDay;
                    datatime[13] = 0x00;
                    datatime[14] = 0x01;
                    datatime[15] = SjsyApplication.TimeSelectLED[0];
                    datatime[16] = SjsyApplication.TimeSelectLED[1];
                    datatime[17] = SjsyApplication.TimeSelectLED[2];
                    datatime[18] = SjsyApplication.TimeSelectLED[3];
                    datatime[19] = SjsyApplication.TimeSelectLED[4];
                    datatime[20] = SjsyApplication.TimeSelectLED[5];
                    datatime[21] = SjsyApplication.TimeSelectLED[6];
                    datatime[22] = SjsyApplication.TimeSelectLED[7];
                    datatime[23] = (byte) ((char) (datatime[0] & 0xff) + (char) (datatime[1] & 0xff) + (char) (datatime[2] & 0xff) + (char) (datatime[3] & 0xff) + (char) (datatime[4] & 0xff) + (char) (datatime[5] & 0xff) + (char) (datatime[6] & 0xff) + (char) (datatime[7] & 0xff) + (char) (datatime[8] & 0xff) + (char) (datatime[9] & 0xff) + (char) (datatime[10] & 0xff) + (char) (datatime[11] & 0xff) + (char) (datatime[12] & 0xff) + (char) (datatime[13] & 0xff) + (char) (datatime[14] & 0xff) + (char) (datatime[15] & 0xff) + (char) (datatime[16] & 0xff) + (char) (datatime[17] & 0xff) + (char) (datatime[18] & 0xff) + (char) (datatime[19] & 0xff) + (char) (datatime[20] & 0xff) + (char) (datatime[21] & 0xff) + (char) (datatime[22] & 0xff));
                    if (SjsyApplication.DeviceControl != null)
                        SjsyApplication.sendData(datatime, SjsyApplication.DeviceControl);
                    Log.d("debug", "device sendData = " + Conversion.BytetohexString(datatime, datatime.length));
                } else {
                    d.enable = Integer.toString(0);
                    datatime[0] = 0x0f;
                    datatime[1] = 0x00;
                    datatime[2] = 0x00;
                    datatime[3] = 0x00;
                    datatime[4] = (byte) Integer.parseInt(d.week);
                    datatime[5] = (byte) Integer.parseInt(d.onTimeH);
                    datatime[6] = (byte) Integer.parseInt(d.onTimeM);
                    datatime[7] = (byte) Integer.parseInt(d.offTimeH);
                    datatime[8] = (byte) Integer.parseInt(d.offTimeM);
                    datatime[9] = (byte) now.hour;
                    datatime[10] = (byte) now.minute;
                    datatime[11] = (byte) now.second;
                    datatime[12] = (byte) now.weekDay;
                    datatime[13] = 0x00;
                    datatime[14] = 0x00;
                    datatime[15] = SjsyApplication.TimeSelectLED[0];
                    datatime[16] = SjsyApplication.TimeSelectLED[1];
                    datatime[17] = SjsyApplication.TimeSelectLED[2];
                    datatime[18] = SjsyApplication.TimeSelectLED[3];
                    datatime[19] = SjsyApplication.TimeSelectLED[4];
                    datatime[20] = SjsyApplication.TimeSelectLED[5];
                    datatime[21] = SjsyApplication.TimeSelectLED[6];
                    datatime[22] = SjsyApplication.TimeSelectLED[7];
                    datatime[23] = (byte) ((char) (datatime[0] & 0xff) + (char) (datatime[1] & 0xff) + (char) (datatime[2] & 0xff) + (char) (datatime[3] & 0xff) + (char) (datatime[4] & 0xff) + (char) (datatime[5] & 0xff) + (char) (datatime[6] & 0xff) + (char) (datatime[7] & 0xff) + (char) (datatime[8] & 0xff) + (char) (datatime[9] & 0xff) + (char) (datatime[10] & 0xff) + (char) (datatime[11] & 0xff) + (char) (datatime[12] & 0xff) + (char) (datatime[13] & 0xff) + (char) (datatime[14] & 0xff) + (char) (datatime[15] & 0xff) + (char) (datatime[16] & 0xff) + (char) (datatime[17] & 0xff) + (char) (datatime[18] & 0xff) + (char) (datatime[19] & 0xff) + (char) (datatime[20] & 0xff) + (char) (datatime[21] & 0xff) + (char) (datatime[22] & 0xff));
                    if (SjsyApplication.DeviceControl != null)
                        SjsyApplication.sendData(datatime, SjsyApplication.DeviceControl);
                    Log.d("debug", "device sendData = " + Conversion.BytetohexString(datatime, datatime.length));
                }
                // Stores the generated key on the returned clock as well.
                clock.mac = d.mac;
                // The record is written to the database first and then appended to the shared
                // list, and the notifyDataSetChanged at the end of this method shows it.
                SjsyApplication.deviceService.wifiTime_addDevice(d);
                SjsyApplication.wifiTimeData.add(d);
            } else if (requestCode == REQ_CODE_EDIT) {
                if (clock != null) {
                    // Linear search by mac key; the break after the first match means at most one
                    // entry is updated.
                    for (int i = 0; i < SjsyApplication.wifiTimeData.size(); i++) {
                        Log.d("debug", "clock.mac = " + clock.mac);
                        Log.d("debug", "SjsyApplication.wifiTimeData.get(i).mac = " + SjsyApplication.wifiTimeData.get(i).mac);
                        if (clock.mac.equals(SjsyApplication.wifiTimeData.get(i).mac)) {
                            // The fields are applied to the record freshly read from the database,
                            // not to the list element.
                            wifiTime record = SjsyApplication.deviceService.wifiTime_getMyDevice(clock.mac);
                            int week;
                            if (clock.repeat[0]) {
                                week = 0x01;
                            } else {
                                week = 0x00;
                            }

                            if (clock.repeat[1]) {
                                week = week | 0x02;
                            } else {
                                week = week | 0x00;
                            }


                            if (clock.repeat[2]) {
                                week = week | 0x04;
                            } else {
                                week = week | 0x00;
                            }


                            if (clock.repeat[3]) {
                                week = week | 0x08;
                            } else {
                                week = week | 0x00;
                            }


                            if (clock.repeat[4]) {
                                week = week | 0x10;
                            } else {
                                week = week | 0x00;
                            }


                            if (clock.repeat[5]) {
                                week = week | 0x20;
                            } else {
                                week = week | 0x00;
                            }


                            if (clock.repeat[6]) {
                                week = week | 0x40;
                            } else {
                                week = week | 0x00;
                            }

                            Log.d("debug", "colok enable = " + clock.enable);
                            if (clock.enable)
                                record.enable = Integer.toString(1);
                            else
                                record.enable = Integer.toString(0);
                            record.onTimeH = Integer.toString(clock.startHour);
                            record.onTimeM = Integer.toString(clock.startMinute);
                            record.offTimeH = Integer.toString(clock.endHour);
                            record.offTimeM = Integer.toString(clock.endMinute);
                            record.week = Integer.toString(week);
                            // The selection again comes from TimeSelectLED, which the long press
                            // filled from this timer before the edit screen opened.
                            record.selectDevice = Conversion.BytetohexString(SjsyApplication.TimeSelectLED,
                                    SjsyApplication.TimeSelectLED.length);
                            clock.selectDevice = record.selectDevice;
                            SjsyApplication.wifiTimeData.get(i).enable = record.enable;
                            SjsyApplication.wifiTimeData.get(i).onTimeH = record.onTimeH;
                            SjsyApplication.wifiTimeData.get(i).onTimeM = record.onTimeM;
                            SjsyApplication.wifiTimeData.get(i).offTimeH = record.offTimeH;
                            SjsyApplication.wifiTimeData.get(i).offTimeM = record.offTimeM;

                            SjsyApplication.wifiTimeData.get(i).closeflag = false;
                            SjsyApplication.wifiTimeData.get(i).openflag = false;
                            // After the database update, the list slot is replaced by the record
                            // object. From then on the row shows all of the record's fields,
                            // including week and selectDevice.
                            SjsyApplication.deviceService.wifiTime_edit(record);
                            SjsyApplication.wifiTimeData.set(i, record);
                            datatime[0] = 0x0f;
                            datatime[1] = 0x00;
                            datatime[2] = 0x00;
                            datatime[3] = 0x00;
                            datatime[4] = (byte) Integer.parseInt(record.week);
                            datatime[5] = (byte) Integer.parseInt(record.onTimeH);
                            datatime[6] = (byte) Integer.parseInt(record.onTimeM);
                            datatime[7] = (byte) Integer.parseInt(record.offTimeH);
                            datatime[8] = (byte) Integer.parseInt(record.offTimeM);
                            datatime[9] = (byte) now.hour;
                            datatime[10] = (byte) now.minute;
                            datatime[11] = (byte) now.second;
                            datatime[12] = (byte) now.weekDay;
                            datatime[13] = 0x00;
                            // Unlike the add and checkbox paths, one frame is built here and only
                            // byte 14 depends on the enable choice.
                            if (clock.enable)
                                datatime[14] = 0x01;
                            else
                                datatime[14] = 0x00;
                            datatime[15] = SjsyApplication.TimeSelectLED[0];
                            datatime[16] = SjsyApplication.TimeSelectLED[1];
                            datatime[17] = SjsyApplication.TimeSelectLED[2];
                            datatime[18] = SjsyApplication.TimeSelectLED[3];
                            datatime[19] = SjsyApplication.TimeSelectLED[4];
                            datatime[20] = SjsyApplication.TimeSelectLED[5];
                            datatime[21] = SjsyApplication.TimeSelectLED[6];
                            datatime[22] = SjsyApplication.TimeSelectLED[7];
                            datatime[23] = (byte) ((char) (datatime[0] & 0xff) + (char) (datatime[1] & 0xff) + (char) (datatime[2] & 0xff) + (char) (datatime[3] & 0xff) + (char) (datatime[4] & 0xff) + (char) (datatime[5] & 0xff) + (char) (datatime[6] & 0xff) + (char) (datatime[7] & 0xff) + (char) (datatime[8] & 0xff) + (char) (datatime[9] & 0xff) + (char) (datatime[10] & 0xff) + (char) (datatime[11] & 0xff) + (char) (datatime[12] & 0xff) + (char) (datatime[13] & 0xff) + (char) (datatime[14] & 0xff) + (char) (datatime[15] & 0xff) + (char) (datatime[16] & 0xff) + (char) (datatime[17] & 0xff) + (char) (datatime[18] & 0xff) + (char) (datatime[19] & 0xff) + (char) (datatime[20] & 0xff) + (char) (datatime[21] & 0xff) + (char) (datatime[22] & 0xff));
                            if (SjsyApplication.DeviceControl != null)
                                SjsyApplication.sendData(datatime, SjsyApplication.DeviceControl);
                            Log.d("debug", "device sendData = " + Conversion.BytetohexString(datatime, datatime.length));
                            break;
                        }
                    }
                } else {
                    // The record is read before the database row is deleted so SendClockTime can
                    // still be given it. The list element is removed last because the lines before
                    // it look it up by editPos.
                    wifiTime record = SjsyApplication.deviceService.wifiTime_getMyDevice(SjsyApplication.wifiTimeData.get(editPos).mac);
                    SjsyApplication.deviceService.wifiTime_delDevice(SjsyApplication.wifiTimeData.get(editPos).mac);
                    SjsyApplication.SendClockTime((byte) 0x13, record, (byte) 0x01);
                    SjsyApplication.wifiTimeData.remove(editPos);
                }
            }
        }

        // Runs for every result, including cancelled ones, so the rows always match the shared
        // list.
        adapter.notifyDataSetChanged();
    }

    /**
     * The status argument is ignored; every callback from the application just redraws the rows
     * from wifiTimeData.
     */
    @Override
    public void timeup(boolean status) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取星期
     *
     * @param week
     * @return display text for the days set in the week bitmask
     */
    public String getSelectDay(String week) {
        // Decodes the mask with the same bit i to day i mapping that the long press uses. The
        // string must be a decimal integer.
        boolean[] selectedWeek = new boolean[7];
        int weekMask = Integer.parseInt(week);
        int dayBit;
        for (int i = 0; i < 7; i++) {
            dayBit = 0x01;
            dayBit = dayBit << i;
            if ((weekMask & dayBit) == dayBit) {
                selectedWeek[i] = true;
            } else
                selectedWeek[i] = false;
        }
        StringBuilder sb = new StringBuilder();
        Resources res = getResources();
        // arr_week must hold at least seven names, indexed by bit position.
        String[] arr = res.getStringArray(R.array.arr_week);
        int selectSize = 0;
        // Joins the names of the set days with "、"; bits 0 and 2 give arr[0] + "、" + arr[2] + "、"
        // before the trailing separator is removed.
        for (int i = 0; i < selectedWeek.length; i++) {
            if (selectedWeek[i]) {
                selectSize++;
                sb.append(arr[i] + "、");
            }
        }
        // Named summaries take priority over the list of days. All seven bits give everyday, bits
        // 0 to 4 alone give workday, bits 5 and 6 alone give weekend, and a mask with no bits set
        // gives only_once.
        if (selectSize == 7) {
            sb.delete(0, sb.length()).append(res.getString(R.string.everyday));
        } else if (selectSize == 5 && !selectedWeek[5] && !selectedWeek[6]) {
            sb.delete(0, sb.length()).append(res.getString(R.string.workday));
        } else if (selectSize == 2 && selectedWeek[5] && selectedWeek[6]) {
            sb.delete(0, sb.length()).append(res.getString(R.string.weekend));
        } else if (selectSize > 0){
            // Removes only the trailing separator, so "A、C、" becomes "A、C".
            int index = sb.lastIndexOf("、");
            if (index != -1) {
                sb.deleteCharAt(index);
            }
        } else {
            // selectSize == 0
            sb.delete(0, sb.length()).append(res.getString(R.string.only_once));
        }
        return sb.toString();
    }

}
