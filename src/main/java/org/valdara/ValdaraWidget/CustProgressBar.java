/*
 * Draws a horizontal progress bar: a white line spans the full measured width, and a blue line
 * from the left edge covers currentValues percent of it. setCurrentValues stores the value and
 * invalidates the view. onMeasure records the size that onDraw uses. The paints are built in the
 * constructors, before any measure pass, so their stroke width comes from the initial
 * measuredHeight of 8 px.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustProgressBar extends View {
    private Paint backgroundPaint, progressPaint;
    private Context context;
    private int currentValues = 0;
    /**
     * Replaced by measuredHeight (8) in initPaints, so 9 is never drawn.
     */
    private int strokeWidth = 9;
    private int lineWidth = 9;
    private int offset = 0;
    private int measuredWidth = 0;
    /**
     * Starts at 8 so initPaints has a stroke width before the first measure. Measuring later
     * changes only the line's vertical position, not the stroke.
     */
    private int measuredHeight = 8;

    public CustProgressBar(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CustProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public CustProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    public int getCurrentValues() {
        return currentValues;
    }

    /**
     * Read as a percent of the width and not clamped. A value of 150 reaches past the right edge,
     * and a negative value draws leftward from 0.
     */
    public void setCurrentValues(int currentValues) {
        this.currentValues = currentValues;
        invalidate();  //重新绘制
    }

    private void initPaints() {
        strokeWidth = measuredHeight;
        lineWidth = measuredHeight;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#00BFFF"));
        progressPaint.setStrokeWidth(strokeWidth);

        progressPaint.setAntiAlias(true);
        progressPaint.setTextAlign(Paint.Align.CENTER);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Depends only on currentValues and measuredWidth, using integer math with the multiply done
     * first. For example, 37 × 300 / 100 = 111 px.
     */
    private int getProgressWidth(int sir) {
        return currentValues *measuredWidth/100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景  起点坐标 结束坐标
        canvas.drawLine(0, measuredHeight/2, measuredWidth, measuredHeight/2, backgroundPaint);

        //进度
        int progressValue = 4;
        int currentWidth = getProgressWidth(progressValue);
        canvas.drawLine(0, measuredHeight/2, currentWidth, measuredHeight/2, progressPaint);
    }


}
