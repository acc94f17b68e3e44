/*
 * Shows each AppItem as a row with icon, name and intro, plus either a price panel or a download
 * bar, and keeps that bar in step with downloads and installed packages. bindHolder picks the
 * branch. An item with a low price gets the price panel. Client type 3 opens a browser screen. Any
 * other item gets a task id built from its download URL and save path; the id is stored on the
 * holder, and the bar is restored from DownloadTaskManager's saved model and status, or from
 * installed package versions. clickListener reads the bar's current text to choose pause,
 * start/update, install or open. startDownload registers a FileDownloader task and binds the
 * holder to downloadListener, whose callbacks find rows by task id and repaint their bars.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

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

public class AppItemAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference as passed in; a null list gives zero rows, and bindHolder then does
     * nothing.
     */
    private List<AppItem> appItems;
    /**
     * Used to inflate rows, start screens, show the download dialog and reach the application
     * context.
     */
    private Activity activity;
    private String logTag = AppItemAdapter.class.getSimpleName();

    public AppItemAdapter(Activity activity, List<AppItem> appItems){
        this.activity = activity;
        this.appItems = appItems;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here and it always
        // returns ItemViewHolder.
        bindHolder((ItemViewHolder)holder,position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public  ItemViewHolder createHolder(ViewGroup parent, int viewType){
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_app,parent,false));
    }

    /**
     * Fills one row and wires its taps; position must be a valid index into appItems, and a null
     * item leaves the row as it was last bound.
     */
    public void bindHolder(final ItemViewHolder holder, int position){
        if(appItems == null)
            return;
        final AppItem appItem = appItems.get(position);
        if(appItem == null)
            return;

        // Loads the logo with rounded corners, falling back to the default logo drawable.
        CommonUtils.loadRoundedImage(activity.getApplicationContext(),holder.icon,appItem.getAppLogo(),15,R.drawable.app_default_logo);

        holder.nameView.setText(appItem.getAppName());
        String desc = appItem.getKernelIntroduce();


        holder.describeView.setText(desc);

        // Tapping the row body opens the detail screen with the whole AppItem in the "appitem"
        // extra.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,AppDetailActivity.class);
                intent.putExtra("appitem",appItem);
                activity.startActivity(intent);
            }
        });

        String priceLow = appItem.getPriceLow();
        appItem.getPriceHigh();
        // A non-empty low price means a priced product, so the price panel replaces the download
        // bar; a null or empty price falls to the download branch.
        if(!TextUtils.isEmpty(priceLow)){
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.setupBar.setVisibility(View.GONE);
            TextView priceView = holder.priceLayout.findViewById(R.id.product_price);
            if(priceView!=null && !TextUtils.isEmpty(appItem.getPriceLow())){
                // The low price is shown with a text suffix appended.
                priceView.setText(appItem.getPriceLow()+"元起");
                priceView.setVisibility(View.VISIBLE);
            }else{
                priceView.setText("");
            }

            // A plus deduction of zero or less hides the tag with INVISIBLE, so it still keeps its
            // space in the layout.
            TextView plusView = holder.priceLayout.findViewById(R.id.plus_deduce);
            if(plusView == null || appItem.getPlusDeduction() <= 0)
                plusView.setVisibility(View.INVISIBLE);
            else{
                plusView.setText("  PLUS抵"+appItem.getPlusDeduction()+"  ");
                plusView.setVisibility(View.VISIBLE);
            }

            // A price system takes over the display: the plus tag is removed, the main price shows
            // the plus price after "¥", and the official price is shown beside it, both passed
            // through CommonUtils.trimTrailingZeros.
            if(appItem.getPriceSystem() != null)
            {
                plusView.setVisibility(View.GONE);
                priceView.setVisibility(View.VISIBLE);
               holder.itemView.findViewById(R.id.plus_tishi).setVisibility(View.VISIBLE);
                TextView officeView = holder.itemView.findViewById(R.id.office_price);
                officeView.setVisibility(View.VISIBLE);
                priceView.setText("¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getPlusPrice()));
                officeView.setText(" ¥"+CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getOfficialPrice()) + " ");
                // Strike-through is added to the paint's existing flags.
                officeView.getPaint().setFlags(officeView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                // Recycled rows may still show the hint and official price from an earlier item,
                // so both are hidden explicitly here.
                holder.itemView.findViewById(R.id.plus_tishi).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.office_price).setVisibility(View.GONE);
            }

        } else{
            // No price, so the download bar is shown and its state depends on the client type and
            // the download records.
            holder.priceLayout.setVisibility(View.GONE);
            holder.setupBar.setVisibility(View.VISIBLE);

            // Web-app items get state 1010 and their own listener that opens BrowserActivity with
            // the item's details, so they never reach the shared clickListener.
            if(appItem.getClientType()==3){
                holder.setupBar.setState(1010);
                holder.setupBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,BrowserActivity.class);
                        // The URL stays null when there is no version info; tokenUrl is only added
                        // when non-empty.
                        String url = null;
                        if (appItem.getNewVersionInfo() != null){
                            url = appItem.getNewVersionInfo().getWebUrl();
                            String tokenUrl = appItem.getNewVersionInfo().getTokenUrl();
                            if (!TextUtils.isEmpty(tokenUrl))
                                intent.putExtra("tokenUrl",tokenUrl);
                        }
                        String title = appItem.getAppName();
                        intent.putExtra("id",appItem.getId());
                        intent.putExtra("kernel",appItem.getKernelIntroduce());
                        intent.putExtra("desc",appItem.getAppDesc());
                        intent.putExtra("url",url);
                        intent.putExtra("title",title);
                        intent.putExtra("icon",appItem.getAppLogo());
                        intent.putExtra("type","WEB_APP");
                        intent.putExtra("packageName", appItem.getBundleId());
                        activity.startActivity(intent);
                    }
                });
            } else{
                // The holder is put in the bar's tag so the shared clickListener can find the
                // row's task info from the tapped view.
                holder.setupBar.setEnabled(true);
                holder.setupBar.setTag(holder);
                holder.setupBar.setOnClickListener(clickListener);
                // Without version info the bar's tag is cleared, so a tap does nothing, and the row
                // stops. setTaskInfo is not called, so the holder keeps the task fields from any
                // earlier binding.
                if(appItem.getNewVersionInfo() == null)
                {
                    LogUtils.debug(logTag, ""+appItem.getAppName() + " info = null");
                    holder.setupBar.setTag(null);
                    return;
                }
                String url = appItem.getNewVersionInfo().getApplicationUrl();

                // The id depends only on the URL and its default save path, so the same item gets
                // the same id on each binding and findModelById can find a model stored under it.
                int taskId = FileDownloadUtils.generateId(url, DownloadTaskManager.getInstance().getDefaultSavePath(url));

                // These fields feed clickListener, startDownload and the download callbacks; the
                // size is turned into a String by concatenation.
                holder.setTaskInfo(taskId,position,appItem.getNewVersionInfo().getApplicationUrl(),appItem.getAppLogo(),appItem.getAppName(),appItem.getAppSize()+"",appItem.getBundleId(),appItem.getNewVersionInfo().getVersionCode());
                // A saved model means a download was registered earlier; without one, the bar
                // state comes from the installed packages.
                TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(taskId);
                if(model != null) {
                    holder.setupBar.setEnabled(true);
                    // Status is only read while the download service is connected; otherwise the
                    // bar keeps whatever state it already had.
                    if (DownloadTaskManager.getInstance().isServiceConnected()) {
                        int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());
                        LogUtils.debug(logTag, " status = " + status+" name = "+holder.name);
                        BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
                        if (task != null) {
                            // A live task that has lost its listener gets DownloadTaskManager's
                            // dispatch listener attached again.
                            FileDownloadListener listener = task.getListener();
                            if (listener == null) {
                                task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
                            }
                        }
                        // Registers this holder for the task under key 1, the same key
                        // downloadListener reads back through task.getTag(1).
                        DownloadTaskManager.getInstance().bindHolder(holder.taskId, holder, 1, downloadListener);

                        // Active states are checked first so their progress is shown even before
                        // any file exists.
                        if (status == FileDownloadStatus.connected || status == FileDownloadStatus.pending || status == FileDownloadStatus.started) {
                            holder.updateProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                        } else if (!new File(model.getPath()).exists() && !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                            holder.updateStatus(status,0,0);
                        } else if (status == FileDownloadStatus.completed) {
                            holder.showComplete();
                        } else if (status == FileDownloadStatus.progress) {
                            holder.updateProgress(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                        } else if (status == FileDownloadStatus.paused) {
                            holder.updateStatus(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                        } else if (status == FileDownloadStatus.error) {
                            holder.updateStatus(status, 0, 0);
                        } else {
                            // Any other status shows state 101 with the bar disabled.
                            holder.setupBar.setState(101);
                            holder.setupBar.setEnabled(false);
                        }
                    }
                }else{
                    // The bar shows update (108) when the installed version code is lower than the
                    // item's, and run (107) otherwise. An app that is not installed gets an empty
                    // bar in state 101.
                    if( CommonUtils.getInstalledVersions(activity.getApplicationContext(),false).containsKey(holder.packageName)){
                        LogUtils.debug(logTag, " exist name="+appItem.getAppName() + " package name = " + holder.packageName +" package code = "+appItem.getNewVersionInfo().getVersionCode());
                        if(CommonUtils.getInstalledVersions(activity.getApplicationContext(),false).get(holder.packageName) < appItem.getNewVersionInfo().getVersionCode()){
                            holder.setupBar.setState(108);//update
                        } else{
                            holder.setupBar.setState(107);//run
                        }
                    } else{
                        holder.setupBar.setMax(1);
                        holder.setupBar.setProgress(0);
                        holder.setupBar.setState(101);
                    }
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return appItems == null ? 0 : appItems.size();
    }

    /**
     * Holds the row views and the task info from the last bind; the download callbacks pick rows
     * by comparing taskId with the task's id.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private TextView describeView;
        private CustomProgressBar setupBar;
        private TextView rewardView;
        /**
         * Index into appItems from the last bind; clickListener uses it to read the item's size.
         */
        public int position;
        /**
         * Same view as the superclass itemView, kept in a private field.
         */
        private View itemView;
        private RelativeLayout mainLayout;
        private LinearLayout priceLayout;

        private int taskId;
        private String url;
        private String logo;
        private String name;
        private String size;
        private String packageName;
        private int versionCode;


        /**
         * Only called for items with version info; rows without it keep the values from an earlier
         * binding.
         */
        public void setTaskInfo(int taskId,int position,String url,String logo,String name,String size,String packageName,int versionCode){
            this.taskId = taskId;
            this.position = position;
            this.url = url;
            this.logo = logo;
            this.name = name;
            this.size = size;
            this.packageName = packageName;
            this.versionCode = versionCode;
        }


        public ItemViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView)itemView.findViewById(R.id.app_icon);
            nameView = (TextView)itemView.findViewById(R.id.app_name);
            describeView = (TextView)itemView.findViewById(R.id.app_describe);
            setupBar = (CustomProgressBar) itemView.findViewById(R.id.app_setup);
            rewardView = (TextView)itemView.findViewById(R.id.app_reward);
            mainLayout = (RelativeLayout)itemView.findViewById(R.id.app_main);
            priceLayout = itemView.findViewById(R.id.price);
        }


        /**
         * A full bar (1 of 1) in state 104.
         */
        public void showComplete(){
            setupBar.setMax(1);
            setupBar.setProgress(1);
            setupBar.setState(104);
        }

        /**
         * Draws a stopped bar. When both counts are positive it shows a percentage, e.g. 250 of
         * 1000 bytes gives max 100 and progress 25; otherwise an empty bar (max 1, progress 0).
         * Error maps to 105, paused to 103 and any other status to 101.
         */
        public void updateStatus(int status, long sofar ,long total){

            if(sofar > 0 && total > 0) {
                setupBar.setMax(100);
                setupBar.setProgress(((float)sofar / total) * 100f);
            } else{
                setupBar.setMax(1);
                setupBar.setProgress(0);
            }
            switch(status){
                case FileDownloadStatus.error:
                    setupBar.setState(105);
                    break;
                case FileDownloadStatus.paused:
                    setupBar.setState(103);//继续下载
                    break;
                default:
                    setupBar.setState(101);//从头下载
                    break;
            }
        }

        /**
         * A total of zero or less, such as one not yet known, shows an empty bar.
         */
        public void updateProgress(int status,long sofar ,long total){
            // For example, 300 of 1200 bytes gives progress 25 of 100.
            setupBar.setMax(100);
            setupBar.setProgress(total > 0 ? ((float)sofar / total) * 100f : 0);
            // Pending, started and connected show 106; progress and any other status show 102.
            switch(status){
                case FileDownloadStatus.pending:
                case FileDownloadStatus.started:
                    setupBar.setState(106);
                    break;
                case FileDownloadStatus.progress:
                    setupBar.setState(102);
                    break;
                case FileDownloadStatus.connected:
                    setupBar.setState(106);
                    break;
                default:
                    setupBar.setState(102);
                    break;


            }
        }
    }

    /**
     * Each callback gets the TaskHolder from the task's tag 1 and ignores tasks without one, then
     * updates every registered row whose taskId matches. Every key in the holder map is cast to
     * ItemViewHolder.
     */
    private DownloadTaskManager.TaskDownloadCallback downloadListener = new DownloadTaskManager.TaskDownloadCallback() {

        private TaskHolder getTaskHolder(BaseDownloadTask task){

            TaskHolder holder = (TaskHolder)task.getTag(1);
            return holder;
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
            Map<RecyclerView.ViewHolder,DownloadTaskManager.TaskDownloadCallback> holders = holder.getFileDownloadListenerMap();
            // The taskId check is needed because a registered holder may since have been rebound
            // by setTaskInfo to a different item.
            for(RecyclerView.ViewHolder viewHolder : holders.keySet()){
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;

                if(itemViewHolder.taskId == task.getId()){
                    LogUtils.debug(logTag," pending  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    itemViewHolder.updateProgress(FileDownloadStatus.pending, soFarBytes, totalBytes);
                }

            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
            Map<RecyclerView.ViewHolder,DownloadTaskManager.TaskDownloadCallback> holders = holder.getFileDownloadListenerMap();
            for(RecyclerView.ViewHolder viewHolder : holders.keySet()){
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
                if(itemViewHolder.taskId == task.getId()){
                    LogUtils.debug(logTag," connected  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    itemViewHolder.updateProgress(FileDownloadStatus.connected, soFarBytes, totalBytes);
                }

            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
            Map<RecyclerView.ViewHolder,DownloadTaskManager.TaskDownloadCallback> holders = holder.getFileDownloadListenerMap();
            for(RecyclerView.ViewHolder viewHolder : holders.keySet()){
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
                if(itemViewHolder.taskId == task.getId()){
                    LogUtils.debug(logTag," progress  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    itemViewHolder.updateProgress(FileDownloadStatus.progress, soFarBytes, totalBytes);
                }

            }

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
            Map<RecyclerView.ViewHolder,DownloadTaskManager.TaskDownloadCallback> holders = holder.getFileDownloadListenerMap();
            for(RecyclerView.ViewHolder viewHolder : holders.keySet()){
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
                if(itemViewHolder.taskId == task.getId()){
                    LogUtils.debug(logTag," error  ");
                    // Uses the task's own long byte counters rather than callback arguments, then
                    // drops the task from the manager after drawing state 105.
                    itemViewHolder.updateStatus(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }

            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
            Map<RecyclerView.ViewHolder,DownloadTaskManager.TaskDownloadCallback> holders = holder.getFileDownloadListenerMap();
            for(RecyclerView.ViewHolder viewHolder : holders.keySet()){
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
                if(itemViewHolder.taskId == task.getId()){
                    LogUtils.debug(logTag," paused  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                    // The bar shows state 103 with the current percentage, and the task is then
                    // removed from the manager.
                    itemViewHolder.updateStatus(FileDownloadStatus.paused, soFarBytes, totalBytes);
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }

            }

        }

        @Override
        public void completed(BaseDownloadTask task) {
            TaskHolder holder = getTaskHolder(task);
            if(holder == null)
                return;
            Map<RecyclerView.ViewHolder,DownloadTaskManager.TaskDownloadCallback> holders = holder.getFileDownloadListenerMap();
            for(RecyclerView.ViewHolder viewHolder : holders.keySet()){
                ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
                if(itemViewHolder.taskId == task.getId()) {
                    LogUtils.debug(logTag, " completed ");
                    // Shows the full bar in state 104, then drops the finished task from the
                    // manager.
                    itemViewHolder.showComplete();
                    DownloadTaskManager.getInstance().removeTask(task.getId());
                }

            }


        }

    };

    /**
     * Shared by all non-web rows. A null tag, as set for items without version info, makes the tap
     * do nothing. The action is picked by matching the bar's displayed text against string
     * resources, so that text must equal one of these strings for a tap to act.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() == null)
                return;
            final ItemViewHolder holder = (ItemViewHolder)v.getTag();
            CustomProgressBar bar = (CustomProgressBar)v;
            String text = bar.getmText();

            if(text.equals(v.getResources().getString(R.string.pause))){
                // Only asks FileDownloader to pause; the bar changes when the paused callback
                // arrives.
                FileDownloader.getImpl().pause(holder.taskId);
            } else if(text.equals(v.getResources().getString(R.string.start))
                    || text.equals(v.getResources().getString(R.string.update))){
                LogUtils.debug(logTag," size  ="+appItems.get(holder.position).getAppSize()+"  name = "+holder.name);
                // The size is divided by 1000 for the dialog text, e.g. 25600 becomes 25.6.
                float size = appItems.get(holder.position).getAppSize() / 1000f;
                // A false result ends the tap here and leaves the choice to the dialog callback,
                // where 0 starts the download and 1 opens Wi-Fi settings; a true result starts the
                // download at once.
                if(!ValdaraApplication.getNetworkUtils().showDownloadDialog(activity, new NetworkUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        if(which == 0)
                            startDownload(holder);
                        if(which == 1){
                            Intent intent=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            activity.startActivity(intent);
                        }

                    }
                },""+size))
                    return;
                startDownload(holder);


            } else if(text.equals(v.getResources().getString(R.string.setup))) {
                LogUtils.info(logTag,"setup package "+holder.packageName);
                // The package name and task id are stored before the installer is opened on the
                // file at the URL's default save path.
                CommonUtils.putTaskProgress(holder.packageName,holder.taskId);
                CommonUtils.installApk(activity,DownloadTaskManager.getInstance().getDefaultSavePath(holder.url));
            } else if(text.equals(v.getResources().getString(R.string.open))) {
                CommonUtils.openApp(holder.packageName,activity);
            }
        }
    };

    /**
     * Registers a model and then a task. If addModel returns null, only a toast is shown and
     * nothing starts. The task is added to the manager and the holder is bound before start, so
     * the binding is in place when the first events arrive.
     */
    private void startDownload(ItemViewHolder holder) {
        TasksManagerModel model = DownloadTaskManager.getInstance().addModel(holder.url,holder.logo,holder.name,holder.size,holder.packageName,holder.versionCode);
        if(model == null) {
            CommonUtils.showToast(R.string.download_app_error,activity.getApplicationContext());
            return;
        }

        // FileDownloader is asked for up to 100 progress callbacks, sent through the manager's
        // dispatch listener.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl()).setPath(model.getPath()).setCallbackProgressTimes(100).setListener(DownloadTaskManager.getInstance().createDispatchListener());
        DownloadTaskManager.getInstance().addTask(task);
        DownloadTaskManager.getInstance().bindHolder(holder.taskId,holder,1,downloadListener);
        task.start();
    }
}
