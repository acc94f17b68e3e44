/*
 * Builds a single vertical mall page for one category or brand from four independent server
 * requests. onCreate reads the category or brand from the intent, then fires the banner,
 * selection, carefully-chosen and recommendation requests. Each callback stores its data, sets its
 * own ready flag on success or fallback, and calls checkAndShow. checkAndShow does nothing until
 * all four flags are set; it then rebuilds mDatas, the list shared with MallCommonAdapter, into
 * typed rows in a fixed order and refreshes the adapter. When a brand item is passed, the brand
 * variants of the store endpoints are used and the id is also sent as brandId.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ChoosenGroupItem;
import org.valdara.ValdaraModule.MallCommonAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ClassifyMallActivity extends Activity {

    private Button buttonBack;
    private TextView centerName;
    private RecyclerView mListView;
    private MallCommonAdapter mAdapter;

    /**
     * Row list handed to the adapter by reference in initView; checkAndShow clears and refills
     * this same instance, so it must not be reassigned.
     */
    private ArrayList<AppCommonItem> mDatas = new ArrayList<>();
    private ArrayList<ChoosenGroupItem> groupList = new ArrayList<>();
    /**
     * Data object of the selection response, kept only when it carries a non-empty list; null
     * means the selection section is left out.
     */
    private JSONObject selectionData = null;
    private ArrayList<AppItem> recommendList = new ArrayList<>();
    private String TAG = "ClassifyMallActivity";

    /**
     * One flag per request; each is set whether the request succeeds or falls back, and
     * checkAndShow renders only when all four are true.
     */
    private boolean isSelectionReady = false;
    private boolean isChoosenReady = false;
    private boolean isRecommendReady = false;
    private boolean isBannerReady = false;

    private AppClassifyItem appClassifyItem;
    private AppClassifyItem appBrandItem;
    private ArrayList<AdItem> adList = new ArrayList<>();

    /**
     * Title and subTitle for each titled section, filled from the responses and passed whole to
     * the title rows.
     */
    HashMap<String, String> selectTitle = new HashMap<>();
    HashMap<String, String> chooseTitle = new HashMap<>();
    HashMap<String, String> recommendTitle = new HashMap<>();

    /**
     * Used only when the intent carries neither a classify nor a brand item; otherwise initView
     * replaces it with that item's id before any request is sent.
     */
    private int categoryId = 77;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classfy_mall);
        initView();
        initObserver();
        initData();
    }

    private void initView() {
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);
        setTitleLayout();

        appClassifyItem = (AppClassifyItem) getIntent().getSerializableExtra("classifyItem");
        appBrandItem = (AppClassifyItem) getIntent().getSerializableExtra("brandItem");

        // The classify item wins when both extras are present, so its id and name drive the title
        // and the adapter; the selection, chosen and recommendation requests still switch to brand
        // endpoints whenever brandItem exists.
        if(appClassifyItem != null) {
            categoryId = appClassifyItem.getId();
            centerName.setText(appClassifyItem.getClassifyName());
        } else if(appBrandItem != null) {
            categoryId = appBrandItem.getId();
            centerName.setText(appBrandItem.getClassifyName());
        }

        mListView = (RecyclerView) findViewById(R.id.list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mListView.setLayoutManager(layoutManager);

        // categoryId is passed here, after it has been taken from the intent, so the adapter sees
        // the final value.
        mAdapter = new MallCommonAdapter(this, mDatas, categoryId);
        mListView.setAdapter(mAdapter);

        if(appBrandItem != null) {
            mAdapter.brandItem = appBrandItem;
        }
    }

    private void initData() {
        getBannerItems();
        getSelectedProduct();
        getChoosenProduct();
        getRecommendProduct();
    }

    private void initObserver() {
    }

    private void setTitleLayout() {
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);

        buttonBack.setVisibility(View.VISIBLE);
        centerName.setVisibility(View.VISIBLE);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getBannerItems() {

        // The banner request sends the item's classify key as tab; with neither item present only
        // the user token is sent.
        HashMap<String, String> hashMap = new HashMap<>();

        if(appClassifyItem != null) {
            hashMap.put("tab", appClassifyItem.getClassifyKey());
        } else if(appBrandItem != null) {
            hashMap.put("tab", appBrandItem.getClassifyKey());
        }

        hashMap.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(hashMap);

        LogUtils.debug(TAG, "app ad info = " + jsonObject.toString() + "url = " + NetworkUtils.adUrl);

        ValdaraArrayRequest request = new ValdaraArrayRequest(
                Request.Method.POST, NetworkUtils.adUrl, jsonObject,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The flag is set before the null check, so a null response marks banners
                        // done but does not itself trigger a rebuild.
                        isBannerReady = true;
                        if (response == null) {
                            return;
                        }
                        List<AdItem> items = JSON.parseArray(response.toString(), AdItem.class);
                        // Replaces rather than appends, so a repeated response does not duplicate
                        // banners.
                        adList.clear();
                        adList.addAll(items);
                        checkAndShow();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed banner request still counts as done, letting the page render without
                // the banner row.
                isBannerReady = true;
                checkAndShow();
                LogUtils.error(TAG, "error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void getSelectedProduct() {

        String urlSelect = NetworkUtils.storeUrl + "/store/mall/topic/selection";

        // Brand pages use the brand variant of the endpoint and also send the id as brandId
        // alongside categoryId.
        if(appBrandItem != null) {
            urlSelect = NetworkUtils.storeUrl + "/store/mall/brand/topic/selection";
        }

        HashMap<String, Object> params = new HashMap<>();
        if(appBrandItem != null) {
            params.put("brandId", categoryId);
        }

        params.put("categoryId", categoryId);
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(params);

        ValdaraApplication.getNetworkUtils().postJsonWithFallback(urlSelect,
                jsonObject, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isSelectionReady = true;
                        try {
                            // getJSONObject throws when data is missing; the catch below swallows
                            // it and checkAndShow still runs with whatever was stored.
                            JSONObject selectItems = jsonObject.getJSONObject("data");
                            if (selectItems != null) {
                                selectionData = selectItems;
                            }

                            if(selectItems.has("title")) {
                                selectTitle.put("title", selectItems.getString("title"));
                            }

                            if(selectItems.has("subTitle")) {
                                selectTitle.put("subTitle", selectItems.getString("subTitle"));
                            }

                            // A response whose data has no list, or an empty one, resets
                            // selectionData to null so checkAndShow omits both the selection title
                            // and its content row.
                            if(selectItems.has("list")) {
                                JSONArray list = selectItems.optJSONArray("list");
                                if(list == null || list.length() == 0) {
                                    selectionData = null;
                                }
                            } else {
                                selectionData = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        checkAndShow();
                    }
                }, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The second listener only marks selection done, so the page is not
                        // blocked waiting for this section.
                        isSelectionReady = true;
                        checkAndShow();
                    }
                });
    }

    private void getChoosenProduct() {
        String urlChoosen = NetworkUtils.storeUrl + "/store/mall/carefully/chosen";
        if(appBrandItem != null) {
            urlChoosen = NetworkUtils.storeUrl + "/store/mall/brand/carefully/chosen";
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("categoryId", categoryId);
        if(appBrandItem != null) {
            hashMap.put("brandId", categoryId);
        }
        hashMap.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(hashMap);

        ValdaraApplication.getNetworkUtils().postJsonWithFallback(urlChoosen, jsonObject,
                new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                isChoosenReady = true;

                // A null body sets the flag and returns without calling checkAndShow.
                if(jsonObject == null) {
                    return;
                }

                try {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if(dataObject == null) {
                        return;
                    }

                    // getString throws if title or subTitle is absent, which skips the group
                    // parsing below; the exception is caught and the rebuild still runs.
                    chooseTitle.put("title", dataObject.getString("title"));
                    chooseTitle.put("subTitle", dataObject.getString("subTitle"));

                    JSONArray groups = dataObject.getJSONArray("list");

                    // Each element of list is mapped by fastjson onto ChoosenGroupItem; its own
                    // list becomes the product rows built in checkAndShow.
                    List<ChoosenGroupItem> groupItems = JSON.parseArray(groups.toString(), ChoosenGroupItem.class);

                    groupList.addAll(groupItems);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                checkAndShow();
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                isChoosenReady = true;
                checkAndShow();
            }
        });
    }

    private void getRecommendProduct() {

        String urlRs = NetworkUtils.storeUrl + "/store/mall/recommend/product";
        if(appBrandItem != null) {
            urlRs = NetworkUtils.storeUrl + "/store/mall/brand/recommend/product";
        }

        HashMap<String, Object> recommendParams = new HashMap<>();
        recommendParams.put("userToken", CommonUtils.getUserToken());
        recommendParams.put("categoryId", categoryId);
        if(appBrandItem != null) {
            recommendParams.put("brandId", categoryId);
        }
        JSONObject rJsonObject = new JSONObject(recommendParams);

        ValdaraApplication.getNetworkUtils().postJsonWithFallback(urlRs, rJsonObject,
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isRecommendReady = true;
                        if(jsonObject == null) {
                            return;
                        }

                        try {

                            JSONObject data = jsonObject.getJSONObject("data");

                            if(data == null) {
                                return;
                            }
                            // optString yields an empty string for a missing title or subTitle
                            // instead of throwing.
                            recommendTitle.put("title", data.optString("title"));
                            recommendTitle.put("subTitle", data.optString("subTitle"));

                            // optJSONArray returns null when list is absent; the toString call
                            // then throws and is caught, leaving recommendList unchanged.
                            JSONArray root = data.optJSONArray("list");
                            List<AppItem> recommendItems = JSON.parseArray(root.toString(), AppItem.class);
                            recommendList.addAll(recommendItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkAndShow();
                        checkAndShow();
                    }
                }, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isRecommendReady = true;
                        checkAndShow();
                    }
                });
    }

    /**
     * Rebuilds the whole row list from the stored section data. Sections are added in the order
     * banner, selection title and content, chosen title with a header and product rows per group,
     * then recommendation title and product rows; an empty section is left out entirely. Because
     * the ready flags stay true, later calls repeat the full rebuild from current data.
     */
    public synchronized void  checkAndShow() {

        if (isChoosenReady && isSelectionReady && isRecommendReady && isBannerReady) {

            // Clearing first keeps a rebuild from stacking rows from earlier passes.
            mDatas.clear();

            // All banner ads go into one row so the adapter can show them together.
            if (adList.size() > 0) {
                AppCommonItem item = new AppCommonItem();
                item.TYPE = AppCommonItem.TYPE_MALL_BANNER;
                item.datas.addAll(adList);
                mDatas.add(item);
            }

            if (selectionData != null) {
                AppCommonItem appCommonItem = new AppCommonItem();
                // The selection section is a title row followed by one row holding the whole data
                // object.
                appCommonItem.TYPE = AppCommonItem.TYPE_MALL_TITLE_BUTTOM;
                appCommonItem.datas.add(selectTitle);
                mDatas.add(appCommonItem);

                AppCommonItem appCommonItem2 = new AppCommonItem();
                appCommonItem2.TYPE = AppCommonItem.TYPE_MALL_SELECT;
                appCommonItem2.datas.add(selectionData);
                mDatas.add(appCommonItem2);
            }

            if (groupList.size() > 0) {

                AppCommonItem appCommonItem = new AppCommonItem();
                appCommonItem.TYPE = AppCommonItem.TYPE_MALL_TITLE;
                appCommonItem.datas.add(chooseTitle);
                mDatas.add(appCommonItem);

                for (ChoosenGroupItem group : groupList) {

                    // Groups with no products are skipped, header included, so no empty header is
                    // shown.
                    List list = group.getList();
                    if(list == null || list.size() == 0) {
                        continue;
                    }

                    AppCommonItem groupItem = new AppCommonItem();
                    groupItem.TYPE = AppCommonItem.TYPE_HOT_CLASSIFY_TITLE;
                    groupItem.datas.add(group);
                    mDatas.add(groupItem);

                    if(list != null && list.size() > 0) {
                        int currentIndex = 0;
                        // Packs up to three products per row; for example 7 products give rows of
                        // 3, 3 and 1, with each inner check guarding the last row when the count
                        // is not a multiple of three.
                        while (currentIndex < list.size()) {
                            AppCommonItem bigItem = new AppCommonItem();
                            bigItem.TYPE = AppCommonItem.TYPE_HOT_CLASSIFY;

                            if (currentIndex < list.size()) {
                                bigItem.datas.add(list.get(currentIndex));
                                currentIndex++;
                            }
                            if (currentIndex < list.size()) {
                                bigItem.datas.add(list.get(currentIndex));
                                currentIndex++;
                            }
                            if (currentIndex < list.size()) {
                                bigItem.datas.add(list.get(currentIndex));
                                currentIndex++;
                            }

                            mDatas.add(bigItem);
                        }
                    }
                }

            }


            if (recommendList.size() > 0) {
                AppCommonItem recommendTitleItem = new AppCommonItem();
                recommendTitleItem.TYPE = AppCommonItem.TYPE_MALL_TITLE;
                recommendTitleItem.datas.add(recommendTitle);
                mDatas.add(recommendTitleItem);

                int recommdenCurrentIndex = 0;
                // Same packing with two per row: 5 recommendations give rows of 2, 2 and 1.
                while (recommdenCurrentIndex < recommendList.size()) {
                    AppCommonItem recommendItem = new AppCommonItem();
                    recommendItem.TYPE = AppCommonItem.TYPE_MALL_RECOMEND;

                    if (recommdenCurrentIndex < recommendList.size()) {
                        recommendItem.datas.add(recommendList.get(recommdenCurrentIndex));
                        recommdenCurrentIndex++;
                    }
                    if (recommdenCurrentIndex < recommendList.size()) {
                        recommendItem.datas.add(recommendList.get(recommdenCurrentIndex));
                        recommdenCurrentIndex++;
                    }
                    mDatas.add(recommendItem);
                }

            }

            // A full refresh is used because mDatas was rebuilt wholesale rather than edited item
            // by item.
            mAdapter.notifyDataSetChanged();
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
