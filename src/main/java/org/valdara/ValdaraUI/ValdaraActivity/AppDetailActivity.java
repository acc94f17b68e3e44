/*
 * Shows one store application's detail page and lets the user share it, add it to favourites, buy
 * it, or download, install and open it. The AppItem comes from the "appitem" extra. When that
 * extra is absent, a Volley request by id or package name fetches it, and the reply re-runs
 * initValue. Items that carry a product code are forwarded to GoodsDetailActivity instead.
 * initView must run before initObserver and initValue, because both use the views.
 * initDownloadInfo fills id, appUrl and the other download fields that taskActionOnClickListener,
 * startTask and the download callbacks read later. Install and download-refresh events only set
 * refreshHolder and mGotReward, which onResume consumes.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraModel.TaskHolder;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraModule.AppCoverItemAdapter;
import org.valdara.ValdaraModule.SpaceItemDecoration;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CustomProgressBar;
import org.valdara.ValdaraWidget.PaySelectDialog;
import org.valdara.ValdaraWidget.ProductSelectDialog;

//用于应用详情展示
public class AppDetailActivity extends Activity {
    private ValdaraApplication mApplication;

    private RecyclerView mRecyclerViewCover;
    private AppCoverItemAdapter mCoverAdapter;
    private LinearLayoutManager mLinearLayoutManagerCover;
    /**
     * Screenshot entries of the current item; the cover adapter shows them, and a cover tap reads
     * them again to build the full image list.
     */
    private ArrayList<AppItem.AppDetailPictures> mDatas;

    private Button mButtonBack;
    private TextView mTextViewCenter;
    private TextView mTextViewPre;
    private View mViewShare;
    private View mViewSearch;

    private WebView moreDesc;

    private View mWebLayout;
    private View mBtnWeb;

    private ImageView mImageViewCollected;
    private ImageView mImageViewCollect;
    private TextView mAppSize,mAppEmail,mAppDevelopers,mAppWeb,mAppMoney,mAppWebUrl,mAppType;
    private ImageView icon;
    private TextView name;
    private TextView describe;
    private TextView fansCount;
    private Activity mActivity;
    private RelativeLayout mLayoutTitle;
    private String TAG= "AppDetailActivity";
    /**
     * Download button. The text that the state calls give it decides what
     * taskActionOnClickListener does on a tap.
     */
    private CustomProgressBar mSetupProgressBar;

    /**
     * Item being shown. It is null until it arrives from the intent or a network reply, and each
     * reply from getAppInfoById or getAppInfo replaces it.
     */
    private AppItem mAppItem;

    /**
     * Download id derived from appUrl and path in initDownloadInfo. It stays 0 until an item with
     * version info is processed, and the download callbacks compare it with each task's id to skip
     * other downloads.
     */
    private int id;
    /**
     * Download metadata copied from the item in initDownloadInfo and handed to
     * DownloadTaskManager.addModel by startTask; appPackageName is also used for install and open.
     */
    private String appUrl,appName,appSize,appIcon,appPackageName;
    private int appVersionCode;
    private String path;

    /**
     * Client type of the item, saved in initValue and sent with the favourite add and remove
     * requests.
     */
    private int clientType;
    /**
     * Set by the download refresh event and by the install callbacks. onResume clears it and
     * rebuilds the download button once the item is known.
     */
    private boolean refreshHolder = false;
    /**
     * True between onResume and onPause; install rewards are shown at once only while it is true.
     */
    private boolean isFront = false;

    /**
     * Reward from the latest install or update action that has not been shown yet; onResume shows
     * it and resets it when it is above 0.
     */
    private int mGotReward;

    /**
     * Purchase options from getProductConfig; null until a reply with code 200 arrives.
     */
    private List<ProductConfig> mProductDatas;
    /**
     * Option index and quantity chosen in the product dialog, read by showPayPreview.
     */
    private int mSelectIndex;
    private int mSelectCount;

    /**
     * Resolves the item and sets up the page. An "appitem" extra with a non-empty product code
     * hands off to GoodsDetailActivity and finishes, and the return skips all view setup on the
     * finishing activity. Without the extra, a lookup by the "id" extra starts, and initValue
     * below returns at once until the reply calls it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);


        mAppItem = (AppItem)getIntent().getSerializableExtra("appitem");
        if (mAppItem!=null) {
            if (!TextUtils.isEmpty(mAppItem.getProductCode())) {
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtra("appitem", mAppItem);
                startActivity(intent);
                finish();
                return;
            }
        }else {
            // A missing "id" extra gives 0, which getAppInfoById treats as nothing to fetch;
            // initView may then fall back to the "packagename" extra.
            int appId = getIntent().getIntExtra("id",0);
            getAppInfoById(appId);
        }


        // initObserver and initValue dereference the views found in initView, so this order must
        // be kept.
        initView();
        initObserver();
        initValue();


    }

    /**
     * Fetches the item by numeric id, and an appId of 0 sends nothing. The reply is parsed into
     * AppItem, replaces mAppItem and re-runs initValue. A failure only shows a network-error
     * toast.
     */
    private void getAppInfoById(int appId) {
        if (appId == 0){
            return;
        }

        String url = NetworkUtils.storeUrl + "/store/app/detail/id?appId=" + appId;
        ValdaraObjectRequest jsonObjRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply leaves the current item untouched.
                if (response == null) {
                    return;
                }
                // fastjson maps the reply's fields onto AppItem by name.
                mAppItem = JSON.parseObject(response.toString(),AppItem.class);
                initValue();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showToast("网络错误，请检查网络",ValdaraApplication.getInstance());
            }
        });

        // The request is only queued here; both listeners fire later.
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjRequest);
    }

    /**
     * Binds every view field and configures the description WebView. When no item is known yet, it
     * also starts a lookup by the "packagename" extra. An id lookup from onCreate is still
     * unanswered at this point, so when the intent carries both extras both requests can be in
     * flight, and each reply that arrives runs initValue.
     */
    private void initView() {
        icon = (ImageView)findViewById(R.id.app_icon);
        name = (TextView)findViewById(R.id.app_name);
        describe = (TextView)findViewById(R.id.app_describe);
        fansCount = (TextView)findViewById(R.id.fans);
        mRecyclerViewCover = (RecyclerView)findViewById(R.id.rv_app_image_desc);
        mButtonBack = (Button)findViewById(R.id.title_back);
        mTextViewCenter = (TextView)findViewById(R.id.top_menu_title);
        mViewShare = findViewById(R.id.share_icon);
        mLayoutTitle = (RelativeLayout)findViewById(R.id.layout_title);
        mImageViewCollected = (ImageView)findViewById(R.id.iv_collected);
        mAppSize = (TextView)findViewById(R.id.app_size);
        mAppEmail = (TextView)findViewById(R.id.app_email);
        mAppDevelopers = (TextView)findViewById(R.id.app_developers);
        mAppType = (TextView)findViewById(R.id.app_type);
        mAppMoney = (TextView)findViewById(R.id.app_money);
        mAppWeb = (TextView)findViewById(R.id.app_web);
        mAppWebUrl = (TextView)findViewById(R.id.web_url);
        mImageViewCollect = (ImageView)findViewById(R.id.iv_collect);
        mSetupProgressBar = (CustomProgressBar)findViewById(R.id.setup_button);

        mWebLayout = findViewById(R.id.ly_web);
        mBtnWeb = findViewById(R.id.bt_web);

        mTextViewPre = (TextView)findViewById(R.id.top_pre_tip);

        mViewSearch = findViewById(R.id.title_right);

        mActivity = this;

        moreDesc = (WebView)findViewById(R.id.app_desc);
        // JavaScript must be on for the javascript: URL in imgReset to run.
        moreDesc.getSettings().setJavaScriptEnabled(true);
        moreDesc.setWebViewClient(new WebViewClient(){
            // Images are resized only after the page finishes loading, because the script can only
            // find img elements that already exist.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                imgReset();
            }

            // Web links in the description open in AgentWebViewActivity with the URL as both title
            // and address. Returning true stops the WebView from navigating itself, while any
            // other scheme returns false so the WebView handles it.
            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                if (url.startsWith("http")|url.startsWith("https")){
                    Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                    intent.putExtra("type","WEB");
                    intent.putExtra("title",url);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }else {
                    return false;
                }
                return true;

            }
        });

        if (mAppItem == null){

            // Lookup by package name, used only while no item has been resolved; a null extra
            // sends nothing.
            String packagename = getIntent().getStringExtra("packagename");
            LogUtils.info(TAG,"onCreate packagename "+packagename);
            if(packagename != null) {
                getAppInfo(packagename);
            }
        }

    }


    // 限制描述中图片的宽度，使其适应屏幕
    private void imgReset(){

        // Runs a script in the loaded page that caps each img at the page width and sets its
        // height to auto so the aspect ratio is kept.
        moreDesc.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{"
                + "var img = objs[i];   " +
                "    img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }
    /**
     * Wires the title bar buttons and registers for download refresh events and install callbacks.
     * The install registration is undone in onDestroy with the same false flag.
     */
    private void initObserver() {


        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Share does nothing until the item is known. It then records an analytics event with the
        // user token (when logged in), the app id and the name. It then shares a link built from
        // the share base URL, the app id, the invite code and way=app.
        mViewShare.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if (mAppItem == null){
                    return;
                }

                // Stays empty when there is no logged-in user or the user has no invitation code,
                // so the link then carries "code=" with no value.
                String inviteCode = "";

                if(CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                    inviteCode = CommonUtils.getCurrentUser().getInvitationCode();
                }
                Map<String,String> map=new HashMap<>();
                if (CommonUtils.getCurrentUser()!=null){
                    map.put("user",CommonUtils.getCurrentUser().getUserToken());
                }
                map.put("appId",mAppItem.getId()+"");
                map.put("name",mAppItem.getAppName());
                MobclickAgent.onEvent(mActivity.getApplicationContext(),"appShare",map);
                CommonUtils.shareLink(mActivity,mAppItem.getAppName(),mAppItem.getAppLogo(),mAppItem.getKernelIntroduce(),NetworkUtils.applicationShareUrl+mAppItem.getId()+"&code="+inviteCode+"&way=app", new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Only a completed share is reported as a Share_App action; the error and
                        // cancel callbacks do nothing.
                        CommonUtils.submitAction(mAppItem.getBundleId(), "Share_App", new CommonUtils.OnResultListener() {

                            @Override
                            public void onResult(int result) {

                                // A positive result is a reward: it is shown, and the token and
                                // contribution figures are refreshed. A result of 0 or less shows
                                // nothing.
                                if (result > 0) {
                                    CommonUtils.showRewardView(mActivity,null, "+" + result + " " + mActivity.getResources().getString(R.string.zone_valdara_value));

                                    CommonUtils.refreshTokenAndContribution();
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });

            }
        });

        // The search icon opens AppSearchActivity.
        mViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity,AppSearchActivity.class);
                startActivity(intent);
            }
        });


        // Only the four-argument callback reacts, and only by setting refreshHolder. The button is
        // rebuilt on the next onResume rather than here.
        EventDispatcher.register(EventDispatcher.MSG_DOWNLOAD_STATUS_REFRESH, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message message) {

            }

            @Override
            public void onReceive(int what, int arg1, int arg2, Object obj) {
                refreshHolder = true;
            }
        });

        if (ValdaraApplication.getInstance() != null) {
            // Install and update completions reported through the application callback mark the
            // download button for a rebuild and report the action. A positive reward is shown at
            // once if the page is in front; otherwise it waits in mGotReward for onResume.
            ValdaraApplication.getInstance().setCallback(false, new ValdaraApplication.InstallListener() {

                @Override
                public void onInstallCompleted(String packageName) {
                    refreshHolder = true;
                    CommonUtils.submitAction(packageName, "Install_App", new CommonUtils.OnResultListener() {

                        @Override
                        public void onResult(int result) {
                            mGotReward = result;
                            if (mGotReward > 0) {

                                CommonUtils.refreshTokenAndContribution();

                                // In the background, mGotReward keeps its value so onResume can
                                // show it. Resetting it to 0 after showing keeps onResume from
                                // showing it a second time.
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity,null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }

                            }
                        }
                    });
                }

                // Same flow as an install, reported as Update_App.
                @Override
                public void onReplaceCompleted(String packageName) {
                    refreshHolder = true;
                    CommonUtils.submitAction(packageName, "Update_App", new CommonUtils.OnResultListener() {

                        @Override
                        public void onResult(int result) {
                            mGotReward = result;
                            if (mGotReward > 0) {

                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity,null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });

                }


            });
        }

    }

    /**
     * Fills the page from mAppItem and returns at once while it is null, so it can run before the
     * item arrives and again from the network replies. It also sets the favourite listeners and
     * the download button through initDownloadInfo. The purchase block is added only when both
     * price bounds are present.
     */
    private void initValue() {
        if (mAppItem==null){
            return;
        }

        // Loads the logo with corner radius 15, falling back to the default logo drawable.
        CommonUtils.loadRoundedImage(mActivity.getApplicationContext(),icon,mAppItem.getAppLogo(), 15, R.drawable.app_default_logo);

        name.setText(mAppItem.getAppName());
        describe.setText(mAppItem.getKernelIntroduce());
        // The description is HTML loaded with a null base URL and declared as UTF-8.
        moreDesc.loadDataWithBaseURL(null, mAppItem.getAppDesc(),"text/html; charset=UTF-8", "UTF-8", null);

        mDatas = mAppItem.getApplicationDetailPictures();
        mButtonBack.setVisibility(View.VISIBLE);
        mTextViewPre.setVisibility(View.VISIBLE);
        mViewSearch.setVisibility(View.VISIBLE);
        mLayoutTitle.setBackgroundColor(Color.TRANSPARENT);
        mViewSearch.setBackgroundResource(R.drawable.search_icon);
        // The screenshots scroll horizontally.
        mLinearLayoutManagerCover= new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        mRecyclerViewCover.setLayoutManager(mLinearLayoutManagerCover);

        mCoverAdapter = new AppCoverItemAdapter(mActivity.getApplicationContext(),mDatas,1);
        mCoverAdapter.setListener(new AppCoverItemAdapter.CoverClickListener() {
            @Override
            public void onClick(int index,String url) {

                // Tapping a screenshot opens PhotoActivity with the tapped URL, the item, and
                // every screenshot URL in list order.
                Intent intent=new Intent(mActivity, PhotoActivity.class);
                intent.putExtra("image_url", url);
                intent.putExtra("appitem",mAppItem);
                List<String> strings=new ArrayList<>();
                for (AppItem.AppDetailPictures pictures:mDatas){
                    strings.add(pictures.getPictureUrl());
                }
                // The list is an ArrayList, which is Serializable, so the cast holds for it.
                intent.putExtra("all_images", (Serializable) strings);
                mActivity.startActivity(intent);


            }
        });

        mRecyclerViewCover.setAdapter(mCoverAdapter);
        mRecyclerViewCover.setNestedScrollingEnabled(false);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(16);
        mRecyclerViewCover.addItemDecoration(spaceItemDecoration);

        // Divides the stored size by 1024 and prints one decimal: 20480 becomes "20.0 MB" and 1536
        // becomes "1.5 MB". String.format uses the default locale, so the decimal separator
        // follows it.
        mAppSize.setText(String.format("%.1f",(mAppItem.getAppSize()*1.0f/1024))+" MB");
        mAppDevelopers.setText(mAppItem.getDevelopers());

        // The first category's name serves as both the type label and the title-bar tip. With no
        // categories, both keep the text from the layout.
        if (mAppItem.getMetaAppCategoryList()!=null && !mAppItem.getMetaAppCategoryList().isEmpty()){
            mAppType.setText(mAppItem.getMetaAppCategoryList().get(0).getClassifyName());
            mTextViewPre.setText(mAppItem.getMetaAppCategoryList().get(0).getClassifyName());
        }


        // Kept for the favourite requests in toCollect and cancelCollect.
        clientType = mAppItem.getClientType();


        ((View)mAppMoney.getParent()).setVisibility(View.GONE);

        // A null or empty address hides the whole email row (the parent view), not only the text.
        String email = mAppItem.getMail();
        if (email!=null && !email.equals("")){
            mAppEmail.setText(email);
        }else{
            ((View)mAppEmail.getParent()).setVisibility(View.GONE);
        }

        // The website row is shown only for a non-empty value other than the placeholder 无. The
        // button opens the full address, while the label shows a shortened form.
        final String web = mAppItem.getOfficialWebsite();
        LogUtils.info(TAG,"web is "+web);
        if (web!=null && !web.equals("")&& !web.equals("无")){

           String showurl = web;

           // Addresses over 30 characters are cut to 30 plus "...": a 45-character address shows
           // its first 30 characters followed by "...".
           if (web.length()>30){
               showurl = web.substring(0,30)+"...";
           }else{
               showurl = web;
           }

           // Only an uncut label can still end in "/" here. A 20-character address ending in "/"
           // becomes 19 characters.
           if(showurl.endsWith("/")){
               showurl = showurl.substring(0,showurl.length()-1);
           }

           // A trailing space is appended to the label.
           showurl = showurl + " ";
            mAppWebUrl.setText(showurl);
            mBtnWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                    intent.putExtra("type","WEB");
                    intent.putExtra("title",mAppItem.getAppName());
                    intent.putExtra("url",web);
                    startActivity(intent);
                }
            });
        }else{
            mWebLayout.setVisibility(View.GONE);
        }

        // Tapping the filled favourite icon removes the favourite, and tapping the empty one adds
        // it. isCollect and the request replies decide which icon is visible.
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
        // Sets up the download button; for priced items the block below hides it again.
        initDownloadInfo();

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.price);
        // The purchase block appears only when both price bounds are non-empty; otherwise the
        // price layout is hidden.
        if (!TextUtils.isEmpty(mAppItem.getPriceLow()) && !TextUtils.isEmpty(mAppItem.getPriceHigh())){

            // The options arrive asynchronously, so a buy tap before the reply gets the item-based
            // dialog instead.
            getProductConfig();
            linearLayout.setVisibility(View.VISIBLE);
            TextView priceLow = (TextView)findViewById(R.id.low_price);
            TextView priceHigh = (TextView)findViewById(R.id.high_price);
            priceLow.setText(mAppItem.getPriceLow());
            priceHigh.setText(mAppItem.getPriceHigh());

            TextView plus = (TextView)findViewById(R.id.plus_deduce);
            plus.setText("微票最高可抵"+mAppItem.getPlusDeduction()+"元");

            TextView partner = (TextView)findViewById(R.id.partner_deduce);
            partner.setText("微票最高可抵"+mAppItem.getPartnerDeduction()+"元");

            TextView normal = (TextView)findViewById(R.id.normal_deduce);
            normal.setText("微票最高可抵"+mAppItem.getNormalDeduction()+"元");

            // INVISIBLE keeps the button's space in the layout while the product block is shown in
            // its place.
            mSetupProgressBar.setVisibility(View.INVISIBLE);

            findViewById(R.id.product_layout).setVisibility(View.VISIBLE);

            // Compare opens the web-app page with the same extras as the client-type 3 button in
            // initDownloadInfo. url stays null and tokenUrl is omitted when there is no version
            // info.
            findViewById(R.id.compare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BrowserActivity.class);
                    String tokenUrl = null;
                    String url = null;
                    if (mAppItem.getNewVersionInfo() != null){
                        url = mAppItem.getNewVersionInfo().getWebUrl();
                        tokenUrl = mAppItem.getNewVersionInfo().getTokenUrl();
                        if (!TextUtils.isEmpty(tokenUrl)){
                            intent.putExtra("tokenUrl",tokenUrl);
                        }
                    }
                    String title = mAppItem.getAppName();
                    intent.putExtra("id", mAppItem.getId());
                    intent.putExtra("url",url);
                    intent.putExtra("title",title);
                    intent.putExtra("type", "WEB_APP");
                    intent.putExtra("icon",mAppItem.getAppLogo());
                    intent.putExtra("kernel",mAppItem.getKernelIntroduce());
                    intent.putExtra("desc",mAppItem.getAppDesc());
                    intent.putExtra("packageName",mAppItem.getBundleId());
                    mActivity.startActivity(intent);
                }
            });

            findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the loaded options when present, otherwise the item. With
                    // neither, it is built but never shown.
                    final ProductSelectDialog dialog = new ProductSelectDialog(AppDetailActivity.this,R.style.product_select_dialog);
                    if (mProductDatas!=null){
                        dialog.addProductConfigs(mProductDatas);
                        dialog.show();
                    }else {
                        if (mAppItem!=null) {
                            dialog.setAppItem(mAppItem);
                            dialog.show();
                        }
                    }
                    // The listener is attached after show. A confirmation records quantity and
                    // option index, closes the dialog and opens the payment preview.
                    dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                        @Override
                        public void onComfirmPress(int count, int index) {
                            mSelectCount=count;
                            mSelectIndex=index;
                            dialog.dismiss();
                            // If the options never loaded, showPayPreview returns without doing
                            // anything.
                            showPayPreview();
                        }
                    });
                }
            });

        }else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    private void selectPayWay(){
        final PaySelectDialog dialog = new PaySelectDialog(this);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.getScreenWidth(this) - 50;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setnClickListener(new PaySelectDialog.PaySelectListener() {
            @Override
            public void onComfirmPress(int index, JSONObject jsonObject) {
                if (index==0){
                    showPayPreview();
                }else{
                    if (CommonUtils.getCurrentUser()!=null&&mAppItem!=null){
                        String telephone = CommonUtils.getCurrentUser().getTelephone();
                        String userToken = CommonUtils.getUserToken();
                        String path = "pages/hot/portal?mobile="+telephone+"&userToken="+userToken+"&from=app&bundleId="+mAppItem.getBundleId();
                        DepositsFragment.launchMiniProgram("MINI_PROGRAM_ID",path);
                    }else{
                        CommonUtils.showToast("尚未获取到用户信息，请稍等",mActivity);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the payment preview for the chosen option with its code, colour, configuration, the
     * quantity and the bundle id. It returns when the options are not loaded or the index is out
     * of range: with 3 options, index 3 fails the size check.
     */
    private void showPayPreview(){
        if (mProductDatas==null||mProductDatas.size()<=mSelectIndex){
            return;
        }
        ProductConfig productConfig = mProductDatas.get(mSelectIndex);
        Intent intent = new Intent(this,PayPreviewActivity.class);
        intent.putExtra("productCode",productConfig.getProductCode());
        intent.putExtra("quantity",mSelectCount);
        intent.putExtra("productColor",productConfig.getProductColor());
        intent.putExtra("productConfig",productConfig.getProductConfig());
        intent.putExtra("bundleId",mAppItem.getBundleId());
        startActivity(intent);
    }


    /**
     * Posts the user token and the item's product code as a JSON body. A reply with code 200
     * stores the option list parsed from "data". Other codes and parse failures leave
     * mProductDatas as it was; parse failures are logged, and network errors also show a toast.
     */
    private void getProductConfig(){
        if (mAppItem==null){
            return;
        }
        String url = NetworkUtils.valdaraUrl+"/wallet/product/price/list";
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("userToken", CommonUtils.getUserToken());
        hashMap.put("productCode", mAppItem.getProductCode());
        JSONObject jsonObject = new JSONObject(hashMap);
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A missing or non-numeric "code" throws here and lands in the catch, like a
                    // "data" value that is not an array.
                    if (response.getInt("code")==200){
                        mProductDatas = JSON.parseArray(response.getString("data"),ProductConfig.class);

                    }
                }catch (Exception e){
                    LogUtils.error(TAG,"exception "+e.getMessage());

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, " e = " + error.toString());
                CommonUtils.showToast("网络错误，请检查网络",ValdaraApplication.getInstance());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }
    /**
     * Fetches the item by package name through a URL built by NetworkUtils. A parsed item replaces
     * mAppItem and runs initValue, and errors are only logged.
     */
    private void getAppInfo(String packagename){
        String url = ValdaraApplication.getNetworkUtils().buildAppDetailBoundUrl(packagename);

        final ValdaraObjectRequest jsonObjRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // mAppItem is assigned before the null check, so it is overwritten even when the
                // parse yields null, and initValue is then skipped.
                mAppItem = JSON.parseObject(response.toString(), AppItem.class);

                if(mAppItem != null){

                    initValue();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                LogUtils.info(TAG,"onErrorResponse appinfo");
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonObjRequest);
    }


    /**
     * Adds the app to the user's favourites with a PUT. The store application id comes from the
     * version info; without version info, a download-error toast is shown and nothing is sent.
     */
    private void toCollect() {

        if(mAppItem.getNewVersionInfo() == null) {

            CommonUtils.showToast(R.string.download_app_error,mActivity.getApplicationContext());
            return;
        }

        int applicationId = mAppItem.getNewVersionInfo().getStoreApplicationId();

        String collect = ValdaraApplication.getNetworkUtils().buildStoreApplicationBody(applicationId, CommonUtils.getUserToken(), clientType);

        // On success the icons switch to the filled state and a Collect_App action is reported,
        // with any positive reward shown. An Integer 0 is also posted on the default EventBus for
        // its subscribers. Failures are only logged and the icons stay as they were.
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.PUT, NetworkUtils.collectUrl, collect, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, response.toString());
                Toast.makeText(mActivity, R.string.to_collect, Toast.LENGTH_SHORT).show();
                mImageViewCollected.setVisibility(View.VISIBLE);
                mImageViewCollect.setVisibility(View.GONE);
                CommonUtils.submitAction(mAppItem.getBundleId(), "Collect_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        LogUtils.info(TAG,"onResult "+result);
                        if (result>0) {
                            CommonUtils.showRewardView(mActivity,null, "+" + result + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                            CommonUtils.refreshTokenAndContribution();
                        }
                    }
                });
                EventBus.getDefault().post(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG,error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }


    /**
     * Removes the favourite with a DELETE whose URL carries the token, the store application id
     * and the client type. Success switches the icons back and posts the same Integer 0 event;
     * failure only logs.
     */
    private void cancelCollect() {

        int appID = mAppItem.getNewVersionInfo().getStoreApplicationId();
        LogUtils.debug(TAG, "appID = " + appID);
        String delUrl = ValdaraApplication.getNetworkUtils().buildDeleteUrl(CommonUtils.getUserToken(), appID, clientType);
        LogUtils.debug(TAG, delUrl);

        ValdaraStringRequest deleteRequest = new ValdaraStringRequest(Request.Method.DELETE, delUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                LogUtils.debug(TAG, response.toString());
                Toast.makeText(mActivity, R.string.cancel_to_collect, Toast.LENGTH_SHORT).show();
                mImageViewCollect.setVisibility(View.VISIBLE);
                mImageViewCollected.setVisibility(View.GONE);
                EventBus.getDefault().post(0);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        error.printStackTrace();
                        LogUtils.error(TAG, " e = " + error.toString());
                    }
                }
        );
        ValdaraApplication.getNetworkUtils().addRequest(deleteRequest);
    }

    /**
     * Asks the server whether the app is a favourite and how many fans it has. It runs on every
     * onResume and does nothing without an item or version info.
     */
    private void isCollect() {

        if(mAppItem == null||mAppItem.getNewVersionInfo() == null){
            return;
        }
        int appID = mAppItem.getNewVersionInfo().getStoreApplicationId();
        String collectUrl = ValdaraApplication.getNetworkUtils().buildAppDetailUrl(CommonUtils.getUserToken(), appID, mAppItem.getClientType());
        LogUtils.debug(TAG, "isCollect url = " + collectUrl);
        ValdaraObjectRequest jsonObjRequest = new ValdaraObjectRequest(Request.Method.GET, collectUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // optInt returns 0 for a missing or non-numeric field, so an incomplete reply
                // shows the empty favourite icon.
                if (response.optInt("appCollection") == 0) {
                    mImageViewCollect.setVisibility(View.VISIBLE);
                    mImageViewCollected.setVisibility(View.GONE);
                } else {
                    mImageViewCollected.setVisibility(View.VISIBLE);
                    mImageViewCollect.setVisibility(View.GONE);
                }

                // Only a positive count is written, so a count of 0 keeps whatever text the view
                // already has.
                int count = response.optInt("appCollectNumber");
                if(count > 0){
                    fansCount.setText("粉丝数: "+count);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                error.printStackTrace();
                LogUtils.error(TAG, " e = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonObjRequest);
    }

    /**
     * Sets the download button's state and click action. Client type 3 items get a button that
     * opens the web-app page and return early, leaving id, appUrl and the other download fields
     * unset. Other items get taskActionOnClickListener and a derived download id. Their state
     * comes from the stored download model when the download service is connected, otherwise from
     * the installed version.
     */
    private void initDownloadInfo(){

        mSetupProgressBar.setEnabled(true);
        // State 1010, replaced by 1011 when both price bounds are present.
        if (mAppItem.getClientType()==3){
            mSetupProgressBar.setState(1010);

            if (!TextUtils.isEmpty(mAppItem.getPriceLow())&&!TextUtils.isEmpty(mAppItem.getPriceHigh())){
                mSetupProgressBar.setState(1011);
            }

            mSetupProgressBar.setTextSize(16);

            mSetupProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, BrowserActivity.class);
                    String tokenUrl = null;
                    String url = null;
                    if (mAppItem.getNewVersionInfo() != null){
                        url = mAppItem.getNewVersionInfo().getWebUrl();
                        tokenUrl = mAppItem.getNewVersionInfo().getTokenUrl();
                        if (!TextUtils.isEmpty(tokenUrl)){
                            intent.putExtra("tokenUrl",tokenUrl);
                        }
                    }
                    String title = mAppItem.getAppName();
                    intent.putExtra("id", mAppItem.getId());
                    intent.putExtra("url",url);
                    intent.putExtra("title",title);
                    intent.putExtra("type", "WEB_APP");
                    intent.putExtra("icon",mAppItem.getAppLogo());
                    intent.putExtra("kernel",mAppItem.getKernelIntroduce());
                    intent.putExtra("desc",mAppItem.getAppDesc());
                    intent.putExtra("packageName",mAppItem.getBundleId());
                    mActivity.startActivity(intent);
                }
            });
            return;
        }

        // The listener is attached before the version check, so an item without version info still
        // has it, with the download fields left unfilled.
        mSetupProgressBar.setOnClickListener(taskActionOnClickListener);
        mSetupProgressBar.setTextSize(16);

        if (mAppItem.getNewVersionInfo() == null){
            return;
        }
        appUrl = mAppItem.getNewVersionInfo().getApplicationUrl();
        path = DownloadTaskManager.getInstance().getDefaultSavePath(appUrl);
        // The id depends on both the URL and the save path, so the same URL saved to another path
        // gets a different id.
        id = FileDownloadUtils.generateId(appUrl, path);
        appName = mAppItem.getAppName();
        appSize = mAppItem.getAppSize() + "";
        appIcon = mAppItem.getAppLogo();
        appPackageName = mAppItem.getBundleId();
        appVersionCode = mAppItem.getNewVersionInfo().getVersionCode();


        // Status is read only when a model exists for this id and the download service is
        // connected; otherwise the installed-version check below runs.
        final TasksManagerModel model = DownloadTaskManager.getInstance().findModelById(id);
        if (model != null && DownloadTaskManager.getInstance().isServiceConnected()) {

            final int status = DownloadTaskManager.getInstance().getStatus(model.getId(), model.getPath());

            LogUtils.debug(TAG, " status = " + status);

            final BaseDownloadTask baseDownloadTask = DownloadTaskManager.getInstance().getTask(model.getId());
            // A task without a listener gets a new dispatch listener before this page binds to it.
            if (baseDownloadTask != null && baseDownloadTask.getListener() == null) {
                baseDownloadTask.setListener(DownloadTaskManager.getInstance().createDispatchListener());
            }
            // Binds taskDownloadCallable for this id with key 8, the same key that
            // checkCurrentHolder passes to getTag and onDestroy passes to clearHolderList.
            DownloadTaskManager.getInstance().bindHolder(id, null, 8, taskDownloadCallable);

            // Active states come first, so a download that has not written its file yet still
            // shows progress. For any other status, a missing final file and temp file means
            // nothing was downloaded; then completed, progress and paused each pick their view.
            // Any remaining status sets state 106 and disables the button.
            if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                updateDownloading(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
            } else if (!new File(model.getPath()).exists() &&
                    !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                //没有下载过
                updateNotDownloaded(status, 0, 0);
            } else if (status == FileDownloadStatus.completed) {
                //更新完成
                updateDownloaded();
            } else if (status == FileDownloadStatus.progress) {
                //更新进度
                updateDownloading(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
            }  else if (status == FileDownloadStatus.paused) {
                //更新暂停
                updateNotDownloaded(status, DownloadTaskManager.getInstance().getSoFarBytes(model.getId()), DownloadTaskManager.getInstance().getTotalBytes(model.getId()));
            }else {
                mSetupProgressBar.setState(106);
                mSetupProgressBar.setEnabled(false);
            }

        } else if (CommonUtils.getInstalledVersions(mActivity.getApplicationContext(),false).containsKey(appPackageName)) {
            //先判断此应用是否已安装
            if (CommonUtils.getInstalledVersions(mActivity.getApplicationContext(),false).get(appPackageName) < appVersionCode) {
                // Installed but older: installed version 5 against offered version 7 gives state
                // 108, while an equal or newer version gives 107. When the app is neither tracked
                // nor installed, the state is left as it was.
                mSetupProgressBar.setState(108);
            } else {
                mSetupProgressBar.setState(107);
            }
        }
    }

    /**
     * Shows a full bar, max 1 and progress 1, with state 104.
     */
    public void updateDownloaded() {

        mSetupProgressBar.setMax(1);
        mSetupProgressBar.setProgress(1);
        mSetupProgressBar.setState(104);
    }

    /**
     * Shows an idle bar for paused, failed or not-started downloads. With both byte counts
     * positive the bar uses a 0 to 100 scale, so 512 of 2048 bytes gives 0.25 and progress 25.
     * Otherwise it uses max 1 and progress 0.
     */
    public void updateNotDownloaded(final int status, final long sofar, final long total) {

        if (sofar > 0 && total > 0) {
            mSetupProgressBar.setMax(100);
            final float percent = sofar / (float) total;
            mSetupProgressBar.setProgress(percent * 100);
        } else {
            mSetupProgressBar.setMax(1);
            mSetupProgressBar.setProgress(0);
        }
        // paused maps to 103, error to 105, and any other status, including the 0 passed after
        // starting an install, to 101.
        switch (status){
            case FileDownloadStatus.paused:
                mSetupProgressBar.setState(103);
                break;
            case FileDownloadStatus.error:
                mSetupProgressBar.setState(105);
                break;
            default:
                mSetupProgressBar.setState(101);
        }
    }

    /**
     * Shows a running download on a 0 to 100 scale with state 102. A total of 0 or less gives
     * progress 0 instead of dividing by it, and 300 of 1200 bytes gives 25.
     */
    public void updateDownloading(final int status, final long sofar, final long total) {

        mSetupProgressBar.setMax(100);
        final float percent = total > 0 ? sofar / (float) total : 0;
        mSetupProgressBar.setProgress(percent * 100);
        mSetupProgressBar.setState(102);

        switch (status) {
            case FileDownloadStatus.pending:
                break;
            case FileDownloadStatus.started:
                break;
            case FileDownloadStatus.connected:
                break;
            case FileDownloadStatus.progress:
                break;
            case FileDownloadStatus.paused:
                break;
            case FileDownloadStatus.completed:
                break;
            case FileDownloadStatus.error:
                break;
            case FileDownloadStatus.warn:
                break;
        }

    }

    /**
     * Chooses the action by comparing the button's current text with the pause, start, update,
     * setup and open strings, so the text set by the state calls decides what a tap does. It
     * relies on id, appPackageName and the other fields filled in initDownloadInfo.
     */
    private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CustomProgressBar customProgressBar = (CustomProgressBar)v;
            String text = customProgressBar.getmText();

            if (text.equals(v.getResources().getString(R.string.pause))){
                // Pauses by download id; the paused callback then updates the bar and removes the
                // task.
                FileDownloader.getImpl().pause(id);
            }else if(text.equals(v.getResources().getString(R.string.start))||text.equals(v.getResources().getString(R.string.update))){
                // The size passed to the dialog is divided by 1000, not 1024: 20480 is passed as
                // "20.48".
                float appSize = mAppItem.getAppSize()/1000.0f;
                // A false return from showDownloadDialog ends this tap, and only its item callback
                // can then start the task (item 0) or open Wi-Fi settings (item 1). A true return
                // starts the download at once.
                if (!ValdaraApplication.getNetworkUtils().showDownloadDialog(mActivity, new NetworkUtils.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        if (index==0){
                            startTask();
                        }
                        if (index==1){
                            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            mActivity.startActivity(wifiSettingsIntent);
                        }
                    }
                },""+appSize)){
                    return;
                }
                startTask();
            }else if (text.equals(v.getResources().getString(R.string.setup))){
                // Records the package and download id before installing from the stored model's
                // path, then resets the bar to the idle state.
                CommonUtils.putTaskProgress(appPackageName,id);
                CommonUtils.installApk(mActivity,DownloadTaskManager.getInstance().findModelById(id).getPath());
                mSetupProgressBar.setEnabled(true);
                updateNotDownloaded(0,0,0);

            }else if (text.equals(v.getResources().getString(R.string.open))){
                // Launches the installed app by its package name.
                CommonUtils.openApp(appPackageName,mActivity);
            }
        }
    };

    /**
     * Registers a new download model and task for this item and starts it; a null from addModel
     * stops with a toast. The task gets the dispatch listener and up to 100 progress callbacks and
     * is added to the manager. This page is bound for its events before start so the earliest
     * callbacks already find the holder.
     */
    private void startTask() {
        final TasksManagerModel model = DownloadTaskManager.getInstance().addModel(appUrl, appIcon, appName, appSize, appPackageName, appVersionCode);

        if (model == null) {
            CommonUtils.showToast(R.string.download_app_error,mActivity.getApplicationContext());
            return;
        }

        final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(DownloadTaskManager.getInstance().createDispatchListener());

        DownloadTaskManager.getInstance().addTask(task);

        DownloadTaskManager.getInstance().bindHolder(id, null, 8, taskDownloadCallable);

        // The listener registered in initObserver sets refreshHolder when it receives this event,
        // so the button is also rebuilt on the next onResume.
        EventDispatcher.notify(EventDispatcher.MSG_DOWNLOAD_STATUS_REFRESH);
        task.start();

    }

    /**
     * Receives events for downloads bound through bindHolder. Each method first skips tasks whose
     * tag at key 8 is null, then acts only when the task's id equals this page's id. Pending,
     * connected and progress update the running bar; error, paused and completed update the idle
     * or full bar and remove the task from the manager.
     */
    private DownloadTaskManager.TaskDownloadCallback taskDownloadCallable = new DownloadTaskManager.TaskDownloadCallback() {

        // Returns the object stored under tag key 8 of the task; null means no holder is attached.
        private TaskHolder checkCurrentHolder(final BaseDownloadTask task) {
            return (TaskHolder)task.getTag(8);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
            if(id == task.getId()) {
                LogUtils.debug(TAG, " pending  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
            }
        }


        // Started events change nothing; the connected event that follows updates the bar.
        @Override
        public void started(BaseDownloadTask task) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
        }


        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
            if(id == task.getId()) {
                LogUtils.debug(TAG, " connected  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
            }

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
            if(id == task.getId()) {
                LogUtils.debug(TAG, " progress  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
            if(id == task.getId()){
                LogUtils.debug(TAG, " error  ");
                // The large-file getters return longs, so byte counts past the int range still
                // give a correct percentage.
                updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
            if(id == task.getId()){
                LogUtils.debug(TAG, " paused  soFarBytes = " + soFarBytes + "  totalBytes = " + totalBytes);
                updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (checkCurrentHolder(task) == null) {
                return;
            }
            if(id == task.getId()){
                LogUtils.debug(TAG, " completed ");
                updateDownloaded();
                DownloadTaskManager.getInstance().removeTask(task.getId());
            }

        }
    };

    /**
     * Starts analytics timing and rebuilds the download button when an install or refresh event
     * marked it. It shows any reward waiting from an install or from opening the app, and re-reads
     * the favourite state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);// 统计页面
        MobclickAgent.onResume(this);// 统计时长

        // Requires the item, since initDownloadInfo dereferences it.
        if(refreshHolder && mAppItem != null) {
            refreshHolder = false;
            initDownloadInfo();
        }
        isFront = true;

        // A waiting install reward wins. While it is above 0 the open-app check is skipped, and
        // openedActivity stays set until a later resume.
        if (mGotReward > 0) {

            CommonUtils.showRewardView(mActivity,null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
            mGotReward = 0;
        } else {

            // The open-app reward is shown only when this page is the one recorded in
            // CommonUtils.openedActivity, and the record is cleared even when the reward is 0.
            if (CommonUtils.openedActivity == mActivity) {

                if (CommonUtils.openAppResult > 0) {
                    CommonUtils.showRewardView(mActivity,null, "+" + CommonUtils.openAppResult + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                    CommonUtils.openAppResult = 0;
                }

                CommonUtils.openedActivity = null;
            }
        }
        isCollect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // From here, install rewards wait in mGotReward instead of showing.
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the holders bound with key 8 by initDownloadInfo and startTask.
        DownloadTaskManager.getInstance().clearHolderList(8);

        // Drops the install callback registered in initObserver with the same false flag.
        ValdaraApplication.getInstance().clearCallback(false);
    }
}
