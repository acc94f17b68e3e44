/*
 * Checks MainActivity's first load for a signed-in user: the drawer shows the served profile, the
 * daily login reward is requested with the user's token, and the bottom bar holds the five tabs.
 * The test serves a profile and a login answer, sets the token, launches from the launcher and
 * waits for the reward request. It then opens the drawer from the home page's title head and reads
 * the drawer's fields, the reward request's body and the tab titles in order. The app field is set
 * in the test and released by close after it.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** MainActivity's first load for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainFirstLoadTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theServedProfileIsInTheDrawerTheLoginRewardIsAskedAndTheFiveTabsAreThere() throws Exception {
        // The drawer assertions below expect this profile to show the member_partner identity text
        // and a visible isplus mark, and veeToken 12.5 and contributionValue 37 at the ends of
        // their texts.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', telephone: '13800138000',"
                + " userToken: 'tok1', invitationCode: 'AB12CD', valueDto: {veeToken: 12.5, contributionValue: 37}, memberStatus: 1, partner: 'partner'}},"
                + "'POST /user/behavior/login': {data: 0}}"));
        // The token is set before the launch, so the first load runs signed in and the reward body
        // below can be checked for tok1.
        CommonUtils.setUserToken("tok1");

        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        assertTrue(main instanceof MainActivity);
        // Polls until the reward request has been recorded; reading its body at once could find no
        // request there.
        app.until(() -> app.request("POST", "/user/behavior/login") != null);

        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        // Advances 500 ms so the drawer has opened before isDrawerOpen is checked.
        app.run(500);
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_drawlayout)).isDrawerOpen(Gravity.START));
        assertEquals("小李", ((TextView) main.findViewById(R.id.pw_nickname)).getText().toString());
        assertEquals(main.getString(R.string.member_partner), ((TextView) main.findViewById(R.id.pw_identity)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.isplus).getVisibility());
        // Only the end of each text is compared, so whatever label comes before the value is left
        // unchecked.
        assertTrue(((TextView) main.findViewById(R.id.pw_token)).getText().toString().endsWith("12.5"));
        assertTrue(((TextView) main.findViewById(R.id.pw_contribute)).getText().toString().endsWith("37"));

        JSONObject reward = new JSONObject(app.request("POST", "/user/behavior/login").body);
        assertEquals("tok1", reward.getString("userToken"));
        assertEquals("Login_Day", reward.getString("behavior"));

        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        List<String> titles = new ArrayList<>();
        // Each title is read from the tab's custom view, not from the tab's own text, in bar
        // order.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_content_text)).getText().toString());
        }
        assertEquals(Arrays.asList("首页", "商城", "分类", "购物车", "挖宝"), titles);
    }
}
