/*
 * Stores and reads download records in one SQLite table, mapping each MulitDownloadBean field to a
 * column and back. Each public method takes a Context, gets a TubicastDatabaseHelper and holds a
 * lock on that helper class. Inside the lock it opens the database, runs one query or write, and
 * closes the database in a finally block. The private helpers getRow and getDownloadBean work on a
 * database that is already open and leave closing it to the caller. Download state is one int that
 * can add a child offset to a parent state id, so most queries match a parent state as the
 * half-open range from its id up to id plus STATE_WAITING.id. Generic columns carry app data:
 * COMMON_STR_1 holds the package name, COMMON_STR_3 the version name and COMMON_INT_1 the version
 * code, and both writers and both readers must keep that mapping the same.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetra.download.ChildState;
import com.seltetra.download.DownloadState;
import com.seltetra.download.DownloadType;
import com.seltetra.download.MulitDownloadBean;
import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no state. Every public entry point repeats the same pattern: get
 * the helper, lock, open, work, close.
 */
public class DownloadDBUtils {

    /**
     * Looks up the single row for a file uid and filetype through getRow. Returns null when no row
     * matches, and also when opening or querying throws, because the exception is only logged.
     */
    public static MulitDownloadBean getDownloadBean(Context context, String fileUID, int filetype) {
        MulitDownloadBean bean = null;
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        // The lock covers the whole open, use and close sequence. Every method here closes the
        // database when it finishes, so without the lock one call's close could land in the middle
        // of another call's query.
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = dataHelper.getWritableDatabase();
                bean = getRow(db, fileUID, filetype);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // Closing after each call means the next call reopens the database through the
                // helper.
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return bean;
    }

