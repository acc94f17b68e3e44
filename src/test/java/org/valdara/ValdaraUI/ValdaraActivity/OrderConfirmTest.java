/*
 * Buys 保温杯Pro through ProductOrderComfirmActivity with served confirm, address, balance and Alipay
 * answers. Pay is refused while no address is picked; then an address is chosen, 微票 is bought
 * beside the order, the invoice is switched on and an Alipay order is placed. The result screen
 * shows 支付失败 and the cancel notify carries that order's number. ORDER answers the first confirm
 * call; the test puts ORDER_WITH_WEIPIAO in its place before checking 微票, so the later confirm
 * calls price it.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/** A product bought through the order confirm screen (address, add-ons, payment). */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {
    /** The order as priced; ORDER_WITH_WEIPIAO with 微票 bought beside it (15 元 more off for 20 元). */
    private static final String ORDER = "{totalPrice: '258', maxDeduction: '30', allowDeduction: '30', freight: '0', productName: '保温杯Pro',"
            + " invoiceCost: '10', invoiceCostNoDeduct: '12', payPriceNoInvoice: '228', payPriceNoInvoiceNoDeduct: '258',"
            + " payPricePlusInvoice: '238', payPricePlusInvoiceNoDeduct: '270', userLevel: 0, deliveryFlag: 0,"
            + " productPriceSystem: {payPrice1Show: '228', payPrice2Show: '258', payPrice3Show: '238', payPrice4Show: '270',"
            + " totalPriceShow: '258', allowDeductionShow: '30', freightShow: '0', wpCostShow: '0', plusCostShow: '0'},"
            + " wpTip: {purchaseWpYuan: '20', purchaseWpDeduct: '15'}}";
    /**
     * With 微票 the total is 258 + 20 = 278 and the deduction 30 + 15 = 45, so the price without
     * invoice is 278 - 45 = 233 and with the 10 invoice cost 243; in ORDER the same sums give 258
     * - 30 = 228 and 238.
     */
    private static final String ORDER_WITH_WEIPIAO = "{totalPrice: '278', maxDeduction: '45', allowDeduction: '45', freight: '0', productName: '保温杯Pro',"
            + " invoiceCost: '10', invoiceCostNoDeduct: '12', payPriceNoInvoice: '233', payPriceNoInvoiceNoDeduct: '278',"
            + " payPricePlusInvoice: '243', payPricePlusInvoiceNoDeduct: '290', userLevel: 0, deliveryFlag: 0,"
            + " productPriceSystem: {payPrice1Show: '233', payPrice2Show: '278', payPrice3Show: '243', payPrice4Show: '290',"
            + " totalPriceShow: '278', allowDeductionShow: '45', freightShow: '0', wpCostShow: '20', plusCostShow: '0'},"
            + " wpTip: {purchaseWpYuan: '20', purchaseWpDeduct: '15'}}";

    private AppRun app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void withoutAnAddressPayIsRefusedWithAnAddressAndWeipiaoAnUnpaidAlipayOrderFails() throws Exception {
        // One default address with id 21; a zero balance and no combined pay leave Alipay as the
        // way to pay.
        JSONObject data = Mall.data("{'POST /wallet/product/secKillCheck': {data: {checkCode: 0}},"
                + "'POST /wallet/product/confirm': {data: " + ORDER + "},"
                + "'POST /wallet/delivery/list': {data: {list: [{id: 21, deliveryId: 21, userName: '李雷', mobile: '13800138000',"
                + " areaAddress: '北京市朝阳区', detailAddress: '建国路1号', defaultFlag: 1}]}},"
                + "'POST /wallet/cnypay/combined/confirm/show': {data: {availableBalance: 0, combinedPaySupport: 0}},"
                + "'POST /wallet/alipay/aliOrder': {data: {orderString: 'app_id=2021000&biz_content=x&sign=abc', orderNo: 'ORD1001'}},"
                + "'POST /wallet/cnypay/combined/cancel/notify': {data: {}}}");
        app = new AppRun(data);
        Mall.launch(app);
        Mall.tab(app, 1);
        Mall.scroll(app, "本周精选");
        Mall.tap(app, "保温杯Pro");
        // 立即购买 opens the config dialog, whose 确定 leads to the confirm screen.
        Mall.tap(app, "立即购买");
        Mall.tap(app, "确定");
        ProductOrderComfirmActivity confirm = (ProductOrderComfirmActivity) app.current();
        TextView pay = confirm.findViewById(R.id.should_pay);
        // 228 is payPriceNoInvoice, the price shown while the invoice is off.
        assertEquals("228元", pay.getText().toString());

        confirm.findViewById(R.id.confirm).performClick();
        app.settle();
        // Confirms the pay dialog; with no address picked the toast shows and no Alipay order is
        // requested.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.settle();
        assertTrue(ShadowToast.showedToast("请先完善地址"));
        assertNull(app.request("POST", "/wallet/alipay/aliOrder"));

        confirm.findViewById(R.id.edit_address).performClick();
        app.settle();
        Mall.tap(app, "李雷");
        // The chosen address is shown as phone, name, 收, then area and detail joined without a
        // space.
        assertTrue(app.screen().contains("13800138000 李雷 收 北京市朝阳区建国路1号\n"));

        // The tip's two amounts are wpTip's purchaseWpYuan 20 and purchaseWpDeduct 15.
        assertEquals("花20元购买微票，可多抵扣15元，享更低价", ((TextView) confirm.findViewById(R.id.weipiao_tip)).getText().toString());
        data.put("POST /wallet/product/confirm", new JSONObject("{data: " + ORDER_WITH_WEIPIAO + "}"));
        confirm.findViewById(R.id.check_deduce).performClick();
        app.settle();
        // Checking 微票 sends the confirm call again with purchaseWpDeduct 1.
        assertEquals(1, new JSONObject(app.request("POST", "/wallet/product/confirm").body).getInt("purchaseWpDeduct"));
        assertEquals("233元", pay.getText().toString());
        confirm.findViewById(R.id.invoice_switcher).performClick();
        app.settle();
        // Switching the invoice on moves the price from 233 to 243, payPricePlusInvoice.
        assertEquals("243元", pay.getText().toString());

        confirm.findViewById(R.id.confirm).performClick();
        app.settle();
        // The pay dialog shows the amount as a decimal number, 243.0, not as the 243元 text.
        assertEquals("243.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.settle();
        // The Alipay order carries the 微票 flag, the chosen address's id 21 and invoiceFlag 1.
        JSONObject paid = new JSONObject(app.request("POST", "/wallet/alipay/aliOrder").body);
        assertEquals(1, paid.getInt("purchaseWpDeduct"));
        assertEquals(21, paid.getInt("deliveryId"));
        assertEquals(1, paid.getInt("invoiceFlag"));
        app.until(() -> app.current() instanceof PayResultActivity);
        app.settle();
        assertTrue(app.screen().contains("支付失败\n"));
        // outTradeNo is the orderNo ORD1001 from the aliOrder answer.
        assertEquals("ORD1001", new JSONObject(app.request("POST", "/wallet/cnypay/combined/cancel/notify").body).getString("outTradeNo"));
    }
}
