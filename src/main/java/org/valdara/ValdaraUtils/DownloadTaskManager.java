/*
 * Keeps one app-wide registry of active FileDownloader tasks keyed by task id, together with the
 * list of unfinished download records loaded from TasksDbController. It also fans each task's
 * download events out to UI listeners and callbacks. Screens attach to a task with bindHolder,
 * which stores a TaskHolder in one of the task's tag slots. The listener from
 * createDispatchListener then reads tag slots 0 to 9 on every event and forwards it to each
 * registered ViewHolder listener and TaskDownloadCallback. connectService binds the download
 * service and registers a connect listener that refreshes MainActivity. release unregisters that
 * listener and drops all tasks.
 */
package org.valdara.ValdaraUtils;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.db.TasksDbController;

public class DownloadTaskManager {

    /**
     * The one service connect listener registered by this manager, kept so it can be removed
     * before a new one is added and on release.
     */
    private FileDownloadConnectListener connectListener;

    private TasksDbController database;
    /**
     * Unfinished download records loaded from the database; getModelAt, getModelCount and
     * findModelById all read this list, and findOrAddModel appends to it.
     */
    private List<TasksManagerModel> models;

    /**
     * Live download tasks keyed by their FileDownloader id, so a task and the TaskHolders in its
     * tags can be looked up by id.
     */
    private SparseArray<BaseDownloadTask> tasks;

    /**
     * Runs once, through SingletonHolder, and fills models from the database at that point.
     */
    private DownloadTaskManager() {
        this.tasks = new SparseArray<>();
        this.database = new TasksDbController();
        this.models = database.getUnfinishedTasks();
    }

    // 重新从数据库中取出下载的项目（仅在当前列表非空时）
    public void reloadModels(){
        if (null != models && models.size() > 0) {
            // The old list is emptied before being replaced, so any caller still holding the old
            // list reference sees it empty.
            models.clear();
            models = database.getUnfinishedTasks();
        }
    }

    /**
     * The nested holder class is loaded only on first access, which creates the instance lazily
     * without explicit locking.
     */
    public static DownloadTaskManager getInstance() {
        return DownloadTaskManager.SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing if the service is already connected, so repeated calls neither rebind nor
     * register a second listener.
     */
    public void connectService(WeakReference<MainActivity> reference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            // Caps the service at two parallel network threads; this is set only on the first bind
            // from this method.
            FileDownloader.getImpl().setMaxNetworkThreadCount(2);
            registerConnectListener(reference);
        }
    }

    /**
     * A later task with the same id replaces the earlier one in the registry.
     */
    public void addTask(final BaseDownloadTask task) {
        tasks.put(task.getId(), task);
    }

    public void removeTask(final int id) {
        tasks.remove(id);
    }

    public BaseDownloadTask getTask(final int id) {
        return tasks.get(id);
    }

    /**
     * Silently ignored if no task with this id has been added. The tag should be 0 to 9, because
     * the dispatch listener reads only those slots.
     */
    public void bindHolder(final int id, final RecyclerView.ViewHolder holder, int tag, TaskDownloadCallback taskDownloadCallable) {
        BaseDownloadTask task = tasks.get(id);
        if (null == task) {
            return;
        }

        // The first bind on a tag creates the TaskHolder; later binds on the same tag reuse it, so
        // several holders can share one task and tag.
        if (null == task.getTag(tag)) {
            TaskHolder taskHolder = new TaskHolder();
            taskHolder.add(holder, taskDownloadCallable);
            task.setTag(tag, taskHolder);
        } else {
            ((TaskHolder)task.getTag(tag)).add(holder, taskDownloadCallable);
        }
    }

    /**
     * Calls clear on the TaskHolder in the given tag slot of every registered task; tasks without
     * a holder in that slot are skipped.
     */
    public void clearHolders(final int tag) {
        BaseDownloadTask task;
        for (int i = 0; i < tasks.size(); i++) {
            task = tasks.get(tasks.keyAt(i));
            if (null == task) {
                continue;
            }

            if (null != task.getTag(tag)) {
                ((TaskHolder)task.getTag(tag)).clear();
            }
        }
    }

    /**
     * Same walk as clearHolders, but calls clearList on each holder instead.
     */
    public void clearHolderList(final int tag) {
        BaseDownloadTask task;
        for (int i = 0; i < tasks.size(); i++) {
            task = tasks.get(tasks.keyAt(i));
            if (null == task) {
                continue;
            }

            if (null != task.getTag(tag)) {
                ((TaskHolder)task.getTag(tag)).clearList();
            }
        }
    }

    public void clearTasks() {
        tasks.clear();
    }

