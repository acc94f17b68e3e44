/*
 * Builds the PLUS membership purchase screen and runs the purchase. The screen shows a horizontal
 * list of membership card products, the selected card's perks and price, the user's own card
 * summary, and recharge, brand, flash-sale and group-buy sections. initView wires the views and
 * fires three independent requests: the product list fills mData, the page-info request fills the
 * side sections, and the verification check sets mIsVerify. mCurrentIndex selects the product that
 * updateUI, getPayInfo and startBuy all read. Tapping buy goes through checkVerify, which either
 * opens identity verification or a PaySelectDialog whose choice leads to startBuy or
 * starCombinePay; Alipay runs on a worker thread, and a successful payment refreshes the user
 * through getUser.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.PaySelectDialog;
import org.valdara.ValdaraWidget.PintuanItemView;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;

/**
 * Single screen that is also the click listener for its own buy button, present entry and back
 * button; the switch on view id lives in onClick.
 */
public class PlusMemberActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG ="PlusMemberActivity";

    public static final int MEMBER_CARD_SEASON = 0;
    public static final int MEMBER_CARD_YEAR = 1;
    public static final int MEMBER_CARD_VIP = 2;




    private Button titleBack;
    private TextView titleMenu;

    private RecyclerView mListView;
    private MyAdapter mAdapter;
    /**
     * Product array from the last non-empty product-list response; null until then, and its
     * positions are the indexes used by MyAdapter, updateUI, getPayInfo, startBuy and checkVerify.
     */
    private JSONArray mData;


    private TextView mPrice;
    private TextView mUnit;
    private TextView mEqualValue;
    private TextView mWPReward;
    private TextView mWlReward;
    private TextView mBtnBuy;

    private int mCurrentCard = MEMBER_CARD_YEAR;

    private String mSeasonProductCode =null;
    private double mSeasonPrice = 0.0;
    private int mSeasonWpReward = 0;
    private int mSeasonWlReward = 0;
    private String mYearProductCode =null;
    private double mYearPrice = 0.0;
    private int mYearWpReward = 0;
    private int mYearWlReward =0;
    private String mVipProductCode =null;
    private double mVipPrice =0.0;
    private int mVipWpReward = 0;
    private int mVipWlReward = 0;
    /**
     * Set only by the getPersonVerified response; while false, the buy button sends the user to
     * verification instead of the payment dialog.
     */
    private boolean mIsVerify = false;
    /**
     * Position in mData of the card the user picked; starts at 0 so the first product is selected
     * by default, and changes only when a card in MyAdapter is tapped.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own title bar (title_back and top_menu_title, set up in initView),
        // so the action bar is hidden to avoid showing two.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_member);
        initView();
    }


    /**
     * Binds the views, attaches the click listeners, then starts the network loads; every section
     * that depends on server data is filled later by the callbacks.
     */
    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText(R.string.buy_vip);
        titleBack.setOnClickListener(this);

        mListView = (RecyclerView) findViewById(R.id.list_view);
        // Cards scroll sideways; each card's width is fixed in MyAdapter.onCreateViewHolder so
        // three fit across the screen.
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is turned off so the list does not fight the page's outer scroll
        // container for vertical gestures.
        mListView.setNestedScrollingEnabled(false);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);


        // The present entry is handled in onClick, which opens PlusMemberPresentActivity.
        findViewById(R.id.present_ly).setOnClickListener(this);

        mPrice = (TextView) findViewById(R.id.price_pay);
        mUnit = (TextView)findViewById(R.id.unit);
        mEqualValue = (TextView)findViewById(R.id.equal_value);
        mWPReward = (TextView) findViewById(R.id.wp_reward);
        mWlReward = (TextView) findViewById(R.id.wl_reward);
        mBtnBuy = (TextView) findViewById(R.id.btn_buy);
        mBtnBuy.setOnClickListener(this);

        // mData is still null here, so this call returns at once; the three requests below do not
        // depend on each other and their callbacks can arrive in any order.
        updateUI();
        getProductInfo();
        getPersonVerified();
        getPageInfo();
    }


    /**
     * Loads the membership card products and stores them in mData; on a non-empty list it shows
     * the bottom bar, refreshes the detail area for mCurrentIndex and redraws the card list.
     */
    private void getProductInfo(){
        String url = NetworkUtils.BASE_URL + "/wallet/product/list?classify=2";
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "getProductInfo " + response);
                JSONArray array = response.optJSONArray("data");
                // A null or empty data array changes nothing, so the bottom bar with the buy
                // button is made visible only once at least one product exists.
                if (array != null && array.length() > 0){
                    findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                    mData = array;
                    // updateUI runs before the adapter refresh so the detail area and the selected
                    // card both reflect the same mCurrentIndex.
                    updateUI();
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    /**
     * Fills the perks, price and reward area from the product at mCurrentIndex; called after the
     * product list loads, after a card tap and after getUser refreshes the user.
     */
    private void updateUI(){
        // Nothing is drawn until products exist and the index is in range, so calling this before
        // the list arrives is harmless.
        if (mData == null || mCurrentIndex >= mData.length()){
            return;
        }

        JSONObject  object = mData.optJSONObject(mCurrentIndex);
        if (object == null){
            return;
        }
        LogUtils.info(TAG, "updateUI " + object);
        int id = object.optInt("id");
        String prodCode = object.optString("productCode");
        String title = object.optString("title");
        int wp = object.optInt("productValue");
        int wpRward = object.optInt("wpReward");
        int wlRward = object.optInt("wlReward");
        // The price is read as an int for display, so a value of 99.9 in the JSON is shown as 99.
        int price = object.optInt("price");
        LogUtils.info(TAG, "updateUI " + price);
        String vailDate = object.optString("period");
        String unit = object.optString("unit");

        String worthYuan = object.optString("worthYuan");
        String shareStart = object.optString("shareStart");
        String shareAchieve = object.optString("shareAchieve");

        String freightReward = object.optString("freightReward");
        String lotteryTickets = object.optString("lotteryTickets");
        TextView titleView = (TextView) findViewById(R.id.luck_title);
        TextView descView = (TextView) findViewById(R.id.luck_desc);

        // The title text is the same in both cases; only the description adds the ticket count
        // when lotteryTickets is present, for example "3张抽奖券 好礼天天送" for 3.
        if (TextUtils.isEmpty(lotteryTickets)){
            titleView.setText("幸运大转盘");
            descView.setText("幸运大转盘 好礼天天送");
        }else {
            titleView.setText("幸运大转盘");
            descView.setText(lotteryTickets + "张抽奖券 好礼天天送");
        }

        // The freight gift block appears only when the product carries a freightReward, and its
        // heading combines the product title with that amount.
        if (!TextUtils.isEmpty(freightReward)){
            findViewById(R.id.yunfei_ly).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.yunfei_title)).setText(title + "会员专属运费礼包");
            ((TextView)findViewById(R.id.yunfei_amount)).setText(freightReward + "元运费礼包");
        }else {
            findViewById(R.id.yunfei_ly).setVisibility(View.GONE);
        }

        // Products whose title contains "至尊" get the feedback entry, which opens FeedbackActivity;
        // for all others the block is hidden, so switching cards can show and hide it.
        if (title != null && title.contains("至尊")){
            findViewById(R.id.huikui_ly).setVisibility(View.VISIBLE);
            findViewById(R.id.huikui_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PlusMemberActivity.this, FeedbackActivity.class));
                }
            });
        }else {
            findViewById(R.id.huikui_ly).setVisibility(View.GONE);
        }

        // The promotion-share block needs both the starting and the maximum percentage; if either
        // is empty it is hidden, otherwise both lines are filled and tapping opens
        // InviteIncomeActivity.
        if (!TextUtils.isEmpty(shareStart) && !TextUtils.isEmpty(shareAchieve)){
            findViewById(R.id.qudao_ly).setVisibility(View.VISIBLE);
            TextView line1 = (TextView)findViewById(R.id.line1);
            TextView line2 = (TextView)findViewById(R.id.line2);
            line1.setText("推广收益" + shareStart + "%起");
            line2.setText("最高可达" + shareAchieve + "%");
            findViewById(R.id.qudao_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PlusMemberActivity.this, InviteIncomeActivity.class));
                }
            });
        }else {
            findViewById(R.id.qudao_ly).setVisibility(View.GONE);
        }


        // The banner is cleared first so a title matching none of the card kinds below leaves it
        // blank instead of keeping the text of the previously selected card.
        TextView quanyiBanner = (TextView)findViewById(R.id.quanyi_banner);
        quanyiBanner.setText("");
        if (title != null){
            // Month, season, year and supreme cards map to 6, 7, 7 and 8 perks; the checks run in
            // this order, so a title containing two of these words takes the first match.
            if (title.contains("月卡")){
                quanyiBanner.setText("PLUS会员6大权益");
            }else if (title.contains("季卡")){
                quanyiBanner.setText("PLUS会员7大权益");
            }else if (title.contains("年卡")){
                quanyiBanner.setText("PLUS会员7大权益");
            }else if (title.contains("至尊")){
                quanyiBanner.setText("PLUS会员8大权益");
            }
        }
        // Reward labels are rebuilt from the current product each time; a missing wpReward or
        // wlReward reads as 0.
        mWPReward.setText("赠送" + wpRward + "微票" + "*");
        mWlReward.setText(wlRward + "微力" + "*");
        LogUtils.info(TAG, "setPrice " + price);
        mPrice.setText("" + price);
        mUnit.setText("元/" + unit);

        // worthYuan is read with optString, so a missing value shows as an empty amount inside the
        // brackets.
        mEqualValue.setText("(价值" + worthYuan + "人民币)");


        // For an active member (memberStatus 1) the end_time label is set from the cached user
        // object; this can overwrite the label that getPageInfo sets, depending on which finishes
        // last.
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getMemberStatus() == 1){
            String endTime = "" + CommonUtils.getCurrentUser().getMcEndTimeFmt();
            ((TextView)findViewById(R.id.end_time)).setText("有效期至" + endTime);
        }
    }


    /**
     * 获取页面基本信息
     */
    private void getPageInfo(){
        // Posts the user token and fills the personal card, recharge grid, brand grid, flash-sale
        // and group-buy rows and the lottery banner from the returned data object; each section is
        // revealed only when its part of the response exists.
        String url = NetworkUtils.BASE_URL + "/wallet/account/plus/page/info";
        HashMap<String, String> params = new HashMap<>();
        String userToken = CommonUtils.getUserToken();
        params.put("userToken", userToken);
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the user has left the screen; touching views then
                // is skipped.
                if (isDestroyed()){
                    return;
                }
                LogUtils.info(TAG, "getPageInfo " + response);
                if (response == null){
                    return;
                }

                JSONObject data = response.optJSONObject("data");
                if (data == null){
                    return;
                }

                // plusCard holds the user's own card; without it the card background, QR code and
                // card labels stay as the layout defines them.
                JSONObject  plusCard = data.optJSONObject("plusCard");
                if (plusCard != null){
                    final ImageView codeView = findViewById(R.id.qr_code);
                    // Posting to the view defers QR generation until the view has been attached
                    // and laid out; the runnable runs on the UI thread and the code size is fixed
                    // at 150 by 150.
                    codeView.post(new Runnable() {
                        @Override
                        public void run() {
                            codeView.measure(0, 0);
                            int height = 150;
                            int width = 150;
                            LogUtils.info(TAG, "height " + height + " width " + width);
                            generateCodeImage();
                        }
                    });                    findViewById(R.id.card_bg).setVisibility(View.VISIBLE);
                    // All fields use opt getters, so missing keys become empty strings, 0 or 0L
                    // rather than throwing.
                    String headerPic = plusCard.optString("headerPic");
                    String nickName = plusCard.optString("nickName");
                    int cardLevel = plusCard.optInt("cardLevel");
                    long mcEndTimestamp = plusCard.optLong("mcEndTimestamp");
                    String cardNo = plusCard.optString("cardNo");
                    int shoppingTimes = plusCard.optInt("shoppingTimes");
                    String economizeYuan = plusCard.optString("economizeYuan");
                    String expectedYuan = plusCard.optString("expectedYuan");

                    ImageView headView = (ImageView)findViewById(R.id.head_pic);
                    if (headView != null){
                        CommonUtils.loadImage(PlusMemberActivity.this, headView, headerPic, 0);
                    }

                    TextView nameView = (TextView)findViewById(R.id.nick_name);
                    if (nameView != null){
                        nameView.setText("" + nickName);
                    }

                    TextView endTimeView = (TextView)findViewById(R.id.end_time);
                    TextView saveView = (TextView)findViewById(R.id.save_amount);
                    ImageView cardIcon = (ImageView)findViewById(R.id.long_icon);
                    TextView luckTitle = (TextView)findViewById(R.id.luck_action);
                    TextView presentTitle = (TextView)findViewById(R.id.present_action);
                    TextView huikuiTitle = (TextView)findViewById(R.id.huikui_action);
                    TextView qudaoTitle  = (TextView)findViewById(R.id.qudao_action);
                    // cardLevel 0 means no membership: every perk action reads as an invitation to
                    // join and the savings line shows the expected yearly saving instead of the
                    // actual one.
                    if (cardLevel == 0){
                        endTimeView.setText("开通会员畅享8大会员权益");
                        saveView.setText("按平均用户消费计算，一年预计省 ¥" + expectedYuan);
                        cardIcon.setBackgroundResource(R.mipmap.card_none);
                        luckTitle.setText("开通立享 >");
                        presentTitle.setText("开通立享 >");
                        huikuiTitle.setText("开通立享 >");
                        qudaoTitle.setText("开通立享 >");
                    }else {
                        luckTitle.setText("参与抽奖 >");
                        presentTitle.setText("查看赠送 >");
                        huikuiTitle.setText("查看回馈 >");
                        qudaoTitle.setText("查看分成 >");

                        // SimpleDateFormat accepts a Number and treats it as epoch milliseconds,
                        // so mcEndTimestamp is rendered as year, month and day in the device time
                        // zone.
                        endTimeView.setText("有效期至" + new SimpleDateFormat("yyyy年MM月dd日").format(mcEndTimestamp));
                        saveView.setText("累计购物" +shoppingTimes + "次，PLUS为您节省");
                        ((TextView)findViewById(R.id.save_yuan)).setText("¥" + economizeYuan);
                        // icons indexed by card level
                        int icons[] = {R.mipmap.card_none, R.mipmap.card_month, R.mipmap.card_season, R.mipmap.card_year, R.mipmap.card_supreme};
                        // Levels 1 to 4 pick the month, season, year and supreme icons; a level of
                        // 5 or more fails this check and the icon keeps its previous background.
                        if (cardLevel < icons.length){
                            cardIcon.setBackgroundResource(icons[cardLevel]);
                        }
                    }
                    // The card number line is only written when a number is present; otherwise the
                    // layout's own text stays.
                    if (!TextUtils.isEmpty(cardNo)){
                        ((TextView)findViewById(R.id.card_no)).setText("编号：" + cardNo);
                    }

                }
                //rechargeTitle
                String recTitle = data.optString("rechargeTitle");
                // Android's org.json optString returns an empty string rather than null for a
                // missing key, so this section shows whenever rechargeProductList is an array,
                // even with an empty title.
                JSONArray list = data.optJSONArray("rechargeProductList");
                if (list != null && recTitle != null){
                    findViewById(R.id.recharge_ly).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.recharge_title)).setText(recTitle);
                    RecyclerView listView = (RecyclerView)findViewById(R.id.recharge_list);
                    // Three recharge tiles per row; nested scrolling is disabled for the same
                    // reason as the card list.
                    listView.setLayoutManager(new GridLayoutManager(PlusMemberActivity.this, 3));
                    listView.setNestedScrollingEnabled(false);
                    MyRechargeAdapter myAdapter = new MyRechargeAdapter(list);
                    listView.setAdapter(myAdapter);
                    // The "more" link opens VideoMemberActivity with id 0, while a tap on a tile
                    // passes that tile's own id.
                    findViewById(R.id.more_recharge).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PlusMemberActivity.this, VideoMemberActivity.class);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        }
                    });
                }
                //brandList
                JSONArray brandList = data.optJSONArray("brandList");
                // The brand grid shows four per row and is revealed only when brandList is an
                // array; an empty array shows the section with no tiles.
                if (brandList != null){
                    findViewById(R.id.brand_ly).setVisibility(View.VISIBLE);
                    findViewById(R.id.brand_title).setVisibility(View.VISIBLE);
                    RecyclerView brandListView = (RecyclerView)findViewById(R.id.brand_list);
                    brandListView.setLayoutManager(new GridLayoutManager(PlusMemberActivity.this, 4));
                    brandListView.setNestedScrollingEnabled(false);
                    MyBrandAdapter brandAdapter = new MyBrandAdapter(brandList);
                    brandListView.setAdapter(brandAdapter);

                }
                //ptList
                //skList
                JSONArray ptList = data.optJSONArray("ptList");
                // Both lists come from the same data object; each section below is shown only when
                // its own array is present.
                JSONArray skList = data.optJSONArray("skList");
                //pt_ly
                //seckill_ly
                if (skList != null){
                    final View ll = findViewById(R.id.seckill_ly);
                    ll.setVisibility(View.VISIBLE);
                    View item1 = ll.findViewById(R.id.item1);
                    View item2 = ll.findViewById(R.id.item2);
                    View item3 = ll.findViewById(R.id.item3);
                    // Fills at most three slots in order; a slot stays in its layout visibility
                    // when the array is shorter or that entry is not an object.
                    if (skList.length() > 0){
                        JSONObject object1 = skList.optJSONObject(0);
                        if (object1 != null){
                            ((PintuanItemView)item1).setSkillData(object1);
                            item1.setVisibility(View.VISIBLE);
                        }
                    }
                    if (skList.length() > 1){
                        JSONObject object1 = skList.optJSONObject(1);
                        if (object1 != null){
                            ((PintuanItemView)item2).setSkillData(object1);
                            item2.setVisibility(View.VISIBLE);
                        }
                    }
                    if (skList.length() > 2){
                        JSONObject object1 = skList.optJSONObject(2);
                        if (object1 != null){
                            ((PintuanItemView)item3).setSkillData(object1);
                            item3.setVisibility(View.VISIBLE);
                        }
                    }

                    // The flash-sale heading opens the full list in SecondKillActivity.
                    findViewById(R.id.seckill_title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PlusMemberActivity.this, SecondKillActivity.class);
                            startActivity(intent);
                        }
                    });

                }

                // Group-buy rows mirror the flash-sale rows but go through setPtData and are reset
                // first.
                if (ptList != null){
                    final View ll = findViewById(R.id.pt_ly);
                    ll.setVisibility(View.VISIBLE);
                    View item1 = ll.findViewById(R.id.item1);
                    View item2 = ll.findViewById(R.id.item2);
                    View item3 = ll.findViewById(R.id.item3);
                    // All three slots are hidden before filling so that, for example, a two-item
                    // list leaves the third slot blank while keeping its space.
                    item1.setVisibility(View.INVISIBLE);
                    item2.setVisibility(View.INVISIBLE);
                    item3.setVisibility(View.INVISIBLE);

                    // Each slot is made visible as soon as the array is long enough, even if
                    // optJSONObject returns null for that position, and the entry is passed to
                    // setPtData as is.
                    if (ptList.length() > 0){
                        item1.setVisibility(View.VISIBLE);
                        JSONObject object1 = ptList.optJSONObject(0);
                        ((PintuanItemView)item1).setPtData(object1);
                    }
                    if (ptList.length() > 1){
                        item2.setVisibility(View.VISIBLE);
                        JSONObject object2 = ptList.optJSONObject(1);
                        ((PintuanItemView)item2).setPtData(object2);
                    }
                    if (ptList.length() > 2){
                        item3.setVisibility(View.VISIBLE);
                        JSONObject object3 = ptList.optJSONObject(2);
                        ((PintuanItemView)item3).setPtData(object3);
                    }

                    // The group-buy heading opens PintuanActivity.
                    findViewById(R.id.pt_title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PlusMemberActivity.this, PintuanActivity.class);
                            startActivity(intent);
                        }
                    });

                }


                // The banner object is captured by the click listener and parsed only when the
                // lottery area is tapped.
                JSONObject banner = data.optJSONObject("banner");
                LogUtils.info(TAG, "banner " + banner);
                if (banner != null){
                    findViewById(R.id.choujiang_ly).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // fastjson maps the banner JSON onto AdItem through its getters and
                            // setters, so every field used below comes from the banner payload.
                            AdItem item = JSON.parseObject(banner.toString(), AdItem.class);
                            Intent intent = new Intent();
                            // Only content types 2 and 12 lead anywhere: they open BrowserActivity
                            // as a web app with the ad's link, name, logo and bundle id; for any
                            // other type the tap does nothing.
                            if (item.getContentType() == 2 || item.getContentType() == 12){
                                intent.setClass(PlusMemberActivity.this, BrowserActivity.class);
                                intent.putExtra("id", item.getStoreApplicationId());
                                intent.putExtra("url", item.getExternalLink());
                                intent.putExtra("title", item.getAdName());
                                intent.putExtra("icon", item.getAdLogo());
                                intent.putExtra("type", "WEB_APP");
                                intent.putExtra("packageName", item.getBundleId());
                                intent.putExtra("kernel", item.getAdKernelDesc());
                                intent.putExtra("desc", item.getAdKernelDesc());
                                String tokenUrl = item.getTokenUrl();
                                // tokenUrl is an optional extra, added only when the banner
                                // supplies one, so the browser can tell its absence from an empty
                                // value.
                                if (!TextUtils.isEmpty(tokenUrl)){
                                    intent.putExtra("tokenUrl", tokenUrl);
                                }
                                startActivity(intent);

                            }

                        }
                    });
                }

            }
        });
    }


    /**
     * Draws the current user's invitation link as a 150 by 150 QR bitmap into the qr_code view;
     * without a user or with no invitation code it returns before touching the view.
     */
    private void generateCodeImage(){
        String code = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            code = CommonUtils.getCurrentUser().getInvitationCode();
        }

        // An empty code or the special code "000U" produces no QR image, and the view keeps its
        // earlier visibility.
        if (TextUtils.isEmpty(code) || code.equals("000U")){
            return;
        }

        // The encoded text is the shared invite URL prefix followed by the user's code.
        String inviteUrl = NetworkUtils.shareUrl + code;

        final ImageView codeView = (ImageView) findViewById(R.id.qr_code);
        codeView.setVisibility(View.VISIBLE);
        // Encoding happens on the calling thread, which is the UI thread when reached from
        // getPageInfo; a null bitmap leaves the view visible but empty.
        final Bitmap bitmap  = QrCodeEncoder.encode(inviteUrl, 150,150,null);
        if (bitmap != null){

            // runOnUiThread runs the action at once when already on the UI thread, so this also
            // works if the method is ever called from a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeView.setImageBitmap(bitmap);
                }
            });
        }
    }


    /**
     * Dispatches on view id: buy starts the verification and payment flow, the present entry opens
     * the gift page, and back closes the screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_buy){
            checkVerify();

        }else if (id == R.id.present_ly){
            Intent intent = new Intent(this,PlusMemberPresentActivity.class);
            startActivity(intent);
        }else if (id == R.id.title_back){
            finish();
        }
    }

    /**
     * Asks the server whether the user's identity is verified and stores the answer in mIsVerify;
     * failures are only logged, so mIsVerify keeps its previous value.
     */
    private void getPersonVerified() {
        String url = ValdaraApplication.getNetworkUtils().buildPersonVerifyUrl(CommonUtils.getUserToken());
        LogUtils.error(TAG, "getPersonVerified url " + url);
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, " getPersonVerified = " + response.toString());
                // The flag is read under the key "vertify"; a missing key yields false, which
                // sends the next buy tap to verification.
                mIsVerify = response.optBoolean("vertify");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "error = " + error.toString());
            }
        });
        //添加到队列
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * 获取用户 信息
     */
    private void getUser(String token) {

        // Reloads the user by reporting a "Login_Day" behaviour for this token and device IMEI;
        // the response body is the user object itself.
        String requestBody = ValdaraApplication.getNetworkUtils().buildBehaviorBody(token, CommonUtils.getImei(getApplicationContext()), "Login_Day", null);

        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.PUT, NetworkUtils.behaviorUrl,
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The parsed user replaces the global current user before listeners are
                        // notified, so anything reacting to MSG_USER_GET_COMPLETE sees the new
                        // data.
                        CommonUtils.setCurrentUser(JSON.parseObject(response.toString(), User.class));
                        EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);
                        if (ValdaraApplication.getCacheManager() != null) {
                            // The raw response is cached under "user" only when a cache manager
                            // exists.
                            ValdaraApplication.getCacheManager().put("user", response);
                        }
                        // Redraws the detail area so the member end date picks up the refreshed
                        // user's status.
                        updateUI();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG, " error = " + error.toString());

            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Handles the return from the verification page started by checkVerify.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1101 is the request code checkVerify uses; the status is fetched again whatever the
        // result code, since the page gives no verdict of its own.
        if (requestCode == 1101){
            LogUtils.debug(TAG, "update verify");
            getPersonVerified();
        }
    }

    /**
     * Gatekeeper for buying: an unverified user is sent to the verification web page; a verified
     * one gets the payment-method dialog for the product at mCurrentIndex.
     */
    private void checkVerify(){
        if (!mIsVerify){
            Intent intent = new Intent(this,AgentWebViewActivity.class);
            intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
            intent.putExtra("title", getString(R.string.person_no_verify));
            // Started for a result so that onActivityResult can refresh mIsVerify when the page
            // closes.
            startActivityForResult(intent, 1101);
        }else {
            // Only reachable after products loaded, because the buy button sits in the bottom bar
            // that getProductInfo makes visible.
            final PaySelectDialog dialog = new PaySelectDialog(this, R.style.product_select_dialog);
            // A missing product at the selected index ends the flow before any dialog is shown.
            JSONObject product = mData.optJSONObject(mCurrentIndex);
            if (product == null)
                return;
            double price = product.optDouble("price");
            // The dialog receives the user token and product code, which it can use to work out a
            // combined payment and hand back in its data argument.
            dialog.setOrderParams(getPayInfo());
            dialog.setPrice(price);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setnClickListener(new PaySelectDialog.PaySelectListener() {
                @Override
                public void onComfirmPress(int type, JSONObject data) {
                    // Type 0 pays with Alipay directly through startBuy.
                    if (type == 0){
                        startBuy(type);
                    }else if (type == 1){
                        // Type 1 opens a mini program page carrying the user's phone number and
                        // token; it needs the user object loaded, otherwise the user is asked to
                        // wait.
                        if (CommonUtils.getCurrentUser() != null){
                            String path = "pages/account/membershipCard?mobile=" + CommonUtils.getCurrentUser().getTelephone() + "&userToken=" + CommonUtils.getUserToken();
                            path = path + "&from=app";
                            DepositsFragment.launchMiniProgram("YOUR_MINI_PROGRAM_ID", path);
                        }else {
                            CommonUtils.showToast("尚未获取到用户信息，请稍等", PlusMemberActivity.this);
                        }
                    }else if (type == 2){
                        // Type 2 pays from the in-app yuan balance, but only after the user
                        // confirms in a dialog; startBuy picks the balance order URL for this
                        // type.
                        final int finalType = type;
                        new CustomAlertDialog(PlusMemberActivity.this).create().setTitle("云铺支付").setMessage("是否使用云铺人民币余额支付？")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startBuy(finalType);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }else if (type == 3){
                        // Type 3 splits the price between the yuan balance and Alipay; the
                        // starting value 0.001 makes a missing cnyPayAmount fail the 0.01 check
                        // below and abort.
                        double cnyPayAmount = 0.001;
                        double thirdPayAmount = 0.001;
                        try{
                            cnyPayAmount = data.getDouble("cnyPayAmount");
                            thirdPayAmount = data.getDouble("thirdPayAmount");
                        }catch (Exception e){
                            thirdPayAmount = 0.001;
                        }
                        // Either share below its minimum stops the flow without a message;
                        // otherwise the confirm dialog shows both amounts, for example 10.0 from
                        // the balance and 5.0 by Alipay.
                        if (cnyPayAmount < 0.01 || thirdPayAmount < 0.001){// error params
                            return;
                        }
                        final JSONObject object = data;
                        new CustomAlertDialog(PlusMemberActivity.this).create().setTitle("组合支付")
                                .setMessage("确定使用云铺钱包人民币余额支付" + cnyPayAmount + "元，支付宝支付" + thirdPayAmount + "元?")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starCombinePay(object);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }

                    // The selection dialog closes after every choice; the confirmation dialogs
                    // opened above live on independently.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Starts a combined balance-plus-Alipay payment: merges the dialog's split amounts with the
     * token and product code, posts them, then runs Alipay with the returned order string.
     */
    private void starCombinePay(JSONObject object){
        if (object == null){
            return;
        }
        String url = NetworkUtils.BASE_URL + "/wallet/cnypay/combinedPay";
        JSONObject pramss = getPayInfo();
        JSONObject encrptedObject = null;

        try {
            // If merging throws, the error is printed and encrptedObject stays null, which the
            // next check turns into a silent return.
            encrptedObject = CommonUtils.mergeJson(object, pramss);
        }catch (JSONException e){
            e.printStackTrace();
        }

        if (encrptedObject == null){
            return;
        }

        LogUtils.info(TAG, "object " + encrptedObject.toString());
        // postEncryptedSimple is the same NetworkUtils helper cancelTrade uses, so encryption of
        // this body happens inside it rather than here.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, encrptedObject,new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "response " + response);

                try {
                    // Both fields are required: if either is missing getString throws and the
                    // empty catch below drops the payment silently.
                    final String orderString = response.getString("orderString");
                    final String orderNo = response.getString("orderNo");

                    // PayTask.payV2 blocks while the Alipay screen is up, so it runs on a new
                    // thread and every dialog is posted back with runOnUiThread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PlusMemberActivity.this);
                            Map<String, String> result =  alipay.payV2(orderString, true);
                            String state = result.get("resultStatus");
                            LogUtils.info(TAG, "status " + state);
                            // Only status "9000" counts as paid: the user is reloaded, 5 is posted
                            // on the default EventBus, and a success dialog is shown.
                            if ("9000".equals(state)){
                                getUser(CommonUtils.getUserToken());
                                EventBus.getDefault().post(5);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new CustomAlertDialog(PlusMemberActivity.this).create().setTitle("恭喜").setMessage("成功购买会员卡").setPositiveButton("知道了", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                    }
                                });
                            }else {
                                // Any other status cancels the order on the server first, then
                                // shows a failure dialog.
                                cancelTrade(orderNo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new CustomAlertDialog(PlusMemberActivity.this).create().setMessage("支付失败").setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                    }
                                });
                            }
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 主动撤销交易
     */
    private void cancelTrade(final String orderNo){
        // Tells the server to cancel the combined-pay order identified by orderNo as outTradeNo;
        // when the server answers, the payment result page opens marked as failed.
        String url = NetworkUtils.BASE_URL + "/wallet/cnypay/combined/cancel/notify";
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("outTradeNo", orderNo);
        JSONObject object = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The result page opens only from the response callback, so it appears after the
                // cancel request is answered.
                Intent intent = new Intent(PlusMemberActivity.this, PayResultActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("isSuccess", false);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the order parameters shared by the pay dialog and the combined payment: the user
     * token plus the selected product's code, or null when that code is empty.
     */
    private  JSONObject getPayInfo(){
        HashMap<String, String> param = new HashMap<>();
        param.put("userToken", CommonUtils.getUserToken());
        JSONObject  object = mData.optJSONObject(mCurrentIndex);
        String productCode = object.optString("productCode");
        if (TextUtils.isEmpty(productCode))
            return null;
        param.put("productCode", productCode);
        JSONObject result = new JSONObject(param);
        return result;
    }

    /**
     * Places a single-method order for the selected product: type 2 pays from the yuan balance on
     * the server, any other type gets an Alipay order string and runs PayTask on a worker thread.
     */
    private void startBuy(int type){
        LogUtils.debug(TAG, "start buy");
        JSONObject  object = mData.optJSONObject(mCurrentIndex);
        String productCode = object.optString("productCode");
        if (TextUtils.isEmpty(productCode))
            return;
        String url = NetworkUtils.BASE_URL + "/wallet/alipay/aliOrder";
        // The URL is the only request difference between balance and Alipay payment; the body is
        // built the same way for both.
        if (type == 2){
            url = NetworkUtils.BASE_URL + "/wallet/cnypay/cnyOrder";
        }


        HashMap<String, String> param = new HashMap<>();
        param.put("productCode", productCode);
        param.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonObject = new JSONObject(param);
        // The current time in milliseconds seeds every key, so each request gets a fresh key and
        // IV derived from its own timestamp.
        long time = System.currentTimeMillis();
        String time_key = CryptoUtils.md5(time + "");
        // The AES key is the 16 characters at indexes 8 to 23 of the timestamp's MD5 digest.
        String aes_key = time_key.substring(8, 24);
        // The IV uses the same slice, but of the MD5 of that full digest followed by the timestamp
        // text, so key and IV differ while both come from the timestamp alone.
        String aes_Iv = CryptoUtils.md5(time_key + time).substring(8, 24);
        String en_Data_bypt = CryptoUtils.aesEncrypt(jsonObject.toString(), aes_Iv, aes_key);
        // The sign is the SHA-256 of the timestamp text, and the timestamp itself travels Base64
        // encoded so the server can rebuild the same key and IV.
        String sign = CryptoUtils.sha256(time + "");
        String en_time = Base64.encodeToString((time + "").getBytes(), Base64.DEFAULT);
        HashMap<String, String> lastParams = new HashMap<>();
        lastParams.put("data", en_Data_bypt);
        lastParams.put("sign", sign);
        lastParams.put("timestamp", en_time);
        JSONObject requestBody = new JSONObject(lastParams);

        // The body goes out as the JSON text of data, sign and timestamp; the Volley error
        // listener below handles network failures.
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, requestBody.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "onResponse " + response.toString());
                try {
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    // A non-200 code shows the server's message and stops before any decryption.
                    if (code != 200){
                        new CustomAlertDialog(PlusMemberActivity.this).create().setMessage("" + message).setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                        return;
                    }

                    // The response is decrypted the same way the request was encrypted: the Base64
                    // timestamp is decoded and the key and IV are rebuilt from it.
                    String key = response.getString("timestamp");
                    String data = response.getString("data");
                    String key2 = new String(android.util.Base64.decode(key.getBytes(), android.util.Base64.DEFAULT));
                    String aesKey = CryptoUtils.md5(key2);
                    // The IV is computed from the full MD5 digest before it is trimmed on the next
                    // line; swapping these two lines would change the IV and break decryption.
                    String iv = CryptoUtils.md5(aesKey + key2).substring(8, 24);
                    aesKey = aesKey.substring(8, 24);
                    String dec = CryptoUtils.aesDecrypt(data, iv, aesKey);
                    JSONObject object = new JSONObject(dec);
                    // A balance payment is complete once the server answers 200, so the user is
                    // reloaded and success shown right away with no Alipay step; the inner code
                    // check always holds here.
                    if (type == 2){
                        if (code == 200){
                            getUser(CommonUtils.getUserToken());
                            EventBus.getDefault().post(5);
                            new CustomAlertDialog(PlusMemberActivity.this).create().setTitle("恭喜").setMessage("成功购买会员卡").setPositiveButton("知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    }else {
                        // For Alipay the decrypted body must carry orderString; without it
                        // getString throws and the catch below only logs.
                        String orderInfo = object.getString("orderString");

                        // Same pattern as starCombinePay: payV2 blocks off the UI thread, status
                        // "9000" reloads the user and posts 5 on EventBus, anything else shows a
                        // failure dialog, though no cancel request is sent here.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PlusMemberActivity.this);
                                Map<String, String> result =  alipay.payV2(orderInfo, true);
                                String state = result.get("resultStatus");
                                if ("9000".equals(state)){
                                    getUser(CommonUtils.getUserToken());
                                    EventBus.getDefault().post(5);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new CustomAlertDialog(PlusMemberActivity.this).create().setTitle("恭喜").setMessage("成功购买会员卡").setPositiveButton("知道了", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show();
                                        }
                                    });

                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new CustomAlertDialog(PlusMemberActivity.this).create().setMessage("支付失败").setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show();
                                        }
                                    });

                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }


                }catch (Exception e){
                    // Any parse or decryption failure ends the purchase with only a log entry; the
                    // user sees no dialog.
                    LogUtils.info(TAG, "exception " + e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(TAG, "onErrorResponse " + error);
                // A network error shows a short toast; the user can tap buy again.
                Toast.makeText(PlusMemberActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

        //添加到队列
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    /**
     * Shows the brand grid from the brandList array; each tile carries its brand into
     * ClassifyMallActivity as an AppClassifyItem.
     */
    public class MyBrandAdapter extends RecyclerView.Adapter<MyBrandAdapter.MyViewHolder>{
        private JSONArray mBrandData = null;
        public MyBrandAdapter(JSONArray data){
            this.mBrandData = data;
        }

        @NonNull
        @Override
        public MyBrandAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyBrandAdapter.MyViewHolder(LayoutInflater.from(PlusMemberActivity.this).inflate(R.layout.item_brand, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyBrandAdapter.MyViewHolder holder, int position) {
            // Defensive early exits leave a recycled tile showing its previous content instead of
            // crashing.
            if (mBrandData ==  null || holder.container == null)
                return;

            JSONObject  object = mBrandData.optJSONObject(position);

            if (object == null){
                return;
            }
            final int id = object.optInt("id");
            final String title = object.optString("name");
            final String imgUrl = object.optString("imgUrl");
            final String className = object.optString("tab");

            TextView titleView = (TextView) holder.container.findViewById(R.id.title);
            if (titleView != null) {
                titleView.setText(title);
            }

            ImageView icon = (ImageView) holder.container.findViewById(R.id.icon);
            if (icon != null) {
                CommonUtils.loadImage(PlusMemberActivity.this, icon, imgUrl, R.drawable.app_default_logo);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is rebuilt on each tap from the values captured at bind time,
                    // mapping name to classify name and tab to classify key.
                    AppClassifyItem item = new AppClassifyItem();
                    item.setId(id);
                    item.setIconUrl(imgUrl);
                    item.setClassifyName(title);
                    item.setClassifyKey(className);
                    Intent intent = new Intent(PlusMemberActivity.this, ClassifyMallActivity.class);
                    intent.putExtra("brandItem", item);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count tracks the array length directly, so the array must not change while the
            // adapter is attached.
            return (mBrandData != null ?  mBrandData.length():0);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;
            public MyViewHolder(View root) {
                super(root);
                this.container = root;
            }

        }
    }


    /**
     * Shows the recharge tiles from rechargeProductList; each tile shows a brand name, logo and
     * discount text and opens VideoMemberActivity with its own id.
     */
    public class MyRechargeAdapter extends RecyclerView.Adapter<MyRechargeAdapter.MyViewHolder>{
        private JSONArray mRechargeData = null;
        public MyRechargeAdapter(JSONArray data){
            this.mRechargeData = data;
        }

        @NonNull
        @Override
        public MyRechargeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyRechargeAdapter.MyViewHolder(LayoutInflater.from(PlusMemberActivity.this).inflate(R.layout.item_mall_entertain, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyRechargeAdapter.MyViewHolder holder, int position) {
            if (mRechargeData ==  null || holder.container == null)
                return;

            JSONObject  object = mRechargeData.optJSONObject(position);

            if (object == null){
                return;
            }
            final int id = object.optInt("id");
            final String title = object.optString("brandName");
            final String iconUrl = object.optString("logo");
            // discountText is shown as given; a missing value shows as an empty string.
            String plusDeduce = object.optString("discountText");

            TextView titleView = (TextView) holder.container.findViewById(R.id.title);
            if (titleView != null) {
                titleView.setText(title);
            }

            ImageView icon = (ImageView) holder.container.findViewById(R.id.icon);
            if (icon != null) {
                CommonUtils.loadImage(PlusMemberActivity.this, icon, iconUrl, R.drawable.app_default_logo);
            }

            TextView plusDeduceView = (TextView)holder.container.findViewById(R.id.plus_deduce);
            if (plusDeduceView != null){
                plusDeduceView.setText(plusDeduce);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile's id is passed as the extra "id", unlike the "more" link in
                    // getPageInfo, which always passes 0.
                    Intent intent = new Intent(PlusMemberActivity.this, VideoMemberActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return (mRechargeData != null ?  mRechargeData.length():0);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;
            public MyViewHolder(View root) {
                super(root);
                this.container = root;
            }

        }
    }





    /**
     * Renders the membership card products from mData as selectable cards; selection state lives
     * in the activity's mCurrentIndex, not in the adapter.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PlusMemberActivity.this).inflate(R.layout.item_member_card_view, parent, false);
            ViewGroup.LayoutParams  layoutParams = view.getLayoutParams();
            // Card width is a third of the screen width minus 160 pixels, using integer division:
            // on a 1080-pixel screen, (1080 − 160) / 3 gives 306 pixels.
            layoutParams.width = (CommonUtils.getScreenWidth(PlusMemberActivity.this) - 160) / 3 ;
            view.setLayoutParams(layoutParams);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            // The bounds check matters because mData can change between layout passes;
            // out-of-range positions are left unbound.
            if (mData != null && position < mData.length()){
                JSONObject  object = mData.optJSONObject(position);
                if (object == null){
                    return;
                }
                String title = object.optString("title");
                TextView titleView = (TextView)holder.container.findViewById(R.id.title);
                titleView.setText(title);
                titleView.getPaint().setFakeBoldText(true);
                // The "limit" badge is shown only for a title exactly equal to "至尊卡"; it is reset
                // to INVISIBLE otherwise because holders are recycled.
                if ("至尊卡".equals(title)){
                    holder.container.findViewById(R.id.icon_limit).setVisibility(View.VISIBLE);
                }else {
                    holder.container.findViewById(R.id.icon_limit).setVisibility(View.INVISIBLE);
                }
                int price = object.optInt("price");
                TextView priceView = (TextView)holder.container.findViewById(R.id.price);
                priceView.setText("" + price);

                String unit = object.optString("unit");
                TextView unitView = (TextView)holder.container.findViewById(R.id.unit);
                unitView.setText("/" + unit);

                String validData = object.optString("period");
                TextView validView = (TextView)holder.container.findViewById(R.id.valid_data);
                // The period line is always followed by a note that repeated purchases extend the
                // validity automatically.
                validView.setText("有效期" + validData + "\n" + "多次购买自动延期");
                TextView rmbView = (TextView)holder.container.findViewById(R.id.rmb);
                // Tapping a card makes it the selected product for display and for payment.
                holder.container.findViewById(R.id.card_ly).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is set before the redraw and updateUI so both the card
                        // highlight and the detail area use the new selection.
                        mCurrentIndex = position;
                        notifyDataSetChanged();
                        updateUI();
                    }
                });
                // Colours are set in both branches because holders are recycled; the selected card
                // uses the dark grey text and the others the brown text.
                if (position == mCurrentIndex){
                    holder.container.findViewById(R.id.card_ly).setBackground(getDrawable(R.drawable.bg_membercard_selected));
                    priceView.setTextColor(Color.parseColor("#333333"));
                    titleView.setTextColor(Color.parseColor("#333333"));
                    rmbView.setTextColor(Color.parseColor("#333333"));
                }else {
                    holder.container.findViewById(R.id.card_ly).setBackground(getDrawable(R.drawable.bg_membercard_normal));
                    priceView.setTextColor(Color.parseColor("#866629"));
                    titleView.setTextColor(Color.parseColor("#866629"));
                    rmbView.setTextColor(Color.parseColor("#866629"));
                }
            }
        }

        @Override
        public int getItemCount() {
            // With no product list yet the list is empty, which keeps onBindViewHolder from
            // running before mData exists.
            return mData != null ? mData.length() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;
            public MyViewHolder(View root) {
                super(root);
                this.container = root;
            }

        }
    }

}
