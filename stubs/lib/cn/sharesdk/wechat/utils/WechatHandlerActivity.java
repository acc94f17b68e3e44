/*
 * Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils), which no registry
 * serves: the Activity that WeChat's callbacks reach. WeChat is an outside app; the subclass
 * (the app's WXEntryActivity) handles the intent itself through WeChat's own SDK, and these hooks
 * are where a message from WeChat lands.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    /** WeChat asked the app for a message: nothing to answer by default. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat opened the app to show a message: nothing to show by default. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
