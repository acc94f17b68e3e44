/*
 * Sends JSON requests through one Volley queue per instance, where every answer is a {code,
 * message, data} envelope. send routes a code of 200 to the caller's listener; any other code, and
 * every transport error, goes to an optional fallback. postEncrypted adds a layer on the same
 * path: it encrypts the body, send checks the code, and then its own listener decrypts data before
 * the caller sees it. The static addresses are rebuilt by setServer, while url() and the build*Url
 * methods read SERVER each time they are called. The build*Body methods return JSON text or query
 * strings for callers to send.
 */
package org.valdara.ValdaraUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;

/**
 * The app's network layer: one Volley queue, the envelope and encrypted-envelope helpers, the
 * backend addresses and the URL and body builders. Every address derives from SERVER.
 */
public class NetworkUtils {
    /** The one server setting that every backend address derives from: this machine unless the system property "valdara.server" names another. */
    public static String SERVER = System.getProperty("valdara.server", "http://127.0.0.1:8080");

    private static final String TAG = "NetworkUtils";

    /**
     * Gets the whole envelope from getJson and postJson, the decrypted payload from postEncrypted,
     * and a synthetic {code, message} object when it is used as a fallback for a transport error.
     */
    public interface ResponseListener {
        void onResponse(JSONObject response);
    }

    /** position 0: go ahead (download over mobile data), 1: open the Wi-Fi settings. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** A page size. */
    public static int defaultPageSize = 10;
    public static int PAGE_SIZE = 20;
    /**
     * A shared tag object for addRequestWithTag. Volley's cancelAll(tag) compares tags by
     * identity, so cancelRequests must be given this same instance.
     */
    public static final Object preRequestTag = "preRequest";

    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";

    /**
     * setServer gives these five the bare server string, with no path.
     */
    public static String BASE_URL, storeUrl, userUrl, valdaraUrl, partnerUrl;
    public static String adUrl, adInfoUrl, classifyUrl, albumColumnsUrl, collectUrl, collectV1Url, collectionListUrl;
    public static String behaviorUrl, loginBehaviorUrl, appBehaviorUrl, albumBehaviorUrl, appUpdateUrl, missionUrl;
    public static String URL_TOKEN_STATUS, GET_TRANSACTIONS_RECORD, POST_PUSH_TOKEN, ethRecordUrl, tokenRecordUrl;
    public static String walletCreateUrl, WITHDRAW_URL, userInfoGetUrl, uploadHeadPhotoUrl, saveArticleUrl;
    public static String VERIFY_PHONE_URL, WECHAT_LOGIN_URL, ethNodeUrl, etherscanTxUrl;
    public static String webUrl, shareUrl, inviteUrl, partnerShareUrl, applicationShareUrl, goodShareUrl, albumShareUrl;
    public static String policyUrl, PROTOCOL_URL, AGREEMENT_URL, aboutMeUrl, wechatAccessTokenUrl, wechatUserInfoUrl;

    static {
        // Runs at class load, so every address field is filled in before any caller can read it.
        setServer(SERVER);
    }

