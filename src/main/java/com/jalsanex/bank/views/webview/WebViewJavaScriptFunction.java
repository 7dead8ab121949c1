/*
 * Single-method callback that receives a String tag.
 */
package com.jalsanex.bank.views.webview;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
