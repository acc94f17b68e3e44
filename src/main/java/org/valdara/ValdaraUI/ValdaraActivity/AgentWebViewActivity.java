/*
 * Displays a web page inside an AgentWeb view with its own blue title bar. The page URL, title,
 * optional token URL, type, task id and package name all come from the launching intent. A
 * TASK_VIEW page posts a delayed message that reports the task as complete after 15 seconds, and
 * onPause removes that message. A WEB_APP page instead submits an Open_App action and shows any
 * reward returned. Each finished page gets an injected script that scales images to fit. Page
 * titles reported by the web content replace the header text, cut to 20 characters.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IWebLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;

/**
 * This is webviewActivity for web
 *
 */
public class AgentWebViewActivity extends AppCompatActivity {
    private String url;
    private String title;
    /**
     * URL that getAuthToken loads with a temporary token appended; it must already contain a query
     * string, since only "&token=" is added.
     */
    private String mTokenUrl;
    private LinearLayout mLinearLayout;
    private RelativeLayout relativeLayout;
    private Button buttonBack;
    private TextView centerName;
    private View reloadView;
    private Activity mActivity;
    protected AgentWeb mAgentWeb;
    /**
     * Id of the task reported by notifyMissionComplete; -1 when the intent has no taskId extra.
     */
    private int taskId;
    private static final String TAG = "AgentWebViewActivity";

