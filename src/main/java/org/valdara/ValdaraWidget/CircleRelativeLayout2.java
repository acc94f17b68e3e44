package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆形底色的 RelativeLayout：在子 View 下面画一个实心圆，并在圆边上从顶端顺时针画一段角度为
 * angle 的弧。颜色按 0xRRGGBB 给出，画时不透明。
 */
public class CircleRelativeLayout2 extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color = Color.parseColor("#3F7FE5");
    private int arcColor = Color.WHITE;
    private float angle;

    public CircleRelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setColor(int color) {
        this.color = color | 0xFF000000;
        invalidate();
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public void setAngleAndArcColor(float angle, int arcColor) {
        this.angle = angle;
        this.arcColor = arcColor | 0xFF000000;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        if (angle != 0) {
            float stroke = radius / 8;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(arcColor);
            oval.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
            canvas.drawArc(oval, -90, angle, false, paint);
        }
        super.onDraw(canvas);
    }
}
