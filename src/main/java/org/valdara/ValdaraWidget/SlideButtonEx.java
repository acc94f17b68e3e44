/*
 * Exposes the switch as a checked flag and sends click toggles to its own click listener rather
 * than the base change listener.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SlideButton 的另一种用法：以 checked 表示开关，点击后把新的状态告诉 OnSlideClickListener；
 * setChecked 只改变显示，不通知。
 */
public class SlideButtonEx extends SlideButton {

    public interface OnSlideClickListener {
        void onClicked(boolean isChecked);
    }

    private OnSlideClickListener clickListener;

    public SlideButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideButtonClickListener(OnSlideClickListener listener) {
        clickListener = listener;
    }

    public void setChecked(boolean checked) {
        setOpen(checked);
    }

    public boolean isChecked() {
        return isOpen();
    }

    @Override
    protected void onToggled(boolean open) {
        if (clickListener != null) {
            clickListener.onClicked(open);
        }
    }
}
