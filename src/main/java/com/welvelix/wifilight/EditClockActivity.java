/*
 * Lets the user set a start time, an end time and the repeat days for a Clock, then hands it back
 * to the calling screen. onCreate creates a new Clock when the action extra is "add" and otherwise
 * takes one from the "clock" extra. It fills four cyclic wheels with two-digit labels and places
 * them at the clock's current values. The wheel listener and the repeat dialog write each change
 * straight into that one clock object. Save marks it enabled and returns it under "clock" with
 * RESULT_OK, while delete returns RESULT_OK with no extra.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.wifilight.domain.Clock;
import com.welvelix.wifilight.util.LogUtil;
import com.welvelix.wifilight.view.wheelview.ArrayWheelAdapter;
import com.welvelix.wifilight.view.wheelview.OnWheelChangedListener;
import com.welvelix.wifilight.view.wheelview.WheelAdapter;
import com.welvelix.wifilight.view.wheelview.WheelView;

public class EditClockActivity extends Activity {
	private static final String TAG = EditClockActivity.class.getSimpleName();
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvSave;
	private WheelView wvStartHour;
	private WheelView wvStartMinute;
	private WheelView wvEndHour;
	private WheelView wvEndMinute;
	private TextView tvRepeat;
	private View delLayout;
	private Button btnDelete;
	private Button btn_device;
	
	private WheelAdapter sHAdapter;
	private WheelAdapter sMAdapter;
	private WheelAdapter eHAdapter;
	private WheelAdapter eMAdapter;
	
	/**
	 * Labels are index-aligned, so the item at index i always reads as the number i; this lets
	 * wheel positions be used as clock values.
	 */
	private String[] hourItems = new String[24];
	private String[] minuteItems = new String[60];
	
	/**
	 * The single object that every listener edits in place; it is what save sends back.
	 */
	private Clock clock;
	private String action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editclock);
		
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSave = (TextView) findViewById(R.id.tv_right);
		
		wvStartHour = (WheelView) findViewById(R.id.start_hour);
		wvStartMinute = (WheelView) findViewById(R.id.start_minute);
		
		wvEndHour = (WheelView) findViewById(R.id.end_hour);
		wvEndMinute = (WheelView) findViewById(R.id.end_minute);
		
		tvRepeat = (TextView) findViewById(R.id.tv_repeat);
		delLayout = findViewById(R.id.layout_del);
		btnDelete = (Button) findViewById(R.id.btn_del);
		btn_device = (Button) findViewById(R.id.btn_device);

		// Any value other than "add", including a missing extra, takes the edit path, which
		// expects a serialized Clock under "clock".
		action = getIntent().getStringExtra("action");
		if("add".equals(action)){
			clock = new Clock();
			// INVISIBLE rather than GONE, so the hidden delete button still takes up its space in
			// the layout.
			btnDelete.setVisibility(View.INVISIBLE);
		}
		else{
			clock = (Clock)getIntent().getSerializableExtra("clock");
		}
		
		ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.clock);
		
		tvSave.setVisibility(View.VISIBLE);
		tvSave.setText(R.string.save);
		
		ivBack.setOnClickListener(clickListener);
		tvSave.setOnClickListener(clickListener);
		tvRepeat.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		btn_device.setOnClickListener(clickListener);
		// Runs 60 times to fill the minutes; hours only take the first 24 indices. "%02d" turns 7
		// into "07".
		for(int i=0;i<minuteItems.length;i++)
		{
			if(i<hourItems.length){
				hourItems[i] = String.format("%02d", i);
			}
			
			minuteItems[i] = String.format("%02d", i);
		}
		
		sHAdapter = new ArrayWheelAdapter<String>(hourItems);
		sMAdapter = new ArrayWheelAdapter<String>(minuteItems);
		
		wvStartHour.setAdapter(sHAdapter);
		wvStartMinute.setAdapter(sMAdapter);
		
		// Cyclic wheels wrap around, so scrolling past 23 returns to 00.
		wvStartHour.setCyclic(true);
		wvStartMinute.setCyclic(true);
		
		eHAdapter = new ArrayWheelAdapter<String>(hourItems);
		eMAdapter = new ArrayWheelAdapter<String>(minuteItems);
		
		wvEndHour.setAdapter(eHAdapter);
		wvEndMinute.setAdapter(eMAdapter);
		
		wvEndHour.setCyclic(true);
		wvEndMinute.setCyclic(true);

		// Because labels match their indices, a startHour of 7 selects item "07". The change
		// listeners are attached only after these four positions are set.
		wvStartHour.setCurrentItem(clock.startHour);
		wvStartMinute.setCurrentItem(clock.startMinute);
		wvEndHour.setCurrentItem(clock.endHour);
		wvEndMinute.setCurrentItem(clock.endMinute);

		// Shows the chosen days as text built by Clock from the repeat flags.
		tvRepeat.setText(clock.getSelectDay(getApplication()));
		
		wvStartHour.addChangingListener(changedListener);
		wvStartMinute.addChangingListener(changedListener);
		wvEndHour.addChangingListener(changedListener);
		wvEndMinute.addChangingListener(changedListener);
		LogUtil.showMsg(TAG+" onCreate action:"+action+",clock:"+clock);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(v==ivBack)
			{
				finish();
			}
			else if(v==tvSave)
			{
				// Saving always enables the clock, whatever its state was before.
				clock.enable = true;

                Intent resultIntent = new Intent(); 
                // By now the clock already holds every wheel and repeat change, because the
                // listeners wrote them as they happened.
                resultIntent.putExtra("clock", clock);
                EditClockActivity.this.setResult(Activity.RESULT_OK, resultIntent);
    			EditClockActivity.this.finish();
			}
			else if(v==btn_device)
			{
				//跳转选择设备的界面
				Intent deviceActivityIntent = new Intent(EditClockActivity.this, TimeSelectDevice.class);
				// Started without a result request, so nothing comes back to this screen from the
				// device picker.
				EditClockActivity.this.startActivity(deviceActivityIntent);
			}
			else if(v==btnDelete)
			{
                // The result has no "clock" extra, so the caller has to tell a delete from a save
                // by that missing extra.
                Intent resultIntent = new Intent(); 
                EditClockActivity.this.setResult(Activity.RESULT_OK, resultIntent);
    			EditClockActivity.this.finish();
			}
			else if(v==tvRepeat)
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(EditClockActivity.this);
				dlg.setTitle(R.string.title_select_day);
				dlg.setIcon(android.R.drawable.ic_dialog_info);
				DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) 
					{
						// which is the index into clock.repeat. Because that same array is the
						// dialog's checked state, each tick is stored at once, even if the dialog
						// is closed without OK.
						clock.repeat[which] = isChecked;
					}
				};
				// The entries of arr_week and the slots of clock.repeat must line up by position,
				// since the dialog index is used directly as the repeat index.
				dlg.setMultiChoiceItems(R.array.arr_week, clock.repeat, listener);
				dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Only the label refresh waits for OK; the flags were already changed by
						// the tick listener.
						tvRepeat.setText(clock.getSelectDay(getApplication()));
					}
				});
				dlg.create().show();
			}
		}
	};
	
	private OnWheelChangedListener changedListener = new OnWheelChangedListener()
	{
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) 
		{
			if(wheel==wvStartHour)
			{
				// Parsing the label gives back newValue itself, e.g. "09" becomes 9.
				clock.startHour=Integer.valueOf(hourItems[newValue]);
			}
			else if(wheel==wvStartMinute)
			{
				clock.startMinute=Integer.valueOf(minuteItems[newValue]);
			}
			else if(wheel==wvEndHour)
			{
				clock.endHour=Integer.valueOf(hourItems[newValue]);
			}
			else if(wheel==wvEndMinute)
			{
				clock.endMinute=Integer.valueOf(minuteItems[newValue]);
			}
		}
	};
}
