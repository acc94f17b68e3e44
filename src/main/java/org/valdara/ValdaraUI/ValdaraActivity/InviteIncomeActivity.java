/*
 * Shows the signed-in user's invitation earnings screen: a summary fetched from /user/income, the
 * inviter's profile, an optional steward panel, and a four-tab list of invited friends with paged
 * loading. initData starts three independent Volley GETs. The income response drives
 * updateStewardInfo and refreshUI, while updateList picks a tab and either fetches its first page
 * or replays that tab's cache. Each tab keeps its own cache list and server total, and one shared
 * list, mDatas, feeds the RecyclerView adapter, refilled from whichever cache belongs to
 * currentIndex. loadmore runs from the footer click or when the footer scrolls into view; it
 * derives the next page from the cache size and is guarded by a single isLoading flag shared by
 * all tabs.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.InviteIncome;
import org.valdara.ValdaraModel.InviteIncomeItem;
import org.valdara.ValdaraModule.InviteIncomeAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CircleRelativeLayout2;
import org.valdara.ValdaraWidget.GrowthValueProgress;

/**
 *邀请分成
 */

public class InviteIncomeActivity extends Activity {
    /**
     * Set to this activity in init before initView runs; the listeners and network callbacks below
     * use it as their Context and resource source.
     */
    private Activity                    mActivity;
    private Button                      buttonBack,mBtnShare;
    private TextView                    centerName,mTvMyInvite;
    private ImageView                   mHead,mParentHead,mIsVerify,mIsPlus,mPopButton;
    private GrowthValueProgress         mGrowthProgress;
    private TextView                    mTotalValue,mFistIncome,mSecondImcome,mChannelPercent,mAlreadyInvite,mNumberToNext,mChannelTotalIncome;
    private TextView                    mParentNickname,mParentTelephone;
    private TextView                    mTotalBlueValue,mFistBlueIncome,mSecondBlueImcome,mUpdateTime,mUpdateTimeBlue;
    private TextView                    mFirstBlueFriendNum,mSecondBlueFriendNum;
    private TextView                    mSecondFriendNum,mFirstFriendNum,mViewGetMore;
    private CircleRelativeLayout2       mOutCircle,mOutCircleBlue,mOutCircleChannel;
    private TextView                    mTitleText1,mTitleText2,mTitleText3,mTitleText4;
    private View                        mLine1,mLine2,mLine3,mLine4;
    private LinearLayout                mLyNodata,mLyDetail;
    private NestedScrollView            mScroller;
    private AppCompatSpinner            mIncomeSpinner;
    private AlertDialog                 alertDialog;
    private String                      mParentPhoneNumber;
    /**
     * Server-reported row count per tab (1-4), -1 until that tab's first response with a
     * non-negative total. updateList treats a negative value as not loaded yet and fetches page 1,
     * and loadmore compares it with the cache size to decide whether another page exists.
     */
    private int                         total1 = -1;
    private int                         total2 = -1;
    private int                         total3 = -1;
    private int                         total4 = -1;
    private static final String         TAG             = "InviteIncomeActivity";  //tag
    /**
     * Must match the pageSize=10 hard-coded in the four list URLs, because loadmore derives the
     * next page number from cache size divided by this value.
     */
    private static final int            PAGE_SIZE       = 10;                      //上啦加载每页条数

