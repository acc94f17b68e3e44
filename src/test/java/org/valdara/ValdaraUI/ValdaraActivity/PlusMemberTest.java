/*
 * Covers buying a PLUS year card from the home menu's PLUS会员 as a non-member. buyYearCard builds
 * the stub, picks the 年卡 and taps 购买. A verified user is then paid from the balance, while an
 * unverified one is sent to verification before any payment call. close shuts the app after each
 * test.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.stub.BackendServer;

/** Buying a PLUS card, from the home menu's PLUS会员. */
@RunWith(RobolectricTestRunner.class)
public class PlusMemberTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Home menu PLUS会员 for a non-member whose verification the server reports; the 年卡 chosen, 购买 tapped. */
    private Activity buyYearCard(boolean verified) throws Exception {
        // memberStatus 0 makes the user a non-member. The verify route answers a bare vertify
        // flag, with the boolean spliced in as true or false by string concatenation.
        app = HomeMenu.run("memberStatus: 0", "{'GET /wallet/product/list': {data: [{id: 21, productCode: 'PLUS_M', title: '月卡', price: 30, unit: '月', period: '30天'},"
                + " {id: 23, productCode: 'PLUS_Y', title: '年卡', price: 298, unit: '年', period: '365天', wpReward: 300}]},"
                + "'GET /user/verify/status': {bare: {vertify: " + verified + "}},"
                + "'POST /wallet/cnypay/combined/confirm/show': {data: {availableBalance: 500.0, combinedPaySupport: 0, cnyPayAmount: 298.0, thirdPayAmount: 0.0}},"
                + "'POST /wallet/cnypay/cnyOrder': {data: {orderNo: 'PL1'}}}");
        Activity plus = HomeMenu.open(app, "PLUS会员");
        app.settle();
        // The year card is chosen through its row's card_ly child before 购买.
        HomeMenu.row(plus, "年卡").findViewById(R.id.card_ly).performClick();
        plus.findViewById(R.id.btn_buy).performClick();
        app.settle();
        return plus;
    }

    @Test
    public void aCardIsBoughtFromTheBalance() throws Exception {
        Activity plus = buyYearCard(true);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay dialog shows 298.0, the year card's price and the stub's cnyPayAmount.
        assertEquals("298.0", ((TextView) pay.findViewById(R.id.price)).getText().toString());
        pay.findViewById(R.id.ly_veepay).performClick();
        pay.findViewById(R.id.confirm).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        app.settle();

        // The order is sent encrypted, carrying the chosen card's productCode.
        BackendServer.Recorded order = app.request("POST", "/wallet/cnypay/cnyOrder");
        assertTrue(order.encrypted);
        assertEquals("PLUS_Y", new JSONObject(order.body).getString("productCode"));
        // After paying, the same PLUS screen stays current and shows a success dialog.
        assertTrue(app.current() == plus);
        assertEquals("成功购买会员卡", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void anUnverifiedUserIsSentToVerification() throws Exception {
        buyYearCard(false);

        // An unverified user lands in a web view whose url starts with the stub server's url.
        assertTrue(app.current() instanceof AgentWebViewActivity);
        assertTrue(app.current().getIntent().getStringExtra("url").startsWith(app.server.url()));
        // Neither the pay dialog's show call nor the order is requested.
        assertNull(app.request("POST", "/wallet/cnypay/combined/confirm/show"));
        assertNull(app.request("POST", "/wallet/cnypay/cnyOrder"));
    }
}
