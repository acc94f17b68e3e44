/*
 * Shows the products of one second-kill session as a paged RecyclerView that loads more at the
 * bottom, filled by posting the session id and a page index to the store product endpoint. The
 * host must set the session id and SKInfo before the view is created, because view setup passes
 * SKInfo to the adapter and loads page 1 at once. Each page is appended to appItems, the list the
 * adapter shares, and an integer EventBus event 5 restarts from page 1. A generation counter drops
 * responses for a list that has been cleared since they were sent.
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
import org.valdara.ValdaraModule.SecondKillAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.SecondKillActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class SecondKillFragment extends Fragment {

    private String logTag = "SecondKillFragment";
    private int sessionId;
    private View rootView;
    private RecyclerView recyclerView;
    private EasyRefreshLayout refreshLayout;
    private SecondKillAdapter adapter;
    /**
     * Set once a page returns fewer than 10 items; after that, load-more only stops the spinner
     * until refresh() clears the flag.
     */
    private boolean noMoreData = false;
    /**
     * Incremented each time page 1 clears the list; each request captures the value it was sent
     * under.
     */
    private int requestGeneration = 0;

    private ArrayList<AppItem> appItems = new ArrayList<>();
    SecondKillActivity.SKInfo skInfo;

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setSkInfo(SecondKillActivity.SKInfo skInfo) {
        this.skInfo = skInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and initialises only on the first call, so the views, adapter, EventBus
     * registration and first load happen once per instance; later calls detach the cached root
     * from its old parent, because Android will not add a view that already has one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_listview, container, false);
            initViews(rootView);
            refresh();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // appItems only gains entries in a load response, which comes after initViews has built
        // the adapter, so adapter is set whenever this branch runs.
        if (isVisibleToUser && appItems.size() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.news_refresh_layout);
        recyclerView = rootView.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SecondKillAdapter(getContext(), appItems);
        adapter.setSkInfo(skInfo);
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    refreshLayout.loadMoreComplete();
                    return;
                }
                // The page size is taken as 10: with 25 items loaded this asks for page 25 / 10 +
                // 1 = 3.
                int pageIndex = appItems.size() / 10 + 1;
                loadPage(pageIndex);
            }
        });
        // Registered once, since initViews runs only on the first onCreateView; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void refresh() {
        noMoreData = false;
        loadPage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof Integer) {
            int eventType = (Integer) event;
            if (eventType == 5) {
                refresh();
            }
        }
    }

    /**
     * Page 1 empties the list and increments the generation before sending, so responses still in
     * flight for the old list are ignored when they arrive.
     */
    private void loadPage(int pageIndex) {
        if (pageIndex == 1) {
            appItems.clear();
            adapter.notifyDataSetChanged();
            requestGeneration++;
        }
        final int generation = requestGeneration;
        final String url = NetworkUtils.storeUrl + "/store/mall/sk/product";
        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("sessionId", sessionId);
        map.put("pageIndex", pageIndex);
        JSONObject jsonObject = new JSONObject(map);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getInfoData " + response);
                // The spinner stops before the generation check, so even a discarded response ends
                // the load-more state.
                refreshLayout.loadMoreComplete();
                if (generation != requestGeneration) return;
                JSONObject data = response.optJSONObject("data");
                if (null == data) return;
                JSONArray list = data.optJSONArray("list");
                if (null == list || list.length() == 0) return;
                List<AppItem> productList = JSON.parseArray(list.toString(), AppItem.class);
                // A short page marks the end of the list; a full page of 10 leaves load-more
                // enabled.
                if (productList.size() < 10) noMoreData = true;
                appItems.addAll(productList);
                adapter.notifyDataSetChanged();
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject errorResponse) {
                refreshLayout.loadMoreComplete();
            }
        });
    }
}
