/*
 * Shows one row per download task held by the DownloadTaskManager singleton and keeps each row's
 * progress bar, status text and action button in step with its download. bindItem reads the model
 * at a position, asks the manager for the task's status, registers the row with taskListener
 * through bindHolder under key 2, and then draws the row with showDownloading, showStatus or
 * showCompleted. taskListener takes download callbacks, reads the TaskHolder stored on the task
 * under tag key 2, and updates every registered row whose taskId matches the task. On error, pause
 * or completion it also removes the task from the manager. One shared click listener chooses
 * pause, start or install from the action button's current text.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.Iterator;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class TaskItemAdapter extends RecyclerView.Adapter {
    private String logTag = "TaskItemAdapter";

    /**
     * Built on first use by getClickListener and then shared by every row's action button.
     */
    private View.OnClickListener clickListener;
    /**
     * Used as the context for icon loading, the detail screen, the network dialog, Wi-Fi settings
     * and APK installation.
     */
    private Activity activity;

    /**
     * Receives the download callbacks for every row registered through bindHolder. Each method
     * first recovers the task's TaskHolder and does nothing if it is absent. It then matches rows
     * by taskId, because a recycled row may now show a different task.
     */
    private DownloadTaskManager.TaskDownloadCallback taskListener = new DownloadTaskManager.TaskDownloadCallback() {
        // Reads the task's tag under key 2, the same key that bindItem and startTask pass to
        // bindHolder. It gives null when no holder was stored, and each caller checks for that.
        private TaskHolder getTaskHolder(BaseDownloadTask task) {
            return (TaskHolder) task.getTag(2);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            // The registered view holders are the keys of the holder's listener map. Every key
            // whose taskId equals the task id is redrawn, so two rows bound to one task both
            // update.
            Iterator<RecyclerView.ViewHolder> iterator = taskHolder.getFileDownloadListenerMap().keySet().iterator();
            while (iterator.hasNext()) {
                TaskItemViewHolder holder = (TaskItemViewHolder) iterator.next();
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " pending  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.showDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
                }
            }
        }

        // Only checks for a holder and changes no row, so the row keeps what pending or connected
        // last drew.
        @Override
        public void started(BaseDownloadTask task) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            Iterator<RecyclerView.ViewHolder> iterator = taskHolder.getFileDownloadListenerMap().keySet().iterator();
            while (iterator.hasNext()) {
                TaskItemViewHolder holder = (TaskItemViewHolder) iterator.next();
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " connected  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.showDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            Iterator<RecyclerView.ViewHolder> iterator = taskHolder.getFileDownloadListenerMap().keySet().iterator();
            while (iterator.hasNext()) {
                TaskItemViewHolder holder = (TaskItemViewHolder) iterator.next();
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " progress  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.showDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
                }
            }
        }

        // The error callback carries no byte counts, so the row's bar uses the task's large-file
        // counters.
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            Iterator<RecyclerView.ViewHolder> iterator = taskHolder.getFileDownloadListenerMap().keySet().iterator();
            while (iterator.hasNext()) {
                TaskItemViewHolder holder = (TaskItemViewHolder) iterator.next();
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " error  ");
                    holder.showStatus(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                    // Drops the finished task from the manager after the row shows the error text
                    // and a Start button. A later start then goes through startTask, which builds
                    // a new task.
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }

        // Shows the paused text and a Start button with the bar at the paused percentage, then
        // removes the task from the manager as error does.
        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            Iterator<RecyclerView.ViewHolder> iterator = taskHolder.getFileDownloadListenerMap().keySet().iterator();
            while (iterator.hasNext()) {
                TaskItemViewHolder holder = (TaskItemViewHolder) iterator.next();
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " paused  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.showStatus(FileDownloadStatus.paused, soFarBytes, totalBytes);
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }

            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            Iterator<RecyclerView.ViewHolder> iterator = taskHolder.getFileDownloadListenerMap().keySet().iterator();
            while (iterator.hasNext()) {
                TaskItemViewHolder holder = (TaskItemViewHolder) iterator.next();
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " completed ");
                    // showCompleted switches the button to the setup text, which the click
                    // listener treats as an install request.
                    holder.showCompleted();
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }
    };


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only factory and always builds a
        // TaskItemViewHolder.
        bindItem((TaskItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The count comes from the manager's models, not from a list in this adapter. Changes
        // there reach the screen only when this adapter is notified.
        return DownloadTaskManager.getInstance().getModelCount();
    }

    public TaskItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public TaskItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, so the RecyclerView can attach the row itself.
        return new TaskItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tasks_manager, parent, false));
    }

    /**
     * Draws one row from the manager's model at this position. It restores the row's state from
     * the manager and the files on disk, not from anything kept in the row, because a recycled row
     * carries leftovers from another task.
     */
    public void bindItem(final TaskItemViewHolder holder, int position) {
        final TasksManagerModel model = DownloadTaskManager.getInstance().getModelAt(position);
        // Must run before bindHolder and before any click, because matching callbacks, pausing and
        // installing all read holder.taskId. sizeText feeds the size shown in the start dialog.
        holder.setTaskInfo(model.getId(), position, model.getSize());
        // The click listener recovers the row from this tag. Without it a tap on the button is
        // ignored.
        holder.actionButton.setTag(holder);
        holder.nameText.setText(model.getName());
        // Passes app_default_logo as the default image for the rounded icon.
        CommonUtils.loadRoundedImage(activity.getApplicationContext(), holder.iconView, model.getIcon(), 15, R.drawable.app_default_logo);

        final View.OnClickListener listener = getClickListener();
        holder.actionButton.setEnabled(true);
        holder.actionButton.setOnClickListener(listener);

        // Tapping anywhere else on the row opens AppDetailActivity with the model's package name
        // under the "packagename" extra.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, AppDetailActivity.class);
                intent.putExtra("packagename", model.getPackageName());
                activity.startActivity(intent);
            }
        });

        // the tag is bound to the holder, and used to on events callback
        // when one of holders' task status changes,
        // this holder will be find based on the status changed task id.
        if (DownloadTaskManager.getInstance().isServiceConnected()) {

            // get the status of task for current list item, see DownloadTaskManager#getStatus(int, String)
            final int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());

            // A task the manager already holds but that has no listener gets the manager's
            // dispatch listener, the same one startTask attaches to new tasks.
            BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
            if (task != null && task.getListener() == null) {
                // 手动更新，单独给没有下载任务的监听
                task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
            }

            // bind holder to listener list
            DownloadTaskManager.getInstance().bindHolder(holder.taskId, holder, 2, taskListener);
            // These states come before the target file is written, so they skip the file check
            // below and always show as downloading.
            if (status == FileDownloadStatus.pending
                    || status == FileDownloadStatus.started
                    || status == FileDownloadStatus.connected) {
                // start task, but file not created yet
                holder.showDownloading(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                        DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
            } else {
                // When neither the target file nor its FileDownloadUtils temp file exists, the row
                // shows an empty bar and a Start button whatever the recorded progress. The text
                // still follows the status through showStatus.
                if (!new File(model.getPath()).exists() && !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                    // not exist file
                    holder.showStatus(status, 0, 0);
                } else if (status == FileDownloadStatus.completed) {
                    // already downloaded and exist
                    holder.showCompleted();
                } else if (status == FileDownloadStatus.progress) {
                    // A file is present and bytes are flowing, so the row shows the Pause button
                    // with the current percentage.
                    holder.showDownloading(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                } else if (status == FileDownloadStatus.paused) {
                    // Shows the paused text with the saved percentage and a Start button, so a tap
                    // resumes through startTask.
                    holder.showStatus(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));

                } else {
                    // Any other status, such as error, goes through showStatus, which picks the
                    // error text or the not-downloaded text.
                    holder.showStatus(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                }
            }
        } else {

            LogUtils.debug(logTag, "TasksManager is not ready!!!!");
            // With the service not connected, the row shows the error state. Passing 0 of 1 bytes
            // fails the sofar > 0 test, so the bar is empty. The row stays that way until it is
            // bound again.
            holder.showStatus(FileDownloadStatus.error, 0, 1);
        }
    }

    /**
     * Holds one row's views plus the task it currently shows. The show* methods set the action
     * button's text, and the click listener later reads that text as the row's state.
     */
    public static class TaskItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public TextView statusText;
        public ProgressBar progressBar;
        public RelativeLayout mainLayout;

        /**
         * Set on each bind and compared with callback task ids to find the rows to redraw. It is
         * also used for pause, start and install.
         */
        public int taskId;
        public TextView actionButton;

        /**
         * The model's size as a string. A start click parses it as a float and divides it by 1000
         * for the dialog.
         */
        public String sizeText;

        public int position;

        /**
         * Looks up the item_tasks_manager views once from the constructor, so the show* methods
         * never search the view tree again.
         */
        private void bindViews() {
            iconView = (ImageView) findViewById(R.id.app_icon);
            nameText = (TextView) findViewById(R.id.app_name);
            statusText = (TextView) findViewById(R.id.task_status_tv);
            progressBar = (ProgressBar) findViewById(R.id.task_pb);
            actionButton = (TextView) findViewById(R.id.task_action_btn);
            mainLayout = (RelativeLayout) findViewById(R.id.rl_task_main);

        }

        public TaskItemViewHolder(final View itemView) {
            super(itemView);
            bindViews();
        }

        private View findViewById(final int id) {
            return itemView.findViewById(id);
        }

        public void setTaskInfo(int taskId, int position, String paramSize) {
            this.taskId = taskId;
            this.position = position;
            this.sizeText = paramSize;
        }

        /**
         * Fills the bar completely (1 of 1) and sets the button to the setup text that the click
         * listener maps to installation.
         */
        public void showCompleted() {
            progressBar.setMax(1);
            progressBar.setProgress(1);
            statusText.setText(R.string.tasks_manager_demo_status_completed);
            actionButton.setText(R.string.setup);
        }

        /**
         * Computes a percentage only when both counts are positive: 300 of 1,200 bytes gives 25.
         * Otherwise it shows 0 of 1. The text is error, paused or not-downloaded, and the button
         * always becomes Start.
         */
        public void showStatus(final int status, final long sofar, final long total) {
            if (sofar > 0 && total > 0) {
                progressBar.setMax(100);
                progressBar.setProgress((int) ((float) sofar / total * 100));
            } else {
                progressBar.setMax(1);
                progressBar.setProgress(0);
            }
            switch (status) {
                case FileDownloadStatus.error:
                    statusText.setText(R.string.tasks_manager_demo_status_error);
                    break;
                case FileDownloadStatus.paused:
                    statusText.setText(R.string.tasks_manager_demo_status_paused);
                    break;
                default:
                    statusText.setText(R.string.tasks_manager_demo_status_not_downloaded);
                    break;
            }
            actionButton.setText(R.string.start);
        }

        /**
         * Percent is computed as in showStatus, e.g. 750 of 1,000 bytes gives 75; an unknown total
         * (0 or less) shows an empty bar. The button always becomes Pause.
         */
        public void showDownloading(final int status, final long sofar, final long total) {
            progressBar.setMax(100);
            progressBar.setProgress(total > 0 ? (int) ((float) sofar / total * 100) : 0);

            // Any status without its own text, such as one passed from bindItem's fallbacks, shows
            // the generic downloading text.
            switch (status) {
                case FileDownloadStatus.pending:
                    statusText.setText(R.string.tasks_manager_demo_status_pending);
                    break;
                case FileDownloadStatus.started:
                    statusText.setText(R.string.tasks_manager_demo_status_started);
                    break;
                case FileDownloadStatus.connected:
                    statusText.setText(R.string.tasks_manager_demo_status_connected);
                    break;
                case FileDownloadStatus.progress:
                    statusText.setText(R.string.tasks_manager_demo_status_progress);
                    break;
                default:
                    statusText.setText(R.string.tasks_manager_demo_status_downloading);
                    break;
            }

            actionButton.setText(R.string.pause);

        }
    }

    /**
     * Creates the listener once and reuses it. It works out the row's state by comparing the
     * button's text with the pause, start and setup strings, in that order. The text set by the
     * show* methods is therefore the only record of what a tap does.
     */
    public View.OnClickListener getClickListener() {
        if (clickListener != null) return clickListener;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View finalView) {
                // Views without a row holder in their tag do nothing.
                if (finalView.getTag() == null) {
                    return;
                }

                final TaskItemViewHolder holder = (TaskItemViewHolder) finalView.getTag();
                TextView textView = (TextView) finalView;
                CharSequence viewText = textView.getText();
                if (viewText.equals(finalView.getResources().getString(R.string.pause))) {

                    // Only asks FileDownloader to pause the task. The row changes later, when the
                    // paused callback reaches taskListener.
                    FileDownloader.getImpl().pause(holder.taskId); // pause

                } else if (viewText.equals(finalView.getResources().getString(R.string.start))) {

                    // to start
                    float sizeNum = 0;
                    if (holder.sizeText != null) {
                        // Converts the size string to the figure shown in the dialog, so "5242"
                        // becomes 5.242. A string that is not a number makes Float.valueOf throw.
                        sizeNum = Float.valueOf(holder.sizeText) / 1000;
                    }
                    // If the dialog helper returns true, the task starts at once below. Otherwise
                    // the choice in the dialog decides: item 0 starts the task and item 1 opens
                    // Wi-Fi settings.
                    boolean canStart = ValdaraApplication.getNetworkUtils().showDownloadDialog(activity, new NetworkUtils.OnItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            if (pos == 0) {
                                startTask(holder);
                            }

                            if (pos == 1) {
                                Intent localIntent = new Intent("android.settings.WIFI_SETTINGS");
                                activity.startActivity(localIntent);
                            }
                        }
                    }, "" + sizeNum);
                    if (!canStart) return;
                    startTask(holder);

                } else if (viewText.equals(finalView.getResources().getString(R.string.setup))) {
                    // view => installed
                    CommonUtils.putTaskProgress(DownloadTaskManager.getInstance().findModelById(holder.taskId).getPackageName(),
                            DownloadTaskManager.getInstance().findModelById(holder.taskId).getId());
                    // Records the package name and task id with putTaskProgress, then installs the
                    // APK from the model's path. Each step looks the model up by taskId again.
                    CommonUtils.installApk(activity, DownloadTaskManager.getInstance().findModelById(holder.taskId).getPath());
                }
            }
        };

        return clickListener;
    }

    /**
     * Always builds a new download from the model's URL and path, asks for up to 100 progress
     * callbacks, and adds the task to the manager. The row is bound to taskListener before
     * task.start(), so even the first callbacks find a matching row.
     */
    private void startTask(final TaskItemViewHolder holder) {

        final TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(holder.taskId);
        final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(DownloadTaskManager.getInstance().createDispatchListener());
        DownloadTaskManager.getInstance().addTask(task);
        // bind holder to listener list
        DownloadTaskManager.getInstance().bindHolder(holder.taskId, holder, 2, taskListener);
        // start task
        task.start();
    }
}
