/*
 * Wraps one BGARefreshLayout. initRefreshLayout sets the load-more switch and returns this for
 * chaining. callBack then installs the delegate that forwards the layout's events to a MyCall.
 */
package com.jalsanex.bank.base;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/**
 * Hands a BGARefreshLayout's pull down to refresh() and, when loadMore is on, its end of list to
 * loadMore().
 */
public class RefreshHelp {
    private BGARefreshLayout bga;
    private Context context;
    private boolean loadMore;

    public RefreshHelp(BGARefreshLayout bga, Context context) {
        this.bga = bga;
        this.context = context;
    }

    public RefreshHelp initRefreshLayout(boolean loadMore) {
        this.loadMore = loadMore;
        return this;
    }

    /**
     * Replaces any delegate set before. loadMore is read at each event, so a later
     * initRefreshLayout call still takes effect.
     */
    public void callBack(final MyCall myCall) {
        bga.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                myCall.refresh();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // When load-more is off, returns false to report that no load was started, and
                // loadMore() is never called.
                if (!loadMore) return false;
                myCall.loadMore();
                return true;
            }
        });
    }

    public interface MyCall {
        void refresh();

        void loadMore();
    }
}
