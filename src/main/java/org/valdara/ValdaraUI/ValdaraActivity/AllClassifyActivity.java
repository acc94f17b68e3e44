/*
 * Shows a two-pane category browser: the left list holds top-level categories fetched for the
 * fixed categoryId 77, and the right list shows an ad banner row followed by sub-category rows for
 * the selected one. When the selected left row is bound, it starts two independent requests,
 * getAppAdItems and getChildMenu. These fill mDataAd and mDataMenu, and CheckAndShow merges both
 * into mDatas for the right adapter. A repeated pull-down or pull-up on the refresh layout moves
 * the selection to the previous or next category. Whenever the selection changes, the old rows are
 * cleared first.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModule.CategoryCommonAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class AllClassifyActivity extends Activity implements View.OnClickListener {

    /**
     * Right-pane adapter built over mDatas itself, so CheckAndShow must refill that same list in
     * place rather than replace it.
     */
    private CategoryCommonAdapter mAdapter;
    private RecyclerView mRightList;
    private RecyclerView mLeftList;
    private String TAG = "AllClassifyActivity";
    /**
     * Right-pane content, rebuilt by CheckAndShow as every ad row followed by every menu row.
     */
    private ArrayList<AppCommonItem> mDatas = new ArrayList<>();
    private ArrayList<AppCommonItem> mDataAd = new ArrayList<>();
    private ArrayList<AppCommonItem> mDataMenu = new ArrayList<>();
    private EasyRefreshLayout mRefresher;
    private MenuAdapter mCategoryAdapter;
    /**
     * Two-pull counters: each gesture resets the other's counter, so alternating down and up never
     * switches category.
     */
    private int refreshCount = 0;
    private int loadmoreCount = 0;
    private ImageView mHead;
    private ImageView mBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because the category response sets its adapter on mLeftList.
        setContentView(R.layout.activity_all_classfy);
        initView();
        initData();
    }

    private void initView() {
        mHead = findViewById(R.id.search_title_head);
        mBack = findViewById(R.id.search_title_back);
        mHead.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.search_download).setVisibility(View.GONE);
        mLeftList = findViewById(R.id.list_left);
        mLeftList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRightList = findViewById(R.id.list_right);
        mRightList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CategoryCommonAdapter(this, mDatas);
        mRightList.setAdapter(mAdapter);

        // The text input is hidden so the search row only works as a button that opens
        // AppSearchActivity.
        findViewById(R.id.search_input).setVisibility(View.INVISIBLE);
        findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
        findViewById(R.id.ly_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AllClassifyActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        initRefresher();
    }
    private void initRefresher() {
        mRefresher = findViewById(R.id.category_refresh_layout);
        // The first pull only completes; a second pull switches to the previous/next category.
        mRefresher.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                // Example: the first pull-down moves refreshCount from 0 to 1 and just completes;
                // a second pull-down calls showPrefer and resets it to 0.
                loadmoreCount = 0;
                if (refreshCount == 0) {
                    refreshCount = 1;
                    mRefresher.refreshComplete();
                } else {
                    // Before the category list has loaded there is no adapter, so the pull only
                    // ends the refresh state.
                    if (mCategoryAdapter != null)
                        mCategoryAdapter.showPrefer();
                    else
                        mRefresher.refreshComplete();
                    refreshCount = 0;
                }
            }

            @Override
            public void onLoadMore() {
                refreshCount = 0;
                // Same two-step scheme as onRefreshing, but it moves forward through showNext.
                if (loadmoreCount == 0) {
                    mRefresher.loadMoreComplete();
                    loadmoreCount ++;
                } else {
                    if (mCategoryAdapter != null){
                        mCategoryAdapter.showNext();
                    } else {
                        mRefresher.loadMoreComplete();
                    }
                    loadmoreCount = 0;

                }
            }
        });
        // An empty TextView header and the no-op LoadMoreView mean both gestures show no visible
        // indicator.
        TextView mHeadView = new TextView(this);
        mHeadView.setText("");
        mRefresher.setRefreshHeadView(mHeadView);
        LoadMoreView mLoadMoreView = new LoadMoreView(this);
        mRefresher.setLoadMoreView(mLoadMoreView);
    }

    /**
     * Load-more footer required by EasyRefreshLayout; every state callback is empty, so it draws
     * nothing.
     */
    public class LoadMoreView extends View implements com.ajguan.library.ILoadMoreView {

        public LoadMoreView(Context context) {
            super(context);
        }

        @Override
        public void loading() {

        }

        @Override
        public void loadComplete() {

        }

        @Override
        public void loadNothing() {

        }

        @Override
        public void reset() {

        }

        @Override
        public void loadFail() {

        }

        @Override
        public View getCanClickFailView() {
            // A new blank View is returned on each call.
            return new View(AllClassifyActivity.this);
        }
    }
    private void initData(){

        getMainCategory();
    }

    private void getMainCategory(){
        // Asks for the children of category 77; each returned object becomes one row of the left
        // list.
        String url = NetworkUtils.storeUrl + "/store/category/child/info";
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", 77);
        params.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonBody = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonBody, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing response or data array leaves mCategoryAdapter null, so pull gestures
                // only complete.
                if(response == null){
                    return;
                }
                JSONArray arr = response.optJSONArray("data");
                if(arr == null){
                    return;
                }

                List<JSONObject> jsons = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++){
                    JSONObject item = arr.optJSONObject(i);
                    // Non-object entries are skipped, so left positions count only real category
                    // objects.
                    if(item != null){
                        jsons.add(item);
                    }
                }
                // Attaching the adapter binds row 0, the default selection, and that bind starts
                // the first category's ad and menu requests.
                mCategoryAdapter = new MenuAdapter(jsons);
                mLeftList.setAdapter(mCategoryAdapter);
            }
        });
    }

    /**
     * Rebuilds mDataMenu for one category. Each group with children becomes a TYPE_MENU_TITLE row,
     * followed by TYPE_MENU_ITEM rows of at most three children. Example: a group with 7 children
     * yields a title row plus rows of 3, 3 and 1.
     */
    private void getChildMenu(final int topicCategoryType, final int categoryId, final String tab, final String categoryName){
        String url = NetworkUtils.storeUrl + "/store/category/child/all";
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("topicCategoryType", topicCategoryType);
        params.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonBody = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonBody, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray arr = response.optJSONArray("data");
                // With no groups, mDataMenu keeps whatever the caller left, which is empty after a
                // selection change, so only ads show.
                if(arr == null || arr.length() == 0){
                    CheckAndShow();
                    return;
                }
                // Cleared only after data is confirmed, so the new rows replace the previous
                // category's rows rather than adding to them.
                mDataMenu.clear();
                for (int i = 0; i < arr.length(); i++){
                    JSONObject item = arr.optJSONObject(i);
                    if(item == null){
                        continue;
                    }
                    JSONArray children = item.optJSONArray("children");
                    // Groups without children are dropped completely, title row included.
                    if(children == null || children.length() == 0){
                        continue;
                    }
                    MenuItem group = new MenuItem();
                    group.topicFlag = item.optInt("topicFlag");
                    group.id = item.optInt("id");
                    group.name = item.optString("name");
                    group.tab = item.optString("tab");
                    // The group takes the type passed in for the selected category, not a value
                    // from its JSON.
                    group.topicCategoryType = topicCategoryType;

                    AppCommonItem main = new AppCommonItem();
                    main.TYPE = AppCommonItem.TYPE_MENU_TITLE;
                    main.datas.add(group);
                    // The title row's second entry carries the selected parent category's id, name
                    // and tab alongside the group.
                    MenuItem selectedCategory = new MenuItem();
                    selectedCategory.id = categoryId;
                    selectedCategory.name = categoryName;
                    selectedCategory.tab = tab;
                    main.datas.add(selectedCategory);
                    mDataMenu.add(main);
                    List<MenuItem> itemList = new ArrayList<>();

                    // Children are grouped into rows of at most three items.
                    for (int j = 0; j < children.length(); j++){
                        JSONObject child = children.optJSONObject(j);
                        if(child == null){
                            continue;
                        }

                        MenuItem sub = new MenuItem();
                        sub.topicFlag = child.optInt("topicFlag");
                        sub.id = child.optInt("id");
                        sub.name = child.optString("name");
                        sub.imgUrl = child.optString("imgUrl");
                        sub.tab = child.optString("tab");
                        // orderIndex is the group's index in arr and position is the child's index
                        // in children, both counting skipped entries. Example: the third child of
                        // the second group gets 1 and 2.
                        sub.orderIndex = i;
                        sub.position = j;
                        itemList.add(sub);
                        // A full row of three is flushed, and the list is emptied for the next
                        // row.
                        if(itemList.size() >= 3) {
                            AppCommonItem row = new AppCommonItem();
                            row.TYPE = AppCommonItem.TYPE_MENU_ITEM;
                            row.datas.addAll(itemList);
                            mDataMenu.add(row);
                            itemList.clear();
                        }
                    }

                    // Adds the leftover one or two children as a final shorter row.
                    if(itemList.size() > 0){
                        AppCommonItem row = new AppCommonItem();
                        row.TYPE = AppCommonItem.TYPE_MENU_ITEM;
                        row.datas.addAll(itemList);
                        mDataMenu.add(row);
                    }


                }
                mAdapter.setMenuData(arr);
                CheckAndShow();
            }

        });
    }



    /**
     * Posts the tab's body to the ad endpoint through Volley, parses the array with fastjson into
     * AdItem objects, and wraps them in one TYPE_MALL_BANNER row.
     */
    private void getAppAdItems(String tab){
        String body = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), tab);
        LogUtils.debug(TAG, "app ad info url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.POST,
                NetworkUtils.adUrl, body,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each non-empty response replaces the ads held before. Callers also empty
                        // mDataAd before changing category.
                        List<AdItem> list = JSON.parseArray(response.toString(), AdItem.class);
                        // An empty ad list leaves mDataAd untouched and still refreshes, so menu
                        // rows that have already arrived appear.
                        if(list == null || list.size() == 0){
                            CheckAndShow();
                            return;
                        }

                        AppCommonItem adRow = new AppCommonItem();
                        adRow.TYPE = AppCommonItem.TYPE_MALL_BANNER;
                        adRow.datas.addAll(list);
                        mDataAd.clear();
                        mDataAd.add(adRow);
                        CheckAndShow();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if(error != null){
                            LogUtils.error(TAG, "error = " + error.toString());
                        }
                    }
                });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Called by both the ad and menu callbacks, so whichever response comes second yields the full
     * list. Example: menu first shows only sub-category rows, then the ad response puts the banner
     * above them.
     */
    private void CheckAndShow(){
        mDatas.clear();
        mDatas.addAll(mDataAd);
        mDatas.addAll(mDataMenu);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Left-pane adapter over the category JSON objects; mSelectIndex marks the one highlighted row
     * whose content fills the right pane.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {
        List<JSONObject> mList;
        private int mSelectIndex = 0;
        public MenuAdapter(List<JSONObject> list) {
            mList = list;
            mSelectIndex = 0;
        }

        /**
         * mDataAd and mDataMenu are cleared here, so the old category's rows disappear at once.
         * The index never goes below 0, so pulling on the first category changes
         * nothing else.
         */
        public void showPrefer(){
            mRefresher.refreshComplete();
            if(mSelectIndex > 0) {
                mDataAd.clear();
                mDataMenu.clear();
                mDatas.clear();
                CheckAndShow();
                mSelectIndex -= 1;
                notifyDataSetChanged();
            }
        }

        /**
         * Mirror of showPrefer: it always ends the load-more state, and with 5 categories index 4
         * stays put; an empty list gives bound -1, so nothing moves.
         */
        public void showNext() {
            mRefresher.loadMoreComplete();
            if(mSelectIndex < mList.size() - 1) {
                mDataAd.clear();
                mDataMenu.clear();
                mDatas.clear();
                CheckAndShow();
                mSelectIndex += 1;
                // Rebinding makes the newly selected row start its own ad and menu requests.
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_category_menu, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * No bounds check; the click handler passes the row's own bound position.
         */
        public void setSelectIndex(int index){
            this.mSelectIndex = index;
        }
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            // Guards against a position beyond the list, in which case the row is left unbound.
            if (position >= mList.size()) {
                return;
            }
            final JSONObject item = mList.get(position);
            if(item == null){
                return;
            }
            TextView m = holder.container.findViewById(R.id.menu);
            View indicator = holder.container.findViewById(R.id.indicator);
            if (m != null) {
                // Binding the selected row is what loads the right pane, so every rebind of this
                // row sends both requests again.
                if (position == mSelectIndex) {
                    m.setBackgroundColor(0xffffffff);
                    indicator.setVisibility(View.VISIBLE);
                    m.getPaint().setFakeBoldText(true);
                    int categoryType = item.optInt("topicCategoryType");
                    // A missing field reads as 0 or an empty string, and that value is sent as is.
                    int categoryId = item.optInt("categoryId");
                    String tab = item.optString("tab");
                    String categoryName = item.optString("categoryName");
                    // Both requests start together, and their responses may arrive in either
                    // order.
                    getAppAdItems(tab);
                    getChildMenu(categoryType, categoryId, tab, categoryName);
                } else {
                    indicator.setVisibility(View.INVISIBLE);
                    // Unselected rows get a grey background, no indicator and normal weight.
                    m.setBackgroundColor(Color.parseColor("#F4F4F4"));
                    m.getPaint().setFakeBoldText(false);
                }
                m.setText(item.optString("categoryName"));
                m.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Empties the right pane at once; the new selection's data arrives after
                        // the rebind below.
                        mDataAd.clear();
                        mDataMenu.clear();
                        CheckAndShow();
                        setSelectIndex(position);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (mList == null) {
                return 0;
            }
            return mList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView;
            }
        }
    }

    /**
     * Serializable holder for one group or sub-category. Only children get orderIndex, position
     * and imgUrl; title entries leave them at defaults.
     */
    public static class MenuItem implements Serializable {
        public int topicFlag;
        public int topicCategoryType;
        public int id;
        public String name;
        public String imgUrl;
        public String tab;
        public int orderIndex;
        public int position;
    }
}
