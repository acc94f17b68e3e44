/*
 * Glide module that changes only the disk cache's location and size. registerComponents adds
 * nothing, so Glide's default components stay.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Puts Glide's disk cache in the app's external Pictures directory when it is available.
 */
public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // getExternalFilesDir returns null when external storage is unavailable, and Glide's
        // default disk cache is kept then.
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir != null) {
            // 1024 * 1024 * 100 is 104,857,600 bytes, a 100 MiB cap.
            builder.setDiskCache(new DiskLruCacheFactory(picturesDir.getAbsolutePath(), 1024 *
                    1024 * 100));
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry
            registry) {

    }
}
