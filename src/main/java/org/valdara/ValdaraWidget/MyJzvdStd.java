package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd subclass that lets an extra title view follow the player's controls. The overrides of c
 * and W only delegate to the superclass.
 */
public class MyJzvdStd extends JzvdStd {
    private View custTitle;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void c(Context context) {
        super.c(context);
    }

    @Override
    public void W() {
        super.W();
    }

    /**
     * Pass null to detach; with no title set, a only delegates.
     */
    public void setCustTitle(View title) {
        custTitle = title;
    }

    @Override
    public void a(int firstVisibility, int secondVisibility, int thirdVisibility, int fourthVisibility, int fifthVisibility, int sixthVisibility, int seventhVisibility) {
        super.a(firstVisibility, secondVisibility, thirdVisibility, fourthVisibility, fifthVisibility, sixthVisibility, seventhVisibility);
        // the custom title follows the fifth control's visibility
        if(custTitle != null) {
            custTitle.setVisibility(fifthVisibility);
        }
    }
}
