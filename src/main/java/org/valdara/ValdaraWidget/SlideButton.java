/*
 * Draws a pill-shaped track with a round knob and flips its state on each click. performClick
 * toggles the stored flag, redraws, then calls the overridable onToggled hook, which by default
 * reports the new state to the change listener. setOpen and isOpen set or read the same flag
 * without that hook.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：橙色轨道、白色滑块在右为开，灰色轨道、滑块在左为关。点击切换并通知监听器；
 * setOpen 只改变显示，不通知。
 */
public class SlideButton extends View {

    public interface OnButtonChangeListener {
        void onButtonChange(SlideButton slideButton, boolean open);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean open;
    private OnButtonChangeListener listener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets taps reach performClick, where the toggle happens.
        setClickable(true);
    }

    public void setOnSlideButtonChangeListener(OnButtonChangeListener listener) {
        this.listener = listener;
    }

    public void setOpen(boolean open) {
        this.open = open;
        invalidate();
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean performClick() {
        open = !open;
        invalidate();
        // The flag is already flipped, so the hook receives the new state; subclasses replace the
        // notification by overriding onToggled.
        onToggled(open);
        // The superclass call still runs any OnClickListener and the platform's click handling
        // after the toggle.
        return super.performClick();
    }

    /**
     * 用户点击切换后调用
     */
    protected void onToggled(boolean open) {
        if (listener != null) {
            listener.onButtonChange(this, open);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 48 × 28 dp when the layout does not fix the size.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(open ? Color.parseColor("#FF6A00") : Color.parseColor("#CCCCCC"));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob is inset 2 dp from the track edge; at density 2 with a 56 px height that gives
        // 28 - 4 = 24 px.
        float knobRadius = radius - getResources().getDisplayMetrics().density * 2;
        paint.setColor(Color.WHITE);
        // The knob centre sits one track radius in from the right end when open or the left end
        // when closed.
        canvas.drawCircle(open ? getWidth() - radius : radius, radius, knobRadius, paint);
    }
}
