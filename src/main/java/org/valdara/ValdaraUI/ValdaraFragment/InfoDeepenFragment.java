/*
 * Shows a paged list of album entries for the MODE_FOURTH user page. The first page loads once the
 * fragment has its views and is visible, and further pages load when the list is scrolled to its
 * end. loadData chooses between the network and the local cache. requestData sends a Volley GET
 * for the current page; on success it appends the entries, hands the raw response to the
 * base-class page cache and advances page. Results reach the UI through handler messages: 1 when
 * pages remain, 2 when all items are loaded or the list came from the cache. The flags isLoading,
 * hasMore, dataLoaded and needReload are shared by the scroll listener, the refresh listener and
 * both request callbacks.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.ValdaraModule.InfoDeepenAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class InfoDeepenFragment extends BaseFragment {
    private View rootView;
    /**
     * Entries shown by the adapter, which receives this list at construction; the code changes the
     * list in place and then notifies the adapter, directly or through the handler.
     */
    private ArrayList<InformationCover.AlbumInfo> albumList = new ArrayList<>();
    /**
     * True while a page request is in flight, so the scroll listener issues only one next-page
     * request at a time; either handler message or the error callback clears it.
     */
    private boolean isLoading;
    private boolean hasMore = true;
    /**
     * Next page to request, starting at 1. It advances only when a response adds entries, and both
     * refresh and the reload after cached data reset it to 1.
     */
    private int page = 1;
    private Handler handler;
    private RecyclerView recyclerView;
    private Activity activity;
    private RelativeLayout loadingView;
    private InfoDeepenAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Updated on every scroll so the idle-state check can tell whether the last adapter position
     * is on screen.
     */
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    private int totalCount;
    private String tag = "InfoDeepenFragment";
    private boolean isVisibleToUser = false;
    private boolean dataLoaded = false;//该页面数据是否已加载
    private boolean needReload = false;//网络原来断开，数据来自于本地缓存，重连后需要重新请求数据
    private boolean isRefreshing;
    private ImageView noNetworkView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and the first load are set up only once per fragment instance; later
        // calls reuse rootView.
        if (null == rootView) {

            this.activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
            initViews(rootView);
            setListeners();
            loadData();
        }


        // A reused rootView may still be attached to the container from an earlier call. Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The hint can arrive before onCreateView, while activity is still null; loadData then
        // returns without setting dataLoaded, so the load is retried later.
        if (!dataLoaded && this.isVisibleToUser) {
            loadData();
        }
    }

    private void initViews(View rootView) {
        loadingView = (RelativeLayout) rootView.findViewById(R.id.loading);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recommend);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfoDeepenAdapter(activity, albumList);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_update_info);
        noNetworkView = (ImageView) rootView.findViewById(R.id.iv_no_network);
        // Receives messages from the request callbacks and from showCache. what 1 means more pages
        // remain, so the list is redrawn; what 2 means everything is loaded, so the footer
        // switches to its no-more-items mode.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        isLoading = false;
                        hideLoading();
                        hideNoNetwork();
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        isLoading = false;
                        hideLoading();
                        hideNoNetwork();
                        adapter.setFootMode(3); // footer: no more items
                        break;
                }
            }
        };
        onViewsCreated();
    }


    private void setListeners() {
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 but leaves albumList filled; isRefreshing keeps
                // requestData from clearing it, and onResponse replaces the entries only when the
                // response arrives.
                page = 1;
                hasMore = true;
                pageCache.clear();
                isLoading = true;
                isRefreshing = true;
                requestData();

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the final adapter position visible, e.g. 21
                // items and lastVisiblePosition 20. It also requires that no request is running,
                // more pages exist and the network is up.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()
                        && !isLoading
                        && hasMore
                        && ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
                    isLoading = true;
                    loadData();
                    adapter.setFootMode(2); // footer: loading
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Retries the first load when this event fires, as long as nothing has loaded yet and the
        // page is visible.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int eventId, int code, int status, Object object) {
                if (!dataLoaded && isVisibleToUser) {
                    loadData();
                }

            }

            @Override
            public void onReceive(android.os.Message msg) {

            }
        });
    }

    private void loadData() {
        // Without an activity there is no context for the network check or for the error toast, so
        // nothing is requested.
        if (activity == null) {
            return;
        }

        // Offline, the cache is shown only when the list is empty, so entries already on screen
        // are kept.
        if (!ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
            if (albumList.size() == 0) {
                showCache();
            }
            return;
        }
        // The current list came from the cache, so it is discarded and paging restarts at page 1
        // with a fresh request.
        if (needReload) {
            needReload = false;
            page = 1;
            hasMore = true;
            albumList.clear();
            pageCache.clear();
            isLoading = true;
            adapter.notifyDataSetChanged();
        }

        showLoading();
        requestData();
        // Set once the request is sent, not when it succeeds; the error path resets it when
        // nothing was shown, so a visibility change or the event can try again.
        dataLoaded = true;
    }


    private void requestData() {
        String url = ValdaraApplication.getNetworkUtils().buildUserPageUrl(HomePageFragment.MODE_FOURTH, page, NetworkUtils.defaultPageSize);
        // A normal first-page load drops old entries before the request; during a refresh they
        // stay visible until the response clears them.
        if (page == 1 && !isRefreshing) {
            albumList.clear();
        }
        ValdaraObjectRequest objectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                // Only a pull-to-refresh response replaces the list; plain page loads append to
                // it.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    isRefreshing = false;
                    albumList.clear();
                }
                InformationCover informationCover = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), InformationCover.class);
                totalCount = informationCover.getTotal();
                // Entries are added only while fewer than the server total are held. For example,
                // with a total of 25 and 20 held, the next 5 are added and page moves from 2 to 3.
                // A response that arrives when the list is already full adds nothing and leaves
                // page unchanged.
                if (albumList.size() < totalCount) {
                    albumList.addAll(informationCover.getList());
                    // The raw JSON goes in at index page - 1 before page advances, so each slot
                    // matches the page it came from; saveCache is then called with MODE_FOURTH.
                    pageCache.add(page - 1, response.toString());
                    saveCache(HomePageFragment.MODE_FOURTH);
                    page++;
                }
                android.os.Message message = android.os.Message.obtain();
                // Reaching the total, e.g. 25 of 25, or a total of 0 stops paging and selects
                // message 2.
                if (albumList.size() >= totalCount) {

                    hasMore = false;
                    message.what = 2;
                } else {
                    message.what = 1;

                }
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the request flag and the refresh spinner are cleared so the user can
                // scroll or refresh again; page and the existing entries keep their values.
                isLoading = false;
                hideLoading();
                CommonUtils.showToast(R.string.network_error, activity.getApplicationContext());
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    isRefreshing = false;
                }
                // Only an empty list falls back to the cache, and dataLoaded is reset so the next
                // visibility change or event retries the network.
                if (albumList.size() == 0) {
                    dataLoaded = false;
                    showCache();
                }
                error.printStackTrace();
                LogUtils.debug(tag, " error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(objectRequest);
    }

    private void showLoading() {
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

    /**
     * Analytics page timing starts here and ends in onPause under the same tag, so the two calls
     * must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    /**
     * Rebuilds the list from cached responses. The stored content is split on the separator
     * string, each piece is parsed as a full InformationCover response, and all entries are
     * appended in order. needReload makes the next online loadData discard these entries, hasMore
     * is cleared so scrolling requests no pages, and message 2 shows the final footer. With no
     * cache or no pieces, the no-network image is shown instead.
     */
    public void showCache() {
        LogUtils.debug(tag, "  showCache");
        RecommendManagerModel recommendManagerModel = getCache(HomePageFragment.MODE_FOURTH);
        if (recommendManagerModel != null) {
            LogUtils.debug(tag, " recommendManagerModel = " + recommendManagerModel.toString());
            List<String> list = CommonUtils.splitString(recommendManagerModel.getContent(), "-yuuyt-");
            if (list != null && list.size() > 0) {
                albumList.clear();
                needReload = true;
                for (String jsonStr : list) {
                    InformationCover informationCover = com.alibaba.fastjson.JSONObject.parseObject(jsonStr, InformationCover.class);
                    albumList.addAll(informationCover.getList());
                }
                android.os.Message message = android.os.Message.obtain();
                hasMore = false;
                message.what = 2;
                handler.sendMessage(message);
                return;

            }
        }
        showNoNetwork();
    }

    /**
     * Needs initViews to have run first, since noNetworkView is used without a null check.
     */
    public void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
    }

    public void hideNoNetwork() {
        noNetworkView.setVisibility(View.GONE);
    }
}
