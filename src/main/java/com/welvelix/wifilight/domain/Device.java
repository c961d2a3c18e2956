/*
 * Serializable holder for a device entry with an id, name, icon resource id and check flag.
 */
package com.welvelix.wifilight.domain;

import java.io.Serializable;

public class Device implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public int iconRes;
    public boolean isCheck;
}
