/*
 * Covers the home-menu wallet: the balance list, one balance's detail and history, exchanging one
 * currency into another, and the CNY withdrawal that only verified users may make. Each test calls
 * balance(), which joins its own replies to the shared BALANCES replies, opens the wallet through
 * HomeMenu and taps the row with the given name. Assertions read recorded requests back with
 * app.request and app.server.requests() to check what was sent, and read app.screen() for what was
 * shown.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import org.valdara.stub.BackendServer;

/** The platform wallet of the home menu's 神店钱包, exchanging 微钻 and withdrawing CNY. */
@RunWith(RobolectricTestRunner.class)
public class VeeStoreWalletTest {
    /**
     * Three balances with ids 10, 12 and 1, a two-entry history, and the detail text for id 10.
     * The string has no trailing comma and no braces, so balance() places it last, and every
     * test's own data must be empty or end with a comma.
     */
    private static final String BALANCES = "'GET /wallet/token/deposit': {bare: [{id: 10, name: '微钻', code: 'VEET', value: 150.56789},"
            + " {id: 12, name: '微票', code: '微票', value: 230}, {id: 1, name: '人民币', code: 'CNY', desc: '人民币余额可提现', value: 88.88}]},"
            + "'GET /user/income/list': {bare: [{sceneKey: 'Mining', costNum: 1.5, name: '微钻', createTime: '2026-01-02T10:00:00.000+0000'},"
            + " {sceneKey: 'Invitation', sceneDesc: '邀请好友奖励', costNum: 2.25, name: '微钻', createTime: '2025-12-31T08:00:00.000+0000'}]},"
            + "'GET /user/integral/valdara-detail': {bare: {id: 10, code: 'VEET', name: '微钻', desc: '微钻可按比例兑换微票'}}";
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Home menu 神店钱包, then the row of the balance named name: its detail page. */
    private Activity balance(String profile, String data, String name) throws Exception {
        // Wraps the test's data and BALANCES in one pair of braces to make the reply map; the
        // profile string goes to HomeMenu.run as it stands.
        app = HomeMenu.run(profile, "{" + data + BALANCES + "}");
        Activity wallet = HomeMenu.open(app, "神店钱包");
        app.settle();
        // The clickable part of a balance row is its ly_capital child, not the row itself.
        HomeMenu.row(wallet, name).findViewById(R.id.ly_capital).performClick();
        app.settle();
        return app.current();
    }

    @Test
    public void theThreeBalancesShowAndADetailShowsItsHistory() throws Exception {
        Activity veet = balance("memberStatus: 1", "", "微钻");

        assertTrue(veet instanceof WalletItemDetailActivity);
        assertEquals("VEET", veet.getIntent().getStringExtra("code"));
        // replaceAll(".*&", "") drops everything up to the last '&', so this asserts that
        // currencyCode=VEET is the last query parameter.
        assertEquals("currencyCode=VEET", app.request("GET", "/user/income/list").query.replaceAll(".*&", ""));
        // The served value 150.56789 is shown rounded to four decimals, 150.5679, followed by the
        // detail text and the 兑换 and 收支明细 labels.
        assertTrue(app.screen().contains("微钻\n  150.5679\n  微钻可按比例兑换微票\n  兑换\n  收支明细\n"));
        // The first history row shows the served createTime without its T and zone, then the
        // amount followed by the currency name.
        assertTrue(app.screen().contains("2026-01-02 10:00:00\n  1.5 微钻\n  邀请好友奖励\n"));
        veet.findViewById(R.id.title_back).performClick();
        app.settle();
        // Back on the list, all three balances appear in served order, with 230 and 88.88 shown as
        // served.
        assertTrue(app.screen().contains("微钻\n  150.5679\n  微票\n  230\n  人民币\n  88.88\n"));
    }

