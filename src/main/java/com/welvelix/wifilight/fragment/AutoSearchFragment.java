/*
 * Shows the devices that DeviceManage and a product-id scan report. It lets the user select,
 * rename or delete a device, and checks each device's password against values kept in
 * SjsyApplication's database. onCreateView starts a spinner and a scan, copies saved names and
 * selections from deviceService into the static devices list, and binds DeviceAdapter to that
 * list. onResume starts a handler loop that visits one DeviceManage device every 5 seconds,
 * connecting it with key 1234 or setting that key; it also registers for search broadcasts and
 * device callbacks, and onPause undoes both. 72-byte pipe packets are checked at bytes 68–69
 * against the stored "mimanew" password, which raises toasts or a login dialog, while selectPos,
 * del_sel and del_flag are shared by adapter clicks and the handler.
 */
package com.welvelix.wifilight.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.database.wifiMainDevice;
import com.welvelix.wifilight.xlink.Constant;
import com.welvelix.wifilight.xlink.bean.Device;
import com.welvelix.wifilight.xlink.manage.DeviceManage;
import com.welvelix.wifilight.xlink.util.XlinkUtils;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registered as the application's device-message listener only between onResume and onPause, so
 * pipe-data and net-status callbacks reach this fragment only while it is resumed.
 */
public class AutoSearchFragment extends Fragment implements SjsyApplication.OnDeviceMessage{
    private final String TAG = getClass().getSimpleName();

	/**
	 * The two rings turn in opposite directions while a scan is shown, and stopScanf clears them.
	 */
	private RotateAnimation anim2, anim3;
	private ImageView ivImg2, ivImg3;

    /**
     * True from a delete click until handler message 3 finishes that delete; while it is true,
     * check-button clicks only refresh the list.
     */
    private boolean del_flag;
    /**
     * Index of the row waiting for deletion, or -1 if none; a delete click is ignored unless this
     * is -1.
     */
    private int del_sel;
    /**
     * One-shot permission for LoginPassword: a select click sets it, and LoginPassword clears it
     * before showing its dialog.
     */
    private boolean disp_count;
    /**
     * Set to 1 to allow one toast from connectTips, connectTips_error or connectTips_right; each
     * of these sets it to 0x55 so that later packets raise no further toast.
     */
    private int mima_tip;
    /**
     * Both are set to 1 when the login dialog's OK is pressed, which allows one result toast from
     * connectTips_error or connectTips_right.
     */
    private int input_tip, input_tip_error;
    /**
     * Cursor into DeviceManage's device list for handler message 1; it goes back to 0 after the
     * last device.
     */
    private int deviceCount = 0;

    /**
     * Position of the selected row in devices, or -1 if none is selected.
     */
    private int selectPos = -1;
	private ListView listView;

    /**
     * Gates the message-1 polling loop; onResume sets it and onPause clears it.
     */
    private boolean deviceReadFlag = false;

    private LayoutInflater inflater;

	private SjsyApplication mApplication;
    private boolean ischeck = false;
    /**
     * Re-entry guard for onGotDeviceByScan: set at the start of handling and cleared at the end,
     * so a callback that arrives meanwhile is dropped.
     */
    public boolean led_seach;

	/**
	 * Static so that the static SetDeviceStatus can reach it; onCreateView replaces it with the
	 * list returned by DeviceManage.
	 */
	public static ArrayList<Device> devices = new ArrayList<Device>();
	/**
	 * Static for the same reason; it stays null until onCreateView runs, so SetDeviceStatus throws
	 * a NullPointerException if it is called before then.
	 */
	private static DeviceAdapter adapter;

    private ReceiveBroadCast receiveBroadCast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        this.inflater = inflater;
		View root = inflater.inflate(R.layout.fragment_autosearch, null);

		ivImg2 = (ImageView) root.findViewById(R.id.iv_img2);
		ivImg3 = (ImageView) root.findViewById(R.id.iv_img3);
		// Pivots at the image centre and turns one full circle (counter-clockwise for -360) every
		// 1000 ms, forever, at constant speed.
		anim2 = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim2.setDuration(1000);
		anim2.setRepeatCount(Animation.INFINITE);
		anim2.setInterpolator(new LinearInterpolator());
		ivImg2.startAnimation(anim2);

