/*
 * Lets a member trade their balance for a number of units, either by picking a preset from a
 * three-column grid or by typing a count. getSummary asks the server for the ratio, the balance
 * and the preset list, and fills the fields and the grid with the answer. The text watcher and the
 * exchange button both compare count × mCurRadio with mCurValue. A confirmed exchange goes to
 * startExchange, which switches to the result layout and calls getSummary again. The activity
 * registers with EventBus in init and unregisters in onDestroy.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraModule.PlusGridAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class PlusExchangeActivity extends Activity {

    private static final String TAG = "PlusExchangeActivity";

    private EditText mInputValue;
    private TextView mCurrentValue;
    private TextView mExchangeValue;
    private TextView mTvRatio;
    /**
     * Holds the integer "ratio" from the summary response, stored as a double, and stays 0 until
     * the first response arrives; with 0, every count passes the balance check.
     */
    private double mCurRadio;
    /**
     * Balance parsed from "userWp"; it keeps its previous value when that string is empty or can't
     * be parsed.
     */
    private double mCurValue;
    private LinearLayout mLyEdit;
    private LinearLayout mLyDone;

    private RecyclerView mProductRecyclerview;
    private PlusGridAdapter mAdapter;
    private Button mButtonBack;
    private TextView mTextViewCenter;

    /**
     * Backing list shared with mAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<PlusExchangeInfo> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_exchange);
        // init must run before initObserver, because the listeners are attached to views and to
        // mAdapter, which init creates.
        init();
        initObserver();
        initData();
    }

    private void init() {

        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setText("兑换体验卡赠送名额");
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        mInputValue = (EditText) findViewById(R.id.input_value);
        mCurrentValue = (TextView) findViewById(R.id.current_amount);
        mExchangeValue = (TextView) findViewById(R.id.exchange_value);
        mTvRatio = (TextView) findViewById(R.id.current_ratio);
        mLyEdit = (LinearLayout) findViewById(R.id.ly_edit);
        mLyDone = (LinearLayout) findViewById(R.id.ly_success);

        mProductRecyclerview = (RecyclerView) findViewById(R.id.products_recyclerView);
        mProductRecyclerview.setLayoutManager(new GridLayoutManager(this,3));

        mAdapter = new PlusGridAdapter(this,mDatas);
        mProductRecyclerview.setAdapter(mAdapter);
        mProductRecyclerview.setNestedScrollingEnabled(false);

        // The request starts before the EventBus registration, so a code 9 event posted in that
        // gap is not received; the summary is still loaded by this call.
        getSummary();

        EventBus.getDefault().register(this);
    }

    private void initObserver() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the result as cancelled for a caller that started this screen for a
                // result, then closes the keyboard before finishing.
                setResult(RESULT_CANCELED);
                hideInput(PlusExchangeActivity.this);
                finish();
            }
        });

        findViewById(R.id.bt_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = CommonUtils.getCurrentUser();
                // Exchange is allowed only when a user is logged in and getMemberStatus() returns
                // 1; otherwise a toast is shown.
                boolean ispush = user != null && CommonUtils.getCurrentUser().getMemberStatus()==1;
                if (ispush) {
                    int count = 0;
                    // A grid selection takes priority over typed text. The text is read only when
                    // no valid position is selected, for example -1 after the user starts typing.
                    int index = mAdapter.getSelectedPosition();
                    if (index >= 0 && index < mDatas.size()) {
                        PlusExchangeInfo info = mDatas.get(index);
                        if (info != null) {
                            count = info.num;
                        }
                    }else {
                        Editable editable = mInputValue.getText();
                        if(editable!=null){
                            String string = editable.toString();
                            if(!TextUtils.isEmpty(string)){
                                try {
                                    count = Integer.parseInt(string);
                                }catch (Exception e){
                                    // Non-numeric or out-of-range text, such as "99999999999",
                                    // makes the click return silently with no toast.
                                    return;
                                }
                            }
                        }
                    }
                    if(count<=0){
                        CommonUtils.showToast("请选择或者输入要兑换名额数量",PlusExchangeActivity.this);
                        return;
                    }
                    // Copied into a final local so the anonymous confirm listener can capture it.
                    final int finalCount = count;
                    // For example, with ratio 10 and balance 40, choosing 5 costs 50 > 40, so the
                    // dialog offers to open ExchangeActivity instead of exchanging.
                    if(finalCount * mCurRadio > mCurValue){
                        new CustomAlertDialog(PlusExchangeActivity.this).create()
                                .setTitle("神店提示")
                                .setMessage("微票不足，是否先兑换更多的微票")
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(PlusExchangeActivity.this,ExchangeActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }
                    else {
                        new CustomAlertDialog(PlusExchangeActivity.this).create()
                                .setTitle("兑换须知")
                                .setMessage("微票兑换体验卡赠送名额，一经兑换不可修改，请确认是否兑换")
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startExchange(finalCount);
                                    }
                                })
                                .show();
                    }
                }else {
                    CommonUtils.showToast("只有PLUS会员才可以兑换",PlusExchangeActivity.this);
                }
            }
        });

        mInputValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is skipped entirely, so clearing the text leaves both the
                // previous preview and the grid selection unchanged.
                if (!TextUtils.isEmpty(editable.toString())) {
                    int value = 0;
                    try {
                        value = Integer.parseInt(editable.toString());
                    }catch (Exception e){
                        return;
                    }

                    // Previews the cost live. For example, ratio 10 and input 3 give 30.0, which
                    // subZeroAndDot shows as "30"; a cost above the balance shows the red shortage
                    // message instead.
                    if ((value * mCurRadio) > mCurValue) {
                        mExchangeValue.setText("微票不足");
                        mExchangeValue.setTextColor(0xFFFF0000);
                    } else {
                        String string = (value * mCurRadio) + "";
                        mExchangeValue.setText(subZeroAndDot(string));
                        mExchangeValue.setTextColor(Color.parseColor("#777777"));
                    }
                    // Typing a count cancels any grid choice, so the two ways of choosing never
                    // both apply.
                    int index = mAdapter.getSelectedPosition();
                    if(index>=0){
                        mAdapter.setSelectedPosition(-1);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mAdapter.setOnItemClickListener(new PlusGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                hideInput(PlusExchangeActivity.this);
                // Clearing the text keeps the tapped grid item as the only choice. Because
                // afterTextChanged ignores empty text, this does not reset the selection the tap
                // just made.
                mInputValue.setText("");
            }
        });
    }

    /**
     * Loads the exchange summary for the current user token and updates the ratio, the balance and
     * the preset list. It is called at start-up, after a successful exchange and on event code 9.
     */
    private void getSummary() {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/exp/number/exchange/summary";
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject d = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, d, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                JSONObject object = result.optJSONObject("data");
                // A response without a "data" object leaves every field and the list as they were.
                if (object == null)
                    return;
                mCurRadio = object.optInt("ratio");
                String userWp = object.optString("userWp");
                JSONArray jsonArray = object.optJSONArray("list");
                if (!TextUtils.isEmpty(userWp)) {
                    mCurrentValue.setText(userWp);
                    try {
                        mCurValue = Double.parseDouble(userWp);
                    } catch (Exception e) {
                    }
                }
                // The ratio label is written only for a positive ratio. Because the value is an
                // integer, "10.0" is trimmed to "10", which gives "…= 10:1".
                if (mCurRadio > 0) {
                    mTvRatio.setText("微票：体验卡赠送名额 = " + subZeroAndDot(mCurRadio + "") + ":1");
                }
                // The list is rebuilt only when the server sends at least one item, so an empty or
                // missing list keeps the old presets on screen.
                if (jsonArray != null && jsonArray.length() > 0) {
                    mDatas.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = jsonArray.optJSONObject(i);
                        if (o != null) {
                            PlusExchangeInfo info = new PlusExchangeInfo();
                            info.num = o.optInt("giveNum");
                            // Each item's title is built from its "currencyCost", and its num from
                            // "giveNum"; num is the count sent when that item is exchanged.
                            info.title = "使用"+o.optInt("currencyCost")+"微票";
                            mDatas.add(info);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends the exchange request with the chosen count through postEncryptedSimple. The listener
     * doesn't inspect the result JSON; it swaps the input layout for the done layout and refreshes
     * the summary.
     */
    private void startExchange(int count){
        String url = NetworkUtils.valdaraUrl + "/wallet/product/exp/number/exchange";
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("exchangeExpNum",count);
        JSONObject d = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, d, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                mLyEdit.setVisibility(View.INVISIBLE);
                mLyDone.setVisibility(View.VISIBLE);
                mTextViewCenter.setText("结果详情");
                getSummary();
                // Posts integer 8 on the shared EventBus so that other subscribers can react to
                // the exchange; this class itself responds only to 9.
                EventBus.getDefault().post(8);
                // The finish button gets its listener only here, so it does nothing until an
                // exchange response has arrived.
                findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public void hideInput(Context mContext) {
        // Only the system service is looked up through mContext; the window token comes from this
        // activity's own focused view, and without a focused view nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    private void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer delivers events to this destroyed activity or holds a
        // reference to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof Integer) {
            // event code 9 triggers a refresh of the summary
            if (9 == (Integer) event) {
                getSummary();
            }
        }
    }

    /**
     * Trims a decimal string for display: "50.0" becomes "50." and then "50", and "12.50" becomes
     * "12.5". Strings with no dot after the first character, such as "100", are returned
     * unchanged, so zeros in whole numbers are kept.
     */
    public static String subZeroAndDot(String s){
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }


    /**
     * One grid preset: num is the count to exchange and title is the cost label built in
     * getSummary.
     */
    public static class PlusExchangeInfo{
        public String title;
        public int  num;
    }
}
