package org.valdara.ValdaraUtils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.valdara.ValdaraUI.ValdaraActivity.UgcActivity;

/**
 * Files picked through Uris.
 */
public class FileUtils {

    /**
     * The path of the file behind uri, as UgcActivity.getFileByUri finds it; null when it finds none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        File file = UgcActivity.getFileByUri(uri, context);
        return file == null ? null : file.getPath();
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
