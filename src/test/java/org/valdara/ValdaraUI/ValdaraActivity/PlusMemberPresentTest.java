/*
 * Covers a PLUS member's trial-card page opened from the home menu's 赠体验卡: gifting a card to a
 * friend by name and phone, and exchanging weipiao for more gift quotas. present builds the app
 * with a summary route and an empty give list, with any extra routes prepended, and opens the
 * page. give drives the gift dialog, which the first test runs once with a bad phone and once with
 * a good one. close shuts the app after each test.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.stub.BackendServer;

/** Gifting PLUS trial cards and exchanging gift quotas, from the home menu's 赠体验卡. */
@RunWith(RobolectricTestRunner.class)
public class PlusMemberPresentTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** A PLUS member's gift page: home menu 赠体验卡, with two gifts left this month. */
    private Activity present(String data) throws Exception {
        // data must end with a comma because the summary route is appended after it.
        // giveNumPossible 2 is the count the page shows as available.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{" + data + "'POST /wallet/product/card/give/summary': {data: {autoGiveSwitch: 1,"
                + " giveNumPossible: 2, giveNumFinish: 3, cardGiveRule: 'PLUS会员每月可赠送2张体验卡', cardList: [{productName: '体验卡', cardGiveNum: 2}]}},"
                + "'POST /wallet/product/card/give/list': {data: []}}");
        Activity present = HomeMenu.open(app, "赠体验卡");
        app.settle();
        return present;
    }

    /** Taps 赠送, fills the friend's name and phone in the dialog and submits. */
    private void give(Activity present, String phone) throws Exception {
        present.findViewById(R.id.btn_present).performClick();
        app.run(300);
        // The latest dialog is the gift form opened by the 赠送 tap just above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_name)).setText("阿明");
        ((TextView) dialog.findViewById(R.id.edit_phone)).setText(phone);
        dialog.findViewById(R.id.submit).performClick();
        app.settle();
    }

    @Test
    public void aTrialCardIsGiftedAndAWrongPhoneIsRefused() throws Exception {
        Activity present = present("'POST /wallet/product/card/give': {data: {cause: '赠送成功，等待好友领取'}},");
        assertEquals("2", ((TextView) present.findViewById(R.id.card_available)).getText().toString());
        assertTrue(app.screen().contains("PLUS会员每月可赠送2张体验卡\n"));

        // Six digits is refused with the 11-digit toast, and no give request is sent.
        give(present, "139123");
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        assertNull(app.request("POST", "/wallet/product/card/give"));

        give(present, "13912345678");
        BackendServer.Recorded gift = app.request("POST", "/wallet/product/card/give");
        // The gift is sent encrypted, while the stub records its plain body.
        assertTrue(gift.encrypted);
        JSONObject sent = new JSONObject(gift.body);
        assertEquals("13912345678", sent.getString("telephone"));
        assertEquals("阿明", sent.getString("realName"));
        assertEquals("赠送成功，等待好友领取", ShadowToast.getTextOfLatestToast());
        // Two summary fetches: one when the page opened and one refresh after the successful gift.
        assertEquals(2, app.server.requests().stream().filter(r -> r.path.equals("/wallet/product/card/give/summary")).count());
    }

    @Test
    public void quotasAreExchangedForWeipiao() throws Exception {
        // ratio 10, with options costing 10 and 50 for 1 and 5 quotas; the user's 230 covers both.
        present("'POST /wallet/product/exp/number/exchange/summary': {data: {ratio: 10, userWp: '230',"
                + " list: [{giveNum: 1, currencyCost: 10}, {giveNum: 5, currencyCost: 50}]}},"
                + "'POST /wallet/product/exp/number/exchange': {data: {}},").findViewById(R.id.exchange_plus).performClick();
        app.settle();
        Activity exchange = app.current();
        assertTrue(exchange instanceof PlusExchangeActivity);
        // The header shows the ratio as 10:1.
        assertTrue(app.screen().contains("微票：体验卡赠送名额 = 10:1\n"));

        ((View) Shown.textInTree(exchange.getWindow().getDecorView(), "使用50微票").getParent()).performClick();
        // The 50-weipiao option, chosen above by tapping its label's parent, is exchanged after
        // the yes/no dialog is accepted.
        exchange.findViewById(R.id.bt_exchange).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        app.settle();

        BackendServer.Recorded sent = app.request("POST", "/wallet/product/exp/number/exchange");
        assertTrue(sent.encrypted);
        // exchangeExpNum is the chosen option's giveNum, 5, not its cost of 50.
        assertEquals(5, new JSONObject(sent.body).getInt("exchangeExpNum"));
        assertTrue(app.screen().contains("结果详情\n"));
    }
}
