/*
 * Checks the exam list and the web-based exam screen. TestActivity lists two exams from the stub
 * server, one not yet taken and one taken, and each row starts SimExam on a different page. For a
 * new exam the page talks to the activity through the myAndroid JavaScript interface. The test
 * calls that bridge directly to show the start panel, start the countdown, hide it and report a
 * result, after which the web view loads the exam's result page with the user's token.
 */
package com.jalsanex.bank.frag2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.views.webview.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExamTest extends ServerTest {

    @Test
    public void examListMarksAndOpensEachExam() throws Exception {
        String token = signIn("13800000001", "123456");
        TestActivity list = Robolectric.buildActivity(TestActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Row 0 shows only its weizuo view and row 1 its yizuo view.
        RecyclerView.ViewHolder todo = bind(rv, 0), done = bind(rv, 1);
        assertEquals(View.VISIBLE, todo.itemView.findViewById(R.id.weizuo).getVisibility());
        assertEquals(View.GONE, todo.itemView.findViewById(R.id.yizuo).getVisibility());
        assertEquals(View.VISIBLE, done.itemView.findViewById(R.id.yizuo).getVisibility());
        done.itemView.performClick();
        Intent result = shadowOf(list).getNextStartedActivity();
        // The started intent is fed to a real SimExam so its web view address can be checked: the
        // taken exam opens the detail page with the token and id 2.
        SimExam detail = Robolectric.buildActivity(SimExam.class, result).setup().get();
        assertEquals("file:///android_asset/exam/simulate-exam-detail.html?name=" + token + "&id=2",
                ((X5WebView) detail.findViewById(R.id.web)).getUrl());
        todo.itemView.performClick();
        SimExam exam = Robolectric.buildActivity(SimExam.class, shadowOf(list).getNextStartedActivity()).setup().get();
        X5WebView web = exam.findViewById(R.id.web);
        assertEquals("file:///android_asset/exam/simulate-exam.html?id=1", web.getUrl());
        // The URL points into the app's assets, so the asset must exist and be non-empty.
        assertTrue(app.getAssets().open("exam/simulate-exam.html").read() > 0);

        // The bridge object is fetched from the web view shadow under the name the page uses, and
        // getName must return the signed-in token.
        SimExam.DemoJavaScriptInterface bridge = (SimExam.DemoJavaScriptInterface) shadowOf((WebView) web.getView()).getJavascriptInterface("myAndroid");
        assertEquals(token, bridge.getName());
        bridge.show();
        // The bridge's effect on views shows only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.plank).getVisibility());
        exam.start(null);
        // start() runs CountDown in the page by loading a javascript: URL, which the web view then
        // reports as its URL.
        assertEquals("javascript:CountDown()", web.getUrl());
        bridge.hide();
        bridge.succ("0", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, exam.findViewById(R.id.plank).getVisibility());
        // After succ the web view switches to the result page for exam 1, carrying the token.
        assertEquals("file:///android_asset/exam/exam-detail.html?name=" + token + "&id=1", web.getUrl());
        // A back key press on the result page finishes the exam screen.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(exam.isFinishing());
    }
}
