/*
 * Shows the LED slots stored for the current controller as a list, and lets the user select,
 * switch, rename and delete each slot. Slot presence is kept in the shared 8-byte bitmask
 * SjsyApplication.ledDatas.name and selection in ledDatas.selectLED, one bit per slot. Slot number
 * selectid (1 to 64) therefore maps to byte (selectid-1)/8 and bit (selectid-1)%8, and the
 * fragment reads and writes these static arrays directly. Rows are rebuilt from the masks in
 * onCreateView, in onResume, and when a 24-byte pipe message starting with 0x02 reaches this
 * listener, which is registered in onResume and removed in onPause. Each selection change is
 * copied into SjsyApplication.functionNum and saved to the controller record through
 * deviceService, while each slot's display name lives in its own record keyed by controller MAC
 * plus a two-digit slot number.
 */
package com.welvelix.wifilight.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.database.wifiDevice;
import com.welvelix.wifilight.database.wifiMainDevice;
import com.welvelix.wifilight.domain.rainDevice;
import com.welvelix.wifilight.xlink.bean.Device;

import io.xlink.wifi.sdk.XDevice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceFragment extends Fragment implements SjsyApplication.OnDeviceMessage {

    private final String TAG = getClass().getSimpleName();
    private ListView listView;
    private ImageView ivPowerOn;
    private ImageView ivPowerOff;
    private ImageView selAll;//app全选
    private ImageView disselAll;//app清楚所有的选择
    /**
     * Application instance captured in onResume, so that onPause can unregister this fragment from
     * the same object it registered with.
     */
    private SjsyApplication mApplication;
    /**
     * Rows shown by the adapter, one for each slot whose bit is set in ledDatas.name, in ascending
     * slot order. Each rebuild clears and refills it, and the delete button shrinks it in place.
     */
    private ArrayList<rainDevice> list = new ArrayList<rainDevice>();
    /**
     * Panel holding the header power buttons; every code path shows it only while list has at
     * least one row and hides it otherwise.
     */
    private RelativeLayout powerLinearLayout;
    /**
     * Created in onCreateView. Later rebuilds in onResume and in the pipe callback call
     * notifyDataSetChanged on this instance, and both of those run only after onCreateView in the
     * fragment lifecycle.
     */
    private DeviceAdapter adapter;
    /**
     * Inflater saved from onCreateView and reused by getView to inflate row layouts.
     */
    private LayoutInflater inflater;

    /**
     * Inflates the layout, wires the header buttons, builds one row per present slot and installs
     * a fresh adapter. Before that it calls SjsyApplication.modifyMode with "1" and "deviceMode"
     * and seeds functionNum from the stored selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_device, null);
        SjsyApplication.modifyMode("1", "deviceMode");
        if (SjsyApplication.ledDatas != null) {
            // The copy length is functionNum.length, so selectLED must be at least that long; this
            // copy keeps the two arrays equal, as every later selection change also does.
            System.arraycopy(SjsyApplication.ledDatas.selectLED, 0, SjsyApplication.functionNum, 0, SjsyApplication.functionNum.length);
        }
        listView = (ListView) view.findViewById(R.id.list);
        powerLinearLayout = (RelativeLayout) view.findViewById(R.id.power_disp);
        ivPowerOn = (ImageView) view.findViewById(R.id.iv_switcher);
        // Header power-on passes the whole selection mask to SingleLed_ON. The per-row buttons
        // instead pass a fresh mask holding only their own slot bit. ledDatas must be set by the
        // time this is tapped.
        ivPowerOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("debug", "button on touch");
                SjsyApplication.SingleLed_ON(SjsyApplication.ledDatas.selectLED);
            }
        });

        // Header power-off is the counterpart of power-on: it passes the whole selection mask to
        // SingleLed_OFF.
        ivPowerOff = (ImageView) view.findViewById(R.id.iv_switcher_off);
        ivPowerOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("debug", "button off touch");
                SjsyApplication.SingleLed_OFF(SjsyApplication.ledDatas.selectLED);
            }
        });
        selAll = (ImageView) view.findViewById(R.id.sel_all);
        disselAll = (ImageView) view.findViewById(R.id.del_all);
        // Select-all sets every bit of every selectLED byte, including bits for slots absent from
        // the name mask. It then mirrors the mask to functionNum, saves it to the controller
        // record and redraws, so every row shows the checked icon.
        selAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 全选
                Arrays.fill(SjsyApplication.ledDatas.selectLED, (byte) (0xFF));
                // functionNum must follow each change to selectLED; copying right after the fill
                // keeps them equal before anything is saved.
                System.arraycopy(SjsyApplication.ledDatas.selectLED, 0, SjsyApplication.functionNum, 0, SjsyApplication.functionNum.length);
                // Only the first four bytes of the mask are logged here; the later log line prints
                // all of it.
                Log.d("debug", "LED device select = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, 4));
                // Loads the controller's saved record by MAC and overwrites both mask strings with
                // the text Conversion.BytetohexString builds. wifiLight_edit then writes the
                // record back, so the selection is restored on later runs. controller is used
                // without a check, so this path expects a stored record for the MAC.
                wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(SjsyApplication.DeviceControl.getMacAddress());
                controller.ledname = Conversion.BytetohexString(SjsyApplication.ledDatas.name, SjsyApplication.ledDatas.name.length);
                controller.selectname = Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length);
                SjsyApplication.deviceService.wifiLight_edit(controller);
                Log.d("debug", "SjsyApplication.ledDatas.selectLED = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length));
                // Redraw so each row's checkbox image re-reads selectLED.
                adapter.notifyDataSetChanged();
            }
        });
        // Deselect-all mirrors select-all: it clears every bit, copies the mask to functionNum,
        // saves both mask strings on the controller record and redraws.
        disselAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消全选
                Arrays.fill(SjsyApplication.ledDatas.selectLED, (byte) (0x00));
                // Keep functionNum equal to the now all-zero selection before saving.
                System.arraycopy(SjsyApplication.ledDatas.selectLED, 0, SjsyApplication.functionNum, 0, SjsyApplication.functionNum.length);
                Log.d("debug", "LED device select = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, 4));
                // Same save sequence as select-all; the name mask is rewritten unchanged next to
                // the cleared selection mask.
                wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(SjsyApplication.DeviceControl.getMacAddress());
                controller.ledname = Conversion.BytetohexString(SjsyApplication.ledDatas.name, SjsyApplication.ledDatas.name.length);
                controller.selectname = Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length);
                SjsyApplication.deviceService.wifiLight_edit(controller);
                Log.d("debug", "SjsyApplication.ledDatas.selectLED = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length));
                // Every checkbox image switches to the unchecked resource on this redraw.
                adapter.notifyDataSetChanged();
            }
        });

        // A recreated view reuses this fragment's list, so clearing it first stops the rebuild
        // below from appending duplicate rows. On first creation adapter is still null and the
        // list is already empty.
        if (adapter != null) {
            list.clear();
        }
        int temp;
        int count;
        // Formats slot numbers as two digits, so slot 5 becomes "05" and slot 12 stays "12".
        // Appended to the controller MAC, this forms the key of the slot's name record.
        DecimalFormat df = new DecimalFormat("00");
        // Rows are built only while a controller is set. This branch also reads ledDatas.name and
        // ledDatas.HardWare, so ledDatas must be set as well.
        if (SjsyApplication.DeviceControl != null) {
            // Walks the 8 bytes of the name mask. Byte cout covers slots cout*8+1 to cout*8+8,
            // with the low bit as the first slot.
            for (int cout = 0; cout < 8; cout++) {
                // Masking with 0xFF turns the signed byte into 0..255, so the bit tests below read
                // bit 0x80 like the others.
                temp = SjsyApplication.ledDatas.name[cout] & 0xFF;
                // Bit 0x01 marks the first slot of this byte. Example: name[1] = 0x05 has bits
                // 0x01 and 0x04 set, giving rows for slots 9 and 11 and nothing else from that
                // byte.
                if ((temp & 0x01) == 0x01) {
                    rainDevice rain = new rainDevice();
                    // id is always 0; rows are told apart by selectid instead.
                    rain.id = 0;
                    // HardWare holds one byte per slot at index selectid-1. Values 1 to 5 pick one
                    // of five icons; any other value leaves iconRes as rainDevice initialises it.
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    // Slot numbers are 1-based: cout 0 with bit 0x01 gives slot 1, and cout 7
                    // gives slot 57.
                    count = cout * 8 + 1;
                    rain.selectid = count;
                    // The display name comes from the slot's own record, keyed by MAC plus the
                    // two-digit slot, e.g. slot 1 appends "01". The record is dereferenced without
                    // a check, so one must exist for every slot marked in the name mask.
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(count)).devicename;
                    // Adding rows in bit order, byte by byte, keeps them sorted by slot number.
                    list.add(rain);
                }
                // Bit 0x02 is the second slot of the byte, with its hardware byte at cout*8+1; for
                // cout 2 that is slot 18 and index 17.
                if ((temp & 0x02) == 0x02) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 1]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 2;
                    rain.selectid = count;
                    // The key is built from rain.selectid here and from count in the first branch;
                    // both hold the same slot number.
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
                // Bit 0x04 is the third slot; cout 0 gives slot 3 and cout 4 gives slot 35, with
                // hardware indexes 2 and 34.
                if ((temp & 0x04) == 0x04) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 2]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 3;
                    rain.selectid = count;
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
                // Bit 0x08 is the fourth slot, cout*8+4, with its hardware byte at cout*8+3.
                if ((temp & 0x08) == 0x08) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 3]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 4;
                    rain.selectid = count;
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
                // Bit 0x10 is slot cout*8+5; for cout 1 that is slot 13, keyed with "13".
                if ((temp & 0x10) == 0x10) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 4]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 5;
                    rain.selectid = count;
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
                // Bit 0x20 is slot cout*8+6, with its hardware byte at cout*8+5.
                if ((temp & 0x20) == 0x20) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 5]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 6;
                    rain.selectid = count;
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
                // Bit 0x40 is slot cout*8+7; for cout 0 that is slot 7, keyed with "07".
                if ((temp & 0x40) == 0x40) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 6]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 7;
                    rain.selectid = count;
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
                // Bit 0x80, the byte's top bit, is slot cout*8+8. With cout 7 this reaches slot 64
                // and hardware index 63, so HardWare must hold at least 64 bytes.
                if ((temp & 0x80) == 0x80) {
                    rainDevice rain = new rainDevice();
                    rain.id = 0;
                    switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 7]) {
                        case 0x01:
                            rain.iconRes = R.mipmap.ledmode_one;
                            break;
                        case 0x02:
                            rain.iconRes = R.mipmap.ledmode_two;
                            break;
                        case 0x03:
                            rain.iconRes = R.mipmap.ledmode_three;
                            break;
                        case 0x04:
                            rain.iconRes = R.mipmap.ledmode_four;
                            break;
                        case 0x05:
                            rain.iconRes = R.mipmap.ledmode_five;
                            break;
                        default:
                            break;
                    }
                    count = cout * 8 + 8;
                    rain.selectid = count;
                    rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                    list.add(rain);
                }
            }
        }
        // Each new view gets a new adapter bound to the same list field; later rebuilds refresh
        // this instance rather than replacing it.
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        // Taps on a row body do nothing; the row's own buttons and checkbox handle all actions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Long-press opens the rename dialog for that row. Returning true consumes the event, so
        // no click is delivered afterwards.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                editName(position);
                return true;
            }
        });

        // Hide the power panel when no slot bit is set, so the header buttons are not offered for
        // an empty list.
        if (list.size() > 0) {
            powerLinearLayout.setVisibility((View.VISIBLE));
        } else {
            powerLinearLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Listener callback from the application. Only a 24-byte message whose first byte is 0x02 has
     * an effect; any other message is just logged. Rows are rebuilt from the current ledDatas
     * masks, not from buffer, which is only checked and logged.
     */
    @Override
    public void Aiyunxun_onRecvPipeData(Device xdev, byte[] buffer) {
        Log.d("debug", "DeviceFragment Aiyunxun_onRecvPipeData = " + Conversion.BytetohexString(buffer, buffer.length));
        int temp;
        int count;
        DecimalFormat df = new DecimalFormat("00");
        // Length 24 and a leading 0x02 are the only message traits checked. The rebuild also needs
        // ledDatas, and it reads DeviceControl for the name keys.
        if (buffer.length == 24 && ((buffer[0] & 0xFF) == 0x02)) {
            if (SjsyApplication.ledDatas != null) {
                // Unlike onCreateView, this path always clears and then refreshes the existing
                // adapter instead of making a new one.
                list.clear();

                // Same slot walk as in onCreateView: byte cout with bit k gives slot cout*8+k+1
                // and hardware index cout*8+k. Any change to row building has to be made in all
                // three builders to keep them in step.
                for (int cout = 0; cout < 8; cout++) {
                    temp = SjsyApplication.ledDatas.name[cout] & 0xFF;
                    // First slot of the byte; name[0] = 0x01 alone yields exactly one row, slot 1.
                    if ((temp & 0x01) == 0x01) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        // Icon choice from the slot's hardware byte, as in the other builders:
                        // values 1 to 5 map to the five mode icons.
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 1;
                        rain.selectid = count;
                        // Name record key, for example MAC followed by "01" for slot 1.
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Second slot of the byte, slot cout*8+2.
                    if ((temp & 0x02) == 0x02) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 1]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 2;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Third slot, slot cout*8+3.
                    if ((temp & 0x04) == 0x04) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 2]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 3;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Fourth slot, slot cout*8+4.
                    if ((temp & 0x08) == 0x08) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 3]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 4;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Fifth slot, slot cout*8+5.
                    if ((temp & 0x10) == 0x10) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 4]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 5;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Sixth slot, slot cout*8+6.
                    if ((temp & 0x20) == 0x20) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 5]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 6;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Seventh slot, slot cout*8+7.
                    if ((temp & 0x40) == 0x40) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 6]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 7;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Top bit, slot cout*8+8; cout 7 gives slot 64.
                    if ((temp & 0x80) == 0x80) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 7]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 8;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                }
                // Refresh only after the list is complete, so the ListView sees the final row
                // count in one pass.
                adapter.notifyDataSetChanged();
                if (list.size() > 0) {
                    powerLinearLayout.setVisibility((View.VISIBLE));
                } else {
                    powerLinearLayout.setVisibility(View.GONE);
                }
                // Re-evaluate whether the select-all and deselect-all images are shown, since the
                // name mask may have changed.
                dispSelect();
                Log.d("debug", " adapter.notifyDataSetChanged");
            }
        }
    }

    /**
     * The remaining listener callbacks are left empty; only Aiyunxun_onRecvPipeData changes this
     * screen.
     */
    @Override
    public void Aiyuxun_onSendData(XDevice xdev, int error) {
    }

    @Override
    public void Aiyuxun_onDeviceStateChanged(Device xdev, int pipe_id) {
    }

    @Override
    public void Aiyuxun_onRecvPipeSyncData(Device xdev, byte[] buffer) {
    }

    @Override
    public void Aiyuxun_DeviceNetStatus(XDevice xdev, int net_status) {
    }

    /**
     * Registers this fragment with the application, so pipe data reaches it while it is in front,
     * then rebuilds the rows from the masks. onPause undoes the registration. The adapter already
     * exists here because onCreateView runs before onResume.
     */
    @Override
    public void onResume() {
        Log.d("debug", "irain onResume");
        // Kept in a field because onPause must unregister from the same application object.
        mApplication = (SjsyApplication) getActivity().getApplication();
        mApplication.setDeviceMessage(this);
        // With no controller the list is emptied and refreshed, so rows from an earlier controller
        // are not left on screen.
        if (SjsyApplication.DeviceControl != null) {
            list.clear();
            int temp;
            int count;
            DecimalFormat df = new DecimalFormat("00");
            if (SjsyApplication.DeviceControl != null) {
                for (int cout = 0; cout < 8; cout++) {
                    // Same per-byte walk as the other two builders, reading the name mask with
                    // 0xFF masking.
                    temp = SjsyApplication.ledDatas.name[cout] & 0xFF;
                    if ((temp & 0x01) == 0x01) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        // Hardware byte for the first slot of the byte; values outside 1 to 5 keep
                        // the default icon.
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 1;
                        rain.selectid = count;
                        // The key uses count here and rain.selectid in the later branches; they
                        // hold the same value.
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(count)).devicename;
                        list.add(rain);
                    }
                    // Second slot, cout*8+2.
                    if ((temp & 0x02) == 0x02) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 1]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 2;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Third slot, cout*8+3.
                    if ((temp & 0x04) == 0x04) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 2]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 3;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Fourth slot, cout*8+4.
                    if ((temp & 0x08) == 0x08) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 3]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 4;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Fifth slot, cout*8+5.
                    if ((temp & 0x10) == 0x10) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 4]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 5;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Sixth slot, cout*8+6.
                    if ((temp & 0x20) == 0x20) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 5]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 6;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Seventh slot, cout*8+7.
                    if ((temp & 0x40) == 0x40) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 6]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 7;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                    // Top bit, slot cout*8+8, reaching slot 64 for the last byte.
                    if ((temp & 0x80) == 0x80) {
                        rainDevice rain = new rainDevice();
                        rain.id = 0;
                        switch (SjsyApplication.ledDatas.HardWare[cout * 8 + 7]) {
                            case 0x01:
                                rain.iconRes = R.mipmap.ledmode_one;
                                break;
                            case 0x02:
                                rain.iconRes = R.mipmap.ledmode_two;
                                break;
                            case 0x03:
                                rain.iconRes = R.mipmap.ledmode_three;
                                break;
                            case 0x04:
                                rain.iconRes = R.mipmap.ledmode_four;
                                break;
                            case 0x05:
                                rain.iconRes = R.mipmap.ledmode_five;
                                break;
                            default:
                                break;
                        }
                        count = cout * 8 + 8;
                        rain.selectid = count;
                        rain.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress() + df.format(rain.selectid)).devicename;
                        list.add(rain);
                    }
                }
                // When getLED_NUM returns 0 for the name mask, a short toast prompts the user to
                // select a device.
                if (SjsyApplication.getLED_NUM(SjsyApplication.ledDatas.name) == 0) {
                    Toast.makeText(getActivity(), R.string.irainSelectDevice, Toast.LENGTH_SHORT).show();
                }
                dispSelect();
            }

            // Refresh after both the rebuild and dispSelect, so rows and header controls match the
            // masks.
            adapter.notifyDataSetChanged();
        } else {
            list.clear();
            adapter.notifyDataSetChanged();
        }

        // Panel visibility follows the rebuilt list; dispSelect runs again here only when rows
        // exist.
        if (list.size() > 0) {
            powerLinearLayout.setVisibility((View.VISIBLE));
            dispSelect();
        } else {
            powerLinearLayout.setVisibility(View.GONE);
        }
        // super.onResume runs last, after the listener is registered and the list is rebuilt.
        super.onResume();
    }

    /**
     * Removes this fragment as message listener, so pipe data no longer reaches its views while
     * paused. mApplication is set because onResume always runs before onPause.
     */
    @Override
    public void onPause() {
        mApplication.cleanDeviceMessage(this);
        super.onPause();
    }

    /**
     * Adapter over list. Each row shows the slot icon and name, a checkbox image for its selection
     * bit, per-slot on and off buttons and a delete button. Row listeners capture position at bind
     * time; every change to list is followed by notifyDataSetChanged, which rebinds visible rows
     * and refreshes those captured positions.
     */
    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list reads as no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public rainDevice getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here relies on item ids.
            return 0;
        }

        /**
         * Reuses recycled row views through the ViewHolder stored as the tag, so only new rows
         * inflate the layout and look up children. Listeners are set again on every bind,
         * replacing those from the row's previous position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, using the inflater saved in onCreateView.
                view = inflater.inflate(R.layout.list_device_item_biao, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            rainDevice device = getItem(position);
            // Icon and name come straight from the row built by the last rebuild.
            holder.ivIcon.setImageResource(device.iconRes);
            holder.tvName.setText(device.name);
            int temp;
            Log.d("debug", "into my getView selectid = " + device.selectid);
            Log.d("debug", "LED device select = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, 4));
            // Maps the slot to its bit within its byte. Example: slot 11 gives (11-1)%8 = 2, so
            // mask 0x04. For slots 1 to 64 the result is always 0 to 7, so the default branch is
            // not reached.
            switch (((device.selectid - 1) % 8)) {
                case 0:
                    temp = 0x01;
                    break;
                case 1:
                    temp = 0x02;
                    break;
                case 2:
                    temp = 0x04;
                    break;
                case 3:
                    temp = 0x08;
                    break;
                case 4:
                    temp = 0x10;
                    break;
                case 5:
                    temp = 0x20;
                    break;
                case 6:
                    temp = 0x40;
                    break;
                case 7:
                    temp = 0x80;
                    break;
                default:
                    temp = 0;
                    break;
            }
            // The slot range picks the selectLED byte: slots 1-8 use byte 0, 9-16 byte 1, up to
            // 57-64 byte 7. Slot 11 reads selectLED[1] with mask 0x04 and shows checked when that
            // bit is set. The 0xFF mask avoids sign extension before the test.
            if (device.selectid <= 8) {
                if (((SjsyApplication.ledDatas.selectLED[0] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 16) {
                if (((SjsyApplication.ledDatas.selectLED[1] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 24) {
                if (((SjsyApplication.ledDatas.selectLED[2] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 32) {
                if (((SjsyApplication.ledDatas.selectLED[3] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 40) {
                if (((SjsyApplication.ledDatas.selectLED[4] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 48) {
                if (((SjsyApplication.ledDatas.selectLED[5] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 56) {
                if (((SjsyApplication.ledDatas.selectLED[6] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            } else if (device.selectid <= 64) {
                if (((SjsyApplication.ledDatas.selectLED[7] & 0xFF) & temp) == temp) {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
                } else {
                    holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
                }
            }
            // Toggles this slot's bit in selectLED, then mirrors to functionNum, redraws and
            // saves. Example: slot 11 with selectLED[1] = 0x04 clears it to 0x00, and a second tap
            // sets it back to 0x04.
            holder.cbCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("debug", "LED device position = " + position);
                    // The row is looked up again at click time through the position captured at
                    // bind.
                    rainDevice device = getItem(position);
                    int temp;
                    // Same bit mapping as the display code above.
                    switch (((device.selectid - 1) % 8)) {
                        case 0:
                            temp = 0x01;
                            break;
                        case 1:
                            temp = 0x02;
                            break;
                        case 2:
                            temp = 0x04;
                            break;
                        case 3:
                            temp = 0x08;
                            break;
                        case 4:
                            temp = 0x10;
                            break;
                        case 5:
                            temp = 0x20;
                            break;
                        case 6:
                            temp = 0x40;
                            break;
                        case 7:
                            temp = 0x80;
                            break;
                        default:
                            temp = 0;
                            break;
                    }
                    // The test works without & 0xFF because temp only has bits in the low byte, so
                    // sign extension of the byte cannot change the result.
                    if (device.selectid <= 8) {
                        if ((SjsyApplication.ledDatas.selectLED[0] & temp) == temp) {
                            // ~temp & 0xff keeps every other bit; for temp 0x04 it is 0xFB, so
                            // only this slot's bit clears. The compound assignment narrows the
                            // result back to byte.
                            SjsyApplication.ledDatas.selectLED[0] &= ~temp & 0xff;
                        } else {
                            // Setting the bit leaves the other seven slots in this byte as they
                            // were.
                            SjsyApplication.ledDatas.selectLED[0] |= temp;
                        }
                    } else if (device.selectid > 8 && device.selectid <= 16) {
                        if ((SjsyApplication.ledDatas.selectLED[1] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[1] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[1] |= temp;
                        }
                    } else if (device.selectid > 16 && device.selectid <= 24) {
                        if ((SjsyApplication.ledDatas.selectLED[2] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[2] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[2] |= temp;
                        }
                    } else if (device.selectid > 24 && device.selectid <= 32) {
                        if ((SjsyApplication.ledDatas.selectLED[3] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[3] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[3] |= temp;
                        }
                    } else if (device.selectid > 32 && device.selectid <= 40) {
                        if ((SjsyApplication.ledDatas.selectLED[4] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[4] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[4] |= temp;
                        }
                    } else if (device.selectid > 40 && device.selectid <= 48) {
                        if ((SjsyApplication.ledDatas.selectLED[5] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[5] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[5] |= temp;
                        }
                    } else if (device.selectid > 48 && device.selectid <= 56) {
                        if ((SjsyApplication.ledDatas.selectLED[6] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[6] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[6] |= temp;
                        }
                    } else if (device.selectid > 56 && device.selectid <= 64) {
                        if ((SjsyApplication.ledDatas.selectLED[7] & temp) == temp) {
                            SjsyApplication.ledDatas.selectLED[7] &= ~temp & 0xff;
                        } else {
                            SjsyApplication.ledDatas.selectLED[7] |= temp;
                        }
                    }
                    // Mirror the new selection into functionNum before saving, as every selection
                    // change here does.
                    System.arraycopy(SjsyApplication.ledDatas.selectLED, 0, SjsyApplication.functionNum, 0, SjsyApplication.functionNum.length);
                    // Redraw so this row's checkbox image flips.
                    adapter.notifyDataSetChanged();
                    Log.d("debug", "LED device select = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, 4));
                    // Save both mask strings on the controller record, as the select-all path
                    // does, so the toggle is kept in storage.
                    wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(SjsyApplication.DeviceControl.getMacAddress());
                    controller.ledname = Conversion.BytetohexString(SjsyApplication.ledDatas.name, SjsyApplication.ledDatas.name.length);
                    controller.selectname = Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length);
                    SjsyApplication.deviceService.wifiLight_edit(controller);
                    Log.d("debug", "SjsyApplication.ledDatas.selectLED = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length));
                }
            });

            // Per-row off builds a fresh 8-byte mask holding only this slot's bit and passes it to
            // SingleLed_OFF; selectLED is left untouched. Example: slot 20 gives (20-1)%8 = 3,
            // mask 0x08 in byte 2, i.e. bytes 00 00 08 00 00 00 00 00.
            holder.cbStatus_off.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // New zeroed array on each click, so no earlier slot bits leak into the
                    // command.
                    byte selectLED[] = new byte[8];
                    rainDevice device = getItem(position);
                    int temp;
                    Log.d("debug", "holder.cbStatus position =" + position);
                    switch (((device.selectid - 1) % 8)) {
                        case 0:
                            temp = 0x01;
                            break;
                        case 1:
                            temp = 0x02;
                            break;
                        case 2:
                            temp = 0x04;
                            break;
                        case 3:
                            temp = 0x08;
                            break;
                        case 4:
                            temp = 0x10;
                            break;
                        case 5:
                            temp = 0x20;
                            break;
                        case 6:
                            temp = 0x40;
                            break;
                        case 7:
                            temp = 0x80;
                            break;
                        default:
                            temp = 0;
                            break;
                    }

                    // Same range-to-byte mapping as the checkbox; only one byte receives the bit.
                    if (device.selectid <= 8) {
                        selectLED[0] |= temp;
                    } else if (device.selectid > 8 && device.selectid <= 16) {
                        selectLED[1] |= temp;
                    } else if (device.selectid > 16 && device.selectid <= 24) {
                        selectLED[2] |= temp;
                    } else if (device.selectid > 24 && device.selectid <= 32) {
                        selectLED[3] |= temp;
                    } else if (device.selectid > 32 && device.selectid <= 40) {
                        selectLED[4] |= temp;
                    } else if (device.selectid > 40 && device.selectid <= 48) {
                        selectLED[5] |= temp;
                    } else if (device.selectid > 48 && device.selectid <= 56) {
                        selectLED[6] |= temp;
                    } else if (device.selectid > 56 && device.selectid <= 64) {
                        selectLED[7] |= temp;
                    }
                    SjsyApplication.SingleLed_OFF(selectLED);
                }
            });

            // Per-row on mirrors the off button, building the one-bit mask and passing it to
            // SingleLed_ON.
            holder.power_on.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fresh zeroed mask, independent of the user's current selection.
                    byte selectLED[] = new byte[8];
                    int temp;
                    rainDevice device = getItem(position);
                    Log.d("debug", "holder.cbStatus position =" + position);
                    switch (((device.selectid - 1) % 8)) {
                        case 0:
                            temp = 0x01;
                            break;
                        case 1:
                            temp = 0x02;
                            break;
                        case 2:
                            temp = 0x04;
                            break;
                        case 3:
                            temp = 0x08;
                            break;
                        case 4:
                            temp = 0x10;
                            break;
                        case 5:
                            temp = 0x20;
                            break;
                        case 6:
                            temp = 0x40;
                            break;
                        case 7:
                            temp = 0x80;
                            break;
                        default:
                            temp = 0;
                            break;
                    }

                    // Slot range picks the byte that receives the single bit.
                    if (device.selectid <= 8) {
                        selectLED[0] |= temp;
                    } else if (device.selectid > 8 && device.selectid <= 16) {
                        selectLED[1] |= temp;
                    } else if (device.selectid > 16 && device.selectid <= 24) {
                        selectLED[2] |= temp;
                    } else if (device.selectid > 24 && device.selectid <= 32) {
                        selectLED[3] |= temp;
                    } else if (device.selectid > 32 && device.selectid <= 40) {
                        selectLED[4] |= temp;
                    } else if (device.selectid > 40 && device.selectid <= 48) {
                        selectLED[5] |= temp;
                    } else if (device.selectid > 48 && device.selectid <= 56) {
                        selectLED[6] |= temp;
                    } else if (device.selectid > 56 && device.selectid <= 64) {
                        selectLED[7] |= temp;
                    }
                    SjsyApplication.SingleLed_ON(selectLED);
                }
            });

            // Delete clears the slot's bit in both selectLED and the name mask, removes the slot's
            // name record, saves the controller record and drops the row. HardWare is not changed
            // by this handler.
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rainDevice device = getItem(position);
                    int temp;
                    // Same bit mapping as the checkbox and power buttons.
                    switch (((device.selectid - 1) % 8)) {
                        case 0:
                            temp = 0x01;
                            break;
                        case 1:
                            temp = 0x02;
                            break;
                        case 2:
                            temp = 0x04;
                            break;
                        case 3:
                            temp = 0x08;
                            break;
                        case 4:
                            temp = 0x10;
                            break;
                        case 5:
                            temp = 0x20;
                            break;
                        case 6:
                            temp = 0x40;
                            break;
                        case 7:
                            temp = 0x80;
                            break;
                        default:
                            temp = 0;
                            break;
                    }
                    // Clearing the name bit drops the slot from later rebuilds, and clearing the
                    // selection bit keeps it out of header power commands. Example: slot 3 with
                    // name[0] = 0x07 leaves 0x03.
                    if (device.selectid <= 8) {
                        SjsyApplication.ledDatas.selectLED[0] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[0] &= ~temp & 0xff;
                    } else if (device.selectid > 8 && device.selectid <= 16) {
                        SjsyApplication.ledDatas.selectLED[1] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[1] &= ~temp & 0xff;
                    } else if (device.selectid > 16 && device.selectid <= 24) {
                        SjsyApplication.ledDatas.selectLED[2] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[2] &= ~temp & 0xff;
                    } else if (device.selectid > 24 && device.selectid <= 32) {
                        SjsyApplication.ledDatas.selectLED[3] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[3] &= ~temp & 0xff;
                    } else if (device.selectid > 32 && device.selectid <= 40) {
                        SjsyApplication.ledDatas.selectLED[4] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[4] &= ~temp & 0xff;
                    } else if (device.selectid > 40 && device.selectid <= 48) {
                        SjsyApplication.ledDatas.selectLED[5] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[5] &= ~temp & 0xff;
                    } else if (device.selectid > 48 && device.selectid <= 56) {
                        SjsyApplication.ledDatas.selectLED[6] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[6] &= ~temp & 0xff;
                    } else if (device.selectid > 56 && device.selectid <= 64) {
                        SjsyApplication.ledDatas.selectLED[7] &= ~temp & 0xff;
                        SjsyApplication.ledDatas.name[7] &= ~temp & 0xff;
                    }
                    // Key for the slot's name record: MAC plus the two-digit slot, e.g. slot 3
                    // appends "03".
                    DecimalFormat df = new DecimalFormat("00");
                    String deleteMac = SjsyApplication.DeviceControl.getMacAddress() + df.format(list.get(position).selectid);
                    SjsyApplication.deviceService.wifidevice_delDevice(deleteMac);
                    // Mirror the reduced selection into functionNum before saving.
                    System.arraycopy(SjsyApplication.ledDatas.selectLED, 0, SjsyApplication.functionNum, 0, SjsyApplication.functionNum.length);
                    // Rewrites the stored controller record with the new select mask, name mask and
                    // hardware bytes.
                    wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(SjsyApplication.DeviceControl.getMacAddress());
                    // Unlike the select paths, this save also writes the hardware string; HardWare
                    // is saved as it stands, including the deleted slot's byte.
                    controller.selectname = Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length);
                    controller.ledname = Conversion.BytetohexString(SjsyApplication.ledDatas.name, SjsyApplication.ledDatas.name.length);
                    controller.hardware = Conversion.BytetohexString(SjsyApplication.ledDatas.HardWare, SjsyApplication.ledDatas.HardWare.length);
                    SjsyApplication.deviceService.wifiLight_edit(controller);
                    Log.d("debug", "SjsyApplication.ledDatas.selectLED = " + Conversion.BytetohexString(SjsyApplication.ledDatas.selectLED, SjsyApplication.ledDatas.selectLED.length));
                    Log.d("debug", "SjsyApplication.ledDatas.name = " + Conversion.BytetohexString(SjsyApplication.ledDatas.name, SjsyApplication.ledDatas.name.length));
                    // The row is removed after saving, using the position captured at bind time.
                    // notifyDataSetChanged then rebinds the remaining rows so their captured
                    // positions shift down by one.
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    // Hide the power panel once the last slot is deleted.
                    if (list.size() > 0) {
                        powerLinearLayout.setVisibility((View.VISIBLE));
                    } else {
                        powerLinearLayout.setVisibility(View.GONE);
                    }
                    // Deleting may drop getLED_NUM for the name mask below the threshold that
                    // shows the select buttons.
                    dispSelect();
                }
            });

            return view;
        }

        /**
         * Caches one row's child views, so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            Button cbStatus_off;
            Button power_on;
            ImageView cbCheck;
            Button btnDel;

            ViewHolder(View view) {
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                cbStatus_off = (Button) view.findViewById(R.id.btn_power_off);
                power_on = (Button) view.findViewById(R.id.btn_power);
                cbCheck = (ImageView) view.findViewById(R.id.cb_check);
                btnDel = (Button) view.findViewById(R.id.btn_del);
            }
        }
    }

    /**
     * Shows a rename dialog for the row at index. On confirm with non-empty text, the new name is
     * written both to the slot's stored record and to the in-memory row, so no rebuild is needed.
     */
    private void editName(int index) {
        final int position = index;
        final Dialog dialog = new Dialog(getActivity(), R.style.EditLightDialog);
        dialog.setContentView(R.layout.activity_rename);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog ignores outside taps and the back key, so only its cancel and ok controls
        // close it.
        dialog.setCancelable(false);
        dialog.show();

        final EditText etName = (EditText) dialog.findViewById(R.id.et_name);
        // Places the cursor after any text the layout provides.
        etName.setSelection(etName.length());

        ((View) dialog.findViewById(R.id.iv_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field without closing the dialog.
                etName.setText(null);
            }
        });

        ((View) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        ((View) dialog.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = etName.getText().toString();
                // Empty text keeps the old name and shows a toast; the dialog is dismissed in both
                // cases.
                if (!TextUtils.isEmpty(newName)) {
                    DecimalFormat df = new DecimalFormat("00");
                    // Same key scheme as the row builders. The record is expected to exist, since
                    // d is dereferenced without a check.
                    String slotKey = SjsyApplication.DeviceControl.getMacAddress() + df.format(list.get(position).selectid);
                    wifiDevice d = SjsyApplication.deviceService.wifidevice_getMyDevice(slotKey);
                    Log.d("debug", "irain d.mac = " + d.mac);
                    Log.d("debug", "irain d.devicename = " + d.devicename);
                    d.devicename = newName;
                    // Save the renamed record first; the row then takes the same name and is
                    // redrawn.
                    SjsyApplication.deviceService.wifidevice_edit(d);
                    list.get(position).name = newName;
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), R.string.tips_name_empty, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the select-all and deselect-all images only when getLED_NUM returns at least 4 for the
     * name mask. INVISIBLE rather than GONE keeps their space in the layout, so the header does
     * not shift.
     */
    private void dispSelect() {
        if (SjsyApplication.getLED_NUM(SjsyApplication.ledDatas.name) >= 4) {
            disselAll.setVisibility(View.VISIBLE);
            selAll.setVisibility(View.VISIBLE);
        } else {
            disselAll.setVisibility(View.INVISIBLE);
            selAll.setVisibility(View.INVISIBLE);
        }
    }

}
