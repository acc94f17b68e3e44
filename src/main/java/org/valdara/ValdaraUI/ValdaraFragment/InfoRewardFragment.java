/*
 * Shows a paged list of album entries for one category, fetched over the network, with
 * pull-to-refresh, load-more when scrolling reaches the end, and saved pages as a fallback when
 * offline or when a request fails. loadData is the entry point from view creation, visibility
 * changes, a user event and scrolling. It hands off to requestData, whose response callback
 * appends a page to albums, stores the raw JSON in pageCache, saves it and posts a message to
 * handler to update the views. The fields page, hasMore, requesting, loaded, refreshing and
 * fromCache are shared by all these paths and decide whether another request may start and whether
 * albums is cleared first.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.ValdaraModule.InfoRewardAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class InfoRewardFragment extends BaseFragment {
    /**
     * 主UI线程的事件处理器
     */
    private Handler handler;
    /**
     * 布局管理器
     */
    private LinearLayoutManager layoutManager;
    /**
     * UI Activity
     */
    private MainActivity activity;
    /**
     * RecyclerView 适配器
     */
    private InfoRewardAdapter adapter;
    /**
     * 滑动列表数据
     */
    private ArrayList<InformationCover.AlbumInfo> albums = new ArrayList<InformationCover.AlbumInfo>();
    /**
     * 滑动.
     */
    private RecyclerView recyclerView;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * 加载更多状态
     */
    private boolean hasMore = true;
    /**
     * 页码.
     */
    private int page = 1;
    /**
     * tag
     */
    private String tag = "InfoRewardFragment";
    /**
     * 是否用户可见状态
     */
    private boolean userVisible = false;
    /**
     * 是否已经加载
     */
    private boolean loaded = false;
    /**
     * 正在请求中
     */
    private boolean requesting;
    /**
     * 无网络时显示的图片
     */
    private ImageView noNetworkView;
    /**
     * 最后一个可见位置
     */
    private int lastVisiblePosition;
    /**
     * 是否是缓存数据展示
     */
    private boolean fromCache = false;
    /**
     * 数据总量
     */
    private int total;
    /**
     * 加载
     */
    private RelativeLayout loadingView;
    /**
     * 根View
     */
    private View rootView;
    /**
     * 刷新标识.
     */
    private boolean refreshing;
    /**
     * 分类ID .
     */
    private int categoryId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance; later calls reuse
        // rootView, so the list, adapter and paging state are kept when the view is rebuilt.
        if (rootView == null) {
            activity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
            initViews(rootView);
            setListeners();
            // This first load runs whether or not the page is visible; if activity or the network
            // is missing it returns without setting loaded, so a later visibility change or the
            // user event can try again.
            loadData();
        }
        // A reused rootView can still be attached to the container from an earlier call, and
        // Android allows a view only one parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Must be called before the first load for anything to be fetched, since categoryId starts at
     * -1 and requestData skips negative ids.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        userVisible = isVisibleToUser;
        // Loads only once; after a load has started loaded stays true and becoming visible again
        // does not fetch again.
        if (!loaded && userVisible) {
            loadData();
        }
    }

    private void initViews(View view) {
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recommend);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfoRewardAdapter(activity, albums);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_update_info);
        noNetworkView = (ImageView) view.findViewById(R.id.iv_no_network);
        // Created on the thread running initViews, so response code posts here to touch the views.
        // what 1 means more items remain and the list is redrawn; what 2 means albums has reached
        // total or came from cache, so the footer switches to mode 3. Both clear requesting so
        // load-more can fire again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        requesting = false;
                        hideLoading();
                        hideNoNetwork();
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        requesting = false;
                        hideLoading();
                        hideNoNetwork();
                        adapter.setFootMode(3);
                        break;
                }
            }
        };
        onViewsCreated();
    }

    private void setListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 but sets refreshing, so requestData does not
                // clear albums; the old items stay on screen until the response callback clears
                // them and adds the new first page.
                page = 1;
                hasMore = true;
                pageCache.clear();
                fromCache = false;
                requesting = true;
                refreshing = true;
                requestData();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so the idle check below knows whether the final item is
                // on screen.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling stops with the final adapter item visible
                // (lastVisiblePosition 19 with 20 items), no request is in flight, more items were
                // reported and the network is up. requesting is set first so further idle events
                // cannot start a second page request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()
                        && !requesting && hasMore && ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
                    requesting = true;
                    loadData();
                    adapter.setFootMode(2);
                }
            }
        });
        // When MSG_USER_GET_COMPLETE arrives, a page that is visible but not yet loaded, for
        // example because the first try found no network, tries again; the Message overload does
        // nothing.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, InfoRewardFragment.this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg1, int arg2, Object obj) {
                if (!loaded && userVisible) {
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        // setUserVisibleHint can call this before onCreateView has assigned activity.
        if (activity == null) {
            return;
        }
        if (!ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
            // Offline with an empty list falls back to saved pages; items already on screen are
            // kept and nothing is fetched.
            if (albums.size() == 0) {
                showCache();
            }
            return;
        }
        // The list holds cached pages, so with the network back it is wiped and paging starts
        // again from page 1 rather than appending after the cached entries.
        if (fromCache) {
            fromCache = false;
            page = 1;
            hasMore = true;
            albums.clear();
            pageCache.clear();
            requesting = true;
            adapter.notifyDataSetChanged();
        }
        showLoading();
        requestData();
        // Set once the request has been queued, whether or not it later succeeds.
        loaded = true;
    }


    private void requestData() {
        // No request goes out until setCategoryId has given a non-negative id.
        if (categoryId < 0) {
            return;
        }
        String url = ValdaraApplication.getNetworkUtils().buildInfoGetUrl(categoryId, page, NetworkUtils.defaultPageSize);
        // A normal first-page load starts from an empty list; during a refresh the old items stay
        // until the response arrives.
        if (page == 1 && !refreshing) {
            albums.clear();
        }
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject response) {
                hideLoading();
                // Uses the widget's own refreshing state; while a pull-to-refresh is running the
                // old list is cleared here, just before the new first page is added.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                    albums.clear();
                }
                try {
                    InformationCover informationCover = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), InformationCover.class);
                    total = informationCover.getTotal();
                    // Appends only while the list is short of the server total. Example: total 25,
                    // albums holding 20, a page with 5 entries; the page is added, its raw JSON
                    // stored at pageCache index page - 1, the cache saved and page incremented,
                    // and since 25 >= 25 hasMore becomes false and message 2 is sent.
                    if (albums.size() < total) {
                        albums.addAll(informationCover.getList());
                        pageCache.add(page - 1, response.toString());
                        saveCache(categoryId);
                        page++;
                    }
                    Message message = Message.obtain();
                    if (albums.size() >= total) {
                        hasMore = false;
                        message.what = 2;
                    } else {
                        message.what = 1;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    requesting = false;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the loading and refresh indicators, shows a toast and, if nothing is on
                // screen yet, shows the saved pages; requesting is cleared so scrolling can retry.
                hideLoading();
                requesting = false;
                CommonUtils.showToast(R.string.network_error, activity.getApplicationContext());
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                }
                if (albums.size() == 0) {
                    showCache();
                }
                error.printStackTrace();
                LogUtils.debug(tag, " error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void showLoading() {
        // loadingView is null before initViews runs, hence the check.
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking under tag, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    public void showCache() {
        LogUtils.debug(tag, "  showCache");
        // Rebuilds albums from the content saved for categoryId, split on a marker string into
        // separate JSON texts that are parsed as InformationCover and appended in order. fromCache
        // is set so the next successful loadData replaces them, and hasMore is cleared so
        // scrolling does not ask for more pages; with no saved content the no-network image is
        // shown instead.
        RecommendManagerModel model = getCache(categoryId);
        if (model != null) {
            LogUtils.debug(tag, " recommendManagerModel = " + model.toString());
            List<String> cacheJsons = CommonUtils.splitString(model.getContent(), "-yuuyt-");
            if (cacheJsons != null && cacheJsons.size() > 0) {
                albums.clear();
                fromCache = true;
                for (String cacheJson : cacheJsons) {
                    InformationCover cover = com.alibaba.fastjson.JSONObject.parseObject(cacheJson, InformationCover.class);
                    albums.addAll(cover.getList());
                }
                Message message = Message.obtain();
                hasMore = false;
                message.what = 2;
                handler.sendMessage(message);
            } else {
                showNoNetwork();
            }
        } else {
            showNoNetwork();
        }
    }

    public void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
    }

    public void hideNoNetwork() {
        noNetworkView.setVisibility(View.GONE);
    }
}
