/*
 * Gift screen for member cards. It loads a summary with the giveable and given counts, the rule
 * text, the auto-give switch state and up to five per-product counts. It shows two tabs, gift
 * records and friends, through one RecyclerView whose backing list mDatas is refilled from mCards
 * or mFriends. Records page with a timestamp cursor and friends page by page number. A load starts
 * when the "more" view is tapped or scrolled into view, and mIsGetMoreClick blocks duplicate loads
 * while one is pending. A dialog collects a name and phone, startGiveAway posts them, and the
 * screen then refreshes the summary and reloads the records from the start.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModule.PresentRecordAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.SlideButtonEx;
import org.valdara.ValdaraWidget.dialog.PlusEditDialog;

/**
 * Implements View.OnClickListener only for the title back button; every other view gets its own
 * anonymous listener.
 */
public class PlusMemberPresentActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PlusMemberPresentActivity";
    private Button titleBack;
    private TextView titleMenu;
    private TextView mCardAvaiable;
    private TextView mCardFinish;
    private TextView mRule;
    private SlideButtonEx mAutoGiveSwitch;

    private TextView mTitleNone;
    private TextView mTitleEnjoy;
    private TextView mTitleSeason;
    private TextView mTitleYear;
    private TextView mTitleVip;

    private TextView mValueNone;
    private TextView mValueEnjoy;
    private TextView mValueSeason;
    private TextView mValueYear;
    private TextView mValueVip;

    private RecyclerView mRecordListView;
    private PresentRecordAdapter mRecordAdapter;

    /**
     * Set from giveNumPossible in the summary response and zero until that arrives, so both give
     * dialogs stay blocked until the summary loads with a positive count.
     */
    private int mAvailableCount = 0;

    /**
     * Rows currently shown by the adapter, cleared and refilled in place from either tab's cache,
     * each time followed by notifyDataSetChanged.
     */
    private List<Object> mDatas = new ArrayList<>();

    /**
     * Tab identifiers compared against mIndex; the record tab is the default because mIndex starts
     * at 0.
     */
    private final int INDEX_RECORD = 0;
    private final int INDEX_FRIEND = 1;

    private LinearLayout layoutRecord;
    private LinearLayout layoutFriend;
    private TextView textRecord;
    private TextView textFriend;
    private View viewLineRecord;
    private View viewLineFriend;
    /**
     * Active tab; mCurrentIndex below is unrelated and tracks only the friend page number.
     */
    private int mIndex = 0;
    /**
     * Page number the server last reported for the friend list; the next friend load requests this
     * value plus one.
     */
    private int mCurrentIndex = 0;
    private TextView mGetMore;
    private NestedScrollView mScroller;
    /**
     * True while a "more" load is pending; it stops the scroll listener from starting a second
     * load, and it lets an empty response mark the list as finished.
     */
    private boolean mIsGetMoreClick = false;

    /**
     * Gift records accumulated across pages; the last element's modifyDatetimestamp is the cursor
     * for the next page.
     */
    private List<MemberCardInfo> mCards = new ArrayList<>();
    private boolean mIsCardFinish = false;
    /**
     * Incremented for every card request so a callback can tell whether a newer request has
     * replaced it.
     */
    private int mCardRequestId = 0;

    private List<FriendInfo> mFriends = new ArrayList<>();
    /**
     * Set once an explicit "more" load of friends returns an empty page; the scroll listener then
     * stops requesting friends.
     */
    private boolean isFriendFinish = false;

    private LinearLayout mLyNoData;
    private TextView mNoDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_member_present);

        // initView must run first because initData and the network callbacks write into the views
        // it looks up.
        initView();
        initData();
    }

    private void initView() {
        titleBack = findViewById(R.id.title_back);
        titleMenu = findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("赠送会员卡");

        titleBack.setOnClickListener(this);

        mCardAvaiable = findViewById(R.id.card_available);
        mCardFinish = findViewById(R.id.card_finish);

        mRule = findViewById(R.id.give_rule);

        mTitleNone = findViewById(R.id.member_title_none);
        mTitleEnjoy = findViewById(R.id.member_title_enjoy);
        mTitleSeason = findViewById(R.id.member_title_season);
        mTitleYear = findViewById(R.id.member_title_year);
        mTitleVip = findViewById(R.id.member_title_vip);

        mValueNone = findViewById(R.id.member_value_none);
        mValueEnjoy = findViewById(R.id.member_value_enjoy);
        mValueSeason = findViewById(R.id.member_value_season);
        mValueYear = findViewById(R.id.member_value_year);
        mValueVip = findViewById(R.id.member_value_vip);

        mRecordListView = findViewById(R.id.record_view);
        // Rows come from mDatas, whichever of the two caches was last copied into it.
        mRecordListView.setLayoutManager(new LinearLayoutManager(this));
        mRecordAdapter = new PresentRecordAdapter(this, mDatas);
        mRecordListView.setAdapter(mRecordAdapter);

        mAutoGiveSwitch = findViewById(R.id.auto_give_card);

        // Posts 1 when switched on and 0 when off; the response body is not read, so the switch
        // keeps the user's position until a later summary sets it again.
        mAutoGiveSwitch.setOnSlideButtonClickListener(new SlideButtonEx.OnSlideClickListener() {
            @Override
            public void onClicked(boolean state) {
                String url = NetworkUtils.valdaraUrl + "/wallet/product/auto/give/switch";
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userToken", CommonUtils.getUserToken());
                if(state) {
                    hashMap.put("autoGiveSwitch", 1);
                } else {
                    hashMap.put("autoGiveSwitch", 0);
                }
                JSONObject jsonObject = new JSONObject(hashMap);
                ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                });
            }
        });

        // With nested scrolling disabled, the list scrolls as part of the outer NestedScrollView,
        // and that outer scroll drives the paging listener below.
        mRecordListView.setNestedScrollingEnabled(false);

        mLyNoData = findViewById(R.id.ly_no_data);
        mNoDataText = findViewById(R.id.no_content_text);

        // A tapped row passes its value and verification flag, so the dialog opens prefilled for
        // that person.
        mRecordAdapter.setOnItemClickListener(new PresentRecordAdapter.OnRecordClickListener() {
            @Override
            public void onItemClick(String value, boolean vertified) {
                // Uses the count from the last summary; the same gate guards the standalone give
                // button below.
                if(mAvailableCount <= 0) {
                    CommonUtils.showToast("您当前的可赠送次数为0", PlusMemberPresentActivity.this);
                    return;
                }
                PlusEditDialog dialog = new PlusEditDialog(PlusMemberPresentActivity.this, R.style.AlertDialogStyle,
                        value, vertified, new PlusEditDialog.PlusEditListener() {
                    @Override
                    public void onClick(Dialog dialog, String name, String phone) {
                        startGiveAway(name, phone);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.btn_present).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAvailableCount <= 0) {
                    CommonUtils.showToast("您当前的可赠送次数为0", PlusMemberPresentActivity.this);
                    return;
                }
                // The standalone button opens the same dialog with an empty value and the verified
                // flag set to true.
                PlusEditDialog dialog = new PlusEditDialog(PlusMemberPresentActivity.this, R.style.AlertDialogStyle,
                        "", true, new PlusEditDialog.PlusEditListener() {
                    @Override
                    public void onClick(Dialog dialog, String name, String phone) {
                        startGiveAway(name, phone);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.exchange_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlusMemberPresentActivity.this, PlusExchangeActivity.class);
                startActivity(intent);
            }
        });

        textRecord = findViewById(R.id.text_record);
        textFriend = findViewById(R.id.text_friend);

        viewLineRecord = findViewById(R.id.line_record);
        viewLineFriend = findViewById(R.id.line_friend);

        layoutRecord = findViewById(R.id.layout_record);
        layoutFriend = findViewById(R.id.layout_friend);

        layoutRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndex = INDEX_RECORD;
                updateUI();
            }
        });

        layoutFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndex = INDEX_FRIEND;
                updateUI();
            }
        });

        mGetMore = findViewById(R.id.get_more);

        // The flag is set before the request so an empty reply can mark the list finished; the
        // request is sent even when the list is already marked finished.
        mGetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGetMore.setText("正在加载...");
                mIsGetMoreClick = true;
                if(mIndex == INDEX_RECORD) {
                    if(mIsCardFinish) {
                        mGetMore.setText("没有更多了");
                    }
                    getCardList();
                } else if(mIndex == INDEX_FRIEND) {
                    if(isFriendFinish) {
                        mGetMore.setText("没有更多了");
                    }
                    // Asks for the page after the last one the server reported; initData starts at
                    // page 1 because mCurrentIndex begins at 0.
                    getFriend(mCurrentIndex + 1);
                }
            }
        });

        mScroller = findViewById(R.id.content);
        // Load the next page once the "get more" view becomes visible while scrolling down
        mScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Upward scrolls are ignored, so only scrolling toward the bottom can trigger a
                // load.
                if(scrollY < oldScrollY) {
                    return;
                }
                Rect rect = new Rect();
                // getLocalVisibleRect returns true when any part of the "more" view is on screen.
                if(mGetMore.getLocalVisibleRect(rect)) {
                    if(mIndex == INDEX_RECORD) {
                        if(mIsCardFinish) {
                            return;
                        }
                        // Skips the load while one is still pending; the response clears the flag
                        // and re-arms the listener.
                        if(mIsGetMoreClick) {
                            return;
                        }
                        mIsGetMoreClick = true;
                        getCardList();
                    } else if(mIndex == INDEX_FRIEND) {
                        if(isFriendFinish) {
                            return;
                        }
                        if(mIsGetMoreClick) {
                            return;
                        }
                        mIsGetMoreClick = true;
                        getFriend(mCurrentIndex + 1);
                    }
                }
            }
        });

        // Registration here is paired with unregister in onDestroy; without it onCommonEvent would
        // never be called.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        getSummary();
        // Requests friend page 1, which also empties mFriends before the request goes out.
        getFriend(mCurrentIndex + 1);

        // With mIndex at 0 this shows the record tab and starts the first card request, so both
        // lists begin loading at startup.
        updateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parameter type is Object, so the method is offered every event posted on the default bus
     * and must filter by type and value itself.
     */
    @Subscribe
    public void onCommonEvent(Object event) {
        if(event instanceof Integer) {
            int messageCode = (Integer) event;
            // Event code 8 requests a refresh of the give summary
            if (8 == messageCode) {
                getSummary();
            }
        }
    }

    private void getSummary() {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/card/give/summary";
        HashMap<String, Object> hashmap = new HashMap<>();
        hashmap.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonData = new JSONObject(hashmap);

        // Sent with postJson, unlike the encrypted posts used for the switch and the give request.
        ValdaraApplication.getNetworkUtils().postJson(url, jsonData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    if(data == null) {
                        return;
                    }
                    // optInt gives 0 for a missing key, so an absent value shows the switch off;
                    // the getInt and getString calls below throw instead, which ends the update at
                    // the catch.
                    int switchStatus = data.optInt("autoGiveSwitch");
                    mAutoGiveSwitch.setChecked(switchStatus == 1);

                    int giveNumPossible = data.getInt("giveNumPossible");
                    mAvailableCount = giveNumPossible;
                    mCardAvaiable.setText("" + giveNumPossible);

                    int giveNumFinish = data.getInt("giveNumFinish");
                    mCardFinish.setText("" + giveNumFinish);

                    String giveRule = data.getString("cardGiveRule");
                    mRule.setText(giveRule);

                    JSONArray cardList = data.getJSONArray("cardList");
                    if(cardList == null) {
                        return;
                    }

                    // Five fixed label slots; with three products the first three are filled and
                    // the last two keep their layout text, and with seven products only the first
                    // five appear.
                    TextView[] titleViews = {mTitleNone, mTitleEnjoy, mTitleSeason, mTitleYear, mTitleVip};
                    TextView[] valueViews = {mValueNone, mValueEnjoy, mValueSeason, mValueYear, mValueVip};
                    int count = cardList.length();
                    for(int index = 0; index < count; index ++) {
                        if(index >= titleViews.length) {
                            break;
                        }
                        JSONObject card = cardList.getJSONObject(index);
                        if(card == null) {
                            break;
                        }
                        String productName = card.getString("productName");
                        int cardGiveNum = card.getInt("cardGiveNum");

                        titleViews[index].setText(productName);
                        if(cardGiveNum == 0) {
                            valueViews[index].setText("" + cardGiveNum);
                        } else {
                            valueViews[index].setText("" + cardGiveNum);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void updateUI() {
        // Both tabs are first reset to unselected, then the active one gets the line and highlight
        // color.
        viewLineRecord.setVisibility(View.INVISIBLE);
        viewLineFriend.setVisibility(View.INVISIBLE);

        textFriend.setTextColor(Color.parseColor("#333333"));
        textRecord.setTextColor(Color.parseColor("#333333"));

        mGetMore.setVisibility(View.INVISIBLE);

        if(mIndex == INDEX_RECORD) {
            viewLineRecord.setVisibility(View.VISIBLE);
            textRecord.setTextColor(Color.parseColor("#2186FC"));

            // Cached records are shown at once so the list does not flash empty while the refetch
            // runs.
            mDatas.clear();
            mDatas.addAll(mCards);
            mRecordAdapter.notifyDataSetChanged();

            if(mDatas.size() > 0) {
                mGetMore.setVisibility(View.VISIBLE);
                mLyNoData.setVisibility(View.GONE);
            } else {
                mGetMore.setVisibility(View.GONE);
                mLyNoData.setVisibility(View.VISIBLE);
                mNoDataText.setText("没有赠送月度季卡记录");
            }

            // The cache is emptied and the finished flag reset, so getCardList requests the newest
            // page with no cursor; mDatas still holds the copied rows until that response replaces
            // them.
            mCards.clear();
            mIsCardFinish = false;
            getCardList();

        } else if(mIndex == INDEX_FRIEND) {
            viewLineFriend.setVisibility(View.VISIBLE);
            textFriend.setTextColor(Color.parseColor("#2186FC"));

            // The friend tab does not refetch; it shows whatever getFriend has gathered so far.
            mDatas.clear();
            mDatas.addAll(mFriends);
            mRecordAdapter.notifyDataSetChanged();

            if(mDatas.size() > 0) {
                mGetMore.setVisibility(View.VISIBLE);
                mLyNoData.setVisibility(View.GONE);
            } else {
                mGetMore.setVisibility(View.GONE);
                mLyNoData.setVisibility(View.VISIBLE);
                mNoDataText.setText("您没有可以赠送月度季卡的好友哦");
            }
        }
    }

    private void startGiveAway(String name, String phone) {
        // A phone entry that is empty or not exactly 11 characters, for example 10 digits, shows a
        // toast and sends nothing.
        if(TextUtils.isEmpty(phone) || phone.length() != 11) {
            CommonUtils.showToast("请输入11位手机号", this);
            return;
        }

        String url = NetworkUtils.valdaraUrl + "/wallet/product/card/give";

        HashMap<String, Object> stageParams = new HashMap<String, Object>();
        stageParams.put("userToken", CommonUtils.getUserToken());
        stageParams.put("telephone", phone);
        // realName is left out of the body when the dialog name is empty.
        if(!TextUtils.isEmpty(name)) {
            stageParams.put("realName", name);
        }
        JSONObject jsonData = new JSONObject(stageParams);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The server's cause text, when present, is shown to the user as the outcome
                    // of the gift.
                    String cause = response.getString("cause");
                    if(!TextUtils.isEmpty(cause)) {
                        CommonUtils.showToast(cause, PlusMemberPresentActivity.this);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // These run whether or not cause was parsed: the summary refresh updates the
                // counts, and the records restart from the newest page so the new gift shows up.
                getSummary();
                mCards.clear();
                mIsCardFinish = false;
                getCardList();
            }
        });
    }

    private void getCardList() {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/card/give/list";
        HashMap<String, Object> hashmap = new HashMap<>();
        hashmap.put("userToken", CommonUtils.getUserToken());
        // With an empty cache no cursor is sent and the server returns the first page; otherwise
        // the oldest loaded record's timestamp asks for what follows it.
        if(mCards.size() > 0) {
            MemberCardInfo cardInfo = mCards.get(mCards.size() - 1);
            if(cardInfo != null) {
                hashmap.put("modifyDatetimestamp", cardInfo.modifyDatetimestamp);
            }
        }
        // The captured id is compared in the callback, so only the latest card request updates
        // state; for example, a reset in updateUI makes an older pending "more" response be
        // ignored.
        final int requestId = ++mCardRequestId;
        JSONObject jsonData = new JSONObject(hashmap);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(requestId != mCardRequestId) {
                    return;
                }
                try {
                    JSONArray resultArray = response.getJSONArray("data");
                    if(resultArray == null) {
                        mGetMore.setText("没有更多了");
                        return;
                    }
                    int count = resultArray.length();
                    // An empty page marks the list finished only after a "more" load; an empty
                    // first page just shows the no-data view.
                    if(count == 0 && mIsGetMoreClick) {
                        mGetMore.setText("没有更多了");
                        mIsCardFinish = true;
                    }
                    // Cleared for every accepted response, so the scroll listener can trigger the
                    // next page.
                    mIsGetMoreClick = false;
                    for(int index = 0; index < count; index ++) {
                        JSONObject giveCard = resultArray.getJSONObject(index);
                        if(giveCard == null) {
                            continue;
                        }
                        MemberCardInfo cardInfo = new MemberCardInfo();

                        cardInfo.userToken = giveCard.optString("userToken");
                        cardInfo.giveResult = giveCard.getInt("giveResult");
                        cardInfo.modifyDatetimestamp = giveCard.getLong("modifyDatetimestamp");

                        cardInfo.vertify = giveCard.getInt("vertify");
                        // nickName is optional; every other field is required, and a missing one
                        // throws and stops the page, keeping the records already added.
                        if(giveCard.has("nickName")) {
                            cardInfo.nickName = giveCard.getString("nickName");
                        }
                        cardInfo.memberStatus = giveCard.getInt("memberStatus");
                        cardInfo.telephone = giveCard.getString("telephone");

                        cardInfo.giveResultName = giveCard.getString("giveResultName");
                        cardInfo.headerPic = giveCard.getString("headerPic");

                        mCards.add(cardInfo);
                    }

                    // Views are refreshed only if the record tab is still active; otherwise the
                    // page is only stored in mCards.
                    if(mIndex == INDEX_RECORD) {
                        mDatas.clear();
                        mDatas.addAll(mCards);
                        mRecordAdapter.notifyDataSetChanged();

                        if(mDatas.size() > 0) {
                            mGetMore.setVisibility(View.VISIBLE);
                            mLyNoData.setVisibility(View.GONE);
                        } else {
                            mGetMore.setVisibility(View.GONE);
                            mLyNoData.setVisibility(View.VISIBLE);
                            mNoDataText.setText("没有赠送月度季卡记录");
                        }

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void getFriend(int pageIndex) {
        // Page 1 or lower starts a fresh list, so the cache is cleared before the request is sent.
        if(pageIndex <= 1) {
            mFriends.clear();
        }
        // Whether this call is a "more" load is captured now, because the shared flag may change
        // before the response arrives.
        final boolean isGetMore = mIsGetMoreClick;
        String url = NetworkUtils.userUrl + "/user/member/friends/level/1?userToken=";
        url += CommonUtils.getUserToken() + "&pageIndex=" + pageIndex;
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getFriend " + response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    if(data == null) {
                        mGetMore.setText("没有更多了");
                        return;
                    }
                    int currentPage = data.getInt("pageIndex");
                    // The page number returned by the server, not the one requested, becomes the
                    // base for the next friend request.
                    mCurrentIndex = currentPage;
                    JSONArray resultArray = data.getJSONArray("list");
                    if(resultArray == null) {
                        mGetMore.setText("没有更多了");
                        return;
                    }

                    int count = resultArray.length();
                    // As with records, only an empty reply to a "more" load marks the friends list
                    // finished.
                    if(count == 0 && isGetMore) {
                        mGetMore.setText("没有更多了");
                        isFriendFinish = true;
                    }
                    // Only a "more" request clears the flag, so the initial page-1 load cannot
                    // release a "more" load that is still pending.
                    if(isGetMore) {
                        mIsGetMoreClick = false;
                    }
                    for(int index = 0; index < count; index ++) {
                        JSONObject friend = resultArray.getJSONObject(index);
                        if(friend == null) {
                            continue;
                        }
                        FriendInfo info = new FriendInfo();
                        info.headerPic = friend.getString("headerPic");
                        info.memberStatus = friend.getInt("memberStatus");
                        if(friend.has("nickName")) {
                            info.nickName = friend.getString("nickName");
                        }
                        info.telephone = friend.getString("telephone");
                        info.userToken = friend.getString("userToken");
                        // Friends carry vertify as a boolean, whereas gift records store it as an
                        // int.
                        info.vertify = friend.getBoolean("vertify");

                        mFriends.add(info);
                    }

                    // The accumulated friends are shown only while the friend tab is active.
                    if(mIndex == INDEX_FRIEND) {
                        mDatas.clear();
                        mDatas.addAll(mFriends);
                        mRecordAdapter.notifyDataSetChanged();

                        if(mDatas.size() > 0) {
                            mGetMore.setVisibility(View.VISIBLE);
                            mLyNoData.setVisibility(View.GONE);
                        } else {
                            mGetMore.setVisibility(View.GONE);
                            mLyNoData.setVisibility(View.VISIBLE);
                            mNoDataText.setText("您没有可以赠送月度季卡的好友哦");
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is routed here; it closes the screen.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * One gift record row; modifyDatetimestamp doubles as the paging cursor in getCardList.
     */
    public static class MemberCardInfo {
        public String userToken;
        public int giveResult;
        public long modifyDatetimestamp;
        public int vertify;
        public String nickName;
        public int memberStatus;
        public String telephone;
        public String giveResultName;
        public String headerPic;
    }

    /**
     * One friend row parsed from the friend list response; nickName stays null when the server
     * omits it.
     */
    public static class FriendInfo {
        public String headerPic;
        public int memberStatus;
        public String nickName;
        public String telephone;
        public String userToken;
        public boolean vertify;
    }
}
