/*
 * Opens the channel editor from the home tab, where the subscribe answer lists 推荐 (editable 0), 热门
 * and 深度 as subscribed and 数码 as not. In edit mode a tap on the fixed 推荐 must change nothing. The
 * × on 热门 moves it out, and a tap on 数码 moves it in with a × of its own. 完成 then posts the new
 * list, and the channels are fetched again.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/** Managing the home channels from the home tab's 频道 button. */
@RunWith(RobolectricTestRunner.class)
public class ChannelViewTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aChannelRemovedAndOneAddedAreSavedWhileTheFixedOneStays() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /store/album/column/subscribe': {data: {subscribe: [{id: 11, columnName: '推荐', positionKey: 'HOME_RECOMMEND', editable: 0},"
                + " {id: 12, columnName: '热门', positionKey: 'HOME_HOT', editable: 1}, {id: 13, columnName: '深度', positionKey: 'HOME_DEEP', editable: 1}],"
                + " unsubscribe: [{id: 14, columnName: '数码', positionKey: 'HOME_DIGITAL'}]}},"
                + "'POST /store/album/column/subscribe': {data: null}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        // The home tab's more button opens the channel editor.
        main.findViewById(R.id.more).performClick();
        Activity channels = app.run(500);
        assertTrue(channels instanceof ChannelViewActivity);
        app.settle();
        View screen = channels.findViewById(R.id.channelView);

        for (String tap : new String[] {"编辑", "推荐", "热门 ×", "数码"}) {
            Shown.text(screen, tap).performClick();
            app.run(100);
        }
        // After the taps, 热门 reads without a × and 数码 with one, showing the two have swapped
        // sides.
        assertNotNull(Shown.text(screen, "热门"));
        assertNotNull(Shown.text(screen, "数码 ×"));
        Shown.text(screen, "完成").performClick();

        app.until(() -> app.request("POST", "/store/album/column/subscribe") != null);
        JSONObject saved = new JSONObject(app.request("POST", "/store/album/column/subscribe").body);
        assertEquals("tok1", saved.getString("userToken"));
        // The saved ids keep the list's order: 11 stays first, 12 is dropped, and the added 14
        // follows 13.
        assertEquals("[11,13,14]", saved.getJSONArray("channels").toString());
        // The save's position in the record lets the wait look only at later requests, so the
        // reload must be a new GET of the channel list.
        int save = app.server.requests().indexOf(app.request("POST", "/store/album/column/subscribe"));
        app.until(() -> app.server.requests().subList(save, app.server.requests().size()).stream()
                .anyMatch(r -> r.method.equals("GET") && r.path.equals("/store/album/column/subscribe")));
    }
}
