/*
 * Runs the entertainment recharge screen: a horizontal strip of brands, a grid of recharge types
 * for the selected brand, and a grid of products for the selected type, each level rebuilt from
 * the one above. Brand details are fetched once per brand id and cached as JSON text, so
 * updateContent either renders from the cache or requests the detail and renders again when it
 * arrives. The recharge button runs a chain of checks against the selected product, the user's
 * membership, the entered account and the cached balance, then opens PayConfirmDialog. The
 * dialog's answer leads either to a direct server-side payment or to a combined payment completed
 * through the Alipay PayTask on a worker thread, with a cancel notification when that payment does
 * not return "9000".
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.EntertainItem;
import org.valdara.ValdaraModel.VirtualProductInfo;
import org.valdara.ValdaraModule.EntertainProductAdapter;
import org.valdara.ValdaraModule.EntertainProductDetailAdapter;
import org.valdara.ValdaraModule.EntertainProductTypeAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.PayConfirmDialog;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class VideoMemberActivity extends Activity {
    /**
     * Log tag passed to every LogUtils.error call in this class.
     */
    private String TAG = "VideoMemberActivity";
    private Button mButtonBack;
    private TextView mTextViewCenter;
    private RecyclerView mContentView;
    EntertainProductAdapter mBrandAdapter;
    /**
     * Brand detail cache keyed by brand id, holding the response's "data" object as a string.
     * getBrandDetail fills it and updateContent reads it. Entries are never removed, so once a
     * brand's entry exists, selecting that brand again renders without another request.
     */
    private Map<Integer, String> mBrandDetailList = new HashMap<>();
    /**
     * Brands shown in the horizontal strip and shared with mBrandAdapter, whose selected position
     * indexes into it. getProductList only appends to it and nothing clears it.
     */
    List<EntertainItem> brandlist = new ArrayList<>();
    /**
     * Products for the selected recharge type, shared with mDetailAdapter. updateProductDetail
     * rebuilds it and prePayCheck reads the selected entry from it.
     */
    List<VirtualProductInfo> mianzhiList = new ArrayList<>();
    /**
     * Raw "rechargeList" entries of the brand on screen, shared with mTypeAdapter and replaced on
     * each render in updateContent.
     */
    List<JSONObject> typeList = new ArrayList<>();
    private EntertainProductDetailAdapter mDetailAdapter;
    private EditText mAccount;
    private TextView mRecharge;
    private TextView mMemo;
    /**
     * Stays 0 until the first getBalance response arrives, so prePayCheck refuses payment before
     * then.
     */
    private double availableBalance;
    private TextView mAccountTitle;

    private RecyclerView mMemberTypeListView;
    private EntertainProductTypeAdapter mTypeAdapter;

    private RecyclerView mMianzhiListView;

    /**
     * Brand id passed in through the "id" extra. -1 means no preselection, and getProductList then
     * falls back to the first brand.
     */
    private int initSelectId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enjoy);
        init();
        initData();
    }


    private void init() {
        if (getIntent().hasExtra("id")) {
            initSelectId = getIntent().getIntExtra("id", -1);
        }
        mButtonBack = (Button)findViewById(R.id.title_back);
        mTextViewCenter = (TextView)findViewById(R.id.top_menu_title);
        mTextViewCenter.setText("娱乐充值");
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The right title button opens the order list screen.
        View rightButton = findViewById(R.id.title_right);
        rightButton.setBackgroundResource(R.drawable.fee_order);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoMemberActivity.this, PhoneBillOrderListActivity.class);
                startActivity(intent);
            }
        });

        mContentView = (RecyclerView) findViewById(R.id.content_list);
        // Brands scroll horizontally. The two grids below use three columns each.
        mContentView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mContentView.setNestedScrollingEnabled(false);

        mBrandAdapter = new EntertainProductAdapter(this, brandlist);
        mContentView.setAdapter(mBrandAdapter);

        // Clears the type and product selections in their adapters, then rebuilds the content for
        // whatever position mBrandAdapter now reports as selected.
        mBrandAdapter.setOnProductClickListener(new EntertainProductAdapter.OnProductClickListener() {
            @Override
            public void onClick(View view, int position) {
                mTypeAdapter.resetSelection();
                mDetailAdapter.resetSelection();
                updateContent();
            }
        });

        mMemo = (TextView) findViewById(R.id.memo);
        mAccount = (EditText) findViewById(R.id.acount);
        mAccountTitle = (TextView) findViewById(R.id.account_title);
        mMianzhiListView = (RecyclerView) findViewById(R.id.mianzhi_list);
        mMianzhiListView.setLayoutManager(new GridLayoutManager(this, 3));
        mMianzhiListView.setNestedScrollingEnabled(false);

        mDetailAdapter = new EntertainProductDetailAdapter(this, mianzhiList);
        mMianzhiListView.setAdapter(mDetailAdapter);

        mMemberTypeListView = (RecyclerView) findViewById(R.id.rechange_type_list);
        mMemberTypeListView.setLayoutManager(new GridLayoutManager(this, 3));
        mMemberTypeListView.setNestedScrollingEnabled(false);
        mTypeAdapter = new EntertainProductTypeAdapter(this, typeList);
        mMemberTypeListView.setAdapter(mTypeAdapter);
        // A type click goes through updateProductInfo to updateContent. That rebuilds typeList
        // from the cached detail and then reloads the product grid for the type adapter's selected
        // position.
        mTypeAdapter.setOnTypeClickListener(new EntertainProductTypeAdapter.OnTypeClickListener() {
            @Override
            public void onClick(View v, int position) {
                updateProductInfo( position);
            }
        });

        mRecharge = (TextView) findViewById(R.id.recharge);
        mRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prePayCheck();
            }
        });

    }

    /**
     * The two requests are independent and their responses may arrive in either order.
     */
    private void initData() {
        getProductList();
        getBalance();
    }

    private void updateProductInfo(int index) {
        updateContent();
    }

    /**
     * Posts an empty JSON body. The response's "data" array becomes the brand list.
     */
    private void getProductList() {
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/entertainment/brand/list";

        JSONObject json = new JSONObject();
        ValdaraApplication.getNetworkUtils().postJson(url, json, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getProductList " + response);
                // Any JSON error ends processing where it occurs. The adapter is notified and
                // content loaded only after the loop completes.
                try {
                    JSONArray list = response.getJSONArray("data");
                    if (list == null) {
                        return;
                    }
                    int length = list.length();
                    // Defaults to the first brand. For example, if the array holds ids 5, 8 and 12
                    // and initSelectId is 8, selectedIndex becomes 1.
                    int selectedIndex = 0;
                    for (int index = 0; index < length; index++) {
                        JSONObject object = list.getJSONObject(index);
                        if (object == null) {
                            continue;
                        }
                        EntertainItem item = new EntertainItem();
                        item.setLogo(object.getString("logo"));
                        item.setBrandName(object.getString("brandName"));
                        item.setId(object.getInt("id"));
                        brandlist.add(item);

                        if (object.getInt("id") == initSelectId) {
                            selectedIndex = index;
                        }
                    }
                    // With an empty list nothing is selected and no detail is requested.
                    if (brandlist.size() > 0) {
                        mBrandAdapter.setSelectedPosition(selectedIndex);
                        mBrandAdapter.notifyDataSetChanged();
                        updateContent();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Renders the brand selected in mBrandAdapter. If its detail is not cached, this only calls
     * getBrandDetail, whose callback calls back here once the cache holds the data.
     */
    private void updateContent() {
        if (mBrandAdapter == null) {
            return;
        }
        int position = mBrandAdapter.getSelectedPosition();
        // Guards against a selection beyond the loaded brands, for example before the brand list
        // has arrived.
        if (position >= brandlist.size()) {
            return;
        }
        EntertainItem selectedItem = brandlist.get(position);
        if (selectedItem == null) {
            return;
        }
        int id = selectedItem.getId();
        String json = mBrandDetailList.get(id);
        if (json == null) {
            getBrandDetail(id);
            return;
        }
        // The account label is the brand name followed by a fixed suffix.
        mAccountTitle.setText(selectedItem.getBrandName() + "账户");
        //init info
        try {
            JSONObject item = new JSONObject(json);
            String memo = item.getString("memo");
            String placeholder = item.getString("placeholderText");
            JSONArray typeArray = item.getJSONArray("rechargeList");

            // Memo and hint are only overwritten when the detail provides non-empty text.
            // Otherwise the views keep whatever text they already showed.
            if (!TextUtils.isEmpty(memo)) {
                mMemo.setText(memo);
            }
            if (!TextUtils.isEmpty(placeholder)) {
                mAccount.setHint(placeholder);
            }
            if (typeArray != null) {
                int length = typeArray.length();
                // typeList is cleared only after "rechargeList" has been read successfully, so a
                // detail without it leaves the previous types in place.
                typeList.clear();
                for (int index = 0; index < length; index++) {
                    JSONObject type = typeArray.getJSONObject(index);
                    if (type == null) {
                        continue;
                    }
                    typeList.add(type);
                }
                // updateProductDetail reads typeList, so it must run after typeList is refilled.
                mTypeAdapter.notifyDataSetChanged();
                updateProductDetail();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts {"id": id}. On success it caches the detail and re-enters updateContent. That call
     * renders the brand selected when the response arrives, which may differ from id if the user
     * switched brands meanwhile.
     */
    private void getBrandDetail(final int id) {
        LogUtils.error(TAG, "getBrandDetail " + id);
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/entertainment/brand/detail";

        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (Exception e) {

        }
        ValdaraApplication.getNetworkUtils().postJson(url, json, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getBrandDetail " + response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // Stored as text and parsed again on every updateContent call, so each render
                    // works on fresh JSONObjects.
                    mBrandDetailList.put(id, data.toString());
                    updateContent();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Rebuilds the product grid from the "list" array of the recharge type selected in
     * mTypeAdapter.
     */
    private void updateProductDetail() {
        int position = mTypeAdapter.getSelectedPosition();
        if (position >= typeList.size()) {
            return;
        }
        JSONObject item = typeList.get(position);
        if (item == null) {
            return;
        }
        try {
            JSONArray list = item.getJSONArray("list");
            if (list == null) {
                return;
            }
            int length = list.length();
            mianzhiList.clear();
            for (int index = 0; index < length; index++) {
                JSONObject product = list.getJSONObject(index);
                if (product == null) {
                    continue;
                }
                // Reads title, productCode, plusPrice, price and plusDeduction from each product.
                // A missing key throws, leaving the list partly filled and the adapter not
                // notified.
                VirtualProductInfo info = new VirtualProductInfo();
                info.title = product.getString("title");
                info.productCode = product.getString("productCode");
                info.plusPrice = product.getDouble("plusPrice");
                info.price = product.getDouble("price");
                info.plusDeduction = product.getDouble("plusDeduction");
                mianzhiList.add(info);
            }
            mDetailAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Posts the user token through the encrypted channel and stores "availableBalance". startPay
     * calls this again after every payment response.
     */
    private void getBalance() {
        String url = NetworkUtils.valdaraUrl + "/wallet/account/cny/balance";
        Map<String, String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject obj = new JSONObject(params);


        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, obj, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getBalance " + response);
                try {
                    availableBalance = response.getDouble("availableBalance");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Checks run in this order: the product selection is in range, the product has a code, a user
     * is logged in, the user's member status is 1, an account is entered, and the balance is at
     * least 0.01. Only then is the confirm dialog shown.
     */
    private void prePayCheck() {
        int selectedIndex = mDetailAdapter.getSelectedPosition();
        if (selectedIndex >= mianzhiList.size()) {
            CommonUtils.showToast("数据异常", (Context) this);
            return;
        }
        VirtualProductInfo productInfo = mianzhiList.get(selectedIndex);
        if (productInfo == null) {
            return;
        }
        final String productCode = productInfo.productCode;
        if (TextUtils.isEmpty(productCode)) {
            return;
        }
        if (CommonUtils.getCurrentUser() == null) {
            return;
        }
        // Any member status other than 1 stops here with a dialog whose positive button opens
        // PlusMemberActivity. The negative button's handler is empty.
        if (CommonUtils.getCurrentUser().getMemberStatus() != 1) {// 非会员不能参与
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(VideoMemberActivity.this);
            customAlertDialog.create().setTitle("神店支付").setMessage("只有神店PLUS会员才能参与娱乐充值").setPositiveButton("购买会员", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(VideoMemberActivity.this, PlusMemberActivity.class));
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        final String account = mAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            // The brand-specific hint doubles as the prompt, with fixed text used when the hint is
            // empty.
            String desc = mAccount.getHint().toString();
            if (TextUtils.isEmpty(desc)) {
                desc = "请输入账户";
            }
            CommonUtils.showToast(desc, (Context) this);
            return;
        }
        // Uses the balance from the last getBalance response. For example, 0.005 is rejected and
        // 0.01 passes.
        if (availableBalance < 0.01) {
            CommonUtils.showToast("神店可用人民币余额为0元，无法支付！", (Context) VideoMemberActivity.this);
            return;
        }

        int position = mTypeAdapter.getSelectedPosition();
        if (position < typeList.size()) {
            JSONObject obj = typeList.get(position);
            if (obj != null) {
                try {
                    obj.getString("typeName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        PayConfirmDialog dialog = new PayConfirmDialog(this, R.style.product_select_dialog);
        dialog.setProductInfo(productInfo);
        // A null combineObj means a single-method payment, passing the dialog's wpFlag to
        // startPay. Otherwise the dialog's split amounts go to the combined payment endpoint.
        dialog.setnClickListener(new PayConfirmDialog.OnConfirmPressListener() {
            @Override
            public void onComfirmPress(int wpFlag, JSONObject combineObj) {
                if (combineObj == null) {
                    startPay(account, productCode, wpFlag);
                } else {
                    startCombineBuy(account, combineObj);
                }
            }

        });

        dialog.show();
    }

    /**
     * Adds the user token and account into the dialog's object before reading amounts, so both are
     * sent even if an amount read throws. An amount read that throws leaves the remaining totals
     * at 0.
     */
    private void startCombineBuy(final String account, final JSONObject combineObj) {
        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combinedPay";

        double cnyPay = 0;
        double wpPay = 0;
        try {
            combineObj.put("userToken", CommonUtils.getUserToken());
            combineObj.put("account", account);
            // The cash figure shown afterwards sums both payment parts. For example, a
            // cnyPayAmount of 20.5 and a thirdPayAmount of 9.5 give 30.0.
            cnyPay = combineObj.getDouble("cnyPayAmount") + combineObj.getDouble("thirdPayAmount");
            wpPay = combineObj.getDouble("allowDeduction");
        } catch (Exception e) {

        }
        // Final copies are needed because the payment Runnable captures them.
        final double finalConsumeCny = cnyPay;
        final double finalConsumeWp = wpPay;
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, combineObj, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "response " + response);
                try {
                    final String orderString = response.getString("orderString");
                    final String orderNo = response.getString("orderNo");
                    // PayTask.payV2 blocks until the payment flow ends, so it runs on a new thread
                    // instead of the network callback's thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(VideoMemberActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            String status = result.get("resultStatus");
                            LogUtils.error(TAG, "status " + status);
                            // Only the status "9000" opens the result screen with the locally
                            // computed amounts. Any other status, including a missing one, sends
                            // cancelTrade for the server's orderNo.
                            if ("9000".equals(status)) {
                                Intent intent = new Intent(VideoMemberActivity.this, PhoneBillResultActivity.class);
                                intent.putExtra("consumeCny", finalConsumeCny);
                                intent.putExtra("consumeWp", finalConsumeWp);
                                intent.putExtra("account", account);
                                startActivity(intent);
                            } else {
                                cancelTrade(orderNo);
                            }
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tells the server the combined order was not completed, sending the token and order number.
     * The response is ignored.
     */
    private void cancelTrade(String outTradeNo) {
        String url = NetworkUtils.valdaraUrl + "/wallet/cnypay/combined/cancel/notify";
        Map<String, String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("outTradeNo", outTradeNo);
        JSONObject obj = new JSONObject(params);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, obj, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

            }
        });
    }

    /**
     * Sends product code, token, account and wpFlag, and lets the server compute the charge. The
     * result screen shows the account and amounts returned by the server, not the local values.
     */
    private void startPay(final String account, String productCode, int wpFlag) {
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/pay";
        Map<String, Object> params = new HashMap<>();
        params.put("productCode", productCode);
        params.put("userToken", CommonUtils.getUserToken());
        params.put("account", account);
        params.put("wpFlag", wpFlag);
        JSONObject obj = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, obj, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "startPay " + response);
                try {
                    // This local variable shadows the account parameter, so the intent carries the
                    // account echoed by the server.
                    String account = response.getString("account");
                    double consumeCny = response.getDouble("consumeCny");
                    double consumeWp = response.getDouble("consumeWp");
                    Intent intent = new Intent(VideoMemberActivity.this, PhoneBillResultActivity.class);
                    intent.putExtra("consumeCny", consumeCny);
                    intent.putExtra("consumeWp", consumeWp);
                    intent.putExtra("account", account);
                    startActivity(intent);
                } catch (Exception e) {

                }
                //刷新余额
                getBalance();
            }
        });
    }
}
