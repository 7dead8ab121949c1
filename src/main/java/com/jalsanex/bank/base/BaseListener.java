/*
 * BaseActivity implements it by returning itself as the context and activity, its main-looper
 * handler, and its cast application.
 */
package com.jalsanex.bank.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * What a presenter may ask of its screen.
 */
public interface BaseListener {
    Context getContext();

    Activity getActivity();

    Handler getHandler();

    MyApplication getMyApplication();
}