    /**
     * Link handling is left to the default client, and page start is only logged. Each finished
     * page runs imgReset, so images are resized on every navigation and not just the first.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.info("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            imgReset();
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        // The page's own title overrides the one passed in the intent, shortened by showTitle.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            showTitle(title);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_web);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        mActivity = this;
        mLinearLayout = (LinearLayout) this.findViewById(R.id.container);
        relativeLayout = (RelativeLayout) findViewById(R.id.layout_title);
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) this.findViewById(R.id.top_menu_title);
        centerName.setTextColor(getResources().getColor(R.color.color_white));
        reloadView = this.findViewById(R.id.title_right);
        reloadView.setBackgroundResource(R.drawable.reload);
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.getUrlLoader().reload();
            }
        });
        buttonBack.setVisibility(View.VISIBLE);
        centerName.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_title_blue));
        buttonBack.setBackgroundResource(R.drawable.back_w);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        mTokenUrl = getIntent().getStringExtra("tokenUrl");
        // The intent title is shown first; without one the URL stands in until the page reports a
        // title. setText is immediately replaced by showTitle's possibly truncated text.
        if(title != null){
            centerName.setText(title);
            showTitle(title);
        }else if(url != null){
            showTitle(url);
        }

        String type = getIntent().getStringExtra("type");
        taskId = getIntent().getIntExtra("taskId", -1);

        if ("TASK_VIEW".equals(type)) {
            // Message what=1 fires after 15000 ms. Because onPause removes it and onResume does
            // not post it again, the task counts only if the page stays in the foreground for the
            // full 15 seconds after creation.
            mHandler.sendEmptyMessageDelayed(1, 1000*15);
        }else if ("WEB_APP".equals(type)) {
            String packageName = getIntent().getStringExtra("packageName");
            CommonUtils.submitAction(packageName, "Open_App", new CommonUtils.OnResultListener() {
                @Override
                public void onResult(int vhbReward) {
                    // Only a positive reward refreshes the token and contribution and shows the
                    // reward view; for example, 5 produces the text "+5 " followed by the zone
                    // value label.
                    if(vhbReward > 0){
                        CommonUtils.refreshTokenAndContribution();
                        CommonUtils.showRewardView(mActivity,null,"+" + vhbReward +" "+mActivity.getResources().getString(R.string.zone_valdara_value));
                    }
                }
            });
        }

        long time = System.currentTimeMillis();
        // The error page layout uses -1 as the refresh id, so a tap anywhere on it reloads. The
        // custom MyWebLayout supplies the WebView that AgentWeb drives, and go(url) starts
        // loading.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件。
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(mWebChromeClient) //设置 WebChromeClient
                .setWebViewClient(mWebViewClient) //设置WebViewClient
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1) //参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新
                .setSecurityType(com.just.agentweb.AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setWebLayout(new MyWebLayout(this))  //自定义WebLayout
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK) //打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()//创建AgentWeb。
                .ready()//设置 WebSettings。
                .go(url);

        LogUtils.info("Info", "init used time:" + (System.currentTimeMillis() - time));

        // These settings are applied to the WebView that AgentWeb created, after the builder chain
        // has already called go(url).
        WebSettings settings = mAgentWeb.getAgentWebSettings().getWebSettings();

        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);//媒体播放无需手动触发播放
        settings.setBlockNetworkImage(false);//允许加载网络图片
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * POSTs the current user token to the random-token endpoint and reads the temporary token from
     * the "data" field. The token URL is loaded with it only when mTokenUrl is non-empty. A
     * response without "data" throws JSONException, which is caught with nothing loaded.
     */
    private void getAuthToken(){
        String getUrl = NetworkUtils.userUrl + "/user/random/token?";
        UrlParamBuilder builder = new UrlParamBuilder();
        builder.appendValid("userToken", CommonUtils.getUserToken());

        String params = builder.toString();
        LogUtils.debug(TAG,"getAuthToken "+getUrl);

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, getUrl+params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String token = response.getString("data");
                            LogUtils.debug(TAG,"temp token is "+token);
                            if(!TextUtils.isEmpty(mTokenUrl)){
                                mAgentWeb.getUrlLoader().loadUrl(mTokenUrl+"&token="+token);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "  error =  " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Loads a javascript: URL into the current page that sets max-width 100% and height auto on
     * every img element, so wide pictures fit the viewport without distortion.
     */
    private void imgReset() {
        //调整网页图片尺寸
        mAgentWeb.getUrlLoader().loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img');" +
                " for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];   " +
                "    img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

    /**
     * Provides AgentWeb with a layout inflated from fragment_notwk_web and with the WebView whose
     * id is webView inside it. The layout is inflated without a parent, and AgentWeb adds it to
     * the container passed to setAgentWebParent.
     */
    public class MyWebLayout implements IWebLayout {

        private final LinearLayout mRootLayout;
        private Activity mActivity = null;
        private WebView mWebView = null;

        public MyWebLayout(Activity activity) {
            this.mActivity = activity;
            mRootLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_notwk_web,null);
            mWebView = (WebView) mRootLayout.findViewById(R.id.webView);
        }

        @NonNull
        @Override
        public ViewGroup getLayout() {
            return mRootLayout;
        }

        @Nullable
        @Override
        public WebView getWebView() {
            return mWebView;
        }
    }

    /**
     * Null is ignored. Titles up to 20 characters are shown whole; longer ones keep the first 20
     * characters plus "...", so a 26-character title appears as 20 characters and the dots.
     */
    private void showTitle(String title){
        if (title == null){
            return;
        }
        if (title.length() <= 20){
            centerName.setText(title);
        }else{
            centerName.setText(title.substring(0,20)+"...");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly instead of stepping back through the web history.
        // Every other key is offered to AgentWeb first and passed to the default handling only if
        // AgentWeb does not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK) //改写物理按键 - 返回的逻辑
        {
            finish(); // 使用默认返回！
            return super.onKeyDown(keyCode, event);
        }
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity. Removing message 1 here cancels a pending
        // task-completion report whenever the page leaves the foreground.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
        mHandler.removeMessages(1);
        MobclickAgent.onPageEnd("AgentWebViewActivity");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        // The web view resumes before page-start analytics are recorded and before the activity's
        // own onResume.
        mAgentWeb.getWebLifeCycle().onResume();//恢复
        MobclickAgent.onPageStart("AgentWebViewActivity"); //统计页面
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.info("Info", "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the activity's onDestroy has run.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * Created during construction on the main thread, so messages are handled there and UI work in
     * the callbacks can run directly. Only what=1 is acted on; other codes do nothing.
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.info("AgentWebViewActivity","will send mission complete");
                    notifyMissionComplete(taskId,"");
                    return;
            }
        }

    };

    /**
     * The token argument is only written to the log. The body built from the user token and
     * mission id is appended to the mission URL and sent as a PUT. Success shows the task_complete
     * toast and dispatches MSG_MISSION_COMPLETE to listeners. Errors are only logged, so the task
     * is not retried.
     */
    private void notifyMissionComplete(int missionId, String token) {
        LogUtils.info("AgentWebViewActivity", "mission complete task id " + missionId + " action " + token);
        final String params = ValdaraApplication.getNetworkUtils().buildTaskBody(CommonUtils.getUserToken(), missionId);
        String getUrl = NetworkUtils.missionUrl;
        LogUtils.info("AgentWebViewActivity",getUrl + params);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.PUT, getUrl + params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.info("AgentWebViewActivity", "notifycomplete success");
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.task_complete), Toast.LENGTH_SHORT).show();
                        EventDispatcher.notify(EventDispatcher.MSG_MISSION_COMPLETE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info("AgentWebViewActivity", "notifycomplete error " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
}
