/*
 * Drives profile editing through AppRun, which is given a JSON object whose keys name requests
 * such as PUT /user/info and whose values are the replies served for them. edit() builds those
 * replies, sets the user token, walks from the launcher through the drawer and the profile screen,
 * and returns the edit screen for one tapped row. The nickname-check reply's data value decides
 * whether the nickname can be edited, so each test chooses it through edit's first argument. edit
 * must run before anything else because it is the only place app is created.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.valdara.AppRun;
import org.valdara.R;
import org.valdara.ValdaraUI.Shown;
import org.valdara.ValdaraUtils.CommonUtils;

/** Editing one's profile from the drawer's 个人信息. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Created in edit and shared by the test body and close(), which releases it after each test.
     */
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    /** Launcher, drawer, 个人信息, then the row tapped: its edit screen. */
    private Activity edit(int nicknameEditable, int row) throws Exception {
        // nicknameEditable is spliced in as the data of the nickname-check reply. The first test
        // passes 1 and can save; the second passes 0, and the field and save button stay disabled.
        app = new AppRun(new JSONObject("{'PUT /user/behavior': {bare: {nickName: '小李', userToken: 'tok1', address: '上海市浦东新区'}},"
                + "'GET /user/check/nickname': {data: " + nicknameEditable + "}, 'PUT /user/info': {data: null},"
                + "'POST /user/account/standard/address': {data: null}}"));
        // Set before launch so the app starts signed in; the nickname check later carries this
        // same token in its query.
        CommonUtils.setUserToken("tok1");
        Activity main = app.launch(AppRun.launcherIntent(), 7000);
        app.settle();
        // The drawer is opened from the head view inside the home pager's search title.
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        main.findViewById(R.id.view_profile).performClick();
        // app.run hands back the activity on top once it has run, which the instanceof checks
        // depend on.
        Activity info = app.run(500);
        assertTrue(info instanceof UserInfoActivity);
        info.findViewById(row).performClick();
        Activity edit = app.run(500);
        assertTrue(edit instanceof UserInfoEditActivity);
        // Lets the nickname-check reply arrive, so the field's enabled state is final when the
        // caller looks at it.
        app.settle();
        return edit;
    }

    @Test
    public void theNicknameIsCheckedAndSavedAndTheRegionIsChosen() throws Exception {
        Activity edit = edit(1, R.id.userinfoname);
        ((EditText) edit.findViewById(R.id.content)).setText("小李子");
        edit.findViewById(R.id.title_save).performClick();
        // Saving checks the nickname and then sends the PUT without blocking, so the test waits
        // until the PUT is recorded before reading its body.
        app.until(() -> app.request("PUT", "/user/info") != null);
        assertEquals("小李子", new JSONObject(app.request("PUT", "/user/info").body).getString("nickName"));
        assertTrue(app.request("GET", "/user/check/nickname").query.contains("userToken=tok1"));
        app.settle();
        assertTrue(edit.isFinishing());
        // Once the edit screen finishes, the profile screen is current again and already shows the
        // new nickname.
        assertEquals("小李子", ((TextView) app.current().findViewById(R.id.nick_name)).getText().toString());

        app.current().findViewById(R.id.ly_address).performClick();
        Activity region = app.run(500);
        assertTrue(region instanceof UserInfoEditActivity);
        region.findViewById(R.id.address).performClick();
        app.run(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The picker's wheels have no ids to look up here, so they are gathered in tree order:
        // index 0 is the province wheel and index 2 the district wheel.
        wheels(picker.getWindow().getDecorView(), wheels);
        assertEquals("北京市", wheels.get(0).getDisplayedValues()[0]);
        // Value 2 selects the third district of the first province and city. The field then shows
        // the three names joined together, and saving sends that district's countyId, 110105.
        wheels.get(2).setValue(2);
        Shown.text(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("北京市北京市朝阳区", ((TextView) region.findViewById(R.id.address)).getText().toString());
        region.findViewById(R.id.title_save).performClick();
        app.until(() -> app.request("POST", "/user/account/standard/address") != null);
        JSONObject saved = new JSONObject(app.request("POST", "/user/account/standard/address").body);
        assertEquals(110105, saved.getInt("countyId"));
        app.settle();
        assertTrue(region.isFinishing());
    }

    @Test
    public void aNicknameThatCannotBeChangedNowCannotBeSaved() throws Exception {
        Activity edit = edit(0, R.id.userinfoname);
        assertFalse(edit.findViewById(R.id.content).isEnabled());
        assertFalse(edit.findViewById(R.id.title_save).isEnabled());
    }

    /**
     * Walks the tree depth-first and appends each NumberPicker in the order found, without
     * searching inside a picker's own children.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
