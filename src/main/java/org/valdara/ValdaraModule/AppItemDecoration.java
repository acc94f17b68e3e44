/*
 * Spaces items along a horizontal list: the first item gets edgeMargin on its left, every other
 * item gets itemMargin, and the last item also gets edgeMargin on its right; top and bottom are
 * left unchanged.
 */
package org.valdara.ValdaraModule;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class  AppItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Package-private and 0 until assigned.
     */
    int edgeMargin,itemMargin;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = 0;
        outRect.right = 0;

        if(parent.getChildAdapterPosition(view) == 0)
            outRect.left = edgeMargin;
        else
            outRect.left = itemMargin;
        if(parent.getChildAdapterPosition(view) == state.getItemCount() - 1)
            outRect.right = edgeMargin;
    }
}
