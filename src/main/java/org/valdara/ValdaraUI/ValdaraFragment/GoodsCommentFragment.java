/*
 * Shows one tab's paged order list in an EasyRefreshLayout, posting the user token, page index and
 * tab to the order-list endpoint and treating each page as ten rows. The view is inflated once and
 * reused; the first page is requested on creation, and load-more requests the next page, with its
 * index worked out from how many orders are held. Some integer events on EventBus clear the list
 * and reload from page one, and requestGeneration makes any response from a superseded request be
 * ignored. setTab must be called before the view is created, since the first load sends the tab.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModule.OrderAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.OrderListActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class GoodsCommentFragment extends Fragment {
    private View rootView;
    private RecyclerView listView;
    private OrderAdapter orderAdapter;
    private EasyRefreshLayout refreshLayout;

    /**
     * Sent as the "tab" field of each request; it must be set before onCreateView triggers the
     * first load.
     */
    private int tab;

    private String tag = "GoodsCommentFragment";

    public void setTab(int tab) {
        this.tab = tab;
    }
    private ArrayList<OrderListActivity.OrderItem> orders = new ArrayList<OrderListActivity.OrderItem>();
    /**
     * Set once a page returns fewer than ten rows; only reload clears it.
     */
    private boolean noMoreData = false;

    private int total = 0;

    /**
     * True while the newest request is in flight; load-more does nothing while it is set.
     */
    private boolean loading = false;
    /**
     * Increased for each request; a response is applied only if its captured value still equals
     * this, so after a reload an older page's late response is dropped.
     */
    private int requestGeneration = 0;

    public GoodsCommentFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_listview,container,false);
            initViews(rootView);
            reload();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = (EasyRefreshLayout) rootView.findViewById(R.id.news_refresh_layout);

        listView = (RecyclerView)rootView.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        orderAdapter = new OrderAdapter(getActivity(), orders);
        listView.setAdapter(orderAdapter);

        // Pull-to-refresh is off, so only load-more drives paging here.
        refreshLayout.setEnablePullToRefresh(false);

        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // The load-more spinner is always ended at once, whether or not a request follows;
                // responses do not end it.
                if (noMoreData || loading) {
                    refreshLayout.loadMoreComplete();
                    return;
                }
                refreshLayout.loadMoreComplete();
                // Pages are one-based and ten rows long, so 10 held orders request page 2 and 20
                // request page 3.
                int pageIndex = orders.size() / 10 + 1;
                loadOrders(pageIndex);
            }

            @Override
            public void onRefreshing() {

            }
        });
        // initViews runs once per fragment instance because of the rootView guard, so registration
        // happens once and is paired with onDestroy's unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the list and end-of-data flag, then requests page one; the new request's generation
     * makes any page still in flight be discarded.
     */
    private void reload() {
        noMoreData = false;
        orders.clear();
        orderAdapter.notifyDataSetChanged();
        loadOrders(1);
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        // Only Integer events are considered, and only codes 5, 13 and 16 trigger a reload.
        if (event instanceof Integer) {
            int eventCode = (Integer) event;
            switch (eventCode) {
                case 5:
                case 13:
                case 16:
                    reload();
                    break;
            }
        }
    }

    private void loadOrders(final int pageIndex) {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/order/list";
        loading = true;
        final int generation = ++requestGeneration;

        Map<String,Object> maps = new HashMap<>();
        maps.put("userToken", CommonUtils.getUserToken());
        maps.put("pageIndex", pageIndex);
        maps.put("tab", tab);
        JSONObject object = new JSONObject(maps);

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
            public void handleResponse(JSONObject response) {
                LogUtils.error(tag, "getOrderList response "+ response.toString());
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // A stale response is dropped after the refresh indicator is cleared and without
                // touching loading, which stays owned by the newest request.
                if (generation != requestGeneration) return;
                loading = false;

                try {
                    int code = response.getInt("code");
                    JSONObject data = response.getJSONObject("data");
                    if (data != null) {
                        total = data.getInt("total");
                        JSONArray list = data.getJSONArray("list");
                        int length = 0;
                        if (list != null) {

                            length = list.length();
                        }
                        // A short page marks the end, so a page of 7 rows stops further load-more
                        // requests.
                        if (length < 10) {
                            noMoreData = true;
                        }
                        // New rows are appended after those already held, so pages accumulate in
                        // request order.
                        orders.addAll(JSON.parseArray(list.toString(), OrderListActivity.OrderItem.class));
                        orderAdapter.notifyDataSetChanged();
                        if (orders.size() == 0) orderAdapter.showEmptyView();

                        if (total == 0 || orders.size() == 0) {
                            LogUtils.debug(tag, "show no data");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(tag, "exception "+ e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error clears loading only for the newest request, so a stale failure cannot
                // re-enable load-more while a newer request is pending.
                if (generation == requestGeneration) loading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
