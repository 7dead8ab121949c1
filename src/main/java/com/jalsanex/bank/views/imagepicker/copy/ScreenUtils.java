/*
 * Keeps the display size in static fields shared by every caller. Until initScreen runs, both
 * getters return 0, which SDCardImageLoader treats as no size limit.
 */
package com.jalsanex.bank.views.imagepicker.copy;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size, read once from an Activity.
 */
public class ScreenUtils {
    private static int screenW;
    private static int screenH;

    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenW = metrics.widthPixels;
        screenH = metrics.heightPixels;
    }

    public static int getScreenW() {
        return screenW;
    }

    public static int getScreenH() {
        return screenH;
    }
}
