/*
 * Shows a web app in an AgentWeb view with a floating ball menu for share, home-screen shortcut,
 * home and close. initData reads the page and app details from the launching intent on create and
 * again on onNewIntent. It then creates AgentWeb or reuses it, downloads the icon bitmap in the
 * background for the shortcut, and reports an Open_App action whose positive result shows a
 * reward. When a tokenUrl extra is present, a temporary token is fetched and that URL is loaded
 * with the token appended. The lifecycle callbacks forward to AgentWeb, the float ball and
 * MobclickAgent.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraBroadcastReceiver.NetWorkBroadcastReceiver;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.ActivityStack;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;
import org.valdara.ValdaraWidget.FloatBall.utils.DrawableUtils;
import org.valdara.ValdaraWidget.FloatBall.FloatBallManager;
import org.valdara.ValdaraWidget.FloatBall.floatball.FloatBallCallback;
import org.valdara.ValdaraWidget.FloatBall.menu.FloatMenuCallback;
import org.valdara.ValdaraWidget.FloatBall.menu.MenuItem;
import org.valdara.ValdaraWidget.RefreshWebLayout;

public class BrowserActivity extends AppCompatActivity {

    /**
     * Used both as the log tag and as the page name given to MobclickAgent in onResume and
     * onPause.
     */
    private static final String TAG = "GameWebViewActivity";

    private AgentWeb mAgentWeb;
    private LinearLayout mLinearLayout;

    private FloatBallManager mFloatballManager;
    private Handler mHandler;


    private String url;
    private String packageName;
    private String name;
    private int id;
    private String type;
    private String iconUrl;
    private String kernelInfo;
    private String desc;
    /**
     * Written on a pool thread by downLoadIconBitmap and read on the main thread by
     * createShortcut; while it is null, the shortcut uses R.drawable.icon.
     */
    private Bitmap iconBitmap;
    /**
     * Holds at most one shortcut tip; showConfirmDialog dismisses a showing one before making the
     * next.
     */
    private Dialog dialog;

    private Activity mActivity;

    /**
     * Only "&token=" is appended to it, so it must already contain a query; for example a base
     * ending in ?a=1 becomes ?a=1&token=T.
     */
    private String mTokenUrl;

    /**
     * True until the first delayed hide in onResume runs, so the float ball is hidden
     * automatically once per activity instance.
     */
    private boolean isFirst = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_game_web);
        getSupportActionBar().hide();
        mActivity = this;
        mLinearLayout = (LinearLayout)this.findViewById(R.id.container);
        // Hides the navigation bar before the page is set up.
        hideNaviButton();
        // The same setup runs again from onNewIntent when this instance is reused.
        initData(getIntent());
    }

    private void initData(Intent intent){
        url = intent.getStringExtra("url");
        packageName = intent.getStringExtra("packageName");
        iconUrl = intent.getStringExtra("icon");
        name = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        id = intent.getIntExtra("id",0);
        kernelInfo = intent.getStringExtra("kernel");
        desc = intent.getStringExtra("desc");
        mTokenUrl = intent.getStringExtra("tokenUrl");

        // The request is asynchronous; its response loads mTokenUrl over whatever url the code
        // below starts loading.
        if(!TextUtils.isEmpty(mTokenUrl)){
            getAuthToken();
        }

        // The icon download and the float ball setup are repeated on every initData call,
        // including one made from onNewIntent.
        downLoadIconBitmap(iconUrl);
        initFloatBall();
        // AgentWeb is built once; a later intent clears the web cache and loads the new url into
        // the same view.
        if(mAgentWeb == null){
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(-1,-1))
                    .useDefaultIndicator()
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setMainFrameErrorView(R.layout.agentweb_error_page,-1)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setWebLayout(new RefreshWebLayout(this))
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                    .createAgentWeb()
                    .ready()
                    .go(url);
        }else{
            mAgentWeb.clearWebCache();
            mAgentWeb.getUrlLoader().loadUrl(url);
        }
        // A result above 0 is the value awarded; it triggers a refresh and shows a text such as
        // "+5 " followed by the value label.
        CommonUtils.submitAction(packageName, "Open_App", new CommonUtils.OnResultListener() {
            @Override
            public void onResult(int result) {
                if(result > 0 ){
                    CommonUtils.refreshTokenAndContribution();
                    CommonUtils.showRewardView(mActivity,null,"+"+result+" "+mActivity.getResources().getString(R.string.zone_valdara_value));
                }
            }
        });


    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug(TAG," onNewIntent ");
        super.onNewIntent(intent);
        initData(intent);
    }

    private void initFloatBall() {
        FloatBallCallback mFloatBallCallback = new FloatBallCallback(CommonUtils.dpToPx(this, 45.0F), DrawableUtils.getDrawable(R.drawable.valdara_floatball,this), FloatBallCallback.Anchor.RIGHT_TOP, CommonUtils.dpToPx(this, 5.0F));
        FloatMenuCallback mFloatMenuCallback = new FloatMenuCallback(CommonUtils.dpToPx(this, 180.0F), CommonUtils.dpToPx(this, 40.0F));
        mFloatballManager = new FloatBallManager(this, mFloatBallCallback, mFloatMenuCallback);
        // Needs mFloatballManager, which is assigned just above.
        addFloatMenuItem();
    }

    private void addFloatMenuItem() {
        MenuItem shareMenuItem = new MenuItem(DrawableUtils.getDrawable(R.drawable.web_share,getApplicationContext())) {
            @Override
            public void action() {
                shareContent();
                mFloatballManager.hideMenu();
            }
        };
        MenuItem shortcutMenuItem = new MenuItem(DrawableUtils.getDrawable(R.drawable.web_shortcut,getApplicationContext())) {
            @Override
            public void action() {
                createShortcut();
                mFloatballManager.hideMenu();
            }
        };
        MenuItem backHomeMenuItem = new MenuItem(DrawableUtils.getDrawable(R.drawable.web_home,getApplicationContext())) {
            // With more than one activity on ActivityStack it calls popActivity; otherwise it
            // starts MainActivity before this activity finishes, so the user is not left without a
            // screen.
            @Override
            public void action() {
                int size = ActivityStack.getInstance().getActivityCount();
                if(size>1){
                    ActivityStack.getInstance().popActivity();
                }else{
                    Intent intent_from_webview = new Intent();
                    intent_from_webview.setClass(mActivity, MainActivity.class);
                    startActivity(intent_from_webview);
                }
                mFloatballManager.hideMenu();
                finish();
            }
        };
        MenuItem closeMenuItem = new MenuItem(DrawableUtils.getDrawable(R.drawable.web_close,getApplicationContext())) {
            @Override
            public void action() {
                finish();
                mFloatballManager.hideMenu();
            }
        };

        // Added in the order share, shortcut, home, close; refreshMenu runs once, after all four
        // are added.
        mFloatballManager.addMenuItem(shareMenuItem).addMenuItem(shortcutMenuItem).addMenuItem(backHomeMenuItem).addMenuItem(closeMenuItem)
                .refreshMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that AgentWeb handles, such as back while page history remains, stop here; only the
        // rest reach the default handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getAuthToken(){
        // Ends with "?" so the built parameters can be appended directly.
        String url = NetworkUtils.userUrl+"/user/random/token?";
        UrlParamBuilder builder = new UrlParamBuilder();
        builder.appendValid("userToken" ,CommonUtils.getUserToken());
        String params = builder.toString();
        LogUtils.debug(TAG,"getAuthToken "+ url);

        // A POST whose parameters travel in the query string rather than the body.
        ValdaraObjectRequest myRequest = new ValdaraObjectRequest(Request.Method.POST,
                url+params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The token is the response's "data" string; if that key is missing,
                            // JSONException is thrown and caught, and nothing loads.
                            String token = jsonObject.getString("data");
                            LogUtils.debug(TAG,"temp token is "+token);
                            // Checked again because an onNewIntent without a tokenUrl extra may
                            // have set it to null before the response arrives.
                            if(!TextUtils.isEmpty(mTokenUrl)){
                                mAgentWeb.getUrlLoader().loadUrl(mTokenUrl+"&token="+token);
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.error(TAG,"  error =  "+error);
					}
				});
        ValdaraApplication.getNetworkUtils().addRequest(myRequest);
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int i) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.info("Info","BaseWebActivity onPageStarted");
        }
    };

    /**
     * Runs on a pool thread because futureTarget.get() blocks until Glide delivers the bitmap.
     */
    private void downLoadIconBitmap(String loadUrl){
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try{
                    FutureTarget<Bitmap> futureTarget  = Glide.with(mActivity.getApplicationContext())
                            .asBitmap()
                            .load(loadUrl)
                            .submit();

                    // Recycles the previous icon before the new one replaces it, so repeated
                    // initData calls do not keep old bitmaps.
                    if(iconBitmap != null && !iconBitmap.isRecycled()){
                        iconBitmap.recycle();
                        iconBitmap = null;
                    }
                    //通过FutureTarget的get方法同步获取图片
                    iconBitmap = futureTarget.get();
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtils.debug(TAG," downLoadIconBitmap e = "+e.toString());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAgentWeb.getWebLifeCycle().onPause();
        // Removes the float ball while the activity is paused; onResume shows it again.
        mFloatballManager.dismiss();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAgentWeb.getWebLifeCycle().onResume();
        mFloatballManager.show();
        final int DELAY_TIMEOUT = 1000 ;
        // Created on the main thread, so the delayed runnable also runs there.
        final Handler handler= new Handler() ;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only on the first resume is the ball hidden, one second after show(); later
                // resumes leave it showing.
                if(isFirst) {
                    isFirst = false ;
                    mFloatballManager.hide() ;
                }
            }
        },DELAY_TIMEOUT);
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);           //统计时长
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.info(TAG,"onResult:" + requestCode+" onResult:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the downloaded icon's pixels once the activity is gone.
        if(iconBitmap != null && !iconBitmap.isRecycled()){
            iconBitmap.recycle();
        }
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    private void createShortcut(){
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity.getApplicationContext())) {
            // The extras match the keys initData reads, so the shortcut reopens this page. type is
            // fixed to WEB_APP, and tokenUrl is left out, so opening the shortcut skips the token
            // request.
            Intent shortcutIntent = new Intent(mActivity.getApplicationContext(), BrowserActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.putExtra("id", id);
            shortcutIntent.putExtra("url",url);
            shortcutIntent.putExtra("title",name);
            shortcutIntent.putExtra("icon",iconUrl);
            shortcutIntent.putExtra("type","WEB_APP");
            shortcutIntent.putExtra("packageName",packageName);
            shortcutIntent.putExtra("kernel",kernelInfo);
            shortcutIntent.putExtra("desc",desc);
            // The shortcut id is the app id as a string, for example 42 gives "42"; pinning the
            // same app again reuses that id.
            ShortcutInfoCompat pinShortcutInfo =
                    new ShortcutInfoCompat.Builder(mActivity.getApplicationContext(), "" + id)
                            .setIcon((iconBitmap == null) ?
                                    IconCompat.createWithResource(mActivity.getApplicationContext(), R.drawable.icon):
                                    IconCompat.createWithBitmap(iconBitmap))
                            .setShortLabel(name)
                            .setIntent(shortcutIntent)
                            .build();

            Intent pinnedShortcutCallbackIntent =
                    new Intent(mActivity.getApplicationContext(), NetWorkBroadcastReceiver.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each request.
            PendingIntent successCallback = PendingIntent.getBroadcast(mActivity.getApplicationContext(), /* request code */ 0,
                    pinnedShortcutCallbackIntent, /* flags */ PendingIntent.FLAG_UPDATE_CURRENT);

            ShortcutManagerCompat.requestPinShortcut(mActivity.getApplicationContext(), pinShortcutInfo,
                    successCallback.getIntentSender()/*IntentSender*/);
            // Shown right after the request, whether or not the user goes on to confirm the pin.
            showConfirmDialog(mActivity,getString(R.string.permission_shortcut_tip),getString(R.string.permission_shortcut_title));
        }else{
            // Devices that cannot pin shortcuts get a toast instead.
            CommonUtils.showToast(R.string.permission_shortcut_no,mActivity.getApplicationContext());
        }
    }


    private void shareContent(){
        if(CommonUtils.getCurrentUser()!= null && CommonUtils.getCurrentUser().getInvitationCode()!= null){
            CommonUtils.getCurrentUser().getInvitationCode();
        }
        // The shared title is name and kernelInfo joined by "-"; Html.fromHtml turns desc into
        // plain text, for example "<b>Fun</b> game" becomes "Fun game".
        CommonUtils.shareLink(mActivity, name+"-"+kernelInfo,iconUrl, Html.fromHtml(desc).toString(), url, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only a completed share reports Share_App; an error or a cancel does nothing.
                CommonUtils.submitAction(packageName, "Share_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        if(result > 0 ){
                            CommonUtils.showRewardView(mActivity,null,"+"+result+" "+mActivity.getResources().getString(R.string.zone_valdara_value));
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

    private void showConfirmDialog(Context activity, String tip,String title){
        // Dismisses an open tip first, so repeated shortcut requests never stack dialogs.
        if(dialog!= null && dialog.isShowing()){
            dialog.dismiss();
        }

         dialog = new AlertDialog.Builder(activity).setCancelable(true).setTitle(title).setMessage(tip).setPositiveButton(getString(R.string.permission_shortcut_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        dialog.show();
    }

    private void hideNaviButton() {
        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Hides the navigation bar; with IMMERSIVE_STICKY a swipe shows it briefly and it then
        // hides again.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        _window.setAttributes(params);
    }
    private interface OnConfirmResult{
        void confirmResult(boolean confirm);
    }
}
