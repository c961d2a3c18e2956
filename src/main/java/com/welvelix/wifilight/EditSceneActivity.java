/*
 * Creates or edits a Scene: its icon, name, on/off flag, selected lights, groups and control
 * action. The result goes back to the caller under "wifiscene" with RESULT_OK. Working state lives
 * in static fields that code outside this instance can reach: sceneDevice, the 24-byte sceneData
 * and SjsyApplication.TimeSelectLED. onCreate clears these and, when editing, refills the light
 * selection from the scene. Picker screens are launched with request codes 100 (icon), 101
 * (control), 102 (group) and REQ_CODE_EDIT (lights). onActivityResult and onResume copy their
 * results back into sceneDevice and the count labels. Save refuses to finish until at least one
 * light and some action data exist.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.domain.Scene;
import com.welvelix.wifilight.fragment.SceneFragment;

import java.util.Arrays;

public class EditSceneActivity extends Activity
{
    private static final String TAG = "EditSceneActivity";
	
	/**
	 * Values of the "action" extra; ACTION_ADD is also the default when the extra is missing.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_EDIT = 2;
	
	/**
	 * The request code used when launching the light picker.
	 */
	private static final int REQ_CODE_EDIT = 0x02;
	private static final int REQ_CODE_ADD = 0x01;
	private static final int REQ_CODE_ADD_DEVICE=0x03;
	
	/**
	 * The scene being built or edited; it is static and replaced on every onCreate.
	 */
	public static Scene sceneDevice;
	public static boolean sceneFlag;
	static String groupmac;
	static String groupdevice;
	/**
	 * Action bytes for the scene. A non-zero first byte is read throughout as "new action data
	 * present", and the array is zeroed on every onCreate.
	 */
	static byte[] sceneData = new byte[24];

	private ImageView ivBack;
	private TextView tvTitle;
	private EditText etName;
	private ImageView choice_select;
	private ImageView iv_icon;
	private ImageView iv_add_device;
	private ImageView iv_add_group;
	private ImageView iv_add_control;
	private ImageView iv_add_control_logo;
	private TextView iv_add_control_name;
	private TextView iv_device_num;
	private TextView iv_group_num;
	private LinearLayout layoutAction;
	private Button btn_save;
	
	private int action;
	private int iconRes;
	private int iconResLogo;
	private String iconResLogoText;
	
	/** 每个GriDivew的列间距 */
	private final int GRIDVIEWITEMSPACE = 6;
	/**	每个GridView的宽度 */
	private final int GRIDVIEWITEMWIDTH = 380;
	
	private String[] names = {"厨房","卧室","浴室", "卫生间","餐厅","客厅","办公","会议","商店",
			"书房","泳池","KTV","讲座","聚餐","节日","生日","工厂","机场","小区","学校",};
	/**
	 * The first twenty entries line up by index with names; the ones after that have no matching
	 * name.
	 */
	private int[] icons = {R.mipmap.ic_group_kitchen,R.mipmap.ic_group_bedroom,R.mipmap.ic_group_bathroom,
			R.mipmap.ic_group_toilet ,R.mipmap.ic_group_dining,R.mipmap.ic_group_living,
			R.mipmap.ic_group_office,R.mipmap.ic_group_huiyi,R.mipmap.ic_group_shop,R.mipmap.ic_group_shufang,
			R.mipmap.ic_group_yongchi,R.mipmap.ic_group_ktv,R.mipmap.ic_group_jiangzuo,
			R.mipmap.ic_group_jucan,R.mipmap.ic_group_jieri,R.mipmap.ic_group_birthday,R.mipmap.ic_group_factory
			,R.mipmap.ic_group_plane,R.mipmap.ic_group_xiaoqu,R.mipmap.ic_group_school,
			R.mipmap.irain_aa,R.mipmap.irain_bb,R.mipmap.irain_cc,R.mipmap.irain_dd,R.mipmap.irain_ee,
			R.mipmap.irain_ff,R.mipmap.irain_eight,R.mipmap.irain_four,R.mipmap.irain_gg,R.mipmap.irain_night,R.mipmap.irain_one
		 	,R.mipmap.irain_seven,R.mipmap.irain_six,R.mipmap.irain_ten,R.mipmap.irain_three,R.mipmap.irain_two,};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editscene);
		
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etName = (EditText) findViewById(R.id.et_scene_name);
		iv_add_control=(ImageView) findViewById(R.id.iv_add_control_sences);
		layoutAction = (LinearLayout) findViewById(R.id.layout_action);
		iv_icon=(ImageView) findViewById(R.id.iv_icon);
	    iv_add_control_logo=(ImageView) findViewById(R.id.iv_add_control_logo);
		iv_add_control_name=(TextView) findViewById(R.id.iv_add_control_name);
		iv_group_num=(TextView) findViewById(R.id.iv_group_num);
		iv_device_num=(TextView) findViewById(R.id.iv_device_num);
		iv_add_group=(ImageView) findViewById(R.id.iv_add_group_scene);
		iv_add_device=(ImageView) findViewById(R.id.iv_add_device);
		choice_select=(ImageView) findViewById(R.id.choice_select);
		btn_save=(Button) findViewById(R.id.btn_save);
		
		btn_save.setOnClickListener(clickListener);
		choice_select.setOnClickListener(clickListener);
		iv_group_num.setOnClickListener(clickListener);
		iv_device_num.setOnClickListener(clickListener);
		iv_add_group.setOnClickListener(clickListener);
		iv_add_device.setOnClickListener(clickListener);
		iv_icon.setOnClickListener(clickListener);
		ivBack.setOnClickListener(clickListener);
		iv_add_control.setOnClickListener(clickListener);

		// Both buffers are cleared before the intent is read, so an add starts with nothing
		// selected and an edit starts only from the scene's stored lights.
		Arrays.fill(sceneData,(byte)0);
		Arrays.fill(SjsyApplication.TimeSelectLED,(byte)0);
		action = getIntent().getIntExtra("action", ACTION_ADD);
		ivBack.setImageResource(R.mipmap.back);
		if(action==ACTION_ADD)
        {
            tvTitle.setText(R.string.add_scene);
            sceneDevice=new Scene();
			// selectid "1" means on and is paired with the choice_on image; the toggle below flips
			// it between "1" and "0".
			sceneDevice.selectid = "1";
			choice_select.setBackgroundResource(R.mipmap.choice_on);
            // The default icon for a new scene until one is picked through request 100.
            iconRes=R.mipmap.ic_group;
		}
		else
		{
			// Edit path: iconres holds a drawable resource id stored as a decimal string, and
			// parseInt throws if it is not numeric.
			sceneDevice = (Scene) getIntent().getSerializableExtra("wifiscene");
			
			iconRes=Integer.parseInt(sceneDevice.iconres);
			iv_icon.setImageResource(iconRes);
			
            tvTitle.setText(R.string.edit_scene);
            if(sceneDevice.name !=null)
            {
            etName.setText(sceneDevice.name);
            }
            if(sceneDevice.deviceicon !=null)
            {
                // deviceicon also stores a resource id as text. The switch maps each known
                // function icon to its label. An id not listed leaves iconResLogoText null, so the
                // label shows empty.
                iconResLogo=Integer.parseInt(sceneDevice.deviceicon);
                iv_add_control_logo.setImageResource(iconResLogo);
                switch(iconResLogo)
                {
                case R.mipmap.ic_function_diycolor:
                    iconResLogoText =  (String) getResources().getText(R.string.iraindiycolor);
                    iv_add_control_name.setText(iconResLogoText);
                    break;
                case R.mipmap.ic_function_remote_control:
                    iconResLogoText = (String) getResources().getText(R.string.irainctl);
                    break;
                case R.mipmap.ic_function_color:
                    iconResLogoText = (String) getResources().getText(R.string.irainColir);
                    iv_add_control_name.setText(iconResLogoText);
                    break;
                case R.mipmap.ic_function_light:
                    iconResLogoText = (String) getResources().getText(R.string.irainLight);
                    iv_add_control_name.setText(iconResLogoText);
                    break;
                case R.mipmap.ic_function_temp:
                    iconResLogoText = (String) getResources().getText(R.string.irainWarn);
                    iv_add_control_name.setText(iconResLogoText);
                    break;
                case R.mipmap.ic_function_group:
                    iconResLogoText = (String) getResources().getText(R.string.irainfun);
                    break;
                case R.mipmap.ic_function_dmx:
                    iconResLogoText = (String) getResources().getText(R.string.iraindmx);
                    break;
                }
                iv_add_control_name.setText(iconResLogoText);
            }
			// Rebuilds the light selection in TimeSelectLED from the scene's stored device string,
			// so the count shown in onResume matches the saved scene.
			Conversion.hexStringtoByte(sceneDevice.device, SjsyApplication.TimeSelectLED);
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(v==ivBack)
			{
				EditSceneActivity.this.finish();
			}
			else if(v==iv_add_control) 
			{
					// Eight bytes of group light bits, decoded from the scene's groupdevice
					// string.
					byte[] groupDevice = new byte[8];
					Conversion.hexStringtoByte(sceneDevice.groupdevice, groupDevice);
					
					// Goes on only if a light is picked directly or through a group; otherwise it
					// shows a toast and stays on this screen.
					if(SjsyApplication.getLED_NUM(SjsyApplication.TimeSelectLED)!=0 || SjsyApplication.getLED_NUM(groupDevice)!=0){
						
						
					}else {
						Toast.makeText(getApplicationContext(),R.string.irainSelectDevice,Toast.LENGTH_SHORT).show();
						return;
					}
					
					// functionNum becomes the bitwise OR of both selections byte by byte. For
					// example, a group byte of 0x01 and a direct byte of 0x04 give 0x05. Only the
					// first 8 bytes are merged.
					Arrays.fill(SjsyApplication.functionNum,(byte)0);
					for(int i=0;i<8;i++){
						SjsyApplication.functionNum[i] |= groupDevice[i];
						SjsyApplication.functionNum[i] |= SjsyApplication.TimeSelectLED[i];
					}
					
					Intent i = new Intent(EditSceneActivity.this, sceneDeviceSelect.class);
					// Request 101 is handled in onActivityResult, which applies its result only
					// when sceneData holds new action data.
					EditSceneActivity.this.startActivityForResult(i, 101);
					
				
			}
			else if(v==iv_add_device || v==iv_device_num) 
			{
				Intent in = new Intent(EditSceneActivity.this, TimeSelectDevice.class);
				EditSceneActivity.this.startActivityForResult(in, REQ_CODE_EDIT);
			}
			else if(v==iv_icon) 
			{
				Intent iconIntent = new Intent(EditSceneActivity.this,GroupIconActivity.class);
				startActivityForResult(iconIntent, 100);
			}
			else if(v==iv_add_group || v==iv_group_num) 
			{
					Intent teamIntnet = new Intent(EditSceneActivity.this,selectGroupscens.class);
					// The extra keys are spelled exactly as written, and the same keys are read
					// back under request 102.
					teamIntnet.putExtra("gproumac", sceneDevice.groupid);
					teamIntnet.putExtra("gproudevie", sceneDevice.groupdevice);
	                startActivityForResult(teamIntnet, 102);
			}
			else if(v==choice_select) 
			{
				// Assumes selectid is a numeric string; a scene loaded with a null or non-numeric
				// selectid would throw here.
				if(Integer.parseInt(sceneDevice.selectid) == 1)
				{
					sceneDevice.selectid = "0";
					choice_select.setBackgroundResource(R.mipmap.choice_off);
				}
				else
				{
					sceneDevice.selectid = "1";
					choice_select.setBackgroundResource(R.mipmap.choice_on);
				}
			}
			else if(v==btn_save)
			{
				// Holds the scene's previously saved action bytes, used below to decide whether
				// any action exists.
				byte[] allLedDevice = new byte[8];
				byte[] sceneColor =new byte[24];
				Conversion.hexStringtoByte(sceneDevice.groupdevice, allLedDevice);
				Conversion.hexStringtoByte(sceneDevice.savedata, sceneColor);

				if(SjsyApplication.getLED_NUM(SjsyApplication.TimeSelectLED)!=0 || SjsyApplication.getLED_NUM(allLedDevice)!=0){
					
				}else {
					Toast.makeText(getApplicationContext(),R.string.irainSelectDevice,Toast.LENGTH_SHORT).show();
					return;
				}
				// An action must exist, either freshly made in sceneData or already stored in
				// savedata; if both first bytes are zero, save stops with a toast.
				if(sceneData[0]==0&&sceneColor[0]==0){
					Toast.makeText(getApplicationContext(),R.string.irainCreatAction,Toast.LENGTH_SHORT).show();
					return;
				}else{
				// Stores the full current light selection as hex, replacing whatever device string
				// the scene had.
				sceneDevice.device = Conversion.BytetohexString(SjsyApplication.TimeSelectLED, SjsyApplication.TimeSelectLED.length);
				sceneDevice.iconres = Integer.toString(iconRes);
                // If no control was ever chosen or loaded, iconResLogo is still 0, so "0" is
                // stored.
                sceneDevice.deviceicon = Integer.toString(iconResLogo);
                sceneDevice.name = etName.getText().toString();
				// The stored savedata is replaced only when new action data exists; otherwise the
				// old action is kept.
				if(sceneData[0]!=0)
				{
					sceneDevice.savedata=Conversion.BytetohexString(sceneData, sceneData.length);
				}
				
				// This intent only carries the bundle back through setResult; nothing is started
				// with it.
				Intent iintent = new Intent(EditSceneActivity.this,SceneFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("wifiscene",sceneDevice);
                iintent.putExtras(bundle);
				EditSceneActivity.this.setResult(RESULT_OK, iintent);
				EditSceneActivity.this.finish();
				}
			
			}
		}
	};

	/**
	 * 设置Activity返回结果的处理方法
	 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if(requestCode==REQ_CODE_ADD && resultCode==RESULT_OK)
				{
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView tv = new TextView(this);
					tv.setLayoutParams(lp);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setTextColor(getResources().getColor(R.color.black_80));
					tv.setTextSize(14f);
					tv.setText(names[0]);
					Drawable drawable = getResources().getDrawable(icons[0]);
			        //这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv.setCompoundDrawables(null, null, drawable, null);//画在右边
					layoutAction.addView(tv);
				}
				else if(requestCode==REQ_CODE_ADD_DEVICE && resultCode==RESULT_OK)
				{
					TextView tv = new TextView(this);
					tv.setText(names[0]);
					Drawable drawable = getResources().getDrawable(icons[0]);
					//这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv.setCompoundDrawables(null, null, drawable, null);//画在右边
					layoutAction.addView(tv);
				}
				else if(requestCode==100&&resultCode==RESULT_OK)
				{
					// A missing "iconRes" extra gives 0 here.
					iconRes=data.getIntExtra("iconRes", 0);
					iv_icon.setImageResource(iconRes);
				}
				else if(requestCode==101&&resultCode==RESULT_OK)
				{
					// The control choice is applied only if the control screen left non-zero
					// action data in sceneData.
					if(sceneData[0]!=0) {
						iconResLogo = data.getIntExtra("iconRes", 0);
						iconResLogoText = data.getStringExtra("iconResname");
						iv_add_control_name.setText(iconResLogoText);
						iv_add_control_logo.setImageResource(iconResLogo);
					}
				}
				else if(requestCode==102&&resultCode==RESULT_OK)
				{
					 // Takes the chosen group ids and group light bits. onResume then shows the
					 // group count from these values.
					 sceneDevice.groupid = data.getStringExtra("gproumac");
					 sceneDevice.groupdevice = data.getStringExtra("gproudevie"); 
				}
				
		}
		
		
		@Override
		protected void onResume() 
		{
			// Runs each time a picker closes, so the counts stay current. A count of zero shows as
			// blank instead of "0".
			int num=SjsyApplication.getLED_NUM(SjsyApplication.TimeSelectLED);
			if(num!=0)
			iv_device_num.setText(""+num);
			else{
				iv_device_num.setText("");
			}
			// The group count is shown only once a group id exists; until then the label keeps its
			// layout text.
			if(sceneDevice.groupid !=null){
				byte[] groupdevice=new byte[8];
				Conversion.hexStringtoByte(sceneDevice.groupdevice, groupdevice);
				int groupnum=SjsyApplication.getLED_NUM(groupdevice);
				if(groupnum!=0)
					iv_group_num.setText(""+groupnum);
				else{
					iv_group_num.setText("");
				}
			}
			super.onResume();
		}
		
	
}
