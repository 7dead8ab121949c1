/*
 * Opens a screen whose web view, prepared by XmlActivity's initWebView, loads forget.html from the
 * base address held in Values.html.
 */
package com.jalsanex.bank.login;

import android.os.Bundle;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.XmlActivity;
import com.jalsanex.bank.value.Values;

public class FindActivity extends XmlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        initWebView();
        webView.loadUrl(Values.html + "forget.html");
    }
}
