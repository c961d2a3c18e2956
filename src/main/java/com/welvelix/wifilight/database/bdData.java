/*
 * Wraps the app's SQLite database, created by dbCreat, in per-table operations for six tables:
 * light devices, timers, groups, LED devices, RGBW colour values and scenes. Each table gets the
 * same set of calls: insert a row, test whether a mac exists, delete, read one row, update, and
 * list rows, all keyed on the mac column. Every method opens its own handle from the shared
 * helper, passes values as bound ? arguments, and closes the cursor and handle before returning,
 * so no connection or cursor outlives a call. Four of the list methods load the whole table and
 * keep only rows whose stored mac, less its last 4 characters, equals the given mac.
 */
package com.welvelix.wifilight.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvelix.wifilight.domain.Scene;

import java.util.ArrayList;

public class bdData {
	private static final String TAG = "bdData";
	private dbCreat dbHelper;
	
	/**
	 * Building the helper does not open or create the database file; that happens on the first
	 * getReadableDatabase or getWritableDatabase call, which runs dbCreat.onCreate when the file
	 * is new.
	 */
	public bdData(Context context) {
		dbHelper = new dbCreat(context);
	}
	
	/**
	 * Inserts a new row on every call: mac has no unique constraint, so calling this twice with
	 * the same mac leaves two rows. To keep one row per mac, check wifiLight_isDeviceExists first.
	 * _id is assigned by the table's autoincrement.
	 */
	public void wifiLight_addDevice(String mac, String name, String selectid, String selectname, String hardware, String ledname) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Values go in as bound arguments, so quotes in a name need no escaping; only the table
		// name is concatenated, and it comes from a dbCreat constant.
		db.execSQL("insert into " + dbCreat.TAB_WIFI_LIGHT + " (mac,name,selectid,selectname,hardware,ledname) values(?,?,?,?,?,?)", new Object[] { mac, name, selectid, selectname, hardware, ledname });
		db.close();
	}
	
	/**
	 * Copies the object's fields into the insert; device.id is not used, because the database
	 * assigns _id.
	 */
	public void wifiLight_addDevice(wifiMainDevice device) {
		wifiLight_addDevice(device.mac, device.name, device.selectid, device.selectname, device.hardware, device.ledname);
	}
	
	/**
	 * True when at least one row has exactly this mac; moveToNext on an empty result returns
	 * false, so an unknown mac gives false.
	 */
	public boolean wifiLight_isDeviceExists(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select mac from " + dbCreat.TAB_WIFI_LIGHT + " where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mac });
		boolean isHave = cursor.moveToNext();
		cursor.close();
		db.close();
		return isHave;
	}

	/**
	 * Removes every row with this mac, not only the first; an unknown mac deletes nothing and
	 * raises no error.
	 */
	public void wifiLight_delDevice(String mac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + dbCreat.TAB_WIFI_LIGHT + " where mac = ?", new Object[] { mac });
		db.close();
	}
	
	/**
	 * Returns null when no row matches. With duplicate macs only the first row the query yields is
	 * read, and since the query has no ORDER BY, which row that is isn't pinned down.
	 */
	public wifiMainDevice wifiLight_getMyDevice(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,name,selectid,selectname,hardware,ledname from " + dbCreat.TAB_WIFI_LIGHT + " where mac = ?", new String[]{mac});
		wifiMainDevice device = null;
		if (cursor.moveToNext()) {
			device = new wifiMainDevice();
			// Column indexes follow the select list above, 0 for _id through 6 for ledname;
			// changing the select list means renumbering these reads.
			device.id = cursor.getInt(0);
			device.mac = cursor.getString(1);
			device.name = cursor.getString(2);
			device.selectid = cursor.getString(3);
			device.selectname = cursor.getString(4);
			device.hardware = cursor.getString(5);
			device.ledname = cursor.getString(6);
		}
		cursor.close();
		db.close();
		return device;
	}
	
	/**
	 * Matches on device.mac, so the mac itself is never changed here, and every row sharing that
	 * mac gets the same five values; if none match, nothing happens.
	 */
	public void wifiLight_edit(wifiMainDevice device) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update " + dbCreat.TAB_WIFI_LIGHT + " set name=?,selectid=?,selectname=?,hardware=?,ledname=? where mac=?", new Object[] { device.name, device.selectid, device.selectname, device.hardware, device.ledname, device.mac });
		db.close();
	}
	
	/**
	 * Unlike the timer, group, RGBW and scene lists, this takes no mac and returns every light
	 * row; an empty table gives an empty list, never null.
	 */
	public ArrayList<wifiMainDevice> getMyDevices() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("select _id,mac,name,selectid,selectname,hardware,ledname from " + dbCreat.TAB_WIFI_LIGHT, null);
		ArrayList<wifiMainDevice> mList = new ArrayList<wifiMainDevice>();
		
		while (cursor.moveToNext()) {
			wifiMainDevice device = new wifiMainDevice();
			device.id = cursor.getInt(0);
			device.mac = cursor.getString(1);
			device.name = cursor.getString(2);
			device.selectid = cursor.getString(3);
			device.selectname = cursor.getString(4);
			device.hardware = cursor.getString(5);
			device.ledname = cursor.getString(6);
			mList.add(device);
		}

		cursor.close();
		db.close();
		return mList;
	}
	
	// wifi_time
	public void wifiTime_addDevice(String mac, String onTimeH, String onTimeM, String offTimeH, String offTimeM, String week, String enable, String selectDevice) {
		// Same insert rule as wifiLight_addDevice: no duplicate check, one new row per call. The
		// hour, minute, week and enable values are stored as the strings given, with no range
		// check here.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into " + dbCreat.TAB_WIFI_TIME + " (mac,onTimeH,onTimeM,offTimeH,offTimeM,week,enable,selectDevice) values(?,?,?,?,?,?,?,?)", new Object[] { mac, onTimeH, onTimeM, offTimeH, offTimeM, week, enable, selectDevice });
		db.close();
	}
	
	public void wifiTime_addDevice(wifiTime time) {
		wifiTime_addDevice(time.mac, time.onTimeH, time.onTimeM, time.offTimeH, time.offTimeM, time.week, time.enable, time.selectDevice);
	}
	
	/**
	 * Matches the full stored mac, while wifiTime_getMyDevices matches the mac less its last 4
	 * characters, so the two take different keys for the same rows.
	 */
	public boolean wifiTime_isDeviceExists(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select mac from " + dbCreat.TAB_WIFI_TIME + " where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mac });
		boolean isHave = cursor.moveToNext();
		cursor.close();
		db.close();
		return isHave;
	}

	/**
	 * Deletes every timer row with this exact mac; rows that only share the prefix used by
	 * wifiTime_getMyDevices stay.
	 */
	public void wifiTime_delDevice(String mac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + dbCreat.TAB_WIFI_TIME + " where mac = ?", new Object[] { mac });
		db.close();
	}
	
	/**
	 * Reads columns in select-list order, 0 for _id to 8 for selectDevice; returns null when no
	 * timer row has this exact mac.
	 */
	public wifiTime wifiTime_getMyDevice(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,onTimeH,onTimeM,offTimeH,offTimeM,week,enable,selectDevice from " + dbCreat.TAB_WIFI_TIME + " where mac = ?", new String[]{mac});
		wifiTime time = null;
		if (cursor.moveToNext()) {
			time = new wifiTime();
			time.id = cursor.getInt(0);
			time.mac = cursor.getString(1);
			time.onTimeH = cursor.getString(2);
			time.onTimeM = cursor.getString(3);
			time.offTimeH = cursor.getString(4);
			time.offTimeM = cursor.getString(5);
			time.week = cursor.getString(6);
			time.enable = cursor.getString(7);
			time.selectDevice = cursor.getString(8);
		}
		cursor.close();
		db.close();
		return time;
	}
	
	/**
	 * Every row with time.mac is overwritten with the same seven values; time.id plays no part in
	 * the match.
	 */
	public void wifiTime_edit(wifiTime time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update " + dbCreat.TAB_WIFI_TIME + " set onTimeH=?,onTimeM=?,offTimeH=?,offTimeM=?,week=?,enable=?,selectDevice=? where mac=?", new Object[] { time.onTimeH, time.onTimeM, time.offTimeH, time.offTimeM, time.week, time.enable, time.selectDevice, time.mac });
		db.close();
	}
	
	/**
	 * Reads the whole table and filters in Java instead of SQL. Example: with mac "A1B2C3", a
	 * stored mac "A1B2C30001" gives prefix "A1B2C3" and is kept, while a stored "A1B2C3" gives
	 * "A1" and is skipped. Every stored mac needs at least 4 characters, or subSequence throws,
	 * and mac must not be null.
	 */
	public ArrayList<wifiTime> wifiTime_getMyDevices(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,onTimeH,onTimeM,offTimeH,offTimeM,week,enable,selectDevice from " + dbCreat.TAB_WIFI_TIME, null);
		ArrayList<wifiTime> mList = new ArrayList<wifiTime>();
		
		while (cursor.moveToNext()) {
			wifiTime time = new wifiTime();
			time.id = cursor.getInt(0);
			time.mac = cursor.getString(1);
			
			// keep only rows whose mac, minus its last 4 characters, matches the given mac
			String prefix = time.mac.subSequence(0, time.mac.length()-4).toString();
			// Rows that fail the match have only id and mac read and are dropped; the remaining
			// columns are read only for rows that go into the list.
			if(mac.equals(prefix)){
				time.onTimeH = cursor.getString(2);
				time.onTimeM = cursor.getString(3);
				time.offTimeH = cursor.getString(4);
				time.offTimeM = cursor.getString(5);
				time.week = cursor.getString(6);
				time.enable = cursor.getString(7);
				time.selectDevice = cursor.getString(8);
				mList.add(time);
			}
		}

		cursor.close();
		db.close();
		return mList;
	}

	/**
	 * Inserts one new group row per call with no duplicate check; groupnum and groupSelect are
	 * stored as the strings given.
	 */
	public void wifigroup_addDevice(String mac, String groupname, String groupicon, String groupnum, String groupSelect) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into " + dbCreat.TAB_WIFI_GROUP + " (mac,groupname,groupicon,groupnum,groupSelect) values(?,?,?,?,?)", new Object[] { mac, groupname, groupicon, groupnum, groupSelect });
		db.close();
	}
	
	public void wifigroup_addDevice(wifiGroup group) {
		wifigroup_addDevice(group.mac, group.groupname, group.groupicon, group.groupnum, group.groupSelect);
	}
	
	/**
	 * Exact match on mac, unlike the prefix match of wifigroup_getMyDevices.
	 */
	public boolean wifigroup_isDeviceExists(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select mac from " + dbCreat.TAB_WIFI_GROUP + " where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mac });
		boolean isHave = cursor.moveToNext();
		cursor.close();
		db.close();
		return isHave;
	}

	public void wifigroup_delDevice(String mac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + dbCreat.TAB_WIFI_GROUP + " where mac = ?", new Object[] { mac });
		db.close();
	}
	
	/**
	 * Returns null when no group row has this exact mac; indexes 0 to 5 follow the select list.
	 */
	public wifiGroup wifigroup_getMyDevice(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,groupname,groupicon,groupnum,groupSelect from " + dbCreat.TAB_WIFI_GROUP + " where mac = ?", new String[]{mac});
		wifiGroup group = null;
		if (cursor.moveToNext()) {
			group = new wifiGroup();
			group.id = cursor.getInt(0);
			group.mac = cursor.getString(1);
			group.groupname = cursor.getString(2);
			group.groupicon = cursor.getString(3);
			group.groupnum = cursor.getString(4);
			group.groupSelect = cursor.getString(5);
		}
		cursor.close();
		db.close();
		return group;
	}
	
	/**
	 * Updates every group row sharing group.mac; mac is the key and is not changed.
	 */
	public void wifigroup_edit(wifiGroup group) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update " + dbCreat.TAB_WIFI_GROUP + " set groupname=?,groupicon=?,groupnum=?,groupSelect=? where mac=?", new Object[] { group.groupname, group.groupicon, group.groupnum, group.groupSelect, group.mac });
		db.close();
	}
	
	/**
	 * Same prefix filter as wifiTime_getMyDevices: a group row is returned when its mac with the
	 * last 4 characters cut off equals mac, so one base mac can gather many rows that differ only
	 * in those characters.
	 */
	public ArrayList<wifiGroup> wifigroup_getMyDevices(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,groupname,groupicon,groupnum,groupSelect from " + dbCreat.TAB_WIFI_GROUP, null);
		ArrayList<wifiGroup> mList = new ArrayList<wifiGroup>();
		
		while (cursor.moveToNext()) {
			wifiGroup group = new wifiGroup();
			group.id = cursor.getInt(0);
			group.mac = cursor.getString(1);
			
			// A stored mac of exactly 4 characters gives an empty prefix, which only an empty mac
			// argument matches.
			String prefix = group.mac.subSequence(0, group.mac.length()-4).toString();
			if(mac.equals(prefix)){
				group.groupname = cursor.getString(2);
				group.groupicon = cursor.getString(3);
				group.groupnum = cursor.getString(4);
				group.groupSelect = cursor.getString(5);
				mList.add(group);
			}
		}

		cursor.close();
		db.close();
		return mList;
	}
	
	/**
	 * The LED device table holds only mac and devicename; as with the other inserts, repeated
	 * calls add repeated rows.
	 */
	public void wifidevice_addDevice(String mac, String devicename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into " + dbCreat.TAB_WIFI_DEVICE + " (mac,devicename) values(?,?)", new Object[] { mac, devicename });
		db.close();
	}
	
	public void wifidevice_addDevice(wifiDevice device) {
		wifidevice_addDevice(device.mac, device.devicename);
	}
	
	public boolean wifidevice_isDeviceExists(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select mac from " + dbCreat.TAB_WIFI_DEVICE + " where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mac });
		boolean isHave = cursor.moveToNext();
		cursor.close();
		db.close();
		return isHave;
	}

	public void wifidevice_delDevice(String mac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + dbCreat.TAB_WIFI_DEVICE + " where mac = ?", new Object[] { mac });
		db.close();
	}
	
	/**
	 * Returns null when no row matches; indexes 0 to 2 follow the select list.
	 */
	public wifiDevice wifidevice_getMyDevice(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,devicename from " + dbCreat.TAB_WIFI_DEVICE + " where mac = ?", new String[]{mac});
		wifiDevice device = null;
		if (cursor.moveToNext()) {
			device = new wifiDevice();
			device.id = cursor.getInt(0);
			device.mac = cursor.getString(1);
			device.devicename = cursor.getString(2);
		}
		cursor.close();
		db.close();
		return device;
	}
	
	/**
	 * Only devicename is written; mac is the match key, so renaming affects every row with that
	 * mac.
	 */
	public void wifidevice_edit(wifiDevice device) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update " + dbCreat.TAB_WIFI_DEVICE + " set devicename=? where mac=?", new Object[] { device.devicename, device.mac });
		db.close();
	}
	
	/**
	 * Returns every row with no mac filter, in whatever order SQLite yields them; an empty table
	 * gives an empty list.
	 */
	public ArrayList<wifiDevice> wifidevice_getMyDevices() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,devicename from " + dbCreat.TAB_WIFI_DEVICE, null);
		ArrayList<wifiDevice> mList = new ArrayList<wifiDevice>();
		
		while (cursor.moveToNext()) {
			wifiDevice device = new wifiDevice();
			device.id = cursor.getInt(0);
			device.mac = cursor.getString(1);
			device.devicename = cursor.getString(2);
			mList.add(device);
		}

		cursor.close();
		db.close();
		return mList;
	}

	/**
	 * Colour channels and brightness are stored as the strings given; nothing here checks their
	 * range or format.
	 */
	public void wifirgbw_addDevice(String mac, String color_r, String color_g, String color_b, String color_w, String color_bright) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into " + dbCreat.TAB_WIFI_RGBW + " (mac,color_r,color_g,color_b,color_w,color_bright) values(?,?,?,?,?,?)", new Object[] { mac, color_r, color_g, color_b, color_w, color_bright });
		db.close();
	}
	
	public void wifirgbw_addDevice(wifiRGBW rgbw) {
		wifirgbw_addDevice(rgbw.mac, rgbw.color_r, rgbw.color_g, rgbw.color_b, rgbw.color_w, rgbw.color_bright);
	}
	
	public boolean wifirgbw_isDeviceExists(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select mac from " + dbCreat.TAB_WIFI_RGBW + " where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mac });
		boolean isHave = cursor.moveToNext();
		cursor.close();
		db.close();
		return isHave;
	}

	public void wifirgbw_delDevice(String mac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + dbCreat.TAB_WIFI_RGBW + " where mac = ?", new Object[] { mac });
		db.close();
	}
	
	/**
	 * Reads the colour row for this exact mac, indexes 0 to 6 in select-list order, or returns
	 * null if there is none.
	 */
	public wifiRGBW wifirgbw_getMyDevice(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,color_r,color_g,color_b,color_w,color_bright from " + dbCreat.TAB_WIFI_RGBW + " where mac = ?", new String[]{mac});
		wifiRGBW rgbw = null;
		if (cursor.moveToNext()) {
			rgbw = new wifiRGBW();
			rgbw.id = cursor.getInt(0);
			rgbw.mac = cursor.getString(1);
			rgbw.color_r = cursor.getString(2);
			rgbw.color_g = cursor.getString(3);
			rgbw.color_b = cursor.getString(4);
			rgbw.color_w = cursor.getString(5);
			rgbw.color_bright = cursor.getString(6);
		}
		cursor.close();
		db.close();
		return rgbw;
	}
	
	/**
	 * All five colour values are replaced together for every row with rgbw.mac.
	 */
	public void wifirgbw_edit(wifiRGBW rgbw) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update " + dbCreat.TAB_WIFI_RGBW + " set color_r=?,color_g=?,color_b=?,color_w=?,color_bright=? where mac=?", new Object[] { rgbw.color_r, rgbw.color_g, rgbw.color_b, rgbw.color_w, rgbw.color_bright, rgbw.mac });
		db.close();
	}
	
	/**
	 * Filters on the mac less its last 4 characters, as in wifiTime_getMyDevices; the full table
	 * is read on each call.
	 */
	public ArrayList<wifiRGBW> wifirgbw_getMyDevices(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,color_r,color_g,color_b,color_w,color_bright from " + dbCreat.TAB_WIFI_RGBW, null);
		ArrayList<wifiRGBW> mList = new ArrayList<wifiRGBW>();
		
		while (cursor.moveToNext()) {
			wifiRGBW rgbw = new wifiRGBW();
			rgbw.id = cursor.getInt(0);
			rgbw.mac = cursor.getString(1);
			
			String prefix = rgbw.mac.subSequence(0, rgbw.mac.length()-4).toString();
			if(mac.equals(prefix)){
				rgbw.color_r = cursor.getString(2);
				rgbw.color_g = cursor.getString(3);
				rgbw.color_b = cursor.getString(4);
				rgbw.color_w = cursor.getString(5);
				rgbw.color_bright = cursor.getString(6);
				mList.add(rgbw);
			}
		}

		cursor.close();
		db.close();
		return mList;
	}

	/**
	 * Nine values are bound in the same order as the column list; keep the two in step when adding
	 * a column.
	 */
	public void scene_addDevice(String mac, String iconres, String name, String groupdevice, String device, String savedata, String selectid, String groupid, String deviceicon) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into " + dbCreat.TAB_WIFI_SCENE + " (mac,iconres,name,groupdevice,device,savedata,selectid,groupid,deviceicon) values(?,?,?,?,?,?,?,?,?)", new Object[] { mac, iconres, name, groupdevice, device, savedata, selectid, groupid, deviceicon });
		db.close();
	}
	
	public void scene_addDevice(Scene scene) {
		scene_addDevice(scene.mac, scene.iconres, scene.name, scene.groupdevice, scene.device, scene.savedata, scene.selectid, scene.groupid, scene.deviceicon);
	}
	
	public boolean scene_isDeviceExists(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select mac from " + dbCreat.TAB_WIFI_SCENE + " where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { mac });
		boolean isHave = cursor.moveToNext();
		cursor.close();
		db.close();
		return isHave;
	}

	public void scene_delDevice(String mac) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + dbCreat.TAB_WIFI_SCENE + " where mac = ?", new Object[] { mac });
		db.close();
	}
	
	/**
	 * Indexes 0 for _id through 9 for deviceicon follow the select list; null when no scene row
	 * has this exact mac.
	 */
	public Scene scene_getMyDevice(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,iconres,name,groupdevice,device,savedata,selectid,groupid,deviceicon from " + dbCreat.TAB_WIFI_SCENE + " where mac = ?", new String[]{mac});
		Scene scene = null;
		if (cursor.moveToNext()) {
			scene = new Scene();
			scene.id = cursor.getInt(0);
			scene.mac = cursor.getString(1);
			scene.iconres = cursor.getString(2);
			scene.name = cursor.getString(3);
			scene.groupdevice = cursor.getString(4);
			scene.device = cursor.getString(5);
			scene.savedata = cursor.getString(6);
			scene.selectid = cursor.getString(7);
			scene.groupid = cursor.getString(8);
			scene.deviceicon = cursor.getString(9);
		}
		cursor.close();
		db.close();
		return scene;
	}
	
	/**
	 * Writes all eight scene fields for every row with scene.mac; mac itself stays as it is.
	 */
	public void scene_edit(Scene scene) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update " + dbCreat.TAB_WIFI_SCENE + " set iconres=?,name=?,groupdevice=?,device=?,savedata=?,selectid=?,groupid=?,deviceicon=? where mac=?", 
				new Object[] { scene.iconres, scene.name, scene.groupdevice, scene.device, scene.savedata, scene.selectid, scene.groupid, scene.deviceicon, scene.mac });
		db.close();
	}
	
	/**
	 * Same prefix match as the other filtered lists: a scene row stored under "A1B2C30001" is
	 * returned for mac "A1B2C3".
	 */
	public ArrayList<Scene> scene_getMyDevices(String mac) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id,mac,iconres,name,groupdevice,device,savedata,selectid,groupid,deviceicon from " + dbCreat.TAB_WIFI_SCENE, null);
		ArrayList<Scene> mList = new ArrayList<Scene>();
		
		while (cursor.moveToNext()) {
			Scene scene = new Scene();
			scene.id = cursor.getInt(0);
			scene.mac = cursor.getString(1);
			
			String prefix = scene.mac.subSequence(0, scene.mac.length()-4).toString();
			if(mac.equals(prefix)){
				scene.iconres = cursor.getString(2);
				scene.name = cursor.getString(3);
				scene.groupdevice = cursor.getString(4);
				scene.device = cursor.getString(5);
				scene.savedata = cursor.getString(6);
				scene.selectid = cursor.getString(7);
				scene.groupid = cursor.getString(8);
				scene.deviceicon = cursor.getString(9);
				mList.add(scene);
			}
		}

		cursor.close();
		db.close();
		return mList;
	}
}
