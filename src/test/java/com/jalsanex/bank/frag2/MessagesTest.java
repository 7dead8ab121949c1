/*
 * Covers the message list and the web pages about messages and sign-up. MsgActivity loads two
 * messages from the stub server, and a row opens DetailActivity on the message page with the token
 * and message id. The first test then swaps the message file for an empty list, and then for a
 * list whose single entry is empty. It checks that a reload reaches the list only on the main
 * thread and that a failed pull-down still lets the next one run. The second checks the
 * token-bearing addresses of the other web screens, MyMsgActivity's back handling through web
 * history, and TuiJianActivity's bundled asset.
 */
package com.jalsanex.bank.frag2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.frag1.DetailActivity;
import com.jalsanex.bank.frag1.NewDetailActivity;
import com.jalsanex.bank.views.webview.X5WebView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class MessagesTest extends ServerTest {

    /**
     * Each screen here shows its page in an X5WebView with id web; url returns the address that
     * view reports.
     */
    private static String url(android.app.Activity activity) {
        return ((X5WebView) activity.findViewById(R.id.web)).getUrl();
    }

    @Test
    public void messageListOpensEachMessage() throws Exception {
        String token = signIn("13800000001", "123456");
        MsgActivity list = Robolectric.buildActivity(MsgActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Row 1 is the second message, and the page it opens carries id 2.
        RecyclerView.ViewHolder row = bind(rv, 1);
        assertEquals("报名提醒:初级资格考试报名截止", ((TextView) row.itemView.findViewById(R.id.content)).getText().toString());
        row.itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18088/html/messageDetail.html?token=" + token + "&id=2", detail.getStringExtra("url"));

        // A reload's reply reaches the list on the main thread only.
        File data = copyOfData();
        // An empty array is a good reply with no rows, so the count must fall from 2 to 0 once
        // applied.
        Files.write(new File(data, "messages.json").toPath(), "[]".getBytes("UTF-8"));
        restart(data);
        signIn("13800000001", "123456");
        list.getData();
        Thread.sleep(1000);
        // Checked right after the sleep, before waitFor, so a list changed off the main thread
        // would already read 0 and fail.
        assertEquals(2, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == 0);

        // A failed reply ends the pull-down too, so the next one loads.
        Files.write(new File(data, "messages.json").toPath(), "[{}]".getBytes("UTF-8"));
        restart(data);
        signIn("13800000001", "123456");
        BGARefreshLayout bga = list.findViewById(R.id.bga);
        bga.beginRefreshing();
        // The sleep lets the failed reply arrive and idling runs its main-thread handling, which
        // must end the pull-down.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        restart(new File("stubs/server/data"));
        signIn("13800000001", "123456");
        // The list holds 0 rows from the empty reply, so reaching 2 proves this second pull-down
        // ran.
        bga.beginRefreshing();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void messagePagesLoadWithTheTokenAndReturnToTheProfile() throws Exception {
        String token = signIn("13800000001", "123456");
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, new Intent().putExtra("id", "2")).setup().get();
        assertEquals("http://127.0.0.1:18088/html/messageDetail.html?token=" + token + "&id=2", url(detail));
        // Finishing the detail page starts MainActivity with showFrag2 set, returning to the
        // profile tab.
        detail.finish();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("showFrag2", false));

        MyMsgActivity mine = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        assertEquals("http://127.0.0.1:18088/html/message.html?token=" + token, url(mine));
        X5WebView web = mine.findViewById(R.id.web);
        // Two history entries let the web view go back once, and the title is set to another text
        // to see back restore it.
        shadowOf((android.webkit.WebView) web.getView()).pushEntryToHistory(url(mine));
        shadowOf((android.webkit.WebView) web.getView()).pushEntryToHistory("http://127.0.0.1:18088/html/messageDetail.html?token=" + token + "&id=1");
        ((TextView) mine.findViewById(R.id.title)).setText("开课通知");
        // The first back steps back in the web view, restores the list title and leaves the
        // activity open; the second back finishes it.
        mine.back(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("我的消息", ((TextView) mine.findViewById(R.id.title)).getText().toString());
        assertEquals(false, mine.isFinishing());
        mine.back(null);
        assertTrue(mine.isFinishing());
        assertEquals("http://127.0.0.1:18088/html/qualification.html?token=" + token,
                url(Robolectric.buildActivity(BaoMingActivity.class).setup().get()));
        // TuiJianActivity loads a bundled asset rather than a server page, so the asset must be
        // present and non-empty.
        assertEquals("file:///android_asset/学生端-我的消息.html", url(Robolectric.buildActivity(TuiJianActivity.class).setup().get()));
        assertTrue(app.getAssets().open("学生端-我的消息.html").read() > 0);
    }
}
