/*
 * Gives every RecyclerView item `space` pixels on its left and right, and widens the outer side of
 * the first and last adapter items.
 */
package org.valdara.ValdaraModule;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = space;
        outRect.right = space;
        // The outer side of the first and last items gets space * 2.5 + 5 pixels, truncated; for
        // example, space 10 gives 30. A lone item gets both widened sides.
        if(parent.getChildAdapterPosition(view) == 0){
            outRect.left = (int)(space*2.5)+5;
        }
        if(parent.getChildAdapterPosition(view) == state.getItemCount()-1){
            outRect.right = (int)(space*2.5)+5;
        }
    }
}
