/*
 * Static helpers that open a SharedPreferences file by name in MODE_PRIVATE on each call. They
 * write one string, read one string, or return the editor or the preferences for other use.
 */
package com.jalsanex.bank.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：SharedPreferences 的数据存储的工具
 */
public class SPUtils {

    /**
     * SharedPreferences 的数据存储
     * @param context 上下文
     * @param spName SharedPreferences名称
     * @param key 键值对名称
     * @param val 键值对的值
     */
    public static void putString(Context context, String spName, String key, String val) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        // commit() writes synchronously before returning; its boolean success result is discarded.
        mySharedPreferences.edit().putString(key, val).commit();
    }

    public static SharedPreferences.Editor getEditor(Context context, String spName) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        // Changes made through the returned editor persist only after the caller calls commit or
        // apply.
        return mySharedPreferences.edit();
    }

    /**
     * 取出键值的字符串
     * @param context 上下文
     * @param spName SharedPreferences名称
     * @param key 键值对名称
     * @return 键值对的值
     */
    public static String getString(Context context, String spName, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        // A missing key yields the empty string, so an absent key and a stored empty value look
        // the same.
        return mySharedPreferences.getString(key, "");
    }
    public static SharedPreferences getSP(Context context, String spName) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName,
                Activity.MODE_PRIVATE);
        return mySharedPreferences;
    }
}
