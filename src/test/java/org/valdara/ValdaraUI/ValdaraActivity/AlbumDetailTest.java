/*
 * Drives the app from its launcher through a tap on a home feed row into the album screen, with
 * every server answer taken from the JSON map given to AppRun. Following the author must send a
 * request pairing the signed-in token with the album's own userToken and flip the follow button's
 * text. Finishing the page load must start the reading-reward check for album 42, whose claim may
 * only go out once the viewTime of 15 seconds has passed.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.valdara.ValdaraUtils.CommonUtils;

/** An album opened from a home feed row: following its author and the reading reward. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void followingTheAuthorIsSentAndFifteenSecondsOfReadingClaimTheReward() throws Exception {
        // Each key names a request by method and path. The album detail's userToken tok9 is the
        // author whose overview fills the follow row and whose token the follow request must
        // carry.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /store/album/column/subscribe': {data: {subscribe: [{id: 11, columnName: '推荐', positionKey: 'HOME_RECOMMEND'}]}},"
                + "'POST /store/information/flow/list': {data: {list: [{id: 42, albumName: '数码新品评测', albumLabel: '数码', displayMode: 1}]}},"
                + "'GET /store/album/detail': {bare: {id: 42, albumName: '数码新品评测', albumLabel: '数码',"
                + " albumDetails: '<p>第一款是降噪耳机。</p>', userToken: 'tok9', createTimestamp: 1700000000000}},"
                + "'GET /user/follow/overview': {data: {userToken: 'tok9', nickName: '阿花', followStatus: 0}},"
                + "'POST /user/follow/add': {data: 2},"
                + "'GET /user/view/reward/show': {data: {reward: 1, viewTime: 15}},"
                + "'POST /user/view/reward': {data: {num: 3}}}"));
        // Set before launch so the app starts signed in as tok1, the token the follow request is
        // checked to send.
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        Shown.text(main.getWindow().getDecorView(), "数码新品评测").performClick();
        Activity album = app.run(500);
        assertTrue(album instanceof AlbumDetailActivity);
        app.settle();

        TextView follow = album.findViewById(R.id.concern);
        assertNotNull(Shown.text(album.getWindow().getDecorView(), "阿花"));
        // The overview answer has followStatus 0, so the button starts with the unconcern text.
        assertEquals(album.getString(R.string.unconcern), follow.getText().toString().trim());
        follow.performClick();
        // Waits for the follow request to be recorded before its body is read.
        app.until(() -> app.request("POST", "/user/follow/add") != null);
        JSONObject followed = new JSONObject(app.request("POST", "/user/follow/add").body);
        assertEquals("tok1", followed.getString("userToken"));
        assertEquals("tok9", followed.getString("followUserToken"));
        app.settle();
        assertEquals(album.getString(R.string.concerned), follow.getText().toString().trim());

        // The WebView reports the album's text loaded, as it does on a device.
        WebView content = album.findViewById(R.id.album_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("第一款是降噪耳机"));
        shadowOf(content).getWebViewClient().onPageFinished(content, null);
        // The finished page starts the reward check, whose query must name the album's id 42.
        app.until(() -> app.request("GET", "/user/view/reward/show") != null);
        assertTrue(app.request("GET", "/user/view/reward/show").query.contains("resourceId=42"));
        // The show answer sets viewTime 15, so 14 s in no claim may have been posted; 1.5 s more
        // passes 15 s and the claim must follow.
        app.run(14000);
        assertNull(app.request("POST", "/user/view/reward"));
        app.run(1500);
        app.until(() -> app.request("POST", "/user/view/reward") != null);
        JSONObject claimed = new JSONObject(app.request("POST", "/user/view/reward").body);
        assertEquals(42, claimed.getInt("resourceId"));
        app.settle();
        // The claim answer's num 3 is shown with a plus sign.
        assertEquals("+3", ((TextView) album.findViewById(R.id.reward)).getText().toString());
    }
}
