/*
 * Bottom-anchored payment-method chooser: the user picks one of the ly_alipay, ly_wechatpay and
 * ly_veepay rows (payMode 0, 1, 2) and the confirm button reports the choice to a
 * PaySelectListener. onCreate shows the preset price and asks the server, with the caller's
 * orderParams, for the available balance, whether combined payment is supported and how the amount
 * splits; orders whose productOrder has a launch user go to the pt endpoint, all others to the
 * cnypay one. Both replies end in updateView, which redraws the selection marks and the confirm
 * label. setPrice, setOrderParams and setProductOrder must be called before the dialog is shown,
 * because onCreate reads them once.
 */
package org.valdara.ValdaraWidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.ProductOrder;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PaySelectDialog  extends Dialog implements View.OnClickListener{
    ImageView checkAlipay;
    ImageView checkVeepay;
    ImageView checkWechat;

    TextView priceText;

    private TextView veepayValueText;
    private TextView alipayValueText;
    private TextView availableText;
    private ProductOrder productOrder;
    private TextView titleText;
    private TextView veeNotEnoughText;

    /**
     * Read only in onCreate, so a later setPrice does not change the displayed price.
     */
    private Double price;
    private JSONObject orderParams;

    /**
     * 0, 1 and 2 select the three rows; 3 is never stored here and is only sent to the listener
     * for a combined payment.
     */
    private int payMode = 0;
    private double userCny = 0.00;
    private Context context;
    TextView confirmText;
    private boolean showingCombinePage = false;

    /**
     * Until a reply sets it, this start value fails the 0.01 test in onClick, so tapping ly_veepay
     * cannot select mode 2.
     */
    double availableBalance = 0.001;
    double cnyPayAmount = 0.001;
    /**
     * -1 means not yet known. Confirm and the mode-2 label both treat only 1 as combined.
     */
    int combinedPaySupport = -1;
    double thirdPayAmount = 0.001;


    public PaySelectDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PaySelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private PaySelectListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pay_select, null);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);

        findViewById(R.id.ly_alipay).setOnClickListener(this);
        findViewById(R.id.ly_wechatpay).setOnClickListener(this);
        findViewById(R.id.ly_veepay).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);


        checkAlipay = (ImageView)findViewById(R.id.check_alipay);
        checkWechat = (ImageView)findViewById(R.id.check_wechstpay);
        checkVeepay = (ImageView)findViewById(R.id.check_veepay);

        veepayValueText = (TextView)findViewById(R.id.veepay_value);
        alipayValueText = (TextView)findViewById(R.id.alipay_value);
        availableText = (TextView)findViewById(R.id.vee_available);
        titleText = (TextView)findViewById(R.id.title);

        priceText = (TextView) findViewById(R.id.price);
        priceText.setText("" + price);
        confirmText = (TextView) findViewById(R.id.confirm);
        confirmText.setOnClickListener(this);


        if (CommonUtils.getCurrentUser() != null) {
            userCny = CommonUtils.getCurrentUser().getUserCny();
            // The balance is cut, not rounded, to two decimals: 12.349 becomes 12.34.
            userCny = new BigDecimal(userCny).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
       }

        veeNotEnoughText = (TextView) findViewById(R.id.vee_not_enough);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        if (productOrder != null && productOrder.getLaunchUser() != null) {
            loadCombinePayInfo();
        } else {
            loadCombinedInfo();
        }
    }

    private void loadCombinePayInfo() {
        // Both loaders return without a request when orderParams is null, leaving the dialog
        // without balance data and with no updateView call.
        if (orderParams == null) {
            return;
        }
        // /wallet/pt/combined-pay/confirm/show
        String url = NetworkUtils.valdaraUrl+"/wallet/pt/combined-pay/confirm/show";
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, orderParams, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // optDouble and optInt never throw: a missing number becomes NaN and a missing
                // flag 0, so a partial reply still reaches updateView; a NaN balance fails both
                // the < 0.01 and >= 0.01 tests, so the mark shows but mode 2 stays blocked.
                availableBalance = response.optDouble("availableBalance");
                combinedPaySupport = response.optInt("combinedPaySupport");
                availableText.setText("当前可用人民币余额：" + availableBalance + "元");
                veeNotEnoughText.setText("当前可用人民币余额：" + availableBalance + "元");

                if (combinedPaySupport == 1) {
                    findViewById(R.id.combine_hint).setVisibility(View.VISIBLE);
                }

                cnyPayAmount = response.optDouble("cnyPayAmount");
                thirdPayAmount = response.optDouble("thirdPayAmount");

                veepayValueText.setText("¥" + cnyPayAmount);
                alipayValueText.setText("¥" + thirdPayAmount);

                updateView();

            }
        });
    }

    private void loadCombinedInfo() {
        if (orderParams == null) {
            return;
        }


        String url = NetworkUtils.valdaraUrl+"/wallet/cnypay/combined/confirm/show";
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, orderParams, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // getDouble and getInt throw on a missing or non-numeric key; fields set before
                // the failure keep their new values, the rest keep the old ones, and finally still
                // redraws.
                try {
                    availableBalance = response.getDouble("availableBalance");
                    combinedPaySupport = response.getInt("combinedPaySupport");
                    availableText.setText("当前可用人民币余额：" + availableBalance + "元");
                    veeNotEnoughText.setText("当前可用人民币余额：" + availableBalance + "元");


                    if (combinedPaySupport == 1) {
                        findViewById(R.id.combine_hint).setVisibility(View.VISIBLE);
                    }

                    cnyPayAmount = response.getDouble("cnyPayAmount");
                    thirdPayAmount = response.getDouble("thirdPayAmount");
                    veepayValueText.setText("¥" + cnyPayAmount);
                    alipayValueText.setText("¥" + thirdPayAmount);


                } catch (Exception e) {

                } finally {
                    updateView();
                }
            }
        });
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setOrderParams(JSONObject orderParams) {
        this.orderParams = orderParams;
    }

    public void setProductOrder(ProductOrder productOrder) {
        this.productOrder = productOrder;
    }

    private void updateView() {
        // All three marks are cleared first so only the current mode's mark is drawn below.
        checkAlipay.setImageDrawable(null);
        checkWechat.setImageDrawable(null);
        checkVeepay.setImageDrawable(null);

        // The balance row's mark shows only from 0.01 upwards, the same threshold onClick uses
        // before allowing mode 2.
        if (availableBalance < 0.01) {
            checkVeepay.setVisibility(View.INVISIBLE);
        } else {
            checkVeepay.setVisibility(View.VISIBLE);
        }

        if (payMode == 0) {
            checkAlipay.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            confirmText.setText("支付宝支付");
        } else if (payMode == 1) {
            checkWechat.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            confirmText.setText("微信支付");
        } else if (payMode == 2) {
            checkVeepay.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            if (combinedPaySupport != 1) {
                confirmText.setText("神店支付");
            } else {
                confirmText.setText("组合支付");
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_alipay: {
                payMode = 0;
                updateView();
                break;
            }
            case R.id.ly_wechatpay: {
                payMode = 1;
                updateView();
                break;
            }
            case R.id.ly_veepay: {
                // Below 0.01 the tap keeps the previous mode and only redraws.
                if (availableBalance >= 0.01) {
                    payMode = 2;
                }
                updateView();
                break;
            }
            case R.id.cancel: {
                dismiss();
                break;
            }
            case R.id.confirm: {
                // Combined payment needs two presses: the first calls showCombinePage, which sets
                // showingCombinePage; the second sends mode 3 with the split amounts and
                // combinedPayMode 1 rather than the row's mode 2.
                if (payMode == 2 && combinedPaySupport == 1) {
                    // 组合支付：先显示组合支付页面，再次确认时提交
                    if (showingCombinePage) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("cnyPayAmount", cnyPayAmount);
                            object.put("thirdPayAmount", thirdPayAmount);
                            object.put("combinedPayMode", 1);
                        } catch (Exception e) {

                        }
                        listener.onComfirmPress(3, object);
                    } else {
                        showCombinePage();
                    }
                } else {
                    // Every other case passes the chosen mode with null parameters; this dialog
                    // does not dismiss itself on confirm.
                    if (listener != null) {
                        listener.onComfirmPress(payMode, null);
                    }
                }
                break;
            }

        }
    }

    /**
     * Swaps page1 for page2 and relabels the title and button; the flag it sets is what confirm
     * checks, not the page visibility.
     */
    private void showCombinePage() {
        findViewById(R.id.page1).setVisibility(View.GONE);
        findViewById(R.id.page2).setVisibility(View.VISIBLE);
        confirmText.setText("确认支付");
        titleText.setText("组合支付");
        showingCombinePage = true;
    }

    public interface PaySelectListener {
        void onComfirmPress(int payMode, JSONObject orderParams);
    }

    public void setnClickListener(PaySelectListener listener) {
        this.listener = listener;
    }
}
