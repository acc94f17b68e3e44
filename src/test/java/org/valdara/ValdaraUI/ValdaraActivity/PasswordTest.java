/*
 * Sets the payment password from MainActivity's drawer for a verified user. The identity status
 * gives the real name, shown masked as the name field's hint. The SMS code request must be
 * encrypted, and the sent notice masks the phone. Name, ID number and code go to verifyIdentity,
 * whose settingToken is sent back with the new password. The password field takes the digits
 * twice: a differing second entry toasts and keeps confirm hidden, and a matching one shows it.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** The payment password from the drawer: an SMS code, the identity check, the password twice. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theCodeIsSentTheIdentityCheckedAndThePasswordSetOnlyWhenBothEntriesMatch() throws Exception {
        // The profile and the status both say vertify true; the status's name is the source of the
        // masked hint.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', telephone: '13800138000', userToken: 'tok1', vertify: true}},"
                + "'GET /user/verify/status': {bare: {vertify: true, name: '李小明'}},"
                + "'POST /user/account/send/pwVerifyCode': {data: 0}, 'POST /user/account/verifyIdentity': {data: {settingToken: 'st-77'}},"
                + "'POST /user/account/set/payPassword': {data: true}}"));
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> CommonUtils.getCurrentUser() != null);
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        // ly_password in the drawer starts PasswordActivity; the 100 ms run and settle let it come
        // to the front.
        main.findViewById(R.id.ly_password).performClick();
        app.run(100);
        app.settle();

        Activity password = app.current();
        assertTrue(password instanceof PasswordActivity);
        TextView name = password.findViewById(R.id.name);
        // For 李小明 the hint keeps only the last character after a single *, then asks for the full
        // name.
        assertEquals("*明(请输入完整姓名)", name.getHint().toString());

        password.findViewById(R.id.getsms).performClick();
        app.settle();
        assertTrue(app.request("POST", "/user/account/send/pwVerifyCode").encrypted);
        // The notice keeps the first three and the last four digits of the profile's telephone.
        assertTrue(app.screen().contains("验证码已发送到 138****8000，请注意查收！"));

        name.setText("李小明");
        ((TextView) password.findViewById(R.id.idcardno)).setText("440301199001011234");
        ((TextView) password.findViewById(R.id.sms_code)).setText("864209");
        password.findViewById(R.id.next).performClick();
        app.settle();
        // The three fields typed above must reach verifyIdentity under userName, nationalId and
        // verificationCode.
        JSONObject identity = new JSONObject(app.request("POST", "/user/account/verifyIdentity").body);
        assertEquals("李小明", identity.getString("userName"));
        assertEquals("440301199001011234", identity.getString("nationalId"));
        assertEquals("864209", identity.getString("verificationCode"));
        // The password part appears only after verifyIdentity answers.
        assertEquals(View.VISIBLE, password.findViewById(R.id.ly_password).getVisibility());

        TextView digits = password.findViewById(R.id.password);
        View confirm = password.findViewById(R.id.confirm);
        // Each setText is one full entry; the second differs from the first, so the toast shows
        // and confirm stays hidden.
        digits.setText("135790");
        digits.setText("246802");
        assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, confirm.getVisibility());

        // A third entry equal to the first shows confirm, so the first entry is still what the
        // next one is compared with.
        digits.setText("135790");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        app.settle();
        JSONObject set = new JSONObject(app.request("POST", "/user/account/set/payPassword").body);
        assertEquals("135790", set.getString("payPassword"));
        assertEquals("st-77", set.getString("settingToken"));
        // Once the password is set the app goes back to MainActivity.
        assertTrue(app.current() instanceof MainActivity);
    }
}
