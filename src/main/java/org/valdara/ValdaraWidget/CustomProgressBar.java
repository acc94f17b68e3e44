/*
 * Horizontal progress bar that draws a state-dependent label centered over its bar. A caller sets
 * a numeric state with setState, which triggers a redraw, and feeds progress through setProgress.
 * onDraw hands the state to drawState. drawState first lets applyStateColor choose the paint color
 * and possibly reset the progress, then looks up the label and draws it. For states other than 101
 * it also draws an offscreen copy of the label whose part left of the progress edge is recolored
 * white. The paint and its xfermode are shared across draws, so each draw sets the color again and
 * clears the xfermode when done.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.text.DecimalFormat;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class CustomProgressBar extends ProgressBar
{
    private String logTag = "CustomProgressBar";
    private Paint  paint;
    /**
     * Label chosen by the most recent draw; null until the first onDraw, and read back through
     * getmText.
     */
    private String text;

    private Context context;
    /**
     * Label size in sp units, turned into pixels by spToPx when initView builds the paint, so both
     * constructors assign it before calling initView.
     */
    private float textSizeDp;

    /**
     * State code that onDraw acts on; it stays 0 until setState is called, and 0 falls into
     * onDraw's default, which draws as 101.
     */
    private int   state;
    /**
     * Unrounded progress on a 0 to 100 scale; drawState uses it to size the white overlay, while
     * the base class only receives the truncated int.
     */
    private float progress;

    /**
     * SRC_IN keeps the destination's alpha, so a rectangle drawn with it recolors only pixels
     * already covered by label text.
     */
    private PorterDuffXfermode xfermode;

    public CustomProgressBar(Context context)
    {

        // Passes the horizontal progress bar style as the default style attribute, so this path
        // gets a bar rather than the default spinner.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.context = context;
        textSizeDp = 12;
        initView();
    }

    public CustomProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);

        // 获取自定义属性和默认值
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels, so dividing by scaledDensity turns the value back into sp:
        // 36 px at scaledDensity 3 gives 12, and an absent attribute yields the default of 12.
        textSizeDp = typedArray.getDimension(0, 12 * scaledDensity) / scaledDensity;

        typedArray.recycle();
        initView();
    }

    //对进度条的控制
    public synchronized void setState(int state)
    {
        // Only stores the code and schedules a redraw; color, text and any progress reset happen
        // later, in applyStateColor during onDraw.
        this.state = state;
        invalidate();

    }

    public synchronized void setProgress(float progress)
    {
        // The base bar gets the value truncated, so 42.7 becomes 42, while the field keeps 42.7
        // for the overlay width.
        super.setProgress((int) progress);

        LogUtils.debug(logTag,"progress = " + progress + " max  = " + getMax());
        this.progress = progress;

    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Codes 101 to 108, 1010 and 1011 pass through unchanged; any other value, including the
        // initial 0, is drawn as 101.
        switch (state)
        {
            case 101:
                drawState(canvas, 101,true);
                break;
            case 102:
                drawState(canvas, 102,true);
                break;
            case 103:
                drawState(canvas, 103,true);
                break;
            case 104:
                drawState(canvas, 104,true);
                break;
            case 105:
                drawState(canvas, 105,true);
                break;
            case 106:
                drawState(canvas, 106,true);
                break;
            case 107:
                drawState(canvas, 107,true);
                break;
            case 108:
                drawState(canvas, 108,true);
                break;
            case 1010:
                drawState(canvas, 1010,true);
                break;
            case 1011:
                drawState(canvas, 1011,true);
                break;
            default:
                drawState(canvas, 101,true);
                break;

        }

    }


    private void initView()
    {
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(context, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.pb_shape_blue));

        // drawState divides progress by 100 to get the overlay fraction, which only matches this
        // maximum; progress 40 covers 40% of the width.
        setMax(100);

        paint = new Paint();
        paint.setDither(true);                                        // 防抖动
        paint.setAntiAlias(true);                                     // 抗锯齿
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(CommonUtils.spToPx(context, textSizeDp));
        paint.setTypeface(Typeface.MONOSPACE);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }


    /**
     * Runs at the start of every drawState because the overlay leaves the paint white. State 104
     * and the default force progress to 100 with white text. States 102, 103 and 106 keep the
     * current progress. The remaining listed states reset it to 0. All listed states except 104
     * use the blue title color.
     */
    private void applyStateColor(int state)
    {
        switch (state)
        {
            case 101:
                setProgress(0.0f);
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 102:
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 103:
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 104:
                setProgress(100.0f);
                paint.setColor(Color.WHITE);
                break;
            case 105:
                setProgress(0.0f);
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 106:
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 107:
                setProgress(0.0f);
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 108:
                setProgress(0.0f);
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 1010:
                setProgress(0.0f);
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;
            case 1011:
                setProgress(0.0f);
                paint.setColor(ContextCompat.getColor(context, R.color.color_title_blue));
                break;

            default:
                setProgress(100.0f);
                paint.setColor(Color.WHITE);
                break;
        }
    }

    private void drawState(Canvas canvas, int state,boolean withoutIcon)
    {
        applyStateColor(state);

        String strPaint = getStateText(state);

        this.text = strPaint;
        Rect mBound = new Rect();

        // Bounds are measured from the baseline, so top is negative and centerX is roughly half
        // the text width.
        paint.getTextBounds(strPaint, 0, strPaint.length(), mBound);

        if (withoutIcon)
        {
            // Centers the text horizontally: with width 300 and a bounds centerX of 40, x is 150 -
            // 40 = 110. getWidth() / 2 is integer division, so an odd width drops half a pixel.
            float x = getWidth() / 2 - mBound.centerX();
            // Glyph bounds above the baseline give a negative centerY; top -30 and bottom 0 give
            // -15, so with height 100 the baseline sits at 65 and the glyphs straddle the middle.
            float y = getHeight() / 2 - mBound.centerY();
            canvas.drawText(strPaint, x, y, paint);

            // State 101 shows only the plain label, with no progress overlay.
            if (state == 101)
            {
                return;
            }

            // Offscreen ARGB bitmap holds a second copy of the label, so the SRC_IN rectangle
            // below tints only the text and not the bar underneath.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            canvas1.drawText(strPaint, x, y, paint);

            paint.setXfermode(xfermode);
            paint.setColor(Color.WHITE);
            // Overlay runs from the left edge to the progress fraction of the width; width 300 at
            // progress 40 gives a right edge of 120, so only the label's left part turns white.
            RectF oval2 = new RectF(0, 0, getWidth() * progress / 100, getHeight());
            canvas1.drawRect(oval2, paint);

            canvas.drawBitmap(bitmap, 0, 0, null);
            // Cleared so later drawing with the shared paint composes normally; the color stays
            // white until applyStateColor sets it on the next draw.
            paint.setXfermode(null);

            if (!bitmap.isRecycled())
            {
                // A new bitmap is created on each draw, so it is freed right after being copied
                // onto the view canvas.
                bitmap.recycle();
            }

        } else
        {

            Bitmap bitmap = getStateBitmap(state);

            float x = getWidth() / 2 - computeOffset(bitmap.getWidth(), mBound.centerX(), 5, true);
            float y = getHeight() / 2 - mBound.centerY();
            canvas.drawText(strPaint, x, y, paint);

            float ix = getWidth() / 2 - bitmap.getWidth() - computeOffset(bitmap.getWidth(), mBound.centerX(), 5, false);
            float iy = getHeight() / 2 - bitmap.getHeight() / 2;
            canvas.drawBitmap(bitmap, ix, iy, paint);

            //绘制进度
            if (state == 101)
            {
                //如果是刚进入   直接去绘制“开始” 的界面,不需要进度
                return;
            }

            Bitmap bitmap2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas2 = new Canvas(bitmap2);
            canvas2.drawBitmap(bitmap, ix, iy, paint);
            canvas2.drawText(strPaint, x, y, paint);

            paint.setXfermode(xfermode);
            paint.setColor(Color.WHITE);
            RectF oval2 = new RectF(0, 0, getWidth() * progress / 100, getHeight());
            canvas2.drawRect(oval2, paint);

            canvas.drawBitmap(bitmap2, 0, 0, null);

            paint.setXfermode(null);

            if (!bitmap.isRecycled())
            {
                bitmap.isRecycled();
            }
            if (!bitmap2.isRecycled())
            {
                bitmap2.recycle();
            }

        }

    }

    /**
     * Maps each state code to a string resource; codes outside the listed ones fall back to the
     * start string, as 101 and 103 do.
     */
    private String getStateText(int state)
    {
        String text;

        switch (state)
        {
            case 101:
                text = getResources().getString(R.string.start);
                break;
            case 102:
                new DecimalFormat("#0.00");
                text = getResources().getString(R.string.pause);
                break;
            case 103:
                text = getResources().getString(R.string.start);
                break;
            case 104:
                text = getResources().getString(R.string.setup);
                break;
            case 105:
                text = getResources().getString(R.string.error);
                break;
            case 106:
                text = getResources().getString(R.string.pending);
                break;
            case 107:
                text = getResources().getString(R.string.open);
                break;
            case 108:
                text = getResources().getString(R.string.update);
                break;
            case 1010:
                text = getResources().getString(R.string.visit);
                break;
            case 1011:
                text = getResources().getString(R.string.buy);
                break;
            default:


                text = getResources().getString(R.string.start);
                break;
        }
        return text;
    }

    private Bitmap getStateBitmap(int state)
    {
        Bitmap bitmap = null;

        switch (state)
        {

        }

        return bitmap;
    }

    /**
     * Works from the icon width iw, the text bound center tw and a margin converted by dpToPx.
     * With iw 40, tw 30 and a margin that converts to 10 px, total is 10 + 40 + 60 = 110. That
     * gives 55 - 40 - 5 = 10 when subtractMargin is true and 15 otherwise.
     */
    private float computeOffset(float iw, float tw, float margin, boolean subtractMargin)
    {

        float ret;
        float total = CommonUtils.dpToPx(context, margin) + iw + tw * 2;

        if (subtractMargin)
        {
            ret = total / 2 - iw - margin;
        } else
        {
            ret = total / 2 - iw;
        }
        return ret;
    }

    /**
     * Returns the label from the latest draw, or null before the first draw.
     */
    public String getmText()
    {
        return text;
    }

    public void setTextSize(float textSize)
    {
        // Changes only the shared paint, not textSizeDp, and requests no redraw, so the new size
        // appears at the next onDraw.
        paint.setTextSize(CommonUtils.spToPx(context, textSize));
    }

}
