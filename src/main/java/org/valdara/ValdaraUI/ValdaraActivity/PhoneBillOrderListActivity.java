/*
 * Lists the user's past recharge orders with pull-to-refresh and page-by-page loading.
 * getOrderList posts the user token plus, when rows are already shown, the createDatetimestamp of
 * the last row, then appends the parsed BillItem rows to mData, which the adapter shares. The
 * scroll listener loads the next page when scrolling stops at the bottom. Refresh clears the list
 * first, so the next request carries no timestamp and starts over. mLoading and the refresh state
 * keep a scroll-triggered load from starting while another is pending.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModule.FeeOrderAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PhoneBillOrderListActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "PhoneBillOrderListActivity";
    private RecyclerView mRecyclerView;
    private FeeOrderAdapter mOrderAdpter;
    private ArrayList<BillItem> mData = new ArrayList<>();
    private int mTotal = 0;
    /**
     * Set when a request is enqueued and cleared in either callback. The scroll listener skips
     * loading while it is true.
     */
    private boolean mLoading = false;
    private Button titleBack;
    private TextView titleMenu;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initView();
    }

    private void initView(){
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("充值账单");
        titleBack.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOrderAdpter = new FeeOrderAdapter(this, mData);
        mRecyclerView.setAdapter(mOrderAdpter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request means getOrderList sends no timestamp, so the first
                // page is fetched again rather than the page after the last row.
                mData.clear();
                mOrderAdpter.notifyDataSetChanged();
                getOrderList();
            }
        });
        getOrderList();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The next page is requested only when the list is idle, no request is
                    // pending, no refresh is running and the view is scrolled to its end.
                    if (!mLoading && !mRefreshLayout.isRefreshing() && isSlideToBottom(mRecyclerView)) {
                        getOrderList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // The list counts as at the bottom once visible height plus scrolled distance reaches the
        // total content height. For example, extent 800 plus offset 1200 against a range of 2000
        // returns true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        } else {
            return false;
        }
    }

    private void getOrderList() {
        String url = NetworkUtils.valdaraUrl + "/wallet/account/recharge/list";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        // Works as a pagination cursor: the server gets the createDatetimestamp of the last loaded
        // row, and on an empty list the key is left out.
        if(mData.size() > 0){
            params.put("createDatetimestamp", mData.get(mData.size() - 1).getCreateDatetimestamp());
        }
        JSONObject paramsObject = new JSONObject(params);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url,
                paramsObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Both callbacks clear mLoading and stop the refresh spinner, so a failed request
                // does not block later loads.
                mLoading = false;
                if(mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                try {
                    int code = jsonObject.getInt("code");
                    JSONArray array = jsonObject.getJSONArray("data");
                    // fastjson maps each element of "data" onto BillItem through its setters. Rows
                    // are appended rather than replacing mData so earlier pages stay, and the
                    // empty-state view is shown only while the whole list is empty.
                    mData.addAll(JSON.parseArray(array.toString(), BillItem.class));
                    mOrderAdpter.notifyDataSetChanged();
                    if (mData.size() == 0) {
                        PhoneBillOrderListActivity.this.findViewById(R.id.ly_no_data).setVisibility(View.VISIBLE);
                    } else {
                        PhoneBillOrderListActivity.this.findViewById(R.id.ly_no_data).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "exception " + e);
                    // On a parse failure, the empty view is shown only if nothing was loaded
                    // before, and existing rows stay visible.
                    if (mData.size() == 0) {
                        PhoneBillOrderListActivity.this.findViewById(R.id.ly_no_data).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.error(TAG, "getOrderList error " + volleyError);
                mLoading = false;
                if(mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });

        mLoading = true;
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Row model for one recharge order, filled by fastjson from the server's JSON, so property
     * names must match the response keys. createDatetimestamp also serves as the pagination cursor
     * in getOrderList.
     */
    public static class BillItem{
        private String  productTitle;
        private double consumeCny;
        private String account;
        private int rechargeStatus;
        private String outTradeNo;
        private long createDatetimestamp;
        private String icon;
        private String rechargeStatusName;

        public String getProductTitle() {
            return productTitle;
        }

        public void setProductTitle(String productTitle) {
            this.productTitle = productTitle;
        }

        public double getConsumeCny() {
            return consumeCny;
        }

        public void setConsumeCny(double consumeCny) {
            this.consumeCny = consumeCny;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getRechargeStatus() {
            return rechargeStatus;
        }

        public void setRechargeStatus(int rechargeStatus) {
            this.rechargeStatus = rechargeStatus;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }

        public void setOutTradeNo(String outTradeNo) {
            this.outTradeNo = outTradeNo;
        }

        public long getCreateDatetimestamp() {
            return createDatetimestamp;
        }

        public void setCreateDatetimestamp(long createDatetimestamp) {
            this.createDatetimestamp = createDatetimestamp;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getRechargeStatusName() {
            return rechargeStatusName;
        }

        public void setRechargeStatusName(String rechargeStatusName) {
            this.rechargeStatusName = rechargeStatusName;
        }
    }
}
