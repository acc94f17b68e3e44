/*
 * Walks the 购物车 tab from an empty cart to checkout in one test. The canned data object is kept in
 * a local so the cart list answer can be added after the empty-cart check; later requests see it
 * without a new AppRun. The steps run in order: checkout refused, a product added from its detail,
 * a quantity raised, a line removed, then checkout. Each step reads back the request body sent and
 * the total shown.
 */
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

/** The shopping cart (the 购物车 tab): add, change a number, remove a line, check out. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void anEmptyCartIsRefusedAndAFilledOneIsChangedAndCheckedOut() throws Exception {
        // Kept as a variable because it is changed with put after the empty-cart check.
        JSONObject data = Mall.data("{'POST /wallet/shopping/cart/add': {data: {}},"
                + "'POST /wallet/shopping/cart/save/number': {data: {}}, 'POST /wallet/shopping/cart/remove': {data: {}},"
                + "'POST /wallet/product/secKillCheck': {data: {checkCode: 0}},"
                + "'POST /wallet/shopping/cart/submit/confirm': {data: {totalPrice: '258', payPriceNoInvoice: '228', allowDeduction: '30',"
                + " sign: 'CART1', deliveryFlag: 1, shoppingList: [{productName: '保温杯Pro', productModel: '黑色 750ml', price: '129', productNumber: 2}]}}}");
        app = new AppRun(data);
        Mall.launch(app);

        // Tab 3 is the cart; no cart list is served yet, so it is empty.
        Mall.tab(app, 3);
        Mall.tap(app, "结算");
        assertTrue(ShadowToast.showedToast("没有要结算的商品，请先挑选商品到购物车"));
        // An empty cart stops at the toast, before any sale check is sent.
        assertNull(app.request("POST", "/wallet/product/secKillCheck"));

        // From here the cart list answers two lines: id 11 at 199 and id 12 at 129, each with
        // quantity 1.
        data.put("POST /wallet/shopping/cart/list", new JSONObject("{data: ["
                + "{id: 11, appId: 202, productName: '蓝牙耳机X', productModel: '黑色 标准版', price: 199, productNumber: 1, maxDeduction: 20, productCode: 'P202', productLogo: ''},"
                + "{id: 12, appId: 201, productName: '保温杯Pro', productModel: '黑色 750ml', price: 129, productNumber: 1, maxDeduction: 15, productCode: 'P201', productLogo: ''}]}"));
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        Mall.tap(app, "加入购物车");
        // Picks the model in the spec dialog, then confirms.
        Mall.tap(app, "黑色 750ml");
        Mall.tap(app, "确定");
        JSONObject added = new JSONObject(app.request("POST", "/wallet/shopping/cart/add").body);
        // The model 黑色 750ml is sent split, colour 黑色 and config 750ml, with quantity 1.
        assertEquals("P201 黑色 750ml 1", added.getString("productCode") + " " + added.getString("productColor") + " "
                + added.getString("productConfig") + " " + added.getInt("productNumber"));
        assertTrue(ShadowToast.showedToast("成功加入购物车"));
        // Closes the product detail to get back to the main screen.
        app.current().finish();
        app.settle();

        Mall.tab(app, 3);
        TextView total = app.current().findViewById(R.id.total_price);
        // 199 + 129 = 328.
        assertEquals("¥ 328", total.getText().toString());
        Mall.row(app, "保温杯Pro").findViewById(R.id.add).performClick();
        app.settle();
        assertEquals("{\"productNumber\":2,\"id\":12}", app.request("POST", "/wallet/shopping/cart/save/number").body);
        assertEquals("¥ 457", total.getText().toString());

        Mall.row(app, "蓝牙耳机X").findViewById(R.id.ly_cancel).performClick();
        Mall.tap(app, "确定");
        // After the 确定 confirm the remove request sends id 11; the total drops to 2 × 129 = 258.
        assertEquals(11, new JSONObject(app.request("POST", "/wallet/shopping/cart/remove").body).getInt("id"));
        assertFalse(app.screen().contains("蓝牙耳机X"));
        assertEquals("¥ 258", total.getText().toString());

        Mall.tap(app, "结算");
        assertEquals("[12]", new JSONObject(app.request("POST", "/wallet/product/secKillCheck").body).getJSONArray("idList").toString());
        assertEquals("[12]", new JSONObject(app.request("POST", "/wallet/shopping/cart/submit/confirm").body).getJSONArray("idList").toString());
        assertTrue(app.current() instanceof ProductOrderComfirmActivity);
        // The order screen shows payPriceNoInvoice 228, not totalPrice 258.
        assertTrue(app.screen().contains("228元"));
    }
}
