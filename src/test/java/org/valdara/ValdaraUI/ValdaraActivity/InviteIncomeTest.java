/*
 * Checks the promotion income screen opened from the drawer's 合作. It covers the header figures
 * from the income answer, the first tab's friends from spread level 1, and the second tab's
 * friends from spread level 2 after column_text2 is tapped. The second tab's request starts at
 * pageNo=1, and switching tabs replaces the rows shown. The second test answers level 2 with a
 * null list and expects the list to end up empty.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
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
import org.valdara.ValdaraUtils.CommonUtils;

/** Promotion income (邀请分成) from the drawer's 合作. */
@RunWith(RobolectricTestRunner.class)
public class InviteIncomeTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /**
     * Reads the text of the TextView with that id under parent; a missing id or a view that is not
     * a TextView fails the test.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A signed-in user opens 合作 from the drawer. */
    private Activity openIncome() throws Exception {
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        // Waits until a current user is set before the drawer is opened.
        app.until(() -> CommonUtils.getCurrentUser() != null);
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        main.findViewById(R.id.view_company).performClick();
        app.run(100);
        app.settle();
        return app.current();
    }

    @Test
    public void theIncomeHeaderAndEachTabOfFriendsShow() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', memberStatus: 1}},"
                + "'GET /user/income': {bare: {firstInviteesNum: 25, secondInviteesNum: 8, channelIncome: 120.5, channelIncomeRate: 0.0835,"
                + "channelIncomeDesc: '渠道收益按好友消费分成', totalInviteesIncome: 346.1, updateTime: '2024-05-06 08:00', parent: {telephone: '13612345678', nickName: '老王'}}},"
                + "'GET /user/spread/level/1': {bare: {total: 2, list: [{telephone: '13911112222', nickName: '小明', amount: 5.5, userToken: 'f1'},"
                + "{telephone: '13933334444', nickName: '', amount: 0.75, userToken: 'f2'}]}},"
                + "'GET /user/spread/level/2': {bare: {total: 1, list: [{telephone: '13755556666', nickName: '二级小红', amount: 1, userToken: 's1'}]}}}"));
        Activity income = openIncome();
        assertTrue(income instanceof InviteIncomeActivity);
        View page = income.getWindow().getDecorView();
        // With 25 invitees the header reads 25 invited and 25 more needed for the next stage.
        assertEquals("已邀请25人", text(page, R.id.already_invite));
        assertEquals("还差25人升级到下一阶段", text(page, R.id.nember_to_next));
        // 120.5 is shown as 120 and 346.1 as 346, so the fractional part is dropped, while the
        // rate 0.0835 is shown as 8.35%, that is, multiplied by 100.
        assertEquals("120", text(page, R.id.channel_total_value));
        assertEquals("分成比例8.35%", text(page, R.id.percent));
        assertEquals("346", text(page, R.id.total_value));
        // nick_name shows the inviter from the answer's parent field.
        assertEquals("老王", text(page, R.id.nick_name));

        RecyclerView friends = income.findViewById(R.id.income_detail_recyclerView);
        assertEquals(2, friends.getChildCount());
        assertEquals("小明", text(friends.getChildAt(0), R.id.user));
        // The second friend has an empty nickName, so the row shows the telephone masked: the
        // first three and last four digits of 13933334444, with **** between them.
        assertEquals("139****4444", text(friends.getChildAt(1), R.id.user));
        // Both friends of total 2 come on the first page, and the load-more text reads no_more.
        assertEquals(income.getString(R.string.no_more), text(page, R.id.get_more));

        income.findViewById(R.id.column_text2).performClick();
        app.settle();
        // Switching to the second tab asks for level 2 from its first page.
        assertTrue(app.request("GET", "/user/spread/level/2").query.contains("pageNo=1"));
        // The single level-2 row replaces the two level-1 rows.
        assertEquals(1, friends.getChildCount());
        assertEquals("二级小红", text(friends.getChildAt(0), R.id.user));
    }

    @Test
    public void aSecondTabAnsweredWithoutAListShowsNoFriends() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', memberStatus: 1}},"
                + "'GET /user/income': {bare: {firstInviteesNum: 1, totalInviteesIncome: 5.5}},"
                + "'GET /user/spread/level/1': {bare: {total: 1, list: [{telephone: '13911112222', nickName: '小明', amount: 5.5, userToken: 'f1'}]}},"
                + "'GET /user/spread/level/2': {bare: {total: 1, list: null}}}"));
        Activity income = openIncome();
        RecyclerView friends = income.findViewById(R.id.income_detail_recyclerView);
        // The level-1 friend is shown before the switch, so the later zero proves the rows were
        // cleared.
        assertEquals(1, friends.getChildCount());
        income.findViewById(R.id.column_text2).performClick();
        app.settle();
        assertTrue(app.request("GET", "/user/spread/level/2").query.contains("pageNo=1"));
        // A null list in the answer leaves no rows, rather than keeping the first tab's row.
        assertEquals(0, friends.getChildCount());
    }
}
