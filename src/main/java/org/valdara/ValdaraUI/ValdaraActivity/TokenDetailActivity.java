/*
 * Shows the details of the AccessToken passed under the "token" extra, together with that token's
 * transaction history for the current wallet. onCreate binds the views in initView, fills in the
 * token fields, sets up the transaction list, buttons and listeners, and registers for
 * transfer-complete events; it then calls initData, which reloads the history through
 * getTokenRecord. getTokenRecord first reads the locally stored pending transaction hashes into
 * mPendingList, then sends a PUT request. The response fills mDates, the list shared with the
 * adapter, and for pending entries with status 3 the "to" field is replaced with the value from
 * the local database. Each transfer-complete event runs initData again, and onDestroy removes that
 * registration.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModule.TokenTransactionAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.contract.TokenContract;
import org.valdara.db.TransferDbController;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.DefaultBlockParameterNumber;

/**
 * 代币详情
 */
public class TokenDetailActivity extends Activity {
    private final String TAG = "TokenDetailActivity";
    private RelativeLayout mRelativeLayoutCommonTitle, mRelativeLayoutTitle, mRelativeLayoutRoot;
    private LinearLayout mLinearLayoutBottom;
    private Button mButtonBack;
    private TextView mTitleCenter, mTextViewCapital;
    private TextView mTVBalance, mTVName, mTVTotal, mTVAddress, mTVTime, mTVWebsite, mTVWhitePaper, mTVDecimal, mTVPrice,mIndicateEmptyView;
    private TextView mButtonTransfer, mButtonReceive;
    private View mRightButton;
    private ImageView mImageViewHead;
    private ScrollView mScrollView;
    private AccessToken token;
    private Web3j web3j;
    private RecyclerView mRecyclerViewTransaction;
    private LinearLayoutManager mLinearLayoutManagerTransaction;
    private TokenTransactionAdapter mTokenTransactionAdapter;
    /**
     * This same list object is handed to TokenTransactionAdapter, so it is cleared and refilled in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<TokenTransaction> mDates = new ArrayList<>();
    Activity mActivity;
    TokenContract contract;
    private TransferDbController mTransferController;
    /**
     * Pending transaction hashes for this token's contract. getPendingList refreshes it before
     * each request, and the response handler reads it when results arrive.
     */
    private ArrayList<String> mPendingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_detail);
        initView();
        initData();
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
        mScrollView = (ScrollView)findViewById(R.id.sv_token);

        mTVBalance = (TextView) findViewById(R.id.token_detail_capital);
        mTVName = (TextView) findViewById(R.id.token_name);
        mTVTotal = (TextView) findViewById(R.id.token_total);
        mTVPrice = (TextView) findViewById(R.id.token_price);
        mTVTime = (TextView) findViewById(R.id.token_time);
        mTVWhitePaper = (TextView) findViewById(R.id.token_whitepaper);
        mTVAddress = (TextView) findViewById(R.id.token_contract);
        mTVWebsite = (TextView) findViewById(R.id.token_website);
        mTVDecimal = (TextView) findViewById(R.id.token_decimal);

        mButtonTransfer = (TextView) findViewById(R.id.bt_buy);
        mButtonReceive = (TextView) findViewById(R.id.bt_send);

        mActivity = this;
        mIndicateEmptyView = (TextView)findViewById(R.id.tv_indicate_empty);

        mTitleCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBack.setBackgroundResource(R.drawable.back_w);
        mRightButton.setBackgroundResource(R.drawable.menu_black);
        mRightButton.setVisibility(View.GONE);

        // This extra must be present: the lines below call getters on token without a null check.
        token = (AccessToken) getIntent().getSerializableExtra("token");

        checkoutToken();

        mTitleCenter.setTextColor(getResources().getColor(R.color.color_white));

        // Each field shows "-" when its value is null. The "+ \"\"" suffix turns non-string values
        // into text.
        mTitleCenter.setText(token.getTokenSymbol() == null ? "-" : token.getTokenSymbol());
        mTVBalance.setText(token.getBalance() == null ? "-" : token.getBalance());
        mTVName.setText(token.getTokenName() == null ? "-" : token.getTokenName());
        mTVTotal.setText(token.getTotalSupply() == null ? "-" : token.getTotalSupply() + "");
        mTVAddress.setText(token.getContractAddress() == null ? "-" : token.getContractAddress());
        mTVTime.setText(token.getCreateTime() == null ? "-" : token.getCreateTime());
        mTVWebsite.setText(token.getOfficialWebsite() == null ? "-" : token.getOfficialWebsite());
        mTVWhitePaper.setText(token.getWhitePaperAddress() == null ? "-" : token.getWhitePaperAddress());
        mTVPrice.setText(token.getPublishPrice() == null ? "-" : token.getPublishPrice() + "");
        // A decimals value of 0 is displayed as "-", the same as a missing value.
        mTVDecimal.setText(token.getDecimal() == 0 ? "-" : token.getDecimal() + "");

        web3j = ValdaraApplication.getWeb3j();
        mTransferController = new TransferDbController();

        // The website row is clickable only when a website is set. It opens the in-app web view
        // with the displayed text as the URL.
        if (token.getOfficialWebsite() != null) {
            mTVWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                    intent.putExtra("url", mTVWebsite.getText());
                    startActivity(intent);
                }
            });
        }

        // The adapter receives the mDates reference and the token, so later changes to mDates
        // appear after each notify call.
        mTokenTransactionAdapter = new TokenTransactionAdapter(mActivity.getApplicationContext(), mDates,token);
        mLinearLayoutManagerTransaction = new LinearLayoutManager(mActivity);
        mRecyclerViewTransaction.setLayoutManager(mLinearLayoutManagerTransaction);
        mRecyclerViewTransaction.setAdapter(mTokenTransactionAdapter);

        mTokenTransactionAdapter.setOnRecyclerViewListener(new TokenTransactionAdapter.TransactionItemClickListener() {
            public boolean onItemLongClick(int postion) {
                return false;
            }

            @Override
            public void onItemClick(int position, TokenTransaction transaction) {
                Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                intent.putExtra("title",getResources().getString(R.string.transaction_info));
                // The transaction hash is appended to NetworkUtils.etherscanTxUrl to give the page
                // URL.
                intent.putExtra("url",NetworkUtils.etherscanTxUrl+ transaction.getTxHash());
                startActivity(intent);
            }
        });

        // Nested scrolling is turned off so the list scrolls together with the enclosing
        // ScrollView instead of on its own.
        mRecyclerViewTransaction.setNestedScrollingEnabled(false);

        //进入转账页面
        mButtonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(mActivity, TransferActivity.class);
                // TransferActivity receives the contract address, symbol and decimals of this
                // token.
                intent.putExtra("address", token.getContractAddress());
                intent.putExtra("symbol", token.getTokenSymbol());
                intent.putExtra("decimal", token.getDecimal());
                mActivity.startActivity(intent);
            }
        });
        mButtonReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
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
        // The four-argument callback reloads the token and its history after a transfer completes.
        // The registration is keyed to this activity and removed in onDestroy.
        EventDispatcher.register(EventDispatcher.MSG_TRANSFER_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message message) {

            }

            @Override
            public void onReceive(int sourceId, int resultId, int errorCode, Object data) {
                initData();
            }
        });
    }

    /**
     * Runs from onCreate and again on every transfer-complete event, so each history reload starts
     * from a cleared list.
     */
    private void initData(){
        checkoutToken();
        getTokenRecord();
    }
    /**
     * Submits a task to the shared thread pool that subscribes to the contract's transfer events
     * from block 0 to the latest block. Each event hides the loading indicator and logs its from,
     * to and value; errors are logged.
     */
    private void startObserve() {
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                contract.transferEventObservable(new DefaultBlockParameterNumber(new BigInteger("0")),DefaultBlockParameterName.LATEST).subscribe(transferInfo -> {
                    CommonUtils.hideLoading(mActivity);
                    LogUtils.debug(TAG, "foAddress = " + transferInfo.fromAddress);
                    LogUtils.debug(TAG, "toAddress = " + transferInfo.toAddress);
                    LogUtils.debug(TAG, "value = " + transferInfo.value);
                }, throwable -> {
                    throwable.printStackTrace();
                    LogUtils.error(TAG, "e = " + throwable.toString());
                });
            }
        });
    }

    private void getTokenRecord() {
        // The footer is shown in state 2 while the request is in flight. Both response paths
        // disable it again.
        mTokenTransactionAdapter.setFooterEnabled(true);
        mTokenTransactionAdapter.setFooterState(2);
        // The old rows are cleared and the view refreshed first, so stale entries disappear before
        // the reload.
        if (mDates != null) {
            mDates.clear();
            mTokenTransactionAdapter.notifyDataSetChanged();
        }

        // The body combines the contract address, the current wallet's address and the pending
        // hashes. getPendingList also stores those hashes in mPendingList for the response
        // handler.
        String requestBody = ValdaraApplication.getNetworkUtils().buildTransactionQueryBody(token.getContractAddress(),
                CommonUtils.getCurrentWallet().getAddress(), getPendingList(token.getContractAddress()));
        LogUtils.debug(TAG, " jb = " + requestBody.toString());
        ValdaraArrayRequest valdaraArrayRequest = new ValdaraArrayRequest(Request.Method.PUT, NetworkUtils.tokenRecordUrl, requestBody,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        CommonUtils.hideLoading(mActivity);
                        LogUtils.debug(TAG, "result  = " + result.toString());
                        // fastjson maps the array into TokenTransaction objects, which are
                        // appended to the just-cleared mDates.
                        List<TokenTransaction> list = com.alibaba.fastjson.JSONArray.parseArray(result.toString(), TokenTransaction.class);
                        mDates.addAll(list);

                        // An entry is patched only if its hash is in mPendingList and its status
                        // is 3. For example, with pending hash h, an entry with hash h and status
                        // 3 gets setTo(findTxHash(h)); with any other status it keeps the server's
                        // "to".
                        if (mPendingList != null && mPendingList.size() > 0) {
                            for (int i = 0; i < mDates.size(); i++) {
                                if (mPendingList.contains(mDates.get(i).getTxHash())) {
                                    if (mDates.get(i).getStatus() == 3) {
                                        String to = mTransferController.findTxHash(mDates.get(i).getTxHash());
                                        mDates.get(i).setTo(to);
                                    }
                                }
                            }
                        }
                        // The empty-state text replaces the list when no transactions came back.
                        if(mDates.size() <=  0){
                            mIndicateEmptyView.setVisibility(View.VISIBLE);
                            mRecyclerViewTransaction.setVisibility(View.GONE);
                        }else{
                            mIndicateEmptyView.setVisibility(View.GONE);
                            mRecyclerViewTransaction.setVisibility(View.VISIBLE);
                        }
                        mTokenTransactionAdapter.setFooterEnabled(false);
                        mTokenTransactionAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            // On failure mDates is already empty from the earlier clear, so the empty-state text
            // is shown and the loading footer removed.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                CommonUtils.hideLoading(mActivity);
                LogUtils.debug(TAG, "VolleyError  = " + error.toString());
                mIndicateEmptyView.setVisibility(View.VISIBLE);
                mRecyclerViewTransaction.setVisibility(View.GONE);
                mTokenTransactionAdapter.setFooterEnabled(false);
                mTokenTransactionAdapter.notifyDataSetChanged();
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(valdaraArrayRequest);
    }

    /**
     * Empties the previous list object, then points mPendingList at a fresh database query for
     * this contract and returns that same reference.
     */
    private ArrayList<String> getPendingList(String contractAddress) {
        if (mPendingList != null)
            mPendingList.clear();
        mPendingList = mTransferController.getPendingTxHashesByAddress(contractAddress);
        return mPendingList;
    }

    private void checkoutToken() {
        if (token == null) return;

    }

    @Override
    protected void onDestroy() {
        // The handler is unregistered before destruction so no later transfer event can reload
        // this activity.
        EventDispatcher.unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking: onPageStart and onResume here are paired with onPageEnd and
        // onPause in onPause.
        MobclickAgent.onPageStart("TokenDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TokenDetailActivity");
        MobclickAgent.onPause(this);
    }
}
