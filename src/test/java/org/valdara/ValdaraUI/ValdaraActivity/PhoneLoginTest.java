/*
 * Covers a guest's SMS login. The path runs from the launcher through the splash to the login
 * screen, then follows its phone-login link to RegisterActivity, where a code is requested and the
 * guest signs in. phoneLogin builds a fresh AppRun from each test's own route map; close shuts it
 * after the test. The second test stubs no routes and asserts that none are called.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.stub.BackendServer;

/** A guest logs in with the phone number and the SMS code, through RegisterActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Launcher, splash, login screen, "手机号登录": the phone login screen a guest reaches. */
    private Activity phoneLogin(String data) throws Exception {
        // No HomeMenu and no user token here: the app starts from the launcher intent, as a guest
        // would see it.
        app = new AppRun(new JSONObject(data));
        // The activity launch returns here is the login screen, reached past the splash.
        Activity login = app.launch(AppRun.launcherIntent(), 7000);
        login.findViewById(R.id.tv_phone_login).performClick();
        // run returns the activity reached after the link tap, expected to be RegisterActivity.
        return app.run(100);
    }

    @Test
    public void smsCodeLoginKeepsTheTokenAndOpensMain() throws Exception {
        // Register answers with bare, a top-level statusCode and userToken rather than a data
        // wrapper, and that token is what the app must keep.
        Activity register = phoneLogin("{'POST /user/phone/verify': {data: {msmResult: 0, telephoneExist: true}},"
                + "'POST /user/phone/register': {bare: {statusCode: 0, userToken: 'tok9'}}}");
        assertTrue(register instanceof RegisterActivity);

        ((TextView) register.findViewById(R.id.ev_phone)).setText("13800138000");
        register.findViewById(R.id.tv_send).performClick();
        // The verify request is awaited with until before it is read, because the send tap alone
        // does not guarantee it has been recorded yet.
        app.until(() -> app.request("POST", "/user/phone/verify") != null);
        BackendServer.Recorded sms = app.request("POST", "/user/phone/verify");
        // The code request must go out encrypted, while the stub still records its plain body with
        // the phone number.
        assertTrue(sms.encrypted);
        assertEquals("13800138000", new JSONObject(sms.body).getString("phoneNumber"));

        ((TextView) register.findViewById(R.id.ev_verification_code)).setText("246810");
        ((CheckBox) register.findViewById(R.id.cb_provision)).setChecked(true);
        // The provision box is ticked beforehand, so sign-in proceeds with the number and code
        // typed above.
        register.findViewById(R.id.sign_in_button).performClick();

        app.until(() -> app.current() instanceof MainActivity);
        // The token from the register stub must be stored under user_token in the app's
        // preferences.
        assertEquals("tok9", ValdaraApplication.getPreferences().getString("user_token", null));
        // Register sends number and code as a query string in this order, not as a JSON body.
        assertEquals("phoneNumber=13800138000&smsCode=246810", app.request("POST", "/user/phone/register").query);
    }

    @Test
    public void anEmptyPhoneNumberGetsNoCode() throws Exception {
        Activity register = phoneLogin("{}");

        // With the phone field empty, send must show the required-field string, make no verify
        // request and stay on RegisterActivity.
        register.findViewById(R.id.tv_send).performClick();
        app.settle();

        assertEquals(register.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        assertNull(app.request("POST", "/user/phone/verify"));
        assertTrue(app.current() instanceof RegisterActivity);
    }
}
