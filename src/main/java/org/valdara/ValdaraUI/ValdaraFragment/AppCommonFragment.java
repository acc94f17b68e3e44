/*
 * Builds a vertical list of mixed rows (ads, per-category headers and content, hot-classify items,
 * quick links) from four separately loaded data sets. loadData first fills the four source lists
 * from the cache manager, then sends four asynchronous requests. Each callback replaces one list,
 * calls refreshItems to flatten all lists into the shared items list the adapter renders, and
 * writes the raw JSON back to the cache. Loading is started at first view creation, on becoming
 * visible, or on a user-info event. pageId, classifyKey and shouldLoad are read at load time, so
 * their setters must run before that.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.CategoryItem;
import org.valdara.ValdaraModel.QuickLinksModel;
import org.valdara.ValdaraModule.AppCommonAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class AppCommonFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private AppCommonAdapter adapter;
    /**
     * Flattened rows shown by the adapter; the adapter receives this same list instance, so
     * refreshItems clears and refills it instead of reassigning it.
     */
    private ArrayList<AppCommonItem> items = new ArrayList<>();
    /**
     * Source lists; each is replaced as a whole from cache or from its network response, and is
     * only read by refreshItems.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();
    private ArrayList<AdItem> ads = new ArrayList<>();
    private ArrayList<AppClassifyItem> classifies = new ArrayList<>();
    private ArrayList<QuickLinksModel> quickLinks = new ArrayList<>();

    private String logTag = "AppCommonFragment";

    /**
     * userVisible mirrors the last visibility hint. dataLoaded becomes true only once loadData
     * gets past its guards, which stops later hints and events from loading again.
     */
    private boolean userVisible = false;
    private boolean dataLoaded = false;
    private boolean needsRefresh = false;
    private View rootView;

    /**
     * Part of the ad, app and classify cache keys and of the apps URL; the quick-link key does not
     * use it.
     */
    private int pageId = 1;

    /**
     * Sent in the ad and classify request bodies and shown as the data of the hot-classify title
     * row.
     */
    private String classifyKey = "YY";
    private Activity activity;
    /**
     * When true, category content rows use TYPE_PRODUCT instead of TYPE_APP.
     */
    private boolean compactMode = false;

    /**
     * When false, the classify request is skipped, but cached classify data is still read and
     * shown by loadCache.
     */
    private boolean shouldLoad = true;

    public AppCommonFragment() {
        LogUtils.error(logTag, "AppCommonFragment new object");
    }

    public void setShouldLoad(boolean shouldLoad){
        this.shouldLoad = shouldLoad;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept for the fragment's lifetime, so inflation, list setup,
        // listener registration and the first load happen only once per instance.
        if( rootView == null ){

            activity = getActivity();

            rootView = inflater.inflate(R.layout.fragment_app_common, container, false);
            initRecyclerView(rootView);
            registerRefreshListener();

            // This call does not check userVisible. If there is no activity or network, loadData
            // returns without setting dataLoaded, so a later visibility hint or event retries it.
            loadData();
        }

        // A View can have only one parent; detaching the reused view from its old container
        // prevents an IllegalStateException when the new container adds it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initRecyclerView(View view){

        if( view == null ) return;

        recyclerView = (RecyclerView)view.findViewById(R.id.main_view);

        // The adapter is bound to items before any data exists; later loads only mutate items and
        // notify.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new AppCommonAdapter(activity, items );
        recyclerView.setAdapter(adapter);

        recyclerView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if( isVisibleToUser ){
            if( needsRefresh ){
                needsRefresh = false;
            }
        }
        userVisible = isVisibleToUser;

        if( !dataLoaded && userVisible ){
            loadData();
        }
    }

    private void registerRefreshListener(){


        // Registered with this fragment as owner. When the user-get-complete event arrives, the
        // load is retried only if it has not yet succeeded and the fragment is visible.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener(){

            @Override
            public void onReceive(int event, int arg, int obj, Object data) {

                if(!dataLoaded && userVisible ){
                    loadData();
                }

            }

            @Override
            public void onReceive(Message msg) {}
        });

    }

    /**
     * Each flag is set true when its request's callback runs, whether it succeeds or fails.
     */
    private boolean adLoaded = false;
    private boolean itemsLoaded = false;
    private boolean classifyLoaded = false;
    private boolean quickLinksLoaded = false;

    /**
     * The cache is read first so stored data appears at once. The network requests are
     * asynchronous, so dataLoaded is set right after dispatch, not after the responses arrive.
     */
    private void loadData(){

        if(   activity == null ) return;
        if( !ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) return;

        // The flags are true only while the cache is read, then cleared, so afterwards each one
        // turns true only through its own request callback.
        adLoaded = true;
        itemsLoaded = true;
        classifyLoaded = true;
        quickLinksLoaded = true;

        loadCache();

        adLoaded = false;
        itemsLoaded = false;
        classifyLoaded = false;
        quickLinksLoaded = false;

        loadAppItems();
        loadAdItems();
        if( shouldLoad ) {
            loadClassifyItems(classifyKey);
        }else{
            // No classify callback will run in this case, so the flag is marked done here.
            classifyLoaded = true;
        }
        loadQuickLinks();

        dataLoaded = true;
    }

    /**
     * Keys include pageId, e.g. pageId 2 reads "adItem2", "appItem2" and "classItem2"; a missing
     * or empty string leaves that list untouched. refreshItems runs even when nothing was cached.
     */
    private void loadCache(){

        if( ValdaraApplication.getCacheManager() == null ) return;

        String adData = ValdaraApplication.getCacheManager().getString("adItem"+pageId );
        String appData = ValdaraApplication.getCacheManager().getString("appItem"+pageId );
        String classifyData = ValdaraApplication.getCacheManager().getString("classItem"+pageId );
        String quickLinksData = ValdaraApplication.getCacheManager().getString("quicklink" );

        if( !TextUtils.isEmpty(adData) ){

            List<AdItem> tempList = JSON.parseArray( adData, AdItem.class);

            ads.clear();
            ads.addAll(tempList);
        }

        if( !TextUtils.isEmpty(appData) ){

            List<CategoryItem> tempList = JSON.parseArray( appData, CategoryItem.class);

            categories.clear();
            categories.addAll(tempList);
        }

        if( !TextUtils.isEmpty(classifyData) ){

            List<AppClassifyItem> tempList = JSON.parseArray( classifyData, AppClassifyItem.class);

            classifies.clear();
            classifies.addAll(tempList);
        }

        if( !TextUtils.isEmpty(quickLinksData) ){

            quickLinks.clear();
            List<QuickLinksModel> tempList = JSON.parseArray( quickLinksData, QuickLinksModel.class);
            quickLinks.addAll(tempList);
        }

        refreshItems();
    }

    /**
     * Row order: one ad row holding all ads plus a divider; two rows per category; a hot-classify
     * title followed by one row per item; a quick-link title followed by one row per link. For
     * example, 3 ads, 2 categories, no classifies and 4 links give 1+1+4+0+5 = 11 rows. It is
     * synchronized because both the cache path and every callback clear and refill the shared
     * items list.
     */
    public synchronized void refreshItems(){

        items.clear();

        if( ads.size() > 0 ){

            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_AD;
            item.datas.addAll(ads);

            items.add(item);

            AppCommonItem divider = new AppCommonItem();
            divider.TYPE = AppCommonItem.TYPE_DEVIDE_LINE;
            items.add(divider);

        }

        if( categories.size() > 0 ){

            for( CategoryItem category : categories ){

                // The header row and the content row both carry the same CategoryItem.
                AppCommonItem header = new AppCommonItem();
                header.TYPE = AppCommonItem.TYPE_APP_ClASSIFY;
                header.datas.add(category);
                items.add(header);

                AppCommonItem item = new AppCommonItem();
                item.TYPE = AppCommonItem.TYPE_APP;

                if( compactMode ){
                    item.TYPE = AppCommonItem.TYPE_PRODUCT;
                }
                item.datas.add(category);
                items.add(item);
            }
        }

        if( classifies.size() > 0 ){

            AppCommonItem hot_classify_header = new AppCommonItem();
            hot_classify_header.TYPE = AppCommonItem.TYPE_HOT_CLASSIFY_TITLE;
            hot_classify_header.datas.add(classifyKey);
            items.add(hot_classify_header);

            for( AppClassifyItem classify : classifies ){

                AppCommonItem item = new AppCommonItem();
                item.TYPE = AppCommonItem.TYPE_HOT_CLASSIFY;
                item.datas.add(classify);
                items.add(item);
            }
        }

        if( quickLinks.size() > 0 ){

            AppCommonItem quick_link_header = new AppCommonItem();
            quick_link_header.TYPE = AppCommonItem.TYPE_QUICK_LINK_TITLE;
            // A fixed title string is used here, unlike the hot-classify title, which shows
            // classifyKey.
            quick_link_header.datas.add("快速链接");
            items.add(quick_link_header);

            for( QuickLinksModel link : quickLinks ){

                AppCommonItem item = new AppCommonItem();
                item.TYPE = AppCommonItem.TYPE_QUICK_LINK;
                item.datas.add(link);
                items.add(item);
            }
        }

        // The whole list is redrawn, because rows are rebuilt from scratch each time.
        adapter.notifyDataSetChanged();
    }

    private void loadQuickLinks(){

        // The URL arguments are fixed and independent of pageId, and the cache key "quicklink" has
        // no page suffix, so every page shares the same stored links.
        String url = ValdaraApplication.getNetworkUtils().buildQuickUrl(1, 9);

        ValdaraArrayRequest req = new ValdaraArrayRequest( url , new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray result) {

                // The flag is set before the null check, so a null body still counts as finished
                // but leaves the list, display and cache unchanged.
                quickLinksLoaded = true;

                if (result == null) return;

                quickLinks.clear();
                List<QuickLinksModel> tempList = JSON.parseArray(result.toString(), QuickLinksModel.class);
                quickLinks.addAll(tempList);

                refreshItems();

                if( ValdaraApplication.getCacheManager() != null ){
                    // The raw array text is stored so that loadCache can parse it the same way
                    // later.
                    ValdaraApplication.getCacheManager().putString("quicklink", result.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    quickLinksLoaded = true;

                    // On failure the current lists, possibly filled from cache, are rendered
                    // again.
                    refreshItems();

                    LogUtils.error(logTag, error.toString());
                } catch (Exception e) {
                    LogUtils.info(logTag, "exception " + e);
                }
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(req);
    }

    private void loadAppItems() {

        // Plain GET whose URL depends on pageId; the result is a JSON array of categories.
        String url = ValdaraApplication.getNetworkUtils().buildAppsUrl(pageId);

        ValdaraArrayRequest req = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {

                itemsLoaded = true;

                if (result == null) return;

                List<CategoryItem> tempList = JSON.parseArray(result.toString(), CategoryItem.class);
                categories.clear();
                categories.addAll(tempList);

                refreshItems();

                if( ValdaraApplication.getCacheManager() != null ){
                    ValdaraApplication.getCacheManager().putString("appItem"+pageId, result.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                itemsLoaded = true;
                refreshItems();

                LogUtils.error(logTag, "error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(req);
    }

    private void loadAdItems() {

        // The POST body carries the user token and classifyKey, but the result is cached only
        // under pageId.
        String infoJson = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), classifyKey);
        LogUtils.debug(logTag, "app ad info = " + infoJson.toString() + "url = " + NetworkUtils.adUrl);

        ValdaraArrayRequest req = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, infoJson, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {

                adLoaded = true;

                if (result == null) return;

                LogUtils.debug(logTag, " result = " + result.toString());

                List<AdItem> tempList = JSON.parseArray(result.toString(), AdItem.class);
                ads.clear();
                ads.addAll(tempList);

                refreshItems();

                if( ValdaraApplication.getCacheManager() != null ){
                    ValdaraApplication.getCacheManager().putString("adItem"+pageId, result.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                 adLoaded = true;
                 refreshItems();

                LogUtils.error(logTag, "error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(req);
    }

    private void loadClassifyItems(String classify) {

        // The paging-style arguments are fixed, so at most the batch the server returns for this
        // body is shown.
        String infoJson = ValdaraApplication.getNetworkUtils().buildFeedBody(CommonUtils.getUserToken(), classify, 0, 10 ,1);
        LogUtils.debug(logTag, "classify ad info = " + infoJson.toString() + "url = " + NetworkUtils.classifyUrl);

        ValdaraObjectRequest req = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.classifyUrl, infoJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {

                LogUtils.debug(logTag, " hot classify result = " + result.toString());

                // JSONObject.get throws when "list" is absent; the catch below logs that, leaving
                // classifies and the display unchanged.
                try {

                    classifyLoaded = true;

                    if (result == null || result.get("list") == null ) return;

                    List<AppClassifyItem> tempList = JSON.parseArray(result.get("list").toString(), AppClassifyItem.class);
                    classifies.clear();
                    classifies.addAll(tempList);

                    refreshItems();

                    if( ValdaraApplication.getCacheManager() != null ){
                        // Only the "list" array is cached, matching the array format loadCache
                        // parses for classItem keys.
                        ValdaraApplication.getCacheManager().putString("classItem"+pageId, result.get("list").toString());
                    }

                } catch (Exception e) {
                    LogUtils.info(logTag, "exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                classifyLoaded = true;

                LogUtils.debug(logTag, "error = " + error.toString());
                refreshItems();
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(req);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must be set before loading, since it chooses the apps URL and three cache keys.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * Must be set before loading, since it is read when the ad and classify request bodies are
     * built.
     */
    public void setClassifyKey(String classifyKey) {
        this.classifyKey = classifyKey;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
