package com.welvelix.wifilight.apsetting.modle;

public class NetworkProtocol {
}
