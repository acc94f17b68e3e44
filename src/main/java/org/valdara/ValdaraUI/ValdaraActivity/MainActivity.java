/*
 * Runs the app's main screen: a five-page ViewPager driven by a bottom TabLayout, a locked left
 * drawer showing the signed-in user's profile, and a top title bar whose content follows the
 * selected tab. onCreate checks runtime permissions, builds the views and observers, and binds
 * TransactionObserverService. When the network is up, it then logs the user in and starts an
 * update check whose reply leads on to new-user and PLUS trial popups. Rewards from logins and app
 * installs arrive asynchronously and are shown at once when the screen is in front, or kept in
 * mGotReward for onResume. Location is reverse-geocoded into an AddressEvent posted on EventBus,
 * and onDestroy undoes the registrations, binding and listeners.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AddressEvent;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraService.TransactionObserverService;
import org.valdara.ValdaraUI.ValdaraFragment.AllClassifyFragment;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUI.ValdaraFragment.HomePageFragment;
import org.valdara.ValdaraUI.ValdaraFragment.RootFragment;
import org.valdara.ValdaraUI.ValdaraFragment.ShopCartFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.UpdateAppHttpManager;
import org.valdara.ValdaraWidget.CustomViewpager;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.ValdaraWidget.dialog.NewerExperienceDialog;
import org.valdara.ValdaraWidget.dialog.PlusExperienceDialog;
import org.valdara.ValdaraWidget.dialog.RecommendDialog;
import org.valdara.cache.AppCache;
import org.valdara.db.TokenDbController;
import org.valdara.db.TransferDbController;
import org.valdara.message.ChatAccountManager;

/**
 * Extends BroadcastReceiverActivity, whose onNetEvent callback is overridden near the end.
 * Implements OnClickListener so the drawer rows wired in initView share one onClick switch.
 */
public class MainActivity extends BroadcastReceiverActivity implements View.OnClickListener {
    public static String TAG = MainActivity.class.getSimpleName();

    /**
     * Permissions checked on Android 6.0 and later. If any one is missing, the whole array is
     * requested again under request code 100, not just the missing entries.
     */
    private static String[] PERMISSION_MAIN = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.REQUEST_INSTALL_PACKAGES",
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Scratch list rebuilt on each requestPermission call; only its size is used, to decide
     * whether a request is needed.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Read by setStatusBar: the first picks a white or a transparent status bar on Lollipop and
     * later, the second adds the light-status-bar flag on API 23 and later.
     */
    protected boolean useThemestatusBarColor = false;
    protected boolean useStatusBarColor = true;

    private RelativeLayout mRelativeLayoutSearch;
    private EditText mEditInput;
    private View mViewSearch;

    private LinearLayout viewSetting;
    private LinearLayout viewPersonCenter;
    private LinearLayout viewOrder;
    private LinearLayout viewCompanion;
    private LinearLayout viewInvites;
    private LinearLayout viewWallet;
    private LinearLayout viewPassword;
    private LinearLayout viewAddress;

    private Handler mHandler;
    private TabPagerAdapter tabPagerAdapter;
    private TabLayout mTabLayout;

    private CustomViewpager mViewPager;
    private HomePageFragment mHomePageFragment;
    private RootFragment mStoreFragment;
    private DepositsFragment mDepositsFragment;
    private AllClassifyFragment mClassifyFragment;
    private ShopCartFragment mShopCartFragment;
    private RootFragment mGameFragment;
    private RootFragment mAppFragment;
    /**
     * Set by exit() and cleared by mHandler two seconds later; while it is true, a second exit()
     * call ends the process.
     */
    private boolean mIsExit;
    private List<Fragment> mFragments = new ArrayList<>();
    private RelativeLayout mRelativeLayoutSearchInput;
    private DrawerLayout mLeftDrawerLayout;
    private ImageView mImageViewHead;
    private ImageView mImageViewHeadPW;
    private LinearLayout mLinearLayoutContentLeft;
    private ScrollView mSideLayout;
    private Activity mActivity;
    private ValdaraApplication mApplication;
    /**
     * True between onResume and onPause. Install-reward callbacks read it to decide whether to
     * show the reward now or leave it in mGotReward.
     */
    private boolean isFront = false;
    /**
     * Pending install or update reward. A positive value is shown and reset to 0, either at once
     * when the screen is in front or on the next onResume.
     */
    private int mGotReward;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private TextView mTextViewNickname;
    private TextView mTextViewIdentity;
    private ImageView mIsPlus;
    private ImageView mIsVerify;
    private TextView mTextViewContribute;
    private TextView mTextViewToken;
    /**
     * Raised by install callbacks and download-status events, and read or reset through the
     * synchronized accessors at the end of the class.
     */
    private boolean refreshHolder = false;
    private TokenDbController mTokenController;
    private TransferDbController mTransferController;
    private String mRecommendData;
    private String mChannelData;

    private View mViewDownload;

    /**
     * Tab indices. They must match the order in which initView adds fragments to mFragments, and
     * the order of the mTabRes, mTabResPressed and mTabTitle arrays.
     */
    private final int RECOMMEND_POSITION = 0;
    private final int STORE_POSITION = 1;
    private final int CATEGORY_POSITION = 2;
    private final int CART_POSITION = 3;
    private final int ZONE_POSITION = 4;
    /**
     * Non-null only while bound. Binding completes asynchronously after onCreate, so every use
     * checks for null first.
     */
    private TransactionObserverService mService;
    private ServiceConnection conn;
    private TextView mTextViewSearchHint;
    /**
     * Live location listener, registered only when no last-known fix exists. It is kept so that a
     * later startLocateAddress call or onDestroy can remove it.
     */
    private LocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before the views exist. startLocateAddress touches no views, so locating can start
        // here when permissions are already granted.
        requestPermission();

        // initView must come before registerService: it creates mTokenController and
        // mTransferController, which onServiceConnected reads to resume tracking.
        initView();
        init();
        registerService();

