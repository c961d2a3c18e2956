/*
 * Serializable holder for a light entry, made of just an id and a name.
 */
package com.welvelix.wifilight.domain;

import java.io.Serializable;

public class Light implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
}
