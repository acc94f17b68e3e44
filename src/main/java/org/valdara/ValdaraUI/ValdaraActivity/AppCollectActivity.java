/*
 * Shows the user's collected apps in a paged, swipe-to-delete list and rewards installs or updates
 * that start from it. initData posts a request for the page in current, and its response appends
 * items and sends a what code to mHandler. The handler hides the spinner, switches the empty image
 * through isHide and refreshes the adapter. Scrolling to the final position while idle loads the
 * next page, guarded by isLoading and refresh, and the adapter's delete callback runs
 * cancelCollect, which drops the row only after the server accepts the delete.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.AppCollectionAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.SwipeItemLayout;

public class AppCollectActivity extends Activity {
    private Button buttonBack;
    private TextView centerName;
    private ImageView mNoContent;
    private Activity mActivity;
    private RecyclerView mAppCollectionRecyclerView;
    /**
     * Adapter position of the last visible row, updated on every scroll so the idle check can tell
     * whether the end of the list is showing.
     */
    private int lastVisibleItem;
    private LinearLayoutManager mLinearLayoutManager;
    private List<AppItem> mAppItemList = new ArrayList<>();
    private AppCollectionAdapter mAppCollectionAdapter;
    /**
     * True while a scroll-triggered page load is in flight; cleared by both handler messages and
     * by the request error path, so a failed page can be retried by scrolling again.
     */
    private boolean isLoading;
    /**
     * Stays true until a response shows every item is loaded; after that, scrolling to the end no
     * longer requests pages.
     */
    private boolean refresh = true;
    private Handler mHandler;
    /**
     * One-based page number for the next request; it advances only when a response's items are
     * appended.
     */
    private int current = 1;
    private int total;
    /**
     * Reward from an install or update that arrived while the activity was not in front; onResume
     * shows it and resets it to zero.
     */
    private int mGotReward;
    private boolean isFront = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_collect);
        initView();
        // The spinner is hidden in both the response and error callbacks of initData, so a failed
        // first load does not leave it showing.
        CommonUtils.showLoading(mActivity);
        initData();

    }
    private String TAG = "AppCollectActivity";

    private void initView() {
        mNoContent = (ImageView) findViewById(R.id.no_content);
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);
        mAppCollectionRecyclerView = (RecyclerView) findViewById(R.id.rv_collection);
        buttonBack.setVisibility(View.VISIBLE);
        centerName.setVisibility(View.VISIBLE);
        centerName.setText(R.string.app_collection);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAppCollectionRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAppCollectionRecyclerView.addOnItemTouchListener(
                new SwipeItemLayout.OnSwipeItemTouchListener(this));

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAppCollectionAdapter = new AppCollectionAdapter(this, mAppItemList);
        mAppCollectionRecyclerView.setAdapter(mAppCollectionAdapter);
        mAppCollectionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAppCollectionAdapter.setDeleteListener(new AppCollectionAdapter.DeleteListener() {
            @Override
            public void onClick(int position) {
                cancelCollect(position);
            }
        });
        // Assigned before any handler or network callback that uses it can run, and before
        // onCreate passes it to showLoading.
        mActivity = this;
        mAppCollectionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A load starts only when scrolling stops with the adapter's last position
                // visible; for example, with an item count of 10, lastVisibleItem 9 gives 9 + 1 ==
                // 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mAppCollectionAdapter.getItemCount()
                        && !isLoading && refresh) {
                    isLoading = true;
                    initData();
                    mAppCollectionAdapter.setFooterState(2);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 is sent while more pages remain, so the new rows are drawn; what 2 is
                // sent once the list holds total items, and it updates the footer state instead of
                // calling notifyDataSetChanged.
                switch (msg.what) {
                    case 1:
                        isHide();
                        isLoading = false;
                        CommonUtils.hideLoading(mActivity);
                        mAppCollectionAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        isHide();
                        isLoading = false;
                        CommonUtils.hideLoading(mActivity);
                        mAppCollectionAdapter.setFooterState(3);
                        break;
                }
            }
        };
        // Fresh installs and updates share the same reward flow and differ only in the action name
        // sent to the server.
        ValdaraApplication.getInstance().setCallback(false, new ValdaraApplication.InstallListener() {
            @Override
            public void onInstallCompleted(String packageName) {
                LogUtils.info(TAG,"install complete " + packageName);
                CommonUtils.submitAction(packageName, "Install_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        // The result is kept even when the screen is in the background, so
                        // onResume can show it later.
                        mGotReward = result;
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

            @Override
            public void onReplaceCompleted(String packageName) {
                CommonUtils.submitAction(packageName, "Update_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        mGotReward = result;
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


    private void isHide() {
        if (mAppItemList.size() == 0) {
            mNoContent.setVisibility(View.VISIBLE);
            mAppCollectionRecyclerView.setVisibility(View.GONE);
        } else {
            mNoContent.setVisibility(View.GONE);
            mAppCollectionRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        String userToken = CommonUtils.getUserToken();
        // Requests page current at the default page size, using the stored user token.
        String body = ValdaraApplication.getNetworkUtils().buildCollectListBody(userToken, current, NetworkUtils.defaultPageSize);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.collectV1Url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CommonUtils.hideLoading(mActivity);
                List<AppItem> list = JSON.parseArray(response.optJSONArray("list").toString(), AppItem.class);
                total = response.optInt("total");
                LogUtils.debug(TAG," total = " + total + " list size = " + list.size() + " current = " + current);
                // Pages are appended only while fewer than total items are held, and current
                // advances only then; with total 25 and pages of 10, for example, the third
                // response brings the list to 25 and any later response is discarded.
                if (mAppItemList.size() < total) {
                    mAppItemList.addAll(list);
                    current ++;
                }

                Message msg = Message.obtain();

                // Once the list reaches total, refresh is cleared so no further pages are
                // requested; with total 0 the first response already ends paging and isHide shows
                // the empty image.
                if (mAppItemList.size() >= total) {
                    refresh = false;
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.hideLoading(mActivity);
                // current is unchanged here, so the next idle scroll at the end requests the same
                // page again.
                isLoading = false;
                LogUtils.debug(TAG,error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    /**
     * Deletes the collection entry at the tapped position on the server, identifying it by store
     * application id and client type.
     */
    private void cancelCollect(final int position) {
        final AppItem item = mAppItemList.get(position);
        int appID = item.getNewVersionInfo().getStoreApplicationId();
        LogUtils.debug(TAG,"appID = " + appID);
        String url = ValdaraApplication.getNetworkUtils().buildDeleteUrl(CommonUtils.getUserToken(), appID, mAppItemList.get(position).getClientType());
        LogUtils.debug(TAG,url);

        ValdaraStringRequest request = new ValdaraStringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Removes the captured item rather than the position, so a list that changed while
                // the request was in flight still loses the right entry; on error the list is left
                // as it is.
                mAppItemList.remove(item);
                mAppCollectionAdapter.notifyDataSetChanged();
                isHide();
                LogUtils.debug(TAG,response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG," e = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadTaskManager.getInstance().clearHolders(5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        mAppCollectionAdapter.notifyDataSetChanged();
        isFront = true;
        // A reward saved while paused comes first; otherwise the shared open-app result is shown
        // only if this activity is the one recorded in CommonUtils.openedActivity, and that record
        // is cleared whether or not a result was shown.
        if (mGotReward > 0) {
            CommonUtils.showRewardView(this, null, "+" + mGotReward + " 微力");
            mGotReward = 0;
        } else if (CommonUtils.openedActivity == mActivity) {
            if (CommonUtils.openAppResult > 0) {
                CommonUtils.showRewardView(mActivity, null, "+" + CommonUtils.openAppResult + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                CommonUtils.openAppResult = 0;
            }

            CommonUtils.openedActivity = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Cleared so that install rewards arriving while paused are stored in mGotReward for
        // onResume instead of being shown.
        isFront = false;
    }
}
