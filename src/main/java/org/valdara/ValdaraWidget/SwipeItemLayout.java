/*
 * Lays out a row as content followed by menu views to its right, and reveals the menu by scrolling
 * the row left, with scrollX from 0 (closed) to the menu's total width (open). The nested
 * RecyclerView listener finds the touched row on down and, once a move proves the gesture
 * horizontal, takes it over. From then it moves the row through dragTo and snaps it with settle on
 * release. It remembers at most one open row, so a touch on any other row closes that one first.
 */
package org.valdara.ValdaraWidget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可侧滑的列表行：第一个子 View 是行的内容，占满宽度；其余子 View 是菜单（如"删除"），排在内容右边。
 * 向左滑动露出菜单。滑动由加在 RecyclerView 上的 OnSwipeItemTouchListener 驱动。
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getChildAt(0);
        if (main == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The content child is measured first because its height fixes the height of the row and
        // of every menu view.
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int height = main.getMeasuredHeight();
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Each menu takes its width from its own layout params against the parent's width
            // spec, with no padding, and is forced to the content's height.
            menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), menuHeightSpec);
        }
        // The height is the content's measured height exactly; the height spec is not consulted.
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content gets the full row width, so the menus start just past the right edge and
            // stay off-screen until scrolled in.
            int childWidth = i == 0 ? width : child.getMeasuredWidth();
            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
            left += childWidth;
        }
        // Caps a leftover scroll when the menus have become narrower, so the row never scrolls
        // past its menus.
        setScrollX(Math.min(getScrollX(), getMenuWidth()));
    }

    /**
     * 菜单的总宽度，也就是最多能滑开的距离
     */
    int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    boolean isOpen() {
        // Any positive scroll counts as open, including a partly dragged row.
        return getScrollX() > 0;
    }

    void dragTo(int scrollX) {
        // Clamps to 0..menu width: with a 160 px menu, dragTo(200) stops at 160 and dragTo(-30) at
        // 0.
        setScrollX(Math.max(0, Math.min(scrollX, getMenuWidth())));
    }

    void settle(boolean open) {
        // Animates scrollX over 200 ms from wherever the drag left the row to fully open or
        // closed.
        ObjectAnimator.ofInt(this, "scrollX", open ? getMenuWidth() : 0).setDuration(200).start();
    }

    /**
     * 加在 RecyclerView 上：横向拖动一行时滑开或收起它的菜单，同时收起别的已打开的行；
     * 点在打开的行的内容上只收起它。点在菜单上照常交给菜单。
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * How far a finger must travel before a move counts as a drag, scaled for the screen.
         */
        private final int touchSlop;
        /**
         * Swipe row under the current gesture's down event, or null when the touch is not on one.
         */
        private SwipeItemLayout target;
        /**
         * Row left open by the last finished drag; null when none is open.
         */
        private SwipeItemLayout opened;
        private float downX, downY;
        /**
         * The target's scroll at down, so a drag continues from a partly or fully open row.
         */
        private int downScroll;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    // findChildViewUnder returns the RecyclerView's direct child, and the swipe
                    // row may be nested anywhere inside it, hence the search.
                    target = findSwipeLayout(rv.findChildViewUnder(e.getX(), e.getY()));
                    downScroll = target == null ? 0 : target.getScrollX();
                    if (opened != null && opened != target) {
                        opened.settle(false);
                        opened = null;
                        // Taking the gesture here means this touch only closes the other row:
                        // later events go to onTouchEvent, which ignores them because dragging
                        // stays false.
                        return true;
                    }
                    if (target != null && target.isOpen()) {
                        View row = rv.findChildViewUnder(e.getX(), e.getY());
                        // 打开的行：点在内容上收起它，点在菜单上交给菜单
                        if (e.getX() < row.getLeft() + target.getWidth() - target.getScrollX()) {
                            target.settle(false);
                            opened = null;
                            return true;
                        }
                    }
                    // A closed row, or a touch on an open row's menu, is left to the children so
                    // item clicks and menu buttons still work.
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // A drag starts only once horizontal travel passes the slop and exceeds
                    // vertical travel, so vertical scrolling of the list still works.
                    if (target != null && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning true on the first qualifying move sends the rest of the gesture to
                    // onTouchEvent.
                    return dragging;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (target == null || !dragging) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A leftward swipe makes dx negative and so raises the scroll: from closed,
                    // moving 100 px left gives scrollX 100, clamped by dragTo.
                    target.dragTo(downScroll - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snaps open only past half the menu width: with 160 px, release at 81 opens
                    // and at 80 closes.
                    boolean open = target.getScrollX() > target.getMenuWidth() / 2;
                    target.settle(open);
                    // Only a row that ends open is remembered, so the next down on another row
                    // closes it.
                    opened = open ? target : null;
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Depth-first search that returns the view itself or the first SwipeItemLayout among its
         * descendants, or null when there is none.
         */
        private static SwipeItemLayout findSwipeLayout(View view) {
            if (view instanceof SwipeItemLayout) {
                return (SwipeItemLayout) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    SwipeItemLayout found = findSwipeLayout(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
