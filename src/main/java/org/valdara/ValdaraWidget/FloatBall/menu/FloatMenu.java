/*
 * Shows a row of menu icons beside the float ball in a full-screen transparent window. Callers
 * refill the row with removeAllItems and addItem. attachToWindow places the row from the manager's
 * ball position and screen width, then adds the window. Tapping an item runs its action. closeMenu
 * removes the window through the WindowManager kept at the first attach.
 */
package org.valdara.ValdaraWidget.FloatBall.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.valdara.ValdaraWidget.FloatBall.FloatBallManager;
import org.valdara.ValdaraWidget.FloatBall.FloatWindowParams;

/**
 * 悬浮球的菜单：铺满屏幕的透明窗口，里面一条与球同高的菜单栏。球在右半边时菜单栏向左展开，
 * 否则向右。点菜单项执行它的动作，点菜单栏以外的地方收起菜单。
 */
public class FloatMenu extends FrameLayout {

    private final FloatBallManager manager;
    private final FloatMenuCallback config;
    private final LinearLayout bar;
    private final WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean attached;

    public FloatMenu(Activity activity, FloatBallManager manager, FloatMenuCallback config) {
        super(activity);
        this.manager = manager;
        this.config = config;
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6FFFFFF"));
        background.setStroke(1, Color.parseColor("#888888"));
        // Half the item height as the radius rounds both ends of the bar.
        background.setCornerRadius(config.itemSize / 2f);
        bar.setBackground(background);
        addView(bar, new LayoutParams(config.menuSize, config.itemSize));
        layoutParams = FloatWindowParams.createLayoutParams(activity);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A tap that no item view consumes falls through to this root listener and closes the
        // menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    public void removeAllItems() {
        bar.removeAllViews();
    }

    public void addItem(final MenuItem item) {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(item.drawable);
        // For example, 100 px items get 20 px of padding on each side, which leaves a 60 px icon.
        int padding = config.itemSize / 5;
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                item.action();
            }
        });
        // Zero width with weight 1 shares the bar's width evenly among the items.
        bar.addView(view, new LinearLayout.LayoutParams(0, config.itemSize, 1));
    }

    public void attachToWindow(WindowManager windowManager) {
        int ballSize = manager.getBallSize();
        // Compares the ball's centre with the screen's centre. For example, width 1080, ballLeft
        // 900 and size 120 give 960 > 540, so the ball counts as on the right.
        boolean right = manager.ballLeft + ballSize / 2 > manager.screenWidth / 2;
        LayoutParams barParams = (LayoutParams) bar.getLayoutParams();
        // On the right, the bar ends at the ball's left edge, clamped at 0. Otherwise it starts at
        // the ball's right edge, clamped so it does not run past the screen's right edge.
        barParams.leftMargin = right ? Math.max(0, manager.ballLeft - config.menuSize)
                : Math.min(manager.ballLeft + ballSize, manager.screenWidth - config.menuSize);
        barParams.topMargin = Math.max(0, manager.ballTop + (ballSize - config.itemSize) / 2);
        bar.setLayoutParams(barParams);
        // A repeated attach only moves the bar, and the window is added once.
        if (!attached) {
            this.windowManager = windowManager;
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

    public void closeMenu() {
        // This stays null until the first attach, so closing a menu that was never shown does
        // nothing.
        if (windowManager != null) {
            detachFromWindow(windowManager);
        }
    }
}
