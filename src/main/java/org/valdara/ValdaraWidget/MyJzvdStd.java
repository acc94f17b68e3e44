package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd subclass that lets an extra title view follow the player's controls. The overrides of init
 * and startVideo only delegate to the superclass.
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
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void startVideo() {
        super.startVideo();
    }

    /**
     * Pass null to detach; with no title set, setAllControlsVisiblity only delegates.
     */
    public void setCustTitle(View title) {
        custTitle = title;
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // the custom title follows the fifth control's visibility
        if(custTitle != null) {
            custTitle.setVisibility(thumbImg);
        }
    }
}
