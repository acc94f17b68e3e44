/*
 * Subclass of the JzvdStd video player that only passes its two constructors through to JzvdStd.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class CustomJzvdStdPlayer extends JzvdStd{

    public CustomJzvdStdPlayer(Context context) {
        super(context);
    }

    public CustomJzvdStdPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
