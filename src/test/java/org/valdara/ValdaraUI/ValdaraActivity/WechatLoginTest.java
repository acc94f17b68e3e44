/*
 * Runs the WeChat login round trip inside the app process. askWechat installs a package record
 * named com.tencent.mm carrying the SDK's expected signature, launches to the login screen and
 * taps 微信登录, which hands an auth request out. wechatAnswers builds the reply with the SDK's own
 * Resp and MMessageActV2 classes, captures the intent the SDK would start, and launches it into
 * the app. The /sns token and user-info replies and the statusCode of /user/wechat/login then
 * decide the outcome. askWechat must run first, because it creates app.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;

/** A guest logs in with WeChat; WeChat (an outside app) answers through its SDK's channel. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    /**
     * Left open with a trailing comma: each test appends its /user/wechat/login reply and the
     * closing brace. The third test passes "{}" instead, so no route has a reply.
     */
    private static final String WECHAT = "{'GET /sns/oauth2/access_token': {bare: {access_token: 'AT1', openid: 'OPENID1'}},"
            + "'GET /sns/userinfo': {bare: {openid: 'OPENID1', nickname: 'wxuser', city: 'Shenzhen', unionid: 'UNION1'}},";
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Launcher, splash, login screen with WeChat installed, "微信登录": returns what went to WeChat. */
    private Intent askWechat(String data) throws Exception {
        app = new AppRun(new JSONObject(data));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature is read from the SDK class by reflection, because the field cannot be
        // reached directly. Installing it on the package record lets the SDK treat that package as
        // WeChat.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        Activity login = app.launch(AppRun.launcherIntent(), 7000);
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.wechat_login).performClick();
        app.run(100);
        // The last intent handed out is the one the button click sent toward WeChat.
        return app.handedOut.get(app.handedOut.size() - 1);
    }

    /** WeChat's answer to the auth request, sent to the app's WXEntryActivity as WeChat sends it. */
    private void wechatAnswers(int errCode) throws Exception {
        // The code CODE1 is what the app must forward in the access-token query; errCode picks
        // success or cancel.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "CODE1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The args are filled in as WeChat fills them: the app's package as target, the reply
        // bundle with the SDK's token key, the sendresp content and launch mode 0.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        args.launchMode = 0;
        List<Intent> sent = new ArrayList<>();
        // The wrapper reports com.tencent.mm as its package, so the message appears to come from
        // WeChat. It also records startActivity instead of starting anything.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent.add(intent);
            }
        }, args);
        // The SDK starts exactly one intent here; launching it delivers the reply to the app.
        app.launch(sent.get(0), 100);
        app.settle();
    }

    @Test
    public void theAuthGoesToWechatAndItsAnswerSignsInAKnownUser() throws Exception {
        Intent auth = askWechat(WECHAT + "'POST /user/wechat/login': {bare: {statusCode: 0, userToken: 'tokE'}}}");
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        // The request asks for the snsapi_userinfo scope, read back with the SDK's own Req parser.
        assertEquals("snsapi_userinfo", new SendAuth.Req(auth.getExtras()).scope);

        wechatAnswers(BaseResp.ErrCode.ERR_OK);

        // The code from the reply is exchanged for a token, and the returned openid then drives
        // the user-info call.
        assertTrue(app.request("GET", "/sns/oauth2/access_token").query.contains("code=CODE1"));
        assertTrue(app.request("GET", "/sns/userinfo").query.contains("openid=OPENID1"));
        JSONObject login = new JSONObject(app.request("POST", "/user/wechat/login").body);
        assertEquals("OPENID1", login.getString("openid"));
        assertEquals("wxuser", login.getString("nickname"));
        assertTrue(app.current() instanceof MainActivity);
        // statusCode 0 signs the user in and stores the served token under user_token.
        assertEquals("tokE", ValdaraApplication.getPreferences().getString("user_token", null));
    }

    @Test
    public void aNewUserIsTakenToBindAPhoneAndACancelLeavesTheLoginScreen() throws Exception {
        // statusCode 3 means the account is unknown, which leads to binding a phone.
        askWechat(WECHAT + "'POST /user/wechat/login': {bare: {statusCode: 3}}}");
        // On cancel no token request is made and the login screen stays on top.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(app.current() instanceof LoginActivity);
        assertNull(app.request("GET", "/sns/oauth2/access_token"));

        // The second attempt needs the login screen that is still on top after the cancel.
        app.current().findViewById(R.id.wechat_login).performClick();
        app.run(100);
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        Activity register = app.current();
        assertTrue(register instanceof RegisterActivity);
        assertEquals(register.getString(R.string.register_bind_phone), ((TextView) register.findViewById(R.id.top_menu_title)).getText().toString());
        assertTrue(register.getIntent().getBooleanExtra("fromWechat", false));
        assertEquals("OPENID1", register.getIntent().getStringExtra("openid"));
    }

    @Test
    public void aFailedTokenRequestBringsBackTheLoginScreen() throws Exception {
        // With no routes given a reply, the token request is still sent but fails, and the login
        // screen comes back.
        askWechat("{}");
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertTrue(app.request("GET", "/sns/oauth2/access_token").query.contains("code=CODE1"));
        assertTrue(app.current() instanceof LoginActivity);
    }
}
