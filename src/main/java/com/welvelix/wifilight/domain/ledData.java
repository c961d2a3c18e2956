package com.welvelix.wifilight.domain;

import java.io.Serializable;

/**
 * Serializable holder of three fixed byte buffers, 64 bytes of hardware data and 8 each for name
 * and selected LEDs, allocated for each new instance.
 */
public class ledData implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte HardWare[] = new byte[64];
    public byte name[] = new byte[8];
    public byte selectLED[] = new byte[8];
}
