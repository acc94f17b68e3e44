/*
 * Tests the flash-sale screen opened from HomeMenu's 神店秒杀, with sessions, products, product info,
 * prices, the sale check and the order confirm all served as canned JSON. The first test checks
 * the three session tabs, which tab is selected and how tabs are coloured, and the product row's
 * text and price. It then buys from the detail screen, checking that secKillCheck is sent before
 * the order confirm screen. The second serves a product with no secKillInfo and checks that it
 * still shows and opens its detail by id. background reads a tab's colour for the first test.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;

/** The flash sale, from the home menu's 神店秒杀. */
@RunWith(RobolectricTestRunner.class)
public class SecondKillTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theSessionsAndTheirProductsShowAndABuyIsCheckedFirst() throws Exception {
        // Three sessions with status 1, 2 and 3. The price list entry carries productColor 红色 and
        // productPriceId 8801, which later show up in the detail intent and the check body.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{'POST /store/mall/sk/session': {data: {list: ["
                + "{skSessionId: 30, sessionName: '10:00', status: 1, endTimestamp: 1767229200000},"
                + "{skSessionId: 31, sessionName: '14:00', status: 2, endTimestamp: 1893456000000},"
                + "{skSessionId: 32, sessionName: '20:00', status: 3, beginTimestamp: 1893456000000}]}},"
                + "'POST /store/mall/sk/product': {data: {list: [{id: 701, appName: '电动牙刷', productCode: 'SK701',"
                + " secKillInfo: {productPriceId: 8801, secKillPriceShow: '49', officialPriceShow: '129', stock: 20, leftStock: 8, productModel: '标准版'}}]}},"
                + "'GET /store/mall/product/info': {data: {id: 701, appName: '电动牙刷', productCode: 'SK701', clientType: 3}},"
                + "'POST /wallet/product/price/list': {data: [{id: 1, productCode: 'SK701', productColor: '红色', productConfig: '标准版', productModel: '标准版', price: '129', stock: 20,"
                + " secKillInfo: {productPriceId: 8801, secKillPriceShow: '49', officialPriceShow: '129', leftStock: 8, stock: 20, status: 2, endTimestamp: 1893456000000}}]},"
                + "'POST /wallet/product/secKillCheck': {data: {checkCode: 1}},"
                + "'POST /wallet/product/confirm': {data: {productName: '电动牙刷', totalPrice: '49', payPriceNoInvoice: '49'}}}");

        Activity sale = HomeMenu.open(app, "神店秒杀");
        app.settle();
        assertTrue(sale instanceof SecondKillActivity);
        TabLayout sessions = sale.findViewById(R.id.tabLayout);
        // One tab per served session.
        assertEquals(3, sessions.getTabCount());
        // The running session (the last one not yet to come) is the one chosen, drawn highlighted.
        assertEquals(1, sessions.getSelectedTabPosition());
        // The selected tab and an unselected one are drawn with different colours; both values are
        // compared exactly.
        assertEquals(0xFFE34615, background(sessions, 1));
        assertEquals(0xFFF7D2C3, background(sessions, 0));
        // The two session names must appear on adjacent lines in this order.
        assertTrue(app.screen().contains("14:00\n  20:00\n"));
        assertTrue(app.screen().contains("电动牙刷 标准版\n"));
        assertTrue(app.screen().contains("¥49\n"));

        HomeMenu.row(sale, "电动牙刷 标准版").performClick();
        Activity goods = app.run(300);
        assertTrue(goods instanceof GoodsDetailActivity);
        // configId is 8801, the secKillInfo productPriceId, so the detail opens on the sale price
        // entry.
        assertEquals(8801, goods.getIntent().getIntExtra("configId", 0));
        app.settle();
        goods.findViewById(R.id.start_buy).performClick();
        // Gives the purchase dialog time to show before its confirm is clicked.
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.settle();

        JSONObject check = new JSONObject(app.request("POST", "/wallet/product/secKillCheck").body);
        // The check body carries the product code, the colour from the price list, and quantity 1.
        assertEquals("SK701", check.getString("productCode"));
        assertEquals("红色", check.getString("productColor"));
        assertEquals(1, check.getInt("quantity"));
        assertTrue(app.current() instanceof ProductOrderComfirmActivity);
    }

    @Test
    public void aSaleItemWithoutItsSaleInfoShowsAndOpensItsDetail() throws Exception {
        // The only product has no secKillInfo block.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{'POST /store/mall/sk/session': {data: {list: ["
                + "{skSessionId: 31, sessionName: '14:00', status: 2, endTimestamp: 1893456000000}]}},"
                + "'POST /store/mall/sk/product': {data: {list: [{id: 702, appName: '保温杯', productCode: 'SK702'}]}},"
                + "'GET /store/mall/product/info': {data: {id: 702, appName: '保温杯', productCode: 'SK702', clientType: 3}}}");

        Activity sale = HomeMenu.open(app, "神店秒杀");
        app.settle();
        assertTrue(app.screen().contains("保温杯\n"));

        HomeMenu.row(sale, "保温杯").performClick();
        Activity goods = app.run(300);
        assertTrue(goods instanceof GoodsDetailActivity);
        // Without secKillInfo the detail intent carries the product id 702 under "id".
        assertEquals(702, goods.getIntent().getIntExtra("id", 0));
    }

    /**
     * Casts to ColorDrawable, so a tab whose ly_tab_item background is not a plain colour throws
     * ClassCastException.
     */
    private static int background(TabLayout tabs, int position) {
        return ((ColorDrawable) tabs.getTabAt(position).getCustomView().findViewById(R.id.ly_tab_item).getBackground()).getColor();
    }
}
