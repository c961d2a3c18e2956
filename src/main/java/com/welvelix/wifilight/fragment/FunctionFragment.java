/*
 * Shows a grid of control functions for the selected lights and opens a matching screen when a
 * cell is tapped. loadData reads the selection bits in SjsyApplication.functionNum and merges the
 * hardware type of each selected entry into a bit mask. It maps that mask to Controlmode, then
 * fills the shared list with twelve Function cells, of which only the first Controlmode cells get
 * names. FunctionAdapter draws that list and enables only those named cells, and the click
 * listener picks an activity from position and Controlmode, so each mode's name order must stay
 * aligned with the listener's position branches.
 */
package com.welvelix.wifilight.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.ClockActivity;
import com.welvelix.wifilight.ColorTempActivity;
import com.welvelix.wifilight.ControllerActivity;
import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.DIYPickColorActivity;
import com.welvelix.wifilight.DMXActivity;
import com.welvelix.wifilight.GroupFunctionActivity;
import com.welvelix.wifilight.LightActivity;
import com.welvelix.wifilight.MusicPlayerActivity;
import com.welvelix.wifilight.PickColorActivity;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.domain.Function;

import java.util.ArrayList;

public class FunctionFragment extends Fragment {

	/**
	 * Kept from onCreateView so the adapter can inflate grid cells later.
	 */
	private LayoutInflater inflater;
	private TextView tvTitle;
	private GridView gridView;
	private FunctionAdapter adapter;
	/**
	 * Hidden and shown together with the grid at the end of loadData.
	 */
	private View viewlight;
	/**
	 * Number of usable cells in the grid. It is 0 until a mask matches, and then one of 3, 4, 7, 8
	 * or 9. A later mask that matches none of these leaves the previous value in place.
	 */
	private int Controlmode;
	/**
	 * dPic1 to dPic5 hold the five Controlmode values (3, 4, 7, 8, 9) that the click listener
	 * branches on.
	 */
	private final int dPic1 = 3;
	private final int dPic2 = 4;
	private final int dPic3 = 7;
	private final int dPic4 = 8;
	private final int dPic5 = 9;
	/**
	 * Written by loadData and read by FunctionAdapter, so every rebuild must clear it first.
	 */
	ArrayList<Function> list;

