package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraWidget.CustomProgressBar;

/**
 * The app store from the home menu's 精选应用, for a signed-in user whose launch answers
 * collected apps and album rows (src/test/resources/app-store.json; {{server}} is the stand-in), on
 * a screen tall enough that the album rows are laid out under the home menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class AppStoreTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Launcher, MainActivity with its album rows and collected apps, then the home menu's 精选应用. */
    private Activity appStore() throws Exception {
        // The apps' download addresses name the stand-in, so its data is given once it runs.
        JSONObject data = new JSONObject();
        app = new AppRun(data);
        JSONObject given = new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/app-store.json")),
                StandardCharsets.UTF_8).replace("{{server}}", app.server.url()));
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, given.get(key));
        }
        AppRun.allowPermissions();
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> app.request("POST", "/store/app/collect/list") != null && app.request("POST", "/store/information/flow/list") != null);
        app.settle();
        assertTrue(app.current() instanceof MainActivity);

        press(main.getWindow().getDecorView(), "精选应用");
        Activity store = app.run(500);
        assertTrue(store instanceof AppActivity);
        app.settle();
        return store;
    }

    /** The user taps the shown text: the view that takes the tap holds it. */
    private static void press(View screen, String text) {
        View view = Shown.textInTree(screen, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View shown(View view, Predicate<View> wanted) {
        if (view.isShown() && wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAppIsDownloadedFromItsDetailAndHandedToTheInstaller() throws Exception {
        Activity store = appStore();

        // The list's 下载 reads on its track.
        View listButton = shown(store.getWindow().getDecorView(), view -> view.getId() == R.id.app_setup);
        Bitmap drawn = Bitmap.createBitmap(listButton.getWidth(), listButton.getHeight(), Bitmap.Config.ARGB_8888);
        listButton.draw(new Canvas(drawn));
        assertNotEquals(store.getColor(R.color.color_title_blue), drawn.getPixel(listButton.getWidth() / 2, 2));

        press(store.getWindow().getDecorView(), "记事本Pro");
        Activity detail = app.run(500);
        assertTrue(detail instanceof AppDetailActivity);
        // The app is listed in no category (metaAppCategoryList: []); its detail opens all the same.
        assertNotNull(Shown.text(detail.getWindow().getDecorView(), "记事本Pro"));
        // 下载, on mobile data 继续下载: the file lands and the button reads 安装, which hands it on.
        CustomProgressBar setup = detail.findViewById(R.id.setup_button);
        setup.performClick();
        app.run(100);
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        app.until(() -> "安装".equals(setup.getmText()));
        File apk = new File(DownloadTaskManager.getInstance().getDefaultSavePath(app.server.url() + "/apk/com.example.notes.apk"));
        assertEquals("APK-BYTES-com.example.notes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        setup.performClick();
        app.run(100);
        Intent install = app.handedOut.get(app.handedOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the downloaded file through the app's FileProvider.
        try (Cursor shared = store.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(apk.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aClassifysCheckMoreListsItsApps() throws Exception {
        Activity store = appStore();
        // 热门分类's 效率工具, then its 全部分类 查看更多.
        RecyclerView page = (RecyclerView) shown(store.getWindow().getDecorView(), view -> view.getId() == R.id.main_view);
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        app.run(100);
        press(page, "效率工具");
        Activity classify = app.run(500);
        assertTrue(classify instanceof ClassifyActivity);
        app.settle();
        // The pager rows of 装机必备 and 生活必备 swap places, as rows do in a list that recycles them.
        RecyclerView categories = classify.findViewById(R.id.rv_category_main);
        RecyclerView.ViewHolder first = categories.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder second = categories.findViewHolderForAdapterPosition(3);
        categories.getAdapter().bindViewHolder(first, 3);
        categories.getAdapter().bindViewHolder(second, 1);
        app.settle();
        assertNotNull(Shown.textInTree(first.itemView, "天气速查"));
        assertNotNull(Shown.textInTree(second.itemView, "记事本Pro"));

        press(classify.getWindow().getDecorView(), "查看更多 >");
        Activity more = app.run(500);
        assertTrue(more instanceof CheckMoreActivity);
        app.settle();
        assertEquals("效率工具", ((TextView) more.findViewById(R.id.top_menu_title)).getText().toString());
        assertEquals("categoryId=31&pageIndex=1", app.request("GET", "/store/app/category/more").query);
        RecyclerView apps = more.findViewById(R.id.app_checkmore_recyclerview);
        app.until(() -> Shown.textInTree(apps, "日历助手") != null && Shown.textInTree(apps, "记事本Pro") != null);

        // The web app 天气速查's row (访问) is bound again for 日历助手, as a list that recycles rows
        // does: neither downloaded nor installed, it reads 下载.
        app.until(() -> apps.findViewHolderForAdapterPosition(2) != null);
        RecyclerView.ViewHolder row = apps.findViewHolderForAdapterPosition(2);
        apps.getAdapter().bindViewHolder(row, 1);
        app.run(100);
        assertEquals("下载", ((CustomProgressBar) row.itemView.findViewById(R.id.app_setup)).getmText());
    }

    @Test
    public void aCollectedPricedRowBoundAgainShowsItsPlusDeduction() throws Exception {
        Activity store = appStore();
        // 扫描全能王's row (no PLUS deduction) is bound again for 思维导图, as a list that recycles
        // rows does: its PLUS抵3 shows.
        RecyclerView collected = store.findViewById(R.id.rv_collection);
        app.until(() -> collected.findViewHolderForAdapterPosition(2) != null);
        RecyclerView.ViewHolder row = collected.findViewHolderForAdapterPosition(1);
        collected.getAdapter().bindViewHolder(row, 2);
        app.settle();
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.plus_deduce).getVisibility());
    }
}
