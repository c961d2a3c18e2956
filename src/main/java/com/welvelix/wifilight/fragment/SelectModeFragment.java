package com.welvelix.wifilight.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.wifilight.R;
import com.welvelix.wifilight.WiFiFragment;

/**
 * The "select mode" tab of SettingActivity. AP mode is the one setup mode: it opens WiFiFragment.
 */
public class SelectModeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_mode, container, false);
		view.findViewById(R.id.btn_ap_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WiFiFragment.class));
			}
		});
		return view;
	}
}