	public FunctionFragment() {
		// 0 means no mode yet, so isEnabled accepts no position until loadData matches a mask.
		Controlmode = 0;
		list = new ArrayList<Function>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with a null root, so the layout's own root parameters are not applied against
		// the container.
		View view = inflater.inflate(R.layout.fragment_function, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		gridView = (GridView) view.findViewById(R.id.grid);
		viewlight = (View) view.findViewById(R.id.viewlight);
		Log.d("debug",
				"SjsyApplication.functionNum"
						+ Conversion.BytetohexString(
								SjsyApplication.functionNum,
								SjsyApplication.functionNum.length));
		tvTitle.setText(R.string.funtitle);
		// Runs after gridView and viewlight are assigned because loadData sets their visibility at
		// its end. It runs before the adapter is created, so the adapter starts with a filled
		// list.
		loadData();
		adapter = new FunctionAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		return view;
	}

	@Override
	public void onResume() {
		// The list is cleared on every resume. onCreateView has already loaded twelve entries, and
		// without this clear a resume would append another twelve. When DeviceControl is null the
		// list stays empty and the grid shows no cells.
		if (SjsyApplication.DeviceControl == null) {
			list.clear();
		} else {
			list.clear();
			loadData();
		}
		// The adapter already exists here because onCreateView runs before onResume in the
		// fragment lifecycle.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Position n is the n-th name in the array loadData built for the current Controlmode. For
	 * example, in mode 8 position 4 is the iraingmusic entry and opens MusicPlayerActivity. Only
	 * positions below Controlmode are enabled, so taps on higher cells do not normally reach this
	 * listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;

			if (position == 0) {
				// Modes 7, 8 and 9 all list the irainColir entry first.
				if (Controlmode == dPic5 || Controlmode == dPic4
						|| Controlmode == dPic3) {
					intent = new Intent(getActivity(), PickColorActivity.class);
					// Adds an int extra under the key "type" with value 2 for PickColorActivity.
					intent.putExtra("type", 2);
					
				} else if (Controlmode == dPic2) {
					intent = new Intent(getActivity(), ColorTempActivity.class);
				} else if (Controlmode == dPic1) {
					intent = new Intent(getActivity(), LightActivity.class);
				}
				startActivity(intent);

			} else if (position == 1) {
				if (Controlmode == dPic5) {
					intent = new Intent(getActivity(), ColorTempActivity.class);
				} else if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), LightActivity.class);
				} else if (Controlmode == dPic3) {
					intent = new Intent(getActivity(), DIYPickColorActivity.class);
				} else if (Controlmode == dPic2) {
					intent = new Intent(getActivity(), LightActivity.class);
				} else if (Controlmode == dPic1) {
					intent = new Intent(getActivity(), ClockActivity.class);
				}
				startActivity(intent);

			} else if (position == 2) {
				if (Controlmode == dPic5) {
					intent = new Intent(getActivity(), LightActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), DIYPickColorActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic3) {
					intent = new Intent(getActivity(), GroupFunctionActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic2) {
					intent = new Intent(getActivity(), ClockActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic1) {
					intent = new Intent(getActivity(), DMXActivity.class);
					startActivity(intent);
				}

			} else if (position == 3) {
				if (Controlmode == dPic5) {
					intent = new Intent(getActivity(), DIYPickColorActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), GroupFunctionActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic3) {
					intent = new Intent(getActivity(), MusicPlayerActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic2) {
					intent = new Intent(getActivity(), DMXActivity.class);
					startActivity(intent);
				}

			} else if (position == 4) {
				if (Controlmode == dPic5) {

					intent = new Intent(getActivity(), GroupFunctionActivity.class);
					startActivity(intent);

				} else if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), MusicPlayerActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic3) {
					intent = new Intent(getActivity(), ClockActivity.class);
					startActivity(intent);
				}

			} else if (position == 5) {
				if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), ClockActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic3) {
					intent = new Intent(getActivity(), DMXActivity.class);
					startActivity(intent);
				}

			} else if (position == 6) {
				if (Controlmode == dPic5) {
					intent = new Intent(getActivity(), ClockActivity.class);
					startActivity(intent);

				} else if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), DMXActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic3) {
					intent = new Intent(getActivity(), ControllerActivity.class);
					startActivity(intent);
				}
			} else if (position == 7) {
				if (Controlmode == dPic5) {
					intent = new Intent(getActivity(), DMXActivity.class);
					startActivity(intent);
				} else if (Controlmode == dPic4) {
					intent = new Intent(getActivity(), ControllerActivity.class);
					startActivity(intent);
				}
			} else if (position == 8) {
				if (Controlmode == dPic5) {
					intent = new Intent(getActivity(), ControllerActivity.class);
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * Works out Controlmode from the selected entries' hardware types and appends twelve Function
	 * cells for that mode to list. It also hides the grid when getLED_NUM reports 0, and it must
	 * be called with list already cleared.
	 */
	private void loadData() {
		int[] resIds = null;
		String[] nameIds = null;
		// 没有选中设备时提示选择
		if (SjsyApplication.getLED_NUM(SjsyApplication.functionNum) == 0) {
			Toast.makeText(getActivity(), R.string.irainSelectDevice, Toast.LENGTH_SHORT)
					.show();
		}

		Log.d("debug", "SjsyApplication.functionNum Group FunctionFragment = "
				+ Conversion.BytetohexString(SjsyApplication.functionNum,
						SjsyApplication.functionNum.length));
		// 计算功能是否符合要求
		int functiontmp = 0;
		// Reads the first eight bytes of functionNum as 64 selection bits. Bit j of byte i1
		// selects HardWare[i1 * 8 + j]; for example, bit 2 of byte 1 selects index 10. The 0xff
		// mask keeps a negative byte from sign-extending, so bit 7 is tested correctly.
		for (int i1 = 0; i1 < 8; i1++) {
			int tmp = SjsyApplication.functionNum[i1] & 0xff;
			for (int j = 0; j < 8; j++) {
				if ((tmp & (1 << j)) == (1 << j)) {
					// Each hardware type ORs in a fixed set of bits. Type 1 adds bit 0; type 2
					// adds bits 0 and 1; type 3 adds bits 2 to 4; type 4 adds bits 0 and 2 to 4;
					// type 5 adds bits 0 to 4. Any other value adds nothing.
					switch (SjsyApplication.ledDatas.HardWare[i1 * 8 + j]) {
					case 1:
						functiontmp = functiontmp | (1 << 0);
						break;
					case 2:
						functiontmp = functiontmp | (1 << 0) | (1 << 1);
						break;
					case 3:
						functiontmp = functiontmp | (1 << 2) | (1 << 3)
								| (1 << 4);
						break;
					case 4:
						functiontmp = functiontmp | (1 << 0) | (1 << 2)
								| (1 << 3) | (1 << 4);
						break;
					case 5:
						functiontmp = functiontmp | (1 << 0) | (1 << 1)
								| (1 << 2) | (1 << 3) | (1 << 4);
						break;
					}

				}

			}
		}
		// Only five masks set a mode. For example, a type 2 alone gives 0x03 and mode 4; types 1
		// and 3 together give 0x01 | 0x1C = 0x1D and mode 8; types 2 and 3 together give 0x1F and
		// mode 9. Any other mask, including 0 from an empty selection, leaves Controlmode as it
		// was.
		if (functiontmp == 0x01) {
			Controlmode = 3;
		}
		if (functiontmp == 0x03) {
			Controlmode = 4;
		}
		if (functiontmp == 0x1C) {
			Controlmode = 7;
		}
		if (functiontmp == 0x1D) {
			Controlmode = 8;
		}
		if (functiontmp == 0x1F) {
			Controlmode = 9;
		}

		// 创建菜单数据

		if (Controlmode == 9) {
			// All modes use twelve icons so the grid always has twelve cells. Only the first
			// Controlmode names are read, so the entries after those in nameIds are never used.
			resIds = new int[] { 
					R.mipmap.ic_function_color,
					R.mipmap.ic_function_temp,
					R.mipmap.ic_function_light,
					R.mipmap.ic_function_diycolor,
					R.mipmap.ic_function_group, 
					R.mipmap.ic_function_move,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_dmx,
					R.mipmap.ic_function_remote_control,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_clock };
			nameIds = new String[] {
					(String) getResources()
							.getText(R.string.irainColir),// 彩色
					(String) getResources()
							.getText(R.string.irainWarn),// 暖色
					(String) getResources().getText(
							R.string.irainLight),// 冷色
					(String) getResources()
							.getText(R.string.iraindiycolor),
					(String) getResources().getText(
							R.string.irainfun),
					(String) getResources().getText(
							R.string.irainzw),
					(String) getResources().getText(
							R.string.iraintime),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources().getText(
							R.string.irainctl),
					(String) getResources().getText(
							R.string.irainzw) };

			// The loop names ids 1 to Controlmode and leaves the rest blank. In mode 9, ids 1 to 9
			// are named and ids 10 to 12 get an empty name. getView uses these positions to show
			// content, the tvMore cell, or nothing.
			for (int id = 1; id <= 12; id++) {
				Function fun = new Function();
				fun.id = id;
				fun.iconRes = resIds[id - 1];
				// 菜单名字
				if (id <= Controlmode) {
					fun.name = nameIds[id - 1];
				} else {
					fun.name = "";
				}
				list.add(fun);
			}
		} else if (Controlmode == 8) {
			// Mode 8 order is colour, light, DIY colour, group, music, time, DMX, controller.
			// Listener positions 0 to 7 open screens in this same order.
			resIds = new int[] { 
					R.mipmap.ic_function_color,
					R.mipmap.ic_function_light,
					R.mipmap.ic_function_diycolor,
					R.mipmap.ic_function_group, 
					R.mipmap.ic_function_move,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_dmx,
					R.mipmap.ic_function_remote_control,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_temp };
			nameIds = new String[] {
					(String) getResources()
							.getText(R.string.irainColir),// 彩色
					(String) getResources().getText(
							R.string.irainLight),// 冷色
					(String) getResources()
							.getText(R.string.iraindiycolor),
					(String) getResources().getText(
							R.string.irainfun),
					(String) getResources().getText(
							R.string.iraingmusic),
					(String) getResources().getText(
							R.string.iraintime),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources().getText(
							R.string.irainctl),
					(String) getResources().getText(
							R.string.irainzw),
					(String) getResources()
							.getText(R.string.irainWarn) };

			for (int id = 1; id <= 12; id++) {
				Function fun = new Function();
				fun.id = id;
				fun.iconRes = resIds[id - 1];
				// 菜单名字
				if (id <= Controlmode) {
					fun.name = nameIds[id - 1];
				} else {
					fun.name = "";
				}
				list.add(fun);
			}
		} else if (Controlmode == 7) {
			// Mode 7 drops the light entry of mode 8, so every later entry moves up one position,
			// matching the dPic3 branches.
			resIds = new int[] { 
					R.mipmap.ic_function_color,
					R.mipmap.ic_function_diycolor,
					R.mipmap.ic_function_group, 
					R.mipmap.ic_function_move,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_dmx,
					R.mipmap.ic_function_remote_control,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_temp,
					R.mipmap.ic_function_light };
			nameIds = new String[] {
					(String) getResources()
							.getText(R.string.irainColir),// 彩色
					(String) getResources()
							.getText(R.string.iraindiycolor),
					(String) getResources().getText(
							R.string.irainfun),
					(String) getResources().getText(
							R.string.iraingmusic),
					(String) getResources().getText(
							R.string.iraintime),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources().getText(
							R.string.irainctl),
					(String) getResources().getText(
							R.string.irainzw),
					(String) getResources()
							.getText(R.string.irainWarn),
					(String) getResources().getText(
							R.string.irainLight) };

			for (int id = 1; id <= 12; id++) {
				Function fun = new Function();
				fun.id = id;
				fun.iconRes = resIds[id - 1];
				// 菜单名字
				if (id <= Controlmode) {
					fun.name = nameIds[id - 1];
				} else {
					fun.name = "";
				}
				list.add(fun);
			}

		} else if (Controlmode == 4) {
			// Mode 4 names start with irainWarn, irainLight, iraintime and iraindmx, matching
			// listener positions 0 to 3 for dPic2.
			resIds = new int[] { 
					R.mipmap.ic_function_temp,
					R.mipmap.ic_function_light,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_dmx,
					R.mipmap.ic_function_remote_control,
					R.mipmap.ic_function_color,
					R.mipmap.ic_function_diycolor,
					R.mipmap.ic_function_group, 
					R.mipmap.ic_function_move,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_clock, };
			nameIds = new String[] {
					(String) getResources()
							.getText(R.string.irainWarn),// 暖色
					(String) getResources().getText(
							R.string.irainLight),// 冷色
					(String) getResources().getText(
							R.string.iraintime),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources().getText(
							R.string.irainctl),
					(String) getResources()
							.getText(R.string.irainColir),// 彩色
					(String) getResources()
							.getText(R.string.iraindiycolor),
					(String) getResources().getText(
							R.string.irainfun),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources().getText(
							R.string.irainzw) };

			for (int id = 1; id <= 12; id++) {
				Function fun = new Function();
				fun.id = id;
				fun.iconRes = resIds[id - 1];
				// 菜单名字
				if (id <= Controlmode) {
					fun.name = nameIds[id - 1];
				} else {
					fun.name = "";
				}
				list.add(fun);
			}
		}

		else if (Controlmode == 3) {
			// Mode 3 is mode 4 without irainWarn: light, time, DMX, matching the dPic1 branches.
			resIds = new int[] { 
					R.mipmap.ic_function_light,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_dmx,
					R.mipmap.ic_function_remote_control,
					R.mipmap.ic_function_color, 
					R.mipmap.ic_function_temp,
					R.mipmap.ic_function_diycolor, 
					R.mipmap.ic_function_group,
					R.mipmap.ic_function_move, 
					R.mipmap.ic_function_clock,
					R.mipmap.ic_function_clock, 
					R.mipmap.ic_function_clock, };
			nameIds = new String[] {
					(String) getResources().getText(
							R.string.irainLight),// 冷色
					(String) getResources().getText(
							R.string.iraintime),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources().getText(
							R.string.irainctl),
					(String) getResources()
							.getText(R.string.irainColir),// 彩色
					(String) getResources()
							.getText(R.string.iraindiycolor),
					(String) getResources().getText(
							R.string.irainfun),
					(String) getResources().getText(
							R.string.iraindmx),
					(String) getResources()
							.getText(R.string.irainWarn),
					(String) getResources().getText(
							R.string.irainzw) };
			for (int id = 1; id <= 12; id++) {
				Function fun = new Function();
				fun.id = id;
				fun.iconRes = resIds[id - 1];
				// 菜单名字
				if (id <= Controlmode) {
					fun.name = nameIds[id - 1];
				} else {
					fun.name = "";
				}
				list.add(fun);
			}
		}
		// This is checked after the list is built, so cells are still added while the grid is
		// hidden.
		if (SjsyApplication.getLED_NUM(SjsyApplication.functionNum) == 0) {
			gridView.setVisibility(View.INVISIBLE);
			viewlight.setVisibility(View.INVISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			viewlight.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reads the outer list and Controlmode directly, so notifyDataSetChanged is needed after each
	 * loadData.
	 */
	class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Function getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so click handling works only from the position.
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Enables positions 0 to Controlmode - 1. With Controlmode 0, no position is enabled.
			if (position <= Controlmode - 1) {
				return true;

			} else {
				return false;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returns false because isEnabled rejects positions at or above Controlmode.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell reuses its ViewHolder from the tag, which avoids repeating the four
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_function_item,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Function fun = getItem(position);
			holder.ivIcon.setImageResource(fun.iconRes);
			holder.tvName.setText(fun.name);

			Log.d("debug", "name = " + fun.name);
			// Any cell named with the irainzw string hides its icon and name. In mode 9 this
			// blanks position 5, which the click listener leaves unhandled.
			String nameled = getString(R.string.irainzw);
			Log.d("debug", "nameled = " + nameled);
			if (fun.name.equals(nameled)) {
				Log.d("debug", "name== " + fun.name);
				holder.ivIcon.setVisibility(View.INVISIBLE);
				holder.tvName.setVisibility(View.INVISIBLE);
			} else {
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.tvName.setVisibility(View.VISIBLE);
			}
			// The cell state has three cases. For example, in mode 4, positions 0 to 3 show their
			// content, position 4 shows only tvMore, and positions 5 to 11 show neither.
			if (position <= Controlmode - 1) {
				holder.content.setVisibility(View.VISIBLE);
				holder.tvMore.setVisibility(View.INVISIBLE);
			} else if (position == Controlmode) {
				holder.content.setVisibility(View.INVISIBLE);
				holder.tvMore.setVisibility(View.VISIBLE);
			} else {
				holder.content.setVisibility(View.INVISIBLE);
				holder.tvMore.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * Holds the four child views of one grid cell. It is stored as the cell's tag so recycled
		 * cells can reuse it.
		 */
		class ViewHolder {
			View content;
			ImageView ivIcon;
			TextView tvName;
			TextView tvMore;

			ViewHolder(View view) {
				content = (View) view.findViewById(R.id.content);
				ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				tvMore = (TextView) view.findViewById(R.id.tv_more);
			}
		}

	}

}
