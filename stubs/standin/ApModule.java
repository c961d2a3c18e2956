/*
 * A stand-in for the Wi-Fi module in AP mode (the hardware WiFiFragment configures). A UDP
 * responder on 127.0.0.1: it answers the discovery text with "ip,mac,module-id", enters command
 * mode on "+ok", answers AT commands with "+ok" and remembers the SSID and key it is given.
 * Run: java standin.ApModule [port]   (default 48899)
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ApModule {
    public static final String SCAN = "HF-A11ASSISTHREAD";
    public static final String MAC = "ACCF23A1B2C3";
    public static final String MODULE_ID = "HF-LPT100";

    private static DatagramSocket socket;
    private static boolean cmdMode;
    private static volatile String wmode = "AP";
    private static volatile String ssid;
    private static volatile String key;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 48899;
        start(port);
        System.out.println("ApModule listening on 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE);
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        cmdMode = false;
        wmode = "AP";
        ssid = null;
        key = null;
        final DatagramSocket s = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        socket = s;
        Thread thread = new Thread(() -> serve(s), "ApModule");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static String getWmode() {
        return wmode;
    }

    public static String getSsid() {
        return ssid;
    }

    public static String getKey() {
        return key;
    }

    private static void serve(DatagramSocket s) {
        byte[] buffer = new byte[1024];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
                String reply = answer(new String(packet.getData(), 0, packet.getLength()).trim(), s);
                if (reply != null) {
                    byte[] data = reply.getBytes();
                    s.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static synchronized String answer(String cmd, DatagramSocket s) {
        System.out.println("ApModule <- " + cmd);
        if (cmd.equals(SCAN)) {
            return s.getLocalAddress().getHostAddress() + "," + MAC + "," + MODULE_ID;
        }
        if (cmd.equals("+ok")) {
            cmdMode = true;
            return null;
        }
        if (!cmdMode || !cmd.startsWith("AT+")) {
            return null;
        }
        if (cmd.equals("AT+Q")) {
            cmdMode = false;
            return null;
        }
        // AT+Z here only prints the stored settings and leaves command mode. The socket stays
        // open, and wmode, ssid and key keep their values, whereas the real module restarts on
        // AT+Z.
        if (cmd.equals("AT+Z")) {
            cmdMode = false;
            System.out.println("ApModule restarts in " + wmode + " mode, joining SSID \"" + ssid + "\" with key \"" + key + "\"");
            return null;
        }
        if (cmd.startsWith("AT+WMODE=")) {
            wmode = cmd.substring(9);
        } else if (cmd.startsWith("AT+WSSSID=")) {
            ssid = cmd.substring(10);
            System.out.println("ApModule SSID = " + ssid);
        } else if (cmd.startsWith("AT+WSKEY=")) {
            String[] parts = cmd.substring(9).split(",", 3);
            key = parts.length == 3 ? parts[2] : "";
            System.out.println("ApModule security = " + parts[0] + (parts.length > 1 ? "," + parts[1] : "") + ", key = " + key);
        } else if (!cmd.equals("AT+") && !cmd.equals("AT+VER")) {
            return "+ERR=-2\r\n\r\n";
        }
        return "+ok\r\n\r\n";
    }
}
