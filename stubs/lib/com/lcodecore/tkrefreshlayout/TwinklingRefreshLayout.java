/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves:
 * a layout that hosts its child (the app's web view). The app turns it to pure scroll mode, in
 * which it offers no refresh and no load-more, so the child scrolls on its own.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only scrolling, no refresh or load-more: what this stand-in always does. */
    public void setPureScrollModeOn() {
    }
}
