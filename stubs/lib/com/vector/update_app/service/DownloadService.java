/*
 * Stand-in for DownloadService of the AppUpdate library (com.vector.update_app.service), which no
 * registry serves. Here UpdateAppManager downloads directly (no Android service); this holds the
 * callback that reports the download.
 */
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {

    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** @return true to install the downloaded APK */
        boolean onFinish(File file);

        void onError(String msg);

        /** @return true when the caller installs the APK itself */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
