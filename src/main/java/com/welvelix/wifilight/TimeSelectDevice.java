/*
 * Lists the LEDs marked present in SjsyApplication.ledDatas and lets the user tick which ones a
 * timer applies to, keeping the ticks as bits in the shared SjsyApplication.TimeSelectLED array.
 * onCreate walks the eight bytes of ledDatas.name. For each set bit it builds one rainDevice with
 * a 1-based selectid from 1 to 64, an icon chosen by the matching HardWare byte, and a name looked
 * up by MAC plus a two-digit slot number. It then hands the list to DeviceAdapter. The adapter
 * maps each selectid to byte (selectid-1)/8 and bit (selectid-1)%8 of TimeSelectLED, both to draw
 * the check image and to flip that bit on click; the activity keeps no selection of its own.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelix.wifilight.domain.rainDevice;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TimeSelectDevice extends Activity
{
	/**
	 * Rows shown by DeviceAdapter, in slot order: onCreate appends them byte by byte and bit by
	 * bit, so a lower selectid always comes first.
	 */
	private ArrayList<rainDevice> list = new ArrayList<rainDevice>();
	private ListView listView;
	private ImageView ivBack, ivAdd;
	private TextView tvTitle;
	/**
	 * Created at the end of onCreate; the row click handler also calls notifyDataSetChanged on it
	 * to redraw every row.
	 */
	private DeviceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timedevice_select);
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack.setImageResource(R.mipmap.back);
		tvTitle.setText(getString(R.string.raindevice));
		listView = (ListView) findViewById(R.id.list);
		ivBack.setOnClickListener(clickListener);

		// Clears the list only when an adapter already exists from an earlier build, so rows are
		// not appended twice.
		if(adapter!=null){
			list.clear();
		}
		// Pads slot numbers to two digits for the name lookup key, so slot 3 becomes "03" and slot
		// 12 stays "12".
		DecimalFormat df = new DecimalFormat("00");
		// With no LED data the list stays empty and the adapter reports a count of zero.
		if(SjsyApplication.ledDatas!=null){
			// each bit of name[i] marks a present LED at slot i*8 + bit + 1
			for (int i = 0; i < 8; i++) {
				// Masking with 0xff treats the byte as unsigned, so bit 0x80 tests the same as the
				// lower bits instead of going through a negative value.
				int presentBits=(SjsyApplication.ledDatas.name[i]&0xff);
				if((presentBits&0x01)==0x01){
					rainDevice device = new rainDevice();
					  device.id = 0;
					  // The HardWare byte at the slot's own index picks the icon; a value outside
					  // 1 to 5 matches no case and leaves iconRes as the new rainDevice had it.
					  switch((int)SjsyApplication.ledDatas.HardWare[i*8]){
					  case 1:
						  device.iconRes = R.mipmap.ledmode_one;
						  break;
					  case 2:
						  device.iconRes = R.mipmap.ledmode_two;
						  break;
					  case 3:
						  device.iconRes = R.mipmap.ledmode_three;
						  break;
					  case 4:
						  device.iconRes = R.mipmap.ledmode_four;
						  break;
					  case 5:
						  device.iconRes = R.mipmap.ledmode_five;
						  break;
					  }
					// Slot numbers are 1-based: bit 0x01 of byte i=2 gives selectid 2*8+1 = 17,
					// which getView later maps back to TimeSelectLED[2], bit 0x01.
					device.selectid = i*8 + 1;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					// The lookup key is the device MAC followed by the padded slot, e.g. slot 17
					// appends "17" and slot 1 appends "01"; the row takes the devicename of
					// whatever record is returned.
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				// This block and the six after it repeat the 0x01 case for bits 0x02 through 0x80,
				// each reading HardWare at i*8 plus the bit's position and setting selectid to i*8
				// plus that position plus one.
				if((presentBits&0x02)==0x02){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+1]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 2;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				if((presentBits&0x04)==0x04){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+2]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 3;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				if((presentBits&0x08)==0x08){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+3]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 4;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				if((presentBits&0x10)==0x10){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+4]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 5;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				if((presentBits&0x20)==0x20){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+5]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 6;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				if((presentBits&0x40)==0x40){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+6]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 7;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
				// The highest bit of the last byte (i=7) gives the largest selectid, 7*8+8 = 64,
				// which is the top of the range that getView handles.
				if((presentBits&0x80)==0x80){
					rainDevice device = new rainDevice();
					device.id = 0;
					switch((int)SjsyApplication.ledDatas.HardWare[i*8+7]){
						  case 1:
							  device.iconRes = R.mipmap.ledmode_one;
							  break;
						  case 2:
							  device.iconRes = R.mipmap.ledmode_two;
							  break;
						  case 3:
							  device.iconRes = R.mipmap.ledmode_three;
							  break;
						  case 4:
							  device.iconRes = R.mipmap.ledmode_four;
							  break;
						  case 5:
							  device.iconRes = R.mipmap.ledmode_five;
							  break;
						  }
					device.selectid = i*8 + 8;
					String mac=SjsyApplication.DeviceControl.getMacAddress();
					device.name = SjsyApplication.deviceService.wifidevice_getMyDevice(mac+df.format(device.selectid)).devicename;
					list.add(device);
				}
			}
		}
		

		// Built only after the list is filled; the adapter reads the outer list field directly on
		// each call rather than taking a copy.
		adapter = new DeviceAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Only the back arrow is wired to this listener; it closes the screen, and any ticks already
	 * made stay in TimeSelectLED.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivBack) {
				finish();
			}
		}
	};

	/**
	 * Inner class so that its methods and click handlers can reach the activity's list and adapter
	 * fields.
	 */
	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// The list field is initialised at construction, so the null branch only guards
			// against it being cleared to null later.
			return list == null ? 0 : list.size();
		}

		@Override
		public rainDevice getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position and selectid instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Inflates and tags a new row only when the ListView has no recycled view; a recycled
			// row reuses the ViewHolder stored in its tag.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.list_device_item_time, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			rainDevice device = getItem(position);

			// Both icon and name are set on every bind, because a recycled row still shows
			// whatever the previous device left there.
			holder.ivIcon.setImageResource(device.iconRes);
			holder.tvName.setText(device.name);
			Log.d("debug","into my getView selectid = "+device.selectid);
			// Logs the eight selection bytes each time a row is drawn.
			Log.d("debug","LED device select = "+Conversion.BytetohexString(SjsyApplication.TimeSelectLED,8));
			int selectNum=0;
			// bit of this device inside its TimeSelectLED byte
			switch ((device.selectid-1)%8){
    		case 0:
    			selectNum=0x01;
    			break;
    		case 1:
    			selectNum=0x02;
    			break;
    		case 2:
    			selectNum=0x04;
    			break;
    		case 3:
    			selectNum=0x08;
    			break;
    		case 4:
    			selectNum=0x10;
    			break;
    		case 5:
    			selectNum=0x20;
    			break;
    		case 6:
    			selectNum=0x40;
    			break;
    		case 7:
    			selectNum=0x80;
    			break;
    		}
			// The range chain picks byte index (selectid-1)/8: selectid 11 falls in 9 to 16, so
			// byte 1, and (11-1)%8 = 2 gives bit 0x04.
			if(device.selectid <=8 ){
				// The check image shows ticked only when the device's single bit is set,
				// regardless of the other bits in the byte.
				if((SjsyApplication.TimeSelectLED[0]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid <=16){
				if((SjsyApplication.TimeSelectLED[1]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid <=24){
				if((SjsyApplication.TimeSelectLED[2]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid <=32){
				if((SjsyApplication.TimeSelectLED[3]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid <=40){
				if((SjsyApplication.TimeSelectLED[4]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid<=48){
				if((SjsyApplication.TimeSelectLED[5]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid<=56){
				if((SjsyApplication.TimeSelectLED[6]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}else if(device.selectid<=64){
				if((SjsyApplication.TimeSelectLED[7]&0xff&selectNum)==selectNum){
					holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_checked);
              	}else{
              		holder.cbCheck.setBackgroundResource(R.mipmap.cb_device_check_nor);
              	}
			}
			// A fresh listener is attached on every bind, replacing the one a recycled row
			// carried, so the click always acts on this row's position.
			holder.cbCheck.setOnClickListener(new View.OnClickListener() {

		    	@Override
		    	public void onClick(View v) {
		    		Log.d("debug","LED device position = "+position);
		    		// Reads the device again through the captured position instead of using the
		    		// outer device variable, with the same slot-to-bit mapping as drawing.
		    		rainDevice device=getItem(position);
		    		int selectNum=0;
		    		switch ((device.selectid-1)%8){
		    		case 0:
		    			selectNum=0x01;
		    			break;
		    		case 1:
		    			selectNum=0x02;
		    			break;
		    		case 2:
		    			selectNum=0x04;
		    			break;
		    		case 3:
		    			selectNum=0x08;
		    			break;
		    		case 4:
		    			selectNum=0x10;
		    			break;
		    		case 5:
		    			selectNum=0x20;
		    			break;
		    		case 6:
		    			selectNum=0x40;
		    			break;
		    		case 7:
		    			selectNum=0x80;
		    			break;
		    		}
		    		// toggle this device's bit
		    		if(device.selectid<=8){
		    			// Without &0xff the byte is sign-extended, but the single bit being tested
		    			// still survives, so 0x80 is detected correctly too.
		    			if((SjsyApplication.TimeSelectLED[0]&selectNum)==selectNum){
		    				// Clears the bit: byte 0x05 with selectNum 0x04 gives ~0x04&0xff&0x05
		    				// = 0x01, and the cast stores it back as a byte.
		    				SjsyApplication.TimeSelectLED[0]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[0]);
		    			}else{
		    				// Sets the bit: byte 0x01 with selectNum 0x04 becomes 0x05; only the
		    				// one bit changes, so the other devices sharing the byte keep their
		    				// state.
		    				SjsyApplication.TimeSelectLED[0]=(byte) (selectNum|SjsyApplication.TimeSelectLED[0]);
		    			}
					}else if(device.selectid>8&&device.selectid<=16){
		    			if((SjsyApplication.TimeSelectLED[1]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[1]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[1]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[1]=(byte) (selectNum|SjsyApplication.TimeSelectLED[1]);
		    			}
					}else if(device.selectid>16&&device.selectid<=24){
						if((SjsyApplication.TimeSelectLED[2]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[2]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[2]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[2]=(byte) (selectNum|SjsyApplication.TimeSelectLED[2]);
		    			}
					}else if(device.selectid>24&&device.selectid<=32){
						if((SjsyApplication.TimeSelectLED[3]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[3]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[3]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[3]=(byte) (selectNum|SjsyApplication.TimeSelectLED[3]);
		    			}
					}else if(device.selectid>32&&device.selectid<=40){
						if((SjsyApplication.TimeSelectLED[4]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[4]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[4]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[4]=(byte) (selectNum|SjsyApplication.TimeSelectLED[4]);
		    			}
					}else if(device.selectid>40&&device.selectid<=48){
						if((SjsyApplication.TimeSelectLED[5]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[5]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[5]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[5]=(byte) (selectNum|SjsyApplication.TimeSelectLED[5]);
		    			}
					}else if(device.selectid>48&&device.selectid<=56){
						if((SjsyApplication.TimeSelectLED[6]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[6]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[6]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[6]=(byte) (selectNum|SjsyApplication.TimeSelectLED[6]);
		    			}
					}else if(device.selectid>56&&device.selectid<=64){
						if((SjsyApplication.TimeSelectLED[7]&selectNum)==selectNum){
		    				SjsyApplication.TimeSelectLED[7]=(byte) (~selectNum&0xff&SjsyApplication.TimeSelectLED[7]);
		    			}else{
		    				SjsyApplication.TimeSelectLED[7]=(byte) (selectNum|SjsyApplication.TimeSelectLED[7]);
		    			}
					}
					// Redraws all rows so the clicked row's check image is read again from the
					// updated TimeSelectLED.
					adapter.notifyDataSetChanged();
					Log.d("debug","SjsyApplication.TimeSelectLED = "+Conversion.BytetohexString(SjsyApplication.TimeSelectLED,8));
				}
	    	});
			return view;
		}

		/**
		 * Holds a row's three child views so that a recycled row skips repeated findViewById
		 * lookups.
		 */
		class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
			ImageView cbCheck;
			ViewHolder(View view) {
				ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				cbCheck = (ImageView) view.findViewById(R.id.cb_check);
			}
		}
	}
}
