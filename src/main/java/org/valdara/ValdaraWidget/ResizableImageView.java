/*
 * Measures its height from the width the layout gives and the image's aspect ratio, so the whole
 * image fits at that width without stretching.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度随布局，高度按图片的宽高比算出，整张图不变形地显示。
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A missing drawable or one with no positive intrinsic size gives no ratio, so normal
        // ImageView measurement applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates, and the height spec is ignored: a 1080 px width with a
        // 400×300 image gives 1080*300/400 = 810 px.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
