package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the BGARefreshLayout pull-to-refresh library, which no registry here serves. It
 * wraps one list: a pull down while the list is at its top begins refreshing, and scrolling a
 * RecyclerView to its end begins loading more. The delegate hears both; the screen ends them.
 */
public class BGARefreshLayout extends LinearLayout {
    private BGARefreshLayoutDelegate delegate;
    private boolean refreshing, loadingMore;
    private float downY;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) beginLoadingMore();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > getHeight() / 6f
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1))) {
            beginRefreshing();
        }
        return false;
    }

    /** The pull-down gesture's result. */
    public void beginRefreshing() {
        if (refreshing || delegate == null) return;
        refreshing = true;
        delegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    /** The end-of-list gesture's result. */
    public void beginLoadingMore() {
        if (loadingMore || refreshing || delegate == null) return;
        loadingMore = delegate.onBGARefreshLayoutBeginLoadingMore(this);
    }

    public void endRefreshing() {
        refreshing = false;
    }

    public void endLoadingMore() {
        loadingMore = false;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
