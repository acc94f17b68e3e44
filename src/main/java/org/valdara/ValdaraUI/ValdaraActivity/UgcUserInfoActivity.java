/*
 * Shows one user's profile page: counts, verification, address, profile text, nickname and follow
 * state, plus a paged list of that user's published articles. onCreate runs init, which finds the
 * views and works out whose page this is from the intent, then initData sends two independent GET
 * requests, one for the profile overview and one for the first article page. The follow button
 * sends an add (POST) or a remove (DELETE) request, chosen by mFollowstatus, which the overview
 * response also sets. After either succeeds, an Integer 3 is posted on the default EventBus, and
 * this activity is itself subscribed, so it clears the list, resets paging and reloads both
 * requests. The load-more click, the list response and the error rollback share paging state
 * through mCurrent and loadComplete.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.richeditor.RichEditor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.ConcernCover;
import org.valdara.ValdaraModule.ConcernAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;

/**
 * Registered with the default EventBus in init and unregistered in onDestroy, so it receives the
 * follow-change events it posts while it is alive.
 */
public class UgcUserInfoActivity extends Activity {

    private RecyclerView mRecyclerView;
    private static final String TAG = "UgcUserInfoActivity";
    private LinearLayoutManager mLinearLayoutManager;
    private ConcernAdapter mConcernAdapter;
    RichEditor mTitle;
    private RelativeLayout mTitlelayout;
    private Button mTitleback;
    /**
     * 0 means not followed, and any other value is treated as followed by both the button label
     * and the click handler; it is written by the overview response and by successful add/remove
     * calls.
     */
    private int mFollowstatus;
    /**
     * Present when the screen is opened with a "concernInfo" extra. Whenever it is non-null, its
     * token is used in every request ahead of mTargetUserToken, and its header picture is shown at
     * once instead of the overview's.
     */
    private ConcernCover.ConcernItem mConcernInfo;
    private int mTotal = -1;
    private int mType;

    private TextView mLoadMore;
    private TextView mNickName;
    private TextView mBtnConcern;

    /**
     * Backing list handed to ConcernAdapter; pages are appended in arrival order, and it is
     * cleared only by the follow-change reload.
     */
    private ArrayList<ConcernCover.ConcernItem> mData = new ArrayList<>();

    private TextView mTopmenutitle;
    private Activity mActivity;
    private ImageView mHeadView;
    private TextView mPublicCount;
    private TextView mFollowCount;
    private TextView mFansCount;
    private TextView mVerify;
    private TextView mAddress;
    private TextView mProfile;
    private ImageView mIsVerify;
    private ImageView mIsPlus;

    /**
     * 1-based number of the most recently requested article page; incremented before a load-more
     * request and decremented again on some failures.
     */
    private int mCurrent = 1;
    private String mTargetUserToken;

    RichEditor mContent;
    private TextView mPublish;

