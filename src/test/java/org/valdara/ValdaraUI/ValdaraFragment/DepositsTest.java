/*
 * Exercises the 挖宝 tab, the fifth bottom tab, for a signed-in user. Each test builds its replies,
 * sets the token, launches, and waits until the current user has loaded before clicking the parent
 * of the tab's custom view. The first test follows a reward ball from tap to task collection and
 * balance refresh, then replaces a reply in place so a ranking tab receives a fresh list. The
 * second follows the 实名认证 entry to its web page and checks the URL it loaded.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUtils.CommonUtils;

/** The 挖宝 tab for a signed-in user: its reward balls and contribution ranking, its 实名认证 entry. */
@RunWith(RobolectricTestRunner.class)
public class DepositsTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** The WebView under view, or null. */
    private static WebView webView(View view) {
        // Depth-first; returns the first WebView met, or null when the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCollectedBallIsSentAndTheBalancesChangeAndEachRankingTabAsksItsList() throws Exception {
        // Kept in a variable so the ranking reply can be replaced partway through the test.
        JSONObject data = new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', valueDto: {veeToken: 12.5, contributionValue: 37}}},"
                + "'POST /user/behavior/login': {data: 0}, 'POST /user/area-envelope/check-popup': {data: 0},"
                + "'POST /task/allocation': {data: {vee: [{id: 901, tokenSymbol: 'VEET', allocationAmount: 1.5}], thirdparty: [{id: 903, tokenName: 'GSC', allocationAmount: 2}]}},"
                + "'PUT /user/task/collect': {data: 0}, 'GET /user/contribution/token': {bare: {veeToken: 14.0, contributionValue: 40}},"
                + "'GET /user/integral/contribution/ranking-realtime': {data: {rankingList: [{userToken: 'u1', nickName: '挖宝达人', value: 520}]}}}");
        app = new AppRun(data);
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        // Waits for the current user, since the tab shows balances from that user's valueDto.
        app.until(() -> CommonUtils.getCurrentUser() != null);

        ((View) ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).getCustomView().getParent()).performClick();
        View balls = main.findViewById(R.id.float_view1);
        // The third-party ball is drawn only once the allocation reply has been handled, so its
        // text signals that all balls are ready.
        app.until(() -> Shown.textInTree(balls, "GSC") != null);
        TextView token = main.findViewById(R.id.deposit_token_value);
        // The served veeToken of 12.5 is shown ending in 12, so the fractional part is dropped.
        assertTrue(token.getText().toString().trim().endsWith("12"));

        // Tapping the VEET ball sends the collect request for task 901 and then fetches the
        // balances again; the test waits on that second request.
        Shown.textInTree(balls, "VEET").performClick();
        app.until(() -> app.request("GET", "/user/contribution/token") != null);
        app.settle();
        assertTrue(app.request("PUT", "/user/task/collect").query.contains("taskId=901"));
        // The refetched values, 14.0 and 40, replace the earlier ones as 14 and 40.
        assertTrue(token.getText().toString().trim().endsWith("14"));
        assertTrue(((TextView) main.findViewById(R.id.deposit_contribute_value)).getText().toString().trim().endsWith("40"));
        // Only the tapped ball is removed; the GSC ball remains.
        assertNotNull(Shown.textInTree(balls, "GSC"));

        View ranking = main.findViewById(R.id.rank_recyclerView);
        assertNotNull(Shown.textInTree(ranking, "挖宝达人"));
        // Replaces the ranking reply in the map given to AppRun, so the next ranking request
        // receives the weekly list.
        data.put("GET /user/integral/contribution/ranking-realtime", new JSONObject("{data: {rankingList: [{userToken: 'u3', nickName: '周冠军', value: 90}]}}"));
        main.findViewById(R.id.rank_week).performClick();
        app.until(() -> Shown.textInTree(ranking, "周冠军") != null);
        // The week tab puts type=3 first in its ranking query and relabels the value column.
        assertTrue(app.request("GET", "/user/integral/contribution/ranking-realtime").query.startsWith("type=3"));
        assertEquals("周新增微力", ((TextView) main.findViewById(R.id.weili_value)).getText().toString());
    }

    /** An unverified user's 实名认证 opens the verification page. */
    @Test
    public void anUnverifiedUsersVerifyEntryOpensTheVerificationPage() throws Exception {
        // Both the profile and the status reply say unverified, so the entry keeps its 实名认证 text.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', vertify: false}},"
                + "'GET /user/verify/status': {bare: {vertify: false}}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> CommonUtils.getCurrentUser() != null);
        ((View) ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).getCustomView().getParent()).performClick();
        app.until(() -> app.request("GET", "/user/verify/status") != null);
        app.settle();

        TextView verify = main.findViewById(R.id.person_verify);
        assertEquals("实名认证", verify.getText().toString());
        verify.performClick();
        app.run(100);

        Activity page = app.current();
        assertTrue(page instanceof AgentWebViewActivity);
        assertEquals("实名认证", ((TextView) page.findViewById(R.id.top_menu_title)).getText().toString());
        // The page loads the server's /h5/#/verify route with the user token as its query.
        assertEquals(app.server.url() + "/h5/#/verify?userToken=tok1", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
