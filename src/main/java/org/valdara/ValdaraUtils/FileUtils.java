package org.valdara.ValdaraUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files picked through Uris.
 */
public class FileUtils {

    /**
     * The file behind uri: its own path for a file Uri, the media store's path for a content Uri,
     * else a copy in the cache directory; null when it can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && c.getString(data) != null) {
                    return c.getString(data);
                }
                int display = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (display >= 0 && c.getString(display) != null) {
                    name = c.getString(display);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.error("FileUtils", "query " + uri + ": " + e);
        }
        File copy = new File(context.getCacheDir(), name == null ? "picked" : new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
