/*
 * A RecyclerView whose fling speed is clamped to at most 8000 pixels per second in either
 * direction on each axis before the normal fling runs. This limits how far one fling travels.
 * Construction is unchanged from RecyclerView.
 */
package org.valdara.ValdaraWidget.gallery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 限制了滚动速度
 */
public class SpeedRecyclerView extends RecyclerView {
    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampFlingVelocity(velocityX), clampFlingVelocity(velocityY));
    }

    /**
     * Keeps the sign and caps the size: 12000 becomes 8000, -9500 becomes -8000, 3000 is
     * unchanged, and 0 stays 0 through the else branch.
     */
    private int clampFlingVelocity(int velocity) {
        final int maxVelocity = 8000;
        if (velocity > 0) {
            return Math.min(velocity, maxVelocity);
        } else {
            return Math.max(velocity, -maxVelocity);
        }
    }
}
