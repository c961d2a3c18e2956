/*
 * Builds a screen for creating or editing one device group by picking light slots of the currently
 * controlled device and choosing a name and icon. onCreate loads or starts a wifiGroup, turns its
 * hex slot string into the 64-bit selectLED mask, and asks DeviceSelect for the mask of slots that
 * may be offered. It then lists one row per offered slot. DeviceAdapter shows each row's checked
 * state from selectLED and toggles that bit when the row's box is tapped. OK and delete write
 * name, icon and mask back into the group and return it with a "status" extra of "ok" or "del".
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.database.wifiGroup;
import com.welvelix.wifilight.domain.rainDevice;
import com.welvelix.wifilight.fragment.HomeFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 创建/编辑设备组
 * */
public class CreateGroupActivity extends Activity {
	private final  static  String TAG="CreateGroupActivity";
	private ImageView ivBack;
	private TextView tvTitle;
	private LayoutInflater inflater;
	
	private ImageView rainivIcon;
	private EditText etName;
	private ListView listView;
	private TextView del,ok,cancle;
	/**
	 * Only "add" starts a new group; any other value, including null when the extra is absent,
	 * takes the edit path, which needs a "wifigroup" extra.
	 */
	private String action;	//add/edit
	/**
	 * Selection mask of 64 slots: slot n (1 to 64) is bit (n-1)%8 of byte (n-1)/8, and the group
	 * stores it as a hex string through Conversion.
	 */
	private byte selectLED[] = new byte[8];
	/**
	 * Holds a drawable resource id and is saved into groupicon as a decimal string, so a stored
	 * "0" is read back as the default kitchen icon.
	 */
	private  int iconRes = 0;		//设备组图标
	
	ArrayList<rainDevice>list = new ArrayList<rainDevice>();
	/**
	 * Mask of slots offered as rows, in the same layout as selectLED; DeviceSelect fills it.
	 */
	private byte DevieName[] = new byte[8];
	/**
	 * Groups stored for the controlled device's MAC address; their slots are removed from the
	 * offered mask.
	 */
	ArrayList<wifiGroup> alist = new ArrayList<wifiGroup>();
	private wifiGroup wifigroup;
	/**
	 * Wraps the same ArrayList object as the list field above, so adding to either changes both.
	 */
	private DeviceAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView follows requestWindowFeature because Android requires window features to
		// be requested before content is set.
		setContentView(R.layout.activity_creategroup);
		inflater = getLayoutInflater();
		
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rainivIcon = (ImageView) findViewById(R.id.iv_icon);
		etName = (EditText)findViewById(R.id.et_group_name);
		listView = (ListView)findViewById(R.id.list);
		del = (TextView)findViewById(R.id.del);
		ok = (TextView)findViewById(R.id.ok);
		cancle = (TextView)findViewById(R.id.cancel);
		
		action = getIntent().getStringExtra("action");
		
