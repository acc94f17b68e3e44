/*
 * Wraps the item_cantuan_member layout in a RelativeLayout that can be built from code or XML.
 * Each constructor runs the superclass constructor and then fills this view from that layout.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.valdara.R;

public class CantuanMemberView extends RelativeLayout {
    private View memberView;

    public CantuanMemberView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CantuanMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public CantuanMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // With this as the root, the layout's views are added as this view's children, and the
        // returned value stored here is this view itself.
        memberView = LayoutInflater.from(context).inflate(R.layout.item_cantuan_member, this);
    }
}
