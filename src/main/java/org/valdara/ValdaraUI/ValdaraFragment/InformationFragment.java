/*
 * Shows a paged list of information entries for categoryId, loaded from the network with
 * pull-to-refresh, load-more at the end of the list, and saved pages as an offline fallback.
 * loadData is the single entry point from view creation, visibility changes, a user event and
 * scrolling. It either takes the first page from cachedJson locally or calls requestData; both
 * paths append to albums, store the raw JSON in pageCache, save it and post a message to handler
 * that updates the views. page, total, hasMore, requesting, loaded, refreshing and fromCache are
 * shared by all these paths and decide whether another page may be requested and whether albums is
 * cleared first.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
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
import org.valdara.ValdaraModule.InfoItemAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

// 资讯
public class InformationFragment extends BaseFragment {

    /**
     * Serves both as the debug log tag and as the analytics page name in onResume and onPause.
     */
    private String tag = "InformationFragment";

    // 滑动
    private RecyclerView recyclerView;
    /**
     * Also read by the scroll listener to find the last visible item.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Built around albums itself; that list is only changed in place and never reassigned, and
     * each change is followed by a handler message that redraws the list or updates the footer.
     */
    private InfoItemAdapter adapter;
    // 资讯列表数据
    private ArrayList<InformationCover.AlbumInfo> albums = new ArrayList<InformationCover.AlbumInfo>();

    private int page = 1; //加载第几页.
    /**
     * Null until onCreateView; loadData returns early while it is null.
     */
    private MainActivity activity;
    private Handler handler;
    private boolean hasMore = true; //加载更多的状态
    private boolean requesting; //正在请求中
    /**
     * Used both in the request URL and as the key for saving and reading cached pages.
     */
    private int categoryId; // 分类ID.
    private ImageView noNetworkView; // 网络error 显示的图片
    /**
     * JSON text of a first page; when it is non-empty and page is 1, loadData parses it instead of
     * sending a request, then sets it to null so it is used once.
     */
    private String cachedJson;
    private SwipeRefreshLayout swipeRefresh; //下拉刷新
    private int lastVisiblePosition; //最后一个可见位置
    private int total; //总数
    private boolean userVisible = false; // 是否是用户可见的状态
    private boolean loaded = false; // 是否已经加载
    private RelativeLayout loadingView; // loading view
    private View rootView; // 根View
    private boolean refreshing; //是否是刷新状态
    private boolean fromCache = false; // 数据来源于缓存

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only once per instance; later calls reuse rootView together
        // with the list and paging state.
        if (rootView == null) {
            activity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
            initViews(rootView);
            setListeners();
            loadData();
        }
        // A reused rootView can still sit in its old parent, and a view can have only one parent,
        // so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can run before onCreateView; loadData then returns at once because activity is null,
        // leaving loaded false for a later retry.
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        userVisible = isVisibleToUser;
        if(!loaded && userVisible){
            loadData();
        }
    }

    private void initViews(View view) {
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recommend);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfoItemAdapter(activity, albums);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sw_update_info);
        noNetworkView = (ImageView) view.findViewById(R.id.iv_no_network);
        // Posted to from the load paths so view updates run on the thread that built the views.
        // what 1 redraws the list because more items remain; what 2 sets footer mode 3 because all
        // of total is loaded or the list came from cache. Both clear requesting so load-more may
        // fire again.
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
                // Restarts at page 1 with refreshing set, so requestData keeps the current items
                // visible until the response clears albums and adds the fresh first page.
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
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page only when scrolling has stopped on the final adapter
                // item, nothing is in flight, hasMore is true and the network is up; requesting is
                // set before loadData so repeated idle events cannot double-request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()
                        && !requesting && hasMore && ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
                    requesting = true;
                    loadData();
                    adapter.setFootMode(2);
                }
            }
        });

        // Retries a visible page that never loaded once MSG_USER_GET_COMPLETE arrives; the Message
        // overload does nothing.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, InformationFragment.this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg1, int arg2, Object obj) {
                if(!loaded && userVisible){
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        // Guards against calls from setUserVisibleHint or the event listener before activity is
        // assigned.
        if (activity == null) {
            return;
        }
        // Offline with nothing shown falls back to saved pages; offline with items already listed
        // changes nothing.
        if (!ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
            if (albums.size() == 0) {
                showCache();
            }
            return;
        }

        // Cached pages are on screen, so a fresh start from page 1 replaces them instead of
        // appending after them.
        if(fromCache){
            fromCache = false;
            page = 1;
            hasMore = true;
            albums.clear();
            pageCache.clear();
            requesting = true;
            adapter.notifyDataSetChanged();
        }

        showLoading();
        // Local first-page path: the stored JSON is parsed like a network response. Example: total
        // 12 and a list of 12 entries; albums goes from 0 to 12, the text is stored at pageCache
        // index 0, page becomes 2, and since 12 >= 12 hasMore turns false and message 2 is sent.
        if (!TextUtils.isEmpty(cachedJson) && page == 1) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                albums.clear();
            }
            InformationCover informationCover = JSONObject.parseObject(cachedJson, InformationCover.class);
            total = informationCover.getTotal();
            if (albums.size() < total) {
                albums.addAll(informationCover.getList());
                pageCache.add(page - 1, cachedJson);//将新的子串放入list中
                saveCache(categoryId);// 保存.
                page++;
            }
            cachedJson = null;
            Message message = Message.obtain();
            if (albums.size() >= total) {
                hasMore = false;
                message.what = 2;
            } else {
                message.what = 1;
            }
            handler.sendMessage(message);
        } else {
            requestData();
        }
        // Set even when only a request has been queued, so a later failure does not make
        // visibility trigger another load.
        loaded = true;
    }

    private void requestData() {
        String url = ValdaraApplication.getNetworkUtils().buildInfoGetUrl(categoryId, page, NetworkUtils.defaultPageSize);
        // Outside a refresh, a first-page request starts from an empty list.
        if (page == 1 && !refreshing) {
            albums.clear();
        }
        LogUtils.debug(tag, " url = " + url);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((org.json.JSONObject) response);
            }

            public void parseResponse(org.json.JSONObject response) {
                // Checks the widget's refreshing state; during a pull-to-refresh the old items are
                // cleared only now, right before the new page is added.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                    albums.clear();
                }
                InformationCover informationCover = JSONObject.parseObject(response.toString(), InformationCover.class);
                total = informationCover.getTotal();
                // Appends only while albums is below the server total; the raw response is stored
                // at index page - 1 (page 3 goes at index 2), saved for this category, and page
                // moves on to the next one.
                if (albums.size() < total) {
                    albums.addAll(informationCover.getList());
                    pageCache.add(page - 1, response.toString());//将新的子串放入list中
                    saveCache(categoryId);// 保存.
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
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the indicators and clears requesting so scrolling can retry; when the list
                // is empty the saved pages are shown, then a network error toast appears.
                requesting = false;
                hideLoading();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                }
                if (albums.size() == 0) {
                    showCache();
                }
                CommonUtils.showToast(R.string.network_error, activity.getApplicationContext());
                error.printStackTrace();
                LogUtils.debug(tag, " error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void showLoading() {
        // loadingView is null until initViews has run.
        if(loadingView != null){
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if(loadingView != null){
            loadingView.setOnClickListener(null);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking under tag, closed by onPageEnd in onPause.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    // 显示缓存
    public void showCache(){
        // Splits the content saved for categoryId on a marker string into separate JSON texts,
        // parses each as InformationCover and appends their lists in order. fromCache makes the
        // next successful loadData replace these entries, and hasMore is set false so scrolling
        // does not request more.
        LogUtils.debug(tag, "  showCache");
        RecommendManagerModel model = getCache(categoryId);
        if(model != null){
            LogUtils.debug(tag, " recommendManagerModel = " + model.toString());
            List<String> cacheJsons = CommonUtils.splitString(model.getContent(), "-yuuyt-");
            if(cacheJsons != null && cacheJsons.size() > 0){
                // 显示缓存
                albums.clear();
                fromCache = true;
                for(String cacheJson : cacheJsons){
                    InformationCover cover = JSONObject.parseObject(cacheJson, InformationCover.class);
                    // A text that parses to null is skipped and the rest are still shown.
                    if(cover != null){
                        albums.addAll(cover.getList());
                    }
                }
                Message message = Message.obtain();
                hasMore = false;
                message.what = 2;
                handler.sendMessage(message);
            }else{
                // 显示网络不佳
                showNoNetwork();
            }
        } else {
            // 显示网络不佳
            showNoNetwork();
        }
    }

    /**
     * 显示 没有网络
     */
    public void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
    }

    /**
     * 不显示 没有网络
     */
    public void hideNoNetwork() {
        noNetworkView.setVisibility(View.GONE);
    }
}
