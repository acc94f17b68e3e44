/*
 * Stand-in for TagView of AndroidTagView (co.lujun.androidtagview), which no registry serves: one
 * tag of a TagContainerLayout, its text in a rounded box, and the listener that hears taps on it.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, String text, int backgroundColor, int borderColor, int verticalPadding) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        setTextSize(13);
        setTextColor(0xFF666666);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int horizontalPadding = Math.round(10 * density);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable box = new GradientDrawable();
        box.setColor(backgroundColor);
        box.setStroke(Math.max(1, Math.round(density / 2)), borderColor);
        box.setCornerRadius(15 * density);
        setBackground(box);
    }
}
