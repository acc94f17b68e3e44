/*
 * Lists items from the store's pt/product endpoint in a RecyclerView that loads more on scroll.
 * When tabId is 0 the items are PintuanProduct records; for any other tab they are AppItem
 * records. The view is built once: bindViews wires the adapter to the shared dataList and reload
 * requests page 1. Each request carries the user token, tabId and pageIndex, and its results are
 * appended to dataList. A page of fewer than 10 items sets noMoreData, requestGeneration drops
 * replies that predate a newer reload, and an Integer 5 posted on the EventBus triggers a reload.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.PintuanAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PintuanFragment extends Fragment {
    private View rootView;
    private String tag = "PintuanFragment";
    private RecyclerView recyclerView;
    private PintuanAdapter adapter;
    /**
     * The list handed to PintuanAdapter; loadPage clears or appends to it and then calls
     * notifyDataSetChanged, and it holds PintuanProduct or AppItem objects according to tabId.
     */
    private ArrayList<Object> dataList = new ArrayList<>();
    private EasyRefreshLayout refreshLayout;
    private int tabId;
    /**
     * Set when a page comes back with fewer than 10 items; only reload clears it again.
     */
    private boolean noMoreData = false;
    /**
     * Incremented each time page 1 is requested. Every request captures the value current when it
     * is sent, and its reply is ignored unless the value still matches. For example, a page-2
     * request sent under generation 1 whose reply arrives after a reload raised the count to 2 is
     * discarded, so stale items never join the fresh list.
     */
    private int requestGeneration = 0;

    /**
     * Must be called before the view is created: bindViews copies tabId into the adapter's view
     * type only once, while loadPage sends it and picks the item class from it on every request.
     */
    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_listview, container, false);
            bindViews(rootView);
            // Runs only when the view is first built, so returning to a cached view does not fetch
            // again; later refreshes come from the EventBus event.
            reload();
        }
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        refreshLayout = (EasyRefreshLayout) rootView.findViewById(R.id.news_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PintuanAdapter(getContext(), dataList);
        adapter.setViewType(tabId);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is disabled and onRefreshing is empty, so only load-more at the bottom
        // of the list fetches further data.
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadMore() {
                // loadMoreComplete is still called so the footer indicator stops even though no
                // request is sent.
                if (noMoreData) {
                    refreshLayout.loadMoreComplete();
                    return;
                }
                // Assumes 10 items per page: with 20 items loaded the next request is 20 / 10 + 1
                // = 3. A count that is not a multiple of 10 only arises after a short page, which
                // has already set noMoreData.
                int pageIndex = dataList.size() / 10 + 1;
                loadPage(pageIndex);
            }
        });

        // bindViews runs once per instance because the view is cached, so the fragment registers
        // with EventBus only once; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void reload() {
        noMoreData = false;
        loadPage(1);
    }

    /**
     * Receives every object posted to the default EventBus; only an Integer equal to 5 triggers
     * reload, and all other values and types are ignored.
     */
    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof Integer) {
            switch (((Integer) event).intValue()) {
                case 5:
                    reload();
                    break;
            }
        }
    }

    /**
     * Item record for tab 0, built by fastjson's JSON.parseArray from each element of the
     * response's list array, with JSON keys matched to these bean properties.
     */
    public static class PintuanProduct implements Serializable {
        private int id;
        private int appId;
        private String productCode;
        private String productLogo;
        private String productName;
        private String productModel;
        private int productNumber;
        private String ptPrice1Show;
        private String officialPriceShow;
        private String orderNo;
        private int ptProductId;
        private int ptPrimaryId;

        private String userToken;
        private int ptStatus;
        private String ptPrice3Show;
        private int freeOrder;
        private String ptStatusName;

        public int getFreeOrder() {
            return freeOrder;
        }

        public void setFreeOrder(int freeOrder) {
            this.freeOrder = freeOrder;
        }

        public String getPtPrice3Show() {
            return ptPrice3Show;
        }

        public void setPtPrice3Show(String ptPrice3Show) {
            this.ptPrice3Show = ptPrice3Show;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public int getPtProductId() {
            return ptProductId;
        }

        public void setPtProductId(int ptProductId) {
            this.ptProductId = ptProductId;
        }

        public int getPtStatus() {
            return ptStatus;
        }

        public void setPtStatus(int ptStatus) {
            this.ptStatus = ptStatus;
        }

        public int getPtPrimaryId() {
            return ptPrimaryId;
        }

        public void setPtPrimaryId(int ptPrimaryId) {
            this.ptPrimaryId = ptPrimaryId;
        }

        public String getOfficialPriceShow() {
            return officialPriceShow;
        }

        public void setOfficialPriceShow(String officialPriceShow) {
            this.officialPriceShow = officialPriceShow;
        }

        public String getProductModel() {
            return productModel;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public int getProductNumber() {
            return productNumber;
        }

        public void setProductNumber(int productNumber) {
            this.productNumber = productNumber;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getProductLogo() {
            return productLogo;
        }

        public void setProductLogo(String productLogo) {
            this.productLogo = productLogo;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getPtPrice1Show() {
            return ptPrice1Show;
        }

        public void setPtPrice1Show(String ptPrice1Show) {
            this.ptPrice1Show = ptPrice1Show;
        }

        public String getPtStatusName() {
            return ptStatusName;
        }

        public void setPtStatusName(String ptStatusName) {
            this.ptStatusName = ptStatusName;
        }
    }

    /**
     *
     * @param pageIndex page index, start from 1
     */
    private void loadPage(int pageIndex) {
        // Page 1 starts over: the list is cleared and the adapter refreshed at once so old items
        // vanish while the request is in flight, and the generation is increased to invalidate
        // replies still outstanding.
        if (pageIndex == 1) {
            dataList.clear();
            adapter.notifyDataSetChanged();
            requestGeneration++;
        }
        final int generation = requestGeneration;

        String url = NetworkUtils.BASE_URL + "/store/mall/pt/product";
        HashMap<String, Object> body = new HashMap<>();
        body.put("userToken", CommonUtils.getUserToken());
        body.put("tabId", tabId);
        body.put("pageIndex", pageIndex);
        // Two listeners are passed; the second one only ends the load-more indicator, leaving
        // dataList unchanged on that path.
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(body), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(tag, "getInfoData " + response);
                // Called before the generation check so the load-more indicator stops even when
                // the reply is discarded.
                refreshLayout.loadMoreComplete();
                if (generation != requestGeneration) return;
                JSONObject data = response.optJSONObject("data");
                // With no data object, or an empty or missing list, the empty state is shown only
                // if nothing is loaded yet; on a later page the current items stay and noMoreData
                // is left unchanged.
                if (data == null) {
                    if (dataList.size() == 0) {
                        adapter.showEmptyState();
                    }
                    return;
                }

                JSONArray list = data.optJSONArray("list");
                if (list == null || list.length() == 0) {
                    if (dataList.size() == 0) {
                        adapter.showEmptyState();
                    }
                    return;
                }

                if (tabId == 0) {
                    List<PintuanProduct> items = JSON.parseArray(list.toString(), PintuanProduct.class);
                    // A short page marks the end: 7 items on page 3 set noMoreData, while exactly
                    // 10 leave it false, so the next load-more asks for page 4, which may come
                    // back empty.
                    if (items.size() < 10) {
                        noMoreData = true;
                    }
                    dataList.addAll(items);
                } else {
                    List<AppItem> items = JSON.parseArray(list.toString(), AppItem.class);
                    if (items.size() < 10) {
                        noMoreData = true;
                    }
                    dataList.addAll(items);
                }
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    adapter.showEmptyState();
                }

            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                refreshLayout.loadMoreComplete();
            }
        });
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
