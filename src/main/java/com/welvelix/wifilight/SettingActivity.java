/*
 * Hosts four tabbed screens for finding and managing devices and keeps the device SDK connected
 * while the screen is in the foreground. Checking a tab in the radio group swaps the matching
 * fragment into the content area and updates the title. The search button is visible only on the
 * auto-search tab; pressing it sends a broadcast. Each time the activity resumes, it starts the
 * local connection and logs in to the outer network if either is down.
 */
package com.welvelix.wifilight;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvelix.wifilight.fragment.AutoSearchFragment;
import com.welvelix.wifilight.fragment.DeviceFragment;
import com.welvelix.wifilight.fragment.HandScanFragmentnew;
import com.welvelix.wifilight.fragment.SelectModeFragment;
import com.welvelix.wifilight.util.LogUtil;

import io.xlink.wifi.sdk.XlinkAgent;

public class SettingActivity extends FragmentActivity implements View.OnClickListener {
	
	protected final String TAG = getClass().getSimpleName();
	private RadioGroup rgTab;
	private RadioButton rbTabDevice;
	private RadioButton rbTabAutoSearch;
	private RadioButton rbTabHandSearch;
    private RadioButton rbTabSelectMode;
	private ImageView ivBack;
    private TextView tvTitle;
    private Button search;
    
    /**
     * The four fragments are created once in `onCreate` and reused on every tab switch, so
     * switching back shows the same instance.
     */
    private FragmentManager fragmentManager;
    private Fragment deviceFragment;
    private Fragment autoSearchFragment;
    private Fragment handScanFragment;
    private Fragment selectModeFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		ivBack = (ImageView)findViewById(R.id.iv_left);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        search = (Button)findViewById(R.id.iv_right);
		rgTab = (RadioGroup)findViewById(R.id.rg_tab);
		rbTabDevice = (RadioButton)findViewById(R.id.rb_device);
		rbTabAutoSearch = (RadioButton)findViewById(R.id.rb_as);
		rbTabHandSearch = (RadioButton)findViewById(R.id.rb_hs);
        rbTabSelectMode = (RadioButton)findViewById(R.id.rb_ms);
		fragmentManager = getFragmentManager();
        deviceFragment = new DeviceFragment();
        autoSearchFragment = new AutoSearchFragment();
        handScanFragment = new HandScanFragmentnew();
        selectModeFragment = new SelectModeFragment();
		rgTab.setOnCheckedChangeListener(checkedChangeListener);
        ivBack.setOnClickListener(this);
        search.setOnClickListener(this);

        search.setVisibility(View.INVISIBLE);

		ivBack.setImageResource(R.mipmap.back);
		
        // Checking the auto-search tab here fires `checkedChangeListener`, so the screen opens on
        // the auto-search fragment with its title set and the search button visible.
        rbTabAutoSearch.performClick();
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A transaction is committed even when `checkedId` matches no tab; in that case it
			// carries no replace and the current content stays.
			FragmentTransaction ft = fragmentManager.beginTransaction();


            // The button is hidden first so that only the auto-search branch makes it visible
            // again; the other tabs leave it hidden.
            search.setVisibility(View.INVISIBLE);
			if (checkedId == R.id.rb_device) {
				tvTitle.setText(R.string.device_list);
				ft.replace(R.id.content, deviceFragment);
			} else if (checkedId == R.id.rb_as) {
				tvTitle.setText(R.string.auto_search);
                search.setVisibility(View.VISIBLE);
				ft.replace(R.id.content, autoSearchFragment);
			} else if (checkedId == R.id.rb_hs) {
				tvTitle.setText(R.string.hand_scan);
				ft.replace(R.id.content, handScanFragment);
			} else if (checkedId == R.id.rb_ms) {
				tvTitle.setText(R.string.select_mode);
				ft.replace(R.id.content, selectModeFragment);
			}
			ft.commit();
		}
	};

	@Override
	public void onClick(View v) {
		if(v == ivBack){
			finish();
		} else if(v == search){
			// The broadcast carries no extras; any receiver registered for this action starts the
			// search.
			Intent intent = new Intent();
			intent.setAction("com.szirain.search");
			sendBroadcast(intent);
		}
	}

    @Override
    protected void onPause() {
        Log.d("debug", "onPause");
        super.onPause();
    }

    /**
     * Runs on every return to the foreground, not just the first. Each link is checked separately,
     * so only the one that is down is restarted.
     */
    @Override
    protected void onResume() {
        Log.d("debug", "onResume");

        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            Log.d("debug", "XlinkAgent.getInstance().isConnectedLocal()");
            XlinkAgent.getInstance().start();
        }

        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
            // Logs in with the app id and auth values held by the application object.
            XlinkAgent.getInstance().login(
                    SjsyApplication.getApp().getAppid(),
                    SjsyApplication.getApp().getAuth());
            Log.d("debug", "XlinkAgent.getInstance().isConnectedOuterNet()");
        }

        // `super.onResume` is called only after the SDK calls have been issued.
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		// Only logs; the SDK connection started in `onResume` is not stopped here.
		super.onDestroy();
        LogUtil.showMsg(TAG + " onDestroy-------");
	}
}
