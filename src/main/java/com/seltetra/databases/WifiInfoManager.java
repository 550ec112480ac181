/*
 * Stores network names with their passwords in the Wi-Fi table, one row per name. insert calls
 * query first and writes only when no row with that name exists; query returns the first match as
 * a WifiInfoBean. Neither method catches exceptions, so SQLite errors reach the caller.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.chromium.chrome.browser.ChromeApplication;

public class WifiInfoManager {
	private static WifiInfoManager mWifiManager;
	private Context mContext;

	private WifiInfoManager() {
		mContext = ChromeApplication.getInstance();
	}

	public synchronized static WifiInfoManager getInstance() {
		if (mWifiManager == null) {
			mWifiManager = new WifiInfoManager();
		}
		return mWifiManager;
	}
	
	public long insert(String wifiName,String wifiPwd){
		// Returns 0 when the name is already stored, leaving its password unchanged; otherwise the
		// new row id, or -1 if SQLite rejects the insert.
		if(query(wifiName)==null){
			TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper.getInstance(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(DatabaseSQLManager.WifiInfoTable.Column.WIFI_NAME.name, wifiName);
			cv.put(DatabaseSQLManager.WifiInfoTable.Column.WIFI_PWD.name, wifiPwd);
			long id = db.insert(DatabaseSQLManager.WifiInfoTable.TABLE_NAME, null, cv);
			if (db != null) {
				db.close();
			}
			return id;
		}else{
			return 0;
		}
	}
	
	public WifiInfoBean query(String wifiName){
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append(DatabaseSQLManager.WifiInfoTable.Column.WIFI_NAME.name).append("=?");
		String[] selectArgs = {wifiName};
		// Exact match on the name, bound as an argument; null is returned when no row matches.
		Cursor c = db.query(DatabaseSQLManager.WifiInfoTable.TABLE_NAME, DatabaseSQLManager.WifiInfoTable.Column.getAllColumns(),
				sb.toString(), selectArgs, null, null, null);
		WifiInfoBean bean = null;
		if (c != null) {
			if (c.moveToNext()) {
				bean = new WifiInfoBean();
				bean.wifiName = c.getString(DatabaseSQLManager.WifiInfoTable.Column.WIFI_NAME.index);
				bean.wifiPwd = c.getString(DatabaseSQLManager.WifiInfoTable.Column.WIFI_PWD.index);
			}
			c.close();
		}
		if (db != null) {
			db.close();
		}
		return bean;
	}
}
