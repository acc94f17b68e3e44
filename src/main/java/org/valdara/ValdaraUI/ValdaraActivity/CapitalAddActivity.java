/*
 * Shows a list of recommended tokens from the server and a search button that opens
 * TokenSearchActivity. initView wires the views, builds the adapter over mDates and registers for
 * the token-search status event. initValue then asks for page 1. Every load, at start or after
 * that event, goes through getRecommendToken, whose callback refills mDates and notifies the
 * adapter. The event listener is tied to this activity and removed in onDestroy.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraModule.CapitalAddItemAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 添加token
 */

public class CapitalAddActivity extends Activity {
    private RecyclerView mRecyclerView;
    private TextView mTextViewCenter;
    private View mButtonBack,mButtonSearch;
    /**
     * Handed to the adapter in initView and never reassigned. The response callback only clears
     * and adds to this same instance and then calls notifyDataSetChanged.
     */
    private List<AccessToken> mDates=new ArrayList<>();
    /**
     * Holds this activity so the anonymous click listener can use it as the Context for its
     * Intent.
     */
    private Activity mActivity;
    private NetworkUtils networkUtils;
    private CapitalAddItemAdapter mCapitalAddItemAdapter;
    private String TAG = "CapitalAddActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital_add);
        initView();
        // Must run after initView, because getRecommendToken uses networkUtils and
        // mCapitalAddItemAdapter, and both are set there.
        initValue();
    }
    private void initView(){
        mButtonBack = findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mButtonSearch = findViewById(R.id.title_right);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_total_capital);
        mButtonSearch.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mActivity=this;
        mButtonSearch.setBackgroundResource(R.drawable.search);
        mTextViewCenter.setText(R.string.capital_add_token);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCapitalAddItemAdapter = new CapitalAddItemAdapter(getApplicationContext(),mDates);
        mRecyclerView.setAdapter(mCapitalAddItemAdapter);
        networkUtils = ValdaraApplication.getNetworkUtils();
        mButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntentToSerach=new Intent();
                mIntentToSerach.setClass(mActivity,TokenSearchActivity.class);
                startActivity(mIntentToSerach);
            }
        });
        // Each time the token-search status event is dispatched, the list reloads from page 1 with
        // the default page size. Only the four-argument onReceive does any work; the Message form
        // is empty.
        EventDispatcher.register(EventDispatcher.MSG_TOKEN_SEARCH_STATUS_CHANGE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {}
            @Override
            public void onReceive(int eventId, int param0, int param1, Object data) {
                getRecommendToken(1,NetworkUtils.defaultPageSize);
            }
        });
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void initValue(){
        getRecommendToken(1,NetworkUtils.defaultPageSize);
    }

    /**
     * 获取推荐token
     */
    private synchronized void getRecommendToken(int pageNo,int pageSize){
        String url = networkUtils.buildRecommendTokenUrl(CommonUtils.getUserToken(),pageNo,pageSize);
        LogUtils.debug(TAG,"url = " + url);

        ValdaraArrayRequest mValdaraArrayRequest = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each response replaces the shown items: the list is cleared right before they are
                // added, so a failed reload keeps the rows already shown.
                List<AccessToken> mRecommend = JSON.parseArray(response.toString(), AccessToken.class);
                mDates.clear();
                for (int i = 0; i < mRecommend.size(); i ++){
                    AccessToken valdaraCapital = mRecommend.get(i);
                    mDates.add(valdaraCapital);
                    LogUtils.debug(TAG,mRecommend.get(i).toString() + "\n");
                }
                mCapitalAddItemAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG,"error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(mValdaraArrayRequest);    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity's listener so that a later status event does not reload a
        // destroyed screen.
        EventDispatcher.unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is opened here and closed in onPause, so the two calls stay paired across
        // each visible period.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
