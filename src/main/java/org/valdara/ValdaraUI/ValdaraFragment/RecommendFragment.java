/*
 * Shows a feed of recommended items read from the local RecommendDbController cache one week at a
 * time, filling gaps in that cache from the network. Loading starts on a pool thread:
 * computeUnloadDays lists the days of the current seven-day window missing from the cache, and
 * requestDay fetches each one. Once every request has answered, loadCachedItems reads the whole
 * window back, moves the window one week earlier and hands the items to the main-thread Handler.
 * The Handler, the loading flag and hasMore together gate the scroll listener, which starts the
 * next week's load when the list stops at its last row.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import org.valdara.ValdaraModel.RecommendItem;
import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.ValdaraModule.RecommendItemAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.db.RecommendDbController;

public class RecommendFragment extends Fragment {
    private String tag = "RecommendFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<RecommendItem> items = new ArrayList<>();
    private RecommendItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Refreshed on every scroll from the layout manager and compared with getItemCount to detect
     * that the last row is visible.
     */
    private int lastVisiblePosition;
    /**
     * Set by the scroll listener when a load starts and cleared only by the Handler, so at most
     * one load-more runs at a time.
     */
    private boolean loading;
    private RelativeLayout loadingLayout;
    /**
     * Day numbers, parsed from CommonUtils.getDateOffset strings, for the days in the current
     * window that the cache lacks. It is rebuilt on each computeUnloadDays call.
     */
    private ArrayList<Integer> unloadDays = new ArrayList<>();
    private RecommendDbController cache;
    /**
     * Anchor of the current window in milliseconds. Each finished load moves it back 604800000 ms,
     * which is 7 × 24 × 3600 × 1000, one week.
     */
    private long currentTime;
    /**
     * Cleared when a week's query returns no rows. After that the scroll listener never starts
     * another load for this instance.
     */
    private boolean hasMore = true;
    private String startDate, endDate;
    private ArrayList<RecommendManagerModel> managerModels;
    /**
     * Counts the answered requests of the current batch, starting at -1. The batch is complete
     * when it equals unloadDays.size() - 1.
     */
    private int unloadIndex;
    private Handler handler;
    private MainActivity mainActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, setup and the first load run once per instance. Later calls return the cached
        // view without reloading.
        if (rootView == null) {
            mainActivity = (MainActivity)getActivity();
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
            initViews(rootView);
            addScrollListener();
            loadData();
        }
        // The cached tree must leave its old container first, because a View with a parent cannot
        // be added again.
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
    }

    private void initViews(View rootView) {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recommend);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendItemAdapter(mainActivity, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Handler() binds to the looper of the calling thread, here the main thread during
        // onCreateView, so messages and posted runnables run where the adapter may be touched.
        // Message 1 means items arrived. Message 2 means the week was empty and switches the
        // adapter to display mode 3. Both clear loading and hide the spinner.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        loading = false;
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        loading = false;
                        hideLoading();
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        loading = false;
                        hideLoading();
                        adapter.setDisplayMode(3);
                        break;
                }
            }
        };

        cache = new RecommendDbController();
        // trimRecommends(100) runs on the cache once here, before the first window is computed.
        cache.trimRecommends(100);
        currentTime = System.currentTimeMillis();
        // The first window is anchored at the current time.
        updateDateRange(currentTime);
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More is loaded only when scrolling has stopped, the last adapter position is
                // visible, no load is running and earlier weeks may remain. Example: with 20 rows,
                // lastVisiblePosition 19 gives 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount() && !loading && hasMore) {
                    loading = true;
                    loadMore();
                    adapter.setDisplayMode(2);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * The list is cleared and the spinner shown on the UI thread; the cache checks and request
     * dispatch run on a pool thread.
     */
    private void loadData() {
        showLoading();
        items.clear();
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                requestUnloadedDays();
            }
        });
    }

    /**
     * unloadIndex is reset before any request goes out, so answers count up from -1. If the cache
     * already holds all seven days, no request is sent and loadCachedItems runs directly; its
     * check passes because -1 equals 0 - 1.
     */
    private void requestUnloadedDays() {
        computeUnloadDays();
        LogUtils.debug(tag, " mUnloadDays = " + unloadDays.toString());
        unloadIndex = -1;
        if (unloadDays != null && unloadDays.size() > 0) {
            for (int i = 0; i < unloadDays.size(); i++) {
                requestDay("" + String.valueOf(unloadDays.get(i)));
            }
        } else {
            loadCachedItems();
        }
    }

    /**
     * Does the same work as loadData but without clearing items or showing the spinner, so the
     * earlier week is appended below the rows already shown.
     */
    private void loadMore() {
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                requestUnloadedDays();
            }
        });
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setOnClickListener(null);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setOnClickListener(null);
            loadingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Each answer, success or error, advances unloadIndex and calls loadCachedItems, so one
     * failing day cannot stall the batch; only the last answer gets past the gate. The date string
     * also becomes the integer day key for the cache row.
     */
    private void requestDay(String date) {
        final String url = ValdaraApplication.getNetworkUtils().buildRecommendGetUrl(date);
        final int day = Integer.valueOf(date);

        LogUtils.debug(tag, "url = " + url);
        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseResponse(response);
                    }

                    void parseResponse(JSONArray response) {
                        unloadIndex++;
                        List<RecommendItem> list = JSON.parseArray(response.toString(), RecommendItem.class);
                        // Only responses that parse to at least one item are stored, keyed by URL
                        // and day; empty days leave no row.
                        if (list != null && list.size() > 0) {
                            cache.insertRecommend(url, response.toString(), day);
                        }
                        loadCachedItems();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                unloadIndex++;
                LogUtils.debug(tag, "error = " + error.toString());
                loadCachedItems();
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Checks the date of currentTime and the six days before it, newest first, and keeps those the
     * cache has no entry for. Example: if only offsets 0 and -3 are missing, unloadDays holds
     * those two in that order and two requests go out.
     */
    private void computeUnloadDays() {
        if (unloadDays != null) {
            unloadDays.clear();
        }

        int day0 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, 0));
        int day1 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, -1));
        int day2 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, -2));
        int day3 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, -3));
        int day4 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, -4));
        int day5 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, -5));
        int day6 = Integer.valueOf(CommonUtils.getDateOffset(currentTime, -6));

        if (!cache.hasRecommend(day0)) {
            unloadDays.add(day0);
        }
        if (!cache.hasRecommend(day1)) {
            unloadDays.add(day1);
        }
        if (!cache.hasRecommend(day2)) {
            unloadDays.add(day2);
        }
        if (!cache.hasRecommend(day3)) {
            unloadDays.add(day3);
        }
        if (!cache.hasRecommend(day4)) {
            unloadDays.add(day4);
        }
        if (!cache.hasRecommend(day5)) {
            unloadDays.add(day5);
        }
        if (!cache.hasRecommend(day6)) {
            unloadDays.add(day6);
        }
    }

    /**
     * This guard lets only the end of a batch continue. With three missing days, the answers move
     * unloadIndex from -1 to 0, 1 and 2, and only the third call, where 2 == 3 - 1, goes on.
     */
    private void loadCachedItems() {
        if (unloadIndex != unloadDays.size() - 1) {
            return;
        }
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                if (managerModels != null) {
                    managerModels.clear();
                }
                // Reads the rows for the whole week, both the days cached earlier and those just
                // fetched.
                managerModels = cache.queryRecommendsBetween(startDate, endDate);
                // The window moves back a week before the results are delivered, so the next
                // load-more targets the week before this one.
                currentTime -= 604800000L;
                updateDateRange(currentTime);

                final List<RecommendItem> loaded = new ArrayList<>();
                // Each cached row holds one day's raw JSON array, so rows are parsed and
                // concatenated in the order the query returned them.
                for (int i = 0; i < managerModels.size(); i++) {
                    List<RecommendItem> list = JSON.parseArray(managerModels.get(i).getContent(), RecommendItem.class);
                    loaded.addAll(list);
                }
                // items changes only on the UI thread. This post and the message below share one
                // Handler queue, so the items are added before case 1 calls notifyDataSetChanged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(loaded);
                    }
                });

                Message msg = Message.obtain();
                // An empty week ends paging: hasMore goes false, and message 2 switches the
                // display mode instead of refreshing the list.
                if (managerModels.size() == 0) {
                    hasMore = false;
                    msg.what = 2;
                } else {
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * startDate is the date of the given time and endDate the date seven days earlier, so
     * startDate is the later of the two. Example: a time on the 15th gives startDate for the 15th
     * and endDate for the 8th.
     */
    private void updateDateRange(long date) {
        startDate = CommonUtils.getDateOffset(date, 0);
        endDate = CommonUtils.getDateOffset(date - 604800000L, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking named by tag; paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }
}
