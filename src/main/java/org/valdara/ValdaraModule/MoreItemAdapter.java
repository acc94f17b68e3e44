/*
 * Shows a ranked list of app items followed by one footer row, and each app row offers either a
 * price display or a download button. Binding derives a download id from the app's URL and save
 * path, stores it in the holder, and registers the holder with DownloadTaskManager under key 6
 * together with downloadListener. That listener's callbacks later find the holder through the same
 * key and redraw its bar. Taps on the bar go to itemClickListener, which picks pause, download,
 * install or open from the bar's current text. The footer's look comes from footState, which
 * setFooterState changes before rebinding every row.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CustomProgressBar;

public class MoreItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, fetch resources and the application context, start the detail,
     * browser, settings and install screens, and host the download dialog.
     */
    private Activity activity;
    /**
     * Held by reference from the constructor, so the caller's later changes show up once the
     * adapter is notified. Index i backs adapter position i, and the footer has no entry.
     */
    private List<AppItem> appItems = new ArrayList<>();
    private String logTag = MoreItemAdapter.class.getSimpleName();

    /**
     * With three items getItemCount is 4, so positions 0 to 2 get type 0 and position 3 gets type
     * 1. An empty list makes position 0 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // the last position is the footer (1), every other one an app item (0)
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 0;
    }

    /**
     * A null list gives a count of 0, so not even the footer row is shown.
     */
    public MoreItemAdapter(Activity activity, List<AppItem> appItems) {
        this.activity = activity;
        this.appItems = appItems;
    }

    /**
     * Type 0 inflates the app row against the parent without attaching it, as RecyclerView
     * expects. Type 1 inflates the footer with no parent at all.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AppViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_app_more, parent, false));
        } else if (viewType == 1) {
            View view = View.inflate(activity, R.layout.layout_foot, null);
            FootViewHolder footViewHolder = new FootViewHolder(view);
            return footViewHolder;
        }
        return null;
    }

    /**
     * App rows first fill their text and image, then branch. A priced row shows its price and
     * stops, a client type 3 row becomes a browser link, and any other row with version info shows
     * its download, install or open state. Each branch sets visibility and listeners again because
     * holders are recycled between rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            final AppItem item = appItems.get(position);
            if (item == null) {
                return;
            }
            CommonUtils.loadRoundedImage(activity.getApplicationContext(), appViewHolder.icon, item.getAppLogo(), 5, R.drawable.app_default_logo);
            appViewHolder.nameText.setText(item.getAppName());
            // The rank is one-based, so position 0 shows "1".
            appViewHolder.rankText.setText(position + 1 + "");
            String descText = item.getKernelIntroduce();
            appViewHolder.descText.setText(descText);

            // A fresh listener is made on each bind so it captures this row's item rather than one
            // from an earlier binding.
            appViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AppDetailActivity.class);
                    intent.putExtra("appitem", item);
                    activity.startActivity(intent);
                }
            });

            // A non-empty low price turns the row into a price display: the download bar is
            // hidden, and the return below skips all download logic.
            String priceLow = item.getPriceLow();
            item.getPriceHigh();
            if (!TextUtils.isEmpty(priceLow)) {
                appViewHolder.priceLayout.setVisibility(View.VISIBLE);
                appViewHolder.progressBar.setVisibility(View.GONE);
                TextView textView = (TextView) appViewHolder.priceLayout.findViewById(R.id.product_price);
                if (textView != null && !TextUtils.isEmpty(item.getPriceLow()))
                    textView.setText(item.getPriceLow() + "元起");
                else
                    textView.setText("");

                TextView deduce = (TextView) appViewHolder.priceLayout.findViewById(R.id.plus_deduce);
                // The deduction is padded with two spaces on each side, so a value of 20 shows as
                // "  PLUS抵20  ". A value of zero or less makes the label invisible but keeps its
                // space in the layout.
                if (deduce != null && item.getPlusDeduction() > 0) {
                    deduce.setText("  PLUS抵" + item.getPlusDeduction() + "  ");
                    deduce.setVisibility(View.VISIBLE);
                } else
                    deduce.setVisibility(View.INVISIBLE);

                // With a price system the plus price replaces the "元起" text, and the official
                // price is drawn struck through beside it. Without one both are hidden again, as a
                // recycled holder may have shown them.
                if (item.getPriceSystem() != null) {
                    deduce.setVisibility(View.INVISIBLE);
                    appViewHolder.itemView.findViewById(R.id.plus_tishi).setVisibility(View.VISIBLE);
                    textView.setText("¥" + CommonUtils.trimTrailingZeros(item.getPriceSystem().getPlusPrice()));

                    TextView oldPrice = (TextView) appViewHolder.itemView.findViewById(R.id.office_price);
                    oldPrice.setText(" ¥"+ CommonUtils.trimTrailingZeros(item.getPriceSystem().getOfficialPrice())+" ");
                    TextPaint textPaint = oldPrice.getPaint();
                    // OR-ing keeps the paint's other flags and adds strike-through. The paint
                    // stays struck when the view is reused, but the else branch hides this view.
                    textPaint.setFlags(textPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPrice.setVisibility(View.VISIBLE);
                } else {
                    appViewHolder.itemView.findViewById(R.id.plus_tishi).setVisibility(View.GONE);
                    appViewHolder.itemView.findViewById(R.id.office_price).setVisibility(View.GONE);
                }
                return;
            } else {
                // Unpriced rows hide the price block and show an enabled bar, undoing a price
                // display left by a recycled holder.
                appViewHolder.priceLayout.setVisibility(View.GONE);
                appViewHolder.progressBar.setVisibility(View.VISIBLE);
                appViewHolder.progressBar.setEnabled(true);
            }

            // Client type 3 rows have no download. The bar gets state 1010 and its own listener
            // that opens the browser screen, replacing itemClickListener from any earlier binding.
            if (item.getClientType() == 3) {
                appViewHolder.progressBar.setState(1010);
                appViewHolder.progressBar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, BrowserActivity.class);
                        // url stays null when the item has no version info, and the browser screen
                        // then receives a null "url" extra; "tokenUrl" is added only when it is
                        // non-empty.
                        String url = null;
                        if (item.getNewVersionInfo() != null) {
                            url = item.getNewVersionInfo().getWebUrl();
                            String tokenUrl = item.getNewVersionInfo().getTokenUrl();
                            if (!TextUtils.isEmpty(tokenUrl)) {
                                intent.putExtra("tokenUrl", tokenUrl);
                            }
                        }
                        String titleName = item.getAppName();
                        intent.putExtra("id", item.getId());
                        intent.putExtra("kernel", item.getKernelIntroduce());
                        intent.putExtra("desc", item.getAppDesc());
                        intent.putExtra("url", url);
                        intent.putExtra("title", titleName);
                        intent.putExtra("type", "WEB_APP");
                        intent.putExtra("icon", item.getAppLogo());
                        intent.putExtra("packageName", item.getBundleId());
                        activity.startActivity(intent);
                    }
                });
            } else {
                // The click listener reads the holder back from this tag; rows without version
                // info clear it again below.
                appViewHolder.progressBar.setTag(holder);
                // One shared listener serves all rows and tells them apart only through the tag.
                appViewHolder.progressBar.setOnClickListener(itemClickListener);

                // Without version info there is no URL to derive a download id from. The bar keeps
                // whatever state it had, and with its tag cleared itemClickListener ignores taps
                // on it.
                if (item.getNewVersionInfo() == null) {
                    LogUtils.debug(logTag, item.getAppName() + " info = null");
                    appViewHolder.progressBar.setTag(null);
                    return;
                }

                String url = item.getNewVersionInfo().getApplicationUrl();
                // The id depends only on the URL and its default save path, so rebinding the same
                // app yields the same id. The callbacks match holders by this value, and the setup
                // branch rebuilds the same path from the URL.
                int id = FileDownloadUtils.generateId(url,
                        DownloadTaskManager.getInstance().getDefaultSavePath(url));
                appViewHolder.bind(id, position, item.getNewVersionInfo().getApplicationUrl(), item.getAppLogo(),
                        item.getAppName(), item.getAppSize() + "", item.getBundleId(), item.getNewVersionInfo().getVersionCode());

                // A stored model means a download was started for this id. Otherwise the row falls
                // back to checking the installed packages.
                TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(id);

                if (model != null) {
                    appViewHolder.progressBar.setEnabled(true);
                    // When the download service is not connected, the bar is left as an earlier
                    // binding drew it and this binding registers nothing.
                    if (DownloadTaskManager.getInstance().isServiceConnected()) {
                        int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());
                        LogUtils.debug(logTag, " status = " + status + " name = " + appViewHolder.name);
                        BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
                        // A task found without a listener is given the manager's dispatch
                        // listener, so it has one for its further events.
                        if (task != null) {
                            if (task.getListener() == null) {
                                task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
                            }
                        }
                        // The same key 6 is read back by getTaskHolder in downloadListener. That
                        // lookup is how the callbacks reach this holder.
                        DownloadTaskManager.getInstance().bindHolder(appViewHolder.taskId, holder, 6, downloadListener);
                        // Pending, started and connected tasks are drawn as in progress without
                        // checking the files on disk.
                        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                            appViewHolder.showProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                    DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                        } else {
                            final File targetFile = new File(model.getPath());
                            final File tempFile = new File(FileDownloadUtils.getTempPath(model.getPath()));
                            // For other statuses the status is trusted only while the finished
                            // file or its temp file exists. If both are gone the bar shows zero
                            // progress but still takes its state from the status; for example, a
                            // paused task with no files gets the paused state at 0.
                            if (targetFile.exists() || tempFile.exists()) {
                                if (status == FileDownloadStatus.completed) {
                                    appViewHolder.showCompleted();
                                } else if (status == FileDownloadStatus.progress) {
                                    appViewHolder.showProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                                } else if (status == FileDownloadStatus.paused) {

                                    appViewHolder.showPausedOrError(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                                } else {
                                    // Any other status with files on disk gets state 101 and a
                                    // disabled bar, so taps on it do nothing.
                                    appViewHolder.progressBar.setState(101);
                                    appViewHolder.progressBar.setEnabled(false);
                                }
                            } else {
                                appViewHolder.showPausedOrError(status, 0, 0);
                            }
                        }
                    }
                } else if (CommonUtils.getInstalledVersions(activity.getApplicationContext(), false).containsKey(appViewHolder.packageName)) {
                    LogUtils.debug(logTag, " exist name=" + item.getAppName() + " package name = " + appViewHolder.packageName + " package code = " + item.getNewVersionInfo()
                            .getVersionCode());
                    if (CommonUtils.getInstalledVersions(activity.getApplicationContext(), false).get
                            (appViewHolder.packageName) < item.getNewVersionInfo().getVersionCode()) {
                        appViewHolder.progressBar.setState(108);
                    } else {
                        appViewHolder.progressBar.setState(107);
                    }
                } else {
                    // Neither downloaded nor installed: a recycled holder is reset to an empty 下载
                    // bar.
                    appViewHolder.showPausedOrError(FileDownloadStatus.INVALID_STATUS, 0, 0);
                }

            }

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;

            // A footer at position 0 means the list is empty, so it is hidden whatever footState
            // says.
            if (position == 0) {
                footViewHolder.footLayout.setVisibility(View.GONE);
                footViewHolder.footNoMore.setVisibility(View.GONE);
                footViewHolder.footProgressBar.setVisibility(View.GONE);
                return;
            }

            // Values other than 6, 2 and 3 leave the footer views as the holder last showed them.
            switch (footState) {
                case 6:
                    footViewHolder.footLayout.setVisibility(View.GONE);
                    footViewHolder.footNoMore.setVisibility(View.GONE);
                    footViewHolder.footProgressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    footViewHolder.footLayout.setVisibility(View.VISIBLE);
                    footViewHolder.footNoMore.setVisibility(View.GONE);
                    footViewHolder.footProgressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    footViewHolder.footLayout.setVisibility(View.VISIBLE);
                    footViewHolder.footNoMore.setVisibility(View.VISIBLE);
                    footViewHolder.footProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        // One extra row is added for the footer. A null list gives 0 rows and no footer.
        return appItems == null ? 0 : appItems.size() + 1;
    }

    /**
     * Registers a model and then a task for the holder's bound download, linking the holder before
     * start() so the first callbacks already find it. If addModel returns null, the user gets an
     * error toast and nothing starts.
     */
    private void startDownload(AppViewHolder appViewHolder) {
        final TasksManagerModel model = DownloadTaskManager.getInstance().addModel(appViewHolder.url, appViewHolder.logo,
                appViewHolder.name, appViewHolder.size, appViewHolder.packageName, appViewHolder.versionCode);
        if (model == null) {
            CommonUtils.showToast(R.string.download_app_error, activity.getApplicationContext());
            return;
        }
        // The file path comes from the model, and the callback setting caps progress events at 100
        // for the whole download.
        final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(DownloadTaskManager.getInstance().createDispatchListener());
        DownloadTaskManager.getInstance().addTask(task);
        DownloadTaskManager.getInstance().bindHolder(appViewHolder.taskId, appViewHolder, 6, downloadListener);
        task.start();
    }

    /**
     * Each callback takes the TaskHolder stored under key 6 on the task and returns if there is
     * none. It then walks every holder in that map and updates only those whose taskId equals the
     * task's id, since a recycled holder can be bound to another download.
     */
    private DownloadTaskManager.TaskDownloadCallback downloadListener = new DownloadTaskManager.TaskDownloadCallback() {

        private TaskHolder getTaskHolder(BaseDownloadTask baseDownloadTask) {
            return (TaskHolder) baseDownloadTask.getTag(6);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }

            for (RecyclerView.ViewHolder holder : taskHolder.getFileDownloadListenerMap().keySet()) {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                if (appViewHolder.taskId != task.getId()) {
                    continue;
                }
                LogUtils.debug(logTag, " pending " + " soFarBytes = " + soFarBytes + " " + " totalBytes = " + totalBytes);
                appViewHolder.showProgress(FileDownloadStatus.pending, soFarBytes, totalBytes);
            }
        }

        // No bar change happens here; the pending and connected callbacks draw this phase.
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

            for (RecyclerView.ViewHolder holder : taskHolder.getFileDownloadListenerMap().keySet()) {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                if (appViewHolder.taskId != task.getId()) {
                    continue;
                }
                LogUtils.debug(logTag, " connected " + " soFarBytes = " + soFarBytes + " " + " totalBytes = " + totalBytes);
                appViewHolder.showProgress(FileDownloadStatus.connected, soFarBytes, totalBytes);
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }

            for (RecyclerView.ViewHolder holder : taskHolder.getFileDownloadListenerMap().keySet()) {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                if (appViewHolder.taskId != task.getId()) {
                    continue;
                }
                LogUtils.debug(logTag, " progress " + " soFarBytes = " + soFarBytes + " " + " totalBytes = " + totalBytes);
                appViewHolder.showProgress(FileDownloadStatus.progress, soFarBytes, totalBytes);
            }
        }

        // This callback carries no byte counts, so the task's large-file totals are used. The task
        // is then dropped from the manager, as after pause and completion.
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder holder : taskHolder.getFileDownloadListenerMap().keySet()) {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                if (appViewHolder.taskId != task.getId()) {
                    continue;
                }
                LogUtils.debug(logTag, " error " + " ");
                appViewHolder.showPausedOrError(FileDownloadStatus.error, task.getLargeFileSoFarBytes(),
                        task.getLargeFileTotalBytes());
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }

            for (RecyclerView.ViewHolder holder : taskHolder.getFileDownloadListenerMap().keySet()) {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                if (appViewHolder.taskId != task.getId()) {
                    continue;
                }
                LogUtils.debug(logTag, " paused " + " soFarBytes = " + soFarBytes + " " + " totalBytes = " + totalBytes);
                appViewHolder.showPausedOrError(FileDownloadStatus.paused, soFarBytes, totalBytes);
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }

            for (RecyclerView.ViewHolder holder : taskHolder.getFileDownloadListenerMap().keySet()) {
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                if (appViewHolder.taskId != task.getId()) {
                    continue;
                }
                LogUtils.debug(logTag, " completed ");
                appViewHolder.showCompleted();
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }

        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getTag() == null) {
                return;
            }
            final AppViewHolder appViewHolder = (AppViewHolder) v.getTag();
            String currentText = ((CustomProgressBar) v).getmText();
            if (currentText.equals(v.getResources().getString(R.string.pause))) {
                // This only asks the downloader to pause; the bar changes later in the paused
                // callback.
                FileDownloader.getImpl().pause(appViewHolder.taskId);
            } else if (currentText.equals(v.getResources().getString(R.string.start)) || currentText.equals(v
                    .getResources().getString(R.string.update))) {

                LogUtils.debug(logTag, " size  =" + appItems.get(appViewHolder.position).getAppSize()
                        + "  name = " + appViewHolder.name);

                // The list is indexed by the position stored at bind time. The size is divided by
                // 1000, so 25000 gives 25.0, which reaches the dialog as "25.0".
                float size = appItems.get(appViewHolder.position).getAppSize() / 1000f;

                // A false result ends the click here and leaves the download to the dialog, where
                // choice 0 starts it and choice 1 opens the Wi-Fi settings. A true result starts
                // the download at once below.
                if (!ValdaraApplication.getNetworkUtils().showDownloadDialog(activity, new NetworkUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        if (position == 0)
                            startDownload(appViewHolder);

                        if (position == 1) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            activity.startActivity(intent);
                        }

                    }
                }, size + "")) {
                    return;
                }

                startDownload(appViewHolder);

            } else if (currentText.equals(v.getResources().getString(R.string.setup))) {
                // The package name and task id are recorded before installing. The APK path is
                // rebuilt from the bound URL with the same default-save-path call used for the
                // download id.
                CommonUtils.putTaskProgress(appViewHolder.packageName, appViewHolder.taskId);
                String path = DownloadTaskManager.getInstance().getDefaultSavePath(appViewHolder.url);
                CommonUtils.installApk(activity, path);
                appViewHolder.progressBar.setEnabled(true);
            } else if (currentText.equals(v.getResources().getString(R.string.open))) {
                CommonUtils.openApp(appViewHolder.packageName, activity);
            }
        }
    };

    /**
     * Starts at 6, the value whose case hides every footer view.
     */
    private int footState = 6;

    /**
     * notifyDataSetChanged rebinds every row, not just the footer, so all app rows run their
     * binding again.
     */
    public void setFooterState(int state) {
        LogUtils.info(logTag, "state changed state " + state);
        this.footState = state;
        notifyDataSetChanged();
    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout footLayout;
        private ProgressBar footProgressBar;
        private TextView footNoMore;

        public FootViewHolder(View itemView) {
            super(itemView);
            footLayout = (RelativeLayout) itemView.findViewById(R.id.ly_foot);
            footProgressBar = (ProgressBar) itemView.findViewById(R.id.foot_progressbar);
            footNoMore = (TextView) itemView.findViewById(R.id.foot_nomore);
        }
    }

    /**
     * Holds the row's views and, after bind, the download details that startDownload and the click
     * listener read. Price and browser rows never call bind, so those fields keep the values of an
     * earlier row.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        private int taskId;
        /**
         * Public so the click listener can read the list index this holder was bound at.
         */
        public int position;
        private View itemView;
        private ImageView icon;
        private TextView nameText;
        private TextView descText;
        private CustomProgressBar progressBar;
        private TextView rewardText;
        private RelativeLayout mainLayout;
        private TextView rankText;
        private LinearLayout priceLayout;

        private String url;
        private String logo;
        private String name;
        private String size;
        private String packageName;
        private int versionCode;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            nameText = (TextView) itemView.findViewById(R.id.app_name);
            descText = (TextView) itemView.findViewById(R.id.app_describe);
            progressBar = (CustomProgressBar) itemView.findViewById(R.id.app_setup);
            rewardText = (TextView) itemView.findViewById(R.id.app_reward);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.app_main);
            rankText = (TextView) itemView.findViewById(R.id.rank_index);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.price);
        }

        /**
         * Called only for rows that have version info. The taskId set here is what
         * downloadListener compares against each task's id.
         */
        public void bind(int taskId, int position, String url, String logo, String name, String size, String
                packageName, int versionCode) {
            this.taskId = taskId;
            this.position = position;
            this.url = url;
            this.logo = logo;
            this.name = name;
            this.size = size;
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        /**
         * A max of 1 with progress 1 draws a full bar.
         */
        public void showCompleted() {
            progressBar.setMax(1);
            progressBar.setProgress(1);
            progressBar.setState(104);

        }

        /**
         * Both counts must be positive to show a percentage; for example, 30 of 120 bytes gives
         * 25. Otherwise a max of 1 with progress 0 draws an empty bar. Paused and error get their
         * own states, and every other status falls back to 101.
         */
        public void showPausedOrError(int status, long soFarBytes, long totalBytes) {


            if (soFarBytes > 0 && totalBytes > 0) {// 开始暂停时不显示进度
                progressBar.setMax(100);
                progressBar.setProgress(soFarBytes / (float) totalBytes * 100);
            } else {
                progressBar.setMax(1);
                progressBar.setProgress(0);
            }

            switch (status) {
                case FileDownloadStatus.paused:
                    progressBar.setState(103);
                    break;
                case FileDownloadStatus.error:
                    progressBar.setState(105);
                    break;
                default:
                    progressBar.setState(101);
                    break;
            }
        }

        /**
         * A total of 0 gives progress 0 instead of dividing by zero, while 512 of 2048 bytes gives
         * 25. The three early phases share state 106; progress and unknown statuses get 102.
         */
        public void showProgress(int status, long soFarBytes, long totalBytes) {
            progressBar.setMax(100);
            progressBar.setProgress(totalBytes > 0 ? soFarBytes / (float) totalBytes * 100 : 0);
            switch (status) {
                case FileDownloadStatus.pending:
                    progressBar.setState(106);
                    break;
                case FileDownloadStatus.started:
                    progressBar.setState(106);
                    break;
                case FileDownloadStatus.connected:
                    progressBar.setState(106);
                    break;
                case FileDownloadStatus.progress:
                    progressBar.setState(102);
                    break;
                default:
                    progressBar.setState(102);
            }
        }
    }
}
