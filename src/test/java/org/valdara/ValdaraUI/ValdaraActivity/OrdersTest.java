/*
 * Opens 我的订单 from MainActivity's drawer, follows an order into its detail and its logistics, then
 * confirms its receipt from the list. ORDER is a JSON object left without its closing brace: the
 * list answer closes it at once, while the detail answer adds more fields first. After both
 * screens are finished, the list answer is replaced with the same order as status 1 and 已完成, so
 * the list after the receipt call shows it done and without 确认收货.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;

/** The drawer's 我的订单: an order's detail, its logistics, its receipt confirmed. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * orderStatus 3 with 待收货 is the state in which the list offers 确认收货.
     */
    private static final String ORDER = "{orderNo: 'ORD3001', productName: '保温杯Pro', productModel: '黑色 750ml', orderStatus: 3,"
            + " orderStatusName: '待收货', productNumber: 2, price: '228', productPriceShow: '129', productLogo: '', createTimestamp: 1714700000000,"
            + " expressCode: 'sf', trackingNumber: 'SF1234567890', expressCompany: '顺丰速运'";

    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void anOrdersDetailAndLogisticsShowAndItsReceiptIsConfirmed() throws Exception {
        // The detail answer is ORDER plus the app id, shown prices and the delivery address,
        // closed after them.
        JSONObject data = Mall.data("{'POST /wallet/product/order/list': {data: {total: 1, list: [" + ORDER + "}]}},"
                + "'POST /wallet/product/order/detail': {data: " + ORDER + ", appId: 201, totalPriceShow: 258, wpPriceShow: 30,"
                + " userDeliveryInfo: {mobile: '13900139000', userName: '韩梅梅', detailAddress: '上海市浦东新区世纪大道2号'}}},"
                + "'POST /wallet/express/detail': {data: {data: [{context: '已签收，签收人：本人', ftime: '2024-05-05 10:20'},"
                + " {context: '顺丰已揽收', ftime: '2024-05-03 09:15'}]}},"
                + "'POST /wallet/product/order/receipt': {data: {}}}");
        app = new AppRun(data);
        MainActivity main = Mall.launch(app);
        // The title head opens the drawer, and 500 ms lets it open before 我的订单 is tapped.
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        Mall.tap(app, "我的订单");
        assertTrue(app.screen().contains("待收货\n  保温杯Pro\n  黑色 750ml\n"));

        Mall.tap(app, "保温杯Pro");
        assertTrue(app.current() instanceof OrderDetailActivity);
        assertEquals("ORD3001", new JSONObject(app.request("POST", "/wallet/product/order/detail").body).getString("orderNo"));
        assertTrue(app.screen().contains("13900139000 韩梅梅 收\n  上海市浦东新区世纪大道2号\n"));
        app.current().findViewById(R.id.express_ly).performClick();
        app.settle();
        assertTrue(app.current() instanceof ExpressDetailActivity);
        assertTrue(app.screen().contains("顺丰速运\n  运单编号：\n  SF1234567890\n  已签收，签收人：本人\n"));
        // The logistics request sends the order's tracking number as num.
        assertEquals("SF1234567890", new JSONObject(app.request("POST", "/wallet/express/detail").body).getString("num"));
        // The first finish closes ExpressDetailActivity, the second OrderDetailActivity, back to
        // the list.
        app.current().finish();
        app.current().finish();
        app.settle();

        // The only "3," in ORDER is orderStatus's, so the replace sets status 1 and leaves the
        // rest unchanged.
        data.put("POST /wallet/product/order/list", new JSONObject("{data: {total: 1, list: [" + ORDER.replace("3,", "1,").replace("待收货", "已完成") + "}]}}"));
        Mall.tap(app, "确认收货");
        // 确定 answers the dialog that 确认收货 opens.
        Mall.tap(app, "确定");
        assertEquals("ORD3001", new JSONObject(app.request("POST", "/wallet/product/order/receipt").body).getString("orderNo"));
        assertTrue(app.screen().contains("已完成\n  保温杯Pro\n"));
        assertFalse(app.screen().contains("确认收货"));
    }
}
