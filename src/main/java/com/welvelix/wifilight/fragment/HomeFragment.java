/*
 * Hosts a two-tab screen that swaps a DeviceFragment or a GroupFragment into the content area
 * through the child fragment manager. The starting tab comes from the stored "deviceMode" value.
 * The add-group icon is meant to show only on the group tab, and only when GroupData() finds
 * selected LEDs that no stored group covers yet. Tapping it opens CreateGroupActivity, and a
 * returned group is stored under a key built from the controller MAC and a counter, then sent to
 * the lights. Each resume posts a delayed message that runs a one-time runtime permission request.
 */
package com.welvelix.wifilight.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.CreateGroupActivity;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.database.wifiGroup;
import com.welvelix.wifilight.util.LogUtil;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeFragment extends Fragment {

	private final String TAG = this.getClass().getSimpleName();

	private RadioGroup rgTab;
	private RadioButton rbDevice, rbGroup;
	private Fragment deviceFragment, groupFragment;
	/**
	 * Static 8-byte mask rebuilt by GroupData(). It is the OR of every stored group's groupnum,
	 * then masked by the selected-LED bytes.
	 */
	private static byte groupDispFlag[] = new byte[8];

	private static final int REQ_CODE_ADD = 1;
	private static final int REQ_CODE_EDIT = 2;
	private static final int REQUEST_PERMISSIONS = 0;
	private static final int REQ_INIT = 3;
	/**
	 * Static so the static hideAddGroup() can reach it. It is only set in onCreateView, so hideAddGroup()
	 * needs a view to have been created first.
	 */
	private static ImageView ivAddGroup;

	/**
	 * Set in onAttach. checkPermissions() needs it non-null and casts it to Activity.
	 */
	public Context ctx;
	// Set once the permissions have been asked for, so that a refusal is not asked again on resume.
	private boolean permissionAsked = false;

	/**
	 * Message 1 runs checkPermissions() on the thread that created the fragment, posted from
	 * onResume.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				checkPermissions();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogUtil.showMsg(TAG + " onCreateView------------");
		View view = inflater.inflate(R.layout.fragment_home, null);
		rgTab = (RadioGroup) view.findViewById(R.id.rg_type);
		rbDevice = (RadioButton) view.findViewById(R.id.rb_device);
		rbGroup = (RadioButton) view.findViewById(R.id.rb_group);
		ivAddGroup = (ImageView) view.findViewById(R.id.iv_add_group);
		deviceFragment = new DeviceFragment();
		groupFragment = new GroupFragment();

		ivAddGroup.setOnClickListener(clickListener);
		rgTab.setOnCheckedChangeListener(checkedChangeListener);
		ivAddGroup.setImageResource(R.mipmap.ic_add_group);

		String mode = SjsyApplication.getMode("deviceMode");

		// A null, empty or whitespace-only mode falls back to the device tab, the same as mode
		// "1".
		if (mode == null || mode.equals("") || mode.trim().length() == 0) {
			// performClick checks the button, which fires checkedChangeListener and commits the
			// tab's fragment. The hideAddGroup call after it sets the final icon visibility,
			// replacing whatever the listener chose.
			rbDevice.performClick();
			hideAddGroup(true);
		} else {

			if (mode.equals("1")) {
				rbDevice.performClick();
				hideAddGroup(true);
			} else {
				rbGroup.performClick();
				hideAddGroup(false);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Dropping any pending message first means rapid resumes leave at most one check queued,
		// which runs 100 ms later.
		myHandler.removeMessages(1);
		myHandler.sendEmptyMessageDelayed(1, 100);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == ivAddGroup) {
				Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
				intent.putExtra("action", "add");
				startActivityForResult(intent, REQ_CODE_ADD);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int select) {
			FragmentTransaction fts = getChildFragmentManager().beginTransaction();
			if (select == R.id.rb_device) {
				fts.replace(R.id.content, deviceFragment);
				hideAddGroup(true);
			} else if (select == R.id.rb_group) {

				// getLED_NUM() gives the selected LED count. With fewer than two LEDs the icon
				// stays hidden on the group tab.
				if (SjsyApplication.getLED_NUM() >= 2) {
					// A true result means every selected LED already belongs to a stored group.
					if (GroupData() == true) {
						hideAddGroup(true);

					} else {
						hideAddGroup(false);
					}

				} else {
					hideAddGroup(true);
				}

				fts.replace(R.id.content, groupFragment);
			}
			fts.commit();
		}
	};

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		ctx = context;
		Log.d("debug", "activity onAttach");
	}

	/**
	 * Static, so it acts on the icon from the most recently created view.
	 */
	public static void hideAddGroup(boolean hide) {
		if (hide == true) {
			ivAddGroup.setVisibility(View.INVISIBLE);
		} else {
			ivAddGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode == Activity.RESULT_OK) {
			// With RESULT_OK the intent must carry a "wifigroup" extra. Otherwise toString() on
			// the null result throws.
			wifiGroup wifigroup = (wifiGroup) intent.getSerializableExtra("wifigroup");
			Log.d("debug", "wifi group = " + wifigroup.toString());
			// A new group is stored only while DeviceControl exists. An edit result is only
			// logged.
			if (requestCode == REQ_CODE_ADD && SjsyApplication.DeviceControl != null) {
				Log.d("debug", "wifi group add = " + wifigroup.groupname);
				DecimalFormat format = new DecimalFormat("0000");

				// The counter is incremented before formatting. For example, 6 becomes 7 and the
				// key is the MAC followed by "0007".
				SjsyApplication.GroupCout++;
				wifigroup.mac = SjsyApplication.DeviceControl.getMacAddress() + format.format(SjsyApplication.GroupCout);
				wifigroup.groupSelect = "-1";
				SjsyApplication.deviceService.wifigroup_addDevice(wifigroup);

				byte[] temp = new byte[8];
				// groupnum is a hex string decoded into the 8-byte group mask. It is passed to
				// wifiGroupLED along with the selected-LED bytes.
				Conversion.hexStringtoByte(wifigroup.groupnum, temp);
				SjsyApplication.wifiGroupLED((byte) 0x0b, SjsyApplication.ledDatas.name, temp);

				// Recomputed after the add, so the icon hides once the new group covers the last
				// uncovered LED.
				if (GroupData() == true) {
					hideAddGroup(true);

				} else {
					hideAddGroup(false);
				}

			} else if (requestCode == REQ_CODE_EDIT) {
				Log.d("debug", "wifi group edit = " + wifigroup.groupname);

			}

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Reflection clears the platform Fragment's private child-manager field after detach.
			// Any exception, such as the field not existing, is swallowed.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the union of all stored group masks covers every bit of ledDatas.name.
	 * Example with first bytes only: groups 0x03 and 0x04 OR to 0x07. With selection 0x05, 0x07 &
	 * 0x05 = 0x05, which matches, so the result is true. With selection 0x09 the result is 0x01,
	 * so it is false.
	 */
	public static boolean GroupData() {
		ArrayList<wifiGroup> listdata = new ArrayList<wifiGroup>();
		boolean ret = false;
		if (SjsyApplication.DeviceControl != null) {
			listdata = (ArrayList<wifiGroup>) SjsyApplication.deviceService
					.wifigroup_getMyDevices(SjsyApplication.DeviceControl.getMacAddress());
		}
		// The static flags are cleared on every call because the loop below only ORs into them.
		Arrays.fill(groupDispFlag, (byte) 0x0);
		// With no stored groups the flags stay cleared and the AND step is skipped.
		if (listdata.size() > 0) {
			for (int i = 0; i < listdata.size(); i++) {
				byte[] temp = new byte[8];
				Conversion.hexStringtoByte(listdata.get(i).groupnum, temp);
				Log.d("debug", "listdata.get(i).groupnum = " + listdata.get(i).groupnum);
				for (int j = 0; j < 8; j++) {
					groupDispFlag[j] |= temp[j];
				}
			}
			Log.d("debug", "groupDispFlag = "
					+ Conversion.BytetohexString(groupDispFlag, groupDispFlag.length));
			for (int i = 0; i < 8; i++) {
				groupDispFlag[i] &= SjsyApplication.ledDatas.name[i];
			}
		}
		Log.d("debug", "groupDispFlag = "
				+ Conversion.BytetohexString(groupDispFlag, groupDispFlag.length));
		Log.d("debug", "SjsyApplication.ledDatas.name = "
				+ Conversion.BytetohexString(SjsyApplication.ledDatas.name, SjsyApplication.ledDatas.name.length));
		if (Arrays.equals(groupDispFlag, SjsyApplication.ledDatas.name)) {
			ret = true;
		}
		return ret;
	}

	private void checkPermissions() {
		Log.d("debug", "home ble");

		// Android M runtime permission check
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int permissionCheckphone = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);

			// Only READ_PHONE_STATE is checked, so once it is granted the other two permissions
			// are never requested. permissionAsked stops a refusal being asked again on later
			// resumes of this instance.
			if (permissionCheckphone != PackageManager.PERMISSION_GRANTED && !permissionAsked) {
				permissionAsked = true;
				ActivityCompat.requestPermissions((Activity) ctx,
						new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
								Manifest.permission.READ_EXTERNAL_STORAGE },
						REQUEST_PERMISSIONS);
			} else {
				Log.d("debug", "requestCode = " + "READ_PHONE_STATE");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("debug", "test requestCode = " + requestCode);
		Log.d("debug", "test grantResults = " + grantResults);

		// Only the first result, READ_PHONE_STATE, is inspected, and the outcome is only logged.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			Log.d("debug", "test can scanf device");
		} else {
			Log.d("debug", "test can not scanf device");
		}
	}

}
