/*
 * Bottom-anchored payment picker: onCreate inflates the sheet, wires the method rows and confirm
 * to onClick, then asks the server for the user's cny, veet and wp balances, and the answer
 * triggers refreshView. refreshView redraws the check marks, unit and button label from two shared
 * fields: payMode (10, 11 or 12, set by the caller) and payType (0, 1 or 2, set by row taps). On
 * confirm the dialog checks the matching balance, dismisses itself and hands payType to the
 * listener given to setnClickListener. The price is printed only in onCreate, so setPrice has to
 * be called before the dialog is shown.
 */
package org.valdara.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 支付配置提示框
 */
public class PaySelectDialog extends Dialog implements View.OnClickListener {

    private TextView titleText;
    private TextView availableText;//可用余额
    private TextView notEnoughText;//余额不足金额

    /**
     * Read only in mode 11; in any other mode refreshView draws the 神店 row and confirm overwrites
     * this with 2.
     */
    private int payType = 0;//支付宝=0，微信=1，神店=2
    TextView confirmButton;//确认按钮
    private Context context;
    /**
     * Taken from the cached current user in onCreate and cut to two decimals; the balance checks
     * in onClick use cnyBalance from the server instead.
     */
    private double userCny = 0;//余额金额
    private boolean pendingFlag = false;

    /**
     * The three balances stay 0 until the preview response arrives, so a confirm before then
     * compares a positive price against 0 and shows the shortfall toast.
     */
    private double cnyBalance = 0;//余额金额
    private double veetBalance = 0;//微钻
    private double wpBalance = 0;//微票
    private PaySelectListener payListener = null;
    /**
     * Chooses which balance, unit and check rule apply; a value other than 10, 11 or 12 takes the
     * non-11 path in refreshView and passes confirm with no balance check.
     */
    private int payMode = 11;//10:微钻模式，11:余额模式,12:微票模式

