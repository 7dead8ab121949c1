/*
 * Screens extend this to get the hooks, toasts and a loading overlay. All UI changes go through
 * one main-looper Handler, so toasts and the overlay can be requested from network callbacks. The
 * overlay lives in the single loading field: it is added at most once, and removed and cleared
 * before it can be added again.
 */
package com.jalsanex.bank.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalsanex.bank.R;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;

/**
 * Base of the app's screens: the findView and init hooks, a main-thread handler, toasts and the
 * loading view that may be called from any thread.
 */
public class BaseActivity extends Activity implements Loading, BaseListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View loading;

    protected void findView() {
    }

    protected void init() {
    }

    public Handler getHandler() {
        return handler;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public String getToken() {
        return Token.getToken(this);
    }

    public MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    /**
     * Posting defers the toast to the main thread even when this is called from it.
     */
    public void myToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(BaseActivity.this, msg);
            }
        });
    }

    public void mainToast(String msg) {
        myToast(msg);
    }

    public void setWinColor(int color) {
        // color is a resource id that is resolved here, not a packed color value.
        getWindow().setStatusBarColor(getResources().getColor(color));
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void addLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread, so repeated calls add only one overlay.
                if (loading == null) {
                    // It is added to the window's content frame, so it covers the screen's own
                    // layout.
                    loading = View.inflate(BaseActivity.this, R.layout.loading, null);
                    ((ViewGroup) findViewById(android.R.id.content)).addView(loading);
                }
            }
        });
    }

    @Override
    public void removeLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    ((ViewGroup) loading.getParent()).removeView(loading);
                    loading = null;
                }
            }
        });
    }
}
