/*
 * Drives the map screens end to end through AppRun, which answers the sign-in and task calls in
 * USER plus each test's own entries. openMap launches the app, opens the 挖宝 tab and taps the
 * 领取位置红包 ball to reach MapActivity. Along the way it catches the reply Messenger that the location
 * client expects fixes on. The tests then feed a location fix, publish a task, rebuild the
 * activity from saved state, and page through lists. Each checks both the screens and the request
 * bodies the server recorded.
 */
package org.valdara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.APSService;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 * The location red packets, from the 挖宝 tab's 领取位置红包 ball. AMap's location service
 * can't run here: the app's AMap client binds a Messenger that keeps the client's reply address,
 * and a fix goes back to it as the service sends one.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Left open on purpose: each test appends its own entries plus the closing brace, so together
     * the two strings form one JSON object.
     */
    private static final String USER = "{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', vertify: true}},"
            + "'POST /task/allocation': {data: {vee: [], thirdparty: []}},";
    private AppRun app;
    /** Where AMap's location service answers the app's location client. */
    private final List<Messenger> locationClients = new ArrayList<>();

    /**
     * app is set only in openMap, which every test calls first.
     */
    @After
    public void close() {
        app.close();
    }

    /** Launcher, 挖宝 tab, 领取位置红包: the map, its location client bound to the service. */
    private Activity openMap(String data) throws Exception {
        app = new AppRun(new JSONObject(USER + data));
        // Every message that carries a replyTo is recorded. The newest one recorded is where the
        // fix is sent later.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.replyTo != null) {
                    locationClients.add(message.replyTo);
                }
            }
        });
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), APSService.class);
        // Binding APSService now returns this handler's binder, so the app's location client talks
        // to the handler.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.getBinder());
        // Set to match the userToken in the USER answer.
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> CommonUtils.getCurrentUser() != null);
        ((View) ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(4).getCustomView().getParent()).performClick();
        View balls = main.findViewById(R.id.float_view1);
        // The ball appears only after loading, so the test waits for its text before tapping the
        // text's parent.
        app.until(() -> Shown.textInTree(balls, "领取位置红包") != null);
        ((View) Shown.textInTree(balls, "领取位置红包").getParent()).performClick();
        app.run(500);
        assertTrue(app.current() instanceof MapActivity);
        return app.current();
    }

    /** Taps the visible text in the latest dialog. */
    private void tapInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Shown.textInTree(dialog.getWindow().getDecorView(), text).performClick();
        app.run(100);
    }

    @Test
    public void aLocationFixAsksThePartnerAndThePacketsNearbyAndThePartnerPageAndRecordsOpen() throws Exception {
        Activity map = openMap("'POST /user-task/city-partner-info': {data: {userToken: 'cp1', nickName: '城市合伙人老陈'}},"
                + "'POST /user-task/position-list-security': {data: {radius: 3000, list: [{taskId: 601, taskName: '福田开业红包', showPic: 1, latitude: 22.544, longitude: 114.058}]}},"
                + "'POST /user-task/user-collect-records-security': {data: {totalValue: 3.5, maxValue: 2.0, currencyDesc: '元', list: [{taskId: 401, taskName: '新店开业红包', collectTimeStamp: 1714550400000}]}}}");
        // A fix can only be sent once the location client has bound and sent a message carrying
        // its reply address.
        app.until(() -> !locationClients.isEmpty());

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(22.543);
        fix.setLongitude(114.057);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("福田区");
        fix.setAdCode("440304");
        // The reply carries what = 1 and the AMapLocation under the key "loc". The assertions
        // below show the app accepted it.
        Message answer = Message.obtain(null, 1);
        answer.setData(new Bundle());
        answer.getData().putParcelable("loc", fix);
        // Sent to the newest reply address, in case the client bound more than once.
        locationClients.get(locationClients.size() - 1).send(answer);
        // Waits for the nearby-packets request, then settles so that both its answer and the
        // partner answer are shown.
        app.until(() -> app.request("POST", "/user-task/position-list-security") != null);
        app.settle();

        // The fix's adcode goes into the partner query. The fix's own coordinates, 22.543 and
        // 114.057, go into the nearby query rather than the packet's 22.544 and 114.058.
        assertEquals("440304", new JSONObject(app.request("POST", "/user-task/city-partner-info").body).getString("adcode"));
        JSONObject near = new JSONObject(app.request("POST", "/user-task/position-list-security").body);
        assertEquals(22.543, near.getDouble("latitude"), 0);
        assertEquals(114.057, near.getDouble("longitude"), 0);
        assertEquals("福田区", ((TextView) map.findViewById(R.id.district)).getText().toString());
        assertEquals("城市合伙人老陈", ((TextView) map.findViewById(R.id.nick_name)).getText().toString());

        map.findViewById(R.id.partner_info_container).performClick();
        app.run(100);
        Activity partner = app.current();
        assertTrue(partner instanceof CityPartnerInfoActivity);
        // The partner page builds its title from the fix's city and district: 深圳市 + 福田区 + 城市合伙人.
        assertEquals("深圳市福田区城市合伙人", ((TextView) partner.findViewById(R.id.district)).getText().toString());
        partner.findViewById(R.id.btn_back).performClick();
        app.run(100);

        // Back returns to the same map instance, whose records button then lists the collected
        // packet 新店开业红包.
        assertTrue(app.current() == map);
        map.findViewById(R.id.record).performClick();
        app.until(() -> Shown.textInTree(map.getWindow().getDecorView(), "新店开业红包") != null);
    }

    @Test
    public void aTaskIsPublishedFromTheBalanceAndAnEmptyPoolIsRefused() throws Exception {
        Activity map = openMap("'POST /user-task/task-type': {data: [{desc: '推广链接', list: [{desc: '查看网页', sceneKey: 'Type_View', requestType: 'WEB'}]}]},"
                + "'POST /user-task/currency-type-list': {data: [{currency: 11, minPeruserAmount: '0.1', minTotalAmount: '10'}]},"
                + "'POST /user-task/shendian-pay-preview': {data: {cny: 500.0, veet: 100, wp: 20}}, 'POST /user-task/upload': {data: {result: 0}}}");
        // Publish opens TaskPushActivity once the task-type and currency answers have settled.
        map.findViewById(R.id.publish).performClick();
        app.run(100);
        app.settle();
        Activity push = app.current();
        assertTrue(push instanceof TaskPushActivity);

        ((TextView) push.findViewById(R.id.task_title)).setText("开业红包");
        ((RichEditor) push.findViewById(R.id.content)).setHtml("<p>欢迎光临本店</p>");
        ((TextView) push.findViewById(R.id.btn_title)).setText("去看看");
        ((TextView) push.findViewById(R.id.task_content)).setText("https://shop.example/open");
        push.findViewById(R.id.start_time).performClick();
        // Confirming each time dialog accepts the time it offers.
        tapInDialog("确定");
        push.findViewById(R.id.end_time).performClick();
        tapInDialog("确定");
        ((TextView) push.findViewById(R.id.per_amount)).setText("1");
        ((TextView) push.findViewById(R.id.day_amount)).setText("10");
        push.findViewById(R.id.district_more).performClick();
        app.run(100);
        Activity region = app.current();
        assertTrue(region instanceof PositionSelectActivity);
        // area0 is the nationwide choice. It is shown as 全国 and sent as areaSupportType 0, as
        // asserted below.
        region.findViewById(R.id.area0).performClick();
        region.findViewById(R.id.confirm).performClick();
        app.run(100);
        assertTrue(app.current() == push);
        assertEquals("全国", ((TextView) push.findViewById(R.id.select_district)).getText().toString());

        push.findViewById(R.id.publish).performClick();
        app.run(100);
        // With the total left empty, publishing stops at a toast and no payment preview is
        // requested.
        assertEquals("总奖池金额为空", ShadowToast.getTextOfLatestToast());
        assertNull(app.request("POST", "/user-task/shendian-pay-preview"));

        ((TextView) push.findViewById(R.id.total_amount)).setText("100");
        push.findViewById(R.id.publish).performClick();
        app.settle();
        Dialog pay = ShadowDialog.getLatestDialog();
        // With a total of 100, publishing opens the payment choice. Picking ly_veepay leads to
        // payType 0 in the upload.
        assertTrue(pay instanceof PaySelectDialog);
        pay.findViewById(R.id.ly_veepay).performClick();
        pay.findViewById(R.id.confirm).performClick();
        app.settle();

        JSONObject task = new JSONObject(app.request("POST", "/user-task/upload").body);
        assertEquals("开业红包", task.getString("taskName"));
        assertEquals("Type_View", task.getString("sceneKey"));
        assertEquals("https://shop.example/open", task.getString("webPage"));
        // totalAmount is the 100 that was typed; currency is the 11 taken from the currency-type
        // answer.
        assertEquals(100, task.getDouble("totalAmount"), 0);
        assertEquals(11, task.getInt("currency"));
        assertEquals(0, task.getInt("payType"));
        assertEquals(0, task.getInt("areaSupportType"));
        assertNotNull(Shown.textInTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功发布任务"));
        tapInDialog("好的");
        // Dismissing the success dialog closes the publish screen and returns to the map.
        assertTrue(app.current() == map);
    }

    /** The screen turns: MapActivity is made anew from its saved state, then the user taps 刷新. */
    @Test
    public void theRefreshTabStillWorksAfterTheScreenTurns() throws Exception {
        Activity map = openMap("'POST /user-task/position-list-security': {data: {radius: 3000, list: []}}}");
        // Saves the map's state and builds a new MapActivity from it with the same intent, as a
        // screen rotation would.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(map, state);
        Activity turned = Robolectric.buildActivity(MapActivity.class, map.getIntent()).setup(state).get();
        app.run(500);

        turned.findViewById(R.id.refresh).performClick();
        app.run(100);
        // After the tap, the rebuilt activity's refresh label still reads 刷新.
        assertEquals("刷新", ((TextView) turned.findViewById(R.id.refresh_txt)).getText().toString());
    }

    /** 关联内容: a full page of apps with a short album list; pulling the list up asks for page 2. */
    @Test
    public void theContentSearchPagesOnThroughAFullPageOfApps() throws Exception {
        // Builds ten entries, ids 1 to 10, joined by commas, for example {id: 1, appName:
        // '耳机1'},{id: 2, appName: '耳机2'}. Ten is what this search treats as a full page.
        StringBuilder apps = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            apps.append(i > 1 ? "," : "").append("{id: ").append(i).append(", appName: '耳机").append(i).append("'}");
        }
        Activity map = openMap("'POST /user-task/task-type': {data: [{desc: '推广商品', list: [{desc: '查看商品', sceneKey: 'Type_App', requestType: 'APP'}]}]},"
                + "'GET /store/app/category/search': {data: {applist: [" + apps + "], albumList: [{id: 9, albumName: '耳机评测'}]}}}");
        map.findViewById(R.id.publish).performClick();
        app.run(100);
        app.settle();
        // task_content_tv on the publish screen opens the content search.
        app.current().findViewById(R.id.task_content_tv).performClick();
        app.run(100);
        Activity search = app.current();
        assertTrue(search instanceof ContentSearchActivity);

        ((TextView) search.findViewById(R.id.search_input)).setText("耳机");
        // right_text_view runs the search for the typed keyword.
        search.findViewById(R.id.right_text_view).performClick();
        app.settle();
        ((RecyclerView) search.findViewById(R.id.list_view)).scrollToPosition(9);
        app.run(100);
        pullUp(search.findViewById(R.id.swiper));
        app.settle();
        // The recorded search request's query asks for page 2.
        assertTrue(app.request("GET", "/store/app/category/search").query.contains("pageIndex=2"));
    }

    /** The user pulls the list up past its end. */
    private void pullUp(View layout) throws Exception {
        // Starts 10 pixels above the bottom centre. Each of five moves goes 100 pixels higher, 500
        // in all, at event times 10 ms apart, and the touch lifts at time 60.
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x, y - 500, 0));
        app.run(100);
    }

    /** The stand-in answers every page with the same ten collectors, so two pages are 20 rows. */
    @Test
    public void scrollingToTheBottomAgainWhileThePacketsNextPageLoadsListsItOnce() throws Exception {
        // Ten collectors per answer. With total set to 20, the detail list has two pages to load.
        StringBuilder collectors = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            collectors.append(i > 1 ? "," : "").append("{nickName: '用户").append(i).append("', value: 0.5, createTimeStamp: 1714550400000}");
        }
        Activity map = openMap("'POST /user-task/user-collect-records-security': {data: {totalValue: 3.5, maxValue: 2.0, currencyDesc: '元', list: [{taskId: 401, taskName: '新店开业红包', collectTimeStamp: 1714550400000}]}},"
                + "'POST /user-task/task-collect-records': {data: {total: 20, totalValue: 10.0, currencyDesc: '元', list: [" + collectors + "]}}}");
        map.findViewById(R.id.record).performClick();
        app.until(() -> Shown.textInTree(map.getWindow().getDecorView(), "新店开业红包") != null);
        View row = Shown.textInTree(map.getWindow().getDecorView(), "新店开业红包");
        // Climbs from the text up to the row container, whose click opens the detail screen.
        while (row.getId() != R.id.ly_container) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.run(100);
        Activity detail = app.current();
        assertTrue(detail instanceof RedPackageDetailActivity);
        RecyclerView rows = detail.findViewById(R.id.list_view);
        // The first page fills ten rows.
        app.until(() -> rows.getAdapter().getItemCount() == 10);
        app.run(100);

        NestedScrollView scroller = detail.findViewById(R.id.scroller);
        // bottom is the scroll range, content height minus viewport height. It must be above 1 so
        // that bottom - 1 is a different position.
        int bottom = scroller.getChildAt(0).getHeight() - scroller.getHeight();
        assertTrue(bottom > 1);
        // Reaching the bottom, stepping back by one and returning hits the bottom twice while page
        // 2 may still be loading.
        scroller.scrollTo(0, bottom);
        scroller.scrollTo(0, bottom - 1);
        scroller.scrollTo(0, bottom);
        app.settle();
        // The count is 20, not 30: the second bottom hit did not add the page again.
        assertEquals(20, rows.getAdapter().getItemCount());
    }
}
