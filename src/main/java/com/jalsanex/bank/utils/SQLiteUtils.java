/*
 * Stores and looks up download records as DBResult objects in a per-user SQLite database opened
 * through DBHelper at version 1. save writes every column of one record. The find methods share
 * one private query that maps rows back to DBResult in keyid order. updateProgress and the deletes
 * match rows by vedioid or myid. One instance holds its helper until close.
 */
package com.jalsanex.bank.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The download rows of one user (one database per phone number) in DBHelper's tables first,
 * second and third. Table names are the code's own constants; values are bound as parameters.
 */
public class SQLiteUtils {
    private DBHelper dbHelper;

    public SQLiteUtils(Context context, String name) {
        // The name picks the database file, and the null factory means the default cursor is used.
        dbHelper = new DBHelper(context, name, null, 1);
    }

    public void save(DBResult r, String tablename) {
        ContentValues v = new ContentValues();
        v.put("myid", r.getMyid());
        v.put("myparentid", r.getParentid());
        v.put("vedioid", r.getVedioid());
        v.put("name", r.getName());
        v.put("pro", r.getPro());
        v.put("maxcount", r.getMaxcount());
        v.put("imageurl", r.getImageurl());
        v.put("isover", r.getIsover());
        v.put("size", r.getSize());
        dbHelper.getWritableDatabase().insert(tablename, null, v);
    }

    public DBResult findByMyId(String myid, String tablename) {
        List<DBResult> list = find(tablename, "myid=?", myid);
        // When several rows share the myid, the lowest keyid wins because find orders by keyid. No
        // match gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    public DBResult findByVedioId(String vedioid, String tablename) {
        // Same rule by vedioid: the first row by keyid, or null.
        List<DBResult> list = find(tablename, "vedioid=?", vedioid);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns an empty list, never null, when nothing matches.
     */
    public List<DBResult> findByParentId(String parentid, String tablename) {
        return find(tablename, "myparentid=?", parentid);
    }

    /** Writes a download's progress (percent) and size (MB) to its rows. */
    public void updateProgress(String tablename, String vedioid, String isover, String size) {
        ContentValues v = new ContentValues();
        v.put("isover", isover);
        v.put("size", size);
        // Changes every row of the table with that vedioid. A vedioid with no rows changes
        // nothing.
        dbHelper.getWritableDatabase().update(tablename, v, "vedioid=?", new String[]{vedioid});
    }

    public void delete(String tablename, String myid) {
        // Removes all rows with that myid.
        dbHelper.getWritableDatabase().delete(tablename, "myid=?", new String[]{myid});
    }

    public void deletebyvid(String tablename, String vedioid) {
        dbHelper.getWritableDatabase().delete(tablename, "vedioid=?", new String[]{vedioid});
    }

    public void close() {
        // Closes the helper's open database. A later getWritableDatabase or getReadableDatabase
        // call opens it again.
        dbHelper.close();
    }

    private List<DBResult> find(String tablename, String where, String arg) {
        List<DBResult> list = new ArrayList<>();
        // Null columns selects every column, and ordering by keyid ascending is what the
        // single-result lookups rely on.
        Cursor c = dbHelper.getReadableDatabase().query(tablename, null, where, new String[]{arg}, null, null, "keyid");
        while (c.moveToNext()) {
            DBResult r = new DBResult();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
            // every table queried must have all ten.
            r.setId(c.getInt(c.getColumnIndexOrThrow("keyid")));
            r.setMyid(c.getString(c.getColumnIndexOrThrow("myid")));
            r.setParentid(c.getString(c.getColumnIndexOrThrow("myparentid")));
            r.setVedioid(c.getString(c.getColumnIndexOrThrow("vedioid")));
            r.setName(c.getString(c.getColumnIndexOrThrow("name")));
            r.setPro(c.getString(c.getColumnIndexOrThrow("pro")));
            r.setMaxcount(c.getString(c.getColumnIndexOrThrow("maxcount")));
            r.setImageurl(c.getString(c.getColumnIndexOrThrow("imageurl")));
            r.setIsover(c.getString(c.getColumnIndexOrThrow("isover")));
            r.setSize(c.getString(c.getColumnIndexOrThrow("size")));
            list.add(r);
        }
        c.close();
        return list;
    }
}
