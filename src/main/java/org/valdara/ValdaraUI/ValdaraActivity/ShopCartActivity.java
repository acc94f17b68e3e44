/*
 * Shows the user's shopping cart together with a paged list of recommended products in one
 * RecyclerView. A bottom bar shows the total price and total deduction of the checked rows, and
 * the checked rows can be submitted for checkout. The cart is fetched on creation and again
 * whenever an Integer 5 arrives on the EventBus; recommendations are fetched page by page through
 * load-more until a short page sets isFinish. Each cart reload and each adapter change calls
 * updateBottom, which reads the isCheck flags of mDatas. Checkout runs checkBeforeCommit, whose
 * server check may lead to startCommit, which posts the same ids and opens the order confirmation
 * screen.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductOrder;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraModule.ShopCartAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.SwipeItemLayout;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.cache.AppCache;

public class ShopCartActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ShopCartActivity";
    private Button titleBack;
    private TextView titleMenu;
    private EasyRefreshLayout mRefresher;
    private RecyclerView mRecyclerView;
    private ShopCartAdapter mCartAdapter;
    /**
     * Cart rows; getCartList clears and refills this same list rather than replacing it, and the
     * list is handed to the adapter together with mProducts.
     */
    private ArrayList<CartItem> mDatas = new ArrayList<>();
    /**
     * Recommended products; page 1 clears the list, and later pages append to it.
     */
    private ArrayList<AppItem> mProducts = new ArrayList<>();
    private TextView mTotalPrice,mTotalDeduce;
    private ImageView mSelectAll;
    /**
     * The page most recently requested, set before its response arrives.
     */
    private int mPageNo = 1;
    /**
     * Set once a page returns fewer rows than the default page size; after that, load-more
     * requests nothing.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        initView();
    }

    private void initView() {
        titleBack = this.findViewById(R.id.title_back);
        titleMenu = this.findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("购物车");
        titleBack.setOnClickListener(this);

        mRefresher = (EasyRefreshLayout)findViewById(R.id.refresher);
        mRefresher.addEasyEvent(new EasyRefreshLayout.EasyEvent(){

            @Override
            public void onLoadMore() {
                // The loader is closed at once; new rows appear later, when the response notifies
                // the adapter.
                mRefresher.loadMoreComplete();
                if(isFinish){
                   return;
                }
                // Asks for the page after the last one requested, e.g. 2 after the initial page 1.
                getRecommend(mPageNo + 1);
            }

            @Override
            public void onRefreshing() {
                // Pull-to-refresh is disabled just below, so this only ends any refresh state.
                mRefresher.refreshComplete();
            }
        });
        mRefresher.setEnablePullToRefresh(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Lets cart rows built on SwipeItemLayout react to swipe gestures.
        mRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        mCartAdapter = new ShopCartAdapter(this, mDatas, mProducts);
        mRecyclerView.setAdapter(mCartAdapter);
        mCartAdapter.setChangeListener(new ShopCartAdapter.OnCartChangedListener() {
            @Override
            public void onChanged() {
                // Called whenever the adapter reports a cart change, keeping the bottom totals in
                // step.
                updateBottom();
            }
        });

        mTotalPrice = findViewById(R.id.total_price);
        mTotalDeduce = findViewById(R.id.total_deduce);
        mSelectAll = findViewById(R.id.checkbox);
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles all rows: if any row is unchecked, all become checked, and if every row
                // is checked, all become unchecked. E.g. 2 of 3 checked gives 3 of 3, and 3 of 3
                // gives 0 of 3.
                if(mDatas.size() == 0){
                    return;
                }
                boolean checked = false;
                int count = 0;
                for(CartItem item : mDatas){
                    if(item.isCheck){
                        count ++;
                    }
                }
                if(count < mDatas.size()){
                    checked = true;
                }
                for(CartItem item : mDatas){
                    item.isCheck = checked;
                }
                mCartAdapter.notifyDataSetChanged();
                updateBottom();
            }
        });
        findViewById(R.id.balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeforeCommit();
            }
        });

        // Both requests run independently; whichever returns first updates the shared adapter
        // first.
        getCartList();
        getRecommend(1);
        // Registered here and unregistered in onDestroy, so cart reload events only reach a live
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives any posted object; only an Integer equal to 5 reloads the cart, and everything else
     * is ignored.
     */
    @Subscribe
    public void onCommonEvent(Object event){
        if(event instanceof Integer && ((Integer)event) == 5){
            getCartList();
        }
    }

    /**
     * Posts the user token and rebuilds mDatas from the "data" array of the reply.
     */
    private void getCartList() {
        String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/list";
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(requestData);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener(){
            @Override
            public void onResponse(JSONObject res) {
                JSONArray jsonArray;
                try {
                    // getJSONArray throws when "data" is absent or not an array, and the catch
                    // below then leaves the current cart as it was.
                    jsonArray = res.getJSONArray("data");
                    if(jsonArray == null){
                        return;
                    }
                    mDatas.clear();
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject cartObj = jsonArray.getJSONObject(i);
                        if(cartObj != null){
                            CartItem item = new CartItem();
                            // These keys are read with get*, which throws on a missing key; the
                            // seckill keys use opt* and default to 0 or an empty string.
                            item.id = cartObj.getInt("id");
                            item.maxDeduction = cartObj.getDouble("maxDeduction");
                            item.productName = cartObj.getString("productName");
                            item.price = cartObj.getDouble("price");
                            item.productCode = cartObj.getString("productCode");
                            item.productLogo = cartObj.getString("productLogo");
                            item.productModel = cartObj.getString("productModel");
                            item.num = cartObj.getInt("productNumber");
                            item.appId = cartObj.getInt("appId");
                            // Every loaded row starts checked, so the first totals cover the whole
                            // cart.
                            item.isCheck = true;

                            JSONObject sk = cartObj.optJSONObject("secKillInfo");
                            item.skFlag = cartObj.optInt("skFlag");
                            // Seckill display prices and the price id are filled only for rows
                            // with skFlag 1 and a secKillInfo object.
                            if(item.skFlag == 1 && sk != null){
                                item.officialPriceShow = sk.optString("officialPriceShow");
                                item.secKillPriceShow = sk.optString("secKillPriceShow");
                                item.productPriceId = cartObj.optInt("productPriceId");
                            }

                            mDatas.add(item);
                        }
                    }
                    // The adapter and totals are refreshed only after the whole array has been
                    // parsed.
                    mCartAdapter.notifyDataSetChanged();
                    updateBottom();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getRecommend(final int pageNo){
        // Page 1 clears earlier recommendations before the request; platform is always sent as 0.
        if(pageNo <= 1){
            mProducts.clear();
        }
        mPageNo = pageNo;
        String url = NetworkUtils.storeUrl + "/store/mall/cart/recommend/product";
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", CommonUtils.getUserToken());
        param.put("pageIndex", pageNo);
        int platform = 0;
        param.put("platform", platform);
        JSONObject jsonObject = new JSONObject(param);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener()
        {
            @Override
            public void onResponse(JSONObject res) {
                JSONObject data = res.optJSONObject("data");
                if(data != null){
                    String title = data.optString("title");
                    String subTitle = data.optString("subTitle");
                    // The footer title and subtitle are set from every successful page, so the
                    // last reply wins.
                    mCartAdapter.setFooter(title, subTitle);
                    JSONArray array = data.optJSONArray("list");
                    if(array != null){
                        // A page shorter than NetworkUtils.defaultPageSize is treated as the last
                        // one.
                        if(array.length() < NetworkUtils.defaultPageSize){
                            isFinish = true;
                        }
                        List<AppItem> datas = com.alibaba.fastjson.JSON.parseArray(array.toString(), AppItem.class);
                        mProducts.addAll(datas);
                    }
                    mCartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sums price × num and maxDeduction × num over checked rows only, e.g. a row at 19.9 × 2 and a
     * row at 5 × 1 give 44.8.
     */
    private void updateBottom(){
        double total = 0;
        int count = 0;
        double deduce = 0;
        for(CartItem item : mDatas){
            if(item.isCheck){
                count ++;
                total += (item.price * item.num);
                deduce += (item.maxDeduction * item.num);
            }
        }
        // With an empty cart, count and size are both 0, so the select-all icon shows as checked.
        if(count == mDatas.size()){
            CommonUtils.loadCircleImage(this, mSelectAll, R.drawable.cny_success);
        }else{
            CommonUtils.loadCircleImage(this, mSelectAll, R.drawable.checkbox_empty);
        }
        // The BigDecimal of the double is rounded half up to two places and then passed to
        // CommonUtils.trimTrailingZeros, e.g. 44.8 becomes "44.80" before trimming.
        String totalStr = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (!TextUtils.isEmpty(totalStr)) {
            totalStr = CommonUtils.trimTrailingZeros(totalStr);
        }
        mTotalPrice.setText("¥ "+totalStr);
        String deductionStr = new BigDecimal(deduce).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (!TextUtils.isEmpty(deductionStr)) {
            deductionStr = CommonUtils.trimTrailingZeros(deductionStr);
        }
        mTotalDeduce.setText("微票抵扣¥"+deductionStr);
    }

    /**
     * Refuses with a toast when the cart is empty; otherwise it sends the ids of the checked rows
     * to the seckill check endpoint.
     */
    private void checkBeforeCommit() {
        if(mDatas == null || mDatas.size() == 0){
            CommonUtils.showToast("没有要结算的商品，请先挑选商品到购物车", ShopCartActivity.this);
            return;
        }
        final String url = NetworkUtils.valdaraUrl + "/wallet/product/secKillCheck";
        Map<String, Object> param = new HashMap<>();
        param.put("userToken", CommonUtils.getUserToken());
        JSONArray array = new JSONArray();
        for(CartItem item : mDatas){
            if(item != null && item.isCheck){
                array.put(item.id);
            }
        }
        param.put("idList", array);
        JSONObject payload = new JSONObject(param);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, payload, new NetworkUtils.ResponseListener()
        {
            @Override
            public void onResponse(JSONObject res) {
                int checkCode = res.optInt("checkCode");
                String forbidTips = res.optString("message");
                final int forwardCode = res.optInt("forwardCode");
                // checkCode 0 or 1 commits at once, 2 asks the user but still allows buying, 3
                // only shows the message, and any other code does nothing.
                if(checkCode == 0 || checkCode == 1){
                    startCommit();
                }else if(checkCode == 2){
                    String buttonText = "确定";
                    // forwardCode 1 turns the positive button into real-name verification, 2 into
                    // opening PLUS membership, and any other value keeps a plain confirm.
                    if(forwardCode == 1){ //去实名
                        buttonText = "去实名";
                    }else if(forwardCode == 2){ //开通PLUS会员
                        buttonText = "开通PLUS会员";
                    }
                    new CustomAlertDialog(ShopCartActivity.this)
                            .create()
                            .setMessage(forbidTips)
                            .setPositiveButton(buttonText, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(forwardCode == 1){ //去实名
                                        Intent verifyIntent = new Intent(ShopCartActivity.this, AgentWebViewActivity.class);
                                        User currentUser = CommonUtils.getCurrentUser();
                                        // Users who are already verified get the page with their
                                        // verified info, and others get the verification page;
                                        // with no current user, the intent carries no url extra.
                                        if(currentUser != null){
                                            if(currentUser.getVertify()){
                                                verifyIntent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken()));
                                                verifyIntent.putExtra("title", getString(R.string.person_verify));
                                            }else{
                                                verifyIntent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                                verifyIntent.putExtra("title", getString(R.string.person_no_verify));
                                            }
                                        }
                                        ShopCartActivity.this.startActivity(verifyIntent);
                                    }else if(forwardCode == 2){   //开通PLUS会员
                                        Intent intent = new Intent(ShopCartActivity.this, PlusMemberActivity.class);
                                        ShopCartActivity.this.startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton("继续购买", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Continue buying commits despite the warning.
                                    startCommit();
                                }
                            })
                            .show();
                }else if(checkCode == 3){
                    new CustomAlertDialog(ShopCartActivity.this)
                            .create()
                            .setMessage(forbidTips)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Sends the same list of checked ids as checkBeforeCommit, parses the reply into a
     * ProductOrder and opens ProductOrderComfirmActivity with fromCart set.
     */
    private void startCommit(){
        if(mDatas == null || mDatas.size() == 0){
            CommonUtils.showToast("没有要结算的商品，请先挑选商品到购物车", ShopCartActivity.this);
            return;
        }
        final String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/submit/confirm";
        HashMap<String, Object> param = new HashMap<>();
        param.put("userToken", CommonUtils.getUserToken());
        JSONArray array = new JSONArray();
        for(CartItem item : mDatas){
            if(item != null && item.isCheck){
                array.put(item.id);
            }
        }
        param.put("idList", array);
        JSONObject payload = new JSONObject(param);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, payload, new NetworkUtils.ResponseListener()
        {
            @Override
            public void onResponse(JSONObject res) {
                ProductOrder order = JSON.parseObject(res.toString(), ProductOrder.class);
                Intent intent = new Intent(ShopCartActivity.this, ProductOrderComfirmActivity.class);
                intent.putExtra("orderInfo", order);
                intent.putExtra("fromCart", true);
                // The request map, including the user token and ids, is stored in
                // AppCache.stringCache before the next screen starts.
                AppCache.stringCache = param;
                ShopCartActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button is handled here; the balance and select-all views have their own
        // listeners.
        switch (v.getId()){
            case R.id.title_back:
                finish();
        }
    }

    /**
     * Plain holder for one cart row as read in getCartList; isCheck is the local selection that
     * drives the totals and the id lists sent at checkout.
     */
    public static class CartItem{
        public int id;
        public double price;
        public String productModel;
        public String productName;
        public String productLogo;
        public String productCode;
        public boolean isCheck;
        public int num;
        public double maxDeduction;
        public int appId;

        /**
         * 1 marks a seckill row; the three fields below are filled only then.
         */
        public int skFlag;
        public String officialPriceShow;
        public String secKillPriceShow;
        public int productPriceId;
    }
}
