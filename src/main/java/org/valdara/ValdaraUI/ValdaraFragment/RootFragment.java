/*
 * Builds a tabbed page for one content type chosen through setType, with tabs taken from a
 * category list fetched from the server. On first view creation, loadClassify sends the request
 * for the type's key. The response's list field goes to buildTabs, which fills tabTitles and
 * fragments in step and then calls setupPager to attach the pager, link the TabLayout and install
 * custom tab views. The first two tab titles are always a collect page and a featured page,
 * followed by one per category. Visibility changes from the parent are forwarded to every child
 * page.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AlbumColumnItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class RootFragment extends Fragment {
    /**
     * Type codes for setType. Only 1, 2 and 3 lead to a request in loadClassify; any other value,
     * including the default -1 and TYPE_MISC, leaves the page without tabs.
     */
    public static int TYPE_YX = 1;
    public static int TYPE_YY = 2;
    public static int TYPE_BP = 3;
    public static int TYPE_MISC = 4;
    private String tag = "RootFragment";

    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Child pages in tab order. The page at index i belongs to the title at tabTitles index i, and
     * the adapter returns it for position i.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<AlbumColumnItem> albumColumns = new ArrayList<>();
    public List<String> tabTitles = new ArrayList<>();
    private View rootView;
    /**
     * The tab the pager opens on. buildTabs sets it to 1, the featured page that follows the
     * collect page.
     */
    private int currentTab = 1;
    private Activity activity;

    /**
     * Must be set before the view is first created, because onCreateView reads it once through
     * loadClassify.
     */
    private int type = -1;
    /**
     * Records whether loadClassify sent a request: true for the three known types, false
     * otherwise.
     */
    private boolean requested = false;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the category request happen once per instance; later calls reuse the
        // cached view.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
            findViews(rootView);
            loadClassify();
        }
        // The cached tree is detached from its old container, because a View with a parent cannot
        // be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void findViews(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.top_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
        rootView.findViewById(R.id.search_title).setVisibility(View.GONE);
    }

    /**
     * On each selection, every tab that has a custom view is restyled. The selected tab shows the
     * blue line and a blue title, and the others hide the line and use the normal text colour.
     * Tabs without a custom view are skipped.
     */
    private void addTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tvTitle;
                View v, view;
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    v = tabLayout.getTabAt(i).getCustomView();
                    if (v != null) {
                        tvTitle = (TextView) v.findViewById(R.id.tv_homepage_title);
                        view = v.findViewById(R.id.blue_line);
                        if (i == tab.getPosition()) {
                            view.setVisibility(View.VISIBLE);
                            tvTitle.setTextColor(getResources().getColor(R.color.color_title_blue));
                        } else {
                            view.setVisibility(View.GONE);
                            tvTitle.setTextColor(getResources().getColor(R.color.app_text_color));
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    private void loadClassify() {
        // requested is set before the type check and reset only when the type matches none of the
        // three keys.
        requested = true;
        if (type == TYPE_YY) {
            requestClassify("YY");
        } else if (type == TYPE_YX) {
            requestClassify("YX");
        } else if (type == TYPE_BP){
            requestClassify("BP");
        } else {
            requested = false;
        }
    }

    /**
     * Must run after fragments and tabTitles are filled. The adapter reads fragments for the page
     * count, setupWithViewPager creates one tab per page, and only then can custom views be set.
     * The listener is added before setCurrentItem, so moving to currentTab restyles the tabs.
     */
    private void setupPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        addTabListener();
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tabLayout.getTabAt(i).setCustomView(createTabView(activity.getApplicationContext(), i));
        }
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Inflates a tab with its title and indicator line, and returns a blank tab for positions
     * without a title. Only position 0 starts highlighted; the opened tab gets its highlight from
     * the selection listener.
     */
    public View createTabView(final Context context, final int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_homepage_title, null);
        TextView tvTitle = (TextView) tabView.findViewById(R.id.tv_homepage_title);
        View view = tabView.findViewById(R.id.blue_line);

        if (position >= tabTitles.size()) {
            return tabView;
        }
        tvTitle.setText(tabTitles.get(position));

        if (position == 0) {
            view.setVisibility(View.VISIBLE);
            tvTitle.setTextColor(getResources().getColor(R.color.color_title_blue));
        } else {
            view.setVisibility(View.GONE);
            tvTitle.setTextColor(getResources().getColor(R.color.app_text_color));
        }
        return tabView;
    }

    private void requestClassify(String classifyKey) {
        String url = NetworkUtils.classifyUrl;
        // Requests the category list for classifyKey with the user's token; the numeric arguments
        // are passed to buildFeedBody as given.
        String jsonBody = ValdaraApplication.getNetworkUtils().buildFeedBody(CommonUtils.getUserToken(), classifyKey, 0, 10, 1);

        LogUtils.debug(tag, "classify ad info = " + jsonBody.toString() + "url = " + url);
        final ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    void parseResponse(JSONObject response) {
                        LogUtils.debug(tag, " result = " + response.toString());
                        try {
                            // get throws JSONException when list is absent, which lands in the
                            // catch and leaves the page without tabs. isAdded is checked because
                            // buildTabs reads resources, which fails if the fragment was detached
                            // while the request was in flight.
                            Object obj = response.get("list");
                            if (obj != null && isAdded()) {
                                buildTabs(response.get("list").toString());
                            }
                        } catch (JSONException e) {
                            LogUtils.info(tag, "exception " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; no tabs are built and no retry is made.
                LogUtils.debug(tag, "error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        fragments.clear();
        super.onDestroy();
    }

    /**
     * Expects a JSON array of categories. Example: with TYPE_YX and three categories the pager
     * gets five pages, namely collect, featured (page id 2, key YX) and three AppCommonFragments
     * created with setShouldLoad(false). For TYPE_BP, the featured page and every category page
     * are MallFragments.
     */
    public void buildTabs(String classify) {
        List<AppClassifyItem> classifyList = JSON.parseArray(classify, AppClassifyItem.class);
        fragments.clear();

        // add collect fragment
        tabTitles.add(getResources().getString(R.string.tab_collect));
        CollectFragment collectFragment = new CollectFragment();
        collectFragment.setType(type);
        fragments.add(collectFragment);
        currentTab = 1;

        // add featured fragment
        tabTitles.add(getResources().getString(R.string.tab_selected));
        if (type == TYPE_YX) {
            AppCommonFragment appRecommendFragment = new AppCommonFragment();
            appRecommendFragment.setPageId(2);
            appRecommendFragment.setClassifyKey("YX");
            fragments.add(appRecommendFragment);
        } else if (type == TYPE_YY) {
            AppCommonFragment appRecommendFragment = new AppCommonFragment();
            appRecommendFragment.setPageId(1);
            appRecommendFragment.setClassifyKey("YY");
            fragments.add(appRecommendFragment);
        } else if (type == TYPE_BP) {
            MallFragment appRecommendFragment = new MallFragment();
            appRecommendFragment.setCategoryId(77);
            fragments.add(appRecommendFragment);
        }


        // A null parse result leaves only the collect and featured entries.
        if (classifyList != null) {
            int tabType = type;
            for (AppClassifyItem classifyItem : classifyList) {
                tabTitles.add(classifyItem.getClassifyName());
                if (TYPE_BP == tabType) {
                    MallFragment mallFragment = new MallFragment();
                    mallFragment.setCategoryId(classifyItem.getId());
                    mallFragment.setTab(classifyItem.getClassifyKey());
                    mallFragment.setCategoryName(classifyItem.getClassifyName());
                    fragments.add(mallFragment);
                } else {
                    AppCommonFragment classifyAppsFragment = new AppCommonFragment();
                    classifyAppsFragment.setPageId(classifyItem.getId());
                    classifyAppsFragment.setShouldLoad(false);
                    classifyAppsFragment.setClassifyKey(classifyItem.getClassifyKey());
                    fragments.add(classifyAppsFragment);
                }
            }
        }
        setupPager();
    }

    /**
     * Forwards every visibility change to each page built so far. Before buildTabs runs, the list
     * is empty and nothing is forwarded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        for(BaseFragment fragment : fragments) {
            fragment.setParentVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Serves the prebuilt pages from fragments by position instead of creating them. It runs on
     * the child fragment manager, so the pages are nested in this fragment.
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
