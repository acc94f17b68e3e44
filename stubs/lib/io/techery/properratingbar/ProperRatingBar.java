/*
 * Stand-in for ProperRatingBar (io.techery.properratingbar), which no registry serves: a row of
 * five stars of which the first "rating" are lit. While the bar is clickable (it is until
 * setClickable(false)), tapping the n-th star sets the rating to n.
 */
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProperRatingBar extends LinearLayout {
    private static final int TOTAL_TICKS = 5;
    private int rating;

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClickable(true);
        for (int i = 0; i < TOTAL_TICKS; i++) {
            final int tick = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(20);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        setRating(tick);
                    }
                }
            });
            addView(star);
        }
        setRating(0);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(TOTAL_TICKS, rating));
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < this.rating ? 0xFFFFB400 : 0xFFD8D8D8);
        }
    }
}
