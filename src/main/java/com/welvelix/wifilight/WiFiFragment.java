/*
 * Lists nearby Wi-Fi networks and, when one is picked, sends a module the AT commands that put it
 * in station mode (AT+WMODE=STA) with that network's SSID and key, over UDP. Scan broadcasts
 * refresh the list. On each resume, InitAP builds a UDP unicast channel and an ATCommand, and
 * system Wi-Fi broadcasts reach handleEvent, which finds the module from a saved record or a UDP
 * broadcast scan and asks mNetworkHandler to enter command mode. After a password is entered,
 * switchModule2STA sends the commands in the background while ApTip runs a countdown dialog; the
 * two share time and configResult. The AT thread and the reply listener meet on mAtResponse.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.wifilight.apsetting.android.AccessPoint;
import com.welvelix.wifilight.apsetting.android.Repeater;
import com.welvelix.wifilight.apsetting.android.Scanner;
import com.welvelix.wifilight.apsetting.modle.ATCommand;
import com.welvelix.wifilight.apsetting.modle.ATCommandListener;
import com.welvelix.wifilight.apsetting.modle.NetworkProtocol;
import com.welvelix.wifilight.apsetting.modle.WifiStatus;
import com.welvelix.wifilight.apsetting.net.UdpBroadcast;
import com.welvelix.wifilight.apsetting.net.UdpUnicast;
import com.welvelix.wifilight.apsetting.utils.Utils;
import com.welvelix.wifilight.util.ActivityUtil;
import com.welvelix.wifilight.view.SearchDialog;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WiFiFragment extends Activity {
    /**
     * Message codes for mNetworkHandler: MSG_ENTER_CMD starts command mode against the first known
     * module, MSG_RETRY_ENTER_CMD retries or gives up, and MSG_SMARTLINT_DONE marks success.
     */
    private static final int MSG_ENTER_CMD = 1;
    private static final int MSG_RETRY_ENTER_CMD = 2;
    private static final int MSG_ENABLE_WIFI = 3;
    private static final int MSG_SMARTLINT_DONE = 4;
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView listView;
    private WiFiAdapter adapter;
    private List<ScanResult> scanResults;
    private WifiManager wifiManager;
    private SearchDialog searchDialog;
    /**
     * Set true in onDestroy so that a late reply to the UDP scan is dropped instead of being
     * decoded and answered with another scan; reset to false in onCreate and onResume.
     */
    private boolean ActivityClose = false;

    /**
     * Length in seconds of the ApTip countdown; time is reset to it each time that dialog opens.
     */
    private static final int CONFIG_TIME = 60;
    /**
     * Seconds left in the countdown, read and lowered by ApTip's runnable; every result path sets
     * it to 0 so the next tick shows the outcome instead of counting on.
     */
    private  int time;
    private Handler handler = new Handler();
    /**
     * Outcome shown when the countdown ends: true only after switchModule2STA reports success or
     * MSG_SMARTLINT_DONE arrives; ApTip clears it when it starts.
     */
    private boolean configResult;

    private List<AccessPoint> mLatestAccessPoints = new ArrayList<AccessPoint>();

    /**
     * Network whose SSID and key are sent to the module; it starts as the last saved scan result
     * and changes only when a tapped row matches a BSSID in the latest scan.
     */
    private ScanResult ApScanResult;

    private final String TAG = this.getClass().getSimpleName();
    public static final int TYPE_SMART = 0;
    public static final int TYPE_AP = 1;
    private Scanner mScanner;
    private WifiManager mWifiManager;
    private ScanResult mConnect2ScanResult;
    private ATCommand mATCommand;
    /**
     * Serves both as the monitor the AT sender waits on and as the mailbox for the reply:
     * onResponse writes an accepted reply and calls notifyAll, and the waiter reads it once woken
     * or timed out.
     */
    private StringBuffer mAtResponse = new StringBuffer();

    /**
     * Set by the listener's onEnterCMDMode; while true, a new connection does not trigger another
     * module lookup, and onPause leaves the scan broadcast open.
     */
    private boolean mIsCMDMode;


    /**
     * Time the last command was sent; onResponse accepts a reply only within 2000 ms of it, so
     * late replies to an earlier command are dropped.
     */
    private long mLastCMD;

    private UdpUnicast mUdpUnicast;

    /**
     * Wi-Fi state loaded in InitAP; its saved BSSID picks the target scan result, and onDestroy
     * calls reload on it.
     */
    private WifiStatus mLastWifiStatus;

    private ATCommandListener mATCommandListener;
    /**
     * Known modules, newest at index 0; the unicast channel is aimed at the IP of get(0).
     */
    private List<com.welvelix.wifilight.apsetting.modle.Module> mModules;

    private boolean mIsExit;
    /**
     * Count of failed command-mode attempts since the last MSG_ENTER_CMD, which resets it to 0.
     */
    private int mFailedTimes;
    private WifiInfo mLastInfo;
    private NetworkInfo.DetailedState mLastState;

    /**
     * Sends AT+VER repeatedly while in command mode; it is replaced each time command mode is
     * entered and paused in closeActions.
     */
    private Repeater mTestCmdRepeater;
    private boolean mResetNetworks = true;

    /**
     * Builds the list from the system's cached scan results, turning Wi-Fi on first if it is off,
     * and registers wifiReceiver, which stays registered until onDestroy. The last saved scan
     * result seeds both mConnect2ScanResult and ApScanResult; if no tapped row later matches the
     * fresh scan, that saved result is what switchModule2STA receives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_wifi);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle.setText(R.string.irainwifilist);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        listView = (ListView) findViewById(R.id.list);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // This local list shadows the scanResults field and becomes the adapter's list after
        // filtering; setWifiEnabled is asynchronous, so the list may be empty here and fill in on
        // the first scan broadcast.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        filterAndSort(scanResults);
        adapter=new WiFiAdapter(scanResults);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, intentFilter);



        mConnect2ScanResult = Utils.getLastScanResult(this);
        ApScanResult = mConnect2ScanResult;

        ActivityClose = false;
    }

    /**
     * Handles a tap on a network row. The module is looked up by the current network key, and with
     * no saved module the tap only shows a wait toast. On a match, it re-enters command mode
     * through mNetworkHandler and then opens the password dialog, whose OK button starts the AT
     * sequence and the countdown together. mWifiManager is set in InitAP, which onResume runs
     * before any tap can arrive.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Log.d("debug", "wifi name = "+ adapter.getItem(position).BSSID);

                    com.welvelix.wifilight.apsetting.modle.Module module =
                            Utils.getDevice(WiFiFragment.this, generateNetworkKey());

                    if(module == null){
                        Toast.makeText(WiFiFragment.this, R.string.irainwait, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ScanResult mConnect2ScanResultTmp = null;
                    // scanResults is the unfiltered list of the latest scan, not the adapter's list.
                    // The chosen row is matched by BSSID with double quotes removed. With no
                    // match, ApScanResult keeps its earlier value.
                    scanResults = mWifiManager.getScanResults();
                    if (scanResults != null) {
                        for (int i = 0; i < scanResults.size(); i++) {
                            if (Utils.removeDoubleQuotes(scanResults.get(i).BSSID).
                                    equals(Utils.removeDoubleQuotes(adapter.getItem(position).BSSID))) {
                                mConnect2ScanResultTmp = scanResults.get(i);
                                break;
                            }
                        }
                        if(mConnect2ScanResultTmp != null){
                            mConnect2ScanResult = mConnect2ScanResultTmp;

                            ApScanResult = mConnect2ScanResultTmp;
                            Log.d("debuga", "wifi mConnect2ScanResult = " + ApScanResult);
                            mNetworkHandler.removeMessages(MSG_RETRY_ENTER_CMD);
                            mNetworkHandler.sendEmptyMessage(MSG_ENTER_CMD);
                        }
                    }
                    // The dialog cannot be closed by back or an outside touch; only Cancel, or OK
                    // with a non-empty password, closes it.
                    final Dialog dialog = new Dialog(WiFiFragment.this, R.style.EditLightDialog);
                    dialog.setContentView(R.layout.activity_password);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                    final EditText etWiFiPwd = (EditText) dialog.findViewById(R.id.et_name);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.wifiname);
                    tvTitle.setText(adapter.getItem(position).SSID);
                    etWiFiPwd.setSelection(etWiFiPwd.length());
                    dialog.findViewById(R.id.iv_clear).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    etWiFiPwd.setText(null);
                                }
                            });
                    dialog.findViewById(R.id.tv_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.findViewById(R.id.tv_ok).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String Password = etWiFiPwd.getText().toString();
                                    // An empty password gets a toast and the dialog stays open.
                                    // switchModule2STA starts before ApTip, but its onPostExecute
                                    // runs on the main thread only after this handler returns, so
                                    // ApTip's reset of time and configResult always happens first.
                                    if (!TextUtils.isEmpty(Password)) {
                                        switchModule2STA(ApScanResult, Password);
                                        ApTip();
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(WiFiFragment.this, R.string.tips_name_empty,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            };



    /**
     * Called on every onResume: picks the target network, then builds a fresh reply listener, UDP
     * unicast channel and ATCommand, and registers mReceiver, which onPause unregisters. startScan
     * only requests a scan, so getScanResults here returns what the system already holds.
     */
    private void InitAP(){
        mWifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiManager.startScan();
        scanResults = mWifiManager.getScanResults();

        mConnect2ScanResult = Utils.getLastScanResult(this);

        mLastWifiStatus = new WifiStatus(this);
        mLastWifiStatus.load();
        String bssid = mLastWifiStatus.getBSSID();
        Log.d("debug", "bssid = "+bssid);

        // A BSSID saved in WifiStatus wins: the scan entry with the same BSSID, quotes removed,
        // replaces the saved scan result. Without a saved BSSID, the saved scan result is only
        // refreshed to its entry in the current scan. In both cases, no match keeps the saved
        // result.
        if (bssid != null) {
            if (scanResults != null) {
                ScanResult mConnect2ScanResultTmp = null;
                for (int i = 0; i < scanResults.size(); i++) {
                    if (Utils.removeDoubleQuotes(scanResults.get(i).BSSID).
                        equals(Utils.removeDoubleQuotes(bssid))) {
                        mConnect2ScanResultTmp = scanResults.get(i);
                        break;
                    }
                }
                if(mConnect2ScanResultTmp != null){
                    mConnect2ScanResult = mConnect2ScanResultTmp;
                }
            }
        }
        else if (mConnect2ScanResult != null) {

            if (scanResults != null) {
                for (int i = 0; i < scanResults.size(); i++) {
                    if (Utils.removeDoubleQuotes(scanResults.get(i).BSSID).
                        equals(Utils.removeDoubleQuotes(mConnect2ScanResult.BSSID))) {
                        mConnect2ScanResult = scanResults.get(i);
                        break;
                    }
                }
            }
        }

        mScanner = new Scanner(this);

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String curSSID = wifiInfo.getSSID();
        Log.d(TAG, "The current connection ssid is " + wifiInfo);
        Log.d(TAG, "The current connection ssid is " + curSSID);

        // Reply listener for ATCommand: onResponse hands accepted replies to the thread waiting on
        // mAtResponse, and onEnterCMDMode records the mode and drives the retry path.
        mATCommandListener = new ATCommandListener() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "onResponse:" + result);

                // Trimming lets a reply such as "+ok\r\n" match exactly. Only "+ok" and replies
                // starting with "+ERR" are stored, so other output, such as the answer to AT+VER,
                // never wakes a waiter.
                result = result.trim();

                if (result.equals("+ok") || result.startsWith("+ERR") ) {
                    // Example: a reply arriving 2500 ms after the last send is ignored, leaving
                    // mAtResponse empty, so the waiter times out.
                    if(System.currentTimeMillis() - mLastCMD < 2000) {
                        synchronized (mAtResponse) {
                            mAtResponse.setLength(0);
                            mAtResponse.append(result);
                            mAtResponse.notifyAll();
                        }
                    }
                }
            }

            @Override
            public void onEnterCMDMode(boolean result) {
                Log.d(TAG, "onEnterCMDMode:" + result);
                mIsCMDMode = result;
                if (result) {
                    // On success, any earlier repeater is paused before a new one is built with 30
                    // * 1000 and resumed; its action sends AT+VER.
                    if (mTestCmdRepeater != null) {
                        mTestCmdRepeater.pause();
                    }
                    mTestCmdRepeater = new Repeater(30 * 1000) {
                        @Override
                        public void repeateAction() {
                            mATCommand.send("AT+VER\r\n");
                        }
                    };
                    mTestCmdRepeater.resume();
                } else {

                    // On failure the count rises and, unless the activity is exiting,
                    // MSG_RETRY_ENTER_CMD is posted 1000 ms later; the handler then decides
                    // between another try and giving up.
                    mFailedTimes++;
                    if (mFailedTimes > 3) {
                        Log.d("debug", "R.color.red, getString(R.string.enter_cmd_mode_failed)");
                    }


                    // retry
                    if (!mIsExit) {
                        Log.d("debug", "Retry to enter CMD mode again for times");
                        mNetworkHandler.sendEmptyMessageDelayed(MSG_RETRY_ENTER_CMD, 1000);
                    }
                }
            }

            @Override
            public void onExitCMDMode(boolean result, NetworkProtocol protocol) {
                Log.d("debug", "onExitCMDMode:" + result);

            }

            @Override
            public void onSendFile(boolean result) {
            }

            @Override
            public void onResponseOfSendFile(String result) {
            }

            @Override
            public void onReset(boolean result) {
            }

            @Override
            public void onReload(boolean result) {
            }

        };

        // InitAP runs on each resume, so the previous channel is closed before a new one replaces
        // it; the port comes from Utils, and ATCommand sends through this channel and reports to
        // the listener.
        if (mUdpUnicast != null) {
            mUdpUnicast.close();
        }
        mUdpUnicast = new UdpUnicast();
        mUdpUnicast.setPort(Utils.getUdpPort(this));
        Log.d("debug", "setPort = "+ Utils.getUdpPort(this));
        mATCommand = new ATCommand(mUdpUnicast);
        mATCommand.setListener(mATCommandListener);

        // Paired with the unregister in onPause; mFilter is built in the instance initializer
        // below, which runs at construction, before any onResume.
        registerReceiver(mReceiver, mFilter);

    }

    /**
     * Filter for mReceiver: Wi-Fi on/off, scan results, saved-network changes, supplicant state,
     * network state and signal strength.
     */
    private final IntentFilter mFilter;

    {
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        Log.d("debug", "Init AP data");
    }

    /**
     * Hands every broadcast matched by mFilter to handleEvent.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(intent);
        }
    };

    /**
     * Key under which a module record is saved and looked up: the BSSID of the current connection,
     * or, when there is no BSSID, the SSID saved by Utils.SettingApSSID.
     */
    private String generateNetworkKey() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null && info.getBSSID() != null) {
            return info.getBSSID();
        } else {
            return Utils.getSettingApSSID(this);
        }
    }

    /**
     * Routes each Wi-Fi broadcast from mReceiver: on/off changes drive the scanner, scan and
     * saved-network changes rebuild the access point list, supplicant changes update the
     * connection state, and network changes may start finding the module.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            Log.d("debug", "WifiManager.WIFI_STATE_CHANGED_ACTION");
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            Log.d("debug", "WifiManager.SCAN_RESULTS_AVAILABLE_ACTION");
            updateAccessPoints();
        } else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
            updateAccessPoints();
            Log.d("debug", "WifiManager.NETWORK_IDS_CHANGED_ACTION");
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // The supplicant state is mapped to a DetailedState so it goes through the same
            // connection-state handling as network state.
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(
                    (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
            updateConnectionState(state);
            Log.d("debug", "WifiManager.SUPPLICANT_STATE_CHANGED_ACTION");
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo =
                    (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.DetailedState state = networkInfo.getDetailedState();

            String curSSID = AccessPoint
                    .removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
            Log.d("debug", "get ssid  = "+ curSSID);
            Log.d("debug", "get ssid len  = "+ curSSID.length());
            // Only a connection with a non-empty SSID, quotes removed, counts; DISCONNECTED and
            // OBTAINING_IPADDR are caught but do nothing.
            if (state == NetworkInfo.DetailedState.CONNECTED && curSSID != null &&
                    curSSID.length() > 0) {
                Log.d("debug", "DetailedState.CONNECTED");
                Log.d("debug", curSSID + " is connected.");

                // The SSID is saved first so that generateNetworkKey can fall back to it when the
                // connection has no BSSID.
                Utils.SettingApSSID(this, curSSID);
                Log.d("debug", "get setting ssid = "+ Utils.getSettingApSSID(this));

                // Outside command mode, a saved module is put at the front of mModules and command
                // mode is requested at once, dropping any pending retry. With no saved module, a
                // UDP broadcast scan is sent, and its reply handler saves what it finds.
                if(!mIsCMDMode) {
                    com.welvelix.wifilight.apsetting.modle.Module module =
                            Utils.getDevice(this, generateNetworkKey());
                    if (module != null) {

                        if (mModules == null) {
                            mModules = new ArrayList<com.welvelix.wifilight.apsetting.modle.Module>();
                            mModules.add(module);
                        } else {
                            mModules.add(0, module);
                        }

                        mNetworkHandler.removeMessages(MSG_RETRY_ENTER_CMD);
                        mNetworkHandler.sendEmptyMessage(MSG_ENTER_CMD);
                    } else {
                        Log.d("debug", "Start to broadcast to find module info..." );
                        mScanBroadcast.open();
                        mScanBroadcast.send(Utils.getCMDScanModules(this));
                    }

                }

                Log.d("debug", "mWifiAutomaticConnecter  great");

            } else if (state == NetworkInfo.DetailedState.DISCONNECTED ||
                    state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {

        }
    }


    /**
     * Runs on the main thread; each enterCMDMode call is made on its own new thread, off the main
     * thread.
     */
    private Handler mNetworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_ENTER_CMD: {
                    Log.d("debug", "try to enter cmd mode");
                    com.welvelix.wifilight.apsetting.modle.Module module =
                            Utils.getDevice(WiFiFragment.this, generateNetworkKey());
                    // A module found now is put at index 0. If no module is found but mModules
                    // already holds earlier ones, the old get(0) is used. With none found and
                    // mModules null, nothing is sent.
                    if (module != null && mModules == null) {
                        mModules = new ArrayList<com.welvelix.wifilight.apsetting.modle.Module>();
                        mModules.add(module);
                    } else if (module != null && mModules != null) {
                        mModules.add(0, module);
                    }
                    if (mModules != null) {
                        // Aims the channel at the newest module and resets the failure count
                        // before the first attempt, so retries are counted from zero.
                        mUdpUnicast.setIp(mModules.get(0).getIp());
                        mUdpUnicast.open();
                        mFailedTimes = 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mATCommand.enterCMDMode();
                            }
                        }).start();
                    }
                }
                break;
                case MSG_RETRY_ENTER_CMD:
                    Log.d("debug", "MSG_RETRY_ENTER_CMD");
                    // Only after more than 3 failed entries, that is the fourth, is the setup
                    // marked failed. time = 0 then ends the ApTip countdown on its next tick.
                    // Fewer failures try to enter command mode again.
                    if (mFailedTimes > 3) {
                        Log.d("debug", "MSG_RETRY_ENTER_CMD = R.string.retry");
                        configResult = false;
                        time = 0;
                    } else {
                        Log.d("debug", "MSG_RETRY_ENTER_CMD = R.string.waitting");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mATCommand.enterCMDMode();
                            }
                        }).start();
                    }
                    break;
                // Marks success and ends the countdown on its next tick.
                case MSG_SMARTLINT_DONE:
                    configResult = true;
                    time = 0;
                    break;

            }
        }


    };

    /**
     * Stops pending retries, the broadcast scan, the unicast channel and the AT+VER repeater;
     * onDestroy calls it after AT+Q is sent.
     */
    private void closeActions() {
        mNetworkHandler.removeMessages(MSG_RETRY_ENTER_CMD);
        mScanBroadcast.close();
        mUdpUnicast.close();

        if (mTestCmdRepeater != null) {
            mTestCmdRepeater.pause();
        }
    }




    /**
     * Adapter over a list of ScanResult; setData swaps the list, and the caller must then call
     * notifyDataSetChanged, as wifiReceiver does.
     */
    class WiFiAdapter extends BaseAdapter {
        private List<ScanResult> list;
        WiFiAdapter(List<ScanResult>list){
            this.list=list;
        }
        @Override
        public int getCount() {
            // A null list counts as empty.
            return (list==null)? 0 : list.size();
        }
        @Override
        public ScanResult getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder from the tag, so findViewById runs once per
            // row view.
            if(view == null ) {
                view = View.inflate(WiFiFragment.this, R.layout.list_wifi_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            ScanResult item=getItem(position);
            holder.tvName.setText(item.SSID);
            // The level is passed as its absolute value, for example -67 dBm becomes 67, together
            // with whether the network is encrypted.
            setWifiIcon(holder, Math.abs(item.level), isEncrypted(item.capabilities));
            return view;
        }
        public void setData(List<ScanResult> list){
            this.list=list;
        }
        class ViewHolder {
            TextView tvName;
            ViewHolder(View views) {
                tvName = (TextView) views.findViewById(R.id.tv_name);
            }
        }

        /**
         * Case-insensitive check for "wpa" or "wep" in the capabilities string:
         * "[WPA2-PSK-CCMP][ESS]" gives true, while "[ESS]" or an empty string gives false.
         */
        private boolean isEncrypted(String capabilities) {
            if (!TextUtils.isEmpty(capabilities)) {
                capabilities = capabilities.toLowerCase();
                if (capabilities.contains("wpa") || capabilities.contains("wep")) {
                    return true;
                }
            }
            return false;
        }

        private void setWifiIcon(ViewHolder holder, int level, boolean isEncrypt) {
        }
    }

    /**
     * 过滤，排序
     */
    private void filterAndSort(List<ScanResult> results) {
        // Removes entries with an empty or null SSID in place through the iterator, so results
        // must be mutable, then sorts the rest strongest first. Null or empty input is left as it
        // is.
        int size = (results == null) ? 0 : results.size();
        if (size > 0) {
            Iterator<ScanResult> iterator = results.iterator();
            while (iterator.hasNext()) {
                ScanResult scanResult = iterator.next();
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    iterator.remove();
                }
            }
            Collections.sort(results, comparator);
        }
    }

    /**
     * Orders by level, descending: levels are dBm, so -40 comes before -70. Equal levels keep
     * their order, since Collections.sort is stable.
     */
    private Comparator<ScanResult> comparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            if (lhs.level < rhs.level) {
                return 1;
            } else if (lhs.level > rhs.level) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    /**
     * On every scan-results broadcast, the adapter gets a freshly filtered and sorted list;
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> list = wifiManager.getScanResults();
            filterAndSort(list);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Receives replies to the module scan broadcast. The socket is closed on each reply, and if
     * the activity is closing nothing more happens. A decoded module is saved under the current
     * network key, so the next lookup in handleEvent or on a tap finds it. With none decoded, the
     * scan is opened and sent again.
     */
    private UdpBroadcast mScanBroadcast = new UdpBroadcast() {
        @Override
        public void onReceived(List<DatagramPacket> packets) {
            mScanBroadcast.close();
            if (ActivityClose) {
                return;
            }
            if (WiFiFragment.this != null) {
                // mModules is replaced by the decoded list, not appended to.
                mModules = Utils.decodePackets(WiFiFragment.this, packets);

            }
            if (mModules != null && mModules.size() > 0 && mModules.get(0) != null) {
                Log.d("debug", "ScanBroadcast: save the module info in local file:" + mModules.get(0));
                Utils.saveDevice(WiFiFragment.this, generateNetworkKey(), mModules.get(0));
            } else {
                Log.d("debug", "ScanBroadcast: not find any module info");
                mScanBroadcast.open();
                mScanBroadcast.send(Utils.getCMDScanModules(WiFiFragment.this));
            }

        }
    };

    /**
     * Rebuilds mLatestAccessPoints from the current scan, skipping results with an empty SSID or
     * an "[IBSS]" capability. Saved configurations are wrapped in access points too, and each is
     * updated with every kept scan result, but only the scan-built list is stored and returned.
     */
    private synchronized List<AccessPoint> updateAccessPoints() {
        final List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();

        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Statuses are changed on the configurations returned by getConfiguredNetworks:
                // the current network shows as enabled, and while mResetNetworks is set, a
                // disabled one shows as current.
                if (config.status == WifiConfiguration.Status.CURRENT) {
                    config.status = WifiConfiguration.Status.ENABLED;
                } else if (mResetNetworks && config.status == WifiConfiguration.Status.DISABLED) {
                    config.status = WifiConfiguration.Status.CURRENT;
                }
                AccessPoint accessPoint = new AccessPoint(this, config);
                accessPoint.update(mLastInfo, mLastState);
                accessPoints.add(accessPoint);
            }
        }

        List<AccessPoint> newAccessPoints = new ArrayList<AccessPoint>();
        final List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Ignore hidden and ad-hoc networks.
                if (result.SSID == null || result.SSID.length() == 0 ||
                        result.capabilities.contains("[IBSS]")) {
                    continue;
                }
                AccessPoint accessPoint = new AccessPoint(this, result);
                newAccessPoints.add(accessPoint);

                for (AccessPoint current : accessPoints) {
                    current.update(result);
                }
            }
        }

        // Cleared and refilled rather than replaced, so the same list object stays in the field
        // for updateConnectionState and enableNetworks.
        mLatestAccessPoints.clear();
        mLatestAccessPoints.addAll(newAccessPoints);
        return newAccessPoints;
    }

    /**
     * Scanning runs only while Wi-Fi is enabled; any other state, including enabling or unknown,
     * pauses the scanner and empties the list.
     */
    private void updateWifiState(int state) {
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            mScanner.resume();
            updateAccessPoints();
        } else {
            mScanner.pause();
            mLatestAccessPoints.clear();
        }
    }

    /**
     * Pauses scanning while Wi-Fi is off or an IP is being obtained, and resumes it otherwise. A
     * null state keeps the last known one, and every access point is refreshed with the latest
     * connection info. On CONNECTED, DISCONNECTED or FAILED with mResetNetworks set, the list is
     * rebuilt and saved networks are re-enabled.
     */
    private void updateConnectionState(NetworkInfo.DetailedState state) {
        if (!mWifiManager.isWifiEnabled()) {
            mScanner.pause();
            return;
        }
        if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            mScanner.pause();
        } else {
            mScanner.resume();
        }

        mLastInfo = mWifiManager.getConnectionInfo();
        if (state != null) {
            mLastState = state;
        }
        for (int i = mLatestAccessPoints.size() - 1; i >= 0; --i) {
            mLatestAccessPoints.get(i).update(mLastInfo, mLastState);
        }
        if (mResetNetworks &&
                (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.DISCONNECTED ||
                        state == NetworkInfo.DetailedState.FAILED)) {
            updateAccessPoints();
            enableNetworks();
        }
    }
    /**
     * Enables the saved network behind each listed access point that is not yet ENABLED; passing
     * false for disableOthers leaves other networks as they are.
     */
    private void enableNetworks() {
        final int count = mLatestAccessPoints.size();
        for (int i = count - 1; i >= 0; --i) {
            WifiConfiguration config = mLatestAccessPoints.get(i).getConfig();
            if (config != null && config.status != WifiConfiguration.Status.ENABLED) {
                mWifiManager.enableNetwork(config.networkId, false);
            }
        }
    }

    /**
     * InitAP runs on each resume, rebuilding the UDP channel and listener and re-registering
     * mReceiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityClose =false;
        InitAP();
    }

    /**
     * mReceiver is a final field, so it is never null here. Unregistering is wrapped because it
     * throws when the receiver is not registered. In command mode the scan broadcast is left open.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mReceiver != null) {
            mScanner.pause();
            if (!mIsCMDMode) {
                mScanBroadcast.close();
            }
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * mIsExit stops the listener from scheduling further command-mode retries. mUdpUnicast is set
     * only in InitAP, together with mLastWifiStatus, so the null check also guards the reload
     * call.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(wifiReceiver);
        mIsExit = true;
        ActivityClose = true;
        if (mUdpUnicast != null) {
            mUdpUnicast.send("AT+Q\r"); // quit cmd mode when activity exit.
            closeActions();
            mLastWifiStatus.reload();
        }

        super.onDestroy();

    }

    /**
     * Sends the module the AT sequence over the unicast channel: AT+ to check command mode,
     * AT+WMODE=STA, the SSID command, the key command, then AT+Z. It runs on an AsyncTask thread
     * because each command waits for a reply. The result code is turned into configResult and time
     * on the main thread.
     */
    private void switchModule2STA(final ScanResult apClientInfo, final String secKey) {
        new AsyncTask<Void, Void, Integer>() {
            private static final int RESULT_SUCCESS = 0;
            private static final int RESULT_CMD_MODE_FAILED = -1;
            private static final int RESULT_RESPONSE_ERROR = -2;
            private static final int RESULT_RESPONSE_TIME_OUT = -3;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Integer doInBackground(Void... params) {
                StringBuffer out = new StringBuffer();

                // If AT+ gets "+ERR" or no reply after both tries, command mode is requested once
                // more; any accepted reply then, "+ok" or "+ERR", lets the sequence go on.
                if(!sendAtCmd("AT+\r", out)) {
                    // retry to enter into cmd mode for times.
                    synchronized (mAtResponse) {
                        Log.d("debuga", "Try to enter into cmd mode again" );
                        mAtResponse.setLength(0);
                        // Waits up to 1000 × (10 + 5) = 15000 ms for an accepted reply after
                        // asking for command mode again; the stamp opens onResponse's window.
                        mLastCMD = System.currentTimeMillis();
                        mATCommand.enterCMDMode();
                        try {
                            mAtResponse.wait(1000 * (10 + 5));
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // If response can not be received
                    if (mAtResponse.toString().trim().equals("")) {
                        Log.d("debugaa", "Enter into cmd mode failed" );
                        return RESULT_CMD_MODE_FAILED;
                    }
                }


                // out is cleared before each command so it holds only that command's reply.
                out.setLength(0);
                if(!sendAtCmd("AT+WMODE=STA\r\n", out)) {
                    Log.d("debugaa", "Failed: send AT+WMODE=STA");
                    // A failed command maps to RESULT_RESPONSE_ERROR when the module answered
                    // "+ERR", and to RESULT_RESPONSE_TIME_OUT when it gave no accepted reply in
                    // both 2000 ms waits.
                    return out.toString().equals("+ERR") ? RESULT_RESPONSE_ERROR : RESULT_RESPONSE_TIME_OUT;
                }

                out.setLength(0);

                if(!sendAtCmd(Utils.generateWsssid((apClientInfo.SSID)), out)) {
                    Log.d("debugaa", "Failed: send AT+WSSSID=%s");
                    return out.toString().equals("+ERR") ? RESULT_RESPONSE_ERROR : RESULT_RESPONSE_TIME_OUT;
                }

                out.setLength(0);
                if(!sendAtCmd(Utils.generateWskeyCmd(apClientInfo, secKey), out)) {
                    Log.d("debugaa", "Failed: send AT+WSKEY=%s");
                    return out.toString().equals("+ERR") ? RESULT_RESPONSE_ERROR : RESULT_RESPONSE_TIME_OUT;
                }

                // The return of sendAtCmd for AT+Z is ignored, so success is reported once the key
                // command got "+ok".
                sendAtCmd("AT+Z\r", null);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                return RESULT_SUCCESS;
            }

            @Override
            protected void onPostExecute(Integer result) {

                if(result == null) {
                    return;
                }
                // Every code sets time to 0 so that ApTip's countdown shows the outcome on its
                // next tick; only RESULT_SUCCESS sets configResult to true.
                switch (result) {
                    case RESULT_SUCCESS:
                        configResult = true;
                        time = 0;
                        Log.d("debug", "ap mode setting right!!!!!!");
                        break;
                    case RESULT_CMD_MODE_FAILED:
                        Log.d("debug", "ap mode simpleDialog(R.string.enter_cmd_mode_failed)");
                        configResult = false;
                        time = 0;
                        break;
                    case RESULT_RESPONSE_ERROR:
                        Log.d("debug", "ap mode simpleDialog(R.string.response_failed)");
                        configResult = false;
                        time = 0;
                        break;
                    case RESULT_RESPONSE_TIME_OUT:
                        configResult = false;
                        time = 0;
                        Log.d("debug", "ap mode simpleDialog(R.string.response_time_out)");
                        break;
                    default:
                        break;
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Sends one command and waits for onResponse, with up to two tries of 2000 ms each. It returns
     * true on "+ok" and false on "+ERR", writing that reply into out if given; with no accepted
     * reply after both tries it returns false, for example after about 4000 ms of silence. The
     * lock on mAtResponse is held while sending and is released by wait, so the listener can store
     * the reply only once this thread is waiting.
     */
    private boolean sendAtCmd(String cmd, StringBuffer out) {
        // AT+Z gets no reply, so it counts as sent once written out
        boolean noReply = false;
        // check the response 2 times.
        for (int i = 0; i < 2; i++) {
            synchronized (mAtResponse) {
                mAtResponse.setLength(0);

                if(mATCommand != null) {
                    // The stamp is set just before sending so the listener's 2000 ms window
                    // matches this command. If mATCommand is null, nothing is sent but the wait
                    // still runs.
                    mLastCMD = System.currentTimeMillis();
                    mATCommand.send(cmd);
                }

                if (!"AT+Z\r".equals(cmd)) {
                    try {
                        mAtResponse.wait(1000 * 2);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }

                    // A wait can end by timeout or a spurious wake-up, leaving the buffer empty;
                    // then the loop sends the command again.
                    String mAtResponseChecked = mAtResponse.toString().trim();
                    if (mAtResponseChecked.equals("+ok")) {
                        if(out != null) {
                            out.append("+ok");
                        }
                        return true;
                    }
                    else if (mAtResponseChecked.startsWith("+ERR")) {
                        if(out != null) {
                            out.append("+ERR");
                        }
                        return false;
                    }

                } else {
                    noReply = true;
                    break;
                }
            }

        }
        // True only for AT+Z; every other command reaching here got no accepted reply.
        return noReply;
    }

    /**
     * Requests a new scan and shows a search dialog that the user cannot cancel; the results
     * arrive through wifiReceiver.
     */
    public void searchWiFi(){
        wifiManager.startScan();
        searchDialog=new SearchDialog(this);
        searchDialog.setCancelable(false);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
    }

    /**
     * Shows the progress dialog and starts a countdown from CONFIG_TIME that ticks once per
     * second. Other code ends it early by setting time to 0; Cancel removes the pending tick and
     * closes the dialog.
     */
    private void ApTip(){
        final Dialog dialog =new Dialog(WiFiFragment.this,
                R.style.EditLightDialog);
        dialog.setContentView(R.layout.ap_dialog_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        //设置弹出对话框宽度
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is the screen width less the dp60 dimension, centered; the height wraps the
        // content.
        wl.width = (ActivityUtil.getScreenWidth(WiFiFragment.this)
                - getResources().getDimensionPixelSize(R.dimen.dp60));
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.alpha = 1;
        window.setAttributes(wl);
        dialog.show();
        final TextView tTitle = (TextView) dialog.findViewById(R.id.t_title);
        final TextView tMsg = (TextView) dialog.findViewById(R.id.t_msg);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Runnable updateTime=new Runnable() {
            @Override
            public void run() {
                // Example: from 60, each tick lowers time and reposts, so 59 ticks bring it to 1,
                // and the 60th, about 60 s after the start, shows the result. If a result set time
                // to 0 in the meantime, the next tick shows it directly. No tick is posted after
                // the result.
                if(time >1) {
                    time--;
                    tMsg.setText(getString(R.string.tips_config_msg, time));
                    handler.postDelayed(this, 1000);
                } else{
                    // With no result reported, configResult is still false, so a plain timeout
                    // shows the failure text.
                    if (configResult) {
                        tTitle.setText(R.string.ap_config_success);
                        tTitle.setTextColor(Color.rgb(255,0,0));
                        tMsg.setText(R.string.apdesc_config_right);

                    } else {
                        tTitle.setText(R.string.config_fail);
                        tMsg.setText(R.string.apdesc_config_fail);
                    }
                }
            }
        };
        time = CONFIG_TIME;
        tTitle.setText(R.string.configing);
        tMsg.setText(getString(R.string.tips_config_msg,time));
        handler.postDelayed(updateTime,1000);
        // Cleared after posting the first tick but within the same main-thread turn, so no tick
        // can see a stale true.
        configResult = false;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(updateTime);
                dialog.dismiss();

            }
        });
    }
}
