/*
 * Shows an order confirmation screen for one product and starts its payment. On creation it binds
 * the views, reads product code, color, config, quantity and bundleId from the launching Intent,
 * and posts an AES-encrypted request whose answer fills the price lines, four precomputed pay
 * totals and the delivery address. Two slide switches, deduction and invoice, choose which total
 * is shown through updatePrice, and the same switch states become wpFlag and invoiceFlag in every
 * order request. The confirm button opens a PaySelectDialog whose choice leads to an Alipay order,
 * a balance order, a mini-program launch or a combined balance-plus-Alipay payment. Address edits
 * go through AddressActivity with request code 100 and come back in onActivityResult.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ConfirmDialog;
import org.valdara.ValdaraWidget.PaySelectDialog;
import org.valdara.ValdaraWidget.SlideButton;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class PayPreviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PayPreviewActivity";

    /**
     * Set to this in initView and passed to CommonUtils.loadImage when the product logo arrives.
     */
    private Activity mActivity;

    private TextView mName;
    private TextView mPrice;
    private TextView mFreightFee; // 运费
    private TextView mTotalPrice;
    private TextView mAllowDeduce;
    private TextView mPayPrice;
    private TextView maxDeduce;
    private TextView mConfirm;

    private TextView mContact; // 收件人
    private TextView mDetailAddress; // 详细地址
    private TextView mInvoice; // 发票费用
    private TextView mTvContactView;

    private SlideButton mInvoiceSwicher; // 发票开关
    private SlideButton mDeduceSwicher; // 抵扣开关

    /**
     * Quantity for the order; replaced by the "quantity" extra (default 1) and sent as "quantity"
     * by getPayInfo and startPay.
     */
    private int count = 1;
    private ImageView mLogo;
    private String productCode;
    private String productColor;
    private String productConfig;
    /**
     * Sent as the bundleId query parameter when the mini-program payment (type 1) is launched.
     */
    String bundleId;
    /**
     * Invoice fee shown when deduction is on; invoiceCostNoDeduct is the fee shown when deduction
     * is off. Both stay null until the product answer arrives.
     */
    Double invoiceCost;
    Double invoiceCostNoDeduct;
    Double allowDeduction;
    /**
     * The four totals below start at 0D, so toggling a switch before the product answer arrives
     * shows "0.0元"; the answer then overwrites all four.
     */
    private Double payPricePlusInvoice = 0D; // 抵扣加发票
    private Double payPriceNoInvoice = 0D; // 无发票 加 抵扣
    private Double payPricePlusInvoiceNoDeduct = 0D; // 不抵扣加发票
    private Double payPriceNoInvoiceNoDeduct = 0D; // 无发票 不抵扣

    private LinearLayout mEditAddress;

    private Button titleBack;
    private TextView titleMenu;

    /**
     * Address parts start empty and are filled by the product answer or by AddressActivity;
     * startPay refuses to order while deliveryFlag is 1 and mobile, userName or detailAddress is
     * empty.
     */
    private String mobile = "";
    private String userName = "";
    private String detailAddress = "";
    private String areaAddress = "";
    /**
     * Stays 0 until the product answer arrives; the response handler first forces it to 1 and only
     * the server's "deliveryFlag" field can lower it again.
     */
    private int deliveryFlag; // 是否需要邮寄配送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_preview);
        initView();
    }

    /**
     * Binds every view and listener before getProductInfo runs last, so the response callback can
     * always write into bound views.
     */
    private void initView() {
        mActivity = this;

        titleBack = findViewById(R.id.title_back);
        titleMenu = findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(this);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("提交订单");

        mLogo = findViewById(R.id.cover);
        mName = findViewById(R.id.product_name);
        mPrice = findViewById(R.id.price);
        mFreightFee = findViewById(R.id.freight_fee);
        mInvoice = findViewById(R.id.invoiceCost);
        mTotalPrice = findViewById(R.id.total_price);
        mAllowDeduce = findViewById(R.id.allowDeduction);
        mPayPrice = findViewById(R.id.should_pay);
        maxDeduce = findViewById(R.id.max_deduce);
        mEditAddress = findViewById(R.id.edit_address);

        mConfirm = findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        mContact = findViewById(R.id.contact);
        mDetailAddress = findViewById(R.id.detail_address);

        mInvoiceSwicher = findViewById(R.id.invoice_switcher);
        // Both switches only re-run updatePrice; the switch states are read again later when the
        // order parameters are built.
        mInvoiceSwicher.setOnSlideButtonChangeListener(new SlideButton.OnButtonChangeListener() {
            @Override
            public void onButtonChange(SlideButton slideButton, boolean open) {
                updatePrice();
            }
        });
        mDeduceSwicher = findViewById(R.id.deduce_switcher);
        mDeduceSwicher.setOnSlideButtonChangeListener(new SlideButton.OnButtonChangeListener() {
            @Override
            public void onButtonChange(SlideButton slideButton, boolean open) {
                updatePrice();
            }
        });

        mEditAddress.setOnClickListener(this);

        mTvContactView = (TextView) findViewById(R.id.contact_us);
        mTvContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a contact dialog whose positive button opens the dialer with the number
                // already filled in through ACTION_DIAL, so no call starts without the user
                // pressing call; the negative button only closes the dialog.
                new CustomAlertDialog(PayPreviewActivity.this).create().setTitle("联系示例管家")
                        .setMessage("拨打电话010-55550123")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:010-55550123"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });
        getProductInfo();
    }

    /**
     * Picks one of the four server-supplied totals from the two switch states, with no arithmetic
     * on the client. For example, deduction on and invoice off shows payPriceNoInvoice, so 12.5
     * appears as "12.5元". The deduction and invoice-fee lines follow the same switches.
     */
    private void updatePrice() {
        boolean wpFlag = mDeduceSwicher.isOpen(); // 抵扣
        boolean invoiceFlag = mInvoiceSwicher.isOpen(); // 发票
        if (wpFlag) {
            if (invoiceFlag) {
                // 都要
                mPayPrice.setText(payPricePlusInvoice + "元");
            } else {
                // 不需发票
                mPayPrice.setText(payPriceNoInvoice + "元");
            }
        } else {
            if (invoiceFlag) {
                mPayPrice.setText(payPricePlusInvoiceNoDeduct + "元");
            } else {
                // 不需发票
                mPayPrice.setText(payPriceNoInvoiceNoDeduct + "元");
            }
        }
        // With deduction off the deduction line shows "-0元", whatever allowDeduction holds.
        if (wpFlag) {
            mAllowDeduce.setText("-" + allowDeduction + "元");
        } else {
            mAllowDeduce.setText("-0元");
        }
        // The invoice warning is visible only while the invoice switch is on; the fee shown
        // depends on deduction because the server sends a separate invoiceCostNoDeduct.
        if (invoiceFlag) {
            findViewById(R.id.invoice_warning).setVisibility(View.VISIBLE);
            if (wpFlag) {
                mInvoice.setText("+" + invoiceCost + "元");
            } else {
                mInvoice.setText("+" + invoiceCostNoDeduct + "元");
            }
        } else {
            findViewById(R.id.invoice_warning).setVisibility(View.GONE);
            mInvoice.setText("+0元");
        }
    }

    /**
     * Reads the order parameters from the Intent and requests the confirmation data; without an
     * Intent nothing is requested and the screen keeps its layout defaults.
     */
    private void getProductInfo() {
        Intent intent = getIntent();
        if (intent == null) return;
        int quantity = intent.getIntExtra("quantity", 1);
        count = quantity;
        productCode = intent.getStringExtra("productCode");
        productColor = intent.getStringExtra("productColor");
        productConfig = intent.getStringExtra("productConfig");
        bundleId = intent.getStringExtra("bundleId");
        // The plain parameters are wrapped in an envelope: AES-encrypted "data", a SHA-256 "sign"
        // of the timestamp string, and the Base64 timestamp, from which the server can rebuild the
        // same key and IV.
        String url = NetworkUtils.valdaraUrl + "/wallet/product/confirm";
        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("userToken", CommonUtils.getUserToken());
        apiParams.put("productCode", productCode);
        apiParams.put("quantity", quantity);
        apiParams.put("productColor", productColor);
        apiParams.put("productConfig", productConfig);
        JSONObject object = new JSONObject(apiParams);
        // The key is the 16 characters at positions 8 to 23 of md5 of the millisecond timestamp;
        // the IV is the same slice of md5 of that digest followed by the timestamp, so both sides
        // only need the timestamp to decrypt.
        long timestamp = System.currentTimeMillis();
        String desKey1 = CryptoUtils.md5(timestamp + "");
        String desKey = desKey1.substring(8, 24);
        String desIv = CryptoUtils.md5(desKey1 + timestamp).substring(8, 24);
        String data = CryptoUtils.aesEncrypt(object.toString(), desIv, desKey);
        String sign = CryptoUtils.sha256(timestamp + "");
        String timestampBase64 = Base64.encodeToString((timestamp + "").getBytes(), Base64.DEFAULT);
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("sign", sign);
        params.put("timestamp", timestampBase64);

        JSONObject jsonObject = new JSONObject(params);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole answer, still encrypted, goes to the error log; the decrypted
                        // object is logged again below.
                        LogUtils.error(TAG, "onResponse " + response.toString());
                        // Needs an address until the answer says otherwise.
                        deliveryFlag = 1;
                        // If the code is not 200, or any step throws before "deliveryFlag" is
                        // read, deliveryFlag stays 1 and startPay will demand a complete address.
                        try {
                            int code = response.getInt("code");
                            response.getString("message");
                            if (code == 200) {
                                // Decryption mirrors the request: the Base64 "timestamp" is
                                // decoded back to its string, and the key and IV are derived from
                                // it with the same md5 slices.
                                String data = response.getString("data");
                                String timestamp = response.getString("timestamp");
                                byte[] tempBytes = Base64.decode(timestamp.getBytes(), Base64.DEFAULT);
                                String timeStr = new String(tempBytes);
                                String desKeyOrigin = CryptoUtils.md5(timeStr);
                                String desKey = desKeyOrigin.substring(8, 24);
                                String desIv = CryptoUtils.md5(desKeyOrigin + timeStr).substring(8, 24);
                                String dataStr = CryptoUtils.aesDecrypt(data, desIv, desKey);
                                JSONObject object = new JSONObject(dataStr);
                                LogUtils.error(TAG, "after decode " + object.toString());
                                // Each getString, getDouble or getInt throws when its field is
                                // missing, which jumps to the catch and shows the load-failure
                                // toast; fields already applied to views stay shown.
                                String productLogo = object.getString("productLogo");

                                CommonUtils.loadImage(mActivity, mLogo, productLogo, 0);

                                String productName = object.getString("productName");
                                if (!TextUtils.isEmpty(productName)) {
                                    mName.setText(productName);
                                }
                                Double productPrice = object.getDouble("productPrice");
                                // The unit line uses the local count, so quantity 2 at 9.9 shows
                                // "2 x 9.9元".
                                mPrice.setText(count + " x " + productPrice + "元");
                                Double freight = object.getDouble("freight");
                                mFreightFee.setText(freight + "元");
                                invoiceCost = object.getDouble("invoiceCost");
                                invoiceCostNoDeduct = object.getDouble("invoiceCostNoDeduct");
                                Double totalPrice = object.getDouble("totalPrice");
                                mTotalPrice.setText(totalPrice + "元");
                                allowDeduction = object.getDouble("allowDeduction");
                                mAllowDeduce.setText("-" + allowDeduction + "元");

                                // The four totals come fully computed from the server; updatePrice
                                // only chooses among them.
                                payPricePlusInvoice = object.getDouble("payPricePlusInvoice");
                                payPriceNoInvoice = object.getDouble("payPriceNoInvoice");
                                payPricePlusInvoiceNoDeduct = object.getDouble("payPricePlusInvoiceNoDeduct");
                                payPriceNoInvoiceNoDeduct = object.getDouble("payPriceNoInvoiceNoDeduct");

                                int userLevel = object.getInt("userLevel");
                                if (userLevel == 1) {
                                }

                                Double maxDeduction = object.getDouble("maxDeduction");
                                // Builds the hint from maxDeduction and allowDeduction, for
                                // example "微票最多可抵扣50.0元，当前可抵扣20.0元".
                                String maxDeduceStr = "微票最多可抵扣" + maxDeduction + "元，当前可抵扣" + allowDeduction + "元";
                                maxDeduce.setText(maxDeduceStr);
                                // Runs after all four totals and both fees are set, so the shown
                                // price matches the current switches.
                                updatePrice();

                                deliveryFlag = object.getInt("deliveryFlag");
                                mobile = object.getString("mobile");
                                userName = object.getString("userName");
                                detailAddress = object.getString("detailAddress");
                                // areaAddress is optional in the answer; mobile, userName and
                                // detailAddress are required, and a missing one ends up in the
                                // catch.
                                if (object.has("areaAddress")) {
                                    areaAddress = object.getString("areaAddress");
                                }
                                // The address block is rewritten when any one of the four parts is
                                // non-empty, in the form "mobile userName 收" then area followed by
                                // detail on a second line.
                                if (!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(userName) || !TextUtils.isEmpty(detailAddress) || !TextUtils.isEmpty(areaAddress)) {
                                    String str = mobile + " " + userName + " 收\n" + areaAddress + detailAddress;
                                    mDetailAddress.setText(str);
                                    mContact.setText("修改收货地址");
                                }
                            }

                        } catch (Exception e) {
                            // Catches JSON, Base64 and decryption failures alike; network failures
                            // go to the error listener below and only log.
                            LogUtils.error(TAG, "exception " + e.getMessage());
                            CommonUtils.showToast("商品信息加载失败，请稍后重试", PayPreviewActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });
        // The request is queued through the application's shared NetworkUtils, and its listeners
        // run when the answer arrives.
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm:  // 提交
                startSelectPay();
                break;
            case R.id.edit_address:
                // Passes the current address parts so AddressActivity can prefill them;
                // onActivityResult reads the same four keys back.
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("name", userName);
                intent.putExtra("phone", mobile);
                intent.putExtra("address", detailAddress);
                intent.putExtra("area", areaAddress);
                // Request code 100 is the only one onActivityResult checks.
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Opens the payment chooser with the shown total and a snapshot of the order parameters taken
     * now from getPayInfo.
     */
    private void startSelectPay() {
        final PaySelectDialog dialog = new PaySelectDialog(this,
                R.style.product_select_dialog);
        // The total is parsed back from the on-screen text: "12.5元" loses "元" and becomes 12.5.
        // Empty or unparsable text leaves the price at 0.
        String priceStr = mPayPrice.getText().toString();
        Double price = 0d;
        if (!TextUtils.isEmpty(priceStr)) {
            try {
                price = Double.parseDouble(priceStr.replace("元", ""));
            } catch (Exception e) {

            }
        }
        dialog.setPrice(price);
        dialog.setOrderParams(getPayInfo());
        dialog.setCanceledOnTouchOutside(true);
        // The chosen type and its parameters come back from the dialog: 0 Alipay order, 1 mini
        // program, 2 balance after confirmation, 3 combined payment after confirmation.
        dialog.setnClickListener(new PaySelectDialog.PaySelectListener() {
            @Override
            public void onComfirmPress(final int type, final JSONObject param) {
                if (type == 0) {
                    startPay(type);
                } else if (type == 1) {
                    // The mini-program path needs the current user for its telephone; the query
                    // carries mobile, userToken, from=app and bundleId.
                    if (CommonUtils.getCurrentUser() != null) {
                        DepositsFragment.launchMiniProgram("YOUR_MINI_PROGRAM_ID",
                                "pages/hot/portal?mobile=" + CommonUtils.getCurrentUser().getTelephone() + "&userToken=" + CommonUtils.getUserToken()
                                        + "&from=app&bundleId=" + bundleId);
                    } else {
                        CommonUtils.showToast("尚未获取到用户信息，请稍等", PayPreviewActivity.this);
                    }
                } else if (type == 2) {
                    // Balance payment goes through startPay(2) only after the user confirms;
                    // either answer closes the confirmation.
                    new ConfirmDialog(PayPreviewActivity.this, 0,
                            "是否使用示例人民币余额支付？",
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        startPay(type);
                                    }
                                    dialog.dismiss();
                                }
                            }).setTitleText("示例支付").setNegativeText("取消").setPositiveText("确定").show();
                } else if (type == 3) {
                    mPayPrice.getText().toString();
                    // Both amounts default to 0.001, so when cnyPayAmount cannot be read it stays
                    // below 0.01 and the combined payment stops at the check below.
                    double cnyPayAmount = 0.001;
                    double thirdPayAmount = 0.001;
                    try {
                        cnyPayAmount = param.getDouble("cnyPayAmount"); // 人民币支付部分
                        thirdPayAmount = param.getDouble("thirdPayAmount"); // 支付宝支付部分
                    } catch (Exception e) {

                    }
                    // Returns without any dialog when the balance part is below 0.01 or the Alipay
                    // part is below 0.001.
                    if (cnyPayAmount < 0.01 || thirdPayAmount < 0.001) return;
                    new ConfirmDialog(PayPreviewActivity.this, 0,
                            "确定使用示例钱包人民币余额支付" + cnyPayAmount + "元，支付宝支付" + thirdPayAmount + "元?",
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        // Passes the dialog's own parameters, which starCombinePay
                                        // merges with a fresh getPayInfo.
                                        starCombinePay(param);
                                    }
                                    dialog.dismiss();
                                }
                            }).setTitleText("组合支付").setNegativeText("取消").setPositiveText("确定").show();
                }
                // The chooser closes for every type, while any confirmation dialog opened above
                // stays up on its own.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 200 is handled; any other result leaves the
        // address unchanged.
        if (requestCode == 100 && resultCode == 200) {
            userName = data.getStringExtra("name");
            mobile = data.getStringExtra("phone");
            detailAddress = data.getStringExtra("address");
            areaAddress = data.getStringExtra("area");

            // Area is not part of this emptiness test, and the "修改收货地址" label is not set here,
            // unlike in the product answer.
            if (!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(userName) || !TextUtils.isEmpty(detailAddress)) {
                String str = mobile + " " + userName + " 收\n" +  areaAddress + detailAddress;
                mDetailAddress.setText(str);
            }
        }
    }

    /**
     * Merges the dialog's amounts with the current order flags, posts them to the combined-pay
     * endpoint, then pays the Alipay part with the returned order string.
     */
    private void starCombinePay(final JSONObject orderParams) {
        if (orderParams == null) return;
        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combinedPay";
        JSONObject payInfo = getPayInfo();
        JSONObject object = null;
        try {
            // The merge is done by CommonUtils.mergeJson; a JSONException leaves object null, and
            // the method returns without sending anything.
            object = CommonUtils.mergeJson(orderParams, payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) return;

        // only the field names are logged, the request carries the user token
        LogUtils.error(TAG, "object " + object.names());
        // postEncryptedSimple takes the plain object; the listener reads orderString and orderNo
        // straight from the response it receives.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "response " + response);
                try {
                    final String orderString = response.getString("orderString");
                    final String orderNo = response.getString("orderNo");
                    // PayTask.payV2 blocks until the payment UI finishes, so it runs on a new
                    // thread, and the result screen is started from that thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayPreviewActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            String resultStatus = result.get("resultStatus");
                            LogUtils.error(TAG, "status " + resultStatus);
                            Intent intent = new Intent(PayPreviewActivity.this, PayResultActivity.class);
                            intent.putExtra("orderNo", orderNo);
                            // Only resultStatus "9000" counts as success here; it marks the result
                            // screen successful and posts the Integer 5 on the default EventBus.
                            if ("9000".equals(resultStatus)) {
                                intent.putExtra("isSuccess", true);
                                EventBus.getDefault().post(5);
                            } else {
                                // Any other status notifies the server to cancel the trade, and
                                // the result screen opens without an isSuccess extra.
                                cancelTrade(orderNo);
                            }
                            startActivity(intent);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    LogUtils.error(TAG, "exception " + e.getMessage());
                    CommonUtils.showToast("支付请求失败，请稍后重试", PayPreviewActivity.this);
                }
            }
        });
    }

    /**
     * Tells the server to cancel an unpaid order by outTradeNo; the response is ignored, so a
     * failed cancel is not retried.
     */
    private void cancelTrade(final String orderNo) {
        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combined/cancel/notify";
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("outTradeNo", orderNo);
        org.json.JSONObject object = new org.json.JSONObject(map);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
            }
        });
    }

    /**
     * Builds the order fields shared by the chooser and the combined payment; startPay puts
     * together the same seven keys itself.
     */
    private JSONObject getPayInfo() {
        // Flags are 1 when a switch is open and 0 otherwise, read at call time, not from the last
        // updatePrice.
        int wpFlag = mDeduceSwicher.isOpen() ? 1 : 0;
        int invoiceFlag = mInvoiceSwicher.isOpen() ? 1 : 0;

        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("userToken", CommonUtils.getUserToken());
        apiParams.put("productCode", productCode);
        apiParams.put("productColor", productColor);
        apiParams.put("quantity", count);
        apiParams.put("productConfig", productConfig);
        apiParams.put("invoiceFlag", invoiceFlag);// 1包含发票
        apiParams.put("wpFlag", wpFlag); // 是否使用微票抵扣 1为抵扣 0为不抵扣
        JSONObject object = new JSONObject(apiParams);
        return object;
    }

    /**
     * Places an order of the given type: 2 uses the balance endpoint, every other type uses the
     * Alipay order endpoint and then runs PayTask.
     */
    private void startPay(final int payType) {
        // When delivery is needed, mobile, userName and detailAddress must all be non-empty; the
        // area part is not checked.
        if (deliveryFlag == 1 && (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(detailAddress))) {
            CommonUtils.showToast("请先完善地址", PayPreviewActivity.this);
            return;
        }

        int wpFlag = mDeduceSwicher.isOpen() ? 1 : 0;
        int invoiceFlag = mInvoiceSwicher.isOpen() ? 1 : 0;

        String aliPayUrl = NetworkUtils.valdaraUrl + "/wallet/alipay/aliOrder";
        String url = payType == 2 ? NetworkUtils.valdaraUrl + "/wallet/cnypay/cnyOrder" : aliPayUrl;

        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("userToken", CommonUtils.getUserToken());
        apiParams.put("productCode", productCode);
        apiParams.put("productColor", productColor);
        apiParams.put("quantity", count);
        apiParams.put("productConfig", productConfig);
        apiParams.put("invoiceFlag", invoiceFlag);// 1包含发票
        apiParams.put("wpFlag", wpFlag); // 是否使用微票抵扣 1为抵扣 0为不抵扣
        JSONObject object = new JSONObject(apiParams);
        // Same envelope and key derivation as getProductInfo, recomputed from a new timestamp for
        // this request.
        long timestamp = System.currentTimeMillis();
        String desKey1 = CryptoUtils.md5(timestamp + "");
        String desKey = desKey1.substring(8, 24);
        String desIv = CryptoUtils.md5(desKey1 + timestamp).substring(8, 24);
        String data = CryptoUtils.aesEncrypt(object.toString(), desIv, desKey);
        String sign = CryptoUtils.sha256(timestamp + "");
        String timestampBase64 = Base64.encodeToString((timestamp + "").getBytes(), Base64.DEFAULT);
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("sign", sign);
        params.put("timestamp", timestampBase64);

        JSONObject jsonObject = new JSONObject(params);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The data is decrypted whatever the code, and orderNo is read before
                            // the type branch, so a failed decryption or a missing orderNo only
                            // reaches the log.
                            int code = response.getInt("code");
                            response.getString("message");

                            String timestamp = response.getString("timestamp");
                            String responseData = response.getString("data");

                            byte[] tempBytes = Base64.decode(timestamp.getBytes(), Base64.DEFAULT);
                            String timeStr = new String(tempBytes);
                            String desKeyOrigin = CryptoUtils.md5(timeStr);
                            String desKey = desKeyOrigin.substring(8, 24);
                            String desIv = CryptoUtils.md5(desKeyOrigin + timeStr).substring(8, 24);
                            String dataStr = CryptoUtils.aesDecrypt(responseData, desIv, desKey);
                            JSONObject object = new JSONObject(dataStr);
                            String orderNo = object.getString("orderNo");
                            // The balance path ends here: code 200 marks success and posts the
                            // Integer 4 on EventBus, any other code opens the result screen with
                            // isSuccess false.
                            if (payType == 2) {
                                Intent intent = new Intent(PayPreviewActivity.this, PayResultActivity.class);
                                intent.putExtra("orderNo", orderNo);
                                if (code == 200) {
                                    intent.putExtra("isSuccess", true);
                                    EventBus.getDefault().post(4);
                                } else {
                                    intent.putExtra("isSuccess", false);
                                }
                                startActivity(intent);
                                return;
                            }
                            // Only the Alipay path needs orderString; it is read after the balance
                            // branch has returned.
                            final String orderInfo = object.getString("orderString");
                            final Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayPreviewActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    String resultStatus = result.get("resultStatus");
                                    LogUtils.debug(TAG, "status " + resultStatus);
                                    Intent intent = new Intent(PayPreviewActivity.this, PayResultActivity.class);
                                    intent.putExtra("orderNo", orderNo);
                                    // As in the combined path, "9000" is the only success status;
                                    // otherwise the trade is cancelled and isSuccess is set to
                                    // false explicitly.
                                    if ("9000".equals(resultStatus)) {
                                        intent.putExtra("isSuccess", true);
                                        EventBus.getDefault().post(5);
                                    } else {
                                        cancelTrade(orderNo);
                                        intent.putExtra("isSuccess", false);
                                    }
                                    startActivity(intent);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } catch (Exception e) {
                            // Any failure in the response, including a missing orderString, is
                            // only logged, so the user sees no message on this path.
                            LogUtils.error(TAG, "exception " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);

            }
        });
        // The order request is sent through the shared request queue, like the product request.
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

}
