/*
 * Displays one classification, received as the "classifyItem" extra, on a screen built from four
 * lists: a horizontal snapping ad strip, a vertical category list, quick links and a classify
 * list. onCreate runs initView, initObserver and initData in that order. initObserver attaches
 * listeners to adapters that initView creates, and initData fills views found by initView before
 * sending three independent requests. Install and update callbacks report the package to the
 * server and show any positive reward at once while the screen is in front, or keep it in
 * mGotReward for onResume. Those callbacks and download-status events also set refreshHolder,
 * which makes onResume call the category adapter's releasePages.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.CategoryItem;
import org.valdara.ValdaraModel.QuickLinksModel;
import org.valdara.ValdaraModule.AppClassifyItemAdapter;
import org.valdara.ValdaraModule.AppQuickLinksAdapter;
import org.valdara.ValdaraModule.AppTitleItemAdapter;
import org.valdara.ValdaraModule.CategoryAdapter;
import org.valdara.ValdaraModule.SpaceItemDecoration;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ClassifyActivity extends Activity implements View.OnClickListener{

    private ValdaraApplication mApplication;

    private AppClassifyItem appClassifyItem;
    /**
     * Set to this in onCreate; used as the Context inside anonymous listeners, where "this" would
     * be the listener.
     */
    private ClassifyActivity mActivity;
    private RecyclerView mRecyclerViewTitle;
    private RecyclerView mRecyclerViewClassify;
    private RecyclerView mRecyclerViewCategory;
    private RecyclerView mRecyclerQuickLinks;
    private TextView centerName;
    private Button buttonBack;
    private LinearLayout mLinearLayoutAd;
    private View mViewLine;
    private RelativeLayout mAppCheckMoreClassify;

    /**
     * These four lists are passed to their adapters by reference; the response handlers mutate
     * them in place and then notify the matching adapter.
     */
    private ArrayList<CategoryItem> categoryList = new ArrayList<>();
    private ArrayList<AdItem> adList = new ArrayList<>();
    private ArrayList<AppClassifyItem> classifyList = new ArrayList<>();
    private ArrayList<QuickLinksModel> quickLinksModels = new ArrayList<>();

    private AppTitleItemAdapter mTitleAdapter;
    private AppClassifyItemAdapter mClassifyAdapter;
    private CategoryAdapter mCategoryAdapter;
    private AppQuickLinksAdapter mAppQuickLinksAdapter;
    private LinearLayoutManager mLinearLayoutManagerTitle;
    private LinearLayoutManager mLinearLayoutManagerClassify;
    private LinearLayoutManager mLinearLayoutManagerCategory;
    private LinearLayoutManager mLinearLayoutManagerQuickLinks;

    /**
     * Reward from the most recent install or update report. It is kept when it arrives while the
     * screen is not in front, and cleared to 0 once shown.
     */
    private int mGotReward;

    /**
     * True between onResume and onPause; decides whether a reward is shown immediately or deferred
     * to the next onResume.
     */
    private boolean isFront = false;
    /**
     * Set when a package install, a package update or a download-status event arrives; onResume
     * consumes it once.
     */
    private boolean refreshHolder = false;
    private String TAG = "ClassifyActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classfy);
        mActivity = this;
        initView();
        initObserver();
        initData();
    }

    private void initView() {
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);
        mViewLine = findViewById(R.id.line_grey);
        mLinearLayoutAd = (LinearLayout) findViewById(R.id.ll_app_recommend_title);
        mRecyclerViewTitle = (RecyclerView) findViewById(R.id.rv_app_recommend_title);
        mRecyclerViewClassify = (RecyclerView) findViewById(R.id.rv_app_classify);
        mRecyclerQuickLinks = (RecyclerView) findViewById(R.id.rv_app_quicklinks);
        mRecyclerViewCategory = (RecyclerView) findViewById(R.id.rv_category_main);
        mAppCheckMoreClassify = (RelativeLayout) findViewById(R.id.app_check_more_classify);

        mLinearLayoutManagerClassify = new LinearLayoutManager(mActivity);
        // The ad strip scrolls horizontally, and the LinearSnapHelper attached below settles it on
        // an item after a fling.
        mLinearLayoutManagerTitle = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mLinearLayoutManagerQuickLinks = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManagerCategory = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        mRecyclerQuickLinks.setLayoutManager(mLinearLayoutManagerQuickLinks);
        mRecyclerViewClassify.setLayoutManager(mLinearLayoutManagerClassify);
        mRecyclerViewTitle.setLayoutManager(mLinearLayoutManagerTitle);
        mRecyclerViewCategory.setLayoutManager(mLinearLayoutManagerCategory);

        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(mRecyclerViewTitle);

        // The classify adapter receives the application context, while the other three adapters
        // receive the activity.
        mClassifyAdapter = new AppClassifyItemAdapter(mActivity.getApplicationContext(), classifyList);
        mTitleAdapter = new AppTitleItemAdapter(mActivity, adList);
        mAppQuickLinksAdapter = new AppQuickLinksAdapter(quickLinksModels, mActivity);
        mCategoryAdapter = new CategoryAdapter(mActivity, categoryList);

        mRecyclerViewCategory.setAdapter(mCategoryAdapter);
        mRecyclerViewClassify.setAdapter(mClassifyAdapter);
        mRecyclerViewTitle.setAdapter(mTitleAdapter);
        mRecyclerQuickLinks.setAdapter(mAppQuickLinksAdapter);

        // Nested scrolling is turned off for the category, classify and ad lists; the quick links
        // list keeps its default.
        mRecyclerViewCategory.setNestedScrollingEnabled(false);
        mRecyclerViewClassify.setNestedScrollingEnabled(false);
        mRecyclerViewTitle.setNestedScrollingEnabled(false);

        mRecyclerViewTitle.addItemDecoration(new SpaceItemDecoration(15));
        // Clicks on the check-more row are routed to this activity's onClick.
        mAppCheckMoreClassify.setOnClickListener(this);
    }

    private void initObserver() {

        /*Observer for app installer.*/
        mApplication = ValdaraApplication.getInstance();
        if (mApplication != null) {
            // onDestroy calls clearCallback with the same false flag.
            mApplication.setCallback(false, new ValdaraApplication.InstallListener() {
                @Override
                public void onInstallCompleted(final String packageName) {
                    LogUtils.info(TAG, "install complete " + packageName);
                    // Marks the category pages for release on the next onResume.
                    refreshHolder = true;
                    CommonUtils.submitAction(packageName,
                            "Install_App", new CommonUtils.OnResultListener() {
                                @Override
                                public void onResult(int result) {
                                    // For example, a result of 5 while in front shows "+5"
                                    // followed by the zone_valdara_value string and resets the
                                    // field to 0. A result of 5 while paused stays in mGotReward,
                                    // and onResume shows it. A result of 0 or less shows nothing
                                    // and triggers no refresh.
                                    mGotReward = result;
                                    if (mGotReward > 0) {
                                        // Token and contribution are refreshed for every positive
                                        // reward, whether it is shown now or deferred.
                                        CommonUtils.refreshTokenAndContribution();
                                        if (isFront) {
                                            CommonUtils.showRewardView(mActivity,
                                                    null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                            mGotReward = 0;
                                        }
                                    }
                                }
                            });
                }

                @Override
                public void onReplaceCompleted(final String packageName) {
                    // Same flow as onInstallCompleted, but the action is reported as "Update_App".
                    refreshHolder = true;
                    CommonUtils.submitAction(packageName,
                            "Update_App", new CommonUtils.OnResultListener() {
                                @Override
                                public void onResult(int result) {
                                    mGotReward = result;
                                    if (mGotReward > 0) {
                                        CommonUtils.refreshTokenAndContribution();
                                        if (isFront) {
                                            CommonUtils.showRewardView(mActivity,
                                                    null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                            mGotReward = 0;
                                        }
                                    }
                                }
                            });
                }
            });
        }
        // Only the four-argument onReceive acts, by flagging a refresh; the Message variant does
        // nothing. The registration uses this activity as owner and is paired with
        // unRegister(this) in onDestroy.
        EventDispatcher.register(EventDispatcher.MSG_DOWNLOAD_STATUS_REFRESH,
                ClassifyActivity.this, new EventDispatcher.MessageListener() {
                    @Override
                    public void onReceive(Message msg) {

                    }

                    @Override
                    public void onReceive(int notificationId, int arg1, int arg2, Object obj) {
                        refreshHolder = true;
                    }
                });

        // Tapping a category opens CheckMoreActivity with that category's id and its toolbar name
        // as the title.
        mCategoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onClick(String toolBarName, int id) {
                Intent intent = new Intent(mActivity, CheckMoreActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("title",toolBarName);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The extra must be present, because its name and id are read right away and a null value
        // would throw on the next line.
        appClassifyItem = (AppClassifyItem) getIntent().getSerializableExtra("classifyItem");
        centerName.setText(appClassifyItem.getClassifyName());
        // The three requests run independently; their completion order does not matter, since each
        // writes a separate list and adapter.
        getAppItems(appClassifyItem.getId());
        getAppAdItems();
        getQuickLinksData();
        setTitleLayout();
    }

    private void setTitleLayout() {
        buttonBack.setVisibility(View.VISIBLE);
        centerName.setVisibility(View.VISIBLE);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getQuickLinksData() {
        final String jsonUrl = ValdaraApplication.getNetworkUtils().buildQuickUrl(1,9);
        ValdaraArrayRequest jsArrayRequest = new ValdaraArrayRequest(jsonUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        // Appends the parsed links. This method runs once per activity from
                        // initData, so the list starts empty.
                        quickLinksModels.addAll(JSON.parseArray(result.toString(),QuickLinksModel.class));
                        mAppQuickLinksAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsArrayRequest);
        // The click handler indexes quickLinksModels by adapter position, so the list and the
        // adapter must hold the same items; it opens AgentWebViewActivity with the link's title
        // and url.
        mAppQuickLinksAdapter.setListener(new AppQuickLinksAdapter.QuickLinkClickListener() {
            @Override
            public void onClick(View view, int position) {
                QuickLinksModel quickLinksModel = quickLinksModels.get(position);
                Intent intent = new Intent(mActivity,AgentWebViewActivity.class);
                intent.putExtra("title", quickLinksModel.getTitle());
                intent.putExtra("url",quickLinksModel.getUrl());
                startActivity(intent);
            }
        });
    }

    private void getAppAdItems() {
        // The ad body is keyed by the user token and the classification's classify key, whereas
        // the category request uses the numeric id.
        final String feedBody = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(),
                appClassifyItem.getClassifyKey());

        LogUtils.debug(TAG, "app ad info = " + feedBody.toString() + "url = " + NetworkUtils.adUrl);

        ValdaraArrayRequest jsArrayRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, feedBody,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        LogUtils.debug(TAG, "getAppAdItems result = " + result.toString());
                        List<AdItem> itemList = JSON.parseArray(result.toString(), AdItem.class);
                        adList.addAll(itemList);
                        // An empty result hides the ad strip and its divider line. Otherwise both
                        // are shown and the adapter is notified, so a notify happens only when ads
                        // arrived.
                        if (adList != null && adList.size() == 0) {
                            mLinearLayoutAd.setVisibility(View.GONE);
                            mViewLine.setVisibility(View.GONE);
                        } else {
                            mLinearLayoutAd.setVisibility(View.VISIBLE);
                            mViewLine.setVisibility(View.VISIBLE);
                            mTitleAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Errors are only logged, and the strip and line keep whatever visibility they
                // already had.
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsArrayRequest);
    }

    // fetch the category list of the given classification
    private void getAppItems(int classId) {
        // The category list is fetched with GET from a URL built from the numeric classification
        // id.
        final String jsonUrl = ValdaraApplication.getNetworkUtils().buildAppsUrl(classId);
        LogUtils.debug(TAG, "url = " + jsonUrl);

        ValdaraArrayRequest jsArrayRequest = new ValdaraArrayRequest(ValdaraArrayRequest.Method.GET, jsonUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        LogUtils.debug(TAG, " result = " + result.toString());
                        List<CategoryItem> categoryItems = JSON.parseArray(result.toString(),CategoryItem.class);
                        // Clearing before addAll means a repeated response replaces the categories
                        // instead of duplicating them.
                        categoryList.clear();
                        categoryList.addAll(categoryItems);
                        mCategoryAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsArrayRequest);
    }

    @Override
    public void onClick(View view) {
        // Only the check-more row is handled; any other view id falls through with no effect.
        switch (view.getId()) {
            case R.id.app_check_more_classify:
                Intent intent = new Intent(mActivity, CheckMoreActivity.class) ;
                // Opens CheckMoreActivity for the whole classification using its own id and name,
                // whereas a category tap passes that category's id.
                intent.putExtra("id", appClassifyItem.getId());
                intent.putExtra("title", appClassifyItem.getClassifyName());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        isFront = true;
        // A reward held back while paused is shown first, with a literal text suffix instead of
        // the zone_valdara_value string used in the callbacks.
        if (mGotReward > 0) {
            CommonUtils.showRewardView(this, null, "+" + mGotReward + " 微力");
            mGotReward = 0;
        } else {
            // Otherwise, if CommonUtils recorded this activity as the one that opened an app, a
            // positive openAppResult is shown and reset. openedActivity is cleared whether or not
            // a reward was positive, so it is handled once. When mGotReward was positive, this
            // branch is skipped and left for a later resume.
            if (CommonUtils.openedActivity == mActivity) {
                if (CommonUtils.openAppResult > 0) {
                    CommonUtils.showRewardView(mActivity, null,
                            "+" + CommonUtils.openAppResult + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                    CommonUtils.openAppResult = 0;
                }
                CommonUtils.openedActivity = null;
            }
        }
        // The flag is reset before releasePages, so each batch of flagged events leads to one
        // call.
        if (refreshHolder) {
            refreshHolder = false;
            mCategoryAdapter.releasePages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Rewards that arrive after this point are deferred to onResume.
        isFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventDispatcher.register and setCallback calls made in initObserver.
        EventDispatcher.unRegister(this);
        if (mApplication != null) {
            mApplication.clearCallback(false);
        }
    }
}
