/*
 * Collects token parameters on a form, estimates what creating the token contract will cost, and
 * after a confirmation popup and a password check deploys the contract and records the resulting
 * transaction locally. Submit runs checkContent, then refreshGas estimates on a worker thread, and
 * mHandler's MSG_GET_PRICE case opens infoConfirm with the fee. Confirming in the popup checks the
 * balance and asks for the password, after which showPasswordDialog runs deploy and then
 * getTransActionHash on pool threads. getEstimateGas must have run first, because it sets
 * mGasPrice and mGasLimit, which both later steps read. A successful hash step ends the screen by
 * opening TransactionDetailActivity.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.ValdaraWidget.BasePopupWindow;
import org.valdara.ValdaraWidget.SlideButton;
import org.valdara.contract.TokenContract;
import org.valdara.db.TokenDbController;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint8;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionUtils;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthEstimateGas;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.tx.ManagedTransaction;
import org.web3j.utils.Convert;

public class IssueTokenActivity extends Activity {


    private EditText mEtName;
    private EditText mEtSymbol;
    private EditText mEtTotalSupply;
    private EditText mEtDecimal;
    private EditText mEtWhitePaper;
    private EditText mEtWebsite;
    private EditText mEtIssuePrice;
    private EditText mEtAdminAddress;
    private EditText mEtTokenInfo;

    private SeekBar mSeekBar;
    private View viewMain;
    private TextView mTextViewCenter;
    private TextView mTextViewFee;

    private SlideButton mSlideButton;
    private Button mButtonSubmit;
    private Button mButtonBack;

    /**
     * Confirmation popup currently shown, if any; infoConfirm replaces it and the
     * MSG_GET_TRANSACTION case clears it.
     */
    private BasePopupWindow window;

    private Handler mHandler;
    /**
     * Holds this activity so the anonymous listeners and handler can use it as a context.
     */
    private Activity mActivity;

    private RelativeLayout mRlSymbol;
    private RelativeLayout mRlName;
    private RelativeLayout mRlSupply;
    private RelativeLayout mRlWhitePaper;
    private RelativeLayout mRlDecimal;
    private RelativeLayout mRlWebsite;
    private RelativeLayout mRlPrice;

    private TokenDbController mTokenController;
    private LinearLayout mLinearLayout;
    /**
     * Values of what in mHandler's messages; worker threads post them, and every case shown hides
     * the loading indicator before acting.
     */
    private final int MSG_UPDATE_COMPLETE=1;
    private final int MSG_UPDATE_ERROR=2;
    private final int MSG_GET_PRICE=3;
    private final int MSG_GET_TRANSACTION=4;
    /**
     * Set together by getEstimateGas and read by deploy and getTransActionHash, so they stay null
     * until one estimate has succeeded; a later failed estimate can leave the earlier values in
     * place.
     */
    private BigInteger mGasLimit;
    private BigInteger mGasPrice;
    /**
     * Same node estimate as mGasLimit; it is the factor used for the fee shown to the user.
     */
    private BigInteger mEstimateLimit;

    private final  String TAG="IssueTokenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_token);
        initView();
        initObserver();
    }

    private void initView(){

        mButtonBack=(Button) findViewById(R.id.title_back);
        mTextViewCenter=(TextView)findViewById(R.id.top_menu_title);
        mEtSymbol=(EditText) findViewById(R.id.et_token_symbol);
        mEtName=(EditText)findViewById(R.id.et_token_name);
        mEtTotalSupply=(EditText)findViewById(R.id.et_total_supply);
        mEtWhitePaper=(EditText) findViewById(R.id.et_white_paper);
        mEtWebsite=(EditText) findViewById(R.id.et_official_website);
        mEtIssuePrice=(EditText) findViewById(R.id.et_issue_price);
        mEtAdminAddress=(EditText) findViewById(R.id.et_admin);
        mEtDecimal=(EditText) findViewById(R.id.et_decimal);
        mSlideButton=(SlideButton) findViewById(R.id.sv_slide);
        mButtonSubmit=(Button) findViewById(R.id.submit_button);
        mLinearLayout=(LinearLayout) findViewById(R.id.ly_options);
        mRlSymbol=(RelativeLayout) findViewById(R.id.ly_token_symbol);
        mRlDecimal=(RelativeLayout) findViewById(R.id.ly_decimal);
        mRlName=(RelativeLayout) findViewById(R.id.ly_token_name);
        mRlSupply=(RelativeLayout) findViewById(R.id.ly_total_supply);
        mRlWebsite=(RelativeLayout) findViewById(R.id.ly_official_website);
        mRlWhitePaper=(RelativeLayout) findViewById(R.id.ly_white_paper);
        mRlPrice=(RelativeLayout) findViewById(R.id.ly_issue_price);
        viewMain=findViewById(R.id.ly_issue_main);

        mSeekBar=(SeekBar) findViewById(R.id.sb_gas_price);
        mTextViewFee=(TextView) findViewById(R.id.tv_fee_value);

        mTextViewCenter.setText(R.string.capital_release_token);
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);

        mActivity=this;
        mTokenController=new TokenDbController();
        // The hint shows the current wallet address, which the confirmation popup also uses when
        // the admin field is left empty.
        mEtAdminAddress.setHint(mActivity.getResources().getString(R.string.token_detail_admin)+ CommonUtils.getCurrentWallet().getAddress());

        // Created on the UI thread without a looper argument, so it is bound to the main looper
        // and handleMessage runs on the UI thread even when pool threads send the messages.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_UPDATE_COMPLETE:
                        CommonUtils.hideLoading(mActivity);
                        CommonUtils.showToast(R.string.token_issue_success,mActivity.getApplicationContext());
                        break;
                    case MSG_UPDATE_ERROR:
                        CommonUtils.hideLoading(mActivity);
                        // A null text only hides the loading indicator, with no toast.
                        if (msg.obj!=null){
                            CommonUtils.showToast((String) msg.obj,mActivity);
                        }
                        break;
                    // obj is the fee in ETH as a plain string, or null when estimation failed;
                    // infoConfirm handles both.
                    case MSG_GET_PRICE:
                        CommonUtils.hideLoading(mActivity);
                        infoConfirm((String) msg.obj);
                        break;

                    // obj is the locally computed hash; the symbol and the current wallet address
                    // go along as extras, and finishing removes this form from the back stack.
                    case MSG_GET_TRANSACTION:
                        CommonUtils.hideLoading(mActivity);
                        window.clear();
                        window=null;
                        Intent intent=new Intent();
                        intent.putExtra("hash",(String) msg.obj);
                        intent.putExtra("symbol",mEtSymbol.getText().toString());
                        intent.putExtra("owner", CommonUtils.getCurrentWallet().getAddress());
                        intent.setClass(mActivity,TransactionDetailActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                        break;
                }
            }
        };

        // The gas price defaults to 5 gwei; the label uses the same "N gwei/Gas" format as the
        // seek bar listener.
        mSeekBar.setProgress(5);
        mTextViewFee.setText(mSeekBar.getProgress()+" gwei/Gas");
        CommonUtils.showKeyboard(mActivity,mEtSymbol);
    }

    /**
     * Checks total supply, name, decimal and symbol in that order, stops at the first empty one
     * and shows one shared toast; the other fields are optional. Numeric format is not checked
     * here, so bad numbers surface later as " input error ".
     */
    private boolean checkContent(){

        if (TextUtils.isEmpty(mEtTotalSupply.getText()))
        {
            CommonUtils.showToast(R.string.error_field_required,getApplicationContext());
            return false;
        }
        if (TextUtils.isEmpty(mEtName.getText()))
        {
            CommonUtils.showToast(R.string.error_field_required,getApplicationContext());
            return false;
        }
        if (TextUtils.isEmpty(mEtDecimal.getText()))
        {
            CommonUtils.showToast(R.string.error_field_required,getApplicationContext());
            return false;
        }
        if (TextUtils.isEmpty(mEtSymbol.getText())){
            CommonUtils.showToast(R.string.error_field_required,getApplicationContext());
            return false;
        }
        return true;
    }
    /**
     * Blocks the calling pool thread while web3j sends the contract creation with mGasPrice and
     * mGasLimit from the last estimate. Any failure is logged and rethrown unchecked, so the
     * caller can report it and skip the hash step.
     */
    private void deploy(Credentials credentials,String name,String symbol,BigInteger supply,BigInteger decimal)
    {
        LogUtils.debug(TAG,"Deploying smart contract");
        try {
            TokenContract tokenContract = TokenContract.deploy(ValdaraApplication.getWeb3j(), credentials, mGasPrice,mGasLimit,name,symbol,supply,decimal).send();
            LogUtils.debug(TAG,"View contract at https://etherscan.io/address/" + tokenContract.getContractAddress());
        }
        catch (Exception ex){
            LogUtils.debug(TAG," e = "+ex.toString());
            throw new RuntimeException(ex);
        }
    }
    private void initObserver(){
        // The slide switch shows or hides the mLinearLayout options group.
        mSlideButton.setOnSlideButtonChangeListener(new SlideButton.OnButtonChangeListener() {
            @Override
            public void onButtonChange(SlideButton view, boolean mark) {
                if (mark)
                {
                    mLinearLayout.setVisibility(View.VISIBLE);
                }
                else {
                    mLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fee is estimated only once all required fields are filled.
                if (!checkContent())
                {
                  return;
                }
                refreshGas();
            }
        });

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping anywhere on a row opens the keyboard on that row's field.
        mRlSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtSymbol);
            }
        });
        mRlPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtIssuePrice);
            }
        });
        mRlWhitePaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtWhitePaper);
            }
        });
        mRlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtName);
            }
        });
        mRlSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtTotalSupply);
            }
        });
        mRlDecimal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtDecimal);
            }
        });
        mRlWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity,mEtWebsite);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTextViewFee.setText(progress+" gwei/Gas");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Shows the loading indicator, then estimates on a pool thread; the result or the error comes
     * back through mHandler, which hides the indicator.
     */
    private void refreshGas(){
        CommonUtils.showLoading(mActivity);
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                String gasValue;
                try {
                    // Supply and decimal are parsed here. Non-numeric text throws
                    // NumberFormatException and ends the attempt with " input error ", while other
                    // failures are caught inside getEstimateGas and arrive as a null fee.
                    gasValue=getEstimateGas(mEtName.getText().toString(),mEtSymbol.getText().toString(),new BigInteger(mEtTotalSupply.getText().toString()),new BigInteger(mEtDecimal.getText().toString()));
                } catch (NumberFormatException ex) {
                    LogUtils.debug(TAG," e = "+ex.toString());
                    sendError(" input error ");
                    return;
                }
                Message message=Message.obtain();
                message.obj=gasValue;
                message.what=MSG_GET_PRICE;
                mHandler.sendMessage(message);
            }
        });

    }
    /**
     * Clears any previous popup, then shows the confirmation sheet at the bottom of viewMain and
     * dims this activity's window; the popup's dismiss listener undoes the dimming.
     */
    private void infoConfirm(final String gas){
        if (window !=null){
            window.clear();
            window=null;
        }
        // The popup is full width and 70% of the screen height, e.g. 1400 px on a 2000 px screen.
        window=new BasePopupWindow(getApplicationContext(),R.layout.pw_issue_token,ViewGroup.LayoutParams.MATCH_PARENT,(int)(CommonUtils.getScreenHeight(mActivity)*0.7)){
            @Override
            protected void initView() {
                View view=getContentView();
                TextView mTextViewSymbol=(TextView)view.findViewById(R.id.pw_token_symbol);
                TextView mTextViewName=(TextView)view.findViewById(R.id.pw_token_name);
                TextView mTextViewSupply=(TextView)view.findViewById(R.id.pw_token_supply);
                TextView mTextViewDecimal=(TextView)view.findViewById(R.id.pw_token_decimal);
                TextView mTextViewGas=(TextView)view.findViewById(R.id.pw_token_estimate);
                TextView mTextViewPaper=(TextView)view.findViewById(R.id.pw_token_whitepaper);
                TextView mTextViewSite=(TextView)view.findViewById(R.id.pw_token_website);
                TextView mTextViewPrice=(TextView)view.findViewById(R.id.pw_token_price);
                TextView mTextViewAdmin=(TextView)view.findViewById(R.id.pw_token_admin_address);
                Button mButtonBack=(Button)view.findViewById(R.id.title_back);
                TextView mTextViewCenter=(TextView)view.findViewById(R.id.top_menu_title);
                Button mButtonSubmit=(Button)view.findViewById(R.id.submit_button);

                mButtonBack.setBackgroundResource(R.drawable.transfer_close);
                mTextViewCenter.setText(mActivity.getResources().getString(R.string.token_confirm));
                mButtonBack.setVisibility(View.VISIBLE);
                mTextViewCenter.setVisibility(View.VISIBLE);

                mButtonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dissmiss();
                    }
                });

                mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fee must leave a positive balance. A null gas, from a failed
                        // estimate, also leads to the transfer_leak toast, so no password is
                        // asked.
                        if (gas!=null&&checkBalance(new BigDecimal(gas)))
                        {
                            showPasswordDialog();
                        }
                        else {
                            CommonUtils.showToast(R.string.transfer_leak,mActivity.getApplicationContext());
                        }
                    }
                });

                mTextViewSymbol.setText(mEtSymbol.getText().toString());
                mTextViewName.setText(mEtName.getText().toString());
                mTextViewSupply.setText(mEtTotalSupply.getText().toString());
                mTextViewDecimal.setText(mEtDecimal.getText().toString());
                mTextViewGas.setText(gas+" ETH");
                mTextViewPaper.setText(mEtWhitePaper.getText().toString());
                mTextViewSite.setText(mEtWebsite.getText().toString());
                mTextViewPrice.setText(mEtIssuePrice.getText().toString());
                // An empty admin field falls back to the current wallet address, matching the hint
                // on the form.
                if (TextUtils.isEmpty(mEtAdminAddress.getText().toString())){
                    mTextViewAdmin.setText(CommonUtils.getCurrentWallet().getAddress());
                }
                else {
                    mTextViewAdmin.setText(mEtAdminAddress.getText().toString());
                }
            }
            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full opacity and clears the dim flag that infoConfirm set on
                        // the activity window.
                        WindowManager.LayoutParams lp= getWindow().getAttributes();
                        lp.alpha=1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                    }
                });
            }

            @Override
            protected void initEvent() {

            }
        };
        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(viewMain,Gravity.BOTTOM,0,0);
        // Alpha 0.3 plus FLAG_DIM_BEHIND darkens the form behind the popup until its dismiss
        // listener resets it.
        WindowManager.LayoutParams lp= this.getWindow().getAttributes();
        lp.alpha=0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Asks the node to estimate a contract creation with no sender, no recipient, zero value and
     * the data from getData. The fee is the estimate times the seek bar price: 1,500,000 gas at 5
     * gwei (5,000,000,000 wei) is 7,500,000,000,000,000 wei, shown as 0.0075. toPlainString keeps
     * it out of exponent notation. Any exception is logged and null is returned.
     */
    private String getEstimateGas(String name,String symbol,BigInteger supply,BigInteger decimal){
        String estimateGas = null;
        try {
            String data=getData(name,symbol,supply,decimal);
            Transaction transaction = new Transaction(null, null,null, null, null, BigInteger.ZERO,data);

            EthEstimateGas gasEstimateGas = ValdaraApplication.getWeb3j().ethEstimateGas(transaction).send();
            // The gas limit used for sending is the node's estimate, so the fee shown to the user
            // is the gas limit times the gas price.
            mGasLimit = gasEstimateGas.getAmountUsed();
            mGasPrice = Convert.toWei(mSeekBar.getProgress()+"", Convert.Unit.GWEI).toBigInteger();
            mEstimateLimit=gasEstimateGas.getAmountUsed();
            BigInteger estimate = mGasPrice.multiply(mEstimateLimit);
            LogUtils.debug(TAG, "  estimate = " + estimate+" estimate gas limit = "+mGasLimit+" mGasPrice = "+mGasPrice);
            estimateGas = Convert.fromWei(estimate.toString(), Convert.Unit.ETHER).toPlainString();
        }catch(Exception ex){
            ex.printStackTrace();
            LogUtils.debug(TAG," e = "+ex.toString());
        }
        return estimateGas;
    }
    /**
     * Signs the creation transaction locally to get its hash, then records the token details in
     * the database and broadcasts event 1007. MSG_GET_TRANSACTION is sent only if every step
     * succeeds. On failure it returns null and the screen gets MSG_UPDATE_ERROR.
     */
    private String getTransActionHash(Credentials credentials,String name,String symbol,BigInteger supply,BigInteger decimal,String website,String paper,String price){
        String hex=null;
        try {
            // The constructor that takes a contract address is found by reflection and made
            // accessible. The instance is used only for getContractAddress, whose value becomes
            // the recipient of the raw transaction.
            Constructor<TokenContract> constructor=TokenContract.class.getDeclaredConstructor(String.class, Web3j.class, Credentials.class, BigInteger.class, BigInteger.class);
            constructor.setAccessible(true);
            TokenContract tokenContract=constructor.newInstance(null, ValdaraApplication.getWeb3j(), credentials, null,null);

            String data=getData(name,symbol,supply,decimal);
            // This runs after deploy has returned, so the deploy transaction is mined and is the
            // last one counted at LATEST; its nonce is one below the count.
            EthGetTransactionCount ethGetTransactionCount = ValdaraApplication.getWeb3j().ethGetTransactionCount(credentials.getAddress(), DefaultBlockParameterName.LATEST).send();
            // For example, a count of 8 at LATEST gives nonce 7.
            BigInteger nonce = ethGetTransactionCount.getTransactionCount().subtract(BigInteger.ONE);
            // Built from the same mGasPrice, mGasLimit and getData bytes that the estimate used,
            // with zero value.
            RawTransaction rawTransaction = RawTransaction.createTransaction(nonce, mGasPrice, mGasLimit, tokenContract.getContractAddress(),BigInteger.ZERO, data);
            // Signs with the credentials and hashes the signed encoding; nothing is sent to the
            // node in this step.
            hex=TransactionUtils.generateTransactionHashHexEncoded(rawTransaction, credentials);
            LogUtils.debug(TAG," hash = "+hex);

            TransactionModel transaction=new TransactionModel();
            transaction.setTransaction(hex);
            transaction.setSymbol(symbol);
            transaction.setName(name);
            transaction.setDecimal(decimal.toString());
            transaction.setSupply(supply.toString());
            transaction.setWebsite(website);
            transaction.setPaper(paper);
            transaction.setPrice(price);
            transaction.setStatus(2);
            // The insert comes before the MSG_TRANSACTION_ADD event and the navigation message. If
            // it throws, the catch reports the error and no navigation happens.
            mTokenController.insertTransaction(transaction);
            EventDispatcher.notify(EventDispatcher.MSG_TRANSACTION_ADD,hex);

            Message message= Message.obtain();
            message.obj=hex;
            message.what=MSG_GET_TRANSACTION;
            mHandler.sendMessage(message);
        }
        catch (Exception ex){
            ex.printStackTrace();
            LogUtils.debug(TAG,"e = "+ex.toString());
            sendError(ex.toString());
        }
        return hex;
    }

    /**
     * Only index 1 of the password dialog acts. str is the entered password, checked by loading
     * credentials for the current wallet address.
     */
    private void showPasswordDialog(){

        CommonUtils.showPasswordDialog(mActivity, new CommonUtils.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String str) {
                switch (index){
                    case 1:
                        final String address= CommonUtils.getCurrentWallet().getAddress();
                        LogUtils.debug(TAG,"Deploying smart contract");
                        final Credentials credentials= CommonUtils.loadCredentials(str,address);
                        // A null result is treated as a wrong password, and nothing is deployed.
                        if (credentials==null)
                        {
                            CommonUtils.showToast(R.string.password_error,mActivity.getApplicationContext());
                            return;
                        }
                        CommonUtils.showLoading(mActivity);
                        try {
                            // Form values are read and parsed on the UI thread and captured as
                            // finals, so the pool threads do not read the views; unparsable
                            // numbers fall to the catch below.
                            final String name=mEtName.getText().toString();
                            final String symbol=mEtSymbol.getText().toString();
                            final BigInteger decimal=new BigInteger(mEtDecimal.getText().toString());
                            final BigInteger supply=new BigInteger(mEtTotalSupply.getText().toString());
                            final String paper=mEtWhitePaper.getText().toString();
                            final String website=mEtWebsite.getText().toString();
                            final String price=mEtIssuePrice.getText().toString();
                            // getTransActionHash is submitted only after deploy has returned
                            // successfully, and each catches its own failure.
                            ThreadPoolUtils.getExecutor().submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        deploy(credentials,name,symbol,supply,decimal);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtils.debug(TAG," e = "+e.toString());
                                        sendError(e.toString());
                                        return;
                                    }
                                    ThreadPoolUtils.getExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                getTransActionHash(credentials,name,symbol,supply,decimal,website,paper,price);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                LogUtils.debug(TAG," e = "+ex.toString());
                                            }
                                        }
                                    });
                                }
                            });

                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                            LogUtils.debug(TAG,"e ="+exception.toString());
                            // Runs on the UI thread, so the toast is shown directly rather than
                            // through mHandler.
                            CommonUtils.showToast(" input error ",mActivity);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Lets pool threads report a failure: the handler hides the loading indicator and toasts the
     * text.
     */
    private void sendError(String text){
        Message message=Message.obtain();
        message.obj=text;
        message.what=MSG_UPDATE_ERROR;
        mHandler.sendMessage(message);
    }

    /**
     * Returns web3j's default gas price constant, not the seek bar value.
     */
    private BigInteger getGasPrice() {
        return ManagedTransaction.GAS_PRICE;
    }

    /**
     * Encodes name and symbol as strings, supply as uint256 and decimal as uint8. web3j rejects a
     * decimal that does not fit in 8 bits, and the callers' catches then turn that into a null fee
     * or an error toast.
     */
    private String getData(String name,String symbol,BigInteger supply,BigInteger decimal){
        // contract bytecode followed by the ABI-encoded constructor arguments
        return TokenContract.BINARY
                +FunctionEncoder.encodeConstructor(Arrays.asList(new Type[]{new Utf8String(name),new Utf8String(symbol),new Uint256(supply),new Uint8(decimal)}));
    }

    /**
     * True only when the balance minus the fee is strictly above zero. For example, 0.01 − 0.0075
     * = 0.0025 passes, while a fee equal to the balance fails. A null balance or fee returns
     * false.
     */
    private boolean checkBalance(BigDecimal beSubtracted) {

        if (CommonUtils.getCurrentWallet().getBalance()==null|| beSubtracted ==null)
        {
            return false;
        }
        BigDecimal price = CommonUtils.getCurrentWallet().getBalance().subtract(beSubtracted);
        return price.compareTo(BigDecimal.ZERO)==1;
    }
    /**
     * Umeng page and session tracking, tagged with TAG and paired with the calls in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


}
