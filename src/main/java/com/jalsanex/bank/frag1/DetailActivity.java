/*
 * Builds on XmlActivity: onCreate fills the header and then loads the page, and the overridden
 * setTitle decides whether page titles replace the header.
 */
package com.jalsanex.bank.frag1;

import android.os.Bundle;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.XmlActivity;

/**
 * Shows the page of the "url" extra under the "title" extra, or under the page's own title.
 */
public class DetailActivity extends XmlActivity {
    private TextView tv_title;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        tv_title = (TextView) findViewById(R.id.title);
        // title is read before initWebView and loadUrl, so it is already set when any page title
        // reaches setTitle.
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        initWebView();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setTitle(String pageTitle) {
        super.setTitle(pageTitle);
        if (title == null) tv_title.setText(pageTitle);
    }
}
