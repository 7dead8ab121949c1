/*
 * A WebView from the SDK that keeps every followed link inside itself.
 */
package com.jalsanex.bank.views.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The TBS WebView that the layouts name. Links open inside it, so back can walk its history.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the link from being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
