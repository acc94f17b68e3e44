/*
 * Buys the app-linked 影音会员 季卡 through PayPreviewActivity. The answers replace mall.json's 本周精选
 * selection so this product is on the 商城 tab. Pay is refused until an address is entered in
 * AddressActivity, saved and shown back on the same preview. An Alipay order then ends on a 支付失败
 * result with a cancel notify, and finishing that result returns to the preview; the balance
 * (神店支付) then pays through cnyOrder and the result shows 支付成功.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valdara.AppRun;
import org.valdara.R;

/** An app-linked product bought through PayPreviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayPreviewTest {
    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void theAddressEditedComesBackAnUnpaidAlipayOrderShowsOneFailureAndTheBalancePays() throws Exception {
        // Two configs answer the price list: 月卡 at 15 and 季卡 at 40. The confirm answer has an
        // empty address, and its 35 without invoice is 40 less the 5 deduction, 39 with the 4
        // invoice cost. The balance is 300, and cnyBalance 265 is 300 less 35.
        app = new AppRun(Mall.data("{'POST /store/mall/topic/selection': {data: {title: '本周精选', list: [{id: 401, appName: '影音会员', clientType: 3}]}},"
                + "'GET /store/app/detail/id': {bare: {id: 401, appName: '影音会员', clientType: 3, productCode: 'V401', bundleId: 'com.video.member',"
                + " priceLow: '15', priceHigh: '40'}},"
                + "'GET /store/app/collect/status': {bare: {appCollection: 0, appCollectNumber: 3}},"
                + "'POST /wallet/product/price/list': {data: [{id: 31, productCode: 'V401', productColor: '会员', productConfig: '月卡', productModel: '月卡', price: '15', maxDeduction: 2},"
                + " {id: 32, productCode: 'V401', productColor: '会员', productConfig: '季卡', productModel: '季卡', price: '40', maxDeduction: 5}]},"
                + "'POST /wallet/product/confirm': {data: {productLogo: '', productName: '影音会员 季卡', productPrice: 40, freight: 0, invoiceCost: 4,"
                + " invoiceCostNoDeduct: 5, totalPrice: 40, allowDeduction: 5, payPricePlusInvoice: 39, payPriceNoInvoice: 35,"
                + " payPricePlusInvoiceNoDeduct: 45, payPriceNoInvoiceNoDeduct: 40, userLevel: 2, maxDeduction: 5, deliveryFlag: 1,"
                + " mobile: '', userName: '', detailAddress: ''}},"
                + "'POST /wallet/delivery/save': {data: {}},"
                + "'POST /wallet/cnypay/combined/confirm/show': {data: {availableBalance: 300, combinedPaySupport: 0}},"
                + "'POST /wallet/alipay/aliOrder': {data: {orderString: 'app_id=2021000&biz_content=vip&sign=ghi', orderNo: 'VIP2001'}},"
                + "'POST /wallet/cnypay/combined/cancel/notify': {data: {}},"
                + "'POST /wallet/cnypay/cnyOrder': {data: {orderNo: 'VIP2002', cnyBalance: 265}}}"));
        Mall.launch(app);
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "影音会员");
        Mall.tap(app, "立即购买");
        Mall.tap(app, "季卡");
        Mall.tap(app, "确定");
        PayPreviewActivity preview = (PayPreviewActivity) app.current();
        JSONObject order = new JSONObject(app.request("POST", "/wallet/product/confirm").body);
        // The confirm request carries the product code, the chosen config and a quantity of 1.
        assertEquals("V401 季卡 1", order.getString("productCode") + " " + order.getString("productConfig") + " " + order.getInt("quantity"));

        preview.findViewById(R.id.confirm).performClick();
        app.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.settle();
        // An empty address refuses pay the same way as on the order confirm screen.
        assertTrue(ShadowToast.showedToast("请先完善地址"));

        preview.findViewById(R.id.edit_address).performClick();
        app.settle();
        AddressActivity address = (AddressActivity) app.current();
        ((TextView) address.findViewById(R.id.name)).setText("韩梅梅");
        ((TextView) address.findViewById(R.id.phone)).setText("13900139000");
        ((TextView) address.findViewById(R.id.address)).setText("世纪大道2号");
        // The district picker is accepted with 确定 without choosing, which gives the areaAddress
        // checked below.
        address.findViewById(R.id.district).performClick();
        app.settle();
        Mall.tap(app, "确定");
        Mall.tap(app, "保存");
        // The saved address carries the typed name, phone and detail, with the picked area as
        // areaAddress.
        JSONObject saved = new JSONObject(app.request("POST", "/wallet/delivery/save").body);
        assertEquals("韩梅梅 13900139000 北京市北京市东城区 世纪大道2号", saved.getString("userName") + " " + saved.getString("mobile") + " "
                + saved.getString("areaAddress") + " " + saved.getString("detailAddress"));
        // Saving returns to the very preview instance, not a new one.
        assertEquals(preview, app.current());
        // The preview shows phone, name and 收 on one line, and area and detail joined on the next.
        assertEquals("13900139000 韩梅梅 收\n北京市北京市东城区世纪大道2号", ((TextView) preview.findViewById(R.id.detail_address)).getText().toString());

        preview.findViewById(R.id.confirm).performClick();
        app.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.until(() -> app.current() instanceof PayResultActivity);
        app.settle();
        assertTrue(app.screen().contains("支付失败\n"));
        // outTradeNo is the orderNo VIP2001 from the aliOrder answer.
        assertEquals("VIP2001", new JSONObject(app.request("POST", "/wallet/cnypay/combined/cancel/notify").body).getString("outTradeNo"));
        app.current().finish();
        app.settle();
        // Finishing the result screen leaves the same preview in front, ready for a second try.
        assertEquals(preview, app.current());

        preview.findViewById(R.id.confirm).performClick();
        app.settle();
        // ly_veepay in the pay dialog leads to the balance choice, which is then picked and
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_veepay).performClick();
        Mall.tap(app, "神店支付");
        Mall.tap(app, "确定");
        JSONObject paid = new JSONObject(app.request("POST", "/wallet/cnypay/cnyOrder").body);
        // The balance order also sends productColor, taken from the chosen config.
        assertEquals("V401 会员 季卡 1", paid.getString("productCode") + " " + paid.getString("productColor") + " "
                + paid.getString("productConfig") + " " + paid.getInt("quantity"));
        assertTrue(app.current() instanceof PayResultActivity);
        assertTrue(app.screen().contains("支付成功\n"));
    }
}
