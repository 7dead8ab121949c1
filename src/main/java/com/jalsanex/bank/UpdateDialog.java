/*
 * Checks for an app update as soon as it is constructed: a request to Values.version goes out
 * through HttpUtils, and its JSON "code" is compared with the installed versionCode. A larger code
 * leads show() to post a download dialog to the main thread. Only the activity is kept as a field;
 * the message and BaseActivity live in the callback. A failed request or a bad answer shows
 * nothing.
 */
package com.jalsanex.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

/**
 * Asks the server for the newest version. When it is newer than the installed one, a dialog offers
 * the download; otherwise the message, when one is given, is shown through the BaseActivity.
 */
public class UpdateDialog {
    private final Activity activity;

    public UpdateDialog(Activity activity) {
        // Passes no message, so an up-to-date app gets no feedback and baseActivity is never
        // touched.
        this(activity, null, null);
    }

    public UpdateDialog(final Activity activity, final String message, final BaseActivity baseActivity) {
        this.activity = activity;
        HttpUtils.getInit(Values.version).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void CallBackResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // E.g. a server code of 12 against an installed 11 offers the download; 11 or
                    // less falls to the message branch.
                    if (json.getInt("code") > installed) {
                        show(json.getString("version"), json.getString("url"));
                    } else if (message != null) {
                        // baseActivity must be non-null whenever a message is passed, or this
                        // throws and the catch only prints it.
                        baseActivity.myToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Request request) {
            }
        }).start();
    }

    private void show(final String version, final String url) {
        // The response callback is not assumed to be on the main thread, so the dialog is built on
        // the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already closing by the time the answer
                // arrives.
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity).setTitle("发现新版本 " + version)
                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });
    }
}
