/*
 * Lets the gallery controller switch snapping off: while snapDisabled is set, the snap distance is
 * zero on both axes, so the list stays where it stopped. Otherwise LinearSnapHelper's centring
 * applies.
 */
package org.valdara.ValdaraWidget.gallery;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardLinearSnapHelper extends LinearSnapHelper {

    public boolean snapDisabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (snapDisabled) {
            return new int[]{
                    0,
                    0
            };
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
