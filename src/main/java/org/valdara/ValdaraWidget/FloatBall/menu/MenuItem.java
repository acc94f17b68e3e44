/*
 * Pairs an icon drawable with a click action that each concrete subclass supplies by implementing
 * action().
 */
package org.valdara.ValdaraWidget.FloatBall.menu;

import android.graphics.drawable.Drawable;

/**
 * 悬浮菜单的一项：图标和点击时执行的动作。
 */
public abstract class MenuItem {

    public final Drawable drawable;

    public MenuItem(Drawable drawable) {
        this.drawable = drawable;
    }

    public abstract void action();
}
