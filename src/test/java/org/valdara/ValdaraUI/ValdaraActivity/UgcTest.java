/*
 * Publishes an article as a verified user in one long test. It launches with permissions granted
 * and a token set, opens the editor from publish_view, and checks that saving without a cover is
 * refused. It then sets a cover through camera and crop results, a title, content reported by the
 * editor page, and a product from the picker, and checks the saved body. The camera and crop
 * intents are read from app.handedOut. The test writes each result file before feeding the result
 * back to the editor. It ends by launching the editor with a title extra.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

/** A verified user publishes an article from the home tab's 发布. */
@RunWith(RobolectricTestRunner.class)
public class UgcTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void anArticleWithCoverTitleContentAndASearchedProductIsSavedAndNoCoverIsRefused() throws Exception {
        // The behaviour answer marks the user vertify true. The upload answers with an image URL,
        // which the save body must carry as its cover.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', vertify: true}},"
                + "'POST /store/mall/recommend/product': {data: {list: [{id: 61, appName: '双人帐篷', priceLow: '399'}]}},"
                + "'GET /store/app/category/search': {data: {applist: [{id: 71, appName: '降噪耳机', priceLow: '499'}]}},"
                + "'POST /store/article/upload': {data: '" + AppRun.image(0xFF3F7FE5) + "'},"
                + "'POST /store/article/save': {data: {id: 501}}}"));
        // Permissions are granted before launch, as the camera and file steps follow.
        AppRun.allowPermissions();
        CommonUtils.setUserToken("tok1");
        // The launch waits 7000 before the main screen is used.
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        main.findViewById(R.id.publish_view).performClick();
        Activity ugc = app.run(500);
        assertTrue(ugc instanceof UgcActivity);

        ugc.findViewById(R.id.title_save).performClick();
        // With no cover set, save only shows this toast; no save request is sent, as checked
        // before the final save.
        assertEquals("封面不能为空", ShadowToast.getTextOfLatestToast());

        // The cover: a photo from the camera, then cropped; both are other apps that write the file asked for.
        ugc.findViewById(R.id.cover).performClick();
        // The dialog's camera option hands out a capture intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_camera).performClick();
        app.run(100);
        // The last intent handed out is the camera capture.
        Intent camera = app.handedOut.get(app.handedOut.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The byte contents are arbitrary; only the file's existence at this path matters to the
        // flow.
        Files.write(new File(Environment.getExternalStorageDirectory(), "cover.jpg").toPath(), new byte[] {1, 2, 3});
        shadowOf(ugc).receiveResult(camera, Activity.RESULT_OK, new Intent());
        app.run(100);
        // The camera result leads to a crop intent, again the last one handed out.
        Intent crop = app.handedOut.get(app.handedOut.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath(), new byte[] {4, 5, 6});
        shadowOf(ugc).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is sent only after the crop result, and on its own timing, so the test waits
        // for it.
        app.until(() -> app.request("POST", "/store/article/upload") != null);
        app.settle();

        ((EditText) ugc.findViewById(R.id.title)).setText("露营装备清单");
        // The editor's page reports what was typed, as its script does on a device.
        WebView editor = ugc.findViewById(R.id.content);
        // The URL carries percent-encoded HTML, which the save body later holds in decoded form as
        // content.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://%3Cp%3E%E5%B8%90%E7%AF%B7%E6%80%8E%E4%B9%88%E9%80%89%3C%2Fp%3E");

        ugc.findViewById(R.id.add_product).performClick();
        Activity picker = app.run(500);
        assertTrue(picker instanceof UgcSelectProductActivity);
        app.settle();
        EditText search = picker.findViewById(R.id.search_input);
        search.setText("耳机");
        // The IME search action starts the product search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.until(() -> app.request("GET", "/store/app/category/search") != null);
        // keyWord=耳机 is followed by further parameters, hence the trailing &.
        assertTrue(app.request("GET", "/store/app/category/search").query.contains("keyWord=耳机&"));
        app.settle();
        RecyclerView products = picker.findViewById(R.id.product_list_view);
        assertEquals(1, products.getAdapter().getItemCount());
        // Checks the one searched product, then save returns it to the editor's product list.
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check).performClick();
        picker.findViewById(R.id.title_save).performClick();
        app.run(500);
        RecyclerView added = ugc.findViewById(R.id.product_list);
        assertEquals("降噪耳机", ((TextView) added.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.product_name)).getText().toString());

        // Nothing has been saved yet before the final save.
        assertNull(app.request("POST", "/store/article/save"));
        ugc.findViewById(R.id.title_save).performClick();
        app.until(() -> app.request("POST", "/store/article/save") != null);
        JSONObject saved = new JSONObject(app.request("POST", "/store/article/save").body);
        assertEquals("露营装备清单", saved.getString("title"));
        assertEquals("<p>帐篷怎么选</p>", saved.getString("content"));
        assertEquals(AppRun.image(0xFF3F7FE5), saved.getString("cover"));
        // appIds holds only 71, the searched product, not 61 from the recommended list.
        assertEquals("[71]", saved.getJSONArray("appIds").toString());
        app.settle();
        // A successful save finishes the editor.
        assertTrue(ugc.isFinishing());

        // Started with a title, the editor shows it.
        Activity titled = app.launch(new Intent(RuntimeEnvironment.getApplication(), UgcActivity.class).putExtra("title", R.string.share_article), 500);
        // The title extra is a string resource id, and the editor shows that resource's text.
        assertEquals("分享文章", ((TextView) titled.findViewById(R.id.top_menu_title)).getText().toString());
    }
}
