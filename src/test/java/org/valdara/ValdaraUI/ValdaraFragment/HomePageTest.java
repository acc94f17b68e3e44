/*
 * Checks the home tab against served store replies. The channels in the subscribe reply become the
 * top tabs, and the first channel shows the announcements and a fixed slogan. Another channel's
 * feed is fetched by its column id, and a feed row opens its album, which fetches its detail by
 * album id. The second test serves a flash-sale topic plate and checks the product card text.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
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
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.stub.BackendServer;

/** The home tab's channels and their feeds. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aSecondChannelShowsItsFeedAndAFeedRowOpensItsAlbum() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /store/album/column/subscribe': {data: {subscribe: [{id: 11, columnName: '推荐', positionKey: 'HOME_RECOMMEND'},"
                + " {id: 12, columnName: '热门', positionKey: 'HOME_HOT'}, {id: 13, columnName: '深度', positionKey: 'HOME_DEEP'}]}},"
                + "'GET /store/announcement': {data: {list: [{id: 32, albumName: '新品'}, {id: 31, albumName: '双十一预售开启', albumLabel: '活动'}]}},"
                + "'POST /store/information/flow/list': {data: {list: [{id: 42, albumName: '数码新品评测', albumLabel: '数码', displayMode: 1}]}},"
                + "'GET /store/album/detail': {bare: {id: 42, albumName: '数码新品评测', albumLabel: '数码', userToken: 'tok9'}}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        assertNotNull(Shown.text(main.getWindow().getDecorView(), "品质生活管家，让您生活更美好"));
        assertNotNull(Shown.text(main.getWindow().getDecorView(), "新品"));
        // The announcement without an albumLabel must not leave a literal "null" anywhere on
        // screen.
        assertNull(Shown.text(main.getWindow().getDecorView(), "null"));

        TabLayout channels = main.findViewById(R.id.top_tab_layout);
        ((View) channels.getTabAt(1).getCustomView().getParent()).performClick();
        app.run(500);

        View home = main.getWindow().getDecorView();
        assertNotNull(Shown.text(home, "热门"));
        // The slogan belongs only to the first channel's page.
        assertNull(Shown.text(home, "品质生活管家，让您生活更美好"));
        TextView row = Shown.text(home, "数码新品评测");
        boolean hotFeedAsked = false;
        // Feed requests can be recorded for several channels, so every one is scanned; the check
        // passes if any of them carried columnId 12.
        for (BackendServer.Recorded request : app.server.requests()) {
            if (request.path.equals("/store/information/flow/list")) {
                hotFeedAsked |= new JSONObject(request.body).getInt("columnId") == 12;
            }
        }
        assertTrue(hotFeedAsked);

        row.performClick();
        Activity album = app.run(500);
        assertTrue(album instanceof AlbumDetailActivity);
        app.until(() -> app.request("GET", "/store/album/detail") != null);
        // The album screen asks for its detail with exactly albumId=42, the id of the tapped row.
        assertEquals("albumId=42", app.request("GET", "/store/album/detail").query);
        app.settle();
        assertNotNull(Shown.text(album.getWindow().getDecorView(), "数码新品评测"));
    }

    @Test
    public void aFlashSaleTopicWithoutItsOwnSessionShowsItsProduct() throws Exception {
        // A topic of data type 5 whose coverAppInfo carries secKillInfo.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /store/album/column/subscribe': {data: {subscribe: [{id: 11, columnName: '推荐', positionKey: 'HOME_RECOMMEND'},"
                + " {id: 12, columnName: '热门', positionKey: 'HOME_HOT'}]}},"
                + "'POST /store/column/topic/plate': {data: {list: [{id: 51, title: '限时秒杀', topicDataType: 5,"
                + " coverAppInfo: {id: 77, appName: '蓝牙耳机', secKillInfo: {secKillPriceShow: '99', officialPriceShow: '199', productModel: 'X1'}}}]}}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();

        View home = main.getWindow().getDecorView();
        // The card joins appName and productModel with a space and prefixes the kill price with ¥.
        assertNotNull(Shown.text(home, "蓝牙耳机 X1"));
        assertNotNull(Shown.textInTree(home, "¥99"));
    }
}
