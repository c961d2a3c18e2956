/*
 * Hosts three tab fragments under a radio group and opens settings from a button. The fragments
 * are created once in onCreate and swapped into R.id.content by the checked-change listener, so
 * each tab reuses one instance. The first tab is shown by clicking the home radio button, which
 * runs the same listener.
 */
package com.welvelix.wifilight;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvelix.wifilight.fragment.FunctionFragment;
import com.welvelix.wifilight.fragment.HomeFragment;
import com.welvelix.wifilight.fragment.SceneFragment;
import com.welvelix.wifilight.util.LogUtil;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Evaluated at runtime, so a subclass logs under its own simple name.
	 */
	protected final String TAG=getClass().getSimpleName();
	
	private RadioGroup rgTab;
	private Button btnSetting;
	private RadioButton rbTabHome;

	private FragmentManager fragmentManager;
	private Fragment homeFragment;
	private Fragment sceneFragment;
	private Fragment funFragment;

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			// Each tab change replaces whatever fragment is in R.id.content; an id matching no tab
			// commits an empty transaction.
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			if (id == R.id.rb_home) {
				
				transaction.replace(R.id.content, homeFragment);
			} else if (id == R.id.rb_scene) {
				
				transaction.replace(R.id.content, sceneFragment);
			} else if (id == R.id.rb_fun) {
				
				transaction.replace(R.id.content, funFragment);
			}
			
			transaction.commit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		rgTab = (RadioGroup) findViewById(R.id.rg_tab);
		rbTabHome = (RadioButton) findViewById(R.id.rb_home);
		btnSetting = (Button) findViewById(R.id.btn_setting);

		// Uses the framework FragmentManager, which matches the android.app.Fragment fields below.
		fragmentManager = getFragmentManager();
		homeFragment = new HomeFragment();
		sceneFragment = new SceneFragment();
		funFragment = new FunctionFragment();
		rgTab.setOnCheckedChangeListener(checkedChangeListener);
		btnSetting.setOnClickListener(this);
		// Checking the home button fires checkedChangeListener, which commits the first fragment
		// transaction; the listener must be registered before this call.
		rbTabHome.performClick();
	}

	@Override
	public void onClick(View view) {
		if (view == btnSetting) {
			Intent mIntent = new Intent(this, SettingActivity.class);
			this.startActivity(mIntent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.showMsg(TAG + " onDestroy-------");
	}

}
