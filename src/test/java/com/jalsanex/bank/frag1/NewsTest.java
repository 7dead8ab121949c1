/*
 * Covers the two news tabs of the main screen, whose lists page through the stub server five rows
 * at a time under a BGARefreshLayout. The first test loads pages until the server runs out and
 * opens a row. It then checks that both a pull-down and a reload event posted on EventBus start
 * again from the first page. The second test feeds each tab failing answers, from a stopped server
 * and from a broken news file, through failedPagesAreAskedForAgain. The third checks that a
 * recreated main screen shows one news container with two children, and the last checks how
 * DetailActivity picks its title.
 */
package com.jalsanex.bank.frag1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.views.webview.X5WebView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class NewsTest extends ServerTest {

    @Test
    public void loadingMoreAppendsPagesUntilTheLastARowOpensItsPageAndReloadsStartAgain() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "flag")).setup().get();
        main.frag1(null);
        android.view.View view = fragment(main, Frag1_0.class).getView();
        RecyclerView rv = view.findViewById(R.id.rv);
        BGARefreshLayout bga = view.findViewById(R.id.bga);
        // Each wait also needs the load-more indicator off, so every load has ended before the
        // next beginLoadingMore starts.
        waitFor(() -> rv.getAdapter().getItemCount() == 5 && !bga.isLoadingMore());
        bga.beginLoadingMore();
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && !bga.isLoadingMore());
        bga.beginLoadingMore();
        // Twelve rows means the third page held two items, fewer than five; the fourth request
        // brings no rows and only toasts.
        waitFor(() -> rv.getAdapter().getItemCount() == 12 && !bga.isLoadingMore());
        bga.beginLoadingMore();
        waitForToast("没有更多数据了");
        // The second tab loads its own first page of five, separate from the first tab's twelve
        // rows.
        RecyclerView other = fragment(main, Frag1_1.class).getView().findViewById(R.id.rv);
        waitFor(() -> other.getAdapter().getItemCount() == 5);
        // Row 11 is the twelfth item, and the page it opens carries that item's id.
        RecyclerView.ViewHolder row = bind(rv, 11);
        assertEquals("行业资讯 12: 银行业动态", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        row.itemView.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18088/html/news.html?id=a12", page.getStringExtra("url"));
        // A pull-down replaces all rows with page 1; the following load-more reaching ten shows
        // paging restarted from page 2 rather than after page 3.
        bga.beginRefreshing();
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        bga.beginLoadingMore();
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && !bga.isLoadingMore());
        MainActivity.MainEvent reload = new MainActivity.MainEvent();
        // SHOW = 1 on a MainEvent must also reset the list to its first five rows.
        reload.SHOW = 1;
        EventBus.getDefault().post(reload);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void aPageThatFailsIsAskedForAgainAndEveryAnswerEndsTheIndicators() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "flag")).setup().get();
        main.frag1(null);
        File broken = copyOfData();
        // An empty JSON object gives both tabs an answer without the fields a news page needs.
        Files.write(new File(broken, "news.json").toPath(), "{}".getBytes("UTF-8"));
        // twoPages is the row count after two pages: 10 for the first tab, and 7 for the second,
        // whose data ends after seven items.
        failedPagesAreAskedForAgain(fragment(main, Frag1_0.class).getView(), broken, 10);
        failedPagesAreAskedForAgain(fragment(main, Frag1_1.class).getView(), broken, 7);
    }

    @Test
    public void theNewsTabsStayInTheirOwnTabWhenTheMainScreenIsMadeAgain() throws Exception {
        signIn("13800000001", "123456");
        // recreate() rebuilds the activity once after setup, so the fragment manager may hold
        // restored fragments as well as newly added ones.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "flag")).setup().recreate().get();
        main.frag1(null);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        // Exactly one visible Frag1 may exist, and its frag_vessel must hold two children.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof Frag1 && !f.isHidden()) {
                shown++;
                assertEquals(2, ((android.view.ViewGroup) f.getView().findViewById(R.id.frag_vessel)).getChildCount());
            }
        }
        assertEquals(1, shown);
    }

    /** A failed load-more, on the network or from the server, then pages 1 and 2, then a failed pull-down. */
    private void failedPagesAreAskedForAgain(android.view.View tab, File broken, int twoPages) throws Exception {
        RecyclerView rv = tab.findViewById(R.id.rv);
        BGARefreshLayout bga = tab.findViewById(R.id.bga);
        waitFor(() -> rv.getAdapter().getItemCount() == 5 && !bga.isLoadingMore());
        // With the server stopped, this load-more fails on the network and its indicator still has
        // to end.
        server.stop();
        bga.beginLoadingMore();
        waitFor(() -> !bga.isLoadingMore());
        // Next the server answers from the broken copy, a failure seen in the reply rather than
        // the network.
        restart(broken);
        bga.beginLoadingMore();
        waitFor(() -> !bga.isLoadingMore());
        // With good data back, this load-more must still ask for page 2, since both failed
        // attempts added nothing.
        restart(new File("stubs/server/data"));
        bga.beginLoadingMore();
        // The page reaches the list on the main thread only.
        Thread.sleep(1000);
        assertEquals(5, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == twoPages && !bga.isLoadingMore());
        // A failed pull-down comes first; idling the main looper runs its handling, which must end
        // the refresh so the next pull-down can load.
        restart(broken);
        bga.beginRefreshing();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        restart(new File("stubs/server/data"));
        bga.beginRefreshing();
        // The list still held two pages, so dropping to five rows proves the second pull-down ran.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void detailShowsTheGivenTitleOrElseThePageTitle() {
        // Only a url extra is given, so the screen's title must come from the page's title
        // callback.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("url", "http://127.0.0.1:18088/html/news.html?id=a1");
        DetailActivity untitled = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        X5WebView web = untitled.findViewById(R.id.web);
        assertEquals("http://127.0.0.1:18088/html/news.html?id=a1", web.getUrl());
        WebView inner = (WebView) web.getView();
        // No page is really loaded, so the chrome client's onReceivedTitle is fired by hand with a
        // title.
        shadowOf(inner).getWebChromeClient().onReceivedTitle(inner, "资讯");
        assertEquals("资讯", ((TextView) untitled.findViewById(R.id.title)).getText().toString());
        // With a title extra, the page's own title is ignored and the extra is shown.
        DetailActivity titled = Robolectric.buildActivity(DetailActivity.class, intent.putExtra("title", "精品推荐")).setup().get();
        WebView inner2 = (WebView) ((X5WebView) titled.findViewById(R.id.web)).getView();
        shadowOf(inner2).getWebChromeClient().onReceivedTitle(inner2, "资讯");
        assertEquals("精品推荐", ((TextView) titled.findViewById(R.id.title)).getText().toString());
        titled.back(null);
        assertEquals(true, titled.isFinishing());
    }
}
