/*
 * Browses the mall through MainActivity using Mall's helpers over mall.json plus each test's own
 * answers. The first test scrolls the home feed so its album rows are bound, opens the 商城 tab's 收藏
 * list, removes one saved product and checks the DELETE query and the list that answers next. The
 * second walks from the mall feed into a product, its 搭配中心 and a topic list whose row is bound a
 * second time, then backs out to the 分类 tab and opens a brand mall. Each test builds its own
 * AppRun, and close releases it.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valdara.AppRun;
import org.valdara.R;

/** Browsing the mall from the 商城 and 分类 tabs, and the saved (收藏) products. */
@RunWith(RobolectricTestRunner.class)
public class MallBrowseTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /**
     * The 收藏 list answers (again, after a removal) while album rows are in the home feed: their
     * player's ProgressBar is @id/loading too, and MainActivity must still find its loading overlay.
     */
    @Test
    public void withAlbumRowsInTheFeedTheSavedListLoadsAndASavedProductIsRemoved() throws Exception {
        // Two saved products answer the first 收藏 list call, and DELETE answers with empty data.
        JSONObject data = Mall.data("{'POST /store/app/collect/list': {bare: {total: 2, list: ["
                + "{id: 301, appName: '收藏的台灯', productCode: 'P301', clientType: 3}, {id: 302, appName: '收藏的水杯', productCode: 'P302', clientType: 3}]}},"
                + "'DELETE /store/app/collect': {data: {}}}");
        app = new AppRun(data);
        MainActivity main = Mall.launch(app);
        RecyclerView feed = main.findViewById(R.id.list_view);
        // Scrolls the feed down by its own height so the album rows from mall.json are bound; the
        // 数码新品评测 check shows they are, before the 收藏 list is opened.
        feed.scrollBy(0, feed.getHeight());
        app.settle();
        assertTrue(app.screen().contains("数码新品评测"));

        Mall.tab(app, 1);
        Mall.tap(app, "收藏");
        assertTrue(app.screen().contains("收藏的台灯\n"));
        // The list request's categoryId is compared as the exact string the 收藏 page sends.
        assertEquals("46,77", new JSONObject(app.request("POST", "/store/app/collect/list").body).getString("categoryId"));

        // The answer is replaced before the removal so the list that comes after it is expected to
        // hold only product 302.
        data.put("POST /store/app/collect/list", new JSONObject("{bare: {total: 1, list: [{id: 302, appName: '收藏的水杯', productCode: 'P302', clientType: 3}]}}"));
        ((View) Mall.shown(app, "收藏的台灯").getParent()).findViewById(R.id.isCollect1).performClick();
        app.settle();
        // The removal sends the token, the saved entry's id 301 and its clientType 3 in the query
        // string.
        assertEquals("userToken=tok1&storeApplicationId=301&clientType=3", app.request("DELETE", "/store/app/collect").query);
        assertFalse(app.screen().contains("收藏的台灯"));
        assertTrue(app.screen().contains("收藏的水杯"));
        // The removal leaves MainActivity in front.
        assertTrue(app.current() instanceof MainActivity);
    }

    /** The feed, a product's 搭配中心 (shown with its pairs, no group buy needed), a brand from 分类. */
    @Test
    public void theMallTabShowsItsFeedAndAProductsPairsAndACategoryOpensItsBrandMall() throws Exception {
        // Product content with one paired product (so pair_part shows), one paired topic 901,
        // three topic products (204 with no price, 205 with official ¥99 and PLUS ¥79, 206 with
        // plusDeduction 5), a 分类 category, its brand child 701 with topicFlag 1, and that brand's
        // selection.
        app = new AppRun(Mall.data("{'POST /store/mall/product/content': {data: {appCollection: 0, productPairedList: ["
                + "{id: 203, appName: '双肩背包', productCode: 'P203', clientType: 3}]}},"
                + "'POST /store/mall/paired/topic': {data: [{topicId: 901, topicLabel: '办公搭配'}]},"
                + "'POST /store/mall/topic/product': {data: [{id: 204, appName: '智能手环', productCode: 'P204', clientType: 3},"
                + "{id: 205, appName: '保温饭盒', productCode: 'P205', priceLow: '59', priceSystem: {officialPrice: '99', plusPrice: '79'}},"
                + "{id: 206, appName: '折叠水杯', productCode: 'P206', priceLow: '29', plusDeduction: 5}]},"
                + "'POST /store/category/child/info': {data: [{categoryId: 501, categoryName: '手机数码', tab: 'BP_501', topicCategoryType: 11}]},"
                + "'POST /store/category/child/all': {data: [{id: 601, name: '热门品牌', tab: 'BP_601', children: ["
                + "{id: 701, name: '华为', imgUrl: 'IMG', tab: 'BP_701', topicFlag: 1}]}]},"
                + "'POST /store/mall/brand/topic/selection': {data: {title: '华为精选', subTitle: '旗舰推荐', list: [{id: 204, appName: '智能手环', productCode: 'P204', clientType: 3}]}}}"));
        Mall.launch(app);

        Mall.tab(app, 1);
        // Scrolls the list holding 本周精选 down a screenful so 保温杯Pro from mall.json is on screen.
        Mall.scroll(app, "本周精选");
        String mall = app.screen();
        assertTrue(mall, mall.contains("保温杯Pro\n  ¥79\n"));

        Mall.tap(app, "保温杯Pro");
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.pair_part).getVisibility());
        Mall.tap(app, "搭配中心 >");
        assertTrue(app.current() instanceof TogetherCenterActivity);
        assertTrue(app.screen().contains("办公搭配\n"));
        // P201 is not in this test's answers, so it comes from mall.json's product.
        assertEquals("P201", new JSONObject(app.request("POST", "/store/mall/paired/topic").body).getString("productCode"));
        assertEquals(901, new JSONObject(app.request("POST", "/store/mall/topic/product").body).getInt("topicId"));
        // 保温饭盒's row (PLUS price, official ¥99 struck through) is bound again for 折叠水杯, as a
        // list that recycles rows does: no official price, and its PLUS抵5 shows.
        View row = Mall.row(app, "保温饭盒");
        // Binding 保温饭盒's holder at 折叠水杯's position reuses a row that had shown an official price;
        // the checks below fail if binding leaves office_price visible or plus_deduce hidden.
        RecyclerView topic = (RecyclerView) row.getParent();
        topic.getAdapter().bindViewHolder(topic.getChildViewHolder(row), topic.getChildAdapterPosition(Mall.row(app, "折叠水杯")));
        app.settle();
        assertEquals(View.GONE, row.findViewById(R.id.office_price).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.plus_deduce).getVisibility());
        // Two backs: one leaves TogetherCenterActivity, the next leaves the product screen for
        // MainActivity.
        app.current().onBackPressed();
        app.current().onBackPressed();
        app.settle();

        Mall.tab(app, 2);
        Mall.tap(app, "华为");
        // The screen text is the failure message, showing where the tap led instead.
        assertTrue(app.screen(), app.current() instanceof ClassifyMallActivity);
        String brand = app.screen();
        assertTrue(brand, brand.contains("华为精选\n"));
        assertTrue(brand.contains("智能手环\n"));
        // 701 is the id of the 华为 child in the category answer.
        assertEquals(701, new JSONObject(app.request("POST", "/store/mall/brand/topic/selection").body).getInt("brandId"));
    }
}
