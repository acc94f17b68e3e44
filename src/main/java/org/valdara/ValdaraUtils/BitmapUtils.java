package org.valdara.ValdaraUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmaps for the share pictures: a view's image, a drawable's, and a picture with the QR code
 * put into its frame.
 */
public class BitmapUtils {

    /**
     * What the view shows now; a view that has not been laid out yet is measured at its own size
     * first.
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A copy of background with overlay scaled into the frame left, top, right, bottom; without
     * an overlay the copy is returned as it is.
     */
    public static Bitmap composeBitmap(Bitmap background, Bitmap overlay, int left, int top, int right, int bottom) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            new Canvas(result).drawBitmap(overlay, null, new Rect(left, top, right, bottom), null);
        }
        return result;
    }
}
