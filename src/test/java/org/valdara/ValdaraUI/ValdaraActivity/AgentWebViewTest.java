package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.stub.BackendServer;

/** Web pages: an ad's page from the home tab, and a task page's 15 s rule from 挖宝. */
@RunWith(RobolectricTestRunner.class)
public class AgentWebViewTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void anAdOpensItsPageAndATaskPageClaimsAfterFifteenSecondsButNotWhenLeftBefore() throws Exception {
        JSONObject data = new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}},"
                + "'GET /store/album/column/subscribe': {data: {subscribe: [{id: 11, columnName: '推荐', positionKey: 'HOME_RECOMMEND'}]}},"
                + "'GET /user/task/list': {bare: [{type: 1, taskId: 77, status: 0, sceneKey: 'Type_View', allocationAmount: 2.5,"
                + " tokenName: '微钻', storeApplication: {id: 401, appName: '阅读有礼'}}]},"
                + "'PUT /user/task/complete': {data: 1}}");
        // Built here, not inside AppRun, because the page addresses added below need server.url().
        BackendServer server = new BackendServer(data);
        String adPage = server.url() + "/h5/xmas.html";
        data.put("POST /store/ad/list", new JSONObject("{bare: [{adName: '双旦活动', contentType: 6, externalLink: '" + adPage + "'}]}"));
        data.getJSONObject("GET /user/task/list").getJSONArray("bare").getJSONObject(0).put("webPage", server.url() + "/h5/read.html");
        app = new AppRun(server);
        // Signed in before launch; tok1 is the token the completion request must carry.
        CommonUtils.setUserToken("tok1");
        // 7000 ms of clock time lets the splash finish and the home tab load.
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();

        ((View) Shown.text(main.getWindow().getDecorView(), "双旦活动").getParent()).performClick();
        Activity ad = app.run(500);
        assertTrue(ad instanceof AgentWebViewActivity);
        assertEquals(adPage, shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl());
        ad.findViewById(R.id.title_back).performClick();
        app.run(500);

        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        ((View) tabs.getTabAt(4).getCustomView().getParent()).performClick();
        app.settle();
        RecyclerView tasks = main.findViewById(R.id.task_recyclerView);
        // Kept so that the same task can be started a second time after leaving the page early.
        View viewTask = tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.finish);

        viewTask.performClick();
        Activity task = app.run(500);
        assertTrue(task instanceof AgentWebViewActivity);
        assertEquals(server.url() + "/h5/read.html", shadowOf((WebView) task.findViewById(R.id.webView)).getLastLoadedUrl());
        // 14 s is under the 15 s rule; the 3 s after going back give any request time to be sent,
        // so the assertNull shows that none was.
        app.run(14000);
        task.findViewById(R.id.title_back).performClick();
        app.run(3000);
        assertNull(app.request("PUT", "/user/task/complete"));

        viewTask.performClick();
        // 15.2 s passes the 15 s mark; until then waits in real time for the network request to
        // arrive.
        app.run(15200);
        app.until(() -> app.request("PUT", "/user/task/complete") != null);
        // The query carries the signed-in token and taskId 77 from the task list answer.
        assertEquals("userToken=tok1&taskId=77", app.request("PUT", "/user/task/complete").query);
        app.settle();
        assertEquals(task.getString(R.string.task_complete), ShadowToast.getTextOfLatestToast());
    }
}
