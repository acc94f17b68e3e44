/*
 * Wraps an Android PopupWindow around a view inflated from a layout resource and leaves its setup
 * to subclasses through initView and initEvent. The constructor runs in a fixed order: inflate
 * contentView, call both hooks, then build the focusable PopupWindow and apply initWindow, so the
 * hooks can use contentView and context but still see mInstance as null. showBashOfAnchor asks the
 * nested AnchorPositioner to turn direction flags into drop-down offsets, and dissmiss ends the
 * wrapper's use for good.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    protected View contentView;
    protected PopupWindow mInstance;
    protected Context context;

    public BasePopupWindow(Context context,int layoutResID,int width,int height) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(layoutResID,null,false);

        initView();
        initEvent();

        mInstance = new PopupWindow(contentView,width,height,true);
        initWindow();

    }

    public View getContentView(){
        return this.contentView;
    }

    public PopupWindow getPopupWindow(){
        return this.mInstance;
    }

    protected abstract void initView();
    protected abstract void initEvent();

    protected void initWindow(){

        mInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置点击窗口外边窗口消失
        mInstance.setOutsideTouchable(true);
        // 设置可触摸，否则无法点击
        mInstance.setTouchable(true);
    }

    /**
     * The caller's xoff and yoff are added to the positioner's offset: (50, -70) with xoff 0 and
     * yoff 10 shows at (50, -60) from the anchor's bottom-left corner.
     */
    public void showBashOfAnchor(View anchor,AnchorPositioner positioner,int xoff,int yoff){

        int[] off = positioner.calculateOffset(anchor,mInstance);
        mInstance.showAsDropDown(anchor,off[0] + xoff,off[1] + yoff);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff){
        mInstance.showAsDropDown(anchor,xoff,yoff);
    }

    public void showAtLocation(View anchor,int gravity,int x,int y){
        mInstance.showAtLocation(anchor,gravity,x,y);
    }

    /**
     * clear drops every reference after dismissing, so no show method can be used on this wrapper
     * afterwards.
     */
    public void dissmiss(){
        if(mInstance != null){
            mInstance.dismiss();
        }
        clear();
    }

    public void clear(){

        if(mInstance != null){
            mInstance = null;
        }
        if(context != null){
            context = null;
        }
        if(contentView != null){
            contentView = null;
        }
        if(mInstance != null){
            mInstance = null;
        }
    }

    public static class AnchorPositioner
    {
        // 方向标志位：水平方向为 1、4、16、64、256，垂直方向为 2、8、32、128、512
        private int directions;

        /**
         * True when any bit of direction is also set in directions, so a mask of several flags
         * passes if just one matches.
         */
        public boolean hasDirection(int direction)
        {
            return (direction & directions) > 0;
        }

        /**
         * Checks 1, 4, 16, 64 and 256 in that order and returns the first set flag, so the lowest
         * wins when several are set; with none set it falls back to 1, which aligns the left
         * edges.
         */
        public int getHorizontalDirection()
        {
            for (int i = 1; i <= (1 << 8); i = i << 2)
            {
                if (hasDirection(i)) return i;
            }
            return 1;
        }

        /**
         * Same scan over 2, 8, 32, 128 and 512; the fallback 128 puts the popup directly below the
         * anchor.
         */
        public int getVerticalDirection()
        {
            for (int i = 2; i <= (1 << 9); i = i << 2)
            {
                if (hasDirection(i)) return i;
            }
            return 128;
        }

        /**
         * Offsets are measured from where showAsDropDown puts the popup by default, its top-left
         * at the anchor's bottom-left. Example with a 200x40 anchor and a 100x100 popup: flag 256
         * gives x = (200 - 100) / 2 = 50 and flag 512 gives y = (-100 - 40) / 2 = -70, so the
         * popup spans from 30 above the anchor's top to 70 below it and both centres line up.
         */
        public int[] calculateOffset(View anchorView, PopupWindow popupWindow)
        {
            int[] offset = new int[2];

            int anchorWidth = anchorView.getWidth();
            int anchorHeight = anchorView.getHeight();

            int popupWidth = popupWindow.getWidth();
            int popupHeight = popupWindow.getHeight();

            View contentView = popupWindow.getContentView();


            // 如果PopupWindow没有指定大小，就取内容视图的大小
            if (popupWidth <= 0) popupWidth = contentView.getWidth();
            if (popupHeight <= 0) popupHeight = contentView.getHeight();

            int x = 0, y = 0;

            switch (getHorizontalDirection())
            {
                case 1:
                    x = 0;
                    break;
                case 4:
                    x = anchorWidth - popupWidth;
                    break;
                case 16:
                    x = -popupWidth;
                    break;
                case 64:
                    x = anchorWidth;
                    break;
                case 256:
                    x =  (anchorWidth - popupWidth) / 2;
                    break;
                default:
                    x = 0;
            }

            switch (getVerticalDirection())
            {
                case 2:
                    y = -anchorHeight;
                    break;
                case 8:
                    y = -popupHeight;
                    break;
                case 32:
                    y = -anchorHeight - popupHeight;
                    break;
                case 128:
                    y = 0;
                    break;
                case 512:
                    y =  (-popupHeight - anchorHeight) / 2;
                    break;
                default:
                    y = 0;
            }

            offset[0] = x;
            offset[1] = y;
            return offset;
        }
    }


}
