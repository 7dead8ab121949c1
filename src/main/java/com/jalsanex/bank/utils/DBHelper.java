/*
 * Creates the local SQLite schema: three tables, first, second and third, with the same columns.
 * An auto-increment integer keyid is followed by text columns for ids, name, pro, counts, image
 * URL, isover and size. The only difference is that myparentid is varchar(200) in third and
 * varchar(20) in the other two.
 */
package com.jalsanex.bank.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created, so changes here do not reach
        // databases that already exist.
        db.execSQL("create table first(keyid integer primary key autoincrement,id varchar(20),myid varchar(20),myparentid varchar(20),vedioid varchar(200),name varchar(200),pro varchar(200),maxcount varchar(200) ,imageurl varchar(200),isover varchar(20),size varchar(20))");
        db.execSQL("create table second(keyid integer primary key autoincrement,id varchar(20),myid varchar(20),myparentid varchar(20),vedioid varchar(200),name varchar(200),pro varchar(200),maxcount varchar(200) ,imageurl varchar(200),isover varchar(20),size varchar(20))");
        db.execSQL("create table third(keyid integer primary key autoincrement,id varchar(20),myid varchar(20),myparentid varchar(200),vedioid varchar(200),name varchar(200),pro varchar(200),maxcount varchar(200) ,imageurl varchar(200),isover varchar(20),size varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