		if("add".equals(action)){
			wifigroup = new wifiGroup();
			// A new group starts with an all-zero selectLED, so OK is refused until at least one
			// row is ticked.
			etName.setText("0000");
			iconRes = R.mipmap.ic_group_kitchen;
			rainivIcon.setImageResource(R.mipmap.ic_group_kitchen);
		}else {
			wifigroup = (wifiGroup) getIntent().getSerializableExtra("wifigroup");
			etName.setText(wifigroup.groupname);
			// parseInt throws if groupicon is not a decimal integer, which would stop the screen
			// during creation.
			Log.d("debug", "Integer.parseInt(wifigroup.groupicon) = "+Integer.parseInt(wifigroup.groupicon));
			// Zero means no icon was chosen, so the default is shown and kept as iconRes.
			if(Integer.parseInt(wifigroup.groupicon) == 0){
				rainivIcon.setImageResource(R.mipmap.ic_group_kitchen);
				iconRes = R.mipmap.ic_group_kitchen;
			}else{
				rainivIcon.setImageResource(Integer.parseInt(wifigroup.groupicon));
				iconRes =Integer.parseInt(wifigroup.groupicon);
			}
			
			// Loading the group's own slots first lets them show as ticked and lets DeviceSelect
			// keep them offered.
			Conversion.hexStringtoByte(wifigroup.groupnum, selectLED);
		}
		// Pads slot numbers to two digits, e.g. slot 7 becomes "07" and slot 12 stays "12",
		// forming the name lookup key after the MAC.
		DecimalFormat decimalFormat=new DecimalFormat("00");
		// Without ledDatas or a controlled device no slots are listed, and OK can only succeed if
		// selectLED already holds bits from an edited group.
		if(SjsyApplication.ledDatas != null && SjsyApplication.DeviceControl != null){
			// Must run before the loop below, which reads the DevieName bytes it produces.
			DeviceSelect();		//选择出可选择的设备
			Log.d("debug", "DevieName = "+Conversion.BytetohexString(DevieName,DevieName.length));
			// Byte i covers slots i*8+1 to i*8+8, and the eight blocks below test bits 0x01 up to
			// 0x80 in order. Example: DevieName[1] = 0x05 adds rows for slots 9 and 11.
			for(int i = 0;i < 8;i++){
				if(((DevieName[i]&0xFF)&0x01) == 0x01){
					rainDevice d = new rainDevice();
					d.id = 0;
					// HardWare holds one entry per slot at index selectid-1; values 1 to 5 pick an
					// icon, and any other value leaves iconRes as the new rainDevice had it.
					switch(SjsyApplication.ledDatas.HardWare[i*8+0]){
					case 0x01:
						d.iconRes = R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					
					// selectid is 1-based, so bit 0x01 of byte 0 is slot 1, and the adapter's bit
					// math relies on this.
					d.selectid = i*8+1;
					
					// The row title comes from the stored device record whose key is the MAC
					// address followed by the two-digit slot number.
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x02) == 0x02){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+1]){
					case 0x01:
						d.iconRes = R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+2;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x04) == 0x04){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+2]){
					case 0x01:
						d.iconRes = R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+3;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x08) == 0x08){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+3]){
					case 0x01:
						d.iconRes =R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+4;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x10) == 0x10){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+4]){
					case 0x01:
						d.iconRes =R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+5;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x20) == 0x20){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+5]){
					case 0x01:
						d.iconRes = R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes =R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+6;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x40) == 0x40){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+6]){
					case 0x01:
						d.iconRes = R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+7;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
				
				if(((DevieName[i]&0xFF)&0x80) == 0x80){
					rainDevice d = new rainDevice();
					d.id = 0;
					switch(SjsyApplication.ledDatas.HardWare[i*8+7]){
					case 0x01:
						d.iconRes =R.mipmap.ledmode_one;
						break;
					case 0x02:
						d.iconRes = R.mipmap.ledmode_two;
						break;
					case 0x03:
						d.iconRes = R.mipmap.ledmode_three;
						break;
					case 0x04:
						d.iconRes = R.mipmap.ledmode_four;;
						break;
					case 0x05:
						d.iconRes = R.mipmap.ledmode_five;
						break;
					}
					d.selectid = i*8+8;
					d.name = SjsyApplication.deviceService.wifidevice_getMyDevice(SjsyApplication.DeviceControl.getMacAddress()+decimalFormat.format(d.selectid)).devicename;
					list.add(d);
				}
			}
		}
		
		// Rows appear in slot order because the loop walks bytes and bits from low to high.
		adapter = new DeviceAdapter(list);
		listView.setAdapter(adapter);
		
		ivBack.setOnClickListener(clickListener);
		rainivIcon.setOnClickListener(clickListener);
		del.setOnClickListener(clickListener);
		ok.setOnClickListener(clickListener);
		cancle.setOnClickListener(clickListener);
		ivBack.setImageResource(R.mipmap.back);
		tvTitle.setText(R.string.create_group);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used when the icon is tapped; a cancelled pick leaves iconRes
		// unchanged, and a missing extra gives 0, which later loads as the default icon.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			iconRes = data.getIntExtra("iconRes", 0);
			rainivIcon.setImageResource(iconRes);
		}
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivBack) {
				CreateGroupActivity.this.finish();
			}else if(v == rainivIcon){	//选择图标
				Intent intentIcon = new Intent(CreateGroupActivity.this, GroupIconActivity.class);
				startActivityForResult(intentIcon, 100);
			}else if(v == del){			//删除设备组
				// In add mode nothing has been stored yet, so delete only closes without setting a
				// result.
				if(!"add".equals(action)){
					Intent intentDel = new Intent(CreateGroupActivity.this, HomeFragment.class);
					wifigroup.groupname = etName.getText().toString();
					wifigroup.groupicon = Integer.toString(iconRes);
					// The group is refreshed with the current edits before being sent back with
					// status "del".
					wifigroup.groupnum = Conversion.BytetohexString(selectLED, selectLED.length);
					Bundle bundle=new Bundle();
					bundle.putSerializable("wifigroup", wifigroup);
					bundle.putString("status", "del");
					intentDel.putExtras(bundle);
					setResult(Activity.RESULT_OK, intentDel);
				}
				CreateGroupActivity.this.finish();
			}else if(v == ok){			//确认创建/编辑设备组
				//未选择任何设备时不让创建
				int NUM = SjsyApplication.getLED_NUM(selectLED);
				// A zero count from getLED_NUM means no slot is ticked; the toast keeps the screen
				// open so a group is never saved empty.
				if(NUM == 0){
					Toast.makeText(CreateGroupActivity.this.getApplicationContext(), R.string.irainSelectDevice, Toast.LENGTH_SHORT).show();
				}else{
					wifigroup.groupname = etName.getText().toString();
					wifigroup.groupicon = Integer.toString(iconRes);
					// All eight bytes are written as one hex string, in the same form that
					// hexStringtoByte reads back on the next edit.
					wifigroup.groupnum = Conversion.BytetohexString(selectLED, selectLED.length);
					Intent intentOk = new Intent(CreateGroupActivity.this, HomeFragment.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("wifigroup", wifigroup);
					bundle.putString("status", "ok");
					intentOk.putExtras(bundle);
					setResult(Activity.RESULT_OK, intentOk);
					CreateGroupActivity.this.finish();
				}
			}else if(v == cancle){	//取消
				CreateGroupActivity.this.finish();
			}
		}
	};
	/**选择可使用的设备**/
	private void DeviceSelect(){
		// Computes the offered slots as the device's name mask, minus the bits of every stored
		// group for this MAC, plus the bits in selectLED. Example: name 0x0F, a stored group 0x03,
		// selectLED 0x01 gives 0x0C | 0x01 = 0x0D, so slots 1, 3 and 4.
		int i;
		// When DeviceControl is null, alist keeps its earlier contents, which start empty;
		// onCreate only calls this when it is not null.
		if(SjsyApplication.DeviceControl !=null){
			alist = SjsyApplication.deviceService.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
		}
		for(i = 0;i < 8;i++){
			// The bytes are copied so the clearing below never changes ledDatas.name.
			DevieName[i] = SjsyApplication.ledDatas.name[i];
		}
		for(i = 0;i < alist.size();i++){
			byte temp[] = new byte[8];
			Conversion.hexStringtoByte(alist.get(i).groupnum, temp);
			Log.d("debug", "alist name ="+alist.get(i).groupnum);
			for(int j = 0;j < 8;j++){
				// Clears every slot already taken by a stored group, so one slot cannot be offered
				// for two groups.
				DevieName[j] = (byte) (DevieName[j] & ~temp[j]);
			}
		}
		
		for(i = 0;i<8;i++){
			// OR-ing selectLED back in keeps this group's own slots offered even when they were
			// cleared above because the group is among the stored ones.
			DevieName[i] = (byte)(DevieName[i] | selectLED[i]);
		}
	}
	
	/**
	 * Binds rainDevice rows to the item layout; the checked state is not kept in the rows but read
	 * from and written to the outer selectLED.
	 */
	class DeviceAdapter extends BaseAdapter {

		private ArrayList<rainDevice> list;
		
		DeviceAdapter(ArrayList<rainDevice> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public rainDevice getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
		
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder kept in its tag, so the view lookups run once
			// per inflated row.
			if (view == null) {
				view = inflater.inflate(R.layout.list_group_device_show_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
		
			rainDevice device = getItem(position);
			holder.ivIcon.setImageResource(device.iconRes);
			holder.tvName.setText(device.name);
				
			// Builds the bit for the slot within its byte, the same as 1 << ((selectid-1)%8).
			// Example: selectid 11 gives 10 % 8 = 2, so 0x04.
			int DeviceSelectId = 0;
			switch((device.selectid-1)%8){
				case 0:
					DeviceSelectId = 0x01;
					break;
				case 1:
					DeviceSelectId = 0x02;
					break;
				case 2:
					DeviceSelectId = 0x04;
					break;
				case 3:
					DeviceSelectId = 0x08;
					break;
				case 4:
					DeviceSelectId = 0x10;
					break;
				case 5:
					DeviceSelectId = 0x20;
					break;
				case 6:
					DeviceSelectId = 0x40;
					break;
				case 7:
					DeviceSelectId = 0x80;
					break;
			}
			// The range picks the byte, (selectid-1)/8; selectid 11 falls in 9 to 16 and tests
			// selectLED[1] against 0x04.
			if(device.selectid <= 8){
				if((((selectLED[0]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 16){
				if((((selectLED[1]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 24){
				if((((selectLED[2]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 32){
				if((((selectLED[3]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 40){
				if((((selectLED[4]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 48){
				if((((selectLED[5]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 56){
				if((((selectLED[6]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}else if(device.selectid <= 64){
				if((((selectLED[7]&0xFF))&DeviceSelectId) == DeviceSelectId){
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_checked);
				}else{
					holder.cbDevice.setBackgroundResource(R.mipmap.cb_device_check_nor);
				}
			}
			
			
			// A new listener is set on each bind so that a recycled view's box refers to the
			// position it now shows, not the one it showed before.
			holder.cbDevice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d("debug","LED device position = "+position);
					// The bit is computed again from the row at the captured position in the same
					// way as in the binding above.
					rainDevice device = getItem(position);
					int DeviceSelectId = 0;
					switch((device.selectid-1)%8){
						case 0:
							DeviceSelectId = 0x01;
							break;
						case 1:
							DeviceSelectId = 0x02;
							break;
						case 2:
							DeviceSelectId = 0x04;
							break;
						case 3:
							DeviceSelectId = 0x08;
							break;
						case 4:
							DeviceSelectId = 0x10;
							break;
						case 5:
							DeviceSelectId = 0x20;
							break;
						case 6:
							DeviceSelectId = 0x40;
							break;
						case 7:
							DeviceSelectId = 0x80;
							break;
					}
					if(device.selectid <= 8){
						if((((selectLED[0]&0xFF))&DeviceSelectId) == DeviceSelectId){
							// Clears the bit when it is already set; the mask with 0xFF keeps the
							// value within one byte before the cast.
							selectLED[0] = (byte) ((selectLED[0]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							// Sets the bit when it is clear, so each tap flips the slot between
							// selected and not selected.
							selectLED[0] = (byte) ((selectLED[0]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 8 && device.selectid <= 16){
						if((((selectLED[1]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[1] = (byte) ((selectLED[1]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[1] = (byte) ((selectLED[1]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 16 && device.selectid <= 24){
						if((((selectLED[2]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[2] = (byte) ((selectLED[2]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[2] = (byte) ((selectLED[2]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 24 && device.selectid <= 32){
						if((((selectLED[3]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[3] = (byte) ((selectLED[3]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[3] = (byte) ((selectLED[3]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 32 && device.selectid <= 40){
						if((((selectLED[4]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[4] = (byte) ((selectLED[4]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[4] = (byte) ((selectLED[4]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 40 && device.selectid <= 48){
						if((((selectLED[5]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[5] = (byte) ((selectLED[5]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[5] = (byte) ((selectLED[5]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 48 && device.selectid <=56){
						if((((selectLED[6]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[6] = (byte) ((selectLED[6]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[6] = (byte) ((selectLED[6]&0xFF) | DeviceSelectId);
						}
					}else if(device.selectid > 56 && device.selectid <= 64){
						if((((selectLED[7]&0xFF))&DeviceSelectId) == DeviceSelectId){
							selectLED[7] = (byte) ((selectLED[7]&0xFF) & (~DeviceSelectId) & 0xFF);
						}else{
							selectLED[7] = (byte) ((selectLED[7]&0xFF) | DeviceSelectId);
						}
					}
					// Redrawing the list rebinds every row, which updates the box image from the
					// changed selectLED.
					adapter.notifyDataSetChanged();
					Log.d("debug", " selectLED = "+Conversion.BytetohexString(selectLED, selectLED.length));
				}
			});
			
			
			return view;
		}

		/**
		 * Changes the same list the activity built, so the new row is also seen through the
		 * activity's list field.
		 */
		public void addDevice(rainDevice item) {
			
			list.add(item);
			notifyDataSetChanged();
		}

		public void delDevice(rainDevice item) {
	
			// Removal uses the element's equals, so with the default identity check it needs the
			// same rainDevice object that is shown.
			list.remove(item);
			notifyDataSetChanged();
		}

		/**
		 * Keeps the three child views of an item layout so getView can bind a reused row without
		 * searching its views again.
		 */
		class ViewHolder{
			ImageView ivIcon,cbDevice;
			TextView tvName;
			
			ViewHolder(View view){
				ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
				tvName = (TextView)view.findViewById(R.id.tv_name);
				cbDevice = (ImageView)view.findViewById(R.id.cb_check);
			}
		}
		
	}

}
