/*
 * Displays an order received through the intent and lets the user change the delivery address, the
 * invoice and deduction switches, and the weipiao and plus purchase options, then submits payment.
 * Switch changes only re-render the current ProductOrder. The weipiao and plus options post the
 * shared AppCache.stringCache parameters to a confirm endpoint and replace mOrderInfo with the
 * re-priced order. Payment passes through a selection dialog to a wallet-balance, Alipay or
 * combined request, each guarded by mIsPaying; Alipay orders then continue on a background thread
 * through the Alipay SDK. Orders with a launch user set are group-buy (拼团) orders and use their
 * own endpoints and screens.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.ProductOrder;
import org.valdara.ValdaraModule.ShopOrderAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.PaySelectDialog;
import org.valdara.ValdaraWidget.SlideButtonEx;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.ValdaraWidget.dialog.PlusRightsDialog;
import org.valdara.cache.AppCache;

/**
 * Handles clicks for the back button, the address row and the confirm button. Every other
 * clickable view is given its own anonymous listener in initView.
 */
public class ProductOrderComfirmActivity extends Activity implements View.OnClickListener {
    static private final String TAG = "ProductOrderComfirmActivity";
    private Button titleBack;
    private TextView titleMenu;
    private RecyclerView mOrderListView;

    private ProductOrder mOrderInfo;

    // 运费
    private TextView mFreightFee;
    // 合计
    private TextView mTotalPrice;
    // 允许抵扣
    private TextView mAllowDeduce;
    // 支付金额
    private TextView mPayPrice;
    // 修改地址
    private LinearLayout mEditAddress;
    // 确认下单
    private TextView mConfirm;
    // 联系方式
    private TextView mContact;
    // 详细地址
    private TextView mDetailAddress;
    // 发票切换开关
    private SlideButtonEx mInvoiceSwicher;
    // 微票抵扣开关
    private SlideButtonEx mDeduceSwicher;

    private TextView maxDeduce;
    private TextView mInvoice;

    private TextView mTvContactView;

    private Activity mActivity;

    /**
     * Set just before a payment request is posted and cleared in both its success and error
     * listeners, so a second tap while a request is in flight only shows a toast. The Alipay step
     * that follows the server response does not touch this flag.
     */
    private boolean mIsPaying = false;

    /**
     * Read from the fromCart extra, which defaults to false. It chooses the confirm endpoint that
     * the re-pricing calls use: the cart endpoint when true, the single-product endpoint when
     * false.
     */
    private boolean isFromCart;

    private int mDeliveryId = 0;

    /**
     * Request body for the two re-pricing calls, which add the purchase and plus options to it
     * before each post.
     */
    HashMap<String, Object> mParams;

