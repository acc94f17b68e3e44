/*
 * Shows a paged list of app items for the category id passed in the intent, and loads the next
 * page when the list is scrolled to the bottom. onCreate builds the views, reads the title and id
 * and starts at page 1 through getAppItems and loadMore. It then registers an install/replace
 * callback on the application. That callback submits the action to the server. A positive reward
 * is shown at once if the activity is in front; otherwise it stays in mGotReward for onResume to
 * show. mNextPage, mTotal and mDatas are shared by loadMore's request and its callbacks.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.MoreItemAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;

public class CheckMoreActivity extends Activity {

    private RecyclerView mAppCheckmoreRecyclerview;
    private LinearLayoutManager linearManagerLeft;
    private MoreItemAdapter appCheckMoreAdapter;
    private Activity mActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String TAG = "CheckMoreActivity";
    private ValdaraApplication mApplication;
    /**
     * Reward from the latest install or update that has not been shown yet. It is set back to 0
     * once the reward view is displayed.
     */
    private int mGotReward;
    private Button titleBack;
    private TextView titleMenu;
    private List<AppItem> mDatas = new ArrayList<>();
    /**
     * Total item count reported by the server. It stays 0 until the first page arrives.
     */
    private int mTotal;
    /**
     * Last page requested. It is raised before each request and lowered again if that request
     * fails.
     */
    private int mNextPage;
    private int mId;
    /**
     * True between onResume and onPause. It decides whether a reward is shown right away or left
     * for onResume.
     */
    private boolean isFront = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_more);
        LogUtils.info(TAG, "onCreate");
        initView();
        initDates();
        intObserver();
    }

    private void initDates() {
        Intent i = getIntent();
        String title = i.getStringExtra("title");
        titleMenu.setText(title);
        // Defaults to -1 when the extra is missing. getAppItems ignores negative ids, so in that
        // case no request is sent.
        int id = i.getIntExtra("id", -1);
        LogUtils.info(TAG, "get extra id " + id);
        getAppItems(id);
    }

    private void initView() {
        mActivity = this;
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        mAppCheckmoreRecyclerview = (RecyclerView) findViewById(R.id.app_checkmore_recyclerview);


        linearManagerLeft = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAppCheckmoreRecyclerview.setLayoutManager(linearManagerLeft);
        appCheckMoreAdapter = new MoreItemAdapter(mActivity, mDatas);
        mAppCheckmoreRecyclerview.setAdapter(appCheckMoreAdapter);

        mAppCheckmoreRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 上拉加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlideToBottom(mAppCheckmoreRecyclerview)) {
                    LogUtils.info(TAG, "already to bottom");
                    loadMore();
                }
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_check_more_refresh);
        // Pull-to-refresh is disabled. Its listener only clears the spinner and never reloads.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.info(TAG, "onRefresh ");
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void intObserver() {
        mApplication = ValdaraApplication.getInstance();
        LogUtils.info(TAG, "iniObserver app " + mApplication);
        if (mApplication != null) {
            // The same false flag is passed to clearCallback in onDestroy, so setup and teardown
            // stay matched.
            mApplication.setCallback(false, new ValdaraApplication.InstallListener() {
                @Override
                public void onInstallCompleted(String packageName) {
                    LogUtils.info(TAG, "install complete " + packageName);
                    CommonUtils.submitAction(packageName, "Install_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int reward) {
                            mGotReward = reward;
                            LogUtils.info(TAG, "get reward result " + reward);
                            // Only positive rewards refresh the token and contribution. If the
                            // activity is not in front, mGotReward keeps the value so onResume can
                            // show it later.
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(CheckMoreActivity.this, null, "+" + mGotReward + " " + "微力");
                                    mGotReward = 0;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onReplaceCompleted(String packageName) {
                    CommonUtils.submitAction(packageName, "Update_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int reward) {
                            mGotReward = reward;
                            // Same flow as an install, but reported as "Update_App". The label in
                            // the reward view comes from a string resource here.
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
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
     * 判断列表是否滑动到底
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Reached bottom when the visible extent plus the scroll offset covers the whole range.
        // For example, range 2000, extent 800 and offset 1200 give 2000 ≥ 2000, so it returns
        // true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }


    private void loadMore() {
        LogUtils.info(TAG, "load more in");
        // Stops once everything is loaded. For example, a total of 25 with 25 items held sends no
        // request. While mTotal is still 0, before the first reply, this check never blocks a
        // request.
        if (mTotal == mDatas.size() && mTotal > 0) {
            return;
        }
        appCheckMoreAdapter.setFooterState(2);
        // getAppItems sets mNextPage to 0, so the first call requests page 1.
        mNextPage += 1;
        String url = ValdaraApplication.getNetworkUtils().buildMoreItemUrl(mId, mNextPage);
        LogUtils.info(TAG, "loadMore url = " + url);


        ValdaraObjectRequest mValdaraObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mTotal = response.getInt("total");
                            JSONArray appArray = response.getJSONArray("list");
                            List<AppItem> appItems = JSON.parseArray(appArray.toString(), AppItem.class);
                            // Each page is appended to the items already held, not swapped in for
                            // them.
                            mDatas.addAll(appItems);
                            // Picks footer state 6 while the server total is larger than the held
                            // count, for example 25 against 20, and state 3 otherwise.
                            if (mTotal > mDatas.size()) {
                                appCheckMoreAdapter.setFooterState(6);
                            } else {
                                appCheckMoreAdapter.setFooterState(3);
                            }
                            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            LogUtils.info(TAG, "parse result exception " + e);
                            // Rolls back the page number so the next loadMore asks for the same
                            // page again.
                            mNextPage -= 1;
                            appCheckMoreAdapter.setFooterState(6);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(TAG, "load more error " + error);
                mNextPage -= 1;
                appCheckMoreAdapter.setFooterState(6);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(mValdaraObjectRequest);

    }

    private void getAppItems(int id) {
        // A negative id leaves mId and mNextPage unchanged and sends no request.
        if (id < 0) return;
        mId = id;
        mNextPage = 0;
        loadMore();
    }


    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // A pending install or update reward takes priority. Only when none is pending is an
        // open-app reward for this activity shown. CommonUtils.openedActivity is then cleared,
        // whether or not that result was positive.
        if (mGotReward > 0) {
            CommonUtils.showRewardView(this, null, "+" + mGotReward + " " + "微力");
            mGotReward = 0;
        } else if (CommonUtils.openedActivity == this) {
            if (CommonUtils.openAppResult > 0) {
                CommonUtils.showRewardView(this, null, "+" + CommonUtils.openAppResult + " " + getResources().getString(R.string.zone_valdara_value));
                CommonUtils.openAppResult = 0;
            }
            CommonUtils.openedActivity = null;
        }
        // Notifies the adapter on every resume, so item state changed while the activity was
        // hidden is redrawn.
        appCheckMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mApplication != null) {
            // Removes the callback registered in intObserver so install events no longer reach
            // this destroyed activity.
            mApplication.clearCallback(false);
        }
        DownloadTaskManager.getInstance().clearHolders(6);
    }
}
