/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, together
 * with share, collect/uncollect and install buttons for the app item that came with it. onCreate
 * reads the extras, builds mImgUrls and hands them to initData, which makes one PhotoView per URL
 * for the pager. initDownloadInfo reads the download manager's record for the item's package and
 * sets the state of the setup progress bar. Clicks on that bar start, pause, install or open the
 * app, and later download events come back through taskDownloadCallable into the update methods.
 * Install and replace callbacks set refreshHolder and mGotReward, which onResume consumes, and
 * onDestroy unbinds the holders and the install callback.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraConstant.ValdaraConfig;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraModule.ShowImagesAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.ShareUtils;
import org.valdara.ValdaraWidget.CustomProgressBar;
import org.valdara.ValdaraWidget.ShowImagesViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends Activity {

    private ShowImagesViewPager mViewPager;
    private TextView mIndexText;
    private View mViewShare;

    private ShowImagesAdapter mAdapter;
    private List<View>       mViews; //adapter数据: 图片控件

    private List<String> mTitles;    // adapter数据: 标记数据, 没有意义

    private ArrayList<String>  mImgUrls; // 存放网络图片的url地址

    /**
     * Required extra "appitem"; initDownloadInfo and the share, collect and download paths read it
     * without a null check.
     */
    private AppItem mAppItem;
    private TextView mClose;
    private ImageView mImageViewCollected;
    private ImageView mImageViewCollect;
    private Activity mActivity;

    /**
     * Award from an install or update action that arrived while the activity was not in front;
     * onResume shows it and then resets it to 0.
     */
    private int mGotReward;
    /**
     * A non-null product config switches the screen to product mode: setup, share and collect
     * views are hidden, no collect lookup runs, and share opens the product picker instead of the
     * link share.
     */
    private ProductConfig mConfig;

    /**
     * appUrl, path and id are set only by the non-web branch of initDownloadInfo, and only when
     * new version info exists; otherwise they stay null and 0.
     */
    private String appUrl;
    private String path;
    /**
     * Download id from FileDownloadUtils.generateId(appUrl, path); pause uses it, and download
     * callbacks for any other id are ignored.
     */
    private int id;

    private String appName;
    private String appSize;
    private String appIcon;
    private String appPackageName;
    private int    appVersionCode;
    /**
     * True only between onResume and onPause; it decides whether an install reward is shown at
     * once or deferred to onResume.
     */
    private boolean isFront = false;
    /**
     * Set by the install and replace callbacks so that the next onResume rebuilds the setup button
     * once and then clears the flag.
     */
    private boolean refreshHolder=false;
    private CustomProgressBar mSetupProgressBar;

    private static final String TAG = "PhotoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        mActivity = this;

        mViewPager = (ShowImagesViewPager) findViewById(R.id.vp_images);
        mIndexText = (TextView) findViewById(R.id.tv_image_index);

        mTitles = new ArrayList<>();
        mViews = new ArrayList<>();

        mClose= (TextView)findViewById(R.id.title_save);
        mClose.setVisibility(View.VISIBLE);
        mClose.setText(R.string.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgUrls = new ArrayList<>();


        // Page shown first; it stays 0 when image_url is not found in the list.
        int current = 0;

        PermissionUtils.requestNetPermission(this);
        PermissionUtils.requestStoragePermission(this);

        // Optional full list of images; when it is null or empty, only image_url is shown.
        List<String> urls =(List<String>)getIntent().getSerializableExtra("all_images");
        mAppItem=(AppItem)getIntent().getSerializableExtra("appitem");
        String url= getIntent().getStringExtra("image_url");
        mConfig= (ProductConfig)getIntent().getSerializableExtra("config");
        if (mConfig!= null){
            findViewById(R.id.setup_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.share_icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_collected).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_collect).setVisibility(View.INVISIBLE);
        }


        // get url we want show
        if (urls != null && urls.size() > 0) {

            // If image_url occurs more than once, current ends at its last match; every URL is
            // copied in order.
            for (int i = 0; i < urls.size(); i++) {
                urls.get(i);

                if (urls.get(i).equals(url)) {
                    current = i;
                }

                mImgUrls.add(urls.get(i));
            }
        } else {
            //没有其他图片, 就只展示当前图片
            mImgUrls.add(url);
        }

        mViewShare=findViewById(R.id.share_icon);
        mViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product mode hands sharing to ShareUtils; otherwise a link carrying the user's
                // invitation code is shared.
                if(mConfig!=null)
                    ShareUtils.showProductSelect(PhotoActivity.this,mAppItem,mConfig);
                else {
                    // The code stays empty when there is no current user or the user has no
                    // invitation code, so the link ends in "&code=&way=app".
                    String code = "";
                    if (CommonUtils.getCurrentUser() != null
                            && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                        code = CommonUtils.getCurrentUser().getInvitationCode();
                }

                String url = NetworkUtils.applicationShareUrl
                        + mAppItem.getId() + "&code=" + code + "&way=app";
                String productUrl = null;
                if (!TextUtils.isEmpty(mAppItem.getProductCode())) {
                    productUrl = NetworkUtils.goodShareUrl + mAppItem.getId() + "&code=" + code + "&way=app";
                }

                // Shares the app name, the default logo, the app description with its HTML
                // stripped, and the application share URL built from the item id and the code.
                CommonUtils.shareLink(PhotoActivity.this,
                        mAppItem.getAppName(),
                        CommonUtils.getDefaultLogoUrl(),
                        Html.fromHtml(mAppItem.getAppDesc()).
                                toString(),
                        NetworkUtils.applicationShareUrl + mAppItem.getId() + "&code=" + code + "&way=app",

                        new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                // A completed share is reported as a Share_App action; an award
                                // above 0 is shown at once and the token and contribution are
                                // refreshed.
                                CommonUtils.submitAction(mAppItem.getBundleId(),
                                        "Share_App", new CommonUtils.OnResultListener() {
                                            @Override
                                            public void onResult(int award) {
                                                if (award > 0) {
                                                    CommonUtils.showRewardView(mActivity,
                                                            null,
                                                            "+" + award + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                                    CommonUtils.refreshTokenAndContribution();
                                                }
                                            }
                                        });
                            }

                            // Share errors and cancels are ignored; no reward is requested.
                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {

                            }
                        });
                LogUtils.debug(TAG, " url = " + NetworkUtils.applicationShareUrl
                        + mAppItem.getId());
                }

            }
        });

        mImageViewCollected = (ImageView) findViewById(R.id.iv_collected);
        mImageViewCollect = (ImageView) findViewById(R.id.iv_collect);

        mImageViewCollected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollect();
            }
        });

        mImageViewCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCollect();
            }
        });


        mSetupProgressBar = (CustomProgressBar) findViewById(R.id.setup_button);

        // Registers the install listener under the false flag; onDestroy clears it with the same
        // flag.
        ValdaraApplication.getInstance().setCallback(false, new ValdaraApplication.InstallListener() {
            @Override
            public void onInstallCompleted(String pkg) {
                // Makes onResume rebuild the setup button, because the installed version has
                // changed.
                refreshHolder=true;
                CommonUtils.submitAction(pkg, "Install_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int award) {
                        // If the activity is in front, the reward is shown and cleared here;
                        // otherwise it waits in mGotReward for onResume.
                        mGotReward = award;
                        if (mGotReward > 0) {
                            CommonUtils.refreshTokenAndContribution();
                            if (isFront) {
                                CommonUtils.showRewardView(mActivity,
                                        null,
                                        "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                mGotReward = 0;
                            }
                        }
                    }
                });
            }

            @Override
            public void onReplaceCompleted(String pkg) {
                refreshHolder=true;
                CommonUtils.submitAction(pkg, "Update_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int award) {
                        // Same flow as an install, reported as Update_App.
                        mGotReward = award;
                        if (mGotReward > 0) {
                            CommonUtils.refreshTokenAndContribution();
                            if (isFront) {
                                CommonUtils.showRewardView(mActivity,
                                        null,
                                        "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                mGotReward = 0;
                            }
                        }
                    }
                });
            }
        });


        // init view
        initData(current);
        // The collect state is fetched only outside product mode, where the collect icons stay
        // visible.
        if (mConfig==null)
            isCollect();
        // Runs after initData; mSetupProgressBar must already be bound, because this sets its
        // state and click listener.
        initDownloadInfo();
    }


    /**
     * Sets the setup bar's state and click action for mAppItem. The web-app client type opens a
     * browser page; every other type goes through the download manager, or through the
     * installed-version check when there is no download record. onResume calls it again after an
     * install.
     */
    private void initDownloadInfo() {
        this.mSetupProgressBar.setEnabled(true);
        // Client type 3 is sent to BrowserActivity as type WEB_APP; the url extra stays null when
        // there is no new version info.
        if (mAppItem.getClientType() == 3) {
            this.mSetupProgressBar.setState(1010);
            this.mSetupProgressBar.setTextSize(16);
            this.mSetupProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BrowserActivity.class);
                    String url = null;
                    if (mAppItem.getNewVersionInfo() != null) {
                        url = mAppItem.getNewVersionInfo().getWebUrl();
                        String tokenUrl = mAppItem.getNewVersionInfo().getTokenUrl();
                        if (!TextUtils.isEmpty(tokenUrl)) {
                            intent.putExtra("tokenUrl", tokenUrl);
                        }
                    }
                    String title = mAppItem.getAppName();
                    intent.putExtra("id", mAppItem.getId());
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("type", "WEB_APP");
                    intent.putExtra("icon", mAppItem.getAppLogo());
                    intent.putExtra("packageName", mAppItem.getBundleId());
                    intent.putExtra("desc", mAppItem.getAppDesc());
                    intent.putExtra("packageName", mAppItem.getBundleId());
                    mActivity.startActivity(intent);
                }
            });
        } else {
            // Non-web items all use taskActionOnClickListener, which acts on the bar's text.
            this.mSetupProgressBar.setOnClickListener(this.taskActionOnClickListener);
            this.mSetupProgressBar.setTextSize(16);

            // With no new version info, the bar keeps only the listener and size set above, and
            // the download fields stay unset.
            if (mAppItem.getNewVersionInfo() == null) {
                return;
            }
            appUrl = mAppItem.getNewVersionInfo().getApplicationUrl();

            path = DownloadTaskManager.getInstance().getDefaultSavePath(appUrl);
            // The id is derived from the URL and the default save path, so the same app always
            // maps to the same download record.
            id = FileDownloadUtils.generateId(appUrl, path);

            appName = mAppItem.getAppName();
            appSize = "" + mAppItem.getAppSize();
            appIcon = mAppItem.getAppLogo();
            appPackageName = mAppItem.getBundleId();
            appVersionCode = mAppItem.getNewVersionInfo().getVersionCode();

            TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(id);

            // The download record is used only when the download service is connected; otherwise
            // the installed-version check below decides.
            if (model != null
                    && DownloadTaskManager.getInstance().isServiceConnected()) {

                int status = DownloadTaskManager.getInstance().getStatus(model.getId(),
                        model.getPath());

                LogUtils.debug(TAG, " status = " + status);

                BaseDownloadTask task = DownloadTaskManager.getInstance().getTask(model.getId());
                // Reattaches the shared dispatch listener to a task that lost it, so that its
                // events keep reaching bound holders.
                if (task != null && task.getListener() == null) {
                    task.setListener(DownloadTaskManager.getInstance().createDispatchListener());
                }
                // Binds this screen's callback to the id so that later events for this download
                // reach taskDownloadCallable.
                DownloadTaskManager.getInstance().bindHolder(id, null, ValdaraConfig.TASK_HOLDER_TYPE_APPCOVER, taskDownloadCallable);
                // Pending, started and connected all draw as active downloads with the current
                // byte counts.
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started
                        || status == FileDownloadStatus.connected) {

                    this.updateDownloading(status,
                            DownloadTaskManager.getInstance().getSoFarBytes(model.getId())
                            , DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                } else {
                    // With neither the target file nor its temp file on disk, the bar shows not
                    // downloaded, whatever status the manager reports.
                    if (!(new File(model.getPath()).exists())
                            && !(new File(FileDownloadUtils.getTempPath(model.getPath())).exists())) {
                        this.updateNotDownloaded(status, 0L, 0L);
                    } else if (status == FileDownloadStatus.completed) {
                        this.updateDownloaded();
                    } else if (status == FileDownloadStatus.progress) {
                        this.updateDownloading(status,
                                DownloadTaskManager.getInstance().getSoFarBytes(model.getId())
                                , DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                    } else if (status == FileDownloadStatus.paused) {
                        this.updateNotDownloaded(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()),
                                DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
                    } else {

                        // Every other status gets state 106 and a disabled bar.
                        this.mSetupProgressBar.setState(106);
                        this.mSetupProgressBar.setEnabled(false);
                    }
                }
            } else {
                // Without a usable record, the installed version is compared with the new one. For
                // example, installed 5 against new 7 gives state 108, and installed 7 gives 107. A
                // package that is not installed leaves the state unchanged.
                Map<String, Integer> pkgMap = CommonUtils.getInstalledVersions(mActivity.getApplicationContext(), false);
                if (pkgMap.containsKey(appPackageName)) {
                    if (CommonUtils.getInstalledVersions(mActivity.getApplicationContext(), false).get(appPackageName) < appVersionCode) {
                        this.mSetupProgressBar.setState(108);
                    } else {
                        this.mSetupProgressBar.setState(107);
                    }
                }
            }
        }
    }


    /**
     * Shows a full bar (1 of 1) with state 104.
     */
    public void updateDownloaded() {
        this.mSetupProgressBar.setMax(1);
        this.mSetupProgressBar.setProgress(1);
        this.mSetupProgressBar.setState(104);


    }

    /**
     * Draws partial progress only when both counts are positive. For example, sofar 50 and total
     * 200 give 0.25, shown as 25 of 100; anything else shows 0 of 1.
     */
    public void updateNotDownloaded(final int status, long sofar, long total) {

        if (sofar > 0 && total > 0) {
            final float percent = sofar / (float) total;
            this.mSetupProgressBar.setMax(100);
            this.mSetupProgressBar.setProgress((percent) * 100);
        } else {
            this.mSetupProgressBar.setMax(1);
            this.mSetupProgressBar.setProgress(0);
        }

        switch (status) {
            case FileDownloadStatus.error:
                this.mSetupProgressBar.setState(105);
                break;
            case FileDownloadStatus.paused:
                this.mSetupProgressBar.setState(103);
                break;
            // Every other status, including the INVALID_STATUS passed after an install, gets state
            // 101.
            default:

                this.mSetupProgressBar.setState(101);

                break;
        }
    }


    /**
     * Chooses the action by the text the bar shows, so each branch works only while that text
     * equals the matching string resource.
     */
    private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text=((CustomProgressBar)v).getmText();
            if ( text.equals(v.getResources().getString(R.string.pause))) {
                FileDownloader.getImpl().pause(id);
            } else if(text.equals(v.getResources().getString(R.string.start))||text.equals(v.getResources().getString(R.string.update))){
                // App size divided by 1000. For example, 25000 gives 25.0, which is passed to the
                // dialog as "25.0".
                final float sizeMb=mAppItem.getAppSize()/1000f;
                // When showDownloadDialog returns false, the start is left to the dialog choice: 0
                // starts the task, and 1 opens the Wi-Fi settings. A true result starts the task
                // right away.
                if(!ValdaraApplication.getNetworkUtils().showDownloadDialog(mActivity, new NetworkUtils.OnItemClickListener(){

                    @Override
                    public void onItemClick(int position) {
                        if(position==0){
                            startTask();
                        }

                        if (position==1)
                        {
                            Intent intent= new Intent("android.settings.WIFI_SETTINGS");
                            mActivity.startActivity(intent);
                        }
                    }
                },""+sizeMb))
                {
                    return;
                }
                startTask();

            } else if(text.equals(v.getResources().getString(R.string.setup))){

                // Records the package against the download id, launches the APK at the record's
                // path, and resets the bar through the default branch of updateNotDownloaded.
                CommonUtils.putTaskProgress(appPackageName, id);
                CommonUtils.installApk(mActivity,DownloadTaskManager.getInstance().findModelById(id).getPath());
                mSetupProgressBar.setEnabled(true);
                updateNotDownloaded(FileDownloadStatus.INVALID_STATUS, 0, 0);
            } else if(text.equals(v.getResources().getString(R.string.open))){
                CommonUtils.openApp(appPackageName,mActivity);

            }
        }
    };

    /**
     * Receives the download manager's events. Each event is dropped unless the task carries a
     * holder under the APPCOVER type and its id equals this screen's id. Error, pause and
     * completion also remove the task from the manager after the bar is updated.
     */
    private DownloadTaskManager.TaskDownloadCallback taskDownloadCallable = new DownloadTaskManager.TaskDownloadCallback() {
        // Looks up the holder that bindHolder attached to the task for this screen's holder type;
        // null means the task is not bound here.
        private TaskHolder checkCurrentHolder(BaseDownloadTask task){
            return (TaskHolder) task.getTag(ValdaraConfig.TASK_HOLDER_TYPE_APPCOVER);


        }
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }
            if(id==task.getId()) {
                LogUtils.debug(TAG, " pending  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }
            if(id==task.getId()) {
                LogUtils.debug(TAG, " error  ");
                updateNotDownloaded(FileDownloadStatus.error,task.getLargeFileSoFarBytes(),task.getLargeFileTotalBytes());
                // The task is removed after an error so that the next start creates a new one
                // through startTask.
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }
        }


        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }
            if(id==task.getId()) {
                LogUtils.debug(TAG, " connected  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }
            if(id==task.getId()) {
                LogUtils.debug(TAG, " progress  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }
            if(id==task.getId()) {
                LogUtils.debug(TAG, " paused  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateNotDownloaded(FileDownloadStatus.paused,soFarBytes,totalBytes);
                // A paused task is also removed; a later start goes through startTask again.
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }
            if(id==task.getId()) {
                LogUtils.debug(TAG, " completed ");
                updateDownloaded();
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            // A started event changes nothing; the bar is updated by pending, connected and
            // progress.
            TaskHolder oldHolder=checkCurrentHolder(task);
            if(oldHolder==null) {
                return;
            }

        }
    };

    public void updateDownloading(final int status, long sofar, long total) {
        // A total that is not positive shows as zero progress. For example, sofar 300 and total
        // 1200 give 0.25, shown as 25 of 100.
        final float percent = total > 0 ? sofar
                / (float) total : 0f;
        this.mSetupProgressBar.setMax(100);
        this.mSetupProgressBar.setProgress(percent*100);


        // State 102 is set for every status passed in.
        this.mSetupProgressBar.setState(102);

        switch (status) {
            case FileDownloadStatus.pending:

                break;
            case FileDownloadStatus.started:

                break;
            case FileDownloadStatus.connected:

                break;
            case FileDownloadStatus.progress:

                break;
            case FileDownloadStatus.error:
                break;
            case FileDownloadStatus.paused:

                break;
            case FileDownloadStatus.completed:

                break;
        }


    }


    /**
     * Asks the server whether the item is collected and shows the matching icon. It returns early
     * when there is no item or no version info.
     */
    private void isCollect(){
        if(mAppItem==null||mAppItem.getNewVersionInfo()==null)
            return;
        int id=mAppItem.getNewVersionInfo().getStoreApplicationId();
        String url= ValdaraApplication.getNetworkUtils().buildAppDetailUrl(CommonUtils.getUserToken(), id, mAppItem.getClientType());
        LogUtils.debug(TAG, "isCollect url = " + url);


        ValdaraObjectRequest request=new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing appCollection key reads as 0, which shows the collect icon.
                int appCollet = response.optInt("appCollection");
                if(appCollet == 0){
                    mImageViewCollect.setVisibility(View.VISIBLE);
                    mImageViewCollected.setVisibility(View.GONE);
                }
                else{
                    mImageViewCollected.setVisibility(View.VISIBLE);
                    mImageViewCollect.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG, " e = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Adds the app to the user's collection with a PUT. On success it swaps the icons, reports a
     * Collect_App action and posts 0 on the EventBus; a failed request is only logged.
     */
    private void toCollect() {

        // Without version info there is no store id to send, so only an error toast is shown.
        if(mAppItem.getNewVersionInfo()==null){
            CommonUtils.showToast(R.string.download_app_error,getApplicationContext());
            return;
        }

        String requestString = ValdaraApplication.getNetworkUtils().buildStoreApplicationBody(mAppItem.getNewVersionInfo().getStoreApplicationId(), CommonUtils.getUserToken(), mAppItem.getClientType());
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.PUT,
                NetworkUtils.collectUrl, requestString,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, response.toString());
                mImageViewCollected.setVisibility(View.VISIBLE);
                mImageViewCollect.setVisibility(View.GONE);
                CommonUtils.submitAction(mAppItem.getBundleId(),
                        "Collect_App", new CommonUtils.OnResultListener() {
                            @Override
                            public void onResult(int award) {
                                LogUtils.info(TAG, "onResult " + award);
                                if (award > 0) {
                                    CommonUtils.showRewardView(mActivity,
                                            null,
                                            "+" + award + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    CommonUtils.refreshTokenAndContribution();
                                }
                            }
                        });
                // Posts 0 to EventBus subscribers after collecting; cancelCollect posts the same
                // value.
                EventBus.getDefault().post(0);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG, error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Removes the app from the collection with a DELETE built from the store id; on success it
     * shows the collect icon again and posts 0. No reward action is sent for removal.
     */
    private void cancelCollect() {
        int id=mAppItem.getNewVersionInfo().getStoreApplicationId();
        LogUtils.debug(TAG, "appID = " + id);

        String url= ValdaraApplication.getNetworkUtils().buildDeleteUrl(CommonUtils.getUserToken()
                , id, mAppItem.getClientType());
        LogUtils.debug(TAG, url);
        ValdaraStringRequest request=new ValdaraStringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.debug(TAG, response.toString());
                mImageViewCollect.setVisibility(View.VISIBLE);
                mImageViewCollected.setVisibility(View.GONE);
                EventBus.getDefault().post(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG, " e = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    /**
     * 初始化ViewPager控件和adapter, 以及页面变化 observer
     *
     * @param currentPosion 开始展示的图片的序号
     */
    private void initData(int currentPosion) {

        // Photo taps do nothing, so a tap does not close the screen.
        PhotoViewAttacher.OnPhotoTapListener tapListener = new PhotoViewAttacher.OnPhotoTapListener(){
            @Override
            public void onPhotoTap(View view, float x, float y) {

            }
        };


        for (int i = 0; i < mImgUrls.size(); i++) {

            PhotoView photoView=new PhotoView(this);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setOnPhotoTapListener(tapListener);

            // Each page's image is loaded by Glide into its own PhotoView when the pager is built.
            Glide.with(this).load(mImgUrls.get(i)).into(photoView);

            mViews.add(photoView);
            mTitles.add(i + "");
        }
        mAdapter = new ShowImagesAdapter(mViews, mTitles);

        mViewPager.setAdapter(mAdapter);
        mIndexText.setText((currentPosion + 1) + "/" + mImgUrls.size()); //设置indexText

        mViewPager.setCurrentItem(currentPosion);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentPosion) {
                mIndexText.setText((currentPosion + 1) + "/" + mImgUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int currentPosion) {

            }
        });
    }


    /**
     * Creates a download record and a task for appUrl, binds this screen's callback and starts the
     * download. If the record cannot be created, only an error toast is shown.
     */
    private void startTask() {


        TasksManagerModel model = DownloadTaskManager.getInstance().addModel(appUrl, appIcon, appName, appSize, appPackageName, appVersionCode);
        if (model == null) {
            CommonUtils.showToast(R.string.download_app_error, mActivity.getApplicationContext());
            return;
        }

        BaseDownloadTask task =
                FileDownloader.getImpl().create(model.getUrl())
                        .setPath(model.getPath())
                        .setCallbackProgressTimes(100)
                        .setListener(DownloadTaskManager.getInstance().createDispatchListener());

        DownloadTaskManager.getInstance().addTask(task);
        // Binding before task.start() lets the first pending and connected events reach
        // taskDownloadCallable.
        DownloadTaskManager.getInstance().bindHolder(id, null, ValdaraConfig.TASK_HOLDER_TYPE_APPCOVER, taskDownloadCallable);
        // Tells other listeners that the download list changed, before the task starts.
        EventDispatcher.notify(EventDispatcher.MSG_DOWNLOAD_STATUS_REFRESH);
        task.start();

    }

    /**
     * Clears every APPCOVER holder and the install callback, so that later download and install
     * events no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.unRegister(this);
        DownloadTaskManager.getInstance().clearHolderList(ValdaraConfig.TASK_HOLDER_TYPE_APPCOVER);
        ValdaraApplication.getInstance().clearCallback(false);
    }

    /**
     * Rebuilds the setup button after an install, then shows any pending reward. Otherwise, if
     * this activity launched an app through CommonUtils, it shows that open reward once and clears
     * both shared fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
        if (refreshHolder) {
            refreshHolder = false;
             initDownloadInfo();
        }
        isFront = true;
        // A deferred install reward takes precedence; openedActivity is then left set for a later
        // resume.
        if (mGotReward > 0) {
            CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
            mGotReward = 0;
        } else if (CommonUtils.openedActivity == mActivity) {
            if (CommonUtils.openAppResult > 0) {
                CommonUtils.showRewardView(mActivity,
                        null,
                        "+" + CommonUtils.openAppResult + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                CommonUtils.openAppResult = 0;
            }
            CommonUtils.openedActivity = null;
        }
    }

    /**
     * Clearing isFront makes install rewards that arrive from now on wait for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //结束统计页面
        MobclickAgent.onPause(this);
        isFront = false;
    }

}
