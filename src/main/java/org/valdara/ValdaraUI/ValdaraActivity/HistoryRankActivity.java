/*
 * Displays past contribution rankings for three periods (daily, weekly, monthly), switched by
 * tabs, with the current user's own entry placed above the ranked list. Each period's type value
 * is sent to the user server and also used to build cache keys such as "rank4" in mAllRanks and
 * mMyself. Switching tabs goes through updateWeili, which restyles the tabs and refills
 * mWeiliDatas from the caches. When the period has no cached list it calls getWeili, and the
 * response fills both caches and refreshes the view only if that tab is still selected. A period
 * is fetched at most once per screen instance once its rankingList has arrived.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.Weili;
import org.valdara.ValdaraModule.RankAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class HistoryRankActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HistoryRankActivity";

    /**
     * These values are sent as the server's type query parameter and appended to "rank" to form
     * cache keys, for example TYPE_WEEK gives "rank3".
     */
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_WEEK = 3;
    public static final int TYPE_DAILy = 4;

    private Button titleBack;
    private TextView titleMenu;

    private TextView mRankDaily, mRankMonth, mRankWeek;
    private View mLineDaily, mLineMonth, mLineWeek;
    private RecyclerView mRankView;
    private RankAdapter mRankAdapter;
    private LinearLayout mNoContent;
    /**
     * The daily tab is selected when the screen opens, so the first fetch is for type 4.
     */
    private int mTypeCurrent = TYPE_DAILy;
    private TextView mWeiliTitle;

    /**
     * Ranked lists per period keyed by "rank"+type. A key is stored even for an empty list, which
     * still counts as cached and stops updateWeili from fetching again.
     */
    HashMap<String, List<Weili>> mAllRanks = new HashMap<>();
    /**
     * This same list object was passed to RankAdapter at construction, so it is always cleared and
     * refilled in place and never replaced.
     */
    List<Weili> mWeiliDatas = new ArrayList<>();

    /**
     * The current user's own entry per period, under the same keys as mAllRanks; it goes at the
     * top of the displayed list.
     */
    HashMap<String, Weili> mMyself = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_history_rank);
        initView();
    }

    private void initView(){
        titleBack = findViewById(R.id.title_back);
        titleMenu = findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);

        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("榜单排名");
        titleBack.setOnClickListener(this);

        mRankDaily = findViewById(R.id.rank_daily);
        mRankDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeCurrent = TYPE_DAILy;
                updateWeili();
            }
        });

        mRankWeek = findViewById(R.id.rank_week);
        mRankWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeCurrent = TYPE_WEEK;
                updateWeili();
            }
        });

        mRankMonth = findViewById(R.id.rank_month);
        mRankMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeCurrent = TYPE_MONTH;
                updateWeili();
            }
        });

        mNoContent = findViewById(R.id.ly_no_data);

        mLineDaily = findViewById(R.id.line_daily);
        mLineWeek = findViewById(R.id.line_week);
        mLineMonth = findViewById(R.id.line_month);

        mRankView = findViewById(R.id.rank_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRankView.setLayoutManager(layoutManager );

        mRankAdapter = new RankAdapter(this, mWeiliDatas);
        mRankView.setAdapter(mRankAdapter);
        mRankView.setNestedScrollingEnabled(false);

        mWeiliTitle = findViewById(R.id.weili_title);

        updateWeili();
    }

    /**
     * Resets every tab to the grey color with a hidden underline, then highlights only the one
     * matching mTypeCurrent and sets the matching heading. After that the displayed list is
     * rebuilt.
     */
    private void updateWeili(){
        // The empty-data view is hidden on every switch and is shown again only by getWeili, after
        // a fetch for the current tab finds nothing.
        mNoContent.setVisibility(View.GONE);

        mRankDaily.setTextColor(Color.parseColor("#333333"));
        mRankWeek.setTextColor(Color.parseColor("#333333"));
        mRankMonth.setTextColor(Color.parseColor("#333333"));

        mLineDaily.setVisibility(View.INVISIBLE);
        mLineWeek.setVisibility(View.INVISIBLE);
        mLineMonth.setVisibility(View.INVISIBLE);

        if(mTypeCurrent == TYPE_DAILy){
            mRankDaily.setTextColor(Color.parseColor("#2186FC"));
            mLineDaily.setVisibility(View.VISIBLE);
            mWeiliTitle.setText("昨日新增微力");
        }else if(mTypeCurrent == TYPE_WEEK){
            mRankWeek.setTextColor(Color.parseColor("#2186FC"));
            mLineWeek.setVisibility(View.VISIBLE);
            mWeiliTitle.setText("上周新增微力");
        }else if(mTypeCurrent == TYPE_MONTH){
            mRankMonth.setTextColor(Color.parseColor("#2186FC"));
            mLineMonth.setVisibility(View.VISIBLE);
            mWeiliTitle.setText("上月新增微力");
        }

        mWeiliDatas.clear();
        List<Weili> weilis = mAllRanks.get("rank"+mTypeCurrent);

        // The user's own entry, when cached, is inserted before the ranked rows so it is always
        // row 0.
        Weili myself = mMyself.get("rank"+mTypeCurrent);
        if(myself != null){
            mWeiliDatas.add(myself);
        }

        if(weilis != null){
            mWeiliDatas.addAll(weilis);
            mRankAdapter.notifyDataSetChanged();
        }else {

            mRankAdapter.notifyDataSetChanged();
            getWeili(mTypeCurrent);
        }
    }

    /**
     * The type is captured as final so the response is stored under the period that was requested,
     * even if the user has switched tabs by then.
     */
    private void getWeili(final int type){
        String url = NetworkUtils.userUrl+"/user/integral/contribution/ranking-history?type="+type+"&userToken="+CommonUtils.getUserToken();
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "getWeili type "+type+" result received");
                JSONObject data = jsonObject.optJSONObject("data");
                if(data == null){
                    return;
                }

                // The user's entry is assembled by hand: profile fields come from the nested
                // property object, while rank and value come from the outer myself object. Without
                // a property object no entry is stored for this period.
                JSONObject myself = data.optJSONObject("myself");
                if(myself != null){
                    JSONObject property = myself.optJSONObject("property");
                    if(property != null) {
                        Weili weili = new Weili();
                        weili.setHeaderPic(property.optString("headerPic"));
                        weili.setUserToken(property.optString("userToken"));
                        weili.setNickName(property.optString("nickName"));
                        weili.setPhoneNumber(property.optString("telephone"));
                        weili.setRankIndex(myself.optInt("rank"));
                        weili.setValue(myself.optInt("value"));
                        weili.setMemberStatus(property.optInt("memberStatus"));
                        weili.setVertify(property.optInt("vertify"));
                        weili.setSteward(property.optInt("steward"));
                        mMyself.put("rank"+type, weili);
                    }
                }

                // The lucky-star object is flagged with history=true and later attached to
                // whichever ranked user has the same userToken. When it is absent, luckToken stays
                // empty and no row matches.
                JSONObject luckyStarObj = data.optJSONObject("luckyStar");
                String  luckToken="";
                if(luckyStarObj != null){
                    luckToken = luckyStarObj.optString("userToken");
                    try {
                        luckyStarObj.put("history", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray rankings = data.optJSONArray("rankingList");
                // A missing rankingList stores nothing for this period, so the next switch to this
                // tab fetches again; the user's own entry stored above is kept.
                if(rankings != null){
                    // fastjson maps each ranking element onto a Weili; the rank index is then
                    // overwritten from list order, so any rank value the server sent is ignored.
                    List<Weili> weilis = JSON.parseArray(rankings.toString(), Weili.class);
                    mAllRanks.put("rank"+type, weilis);
                    if(weilis != null && weilis.size()>0) {
                        // ranks are numbered from 1 in list order
                        int rank = 0;
                        for (Weili weili : weilis) {
                            weili.setRankIndex(rank + 1);
                            if(!TextUtils.isEmpty(luckToken) && luckToken.equals(weili.getUserToken())){
                                weili.setLuckStar(luckyStarObj);
                            }
                            rank = rank + 1;
                        }
                    }
                    // Responses for a tab the user has already left only fill the caches; the
                    // visible list is rebuilt only when the requested type is still selected.
                    if(type == mTypeCurrent){
                        mWeiliDatas.clear();

                        Weili myRank = mMyself.get("rank"+type);
                        if(myRank != null){
                            mWeiliDatas.add(myRank);
                        }
                        if(weilis != null && weilis.size()>0) {
                            mWeiliDatas.addAll(weilis);
                        }

                        mRankAdapter.notifyDataSetChanged();
                        // The empty view appears only when neither the user's own entry nor any
                        // ranked rows exist for this period.
                        if(mWeiliDatas.size() == 0){
                            mNoContent.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the back button is routed to this listener; the tabs have their own click handlers.
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }
}
