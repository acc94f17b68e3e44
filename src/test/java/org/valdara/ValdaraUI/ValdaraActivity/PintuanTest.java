/*
 * Exercises group buying in several cases: a group opened from a product and paid from the
 * balance, joining another user's open group, going on after a check warning, a steward's free
 * group on a flash-sale product, tab items without group data, and a status page opened by link.
 * Each test composes its stub route map from the PRODUCT, GROUP and RECOMMEND fragments, some
 * altered with String.replace. product() reaches the product detail page through the home menu.
 * Only the link test sets wallet, a second BackendServer whose reply can be held back, so close
 * shuts it only when set.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.stub.BackendServer;

/** Group buying, from the home menu's 名品拼团, and a group's status page. */
@RunWith(RobolectricTestRunner.class)
public class PintuanTest {
    /**
     * Unlike PhoneBillTest's CENTER, this fragment has no trailing comma, so callers join
     * fragments with ",". The tab row shows appName plus productModel. launchingList holds one
     * open group with ptPrimaryId 7701, which the join test expects back. Other tests replace the
     * exact texts "checkCode: 0", "stock: 50," and "productModel: '黑色'}}", so respelling them
     * makes those replaces match nothing.
     */
    private static final String PRODUCT = "'POST /store/mall/pt/tab': {data: {list: [{id: 5, name: '数码拼团'}]}},"
            + "'POST /store/mall/pt/product': {data: {list: [{id: 601, appName: '降噪耳机', ptInfo: {ptProductId: 9601, price3Show: '199', officialPriceShow: '399',"
            + " stock: 100, leftStock: 37, productModel: '黑色'}}]}},"
            + "'GET /store/mall/product/info': {data: {id: 601, appName: '降噪耳机', productCode: 'PT601', clientType: 3}},"
            + "'POST /wallet/product/price/list': {data: [{id: 1, productCode: 'PT601', productColor: '黑色', productConfig: '标准版', productModel: '黑色 标准版', price: '399', stock: 50,"
            + " ptInfo: {ptProductId: 9601, number1: 2, price1Show: '259', stock: 100, leftStock: 37, endTimestamp: 1893456000000,"
            + " launchingList: [{orderNo: 'PT88001', ptStatus: 1, expirationTimestamp: 1893456000000, ptPrimaryId: 7701, userToken: 'tokA', nickName: '阿明', lackNumber: 1}]}}]},"
            + "'POST /wallet/pt/check': {data: {checkCode: 0}},"
            + "'POST /wallet/pt/confirm': {data: {productName: '降噪耳机', launchUser: {userToken: 'tok1', nickName: '小李'}, deliveryId: 31, deliveryFlag: 1,"
            + " mobile: '13800138000', userName: '李雷', areaAddress: '北京市朝阳区', detailAddress: '望京街1号', payPriceNoInvoice: '259', sign: 'SIGN-PT-1'}}";
    /**
     * Group status with one member still lacking; its productTips text is what the tests look for.
     * The rule route lists a single rule.
     */
    private static final String GROUP = "'POST /wallet/pt/group-buy/info': {data: {orderNo: 'PT20240009', ptProductId: 9601, productName: '降噪耳机',"
            + " price1Show: '259', number1: 2, lackNumber: 1, reachNumber: 2, ptStatus: 1, expirationTimestamp: 1893456000000, productTips: '还差1人即可成团'}},"
            + "'GET /wallet/pt/rule': {data: {list: [{title: '如何开团', detail: '选择商品点击开团并支付'}]}}";
    private static final String RECOMMEND = "'POST /store/mall/pt/recommend': {data: {list: [{id: 611, appName: '蓝牙音箱', priceLow: '89'}]}}";
    private AppRun app;
    /**
     * Stays null except in the link test.
     */
    private BackendServer wallet;

    @After
    public void close() {
        app.close();
        if (wallet != null) {
            wallet.close();
        }
    }

    /** Home menu 名品拼团, the product's row: its detail page once loaded. */
    private Activity product() throws Exception {
        Activity groups = HomeMenu.open(app, "名品拼团");
        app.settle();
        // The row is found by its shown title, appName followed by productModel.
        HomeMenu.row(groups, "降噪耳机 黑色").performClick();
        Activity goods = app.run(300);
        // After the tap, settle waits for the detail page's own requests before the page is used.
        app.settle();
        return goods;
    }

