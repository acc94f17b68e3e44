/*
 * Shows a paged list of album entries for the MODE_THIRD user page, with the same flow as the
 * MODE_FOURTH page but without a local cache or a no-network view. The first load runs once views
 * exist and the fragment is visible. requestData sends a Volley GET for page, appends the entries
 * on success and advances page, then posts handler message 1 or 2 to redraw the list or switch the
 * footer to its final mode. isRefreshing serves both as the pull-to-refresh marker and as the
 * in-flight flag for next-page loads. The refresh and scroll listeners set it, and the handler or
 * the error callback clears it.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModule.InfoRewardAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class InfoIssueFragment extends Fragment {
    private View rootView;
    private ArrayList<InformationCover.AlbumInfo> albumList = new ArrayList<>();
    private boolean hasMore = true;
    private int page = 1;
    private Handler handler;
    private RecyclerView recyclerView;
    /**
     * The host must be a MainActivity; the cast in onCreateView throws otherwise.
     */
    private MainActivity activity;
    private RelativeLayout loadingView;
    private InfoRewardAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    private int totalCount;
    private String tag = "InfoIssueFragment";
    private boolean isVisibleToUser = false;
    private boolean dataLoaded = false;//该页面数据是否已加载
    /**
     * Guards against overlapping requests: scroll-triggered loads are skipped while it is true.
     */
    private boolean isRefreshing;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set up once per instance. Later calls reuse rootView and detach it from any previous
        // parent below, since Android rejects adding a view that already has one.
        if (null == rootView) {

            this.activity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
            initViews(rootView);
            setListeners();
            loadData();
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
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Before onCreateView, activity is null and loadData returns without setting dataLoaded,
        // so a later hint or the event retries.
        if (!dataLoaded && this.isVisibleToUser) {
            loadData();
        }
    }

    private void initViews(View rootView) {
        loadingView = (RelativeLayout) rootView.findViewById(R.id.loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recommend);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfoRewardAdapter(activity, albumList);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_update_info);
        // what 1 means more pages remain, so the list is redrawn; what 2 means all items are
        // loaded, so the footer shows no more items. Both clear isRefreshing, which lets scrolling
        // load pages again.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        isRefreshing = false;
                        hideLoading();
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        isRefreshing = false;
                        hideLoading();
                        adapter.setFootMode(3); // footer: no more items
                        break;
                }
            }
        };
    }


    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the MODE_FOURTH page, a refresh empties the list at once and redraws it,
                // then requests page 1.
                page = 1;
                hasMore = true;
                albumList.clear();
                isRefreshing = true;
                adapter.notifyDataSetChanged();
                requestData();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops on the last adapter position, only
                // while the network is available.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()
                        && !isRefreshing
                        && hasMore
                        && ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
                    // Set before calling loadData so a second idle event while the request runs is
                    // ignored.
                    isRefreshing = true;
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

        // Retries the first load when this event fires, if nothing has loaded yet and the page is
        // visible.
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
        if (activity == null) {
            return;
        }
        // Offline, nothing is shown or changed; dataLoaded stays false so a later hint or event
        // can retry.
        if (!ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
            return;
        }

        showLoading();
        requestData();
        // Marked when the request is sent rather than on success; the error callback resets it.
        dataLoaded = true;
    }


    private void requestData() {

        String url = ValdaraApplication.getNetworkUtils().buildUserPageUrl(HomePageFragment.MODE_THIRD, page, NetworkUtils.defaultPageSize);

        ValdaraObjectRequest objectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                // The loading view and the refresh spinner stop as soon as a response arrives.
                // isRefreshing itself is cleared only when the handler message is processed, so
                // until then scrolling still sees a load in progress.
                hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                InformationCover informationCover = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), InformationCover.class);
                totalCount = informationCover.getTotal();
                // Entries are appended only while fewer than the total are held. For example, with
                // a total of 25 and 20 held, 5 are added and page moves from 2 to 3, after which
                // 25 >= 25 ends paging.
                if (albumList.size() < totalCount) {
                    albumList.addAll(informationCover.getList());
                    page++;
                }
                android.os.Message message = android.os.Message.obtain();
                // A total of 0 also lands here: nothing is added, page stays 1, hasMore becomes
                // false and message 2 is sent.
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
                // On failure the loading view is hidden and the loading flags are cleared. The list
                // and page number keep their values.
                hideLoading();
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
                // Reset so the next visibility change or event retries the load.
                dataLoaded = false;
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
     * Analytics page timing starts here and ends in onPause under the same tag.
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

}