    /**
     * 插入或者修改一条记录
     *
     * @param bean
     * @param force 为true时不检查是否已有相同uid的记录，直接修改
     * @return 插入或者修改成功/
     */
    public static boolean insertOrUpdate(Context context, MulitDownloadBean bean, boolean force) {
        // With force false, a lookup by uid and filetype decides between insert and update; with
        // force true it goes straight to update. The result is false only when something throws,
        // and that exception is not logged. An update that matches no row still leaves the result
        // true.
        boolean result = true;
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = dataHelper.getWritableDatabase();
                // The existence check and the write run under one lock on one open handle. So no
                // other method of this class can insert the same uid and filetype between the two
                // steps.
                if (!force && getRow(db, bean.getFileUID(), bean.getFiletype()) == null) {
                    insert(db, bean);
                } else {
                    update(db, bean);
                }
            } catch (Exception e) {
                // A null bean also ends here, thrown by the first getter called on it, in either
                // branch.
                result = false;
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * 刷新已经存在的下载项
     *
     * @param db
     * @param bean
     */
    private static void update(SQLiteDatabase db, MulitDownloadBean bean) {
        // Only the mutable columns are written here. DOWNLOAD_URL, PATH, FILETYPE and FILE_UID
        // keep their inserted values, and the last two are the WHERE keys below.
        ContentValues values = new ContentValues();
        values.put(DatabaseSQLManager.DownloadTable.Column.FILENAME.name, bean.getFilename());
        values.put(DatabaseSQLManager.DownloadTable.Column.NAME.name, bean.getName());
        // downloadState starts as the full stored int, which can include a child offset. The
        // switch below replaces it only for the three states that name active work.
        int downloadState = bean.getDownloadStateInt();
        // The switch reads the parent enum from getDownloadState, while the stored value comes
        // from getDownloadStateInt. A coerced state is written as the bare STATE_FAILED id, with
        // any child offset dropped. So this path never writes an init, waiting or downloading
        // state to the table.
        switch (bean.getDownloadState()) {
            case STATE_INIT:
            case STATE_WAITING:
            case STATE_DOWNING:
                //如果正在下载，则保存为失败状态
                downloadState = DownloadState.STATE_FAILED.id;
                break;
            case STATE_FINISH:
                // 如果为完成状态，则需要刷新完成时间
                values.put(DatabaseSQLManager.DownloadTable.Column.CREATE_TIME.name, bean.getCreateTime());
                break;
            // Any other state is stored with its full int, child offset included, and CREATE_TIME
            // in the row is left unchanged.
            default:
                break;
        }
        values.put(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name, downloadState);
        values.put(DatabaseSQLManager.DownloadTable.Column.CURRENT_LENGTH.name, bean.getCurrentLength());
        values.put(DatabaseSQLManager.DownloadTable.Column.CONTENT_LENGTH.name, bean.getContentLength());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.name, bean.getPackageName());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_2.name, bean.getCommonStr2());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_3.name, bean.getVersionName());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_4.name, bean.getCommonStr4());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_5.name, bean.getCommonStr5());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_6.name, bean.getCommonStr6());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_7.name, bean.getCommonStr7());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_8.name, bean.getCommonStr8());
        // COMMON_INT_1 carries versionCode. getUnFinishedAppBean and getNewestAppBean sort on this
        // column, so both depend on this mapping.
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.name, bean.getVersionCode());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_2.name, bean.getCommonInt2());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_3.name, bean.getCommonInt3());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_4.name, bean.getCommonInt4());
        values.put(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name, bean.getDownloadTypeInt());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_5.name, bean.getCommonInt5());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_6.name, bean.getCommonInt6());
        values.put(DatabaseSQLManager.DownloadTable.Column.FILEFROM.name, bean.getFileFrom());
        // The WHERE clause matches every row with this uid and filetype. The count of changed rows
        // that db.update returns is not read.
        String where = DatabaseSQLManager.DownloadTable.Column.FILE_UID.name + "=? and " + DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "=?";
        String[] whereArgs = {bean.getFileUID(), String.valueOf(bean.getFiletype())};
        db.update(DatabaseSQLManager.DownloadTable.TABLE_NAME, values, where, whereArgs);
    }

    /**
     * 插入一个下载项
     *
     * @param db
     * @param bean
     */
    public static void insert(SQLiteDatabase db, MulitDownloadBean bean) {
        // Unlike update, this writes every column, including DOWNLOAD_URL, PATH, FILETYPE and
        // FILE_UID.
        ContentValues values = new ContentValues();
        // A createTime of 0 is treated as unset and replaced on the bean itself with the current
        // time in milliseconds. Afterwards the caller's bean and the new row hold the same time.
        if (bean.getCreateTime() == 0) {
            bean.setCreateTime(System.currentTimeMillis());
        }
        values.put(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_URL.name, bean.getDownloadUrl());
        values.put(DatabaseSQLManager.DownloadTable.Column.FILETYPE.name, bean.getFiletype());
        values.put(DatabaseSQLManager.DownloadTable.Column.FILE_UID.name, bean.getFileUID());
        values.put(DatabaseSQLManager.DownloadTable.Column.FILENAME.name, bean.getFilename());
        values.put(DatabaseSQLManager.DownloadTable.Column.PATH.name, bean.getPath());
        values.put(DatabaseSQLManager.DownloadTable.Column.NAME.name, bean.getName());
        // The coercion matches update: init, waiting and downloading are stored as
        // STATE_FAILED.id, and every other state is stored as given. A finished state needs no
        // special case here, because CREATE_TIME is always written on insert.
        int downloadState = bean.getDownloadStateInt();
        switch (bean.getDownloadState()) {
            case STATE_INIT:
            case STATE_WAITING:
            case STATE_DOWNING:
                //如果正在下载，则保存为失败状态
                downloadState = DownloadState.STATE_FAILED.id;
                break;
            default:
                break;
        }
        values.put(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name, downloadState);
        values.put(DatabaseSQLManager.DownloadTable.Column.CURRENT_LENGTH.name, bean.getCurrentLength());
        values.put(DatabaseSQLManager.DownloadTable.Column.CONTENT_LENGTH.name, bean.getContentLength());
        values.put(DatabaseSQLManager.DownloadTable.Column.CREATE_TIME.name, bean.getCreateTime());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.name, bean.getPackageName());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_2.name, bean.getCommonStr2());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_3.name, bean.getVersionName());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_4.name, bean.getCommonStr4());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_5.name, bean.getCommonStr5());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_6.name, bean.getCommonStr6());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_7.name, bean.getCommonStr7());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_8.name, bean.getCommonStr8());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.name, bean.getVersionCode());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_2.name, bean.getCommonInt2());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_3.name, bean.getCommonInt3());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_4.name, bean.getCommonInt4());
        values.put(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name, bean.getDownloadTypeInt());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_5.name, bean.getCommonInt5());
        values.put(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_6.name, bean.getCommonInt6());
        values.put(DatabaseSQLManager.DownloadTable.Column.FILEFROM.name, bean.getFileFrom());
        db.insert(DatabaseSQLManager.DownloadTable.TABLE_NAME, null, values);
    }

    /**
     * 查询一条记录
     *
     * @param db
     * @param fileUID
     * @return
     */
    private static MulitDownloadBean getRow(SQLiteDatabase db, String fileUID, int filetype) {
        // The text "limit 1" is tacked onto the end of the WHERE text. It ends the statement only
        // because getDownloadBean passes no group, having or order clause, so nothing is appended
        // after it.
        String selection = DatabaseSQLManager.DownloadTable.Column.FILE_UID.name + "=? and " + DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "=? limit 1";
        String[] selectionArg = new String[]{fileUID, String.valueOf(filetype)};
        return getDownloadBean(db, selection, selectionArg);
    }

    /**
     * 查询符合条件的所有项,按着创建时间升序
     *
     * @param context
     * @param selection
     * @return
     */
    public static List<MulitDownloadBean> getDownloadBeans(Context context, String selection, String[] selectionArg) {
        // Delegates with CREATE_TIME ascending, so the oldest record comes first. The selection is
        // used as raw SQL text, and selectionArg is bound to its ? marks in order.
        return getDownloadBeans(context, selection, selectionArg, DatabaseSQLManager.DownloadTable.Column.CREATE_TIME.name + " asc");
    }

    /**
     * Returns null, not an empty list, when nothing matches or the query throws, so callers must
     * test for null. The list keeps cursor order, so orderBy decides its order; with a null
     * orderBy, SQLite chooses.
     */
    public static List<MulitDownloadBean> getDownloadBeans(Context context, String selection, String[] selectionArg, String orderBy) {
        List<MulitDownloadBean> downloadBeans = null;
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dataHelper.getReadableDatabase();
                // The projection is getAllColumns(), and every field below is read by its
                // Column.index. The two must agree, or a field reads the wrong column.
                cursor = db.query(DatabaseSQLManager.DownloadTable.TABLE_NAME, DatabaseSQLManager.DownloadTable.Column.getAllColumns(), selection, selectionArg, null, null, orderBy);
                // When moveToFirst finds no row, downloadBeans stays null rather than becoming an
                // empty list.
                if (cursor.moveToFirst()) {
                    downloadBeans = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        MulitDownloadBean bean = new MulitDownloadBean();
                        // This mapping reverses insert: COMMON_STR_1 goes to packageName,
                        // COMMON_STR_3 to versionName and COMMON_INT_1 to versionCode.
                        // getDownloadBean repeats the same block, so a new column must be added to
                        // both readers and to both insert and update.
                        bean.setId(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.ID.index));
                        bean.setDownloadUrl(cursor.getString(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_URL.index));
                        bean.setFilename(cursor.getString(DatabaseSQLManager.DownloadTable.Column.FILENAME.index));
                        bean.setPath(cursor.getString(DatabaseSQLManager.DownloadTable.Column.PATH.index));
                        bean.setName(cursor.getString(DatabaseSQLManager.DownloadTable.Column.NAME.index));
                        bean.setDownloadStateInt(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.index));
                        bean.setCreateTime(cursor.getLong(DatabaseSQLManager.DownloadTable.Column.CREATE_TIME.index));
                        bean.setCurrentLength(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.CURRENT_LENGTH.index));
                        bean.setContentLength(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.CONTENT_LENGTH.index));
                        bean.setFiletype(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.FILETYPE.index));
                        bean.setFileUID(cursor.getString(DatabaseSQLManager.DownloadTable.Column.FILE_UID.index));
                        bean.setPackageName(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.index));
                        bean.setCommonStr2(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_2.index));
                        bean.setVersionName(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_3.index));
                        bean.setCommonStr4(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_4.index));
                        bean.setCommonStr5(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_5.index));
                        bean.setCommonStr6(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_6.index));
                        bean.setCommonStr7(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_7.index));
                        bean.setCommonStr8(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_8.index));
                        bean.setVersionCode(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.index));
                        bean.setCommonInt2(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_2.index));
                        bean.setCommonInt3(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_3.index));
                        bean.setCommonInt4(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_4.index));
                        bean.setDownloadTypeInt(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.index));
                        bean.setCommonInt5(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_5.index));
                        bean.setCommonInt6(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_6.index));
                        bean.setFileFrom(cursor.getString(DatabaseSQLManager.DownloadTable.Column.FILEFROM.index));
                        downloadBeans.add(bean);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // The cursor is closed before the database it came from.
                if (db != null && db.isOpen()) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        }
        return downloadBeans;
    }

    /**
     * Reads only the first result row into a bean, or returns null when there is none. It catches
     * nothing, so a query error reaches the caller's catch block. It closes its own cursor but
     * never the database, which stays with the caller.
     */
    private static MulitDownloadBean getDownloadBean(SQLiteDatabase db, String selection, String[] selectionArg) {
        MulitDownloadBean bean = null;
        Cursor cursor = null;
        try {
            cursor = db.query(DatabaseSQLManager.DownloadTable.TABLE_NAME, DatabaseSQLManager.DownloadTable.Column.getAllColumns(), selection, selectionArg, null, null, null);
            if (cursor.moveToFirst()) {
                bean = new MulitDownloadBean();
                bean.setId(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.ID.index));
                bean.setDownloadUrl(cursor.getString(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_URL.index));
                bean.setFilename(cursor.getString(DatabaseSQLManager.DownloadTable.Column.FILENAME.index));
                bean.setPath(cursor.getString(DatabaseSQLManager.DownloadTable.Column.PATH.index));
                bean.setName(cursor.getString(DatabaseSQLManager.DownloadTable.Column.NAME.index));
                bean.setDownloadStateInt(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.index));
                bean.setCreateTime(cursor.getLong(DatabaseSQLManager.DownloadTable.Column.CREATE_TIME.index));
                bean.setCurrentLength(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.CURRENT_LENGTH.index));
                bean.setContentLength(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.CONTENT_LENGTH.index));
                bean.setFiletype(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.FILETYPE.index));
                bean.setFileUID(cursor.getString(DatabaseSQLManager.DownloadTable.Column.FILE_UID.index));
                bean.setPackageName(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.index));
                bean.setCommonStr2(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_2.index));
                bean.setVersionName(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_3.index));
                bean.setCommonStr4(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_4.index));
                bean.setCommonStr5(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_5.index));
                bean.setCommonStr6(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_6.index));
                bean.setCommonStr7(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_7.index));
                bean.setCommonStr8(cursor.getString(DatabaseSQLManager.DownloadTable.Column.COMMON_STR_8.index));
                bean.setVersionCode(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.index));
                bean.setCommonInt2(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_2.index));
                bean.setCommonInt3(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_3.index));
                bean.setCommonInt4(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_4.index));
                bean.setDownloadTypeInt(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.index));
                bean.setCommonInt5(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_5.index));
                bean.setCommonInt6(cursor.getInt(DatabaseSQLManager.DownloadTable.Column.COMMON_INT_6.index));
                bean.setFileFrom(cursor.getString(DatabaseSQLManager.DownloadTable.Column.FILEFROM.index));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 删除一条记录并返回
     *
     * @param context
     * @return
     */
    public static MulitDownloadBean delete(Context context, String fileUID, int filetype) {
        // Reads the row before deleting it, so the caller gets the removed record back. Returns
        // null when no row matched or when an error was logged.
        MulitDownloadBean bean = null;
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = dataHelper.getWritableDatabase();
                bean = getRow(db, fileUID, filetype);
                // The delete runs only when getRow found a row. Its WHERE has no limit, so every
                // row sharing this uid and filetype is removed, while only the first one read is
                // returned.
                if (bean != null)
                    db.delete(DatabaseSQLManager.DownloadTable.TABLE_NAME, DatabaseSQLManager.DownloadTable.Column.FILE_UID.name + "=? and " + DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "=?", new String[]{fileUID, String.valueOf(filetype)});
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return bean;
    }

    /**
     * 获取包含该应用的名称的完成的下载项
     *
     * @param context
     * @return
     */
    public static MulitDownloadBean getFinishAppBean(Context context, String appPkg, int versionCode) {
        // The match uses COMMON_STR_1 against appPkg, COMMON_INT_1 against versionCode and a state
        // in the finish range, and returns the first matching row. No filetype or download type is
        // checked here.
        MulitDownloadBean bean = null;
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            try {
                db = dataHelper.getWritableDatabase();
                // The trailing "limit 1" again depends on getDownloadBean passing no clause after
                // the WHERE. With no order given, which match comes first is left to SQLite.
                String selection = DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.name + "=? and " + DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.name + "=? and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? limit 1";
                // The bounds form the range from STATE_FINISH.id up to, but not including,
                // STATE_FINISH.id plus STATE_WAITING.id. So a finished parent with any child
                // offset smaller than STATE_WAITING.id is accepted.
                bean = getDownloadBean(db, selection, new String[]{appPkg, String.valueOf(versionCode),
                        String.valueOf(DownloadState.STATE_FINISH.id),
                        String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id)});
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return bean;
    }

    /**
     * 获取未完成下载好的下载项
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getUnFinishedAppBean(Context context, String appPkg) {
        // Here "unfinished" means a state outside the finished range: below STATE_FINISH.id, or at
        // or above STATE_FINISH.id plus STATE_WAITING.id. The parentheses keep the or from
        // absorbing the filetype and package tests, because and binds tighter than or in SQL.
        String appSelection = "(" +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? or " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? )" +
                "and " + DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==? and " +
                DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.name + "==?";
        // The args bind in order: lower bound, upper bound, filetype 111, then the package matched
        // against COMMON_STR_1.
        String[] appSelectionArg = {String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(111), appPkg};
        // COMMON_INT_1 holds the version code, so the list starts with the highest stored version.
        String orderBy = DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.name + " desc";
        return getDownloadBeans(context, appSelection, appSelectionArg, orderBy);
    }

    /**
     * 获取指定类型的下载项
     *
     * @param context
     * @param downloadType
     * @param states
     * @return
     */
    public static List<MulitDownloadBean> getDownloadBeans(Context context, int downloadType, int filetype, DownloadState... states) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> argArrayList = new ArrayList<>();
        // A filetype of -1 means no filetype filter. Null or empty states means no state filter,
        // and a downloadType of 0 means no type filter. "and" is only added before the state group
        // or the type test when a clause came before it.
        if (filetype != -1) {
            selection.append(DatabaseSQLManager.DownloadTable.Column.FILETYPE.name).append(" = ? ");
            argArrayList.add(String.valueOf(filetype));
        }
        if (states != null && states.length > 0) {
            // A non-empty argument list means an earlier clause exists. This holds because each
            // clause adds at least one argument.
            if (argArrayList.size() > 0) {
                selection.append("and ");
            }
            selection.append("(");
            // Each state adds one parenthesized range and two args. For example, filetype 111,
            // states {STATE_FINISH, STATE_FAILED} and downloadType 0 build "F = ? and ((S>=? and
            // S<? )or(S>=? and S<? ))", with F the FILETYPE name and S the DOWNLOAD_STATE name.
            // The args are "111", the finish id, the finish id plus the waiting id, the failed id,
            // and the failed id plus the waiting id.
            for (int i = 0; i < states.length; i++) {
                selection.append("(")
                        .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name)
                        .append(">=? and ")
                        .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name)
                        .append("<? ").append(")");
                if (i < states.length - 1) {
                    selection.append("or");
                }
                argArrayList.add(String.valueOf(states[i].id));
                argArrayList.add(String.valueOf(states[i].id + DownloadState.STATE_WAITING.id));
            }
            selection.append(")");
        }
        if (downloadType != 0) {
            if (argArrayList.size() > 0) {
                selection.append(" and ");
            }
            selection.append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name).append("=?");
            argArrayList.add(String.valueOf(downloadType));
        }
        // With every filter off, the selection is an empty string and the arg array is empty.
        // Android's query then adds no WHERE clause, so all rows are returned.
        String[] selectionArgs = new String[argArrayList.size()];
        argArrayList.toArray(selectionArgs);
        // Results come back in ascending CREATE_TIME order through the three-argument overload.
        return getDownloadBeans(context, selection.toString(), selectionArgs);
    }

    /**
     * 获取最新的应用的名称的更新项
     *
     * @param context
     * @return
     */
    public static MulitDownloadBean getNewestAppBean(Context context, String appPkg) {
        // Matches only finished rows with filetype 111 and the given package in COMMON_STR_1. With
        // COMMON_INT_1 sorted descending, the first row is the finished record with the highest
        // stored version code.
        String appSelection = DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==? and " +
                DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.name + "==?";
        String[] appSelectionArg = {String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(111), appPkg};
        String orderBy = DatabaseSQLManager.DownloadTable.Column.COMMON_INT_1.name + " desc ";
        List<MulitDownloadBean> beans = getDownloadBeans(context, appSelection, appSelectionArg, orderBy);
        // Returns null both when no row matches and when the query failed, since the list is null
        // in both cases. The whole list is loaded just to take its first element.
        return beans != null && beans.size() > 0 ? beans.get(0) : null;
    }

    /**
     * 获取完成的app MulitDownloadBean
     *
     * @return
     */
    public static List<MulitDownloadBean> getFinishAppBeans(Context context) {
        // Returns every finished row with filetype 111, whatever its package or download type,
        // oldest CREATE_TIME first. Returns null instead of an empty list when none match.
        String appSelection = DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==?";
        String[] appSelectionArg = {String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(111)};
        return getDownloadBeans(context, appSelection, appSelectionArg);
    }

    /**
     * 获取指定应用的完成的app MulitDownloadBean
     *
     * @param context
     * @param appPkg
     * @return
     */
    public static List<MulitDownloadBean> getFinishAppBeans(Context context, String appPkg) {
        // Same filter as the overload above, narrowed to one package through COMMON_STR_1.
        String appSelection = DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==? and " +
                DatabaseSQLManager.DownloadTable.Column.COMMON_STR_1.name + "==?";
        String[] appSelectionArg = {String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(111), appPkg};
        return getDownloadBeans(context, appSelection, appSelectionArg);
    }

    /**
     * 获取下载页的项：wifi下载完成的项和所有正常下载的项
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getDownloadPageBeans(Context context) {
        // Selects wifi rows only once they reach the finished range, plus every nomal row in any
        // state. The parentheses keep the two state bounds tied to the wifi test alone. Rows with
        // any other download type never match.
        String selection = "(" +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<?) or " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==?";
        // The args follow the ? marks in order: the wifi code, the two finish bounds, then the
        // nomal code.
        String[] selectionArg = {
                String.valueOf(DownloadType.wifi.TYPE_CODE),
                String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(DownloadType.nomal.TYPE_CODE)
        };
        return getDownloadBeans(context, selection, selectionArg);
    }

    /**
     * 获取更新页的项：同下载页，但只取app类型
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getUpdatePageBeans(Context context) {
        // Same as getDownloadPageBeans, but the whole or-expression sits inside an outer pair of
        // parentheses, so the filetype 111 test applies to both branches. Without that pair, the
        // filetype test would bind only to the nomal test.
        String selection = "((" +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<?) or " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==?)and " +
                DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==?";
        // Five args in ? order: wifi code, lower bound, upper bound, nomal code, filetype.
        String[] selectionArg = {
                String.valueOf(DownloadType.wifi.TYPE_CODE),
                String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(DownloadType.nomal.TYPE_CODE),
                String.valueOf(111)
        };
        return getDownloadBeans(context, selection, selectionArg);
    }

    /**
     * Returns wifi rows whose state lies outside the finished range, below it or at or above its
     * upper bound, with any filetype. The parentheses keep the download type test applied to both
     * sides of the or.
     */
    public static List<MulitDownloadBean> getWifiDowningBeans(Context context) {
        String selection = "(" +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? or " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=?) " +
                "and " +
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==? ";
        String[] selectionArg = {
                String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(DownloadType.wifi.TYPE_CODE)
        };
        return getDownloadBeans(context, selection, selectionArg);
    }

    /**
     * 获取wifi等待下载项
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getWifiWaitingBeans(Context context) {
        // This is an exact match, not a range. The state must equal STATE_PAUSE.id plus
        // ChildState.CHILD_PAUSE_WAIT_WIFI.id, the combined parent and child value, and the
        // download type must equal the nomal code. A paused row with any other child offset is not
        // returned.
        String selection =
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "=? " +
                        "and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==? ";
        String[] selectionArg = {
                String.valueOf(DownloadState.STATE_PAUSE.id + ChildState.CHILD_PAUSE_WAIT_WIFI.id),
                String.valueOf(DownloadType.nomal.TYPE_CODE)
        };
        return getDownloadBeans(context, selection, selectionArg);
    }

    /**
     * 获取正常下载并完成下载的项目
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getNomalFinishBeans(Context context) {
        // Uses "!=" on the download type, so any type other than wifi qualifies, not only the
        // nomal code. The row must also be finished and have filetype 111.
        String selection =
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "!=? and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                        DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==?";
        String[] selectionArg = {
                String.valueOf(DownloadType.wifi.TYPE_CODE),
                String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(111),
        };
        return getDownloadBeans(context, selection, selectionArg);
    }

    /**
     * 获取wifi下载的完成的项目
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getWifiFinishBeans(Context context) {
        // Mirrors getNomalFinishBeans with "==", returning finished wifi rows of filetype 111.
        String selection =
                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "==? and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                        DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                        DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "==?";
        String[] selectionArg = {
                String.valueOf(DownloadType.wifi.TYPE_CODE),
                String.valueOf(DownloadState.STATE_FINISH.id),
                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                String.valueOf(111),
        };
        return getDownloadBeans(context, selection, selectionArg);
    }

    /**
     * 获取nomal下载项
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getNomalDownloadingBeans(Context context) {

        // Lists five parent states, each matched as a range so its child offsets are included.
        // STATE_INIT and STATE_FINISH are not in the list, so rows in those ranges are left out.
        DownloadState[] states = new DownloadState[]{
                DownloadState.STATE_WAITING,
                DownloadState.STATE_PREPARE,
                DownloadState.STATE_PAUSE,
                DownloadState.STATE_FAILED,
                DownloadState.STATE_DOWNING
        };
        StringBuilder selection = new StringBuilder();
        // The array holds one slot for the type plus two per state: 1 + 5 * 2 = 11.
        String[] selectionArgs = new String[1 + (states.length * 2)];
        // The type test is followed by "and(", which opens the group closed after the loop, so the
        // type applies to every state range.
        selection.append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name).append("==? and(");
        selectionArgs[0] = String.valueOf(DownloadType.nomal.TYPE_CODE);
        for (int i = 0; i < states.length; i++) {
            selection.append("(")
                    .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name)
                    .append(">=? and ")
                    .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name)
                    .append("<? )");
            if (i < states.length - 1) {
                selection.append("or");
            }
            // State i fills slots 1 + 2i and 2 + 2i. For example, i = 2 (STATE_PAUSE) writes slots
            // 5 and 6, and the last state, i = 4, fills slots 9 and 10.
            selectionArgs[1 + i * 2] = String.valueOf(states[i].id);
            selectionArgs[2 + i * 2] = String.valueOf(states[i].id + DownloadState.STATE_WAITING.id);
        }
        selection.append(")");
        return getDownloadBeans(context, selection.toString(), selectionArgs);
    }

    /**
     * 获取正常下载的失败的项
     *
     * @param context
     * @return
     */
    public static List<MulitDownloadBean> getFailedAppBeans(Context context) {
        // Returns nomal rows in the failed range with any filetype. getFailedAppBeansSize also
        // requires filetype 111, so its count can be smaller than this list's size.
        StringBuilder selection = new StringBuilder();
        selection.append("(")
                .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name)
                .append("==? and ")
                .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name)
                .append(">=? and ")
                .append(DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name)
                .append("<?) ");
        String[] selectionArg = {
                String.valueOf(DownloadType.nomal.TYPE_CODE),
                String.valueOf(DownloadState.STATE_FAILED.id),
                String.valueOf(DownloadState.STATE_FAILED.id + DownloadState.STATE_WAITING.id)
        };
        return getDownloadBeans(context, selection.toString(), selectionArg);
    }

    /**
     * 获取正常下载的失败的app项的数量
     *
     * @param context
     * @return
     */
    public static int getFailedAppBeansSize(Context context) {
        // Counts rows instead of loading them: filetype 111, nomal type and the failed range.
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dataHelper.getReadableDatabase();
                // count over the ID column yields a single row holding the total.
                cursor = db.query(DatabaseSQLManager.DownloadTable.TABLE_NAME,
                        new String[]{"count(" + DatabaseSQLManager.DownloadTable.Column.ID.name + ")"},
                        DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "=? and " +
                                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "=?",
                        new String[]{String.valueOf(111),
                                String.valueOf(DownloadState.STATE_FAILED.id),
                                String.valueOf(DownloadState.STATE_FAILED.id + DownloadState.STATE_WAITING.id),
                                String.valueOf(DownloadType.nomal.TYPE_CODE)}, null, null, null);
                if (cursor.moveToFirst()) {
                    // Returning from inside try still runs the finally block, so the cursor and
                    // the database are closed first.
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (db != null && db.isOpen()) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        }
        // Reached only when the query threw or returned no row, so an error reads as a count of
        // zero.
        return 0;
    }

    /**
     * 判断对应文件名的文件项是否为正常下载完成的文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static boolean isNomalDownloadFile(Context context, String fileName) {
        // Returns true when at least one row has filetype 111, the nomal type, a finished state
        // and a FILENAME equal to fileName. A null fileName makes the argument binding throw; that
        // is logged and the method returns false.
        TubicastDatabaseHelper dataHelper = TubicastDatabaseHelper.getInstance(context);
        synchronized (TubicastDatabaseHelper.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dataHelper.getReadableDatabase();
                cursor = db.query(DatabaseSQLManager.DownloadTable.TABLE_NAME,
                        new String[]{"count(" + DatabaseSQLManager.DownloadTable.Column.ID.name + ")"},
                        DatabaseSQLManager.DownloadTable.Column.FILETYPE.name + "=? and " +
                                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + ">=? and " +
                                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_STATE.name + "<? and " +
                                DatabaseSQLManager.DownloadTable.Column.DOWNLOAD_TYPE.name + "=? and " +
                                DatabaseSQLManager.DownloadTable.Column.FILENAME.name + "=?",
                        new String[]{String.valueOf(111),
                                String.valueOf(DownloadState.STATE_FINISH.id),
                                String.valueOf(DownloadState.STATE_FINISH.id + DownloadState.STATE_WAITING.id),
                                String.valueOf(DownloadType.nomal.TYPE_CODE),
                                fileName}, null, null, null);
                if (cursor.moveToFirst()) {
                    // Any positive count counts as found, so several matching rows still give
                    // true.
                    return cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (db != null && db.isOpen()) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        }
        // Reached after a logged error or an empty result, and both read as false.
        return false;
    }
}
