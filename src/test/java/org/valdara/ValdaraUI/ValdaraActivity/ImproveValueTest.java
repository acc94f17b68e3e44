/*
 * Opens 提升微力 from the drawer with a 37 微力 profile, three rewards and a ten-row first page of
 * history, then checks the reward grid's text and that every line of it fits its view. The history
 * list sits inside a scrolling page, so reachability is checked by scrolling that page to its end
 * and testing whether the row is on screen. The income answer is changed to a second page before
 * get_more is pressed, so the next request must ask for pageIndex=2 and bring rows 11 to 13.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** 提升微力 from the drawer: how to earn 微力, and the whole history of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImproveValueTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** A page of history rows named first..last. */
    private static JSONObject history(int first, int last) throws Exception {
        // Rows are numbered inclusively, so history(1, 10) gives ten rows, 记录1 to 记录10, each with
        // a value equal to its number and the same createTime.
        JSONArray rows = new JSONArray();
        for (int i = first; i <= last; i++) {
            rows.put(new JSONObject().put("sceneDesc", "记录" + i).put("value", i).put("createTime", "2024-05-01T08:00:00.000+0000"));
        }
        // Wrapped under bare, the same wrapper the test gives the profile answer.
        return new JSONObject().put("bare", rows);
    }

    /** The text is laid out whole inside its view: no line wider than the view, none below it. */
    private static void fits(TextView text) {
        // Space left for text once the total padding on both sides is removed; for example, a 200
        // px view with 16 px on each side leaves 184.
        int width = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
        for (int i = 0; i < text.getLayout().getLineCount(); i++) {
            // Any laid-out line wider than that space means the text overflows sideways.
            assertTrue(text.getText() + " is cut", text.getLayout().getLineWidth(i) <= width);
        }
        // A layout taller than the inner height means the last lines fall below the view.
        assertTrue(text.getText() + " is cut", text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
    }

    /** Scrolls the page to its end, as the user does, and tells whether the row named text shows. */
    private boolean reachable(RecyclerView list, String text) throws Exception {
        ((ViewGroup) list.getParent().getParent()).scrollTo(0, 100000);
        // Gives the scroll time to take effect before the rows are searched.
        app.run(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
                // True only if some part of the matching row is visible in the window after the
                // scroll; a row that is laid out but off screen gives false.
                return row.getGlobalVisibleRect(new Rect());
            }
        }
        // No child of the list shows the text, so the row was not reached.
        return false;
    }

    @Test
    public void theEarnGridShowsEachRewardWholeAndEveryHistoryRowCanBeReached() throws Exception {
        JSONObject data = new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', valueDto: {contributionValue: 37}}},"
                + "'GET /user/account/wlReward/intro': {data: {memo: '微力越高，挖宝分得越多', list: [{rewardName: '每日登录', rewardDesc: '每天首次登录', rewardSingle: 2},"
                + "{rewardName: '阅读文章', rewardDesc: '阅读满15秒', rewardSingle: 1}, {rewardName: '邀请好友', rewardDesc: '好友注册成功', rewardSingle: 10}]}}}");
        data.put("GET /user/contribution/income", history(1, 10));
        app = new AppRun(data);
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> CommonUtils.getCurrentUser() != null);
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        main.findViewById(R.id.pw_contribute).performClick();
        app.run(100);
        app.settle();

        Activity improve = app.current();
        assertTrue(improve instanceof ImproveValueActivity);
        assertEquals("微力越高，挖宝分得越多", ((TextView) improve.findViewById(R.id.weili_desc)).getText().toString());
        RecyclerView grid = improve.findViewById(R.id.improve_recyclerView);
        // One cell for each reward in the intro answer: three.
        assertEquals(3, grid.getChildCount());
        View invite = grid.getChildAt(2);
        assertEquals("邀请好友", ((TextView) invite.findViewById(R.id.title)).getText().toString());
        // rewardSingle 10 is shown as +10 微力.
        assertEquals("+10 微力", ((TextView) invite.findViewById(R.id.action)).getText().toString());
        for (int i = 0; i < grid.getChildCount(); i++) {
            fits(grid.getChildAt(i).findViewById(R.id.title));
            fits(grid.getChildAt(i).findViewById(R.id.desc));
            fits(grid.getChildAt(i).findViewById(R.id.action));
        }

        RecyclerView history = improve.findViewById(R.id.contribute_incone_recyclerView);
        assertTrue(reachable(history, "记录10"));
        // A second page of three rows is put into the same answer object before get_more is
        // pressed.
        data.put("GET /user/contribution/income", history(11, 13));
        improve.findViewById(R.id.get_more).performClick();
        app.settle();
        assertTrue(app.request("GET", "/user/contribution/income").query.contains("pageIndex=2"));
        assertTrue(reachable(history, "记录13"));
        // After the second page the load-more button reads no_more.
        assertEquals(improve.getString(R.string.no_more), ((TextView) improve.findViewById(R.id.get_more)).getText().toString());
    }
}
