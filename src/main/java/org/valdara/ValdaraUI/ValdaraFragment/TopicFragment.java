/*
 * Shows the products of one topic in a vertical list. The caller sets topicId through setTopicId
 * before the view is first created, because onCreateView posts the request once, with userToken,
 * topicId and pageIndex as a JSON body. On response, pageIndex advances, and the data array is
 * parsed into AppItem entries appended to items, the list given to MoreItemAdapter.
 * Pull-to-refresh is disabled on the refresh layout.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.MoreItemAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class TopicFragment extends BaseFragment {
    private View rootView;
    private EasyRefreshLayout refreshLayout;
    private RecyclerView itemList;
    private String logTag = "TopicFragment";
    private Activity activity;
    private MoreItemAdapter moreItemAdapter;
    private List<AppItem> items = new ArrayList<>();
    /**
     * Stays 0 if setTopicId is not called before onCreateView sends the request.
     */
    private int topicId = 0;

    /**
     * The page number sent with the next request. It starts at 1 and increments after each
     * response.
     */
    int pageIndex = 1;
    /**
     * Set to true when a page comes back with no entries.
     */
    boolean hasNoMore = false;

    public void setTopicId(int id) {
        this.topicId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first request happen once. A reused rootView is detached from its old
        // parent before being returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_listview, container, false);
            initViews(rootView);

            loadInitialData();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        itemList = (RecyclerView) rootView.findViewById(R.id.list_view);
        refreshLayout = (EasyRefreshLayout) rootView.findViewById(R.id.news_refresh_layout);
        refreshLayout.setEnabled(false);

        itemList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        moreItemAdapter = new MoreItemAdapter(activity, items);
        itemList.setAdapter(moreItemAdapter);
    }

    private void loadInitialData() {
        loadTopicProducts();
    }

    private void loadTopicProducts() {
        String url = NetworkUtils.storeUrl + "/store/mall/topic/product";
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("userToken", CommonUtils.getUserToken());
        maps.put("topicId", topicId);
        maps.put("pageIndex", pageIndex);

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(maps), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getTopicProduct " + response);
                pageIndex++;
                appendProducts(response);
            }
        });
    }

    private void appendProducts(JSONObject response) {
        try {
            // A missing or non-array data field makes getJSONArray throw JSONException. The catch
            // prints it and leaves items unchanged.
            JSONArray data = response.getJSONArray("data");
            if (data == null) {
                return;
            }
            List<AppItem> moreItems = JSON.parseArray(data.toString(), AppItem.class);
            // An empty page sets hasNoMore; appending the empty list below changes nothing.
            if (moreItems.size() == 0) {
                hasNoMore = true;
            }
            items.addAll(moreItems);
            // After items grow, the adapter is updated through setFooterState rather than
            // notifyDataSetChanged.
            moreItemAdapter.setFooterState(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
