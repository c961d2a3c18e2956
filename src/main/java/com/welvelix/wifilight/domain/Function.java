/*
 * Serializable holder for a function entry: an id, an icon resource id and a name.
 */
package com.welvelix.wifilight.domain;

import java.io.Serializable;

public class Function implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int iconRes;
    public String name;
}
