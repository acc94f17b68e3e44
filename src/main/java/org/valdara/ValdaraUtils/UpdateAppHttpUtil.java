/*
 * Provides the download step of an app-update library's HttpManager through FileDownloader.
 * download creates a task that writes to the given path and starts it at once. Its listener
 * reports connection, progress fractions, completion and errors to the library's FileCallback. On
 * completion the path is also saved in the application's preferences.
 */
package org.valdara.ValdaraUtils;

import android.support.annotation.NonNull;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

import org.valdara.ValdaraLogic.ValdaraApplication;

public class UpdateAppHttpUtil implements HttpManager{

    /**
     * Log tag for the progress and completion messages below.
     */
    private String TAG = UpdateAppHttpUtil.class.getSimpleName();

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {

    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {

    }

    /**
     * path is both the FileDownloader target and the file later handed to the callback; fileName
     * appears only in the log line.
     */
    @Override
    public void download(@NonNull String url, @NonNull final String path, @NonNull final String fileName, @NonNull final FileCallback callback) {
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                    }
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        // onBefore is signalled on connection, after the task has started, not at
                        // pending.
                        callback.onBefore();
                    }
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.d(TAG," progress  soFarBytes = "+soFarBytes+" totalBytes = "+totalBytes);
                        // The fraction is soFar over total, e.g. 2500 of 10000 bytes gives 0.25. A
                        // totalBytes of 0 gives NaN or Infinity from float division instead of an
                        // exception.
                        callback.onProgress((float) soFarBytes / (float) totalBytes, totalBytes);
                    }
                    @Override
                    protected void blockComplete(BaseDownloadTask task) throws Throwable {
                        super.blockComplete(task);
                    }
                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        super.retry(task, ex, retryingTimes, soFarBytes);
                    }
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtil.d(TAG," completed  path = "+path+" path = "+fileName);
                        // Stores the finished download's path under "apkPath" so it can be read
                        // back later; the File passed on wraps that same path.
                        ValdaraApplication.getPreferences().putString("apkPath", path);
                        File file = new File(path);
                        callback.onResponse(file);
                    }
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                    @Override
                    protected void error(BaseDownloadTask task, Throwable throwable) {
                        // Only the localized message reaches the callback, and it can be null when
                        // the Throwable has no message.
                        callback.onError(throwable.getLocalizedMessage());
                    }
                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }
}
