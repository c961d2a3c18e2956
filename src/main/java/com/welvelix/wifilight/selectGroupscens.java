/*
 * Lets the user pick at most one group from a grid and returns the choice to the calling activity.
 * onCreate reads the previously chosen group's mac from the intent, loads the groups for the
 * current device, and maps that mac to a grid position in selectIon. The adapter draws each row's
 * box as checked or unchecked by comparing its position with selectIon, and tapping a box toggles
 * it. The back icon ends the activity with RESULT_OK, returning the chosen group's mac and
 * groupnum, or "0" for both when nothing is selected.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.wifilight.database.wifiGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class selectGroupscens extends Activity {

	private final String TAG = getClass().getSimpleName();
	private ImageView ivBack;
	private TextView tvTitle;
	private GridView gridView;
	private LayoutInflater inflater;
	private GroupAdapter adapter;
	private String groupid;
	private String groupdevice;
	

	/**
	 * The device service query in onCreate and onResume replaces this list. The adapter always
	 * reads this field, so it sees the new list.
	 */
	ArrayList<wifiGroup> list = new ArrayList<wifiGroup>();
	public int editPos = -1;
	/**
	 * Grid position of the checked group, or -1 for none. The checked boxes and the returned
	 * result both come from this value.
	 */
	private int selectIon = -1;

	private static final int REQ_CODE_EDIT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_group_scens);

		ivBack = (ImageView) findViewById(R.id.iv_left);

		ivBack.setImageResource(R.mipmap.back);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent result = new Intent();
				// The result comes from selectIon rather than groupid, so a cleared selection
				// returns "0" even though the toggle set groupid to null.
				if (selectIon >= 0) {
					groupid = list.get(selectIon).mac;
					groupdevice = list.get(selectIon).groupnum;
				} else {
					groupid = "0";
					groupdevice = "0";
				}
				result.putExtra("gproumac",groupid);
				result.putExtra("gproudevie",groupdevice);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		// These key spellings must match the ones the caller uses and the ones written into the
		// result above.
		groupid = getIntent().getStringExtra("gproumac");
		groupdevice = getIntent().getStringExtra("gproudevie");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.group);
		
		gridView = (GridView) findViewById(R.id.grid);
		list.clear();
		
		
		// Without a current device the list stays empty and no group can be preselected.
		if(SjsyApplication.DeviceControl!=null)
			list = SjsyApplication.deviceService.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
		if (list.size() > 0) {
			// Stores the id of the last group returned, so ids 1, 2 and 5 give 5.
			SjsyApplication.GroupCout = list.get(list.size()-1).id;
			Arrays.fill(SjsyApplication.functionNum, (byte)0);
			if(groupid != null) {
				// The first group whose mac equals the incoming groupid becomes selected. If
				// nothing matches, selectIon stays -1.
				for(int intIon = 0; intIon < list.size(); intIon ++) {
					if(groupid.equals(list.get(intIon).mac)) {
						selectIon = intIon;
						break;
					}
				}
			} else {
				selectIon = -1;
			}
		} 
		adapter = new GroupAdapter();
		gridView.setAdapter(adapter);
	}


	/**
	 * Reloads the groups each time the screen returns so changes made elsewhere appear. adapter is
	 * non-null here because onCreate has already run.
	 */
	public void onResume() {		
		if(SjsyApplication.DeviceControl!=null)
			list = SjsyApplication.deviceService.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
		
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	class GroupAdapter extends BaseAdapter {

		public boolean isEnabled(int position) {

			// With five groups, positions 3 and 4 report disabled. With a single group, position 0
			// does.
			if (position == getCount() - 1 || position == getCount() - 2) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		public int getCount() {

			return list.size();
		}

		@Override
		public wifiGroup getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			// Only new rows are inflated and get a holder. Recycled rows reuse theirs, so every
			// value set on a row below must be set again on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_group_item, null);

				holder = new ViewHolder(convertView);
				holder.cbPower.setVisibility(View.INVISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final wifiGroup item = getItem(position);

			
			// groupicon holds a drawable resource id as text, and 0 falls back to the kitchen
			// icon.
			if(Integer.parseInt(item.groupicon) == 0){
				holder.ivIcon.setImageResource(R.mipmap.ic_group_kitchen);
			}else{
				holder.ivIcon.setImageResource(Integer.parseInt(item.groupicon));
			}

				holder.tvName.setText(item.groupname);
				holder.ivIcon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return true;
					}
				});

				Log.d("debug", "rain Integer.parseInt(item.groupSelect) = "
						+ Integer.parseInt(item.groupSelect));
				if (selectIon == position) {
					holder.SelectIcon
							.setImageResource(R.mipmap.cb_device_check_checked);
				} else {
					holder.SelectIcon
							.setImageResource(R.mipmap.cb_device_check_nor);
				}

				holder.SelectIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("debug", "item.groupSelect = "
								+ item.groupSelect);
						// Tapping an unchecked box moves the single selection to this row. Tapping
						// the checked box again clears it back to -1.
						if (selectIon != position) {
							selectIon = position;

							groupid = item.mac;
							groupdevice = item.groupnum;
						} else {
							groupid = null;
							groupdevice = null;
							selectIon = -1;
						}
						// Redraws every row so the box that was checked before becomes unchecked.
						adapter.notifyDataSetChanged();
					}
				});

			return convertView;
		}

		class ViewHolder {
			Button cbPower;
			ImageView ivIcon;
			TextView tvName;
			ImageView SelectIcon;

			ViewHolder(View view) {
				cbPower = (Button) view.findViewById(R.id.cb_power);
				ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				SelectIcon = (ImageView) view.findViewById(R.id.cb_select);
			}
		}
	}

	/**
	 * Logs the tapped position and does nothing else.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("debug", "select position = " + position);
		}

	}
	
}
