/*
 * Opens the invite gallery from the drawer's 邀请好友 with a profile carrying invitation code AB12CD,
 * one invitation image and an award of 300. It then checks the cards, the code, the award text and
 * the QR drawable. Last, it shares the link and then a picture through the share menu, reading
 * each outgoing share from the intents AppRun records in handedOut.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.dialog.ShareMenuDialog;

/** Inviting friends from the drawer's 邀请好友. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendGalleryTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theCardsShowTheCodeAndQrTheLinkIsSharedAndTheFirstCardIsSharedAsAPicture() throws Exception {
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', invitationCode: 'AB12CD'}},"
                + "'GET /user/member/invitation/images': {data: {list: [{id: 1, originX: 2, originY: 2, frameWh: 4, url: '" + AppRun.image(0xFFE8453C) + "'}]}},"
                + "'GET /user/invitation/awards': {data: 300}}"));
        AppRun.allowPermissions();
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        main.findViewById(R.id.view_invites).performClick();
        Activity invite = app.run(500);
        assertTrue(invite instanceof InviteFriendGalleryActivity);
        app.settle();

        RecyclerView cards = invite.findViewById(R.id.recycler_view);
        // The single image in the answer yields two cards, and the indicator row also has two
        // children.
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(2, ((LinearLayout) invite.findViewById(R.id.indicator_container)).getChildCount());
        assertEquals("AB12CD", ((TextView) invite.findViewById(R.id.invite_code)).getText().toString());
        // The award answer 300 is placed into the sentence as 300微钻.
        assertEquals("每成功邀请一位好友，可获得300微钻奖励", ((TextView) invite.findViewById(R.id.vee_value)).getText().toString());
        assertNotNull(((ImageView) invite.findViewById(R.id.download_code)).getDrawable());

        invite.findViewById(R.id.share_link).performClick();
        app.run(100);
        // The last handed-out intent wraps the actual share intent under EXTRA_INTENT, as a
        // chooser does, so the text is read from the inner intent.
        Intent link = app.handedOut.get(app.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the invite url followed by the code, &way=friend and a line break.
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains(NetworkUtils.inviteUrl + "AB12CD&way=friend\n"));

        invite.findViewById(R.id.share_pic).performClick();
        // The picture share first shows a ShareMenuDialog; its weixin option then sends the image.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ShareMenuDialog && menu.isShowing());
        menu.findViewById(R.id.weixin).performClick();
        app.run(100);
        Intent picture = app.handedOut.get(app.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // A picture share carries its image as a Uri under EXTRA_STREAM.
        assertNotNull(picture.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