		anim3 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim3.setDuration(1000);
		anim3.setRepeatCount(Animation.INFINITE);
		anim3.setInterpolator(new LinearInterpolator());
		ivImg3.startAnimation(anim3);

        ivImg2.startAnimation(anim2);
        ivImg3.startAnimation(anim3);
		SearchDevice();

        // Message 2 only hides the spinner after 3 seconds; the scan started just above is not
        // cancelled here.
        myHandler.sendEmptyMessageDelayed(2, 3000);

        led_seach = false;
		listView = (ListView) root.findViewById(R.id.list);

        // From here on, the adapter and the handler's delete step work on this DeviceManage list.
        devices = DeviceManage.getInstance().getDevices();
        // For each device that has a saved record, copy the stored name and selectid; the status
        // is reset to 0 (offline icon) until a net-status callback arrives.
        for (int i = 0; i < devices.size(); i++) {//同步
            XlinkAgent.getInstance().initDevice(devices.get(i).getXDevice());

            Log.d("debug", "wifi light mac = " + devices.get(i).getMacAddress());
            Log.d("debug", "wifi light device = " + devices.get(i));

            if(SjsyApplication.deviceService.wifiLight_isDeviceExists(devices.get(i).getMacAddress())){
                wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(devices.get(i).getMacAddress());
                // InitFlag is set true at the end of this loop, so this extra initDevice runs only
                // while the flag is still false.
                if(!SjsyApplication.InitFlag){
                    XlinkAgent.getInstance().initDevice(devices.get(i).getXDevice());
                }
                devices.get(i).name = controller.name;
                // parseInt throws NumberFormatException if selectid is not an integer string, so
                // the record must hold one such as "-1" or "2".
                devices.get(i).select = Integer.parseInt(controller.selectid);
                if(devices.get(i).select >= 0){
                    // The stored selectid is the list position written when the row was selected;
                    // if several records hold a value of 0 or more, the last one in the list wins.
                    selectPos = devices.get(i).select;
                    ischeck = true;
                    SjsyApplication.DeviceControl = devices.get(i);
                }
                Log.d("debug", "wifi light select = " + devices.get(i).select);
                devices.get(i).status = 0;
            }
        }
        SjsyApplication.InitFlag = true;
        del_flag = false;

    	adapter = new DeviceAdapter();
		listView.setAdapter(adapter);