    private ImageView ivCheckWp;
    private ImageView ivCheckPlus;
    //微票下单选项
    private int purchaseWpDeduct = 0;
    //plus开通选项
    private int openPlusType = 0;
    /**
     * Holds 0 or 1. The plus checkbox flips it and the card-type link forces it to 1. While it is
     * 0, every request sends openPlusType 0 whatever openPlusType holds. When it is 1, the member
     * label in the deduction text becomes the PLUS label.
     */
    private int plusBuyCheck = 0;   //是否plus购买

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        initView();
    }

    private void initView() {
        mActivity = this;

        // The order must arrive as a Serializable extra named orderInfo. initView reads its
        // shopping list a few steps later, so the screen depends on this extra being present.
        mOrderInfo = (ProductOrder) getIntent().getSerializableExtra("orderInfo");

        isFromCart = getIntent().getBooleanExtra("fromCart",false);

        // This is the shared AppCache.stringCache map, not a copy made here. Both refresh methods
        // write purchaseWpDeduct and openPlusType into it, so those keys stay in the cache after
        // this screen. When it is null, the weipiao and plus checkboxes change state but trigger
        // no refresh.
        mParams = AppCache.stringCache;

        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(this);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("提交订单");

        mFreightFee = (TextView) findViewById(R.id.freight_fee);
        mInvoice = (TextView) findViewById(R.id.invoiceCost);
        mTotalPrice = (TextView) findViewById(R.id.total_price);
        mAllowDeduce = (TextView) findViewById(R.id.allowDeduction);
        mPayPrice = (TextView) findViewById(R.id.should_pay);
        maxDeduce = (TextView) findViewById(R.id.max_deduce);

        mEditAddress = (LinearLayout) findViewById(R.id.edit_address);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mContact = (TextView) findViewById(R.id.contact);
        mDetailAddress = (TextView) findViewById(R.id.detail_address);

        mInvoiceSwicher = (SlideButtonEx) findViewById(R.id.invoice_switcher);

        mInvoiceSwicher.setChecked(false);

        mInvoiceSwicher.setOnSlideButtonClickListener(new SlideButtonEx.OnSlideClickListener() {
            @Override
            public void onClicked(boolean isOn) {
                updateUI();
            }
        });

        mDeduceSwicher = (SlideButtonEx) findViewById(R.id.deduce_switcher);
        // Deduction starts on and invoice starts off. Both switch listeners only re-render from
        // mOrderInfo, the order as last priced, and make no server request.
        mDeduceSwicher.setChecked(true);
        mDeduceSwicher.setOnSlideButtonClickListener(new SlideButtonEx.OnSlideClickListener() {
            @Override
            public void onClicked(boolean isOn) {
                updateUI();
            }
        });
        mEditAddress.setOnClickListener(this);

        mTvContactView = (TextView) findViewById(R.id.contact_us);
        mTvContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductOrderComfirmActivity.this, org.valdara.message.ui.LoginActivity.class);
                startActivity(intent);
            }
        });

        // The adapter is bound only when the order has at least one line; an empty or null list
        // leaves the RecyclerView without an adapter.
        if (mOrderInfo.getShoppingList() != null && mOrderInfo.getShoppingList().size() > 0) {
            mOrderListView = (RecyclerView) findViewById(R.id.order_list);

            mOrderListView.setLayoutManager(new LinearLayoutManager(this));
            ShopOrderAdapter adapter = new ShopOrderAdapter(this, mOrderInfo.getShoppingList());
            mOrderListView.setAdapter(adapter);

        }

        ivCheckWp = (ImageView) findViewById(R.id.check_deduce);
        ivCheckPlus = (ImageView) findViewById(R.id.check_plus);

        ivCheckWp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value flips between 0 and 1 before re-pricing, so the new state is the one
                // sent. The checkbox image is redrawn only when the response reaches updatePrice.
                purchaseWpDeduct = 1 - purchaseWpDeduct;
                if(isFromCart)
                    refreshCartConfirmInfo();
                else
                    refreshSigOrderConfirmInfo();
            }
        });

        ivCheckPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus checkbox image is redrawn only in updatePrice, and only while the plus
                // section is visible.
                plusBuyCheck = 1 -plusBuyCheck;
                if(isFromCart)
                    refreshCartConfirmInfo();
                else
                    refreshSigOrderConfirmInfo();
            }
        });

        TextView tvPlusType = (TextView) findViewById(R.id.plus_type);
        tvPlusType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the other card also opts in to buying plus. 3 - openPlusType swaps
                // between two values that sum to 3, so 1 becomes 2 and 2 becomes 1. The swapped
                // value is sent, and updatePrice then replaces it with the value from the
                // response's plus tip.
                plusBuyCheck =1;
                openPlusType = 3 - openPlusType;
                if(isFromCart)
                    refreshCartConfirmInfo();
                else
                    refreshSigOrderConfirmInfo();
            }
        });

        findViewById(R.id.ly_plus_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current openPlusType and a null listener, so closing it
                // changes nothing on this screen.
                PlusRightsDialog dialog = new PlusRightsDialog(ProductOrderComfirmActivity.this,
                        R.style.AlertDialogStyle, openPlusType, null);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
            }
        });

        // The first render uses only the order from the intent. No pricing request is made until
        // the weipiao or plus option is toggled.
        updateUI();
    }

    /**
     * Renders mOrderInfo with the current switch states. It runs once at start and again on every
     * switch click, so after a re-price it shows the replaced order. It reads the ProductOrder
     * price getters, while updatePrice reads the price system's display strings.
     */
    private void updateUI() {

        if (mOrderInfo == null) {
            return;
        }

        // A value of 1 reveals the ID-number input and fills it from the order when present. The
        // payment paths then require at least 15 characters in that field.
        if (mOrderInfo.getCustomsClearance() == 1) {
            findViewById(R.id.id_ly).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mOrderInfo.getIdentityNumber())) {
                ((EditText) findViewById(R.id.id_edit)).setText(mOrderInfo.getIdentityNumber());
            }
        }

        // A non-null launch user marks a group-buy order, and the weipiao switch and deduction
        // rows are hidden. If a participant is also present, the screen shows the joining state
        // with the participant's avatar; otherwise it shows the launching state.
        if (mOrderInfo.getLaunchUser() != null) {//拼团订单相关UI配置
            findViewById(R.id.pintuan_info_ly).setVisibility(View.VISIBLE);
            TextView pt_type = (TextView) findViewById(R.id.pt_type);
            TextView pt_comment = (TextView) findViewById(R.id.pt_comment);
            TextView pt_lancher = (TextView) findViewById(R.id.pt_lancher);
            TextView pt_parter = (TextView) findViewById(R.id.pt_parter);
            ImageView pt_lancher_img = (ImageView) findViewById(R.id.pt_lancher_img);
            ImageView pt_parter_img = (ImageView) findViewById(R.id.pt_parter_img);
            findViewById(R.id.weipiao_swicher_ly).setVisibility(View.GONE);
            findViewById(R.id.deduce_ly).setVisibility(View.GONE);
            TextView pt_cantuan = (TextView) findViewById(R.id.pt_cantuan);
            TextView pt_luncher_text = (TextView) findViewById(R.id.pt_luncher_text);

            if(mOrderInfo.getLaunchUser()!=null)
                CommonUtils.loadCircleImage(this,pt_lancher_img,mOrderInfo.getLaunchUser().getHeaderPic());

            if(mOrderInfo.getParticipateUser()!=null) {
                pt_type.setText("[正在参团]");
                pt_comment.setText("立即支付，即可参团成功");
                pt_lancher.setBackground(getDrawable(R.drawable.pt_bg_red_boder_grey_center));
                pt_parter.setBackground(getDrawable(R.drawable.pt_bg_red_boder_grey_center));
                pt_cantuan.setText("待支付");
                pt_cantuan.setVisibility(View.VISIBLE);
                pt_luncher_text.setText("团长");
                pt_parter_img.setVisibility(View.VISIBLE);
                CommonUtils.loadCircleImage(this,pt_parter_img,mOrderInfo.getParticipateUser().getHeaderPic());
                pt_parter.setVisibility(View.INVISIBLE);

            }else{
                pt_type.setText("[正在开团]");
                pt_comment.setText("立即支付，即可开团成功");
                pt_luncher_text.setText("待支付");
            }
        }

        // Builds the label for the deduction text. Level 1 maps to 合伙人 and level 2 to PLUS会员; any
        // other level keeps 注册会员. A ticked plus purchase overrides the level and sets PLUS会员.
        String userType = "注册会员";
        if (mOrderInfo.getUserLevel() == 1)
            userType = "合伙人";
        else if (mOrderInfo.getUserLevel() == 2)
            userType = "PLUS会员";

        if (plusBuyCheck == 1)
            userType = "PLUS会员";

        String weipiaoDeduce = userType + "微票最多可抵扣" + mOrderInfo.getMaxDeduction() + "元，当前可抵扣"
                + mOrderInfo.getAllowDeduction() + "元";
        maxDeduce.setText(weipiaoDeduce);

        mTotalPrice.setText(mOrderInfo.getTotalPrice() + "元");

        mFreightFee.setText(mOrderInfo.getFreight() + "元");

        // The four payable prices come precomputed with the order, and the two switches only pick
        // one of them. For example, deduction on with invoice off shows getPayPriceNoInvoice, and
        // both off shows getPayPriceNoInvoiceNoDeduct. startSelectPay later parses this text back
        // into a number, so it must stay a plain number followed by 元.
        boolean useWeipiao = mDeduceSwicher.isChecked();
        boolean invoice = mInvoiceSwicher.isChecked();

        if (useWeipiao) {
            if (invoice) {
                mPayPrice.setText(mOrderInfo.getPayPricePlusInvoice() + "元");
            } else {
                mPayPrice.setText(mOrderInfo.getPayPriceNoInvoice() + "元");
            }
        } else {

            if (invoice) {
                mPayPrice.setText(mOrderInfo.getPayPricePlusInvoiceNoDeduct() + "元");
            } else {
                mPayPrice.setText(mOrderInfo.getPayPriceNoInvoiceNoDeduct() + "元");
            }
        }

        // The deduction row shows the allowed amount as a negative figure only while the deduction
        // switch is on; otherwise it shows -0元.
        if (useWeipiao)
            mAllowDeduce.setText("-" + mOrderInfo.getAllowDeduction() + "元");
        else
            mAllowDeduce.setText("-0元");

        // The invoice cost depends on both switches. With the invoice on, deduction on uses
        // getInvoiceCost and deduction off uses getInvoiceCostNoDeduct. With the invoice off, the
        // cost shows +0元 and the warning is hidden.
        if (invoice) {
            findViewById(R.id.invoice_warning).setVisibility(View.VISIBLE);
            if (useWeipiao)
                mInvoice.setText("+" + mOrderInfo.getInvoiceCost() + "元");
            else
                mInvoice.setText("+" + mOrderInfo.getInvoiceCostNoDeduct() + "元");
        } else {
            findViewById(R.id.invoice_warning).setVisibility(View.GONE);
            mInvoice.setText("+0元");
        }

        String mobile = mOrderInfo.getMobile();
        String userName = mOrderInfo.getUserName();
        String address = mOrderInfo.getDetailAddress();
        String area = mOrderInfo.getAreaAddress();

        // The address line is written when any one of the four parts is non-empty. Otherwise the
        // layout's default address text and contact label stay as they are.
        if (!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(userName) || !TextUtils.isEmpty(address) || !TextUtils.isEmpty(area)) {
            String detail = mobile + " " + userName + " 收\n" + area + address;
            mDetailAddress.setText(detail);
            mContact.setText("修改收货地址");
        }

        // Group-buy orders hide every discount and purchase row, so the weipiao and plus
        // checkboxes cannot be reached for them.
        if (mOrderInfo.getLaunchUser() != null) {//拼团时隐藏所有优惠相关UI
            findViewById(R.id.plus_member_ly).setVisibility(View.GONE);
            findViewById(R.id.ly_wp_purchase).setVisibility(View.GONE);
            findViewById(R.id.buy_plus_ly).setVisibility(View.GONE);
            findViewById(R.id.buy_weipiao_ly).setVisibility(View.GONE);
        }else{

            if (mOrderInfo.getWpTip()!=null){
                findViewById(R.id.ly_wp_purchase).setVisibility(View.VISIBLE);
                TextView weipiao_tip = (TextView) findViewById(R.id.weipiao_tip);
                String text = "花" + mOrderInfo.getWpTip().getPurchaseWpYuan() + "元购买微票，可多抵扣"
                        + mOrderInfo.getWpTip().getPurchaseWpDeduct() + "元，享更低价";
                weipiao_tip.setText(text);

                // The checkbox image mirrors purchaseWpDeduct: 0 shows unselected and any other
                // value shows selected.
                if (purchaseWpDeduct == 0)
                    ivCheckWp.setBackground(getDrawable(R.mipmap.unselect));
                else
                    ivCheckWp.setBackground(getDrawable(R.mipmap.select));
            }else{
                findViewById(R.id.ly_wp_purchase).setVisibility(View.GONE);
            }

            //plus会员权益选择
            findViewById(R.id.plus_member_ly).setVisibility(View.GONE);
            // The plus section was hidden just above and is shown only for a logged-in user whose
            // member status is not 1, on an order that carries a plus tip. openPlusType is
            // reloaded from that tip on every render, so a value swapped by the card link lasts
            // only until the next render.
            if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getMemberStatus() != 1
                    && mOrderInfo.getPlusTip() != null) {
                findViewById(R.id.plus_member_ly).setVisibility(View.VISIBLE);
                String cardType = mOrderInfo.getPlusTip().getTitle();
                openPlusType = mOrderInfo.getPlusTip().getOpenPlusType();
                ImageView plusRights = (ImageView) findViewById(R.id.plus_rights);
                if (plusBuyCheck == 0)
                    plusRights.setBackground(getDrawable(R.mipmap.plus_select));
                else
                    plusRights.setBackground(getDrawable(R.mipmap.plus_youhui));

                TextView plusType = (TextView) findViewById(R.id.plus_type);
                plusType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // The link offers the card other than the tip's title: 季卡 becomes 年卡, and any
                // other non-null title becomes 季卡. A null title is set unchanged.
                if (cardType != null) {
                    if (cardType.equals("季卡"))
                        cardType = "年卡";
                    else
                        cardType = "季卡";
                }
                plusType.setText(cardType);

                TextView plusRightsTitle = (TextView) findViewById(R.id.plus_rights_title);
                plusRightsTitle.setText(mOrderInfo.getPlusTip().getPlusPrivilege());

                TextView deduceAmount = (TextView) findViewById(R.id.deduce_amount);
                deduceAmount.setText( "微票，此单可再抵" + mOrderInfo.getPlusTip().getExtraDeduct() + "元");

                TextView weipiaoAmount = (TextView) findViewById(R.id.amount_wp);
                weipiaoAmount.setText(mOrderInfo.getPlusTip().getPurchasePlusDeduct());
            }
        }

        // Without a price system, the plus and weipiao fee rows are hidden. updatePrice never
        // makes them visible again, because it returns early when the price system is null and
        // otherwise changes only their text.
        if (mOrderInfo.getProductPriceSystem() != null) {
            TextView weipiaoFee = (TextView) findViewById(R.id.weipiao_fee);
            weipiaoFee.setText("+" + mOrderInfo.getProductPriceSystem().getWpCostShow() + "元");

            TextView plusFee = (TextView) findViewById(R.id.plus_fee);
            plusFee.setText("+" + mOrderInfo.getProductPriceSystem().getPlusCostShow() + "元");
        } else {
            findViewById(R.id.buy_plus_ly).setVisibility(View.GONE);
            findViewById(R.id.buy_weipiao_ly).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The view id selects the action: back closes the screen, the address row opens the
        // address list, and confirm opens the payment dialog.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.edit_address:
                if (mOrderInfo != null) {
                    Intent intent = new Intent(this, AddressListActivity.class);
                    // onActivityResult matches request code 100 together with result code 200.
                    // Only that combination updates the address.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.confirm:
                startSelectPay();
                break;
        }
    }

    /**
     * Opens the payment selection dialog with the displayed price, the order body and the order.
     * The dialog's confirm type then routes to startPay or starCombinePay, in two of the three
     * cases after a second confirmation.
     */
    private void startSelectPay() {

        final PaySelectDialog dialog = new PaySelectDialog(this, R.style.product_select_dialog);

        // The price is parsed back from the displayed text. For example, 128.5元 becomes 128.5 once
        // the suffix is removed, and empty or unparsable text gives 0.
        String text = mPayPrice.getText().toString();
        double price = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                price = Double.parseDouble(text.replace("元", ""));
            } catch (Exception e) {
                price = 0;
            }

        }
        dialog.setPrice(price);
        // The order parameters are built once here from the current switches and purchase options.
        dialog.setOrderParams(getPayInfo());
        dialog.setProductOrder(mOrderInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setnClickListener(new PaySelectDialog.PaySelectListener() {
            @Override
            public void onComfirmPress(final int type, final JSONObject param) {

                dialog.dismiss();

                // Type 0 pays at once, type 2 asks for confirmation first, and type 3 is the
                // combined payment. Any other type closes the dialog and does nothing further.
                if (type == 0) {
                    startPay(type);
                } else if (type == 2) {

                    new CustomAlertDialog(ProductOrderComfirmActivity.this)
                            .create()
                            .setTitle("神店支付")
                            .setMessage("是否使用神店人民币余额支付？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startPay(type);

                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
                else if (type == 3) {

                    // Both amounts start at 0.001. If reading cnyPayAmount throws, cnyAmount stays
                    // at 0.001, which is below 0.01, so the method returns without showing the
                    // confirmation.
                    double cnyAmount = 0.001;
                    double aliAmount = 0.001;
                    try {
                        cnyAmount = param.getDouble("cnyPayAmount");
                        aliAmount = param.getDouble("thirdPayAmount");
                    } catch (Exception e) {
                        aliAmount = 0.001;
                    }

                    if (cnyAmount < 0.01 || aliAmount < 0.001)
                        return;

                    new CustomAlertDialog(ProductOrderComfirmActivity.this)
                            .create()
                            .setTitle("组合支付")
                            .setMessage("确定使用神店钱包人民币余额支付" + cnyAmount + "元，支付宝支付" + aliAmount + "元?")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The dialog's param carries the split amounts. starCombinePay
                                    // merges it with the order body from getPayInfo.
                                    starCombinePay(param);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }

            }
        });
        dialog.show();
    }

    /**
     * Builds the order body sent with a combined payment and handed to the dialog. It contains the
     * token, the invoice and weipiao flags, the delivery id, purchaseWpDeduct, and the plus type,
     * which is 0 unless plusBuyCheck is 1. It returns null when there is no order.
     */
    private JSONObject getPayInfo()
    {
        if (mOrderInfo == null) {
            return null;
        }

        boolean useWeipiao = mDeduceSwicher.isChecked() ? true : false;
        boolean invoice = mInvoiceSwicher.isChecked() ? true : false;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("invoiceFlag", (invoice ? 1 : 0));
        params.put("wpFlag", (useWeipiao ? 1 : 0));
        params.put("deliveryId", mOrderInfo.getDeliveryId());
        params.put("purchaseWpDeduct", purchaseWpDeduct);
        params.put("openPlusType", plusBuyCheck == 0 ? 0 : openPlusType);

        String identityNumber = null;
        if (mOrderInfo.getCustomsClearance() == 1) {
            identityNumber = ((EditText) findViewById(R.id.id_edit)).getText().toString();

            if (TextUtils.isEmpty(identityNumber) || identityNumber.length() < 15) {
                CommonUtils.showToast("请输入正确的身份证号", this);
            }
        }
        // The ID number is added only when non-empty, so orders without customs clearance never
        // carry this key.
        if (!TextUtils.isEmpty(identityNumber))
            params.put("identityNumber", identityNumber);

        // A non-empty sign marks a cart order and is sent with shoppingCartProduct 1. Without a
        // sign the order is treated as a single product and its first line supplies code, color,
        // quantity and config, so the shopping list must then hold at least one line.
        if (!TextUtils.isEmpty(mOrderInfo.getSign())) {
            params.put("sign", mOrderInfo.getSign());
            params.put("shoppingCartProduct", 1);
        } else {
            ProductOrder.ShoppingData data = mOrderInfo.getShoppingList().get(0);

            params.put("userToken", CommonUtils.getUserToken());
            params.put("productCode", data.getProductCode());
            params.put("productColor", data.getProductColor());
            params.put("quantity", data.getProductNumber());
            params.put("productConfig", data.getProductConfig());
            params.put("invoiceFlag", (invoice ? 1 : 0));
            params.put("wpFlag", (useWeipiao ? 1 : 0));
        }

        JSONObject jsonObject = new JSONObject(params);

        return jsonObject;
    }

    /**
     * Handles only the address picker's reply. The chosen address is copied into mOrderInfo and
     * the delivery flag set to 1, which both payment paths check. updatePrice copies these fields
     * onto every re-priced order so they are kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 200) {
            if (mOrderInfo == null) {
                return;
            }

            // Each part comes from an extra of the reply intent; deliveryId defaults to 0 when its
            // extra is missing.
            String name = data.getStringExtra("name");
            mOrderInfo.setUserName(name);
            String mobile = data.getStringExtra("phone");
            mOrderInfo.setMobile(mobile);
            String detailAddress = data.getStringExtra("address");
            mOrderInfo.setDetailAddress(detailAddress);
            String areaAddress = data.getStringExtra("area");
            mOrderInfo.setAreaAddress(areaAddress);
            mOrderInfo.setDeliveryId(data.getIntExtra("deliveryId", 0));
            mOrderInfo.setDeliveryFlag(1);

            // set view info.
            if (!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(name) || !TextUtils
                    .isEmpty(detailAddress)) {
                String detail = mobile + " " + name + " 收\n" + areaAddress + detailAddress;
                mDetailAddress.setText(detail);
            }
        }
    }

    /**
     * Posts the order number to the combined-pay cancel endpoint. It is called from the Alipay
     * thread whenever the SDK result is not the success status.
     */
    private void cancelTrade(final String orderNo)
    {
        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combined/cancel/notify";

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("outTradeNo", orderNo);
        JSONObject jsonObject = new JSONObject(params);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("isSuccess", false);
            }
        });
    }

    /**
     * Pays a group-buy order. It applies the same address, ID and in-flight checks as startPay,
     * but sends only the token, invoice flag, delivery id and sign to the group-buy endpoints,
     * with no weipiao or plus fields.
     */
    private void startPtPay(final int type)
    {
        // Delivery flag 1 is set by onActivityResult after an address is picked; an order may also
        // arrive with it already set.
        if (mOrderInfo.getDeliveryFlag() == 1) {
            if (!TextUtils.isEmpty(mOrderInfo.getMobile())
                    && !TextUtils.isEmpty(mOrderInfo.getUserName())
                    && !TextUtils.isEmpty(mOrderInfo.getDetailAddress())) {
                // 填写身份证信息
                if (mOrderInfo.getCustomsClearance() == 1) {
                    String identityNumber = ((EditText) findViewById(R.id.id_edit)).getText().toString();

                    if (TextUtils.isEmpty(identityNumber) || identityNumber.length() < 15) {
                        CommonUtils.showToast("请输入正确的身份证号", this);
                        return;
                    }
                }

                String url = null;
                if (type == 0) { //支付宝支付
                    url = NetworkUtils.valdaraUrl + "/wallet/pt/ali-pay";
                } else if (type == 2) {
                    url = NetworkUtils.valdaraUrl + "/wallet/pt/cny-pay";
                }
                // Only types 0 and 2 have an endpoint here. Any other type returns before
                // mIsPaying is set, so the flag never stays set for it.
                if (url == null) {
                    return;
                }

                if (mIsPaying) {
                    CommonUtils.showToast("正在支付，请勿重复支付", this);
                    return;
                }
                mIsPaying = true;

                boolean invoice = mInvoiceSwicher.isChecked() ? true : false;

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userToken", CommonUtils.getUserToken());
                params.put("invoiceFlag", (invoice ? 1 : 0));
                params.put("deliveryId", mOrderInfo.getDeliveryId());
                params.put("sign",mOrderInfo.getSign());
                JSONObject jsonObject = new JSONObject(params);

                ValdaraApplication.getNetworkUtils().postEncrypted(url, jsonObject,
                        new NetworkUtils.ResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                LogUtils.error(TAG, "startPtPay " + response);
                                mIsPaying = false;

                                // A wallet-balance payment finishes on the server, so the success
                                // response leads straight to the group-buy detail page titled as
                                // paid. A response without orderNo ends in the catch and opens no
                                // screen.
                                if (type == 2) {
                                    try {
                                        String orderNo = response.getString("orderNo");
                                        Intent intent = new Intent(ProductOrderComfirmActivity.this,  PintuanDetailActivity.class);
                                        intent.putExtra("orderNo", orderNo);
                                        intent.putExtra("title", "支付成功");
                                        startActivity(intent);
                                        EventBus.getDefault().post(5);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (type == 0) {
                                    try {
                                        // For Alipay, the server returns an orderString that is
                                        // passed with orderNo to the SDK step. Missing keys end in
                                        // the catch and the payment never starts.
                                        String orderString = response.getString("orderString");
                                        String orderNo = response.getString("orderNo");
                                        startAliPay(orderString, orderNo, false);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new NetworkUtils.ResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Any request failure clears the in-flight flag and opens the
                                // result page marked as failed, with no order number.
                                mIsPaying = false;

                                Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                                intent.putExtra("isSuccess", false);
                                startActivity(intent);
                            }
                        });
            } else {
                CommonUtils.showToast("请先完善地址", this);
            }
        } else {
            CommonUtils.showToast("请先完善地址", this);
        }
    }

    /**
     * Pays a normal order with the wallet balance (type 2) or Alipay (type 0). Group-buy orders
     * are handed to startPtPay. Address and ID checks come before the in-flight guard, so a
     * rejected attempt leaves mIsPaying unchanged.
     */
    private void startPay(final int type) {
        if (mOrderInfo == null) {
            return;
        }
        if(mOrderInfo.getLaunchUser()!=null)
        {
            startPtPay(type);
            return;
        }

        // Mobile, name and detail address must all be non-empty; the area part is not checked.
        if (mOrderInfo.getDeliveryFlag() == 1) {
            if (!TextUtils.isEmpty(mOrderInfo.getMobile())
                    && !TextUtils.isEmpty(mOrderInfo.getUserName())
                    && !TextUtils.isEmpty(mOrderInfo.getDetailAddress())) {

                // 填写身份证信息
                String identityNumber = null;
                if (mOrderInfo.getCustomsClearance() == 1) {
                    identityNumber = ((EditText) findViewById(R.id.id_edit)).getText().toString();

                    if (TextUtils.isEmpty(identityNumber) || identityNumber.length() < 15) {
                        CommonUtils.showToast("请输入正确的身份证号", this);
                        return;
                    }
                }

                String url = null;
                if (type == 0) { //支付宝支付
                    url = NetworkUtils.valdaraUrl + "/wallet/alipay/aliOrder";
                } else if (type == 2) {
                    url = NetworkUtils.valdaraUrl + "/wallet/cnypay/cnyOrder";
                }
                if (url == null) {
                    return;
                }

                // This is the double-submit guard. The flag is cleared in both response listeners
                // below.
                if (mIsPaying) {
                    CommonUtils.showToast("正在支付，请勿重复支付", this);
                    return;
                }
                mIsPaying = true;

                boolean useWeipiao = mDeduceSwicher.isChecked() ? true : false;
                boolean invoice = mInvoiceSwicher.isChecked() ? true : false;

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userToken", CommonUtils.getUserToken());
                params.put("invoiceFlag", (invoice ? 1 : 0));
                params.put("wpFlag", (useWeipiao ? 1 : 0));
                params.put("deliveryId", mOrderInfo.getDeliveryId());
                params.put("purchaseWpDeduct", purchaseWpDeduct);
                params.put("openPlusType", plusBuyCheck == 0 ? 0 : openPlusType);

                if (!TextUtils.isEmpty(identityNumber)) {
                    params.put("identityNumber", identityNumber);
                }

                // The cart or single-product fields follow the same rule as in getPayInfo and
                // depend on whether a sign is present.
                if (!TextUtils.isEmpty(mOrderInfo.getSign())) {
                    params.put("sign", mOrderInfo.getSign());
                    params.put("shoppingCartProduct", 1);
                } else {
                    ProductOrder.ShoppingData data = mOrderInfo.getShoppingList().get(0);

                    params.put("productCode", data.getProductCode());
                    params.put("productColor", data.getProductColor());
                    params.put("quantity", data.getProductNumber());
                    params.put("productConfig", data.getProductConfig());
                }

                JSONObject jsonObject = new JSONObject(params);

                ValdaraApplication.getNetworkUtils().postEncrypted(url, jsonObject,
                        new NetworkUtils.ResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                LogUtils.error(TAG, "startPay " + response);
                                mIsPaying = false;

                                if (type == 2) {
                                    try {
                                        String orderNo = response.getString("orderNo");
                                        // The balance is read only as a check. getDouble throws
                                        // JSONException when cnyBalance is missing or not numeric,
                                        // and then no result screen opens.
                                        response.getDouble("cnyBalance");

                                        Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                                        intent.putExtra("orderNo", orderNo);
                                        intent.putExtra("isSuccess", true);
                                        intent.putExtra("isFromCart", !TextUtils.isEmpty(mOrderInfo.getSign()));


                                        // The integer event is posted on the default EventBus
                                        // before the result screen starts.
                                        EventBus.getDefault().post(5);

                                        startActivity(intent);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (type == 0) {
                                    try {
                                        String orderString = response.getString("orderString");
                                        String orderNo = response.getString("orderNo");
                                        startAliPay(orderString, orderNo, false);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new NetworkUtils.ResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mIsPaying = false;

                                Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                                intent.putExtra("isSuccess", false);
                                startActivity(intent);
                            }
                        });
            } else {
                CommonUtils.showToast("请先完善地址", this);
            }
        } else {
            CommonUtils.showToast("请先完善地址", this);
        }
    }

    /**
     * Group-buy version of starCombinePay. Only the endpoint differs, and the body is the same
     * merged JSON.
     */
    private void starPtCombinePay(JSONObject jsonObject)
    {
        String url = NetworkUtils.valdaraUrl + "/wallet/pt/combined-pay";

        JSONObject params = getPayInfo();

        JSONObject json = null;
        try {
            // mergeJson combines the dialog's split amounts with the order body. A JSONException
            // leaves json null, and the method then returns without posting.
            json = CommonUtils.mergeJson(jsonObject, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }

        // The in-flight guard comes after the merge, so a failed merge never sets the flag.
        if (mIsPaying) {
            CommonUtils.showToast("正在支付，请勿重复支付", this);
            return;
        }
        mIsPaying = true;

        ValdaraApplication.getNetworkUtils().postEncrypted(url, json,
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mIsPaying = false;
                        try {
                            String orderString = response.getString("orderString");
                            String orderNo = response.getString("orderNo");

                            // Combined payments also finish through the Alipay SDK, with isCombine
                            // set to true.
                            startAliPay(orderString, orderNo, true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mIsPaying = false;

                        Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("isFromCart", !TextUtils.isEmpty(mOrderInfo.getSign()));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Sends a combined wallet-and-Alipay payment for a normal order, or delegates to
     * starPtCombinePay for a group-buy order.
     */
    private void starCombinePay(JSONObject jsonObject) {

        // A null dialog param means there are no split amounts, so nothing is sent.
        if (jsonObject == null) {
            return;
        }

        if(mOrderInfo.getLaunchUser()!=null)
        {
            starPtCombinePay(jsonObject);
            return;
        }
        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combinedPay";

        JSONObject params = getPayInfo();

        JSONObject json = null;
        try {
            json = CommonUtils.mergeJson(jsonObject, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }

        if (mIsPaying) {
            CommonUtils.showToast("正在支付，请勿重复支付", this);
            return;
        }
        mIsPaying = true;

        ValdaraApplication.getNetworkUtils().postEncrypted(url, json,
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mIsPaying = false;
                        try {
                            String orderString = response.getString("orderString");
                            String orderNo = response.getString("orderNo");

                            startAliPay(orderString, orderNo, true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mIsPaying = false;

                        Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("isFromCart", !TextUtils.isEmpty(mOrderInfo.getSign()));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Runs the Alipay SDK on a new thread because payV2 blocks until the user leaves the Alipay
     * flow. All result handling here, including cancelTrade and startActivity, runs on that
     * thread.
     */
    private void startAliPay(final String orderInfo, final String orderNo, final boolean isCombine) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ProductOrderComfirmActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                String resultStatus = result.get("resultStatus");

                Intent intent = new Intent(ProductOrderComfirmActivity.this, PayResultActivity.class);
                // Group-buy orders go to the detail page instead of the result page. This path
                // posts the event here, before the payment status is known.
                if(mOrderInfo.getLaunchUser()!=null) {
                    intent = new Intent(ProductOrderComfirmActivity.this, PintuanDetailActivity.class);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("title","支付成功");
                    EventBus.getDefault().post(5);
                }
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("isFromCart", !TextUtils.isEmpty(mOrderInfo.getSign()));

                // Only a resultStatus equal to "9000" counts as success. Any other status, or a
                // missing one, takes the failure branch.
                if ("9000".equals(resultStatus)) {
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("isFromCart", !TextUtils.isEmpty(mOrderInfo.getSign()));
                    EventBus.getDefault().post(5);
                } else {
                    intent.putExtra("isSuccess", false);
                    // A failed payment asks the server to cancel the trade. For group-buy orders
                    // the method stops there and opens no screen; normal orders open the result
                    // page with isSuccess false.
                    cancelTrade(orderNo);
                    if(mOrderInfo.getLaunchUser()!=null)
                        return;
                }

                startActivity(intent);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Re-prices a single-product order. It writes the purchase option and the effective plus type
     * into the shared map and posts it. For example, plusBuyCheck 0 with openPlusType 2 sends
     * openPlusType 0.
     */
    private void refreshSigOrderConfirmInfo() {
        if(mParams==null)
            return;

        String url = NetworkUtils.valdaraUrl + "/wallet/product/confirm";

        mParams.put("purchaseWpDeduct", purchaseWpDeduct);
        if(plusBuyCheck == 0)
            mParams.put("openPlusType", 0);
        else
            mParams.put("openPlusType", openPlusType);

        JSONObject orderinfo = new JSONObject(mParams);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, orderinfo, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error (TAG, "getOrderConfirmInfo " + response);
                // fastjson maps the whole response onto a new ProductOrder. updatePrice discards
                // the result when it has no price system.
                ProductOrder productOrder = JSON.parseObject(response.toString(), ProductOrder.class);
                updatePrice(productOrder);
            }
        });
    }

    /**
     * Cart version of refreshSigOrderConfirmInfo. It builds the same body and differs only in the
     * endpoint.
     */
    private void refreshCartConfirmInfo() {

        if(mParams==null)
            return;

        String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/submit/confirm";

        mParams.put("purchaseWpDeduct", purchaseWpDeduct);
        if(plusBuyCheck == 0)
            mParams.put("openPlusType", 0);
        else
            mParams.put("openPlusType", openPlusType);

        JSONObject orderinfo = new JSONObject(mParams);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, orderinfo, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error (TAG, "refreshCartConfirmInfo " + response);
                ProductOrder productOrder = JSON.parseObject(response.toString(), ProductOrder.class);
                updatePrice(productOrder);
            }
        });
    }

    /**
     * Adopts a re-priced order and redraws the prices from its price system's display strings. A
     * null order, or one without a price system, is ignored and the previous order stays in use.
     */
    private void updatePrice(ProductOrder productOrder) {
        if(productOrder==null || productOrder.getProductPriceSystem() == null)
            return;
        // The re-priced order is the one shown, toggled and paid from now on; it keeps the lines
        // and the address chosen here.
        productOrder.setShoppingList(mOrderInfo.getShoppingList());
        productOrder.setUserName(mOrderInfo.getUserName());
        productOrder.setMobile(mOrderInfo.getMobile());
        productOrder.setDetailAddress(mOrderInfo.getDetailAddress());
        productOrder.setAreaAddress(mOrderInfo.getAreaAddress());
        productOrder.setDeliveryId(mOrderInfo.getDeliveryId());
        productOrder.setDeliveryFlag(mOrderInfo.getDeliveryFlag());
        mOrderInfo = productOrder;

        // The weipiao checkbox image is updated only here, after the server has answered, so it
        // reflects the option that was sent.
        if (purchaseWpDeduct == 0)
            ivCheckWp.setBackground(getDrawable(R.mipmap.unselect));
        else
            ivCheckWp.setBackground(getDrawable(R.mipmap.select));

        boolean useWeipiao = mDeduceSwicher.isChecked() ? true : false;
        boolean invoice = mInvoiceSwicher.isChecked() ? true : false;

        // With deduction on, the invoice uses PayPrice3Show and no invoice uses PayPrice1Show.
        // With deduction off, the invoice uses PayPrice4Show and no invoice uses PayPrice2Show.
        // The next switch click re-renders through updateUI from the ProductOrder getters for the
        // same four cases.
        if (useWeipiao) {
            if (invoice) {
                mPayPrice.setText(productOrder.getProductPriceSystem().getPayPrice3Show() + "元");
            } else {
                mPayPrice.setText(productOrder.getProductPriceSystem().getPayPrice1Show() + "元");
            }
        } else {
            if (invoice) {
                mPayPrice.setText(productOrder.getProductPriceSystem().getPayPrice4Show() + "元");
            } else {
                mPayPrice.setText(productOrder.getProductPriceSystem().getPayPrice2Show() + "元");
            }
        }

        mTotalPrice.setText(productOrder.getProductPriceSystem().getTotalPriceShow() + "元");

        if (useWeipiao)
            mAllowDeduce.setText("-" + productOrder.getProductPriceSystem().getAllowDeductionShow() + "元");
        else
            mAllowDeduce.setText("-0元");

        if (invoice) {
            findViewById(R.id.invoice_warning).setVisibility(View.VISIBLE);
            if (useWeipiao)
                mInvoice.setText("+" + productOrder.getProductPriceSystem().getInvoiceCost1Show() + "元");
            else
                mInvoice.setText("+" + productOrder.getProductPriceSystem().getInvoiceCost2Show() + "元");
        } else {
            findViewById(R.id.invoice_warning).setVisibility(View.GONE);
            mInvoice.setText("+0元");
        }

        mFreightFee.setText(productOrder.getProductPriceSystem().getFreightShow() + "元");

        TextView weipiaoFee = (TextView) findViewById(R.id.weipiao_fee);
        weipiaoFee.setText("+" + productOrder.getProductPriceSystem().getWpCostShow() + "元");

        TextView plusFee = (TextView) findViewById(R.id.plus_fee);
        plusFee.setText("+" + productOrder.getProductPriceSystem().getPlusCostShow() + "元");

        // The purchase row follows the new tip: it is shown with the refreshed amounts when the
        // tip exists and hidden when it does not.
        if(productOrder.getWpTip()!=null){
            LogUtils.error(TAG, "getWpTip not null");
            findViewById(R.id.ly_wp_purchase).setVisibility(View.VISIBLE);
            TextView weipiao_tip = (TextView) findViewById(R.id.weipiao_tip);
            String text = "花"+productOrder.getWpTip().getPurchaseWpYuan() +"元购买微票，可多抵扣"
                    +productOrder.getWpTip().getPurchaseWpDeduct()+"元，享更低价";
            weipiao_tip.setText(text);
        }else{
            findViewById(R.id.ly_wp_purchase).setVisibility(View.GONE);
            LogUtils.error(TAG, "getWpTip  null");
        }

        // mOrderInfo already points at the new order, so the member level used here comes from the
        // response.
        String userType = "注册会员";
        if(mOrderInfo.getUserLevel() == 1)
            userType = "合伙人";
        else if(mOrderInfo.getUserLevel() == 2)
            userType = "PLUS会员";

        if(plusBuyCheck == 1)
            userType = "PLUS会员";

        String weipiaoDeduce = userType+"微票最多可抵扣"+productOrder.getMaxDeduction() +"元，当前可抵扣"
                + productOrder.getAllowDeduction()+"元";
        maxDeduce.setText(weipiaoDeduce);

        // The plus contents are refreshed only if updateUI left the section visible. This method
        // never changes that row's visibility, so updateUI's user and tip checks still decide
        // whether it appears.
        if(findViewById(R.id.plus_member_ly).getVisibility()== View.VISIBLE
                && productOrder.getPlusTip()!=null){

            String cardType = productOrder.getPlusTip().getTitle();
            // The plus type is reloaded from the response's tip, which replaces any value the card
            // link swapped in before the request.
            openPlusType = productOrder.getPlusTip().getOpenPlusType();
            ImageView plusRights = (ImageView)findViewById(R.id.plus_rights);

            if(plusBuyCheck == 0) {
                plusRights.setBackground(getDrawable(R.mipmap.plus_select));
                ivCheckPlus.setBackground(getDrawable(R.mipmap.unselect));
            }
            else {
                plusRights.setBackground(getDrawable(R.mipmap.plus_youhui));
                ivCheckPlus.setBackground(getDrawable(R.mipmap.select));
            }
            TextView plusType = (TextView)findViewById(R.id.plus_type);
            plusType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            if(cardType!=null) {
                if (cardType.equals("季卡"))
                    cardType = "年卡";
                else
                    cardType = "季卡";
            }
            plusType.setText(cardType);

            TextView plusRightsTitle = (TextView)findViewById(R.id.plus_rights_title);
            plusRightsTitle.setText(productOrder.getPlusTip().getPlusPrivilege());

            TextView deduceAmount = (TextView)findViewById(R.id.deduce_amount);
            deduceAmount.setText( "微票，此单可再抵" + productOrder.getPlusTip().getExtraDeduct() + "元");

            TextView weipiaoAmount = (TextView)findViewById(R.id.amount_wp);
            weipiaoAmount.setText(productOrder.getPlusTip().getPurchasePlusDeduct());
        }
    }
}
