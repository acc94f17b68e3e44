/*
 * Drives the app from launch through the fifth bottom tab into FeedbackActivity, using answers
 * keyed by method and path, and checks that the personal and platform figures are both correct and
 * visibly drawn. The same JSON object handed to AppRun is changed afterwards, and the title-bar
 * refresh is expected to fetch the new answer and redraw the lists. Finally the withdraw button is
 * tried with a profile whose vertify is false.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** 平台回馈 from the 挖宝 tab, for a user who has not verified their identity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** The figure shown in a grid cell, once drawn the text stands out from what is behind it. */
    private static String readable(RecyclerView grid, int cell) {
        TextView value = grid.getChildAt(cell).findViewById(R.id.value);
        View root = value.getRootView();
        // Draws the whole window into an offscreen bitmap; the class runs in native graphics mode
        // so that drawing paints real pixels instead of leaving the bitmap blank.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        Rect rect = new Rect();
        // Window coordinates of the visible part of the value; if the cell were off screen the
        // rectangle would hold no pixels, the set would stay empty and the check below would fail.
        value.getGlobalVisibleRect(rect);
        Set<Integer> colors = new HashSet<>();
        for (int x = rect.left; x < rect.right; x++) {
            for (int y = rect.top; y < rect.bottom; y++) {
                colors.add(screen.getPixel(x, y));
            }
        }
        // A single colour across the value's area means the glyphs match what lies behind them, or
        // nothing was drawn, so the figure counts as unseen; two or more colours pass.
        assertTrue(value.getText() + " can't be seen", colors.size() > 1);
        return value.getText().toString();
    }

    @Test
    public void theFiguresShowRefreshReloadsThemAndAnUnverifiedUserCantWithdraw() throws Exception {
        JSONObject data = new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', vertify: false}},"
                + "'GET /user/feedback-native': {data: {'personal-data': [{title: '我的回馈', value: 12.5}, {title: '可提现', value: 8.25}],"
                + "'plantform-data': [{title: '平台总回馈', value: 100000}, {title: '参与人数', value: 3200}]}}}");
        app = new AppRun(data);
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> CommonUtils.getCurrentUser() != null);
        ((View) ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).getCustomView().getParent()).performClick();
        app.run(500);
        main.findViewById(R.id.ly_feedback).performClick();
        app.run(100);
        app.settle();

        Activity feedback = app.current();
        assertTrue(feedback instanceof FeedbackActivity);
        RecyclerView person = feedback.findViewById(R.id.person_data_list);
        RecyclerView platform = feedback.findViewById(R.id.platform_data_list);
        // 12.5 and 8.25 keep their decimals while 100000 and 3200 show as whole numbers, so each
        // figure keeps the form it had in the answer.
        assertEquals("12.5", readable(person, 0));
        assertEquals("8.25", readable(person, 1));
        assertEquals("100000", readable(platform, 0));
        assertEquals("3200", readable(platform, 1));
        // Removing the userToken= prefix leaves exactly tok1 only if the query carries the token
        // and no other parameter.
        assertEquals("tok1", app.request("GET", "/user/feedback-native").query.replace("userToken=", ""));

        // The new answer has one personal entry and an empty platform list, and it is put into the
        // object the app was started with before the refresh button is pressed.
        data.put("GET /user/feedback-native", new JSONObject("{data: {'personal-data': [{title: '我的回馈', value: 13}], 'plantform-data': []}}"));
        feedback.findViewById(R.id.title_right).performClick();
        app.settle();
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        // One row, not two: the refresh replaces the earlier entries instead of adding to them.
        assertEquals(1, person.getChildCount());
        assertEquals("13", readable(person, 0));

        feedback.findViewById(R.id.deposit).performClick();
        app.run(100);
        // With vertify false the withdraw tap ends in this toast, and the feedback screen stays
        // current, so no withdraw screen opened.
        assertEquals("需要实名认证才能提现", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() == feedback);
    }
}
