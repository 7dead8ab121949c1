/*
 * Shows message.html in the shared web view and keeps a title TextView matching the page. Back
 * first steps through the web view's history and only leaves the screen once no history is left.
 */
package com.jalsanex.bank.frag2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.XmlActivity;
import com.jalsanex.bank.value.Values;

public class MyMsgActivity extends XmlActivity {
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_my);
        initWebView();
        tv_title = (TextView) findViewById(R.id.title);
        webView.loadUrl(Values.getHtml("message.html", this));
    }

    @Override
    protected void setTitle(final String title) {
        super.setTitle(title);
        if(tv_title!=null&&getHandler()!=null){
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    tv_title.setText(title);
                }
            });
        }
    }

    @Override
    public void back(View view) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            setTitle("我的消息");
        }else{
            super.back(view);
        }
    }
}
