/*
 * Shows one user's follow lists as swipeable tabs. init reads the type and userToken extras and,
 * for each tab, adds a FansDetailFragment to fragments and a matching title to mTabTitle.
 * initFragment then connects a ViewPager, through the inner TabPagerAdapter, to a fixed TabLayout.
 * The adapter takes its pages from the shared fragments list, and each tab gets a custom view that
 * marks the selected tab with a blue line and colour. The two lists must stay the same length and
 * order, because tab i takes its title from mTabTitle and its page from fragments.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraFragment.FansDetailFragment;
import org.valdara.ValdaraUtils.CommonUtils;

public class FansDetailActivity extends AppCompatActivity {

    private static final String TAG = "FansDetailActivity";

    public List<String> mTabTitle = new ArrayList<>();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Page selected when the pager first opens, and the tab that getTabView draws as highlighted.
     */
    public int mCurrentIndex = 0;
    private String mTargetUserToken = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fans_detail);
        getSupportActionBar().hide();
        init();
    }

    private void init() {
        // 返回事件
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获取被查看用户ID
        mTargetUserToken = getIntent().getStringExtra("userToken");

        // Viewpager
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewpager);

        // Tab标题
        String type = getIntent().getStringExtra("type");
        // Both branches call equals on the token, so a non-null userToken extra is expected. Any
        // type other than these three leaves both lists empty and the pager with no pages. The
        // guest page has a single tab, so the size checks leave it without a blue line.
        if ("guest".equals(type)) {
            if (mTargetUserToken.equals(CommonUtils.getUserToken()))
                mTabTitle.add("我的访客");
            else mTabTitle.add("TA的访客");

            FansDetailFragment fragment = new FansDetailFragment();
            fragment.setTarget(mTargetUserToken, 3);
            fragments.add(fragment);

        } else if ("concern".equals(type) || "fans".equals(type)) {
            mCurrentIndex= 0;
            // Index 1 is the second tab, and which tab that is depends on whose page this is. For
            // the signed-in user the tabs are concern, new fans and active fans, so 1 is new fans.
            // Another user gets only concern and fans, so 1 lands on the fans tab.
            if ("fans".equals(type)) mCurrentIndex = 1;
            String concern = "关注";
            String newFans = "新增粉丝";
            String hotFans = "活跃粉丝";
            if (!mTargetUserToken.equals(CommonUtils.getUserToken())) {
                concern = "TA的关注";
                newFans = "TA的新增粉丝";
                hotFans = "TA的粉丝";
            }

            mTabTitle.add(concern);
            FansDetailFragment fragment = new FansDetailFragment();
            fragment.setTarget(mTargetUserToken, 0);
            fragments.add(fragment);

            // Only the signed-in user's own page gets the new-fans tab, with type code 1.
            if (mTargetUserToken.equals(CommonUtils.getUserToken())) {
                mTabTitle.add(newFans);
                FansDetailFragment fragment2 = new FansDetailFragment();
                fragment2.setTarget(mTargetUserToken, 1);
                fragments.add(fragment2);
            }

            mTabTitle.add(hotFans);
            FansDetailFragment fragment3 = new FansDetailFragment();
            fragment3.setTarget(mTargetUserToken, 2);
            fragments.add(fragment3);

        }

        initFragment();

        // This listener is added after initFragment has already set the current item, so the
        // opening highlight comes from getTabView. On each later selection it restyles every
        // custom tab.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int j = 0; j < mTabLayout.getTabCount(); j++) {
                    View cView = mTabLayout.getTabAt(j).getCustomView();
                    if (cView != null) {
                        TextView v = cView.findViewById(R.id.tv_homepage_title);
                        View blueLine = cView.findViewById(R.id.blue_line);
                        if (j == tab.getPosition() && mTabTitle.size() > 1) {
                            blueLine.setVisibility(View.VISIBLE);
                            v.setTextColor(getResources().getColor(R.color.color_title_blue));
                        } else {
                            blueLine.setVisibility(View.GONE);
                            v.setTextColor(getResources().getColor(R.color.app_text_color));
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
     * The first call creates the adapter, and setupWithViewPager builds one tab per page. A later
     * call finds the adapter already set, so setNewFragments drops the fragments it instantiated
     * and rebuilds the pages from the current list.
     */
    private void initFragment(){
        boolean isEdit = false;
        if (tabPagerAdapter != null) isEdit = true;

        if (tabPagerAdapter == null) {
            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            //设置ViewPager
            mViewPager.setAdapter(tabPagerAdapter);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            //将TabLayout和ViewPager关联起来
            mTabLayout.setupWithViewPager(mViewPager);
        }

        if (isEdit) {
            tabPagerAdapter.setNewFragments();
        }

        //设置Tablayout 对应的每项布局
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(getTabView(this.getApplicationContext(), i));
        }
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    private TabPagerAdapter tabPagerAdapter;

    public View getTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_homepage_title, null);
        TextView tv = v.findViewById(R.id.tv_homepage_title);
        View blueLine = v.findViewById(R.id.blue_line);
        tv.setText(mTabTitle.get(position));

        if (position == mCurrentIndex && mTabTitle.size() > 1) {
            blueLine.setVisibility(View.VISIBLE);
            tv.setTextColor(getResources().getColor(R.color.color_title_blue));
        } else {
            blueLine.setVisibility(View.GONE);
            tv.setTextColor(getResources().getColor(R.color.app_text_color));
        }
        return v;
    }

    /**
     * Pages come straight from the activity's fragments list. The adapter records the tag of every
     * fragment it instantiates so that setNewFragments can find and remove them.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<String> tags = new ArrayList<>();
        private FragmentManager fragmentManager;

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
         * Builds the same tag format that FragmentPagerAdapter gives the fragments it adds, so
         * findFragmentByTag can locate them. With the default getItemId the id is the position, so
         * page 2 gets a tag ending in ":2".
         */
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            tags.add(makeFragmentName(container.getId(), getItemId(position)));
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            // Commits allowing state loss, so showing the fragment does not throw after the
            // activity's state has been saved.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        public void setNewFragments() {
            if (tags != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (int i = 0; i < tags.size(); i++) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tags.get(i));
                    ft.remove(fragment);
                }
                ft.commitAllowingStateLoss();
                // Running the removals now means that when notifyDataSetChanged re-instantiates
                // pages, FragmentPagerAdapter finds no old fragment under each tag. It therefore
                // builds pages through getItem instead of reattaching the old ones.
                fragmentManager.executePendingTransactions();
                tags.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object ) {
            // POSITION_NONE for every object makes the ViewPager treat all current pages as gone
            // after notifyDataSetChanged, so each page is destroyed and instantiated again.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
