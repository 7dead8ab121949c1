/*
 * Reads and writes the token and tel entries of the token preferences file through SPUtils. Both
 * reads fall back to "-1" when nothing is stored.
 */
package com.jalsanex.bank.value;

import android.content.Context;

import com.jalsanex.bank.utils.SPUtils;

/**
 * The signed-in user's token and phone number, kept in SharedPreferences. "-1" means signed out.
 */
public class Token {
    private static final String SP = "token";

    public static String getToken(Context context) {
        return SPUtils.getSP(context, SP).getString("token", "-1");
    }

    public static void setToken(Context context, String token) {
        SPUtils.putString(context, SP, "token", token);
    }

    public static void setToken(Context context, String token, String tel) {
        // Writes both entries in one commit, so token and tel change together.
        SPUtils.getEditor(context, SP).putString("token", token).putString("tel", tel).commit();
    }

    public static String getTel(Context context) {
        return SPUtils.getSP(context, SP).getString("tel", "-1");
    }
}
