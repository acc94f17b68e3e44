/*
 * Checks the partner link that CompanyActivity hands to the share sheet. After a signed-in launch,
 * the test waits for the current user, starts the wallet screen, opens its menu and the company
 * screen, and presses share_link. The last intent handed out must be a chooser around a send
 * intent with the share title, and text whose second line is partnerShareUrl, the user's
 * invitation code and &way=partner.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/** The partner link, from the wallet's drawer, handed to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PartnerShareTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void thePartnerLinkWithTheUsersCodeGoesToTheShareSheet() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', telephone: '13800138000', userToken: 'tok1',"
                + " invitationCode: 'AB12CD', partner: 'partner'}}, 'POST /user/behavior/login': {data: 0}, 'GET /wallet/token/list': {bare: []}}"));
        CommonUtils.setUserToken("tok1");
        assertTrue(app.launch(AppRun.launcherIntent(), 7000) instanceof MainActivity);
        // Waits for the current user, whose invitation code AB12CD ends up in the link.
        app.until(() -> CommonUtils.getCurrentUser() != null);

        // The drawer's wallet entry is hidden: the wallet screen starts as that entry starts it.
        Activity wallet = app.launch(new Intent(RuntimeEnvironment.getApplication(), DataWalletActivity.class), 500);
        wallet.findViewById(R.id.title_menu).performClick();
        wallet.findViewById(R.id.view_company).performClick();
        // The activity run returns after 500 ms is expected to be CompanyActivity.
        Activity company = app.run(500);
        assertTrue(company instanceof CompanyActivity);
        company.findViewById(R.id.share_link).performClick();
        app.run(100);

        // Only the last intent handed out is checked, the one share_link gave.
        Intent sheet = app.handedOut.get(app.handedOut.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(company.getString(R.string.companion_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is split on newlines: the first line is the share content, the second the link.
        String[] shared = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(company.getString(R.string.companion_share_content), shared[0]);
        assertEquals(NetworkUtils.partnerShareUrl + "AB12CD&way=partner", shared[1]);
    }
}
