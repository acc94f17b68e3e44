/*
 * Drives a purchase of the 100微票 product from the home menu against canned backend answers. One
 * test pays it all from the balance; the other is a combined payment whose third-party part is
 * never paid. Both tests call buyWithBalance, which serves the product list and the confirm-show
 * payload the caller passes in. It taps the tile, the pay option, the pay button and the dialog's
 * confirm, then returns the buy screen. Each test then reads back, through app, the requests the
 * app sent and the screen it ended on.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;

/** Buying 微票, from the home menu's 购买微票. */
@RunWith(RobolectricTestRunner.class)
public class RechangeTest {
    /**
     * Set inside buyWithBalance, so every test must call it before close runs after the test.
     */
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Home menu 购买微票, the 100微票 tile, the balance as the way to pay, the pay button, 确定. */
    private Activity buyWithBalance(String show) throws Exception {
        // Only the show payload differs per test. With combinedPaySupport 0 and thirdPayAmount 0.0
        // the flow stays on the buy screen. With 1 and 18.0 it reaches combinedPay and the cancel
        // notify, as the assertions below check.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{'GET /wallet/product/list': {data: [{id: 1, productCode: 'WP30', title: '30微票', price: 30, productValue: 30},"
                + " {id: 2, productCode: 'WP100', title: '100微票', price: 98, productValue: 100}]},"
                + "'POST /wallet/cnypay/combined/confirm/show': {data: " + show + "},"
                + "'POST /wallet/cnypay/cnyOrder': {data: {orderNo: 'WPO-1'}},"
                + "'POST /wallet/cnypay/combinedPay': {data: {orderNo: 'WPO-3', orderString: 'app_id=2021000000000000&biz_content=%7B%7D&sign=abc'}},"
                + "'POST /wallet/cnypay/combined/cancel/notify': {data: {}}}");
        Activity buy = HomeMenu.open(app, "购买微票");
        // Lets the product list arrive, so the 100微票 label exists before it is looked up by text.
        app.settle();
        ((View) Shown.textInTree(buy.getWindow().getDecorView(), "100微票").getParent()).performClick();
        app.settle();
        buy.findViewById(R.id.pay_veet).performClick();
        buy.findViewById(R.id.start_recharge).performClick();
        // Gives the confirmation dialog time to show, so getLatestDialog returns it rather than
        // null or an older dialog.
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        app.settle();
        return buy;
    }

    @Test
    public void weipiaoBoughtFromTheBalance() throws Exception {
        Activity buy = buyWithBalance("{availableBalance: 150.0, combinedPaySupport: 0, cnyPayAmount: 98.0, thirdPayAmount: 0.0}");

        // The cnyOrder body names WP100, proving the 100微票 tile (price 98) was picked over WP30.
        assertEquals("WP100", new JSONObject(app.request("POST", "/wallet/cnypay/cnyOrder").body).getString("productCode"));
        assertTrue(app.current() == buy);
        // Pairs the paid price 98.0 with the product value 100微票 from the served list.
        assertTrue(app.screen().contains("已成功购买98.0元\n  获得微票\n  100微票\n"));
    }

    @Test
    public void theAlipayPartOfACombinedPaymentLeftUnpaidEndsInPaymentFailed() throws Exception {
        buyWithBalance("{availableBalance: 80.0, combinedPaySupport: 1, cnyPayAmount: 80.0, thirdPayAmount: 18.0}");
        // Waits for as many loop passes as needed until the result screen is current.
        app.until(() -> app.current() instanceof PayResultActivity);
        app.settle();

        // The 98 price is split as 80.0 from the balance plus 18.0 third-party, exactly the show
        // payload's amounts.
        JSONObject combined = new JSONObject(app.request("POST", "/wallet/cnypay/combinedPay").body);
        assertEquals(80.0, combined.getDouble("cnyPayAmount"), 0);
        assertEquals(18.0, combined.getDouble("thirdPayAmount"), 0);
        // The cancel notify sends outTradeNo WPO-3, the orderNo from the combinedPay answer, not
        // WPO-1 from cnyOrder.
        assertEquals("WPO-3", new JSONObject(app.request("POST", "/wallet/cnypay/combined/cancel/notify").body).getString("outTradeNo"));
        assertTrue(app.current() instanceof PayResultActivity);
        assertTrue(app.screen().contains("支付失败\n"));
    }
}
