/*
 * Walks from the home drawer to settings, checks that the about entry opens a web page loading
 * NetworkUtils.aboutMeUrl, and that its back arrow returns to settings. It then logs out. Logging
 * out must open login, finish the home screen and remove the stored user_token. A fresh launch
 * must then land on login without any request naming the old token.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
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
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/** The settings from the drawer: the about page and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theAboutPageOpensAndLoggingOutLeadsToLoginAlsoWhenTheAppIsOpenedAgain() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1'}}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        // The home page's head opens the drawer that holds the settings entry.
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        main.findViewById(R.id.view_settings).performClick();
        Activity settings = app.run(500);
        assertTrue(settings instanceof AppSettingActivity);
        assertEquals(settings.getString(R.string.pw_setting), ((TextView) settings.findViewById(R.id.top_menu_title)).getText().toString());

        settings.findViewById(R.id.about_us).performClick();
        Activity about = app.run(500);
        assertTrue(about instanceof AgentWebViewActivity);
        assertEquals(NetworkUtils.aboutMeUrl, shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        about.findViewById(R.id.title_back).performClick();
        assertTrue(app.run(500) instanceof AppSettingActivity);

        settings.findViewById(R.id.log_out).performClick();
        assertTrue(app.run(500) instanceof LoginActivity);
        assertTrue(main.isFinishing());
        // The preference is gone, not merely emptied: the null default comes back.
        assertNull(ValdaraApplication.getPreferences().getString("user_token", null));

        // Only requests recorded after this count, those of the second launch, are checked for
        // tok1.
        int asked = app.server.requests().size();
        assertTrue(app.launch(AppRun.launcherIntent(), 7000) instanceof LoginActivity);
        app.settle();
        for (int i = asked; i < app.server.requests().size(); i++) {
            // The request's text doubles as the failure message, naming the one that still carries
            // tok1.
            assertTrue(app.server.requests().get(i).toString(), !app.server.requests().get(i).toString().contains("tok1"));
        }
    }
}
