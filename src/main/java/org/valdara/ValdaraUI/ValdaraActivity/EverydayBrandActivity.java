/*
 * Shows a vertical list made of an optional ad banner followed by one row per brand, and loads
 * brands a page at a time as the user scrolls. onCreate wires the views, then starts two
 * independent requests: one for the AD_008_1 ad slot and one for brand page 1. Each response
 * writes only into its own list (adList or mBrands), and checkAndShow rebuilds mDatas from both,
 * so the screen ends up complete whichever request finishes last. Load-more at the bottom calls
 * getNextPage, which stops asking once a short page has set isFinish.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import org.valdara.ValdaraModule.EveryBrandAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class EverydayBrandActivity extends Activity {

    private String TAG = "EverydayBrandActivity";
    private Button titleBack;
    EasyRefreshLayout refreshLayout;
    private TextView titleMenu;
    /**
     * Fixed at 1 and sent with every brand request.
     */
    private int columnId = 1;
    RecyclerView mListView = null;
    private EveryBrandAdapter mAdapter;
    /**
     * This is the list handed to the adapter at creation; checkAndShow clears and refills it in
     * place rather than replacing it.
     */
    private ArrayList<AppCommonItem> mDatas = new ArrayList<>();
    /**
     * Raw brand objects gathered across all loaded pages; its size also decides which page
     * getNextPage asks for next.
     */
    private List<JSONObject> mBrands = new ArrayList<>();
    private List<AdItem> adList = new ArrayList<>();

    /**
     * Set once a page comes back with fewer than three entries or with no list; only a page-1
     * request clears it again.
     */
    boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_every_brand);
        initView();
        initDates();
    }

    private void initDates() {
        getAdItems();
        getTopicData(1);
    }

    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("title");
        titleMenu.setText(title);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = findViewById(R.id.app_checkmore_recyclerview);
        mListView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mAdapter = new EveryBrandAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
        refreshLayout = findViewById(R.id.app_check_more_refresh);
        // Only load-more is used, so pull-to-refresh is switched off and onRefreshing below is
        // left empty.
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }

            @Override
            public void onRefreshing() {
            }
        });
    }

    private void getNextPage(){
        if(isFinish){
            // The load-more indicator still has to be closed, even though no request is made.
            refreshLayout.loadMoreComplete();
            return;
        }
        // The page number assumes three brands per page: 6 loaded brands give 6/3+1 = 3, and 7
        // also give 3.
        getTopicData(mBrands.size()/3 + 1);
    }

    private void getAdItems() {
        String body = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "AD_008_1");
        // The old ads are dropped before the request, so a failed request leaves no banner.
        adList.clear();
        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, body,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        adList = JSON.parseArray(response.toString(), AdItem.class);
                        checkAndShow();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // An ad failure still redraws, so the brands appear without a banner row.
                checkAndShow();
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void getTopicData(int pageIndex){
        // Page 1 starts over: previous brands are dropped and paging is allowed again.
        if(pageIndex == 1) {
            mBrands.clear();
            isFinish = false;
        }
        String url = NetworkUtils.storeUrl + "/store/column/topic/brands";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("columnId", columnId);
        params.put("pageIndex", pageIndex);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // The indicator is closed first, on success and on failure alike.
                refreshLayout.loadMoreComplete();
                JSONObject data = json.optJSONObject("data");
                JSONArray forms = data == null ? null : data.optJSONArray("list");
                // A short page is still added but marks the end; for example, 2 entries are shown
                // and no further page is requested.
                if(forms == null || forms.length()<3){
                    isFinish = true;
                }
                if(forms == null){
                    return;
                }
                for(int i=0;i<forms.length();i++){
                    JSONObject form = forms.optJSONObject(i);
                    mBrands.add(form);
                    checkAndShow();
                }
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // A failure only closes the indicator and leaves isFinish unchanged, so the next
                // scroll asks for the same page again.
                refreshLayout.loadMoreComplete();
            }
        });
    }

    private void checkAndShow(){
        mDatas.clear();
        // The banner row exists only when ads were returned, and it is always placed first.
        if(adList.size()>0){
            AppCommonItem adItem = new AppCommonItem();
            adItem.TYPE = AppCommonItem.TYPE_MALL_BANNER;
            adItem.datas.addAll(adList);
            mDatas.add(adItem);
        }
        // Each brand gets its own row, in the order the pages arrived.
        for(JSONObject brand : mBrands) {
            AppCommonItem common = new AppCommonItem();
            common.TYPE = AppCommonItem.TYPE_BRAND_ONE_PLUS_THREE;
            common.datas.add(brand);
            mDatas.add(common);
        }
        mAdapter.notifyDataSetChanged();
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
