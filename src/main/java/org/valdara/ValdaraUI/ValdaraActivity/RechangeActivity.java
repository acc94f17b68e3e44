/*
 * Runs a recharge screen that lists wallet products in a three-column grid, lets the user pick
 * Alipay, WeChat or the in-app CNY wallet, and then places and pays the order. On create, views
 * are bound first, then listeners are attached to them, then the product list is fetched. Once the
 * list arrives, getPayInfo asks the server for the balance and the combined-payment split of the
 * product at mCurrentPos, and updateUI redraws the payment choice. The click handlers, network
 * callbacks and payment threads all read and write the same fields: mDatas, mCurrentPos, mPayType,
 * availableBalance, combinedPaySupport, cnyPayAmount and thirdPayAmount.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraModule.ProductWeipiaoGridAdapter;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ConfirmDialog;

/**
 * Drives every step in one activity. The buy panel (mLayoutBuy) and the success panel
 * (mLayoutSuccess) are swapped by visibility rather than by opening new screens.
 */
public class RechangeActivity extends Activity {
    private static final String TAG = "RechangeActivity";
    private Button mButtonBack;
    private TextView mTextViewCenter;
    private RecyclerView mProductRecyclerview;
    private ProductWeipiaoGridAdapter mWeipiaoAdapter;
    /**
     * Backs the grid adapter and is shared by reference with it. It is filled only by
     * getProductInfo, and mCurrentPos and the adapter's selected position both index into it.
     */
    private List<WeipiaoInfo> mDatas = new ArrayList<>();

    /**
     * Holds one product parsed from the list response. price is rounded to two decimals when
     * parsed, and productCode is the value sent in every order and pay-info request.
     */
    public static class WeipiaoInfo {
        public int id;
        public String productCode;
        public String title;
        public int productValue;
        public double price;
    }

    //头部用户区的控件
    private ImageView mHeadView;
    private TextView mNickNameView;
    private TextView mPhoneView;
    //支付方式
    private ImageView mAliPay;
    private ImageView mWeChatPay;
    private ImageView mVeePay;
    private TextView mAcount;
    /**
     * Index of the last tapped product. It starts at 0, so the first getPayInfo after the list
     * loads queries the first product before anything is tapped.
     */
    private int mCurrentPos = 0;
    /**
     * Written with the latest balance by both getPayInfo and getBalance.
     */
    private double mCurrentAmount;
    /**
     * Price of the last tapped product, set in the grid item click handler.
     */
    private double mCurrentItemPrice;
    private TextView mStartBuy;//支付宝支付，微信支付
    private TextView mBuyAgain;//继续充值
    private LinearLayout mLayoutBuy;
    private LinearLayout mLayoutSuccess;
    private TextView mSuccessTitle;
    private TextView mCheckDetail;

