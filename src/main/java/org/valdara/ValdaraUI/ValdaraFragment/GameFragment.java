/*
 * Builds a tab screen of four lists (a horizontally snapping banner row, a classify list, a
 * quick-link list and a category list), filling each first from the application's cache manager
 * and then from the server through Volley requests. The view is inflated once and kept in
 * rootView, so later onCreateView calls only detach it from its old parent and return it. Loading
 * starts in loadAllData, which acts once, and only while mainActivity is set and the network is
 * available; it is tried again when the page becomes visible or when MSG_USER_GET_COMPLETE arrives
 * while visible. Category rows are shown five at a time: five on load, then five more from
 * cachedCategories on each touch release in the scroll view. Taps on list items open other
 * activities, passing the tapped item's data as extras.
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
import android.widget.TextView;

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

public class GameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept for the fragment's whole life, so views, adapters, listeners and loaded data survive
     * when the pager destroys and re-creates the fragment's view.
     */
    private View rootView;
    private RecyclerView recommendTitleList;
    private RecyclerView classifyList;
    private RecyclerView quickLinksList;
    private RecyclerView categoryList;
    private RelativeLayout checkMoreClassifyLayout;

    private LinearLayoutManager horizontalLayoutManager;
    private LinearLayoutManager classifyLayoutManager;
    private LinearLayoutManager quickLinksLayoutManager;
    private LinearLayoutManager categoryLayoutManager;

    private CategoryAdapter categoryAdapter;
    private AppQuickLinksAdapter quickLinksAdapter;
    private AppTitleItemAdapter titleAdapter;
    private AppClassifyItemAdapter classifyAdapter;

    private MainActivity mainActivity;

    /**
     * The four lists below are passed to the adapters built in initViews; each load changes them
     * in place and then calls notifyDataSetChanged on the matching adapter.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
    private ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private ArrayList<AppClassifyItem> classifyItems = new ArrayList<AppClassifyItem>();
    private List<QuickLinksModel> quickLinks = new ArrayList<>();

    private TextView checkMoreText;

    private boolean refreshPending = false;
    private String tag = "GameFragment";
    /**
     * Mirrors the last value given to setUserVisibleHint; loadAllData is retried only while this
     * is true.
     */
    private boolean visibleToUser = false;
    /**
     * Set as soon as the four requests are queued, not when they succeed, so later visibility
     * changes or user events do not send them again.
     */
    private boolean dataLoaded = false;
    private boolean categoriesLoaded = false;

    /**
     * The full category list, of which categories holds only a prefix. It stays null until the
     * first touch release after the "gameItem" cache is filled, or until a category response
     * arrives, whichever comes first.
     */
    private List<CategoryItem> cachedCategories = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, view setup and the first load happen only for the first view request;
        // mainActivity must be set before initViews, which uses it as the context for layout
        // managers and adapters.
        if (rootView == null) {
            mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_game,container,false);
            initViews(rootView);
            registerListeners();
            loadAllData();
        }
        // A View can have only one parent, and adding one that still has a parent throws, so the
        // reused rootView is removed from the container it was last attached to.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Before onCreateView has run, mainActivity is null and loadAllData does nothing, so a
        // hint that arrives early just records visibility; the onCreateView call loads instead.
        if (!dataLoaded && visibleToUser) {
            loadAllData();
        }
    }
    /**
     * Looks up the views, gives each list a linear layout manager and an adapter over its backing
     * list, and wires the click and touch listeners. It relies on mainActivity being set.
     */
    private void initViews(View rootView) {
        checkMoreClassifyLayout = (RelativeLayout)rootView.findViewById(R.id.geam_check_more_classify);
        recommendTitleList = (RecyclerView)rootView.findViewById(R.id.rv_app_recommend_title);
        classifyList = (RecyclerView)rootView.findViewById(R.id.rv_app_classify);
        quickLinksList = (RecyclerView)rootView.findViewById(R.id.rv_game_quicklinks);
        categoryList = (RecyclerView)rootView.findViewById(R.id.rv_category_main);
        checkMoreText = (TextView)rootView.findViewById(R.id.tx_check_more_class);

        classifyLayoutManager = new LinearLayoutManager(mainActivity);
        horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        quickLinksLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        categoryLayoutManager
                = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);

        classifyList.setLayoutManager(classifyLayoutManager);
        recommendTitleList.setLayoutManager(horizontalLayoutManager);
        quickLinksList.setLayoutManager(quickLinksLayoutManager);
        categoryList.setLayoutManager(categoryLayoutManager);

        // Makes the horizontal banner row settle with one item centred after a fling instead of
        // stopping between items.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recommendTitleList);

        categoryAdapter = new CategoryAdapter(mainActivity, categories);
        classifyAdapter = new AppClassifyItemAdapter(mainActivity.getApplicationContext(),classifyItems);
        titleAdapter = new AppTitleItemAdapter(mainActivity, ads);
        quickLinksAdapter = new AppQuickLinksAdapter(quickLinks, mainActivity);

        categoryList.setAdapter(categoryAdapter);
        classifyList.setAdapter(classifyAdapter);
        recommendTitleList.setAdapter(titleAdapter);
        quickLinksList.setAdapter(quickLinksAdapter);

        // All four lists sit inside a NestedScrollView; turning off their own nested scrolling
        // lets the outer view scroll the whole page as one.
        categoryList.setNestedScrollingEnabled(false);
        classifyList.setNestedScrollingEnabled(false);
        recommendTitleList.setNestedScrollingEnabled(false);
        quickLinksList.setNestedScrollingEnabled(false);

        recommendTitleList.addItemDecoration(new SpaceItemDecoration(15));

        checkMoreClassifyLayout.setOnClickListener(this);

        classifyAdapter.setListener(new AppClassifyItemAdapter.ClassifyClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mainActivity, ClassifyActivity.class);
                // position indexes classifyItems, the same list the classify adapter was built
                // over, so the item passed matches the tapped row.
                intent.putExtra("classifyItem", classifyItems.get(position));
                startActivity(intent);
            }
        });

        quickLinksAdapter.setListener(new AppQuickLinksAdapter.QuickLinkClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The link's title and URL are handed to the web view activity as the "title" and
                // "url" extras.
                QuickLinksModel quickLink = quickLinks.get(position);
                Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                intent.putExtra("title", quickLink.getTitle());
                intent.putExtra("url", quickLink.getUrl());
                startActivity(intent);
            }
        });
        categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onClick(String title,int id) {
                // The category's id and title arrive from the adapter's callback rather than from
                // the categories list.
                Intent intent = new Intent(mainActivity, CheckMoreActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });


        final NestedScrollView scrollView
                = (NestedScrollView)rootView.findViewById(R.id.scrollview);
        // Each finished touch reveals up to five more cached categories
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        int scrollY = scrollView.getScrollY();

                        // The full cached category list is parsed once, on the first touch release
                        // after the cache is filled. After that it is not re-read; a later network
                        // response that rewrites "gameItem" replaces it directly.
                        if (cachedCategories == null && ValdaraApplication.getCacheManager() != null) {
                            String result = ValdaraApplication.getCacheManager().getString("gameItem");

                            if (!TextUtils.isEmpty(result)) {
                                cachedCategories = JSON.parseArray(result, CategoryItem.class);
                            }
                        }
                        if (cachedCategories != null) {

                            // Once every cached category is shown there is nothing to add, and the
                            // touch passes through untouched.
                            if (categories.size() == cachedCategories.size()) return false;
                            // Grows the prefix by five and rebuilds categories from
                            // cachedCategories. With 5 shown and 12 cached, one release shows 10,
                            // the next shows 12 because the loop skips indices past the end, and
                            // further releases stop at the size check above.
                            int visibleItemCount = categories.size() + 5;
                            categories.clear();
                            for (int i = 0; i < visibleItemCount; i++) {
                                if (i < cachedCategories.size()) {
                                    categories.add(cachedCategories.get(i));
                                }
                            }
                            categoryAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still handles
                // the touch and scrolls normally.
                return false;
            }
        });
    }

    private void registerListeners() {
        recommendTitleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // When the user-fetch-complete message arrives, the four-argument onReceive retries
        // loadAllData under the same visibility condition as setUserVisibleHint; the Message form
        // does nothing.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message message) {

            }

            @Override
            public void onReceive(int msgCode, int hashcode, int arg1, Object param) {
                if (!dataLoaded && visibleToUser) {
                    loadAllData();
                }
            }
        });
    }

    private void loadAllData() {
        // Needs mainActivity for the network check's context, which is why calls made before
        // onCreateView do nothing.
        if (!dataLoaded && (mainActivity != null) && ValdaraApplication.getNetworkUtils().isNetworkAvailable(mainActivity.getApplicationContext())) {
            // The four loaders each show cached data at once and queue their own request; their
            // responses arrive independently and in any order.
            loadCategories();
            loadAds();
            loadClassifyItems("YX", classifyAdapter);
            loadQuickLinks();
            dataLoaded = true;
        }
    }

    /**
     * Shows the first five cached categories at once, then always requests the full list; the
     * response updates the cache, cachedCategories and the shown prefix.
     */
    private void loadCategories() {
        String url = ValdaraApplication.getNetworkUtils().buildAppsUrl(2);
        LogUtils.debug(tag, "url = " + url);

        if (ValdaraApplication.getCacheManager() != null) {
            String result = ValdaraApplication.getCacheManager().getString("gameItem");

            if (!TextUtils.isEmpty(result)) {

                List<CategoryItem> list = JSON.parseArray(result, CategoryItem.class);
                categories.clear();
                // Only a five-item prefix is shown at first; the touch listener reveals the rest.
                // With 8 cached items 5 are shown, with 3 all 3 are shown, and with exactly 5 the
                // addAll branch gives the same five.
                if (list.size() > 5) {
                    categories.add(list.get(0));
                    categories.add(list.get(1));
                    categories.add(list.get(2));
                    categories.add(list.get(3));
                    categories.add(list.get(4));
                } else {
                    categories.addAll(list);
                }
                categoryAdapter.notifyDataSetChanged();

                int length = 0;
                if (list != null) {
                    length = list.size();
                }
                if (length > 0) {
                    LogUtils.debug(tag, "not fetch gameItem from server");
                }

            }
        }

        ValdaraArrayRequest request = new ValdaraArrayRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {

                    public void onResponse(JSONArray response) {
                        handleResponse(response);
                    }
                    public void handleResponse(JSONArray response) {


                        // An identical response ends here, leaving the shown rows and
                        // cachedCategories as they were, so the prefix already revealed by touch
                        // releases is kept.
                        String oldResult = ValdaraApplication.getCacheManager().getString("gameItem");
                        if (!TextUtils.isEmpty(oldResult)) {
                            if (oldResult.equals(response.toString())) {
                                LogUtils.debug(tag, "not need update");
                                return;
                            }
                        }
                        // The raw response text is stored so the next comparison and the touch
                        // listener see exactly what the server sent.
                        ValdaraApplication.getCacheManager().putString("gameItem", response.toString());

                        List<CategoryItem> list = JSON.parseArray(response.toString(),  CategoryItem.class);
                        // Replacing cachedCategories resets revealing to the new list: categories
                        // drops back to at most five rows, and later touch releases grow from
                        // there.
                        cachedCategories = list;

                        LogUtils.debug(tag, " result = " + response.toString());
                        categories.clear();
                        if (list.size() > 5) {
                            categories.add(list.get(0));
                            categories.add(list.get(1));
                            categories.add(list.get(2));
                            categories.add(list.get(3));
                            categories.add(list.get(4));
                        } else {
                            categories.addAll(list);
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtils.error(tag, "error = " + error.toString());
                    }
                }
        );
        ValdaraApplication.getNetworkUtils().addRequest(request);

    }
    
    /**
     * Cached ads are appended to ads at once; a changed network response then clears ads and
     * replaces them with the new list.
     */
    private void loadAds() {

        if (ValdaraApplication.getCacheManager() != null) {
            String result = ValdaraApplication.getCacheManager().getString("gameAdItem");

            if (!TextUtils.isEmpty(result)) {
                List<AdItem> list = JSON.parseArray(result, AdItem.class);
                ads.addAll(list);
                titleAdapter.notifyDataSetChanged();

                int length = 0;
                if (list != null) {
                    length = list.size();
                }
            }
        }

        // The request body carries the user token and the tab "YX".
        String info = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "YX");

        LogUtils.debug(tag, "game ad info = " + info.toString() + "url = " + NetworkUtils.adUrl);

        ValdaraArrayRequest request = new ValdaraArrayRequest(
                Request.Method.POST,
                NetworkUtils.adUrl,
                info,
                new Response.Listener<JSONArray>() {

                    public void onResponse(JSONArray response) {
                        handleResponse(response);
                    }
                    public void handleResponse(JSONArray response) {
                        // A response identical to the cached text changes nothing, so the cached
                        // ads already shown stay.
                        String oldResult = ValdaraApplication.getCacheManager().getString("gameAdItem");
                        if (!TextUtils.isEmpty(oldResult)) {
                            if (oldResult.equals(response.toString())) {
                                LogUtils.debug(tag, "not need update");
                                return;
                            }
                        }
                        ValdaraApplication.getCacheManager().putString("gameAdItem", response.toString());
                        LogUtils.debug(tag, " result = " + response.toString());
                        List<AdItem> list = JSON.parseArray(response.toString(),  AdItem.class);
                        ads.clear();
                        ads.addAll(list);
                        titleAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        LogUtils.debug(tag, "error = " + error.toString());
                    }
                }
        );
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
    
    /**
     * Shows cached classify items and hides the "check more" text when their count equals the
     * stored total, then requests a fresh list; a changed response replaces the items and stores
     * its total.
     */
    private void loadClassifyItems(String tab, final AppClassifyItemAdapter classifyItemAdapter) {
        if (ValdaraApplication.getCacheManager() != null) {
            String result = ValdaraApplication.getCacheManager().getString("gameClassifyItem");

            if (!TextUtils.isEmpty(result)) {
                List<AppClassifyItem> list = JSON.parseArray(result, AppClassifyItem.class);
                classifyItems.addAll(list);
                int total = 0;
                // The total is stored as an Integer object under its own key; without a stored
                // value total stays 0.
                Integer value = (Integer) ValdaraApplication.getCacheManager().getObject("totalGameClassify");
                if (value != null) {
                    total = value;
                }
                if (classifyItemAdapter != null) {
                    classifyItemAdapter.notifyDataSetChanged();
                }
                // With a stored total of 25 and 10 cached items the text stays visible; with 8 of
                // 8 it is hidden, as the list is already complete.
                if (classifyItems.size() == total) {
                    checkMoreText.setVisibility(View.INVISIBLE);
                }

                int length = 0;
                if (list != null) {
                    length = list.size();
                }
            }
        }

        String info = ValdaraApplication.getNetworkUtils().buildFeedBody(
                CommonUtils.getUserToken(), tab, 0, 10, 1);

        LogUtils.debug(tag, "classify ad info = " + info.toString() + "url = " + NetworkUtils.classifyUrl);

        ValdaraObjectRequest request = new ValdaraObjectRequest(
                Request.Method.POST,
                NetworkUtils.classifyUrl,
                info,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                    public void handleResponse(JSONObject response) {
                        // JSON lookups and the Integer cast below can throw; any exception is only
                        // logged, leaving whatever part of the update has run so far in place.
                        try {

                            String oldResult = ValdaraApplication.getCacheManager().getString("gameClassifyItem");
                            if (!TextUtils.isEmpty(oldResult)) {
                                // Only the "list" field is compared and cached as text, so a
                                // response whose list matches the cache ends here without storing
                                // its "total".
                                if (oldResult.equals(response.get("list").toString())) {
                                    LogUtils.debug(tag, "not need update");
                                    return;
                                }
                            }
                            ValdaraApplication.getCacheManager().putString("gameClassifyItem", response.get("list").toString());

                            List<AppClassifyItem> list = JSON.parseArray(response.get("list").toString(),  AppClassifyItem.class);

                            classifyItems.clear();
                            classifyItems.addAll(list);
                            // The cast succeeds only when the parsed "total" value is an Integer;
                            // any other type throws and is caught below, after classifyItems has
                            // already been replaced.
                            int total = (int)response.get("total");
                            ValdaraApplication.getCacheManager().putObject("totalGameClassify", total);

                            // The adapter comes in as a parameter; the null check keeps the
                            // backing list updated even when no adapter is passed.
                            if (classifyItemAdapter != null) {
                                classifyItemAdapter.notifyDataSetChanged();
                            }
                            if (classifyItems.size() == total) {
                                checkMoreText.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            LogUtils.info(tag, "exception " + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public void onClick(View view) {
        // Only the classify "check more" layout is registered with this listener; its case
        // replaces this intent with one for the classify overview of tab "YX".
        Intent intent = new Intent(mainActivity, CheckMoreActivity.class);

        switch (view.getId()) {
            case R.id.geam_check_more_classify:
                intent = new Intent(mainActivity, CheckMoreClassifyActivity.class);
                intent.putExtra("title","热门分类");
                intent.putExtra("type", "YX");
                startActivity(intent);
                break;
        }
    }

    /**
     * Unlike the other loaders, a non-empty "QuickLinks" cache returns early, so the server is
     * asked for quick links only when nothing is cached.
     */
    private void loadQuickLinks() {
        String key = "QuickLinks";
        if (ValdaraApplication.getCacheManager() != null) {
            String result = ValdaraApplication.getCacheManager().getString(key);
            if (!TextUtils.isEmpty(result)) {
                List<QuickLinksModel> list = JSON.parseArray(result, QuickLinksModel.class);
                quickLinks.addAll(list);
                quickLinksAdapter.notifyDataSetChanged();
                return;
            }
        }
        int type = 1;
        int position = 9;
        String url = ValdaraApplication.getNetworkUtils().buildQuickUrl(type, position);
        LogUtils.debug(tag, url);
        ValdaraArrayRequest request = new ValdaraArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    public void onResponse(JSONArray response) {
                        handleResponse(response);
                    }
                    public void handleResponse(JSONArray response) {
                        LogUtils.debug(tag, "onResponse: " + response.toString());
                        if (ValdaraApplication.getCacheManager() != null) {
                            // The cache manager is null-checked before writing, and the parsed
                            // links are appended to quickLinks.
                            ValdaraApplication.getCacheManager().putString(key, response.toString());
                        }
                        quickLinks.addAll(JSON.parseArray(response.toString(), QuickLinksModel.class));
                        quickLinksAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.error(tag, error.toString());
                    }
                }
        );
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        // The category adapter's pages are released only when MainActivity's refresh flag is set
        // and this fragment is both marked visible and reported visible; the flag is cleared first
        // so it is acted on once.
        if (mainActivity.isRefreshHolder() && visibleToUser && isFragmentVisible()) {
            mainActivity.setRefreshHolder(false);
            categoryAdapter.releasePages();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Page start and end are logged as a pair under the fragment's tag, matching onResume.
        MobclickAgent.onPageEnd(tag);
    }
}