    public PaySelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width and bottom position come from the window attributes set next, not from the
        // inflated layout.
        setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_pay_select, null));
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        window.setAttributes(params);
        // All four rows route to onClick below, but the cancel listener set here is replaced a few
        // lines down.
        findViewById(R.id.ly_alipay).setOnClickListener(this);
        findViewById(R.id.ly_wechatpay).setOnClickListener(this);
        findViewById(R.id.ly_veepay).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        alipayCheck = (ImageView) findViewById(R.id.check_alipay);
        wechatCheck = (ImageView) findViewById(R.id.check_wechstpay);
        veepayCheck = (ImageView) findViewById(R.id.check_veepay);
        veepayValueText = (TextView) findViewById(R.id.veepay_value);
        alipayValueText = (TextView) findViewById(R.id.alipay_value);
        availableText = (TextView) findViewById(R.id.vee_available);
        titleText = (TextView) findViewById(R.id.title);
        priceText = (TextView) findViewById(R.id.price);
        // A null price prints as the text "null", because string concatenation converts the null
        // Double that way.
        priceText.setText(price + "");
        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        if (CommonUtils.getCurrentUser() != null) {
            userCny = CommonUtils.getCurrentUser().getUserCny();
            // Truncates toward zero at two decimals; for example, 12.349 becomes 12.34, not 12.35.
            BigDecimal b = new BigDecimal(userCny);
            userCny = b.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        }
        notEnoughText = (TextView) findViewById(R.id.vee_not_enough);
        // Replaces the listener set on the same view above, so taps on cancel run this dismiss
        // instead of the onClick case.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs last, after every view field is bound, because its response handler calls
        // refreshView, which uses those fields.
        loadPreview();
    }

    private void loadPreview() {
        String getPayPreviewUrl = NetworkUtils.userUrl + "/user-task/shendian-pay-preview";
        Map map = new HashMap();
        map.put("userToken", CommonUtils.getUserToken());
        // The request carries only the user token; a null response returns early, leaving the
        // balances at 0 and the marks as the layout drew them.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(getPayPreviewUrl, new JSONObject(map), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) return;
                // optDouble gives NaN for a missing or non-numeric key, and that NaN is then
                // printed in the balance text.
                cnyBalance = response.optDouble("cny");
                veetBalance = response.optDouble("veet");
                wpBalance = response.optDouble("wp");
                refreshView();
            }
        });
    }

    /**
     * Only stored here; onCreate prints it and confirm compares it with the active balance, which
     * unboxes the Double.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Takes effect on the next refreshView or confirm; this setter does not redraw anything.
     */
    public void setPayMode(int mode) {
        this.payMode = mode;
    }

    /**
     * Every call first clears all three marks, so exactly one mark is left: the 神店 one outside
     * mode 11, or the one for payType 0, 1 or 2 in mode 11.
     */
    private void refreshView() {
        alipayCheck.setImageDrawable(null);
        wechatCheck.setImageDrawable(null);
        veepayCheck.setImageDrawable(null);
        findViewById(R.id.pre_unit).setVisibility(View.GONE);
        TextView unitTv = (TextView) findViewById(R.id.unit);
        unitTv.setVisibility(View.VISIBLE);
        // Modes 10 and 12 print the raw double; for example, a veet balance of 5 reads as 当前可用余额
        // 5.0.
        if (payMode == 10) {
            unitTv.setText("微钻");
            availableText.setText("当前可用余额 " + veetBalance);
            notEnoughText.setText("当前可用余额" + veetBalance + "微钻");
        } else if (payMode == 11) {
            unitTv.setText("元");
            availableText.setText("当前可用余额" + cnyBalance + "元");
            notEnoughText.setText("当前可用余额" + cnyBalance + "元");
        } else if (payMode == 12) {
            unitTv.setText("微票");
            availableText.setText("当前可用余额 " + wpBalance);
            notEnoughText.setText("当前可用余额" + wpBalance + "微票");
        }

        // Outside mode 11 the 神店 row is always drawn selected, and confirm reports payType 2.
        // INVISIBLE keeps the Alipay row's space in the layout.
        if (payMode != 11) {
            findViewById(R.id.ly_alipay).setVisibility(View.INVISIBLE);//非余额模式时隐藏支付宝
            veepayCheck.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            confirmButton.setText("神店支付");
            return;
        }
        findViewById(R.id.ly_alipay).setVisibility(View.VISIBLE);
        // Only in mode 11 does the tapped row decide the mark and the button label.
        if (payType == 0) {
            alipayCheck.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            confirmButton.setText("支付宝支付");
        } else if (payType == 1) {
            wechatCheck.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            confirmButton.setText("微信支付");
        } else if (payType == 2) {
            veepayCheck.setImageDrawable(context.getDrawable(R.drawable.pay_selected));
            confirmButton.setText("神店支付");
        }
    }

    ImageView alipayCheck, wechatCheck, veepayCheck;
    private TextView veepayValueText, alipayValueText;
    TextView priceText;
    private Double price;

    @Override
    public void onClick(View v) {
        // Row taps only change payType and redraw; payment is handed on only through the confirm
        // case.
        switch (v.getId()) {
            case R.id.ly_alipay:
                payType = 0;
                refreshView();
                break;
            case R.id.ly_wechatpay:
                payType = 1;
                refreshView();
                break;
            case R.id.ly_veepay:
                payType = 2;
                refreshView();
                break;
            case R.id.confirm:
                // Outside mode 11 the choice is forced to 神店, whichever row was tapped.
                if (payMode != 11) payType = 2;
                // Only balance-backed choices are compared: in mode 11, Alipay and WeChat pass
                // with no check. For example, in mode 10 with price 30 and veet 20, the toast
                // shows and the dialog stays open.
                if (payMode == 10) {
                    if (price > veetBalance) {
                        CommonUtils.showToast("微钻余额不足", context);
                        return;
                    }
                } else if (payMode == 11 && payType == 2) {
                    if (price > cnyBalance) {
                        CommonUtils.showToast("余额不足", context);
                        return;
                    }
                } else if (payMode == 12) {
                    if (price > wpBalance) {
                        CommonUtils.showToast("微票余额不足", context);
                        return;
                    }
                }
                // The dialog is dismissed before the callback runs, and this class always passes a
                // null payResponse.
                dismiss();
                if (payListener != null) payListener.onPaySelected(payType, null);
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps one listener; a later call replaces the earlier one, and with null, confirm only
     * dismisses.
     */
    public void setnClickListener(PaySelectListener listener) {
        this.payListener = listener;
    }

    public interface PaySelectListener {
        public void onPaySelected(int payType, JSONObject payResponse);
    }
}
