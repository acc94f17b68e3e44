/*
 * Loads a drawable resource by id through the support library's ContextCompat, which takes the
 * context as its first argument.
 */
package org.valdara.ValdaraWidget.FloatBall.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtils {

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }
}
