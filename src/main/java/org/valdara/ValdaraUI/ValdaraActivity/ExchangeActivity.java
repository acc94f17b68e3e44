/*
 * Lets the user convert currency 10 into currency 12 out of their current balance. The balance is
 * read from the cached current user at start-up, while getRatio fetches the served ratio list;
 * until that ratio arrives, the live preview in afterTextChanged stays blank. The exchange button
 * checks the typed whole number against the balance and opens a confirmation dialog. Only a
 * confirm there calls doExchange. On success the edit panel is swapped for the result panel, the
 * wallet is notified over EventBus, and the finish button is armed.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.RatioItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 微钻兑换微票
 */
public class ExchangeActivity extends Activity {
    private static final String TAG = "ExchangeActivity";

    /**
     * Balance cut to four decimals, or 0 when there is no current user; the checks below compare
     * against its integer part only.
     */
    private double mCurValue;
    /**
     * Stays 0 until getRatio finds the matching currency pair; the preview uses 0 as the sign that
     * no ratio is known yet.
     */
    private double mCurRadio;                //当前兑换比例
    private TextView mTvRatio;

    private EditText mInputValue;
    private TextView mExchangeValue;
    private Button mButtonBack;
    private TextView mTextViewCenter;
    private TextView mCurrentValue;
    private LinearLayout mLyEdit;
    private LinearLayout mLyDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        init();
        initObserver();
        initData();
    }

    private void init() {
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setText(R.string.exchange);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mInputValue = (EditText) findViewById(R.id.input_value);

        mCurrentValue = (TextView) findViewById(R.id.current_amount);
        if(CommonUtils.getCurrentUser() != null) {
            BigDecimal token = CommonUtils.getCurrentUser().getValdaraToken();
            if (token == null) {
                token = new BigDecimal("0");
            }
            // Rounding down to four places never shows more than is held: 3.14159 becomes 3.1415.
            mCurValue = token.setScale(4, BigDecimal.ROUND_DOWN).doubleValue();
        }
        else{
            mCurValue = 0;
        }
        mCurrentValue.setText("" + mCurValue);
        mExchangeValue = (TextView) findViewById(R.id.exchange_value);
        mTvRatio = (TextView) findViewById(R.id.current_ratio);
        mLyEdit = (LinearLayout) findViewById(R.id.ly_edit);
        mLyDone = (LinearLayout) findViewById(R.id.ly_success);
    }

    private void initObserver() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                hideInput(ExchangeActivity.this);
                finish();
            }
        });

        findViewById(R.id.bt_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = mInputValue.getText().toString();
                // Empty text and text that is not an int (such as "1.5" or a number too large for
                // int) both end up as 0 and get the first toast.
                int realMoney = 0;
                if (!TextUtils.isEmpty(inputStr)) {
                    try {
                        realMoney = Integer.parseInt(inputStr);
                    } catch (Exception e) {
                        realMoney = 0;
                    }
                }
                if (realMoney <= 0) {
                    Toast.makeText(ExchangeActivity.this, "请输入微钻数量", Toast.LENGTH_SHORT).show();
                } else if (realMoney > (int) mCurValue) {
                    Toast.makeText(ExchangeActivity.this, "输入大于当前拥有的数量", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent here; the request only goes out if the dialog is confirmed.
                    showWarning(realMoney);
                }
            }
        });

        mInputValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as 0 and previews 0 once the ratio is known, while
                // unparsable text returns early and leaves the previous preview showing.
                int realMoney = 0;
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        realMoney = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        return;
                    }
                }
                // The over-balance warning is shown in red whether or not the ratio has arrived
                // yet.
                if (realMoney > (int) mCurValue) {
                    mExchangeValue.setText(getResources().getString(R.string.transfer_leak));
                    mExchangeValue.setTextColor(Color.RED);
                } else if (mCurRadio > 0) {

                    // The preview divides by the served ratio, then cuts to 4 decimals, e.g. 25
                    // gives 1.25 and 7 gives 0.35 at 20:1; it waits for the ratio to be known.
                    String showTick = realMoney / mCurRadio + "";
                    showTick = new BigDecimal(showTick).setScale(4, BigDecimal.ROUND_DOWN).doubleValue() + "";
                    mExchangeValue.setText(subZeroAndDot(showTick) + "");
                    mExchangeValue.setTextColor(Color.parseColor("#777777"));
                }
            }
        });

        // Opens the same dialog with 0, so confirming it sends nothing and the dialog serves only
        // as information.
        findViewById(R.id.exchange_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarning(0);
            }
        });
    }

    /**
     * The keyboard is hidden only when some view holds focus, since getCurrentFocus returns null
     * otherwise.
     */
    public void hideInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void showWarning(final int value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeActivity.this);
        builder.setTitle("兑换须知");
        builder.setMessage("微钻可以兑换成微票，但微票不可再兑换微钻，请确认是否兑换");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A value of 0 marks the information-only use of this dialog.
                if (value > 0) {
                    doExchange(value);
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        // The button is coloured after show(), once the dialog has created its buttons.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2186FC"));
    }

    private void initData(){
        getRatio();
    }

    private static final String TAG_INT = ".";                 //小数位
    private static final String TAG_ZERO = "0";                //0
    /**
     * Trims trailing zeros and then a dangling dot, but only when a dot appears after the first
     * character: "1.2500" gives "1.25", "20.0" gives "20", and "100" stays as it is because it has
     * no dot.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(TAG_INT) > 0) {
            // Although the quantifier is reluctant, the end anchor forces it to take the whole
            // trailing run of zeros.
            s = s.replaceAll(TAG_ZERO + "+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    private void getRatio(){
        String url = NetworkUtils.userUrl + "/user/currency/exchange-ratio";

        ValdaraArrayRequest request = new ValdaraArrayRequest(Request.Method.GET, url,  new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<RatioItem> ratioList = JSON.parseArray(response.toString(), RatioItem.class);
                // An empty or missing list leaves mCurRadio at 0, so the preview keeps waiting.
                if(ratioList == null || ratioList.size() <= 0){
                    return;
                }
                // The first non-null entry converting 10 into 12 wins; if none matches, the ratio
                // label keeps its layout text.
                for(RatioItem item : ratioList){
                    if(item == null){
                        continue;
                    }
                    // 10: 微钻, 12: 微票
                    if(item.getFromCurrencyId() == 10
                            && item.getDistCurrencyId() == 12){
                        mCurRadio = item.getRatio();
                        String str = subZeroAndDot(mCurRadio + "");
                        // A served ratio of 20.0 is shown as "20:1".
                        mTvRatio.setText("微钻:微票=" + str + ":1");
                        break;
                    }
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failure is only logged, so the preview stays blank for the rest of the
                // screen's life.
                LogUtils.error(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void doExchange(int amount){
        String url = NetworkUtils.userUrl + "/user/currency/exchange";

        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("fromCurrencyId", 10);
        params.put("distCurrencyId", 12);
        // The amount is the whole number already checked against the balance before the dialog
        // opened.
        params.put("amount", amount);

        JSONObject json = new JSONObject(params);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, json.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A data value of 0 means success and any other number gets the failure toast;
                    // a missing or non-int value throws and is only logged, with no toast.
                    int errorNum = response.getInt("data");
                    if(errorNum == 0) {
                        mLyEdit.setVisibility(View.INVISIBLE);
                        mLyDone.setVisibility(View.VISIBLE);
                        mTextViewCenter.setText("结果详情");
                        //修改钱包数据
                        EventBus.getDefault().post(9);
                        CommonUtils.refreshTokenAndContribution();
                        //关闭页面
                        findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideInput(ExchangeActivity.this);
                                // This listener exists only after a successful exchange; it closes
                                // the stored pending and last activities when they are set, and
                                // then this one.
                                if(CommonUtils.pendingActivity != null) {
                                    CommonUtils.pendingActivity.finish();
                                }
                                if(CommonUtils.lastActivity != null) {
                                    CommonUtils.lastActivity.finish();
                                }
                                finish();
                            }
                        });
                    }else{
                        Toast.makeText(ExchangeActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, "onResponse exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error gets the same toast as a refused exchange; the edit panel stays
                // visible, so the user can try again.
                Toast.makeText(ExchangeActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
}
