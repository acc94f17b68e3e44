package org.valdara.ValdaraUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps for the share pictures: a drawable's, and a picture with the QR code put into its
 * frame.
 */
public class BitmapUtils {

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
