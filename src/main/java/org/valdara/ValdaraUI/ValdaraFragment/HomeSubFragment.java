/*
 * Builds a scrollable home feed for one column. It fires several independent network loads and
 * merges whatever has arrived into one list of typed rows. refreshData starts loads for banners,
 * the optional announcements and menu, the chosen topic, topic plates, the first information page
 * and group-buy items. Each answer stores its data in a field and calls buildDisplayItems, which
 * regenerates the whole row list from those fields in a fixed order and notifies the adapter.
 * Pull-to-refresh repeats refreshData, while load-more fetches the next information page and
 * appends it. The column, tab and announcement setters must run before the view is first created,
 * because the first refresh reads them at that moment.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.HomeAlbumInfo;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModel.MallMenuItem;
import org.valdara.ValdaraModule.HomeCommonAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.EverydayBrandActivity;
import org.valdara.ValdaraUI.ValdaraActivity.FeedbackActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ImproveValueActivity;
import org.valdara.ValdaraUI.ValdaraActivity.InviteFriendGalleryActivity;
import org.valdara.ValdaraUI.ValdaraActivity.InviteIncomeActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PhoneBillActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PintuanActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberPresentActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SecondKillActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SpecialColumnActivity;
import org.valdara.ValdaraUI.ValdaraActivity.VeeStoreWalletActivity;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class HomeSubFragment extends BaseFragment {
    private String logTag = "HomeSubFragment";

    /**
     * Column sent with the chosen-topic, topic-plate, group-buy and information-flow requests, and
     * also passed to the adapter.
     */
    private int columnId;
    private String tab;
    private boolean bannersLoaded = false;
    /**
     * Information-flow entries across every loaded page. The list is cleared when page 1 is
     * requested, and each later page appends to it.
     */
    private ArrayList<InformationCover.AlbumInfo> albumInfos = new ArrayList<>();

    private View rootView;
    private RecyclerView recyclerView;
    private HomeCommonAdapter adapter;

    private ArrayList<AdItem> adItems = new ArrayList<>();
    private ArrayList<MallMenuItem> menuItems = new ArrayList<>();
    private ArrayList<HomeAlbumInfo> announcements = new ArrayList<>();
    /**
     * Raw data object from the chosen-topic answer. A null value removes its row, and the last
     * entry of its list seeds the next chosen-topic request.
     */
    private JSONObject todaySelect = null;
    /**
     * Topic-plate array; each JSON object in it becomes its own row.
     */
    private JSONArray topicPlate = null;
    private ArrayList<AppItem> pintuanItems = new ArrayList<>();
    /**
     * When false, refreshData skips both announcements and the menu, so the slogan and menu rows
     * never appear.
     */
    private boolean announcementEnabled = false;

    private EasyRefreshLayout refreshLayout = null;

    /**
     * Row list given to the adapter at construction; buildDisplayItems rebuilds it in place rather
     * than replacing it.
     */
    private ArrayList<AppCommonItem> displayItems = new ArrayList<>();
    /**
     * Last information page whose answer was applied; load-more asks for the page after it.
     */
    private int pageIndex = 1;
    /**
     * Incremented by every information-page request so that only the newest request's answer is
     * applied.
     */
    private int infoRequestSeq = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, wired and loaded once per fragment instance. Later calls return
        // the same cached view, so the loaded rows survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_listview, container, false);
            initViews(rootView);
            refreshData();
        }
        // A cached view may still be attached to the container from an earlier pass, and adding a
        // view that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        CoordinatorLayout container = (CoordinatorLayout) view.findViewById(R.id.container);
        container.setBackgroundColor(Color.TRANSPARENT);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new HomeCommonAdapter(getContext(), displayItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);

        // columnId may still be unset here if setColumnId runs later; setColumnId forwards any
        // later value to the adapter.
        adapter.setCurrentColumnId(columnId);

        refreshLayout = (EasyRefreshLayout) view.findViewById(R.id.news_refresh_layout);
        refreshLayout.setBackgroundColor(Color.TRANSPARENT);
        // Pull-down reloads everything. Pull-up asks for the page after the last applied one
        // without touching pageIndex, which moves only when that page's answer arrives.
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {

            @Override
            public void onRefreshing() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                int nextPageIndex = pageIndex + 1;
                loadInfoPage(nextPageIndex);
            }
        });

        // Because of the rootView guard this runs once per instance; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        if (!(event instanceof Integer)) {
            return;
        }
        int commonCode = (Integer) event;
        switch (commonCode) {
            case 11:
                if (HomeSubFragment.this.getUserVisibleHint()) {
                    loadTodaySelect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void refreshData() {
        // The loads run in parallel and may answer in any order. Each answer rebuilds the full
        // list from the stored fields, so the rows come out in the same order regardless of
        // arrival.
        loadBanners();
        if (announcementEnabled) {
            loadAnnouncements();

            // Old versions first fetch a server rule that can hide two menu entries. Newer
            // versions build the full menu at once; it shows up on the next rebuild that any
            // loader's answer triggers.
            if (CommonUtils.isOldVersion()) {
                loadAppConfig();
            } else {
                buildMallMenu('1', '1');
            }
        }
        loadTodaySelect();
        loadTopicPlate();

        // Resetting to 1 makes loadInfoPage clear the stored entries before the new first page
        // arrives.
        pageIndex = 1;
        loadInfoPage(pageIndex);
        loadPintuan();
    }

    /**
     * Called from each network answer. Rows come in a fixed order: gallery, slogan and combined
     * menu-with-announcements, chosen topic, group-buy, one row per topic plate, then a recommend
     * header and one row per information entry. Sections without data are skipped, and every call
     * also ends the pull-to-refresh spinner.
     */
    public synchronized void buildDisplayItems() {
        displayItems.clear();
        refreshLayout.refreshComplete();

        if (adItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_HOME_GALLERY;
            item.datas.addAll(adItems);
            displayItems.add(item);
        }
        // The slogan row shares its condition with the menu row, so the two appear together or not
        // at all.
        if (menuItems.size() > 0 || announcements.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_HOME_SLOGAN;
            item.datas.add("品质生活管家，让您生活更美好");
            displayItems.add(item);

            item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_HOME_MENU_AND_NEWS;
            item.datas.addAll(menuItems);
            item.datas.addAll(announcements);
            displayItems.add(item);
        }
        if (todaySelect != null) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_HOME_ONE_PLUS_FOUR;
            item.datas.add(todaySelect);
            displayItems.add(item);
        }
        if (pintuanItems.size() > 0) {
            AppCommonItem item = new AppCommonItem();
            item.TYPE = AppCommonItem.TYPE_HOME_PINTUAN;
            item.datas.addAll(pintuanItems);
            displayItems.add(item);
        }
        if (topicPlate != null) {
            // Array entries that are not JSON objects are skipped instead of producing an empty
            // row.
            for (int i = 0; i < topicPlate.length(); ++i) {
                JSONObject topicItem = topicPlate.optJSONObject(i);
                if (topicItem == null) {
                    continue;
                }
                AppCommonItem item = new AppCommonItem();
                item.TYPE = AppCommonItem.TYPE_HOME_ONE_PLUS_THREE;
                item.datas.add(topicItem);
                displayItems.add(item);

                topicItem.optInt("topicDataType");
            }
        }
        if (albumInfos.size() > 0) {
            // The header is added only when rows precede the entries, so a feed holding nothing
            // but information entries starts directly with them.
            if (displayItems.size() > 0) {
                AppCommonItem headerItem = new AppCommonItem();
                headerItem.TYPE = AppCommonItem.TYPE_HOME_RECOMMEND;
                displayItems.add(headerItem);
            }
            for (InformationCover.AlbumInfo albumInfo : albumInfos) {
                AppCommonItem item = new AppCommonItem();
                item.TYPE = AppCommonItem.TYPE_HOME_ALBUM;
                item.datas.add(albumInfo);
                displayItems.add(item);
            }
        }
        // Without this call the adapter would keep drawing the rows from before the clear.
        adapter.notifyDataSetChanged();
    }

    //获取广告图
    private void loadBanners() {
        // Banners are requested by tab, unlike the other loads, which use the column.
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("tab", this.tab);
        postParams.put("userToken", CommonUtils.getUserToken());
        JSONObject postJson = new JSONObject(postParams);

        LogUtils.debug(logTag, "getBanners app ad info tab = " + this.tab + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest valdaraArrayRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, postJson,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleBanners((JSONArray) response);
                    }

                    public void handleBanners(JSONArray response) {
                        LogUtils.error(logTag, "getBanners onResponse " + response);

                        // Set even on a null or failed answer. A null answer keeps the previous
                        // banners and skips the rebuild, while an error still rebuilds with
                        // whatever data is stored.
                        bannersLoaded = true;
                        if(response == null) {
                            return;
                        }
                        // Parse JSON array
                        List<AdItem> tempAdItems = JSON.parseArray(response.toString(), AdItem.class);
                        // The old banners are replaced only after parsing has produced the new
                        // ones.
                        adItems.clear();
                        adItems.addAll(tempAdItems);
                        buildDisplayItems();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                bannersLoaded = true;
                buildDisplayItems();
                LogUtils.error(logTag, "getBanners error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(valdaraArrayRequest);

    }

    private void loadAppConfig() {
        // Only reached on old versions, from refreshData.
        String appStoreConfigUrl = NetworkUtils.userUrl + "/user/appstore-config";
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userToken", CommonUtils.getUserToken());
        JSONObject postJson = new JSONObject(postParams);
        ValdaraApplication.getNetworkUtils().postJson(appStoreConfigUrl, postJson, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getAppShowConfig " + response);
                JSONObject resultJson = response.optJSONObject("data");
                if (resultJson == null) {
                    return;
                }
                String showRuleConfig = resultJson.optString("reviewRule");
                // The rule needs at least four characters. A shorter or absent rule returns before
                // buildMallMenu, leaving menuItems as they were and skipping the rebuild.
                if(showRuleConfig == null || showRuleConfig.length() < 4) {
                    return;
                }
                // Characters 2 and 3 gate two menu entries. For the rule "1101", character 2 is
                // '0', so "精选应用" is dropped; character 3 is '1', so "游戏中心" stays, giving 17 menu
                // items.
                char appMenu = showRuleConfig.charAt(2);
                char gameMenu = showRuleConfig.charAt(3);
                buildMallMenu(appMenu, gameMenu);
                buildDisplayItems();
            }
        });
    }

    private void buildMallMenu(char appMenu, char gameMenu) {
        // The icon, name and activity arrays are parallel: index i of each describes the same
        // entry. Adding or removing an entry means changing all three at the same position. Two
        // pairs of entries share an activity class.
        int[] menu_icon = {R.drawable.menu_seckill, R.drawable.menu_tuan, R.drawable.menu_new, R.drawable.menu_hot, R.drawable.menu_jxdp,
                R.drawable.menu_plus, R.drawable.home_memu_app, R.drawable.home_memu_game, R.drawable.menu_bwcf, R.drawable.menu_wallet, R.drawable.menu_gmwp,
                R.drawable.menu_pthk, R.drawable.menu_tgsy, R.drawable.menu_yqhy, R.drawable.menu_shouji, R.drawable.menu_smrz, R.drawable.menu_tswl,
                R.drawable.menu_ztyk};
        String[] menu_name = {"神店秒杀", "名品拼团", "最新爆品", "热销排行", "精选大牌", "PLUS会员", "精选应用",
                "游戏中心", "百万创富", "神店钱包", "购买微票", "平台回馈", "推广收益", "邀请好友", "充值缴费", "实名认证", "提升微力", "赠体验卡"};
        Class[] clsList = new Class[]{SecondKillActivity.class, PintuanActivity.class, SpecialColumnActivity.class, SpecialColumnActivity.class,
                EverydayBrandActivity.class, PlusMemberActivity.class,
                AppActivity.class, AppActivity.class, GoodsDetailActivity.class, VeeStoreWalletActivity.class,
                RechangeActivity.class, FeedbackActivity.class, InviteIncomeActivity.class,
                InviteFriendGalleryActivity.class, PhoneBillActivity.class, AgentWebViewActivity.class, ImproveValueActivity.class, PlusMemberPresentActivity.class};
        // This only fills menuItems and does not rebuild the list. The menu shows up on the next
        // buildDisplayItems, triggered by a loader's answer (loadAppConfig's own among them).
        menuItems.clear();
        // On newer versions both characters are ignored and all 18 entries are added.
        for (int i = 0; i < menu_icon.length; ++i) {
            // '0' is the only value that hides an entry; any other character keeps it.
            if (CommonUtils.isOldVersion()) {
                String menuName = menu_name[i];
                if ("精选应用".equals(menuName) && appMenu == '0') {
                    continue;
                }
                if ("游戏中心".equals(menuName) && gameMenu == '0') {
                    continue;
                }
            }
            MallMenuItem menuItem = new MallMenuItem();
            menuItem.cls = clsList[i];
            menuItem.imgRes = menu_icon[i];
            menuItem.name = menu_name[i];
            menuItems.add(menuItem);
        }
    }

    /**
     * Requesting page 1 clears the stored entries at request time, so they are missing from the
     * next rebuild even if this answer is late or fails.
     */
    private void loadInfoPage(final int pageIndex) {
        if (pageIndex == 1) {
            albumInfos.clear();
        }
        // Example: a load-more for page 3 takes sequence 4, then a pull-to-refresh takes 5. When
        // page 3 answers, 4 differs from 5, so that answer is discarded instead of being appended
        // onto the new page 1.
        final int requestSeq = ++infoRequestSeq;

        String infoFlowListUrl = NetworkUtils.storeUrl + "/store/information/flow/list";
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userToken", CommonUtils.getUserToken());
        postParams.put("pageIndex", pageIndex);
        postParams.put("columnId", this.columnId);
        JSONObject postJson = new JSONObject(postParams);
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(infoFlowListUrl, postJson, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The load-more spinner is stopped before the staleness check, so a discarded
                // answer still ends it.
                refreshLayout.loadMoreComplete();
                if (requestSeq != infoRequestSeq) {
                    return;
                }

                JSONObject resultJson = response.optJSONObject("data");
                if (resultJson != null) {
                    JSONArray list = resultJson.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        LogUtils.error(logTag, "getInfoData list " + list);
                        List<InformationCover.AlbumInfo> rawItems = JSON.parseArray(list.toString(), InformationCover.AlbumInfo.class);
                        albumInfos.addAll(rawItems);
                    }
                }
                // pageIndex advances only when an answer is applied, including one with an empty
                // list. The failure listener leaves it unchanged, so the next pull-up asks for the
                // same page again.
                if (HomeSubFragment.this.pageIndex != pageIndex) {
                    HomeSubFragment.this.pageIndex = pageIndex;
                }
                buildDisplayItems();
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                refreshLayout.loadMoreComplete();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onCreateView has run, and with no rows built there is nothing
        // to redraw.
        if (isVisibleToUser && adapter != null && displayItems.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshIfVisible() {
        // Same redraw as on becoming visible, but callable from outside. It does nothing while the
        // fragment is hidden, before the view exists, or while no rows are built.
        if (adapter != null && HomeSubFragment.this.getUserVisibleHint() && displayItems.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadAnnouncements() {
        // This is a GET, so the token goes in the query string instead of a JSON body.
        String getToutiaoUrl = NetworkUtils.storeUrl + "/store/announcement?"
                + "userToken=" + CommonUtils.getUserToken();
        ValdaraApplication.getNetworkUtils().getJson(getToutiaoUrl, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getToutiao " + response);
                JSONObject resultJson = response.optJSONObject("data");
                if (resultJson == null) {
                    return;
                }
                JSONArray list = resultJson.optJSONArray("list");
                // An absent or empty list keeps the previous announcements rather than clearing
                // them.
                if (list == null || list.length() == 0) {
                    return;
                }
                List<HomeAlbumInfo> rawItems = JSON.parseArray(list.toString(), HomeAlbumInfo.class);

                announcements.clear();
                announcements.addAll(rawItems);
                buildDisplayItems();
            }
        });
    }

    private void loadTodaySelect() {
        String todaySelectUrl = NetworkUtils.storeUrl + "/store/column/topic/chosen";
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userToken", CommonUtils.getUserToken());
        postParams.put("columnId", this.columnId);

        // The last detailId of the current chosen data is sent as lastAppId. It is 0 when none is
        // known, as on the first load, and then the key is omitted.
        int lastDetailId = getLastDetailId();
        if (lastDetailId > 0) {
            postParams.put("lastAppId", lastDetailId);
        }
        JSONObject postJson = new JSONObject(postParams);
        ValdaraApplication.getNetworkUtils().postJson(todaySelectUrl, postJson, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getTodaySelect " + response);
                // Replaced with whatever data holds, including null, which removes the
                // chosen-topic row on the rebuild.
                todaySelect = response.optJSONObject("data");
                buildDisplayItems();
            }
        });
    }

    private int getLastDetailId() {
        if(todaySelect == null) {
            return 0;
        }
        JSONArray list = todaySelect.optJSONArray("list");
        if(list == null) {
            return 0;
        }
        // For an empty list the index is -1, which optJSONObject turns into null, so 0 is
        // returned.
        JSONObject lastOne = list.optJSONObject(list.length() - 1);
        if(lastOne == null) {
            return 0;
        }
        // A last entry without a numeric detailId also yields 0.
        return lastOne.optInt("detailId");
    }

    private void loadTopicPlate() {
        String topicPlateUrl = NetworkUtils.storeUrl + "/store/column/topic/plate";
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userToken", CommonUtils.getUserToken());
        postParams.put("columnId", this.columnId);
        JSONObject postJson = new JSONObject(postParams);
        ValdaraApplication.getNetworkUtils().postJson(topicPlateUrl, postJson, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject resultJson = response.optJSONObject("data");
                // A missing data object keeps the previous plates, but the list is still rebuilt.
                if (resultJson != null) {
                    topicPlate = resultJson.optJSONArray("list");
                }
                buildDisplayItems();
            }
        });
    }

    private void loadPintuan() {
        String pintuanUrl = NetworkUtils.storeUrl + "/store/mall/pt/plate";
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("userToken", CommonUtils.getUserToken());
        postParams.put("columnId", this.columnId);
        JSONObject postJson = new JSONObject(postParams);
        ValdaraApplication.getNetworkUtils().postJson(pintuanUrl, postJson, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(logTag, "getPintuan " + response);
                // A null, data-less or list-less answer keeps the previous group-buy items and
                // skips the rebuild.
                if (response == null) {
                    return;
                }
                JSONObject resultJson = response.optJSONObject("data");
                if (resultJson == null) {
                    return;
                }
                JSONArray list = resultJson.optJSONArray("list");
                if (list == null) {
                    return;
                }
                List<AppItem> rawItems = JSON.parseArray(list.toString(), AppItem.class);
                pintuanItems.clear();
                pintuanItems.addAll(rawItems);
                buildDisplayItems();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Takes effect on the adapter immediately, but the loaders read it only on their next call.
     */
    public void setColumnId(int columnId) {
        this.columnId = columnId;
        if (this.adapter != null) {
            this.adapter.setCurrentColumnId(this.columnId);
        }
    }

    /**
     * Read by loadBanners on each refresh.
     */
    public void setTab(String tab) {
        this.tab = tab;
    }

    /**
     * Read only by refreshData, so a change applies from the next refresh on.
     */
    public void setAnnouncementEnabled(boolean announcementEnabled) {
        this.announcementEnabled = announcementEnabled;
    }
}
