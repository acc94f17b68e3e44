/*
 * Opens the product 保温杯Pro from the mall's second tab and checks its detail screen: which product
 * the info request asked for, the text of a chosen config, and the favourite request. A second
 * test answers the price list with an empty list and checks that sharing does not leave the detail
 * screen. The Mall helpers do the launching, scrolling and tapping by visible text.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;

/** A product's detail from the 商城 tab, a config chosen, the product saved as favourite. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aConfigIsChosenAndTheProductIsSavedAsFavourite() throws Exception {
        app = new AppRun(Mall.data("{'PUT /store/app/collect': {bare: {code: 200}},"
                + "'GET /store/app/collect/status': {bare: {appCollection: 1, appCollectNumber: 13}}}"));
        Mall.launch(app);
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        GoodsDetailActivity detail = (GoodsDetailActivity) app.current();
        // replaceAll cuts the query at its first &, so this checks that appId=201 is the first
        // parameter, whatever follows it.
        assertEquals("appId=201", app.request("GET", "/store/mall/product/info").query.replaceAll("&.*", ""));

        Mall.tap(app, "选择 >");
        Mall.tap(app, "黑色 750ml");
        Mall.tap(app, "确定");
        // The chosen config and the default quantity of 1 are joined into one line: 黑色 750ml, then
        // 数量 1.
        assertEquals("黑色 750ml,数量 1", ((TextView) detail.findViewById(R.id.config_info)).getText().toString());

        Mall.tap(app, "收藏");
        // The favourite request body carries the product id 201 and the signed-in token tok1.
        JSONObject collect = new JSONObject(app.request("PUT", "/store/app/collect").body);
        assertEquals(201, collect.getInt("storeApplicationId"));
        assertEquals("tok1", collect.getString("userToken"));
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.to_collect)));
    }

    @Test
    public void shareWithNoConfigsLeavesTheDetailOpen() throws Exception {
        app = new AppRun(Mall.data("{'POST /wallet/product/price/list': {data: []}}"));
        Mall.launch(app);
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        GoodsDetailActivity detail = (GoodsDetailActivity) app.current();

        Mall.tap(app, "分享");
        // With no configs in the price list, tapping 分享 keeps the same GoodsDetailActivity as the
        // current screen.
        assertEquals(detail, app.current());
    }
}
