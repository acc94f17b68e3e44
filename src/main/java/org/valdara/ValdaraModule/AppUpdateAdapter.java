/*
 * Shows one row per app with a combined progress-and-action button, and keeps that button in step
 * with a download manager. When a row is bound, it derives a task id from the new version's URL
 * and save path, looks up the download record and its status, and picks the button's state from
 * them. Clicking the button acts on the text it shows: it pauses, starts a download
 * (startDownload), installs or opens the app. Download callbacks come back through taskListener,
 * which finds the registered view holders under task tag key 3 and redraws only those whose taskId
 * matches the task. Each holder is stored as its button's tag, so the click handler works from the
 * holder's cached fields.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CustomProgressBar;

public class AppUpdateAdapter extends RecyclerView.Adapter<AppUpdateAdapter.AppViewHolder> {

    /**
     * Used to inflate rows, start the detail, settings and install activities, show the download
     * dialog, and supply the application context for images and installed-version lookups.
     */
    private Activity activity;     /*上下文对象*/

    /**
     * The constructor replaces this default with the caller's list reference. Positions passed to
     * fillViewHolder and stored in AppViewHolder.position index into it.
     */
    private List<AppItem> appItems = new ArrayList<>();

    /**
     * Log tag passed to every LogUtils.debug call in this adapter.
     */
    private String tag = "AppUpdateAdapter";

    public AppUpdateAdapter(Activity activity, List<AppItem> appItems) {
        this.activity = activity;
        this.appItems = appItems;
    }

    /**
     * Holds the row's views and a copy of its download parameters, set by bindData. The click
     * handler, startDownload and the callbacks then read only the holder and never look the item
     * up again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;          /*应用图标*/

        private TextView nameView;           /*应用名称*/

        private TextView describeView;        /*应用描述*/

        /**
         * Index into appItems at bind time. The click handler reads the app size through it.
         */
        public int position;

        private TextView rewardView;

        private RelativeLayout mainLayout;

        /**
         * The id the download callbacks compare with task.getId(). It is 0 for items without
         * new-version info.
         */
        private int taskId;
        private String url;
        private String logoUrl;
        private String appName;
        private String appSize;
        private String packageName;
        private int versionCode;

        private CustomProgressBar setupButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
            describeView = itemView.findViewById(R.id.app_describe);
            setupButton = itemView.findViewById(R.id.app_setup);
            rewardView = itemView.findViewById(R.id.app_reward);
            mainLayout = itemView.findViewById(R.id.app_main);
        }

        /**
         * Only stores the values and changes no view. The caller sets the button state afterwards.
         */
        public void bindData(int taskId, int position,String url, String logoUrl, String appName, String appSize,String packageName, int versionCode) {
            this.taskId = taskId;
            this.position = position;
            this.url = url;
            this.logoUrl = logoUrl;
            this.appName = appName;
            this.appSize = appSize;
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        /**
         * A 1-of-1 bar is always full, whatever the download's byte total was. Both a completed
         * status at bind time and the completed callback use it.
         */
        public void showInstalled() {
            setupButton.setMax(1);
            setupButton.setProgress(1);
            setupButton.setState(104);
        }

        /**
         * The fraction is used only when both counts are positive, e.g. 300 of 1200 bytes gives 25
         * of 100. Otherwise the bar is 0 of 1 and empty. Paused and error each get their own
         * state. Every other status, including the 0 passed to reset a row, gets the default
         * state.
         */
        public void updateState(int status, long soFarBytes, long totalBytes) {
            if (soFarBytes > 0l && totalBytes > 0l) {
                setupButton.setMax(100);
                setupButton.setProgress(soFarBytes / (float) totalBytes * 100f);
            } else {
                setupButton.setMax(1);
                setupButton.setProgress(0);
            }

            switch (status) {
                case FileDownloadStatus.paused:
                    setupButton.setState(103);
                    break;
                case FileDownloadStatus.error:
                    setupButton.setState(105);
                    break;
                default:
                    setupButton.setState(101);
                    break;
            }
        }

        /**
         * Unlike updateState, this always keeps max at 100; a total that is not yet known (0 or
         * less) draws an empty bar. Example: 512 of 2048 bytes gives 25. Pending, started and
         * connected share one state; progress and any other status share another.
         */
        public void showProgress(int status, long soFarBytes, long totalBytes) {
            setupButton.setMax(100);
            setupButton.setProgress(totalBytes > 0l ? soFarBytes / (float) totalBytes * 100f : 0);
            switch (status) {
                case FileDownloadStatus.started:
                    setupButton.setState(106);
                    break;
                case FileDownloadStatus.pending:
                    setupButton.setState(106);
                    break;
                case FileDownloadStatus.connected:
                    setupButton.setState(106);
                    break;
                case FileDownloadStatus.progress:
                    setupButton.setState(102);
                    break;
                default:
                    setupButton.setState(102);
                    break;
            }
        }
    }

    @Override
    public AppUpdateAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView adds the row view itself.
     */
    public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_app, parent, false));
    }

    /**
     * With a null list or null item the method returns before touching the views, so a reused
     * holder keeps whatever the previous item put in it.
     */
    public void fillViewHolder(AppViewHolder holder, final int position) {
        if (appItems == null || appItems.get(position) == null) {
            return;
        }

        final AppItem item = appItems.get(position);

        // Loads the logo with corner value 15 and shows app_default_logo as the fallback drawable.
        CommonUtils.loadRoundedImage(activity.getApplicationContext(), holder.iconView, item.getAppLogo(), 15,
                R.drawable.app_default_logo);

        holder.nameView.setText(item.getAppName());
        holder.describeView.setText(item.getKernelIntroduce());

        // Tapping anywhere on the row opens the detail screen with the whole item under the key
        // "appitem". The setup button has its own listener below.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, AppDetailActivity.class);
                intent.putExtra("appitem", item);
                activity.startActivity(intent);
            }
        });

        // The click listener and the holder tag are set before the early return below. The
        // handler reads the holder back from this tag.
        holder.setupButton.setEnabled(true);
        holder.setupButton.setTag(holder);
        holder.setupButton.setOnClickListener(actionClickListener);
        // Without new-version info there is no download URL, so no task id can be derived; the
        // holder's download data is cleared and the button is reset and disabled.
        if (item.getNewVersionInfo() == null) {
            LogUtils.debug(tag, item.getAppName() + " info = null");
            holder.bindData(0, position, null, item.getAppLogo(), item.getAppName(), item.getAppSize() + "", item.getBundleId(), 0);
            holder.updateState(0, 0, 0);
            holder.setupButton.setEnabled(false);
            return;
        }
        // The same URL and default save path always give the same id, so this lookup finds the
        // record that startDownload created for this app through addModel.
        String target = item.getNewVersionInfo().getApplicationUrl();
        int taskId = FileDownloadUtils.generateId(target, DownloadTaskManager.getInstance().getDefaultSavePath(target));
        holder.bindData(taskId, position, item.getNewVersionInfo().getApplicationUrl(),item.getAppLogo(),item.getAppName(),item.getAppSize()+ "",item.getBundleId(),item.getNewVersionInfo().getVersionCode());
        // A null model means this app has no download record yet, which leads to the
        // installed-version branch further down.
        TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(taskId);
        if (model != null) {
            holder.setupButton.setEnabled(true);
            // If the download service is not connected, nothing below runs. The button keeps the
            // state from this holder's previous binding, but stays enabled.
            if (DownloadTaskManager.getInstance().isServiceConnected()) {

                int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());
                LogUtils.debug(tag, " status = " + status + " name = " + holder.appName);
                // A task the manager still holds but that has lost its listener gets one from
                // createDispatchListener, the same kind startDownload attaches, so its events
                // reach taskListener again.
                BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
                if (task != null && task.getListener() == null) {
                    task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
                }

                // Registers this holder under key 3 with taskListener. getTaskHolder reads the
                // same key 3 back from the task's tag.
                DownloadTaskManager.getInstance().bindHolder(holder.taskId, holder, 3, taskListener);

                // In-flight statuses are checked before the file check. A task that has not yet
                // written either file therefore still shows progress and is not reset.
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) { // 等待、开始或连接中
                    holder.showProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                } else if (!(new File(model.getPath())).exists() &&
                        !(new File(FileDownloadUtils.getTempPath(model.getPath()))).exists()) { // 没有下载或者下载文件被删除
                    holder.updateState(status, 0, 0);
                }  else if (status == FileDownloadStatus.completed) { //下载完成
                    holder.showInstalled();
                } else if (status == FileDownloadStatus.progress) { //下载中
                    holder.showProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                } else if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) { //暂停状态
                    holder.updateState(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                } else {
                    holder.setupButton.setState(101);
                    holder.setupButton.setEnabled(false);
                }

            }
        } else {
            // No download record: an installed version lower than the new versionCode gets one
            // state, and an equal or higher one gets the other. Apps that are not installed get
            // the default state with an empty bar.
            if (CommonUtils.getInstalledVersions(activity.getApplicationContext(),false).containsKey(holder.packageName)) {
                LogUtils.debug(tag," exist name=" + item.getAppName() + " package name = " + holder.packageName + " package code = " + item.getNewVersionInfo().getVersionCode());
                // For example, installed version 5 against a new versionCode of 7 gets state 108.
                // Installed version 7 against 7 gets 107.
                if (CommonUtils.getInstalledVersions(activity.getApplicationContext(),false).get(holder.packageName) < item.getNewVersionInfo().getVersionCode()) {
                    // update
                    holder.setupButton.setState(108);
                } else {
                    holder.setupButton.setState(107);
                }

            } else {
                // Resets to an empty bar in the default state, the same as a row with no
                // new-version info, but the button stays enabled.
                holder.updateState(0, 0, 0);
            }
        }

    }

    /**
     * Counts the list given to the constructor.
     */
    @Override
    public int getItemCount() {
        return appItems.size();
    }


    /**
     * Shared by every row. It branches on the text currently drawn on the progress button,
     * compared with the pause, start, update, setup and open string resources. Text that matches
     * none of them does nothing.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A button reached before fillViewHolder set its tag has no holder to act on.
            if (v.getTag() == null) {
                return;
            }

            final AppViewHolder holder = (AppViewHolder) v.getTag();

            String btnText = ((CustomProgressBar) v).getmText();/*获取进度条按钮上的文本*/

            if (btnText.equals(v.getResources().getString(R.string.pause))) {  /*暂停*/
                // Only asks the downloader to pause. The paused callback in taskListener then
                // redraws the button and removes the task from the manager.
                FileDownloader.getImpl().pause(holder.taskId);

            } else if (btnText.equals(v.getResources().getString(R.string.start))
                        ||btnText.equals(v.getResources().getString(R.string.update))){ /* 开始、更新*/

                // download the file size.
                LogUtils.debug(tag, " size  =" + appItems.get(holder.position).getAppSize() + "  name = "+holder.appName);
                // For example, an app size of 25000 gives 25.0, passed to the dialog as the string
                // "25.0".
                float size = appItems.get(holder.position).getAppSize()/1000f;
                // When the dialog is shown (returns false), the download waits for the user. Choice
                // 0 starts it and choice 1 opens Wi-Fi settings. When no dialog is shown, the
                // download starts at once.
                if (!ValdaraApplication.getNetworkUtils().showDownloadDialog(activity, new NetworkUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            startDownload(holder);
                        }
                        if (position == 1) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            activity.startActivity(intent);
                        }
                    }
                }, "" + size)) {
                    return;
                }
                startDownload(holder);
            } else if (btnText.equals(v.getResources().getString(R.string.setup))) {
                    /*安装*/
                CommonUtils.putTaskProgress(holder.packageName,holder.taskId);
                CommonUtils.installApk(activity,DownloadTaskManager.getInstance().findModelById(holder.taskId).getPath());
                holder.setupButton.setEnabled(true);
                // After the installer is launched, the row returns to an empty bar in the default
                // state.
                holder.updateState(0, 0, 0);
            } else if (btnText.equals(v.getResources().getString(R.string.open))) {
                CommonUtils.openApp(holder.packageName,activity);
            }

        }
    };

    /**
     * Creates or fetches the download record, then builds the task from the record's URL and path,
     * not the holder's. A null record shows an error toast, and no task is created.
     */
    private void startDownload(AppViewHolder holder) {
        TasksManagerModel model = DownloadTaskManager.getInstance().addModel(holder.url, holder.logoUrl,
                holder.appName, holder.appSize, holder.packageName,holder.versionCode);
        if (model == null) {
            CommonUtils.showToast(R.string.download_app_error,activity);
            return;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(DownloadTaskManager.getInstance().createDispatchListener());
        DownloadTaskManager.getInstance().addTask(task);
        // The holder is registered before start(), so it is in place before any callback for this
        // task can arrive.
        DownloadTaskManager.getInstance().bindHolder(holder.taskId, holder, 3, taskListener);
        task.start();
    }

    /**
     * Each callback looks up the TaskHolder stored under tag key 3. A task without one is ignored.
     * Holders in its map may since have been rebound to other apps, so only those whose current
     * taskId equals the task's id are redrawn.
     */
    private DownloadTaskManager.TaskDownloadCallback taskListener = new DownloadTaskManager.TaskDownloadCallback() {
        private TaskHolder getTaskHolder(BaseDownloadTask task) {
            return (TaskHolder) task.getTag(3);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }

            Set<RecyclerView.ViewHolder> tasks = holder.getFileDownloadListenerMap().keySet();
            for (RecyclerView.ViewHolder holders : tasks) {
                AppViewHolder appViewHolder = (AppViewHolder) holders;
                if (appViewHolder.taskId == task.getId()) {
                    LogUtils.debug(tag, " pending  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    appViewHolder.showProgress(FileDownloadStatus.pending, soFarBytes, totalBytes);
                }
            }

        }

        @Override
        public void started(BaseDownloadTask task) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }

            Set<RecyclerView.ViewHolder> tasks = holder.getFileDownloadListenerMap().keySet();
            for (RecyclerView.ViewHolder holders : tasks) {
                AppViewHolder appViewHolder = (AppViewHolder) holders;
                if (appViewHolder.taskId == task.getId()) {
                    LogUtils.debug(tag, " connected  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    appViewHolder.showProgress(FileDownloadStatus.connected, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }

            Set<RecyclerView.ViewHolder> tasks = holder.getFileDownloadListenerMap().keySet();
            for (RecyclerView.ViewHolder holders : tasks) {
                AppViewHolder appViewHolder = (AppViewHolder) holders;
                if (appViewHolder.taskId == task.getId()) {
                    LogUtils.debug(tag, " progress  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    appViewHolder.showProgress(FileDownloadStatus.progress, soFarBytes, totalBytes);
                }
            }
        }


        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }

            Set<RecyclerView.ViewHolder> tasks = holder.getFileDownloadListenerMap().keySet();
            for (RecyclerView.ViewHolder holders : tasks) {
                AppViewHolder appViewHolder = (AppViewHolder) holders;
                if (appViewHolder.taskId == task.getId()) {
                    LogUtils.debug(tag, " error  ");
                    appViewHolder.updateState(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }


        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }

            Set<RecyclerView.ViewHolder> tasks = holder.getFileDownloadListenerMap().keySet();
            for (RecyclerView.ViewHolder holders : tasks) {
                AppViewHolder appViewHolder = (AppViewHolder) holders;
                if (appViewHolder.taskId == task.getId()) {
                    LogUtils.debug(tag, " paused  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    appViewHolder.updateState(FileDownloadStatus.paused, soFarBytes, totalBytes);
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            TaskHolder holder = getTaskHolder(task);
            if (holder == null) {
                return;
            }

            Set<RecyclerView.ViewHolder> tasks = holder.getFileDownloadListenerMap().keySet();
            for (RecyclerView.ViewHolder holders : tasks) {
                AppViewHolder appViewHolder = (AppViewHolder) holders;
                if (appViewHolder.taskId == task.getId()) {
                    LogUtils.debug(tag, " completed ");
                    appViewHolder.showInstalled();
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }
    };
}
