package com.welvelix.wifilight.apsetting.modle;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvelix.wifilight.apsetting.net.UdpUnicast;
import com.welvelix.wifilight.apsetting.utils.Utils;

/**
 * AT commands to a module over UDP. Command mode is entered by sending the discovery text to the
 * module, which answers "ip,mac,module-id", and then "+ok". Listener calls run on the main thread.
 */
public class ATCommand implements UdpUnicast.Receiver {
    private final UdpUnicast mUdpUnicast;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ATCommandListener mListener;
    private String mModuleReply;

    public ATCommand(UdpUnicast udpUnicast) {
        mUdpUnicast = udpUnicast;
        mUdpUnicast.setReceiver(this);
    }

    public void setListener(ATCommandListener listener) {
        mListener = listener;
    }

    public void send(String cmd) {
        Log.d("debug", "AT send: " + cmd.trim());
        mUdpUnicast.send(cmd);
    }

    /**
     * Blocks up to 2 s for the module's answer, then reports through onEnterCMDMode.
     */
    public void enterCMDMode() {
        String reply;
        synchronized (this) {
            mModuleReply = null;
            mUdpUnicast.send(Utils.CMD_SCAN_MODULES);
            long end = System.currentTimeMillis() + 2000;
            long left;
            while (mModuleReply == null && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            reply = mModuleReply;
        }
        final boolean result = reply != null;
        if (result) {
            mUdpUnicast.send("+ok");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEnterCMDMode(result);
                }
            }
        });
    }

    @Override
    public void onReceived(final String data) {
        if (Utils.decodeModule(data) != null) {
            synchronized (this) {
                mModuleReply = data;
                notifyAll();
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResponse(data);
                }
            }
        });
    }
}
