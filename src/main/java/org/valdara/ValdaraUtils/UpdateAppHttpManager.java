/*
 * Implements the update library's HttpManager by downloading the update file with FileDownloader,
 * leaving the GET and POST requests as empty bodies. download builds a task and maps its events
 * onto the library's FileCallback: connection calls onBefore, progress reports a fraction,
 * completion saves the path in preferences and returns the file, and errors return the message.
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

/**
 * 用于在线更新下载，使用FileDownloader进行下载
 */

public class UpdateAppHttpManager implements HttpManager {
    private String TAG = "UpdateAppHttpUtil";

    /**
     * Empty bodies mean neither call ever invokes its callback.
     */
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {

    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {

    }

    @Override
    public void download(@NonNull String url, @NonNull final String path, @NonNull final String fileName, @NonNull final FileCallback callback) {
        // path is handed to setPath as the target file; fileName is used only in the completion
        // log line.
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
                        // onBefore is signalled on connection rather than on start, so it follows
                        // the server's reply.
                        callback.onBefore();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.debug(TAG," progress  soFarBytes = "+soFarBytes+" totalBytes = "+totalBytes);
                        // The fraction is computed in float, so 512 of 2048 bytes gives 0.25
                        // rather than the 0 integer division would give.
                        callback.onProgress((float)soFarBytes/totalBytes, totalBytes);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) throws Throwable {
                        super.blockComplete(task);
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                        super.retry(task, ex, retryingTimes, soFarBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtils.debug(TAG," completed  path = "+path+" path = "+fileName);
                        // 保存安装包的路径
                        ValdaraApplication.getPreferences().putString("apkPath", path);
                        // The path is stored under the key apkPath before the callback runs, so a
                        // reader of that preference sees it once onResponse is called.
                        File file = new File(path);
                        callback.onResponse(file);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Only the localized message is passed on; the throwable itself is
                        // dropped.
                        callback.onError(e.getLocalizedMessage());
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                })
                .start();
    }

}
