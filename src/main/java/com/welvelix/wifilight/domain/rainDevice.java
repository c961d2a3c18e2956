package com.welvelix.wifilight.domain;

import java.io.Serializable;

/**
 * Serializable holder for a device entry with an id, name, icon resource id and an int selection
 * id.
 */
public class rainDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public int iconRes;
    public int selectid;
}
