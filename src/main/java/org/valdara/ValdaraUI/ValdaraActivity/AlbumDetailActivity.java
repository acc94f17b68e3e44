/*
 * Shows one album: its title and label, a cover image or a single video banner, a digest, an HTML
 * body in a WebView, a list of related apps, the first advertisement, and an author block with a
 * follow button, plus sharing and reward popups. initView picks the data source in a fixed order:
 * a "concernInfo" extra is rendered by refreshConcern and ends setup early, otherwise an
 * "albumInfo" extra is rendered by refreshView, and with neither, getAlbumDetail loads the album
 * by id, renders it and fetches the author through getUserInfoByToken. Album apps are appended to
 * mData, which the adapter reads and which refreshView and onResume re-notify. mFollowstatus is
 * shared by the follow-button listeners, concernUser, cancelConcern and the two user-info
 * requests, and onResume re-reads it through getUserInfo. When the WebView finishes a page,
 * MyViewClient resizes images and calls checkShowReward, whose countdown ends in getRewardValue
 * unless onDestroy cancels it first.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ConcernCover;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModule.AppItemAdapter;
import org.valdara.ValdaraUI.ValdaraFragment.HomePageFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;
import org.valdara.ValdaraWidget.CirclePercentView;

public class AlbumDetailActivity extends Activity {

    /**
     * Used both as the log tag and as the page name passed to MobclickAgent in onResume and
     * onPause, so renaming the class changes the analytics page name too.
     */
    private String TAG = AlbumDetailActivity.class.getSimpleName();

    /**
     * Backing list handed to mAppPreferItemAdapter in initView; the code below only appends to it,
     * and the adapter sees new items after refreshView or onResume call notifyDataSetChanged.
     */
    private List<AppItem> mData = new ArrayList<>();

    private RecyclerView mRecyclerViewPrefer;
    private AppItemAdapter mAppPreferItemAdapter;
    private TextView mTextViewColumnName;
    private TextView mTextViewAlbumName;
    private TextView mTextViewDesc;
    private ImageView mImageViewCover;
    private LinearLayoutManager mLinearLayoutManager;
    private String albumName;
    private String albumDesc;
    private String imageUri;
    private LinearLayout mLinearLayout;
    private WebView mWebViewContent;
    private LinearLayout mLinearLayoutShare;
    /**
     * True between onResume and onPause; the install and update callbacks show a reward at once
     * only while this is true, and otherwise leave it in mGotReward for the next onResume.
     */
    private boolean isFront = false;
    private Activity mActivity;
    /**
     * Pages for bannerPager; initBanner appends one view, and because the pager adapter reports a
     * count of 1 it only ever reads position 0.
     */
    private List<View> bannerPages = new ArrayList<>();
    /**
     * Album id from the intent, with 0 meaning none was given; it feeds the detail URL, the share
     * link, the analytics event and the share reward request.
     */
    private int id;
    /**
     * Compared with HomePageFragment.MODE_FIRST in refreshView to choose the taller 360x457 cover
     * instead of 360x230.
     */
    private int type;
    /**
     * Pending install or update reward; a value above 0 means it has not been shown yet, and it is
     * reset to 0 once displayed so onResume does not show it twice.
     */
    private int mGotReward;
    private ValdaraApplication mApplication;
    private InformationCover.AlbumInfo mAlbumInfo;
    private ImageView mIsPlus, mIsVerify, mUserHead;
    private TextView mNickName, mPublishTime, mUserProfile;
    private ConcernCover.ConcernItem mConcernInfo, mUserInfo;
    private View mCloseView;
    private TextView mBtnConcern;
    /**
     * Follow state of the viewer toward the author: 0 means not following and any other value is
     * treated as following; the follow-button listeners call concernUser or cancelConcern based on
     * it.
     */
    private int mFollowstatus;
    /**
     * Looked up lazily in setData the first time progress is drawn.
     */
    CirclePercentView progressView;
    /**
     * Countdown started by checkShowReward; kept in a field only so onDestroy can cancel it.
     */
    private CountDownTimer mRewardTimer;
    /**
     * Set by initBanner and read later when the pager instantiates its page, since the adapter
     * builds the video player only at that point.
     */
    private String mVideoUrl = null,mCoverUrl = null;
    private ViewPager bannerPager;

    private RichText richText;

    /**
     * initView must run before initObserver, because the listeners attached there use mCloseView
     * and mLinearLayoutShare, which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        initView();
        initObserver();
    }

    /**
     * Binds views, sets up the list and WebView, then renders from whichever source is present:
     * the concern item, an album object, or a network fetch by id.
     */
    private void initView() {
        // Null when the caller passed only an id or a concern item; in that case nothing is
        // rendered from it.
        mAlbumInfo = (InformationCover.AlbumInfo) getIntent().getSerializableExtra("albumInfo");
        mTextViewColumnName = (TextView) findViewById(R.id.item_column_name);
        mTextViewAlbumName = (TextView) findViewById(R.id.item_album_name);
        mTextViewAlbumName.getPaint().setFakeBoldText(true);
        mTextViewDesc = (TextView) findViewById(R.id.item_desc);
        mImageViewCover = (ImageView) findViewById(R.id.album_cover);
        mRecyclerViewPrefer = (RecyclerView) findViewById(R.id.rv_app_prefer);
        mLinearLayoutShare = (LinearLayout) findViewById(R.id.prefer_share);
        mCloseView = findViewById(R.id.album_close);
        mActivity = this;
        // getIntExtra returns the default 0 both when the extra is missing and when it was stored
        // as another type, which is why the String form is tried next.
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
        LogUtils.debug(TAG, "id " + id);
        // Callers may pass the id as a String; for example "42" becomes 42, while an absent or
        // non-numeric value throws inside the try and leaves id at 0.
        if (id == 0) {
            String idStr = getIntent().getStringExtra("id");
            try {
                id = Integer.parseInt(idStr);
            } catch (Exception e) {
            }
        }

        bannerPager = (ViewPager) findViewById(R.id.banner);
        // When present, this item is the only source used: the branch below renders it and returns
        // before any album fetch.
        mConcernInfo = (ConcernCover.ConcernItem) this.getIntent().getSerializableExtra(
                "concernInfo");
        mNickName = (TextView) findViewById(R.id.nick_name);
        mUserProfile = (TextView) findViewById(R.id.user_profile);
        mPublishTime = (TextView) findViewById(R.id.time);
        //初始化线性布局管理器
        mLinearLayoutManager = new LinearLayoutManager(this);
        //RecyclerView与布局管理器进行绑定
        mRecyclerViewPrefer.setLayoutManager(mLinearLayoutManager);
        //初始化适配器
        mAppPreferItemAdapter = new AppItemAdapter(this, mData);
        // With nested scrolling off, the list does not take scroll gestures for itself and the
        // enclosing layout scrolls it along with the rest of the page.
        mRecyclerViewPrefer.setNestedScrollingEnabled(false);
        //给RecyclerView设置适配器
        mRecyclerViewPrefer.setAdapter(mAppPreferItemAdapter);
        // Starts at -1 rather than 0; either way it is not above 0, so the first onResume shows no
        // reward.
        mGotReward = -1;

        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        mWebViewContent = (WebView) findViewById(R.id.album_content);
        WebSettings webSettings = mWebViewContent.getSettings();
        //设置是否支持JavaScript脚本 true表示支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //设置WebView 是否支持图片缩放
        webSettings.setSupportZoom(true);
        //是否使用内置缩放机制
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
        // Lets the loaded HTML pull images and other resources over plain HTTP even when the
        // surrounding content is served over HTTPS.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // This client drives image resizing and the reward check on page finish, opens http links
        // in another screen and cancels on certificate errors.
        mWebViewContent.setWebViewClient(new MyViewClient());
        //去除滚动条
        mWebViewContent.setVerticalScrollBarEnabled(false);

        mUserHead = (ImageView) findViewById(R.id.user_head);
        mIsPlus = (ImageView) findViewById(R.id.isplus);
        mIsVerify = (ImageView) findViewById(R.id.isverified);
        mBtnConcern = (TextView) findViewById(R.id.concern);
        // Concern path: the author block, cover, title, body and apps all come from the concern
        // item, so no detail request is made.
        if (mConcernInfo != null) {
            View view = findViewById(R.id.user_info);
            view.setVisibility(View.VISIBLE);
            mBtnConcern = (TextView)findViewById(R.id.concern);
            //摘要和简介模块这里隐藏，使用新的WebView内容显示
            mTextViewDesc.setVisibility(View.GONE);

            // Decides on each click from the current mFollowstatus, so it follows whatever the
            // latest follow, unfollow or getUserInfo response stored.
            mBtnConcern.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFollowstatus == 0) { //关注
                        concernUser();
                    } else { //取消关注
                        cancelConcern();
                    }
                }
            });
            // refreshConcern sets mTextViewDesc visible again when the digest is non-empty, so the
            // hiding above only holds for an empty digest.
            refreshConcern();
            String userToken = mConcernInfo.getUserToken();
            String currentUserToken = CommonUtils.getUserToken();
            // Hidden by default and shown only when both tokens are known and differ, so a viewer
            // who is not logged in or who is the author gets no follow button; for example tokens
            // "a" and "b" show it, "a" and "a" do not.
            mBtnConcern.setVisibility(View.INVISIBLE);
            if (!(userToken == null || currentUserToken == null || userToken.equals(currentUserToken))) {
                mBtnConcern.setVisibility(View.VISIBLE);
            }
            // The item's creation timestamp is formatted as a relative time for the publish label.
            String time = CommonUtils.formatTimeAgo(mConcernInfo
                    .getCreateTimestamp());
            mPublishTime.setText(time);

            String nickName = mConcernInfo.getNickName();
            // The literal string "null" is treated as missing, as is an empty value, before
            // falling back to the telephone number.
            if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
                mNickName.setText(nickName);
            } else {
                String telephone = mConcernInfo.getTelephone();
                if (!TextUtils.isEmpty(telephone) && !"null".equals(telephone)) {
                    // Masks the middle four digits of the first eleven-digit run, so "12345678901"
                    // is shown as "123****8901"; text without such a run is shown unchanged.
                    String phonenum = telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
                            "$1****$2");
                    mNickName.setText(phonenum);
                }
            }
            String userCertification = mConcernInfo.getUserCertification();
            // A certification takes priority over the free-text profile; only one of the two is
            // shown.
            if (!TextUtils.isEmpty(userCertification) && !"null".equals(userCertification)) {
                mUserProfile.setText(userCertification);
            } else {
                String userProfile = mConcernInfo.getUserProfile();
                if (!TextUtils.isEmpty(userProfile) && !"null".equals(userProfile)) {
                    mUserProfile.setText(userProfile);
                }
            }
            // All whitespace is removed and a leading dot is added, so "Product lead" becomes
            // ".Productlead"; when neither field was set, the view's existing text is what gets
            // processed.
            String pro = mUserProfile.getText().toString().replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(pro)) {
                mUserProfile.setText("." + pro);
            }
            // Returning here skips the albumInfo and fetch branches below, so refreshView and
            // getAlbumDetail do not run on the concern path.
            return;
        } else {
            // Copies the author fields from the album so refreshView can draw the author block and
            // the head click can open the profile without waiting for a network reply.
            if (mAlbumInfo != null) {
                mUserInfo = new ConcernCover.ConcernItem();
                mUserInfo.setUserToken(mAlbumInfo.getUserToken());
                mUserInfo.setHeaderPic(mAlbumInfo.getHeaderPic());
                mUserInfo.setCreateTimestamp(mAlbumInfo.getCreateTimestamp());
                mUserInfo.setUserProfile(mAlbumInfo.getUserProfile());
                mUserInfo.setUserCertification(mAlbumInfo.getUserCertification());
                mUserInfo.setNickName(mAlbumInfo.getNickName());
                mUserInfo.setTelephone(mAlbumInfo.getTelephone());
            }
        }
        // With no album object the page is filled only after getAlbumDetail responds; if id is
        // still 0 the request is sent for id 0.
        if (mAlbumInfo == null) {
            getAlbumDetail();
        } else {
            albumName = mAlbumInfo.getAlbumName();
            albumDesc = mAlbumInfo.getAlbumDigest();
            if (mAlbumInfo.getAlbumApplicationList() != null && mAlbumInfo.getAlbumApplicationList().size() > 0) {
                mData.addAll(mAlbumInfo.getAlbumApplicationList());
            }
            // mData was filled just above, so the notifyDataSetChanged at the end of refreshView
            // shows these apps.
            refreshView(mAlbumInfo);
        }
    }

    /**
     * Wires the close button, the author head, the share row and the install/update reward
     * callbacks; expects initView to have run so the views exist.
     */
    private void initObserver() {
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passes the concern item when present, otherwise the author built from the album or from
        // getUserInfoByToken; if neither exists yet, the profile screen opens without the extra.
        findViewById(R.id.user_head).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,
                        UgcUserInfoActivity.class);
                if (mConcernInfo != null) {
                    intent.putExtra("concernInfo", mConcernInfo);
                } else if (mUserInfo != null) {
                    intent.putExtra("concernInfo", mUserInfo);
                }
                mActivity.startActivity(intent);
            }
        });
        //精选分享
        mLinearLayoutShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // albumName is filled by refreshConcern, by initView from the album object, or by
                // getAlbumDetail's response, so sharing before any of these shows the error toast
                // instead.
                if (TextUtils.isEmpty(albumName)) {
                    CommonUtils.showToast(R.string.download_app_error, mActivity.getApplicationContext());
                    return;
                }
                // Stays empty when no user is logged in or the user has no code, giving a link
                // such as albumShareUrl + "42&code=&way=album" for id 42.
                String invitationCode = "";
                if (CommonUtils.getCurrentUser() != null) {
                    if (CommonUtils.getCurrentUser().getInvitationCode() != null) {
                        invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
                    }
                }
                HashMap<String, String> eventTypeMap = new HashMap<>();
                if (CommonUtils.getCurrentUser() != null) {
                    String userToken = CommonUtils.getCurrentUser().getUserToken();
                    eventTypeMap.put("user", userToken);
                }
                eventTypeMap.put("albumId", id + "");
                // The analytics event carries the album id and, when logged in, the user's token.
                MobclickAgent.onEvent(mActivity.getApplicationContext(), "albumShare", eventTypeMap);
                // Falls back to the default logo when no cover has been recorded in imageUri.
                String defaultImageUrl = CommonUtils.getDefaultLogoUrl();
                CommonUtils.shareLink(
                        mActivity,
                        albumName,
                        imageUri == null ? defaultImageUrl : imageUri,
                        Html.fromHtml(albumDesc == null ? "" : albumDesc).toString(),
                        NetworkUtils.albumShareUrl + id + "&code=" + invitationCode + "&way=album",
                        new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                // Only a completed share asks for the "Share_Album" reward;
                                // cancelled or failed shares do nothing.
                                getReward("Share_Album");
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {

                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {

                            }
                        });
                LogUtils.debug(TAG, " url = " + NetworkUtils.albumShareUrl + id);
            }
        });
        // The callback registered here with false is removed in onDestroy with
        // clearCallback(false); getInstance may return null, in which case install rewards are not
        // tracked.
        mApplication = ValdaraApplication.getInstance();
        if (mApplication != null) {
            mApplication.setCallback(false, new ValdaraApplication.InstallListener() {
                @Override
                public void onInstallCompleted(String packageName) {
                    // Reports the installed package as "Install_App"; the listener receives the
                    // reward amount, and only an amount above 0 triggers a contribution refresh
                    // and a popup.
                    CommonUtils.submitAction(packageName, "Install_App", new CommonUtils
                            .OnResultListener() {
                        @Override
                        public void onResult(int reward) {
                            mGotReward = reward;
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                // When the screen is in the background the amount stays in
                                // mGotReward and onResume shows it later.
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
                public void onReplaceCompleted(String packageName) {
                    // Same flow as the install callback, reported as "Update_App" for a replaced
                    // package.
                    CommonUtils.submitAction(packageName, "Update_App", new CommonUtils
                            .OnResultListener() {
                        @Override
                        public void onResult(int reward) {
                            mGotReward = reward;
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
        }
    }

    /**
     * Requests a reward for reading or sharing this album; any other scene key, or null, is only
     * logged and no request is sent.
     */
    private void getReward(String sceneKey) {
        //sceneKey 用于冗余参数验证
        if (sceneKey == null || !(sceneKey.equals("Read_Album")
                || sceneKey.equals("Share_Album")
                )) {
            LogUtils.info(TAG, "getReward but sceneKey not match "+sceneKey);
        } else {
            // The body is built from the current user token, this album's id and the scene key,
            // and posted to albumBehaviorUrl.
            String requestBody = ValdaraApplication.getNetworkUtils().buildAlbumSceneBody(CommonUtils
                    .getUserToken(), id,sceneKey);
            LogUtils.info(TAG,"get reward url "+requestBody);
            ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST,
                    NetworkUtils.albumBehaviorUrl, requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.info(TAG,"onResponse "+response.toString());
                            try {
                                // getInt throws when "data" is missing or not a number; the catch
                                // below logs it and no popup appears.
                                int rewardNum = response.getInt("data");
                                // A reward of 0 or less shows nothing and does not refresh the
                                // contribution value.
                                if (rewardNum > 0) {
                                    CommonUtils.showRewardView(AlbumDetailActivity.this,
                                            null,
                                            "+" + rewardNum + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    CommonUtils.refreshTokenAndContribution();
                                }
                            } catch (JSONException e) {
                                LogUtils.info(TAG,"exception "+e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtils.info(TAG,"onErrorResponse "+volleyError);
                        }
                    });
            ValdaraApplication.getNetworkUtils().addRequest(request);
        }
    }

    /**
     * 获取Album详细数据
     */
    private void getAlbumDetail() {
        String url = ValdaraApplication.getNetworkUtils().buildAlbumDetailUrl(id);
        LogUtils.debug(TAG,"getAlbumDetail url = "+url);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG,   " response = " + response.toString());
                InformationCover.AlbumInfo albumInfo = com.alibaba.fastjson
                        .JSONObject.parseObject(response.toString(), InformationCover.AlbumInfo.class);
                // mAlbumInfo is not set here, so MyViewClient later relies on the id field alone
                // for the reward check.
                albumName = albumInfo.getAlbumName();
                albumDesc = albumInfo.getAlbumDigest();
                if(albumInfo.getAlbumApplicationList() != null &&albumInfo.getAlbumApplicationList().size() >0){
                    mData.addAll(albumInfo.getAlbumApplicationList());
                }
                LogUtils.debug(TAG, " size = " + mData.size());
                String userToken = albumInfo.getUserToken();
                long createTimestamp = albumInfo.getCreateTimestamp();
                // refreshView on the next line runs before this reply arrives, and mUserInfo is
                // still null then, so the author block is drawn later by updateUserInfo from the
                // reply.
                getUserInfoByToken(userToken, createTimestamp);
                refreshView(albumInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the error is only logged, so the page stays without album content.
                volleyError.printStackTrace();
                LogUtils.debug(TAG, " error = " + volleyError.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * 刷新文章内容
     */
    private void refreshConcern() {
        //加载用户头像
        CommonUtils.loadCircleImage(this, mUserHead, mConcernInfo.getHeaderPic());
        // Passes 0 as the placeholder, unlike refreshView, which supplies a default drawable.
        CommonUtils.loadOssImage(getApplicationContext(), mImageViewCover, mConcernInfo.getAlbumCoverUrl(), 360, 230, 1, 0);

        if (mTextViewAlbumName != null) {
            // The title gets one trailing space appended.
            mTextViewAlbumName.setText(mConcernInfo.getAlbumName() + " ");
        }
        // These fields back the share action, so sharing works on this path without an album
        // fetch.
        albumName = mConcernInfo.getAlbumName();
        albumDesc = mConcernInfo.getAlbumDigest();
        imageUri = mConcernInfo.getAlbumCoverUrl();
        // The raw HTML is loaded without getNewContent; image sizing here comes only from imgReset
        // once the page finishes.
        mWebViewContent.loadDataWithBaseURL(null, mConcernInfo.getAlbumDetails(),
                "text/html; charset=UTF-8", "UTF-8", null);
        mWebViewContent.setScrollbarFadingEnabled(false);
        mWebViewContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mLinearLayoutShare.setVisibility(View.VISIBLE);

        // The adapter is not notified here; the notifyDataSetChanged in onResume, which runs after
        // onCreate, is what makes these apps appear.
        if (mConcernInfo.getAlbumApplicationList() != null && mConcernInfo.getAlbumApplicationList().size() > 0) {
            mData.addAll(mConcernInfo.getAlbumApplicationList());
        }

        // Shown only for a non-empty digest, with HTML tags removed and the summary label
        // prefixed.
        if (mTextViewDesc != null&&!TextUtils.isEmpty(albumDesc)) {
            String digest = Html.fromHtml(albumDesc).toString();

            mTextViewDesc.setText("【摘要】：" + digest);
            mTextViewDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关注用户
     */
    private void concernUser() {
        String url = NetworkUtils.userUrl + "/user/follow/add";
        Map<String, String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        if (mConcernInfo != null) {
            params.put("followUserToken", mConcernInfo.getUserToken());
        } else if (mUserInfo != null) {
            params.put("followUserToken", mUserInfo.getUserToken());
        }
        JSONObject jsonObject = new JSONObject(params);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //刷新关注的状态
                mFollowstatus = 1;
                String state = mActivity.getResources().getString(R.string.concerned);
                mBtnConcern.setText(" " + state + " ");
                // The same integer event is posted after unfollowing, so both changes reach the
                // same EventBus subscribers.
                EventBus.getDefault().post(3);
                // optInt yields 0 when "data" is absent, so a reply without a reward shows no
                // popup.
                int reward = response.optInt("data");
                if(reward>0){
                    CommonUtils.showRewardView(AlbumDetailActivity.this,
                            null,
                            "+" + reward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                    CommonUtils.refreshTokenAndContribution();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.error(TAG, "error " + volleyError.getMessage());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * 取消关注
     */
    private void cancelConcern() {
        String url = NetworkUtils.userUrl + "/user/follow/remove?";
        UrlParamBuilder builder = new UrlParamBuilder();
        builder.appendValid("userToken", CommonUtils.getUserToken());
        if (mConcernInfo != null) {
            builder.appendValid("followUserToken", mConcernInfo.getUserToken());
        } else if (mUserInfo != null) {
            builder.appendValid("followUserToken", mUserInfo.getUserToken());
        }
        url += builder.toString();
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Resetting to 0 makes the next click on the follow button call concernUser again;
                // errors are ignored and the state is left as it was.
                mFollowstatus = 0;
                String state = mActivity.getResources().getString(R.string.unconcern);
                mBtnConcern.setText(" " + state + " ");
                EventBus.getDefault().post(3);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * 根据userToken 获取用户信息
     * @param userToken
     */
    private void getUserInfoByToken(String userToken, long createTimestamp) {
        String infoUrl = NetworkUtils.userUrl + "/user/follow/overview?";
        UrlParamBuilder builder = new UrlParamBuilder();
        builder.appendValid("targetUserToken", userToken);
        builder.appendValid("userToken", CommonUtils.getUserToken());
        infoUrl += builder.toString();
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, infoUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The reply can arrive after the activity has been closed; returning here
                        // avoids touching its views.
                        if (isDestroyed()) {
                            return;
                        }
                        JSONObject userInfo = jsonObject.optJSONObject("data");
                        if (userInfo == null) {
                            return;
                        }
                        // Several values are read with opt calls and not kept; only the fields set
                        // on mUserInfo below and the status flags affect the screen.
                        userInfo.optInt("id");
                        String userToken = userInfo.optString("userToken");
                        String headPic = userInfo.optString("headerPic");
                        String nickName = userInfo.optString("nickName");
                        String telephone = userInfo.optString("telephone");
                        userInfo.optInt("publishCount");
                        userInfo.optInt("followCount");
                        userInfo.optInt("fansCount");
                        userInfo.optString("createTime");
                        String userProfile = userInfo.optString("userProfile");
                        String userCertification = userInfo.optString("userCertification");

                        mUserInfo = new ConcernCover.ConcernItem();
                        mUserInfo.setUserToken(userToken);
                        mUserInfo.setHeaderPic(headPic);
                        mUserInfo.setCreateTimestamp(createTimestamp);
                        mUserInfo.setUserProfile(userProfile);
                        mUserInfo.setUserCertification(userCertification);
                        mUserInfo.setNickName(nickName);
                        mUserInfo.setTelephone(telephone);
                        // Draws the author block and attaches the follow listener now that
                        // mUserInfo exists.
                        updateUserInfo();

                        // optInt yields 0 when "followStatus" is absent, so a missing status shows
                        // the unfollowed label.
                        mFollowstatus = userInfo.optInt("followStatus");
                        if (mFollowstatus != 0) {
                            String state = mActivity.getResources().getString(R.string.concerned);
                            mBtnConcern.setText(" " + state + " ");
                        } else {
                            String state = mActivity.getResources().getString(R.string.unconcern);
                            mBtnConcern.setText(" " + state + " ");
                        }

                        boolean isVerify = userInfo.optBoolean("vertify");
                        int memberStatus = userInfo.optInt("memberStatus");
                        // The badges are only made visible here; a later false or non-1 value does
                        // not hide them again.
                        if (isVerify) {
                            mIsVerify.setVisibility(View.VISIBLE);
                        }

                        if (memberStatus == 1) {
                            mIsPlus.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Called from every onResume to refresh the follow label and badges, targeting the concern
     * item first, else mUserInfo; with neither set, only the viewer's token is added to the query.
     */
    private void getUserInfo() {
        String infoUrl = NetworkUtils.userUrl + "/user/follow/overview?";
        UrlParamBuilder builder = new UrlParamBuilder();
        if (mConcernInfo != null) {
            builder.appendValid("targetUserToken", mConcernInfo.getUserToken());
        } else if (mUserInfo != null) {
            builder.appendValid("targetUserToken", mUserInfo.getUserToken());
        }
        builder.appendValid("userToken", CommonUtils.getUserToken());
        infoUrl += builder.toString();
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, infoUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        JSONObject userInfo = jsonObject.optJSONObject("data");
                        if (userInfo == null) {
                            return;
                        }
                        // This overwrites mFollowstatus, so returning to the screen after
                        // following or unfollowing elsewhere corrects the button's next action.
                        mFollowstatus = userInfo.optInt("followStatus");
                        if (mFollowstatus != 0) {
                            String state = mActivity.getResources().getString(R.string.concerned);
                            mBtnConcern.setText(" " + state + " ");
                        } else {
                            String state = mActivity.getResources().getString(R.string.unconcern);
                            mBtnConcern.setText(" " + state + " ");
                        }

                        boolean isVerify = userInfo.optBoolean("vertify");
                        int memberStatus = userInfo.optInt("memberStatus");
                        if (isVerify) {
                            mIsVerify.setVisibility(View.VISIBLE);
                        }

                        if (memberStatus == 1) {
                            mIsPlus.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Draws the author block from mUserInfo and attaches the follow listener; does nothing while
     * mUserInfo is null.
     */
    private void updateUserInfo() {
        if (mUserInfo != null) {
            View view = findViewById(R.id.user_info);
            view.setVisibility(View.VISIBLE);
            mBtnConcern = (TextView) findViewById(R.id.concern);
            CommonUtils.loadCircleImage(this, mUserHead, mUserInfo.getHeaderPic());
            String userToken = mUserInfo.getUserToken();
            String currentUserToken = CommonUtils.getUserToken();
            // Hides the button only when both tokens are known and equal, meaning the viewer is
            // the author; in every other case the button keeps its current visibility.
            if (!(userToken == null || currentUserToken == null || !userToken.equals(currentUserToken))) {
                mBtnConcern.setVisibility(View.INVISIBLE);
            }

            String time = CommonUtils.formatTimeAgo(mUserInfo
                    .getCreateTimestamp());
            mPublishTime.setText(time);

            String nickName = mUserInfo.getNickName();
            if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
                mNickName.setText(nickName);
            } else {
                String telephone = mUserInfo.getTelephone();
                if (!TextUtils.isEmpty(telephone) && !"null".equals(telephone)) {
                    // Masks the middle four digits of an eleven-digit run, turning "12345678901"
                    // into "123****8901".
                    String phonenum = telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
                            "$1****$2");
                    mNickName.setText(phonenum);
                }
            }
            String userCertification = mUserInfo.getUserCertification();
            if (!TextUtils.isEmpty(userCertification) && !"null".equals(userCertification)) {
                mUserProfile.setText(userCertification);
            } else {
                String userProfile = mUserInfo.getUserProfile();
                if (!TextUtils.isEmpty(userProfile) && !"null".equals(userProfile)) {
                    mUserProfile.setText(userProfile);
                }
            }
            // Whitespace is stripped and a dot prefixed, so "Product lead" becomes ".Productlead".
            String pro = mUserProfile.getText().toString().replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(pro)) {
                mUserProfile.setText("." + pro);
            }

            mBtnConcern.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFollowstatus == 0) { //关注
                        concernUser();
                    } else { //取消关注
                        cancelConcern();
                    }
                }
            });
        }
    }

    /**
     * Shows one video page in the banner; the URLs are stored in fields because the player is set
     * up only when the pager instantiates the page.
     */
    private void initBanner(String path, String imgUrl) {
        mVideoUrl = path;
        mCoverUrl = imgUrl;
        // Inflated without a parent; instantiateItem adds it to the pager container and
        // destroyItem removes it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_goods_banner_video, null);
        bannerPages.add(view);
        bannerPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at one page, so only position 0 of bannerPages is ever requested.
                return 1;
            }
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view==o;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = bannerPages.get(position);
                JzvdStd jzVideoPlayerStandard = (JzvdStd) v.findViewById(R.id.videoplayer);
                if(jzVideoPlayerStandard!=null){
                    // Sets the video URL with an empty title and 0 as the player's screen
                    // argument; the thumbnail shows the default drawable until Glide loads the
                    // cover.
                    jzVideoPlayerStandard.setUp(mVideoUrl, "", 0);
                    jzVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    jzVideoPlayerStandard.thumbImageView.setBackgroundResource(R.drawable.icon_product_default);
                    Glide.with(AlbumDetailActivity.this).load(mCoverUrl).into(jzVideoPlayerStandard.thumbImageView);
                }
                container.addView(v);
                return v;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    // 设置当前进度，更新UI
    private void setData(int totalValue,float value) {
        // Clamps value into the range 0 to totalValue so the percentage stays between 0 and 100.
        if(value < 0) {
            value = 0;
        }
        if(value > totalValue) {
            value = totalValue;
        }
        // totalValue is promoted to float, so a totalValue of 0 divides 0 by 0 in float arithmetic
        // and yields NaN.
        float v = (value*100)/totalValue; //% 百分比
        if(progressView == null) {
            progressView = (CirclePercentView)findViewById(R.id.progress);
        }
        progressView.setPercentage(v);
    }

    /**
     * Claims the viewing reward for resourceId with type 1 through an encrypted POST, shows "+num"
     * from the reply, then hides the progress layout two seconds later.
     */
    private void getRewardValue(int resId) {
        String url = NetworkUtils.userUrl + "/user/view/reward";
        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("resourceId", resId);
        map.put("type", 1);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(map), new NetworkUtils
                .ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // optInt yields 0 when "num" is absent, in which case "+0" is displayed.
                int num = result.optInt("num");
                TextView reward = (TextView) findViewById(R.id.reward);
                reward.setText("+"+num);

                // Tick interval and duration are both 2000 ms, so onTick does no work and the
                // timer serves only as a two-second delay before onFinish.
                CountDownTimer countDownTimer = new CountDownTimer(2000,2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        findViewById(R.id.progress_ly).setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();
            }
        });
    }

    /**
     * 检测是否应该显示奖励，是的话显示并启动计时器
     */
    private void checkShowReward(final int resourceId){
        String url = NetworkUtils.userUrl + "/user/view/reward/show?userToken=" + CommonUtils.getUserToken()
                + "&resourceId=" +resourceId + "&type=1" ;
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // Returns when the reply has no "data" object or the activity is already
                // destroyed, so no views are touched after closing.
                JSONObject userInfo = result.optJSONObject("data");
                if (userInfo == null) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                final int reward = userInfo.optInt("reward");
                final int viewTime = userInfo.optInt("viewTime");
                if (reward == 1) {
                    findViewById(R.id.progress_ly).setVisibility(View.VISIBLE);
                    ImageView mContent = (ImageView) findViewById(R.id.center_bg);
                    // The app icon resource is loaded into the center of the ring as a circular
                    // image.
                    CommonUtils.loadCircleImage(AlbumDetailActivity.this, mContent, Integer.valueOf(R.drawable.icon));

                    // Runs for viewTime seconds with a tick every 100 ms; with viewTime 10, a tick
                    // with 7500 ms remaining calls setData(10000, 2500), giving 25 percent.
                    mRewardTimer = new CountDownTimer(viewTime * 1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            setData(viewTime * 1000,(viewTime * 1000 - millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            // Forces 100 percent at the end, because the last tick can fall short
                            // of the full duration.
                            setData(viewTime * 1000,(viewTime * 1000));
                            // The reward is claimed only when the full countdown finishes; leaving
                            // the page earlier cancels this timer.
                            getRewardValue(resourceId);
                        }
                    };
                    mRewardTimer.start();
                }
            }
        });
    }

    // 刷新文章内容
    private void refreshView(InformationCover.AlbumInfo albumInfo) {
        // Only the first video is used; when there is none the static cover container is shown
        // instead.
        if(albumInfo.getAlbumVideos()!=null&&albumInfo.getAlbumVideos().size()>0){
            String albumVideo = albumInfo.getAlbumVideos().get(0).getAlbumVideo();
            String albumCoverUrl = albumInfo.getAlbumCoverUrl();
            findViewById(R.id.banner).setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.VISIBLE);
            initBanner(albumVideo,albumCoverUrl);
        }else{
            findViewById(R.id.cover_container).setVisibility(View.VISIBLE);
            // MODE_FIRST requests a 360x457 cover, every other type 360x230, both with the default
            // product drawable as placeholder.
            if (type == HomePageFragment.MODE_FIRST) {
                CommonUtils.loadOssImage(getApplicationContext(), mImageViewCover, albumInfo.getAlbumCoverUrl(), 360, 457, 1, R.drawable.icon_product_default);
            } else {
                CommonUtils.loadOssImage(getApplicationContext(), mImageViewCover, albumInfo.getAlbumCoverUrl(), 360, 230, 1, R.drawable.icon_product_default);
            }
        }
        // Remembered for the share action, which falls back to the default logo only when this is
        // null.
        imageUri = albumInfo.getAlbumCoverUrl();

        if (mTextViewColumnName != null) {
            // Concatenating with "" turns a null label or name into the text "null" rather than
            // throwing.
            mTextViewColumnName.setText("" + albumInfo.getAlbumLabel());
        }
        if (mTextViewAlbumName != null) {
            mTextViewAlbumName.setText("" + albumInfo.getAlbumName());
        }
        if (mTextViewDesc != null && albumInfo.getAlbumDigest() != null) {
            // The digest is stripped of HTML, and the view is shown only when the remaining text
            // is non-empty.
            String digest = Html.fromHtml(albumInfo.getAlbumDigest()).toString();
            if (!CommonUtils.isEmptyString(digest)) {
                mTextViewDesc.setVisibility(View.VISIBLE);
                mTextViewDesc.setText("【摘要】：" + digest);
            }
        }

        //广告加载
        List<AdItem> adList = albumInfo.getAdvertisementList();
        // Only the first advertisement is shown, with its banner image and name.
        if (adList != null && adList.size() > 0) {
            final AdItem adItem = adList.get(0);
            ImageView adCover = (ImageView) findViewById(R.id.ad_cover);
            CommonUtils.loadOssImage(mActivity.getApplicationContext(), adCover, adItem.getBannerUrl(), 330, 210, 1, R.drawable.reward_cover_default);
            adCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Each recognized content type chooses a target screen and its extras; any
                    // type without a branch returns from the click without starting anything.
                    if (adItem.getContentType() == 2) {
                        intent.setClass(mActivity, BrowserActivity.class);
                        intent.putExtra("id", adItem.getStoreApplicationId());
                        intent.putExtra("url", adItem.getExternalLink());
                        intent.putExtra("title", adItem.getAdName());
                        intent.putExtra("icon", adItem.getAdLogo());
                        intent.putExtra("type", "WEB_APP");
                        intent.putExtra("packageName", adItem.getBundleId());
                        intent.putExtra("kernel", adItem.getAdKernelDesc());
                        intent.putExtra("desc", adItem.getAdKernelDesc());
                        String tokenUrl = adItem.getTokenUrl();
                        if (!TextUtils.isEmpty(tokenUrl)) {
                            intent.putExtra("tokenUrl", tokenUrl);
                        }
                    } else if (adItem.getContentType() == 1) {
                        intent.setClass(mActivity, AppDetailActivity.class);
                        if (adItem.getApplication() != null) {
                            intent.putExtra("appitem", adItem.getApplication());
                        }
                    } else if (adItem.getContentType() == 3) {
                        intent.setClass(mActivity, PlusMemberActivity.class);
                    } else if (adItem.getContentType() == 4) {
                        intent.setClass(mActivity, RechangeActivity.class);
                    } else if (adItem.getContentType() == 5) {
                        // Opens another album screen; initView there accepts the id either as an
                        // int or as a numeric String.
                        intent.setClass(mActivity, AlbumDetailActivity.class);
                        intent.putExtra("id", adItem.getStoreApplicationId());
                    } else if (adItem.getContentType() == 6) {
                        String tokenUrl = adItem.getTokenUrl();
                        intent.setClass(mActivity, AgentWebViewActivity.class);
                        intent.putExtra("url", adItem.getExternalLink());
                        if (!TextUtils.isEmpty(tokenUrl)) {
                            intent.putExtra("tokenUrl", tokenUrl);
                        }
                    } else if (adItem.getContentType() == 8) {
                        intent.setClass(mActivity, AppActivity.class);
                        intent.putExtra("type", adItem.getContentType());
                    } else if (adItem.getContentType() == 9) {
                        intent.setClass(mActivity, AppActivity.class);
                        intent.putExtra("type", adItem.getContentType());
                    } else if (adItem.getContentType() == 11) {
                        intent.setClass(mActivity, CityParnterActivity.class);
                        intent.putExtra("url", adItem.getExternalLink());
                    } else {
                        return;
                    }
                    mActivity.startActivity(intent);
                }
            });
            TextView adTitle = (TextView) findViewById(R.id.ad_title);
            adTitle.setText(adItem.getAdName());
        }

        // Runs only when mUserInfo was built in initView from the album object; on the fetch path
        // it is still null here and updateUserInfo draws the block later.
        if (mUserInfo != null) {
            View view = findViewById(R.id.user_info);
            view.setVisibility(View.VISIBLE);
            mBtnConcern = (TextView) findViewById(R.id.concern);
            CommonUtils.loadCircleImage(this, mUserHead, mUserInfo.getHeaderPic());
            String userToken = mUserInfo.getUserToken();
            String currentUserToken = CommonUtils.getUserToken();
            // Hides the follow button only when the viewer is the author, i.e. both tokens are
            // known and equal.
            if (!(userToken == null || currentUserToken == null || !userToken.equals(currentUserToken))) {
                mBtnConcern.setVisibility(View.INVISIBLE);
            }

            String time = CommonUtils.formatTimeAgo(mUserInfo.getCreateTimestamp());
            mPublishTime.setText(time);
            String nickName = mUserInfo.getNickName();
            if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
                mNickName.setText(nickName);
            } else {
                String telephone = mUserInfo.getTelephone();
                if (!TextUtils.isEmpty(telephone) && !"null".equals(telephone)) {
                    // "12345678901" is shown as "123****8901".
                    String phonenum = telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    mNickName.setText(phonenum);
                }
            }

            String userCertification = mUserInfo.getUserCertification();
            if (!TextUtils.isEmpty(userCertification) && !"null".equals(userCertification)) {
                mUserProfile.setText(userCertification);
            } else {
                String userProfile = mUserInfo.getUserProfile();
                if (!TextUtils.isEmpty(userProfile) && !"null".equals(userProfile)) {
                    mUserProfile.setText(userProfile);
                }
            }

            // Whitespace is removed and a dot prefixed, so "Product lead" becomes ".Productlead".
            String pro = mUserProfile.getText().toString().replaceAll("\\s*", "");

            if (!TextUtils.isEmpty(pro)) {
                mUserProfile.setText("." + pro);
            }
            mBtnConcern.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFollowstatus == 0) { //关注
                        concernUser();
                    } else { //取消关注
                        cancelConcern();
                    }
                }
            });
        }

        // getNewContent sets every image to full width before loading; a null base URL means
        // relative links in the HTML are not resolved against any site.
        String newContent = getNewContent(albumInfo.getAlbumDetails());
        mWebViewContent.loadDataWithBaseURL(null, newContent,
                "text/html; charset=UTF-8", "UTF-8", null);
        mWebViewContent.setScrollbarFadingEnabled(false);
        mWebViewContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mLinearLayoutShare.setVisibility(View.VISIBLE);
        // Makes the adapter pick up apps appended to mData before this call.
        mAppPreferItemAdapter.notifyDataSetChanged();
    }

    /**
     * 处理html适应手机显示
     * @param htmlStr
     * @return
     */
    public static String getNewContent(String htmlStr){

        try {

            Document doc = Jsoup.parse(htmlStr);

            Elements elements = doc.getElementsByTag("img");

            for (Element element : elements) {

                element.attr("width", "100%").attr("height", "auto");

            }

            return doc.toString();

        } catch (Exception e) {

            // Any parsing failure returns the input unchanged, so the WebView still gets the
            // original HTML.
            return htmlStr;

        }

    }

    /**
     * WebView内容显示自适应：获取页面中的所有img节点，宽高自适应
     */
    private void imgReset() {
        mWebViewContent.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); "
                        + "for(var i=0;i<objs.length;i++)  " + "{"
                        + "var img = objs[i];       "
                        + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "})()");
    }

    /**
     * Marks the screen as in front, shows any install reward that arrived while away, refreshes
     * the app list and re-reads the follow state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        isFront = true;

        // Shows a reward that the install or update callback stored while isFront was false, then
        // clears it.
        if (mGotReward > 0) {
            CommonUtils.showRewardView(this,
                    null,
                    "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
            mGotReward = 0;
        }
        // Also reflects apps appended by refreshConcern, which does not notify the adapter itself.
        mAppPreferItemAdapter.notifyDataSetChanged();

        getUserInfo();
    }

    /**
     * After this, install and update rewards are stored in mGotReward instead of being shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * When the video player handles back itself it returns true, and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Cleanup: removes the install callback registered in initObserver, releases all video players
     * and cancels the reward countdown so getRewardValue does not run after leaving.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RichText.clear(this);
        if (mApplication != null) {
            mApplication.clearCallback(false);
        }
        Jzvd.releaseAllVideos();
        if (mRewardTimer != null) {
            mRewardTimer.cancel();
        }
    }

    /**
     * Connects page loading to image resizing and the reward check, and routes http links out of
     * this WebView.
     */
    private class MyViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //页面加载结束后将页面设置为自适应图片宽度
            imgReset();

            // This local copy shadows the field; when the field is 0 the album object's id is
            // used, and only a positive result triggers the reward check.
            int id = AlbumDetailActivity.this.id;
            if(id == 0 && mAlbumInfo!=null) {
                id = mAlbumInfo.getId();
            }
            if(id > 0) {
                // Each finished page load runs this check again.
                checkShowReward(id);
            }
        }

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //http链接在应用内的网页界面中打开
            if (url.startsWith("http") | url.startsWith("https")) {
                Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                intent.putExtra("type", "WEB");
                intent.putExtra("title", url);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时停止加载
            handler.cancel();
        }
    }
}
