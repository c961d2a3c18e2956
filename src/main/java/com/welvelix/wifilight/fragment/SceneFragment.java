/*
 * Lists the scenes stored for the current controller MAC and lets the user add (request 1), edit
 * by long click (request 2), toggle or delete them. Before EditSceneActivity opens, the shared
 * SjsyApplication.functionNum array is copied into saveData, and the next onResume copies it back.
 * Scenes live in the list field and in deviceService. onResume reloads the list from deviceService
 * each time and resets deviceNum to the last scene's id, which seeds the key of the next added
 * scene. Toggling a scene sends either its saved 24-byte data or an off command built from its
 * device mask.
 */
package com.welvelix.wifilight.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.EditSceneActivity;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.domain.Scene;
import com.welvelix.wifilight.view.SwipeMenuListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SceneFragment extends Fragment {

	private TextView tvTitle;
	private ImageView ivAddScene;
	private SwipeMenuListView listView;
	private SceneAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Id of the last stored scene, bumped to form a new scene's MAC suffix.
	 */
	private int deviceNum = 0;
	/**
	 * True from opening the editor until the next onResume restores functionNum from saveData.
	 */
	private boolean saveFlag = false;
	private byte saveData[] = new byte[8];
	/**
	 * List position of the scene being edited, read when request 2 returns.
	 */
	private int editPos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_scene, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ivAddScene = (ImageView) view.findViewById(R.id.iv_right);
		listView = (SwipeMenuListView) view.findViewById(R.id.list);
		ivAddScene.setOnClickListener(clickListener);
		tvTitle.setText(R.string.scene);
		ivAddScene.setImageResource(R.mipmap.ic_add_scene);
		saveFlag = false;

		if (SjsyApplication.DeviceControl != null) {
			list.clear();
			// The field is reassigned rather than refilled. The adapter reads the field on each
			// call, so it sees the new list.
			list = SjsyApplication.deviceService
					.scene_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
			if (list.size() > 0) {
				// Taken from the last element's id, so it relies on the store's ordering rather
				// than on a maximum.
				deviceNum = list.get(list.size() - 1).id;
			} else {
				deviceNum = 0;
			}
		}

		adapter = new SceneAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(itemLongClickListener);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			Scene scene = (Scene) intent.getSerializableExtra("wifiscene");
			Log.d("debug", "wifi Scene mac = " + scene.mac);
			Log.d("debug", "wifi Scene iconres = " + scene.iconres);
			Log.d("debug", "wifi Scene device = " + scene.device);
			Log.d("debug", "wifi Scene deviceicon = " + scene.deviceicon);
			Log.d("debug", "wifi Scene groupdevice = " + scene.groupdevice);
			Log.d("debug", "wifi Scene groupid = " + scene.groupid);
			Log.d("debug", "wifi Scene selectid = " + scene.selectid);
			Log.d("debug", "wifi Scene name = " + scene.name);
			Log.d("debug", "wifi Scene savedata = " + scene.savedata);

			if (requestCode == 1) {
				Log.d("debug", "scene device ACTION_ADD");
				// Incremented even when DeviceControl is null, in which case the scene is neither
				// stored nor listed. Example: 12 becomes 13 and the key ends in "0013".
				deviceNum++;
				DecimalFormat format = new DecimalFormat("0000");
				if (SjsyApplication.DeviceControl != null) {
					scene.mac = SjsyApplication.DeviceControl.getMacAddress() + format.format(deviceNum);
					SjsyApplication.deviceService.scene_addDevice(scene);
					list.add(scene);
					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == 2) {
				// editPos is the list position recorded when the long click opened the
				// editor.
				list.set(editPos, scene);
				SjsyApplication.deviceService.scene_edit(scene);
				adapter.notifyDataSetChanged();
				Log.d("debug", "scene device ACTION_EDIT");
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saveFlag) {
			// The snapshot is restored once, on the first resume after the editor was opened.
			System.arraycopy(saveData, 0, SjsyApplication.functionNum, 0, SjsyApplication.functionNum.length);
			saveFlag = false;
			Log.d("debug",
					"recopy SjsyApplication.functionNum saveData= "
							+ Conversion.BytetohexString(saveData, saveData.length));
			Log.d("debug",
					"recopy SjsyApplication.functionNum = " + Conversion.BytetohexString(SjsyApplication.functionNum,
							SjsyApplication.functionNum.length));
		}

		// A toast is shown when no LED is selected. The icon below is hidden in the same case.
		if (SjsyApplication.getLED_NUM(SjsyApplication.ledDatas.name) == 0) {
			Toast.makeText(getActivity(), R.string.irainSelectDevice, Toast.LENGTH_SHORT).show();
		}

		if (SjsyApplication.DeviceControl != null) {
			list.clear();
			// Each resume replaces the in-memory list with the stored scenes, so the store's state
			// overrides local changes.
			list = SjsyApplication.deviceService
					.scene_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());

			if (list.size() > 0) {
				deviceNum = list.get(list.size() - 1).id;
			} else {
				deviceNum = 0;
			}
		} else {
			list.clear();
		}
		adapter.notifyDataSetChanged();

		if (SjsyApplication.getLED_NUM(SjsyApplication.ledDatas.name) == 0) {
			ivAddScene.setVisibility(View.INVISIBLE);
		} else {
			ivAddScene.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == ivAddScene) {
				Intent intent = new Intent(getActivity(), EditSceneActivity.class);
				intent.putExtra("action", 1);
				startActivityForResult(intent, 1);
				// startActivityForResult only queues the launch, so this snapshot is taken before
				// the editor runs.
				System.arraycopy(SjsyApplication.functionNum, 0, saveData, 0, saveData.length);
				saveFlag = true;
			}
		}
	};

	ArrayList<Scene> list = new ArrayList<Scene>();

	class SceneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null guard keeps an unset list from crashing the adapter.
			return list == null ? 0 : list.size();
		}

		@Override
		public Scene getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every item reports id 0. The long-click handler works by position instead.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.list_scene_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final Scene item = getItem(i);
			// iconres holds a resource id as decimal text and selectid holds "1" for a selected
			// scene. parseInt throws on any other text.
			holder.ivIcon.setImageResource(Integer.parseInt(item.iconres));
			holder.tvName.setText(item.name);
			if (Integer.parseInt(item.selectid) == 1) {
				holder.ivChoice.setBackgroundResource(R.mipmap.choice_on);
			} else {
				holder.ivChoice.setBackgroundResource(R.mipmap.choice_off);
			}
			holder.ivChoice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deselecting: onoff_functionNum is a fresh array, so temp ends up holding the
					// device mask decoded from item.device, which is sent as the off command.
					if (Integer.parseInt(item.selectid) == 1) {
						item.selectid = "0";
						byte[] temp = new byte[8];
						byte[] onoff_functionNum = new byte[8];
						byte[] onoff_device = new byte[8];
						Conversion.hexStringtoByte(item.device, onoff_device);
						for (int i = 0; i < 8; i++) {
							temp[i] |= onoff_functionNum[i];
							temp[i] |= onoff_device[i];
						}
						SjsyApplication.SingleLed_Sences_ON_OFF(temp);
					} else {
						// Selecting: the scene's hex savedata is decoded into 24 bytes and
						// replayed through SceneData.
						item.selectid = "1";
						byte[] temp = new byte[24];
						Conversion.hexStringtoByte(item.savedata, temp);
						SjsyApplication.SceneData(temp);
					}
					// The new selectid is persisted in both branches before the row is redrawn.
					SjsyApplication.deviceService.scene_edit(item);
					adapter.notifyDataSetChanged();
				}
			});

			holder.btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Deleted from the store by its MAC key and from the list by object identity.
					SjsyApplication.deviceService.scene_delDevice(item.mac);
					list.remove(item);
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
			ImageView ivChoice;
			Button btnDel;

			ViewHolder(View view) {
				ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				ivChoice = (ImageView) view.findViewById(R.id.choice);
				btnDel = (Button) view.findViewById(R.id.btn_del);
			}
		}
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), EditSceneActivity.class);
			intent.putExtra("action", 2);
			Bundle bundle = new Bundle();
			bundle.putSerializable("wifiscene", list.get(position));
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			// Recorded so that onActivityResult can replace the edited scene at this position.
			editPos = position;
			System.arraycopy(SjsyApplication.functionNum, 0, saveData, 0, saveData.length);
			saveFlag = true;
			return true;
		}
	};
}
