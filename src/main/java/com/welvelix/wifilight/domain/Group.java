/*
 * Serializable holder for a group entry with an id, a name and an icon resource id.
 */
package com.welvelix.wifilight.domain;

import java.io.Serializable;

public class Group implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public int iconRes;
}
