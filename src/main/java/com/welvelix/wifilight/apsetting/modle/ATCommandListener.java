package com.welvelix.wifilight.apsetting.modle;

public interface ATCommandListener {
    void onResponse(String result);

    void onEnterCMDMode(boolean result);

    void onExitCMDMode(boolean result, NetworkProtocol protocol);

    void onSendFile(boolean result);

    void onResponseOfSendFile(String result);

    void onReset(boolean result);

    void onReload(boolean result);
}
