/*
 * Stand-in for HttpManager of the AppUpdate library (com.vector.update_app), which no registry
 * serves: the app's own HTTP client that UpdateAppManager downloads through.
 */
package com.vector.update_app;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface HttpManager extends Serializable {
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url to path (file name fileName) and reports through callback. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface FileCallback {
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }

    /** What asyncGet and asyncPost would answer to: the app implements them empty and never calls them. */
    interface Callback {
    }
}
