/*
 * An Android tab fragment that shows four lists on one scrolling page: category sections, a
 * horizontal carousel of ad items, hot classify items and quick links. onCreateView inflates and
 * wires the views once, and loadData then runs the four loaders. Categories, ads and classify
 * items are drawn from the cache first and then refreshed by a Volley request, which rewrites the
 * cache only when the response text differs. Quick links use either the cache or the network.
 * Category rows are paged: at most five show at first, and each touch release on the scroll view
 * adds five more from the full cached list. Cache keys end in areaCode so each area keeps its own
 * entries.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.CategoryItem;
import org.valdara.ValdaraModel.QuickLinksModel;
import org.valdara.ValdaraModule.AppClassifyItemAdapter;
import org.valdara.ValdaraModule.AppQuickLinksAdapter;
import org.valdara.ValdaraModule.AppTitleItemAdapter;
import org.valdara.ValdaraModule.CategoryAdapter;
import org.valdara.ValdaraModule.SpaceItemDecoration;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CheckMoreActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CheckMoreClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * Acts as the click listener only for the check-more-classify layout, which initViews registers.
 */
public class AppFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept after the first inflate so later onCreateView calls reuse the same views and their
     * loaded lists instead of inflating and loading again.
     */
    private View rootView;
    private RecyclerView categoryRecycler, classifyRecycler, recommendTitleRecycler, quickLinksRecycler;
    private CategoryAdapter categoryAdapter;
    private AppTitleItemAdapter appTitleAdapter;
    private AppClassifyItemAdapter classifyAdapter;
    private AppQuickLinksAdapter quickLinksAdapter;
    private LinearLayoutManager categoryLayoutManager, classifyLayoutManager, recommendTitleLayoutManager, quickLinksLayoutManager;
    /**
     * Holds the shown prefix of the full category list, which the touch handler grows five at a
     * time.
     */
    private ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    /**
     * These lists are changed in place by the loaders and click handlers, followed by
     * notifyDataSetChanged on the adapter built with them; they are never reassigned.
     */
    private ArrayList<AdItem> adItems = new ArrayList<>();
    private ArrayList<AppClassifyItem> classifyItems = new ArrayList<>();
    private ArrayList<QuickLinksModel> quickLinksItems = new ArrayList<>();
    private MainActivity mainActivity;
    private String logTag = "AppFragment";
    /**
     * userVisible mirrors the last setUserVisibleHint value. dataLoaded turns true once loadData
     * passes its guard, and shown code never resets it.
     */
    private boolean userVisible = false;
    private boolean dataLoaded = false;
    private boolean needsRefresh = false;
    /**
     * Passed to buildAppsUrl to choose the category endpoint.
     */
    private int appPageType = 1;
    /**
     * Suffix for every cache key here; also sent in the ad and classify request bodies and passed
     * as the "type" extra to the check-more screen.
     */
    private String areaCode = "YY";
    private RelativeLayout checkMoreClassifyLayout;
    private boolean hasLoaded = false;
    /**
     * Full parsed category list that paging copies from. It is null until the touch handler reads
     * it from the cache or a changed network response sets it.
     */
    private List<CategoryItem> cachedCategoryItems = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs only on the first call. The cast requires the host activity to be MainActivity.
        // initViews must come before loadData because the loaders notify the adapters it creates.
        // If the network is down here, loadData does nothing and is retried later from
        // setUserVisibleHint or the user event.
        if (rootView == null) {
            mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_app, container, false);
            initViews(rootView);
            registerListeners();
            loadData();
        }

        // On the reuse path, the old view may still be attached to the previous container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            //if a child has parent,don't allow to add;so remove from parent
            parent.removeView(rootView);

        }
        return rootView;
    }

    /**
     * Builds the layout managers and adapters and binds each adapter to its backing list. It also
     * sets the click handlers that open detail screens and the touch handler that pages
     * categories.
     */
    private void initViews(View rootView) {

        recommendTitleRecycler = (RecyclerView) rootView.findViewById(R.id.rv_app_recommend_title);
        classifyRecycler = (RecyclerView) rootView.findViewById(R.id.rv_app_classify);
        quickLinksRecycler = (RecyclerView) rootView.findViewById(R.id.rv_app_quicklinks);
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_category_main);
        checkMoreClassifyLayout = (RelativeLayout) rootView.findViewById(R.id.app_check_more_classify);

        // The one-argument constructor gives a vertical list.
        classifyLayoutManager = new LinearLayoutManager(mainActivity);
        recommendTitleLayoutManager = new LinearLayoutManager(mainActivity, OrientationHelper.HORIZONTAL, false);

        quickLinksLayoutManager = new LinearLayoutManager(mainActivity, OrientationHelper.VERTICAL, false);
        categoryLayoutManager = new LinearLayoutManager(mainActivity, OrientationHelper.VERTICAL, false);

        quickLinksRecycler.setLayoutManager(quickLinksLayoutManager);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        classifyRecycler.setLayoutManager(classifyLayoutManager);
        recommendTitleRecycler.setLayoutManager(recommendTitleLayoutManager);

        // Makes the horizontal carousel settle with one item snapped into place after a fling.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recommendTitleRecycler);

        categoryAdapter = new CategoryAdapter(mainActivity, categoryItems);
        // The classify adapter gets the application context, while the other adapters get the
        // activity.
        classifyAdapter = new AppClassifyItemAdapter(mainActivity.getApplicationContext(), classifyItems);
        appTitleAdapter = new AppTitleItemAdapter(mainActivity, adItems);
        quickLinksAdapter = new AppQuickLinksAdapter(quickLinksItems, mainActivity);

        // Opens the "more" screen for a category, passing the id and title that the adapter
        // reports.
        categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onClick(String title, int id) {

                Intent intent = new Intent(mainActivity, CheckMoreActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

        categoryRecycler.setAdapter(categoryAdapter);
        classifyRecycler.setAdapter(classifyAdapter);
        recommendTitleRecycler.setAdapter(appTitleAdapter);
        quickLinksRecycler.setAdapter(quickLinksAdapter);

        // With nested scrolling off, drags go to the outer NestedScrollView, so the four lists
        // scroll as one page.
        categoryRecycler.setNestedScrollingEnabled(false);
        classifyRecycler.setNestedScrollingEnabled(false);
        recommendTitleRecycler.setNestedScrollingEnabled(false);
        quickLinksRecycler.setNestedScrollingEnabled(false);
        recommendTitleRecycler.addItemDecoration(new SpaceItemDecoration(15));

        checkMoreClassifyLayout.setOnClickListener(this);

        // The reported id is used as an index into classifyItems, so it has to be an adapter
        // position within that list.
        classifyAdapter.setListener(new AppClassifyItemAdapter.ClassifyClickListener() {
            @Override
            public void onItemClick(View itemView, int id) {
                Intent intent = new Intent(mainActivity, ClassifyActivity.class);
                intent.putExtra("classifyItem", classifyItems.get(id));
                startActivity(intent);
            }
        });

        // The position indexes quickLinksItems; the link's title and url go to the web view
        // screen.
        quickLinksAdapter.setListener(new AppQuickLinksAdapter.QuickLinkClickListener() {
            @Override
            public void onClick(View itemView, int position) {

                QuickLinksModel quickLinksModel = quickLinksItems.get(position);
                Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                intent.putExtra("title", quickLinksModel.getTitle());
                intent.putExtra("url", quickLinksModel.getUrl());
                startActivity(intent);
            }
        });

        final NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        // Each touch release shows up to five more cached categories
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The paging below runs on every release, whatever the scroll position.
                        int scrollY = scrollView.getScrollY();

                        // Categories may have been shown only from the cache path, which leaves
                        // cachedCategoryItems null, so the full list is parsed lazily here.
                        if (cachedCategoryItems == null) {
                            if (ValdaraApplication.getCacheManager() != null) {
                                String str = ValdaraApplication.getCacheManager().getString("appItem" + areaCode);
                                if (!TextUtils.isEmpty(str))
                                    cachedCategoryItems = JSON.parseArray(str, CategoryItem.class);
                            }
                        }
                        if (cachedCategoryItems != null) {
                            // Stops once every cached category is shown. For example, with 12
                            // cached, the sequence 5, 10, 12 ends here and further releases change
                            // nothing.
                            if (categoryItems.size() == cachedCategoryItems.size()) return false;
                            // The list is rebuilt from index zero up to the old size plus five,
                            // clamped by the cache size. For example, showing 10 of 12 gives max
                            // 15, so only 12 are copied.
                            int max = categoryItems.size() + 5;
                            categoryItems.clear();
                            for (int i = 0; i < max; i++) {
                                if (i < cachedCategoryItems.size()) {
                                    categoryItems.add(cachedCategoryItems.get(i));
                                }
                            }
                            categoryAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                // The event is never consumed, so the scroll view still handles the touch
                // normally.
                return false;
            }
        });
    }

    /**
     * Retries loading the first time the tab becomes visible unloaded. If this runs before
     * onCreateView, mainActivity is still null and loadData returns without setting dataLoaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        LogUtils.debug(logTag, " setUserVisibleHint = " + isVisible);
        if (isVisible && needsRefresh) {
            needsRefresh = false;
        }

        userVisible = isVisible;
        if (!dataLoaded && userVisible) {
            loadData();
        }
    }

    /**
     * Hooks the carousel scroll callback and a listener for the user-complete event.
     */
    private void registerListeners() {

        recommendTitleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // When the user-complete event arrives, loading is retried if it has not happened yet and
        // the tab is visible; the event's arguments are ignored.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message message) {

            }

            @Override
            public void onReceive(int key, int arg, int arg1, Object obj) {
                if (!dataLoaded && userVisible) {
                    loadData();
                }
            }
        });
    }

    /**
     * Runs each loader once and marks the fragment loaded. Without an activity or a network
     * connection, nothing is queued and dataLoaded stays false, so a later call can try again.
     */
    private void loadData() {
        if (mainActivity == null || !ValdaraApplication.getNetworkUtils().isNetworkAvailable(mainActivity.getApplicationContext())) {
            return;
        }

        loadCategories();
        loadAds();
        loadClassifyItems(areaCode, classifyAdapter);
        loadQuickLinks();
        // Set as soon as the requests are queued, not when they succeed, so a failed request is
        // not retried by this path.
        dataLoaded = true;
    }

    /**
     * A cache hit returns early, so cached quick links are not refreshed here. Items are appended
     * without clearing, which relies on loadData running only once.
     */
    private void loadQuickLinks() {

        if (ValdaraApplication.getCacheManager() != null) {
            String info = ValdaraApplication.getCacheManager().getString("QuickLinks");
            if (!TextUtils.isEmpty(info)) {
                quickLinksItems.addAll(JSON.parseArray(info, QuickLinksModel.class));
                quickLinksAdapter.notifyDataSetChanged();
                return;
            }
        }

        String url = ValdaraApplication.getNetworkUtils().buildQuickUrl(1, 9);

        ValdaraArrayRequest arrayRequest = new ValdaraArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The raw response is shown first and then stored as the "QuickLinks" cache entry
                // for the next start.
                quickLinksItems.addAll(JSON.parseArray(response.toString(), QuickLinksModel.class));
                quickLinksAdapter.notifyDataSetChanged();
                if (ValdaraApplication.getCacheManager() != null) {
                    ValdaraApplication.getCacheManager().putString("QuickLinks", response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception raised while logging the error is caught and logged instead.
                try {
                    LogUtils.error(logTag, error.toString());
                } catch (Exception e) {
                    LogUtils.info(logTag, "exception " + e);
                }
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(arrayRequest);
    }

    /**
     * Shows the cached categories at once and then always asks the server. The cache path fills
     * only categoryItems and leaves cachedCategoryItems for the touch handler to fill.
     */
    private void loadCategories() {

        String url = ValdaraApplication.getNetworkUtils().buildAppsUrl(appPageType);
        LogUtils.debug(logTag, "url = " + url);
        if (ValdaraApplication.getCacheManager() != null) {
            String str = ValdaraApplication.getCacheManager().getString("appItem" + areaCode);
            if (!TextUtils.isEmpty(str)) {
                List<CategoryItem> items = JSON.parseArray(str, CategoryItem.class);
                categoryItems.clear();
                // More than five items gives the first five; five or fewer are all shown. For
                // example, 3 cached items show 3, and 8 show 5.
                if (items.size() > 5) {
                    categoryItems.add(items.get(0));
                    categoryItems.add(items.get(1));
                    categoryItems.add(items.get(2));
                    categoryItems.add(items.get(3));
                    categoryItems.add(items.get(4));
                } else {
                    categoryItems.addAll(items);
                }
                categoryAdapter.notifyDataSetChanged();
            }
        }

        ValdaraArrayRequest arrayRequest = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The raw response string is compared with the cache; when they are equal, nothing
                // visible changes.
                String str = ValdaraApplication.getCacheManager().getString("appItem" + areaCode);
                if (!TextUtils.isEmpty(str) && str.equals(response.toString())) {
                    LogUtils.debug(logTag, "not need update");
                } else {
                    ValdaraApplication.getCacheManager().putString("appItem" + areaCode, response.toString());
                    List<CategoryItem> items = JSON.parseArray(response.toString(), CategoryItem.class);
                    // A changed response replaces the paging source and resets the view to the
                    // first five, dropping pages the user had already opened.
                    cachedCategoryItems = items;
                    categoryItems.clear();
                    if (items.size() > 5) {
                        categoryItems.add(items.get(0));
                        categoryItems.add(items.get(1));
                        categoryItems.add(items.get(2));
                        categoryItems.add(items.get(3));
                        categoryItems.add(items.get(4));
                    } else {
                        categoryItems.addAll(items);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(logTag, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(arrayRequest);
    }

    /**
     * Appends the cached ads without clearing, then posts the user token and area code. A changed
     * response replaces the list entirely.
     */
    private void loadAds() {

        if (ValdaraApplication.getCacheManager() != null) {
            String string = ValdaraApplication.getCacheManager().getString("appAdItem" + areaCode);
            if (!TextUtils.isEmpty(string)) {
                List<AdItem> items = JSON.parseArray(string, AdItem.class);
                adItems.addAll(items);
                appTitleAdapter.notifyDataSetChanged();
            }
        }

        String userToken = CommonUtils.getUserToken();
        String infoBody = ValdaraApplication.getNetworkUtils().buildTabJsonBody(userToken, areaCode);
        LogUtils.debug(logTag, "app ad info = " + infoBody.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest arrayRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, infoBody, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                String str = ValdaraApplication.getCacheManager().getString("appAdItem" + areaCode);
                // Only a response that differs from the cached text is stored and shown; an
                // identical one leaves the cached ads in place.
                if (!TextUtils.isEmpty(str) && str.equals(response.toString())) {
                    LogUtils.debug(logTag, "not need update");
                } else {
                    ValdaraApplication.getCacheManager().putString("appAdItem" + areaCode, response.toString());
                    LogUtils.debug(logTag, " result = " + response.toString());
                    List<AdItem> items = JSON.parseArray(response.toString(), AdItem.class);
                    adItems.clear();
                    adItems.addAll(items);
                    appTitleAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(logTag, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(arrayRequest);
    }

    /**
     * The parameters shadow the fields of the same names, and loadData passes those fields.
     */
    private void loadClassifyItems(final String areaCode, final AppClassifyItemAdapter classifyAdapter) {

        if (ValdaraApplication.getCacheManager() != null) {
            String string = ValdaraApplication.getCacheManager().getString("appClassifyItem" + areaCode);
            if (!TextUtils.isEmpty(string)) {
                List<AppClassifyItem> items = JSON.parseArray(string, AppClassifyItem.class);
                classifyItems.addAll(items);
                // The total comes from a separate cache entry and falls back to 0 when missing.
                // For example, with 10 items cached and a total of 10, the "check more" layout is
                // hidden because nothing more exists.
                Integer totalCache = (Integer) ValdaraApplication.getCacheManager().getObject("totalAppClassify" + areaCode);
                int totalClassify = 0;
                if (totalCache != null) {
                    totalClassify = totalCache;
                }
                if (classifyAdapter != null) {
                    classifyAdapter.notifyDataSetChanged();
                }
                if (classifyItems.size() == totalClassify) {
                    checkMoreClassifyLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Requests only the first page of ten.
        int pageIndex = 0;
        int pageSize = 10;
        String userToken = CommonUtils.getUserToken();
        String infoBody = ValdaraApplication.getNetworkUtils().buildFeedBody(userToken, areaCode, pageIndex, pageSize, 1);
        LogUtils.debug(logTag, "classify ad info = " + infoBody.toString() + "url = " + NetworkUtils.classifyUrl);
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.classifyUrl, infoBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(logTag, " hot classify result = " + response.toString());
                try {
                    String str = ValdaraApplication.getCacheManager().getString("appClassifyItem" + areaCode);
                    // Only the "list" part is compared with the cache; when it matches, the total
                    // is not read again.
                    if (!TextUtils.isEmpty(str) && str.equals(response.get("list").toString())) {
                        LogUtils.debug(logTag, "not need update");
                    } else {
                        ValdaraApplication.getCacheManager().putString("appClassifyItem" + areaCode, response.get("list").toString());
                        List<AppClassifyItem> items = JSON.parseArray(response.get("list").toString(), AppClassifyItem.class);
                        // A non-integer "total" makes this cast throw, and the catch below only
                        // logs it, leaving the lists unchanged.
                        int totalClassify = (Integer) response.get("total");
                        ValdaraApplication.getCacheManager().putObject("totalAppClassify" + areaCode, Integer.valueOf(totalClassify));

                        classifyItems.clear();
                        classifyItems.addAll(items);
                        if (classifyAdapter != null) {
                            classifyAdapter.notifyDataSetChanged();
                        }
                        // For example, a total of 7 with 7 items hides the layout, while a total
                        // of 25 with 10 items keeps it. Shown code never makes the layout visible
                        // again.
                        if (classifyItems.size() == totalClassify) {
                            AppFragment.this.checkMoreClassifyLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.info(logTag, "exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(logTag, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Opens the full classify list for the current area with a fixed title string.
        if (v.getId() == R.id.app_check_more_classify) {//open category
            Intent intent = new Intent(mainActivity, CheckMoreClassifyActivity.class);
            intent.putExtra("title", "热门分类");
            intent.putExtra("type", areaCode);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh flag is cleared only when this tab is both user-visible and visible as a
        // fragment, so another tab cannot consume it.
        if (mainActivity.isRefreshHolder() && userVisible && isFragmentVisible()) {
            mainActivity.setRefreshHolder(false);
            categoryAdapter.releasePages();
        }

        // onPageStart here pairs with onPageEnd in onPause under the same logTag page name, so the
        // analytics time this fragment as one page.
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