    /**
     * Set once a page comes back null or empty; while true, load-more clicks are ignored until the
     * follow-change reload clears it.
     */
    private boolean loadComplete = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ugc_user_info);
        // init must run first because the request callbacks started by initData write into the
        // views and fields that init sets up.
        init();
        initData();
    }

    private void init() {

        mActivity = this;

        mTitlelayout = (RelativeLayout) findViewById(R.id.layout_title);
        mTitlelayout.setBackgroundColor(Color.WHITE);
        mTitleback = (Button) findViewById(R.id.title_back);
        mTitleback.setVisibility(View.VISIBLE);
        mTopmenutitle = (TextView) findViewById(R.id.top_menu_title);
        mTopmenutitle.setTextSize(17);
        mTopmenutitle.setVisibility(View.VISIBLE);

        mHeadView = (ImageView) findViewById(R.id.head);
        mPublicCount = (TextView) findViewById(R.id.publishCount);
        mFollowCount = (TextView) findViewById(R.id.followCount);
        mFansCount = (TextView) findViewById(R.id.fansCount);
        mVerify = (TextView) findViewById(R.id.verify_text);
        mProfile = (TextView) findViewById(R.id.profile_text);
        mAddress = (TextView) findViewById(R.id.address_text);
        mIsPlus = (ImageView) findViewById(R.id.isplus);
        mIsVerify = (ImageView) findViewById(R.id.isverified);

        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        //checkout intent,if from concerlist add
        mConcernInfo = (ConcernCover.ConcernItem) getIntent().getSerializableExtra("concernInfo");
        mTargetUserToken = getIntent().getStringExtra("userToken");
        // An explicit "userToken" extra wins; the item's token is only a fallback when that extra
        // is missing or empty.
        if (TextUtils.isEmpty(mTargetUserToken) && mConcernInfo != null) {
            mTargetUserToken = mConcernInfo.getUserToken();
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.article_list);
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mConcernAdapter = new ConcernAdapter(mActivity, mData);
        mRecyclerView.setAdapter(mConcernAdapter);

        // Turns off nested scrolling for the list, so the RecyclerView does not drive nested
        // scrolling of the layout that contains it.
        mRecyclerView.setNestedScrollingEnabled(false);

        if (mConcernInfo != null) {
            CommonUtils.loadCircleImage(mActivity, mHeadView, mConcernInfo.getHeaderPic());
        }

        mBtnConcern = (TextView) findViewById(R.id.concern);

        mTopmenutitle.setText("用户主页");

        if (!TextUtils.isEmpty(mTargetUserToken)) { // 通过token查看个人信息，如果是自己则显示个人主页。
            // Compared with the logged-in user's token: on your own page the follow button is
            // hidden and the name section is shown.
            if (mTargetUserToken.equals(CommonUtils.getUserToken())) {
                mBtnConcern.setVisibility(View.INVISIBLE);
                mTopmenutitle.setText("个人主页");
                findViewById(R.id.name_ly).setVisibility(View.VISIBLE);

            } else {
                // On another user's page the message entry is hidden.
                findViewById(R.id.message).setVisibility(View.GONE);

                findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                    }
                });

            }

        }

        // Toggles on the last known state: 0 sends the follow request, anything else sends the
        // remove request.
        mBtnConcern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mFollowstatus == 0) {  // 0:unfollowed，1:followed
                    concernUser();
                } else {

                    cancelConcern();
                }

            }
        });
        String concernToken = null;
        if (mConcernInfo != null) {
            concernToken = mConcernInfo.getUserToken();
        } else if (!TextUtils.isEmpty(concernToken)) {
            mTargetUserToken = null;
        }
        String userToken = CommonUtils.getUserToken();
        // A second self check that uses the item's token, which can differ from mTargetUserToken
        // when the intent carries both extras; matching tokens hide the follow button.
        if (concernToken != null && userToken != null) {
            if (concernToken.equals(userToken)) {
                mBtnConcern.setVisibility(View.INVISIBLE);
            }
        }

        mNickName = (TextView) findViewById(R.id.nick_name);

        mLoadMore = (TextView) this.findViewById(R.id.load_more);
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // After the last page the click is a no-op, so mCurrent is not advanced past the
                // end.
                if (loadComplete) {
                    return;
                }
                // The page number advances before the request completes, and it is rolled back
                // if the request fails.
                ++mCurrent;
                getInfoData(mCurrent);
            }
        });
        // Registration here pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // The guest, follow and fans entries all open FansDetailActivity with a different "type"
        // extra and pass mTargetUserToken, not the item's token.
        findViewById(R.id.guest_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(UgcUserInfoActivity.this, FansDetailActivity.class);
                intent.putExtra("type", "guest");
                intent.putExtra("userToken", mTargetUserToken);
                startActivity(intent);
            }
        });
        findViewById(R.id.concern_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(UgcUserInfoActivity.this, FansDetailActivity.class);
                intent.putExtra("type", "concern");
                intent.putExtra("userToken", mTargetUserToken);
                startActivity(intent);
            }
        });
        findViewById(R.id.fans_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(UgcUserInfoActivity.this, FansDetailActivity.class);
                intent.putExtra("type", "fans");
                intent.putExtra("userToken", mTargetUserToken);
                startActivity(intent);
            }
        });

    }

    /**
     * The two requests are queued one after the other but complete independently, in any order.
     */
    private void initData() {
        getInfoData(mCurrent);
        getUserInfo();
    }

    private void getUserInfo() {
        // The base ends with "?" so the built query string can be appended directly; a missing
        // target token just leaves that parameter out.
        String url = NetworkUtils.userUrl + "/user/follow/overview?";
        UrlParamBuilder urlParamBuilder = new UrlParamBuilder();
        if (mConcernInfo != null) {
            urlParamBuilder.appendValid("targetUserToken", mConcernInfo.getUserToken());
        } else if (!TextUtils.isEmpty(mTargetUserToken)) {
            urlParamBuilder.appendValid("targetUserToken", mTargetUserToken);
        }
        urlParamBuilder.appendValid("userToken", CommonUtils.getUserToken());
        url = url + urlParamBuilder.toString();
        // Only the path is logged, without the query parameters.
        LogUtils.debug(TAG, "url " + NetworkUtils.userUrl + "/user/follow/overview");
        ValdaraObjectRequest queueRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A response without a "data" object leaves every view as it was.
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject == null) {
                        return;
                    }
                    LogUtils.error(TAG, "data is " + jsonObject);
                    int visitorCount = jsonObject.optInt("visitorCount");
                    ((TextView) findViewById(R.id.guest_count)).setText("" + visitorCount);
                    int publishCount = jsonObject.optInt("publishCount");
                    int followCount = jsonObject.optInt("followCount");
                    int fansCount = jsonObject.optInt("fansCount");

                    // With an item from the intent, its picture was already loaded in init, so the
                    // overview's headerPic is used only when there is no item.
                    if (mConcernInfo == null) {
                        String headUrl = jsonObject.optString("headerPic");
                        CommonUtils.loadCircleImage(mActivity, mHeadView, headUrl);
                    }
                    // These badges are only ever switched to VISIBLE here, so a reload never hides
                    // them again.
                    if (jsonObject.optBoolean("vertify")) {
                        mIsVerify.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject.optInt("memberStatus") == 1) {
                        mIsPlus.setVisibility(View.VISIBLE);
                    }
                    mPublicCount.setText(publishCount + "");
                    mFollowCount.setText(followCount + "");
                    mFansCount.setText(fansCount + "");
                    String userProfile = jsonObject.optString("userProfile");
                    String userCertification = jsonObject.optString("userCertification");
                    String address = jsonObject.optString("address");
                    // An empty value or the text "null" hides the row; a JSON null read through
                    // optString can come back as that text.
                    if (TextUtils.isEmpty(userCertification) || "null".equals(userCertification)) {

                        findViewById(R.id.ly_verify).setVisibility(View.GONE);
                    } else {
                        mVerify.setText(userCertification);
                        findViewById(R.id.ly_verify).setVisibility(View.VISIBLE);

                    }
                    if (TextUtils.isEmpty(address) || "null".equals(address)) {

                        findViewById(R.id.ly_address).setVisibility(View.GONE);
                    } else {
                        mAddress.setText(address);
                        findViewById(R.id.ly_address).setVisibility(View.VISIBLE);

                    }
                    if (TextUtils.isEmpty(userProfile) || "null".equals(userProfile)) {

                        findViewById(R.id.ly_profile).setVisibility(View.GONE);
                    } else {

                        mProfile.setText(userProfile);
                        findViewById(R.id.ly_profile).setVisibility(View.VISIBLE);

                    }

                    // optInt yields 0 when the field is missing, so a missing status shows the
                    // unfollowed label.
                    mFollowstatus = jsonObject.optInt("followStatus");
                    if (mFollowstatus != 0) {
                        String concerned = mActivity.getResources().getString(R.string.concerned);
                        mBtnConcern.setText(" " + concerned + " ");
                    } else {
                        String unconcern = mActivity.getResources().getString(R.string.unconcern);
                        mBtnConcern.setText(" " + unconcern + " ");

                    }

                    String nickName = jsonObject.optString("nickName");
                    // With no usable nickname, the masked telephone number is shown instead.
                    if (TextUtils.isEmpty(nickName) || nickName.equals("null")) {

                        // 脱敏手机号
                        String mobile = jsonObject.optString("telephone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                        mNickName.setText(mobile);
                    } else {
                        mNickName.setText(nickName);

                    }

                } catch (Exception e) {
                    LogUtils.error(TAG, "exception e " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(queueRequest);
    }

    private void getInfoData(final int current) {
        // Fetches one page of the target user's articles and appends it; the current argument is
        // captured so the error listener can compare it with mCurrent.
        String url = NetworkUtils.storeUrl + "/store/article/targetUser/pageList?";
        UrlParamBuilder urlParamBuilder = new UrlParamBuilder();
        if (mConcernInfo != null) {
            urlParamBuilder.appendValid("targetUserToken", mConcernInfo.getUserToken());
        } else if (!TextUtils.isEmpty(mTargetUserToken)) {
            urlParamBuilder.appendValid("targetUserToken", mTargetUserToken);
        }

        urlParamBuilder.appendValid("userToken", CommonUtils.getUserToken());
        urlParamBuilder.appendInt("current", current);
        // Integer division: a PAGE_SIZE of 20 asks for 10 items, and an odd size rounds down.
        urlParamBuilder.appendInt("pageSize", NetworkUtils.PAGE_SIZE / 2);
        url = url + urlParamBuilder.toString();
        LogUtils.debug(TAG, "url " + NetworkUtils.storeUrl + "/store/article/targetUser/pageList");
        ValdaraObjectRequest queueRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "onResponse mTotal ");
                // The whole response is mapped onto ConcernCover with fastjson, not the org.json
                // object handed to the listener.
                final ConcernCover listResult = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), ConcernCover.class);
                // A null parse result ends paging without changing the load-more text.
                if (listResult == null) {

                    loadComplete = true;
                } else {
                    // An empty page ends paging until the next full reload, including on the first
                    // page. In that case the "no more" text is shown.
                    if (listResult.getList() == null || listResult.getList().size() == 0) { // 无数据的情况
                        mLoadMore.setText(mActivity.getResources().getString(R.string.no_more));

                        loadComplete = true;
                        return;
                    }
                    // New items go after the existing ones, and the adapter is refreshed as a
                    // whole.
                    mData.addAll(listResult.getList());

                    mConcernAdapter.notifyDataSetChanged();
                    if (mData.size() <= 0) {
                        mLoadMore.setText("Ta还没有发布过内容");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse ");
                // The rollback applies only if no later page was requested meanwhile and this is
                // not page 1. Example: a page 2 failure with mCurrent 2 sets it back to 1, but if
                // two quick clicks made mCurrent 3, a failure of page 2 leaves it at 3.
                if (current == mCurrent && current > 1) {
                    --mCurrent;
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(queueRequest);
    }

    private void concernUser() {
        // Sends a JSON body; followUserToken is left out when there is neither an item nor a
        // target token.
        String url = NetworkUtils.userUrl + "/user/follow/add";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userToken", CommonUtils.getUserToken());
        if (mConcernInfo != null) {
            hashMap.put("followUserToken", mConcernInfo.getUserToken());
        } else if (!TextUtils.isEmpty(mTargetUserToken)) {
            hashMap.put("followUserToken", mTargetUserToken);
        }

        // The body is built from the map, so each key appears once with its string value.
        JSONObject jsonRequest = new JSONObject(hashMap);
        ValdaraObjectRequest followRequest = new ValdaraObjectRequest(Request.Method.POST, url, jsonRequest.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The state and label change before "data" is read, so the follow shows as done
                // even if the reward part fails.
                mFollowstatus = 1;
                String concerned = mActivity.getResources().getString(R.string.concerned);
                mBtnConcern.setText(" " + concerned + " ");
                // The boxed Integer 3 reaches onCommonEvent, including this activity's own, which
                // reloads the overview and the article list.
                EventBus.getDefault().post(3);

                try {
                    // "data" holds a reward amount; only a positive value shows the reward view
                    // and refreshes contribution. A missing or non-integer value throws
                    // JSONException, which is caught, so no reward is shown.
                    final int valdara = response.getInt("data");
                    if (valdara > 0) {
                        CommonUtils.showRewardView(UgcUserInfoActivity.this, null, "+" + valdara + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                        CommonUtils.refreshTokenAndContribution();

                    }
                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                LogUtils.error(TAG, "error " + error.getMessage());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(followRequest);
    }

    private void cancelConcern() {
        // Unlike the follow call, removal sends its parameters in the query string of a DELETE
        // request.
        String url = NetworkUtils.userUrl + "/user/follow/remove?";
        UrlParamBuilder urlParamBuilder = new UrlParamBuilder();
        urlParamBuilder.appendValid("userToken", CommonUtils.getUserToken());
        if (mConcernInfo != null) {
            urlParamBuilder.appendValid("followUserToken", mConcernInfo.getUserToken());
        } else if (!TextUtils.isEmpty(mTargetUserToken)) {
            urlParamBuilder.appendValid("followUserToken", mTargetUserToken);
        }
        url = url + urlParamBuilder.toString();

        ValdaraObjectRequest queueRequest = new ValdaraObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On success, the state and label go back to unfollowed, and the same reload event
                // is posted.
                mFollowstatus = 0;
                String unconcern = mActivity.getResources().getString(R.string.unconcern);
                mBtnConcern.setText(" " + unconcern + " ");
                EventBus.getDefault().post(3);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(queueRequest);
    }

    // 3: the follow state of some user has changed
    @Subscribe
    public void onCommonEvent(final Object event) {
        // Events that are not Integers, or Integers other than 3, are ignored.
        if (event instanceof Integer) {
            if (3 == (Integer) event) {
                // The list is emptied and paging reset before initData, so the first page is not
                // appended after stale items and load-more works again.
                mData.clear();
                mCurrent = 1;
                loadComplete = false;
                initData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-level analytics start here and end in onPause, so each visible stretch is counted
        // as one page view.
        MobclickAgent.onPageStart("UgcUserInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UgcUserInfoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep a reference to the destroyed activity and deliver
        // events to it.
        EventBus.getDefault().unregister(this);

    }

}