    /**
     * These constants are the possible values of mPayType; updateUI and the buy button switch on
     * them.
     */
    public static final int PAY_TYPE_ALIPAY = 0;
    public static final int PAY_TYPE_WECHAT = 1;
    public static final int PAY_TYPE_VEE = 2;
    /**
     * Equal to PAY_TYPE_VEE, so a test against either one matches the same wallet state. Whether
     * that state means combined or wallet-only payment is decided by combinedPaySupport.
     */
    public static final int PAY_TYPE_COMBINE = 2;//combine 复用PAY_TYPE_VEE
    /**
     * Alipay is preselected. updateUI also falls back to it when the wallet balance is too small.
     */
    private int mPayType = PAY_TYPE_ALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange);
        // init must run before initObserver because the listeners are attached to views that init
        // looks up. initData comes last so that its network replies find bound views.
        init();
        initObserver();
        initData();
    }


    private void init() {
        mButtonBack = findViewById(R.id.title_back);

        mTextViewCenter = findViewById(R.id.top_menu_title);
        mTextViewCenter.setText(R.string.rechange);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        mProductRecyclerview = findViewById(R.id.products_recyclerView);
        // Sets three products per row. Auto-measure lets the grid take its full content height,
        // and nested scrolling is disabled so the grid does not take scroll gestures itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        mProductRecyclerview.setLayoutManager(gridLayoutManager);
        mWeipiaoAdapter = new ProductWeipiaoGridAdapter(this, mDatas);
        mProductRecyclerview.setAdapter(mWeipiaoAdapter);
        mProductRecyclerview.setNestedScrollingEnabled(false);

        mHeadView = findViewById(R.id.user_head);
        mNickNameView = findViewById(R.id.nick_name);
        mPhoneView = findViewById(R.id.phone_num);
        mSuccessTitle = findViewById(R.id.success_title);
        mCheckDetail = findViewById(R.id.check_detail);
        mAcount = findViewById(R.id.vee_not_enough);

        // With no current user, or with an empty nickname or phone, the header views keep their
        // layout defaults.
        User useInfo = CommonUtils.getCurrentUser();
        if (useInfo != null) {
            CommonUtils.loadCircleImage(this, mHeadView, useInfo.getHeaderPic());
            String name = useInfo.getNickName();
            if (!TextUtils.isEmpty(name)) {
                mNickNameView.setText(name);
            }
            String phone = useInfo.getTelephone();
            if (!TextUtils.isEmpty(phone)) {
                mPhoneView.setText(phone);
            }
        }
        mAliPay = findViewById(R.id.pay_alipay);
        mWeChatPay = findViewById(R.id.pay_wechat);
        mStartBuy = findViewById(R.id.start_recharge);
        mVeePay = findViewById(R.id.pay_veet);
        mBuyAgain = findViewById(R.id.pay_continue);

        mLayoutBuy = findViewById(R.id.ly_edit);
        mLayoutSuccess = findViewById(R.id.ly_success);

    }

    private void initObserver() {
        // The back button reports RESULT_CANCELED to a caller that started this screen for a
        // result.
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = PAY_TYPE_ALIPAY;
                updateUI();
            }
        });
        mWeChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = PAY_TYPE_WECHAT;
                updateUI();
            }
        });
        // The wallet can be selected only once a balance of at least 0.01 is known. Because
        // availableBalance starts at 0.001, a tap before getPayInfo answers only redraws and keeps
        // the previous choice.
        mVeePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (availableBalance >= 0.01) {
                    mPayType = PAY_TYPE_VEE;
                }
                updateUI();
            }
        });
        // Only the wallet type asks for confirmation first. With combinedPaySupport of 1, the
        // dialog shows the wallet and Alipay shares and confirming calls starCombinePay;
        // otherwise, confirming places a wallet-only order through doRechange. Alipay and WeChat
        // go straight to doRechange.
        mStartBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPayType == PAY_TYPE_COMBINE) {
                    if (combinedPaySupport == 1) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(RechangeActivity.this, 0, "确定使用神店钱包人民币余额支付" + cnyPayAmount + "元，支付宝支付" + thirdPayAmount + "元？", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean isConfirm) {
                                if (isConfirm) {
                                    starCombinePay();
                                }
                                // The dialog is dismissed whether the user confirmed or cancelled.
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.setTitleText("组合支付").setNegativeText("取消").setPositiveText("确定").show();
                    }else{
                        ConfirmDialog confirmDialog = new ConfirmDialog(RechangeActivity.this, 0, "是否使用神店人民币余额支付？", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean isConfirm) {
                                if (isConfirm) {
                                    doRechange();
                                }
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.setTitleText("神店支付").setNegativeText("取消").setPositiveText("确定").show();
                    }
                } else {
                    doRechange();
                }
            }
        });

        // Returns from the success panel to the buy panel and refetches the pay info, because the
        // balance and the split may differ after a purchase.
        mBuyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSuccess.setVisibility(View.GONE);
                mLayoutBuy.setVisibility(View.VISIBLE);
                getPayInfo();
            }
        });

        mCheckDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechangeActivity.this, VeeStoreWalletActivity.class);
                startActivity(intent);
            }
        });

        // Tapping a product records its index and price, then refetches the pay info, since the
        // wallet and Alipay shares depend on which product is chosen.
        mWeipiaoAdapter.setListener(new ProductWeipiaoGridAdapter.WeipiaoItemClickListener() {

            @Override
            public void onItemClick(int position) {
                mCurrentPos = position;
                WeipiaoInfo info = mDatas.get(position);
                if (info == null) {
                    return;
                }
                mCurrentItemPrice = info.price;
                getPayInfo();
            }

        });

    }

    /**
     * Returns silently while the list is empty or the index is out of range. For example, with 0
     * products loaded or mCurrentPos 5 in a list of 3, no request is sent.
     */
    private void getPayInfo() {
        if (mDatas.size() <= 0 || mDatas.size() <= mCurrentPos) return;
        WeipiaoInfo info = mDatas.get(mCurrentPos);
        if (info == null) {
            return;
        }
        String code = info.productCode;

        Map<String, Object> paramsData = new HashMap<>();
        paramsData.put("userToken", CommonUtils.getUserToken());
        paramsData.put("productCode", code);
        JSONObject params = new JSONObject(paramsData);

        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combined/confirm/show";
        // Sends the user token and the product code. The reply fills the balance, the support flag
        // and the split fields that the buy button and updateUI read later.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, params, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The keys are read in order, and a missing or malformed key throws and skips the
                // rest. For example, without cnyPayAmount, the balance and flag update but both
                // split amounts keep their previous values. The finally block still redraws the
                // payment choice in every case.
                try {
                    availableBalance = response.getDouble("availableBalance");
                    combinedPaySupport = response.getInt("combinedPaySupport");
                    mAcount.setText("当前可用人民币余额 " + availableBalance + "元");
                    mCurrentAmount = availableBalance;
                    // INVISIBLE rather than GONE keeps the hint's space in the layout, so the
                    // panel does not shift when support changes.
                    if (combinedPaySupport == 1) {
                        findViewById(R.id.combine_hint).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.combine_hint).setVisibility(View.INVISIBLE);
                    }
                    cnyPayAmount = response.getDouble("cnyPayAmount");
                    thirdPayAmount = response.getDouble("thirdPayAmount");
                } catch (Exception ignore) {

                } finally {
                    updateUI();
                }
            }
        });
    }

    /**
     * These defaults sit below the 0.01 threshold used by the wallet click handler and updateUI,
     * which keeps the wallet option off until the server reports a balance.
     */
    double availableBalance = 0.001;
    double cnyPayAmount = 0.001;
    double thirdPayAmount = 0.001;
    /**
     * A value of 1 means combined payment is offered. This initial -1, like any other value, is
     * treated as not offered.
     */
    int combinedPaySupport = -1;

    /**
     * Places a combined order using the wallet and Alipay amounts last returned by getPayInfo,
     * with combinedPayMode 1. The reply must carry both orderString and orderNo, and the Alipay
     * step then runs on a new thread because payV2 waits for the payment to finish.
     */
    private void starCombinePay() {
        if (mDatas.size() <= 0 || mDatas.size() <= mCurrentPos) return;
        WeipiaoInfo info = mDatas.get(mCurrentPos);
        if (info == null) {
            return;
        }
        String code = info.productCode;

        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combinedPay";
        Map<String, Object> paramsData = new HashMap<>();
        paramsData.put("userToken", CommonUtils.getUserToken());
        paramsData.put("productCode", code);
        paramsData.put("cnyPayAmount", cnyPayAmount);
        paramsData.put("thirdPayAmount", thirdPayAmount);
        paramsData.put("combinedPayMode", 1);
        JSONObject params = new JSONObject(paramsData);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, params, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If either key is missing, the exception is caught and nothing further
                    // happens: no payment sheet and no message.
                    String orderString = response.getString("orderString");
                    String orderNo = response.getString("orderNo");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RechangeActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            String status = result.get("resultStatus");
                            // Only status 9000 switches to the success panel. Every other status
                            // cancels the combined order on the server.
                            if ("9000".equals(status)) {
                                // The view updates are posted to the UI thread because this code
                                // runs on the payment thread.
                                RechangeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLayoutSuccess.setVisibility(View.VISIBLE);
                                        mLayoutBuy.setVisibility(View.GONE);
                                        String weipiao = info.title;
                                        String price = info.price + "元";
                                        ((TextView) findViewById(R.id.weipiao_price)).setText(weipiao);
                                        ((TextView) findViewById(R.id.pay_price)).setText(price);
                                        mSuccessTitle.setText("已成功购买" + info.price + "元");
                                        TextView view = findViewById(R.id.pay_time);
                                        long time = System.currentTimeMillis();
                                        // Shows the local time with dashes between every field,
                                        // from year down to seconds.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                        String date = format.format(time);
                                        view.setText(date);

                                    }
                                });
                            } else {
                                cancelTrade(orderNo);
                            }
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Reports the failed combined order by its order number, sent as outTradeNo. Whatever the
     * reply contains, it then opens PayResultActivity with isSuccess false.
     */
    private void cancelTrade(String orderNo) {
        String urlCancel = NetworkUtils.valdaraUrl + "/wallet/cnypay/combined/cancel/notify";
        Map<String, Object> dataCancel = new HashMap<>();
        dataCancel.put("userToken", CommonUtils.getUserToken());
        dataCancel.put("outTradeNo", orderNo);
        JSONObject paramsCancel = new JSONObject(dataCancel);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(urlCancel, paramsCancel, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(RechangeActivity.this, PayResultActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("isSuccess", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Redraws the payment choice from scratch. All three options are reset to the grey border, the
     * wallet option is dimmed when the balance is low, and then the chosen option is highlighted
     * and the button label is set. For example, with availableBalance 0.005 and mPayType
     * PAY_TYPE_VEE, the type falls back to Alipay and the button reads as Alipay payment.
     */
    private void updateUI() {
        mAliPay.setBackground(getDrawable(R.drawable.shape_circle_grey_border));
        mWeChatPay.setBackground(getDrawable(R.drawable.shape_circle_grey_border));
        mVeePay.setBackground(getDrawable(R.drawable.shape_circle_grey_border));
        // Clearing the background marks the wallet as unavailable. Resetting mPayType here keeps a
        // low balance from leaving the wallet selected after a refresh.
        if (availableBalance < 0.01) {
            mVeePay.setBackground(null);
            if (mPayType == PAY_TYPE_VEE) {
                mPayType = PAY_TYPE_ALIPAY;
            }
        } else {
            mVeePay.setBackground(getDrawable(R.drawable.shape_circle_grey_border));
        }
        if (mPayType == PAY_TYPE_ALIPAY) {
            mAliPay.setBackground(getDrawable(R.drawable.pay_selected));
            mStartBuy.setText("支付宝支付");
        } else if (mPayType == PAY_TYPE_WECHAT) {
            mWeChatPay.setBackground(getDrawable(R.drawable.pay_selected));
            mStartBuy.setText("微信支付");
        } else if (mPayType == PAY_TYPE_VEE) {
            mVeePay.setBackground(getDrawable(R.drawable.pay_selected));
            // The same wallet selection is labelled as combined payment or as wallet-only payment
            // depending on the last server flag.
            if (combinedPaySupport == 1) {
                mStartBuy.setText("组合支付");
            } else {
                mStartBuy.setText("神店支付");
            }
        }
    }


    /**
     * Only the product list is loaded at start. The balance and pay info follow from that
     * request's callback.
     */
    private void initData() {
        getProductInfo();

    }

    /**
     * Fetches the classify=1 product list with a plain GET and parses it with fastjson. Each item
     * is appended to mDatas, the grid is refreshed, and then getPayInfo runs for mCurrentPos.
     */
    private void getProductInfo() {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/list?classify=1";
        ValdaraObjectRequest getWeiPiao = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(response.toString());
                com.alibaba.fastjson.JSONArray arr = jsonObj.getJSONArray("data");
                int nCount = arr.size();
                for (int i = 0; i < nCount; i++) {
                    com.alibaba.fastjson.JSONObject item = arr.getJSONObject(i);
                    WeipiaoInfo info = new WeipiaoInfo();
                    info.id = item.getIntValue("id");
                    info.productCode = item.getString("productCode");
                    info.title = item.getString("title");
                    info.price = item.getDouble("price");
                    // Rounds half-up to two decimals from the exact binary value of the double.
                    // For example, 19.999 is stored as 20.0.
                    info.price = new BigDecimal(info.price)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    info.productValue = item.getIntValue("productValue");
                    // Items are appended, not replaced. The list is filled once, because initData
                    // calls this method only from onCreate.
                    mDatas.add(info);
                }
                mWeipiaoAdapter.notifyDataSetChanged();
                // getPayInfo must run after the list is filled, because it indexes mDatas with
                // mCurrentPos.
                getPayInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load is only logged, so the grid stays empty and getPayInfo is never
                // called.
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(getWeiPiao);
    }

    /**
     * Refreshes the wallet balance label through an encrypted POST. The request body carries the
     * AES-encrypted parameters, a SHA-256 sign of the timestamp text and the Base64 timestamp.
     * Both the key and the IV are the 16 characters at positions 8 to 23 of MD5 digests built from
     * the timestamp.
     */
    private void getBalance() {
        String url = NetworkUtils.valdaraUrl + "/wallet/account/cny/balance";

        Map<String, Object> paramsData = new HashMap<>();
        paramsData.put("userToken", CommonUtils.getUserToken());
        JSONObject params = new JSONObject(paramsData);

        long timestamp = System.currentTimeMillis();

        // The key comes from the current millisecond timestamp, and the server gets the same
        // timestamp in Base64 so that it can derive the same key and IV.
        String key = CryptoUtils.md5("" + timestamp);
        String aesKey = key.substring(8, 24);
        String aesIv = CryptoUtils.md5(key + timestamp).substring(8, 24);
        String data = CryptoUtils.aesEncrypt(params.toString(), aesIv, aesKey);

        String sign = CryptoUtils.sha256("" + timestamp);
        String timeBase64 = Base64.encodeToString(("" + timestamp).getBytes(), Base64.DEFAULT);

        Map<String, Object> postData = new HashMap<>();
        postData.put("data", data);
        postData.put("sign", sign);
        postData.put("timestamp", timeBase64);

        JSONObject postParams = new JSONObject(postData);

        ValdaraObjectRequest jsonRequest;
        jsonRequest = new ValdaraObjectRequest(Request.Method.POST, url, postParams.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {

                                // The reply is decrypted with a key and IV derived from the
                                // server's own Base64 timestamp, not the one this request sent,
                                // using the same MD5 and substring steps.
                                String time = response.getString("timestamp");
                                String enData = response.getString("data");
                                String timestamp = new String(Base64.decode(time.getBytes(), Base64.DEFAULT));

                                String key = CryptoUtils.md5(timestamp);
                                String aesKey = key.substring(8, 24);
                                String aesIv = CryptoUtils.md5(key + timestamp).substring(8, 24);
                                String data = CryptoUtils.aesDecrypt(enData, aesIv, aesKey);
                                JSONObject balanceJson = new JSONObject(data);
                                double cnyBalance = balanceJson.getDouble("availableBalance");
                                double cny = balanceJson.getDouble("cnyBalance");

                                // Replies with a code other than 200 leave the label unchanged,
                                // and network errors are ignored here.
                                mAcount.setText("（当前可用余额 " + cnyBalance + "）");
                                mCurrentAmount = cnyBalance;
                            }

                        } catch (Exception e) {
                            LogUtils.error(TAG, "exception " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonRequest);
    }

    /**
     * WeChat recharge does not create an order here; it opens a mini program with the user's phone
     * and token in the page query. The other types read the selection from the adapter's
     * getSelectedPosition rather than from mCurrentPos, and return silently when that index is
     * outside mDatas.
     */
    private void doRechange() {
        if (mPayType == PAY_TYPE_WECHAT) {
            if (CommonUtils.getCurrentUser() != null) {
                // getCurrentUser is checked first because the phone number is read from it.
                // Without a user, only a waiting message is shown.
                DepositsFragment.launchMiniProgram("YOUR_MINI_PROGRAM_ID", "pages/account/recharge?mobile=" + CommonUtils.getCurrentUser().getTelephone() + "&userToken=" + CommonUtils.getUserToken()+ "&from=app");
            } else {
                CommonUtils.showToast("尚未获取到用户信息，请稍等", this);
            }
            return;
        }
        int current = mWeipiaoAdapter.getSelectedPosition();
        if (mDatas == null || mDatas.size() <= 0) return;
        if (current < 0 || current >= mDatas.size()) return;
        WeipiaoInfo info = mDatas.get(current);
        if (info == null) {
            return;
        }
        String code = info.productCode;
        String aliUrl = NetworkUtils.valdaraUrl + "/wallet/alipay/aliOrder";
        String url = null;
        // Any type other than the wallet, which here means Alipay, is sent to the Alipay order
        // endpoint.
        if (mPayType == PAY_TYPE_VEE) {
            url = NetworkUtils.valdaraUrl + "/wallet/cnypay/cnyOrder";
        } else {
            url = aliUrl;//支付宝支付
        }
        Map<String, Object> paramsData = new HashMap<>();
        paramsData.put("productCode", code);
        paramsData.put("userToken", CommonUtils.getUserToken());
        JSONObject params = new JSONObject(paramsData);

        // The request uses the same envelope as getBalance: a timestamp-derived AES key and IV, a
        // SHA-256 sign and a Base64 timestamp.
        long timestamp = System.currentTimeMillis();

        String key = CryptoUtils.md5("" + timestamp);
        String aesKey = key.substring(8, 24);
        String aesIv = CryptoUtils.md5(key + timestamp).substring(8, 24);
        String data = CryptoUtils.aesEncrypt(params.toString(), aesIv, aesKey);

        String sign = CryptoUtils.sha256("" + timestamp);
        String timeBase64 = Base64.encodeToString(("" + timestamp).getBytes(), Base64.DEFAULT);

        Map<String, Object> postData = new HashMap<>();
        postData.put("data", data);
        postData.put("sign", sign);
        postData.put("timestamp", timeBase64);

        JSONObject postParams = new JSONObject(postData);

        ValdaraObjectRequest jsonRequest;
        jsonRequest = new ValdaraObjectRequest(Request.Method.POST, url, postParams.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.debug(TAG, "onResponse " + response.toString());
                        try {
                            // Any code other than 200 shows the server message and stops before
                            // decryption is attempted.
                            int code = response.getInt("code");
                            String message=response.getString("message");
                            if (code!=200){
                                CommonUtils.showToast(message+"",RechangeActivity.this);
                                return;
                            }
                            String time = response.getString("timestamp");
                            String enData = response.getString("data");
                            String timestamp = new String(Base64.decode(time.getBytes(), Base64.DEFAULT));

                            String key = CryptoUtils.md5(timestamp);
                            String aesKey = key.substring(8, 24);
                            String aesIv = CryptoUtils.md5(key + timestamp).substring(8, 24);
                            String data = CryptoUtils.aesDecrypt(enData, aesIv, aesKey);
                            JSONObject order = new JSONObject(data);
                            // Wallet orders are paid by the server when they are placed, so
                            // success only needs the local follow-up steps. These post the integer
                            // 4 on the default EventBus, refresh the balance and show the success
                            // panel. The inner code check always passes, because codes other than
                            // 200 returned earlier.
                            if (mPayType == PAY_TYPE_VEE) {
                                //神店钱包支付
                                if (code == 200) {
                                    EventBus.getDefault().post(4);
                                    getBalance();
                                    RechangeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLayoutSuccess.setVisibility(View.VISIBLE);
                                            mLayoutBuy.setVisibility(View.GONE);
                                            String weipiao = info.title;
                                            String price = info.price + "元";
                                            ((TextView) findViewById(R.id.weipiao_price)).setText(weipiao);
                                            ((TextView) findViewById(R.id.pay_price)).setText(price);
                                            mSuccessTitle.setText("已成功购买" + info.price + "元");
                                            TextView view = findViewById(R.id.pay_time);
                                            long time = System.currentTimeMillis();
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                            String date = format.format(time);
                                            view.setText(date);

                                        }
                                    });
                                }
                                return;
                            }
                            // For Alipay, the decrypted order must contain orderString. If it does
                            // not, the exception is logged and no payment sheet opens.
                            String orderInfo = order.getString("orderString");
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(RechangeActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    LogUtils.debug(TAG, result.toString());
                                    String status = result.get("resultStatus");
                                    LogUtils.debug(TAG, "status " + status);
                                    // After status 9000, the integer 5 is posted on the default
                                    // EventBus and the success panel is shown. Any other status
                                    // leaves the buy panel as it was, and no order is cancelled.
                                    if ("9000".equals(status)) {
                                        EventBus.getDefault().post(5);
                                        RechangeActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLayoutSuccess.setVisibility(View.VISIBLE);
                                                mLayoutBuy.setVisibility(View.GONE);
                                                String weipiao = info.title;
                                                String price = info.price + "元";
                                                ((TextView) findViewById(R.id.weipiao_price)).setText(weipiao);
                                                ((TextView) findViewById(R.id.pay_price)).setText(price);
                                                mSuccessTitle.setText("已成功购买" + info.price + "元");
                                                TextView view = findViewById(R.id.pay_time);
                                                long time = System.currentTimeMillis();
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                                String date = format.format(time);
                                                view.setText(date);

                                            }
                                        });
                                    }
                                }
                            };
                            // The Alipay call runs off the UI thread because payV2 waits for the
                            // user to finish or leave the payment.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } catch (Exception e) {
                            LogUtils.error(TAG, "exception " + e);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
                CommonUtils.showToast("网络异常，请检查网络", RechangeActivity.this);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonRequest);
    }

    private void showSuccess() {

    }

}
