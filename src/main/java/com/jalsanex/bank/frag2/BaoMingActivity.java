/*
 * Shows a web page in the shared web view: it sets the message layout, prepares the web view
 * through XmlActivity, then loads the page that Values.getHtml returns for qualification.html.
 */
package com.jalsanex.bank.frag2;

import android.os.Bundle;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.XmlActivity;
import com.jalsanex.bank.value.Values;

public class BaoMingActivity extends XmlActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_my);
        initWebView();
        webView.loadUrl(Values.getHtml("qualification.html", this));
    }
}
