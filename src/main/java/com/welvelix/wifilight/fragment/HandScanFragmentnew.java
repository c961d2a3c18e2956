/*
 * Provides a scan screen: tapping the scan image starts CaptureActivity for a result. When the
 * returned "result" string has at least 48 characters and a device is being controlled, its first
 * 48 characters are converted into a 24-byte array and passed to SjsyApplication.wifiGroupCQ. A
 * receiver for the "qc_new" action lives from onCreateView to onDestroyView.
 * requestCameraPermission and onRequestPermissionsResult call startScan once the camera is usable,
 * while the tap itself calls startScan directly.
 */
package com.welvelix.wifilight.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvelix.wifilight.Conversion;
import com.welvelix.wifilight.R;
import com.welvelix.wifilight.SjsyApplication;
import com.welvelix.wifilight.newqc.CaptureActivity;

public class HandScanFragmentnew extends Fragment {
	private final String TAG = this.getClass().getSimpleName();
	private View handlerView;
	private View contentView;
	private ImageView ivScan;

	private static final int REQUEST_FINE_LOCATION = 0;
	private static final int REQUEST_PERMISSIONS = 68;
	/**
	 * Request code for the capture launch; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int REQUEST_CODE = 111;

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_handscan, null);
		handlerView = view.findViewById(R.id.layout_handler);
		contentView = view.findViewById(R.id.layout_content);
		ivScan = (ImageView) view.findViewById(R.id.iv_scan);
		ivScan.setOnClickListener(clickListener);

		// The "qc_new" receiver is registered on the hosting activity each time the view is
		// created, and unregistered when the view is destroyed. It only logs the "data" extra.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("qc_new");
		getActivity().registerReceiver(receiveBroadCast,intentFilter);

		return view;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // Only a tap on the scan image starts a scan.
            if (v == ivScan) {
				startScan();
			}
		}
	};

	private ReceiveBroadCast receiveBroadCast;

	@Override
	public void onPause() {
	    super.onPause();
    }

	@Override
	public void onDestroyView() {
		// This pairs with the registration in onCreateView, so exactly one receiver is registered
		// for each created view.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("debug", "qc requestCode = " + requestCode);
		Log.d("debug", "qc resultCode = " + resultCode);
		// resultCode is only logged, so any result with this request code and non-null data is
		// processed.
		if (requestCode == REQUEST_CODE && data != null) {
			Bundle extras = data.getExtras();
			String msg = extras.getString("result");
			Log.d("debug", "qc msg = " + msg);
			// Strings shorter than 48 characters are ignored. From a longer string only the first
			// 48 characters are used, which fill the 24-byte array.
			if(msg.length() >= 48 ){
				if(SjsyApplication.DeviceControl != null){
					byte[] send = new byte[24];
					Conversion.hexStringtoByte(msg.substring(0,48),send);
					SjsyApplication.wifiGroupCQ(send);
				}
			}
		}
	}

	private void requestCameraPermission() {
		// Below Android M there are no runtime permissions, so the scan starts at once.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			String permissions[] = { Manifest.permission.CAMERA ,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				// When a rationale should be shown, only a toast appears: no permission request is
				// made and no scan starts.
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
					Toast.makeText(getActivity(), "用户曾拒绝打开相机权限", Toast.LENGTH_SHORT).show();
				} else {
					// Camera and both storage permissions are requested together under
					// REQUEST_PERMISSIONS.
					ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_PERMISSIONS);
				}
			}
			else
			{
				startScan();
			}
		} else {
			startScan();
		}
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("debug", "test requestCode = " + requestCode);
		Log.d("debug", "test grantResults = " + grantResults);
		// Only the first result is checked, which is CAMERA because it comes first in the
		// requested array.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.d("debug", "test can scanf device");
			startScan();
		} else {
			// Permission Denied
			Log.d("debug", "test can not scanf device");
		}
	}

	public void startScan() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String resultCode =  intent.getStringExtra("data");
			Log.d("debug", "qc resultCode = " + resultCode);
		}
	}

}
