/*
 * Stand-in for UpdateAppBean of the AppUpdate library (com.vector.update_app), which no registry
 * serves: what UpdateAppManager.download downloads (the APK's URL), where to (the target path),
 * through which HttpManager.
 */
package com.vector.update_app;

import java.io.Serializable;

public class UpdateAppBean implements Serializable {
    private String apkFileUrl;
    private String targetPath;
    private HttpManager httpManager;

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public UpdateAppBean setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return this;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    /** The stand-in shows no notification of its own; progress goes to the DownloadCallback. */
    public void dismissNotificationProgress(boolean dismiss) {
    }

    String getApkFileUrl() {
        return apkFileUrl;
    }

    String getTargetPath() {
        return targetPath;
    }

    HttpManager getHttpManager() {
        return httpManager;
    }
}
