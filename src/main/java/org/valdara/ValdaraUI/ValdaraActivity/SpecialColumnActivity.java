/*
 * Shows a vertically scrolling, paged product list in one of four modes: latest products, hot-sale
 * ranking, topic and brand. initDates picks the mode from the launching Intent's "title", "id" and
 * "brandId" extras. Each mode has a loader that POSTs the shared pageNo as pageIndex to its store
 * endpoint; a success raises pageNo and passes the reply to handleData, which appends the parsed
 * AppItems to mDatas, the list the adapter was given. A scroll listener calls getNextPage when the
 * list comes to rest at its bottom, and mRequestedPage, isLoadAll and the pageFailed listener
 * decide whether another page is asked for.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.ProductPairAdapter;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

/**
 * 最新爆品，热销排行， 专题品牌 列表界面
 *
 */
public class SpecialColumnActivity extends Activity {
    private String TAG = "SpecialColumnActivity";
    /**
     * Mode values kept in mCurrent; getNextPage maps each one to the loader it calls again for the
     * following page.
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_RANK = 2;
    public static final int TYPE_CATEGORY = 3;
    public static final int TYPE_BRAND = 4;

    /**
     * 定义 recycleview 的信息列表
     */
    private List<AppItem> mDatas = new ArrayList<>();
    /**
     * Starts as TYPE_NEW. When initDates matches no mode (no known title and both "brandId" and
     * "id" are -1) it stays so and no first request is made, so a later getNextPage would call
     * getLatestProduct.
     */
    private int mCurrent = TYPE_NEW;
    /**
     * Set by handleData once a page comes back with no items; the scroll listener then stops
     * calling getNextPage for the rest of this screen's life.
     */
    private boolean isLoadAll = false;
    /**
     * Page index sent as pageIndex by every loader. It starts at 1 and is raised in each success
     * callback before handleData runs, so it names the next page still to fetch, even after an
     * empty page.
     */
    int pageNo = 1;
    /**
     * Page index of the last request made by getNextPage.
     */
    private int mRequestedPage = 0;
    /**
     * A failed page may be asked for again.
     */
    private final NetworkUtils.ResponseListener pageFailed = new NetworkUtils.ResponseListener(){
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Clearing the guard lets getNextPage send the same pageNo again, since no success
            // raised it. Example: page 3 fails, mRequestedPage goes from 3 to 0, and the next stop
            // at the bottom requests page 3 once more.
            mRequestedPage = 0;
        }
    };
    /**
     * Read from Intent extras in initDates, where -1 marks an absent topic or brand id; the
     * category falls back to 77 when not given and is sent only by getLatestProduct.
     */
    private int mTopicId, mCategoryId, mBrandId;
    /**
     * 定义列表 adapter
     */
    private ProductPairAdapter mProductAdapter;
    /**
     * 定义列表 recycleview
     */
    private RecyclerView mAppCheckmoreRecyclerview;
    /**
     * top title back button and title menu
     */
    private Button titleBack;
    private TextView titleMenu;
    /**
     * activity's reference
     */
    private Activity mActivity;
    /**
     * vertical linear layout manager
     */
    private LinearLayoutManager linearManagerLeft;
    /**
     * define swipe refresh view
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_more);
        LogUtils.info(TAG,"onCreate");
        // initView has to come first because initDates writes to titleMenu and starts requests
        // whose replies use mProductAdapter and mSwipeRefreshLayout.
        initView();
        initDates();
    }

    private void initDates() {
        Intent intent =getIntent();
        String title = intent.getStringExtra("title");
        titleMenu.setText(title);
        mTopicId = intent.getIntExtra("id",-1);
        mCategoryId = intent.getIntExtra("category",77);
        mBrandId = intent.getIntExtra("brandId",-1);
        // The title text selects the latest and hot-sale modes, the hot-sale branch accepting
        // either of its two titles; any other title falls to the id checks below.
        if("最新爆品".equals(title)){
            mCurrent = TYPE_NEW;
            getLatestProduct();
        }else if(title.equals("热销排行") || title.equals("热销爆品")) {
            mCurrent = TYPE_RANK;
            getHotSaleProduct();
        }else{
            // A brand id takes precedence over a topic id when both are passed; with neither,
            // nothing is loaded.
            if(mBrandId != -1){
                mCurrent = TYPE_BRAND;
                getBrandProduct();
            }else if(mTopicId != -1) {
                mCurrent = TYPE_CATEGORY;
                getTopicProduct();
            }
        }
    }

    private void initView() {
        mActivity = this;
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        /**
         * define mAppCheckMoreRecyclerview
         */
        mAppCheckmoreRecyclerview = (RecyclerView) findViewById(R.id.app_checkmore_recyclerview);
        linearManagerLeft = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mAppCheckmoreRecyclerview.setLayoutManager(linearManagerLeft);
        // The adapter is given mDatas; handleData appends to that same list and then calls
        // notifyDataSetChanged instead of building a new adapter.
        mProductAdapter = new ProductPairAdapter(mActivity,mDatas);
        mAppCheckmoreRecyclerview.setAdapter(mProductAdapter);
        mAppCheckmoreRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading is checked only when scrolling settles, not on every scroll frame, so
                // one stop at the bottom leads to at most one getNextPage call.
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (isSlideToBottom(mAppCheckmoreRecyclerview)) {

                        //加载更多功能的代码
                        if(isLoadAll){
                            return;
                        }
                        getNextPage();
                    }
                }
            }
        });
        //titlebar event
        titleBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        //swipeRefreshLayout init
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_check_more_refresh);
        // Pull-to-refresh is disabled; the listener below only turns off the spinner and reloads
        // nothing.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.info(TAG, "onRefresh ");
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * 判断是否滑动到底部
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null)
            return false;
        // Visible height plus scrolled distance reaching the total content height means the end is
        // on screen. Example: range 2000, extent 800, offset 1200 gives 2000 >= 2000, true; offset
        // 1100 gives 1900, false.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    private void getNextPage(){
        // Skips a page that is already in flight: mRequestedPage equals pageNo until a success
        // raises pageNo or pageFailed resets it to 0. Example: page 2 requested, a second stop at
        // the bottom before the reply finds 2 == 2 and returns.
        if(pageNo == mRequestedPage)
            return;
        mRequestedPage = pageNo;
        if(mCurrent == TYPE_NEW)
            getLatestProduct();
        else if(mCurrent == TYPE_RANK)
            getHotSaleProduct();
        else if(mCurrent == TYPE_CATEGORY)
            getTopicProduct();
        else if(mCurrent == TYPE_BRAND)
            getBrandProduct();
    }

    private void getHotSaleProduct(){
        String url = NetworkUtils.storeUrl + "/store/mall/hot/sale/rank";
        Map<String,Object> params = new HashMap<>();
        params.put("userToken",CommonUtils.getUserToken());
        // Unlike the other loaders, the ranking request sends no category, topic or brand id, only
        // the token and the page.
        params.put("pageIndex",pageNo);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "getHotSaleProduct " + jsonObject);
                // pageNo rises before handleData parses, so a reply that handleData cannot read
                // still moves the list on to the next page.
                pageNo++;
                handleData(jsonObject);
            }
        }, pageFailed);
    }

    private void getLatestProduct(){

        String url = NetworkUtils.storeUrl + "/store/mall/latest/product";
        Map<String,Object> params = new HashMap<>();
        params.put("userToken",CommonUtils.getUserToken());
        params.put("categoryId",mCategoryId);
        params.put("pageIndex",pageNo);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "getLatestProduct " + jsonObject);
                pageNo++;
                handleData(jsonObject);
            }
        }, pageFailed);
    }

    private void getTopicProduct(){
        String url = NetworkUtils.storeUrl + "/store/mall/topic/product";
        Map<String,Object> params = new HashMap<>();
        params.put("userToken",CommonUtils.getUserToken());
        params.put("topicId",mTopicId);
        params.put("pageIndex",pageNo);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "getTopicProduct " + jsonObject);
                pageNo++;
                handleData(jsonObject);
            }
        }, pageFailed);
    }

    private void getBrandProduct(){
        String url = NetworkUtils.storeUrl + "/store/mall/brand/product";
        Map<String,Object> params = new HashMap<>();
        params.put("userToken",CommonUtils.getUserToken());
        params.put("brandId",mBrandId);
        params.put("pageIndex",pageNo);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "getTopicProduct " + jsonObject);
                pageNo++;
                handleData(jsonObject);
            }
        }, pageFailed);
    }

    private void handleData(JSONObject object){
        try{
            // With org.json, a reply without a "data" array throws here and is caught below,
            // leaving mDatas and isLoadAll unchanged.
            JSONArray array = object.getJSONArray("data");
            if(array == null)
                return ;
            List<AppItem> apps = JSON.parseArray(array.toString(), AppItem.class);
            // An empty page marks the end of the list; the adapter is still notified, with nothing
            // added.
            if(apps.size() == 0){
                isLoadAll = true;
            }
            mDatas.addAll(apps);
            mProductAdapter.notifyDataSetChanged();
            // Stops a running refresh spinner once the new rows are in place.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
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
}
