/*
 * Keeps blocked domains in the ad-block table of the shared app database, reached through
 * TubicastDatabaseHelper. One process-wide instance bulk-inserts domains inside a transaction,
 * checks whether one domain is stored, and returns the whole list as a set. Each call opens the
 * database itself and closes it before returning, so no handle is kept between calls.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.chromium.chrome.browser.ChromeApplication;

public class NewTabAdBlockManager {
	private static NewTabAdBlockManager mAdBlockManager;
	private Context mContext;

	private NewTabAdBlockManager() {
		mContext = ChromeApplication.getInstance();
	}

	public synchronized static NewTabAdBlockManager getInstance() {
		if (mAdBlockManager == null) {
			mAdBlockManager = new NewTabAdBlockManager();
		}
		return mAdBlockManager;
	}

	public void insert(List<String> domains) {
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// One ContentValues is reused: put replaces the DOMAIN value on each pass, so every
			// insert carries only the current domain.
			ContentValues cv = new ContentValues();
			for (String domain : domains) {
				cv.put(DatabaseSQLManager.NewTabAdBlockTable.Column.DOMAIN.name, domain);
				db.insert(DatabaseSQLManager.NewTabAdBlockTable.TABLE_NAME, null, cv);
			}
			// Reached only if the loop finishes without throwing; if it throws, endTransaction
			// rolls back every row added so far.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
	}

	public boolean query(String domain) {
		Cursor c = null;
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();
		// Exact match on the domain column, with the value bound as an argument rather than joined
		// into the SQL.
		sb.append(DatabaseSQLManager.NewTabAdBlockTable.Column.DOMAIN.name).append("=?");
		String[] selectArgs = { domain };
		try {
			c = db.query(DatabaseSQLManager.NewTabAdBlockTable.TABLE_NAME,
					DatabaseSQLManager.NewTabAdBlockTable.Column.getAllColumns(), sb.toString(),
					selectArgs, null, null, null);
			// Any matching row means the domain is listed; no row or a query error gives false.
			if (c != null && c.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	public Set<String> getAllUrl() {
		// A HashSet, so a domain stored in several rows appears once; on a query error the rows
		// read so far are returned.
		Set<String> domains = new HashSet<String>();
		Cursor c = null;
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			c = db.query(DatabaseSQLManager.NewTabAdBlockTable.TABLE_NAME,
					DatabaseSQLManager.NewTabAdBlockTable.Column.getAllColumns(), null, null,
					null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					domains.add(c.getString(c
							.getColumnIndexOrThrow(DatabaseSQLManager.NewTabAdBlockTable.Column.DOMAIN
									.name)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return domains;
	}
}
