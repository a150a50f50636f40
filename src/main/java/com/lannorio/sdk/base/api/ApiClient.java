/*
 * Opens one SQLite database whose three tables onCreate builds when the file is first made:
 * events, Samsung orders and Google Play orders. Each insert, query, update and delete gets the
 * database from the helper, which caches the open connection.
 */
package com.lannorio.sdk.base.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The SDK's SQLite store: events waiting for upload and payment orders waiting for the server.
 */
public class ApiClient extends SQLiteOpenHelper {

    public ApiClient(Context context, String name, int version) {
        // A null cursor factory gives SQLite's default cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mdata_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventname TEXT,"
                + " eventtype INTEGER, eventcontent TEXT, createtime INTEGER)");
        db.execSQL("CREATE TABLE samsungorder (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT,"
                + " samsung_product_info TEXT, status TEXT, createtime INTEGER, ext1 TEXT, ext2 TEXT)");
        db.execSQL("CREATE TABLE googleplayorder (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderid TEXT,"
                + " order_info TEXT, status TEXT, createtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 if the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * An empty selection selects every row.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        // No order is requested, so rows come back in no guaranteed order.
        return getReadableDatabase().query(table, columns,
                TextUtils.isEmpty(selection) ? null : selection, selectionArgs, null, null, null);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row of the table.
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
