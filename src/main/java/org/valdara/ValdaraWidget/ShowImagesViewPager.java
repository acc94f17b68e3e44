/*
 * Catches the exception ViewPager's interception can throw during multi-finger gestures, so paging
 * goes on instead of crashing.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的 ViewPager。页面里的 PhotoView 双指缩放时，ViewPager 可能收到已经抬起的手指的事件
 * 而抛出 IllegalArgumentException (pointerIndex out of range)；这里把这种事件当作不拦截。
 */
public class ShowImagesViewPager extends ViewPager {

    public ShowImagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the page's child, as if the pager had not
            // wanted it.
            return false;
        }
    }
}
