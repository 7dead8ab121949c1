/*
 * Wraps OkHttp 2 calls. getInit returns an HttpGet builder: its configuring methods return the
 * same object, and start sends the GET. httpGetBitmap, httpPost and httpPut each build a new
 * client and enqueue one request at once. Every network result reaches its callback on OkHttp's
 * worker thread, not the caller's. For a GET, call look_net before addloading and
 * addNetFailListener, since those two store nothing once no network has been found.
 */
package com.jalsanex.bank.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsanex.bank.base.Loading;
import com.jalsanex.bank.base.NetFail;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    public static final MediaType jsonReq = MediaType.parse("application/json");

    /**
     * Each getInit call has its own client and state, so one builder does not affect another.
     */
    public static HttpGet getInit(final String url) {

        return new HttpGet() {
            private OkHttpClient okHttpClient = new OkHttpClient();
            private Call call;
            private MyCallBack myCallBack;
            private Loading loading;
            private NetFail netFail;
            private Request request = null;
            // hasNet starts true, and only look_net can set it to false.
            private boolean hasNet = true;

            @Override
            public HttpGet look_net(Context context) {
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectMgr.getActiveNetworkInfo();
                // Only a null active network counts as offline. A network that exists but is not
                // connected passes.
                if (info == null) {
                    ToastUtils.makeText(context, "无网络连接");
                    hasNet = false;
                }
                return this;
            }


            @Override
            public void start() {
                // When offline, failure runs at once on the caller's thread. It gets the request
                // field, which is null unless addHeader was called.
                if (!hasNet) {
                    if (myCallBack != null) {
                        myCallBack.failure(request);
                    }

                } else {
                    if (loading != null) {
                        loading.addLoading();
                    }
                    if (request == null) {
                        // Without addHeader, a plain GET to url is built on first start and reused
                        // if start runs again.
                        request = new Request.Builder().url(url).build();

                    }

                    call = okHttpClient.newCall(request);

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            if (myCallBack != null) {
                                myCallBack.failure(request);
                            }
                            if (netFail != null) {
                                netFail.netFail();
                            }
                            if (loading != null) {
                                loading.removeLoading();
                            }

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // This runs for any HTTP status, errors included. Loading is removed
                            // only after the callback returns, and an exception from the callback
                            // skips that removal.
                            if (myCallBack != null) {
                                myCallBack.CallBackResponse(response);
                            }

                            if (loading != null) {
                                loading.removeLoading();
                            }
                        }

                    });
                }
            }

            @Override
            public HttpGet addHeader(String name, String value) {
                // The request is rebuilt from url each time, so only the last header set is kept.
                // For example, calling addHeader("A","1") then addHeader("B","2") sends just B.
                request = new Request.Builder().url(url).addHeader(name, value).build();
                return this;
            }

            @Override
            public HttpGet setConnectTimeout(long timeout) {
                // The timeout is in milliseconds, so 5000 means 5 s. It changes this builder's own
                // client only.
                okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
                return this;
            }

            @Override
            public HttpGet newCall(MyCallBack myCallBack) {
                // Only one callback is kept, and a later call replaces it.
                this.myCallBack = myCallBack;
                return this;
            }

            @Override
            public HttpGet addloading(Loading loading) {
                // Ignored once look_net has found no network, so no loading view is shown for a
                // request that will not be sent.
                if (hasNet) {
                    this.loading = loading;

                }
                return this;
            }

            @Override
            public HttpGet addNetFailListener(NetFail netFail) {
                if (hasNet) {
                    this.netFail = netFail;
                }
                return this;
            }
        };
    }

    /**
     * Every method except start returns the builder for chaining. start ends the chain and returns
     * nothing.
     */
    public interface HttpGet {
        HttpGet addHeader(String name, String value);

        void start();

        HttpGet setConnectTimeout(long timeout);

        HttpGet newCall(MyCallBack myCallBack);

        HttpGet addloading(Loading loading);

        HttpGet look_net(Context context);

        HttpGet addNetFailListener(NetFail netFail);


    }


    public static void httpGetBitmap(String url, final MyCallBack_ mCallBack) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // 15000 ms is a 15 s connect timeout. The other helpers keep OkHttp's defaults.
        mOkHttpClient.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mCallBack.failure(request);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body stream is passed unread. The callback must read and close it.
                InputStream is = response.body().byteStream();
                mCallBack.CallBackResponse(response, is);
            }
        });
    }


    public static void httpPost(String url, String json, final MyCallBack mCallBack) {
        OkHttpClient client = new OkHttpClient();

        // The JSON string is sent as given, with no check that it is valid JSON.
        RequestBody body = RequestBody.create(jsonReq, json);

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mCallBack.failure(request);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                mCallBack.CallBackResponse(response);
            }
        });
    }


    /**
     * Same flow as httpPost, except that it sends PUT.
     */
    public static void httpPut(String url, String json, final MyCallBack mCallBack) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(jsonReq, json);

        final Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mCallBack.failure(request);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                mCallBack.CallBackResponse(response);
            }
        });
    }

    /**
     * Like MyCallBack, with the response body stream handed over as well.
     */
    public interface MyCallBack_ {
        void CallBackResponse(Response response, InputStream inputStream);

        void failure(Request request);
    }

    public interface MyCallBack {
        void CallBackResponse(Response response);

        void failure(Request request);
    }
}
