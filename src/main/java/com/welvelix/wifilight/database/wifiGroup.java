/*
 * Holds one stored group record: an id, a mac and five group strings for name, icon, number and
 * selection. It travels as a Parcel or through Java serialization. writeToParcel and the Parcel
 * constructor share one fixed field order.
 */
package com.welvelix.wifilight.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class wifiGroup implements Parcelable, Serializable {
	public int id;
	public String mac;
	public String groupname;
	public String groupicon;
	public String groupnum;
	public String groupSelect;
	@Override
    public String toString() {
    	// The short labels sh, sm, eh and em stand, in order, for mac, groupname, groupicon and
    	// groupnum, not for their own names.
    	String sout="id:"+id+",sh:"+mac+",sm:"+groupname+",eh:"+groupicon+",em:"+groupnum+",sel:"+groupSelect;
    	return sout;
    }
	public wifiGroup()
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
		 dest.writeString(groupname);
		 dest.writeString(groupicon);
		 dest.writeString(groupnum);
		 dest.writeString(groupSelect);
	}
	public static final Parcelable.Creator<wifiGroup> CREATOR = new Parcelable.Creator<wifiGroup>()
	{

		@Override
		public wifiGroup createFromParcel(Parcel source) {
			
			return new wifiGroup(source);
		}

		@Override
		public wifiGroup[] newArray(int size) {
			return new wifiGroup[size];
		}
		
	};
	/**
	 * Reads the six fields in the same order that writeToParcel writes them; a mismatch would
	 * shift every later string into the wrong field.
	 */
	public wifiGroup(Parcel in) {
        id=in.readInt();
        mac=in.readString();
        groupname=in.readString();
        groupicon=in.readString();
        groupnum=in.readString();
        groupSelect=in.readString();
    }
	
}
