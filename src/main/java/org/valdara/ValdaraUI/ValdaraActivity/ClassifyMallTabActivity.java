/*
 * Shows a scrollable tab bar over a ViewPager with one MallFragment page per sub-category.
 * onCreate parses the intent extras, then initData uses the first source present: a category
 * object with children ("data"), a list of MenuItem objects ("obj"), or a JSON array of channels
 * ("data1"). Each showChannelInfo variant appends titles and pages at matching indexes, then
 * initFragment attaches the adapter, builds custom tab views from the titles and opens page
 * mIndex. mIndex starts from the "position" extra and shifts by one when a leading extra tab is
 * prepended.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraFragment.BaseFragment;
import org.valdara.ValdaraUI.ValdaraFragment.MallFragment;

public class ClassifyMallTabActivity extends FragmentActivity {

    private Button buttonBack;
    private TextView centerName;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Pages and titles are parallel lists: the fragment at index i is shown under the title at
     * index i of mTabTitle.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    public List<String> mTabTitle = new ArrayList<>();

    private AllClassifyActivity.MenuItem menuItem;

    private String ordername;
    private JSONObject mData = null;
    private JSONArray mDataArray = null;
    /**
     * Page to open once the pager is built; starts from the caller's position and is adjusted
     * while tabs are built.
     */
    private int mIndex = 0;
    private List<Object> mObj = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classfy_mall_tab);

        String data = getIntent().getStringExtra("data");
        mIndex = getIntent().getIntExtra("position", 0);


        // A malformed data string leaves mData null, so initData falls through to the other
        // sources.
        if(data != null) {
            try {
                mData = new JSONObject(data);
            } catch (Exception e) {

            }
        }

        String dataArray = getIntent().getStringExtra("data1");
        if(dataArray != null) {
            try {
                mDataArray = new JSONArray(dataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        menuItem = (AllClassifyActivity.MenuItem) getIntent().getSerializableExtra("menuitem");
        ordername = getIntent().getStringExtra("ordername");
        mObj = (List<Object>)getIntent().getSerializableExtra("obj");

        // Extras are parsed before initView so setTitleLayout can read the title from mData.
        initView();
        initObserver();
        initData();
    }

    private void initView() {
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);
        setTitleLayout();

        mTabLayout = (TabLayout) findViewById(R.id.top_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initObserver() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    View view = mTabLayout.getTabAt(i).getCustomView();
                    if (view == null) {
                        continue;
                    }
                    TextView textView = (TextView) view.findViewById(R.id.tv_homepage_title);
                    View blueviews = view.findViewById(R.id.blue_line);
                    if (i == tab.getPosition()) {
                        blueviews.setVisibility(View.VISIBLE);
                        textView.setTextColor(getResources().getColor(R.color.color_title_blue));

                    } else {
                        blueviews.setVisibility(View.GONE);
                        textView.setTextColor(getResources().getColor(R.color.app_text_color));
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

    private void initData() {
        if(mData != null) {
            showChannelInfo();
        } else if(mObj != null) {
            showChannelInfo(mObj);
        } else if(mDataArray != null) {
            showChannelInfo(mDataArray);
        }
    }

    public void showChannelInfo(JSONArray datas) {
        if (datas == null) {
            return;
        }

        if(menuItem != null) {
            // The extra leading tab pushes every channel one place right, so the incoming position
            // is shifted to keep pointing at the same channel; for example position 2 becomes 3.
            mIndex++;
            centerName.setText(menuItem.name);
            mTabTitle.add("精选");

            MallFragment mallFragment = new MallFragment();
            mallFragment.setCategoryId(menuItem.id);
            mallFragment.setTab(menuItem.tab);
            mallFragment.setLoadCategoryOnCreate(false);
            fragments.add(mallFragment);

        }

        for (int i = 0; i < datas.length(); i++) {
            JSONObject jsonObject = datas.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            int id = jsonObject.optInt("id");
            String name = jsonObject.optString("name");
            String tab = jsonObject.optString("tab");

            // A channel whose name equals ordername overrides the position; with the leading tab
            // present, the channel at i = 0 maps to page 1.
            if(ordername != null && name!= null && name.equals(ordername)) {
                if(menuItem != null) {
                    mIndex = i + 1;
                } else {
                    mIndex = i;
                }
            }

            mTabTitle.add(name);

            MallFragment mallFragment = new MallFragment();
            mallFragment.setCategoryId(id);
            mallFragment.setTab(tab);
            mallFragment.setLoadCategoryOnCreate(false);
            fragments.add(mallFragment);
        }

        initFragment();
    }


    public void showChannelInfo(List<Object> data) {
        if (data == null) {
            return;
        }

        for(int i = 0 ; i < data.size(); i++) {
            AllClassifyActivity.MenuItem menuItem = (AllClassifyActivity.MenuItem) data.get(i);

            // The first item supplies the page title and its tab is relabelled with the fixed
            // leading title; this renames the MenuItem object inside the passed list itself.
            if(i == 0) {
                centerName.setText(menuItem.name);
                menuItem.name = "精选";
            }

            mTabTitle.add(menuItem.name);

            MallFragment mallFragment = new MallFragment();
            mallFragment.setCategoryId(menuItem.id);
            mallFragment.setTab(menuItem.tab);
            mallFragment.setLoadCategoryOnCreate(false);
            fragments.add(mallFragment);
        }
        initFragment();
    }


    public void showChannelInfo() {
        if (mData == null) {
            return;
        }

        // When carefully is 1, a leading tab is built from the parent category's own id and tab,
        // and mIndex is shifted as in the array variant.
        if(mData.optInt("carefully") == 1) {
            mIndex++;
            mTabTitle.add("精选");
            String tab = mData.optString("tab");
            int id = mData.optInt("id");

            MallFragment mallFragment = new MallFragment();
            mallFragment.setCategoryId(id);
            mallFragment.setTab(tab);
            mallFragment.setLoadCategoryOnCreate(false);
            fragments.add(mallFragment);
        }

        JSONArray children = mData.optJSONArray("children");

        // With no children this returns before initFragment, so no adapter is attached and a
        // leading tab added above is not shown.
        if(children == null || children.length() == 0) {
            return;
        }

        for (int i = 0; i < children.length(); i++) {
            JSONObject jsonObject = children.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            String title = jsonObject.optString("name");

            mTabTitle.add(title);

            int id = jsonObject.optInt("id");
            String tab = jsonObject.optString("tab");

            MallFragment mallFragment = new MallFragment();
            mallFragment.setCategoryId(id);
            mallFragment.setTab(tab);
            mallFragment.setLoadCategoryOnCreate(false);
            fragments.add(mallFragment);
        }

        initFragment();
    }

    private void initFragment() {
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager creates one tab per adapter page; the adapter supplies no page
        // titles, so the custom views set below carry the labels.
        mTabLayout.setupWithViewPager(mViewPager);
        initObserver();

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(getTabView(this, i));
        }

        // Opening a page other than 0 moves the tab selection, and the selection listener then
        // moves the highlight off tab 0, which getTabView marked initially.
        mViewPager.setCurrentItem(mIndex);

    }


    /**
     * Inflates a tab view for one position; a position past the title list gets the bare layout
     * with no text. Only position 0 starts highlighted, matching the pager's default first page.
     */
    public View getTabView(Context mContext, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_homepage_title, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_homepage_title);
        View blueviews = view.findViewById(R.id.blue_line);

        if (position >= mTabTitle.size()) {
            return view;
        }

        textView.setText(mTabTitle.get(position));

        if (position == 0) {
            blueviews.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.color_title_blue));

        } else {
            blueviews.setVisibility(View.GONE);
            textView.setTextColor(getResources().getColor(R.color.app_text_color));
        }

        return view;
    }

    private void setTitleLayout() {
        buttonBack = (Button) findViewById(R.id.title_back);
        centerName = (TextView) findViewById(R.id.top_menu_title);

        buttonBack.setVisibility(View.VISIBLE);
        centerName.setVisibility(View.VISIBLE);

        // Only the "data" source sets the title here; the other sources set it inside their
        // showChannelInfo variant.
        if(mData != null) {
            String title = mData.optString("name");
            centerName.setText(title);
        }

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inner class, so it reads the activity's fragments list directly; that list must be complete
     * before initFragment attaches the adapter.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
