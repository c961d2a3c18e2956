/*
 * Holds one stored device record (an int id, a mac string and a display name) and moves it between
 * Android components as a Parcel or through Java serialization. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back by position, not by
 * name.
 */
package com.welvelix.wifilight.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class wifiDevice implements Parcelable, Serializable {
	public int id;
	public String mac;
	public String devicename;
	@Override
    public String toString() {
    	String sout="id:"+id+",sh:"+mac+",sm:"+devicename;
    	return sout;
    }
	public wifiDevice()
	{
		
	}
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(id);
		 dest.writeString(mac);
		 dest.writeString(devicename);
	}
	public static final Parcelable.Creator<wifiDevice> CREATOR = new Parcelable.Creator<wifiDevice>()
	{

		@Override
		public wifiDevice createFromParcel(Parcel source) {
			
			return new wifiDevice(source);
		}

		@Override
		public wifiDevice[] newArray(int size) {
			return new wifiDevice[size];
		}
		
	};
	/**
	 * CREATOR calls this constructor, and it reads id, mac and devicename in exactly the order
	 * writeToParcel wrote them; adding a field means changing both methods together.
	 */
	public wifiDevice(Parcel in) {
        id=in.readInt();
        mac=in.readString();
        devicename=in.readString();
    }
	
}
