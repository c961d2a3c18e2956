/*
 * Serializable holder for one music track: id, name, artist, duration, file size and file path.
 */
package com.welvelix.wifilight.domain;

import java.io.Serializable;

public class Music implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public String artist; // 艺术家
    public int duration;
    public int size; // 文件大小
    public String url; // 文件路径

    /**
     * Joins all six fields into one comma-separated line; null strings show as null.
     */
    @Override
    public String toString() {
    	String sout="id:"+id+",name:"+name+",artist:"+artist+",duration:"+duration+",size:"+size+",url:"+url;
    	return sout;
    }

}
