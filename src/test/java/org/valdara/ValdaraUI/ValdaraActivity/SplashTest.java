/*
 * Tests the app start: the splash ad served by the backend and its skip, the deep links by type,
 * and the album link under two different server answers. GraphicsMode NATIVE gives real bitmaps,
 * so the ad's pixel colour can be read. Each test builds its own AppRun with canned answers. The
 * deep-link tests set the user token first, so they run as a signed-in user, while the ad test has
 * no token.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** The launch, the splash ad from the backend, and the deep links for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theServedAdShowsAndSkipTakesAGuestToLogin() throws Exception {
        // The ad list is answered bare, without a data wrapper, with one banner whose URL is an
        // all-red image from AppRun.
        app = new AppRun(new JSONObject("{'POST /store/ad/list': {bare: [{adName: '秋季上新', bannerUrl: '" + AppRun.image(Color.RED) + "'}]}}"));

        Activity splash = app.launch(AppRun.launcherIntent(), 1500);

        ImageView ad = splash.findViewById(R.id.iv_image);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The image loads after the view is shown, so the test waits for a drawable before reading
        // pixel (0, 0).
        app.until(() -> ad.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0));
        // The first request sent is the ad list, with tab AD_002_1.
        assertEquals("AD_002_1", new JSONObject(app.server.requests().get(0).body).getString("tab"));

        splash.findViewById(R.id.tv_skip).performClick();
        // No token is set, so skip leads to login and the splash finishes.
        assertTrue(app.run(100) instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachDeepLinkOpensItsScreenForASignedInUser() throws Exception {
        app = new AppRun(new JSONObject("{}"));
        CommonUtils.setUserToken("tok1");

        // type=1 opens the album screen, with id 31 passed as an int extra.
        Activity album = app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=1&id=31")), 500);
        assertTrue(album instanceof AlbumDetailActivity);
        assertEquals(31, album.getIntent().getIntExtra("id", 0));

        // type=2 opens the goods detail, with both id and configId as int extras.
        Activity goods = app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=2&id=51&configId=7")), 500);
        assertTrue(goods instanceof GoodsDetailActivity);
        assertEquals(51, goods.getIntent().getIntExtra("id", 0));
        assertEquals(7, goods.getIntent().getIntExtra("configId", 0));
        // Back leaves the screen for the one under it, not for a blank splash.
        goods.onBackPressed();
        assertFalse(app.run(100) instanceof SplashActivity);

        // type=3 opens the group-order detail, with orderNo passed as a string.
        Activity order = app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=3&orderNo=PT2024")), 500);
        assertTrue(order instanceof PintuanDetailActivity);
        assertEquals("PT2024", order.getIntent().getStringExtra("orderNo"));
        order.onBackPressed();
        assertFalse(app.run(100) instanceof SplashActivity);

        // A link whose id or configId is not a number shows the splash, as a plain start does.
        assertTrue(app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=1&id=abc")), 100) instanceof SplashActivity);
        assertTrue(app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=2&id=51&configId=x")), 100) instanceof SplashActivity);
    }

    @Test
    public void theAlbumDeepLinkOpensItsAlbumWhicheverAnswerComesFirst() throws Exception {
        // Only the follow overview is served at first, with followStatus 1 and userToken tok9.
        JSONObject data = new JSONObject("{'GET /user/follow/overview': {data: {userToken: 'tok9', nickName: '阿花', followStatus: 1}}}");
        app = new AppRun(data);
        CommonUtils.setUserToken("tok1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=1&id=42"));

        // The album is not served: the follow state, asked from onResume, is the first answer.
        Activity album = app.launch(link, 500);
        // Lets the follow answer arrive; status 1 shows as 已关注, and the text is compared with its
        // surrounding spaces.
        app.settle();
        assertTrue(app.current() instanceof AlbumDetailActivity);
        assertEquals(" 已关注 ", ((TextView) album.findViewById(R.id.concern)).getText().toString());

        // Now the album detail is served too, bare, owned by tok9, the same user as the follow
        // answer.
        data.put("GET /store/album/detail", new JSONObject("{bare: {id: 42, albumName: '数码新品评测', userToken: 'tok9'}}"));
        album = app.launch(link, 500);
        app.settle();
        // The second launch's album stays current after both answers settle.
        assertTrue(app.current() == album);
        // The album is requested with albumId 42 from the link.
        assertTrue(app.request("GET", "/store/album/detail").query.contains("albumId=42"));
        assertTrue(((TextView) album.findViewById(R.id.item_album_name)).getText().toString().startsWith("数码新品评测"));
        // The nickname shown comes from the follow overview, since the album answer has none.
        assertEquals("阿花", ((TextView) album.findViewById(R.id.nick_name)).getText().toString());
    }
}
