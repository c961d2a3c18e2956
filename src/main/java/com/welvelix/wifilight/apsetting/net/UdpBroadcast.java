package com.welvelix.wifilight.apsetting.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a discovery packet and hands the replies of the next 2 s, as one batch, to onReceived on
 * the main thread. A batch cut short by close is dropped.
 */
public abstract class UdpBroadcast {
    private static final int REPLY_TIME = 2000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DatagramSocket mSocket;

    public abstract void onReceived(List<DatagramPacket> packets);

    public synchronized void open() {
        if (mSocket != null) {
            return;
        }
        try {
            mSocket = new DatagramSocket();
            mSocket.setBroadcast(true);
        } catch (SocketException e) {
            Log.d("debug", "UdpBroadcast open: " + e);
        }
    }

    public synchronized void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    public synchronized void send(final DatagramPacket packet) {
        final DatagramSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
                try {
                    socket.send(packet);
                    long end = System.currentTimeMillis() + REPLY_TIME;
                    long left;
                    while ((left = end - System.currentTimeMillis()) > 0) {
                        socket.setSoTimeout((int) left);
                        DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        packets.add(reply);
                    }
                } catch (IOException e) {
                    Log.d("debug", "UdpBroadcast: " + e);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReceived(packets);
                    }
                });
            }
        }, "UdpBroadcast").start();
    }
}
