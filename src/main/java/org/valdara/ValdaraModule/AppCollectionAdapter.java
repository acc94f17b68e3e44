/*
 * Binds a list of collected app items into a RecyclerView and appends one footer row after the
 * items. Each item row's action button follows the app's download state. A row shows a price,
 * opens a web app in BrowserActivity, or shows a native app's download, install or update status.
 * For native apps, onBindViewHolder derives a task id from the download URL and save path, reads
 * status from the DownloadTaskManager singleton, and binds the holder under tag key 5 so
 * downloadListener can reach it when a task reports. Taps on the action button go through
 * actionClickListener, which picks an action from the button's current text and may call
 * startDownload.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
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

public class AppCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemViewType(int position) {
        // The last adapter position is always the footer: with 4 items the count is 5, so position
        // 4 gets type 1 and positions 0 to 3 get type 0.
        if (position + 1 == this.getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Optional; while it is null, taps on a row's cancel area do nothing.
     */
    private DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Receives the adapter position of the row whose cancel area was tapped; the adapter itself
     * does not remove the item.
     */
    public interface DeleteListener {
        public void onClick(int position);
    }

    /**
     * Stores the given list reference as is, replacing the field initializer's empty list; passing
     * null makes getItemCount return 0, so nothing is bound.
     */
    public AppCollectionAdapter(Activity activity, List<AppItem> items) {
        this.activity = activity;
        this.items = items;
    }

    private List<AppItem> items = new ArrayList<>();

    private Activity activity;

    private String logTag = "AppCollectionAdapter";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 inflates an item row against the parent without attaching it, as RecyclerView
        // adds it itself; type 1 inflates the footer with a null root.
        if (viewType == 0) {
            return new AppItemHolder(
                    LayoutInflater.from(activity)
                            .inflate(R.layout.item_app_collection, parent, false));
        } else if (viewType == 1) {
            View footView = View.inflate(activity, R.layout.layout_foot, null);
            return new FooterHolder(footView);
        } else {
            // getItemViewType returns only 0 or 1, so it never leads here.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, final int position) {
        if (vholder instanceof AppItemHolder) {
            final AppItemHolder holder = (AppItemHolder) vholder;
            // Only the last position is the footer, so every position reaching this branch indexes
            // a real entry in items.
            final AppItem appItem = items.get(position);
            LogUtils.debug(logTag, " position = " + position + " appitem = " + appItem);
            if (appItem == null) {
                return;
            }
            CommonUtils.loadRoundedImage(activity.getApplicationContext(), holder.iconView, appItem.getAppLogo(), 15, R.drawable.app_default_logo);

            holder.nameView.setText(appItem.getAppName());

            holder.describeView.setText(appItem.getKernelIntroduce());

            // Passes the whole item as an extra, so AppItem has to be Serializable or Parcelable
            // for an Intent extra overload to accept it.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AppDetailActivity.class);
                    intent.putExtra("appitem", appItem);
                    activity.startActivity(intent);
                }
            });
            holder.cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // The position is the one captured when this row was bound, not looked up
                        // again at tap time.
                        deleteListener.onClick(position);
                    }
                }
            });

            String priceLow = appItem.getPriceLow();
            String priceHigh = appItem.getPriceHigh();
            // A non-empty low price turns the row into a priced product: the price area shows, the
            // action button hides, and binding returns early so none of the download logic below
            // runs.
            if(!TextUtils.isEmpty(priceLow)){
                holder.priceLayout.setVisibility(View.VISIBLE);
                holder.setupButton.setVisibility(View.GONE);
                TextView priceView =  (TextView)holder.priceLayout.findViewById(R.id.product_price);
                if(priceView!=null && !TextUtils.isEmpty(appItem.getPriceLow())){
                    priceView.setText(appItem.getPriceLow()+"\u5143\u8d77");
                }else{
                    priceView.setText("");
                }

                // The deduction label is looked up from the row root rather than from the price
                // area.
                TextView plusDeduceView = (TextView)holder.rootView.findViewById(R.id.plus_deduce);
                if(plusDeduceView!=null && appItem.getPlusDeduction()>0){
                    plusDeduceView.setText("  PLUS\u62b5"+appItem.getPlusDeduction()+"  " );
                    plusDeduceView.setVisibility(View.VISIBLE);
                }else{
                    plusDeduceView.setVisibility(View.INVISIBLE);
                }
                // Rows are recycled, so strike-through left by an earlier item's official price is
                // cleared before this item decides anew.
                plusDeduceView.setPaintFlags(plusDeduceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // A price system overrides the texts set above: the price view gets the plus price
                // and the deduction label gets the struck-through official price, both with
                // trailing zeros trimmed. Both are forced visible even when the deduction was
                // zero.
                if(appItem.getPriceSystem()!=null){
                    priceView.setVisibility(View.VISIBLE);
                    plusDeduceView.setVisibility(View.VISIBLE);
                    priceView.setText("\u00a5"+ CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getPlusPrice()));
                    plusDeduceView.setText(" \u00a5"+CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getOfficialPrice())+" ");
                    plusDeduceView.setPaintFlags(plusDeduceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                return;
            }else {
                // Non-priced rows hide the deduction label and the price area and show the action
                // button, undoing any priced layout left behind by recycling.
                holder.rootView.findViewById(R.id.plus_deduce).setVisibility(View.GONE);
                holder.priceLayout.setVisibility(View.GONE);
                holder.setupButton.setVisibility(View.VISIBLE);
            }

            // Re-enabled on every bind because an earlier item shown in this recycled row may have
            // disabled it.
            holder.setupButton.setEnabled(true);
            // client type 3: web app
            if (appItem.getClientType() == 3) {
                // Web apps get state 1010 and their own click handler, so the button tag and
                // actionClickListener play no part for them.
                holder.setupButton.setState(1010);
                holder.setupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //web app
                        Intent intent = new Intent(activity, BrowserActivity.class);
                        // The URL stays null when there is no version info, and the browser screen
                        // receives that null.
                        String url = null;
                        if (appItem.getNewVersionInfo() != null) {
                            url = appItem.getNewVersionInfo().getWebUrl();
                        }
                        String title = appItem.getAppName();
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("type", "WEB_APP");
                        intent.putExtra("packageName", appItem.getBundleId());
                        activity.startActivity(intent);
                    }
                });
            } else {
                // The holder rides on the button tag so the single shared actionClickListener can
                // recover the row that was tapped.
                holder.setupButton.setTag(holder);
                holder.setupButton.setOnClickListener(actionClickListener);
                //native app
                if (appItem.getNewVersionInfo() == null) {
                    LogUtils.debug(logTag, appItem.getAppName() + " info = null");
                    // Without version info there is no URL to derive a task id from, so binding
                    // stops before bind(), and the tag is cleared so a tap does nothing.
                    holder.setupButton.setTag(null);
                    return;
                } else {
                    String url = appItem.getNewVersionInfo().getApplicationUrl();
                    // The id comes from the URL together with its default save path. The same app
                    // therefore gets the same id on every bind, and findModelById can find a
                    // download started earlier.
                    final int id = FileDownloadUtils.generateId(url, DownloadTaskManager.getInstance().getDefaultSavePath(url));
                    // App size is stored as a string; startDownload later hands these fields to
                    // addModel.
                    holder.bind(id, position, appItem.getNewVersionInfo().getApplicationUrl(),
                            appItem.getAppLogo(),
                            appItem.getAppName(),
                            appItem.getAppSize() + "",
                            appItem.getBundleId(), appItem.getNewVersionInfo().getVersionCode());
                    final TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(id);
                    // its has download item
                    if (model != null) {
                        holder.setupButton.setEnabled(true);
                        // Status is read only while the download service is connected; otherwise
                        // the button keeps the state it had.
                        if (DownloadTaskManager.getInstance().isServiceConnected()) {
                            final int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());
                            LogUtils.debug(logTag, " status = " + status + " name = " + holder.appName);

                            BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
                            // A task found without a listener gets the dispatch listener again so
                            // its events keep reaching bound holders.
                            if (task != null && task.getListener() == null) {
                                task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
                            }
                            //bind callback
                            DownloadTaskManager.getInstance().bindHolder(holder.taskId, vholder, 5, downloadListener);
                            // Active statuses show live progress first, before the file checks
                            // below.
                            if (status == FileDownloadStatus.pending ||
                                    status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                                holder.updateProgress(status,
                                        DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                        DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                            } else if (!new File(model.getPath()).exists() && !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                                holder.updateStatus(status, 0, 0);
                            } else if (status == FileDownloadStatus.completed) {
                                holder.showCompleted();
                            } else if (status == FileDownloadStatus.progress) {
                                holder.updateProgress(status,
                                        DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                        DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                            } else if (status == FileDownloadStatus.paused) {
                                holder.updateStatus(status,
                                        DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                        DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                            } else {
                                // Any status not matched above, such as error while files exist,
                                // leaves the button disabled in state 101.
                                holder.setupButton.setState(101);
                                holder.setupButton.setEnabled(false);
                            }
                        }
                    } else {
                        // its  not download item
                        if (CommonUtils.getInstalledVersions(activity.getApplicationContext(), false).containsKey(holder.packageName)) {
                            LogUtils.debug(logTag, " exist name=" + appItem.getAppName() + " package name = " + holder.packageName + " package code = " + appItem.getNewVersionInfo().getVersionCode());
                            // An older installed version gets 108, for example installed 5 against
                            // new 7; an equal or newer one gets 107.
                            if (CommonUtils.getInstalledVersions(activity.getApplicationContext(), false).get(holder.packageName) < appItem.getNewVersionInfo().getVersionCode()) {
                                holder.setupButton.setState(108);
                            } else {
                                holder.setupButton.setState(107);
                            }
                        } else {
                            // Not installed and never downloaded: INVALID_STATUS falls to
                            // updateStatus's default state 101 with an empty bar.
                            holder.updateStatus(FileDownloadStatus.INVALID_STATUS, 0, 0);
                        }
                    }
                }
            }
        } else if (vholder instanceof FooterHolder) {
            FooterHolder holder = (FooterHolder) vholder;
            // The footer sits at position items.size(), so this hides it whenever there are fewer
            // than 9 items; for example, 8 items put it at position 8.
            if (position==0||position<9) {
                holder.footLayout.setVisibility(View.GONE);
                holder.noMoreView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                return;
            }
            // Only states 6, 2 and 3 are handled; any other value leaves the footer views as this
            // holder last had them.
            switch (footerState) {
                case 6:
                    holder.footLayout.setVisibility(View.GONE);
                    holder.noMoreView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    //加载中
                    holder.footLayout.setVisibility(View.VISIBLE);
                    holder.noMoreView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);

                    break;
                case 3:
                    //结束
                    holder.footLayout.setVisibility(View.VISIBLE);
                    holder.noMoreView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() + 1 : 0;
    }

    /**
     * Footer row with a loading spinner and an end-of-list text; its views are looked up once,
     * here.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        private RelativeLayout footLayout;
        private ProgressBar progressBar;
        private TextView noMoreView;

        public FooterHolder(View itemView) {
            super(itemView);
            //foot layout
            footLayout = (RelativeLayout) itemView.findViewById(R.id.ly_foot);

            progressBar = (ProgressBar) itemView.findViewById(R.id.foot_progressbar);

            //no more text view
            noMoreView = (TextView) itemView.findViewById(R.id.foot_nomore);
        }
    }

    /**
     * Item row that caches its views and, after bind, the download fields that startDownload and
     * the callbacks read.
     */
    class AppItemHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView nameView;
        private TextView describeView;
        private TextView rewardView;
        private CustomProgressBar setupButton;
        private RelativeLayout mainLayout;
        private RelativeLayout cancelLayout;
        private LinearLayout priceLayout;
        /**
         * Set by bind; actionClickListener uses it to index items for the app size.
         */
        public int position;
        // download
        private int taskId;
        private String downloadUrl;
        private String logoUrl;
        private String appName;
        private String appSize;
        private String packageName;
        private int versionCode;

        public AppItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            describeView = (TextView) itemView.findViewById(R.id.app_describe);
            setupButton = (CustomProgressBar) itemView.findViewById(R.id.app_setup);
            rewardView = (TextView) itemView.findViewById(R.id.app_reward);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.app_main);
            cancelLayout = (RelativeLayout) itemView.findViewById(R.id.tv_cancel_collect);
            priceLayout  = (LinearLayout)itemView.findViewById(R.id.price);


        }

        /**
         * Called only for native apps with version info, so web and priced rows keep whatever
         * these fields held from an earlier bind.
         */
        public void bind(int id, int position, String downloadUrl,String logoUrl, String appName, String appSize, String packageName, int versionCode) {
            this.taskId = id;
            this.position = position;
            this.downloadUrl = downloadUrl;
            this.logoUrl = logoUrl;
            this.appName = appName;
            this.appSize = appSize;
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        /**
         * Max 1 with progress 1 fills the bar completely before state 104 is set.
         */
        public void showCompleted() {
            setupButton.setMax(1);
            setupButton.setProgress(1);
            setupButton.setState(104);
        }

        /**
         * Percent progress needs both counts positive: 300 of 1200 gives 25 out of 100. Otherwise
         * the bar is emptied with max 1 and progress 0.
         */
        public void updateStatus(int status, final long soFarBytes, final long totalBytes) {

            if (soFarBytes > 0 && totalBytes > 0) {
                setupButton.setMax(100);
                setupButton.setProgress((soFarBytes / (float) totalBytes) * 100);
            } else {
                setupButton.setMax(1);
                setupButton.setProgress(0);
            }
            // Paused maps to 103 and error to 105; every other status, including INVALID_STATUS
            // and completed, maps to 101.
            switch (status) {
                case FileDownloadStatus.paused:
                    setupButton.setState(103);
                    break;
                case FileDownloadStatus.error:
                    setupButton.setState(105);
                    break;
                default:
                    setupButton.setState(101);

            }


        }

        public void updateProgress(int status, final long soFarBytes, final long totalBytes) {

            setupButton.setMax(100);
            // With totalBytes of 0 the progress is shown as 0, avoiding a division by zero.
            // Example: 512 of 2048 bytes gives 25.
            setupButton.setProgress(totalBytes > 0 ? (soFarBytes / (float) totalBytes) * 100 : 0);

            // Pending, connected and started map to 106; progress and any other status map to 102.
            switch (status) {
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                    setupButton.setState(106);
                    break;
                case FileDownloadStatus.progress:
                    setupButton.setState(102);
                    break;
                case FileDownloadStatus.started:
                    setupButton.setState(106);
                    break;
                default:
                    setupButton.setState(102);
            }

        }


    }


    /**
     * Download callbacks shared by all rows. Each event finds the holders bound to the task and
     * updates those whose taskId equals the task's id.
     */
    private DownloadTaskManager.TaskDownloadCallback downloadListener = new DownloadTaskManager.TaskDownloadCallback() {
        private TaskHolder getTaskHolder(BaseDownloadTask task) {
            // Reads the TaskHolder stored under key 5, the key passed to bindHolder in
            // onBindViewHolder and startDownload. With no binding, every callback returns early.
            return (TaskHolder) task.getTag(5);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            // Each key is cast to AppItemHolder, so only item rows can be bound here; the id check
            // skips holders that were recycled onto a different task.
            for (RecyclerView.ViewHolder vholder : taskHolder.getFileDownloadListenerMap().keySet()) {
                final AppItemHolder holder = (AppItemHolder) vholder;
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " pending  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.updateProgress(FileDownloadStatus.pending, soFarBytes, totalBytes);
                }
            }

        }

        @Override
        public void started(BaseDownloadTask task) {

            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder vholder : taskHolder.getFileDownloadListenerMap().keySet()) {
                final AppItemHolder holder = (AppItemHolder) vholder;
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " connected  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.updateProgress(FileDownloadStatus.connected, soFarBytes, totalBytes);
                }
            }

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder vholder : taskHolder.getFileDownloadListenerMap().keySet()) {
                final AppItemHolder holder = (AppItemHolder) vholder;
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " progress  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.updateProgress(FileDownloadStatus.progress, soFarBytes, totalBytes);
                }
            }

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder vholder : taskHolder.getFileDownloadListenerMap().keySet()) {
                final AppItemHolder holder = (AppItemHolder) vholder;
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " error  ");
                    // Byte counts come from the task's large-file getters because this callback
                    // receives none as arguments.
                    holder.updateStatus(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                    // Error, pause and completion each remove the task from the manager after
                    // updating the row; a later start goes through startDownload, which builds a
                    // new task.
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder vholder : taskHolder.getFileDownloadListenerMap().keySet()) {
                final AppItemHolder holder = (AppItemHolder) vholder;
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " paused  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    holder.updateStatus(FileDownloadStatus.paused, soFarBytes, totalBytes);
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }

        }

        @Override
        public void completed(BaseDownloadTask task) {
            final TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder vholder : taskHolder.getFileDownloadListenerMap().keySet()) {
                final AppItemHolder holder = (AppItemHolder) vholder;
                if (holder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " completed ");
                    holder.showCompleted();
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }

        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows without version info have their tag cleared during binding, so their taps stop
            // here.
            if(v.getTag()==null)
                return;
            final AppItemHolder holder = (AppItemHolder) v.getTag();
            // The action is chosen by matching the button's current text against string resources,
            // so the text CustomProgressBar shows in each state decides what a tap does.
            String text = ((CustomProgressBar) v).getmText();

            if (text.equals(v.getResources().getString(R.string.pause))) {
                FileDownloader.getImpl().pause(holder.taskId);
            } else if (text.equals(v.getResources().getString(R.string.start)) ||
                    text.equals(v.getResources().getString(R.string.update))) {
                // need start task
                LogUtils.debug(logTag, " size  =" + items.get(holder.position).getAppSize() + "  name = " + holder.appName);
                // Size is divided by 1000 for the dialog; for example, 2500 becomes 2.5 and is
                // passed on as the string 2.5.
                float size = ((float) items.get(holder.position).getAppSize() / 1000);

                // A false result means a dialog was shown and the user's choice drives the
                // download: option 0 starts it and option 1 opens Wi-Fi settings. A true result
                // falls through to an immediate start.
                if (!ValdaraApplication.getNetworkUtils().showDownloadDialog(activity, new NetworkUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            startDownload(holder);

                        }
                        if (position == 1) {
                            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                            activity.startActivity(wifiSettingsIntent);
                        }
                    }
                }, size + "")) {
                    return;
                }

                startDownload(holder);

            } else if (text.equals(v.getResources().getString(R.string.setup))) {
                // need setup
                CommonUtils.putTaskProgress(holder.packageName, holder.taskId);
                if (DownloadTaskManager.getInstance().findModelById(holder.taskId) != null) {
                    // Installs from the saved model's path; with no model, nothing is installed
                    // but the button is still reset below.
                    CommonUtils.installApk(activity, DownloadTaskManager.getInstance().findModelById(holder.taskId).getPath());
                }
                holder.setupButton.setEnabled(true);
                // Resets the row to the never-downloaded look with an empty bar, state 101.
                holder.updateStatus(FileDownloadStatus.INVALID_STATUS, 0, 0);
            } else if (text.equals(v.getResources().getString(R.string.open))) {
                // need open
                CommonUtils.openApp(holder.packageName, activity);
            }
        }
    };


    /**
     * Asks the manager for a model built from the holder's fields and builds a FileDownloader task
     * to the model's path. It then registers the task and binds the row before calling start, so
     * both are in place when the task begins reporting.
     */
    private void startDownload(final AppItemHolder holder) {
        TasksManagerModel model = DownloadTaskManager.getInstance().addModel(holder.downloadUrl,holder.logoUrl, holder.appName, holder.appSize, holder.packageName, holder.versionCode);
        // A null model means addModel failed; a toast is shown and no task is created.
        if (model == null) {
            CommonUtils.showToast(R.string.download_app_error, activity.getApplicationContext());
            return;
        }
        // Asks for up to 100 progress callbacks during the download and routes events through the
        // manager's dispatch listener rather than to downloadListener directly.
        final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(DownloadTaskManager.getInstance().createDispatchListener());

        DownloadTaskManager.getInstance().addTask(task);

        //bind callback
        DownloadTaskManager.getInstance().bindHolder(holder.taskId, holder, 5, downloadListener);
        // start
        task.start();

    }
    /**
     * Starts at 6, which hides all footer views once the list is long enough to show the footer.
     */
    private int footerState = 6;

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        // Rebinds every row, not just the footer, so download states are redrawn as well.
        notifyDataSetChanged();

    }

}
