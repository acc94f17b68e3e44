/*
 * Shows the current wallet's ETH and token balances in a pull-to-refresh list, with a side drawer
 * for switching wallets, viewing the user's profile figures and opening other screens. A refresh
 * starts two background jobs on the shared thread pool: one reads the ETH balance, and the other
 * follows a GET request for the user's token list and reads each token's balance from its contract
 * through web3j. Background work reports back through a main-thread Handler using message codes 1,
 * 2 and 3, and that handler is where fetched tokens join the shown list. The loading overlay
 * doubles as a busy flag, so a refresh asked for while it shows waits until the token load
 * finishes. EventDispatcher listeners trigger reloads when the user, a token or the wallet set
 * changes, and they are dropped in onDestroy.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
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
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraConstant.ValdaraConfig;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraModule.CapitalItemAdapter;
import org.valdara.ValdaraModule.WalletItemAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.AppSettingActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CapitalAddActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CaptureActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CompanyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.EthDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ImproveValueActivity;
import org.valdara.ValdaraUI.ValdaraActivity.InviteFriendGalleryActivity;
import org.valdara.ValdaraUI.ValdaraActivity.IssueTokenActivity;
import org.valdara.ValdaraUI.ValdaraActivity.LoadWalletActivity;
import org.valdara.ValdaraUI.ValdaraActivity.QrCodeActivity;
import org.valdara.ValdaraUI.ValdaraActivity.TokenDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UserInfoActivity;
import org.valdara.ValdaraUI.ValdaraActivity.WalletCreateActivity;
import org.valdara.ValdaraUI.ValdaraActivity.WalletItemDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DecimalUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.contract.TokenContract;
import org.web3j.protocol.Web3j;
import org.web3j.tx.Contract;
import org.web3j.tx.ManagedTransaction;
import org.web3j.tx.ReadonlyTransactionManager;
import org.web3j.utils.Convert;

public class CapitalFragment extends Fragment {

    private Activity activity;
    private ImageView titleMenu;
    private ImageView titleHead;
    private TextView titleNickname,titleAddress;
    private TextView titleToken;
    private NetworkUtils networkUtils;
    private RecyclerView tokenRecyclerView,walletRecyclerView;
    private CapitalItemAdapter tokenAdapter;
    private View addressLayout,titlePlus;
    private String tag="CapitalFragment";
    /**
     * Rows bound to tokenAdapter. Index 0 is a placeholder AccessToken for ETH, added in
     * onCreateView, and every later entry comes from fetchedTokens. The click handler and the
     * reload code both rely on that row staying at index 0.
     */
    private List<AccessToken> tokens =new ArrayList<>();
    /**
     * Staging list filled by the token request and read by the background balance loop. Its
     * entries are copied into tokens only when message 1 is handled on the main thread, so rows
     * appear after their balances have been queried.
     */
    private List<AccessToken> fetchedTokens =new ArrayList<>();
    /**
     * Created on the main thread in onCreateView, so handleMessage runs there. The first
     * refreshData call comes only after it is assigned.
     */
    private Handler handler;
    private TextView ethCount,identityText,contributeText,tokenText;
    private RelativeLayout loadingLayout,ethLayout;
    private ScrollView sideLayout;
    private LinearLayout contentMain;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View titleQrCode;
    private DrawerLayout drawerLayout;
    private LinearLayout scanView,receiptView,createView,loadView,inviteView,settingView,companyView;
    private LinearLayout contentMainLeft;
    private ImageView drawerHead;
    private TextView drawerNickname;
    private WalletItemAdapter walletAdapter;
    /**
     * Cached wallet list shared with walletAdapter. getWallets refills this same instance rather
     * than replacing it, so the adapter sees the new contents after notifyDataSetChanged.
     */
    private ArrayList<Wallet> wallets=new ArrayList<>();
    /**
     * visibleToUser mirrors the pager hint. initialized turns true once refreshData gets past its
     * guards. pendingRefresh marks a refresh asked for while the overlay was showing, and message
     * 1 replays it.
     */
    private boolean visibleToUser =false,initialized =false,pendingRefresh =false;
    /**
     * Taken from the application in onCreate and used for the read-only transaction manager in
     * queryTokenBalance.
     */
    private Web3j web3j;
    /**
     * Kept across view destruction so onCreateView can hand back the same inflated tree. The views
     * and listeners below are bound once, on the first inflation only.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkUtils = ValdaraApplication.getNetworkUtils();
        web3j =ValdaraApplication.getWeb3j();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reassigned on every view creation. refreshData treats a null activity as not ready and
        // returns early.
        activity=getActivity();

        // A retained rootView may still be attached to its old container. It must be detached
        // first, because a View can have only one parent and adding it again throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else{
            // First inflation only. All setup, and the first refreshData call at the end, run once
            // per fragment instance.
            rootView=inflater.inflate(R.layout.fragment_capital, container, false);
            titleMenu= (ImageView) rootView.findViewById(R.id.title_menu);
            titlePlus=rootView.findViewById(R.id.title_plus);
            titleHead= (ImageView) rootView.findViewById(R.id.title_head);
            titleNickname= (TextView) rootView.findViewById(R.id.title_nickname);
            titleAddress= (TextView) rootView.findViewById(R.id.title_address);
            titleToken= (TextView) rootView.findViewById(R.id.title_token);
            titleQrCode=rootView.findViewById(R.id.title_qr_code);
            addressLayout=rootView.findViewById(R.id.ly_address);
            tokenRecyclerView= (RecyclerView) rootView.findViewById(R.id.rv_item);
            loadingLayout= (RelativeLayout) rootView.findViewById(R.id.loading);
            contentMain= (LinearLayout) rootView.findViewById(R.id.content_main);
            ethCount=(TextView)rootView.findViewById(R.id.eth_count);
            ethLayout= (RelativeLayout) rootView.findViewById(R.id.ly_eth);
            swipeRefreshLayout= (SwipeRefreshLayout) rootView.findViewById(R.id.sw_update_capital);
            drawerLayout= (DrawerLayout) rootView.findViewById(R.id.v4_drawerlayout);
            drawerHead= (ImageView) rootView.findViewById(R.id.pw_head);
            drawerNickname= (TextView) rootView.findViewById(R.id.pw_nickname);
            walletRecyclerView= (RecyclerView) rootView.findViewById(R.id.wallet_item_rv);
            contentMainLeft= (LinearLayout) rootView.findViewById(R.id.content_main_left);
            sideLayout= (ScrollView) rootView.findViewById(R.id.side_layout);
            scanView=(LinearLayout)rootView.findViewById(R.id.view_scan);
            receiptView=(LinearLayout)rootView.findViewById(R.id.view_receipt);
            createView=(LinearLayout)rootView.findViewById(R.id.view_create);
            loadView=(LinearLayout)rootView.findViewById(R.id.view_load);
            inviteView=(LinearLayout)rootView.findViewById(R.id.view_invite);
            settingView=(LinearLayout)rootView.findViewById(R.id.view_setting);
            companyView=(LinearLayout)rootView.findViewById(R.id.view_company);
            identityText=(TextView)rootView.findViewById(R.id.pw_identity);
            contributeText=(TextView)rootView.findViewById(R.id.pw_contribute);
            tokenText=(TextView)rootView.findViewById(R.id.pw_token);
            tokenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Seeds the ETH placeholder before any network data arrives. Its balance is filled in
            // later by message 2.
            tokens.clear();
            tokens.add(new AccessToken());
            tokenAdapter = new CapitalItemAdapter(getActivity().getApplicationContext(),tokens);
            tokenAdapter.setmOnRecyclerViewListener(new CapitalItemAdapter.OnTokenClickListener() {
                @Override
                public void onTokenClick(int position, AccessToken data) {
                    // Row 0 is the ETH placeholder, so it opens the ETH screen with the displayed
                    // balance string. Other rows pass the whole AccessToken as an extra.
                    if(position==0){
                        Intent intent=new Intent();
                        intent.putExtra("balance",data.getBalance());
                        intent.setClass(activity,EthDetailActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent();
                        intent.setClass(activity,TokenDetailActivity.class);
                        intent.putExtra("token",data);
                        startActivity(intent);
                    }
                }
            });
            tokenRecyclerView.setAdapter(tokenAdapter);
            tokenRecyclerView.setNestedScrollingEnabled(false);
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(activity, QrCodeActivity.class);
                    startActivity(intent);
                }
            });

            walletRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Passing false uses the cached list, and wallet files are read only if that list is
            // still empty.
            walletAdapter= new WalletItemAdapter(getActivity(),getWallets(false));
            walletAdapter.setmOnRecyclerViewListener(new WalletItemAdapter.WalletItemClickListener() {
                @Override
                public void onWalletClick(int position, Wallet data) {
                    // switchWallet makes the tapped wallet current and reloads balances; the
                    // notify redraws the wallet rows.
                    switchWallet(data);
                    walletAdapter.notifyDataSetChanged();
                }
            });
            walletRecyclerView.setAdapter(walletAdapter);
            walletRecyclerView.setNestedScrollingEnabled(false);
            // Locked closed so a swipe cannot open the drawer. titleMenu opens it with openDrawer,
            // which the lock mode does not block.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            if(activity!=null){
                // Keeps the drawer content at least one screen tall minus the system bars. For
                // example, 1920 - 126 for the navigation bar - 72 for the status bar = 1722 px.
                contentMainLeft.setMinimumHeight(CommonUtils.getScreenHeight(activity)-(CommonUtils.getNavigationBarHeight(activity.getApplicationContext())+CommonUtils.getStatusBarHeight(activity.getApplicationContext())));

            }
            // Drawer width is two thirds of the screen width. A 1080 px screen gives 1080*2/3 =
            // 720 px.
            int width= CommonUtils.getScreenWidth(activity.getApplicationContext())*2/3;
            ViewGroup.LayoutParams lp= sideLayout.getLayoutParams();
            lp.width=width;
            sideLayout.setLayoutParams(lp);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh only requeries the contract balances of tokens already
                    // listed. It refetches neither the token list nor the ETH balance, and message
                    // 3 stops the spinner.
                    refreshTokenBalances();
                }
            });
            bindClickListeners();
            registerEventListeners();
            // Messages are handled one at a time on the main looper, which keeps all changes to
            // tokens and the adapter on a single thread.
            handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        // Token balances are ready. The staged rows are appended after the ETH
                        // row, the overlay is dropped, and then any deferred refresh is replayed.
                        // hideLoading must come first, or isLoading would defer the replay again.
                        case 1:
                            tokens.addAll(fetchedTokens);
                            tokenAdapter.notifyDataSetChanged();
                            hideLoading();
                            if(pendingRefresh){
                                refreshData(1, NetworkUtils.defaultPageSize,false);
                            }
                            break;
                        // The ETH balance string, such as "1.5000", goes to the placeholder row.
                        // It also goes, as a BigDecimal, to the current wallet.
                        case 2:
                            if (tokens.size() > 0) {
                                tokens.get(0).setBalance((String)msg.obj);
                                tokenAdapter.notifyDataSetChanged();
                                CommonUtils.getCurrentWallet().setBalance(new BigDecimal(""+(String)msg.obj));
                            }
                            break;
                        // Pull-to-refresh is done. Balances were written into the shared
                        // AccessToken objects, so only a redraw is needed.
                        case 3:
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            tokenAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
            // First load. If the activity is missing or the network is down, it returns at once
            // and initialized stays false, so a later visibility hint or user event can retry.
            refreshData(1,NetworkUtils.defaultPageSize,false);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Analytics page timing, paired with onPageEnd in onPause under the same tag.
        MobclickAgent.onPageStart(tag);
        LogUtils.debug(tag," onResume ");
        // Rebinds the profile and wallet titles on each resume, so changes made on other screens
        // show up here.
        refreshUserInfo();

    }
    /**
     * Copies the current user's figures into the drawer and the current wallet into the title bar.
     * Called from onResume and on MSG_USER_GET_COMPLETE. With no user loaded, only the wallet name
     * and address are set.
     */
    private void refreshUserInfo() {
        if(CommonUtils.getCurrentUser()!=null){
            // Missing values are shown as 0 instead of null.
            BigDecimal contributionValue=CommonUtils.getCurrentUser().getContributionValue()==null? BigDecimal.ZERO :CommonUtils.getCurrentUser().getContributionValue();
            BigDecimal valdaraToken=CommonUtils.getCurrentUser().getValdaraToken()==null? BigDecimal.ZERO :CommonUtils.getCurrentUser().getValdaraToken();
            contributeText.setText(Html.fromHtml("<font color='#80000000'>"+activity.getResources().getString(R.string.zone_valdara_value)+"</font> "+contributionValue));
            // The token amount is truncated, not rounded, to 4 places: 2.34567 shows as 2.3456.
            tokenText.setText(Html.fromHtml("<font color='#80000000'>"+activity.getResources().getString(R.string.zone_token)+"</font>  "+valdaraToken.setScale(4,BigDecimal.ROUND_DOWN).doubleValue()));

            String partnerText=CommonUtils.getCurrentUser().getPartner();
            // Only the exact string "partner" counts. Null or any other value shows the
            // regular-member label.
            if(partnerText!=null&&partnerText.equals("partner")){
                identityText.setText(R.string.member_partner);

            }else{
                identityText.setText(R.string.member_regular);
            }
            String nickname=CommonUtils.getCurrentUser().getNickName();
            if(nickname==null||nickname.length()<=0){
                // Without a nickname, the phone number is shown masked. An 11-digit value such as
                // 12345678901 becomes 123****8901, and a string that does not match the pattern is
                // shown unchanged.
                drawerNickname.setText(CommonUtils.getCurrentUser().getTelephone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            }else{
                drawerNickname.setText(nickname);
            }
            // The same picture is loaded into both the drawer header and the title menu button.
            if(CommonUtils.getCurrentUser().getHeaderPic()!=null){
                CommonUtils.loadCircleImage(getActivity().getApplicationContext(),drawerHead, CommonUtils.getCurrentUser().getHeaderPic());
                CommonUtils.loadCircleImage(getActivity().getApplicationContext(),titleMenu, CommonUtils.getCurrentUser().getHeaderPic());

            }
        }
        // Runs whether or not a user is loaded, so the title follows CommonUtils' current wallet.
        titleNickname.setText(CommonUtils.getCurrentWallet().getName());
        titleAddress.setText(CommonUtils.getCurrentWallet().getAddress());
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        LogUtils.debug(tag," onPause ");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.debug(tag," setUserVisibleHint = "+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser =isVisibleToUser;
        // Starts a load only when the page becomes visible before any load has got past
        // refreshData's guards. Later visibility changes do nothing here.
        if (visibleToUser && !initialized) {
            refreshData(1,NetworkUtils.defaultPageSize,false);
        }
    }
    /**
     * Requests one page of the user's token list. Volley's default delivery hands the response to
     * parseTokens on the main thread.
     */
    private void loadTokens(int page,int size){

        String url=networkUtils.buildUserRecommendTokenUrl(CommonUtils.getUserToken(),page,size);

        ValdaraArrayRequest tokensRequest = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseTokens(response);
            }
            // Cuts the list back to the ETH row, keeping its balance, and holds the server list in
            // fetchedTokens until every balance is queried. Until message 1 arrives, only ETH is shown.
            private void parseTokens(final JSONArray response) {

                // fastjson maps each JSON object to an AccessToken by property name.
                final List<AccessToken> datas= JSON.parseArray(response.toString(), AccessToken.class);
                // Keeps index 0 so the ETH row and its balance survive the reload. On an empty
                // response, only the ETH row remains once message 1 is handled.
                tokens.subList(1, tokens.size()).clear();
                fetchedTokens.clear();
                for (int i = 0; i < datas.size(); i++) {
                    AccessToken token=datas.get(i);
                    fetchedTokens.add(token);
                    LogUtils.debug(tag,datas.get(i).toString() + "\n");
                }
                // Balances are queried off the main thread, and the rows are shown only when
                // message 1 is handled.
                fetchNewTokenBalances();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the overlay is hidden, so isLoading stops deferring refreshes.
                // parseTokens is not reached, so tokens keeps its current rows.
                hideLoading();
                LogUtils.debug(tag,"error = "+error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(tokensRequest);

    }
    /**
     * Queries each staged token in turn on the shared pool, then posts message 1. The loop is
     * sequential, so one slow contract delays the whole list.
     */
    private void fetchNewTokenBalances() {
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < fetchedTokens.size(); i++) {
                    AccessToken token = fetchedTokens.get(i);
                    queryTokenBalance(token, CommonUtils.getCurrentWallet().getAddress());
                }
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Works on a copy so the loop is unaffected if the main thread changes tokens in the meantime.
     * The copy holds the same AccessToken objects, so the results land in the rows already shown.
     */
    private void refreshTokenBalances(){
        final List<AccessToken> snapshot = new ArrayList<>(tokens);
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // index 0 is the ETH entry, its balance is fetched separately
                for (int i = 1; i < snapshot.size(); i++) {
                    AccessToken token = snapshot.get(i);
                    queryTokenBalance(token, CommonUtils.getCurrentWallet().getAddress());
                }
                Message message=Message.obtain();
                message.what=3;
                handler.sendMessage(message);
            }
        });

    }
    /**
     * Reads the token contract with blocking send() calls, so it must run off the main thread. The
     * read-only manager only makes calls from walletAddress; load needs gas price and limit, but
     * no transaction is sent.
     */
    private void queryTokenBalance(AccessToken token, String walletAddress){
        try{
            LogUtils.debug(tag,"web3j = "+web3j+" walletAddress ="+walletAddress +" token address = "+token.getContractAddress());
            ReadonlyTransactionManager transactionManager = new ReadonlyTransactionManager(web3j, walletAddress);
            TokenContract contract = TokenContract.load(token.getContractAddress(),ValdaraApplication.getWeb3j(), transactionManager, ManagedTransaction.GAS_PRICE, Contract.GAS_LIMIT);
            BigInteger balance = contract.balanceOf(walletAddress).send();
            BigInteger decimal = contract.decimals().send(); //小数位数
            String symbol = contract.symbol().send(); //符号
            BigInteger totalSupply = contract.totalSupply().send(); //总量
            String name = contract.name().send(); //名称

            // The raw integer balance is scaled by DecimalUtils using the decimals count the
            // contract reports.
            BigDecimal amount=DecimalUtils.divide(balance.toString(),new DecimalUtils.DecimalUnit("decimal", decimal.intValue()));
            // Zero is stored as "0". Any other amount is rounded half-up to 4 places, so 1.23456
            // becomes "1.2346".
            if(amount.toPlainString()==null||amount.equals(BigDecimal.ZERO)){
                token.setBalance("0" );

            }else{
                token.setBalance(amount.setScale(4,BigDecimal.ROUND_HALF_UP).toPlainString());

            }
            if(decimal!=null){
                token.setDecimal(decimal.intValue());
            }
            LogUtils.debug(tag,"  balance = "+balance +" decimal = "+decimal+" symbol ="+symbol +" total = "+totalSupply+" name = "+name);

        }catch (Exception e){
            e.printStackTrace();
            token.setBalance("0");
            LogUtils.debug(tag," e = "+e.toString());

        }
    }
    /**
     * Closes the drawer and updates the title immediately, then reloads balances for the new
     * address through refreshData. If the overlay is showing, that reload is deferred through
     * pendingRefresh.
     */
    private void switchWallet(Wallet data) {
        drawerLayout.closeDrawer(Gravity.START);
        titleAddress.setText(data.getAddress());
        titleNickname.setText(data.getName());
        CommonUtils.setCurrentWallet(data);
        refreshData(1,10,false);

    }
    /**
     * The overlay's visibility is also the busy flag that isLoading reads.
     */
    private void showLoading(){
        if(loadingLayout!=null){
            loadingLayout.setOnClickListener(null);
            loadingLayout.setVisibility(View.VISIBLE);

        }

    }
    private void hideLoading(){
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.GONE);
        }

    }
    /**
     * Wires the title bar, drawer shortcuts and profile figures to their screens. It also
     * registers one listener for MSG_USER_GET_COMPLETE.
     */
    private void bindClickListeners(){
        titleToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(activity, IssueTokenActivity.class);
                startActivity(intent);

            }
        });
        titlePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(activity, CapitalAddActivity.class);
                startActivity(intent);
            }
        });
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner only if camera permission is already held; otherwise it asks
                // for the permission.
                if(CommonUtils.hasCameraPermission(activity)){

                    Intent intent = new Intent(activity, CaptureActivity.class);
                    // The scan result comes back under ValdaraConfig.REQUEST_SCAN.
                    startActivityForResult(intent, ValdaraConfig.REQUEST_SCAN);
                }else{
                    PermissionUtils.requestCameraPermission(activity);
                }

            }
        });
        receiptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(activity,QrCodeActivity.class);
                startActivity(intent);
            }
        });
        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("type","CREATE");
                intent.setClass(activity,WalletCreateActivity.class);
                startActivity(intent);
            }
        });
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, LoadWalletActivity.class);
                startActivity(intent);

            }
        });
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event carries the user token only when a user is loaded; otherwise
                // an empty map is sent.
                HashMap<String,String> map=new HashMap<>();
                if (CommonUtils.getCurrentUser() != null) {
                    map.put("user",CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(activity.getApplicationContext(), "inviteClick", map);
                Intent intent = new Intent(activity, InviteFriendGalleryActivity.class);
                startActivity(intent);
            }
        });
        companyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map=new HashMap<>();
                if (CommonUtils.getCurrentUser() != null) {
                    map.put("user",CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(activity.getApplicationContext(), "partnerClick", map);

                Intent intent=new Intent(activity, CompanyActivity.class);
                startActivity(intent);

            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, AppSettingActivity.class));
            }
        });
        contributeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ImproveValueActivity.class));
            }
        });
        tokenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, WalletItemDetailActivity.class);
                // Sends 0 when no user is loaded. The name and code extras are fixed values.
                intent.putExtra("value",CommonUtils.getCurrentUser()==null? 0d :CommonUtils.getCurrentUser().getValdaraToken().doubleValue());
                intent.putExtra("name","微钻");
                intent.putExtra("code","VEET");
                intent.putExtra("desc",activity.getResources().getString(R.string.token_desc));
                startActivity(intent);
            }
        });
        // user info loaded
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int event, int arg1, int arg2, Object object) {
                refreshUserInfo();
            }
            @Override
            public void onReceive(Message msg) {

            }

        });
        ethLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // Passes whatever text the ETH count view shows at the moment of the click.
                intent.putExtra("balance",ethCount.getText().toString());
                intent.setClass(activity,EthDetailActivity.class);
                startActivity(intent);
            }
        });
        titleHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        drawerHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            }
        });
        titleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * A visible overlay means a token load is under way. Before the view exists, this reports not
     * busy.
     */
    private boolean isLoading(){
        if(loadingLayout!=null){
            return loadingLayout.getVisibility()==View.VISIBLE;
        }
        return false;
    }

    /**
     * Central reload. It needs an activity and a network connection, and while busy it only sets
     * pendingRefresh for message 1 to replay. Otherwise it starts the ETH balance job, shows the
     * overlay, sends the token request and marks the fragment initialized. The method is
     * synchronized on the fragment, so the busy check and the overlay change are not interleaved
     * between callers.
     */
    private synchronized void refreshData(int page, int size, boolean changeWallet){
        if (activity == null || !ValdaraApplication.getNetworkUtils().isNetworkAvailable(activity.getApplicationContext())) {
            return;
        }
        if(isLoading()){
            pendingRefresh =true;
            return;
        }
        pendingRefresh =false;

        fetchEthBalance();
        if(!changeWallet){
            // Only the false case shows the overlay, and so only that case sets the busy flag.
            showLoading();

        }
        loadTokens(1, NetworkUtils.defaultPageSize);
        initialized=true;
    }
    /**
     * These listeners are registered under this fragment and removed together in onDestroy.
     */
    private void registerEventListeners(){
        EventDispatcher.register(EventDispatcher.MSG_TOKEN_STATUS_CHANGE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int event, int arg1, int arg2, Object object) {
                // A token added or changed elsewhere triggers a reload of the list and its
                // balances.
                refreshData(1,10,false);
            }

            @Override
            public void onReceive(Message msg) {

            }
        });
        EventDispatcher.register(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int event, int arg1, int arg2, Object object) {
                // Rereads the wallet files so the new wallet appears in the drawer, then makes the
                // event's Wallet current.
                getWallets(true);
                walletAdapter.notifyDataSetChanged();
                switchWallet((Wallet)object);
            }

            @Override
            public void onReceive(Message msg) {
            }

        });
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int event, int arg1, int arg2, Object object) {
                LogUtils.info(tag,"receive MSG_USER_GET_COMPLETE mIsInitData "+ initialized +" mIsVisibleToUser "+ visibleToUser);
                // Starts the first load if none has got past refreshData's guards and the page is
                // visible. refreshData's own guards still apply.
                if(!initialized && visibleToUser){
                    refreshData(1,NetworkUtils.defaultPageSize,false);
                }
            }

            @Override
            public void onReceive(Message msg) {

            }

        });
    }
    /**
     * Builds one Wallet per key of CommonUtils.getWalletFiles, named by the preference stored
     * under that key. With refresh true it always rebuilds the list. With false it rebuilds only
     * while the cache is empty, so an empty wallet set is reread on each call.
     */
    private ArrayList<Wallet> getWallets(boolean refresh){
        if (refresh) {
            Iterator<String> filenames = CommonUtils.getWalletFiles(refresh).keySet().iterator();
            wallets.clear();
            String filename;
            while (filenames.hasNext()) {
                filename = filenames.next();
                Wallet wallet=new Wallet(filename);
                String nickname = CommonUtils.getPreference(filename);
                wallet.setName(nickname);

                wallets.add(wallet);
            }
        } else {
            if (wallets.size() == 0) {
                Iterator<String> filenames = CommonUtils.getWalletFiles(refresh).keySet().iterator();
                wallets.clear();
                String filename;
                while (filenames.hasNext()) {
                    filename = filenames.next();
                    Wallet wallet=new Wallet(filename);
                    String nickname = CommonUtils.getPreference(filename);
                    wallet.setName(nickname);
                    wallets.add(wallet);
                }
            }
        }
        return wallets;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the EventDispatcher listeners registered under this fragment, so later
        // events no longer reach it.
        EventDispatcher.unRegister(this);
    }
    /**
     * Reads the current wallet's wei balance off the main thread and posts it as message 2.
     */
    private void fetchEthBalance() {
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                BigInteger balance = CommonUtils.getEthBalance(CommonUtils.getCurrentWallet().getAddress()).getBalance();
                LogUtils.debug(tag, "eth balance = " + balance);
                Message message = Message.obtain();
                message.what = 2;
                // web3j's Convert divides by 10^18: 1500000000000000000 wei gives 1.5, which is
                // sent as "1.5000". Zero is sent as "0".
                BigDecimal ether=Convert.fromWei(balance.toString(), Convert.Unit.ETHER);
                if(ether.toPlainString()==null||ether.equals(BigDecimal.ZERO)){
                    message.obj ="0";
                }else{
                    message.obj =ether.setScale(4,BigDecimal.ROUND_HALF_UP).toPlainString();
                }
                handler.sendMessage(message);
            }
        });
    }
}
