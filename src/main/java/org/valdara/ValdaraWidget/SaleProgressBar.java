/*
 * Draws a rounded stock bar whose filled share is the sold fraction (total - left) / total, with a
 * centred label giving the sold percentage or a sold-out text. setStock stores both counts and
 * asks for a redraw; onDraw derives the fraction, fill width, label and colours afresh each time.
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
 * 抢购进度条：橙色部分是已售的比例，中间写"已售xx%"，卖完写"已抢光"。
 */
public class SaleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int total;
    private int left;

    public SaleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStock(int total, int left) {
        this.total = total;
        this.left = left;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 100 × 16 dp when the layout leaves the size open; at density 2 that is 200 ×
        // 32 px.
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        // Clamped to 0..1 so a negative left or one above total cannot overfill or underfill;
        // total 200 with left 50 gives 0.75. A total of 0 or less draws as nothing sold.
        float sold = total > 0 ? Math.max(0, Math.min(1f, (total - left) / (float) total)) : 0;

        rect.set(0, 0, width, height);
        paint.setColor(Color.parseColor("#FFD9C2"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (sold > 0) {
            // The fill is never narrower than the bar is tall, so even a tiny fraction shows as a
            // full round cap.
            rect.set(0, 0, Math.max(height, width * sold), height);
            paint.setColor(Color.parseColor("#FF6A00"));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // The sold-out text depends on left alone; the percentage truncates, so 0.999 shows 99%.
        String text = left <= 0 ? "已抢光" : "已售" + (int) (sold * 100) + "%";
        // White text only once more than half is filled, since the centred label then sits over
        // the dark fill.
        paint.setColor(sold > 0.5f ? Color.WHITE : Color.parseColor("#333333"));
        paint.setTextSize(height * 0.7f);
        // ascent is negative, so subtracting half of ascent+descent moves the baseline down and
        // centres the glyphs vertically.
        canvas.drawText(text, width / 2, height / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
