package org.valdara.ValdaraWidget.FloatBall.floatball;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.valdara.ValdaraWidget.CircleProgressView;
import org.valdara.ValdaraWidget.FloatBall.FloatBallManager;
import org.valdara.ValdaraWidget.FloatBall.FloatWindowParams;

/**
 * 悬浮球：可拖动，松手后吸附到较近的左右边缘；点击交给 FloatBallManager；
 * hide() 把球收进边缘只露出一半，再点一下恢复。
 */
public class FloatBall extends FrameLayout {

    private final FloatBallManager manager;
    private final FloatBallCallback config;
    private final CircleProgressView circleProgressView;
    private final WindowManager.LayoutParams layoutParams;
    private final int touchSlop;

    private WindowManager windowManager;
    private boolean attached;
    private boolean positioned;
    private boolean hidden;

    private float downX, downY;
    private int downLeft, downTop;
    private boolean moved;

    public FloatBall(Activity activity, FloatBallManager manager, FloatBallCallback config) {
        super(activity);
        this.manager = manager;
        this.config = config;
        circleProgressView = new CircleProgressView(activity);
        addView(circleProgressView, new LayoutParams(config.size, config.size));
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(config.icon);
        int padding = config.size / 5;
        icon.setPadding(padding, padding, padding, padding);
        addView(icon, new LayoutParams(config.size, config.size));
        layoutParams = FloatWindowParams.createLayoutParams(activity);
        layoutParams.width = config.size;
        layoutParams.height = config.size;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public int getSize() {
        return config.size;
    }

    public CircleProgressView getCircleProgressView() {
        return circleProgressView;
    }

    /**
     * 回到停靠位置（RIGHT_TOP：右边缘，状态栏下方 offsetY 处）
     */
    public void resetPosition() {
        positioned = true;
        hidden = false;
        moveTo(manager.screenWidth - config.size, manager.getStatusBarHeight() + config.offsetY);
    }

    /**
     * 重新显示完整的球并按当前屏幕尺寸贴边
     */
    public void refreshPosition() {
        hidden = false;
        snapToEdge();
    }

    public void hide() {
        hidden = true;
        moveTo(isOnRight() ? manager.screenWidth - config.size / 2 : -config.size / 2, layoutParams.y);
    }

    public void attachToWindow(WindowManager windowManager) {
        if (!positioned) {
            resetPosition();
        }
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

    private boolean isOnRight() {
        return layoutParams.x + config.size / 2 > manager.screenWidth / 2;
    }

    private void snapToEdge() {
        moveTo(isOnRight() ? manager.screenWidth - config.size : 0, layoutParams.y);
    }

    /**
     * 限制在屏幕内（收起时可以有一半在屏幕外），并把位置告诉 manager 供菜单定位
     */
    private void moveTo(int x, int y) {
        int outside = hidden ? config.size / 2 : 0;
        x = Math.max(-outside, Math.min(x, manager.screenWidth - config.size + outside));
        y = Math.max(0, Math.min(y, manager.screenHeight - config.size));
        layoutParams.x = x;
        layoutParams.y = y;
        manager.ballLeft = x;
        manager.ballTop = y;
        if (attached) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downLeft = layoutParams.x;
                downTop = layoutParams.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (!moved && Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    hidden = false;
                }
                if (moved) {
                    moveTo(downLeft + dx, downTop + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (moved) {
                    snapToEdge();
                } else if (hidden) {
                    refreshPosition();
                } else {
                    manager.onBallTapped();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    snapToEdge();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
