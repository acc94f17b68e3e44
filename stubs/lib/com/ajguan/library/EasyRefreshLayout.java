/*
 * Stand-in for EasyRefreshLayout (com.ajguan.library), which no registry serves: a layout that
 * hosts one content view with a refresh header above it and a load-more footer below it. Pulling
 * the content down past the header's height (when the content is at its top) raises
 * EasyEvent.onRefreshing; pulling it up past the footer's height (when the content is at its end)
 * raises EasyEvent.onLoadMore and shows the footer's loading state. refreshComplete and
 * loadMoreComplete end the two states.
 */
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class EasyRefreshLayout extends ViewGroup {
    private View headerView;
    private View loadMoreView;
    private EasyEvent easyEvent;
    private boolean enablePullToRefresh = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** How far the content is moved: down (> 0) during a pull or refresh, up (< 0) during load-more. */
    private int offset;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRefreshHeadView(new DefaultHeader(context));
        setLoadMoreView(new DefaultLoadMoreView(context));
    }

    public interface EasyEvent {
        void onRefreshing();

        void onLoadMore();
    }

    public void addEasyEvent(EasyEvent event) {
        this.easyEvent = event;
    }

    public void setEnablePullToRefresh(boolean enable) {
        this.enablePullToRefresh = enable;
    }

    public void setRefreshHeadView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadMoreView(View footer) {
        if (loadMoreView != null) {
            removeView(loadMoreView);
        }
        loadMoreView = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The app only ends a refresh this way (false). */
    public void setRefreshing(boolean refresh) {
        if (!refresh) {
            refreshComplete();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setHeaderText(DefaultHeader.PULL);
        moveTo(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        if (loadMoreView instanceof ILoadMoreView) {
            ((ILoadMoreView) loadMoreView).loadComplete();
        }
        moveTo(0);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderText(DefaultHeader.REFRESHING);
        moveTo(headerView.getMeasuredHeight());
        if (easyEvent != null) {
            easyEvent.onRefreshing();
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        if (loadMoreView instanceof ILoadMoreView) {
            ((ILoadMoreView) loadMoreView).loading();
        }
        moveTo(-loadMoreView.getMeasuredHeight());
        if (easyEvent != null) {
            easyEvent.onLoadMore();
        }
    }

    /**
     * The content jumps straight to the new offset on the next layout, with no animation.
     * EasyRefreshLayout instead scrolls the content smoothly back to its place or on to the header
     * or footer.
     */
    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
    }

    private void setHeaderText(String text) {
        if (headerView instanceof DefaultHeader) {
            ((DefaultHeader) headerView).setText(text);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != loadMoreView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (!isEnabled() || content == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enablePullToRefresh && !content.canScrollVertically(-1)) {
                    dragging = true;
                } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    dragging = true;
                    if (loadMoreView instanceof ILoadMoreView) {
                        ((ILoadMoreView) loadMoreView).reset();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int pull = (int) ((ev.getY() - downY) / 2);
                if (pull > 0 && !enablePullToRefresh) {
                    pull = 0;
                }
                int limit = 3 * Math.max(headerView.getMeasuredHeight(), loadMoreView.getMeasuredHeight());
                moveTo(Math.max(-limit, Math.min(limit, pull)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > 0 && offset >= headerView.getMeasuredHeight()) {
                    startRefresh();
                } else if (offset < 0 && -offset >= loadMoreView.getMeasuredHeight()) {
                    startLoadMore();
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (child == headerView || child == loadMoreView) {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = b - t - getPaddingBottom() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == headerView) {
                child.layout(left, top - h, left + w, top);
            } else if (child == loadMoreView) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
    }

    /** The look of the default header and footer: a centred line of text. */
    private static void styleDefault(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        int pad = Math.round(16 * view.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
    }

    /** The header shown when no other is set: says what a pull does. */
    private static class DefaultHeader extends TextView {
        static final String PULL = "下拉刷新";
        static final String REFRESHING = "正在刷新...";

        DefaultHeader(Context context) {
            super(context);
            styleDefault(this);
            setText(PULL);
        }
    }

    /** The footer shown when no other is set: says the load-more state. */
    private static class DefaultLoadMoreView extends TextView implements ILoadMoreView {
        DefaultLoadMoreView(Context context) {
            super(context);
            styleDefault(this);
            reset();
        }

        @Override
        public void reset() {
            setText("上拉加载更多");
        }

        @Override
        public void loading() {
            setText("正在加载...");
        }

        @Override
        public void loadComplete() {
            setText("加载完成");
        }

        /** The layout never reports a failed or empty load. */
        @Override
        public void loadFail() {
        }

        @Override
        public void loadNothing() {
        }

        @Override
        public View getCanClickFailView() {
            return null;
        }
    }
}
