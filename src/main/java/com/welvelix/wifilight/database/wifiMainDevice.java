/*
 * Holds one main-device record: an id plus six strings for mac, name, the selected id and name,
 * hardware and LED name. It implements only Parcelable, unlike wifiDevice, so it cannot go through
 * Java serialization. The Parcel constructor reads back exactly what writeToParcel writes, field
 * by field and in the same order.
 */
package com.welvelix.wifilight.database;

import android.os.Parcel;
import android.os.Parcelable;

public class wifiMainDevice implements Parcelable{
	public int id;
	public String mac;
	public String name;
	public String selectid;
	public String selectname;
	public String hardware;
	public String ledname;
	@Override
    public String toString() {
    	// Puts each field on its own line, split by CRLF, and ends with a CRLF; null fields show
    	// as the text null.
    	String sout="id = " + id 
	    	          + "\r\nmac = " + mac 
	    	          + "\r\nname = " + name
	    	          + "\r\nselectid = " + selectid
	    	          + "\r\nselectname = " + selectname
	    	          + "\r\nhardware = " + hardware
	    	          + "\r\nledname = " + ledname +"\r\n";
    	return sout;
    }
	public wifiMainDevice()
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
		 dest.writeString(name);
		 dest.writeString(selectid);
		 dest.writeString(selectname);
		 dest.writeString(hardware);
		 dest.writeString(ledname);
	}
	public static final Parcelable.Creator<wifiMainDevice> CREATOR = new Parcelable.Creator<wifiMainDevice>()
	{

		@Override
		public wifiMainDevice createFromParcel(Parcel source) {
			
			return new wifiMainDevice(source);
		}

		@Override
		public wifiMainDevice[] newArray(int size) {
			return new wifiMainDevice[size];
		}
		
	};
	/**
	 * Field order must match writeToParcel: id first as an int, then the six strings in
	 * declaration order.
	 */
	public wifiMainDevice(Parcel in) {
        id=in.readInt();
        mac=in.readString();
        name=in.readString();
        selectid=in.readString();
        selectname=in.readString();
        hardware=in.readString();
        ledname=in.readString();
    }
	
}