    private RecyclerView                mIncomeRecyclerview;
    private InviteIncomeAdapter         mAdapter;
    /**
     * Rows currently on screen. Handed to the adapter once in initView, then cleared and refilled
     * in place from the active tab's cache, each time followed by notifyDataSetChanged.
     */
    List<InviteIncomeItem>              mDatas = new ArrayList<>();
    /**
     * Spinner labels. onItemSelected matches them by substring, so renaming one means changing the
     * matching contains check as well.
     */
    String[]                            incomes = {"渠道收益","微钻收益","蓝钻收益" };
    private TextView                    mIncomeTitle;
    /**
     * Award amount from getVeeValue, substituted into the share text; it stays 0 until that
     * response arrives.
     */
    private int                         mVeeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_income);
        // Must follow setContentView, because initView looks up every view from that layout.
        init();
    }

    private void init(){
        mActivity = InviteIncomeActivity.this;
        // Views and listeners are wired before initData fires any request, since every response
        // callback writes into these fields.
        initView();
        initData();
    }

    private void initView(){
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);
        buttonBack.setVisibility(View.VISIBLE);
        centerName.setVisibility(View.VISIBLE);
        centerName.setText(R.string.invite_income);
        mTvMyInvite = (TextView) findViewById(R.id.my_invite);
        mTvMyInvite.getPaint().setFakeBoldText(true);//字体加粗
        TextView myIncome = (TextView) findViewById(R.id.my_income);
        myIncome.getPaint().setFakeBoldText(true);//字体加粗
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHead = (ImageView) findViewById(R.id.head_img);
        mGrowthProgress = (GrowthValueProgress) findViewById(R.id.growth_progress);
        mTotalValue = (TextView) findViewById(R.id.total_value);
        mFistIncome = (TextView) findViewById(R.id.first_income);
        mSecondImcome = (TextView) findViewById(R.id.second_income);

        mTotalBlueValue = (TextView) findViewById(R.id.blue_total_value);
        mFistBlueIncome = (TextView) findViewById(R.id.blue_first_income);
        mSecondBlueImcome = (TextView) findViewById(R.id.blue_second_income);
        mFirstFriendNum = (TextView) findViewById(R.id.first_friends);
        mSecondFriendNum = (TextView) findViewById(R.id.second_friends);
        mFirstBlueFriendNum = (TextView) findViewById(R.id.blue_first_friends);
        mSecondBlueFriendNum = (TextView) findViewById(R.id.blue_second_friends);
        mOutCircle = (CircleRelativeLayout2) findViewById(R.id.out_circle);
        mOutCircleBlue = (CircleRelativeLayout2) findViewById(R.id.blue_out_circle);
        mOutCircleBlue.setColor(0xffd32c);
        mOutCircleChannel = (CircleRelativeLayout2) findViewById(R.id.channel_out_circle);
        mOutCircleChannel.setColor(0xf0d18b);
        mChannelPercent = (TextView) findViewById(R.id.percent);
        mChannelTotalIncome = (TextView) findViewById(R.id.channel_total_value);

        //距离下一等级
        mNumberToNext = (TextView) findViewById(R.id.nember_to_next);
        //已经邀请的好友数量
        mAlreadyInvite = (TextView) findViewById(R.id.already_invite);
        mPopButton = (ImageView)findViewById(R.id.pop_buttom);
        mPopButton.setEnabled(false);
        mPopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with a null parent because the PopupWindow, not a view hierarchy, hosts
                // this content.
                View contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_popup_view, null, false);

                //按图片比例计算PopupWindow的大小
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.rights_table);
                // The bitmap is decoded only to read its dimensions, so the popup keeps the
                // image's aspect ratio at full screen width.
                int width=bitmap.getWidth();
                int height=bitmap.getHeight();
                int screenWidth = CommonUtils.getScreenWidth(mActivity.getApplicationContext());
                // Height scales with the image: a 750x1200 bitmap on a 1080-pixel-wide screen
                // gives 1200*1080/750 = 1728. Multiplying before dividing keeps integer division
                // from truncating the ratio. The final true makes the window focusable.
                PopupWindow popupWindow = new PopupWindow(contentView, screenWidth, height*screenWidth/width, true);
                // A background drawable, here fully transparent, is set so the outside-touchable
                // setting can dismiss the popup when the user taps outside it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // Anchored directly below the tapped button with no offset.
                popupWindow.showAsDropDown(v, 0, 0);
            }
        });
        mTitleText1 = (TextView) findViewById(R.id.column_text1);
        mTitleText2 = (TextView) findViewById(R.id.column_text2);
        mTitleText3 = (TextView) findViewById(R.id.column_text3);
        mTitleText4 = (TextView) findViewById(R.id.column_text4);
        mLine1 = findViewById(R.id.column_line1);
        mLine2 = findViewById(R.id.column_line2);
        mLine3 = findViewById(R.id.column_line3);
        mLine4 = findViewById(R.id.column_line4);
        // Each column header selects one of the four list tabs; updateList handles the styling,
        // the cache replay and the first fetch.
        mTitleText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateList(1);
            }
        });
        mTitleText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateList(2);
            }
        });
        mTitleText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateList(3);
            }
        });
        mTitleText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateList(4);
            }
        });

        mUpdateTime = (TextView) findViewById(R.id.update_time);
        // Bare prefix until refreshUI writes the server's update time after it.
        mUpdateTime.setText("更新于");

        mUpdateTimeBlue = (TextView) findViewById(R.id.blue_update_time);
        mUpdateTimeBlue.setText("更新于");

        mIncomeRecyclerview = (RecyclerView)findViewById(R.id.income_detail_recyclerView);
        mIncomeRecyclerview.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false));
        mAdapter = new InviteIncomeAdapter(mActivity,mDatas);
        // Nested scrolling is off because the list sits inside mScroller; the outer scroll view
        // does all the scrolling, and its listener drives paging.
        mIncomeRecyclerview.setNestedScrollingEnabled(false);
        mIncomeRecyclerview.setAdapter(mAdapter);

        mViewGetMore = (TextView) findViewById(R.id.get_more);
        mViewGetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading text is shown only when no request is in flight. loadmore may
                // overwrite it right away with the no-more text when the tab's cache already
                // equals its total, and leaves it as is while the total is still -1.
                if (!isLoading) {
                    mViewGetMore.setText("正在加载...");
                }
                loadmore();
            }
        });
        mLyDetail = (LinearLayout) findViewById(R.id.ly_detail);
        mLyNodata = (LinearLayout) findViewById(R.id.ly_no_data);
        // Hidden at start; list responses and refreshUI both toggle it, so whichever of them
        // finishes last decides whether it shows.
        mLyNodata.setVisibility(View.GONE);
        mBtnShare = (Button) findViewById(R.id.btn_invite);
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty code when there is no user or no code, so the link still
                // ends with &way=friend.
                String invitationCode = "";
                if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                    invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
                }
                // The analytics event carries the user token only when a user is signed in.
                HashMap<String,String> map = new HashMap<>();
                if(CommonUtils.getCurrentUser()!= null)
                    map.put("user",CommonUtils.getCurrentUser().getUserToken());

                MobclickAgent.onEvent(InviteIncomeActivity.this.mActivity.getApplicationContext(),"inviteShare",map);

                String shareTitle = mActivity.getResources().getString(R.string.share_friend_title);
                // Every literal 288 in the share text is swapped for the fetched award value,
                // which is still 0 if getVeeValue has not answered yet.
                String shareContent = mActivity.getResources().getString(R.string.share_friend_content).replace("288",""+mVeeValue);

                CommonUtils.shareLink(mActivity, shareTitle,
                        CommonUtils.getDefaultLogoUrl(), shareContent,
                        NetworkUtils.inviteUrl+ invitationCode+"&way=friend", null);
            }
        });
        mIsPlus = (ImageView) findViewById(R.id.isplus);
        mIsVerify = (ImageView) findViewById(R.id.isverified);
        //邀请者
        mParentHead = (ImageView) findViewById(R.id.parent_head);
        mParentNickname = (TextView) findViewById(R.id.nick_name);
        mParentTelephone = (TextView) findViewById(R.id.phone_num);
        findViewById(R.id.parent_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the full, unmasked number kept in mParentPhoneNumber; does nothing until
                // refreshUI has stored a non-empty one.
                if(TextUtils.isEmpty(mParentPhoneNumber)) return;
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", mParentPhoneNumber);
                cm.setPrimaryClip(mClipData);
                CommonUtils.showToast("好友手机号已经复制", mActivity.getApplicationContext());
            }
        });

        mIncomeSpinner = (AppCompatSpinner)findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_simple_spinner_text,incomes);
        mIncomeSpinner.setAdapter(adapter);
        // Selection also fires for the initial item once the spinner is laid out. The callback
        // reads mIncomeTitle, which is assigned a few lines below; selection callbacks come later
        // from the layout pass, after initView has returned.
        mIncomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = (String) mIncomeSpinner.getSelectedItem();
                LogUtils.error(TAG, "onItemSelected "+selected);
                // Labels are matched by substring: a label with 渠道 sets income type 0, 微钻 sets 1
                // and 蓝钻 sets 2. Any other label leaves the type unchanged but still clears the
                // title below.
                if(TextUtils.isEmpty(selected)) return;
                if(selected.contains("渠道")){
                    LogUtils.error(TAG, "notify "+selected);
                    mAdapter.setIncomeType(0);
                }else if(selected.contains("微钻")){
                    LogUtils.error(TAG, "notify "+selected);
                    mAdapter.setIncomeType(1);
                }else if(selected.contains("蓝钻")){
                    LogUtils.error(TAG, "notify "+selected);
                    mAdapter.setIncomeType(2);
                }
                mIncomeTitle.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mIncomeTitle = (TextView) findViewById(R.id.income_title);
        // Tapping the header opens the spinner dropdown. updateList removes this listener on tabs
        // 3 and 4 and attaches a new one on tab 1.
        mIncomeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIncomeSpinner.performClick();
            }
        });
        mScroller = (NestedScrollView) findViewById(R.id.scroller);
        mScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //判断是否到底
                Rect scrollBounds = new Rect();
                // getLocalVisibleRect returns true while any part of the footer is on screen, so
                // every scroll event with the footer visible calls loadmore; the isLoading check
                // inside loadmore keeps that to one request at a time.
                if (mViewGetMore.getLocalVisibleRect(scrollBounds)) {
                    loadmore();
                }
            }
        });
        // Built once here; see initDialog.
        initDialog();
    }

    /**
     * Shared by all four tabs. Only loadmore sets it, and every list response or error clears it,
     * whichever tab it came from, so a page request for one tab also blocks paging on another
     * until it returns.
     */
    private boolean isLoading = false;
    /**
     * Requests the next page for the tab in currentIndex. The page is cache size / PAGE_SIZE + 1
     * with integer division: 20 cached rows ask for page 3, while 15 cached rows ask for page 2
     * again, and removeDuplicate drops its repeats by telephone. When cache size equals the total,
     * only the footer text changes. While the total is still -1, neither branch runs and nothing
     * happens.
     */
    private void loadmore(){
        LogUtils.error(TAG,"loadmore isLoading "+isLoading);
        if(isLoading) return;
        LogUtils.error(TAG,"loadmore current index "+currentIndex);
        if(currentIndex ==1) {
            if(total1 == mTempData1.size()){
                mViewGetMore.setText("没有更多了");
            }else if(mTempData1.size()<total1){
                isLoading = true;
                loadData1((mTempData1.size()/PAGE_SIZE)+1);
            }
        }else if(currentIndex == 2){
            if(total2 == mTempData2.size()){
                mViewGetMore.setText("没有更多了");
            }else if(mTempData2.size()<total2){
                isLoading = true;
                loadData2((mTempData2.size()/PAGE_SIZE)+1);
            }
        }else if(currentIndex == 3){
            if(total3 == mTempData3.size()){
                mViewGetMore.setText("没有更多了");
            }else if(mTempData3.size()<total3){
                isLoading = true;
                loadData3((mTempData3.size()/PAGE_SIZE)+1);
            }
        }else if(currentIndex == 4){
            if(total4 == mTempData4.size()){
                mViewGetMore.setText("没有更多了");
            }else if(mTempData4.size()<total4){
                isLoading = true;
                loadData4((mTempData4.size()/PAGE_SIZE)+1);
            }
        }
    }
    /**
     * Per-tab caches of every row fetched so far. They are kept across tab switches, so returning
     * to a tab replays its rows without a new request.
     */
    List<InviteIncomeItem> mTempData1 = new ArrayList<>();
    List<InviteIncomeItem> mTempData2 = new ArrayList<>();
    List<InviteIncomeItem> mTempData3 = new ArrayList<>();
    List<InviteIncomeItem> mTempData4 = new ArrayList<>();
    /**
     * Active tab (1-4). Response callbacks compare against it, so a late reply for another tab
     * only fills that tab's cache, not the visible list.
     */
    private int currentIndex = 1;

    /**
     * Switches the visible tab. It resets all four headers to black and hides their underlines,
     * then highlights the chosen one. It then fetches page 1 when that tab's total is still
     * negative, or copies its cache into mDatas and sets the footer by comparing cache size with
     * total. Values other than 1-4 only reset the headers.
     */
    private void updateList(int index){
        mTitleText1.setTextColor(0xff000000);
        mTitleText2.setTextColor(0xff000000);
        mTitleText3.setTextColor(0xff000000);
        mTitleText4.setTextColor(0xff000000);
        mLine1.setVisibility(View.INVISIBLE);
        mLine2.setVisibility(View.GONE);
        mLine3.setVisibility(View.INVISIBLE);
        mLine4.setVisibility(View.INVISIBLE);
        String baseUrl = NetworkUtils.userUrl;
        if(index == 1){
            mTitleText1.setTextColor(Color.parseColor("#2186FC"));
            mLine1.setVisibility(View.VISIBLE);
            mIncomeTitle.setText("");
            // Tab 1 restores the spinner and attaches a fresh click-to-open listener to the title;
            // tabs 3 and 4 remove both.
            mIncomeSpinner.setVisibility(View.VISIBLE);
            mIncomeTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIncomeSpinner.performClick();
                }
            });
            currentIndex = 1;
            // A first fetch clears any partial cache first. loadData1 shows the rows only if this
            // tab is still current when it answers. This path does not set isLoading.
            if(total1<0) {
                mTempData1.clear();
                loadData1(1);
            }
            else {
                mDatas.clear();
                mDatas.addAll(mTempData1);
                mAdapter.notifyDataSetChanged();
                if(mTempData1.size()<total1){
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                }else{
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                }
                // An empty tab shows the no-data panel and a tilde footer, overriding the no-more
                // text set just above.
                if(total1 ==0){
                    mLyNodata.setVisibility(View.VISIBLE);
                    mViewGetMore.setText("~");
                }else{
                    mLyNodata.setVisibility(View.GONE);
                }
            }
        }else if(index == 2){
            // Tab 2 does not touch the spinner, the income title or its listener, so they keep
            // whatever the previously selected tab set.
            mTitleText2.setTextColor(Color.parseColor("#2186FC"));
            mLine2.setVisibility(View.VISIBLE);
            currentIndex = 2;
            if(total2<0) {
                mTempData2.clear();
                loadData2(1);
            }
            else {
                mDatas.clear();
                mDatas.addAll(mTempData2);
                mAdapter.notifyDataSetChanged();
                if(mTempData2.size()<total2){
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                }else{
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                }
                if(total2 ==0){
                    mLyNodata.setVisibility(View.VISIBLE);
                    mViewGetMore.setText("~");
                }else{
                    mLyNodata.setVisibility(View.GONE);
                }
            }

        }else if(index == 3){
            mTitleText3.setTextColor(Color.parseColor("#2186FC"));
            mLine3.setVisibility(View.VISIBLE);
            // Tabs 3 and 4 replace the spinner with a fixed column title and drop the title's
            // click listener.
            mIncomeTitle.setText("好友人数");
            mIncomeSpinner.setVisibility(View.GONE);
            mIncomeTitle.setOnClickListener(null);
            currentIndex = 3;
            if(total3<0) {
                mTempData3.clear();
                loadData3(1);
            }
            else{
                mDatas.clear();
                mDatas.addAll(mTempData3);
                mAdapter.notifyDataSetChanged();
                if(mTempData3.size()<total3){
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                }else{
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                }
                if(total3 ==0){
                    mLyNodata.setVisibility(View.VISIBLE);
                    mViewGetMore.setText("~");
                }else{
                    mLyNodata.setVisibility(View.GONE);
                }
            }
        }else if(index == 4){
            mTitleText4.setTextColor(Color.parseColor("#2186FC"));
            mLine4.setVisibility(View.VISIBLE);
            mIncomeTitle.setText("操作");
            mIncomeSpinner.setVisibility(View.GONE);
            mIncomeTitle.setOnClickListener(null);
            currentIndex = 4;
            if(total4<0) {
                mTempData4.clear();
                loadData4(1);
            }
            else{
                mDatas.clear();
                mDatas.addAll(mTempData4);
                mAdapter.notifyDataSetChanged();
                if(mTempData4.size()<total4){
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                }else{
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                }
                if(total4 ==0){
                    mLyNodata.setVisibility(View.VISIBLE);
                    mViewGetMore.setText("~");
                }else{
                    mLyNodata.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches one page of first-level rows. A response without an integer total throws before any
     * state changes. A valid total followed by a missing list still updates total1 and the no-data
     * panel. Either JSONException is swallowed, and only isLoading is cleared.
     */
    private void loadData1(int pageNo){
        String baseUrl = NetworkUtils.userUrl;
        // The token travels as a query parameter, so the log line below masks it: everything after
        // userToken= up to the next & becomes ***.
        String url = baseUrl + "/user/spread/level/1?pageSize=10&pageNo="+pageNo+"&userToken="+ CommonUtils.getUserToken();
        LogUtils.debug(TAG, "loadData1 url " + url.replaceAll("userToken=[^&]*", "userToken=***"));
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared first, so a failure anywhere below still lets paging try again.
                isLoading = false;
                // Only this tab turns a null response into the no-more footer; the other three
                // return silently.
                if(response == null) {
                    mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                    return;
                }
                LogUtils.error(TAG,"onResponse "+response.toString());
                try {
                    int t = response.getInt("total");
                    // A negative total is ignored and the previous value kept, so a tab can stay
                    // at -1 and be fetched again by the next updateList.
                    if(t>=0)
                        total1 = t;
                    if(total1 ==0){
                        mLyNodata.setVisibility(View.VISIBLE);
                        mViewGetMore.setText("~");
                    }else{
                        mLyNodata.setVisibility(View.GONE);
                    }
                    // The list value is read as text and parsed by fastjson into InviteIncomeItem
                    // objects.
                    String data = response.getString("list");
                    if(data != null){
                        List<InviteIncomeItem> list = JSON.parseArray(data,InviteIncomeItem.class);
                        if(list != null){
                            // Rows are tagged with their tab number before caching, and the
                            // adapter receives that type with each row.
                            for(InviteIncomeItem item:list){
                                item.setType(1);
                            }
                        }
                        if(list != null) mTempData1.addAll(list);
                        // Appending and then deduplicating by telephone keeps the first copy of
                        // each number, so rows repeated by an overlapping page request are dropped
                        // without reordering.
                        removeDuplicate(mTempData1);
                    }
                    // Only the tab still on screen gets its rows pushed into mDatas; otherwise the
                    // page waits in the cache for updateList.
                    if(currentIndex ==1) {
                        mDatas.clear();
                        mDatas.addAll(mTempData1);
                        mAdapter.notifyDataSetChanged();
                        // With total 0 the footer keeps the tilde set above. Example: total 25
                        // with 20 cached shows check-more, and the third page brings the cache to
                        // 25 and switches the footer to no-more. If duplicates leave the cache
                        // smaller than total, the footer stays on check-more.
                        if(total1>0){
                            if(mTempData1.size()==total1){
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                            }else {
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only clear isLoading. The cache and footer stay as they were, so the next
                // loadmore asks for the same page again.
                isLoading = false;
                LogUtils.error(TAG,"onErrorResponse"+error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Same flow as loadData1 for second-level rows, with type 2 and tab 2; a null response returns
     * without touching the footer.
     */
    private void loadData2(int pageNo){
        String baseUrl = NetworkUtils.userUrl;
        String url = baseUrl + "/user/spread/level/2?pageSize=10&pageNo="+pageNo+"&userToken="+ CommonUtils.getUserToken();
        LogUtils.info(TAG, "loadData2 url " + url.replaceAll("userToken=[^&]*", "userToken=***"));
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                if(response == null) return;
                LogUtils.info(TAG,"onResponse "+response.toString());
                try {
                    int t = response.getInt("total");
                    if(t>=0)
                        total2 = t;
                    if(total2 ==0){
                        mLyNodata.setVisibility(View.VISIBLE);
                        mViewGetMore.setText("~");
                    }else{
                        mLyNodata.setVisibility(View.GONE);
                    }
                    String data = response.getString("list");
                    if(data != null){
                        List<InviteIncomeItem> list = JSON.parseArray(data,InviteIncomeItem.class);
                        if(list != null){
                            for(InviteIncomeItem item:list){
                                item.setType(2);
                            }
                        }
                        if(list != null) mTempData2.addAll(list);
                        removeDuplicate(mTempData2);
                    }
                    if(currentIndex ==2) {
                        mDatas.clear();
                        mDatas.addAll(mTempData2);
                        mAdapter.notifyDataSetChanged();
                        if(total2>0){
                            if(mTempData2.size()==total2){
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                            }else {
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG,"exception "+e);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG,"onErrorResponse"+error);
                isLoading = false;
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Same flow for the core-team endpoint, with rows tagged type 3. A valid total is also written
     * into the tab 3 header as a count in parentheses.
     */
    private void loadData3(int pageNo){
        String baseUrl = NetworkUtils.userUrl;
        String url = baseUrl + "/user/spread/core-team?pageSize=10&pageNo="+pageNo+"&userToken="+ CommonUtils.getUserToken();
        LogUtils.info(TAG, "loadData3 url " + url.replaceAll("userToken=[^&]*", "userToken=***"));
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                if(response == null) return;
                LogUtils.info(TAG,"onResponse "+response.toString());
                try {
                    int t = response.getInt("total");
                    if(t>=0) {
                        total3 = t;
                        mTitleText3.setText("关键好友("+total3+")");
                    }
                    if(total3 ==0){
                        mLyNodata.setVisibility(View.VISIBLE);
                        mViewGetMore.setText("~");
                    }else{
                        mLyNodata.setVisibility(View.GONE);
                    }
                    String data = response.getString("list");
                    if(data != null){
                        List<InviteIncomeItem> list = JSON.parseArray(data,InviteIncomeItem.class);
                        if(list != null){
                            for(InviteIncomeItem item:list){
                                item.setType(3);
                            }
                        }
                        if(list != null) mTempData3.addAll(list);
                        removeDuplicate(mTempData3);
                    }
                    LogUtils.info(TAG,"currentIndex "+currentIndex);
                    if(currentIndex ==3) {
                        mDatas.clear();
                        mDatas.addAll(mTempData3);
                        mAdapter.notifyDataSetChanged();
                        if(total3>0){
                            if(mTempData3.size()==total3){
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                            }else {
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG,"onErrorResponse"+error);
                isLoading = false;
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Same flow for the active endpoint, with rows tagged type 4 and tab 4.
     */
    private void loadData4(int pageNo){
        String baseUrl = NetworkUtils.userUrl;
        String url = baseUrl + "/user/spread/active?pageSize=10&pageNo="+pageNo+"&userToken="+ CommonUtils.getUserToken();
        LogUtils.info(TAG, "loadData4 url " + url.replaceAll("userToken=[^&]*", "userToken=***"));
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isLoading = false;
                if(response == null) return;
                LogUtils.info(TAG,"onResponse "+response.toString());
                try {
                    int t = response.getInt("total");
                    if(t>=0)
                        total4 = t;
                    if(total4 ==0){
                        mLyNodata.setVisibility(View.VISIBLE);
                        mViewGetMore.setText("~");
                    }else{
                        mLyNodata.setVisibility(View.GONE);
                    }
                    String data = response.getString("list");
                    if(data != null){
                        List<InviteIncomeItem> list = JSON.parseArray(data,InviteIncomeItem.class);
                        if(list != null){
                            for(InviteIncomeItem item:list){
                                item.setType(4);
                            }
                        }
                        if(list != null) mTempData4.addAll(list);
                        removeDuplicate(mTempData4);
                    }
                    LogUtils.info(TAG,"currentIndex "+currentIndex);
                    if(currentIndex ==4) {
                        mDatas.clear();
                        mDatas.addAll(mTempData4);
                        mAdapter.notifyDataSetChanged();
                        if(total4>0){
                            if(mTempData4.size()==total4){
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.no_more));
                            }else {
                                mViewGetMore.setText(mActivity.getResources().getString(R.string.check_more));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG,"onErrorResponse"+error);
                isLoading = false;
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Starts the income summary and award requests, then selects tab 1, which fires its first page
     * because total1 starts at -1. The three requests run independently and may answer in any
     * order.
     */
    private void initData(){
        getIncomeData();
        getVeeValue();
        updateList(1);
    }

    /**
     * Fetches the summary. The same response is read twice: fastjson maps it onto InviteIncome,
     * and org.json pulls out the optional stewardInfo object. The steward panel is filled before
     * refreshUI. A null body or a null mapping leaves the screen untouched, and errors are only
     * logged.
     */
    private void getIncomeData() {
        String baseUrl = NetworkUtils.userUrl;
        String url = baseUrl + "/user/income" + "?userToken=" + CommonUtils.getUserToken();
        LogUtils.error(TAG, "getIncomeData " + url.replaceAll("userToken=[^&]*", "userToken=***"));
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) return;
                LogUtils.error(TAG, "getIncomeData onResponse " + response.toString());
                InviteIncome data = JSON.parseObject(response.toString(),InviteIncome.class);
                if(data == null) return;
                JSONObject guanjia = response.optJSONObject("stewardInfo");
                if(guanjia!= null){
                    updateStewardInfo(guanjia);
                }
                refreshUI(data);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse" + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Fills and shows the steward panel. Every field uses an opt getter, so missing ints read 0
     * and missing strings read empty. Levels 0-5 pick the grade label; a level outside that range
     * leaves the label as laid out and gets the remaining-count hint.
     */
    private void updateStewardInfo(JSONObject data){
        int guanjia = data.optInt("steward");
        int friendCount = data.optInt("friendPlusCount");
        int numberToNext = data.optInt("needFriendPlusCount");
        String updateTime = data.optString("updateTime");
        String desc = data.optString("desc");
        final int productId = data.optInt("productId");
        String planCode = data.optString("productCode");
        final int albumId = data.optInt("albumId");
        findViewById(R.id.ly_guanjia).setVisibility(View.VISIBLE);
        TextView update_time = (TextView) findViewById(R.id.guanjia_update_time);
        update_time.setText("更新于 "+updateTime);
        TextView total_value = (TextView) findViewById(R.id.guanjia_total_value);
        total_value.setText(""+friendCount);
        CircleRelativeLayout2 circleRelativeLayout2=(CircleRelativeLayout2)findViewById(R.id.guanjia_out_circle);
        circleRelativeLayout2.setColor(0xef5b49);

        TextView grade = (TextView) findViewById(R.id.guanjia_grade);
        if(guanjia == 0) {
            grade.setText("非神店管家");
        }else if(guanjia == 1){
            grade.setText("一星管家");
        }else if(guanjia == 2){
            grade.setText("二星管家");
        }else if(guanjia == 3){
            grade.setText("三星管家");
        }else if(guanjia == 4){
            grade.setText("四星管家");
        }else if(guanjia == 5){
            grade.setText("五星管家");
        }

        // Level 0 invites the user to join and level 5 is the top. Levels 1-4 show how many more
        // friends are needed; for example, needFriendPlusCount 3 yields a hint of 3 people.
        TextView next_grade = (TextView) findViewById(R.id.guanjia_next_grade);
        if(guanjia==0){
            next_grade.setText("\"查看神店管家计划\"开通成为管家");
        }else if(guanjia==5){
            next_grade.setText("恭喜您已达到神店管家最高星级");
        }else{
            next_grade.setText("距离下一级还差"+numberToNext+"人");
        }
        TextView shuoming = (TextView) findViewById(R.id.guanjia_shuoming);
        shuoming.setText(desc);

        // productId and albumId are captured as finals, so these handlers open the matching detail
        // screens by id.
        findViewById(R.id.guanjia_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InviteIncomeActivity.this, AlbumDetailActivity.class);
                intent.putExtra("id",albumId);
                startActivity(intent);
            }
        });
        findViewById(R.id.guanjia_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InviteIncomeActivity.this, GoodsDetailActivity.class);
                intent.putExtra("id",productId);
                startActivity(intent);

            }
        });
    }

    /**
     * Populates the summary from the parsed income. Member stage counts only first-level invitees
     * while there are fewer than 200, and first plus second level from 200 upward. Example: 150
     * first and 400 second give stage 150, the silver image and 50 to go. 250 and 800 give stage
     * 1050, platinum and 1950 to go.
     */
    private void refreshUI(final InviteIncome data){
        int firstInviteesNum = data.getFirstInviteesNum();
        int secondInviteesNum = data.getSecondInviteesNum();
        int memberstage = 0;
        int numberToNext = 0;
        LogUtils.info(TAG, "firstInviteesNum" + firstInviteesNum);
        if(firstInviteesNum < 200){
            memberstage = firstInviteesNum;
        }else{
            memberstage = firstInviteesNum + secondInviteesNum;
        }
        // Thresholds are 20, 50, 200, 1000 and 3000. Below 20 the head image stays as laid out. At
        // 3000 or more numberToNext becomes -1, and the numberToNext > 0 check further down then
        // skips the next-stage text.
        if(memberstage<20){
            numberToNext = 20-memberstage;
        }else if(memberstage>=20 && memberstage<50){
            mHead.setImageResource(R.drawable.member_bronze);
            numberToNext = 50 -memberstage;
        }else if(memberstage>=50 && memberstage<200){
            mHead.setImageResource(R.drawable.member_silver);
            numberToNext = 200 - memberstage;
        }else if(memberstage>=200 && memberstage<1000){
            mHead.setImageResource(R.drawable.member_gold);
            numberToNext = 1000 - memberstage;
        }else if(memberstage>=1000 && memberstage<3000){
            mHead.setImageResource(R.drawable.member_platinum);
            numberToNext = 3000 - memberstage;
        }else if(memberstage>=3000){
            mHead.setImageResource(R.drawable.member_diamond);
            numberToNext = -1;
        }
        mGrowthProgress.setCurrentValues(memberstage);
        mGrowthProgress.invalidate();
        // The channel section is shown whenever a summary arrives.
        findViewById(R.id.ly_channel).setVisibility(View.VISIBLE);
        Double channelPrecent = data.getChannelIncomeRate();
        // The rate is treated as a fraction: 0.125 becomes 12.5 and is scaled half-up to two
        // places as 12.50, then passed through trimTrailingZeros before it is shown with a percent
        // sign.
        String percentStr = new BigDecimal(channelPrecent*100).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
        if (!TextUtils.isEmpty(percentStr)) percentStr = CommonUtils.trimTrailingZeros(percentStr);
        TextView shuoming = (TextView) findViewById(R.id.qudao_shuoming);
        if(shuoming != null){
            shuoming.setText(data.getChannelIncomeDesc());
        }
        mChannelPercent.setText("分成比例" + percentStr + "%");
        // Amounts are cast to int, which truncates any fractional part; for example, 12.9 shows as
        // 12.
        mChannelTotalIncome.setText("" + (int)data.getChannelIncome());
        TextView channel_update_time = (TextView) findViewById(R.id.channel_update_time);
        channel_update_time.setText(data.getUpdateTime());
        findViewById(R.id.plain_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id is read at tap time from the data captured by this refreshUI
                // call.
                int productId = data.getChannelIncomeProductId();
                Intent intent = new Intent(InviteIncomeActivity.this, GoodsDetailActivity.class);
                intent.putExtra("id",productId);
                startActivity(intent);
            }
        });
        findViewById(R.id.improve_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, RechangeActivity.class));
            }
        });
        //微钻
        mTotalValue.setText(""+(int)data.getTotalInviteesIncome());
        mFistIncome.setText(""+ (int)data.getFirstInviteesIncome());
        mSecondImcome.setText("" + (int)data.getSecondInviteesIncome());
        mFirstFriendNum.setText(data.getFirstInviteesNum() + "位好友收益");
        data.getTotalInviteesIncome();
        // Both ring widgets get a fixed angle of 0, whatever the income values.
        float angle = 0;
        mOutCircle.setAngle(angle);
        mOutCircle.invalidate();

        //蓝钻
        mTotalBlueValue.setText(""+(int)data.getTotalInviteesBlueIncome());
        mFistBlueIncome.setText("" + (int)data.getFirstInviteesBlueIncome());
        mSecondBlueImcome.setText("" + (int)data.getSecondInviteesBlueIncome());
        mFirstBlueFriendNum.setText(data.getFirstInviteesNum() + "位好友收益");
        data.getTotalInviteesBlueIncome();
        mOutCircleBlue.setAngleAndArcColor(angle,0xa9c540);
        mOutCircleBlue.invalidate();

        if(numberToNext>0) {
            mNumberToNext.setText(mActivity.getResources().getString(R.string.still_short) + numberToNext + mActivity.getResources().getString(R.string.to_next_stage));
        }
        String inviteNum = mActivity.getResources().getString(R.string.already_invite)+ firstInviteesNum +mActivity.getResources().getString(R.string.person);
        mAlreadyInvite.setText(inviteNum);
        // The detail block needs at least 20 first-level invitees, and its blue section also needs
        // the current user's member status to be 1. With no invitees, the detail block is hidden
        // and the no-data panel shown. With 1-19 invitees, only the no-data panel is hidden.
        if(firstInviteesNum>0){
            mLyNodata.setVisibility(View.GONE);
            if(firstInviteesNum>=20){
                findViewById(R.id.ly_detail).setVisibility(View.VISIBLE);
                if(CommonUtils.getCurrentUser() != null )
                    if(CommonUtils.getCurrentUser().getMemberStatus() == 1)
                        findViewById(R.id.ly_blue_detail).setVisibility(View.VISIBLE);
            }
        }else{
            mLyDetail.setVisibility(View.GONE);
            mLyNodata.setVisibility(View.VISIBLE);
        }

        String updateTime = data.getUpdateTime();
        // Both update labels get the time only when it is non-empty; otherwise they keep the bare
        // prefix set in initView.
        if(!CommonUtils.isEmptyString(updateTime)){
            mUpdateTime.setText("更新于 "+updateTime);
            mUpdateTimeBlue.setText("更新于 "+updateTime);
        }
        InviteIncome.Parent parent = data.getParent();
        if(parent != null){
            String headerPic = parent.getHeaderPic();
            // Image loading is skipped once the activity is destroyed, because this callback can
            // arrive after the user has left the screen.
            if (!TextUtils.isEmpty(headerPic) && !mActivity.isDestroyed()) {
                CommonUtils.loadCircleImage(mActivity, mParentHead,
                        headerPic);
            }
            String nickName = parent.getNickName();
            if(!TextUtils.isEmpty(nickName)) {
                mParentNickname.setText(nickName);
            }
            String telephone = parent.getTelephone();
            if(!TextUtils.isEmpty(telephone)){
                // The raw number is kept for the clipboard copy while the label shows a masked
                // form. The regex keeps the first three and last four digits of an 11-digit run,
                // so 12345678901 shows as 123****8901; text without such a run is shown unchanged.
                mParentPhoneNumber = telephone;
                String strNewPhone = telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
                mParentTelephone.setText(strNewPhone);
            }
            boolean isVertify = parent.getVertify();
            int status = parent.getMemberStatus();
            // Badges are made visible for a verified inviter or for member status 1; otherwise
            // they keep their layout visibility.
            if(isVertify) mIsVerify.setVisibility(View.VISIBLE);
            if(status == 1) mIsPlus.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the invitation award without a user token and stores its data field; optInt yields 0
     * when the field is missing or not numeric. Failures are only logged and leave mVeeValue
     * unchanged.
     */
    private void getVeeValue() {
        String url = NetworkUtils.userUrl + "/user/invitation/awards";
        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(
                Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mVeeValue = response.optInt("data");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG, " e = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    public void initDialog(){
        // Builds the core-team explanation dialog once and keeps it in alertDialog. The positive
        // button's handler is empty, so pressing it just lets the dialog dismiss by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("核心团队是您所有一级好友和二级好友中的合伙人");
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        alertDialog = builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are paired under TAG in onResume and onPause, so the analytics
        // library can time this screen.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
    /**
     * 数据去重
     */
    private void removeDuplicate(List<InviteIncomeItem> incomeItems){
        // Deduplicates in place by telephone, keeping the first row for each number in the
        // original order: rows A(111), B(222), C(111) become A, B. Rows with a null telephone
        // collapse to the first of them, since HashSet accepts a single null. The list is rebuilt
        // through a copy and cleared before refilling, so callers keep the same list instance.
        if(incomeItems == null || incomeItems.size() ==0) return;
        HashSet<String> telephones = new HashSet<>(incomeItems.size());
        List<InviteIncomeItem> newItems = new ArrayList<>(incomeItems.size());
        for(InviteIncomeItem item:incomeItems){
            if(telephones.add(item.getTelephone())){
                newItems.add(item);
            }
        }
        incomeItems.clear();
        incomeItems.addAll(newItems);
    }
}
