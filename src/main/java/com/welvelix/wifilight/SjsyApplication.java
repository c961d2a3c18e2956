/*
 * Boots the lighting app and carries its shared state and device command layer. onCreate loads
 * saved light records, picks the device to control (DeviceControl), starts the xlink SDK
 * connection and login, schedules handler loops, registers a minute-tick timer receiver and binds
 * the timer service. The static command helpers fill a 24-byte frame, and most of them put the low
 * byte of the sum of bytes 0–22 into byte 23, then pass it to sendData for DeviceControl. SDK
 * callbacks feed incoming pipe data through ayx_ri_data, which checks a 72-byte frame's sum,
 * updates ledDatas and the store, then broadcasts it and forwards it to the single registered
 * OnDeviceMessage listener. Nearly all state is static, so onCreate must run before any helper,
 * listener or handler is used.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.welvelix.wifilight.database.bdData;
import com.welvelix.wifilight.database.wifiDevice;
import com.welvelix.wifilight.database.wifiGroup;
import com.welvelix.wifilight.database.wifiMainDevice;
import com.welvelix.wifilight.database.wifiTime;
import com.welvelix.wifilight.domain.Scene;
import com.welvelix.wifilight.domain.ledData;
import com.welvelix.wifilight.fragment.AutoSearchFragment;
import com.welvelix.wifilight.util.RoundedBitmapDisplayer;
import com.welvelix.wifilight.xlink.Constant;
import com.welvelix.wifilight.xlink.bean.Device;
import com.welvelix.wifilight.xlink.http.HttpManage;
import com.welvelix.wifilight.xlink.manage.DeviceManage;
import com.welvelix.wifilight.xlink.util.CrashHandler;
import com.welvelix.wifilight.xlink.util.SharedPreferencesUtil;
import com.welvelix.wifilight.xlink.util.XlinkUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * Acts as the SDK's XlinkNetListener as well as the Application: onCreate registers this instance
 * with XlinkAgent, so start, login, disconnect, device state, pipe data and event callbacks all
 * arrive on methods of this class.
 */
public class SjsyApplication extends Application implements XlinkNetListener {
	private static final String TAG = "SjsyApplication";
	/**
	 * Written only by the login success callback in getAppid, through setAccessToken;
	 * getAccessToken hands it to callers.
	 */
	private String accessToken;
	private Activity currentActivity;
	private static Context appContext;
	public static MediaPlayer soundPlayer;
	private  ReceiveBroadCastTime receiveBroadCastTime;
	/**
	 * Re-entry guard for the pipe data callbacks: it is true while ayx_ri_data runs, and a frame
	 * that arrives during that time is dropped rather than queued.
	 */
	public boolean led_back;

	public String versionName;
	public int versionCode;
	public String packageName;
	/**
	 * Names of the SharedPreferences files: MODE for modifyMode and getMode, the database file for
	 * modifydatabase and getdatabase, the DMX file for the MAC-prefixed keys, and the color file
	 * for ColorValueChange.
	 */
	private static final String FILE_MODE = "MODE";
	private static final String FILE_DataBase = "irainDataBase";
	private static final String dmaSetting = "ayx_dma_Value";
	private static final String ColorSetting = "ColorValue";

	public static byte[] PasswordByte = new byte[2];
	/**
	 * 8-byte light bitmap that ayx_ri_data rebuilds after a search reply, from either the stored
	 * selection or the OR of active group maps, depending on the saved mode.
	 */
	public static byte[] functionNum = new byte[8];
	public static bdData deviceService;
	private static wifiTimeService mwifiTimeService;
	public static boolean InitFlag = false;
	public static boolean toastFlag = false;
	public static int dmxaddr = 1;
	/**
	 * Set in onCreate to the id of the last timer record loaded for DeviceControl, or 0 when there
	 * is none.
	 */
	public static int TimeCout = 0;
	/**
	 * Set in ayx_ri_data to the id of the last group record for DeviceControl.
	 */
	public static int GroupCout = 0;
	/**
	 * Replaced in onCreate by the list from DeviceManage; the earlier clear() empties the initial
	 * list object, not the new one.
	 */
	public static ArrayList<Device> devices = new ArrayList<Device>();
	/**
	 * Timers for DeviceControl, loaded once in onCreate; receiverTimer scans this list on every
	 * minute tick and can rewrite entries.
	 */
	public static ArrayList<wifiTime> wifiTimeData = new ArrayList<wifiTime>();
	/**
	 * Created in onCreate. name is an 8-byte presence map for 64 lights (one bit per light),
	 * HardWare holds 64 per-light bytes, and selectLED holds the current selection map.
	 */
	public static ledData ledDatas ;
	public static String ledName = "LED";
	public static byte[] TimeSelectLED = new byte[8];
	
	/** 保存在手机里的SharedPreferences */
	public static SharedPreferences sharedPreferences;
	/** 用户名 */
	private static String id;
	// 登录账号
	public static String login_string;
	/** An instance of the application */
	private static SjsyApplication instance;
	/**
	 * Points to the same object as instance; both are set in onCreate, and getApp returns this
	 * one.
	 */
	private static SjsyApplication application;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * Target of every static send helper. While it is null the helpers still build their frames
	 * but send nothing.
	 */
	public static Device DeviceControl;
	/**
	 * Cursor into the DeviceManage list for handler message 2; it advances one device per run and
	 * wraps to 0 after the last one.
	 */
	private static int deviceCount = 0;
	/**
	 * Listener list that setDeviceMessage clears before adding, so it holds at most one entry; the
	 * SDK callbacks iterate over it.
	 */
	private static ArrayList<OnDeviceMessage> mDeviceMessage;

	public boolean auth;
	/**
	 * Gate for ayx_ri_data: while false, every incoming pipe frame is ignored, including its
	 * broadcast.
	 */
	public static boolean all_tip = false;

	/**
	 * Static credentials loaded from preferences in onCreate. The instance setters setAppid and
	 * setAuth write these same static fields.
	 */
	public static int appid;
	public static String authKey;

	// 智能时钟刷新界面接口
    private static ArrayList<timeUpUI> mtimeUpUI;
	/**
	 * Callback run on every minute tick with true; settimeUpUI keeps only the most recent
	 * listener.
	 */
	public interface timeUpUI {
		void timeup(boolean phoneshot);
	}
	
	// 绑定定时服务
	    private ServiceConnection mServiceConnection = new ServiceConnection() {
	      // The cast assumes the binder comes from wifiTimeService's LocalBinder, which is what
	      // bindService in onCreate requests.
	      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
	        mwifiTimeService = ((wifiTimeService.LocalBinder) iBinder).getService();
	        Log.d("debug", "wifiTimeService initialize!");
	      }

