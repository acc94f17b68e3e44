/*
 * Builds a two-pane category browser: a left menu of top-level categories fetched once, and a
 * right list that shows ads and sub-categories for the selected menu row. Selection takes effect
 * through binding: when the selected position is bound, loadGeneration is bumped and an ad request
 * and a children request are fired, each capturing the generation so stale responses are dropped.
 * The two responses fill adItems and categoryItems independently, and refreshCombinedList merges
 * them, ads first, into combinedItems for CategoryCommonAdapter. Pull-down and pull-up gestures
 * move the selection to the previous or next row, but only on the second consecutive gesture in
 * that direction.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModule.CategoryCommonAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.AllClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 所有分类的Fragment
 */
public class AllClassifyFragment extends Fragment {

    /**
     * Cached across onCreateView calls so the views and loaded data survive when the fragment's
     * view is recreated.
     */
    private View rootView;

    /**
     * Cast without a check, so the fragment must be hosted by MainActivity.
     */
    private MainActivity activity;

    private RecyclerView menuRecyclerView;
    private RecyclerView contentRecyclerView;
    private CategoryCommonAdapter categoryAdapter;
    private MenuAdapter menuAdapter;
    private EasyRefreshLayout refreshLayout;
    private String logTag = "AllClassifyFragment";

    /**
     * Rebuilt in place by refreshCombinedList from adItems followed by categoryItems, after which
     * categoryAdapter is notified.
     */
    private ArrayList<AppCommonItem> combinedItems = new ArrayList<>();   // 已经合并了广告的
    /**
     * Holds at most one TYPE_MALL_BANNER block.
     */
    private ArrayList<AppCommonItem> adItems = new ArrayList<>();
    /**
     * Rows for the selected menu entry: one TYPE_MENU_TITLE header per parent, followed by
     * TYPE_MENU_ITEM rows of up to three children.
     */
    private ArrayList<AppCommonItem> categoryItems = new ArrayList<>();