    @Test
    public void aGroupOpenedFromAProductIsPaidFromTheBalanceAndItsStatusShows() throws Exception {
        // combinedPaySupport 0 and thirdPayAmount 0, so the whole 259.0 is taken from the 500.0
        // balance.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{" + PRODUCT + "," + GROUP + "," + RECOMMEND + ","
                + "'POST /wallet/pt/combined-pay/confirm/show': {data: {availableBalance: 500.0, combinedPaySupport: 0, cnyPayAmount: 259.0, thirdPayAmount: 0.0}},"
                + "'POST /wallet/pt/cny-pay': {data: {orderNo: 'PT20240009'}}}");

        product().findViewById(R.id.pintuan_buy).performClick();
        app.run(300);
        // The selection dialog's confirm goes on with the default quantity to the order page.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.settle();
        Activity order = app.current();
        assertTrue(order instanceof ProductOrderComfirmActivity);
        // 259 is price1Show from the price list's ptInfo, not the 399 list price or the 199 shown
        // in the tab.
        assertTrue(app.screen().contains("实付款：\n  259元\n"));
        order.findViewById(R.id.confirm).performClick();
        app.settle();
        // The balance option is picked and confirmed, then the yes/no dialog that follows is
        // accepted; each getLatestDialog call returns the dialog opened by the step before it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_veepay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        app.settle();

