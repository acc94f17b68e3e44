/*
 * Stand-in for ImageLoader of the banner library 1.4 (com.youth.banner.loader), which no registry
 * serves: Banner asks it to draw each page's image into the page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
