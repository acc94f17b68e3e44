/*
 * Collects a recipient and amount for an ether or token transfer, estimates the fee, asks for
 * confirmation, and then signs and sends the transaction from the current wallet. Control runs
 * from the submit button through checkInfo, then refreshGas on a worker thread, then message 2 on
 * the Handler, which opens the infoConfirm popup; from there it runs through checkBalance and the
 * password dialog to startTransfer, whose worker tasks post message 1 to finish the screen. The
 * symbol extra picks the path: exactly "ETH" uses plain ether calls, and anything else calls the
 * token contract at the address extra. getEstimateGas must run before any token signing, since it
 * is the only writer of mGasPrice and mGasLimit, which both the token hash and the token send
 * read. A successful send is recorded through TransferDbController with status 2 and announced
 * through EventDispatcher.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.valdara.R;
import org.valdara.ValdaraConstant.ValdaraConfig;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DecimalUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.valdara.ValdaraWidget.BasePopupWindow;
import org.valdara.contract.TokenContract;
import org.valdara.db.TransferDbController;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionUtils;
import org.web3j.ens.EnsResolver;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthEstimateGas;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.tx.Contract;
import org.web3j.tx.RawTransactionManager;
import org.web3j.tx.Transfer;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

public class TransferActivity extends Activity {


    private EditText mEtAddress;

    private EditText mEtValue;

    private EditText mEtRemark;

    private String TAG = "TransferActivity";

    private Activity mActivity;

    private Button mButton;

    private View viewMain;

    /**
     * The confirm popup now shown; infoConfirm clears and replaces it each time, and the popup's
     * close button clears it through this field.
     */
    private BasePopupWindow window;

    private TextView mCenterText;

    private View mViewScan;

    private SeekBar mSeekBar;

    /**
     * Gas limit for the token path; getEstimateGas sets it to the estimate, and both
     * getTokenTransactionHash and startTokenTransfer sign with it so their transactions agree.
     */
    private BigInteger mGasLimit;

    /**
     * Seek bar gwei converted to wei, fixed when the fee is estimated; moving the seek bar later
     * changes only the label until the next submit estimates again.
     */
    private BigInteger mGasPrice;

    private TransferDbController mTransferController;

    private Button mButtonSubmit;

    private String mTokenSymbol;

    /**
     * Token contract address from the intent; token estimates and transactions are addressed to
     * it, not to the recipient.
     */
    private String mTokenAddress;
    /**
     * Optional recipient and amount from the intent, used only to prefill the two fields.
     */
    private String destinationAddress;
    private String value;
    /**
     * Token decimal count from the intent, 0 when absent; getData and startTokenTransfer pass it
     * to DecimalUtils to scale the entered amount.
     */
    private int decimal;

    private TextView mTextViewFee;

    /**
     * Handler codes: 1 ends the flow and finishes the screen, and 2 carries the fee string to the
     * confirm popup.
     */
    private final int MSG_TRANSFER_COMPLETE = 1;

    private final int MSG_GET_PRICE = 2;

    /**
     * Created in initView on the UI thread, so worker tasks post their results here to touch
     * views.
     */
    private Handler mHandler;

    /**
     * Keeps its value across calls, so a failed estimate reuses the last successful one; only
     * before any success does getEstimateGas fall back to Contract.GAS_LIMIT.
     */
    private BigInteger mEstimateGasLimit;

    /**
     * Token wrapper loaded again by startTokenTransfer on a worker thread for each send.
     */
    private TokenContract contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        initView();

    }

    /**
     * Wires the screen: it reads the launch extras, binds views, and sets up the Handler and every
     * listener, so it must run before any message or click arrives.
     */
    private void initView() {
        mTokenSymbol = getIntent().getStringExtra("symbol");
        mTokenAddress = getIntent().getStringExtra("address");
        destinationAddress = getIntent().getStringExtra("destination");
        value = getIntent().getStringExtra("value");
        decimal = getIntent().getIntExtra("decimal", 0);
        mEtAddress = findViewById(R.id.et_payee_address);
        mEtValue = findViewById(R.id.et_transfer_amount);
        mEtRemark = findViewById(R.id.et_transfer_remark);
        mButton = findViewById(R.id.title_back);
        mCenterText = findViewById(R.id.top_menu_title);
        mViewScan = findViewById(R.id.title_right);
        mButtonSubmit = findViewById(R.id.submit_button);
        viewMain = findViewById(R.id.ly_transfer_main);
        mSeekBar = findViewById(R.id.sb_gas_price);
        mTextViewFee = findViewById(R.id.tv_fee_value);

        mViewScan.setBackgroundResource(R.drawable.scan);

        mButton.setVisibility(View.VISIBLE);
        mViewScan.setVisibility(View.VISIBLE);
        mCenterText.setVisibility(View.VISIBLE);

        mActivity = this;
        mTransferController = new TransferDbController();
        mCenterText.setText(mTokenSymbol + " " + getResources().getString(R.string.token_detail_buy));
        // The default fee rate is 5 gwei; the label shows the rate per gas, not the total fee,
        // which appears only on the confirm popup.
        mSeekBar.setProgress(5);
        mTextViewFee.setText(mSeekBar.getProgress() + " gwei/Gas");
        if (!TextUtils.isEmpty(destinationAddress)) {
            mEtAddress.setText(destinationAddress);
        }
        if (!TextUtils.isEmpty(value)) {
            mEtValue.setText(value);
        }
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so both message cases run where views may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TRANSFER_COMPLETE:
                        // Message 1 means the transfer flow ended, with or without a stored
                        // record; listeners are told before the screen closes.
                        CommonUtils.hideLoading(mActivity);
                        EventDispatcher.notify(EventDispatcher.MSG_TRANSFER_COMPLETE);
                        finish();
                        break;
                    case MSG_GET_PRICE:
                        CommonUtils.hideLoading(mActivity);
                        // Message 2 carries in obj the fee in ether as a plain decimal string from
                        // getEstimateGas.
                        String gas = (String) msg.obj;
                        infoConfirm(gas);
                        break;
                }
            }
        };

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInfo returns true for bad input, so true shows the required-field toast.
                if (checkInfo()) {
                    CommonUtils.showToast(R.string.error_field_required, mActivity.getApplicationContext());
                } else {
                    // Valid input does not transfer yet; it first estimates gas, and the result
                    // opens the confirm popup.
                    refreshGas();
                }
            }
        });

        mViewScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission it only requests it; the scanner opens on a later tap
                // once permission is granted.
                if (CommonUtils.hasCameraPermission(mActivity)) {
                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    startActivityForResult(intent, ValdaraConfig.REQUEST_SCAN);
                } else {
                    Toast.makeText(mActivity, "camera permission", Toast.LENGTH_SHORT).show();
                    PermissionUtils.requestCameraPermission(mActivity);
                }
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the seek bar; the price used for signing is read from it
                // in getEstimateGas.
                mTextViewFee.setText(progress + " gwei/Gas");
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
     * Returns true when input is missing, meaning the address is empty or the amount is empty or
     * not a number.
     */
    private boolean checkInfo() {
        try {
            // Parsing here only validates: an empty field throws NumberFormatException, as does
            // text such as "1,5", so either counts as missing.
            new BigDecimal(mEtValue.getText().toString());
        } catch (NumberFormatException e) {
            return true;
        }
        return TextUtils.isEmpty(mEtAddress.getText().toString());
    }

    /**
     * Runs on a worker thread because loading credentials and talking to the node block. For each
     * asset type it submits two tasks: one sends the transfer, the other signs the same
     * transaction locally to get its hash and then waits for the send. A failed send stores
     * nothing and leaves the screen open with a toast; a sent one stores a record (none when the
     * hash could not be computed) and finishes the screen. The send waits until the hash is
     * computed, so both read the account nonce before the transfer raises it.
     * The stored hash matches the sent transaction only if both sides sign the same nonce, gas
     * price, gas limit, recipient and amount.
     */
    private void startTransfer(final String password) {
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, " transfer begin");
                final Credentials credentials = CommonUtils.loadCredentials(password, CommonUtils.getCurrentWallet().getAddress());
                // A wrong password loads no credentials: nothing can be signed or sent.
                if (credentials == null) {
                    showError(R.string.password_error);
                    return;
                }
                // Starts with no permits, so the single release after hashing is what lets the
                // send task go on; acquireUninterruptibly keeps an interrupt from letting it skip
                // the wait.
                final Semaphore hashed = new Semaphore(0);

                if (isEth()) {
                    // The send is submitted first so its Future exists for the hash task to wait
                    // on; it stays blocked on the semaphore until the hash is done.
                    final Future<?> sent = ThreadPoolUtils.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            hashed.acquireUninterruptibly();
                            startEthTransfer(credentials, mEtAddress.getText().toString(), mEtValue.getText().toString());
                        }
                    });

                    ThreadPoolUtils.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            // getEthTransactionHash catches its own exceptions and returns null,
                            // so the release below runs without needing a finally.
                            String hash = getEthTransactionHash(ValdaraApplication.getWeb3j(), credentials, mEtAddress.getText().toString(), mEtValue.getText().toString());
                            hashed.release();
                            LogUtils.debug(TAG, " hash =" + hash);
                            // Waiting on the send means a record is written only after the send
                            // returned a receipt.
                            if (!awaitSend(sent)) {
                                return;
                            }
                            // A null hash with a successful send still finishes the screen, but
                            // nothing is stored or announced.
                            if (hash == null) {
                                mHandler.sendEmptyMessage(MSG_TRANSFER_COMPLETE);
                                return;
                            }
                            // Unlike the token branch, no contract address is set on the ether
                            // record.
                            TransactionModel model = new TransactionModel();
                            model.setStatus(2);
                            model.setTransaction(hash);
                            model.setFrom(CommonUtils.getCurrentWallet().getAddress());
                            model.setTo(mEtAddress.getText().toString());
                            mTransferController.insertTransfer(model);
                            EventDispatcher.notify(EventDispatcher.MSG_TRANSFER_ADD, hash);
                            // obj carries the hash, though the handler's case 1 does not read it.
                            Message message = Message.obtain();
                            message.what = MSG_TRANSFER_COMPLETE;
                            message.obj = hash;
                            mHandler.sendMessage(message);
                        }
                    });
                } else {
                    final Future<?> sent = ThreadPoolUtils.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            hashed.acquireUninterruptibly();
                            startTokenTransfer(credentials, mEtAddress.getText().toString(), mEtValue.getText().toString());

                        }
                    });

                    ThreadPoolUtils.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            String hash;
                            // The permit is released in a finally so the send task goes on even
                            // when signing throws; the exception then ends this task before any
                            // record is written.
                            try {
                                hash = getTokenTransactionHash(mEtAddress.getText().toString(), mEtValue.getText().toString(), credentials);
                            } finally {
                                hashed.release();
                            }
                            LogUtils.debug(TAG, " hash =" + hash);
                            if (!awaitSend(sent)) {
                                return;
                            }
                            TransactionModel model = new TransactionModel();
                            model.setStatus(2);
                            model.setTransaction(hash);
                            // Token records also store the contract address.
                            model.setAddress(mTokenAddress);
                            model.setFrom(CommonUtils.getCurrentWallet().getAddress());
                            model.setTo(mEtAddress.getText().toString());
                            mTransferController.insertTransfer(model);
                            EventDispatcher.notify(EventDispatcher.MSG_TRANSFER_ADD, hash);
                            Message message = Message.obtain();
                            message.what = MSG_TRANSFER_COMPLETE;
                            message.obj = hash;
                            mHandler.sendMessage(message);
                        }
                    });

                }
            }
        });
    }


    /**
     * Waits for the send task. A failed send shows 转账失败 and returns false, so nothing is stored.
     */
    private boolean awaitSend(Future<?> sent) {
        try {
            // get() rethrows the send task's RuntimeException wrapped in ExecutionException; any
            // exception, interruption included, counts as a failed send.
            sent.get();
            return true;
        } catch (Exception e) {
            showError(R.string.transfer_failed);
            return false;
        }
    }

    /**
     * Hides the loading view and toasts the text on the UI thread; the screen stays open.
     */
    private void showError(final int textId) {
        // Called from worker threads, so the view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.hideLoading(mActivity);
                CommonUtils.showToast(textId, mActivity.getApplicationContext());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not REQUEST_SCAN.
        if (resultCode == CaptureActivity.RESULT_CODE_QR_SCAN) {

            String result = data.getExtras().getString("qr_scan_result");
            // The scan text is split on commas: the first part fills the address, the second the
            // amount, and any further parts are ignored; for example "0xab,2" sets address 0xab
            // and amount 2, while "0xab" sets only the address.
            List<String> list = Arrays.asList(result.split(","));
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    mEtAddress.setText(list.get(0));
                }

                if (i == 1) {
                    mEtValue.setText(list.get(1));
                }

            }


        }
    }

    private void infoConfirm(final String gas) {

        // Clearing the earlier popup makes a repeated submit replace it rather than open a second
        // one.
        if (window != null) {
            window.clear();
            window = null;
        }

        // The popup spans the full width and 70% of the screen height, for example 1400 px on a
        // 2000 px screen.
        window = new BasePopupWindow(getApplicationContext(), R.layout.pw_transfer, WindowManager.LayoutParams.MATCH_PARENT, (int) (0.7 * CommonUtils.getScreenHeight(mActivity))) {
            @Override
            protected void initView() {
                View view = getContentView();
                TextView mTextViewToAddress = view.findViewById(R.id.pw_to_address);
                TextView mTextViewFromAddress = view.findViewById(R.id.pw_from_address);
                TextView mKeyFee = view.findViewById(R.id.pw_fee);
                TextView mKeyValue = view.findViewById(R.id.pw_value);
                Button mButton = view.findViewById(R.id.title_back);
                TextView mCenterText = view.findViewById(R.id.top_menu_title);
                Button mButtonOk = view.findViewById(R.id.submit_button);

                mButton.setBackgroundResource(R.drawable.transfer_close);
                mCenterText.setText(mActivity.getResources().getString(R.string.transfer_confirm));

                mButton.setVisibility(View.VISIBLE);
                mCenterText.setVisibility(View.VISIBLE);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransferActivity.this.window.clear();
                    }
                });

                mButtonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // gas is the ether fee string from getEstimateGas; a shortfall leaves the
                        // popup open and shows a toast.
                        if (checkBalance(new BigDecimal("" + gas))) {
                            showPasswordDialog();
                        } else {
                            CommonUtils.showToast(R.string.transfer_leak, mActivity.getApplicationContext());
                        }
                    }
                });

                mTextViewToAddress.setText(mEtAddress.getText().toString());
                mTextViewFromAddress.setText(CommonUtils.getCurrentWallet().getAddress());
                // The fee is labelled in ETH on both paths, since gas is paid in ether.
                mKeyFee.setText(gas + " ETH");
                mKeyValue.setText(mEtValue.getText().toString() + " " + mTokenSymbol);
            }

            @Override
            protected void initEvent() {

            }


            @Override
            protected void initWindow() {
                super.initWindow();
                // Dismissing undoes the dimming applied after showAtLocation below by restoring
                // full alpha.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = TransferActivity.this.getWindow().getAttributes();
                        lp.alpha = 1f;
                        TransferActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        TransferActivity.this.getWindow().setAttributes(lp);

                    }
                });

            }
        };

        window.getPopupWindow().setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(viewMain, Gravity.BOTTOM, 0, 0);

        // Dims the activity to 30% alpha while the popup is up; the dismiss listener sets it back
        // to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

    }


    private void showPasswordDialog() {
        CommonUtils.showPasswordDialog(mActivity, new CommonUtils.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String password) {
                // Only position 1 starts the transfer; other positions leave the screen as it is.
                if (position == 1) {
                    // The loading view shown here is hidden by showError or by message 1.
                    CommonUtils.showLoading(mActivity);
                    startTransfer(password);
                }
            }
        });
    }


    private void refreshGas() {
        // The loading view stays until the handler's message 2 hides it.
        CommonUtils.showLoading(mActivity);
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // The fee string reaches the popup even when the node call failed, because
                // getEstimateGas falls back to a gas limit instead of returning null.
                String gasFee = getEstimateGas();
                Message message = Message.obtain();
                message.obj = gasFee;
                message.what = MSG_GET_PRICE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Returns the fee shown on the confirm screen, in ether, as gas price times estimated gas. At
     * seek bar 5 with an estimate of 21000: 5 gwei = 5000000000 wei, times 21000 = 105000000000000
     * wei = 0.000105 ETH. A token send uses the estimate as its gas limit; the ether send uses
     * its own.
     */
    private String getEstimateGas() {
        String data = null;
        BigInteger estimate;
        try {
            // Whole gwei from the seek bar; progress 0 gives a zero price and so a zero fee.
            mGasPrice = Convert.toWei("" + mSeekBar.getProgress(), Convert.Unit.GWEI).toBigInteger();
            org.web3j.protocol.core.methods.request.Transaction transaction;
            if ("ETH".equals(mTokenSymbol)) {
                // Ether estimate: addressed to the recipient with value zero and empty data, with
                // nonce, gas price and gas left null for the node, so the entered amount does not
                // affect the estimate.
                transaction = new org.web3j.protocol.core.methods.request.Transaction(CommonUtils.getCurrentWallet().getAddress(),
                        null,
                        null,
                        null,
                        mEtAddress.getText().toString(),
                        BigInteger.ZERO,
                        ""
                );

            } else {
                // Token estimate: addressed to the contract with the encoded transfer call, so the
                // entered amount and recipient are part of the estimate.
                data = getData(mEtAddress.getText().toString(), mEtValue.getText().toString());

                transaction = new org.web3j.protocol.core.methods.request.Transaction(CommonUtils.getCurrentWallet().getAddress(),
                        null,
                        null,
                        null,
                        mTokenAddress,
                        BigInteger.ZERO,
                        data
                );
            }

            EthEstimateGas ethEstimateGas = ValdaraApplication.getWeb3j().ethEstimateGas(transaction).send();
            // getAmountUsed reads the node's gas estimate from the response.
            mEstimateGasLimit = ethEstimateGas.getAmountUsed();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, mGasLimit + " mGasPrice = " + mGasPrice + " data =" + data);
            LogUtils.error(TAG, "getEstimateGas  e = " + e.toString());
        } finally {
            mEstimateGasLimit = mEstimateGasLimit == null ? Contract.GAS_LIMIT : mEstimateGasLimit;
            mGasLimit = mEstimateGasLimit;
            // The fee in wei is price times limit, computed in finally so a fee is produced
            // whether or not the node call succeeded.
            estimate = mGasPrice.multiply(mEstimateGasLimit);
            LogUtils.debug(TAG, "  estimate = " + estimate + "estimate gas limit = " + mEstimateGasLimit + " mGasPrice = " + mGasPrice);
        }
        // toPlainString gives the popup digits such as 0.000105 rather than exponent form.
        return Convert.fromWei(estimate.toString(), Convert.Unit.ETHER).toPlainString();
    }

    private String getData(String address, String value) {

        // Scales the entered amount with the token's decimal count through DecimalUtils;
        // toBigInteger below drops any fraction that remains.
        BigDecimal realValue = DecimalUtils.multiply(value, new DecimalUtils.DecimalUnit("decimal", decimal));

        // ABI-encodes transfer(address,uint256) with no declared outputs; the hex result is the
        // call data for both the estimate and the signed token transaction.
        final Function function = new Function(
                "transfer",
                Arrays.asList(new Address(address),
                        new Uint256(realValue.toBigInteger())),
                Collections.<TypeReference<?>>emptyList());
        return FunctionEncoder.encode(function);

    }

    private String getTokenTransactionHash(String address, String value, Credentials credentials) {

        String data = getData(address, value);
        // The nonce comes from the account's transaction count; gas price and limit are the fields
        // getEstimateGas set, the same ones TokenContract.load receives, and the value is zero
        // because the tokens move through the call data.
        RawTransaction rawTransaction = RawTransaction.createTransaction(
                CommonUtils.getTransactionCount(credentials.getAddress()),
                mGasPrice,
                mGasLimit,
                mTokenAddress,
                BigInteger.ZERO,
                data);

        // Signs locally and hashes the signed bytes; nothing is sent from here.
        String txHash = TransactionUtils.generateTransactionHashHexEncoded(rawTransaction, credentials);
        LogUtils.debug(TAG, " hash = " + txHash);
        return txHash;
    }

    /**
     * Sends the token transfer and blocks until a receipt arrives. Any failure is logged and
     * rethrown unchecked, so the parallel hash task stores no record.
     */
    private void startTokenTransfer(Credentials credentials, String address, String value) {
        try {

            // Same scaling as getData, so the contract call carries the amount that was hashed.
            BigDecimal realValue = DecimalUtils.multiply(value, new DecimalUtils.DecimalUnit("decimal", decimal));

            // Loaded for each send with the estimated price and limit, so the sent transaction
            // matches the hashed one.
            contract = TokenContract.load(mTokenAddress, ValdaraApplication.getWeb3j(), credentials, mGasPrice, mGasLimit);
            TransactionReceipt transactionReceipt = contract.transfer(address, realValue.toBigInteger()).send();

            LogUtils.debug(TAG, "Transaction complete, view it at https://etherscan.io/tx/" + transactionReceipt.getTransactionHash());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "  startTokenTransfer e =" + e.toString());
            throw new RuntimeException(e);
        }

    }

    /**
     * Builds and signs a plain ether transfer only to learn its hash; nothing is sent here. It
     * uses the node's current gas price and Transfer.GAS_LIMIT, not the seek bar value. Returns
     * null when any step throws; the caller then stores and dispatches nothing.
     */
    private String getEthTransactionHash(Web3j web3j,
                                         Credentials credentials,
                                         String toAddress,
                                         String value) {
        String txHash = null;
        try {
            RawTransactionManager transactionManager = new RawTransactionManager(
                    web3j, credentials);

            Transfer transfer = new Transfer(web3j, transactionManager);
            BigDecimal amount = new BigDecimal("" + value);
            BigInteger gasPrice = transfer.requestCurrentGasPrice();
            // For example "1.5" becomes 1500000000000000000 wei, while "0.0000000000000000001" is
            // a tenth of a wei, fails the integer check, and so yields null.
            BigDecimal weiValue = Convert.toWei(amount, Convert.Unit.ETHER);
            if (!Numeric.isIntegerValue(weiValue)) {
                throw new UnsupportedOperationException(
                        "Non decimal Wei value provided: " + value + " "
                                + Convert.Unit.ETHER.toString()
                                + " = " + weiValue + " Wei");
            }

            EnsResolver ensResolver = new EnsResolver(web3j);
            // Resolves the name before signing so the signed recipient is the resolved address;
            // this may call the node.
            String resolvedAddress = ensResolver.resolve(toAddress);

            String from = CommonUtils.getCurrentWallet().getAddress();
            BigInteger nonce = CommonUtils.getTransactionCount(from);

            // toBigIntegerExact cannot fail here once the integer check above has passed.
            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    gasPrice,
                    Transfer.GAS_LIMIT,
                    resolvedAddress,
                    weiValue.toBigIntegerExact(),
                    ""); // no data for ether transfer

            txHash = TransactionUtils.generateTransactionHashHexEncoded(rawTransaction, credentials);
            LogUtils.debug(TAG, " hash = " + txHash);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "  getEthTransactionHash  e =" + e.toString());
        }
        return txHash;

    }


    /**
     * Sends ether through web3j's Transfer helper and blocks until a receipt arrives. Failures are
     * logged and rethrown unchecked, so the parallel hash task stores no record.
     */
    private void startEthTransfer(Credentials credentials, String address, String value) {
        try {
            // The amount is in ether; the helper converts it to wei using the unit passed below.
            BigDecimal amount = new BigDecimal("" + value);
            TransactionReceipt receipt = Transfer.sendFunds(
                    ValdaraApplication.getWeb3j(),
                    credentials,
                    address,
                    amount,
                    Convert.Unit.ETHER)
                    .send();
            LogUtils.debug(TAG, "Transaction complete, view it at https://etherscan.io/tx/" + receipt
                    .getTransactionHash());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, " startEthTransfer e =" + e.toString());
            throw new RuntimeException(e);
        }
    }


    private boolean isEth() {
        // An exact, case-sensitive match; a null symbol gives false and takes the token path.
        if ("ETH".equals(mTokenSymbol)) {
            return true;
        }
        return false;
    }


    /**
     * Checks whether the balance covers the fee (and, for ETH, also the amount).
     */
    private boolean checkBalance(BigDecimal fee) {

        if (isEth()) {
            // A balance not yet loaded (null) counts as not enough.
            if (CommonUtils.getCurrentWallet().getBalance() != null) {
                BigDecimal value = new BigDecimal(mEtValue.getText().toString());
                // compareTo == 1 means strictly greater, so a balance that exactly covers the
                // total is refused: balance 1.0, fee 0.000105 and amount 0.999895 leave 0 and
                // return false.
                return (CommonUtils.getCurrentWallet().getBalance().subtract(fee).subtract(value).compareTo(BigDecimal.ZERO) == 1);
            } else
                return false;
        } else {
            // The token path checks only the fee against the wallet balance; the token amount is
            // not checked here.
            if (CommonUtils.getCurrentWallet().getBalance() != null)
                return (CommonUtils.getCurrentWallet().getBalance().subtract(fee).compareTo(BigDecimal.ZERO) == 1);
            else
                return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired under TAG across onResume and onPause.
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
