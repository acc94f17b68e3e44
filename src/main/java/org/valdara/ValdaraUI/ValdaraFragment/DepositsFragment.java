/*
 * Runs a home screen fragment: a field of collectable task balls, a paged task list, a live
 * ranking with four period tabs, two ad slots, the user's balances, a verification link and an
 * area-selection popup. onCreateView inflates the layout once, binds views and listeners, then
 * loadAll queues separate network requests; their callbacks fill the shared lists and update views
 * as each response arrives. setUserVisibleHint and EventDispatcher or EventBus events start these
 * loads again, gated by the dataLoaded, visibleToUser and sizeReady flags. The float view receives
 * tasks only after a posted size check sets sizeReady. Collecting a ball leads on to refreshed
 * balances and a reloaded task list, and for charmed balls a reallocation two seconds later.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.math.BigDecimal;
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
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AddressEvent;
import org.valdara.ValdaraModel.TaskCollect;
import org.valdara.ValdaraModel.TaskItem;
import org.valdara.ValdaraModel.Weili;
import org.valdara.ValdaraModule.AppTaskAdapter;
import org.valdara.ValdaraModule.RankAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.AddressActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.FeedbackActivity;
import org.valdara.ValdaraUI.ValdaraActivity.HistoryRankActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ImproveValueActivity;
import org.valdara.ValdaraUI.ValdaraActivity.InviteFriendGalleryActivity;
import org.valdara.ValdaraUI.ValdaraActivity.InviteIncomeActivity;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUI.ValdaraActivity.VeeStoreWalletActivity;
import org.valdara.ValdaraUI.ValdaraActivity.WalletItemDetailActivity;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CountDownHelper;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraWidget.FloatView;
import org.valdara.ValdaraWidget.InfoBarView;
import org.valdara.cache.AppCache;

public class DepositsFragment extends BaseFragment {

    /**
     * Used both as the log tag and as the analytics page name, so onPageStart in onResume and
     * onPageEnd in onPause are paired on the same string.
     */
    private String tag = DepositsFragment.class.getSimpleName();
    private MainActivity mainActivity;
    private View rootView;
    private TextView tokenValueView;
    private TextView contributeValueView;
    private RankAdapter rankAdapter;
    private AppTaskAdapter taskAdapter;
    private ImageView sideMenuIcon;
    private ImageView beCompanyImage;
    private List<String> labels = new ArrayList<>();
    /**
     * Backing list handed to RankAdapter. It is cleared and refilled in place and never replaced,
     * so the adapter keeps seeing the same instance. When the user's own entry exists it sits at
     * index 0, ahead of the ranking.
     */
    List<Weili> rankList = new ArrayList<>();
    private List<TaskItem> veeTasks = new ArrayList<>();
    private List<TaskItem> thirdPartyTasks = new ArrayList<>();
    /**
     * Accumulated task-list pages shown by AppTaskAdapter. Its size also sets the next page
     * number, at five items per page.
     */
    List<TaskCollect> collectedTasks = new ArrayList<>();
    List<TaskCollect> collectHistory = new ArrayList<>();
    private LinearLayout getTaskLayout;
    private TextView getMoreView;
    /**
     * Clears collectCooldown when the delayed message queued by collectTask is delivered. It is
     * created in bindViews, on the thread running the fragment's view setup.
     */
    private Handler handler;
    private TextView updateTimeView;
    private TextView personVerifyView;
    private Banner banner;
    /**
     * Replaced as a whole by each top-banner response. The banner click handler indexes into it by
     * position, so its order must match the order of the banner images.
     */
    private List<AdItem> adItems = new ArrayList<>();
    private boolean personVerified;
    private RecyclerView taskRecyclerView;
    private RecyclerView rankRecyclerView;
    private TextView rankDailyView;
    private TextView rankWeekView;
    private TextView rankMonthView;
    private TextView rankAllView;
    private View rankDailyLine;
    private View rankWeekLine;
    private View rankMonthLine;
    private View rankAllLine;
    /**
     * Becomes true once the float view reports a non-zero size. Until then allocation responses
     * still fill the task lists, but nothing is pushed to the float view.
     */
    private boolean sizeReady;
    /**
     * True once a page comes back short or a page request fails. The more button does nothing
     * while it is set, and a page-1 load clears it.
     */
    private boolean noMoreTasks;
    private LinearLayoutManager taskLayoutManager;
    private LinearLayout noDataLayout;
    private FloatView floatView;
    private ImageView historyRankIcon;
    private TextView weiliValueView;
    private InfoBarView infoBar;
    /**
     * While true, showUserInfo leaves the side-menu avatar alone. collectTask sets it for two
     * seconds after a successful collect.
     */
    private boolean collectCooldown;
    private ScrollView scrollerBar;
    private RelativeLayout posContainer;
    private LinearLayout walletLayout;
    private LinearLayout plusMemberLayout;
    private LinearLayout rechargeLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout inviteIncomeLayout;
    private LinearLayout inviteLayout;
    ImageView walletIcon;
    ImageView plusIcon;
    ImageView rechargeIcon;
    ImageView feedbackIcon;
    ImageView inviteIncomeIcon;
    ImageView inviteIcon;
    private ImageView headBgImage;
    /**
     * Area identifiers sent by submitAddress. adCode comes from an AddressEvent and countyId from
     * the city picker; a picker choice clears adCode again.
     */
    private String adCode = null;
    private String countyId = null;
    /**
     * State of the popup's update checkbox, sent as "1" or "0". It starts checked and keeps its
     * value between showings of the popup.
     */
    private boolean updateAddress = true;
    /**
     * Set before a verification web page opens, so that the next onResume queries the verification
     * status once more.
     */
    private boolean returnFromWeb;
    private boolean visibleToUser = false;
    /**
     * Set by loadAll right after it queues its requests, not when they finish. While it is false,
     * becoming visible or a user-loaded event runs loadAll again.
     */
    private boolean dataLoaded = false;
    /**
     * Selected ranking tab: 4 daily, 3 weekly, 2 monthly, 1 overall. The same number is the type
     * query parameter of loadRankList and the suffix of the cache keys.
     */
    private int rankType = 4;
    /**
     * Records that checkAreaPopup wanted the popup while the page was hidden. The next visible
     * setUserVisibleHint shows the popup and clears the flag.
     */
    private boolean popupPending = false;
    /**
     * Three parallel levels for the picker: cities.get(i) lists the cities of provinces.get(i),
     * and districts.get(i).get(j) lists the districts of city j in that province.
     */
    private List<AddressActivity.ShengBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<AddressActivity.Childrens>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AddressActivity.Childrens>>> districts = new ArrayList<>();
    /**
     * Per-tab caches of the ranking and of the user's own entry, keyed "rank" plus the type (e.g.
     * "rank4" for daily). loadRankList fills them; refreshRankTabs reads them to show data before
     * the fresh response arrives.
     */
    HashMap<String, List<Weili>> rankListCache = new HashMap<>();
    HashMap<String, Weili> myRankCache = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every fragment creation. The posted size check in bindViews and the task-list
        // responses set them again later.
        sizeReady = false;
        noMoreTasks = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is built, bound and loaded only on the first call. Later calls return the
        // same rootView, so bindViews, registerListeners and loadAll each run once per fragment
        // instance.
        if (rootView == null) {
            // Adapters, layout managers and intents below use this as their Context, so it must be
            // assigned before bindViews runs.
            mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_deposits, container, false);
            bindViews(rootView);
            registerListeners();
            loadAll();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(tag, " onResume ");
        MobclickAgent.onPageStart(tag); //统计页面
        // load user info
        showUserInfo();

        // MainActivity's refresh flag is consumed only when this page is both marked visible to
        // the user and visible according to BaseFragment. Otherwise the flag stays set for a later
        // resume.
        if (mainActivity.isRefreshHolder() && visibleToUser && isFragmentVisible()) {
            mainActivity.setRefreshHolder(false);
            taskAdapter.notifyDataSetChanged();
        }

        // After coming back from a verification page the status is fetched again. The flag is
        // cleared first, so a later ordinary resume does not repeat the request.
        if (returnFromWeb) {
            returnFromWeb = false;
            checkPersonVerified();
        }
    }

    /**
     * Looks up every view, sizes the header, and wires the click, scroll, banner and tab
     * listeners. It also creates both adapters over the shared lists, so it must run before
     * registerListeners, which attaches a listener to taskAdapter.
     */
    private void bindViews(View view) {
        floatView = view.findViewById(R.id.float_view1);
        ViewGroup.LayoutParams layoutParams = floatView.getLayoutParams(); 
        taskRecyclerView = view.findViewById(R.id.task_recyclerView);
        taskLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        taskRecyclerView.setLayoutManager(taskLayoutManager);
        // Posted so it runs after layout, when the float view has real dimensions. If either
        // dimension is still zero nothing happens here and sizeReady stays false; the !sizeReady
        // check keeps setupLayout to a single call.
        floatView.post(new Runnable() {
            @Override
            public void run() {
                int height = floatView.getHeight();
                int width = floatView.getWidth();
                if (!sizeReady && height > 0 && width > 0) {
                    floatView.setupLayout(width, height);
                    sizeReady = true;
                    loadTaskAllocation();
                }
            }
        });

        view.findViewById(R.id.status_margin).setVisibility(View.GONE);
        headBgImage = view.findViewById(R.id.head_bg);
        ViewGroup.LayoutParams lp = headBgImage.getLayoutParams();
        // The header background is 1.22 times the screen width. On a 1080px-wide screen lp.height
        // becomes (int) 1317.6 = 1317.
        lp.height = (int) ((CommonUtils.getScreenWidth(mainActivity)) * 1.22);
        headBgImage.setLayoutParams(lp);
        walletIcon = view.findViewById(R.id.icon_wallet);
        plusIcon = view.findViewById(R.id.icon_plus);
        rechargeIcon = view.findViewById(R.id.icon_recharge);
        feedbackIcon = view.findViewById(R.id.icon_feedback);
        inviteIncomeIcon = view.findViewById(R.id.icon_invite_incone);
        inviteIcon = view.findViewById(R.id.icon_invite);

        // data load
        taskAdapter = new AppTaskAdapter(collectedTasks, mainActivity);
        // The adapter holds collectedTasks itself, so loadTaskList only changes that list and
        // calls notifyDataSetChanged.
        taskRecyclerView.setAdapter(taskAdapter);

        taskRecyclerView.setNestedScrollingEnabled(false);

        floatView.setOnItemClickListener(new FloatView.ItemClickListener() {
            @Override
            public void onItemClick(TaskItem item, boolean charmed) {
                // A click that resolves to no task is ignored, with no request and no
                // reallocation.
                if (item == null) {
                    return;
                }
                int itemId = item.getId();
                // Every tapped ball sends a collect request. A charmed ball also schedules a new
                // allocation two seconds later through a one-shot CountDownHelper; its onClick
                // callback is left empty.
                collectTask(itemId);
                if (charmed) { // 2秒后重新加载任务分配
                    CountDownHelper countDownHelper = new CountDownHelper(CountDownHelper.MODE_PLAIN);
                    countDownHelper.setOnCountListener(new CountDownHelper.CountListener() {
                        @Override
                        public void onCountComplete() {
                            loadTaskAllocation();
                        }

                        @Override
                        public void onClick(View view, long billingTime) {
                        }
                    });
                    countDownHelper.setTotalMillis(2000L);
                    countDownHelper.restart();
                }
            }
        });

        getTaskLayout = view.findViewById(R.id.get_task);
        getMoreView = view.findViewById(R.id.get_more);
        getMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!noMoreTasks) {
                    // The next page follows from how many items are held, at five per page. With
                    // 10 collected tasks, 10 / 5 + 1 = 3 is requested.
                    int pageNumber = (collectedTasks.size()) / 5 + 1;
                    loadTaskList(pageNumber);
                }
            }
        });
        sideMenuIcon = view.findViewById(R.id.side_menu);

        sideMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showSideLayout();
            }
        });

        tokenValueView = view.findViewById(R.id.deposit_token_value);
        tokenValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, WalletItemDetailActivity.class);
                // The balance extra is added only when a user is cached; otherwise the detail
                // screen is opened without a value extra.
                if (CommonUtils.getCurrentUser() != null) {
                    intent.putExtra("value", CommonUtils.getCurrentUser().getValdaraToken().doubleValue());
                }
                intent.putExtra("name", "微钻");
                intent.putExtra("code", "VEET");
                intent.putExtra("desc", mainActivity.getResources().getString(R.string.token_desc));
                startActivity(intent);
            }
        });

        posContainer = view.findViewById(R.id.pos_container);
        contributeValueView = view.findViewById(R.id.deposit_contribute_value);
        contributeValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, ImproveValueActivity.class));
            }
        });

        personVerifyView = view.findViewById(R.id.person_verify);
        personVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the label checkPersonVerified last set. When it reads as
                // verified, the verified-info page opens; otherwise the verification page opens.
                // Both set returnFromWeb, so the status is fetched again on return.
                if (getString(R.string.person_verify).equals(personVerifyView.getText().toString())) {
                    Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                    String updateUrl = ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken());
                    LogUtils.debug(tag, " url = " + updateUrl);
                    intent.putExtra("url", updateUrl);
                    intent.putExtra("title", getString(R.string.person_verify));
                    returnFromWeb = true;
                    mainActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
                    String url = ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken());
                    LogUtils.debug(tag, " url = " + url);
                    intent.putExtra("url", url);

                    returnFromWeb = true;
                    intent.putExtra("title", getString(R.string.person_no_verify));
                    mainActivity.startActivity(intent);
                }
            }
        });
        updateTimeView = view.findViewById(R.id.update_time);

        walletLayout = view.findViewById(R.id.ly_wallet);
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到钱包
                startActivity(new Intent(mainActivity, VeeStoreWalletActivity.class));
            }
        });
        plusMemberLayout = view.findViewById(R.id.ly_plus_member);
        plusMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, PlusMemberActivity.class));
            }
        });
        inviteLayout = view.findViewById(R.id.ly_invite);
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点，邀请好友数
                HashMap<String, String> inviteClickMap = new HashMap<String, String>();
                // The invite analytics event carries the user token only when a user is cached;
                // otherwise the map is sent empty.
                if (CommonUtils.getCurrentUser() != null) {
                    inviteClickMap.put("user", CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(mainActivity.getApplicationContext(), "inviteClick", inviteClickMap);
                startActivity(new Intent(mainActivity, InviteFriendGalleryActivity.class));
            }
        });
        inviteIncomeLayout = view.findViewById(R.id.ly_invite_income);
        inviteIncomeLayout.setVisibility(View.VISIBLE);

        inviteIncomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, InviteIncomeActivity.class));
            }
        });


        rechargeLayout = view.findViewById(R.id.ly_recharge);
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, RechangeActivity.class));
            }
        });
        feedbackLayout = view.findViewById(R.id.ly_feedback);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到意见反馈
                startActivity(new Intent(mainActivity, FeedbackActivity.class));
            }
        });

        beCompanyImage = view.findViewById(R.id.be_company);
        weiliValueView = view.findViewById(R.id.weili_value);
        historyRankIcon = view.findViewById(R.id.history_rank);
        historyRankIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, HistoryRankActivity.class));
            }
        });
        scrollerBar = view.findViewById(R.id.scroller_bar);

        // View scroll-change listeners exist only from API 23. On older devices the history icon
        // keeps the visibility it has in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollerBar.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // getLocalVisibleRect returns true while any part of the ranking list is on
                    // screen, so the history-ranking icon is shown only then.
                    Rect scrollBounds = new Rect();
                    if (rankRecyclerView.getLocalVisibleRect(scrollBounds)) {
                        historyRankIcon.setVisibility(View.VISIBLE);
                    } else {
                        historyRankIcon.setVisibility(View.GONE);
                    }
                }
            });
        }

        rankRecyclerView = view.findViewById(R.id.rank_recyclerView);
        LinearLayoutManager rankLayoutManager = new LinearLayoutManager(mainActivity);
        rankRecyclerView.setLayoutManager(rankLayoutManager);
        rankAdapter = new RankAdapter(mainActivity, rankList);
        rankRecyclerView.setAdapter(rankAdapter);
        rankRecyclerView.setNestedScrollingEnabled(false);

        // The handler does not check the message's what value, so any message it receives ends the
        // cooldown. collectTask sends what 0 after 2000 ms.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                collectCooldown = false;
            }
        };

        banner = view.findViewById(R.id.banner);

        //设置轮播时间
        banner.setDelayTime(2000);
        //设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(true);
        //设置指示器位置
        banner.setIndicatorGravity(6);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Ignores clicks on a position the current list cannot serve, for example after a
                // shorter response has replaced adItems.
                if (adItems == null || adItems.size() <= 0 || position >= adItems.size() || position < 0) {
                    return;
                }
                AdItem item = adItems.get(position);
                if (item == null) {
                    return;
                }

                Intent intent = new Intent();
                // Content types map to destinations: 2 and 12 open the in-app browser with the
                // ad's app data, 1 the app detail, 3 Plus membership, 4 recharge, 5 album detail,
                // 6 a web view, 8 and 9 the app list with the type, and 11 the city partner page.
                // Any other type launches nothing.
                if (item.getContentType() == 2 || item.getContentType() == 12) {
                    intent.setClass(mainActivity, BrowserActivity.class);
                    intent.putExtra("id", item.getStoreApplicationId());
                    intent.putExtra("url", item.getExternalLink());
                    intent.putExtra("title", item.getAdName());
                    intent.putExtra("icon", item.getAdLogo());
                    intent.putExtra("type", "WEB_APP");
                    intent.putExtra("packageName", item.getBundleId());
                    intent.putExtra("kernel", item.getAdKernelDesc());
                    intent.putExtra("desc", item.getAdKernelDesc());
                    intent.putExtra("contentType", item.getContentType());

                    // The tokenUrl extra is added only when the ad carries a non-empty value.
                    String tokenUrl = item.getTokenUrl();
                    if (!TextUtils.isEmpty(tokenUrl)) {
                        intent.putExtra("tokenUrl", tokenUrl);
                    }
                } else if (item.getContentType() == 1) {
                    intent.setClass(mainActivity, AppDetailActivity.class);
                    if (item.getApplication() != null) {
                        intent.putExtra("appitem", item.getApplication());
                    }
                } else if (item.getContentType() == 3) {
                    intent.setClass(mainActivity, PlusMemberActivity.class);
                } else if (item.getContentType() == 4) {
                    intent.setClass(mainActivity, RechangeActivity.class);
                } else if (item.getContentType() == 5) {
                    intent.setClass(mainActivity, AlbumDetailActivity.class);
                    intent.putExtra("id", item.getStoreApplicationId());
                } else if (item.getContentType() == 6) {
                    String tokenUrl = item.getTokenUrl();
                    intent.setClass(mainActivity, AgentWebViewActivity.class);
                    intent.putExtra("url", item.getExternalLink());
                    if (!TextUtils.isEmpty(tokenUrl)) {
                        intent.putExtra("tokenUrl", tokenUrl);
                    }
                } else if (item.getContentType() == 8 || item.getContentType() == 9) {
                    intent.setClass(mainActivity, AppActivity.class);
                    intent.putExtra("type", item.getContentType());
                } else if (item.getContentType() == 11) {
                    intent.setClass(mainActivity, CityParnterActivity.class);
                    intent.putExtra("url", item.getExternalLink());
                } else {
                    return;
                }
                mainActivity.startActivity(intent);
            }
        });

        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Banner paths are the URL strings gathered in loadTopBanner, hence the cast to
                // String.
                Glide.with(context).load((String) path).into(imageView);
            }
        });

        rankDailyView = view.findViewById(R.id.rank_daily);
        // Each tab click only sets rankType; refreshRankTabs then redraws the highlight, the value
        // label and the list from cache and server.
        rankDailyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankType = 4;
                refreshRankTabs();
            }
        });
        rankWeekView = view.findViewById(R.id.rank_week);
        rankWeekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankType = 3;
                refreshRankTabs();
            }
        });
        rankMonthView = view.findViewById(R.id.rank_month);
        rankMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankType = 2;
                refreshRankTabs();
            }
        });
        rankAllView = view.findViewById(R.id.rank_all);
        rankAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankType = 1;
                refreshRankTabs();
            }
        });

        rankDailyLine = view.findViewById(R.id.line_daily);
        rankWeekLine = view.findViewById(R.id.line_week);
        rankMonthLine = view.findViewById(R.id.line_month);
        rankAllLine = view.findViewById(R.id.line_all);

        noDataLayout = view.findViewById(R.id.ly_no_data);

        // line bar
        infoBar = view.findViewById(R.id.info_bar);
        infoBar.refresh();
    }


    /**
     * 注册事件监听者
     */
    private void registerListeners() {
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int event, int arg0, int arg1, Object object) {
                showUserInfo();
                // Finishes a deferred start: if loadAll returned early, for a guest token or a
                // missing activity, and the page is showing, loading is tried again together with
                // the allocation.
                if (dataLoaded == false && visibleToUser) {
                    loadAll();
                    loadTaskAllocation();
                }
            }

            @Override
            public void onReceive(Message message) {

            }
        });

        EventDispatcher.register(EventDispatcher.MSG_MISSION_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int event, int arg0, int arg1, Object object) {
                LogUtils.info(tag, "receive task complete");
                // A finished mission makes the task list start again from page 1.
                loadTaskList(1);
            }

            @Override
            public void onReceive(Message message) {

            }
        });

        taskAdapter.setCompleteListener(new AppTaskAdapter.CompleteListener() {
            @Override
            public void onCompleted() {
                // Completing a task from the list reloads page 1 and refreshes the token and
                // contribution balances.
                loadTaskList(1);
                CommonUtils.refreshTokenAndContribution();
            }
        });

        EventBus.getDefault().register(this);
    }

    /////////加载数据//////////

    /**
     * 统一资源加载的方法入口
     */
    private void loadAll() {
        // Nothing loads for the guest token or before the activity is known. dataLoaded then stays
        // false, so a later visibility change or user-loaded event tries again.
        if(mainActivity == null || CommonUtils.guestUserId.equals(CommonUtils.getUserToken())) {
            return;
        }

        // 加载背景
        loadMiningImages();
        loadTaskList(1);
        // refreshRankTabs requests the selected tab, daily (4) by default, and the three calls
        // below request types 1 to 3. With the default tab, every ranking cache is filled once.
        refreshRankTabs();

        loadRankList(1);
        loadRankList(2);
        loadRankList(3);
        loadTopBanner();
        loadSideAd();
        checkPersonVerified();
        // Marked right after the requests are queued and before any response, so a second visible
        // showing takes the refresh path in setUserVisibleHint.
        dataLoaded = true;
        checkAreaPopup();
    }

    /**
     * Asks the server whether the area popup is due. A data value of 1 shows it at once when the
     * page is visible; otherwise popupPending holds it until the next visible showing. Any other
     * value does nothing.
     */
    private void checkAreaPopup() {
        String checkUrl = NetworkUtils.userUrl + "/user/area-envelope/check-popup";
        HashMap<String, Object> args = new HashMap<>();
        args.put("userToken", CommonUtils.getUserToken());
        JSONObject body = new JSONObject(args);
        ValdaraApplication.getNetworkUtils().postJson(checkUrl, body, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int show = response.optInt("data");
                if(show == 1) {
                    if(visibleToUser) {
                        showAreaPopup();
                    } else {
                        popupPending = true;
                    }
                }
            }
        });
    }

    /**
     * Receives every EventBus post. Integers pick an action (4 claims the login reward, 5 reloads
     * the allocation, any other integer is ignored), and an AddressEvent fills the area popup.
     */
    @Subscribe
    public void onCommonEvent(Object messageEvent) {
        if(messageEvent instanceof Integer) {
            int eventType = (int) messageEvent;
            if(4 == eventType) {
                claimLoginReward();
            } else if(5 == eventType) {
                loadTaskAllocation();
            }
        } else if(messageEvent instanceof AddressEvent) {
            // Shows the located area, keeps its adcode for submitAddress, and switches the popup
            // to its confirm view by showing locate_ly and hiding cancel and bg_layout.
            AddressEvent event = (AddressEvent) messageEvent;
            TextView area = posContainer.findViewById(R.id.area);
            area.setText(event.provice + " " +event.district);
            this.adCode = event.adcode;
            posContainer.findViewById(R.id.locate_ly).setVisibility(View.VISIBLE);
            posContainer.findViewById(R.id.cancel).setVisibility(View.GONE);
            posContainer.findViewById(R.id.bg_layout).setVisibility(View.GONE);

            posContainer.findViewById(R.id.final_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitAddress();
                }
            });
            posContainer.findViewById(R.id.switch_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundled city data is parsed before the picker opens, because the picker
                    // reads the three lists directly.
                    loadCityData();
                    showCityPicker();
                }
            });

        }
    }

    /**
     * Sends the chosen area with only the identifiers that are set. After a picker choice adCode
     * is null, so only countyId goes out; an AddressEvent sets adCode without clearing an earlier
     * countyId. The popup is hidden in the response callback.
     */
    private void submitAddress() {
        String url = NetworkUtils.userUrl + "/user/area-envelope/update-address";
        HashMap<String, Object> args = new HashMap<>();
        args.put("userToken", CommonUtils.getUserToken());
        if(!TextUtils.isEmpty(adCode)) {
            args.put("adcode", adCode);
        }
        if(!TextUtils.isEmpty(countyId)) {
            args.put("countyId", countyId);
        }
        args.put("update", updateAddress ? "1" :"0");
        JSONObject jsonObject = new JSONObject(args);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                posContainer.setVisibility(View.GONE);
            }
        });
    }

    private void loadTaskList(final int pageNumber) {
        // Page 1 always starts over: paging is re-enabled here and the list is emptied when its
        // response arrives. The task list asks for five items per page.
        if (pageNumber == 1) {
            noMoreTasks = false;
        }
        String taskListUrl = ValdaraApplication.getNetworkUtils().getTaskListUrl(-1, CommonUtils.getUserToken(), pageNumber, 5);
        LogUtils.info(tag, "get task item url " + taskListUrl);
        LogUtils.info(tag, "load page " + pageNumber);
        ValdaraArrayRequest myArrayRequest = new ValdaraArrayRequest(Request.Method.GET, taskListUrl, new Response
                .Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // fastjson maps the array into TaskCollect objects, which are appended after any
                // earlier pages that are kept.
                List<TaskCollect> currentCollcets = JSON.parseArray(response.toString(), TaskCollect.class);
                // A page shorter than five items ends paging. A failed request also sets
                // noMoreTasks further down, so "more" stays inert until the next page-1 load.
                if (currentCollcets.size() < 5) {
                    noMoreTasks = true;
                }
                if (pageNumber == 1) {
                    collectedTasks.clear();
                }
                collectedTasks.addAll(currentCollcets);


                // Three outcomes. No tasks at all shows the get-task prompt and hides the button.
                // Tasks but no further pages shows the button with no_more. Otherwise the button
                // offers to load more. For example, a page-1 response of 3 items shows 3 tasks
                // with no_more.
                if (noMoreTasks) {
                    // 首次无数据
                    if (collectedTasks.size() <= 0) {
                        getTaskLayout.setVisibility(View.VISIBLE);
                        getMoreView.setVisibility(View.GONE);
                    } else {
                        getTaskLayout.setVisibility(View.GONE);
                        getMoreView.setVisibility(View.VISIBLE);
                        getMoreView.setText(R.string.no_more);
                    }
                } else {
                    getTaskLayout.setVisibility(View.GONE);
                    getMoreView.setVisibility(View.VISIBLE);
                    getMoreView.setText(R.string.check_more);
                }
                taskAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                noMoreTasks = true;
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(myArrayRequest);
    }

    // 加载首页横幅的广告
    private void loadTopBanner() {
        // AD_004_1 is the slot code for the top banner; loadSideAd sends AD_004_2 to the same
        // endpoint.
        String requestBody = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "AD_004_1");
        LogUtils.debug(tag, "app ad info = " + requestBody.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest adRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, requestBody, new Response
                .Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                adItems = JSON.parseArray(response.toString(), AdItem.class);

                // 所有图片和标题的合集
                List<String> allImages = new ArrayList<>();
                List<String> allImageTitles = new ArrayList<>();

                // An empty or missing response leaves the banner unchanged; it is made visible and
                // started only when there are items.
                if (adItems != null && adItems.size() > 0) {
                    banner.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    // Keeps a 5:2 ratio on the screen width minus 10dp. On a 1080px screen where
                    // 10dp is 30px, the width is 1050 and the height is 1050 * 2 / 5 = 420.
                    int width = CommonUtils.getScreenWidth(mainActivity) - CommonUtils.dpToPx(mainActivity, 10.0F);
                    int height = width * 2 / 5;
                    layoutParams.height = height;
                    banner.setLayoutParams(layoutParams);

                    // Images and titles are gathered in adItems order, so a banner click position
                    // indexes the matching item.
                    for (AdItem item : adItems) {
                        allImages.add(item.getBannerUrl());
                        allImageTitles.add(item.getAdName());
                    }
                    banner.setImages(allImages);
                    banner.setBannerTitles(allImageTitles);
                    banner.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(error != null) {
                    LogUtils.error(tag, "error = " + error.toString());
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(adRequest);
    }

    // 加载侧边矩形广告
    private void loadSideAd() {
        String requestBody = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "AD_004_2");
        LogUtils.debug(tag, "app ad info = " + requestBody.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest adRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, requestBody, new Response
                .Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Only the first ad of the side slot is used. Its click mapping matches the
                // banner's, except that only type 2 opens the browser (12 falls to the no-action
                // branch) and no contentType extra is added.
                List<AdItem> allAds = JSON.parseArray(response.toString(), AdItem.class);
                if(allAds == null || allAds.size() <= 0) {
                    return;
                }

                final AdItem ad = allAds.get(0);
                if(ad == null) {
                    return;
                }
                // The side image becomes visible only once an ad exists, and its click handler
                // captures that ad.
                beCompanyImage.setVisibility(View.VISIBLE);
                CommonUtils.loadImage(mainActivity, beCompanyImage, ad.getBannerUrl(), 0);
                beCompanyImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        if (ad.getContentType() == 2) {
                            intent.setClass(mainActivity, BrowserActivity.class);
                            intent.putExtra("id", ad.getStoreApplicationId());
                            intent.putExtra("url", ad.getExternalLink());
                            intent.putExtra("title", ad.getAdName());
                            intent.putExtra("icon", ad.getAdLogo());
                            intent.putExtra("type", "WEB_APP");
                            intent.putExtra("packageName", ad.getBundleId());
                            intent.putExtra("kernel", ad.getAdKernelDesc());
                            intent.putExtra("desc", ad.getAdKernelDesc());


                            String tokenUrl = ad.getTokenUrl();
                            if (!TextUtils.isEmpty(tokenUrl)) {
                                intent.putExtra("tokenUrl", tokenUrl);
                            }

                        } else if (ad.getContentType() == 1) {
                            intent.setClass(mainActivity, AppDetailActivity.class);
                            if (ad.getApplication() != null) {
                                intent.putExtra("appitem", ad.getApplication());
                            }
                        } else if (ad.getContentType() == 3) {
                            intent.setClass(mainActivity, PlusMemberActivity.class);
                        } else if (ad.getContentType() == 4) {
                            intent.setClass(mainActivity, RechangeActivity.class);
                        } else if (ad.getContentType() == 5) {
                            intent.setClass(mainActivity, AlbumDetailActivity.class);
                            intent.putExtra("id", ad.getStoreApplicationId());
                        } else if (ad.getContentType() == 6) {
                            String tokenUrl = ad.getTokenUrl();
                            intent.setClass(mainActivity, AgentWebViewActivity.class);
                            intent.putExtra("url", ad.getExternalLink());
                            if (!TextUtils.isEmpty(tokenUrl)) {
                                intent.putExtra("tokenUrl", tokenUrl);
                            }
                        } else if (ad.getContentType() == 8 || ad.getContentType() == 9) {
                            intent.setClass(mainActivity, AppActivity.class);
                            intent.putExtra("type", ad.getContentType());
                        } else if (ad.getContentType() == 11) {
                            intent.setClass(mainActivity, CityParnterActivity.class);
                            intent.putExtra("url", ad.getExternalLink());
                        } else {
                            return;
                        }
                        mainActivity.startActivity(intent);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if(error != null) {
                    LogUtils.error(tag, "error = " + error.toString());
                }
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(adRequest);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (floatView != null) {
            // Ball shaking follows visibility. An empty float view fetches an allocation only once
            // it has been sized.
            floatView.setShaking(isVisibleToUser);
            if (floatView.isEmpty() && sizeReady) {
                loadTaskAllocation();
            }
        }
        LogUtils.info(tag, "isVisibleToUser " + isVisibleToUser);
        // Stored after the float view block, so the loadAll and refresh branches below already see
        // the new value.
        this.visibleToUser = isVisibleToUser;

        // The first visible showing runs the full load. Later showings reload the mining images,
        // task page 1, the allocation and the balances, and also claim the login reward when no
        // balls are on screen.
        if(!dataLoaded && visibleToUser) {
            loadAll();
        } else {
            if(visibleToUser) {
                if(floatView != null && floatView.isEmpty()) {
                    claimLoginReward();
                }
                loadMiningImages();
                loadTaskList(1);
                loadTaskAllocation();
                CommonUtils.refreshTokenAndContribution();
            }

        }

        // A popup held back by checkAreaPopup is shown on the next visible showing once the
        // activity is known; without the activity the flag stays set.
        if(isVisibleToUser && popupPending) {
            if(mainActivity != null) {
                showAreaPopup();
                popupPending = false;
            }
        }
    }

    /**
     * Shows the area popup and wires its buttons again on each opening. The empty listener on the
     * container makes it clickable, so taps on the overlay are consumed and do not reach the views
     * beneath.
     */
    private void showAreaPopup() {
        if(posContainer != null) {
            posContainer.setVisibility(View.VISIBLE);
            posContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            posContainer.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posContainer.setVisibility(View.GONE);
                }
            });
            posContainer.findViewById(R.id.another_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posContainer.setVisibility(View.GONE);
                }
            });
            posContainer.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm posts integer 14 on EventBus. onCommonEvent in this class acts only
                    // on 4 and 5, so this post changes nothing here.
                    EventBus.getDefault().post(14);
                }
            });
            posContainer.findViewById(R.id.update_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the checkbox state and swaps the background between
                    // check_yellow and checkbox_empty to match.
                    updateAddress = !updateAddress;
                    if(updateAddress) {
                        posContainer.findViewById(R.id.update_info).setBackground(mainActivity.getDrawable(R.drawable.check_yellow));
                    } else {
                        posContainer.findViewById(R.id.update_info).setBackground(mainActivity.getDrawable(R.drawable.checkbox_empty));
                    }
                }
            });
            // On opening, the background shows the state kept from previous showings.
            if(updateAddress) {
                posContainer.findViewById(R.id.update_info).setBackground(mainActivity.getDrawable(R.drawable.check_yellow));
            } else {
                posContainer.findViewById(R.id.update_info).setBackground(mainActivity.getDrawable(R.drawable.checkbox_empty));
            }
        }
    }

    /**
     * Reports a Login_Day behaviour with the user token and device IMEI. Any successful response,
     * whatever its content, triggers loadTaskAllocation; errors are only logged.
     */
    private void claimLoginReward() {
        String requestBody = ValdaraApplication.getNetworkUtils().buildBehaviorBody(CommonUtils.getUserToken(), CommonUtils.getImei
                (ValdaraApplication.getInstance()), "Login_Day", null);
        LogUtils.info(tag, "get LoginReward body " + requestBody);
        ValdaraObjectRequest objectRequest = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.loginBehaviorUrl,
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(tag, "onResponse " + response.toString());
                loadTaskAllocation();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(tag, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(objectRequest);
    }

    // 显示用户信息数据
    private void showUserInfo() {
        LogUtils.info(tag, "showUserInfo");
        String contributionStr;
        String tokenStr;
        // Uses the cached user when both it and the activity are present; otherwise both labels
        // show zero.
        if (CommonUtils.getCurrentUser() != null && mainActivity != null) {
            // fromHtml parses the markup and toString keeps only the characters, so the view gets
            // plain text: the label, a space, then the value.
            contributionStr = Html.fromHtml("<font color='#333333'>" + mainActivity.getResources().getString(R.string
                    .zone_valdara_value) + "</font> " + CommonUtils.getCurrentUser().getContributionValue()).toString();

            // A missing token balance counts as zero.
            BigDecimal decimal = CommonUtils.getCurrentUser().getValdaraToken() == null ? new BigDecimal("0") : CommonUtils.getCurrentUser
                    ().getValdaraToken();
            // setScale(4, ROUND_DOWN) followed by longValue drops the whole fraction, so a token
            // balance of 12.98765 is shown as 12.
            tokenStr = Html.fromHtml("<font color='#333333'>" + mainActivity.getResources().getString(R.string.zone_token) + "</font>  " +
                    decimal.setScale(4, BigDecimal.ROUND_DOWN).longValue()).toString();


            // The avatar is not reloaded while the post-collect cooldown is active.
            if(!collectCooldown) {
                CommonUtils.loadCircleImage(mainActivity.getApplicationContext(), sideMenuIcon, CommonUtils.getCurrentUser()
                        .getHeaderPic());
            }
        } else {
            contributionStr = Html.fromHtml("<font color='#333333'>" + mainActivity.getResources().getString(R.string
                    .zone_valdara_value) + "</font> 0").toString();
            tokenStr = Html.fromHtml("<font color='#333333'>" + mainActivity.getResources().getString(R.string.zone_token) + "</font>  " +
                    "0.0").toString();
        }


        // Padding spaces are part of the text on both sides of each label.
        tokenValueView.setText("   " + tokenStr + "  ");
        contributeValueView.setText("  " + contributionStr + "   ");
    }


    @Override
    public void onDestroy() {
        // Removes both event registrations made in registerListeners, so no further callbacks
        // reach this fragment.
        super.onDestroy();
        EventDispatcher.unRegister(this);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    /////////////tab切换逻辑//////////

    private void refreshRankTabs() {
        // Resets all four tab styles, highlights the tab and value label for rankType, shows
        // cached data for that tab at once, and always asks the server for fresh data. The no-data
        // view is shown here only when a cache exists and yields nothing; otherwise loadRankList
        // decides.
        noDataLayout.setVisibility(View.GONE);

        rankDailyView.setTextColor(Color.parseColor("#333333"));
        rankWeekView.setTextColor(Color.parseColor("#333333"));
        rankMonthView.setTextColor(Color.parseColor("#333333"));
        rankAllView.setTextColor(Color.parseColor("#333333"));
        rankDailyLine.setVisibility(View.INVISIBLE);
        rankWeekLine.setVisibility(View.INVISIBLE);
        rankMonthLine.setVisibility(View.INVISIBLE);
        rankAllLine.setVisibility(View.INVISIBLE);

        if (rankType == 4) {
            rankDailyView.setTextColor(Color.parseColor("#2186FC"));
            rankDailyLine.setVisibility(View.VISIBLE);
            weiliValueView.setText("日新增微力");
        } else if (rankType == 3) {
            rankWeekView.setTextColor(Color.parseColor("#2186FC"));
            rankWeekLine.setVisibility(View.VISIBLE);
            weiliValueView.setText("周新增微力");
        } else if (rankType == 2) {
            rankMonthView.setTextColor(Color.parseColor("#2186FC"));
            rankMonthLine.setVisibility(View.VISIBLE);
            weiliValueView.setText("月新增微力");
        } else if(rankType == 1) {
            rankAllView.setTextColor(Color.parseColor("#2186FC"));
            rankAllLine.setVisibility(View.VISIBLE);
            weiliValueView.setText("总微力");
        }
        rankList.clear();
        // For the daily tab this reads key "rank4". The cached own entry goes first, then the
        // cached ranking.
        final List<Weili> rankListTemp = rankListCache.get("rank"+rankType);
        if (rankListTemp != null) {
            Weili rank = myRankCache.get("rank"+rankType);
            if (rank != null) {
                rankList.add(rank);
            }
            rankList.addAll(rankListTemp);

            rankAdapter.notifyDataSetChanged();
            if(rankList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            loadRankList(rankType);   // 向服务器请求这些数据的更新
        } else {
            rankAdapter.notifyDataSetChanged();
            loadRankList(rankType);
        }
    }

    /**
     * Fetches one ranking type and updates both caches. The visible list is rebuilt only if this
     * type is still the selected tab, so responses for other tabs, or for a tab the user has left,
     * only fill the caches.
     */
    private void loadRankList(final int rank_type) {
        String url = NetworkUtils.userUrl + "/user/integral/contribution/ranking-realtime?type=" + rank_type +  "&userToken="+ CommonUtils.getUserToken();
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Without a data object nothing changes, and both caches keep their previous
                // values.
                if(data == null) {
                    return;
                }
                JSONObject myself = data.optJSONObject("myself");
                // The own entry is built only when both myself and its property object exist;
                // otherwise the previously cached own entry stays.
                if(myself != null) {
                    JSONObject property = myself.optJSONObject("property");
                    if(property != null) {
                        // 获取个人信息
                        Weili  weili = new Weili();
                        weili.setHeaderPic(property.optString("headerPic"));
                        weili.setUserToken(property.optString("userToken"));
                        weili.setNickName(property.optString("nickName"));
                        weili.setPhoneNumber(property.optString("telephone"));
                        weili.setRankIndex(myself.optInt("rank"));
                        weili.setValue(myself.optInt("value"));
                        weili.setMemberStatus(property.optInt("memberStatus"));
                        weili.setVertify(property.optInt("vertify"));
                        weili.setSteward(property.optInt("steward"));
                        myRankCache.put("rank" + rank_type, weili);
                    }
                }
                // The lucky-star object is marked with history false before it is attached to the
                // matching ranking entry.
                JSONObject luckyStar = data.optJSONObject("luckyStar");
                String luckyUserToken = null;
                if(luckyStar != null) {
                    luckyUserToken = luckyStar.optString("userToken");
                    try {
                        luckyStar.put("history", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray rankingList = data.optJSONArray("rankingList");
                if(rankingList != null) {
                    List<Weili> listTemp = JSON.parseArray(rankingList.toString(), Weili.class);
                    rankListCache.put("rank" + rank_type, listTemp);
                    if(listTemp != null) {
                        // Rank numbers are assigned from list position, starting at 1,
                        // replacing whatever the parsed items carried, before the list is cached
                        // or shown. The lucky-star object is attached only to the entry whose
                        // user token matches, and only when that token is non-empty.
                        for(int i = 0; i < listTemp.size(); i++) {
                            Weili item = listTemp.get(i);
                            item.setRankIndex(i + 1);
                            if(!TextUtils.isEmpty(luckyUserToken) && luckyUserToken.equals(item.getUserToken())) {
                                item.setLuckStar(luckyStar);
                            }
                        }
                    }
                    if(rank_type == rankType) {
                        rankList.clear();
                        Weili weili = myRankCache.get("rank" + rank_type);
                        if (weili != null) {
                            rankList.add(weili);
                        }
                        if(listTemp != null && listTemp.size() > 0) {
                            rankList.addAll(listTemp);
                        }
                        rankAdapter.notifyDataSetChanged();
                        if(rankList.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests balls for the float view, adding longitude and latitude only when AppCache holds a
     * location. Both task lists are cleared and refilled on every response. The float view gets
     * them only once sizeReady is set; until then setUserVisibleHint or the posted size check asks
     * again.
     */
    private void loadTaskAllocation() {
        String url = NetworkUtils.userUrl + "/task/allocation";
        HashMap<String, Object> args = new HashMap<>();
        args.put("userToken", CommonUtils.getUserToken());
        if(AppCache.location != null) {
            args.put("longitude", "" + AppCache.location.getLongitude());
            args.put("latitude", "" + AppCache.location.getLatitude());
        }

        JSONObject body = new JSONObject(args);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, body, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(response == null) {
                    return;
                }
                JSONArray vees = response.optJSONArray("vee");
                JSONArray thirds = response.optJSONArray("thirdparty");

                veeTasks.clear();
                thirdPartyTasks.clear();
                if(vees != null && vees.length() > 0) {
                    List<TaskItem> vee = JSON.parseArray(vees.toString(), TaskItem.class);
                    veeTasks.addAll(vee);
                }
                if(thirds != null && thirds.length() > 0) {
                    List<TaskItem> third = JSON.parseArray(thirds.toString(), TaskItem.class);
                    thirdPartyTasks.addAll(third);
                }
                if(sizeReady) {
                    // taskItems is the veeTasks list itself, so third-party tasks are appended to
                    // veeTasks and the float view gets vee tasks first, then third-party ones. The
                    // clear at the start of the next response resets both lists.
                    List<TaskItem> taskItems = veeTasks;
                    taskItems.addAll(thirdPartyTasks);
                    LogUtils.info(tag, "taskList " + taskItems);
                    floatView.setList(taskItems);
                }

            }
        });
    }

    /**
     * A cached verified user gets the verified label without a request. Otherwise the server's
     * answer sets the label, which the verify click handler later reads to pick its page, and a
     * non-empty name is cached under actualname.
     */
    private void checkPersonVerified() {
        if(CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getVertify()) {
            personVerifyView.setText(R.string.person_verify);
            return;
        }
        String url = ValdaraApplication.getNetworkUtils().buildPersonVerifyUrl(CommonUtils.getUserToken());
        LogUtils.info(tag, "getPersonVerified url " + url);
        ValdaraObjectRequest verifyRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(tag, " getPersonVerified = " + response.toString());
                personVerified = response.optBoolean("vertify");
                if(personVerified) {
                    personVerifyView.setText(R.string.person_verify);
                    String name = response.optString("name");
                    if(!TextUtils.isEmpty(name)) {
                        ValdaraApplication.getCacheManager().putString("actualname", name);
                    }
                } else {
                    personVerifyView.setText(R.string.person_no_verify);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(tag, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(verifyRequest);
    }


    // 用于拉起微信小程序
    public static void launchMiniProgram(String userName, String path) {
        // Static helper that asks the WeChat SDK to open a mini program by its id (userName) and
        // page path. It registers the app before each request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(ValdaraApplication.getInstance(), "WX_APP_ID_PLACEHOLDER");


        String miniAppId = "WX_APP_ID_PLACEHOLDER";
        api.registerApp(miniAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;  //拉起小程序页面的可带参路径，不填默认拉起主页面
        req.miniprogramType = 0;
        api.sendReq(req);
    }


    /**
     * Parses the bundled citys.json with Gson and fills the picker's parallel lists, adding one
     * cities entry and one districts entry per province, in province order.
     */
    private void loadCityData() {
        String city = AddressActivity.getJson(mainActivity, "citys.json");

        Gson gson = new Gson();
        provinces = gson.fromJson(city, new TypeToken<List<AddressActivity.ShengBean>>() {
        }.getType());

        for (int i = 0; i < provinces.size(); i++) {
            //第二级
            ArrayList<AddressActivity.Childrens> shi1 = new ArrayList<>();
            ArrayList<ArrayList<AddressActivity.Childrens>> qu1 = new ArrayList<>();
            for (int j = 0; j < provinces.get(i).getChildrens().size(); j++) {
                shi1.add(provinces.get(i).getChildrens().get(j));
                //添加第三级
                ArrayList<AddressActivity.Childrens> qu2 = new ArrayList<>();
                // A city with no districts gets a single placeholder with id -1 and an empty name,
                // so the third column always has a row; choosing it sends countyId "-1".
                if (provinces.get(i).getChildrens().get(j).getChildrens() == null || provinces.get(i).getChildrens().get(j).getChildrens().size() == 0) {
                    AddressActivity.Childrens cl = new AddressActivity.Childrens();
                    cl.setId(-1);
                    cl.setName("");
                    cl.setChildrens(null);
                    qu2.add(cl);
                } else {
                    qu2.addAll(provinces.get(i).getChildrens().get(j).getChildrens());
                }
                qu1.add(qu2);
            }
            cities.add(shi1);
            districts.add(qu1);
        }
    }
    /**
     * Three-level picker over provinces, cities and districts. The three selected indices are read
     * straight from those lists, so the lists must stay aligned with each other.
     */
    private void showCityPicker() {
        OptionsPickerView pvOptions;
        pvOptions = new OptionsPickerBuilder(mainActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String textSheng = provinces.get(options1).getName();    //省份
                String textShi = cities.get(options1).get(options2).getName();    //城市

                String textQu = districts.get(options1).get(options2).get(options3).getName();   //区县
                // The names are joined with no separator and replace the area text. countyId takes
                // the district id as text, and adCode is cleared, so submitAddress sends only the
                // county.
                String address = textSheng + textShi + textQu;   //获取地址存入address(详细地址)
                countyId = "" + districts.get(options1).get(options2).get(options3).getId();
                ((TextView) posContainer.findViewById(R.id.area)).setText(address);
                adCode = null;
                if(TextUtils.isEmpty(address)) {
                }
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(provinces, cities, districts); //三级选择器
        pvOptions.show();
    }

    /**
     * Reports a collected ball with a PUT. Only a data value of 0 counts as success: it refreshes
     * balances, reloads task page 1, plays the reward sound and starts the two-second avatar
     * cooldown. Other values do nothing; a missing data field makes getInt throw, and the catch
     * logs it.
     */
    private void collectTask(int itemId) {
        String userToken = CommonUtils.getUserToken();
        String collectUrl = ValdaraApplication.getNetworkUtils().getCollectTaskUrl(itemId, userToken, 0, 0);
        LogUtils.info(tag, " notify Task collected " + collectUrl);
        ValdaraObjectRequest collectRequest = new ValdaraObjectRequest(Request.Method.PUT, collectUrl, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("data");
                    LogUtils.info(tag, "response " + response.toString());
                    if (status == 0) {
                        LogUtils.info(tag, "status Code " + status);
                        CommonUtils.refreshTokenAndContribution();
                        loadTaskList(1);
                        CommonUtils.playRewardSound();
                        // 2秒内不刷新侧边头像
                        collectCooldown = true;
                        // Earlier pending messages are removed first, so back-to-back collects
                        // leave one message, and the cooldown ends 2000 ms after the latest
                        // collect.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 2000L);
                    }
                } catch (Exception e) {
                    LogUtils.info(tag, "request exception");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(tag, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(collectRequest);
    }

    /**
     * Last applied mining step. Starting at -1 means the first response applies its images unless
     * it also reports step -1.
     */
    private int miningStep = -1;
    private void loadMiningImages() {
        String url = NetworkUtils.userUrl + "/task/mining/images?userToken=" + CommonUtils.getUserToken();
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if(data == null) {
                    return;
                }
                int step = data.optInt("step");
                // A repeated step skips all image loading, so visibility changes with an unchanged
                // step do not reload the images.
                if(miningStep == step) {
                    return;
                }
                miningStep = step;
                // 背景图
                String wbBackgroudImage = data.optString("wbBackgroudImage");
                // 采集球背景
                String wbCollectionBall = data.optString("wbCollectionBall");
                // 钱包图标
                String walletBall = data.optString("wbActionBallWallet");
                // plus图标
                String plusBall = data.optString("wbActionBallPlus");
                String weiqueBall = data.optString("wbActionBallWeiPiao");
                // 意见反馈
                String feedbackBall = data.optString("wbActionBallFeedback");
                //奖励图标
                String rewardBall = data.optString("wbActionBallReward");
                // 邀请图标
                String inviteBall = data.optString("wbActionBallInvite");

                // Server images go to the header and six shortcut icons. wbActionBallWeiPiao is
                // paired with the recharge icon and wbActionBallReward with the invite-income
                // icon.
                CommonUtils.loadImage(mainActivity, headBgImage, wbBackgroudImage, R.drawable.deposits_background);
                CommonUtils.loadImage(mainActivity, walletIcon, walletBall, 0);
                CommonUtils.loadImage(mainActivity, plusIcon, plusBall, 0);
                CommonUtils.loadImage(mainActivity, rechargeIcon, weiqueBall, 0);
                CommonUtils.loadImage(mainActivity, feedbackIcon, feedbackBall, 0);
                CommonUtils.loadImage(mainActivity, inviteIncomeIcon, rewardBall, 0);
                CommonUtils.loadImage(mainActivity, inviteIcon, inviteBall, 0);

                // The collection-ball image is loaded through a Glide SimpleTarget because it
                // reaches floatView.setBallBackground as a Drawable rather than going into an
                // ImageView.
                Glide.with(mainActivity).load(wbCollectionBall).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        floatView.setBallBackground(resource);
                    }
                });
            }
        });
    }

}
