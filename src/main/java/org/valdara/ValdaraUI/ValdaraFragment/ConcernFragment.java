/*
 * Shows the user's followed-content feed in a RecyclerView. It fetches pages by POST, and each
 * later page is requested after the last listed item's createTimestamp. The first load starts from
 * onCreateView, from setUserVisibleHint, or from a user-info broadcast. A full reload comes from
 * pull-to-refresh, from CommonUtils.flagEnabled when the page becomes visible or resumes, or from
 * an EventBus Integer 3. Each full reload bumps requestGeneration so that replies to older
 * requests are dropped. Network callbacks post code 1 or 2 to a Handler, which clears loadingMore
 * and updates the adapter. When offline with an empty list, the fragment fills the list from the
 * inherited cache instead.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.ConcernCover;
import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.ValdaraModule.ConcernAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ConcernFragment extends BaseFragment {
    private View rootView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ConcernAdapter adapter;
    /**
     * Passed to ConcernAdapter at construction; the fragment mutates this list and then notifies
     * the adapter, either directly or through handler message 1 or 2.
     */
    private ArrayList<ConcernCover.ConcernItem> items = new ArrayList<>();

    private MainActivity activity;

    /**
     * Refreshed on every scroll; the scroll listener treats the list as scrolled to its end when
     * this value plus one equals the adapter's item count.
     */
    private int lastVisiblePosition;
    private RelativeLayout loadingView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView noNetworkView;
    private LinearLayout noDataView;
    private Handler handler;
    /**
     * Blocks overlapping page loads: it is set when a load starts, and cleared by handler messages
     * 1 and 2 or by the request's error listener.
     */
    private boolean loadingMore;
    /**
     * Set to false only in showCache, which stops scroll-triggered loads until a reload sets it
     * back to true.
     */
    private boolean hasMore = true;
    private int pageIndex = 1;
    private boolean pendingRefresh;
    /**
     * Each refresh request increments this, and every response compares it with the value captured
     * when it was sent, so a slow earlier page cannot append to a newer list.
     */
    private int requestGeneration = 0;
    private Button concernButton;

    private ActionListener listener;
    private String logTag = "ConcernFragment";

    private boolean visibleToUser = false;
    /**
     * Set only after loadData has sent a request, so an offline attempt leaves it false and the
     * next visibility or user-info event tries again.
     */
    private boolean loaded = false;
    /**
     * True while items holds cached pages; the next online loadData discards them and starts again
     * from the first page.
     */
    private boolean fromCache = false;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so views, listeners, the Handler and the first load
        // are set up once per fragment instance.
        if (rootView == null) {
            activity = (MainActivity) getActivity();
            rootView = inflator.inflate(R.layout.fragment_concern, container, false);
            initViews(rootView);
            setListeners();
            loadData();
        }
        // A reused rootView may still be attached to its previous container, and adding a view
        // that already has a parent throws, so it is detached first.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(logTag, " setUserVisibleHint = " + isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // loadData returns early while activity is still null, so a hint that arrives before
        // onCreateView does nothing here. Later visible hints reload only when the global flag has
        // been raised, and the flag is cleared so that this happens once.
        if (!loaded && visibleToUser) {
            loadData();
        } else if (visibleToUser) {
            if (CommonUtils.flagEnabled) {
                //刷新数据
                CommonUtils.flagEnabled = false;

                pageIndex = 1;
                hasMore = true;

                // Resets paging and the inherited pageCache; requestList(true) then empties items
                // again and bumps requestGeneration.
                pageCache.clear();
                items.clear();
                loadingMore = true;
                pendingRefresh = true;

                requestList(true);
            }
        }
    }

    private void initViews(View root) {
        loadingView = (RelativeLayout) root.findViewById(R.id.loading);
        recyclerView = root.findViewById(R.id.rv_recommend);
        recyclerView.setBackgroundColor(Color.WHITE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConcernAdapter(activity, this.items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        refreshLayout = root.findViewById(R.id.sw_update_info);

        noNetworkView = (ImageView) root.findViewById(R.id.iv_no_network);
        noDataView = root.findViewById(R.id.no_data);
        concernButton = root.findViewById(R.id.action_concern);

        // Created while initViews runs inside onCreateView, so it handles messages on the main
        // thread. Code 1 means the list changed; code 2 means a page came back empty, and the
        // footer is set to state 3.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1: {
                        loadingMore = false;
                        hideLoading();
                        hideNoNetwork();

                        adapter.notifyDataSetChanged();
                        break;
                    }
                    case 2: {
                        loadingMore = false;
                        hideLoading();
                        hideNoNetwork();
                        // footer: no more data
                        adapter.setFootState(3);
                        break;
                    }
                }
            }
        };
        onViewsCreated();
        // Paired with the unregister call in onDestroy; because initViews runs once per instance,
        // registration happens once.
        EventBus.getDefault().register(this);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                hasMore = true;
                pageCache.clear();
                loadingMore = true;
                pendingRefresh = true;
                requestList(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //如果流视图，处于空闲状态，滚动到了底部，并且有下一页,并且目前没有加载数据
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()
                        && !loadingMore && hasMore && ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
                    // Set before loading so a second idle event cannot start a duplicate page
                    // request. The handler messages and a failed request clear it.
                    loadingMore = true;
                    // The list is non-empty here, so loadData calls requestList(false) and the
                    // request carries the last item's createTimestamp. For example, with
                    // getItemCount() 21, this point is reached only once position 20 is the last
                    // visible row.
                    loadData();

                    // footer: loading
                    adapter.setFootState(2);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Retries the first load when user info finishes loading, but only if the page is visible
        // and has not loaded yet.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int what, int arg1, int arg2, Object data) {
                if (!loaded && visibleToUser) {
                    loadData();
                }
            }

            @Override
            public void onReceive(Message msg) {

            }
        });
        concernButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(1);
                }
            }
        });

        adapter.setListener(new ConcernAdapter.ConcernListener() {
        });
    }

    /**
     * Offline, this falls back to the cache only when nothing is listed yet, and returns without
     * setting loaded. Online, it first discards any cached content, then asks for the first page
     * if the list is empty, or for the page after the last item otherwise.
     */
    private void loadData() {
        if (activity == null) {
            return;
        }
        if (!ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
            if(items.size() == 0) {
                showCache();
            }
            return;
        }
        // Cached items cannot be continued by timestamp paging, so all paging state and items are
        // reset before requesting.
        if (fromCache) {
            fromCache = false;
            pageIndex = 1;
            hasMore = true;
            items.clear();
            pageCache.clear();
            loadingMore = true;
            adapter.notifyDataSetChanged();
        }
        showLoading();
        if(items.size() > 0) {
            requestList(false);
        } else {
            requestList(true);
        }

        loaded = true;
    }

    /**
     * With refresh set, the list is emptied and requestGeneration bumped first, so no
     * createTimestamp cursor is sent and the server returns the first page.
     */
    private void requestList(boolean refresh) {

        if (refresh) {
            items.clear();
            adapter.notifyDataSetChanged();
            requestGeneration++;
        }
        final int generation = requestGeneration;
        String url = NetworkUtils.storeUrl + "/store/article/efficiency/pageList";
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("userToken", CommonUtils.getUserToken());
        // Example: right after a refresh, only userToken is sent; once 10 items are listed, the
        // 10th item's createTimestamp goes along as the cursor.
        if (items.size() > 0) {
            param.put("createTimestamp", items.get(items.size() - 1).getCreateTimestamp());
        }

        JSONObject obj = new JSONObject(param);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, obj.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.debug(logTag, "response " + response.toString());
                        // A reply to a request made before the latest refresh is ignored, so two
                        // lists are never mixed together.
                        if (generation != requestGeneration) {
                            return;
                        }
                        hideLoading();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                            pendingRefresh = false;
                        }
                        try {
                            // The value is not used, but a missing or non-numeric code makes
                            // getInt throw, which routes the reply to the catch branch.
                            response.getInt("code");
                            JSONArray dataArray = response.getJSONArray("data");
                            List<ConcernCover.ConcernItem> itemList = JSON.parseArray(dataArray
                                    .toString(), ConcernCover.ConcernItem.class);
                            if (itemList.size() > 0) {
                                items.addAll(itemList);
                            }
                            Message msg = Message.obtain();
                            // Code 2 is sent only when the list has items and this page was empty;
                            // any other case sends code 1. For example, 15 listed and 0 returned
                            // gives 2, while 0 listed and 0 returned gives 1 and shows noDataView.
                            if (items.size() > 0 && itemList.size() == 0) {
                                msg.what = 2;
                            } else {
                                msg.what = 1;
                            }
                            handler.sendMessage(msg);
                            if (items.size() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Parse failures still send code 1, so loadingMore is cleared and the
                            // list redraws.
                            LogUtils.error(logTag, "exception " + e);
                            handler.sendEmptyMessage(1);
                            if (items.size() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No handler message is sent on error, so loadingMore is cleared here; items and
                // the footer stay as they were.
                LogUtils.error(logTag, "getOrderList error " + error);
                hideLoading();
                loadingMore = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    pendingRefresh = false;
                }
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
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

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
        // Applies the same one-shot reload as setUserVisibleHint, so the flag is also honored on
        // resume and not only when visibility changes.
        if (visibleToUser && CommonUtils.flagEnabled) {
            //刷新数据
            CommonUtils.flagEnabled = false;

            pageIndex = 1;
            hasMore = true;
            pageCache.clear();
            loadingMore = true;
            pendingRefresh = true;

            items.clear();

            requestList(true);
        }
    }

    @Subscribe
    public void onCommonEvent(Object data) {
        // Only the Integer 3 event causes a full reload; any other object delivered to this
        // subscriber is ignored.
        if (data instanceof Integer && 3 == (Integer) data) {
            pageIndex = 1;
            hasMore = true;
            pageCache.clear();
            items.clear();
            loadingMore = true;
            pendingRefresh = true;
            requestList(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the cache stored under HomePageFragment.MODE_FOURTH, splits its content into page JSON
     * strings, parses each as ConcernCover and appends its list. Setting hasMore false stops
     * scroll loads, and code 2 shows the end-of-list footer. If there is no cache or no pages, the
     * no-network image is shown instead.
     */
    public void showCache() {
        LogUtils.debug(logTag, "  showCache");
        RecommendManagerModel recommendManagerModel = getCache(HomePageFragment.MODE_FOURTH);
        if (recommendManagerModel != null) {
            LogUtils.debug(logTag, " recommendManagerModel = "+recommendManagerModel.toString());
            List<String> cachedPages = CommonUtils.splitString(recommendManagerModel.getContent(), "-yuuyt-");
            if(cachedPages != null && cachedPages.size() > 0) {
                items.clear();
                fromCache = true;
                for (String pageJson : cachedPages) {
                    ConcernCover cover = com.alibaba.fastjson.JSONObject.parseObject(pageJson, ConcernCover.class);
                    items.addAll(cover.getList());
                }
                Message msg = Message.obtain();
                hasMore = false;
                msg.what = 2;
                handler.sendMessage(msg);
                return;
            }
        }
        showNoNetwork();
    }

    public void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
    }

    public void hideNoNetwork() {
        noNetworkView.setVisibility(View.GONE);
    }

    /**
     * Callback to the host; the follow button in this fragment reports action 1.
     */
    public interface ActionListener {
        void onAction(int action);
    }
}
