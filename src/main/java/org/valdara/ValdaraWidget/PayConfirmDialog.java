/*
 * Bottom-anchored, full-width dialog that confirms the purchase of productInfo, with a toggle
 * between paying with a deduction (payMode 1, payPrice) and without one (payMode 0,
 * payPriceNoDeduct). onCreate fetches the price data from the recharge confirm endpoint and, when
 * autoLoadCombine is set, the balance and third-party split from the combined endpoint; each reply
 * arrives in a callback, and the price reply feeds updateView, which redraws the price and decides
 * needCombinePay. Confirm either hands the mode straight to the listener or, when a combined
 * payment is needed, first switches to a second page and sends the split amounts on the next
 * press. setProductInfo must be called before the dialog is shown.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.VirtualProductInfo;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PayConfirmDialog extends Dialog implements View.OnClickListener {
    private VirtualProductInfo productInfo;
    double allowDeduction;
    double availableBalance;
    double payPrice;
    double payPriceNoDeduct;

    private TextView priceText;

    private ImageView checkDeduceView;
    private TextView deductText;
    private TextView veeNotEnoughText;
    private TextView combineHintText;
    private TextView confirmText;
    private TextView titleText;
    private TextView veeAvailableText;
    private TextView veepayValueText;
    private TextView alipayValueText;

    /**
     * 1 means the deduction is applied and 0 means it is not; updateView, the toggle and
     * loadCombinedInfo (as wpFlag) all read this.
     */
    private int payMode = 1;

    private double deductionRate = 0.00;
    private Context context;

    private int classify = 0;
    private boolean autoLoadCombine = true;

    double cnyPayAmount = 0.001;
    double thirdPayAmount = 0.001;

    double payAmount = 0.001;

    boolean needCombinePay = false;

    public PayConfirmDialog(@NonNull Context context,  int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setAutoLoadCombine(boolean autoLoadCombine) {
        this.autoLoadCombine = autoLoadCombine;
    }

    private OnConfirmPressListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pay_confirm, null);
        setContentView(view);
        // Window attributes are changed after setContentView and written back with setAttributes,
        // pinning the dialog to the bottom edge at full width.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);

        priceText = (TextView) findViewById(R.id.price);
        deductText = (TextView) findViewById(R.id.deduce_text);

        checkDeduceView = (ImageView) findViewById(R.id.check_deduce);
        checkDeduceView.setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(this);

        confirmText = (TextView) findViewById(R.id.confirm);
        titleText = (TextView) findViewById(R.id.title);

        veeNotEnoughText = (TextView) findViewById(R.id.vee_not_enough);
        combineHintText = (TextView)findViewById(R.id.combine_hint);
        veeAvailableText = (TextView)findViewById(R.id.vee_available);

        veepayValueText = (TextView)findViewById(R.id.veepay_value);
        alipayValueText = (TextView)findViewById(R.id.alipay_value);


        loadRechargeInfo();

        // The split is requested alongside the price data, not after it, so the replies may arrive
        // in either order; each callback writes only its own fields.
        if (autoLoadCombine) {
            loadCombinedInfo();
        }
    }

    private void loadRechargeInfo() {
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/confirm";
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("userToken", CommonUtils.getUserToken());

        // Returns after the map is built but before any request, so without a product the price
        // fields keep their defaults and updateView is never run.
        if (productInfo == null) {
            return;
        }

        paramsMap.put("productCode", productInfo.productCode);

        JSONObject orderParams = new JSONObject(paramsMap);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, orderParams, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error("PayConfirmDialog", "getProductInfo " + response);
                // Fields are read one by one, so a missing key keeps the values already assigned,
                // skips updateView and the exception is dropped.
                try {
                    allowDeduction = response.getDouble("allowDeduction");
                    availableBalance = response.getDouble("availableBalance");
                    payPrice =response.getDouble("payPrice");
                    payPriceNoDeduct =response.getDouble("payPriceNoDeduct");
                    classify = response.getInt("classify");
                    updateView();
                } catch (Exception e) {

                }
            }
        });
    }

    private void loadCombinedInfo() {
        String url = NetworkUtils.valdaraUrl+"/wallet/cnypay/combined/confirm/show";

        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("userToken", CommonUtils.getUserToken());
        if (productInfo != null) {
            paramsMap.put("productCode", productInfo.productCode);
        }

        paramsMap.put("quantity", 1);
        paramsMap.put("wpFlag", payMode);


        JSONObject orderParams = new JSONObject(paramsMap);
        // The mode at send time is captured so a reply that arrives after the user has toggled the
        // deduction is discarded instead of overwriting the newer split.
        final int requestMode = payMode;

        // Both amounts are zeroed and shown as ¥0.0 while the request is in flight, so figures
        // from the previous mode do not stay on screen.
        cnyPayAmount = 0.00;
        thirdPayAmount = 0.00;

        veepayValueText.setText("¥" + cnyPayAmount);
        alipayValueText.setText("¥" + thirdPayAmount);


        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, orderParams, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestMode != payMode) {
                    return;
                }
                try {
                    cnyPayAmount = response.getDouble("cnyPayAmount");
                    thirdPayAmount = response.getDouble("thirdPayAmount");
                    veepayValueText.setText("¥" + cnyPayAmount);
                    alipayValueText.setText("¥" + thirdPayAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateView() {
        // payAmount holds the price of the current mode and is what the combined-payment check
        // below compares against the balance.
        payAmount = 0.001;
        if (payMode == 1) {
            priceText.setText("" + payPrice);
            checkDeduceView.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            payAmount = payPrice;
        } else {
            priceText.setText("" + payPriceNoDeduct);
            checkDeduceView.setImageDrawable(null);
            payAmount = payPriceNoDeduct;
        }

        veeNotEnoughText.setText("当前可用余额" + availableBalance + "元");
        veeAvailableText.setText("当前可用余额" + availableBalance + "元");
        deductText.setText("使用微票抵扣" + allowDeduction + "元");


        // This runs after payAmount was chosen, so a forced switch to mode 0 reruns the view and
        // reloads the split when one is loaded.
        if (allowDeduction < 0.01) {
            // Example: allowDeduction 0 with payMode 1 switches to 0 and recurses; the inner call
            // takes the branch below, hides the toggle and sets needCombinePay, so the outer call
            // must return rather than run that tail again.
            if (payMode == 1) {
                payMode = 0;
                updateView();
                if (autoLoadCombine) {
                    loadCombinedInfo();
                }
                return;
            }
            // Reached with payMode already 0, either directly or from the recursive call above;
            // the toggle is hidden so the user cannot switch back to a deduction under 0.01.
            payMode = 0;
            deductText.setText("暂无微票优惠");
            checkDeduceView.setVisibility(View.INVISIBLE);
        } else
        {
            checkDeduceView.setVisibility(View.VISIBLE);
        }


        // Hint and flag are reset on every redraw, so a mode change that brings payAmount within
        // the balance clears them.
        combineHintText.setVisibility(View.INVISIBLE);
        needCombinePay = false;


        // Only classify 6 can require a combined payment. Example: balance 30.0 with payAmount
        // 50.0 shows the hint and sets needCombinePay, while a balance of exactly 50.0 does not,
        // since the test is strictly less.
        if (classify == 6) {
            if (availableBalance < payAmount) {
                combineHintText.setVisibility(View.VISIBLE);
                needCombinePay = true;
            }
        }
    }

    public void setProductInfo(VirtualProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                LogUtils.error("PayConfirmDialog", "isNeedCombinePay" + needCombinePay);
                // Two-step confirm: the first press only swaps page1 for page2; the next press,
                // with page1 now gone, builds the order parameters from the loaded split and
                // passes them to the listener.
                if (needCombinePay == true) {
                    if (findViewById(R.id.page1).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.page1).setVisibility(View.GONE);
                        findViewById(R.id.page2).setVisibility(View.VISIBLE);
                        confirmText.setText("确认支付");
                        titleText.setText("组合支付");
                    } else {
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("cnyPayAmount", cnyPayAmount);
                        paramsMap.put("thirdPayAmount", thirdPayAmount);
                        paramsMap.put("combinedPayMode", 1);
                        // productInfo is dereferenced here, so this branch relies on
                        // setProductInfo having been called.
                        paramsMap.put("productCode", productInfo.productCode);
                        paramsMap.put("wpFlag", payMode);
                        paramsMap.put("allowDeduction", allowDeduction);

                        JSONObject orderParams = new JSONObject(paramsMap);
                        if (listener != null) {
                            listener.onComfirmPress(payMode, orderParams);
                        }
                        dismiss();
                    }
                } else {
                    // Without a combined payment the listener gets only the mode and a null
                    // parameter object; the dialog closes either way, even with no listener set.
                    if (listener != null) {
                        listener.onComfirmPress(payMode, null);
                    }
                    dismiss();
                }
                break;
            case R.id.cancel: {
                dismiss();
                break;
            }
            // Toggling always reloads the split, even when autoLoadCombine is off, because the
            // server amounts depend on wpFlag, which carries payMode.
            case R.id.check_deduce: {
                if (payMode == 1) {
                    payMode = 0;
                } else {
                    payMode = 1;
                }
                updateView();
                loadCombinedInfo();
                break;
            }

        }
    }

    public interface OnConfirmPressListener {
        void onComfirmPress(int payMode, JSONObject orderParams);
    }

    public void setnClickListener(OnConfirmPressListener listener) {
        this.listener = listener;
    }
}
