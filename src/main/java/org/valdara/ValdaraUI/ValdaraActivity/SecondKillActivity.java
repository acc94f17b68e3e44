/*
 * Builds a screen with a title bar, an advertising banner, and a tab strip over a pager with one
 * SecondKillFragment per session. onCreate binds the views and then starts two independent
 * requests. The ad response fills and starts the banner. The session response builds one SKInfo
 * and one fragment for each list entry, picks the initial tab and calls initFragment. initFragment
 * attaches the adapter on its first call, replaces the old fragments on later calls, and gives
 * each tab a custom view. The lists fragments and mInfo are shared by the adapter, the tab views
 * and the request handlers, and both are indexed by tab position.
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
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUI.ValdaraFragment.SecondKillFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class SecondKillActivity extends FragmentActivity {

    private Button titleBack;
    private TextView titleMenu;

    private Banner banner;

    private String TAG = "SecondKillActivity";
    /**
     * Replaced as a whole by each ad response. The banner click handler indexes it by position,
     * which matches the order of the banner images built from it.
     */
    private List<AdItem> adList = new ArrayList<>();


    /**
     * Parallel lists: entry i of each comes from the same session entry. The adapter's getItem and
     * getTabView index them by the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<SKInfo> mInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_kill_v1);
        initView();
        initDates();
    }

    private void initDates() {
        // Both requests are asynchronous and their responses can arrive in either order; building
        // the tabs depends only on the session response.
        getAdItems();
        getTabData();
    }

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private TabPagerAdapter tabPagerAdapter;

    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);

        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);

        String title = getIntent().getStringExtra("title");
        // A null or empty title is turned into "" before it is shown.
        title = TextUtils.isEmpty(title) ? "" : title;

        titleMenu.setText(title);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        banner = (Banner) findViewById(R.id.banner);
        // Slides advance every 2000 ms.
        banner.setDelayTime(2000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The bounds checks stop a click position outside the current ad list, for example
                // one arriving before any ads have loaded, from reaching get.
                if (adList != null && adList.size() > 0 && position < adList.size() && position >= 0) {
                    AdItem item = adList.get(position);
                    if (item != null) {
                        CommonUtils.openAdItem(item, getApplicationContext());
                    }
                }
            }
        });

        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // path is cast to String because setImages receives the list of banner URL
                // strings.
                Glide.with(context).load((String) path).into(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Each custom tab view carries colors fixed in getTabView, so on every selection all tabs
        // are recolored: the selected one gets the highlight colors and the rest the plain colors.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    // Tabs without a custom view are skipped, since they have no item layout to
                    // recolor.
                    View tabView = mTabLayout.getTabAt(i).getCustomView();
                    if (tabView != null) {
                        LinearLayout lyTabItem = tabView.findViewById(R.id.ly_tab_item);
                        TextView tv = tabView.findViewById(R.id.tv_time);
                        TextView tvStatus = tabView.findViewById(R.id.tv_status);
                        if (i == tab.getPosition()) {
                            lyTabItem.setBackgroundColor(Color.parseColor("#E34615"));
                            tv.setTextColor(Color.WHITE);
                            tvStatus.setTextColor(Color.WHITE);
                        } else {
                            lyTabItem.setBackgroundColor(Color.parseColor("#F7D2C3"));
                            tv.setTextColor(Color.parseColor("#333333"));
                            tvStatus.setTextColor(Color.parseColor("#333333"));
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

    /**
     * Needs fragments and mInfo already filled for the current sessions; selectPos is the tab to
     * show first.
     */
    private void initFragment(int selectPos) {

        // Recorded before the adapter may be created, so a newly created adapter is not
        // immediately rebuilt.
        boolean hasAdapter = tabPagerAdapter != null;

        if (tabPagerAdapter == null) {
            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(tabPagerAdapter);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // setupWithViewPager creates one tab per adapter item, which is why the custom views
            // are set after this point.
            mTabLayout.setupWithViewPager(mViewPager);
        }

        if (hasAdapter) {
            // On later calls the fragments from the previous build are removed first, so the pager
            // re-instantiates items from the current list.
            tabPagerAdapter.setNewFragments();
        }

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // Each tab view reads mInfo at its own position, so mInfo needs at least as many
            // entries as there are tabs.
            mTabLayout.getTabAt(i).setCustomView(getTabView(getApplicationContext(), i, selectPos));
        }

        mViewPager.setCurrentItem(selectPos);
    }

    //TabLayout设置自定义布局
    public View getTabView(Context context, int position, int selectPos) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_secondkill_title, null);
        LinearLayout lyTabItem = (LinearLayout) tabView.findViewById(R.id.ly_tab_item);
        ViewGroup.LayoutParams layoutParams = lyTabItem.getLayoutParams();
        // Each tab is a quarter of the screen width; on a 1080 px wide screen that is 270 px. With
        // the scrollable mode, four tabs are visible and the rest scroll.
        layoutParams.width = CommonUtils.getScreenWidth(this) / 4;
        lyTabItem.setLayoutParams(layoutParams);

        TextView tv = (TextView) tabView.findViewById(R.id.tv_time);
        TextView tvStatus = (TextView) tabView.findViewById(R.id.tv_status);
        SKInfo info = mInfo.get(position);

        tv.setText(info.sessionName);
        String[] statusList = new String[]{"", "", ""};
        // Only statuses 1 to 3 set a label, using the label at index status minus 1 (status 2 uses
        // index 1); any other status leaves the text as inflated.
        if (info.status >= 1 && info.status <= 3) {
            tvStatus.setText(statusList[info.status - 1]);
        }

        // These are the same colors onTabSelected uses, so the initial highlight matches later
        // selections.
        if (position == selectPos) {
            lyTabItem.setBackgroundColor(Color.parseColor("#E34615"));
            tv.setTextColor(Color.WHITE);
            tvStatus.setTextColor(Color.WHITE);
        } else {
            lyTabItem.setBackgroundColor(Color.parseColor("#F7D2C3"));
            tv.setTextColor(Color.parseColor("#333333"));
            tvStatus.setTextColor(Color.parseColor("#333333"));
        }

        return tabView;
    }

    private void getAdItems() {
        // The body is built from the user token and an empty second argument.
        String requestBody = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "");
        LogUtils.debug(TAG, "app ad info = " + requestBody.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest valdaraRequest = new ValdaraArrayRequest(
                Request.Method.POST, NetworkUtils.adUrl, requestBody, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // fastjson maps the response array onto AdItem objects. With no items, the banner
                // keeps the visibility set by its layout and is never started.
                adList = JSON.parseArray(response.toString(), AdItem.class);

                List<String> listImages = new ArrayList<>();
                List<String> listTitles = new ArrayList<>();
                if (adList != null && adList.size() > 0) {
                    banner.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    // The height is 0.44 times the screen width less 10 dp. On a 1080 px screen
                    // where 10 dp is 30 px, that gives (1080 − 30) × 0.44 = 462 px.
                    int height = (int) ((CommonUtils.getScreenWidth(getApplicationContext()) -
                            CommonUtils.dpToPx(getApplicationContext(), 10)) * 0.44);
                    layoutParams.height = height;
                    banner.setLayoutParams(layoutParams);
                    for (AdItem item : adList) {

                        listImages.add(item.getBannerUrl());
                        listTitles.add(item.getAdName());

                    }
                    banner.setImages(listImages);
                    banner.setBannerTitles(listTitles);
                    // Started only after both the images and the titles are set, so every slide
                    // has its title.
                    banner.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error != null) {
                    LogUtils.error(TAG, "error = " + error.toString());
                }
            }
        });

        // The request is queued here; the listeners above run when it completes.
        ValdaraApplication.getNetworkUtils().addRequest(valdaraRequest);
    }

    /**
     * Serves the activity's fragments list. It records the tag of each instantiated fragment so
     * setNewFragments can remove them later.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<String> tags = new ArrayList<>();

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

        private String makeFragmentName(int viewId, long id) {
            // Matches the tag format FragmentPagerAdapter uses when it adds its fragments, so
            // findFragmentByTag can locate them.
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String tag = makeFragmentName(container.getId(), getItemId(position));
            tags.add(tag);
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // The fragment is shown in a separate transaction. commitAllowingStateLoss lets this
            // commit happen even after the activity state is saved.
            fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            return f;
        }

        public void setNewFragments() {
            if (tags != null) {
                //remove fragments
                FragmentTransaction fts = fragmentManager.beginTransaction();
                for (int i = 0; i < tags.size(); i++) {
                    // Each fragment recorded by instantiateItem is removed in one transaction.
                    fts.remove(fragmentManager.findFragmentByTag(tags.get(i)));
                }
                fts.commitAllowingStateLoss();
                //insure transcations finished
                fragmentManager.executePendingTransactions();
                tags.clear();
            }
            //notify data changes
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and re-create every item on
            // notifyDataSetChanged rather than keep the old fragments.
            return POSITION_NONE;
        }
    }









    private void getTabData() {
        String url = NetworkUtils.storeUrl + "/store/mall/sk/session";

        Map<String, String> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject requestBody = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, requestBody, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing response, a missing data object or an empty list each stop here, and
                // no tabs are built.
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
                int selectPos = 0;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }

                    SKInfo skInfo = new SKInfo();
                    skInfo.id = object.optInt("skSessionId");
                    skInfo.beginTimestamp = object.optLong("beginTimestamp");
                    skInfo.currentTimestamp = object.optLong("currentTimestamp");
                    skInfo.endTimestamp = object.optLong("endTimestamp");
                    skInfo.sessionName = object.optString("sessionName");
                    skInfo.status = object.optInt("status");

                    // selectPos ends at the index of the last entry whose status is not 3. For
                    // statuses [1, 2, 3] it is 1; if every status is 3 it stays 0.
                    if (skInfo.status != 3) {
                        selectPos = i;
                    }
                    mInfo.add(skInfo);
                    SecondKillFragment skf = new SecondKillFragment();
                    // Each fragment receives its session id and SKInfo before it is added, so the
                    // adapter can hand it out as soon as initFragment runs.
                    skf.setSessionId(skInfo.id);
                    skf.setSkInfo(skInfo);
                    fragments.add(skf);
                }

                // Runs once per session response, after both parallel lists have been filled.
                initFragment(selectPos);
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
     * Plain holder for one session entry from the session response. getTabView reads status values
     * 1 to 3 from it, and getTabData checks for 3 when choosing the initial tab.
     */
    public static class SKInfo {
        public int id;
        public long beginTimestamp;
        public long currentTimestamp;
        public long endTimestamp;
        public String sessionName;
        public int status;
    }

}
