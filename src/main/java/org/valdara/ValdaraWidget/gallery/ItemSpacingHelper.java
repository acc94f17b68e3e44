/*
 * Sizes and spaces the gallery's cards. Every card is made the screen width minus dpToPx(24) with
 * the default fields. Each card gets horizontalPadding inside on both sides. Only the first card
 * gets an extra left margin, and only the last card gets an extra right margin, so the end cards
 * can be centred.
 */
package org.valdara.ValdaraWidget.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.valdara.ValdaraUtils.CommonUtils;

public class ItemSpacingHelper {

    public int horizontalPadding = 6; // 水平边距
    public int itemSpacing = 6; // 左右item间距
    /**
     * Runs once per created view, so every card shares one width; parent is not used in the
     * calculation.
     */
    public void adjustItemWidth(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = CommonUtils.getScreenWidth(itemView.getContext()) - CommonUtils.dpToPx(itemView.getContext(), (horizontalPadding + itemSpacing) * 2);
        itemView.setLayoutParams(layoutParams);
    }

    public void applyEdgeSpacing(View itemView, int position, int itemCount) {
        final int padding = CommonUtils.dpToPx(itemView.getContext(), horizontalPadding);
        itemView.setPadding(padding, 0, padding, 0);

        // The edge margin is padding plus itemSpacing. A one-item list gets it on both sides
        // because position 0 is also itemCount - 1.
        final int leftMargin = position == 0 ? padding + CommonUtils.dpToPx(itemView.getContext(), itemSpacing) : 0;
        final int rightMargin = position == itemCount - 1 ?  padding + CommonUtils.dpToPx(itemView.getContext(), itemSpacing): 0;
        setMarginsIfChanged(itemView, leftMargin, 0, rightMargin, 0);
    }

    /**
     * Calls setLayoutParams only when a margin differs, so rebinding a view that already has these
     * margins does not request a new layout.
     */
    private void setMarginsIfChanged(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params.leftMargin != left || params.topMargin != top ||
                params.rightMargin != right || params.bottomMargin != bottom) {
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }
}
