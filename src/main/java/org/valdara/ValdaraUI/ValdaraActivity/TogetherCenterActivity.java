/*
 * Builds a tabbed screen of topics for the AppItem passed in the Intent under "appitem". onCreate
 * wires the title bar and tab selection listener, then getTabs posts the item's product code, id
 * and user token to the store and waits for the reply. The reply fills mTopics, and only then does
 * initTabs create one TopicFragment per topic, attach the pager adapter, link the TabLayout and
 * swap every tab for a custom title view. The adapter and the tab views both read mTopics and
 * fragments by index, so those two lists must stay in step. Without an AppItem no request is sent
 * and no tabs appear.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraFragment.BaseFragment;
import org.valdara.ValdaraUI.ValdaraFragment.TopicFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 搭配中心
 */
public class TogetherCenterActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TogetherCenterActivity";

    /**
     * One topic from the server's "data" array: topicId is handed to that page's TopicFragment,
     * and topicLabel becomes the tab's title text.
     */
    public static class TopicItem {
        public int topicId;
        public String topicLabel;
    }

    /**
     * Filled by the getTabs response; its size is the pager's page count, and its entries supply
     * the tab labels by position.
     */
    private List<TopicItem> mTopics = new ArrayList<>();
    /**
     * Appended by initTabs in the same order as mTopics, so fragment i belongs to topic i.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private TabPagerAdapter tabPagerAdapter;

    private AppItem mAppItem;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Button titleBack;
    private TextView titleMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_together_center);

        initView();
        initObserver();
    }

    private void initView() {
        // If the extra is absent this stays null and getTabs returns at once, leaving the screen
        // with no tabs.
        mAppItem = (AppItem) getIntent().getSerializableExtra("appitem");
        getSupportActionBar().hide();
        titleBack = (Button) this.findViewById(R.id.title_back);
        titleMenu = (TextView) this.findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("搭配中心");
        titleBack.setOnClickListener(this);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Called last because the response callback uses mTabLayout and mViewPager, which must
        // already be bound.
        getTabs();
    }

    private void initObserver() {
        // Each selection restyles every tab, not just the old and new ones, so the unselected and
        // reselected callbacks can stay empty.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 更新title上的选中状态
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    View customView = mTabLayout.getTabAt(i).getCustomView();
                    // Tabs whose custom view has not been set yet have nothing to restyle.
                    if (customView == null) {
                        continue;
                    }
                    TextView tv_homepage_title = (TextView) customView.findViewById(R.id.tv_homepage_title);
                    View tv_blue_line = customView.findViewById(R.id.blue_line);
                    if (i == tab.getPosition()) {
                        tv_blue_line.setVisibility(View.VISIBLE);
                        tv_homepage_title.setTextColor(getResources().getColor(R.color.color_title_blue));
                    } else {
                        tv_blue_line.setVisibility(View.GONE);
                        tv_homepage_title.setTextColor(getResources().getColor(R.color.app_text_color));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 获取Topic列表
     */
    private void getTabs() {
        if (mAppItem == null) {
            return;
        }

        // The request body is a JSON object with productCode, appId and userToken, built from the
        // map below.
        String url = NetworkUtils.storeUrl + "/store/mall/paired/topic";
        Map<String, Object> params = new HashMap<>();
        params.put("productCode", mAppItem.getProductCode());
        params.put("appId", mAppItem.getId());
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject params_json = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, params_json, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                LogUtils.error(TAG, "getTabs " + result);
                try {
                    // getJSONArray throws if "data" is missing or not an array; the catch below
                    // then swallows it and no tabs are built.
                    JSONArray data = result.getJSONArray("data");
                    if (data == null) {
                        return;
                    }

                    // Cleared before refilling so that topics from a repeated response are not
                    // added twice.
                    mTopics.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject topicJsonObject = data.getJSONObject(i);
                        if (topicJsonObject == null) {
                            continue;
                        }

                        TopicItem topic = new TopicItem();
                        // A missing topicId or topicLabel throws and aborts the whole loop, so
                        // initTabs is skipped even for topics that were already parsed.
                        topic.topicId = topicJsonObject.getInt("topicId");
                        topic.topicLabel = topicJsonObject.getString("topicLabel");

                        mTopics.add(topic);
                    }
                    // Runs only after the loop, so the adapter count and the fragments list are
                    // built from the complete topic list.
                    initTabs();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化tabs
     */
    private void initTabs() {
        for (TopicItem item : mTopics) {
            TopicFragment fragment = new TopicFragment();
            fragment.setTopicId(item.topicId);
            fragments.add(fragment);
        }

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // 设置ViewPager
        mViewPager.setAdapter(tabPagerAdapter);

        // Scrollable mode lets any number of topics fit on one tab row.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Creates one tab per adapter page, so tab i lines up with mTopics[i].
        mTabLayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // Replaces each default tab with the custom title view. Position 0 starts highlighted
            // because the pager opens on its first page.
            tab.setCustomView(getTabView(getApplicationContext(), i));
        }
    }

    /**
     * 获取Tab的Item View
     */
    public View getTabView(Context context, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_homepage_title, null);

        TextView tv_homepage_title = (TextView) view.findViewById(R.id.tv_homepage_title);
        View tv_blue_line = view.findViewById(R.id.blue_line);

        // A position with no topic gets the unfilled layout, without a label or styling.
        if (position >= mTopics.size()) {
            return view;
        }

        tv_homepage_title.setText(mTopics.get(position).topicLabel);
        // The first tab starts in the selected style, using the same colour and line as the
        // selection listener.
        if (position == 0) {
            tv_blue_line.setVisibility(View.VISIBLE);
            tv_homepage_title.setTextColor(getResources().getColor(R.color.color_title_blue));
        } else {
            tv_blue_line.setVisibility(View.GONE);
            tv_homepage_title.setTextColor(getResources().getColor(R.color.app_text_color));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * PageView适配器
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A plain Fragment is returned when the fragments list is shorter than the page count.
            if (position < fragments.size()) {
                return fragments.get(position);
            } else {
                return new Fragment();
            }
        }

        @Override
        public int getCount() {
            // The count comes from mTopics. initTabs builds fragments from that same list, so the
            // two lengths match once tabs exist.
            return mTopics.size();
        }
    }
}
