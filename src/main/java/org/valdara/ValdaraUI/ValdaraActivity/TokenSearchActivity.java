/*
 * Runs a token search screen with two states: a keyword panel of history and hot-keyword tags, and
 * a result list. History is kept in preferences under one comma-separated string; hot keywords
 * come from a server request. Typing, or tapping a tag, saves the keyword to history and sends a
 * GET for matching tokens, and the parsed JSON array is written into mDates, the list the adapter
 * displays. mTagClick links the history-tag listener and the text watcher so that putting tag text
 * into the input does not start a second search. Clearing the input empties the results and brings
 * back the keyword panel, and onResume/onPause report the page to the analytics SDK.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraModule.CapitalSearchItemAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class TokenSearchActivity extends Activity {
    /**
     * Used both as the log tag and as the page name passed to MobclickAgent.
     */
    private String TAG = "TokenSearchActivity";
    private LinearLayout mLinearLayoutMain;
    private EditText mEditSearch;
    private RecyclerView mRecyclerView;
    private NetworkUtils networkUtils;
    private CapitalSearchItemAdapter mCapitalSearchItemAdapter;
    /**
     * The adapter receives this list at construction, so it is only cleared and refilled in place,
     * followed by notifyDataSetChanged; assigning a new list here would cut the adapter off from
     * later results.
     */
    private List<AccessToken> mDates = new ArrayList<>();
    private List<String> mHots = new ArrayList<>();
    private TagContainerLayout mHistoryTagContainerLayout;
    private TagContainerLayout mHotTagContainerLayout;
    /**
     * Set only by a history tag click just before setText; afterTextChanged reads it once and
     * resets it.
     */
    private boolean mTagClick;
    private View mViewSearchDownload;
    private TextView mTextViewHistory;
    private ImageView mSearchtitlehead;
    private TextView mTextViewHot;
    private Activity mActivity;
    /**
     * Preferences key that refreshKeyword reads and CommonUtils.addToHistory writes to.
     */
    private String HISTORY_TOKEN = "history_token";

    private ArrayList<String> historyList;
    private ArrayList<String> hotList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_search);
        initView();
    }

    /**
     * Binds views, hides the download block and the title head, shows the back button, styles both
     * tag containers, wires the adapter and listeners, then fills the keyword panel.
     */
    private void initView() {
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.ly_search_main);
        mEditSearch = (EditText) findViewById(R.id.search_input);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_search);
        // The list sits in the app search's result container, under its tabs, which tokens don't have.
        ((ViewGroup) mRecyclerView.getParent()).getChildAt(0).setVisibility(View.GONE);
        mViewSearchDownload = findViewById(R.id.search_download);
        mViewSearchDownload.setVisibility(View.GONE);
        mHistoryTagContainerLayout = (TagContainerLayout) findViewById(R.id.history_tag_container);
        mHotTagContainerLayout = (TagContainerLayout) findViewById(R.id.hot_tag_container);
        mTextViewHistory = (TextView) findViewById(R.id.tv_history);
        mTextViewHot = (TextView) findViewById(R.id.tv_hot);
        mSearchtitlehead = (ImageView) findViewById(R.id.search_title_back);
        mSearchtitlehead.setVisibility(View.VISIBLE);
        View headSearchView = findViewById(R.id.search_title_head);
        headSearchView.setVisibility(View.GONE);

        mActivity = this;
        // Background and border get the same color, so a tag's border merges into its fill.
        mHistoryTagContainerLayout.setTheme(Color.WHITE);
        mHistoryTagContainerLayout.setTagBackgroundColor(0xfff4f4f4);
        mHistoryTagContainerLayout.setTagBorderColor(0xfff4f4f4);

        mHotTagContainerLayout.setTheme(Color.WHITE);
        mHotTagContainerLayout.setTagBackgroundColor(0xfff4f4f4);
        mHotTagContainerLayout.setTagBorderColor(0xfff4f4f4);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCapitalSearchItemAdapter = new CapitalSearchItemAdapter(this.getApplicationContext(), mDates);
        mRecyclerView.setAdapter(mCapitalSearchItemAdapter);
        mSearchtitlehead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be set before refreshHot below, because getHotKeyword reads this field.
        networkUtils = ValdaraApplication.getNetworkUtils();

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a truly empty input counts; a lone space is not empty and still starts a
                // search.
                if (TextUtils.isEmpty(mEditSearch.getText().toString())) {
                    mDates.clear();
                    mCapitalSearchItemAdapter.notifyDataSetChanged();
                    showkeyword();
                } else {
                    // text set by a history tag click is already being searched
                    if (mTagClick) {
                        // Reset so the next user edit searches normally.
                        mTagClick = false;
                        return;
                    }
                    refreshTokenData(s.toString());
                }
            }
        });

        mHistoryTagContainerLayout.setIsTagViewClickable(true);
        mHistoryTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // The flag must be set before setText, because setText calls afterTextChanged
                // during the call itself.
                mTagClick = true;
                mEditSearch.setText(text);
                // Puts the cursor after the inserted tag text.
                mEditSearch.setSelection(text.length());
                refreshTokenData(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        mHotTagContainerLayout.setIsTagViewClickable(true);
        mHotTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                mEditSearch.setText(text);
                refreshTokenData(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        // History loads from preferences at once, while hot keywords arrive later through their
        // request callback.
        showkeyword();
        refreshKeyword();
        refreshHot();
    }

    /**
     * Builds the search URL from the keyword, page, page size and the current user token. The
     * success callback replaces mDates with the parsed tokens. Both callbacks hide the loading
     * indicator that refreshTokenData showed; on error the list stays as refreshTokenData left it,
     * empty.
     */
    private void getSearchToken(String Keyword, int curPage, int pageSize) {
        String url = "";
        url = networkUtils.buildSearchTokenUrl(Keyword, curPage, pageSize, CommonUtils.getUserToken());
        LogUtils.debug(TAG, "url = " + url);
        ValdaraArrayRequest valdaraArrayRequest = new ValdaraArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // fastjson maps each array element to an AccessToken.
                        List<AccessToken> accessTokens = JSON.parseArray(response.toString(), AccessToken.class);
                        // Clearing first means each response replaces the list rather than
                        // appending to it.
                        mDates.clear();
                        for (int i = 0; i < accessTokens.size(); i++) {
                            AccessToken accessToken = accessTokens.get(i);
                            mDates.add(accessToken);
                            LogUtils.debug(TAG, accessTokens.get(i).toString() + "\n");
                        }
                        mCapitalSearchItemAdapter.notifyDataSetChanged();
                        CommonUtils.hideLoading(mActivity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.hideLoading(mActivity);
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(valdaraArrayRequest);

    }

    /**
     * Switches to the result state by hiding the keyword panel and showing the container that
     * holds the list.
     */
    private void showApp() {
        mLinearLayoutMain.setVisibility(View.GONE);
        ((View) mRecyclerView.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showApp: panel visible, result container gone.
     */
    private void showkeyword() {
        mLinearLayoutMain.setVisibility(View.VISIBLE);
        ((View) mRecyclerView.getParent()).setVisibility(View.GONE);
    }

    /**
     * Runs in this order: drop stale results, switch to the list, show loading, save the keyword,
     * reload history tags so the new keyword appears, then request page 1 at the default page
     * size.
     */
    private void refreshTokenData(String keyword) {
        mDates.clear();
        mCapitalSearchItemAdapter.notifyDataSetChanged();
        showApp();
        CommonUtils.showLoading(mActivity);
        CommonUtils.addToHistory(keyword, HISTORY_TOKEN);
        refreshKeyword();
        getSearchToken(keyword, 1, NetworkUtils.defaultPageSize);
    }

    /**
     * Rebuilds the history tags from the stored comma-separated string, e.g. "abc,def" gives tags
     * [abc, def].
     */
    private void refreshKeyword() {
        if (historyList != null && historyList.size() > 0) {
            historyList.clear();
            historyList = null;
        }
        String save = ValdaraApplication.getPreferences().getString(HISTORY_TOKEN, "");
        // Splitting an empty string gives one empty element, [""], and the check below turns that
        // into an empty list.
        String[] saves = save.split(",");
        // Arrays.asList has a fixed size, so it is wrapped in an ArrayList so that clear() can
        // work.
        historyList = new ArrayList<>(Arrays.asList(saves));
        if (historyList.size() == 1 && historyList.get(0).equals("")) {
            historyList.clear();
        }
        mHistoryTagContainerLayout.setTags(historyList);
        // The "history" heading is hidden when there are no saved keywords.
        if (historyList != null && historyList.size() == 0) {
            mTextViewHistory.setVisibility(View.GONE);
        } else {
            mTextViewHistory.setVisibility(View.VISIBLE);
        }
    }

    private void refreshHot() {
        if (hotList != null && historyList.size() > 0) {
            hotList.clear();
            hotList = null;
        }
        // Starts each load with a fresh, empty list that getHotKeyword's callback fills.
        hotList = new ArrayList<>();
        getHotKeyword();
    }

    /**
     * Requests the hot-keyword list and adds the parsed strings to hotList, which becomes the hot
     * tag set. The heading is hidden when the server returns none. On error only a log line is
     * written and the tags are left unchanged.
     */
    private void getHotKeyword() {
        String url = networkUtils.buildTokenHotKeywordUrl();
        LogUtils.debug(TAG, "url = " + url);
        ValdaraArrayRequest valdaraArrayRequest = new ValdaraArrayRequest(Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<String> keywords = JSON.parseArray(response.toString(), String.class);
                        LogUtils.debug(TAG, " size =" + keywords.size());
                        hotList.addAll(keywords);
                        mHotTagContainerLayout.setTags(hotList);

                        if (hotList != null && hotList.size() == 0) {
                            mTextViewHot.setVisibility(View.GONE);
                        } else {
                            mTextViewHot.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(valdaraArrayRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
