/*
 * Opens a screen whose web view, prepared by XmlActivity's initWebView, shows a local HTML page
 * bundled in the app's assets.
 */
package com.jalsanex.bank.frag2;

import android.os.Bundle;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.XmlActivity;

public class TuiJianActivity extends XmlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_my);
        initWebView();
        webView.loadUrl("file:///android_asset/学生端-我的消息.html");
    }
}
