/*
 * Builds a store page as one RecyclerView list from several sections that the server sends
 * separately. loadData starts the requests without waiting on any of them. Each callback updates
 * its own list or map, sets its loaded flag and usually calls refreshAdapter, which clears items
 * and rebuilds every row from whatever section data is present, then notifies MallCommonAdapter.
 * Category 77 (ALL_CATEGORY_ID) adds a fixed local menu and middle ads, while other categories
 * fetch their child categories. Pull-to-refresh resets the flags and reloads everything, and
 * load-more asks for the next page of recommended products.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ChoosenGroupItem;
import org.valdara.ValdaraModel.EntertainItem;
import org.valdara.ValdaraModel.MallMenuItem;
import org.valdara.ValdaraModule.MallCommonAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.AllClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PetroleumActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PhoneBillActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SpecialColumnActivity;
import org.valdara.ValdaraUI.ValdaraActivity.VeeStoreWalletActivity;
import org.valdara.ValdaraUI.ValdaraActivity.VideoMemberActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class MallFragment extends BaseFragment {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private MallCommonAdapter adapter;
    private String logTag = "MallFragment";
    /**
     * This is the row list handed to MallCommonAdapter; refreshAdapter refills this same list
     * before calling notifyDataSetChanged.
     */
    private ArrayList<AppCommonItem> items = new ArrayList<>();
    private com.ajguan.library.EasyRefreshLayout refreshLayout = null;
    private ArrayList<AdItem> topAds = new ArrayList<>();
    private ArrayList<MallMenuItem> menuItems = new ArrayList<>();
    private ArrayList<AdItem> middleAds = new ArrayList<>();
    private ArrayList<EntertainItem> entertainItems = new ArrayList<>();
    private ArrayList<ChoosenGroupItem> groupItems = new ArrayList<>();
    /**
     * Set from the selection response's "data" object only while that object has a non-empty
     * "list"; null hides the selection rows.
     */
    private JSONObject selectedProduct = null;
    /**
     * Filled by loadCategories and shown as a category row when menuItems is empty.
     */
    List<AllClassifyActivity.MenuItem> categoryItems = new ArrayList<>();
    private ArrayList<AppItem> recommendItems = new ArrayList<>();
    /**
     * Each request's callbacks set its flag on success and on failure, and onRefreshing clears
     * them all before reloading.
     */
    private boolean topAdLoaded = false;
    private boolean menuLoaded = false;
    private boolean middleAdLoaded = false;
    private boolean productsLoaded = false;
    private boolean selectionLoaded = false;
    private boolean chosenLoaded = false;
    private boolean recommendLoaded = false;
    /**
     * Defaults to 1; setCategoryId must be called before the first onCreateView, because findViews
     * passes it to the adapter and every request sends it.
     */
    private int categoryId = 1;
    private final int ALL_CATEGORY_ID = 77;
    private boolean refreshPending = false;

    public void setLoadCategoryOnCreate(boolean loadCategoryOnCreate) {
        this.loadCategoryOnCreate = loadCategoryOnCreate;
    }

    /**
     * When false, loadData skips the child-category request.
     */
    private boolean loadCategoryOnCreate = true;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Sent with the top-ads request and copied onto the leading item of the category row.
     */
    private String tab = "BP";
    private String categoryName = null;
    /**
     * These maps feed the section title rows and are filled from the "title" and "subTitle" fields
     * of the responses; they keep old values when a later response lacks a key.
     */
    HashMap<String, String> selectionInfo = new HashMap<>();
    HashMap<String, String> categoryInfo = new HashMap<>();
    HashMap<String, String> chosenInfo = new HashMap<>();
    HashMap<String, String> recommendInfo = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Data is loaded only when the view is first created, so showing the cached view again
        // does not refetch.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(
                    R.layout.fragment_listview, container, false);
            findViews(rootView);
            loadData();
        }

        // The cached view must leave its old container before it is returned, because a view can
        // have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MallCommonAdapter(context, items, categoryId);
        recyclerView.setAdapter(adapter);

        refreshLayout = (EasyRefreshLayout) rootView.findViewById(R.id.news_refresh_layout);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                topAdLoaded = false;
                menuLoaded = false;
                middleAdLoaded = false;
                selectionLoaded = false;
                chosenLoaded = false;
                productsLoaded = false;
                recommendLoaded = false;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Pages are taken to hold 10 items, so a remainder means the last page came back
                // short and no more are requested; for example, 25 items stops here.
                if (recommendItems.size() % 10 > 0) {
                    refreshLayout.loadMoreComplete();
                    return;
                }
                // For example, 20 items gives page 3. An empty list gives page 1, which
                // loadRecommend treats as a fresh load that clears the list first.
                int pageIndex = (recommendItems.size() / 10) + 1;
                loadRecommend(pageIndex);
            }
        });
    }

    private void loadData() {

        // initMenu builds its items with no request, so refreshAdapter already runs once before
        // any response arrives.
        if (ALL_CATEGORY_ID == categoryId) {
            initMenu();
            loadMiddleAds();
        }

        loadTopAds();
        loadSelection();
        loadChosen();
        loadRecommend(1);
        // loadCategories also returns early for ALL_CATEGORY_ID, so that category never sends this
        // request.
        if (loadCategoryOnCreate) {
            loadCategories();
        }
    }

    /**
     * Rebuilds the whole list each time in a fixed order: banner, menu or category row, middle
     * ads, selection, entertainment, chosen groups with a divider, then recommendations. It calls
     * refreshComplete on every pass, which ends the pull-to-refresh animation.
     */
    public synchronized void refreshAdapter() {
        if (ALL_CATEGORY_ID == categoryId) {
            if (!topAdLoaded
                    || !menuLoaded
                    || !productsLoaded
                    || !chosenLoaded
                    || !middleAdLoaded
                    || !selectionLoaded
                    || !recommendLoaded) {
                // sections still loading do not hold back the refresh
            }
        } else {
            if (!topAdLoaded
                    || !chosenLoaded
                    || !selectionLoaded
                    || !recommendLoaded) {
                // sections still loading do not hold back the refresh
            }
        }
        // Called even while other sections are pending, so the refresh spinner stops after the
        // first response.
        refreshLayout.refreshComplete();
        items.clear();

        if (topAds.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_BANNER;
            item.datas.addAll(topAds);
            items.add(item);
        }

        if (menuItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_MENU;
            item.datas.addAll(menuItems);
            items.add(item);
        } else if (categoryItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MENU_ITEM;
            item.datas.addAll(categoryItems);
            AllClassifyActivity.MenuItem carefullySelectedItem = new AllClassifyActivity.MenuItem();
            carefullySelectedItem.name = categoryName;
            carefullySelectedItem.id = categoryId;
            carefullySelectedItem.tab = tab;
            // A synthetic item for the current category (categoryName, categoryId, tab) goes at
            // index 0, ahead of the child categories.
            item.datas.add(0, carefullySelectedItem);
            items.add(item);
        }

        if (middleAds.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_TOUTIAO;
            item.datas.addAll(middleAds);
            items.add(item);
        }

        // The selection adds two rows: a title row holding selectionInfo, then one row holding the
        // product object.
        if (null != selectedProduct) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_TITLE_BUTTOM;
            item.datas.add(selectionInfo);
            items.add(item);

            item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_SELECT;
            item.datas.add(selectedProduct);
            items.add(item);
        }

        // Entertainment adds a title row with categoryInfo followed by a single row that holds
        // every entertainment item.
        if (entertainItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_TITLE_MORE;
            item.datas.add(categoryInfo);
            items.add(item);

            item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_ENTERTAIN;
            item.datas.addAll(entertainItems);
            items.add(item);
        }

        // A group with no children gets no rows at all, not even a title. The others get a title
        // row and then rows of up to three children; for example, 7 children give rows of 3, 3 and
        // 1.
        if (groupItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_TITLE;
            item.datas.add(chosenInfo);
            items.add(item);
            int index;
            for (ChoosenGroupItem groupItem : groupItems) {
                List childItems = groupItem.getList();
                if (null == childItems || childItems.size() == 0) {

                } else {
                    AppCommonItem appItem = new AppCommonItem();
                    appItem.TYPE = AppCommonItem.TYPE_HOT_CLASSIFY_TITLE;
                    appItem.datas.add(groupItem);
                    items.add(appItem);

                    // 每次获取3个数据
                    if (childItems != null && childItems.size() > 0) {
                        index = 0;
                        while (index < childItems.size()) {
                            appItem = new AppCommonItem();
                            appItem.TYPE = AppCommonItem.TYPE_HOT_CLASSIFY;
                            if (index < childItems.size())
                                appItem.datas.add(childItems.get(index++));
                            if (index < childItems.size())
                                appItem.datas.add(childItems.get(index++));
                            if (index < childItems.size())
                                appItem.datas.add(childItems.get(index++));
                            items.add(appItem);
                        }
                    }
                }
            }

            // One divider follows all the groups, and only when groupItems is non-empty.
            item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_DEVIDE_LINE;
            items.add(item);

        }
        if (recommendItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_MALL_TITLE_LINE;
            item.datas.add(recommendInfo);
            items.add(item);

            // Recommendations are packed two per row; for example, 5 items give rows of 2, 2 and
            // 1.
            int index = 0;
            while (index < recommendItems.size()) {
                AppCommonItem appItem = new AppCommonItem();
                appItem.TYPE = AppCommonItem.TYPE_MALL_RECOMEND;
                if (index < recommendItems.size()) {
                    appItem.datas.add(recommendItems.get(index++));
                }
                if (index < recommendItems.size()) {
                    appItem.datas.add(recommendItems.get(index++));
                }
                items.add(appItem);
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces categoryItems with the "data" array of the response. A null response or a missing
     * array leaves the old list in place, null entries are skipped, and a missing categoryId reads
     * as 0 through optInt.
     */
    public void loadCategories() {
        if (categoryId == ALL_CATEGORY_ID) {
            return;
        }
        String url = NetworkUtils.storeUrl + "/store/category/child/info";
        HashMap<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("userToken", CommonUtils.getUserToken());
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getCategory  categoryid " + categoryId + " " + response);
                if (response == null) {
                    return;
                }
                JSONArray datas = response.optJSONArray("data");
                if (datas == null) {
                    return;
                }
                categoryItems.clear();
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject data = datas.optJSONObject(i);
                    if(data == null){
                        continue;
                    }
                    AllClassifyActivity.MenuItem item = new AllClassifyActivity.MenuItem();
                    item.id = data.optInt("categoryId");
                    item.name = data.optString("categoryName");
                    item.imgUrl = data.optString("imgUrl");
                    item.tab = data.optString("tab");
                    categoryItems.add(item);
                }
                refreshAdapter();
            }
        });
    }

    /**
     * The request body carries tab and userToken. The reply is a JSON array that fastjson maps to
     * AdItem objects.
     */
    private void loadTopAds() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tab", tab);
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(params);
        LogUtils.debug(logTag, "app ad info = " + jsonObject.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest jsonRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl,
                jsonObject, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                applyTopAds(response);
            }

            public void applyTopAds(JSONArray response) {
                // The flag is set before the null check, so a null reply counts as loaded but does
                // not trigger a rebuild.
                topAdLoaded = true;
                if (response == null) {
                    return;
                }
                List<AdItem> items = JSON.parseArray(response.toString(), AdItem.class);
                topAds.clear();
                topAds.addAll(items);
                refreshAdapter();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the flag is still set and the list is rebuilt from whatever ads were
                // loaded before.
                error.printStackTrace();
                topAdLoaded = true;
                refreshAdapter();
                LogUtils.error(logTag, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonRequest);
    }

    /**
     * The three arrays are matched by index, and the loop runs to icons.length, so infos and cls
     * need at least that many entries. Entries 4 and 5 open the same activity class.
     */
    private void initMenu() {
        int[] icons = new int[]{R.drawable.menu_shouji, R.drawable.menu_youka,
                R.drawable.menu_yule, R.drawable.menu_all, R.drawable.menu_new, R.drawable.menu_hot,
                R.drawable.menu_plus, R.drawable.menu_wallet};
        String[] infos = new String[]{"手机充值", "油卡充值", "娱乐充值", "全部分类", "最新爆品", "热销排行",
                "PLUS会员", "神店钱包"};
        Class[] cls = new Class[8];
        cls[0] = PhoneBillActivity.class;
        cls[1] = PetroleumActivity.class;
        cls[2] = VideoMemberActivity.class;
        cls[3] = AllClassifyActivity.class;
        cls[4] = SpecialColumnActivity.class;
        cls[5] = SpecialColumnActivity.class;
        cls[6] = PlusMemberActivity.class;
        cls[7] = VeeStoreWalletActivity.class;
        menuItems.clear();
        for (int i = 0; i < icons.length; i++) {
            MallMenuItem item = new MallMenuItem();
            item.cls = cls[i];
            item.imgRes = icons[i];
            item.name = infos[i];
            menuItems.add(item);
        }
        // The menu needs no network, so it is marked loaded at once.
        menuLoaded = true;
        refreshAdapter();
    }

    private void loadSelection() {
        String url = NetworkUtils.storeUrl + "/store/mall/topic/selection";
        HashMap<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("userToken", CommonUtils.getUserToken());
        // lastAppId is sent only when the adapter reports a positive value.
        if (adapter.lastAppId > 0) {
            params.put("lastAppId", adapter.lastAppId);
        }
        JSONObject jsonParam = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, jsonParam, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                selectionLoaded = true;
                LogUtils.error(logTag, "getSelectedProduct " + response);
                try {
                    // If the response is null or lacks "data", the exception is caught and
                    // selectedProduct keeps its earlier value. A "data" object without a non-empty
                    // "list" clears it instead.
                    JSONObject jo = response.getJSONObject("data");
                    if (jo != null) {
                        selectedProduct = jo;
                    }
                    if (jo.has("title")) {
                        selectionInfo.put("title", jo.getString("title"));
                    }
                    if (jo.has("subTitle")) {
                        selectionInfo.put("subTitle", jo.getString("subTitle"));
                    }
                    if (jo.has("list")) {
                        JSONArray jArray = jo.optJSONArray("list");
                        if (jArray == null || jArray.length() == 0) {
                            selectedProduct = null;
                        }
                    } else {
                        selectedProduct = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshAdapter();
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                selectionLoaded = true;
                refreshAdapter();
            }
        });
    }

    private void loadMiddleAds() {
        // The body is built by buildTabJsonBody from the user token and the fixed tab code passed
        // here, and it is posted to the same adUrl as the top ads.
        String params = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "AD_005_1");
        LogUtils.debug(logTag, "app ad info = " + params.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest jsonRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl,
                params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                applyMiddleAds(response);
            }

            public void applyMiddleAds(JSONArray response) {
                // As with the top ads, a null reply sets the flag without a rebuild, while the
                // error listener sets it and rebuilds from the old list.
                middleAdLoaded = true;
                if (response == null) {
                    return;
                }
                List<AdItem> items = JSON.parseArray(response.toString(), AdItem.class);
                middleAds.clear();
                middleAds.addAll(items);
                refreshAdapter();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                middleAdLoaded = true;
                refreshAdapter();
                if (error != null) {
                    LogUtils.error(logTag, "error = " + error.toString());
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonRequest);
    }

    /**
     * Needs "title", "subTitle" and "list" inside "data". A missing one throws and the exception
     * is caught, leaving groupItems as they were, although a title read before the failure is
     * already stored in chosenInfo.
     */
    private void loadChosen() {
        String url = NetworkUtils.storeUrl + "/store/mall/carefully/chosen";
        HashMap<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonParam = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, jsonParam, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                chosenLoaded = true;
                if (response == null) {
                    return;
                }
                try {
                    JSONObject jo = response.getJSONObject("data");
                    if (jo == null) {
                        return;
                    }
                    // Since these use getString, a reply without a title or subTitle never reaches
                    // the group update below.
                    chosenInfo.put("title", jo.getString("title"));
                    chosenInfo.put("subTitle", jo.getString("subTitle"));
                    JSONArray jArray = jo.getJSONArray("list");
                    List<ChoosenGroupItem> items = JSON.parseArray(
                            jArray.toString(), ChoosenGroupItem.class);
                    groupItems.clear();
                    groupItems.addAll(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshAdapter();
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                chosenLoaded = true;
                refreshAdapter();
            }
        });
    }

    /**
     * Page 1 replaces the recommended list and later pages append to it, which is what the
     * load-more arithmetic in findViews relies on.
     */
    private void loadRecommend(int pageIndex) {
        String url = NetworkUtils.storeUrl + "/store/mall/recommend/product";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("categoryId", categoryId);
        params.put("pageIndex", pageIndex);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                // The flag and refreshLayout.loadMoreComplete() come before every early return, so they take
                // effect on null or incomplete replies too.
                recommendLoaded = true;
                LogUtils.error(logTag, "getRecommendProduct " + response);
                refreshLayout.loadMoreComplete();
                if (response == null) {
                    return;
                }
                try {
                    JSONObject jo = response.getJSONObject("data");
                    if (jo == null) {
                        return;
                    }
                    if (jo.has("title")) {
                        recommendInfo.put("title", jo.getString("title"));
                    }
                    if (jo.has("subTitle")) {
                        recommendInfo.put("subTitle", jo.getString("subTitle"));
                    }
                    JSONArray jArray = jo.getJSONArray("list");
                    List<AppItem> items = JSON.parseArray(jArray.toString(), AppItem.class);
                    // Clearing happens only after the new list has parsed, so a failed first page
                    // keeps the old items on screen.
                    if (pageIndex == 1) {
                        recommendItems.clear();
                    }
                    recommendItems.addAll(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshAdapter();
            }
        }, new NetworkUtils.ResponseListener() {
            // The second listener still stops the load-more animation and rebuilds from the
            // existing items, so a failed page can be requested again.
            @Override
            public void onResponse(JSONObject response) {
                recommendLoaded = true;
                refreshLayout.loadMoreComplete();
                refreshAdapter();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
