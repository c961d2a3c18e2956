/*
 * Serializable holder for a scene record whose device, group, icon, mac, selection and saved data
 * are all plain strings.
 */
package com.welvelix.wifilight.domain;

import java.io.Serializable;

public class Scene implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String device;
    public String iconres;
    public String groupid;
    public String groupdevice;
    public String name;
    public String mac;
    public String deviceicon;
    public String selectid;
    public String savedata;
}
