package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;

import java.util.Iterator;

import org.json.JSONObject;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/** The signed-in user's home screen, whose menu (推荐 column) starts the promotion screens. */
final class HomeMenu {
    private HomeMenu() {
    }

    /**
     * Starts the stand-in with what the home screen needs for its menu (the 推荐 column, the store
     * config, the profile with the given fields, e.g. memberStatus and vertify) and the test's data.
     */
    static AppRun run(String profile, String data) throws Exception {
        JSONObject all = new JSONObject("{'GET /store/album/column/subscribe': {data: {subscribe: [{id: 11, columnName: '推荐', positionKey: 'HOME_RECOMMEND'}]}},"
                + "'POST /user/appstore-config': {data: {reviewRule: '1111'}},"
                + "'PUT /user/behavior': {bare: {nickName: '小李', telephone: '13800138000', userToken: 'tok1', " + profile + "}}}");
        JSONObject given = new JSONObject(data);
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            all.put(key, given.get(key));
        }
        return new AppRun(all);
    }

    /** Launches the app signed in and taps the home menu's entry of that name. */
    static Activity open(AppRun app, String name) throws Exception {
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.until(() -> main.findViewById(R.id.ultra_viewpager) != null);
        UltraViewPager menu = main.findViewById(R.id.ultra_viewpager);
        for (int page = 0; entry(menu, name) == null && page < 3; page++) {
            menu.setCurrentItem(page);
            app.run(300);
        }
        entry(menu, name).performClick();
        return app.run(300);
    }

    /** The menu entry showing name, on a page the menu has made. */
    private static View entry(View menu, String name) {
        TextView title = Shown.textInTree(menu, name);
        return title == null ? null : (View) title.getParent();
    }

    /** The row of a list (the list's own child) that holds the text view showing text. */
    static View row(Activity activity, String text) {
        View view = Shown.textInTree(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger's tap on view: down and up at its centre (some views act on the touch, not the click). */
    static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
