package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 悬浮球的圆形底：半透明白色圆盘加一圈蓝色描边。
 */
public class CircleProgressView extends View {

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.parseColor("#CCFFFFFF"));
        ringPaint.setColor(Color.parseColor("#3F7FE5"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2;
        canvas.drawCircle(cx, cy, radius, discPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
