/*
 * Loads a page into the base class's webView. It uses the url extra when given; otherwise it
 * builds a messageDetail page from Values.html, the token and the id extra. Page titles are
 * mirrored into the header, and finishing returns to MainActivity.
 */
package com.jalsanex.bank.frag1;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.XmlActivity;
import com.jalsanex.bank.value.Values;

public class NewDetailActivity extends XmlActivity {
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);
        tv_title = (TextView) findViewById(R.id.title);

        // The web view is set up before any URL is loaded into it.
        initWebView();
        Intent intent = getIntent();
        if (intent != null) {
            String id = intent.getStringExtra("id");
            String url = intent.getStringExtra("url");
            if (url == null || url.isEmpty())
                url = Values.html + "messageDetail.html?token=" + getToken() + "&id=" + id;
            webView.loadUrl(url);
        }

    }

    @Override
    protected void setTitle(final String title) {
        super.setTitle(title);
        // Posted through the handler, and skipped while the header view or the handler is not yet
        // available.
        if (tv_title != null && getHandler() != null)
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    tv_title.setText(title);
                }
            });
    }


    @Override
    public void finish() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task; showFrag2 is
        // passed along for MainActivity to read.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("showFrag2", true);
        startActivity(i);
        super.finish();
    }
}
