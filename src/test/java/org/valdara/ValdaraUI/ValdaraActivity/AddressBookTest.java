package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;

/** The address book from the drawer's 收货地址: add (with the area picker), edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * Lenient JSON (single quotes, bare keys) that org.json parses; the assertion at the list
     * screen expects this record to show 默认 after the mobile number.
     */
    private static final String LI_LEI = "{id: 21, deliveryId: 21, userName: '李雷', mobile: '13800138000',"
            + " areaAddress: '北京市朝阳区', detailAddress: '建国路1号', defaultFlag: 1}";

    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void anAddressIsAddedEditedAndDeletedAndOneWithoutANameIsRefused() throws Exception {
        JSONObject data = Mall.data("{'POST /wallet/delivery/list': {data: {list: [" + LI_LEI + "]}},"
                + "'POST /wallet/delivery/save': {data: {}}, 'POST /wallet/delivery/del': {data: {}}}");
        app = new AppRun(data);
        MainActivity main = Mall.launch(app);
        // Opens the drawer; run(500) lets it slide in, since AppRun moves sliding views on only
        // while it draws frames.
        main.findViewById(R.id.home_viewpager).findViewById(R.id.search_title_head).performClick();
        app.run(500);
        Mall.tap(app, "收货地址");
        // Each text is checked on its own two-space-indented line, in the order the row lays them
        // out.
        assertTrue(app.screen().contains("李雷\n  13800138000\n  默认\n  北京市朝阳区建国路1号\n"));

        Mall.tap(app, "+ 新增收货地址");
        AddressActivity add = (AddressActivity) app.current();
        ((TextView) add.findViewById(R.id.phone)).setText("13900139000");
        ((TextView) add.findViewById(R.id.address)).setText("世纪大道2号");
        add.findViewById(R.id.district).performClick();
        app.settle();
        Mall.tap(app, "确定");
        assertEquals("北京市北京市东城区", ((TextView) add.findViewById(R.id.district)).getText().toString());
        Mall.tap(app, "保存");
        // A missing recipient is refused on the screen: the toast shows and no save request is
        // sent.
        assertTrue(ShadowToast.showedToast("收件人不能为空"));
        assertNull(app.request("POST", "/wallet/delivery/save"));

        ((TextView) add.findViewById(R.id.name)).setText("韩梅梅");
        // The list answer is updated before the save, so the list reloaded after saving contains
        // the new row.
        data.put("POST /wallet/delivery/list", new JSONObject("{data: {list: [" + LI_LEI + ", {id: 22, deliveryId: 22, userName: '韩梅梅',"
                + " mobile: '13900139000', areaAddress: '北京市北京市东城区', detailAddress: '世纪大道2号', defaultFlag: 0}]}}"));
        Mall.tap(app, "保存");
        JSONObject saved = new JSONObject(app.request("POST", "/wallet/delivery/save").body);
        assertEquals("韩梅梅 13900139000 北京市北京市东城区 世纪大道2号 0", saved.getString("userName") + " " + saved.getString("mobile") + " "
                + saved.getString("areaAddress") + " " + saved.getString("detailAddress") + " " + saved.getInt("defaultFlag"));
        // A new address is sent without an id; the edit below sends id 21 and keeps defaultFlag 1.
        assertFalse(saved.has("id"));
        assertTrue(app.current() instanceof AddressListActivity);
        assertTrue(app.screen().contains("韩梅梅\n"));

        Mall.row(app, "李雷").findViewById(R.id.edit_address).performClick();
        app.settle();
        AddressActivity edit = (AddressActivity) app.current();
        ((TextView) edit.findViewById(R.id.address)).setText("建国路9号");
        Mall.tap(app, "保存");
        saved = new JSONObject(app.request("POST", "/wallet/delivery/save").body);
        assertEquals("21 李雷 北京市朝阳区 建国路9号 1", saved.getInt("id") + " " + saved.getString("userName") + " "
                + saved.getString("areaAddress") + " " + saved.getString("detailAddress") + " " + saved.getInt("defaultFlag"));

        // The list answer goes back to one entry before the delete, so the reloaded list no longer
        // shows 韩梅梅.
        data.put("POST /wallet/delivery/list", new JSONObject("{data: {list: [" + LI_LEI + "]}}"));
        Mall.row(app, "韩梅梅").findViewById(R.id.edit_address).performClick();
        app.settle();
        Mall.tap(app, "删除");
        Mall.tap(app, "确定");
        // The delete request names the entry by its id, 22.
        assertEquals(22, new JSONObject(app.request("POST", "/wallet/delivery/del").body).getInt("id"));
        assertTrue(app.current() instanceof AddressListActivity);
        assertFalse(app.screen().contains("韩梅梅"));
    }
}
