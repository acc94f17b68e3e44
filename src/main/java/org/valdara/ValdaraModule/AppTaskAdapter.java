/*
 * Adapts a list of TaskCollect rows into RecyclerView items, each showing an icon, a reward amount
 * and either an action label or a download progress bar. bindTask chooses the layout from the
 * task's type, its album info, its status and its scene key. For rows that use the progress bar,
 * it binds the holder to DownloadTaskManager under tag key 7 together with downloadListener. The
 * download callbacks then look up every bound holder whose downloadId equals the task id and
 * redraw its bar. Taps on the bar are routed through clickListener by the bar's current text, to
 * pause, start, install or open the app. Finished actions are reported with a PUT request through
 * notifyTaskComplete, which calls the CompleteListener on success.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModel.TaskCollect;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CustomProgressBar;

public class AppTaskAdapter extends RecyclerView.Adapter<AppTaskAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor argument, which may be null; getItemCount and bindTask both
     * check for null before reading it.
     */
    private List<TaskCollect> tasks = new ArrayList<>();
    /**
     * Cast to Activity for dialogs, installs, sharing and opening apps, so it must be an Activity
     * instance.
     */
    private Context context;

    /**
     * Optional; notifyTaskComplete calls it only after the server accepts the completion request,
     * and skips it when it is null.
     */
    CompleteListener completeListener;
    public interface CompleteListener{
        public void onCompleted();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * on the next bind.
     */
    public AppTaskAdapter(List<TaskCollect> tasks, Context context) {
        this.tasks = tasks;
        this.context = context;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull AppTaskAdapter.MyViewHolder holder, int position) {
        // All binding logic lives in bindTask, which returns early on a null list or a null row.
        bindTask(holder,position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTaskViewHolder(parent,viewType);
    }

    @NonNull
    public MyViewHolder createTaskViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same item_task layout; viewType is not consulted.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, null, false);
        return new MyViewHolder(v);
    }

    /**
     * Besides the views, it keeps the download parameters written by bind(), which clickListener
     * and startDownload read later.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView numberText;
        private TextView nameText;
        private TextView sceneText;
        private CustomProgressBar progressBar;
        private LinearLayout taskLayout;
        /**
         * Compared with BaseDownloadTask.getId() in every download callback to decide which
         * visible rows to redraw.
         */
        private int downloadId;
        private String appName;
        private String appSize;
        private String path;
        private String url;
        private int taskId;
        private int versionCode;
        public String packageName;
        /**
         * Index into tasks, read by clickListener to look up the app size of the tapped row.
         */
        public int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.task_img);
            this.numberText = itemView.findViewById(R.id.vee_number);
            this.nameText = itemView.findViewById(R.id.task_name);
            this.sceneText = itemView.findViewById(R.id.finish);
            this.progressBar = itemView.findViewById(R.id.app_setup);
            this.taskLayout = itemView.findViewById(R.id.tacsk_lin);
        }

        /**
         * Called at the end of bindTask's download branch, so these fields are refreshed only for
         * rows that reach it.
         */
        public void bind(int downloadId, int position, String url, String path, String name, String appSize,
                         String packageName, int taskId, int versionCode) {
            this.downloadId = downloadId;
            this.position = position;
            this.url = url;
            this.path = path;
            this.appName = name;
            this.appSize = appSize;
            this.packageName = packageName;
            this.taskId = taskId;
            this.versionCode = versionCode;
        }

        /**
         * Draws a stopped download. With both byte counts positive, the bar gets a 0–100 scale.
         * Otherwise it shows an empty bar on a scale of 1, so a zero total never reaches the
         * division.
         */
        public void updateStatus(int status, long sofar, long total) {
            if (sofar > 0 && total > 0) {
                progressBar.setMax(100);
                // The float cast applies to sofar before dividing, so the division is done in
                // floating point; for example, 250 of 1000 bytes gives 25.0, where long division
                // would give 0.
                progressBar.setProgress((float)sofar/total * 100);
            } else {
                progressBar.setMax(1);
                progressBar.setProgress(0);
            }
            // Paused maps to state 103 and error to 105; any other status, including
            // INVALID_STATUS, falls to 101.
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
         * Draws an active download on a fixed 0–100 scale. A zero total shows 0 instead of
         * dividing; for example, 300 of 1200 bytes gives 25.0.
         */
        public void updateProgress(int status, long sofar, long total) {
            progressBar.setMax(100);
            progressBar.setProgress(total > 0 ? (float)sofar / total * 100 : 0);
            // Pending, connected and started all map to state 106; progress and any other status
            // map to 102.
            switch (status) {
                case FileDownloadStatus.pending:
                    progressBar.setState(106);
                    break;
                case FileDownloadStatus.connected:
                    progressBar.setState(106);
                    break;
                case FileDownloadStatus.started:
                    progressBar.setState(106);
                    break;
                case FileDownloadStatus.progress:
                    progressBar.setState(102);
                    break;
                default:
                    progressBar.setState(102);
                    break;
            }
        }

        /**
         * A full bar on a scale of 1 with state 104; used when the download has completed.
         */
        public void showInstalled() {
            progressBar.setMax(1);
            progressBar.setProgress(1);
            progressBar.setState(104);
        }
    }

    /**
     * Receives the library's download events after DownloadTaskManager dispatches them, and
     * updates only the holders whose downloadId equals the task id.
     */
    private DownloadTaskManager.TaskDownloadCallback downloadListener = new DownloadTaskManager.TaskDownloadCallback() {
        private TaskHolder getTaskHolder(BaseDownloadTask task) {
            // Tag key 7 must match the key passed to bindHolder in startDownload and bindTask; a
            // task without that tag yields null and every callback then returns early.
            return (TaskHolder)task.getTag(7);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            // The map's keys are the view holders bound to this task; several holders can be
            // present, so each one is checked against the task id.
            for (RecyclerView.ViewHolder key : taskHolder.getFileDownloadListenerMap().keySet()) {
                MyViewHolder viewHolder = (MyViewHolder) key;
                if (viewHolder.downloadId == task.getId()) {
                    LogUtils.debug("AppTaskAdapter", " pending " + " soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    viewHolder.updateProgress(FileDownloadStatus.pending, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            // Only the null check runs here; the pending and connected callbacks already draw the
            // starting state.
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
            for (RecyclerView.ViewHolder key : taskHolder.getFileDownloadListenerMap().keySet()) {
                MyViewHolder viewHolder = (MyViewHolder) key;
                if (viewHolder.downloadId == task.getId()) {
                    LogUtils.debug("AppTaskAdapter", " connected " + " soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    viewHolder.updateProgress(FileDownloadStatus.connected, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder key : taskHolder.getFileDownloadListenerMap().keySet()) {
                MyViewHolder viewHolder = (MyViewHolder) key;
                if (viewHolder.downloadId == task.getId()) {
                    LogUtils.debug("AppTaskAdapter", " progress " + " soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    viewHolder.updateProgress(FileDownloadStatus.progress, soFarBytes, totalBytes);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder key : taskHolder.getFileDownloadListenerMap().keySet()) {
                MyViewHolder viewHolder = (MyViewHolder) key;
                if (viewHolder.downloadId == task.getId()) {
                    LogUtils.debug("AppTaskAdapter", " error " + " ");
                    // Uses the task's own large-file byte counts because this callback receives no
                    // byte arguments.
                    viewHolder.updateStatus(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                    // After an error, paused or completed event, the task is dropped from the
                    // manager so that a later start builds a fresh task.
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder taskHolder = getTaskHolder(task);
            if (taskHolder == null) {
                return;
            }
            for (RecyclerView.ViewHolder key : taskHolder.getFileDownloadListenerMap().keySet()) {
                MyViewHolder viewHolder = (MyViewHolder) key;
                if (viewHolder.downloadId == task.getId()) {
                    LogUtils.debug("AppTaskAdapter", " paused " + " soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    viewHolder.updateStatus(FileDownloadStatus.paused, soFarBytes, totalBytes);
                    // Same removal as on error, so resuming goes through startDownload again and
                    // creates a new task.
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
            for (RecyclerView.ViewHolder key : taskHolder.getFileDownloadListenerMap().keySet()) {
                MyViewHolder viewHolder = (MyViewHolder) key;
                if (viewHolder.downloadId == task.getId()) {
                    LogUtils.debug("AppTaskAdapter", " completed ");
                    // The full-bar state is shown as soon as the download finishes; installing
                    // happens later, when the user taps the bar.
                    viewHolder.showInstalled();
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }
            }
        }
    };

    /**
     * Attached only to the progress bar, with the holder stored as the view's tag; a cleared tag,
     * as in rows with no version info, makes a tap do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() ==  null) {
                return;
            }
            MyViewHolder holder = (MyViewHolder) v.getTag();
            // Safe only because this listener is set on nothing but holder.progressBar.
            CustomProgressBar progressBar = (CustomProgressBar) v;
            CharSequence text = progressBar.getmText();
            // The action is chosen by comparing the bar's displayed text with string resources, so
            // the bar's text for each state must match these strings exactly.
            if (text.equals(v.getResources().getString(R.string.pause))) {
                FileDownloader.getImpl().pause(holder.downloadId);
            } else if (text.equals(v.getResources().getString(R.string.start))
                    || text.equals(v.getResources().getString(R.string.update))) {
                LogUtils.debug("AppTaskAdapter", " size  =" + tasks.get(holder.position).getAppSize() + "  name = " + holder.appName);
                // The app size is divided by 1000 and passed to the dialog as text; for example,
                // 52000 becomes "52.0".
                float size = tasks.get(holder.position).getAppSize()/1000.0f;
                // When showDownloadDialog returns false, the method returns, and the download
                // starts only if the user picks item 0 in the dialog; item 1 opens Wi-Fi settings
                // instead. A true return starts the download at once.
                boolean toNext = ValdaraApplication.getNetworkUtils().showDownloadDialog((Activity)context, new NetworkUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos == 0) {
                            startDownload(holder);
                        }
                        if (pos == 1) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        }
                    }
                }, ""+size);
                if (toNext == false) {
                    return;
                }
                startDownload(holder);
            } else if (text.equals(v.getResources().getString(R.string.setup))) {
                // Records the package and download id before launching the installer, and uses the
                // path stored in the download model for the APK.
                CommonUtils.putTaskProgress(holder.packageName, holder.downloadId);
                CommonUtils.installApk((Activity)context, DownloadTaskManager.getInstance().findModelById(holder.downloadId).getPath());
                // Registers an install listener so that completion is reported once the package is
                // installed or replaced.
                waitForInstall(holder.taskId, holder.packageName);
            } else if (text.equals(v.getResources().getString(R.string.open))) {
                CommonUtils.openApp(holder.packageName, (Activity)context);
                // Opening the app reports completion immediately, using the bar's text as the
                // action label.
                notifyTaskComplete(holder.taskId, text.toString());
            }
        }
    };
    /**
     * Registers a model and a library task for the holder's app, links the holder to it, and
     * starts it. A null model shows an error toast and starts nothing.
     */
    private void startDownload(MyViewHolder holder) {
        TasksManagerModel model = DownloadTaskManager.getInstance().addModel(holder.url, holder.path, holder.appName, holder.appSize, holder.packageName, holder.versionCode);
        if (model == null) {
            CommonUtils.showToast(R.string.download_app_error, (Activity)context);
            return;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(DownloadTaskManager.getInstance().createDispatchListener());
        DownloadTaskManager.getInstance().addTask(task);
        // Binding happens before start() so that the first pending and connected callbacks already
        // find this holder under tag key 7.
        DownloadTaskManager.getInstance().bindHolder(holder.downloadId, holder, 7, downloadListener);
        task.start();
    }
    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return tasks == null ? 0 : tasks.size();
    }

    /**
     * Rows are recycled, so every branch must set visibility, text, colors and listeners itself;
     * anything a branch leaves alone keeps the value from the row's previous use.
     */
    public void bindTask(@NonNull final MyViewHolder holder, int position) {
        if (tasks == null || tasks.get(position) == null) {
            return;
        }
        final TaskCollect task = tasks.get(position);
        // Clears any label listener left from a recycled row; only the branches that need one set
        // it again.
        holder.sceneText.setOnClickListener(null);
        holder.sceneText.setClickable(false);

        // Type 0 uses the bundled icon and app name, and its row click opens the detail page for
        // the fixed package "org.valdara".
        if (task.getType() == 0) {
            CommonUtils.loadRoundedImage(context,holder.iconView,null,5,R.drawable.icon);
            holder.nameText.setText(R.string.app_name);

            String tokenName = "";
            // new BigDecimal(double) keeps the exact binary value, so the rounding to 4 places
            // with HALF_UP does the real rounding; for example, 1.23456 becomes "1.2346" before
            // trimTrailingZeros is applied.
            BigDecimal priceBd = new BigDecimal(task.getAllocationAmount());
            tokenName = task.getTokenName();
            // The token symbol is the fallback whenever the token name is null or empty.
            if (TextUtils.isEmpty(tokenName)) {
                tokenName = task.getTokenSymbol();
            }

            String priceStr = priceBd.setScale(4,BigDecimal.ROUND_HALF_UP).toString();
            if (!TextUtils.isEmpty(priceStr))
                priceStr = CommonUtils.trimTrailingZeros(priceStr);

            String str = priceStr+" "+tokenName;
            holder.numberText.setText(str);

            holder.sceneText.setVisibility(View.VISIBLE);
            holder.sceneText.setBackground(null);
            holder.sceneText.setTextColor(0xFF29B6AB);

            String sceneKey = task.getSceneKey();
            String sceneDesc = task.getSceneDesc();

            // A non-empty scene description wins; otherwise the scene key picks a string resource
            // and appends the award suffix. A null key sets no text at all.
            if (!TextUtils.isEmpty(sceneDesc))
                holder.sceneText.setText(sceneDesc);
            else {
                if (sceneKey != null){
                    if (sceneKey.equals("Mining")) {
                        String sceneStr = context.getResources().getString(R.string.scene_mining)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Partner")) {
                        String sceneStr = context.getResources().getString(R.string.scene_partner)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Invitation")) {
                        String sceneStr = context.getResources().getString(R.string.scene_invite)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Install_App")) {
                        String sceneStr = context.getResources().getString(R.string.scene_install)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Register")) {
                        String sceneStr = context.getResources().getString(R.string.scene_register)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Read_Album")) {
                        String sceneStr = context.getResources().getString(R.string.scene_read)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Share_App")) {
                        String sceneStr = context.getResources().getString(R.string.share_app)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Share_Album")) {
                        String sceneStr = context.getResources().getString(R.string.share_album)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Collect_App")) {
                        String sceneStr = context.getResources().getString(R.string.collect_app)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Update_App")) {
                        String sceneStr = context.getResources().getString(R.string.update_app)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                    else if (sceneKey.equals("Activity")) {
                        String sceneStr = context.getResources().getString(R.string.activity)+ context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                     }
                    else {
                        // Any unrecognised key falls back to the mining label.
                        String sceneStr = context.getResources().getString(R.string.scene_mining) + context.getResources().getString(R.string.app_award_deposits);
                        holder.sceneText.setText(sceneStr);
                    }
                }
            }

            // Type 0 rows never show the download bar, and the early return keeps them out of the
            // store-application branches below.
            holder.progressBar.setVisibility(View.GONE);
            holder.taskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity.class);
                    intent.putExtra("packagename", "org.valdara");
                    context.startActivity(intent);
                }
            });
            return;
        }

        // Every branch below reads the store application, so a row without one is left after only
        // the listener reset above.
        if (task.getStoreApplication() == null) {
            return;
        }
        double priceDouble;
        String tokenName = "";
        String priceStr = "";
        BigDecimal priceBd;


        // Album rows are handled here whatever their type, before the type 1 check, and the branch
        // always ends with a return.
        InformationCover.AlbumInfo albumInfo = task.getStoreAlbumDto();
        if (albumInfo != null) {
            // Status 1 selects the plain green label; any other status selects the blue label with
            // the download_bg background.
            final boolean isInstalled = task.getStatus() == 1;
            final String albumTaskType = task.getSceneKey();
            final String mailTitle = albumInfo.getAlbumName();
            CommonUtils.loadRoundedImage(context, holder.iconView, task.getStoreApplication().getAppLogo(), 5, R.drawable.app_default_logo);
            String showName = task.getStoreApplication().getAppName();
            holder.nameText.setText(showName);

            priceDouble = task.getAllocationAmount();
            tokenName = task.getTokenName();
            if (TextUtils.isEmpty(tokenName)) {
                tokenName = task.getTokenSymbol();
            }
            priceBd = new BigDecimal(priceDouble);
            priceStr = priceBd.setScale(4, BigDecimal.ROUND_HALF_UP).toString();
            if (!TextUtils.isEmpty(priceStr))
                priceStr = CommonUtils.trimTrailingZeros(priceStr);
            String str = priceStr + " " + tokenName;
            holder.numberText.setText(str);
            holder.taskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlbumDetailActivity.class);
                    intent.putExtra("id", albumInfo.getId());
                    context.startActivity(intent);
                }
            });

            if (isInstalled) {
                holder.sceneText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.sceneText.setBackground(null);
                holder.sceneText.setTextColor(0xFF29B6AB);
                // Only the Type_Forward_Album key sets label text in either status branch; other
                // keys keep the recycled text.
                if ("Type_Forward_Album".equals(albumTaskType)) {
                    String sceneStr = context.getResources().getString(R.string.forward)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                }
            }  else {
                 holder.sceneText.setVisibility(View.VISIBLE);
                 holder.progressBar.setVisibility(View.GONE);
                 holder.sceneText.setTextColor(0xFF2186FC);
                 holder.sceneText.setBackground(context.getDrawable(R.drawable.download_bg));
                if ("Type_Forward_Album".equals(albumTaskType)) {
                    String sceneStr = context.getResources().getString(R.string.forward_friend);
                    holder.sceneText.setText(sceneStr);
                    // Only the not-done branch gets a click handler, which shares the album link.
                    holder.sceneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String shorthUrl = albumInfo.getAlbumCoverUrl();
                            String shareText = albumInfo.getAlbumDetails();
                            int id = albumInfo.getId();
                            int taskId = task.getTaskId();
                            String code = "";
                            // The invitation code stays empty when there is no current user or the
                            // user has no code.
                            if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null)
                                code = CommonUtils.getCurrentUser().getInvitationCode();
                            // A code equal to "000U" ends the click without sharing.
                            if ("000U".equals(code))
                                return;
                            // For example, album id 12, code X and task 5 give albumShareUrl +
                            // "12&code=X&way=album&taskId=5".
                            String url = NetworkUtils.albumShareUrl + id + "&code=" + code + "&way=album&taskId=" + taskId;
                            CommonUtils.shareLink((Activity) context, mailTitle, shorthUrl, Html.fromHtml(shareText).toString(), url, new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.info("AppTaskAdapter", "share onComplete");
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.info("AppTaskAdapter", "share onCancel");
                                }
                            });
                        }
                    });
                }
            }
            return;
        }

        // Type 1 app rows without album info; rows of any other type get nothing more from
        // bindTask.
        if (task.getType() == 1) {
            CommonUtils.loadRoundedImage(context, holder.iconView, task.getStoreApplication().getAppLogo(), 5, R.drawable.app_default_logo);
            String showName = task.getStoreApplication().getAppName();
            holder.nameText.setText(showName);
            priceDouble = task.getAllocationAmount();
            tokenName = task.getTokenName();
            if (TextUtils.isEmpty(tokenName)) {
                tokenName = task.getTokenSymbol();
            }
            // Unlike the other branches, this one uses BigDecimal.valueOf and rounds down before
            // converting back to double; for example, 1.23456 shows as "1.2345", and 2.5 shows as
            // "2.5".
            priceBd = BigDecimal.valueOf(priceDouble);
            double price = priceBd.setScale(4,BigDecimal.ROUND_DOWN).doubleValue();
            priceStr = price+" "+tokenName;
            holder.numberText.setText(priceStr);
            holder.taskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String productCode = task.getStoreApplication().getProductCode();
                    int id = task.getStoreApplication().getId();
                    // A non-empty product code opens the goods page by store id; otherwise the app
                    // detail page opens by bundle id.
                    if (!TextUtils.isEmpty(productCode)) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("id", id);
                        context.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(context, AppDetailActivity.class);
                    intent.putExtra("packagename", task.getStoreApplication().getBundleId());
                    context.startActivity(intent);
                }
            });
            String sceneKey = task.getSceneKey();
            String sceneDesc = task.getSceneDesc();
            // Status 1 shows a plain label. The description wins over the scene key, and a key not
            // listed here sets no text.
            if (task.getStatus() == 1) {
                holder.sceneText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.sceneText.setBackground(null);
                holder.sceneText.setTextColor(0xFF29B6AB);
                if (!TextUtils.isEmpty(sceneDesc))
                    holder.sceneText.setText(sceneDesc);
                else if ("Type_Install".equals(sceneKey)) {
                    String sceneStr = context.getResources().getString(R.string.app_setup)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                } else if ("Type_Open".equals(sceneKey)) {
                    String sceneStr = context.getResources().getString(R.string.open)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                } else if ("Type_Share_App".equals(sceneKey)) {
                    String sceneStr = context.getResources().getString(R.string.app_share)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                } else if ("Type_View".equals(sceneKey)) {
                    String sceneStr = context.getResources().getString(R.string.view)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                } else if ("Type_Alms".equals(sceneKey)) {
                    String sceneStr = context.getResources().getString(R.string.air_drop)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                } else if ("Type_Forward_Album".equals(sceneKey) || "Type_Forward_Product".equals(sceneKey)
                        || "Type_Forward_App".equals(sceneKey) || "Type_Forward_Game".equals(sceneKey)) {
                    String sceneStr = context.getResources().getString(R.string.forward)+ context.getResources().getString(R.string.app_award_deposits);
                    holder.sceneText.setText(sceneStr);
                }
            } else {
                // Type_Install only swaps the label for the bar and then falls through to the
                // shared download code below.
                if ("Type_Install".equals(sceneKey)) {
                    holder.sceneText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);

                } else if ("Type_Open".equals(sceneKey)) {
                    // Type_Open has no return, so after this label is set up it also runs the
                    // download code below, which attaches the bar listener while the bar stays
                    // hidden.
                    holder.sceneText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    String str = " " + context.getResources().getString(R.string.open) + context.getResources().getString(R.string.and_get) + " ";
                    holder.sceneText.setText(str);
                     holder.sceneText.setTextColor(0xFF2186FC);
                     holder.sceneText.setBackground(context.getDrawable(R.drawable.download_bg));
                    holder.sceneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Integer> map = CommonUtils.getInstalledVersions(context, false);
                            // The installed-versions map is keyed by package name, so the app
                            // opens only if its bundle id is installed; otherwise a toast asks the
                            // user to install it first.
                            if(map.containsKey(task.getStoreApplication().getBundleId())){
                                CommonUtils.openApp(task.getStoreApplication().getBundleId(), (Activity) context);
                                notifyTaskComplete(task.getTaskId(), "Type_open");
                            } else {
                                TaskCollect.StoreApplication storeApp = task.getStoreApplication();
                                String appName = storeApp != null ? storeApp.getAppName() : context.getResources().getString(R.string.tab_app);
                                String tipStr = context.getResources().getString(R.string.install_first) + appName;
                                Toast.makeText(context, tipStr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if ("Type_Share_App".equals(sceneKey)) {
                    holder.sceneText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    String str = " " + context.getResources().getString(R.string.app_share) + context.getResources().getString(R.string.and_get)+ " ";
                    holder.sceneText.setText(str);
                     holder.sceneText.setTextColor(0xFF2186FC);
                     holder.sceneText.setBackground(context.getDrawable(R.drawable.download_bg));
                    // Each of the share, view, alms and forward branches returns at its end, so
                    // those rows never reach the download code.
                    holder.sceneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TaskCollect.StoreApplication storeApp = task.getStoreApplication();
                            if (storeApp == null)
                                return;
                            String mailTitle = storeApp.getAppName();
                            String shorthUrl = storeApp.getAppLogo();
                            String shareText = storeApp.getAppDesc();
                            int appId = task.getAppId();
                            String code = "";
                            if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null)
                                code = CommonUtils.getCurrentUser().getInvitationCode();
                            // Unlike the album and forward handlers, a "000U" code here shows a
                            // toast before returning.
                            if ("000U".equals(code)) {
                                CommonUtils.showToast("000U不能转发", context);
                                return;
                            }
                            // For example, app id 7 and code X give applicationShareUrl +
                            // "7&code=X&way=task_app"; no task id is added.
                            String url = NetworkUtils.applicationShareUrl + appId + "&code=" + code+"&way=task_app";
                            CommonUtils.shareLink((Activity)context, mailTitle,shorthUrl, Html.fromHtml(shareText).toString(), url, new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.info("AppTaskAdapter", "share onComplete");
                                    // Only this app share reports completion, and only from the
                                    // success callback; an error or cancel leaves the task open.
                                    notifyTaskComplete(task.getTaskId(), "type_share_app");
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.info("AppTaskAdapter", "share onCancel");
                                }
                            });
                        }
                    });
                    return;

                } else if ("Type_View".equals(sceneKey)) {
                    holder.sceneText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    String str = " " + context.getResources().getString(R.string.view) + context.getResources().getString(R.string.and_get) + " ";
                    holder.sceneText.setText(str);
                     holder.sceneText.setTextColor(0xFF2186FC);
                     holder.sceneText.setBackground(context.getDrawable(R.drawable.download_bg));
                    holder.sceneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands the page, title, type marker and task id to
                            // AgentWebViewActivity; no completion is reported from here.
                            Intent intent = new Intent(context, AgentWebViewActivity.class);
                            intent.putExtra("url", task.getWebPage());
                            intent.putExtra("title", showName);
                            intent.putExtra("type", "TASK_VIEW");
                            intent.putExtra("taskId", task.getTaskId());
                            context.startActivity(intent);
                        }
                    });
                    return;

                } else if ("Type_Alms".equals(sceneKey)) {
                    holder.sceneText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    String str = " " + context.getResources().getString(R.string.air_drop) + context.getResources().getString(R.string.and_get) + " ";
                    holder.sceneText.setText(str);
                     holder.sceneText.setTextColor(0xFF2186FC);
                     holder.sceneText.setBackground(context.getDrawable(R.drawable.download_bg));
                    holder.sceneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The tap alone reports completion; nothing else is checked first.
                            notifyTaskComplete(task.getTaskId(), "type_alms");
                        }
                    });
                    return;

                } else if ("Type_Forward_Product".equals(sceneKey)
                        || "Type_Forward_App".equals(sceneKey) || "Type_Forward_Game".equals(sceneKey)) {
                    holder.sceneText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    String str = " " + context.getResources().getString(R.string.forward_friend) + " ";
                    holder.sceneText.setText(str);
                     holder.sceneText.setTextColor(0xFF2186FC);
                     holder.sceneText.setBackground(context.getDrawable(R.drawable.download_bg));
                    holder.sceneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String mailTitle = task.getStoreApplication().getAppName();
                            String shorthUrl = task.getStoreApplication().getAppLogo();
                            String shareText = task.getStoreApplication().getAppDesc();
                            int taskId = task.getTaskId();
                            int id = task.getStoreApplication().getId();
                            // Product forwards use the goods share URL; app and game forwards use
                            // the application share URL.
                            String url = NetworkUtils.applicationShareUrl;
                            if ("Type_Forward_Product".equals(sceneKey))
                                url = NetworkUtils.goodShareUrl;

                            String code = "";
                            if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null)
                                code = CommonUtils.getCurrentUser().getInvitationCode();
                            if ("000U".equals(code))
                                return;
                            // For example, store id 3, code X and task 9 give url +
                            // "3&code=X&taskId=9".
                            String url2 = url + id + "&code=" + code+"&taskId="+taskId;
                            CommonUtils.shareLink((Activity)context, mailTitle,shorthUrl, Html.fromHtml(shareText).toString(), url2, new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.info("AppTaskAdapter", "share onComplete");
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.info("AppTaskAdapter", "share onCancel");
                                }
                            });
                        }
                    });
                    return;

                }

                // Install, open and unknown scenes use the download button
                holder.progressBar.setEnabled(true);
                // The tag is what lets clickListener find this holder; it is set before the
                // version check so that the check below can clear it.
                holder.progressBar.setTag(holder);
                holder.progressBar.setOnClickListener(clickListener);
                // Without version info this returns before bind(), so the holder's download fields
                // are not refreshed for this row; the tag is cleared so a tap does nothing.
                if (task.getStoreApplication().getNewVersionInfo() == null) {
                    LogUtils.info("AppTaskAdapter", "app version info null");
                    holder.progressBar.setTag(null);
                    return;
                }
                String url = task.getStoreApplication().getNewVersionInfo().getApplicationUrl();
                // The id comes from the URL and the manager's default save path, so each bind of
                // the same URL gives the same id, which is then used for the model lookup and for
                // bindHolder.
                int download_id = FileDownloadUtils.generateId(url, DownloadTaskManager.getInstance().getDefaultSavePath(url));
                TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(download_id);
                if(model != null) {
                    // If the download service is not connected yet, nothing below redraws the bar,
                    // so it keeps whatever state the recycled view had.
                    int status;
                    holder.progressBar.setEnabled(true);
                    if(DownloadTaskManager.getInstance().isServiceConnected()) {
                        status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());
                        LogUtils.debug("AppTaskAdapter", " status = " + status + " name = " + holder.appName);
                        BaseDownloadTask download_task = null;
                        download_task = DownloadTaskManager.getInstance().getTask(model.getId());
                        // Reattaches the dispatch listener to a task that has none, so its events
                        // reach downloadListener again.
                        if (download_task != null && download_task.getListener() == null) {
                            download_task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
                        }

                        // Rebinding on every bind makes the callbacks reach the holder now showing
                        // this row.
                        DownloadTaskManager.getInstance().bindHolder(download_id, holder, 7, downloadListener);
                        // Statuses that are still starting are drawn as active progress, with byte
                        // counts from the manager.
                        if (status == FileDownloadStatus.pending ||
                                status == FileDownloadStatus.started ||
                                status == FileDownloadStatus.connected) {
                            holder.updateProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                    DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                        } else {
                            // Either the final file or its temporary file must exist before a
                            // stored status is trusted; otherwise the bar is reset using the
                            // status and zero bytes.
                            if (new File(model.getPath()).exists() || new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                                if (status == FileDownloadStatus.completed) {
                                    holder.showInstalled();
                                } else if (status == FileDownloadStatus.progress) {
                                    holder.updateProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                                } else if (status == FileDownloadStatus.paused) {
                                    holder.updateStatus(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                            DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                                } else {
                                    // Any other status with a file present shows state 101 and
                                    // disables the bar.
                                    holder.progressBar.setState(101);
                                    holder.progressBar.setEnabled(false);
                                }
                            } else {
                                // With zero bytes, updateStatus draws an empty bar and picks the
                                // state from the status alone.
                                holder.updateStatus(status, 0, 0);
                            }
                        }
                    }

                } else {
                    // No download record exists. An installed copy with a lower versionCode than
                    // the store's new version gets one state and any other installed copy gets
                    // another. If the package is not installed, the bar is reset to an empty start.
                    HashMap<String, Integer> map = CommonUtils.getInstalledVersions(context, false);
                    if(map.containsKey(task.getStoreApplication().getBundleId())){
                        // For example, an installed versionCode of 5 against a store versionCode
                        // of 7 gives state 108, while 7 or higher gives 107.
                        if(map.get(task.getStoreApplication().getBundleId()) < task.getStoreApplication().getNewVersionInfo().getVersionCode()){
                            holder.progressBar.setState(108);
                        } else {
                            holder.progressBar.setState(107);
                        }
                    } else {
                        holder.updateStatus(FileDownloadStatus.INVALID_STATUS, 0, 0);
                    }
                }

                // Stores what clickListener and startDownload need later: id, row index, URL,
                // names, size as text, package, task id and version code.
                holder.bind(download_id, position, url, task.getStoreApplication().getAppLogo(), task.getStoreApplication().getAppName(),
                        (""+task.getStoreApplication().getNewVersionInfo().getApplicationSize()), task.getStoreApplication().getBundleId(),
                        task.getTaskId(), task.getStoreApplication().getNewVersionInfo().getVersionCode());
            }
        }
    }

    /**
     * Reports a finished action to the server. The URL is missionUrl followed by a body built from
     * the user token and the task id, and it is sent as PUT.
     */
    private void notifyTaskComplete(int taskID, final String actionStr) {
        LogUtils.info("AppTaskAdapter", "mission complete task id " + taskID + " action " + actionStr);

        final String url = ValdaraApplication.getNetworkUtils().buildTaskBody(CommonUtils.getUserToken(), taskID);
        final String notifyCompleteUrl = NetworkUtils.missionUrl + url;
        LogUtils.info("AppTaskAdapter", notifyCompleteUrl);
        // Queued through the shared network utilities; the response body is not read.
        ValdaraObjectRequest completeTaskRequest = new ValdaraObjectRequest(Request.Method.PUT, notifyCompleteUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        LogUtils.info("AppTaskAdapter", "notifycomplete success");
                        // Success only logs and calls the optional listener; nothing in the
                        // adapter changes here.
                        if (completeListener !=null)
                            completeListener.onCompleted();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the task stays unreported until the action runs
                // again.
                LogUtils.info("AppTaskAdapter", "notifycomplete error " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(completeTaskRequest);
    }


    /**
     * Registers one install callback on the application object; events for other packages are
     * ignored and leave it registered.
     */
    private void waitForInstall(int taskId, String packageName) {
        ValdaraApplication.getInstance().setCallback(false, new ValdaraApplication.InstallListener() {
            @Override
            public void onInstallCompleted(String name) {
                // The callback is cleared before reporting, and the action label tells a fresh
                // install apart from a replacement.
                if (name.equals(packageName)) {
                    ValdaraApplication.getInstance().clearCallback(false);
                    notifyTaskComplete(taskId, "安装");
                }
            }

            @Override
            public void onReplaceCompleted(String name) {
                // Same matching and clearing as above, for a replaced package.
                if (name.equals(packageName)) {
                    ValdaraApplication.getInstance().clearCallback(false);
                    notifyTaskComplete(taskId, "更新");
                }
            }
        });
    }


}
