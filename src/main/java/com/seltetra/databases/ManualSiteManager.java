/*
 * Stores site entries in the site table of the shared database helper, each with a url, name,
 * update time, icon color and an optional PNG icon blob. One lazily created instance does the
 * work. insert strips a trailing slash from the url, rejects a duplicate by calling
 * getManualSiteBean, then stores the row keyed by the url's MD5, which getManualSiteBean and
 * delete compute the same way. Every database method takes the ManualSiteManager class lock, gets
 * the database from the helper, runs one statement and closes the database in finally.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class ManualSiteManager {

    /**
     * Single instance, created on the first getInstance call; the method is synchronized so two
     * threads cannot each create one.
     */
    private static ManualSiteManager mManualSiteManager;
    /**
     * Context handed to the database helper at the start of every call.
     */
    private Context mContext;

    public static synchronized ManualSiteManager getInstance() {
        if (mManualSiteManager == null) {
            mManualSiteManager = new ManualSiteManager();
        }

        return mManualSiteManager;
    }


    private ManualSiteManager() {
       mContext = ChromeApplication.getInstance();
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes, or an empty array if compression throws.
     * The bitmap is recycled in finally on both paths, so the caller must not draw or reuse it
     * afterwards.
     */
    public byte[] bitmabToBytes(Context context, Bitmap bitmap) {
        byte[] bitmapBytes;
        // The initial capacity is the raw size at four bytes per pixel, so 48 x 48 gives 9216
        // bytes. The stream still grows if the PNG turns out larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                bitmap.getWidth() * bitmap.getHeight() * 4);
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmapBytes = baos.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        } finally {
            try {
                bitmap.recycle();
                baos.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
        }

        return bitmapBytes;
    }


    // Returns -2 when a site with the same url is already stored.
    public long insert(String rowUrl,String name,long timestamp,Bitmap bitmap,int color){
        if (TextUtils.isEmpty(rowUrl)&&TextUtils.isEmpty(name)){
            return -1;
        }
        if(!TextUtils.isEmpty(rowUrl)){
            // Only one trailing slash is removed, because lastIndexOf finds the last one: "abc/"
            // becomes "abc", but "abc//" becomes "abc/".
            if(rowUrl.endsWith("/")){
                rowUrl = rowUrl.substring(0,rowUrl.lastIndexOf("/"));
            }
        }

        // The duplicate check uses the stripped url, so "abc/" and "abc" count as the same site.
        // With an empty url and a name, the lookup returns null and the insert goes on.
        if(getManualSiteBean(rowUrl)!=null){
            return -2;
        }

        long ret = -1;
        SQLiteDatabase db = null;
        TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
        // The stored hash is of the stripped url. getManualSiteBean and delete do not strip, so
        // callers must pass the url without its trailing slash to match. A null url is hashed as
        // the empty one.
        String name_md5 = Utils.encryptionMD5((rowUrl == null ? "" : rowUrl).getBytes());
        // This is the same class lock the lookups and delete use, so this write and its close do
        // not interleave with another method of this class.
        synchronized (ManualSiteManager.class) {
            try {
                db = mDbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(DatabaseSQLManager.SiteTable.Column.ROW_URL.name, rowUrl);
                cv.put(DatabaseSQLManager.SiteTable.Column.NAME.name, name);
                cv.put(DatabaseSQLManager.SiteTable.Column.NAME_MD5.name, name_md5);
                LogUtil.d("test_db_rowurl","insert site md5:"+name_md5);
                cv.put(DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.name, timestamp);
                // ICON_URL is always stored empty; the icon is kept only as the blob and the
                // color.
                cv.put(DatabaseSQLManager.SiteTable.Column.ICON_URL.name,"");
                // bitmabToBytes recycles the caller's bitmap, so the bitmap is unusable after this
                // insert; a failed compression stores an empty blob.
                if(bitmap!=null){
                    cv.put(DatabaseSQLManager.SiteTable.Column.ICON_BLOB.name,bitmabToBytes(mContext, bitmap));
                }
                cv.put(DatabaseSQLManager.SiteTable.Column.ICON_COLOR.name,color);

                ret = db.insert(DatabaseSQLManager.SiteTable.TABLE_NAME, null, cv);

            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return ret;
    }

    /**
     * Finds one site by the exact url string, returning null for an empty url, for no match, or
     * for any query exception. The url is not stripped, so a lookup with "abc/" for a site saved
     * as "abc" returns null.
     */
    public SiteBean getManualSiteBean(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }

        String name_md5 = Utils.encryptionMD5(url.getBytes());
        LogUtil.d("test_db_rowurl","get site md5:"+name_md5);
        SiteBean bean = null;

        StringBuilder where = new StringBuilder();
        where.append(DatabaseSQLManager.SiteTable.Column.NAME_MD5.name)
                .append("==?");
        String[] selectionValue = {name_md5};

        TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = null;
        synchronized (ManualSiteManager.class) {
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Values are read by Column.index, which must match each column's place in
                // getAllColumns. Unlike getAllManualSites, this method does not read ICON_COLOR.
                cursor = db.query(DatabaseSQLManager.SiteTable.TABLE_NAME, DatabaseSQLManager.SiteTable.Column.getAllColumns(),
                        where.toString(), selectionValue, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            bean = new SiteBean();
                            bean.rowUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ROW_URL.index);
                            bean.updateTime = cursor.getLong(DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.index);
                            bean.nameMd5 = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME_MD5.index);
                            bean.iconUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ICON_URL.index);
                            bean.name = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME.index);
                            bean.picBuffer =cursor.getBlob(DatabaseSQLManager.SiteTable.Column.ICON_BLOB.index);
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
     * Returns all sites, newest UPDATE_TIME first, with the icon color and blob of each. The list
     * is empty, not null, when there are no rows; on an exception it keeps only the rows read
     * before it.
     */
    public List<SiteBean> getAllManualSites() {

        TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = null;

        List<SiteBean> list = new ArrayList<SiteBean>();

        synchronized (ManualSiteManager.class) {
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                cursor = db.query(DatabaseSQLManager.SiteTable.TABLE_NAME, DatabaseSQLManager.SiteTable.Column.getAllColumns(),
                        null, null, null, null, DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.name + " desc");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            SiteBean bean = new SiteBean();
                            bean.rowUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ROW_URL.index);
                            bean.updateTime = cursor.getLong(DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.index);
                            bean.nameMd5 = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME_MD5.index);
                            bean.iconUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ICON_URL.index);
                            bean.name = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME.index);
                            bean.iconColor = cursor.getInt(DatabaseSQLManager.SiteTable.Column.ICON_COLOR.index);
                            bean.picBuffer =cursor.getBlob(DatabaseSQLManager.SiteTable.Column.ICON_BLOB.index);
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
     * Deletes the rows whose NAME_MD5 matches the hash of the url exactly as given and returns the
     * count. The result is 0 when nothing matched, and -1 for an empty url or an exception.
     */
    public long delete(String url) {
        if (!TextUtils.isEmpty(url)) {
            String name_md5 = Utils.encryptionMD5(url.getBytes());
            long number = -1;
            TubicastDatabaseHelper mDbHelper = TubicastDatabaseHelper.getInstance(mContext);
            SQLiteDatabase db = null;

            // The same class lock as insert and the lookups, so a delete never interleaves with
            // another method of this class.
            synchronized (ManualSiteManager.class) {
                try {
                    db = mDbHelper.getReadableDatabase();
                    if (db != null) {
                        number = db.delete(DatabaseSQLManager.SiteTable.TABLE_NAME, DatabaseSQLManager.SiteTable.Column.NAME_MD5.name + " =?",
                                new String[]{name_md5});
                        LogUtil.d("test_db_rowurl","delete site md5:"+name_md5);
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
