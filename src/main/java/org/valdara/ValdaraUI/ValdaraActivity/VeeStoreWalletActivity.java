/*
 * Shows the signed-in user's deposit tokens in a vertical list and reloads them from the server
 * every time the screen resumes. onCreate binds the views, builds the adapter over the shared
 * mDatas list, and wires the back and recharge buttons. onResume calls initData, which sends a GET
 * request. The response replaces the list contents and refreshes the adapter. Tapping a row opens
 * WalletItemDetailActivity with that token's fields as extras. The activity stores itself in
 * CommonUtils.pendingActivity while it exists and clears that field in onDestroy.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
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
import org.valdara.ValdaraModel.DepositToken;
import org.valdara.ValdaraModule.DepositTokenAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class VeeStoreWalletActivity extends Activity {

    private String TAG = "VeeStoreWalletActivity";

    /**
     * Outer-activity reference for the anonymous listeners, where "this" would mean the listener
     * instead.
     */
    private Activity mThis;
    private Button mButtonBack;
    private TextView mTextViewCenter;
    private RelativeLayout mLoadingView;

    private RecyclerView mWalletList;
    private DepositTokenAdapter mItemAdapter;

    /**
     * The adapter holds this same list instance, so it is only changed in place with clear and
     * addAll and never reassigned; a new list would leave the adapter showing stale data.
     */
    private List<DepositToken> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veestore_wallet);
        mThis = this;
        // A static reference that other code can reach; it is set here and cleared in onDestroy.
        CommonUtils.pendingActivity = this;
        init();
        // Must run after init, because it attaches listeners to views that init looks up.
        initObserver();
    }

    private void init() {
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setText(R.string.veestore_wallet);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mLoadingView = (RelativeLayout) findViewById(R.id.loading);
        mWalletList = (RecyclerView) findViewById(R.id.wallet_recyclerView);
        mWalletList.setLayoutManager(new LinearLayoutManager(this));
        mItemAdapter = new DepositTokenAdapter(this, mDatas);
        // Passes the tapped token's fields as separate string-keyed extras rather than the object
        // itself.
        mItemAdapter.setmOnRecyclerViewListener(new DepositTokenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DepositToken token) {
                LogUtils.info(TAG, "onItemClick");
                Intent it = new Intent(mThis, WalletItemDetailActivity.class);
                it.putExtra("id", token.getId());
                it.putExtra("desc", token.getDesc());
                it.putExtra("value", token.getValue());
                it.putExtra("name", token.getName());
                it.putExtra("code", token.getCode());
                mThis.startActivity(it);
            }

            // Returning false means a long press is not consumed and does nothing here.
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mWalletList.setAdapter(mItemAdapter);
    }

    private void initData() {
        // Drops the previous results before reloading; the success callback clears again before
        // filling the list.
        mDatas.clear();
        // Always asks for the first page at the default page size.
        getOpenToken(1, NetworkUtils.defaultPageSize);
    }

    private void getOpenToken(int page, int pageSize) {
        // The overlay stays visible until either the success or the error callback hides it.
        openLoading();
        String requestUrl = ValdaraApplication.getNetworkUtils().buildDepositTokenUrl(CommonUtils.getUserToken());

        LogUtils.debug(TAG, "url = " + requestUrl);

        ValdaraArrayRequest mJsonArrayRequest = new ValdaraArrayRequest(Request.Method.GET,
                requestUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                LogUtils.info(TAG, "onResponse in");
                closeLoading();
                // fastjson maps each element of the array to a DepositToken.
                List<DepositToken> result = JSON.parseArray(response.toString(), DepositToken.class);
                // Clearing right before addAll means that when two reloads overlap, the later
                // response replaces the earlier one instead of doubling the rows.
                mDatas.clear();
                mDatas.addAll(result);
                mItemAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the user sees the overlay disappear with no message.
                closeLoading();
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });

        // Queues the request; the listeners above run later, when it completes.
        ValdaraApplication.getNetworkUtils().addRequest(mJsonArrayRequest);
    }

    private void openLoading() {
        // The null check keeps the helper harmless if the layout has no loading view.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void closeLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void initObserver() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge button opens PhoneBillActivity without extras.
                Intent intent = new Intent(mThis, PhoneBillActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Reloading here, not in onCreate, refreshes the list when the user returns from the
        // detail or recharge screens.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep pointing at a destroyed activity.
        CommonUtils.pendingActivity = null;
    }
}
