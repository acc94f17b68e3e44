package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 * What the mall tests share: the stand-in's data in mall.json (a signed-in user's launch with
 * album rows in the home feed, the 商城 tab's 精选 page, product 保温杯Pro with two configs), the
 * launch to MainActivity, and taps on what the screen shows.
 */
final class Mall {
    private Mall() {
    }

    /** mall.json with the test's own entries over it ("IMG" stands for a small image). */
    static JSONObject data(String own) throws Exception {
        String text = new String(Mall.class.getResourceAsStream("mall.json").readAllBytes(), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(text.replace("\"IMG\"", JSONObject.quote(AppRun.image(Color.LTGRAY))));
        JSONObject mine = new JSONObject(own);
        for (Iterator<String> keys = mine.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, mine.get(key));
        }
        return data;
    }

    /** Signed in, from the launcher to MainActivity, its first load done. */
    static MainActivity launch(AppRun app) throws Exception {
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        return (MainActivity) main;
    }

    /** Presses MainActivity's bottom tab at position (0 首页, 1 商城, 2 分类, 3 购物车, 4 挖宝). */
    static void tab(AppRun app, int position) throws Exception {
        TabLayout tabs = app.current().findViewById(R.id.bottom_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        app.settle();
    }

    /** Taps the shown text (its nearest clickable view) and lets the app answer. */
    static void tap(AppRun app, String text) throws Exception {
        View view = shown(app, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(text + " can't be tapped", view.performClick());
        app.settle();
    }

    /** The user scrolls the list that shows this text down by a screenful. */
    static void scroll(AppRun app, String text) throws Exception {
        View view = shown(app, text);
        while (!(view instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.scrollBy(0, view.getHeight());
        app.settle();
    }

    /** The row of a list that shows this text. */
    static View row(AppRun app, String text) {
        View view = shown(app, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The shown view with this text, in the dialog over the front screen first; one inside the
     * screen's bounds before one further down a page (an off-screen page of a pager is shown too).
     */
    static View shown(AppRun app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View[] roots = dialog != null && dialog.isShowing()
                ? new View[] {dialog.getWindow().getDecorView(), app.current().getWindow().getDecorView()}
                : new View[] {app.current().getWindow().getDecorView()};
        for (View root : roots) {
            View view = Shown.text(root, text);
            if (view == null) {
                view = Shown.textInTree(root, text);
            }
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("not on the screen: " + text + "\n" + app.screen());
    }
}
