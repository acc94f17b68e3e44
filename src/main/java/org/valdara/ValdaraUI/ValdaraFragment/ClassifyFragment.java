/*
 * Shows one app classification as a screen of stacked lists: a horizontal strip of featured ads, a
 * category list, a classify list and a quick-links list. Each list is backed by an adapter over a
 * list field that the network callbacks fill. onCreateView builds the view once and keeps it,
 * running initViews, setListeners and loadData in that order, because listeners attach only to
 * adapters that initViews has already created and the callbacks notify those adapters. Category
 * and ad requests need the classification passed to setClassifyItem before the view is created,
 * while quick links load in any case. Tapping a category or a quick link opens another activity
 * with extras taken from the tapped item.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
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
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class ClassifyFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private MainActivity mainActivity;
    private RecyclerView categoryRecycler,recommendTitleRecycler, classifyRecycler, quickLinksRecycler;
    private CategoryAdapter categoryAdapter;
    private ProductAdapter productAdapter;
    private AppTitleItemAdapter appTitleAdapter;
    private AppClassifyItemAdapter classifyAdapter;
    private AppQuickLinksAdapter quickLinksAdapter;
    private AppClassifyItem classifyItem;
    private View greyLine;
    private LinearLayout recommendTitleLayout;
    private RelativeLayout checkMoreLayout;
    private LinearLayoutManager titleLayoutManager, classifyLayoutManager, quickLinksLayoutManager, categoryLayoutManager;
    private String tag = "ClassifyFragment";
    /**
     * The four lists below are handed to adapters in initViews and later filled in place by the
     * request callbacks, never reassigned, so adapters see new items only after a notify call.
     */
    private ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    private ArrayList<AdItem> adItems = new ArrayList<>();
    private ArrayList<AppClassifyItem> classifyItems = new ArrayList<>();
    private ArrayList<QuickLinksModel> quickLinkItems = new ArrayList<>();
    /**
     * Last value given to setUserVisibleHint; onResume needs it to be true before it consumes the
     * activity's refresh flag.
     */
    private boolean userVisible = false;
    /**
     * Picks which adapter backs the category list: 0 gives CategoryAdapter, 1 gives
     * ProductAdapter, and any other value leaves that list without an adapter.
     */
    private int viewType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is inflated and wired only on the first call; later calls reuse the cached
        // rootView, so data is not requested again when the fragment's view is recreated.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.activity_classfy,container,false);
            // mainActivity must be set before initViews, which passes it to every layout manager
            // and adapter.
            mainActivity = (MainActivity)getActivity();
            initViews(rootView);
            // Must follow initViews, because setListeners attaches only to adapters that are
            // already non-null.
            setListeners();
            loadData();
        }
        // 缓存的rootView需要判断是否已经被加过parent,如果有则需要从parent中删除
        ViewGroup parent =  (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onClick(View v){

    }
    /**
     * Hides the shared title bar and grey line, binds each RecyclerView to its own layout manager
     * and adapter, and makes this fragment the click listener of the check-more area; the
     * recommend strip scrolls horizontally and snaps to items, the other lists are vertical.
     */
    private void initViews(View rootView){
        rootView.findViewById(R.id.layout_title).setVisibility(View.GONE);
        greyLine = rootView.findViewById(R.id.line_grey);
        greyLine.setVisibility(View.GONE);
        recommendTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_app_recommend_title);
        recommendTitleRecycler = (RecyclerView) rootView.findViewById(R.id.rv_app_recommend_title);
        classifyRecycler = (RecyclerView) rootView.findViewById(R.id.rv_app_classify);
        quickLinksRecycler = (RecyclerView) rootView.findViewById(R.id.rv_app_quicklinks);
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_category_main);
        checkMoreLayout = (RelativeLayout) rootView.findViewById(R.id.app_check_more_classify);

        classifyLayoutManager = new LinearLayoutManager(mainActivity);
        titleLayoutManager = new LinearLayoutManager(mainActivity,LinearLayoutManager.HORIZONTAL,false);
        quickLinksLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        categoryLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        quickLinksRecycler.setLayoutManager(quickLinksLayoutManager);
        classifyRecycler.setLayoutManager(classifyLayoutManager);
        recommendTitleRecycler.setLayoutManager(titleLayoutManager);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        // 设置LinearSnapHelper
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recommendTitleRecycler);

        classifyAdapter = new AppClassifyItemAdapter(mainActivity.getApplicationContext(), classifyItems);
        appTitleAdapter = new AppTitleItemAdapter(mainActivity,adItems);
        quickLinksAdapter = new AppQuickLinksAdapter(quickLinkItems, mainActivity);
        //viewType
        if (viewType == 0) {
            // Both adapter choices share categoryItems, so loadCategory fills whichever one is
            // installed here.
            categoryAdapter = new CategoryAdapter(mainActivity, categoryItems);
            categoryRecycler.setAdapter(categoryAdapter);
        }else if(viewType == 1){
            productAdapter = new ProductAdapter(mainActivity, categoryItems);
            categoryRecycler.setAdapter(productAdapter);
        }

        classifyRecycler.setAdapter(classifyAdapter);
        recommendTitleRecycler.setAdapter(appTitleAdapter);
        quickLinksRecycler.setAdapter(quickLinksAdapter);
        // Turning off nested scrolling keeps these lists from dispatching nested scroll events to
        // a scrolling parent.
        categoryRecycler.setNestedScrollingEnabled(false);
        classifyRecycler.setNestedScrollingEnabled(false);
        recommendTitleRecycler.setNestedScrollingEnabled(false);
        recommendTitleRecycler.addItemDecoration(new SpaceItemDecoration(15));
        checkMoreLayout.setOnClickListener(this);
    }
    /**
     * Both branches start CheckMoreActivity with the tapped category's id and title as the extras
     * "id" and "title", so that activity receives the same extras whichever adapter is in use.
     */
    private void setListeners() {
        if (categoryAdapter != null) {
        categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onClick(String title, int appCategoryId) {
                Intent intent = new Intent(mainActivity, CheckMoreActivity.class);
                intent.putExtra("id", appCategoryId);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });}

        if (productAdapter != null) {
            productAdapter.setListener(new ProductAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(String title, int appCategoryId) {
                    Intent intent = new Intent(mainActivity, CheckMoreActivity.class);
                    intent.putExtra("id", appCategoryId);
                    intent.putExtra("title", title);
                    startActivity(intent);

                }
            });
        }
    }
    /**
     * The category and ad requests read classifyItem, so they are skipped while it is null; quick
     * links do not depend on it.
     */
    private void loadData(){
        if(classifyItem != null) {
            loadCategory(classifyItem.getId());
            loadAdInfo();
        }
        loadQuickLinks();
    }

    /**
     * 请求应用的广告消息
     */
    private void loadAdInfo(){
        // The request body combines the user token with the classification's key, and the response
        // is read as a JSON array of ad entries.
        String params = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), classifyItem.getClassifyKey());
        LogUtils.debug(tag, "app ad info = " + params.toString() +"url = " + NetworkUtils.adInfoUrl);
        final ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adInfoUrl, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONArray jsonArray = (JSONArray) response;
                handleAdInfo(jsonArray);
            }
            // Parses the array into AdItem objects, appends them to adItems, and shows the strip
            // and grey line only if the list then holds at least one item. Example: an empty array
            // on first load leaves adItems empty, so both views are hidden; a three-item array
            // makes them visible and refreshes the strip.
            private void handleAdInfo(JSONArray jsonArray){
                LogUtils.debug(tag,"getAppAdItems result = " + jsonArray.toString());
                List<AdItem> appAds = JSON.parseArray(jsonArray.toString(), AdItem.class);
                adItems.addAll(appAds);
                //若请求的数据为空，则不显示精选广告
                if (adItems != null && adItems.size() == 0){
                    recommendTitleLayout.setVisibility(View.GONE);
                    greyLine.setVisibility(View.GONE);
                }else {
                    recommendTitleLayout.setVisibility(View.VISIBLE);
                    greyLine.setVisibility(View.VISIBLE);
                    appTitleAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.debug(tag,"error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * 请求应用的目录分类
     */
    private void loadCategory(int id){
        // The category URL is built from the classification id alone and fetched with GET.
        String url = ValdaraApplication.getNetworkUtils().buildAppsUrl(id);
        LogUtils.debug(tag, "url = " + url.toString());
        final ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.GET,url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONArray jsonArray = (JSONArray)response;
                handleCategories(jsonArray);
            }
            // Replaces the contents of categoryItems with the parsed list rather than appending,
            // so a repeated load does not duplicate entries, then notifies whichever category
            // adapter initViews installed.
            private void handleCategories(JSONArray jsonArray){
                LogUtils.debug(tag," result = " + jsonArray.toString());
                List<CategoryItem> categories = JSON.parseArray(jsonArray.toString(),CategoryItem.class);
                categoryItems.clear();
                categoryItems.addAll(categories);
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
                LogUtils.error(tag,"error = " + error.toString());

            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    //QuickLinks
    private void loadQuickLinks() {
        // The quick-links URL is built from the fixed arguments 1 and 9, and the response is
        // parsed into QuickLinksModel entries.
        String url = ValdaraApplication.getNetworkUtils().buildQuickUrl(1,9);

        ValdaraArrayRequest arrayRequest = new ValdaraArrayRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONArray jsonArray = (JSONArray) response;
                handleQuickLinks(jsonArray);
            }

            // Appends the parsed entries to quickLinkItems, the same list the quick-links adapter
            // reads, and refreshes it; a failed request leaves the list unchanged.
            private void handleQuickLinks(JSONArray jsonArray) {
                List<QuickLinksModel> applicationInfos = JSON.parseArray(jsonArray.toString(), QuickLinksModel.class);

                quickLinkItems.addAll(applicationInfos);
                quickLinksAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(tag,error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(arrayRequest);

        // The listener is attached right after queueing, before the asynchronous response arrives;
        // the handler reads quickLinkItems by adapter position, so that position must index this
        // same list.
        quickLinksAdapter.setListener(new AppQuickLinksAdapter.QuickLinkClickListener() {
            @Override
            public void onClick(View view, int position) {
                QuickLinksModel model = quickLinkItems.get(position);
                Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                intent.putExtra("title", model.getTitle());
                intent.putExtra("url", model.getUrl());
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Must be called before the view is first created, because loadData reads classifyItem only
     * during the first onCreateView.
     */
    public void setClassifyItem(AppClassifyItem classifyItem) {
        this.classifyItem = classifyItem;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's refresh flag is acted on only when this fragment is both hinted visible
        // and reported visible by isFragmentVisible, and it is cleared at once so later resumes
        // skip it until the activity sets it again.
        if (mainActivity.isRefreshHolder() && userVisible && isFragmentVisible()) {
            mainActivity.setRefreshHolder(false);
            if (categoryAdapter != null) {
                categoryAdapter.releasePages();
            } else if (productAdapter !=null) {
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
