/*
 * Image view that clips its drawing to a rectangle whose four corners are rounded separately.
 * initAttributes reads a shared radius and four corner radii from the styleable attributes, and
 * each corner left at 0 takes the shared radius. onLayout caches the view size. onDraw builds a
 * closed path from those values and clips the canvas to it before the image is drawn. If corners
 * on opposite sides would not fit the cached size, the image is drawn unclipped.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import org.valdara.R;

public class CustomRoundAngleImageView extends AppCompatImageView
{

    /**
     * Set in onLayout; both are 0 before the first layout, and then the height test in onDraw
     * fails, so no clipping happens.
     */
    float width, height;
    private int radius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private int topRightRadius;
    private int topLeftRadius;

    /**
     * Default for absent attributes. Because it is 0, a corner explicitly given 0 also counts as
     * unset and takes the shared radius: radius 20 with topLeft 0 yields a 20 px top-left corner.
     */
    private int unset=0;

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    public CustomRoundAngleImageView(Context context)
    {
        this(context,null);
        initAttributes(context,null);
    }

    public CustomRoundAngleImageView(Context context,AttributeSet attrs)
    {
        this(context,attrs,0);
        initAttributes(context,attrs);
    }

    private void initAttributes(Context context,AttributeSet attrs)
    {

        // Canvas.clipPath is not supported under hardware acceleration below API 18, so older
        // devices render this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.Custom_Round_Image_View);

        // Values are read by styleable index and truncated to whole pixels.
        radius = typedArray.getDimensionPixelOffset(2, unset);
        topLeftRadius = typedArray.getDimensionPixelOffset(1, unset);
        topRightRadius = typedArray.getDimensionPixelOffset(4, unset);
        bottomRightRadius = typedArray.getDimensionPixelOffset(3, unset);
        bottomLeftRadius = typedArray.getDimensionPixelOffset(0, unset);

        if (unset == topLeftRadius)
        {
            topLeftRadius = radius;
        }
        if (unset == topRightRadius)
        {
            topRightRadius = radius;
        }
        if (unset == bottomRightRadius)
        {
            bottomRightRadius = radius;
        }
        if (unset == bottomLeftRadius)
        {
            bottomLeftRadius = radius;
        }

        typedArray.recycle();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        // Sum of the larger left corner and the larger right corner, which is the width the
        // corners need. Left corners 30 and 10 with right corners 20 and 50 give 30 + 50 = 80,
        // which fits a width of 100.
        int maxTopRadius = Math.max(topLeftRadius, bottomLeftRadius)
                + Math.max(topRightRadius, bottomRightRadius);

        int maxLeftRadius = Math.max(topLeftRadius, topRightRadius)
                + Math.max(bottomLeftRadius, bottomRightRadius);

        // The width may equal the needed sum, but the height must exceed it.
        if(width >= maxTopRadius && height > maxLeftRadius)
        {
            Path pathImage = new Path();

            pathImage.moveTo(topLeftRadius,0);

            pathImage.lineTo(width - topRightRadius,0);
            // Each quadTo uses the rectangle's corner as its control point, so corners are
            // quadratic curves close to, but not exactly, circular arcs.
            pathImage.quadTo(width,0,width,topRightRadius);

            pathImage.lineTo(width,height - bottomRightRadius);
            pathImage.quadTo(width,height,width - bottomRightRadius,height);

            pathImage.lineTo(bottomLeftRadius,height);
            pathImage.quadTo(0,height,0,height - bottomLeftRadius);

            pathImage.lineTo(0,topLeftRadius);
            pathImage.quadTo(0,0,topLeftRadius,0);
            canvas.clipPath(pathImage);
        }
        // Drawn after clipping, so only the area inside the path shows.
        super.onDraw(canvas);

    }
}
