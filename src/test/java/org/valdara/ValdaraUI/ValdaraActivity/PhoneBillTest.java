/*
 * Drives three recharge flows reached from the home menu's 充值缴费 entry under Robolectric: phone
 * bill, fuel card and video membership. Each test runs against a stub backend whose routes are
 * written as a loose JSON map keyed by method and path. HomeMenu.run builds the AppRun, which is
 * kept in app so close can shut it after the test. The test taps through screens and dialogs, then
 * reads back the requests the stub recorded to check what the app sent. CENTER holds the
 * phone-bill product list and balance routes shared by all three tests. confirmWithDeduction is
 * the shared step that checks the deduction dialog's price and confirms.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.valdara.ValdaraUI.Shown;

/** The recharges of the home menu's 充值缴费: phone bill, fuel card, video membership. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBillTest {
    /**
     * This is a fragment, not a whole object: it ends with a trailing comma and has no braces, so
     * callers prefix "{" and must append at least one route plus the closing "}". Each product's
     * plusPrice is price less plusDeduction (100 - 1.2 = 98.8), the figure the first test expects
     * to pay.
     */
    private static final String CENTER = "'POST /wallet/recharge/cellphone/data/list': {data: {memo: '话费一般10分钟内到账',"
            + " callFeeList: [{id: 1, productCode: 'HF50', title: '50元', price: 50, plusPrice: 49.5, plusDeduction: 0.5},"
            + " {id: 2, productCode: 'HF100', title: '100元', price: 100, plusPrice: 98.8, plusDeduction: 1.2}], flowList: []}},"
            + "'POST /wallet/account/cny/balance': {data: {availableBalance: 150.0}},";
    /**
     * Assigned at the start of every test, because close dereferences it.
     */
    private AppRun app;

    @After
    public void close() {
        // @After runs after each test whether it passed or failed, so one test's app does not
        // carry into the next.
        app.close();
    }

    /** Taps the grid cell whose title shows text. */
    private static void tapCell(Activity activity, String text) {
        // textInTree finds the label showing the text anywhere under the decor view; its parent,
        // the cell, is what gets tapped, since the label alone is only the title.
        HomeMenu.tap((View) Shown.textInTree(activity.getWindow().getDecorView(), text).getParent());
    }

    /** The recharge's confirmation: the dialog shows the served deduction ticked; confirm. */
    private void confirmWithDeduction(String price) throws Exception {
        // The dialog appears only after the confirm request is answered, so the app is settled
        // first; without that, getLatestDialog could return an older dialog.
        app.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(price, ((TextView) dialog.findViewById(R.id.price)).getText().toString());
        // The deduction checkbox must be visible; it is not touched, so the payment goes out with
        // the dialog's own default, which callers check as wpFlag 1.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.check_deduce).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void aPhoneBillIsPaidWithTheDeductionAndAWrongNumberIsRefused() throws Exception {
        // A verified member (memberStatus 1). The confirm stub gives payPrice 98.8 against
        // payPriceNoDeduct 100.0; the 1.2 difference equals allowDeduction.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{" + CENTER
                + "'POST /wallet/recharge/confirm': {data: {allowDeduction: 1.2, availableBalance: 150.0, payPrice: 98.8, payPriceNoDeduct: 100.0, classify: 3}},"
                + "'POST /wallet/recharge/pay': {data: {account: '13912345678', consumeCny: 98.8, consumeWp: 1.2}}}");
        Activity bill = HomeMenu.open(app, "充值缴费");
        app.settle();
        TextView number = bill.findViewById(R.id.phone_num);

        // Seven digits is too short, so the tap must be refused on the device with a toast.
        number.setText("1391234");
        tapCell(bill, "50元");
        app.settle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No confirm request may be recorded, which shows the number was checked before any
        // network call.
        assertNull(app.request("POST", "/wallet/recharge/confirm"));

        number.setText("13912345678");
        tapCell(bill, "100元");
        // The dialog must show the deducted 98.8, not the 100 list price.
        confirmWithDeduction("98.8");
        app.settle();

        // productCode comes from the tapped cell and account from the number field; wpFlag 1
        // records that the deduction was used.
        JSONObject pay = new JSONObject(app.request("POST", "/wallet/recharge/pay").body);
        assertEquals("HF100", pay.getString("productCode"));
        assertEquals("13912345678", pay.getString("account"));
        assertEquals(1, pay.getInt("wpFlag"));
        assertTrue(app.current() instanceof PhoneBillResultActivity);
        // Amount, number and deduction are matched as one block of consecutive lines with the
        // screen dump's two-space indent, so reordering these views on the result page breaks this
        // check.
        assertTrue(app.screen().contains("98.8元\n  充值号码\n  13912345678\n  微票抵扣\n  1.2微票\n"));
    }

    @Test
    public void aFuelCardIsAddedAndRechargedWithTheDeduction() throws Exception {
        // The card list starts with one card. The petrol list has one 100元 product at member price
        // 98, which the confirm stub lowers by allowDeduction 2 to a payPrice of 96.0.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{" + CENTER
                + "'GET /wallet/recharge/petrolcard/list': {data: [{account: '1000113200001234567', brandId: 4, logo: ''}]},"
                + "'POST /wallet/recharge/petrolcard/add': {data: {}},"
                + "'GET /wallet/recharge/petrol/data/list': {data: {memo: '充值后需到网点圈存', list: [{productCode: 'JY100', title: '100元', price: 100, plusPrice: 98}]}},"
                + "'POST /wallet/recharge/confirm': {data: {allowDeduction: 2, availableBalance: 150.0, payPrice: 96.0, payPriceNoDeduct: 98.0, classify: 2}},"
                + "'POST /wallet/recharge/pay': {data: {account: '1000113200001234567', consumeCny: 96.0, consumeWp: 2.0}}}");
        // The fuel-card screen opens from a button on the recharge page, not from a grid cell.
        HomeMenu.open(app, "充值缴费").findViewById(R.id.petro).performClick();
        app.settle();
        Activity fuel = app.current();
        assertTrue(fuel instanceof PetroleumActivity);

        ((ViewPager) fuel.findViewById(R.id.viewPager)).setCurrentItem(1);
        app.run(300);
        // The add-card entry is on the pager's second page, selected just above, and is found by
        // its label.
        Shown.textInTree(fuel.getWindow().getDecorView(), "+ 添加油卡").performClick();
        app.run(300);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.input)).setText("9030000012345678");
        // The positive button submits the typed card number from the input dialog.
        add.findViewById(R.id.btn_pos).performClick();
        app.settle();
        // The add request carries the typed card number as account.
        assertEquals("9030000012345678", new JSONObject(app.request("POST", "/wallet/recharge/petrolcard/add").body).getString("account"));
        // The card list must be fetched exactly twice, so a successful add is followed by exactly
        // one reload of the list.
        assertEquals(2, app.server.requests().stream().filter(r -> r.path.equals("/wallet/recharge/petrolcard/list")).count());

        ((ViewPager) fuel.findViewById(R.id.viewPager)).setCurrentItem(0);
        app.settle();
        tapCell(fuel, "100元");
        // 96.0 is the confirm stub's payPrice: the member price 98 less the deduction of 2.
        confirmWithDeduction("96.0");
        app.run(300);
        Dialog sure = ShadowDialog.getLatestDialog();
        // Fuel cards get a second yes/no dialog naming the card from the list stub and the face
        // value; the payment is sent only after its positive button.
        assertEquals("确认给油卡1000113200001234567充值100元吗？", ((TextView) sure.findViewById(R.id.txt_msg)).getText().toString());
        sure.findViewById(R.id.btn_pos).performClick();
        app.settle();

        JSONObject pay = new JSONObject(app.request("POST", "/wallet/recharge/pay").body);
        assertEquals("JY100", pay.getString("productCode"));
        assertEquals(1, pay.getInt("wpFlag"));
        assertTrue(app.current() instanceof PhoneBillResultActivity);
        // Amount and deduction are checked as separate lines here, not as one block.
        assertTrue(app.screen().contains("96.0元\n"));
        assertTrue(app.screen().contains("2.0微票\n"));
    }

    @Test
    public void aVideoMembershipIsPaidForTheChosenBrandTypeAndAmountAndNoAccountIsRefused() throws Exception {
        // Two brands. The detail stub has two recharge types, the second holding two products, and
        // the confirm stub matches the 24-month product: 396 less 36 is 360.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{" + CENTER
                + "'POST /wallet/recharge/entertainment/brand/list': {data: [{id: 1, brandName: '腾讯视频', logo: ''}, {id: 2, brandName: '爱奇艺', logo: ''}]},"
                + "'POST /wallet/recharge/entertainment/brand/detail': {data: {memo: '充值后即时到账', placeholderText: '请输入视频会员账号', rechargeList: ["
                + " {typeName: 'VIP月卡', list: [{title: '1个月', productCode: 'M1', plusPrice: 18, price: 20, plusDeduction: 2}]},"
                + " {typeName: 'VIP年卡', list: [{title: '12个月', productCode: 'Y12', plusPrice: 188, price: 198, plusDeduction: 10},"
                + " {title: '24个月', productCode: 'Y24', plusPrice: 360, price: 396, plusDeduction: 36}]}]}},"
                + "'POST /wallet/recharge/confirm': {data: {allowDeduction: 36, availableBalance: 150.0, payPrice: 360, payPriceNoDeduct: 396, classify: 4}},"
                + "'POST /wallet/recharge/pay': {data: {account: 'qq88886666', consumeCny: 360, consumeWp: 36}}}");
        HomeMenu.open(app, "充值缴费").findViewById(R.id.video).performClick();
        app.settle();
        Activity video = app.current();
        assertTrue(video instanceof VideoMemberActivity);

        RecyclerView brands = video.findViewById(R.id.content_list);
        View brand = HomeMenu.row(video, "爱奇艺");
        // Each brand tile takes its own width in the row; a tap on its box or beside it selects it.
        assertTrue(brand.getWidth() < brands.getWidth() / 2);
        // The tap lands on the tile's border child, not on the row itself.
        brand.findViewById(R.id.border).performClick();
        app.settle();
        // Choosing the second brand sends its id, 2, in the detail request.
        assertEquals(2, new JSONObject(app.request("POST", "/wallet/recharge/entertainment/brand/detail").body).getInt("id"));
        assertEquals("爱奇艺账户", ((TextView) video.findViewById(R.id.account_title)).getText().toString());
        // Switching back retitles the account label. The detail stub answers the same data for any
        // id, so the type and product picked next come from that list.
        HomeMenu.row(video, "腾讯视频").performClick();
        app.run(300);
        assertEquals("腾讯视频账户", ((TextView) video.findViewById(R.id.account_title)).getText().toString());
        HomeMenu.row(video, "VIP年卡").performClick();
        app.run(300);
        // The product is chosen through its row's ly_grid child.
        HomeMenu.row(video, "24个月").findViewById(R.id.ly_grid).performClick();
        app.run(300);

        // With the account still empty, recharge must be refused with the detail stub's
        // placeholderText as the toast, and no confirm request is sent.
        video.findViewById(R.id.recharge).performClick();
        app.settle();
        assertEquals("请输入视频会员账号", ShadowToast.getTextOfLatestToast());
        assertNull(app.request("POST", "/wallet/recharge/confirm"));

        ((TextView) video.findViewById(R.id.acount)).setText("qq88886666");
        video.findViewById(R.id.recharge).performClick();
        // The integer payPrice 360 is shown as 360.0.
        confirmWithDeduction("360.0");
        app.settle();

        JSONObject pay = new JSONObject(app.request("POST", "/wallet/recharge/pay").body);
        assertEquals("Y24", pay.getString("productCode"));
        assertEquals("qq88886666", pay.getString("account"));
        assertEquals(1, pay.getInt("wpFlag"));
        assertTrue(app.current() instanceof PhoneBillResultActivity);
        // The result page lists the paid amount and then the account under 充值号码.
        assertTrue(app.screen().contains("360.0元\n  充值号码\n  qq88886666\n"));
    }
}
