/*
 * Opens the app's SQLite file through one shared helper built from the application context. A new
 * install runs onCreate, which builds every table plus the ad-block domain index at the current
 * schema; an older file runs onUpgrade, which adds only what its version lacks. The managers in
 * this package get their handles from getInstance, and destory closes the helper and clears it so
 * the next getInstance builds a new one.
 */
package com.seltetra.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TubicastDatabaseHelper extends SQLiteOpenHelper {

	private static TubicastDatabaseHelper databaseHelper;
	private static final String DATABASE_NAME = "tubicast.db";
	/**
	 * Raising this makes onUpgrade run on existing files with their stored version; a schema
	 * change needs both a new onCreate statement and a matching oldVersion step.
	 */
	private static final int DB_VERSION = 27;
	private static final String TAG = "TubicastDatabaseHelper";

	public synchronized static TubicastDatabaseHelper getInstance(Context ctx) {
		if (databaseHelper == null) {
			// The application context is kept rather than the caller's, so the singleton does not
			// hold on to an activity.
			databaseHelper = new TubicastDatabaseHelper(
					ctx.getApplicationContext());
		}
		return databaseHelper;
	}

	public synchronized static void destory() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	private TubicastDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DatabaseSQLManager.DownloadTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.SearchHistoryTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.PlayHistoryTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.FavoriteTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.SiteTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.DefaultSiteTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.WifiInfoTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.NewTabAdBlockTable.getCreateSQL());
		db.execSQL(DatabaseSQLManager.NewTabAdBlockTable.getCreateIndexSQL());
		Log.e("gggl","TubicastDatabaseHelper onCreate!!!!!!");
	}

	/**
	 * Each step creates only the tables and indexes added after that version; a database at 20
	 * runs all five. 25 to 26 changes no schema; 27 adds the ad-block domain index.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 21) {
			db.execSQL(DatabaseSQLManager.SearchHistoryTable.getCreateSQL());
		}
		if (oldVersion < 22) {
			db.execSQL(DatabaseSQLManager.SiteTable.getCreateSQL());
		}
		if (oldVersion < 23) {
			db.execSQL(DatabaseSQLManager.DefaultSiteTable.getCreateSQL());
		}
		if(oldVersion < 25){
			db.execSQL(DatabaseSQLManager.WifiInfoTable.getCreateSQL());
			db.execSQL(DatabaseSQLManager.NewTabAdBlockTable.getCreateSQL());
		}
		if (oldVersion < 27) {
			db.execSQL(DatabaseSQLManager.NewTabAdBlockTable.getCreateIndexSQL());
		}
	}

}
