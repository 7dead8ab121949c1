/*
 * Keeps a reference to the Activity it is built with and defines no other behavior.
 */
package com.jalsanex.bank.utils;

import android.app.Activity;

/**
 * Made with the screen's Activity; the list that makes it blurs nothing yet.
 */
public class FastBlur {
    private Activity activity;

    public FastBlur(Activity activity) {
        this.activity = activity;
    }
}
