package com.jalsanex.bank.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class System_ {
    public static void println(Object msg) {
        Log.d("bank", String.valueOf(msg));
    }
}
