/*
 * Records played pages in the play-history table, one row per page, found by the MD5 of the page
 * URL stored in the NAME_MD5 column. insert first looks the URL up through getPlayHistoryBean and,
 * if it is already there, only refreshes its time through updateHistoryLastTime; otherwise it adds
 * a full row. Reads return VideoBean objects, either one by URL or all rows newest first, and
 * delete removes by the same hash. Each database step runs inside a lock on
 * PlayHistoryManager.class and closes its handle before leaving.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class PlayHistoryManager {
	private static PlayHistoryManager mHistoryManager;
	private Context mContext;

	private PlayHistoryManager() {
		mContext = ChromeApplication.getInstance();
	}

	public synchronized static PlayHistoryManager getInstance() {
		if (mHistoryManager == null) {
			mHistoryManager = new PlayHistoryManager();
		}
		return mHistoryManager;
	}

	public long insert(String rowUrl, String playUrl, String name,
			long lastTime, String picUrl) {
		// -1 is returned for an empty URL or a failed insert, 0 when the URL was already stored,
		// and otherwise the new row id.
		long id = -1;
		if (TextUtils.isEmpty(rowUrl)) {
			return id;
		}
		VideoBean bean = getPlayHistoryBean(rowUrl);
		// For an existing URL the lastTime and other arguments are not written; the row's time
		// becomes the current clock instead.
		if (bean != null) {
			updateHistoryLastTime(rowUrl);
			return 0;
		}
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		// Hashed from getBytes() with the platform default charset, as in every other method here,
		// so lookup, update and delete all match the value stored in NAME_MD5.
		String rowUrlMd5 = Utils.encryptionMD5(rowUrl.getBytes());
		// The lock is per class, so these methods do not interleave their open, use and close
		// steps across threads.
		synchronized (PlayHistoryManager.class) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.ROW_URL.name, rowUrl);
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.PLAY_URL.name, playUrl);
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.NAME.name, name);
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.NAME_MD5.name, rowUrlMd5);
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME.name, lastTime);
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.PIC_URL.name, picUrl);
				id = db.insert(DatabaseSQLManager.PlayHistoryTable.TABLE_NAME, null, cv);
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return id;
	}

	public void updateHistoryLastTime(String rowUrl) {
		if (TextUtils.isEmpty(rowUrl)) {
			return;
		}
		String rowUrlMd5 = Utils.encryptionMD5(rowUrl.getBytes());
		StringBuilder sb = new StringBuilder();
		// SQLite accepts == as equality, so this matches rows whose NAME_MD5 equals the bound
		// hash; with no match the update changes nothing.
		sb.append(DatabaseSQLManager.PlayHistoryTable.Column.NAME_MD5.name)
				.append("==?");
		String[] selectionArgs = { rowUrlMd5 };
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		synchronized (PlayHistoryManager.class) {
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				// The current time in milliseconds, whatever time the caller stored at insert.
				cv.put(DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME.name, System.currentTimeMillis());
				db.update(DatabaseSQLManager.PlayHistoryTable.TABLE_NAME, cv, sb.toString(), selectionArgs);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	public VideoBean getPlayHistoryBean(String rowUrl) {
		if (TextUtils.isEmpty(rowUrl)) {
			return null;
		}
		String rowUrlMd5 = Utils.encryptionMD5(rowUrl.getBytes());
		StringBuilder sb = new StringBuilder();
		sb.append(DatabaseSQLManager.PlayHistoryTable.Column.NAME_MD5.name)
				.append("==?");
		String[] selectionArgs = { rowUrlMd5 };
		VideoBean bean = null;
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase db = null;
		synchronized (PlayHistoryManager.class) {
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				c = db.query(DatabaseSQLManager.PlayHistoryTable.TABLE_NAME, DatabaseSQLManager.PlayHistoryTable.Column.getAllColumns(),
						sb.toString(), selectionArgs, null, null, null);
				// Only the first matching row is read; null is returned when none matches or the
				// query throws.
				if (c != null && c.getCount() > 0 && c.moveToNext()) {
					bean = new VideoBean();
					// Values are read by each Column's index, which assumes getAllColumns() lists
					// the columns in that same index order.
					bean.playUrl = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.PLAY_URL
							.index);
					bean.rowUrl = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.ROW_URL
							.index);
					bean.lastTime = c.getLong(DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME
							.index);
					bean.nameMd5 = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.NAME_MD5
							.index);
					bean.picUrl = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.PIC_URL
							.index);
					bean.name = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.NAME.index);
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return bean;
	}

	public List<VideoBean> getAllHistoryWords() {
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		List<VideoBean> playHistoryList = new ArrayList<VideoBean>();
		synchronized (PlayHistoryManager.class) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = dbHelper.getReadableDatabase();
				// Sorted by LAST_TIME descending, so the most recently added or viewed item comes
				// first; the bean id is not filled.
				c = db.query(DatabaseSQLManager.PlayHistoryTable.TABLE_NAME, DatabaseSQLManager.PlayHistoryTable.Column.getAllColumns(),
						null, null, null, null, DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME
								.name + " desc");
				if (c != null && c.getCount() > 0) {
					while (c.moveToNext()) {
						VideoBean bean = new VideoBean();
						bean.playUrl = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.PLAY_URL
								.index);
						bean.rowUrl = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.ROW_URL
								.index);
						bean.lastTime = c.getLong(DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME
								.index);
						bean.nameMd5 = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.NAME_MD5
								.index);
						bean.name = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.NAME.index);
						bean.picUrl = c.getString(DatabaseSQLManager.PlayHistoryTable.Column.PIC_URL
								.index);
						playHistoryList.add(bean);
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			// Rows read before an error are kept; an empty table gives an empty list.
			return playHistoryList;
		}
	}

	public long delete(String rowUrl) {
		long id = -1;
		if (TextUtils.isEmpty(rowUrl)) {
			return id;
		}
		String rowUrlMd5 = Utils.encryptionMD5(rowUrl.getBytes());
		TubicastDatabaseHelper dbHelper = TubicastDatabaseHelper
				.getInstance(mContext);
		synchronized (PlayHistoryManager.class) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				if (db != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(
							DatabaseSQLManager.PlayHistoryTable.Column.NAME_MD5.name).append(
							" =?");
					// Returns the number of rows removed, 0 when no row has this hash; -1 stays
					// for an empty URL or an exception.
					id = db.delete(DatabaseSQLManager.PlayHistoryTable.TABLE_NAME, sb.toString(),
							new String[] { rowUrlMd5 });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return id;
	}
}
