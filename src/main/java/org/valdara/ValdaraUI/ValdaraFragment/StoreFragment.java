/*
 * Builds a store screen with four lists: a horizontally snapping banner row of ad items, a
 * category list, a classify list and a quick-links list. Each list is backed by a field list that
 * its adapter receives. On first view creation, loadData fills each list from a cached JSON string
 * when one exists. It then sends a Volley request, except for quick links, which stop at a cache
 * hit. Each response is compared with the cache and, when it differs, overwrites both the cache
 * and the list. isBpType selects the category adapter, the numeric cache/URL type and the BP/WD
 * tab string. Categories start at no more than five and grow by five on each touch release of the
 * scroll view.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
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

import java.io.Serializable;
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
import org.valdara.ValdaraModule.ProductAdapter;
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

public class StoreFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    /**
     * These lists are passed to the adapters in initViews and afterwards only changed in place
     * with clear/add, each change followed by notifyDataSetChanged on the matching adapter.
     */
    private ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    private ArrayList<AdItem> adItems = new ArrayList<>();
    private ArrayList<AppClassifyItem> classifyItems = new ArrayList<>();
    private ArrayList<QuickLinksModel> quickLinks = new ArrayList<>();
    /**
     * isUserVisible mirrors the last setUserVisibleHint value. dataLoaded becomes true once
     * loadData passes its activity and network checks. Together they gate the retry paths in
     * setUserVisibleHint and the user event listener.
     */
    private boolean isUserVisible = false;
    private boolean dataLoaded = false;
    private boolean pendingLoad = false;

    /**
     * Set only in onCreateView. While it is still null, loadData returns early, for example when
     * setUserVisibleHint arrives before the view exists.
     */
    private MainActivity mainActivity;
    private RecyclerView categoryList;
    private RecyclerView recommendTitleList, classifyList;
    private RecyclerView quickLinksList;
    private RelativeLayout checkMoreClassifyLayout;

    private LinearLayoutManager categoryLayoutManager;
    private LinearLayoutManager classifyLayoutManager, recommendLayoutManager, quickLinksLayoutManager;
    private CategoryAdapter categoryAdapter;
    private ProductAdapter productAdapter;
    private AppTitleItemAdapter appTitleAdapter;
    private AppClassifyItemAdapter appClassifyAdapter;
    private AppQuickLinksAdapter appQuickLinksAdapter;

    private String logTag = "StoreFragment";
    // true: BP, false: WD
    private boolean isBpType = false;
    private boolean loadRequested = false;
    /**
     * The full category list. It is parsed from cache on the first touch release or replaced by a
     * changed server response. While it is null, the load-more step in the touch listener does
     * nothing.
     */
    private List<CategoryItem> cachedCategoryItems = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, wiring, receiver registration and the first load happen once. Later calls
        // reuse rootView, so lists and adapters keep their contents when the view is recreated.
        if (rootView == null) {
            mainActivity = (MainActivity)getActivity();
            rootView = inflater.inflate(R.layout.fragment_app, container, false);
            initViews(rootView);

            // If loadData returns early (no activity or no network), dataLoaded stays false, and
            // the event registered here or a later visibility change retries it.
            registerReceivers();
            loadData();
        }

        // A reused rootView may still be attached to its previous container. Android throws when a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        recommendTitleList = (RecyclerView) rootView.findViewById(R.id.rv_app_recommend_title);
        classifyList = (RecyclerView) rootView.findViewById(R.id.rv_app_classify);
        quickLinksList = (RecyclerView) rootView.findViewById(R.id.rv_app_quicklinks);
        categoryList = (RecyclerView) rootView.findViewById(R.id.rv_category_main);
        checkMoreClassifyLayout = (RelativeLayout) rootView.findViewById(R.id.app_check_more_classify);

        // The classify list uses a default vertical manager. The recommend row is horizontal, and
        // the LinearSnapHelper below makes a fling settle with one item snapped to the centre.
        classifyLayoutManager = new LinearLayoutManager(mainActivity);
        recommendLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        quickLinksLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        categoryLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);

        quickLinksList.setLayoutManager(quickLinksLayoutManager);
        categoryList.setLayoutManager(categoryLayoutManager);
        classifyList.setLayoutManager(classifyLayoutManager);
        recommendTitleList.setLayoutManager(recommendLayoutManager);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recommendTitleList);

        // Only one of productAdapter and categoryAdapter is created. This is why every update site
        // checks categoryAdapter first and then productAdapter for null. Both click handlers open
        // CheckMoreActivity.
        if (isBpType) {
            productAdapter = new ProductAdapter(mainActivity, categoryItems);
            categoryList.setAdapter(productAdapter);
            productAdapter.setListener(new ProductAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(String title, int position) {
                    Intent intent = new Intent(mainActivity, CheckMoreActivity.class);
                    // The value sent under the key id is the position the adapter reports for the
                    // clicked row, together with that row's title.
                    intent.putExtra("id", position);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
        } else {
            categoryAdapter = new CategoryAdapter(mainActivity, categoryItems);
            categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
                @Override
                public void onClick(String title, int position) {
                    Intent intent = new Intent(mainActivity, CheckMoreActivity.class);
                    intent.putExtra("id", position);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
            categoryList.setAdapter(categoryAdapter);
        }

        appClassifyAdapter = new AppClassifyItemAdapter(mainActivity.getApplicationContext(), classifyItems);
        appTitleAdapter = new AppTitleItemAdapter(mainActivity, adItems);
        appQuickLinksAdapter = new AppQuickLinksAdapter(quickLinks, mainActivity);

        classifyList.setAdapter(appClassifyAdapter);
        recommendTitleList.setAdapter(appTitleAdapter);
        quickLinksList.setAdapter(appQuickLinksAdapter);
        // Nested scrolling is turned off on every list so that the enclosing NestedScrollView does
        // the scrolling for the whole page.
        categoryList.setNestedScrollingEnabled(false);
        classifyList.setNestedScrollingEnabled(false);
        recommendTitleList.setNestedScrollingEnabled(false);
        quickLinksList.setNestedScrollingEnabled(false);

        // Adds spacing of 15 between banner items; the unit is set inside SpaceItemDecoration.
        recommendTitleList.addItemDecoration(new SpaceItemDecoration(15));

        checkMoreClassifyLayout.setOnClickListener(this);

        appClassifyAdapter.setListener(new AppClassifyItemAdapter.ClassifyClickListener() {
            @Override
            public void onItemClick(View view, int adapterPosition) {
                Intent intent = new Intent(mainActivity, ClassifyActivity.class);
                // adapterPosition indexes classifyItems directly, so the list must match what the
                // adapter shows. The item is cast to Serializable and passed whole to
                // ClassifyActivity.
                intent.putExtra("classifyItem", (Serializable) classifyItems.get(adapterPosition));
                startActivity(intent);
            }
        });

        appQuickLinksAdapter.setListener(new AppQuickLinksAdapter.QuickLinkClickListener() {
            @Override
            public void onClick(View itemView, int adapterPosition) {
                // Quick links open in the in-app web view, using the clicked model's title and URL
                // as extras.
                QuickLinksModel quickLinksModel = quickLinks.get(adapterPosition);
                Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                intent.putExtra("title", quickLinksModel.getTitle());
                intent.putExtra("url", quickLinksModel.getUrl());
                StoreFragment.this.startActivity(intent);
            }
        });

        final NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        // Each ACTION_UP on the scroll view may reveal more categories. The listener returns false
        // in every branch, so the scroll view still handles the touch itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int scrollY = scrollView.getScrollY();
                    // The cache is parsed only once, on the first release that finds it non-empty.
                    // A changed server response replaces cachedCategoryItems.
                    if (cachedCategoryItems == null &&
                            ValdaraApplication.getCacheManager() != null) {
                        // Uses the same key that loadCategoryItems writes: storeItem followed by
                        // 46, or by 77 when isBpType is true.
                        int type = 46;
                        if (isBpType) {
                            type = 77;
                        }
                        String cacheInfo = ValdaraApplication.getCacheManager().getString("storeItem" + type);
                        if (!TextUtils.isEmpty(cacheInfo)) {
                            cachedCategoryItems = JSON.parseArray(cacheInfo, CategoryItem.class);
                        }
                    }

                    // With no parsed list yet, for example an empty cache before any server reply,
                    // there is nothing to page in.
                    if (cachedCategoryItems == null) {
                        return false;
                    }

                    // All cached categories are already shown, so further releases do nothing.
                    if (categoryItems.size() == cachedCategoryItems.size()) {
                        return false;
                    }

                    // show five more cached categories on each release
                    int count = categoryItems.size() + 5;
                    // The list is rebuilt from the start of the cache rather than appended to, so
                    // it stays a prefix of cachedCategoryItems. Example with 12 cached: 5 shown
                    // gives count 10 and items 0–9. The next release gives count 15, and the bound
                    // check stops it at 12.
                    categoryItems.clear();
                    for (int i = 0; i < count; i++) {
                        if (i < cachedCategoryItems.size()) {
                            categoryItems.add(cachedCategoryItems.get(i));
                        }
                    }

                    // Only one of the two adapters exists (see isBpType), so this else-if notifies
                    // the one that is in use.
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    } else if (productAdapter != null) {
                        productAdapter.notifyDataSetChanged();
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtils.debug(logTag, " setUserVisibleHint = " + isVisibleToUser);
        if (isVisibleToUser && pendingLoad) {
            pendingLoad = false;
        }
        isUserVisible = isVisibleToUser;

        // Loads on becoming visible if nothing has loaded yet. Before onCreateView, mainActivity
        // is null, so loadData returns without setting dataLoaded and onCreateView performs the
        // load instead.
        if (!dataLoaded && isUserVisible) {
            loadData();
        }
    }

    private void registerReceivers() {
        recommendTitleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Registered with this fragment as owner. Only the four-argument onReceive acts: it
        // retries loadData when no load has gone through and the page is visible.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int seqNo, int resultCode, int eventId, Object object) {
                if (!dataLoaded && isUserVisible) {
                    loadData();
                }
            }
        });
    }

    /**
     * Both guards return without setting dataLoaded, which leaves the load to a later visibility
     * change or user event.
     */
    private void loadData() {
        if (mainActivity == null) {
            return;
        }

        if (!ValdaraApplication.getNetworkUtils().isNetworkAvailable(mainActivity.getApplicationContext())) {
            return ;
        }

        // Each loader queues its own independent request. dataLoaded is set once they are queued,
        // not when they answer, so a request that fails is not repeated by the visibility or event
        // paths.
        loadCategoryItems();
        loadAdItems();
        loadClassifyItems(isBpType ? "BP" : "WD", appClassifyAdapter);
        loadQuickLinks();
        dataLoaded = true;
    }

    private void loadQuickLinks() {
        // A cache hit fills the list and returns without contacting the server. The request below
        // runs only when QuickLinks is absent or empty, and its response is cached for the next
        // launch.
        if (ValdaraApplication.getCacheManager() != null) {
            String cacheInfo = ValdaraApplication.getCacheManager().getString("QuickLinks");
            if (!TextUtils.isEmpty(cacheInfo)) {
                List<QuickLinksModel> list = JSON.parseArray(cacheInfo, QuickLinksModel.class);
                quickLinks.addAll(list);
                appQuickLinksAdapter.notifyDataSetChanged();
                return;
            }
        }

        String quickLinksUrl = ValdaraApplication.getNetworkUtils().buildQuickUrl(1, 9);
        ValdaraArrayRequest request = new ValdaraArrayRequest(quickLinksUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                quickLinks.addAll(JSON.parseArray(array.toString(), QuickLinksModel.class));
                appQuickLinksAdapter.notifyDataSetChanged();

                if (ValdaraApplication.getCacheManager() != null) {
                    ValdaraApplication.getCacheManager().putString("QuickLinks", array.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error.toString() is wrapped in a try, so a failure while logging is logged at
                // info level instead of escaping the Volley callback.
                try {
                    LogUtils.error(logTag, error.toString());
                } catch (Exception e) {
                    LogUtils.info(logTag, "exception " + e);
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void loadCategoryItems() {
        // The value 46, or 77 when isBpType is true, serves both as the cache key suffix and as
        // the argument to buildAppsUrl.
        int type = 46;
        if (isBpType) {
            type = 77;
        }
        if (ValdaraApplication.getCacheManager() != null) {
            String cacheInfo = ValdaraApplication.getCacheManager().getString("storeItem" + type);
            // Cached data is shown at once, but the server request below still runs, unlike in
            // loadQuickLinks. cachedCategoryItems is not set here; the touch listener parses it
            // later.
            if (!TextUtils.isEmpty(cacheInfo)) {
                List<CategoryItem> list = JSON.parseArray(cacheInfo, CategoryItem.class);
                categoryItems.clear();
                // With more than five entries, exactly the first five are shown; otherwise all are
                // shown. For example, 8 cached shows items 0–4, and 3 cached shows all 3.
                if (list.size() > 5) {
                    categoryItems.add(list.get(0));
                    categoryItems.add(list.get(1));
                    categoryItems.add(list.get(2));
                    categoryItems.add(list.get(3));
                    categoryItems.add(list.get(4));
                } else {
                    categoryItems.addAll(list);
                }
                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                } else if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }

                if (list != null && list.size() > 0) {
                    LogUtils.debug(logTag, "not fetch storeItem from server");
                }
            }
        }
        String url = ValdaraApplication.getNetworkUtils().buildAppsUrl(type);
        LogUtils.debug(logTag, "url " + url);
        ValdaraApplication.getNetworkUtils().addRequest(new ValdaraArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        // Recomputed inside the callback from the current isBpType.
                        int type = 46;
                        if (isBpType) {
                            type = 77;
                        }
                        // The comparison is on raw JSON text. An identical string means the screen
                        // already reflects this data, and the handler returns. Any textual
                        // difference, even in ordering, counts as new data.
                        String cacheInfo = ValdaraApplication.getCacheManager().getString("storeItem" + type);
                        if (!TextUtils.isEmpty(cacheInfo)
                                && cacheInfo.equals(array.toString())) {
                            LogUtils.debug(logTag, "not need update");
                            return;
                        }
                        // On a change, the cache is overwritten, then cachedCategoryItems is
                        // replaced so the touch listener pages through the new list. The visible
                        // list is reset to at most the first five entries.
                        ValdaraApplication.getCacheManager().putString("storeItem" + type, array.toString());

                        List<CategoryItem> list = JSON.parseArray(array.toString(), CategoryItem.class);
                        cachedCategoryItems = list;
                        categoryItems.clear();
                        if (list.size() > 5) {
                            categoryItems.add(list.get(0));
                            categoryItems.add(list.get(1));
                            categoryItems.add(list.get(2));
                            categoryItems.add(list.get(3));
                            categoryItems.add(list.get(4));
                        } else {
                            categoryItems.addAll(list);
                        }

                        if (categoryAdapter != null) {
                            categoryAdapter.notifyDataSetChanged();
                        } else if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtils.error(logTag, "error = " + error.toString());
                    }
                }));
    }

    private void loadAdItems() {
        if (ValdaraApplication.getCacheManager() != null) {
            int type = 46;
            if (isBpType) {
                type = 77;
            }
            // Cached banners are read from storeAdItem plus the type and shown immediately; the
            // POST below still runs.
            String cacheInfo = ValdaraApplication.getCacheManager().getString("storeAdItem" + type);
            if (!TextUtils.isEmpty(cacheInfo)) {
                List<AdItem> list = JSON.parseArray(cacheInfo, AdItem.class);
                adItems.addAll(list);
                appTitleAdapter.notifyDataSetChanged();

                if (list != null && list.size() > 0) {
                    LogUtils.debug(logTag, "not fetch appAdItem from server");
                }
            }
        }
        // The POST body carries the user token and the same BP/WD tab string used by the other
        // requests.
        String adBody = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), isBpType ? "BP" : "WD");
        LogUtils.error(logTag, "app ad info url = " + NetworkUtils.adUrl);
        ValdaraApplication.getNetworkUtils().addRequest(new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, adBody, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                int type = 46;
                if (isBpType) {
                    type = 77;
                }
                LogUtils.error(logTag, "response " + array);

                // Uses the same raw-text comparison as the category response: identical JSON skips
                // the update, and otherwise both cache and list are replaced.
                String cacheInfo = ValdaraApplication.getCacheManager().getString("storeAdItem" + type);
                if (!TextUtils.isEmpty(cacheInfo)
                        && cacheInfo.equals(array.toString())) {
                    LogUtils.debug(logTag, "not need update");
                    return;
                }
                ValdaraApplication.getCacheManager().putString("storeAdItem" + type, array.toString());

                LogUtils.debug(logTag, " result = " + array.toString());
                List<AdItem> list = JSON.parseArray(array.toString(), AdItem.class);

                // The list is cleared before adding, so banners loaded earlier from cache are
                // replaced rather than duplicated.
                adItems.clear();
                adItems.addAll(list);
                appTitleAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(logTag, "error = " + error.toString());
            }
        }));
    }

    /**
     * tabType goes into the request body, while the cache keys still use the 46/77 type derived
     * from isBpType. itemAdapter is the adapter notified after each change.
     */
    private void loadClassifyItems(String tabType, final AppClassifyItemAdapter itemAdapter) {
        if (ValdaraApplication.getCacheManager() != null) {
            int type = 46;
            if (isBpType) {
                type = 77;
            }
            String cacheInfo = ValdaraApplication.getCacheManager().getString("storeClassifyItem" + type);
            if (!TextUtils.isEmpty(cacheInfo)) {
                List<AppClassifyItem> list = JSON.parseArray(cacheInfo, AppClassifyItem.class);
                classifyItems.addAll(list);

                // The server's total count is cached separately under totalStoreClassify plus the
                // type. When it is absent, total stays 0.
                Object object = ValdaraApplication.getCacheManager().getObject("totalStoreClassify" + type);
                int total = 0;
                if (object != null) {
                    total = (int) object;
                }

                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }

                // When the shown items equal the total, there is nothing more to open, so the
                // check-more entry is hidden. INVISIBLE keeps its space in the layout. For
                // example, 10 items of a total of 10 hides it, while 10 of 25 leaves it.
                if (classifyItems.size() == total) {
                    checkMoreClassifyLayout.setVisibility(View.INVISIBLE);
                }

                if (list != null && list.size() > 0) {
                    LogUtils.error(logTag, "not fetch appClassifyItem from server");
                }
            }
        }
        String classifyBody = ValdaraApplication.getNetworkUtils().buildFeedBody(CommonUtils.getUserToken(), tabType, 0, 10, 1);
        LogUtils.debug(logTag, "classify ad info url = " + NetworkUtils.classifyUrl);
        ValdaraApplication.getNetworkUtils().addRequest(new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.classifyUrl, classifyBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                LogUtils.debug(logTag, " result = " + object.toString());

                // JSONObject.get throws JSONException when list or total is missing, and a
                // non-integer total makes the cast throw. Both cases land in this catch and are
                // logged.
                try {
                    int type = 46;
                    if (isBpType) {
                        type = 77;
                    }

                    String cacheInfo = ValdaraApplication.getCacheManager().getString("storeClassifyItem" + type);
                    // If the list field's text equals the cached string, the handler returns
                    // before touching the cache, the count or the list.
                    if (!TextUtils.isEmpty(cacheInfo)
                            && cacheInfo.equals(object.get("list").toString())) {
                        LogUtils.debug(logTag, "not need update");
                        return;
                    }
                    ValdaraApplication.getCacheManager().putString("storeClassifyItem" + type, object.get("list").toString());

                    List<AppClassifyItem> list = JSON.parseArray(object.get("list").toString(), AppClassifyItem.class);
                    // The total is stored so that the cache path above can apply the same hide
                    // rule on the next launch.
                    int total = (int) object.get("total");
                    ValdaraApplication.getCacheManager().putObject("totalStoreClassify" + type, total);

                    classifyItems.clear();
                    classifyItems.addAll(list);
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                    }

                    if (classifyItems.size() == total) {
                        checkMoreClassifyLayout.setVisibility(View.INVISIBLE);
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
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_check_more_classify:
                // Opens the full classify list, passing a fixed title string and the same BP/WD
                // tab string used for the feed request.
                Intent intent = new Intent(mainActivity, CheckMoreClassifyActivity.class);
                intent.putExtra("title", "热门分类");
                intent.putExtra("type", isBpType ? "BP" : "WD");
                startActivity(intent);
                break;
        }
    }

    /**
     * Together with onPause, brackets this page for MobclickAgent page tracking under the logTag
     * name.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }
}
