package com.welvelix.wifilight.apsetting.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A UDP socket to one module. Sends and closes run in order on a background thread; every reply
 * goes to the Receiver from the socket's reading thread.
 */
public class UdpUnicast {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "UdpUnicast");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface Receiver {
        void onReceived(String data);
    }

    private String mIp;
    private int mPort;
    private DatagramSocket mSocket;
    private Receiver mReceiver;

    public void setPort(int port) {
        mPort = port;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public synchronized void open() {
        close();
        try {
            final DatagramSocket socket = new DatagramSocket();
            mSocket = socket;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(socket);
                }
            }, "UdpUnicast-read");
            reader.setDaemon(true);
            reader.start();
        } catch (SocketException e) {
            Log.d("debug", "UdpUnicast open: " + e);
        }
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (mReceiver != null) {
                mReceiver.onReceived(new String(packet.getData(), 0, packet.getLength()));
            }
        }
    }

    public synchronized void close() {
        final DatagramSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    socket.close();
                }
            });
        }
    }

    public synchronized void send(final String text) {
        final DatagramSocket socket = mSocket;
        final String ip = mIp;
        final int port = mPort;
        if (socket == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = text.getBytes();
                    socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(ip, port)));
                } catch (Exception e) {
                    Log.d("debug", "UdpUnicast send: " + e);
                }
            }
        });
    }
}
