package com.welvelix.wifilight.apsetting.modle;

/**
 * A Wi-Fi module as it answers the discovery broadcast: "ip,mac,module-id".
 */
public class Module {
    private String ip;
    private String mac;
    private String moduleID;

    public Module(String ip, String mac, String moduleID) {
        this.ip = ip;
        this.mac = mac;
        this.moduleID = moduleID;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return ip + "," + mac + "," + moduleID;
    }
}
