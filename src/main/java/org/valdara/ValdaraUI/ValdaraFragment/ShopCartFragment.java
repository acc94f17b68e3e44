/*
 * Shows the shopping cart: the user's cart items, a paged list of recommended products under them,
 * a select-all toggle, running totals and a checkout button. cartItems and recommendList are held
 * here and shared with ShopCartAdapter, which reports changes back through a listener that
 * recomputes the totals. The cart is fetched at setup and again on integer EventBus events 5 or
 * 15, and recommendations page in through load-more. Checkout first posts the checked ids to a
 * second-kill check endpoint; its checkCode decides whether the order is submitted at once, after
 * a dialog, or not at all, and submitting opens the order confirmation screen.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ProductOrderComfirmActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ShopCartActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.SwipeItemLayout;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.cache.AppCache;

public class ShopCartFragment extends Fragment {
    private View rootView;
    private Activity activity;
    private RecyclerView recyclerView;
    private EasyRefreshLayout refreshLayout;
    private ShopCartAdapter adapter;
    /**
     * Shared with the adapter; loadCartList rebuilds it in place and the user's selection lives in
     * each item's isCheck.
     */
    private ArrayList<ShopCartActivity.CartItem> cartItems = new ArrayList<>();
    private ArrayList<AppItem> recommendList = new ArrayList<>();
    /**
     * Last recommendation page requested; load-more asks for the page after it.
     */
    private int pageIndex = 1;
    private boolean noMoreRecommend = false;
    private TextView totalPriceView, totalDeductView;
    private ImageView selectAllCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and starts loading only once per instance; on later calls the cached
        // root is detached from its old parent so it can be returned again.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.activity_shop_cart, container, false);
            initViews(rootView);
            emptyHook();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.layout_title).setVisibility(View.GONE);

        refreshLayout = rootView.findViewById(R.id.refresher);
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // The spinner stops at once rather than when the response arrives; once
                // noMoreRecommend is set, no further page is requested.
                refreshLayout.loadMoreComplete();
                if (noMoreRecommend) return;
                loadRecommend(pageIndex + 1);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        adapter = new ShopCartAdapter(getContext(), cartItems, recommendList);
        recyclerView.setAdapter(adapter);
        // Whenever the adapter reports a change, totals and the select-all icon are recomputed
        // from cartItems.
        adapter.setChangeListener(new ShopCartAdapter.OnCartChangedListener() {
            @Override
            public void onChanged() {
                updateTotals();
            }
        });
        totalPriceView = rootView.findViewById(R.id.total_price);
        totalDeductView = rootView.findViewById(R.id.total_deduce);
        selectAllCheckBox = rootView.findViewById(R.id.checkbox);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks everything unless everything is already checked: with 3 items and 2
                // checked, num is 2 < 3, so all become checked; with 3 of 3 checked, all become
                // unchecked. An empty cart is ignored.
                if (cartItems.size() == 0) return;
                int num = 0;
                for (ShopCartActivity.CartItem cartItem : cartItems) {
                    if (cartItem.isCheck) num++;
                }
                boolean check = num < cartItems.size();
                for (ShopCartActivity.CartItem cartItem : cartItems) {
                    cartItem.isCheck = check;
                }
                adapter.notifyDataSetChanged();
                updateTotals();
            }
        });

        rootView.findViewById(R.id.balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        // Both loads start during view setup, and their responses update only the shared lists and
        // the views found above.
        loadCartList();
        loadRecommend(1);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof Integer) {
            int eventType = (Integer) event;
            // Integer events 5 and 15 reload the cart; any other event object is ignored.
            if (eventType == 5 || eventType == 15) {
                loadCartList();
            }
        }
    }

    /**
     * Replaces cartItems with the server's list and starts every item checked, so a reload resets
     * any selection the user made.
     */
    private void loadCartList() {
        final String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/list";
        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(map);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getJSONArray throws JSONException when data is missing or not an array, and
                    // each getX call on an item's required fields behaves the same way; all of
                    // these land in the catch below.
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (null == jsonArray) return;
                    cartItems.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        if (null == itemJson) continue;
                        ShopCartActivity.CartItem cartItem = new ShopCartActivity.CartItem();
                        cartItem.id = itemJson.getInt("id");
                        cartItem.maxDeduction = itemJson.getDouble("maxDeduction");
                        cartItem.productName = itemJson.getString("productName");
                        cartItem.price = itemJson.getDouble("price");
                        cartItem.productCode = itemJson.getString("productCode");
                        cartItem.productLogo = itemJson.getString("productLogo");
                        cartItem.productModel = itemJson.getString("productModel");
                        cartItem.num = itemJson.getInt("productNumber");
                        cartItem.appId = itemJson.getInt("appId");
                        cartItem.isCheck = true;
                        JSONObject secKillInfo = itemJson.optJSONObject("secKillInfo");
                        // Second-kill prices and productPriceId are read only when skFlag is 1 and
                        // secKillInfo is present; otherwise those fields keep their defaults.
                        cartItem.skFlag = itemJson.optInt("skFlag");
                        if (cartItem.skFlag == 1 && null != secKillInfo) {
                            cartItem.officialPriceShow = secKillInfo.optString("officialPriceShow");
                            cartItem.secKillPriceShow = secKillInfo.optString("secKillPriceShow");
                            cartItem.productPriceId = itemJson.optInt("productPriceId");
                        }
                        cartItems.add(cartItem);
                    }
                    adapter.notifyDataSetChanged();
                    updateTotals();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadRecommend(int pageIndex) {
        // Page 1 or lower clears the recommendations first. pageIndex is recorded before the
        // request, so the next load-more counts from the requested page whether or not this one
        // succeeds.
        if (pageIndex <= 1) {
            recommendList.clear();
        }
        this.pageIndex = pageIndex;
        final String url = NetworkUtils.storeUrl + "/store/mall/cart/recommend/product";
        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("pageIndex", pageIndex);
        map.put("platform", 0);
        JSONObject jsonObject = new JSONObject(map);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (null == data) return;
                String footTitle = data.optString("title");
                String footMsg = data.optString("subTitle");
                // The footer title and subtitle are reapplied from every response.
                adapter.setFooter(footTitle, footMsg);
                JSONArray list = data.optJSONArray("list");
                if (null != list) {
                    // A page shorter than NetworkUtils.defaultPageSize sets noMoreRecommend, which
                    // stops later load-more requests.
                    if (list.length() < NetworkUtils.defaultPageSize) {
                        noMoreRecommend = true;
                    }
                    List<AppItem> appItemList = JSON.parseArray(list.toString(), AppItem.class);
                    recommendList.addAll(appItemList);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sums price × num and maxDeduction × num over checked items only: checked lines of 19.9 × 2
     * and 5 × 1 give a total of 44.8. The select-all icon shows as checked exactly when the
     * checked count equals the item count, which includes an empty cart (0 == 0).
     */
    private void updateTotals() {
        double total = 0, deduct = 0;
        int selectedNum = 0;
        for (ShopCartActivity.CartItem cartItem : cartItems) {
            if (cartItem.isCheck) {
                selectedNum++;
                total += cartItem.price * cartItem.num;
                deduct += cartItem.maxDeduction * cartItem.num;
            }
        }
        if (selectedNum == cartItems.size()) {
            CommonUtils.loadCircleImage(getContext(), selectAllCheckBox, R.drawable.cny_success);
        } else {
            CommonUtils.loadCircleImage(getContext(), selectAllCheckBox, R.drawable.checkbox_empty);
        }
        // new BigDecimal(double) keeps the double's exact binary value, so setScale(2, HALF_UP) is
        // what turns 44.8 into "44.80" before the string goes through
        // CommonUtils.trimTrailingZeros.
        BigDecimal totalPrice = new BigDecimal(total);
        String totalPriceStr = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (!TextUtils.isEmpty(totalPriceStr)) {
            totalPriceStr = CommonUtils.trimTrailingZeros(totalPriceStr);
        }
        totalPriceView.setText("¥ " + totalPriceStr);
        BigDecimal totalDeduct = new BigDecimal(deduct);
        String totalDeductStr = totalDeduct.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        if (!TextUtils.isEmpty(totalDeductStr)) {
            totalDeductStr = CommonUtils.trimTrailingZeros(totalDeductStr);
        }
        totalDeductView.setText("微票抵扣¥" + totalDeductStr);
    }

    /**
     * An empty cart stops here with a toast and sends nothing. Otherwise the ids of the checked
     * items go to the second-kill check, and the reply's checkCode picks the next step: 0 or 1
     * submit at once, 2 shows a choice dialog, 3 shows a message-only dialog, and any other value
     * does nothing.
     */
    private void checkout() {
        if (cartItems == null || cartItems.size() == 0) {
            CommonUtils.showToast("没有要结算的商品，请先挑选商品到购物车", getContext());
            return;
        }
        String url = NetworkUtils.valdaraUrl + "/wallet/product/secKillCheck";
        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        JSONArray jsonArray = new JSONArray();
        for (ShopCartActivity.CartItem item : cartItems) {
            if (null == item) continue;
            if (item.isCheck) {
                jsonArray.put(item.id);
            }
        }
        map.put("idList", jsonArray);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(map), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int checkCode = response.optInt("checkCode");
                String msg = response.optString("message");
                // forwardCode sets the positive button of the checkCode 2 dialog: 1 opens a
                // verification web page, 2 opens PlusMemberActivity, and any other value gives the
                // button its default text and a click handler that starts nothing.
                final int action = response.optInt("forwardCode");
                if (checkCode == 0 || checkCode == 1) { //直接购买
                    submitOrder();
                } else if (checkCode == 2) {
                    String actionName = "确定";
                    if (action == 1) {//实名认证
                        actionName = "去实名";
                    } else if (action == 2) {//Plus会员
                        actionName = "开通PLUS会员";
                    }
                    CustomAlertDialog dialog = new CustomAlertDialog(getContext());
                    dialog.create().setMessage(msg)
                            .setPositiveButton(actionName, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (action == 1) { //实名认证
                                        Intent intent = new Intent(getContext(), AgentWebViewActivity.class);
                                        User user = CommonUtils.getCurrentUser();
                                        // Which web page opens depends on the user's verification
                                        // state; with no current user, the intent carries no url
                                        // or title extras but is still started.
                                        if (user != null) {
                                            if (user.getVertify()) { //已认证
                                                intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken()));
                                                intent.putExtra("title", getString(R.string.person_verify));
                                            } else { //未认证
                                                intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                                intent.putExtra("title", getString(R.string.person_no_verify));
                                            }
                                        }
                                        startActivity(intent);
                                    } else if (action == 2) { //开通PLUS会员
                                        Intent intent = new Intent(getContext(), PlusMemberActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton("继续购买", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The negative button goes ahead with the order despite the
                                    // check's message.
                                    submitOrder();
                                }
                            })
                            .show();
                } else if (checkCode == 3) {
                    CustomAlertDialog dialog = new CustomAlertDialog(getContext());
                    dialog.create().setMessage(msg)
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
     * Posts the same checked ids to the cart submit endpoint, parses the whole response into a
     * ProductOrder, and passes it to ProductOrderComfirmActivity with fromCart set.
     */
    private void submitOrder() {
        if (cartItems == null || cartItems.size() == 0) {
            CommonUtils.showToast("没有要结算的商品，请先挑选商品到购物车", getContext());
            return;
        }
        final String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/submit/confirm";
        final HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        JSONArray jsonArray = new JSONArray();
        for (ShopCartActivity.CartItem item : cartItems) {
            if (null == item) continue;
            if (item.isCheck) {
                jsonArray.put(item.id);
            }
        }
        map.put("idList", jsonArray);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(map), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                ProductOrder productOrder = JSON.parseObject(response.toString(), ProductOrder.class);
                Intent intent = new Intent(getContext(), ProductOrderComfirmActivity.class);
                intent.putExtra("orderInfo", productOrder);
                intent.putExtra("fromCart", true);
                // The request map, holding the token and idList, is put in AppCache.stringCache
                // before the confirmation screen starts, so it is in the shared cache when that
                // screen opens.
                AppCache.stringCache = map;
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from both event mechanisms before the superclass teardown; the EventBus
     * registration was made once, in initViews.
     */
    @Override
    public void onDestroy() {
        EventDispatcher.unRegister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void emptyHook() {

    }
}