    /**
     * Points every address at server (e.g. "http://127.0.0.1:8080", no trailing slash). Requests
     * sent afterwards go there; web3j keeps the ethNodeUrl it was built with.
     */
    public static void setServer(String server) {
        // SERVER is stored first because url() and the build*Url methods read it at call time,
        // whereas the fields below are fixed only here.
        SERVER = server;
        BASE_URL = storeUrl = userUrl = valdaraUrl = partnerUrl = server;
        adUrl = server + "/store/ad/list";
        adInfoUrl = server + "/store/ad/info";
        classifyUrl = server + "/store/app/classify/list";
        albumColumnsUrl = server + "/store/album/column/list";
        collectUrl = server + "/store/app/collect";
        collectV1Url = server + "/store/app/collect/v1/list";
        collectionListUrl = server + "/store/app/collect/list";
        appUpdateUrl = server + "/store/app/update/list";
        saveArticleUrl = server + "/store/article/save";
        behaviorUrl = server + "/user/behavior";
        loginBehaviorUrl = server + "/user/behavior/login";
        appBehaviorUrl = server + "/user/behavior/app";
        albumBehaviorUrl = server + "/user/behavior/album";
        missionUrl = server + "/user/task/complete";
        userInfoGetUrl = server + "/user/info";
        // Ends in "?", so the caller appends its query directly.
        uploadHeadPhotoUrl = server + "/user/head/upload?";
        VERIFY_PHONE_URL = server + "/user/phone/verify";
        WECHAT_LOGIN_URL = server + "/user/wechat/login";
        URL_TOKEN_STATUS = server + "/wallet/token/status";
        GET_TRANSACTIONS_RECORD = server + "/wallet/token/transaction/status";
        POST_PUSH_TOKEN = server + "/wallet/token/push";
        tokenRecordUrl = server + "/wallet/token/record";
        // This one and etherscanTxUrl end in "/", so the caller appends an id or a hash as the
        // last path segment.
        ethRecordUrl = server + "/wallet/eth/record/";
        walletCreateUrl = server + "/wallet/eth/create";
        WITHDRAW_URL = server + "/wallet/eth/withdraw";
        ethNodeUrl = server + "/eth";
        etherscanTxUrl = server + "/tx/";
        // Both end in an open query key, so the caller appends the value itself and any further
        // parameters.
        wechatAccessTokenUrl = server + "/sns/oauth2/access_token?appid=";
        wechatUserInfoUrl = server + "/sns/userinfo?access_token=";
        webUrl = server + "/h5";
        // These derive from webUrl, so webUrl must be assigned before them. The query sits after
        // "#", which means it reaches the page but not the server.
        shareUrl = webUrl + "/#/share?code=";
        inviteUrl = webUrl + "/#/invite?code=";
        partnerShareUrl = webUrl + "/#/partner?code=";
        applicationShareUrl = webUrl + "/#/app?appid=";
        goodShareUrl = webUrl + "/#/goods?appid=";
        albumShareUrl = webUrl + "/#/album?albumid=";
        policyUrl = webUrl + "/policy.html";
        PROTOCOL_URL = webUrl + "/protocol.html";
        AGREEMENT_URL = webUrl + "/agreement.html";
        aboutMeUrl = webUrl + "/about.html";
    }

    private final Context context;
    /**
     * Each instance owns its queue, so cancelRequests and cancelAll reach only the requests added
     * through this instance.
     */
    private final RequestQueue queue;

    public NetworkUtils(Context context) {
        this.context = context;
        // Volley.newRequestQueue creates the queue and starts it, so requests run as soon as they
        // are added.
        queue = Volley.newRequestQueue(context);
    }

    public void addRequest(Request<?> request) {
        queue.add(request);
    }

    public void addRequestWithTag(Request<?> request, Object tag) {
        request.setTag(tag);
        queue.add(request);
    }

    /**
     * Cancels only requests whose tag is the same object as tag, as set by addRequestWithTag.
     */
    public void cancelRequests(Object tag) {
        queue.cancelAll(tag);
    }

    /**
     * A filter that accepts every request, so all pending requests in this queue are cancelled
     * whatever their tag.
     */
    public void cancelAll() {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    // ---- envelope {code, message, data}: the listener gets the whole envelope when code is 200 ----

    public void getJson(String url, ResponseListener listener) {
        getJsonWithFallback(url, listener, null);
    }

    /** A GET carries no body: params go into the query. */
    public void getJson(String url, JSONObject params, ResponseListener listener) {
        // Each value is turned into a string by optString. With url "a?x=1" and params {p: 2}, the
        // result is "a?x=1&p=2"; without an existing "?" it is "a?p=2".
        UrlParamBuilder query = new UrlParamBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            query.appendParam(key, params.optString(key));
        }
        getJson(url + (url.contains("?") ? "&" : "?") + query, listener);
    }

    /** fallback gets a non-null object on a network error or a code other than 200. */
    public void getJsonWithFallback(String url, ResponseListener listener, ResponseListener fallback) {
        // A null body makes this a plain GET. The listener must be non-null, because send calls it
        // without a check whenever the code is 200.
        send(Request.Method.GET, url, null, listener, fallback);
    }

    public void postJson(String url, JSONObject body, ResponseListener listener) {
        postJsonWithFallback(url, body, listener, null);
    }

