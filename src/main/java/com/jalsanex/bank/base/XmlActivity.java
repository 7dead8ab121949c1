/*
 * Turns on JavaScript for the web view and routes its page titles through setTitle(String), which
 * subclasses override.
 */
package com.jalsanex.bank.base;

import com.jalsanex.bank.R;
import com.jalsanex.bank.views.webview.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * A screen around one web page: the layout's R.id.web. The page's title goes to setTitle(String).
 */
public class XmlActivity extends BaseActivity {
    protected X5WebView webView;

    /**
     * Call this after setContentView with a layout holding R.id.web, or findViewById returns null.
     */
    protected void initWebView() {
        webView = (X5WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
    }

    /**
     * Overloads Activity.setTitle(CharSequence) with a String hook that onReceivedTitle calls, so
     * subclass overrides see each page title.
     */
    protected void setTitle(String title) {
        super.setTitle(title);
    }
}
