/*
 * Shows the platform rebate screen: a WebView with an introduction page and two two-column grids,
 * one for personal figures and one for platform figures. getData fills both grids from a single
 * JSON request. onCreate calls initView before getData because the response callback uses the
 * views, adapters and lists that initView creates. The title-bar refresh button sets isRefresh and
 * calls getData again. The withdraw view opens DepositActivity only for a verified user.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.FeedbackDataInfo;
import org.valdara.ValdaraModule.FeebackGridAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity";

    private Button titleBack;
    private TextView titleMenu;

    private WebView mContent;

    private RecyclerView mPersonView;
    private FeebackGridAdapter mPersonDataAdapter;
    private RecyclerView mPlatformView;
    private FeebackGridAdapter mPlatformDataAdapter;
    /**
     * Card holding the grids, kept invisible until a response arrives.
     */
    CardView mContainer;

    /**
     * Read once in initView from the current user, so a user who becomes verified while this
     * screen is open is still refused until the activity is recreated.
     */
    private boolean mIsVerify = false;
    private TextView mDeposit;

    private List<FeedbackDataInfo> mPersonDatas = new ArrayList<>();
    private List<FeedbackDataInfo> mPlatformDatas = new ArrayList<>();
    /**
     * Set only by the refresh button, so the callback can tell a manual refresh from the first
     * load in onCreate.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_feedback);

        initView();
        getData();
    }

    private void initView () {
        titleBack = (Button) this.findViewById(R.id.title_back);
        titleMenu = this.findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("平台回馈");

        titleBack.setOnClickListener(this);
        mContent = findViewById(R.id.content);

        View refreshBtn = findViewById(R.id.title_right);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setBackgroundResource(R.drawable.reload_black);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before getData so that the callback sees it when the response arrives.
                isRefresh = true;
                getData();
            }
        });

        mPersonView = findViewById(R.id.person_data_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mPersonView.setLayoutManager(layoutManager);
        // The adapter is built over the mPersonDatas object itself. getData later refills that
        // same object in place rather than assigning a new list.
        mPersonDataAdapter = new FeebackGridAdapter(this, mPersonDatas);
        mPersonView.setAdapter(mPersonDataAdapter);
        // Turns off nested scrolling, so the grid does not scroll on its own inside its scrolling
        // parent.
        mPersonView.setNestedScrollingEnabled(false);

        mPlatformView = (RecyclerView) findViewById(R.id.platform_data_list);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 2);
        mPlatformView.setLayoutManager(layoutManager2);
        mPlatformDataAdapter = new FeebackGridAdapter(this, mPlatformDatas);
        // Only the platform grid is given black text; the personal grid keeps the adapter's
        // default colour.
        mPlatformDataAdapter.setTextColor(Color.BLACK);
        mPlatformView.setAdapter(mPlatformDataAdapter);
        mPlatformView.setNestedScrollingEnabled(false);

        // WebView参数初始化
        WebSettings mSettings = mContent.getSettings();
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        // Together with the wide viewport, this opens the page zoomed out so that its full width
        // fits the screen.
        mSettings.setLoadWithOverviewMode(true);

        // 不显示webview缩放按钮
        mSettings.setDisplayZoomControls(false);
        // WebView支持JavaScript脚本
        mSettings.setJavaScriptEnabled(true);
        // 允许webview访问文件
        mSettings.setAllowFileAccess(true);
        // 支持手动缩放功能
        mSettings.setBuiltInZoomControls(true);
        // 设置双击缩放
        mSettings.setSupportZoom(true);

        mContainer = findViewById(R.id.container);
        // INVISIBLE rather than GONE, so the card keeps its place in the layout while it has no
        // data.
        mContainer.setVisibility(View.INVISIBLE);
        // 加载平台介绍
        mContent.loadUrl("https://www.platform-site.example/rebate-intro.html");

        mIsVerify = false;
        // With no signed-in user, mIsVerify stays false and withdrawal is refused.
        if (CommonUtils.getCurrentUser() != null)
            mIsVerify = CommonUtils.getCurrentUser().getVertify();
        mDeposit = (TextView) findViewById(R.id.deposit);
        mDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsVerify) {
                    CommonUtils.showToast("需要实名认证才能提现", FeedbackActivity.this);
                    return;
                }

                startActivity(new Intent(FeedbackActivity.this, DepositActivity.class));
            }
        });
    }

    // 获取回馈数据
    private void getData() {
        // The user's token goes into the query string. The reply is read as data holding the
        // arrays personal-data and plantform-data, each entry carrying a title and a numeric
        // value.
        String url = NetworkUtils.userUrl + "/user/feedback-native?userToken=" + CommonUtils.getUserToken();
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                // The views are revealed on any response, even one that then fails to parse, so
                // empty grids can appear.
                mContent.setVisibility(View.VISIBLE);
                mContainer.setVisibility(View.VISIBLE);
                // Any parse error is logged, and both lists keep their old content, since they are
                // replaced only after the whole response has been read.
                boolean parsed = false;
                try {

                    // org.json's getJSONObject and getJSONArray throw JSONException when a key is
                    // missing, so a reply lacking data or either array ends in the catch below.
                    JSONObject data = response.getJSONObject("data");

                    if (data == null) return;

                    JSONArray personData = data.getJSONArray("personal-data");
                    List<FeedbackDataInfo> persons = null;
                    if (personData != null) {
                        persons = new ArrayList<>();
                        for (int i = 0, j = personData.length(); i < j; i++) {
                            JSONObject info = personData.getJSONObject(i);
                            if (info == null) continue;
                            FeedbackDataInfo feedbackDataInfo = new FeedbackDataInfo();
                            feedbackDataInfo.title =  info.getString("title");
                            // getDouble also accepts a numeric string, so "12.5" becomes 12.5. A
                            // non-numeric value throws and abandons the whole parse.
                            feedbackDataInfo.value = info.getDouble("value");
                            persons.add(feedbackDataInfo);
                        }
                    }

                    JSONArray platformData = data.getJSONArray("plantform-data");
                    List<FeedbackDataInfo> platforms = null;
                    if (platformData != null) {
                        platforms = new ArrayList<>();
                        for (int i = 0, j = platformData.length(); i < j; i++) {
                            JSONObject info = platformData.getJSONObject(i);
                            if (info == null) continue;
                            FeedbackDataInfo feedbackDataInfo = new FeedbackDataInfo();
                            feedbackDataInfo.title =  info.getString("title");
                            feedbackDataInfo.value = info.getDouble("value");
                            platforms.add(feedbackDataInfo);
                        }
                    }

                    // Example: two personal entries and an empty plantform-data array give persons
                    // of size 2 and an empty platforms list. The personal grid then shows two
                    // cells and the platform grid is cleared.
                    if (persons != null) {
                        mPersonDatas.clear();
                        mPersonDatas.addAll(persons);
                        mPersonDataAdapter.notifyDataSetChanged();
                    }
                    if (platforms != null) {
                        mPlatformDatas.clear();
                        mPlatformDatas.addAll(platforms);
                        mPlatformDataAdapter.notifyDataSetChanged();
                    }
                    // Reached only after both arrays were read and both lists were replaced.
                    parsed = true;
                } catch (Exception e) {
                    LogUtils.error(TAG, "feedback data parse failed " + e);
                }

                // The toast follows a manual refresh whose response was parsed. The flag is reset
                // so a later automatic load stays silent.
                if (isRefresh) {
                    if (parsed)
                        CommonUtils.showToast("刷新成功", FeedbackActivity.this);
                    isRefresh = false;
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The activity is registered only on the back button, so a click on any other id does
        // nothing.
        if (view.getId() == R.id.title_back) {
            finish();
        }
    }
}
