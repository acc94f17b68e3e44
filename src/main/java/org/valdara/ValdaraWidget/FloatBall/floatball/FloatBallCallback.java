/*
 * Holds one float ball's settings as final public fields that the constructor sets: the size and
 * vertical offset in pixels, and the icon drawable.
 */
package org.valdara.ValdaraWidget.FloatBall.floatball;

import android.graphics.drawable.Drawable;

/**
 * 悬浮球的配置：大小(px)、图标、停靠位置和相对停靠位置的纵向偏移(px)。
 */
public class FloatBallCallback {

    /**
     * 悬浮球初始停靠的位置
     */
    public enum Anchor {
        RIGHT_TOP
    }

    public final int size;
    public final Drawable icon;
    public final int offsetY;

    public FloatBallCallback(int size, Drawable icon, Anchor anchor, int offsetY) {
        this.size = size;
        this.icon = icon;
        this.offsetY = offsetY;
    }
}
