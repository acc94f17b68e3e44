/*
 * Shows ways to earn contribution value in a three-column grid, the current user's contribution
 * value, and a paged list of contribution income. onCreate runs initView and then initData, which
 * starts two independent requests. getData appends items parsed from data.list into the grid and
 * shows data.memo, while loadIncomeData appends one page of income items. Both adapters wrap
 * mDatas and mIncomeDatas, so responses change those lists in place and then notify. The "check
 * more" view computes the next page from how many income items are loaded, and loadFinish blocks
 * further loads after a short page arrives.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.ContributeIncomeItem;
import org.valdara.ValdaraModel.PromoteItem;
import org.valdara.ValdaraModule.ContributeIncomeAdapter;
import org.valdara.ValdaraModule.PromoteGridAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ImproveValueActivity extends Activity {

    private static final String TAG = "ImproveValueActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData notifies mPromoteAdapter and the
        // response handlers write to mTvCheckMore and mWeiliDesc, all of which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        initView();
        initData();
    }

    //ui
    private Button mButtonBack;
    private TextView mTextViewCenter;

    private RecyclerView mImproveRecyclerview;
    private RecyclerView contribute_incone_recyclerView;// 贡献值收入

    private TextView mNameView;
    private TextView mDescView;
    private TextView mValueView;

    private PromoteGridAdapter mPromoteAdapter;
    /**
     * The same list instance is given to PromoteGridAdapter in initView, so getData adds to it
     * rather than replacing it, or the adapter would keep showing the old list.
     */
    private List<PromoteItem> mDatas = new ArrayList<>();

    private ContributeIncomeAdapter mIncomeAdapter;
    /**
     * The list given to ContributeIncomeAdapter: loadIncomeData clears it for page 1, and each
     * response appends one page to it.
     */
    private List<ContributeIncomeItem> mIncomeDatas = new ArrayList<>();

    private TextView mWeiliDesc;

    private TextView mTvCheckMore;

    /**
     * Becomes true when a response holds fewer than DEFAULT_PAGE_SIZE items and is reset only by a
     * page-1 load; while it is true, taps on "check more" do nothing.
     */
    private boolean loadFinish = false;

    /**
     * Used for the page size sent in the URL, for working out the next page number and for
     * detecting the last page, so all three stay consistent.
     */
    private final int DEFAULT_PAGE_SIZE = 10;

    private void initView() {
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mTextViewCenter.setText(R.string.promote_contribution);

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImproveValueActivity.this.finish();
            }
        });
        mImproveRecyclerview = (RecyclerView) findViewById(R.id.improve_recyclerView);

        // Auto-measure lets the grid size itself to its items, and turning off nested scrolling
        // keeps it from taking part in nested scrolling with its parent.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setAutoMeasureEnabled(true);
        mImproveRecyclerview.setLayoutManager(layoutManager);

        mPromoteAdapter = new PromoteGridAdapter(this, mDatas);
        mImproveRecyclerview.setAdapter(mPromoteAdapter);
        mImproveRecyclerview.setNestedScrollingEnabled(false);

        mWeiliDesc = (TextView) findViewById(R.id.weili_desc);

        // The view may be absent, hence the null check; the text is the current user's
        // contribution value, or empty when there is no user or no value.
        TextView contributionView = (TextView) findViewById(R.id.center);
        if (contributionView != null) {
            contributionView.setText(CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getContributionValue() != null ? CommonUtils.getCurrentUser().getContributionValue()
                    .toString() : "");
        }

        contribute_incone_recyclerView = (RecyclerView) findViewById(R.id.contribute_incone_recyclerView);
        contribute_incone_recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mIncomeAdapter = new ContributeIncomeAdapter(this, mIncomeDatas);
        contribute_incone_recyclerView.setAdapter(mIncomeAdapter);
        contribute_incone_recyclerView.setNestedScrollingEnabled(false);

        mTvCheckMore = (TextView) findViewById(R.id.get_more);
        mTvCheckMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loadFinish) {
                    // Next page is items loaded divided by page size, plus one: with 20 items it
                    // asks for page 3. With 15 items it would compute page 2 again, but a 5-item
                    // page has already set loadFinish, so the tap is ignored.
                    int page = (mIncomeDatas.size() / DEFAULT_PAGE_SIZE) + 1;
                    loadIncomeData(page);
                }
            }
        });
    }

    private void initData() {
        int[] promoteIcons = {R.drawable.promote_login, R.drawable.promote_time,
                R.drawable.promote_read, R.drawable.promote_share_aritcle,
                R.drawable.promote_be_shared, R.drawable.promote_concern,
                R.drawable.promote_add_fans, R.drawable.promote_share_app,
                R.drawable.promote_collect, R.drawable.promote_open,
                R.drawable.promote_update, R.drawable.promote_download,
                R.drawable.promote_reg, R.drawable.promote_invite
        };
        String[] promoteNames = {getResources().getString(R.string.login_everyday),
                getResources().getString(R.string.online_time),
                getResources().getString(R.string.read_aiticle),
                getResources().getString(R.string.share_article),
                getResources().getString(R.string.article_be_shared),
                getResources().getString(R.string.concern_user),
                getResources().getString(R.string.add_fans),
                getResources().getString(R.string.share_app_),
                getResources().getString(R.string.collect_app_),
                getResources().getString(R.string.open_app),
                getResources().getString(R.string.update_app_),
                getResources().getString(R.string.download_install_app),
                getResources().getString(R.string.register),
                getResources().getString(R.string.invite_friend)
        };

        String[] descStrings = {
                getResources().getString(R.string.login_promote_desc),
                getResources().getString(R.string.online_time_desc),
                getResources().getString(R.string.read_promote_desc),
                getResources().getString(R.string.share_article_promote_desc),
                getResources().getString(R.string.article_be_shared_desc),
                getResources().getString(R.string.concern_user_desc),
                getResources().getString(R.string.add_fans_desc),
                getResources().getString(R.string.share_app_promote_desc),
                getResources().getString(R.string.collect_promote_desc),
                getResources().getString(R.string.open_promote_desc),
                getResources().getString(R.string.update_promote_desc),
                getResources().getString(R.string.install_promote_desc),
                getResources().getString(R.string.register_promote_desc),
                getResources().getString(R.string.invite_promote_desc)
        };
        String[] valStrings = {"+2 " + getResources().getString(R.string.zone_valdara_value),
                "+1 " + getResources().getString(R.string.zone_valdara_value),
                "+1 " + getResources().getString(R.string.zone_valdara_value),
                "+2 " + getResources().getString(R.string.zone_valdara_value),
                "+2 " + getResources().getString(R.string.zone_valdara_value),
                "+1 " + getResources().getString(R.string.zone_valdara_value),
                "+1 " + getResources().getString(R.string.zone_valdara_value),
                "+2 " + getResources().getString(R.string.zone_valdara_value),
                "+1 " + getResources().getString(R.string.zone_valdara_value),
                "+1 " + getResources().getString(R.string.zone_valdara_value),
                "+2 " + getResources().getString(R.string.zone_valdara_value),
                "+2 " + getResources().getString(R.string.zone_valdara_value),
                "+10 " + getResources().getString(R.string.zone_valdara_value),
                "+10 " + getResources().getString(R.string.zone_valdara_value)
        };

        for (int i = 0; i < promoteIcons.length; i ++) {
            PromoteItem item = new PromoteItem();
        }
        // Both requests below run independently, and each one updates only its own list when its
        // response arrives.
        mPromoteAdapter.notifyDataSetChanged();
        getData();
        loadIncomeData(1);
    }

    private void getData() {
        String url = NetworkUtils.userUrl + "/user/account/wlReward/intro";
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "response " + response);
                try {
                    // org.json's getJSONObject and getJSONArray throw when the key is missing or
                    // has the wrong type, so the catch below receives that case and the grid and
                    // description keep their current content.
                    JSONObject object = response.getJSONObject("data");
                    if (object == null) {
                        return;
                    }
                    JSONArray array =object.getJSONArray("list");
                    if (array != null) {
                        // fastjson maps each element of "list" onto PromoteItem, and the results
                        // are appended after any items already present.
                        mDatas.addAll(JSON.parseArray(array.toString(), PromoteItem.class));
                        mPromoteAdapter.notifyDataSetChanged();
                    }
                    // memo is read only after "list" parses, and empty text leaves the description
                    // from the layout in place.
                    String memo = object.getString("memo");
                    if (!TextUtils.isEmpty(memo)) {
                        mWeiliDesc.setText(memo);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void loadIncomeData(int page) {
        // A page-1 load empties the list and clears the end flag before the request is sent, so
        // old rows disappear even if the request then fails.
        if (page == 1) {
            mIncomeDatas.clear();
            loadFinish = false;
        }
        // The URL carries the user token, the requested page and DEFAULT_PAGE_SIZE.
        String url = ValdaraApplication.getNetworkUtils().buildContributionIncomeUrl(CommonUtils.getUserToken(), page, DEFAULT_PAGE_SIZE);
        LogUtils.info(TAG, "init url " + url);
        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                LogUtils.info(TAG, "onResponse" + response.toString());
                List<ContributeIncomeItem> incomeItems = JSON.parseArray(response.toString(), ContributeIncomeItem.class);
                // A short page marks the end: 7 items sets loadFinish. When the final page holds
                // exactly 10, the flag stays false, and the next tap fetches an empty page, which
                // then sets it.
                if (incomeItems.size() < DEFAULT_PAGE_SIZE) {
                    loadFinish = true;
                }

                // The label is reset on every response, so it shows "no more" from the first short
                // page onward.
                if(loadFinish) {
                    mTvCheckMore.setText(R.string.no_more);
                } else {
                    mTvCheckMore.setText(R.string.check_more);
                }
                mIncomeDatas.addAll(incomeItems);
                mIncomeAdapter.notifyDataSetChanged();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, so the list and loadFinish are unchanged and the next
                // tap asks for the same page again.
                LogUtils.info(TAG, "onErrorResponse");
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    /**
     * Page start and resume here are paired with page end and pause in onPause, and both pairs are
     * keyed by TAG.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);  //统计页面
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
