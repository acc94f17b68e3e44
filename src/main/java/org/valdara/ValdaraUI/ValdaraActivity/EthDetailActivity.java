/*
 * Shows the ETH balance passed in the intent and a paged list of ETH transactions from the server,
 * plus buttons that open the transfer and QR receive screens. Each load goes through initData to
 * getEthRecord. That method PUTs the wallet address and the locally pending tx hashes to
 * ethRecordUrl plus the page number. It then appends the results to mDates and posts a Handler
 * message that ends loading. Pull-to-refresh and a transfer-complete event reset paging before
 * reloading, while scrolling to the end loads the next page. mRequestSeq drops responses from
 * superseded requests.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModule.TokenTransactionAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.contract.TokenContract;
import org.valdara.db.TokenDbController;
import org.valdara.db.TransferDbController;
import org.web3j.protocol.Web3j;

public class EthDetailActivity extends Activity {

    private final String TAG = "EthDetailActivity";
    private Button mButtonBack;
    private TextView mTitleCenter;
    private View mRightButton;
    private RelativeLayout mRelativeLayoutCommonTitle;
    private String balance;
    private RelativeLayout mRelativeLayoutTitle;
    private ImageView mImageViewHead;
    private TextView mTextViewCapital;
    private LinearLayout mLinearLayoutBottom;
    private TextView mButtonTransfer;
    private TextView mButtonReceive;
    private Activity mActivity;
    private RelativeLayout mRelativeLayoutRoot;
    private RecyclerView mRecyclerViewTransaction;
    private LinearLayoutManager mLinearLayoutManagerTransaction;
    private TextView mIndicateEmptyView;
    private Handler mHandler;
    /**
     * Adapter position of the last visible row. It is updated on every scroll and compared with
     * the item count to detect reaching the end.
     */
    private int lastVisibleItem;
    /**
     * Set before each load and cleared by the Handler; while true, scrolling cannot start another
     * load.
     */
    private boolean isLoading;
    /**
     * Incremented for each request. The callbacks compare their captured copy against it, so only
     * the newest request's result is applied.
     */
    private int mRequestSeq;
    private TransferDbController mTransferController;
    private TokenDbController mTokenController;
    /**
     * Pending tx hashes from both database controllers. It is rebuilt for every request, and the
     * response handler uses it to relabel entries.
     */
    private ArrayList<String> mPendingList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TokenTransactionAdapter mTokenTransactionAdapter;
    private ArrayList<TokenTransaction> mDates = new ArrayList<>();
    private Web3j web3j;

    /**
     * Read by ContractObserveRunnable, which subscribes to this contract's transfer events.
     */
    TokenContract contract;
    /**
     * default true
     */
    private boolean refresh = true;
    /**
     * page default 1
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eth_detail);
        initView();
        // Shows the footer in state 2 and marks loading before the first request, so the scroll
        // listener cannot start a second load meanwhile.
        mTokenTransactionAdapter.setFooterEnabled(true);
        mTokenTransactionAdapter.setFooterState(2);
        isLoading = true;
        initData(false);
    }

    private void initView() {
        mRelativeLayoutCommonTitle = (RelativeLayout) findViewById(R.id.layout_title);
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTitleCenter = (TextView) findViewById(R.id.top_menu_title);
        mRightButton = findViewById(R.id.title_right);
        mRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.token_detail_title);
        mImageViewHead = (ImageView) findViewById(R.id.token_detail_head);
        mTextViewCapital = (TextView) findViewById(R.id.token_detail_capital);
        mLinearLayoutBottom = (LinearLayout) findViewById(R.id.ly_token_detail_bottoms);
        mRelativeLayoutRoot = (RelativeLayout) findViewById(R.id.token_detail_root);
        mRecyclerViewTransaction = (RecyclerView) findViewById(R.id.rv_transaction);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_update_eth);
        mButtonTransfer = (TextView) findViewById(R.id.bt_buy);
        mButtonReceive = (TextView) findViewById(R.id.bt_send);

        mActivity = this;
        mIndicateEmptyView = (TextView) findViewById(R.id.tv_indicate_empty);

        mTitleCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBack.setBackgroundResource(R.drawable.back_w);
        mRightButton.setBackgroundResource(R.drawable.menu_black);
        mRightButton.setVisibility(View.GONE);

        // The balance text comes from the launching intent's balance extra and is shown as given.
        balance = getIntent().getStringExtra("balance");
        mTextViewCapital.setText(balance);
        mTitleCenter.setTextColor(getResources().getColor(R.color.color_white));
        mTitleCenter.setText(R.string.eth);

        web3j = ValdaraApplication.getWeb3j();
        mTransferController = new TransferDbController();
        mTokenController = new TokenDbController();

        mTokenTransactionAdapter = new TokenTransactionAdapter(mActivity.getApplicationContext(), mDates, null);
        mLinearLayoutManagerTransaction = new LinearLayoutManager(mActivity);
        mRecyclerViewTransaction.setLayoutManager(mLinearLayoutManagerTransaction);
        mRecyclerViewTransaction.setAdapter(mTokenTransactionAdapter);

        //item click listener
        mTokenTransactionAdapter.setOnRecyclerViewListener(new TokenTransactionAdapter.TransactionItemClickListener() {
            @Override
            public void onItemClick(int position, TokenTransaction transaction) {
                Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.transaction_info));
                // Appends the transaction hash to NetworkUtils.etherscanTxUrl and opens it in
                // AgentWebViewActivity.
                intent.putExtra("url", NetworkUtils.etherscanTxUrl + transaction.getTxHash());
                startActivity(intent);
            }

            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerViewTransaction.setNestedScrollingEnabled(false);
        // Created in onCreate, so it handles messages on the main thread. what 1 (rows arrived, or
        // the request failed) hides the footer and redraws the list. what 2 (empty page) hides the
        // footer and sets its state to 3.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        isLoading = false;
                        mTokenTransactionAdapter.setFooterEnabled(false);
                        mTokenTransactionAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        isLoading = false;
                        mTokenTransactionAdapter.setFooterEnabled(false);
                        mTokenTransactionAdapter.setFooterState(3);
                        break;
                }
            }
        };
        mButtonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, TransferActivity.class);
                intent.putExtra("symbol", "ETH");
                mActivity.startActivity(intent);
            }
        });

        mButtonReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, QrCodeActivity.class);
                mActivity.startActivity(intent);
            }
        });

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A completed transfer resets paging and reloads from page 1, so the new transaction can
        // appear. onDestroy unregisters this listener.
        EventDispatcher.register(EventDispatcher.MSG_TRANSFER_COMPLETE, EthDetailActivity.this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int contId, int state, int result, Object obj) {
                page = 1;
                refresh = true;
                mDates.clear();
                mTokenTransactionAdapter.notifyDataSetChanged();
                isLoading = true;
                initData(false);
            }

            @Override
            public void onReceive(Message msg) {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing mDates before loading keeps old rows from sitting ahead of the new page
                // 1.
                page = 1;
                refresh = true;
                mDates.clear();
                mTokenTransactionAdapter.notifyDataSetChanged();
                isLoading = true;
                initData(true);
            }
        });

        mRecyclerViewTransaction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when all three hold: scrolling stops on the last
                // adapter item, no load is running, and the last page was not empty. For example,
                // with an itemCount of 21, lastVisibleItem must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mTokenTransactionAdapter.getItemCount()
                        && !isLoading && refresh) {
                    isLoading = true;
                    initData(false);

                    // Shows the footer's loading state while the next page is fetched.
                    mTokenTransactionAdapter.setFooterState(2);
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManagerTransaction.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Every load, whether initial, refresh or next page, fetches via getEthRecord; the page field
     * decides which page is requested.
     */
    private void initData(boolean isLoadMore) {
        getEthRecord();
    }

    /**
     * Runs ContractObserveRunnable on the shared thread pool instead of the calling thread.
     */
    private void startObserve() {
        ThreadPoolUtils.getExecutor().submit(new ContractObserveRunnable(this));
    }

    private void getEthRecord() {
        // Building the body also calls getPendingList, which refreshes the mPendingList that the
        // response handler reads.
        String body = ValdaraApplication.getNetworkUtils().buildPendingTransactionBody(CommonUtils.getCurrentWallet().getAddress(), getPendingList());
        LogUtils.debug(TAG, "  url = " + NetworkUtils.ethRecordUrl + page);
        // Captures this request's sequence number. If a refresh starts before an older response
        // arrives, mRequestSeq has moved on, so the stale response is dropped instead of appending
        // to the cleared list.
        final int seq = ++mRequestSeq;
        ValdaraArrayRequest valdaraArrayRequest = new ValdaraArrayRequest(ValdaraArrayRequest.Method.PUT, NetworkUtils.ethRecordUrl + page, body, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (seq != mRequestSeq) {
                    return;
                }
                LogUtils.debug(TAG, "result  = " + response.toString());
                // Parses the array with fastjson into TokenTransaction objects and appends them
                // after rows from earlier pages.
                List<TokenTransaction> list = com.alibaba.fastjson.JSONArray.parseArray(response.toString(), TokenTransaction.class);
                mDates.addAll(list);
                // Scans all of mDates, not just the new page, for hashes still pending locally.
                // Matches with status 3 get their to field set from findTxHash, and the token
                // database's result wins over the transfer database's when it is non-null.
                if (mPendingList != null && mPendingList.size() > 0) {
                    for (int i = 0; i < mDates.size(); i++) {
                        if (mPendingList.contains(mDates.get(i).getTxHash())) {
                            if (mDates.get(i).getStatus() == 3) {
                                String txHash = mTokenController.findTxHash(mDates.get(i).getTxHash());
                                String txHash1 = mTransferController.findTxHash(mDates.get(i).getTxHash());
                                if (txHash != null) {
                                    txHash1 = txHash;
                                }
                                mDates.get(i).setTo(txHash1);
                            }
                        }
                    }
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // With no rows at all, the empty indicator is shown in place of the swipe layout;
                // otherwise the reverse.
                if (mDates.size() <= 0) {
                    mIndicateEmptyView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    mIndicateEmptyView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                // page advances even for an empty result. An empty page clears refresh and sends
                // what 2; any other sends what 1. For example, page 3 returning 0 items sets page
                // to 4 and stops scroll loading.
                page++;
                Message message = Message.obtain();
                if (list.size() == 0) {
                    refresh = false;
                    message.what = 2;
                } else {
                    message.what = 1;
                }
                mHandler.sendMessage(message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stale errors are ignored, like stale responses. For the current request, loading
                // ends through what 1 without advancing page, so a later scroll asks for the same
                // page again.
                if (seq != mRequestSeq) {
                    return;
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);

                error.printStackTrace();
                LogUtils.debug(TAG, "VolleyError  = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(valdaraArrayRequest);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the transfer-complete listener that initView registered.
        EventDispatcher.unRegister(this);
        super.onDestroy();
    }


    /**
     * Replaces mPendingList with the transfer database's pending hashes followed by the token
     * database's, and returns it.
     */
    private ArrayList<String> getPendingList() {
        if (mPendingList != null) {
            mPendingList.clear();
        }
        mPendingList = mTransferController.getPendingTxHashes();
        ArrayList<String> strings = mTokenController.getPendingTxHashes();
        mPendingList.addAll(strings);
        return mPendingList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TAG is used as the page name for MobclickAgent tracking, paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
