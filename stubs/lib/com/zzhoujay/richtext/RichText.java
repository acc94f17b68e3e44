/*
 * Stand-in for RichText (com.zzhoujay.richtext), which no registry serves. The app only sets the
 * image cache up and clears a screen's rich texts; it renders none, so the cache folder is made
 * and nothing is ever bound to a screen to clear.
 */
package com.zzhoujay.richtext;

import android.content.Context;

import java.io.File;

public class RichText {

    /** Makes the folder for cached images under the app's cache folder. */
    public static void initCacheDir(Context context) {
        new File(context.getCacheDir(), "richText").mkdirs();
    }

    /** Clears the rich texts bound to tag: none are ever bound. */
    public static void clear(Object tag) {
    }
}
