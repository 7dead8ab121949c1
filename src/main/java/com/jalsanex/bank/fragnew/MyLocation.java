/*
 * Works in two steps inside getLocation: it picks the newest last-known fix among the enabled
 * providers, then sends it through HttpUtils. No fresh fix is requested, so a device with no
 * cached fix always gets the error. Every listener call is posted to a main-looper handler.
 * myListener is read only when each post runs, so it may be set after getLocation.
 */
package com.jalsanex.bank.fragnew;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * The class page's check-in: takes the device's last known location and sends it with the type
 * and token to the server. The listener hears, on the main thread, the server's answer or why no
 * location could be sent.
 */
public class MyLocation {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyListener myListener;

    public MyLocation(Context context) {
        this.context = context;
    }

    public void setMyListener(MyListener myListener) {
        this.myListener = myListener;
    }

    public void getLocation(String type, String token) {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Keeps the most recent fix: e.g. a gps fix at 10:00:05 beats a network fix at
            // 10:00:00.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            error("无法获取位置");
            return;
        }
        // Latitude and longitude go into the request URL along with the type and token.
        HttpUtils.getInit(Values.address(type, token, location.getLatitude(), location.getLongitude()))
                .newCall(new HttpUtils.MyCallBack() {
                    @Override
                    public void CallBackResponse(Response response) {
                        try {
                            // Any body containing true counts as success; everything else reports
                            // false rather than an error.
                            final boolean ok = response.body().string().contains("true");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (myListener != null) myListener.success(ok);
                                }
                            });
                        } catch (Exception e) {
                            // Reading the body failed; this is reported the same way as a failed
                            // request.
                            error("签到失败");
                        }
                    }

                    @Override
                    public void failure(Request request) {
                        error("签到失败");
                    }
                }).start();
    }

    private void error(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (myListener != null) myListener.error(msg);
            }
        });
    }

    public interface MyListener {
        void error(String error);

        void success(boolean success);
    }
}
