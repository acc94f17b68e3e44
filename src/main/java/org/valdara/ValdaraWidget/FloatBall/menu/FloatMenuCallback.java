/*
 * Carries two pixel sizes for a floating menu, the bar's length and each item's size, both fixed
 * when constructed.
 */
package org.valdara.ValdaraWidget.FloatBall.menu;

/**
 * 悬浮菜单的配置：菜单栏的长度和每个菜单项的大小(px)。
 */
public class FloatMenuCallback {

    public final int menuSize;
    public final int itemSize;

    public FloatMenuCallback(int menuSize, int itemSize) {
        this.menuSize = menuSize;
        this.itemSize = itemSize;
    }
}