        // Long press opens the rename dialog; returning false leaves the event unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                editName(position);
                return false;
            }
        });
		return root;
	}

    @Override
    public void onResume() {
        Log.d("debug", "onResume");

        deviceReadFlag = true;
        // Starts the polling loop after 100 ms; each later step schedules the next.
        myHandler.sendEmptyMessageDelayed(1, 100);

        mApplication = (SjsyApplication) getActivity().getApplication();
        mApplication.setDeviceMessage(this);
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.szirain.search");
        getActivity().registerReceiver(receiveBroadCast, filter);
        // No delete is pending after a resume, so delete clicks are accepted again.
        del_sel = -1;
        super.onResume();
    }

    @Override
    public void onPause() {
        deviceReadFlag = false;
        // Stops the polling loop; pending messages 2 and 3 are not removed and still run.
        myHandler.removeMessages(1);
        mApplication.cleanDeviceMessage(this);
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onPause();
    }

    /**
     * On the "com.szirain.search" broadcast, shows and restarts the spinner, scans again and hides
     * the spinner after the same 3 seconds as onCreateView.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("data");
            ivImg2.setVisibility(View.VISIBLE);
            ivImg3.setVisibility(View.VISIBLE);
            ivImg2.startAnimation(anim2);
            ivImg3.startAnimation(anim3);

            SearchDevice();
            myHandler.sendEmptyMessageDelayed(2, 3000);
        }

    }

		/**
		 * Runs on the thread that created the fragment. Message 1 polls devices, 2 ends the
		 * spinner, and 3 completes a delete.
		 */
		private Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
                    if(deviceReadFlag){
                        // Visits one device per tick, 5 seconds apart, and spends one extra tick
                        // resetting to 0. With 3 devices it visits indices 0, 1 and 2, then
                        // resets, so each device is revisited every 20 seconds.
                        if (deviceCount < DeviceManage.getInstance().getDevices().size()) {
                            // A device already holding key 1234 is connected with it; if its
                            // connect state is negative, it is first marked offline (status 0) in
                            // the list.
                            if (DeviceManage.getInstance().getDevices().get(deviceCount).getAccessKey() == 1234) {
                                Log.d("debug", "device mac = " + DeviceManage.getInstance().getDevices().get(deviceCount).getMacAddress());
                                Log.d("debug", "device status = " + DeviceManage.getInstance().getDevices().get(deviceCount).isConnect());
                                Log.d("debug", "device net status = " + DeviceManage.getInstance().getDevices().get(deviceCount).isConnect());
                                Log.d("debug", "device net status = " + DeviceManage.getInstance().getDevices().get(deviceCount).getXDevice().isLAN());
                                Log.d("debug", "device getDeviceConnectStates = " + DeviceManage.getInstance().getDevices().get(deviceCount).getXDevice().getDevcieConnectStates());
                                if (DeviceManage.getInstance().getDevices().get(deviceCount).getXDevice().getDevcieConnectStates() < 0) {
                                    SetDeviceStatus(DeviceManage.getInstance().getDevices().get(deviceCount).getXDevice(), 0);
                                }
                                SjsyApplication.Aiyuxun_ConnectDevice(DeviceManage.getInstance().getDevices().get(deviceCount).getXDevice(), DeviceManage.getInstance().getDevices().get(deviceCount).getAccessKey());

                            } else {
                                Log.d("debug", "password is not the default one");
                                // A device whose XDevice is not yet initialised gets key 1234
                                // through setDevicePassword; if that succeeds, the callback
                                // connects it through SUCCEED.
                                if (!DeviceManage.getInstance().getDevices().get(deviceCount).getXDevice().isInit()) {
                                    setDevicePassword(DeviceManage.getInstance().getDevices().get(deviceCount), 1234);
                                }
                                Log.d("debug", "device mac set password!");
                            }
                            deviceCount++;
                            myHandler.sendEmptyMessageDelayed(1, 5000);
                        } else {
                            deviceCount = 0;
                            myHandler.sendEmptyMessageDelayed(1, 5000);
                        }
                    }
					break;
                case 2:{
                    stopScanf();
                    Log.d("debug", "stopScanf");
                    break;
                }
                case 3:{
                    Log.d("debug", "del_device = " + del_sel);
                    // del_sel was set by the delete button 150 ms earlier; DeviceManage removal
                    // and password clearing already happened in that click.
                    Device lg = devices.get(del_sel);
                    // If the deleted row was the selected one, the selection and the application's
                    // control device are cleared.
                    if(selectPos == del_sel){
                        selectPos = -1;
                        SjsyApplication.DeviceControl = null;
                    }
                    DeviceManage.getInstance().removeDevice(lg.getMacAddress());
                    if(SjsyApplication.deviceService.wifiLight_isDeviceExists(lg.getMacAddress())){
                        wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(lg.getMacAddress());
                        // If the deleted device was the selected one in storage, the three
                        // ledDatas buffers are zeroed so they keep no data from it.
                        if(Integer.parseInt(controller.selectid) >= 0) {
                            Arrays.fill(SjsyApplication.ledDatas.HardWare, (byte) 0x00);
                            Arrays.fill(SjsyApplication.ledDatas.selectLED, (byte) 0x00);
                            Arrays.fill(SjsyApplication.ledDatas.name, (byte) 0x00);
                        }
                        // Removes timers, LEDs, groups and scenes stored under this MAC before
                        // removing the device record itself.
                        SjsyApplication.DelTimeAll(lg.getMacAddress());
                        SjsyApplication.DelLedDevice(lg.getMacAddress());
                        SjsyApplication.DelGroupAll(lg.getMacAddress());
                        SjsyApplication.DelSceneAll(lg.getMacAddress());
                        SjsyApplication.deviceService.wifiLight_delDevice(lg.getMacAddress());
                    }
                    devices.remove(lg);
                    // Rows after the deleted one move up by one. For example, with row 3 selected
                    // and row 1 deleted, selectPos becomes 2.
                    if(selectPos > del_sel){
                        selectPos--;
                    }
                    adapter.notifyDataSetChanged();
                    del_sel = -1;
                    del_flag = false;
                    break;
                }
				}
			};
		};


    /**
     * Binds the static devices list. Row icons come from each Device's status and from the
     * selectid stored in the database.
     */
    class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Device getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row's ViewHolder from its tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_device_item_rain, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            Device tmp = getItem(position);
            Log.d("debug", "item = " + tmp.getMacAddress());
            Log.d("debug", "position = " + position);
            // Status 1 shows the online icon; any other value shows the offline icon.
            if(tmp.status == 1){
                holder.cbStatus.setBackgroundResource(R.mipmap.rain_device_online);
            }else{
                holder.cbStatus.setBackgroundResource(R.mipmap.rain_device_disonline);
            }
            holder.tvName.setText(tmp.name);
            holder.tvmacName.setText(tmp.getMacAddress());

			// A new listener is attached on every bind so that it captures this row's current
			// position.
			holder.cbCheck.setOnClickListener(new View.OnClickListener() {
                int i = 0;
				@Override
				public void onClick(View v) {
                    if(!del_flag) {
                        // Clicking the selected row deselects it and writes -1 to every device's
                        // record; every device in the list must have a record, or the controller
                        // dereference throws.
                        if (selectPos == position) {
                            selectPos = -1;
                            Log.d("debug", "position cance = " + position);
                            for (i = 0; i < devices.size(); i++) {
                                wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(devices.get(i).getMacAddress());
                                controller.selectid = Integer.toString(-1);
                                SjsyApplication.deviceService.wifiLight_edit(controller);
                            }
                        } else {
                            // Selecting arms one tip toast (mima_tip) and one login dialog
                            // (disp_count), connects with key 1234, and makes this device the
                            // application's control device.
                            SjsyApplication.all_tip = true;
                            mima_tip = 1;
                            disp_count = true;

                            Device tmp = DeviceAdapter.this.getItem(position);
                            connectWithKey(tmp, 1234);

                            SjsyApplication.DeviceControl = tmp;
                            SjsyApplication.SearchDeviceLED();

                            ischeck = true;
                            selectPos = position;
                            // Only the chosen device's record gets selectid equal to its position,
                            // and its stored hardware, LED name and selected-LED hex strings are
                            // loaded into ledDatas; every other record is set to -1.
                            for (i = 0; i < devices.size(); i++) {
                                wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(devices.get(i).getMacAddress());
                                if (tmp.getMacAddress().equals(devices.get(i).getMacAddress())) {
                                    controller.selectid = Integer.toString(selectPos);
                                    Conversion.hexStringtoByte(controller.hardware, SjsyApplication.ledDatas.HardWare);
                                    Conversion.hexStringtoByte(controller.ledname, SjsyApplication.ledDatas.name);
                                    Conversion.hexStringtoByte(controller.selectname, SjsyApplication.ledDatas.selectLED);
                                } else {
                                    controller.selectid = Integer.toString(-1);
                                }

                                SjsyApplication.deviceService.wifiLight_edit(controller);
                            }
                        }
                    }
					// Runs even when a delete is pending, so the row icons are redrawn from the
					// database.
					notifyDataSetChanged();
				}
			});

			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    // Two zero bytes stored as hex for both "mimanew" and "mimaold", which clears
                    // the device's saved passwords.
                    byte[] data = {0, 0};
                    Device lg = devices.get(position);
                    // Only one delete at a time: a second click before message 3 has run is
                    // ignored.
                    if(del_sel != -1)
                        return;
                    SjsyApplication.modifydatabase("mimanew" + lg.getMacAddress(), Conversion.BytetohexString(data, 2));
                    SjsyApplication.modifydatabase("mimaold" + lg.getMacAddress(), Conversion.BytetohexString(data, 2));
                    DeviceManage.getInstance().removeDevice(lg.getMacAddress());
                    if(SjsyApplication.deviceService.wifiLight_isDeviceExists(lg.getMacAddress())) {
                        wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(lg.getMacAddress());
                        if ((Integer.parseInt(controller.selectid) >= 0)) {
                            // The selected device is handed to Del_Device before the rest of the
                            // delete.
                            SjsyApplication.Del_Device();
                        }
                    }
                    del_flag = true;
                    del_sel = position;
                    // The removal from the list and from the database is deferred 150 ms to
                    // handler message 3, which reads del_sel.
                    myHandler.sendEmptyMessageDelayed(3, 150);
				}
			});

            Device item = devices.get(position);
            wifiMainDevice lightdb = SjsyApplication.deviceService.wifiLight_getMyDevice(item.getMacAddress());
            // The check icon follows the stored selectid rather than selectPos; a device with no
            // record shows as unchecked.
            if(lightdb != null && Integer.parseInt(lightdb.selectid) >= 0){
                holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
            }else{
                holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
            }
			return convertView;
		}

        class ViewHolder {
            ImageView ivIcon;
            ImageView ivLock;
            TextView tvName;
            TextView tvmacName;
            Button cbStatus;
            Button del;
            ImageView cbCheck;

			ViewHolder(View convertView) {
				this.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				this.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
                this.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                this.tvmacName = (TextView) convertView.findViewById(R.id.tv_macname);
                this.cbStatus = (Button) convertView.findViewById(R.id.btn_status);
                this.cbCheck =   (ImageView) convertView.findViewById(R.id.cb_check);
                this.del = (Button) convertView.findViewById(R.id.btn_del);
			}
		}
	}

	/**
	 * Only stops and hides the spinner images; scanning state is not touched.
	 */
	private void stopScanf() {
		ivImg2.clearAnimation();
		ivImg3.clearAnimation();
		ivImg2.setVisibility(View.GONE);
		ivImg3.setVisibility(View.GONE);
	}

  	 private void SearchDevice() {

         Log.d("debug", "search device!");

  		// Scans for devices of Constant.PRODUCTID, and scanListener receives each device found.
  		int result = XlinkAgent.getInstance().scanDeviceByProductId(
            Constant.PRODUCTID, scanListener);

  		// -4: the SDK has to be started first
  		if (result == -4 && XlinkUtils.isWifi()) {
  			// The scan is not reissued after starting the SDK; the next search broadcast or
  			// onCreateView tries again.
  			XlinkAgent.getInstance().start();
  		}
  	 }

  	private ScanDeviceListener scanListener = new ScanDeviceListener() {

  		@Override
  		public void onGotDeviceByScan(final XDevice xDevice) {
        // Handles one found device at a time and drops any callback that arrives while led_seach
        // is true.
        if (!led_seach) {
          led_seach = true;
          Log.d("debug", "扫描设备：" + xDevice.getMacAddress());
          Log.d("debug", " device name" + xDevice.getDeviceName());
          Log.d("debug", " device key received");
          DeviceManage.getInstance().addDevice(xDevice);
          Log.d("debug","dd.mac = " + DeviceManage.deviceMap.get(xDevice.getMacAddress()).getMacAddress());
          final Device deviceInfo = DeviceManage.deviceMap.get(xDevice.getMacAddress());
          if (deviceInfo != null) {
            // Adds the device only if no entry in devices has the same MAC; an empty list skips
            // the check and adds directly.
            if(devices.size() != 0) {
              boolean alreadyAdded = false;
              for(int j = 0; j < devices.size(); j++) {
                if (devices.get(j).getMacAddress().equals(xDevice.getMacAddress())){
                  alreadyAdded = true;
                  break;
                }
              }
              if (alreadyAdded == false){
                devices.add(deviceInfo);
                XlinkUtils.shortTips("device mac = " + xDevice.getMacAddress());
                adapter.notifyDataSetChanged();
              }
            }else{
              devices.add(deviceInfo);
              adapter.notifyDataSetChanged();
            }
          }
        led_seach = false;
        }
  		}
  	};

	/**
	 * Renames the row at position: a non-empty name is written both to the database record and to
	 * the in-memory Device, while an empty name only shows a toast; either way the dialog closes.
	 */
	private void editName(final int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.EditLightDialog);
		dialog.setContentView(R.layout.activity_rename);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		final EditText etName = (EditText) dialog.findViewById(R.id.et_name);
        etName.setSelection(etName.length());

		dialog.findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etName.setText(null);
			}
		});

		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString();
				if (!TextUtils.isEmpty(name)) {
                    wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(adapter.getItem(position).getMacAddress());
                    controller.name = name;
                    SjsyApplication.deviceService.wifiLight_edit(controller);
                    devices.get(position).name = name;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.tips_name_empty, Toast.LENGTH_LONG).show();
				}

				dialog.dismiss();
			}
		});
	}

    /**
     * Changes a device's password. Only when both fields hold exactly 4 characters are they
     * converted into 2-byte arrays; if the old one equals the stored "mimaold" value, the new
     * bytes are sent with SearchDeviceLED_setmima and saved as "mimanew".
     */
    private void editPassword(final Device tmp) {
        final Dialog dialog = new Dialog(getActivity(), R.style.EditLightDialog);
        dialog.setContentView(R.layout.activity_modifypassword);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        final EditText etoldPwd = (EditText) dialog.findViewById(R.id.ayx_old_password);
        final EditText etnewPwd = (EditText) dialog.findViewById(R.id.ayx_new_password);
        etoldPwd.setSelection(etoldPwd.length());
        etnewPwd.setSelection(etnewPwd.length());
        // The phone keypad input type keeps the password fields on a numeric-style keyboard.
        etoldPwd.setInputType(InputType.TYPE_CLASS_PHONE);
        etnewPwd.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mima_tip = 1;
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mima_tip = 1;
                if((etoldPwd.getText().length() == 4)&&(etnewPwd.getText().length() == 4)) {
                    byte[] hex_new = new byte[2];
                    byte[] hex_value = new byte[2];
                    byte[] hex_old = new byte[2];
                    String oldmima = SjsyApplication.getdatabase("mimaold" + tmp.getMacAddress());
                    Conversion.hexStringtoByte(oldmima, hex_old);
                    Conversion.hexStringtoByte(etoldPwd.getText().toString(), hex_value);
                    Conversion.hexStringtoByte(etnewPwd.getText().toString(), hex_new);
                    if ((hex_value[0] == hex_old[0])&&(hex_value[1] == hex_old[1])) {
                        SjsyApplication.SearchDeviceLED_setmima(tmp, hex_new);
                        SjsyApplication.modifydatabase("mimanew" + tmp.getMacAddress(), Conversion.BytetohexString(hex_new, 2));
                    }  else {
                        // A wrong old password shows the error toast only if a tip flag is armed.
                        connectTips_error();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the login dialog at most once per select click (disp_count) and only while a row is
     * selected. It does nothing if either check fails, but disp_count is cleared by the first
     * check even when the selection check then returns.
     */
    private void LoginPassword(final Device tmp) {
        if(!disp_count)return;
        disp_count = false;
        if(selectPos < 0)return;
        final Dialog dialog = new Dialog(getActivity(), R.style.EditLightDialog);
        dialog.setContentView(R.layout.activity_logoin_password);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        final EditText etPwd = (EditText) dialog.findViewById(R.id.et_password);
        etPwd.setSelection(etPwd.length());
        etPwd.setInputType(InputType.TYPE_CLASS_PHONE);

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms one result toast from connectTips_error or connectTips_right for the next
                // packet check.
                input_tip = 1;
                input_tip_error = 1;
                dialog.dismiss();
                String oldmima_tmp = SjsyApplication.getdatabase("mimaold"+tmp.getMacAddress());

                // A 4-character entry equal to the stored "mimaold" is saved as "mimanew", so the
                // next packet's bytes 68–69 can match it; a wrong value or length deselects every
                // device.
                if(etPwd.getText().length() == 4) {
                    byte[] hex_old = new byte[2];
                    byte[] hex_value = new byte[2];
                    Conversion.hexStringtoByte(oldmima_tmp, hex_old);
                    Conversion.hexStringtoByte(etPwd.getText().toString(), hex_value);
                    if (hex_old[0] == hex_value[0] && hex_old[1] == hex_value[1]) {
                        SjsyApplication.modifydatabase("mimanew" + tmp.getMacAddress(), Conversion.BytetohexString(hex_value, 2));
                    } else {
                        connectTips_error();
                        unsel_device();
                    }
                } else {
                    unsel_device();
                }
            }
        });
    }

  	 /**
  	  * Stores the XDevice and key on the Device, registers it again with DeviceManage, then
  	  * connects with that key.
  	  */
  	 private static void SUCCEED(Device device, XDevice xDevice, int accessKey) {
  		device.setxDevice(xDevice);
  		device.setAccessKey(accessKey);
  		DeviceManage.getInstance().addDevice(device);
  		SjsyApplication.Aiyuxun_ConnectDevice(xDevice, accessKey);
  	 }

  	 /**
  	  * Chooses a message for status code 2, 10 or any other code (with the code appended) and
  	  * prefixes it according to whether the XDevice is initialised; the result is only logged.
  	  */
  	 private static void fail(Device device, int errorCode) {
  		String tips = "";
  		switch (errorCode) {
  		case 2:
  			tips = "密码错误";
  			break;
  		case 10:
  			// 不在线
  			tips = "设备不在线";
  			break;
  		default:
  			tips = "错误码：" + errorCode;
  			break;

  		}

  		if (device.getXDevice().isInit()) {
  			tips = "设备认证失败," + tips;
  		} else {
  			tips = "设置初始密码失败,：" + tips;
  		}
        Log.d("debug","linkDeviceError(tips)");
  	 }


	/**
	 * Records the key on the Device before asking the SDK to set it, and returns the SDK's
	 * immediate result code. The callback's status 0 connects through SUCCEED; any other status
	 * goes to fail.
	 */
	public static int setDevicePassword(final Device device, final int oldPassword) {
		device.setAccessKey(oldPassword);
		DeviceManage.getInstance().addDevice(device);
		int result = XlinkAgent.getInstance().setDeviceAccessKey(
				device.getXDevice(), oldPassword,
				new SetDeviceAccessKeyListener() {

					@Override
					public void onSetLocalDeviceAccessKey(XDevice arg0,
							int status, int arg2) {
						if (status != 0) {
							fail(device, status);
						} else {
							SUCCEED(device, device.getXDevice(), oldPassword);

						}
                        Log.d("debug", "设置默认密码:"+status);
					}
				});

		return result;
	}

    /**
     * Stores the key, registers the device with DeviceManage and connects with that key;
     * setDevicePassword is not involved.
     */
    public static void connectWithKey(Device device, int accessKey) {
        device.setAccessKey(accessKey);
        device.setxDevice(device.getXDevice());
        DeviceManage.getInstance().addDevice(device);
        SjsyApplication.Aiyuxun_ConnectDevice(device.getXDevice(),accessKey);
    }

    @Override
    public void Aiyunxun_onRecvPipeData(Device device, byte[] pipedata) {
        Log.d("debug", "Aiyunxun_onRecvPipeData = " + Conversion.BytetohexString(pipedata, pipedata.length));
        // Only 72-byte packets are checked; bytes 68 and 69 are compared with the 2 bytes of the
        // stored "mimanew" password.
        if((pipedata.length == 72)){
            byte[] mima_cmp = new byte[2];
            String oldmimaCmp = SjsyApplication.getdatabase("mimanew"+device.getMacAddress());
            if(oldmimaCmp != null) {
                Conversion.hexStringtoByte(oldmimaCmp, mima_cmp);
                if((mima_cmp[0] == pipedata[68]) && (mima_cmp[1] == pipedata[69])){
                    // On a match, a first byte of 0x02 gives the plain connect tip and any other
                    // value gives the password-right tip.
                    if(pipedata[0] == 0x02){
                        connectTips();
                    } else{
                        connectTips_right();
                    }
                } else {
                    LoginPassword(device);
                    connectTips_error();
                }
            } else{
                // With no stored password, two zero bytes count as a success. Otherwise
                // connectTips_error runs first; when input_tip_error is 1, it clears selectPos, so
                // LoginPassword then returns without a dialog.
                if(pipedata[68] == 0 && pipedata[69] == 0) {
                    connectTips();
                } else {
                    connectTips_error();
                    LoginPassword(device);
                }
            }
        }
    }

    private void connectTips() {
        // Shows the success toast only once per arming of mima_tip.
        if(mima_tip == 1){
            mima_tip = 0x55;
            Toast.makeText(getActivity(), R.string.irainConnectSucess, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each flag allows one error toast; the input_tip_error path also deselects every device.
     */
    private void connectTips_error() {
        if(mima_tip == 1){
            mima_tip = 0x55;
            Toast.makeText(getActivity(), R.string.password_error, Toast.LENGTH_LONG).show();
        }
        if(input_tip_error == 1){
            input_tip_error = 0x55;
            Toast.makeText(getActivity(), R.string.password_error, Toast.LENGTH_LONG).show();
            unsel_device();
        }
    }

    /**
     * Clears the selection both in memory and in every database record, which requires a record
     * for every listed device.
     */
    private void unsel_device() {
        selectPos = -1;
        for(int j = 0; j < devices.size(); j++) {
            wifiMainDevice controller = SjsyApplication.deviceService.wifiLight_getMyDevice(devices.get(j).getMacAddress());
            controller.selectid = Integer.toString(-1);
            SjsyApplication.deviceService.wifiLight_edit(controller);
        }
        adapter.notifyDataSetChanged();
    }

    private void connectTips_right() {
        if(mima_tip == 1){
            mima_tip = 0x55;
            Toast.makeText(getActivity(), R.string.password_right, Toast.LENGTH_LONG).show();
        }
        if(input_tip == 1){
            input_tip = 0x55;
            // A confirmed login disarms input_tip_error, so a later mismatch no longer toasts or
            // deselects through that flag.
            input_tip_error = 0;
            Toast.makeText(getActivity(), R.string.irainConnectSucess, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sync packets get exactly the same 72-byte password check as pipe data.
     */
    @Override
    public void Aiyuxun_onRecvPipeSyncData(Device device, byte[] data) {
        Log.d("debug", "Aiyuxun_onRecvPipeSyncData = " + Conversion.BytetohexString(data, data.length));
        if((data.length == 72)) {
            byte[] mima_cmp = new byte[2];
            String oldmimaCmp = SjsyApplication.getdatabase("mimanew"+device.getMacAddress());
            if(oldmimaCmp != null) {
                Conversion.hexStringtoByte(oldmimaCmp, mima_cmp);
                if((mima_cmp[0] == data[68]) && (mima_cmp[1] == data[69])){
                    if(data[0] == 0x02){
                        connectTips();
                    } else{
                        connectTips_right();
                    }
                } else {
                    LoginPassword(device);
                    connectTips_error();
                }
            } else{
                if(data[68] == 0 && data[69] == 0) {
                    connectTips();
                } else {
                    connectTips_error();
                    LoginPassword(device);
                }
            }
        }
    }

    @Override
    public void Aiyuxun_DeviceNetStatus(XDevice xDevice, int i) {
        Log.d("aiyuxun", "device net status = " + xDevice.getMacAddress() + "  status = " + i);
        // Status 0 and 1 both mark the device online (1); any other value marks it offline (0).
        switch (i) {
            case 0:
                SetDeviceStatus(xDevice, 1);
                break;
            case 1:
                SetDeviceStatus(xDevice, 1);
                break;
            default:
                SetDeviceStatus(xDevice,0);
                break;
        }
    }

    /**
     * Updates every entry whose MAC matches, then redraws the list, which requires adapter to be
     * set.
     */
    public static void SetDeviceStatus(XDevice xDevice, int status) {
        for(int j = 0; j < devices.size(); j++) {
            if (xDevice.getMacAddress().equals(devices.get(j).getMacAddress())) {
                devices.get(j).status = status;
                Log.d("debug", "new SetDeviceStatus = " + devices.get(j).status);
                Log.d("debug", "new devices.get(i).iconRes = " + devices.get(j).select);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Device state changes and send results are not acted on; only net status updates the list.
     */
    @Override
    public void Aiyuxun_onDeviceStateChanged(Device device, int state) {

    }

    @Override
    public void Aiyuxun_onSendData(XDevice xDevice, int i) {

    }

}
