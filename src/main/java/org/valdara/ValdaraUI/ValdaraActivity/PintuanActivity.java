/*
 * Shows a promotional banner above a scrollable tab strip, where each tab opens a PintuanFragment
 * for one tab id fetched from the server. onCreate binds the views and then starts two independent
 * requests: the ad request fills the banner, and the tab request fills mInfo and fragments in the
 * same order before calling initFragment. initFragment builds or refreshes TabPagerAdapter, gives
 * each tab a custom view and selects a starting page. The selection listener keeps the highlight
 * in step by recoloring every custom tab view.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUI.ValdaraFragment.PintuanFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PintuanActivity extends FragmentActivity {
    private String TAG = "SecondKillActivity";
    private Button titleBack;
    private TextView titleMenu;
    private Banner banner;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;


    /**
     * Each ad response replaces this list, and the banner click handler reads it by position, so
     * its order must match the banner images.
     */
    private List<AdItem> adList = new ArrayList<>();
    /**
     * Filled together with mInfo in one loop, so index i in both lists refers to the same tab; the
     * adapter reads this list and getTabView reads mInfo.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PintuanInfo> mInfo = new ArrayList<>();
    /**
     * Stays null until the first tab response; initFragment uses that null to tell first setup
     * from a refresh.
     */
    private TabPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_kill_v1);

        // Must run before initDates, because the response callbacks write to banner, mTabLayout
        // and mViewPager.
        initView();
        initDates();
    }

    private void initDates() {
        // The two requests do not depend on each other, and either may finish first.
        getAdItems();
        getTabData();
    }

    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("title");
        // Falls back to the fixed title when the intent carries no title or an empty one.
        title = TextUtils.isEmpty(title) ? "名品拼团" : title;
        titleMenu.setText(title);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        banner = (Banner) findViewById(R.id.banner);

        // The banner advances every 2000 ms.
        banner.setDelayTime(2000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);  //indicator
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A click before any ads have loaded, or with an index outside adList, does
                // nothing.
                if (adList == null || adList.size() <= 0 || position >= adList.size() || position < 0) {
                    return;
                }

                AdItem adItem = adList.get(position);
                if (adItem != null) {
                    CommonUtils.openAdItem(adItem, getApplicationContext());
                }
            }
        });
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // path is cast to String, so the banner must be given URL strings, as getAdItems
                // does.
                Glide.with(context).load((String) path).into(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });

        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewpager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab is recolored, not just the old and new ones, so onTabUnselected can
                // stay empty; tabs without a custom view are skipped.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
                    View customView = tabAt.getCustomView();
                    if (customView != null) {
                        TextView titleTextView = customView.findViewById(R.id.tv_homepage_title);

                        View line = customView.findViewById(R.id.blue_line);
                        if (i == tab.getPosition()) {
                            line.setVisibility(View.VISIBLE);
                            titleTextView.setTextColor(Color.parseColor("#E34615"));
                            line.setBackgroundColor(Color.parseColor("#E34615"));
                        } else {
                            line.setVisibility(View.GONE);
                            titleTextView.setTextColor(getResources().getColor(R.color.app_text_color));
                        }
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

    private void initFragment(int pos) {
        // Checked before the adapter is created, so the first call never runs setNewFragments and
        // only later calls clear the cached fragments.
        boolean hadAdapter = tabPagerAdapter != null;
        if (null == tabPagerAdapter) {
            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(tabPagerAdapter);

            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Creates one tab per adapter page, so the custom views below can only be attached
            // after this step.
            mTabLayout.setupWithViewPager(mViewPager);
        }
        if (hadAdapter) {
            tabPagerAdapter.setNewFragments();
        }

        // getTabView always highlights position 0; when pos is not 0, selecting that page also
        // selects its tab, and the selection listener then moves the highlight.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            tabAt.setCustomView(getTabView(getApplicationContext(), i));
        }
        mViewPager.setCurrentItem(pos);
    }

    /**
     * Inflates a tab with 12 dp of side padding and the name from mInfo at the same index, which
     * must already hold an entry for every tab.
     */
    public View getTabView(Context context, int position) {
//        --- 添加小蓝条、需要获取小蓝条的view

        View view = LayoutInflater.from(context).inflate(R.layout.item_homepage_title, null);
        final TextView tv = (TextView) view.findViewById(R.id.tv_homepage_title);
        int paddingWidth = CommonUtils.dpToPx(this, 12);
        tv.setPadding(paddingWidth, 0, paddingWidth, 0);
        final View line = view.findViewById(R.id.blue_line);

        tv.setText(mInfo.get(position).name);
        if (position == 0) {
            // 高亮
            line.setVisibility(View.VISIBLE);
            tv.setTextColor(Color.parseColor("#E34615"));
        } else {
            line.setVisibility(View.GONE);
            tv.setTextColor(getResources().getColor(R.color.app_text_color));
        }
        return view;
    }

    /**
     * Each tab takes a quarter of the screen width, for example 270 px on a 1080 px screen; the
     * tab at currentTab gets the accent background with white text, and the others get the pale
     * background.
     */
    public View getTabView(Context context, int position, int currentTab) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View tabView = inflater.inflate(R.layout.item_secondkill_title, null);

        LinearLayout tabRl = (LinearLayout) tabView.findViewById(R.id.ly_tab_item);
        ViewGroup.LayoutParams tabLp = tabRl.getLayoutParams();
        tabLp.width = CommonUtils.getScreenWidth(this) / 4;
        tabRl.setLayoutParams(tabLp);

        TextView timeTv = (TextView) tabView.findViewById(R.id.tv_time);
        timeTv.setText(mInfo.get(position).name);
        if (position == currentTab) {
            tabRl.setBackgroundColor(Color.parseColor("#E34615"));
            timeTv.setTextColor(Color.WHITE);

        } else {
            tabRl.setBackgroundColor(Color.parseColor("#F7D2C3"));
            timeTv.setTextColor(Color.parseColor("#333333"));
        }
        return tabView;
    }

    private void getAdItems() {

        // The body carries the user token and the ad slot code as given.
        String params = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "AD_007_1");
        LogUtils.debug(TAG, "app ad info = " + params.toString() + "url = " + NetworkUtils.adUrl);


        ValdaraArrayRequest adRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl
                , params
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // fastjson maps the raw array to AdItem objects; when it is empty, the banner
                // keeps its layout visibility and is never started.
                adList = JSON.parseArray(response.toString(), AdItem.class);
                List<String> images = new ArrayList<String>();
                List<String> titles = new ArrayList<String>();
                if (adList != null && (adList.size() > 0)) {
                    banner.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
                    int width = CommonUtils.getScreenWidth(getApplicationContext());
                    // Height is 44% of the screen width minus 10 dp; for example, a width of 1080
                    // px at 3x density gives (1080 - 30) * .44 = 462 px, with any fraction cut off
                    // by the cast.
                    int height = (int) ((width - CommonUtils.dpToPx(getApplicationContext(), 10)) * .44);
                    bannerParams.height = height;
                    banner.setLayoutParams(bannerParams);

                    // Images and titles are built in adList order, so banner position n maps to
                    // adList index n in the click handler.
                    for (AdItem ad : adList) {
                        images.add(ad.getBannerUrl());
                        titles.add(ad.getAdName());
                    }
                    banner.setImages(images);
                    banner.setBannerTitles(titles);
                    banner.start();
                }
            }

        }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Failures are only logged, so the banner is left as it is.
                if (error != null) {
                    LogUtils.error(TAG, "error = " + error.toString());
                }
            }
        });


        ValdaraApplication.getNetworkUtils().addRequest(adRequest);

    }

    /**
     * 获取拼团标签数据
     */
    private void getTabData() {
        // The body holds only the user token.
        String url = NetworkUtils.storeUrl + "/store/mall/pt/tab";
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("userToken", CommonUtils.getUserToken());

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(paramMap), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getTabData " + response);
                // A missing response, data object or empty list ends the callback quietly with no
                // tabs built.
                if (response == null) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONArray list = data.optJSONArray("list");
                if (list == null || list.length() == 0) {
                    return;
                }
                int currentTab = 0;
                boolean foundTab = false;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject itemObject = list.optJSONObject(i);
                    if (itemObject == null) {
                        continue;
                    }
                    PintuanInfo info = new PintuanInfo();
                    // optInt gives 0 for a missing id and optString gives an empty string for a
                    // missing name, so an item without fields still becomes a tab.
                    info.id = itemObject.optInt("id");
                    info.name = itemObject.optString("name");
                    mInfo.add(info);

                    Fragment pintuanFragment = new PintuanFragment();
                    ((PintuanFragment) pintuanFragment).setTabId(info.id);
                    fragments.add(pintuanFragment);

                    // Picks the first tab with a positive id. So ids [0, 5, 7] give 1, and
                    // ids [3, 5] give 0. If no id is positive, the first tab stays selected.
                    if (!foundTab && info.id > 0) {
                        currentTab = i;
                        foundTab = true;
                    }
                }

                // Runs once per tab response with the index picked above.
                initFragment(currentTab);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One tab's server id and display name.
     */
    public static class PintuanInfo {
        public String name;
        public int id;
    }

    /**
     * Serves pages from the activity's fragments list and records the tag of each page it creates,
     * so setNewFragments can remove them on refresh.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private List<String>tags = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Builds the tag FragmentPagerAdapter uses for its cached fragments; getItemId defaults to
         * the position, so page 2 gets "android:switcher:" + viewId + ":2".
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tag is added each time a page is created, so creating the same position again
            // records the same tag twice.
            String tag = makeFragmentName(container.getId(), getItemId(position));
            tags.add(tag);
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Makes sure a fragment reused from the manager is visible.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();;
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells ViewPager that every page is stale after notifyDataSetChanged, so each page is
            // created again from the current fragments list.
            return POSITION_NONE;
        }

        public void setNewFragments() {

            if (tags != null) {
                // All old pages are removed in one transaction, and executePendingTransactions
                // applies it at once, so super.instantiateItem cannot find an old fragment by its
                // tag and reuse it.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (int i = 0; i < tags.size(); i ++) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tags.get(i));
                    ft.remove(fragment);
                }
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                // The recorded fragments are gone, so their tags are dropped before the new pages
                // record theirs.
                tags.clear();
            }
            notifyDataSetChanged();
        }
    }
}
