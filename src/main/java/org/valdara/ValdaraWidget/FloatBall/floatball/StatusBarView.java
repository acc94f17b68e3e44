/*
 * Finds the status bar height with an invisible view that is added as a window of its own. Once it
 * is attached and laid out, its top on screen is taken as the height. Until then, the system's
 * status_bar_height dimension is used. The attached flag makes repeated attach or detach calls do
 * nothing until the opposite call runs.
 */
package org.valdara.ValdaraWidget.FloatBall.floatball;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import org.valdara.ValdaraWidget.FloatBall.FloatBallManager;
import org.valdara.ValdaraWidget.FloatBall.FloatWindowParams;

/**
 * 一个宽为 0、高铺满的隐藏窗口。它的窗口排在状态栏下面，所以它在屏幕上的顶端就是状态栏高度。
 */
public class StatusBarView extends View {

    private final WindowManager.LayoutParams layoutParams;
    private boolean attached;

    public StatusBarView(Activity activity, FloatBallManager manager) {
        super(activity);
        layoutParams = FloatWindowParams.createHiddenLayoutParams(activity);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * 还没有布局好时用系统的 status_bar_height
     */
    public int getStatusBarHeight() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // A top of 0 means the view is not laid out yet, so the code falls back to the resource.
        // For example, a top of 63 returns 63.
        if (location[1] > 0) {
            return location[1];
        }
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the dimension is absent, and then the result is 0.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void attachToWindow(WindowManager windowManager) {
        if (!attached) {
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void detachFromWindow(WindowManager windowManager) {
        if (attached) {
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }
}