    private void registerConnectListener(WeakReference<MainActivity> reference) {
        // Removes any previous listener first, so only the newest activity reference gets
        // connection callbacks.
        if (null != connectListener) {
            FileDownloader.getImpl().removeServiceConnectListener(connectListener);
        }

        // 为单例的DownloadTaskManager注册下载的连接监听器
        connectListener = new FileDownloadConnectListener() {
            // 这两个方法都调用了postNotifyDataChanged
            @Override
            public void connected() {
                // The activity is held weakly, so once it has been collected the callback just
                // returns instead of touching a dead screen.
                if (null == reference || null == reference.get()) {
                    return;
                }

                reference.get().postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                if (null == reference || null == reference.get()) {
                    return;
                }

                reference.get().postNotifyDataChanged();

            }
        };

        // Both connect and disconnect lead to postNotifyDataChanged on the activity, so its list
        // can redraw the service state.
        FileDownloader.getImpl().addServiceConnectListener(connectListener);
    }

    /**
     * Called from release; afterwards connectService can register a fresh listener only if the
     * service is found disconnected.
     */
    private void unregisterConnectListener() {
        FileDownloader.getImpl().removeServiceConnectListener(connectListener);
        connectListener = null;
    }

    public boolean isServiceConnected() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Valid indexes run from 0 to getModelCount() minus 1; anything else throws from List.get.
     */
    public TasksManagerModel getModelAt(int i) {
        return models.get(i);
    }

    /**
     * Linear scan over the loaded models; returns null if none matches, including ids that
     * removeModel marked finished but that are still in the list.
     */
    public TasksManagerModel findModelById(int id) {
        for (TasksManagerModel model : models)
            if (model.getId() == id)
                return model;
        return null;
    }

    /**
     * These three getters pass straight through to FileDownloader, so they report the service's
     * view of the task, not the stored model.
     */
    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotalBytes(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFarBytes(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getModelCount() {
        return models.size();
    }

    /**
     * Uses the library's default save file for the url as the path, so the same url always maps to
     * the same path and id.
     */
    public TasksManagerModel addModel(String url, String icon, String name, String size, String packageName, int versionCode) {
        return findOrAddModel(url, icon, name, getDefaultSavePath(url), size, packageName,versionCode);
    }

    public TasksManagerModel findOrAddModel(String url, String icon, String name, String path, String size, String packageName, int versionCode) {
        // An empty url or path yields null and writes nothing to the database.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path))
            return null;

        // The id comes from url and path together, so adding the same pair twice returns the
        // existing model rather than a duplicate record.
        final TasksManagerModel foundModel = findModelById(FileDownloadUtils.generateId(url, path));
        if (null != foundModel) {
            return foundModel;
        }

        // 将任务保存到数据库中！
        final TasksManagerModel model = database.saveTask(url, path, icon, name, size,packageName,versionCode);
        // A null result from saveTask is returned to the caller without being added to models.
        if (null != model) {
            models.add(model);
        }
        return model;
    }

    /**
     * Returns null for an empty url instead of asking the library for a path.
     */
    public String getDefaultSavePath(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    /**
     * Only marks the record finished in the database; the in-memory models list keeps it until it
     * is reloaded.
     */
    public void removeModel(int id) {
        database.markFinished(id);
    }


    /**
     * Models are not cleared here; only the connect listener and the task registry are dropped.
     */
    public void release() {
        unregisterConnectListener();
        clearTasks();
    }

    private static final class SingletonHolder {
        private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
    }

    /**
     * The returned listener should be set on each task, since it reads that task's tag slots to
     * find the screens bound to it.
     */
    public FileDownloadListener createDispatchListener() {
        return new FileDownloadSampleListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);

                // Slots 0 to 9 are checked in order; an empty slot is skipped, so a task bound to
                // only some screens still dispatches to those.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    // ViewHolder listeners in a slot are called before that slot's
                    // TaskDownloadCallbacks, for this event and every one below.
                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).pending(task, soFarBytes, totalBytes);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.pending(task, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).started(task);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.started(task);
                    }
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).progress(task, soFarBytes, totalBytes);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.progress(task, soFarBytes, totalBytes);
                    }
                }
            }

            // The throwable is passed unchanged to every bound listener and callback, so each
            // decides how to show the failure.
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).error(task, e);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.error(task, e);
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).paused(task, soFarBytes, totalBytes);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.paused(task, soFarBytes, totalBytes);
                    }
                }
            }

            // Completion is only forwarded here; removing the task or marking its record finished
            // is left to the receivers.
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder)task.getTag(i);

                    if (null == taskHolder) {
                        continue;
                    }

                    for (RecyclerView.ViewHolder vh : taskHolder.getFileDownloadListenerMap().keySet()) {
                        taskHolder.getFileDownloadListenerMap().get(vh).completed(task);
                    }

                    for (TaskDownloadCallback callable : taskHolder.getTaskDownloadCallableList()) {
                        callable.completed(task);
                    }
                }
            }
        };
    }

    /**
     * Mirrors the lifecycle methods of FileDownloadSampleListener, so non-UI code can follow a
     * task through bindHolder without being a ViewHolder.
     */
    public interface TaskDownloadCallback {
        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void started(BaseDownloadTask task);
        void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void error(BaseDownloadTask task, Throwable e);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void completed(BaseDownloadTask task);
    }
}
