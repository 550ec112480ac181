package com.seltetra.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test-only MediaStore ("media" authority) over an in-memory SQLite database: one table per
 * content path (external/images/media, external/video/media, external/audio/media and the two
 * thumbnail tables), each with the MediaStore columns the app reads.
 */
public class FakeMediaStore extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " date_added INTEGER, bucket_id TEXT, bucket_display_name TEXT, _size INTEGER, duration INTEGER,"
            + " album_id INTEGER, album TEXT, artist TEXT, artist_id INTEGER, image_id INTEGER, video_id INTEGER";
    private SQLiteDatabase mDb;
    /** Every cursor handed out since the store was set up, so a test can see that all were closed. */
    static final List<Cursor> CURSORS = Collections.synchronizedList(new ArrayList<Cursor>());

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        CURSORS.clear();
        for (String table : new String[]{"images", "video", "audio", "images_thumbnails", "video_thumbnails"}) {
            mDb.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        }
        return true;
    }

    private static String table(Uri uri) {
        // e.g. /external/images/media -> images, /external/video/thumbnails -> video_thumbnails
        String kind = uri.getPathSegments().get(1);
        return "media".equals(uri.getPathSegments().get(2)) ? kind : kind + "_thumbnails";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        CURSORS.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
