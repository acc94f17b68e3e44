/*
 * Tests product reviews through the mall screens, each test building its AppRun from Mall.data
 * with its own canned endpoints. Navigation goes through Mall's tab, scroll, tap and row helpers.
 * One test writes a review from an order. One likes, replies to and reports the shared COMMENT
 * review. One opens the all-reviews list when the list answer has no tagList. Assertions read back
 * request bodies the app sent, the visible text and the toasts shown.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;

/** Reviews: one written from an order, one liked, replied to and reported. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    /**
     * One review, id 41 with likeCount 3. The same JSON is served by the product content, the
     * comment list and the comment detail endpoints, so every screen shows the same row.
     */
    private static final String COMMENT = "{id: 41, star: 5, content: '保温效果很好，推荐', productModel: '白色 500ml', likeCount: 3, likeStatus: 0,"
            + " createTimestamp: 1714800000000, userInfo: {nickName: '小王', headerPic: ''}}";

    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void aReviewIsWrittenForADeliveredOrder() throws Exception {
        // The single order is served with commentBtn 1, and the test then finds and taps 去评价 on
        // it.
        app = new AppRun(Mall.data("{'POST /wallet/product/order/list': {data: {total: 1, list: [{orderNo: 'ORD3002', productName: '蓝牙耳机X',"
                + " productModel: '黑色 标准版', orderStatus: 1, productNumber: 1, price: '179', productPriceShow: '199', productLogo: '', commentBtn: 1}]}},"
                + "'POST /store/app/comment/save': {data: 88},"
                + "'POST /wallet/product/order/comment/complete/list': {data: {orderList1: [], orderList2: []}}}"));
        MainActivity main = Mall.launch(app);
        // The head view in the home pager opens the drawer that lists 我的订单; run(500) lets it open.
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        Mall.tap(app, "我的订单");
        Mall.tap(app, "去评价");
        // The rating view's children are the stars: clicking child index 3 gives star 4 in the
        // saved body.
        GoodsCommentActivity write = (GoodsCommentActivity) app.current();
        ((ViewGroup) write.findViewById(R.id.total_rating)).getChildAt(3).performClick();
        ((TextView) write.findViewById(R.id.content)).setText("音质不错，续航长");
        Mall.tap(app, "提交");
        JSONObject saved = new JSONObject(app.request("POST", "/store/app/comment/save").body);
        // Joining orderNo, star and content into one string checks all three in a single assert.
        assertEquals("ORD3002 4 音质不错，续航长", saved.getString("orderNo") + " " + saved.getInt("star") + " " + saved.getString("content"));
        assertTrue(app.current() instanceof GoodsCommentResultActivity);
        assertTrue(app.screen().contains("评价成功，感谢你的分享\n"));
    }

    @Test
    public void aReviewIsLikedAndRepliedToAndAReportNeedsAReason() throws Exception {
        app = new AppRun(Mall.data("{'POST /store/mall/product/content': {data: {appCollection: 0, productComment: {commentCount: 1, goodRate: 96,"
                + " tagList: [], commentList: [" + COMMENT + "]}}},"
                + "'POST /store/app/comment/list': {data: {goodRate: 96, tagList: [{code: 0, name: '全部'}], commentList: [" + COMMENT + "]}},"
                + "'POST /store/app/comment/like': {data: 4},"
                + "'POST /store/app/comment/detail': {data: {productCommentInfo: " + COMMENT + ", productInfo: {appName: '保温杯Pro', appId: 201},"
                + " productCommentReplyInfo: {commentCount: 0, productCommentReplyList: []}}},"
                + "'POST /store/app/comment/reply': {data: {}},"
                + "'GET /store/app/comment/report/enum': {data: {list: [{code: 1, name: '广告营销'}, {code: 3, name: '虚假评价'}]}},"
                + "'POST /store/app/comment/report': {data: {}}}"));
        Mall.launch(app);
        // Tab 1, scrolled to 本周精选, shows the product the test opens.
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        Mall.tap(app, "查看全部 >");
        // The goodrate_ly view on the reviewer's row sends the like.
        Mall.row(app, "小王").findViewById(R.id.goodrate_ly).performClick();
        app.settle();
        // The like body carries commentId 41 from COMMENT.
        assertEquals(41, new JSONObject(app.request("POST", "/store/app/comment/like").body).getInt("commentId"));
        // The row now shows 4, which is both the like answer and likeCount 3 plus one.
        assertEquals("4", ((TextView) Mall.row(app, "小王").findViewById(R.id.like_count)).getText().toString());

        // Tapping the review text opens its detail screen.
        Mall.tap(app, "保温效果很好，推荐");
        GoodsCommentDetailActivity detail = (GoodsCommentDetailActivity) app.current();
        detail.findViewById(R.id.reply).performClick();
        app.settle();
        ((TextView) app.current().findViewById(R.id.et_content)).setText("同感，很保温");
        // The reply input and submit are found on the screen current after reply is tapped.
        app.current().findViewById(R.id.tv_submit).performClick();
        app.settle();
        // The exact string fixes the key order and checks userToken tok1, commentId 41 and the
        // typed text together.
        assertEquals("{\"userToken\":\"tok1\",\"commentId\":41,\"content\":\"同感，很保温\"}", app.request("POST", "/store/app/comment/reply").body);
        assertTrue(ShadowToast.showedToast("评论成功"));

        detail.findViewById(R.id.report).performClick();
        app.settle();
        // Submitting before any reason is picked only toasts, so no report request is sent and the
        // lookup gives null.
        Mall.tap(app, "提交");
        assertTrue(ShadowToast.showedToast("请选择举报原因"));
        assertNull(app.request("POST", "/store/app/comment/report"));
        Mall.tap(app, "虚假评价");
        Mall.tap(app, "提交");
        // Picking 虚假评价 sends its code 3 from the report enum, with commentId 41.
        JSONObject report = new JSONObject(app.request("POST", "/store/app/comment/report").body);
        assertEquals("3 41", report.getInt("code") + " " + report.getInt("commentId"));
        assertTrue(ShadowToast.showedToast("举报成功"));
        // A successful report leaves the user on the detail screen.
        assertEquals(detail, app.current());
    }

    @Test
    public void allReviewsShowWhenTheListHasNoTags() throws Exception {
        // Unlike the test above, the comment list answer has no tagList key at all, yet the review
        // text still shows.
        app = new AppRun(Mall.data("{'POST /store/mall/product/content': {data: {appCollection: 0, productComment: {commentCount: 1, goodRate: 96,"
                + " tagList: [], commentList: [" + COMMENT + "]}}},"
                + "'POST /store/app/comment/list': {data: {goodRate: 96, commentList: [" + COMMENT + "]}}}"));
        Mall.launch(app);
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        Mall.tap(app, "查看全部 >");
        assertTrue(app.current() instanceof GoodsAllCommentActivity);
        assertTrue(app.screen().contains("  保温效果很好，推荐\n"));
    }
}
