/*
 * Adds nothing to PlayerFullHelper; it only passes the surface view and context to its
 * constructor.
 */
package com.jalsanex.bank.frag0;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The player behind PlayerActivity: the same player as the full-screen one's.
 */
public class PlayerHelper extends PlayerFullHelper {
    public PlayerHelper(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }
}