	      public void onServiceDisconnected(ComponentName name) {
	    	  // Cleared when the service process goes away, so any user of mwifiTimeService has to
	    	  // handle null.
	    	  mwifiTimeService = null;
	      }
	    };	

	// 每分钟触发一次，刷新界面并检查定时开关灯
	private final BroadcastReceiver receiverTimer = new BroadcastReceiver() {
		// Runs on ACTION_TIME_TICK, which Android delivers once a minute only to receivers
		// registered in code, as onCreate does.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				Log.d("debug", "action.equals(Intent.ACTION_TIME_TICK)");
				Log.d("debug", "rain time on");
				// mtimeUpUI is created in onCreate before this receiver is registered, so the list
				// exists by the time a tick arrives.
				for (int i = 0; i < mtimeUpUI.size(); i++) {
					mtimeUpUI.get(i).timeup(true);
				}
				if (wifiTimeData.size() != 0) {
					// A single timestamp is taken per tick, so every timer in the list is compared
					// against the same hour and minute.
					Time t = new Time();
					t.setToNow();
					for (int i = 0; i < wifiTimeData.size(); i++) {
						wifiTime timer = wifiTimeData.get(i);
						Log.d("debug", "wifiTimeData mac = " + timer.mac);
						Log.d("debug", "wifiTimeData id = " + timer.id);
						Log.d("debug", "wifiTimeData week = " + timer.week);
						Log.d("debug", "wifiTimeData onTimeH = " + timer.onTimeH);
						Log.d("debug", "wifiTimeData onTimeM = " + timer.onTimeM);
						Log.d("debug", "wifiTimeData offTimeH = " + timer.offTimeH);
						Log.d("debug", "wifiTimeData offTimeM = " + timer.offTimeM);
						Log.d("debug", "wifiTimeData selectDevice = " + timer.selectDevice);
						Log.d("debug", "wifiTimeData enable = " + timer.enable);
						Log.d("debug", "wifiTimeData sjsweek " + t.weekDay);
						Log.d("debug", "wifiTimeData openflag = " + timer.openflag);
						Log.d("debug", "wifiTimeData closeflag " + timer.closeflag);
						// The timer fields are stored as strings and parsed on every tick; a
						// non-numeric value throws NumberFormatException out of onReceive.
						if (Integer.parseInt(timer.enable) == 1) {
							int week = Integer.parseInt(timer.week);
							int onH = Integer.parseInt(timer.onTimeH);
							int onM = Integer.parseInt(timer.onTimeM);
							int offH = Integer.parseInt(timer.offTimeH);
							int offM = Integer.parseInt(timer.offTimeM);
							Log.d("debug", "clock t.hour \uff1d " + t.hour);
							Log.d("debug", "clock t.minute \uff1d " + t.minute);
							Log.d("debug", "clock onTimeH \uff1d " + onH);
							Log.d("debug", "clock onTimeM \uff1d " + onM);
							Log.d("debug", "clock offTimeH \uff1d " + offH);
							Log.d("debug", "clock offTimeM \uff1d " + offM);
							// With week 0 the timer runs on any day. For example, on 07:30 and off
							// 08:00 sends 0x11 at 07:30; at 08:00 it sends 0x12, sets enable to
							// "0" and saves the record, so the 08:01 tick skips it.
							if (week == 0) {
								// 单次定时，关灯后自动停用
								if (t.hour == onH && t.minute == onM) {
									SendClockTime((byte) 0x11, timer, (byte) 1);
								}
								if (t.hour == offH && t.minute == offM) {
									// 0x12 is sent while enable is still "1", because
									// SendClockTime copies timer.enable into byte 14 before the
									// next line clears it.
									SendClockTime((byte) 0x12, timer, (byte) 1);
									timer.enable = Integer.toString(0);
									deviceService.wifiTime_edit(timer);
									Log.d("debug", "wifiTimeData enable = " + timer.enable);
								}
							} else if (((1 << ((t.weekDay + 6) % 7)) & week) > 0) { // week bit 0 = Monday, weekDay 0 = Sunday
								Log.d("debug", "alamweek = " + week);
								// For repeating timers, identical on and off times skip both sends
								// for that minute. The one-shot branch above has no such check and
								// would send both.
								if (t.hour == onH && t.hour == offH && t.minute == onM
										&& t.minute == offM) {
									continue;
								}
								if (t.hour == onH && t.minute == onM) {
									SendClockTime((byte) 0x11, timer, (byte) 1);
								}
								if (t.hour == offH && t.minute == offM) {
									SendClockTime((byte) 0x12, timer, (byte) 1);
									Log.d("debug", "wifiTimeData enable = " + timer.enable);
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Replaces rather than adds, so only the last screen that registered gets minute ticks.
	 */
	public void settimeUpUI(timeUpUI listener) {
		mtimeUpUI.clear();
		mtimeUpUI.add(listener);
	}

	/**
	 * Clears the list whatever listener is passed, even if another one is registered.
	 */
	public void cleantimeUpUI(timeUpUI listener) {
		mtimeUpUI.clear();
	}

	// 存放 接口 OnDeviceMessage 指针
	public interface OnDeviceMessage {
		void Aiyunxun_onRecvPipeData(Device device, byte[] data);

		void Aiyuxun_DeviceNetStatus(XDevice device, int status);

		void Aiyuxun_onDeviceStateChanged(Device device, int status);

		void Aiyuxun_onRecvPipeSyncData(Device device, byte[] data);

		void Aiyuxun_onSendData(XDevice device, int status);

	}

	/**
	 * Single-slot registration: a new listener silently replaces the previous one.
	 */
	public void setDeviceMessage(OnDeviceMessage mMessage) {
		mDeviceMessage.clear();
		mDeviceMessage.add(mMessage);
	}

	/**
	 * Ignores its argument and removes whatever listener is registered.
	 */
	public void cleanDeviceMessage(OnDeviceMessage mMessage) {
		mDeviceMessage.clear();
	}

	// 注册用户
	public static void registerUserByMail(final String uid, final String email,
			final String passwd) {
		// Both callbacks go on to getAppid with uid and passwd, so an account that already exists
		// (registration error) still gets logged in. Handler message 1 passes the stored EMAIL_ID
		// as uid, login_string as email, and the stored PASSWD_ID as passwd.
		HttpManage.getInstance().registerUserByMail(uid, email, passwd,
				new HttpManage.ResultCallback<String>() {
					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						getAppid(uid, passwd);// 直接登录一次账号看是否能登录成功
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						getAppid(uid, passwd);// 登录一次账号看是否能登录成功
					}

				});

	}

	/**
	 * Credentials count as present only with a non-zero appid and a non-empty authKey. authKey
	 * must be non-null, which onCreate ensures by reading it with a default.
	 */
	public static boolean isHaveAppid() {
		if (appid != 0 && (!authKey.equals(""))) {
			return true;
		} else {
			return false;
		}

	}

	// 通过用户名获取到对应的 Appid信息
	public static void getAppid(String email, String passwd) {
		// Logs in over HTTP; on success it stores the returned user id and authorize key, then
		// brings up the SDK's local and cloud connections with them.
		HttpManage.getInstance().login(email, passwd,
				new HttpManage.ResultCallback<Map<String, String>>() {

					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						// login fail
						Log.d("debug", "getAppid error!!!!!!!!!");
					}

					@Override
					public void onSuccess(int statusCode, Map<String, String> response) {
						// login success
						String authorize = response.get("authorize");
						// user_id arrives as a string; parseInt throws if it is missing or not
						// numeric.
						String acc_Token = response.get("access_token");
						int user_id = Integer.parseInt(response.get("user_id"));
						// Persisting these lets the next launch pass isHaveAppid and log in
						// directly in handler message 1 instead of registering again.
						SharedPreferencesUtil.keepShared("appId", user_id);
						SharedPreferencesUtil.keepShared("authKey", authorize);
						SjsyApplication.getApp().setAccessToken(acc_Token);
						// start() only runs when the local side is down and login() only when the
						// cloud side is down, so repeated calls do not restart a live connection.
						if (!XlinkAgent.getInstance().isConnectedLocal()) {
							XlinkAgent.getInstance().start();
						}
						if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
							XlinkAgent.getInstance().login(user_id, authorize);
						}
						// Updates the static credentials in memory, which onDisconnect reads when
						// it logs in again.
						SjsyApplication.getApp().setAppid(user_id);
						SjsyApplication.getApp().setAuth(authorize);
						Log.d("debug", "getAppid right!!!!!!!!");
					}
				});
	}

	public static SjsyApplication getInstance() {
		return instance;
	}

	public DisplayImageOptions getImageOptions() {
		return options;
	}

	/**
	 * Startup sequence: sound, listener lists, database, choice of device to control, SDK init and
	 * login, account creation, loading timers, then scheduling the handler loops, the alarm and
	 * the minute receiver.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		soundPlayer = MediaPlayer.create(this, R.raw.sound2);

		// Restarting the player on completion makes the sound loop continuously from launch.
		soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				soundPlayer.start();
			}
		});
		
		led_back = false;
		soundPlayer.start();
		instance = this;

		// 图片缓存
		initImageLoader(this);
		// These lists and ledDatas must exist before any receiver or SDK listener is registered
		// further down, because the callbacks iterate over them without null checks.
		mDeviceMessage = new ArrayList<OnDeviceMessage>();
		mtimeUpUI = new ArrayList<timeUpUI>();
		ledDatas = new ledData();		
		application = this;
		// The database wrapper is created before any read; the static helpers and receivers all
		// use it through deviceService.
		deviceService = new bdData(this);
		ArrayList<wifiMainDevice> ledDatasAll = deviceService.getMyDevices();
		// Only logs the stored main-device records; nothing is changed.
		for (int i = 0; i < ledDatasAll.size(); i++) {
			Log.d("debug", "ledDatasAll[" + i + "] mac  = "
					+ ledDatasAll.get(i).mac);
			Log.d("debug", "ledDatasAll[" + i + "] name = "
					+ ledDatasAll.get(i).name);
			Log.d("debug", "ledDatasAll[" + i + "] selectid = "
					+ ledDatasAll.get(i).selectid);
			Log.d("debug", "ledDatasAll[" + i + "] hardware = "
					+ ledDatasAll.get(i).hardware);
			Log.d("debug", "ledDatasAll[" + i + "] ledname = "
					+ ledDatasAll.get(i).ledname);
		}

		devices.clear();
		devices = DeviceManage.getInstance().getDevices();

		// Restores each SDK device from its stored record. The record's selectid decides the
		// controlled device: any value of 0 or more makes it DeviceControl, so when several
		// qualify, the last one in the list wins.
		for (int i = 0; i < devices.size(); i++) {
			XlinkAgent.getInstance().initDevice(devices.get(i).getXDevice());
			Log.d("debug", "wifi light mac = " + devices.get(i).getMacAddress());
			Log.d("debug", "wifi light device = "
					+ String.valueOf(devices.get(i)));

			if (deviceService.wifiLight_isDeviceExists(devices.get(i)
					.getMacAddress())) {
				wifiMainDevice deviceselect = deviceService
						.wifiLight_getMyDevice(devices.get(i).getMacAddress());
				
				// InitFlag is still false during this loop; it becomes true only after the loop
				// and is reset to false again further down in onCreate.
				if (InitFlag == false) {
					XlinkAgent.getInstance().initDevice(
							devices.get(i).getXDevice());
				}
				devices.get(i).name = deviceselect.name;

				// selectid is parsed from a string; a negative value leaves this device stored but
				// not controlled.
				devices.get(i).select = Integer.parseInt(deviceselect.selectid);
				if (devices.get(i).select >= 0) {
					DeviceControl = devices.get(i);
					// Loads the stored hex strings into ledDatas so the command helpers have the
					// light map before any search reply arrives.
					Conversion.hexStringtoByte(deviceselect.hardware,
							ledDatas.HardWare);
					Conversion.hexStringtoByte(deviceselect.ledname,
							ledDatas.name);
					Conversion.hexStringtoByte(deviceselect.selectname,
							ledDatas.selectLED);

					Log.d("debug", "wifi light selectname = "
							+ deviceselect.selectname);

				}
				Log.d("debug", "wifi light select = " + devices.get(i).select);
				// Every restored device starts with status 0 whatever its earlier state was.
				devices.get(i).status = 0;
			}

		}

		InitFlag = true;

		auth = false;
		toastFlag = false;
		Log.e(TAG, "onCreate()");
		// The SDK is initialised and this object is added as its listener; the same listener is
		// added again later in onCreate through getApp().
		CrashHandler.init(this);
		XlinkAgent.init(this);
		XlinkAgent.getInstance().addXlinkListener(this);
		sharedPreferences = getSharedPreferences("XlinkOfficiaDemo",
				MODE_PRIVATE);

		// Reads the credentials saved by a previous getAppid; at first launch these are the
		// preference defaults.
		appid = SharedPreferencesUtil.queryIntValue("appId");
		authKey = SharedPreferencesUtil.queryValue("authKey", "");

		// Creates mainHandler on the thread running onCreate (the main thread), so
		// postToMainThread only works after this call.
		initHandler();

		// Registers every known device with the SDK once more, after XlinkAgent.init has run.
		for (Device device : DeviceManage.getInstance().getDevices()) {
			MyLog.e(TAG, "init device:" + device.getMacAddress());
			XlinkAgent.getInstance().initDevice(device.getXDevice());
		}

		// On NameNotFoundException the version fields keep their default values of null and 0.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
			packageName = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		InitFlag = false;
		getApp().auth = true;
		// Starts the local link and attempts a cloud login with whatever credentials are in memory
		// now; handler message 1 repeats the check shortly afterwards.
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			XlinkAgent.getInstance().login(getApp().getAppid(),
					getApp().getAuth());
		}
		XlinkAgent.getInstance().addXlinkListener(getApp());
		appid = SharedPreferencesUtil.queryIntValue("appId");
		authKey = SharedPreferencesUtil.queryValue("authKey", "");
		// EMAIL_ID is the account id; when it is already stored, generating a new one is skipped,
		// so the account stays the same across launches.
		String EMAIL_Str = SharedPreferencesUtil.queryValue("EMAIL_ID");
		if ((EMAIL_Str != null) && !EMAIL_Str.equals("")) {
			Log.d("debug", "wifi mac old = " + EMAIL_Str);
		} else {
			// 用本机MAC地址作为账号，取不到时用随机数
			String str = getLocalMac();
			Log.d("debug", "wifi mac = " + getLocalMac());
			// A null MAC and that fixed value are both treated as unavailable, and a random id is
			// used instead.
			if ((str == null) || str.equals("020000000000")) {
				str = "";
				// Builds ten random decimal digits, for example "4071938265", one digit per
				// iteration from Math.random()*10.
				for (int i = 0; i < 10; i++) {
					double num = Math.random() * 10;
					str = str + (int) num;
				}
				Log.d("debug", "wifi mac Rand = " + str);
			}
			// The stored account id is str plus the fixed domain suffix, but EMAIL_Str keeps bare
			// str. On a first launch login_string therefore lacks the suffix, while on later
			// launches it carries it; ayxlogin accepts both forms.
			SharedPreferencesUtil.keepShared("EMAIL_ID", str + "@lamp-user.example");
			SharedPreferencesUtil.keepShared("PASSWD_ID", "PASSWORD_PLACEHOLDER");
			EMAIL_Str = str;
		}

		login_string = EMAIL_Str;
		Log.d("debug", "wifi mac old = " + login_string);
		// Message 1 runs 10 ms later and either logs in with the stored credentials or registers
		// the account.
		myHandler.sendEmptyMessageDelayed(1, 10);
		// Timers are loaded only for the controlled device; without one, wifiTimeData stays as it
		// was (empty at first start).
		if(DeviceControl != null){
			wifiTimeData = deviceService.wifiTime_getMyDevices(DeviceControl.getMacAddress());			
		}
		for(int i =0;i < wifiTimeData.size();i++){
			Log.d("debug", "wifiTimeData id = "+wifiTimeData.get(i).id);
			Log.d("debug", "wifiTimeData week = "+wifiTimeData.get(i).week);
		}		
		// TimeCout takes the id of the last element in the loaded list, and 0 when the list is
		// empty.
		if(wifiTimeData.size() != 0){
			TimeCout = wifiTimeData.get(wifiTimeData.size() - 1).id;
		}else{
			TimeCout = 0;
		}
		Log.d("debug", "TimeCout = "+TimeCout);
		// The receiver for this custom action has an empty onReceive, so broadcasts with this
		// action have no effect.
		receiveBroadCastTime = new ReceiveBroadCastTime();
		IntentFilter filter = new IntentFilter();
		filter.addAction("szirain.ble.time");
		registerReceiver(receiveBroadCastTime, filter);
		// Schedules a one-shot alarm 10 seconds from now that fires alarmreceiver.
		SettingTime(10);
		// Starts the device polling loop of message 2 after 5 seconds; from then on it reschedules
		// itself every 3 seconds.
		myHandler.sendEmptyMessageDelayed(2, 5000);
		
		// 添加 定时广播
		IntentFilter filterTimer = new IntentFilter();
		filterTimer.addAction(Intent.ACTION_TIME_TICK);
		this.registerReceiver(receiverTimer, filterTimer);
		Intent intentSer = new Intent(this, wifiTimeService.class);
		// BIND_AUTO_CREATE starts wifiTimeService if needed; mwifiTimeService stays null until
		// onServiceConnected runs.
		bindService(intentSer, this.mServiceConnection, Context.BIND_AUTO_CREATE);
		Log.d("debug", "wifiTimeService initialize start!");
	}

	/**
	 * Sets up the global ImageLoader (50 MB disk cache, MD5 file names, newest request first) and
	 * the shared display options that getImageOptions returns.
	 */
	private void initImageLoader(Context context) {
		// 创建配置过得ImageLoader配置参数
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration);

		// DisplayImageOption是用于设置图片显示的类
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.photo)// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.mipmap.photo)// 设置图片Uri为空的时候显示的图片
		.showImageOnFail(R.mipmap.photo)// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(false)).build();// 构建完成
	}

	/*
	 * 获取本机wifi MAC地址（去掉冒号）
	 */
	public String getLocalMac() {
		// 获取wifi服务
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// 返回wifi的各种信息
		WifiInfo winfo = wifi.getConnectionInfo();
		// The MAC comes back colon-separated; stripping the colons turns, for example,
		// "AA:BB:CC:DD:EE:FF" into "AABBCCDDEEFF".
		String mac = winfo.getMacAddress();
		if (mac == null) {
			return null;
		}
		mac = mac.replace(":", "");
		return mac;
	}

	/**
	 * Static handler with two self-scheduling jobs: what 1 makes sure the account is logged in or
	 * registered, and what 2 polls the device list.
	 */
	private static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// With saved credentials it connects the SDK and logs in directly; otherwise it
				// registers the account, which then logs in through getAppid.
				if (SjsyApplication.isHaveAppid() == true) {
					Log.d("debug", "isHaveAppid");
					if (!XlinkAgent.getInstance().isConnectedLocal()) {
						XlinkAgent.getInstance().start();
					}
					if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
						XlinkAgent.getInstance().login(appid, authKey);
					}
					SjsyApplication.getApp().setAppid(appid);
					SjsyApplication.getApp().setAuth(authKey);
				} else {
					Log.d("debug", "isHaveAppid registerUser");
					// login_string is null only before onCreate assigns it; in that case nothing
					// is sent.
					if (login_string != null) {
						id = login_string;
						SjsyApplication.registerUserByMail(
								SharedPreferencesUtil.queryValue("EMAIL_ID"),
								id,
								SharedPreferencesUtil.queryValue("PASSWD_ID"));
					}
				}
				break;

			// Visits one device per run, 3 seconds apart. Only the entry matching DeviceControl is
			// acted on: with access key 1234 it is connected, otherwise the key is set to 1234
			// unless the SDK already reports it initialised. With 3 devices and DeviceControl at
			// index 1, runs at 5 s, 8 s, 11 s, 14 s visit indexes 0, 1, 2, then wrap.
			case 2:

				if (deviceCount < DeviceManage.getInstance().getDevices()
						.size()) {
					if(DeviceControl != null){
						// 判断是否是默认密码
						if (DeviceControl.getMacAddress().equals(
								DeviceManage.getInstance().getDevices()
										.get(deviceCount).getMacAddress())) {
	
							if (DeviceManage.getInstance().getDevices()
									.get(deviceCount).getAccessKey() == 1234) {
								Log.d("debug", "device mac = "
										+ DeviceManage.getInstance().getDevices()
												.get(deviceCount).getMacAddress());
								Log.d("debug", "device status = "
										+ DeviceManage.getInstance().getDevices()
												.get(deviceCount).isConnect());
								Log.d("debug", "device net status = "
										+ DeviceManage.getInstance().getDevices()
												.get(deviceCount).isConnect());
								Log.d("debug", "device net status = "
										+ DeviceManage.getInstance().getDevices()
												.get(deviceCount).getXDevice()
												.isLAN());
								Log.d("debug", "device getDeviceConnectStates = "
										+ DeviceManage.getInstance().getDevices()
												.get(deviceCount).getXDevice()
												.getDevcieConnectStates());
	
								DeviceManage.getInstance().getDevices()
										.get(deviceCount).getXDevice()
										.getDevcieConnectStates();
	
								// Connects with the device's current access key; the result is
								// reported through connectDeviceListener and the OnDeviceMessage
								// listener.
								Aiyuxun_ConnectDevice(
										DeviceManage.getInstance().getDevices()
												.get(deviceCount).getXDevice(),
										DeviceManage.getInstance().getDevices()
												.get(deviceCount).getAccessKey());
	
							} else {
								Log.d("debug", "password = ****");
								if (!DeviceManage.getInstance().getDevices()
										.get(deviceCount).getXDevice().isInit()) {
									// Sets the device key through AutoSearchFragment, so a later
									// run of this loop can connect once the key reads 1234.
									AutoSearchFragment.setDevicePassword(
											DeviceManage.getInstance().getDevices()
													.get(deviceCount), 1234);
								}
								Log.d("debug", "device mac set password!");
							}
						}
					}
					deviceCount++;
					myHandler.sendEmptyMessageDelayed(2, 3000);
				} else {
					// The wrap-around run only resets the cursor, so one full cycle over n devices
					// takes (n+1)×3 seconds.
					deviceCount = 0;
					myHandler.sendEmptyMessageDelayed(2, 3000);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static void initHandler() {
		mainHandler = new Handler();
	}

	private static Handler mainHandler = null;

	/**
	 * Throws NullPointerException if initHandler has not run; onCreate calls it early.
	 */
	public static void postToMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public static SjsyApplication getApp() {
		return application;
	}

	/**
	 * Although this is an instance setter, it writes the static appid that the handler and
	 * onDisconnect read.
	 */
	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setAuth(String authKey) {
		this.authKey = authKey;
	}

	public int getAppid() {
		return appid;
	}

	public void setAccessToken(String acc_Token) {
		this.accessToken = acc_Token;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public String getAuth() {
		return authKey;
	}

	

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Relays the SDK start result as a broadcast with the code in the "status" extra, so screens
	 * can react without being SDK listeners.
	 */
	@Override
	public void onStart(int code) {
		Log.e(TAG, "onStart code" + code);
		sendBroad(Constant.BROADCAST_ON_START, code);
	}

	@Override
	public void onLogin(int code) {
		Log.e(TAG, "login code" + code);
		sendBroad(Constant.BROADCAST_ON_LOGIN, code);
		// Codes 0 and -2 need nothing more; any other code only makes a call to
		// XlinkUtils.isConnected.
		if (code == 0 || code == -2) {

		} else {
			XlinkUtils.isConnected();
		}
	}

	// 本地网络连接失败
	@Override
	public void onLocalDisconnect(int code) {

		// Only code -2 restarts the local link; other codes are ignored.
		if (code == -2) {
			XlinkAgent.getInstance().start();
		}
	}

	// 外网连接断开，重新登录
	@Override
	public void onDisconnect(int code) {

		// Logs in again only for code -3 and only when credentials are present, the same test as
		// isHaveAppid but null-safe through TextUtils.
		if (code == -3) {
			if (appid != 0 && (!TextUtils.isEmpty(authKey))) {
				XlinkAgent.getInstance().login(appid, authKey);
			}
		}
	}

	public void sendBroad(String action, int code) {
		Intent intent = new Intent(action);
		intent.putExtra("status", code);
		sendBroadcast(intent);
	}

	/**
	 * The "data" extra is left out when data is null, so receivers must expect it to be missing.
	 */
	public void sendPipeBroad(String action, Device device, byte[] data) {
		Intent intent = new Intent(action);
		intent.putExtra("device-mac", device.getMacAddress());
		if (data != null) {
			intent.putExtra("data", data);
		}

		sendBroadcast(intent);

	}

	/**
	 * Only devices DeviceManage already knows are handled. Their stored XDevice is replaced with
	 * the fresh one before the broadcast and the listener call, so both see the current connection
	 * object.
	 */
	@Override
	public void onDeviceStateChanged(XDevice xDevice, int state) {
		MyLog.e(TAG, "onDeviceStateChanged::" + xDevice.getMacAddress()
				+ " state:" + state);
		Device device = DeviceManage.getInstance().getDevice(
				xDevice.getMacAddress());
		if (device != null) {
			// 更新device内部的硬件对象
			device.setxDevice(xDevice);

			Intent intent = new Intent(Constant.BROADCAST_DEVICE_CHANGED);
			intent.putExtra("device-mac", device.getMacAddress());
			intent.putExtra("status", state);

			SjsyApplication.getApp().sendBroadcast(intent);
			for (int i = 0; i < mDeviceMessage.size(); i++) {
				mDeviceMessage.get(i).Aiyuxun_onDeviceStateChanged(device,
						state);
			}
		}
	}

	/**
	 * Returns true when the SDK accepts the frame (result ≥ 0); delivery is reported later through
	 * pipeListener. On -6 the device is initialised again so a later send can succeed, but this
	 * send still returns false.
	 */
	public static boolean sendData(byte[] data, Device device) {
		int result = XlinkAgent.getInstance().sendPipeData(device.getXDevice(), data, pipeListener);
		if (result < 0) {
			if (result == -10) {
				// 发送数据失败，未连接设备
			} else if (result == -6) {

				XlinkAgent.getInstance().initDevice(device.getXDevice());
			}
			return false;
		}
		Log.d("debug", "sendDataRight");
		return true;
	}

	/**
	 * Relays the asynchronous send result code for each pipe send to the registered listener.
	 */
	private static SendPipeListener pipeListener = new SendPipeListener() {

		@Override
		public void onSendLocalPipeData(final XDevice mDevice, int code,
				int data) {
			for (int i = 0; i < mDeviceMessage.size(); i++) {
				mDeviceMessage.get(i).Aiyuxun_onSendData(mDevice, code);
			}
		}
	};

	// 链接设备
	private static ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

		// The listener hears every code first. Code 0 (LAN) updates the device and probes it, 1
		// (cloud) updates and adds it, 102 only logs the failed verification, and other codes get
		// no further handling.
		@Override
		public void onConnectDevice(final XDevice mDevic, int codeEvent) {
			for (int i = 0; i < mDeviceMessage.size(); i++) {
				mDeviceMessage.get(i).Aiyuxun_DeviceNetStatus(mDevic, codeEvent);
			}
			switch (codeEvent) {
			case 0:// 内网
				DeviceManage.getInstance().updateDevice(mDevic);
				Log.d("debug", "内网");
				XlinkAgent.getInstance().sendProbe(mDevic);
				break;
			case 1:// 外网
				Log.d("debug", "云端");
				DeviceManage.getInstance().updateDevice(mDevic);
				DeviceManage.getInstance().addDevice(mDevic);
				break;
			case 102:
				// 设备验证失败
				Log.d("debug", "device key false");
				Log.e(TAG,
						"Device:"
								+ mDevic.getMacAddress()
								+ "设备认证失败");
				break;
			}
		}

	};

	// 链接设备的结果信息
	public static void Aiyuxun_ConnectDevice(XDevice device, int key) {
		// On any negative result the listener is told -10, whatever the actual code; recovery
		// follows per code: -4 restarts and logs in with the stored credentials when the network
		// is up, and -6 initialises the device.
		int result = XlinkAgent.getInstance().connectDevice(device, key,
				connectDeviceListener);
		if (result < 0) {
			for (int i = 0; i < mDeviceMessage.size(); i++) {
				mDeviceMessage.get(i).Aiyuxun_DeviceNetStatus(device,
						-10);
			}
			// 链接设备失败
			switch (result) {
			case -10:// 发送指令数据失败，网络不通畅
				break;
			case -4:// Outet is no connect

				if (XlinkUtils.isConnected()) {
					// These locals hide the static appid and authKey, so the login uses the values
					// just read from preferences.
					int appid = SharedPreferencesUtil.queryIntValue("appId");
					String authKey = SharedPreferencesUtil.queryValue("authKey",
							"");
					XlinkAgent.getInstance().start();
					XlinkAgent.getInstance().login(appid, authKey);
				}
				break;
			case -6:// device not init
				XlinkAgent.getInstance().initDevice(device);
				break;
			case -7:// device not find
				break;
			}
		}
		Log.d("debug", "Aiyuxun_ConnectDevice ret = " + result);
	}

	// 收到事件通知时，以通知栏消息显示
	@Override
	public void onEventNotify(EventNotify eventNotify) {
		// Turns the event into a readable string with the payload as hex and posts it as a
		// notification.
		StringBuilder sb = new StringBuilder();
		sb.append("EventNotify{");
		sb.append("notyfyFlags=").append((int) eventNotify.notyfyFlags).append(", ");
		sb.append("formId=").append(eventNotify.formId).append(", ");
		sb.append("messageId=").append(eventNotify.messageId).append(", ");
		sb.append("messageType=").append(eventNotify.messageType).append(", ");
		sb.append("notifyData=")
				.append(XlinkUtils.getHexBinString(eventNotify.notifyData))
				.append("}");

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApp());
		builder.setSmallIcon(R.mipmap.rain_device_online)
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setDefaults(NotificationCompat.DEFAULT_SOUND)
				.setOngoing(false)
				.setContentText(sb.toString());
		Notification notification = builder.build();
		// Assigning flags replaces any flags the builder set with auto-cancel alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getApp().getSystemService(NOTIFICATION_SERVICE);
		// A random id keeps notifications from replacing each other; two events that draw the same
		// id would share one entry.
		int notifyId = new Random().nextInt();

		notificationManager.notify(notifyId, notification);
	}

	// 扫描LED 灯
	public static void SearchDeviceLED() {
		// Search frame: byte 0 opcode 1, bytes 1–12 the ASCII letters, 13 the Calendar day of week
		// (1 = Sunday … 7 = Saturday), 14–16 hour, minute and second, 17 battery 0, 18–22 zero, 23
		// the checksum.
		byte battery = 0;		
		byte[] data = new byte[24];
		
		Calendar cal = Calendar.getInstance();// 使用日历类
	    String hours = cal.get(Calendar.HOUR_OF_DAY) + "";
	    String mins = cal.get(Calendar.MINUTE) + "";
	    String secs = cal.get(Calendar.SECOND) + "";
		int week = cal.get(Calendar.DAY_OF_WEEK); // get方法的参数为常量字段，返回一个int数值[1-7]
		data[0] = 0x01;
		data[1] = 'E';
		data[2] = 'n';
		data[3] = 'S';
		data[4] = 'e';
		data[5] = 'a';
		data[6] = 'r';
		data[7] = 'c';
		data[8] = 'h';
		data[9] = 'L';
		data[10] = 'a';
		data[11] = 'm';
		data[12] = 'p';
		data[13] = (byte) week;
		data[14] = (byte) Integer.parseInt(hours);
		data[15] = (byte) Integer.parseInt(mins);
		data[16] = (byte) Integer.parseInt(secs);
		data[17] = battery;
		data[18] = 0x00;
		data[19] = 0x00;
		data[20] = 0x00;
		data[21] = 0x00;
		data[22] = 0x00;
		data[23] = 0x00;
		// Adding the chars gives an int, and the byte cast keeps its low 8 bits. Example: opcode 1
		// plus the letters gives 1172; on Tuesday (3) at 14:05:30 adding 3+14+5+30 gives 1224, and
		// 1224 mod 256 = 200 = 0xC8.
		data[23] = (byte) ((char) ((data[0] & 0xff))
				+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
				+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
				+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
				+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
				+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
				+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
				+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
				+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
				+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
				+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
				+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));
		// Sent only to the controlled device; with no DeviceControl the frame is built and
		// dropped.
		if (DeviceControl != null) {
			sendData(data, DeviceControl);
		}

		Log.d("debug", "开始搜索led灯");
	}

	// 设置密码
	public static void SearchDeviceLED_setmima(Device searchDevice,
			byte[] password) {
		// Same layout as SearchDeviceLED but with opcode 3 and the two password bytes in 21–22. It
		// is sent to the device passed in, which may differ from DeviceControl, and password needs
		// at least 2 bytes.
		byte battery = 0;

		byte[] data = new byte[24];

		Calendar cal = Calendar.getInstance();// 使用日历类
	    String hours = cal.get(Calendar.HOUR_OF_DAY) + "";
	    String mins = cal.get(Calendar.MINUTE) + "";
	    String secs = cal.get(Calendar.SECOND) + "";
		int week = cal.get(Calendar.DAY_OF_WEEK); // get方法的参数为常量字段，返回一个int数值[1-7]
		data[0] = 0x03;
		data[1] = 'E';
		data[2] = 'n';
		data[3] = 'S';
		data[4] = 'e';
		data[5] = 'a';
		data[6] = 'r';
		data[7] = 'c';
		data[8] = 'h';
		data[9] = 'L';
		data[10] = 'a';
		data[11] = 'm';
		data[12] = 'p';

		data[13] = (byte) week;
		data[14] = (byte) Integer.parseInt(hours);
		data[15] = (byte) Integer.parseInt(mins);
		data[16] = (byte) Integer.parseInt(secs);
		data[17] = battery;
		data[18] = 0x00;
		data[19] = 0x00;
		data[20] = 0x00;
		data[21] = password[0];
		data[22] = password[1];
		data[23] = (byte) ((char) ((data[0] & 0xff))
				+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
				+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
				+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
				+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
				+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
				+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
				+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
				+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
				+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
				+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
				+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));
		if (searchDevice != null) {
			sendData(data, searchDevice);
		}

		Log.d("debug", "SearchDeviceLED_setmima");
	}

	// 控制单个led灯开关
	public static void SingleLed_ON_OFF(byte[] selectLed) {

		// On/off frame with opcode 7: byte 2 counts the lights present in ledDatas.name, 3–10 copy
		// that map, 11–18 the selection, 19 counts the selected bits. Example: name[0] = 0x07 with
		// the rest 0 gives 3; selectLed[0] = 0x05 gives 2. selectLed needs at least 8 bytes.
		byte[] data = new byte[24];

		int leds = 0;
		int sels = 0;
		for (int yu = 0; yu < 8; yu++) {
			for (int temp = 0; temp < 8; temp++) {
				// Shifting a signed byte still tests bit 7 correctly: 0x80 is -128, -128 >> 7 is
				// -1, and -1 & 1 is 1.
				if (((ledDatas.name[yu] >> temp) & 1) == 1) {
					leds = leds + 1;
				}
				if (((selectLed[yu] >> temp) & 1) == 1) {
					sels = sels + 1;
				}
			}
		}

		Log.d("debug", "led num = " + leds);
		Log.d("debug", "led numcmd = " + sels);
		data[0] = 7;
		data[1] = 0;
		data[2] = (byte) leds;
		data[3] = ledDatas.name[0];
		data[4] = ledDatas.name[1];
		data[5] = ledDatas.name[2];
		data[6] = ledDatas.name[3];
		data[7] = ledDatas.name[4];
		data[8] = ledDatas.name[5];
		data[9] = ledDatas.name[6];
		data[10] = ledDatas.name[7];
		data[11] = selectLed[0];
		data[12] = selectLed[1];
		data[13] = selectLed[2];
		data[14] = selectLed[3];
		data[15] = selectLed[4];
		data[16] = selectLed[5];
		data[17] = selectLed[6];
		data[18] = selectLed[7];
		data[19] = (byte) sels;
		data[20] = 0;
		data[21] = 0;
		data[22] = 0;
		data[23] = (byte) ((char) ((data[0] & 0xff))
				+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
				+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
				+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
				+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
				+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
				+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
				+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
				+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
				+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
				+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
				+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

		if (DeviceControl != null) {
			sendData(data, DeviceControl);
		}
		Log.d("debug",
				"device sendData = " + Conversion.BytetohexString(data, data.length));

	}
	
	// 控制单个led灯开
	public static void SingleLed_ON(byte[] selectLed) {

		// Same frame as SingleLed_ON_OFF except opcode 8 in byte 0.
		byte[] data = new byte[24];

		int leds = 0;
		int sels = 0;
		for (int yu = 0; yu < 8; yu++) {
			for (int temp = 0; temp < 8; temp++) {
				if (((ledDatas.name[yu] >> temp) & 1) == 1) {
					leds = leds + 1;
				}
				if (((selectLed[yu] >> temp) & 1) == 1) {
					sels = sels + 1;
				}
			}
		}

		Log.d("debug", "led num = " + leds);
		Log.d("debug", "led numcmd = " + sels);
		data[0] = 8;
		data[1] = 0;
		data[2] = (byte) leds;
		data[3] = ledDatas.name[0];
		data[4] = ledDatas.name[1];
		data[5] = ledDatas.name[2];
		data[6] = ledDatas.name[3];
		data[7] = ledDatas.name[4];
		data[8] = ledDatas.name[5];
		data[9] = ledDatas.name[6];
		data[10] = ledDatas.name[7];
		data[11] = selectLed[0];
		data[12] = selectLed[1];
		data[13] = selectLed[2];
		data[14] = selectLed[3];
		data[15] = selectLed[4];
		data[16] = selectLed[5];
		data[17] = selectLed[6];
		data[18] = selectLed[7];
		data[19] = (byte) sels;
		data[20] = 0;
		data[21] = 0;
		data[22] = 0;
		data[23] = (byte) ((char) ((data[0] & 0xff))
				+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
				+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
				+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
				+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
				+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
				+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
				+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
				+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
				+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
				+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
				+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

		if (DeviceControl != null) {
			sendData(data, DeviceControl);
		}
		Log.d("debug",
				"device sendData = " + Conversion.BytetohexString(data, data.length));

	}
	// 控制单个led灯关
		public static void SingleLed_OFF(byte[] selectLed) {

			// Same frame as SingleLed_ON_OFF except opcode 9 in byte 0.
			byte[] data = new byte[24];

			int leds = 0;
			int sels = 0;
			for (int yu = 0; yu < 8; yu++) {
				for (int temp = 0; temp < 8; temp++) {
					if (((ledDatas.name[yu] >> temp) & 1) == 1) {
						leds = leds + 1;
					}
					if (((selectLed[yu] >> temp) & 1) == 1) {
						sels = sels + 1;
					}
				}
			}

			Log.d("debug", "led num = " + leds);
			Log.d("debug", "led numcmd = " + sels);
			data[0] = 9;
			data[1] = 0;
			data[2] = (byte) leds;
			data[3] = ledDatas.name[0];
			data[4] = ledDatas.name[1];
			data[5] = ledDatas.name[2];
			data[6] = ledDatas.name[3];
			data[7] = ledDatas.name[4];
			data[8] = ledDatas.name[5];
			data[9] = ledDatas.name[6];
			data[10] = ledDatas.name[7];
			data[11] = selectLed[0];
			data[12] = selectLed[1];
			data[13] = selectLed[2];
			data[14] = selectLed[3];
			data[15] = selectLed[4];
			data[16] = selectLed[5];
			data[17] = selectLed[6];
			data[18] = selectLed[7];
			data[19] = (byte) sels;
			data[20] = 0;
			data[21] = 0;
			data[22] = 0;
			data[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));

		}	
		/**
		 * Fixed 16-byte frame whose checksum sits in byte 15 over bytes 0–14: 0x80+2+3+0xFF = 388,
		 * and 388 mod 256 = 132 = 0x84.
		 */
		public static void LEDDemo() {

			byte[] data = new byte[16];
			data[0] = (byte)0x80;
			data[1] = 0;
			data[2] = 2;
			data[3] = 3;
			data[4] = 0;
			data[5] = 0;
			data[6] = 0;
			data[7] = 0;
			data[8] = 0;
			data[9] = 0;
			data[10] = 0;
			data[11] = 0;
			data[12] = (byte)0xFF;
			data[13] = 0;
			data[14] = 0;
			data[15] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff));
			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));
		}
		
		// 单个灯发送颜色
		public static void SingleLedColor(byte mod, byte order, byte[] selectLed, byte[] color) {

			// Unlike the on/off frames, byte 2 here is the selected count and 3–10 the selection;
			// 11–19 take nine color bytes, so color needs at least 9. The present-light count is
			// only logged.
			byte[] data = new byte[24];
			int leds = 0;
			int sels = 0;
			for (int yu = 0; yu < 8; yu++) {
				for (int temp = 0; temp < 8; temp++) {
					if (((ledDatas.name[yu] >> temp) & 1) == 1) {
						leds = leds + 1;
					}
					if (((selectLed[yu] >> temp) & 1) == 1) {
						sels = sels + 1;
					}
				}
			}

			Log.d("debug", "led num = " + leds);
			Log.d("debug", "led numcmd = " + sels);
			data[0] = mod;
			data[1] = order;
			data[2] = (byte) sels;
			data[3] = selectLed[0];
			data[4] = selectLed[1];
			data[5] = selectLed[2];
			data[6] = selectLed[3];
			data[7] = selectLed[4];
			data[8] = selectLed[5];
			data[9] = selectLed[6];
			data[10] = selectLed[7];

			data[11] = color[0];
			data[12] = color[1];
			data[13] = color[2];
			data[14] = color[3];
			data[15] = color[4];
			data[16] = color[5];
			data[17] = color[6];
			data[18] = color[7];
			data[19] = color[8];
			data[20] = 0;
			data[21] = 0;
			data[22] = 0;
			data[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
				// While a scene is being edited, the sent frame is also copied into the scene
				// buffer; sceneData must not be longer than 24 bytes.
				if (EditSceneActivity.sceneFlag == true) {
					System.arraycopy(data, 0, EditSceneActivity.sceneData, 0,
							EditSceneActivity.sceneData.length);
				}
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));

		}

		// 灯光DMX模式
		public static void DMXColor(byte mod, byte order, byte[] value, int end,
				byte sum, byte[] select) {

			// DMX frame: caller's mode and order, byte 2 zero, 3–10 selection, 11–19 nine value
			// bytes, 20–21 end as low then high byte, 22 the caller's sum byte, 23 the checksum.
			byte[] data = new byte[24];

			data[0] = mod;
			data[1] = order;
			data[2] = 0;
			data[3] = select[0];
			data[4] = select[1];
			data[5] = select[2];
			data[6] = select[3];
			data[7] = select[4];
			data[8] = select[5];
			data[9] = select[6];
			data[10] = select[7];

			data[11] = value[0];
			data[12] = value[1];
			data[13] = value[2];
			data[14] = value[3];
			data[15] = value[4];
			data[16] = value[5];
			data[17] = value[6];
			data[18] = value[7];
			data[19] = value[8];
			data[20] = (byte) end;
			// Example: end = 300 gives byte 20 = 0x2C and byte 21 = 0x01; the char cast first cuts
			// end to 16 bits.
			data[21] = (byte) ((char) (end) >> 8);
			data[22] = sum;
			data[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
				if (EditSceneActivity.sceneFlag == true) {
					System.arraycopy(data, 0, EditSceneActivity.sceneData, 0,
							EditSceneActivity.sceneData.length);
				}
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));

		}
		
		
		public static void SendClockTime(byte order, wifiTime timer, byte id) {
			// Timer frame: 4–8 week mask and on/off times parsed from the record, 9–12 current
			// hour, minute, second and weekDay (0 = Sunday), 14 enable, 15–22 the selected-light
			// map of the timer.
			byte[] data = new byte[24];
			byte[] selectLed = new byte[8];
			Time t=new Time();
		    t.setToNow(); // 取得系统时间。
			
			data[0] = order;
			data[1] = 0;		
			data[2] = 0;
			data[3] = 0;
			data[4] = (byte) Integer.parseInt(timer.week);
			data[5] = (byte) Integer.parseInt(timer.onTimeH);
			data[6] = (byte) Integer.parseInt(timer.onTimeM);
			data[7] = (byte) Integer.parseInt(timer.offTimeH);
			data[8] = (byte) Integer.parseInt(timer.offTimeM);
			data[9] = (byte)t.hour; // 0-23
			data[10] = (byte)t.minute;
			data[11] = (byte)t.second;
			data[12] = (byte)t.weekDay;
			data[13] = 0;
			data[14] = (byte) Integer.parseInt(timer.enable);
			// selectLed is filled from the timer's hex string before its 8 bytes are copied into
			// the frame.
			Conversion.hexStringtoByte(timer.selectDevice, selectLed);
			data[15] = selectLed[0];
            data[16] = selectLed[1];
            data[17] = selectLed[2];
            data[18] = selectLed[3];
            data[19] = selectLed[4];
            data[20] = selectLed[5];
            data[21] = selectLed[6];
            data[22] = selectLed[7];
			data[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));
			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device colock sendData = " + Conversion.BytetohexString(data, data.length));
		}

		public static void wifiGroupLED(byte order, byte[] select, byte[] groups) {
			// Group frame: 3–10 the light selection and 11–18 the group bytes, so both arrays need
			// at least 8 bytes.
			byte[] data = new byte[24];
			data[0] = order;
			data[1] = (byte) 0x00;
			data[2] = (byte) 0x00;
			data[3] = select[0];
			data[4] = select[1];
			data[5] = select[2];
			data[6] = select[3];
			data[7] = select[4];
			data[8] = select[5];
			data[9] = select[6];
			data[10] = select[7];
			data[11] = groups[0];
			data[12] = groups[1];
			data[13] = groups[2];
			data[14] = groups[3];
			data[15] = groups[4];
			data[16] = groups[5];
			data[17] = groups[6];
			data[18] = groups[7];
			data[19] = (byte) 0x00;
			data[20] = (byte) 0x00;
			data[21] = (byte) 0x00;
			data[22] = (byte) 0x00;
			data[23] = (byte) ((char) (data[0] & 0xff)
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));
		}

		// LED_MODE
		public static void modifyMode(String mode, String key) {
			// commit() writes synchronously, so getMode reads the new value straight away.
			SharedPreferences pref = getInstance().getSharedPreferences(
					FILE_MODE, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, mode);
			editor.commit();
		}

		public static String getMode(String name) {
			SharedPreferences pref = getInstance().getSharedPreferences(
					FILE_MODE, MODE_PRIVATE);
			// Returns null for a key that was never saved; ayx_ri_data calls equals on the
			// "deviceMode" result, so that key must be saved before a search reply arrives.
			return pref.getString(name, null);
		}

		public static int getLED_NUM() {

			// Counts the set bits of the 64-bit presence map. Example: name = {0xFF, 0x01, 0, …}
			// gives 8+1 = 9.
			int num = 0;
			for (int yu = 0; yu < 8; yu++) {
				for (int temp = 0; temp < 8; temp++) {
					if (((ledDatas.name[yu] >> temp) & 1) == 1) {
						num = num + 1;
					}
				}
			}
			return num;
		}

		public static int getLED_groupNUM(byte[] select) {
			// Counts lights that are present and also selected. Example: name[0] = 0x0F and
			// select[0] = 0x3C share 0x0C, so the result is 2.
			int num = 0;
			for (int yu = 0; yu < 8; yu++) {
				for (int temp = 0; temp < 8; temp++) {
					if ((((ledDatas.name[yu] >> temp) & 1) == 1)
							&& (((select[yu] >> temp) & 1) == 1)) {
						num = num + 1;
					}

				}
			}
			return num;
		}

		private void SettingTime(int left) {
			// One-shot wake-up alarm left seconds ahead. The same intent and request code 0 give
			// the same PendingIntent, so a new call replaces the pending alarm rather than adding
			// another.
			Intent intent = new Intent(this, alarmreceiver.class);
			intent.setAction("short");
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// left秒后通过PendingIntent发送广播。
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + left * 1000,
					sender);
		}

		// 找到命名过后的led，添加到设备里
		private void LednameSelect() {

			// Makes sure each present light has a per-light record keyed by the controlled MAC
			// plus a two-digit light number. Example: yu = 1, temp = 2 gives number 11, so the key
			// ends in "11" and the name is ledName + "11". DeviceControl must be non-null here.
			DecimalFormat df1 = new DecimalFormat("00");
			if (SjsyApplication.ledDatas != null) {
				for (int yu = 0; yu < 8; yu++) {
					// Masking with 0xff makes bit 7 test like the others, since n & ledtemp then
					// works on a value 0–255.
					int ledtemp = ledDatas.name[yu] & 0xff;
					for (int temp = 0; temp < 8; temp++) {
						int n = 1 << temp;
						int num = n & ledtemp;
						if (num == n) {
							Log.d("debug", "devicename = "
									+ DeviceControl.getMacAddress()
									+ df1.format(yu * 8 + temp + 1));
							String name = DeviceControl.getMacAddress()
									+ df1.format(yu * 8 + temp + 1);
							if (deviceService.wifidevice_isDeviceExists(name) == false) {
								wifiDevice device = new wifiDevice();
								device.mac = name;
								device.devicename = ledName
										+ df1.format(yu * 8 + temp + 1);
								deviceService.wifidevice_addDevice(device);
							}
						}

					}

				}
			}
		}

		// 删除设备
		public static void DelLedDevice(String mac) {
			// Reverse of LednameSelect: deletes the per-light records built from the stored
			// ledname map of mac. The main-device record must exist, or mainDevice.ledname throws.
			byte[] name = new byte[8];
			DecimalFormat df = new DecimalFormat("00");
			wifiMainDevice mainDevice = deviceService.wifiLight_getMyDevice(mac);
			Conversion.hexStringtoByte(mainDevice.ledname, name);
			for (int yu = 0; yu < 8; yu++) {
				int ledtemp = name[yu] & 0xff;
				for (int temp = 0; temp < 8; temp++) {
					int n = 1 << temp;
					int num = n & ledtemp;
					if (num == n) {
						Log.d("debug",
								"mac = " + mac + df.format(yu * 8 + temp + 1));
						deviceService.wifidevice_delDevice(mac
								+ df.format(yu * 8 + temp + 1));
					}

				}

			}

		}

		public static void DelGroupAll(String mac) {
			// Deletes each group by the mac field of its record, so it relies on the store's
			// delete-by-mac behaviour for that key.
			ArrayList<wifiGroup> myDevicess = deviceService.wifigroup_getMyDevices(mac);
			for (int i = 0; i < myDevicess.size(); i++) {
				deviceService.wifigroup_delDevice(myDevicess.get(i).mac);
			}
		}

		public static void DelSceneAll(String mac) {
			ArrayList<Scene> myDevicess = deviceService.scene_getMyDevices(mac);
			for (int i = 0; i < myDevicess.size(); i++) {
				deviceService.scene_delDevice(myDevicess.get(i).mac);
			}
		}
		
		public static void DelTimeAll(String mac) {
			ArrayList<wifiTime> myDevicess = deviceService.wifiTime_getMyDevices(mac);
			for (int i = 0; i < myDevicess.size(); i++) {
				deviceService.wifiTime_delDevice(myDevicess.get(i).mac);
			}
		}

		// 声音调光模式
		public static void wifiMusic(byte order, byte[] select, byte[] groups) {
			// Sound-mode frame: byte 2 counts the selected lights, 3–10 the selection; only
			// groups[0..4] are copied, so groups needs at least 5 bytes, and 16–22 are zero.
			byte[] data = new byte[24];
			data[0] = order;
			data[1] = (byte) 0x00;
			data[2] = (byte) getLED_NUM(select);
			data[3] = select[0];
			data[4] = select[1];
			data[5] = select[2];
			data[6] = select[3];
			data[7] = select[4];
			data[8] = select[5];
			data[9] = select[6];
			data[10] = select[7];
			data[11] = groups[0];
			data[12] = groups[1];
			data[13] = groups[2];
			data[14] = groups[3];
			data[15] = groups[4];
			data[16] = (byte) 0x00;
			data[17] = (byte) 0x00;
			data[18] = (byte) 0x00;
			data[19] = (byte) 0x00;
			data[20] = (byte) 0x00;
			data[21] = (byte) 0x00;
			data[22] = (byte) 0x00;
			data[23] = (byte) ((char) (data[0] & 0xff)
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));
		}

		// 统计选中的灯数量
		public static int getLED_NUM(byte[] select) {
			// Plain bit count of an 8-byte map; unlike getLED_groupNUM it ignores which lights are
			// present.
			int num = 0;
			for (int yu = 0; yu < 8; yu++) {
				for (int temp = 0; temp < 8; temp++) {
					if (((select[yu] >> temp) & 1) == 1) {
						num = num + 1;
					}
				}
			}
			return num;
		}

		// 控制单个led灯开关（情景模式）
		public static void SingleLed_Sences_ON_OFF(byte[] selectLed) {

			// Same frame as SingleLed_ON_OFF except opcode 6 in byte 0.
			byte[] data = new byte[24];

			int leds = 0;
			int sels = 0;
			for (int yu = 0; yu < 8; yu++) {
				for (int temp = 0; temp < 8; temp++) {
					if (((ledDatas.name[yu] >> temp) & 1) == 1) {
						leds = leds + 1;
					}
					if (((selectLed[yu] >> temp) & 1) == 1) {
						sels = sels + 1;
					}
				}
			}

			Log.d("debug", "led num = " + leds);
			Log.d("debug", "led numcmd = " + sels);
			data[0] = 6;
			data[1] = 0;
			data[2] = (byte) leds;
			data[3] = ledDatas.name[0];
			data[4] = ledDatas.name[1];
			data[5] = ledDatas.name[2];
			data[6] = ledDatas.name[3];
			data[7] = ledDatas.name[4];
			data[8] = ledDatas.name[5];
			data[9] = ledDatas.name[6];
			data[10] = ledDatas.name[7];
			data[11] = selectLed[0];
			data[12] = selectLed[1];
			data[13] = selectLed[2];
			data[14] = selectLed[3];
			data[15] = selectLed[4];
			data[16] = selectLed[5];
			data[17] = selectLed[6];
			data[18] = selectLed[7];
			data[19] = (byte) sels;
			data[20] = 0;
			data[21] = 0;
			data[22] = 0;
			data[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(data, data.length));

		}

		public static void SceneData(byte[] data) {
			// Copies bytes 0–22 into a new frame and recomputes the checksum, so any byte 23 from
			// the caller is ignored and the caller's array is left unchanged; data needs at least
			// 23 bytes.
			byte[] mydata = new byte[24];
            mydata[0] = data[0] ;
            mydata[1] = data[1] ;
            mydata[2] = data[2] ;
            mydata[3] = data[3] ;
            mydata[4] = data[4] ;
            mydata[5] = data[5] ;
            mydata[6] = data[6] ;
            mydata[7] = data[7] ;
            mydata[8] = data[8] ;
            mydata[9] = data[9] ;
            mydata[10] = data[10] ;
            mydata[11] = data[11] ;
            mydata[12] = data[12] ;
            mydata[13] = data[13] ;
            mydata[14] = data[14] ;
            mydata[15] = data[15] ;
            mydata[16] = data[16] ;
            mydata[17] = data[17] ;
            mydata[18] = data[18] ;
            mydata[19] = data[19] ;
            mydata[20] = data[20] ;
            mydata[21] = data[21] ;
            mydata[22] = data[22] ;
			mydata[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(mydata, DeviceControl);
			}
			Log.d("debug",
					"device sendData = " + Conversion.BytetohexString(mydata, mydata.length));
		}

		// 分组命令
		public static void wifiGroupCQ(byte[] data) {
			// Writes the checksum into the caller's own array before sending, so the caller sees
			// byte 23 changed; data must be 24 bytes long.
			data[23] = (byte) ((char) ((data[0] & 0xff))
					+ (char) (data[1] & 0xff) + (char) (data[2] & 0xff)
					+ (char) (data[3] & 0xff) + (char) (data[4] & 0xff)
					+ (char) (data[5] & 0xff) + (char) (data[6] & 0xff)
					+ (char) (data[7] & 0xff) + (char) (data[8] & 0xff)
					+ (char) (data[9] & 0xff) + (char) (data[10] & 0xff)
					+ (char) (data[11] & 0xff) + (char) (data[12] & 0xff)
					+ (char) (data[13] & 0xff) + (char) (data[14] & 0xff)
					+ (char) (data[15] & 0xff) + (char) (data[16] & 0xff)
					+ (char) (data[17] & 0xff) + (char) (data[18] & 0xff)
					+ (char) (data[19] & 0xff) + (char) (data[20] & 0xff)
					+ (char) (data[21] & 0xff) + (char) (data[22] & 0xff));

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
			Log.d("debug",
					"device sendData cq= " + Conversion.BytetohexString(data, data.length));
		}
		
		public static  boolean isZh() {
			// Only the language code is checked, so every Chinese region variant counts.
			Locale locale = getApp().getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.endsWith("zh"))
				return true;
			else
				return false;
		}
		
		
		// 保存设备的颜色值
	    private void ColorValueChange(String Color,String mac)
	    {
	        // Stores the device's color value as a string under its MAC; a later save for the same
	        // MAC overwrites it.
	        SharedPreferences pref = getSharedPreferences(
	                ColorSetting, Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putString(mac, Color);
	        editor.commit();
	    } 
	    
		// 删除设备
		public static void Del_Device() {
			// Fixed frame whose last byte is a constant, not computed by the summing the other
			// helpers use.
			byte[] data = new byte[24];

			data[0] = (byte) 0xEF;
			data[1] = 0x05;
			data[2] = 0x01;
			data[3] = (byte) 0xff;
			data[4] = (byte) 0x02;
			data[5] = (byte) 0xfe;
			data[6] = (byte) 0x03;
			data[7] = (byte) 0xfd;
			data[8] = 0;
			data[9] = 0;
			data[10] = 0;
			data[11] = 0;
			data[12] = 0;
			data[13] = 0;
			data[14] = 0;
			data[15] = 0;
			data[16] = 0;
			data[17] = 0;
			data[18] = 0;
			data[19] = 0;
			data[20] = 0;
			data[21] = 0;
			data[22] = 0x05;
			data[23] = (byte) 0xf9;

			if (DeviceControl != null) {
				sendData(data, DeviceControl);
			}
		}
		
		/**
		 * Handles pipe data only when all_tip is set and the sender is DeviceControl. 72-byte
		 * frames must pass the sum check, a search reply refreshes ledDatas, the stored record and
		 * functionNum, and then the frame is broadcast and forwarded.
		 */
		public void ayx_ri_data(short cmd, XDevice xdevice, byte[] data) {

			if (all_tip == false) {
				return;
			}

			Device device = DeviceManage.getInstance().getDevice(
					xdevice.getMacAddress());
			// led_control
			if (DeviceControl != null) {
				// 在 ledcontrol 界面
				if (DeviceControl.getMacAddress().equals(xdevice.getMacAddress())) {

					if (device != null) {
						// Only 72-byte frames are checked and parsed; frames of any other length
						// from DeviceControl go straight to the broadcast and listener below.
						if (data.length == 72) {
							// 累加和校验
							char addsum = '\0';
							char sums = '\0';
							// Sums bytes 0–70; after the mask only the low 8 bits take part.
							// Example: a total of 1300 gives 1300 mod 256 = 20, so byte 71 must be
							// 0x14.
							for (int i = 0; i < 71; i++) {
								addsum = (char) (addsum + (char) (data[i] & 0xff));
							}
							sums = (char) (data[71] & 0xff);
							Log.d("debug", "irain sum2 log = " + (int) sums);
							sums = addsum;
							sums = (char) (sums & 0xff);
							Log.d("debug", "irain sum log= " + (int) sums);
							Log.d("debug",
									"irain sum getData = "
											+ Conversion.BytetohexString(data, data.length));
							// A frame that fails the check is dropped completely, without
							// broadcast or listener call.
							if (sums != (char) (data[71] & 0xff)) {
								return;
							}
							byte[] mima = new byte[2];
							byte[] mmimas = new byte[2];
							mmimas[0] = data[68];
							mmimas[1] = data[69];

							// Bytes 68–69 carry the device password. When both are zero, both
							// stored keys are reset to zero; the "mimaold" key is then overwritten
							// with the received bytes in every case.
							if ((data[68] == 0x00) && (data[69] == 0x00)) {
								// 密码清零的时候，记录一次
								mima[0] = data[68];
								mima[1] = data[69];
								modifydatabase(
										"mimanew" + DeviceControl.getMacAddress(),
										Conversion.BytetohexString(mima, 2));
								modifydatabase(
										"mimaold" + DeviceControl.getMacAddress(),
										Conversion.BytetohexString(mima, 2));
							}
							modifydatabase("mimaold" + DeviceControl.getMacAddress(),
									Conversion.BytetohexString(mmimas, 2));
							String ret = getdatabase("mimanew"
									+ DeviceControl.getMacAddress());
							if (ret != null) {
								Conversion.hexStringtoByte(ret, mima);
							}
							// Byte 0 = 0x02 marks a search reply. Bytes 2–65 hold one byte per
							// light, and 66–67 a big-endian color value: 0x01, 0x2C is stored as
							// "300".
							if ((data[0] & 0xff) == 0x02)// 搜获到灯了
							{
								for (int i = 0; i < 64; i++) {
									ledDatas.HardWare[i] = data[i + 2];
								}
								ColorValueChange(Integer.toString(
										(((data[66] & 0xff) << 8) | (data[67] & 0xff))),
										 device.getMacAddress());
								for (int a = 0; a < 8; a++) {
									ledDatas.name[a] = 0;
								}

								// Rebuilds the presence map from the per-light bytes; (a*8+b)/8 is
								// simply a. Example: HardWare[10] = 3 sets bit 2 of name[1]. The
								// test is signed, so bytes 0x80–0xFF do not count as present.
								for (int a = 0; a < 8; a++) {
									for (int b = 0; b < 8; b++) {
										if (ledDatas.HardWare[a * 8 + b] > 0) {
											ledDatas.name[(a * 8 + b)/8] = (byte) (ledDatas.name[(a * 8 + b)/8] | (1 << b));
										}
									}
								}
								Log.d("debug",
										"device HardWare  = "
												+ Conversion.BytetohexString(
														ledDatas.HardWare,
														64));
								Log.d("debug",
										"device name = "
												+ Conversion.BytetohexString(
														ledDatas.name,
														8));
								if (deviceService
										.wifiLight_isDeviceExists(DeviceControl
												.getMacAddress())) {
									wifiMainDevice deviceselect = deviceService
											.wifiLight_getMyDevice(DeviceControl
													.getMacAddress());
									Log.d("debug",
											"arraycopy selectname ="
													+ deviceselect.selectname);
									// The refreshed maps are saved only when the stored record
									// still marks this device as selected (selectid ≥ 0).
									if (Integer.parseInt(deviceselect.selectid) >= 0) {
										deviceselect.ledname = Conversion
												.BytetohexString(
														ledDatas.name,
														ledDatas.name.length);
										deviceselect.hardware = Conversion
												.BytetohexString(
														ledDatas.HardWare,
														ledDatas.HardWare.length);

										deviceService.wifiLight_edit(deviceselect);
										
										String strmode;
										strmode = getMode("deviceMode");
										Arrays.fill(functionNum,
												(byte) 0x00);
										Arrays.fill(ledDatas.selectLED,
												(byte) 0x00);
										// In mode "1", functionNum copies the stored selection;
										// otherwise it is the OR of the maps of groups whose
										// groupSelect is 1.
										if (strmode.equals("1")) {
											Conversion.hexStringtoByte(
													deviceselect.selectname,
													ledDatas.selectLED);
											System.arraycopy(
													ledDatas.selectLED,
													0,
													functionNum,
													0,
													functionNum.length);
											Log.d("debug",
													"arraycopy ="
															+ Conversion.BytetohexString(
																	functionNum,
																	functionNum.length));

										} else {

											ArrayList<wifiGroup> myDevicess = deviceService
													.wifigroup_getMyDevices(DeviceControl
															.getMacAddress());
											if (myDevicess.size() > 0) {
												GroupCout = myDevicess
														.get(myDevicess
																.size() - 1).id;
												Arrays.fill(functionNum,
														(byte) 0x00);
												for (int ii = 0; ii < myDevicess
														.size(); ii++) {
													Log.d("debug",
															"Integer.parseInt(list.get(ii).groupSelect) = "
																	+ Integer.parseInt(myDevicess
																			.get(ii).groupSelect));
													if (Integer
															.parseInt(myDevicess
																	.get(ii).groupSelect) == 0x01) {
														byte[] temp = new byte[8];
														Conversion
																.hexStringtoByte(
																		myDevicess
																				.get(ii).groupnum,
																		temp);
														// Example: active groups with maps 0x03 and 0x0C in
														// byte 0 leave functionNum[0] = 0x0F.
														for (int i = 0; i < 8; i++) {
															functionNum[i] = (byte) (functionNum[i] | temp[i]);
														}
													}
												}

											}
										}
									}
								}

								// Runs after the presence map is rebuilt, so per-light records are
								// created for newly found lights.
								LednameSelect();
							}

						}

						Log.d("debug",
								"device getData = " + Conversion.BytetohexString(data, data.length));
						// Every frame from DeviceControl that gets this far is broadcast and
						// forwarded, whether or not it was parsed above.
						sendPipeBroad(Constant.BROADCAST_RECVPIPE, device, data);
						for (int i = 0; i < mDeviceMessage.size(); i++) {
							mDeviceMessage.get(i).Aiyunxun_onRecvPipeData(device,
									data);

						}
					}
				}
			}
		}
			
		/**
		 * Frames that arrive while led_back is set are dropped, so ayx_ri_data never runs nested
		 * inside itself.
		 */
		@Override
		public void onRecvPipeData(short cmd, XDevice xdevice, byte[] data) {
			Log.d("debug", "onRecv-short-PipeData::device:" + xdevice.toString()
					+ "data:" + xdevice);
			if(led_back == false){
				led_back = true;
			ayx_ri_data(cmd, xdevice, data);
		    led_back = false;
			}

		}

		/**
		 * Same guard and handling as onRecvPipeData, but for synchronised pipe data.
		 */
		@Override
		public void onRecvPipeSyncData(short cmd, XDevice xdevice, byte[] data) {
			Log.d("debug", "onRecv-short-PipeSyncData::device:" + xdevice.toString()
					+ "data:" + data);
			if(led_back == false){
				led_back = true;
			ayx_ri_data(cmd, xdevice, data);
			led_back = false;
	        	}
		}

		// 修改数据库
		public static void modifydatabase(String name, String password) {
			// appContext is set in onCreate, so this and getdatabase depend on onCreate having
			// run.
			SharedPreferences pref = appContext.getSharedPreferences(FILE_DataBase,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(name, password);
			editor.commit();
		}
		
		public static String getdatabase(String name) {
			SharedPreferences pref = appContext.getSharedPreferences(FILE_DataBase,
					MODE_PRIVATE);
			return pref.getString(name, null);
		}
		
		// dmx 所需要的相关基本信息
		public static String getdmx_key(String name) {
			// Keys are prefixed with the controlled MAC, keeping each device's DMX settings apart;
			// without DeviceControl the result is null.
			if (DeviceControl != null) {
				name = DeviceControl.getMacAddress() + name;
				SharedPreferences pref = appContext.getSharedPreferences(
						dmaSetting, MODE_PRIVATE);
				return pref.getString(name, null);
			} else {
				return null;
			}
		}

		/**
		 * Does nothing when no device is controlled, so nothing is stored in that case.
		 */
		public static void savedmx_key(String key, String mode) {
			if (DeviceControl != null) {
				key = DeviceControl.getMacAddress() + key;
				SharedPreferences pref = appContext.getSharedPreferences(
						dmaSetting, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(key, mode);
				editor.commit();
			}
		}
		
		
		/**
		 * Receiver for the custom action registered in onCreate; its onReceive does nothing.
		 */
		public class ReceiveBroadCastTime extends BroadcastReceiver {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
			}

		}
		
	    /**
	     * Stores the account id with the domain suffix added only when it is missing, resets the
	     * fixed password string and runs message 1. login_string must be non-null, or endsWith
	     * throws.
	     */
	    public static void ayxlogin() {
	 // 直接登录 账号
	 		SharedPreferencesUtil.keepShared("EMAIL_ID", login_string.endsWith("@lamp-user.example")
	 				? login_string : login_string + "@lamp-user.example");
	 		SharedPreferencesUtil.keepShared("PASSWD_ID", "PASSWORD_PLACEHOLDER");
	 		myHandler.sendEmptyMessageDelayed(1, 10);
		}

		/**
		 * Data point updates from the SDK are accepted and ignored.
		 */
		@Override
		public void onDataPointUpdate(XDevice arg0, List<DataPoint> arg1, int arg2) {
		}

}
