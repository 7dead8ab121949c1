/*
 * Creates the zone table the first time the database file is opened through this helper; keyid
 * autoincrements, while name and code are free-text columns.
 */
package com.jalsanex.bank.signup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local zone database: the table zone of names and codes.
 */
public class DB extends SQLiteOpenHelper {
    public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table zone(keyid integer primary key autoincrement,name varchar(200),code varchar(20))");
    }

    /**
     * Left empty, so opening with a higher version number keeps the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
