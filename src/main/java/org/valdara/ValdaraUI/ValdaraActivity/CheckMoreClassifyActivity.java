/*
 * Shows a paged, endlessly scrolling list of classifications for the title, id and type passed in
 * the launching intent. onCreate wires the views and listeners first, then reads the extras and
 * requests the first page. Each later page is requested when the list comes to rest at its bottom.
 * Every POST response's "list" array is parsed into AppClassifyItem objects and appended to
 * appClassifyList, which the adapter shares, so pages accumulate in arrival order. Tapping an item
 * opens ClassifyMallActivity when type is "BP" and ClassifyActivity otherwise, passing the tapped
 * item along.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModule.MoreClassifyItemAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class CheckMoreClassifyActivity extends Activity {

    private Button titleBack;
    private TextView titleMenu;

    /**
     * Tag for log lines, and also the page name reported to MobclickAgent in onResume and onPause.
     */
    private String TAG = "CheckMoreClassifyActivity";

    private int mId;
    /**
     * Page number last requested. getAppItems resets it to 0 and loadMore increments it before
     * sending, so the first request asks for page 1, the next for page 2, and so on.
     */
    private int mNextPage;
    private int mTotal;

    /**
     * Classify key sent with every page request, and the switch that decides which screen an item
     * tap opens; set from the "type" extra in initDates.
     */
    private String type;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mClassCheckMoreRecyclerview;
    private LinearLayoutManager linearManagerLeft;
    /**
     * Backing list handed to the adapter by reference; the response handler appends to it and then
     * notifies the adapter, never swapping in a new list.
     */
    private ArrayList<AppClassifyItem> appClassifyList = new ArrayList<>();
    private MoreClassifyItemAdapter classCheckMoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_more);
        LogUtils.info(TAG, "onCreate");
        // Empty until initDates copies the "type" extra; initView only registers listeners, which
        // read type later when a tap or scroll happens.
        type = "";
        // initView must run before initDates, because initDates writes the title into titleMenu,
        // which initView looks up.
        initView();
        initDates();
    }

    private void initDates() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        titleMenu.setText(title);
        // A missing "id" yields -1. The id is logged and stored in mId, while the page requests
        // below are built from type and mNextPage.
        int id = intent.getIntExtra("id", -1);
        type = intent.getStringExtra("type");
        LogUtils.info(TAG, "get extra id " + id);
        getAppItems(id);
    }

    // init view
    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);

        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);

        mClassCheckMoreRecyclerview = (RecyclerView) findViewById(R.id.app_checkmore_recyclerview);
        linearManagerLeft = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mClassCheckMoreRecyclerview.setLayoutManager(linearManagerLeft);
        classCheckMoreAdapter = new MoreClassifyItemAdapter(this, appClassifyList);
        mClassCheckMoreRecyclerview.setAdapter(classCheckMoreAdapter);

        classCheckMoreAdapter.setOnItemClickListener(new MoreClassifyItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                LogUtils.info(TAG, "click " + position);
                // Relies on the "type" extra having been supplied, since the comparison is called
                // on type itself.
                if (type.equals("BP")) {
                    Intent intent = new Intent(CheckMoreClassifyActivity.this, ClassifyMallActivity.class);
                    // The tapped AppClassifyItem travels as the "classifyItem" extra, which
                    // ClassifyActivity reads back with getSerializableExtra.
                    intent.putExtra("classifyItem", appClassifyList.get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CheckMoreClassifyActivity.this, ClassifyActivity.class);
                    intent.putExtra("classifyItem", appClassifyList.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        mClassCheckMoreRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only once scrolling has stopped with the list at its end,
                // giving one request per stop at the bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlideToBottom(mClassCheckMoreRecyclerview)) {
                    loadMore();
                }
            }

        });

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_check_more_refresh);
        // Pull-to-refresh is switched off, so the layout's SwipeRefreshLayout never starts a
        // refresh.
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * The visible height plus the scrolled distance reaching the total content height means the
     * bottom is showing. For example, extent 800, offset 1200 and range 2000 give 2000 >= 2000,
     * which is true; offset 1100 gives 1900, which is false. With content no taller than the view,
     * the extent alone reaches the range.
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    private void loadMore() {
        // The request is sent with mNextPage advanced to the next page and the current type as the
        // classify key.
        mNextPage++;
        geClassifyItems(type);
    }

    // get app list data
    private void getAppItems(int classId) {
        // Restarts paging: setting mNextPage to 0 here makes the loadMore call below request page
        // 1.
        mId = classId;
        mNextPage = 0;
        loadMore();
    }

    // fetch the classification list for the given type
    private void geClassifyItems(String classifyKey) {

        // The current mNextPage is copied into the body now, so a later increment does not change
        // this request.
        final String feedBody = ValdaraApplication.getNetworkUtils().buildFeedBody(CommonUtils.getUserToken(),
                classifyKey, mNextPage, 30, 0);

        LogUtils.debug(TAG, "classify ad info = " + feedBody.toString() + "url = " + NetworkUtils.classifyUrl);

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.classifyUrl, feedBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        LogUtils.debug(TAG, " result = " + result.toString());
                        try {
                            // Only the "list" field of the response is parsed. If the field is
                            // missing, get throws JSONException, which is logged and leaves the
                            // list unchanged.
                            List<AppClassifyItem> itemList = JSON.parseArray(result.get("list").toString(), AppClassifyItem.class);
                            // Appends rather than replaces, so each page extends what is already
                            // shown.
                            appClassifyList.addAll(itemList);
                            classCheckMoreAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            LogUtils.info(TAG, "exception " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. mNextPage has already advanced, so the next stop at
                // the bottom asks for the following page.
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These page-start and resume calls pair with the end and pause calls in onPause, which
        // reports them before calling super.onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
