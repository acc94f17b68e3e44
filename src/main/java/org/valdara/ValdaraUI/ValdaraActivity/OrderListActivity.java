/*
 * Shows a four-page order screen: a ViewPager whose pages are GoodsCommentFragment instances, each
 * given one value from TABS, with a TabLayout bound to the pager that shows TAB_TITLES. TAB_TITLES
 * and TABS are parallel arrays, so the title at index i labels the fragment created for TABS[i].
 * All fragments are built in onCreate before the adapter is set, and the adapter only hands out
 * those prebuilt instances. OrderItem is a plain bean for one order row, with a getter and a
 * setter per field.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraFragment.GoodsCommentFragment;

/**
 * 我的订单：每个标签页是一个 GoodsCommentFragment，按 tab 分页读取 /wallet/product/order/list。
 * tab 0 是全部订单，其余的 tab 是订单状态（2 待发货，3 待收货，1 已完成），与 OrderAdapter 按状态显示的操作一致。
 */
public class OrderListActivity extends FragmentActivity {

    /**
     * Must keep the same length and order as TABS, because getPageTitle indexes this array by
     * pager position.
     */
    private static final String[] TAB_TITLES = {"全部", "待发货", "待收货", "已完成"};
    /**
     * Maps pager position to the tab value, and the screen order is not numeric order: position 1
     * passes 2, and position 3 ("已完成") passes 1.
     */
    private static final int[] TABS = {0, 2, 3, 1};

    /**
     * Filled once in onCreate in TABS order; its size is the adapter's page count.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        Button titleBack = (Button) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_menu_title)).setText("我的订单");

        // setTab is called before the fragment is handed to the adapter, so the fragment holds its
        // tab before it is attached or has a view.
        for (int tab : TABS) {
            GoodsCommentFragment fragment = new GoodsCommentFragment();
            fragment.setTab(tab);
            fragments.add(fragment);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.order_viewpager);
        // The limit equals the page count, so once created, all four pages stay alive and
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(TABS.length);
        // getItem is called only for a position whose fragment the fragment manager does not hold
        // yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance for this position rather than creating a new one.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.order_tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * 订单列表的一行，由 fastjson 按属性名从订单列表的 JSON 读出。
     */
    public static class OrderItem {
        /**
         * fastjson matches JSON keys through these property names, so renaming a getter/setter
         * pair changes which key is read.
         */
        private String productLogo;
        private String productName;
        private int productNumber;
        /**
         * Kept as the string received, with no numeric parsing or rounding.
         */
        private String price;
        /**
         * A long, so values above 2147483647 still fit.
         */
        private long createTimestamp;
        private String productPriceShow;
        private String productModel;
        /**
         * The numeric status; orderStatusName carries its display text, and both are set
         * independently from the JSON.
         */
        private int orderStatus;
        private String orderStatusName;
        private String orderNo;
        /**
         * An int flag read as given from the JSON; nothing in this class interprets it.
         */
        private int commentBtn;
        private String expressCode;
        private String trackingNumber;
        private String expressCompany;

        public String getProductLogo() {
            return productLogo;
        }

        public void setProductLogo(String productLogo) {
            this.productLogo = productLogo;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getProductNumber() {
            return productNumber;
        }

        public void setProductNumber(int productNumber) {
            this.productNumber = productNumber;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public long getCreateTimestamp() {
            return createTimestamp;
        }

        public void setCreateTimestamp(long createTimestamp) {
            this.createTimestamp = createTimestamp;
        }

        public String getProductPriceShow() {
            return productPriceShow;
        }

        public void setProductPriceShow(String productPriceShow) {
            this.productPriceShow = productPriceShow;
        }

        public String getProductModel() {
            return productModel;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getOrderStatusName() {
            return orderStatusName;
        }

        public void setOrderStatusName(String orderStatusName) {
            this.orderStatusName = orderStatusName;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public int getCommentBtn() {
            return commentBtn;
        }

        public void setCommentBtn(int commentBtn) {
            this.commentBtn = commentBtn;
        }

        public String getExpressCode() {
            return expressCode;
        }

        public void setExpressCode(String expressCode) {
            this.expressCode = expressCode;
        }

        public String getTrackingNumber() {
            return trackingNumber;
        }

        public void setTrackingNumber(String trackingNumber) {
            this.trackingNumber = trackingNumber;
        }

        public String getExpressCompany() {
            return expressCompany;
        }

        public void setExpressCompany(String expressCompany) {
            this.expressCompany = expressCompany;
        }
    }
}
