/*
 * View that paints a fixed black rounded square with a gray drop shadow, offset down and to the
 * right, at the top-left of its bounds.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomShadowView extends View
{

    private Paint paint = new Paint();

    public CustomShadowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        //Canvas 硬件加速下不支持阴影等一些方法，需要关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        //绘制一个圆角矩形
        //Paint的阴影方法
        //blur 阴影的模糊范围
        //dx  沿x轴的偏移
        //dy 沿y轴的偏移
        paint.setShadowLayer(10,15,15,Color.GRAY);
        // Size 200 and corner radius 75 are raw pixels, independent of the view's bounds. With
        // blur 10 and offset 15, the shadow reaches about 225 px, so a smaller view crops it.
        canvas.drawRoundRect(new RectF(0,0,200,200),75,75,paint);
    }
}
