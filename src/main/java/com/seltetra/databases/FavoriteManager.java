/*
 * Stores and reads favorite video entries in the favorites table of the shared database helper,
 * through one lazily created instance that keeps the application context. Rows are keyed by the
 * MD5 of their url. insert stores that hash, and getFavoriteBean and delete hash the url they are
 * given and match it against NAME_MD5. Every database method takes the FavoriteManager class lock,
 * gets the database from the helper, runs one statement and closes the database in finally, so
 * calls from different threads run one at a time.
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

public class FavoriteManager {

    /**
     * Single instance, created on the first getInstance call; the method is synchronized so two
     * threads cannot each create one.
     */
    private static FavoriteManager mFavoriteManager;
    /**
     * Context handed to the database helper at the start of every call.
     */
    private Context mContext;

    public static synchronized FavoriteManager getInstance() {
        if (mFavoriteManager == null) {
            mFavoriteManager = new FavoriteManager();
        }

        return mFavoriteManager;
    }


    private FavoriteManager() {
        mContext = ChromeApplication.getInstance();
    }

    /**
     * Adds one favorite row and returns its row id, or -1 when both rowUrl and name are empty or
     * the write fails. No check for an existing row is made, so saving the same url twice gives
     * two rows with the same NAME_MD5.
     */
    public long insert(String rowUrl,String playUrl,String name,long timestamp,String picUrl){


        // Only both empty is rejected, so a call with a name and a null url still goes on.
        if(TextUtils.isEmpty(rowUrl)&&TextUtils.isEmpty(name)){
            return -1;
        }


        TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
        long ret = -1;
        SQLiteDatabase db = null;
        // NAME_MD5 holds the MD5 of rowUrl, not of name. getFavoriteBean and delete hash their
        // argument the same way, so a row is found only with the identical url string. A null
        // rowUrl is hashed as the empty one.
        String name_md5 = Utils.encryptionMD5((rowUrl == null ? "" : rowUrl).getBytes());

        // The class object is the lock shared by every method here, so one call's open, write and
        // close never interleave with another call on the same database.
        synchronized (FavoriteManager.class) {
            try {
                db = mDbHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSQLManager.FavoriteTable.Column.ROW_URL.name, rowUrl);
                cv.put(DatabaseSQLManager.FavoriteTable.Column.PLAY_URL.name, playUrl);
                cv.put(DatabaseSQLManager.FavoriteTable.Column.NAME.name, name);
                cv.put(DatabaseSQLManager.FavoriteTable.Column.NAME_MD5.name, name_md5);
                cv.put(DatabaseSQLManager.FavoriteTable.Column.LAST_TIME.name, timestamp);
                cv.put(DatabaseSQLManager.FavoriteTable.Column.PIC_URL.name, picUrl);
                // SQLiteDatabase.insert itself returns -1 when the row cannot be written; an
                // exception instead leaves ret at -1 and is logged.
                ret = db.insert(DatabaseSQLManager.FavoriteTable.TABLE_NAME, null, cv);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // Each call closes what it opened, so the next call gets the database again from
                // the helper.
                if (db != null)
                    db.close();
            }
        }
        return ret;
    }


    /**
     * Looks up one favorite by url and returns it as a VideoBean, or null for an empty url, for no
     * match, or for any exception during the query.
     */
    public VideoBean getFavoriteBean(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }

        String name_md5 = Utils.encryptionMD5(url.getBytes());
        VideoBean bean = null;

        StringBuilder where = new StringBuilder();
        where.append(DatabaseSQLManager.FavoriteTable.Column.NAME_MD5.name)
                .append("==?");
        String[] selectionValue = {name_md5};

        TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = null;
        synchronized (FavoriteManager.class) {
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Columns are read back by Column.index, so each index must equal that column's
                // position in the array from getAllColumns.
                cursor = db.query(DatabaseSQLManager.FavoriteTable.TABLE_NAME, DatabaseSQLManager.FavoriteTable.Column.getAllColumns(),
                        where.toString(), selectionValue, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Only the first match is taken; if the same url was inserted twice, the
                        // other rows are not returned here.
                        if (cursor.moveToNext()) {
                            bean = new VideoBean();
                            bean.playUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.PLAY_URL.index);
                            bean.rowUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.ROW_URL.index);
                            bean.lastTime = cursor.getLong(DatabaseSQLManager.FavoriteTable.Column.LAST_TIME.index);
                            bean.nameMd5 = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.NAME_MD5.index);
                            bean.picUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.PIC_URL.index);
                            bean.name = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.NAME.index);

                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    db.close();
                }

            }

            return bean;
        }
    }
    /**
     * Returns every favorite, oldest LAST_TIME first. The list is empty, not null, when the table
     * has no rows; if the query throws, it holds only the rows read before the exception.
     */
    public List<VideoBean> getAllFavoriteWords() {

        TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = null;

        List<VideoBean> list = new ArrayList<VideoBean>();

        synchronized (FavoriteManager.class) {
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                cursor = db.query(DatabaseSQLManager.FavoriteTable.TABLE_NAME, DatabaseSQLManager.FavoriteTable.Column.getAllColumns(),
                        null, null, null, null, DatabaseSQLManager.FavoriteTable.Column.LAST_TIME.name+ " asc");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            VideoBean bean = new VideoBean();
                            bean.playUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.PLAY_URL.index);
                            bean.rowUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.ROW_URL.index);
                            bean.lastTime = cursor.getLong(DatabaseSQLManager.FavoriteTable.Column.LAST_TIME.index);
                            bean.nameMd5 = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.NAME_MD5.index);
                            bean.picUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.PIC_URL.index);
                            bean.name = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.NAME.index);
                            list.add(bean);
                        }
                    }
                }

            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return list;
        }
    }


    /**
     * Removes every row whose NAME_MD5 matches the url's hash and returns how many went, so two
     * saved copies give 2 and no match gives 0. A result of -1 means an empty url or an exception.
     */
    public long delete(String url) {
        if (!TextUtils.isEmpty(url)) {
            String name_md5 = Utils.encryptionMD5(url.getBytes());
            long number = -1;
            TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
            SQLiteDatabase db = null;

            synchronized (FavoriteManager.class) {
                try {
                    db = mDbHelper.getReadableDatabase();
                    if (db != null) {
                        number = db.delete(DatabaseSQLManager.FavoriteTable.TABLE_NAME, DatabaseSQLManager.FavoriteTable.Column.NAME_MD5.name + " =?",
                                new String[]{name_md5});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
            return number;
        } else {
            return -1;
        }
    }

}
