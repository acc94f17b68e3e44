/*
 * Keeps download records loaded from a database controller in a list, and the live
 * BaseDownloadTask objects in a map keyed by task id. Screens attach view holders and callbacks to
 * a task under an integer tag slot through updateViewHolder. The listener from
 * getTaskDownloadListener then passes each FileDownloader event to whatever is stored in tag slots
 * 0 to 9. onCreate binds the FileDownloader service and registers a connection listener that asks
 * the activity to refresh, and onDestroy removes that listener and empties the task map. addTask
 * skips duplicates by the id FileDownloadUtils derives from url and path, then writes the new
 * record to the database and the list.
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

import org.valdara.ValdaraDB.TasksManagerDBController;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;

public class TasksManager {

    /**
     * One method for each FileDownloader stage: pending, started, connected, progress, error,
     * paused and completed.
     */
    public interface TaskDownloadCallable {

        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void started(BaseDownloadTask task);
        void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);
        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void error(BaseDownloadTask task, Throwable e);
        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);
        void completed(BaseDownloadTask task);
    }

    /**
     * INSTANCE is built the first time getImpl touches this class, so the constructor and its
     * database load run once for the process.
     */
    private static final class HolderClass {
        private static final TasksManager INSTANCE = new TasksManager();
    }

    /**
     * Source of truth for stored records: addTask, updateTaskStatus and deleteTask all go through
     * it.
     */
    private TasksManagerDBController dbController;
    /**
     * Positions used by get(position) and getTaskCounts refer to this list, in the order
     * getAllTasks returned the records, with later additions appended.
     */
    private List<TasksManagerModel> modelList;
    // 用该对象进行界面View的监听
    private SparseArray<BaseDownloadTask> taskSparseArray;

    /**
     * Loads every stored task up front, so counts and positions are ready before any screen asks
     * for them.
     */
    private TasksManager() {
        taskSparseArray = new SparseArray<>();
        dbController = new TasksManagerDBController();
        modelList = dbController.getAllTasks();
    }

    /**
     * Reloads only when the list already holds records; if it is null or empty, nothing is reread
     * from the database. The old list object is emptied before the new one replaces it.
     */
    public void refresh() {
        if (modelList != null && modelList.size() > 0) {
            modelList.clear();
            modelList = dbController.getAllTasks();
        }
    }

    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * The service is bound and the listener registered only while the service is disconnected. A
     * second call after connection leaves the earlier listener and its activity reference in
     * place. At most two downloads use the network at once.
     */
    public void onCreate(final WeakReference<MainActivity> activityWeakReference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            FileDownloader.getImpl().setMaxNetworkThreadCount(2);
            registerServiceConnectionListener(activityWeakReference);
        }
    }

    /**
     * Keyed by task.getId(); a later task with the same id replaces the earlier one.
     */
    public void addTaskForViewHolder(final BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    public BaseDownloadTask getTask(int id) {
        return taskSparseArray.get(id);
    }

    /**
     * finishTaskFlag chooses the tag slot on the task. The download listener reads only slots 0 to
     * 9, so a holder stored under, say, flag 12 never receives events. If no task is registered
     * for id, nothing is stored, so addTaskForViewHolder must come first.
     */
    public void updateViewHolder(final int id, final RecyclerView.ViewHolder holder, final int finishTaskFlag, final DownloadTaskManager.TaskDownloadCallback taskDownloadCallable) {
        final BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return;
        }
        // The first caller for a slot creates its TaskHolder; later callers for the same slot add
        // to that one holder.
        if (task.getTag(finishTaskFlag) == null) {
            TaskHolder taskHolder = new TaskHolder();
            taskHolder.add(holder, taskDownloadCallable);
            task.setTag(finishTaskFlag, taskHolder);
        } else {
            ((TaskHolder) task.getTag(finishTaskFlag)).add(holder, taskDownloadCallable);
        }
    }

    /**
     * Visits every registered task and calls clear on the TaskHolder in the given slot, skipping
     * tasks with nothing in that slot; the tasks themselves stay in the map.
     */
    public void clearViewHolder(final int finishTaskFlag) {
        for (int i = 0; i < taskSparseArray.size(); i++) {
            BaseDownloadTask task = taskSparseArray.get(taskSparseArray.keyAt(i));
            if (task == null) {
                continue;
            }
            if (task.getTag(finishTaskFlag) == null) {
                continue;
            }
            ((TaskHolder) task.getTag(finishTaskFlag)).clear();
        }
    }

    /**
     * Same walk as clearViewHolder, but calls clearList on each holder in the slot.
     */
    public void clearList(final int finishTaskFlag) {
        for (int i = 0; i < taskSparseArray.size(); i++) {
            BaseDownloadTask task = taskSparseArray.get(taskSparseArray.keyAt(i));
            if (task == null) {
                continue;
            }
            if (task.getTag(finishTaskFlag) == null) {
                continue;
            }
            ((TaskHolder) task.getTag(finishTaskFlag)).clearList();
        }
    }

    /**
     * Drops only the id-to-task entries; tags already set on those task objects are not touched
     * here.
     */
    public void releaseTask() {
        taskSparseArray.clear();
    }

    /**
     * Remembered so the same instance can be removed before a replacement is added, and again in
     * onDestroy.
     */
    private FileDownloadConnectListener listener;

    /**
     * Removing the previous listener first keeps this manager at one registered connection
     * listener.
     */
    private void registerServiceConnectionListener(final WeakReference<MainActivity> activityWeakReference) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }

        listener = new FileDownloadConnectListener() {

            // The activity is held weakly, so once it is gone the event is ignored; connecting and
            // disconnecting both end in the same postNotifyDataChanged call.
            @Override
            public void connected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }
                activityWeakReference.get().postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }
                activityWeakReference.get().postNotifyDataChanged();
            }
        };

        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    /**
     * Setting the field to null means a later registerServiceConnectionListener skips its removal
     * step.
     */
    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * @return whether the FileDownloader service has already connected, you can directly start the task.
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * position indexes modelList directly; a value outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public TasksManagerModel get(int position) {
        return modelList.get(position);
    }

    /**
     * Linear scan that returns the first record with a matching id, or null when none matches.
     */
    public TasksManagerModel getById(int id) {
        for (TasksManagerModel model : modelList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * @see FileDownloader#getStatus(int, String)
     */
    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    /**
     * @see FileDownloader#getTotal(int)
     */
    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     * @see FileDownloader#getSoFar(int)
     */
    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * Counts stored records, not the live tasks in the sparse array.
     */
    public int getTaskCounts() {
        return modelList.size();
    }

    /**
     * The save path comes from createPath, so an empty url gives a null path and the overload
     * below returns null.
     */
    public TasksManagerModel addTask(final String url, final String name, final String group, final String description, final String image, int type) {
        return addTask(url, name, group, createPath(url), description, image, type);
    }

    /**
     * Returns null when url or path is empty. For the same url and path, generateId yields the
     * same id, so a second call returns the existing record without touching the database. A
     * record is appended to the list only when the database controller returns one.
     */
    public TasksManagerModel addTask(final String url, final String name, final String group, final String path, final String description, final String image, int type) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        final int id = FileDownloadUtils.generateId(url, path);
        TasksManagerModel model = getById(id);
        if (model != null) {
            return model;
        }
        TasksManagerModel taskManager = dbController.addTask(url, path, name, group, description, image, type);
        if (taskManager != null) {
            modelList.add(taskManager);
        }
        return taskManager;
    }

    /**
     * Returns null for an empty url; otherwise FileDownloader's default save location for that
     * url.
     */
    public String createPath(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    public void updateTaskStatus(final int id) {
        dbController.updateTaskStatus(id);
    }

    /**
     * The database row goes first, then the list entry; when the id is not in the list, getById
     * gives null and no record is removed from the list.
     */
    public void deleteTask(final int id) {
        dbController.deleteTask(id);
        modelList.remove(getById(id));
    }

    /**
     * getImpl returns this same singleton, so the map being released is this instance's own.
     */
    public void onDestroy() {
        unregisterServiceConnectionListener();
        TasksManager.getImpl().releaseTask();
    }

    /**
     * Each call builds a new listener. Every handler calls super first, then goes through tag
     * slots 0 to 9 in order. For each slot, the view-holder listeners run before the callback
     * list.
     */
    public FileDownloadListener getTaskDownloadListener() {
        return new FileDownloadSampleListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                // Slots 0 to 9 are the only ones read; empty slots are skipped.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        // Each view holder's registered listener is looked up by key and given the
                        // same arguments.
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).pending(task, soFarBytes, totalBytes);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.pending(task, soFarBytes, totalBytes);
                        }
                    }
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                // Same slot walk as pending, forwarding only the task.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).started(task);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.started(task);
                        }
                    }
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                // Forwards etag and isContinue unchanged, along with the byte counts.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).connected(task, etag, isContinue, soFarBytes, totalBytes);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        }
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Called repeatedly during a download, so every registered holder and callback
                // sees each progress update.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).progress(task, soFarBytes, totalBytes);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.progress(task, soFarBytes, totalBytes);
                        }
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // The same Throwable instance reaches every listener and callback.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).error(task, e);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.error(task, e);
                        }
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).paused(task, soFarBytes, totalBytes);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.paused(task, soFarBytes, totalBytes);
                        }
                    }
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Completion goes through the same slot walk; nothing here removes the task from
                // the map or clears its holders.
                for (int i = 0; i <= 9; i++) {
                    TaskHolder taskHolder = (TaskHolder) task.getTag(i);
                    if (taskHolder != null) {
                        for (RecyclerView.ViewHolder viewHolder : taskHolder.getFileDownloadListenerMap().keySet()) {
                            taskHolder.getFileDownloadListenerMap().get(viewHolder).completed(task);
                        }
                        for (DownloadTaskManager.TaskDownloadCallback taskDownloadCallable : taskHolder.getTaskDownloadCallableList()) {
                            taskDownloadCallable.completed(task);
                        }
                    }
                }
            }
        };
    }
}
