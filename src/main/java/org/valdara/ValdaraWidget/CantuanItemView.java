/*
 * Wraps the item_cantuan_view layout in a RelativeLayout that can be built from code or XML. Each
 * constructor runs the superclass constructor and then inflates the layout into this view.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.valdara.R;

public class CantuanItemView extends RelativeLayout {
    private View itemView;

    public CantuanItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CantuanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public CantuanItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Passing this as the root attaches the inflated views as children here, so inflate
        // returns this view rather than the layout's top view.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_cantuan_view, this);
    }
}