        // Network work comes last, so setUserInfo, called from the login reply, finds the drawer
        // views already bound.
        initData();
    }

    /**
     * Below Android 6.0 permissions are granted at install, so locating starts directly. Otherwise
     * each entry of PERMISSION_MAIN is checked. For example, if only READ_PHONE_STATE is missing,
     * the list holds one entry, the full array is requested, and locating waits for
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        // Android 6.0申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startLocateAddress();
        } else {
            mPermissionList.clear();
            for (int i = 0; i < PERMISSION_MAIN.length; i++) {
                if (ContextCompat.checkSelfPermission(this, PERMISSION_MAIN[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(PERMISSION_MAIN[i]);
                }
            }
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                ActivityCompat.requestPermissions(this, PERMISSION_MAIN, 100);
            } else {
                startLocateAddress();
            }
        }
    }

    /**
     * Gives DownloadTaskManager only a weak reference, so the manager does not keep this activity
     * reachable. The EventBus registration here lets onCommonEvent receive posts, and the last
     * step of onDestroy undoes it.
     */
    private void init() {
        // 这里是主页，初始化下载管理器服务
        DownloadTaskManager.getInstance().connectService(new WeakReference<MainActivity>(this));
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing when offline. onNetEvent calls it again after a later connectivity change while
     * the app is in the foreground, which retries login and the update check.
     */
    private void initData() {
        if (ValdaraApplication.getNetworkUtils().isNetworkAvailable(getApplicationContext())) {
            userLogin();
            initUpdate();
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not already running.
     * onServiceDisconnected only clears mService, and onDestroy unbinds only while mService is
     * set.
     */
    private void registerService() {
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TransactionObserverService.LocalBinder binder = (TransactionObserverService.LocalBinder) service;
                mService = binder.getService();
                // Translates the service's completion callbacks into EventDispatcher broadcasts,
                // so any registered screen can refresh its token or transfer state.
                mService.setTransactionListener(new TransactionObserverService.TransactionListener() {
                    @Override
                    public void onTokenIssueComplete() {
                        EventDispatcher.notify(EventDispatcher.MSG_TOKEN_STATUS_CHANGE);
                    }

                    @Override
                    public void onTransferComplete() {
                        EventDispatcher.notify(EventDispatcher.MSG_TRANSFER_COMPLETE);
                    }
                });

                // Pending hashes stored by the two database controllers are handed to the service
                // on every connect, so transactions still unconfirmed from an earlier session keep
                // being tracked. A null or empty list is skipped.
                ArrayList<String> hashes = mTokenController.getPendingTxHashes();
                if (hashes != null && hashes.size() > 0) {
                    mService.trackIssues(hashes);
                }

                // Same resume step for transfers, kept separate because the service tracks issues
                // and transfers through different calls.
                ArrayList<String> transferHashes = mTransferController.getPendingTxHashes();
                if (transferHashes != null && transferHashes.size() > 0) {
                    mService.trackTransfers(transferHashes);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent i = new Intent(MainActivity.this, TransactionObserverService.class);
        bindService(i, conn, Context.BIND_AUTO_CREATE);


    }


    /**
     * Finds all views, builds the five fragments and the pager, then calls initObserver, which
     * relies on mViewDownload, mTabLayout and the drawer views found here.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.bottom_tab_layout);
        mViewPager = (CustomViewpager) findViewById(R.id.home_viewpager);
        mActivity = this;

        viewSetting = findViewById(R.id.view_settings);
        viewWallet = findViewById(R.id.view_wallet);
        viewInvites = findViewById(R.id.view_invites);
        viewOrder = findViewById(R.id.view_my_order);
        viewPersonCenter = (LinearLayout) findViewById(R.id.view_person);
        viewCompanion = (LinearLayout) findViewById(R.id.view_company);
        viewPassword = findViewById(R.id.ly_password);
        viewAddress = findViewById(R.id.view_address);

        viewPersonCenter.setOnClickListener(this);
        viewOrder.setOnClickListener(this);

        viewSetting.setOnClickListener(this);
        viewInvites.setOnClickListener(this);
        viewCompanion.setOnClickListener(this);
        viewWallet.setOnClickListener(this);
        // The wallet row keeps its click handler but is hidden, so it is not reachable from the
        // drawer as laid out.
        viewWallet.setVisibility(View.GONE);
        viewPassword.setOnClickListener(this);
        viewAddress.setOnClickListener(this);
        findViewById(R.id.view_profile).setOnClickListener(this);

        mRelativeLayoutSearch = (RelativeLayout) findViewById(R.id.search_title);
        mRelativeLayoutSearch.setVisibility(View.GONE);
        if (mRelativeLayoutSearch != null) {
            // mViewDownload is the title-bar button whose background, tag and target the tab
            // listener in initObserver switches.
            mViewDownload = mRelativeLayoutSearch.findViewById(R.id.search_download);
        }

        mRelativeLayoutSearchInput = (RelativeLayout) findViewById(R.id.ly_search);
        mImageViewHead = (ImageView) findViewById(R.id.search_title_head);
        mEditInput = (EditText) findViewById(R.id.search_input);
        mViewSearch = findViewById(R.id.search_icon);
        mEditInput.setVisibility(View.GONE);

        mLinearLayoutContentLeft = (LinearLayout) findViewById(R.id.content_main_left);
        mSideLayout = (ScrollView) findViewById(R.id.side_layout);
        mLeftDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawlayout);
        mTextViewNickname = (TextView) findViewById(R.id.pw_nickname);
        mTextViewIdentity = (TextView) findViewById(R.id.pw_identity);
        mTextViewContribute = (TextView) findViewById(R.id.pw_contribute);
        mTextViewToken = (TextView) findViewById(R.id.pw_token);
        mImageViewHeadPW = (ImageView) findViewById(R.id.pw_head);

        mTextViewSearchHint = (TextView) findViewById(R.id.search_hint);
        mTextViewSearchHint.setVisibility(View.VISIBLE);

        mIsPlus = (ImageView) findViewById(R.id.isplus);
        mIsVerify = (ImageView) findViewById(R.id.isverified);

        // Locked closed, so the drawer cannot be swiped open. It opens only through openDrawer,
        // called from the head image or from showSideLayout.
        mLeftDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mLinearLayoutContentLeft.setMinimumHeight(CommonUtils.getScreenHeight(mActivity));

        int width = CommonUtils.getScreenWidth(mActivity.getApplicationContext());
        ViewGroup.LayoutParams lp;
        lp = mSideLayout.getLayoutParams();
        // The drawer content takes two thirds of the screen width; for example, a 1080 px wide
        // screen gives 720 px.
        lp.width = width * 2 / 3;
        mSideLayout.setLayoutParams(lp);

        mHomePageFragment = new HomePageFragment();
        mStoreFragment = new RootFragment();
        // The store page is a RootFragment configured with type 3; the same class could back other
        // pages with other types.
        mStoreFragment.setType(3);
        mClassifyFragment = new AllClassifyFragment();
        mShopCartFragment = new ShopCartFragment();
        mDepositsFragment = new DepositsFragment();

        // 设置缓存的channel数据
        String channelName = ValdaraApplication.getCacheManager().getString("recommendData");
        // Values cached under "recommendData" and "channelData" are handed to the home fragment
        // before it is attached, so it can render without waiting. A null lookup leaves the
        // fragment's own defaults.
        if (channelName != null) {
            mHomePageFragment.setChannelName(channelName);
        }

        String pendingChannelJson = ValdaraApplication.getCacheManager().getString("channelData");
        if (pendingChannelJson != null) {
            mHomePageFragment.setPendingChannelJson(pendingChannelJson);
        }

        // The order here fixes the tab positions used by RECOMMEND_POSITION through ZONE_POSITION
        // and by the icon and title arrays.
        mFragments.add(mHomePageFragment);
        mFragments.add(mStoreFragment);
        mFragments.add(mClassifyFragment);
        mFragments.add(mShopCartFragment);
        mFragments.add(mDepositsFragment);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, so the loop below sees five tabs.
        mTabLayout.setupWithViewPager(mViewPager);
        // Called before the custom tab views exist. The listener it adds runs only on later
        // selections, by which time getCustomView is set.
        initObserver();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // Each tab gets an equal share of the screen width; for example, 1080 px over five
            // tabs gives each custom view 216 px.
            tab.setCustomView(getTabView(tab, this, i));
            int screenWidth = CommonUtils.getScreenWidth(this);
            int length = mTabLayout.getTabCount();
            ViewGroup.LayoutParams layoutParams = tab.getCustomView().getLayoutParams();
            layoutParams.width = screenWidth / length;
            tab.getCustomView().setLayoutParams(layoutParams);
        }

        mTabLayout.setBackgroundColor(Color.WHITE);

        // The only message it handles resets mIsExit, which closes the two-second window opened by
        // exit().
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mIsExit = false;
            }
        };
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Created here, before registerService binds, because onServiceConnected reads both
        // controllers.
        mTokenController = new TokenDbController();
        mTransferController = new TransferDbController();

        // A second refresh path: any MSG_USER_GET_COMPLETE broadcast, including the one getUser
        // sends after its own setUserInfo call, redraws the drawer.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int event, int subCode, int fromId, Object data) {
                setUserInfo();
            }
        });
    }

    /**
     * On Lollipop and later, the layout extends under the status bar, which is white or
     * transparent. On API 19 and 20 the translucent-status flag is set on the window attributes.
     * On API 23 and later with useStatusBarColor, the second setSystemUiVisibility replaces the
     * earlier flags, leaving full-screen layout plus dark status-bar icons.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (useThemestatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_white));//设置状态栏颜色
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);//设置透明
            }
        } else if (Build.VERSION.SDK_INT > 18) {
            WindowManager.LayoutParams win = getWindow().getAttributes();
            win.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        if (Build.VERSION.SDK_INT >= 23 && useStatusBarColor) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // 用户登录
    private void userLogin() {
        // A missing or empty stored token sends the user to LoginActivity and finishes this
        // activity, so no user data is fetched. Otherwise getUser loads the profile with the
        // token.
        String userToken = ValdaraApplication.getPreferences().getString("user_token", "");
        if (TextUtils.isEmpty(userToken)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 100);
            finish();
        } else {
            getUser(userToken);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
        switch (resultCode) {
            case CaptureActivity.RESULT_CODE_QR_SCAN: {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("qr_scan_result");
                List<String> receivers = Arrays.asList(result.split(","));
                if (receivers.size() == 2) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, TransferActivity.class);
                    intent.putExtra("destination", receivers.get(0));
                    intent.putExtra("value", receivers.get(1));
                    intent.putExtra("symbol", "ETH");
                    mActivity.startActivity(intent);
                } else {
                    CommonUtils.showToast(R.string.share_invalid, getApplicationContext());
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Inflates one tab cell from the three arrays, indexed by position. Position 0 is drawn
     * selected because the pager starts on its first page; onTabSelected redraws every cell on
     * later changes.
     */
    public View getTabView(TabLayout.Tab tab, Context context, int position){
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_content,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_content_image);
        // 设置默认的页面
        if(position == 0){
            imageView.setImageResource(mTabResPressed[position]);
        }else{
            imageView.setImageResource(mTabRes[position]);
        }
        TextView textView = (TextView) view.findViewById(R.id.tab_content_text);
        textView.setText(mTabTitle[position]);
        textView.setTextColor(getResources().getColor(position == 0? R.color.color_alpha_blue:R.color.color_alpha_grey));
        return view;
    }

    // 设置tab bar下部分的内容
    public int[] mTabRes = {R.drawable.bottom_tab_home_normal, R.drawable.bottom_tab_mall_normal,R.drawable.bottom_tab_classify_normal,R.drawable.bottom_tab_cart_normal, R.drawable.bottom_tab_wabao_normal};
    /**
     * Each of these arrays and mTabRes holds five entries, one per fragment, in tab order. Adding
     * a page needs an entry in all three, or getTabView reads past the end.
     */
    public int[] mTabResPressed = {R.drawable.bottom_tab_home_select, R.drawable.bottom_tab_mall_select,R.drawable.bottom_tab_classify_select,R.drawable.bottom_tab_cart_select, R.drawable.bottom_tab_wabao_select};
    public int[] mTabTitle = {R.string.tab_home,R.string.tab_store,R.string.tab_category,R.string.tab_cart,R.string.tab_deposits};

    // 查询用户信息
    private void getUser(String token) {
        // The profile is fetched by a PUT to behaviorUrl, with a body built from the token, the
        // device IMEI and the "Login_Day" action. The reply JSON is then mapped straight onto User
        // by fastjson.
        String body = ValdaraApplication.getNetworkUtils().buildBehaviorBody(token, CommonUtils.getImei(getApplicationContext()), "Login_Day", null);

        ValdaraObjectRequest bundleRequest = new ValdaraObjectRequest(Request.Method.PUT, NetworkUtils.behaviorUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                User user = JSON.parseObject(response.toString(), User.class);
                // The current user must be set before getLoginReward and getEasyMobUser run,
                // because both read it through CommonUtils.
                CommonUtils.setCurrentUser(user);
                // Caching under "user", the drawer refresh and the broadcast all depend on the
                // cache manager being present. Without one, only the current user is set.
                if (ValdaraApplication.getCacheManager() != null) {
                    ValdaraApplication.getCacheManager().put("user", response);
                    setUserInfo();
                    EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);
                }
                LogUtils.debug(TAG, " user = " + user.toString());

                // The reward request and the chat-account request are sent one after the other,
                // and neither waits on the other's reply.
                getLoginReward();

                getEasyMobUser();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. The drawer keeps what it showed and nothing here
                // schedules a retry; a later network event can call initData again.
                LogUtils.debug(TAG, " error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(bundleRequest);
    }

    /**
     * Posts the user's invitation code as username to the chat-user endpoint. Only when the
     * reply's data reports registered == 1 are its username, password and nickname stored in
     * ChatAccountManager. A missing data object, or any other registered value, leaves the manager
     * untouched.
     */
    private void getEasyMobUser() {
        if (CommonUtils.getCurrentUser() == null) {
            return;
        }
        String url = NetworkUtils.userUrl + "/user/easemob/users";
        HashMap<String, String> params = new HashMap<>();
        params.put("username", CommonUtils.getCurrentUser().getInvitationCode());
        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String username = data.optString("username");
                String pwd = data.optString("pwd");
                String nickName = data.optString("nickName");
                int registered = data.optInt("registered");
                if (registered == 1) {
                    // 已经注册成功
                    ChatAccountManager.getInstance().setUsername(username);
                    ChatAccountManager.getInstance().setPassword(pwd);
                    // Prefixing with "" turns a null nickname into the text "null" rather than
                    // passing null on.
                    ChatAccountManager.getInstance().setNickName("" + nickName);
                    if (CommonUtils.getCurrentUser() != null) {
                        String telephone = CommonUtils.getCurrentUser().getTelephone();
                        ChatAccountManager.getInstance().setTelephone(telephone);
                    }
                }
            }
        });
    }

    /**
     * Posts the same Login_Day behavior body to loginBehaviorUrl; the reply's integer data field
     * is the reward. A value of 5 shows "+5 " followed by the value label and refreshes token and
     * contribution. Zero or less shows nothing, and a non-integer data field is caught and logged.
     */
    private void getLoginReward() {
        String body = ValdaraApplication.getNetworkUtils().buildBehaviorBody(CommonUtils.getUserToken(), CommonUtils.getImei(ValdaraApplication.getInstance()), "Login_Day", null);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.loginBehaviorUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "onResponse " + response.toString());
                try {
                    int reward = response.getInt("data");
                    if (reward > 0) {
                        CommonUtils.showRewardView(MainActivity.this, null, "+" + reward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                        CommonUtils.refreshTokenAndContribution();
                    }
                } catch (JSONException e) {
                    LogUtils.info(TAG, "exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(TAG, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    // 点击事件的响应
    @Override
    public void onClick(View v) {
        // Each drawer row opens its own screen, chosen by view id. The wallet row instead picks
        // between creating a wallet and listing existing ones.
        switch (v.getId()) {
            // 点击我的收货地址
            case R.id.view_address:{
                Intent intent = new Intent(MainActivity.this, AddressListActivity.class);
                intent.putExtra("isFromMain", true);
                startActivity(intent);
            }
            break;
            // 点击修改登录密码
            case R.id.ly_password:{
                startActivity(new Intent(MainActivity.this, PasswordActivity.class));
            }
            break;
            // 点击钱包
            case R.id.view_wallet:{
                // With no wallet files, WalletCreateActivity opens; with one or more,
                // DataWalletActivity.
                int size = CommonUtils.getWalletFiles(false).size();
                if (size == 0) {
                    startActivity(new Intent(MainActivity.this, WalletCreateActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, DataWalletActivity.class));
                }
            }
            break;
            // 点击合作
            case R.id.view_company:{
                Intent intent = new Intent(this, InviteIncomeActivity.class);
                startActivity(intent);
            }
            break;
            // 点击邀请
            case R.id.view_invites:{
                // The analytics event carries the user token only when a current user is loaded;
                // otherwise it is sent with empty params.
                HashMap<String, String> params = new HashMap<String, String>();
                if (CommonUtils.getCurrentUser() != null) {
                    params.put("user", CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(mActivity.getApplicationContext(), "inviteClick", params);
                Intent intent = new Intent(MainActivity.this, InviteFriendGalleryActivity.class);
                startActivity(intent);
            }
            break;
            // 点击我的订单
            case R.id.view_my_order:{
                Intent intent = new Intent();
                intent.setClass(mActivity, OrderListActivity.class);
                startActivity(intent);
            }
            break;
            // 点击个人中心
            case R.id.view_person: {
                Intent intent = new Intent(mActivity, UgcUserInfoActivity.class);
                // UgcUserInfoActivity is opened for the signed-in user by passing the user's own
                // token.
                intent.putExtra("userToken", CommonUtils.getUserToken());
                startActivity(intent);
            }
            break;
            // 点击个人信息
            case R.id.view_profile: {
                startActivity(new Intent(mActivity, UserInfoActivity.class));
            }
            break;
            // 点击设置
            case R.id.view_settings: {
                startActivity(new Intent(MainActivity.this, AppSettingActivity.class));
            }
            break;
        }
    }

    /**
     * Wires the listeners that outlive a single view: install callbacks on the application,
     * EventDispatcher subscriptions keyed to this activity, title-bar buttons, drawer openers and
     * the tab selection listener. In onDestroy, EventDispatcher.unRegister(this) and clearCallback
     * undo the first two groups.
     */
    private void initObserver() {
        mApplication = ValdaraApplication.getInstance();
        if (mApplication != null) {
            // The install and replace paths both report to the server and keep the reward. It is
            // shown at once when isFront is set, otherwise left in mGotReward for onResume. A
            // later callback overwrites a reward not yet shown.
            mApplication.setCallback(true, new ValdaraApplication.InstallListener() {

                @Override
                public void onInstallCompleted(String packageName) {
                    // The flag is raised before the server reply, so download lists refresh even
                    // if the reward request fails.
                    refreshHolder = true;
                    CommonUtils.submitAction(packageName, "Install_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            mGotReward = result;
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onReplaceCompleted(String packageName) {
                    refreshHolder = true;
                    CommonUtils.submitAction(packageName, "Update_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            mGotReward = result;
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });
                }
            });
        }

        // New token-issue hashes reach the service only while it is bound. A hash posted before
        // onServiceConnected, or after unbinding, is not tracked through this listener.
        EventDispatcher.register(EventDispatcher.MSG_TRANSACTION_ADD, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg, int subCode, Object body) {
                String txHash = (String) body;
                if (mService != null) {
                    mService.trackIssue(txHash);
                }
            }
        });

        // Same forwarding for transfers, using trackTransfer instead of trackIssue.
        EventDispatcher.register(EventDispatcher.MSG_TRANSFER_ADD, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg, int subCode, Object body) {
                String txHash = (String) body;
                if (mService != null) {
                    mService.trackTransfer(txHash);
                }
            }
        });

        // Logging out from any screen that broadcasts MSG_LOGOUT closes the main screen.
        EventDispatcher.register(EventDispatcher.MSG_LOGOUT, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg, int subCode, Object body) {
                finish();
            }
        });

        EventDispatcher.register(EventDispatcher.MSG_DOWNLOAD_STATUS_REFRESH, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg, int subCode, Object body) {
                // 修改holder刷新标志
                refreshHolder = true;
            }
        });

        // The tag set by the tab listener chooses the target: 1 opens DownLoadActivity, and any
        // other value opens the order list.
        mViewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if ((int) mViewDownload.getTag() == 1) {
                    intent.setClass(mActivity, DownLoadActivity.class);
                } else {
                    intent.setClass(mActivity, OrderListActivity.class);
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.right_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, OrderListActivity.class);
                startActivity(intent);
            }
        });

        mTextViewContribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ImproveValueActivity.class);
                startActivity(intent);
            }
        });

        mTextViewToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WalletItemDetailActivity.class);
                if (CommonUtils.getCurrentUser() != null) {
                    // The value extra is sent only when a user is loaded; the name, code and
                    // description extras are always sent.
                    intent.putExtra("value", CommonUtils.getCurrentUser().getValdaraToken().doubleValue());
                }
                intent.putExtra("name", "微钻");
                intent.putExtra("code", "VEET");
                intent.putExtra("desc", mActivity.getResources().getString(R.string.token_desc));
                startActivity(intent);
            }
        });

        // Redraws the title bar and every tab cell whenever the selection changes; reselecting the
        // current tab changes nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView imageView = null;
                TextView textView = null;
                TextView rightView = null;
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
                    View view = itemTab.getCustomView();
                    imageView = (ImageView) view.findViewById(R.id.tab_content_image);
                    textView = (TextView) view.findViewById(R.id.tab_content_text);
                    rightView = findViewById(R.id.right_text_view);
                    // This switch depends only on the selected tab, so every pass of the loop
                    // gives the same title-bar state. Only the icon and colour block below varies
                    // with i.
                    switch (tab.getPosition()) {
                        case RECOMMEND_POSITION: {
                            hideSearchTitle();
                        }
                        break;

                        // Store tab: search bar shown, the title button tagged 2 so a click opens
                        // the order list, and the right-hand order text visible.
                        case STORE_POSITION: {
                            showSearchTitle();
                            if (mViewDownload != null) {
                                mViewDownload.setBackgroundResource(R.drawable.my_order);
                                mViewDownload.setTag(2);
                                mViewDownload.setVisibility(View.GONE);
                            }
                            if (rightView != null) {
                                rightView.setText("订单");
                                rightView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                        // Category tab: search bar shown, button tagged 1 for the download list,
                        // and the right-hand text hidden.
                        case CATEGORY_POSITION: {
                            showSearchTitle();
                            if (mViewDownload != null) {
                                mViewDownload.setBackgroundResource(R.drawable.download_icon);
                                mViewDownload.setTag(1);
                                rightView.setVisibility(View.GONE);
                                mViewDownload.setVisibility(View.GONE);
                            }
                        }
                        break;

                        // Cart tab: a plain title replaces the search box, and the right-hand text
                        // is hidden.
                        case CART_POSITION: {
                            showCommonTitle("购物车");
                            if (mViewDownload != null) {
                                mViewDownload.setBackgroundResource(R.drawable.download_icon);
                                mViewDownload.setTag(1);
                                mViewDownload.setVisibility(View.GONE);
                                rightView.setVisibility(View.GONE);
                            }
                        }
                        break;

                        case ZONE_POSITION: {
                            hideSearchTitle();
                        }
                        break;
                    }

                    // The selected cell gets the pressed icon and blue text, and every other cell
                    // the normal icon and grey. After each change, exactly one tab looks selected.
                    if (i == tab.getPosition()) {//选中状态
                        imageView.setImageResource(mTabResPressed[i]);
                        textView.setTextColor(getResources().getColor(R.color.color_title_blue));
                    } else {//未选中状态
                        imageView.setImageResource(mTabRes[i]);
                        textView.setTextColor(getResources().getColor(R.color.color_greedy));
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
        mImageViewHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the drawer from code works even though it is locked against swipes.
                mLeftDrawerLayout.openDrawer(Gravity.START);
            }
        });

        mRelativeLayoutSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                if (CommonUtils.getCurrentUser() != null) {
                    params.put("user",CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(mActivity.getApplicationContext(), "searchClick", params);
                Intent intent = new Intent();
                intent.setClass(mActivity, AppSearchActivity.class);
                mActivity.startActivity(intent);
            }
        });

        mImageViewHeadPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, UserInfoActivity.class));
            }
        });
    }

    /**
     * Public entry that lets fragments open the drawer, which its locked mode otherwise keeps
     * shut.
     */
    public void showSideLayout() {
        mLeftDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Shows the title bar with a text title in place of the search box. The box is set INVISIBLE,
     * not GONE, so it still takes up its space.
     */
    public void showCommonTitle(String title) {
        if (mRelativeLayoutSearch != null) {
            mRelativeLayoutSearch.setVisibility(View.VISIBLE);
            mRelativeLayoutSearch.findViewById(R.id.ly_search).setVisibility(View.INVISIBLE);
            final TextView textView = mRelativeLayoutSearch.findViewById(R.id.top_menu_title);
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showCommonTitle: the title text is removed from layout and the search box shown.
     */
    public void showSearchTitle() {
        if (mRelativeLayoutSearch != null) {
            mRelativeLayoutSearch.setVisibility(View.VISIBLE);
            mRelativeLayoutSearch.findViewById(R.id.top_menu_title).setVisibility(View.GONE);
            mRelativeLayoutSearch.findViewById(R.id.ly_search).setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchTitle() {
        if (mRelativeLayoutSearch != null) {
            mRelativeLayoutSearch.setVisibility(View.GONE);
        }
    }

    /**
     * getItem returns the prebuilt instances from mFragments, so every page is one of the five
     * fragments made in initView, and getCount follows the list size.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isFront = true;
        if (mGotReward > 0) {
            CommonUtils.showRewardView(this, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
            mGotReward = 0;
        } else {
            if (CommonUtils.openedActivity == mActivity) {
                if (CommonUtils.openAppResult > 0) {
                    CommonUtils.showRewardView(mActivity, null, "+" + CommonUtils.openAppResult + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                    CommonUtils.openAppResult = 0;
                }
                CommonUtils.openedActivity = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isFront = false;
    }

    public void postNotifyDataChanged() {

    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy");

        EventDispatcher.unRegister(this);

        // clearHolders runs for three keys before the manager itself is released.
        DownloadTaskManager.getInstance().clearHolders(7);
        DownloadTaskManager.getInstance().clearHolders(1);
        DownloadTaskManager.getInstance().clearHolders(5);
        DownloadTaskManager.getInstance().release();

        // Any exception from pausing downloads is swallowed, so the rest of the teardown still
        // runs.
        try {
            final FileDownloader downloader = FileDownloader.getImpl();
            downloader.pauseAll();
        } catch (Exception e) {

        }
        ValdaraApplication.getNetworkUtils().cancelAll();

        mNotificationManager = null;

        // Unbinds only once a connection has been reported, then clears the reference so no later
        // callback uses the service.
        if (mService != null) {
            unbindService(conn);
            mService = null;
        }

        // Stops live location updates; without this, the listener would keep geocoding for a
        // destroyed activity.
        if (mLocationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
            mLocationListener = null;
        }

        // Removes the install callbacks set in initObserver, so later installs no longer touch
        // this activity's fields.
        if (mApplication != null) {
            mApplication.clearCallback(true);
            mApplication.resetAppState();
        }

        mFragments.clear();

        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7: {
                if (grantResults != null && grantResults.length > 0) {
                    // 若请求被拒绝, 则会受到 PERMISSION_DENIED 的结果
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocateAddress();
                    } else {
                        LogUtils.info(TAG, "reject location");
                    }
                }
            }
            break;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocateAddress();
        }
    }

    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof Integer) {

            int type = (Integer) event;
            if (type == 14) {
                if (!PermissionUtils.hasLocationPermission(this)) {
                    PermissionUtils.requestLocationPermission(this);
                } else {
                    startLocateAddress();
                }
            } else if (type == 20) {
                mViewPager.setCurrentItem(STORE_POSITION);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocateAddress() {
        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestLocationPermission(this);
            return;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Criteria criteria= new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = null;
        LogUtils.debug(TAG, "provider " + Arrays.toString(providers.toArray()));
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            return;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            getGeoCode(location);
            AppCache.location = location;
        } else {
            // Removing the previous listener first keeps repeated calls from stacking live
            // listeners.
            if (mLocationListener != null) {
                locationManager.removeUpdates(mLocationListener);
            }
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LogUtils.debug(TAG, "onLocationChanged " + location);
                    if (location != null) {
                        getGeoCode(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            locationManager.requestLocationUpdates(provider, 2000, 1, mLocationListener);
        }
    }

    /**
     * Reverse-geocodes the fix through the AMap web API, with longitude before latitude in the
     * query. When status is 1, province, district and the optional adcode are posted as an
     * AddressEvent on EventBus. A missing province or district makes getString throw, so nothing
     * is posted and the exception is logged. Any other status also posts nothing.
     */
    private void getGeoCode(Location location) {
        String url = "https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&location=" + location.getLongitude() + ","+location.getLatitude();

        LogUtils.debug(TAG, "getGeoCode url " + url);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                int status = 0;
                try {
                    status = response.getInt("status");
                    if (status == 1) {
                        JSONObject jsonObject = response.getJSONObject("regeocode");
                        if (jsonObject != null) {
                            JSONObject address = jsonObject.getJSONObject("addressComponent");
                            if (address != null) {
                                String city = "";
                                String province = address.getString("province");
                                if (!TextUtils.isEmpty(province)) {
                                    city += province;
                                }

                                String area = address.getString("district");
                                if (!TextUtils.isEmpty(area)) {
                                    city += area;
                                }

                                String adcode = address.optString("adcode");

                                AddressEvent addressEvent = new AddressEvent();
                                addressEvent.district = area;
                                addressEvent.provice = province;
                                addressEvent.adcode = adcode;
                                EventBus.getDefault().post(addressEvent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, "exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse ");
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Swallows only the first onNetEvent after creation. Later events of type 0 or 1 re-run
     * initData while the app is in the foreground.
     */
    private boolean netChangeFirst = true;
    @Override
    protected void onNetEvent(int type) {
        super.onNetEvent(type);

        LogUtils.info(TAG, "network status = " + type);

        if (netChangeFirst) {
            netChangeFirst = false;
            return;
        }

        switch (type) {
            case 0:{
                // Both handled types re-run the same login and update path; initData itself
                // returns early if the network is still unavailable.
                if (CommonUtils.isAppInForeground(mActivity)) {
                    initData();
                }
            }
            break;
            case 1:{
                if (CommonUtils.isAppInForeground(mActivity)) {
                    initData();
                }
            }
            break;
        }
    }

    /**
     * Fills the drawer from the current user and changes nothing when there is none. The nickname
     * falls back to a masked phone: "13812345678" becomes "138****5678", while a number not
     * matching three, four and four digits is shown unchanged. The displayed name is also passed
     * to ChatAccountManager.
     */
    private void setUserInfo() {
        if (CommonUtils.getCurrentUser() != null) {
            LogUtils.debug(TAG, " phone = " + CommonUtils.getCurrentUser().getTelephone());
            String name = CommonUtils.getCurrentUser().getNickName();
            if (name != null && name.length() > 0) {
                mTextViewNickname.setText(name);
            } else {
                if (CommonUtils.getCurrentUser().getTelephone() != null) {
                    mTextViewNickname.setText(CommonUtils.getCurrentUser().getTelephone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                }
            }
            ChatAccountManager.getInstance().setNickName(mTextViewNickname.getText().toString());

            boolean verify = CommonUtils.getCurrentUser().getVertify();
            int memberStatus = CommonUtils.getCurrentUser().getMemberStatus();

            // The badges are only ever made visible here; otherwise they keep the state set in the
            // layout.
            if (verify) {
                mIsVerify.setVisibility(View.VISIBLE);
            }
            if (memberStatus == 1) {
                mIsPlus.setVisibility(View.VISIBLE);
            }
            // A null contribution value or token is shown as 0 instead of failing on BigDecimal.
            BigDecimal contribute;
            if (CommonUtils.getCurrentUser().getContributionValue() == null) {
                contribute = new BigDecimal("0");
            } else {
                contribute = CommonUtils.getCurrentUser().getContributionValue();

            }
            BigDecimal token;
            if (CommonUtils.getCurrentUser().getValdaraToken() == null) {
                token = new BigDecimal("0");
            } else {
                token = CommonUtils.getCurrentUser().getValdaraToken();
            }
            mTextViewContribute.setText(Html.fromHtml("<font color='#80000000'>" + mActivity.getResources().getString(R.string.zone_valdara_value) + "</font> " + contribute));
            // The token is truncated, not rounded, to four places: 12.34567 shows as 12.3456.
            mTextViewToken.setText(Html.fromHtml("<font color='#80000000'>" + mActivity.getResources().getString(R.string.zone_token) + "</font>  " + token.setScale(4, BigDecimal.ROUND_DOWN).doubleValue()));

            String partner = CommonUtils.getCurrentUser().getPartner();
            // Only the exact string "partner" selects the partner label; null or any other value
            // shows the regular-member label.
            if (partner != null && partner.equals("partner")) {
                mTextViewIdentity.setText(R.string.member_partner);
            } else {
                mTextViewIdentity.setText(R.string.member_regular);
            }

            // The drawer avatar and the title-bar head image load the same picture; with no
            // picture, both keep their defaults.
            if (CommonUtils.getCurrentUser().getHeaderPic() != null) {
                CommonUtils.loadCircleImage(getApplicationContext(), mImageViewHeadPW, CommonUtils.getCurrentUser().getHeaderPic());
                CommonUtils.loadCircleImage(getApplicationContext(), mImageViewHead, CommonUtils.getCurrentUser().getHeaderPic());
            }
        }
    }

    // 应用升级操作
    private void initUpdate() {
        // Passes the installed version code and package name. A NameNotFoundException skips the
        // whole chain, including the new-user and PLUS popups reached through checkUpdate.
        try {
            checkUpdate(CommonUtils.getAppVersionCode(mActivity.getApplicationContext()), CommonUtils.getPackageName(mActivity.getApplicationContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 检测是否需要更新
    private void checkUpdate(final int versionCode, String packageName) {
        // Fetches the update descriptor for the fixed package name; versionCode, size and url come
        // from its JSON. When the server's versionCode is higher, checkNet offers the download;
        // otherwise the popup chain starts with checkBeingNew. An empty or literal "null" response
        // ends the chain with no popups.
        String updateUrl =  ValdaraApplication.getNetworkUtils().getUpdateUrl("org.valdara");
        LogUtils.debug(TAG, " updateUrl is = " + updateUrl);
        ValdaraStringRequest request = new ValdaraStringRequest(Request.Method.GET, updateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null || response.equals("null")) {
                            return;
                        }
                        LogUtils.debug(TAG, response);
                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
                        if (jsonObject == null) {
                            return;
                        }

                        LogUtils.debug(TAG, "version info = " + jsonObject.toString());
                        Integer newCode = jsonObject.getInteger("versionCode");
                        Integer size = jsonObject.getInteger("size");
                        // The division is done on integers before conversion to float, so
                        // 2,100,000 bytes gives 2050.0.
                        float sizeK = size/1024;
                        LogUtils.debug(TAG, "newCode = " + newCode + " versionCode = " + versionCode);
                        if (versionCode < newCode) {
                            String downloadUrl = jsonObject.getString("url");
                            LogUtils.debug(TAG, downloadUrl);

                            checkNet(sizeK, downloadUrl);
                        }  else {
                            // 判断是不是新用户，并给予赠送
                            checkBeingNew();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG, error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Asks whether the new-user popup applies. A popup value of true shows NewerExperienceDialog
     * and ends the chain. False or absent moves on to checkToBePlus, and a missing data object
     * ends the chain with nothing shown.
     */
    private void checkBeingNew() {
        String url = NetworkUtils.userUrl + "/user/new-user/check-popup";
        HashMap<String,String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject == null) {
                    return;
                }
                boolean newer = jsonObject.optBoolean("popup");
                if (newer) {
                    // 可以赠送，就显示新用户赠送弹窗
                    NewerExperienceDialog dialog = new NewerExperienceDialog(MainActivity.this, R.style.AlertDialogStyle, jsonObject, new NewerExperienceDialog.NewerExperienceListener() {
                        public void onClick(Dialog dialog) {

                        }
                    });
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    dialog.show();
                } else {
                    checkToBePlus();
                }
            }
        });
    }

    /**
     * Fetches the PLUS trial prompt and passes its data object to showPlusExperience. A reply
     * without a data object is caught and printed, and no dialog appears.
     */
    private void checkToBePlus() {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/guide/member/prompt";
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    JSONObject plusExperience = data.getJSONObject("data");
                    showPlusExperience(plusExperience);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows PlusExperienceDialog unless data is null or its popup field is 0 or absent. The
     * dialog's button claims the trial through getExperiencePlus.
     */
    private void showPlusExperience(JSONObject data) {
        if (data == null) {
            return;
        }
        if (data.optInt("popup") == 0) {
            return;
        }
        final PlusExperienceDialog dialog = new PlusExperienceDialog(this, R.style.AlertDialogStyle, data, new PlusExperienceDialog.PlusExperienceListener() {
            @Override
            public void onClick(Dialog dialog) {
                getExperiencePlus();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Shows RecommendDialog with the reply's list when it has at least one entry; the dialog's
     * button only dismisses it.
     */
    private void checkPopConfig() {
        String url = NetworkUtils.userUrl + "/user/popup/config";
        HashMap<String,String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                LogUtils.error(TAG, "checkPopConfig " + data);
                JSONObject jsonObject = data.optJSONObject("data");
                if (jsonObject == null) {
                    return;
                }
                JSONArray list = jsonObject.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    RecommendDialog dialog = new RecommendDialog(MainActivity.this, R.style.AlertDialogStyle, list, new RecommendDialog.OnPopupListener() {
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Claims the trial through postEncryptedSimple. Status 1 shows a success notice. Status 0
     * shows a notice whose positive button opens the verification page in AgentWebViewActivity.
     * Any other status, or a null reply, shows nothing.
     */
    private void getExperiencePlus() {
        String url = NetworkUtils.valdaraUrl + "/wallet/product/guide/member/receive";
        HashMap<String, String> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                if (data == null) {
                    return;
                }
                int status = data.optInt("status");
                if (status == 1) {
                    new CustomAlertDialog(mActivity)
                            .create()
                            .setTitle("领取成功")
                            .setMessage("恭喜您成功激活PLUS会员体验卡")
                            .setNegativeButton("好的", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                } else if (status == 0) {
                    new CustomAlertDialog(mActivity)
                            .create()
                            .setTitle("领取成功")
                            .setMessage("认证以后才能激活此PLUS会员体验卡哦")
                            .setPositiveButton("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                                    intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                    intent.putExtra("title", getString(R.string.person_no_verify));
                                    mActivity.startActivity(intent);
                                }
                            })
                            .setNegativeButton("稍后", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                }
            }
        });
    }

    // 升级操作
    private void appUpdate(final String url) {
        try {
            File apk = new File(ValdaraApplication.getPreferences().getString("apkPath", ""));
            if (apk.exists()) {
                apk.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, " e = " + e.toString());
        }
        UpdateAppBean updateAppBean = new UpdateAppBean();
        updateAppBean.setApkFileUrl(url)
        .setTargetPath(DownloadTaskManager.getInstance().getDefaultSavePath(url));
        updateAppBean.setHttpManager(new UpdateAppHttpManager());
        updateAppBean.dismissNotificationProgress(false);
        // The download callbacks only log their arguments; UpdateAppManager drives the download
        // itself.
        UpdateAppManager.download(this, updateAppBean,new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void setMax(long maxSize) {
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                LogUtils.debug(TAG, "onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
            }

            @Override
            public boolean onFinish(File file) {
                LogUtils.debug(TAG, "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                return true;
            }

            @Override
            public void onError(String msg) {
                LogUtils.error(TAG, "onError() called with: msg = [" + msg + "]");
            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                LogUtils.debug(TAG, "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                return false;
            }
        });
    }

    /**
     * Two back presses less than WAIT_TIME apart end the process.
     */
    private static final long WAIT_TIME = 2000L;
    private long TOUCH_TIME = 0;
    private Toast mToast = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    finish();
                    System.exit(0);
                } else {
                    TOUCH_TIME = System.currentTimeMillis();
                    showToast(this, "再按一下退出神店", Toast.LENGTH_SHORT);
                }
                // Back is consumed here and never reaches super.onKeyDown; all other keys fall
                // through to it.
                return false;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses one Toast, so repeated presses update the visible message instead of queueing new
     * toasts. onKeyDown cancels it before exiting.
     */
    public void showToast(Context context, String message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message, duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /**
     * Handler-based form of the double-press exit. The first call sets mIsExit and schedules a
     * message that clears it after 2000 ms; a second call before then finishes and exits.
     */
    private void exit() {
        if (!mIsExit) {
            mIsExit = true;
            Toast.makeText(getApplicationContext(), R.string.check_exit, Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Only when the Wi-Fi check passes does this reach the confirm dialog below. Otherwise
     * showDownloadDialog shows its own prompt and this method returns. In that prompt, choice 0
     * downloads anyway and choice 1 opens Wi-Fi settings. The size is passed as text, for example
     * "2048.0" for a 2 MiB package.
     */
    private void checkNet(final float sizeK, final String url) {
        if (!ValdaraApplication.getNetworkUtils().showDownloadDialog(mActivity, new NetworkUtils.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // 点继续的时候进行下载
                if (position == 0) {
                    appUpdate(url);
                }

                // 点去设置的时候进行打开设置界面
                if (position == 1) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    mActivity.startActivity(intent);
                }
            }
        }, "" + sizeK)) {
            return;
        }

        // In this confirm dialog, choice 0 declines the update and moves on to the PLUS prompt,
        // and choice 1 starts appUpdate.
        String content = getResources().getString(R.string.download_app_go_update);
        String title = getResources().getString(R.string.download_app_title);
        CommonUtils.showConfirmDialog(mActivity, title, content, new CommonUtils.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, String content) {
                if (position == 0) {
                    checkToBePlus();
                }

                if (position == 1) {
                    appUpdate(url);
                }
            }
        });
    }

    /**
     * Channel and id for update-progress notifications. Both notification helpers post under
     * NOTIFY_ID, so each post replaces the previous one.
     */
    private static final String CHANNEL_ID = "app_update_id";
    private static final CharSequence CHANNEL_NAME = "app_update_channel";
    private static final int NOTIFY_ID = 17;

    /**
     * On API 26 and later, creates the channel with vibration and lights off before posting on it.
     * Then it posts an ongoing "connecting" notification and keeps the builder for progress
     * updates.
     */
    private void notificationStart() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.enableLights(false);
            mNotificationManager.createNotificationChannel(channel);
        }

        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        mBuilder.setContentTitle(getResources().getString(R.string.tasks_manager_demo_status_started))
                .setContentText(getResources().getString(R.string.tasks_manager_demo_status_connecting))
                .setSmallIcon(R.mipmap.lib_update_app_update_icon)
                .setLargeIcon(AppUpdateUtils.drawableToBitmap(AppUpdateUtils.getAppIcon(getApplicationContext())))
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Last percentage posted; comparing against it means repeated callbacks at the same percentage
     * post nothing.
     */
    private int oldRate = 0;

    /**
     * Progress from 0 to 1 is rounded to a percentage: 0.4567 gives 46. Only a change in
     * percentage rebuilds the notification, flagged to alert once. Without a builder from
     * notificationStart, only oldRate moves.
     */
    private void notificationProcess(float progress, long totalSize) {
        int rate = Math.round(progress * 100);
        if (oldRate != rate) {
            if (mBuilder != null) {
                mBuilder.setContentTitle(getResources().getString(R.string.downloading) + AppUpdateUtils.getAppName(getApplicationContext()))
                        .setContentText(rate + "%")
                        .setProgress(100, rate, false)
                        .setWhen(System.currentTimeMillis());
                Notification notification = mBuilder.build();
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(NOTIFY_ID, notification);
            }
            oldRate = rate;
        }
    }

    /**
     * The null check matters after onDestroy, which clears mNotificationManager.
     */
    private void notificationCancel() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
    }

    /**
     * Synchronized accessors for refreshHolder, which install callbacks and download-status events
     * raise and callers read and reset.
     */
    public synchronized boolean isRefreshHolder() {
        return refreshHolder;
    }

    public synchronized void setRefreshHolder(boolean refreshHolder) {
        this.refreshHolder = refreshHolder;
    }
}
