/*
 * Offers WeChat or phone login and routes the user according to the server's answer. The WeChat
 * button sends an authorisation request through the WeChat SDK. User info then arrives on an
 * EventDispatcher event, which shows the avatar and calls userRegister. userRegister posts the
 * WeChat profile, plus the appId and code read from OpenInstall install data, and opens
 * MainActivity or RegisterActivity depending on the returned status. onDestroy removes the
 * dispatcher listeners.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.model.WechatUserInfo;

public class LoginActivity extends Activity {
    /**
     * Named values for the statusCode results handled in userRegister, whose switch uses the
     * literals 0 and 3.
     */
    private final int USER_EXIST = 0;
    private final int USER_NO_EXIST = 3;
    private String TAG = LoginActivity.class.getSimpleName();
    private IWXAPI api;
    private Activity mActivity;


    private ImageView mImageView;

    private TextView mTextViewWechat;
    private TextView mTextViewPhoneLogin;
    /**
     * Both are filled by getInstallData from install data. They stay null until that callback
     * succeeds and are passed as they are into the login body.
     */
    private String mAppId;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        mImageView = (ImageView)findViewById(R.id.login_head);
        mTextViewWechat = (TextView)findViewById(R.id.wechat_login);
        mTextViewPhoneLogin = (TextView)findViewById(R.id.tv_phone_login);
        // The API object is created and registered with the configured app id before any request
        // is sent through it.
        api = WXAPIFactory.createWXAPI(this, NetworkUtils.wechatAppId, true);
        api.registerApp(NetworkUtils.wechatAppId);
        mActivity = this;
        PermissionUtils.requestPhonePermission(this);
        mTextViewWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity.getApplicationContext(), "wechatLogin", "wechatLogin");
                // Requests the user-info scope. This listener does not handle the reply; this
                // activity gets the user only through the MSG_GET_WECHATINFO_COMPLETE event below.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";
                api.sendReq(req);
            }
        });
        mTextViewPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity.getApplicationContext(), "phoneLogin", "phoneLogin");
                Intent intent = new Intent();
                intent.setClass(mActivity, RegisterActivity.class);
                startActivity(intent);
            }
        });
        EventDispatcher.register(EventDispatcher.MSG_GET_WECHATINFO_COMPLETE, this, new EventDispatcher.EventListener() {
            @Override
            public void onReceive(int event, int p1, int p2, Object o) {
                // The event object is cast to WechatUserInfo. Its avatar is loaded into the header
                // image, and the same info is posted to the server.
                WechatUserInfo info = (WechatUserInfo) o;
                Glide.with(mActivity).load(info.getHeadimgurl()).into(mImageView);
                userRegister(info);
            }
        });
        EventDispatcher.register(EventDispatcher.MSG_USER_CREATE_COMPLETE, this, new EventDispatcher.EventListener() {
            @Override
            public void onReceive(int event, int p1, int p2, Object o) {
                // Closes this screen once a user has been created.
                finish();
            }
        });
        // Called at the end of init. mAppId and mCode stay null until its callback runs.
        getInstallData();
    }



    private void getInstallData() {
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                //获取渠道数据
                String channelCode = appData.getChannel();
                //获取自定义数据
                String bindData = appData.getData();
                LogUtils.debug(TAG, "bindData is " + bindData);
                // Install data is JSON. A missing "code" makes getString throw, which is caught
                // and logged and leaves both fields unchanged. A missing appId becomes an empty
                // string through optString.
                if (bindData != null) {
                    try {
                        JSONObject data = new JSONObject(bindData);
                        mCode = data.getString("code");
                        mAppId = data.optString("appId");
                        LogUtils.error(TAG, "getInstallData mAppId " + mAppId);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "exception" + e.toString());

                    }

                }

            }
        });
    }


    //请求微信登录
    private void userRegister(WechatUserInfo info) {
        // The sex value is turned into a string, and the application context, mAppId and mCode are
        // added to the WeChat profile fields.
        String body = ValdaraApplication.getNetworkUtils().buildWechatLoginBody(
                info.getHeadimgurl(), info.getCity(), info.getCountry(), info.getSex() + "",
                info.getLanguage(), info.getNickname(), info.getOpenid(), info.getProvince(),
                info.getUnionid(),getApplicationContext(),mAppId,mCode
        );
        LogUtils.info(TAG, " jb = " + body.toString());
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.WECHAT_LOGIN_URL, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        LogUtils.info(TAG, "result statusCode = " + result.optInt("statusCode"));
                        // optInt yields 0 when statusCode is missing, so such a response takes the
                        // same path as 0.
                        int statusCode = result.optInt("statusCode");
                        Intent intent = new Intent();
                        switch (statusCode){
                            // 0, the USER_EXIST value: the token is stored before MainActivity
                            // opens and this screen closes.
                            case 0:
                                CommonUtils.setUserToken(result.optString("userToken"));
                                intent.setClass(mActivity, MainActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            // 3, the USER_NO_EXIST value: RegisterActivity opens with the WeChat
                            // nickname, the openid and fromWechat set to true.
                            case 3:
                                intent.setClass(mActivity, RegisterActivity.class);
                                intent.putExtra("nickname", info.getNickname());
                                intent.putExtra("fromWechat", true);
                                intent.putExtra("openid", info.getOpenid());
                                startActivity(intent);
                                finish();
                                break;
                            // Any other code is only logged, and the user stays on this screen.
                            default:
                                LogUtils.error(TAG, "class empty");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and no message is shown to the user.
                error.printStackTrace();
                LogUtils.error(TAG, "VolleyError  = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners that init registered with this activity as owner.
        EventDispatcher.unRegister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 is handled: result 0 is set and this screen closes. Other request
        // codes are ignored.
        if (requestCode == 101) {
            setResult(0);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then ends the process with System.exit(0), so it never
        // returns to an earlier screen.
        if (keyCode == event.KEYCODE_BACK) {
            this.finish();
            System.exit(0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