        // The sign returned by pt/confirm must reach cny-pay unchanged.
        assertEquals("SIGN-PT-1", new JSONObject(app.request("POST", "/wallet/pt/cny-pay").body).getString("sign"));
        Activity status = app.current();
        assertTrue(status instanceof PintuanDetailActivity);
        // The status page asks for the group by the orderNo that cny-pay returned.
        assertEquals("PT20240009", new JSONObject(app.request("POST", "/wallet/pt/group-buy/info").body).getString("orderNo"));
        assertTrue(app.screen().contains("支付成功\n  降噪耳机\n"));
        assertTrue(app.screen().contains("还差1人即可成团\n"));
    }

    @Test
    public void joiningAnOpenGroupSendsItsId() throws Exception {
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{" + PRODUCT + "}");

        // pt_all opens a dialog listing the open groups from launchingList.
        product().findViewById(R.id.pt_all).performClick();
        app.run(300);
        Dialog launches = ShadowDialog.getLatestDialog();
        assertEquals("阿明", ((TextView) launches.findViewById(R.id.nick_name)).getText().toString());
        launches.findViewById(R.id.start_pt).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        app.settle();

        // Both check and confirm must carry the joined group's ptPrimaryId, 7701.
        assertEquals(7701, new JSONObject(app.request("POST", "/wallet/pt/check").body).getInt("ptPrimaryId"));
        assertEquals(7701, new JSONObject(app.request("POST", "/wallet/pt/confirm").body).getInt("ptPrimaryId"));
        assertTrue(app.current() instanceof ProductOrderComfirmActivity);
    }

    @Test
    public void aGroupBuyTheCheckWarnsAboutGoesOnAsAGroupOrder() throws Exception {
        // checkCode 2 with a forwardCode and a message turns the check into a warning instead of a
        // pass.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{"
                + PRODUCT.replace("checkCode: 0", "checkCode: 2, forwardCode: 1, message: '实名认证后可享更多拼团优惠'") + "}");

        product().findViewById(R.id.pintuan_buy).performClick();
        app.run(300);
        Dialog select = ShadowDialog.getLatestDialog();
        // One tap on add raises the quantity to 2, as the confirm body later shows.
        select.findViewById(R.id.add).performClick();
        select.findViewById(R.id.confirm).performClick();
        app.run(300);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(Shown.textInTree(warning.getWindow().getDecorView(), "实名认证后可享更多拼团优惠") != null);
        // The warning's negative button goes on with the group order rather than following the
        // warning.
        warning.findViewById(R.id.btn_neg).performClick();
        app.settle();

        assertEquals(2, new JSONObject(app.request("POST", "/wallet/pt/confirm").body).getInt("quantity"));
        assertTrue(app.current() instanceof ProductOrderComfirmActivity);
    }

    @Test
    public void aStewardLaunchesAFreeGroupOfAGroupBuyThatIsAlsoAFlashSale() throws Exception {
        // secKillInfo is spliced into the price entry so the product is also a flash sale, and the
        // property stub marks the user as steward.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{"
                + PRODUCT.replace("stock: 50,", "stock: 50, secKillInfo: {secKillPriceShow: '199', officialPriceShow: '399', status: 2},") + "," + GROUP + "," + RECOMMEND + ","
                + "'GET /user/property': {data: {steward: 1}},"
                + "'POST /wallet/pt/merely/launch': {data: {orderNo: 'PT20240009'}}}");

        product().findViewById(R.id.pintuan_buy).performClick();
        app.run(300);
        // pintuan_free is the steward's free launch; its yes/no dialog is then accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.pintuan_free).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        app.settle();

        // The free launch sends ptInfo's ptProductId, 9601, and then the status page opens.
        assertEquals(9601, new JSONObject(app.request("POST", "/wallet/pt/merely/launch").body).getInt("ptProductId"));
        assertTrue(app.current() instanceof PintuanDetailActivity);
    }

    @Test
    public void aTabItemWithoutItsGroupInfoShowsAndOpensItsDetail() throws Exception {
        // A second tab item, 602, is appended inside the list with no ptInfo.
        app = HomeMenu.run("memberStatus: 1, vertify: true", "{"
                + PRODUCT.replace("productModel: '黑色'}}", "productModel: '黑色'}}, {id: 602, appName: '智能手表'}") + "}");

        Activity groups = HomeMenu.open(app, "名品拼团");
        app.settle();
        // A row without group info is titled by the bare appName.
        assertTrue(app.screen().contains("降噪耳机 黑色\n"));
        assertTrue(app.screen().contains("智能手表\n"));

        HomeMenu.row(groups, "智能手表").performClick();
        Activity goods = app.run(300);
        // Such an item opens GoodsDetailActivity with its id as the extra, not the group detail
        // page.
        assertTrue(goods instanceof GoodsDetailActivity);
        assertEquals(602, goods.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void theRulesOfAGroupOpenedByLinkAreItsProductsWhenTheRecommendationsComeFirst() throws Exception {
        // The wallet service answers the group's status only once the page shows the recommendations.
        CountDownLatch recommended = new CountDownLatch(1);
        // Every route lookup on the stub map first waits on the latch. Only the group-buy info
        // lookup waits, up to 20 seconds; every other route waits zero and goes on at once. If the
        // latch is never released, the info reply still comes once the wait times out.
        wallet = new BackendServer(new JSONObject("{" + GROUP + "}") {
            @Override
            public JSONObject optJSONObject(String name) {
                try {
                    recommended.await(name.endsWith("/group-buy/info") ? 20 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Wraps the interrupt so the stub's lookup, which declares no checked
                    // exception, can still fail loudly.
                    throw new IllegalStateException(e);
                }
                return super.optJSONObject(name);
            }
        });
        // The app's own stub serves only the recommendations. Wallet calls go to the second server
        // through NetworkUtils.valdaraUrl, and a token is set directly instead of logging in.
        app = new AppRun(new JSONObject("{" + RECOMMEND + "}"));
        NetworkUtils.valdaraUrl = wallet.url();
        CommonUtils.setUserToken("tok1");

        // A VIEW intent with type 3 and an orderNo is expected to open the group's status page.
        Activity status = app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("android://org.valdara?type=3&orderNo=PT20240009")), 500);
        // The order matters: recommendations are awaited first, then the latch is released, then
        // the group info is awaited, which forces the info to arrive last.
        app.until(() -> Shown.textInTree(status.getWindow().getDecorView(), "蓝牙音箱") != null);
        recommended.countDown();
        app.until(() -> Shown.textInTree(status.getWindow().getDecorView(), "还差1人即可成团") != null);
        ((RecyclerView) status.findViewById(R.id.list_view)).scrollToPosition(1);
        // Scrolling to position 1 brings the rule-detail view into the list so it can be clicked.
        app.run(300);
        status.findViewById(R.id.pt_rule_detail).performClick();
        app.settle();

        assertTrue(app.current() instanceof PintuanRuleActivity);
        // The rule fetch must be the wallet server's last request, using the ptProductId from the
        // late-arriving info.
        assertEquals("ptProductId=9601", wallet.requests().get(wallet.requests().size() - 1).query);
        assertTrue(app.screen().contains("如何开团\n"));
    }
}