    public void postJsonWithFallback(String url, JSONObject body, ResponseListener listener, ResponseListener fallback) {
        send(Request.Method.POST, url, body, listener, fallback);
    }

    // ---- encrypted envelope: the listener gets the decrypted payload ----

    public void postEncryptedSimple(String url, JSONObject body, ResponseListener listener) {
        postEncrypted(url, body, listener, null);
    }

    /**
     * Sends {data: AES(body), sign: sha256(ts), timestamp: Base64(ts)}, the key and IV derived from
     * the timestamp; decrypts the answer's data with the answer's timestamp.
     */
    public void postEncrypted(String url, JSONObject body, final ResponseListener listener, final ResponseListener fallback) {
        // The millisecond timestamp is the only shared secret input: the key and IV are derived
        // from it, and it travels in the clear, Base64-encoded, so the server can derive the same
        // key and IV.
        String ts = String.valueOf(System.currentTimeMillis());
        String h = CryptoUtils.md5(ts);
        Map<String, String> wire = new HashMap<>();
        // The key is 16 characters taken from index 8 to 23 of md5(h + ts); the IV is the same
        // slice of h = md5(ts). decryptPayload must use the identical derivation.
        wire.put("data", CryptoUtils.aesEncrypt(body.toString(), CryptoUtils.md5(h + ts).substring(8, 24), h.substring(8, 24)));
        wire.put("sign", CryptoUtils.sha256(ts));
        wire.put("timestamp", Base64.encodeToString(ts.getBytes(), Base64.DEFAULT));
        // send checks the code first, so this wrapper only runs on code 200. A failing code or a
        // transport error skips decryption and goes straight to fallback.
        send(Request.Method.POST, url, new JSONObject(wire), new ResponseListener() {
            @Override
            public void onResponse(JSONObject envelope) {
                JSONObject payload;
                try {
                    // A wrong timestamp, corrupt ciphertext or plaintext that is not a JSON object
                    // all land in the catch. The fallback then gets the raw, still-encrypted
                    // envelope.
                    payload = decryptPayload(envelope);
                } catch (Exception e) {
                    LogUtils.error(TAG, "undecryptable answer " + e);
                    if (fallback != null) {
                        fallback.onResponse(envelope);
                    }
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's listener is not
                // mistaken for a decryption failure and sent to fallback.
                listener.onResponse(payload);
            }
        }, fallback);
    }

    private static JSONObject decryptPayload(JSONObject envelope) throws Exception {
        // When data is missing or empty, the result is an empty object and no decryption happens,
        // so the listener still fires on a bare success.
        String data = envelope.optString("data");
        if (TextUtils.isEmpty(data)) {
            return new JSONObject();
        }
        // Uses the answer's own timestamp, not the request's, so the server may pick a fresh one
        // for each reply.
        String ts = new String(Base64.decode(envelope.getString("timestamp"), Base64.DEFAULT));
        String h = CryptoUtils.md5(ts);
        return new JSONObject(CryptoUtils.aesDecrypt(data, CryptoUtils.md5(h + ts).substring(8, 24), h.substring(8, 24)));
    }

    private void send(int method, String url, JSONObject body, final ResponseListener listener, final ResponseListener fallback) {
        // ValdaraObjectRequest carries the method, url and optional body. This class only deals
        // with the parsed JSONObject it delivers.
        addRequest(new ValdaraObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject envelope) {
                // A missing or non-integer code reads as -1, which counts as failure just like any
                // non-200 value.
                if (envelope.optInt("code", -1) == 200) {
                    listener.onResponse(envelope);
                    return;
                }
                String message = envelope.optString("message");
                LogUtils.info(TAG, "code " + envelope.optInt("code", -1) + " " + message);
                // The server's message is shown to the user as a toast only when it is non-empty.
                // Failures without a message are only logged.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                if (fallback != null) {
                    fallback.onResponse(envelope);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(TAG, "request failed " + error);
                // With no fallback, a transport error is only logged and the caller hears nothing.
                if (fallback == null) {
                    return;
                }
                Map<String, Object> failure = new HashMap<>();
                // The HTTP status is used when the server answered, for example 500; for a timeout
                // or no connection there is no response, so code is -1.
                failure.put("code", error.networkResponse != null ? error.networkResponse.statusCode : -1);
                failure.put("message", String.valueOf(error));
                fallback.onResponse(new JSONObject(failure));
            }
        }));
    }

    /**
     * Uses the context argument, not the field, so it works with any context. A null
     * ConnectivityManager or no active network counts as unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True: go ahead now (not on mobile data). False: a prompt is shown instead, whose choice 0
     * downloads anyway and 1 opens the Wi-Fi settings. sizeText is the download's size as the caller shows it.
     */
    public boolean showDownloadDialog(Activity activity, final OnItemClickListener listener, String sizeText) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network also returns true, so the caller goes ahead and the request fails
        // later. Only mobile data triggers the prompt.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage("当前为移动网络，下载将消耗流量（大小 " + sizeText + "），是否继续？")
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClick(0);
                    }
                })
                .setNegativeButton("设置WLAN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClick(1);
                    }
                })
                .show();
        // The listener fires later, on a button press. Dismissing the dialog any other way calls
        // neither choice.
        return false;
    }

    /**
     * Expects keys and values to alternate, with every key a String. An odd count overruns the
     * array on the last pair, and a non-String key fails the cast.
     */
    private static String json(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map).toString();
    }

    /** The ad request of an ad slot ("AD_002_1", ...) or a classify key. */
    public String buildTabJsonBody(String userToken, String tab) {
        return json("userToken", userToken, "tab", tab);
    }

    /**
     * The classify key is sent under the name "tab", the same field buildTabJsonBody uses.
     */
    public String buildFeedBody(String userToken, String classifyKey, int pageIndex, int pageSize, int flag) {
        return json("userToken", userToken, "tab", classifyKey, "pageIndex", pageIndex, "pageSize", pageSize, "flag", flag);
    }

    public String buildStoreApplicationBody(int storeApplicationId, String userToken, int clientType) {
        return json("storeApplicationId", storeApplicationId, "userToken", userToken, "clientType", clientType);
    }

    public String buildCollectListBody(String userToken, int current, int pageSize) {
        return json("userToken", userToken, "current", current, "pageSize", pageSize);
    }

    /** behavior: "Login_Day", "Install_App", ...; packageName may be null. */
    public String buildBehaviorBody(String userToken, String imei, String behavior, String packageName) {
        return json("userToken", userToken, "imei", imei, "behavior", behavior, "packageName", packageName);
    }

    public String buildBundleSceneBody(String userToken, String bundleId, String actionName, String imei) {
        return json("userToken", userToken, "bundleId", bundleId, "actionName", actionName, "imei", imei);
    }

    public String buildAlbumSceneBody(String userToken, int albumId, String sceneKey) {
        return json("userToken", userToken, "albumId", albumId, "sceneKey", sceneKey);
    }

    public String buildAlbumBody(String userToken, String title, String coverUri, String content, String description, List<Integer> appIds) {
        return json("userToken", userToken, "title", title, "cover", coverUri, "content", content,
                "description", description, "appIds", appIds);
    }

    /** The query that follows missionUrl. */
    public String buildTaskBody(String userToken, int taskId) {
        // Appended to missionUrl, giving for example
        // ".../user/task/complete?userToken=...&taskId=7"; the int is turned into a string for
        // appendParam.
        return "?" + new UrlParamBuilder().appendParam("userToken", userToken).appendParam("taskId", "" + taskId);
    }

    public String buildTokenStatusBody(String userToken, int tokenId, int state) {
        return json("userToken", userToken, "tokenId", tokenId, "state", state);
    }

    public String buildTransactionHashBody(List<String> txHashes) {
        return json("txHashes", txHashes);
    }

    public String buildPendingTransactionBody(String address, ArrayList<String> pendingHashes) {
        return json("address", address, "pendingHashes", pendingHashes);
    }

    public String buildTransactionQueryBody(String contractAddress, String address, ArrayList<String> pendingHashes) {
        return json("contractAddress", contractAddress, "address", address, "pendingHashes", pendingHashes);
    }

    public String buildTransferBody(String address, BigDecimal amount, String userToken) {
        return json("address", address, "amount", amount, "userToken", userToken);
    }

    public String buildWalletBody(String userToken, String walletName, String address) {
        return json("userToken", userToken, "walletName", walletName, "address", address);
    }

    /** The installed apps, each {packageName, versionCode, ...}, as a JSON array. */
    public String buildVersionsBody(List<HashMap<String, Object>> installedApps) {
        // Each map becomes one JSON object, so the body is a top-level array rather than an
        // envelope object.
        JSONArray apps = new JSONArray();
        for (HashMap<String, Object> app : installedApps) {
            apps.put(new JSONObject(app));
        }
        return apps.toString();
    }

    public String buildWechatLoginBody(String headimgurl, String city, String country, String sex, String language,
                                       String nickname, String openid, String province, String unionid,
                                       Context context, String appId, String inviteCode) {
        return json("headimgurl", headimgurl, "city", city, "country", country, "sex", sex, "language", language,
                "nickname", nickname, "openid", openid, "province", province, "unionid", unionid,
                "appId", appId, "inviteCode", inviteCode);
    }

    public String buildUserInfoJson(String userToken, String nickName, String actualName, String companyName,
                                    String companyPost, String profile, String certification, String address,
                                    String longitude, String latitude) {
        // Here profile and certification are sent under the keys userProfile and
        // userCertification, not their parameter names.
        return json("userToken", userToken, "nickName", nickName, "actualName", actualName, "companyName", companyName,
                "companyPost", companyPost, "userProfile", profile, "userCertification", certification,
                "address", address, "longitude", longitude, "latitude", latitude);
    }

    /**
     * Always adds "?", even for an empty query, and reads SERVER at call time, so a later
     * setServer changes the result.
     */
    private static String url(String path, UrlParamBuilder query) {
        return SERVER + path + "?" + query;
    }

    private static UrlParamBuilder query() {
        return new UrlParamBuilder();
    }

    /** mode: HomePageFragment.MODE_*. */
    public String buildUserPageUrl(int mode, int page, int pageSize) {
        // Every build*Url method below joins a fixed path to query parameters chained in order
        // through url().
        return url("/store/info/page", query().appendInt("mode", mode).appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    public String buildInfoGetUrl(int categoryId, int page, int pageSize) {
        return url("/store/info/list", query().appendInt("categoryId", categoryId).appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    public String buildAppsUrl(int pageType) {
        return url("/store/app/category/list", query().appendInt("pageType", pageType));
    }

    public String buildQuickUrl(int type, int position) {
        return url("/store/quick/links", query().appendInt("type", type).appendInt("position", position));
    }

    public String buildMoreItemUrl(int categoryId, int page) {
        return url("/store/app/category/more", query().appendInt("categoryId", categoryId).appendInt("pageIndex", page));
    }

    public String buildSearchAppUrl(String keyword, int pageIndex, int pageSize, String userToken) {
        return url("/store/app/search", query().appendParam("keyWord", keyword).appendInt("pageIndex", pageIndex)
                .appendInt("pageSize", pageSize).appendParam("userToken", userToken));
    }

    public String buildAppHotKeywordUrl() {
        // Has no parameters, so it skips url() and carries no "?".
        return SERVER + "/store/app/hot/keyword";
    }

    public String buildAppDetailUrl(String userToken, int storeApplicationId, int clientType) {
        return url("/store/app/collect/status", query().appendParam("userToken", userToken)
                .appendInt("storeApplicationId", storeApplicationId).appendInt("clientType", clientType));
    }

    /** DELETE on this URL removes the favourite that a PUT on collectUrl adds. */
    public String buildDeleteUrl(String userToken, int storeApplicationId, int clientType) {
        return url("/store/app/collect", query().appendParam("userToken", userToken)
                .appendInt("storeApplicationId", storeApplicationId).appendInt("clientType", clientType));
    }

    public String buildAppDetailBoundUrl(String packageName) {
        return url("/store/app/detail", query().appendParam("packageName", packageName));
    }

    public String buildAlbumDetailUrl(int albumId) {
        return url("/store/album/detail", query().appendInt("albumId", albumId));
    }

    /** date: yyyyMMdd. */
    public String buildRecommendGetUrl(String date) {
        return url("/store/recommend/list", query().appendParam("date", date));
    }

    public String getUpdateUrl(String packageName) {
        return url("/store/app/version", query().appendParam("packageName", packageName));
    }

    public String buildSearchTokenUrl(String keyword, int page, int pageSize, String userToken) {
        return url("/wallet/token/search", query().appendParam("keyWord", keyword).appendInt("pageIndex", page)
                .appendInt("pageSize", pageSize).appendParam("userToken", userToken));
    }

    public String buildTokenHotKeywordUrl() {
        return SERVER + "/wallet/token/hot/keyword";
    }

    public String buildRecommendTokenUrl(String userToken, int page, int pageSize) {
        return url("/wallet/token/recommend", query().appendParam("userToken", userToken).appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    public String buildUserRecommendTokenUrl(String userToken, int page, int pageSize) {
        return url("/wallet/token/list", query().appendParam("userToken", userToken).appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    public String buildDepositTokenUrl(String userToken) {
        return url("/wallet/token/deposit", query().appendParam("userToken", userToken));
    }

    public String buildTransactionRecordUrl(String txHash) {
        return url("/wallet/token/transaction", query().appendParam("txHash", txHash));
    }

    public String buildUserIncomeUrl(String userToken, int page, int pageSize, String currencyCode) {
        return url("/user/income/list", query().appendParam("userToken", userToken).appendInt("pageIndex", page)
                .appendInt("pageSize", pageSize).appendValid("currencyCode", currencyCode));
    }

    public String buildContributionIncomeUrl(String userToken, int page, int pageSize) {
        return url("/user/contribution/income", query().appendParam("userToken", userToken).appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    public String buildContributionTokenUrl(String userToken) {
        return url("/user/contribution/token", query().appendParam("userToken", userToken));
    }

    /** The identity verification state: {vertify, name}. */
    public String buildPersonVerifyUrl(String userToken) {
        return url("/user/verify/status", query().appendParam("userToken", userToken));
    }

    /** type -1: every type. */
    public String getTaskListUrl(int type, String userToken, int page, int pageSize) {
        return url("/user/task/list", query().appendInt("type", type).appendParam("userToken", userToken)
                .appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    public String getCollectTaskUrl(int taskId, String userToken, int page, int pageSize) {
        return url("/user/task/collect", query().appendInt("taskId", taskId).appendParam("userToken", userToken)
                .appendInt("pageIndex", page).appendInt("pageSize", pageSize));
    }

    /** Sends the SMS code. */
    public String buildRegisterUrl(String phoneNumber) {
        return url("/user/sms/send", query().appendParam("phoneNumber", phoneNumber));
    }

    public String buildPhoneRegisterUrl(String phoneNumber, String smsCode, Context context, String inviteCode, String appId) {
        return url("/user/phone/register", query().appendParam("phoneNumber", phoneNumber).appendParam("smsCode", smsCode)
                .appendValid("inviteCode", inviteCode).appendValid("appId", appId));
    }

    public String buildPhoneBindUrl(String phoneNumber, String smsCode, Context context, String inviteCode, String openId) {
        return url("/user/phone/bind", query().appendParam("phoneNumber", phoneNumber).appendParam("smsCode", smsCode)
                .appendValid("inviteCode", inviteCode).appendValid("openId", openId));
    }

    public String buildUserPhoneUrl(String userToken, String phoneNumber, Context context, String inviteCode) {
        return url("/user/phone/update", query().appendParam("userToken", userToken).appendParam("phoneNumber", phoneNumber)
                .appendValid("inviteCode", inviteCode));
    }

    /** The identity verification page for a user not yet verified. */
    public String getVerifyUrl(String userToken) {
        // The query follows a "#/" route, so it is read by the web page and not sent to the server
        // in the request.
        return webUrl + "/#/verify?" + query().appendParam("userToken", userToken);
    }

    /** The page that shows a verified identity. */
    public String getVerifiedInfoUrl(String userToken) {
        return webUrl + "/#/verified?" + query().appendParam("userToken", userToken);
    }
}
