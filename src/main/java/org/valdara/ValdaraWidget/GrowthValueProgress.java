/*
 * Draws a horizontal growth bar made of a full-width track, a filled part up to the current value,
 * and five dots that switch to the active colour once their level is reached. The value maps
 * piecewise onto the measured width using thresholds 0, 20, 50, 200, 1000 and 3000. The first
 * range fills width/15, the second reaches width/4, and each later range covers one more quarter;
 * 3000 or more fills the whole width. onMeasure stores the size that getProgressX and drawDots
 * use.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GrowthValueProgress extends View {

    private int currentValues = 0;
    //起点、等级1，等级2，等级3，等级4，终点，
    private int minValue = 0;
    private int level1 = 20;
    private int level2 = 50;
    private int level3 = 200;
    private int level4 = 1000;
    private int level5 = 3000;
    //粗细
    private int strokeWidth = 9;
    private int dotRadius = 9;
    //上下的偏差
    private int offset = 0;
    //尺寸
    private int width = 0;
    private int height = 8;
    private int segmentWidth = 15;

    private Paint progressPaint;            //进度条
    private Paint dotPaint;                 //未达到的点
    private Paint activeDotPaint;           //已达到的点
    private Paint trackPaint;               //背景轨道
    private Context context;

    public GrowthValueProgress(Context context) {
        super(context);
        this.context = context;
        initPaints();// init style infos
    }

    public GrowthValueProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public GrowthValueProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public int getCurrentValues() {
        return currentValues;
    }

    /**
     * Only stores the value; no redraw is requested, so the new value appears at the next onDraw.
     */
    public void setCurrentValues(int currentValues) {
        this.currentValues = currentValues;
    }

    private void initPaints() {

        // Stroke width and dotRadius are taken from the initial height of 8 here, before onMeasure
        // replaces height, so the line thickness stays 8 px.
        strokeWidth = height;
        dotRadius = height;

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#6E8CD3"));
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setAntiAlias(true);
        trackPaint.setTextAlign(Paint.Align.CENTER);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#F7D933"));
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setTextAlign(Paint.Align.CENTER);
        progressPaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint();
        dotPaint.setStrokeWidth(10);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(Color.parseColor("#6E8CD3"));

        activeDotPaint = new Paint();
        activeDotPaint.setStrokeWidth(10);
        activeDotPaint.setAntiAlias(true);
        activeDotPaint.setStyle(Paint.Style.FILL);
        activeDotPaint.setTextAlign(Paint.Align.CENTER);
        activeDotPaint.setColor(Color.parseColor("#F7D933"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // init width and height
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Uses integer arithmetic, multiplying before dividing. Example for width 600 (step 150,
     * segmentWidth 40): value 35 gives 40 + 15 * 110 / 30 = 95, and value 500 gives 300 + 300 *
     * 150 / 800 = 356. Values below 0 give a negative x.
     */
    private int getProgressX(int level) {
        int step = width / 4;
        segmentWidth = width / 15;
        if (currentValues < level1) {
            return (currentValues - minValue) * segmentWidth / (level1 - minValue);
        } else if (currentValues >= level1 && currentValues < level2) {
            return segmentWidth + (currentValues - level1) * (step - segmentWidth) / (level2 - level1);
        } else if (currentValues >= level2 && currentValues < level3) {
            return step + (currentValues - level2) * step / (level3 - level2);
        } else if (currentValues >= level3 && currentValues < level4) {
            return step * 2 + (currentValues - level3) * step / (level4 - level3);
        } else if (currentValues >= level4 && currentValues < level5) {
            return step * 3 + (currentValues - level4) * step / (level5 - level4);
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景轨道
        canvas.drawLine(0, height / 2, width, height / 2, trackPaint);
        //绘制内部
        int progressX = getProgressX(4);
        // The filled line is drawn over the track, and the dots after it, so each layer sits on
        // top of the one before.
        canvas.drawLine(0, height / 2, progressX, height / 2, progressPaint);
        drawDots(canvas, 0);
    }

    private void drawDots(Canvas canvas, int startPoint) {
        //四分之一的长度
        int dotDistance = width / 4;
        segmentWidth = width / 15;
        canvas.drawCircle(segmentWidth + height / 2, height /2, height / 2, currentValues < level1 ? dotPaint : activeDotPaint);
        canvas.drawCircle(dotDistance, height / 2, height / 2, currentValues < level2 ? dotPaint : activeDotPaint);
        canvas.drawCircle(dotDistance * 2, height / 2, height / 2, currentValues < level3 ? dotPaint : activeDotPaint);
        canvas.drawCircle(dotDistance * 3, height / 2, height / 2, currentValues < level4 ? dotPaint : activeDotPaint);
        canvas.drawCircle(width - height / 2, height / 2, height / 2, currentValues < level5 ? dotPaint : activeDotPaint);
    }
}
