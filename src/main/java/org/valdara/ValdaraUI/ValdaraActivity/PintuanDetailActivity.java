/*
 * Shows a group-buy order's detail screen as one RecyclerView list: an optional order-detail row,
 * a rules row, then recommended products laid out two per row. initView sets up the title bar and
 * list, then starts two independent requests. getPintuanDetailInfo posts the order number and
 * stores the returned data object and ptProductId, while getRecommendProduct fetches pages of
 * recommendations into recommendList. Each response calls checkAndShow, which rebuilds mDatas from
 * whatever both requests have delivered so far and refreshes MyAdapter. MyAdapter picks a view
 * kind from each row's TYPE and binds it from mDatas, mDetailDataObject and ptProductId.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.FavorImageView;
import org.valdara.ValdaraWidget.PintuanProductView;
import org.valdara.ValdaraWidget.PintuanRuleView;

public class PintuanDetailActivity extends Activity {
    private static final String TAG = "PintuanDetailActivity";


    private RelativeLayout title;
    private TextView titleMenu;
    private Button mAppBack;

    private EasyRefreshLayout mRefresher;
    private RecyclerView mListView;
    private MyAdapter mAdpater;
    /**
     * Taken from the detail response; it stays 0 until then, and the rules row is bound with
     * whatever value it holds at bind time.
     */
    private int ptProductId;
    /**
     * Every recommended product loaded so far, in page order; its size is what onLoadMore uses to
     * work out the next page.
     */
    private ArrayList<AppItem> recommendList = new ArrayList<>();

    /**
     * Null until the detail request returns a "data" object; while it is null, checkAndShow leaves
     * the detail row out.
     */
    private JSONObject mDetailDataObject = null;
    /**
     * Rows currently shown by the adapter; checkAndShow clears and rebuilds it wholesale, and the
     * adapter indexes it directly by position.
     */
    private ArrayList<AppCommonItem> mDatas = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_title_listview);
        initView();

    }

    private void initView() {

        // An optional "title" extra replaces the default title, but only when it is non-empty.
        String type_name = getIntent().getStringExtra("title");
        title = (RelativeLayout) findViewById(R.id.layout_title);
        title.setBackgroundColor(Color.WHITE);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleMenu.setText("拼团详情");
        if (!TextUtils.isEmpty(type_name))
            titleMenu.setText(type_name);
        titleMenu.setVisibility(View.VISIBLE);
        mAppBack = findViewById(R.id.title_back);
        mAppBack.setVisibility(View.VISIBLE);
        mAppBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PintuanDetailActivity.this.finish();
            }
        });

        mRefresher =  findViewById(R.id.news_refresh_layout);
        // Pull-to-refresh is off and onRefreshing does nothing, so the only extra requests come
        // from load-more at the bottom of the list.
        mRefresher.setEnablePullToRefresh(false);
        mRefresher.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadMore() {
                // an incomplete last page means there is nothing more to load
                if ((recommendList.size() % 10) > 0) {
                    mRefresher.loadMoreComplete();
                    return;
                }
                // Pages are treated as 10 items each. With 20 items loaded, 20 % 10 is 0 and
                // pageIndex is 20 / 10 + 1 = 3. With 25 items loaded, the check above stops
                // instead. With 0 items loaded, page 1 is requested again.
                int pageIndex = recommendList.size() / 10 + 1;
                getRecommendProduct(pageIndex);
            }
        });
        mListView =  findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mAdpater = new MyAdapter();
        mListView.setAdapter(mAdpater);

        // Both requests start at once with no ordering between them; checkAndShow is written to
        // cope with either one answering first.
        getPintuanDetailInfo();

        getRecommendProduct(1);
    }
    private void getPintuanDetailInfo() {

        String url = NetworkUtils.valdaraUrl + "/wallet/pt/group-buy/info";
        HashMap map = new HashMap();
        map.put("userToken", CommonUtils.getUserToken());
        // The order number comes only from the launching intent's "orderNo" extra.
        map.put("orderNo", getIntent().getStringExtra("orderNo"));
        JSONObject jdata = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, jdata, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject responseObject) {
                LogUtils.error(TAG, "getPintuanDetailInfo " + responseObject);

                // optJSONObject yields null when "data" is missing or not an object; ptProductId
                // then keeps its old value, yet checkAndShow still runs so the rules row appears.
                mDetailDataObject = responseObject.optJSONObject("data");
                if (mDetailDataObject != null) {
                    ptProductId = mDetailDataObject.optInt("ptProductId");
                }
                checkAndShow();
            }
        });

    }
    private void getRecommendProduct(final int pageIndex) {
        String url = NetworkUtils.storeUrl + "/store/mall/pt/recommend";
        HashMap map = new HashMap();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("pageIndex", pageIndex);
        JSONObject jdata = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, jdata, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject responseObject) {
                LogUtils.error(TAG, "getRecommendProduct " + responseObject);

                // Ending load-more before the data checks stops the loading indicator even when
                // the response carries no "data" or "list".
                mRefresher.loadMoreComplete();
                JSONObject data = responseObject.optJSONObject("data");
                if (data == null) {
                    return;
                }

                JSONArray list = data.optJSONArray("list");
                if (list == null) {
                    return;
                }

                // fastjson maps each element of the page array onto an AppItem.
                List<AppItem> pageItems = JSON.parseArray(list.toString(), AppItem.class);
                // Page 1 replaces the list and later pages append to it, so reloading page 1 does
                // not duplicate entries.
                if (pageIndex <= 1) {
                    recommendList.clear();
                }
                recommendList.addAll(pageItems);
                checkAndShow();
            }
        });
    }


    /**
     * Row order is always: the detail row (TYPE 1, only once detail data exists), then the rules
     * row (TYPE 2), then the product pairs. For example, with detail loaded and 5 products, the
     * pairs are (0,1), (2,3), (4), giving 5 rows in all.
     */
    public synchronized void checkAndShow() {
        mDatas.clear();
        if (mDetailDataObject != null) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = 1;
            mDatas.add(item);
        }

        // The rules row is added unconditionally, so the list has at least one row even before any
        // response arrives.
        AppCommonItem item = new AppCommonItem();
        item.TYPE = 2;
        mDatas.add(item);

        if (recommendList.size() > 0) {
            // recommended products are shown two per row
            for (int index = 0; index < recommendList.size(); ) {
                AppCommonItem pairItem = new AppCommonItem();
                pairItem.TYPE = AppCommonItem.TYPE_MALL_RECOMEND;
                // The loop condition already guarantees this first check; the second check is what
                // handles an odd count, leaving the last row with a single product.
                if (index < recommendList.size()) {
                    pairItem.datas.add(recommendList.get(index));
                    index++;
                }
                if (index < recommendList.size()) {
                    pairItem.datas.add(recommendList.get(index));
                    index++;
                }
                mDatas.add(pairItem);
            }
        }
        // A full data-set change is signalled because the whole row list was rebuilt.
        mAdpater.notifyDataSetChanged();
    }
    /**
     * Creates views by the TYPE value that getItemViewType reports, and binds each row from the
     * activity's shared fields.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            if (type == AppCommonItem.TYPE_MALL_RECOMEND) {
                View container = LayoutInflater.from(PintuanDetailActivity.this).inflate(R.layout.item_mall_recomend, viewGroup, false);
                // The space for two side-by-side product images is the screen width minus the
                // CommonUtils.dpToPx(…, 45) amount, halved. For example, if that difference is 946
                // px, each image is set to 473 × 473.
                int width = (CommonUtils.getScreenWidth(PintuanDetailActivity.this) - CommonUtils.dpToPx(PintuanDetailActivity.this, 45.0F));
                int itemwidth = width / 2;

                ImageView imgView = container.findViewById(R.id.icon_index1);
                if (imgView != null) {
                    ViewGroup.LayoutParams lp = imgView.getLayoutParams();
                    lp.width = itemwidth;
                    lp.height = itemwidth;
                    imgView.setLayoutParams(lp);
                }
                ImageView imgView2 = container.findViewById(R.id.icon_index2);
                if (imgView2 != null) {
                    ViewGroup.LayoutParams lp = imgView2.getLayoutParams();
                    lp.width = itemwidth;
                    lp.height = itemwidth;
                    imgView2.setLayoutParams(lp);
                }
                return new MyViewHolder(container);
            } else if (type == 1) {

                View container = new PintuanProductView(PintuanDetailActivity.this);
                // The id is what lets onBindViewHolder find this view again via
                // findViewById(R.id.tuan_detail).
                container.setId(R.id.tuan_detail);
                return new MyViewHolder(container);
            } else if (type == 2) {

                PintuanRuleView container = new PintuanRuleView(PintuanDetailActivity.this);
                container.showLine();
                return new MyViewHolder(container);
            } else {

                // Any other view type gets the plain rule item layout, which onBindViewHolder
                // leaves unbound.
                View container = LayoutInflater.from(PintuanDetailActivity.this).inflate(R.layout.item_pintuan_rule, viewGroup, false);
                return new MyViewHolder(container);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
            // Position maps straight into mDatas, the same list getItemCount measures.
            AppCommonItem data = mDatas.get(position);
            int type = data.TYPE;

            if (type == 1) {
                PintuanProductView productView = (PintuanProductView)myViewHolder.container.findViewById(R.id.tuan_detail);
                // This row only exists when mDetailDataObject is non-null, because checkAndShow
                // adds it only in that case.
                productView.setData(mDetailDataObject);
            } else if (type == 2) {
                ((PintuanRuleView) myViewHolder.container).setProductId(ptProductId);
            } else if (type == AppCommonItem.TYPE_MALL_RECOMEND) {

                LinearLayout lyIndex1 = myViewHolder.container.findViewById(R.id.ly_index1);
                LinearLayout lyIndex2 = myViewHolder.container.findViewById(R.id.ly_index2);

                if (lyIndex1 != null) {
                    // The slot is hidden first so a recycled holder never shows a previous
                    // product. INVISIBLE rather than GONE keeps the slot's space in the row.
                    lyIndex1.setVisibility(View.INVISIBLE);

                    if (data.datas.size() >= 1) {
                        lyIndex1.setVisibility(View.VISIBLE);
                        final AppItem item = (AppItem) data.datas.get(0);
                        if (item != null) {
                            ImageView logo = lyIndex1.findViewById(R.id.icon_index1);
                            if (logo != null) {
                                CommonUtils.loadImage(PintuanDetailActivity.this, logo, item.getAppLogo(), R.drawable.icon_product_default);
                            }

                            TextView title = lyIndex1.findViewById(R.id.title_index1);
                            if (title != null) {
                                title.setText(item.getAppName());
                            }

                            TextView price = lyIndex1.findViewById(R.id.price_index1);
                            if (price != null) {
                                // The price is cleared before setting it so a recycled view drops
                                // the old value, and the "元起" text appears only when getPriceLow
                                // is non-empty.
                                price.setText("");
                                if (!TextUtils.isEmpty(item.getPriceLow())) {
                                    price.setText(item.getPriceLow() + "元起");
                                }
                            }

                            TextView deduce = lyIndex1.findViewById(R.id.deduce_index1);
                            if (deduce != null) {
                                deduce.setText("");
                                // The deduction label is shown only for a positive amount;
                                // otherwise it is made INVISIBLE, which keeps its layout space.
                                if (item.getPlusDeduction() > 0) {
                                    deduce.setText("PLUS抵" + item.getPlusDeduction() + "元");
                                    deduce.setVisibility(View.VISIBLE);
                                }else {
                                    deduce.setVisibility(View.INVISIBLE);
                                }
                            }

                            FavorImageView favor = (FavorImageView)lyIndex1.findViewById(R.id.isCollect1);
                            favor.setAppItem(item);

                            lyIndex1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each bind captures its own final item, so a tap opens
                                    // GoodsDetailActivity with the product shown in that slot as
                                    // the "appitem" extra.
                                    Intent intent = new Intent(PintuanDetailActivity.this, GoodsDetailActivity.class);
                                    intent.putExtra("appitem", item);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }

                if (lyIndex2 != null) {
                    // For a trailing single product the second slot stays invisible, and its space
                    // is kept so the first product stays at half width.
                    lyIndex2.setVisibility(View.INVISIBLE);

                    if (data.datas.size() >= 2) {
                        lyIndex2.setVisibility(View.VISIBLE);
                        final AppItem item = (AppItem) data.datas.get(1);
                        if (item != null) {
                            ImageView logo = lyIndex2.findViewById(R.id.icon_index2);
                            if (logo != null) {
                                CommonUtils.loadImage(PintuanDetailActivity.this, logo, item.getAppLogo(), R.drawable.icon_product_default);
                            }

                            TextView title = lyIndex2.findViewById(R.id.title_index2);
                            if (title != null) {
                                title.setText(item.getAppName());
                            }

                            TextView price = lyIndex2.findViewById(R.id.price_index2);
                            if (price != null) {
                                price.setText("");
                                if (!TextUtils.isEmpty(item.getPriceLow())) {
                                    price.setText(item.getPriceLow() + "元起");
                                }
                            }

                            TextView deduce = lyIndex2.findViewById(R.id.deduce_index2);
                            if (deduce != null) {
                                deduce.setText("");
                                if (item.getPlusDeduction() > 0) {
                                    deduce.setText("PLUS抵" + item.getPlusDeduction() + "元");
                                    deduce.setVisibility(View.VISIBLE);
                                }else {
                                    deduce.setVisibility(View.INVISIBLE);
                                }
                            }

                            FavorImageView favor = (FavorImageView)lyIndex2.findViewById(R.id.isCollect2);
                            favor.setAppItem(item);

                            // The click handler is replaced on every bind, so a recycled slot
                            // opens the product it currently shows.
                            lyIndex2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PintuanDetailActivity.this, GoodsDetailActivity.class);
                                    intent.putExtra("appitem", item);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * The row's TYPE is returned directly, and the RecyclerView passes this value to
         * onCreateViewHolder as the type to build.
         */
        @Override
        public int getItemViewType(int position) {
            AppCommonItem data = mDatas.get(position);
            return data.TYPE;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Only the root view is kept, so binding looks up each child by id every time.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View container) {
                super(container);
                this.container = container;
            }
        }
    }

}
