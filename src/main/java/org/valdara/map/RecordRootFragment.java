/*
 * Hosts two RecordFragment pages, received first and published second, in a ViewPager linked to a
 * TabLayout that uses custom tab views. The first onCreateView wires the back button and a
 * tab-selection listener that recolors the custom tabs. It then fills the parallel titles and
 * fragments lists and calls setupTabs to create the pager adapter and tabs. The adapter and
 * createTabView both index these lists, so entry i in titles must describe entry i in fragments.
 */
package org.valdara.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;

public class RecordRootFragment extends Fragment {

    private String TAG = "RecordRootFragment";
    private View rootView;
    private Activity activity;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Parallel lists: the adapter counts and serves fragments, and createTabView reads the tab
     * label at the same index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance, like RecordFragment, so the two child pages and their tabs are
        // not recreated when the view comes back.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_record_root, container, false);
            initViews(rootView);
            initData();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab is restyled on each selection, so exactly one custom tab shows the
                // accent color and line. Tabs without a custom view are skipped.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View view = tabLayout.getTabAt(i).getCustomView();
                    if (view == null) continue;
                    TextView textView = view.findViewById(R.id.tv_homepage_title);
                    View blueLine = view.findViewById(R.id.blue_line);
                    if (i == tab.getPosition()) {
                        blueLine.setVisibility(View.VISIBLE);
                        // This accent color must match the one createTabView applies to the
                        // initial tab, or the first selection would visibly change the highlight.
                        textView.setTextColor(Color.parseColor("#E34615"));
                        blueLine.setBackgroundColor(Color.parseColor("#E34615"));
                    } else {
                        blueLine.setVisibility(View.GONE);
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
        titles.add("我领取的");
        RecordFragment receiveFragment = new RecordFragment();
        receiveFragment.setType(0);
        fragments.add(receiveFragment);
        titles.add("我发布的");
        RecordFragment publishFragment = new RecordFragment();
        publishFragment.setType(1);
        fragments.add(publishFragment);
        setupTabs(0);
    }

    private void setupTabs(int position) {
        // On the first call this creates and links the adapter. If an adapter already exists, its
        // old child fragments are removed before the tabs are restyled.
        boolean haveadapter = false;
        if (pagerAdapter != null) {
            haveadapter = true;
        }
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            // setupWithViewPager rebuilds the tabs from the adapter's count, which is why the
            // custom views are attached only after this call.
            tabLayout.setupWithViewPager(viewPager);
        }
        if (haveadapter) {
            pagerAdapter.resetFragments();
        }
        /** 注意 此处必须放在  tabLayout.setupWithViewPager(viewPager); 下面，否则显示不会生效*/
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // createTabView looks up titles.get(i), so titles needs at least as many entries as
            // the adapter has fragments.
            tabLayout.getTabAt(i).setCustomView(createTabView(getContext(), i));
        }

        viewPager.setCurrentItem(position);
    }

    /**
     * Records the fragment-manager tag of each page it instantiates, so that resetFragments can
     * later find and remove those child fragments.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<String> itemTags = new ArrayList<>();
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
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
         * Matches the tag format FragmentPagerAdapter uses when it adds page fragments, which lets
         * findFragmentByTag locate them.
         */
        private String makeFragmentTag(int viewId, long id){
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A tag is added every time a page is instantiated, so the list can hold the same tag
            // more than once before it is cleared.
            itemTags.add(makeFragmentTag(container.getId(), getItemId(position)));
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            // Forces the page fragment to be shown in a separate transaction, so a fragment
            // previously hidden through this manager becomes visible again.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes all recorded fragments in one transaction and executes it at once. The
         * notifyDataSetChanged that follows then re-adds pages instead of finding the old
         * fragments by tag.
         */
        public void resetFragments() {
            if (itemTags != null) {
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                for (int i = 0; i < itemTags.size(); i++) {
                    ft.remove(fragmentManager.findFragmentByTag(itemTags.get(i)));
                }
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                itemTags.clear();
            }
            notifyDataSetChanged();
        }
    }

    public View createTabView(Context context, int position) {
        //解析我们的布局 头部的布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.item_homepage_title, null);
        TextView tv = view.findViewById(R.id.tv_homepage_title);
        View blueLine = view.findViewById(R.id.blue_line);
        tv.setText(titles.get(position));
        // Only position 0 starts highlighted, independent of the pager's current item; later
        // changes come from the selection listener.
        if (position == 0) {
            blueLine.setVisibility(View.VISIBLE);
            blueLine.setBackgroundColor(Color.parseColor("#E34615"));
            tv.setTextColor(Color.parseColor("#E34615"));
        } else {
            blueLine.setVisibility(View.GONE);
            tv.setTextColor(getResources().getColor(R.color.app_text_color));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
