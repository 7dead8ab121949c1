package com.jalsanex.bank.frag1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

public class NewsTest extends ServerTest {

    @Test
    public void loadingMoreAppendsPagesUntilTheLastARowOpensItsPageAndReloadsStartAgain() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "flag")).setup().get();
        main.frag1(null);
        android.view.View view = fragment(main, Frag1_0.class).getView();
        RecyclerView rv = view.findViewById(R.id.rv);
        BGARefreshLayout bga = view.findViewById(R.id.bga);
        waitFor(() -> rv.getAdapter().getItemCount() == 5 && !bga.isLoadingMore());
        bga.beginLoadingMore();
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && !bga.isLoadingMore());
        bga.beginLoadingMore();
        waitFor(() -> rv.getAdapter().getItemCount() == 12 && !bga.isLoadingMore());
        bga.beginLoadingMore();
        waitForToast("没有更多数据了");
        RecyclerView other = fragment(main, Frag1_1.class).getView().findViewById(R.id.rv);
        waitFor(() -> other.getAdapter().getItemCount() == 5);
        RecyclerView.ViewHolder row = bind(rv, 11);
        assertEquals("行业资讯 12: 银行业动态", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        row.itemView.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18088/html/news.html?id=a12", page.getStringExtra("url"));
        bga.beginRefreshing();
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        bga.beginLoadingMore();
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && !bga.isLoadingMore());
        MainActivity.MainEvent reload = new MainActivity.MainEvent();
        reload.SHOW = 1;
        EventBus.getDefault().post(reload);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void detailShowsTheGivenTitleOrElseThePageTitle() {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("url", "http://127.0.0.1:18088/html/news.html?id=a1");
        DetailActivity untitled = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        X5WebView web = untitled.findViewById(R.id.web);
        assertEquals("http://127.0.0.1:18088/html/news.html?id=a1", web.getUrl());
        WebView inner = (WebView) web.getView();
        shadowOf(inner).getWebChromeClient().onReceivedTitle(inner, "资讯");
        assertEquals("资讯", ((TextView) untitled.findViewById(R.id.title)).getText().toString());
        DetailActivity titled = Robolectric.buildActivity(DetailActivity.class, intent.putExtra("title", "精品推荐")).setup().get();
        WebView inner2 = (WebView) ((X5WebView) titled.findViewById(R.id.web)).getView();
        shadowOf(inner2).getWebChromeClient().onReceivedTitle(inner2, "资讯");
        assertEquals("精品推荐", ((TextView) titled.findViewById(R.id.title)).getText().toString());
        titled.back(null);
        assertEquals(true, titled.isFinishing());
    }
}
