/*
 * Stores and reads the default site list in the default_site table through one lazily created
 * instance. Each data method gets the database from TubicastDatabaseHelper and runs one operation
 * while holding the DefaultSitesManager class monitor, the same lock that static synchronized
 * getInstance uses. insert calls siteExists inside its own lock and rejects a duplicate name with
 * -2. insert, getAllDefaultSites, deleteAll and delete catch failures from their database work and
 * report them as -1 or an empty list, while exceptions inside siteExists reach the caller.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.seltetra.entity.Site;
import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class DefaultSitesManager {

    private static DefaultSitesManager mDefaultSitesManager;
    private Context mContext;

    private DefaultSitesManager() {
        // The context is captured once and passed to every helper lookup.
        mContext = ChromeApplication.getInstance();
    }

    /**
     * Being static synchronized, it locks DefaultSitesManager.class, the same monitor the data
     * methods take.
     */
    public static synchronized DefaultSitesManager getInstance() {
        if (mDefaultSitesManager == null) {
            mDefaultSitesManager = new DefaultSitesManager();
        }
        return mDefaultSitesManager;
    }


    /**
     * @return > 0 表示成功，-1 表示失败，-2 表示已存在
     */
    public long insert(String url, String icon, String name, boolean isSexy) {
        // Empty or null url returns -1 before any database access. An existing name returns -2.
        // Otherwise the result is the new row id, or -1 if the insert fails or throws.
        long result = -1;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        TubicastDatabaseHelper dh = TubicastDatabaseHelper.getInstance(mContext);
        // Java monitors are reentrant, so siteExists taking this lock again inside the block does
        // not block.
        synchronized (DefaultSitesManager.class) {
            // Checked under the same lock as the insert, so two inserts of one name can't both pass.
            if (siteExists(name)) {
                return -2;
            }
            SQLiteDatabase db = null;
            try {
                db = dh.getReadableDatabase();

                ContentValues values = new ContentValues();
                values.put(DatabaseSQLManager.DefaultSiteTable.Column.NAME.name, name);
                values.put(DatabaseSQLManager.DefaultSiteTable.Column.URL.name, url);
                values.put(DatabaseSQLManager.DefaultSiteTable.Column.ICON_URL.name, icon);
                // Stored in the INTEGER column as 1 or 0, which getAllDefaultSites compares
                // against 1.
                values.put(DatabaseSQLManager.DefaultSiteTable.Column.ISSEXY.name, isSexy);
                result = db.insert(DatabaseSQLManager.DefaultSiteTable.TABLE_NAME, null, values);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return result;
    }



    /**
     * Returns an empty list, never null, when the table is empty or the query fails. The query has
     * no ORDER BY, so SQLite chooses the row order.
     */
    public List<Site> getAllDefaultSites() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        TubicastDatabaseHelper dh = TubicastDatabaseHelper.getInstance(mContext);
        List<Site> sites = new ArrayList<>();
        synchronized (DefaultSitesManager.class) {
            try {
                db = dh.getReadableDatabase();
                cursor = db.query(DatabaseSQLManager.DefaultSiteTable.TABLE_NAME,
                        DatabaseSQLManager.DefaultSiteTable.Column.getAllColumns(), null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    Site site = null ;
                    while (cursor.moveToNext()) {
                        site = new Site();
                        site.iconUrl = cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.ICON_URL.index);
                        site.url = cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.URL.index);
                        site.isSexy = cursor.getInt(DatabaseSQLManager.DefaultSiteTable.Column.ISSEXY.index) == 1;
                        site.name = cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.NAME.index);
                        sites.add(site);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null)
                    db.close();
            }
        }
        return sites;
    }

    /**
     * Matches name exactly through a bound parameter. Exceptions from the query are not caught
     * here.
     */
    public boolean siteExists(String name) {
        TubicastDatabaseHelper dh = TubicastDatabaseHelper.getInstance(mContext);
        synchronized (DefaultSitesManager.class) {
            SQLiteDatabase db = dh.getReadableDatabase();
            Cursor cursor = null;
            cursor = db.query(DatabaseSQLManager.DefaultSiteTable.TABLE_NAME,
                    new String[]{DatabaseSQLManager.DefaultSiteTable.Column.NAME.name}, DatabaseSQLManager.DefaultSiteTable.Column.NAME.name + "=?",
                    new String[]{name}, null, null, null);
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }

        }
    }


    /**
     * Returns -1 if an exception is thrown; otherwise it returns whatever delete reports.
     */
    public long deleteAll() {
        SQLiteDatabase db = null;
        TubicastDatabaseHelper dh = TubicastDatabaseHelper.getInstance(mContext);
        long result = -1;
        synchronized (DefaultSitesManager.class) {
            try {
                db = dh.getReadableDatabase();
                if (db != null) {
                    result = db.delete(DatabaseSQLManager.DefaultSiteTable.TABLE_NAME, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }


    /**
     * name is the primary key, so at most one row matches a non-null name. The result is 0 when
     * nothing matches and -1 on an exception.
     */
    public long delete(String name) {
        TubicastDatabaseHelper dh = TubicastDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = null;
        long result = -1;
        synchronized (DefaultSitesManager.class) {
            try {
                db = dh.getReadableDatabase();
                if (db != null) {
                    result = db.delete(DatabaseSQLManager.DefaultSiteTable.TABLE_NAME, ""
                                    + DatabaseSQLManager.DefaultSiteTable.Column.NAME.name + "=?",
                            new String[]{name});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }
}
