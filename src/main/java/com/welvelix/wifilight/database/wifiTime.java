/*
 * Holds one timer record: a mac, on and off times as hour and minute strings, a week string, an
 * enable string and the selected device. It is passed between components only as a Parcel. The two
 * boolean flags live only in memory and are not part of the parcelled data.
 */
package com.welvelix.wifilight.database;

import android.os.Parcel;
import android.os.Parcelable;

public class wifiTime implements Parcelable{
	public int id;
	public String mac;
	/**
	 * Hours and minutes are kept as separate strings; this class does no parsing or range checks.
	 */
	public String onTimeH;
	public String onTimeM;
	public String offTimeH;
	public String offTimeM;
	public String week;
	public String enable;
	public String selectDevice;
	/**
	 * Neither flag is written to the Parcel or shown by toString, so an instance rebuilt through
	 * CREATOR always has both set to false.
	 */
	public boolean openflag = false;
	public boolean closeflag = false;	
	public wifiTime()
	{
		
	}
	/**
	 * Reads the nine parcelled fields in the order writeToParcel writes them, even though that
	 * method is declared further down.
	 */
	public wifiTime(Parcel in) {
        id=in.readInt();
        mac=in.readString();
        onTimeH=in.readString();
        onTimeM=in.readString();
        offTimeH=in.readString();
        offTimeM=in.readString();
        week=in.readString();
        enable=in.readString();
        selectDevice=in.readString();
    }
	@Override
    public String toString() {
    	String sout="id = " + id 
    	          + "\r\nmac = " + mac 
    	          + "\r\nonTimeH = " + onTimeH
    	          + "\r\nonTimeM = " + onTimeM
    	          + "\r\noffTimeH = " + offTimeH
    	          + "\r\noffTimeM = " + offTimeM
    	          + "\r\nweek = " + week
    	          + "\r\nenable = " + enable
    	          + "\r\nselectDevice = " + selectDevice +"\r\n";
    	return sout;
    }
	@Override
	public int describeContents() {

		return 0;
	}

	public static final Parcelable.Creator<wifiTime> CREATOR = new Parcelable.Creator<wifiTime>()
	{

		@Override
		public wifiTime createFromParcel(Parcel source) {
			
			return new wifiTime(source);
		}

		@Override
		public wifiTime[] newArray(int size) {
			return new wifiTime[size];
		}
		
	};
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeInt(id);
		 dest.writeString(mac);
		 dest.writeString(onTimeH);
		 dest.writeString(onTimeM);
		 dest.writeString(offTimeH);
		 dest.writeString(offTimeM);
		 dest.writeString(week);
		 dest.writeString(enable);
		 dest.writeString(selectDevice);
	}


	
}
