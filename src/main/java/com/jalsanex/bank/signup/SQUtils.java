/*
 * Wraps SQL lookups over name/code rows, kept in a caller-named table or the fixed table zone, and
 * returns them as lists of Result objects. The three list queries match codes with LIKE patterns,
 * so callers pass the code prefix of the level they want. The two single lookups return only the
 * first match, or null. Each method gets the database from dbHelper and closes it before
 * returning.
 */
package com.jalsanex.bank.signup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes name/code rows through a database helper opened at version 1. Every method
 * opens and closes the database itself, so they don't run at once.
 */
public class SQUtils {
    private DB dbHelper;
    private String dbName;
    private Context context;

    public SQUtils(Context context, String dbName) {
        // The helper is opened at version 1 with the default cursor factory.
        dbHelper = new DB(context, dbName, null, 1);
        this.dbName = dbName;
        this.context = context;
    }

    public synchronized void save(Result info, String table_name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The values are bound as parameters. The table name is spliced into the SQL text, so it
        // must name an existing table.
        db.execSQL("insert into " + table_name + " (name,code) values(?,?)", new Object[]{info.getName(), info.getCode()});
        db.close();
    }

    /**
     * Matches any code containing two characters then "0000". For example, "110000" matches and
     * "110100" does not.
     */
    public synchronized List<Result> findSheng(String table_name) {
        List<Result> lists = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + table_name + " where code like ?", new String[]{"%__0000%"});

        // moveToFirst reads the first row, and the loop reads the rest. An empty result skips both
        // and returns an empty list.
        if (cursor.moveToFirst()) {
            Result result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
            lists.add(result);
        }
        while (cursor.moveToNext()) {
            Result result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
            lists.add(result);
        }
        cursor.close();
        db.close();

        return lists;
    }


    public synchronized List<Result> findShi(String temp, String table_name) {
        List<Result> lists = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // With temp "11", the pattern is "%11__00%". It matches "110100", and it also matches
        // "110000".
        Cursor cursor = db.rawQuery("select * from " + table_name + " where code like ?", new String[]{"%" + temp + "__00%"});

        if (cursor.moveToFirst()) {
            Result result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
            lists.add(result);
        }
        while (cursor.moveToNext()) {
            Result result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
            lists.add(result);
        }
        cursor.close();
        db.close();
        return lists;
    }


    public synchronized List<Result> findQu(String temp, String table_name) {
        List<Result> lists = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // With temp "1101", the pattern is "%1101__%". It matches any code that has "1101" and at
        // least two more characters after it.
        Cursor cursor = db.rawQuery("select * from " + table_name + " where code like ?", new String[]{"%" + temp + "__%"});

        if (cursor.moveToFirst()) {
            Result result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
            lists.add(result);
        }
        while (cursor.moveToNext()) {
            Result result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
            lists.add(result);
        }
        cursor.close();
        db.close();
        return lists;
    }

    public synchronized Result findCodeByName(String name) {
        Result result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The table is fixed to zone. Only the first row with this exact name is returned, and
        // null means no match.
        Cursor cursor = db.rawQuery("select * from zone where name=?", new String[]{name});

        if (cursor.moveToFirst()) {
            result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
        }
        cursor.close();
        db.close();
        return result;
    }

    public synchronized Result findNameByCode(String code) {
        Result result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Like findCodeByName, this reads zone. An exact code match is needed, and only the first
        // row is used.
        Cursor cursor = db.rawQuery("select * from zone where code=?", new String[]{code});

        if (cursor.moveToFirst()) {
            result = new Result();
            result.setName(cursor.getString(cursor.getColumnIndex("name")));
            result.setCode(cursor.getString(cursor.getColumnIndex("code")));
        }
        cursor.close();
        db.close();
        return result;
    }
}
