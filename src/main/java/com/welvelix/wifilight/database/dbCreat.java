/*
 * Defines the app's SQLite schema and creates it through SQLiteOpenHelper, which calls onCreate
 * the first time the database file is opened. bdData builds all of its SQL from the public
 * table-name constants, and each table pairs an autoincrement _id with a required mac column and
 * text fields.
 */
package com.welvelix.wifilight.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class dbCreat extends SQLiteOpenHelper {
	private static final String TAG = "dbCreat";
	/**
	 * The constant names differ from the table strings: TAB_WIFI_LIGHT names the table
	 * wifi_device, while TAB_WIFI_DEVICE names wifi_leddevice, so go by the constants, not the
	 * literal names.
	 */
	public static final String TAB_WIFI_LIGHT = "wifi_device";//mac,name,selectid,selectname,hardware,ledname
	public static final String TAB_WIFI_TIME = "wifi_time";//mac,onTimeH,onTimeM,offTimeH,offTimeM,week,enable,selectDevice
	public static final String TAB_WIFI_GROUP = "wifi_group";//mac,groupname,groupicon,groupnum,groupSelect
	public static final String TAB_WIFI_DEVICE = "wifi_leddevice";
	public static final String TAB_WIFI_RGBW = "wifi_rgbw";
	public static final String TAB_WIFI_SCENE = "wifi_scene";
	
	private static final String DATABASE_NAME = "sjsy-wifi.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on databases already on
	 * the device.
	 */
	private static final int DATABASE_VERSION = 1;

	public dbCreat(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs the statements in list order; onCreate runs only when the file is first created, so
		// later edits to createTables do not reach an existing database.
		ArrayList<String> listSQL = createTables();
        int siteLen = listSQL.size();
        for(int i = 0; i < siteLen; i++) {
        	db.execSQL(listSQL.get(i));
        }
	}

	private ArrayList<String> createTables() {
	   String sql = null;
	   ArrayList<String> list = new ArrayList<String>();

	   // SQLite does not enforce varchar(32) lengths, so longer strings are stored whole; not null
	   // on mac makes an insert with a null mac fail, and if not exists makes the statement
	   // harmless when the table is already there.
	   sql = "create table if not exists " + TAB_WIFI_LIGHT
			   + "(_id integer primary key autoincrement,"
			   + "mac varchar(32) not null,"
			   + "name varchar(32),"
			   + "selectid varchar(32),"
			   + "selectname varchar(32),"
			   + "hardware varchar(32),"
			   + "ledname varchar(32))";
	   list.add(sql);
	   
	   sql = "create table if not exists " + TAB_WIFI_TIME
			   + "(_id integer primary key autoincrement,"
			   + "mac varchar(32) not null,"
			   + "onTimeH varchar(32),"
			   + "onTimeM varchar(32),"
			   + "offTimeH varchar(32),"
			   + "offTimeM varchar(32),"
			   + "week varchar(32),"
			   + "enable varchar(32),"
			   + "selectDevice varchar(32))";;
	   list.add(sql);
	   
	   sql = "create table if not exists " + TAB_WIFI_GROUP
			   + "(_id integer primary key autoincrement,"
			   + "mac varchar(32) not null,"
			   + "groupname varchar(32),"
			   + "groupicon varchar(32),"
			   + "groupnum varchar(32),"
			   + "groupSelect varchar(32))";
	   list.add(sql);
	   
	   sql = "create table if not exists " + TAB_WIFI_DEVICE
			   + "(_id integer primary key autoincrement,"
			   + "mac varchar(32) not null,"
			   + "devicename varchar(32))";
	   list.add(sql);
	   
	   sql = "create table if not exists " + TAB_WIFI_RGBW
			   + "(_id integer primary key autoincrement,"
			   + "mac varchar(32) not null,"
			   + "color_r varchar(32),"
			   + "color_g varchar(32),"
			   + "color_b varchar(32),"
			   + "color_w varchar(32),"
			   + "color_bright varchar(32))";
	   list.add(sql);
	   
	   sql = "create table if not exists " + TAB_WIFI_SCENE
			   + "(_id integer primary key autoincrement,"
			   + "mac varchar(32) not null,"
			   + "iconres varchar(32),"
			   + "name varchar(32),"
			   + "groupdevice varchar(32),"
			   + "device varchar(32),"
			   + "savedata varchar(32),"
			   + "selectid varchar(32),"
			   + "groupid varchar(32),"
			   + "deviceicon varchar(32))";
	   list.add(sql);
	   
	   return list;
	}
	 
	/**
	 * No statement runs here, so after a version bump existing databases keep their old tables and
	 * columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
