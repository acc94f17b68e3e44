/*
 * Builds the home screen: a scrollable tab strip over a ViewPager whose pages come from a JSON
 * array of album columns. loadChannels takes that JSON from a pending string, then the "channel"
 * preference cache, then a network fetch. applyChannels parses it, rebuilds the parallel tabTitles
 * and fragments lists, caches the JSON, and calls refreshTabs to bind the adapter and custom tab
 * views. EventBus posts can refetch the channels, jump to a tab by title, or append a new column
 * tab. The header avatar is reloaded on resume and by an EventDispatcher listener that refreshTabs
 * registers.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AlbumColumnItem;
import org.valdara.ValdaraModel.ChannelEvent;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppSearchActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ChannelViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcActivity;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;
import org.valdara.ValdaraWidget.InfoBarView;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.message.ui.LoginActivity;

public class HomePageFragment extends Fragment {
    /**
     * Index of the page to show. applyChannels and the event handlers set it, createTabView uses
     * it to highlight a tab, refreshTabs moves the pager to it, and setUserVisibleHint uses it to
     * choose which page to refresh.
     */
    public int selectedPosition;
    /**
     * Kept parallel to fragments: entry i is the title for page i. createTabView indexes this list
     * by tab position, so both lists must stay the same length.
     */
    public List<String> tabTitles = new ArrayList<>();
    public TextView publishView;
    public static int MODE_FIRST = 1, MODE_SECOND = 2, MODE_THIRD = 3, MODE_FOURTH = 4;
    private View rootView;
    private TabLayout tabLayout;
    /**
     * The adapter reads this list directly in getItem and getCount, so changing it only shows up
     * after refreshTabs calls notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter tabPagerAdapter;
    private ViewPager viewPager;
    private ArrayList<AlbumColumnItem> albumColumns = new ArrayList<>();
    private String channelName;
    /**
     * Read only by loadChannels, which runs on the first onCreateView, so it must be set before
     * the view is created to take effect.
     */
    private String pendingChannelJson;
    private InfoBarView infoBarView;
    private ImageView backgroundView;
    private ImageView searchTitleHead;
    private MainActivity mainActivity;
    private String tag = "HomePageFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its wiring are built once and reused, so channel loading and
        // EventBus registration happen only on the first call.
        if (rootView == null) {
            mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_home_parent, container, false);
            initViews(rootView);
            loadChannels();
        }
        // A View can have only one parent, and the reused rootView may still be attached to an old
        // container, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.top_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        fragments.clear();
        infoBarView = (InfoBarView) view.findViewById(R.id.info_bar);
        infoBarView.setVisibility(View.INVISIBLE);
        backgroundView = (ImageView) view.findViewById(R.id.background);


        view.findViewById(R.id.more).setVisibility(View.VISIBLE);
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, ChannelViewActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.guanjia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
            }
        });
        View topView = view.findViewById(R.id.top_view);

        ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
        // Collapses the top view to zero height while keeping its other layout parameters.
        layoutParams.height = 0;
        topView.setLayoutParams(layoutParams);
        searchTitleHead = (ImageView) view.findViewById(R.id.search_title_head);
        searchTitleHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.showSideLayout();
            }
        });

        view.findViewById(R.id.search_input).setVisibility(View.GONE);
        view.findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ly_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> searchClick = new HashMap<>();
                if (CommonUtils.getCurrentUser()!=null){
                    searchClick.put("user",CommonUtils.getCurrentUser().getUserToken());
                }
                // The analytics event carries the user token only when a user is present;
                // otherwise the map is sent empty.
                MobclickAgent.onEvent(mainActivity.getApplicationContext(), "searchClick", searchClick);
                Intent intent = new Intent();
                intent.setClass(mainActivity, AppSearchActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        publishView = (TextView) view.findViewById(R.id.publish_view);
        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the publishing screen when there is no current user or
                // getVertify() returns true. Otherwise it shows a dialog whose positive button
                // opens a web page at the verify URL built from the user token.
                if (CommonUtils.getCurrentUser() == null || CommonUtils.getCurrentUser().getVertify()) {
                    Intent intent = new Intent(mainActivity, UgcActivity.class);
                    mainActivity.startActivity(intent);
                    return;
                }
                CustomAlertDialog dialog = new CustomAlertDialog(mainActivity);
                dialog.create().setMessage("只有实名认证用户才可以发布文章").setPositiveButton("去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                        intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                        intent.putExtra("title", getString(R.string.person_no_verify));
                        mainActivity.startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
        });
        // Lets onCommonEvent receive posts. It runs once per instance because initViews only runs
        // while rootView is null, and onDestroy unregisters.
        EventBus.getDefault().register(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection is drawn by each tab's custom view, not by TabLayout, so every tab is
                // restyled: only the selected one shows the line and the blue title. Tabs without
                // a custom view are skipped.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View customView = tabLayout.getTabAt(i).getCustomView();
                    if (customView != null) {
                        TextView tvName = (TextView) customView.findViewById(R.id.tv_homepage_title);
                        View blueLine = customView.findViewById(R.id.blue_line);
                        if (i == tab.getPosition()) {
                            blueLine.setVisibility(View.VISIBLE);
                            tvName.setTextColor(getResources().getColor(R.color.color_title_blue));
                        } else {
                            blueLine.setVisibility(View.GONE);
                            tvName.setTextColor(getResources().getColor(R.color.app_text_color));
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

    private void registerHeaderListener() {
        // Removes this fragment's earlier registration first, because refreshTabs calls this on
        // every rebuild and listeners would otherwise pile up.
        EventDispatcher.unRegister(this);
        // Event 1006 refreshes the header avatar
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, HomePageFragment.this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int eventType, int index, int subIndex, Object param) {
                // Nothing is loaded when there is no user or no header picture, so the current
                // image stays.
                if (CommonUtils.getCurrentUser() == null || CommonUtils.getCurrentUser().getHeaderPic() == null) return;
                CommonUtils.loadCircleImage(mainActivity.getApplicationContext(), searchTitleHead, CommonUtils.getCurrentUser().getHeaderPic());
            }

        });
    }

    private void loadChannels() {
        if (infoBarView != null) infoBarView.refresh();
        // Sources are tried in order and the first non-empty one wins. Nothing is shown when all
        // are empty and the device is offline, until a later command 6 event fetches again.
        if (!TextUtils.isEmpty(pendingChannelJson)) {
            applyChannels(pendingChannelJson);
            return;
        }
        String channelCache = ValdaraApplication.getPreferences().getString("channel", "");
        if (!TextUtils.isEmpty(channelCache)) {
            applyChannels(channelCache);
            return;
        }
        if (ValdaraApplication.getNetworkUtils().isNetworkAvailable(getActivity().getApplicationContext())) {
            fetchChannels();
        }
    }

    private void refreshTabs() {
        // Captured before the adapter is created, so the first call only builds the adapter and
        // skips clearing.
        boolean reset = tabPagerAdapter != null;
        if (tabPagerAdapter == null) {
            tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(tabPagerAdapter);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setupWithViewPager(viewPager);
        }
        if (reset) {
            // FragmentPagerAdapter reuses fragments it finds by tag at the same item id. Without
            // removing the old ones, position 0 would keep showing the previous list's page 0
            // instead of the new fragment.
            tabPagerAdapter.clearFragments();
        }
        registerHeaderListener();
        // The tabs are regenerated from the adapter whenever the data changes, so custom views are
        // set again after every refresh. The loop relies on the tab count equalling
        // tabTitles.size().
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(mainActivity.getApplicationContext(), i));
        }
        viewPager.setCurrentItem(selectedPosition);
    }

    public View createTabView(final Context context, final int index) {
        // Inflated without a parent, so the custom view's size comes from TabLayout.
        View customView = LayoutInflater.from(context).inflate(R.layout.item_homepage_title, null);
        TextView tvName = (TextView) customView.findViewById(R.id.tv_homepage_title);
        View blueLine = customView.findViewById(R.id.blue_line);
        tvName.setText(tabTitles.get(index));
        if (index == selectedPosition) {
            blueLine.setVisibility(View.VISIBLE);
            tvName.setTextColor(getResources().getColor(R.color.color_title_blue));
        } else {
            blueLine.setVisibility(View.GONE);
            tvName.setTextColor(getResources().getColor(R.color.app_text_color));
        }
        return customView;
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        // Integer command 6 refetches the channels from the server. Command 12 selects the first
        // tab whose title equals the literal; if none matches, the selection stays as it is.
        if ((event instanceof Integer)) {
            int cmd = (Integer) event;
            if (cmd == 6) {
                fetchChannels();
            } else if (cmd == 12) {
                for (int i = 0; i < tabTitles.size(); i++) {
                    String t = tabTitles.get(i);
                    if (t.equals("公告")) {
                        selectedPosition = i;
                        viewPager.setCurrentItem(selectedPosition);
                        break;
                    }

                }
            }
        } else if ((event instanceof ChannelEvent)) {
            // Selects the first tab whose title equals the event's channel name. An empty name or
            // a name with no match changes nothing.
            ChannelEvent channelEvent = (ChannelEvent) event;
            int currentId = channelEvent.channelId;
            String channel = channelEvent.channelName;
            if (TextUtils.isEmpty(channel)) return;
            for (int i = 0; i < tabTitles.size(); i++) {
                String t = tabTitles.get(i);
                if (channel.equals(t)) {
                    selectedPosition = i;
                    viewPager.setCurrentItem(selectedPosition);
                    return;
                }
            }
        } else {
            if ((event instanceof AlbumColumnItem)) {
                AlbumColumnItem albumColumnItem = (AlbumColumnItem) event;
                String columnName = albumColumnItem.getColumnName();
                // An existing column is only selected. An unknown one gets a new title and a
                // HomeSubFragment appended and is selected before the rebuild. Example: with 5
                // tabs, the new page brings fragments.size() to 6, so selectedPosition becomes 5.
                for (int i = 0; i < tabTitles.size(); i++) {
                    String t = tabTitles.get(i);
                    if (t.equals(columnName)) {
                        selectedPosition = i;
                        viewPager.setCurrentItem(selectedPosition);
                        return;
                    }
                }
                tabTitles.add(columnName);
                HomeSubFragment homeSubFragment = new HomeSubFragment();
                homeSubFragment.setTab(albumColumnItem.getPositionKey());
                homeSubFragment.setColumnId(albumColumnItem.getId());
                fragments.add(homeSubFragment);
                selectedPosition = fragments.size() - 1;
                refreshTabs();
            }
        }

    }

    private void fetchChannels() {
        // The URL is the store base plus this path, with a "?" left for the query built by
        // UrlParamBuilder.
        String channelUrl = NetworkUtils.storeUrl + "/store/album/column/subscribe?";
        UrlParamBuilder params = new UrlParamBuilder();
        params.appendValid("userToken", CommonUtils.getUserToken());
        channelUrl = channelUrl + params.toString();
        ValdaraApplication.getNetworkUtils().getJson(channelUrl, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                        try {
                            // Expects data.subscribe to be an array. Its string form goes through
                            // applyChannels, which also refreshes the cache. A JSONException is
                            // swallowed, leaving the current tabs unchanged.
                            JSONObject result = response.getJSONObject("data");
                            if (result == null) return;
                            JSONArray array = result.getJSONArray("subscribe");
                            applyChannels(array.toString());
                        } catch (JSONException e) {
                        }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar on each resume, because the user or picture may have changed while
        // another screen was showing.
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getHeaderPic() != null) {
            CommonUtils.loadCircleImage(mainActivity.getApplicationContext(), searchTitleHead, CommonUtils.getCurrentUser().getHeaderPic());
        }

    }

    @Override
    public void onDestroy() {
        // Undoes both registrations (EventDispatcher from refreshTabs and EventBus from initViews)
        // so neither bus delivers to a destroyed fragment.
        EventDispatcher.unRegister(this);
        fragments.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this fragment becomes visible, asks the current page to refresh if it is a
        // HomeSubFragment. The bounds check covers a selectedPosition left past the end after the
        // list shrank.
        if (isVisibleToUser && fragments != null&&fragments.size()>0) {
            if (selectedPosition < fragments.size()) {
                Fragment fragment = fragments.get(selectedPosition);
                if (fragment instanceof HomeSubFragment) {
                    ((HomeSubFragment) fragment).refreshIfVisible();
                }
            }
        }
    }


    public void applyChannels(String str) {
        // Both lists are emptied together so they stay parallel. The raw string is stored before
        // parsing, so the next loadChannels reuses this exact JSON.
        tabTitles.clear();
        fragments.clear();
        ValdaraApplication.getPreferences().putString("channel", str);

        List<AlbumColumnItem> albumColumnItems = JSON.parseArray(str, AlbumColumnItem.class);
        // With a null parse result the method returns before refreshTabs, leaving both lists empty
        // while the pager still holds its old adapter state.
        if (albumColumnItems == null) return;
        for (int i = 0; i < albumColumnItems.size(); i++) {
            AlbumColumnItem albumColumnItem = albumColumnItems.get(i);
            if (albumColumnItem != null) {
                if (getResources().getString(R.string.tab_hot).equals(albumColumnItem.getColumnName())) {
                    HomeSubFragment homeSubFragment = new HomeSubFragment();
                    homeSubFragment.setColumnId(albumColumnItem.getId());
                    homeSubFragment.setTab(albumColumnItem.getPositionKey());
                    fragments.add(homeSubFragment);
                } else if (getResources().getString(R.string.tab_recommend).equals(albumColumnItem.getColumnName())) {
                    HomeSubFragment homeSubFragment = new HomeSubFragment();
                    homeSubFragment.setTab(albumColumnItem.getPositionKey());
                    homeSubFragment.setAnnouncementEnabled(true);
                    homeSubFragment.setColumnId(albumColumnItem.getId());
                    CommonUtils.loadImage(mainActivity, backgroundView, albumColumnItem.getBg(), 0);
                    // The recommend column becomes the default tab, and i is its array index.
                    // Example: for [hot, recommend] the pager opens on position 1.
                    selectedPosition = i;
                    fragments.add(homeSubFragment);
                } else if (getResources().getString(R.string.tab_deep).equals(albumColumnItem.getColumnName())) {
                    InfoDeepenFragment infoDeepenFragment = new InfoDeepenFragment();
                    fragments.add(infoDeepenFragment);
                } else if (albumColumnItem.getId() == 29003) {
                    tabTitles.add(getResources().getString(R.string.tab_verify));
                    AppCommonFragment appCommonFragment = new AppCommonFragment();
                    appCommonFragment.setPageId(82);
                    appCommonFragment.setClassifyKey("DV");
                    fragments.add(appCommonFragment);
                    continue;
                } else if (albumColumnItem.getId() == 29004) {
                    tabTitles.add(getResources().getString(R.string.tab_concern));
                    ConcernFragment concernFragment = new ConcernFragment();
                    concernFragment.setListener(new ConcernFragment.ActionListener() {
                        @Override
                        public void onAction(int position) {
                            // Lets the concern page switch the outer pager to another tab by
                            // position.
                            viewPager.setCurrentItem(position);
                        }
                    });
                    fragments.add(concernFragment);
                    continue;
                } else {
                    HomeSubFragment homeSubFragment = new HomeSubFragment();
                    homeSubFragment.setTab(albumColumnItem.getPositionKey());
                    homeSubFragment.setColumnId(albumColumnItem.getId());
                    fragments.add(homeSubFragment);
                }
                tabTitles.add(albumColumnItem.getColumnName());
            }
        }

        refreshTabs();
    }


    public void setChannelName(String str) {
        channelName = str;
    }

    public void setPendingChannelJson(String str) {
        pendingChannelJson = str;
    }

    /**
     * Serves pages from the outer fragments list and records the tag of each instantiated page, so
     * clearFragments can remove them from the child FragmentManager before a rebuild.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;
        private List<String> tags = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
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
         * Follows the "android:switcher:viewId:itemId" tag pattern that FragmentPagerAdapter gives
         * to the fragments it adds, so findFragmentByTag locates them.
         */
        private String getFragmentTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A tag is recorded on every instantiation, so a page recreated after being destroyed
            // is listed more than once. clearFragments walks all entries.
            tags.add(getFragmentTag(container.getId(), getItemId(position)));
            Fragment fragment;
            fragment = (Fragment) super.instantiateItem(container, position);
            // Makes the returned fragment visible again in case it was hidden in the
            // FragmentManager.
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        public void clearFragments() {
            if (tags != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (int i = 0; i < tags.size(); i++) {
                    // All removals go into one transaction, committed with state loss allowed so
                    // it does not throw after the activity has saved its state.
                    ft.remove(fm.findFragmentByTag(tags.get(i)));
                }
                ft.commitAllowingStateLoss();
                // Runs the removal right away, so that when notifyDataSetChanged makes the pager
                // instantiate pages, lookups by tag no longer find the old fragments.
                fm.executePendingTransactions();
                tags.clear();
            }
            this.notifyDataSetChanged();
        }
    @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes ViewPager destroy and re-instantiate all pages on
            // notifyDataSetChanged, so a rebuilt fragments list replaces the old pages.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
