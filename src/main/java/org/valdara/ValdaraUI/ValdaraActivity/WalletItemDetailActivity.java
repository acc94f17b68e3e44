/*
 * Shows one wallet currency: its rounded balance, name and description from the launching Intent,
 * plus a paged list of income records for that currency code. initView reads the extras, wires the
 * buttons and, for "VEET", fetches the description from the server; initData then requests page 1
 * of income. Each income response appends to mIncomeDatas, which backs IncomeAdapter, and the
 * flags loadFinish and mLoadingMore decide whether the "more" control may request another page.
 * The action button opens a different screen per currency code, and the CNY path may send the user
 * to verification, after which onResume re-queries the verification flag.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.IncomeItem;
import org.valdara.ValdaraModule.IncomeAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ConfirmDialog;

public class WalletItemDetailActivity extends Activity {

    private static final String TAG = "WalletItemDetail";
    private Button mButtonBack;
    private RecyclerView mIncomeRecyclerview;
    /**
     * Shared with IncomeAdapter; cleared only when page 1 is requested, otherwise it grows by one
     * response at a time.
     */
    private List<IncomeItem> mIncomeDatas = new ArrayList<>();
    private IncomeAdapter mIncomeAdapter;
    private TextView mTextViewCenter;
    private TextView mDescView;
    private TextView mValueView;
    private TextView mTvCheckMore;
    private TextView mNameView;
    /**
     * Serves both as the page size sent in the income URL and as the threshold below which a
     * response counts as the last page.
     */
    private static final int MAX_PAGE_SIZE = 10;
    /**
     * Set when a page returns fewer than MAX_PAGE_SIZE items; reset only by a page-1 load.
     */
    private boolean loadFinish = false;
    /**
     * True from enqueueing an income request until its success or error callback, so clicks on
     * "more" during a request are ignored.
     */
    private boolean mLoadingMore = false;
    private TextView mBtnExchange;
    /**
     * Currency code; the constant set in onCreate is replaced by the Intent's "code" extra in
     * initView, and every later branch compares against it.
     */
    private String code;
    /**
     * Raised when the user confirms going to verification; onResume consumes it once to re-query
     * the server.
     */
    private boolean updatePersonVerifyStatus;
    /**
     * Request code for ExchangeActivity; onActivityResult reloads income only for this code.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by initView before any use.
        code="VEET";
        setContentView(R.layout.activity_wallet_item_detail);

        // initView must run before initData because loadIncomeData reads code and mTvCheckMore,
        // both set in initView.
        initView();
        initData();
    }

    private void initView() {
        // Stored globally and cleared again in onDestroy.
        CommonUtils.lastActivity = this;
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        /* income items save record of income per action */
        mIncomeRecyclerview = (RecyclerView) findViewById(R.id.income_recyclerView);
        mIncomeRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        /* income adapter bind to recyclerview */
        mIncomeAdapter = new IncomeAdapter(this, mIncomeDatas);
        mIncomeRecyclerview.setAdapter(mIncomeAdapter);

        mIncomeRecyclerview.setNestedScrollingEnabled(false); // 禁止嵌套滚动

        /* load more income records */
        mTvCheckMore = (TextView) findViewById(R.id.get_more);
        mTvCheckMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadFinish && !mLoadingMore) {
                    // The page index derives from how many items are loaded: with 20 items, 20 /
                    // 10 + 1 = 3.
                    int pageId = mIncomeDatas.size() / MAX_PAGE_SIZE  + 1;
                    LogUtils.info(TAG, "mIncomeData size "+mIncomeDatas.size());
                    loadIncomeData(pageId);
                }
            }
        });

        // back to last activity
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDescView = (TextView) findViewById(R.id.desc);
        mValueView = (TextView) findViewById(R.id.value);
        mNameView = (TextView) findViewById(R.id.name);

        Intent intent = getIntent();
        String desc = intent.getStringExtra("desc");
        // A missing "value" extra shows as 0.
        double value = intent.getDoubleExtra("value", 0.0);
        int id = intent.getIntExtra("id", -1);
        String name = intent.getStringExtra("name");
        code = intent.getStringExtra("code");
        // 四舍五入
        String newValue = new BigDecimal(value).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
        // newValue comes from a BigDecimal of the double rounded half-up to four places, so
        // 1.23456 becomes "1.2346", before trimTrailingZeros is applied.
        if (!TextUtils.isEmpty(newValue)) {
            newValue = CommonUtils.trimTrailingZeros(newValue);
        }
        mValueView.setText("" + newValue);

        // 如果这个币是VEET的话,则获取VEET数据
        if (!code.equals("VEET")) {
            // Only non-VEET codes show the Intent's desc; for VEET, mDescView stays unset until
            // getVeeInfo's response fills it.
            mDescView.setText(desc);
        }
        mNameView.setText(name);

        mTextViewCenter.setText(name);

        mBtnExchange = (TextView) findViewById(R.id.exchange);
        mBtnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These branches match the same code values as the labels set below, so the
                // button's text and its target screen agree.
                if ("VEET".equals(code)) {
                    Intent intent = new Intent(WalletItemDetailActivity.this, ExchangeActivity.class);
                    // Started for a result so onActivityResult can reload income after an
                    // exchange.
                    startActivityForResult(intent,REQUEST_CODE);
                } else if ("微票".equals(code)) {
                    Intent intent = new Intent(WalletItemDetailActivity.this, RechangeActivity.class);
                    startActivity(intent);
                } else if("CNY".equals(code)){
                    // 只有认证用户才能提现
                    if(CommonUtils.getCurrentUser() == null || !CommonUtils.getCurrentUser().getVertify()){
                        // Shown when there is no current user or the user is unverified;
                        // confirming opens the verification page in a web view and flags onResume
                        // to refresh the status, while either choice dismisses the dialog.
                        new ConfirmDialog(WalletItemDetailActivity.this,0,"只有认证用户才能提现",new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                if(confirm){
                                    Intent intent = new Intent(WalletItemDetailActivity.this, AgentWebViewActivity.class);
                                    String url = ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken());
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", getString(R.string.person_no_verify));
                                    // Set before starting the web view so that the onResume
                                    // following the return triggers getPersonVerified.
                                    updatePersonVerifyStatus = true;
                                    WalletItemDetailActivity.this.startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        }).setTitleText("神店提示").setNegativeText("取消").setPositiveText("去认证").show();
                    }else{
                        // 到提现界面
                        Intent intent = new Intent(WalletItemDetailActivity.this, DepositActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        mBtnExchange.setVisibility(View.VISIBLE);
        // Codes other than the three handled ones leave the button invisible, and its click
        // handler does nothing for them.
        if (code.equals("VEET")) {
            mBtnExchange.setText("兑换");
            // Only VEET fetches its description remotely.
            getVeeInfo();
        } else if (code.equals("微票")) {
            mBtnExchange.setText("购买");
        } else if(code.equals("CNY")){
            mBtnExchange.setText("提现");
        }else{
            mBtnExchange.setVisibility(View.INVISIBLE);
        }
    }

    private void getVeeInfo() {
        // The query string carries the user token and the current code.
        String url = NetworkUtils.userUrl + "/user/integral/valdara-detail?userToken=" + CommonUtils.getUserToken() + "&currencyCode=" + code;
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                int id = response.optInt("id");
                String code = response.optString("code");
                String desc = response.optString("desc");
                String name = response.optString("name");
                double value = response.optDouble("value");
                // Of the parsed fields only desc reaches the screen.
                mDescView.setText(desc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "getVeeInfo " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info(TAG,"requestCode "+requestCode+" resultCode "+resultCode);
        // Only result code 2 from the exchange screen reloads the list from page 1; other results
        // leave it as is.
        if(requestCode== REQUEST_CODE&&resultCode==2){
            initData();
        }
    }

    private void initData() {
        LogUtils.info(TAG, "start init data");
        // Page 1 clears the list and loadFinish first, so this call also serves as a full reload.
        loadIncomeData(1);
    }


    private void loadIncomeData(int pageId) {
        // Clearing before the request leaves the list empty until the response arrives.
        if (pageId == 1) {
            mIncomeDatas.clear();
            loadFinish = false;
        }

        String url = ValdaraApplication.getNetworkUtils().buildUserIncomeUrl(CommonUtils.getUserToken(), pageId, MAX_PAGE_SIZE, code);
        LogUtils.info(TAG, "init url " + url);
        LogUtils.info(TAG, "page id " + pageId);
        ValdaraArrayRequest incomeJsonObjectRequest = new ValdaraArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // 解析
                        mLoadingMore = false;
                        LogUtils.info(TAG, "onResponse" + response.toString());
                        // fastjson maps each array element to an IncomeItem. A page of 7 items is
                        // under MAX_PAGE_SIZE, so loadFinish is set and the control reads no_more;
                        // exactly 10 items keeps it open, and the next request may return zero
                        // items.
                        List<IncomeItem> itemList = JSON.parseArray(response.toString(), IncomeItem.class);
                        if (itemList.size() < MAX_PAGE_SIZE) {
                            loadFinish = true;
                        }
                        if (loadFinish) {
                            mTvCheckMore.setText(R.string.no_more);
                        } else {
                            mTvCheckMore.setText(R.string.check_more);
                        }
                        // Items are appended rather than replaced; the click handler's
                        // mLoadingMore check keeps clicks from issuing a second request while one
                        // is pending.
                        mIncomeDatas.addAll(itemList);
                        mIncomeAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag on failure lets the next click request the same page
                        // again.
                        mLoadingMore = false;
                        LogUtils.error(TAG, "onErrorResponse");
                    }
                });
        // Set before enqueueing so a click arriving before any callback is ignored.
        mLoadingMore = true;
        ValdaraApplication.getNetworkUtils().addRequest(incomeJsonObjectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page and session calls here are paired with those in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

        // Runs once per return from the verification page.
        if (updatePersonVerifyStatus) {
            updatePersonVerifyStatus = false;
            getPersonVerified();
        }
    }

    /**
     * 查询用户是否已认证
     */
    private void getPersonVerified() {
        // Only upgrades the cached user to verified; a response without a true "vertify" leaves
        // the stored flag unchanged, and errors are only logged.
        String url = ValdaraApplication.getNetworkUtils().buildPersonVerifyUrl(CommonUtils.getUserToken());
        LogUtils.error(TAG, "getPersonVerified url " + url);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, " getPersonVerified = " + response.toString());
                if (response.optBoolean("vertify")) {
                    // 更新用户的认证信息
                    if (CommonUtils.getCurrentUser() != null)
                        CommonUtils.getCurrentUser().setVertify(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference set in initView.
        CommonUtils.lastActivity = null;
    }

}