    /**
     * Both gesture counters only take 0 or 1, and a gesture in one direction resets the other
     * direction's counter.
     */
    private int refreshState = 0;  // 0 normal, 1 刷新
    private int loadMoreState = 0; // 0 normal, 1  加载 
    /**
     * Each request copies this value when it is created and ignores its response if the value has
     * changed since, so only the latest selection's results are shown.
     */
    private int loadGeneration = 0; // Incremented each time the selected row starts its loads.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and loads; later calls reuse the same view tree and data.
        if (rootView == null) {
            activity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.activity_all_classfy, container, false);
            initViews(rootView);
            loadData();
        }
        // A view can have only one parent, so the cached root is detached from the container it
        // was last attached to before being returned again.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null) {
            group.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.search_title).setVisibility(View.GONE);

        menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_left);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


        contentRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_right);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The adapter is built on combinedItems, which refreshCombinedList refills after each
        // load.
        categoryAdapter = new CategoryCommonAdapter(getContext(), combinedItems);
        contentRecyclerView.setAdapter(categoryAdapter);

        refreshLayout = (EasyRefreshLayout) rootView.findViewById(R.id.category_refresh_layout);


        // 第一次回调只结束刷新/加载状态, 第二次回调才切换到上一个/下一个菜单
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // First pull-up with loadMoreState 0 only completes the gesture and sets the
                // counter to 1; a second pull-up calls loadNextPage and returns it to 0. Any
                // refresh in between resets loadMoreState, so the count starts over.
                refreshState = 0;
                if (loadMoreState == 0) {
                    refreshLayout.loadMoreComplete();
                    loadMoreState++;
                    return;
                }
                // Before the menu has loaded, menuAdapter is null and the gesture is simply ended.
                if (menuAdapter != null) {
                    menuAdapter.loadNextPage();
                } else {
                    refreshLayout.loadMoreComplete();
                }
                loadMoreState = 0;
            }

            @Override
            public void onRefreshing() {
                // Mirrors onLoadMore for pull-down: the first refresh only completes, and the
                // second consecutive one selects the previous row.
                loadMoreState = 0;
                if (refreshState == 0) {
                    refreshState = 1;
                    refreshLayout.refreshComplete();
                    return;
                }
                if (menuAdapter != null) {
                    menuAdapter.loadPreviousPage();
                } else {
                    refreshLayout.refreshComplete();
                }
                refreshState = 0;
            }
        });

        // 设置refreshHead
        TextView viewHead = new TextView(getContext());
        // An empty header, so the pull-down shows no text.
        viewHead.setText("");
        refreshLayout.setRefreshHeadView(viewHead);// 设置下拉刷新View

        // The footer is a bare View whose callbacks do nothing, so the pull-up shows no loading
        // state.
        LoadMoreView viewFoot = new LoadMoreView(getContext());
        refreshLayout.setLoadMoreView(viewFoot);// 设置加载更多View

    }

    public class LoadMoreView extends View implements com.ajguan.library.ILoadMoreView {
        public LoadMoreView(Context context) {
            super(context);
        }

        @Override
        public void reset() {

        }

        @Override
        public void loading() {
            // 准备加载时

        }

        @Override
        public void loadComplete() {
            // 加载完成后

        }

        @Override
        public void loadFail() {
        }

        @Override
        public void loadNothing() {
        }

        /**
         * A fresh, unattached View is returned on each call.
         */
        @Override
        public View getCanClickFailView() {
            // 返回加载失败可以点击的View
            return new View(getContext());
        }

    }

    private void loadData() {
        loadMenuCategories();
    }

    private void loadMenuCategories() {
        // Posts a JSON body with a fixed categoryId of 77 and the user token; the response's
        // "data" array becomes the left menu.
        String url = NetworkUtils.storeUrl + "/store/category/child/info";
        HashMap<String, Object> map = new HashMap<>();
        map.put("categoryId", 77);
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject object = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // A null result or missing data leaves menuAdapter null. Both gesture handlers
                // then only end their refresh or load state.
                if (result == null) {
                    return;
                }

                JSONArray dataArray = result.optJSONArray("data");
                if (dataArray == null) {
                    return;
                }

                // Null entries are skipped, so menu positions count only the non-null objects of
                // the response.
                List<JSONObject> menuItems = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject menuItem = dataArray.optJSONObject(i);
                    if (menuItem != null) {
                        menuItems.add(menuItem);
                    }
                }
                // Attaching the adapter binds row 0, which is the selected index, and that bind
                // starts the loads for the first menu entry.
                menuAdapter = new MenuAdapter(menuItems);
                menuRecyclerView.setAdapter(menuAdapter);
            }
        });
    }

    private void loadCategoryChildren(final int topicCategoryType, final int categoryId, final String tab, final String categoryName) {
        // Captured before the request and checked first in the response.
        final int generation = loadGeneration;
        String url = NetworkUtils.storeUrl + "/store/category/child/all";
        HashMap<String, Object> map = new HashMap<>();
        map.put("categoryId", categoryId);
        map.put("topicCategoryType", topicCategoryType);
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject object = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (generation != loadGeneration) {
                    return;
                }
                // Empty or missing data clears the children, so the right pane shows only ads, if
                // any.
                JSONArray dataArray = result.optJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    categoryItems.clear();
                    refreshCombinedList();
                    return;
                }

                categoryItems.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject parentJson = dataArray.optJSONObject(i);
                    if (parentJson == null) {
                        continue;
                    }
                    // Parents without children are skipped entirely, with no header.
                    JSONArray jsonArray = parentJson.optJSONArray("children");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        continue;
                    }

                    // 先加一个头
                    AllClassifyActivity.MenuItem menuItem = new AllClassifyActivity.MenuItem();
                    menuItem.topicFlag = parentJson.optInt("topicFlag");
                    menuItem.id = parentJson.optInt("id");
                    menuItem.name = parentJson.optString("name");
                    menuItem.tab = parentJson.optString("tab");
                    menuItem.topicCategoryType = topicCategoryType;

                    // The header carries two MenuItems: index 0 describes the parent, and index 1
                    // holds the selected menu row's categoryId, categoryName and tab.
                    AppCommonItem headItem = new AppCommonItem();
                    headItem.TYPE = AppCommonItem.TYPE_MENU_TITLE;
                    headItem.datas.add(menuItem);

                    // 常搜
                    AllClassifyActivity.MenuItem hotSearch = new AllClassifyActivity.MenuItem();
                    hotSearch.id = categoryId;
                    hotSearch.name = categoryName;
                    hotSearch.tab = tab;
                    headItem.datas.add(hotSearch);
                    categoryItems.add(headItem);

                    // 加入parent
                    List<AllClassifyActivity.MenuItem> subMenLines = new ArrayList<>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                        if (jsonObject == null) {
                            continue;
                        }
                        AllClassifyActivity.MenuItem subMenuItem = new AllClassifyActivity.MenuItem();
                        subMenuItem.topicFlag = jsonObject.optInt("topicFlag");
                        subMenuItem.id = jsonObject.optInt("id");
                        subMenuItem.name = jsonObject.optString("name");
                        subMenuItem.imgUrl = jsonObject.optString("imgUrl");
                        subMenuItem.tab = jsonObject.optString("tab");
                        // orderIndex is the parent's index in the response, and position is the
                        // child's index within that parent, counting any skipped null entries.
                        subMenuItem.orderIndex = i;
                        subMenuItem.position = j;

                        // Children gather in subMenLines and are emitted in rows of three: 7
                        // children give rows of 3 and 3 inside the loop, with the last 1 flushed
                        // afterwards, so one header plus three rows.
                        subMenLines.add(subMenuItem);
                        // 每行三个子分类
                        if (subMenLines.size() >= 3) {
                            AppCommonItem subAppCommon = new AppCommonItem();
                            subAppCommon.TYPE = AppCommonItem.TYPE_MENU_ITEM;
                            subAppCommon.datas.addAll(subMenLines);
                            categoryItems.add(subAppCommon);
                            subMenLines.clear();
                        }
                    }

                    // Flushes a final partial row; a child count that is a multiple of three
                    // leaves subMenLines empty here.
                    if (subMenLines.size() > 0) {
                        AppCommonItem subAppCommon = new AppCommonItem();
                        subAppCommon.TYPE = AppCommonItem.TYPE_MENU_ITEM;
                        subAppCommon.datas.addAll(subMenLines);
                        categoryItems.add(subAppCommon);
                    }
                }

                // The raw response array is also handed to categoryAdapter.
                categoryAdapter.setMenuData(dataArray);
                refreshCombinedList();
            }
        });
    }

    //  广告类别id = 11
    private void loadAdInfo(String tab) {
        // Captures the generation as loadCategoryChildren does; the body is built from the user
        // token and the selected row's tab and posted to the ad endpoint.
        final int generation = loadGeneration;
        String AppAdInfoJson = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(),
                tab);
        LogUtils.debug(logTag, "app ad info = " + AppAdInfoJson.toString() +
                "url = " + NetworkUtils.adUrl);

        ValdaraArrayRequest adRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl,
                AppAdInfoJson,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A response for an earlier selection is dropped without touching adItems.
                        if (generation != loadGeneration) {
                            return;
                        }
                        showAdItems(response);
                    }

                    // A non-empty response replaces adItems with one TYPE 11 block holding all its
                    // ads. An empty response only rebuilds the list.
                    private void showAdItems(JSONArray response) {
                        List<AdItem> items = JSON.parseArray(response.toString(), AdItem.class);
                        if (items == null || items.size() == 0) {
                            refreshCombinedList();
                            return;
                        }
                        AppCommonItem item = new AppCommonItem();
                        item.TYPE = AppCommonItem.TYPE_MALL_BANNER;
                        item.datas.addAll(items);
                        adItems.clear();
                        adItems.add(item);
                        refreshCombinedList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; adItems keeps whatever it held.
                error.printStackTrace();
                // 网络请求失败
                if (error != null) {
                    LogUtils.error(logTag, "error = " + error.toString());
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(adRequest);
    }

    private void refreshCombinedList() {
        // Rebuilt from scratch on each call, so the order is right whichever load finishes last:
        // if the children arrive first the list is children only, and the ad response then
        // rebuilds it as banner plus children.
        combinedItems.clear();
        combinedItems.addAll(adItems);
        combinedItems.addAll(categoryItems);
        // A full rebind; no item-level change notices are sent.
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Unregisters this fragment from both event buses when it is destroyed.
        EventDispatcher.unRegister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Left-menu adapter over the raw JSON menu objects; it owns selectedIndex and, through
     * binding, starts the right pane's loads.
     */
    public class MenuAdapter extends RecyclerView.Adapter {
        List<JSONObject> menuItems;
        /**
         * Index of the highlighted row; binding that row is what triggers loading its content.
         */
        private int selectedIndex = 0;

        class MenuViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
            }
        }

        public MenuAdapter(List<JSONObject> items) {
            this.menuItems = items;
            selectedIndex = 0;
        }

        /**
         * Moves the selection up one row and stops at index 0. Ads and categoryItems are cleared
         * now. The notifyDataSetChanged rebind of the new row fires its loads.
         */
        public void loadPreviousPage() {
            refreshLayout.refreshComplete();
            // The header is completed before the bounds check, so a pull at the first row still
            // ends.
            if (selectedIndex > 0) {
                adItems.clear();
                categoryItems.clear();
                combinedItems.clear();
                refreshCombinedList();
                selectedIndex = selectedIndex - 1;
                notifyDataSetChanged();
            }
        }

        public void loadNextPage() {
            // Completing first closes the footer even when the last row is already selected and
            // nothing changes.
            refreshLayout.loadMoreComplete();
            if (selectedIndex < menuItems.size() - 1) {
                adItems.clear();
                categoryItems.clear();
                combinedItems.clear();
                refreshCombinedList();
                selectedIndex = selectedIndex + 1;
                // Rebinding all rows reaches the new selected row, whose bind starts its loads.
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createMenuViewHolder(viewGroup, viewType);
        }

        @NonNull
        public MenuViewHolder createMenuViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_category_menu, viewGroup, false);
            return new MenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // Every holder comes from createMenuViewHolder, so this cast holds.
            bindMenuViewHolder((MenuViewHolder) holder, position);
        }

        /**
         * Changes only the index; a rebind is needed for loading and styling to follow.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        public void bindMenuViewHolder(@NonNull MenuViewHolder vh, final int position) {
            // Positions past the list and null entries return early, leaving the holder's previous
            // content in place.
            if (position >= menuItems.size()) {
                return;
            }

            JSONObject menu = menuItems.get(position);
            if(menu==null){
                return;
            }
            TextView menuTextView = (TextView) vh.rootView.findViewById(R.id.menu);
            View indicator = vh.rootView.findViewById(R.id.indicator);

            if (menuTextView != null) {
                // Because loads start here, every bind of the selected row, whether from
                // notifyDataSetChanged or from the row scrolling back on screen, bumps
                // loadGeneration and reissues both requests.
                if (position == selectedIndex) {
                    menuTextView.setBackgroundColor(Color.WHITE);
                    indicator.setVisibility(View.VISIBLE);
                    menuTextView.getPaint().setFakeBoldText(true);
                    int topicCategoryType = menu.optInt("topicCategoryType");
                    int categoryId = menu.optInt("categoryId");
                    String tab = menu.optString("tab");
                    String categoryName = menu.optString("categoryName");
                    // Bumped before both requests so they share the new value and invalidate
                    // responses still pending from earlier binds.
                    loadGeneration++;
                    loadAdInfo(tab);
                    loadCategoryChildren(topicCategoryType, categoryId, tab, categoryName);
                } else {
                    // Unselected rows are greyed and unbolded, which undoes any styling a recycled
                    // holder carries.
                    indicator.setVisibility(View.INVISIBLE);
                    menuTextView.setBackgroundColor(Color.parseColor("#F4F4F4"));
                    menuTextView.getPaint().setFakeBoldText(false);
                }

                menuTextView.setText(menu.optString("categoryName"));
                // The listener captures this bind's position.
                menuTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like page switches, a click also clears categoryItems, so the old
                        // children disappear at once. Clicking the already selected row reloads
                        // it.
                        adItems.clear();
                        categoryItems.clear();
                        refreshCombinedList();
                        setSelectedIndex(position);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (menuItems == null) {
                return 0;
            }
            return menuItems.size();
        }
    }


}
