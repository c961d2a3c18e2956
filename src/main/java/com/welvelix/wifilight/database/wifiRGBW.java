/*
 * Holds one stored colour setting: an id and a mac plus red, green, blue, white and brightness
 * values. It travels as a Parcel or through Java serialization, and writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.welvelix.wifilight.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class wifiRGBW implements Parcelable, Serializable {
	public int id;
	public String mac;
	/**
	 * Every channel is a String, not a number; nothing in this class checks its format or range,
	 * so code that reads the value must parse it itself.
	 */
	public String color_r;
	public String color_g;
	public String color_b;
	public String color_w;
	public String color_bright;
	@Override
    public String toString() {
    	String sout="id:"+id+",sh:"+mac+",color_r:"+color_r+",color_g:"+color_g+",color_b:"+color_b+",color_w:"+color_w+",color_bright:"+color_bright;
    	return sout;
    }
	public wifiRGBW()
	{
		
	}
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // Writes id, mac, then r, g, b, w and bright; the Parcel constructor must read them in
		 // this same sequence.
		 dest.writeInt(id);
		 dest.writeString(mac);
		 dest.writeString(color_r);
		 dest.writeString(color_g);
		 dest.writeString(color_b);
		 dest.writeString(color_w);
		 dest.writeString(color_bright);
	}
	public static final Parcelable.Creator<wifiRGBW> CREATOR = new Parcelable.Creator<wifiRGBW>()
	{

		@Override
		public wifiRGBW createFromParcel(Parcel source) {
			
			return new wifiRGBW(source);
		}

		@Override
		public wifiRGBW[] newArray(int size) {
			return new wifiRGBW[size];
		}
		
	};
	/**
	 * Mirrors writeToParcel field for field; CREATOR uses it to rebuild an instance on the
	 * receiving side.
	 */
	public wifiRGBW(Parcel in) {
        id=in.readInt();
        mac=in.readString();
        color_r=in.readString();
        color_g=in.readString();
        color_b=in.readString();
        color_w=in.readString();
        color_bright=in.readString();
    }
	
}
