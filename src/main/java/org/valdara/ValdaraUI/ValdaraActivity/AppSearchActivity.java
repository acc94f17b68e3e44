/*
 * Runs an app-store search screen: the user types or picks a keyword, sees related-word
 * suggestions while typing, and on search gets paged results for the selected tab in one list
 * shown by a RecyclerView. Three panels share the screen and showKeyword, showRelate and showApp
 * switch between them: a keyword panel with history and hot tags, the related-word list, and the
 * result container. Every new search goes through refreshAppdate, which clears results, records
 * history, resets paging and requests page 1. Scrolling to the bottom then requests further pages
 * until a short page arrives. Sequence counters drop stale responses, and an install listener
 * reports installs and updates and shows any reward.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.AppRelateItemAdapter;
import org.valdara.ValdaraModule.AppSearchItemAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class AppSearchActivity extends Activity {
    /**
     * Used both as the log tag and as the page name passed to MobclickAgent.
     */
    private String TAG = "AppSearchActivity";

    private ImageView mHead, mBack;
    private NetworkUtils networkUtils;

    private LinearLayout mLinearLayoutMain, mResultContainer;
    private EditText mEditSearch;

    private AppSearchItemAdapter mAppSearchItemAdapter;
    private AppRelateItemAdapter mAppRelateItemAdapter;

    private RecyclerView mRecyclerViewApp, mRecyclerViewRelate;
    /**
     * Holds AppItem or AlbumItem objects, depending on which array the server returns, hence the
     * Object element type. The search adapter is built over this list, so every change here is
     * followed by notifyDataSetChanged.
     */
    private List<Object> mData = new ArrayList<>();
    /**
     * Backs the related-word adapter. getRelateWords refills it and then notifies the adapter.
     */
    private List<String> mRelateWords = new ArrayList<>();

    // 下载的View
    private View mViewSearchDownload, mViewCancel;

    private TagContainerLayout mHistoryTagContainerLayout, mHotTagContainerLayout;
    private ArrayList<String> historyList, hotList;
    private TextView mTextViewHistory, mTextViewHot;
    /**
     * tagClick is set just before a programmatic setText so that afterTextChanged skips the
     * related-word request once. isFront is true only between onResume and onPause.
     */
    private boolean tagClick = false, isFront = false;
    /**
     * Reward from an install or update. It is shown at once when the screen is in front; otherwise
     * it is kept until onResume shows it and resets it to 0.
     */
    private int mGotReward;
    private ValdaraApplication mApplication;
    /**
     * Key under which search history is stored as one comma-separated string, read back by
     * refreshKeyword.
     */
    private String HISTORY_APP = "history_app";
    private Activity mActivity;

    /**
     * The type constants index into Tabs, so mCurrentType must stay within 0..3.
     */
    private final int TYPE_SP = 0, TYPE_YX = 1, TYPE_YY = 2, TYPE_WZ = 3;
    private int mCurrentType = TYPE_SP;
    private TabLayout mTabLayout;
    /**
     * The selected entry is sent as the tab query parameter. It is also compared in the response
     * handler to detect a tab switch made while a request was in flight.
     */
    private String[] Tabs = new String[]{"SP", "YX", "YY", "WZ",};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_search);
        initView();
        inputMethod();

    }

    /**
     * Finds views, builds both adapters and wires every listener, then loads the tab state,
     * history tags and hot tags. The listeners must be attached before initTab, because initTab
     * already runs a (possibly empty) search through updateTab.
     */
    private void initView() {

        mHead = (ImageView) findViewById(R.id.search_title_head);
        mBack = (ImageView) findViewById(R.id.search_title_back);
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.ly_search_main);
        mEditSearch = (EditText) findViewById(R.id.search_input);
        mRecyclerViewApp = (RecyclerView) findViewById(R.id.rv_search);
        mRecyclerViewRelate = (RecyclerView) findViewById(R.id.rv_related);
        mViewSearchDownload = findViewById(R.id.search_download);

        // The download view starts hidden.
        mViewSearchDownload.setVisibility(View.GONE);

        mHistoryTagContainerLayout  = (TagContainerLayout) findViewById(R.id.history_tag_container);
        mHotTagContainerLayout = (TagContainerLayout) findViewById(R.id.hot_tag_container);

        mTextViewHistory = (TextView) findViewById(R.id.tv_history);
        mTextViewHot = (TextView) findViewById(R.id.tv_hot);
        mViewCancel = findViewById(R.id.search_cancel);

        mActivity = this;

        // Focuses the input and sets the window's soft input mode so the keyboard shows when the
        // screen opens.
        showSoftInputFromWindow(mActivity, mEditSearch);
        mHistoryTagContainerLayout.setTheme(-1);
        mHistoryTagContainerLayout.setTagBackgroundColor(0XFFF4F4F4);
        mHistoryTagContainerLayout.setTagBorderColor(0XFFF4F4F4);

        mHotTagContainerLayout.setTheme(-1);
        mHotTagContainerLayout.setTagBackgroundColor(0XFFF4F4F4);
        mHotTagContainerLayout.setTagBorderColor(0XFFF4F4F4);

        mRecyclerViewApp.setLayoutManager(new LinearLayoutManager(this));
        mAppSearchItemAdapter = new AppSearchItemAdapter(mActivity, mData);
        mRecyclerViewApp.setAdapter(mAppSearchItemAdapter);

        mRecyclerViewRelate.setLayoutManager(new LinearLayoutManager(this));
        mAppRelateItemAdapter = new AppRelateItemAdapter(this, mRelateWords);
        // A related word fills the box and searches at once. tagClick stops the text watcher from
        // fetching related words for the text it just set.
        mAppRelateItemAdapter.setListener(new AppRelateItemAdapter.RelateItemClickListener() {
            @Override
            public void onItemClick(String word) {
                tagClick = true;
                mEditSearch.setText(word);
                refreshAppdate(word);
            }
        });
        mRecyclerViewRelate.setAdapter(mAppRelateItemAdapter);

        networkUtils = ValdaraApplication.getNetworkUtils();

        mHead.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity and hides the keyboard from the focused view.
                finish();
                closeKeyWord();
            }
        });

        TextView rightView = (TextView) findViewById(R.id.right_text_view);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("搜索");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored, so the search button never starts a search without a
                // keyword.
                if (!TextUtils.isEmpty(mEditSearch.getText().toString())) {
                    refreshAppdate(mEditSearch.getText().toString());
                }
            }
        });

        // 输入法中的完成按钮
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event with ACTION_DOWN and non-empty text starts a search, so a
                // hardware Enter searches once, not again on key up. A null event comes from the
                // input method's action button and also starts a search.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && !TextUtils.isEmpty(mEditSearch.getText().toString())) {
                    refreshAppdate(mEditSearch.getText().toString());
                    return true;
                }
                return false;
            }

        });

        mEditSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box drops all results and returns to the keyword panel, hiding the
                // cancel button.
                if (TextUtils.isEmpty(mEditSearch.getText().toString())) {
                    mData.clear();
                    mAppSearchItemAdapter.notifyDataSetChanged();
                    showKeyword();
                    mViewCancel.setVisibility(View.GONE);
                } else if (tagClick) {
                    tagClick = false;
                    mViewCancel.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Typed text shows the cancel button and asks for related words for the
                    // current tab.
                    mViewCancel.setVisibility(View.VISIBLE);
                    getRelateWords(s.toString());
                }
            }
        });

        mHistoryTagContainerLayout.setIsTagViewClickable(true);
        mHistoryTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                tagClick = true;
                mEditSearch.setText(text);
                // Moves the cursor after the inserted tag text.
                mEditSearch.setSelection(text.length());
                refreshAppdate(text);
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
                // Same flow as a history tag: the flag suppresses suggestions, then the search
                // runs.
                tagClick = true;

                mEditSearch.setText(text);
                refreshAppdate(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

        mViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the watcher's empty branch; the lines after it
                // apply the same reset here as well.
                mEditSearch.setText("");
                mViewCancel.setVisibility(View.GONE);
                mData.clear();
                mAppSearchItemAdapter.notifyDataSetChanged();
                showKeyword();
            }
        });

        mResultContainer = (LinearLayout) findViewById(R.id.ly_search_result_container);
        // 监听部分
        mRecyclerViewApp.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlideToBottom(mRecyclerViewApp)) {
                    // A short page ends paging for this keyword; refreshAppdate resets the flag
                    // for the next search.
                    if (mIsFinished) {
                        return;
                    }
                    int page = mData.size() / NetworkUtils.PAGE_SIZE + 1;
                    getSearchData(mCurrentkeyword, page, NetworkUtils.PAGE_SIZE, Tabs[mCurrentType]);
                }
            }
        });

        // showKeyword must come after initTab, because initTab's updateTab runs refreshAppdate,
        // which switches to the result panel.
        initTab();
        showKeyword();
        refreshKeyword();
        refreshHot();

        initObserver();

    }

    /**
     * Each tab click only sets mCurrentType and calls updateTab, which restyles the tabs and
     * reruns the search. The final call draws the initial state with the default tab.
     */
    private void initTab() {
        findViewById(R.id.tab_sp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentType = TYPE_SP;
                updateTab();
            }
        });

        findViewById(R.id.tab_yx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentType = TYPE_YX;
                updateTab();
            }
        });

        findViewById(R.id.tab_yy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentType = TYPE_YY;
                updateTab();
            }
        });

        findViewById(R.id.tab_wz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentType = TYPE_WZ;
                updateTab();
            }
        });

        updateTab();
    }

    /**
     * Resets all four titles to the default color and hides all underlines, then highlights only
     * the selected tab. It then restarts the search with the current text through refreshAppdate,
     * which clears results and resets paging, so items from two tabs are never mixed. With empty
     * text, getSearchData returns without a request and the result panel stays empty.
     */
    private void updateTab() {
        TextView spTitle = (TextView) findViewById(R.id.tab_sp_title);
        TextView yxTitle = (TextView) findViewById(R.id.tab_yx_title);
        TextView yyTitle = (TextView) findViewById(R.id.tab_yy_title);
        TextView wzTitle = (TextView) findViewById(R.id.tab_wz_title);

        View spLine = findViewById(R.id.tab_sp_line);
        View yxLine = findViewById(R.id.tab_yx_line);
        View yyLine = findViewById(R.id.tab_yy_line);
        View wzLine = findViewById(R.id.tab_wz_line);

        spTitle.setTextColor(Color.parseColor("#333333"));
        yxTitle.setTextColor(Color.parseColor("#333333"));
        yyTitle.setTextColor(Color.parseColor("#333333"));
        wzTitle.setTextColor(Color.parseColor("#333333"));

        spLine.setVisibility(View.INVISIBLE);
        yxLine.setVisibility(View.INVISIBLE);
        yyLine.setVisibility(View.INVISIBLE);
        wzLine.setVisibility(View.INVISIBLE);

        // When CommonUtils.isOldVersion is true, the YX and YY tabs are hidden on every update.
        if (CommonUtils.isOldVersion()) {
            findViewById(R.id.tab_yx).setVisibility(View.GONE);
            findViewById(R.id.tab_yy).setVisibility(View.GONE);
        }

        if (mCurrentType == TYPE_SP) {
            spTitle.setTextColor(Color.parseColor("#2186FC"));
            spLine.setVisibility(View.VISIBLE);
        } else if (mCurrentType == TYPE_YX) {
            yxTitle.setTextColor(Color.parseColor("#2186FC"));
            yxLine.setVisibility(View.VISIBLE);
        } else if (mCurrentType == TYPE_YY) {
            yyTitle.setTextColor(Color.parseColor("#2186FC"));
            yyLine.setVisibility(View.VISIBLE);
        } else if (mCurrentType == TYPE_WZ) {
            wzTitle.setTextColor(Color.parseColor("#2186FC"));
            wzLine.setVisibility(View.VISIBLE);
        }

        // Keeps the cursor at the end before searching again with the same text.
        String keyword = mEditSearch.getText().toString();
        mEditSearch.setSelection(keyword.length());
        refreshAppdate(keyword);
    }


    /**
     * Registers install and update callbacks with the application under the false flag; onDestroy
     * clears them with the same flag. Each callback reports the package through submitAction and
     * handles the returned reward.
     */
    private void initObserver() {
        mApplication = ValdaraApplication.getInstance();
        LogUtils.info(TAG, "iniObserver app " + mApplication);
        if (mApplication != null) {
            mApplication.setCallback(false, new ValdaraApplication.InstallListener() {
                @Override
                public void onInstallCompleted(String packageName) {
                    LogUtils.info(TAG, "install complete " + packageName);
                    // A positive reward refreshes token and contribution data. The reward is shown
                    // now if the screen is in front; otherwise mGotReward keeps it for onResume.
                    CommonUtils.submitAction(packageName, "Install_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int reward) {
                            mGotReward = reward;
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " "
                                            + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onReplaceCompleted(String packageName) {
                    // Same reward handling as for an install, but the action is reported as an
                    // update.
                    CommonUtils.submitAction(packageName, "Update_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int reward) {
                            mGotReward = reward;
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " "
                                            + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });
                }

            });
        }
    }

    /**
     * Static helper: focuses the given EditText and sets the activity window's soft input mode to
     * always visible.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * isProcess is true while a search request is outstanding. Each request captures ++mSearchSeq
     * (and ++mRelateSeq for suggestions), and a response is applied only if its captured value
     * still equals the counter.
     */
    private boolean isProcess = false;
    private int mSearchSeq = 0, mRelateSeq = 0;
    /**
     * Keyword of the last search started by refreshAppdate; the scroll listener reuses it for
     * later pages.
     */
    String mCurrentkeyword = null;
    /**
     * Set when a page returns fewer than PAGE_SIZE items, which stops scroll paging.
     */
    boolean mIsFinished = false;

    /**
     * Builds the search URL from the encoded keyword, user token, tab and page index, and sends it
     * through getJsonWithFallback. Page 1 replaces mData and later pages append to it. Empty
     * keywords return at once, which is what happens when a tab switch or startup calls it with an
     * empty box.
     */
    private void getSearchData(final String keyword, final int page, int limit, final String tab) {
        Thread.dumpStack();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Only one search request runs at a time. A scroll-triggered next page made while one is
        // in flight returns without queuing, while a new first page replaces the earlier request.
        if (isProcess && page > 1) {
            return;
        }
        isProcess = true;
        final int seq = ++mSearchSeq;
        String url = NetworkUtils.storeUrl +
                "/store/app/category/search?keyWord=" + Uri.encode(keyword) +
                "&userToken=" + CommonUtils.getUserToken() + "&tab=" + tab +"&pageIndex=" + page;
        // Uri.encode leaves the listed characters unencoded, so the URL separators and the %
        // escapes already made for the keyword pass through unchanged.
        ValdaraApplication.getNetworkUtils().getJsonWithFallback(Uri.encode(url, "-![.:/,%?&=]"),
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject newInfo) {

                        // Stale response: a newer request has been started and owns isProcess, so
                        // this one changes nothing.
                        if (seq != mSearchSeq) {
                            return;
                        }
                        // Cleared before the data check, so a response without data still lets the
                        // next page be requested.
                        isProcess = false;
                        JSONObject data = newInfo.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        // 网络延迟的处理
                        if (!Tabs[mCurrentType].equals(tab)) {
                            return;
                        }

                        JSONArray applist = data.optJSONArray("applist");
                        JSONArray albumList = data.optJSONArray("albumList");

                        // Page 1 replaces the list; any higher page appends to it.
                        if (page <= 1) {
                            mData.clear();
                        }

                        // When both arrays are present, only applist is used. A short page ends
                        // paging: with a page size of 20, a response of 7 items sets mIsFinished.
                        if (applist != null) {
                            List<AppItem> list = JSON.parseArray(applist.toString(), AppItem.class);
                            if (list.size() < NetworkUtils.PAGE_SIZE) {
                                mIsFinished = true;
                            }
                            mData.addAll(list);

                        } else if (albumList != null) {
                            List<AlbumItem> list = JSON.parseArray(albumList.toString(), AlbumItem.class);
                            if (list.size() < NetworkUtils.PAGE_SIZE) {
                                mIsFinished = true;
                            }
                            mData.addAll(list);
                        }

                        mAppSearchItemAdapter.notifyDataSetChanged();
                    }
                }, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The failure listener receives a JSONObject and logs it. It releases
                        // isProcess only if this is still the latest request.
                        LogUtils.error(TAG, "getSearchData error " + response.toString());
                        if (seq == mSearchSeq) {
                            isProcess = false;
                        }
                    }
                });
    }

    // 搜索App 的网络请求
    private void getSearchApp(final String keyword, int pageIndex, int pageSize) {
        String url = networkUtils.buildSearchAppUrl(keyword, pageIndex, pageSize, CommonUtils.getUserToken());
        LogUtils.debug(TAG, "url = " + url);
        ValdaraObjectRequest objectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Re-parses the applist string as a JSON array and serializes it again, so it can
                // be bound to AppItem.
                String str = JSON.parseArray(response.optString("applist")).toString();
                List<AppItem> list = JSON.parseArray(str, AppItem.class);
                if (list.size() < NetworkUtils.PAGE_SIZE) {
                    mIsFinished = true;
                }
                mData.addAll(list);
                mAppSearchItemAdapter.notifyDataSetChanged();

                CommonUtils.hideLoading(mActivity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.hideLoading(mActivity);
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(objectRequest);
    }

    /**
     * Reads the stored comma-separated history and shows it as tags. For example, "a,b" gives [a,
     * b]. Splitting an empty string yields one empty element, which is removed, so no history
     * means an empty list and a hidden label.
     */
    private void refreshKeyword() {
        if (historyList != null && historyList.size() > 0) {
            historyList.clear();
            historyList = null;
        }
        String str = ValdaraApplication.getPreferences().getString(HISTORY_APP, "");
        String[] s = str.split(",");
        historyList = new ArrayList<>(Arrays.asList(s));
        if(historyList.size() == 1 && historyList.get(0).equals(""))
            historyList.clear();
        mHistoryTagContainerLayout.setTags(historyList);

        if (historyList != null && historyList.size() == 0) {
            mTextViewHistory.setVisibility(View.GONE);
        } else {
            mTextViewHistory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a fresh, empty hot list and fetches hot keywords. The tags appear only when
     * getHotKeyword's response arrives.
     */
    private void refreshHot() {
        if (hotList != null && historyList.size() > 0) {
            hotList.clear();
            hotList = null;
        }

        hotList = new ArrayList<>();
        getHotKeyword();
    }

    /**
     * Order matters here. Results are cleared and the result panel is shown, which also hides the
     * keyboard. The word is saved and the history tags redrawn. The keyword is stored and paging
     * reset before page 1 is requested, so the scroll listener pages the new keyword. Page 1 is
     * not blocked by isProcess.
     */
    private void refreshAppdate(String word) {
        if (mData != null) {
            mData.clear();
        }

        showApp();

        CommonUtils.addToHistory(word, HISTORY_APP);
        refreshKeyword();
        mCurrentkeyword = word;
        mIsFinished = false;

        getSearchData(word, 1, NetworkUtils.PAGE_SIZE, Tabs[mCurrentType]);
    }

    /**
     * Hides the keyboard and shows only the result container.
     */
    private void showApp() {
        hideSoftMethod();
        mLinearLayoutMain.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.VISIBLE);
        mRecyclerViewRelate.setVisibility(View.GONE);
    }

    /**
     * Shows only the related-word list; the keyboard is left open.
     */
    private void showRelate() {
        mLinearLayoutMain.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        mRecyclerViewRelate.setVisibility(View.VISIBLE);
    }


    /**
     * Shows only the history and hot tag panel.
     */
    private void showKeyword() {
        mLinearLayoutMain.setVisibility(View.VISIBLE);
        mResultContainer.setVisibility(View.GONE);
        mRecyclerViewRelate.setVisibility(View.GONE);
    }

    // 获取热门搜索词汇
    private void getHotKeyword() {
        String url = networkUtils.buildAppHotKeywordUrl();
        LogUtils.debug(TAG, "url = " + url);
        // Parses the array as strings, appends them to hotList, and hides the hot label when
        // nothing came back. On error it only logs, leaving the tags and label as they were.
        ValdaraArrayRequest arrayRequest = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<String> list = JSON.parseArray(response.toString(), String.class);
                LogUtils.debug(TAG, " size =" + list.size());
                hotList.addAll(list);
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
        ValdaraApplication.getNetworkUtils().addRequest(arrayRequest);
    }

    // 获取关联词汇
    private void getRelateWords(String word) {
        // The suggestion request uses the currently selected tab, so the same text can give
        // different suggestions per tab.
        String url = NetworkUtils.storeUrl + "/store/retrieval/" + Tabs[mCurrentType] + "?word=" + Uri.encode(word);
        LogUtils.debug(TAG, "url = " + url);
        mRelateWords.clear();
        // Quick typing sends one request per change. For "ab" typed fast, requests get seq 1 and
        // 2, and a late reply for seq 1 is dropped.
        final int seq = ++mRelateSeq;
        ValdaraArrayRequest arrayRequest = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response == null || seq != mRelateSeq) {
                    return;
                }

                for (int i = 0; i < response.length(); i++) {
                    String name = response.optString(i);
                    mRelateWords.add(name);
                }

                mAppRelateItemAdapter.notifyDataSetChanged();
                // Switches to the suggestion list even when the reply is empty.
                showRelate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(arrayRequest);
    }

    /**
     * Asks the input method to show the keyboard for the focused search box once the views exist.
     */
    private void inputMethod() {
        mEditSearch.setFocusable(true);
        mEditSearch.setFocusableInTouchMode(true);
        mEditSearch.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(mActivity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditSearch, 0);
    }

    /**
     * Hides the keyboard from the search box's window when a search starts.
     */
    private void hideSoftMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active.
        if (imm.isActive()) {
            //如果开启
            imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void closeKeyWord() {
        //退出时候关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(mActivity.INPUT_METHOD_SERVICE);
        // Uses whichever view has focus and checks for null, since no view may hold focus while
        // the activity closes.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Plain bean holding an id and an app name, with getters and setters.
     */
    public static class RelateWord {
        private int id;
        private String appName;

        public int getId() {
            return id;
        }

        public String getAppName() {
            return appName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }
    }

    /**
     * Marks the screen as in front, then shows at most one pending reward. An install reward kept
     * while in the background comes first. Otherwise, if CommonUtils.openedActivity is this
     * activity, openAppResult is shown when positive, and both shared values are reset so the
     * reward shows only once. The adapter is notified so visible rows are bound again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        if (mGotReward > 0) {
            CommonUtils.showRewardView(this, null, "+" + mGotReward + " 微力");
            mGotReward = 0;
        } else if (CommonUtils.openedActivity == mActivity) {
            if (CommonUtils.openAppResult > 0) {
                CommonUtils.showRewardView(mActivity, null, "+" + CommonUtils.openAppResult + " "
                        + mActivity.getResources().getString(R.string.zone_valdara_value));
                CommonUtils.openAppResult = 0;
            }

            CommonUtils.openedActivity = null;
        }

        mAppSearchItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Removes the install callbacks registered in initObserver, using the same false flag, and
     * asks DownloadTaskManager to clear its holders.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mApplication) {
            mApplication.clearCallback(false);
        }

        DownloadTaskManager.getInstance().clearHolders(4);
    }

    /**
     * True when the visible extent plus the scroll offset reaches the total range. For example, a
     * range of 1000, an extent of 400 and an offset of 600 gives 1000 >= 1000, so the list is at
     * the bottom.
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >=
                recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Target type for fastjson when a search response carries albumList instead of applist. Its
     * public fields also have matching accessors.
     */
    public static class AlbumItem {
        public String nickName;
        public long createTimestamp;
        public int id;
        public String albumCoverUrl;
        public String albumLabel;
        public String albumName;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public long getCreateTimestamp() {
            return createTimestamp;
        }

        public void setCreateTimestamp(long createTimestamp) {
            this.createTimestamp = createTimestamp;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAlbumCoverUrl() {
            return albumCoverUrl;
        }

        public void setAlbumCoverUrl(String albumCoverUrl) {
            this.albumCoverUrl = albumCoverUrl;
        }

        public String getAlbumLabel() {
            return albumLabel;
        }

        public void setAlbumLabel(String albumLabel) {
            this.albumLabel = albumLabel;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }
    }

}
