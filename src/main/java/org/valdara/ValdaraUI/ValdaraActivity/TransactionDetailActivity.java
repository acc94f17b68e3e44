/*
 * Displays one token transaction, named by the "hash", "symbol" and "owner" intent extras.
 * onCreate first fills the views from those extras, then draws a QR code of the explorer URL plus
 * the hash, then requests the transaction record. When the record arrives, refreshView overwrites
 * the fields with server values. Tapping the hash opens the same explorer URL in a web view and
 * closes this screen.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;
import org.web3j.utils.Convert;

public class TransactionDetailActivity extends Activity {
    private String TAG = "TransactionDetailActivity";
    private TextView mTextViewValue;
    private TextView mTextViewSymbol;
    private TextView mTextViewFrom;
    private TextView mTextViewTo;
    private TextView mTextViewFee;
    private TextView mTextViewHash;
    private TextView mTextViewBlock;
    private TextView mTextViewTime;
    private ImageView mImageViewStatus;
    private String owner;
    private String symbol;
    private String hash;
    private Activity mActivity;
    private ImageView mImageViewQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        initView();
        // Must run after initView, which sets hash and binds mImageViewQrCode.
        createQrCode();
        init();
    }

    private void initView() {
        mTextViewValue = (TextView) findViewById(R.id.tv_transaction_value);
        mTextViewSymbol = (TextView) findViewById(R.id.tv_transaction_symbol);
        mTextViewFrom = (TextView) findViewById(R.id.tv_transaction_from);
        mTextViewTo = (TextView) findViewById(R.id.tv_transaction_to);
        mTextViewFee = (TextView) findViewById(R.id.tv_transaction_fee);
        mTextViewHash = (TextView) findViewById(R.id.tv_transaction_hash);
        mTextViewBlock = (TextView) findViewById(R.id.tv_transaction_block);
        mTextViewTime = (TextView) findViewById(R.id.tv_transaction_time);
        mImageViewStatus = (ImageView) findViewById(R.id.transaction_status);
        mImageViewQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        mActivity = this;
        hash = getIntent().getStringExtra("hash");
        symbol = getIntent().getStringExtra("symbol");
        owner = getIntent().getStringExtra("owner");
        mTextViewSymbol.setText(symbol);
        // owner is shown as the sender only until refreshView replaces it with the record's from
        // field.
        mTextViewFrom.setText(owner);
        mTextViewHash.setText(hash);
        mTextViewHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.transaction_info));
                intent.putExtra("url", NetworkUtils.etherscanTxUrl + hash);
                startActivity(intent);
                // Closing here means going back from the web view skips this screen.
                finish();
            }
        });

    }

    private void init() {
        getTransactionRecord(hash);
    }

    /**
     * Loading is shown here and hidden in both callbacks, so it never stays up after the request
     * ends.
     */
    private void getTransactionRecord(String txid) {
        CommonUtils.showLoading(mActivity);
        String url = ValdaraApplication.getNetworkUtils().buildTransactionRecordUrl(txid);
        LogUtils.debug(TAG, " url = " + url);
        ValdaraObjectRequest valdaraObjectRequest = new ValdaraObjectRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CommonUtils.hideLoading(mActivity);
                        LogUtils.debug(TAG, "result  = " + response.toString());
                        // fastjson maps the response object onto TokenTransaction.
                        TokenTransaction transaction = JSON.parseObject(response.toString(), TokenTransaction.class);
                        refreshView(transaction);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.hideLoading(mActivity);
                error.printStackTrace();
                LogUtils.debug(TAG, "VolleyError  = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(valdaraObjectRequest);
    }

    private void refreshView(TokenTransaction transaction) {
        // The value is a wei amount, and fromWei divides it by 10^18, e.g. "1500000000000000000"
        // becomes 1.5. toPlainString prints small results without an exponent, e.g. 0.0000001
        // instead of 1E-7. A null value leaves the view as it was.
        if (transaction.getValue() != null) {
            BigDecimal bigDecimal = new BigDecimal("" + Convert.fromWei(transaction.getValue(), Convert.Unit.ETHER));
            String amount = bigDecimal.toPlainString();
            mTextViewValue.setText(amount);
        }
        mTextViewSymbol.setText(symbol);
        mTextViewFrom.setText(owner);
        mTextViewHash.setText(hash);
        mTextViewTo.setText(transaction.getTo());
        mTextViewFee.setText(transaction.getFee());
        mTextViewBlock.setText(transaction.getBlock());
        mTextViewTime.setText(transaction.getCreateTime());
        // The record's sender replaces the owner extra set earlier in this method.
        mTextViewFrom.setText(transaction.getFrom());
    }

    private void createQrCode() {
        try {
            recycleBitmap();
            // 100dp is converted to pixels for the current screen density, and the code is square
            // at that size.
            final int QR_WIDTH = CommonUtils.dpToPx(this, 100.0F);
            Bitmap qrCode = QrCodeEncoder.encode(NetworkUtils.etherscanTxUrl + hash, QR_WIDTH);
            if (qrCode != null) {
                mImageViewQrCode.setImageBitmap(qrCode);
            }
        } catch (WriterException e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "  e= " + e.toString());
        }
    }

    /**
     * Releases any bitmap already on the QR view. The view's drawable must be a BitmapDrawable, or
     * the cast fails. The drawable is removed before recycling so the view never draws a recycled
     * bitmap.
     */
    private void recycleBitmap() {
        if (mImageViewQrCode.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) mImageViewQrCode.getDrawable()).getBitmap();
            mImageViewQrCode.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