    @Test
    public void weizuanAreExchangedAtTheServedRatioAndAnEmptyAmountIsRefused() throws Exception {
        // Two ratios are served. The pair 10→12 with ratio 10 is the one used for 微钻 to 微票, which
        // is why the screen shows 10:1 and why an input of 100 yields 10.
        balance("valueDto: {veeToken: 150.5}", "'GET /user/currency/exchange-ratio': {bare: [{fromCurrencyId: 12, distCurrencyId: 1, ratio: 100},"
                + " {fromCurrencyId: 10, distCurrencyId: 12, ratio: 10}]}, 'POST /user/currency/exchange': {data: 0},", "微钻")
                .findViewById(R.id.exchange).performClick();
        app.settle();
        Activity exchange = app.current();
        assertTrue(app.screen().contains("微钻:微票=10:1\n"));

        // Tapping with no amount only raises a toast; the count check below confirms that no
        // exchange request went out.
        exchange.findViewById(R.id.bt_exchange).performClick();
        assertEquals("请输入微钻数量", ShadowToast.getTextOfLatestToast());
        ((TextView) exchange.findViewById(R.id.input_value)).setText("100");
        // The result updates as soon as the text is set: 100 divided by ratio 10 gives 10.
        assertEquals("10", ((TextView) exchange.findViewById(R.id.exchange_value)).getText().toString());
        exchange.findViewById(R.id.bt_exchange).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the exchange call started by the dialog's positive button.
        app.settle();

        JSONObject sent = new JSONObject(app.request("POST", "/user/currency/exchange").body);
        assertEquals(100, sent.getInt("amount"));
        assertEquals(10, sent.getInt("fromCurrencyId"));
        assertEquals(12, sent.getInt("distCurrencyId"));
        // Exactly one exchange request was recorded: the refused empty tap sent nothing, and the
        // confirmed tap sent once.
        assertEquals(1, app.server.requests().stream().filter(r -> r.path.equals("/user/currency/exchange")).count());
        assertTrue(app.screen().contains("结果详情\n"));
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyAndOnceVerifiedWithdraws() throws Exception {
        // The profile says unverified while the status reply says verified. The first tap is
        // therefore refused, and after coming back the status is fetched again and the second tap
        // goes through. Of the two served accounts, only type 1 has an account value.
        Activity cny = balance("vertify: false", "'GET /user/verify/status': {bare: {vertify: true}},"
                + "'POST /wallet/account/cny/overview': {data: {cnyBalance: 88.88, userName: '李雷', memo: '1-3个工作日到账', remark: '单笔10-5000元',"
                + " userAccountList: [{account: 'lilei@example.com', accountType: 1, withdrawMaximum: 5000, withdrawMinimum: 10},"
                + " {account: '', accountType: 2, withdrawMaximum: 2000, withdrawMinimum: 1}]}},"
                + "'POST /wallet/account/cny/withdraw': {data: {applyNo: 'W1'}},", "人民币");

        cny.findViewById(R.id.exchange).performClick();
        // Gives the refusal dialog time to appear before it is read.
        app.run(300);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("只有认证用户才能提现", ((TextView) refused.findViewById(R.id.dialog_message)).getText().toString());
        refused.findViewById(R.id.dialog_positive).performClick();
        app.run(300);
        assertTrue(app.current() instanceof AgentWebViewActivity);
        // The verification page loads from the server that serves the replies.
        assertTrue(app.current().getIntent().getStringExtra("url").startsWith(app.server.url()));
        // The user verifies on the web page and comes back: the detail page asks the status again.
        app.current().findViewById(R.id.title_back).performClick();
        app.settle();
        // Going back returns to the same detail instance, and that return triggers the status
        // request checked next.
        assertTrue(app.current() == cny);
        assertEquals("userToken=tok1", app.request("GET", "/user/verify/status").query);

        cny.findViewById(R.id.exchange).performClick();
        app.settle();
        Activity deposit = app.current();
        assertTrue(deposit instanceof DepositActivity);
        // The deposit screen fills in the first account, type 1.
        assertEquals("lilei@example.com", ((TextView) deposit.findViewById(R.id.acount)).getText().toString());
        ((TextView) deposit.findViewById(R.id.cny_value)).setText("50");
        deposit.findViewById(R.id.confirm).performClick();
        app.run(300);
        // Confirms the withdrawal dialog, which sends the withdraw request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        app.settle();

        BackendServer.Recorded withdraw = app.request("POST", "/wallet/account/cny/withdraw");
        // The request is flagged as encrypted, yet its recorded body can still be parsed as JSON
        // below.
        assertTrue(withdraw.encrypted);
        JSONObject sent = new JSONObject(withdraw.body);
        assertEquals("lilei@example.com", sent.getString("account"));
        assertEquals(1, sent.getInt("accountType"));
        assertEquals(50.0, sent.getDouble("applyCny"), 0);
        assertTrue(app.current() instanceof DepositResultActivity);
        // The result screen shows the applied amount followed by 元.
        assertTrue(app.screen().contains("50元\n"));
    }

    @Test
    public void switchingToWechatWithOnlyAnAlipayAccountDoesNotSendTheAlipayAccount() throws Exception {
        // Only a type-1 account is served, so the WeChat choice has no account of its own.
        Activity cny = balance("vertify: true", "'POST /wallet/account/cny/overview': {data: {cnyBalance: 88.88, userName: '李雷', memo: '1-3个工作日到账',"
                + " remark: '单笔10-5000元', userAccountList: [{account: 'lilei@example.com', accountType: 1, withdrawMaximum: 5000, withdrawMinimum: 10}]}},"
                + "'POST /wallet/account/cny/withdraw': {data: {applyNo: 'W2'}},", "人民币");
        cny.findViewById(R.id.exchange).performClick();
        // Waits for the overview reply, since the deposit screen fills its account from it.
        app.until(() -> app.request("POST", "/wallet/account/cny/overview") != null);
        app.settle();
        Activity deposit = app.current();
        assertTrue(deposit instanceof DepositActivity);
        assertEquals("lilei@example.com", ((TextView) deposit.findViewById(R.id.acount)).getText().toString());

        // Switches the payout method to the WeChat layout.
        deposit.findViewById(R.id.wechstpay_ly).performClick();
        app.run(300);
        ((TextView) deposit.findViewById(R.id.cny_value)).setText("50");
        deposit.findViewById(R.id.confirm).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        app.settle();
        // Passes if no withdraw request was sent, or if one was sent without the type-1 account.
        assertTrue(app.server.requests().stream().noneMatch(r -> r.path.equals("/wallet/account/cny/withdraw") && r.body.contains("lilei@example.com")));
    }
}
