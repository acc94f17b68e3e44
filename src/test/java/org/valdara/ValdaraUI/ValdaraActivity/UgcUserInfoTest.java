/*
 * Goes from the drawer to one's own page, then to its fans list, in one test. The canned answers
 * make the signed-in user tok1 both the viewer and the target, so the page shows as one's own. The
 * follow button is hidden, and the counts and the certification come from the follow overview. The
 * article list and the fans list are both requested for tok1. Tapping +关注 on a fan posts a follow
 * add with the fan's token, and the label turns to 已关注.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/** One's own page from the drawer, its fans list, and following a fan. */
@RunWith(RobolectricTestRunner.class)
public class UgcUserInfoTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void ownPageShowsCountsAndArticlesAndAFanIsFollowedFromTheFansList() throws Exception {
        // The overview serves visitor 8, publish 2 and fans 5; followCount 3 is served but not
        // checked.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /user/follow/overview': {data: {userToken: 'tok1', nickName: '小李', visitorCount: 8, publishCount: 2,"
                + " followCount: 3, fansCount: 5, userCertification: '数码达人', address: '上海市浦东新区'}},"
                + "'GET /store/article/targetUser/pageList': {bare: {current: 1, total: 1, list: [{id: 201, albumName: '我的桌面改造',"
                + " nickName: '小李', userToken: 'tok1', createTimestamp: 1700000000000}]}},"
                + "'POST /user/home/new/fans': {data: {hasNext: 0, list: [{userToken: 'tok7', nickName: '小张', fansCount: 3, followStatus: 0}]}},"
                + "'POST /user/follow/add': {data: 0}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        // The head view opens the drawer, where view_person leads to the user's page.
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        main.findViewById(R.id.view_person).performClick();
        Activity page = app.run(500);
        assertTrue(page instanceof UgcUserInfoActivity);
        app.settle();

        View screen = page.getWindow().getDecorView();
        assertNotNull(Shown.text(screen, "个人主页"));
        // On one's own page the concern button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.concern).getVisibility());
        assertEquals("8", ((TextView) page.findViewById(R.id.guest_count)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.publishCount)).getText().toString());
        assertEquals("5", ((TextView) page.findViewById(R.id.fansCount)).getText().toString());
        assertNotNull(Shown.text(screen, "数码达人"));
        RecyclerView articles = page.findViewById(R.id.article_list);
        TextView article = articles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("我的桌面改造", article.getText().toString());
        // Articles are requested for the target user tok1.
        assertTrue(app.request("GET", "/store/article/targetUser/pageList").query.contains("targetUserToken=tok1"));

        page.findViewById(R.id.fans_ly).performClick();
        Activity fans = app.run(500);
        assertTrue(fans instanceof FansDetailActivity);
        app.settle();
        // The fans list is requested for tok1 as well.
        assertEquals("tok1", new JSONObject(app.request("POST", "/user/home/new/fans").body).getString("targetUserToken"));
        View list = fans.getWindow().getDecorView();
        assertNotNull(Shown.text(list, "小张"));
        Shown.text(list, "+关注").performClick();
        // The follow request is sent on its own timing, so the test waits for it.
        app.until(() -> app.request("POST", "/user/follow/add") != null);
        // followUserToken is tok7, the fan's token from the fans list.
        assertEquals("tok7", new JSONObject(app.request("POST", "/user/follow/add").body).getString("followUserToken"));
        app.settle();
        // After the follow answer (data 0) the fan's label reads 已关注.
        assertNotNull(Shown.text(list, "已关注"));
    }
}
