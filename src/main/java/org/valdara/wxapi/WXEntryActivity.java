/*
 * Receives callbacks from WeChat. On creation the activity registers with the Open SDK, and every
 * incoming intent (from onCreate, onNewIntent or onActivityResult) goes to handleIntent, which
 * calls back onReq or onResp. A mini-program launch response stores the header picture and open id
 * from its extMsg JSON in the cache, then opens DepositActivity. A successful authorization
 * response trades its code for an access token, then fetches the user profile and publishes it
 * through EventDispatcher. Denied, banned, cancelled and other error codes close the activity.
 */
package org.valdara.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraUI.ValdaraActivity.DepositActivity;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.model.AccessTokenInfo;
import org.valdara.model.WechatUserInfo;
import org.valdara.model.WxAuthResponse;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    private String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * Created in onCreate; onActivityResult and onNewIntent dereference it, so they rely on
     * onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The true argument asks the SDK to check WeChat's signature; registerApp must use the
        // same app id before any handleIntent call.
        api = WXAPIFactory.createWXAPI(this, NetworkUtils.wechatAppId, true);
        api.registerApp(NetworkUtils.wechatAppId);
        LogUtils.debug(TAG, "wechat login ");
        try {
            // handleIntent returns false when the intent carries nothing the SDK recognizes, so
            // the activity closes; an exception is only printed and leaves it open.
            boolean result = api.handleIntent(getIntent(), this);
            if (!result) {
                LogUtils.error(TAG, "参数不合法，未被SDK处理，退出");
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned result intent to the SDK so any response inside it reaches onResp.
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest launch; finish follows dispatch without
        // waiting for any request onResp starts.
        setIntent(intent);
        api.handleIntent(intent, this);
        this.finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged and get no further handling.
        LogUtils.error(TAG, "baseReq:" + JSON.toJSONString(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.error(TAG, "baseResp:--A" + JSON.toJSONString(baseResp));


        // 19: response from launching a WeChat mini program
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast holds because the type check above matched the mini-program launch command.
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;

            Intent depositIntent = new Intent(WXEntryActivity.this, DepositActivity.class);
            // DepositActivity opens even when resp or extMsg is missing; the cache is written only
            // when extMsg parses to a JSON object.
            if (resp != null) {
                JSONObject jsonObject = JSON.parseObject(resp.extMsg);
                if(jsonObject != null) {
                    ValdaraApplication.getCacheManager().putString("weixinheadpic", jsonObject.getString("headerPic"));
                    // extMsg keys headerPic and open land in cache keys weixinheadpic and
                    // weixinopenid.
                    ValdaraApplication.getCacheManager().putString("weixinopenid", jsonObject.getString("open"));
                }
            }
            startActivity(depositIntent);
            finish();
            // Returning here keeps mini-program responses out of the authorization switch below.
            return;
        }

        LogUtils.error(TAG, "type is " + baseResp.getType());
        // Serializing the response and parsing it back as WxAuthResponse copies its fields into a
        // typed object, which supplies the code used in the ERR_OK branch.
        WxAuthResponse wxAuthResponse = JSON.parseObject(JSON.toJSONString(baseResp), WxAuthResponse.class);

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //发送被拒绝
                LogUtils.error(TAG, "发送被拒绝");
                finish();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                //签名错误
                LogUtils.error(TAG, "签名错误");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //发送取消
                LogUtils.error(TAG, "发送取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:

                // Concatenates app id, secret, one-time code and grant type onto the base URL, so
                // that base must end right before the app id value.
                String url = NetworkUtils.wechatAccessTokenUrl + NetworkUtils.wechatAppId + "&secret=" + NetworkUtils.wechatAppSecret + "&code=" + wxAuthResponse.getCode() + "&grant_type=authorization_code";

                ValdaraStringRequest valdaraStringRequest = new ValdaraStringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug("success", "access token response received");

                        AccessTokenInfo accessTokenInfo = JSON.parseObject(response, AccessTokenInfo.class);
                        // A null parse only logs and leaves the activity open, whereas the error
                        // listener finishes it.
                        if (accessTokenInfo != null) {
                            getUserInfo(accessTokenInfo);
                        } else {
                            LogUtils.debug(TAG, "获取失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtils.debug(TAG, "请求错误..");
                        finish();
                    }
                });
                // The request runs asynchronously: onResp returns at once and the flow resumes in
                // the listener.
                ValdaraApplication.getNetworkUtils().addRequest(valdaraStringRequest);
                break;
            default:
                finish();
                break;
        }
    }

    //获取用户信息jiexi json
    private void getUserInfo(AccessTokenInfo accessTokenInfo) {
        // The access token and open id from the first response form the query of the profile
        // request.
        String requestUrl = NetworkUtils.wechatUserInfoUrl + accessTokenInfo.getAccess_token() + "&openid=" + accessTokenInfo.getOpenid();
        ValdaraStringRequest valdaraStringRequest = new ValdaraStringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Reads the string's characters back as ISO-8859-1 bytes and decodes them as
                    // UTF-8, recovering text decoded with the wrong charset; if that throws,
                    // response keeps its original value.
                    response = new String(response.getBytes("ISO-8859-1"), "utf-8");
                } catch (Exception e) {
                    LogUtils.debug(TAG, "  e = " + e.toString());
                }

                LogUtils.debug(TAG, "userInfo:" + response);
                WechatUserInfo userInfo = JSON.parseObject(response, WechatUserInfo.class);
                // Subscribers to MSG_GET_WECHATINFO_COMPLETE receive the parsed profile, and the
                // activity then closes, ending the login flow.
                EventDispatcher.notify(EventDispatcher.MSG_GET_WECHATINFO_COMPLETE, userInfo);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug(TAG, "请求错误..");
                finish();
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(valdaraStringRequest);
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage != null) {
            // Any non-null message from WeChat starts this app's own launch activity.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        // Only app-extension media are shown, with their extInfo text displayed briefly as a
        // toast.
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
            Toast.makeText(this, ((WXAppExtendObject) wxMediaMessage.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
