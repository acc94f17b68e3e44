/*
 * Displays the current wallet's address both as text and as a QR code that encodes the address, a
 * comma and the value typed in the edit field. initView binds the views, fills in the address and
 * wallet name, and draws a first code for the value "0". initObserver then wires the text watcher,
 * the copy, back and share buttons. Each edit redraws the code through createQrCode, which frees
 * the previous bitmap before encoding a new one. onResume and onPause report page start and end to
 * the analytics agent.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;

public class QrCodeActivity extends Activity {

    /**
     * Assigned at the end of initView. It is read only inside click listeners, which cannot fire
     * before onCreate returns.
     */
    private Activity mActivity;

    private RelativeLayout mRelativeLayoutTitle;
    private ImageView mQrcodeHead;
    private TextView mTvCenter,mTextViewCopy,mWalletName;
    private View mViewShare;
    private Button mButtonBack;
    private TextView mTextViewAddress;
    private EditText mEditTextValue;
    private ImageView mImageViewQrcode;
    private String TAG = "QrCodeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initView();
        // initObserver must run after initView because it attaches listeners to the views bound
        // there.
        initObserver();
    }

    private void initView() {
        mRelativeLayoutTitle = findViewById(R.id.layout_title);
        mQrcodeHead = findViewById(R.id.qr_code_head);
        mTvCenter = findViewById(R.id.top_menu_title);

        mViewShare = findViewById(R.id.title_right);
        mButtonBack = findViewById(R.id.title_back);

        mTextViewAddress = findViewById(R.id.qr_code_address);
        mEditTextValue = findViewById(R.id.qr_code_value);
        mImageViewQrcode = findViewById(R.id.qr_code);
        mTextViewCopy = findViewById(R.id.qr_code_copy);
        mWalletName = findViewById(R.id.wallet_name);

        mViewShare.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBack.setBackgroundResource(R.drawable.back_w);
        mViewShare.setBackgroundResource(R.drawable.title_share_white);

        mTvCenter.setText(R.string.qrcode_main);
        mTvCenter.setTextColor(getResources().getColor(R.color.color_white));
        mTvCenter.setVisibility(View.VISIBLE);

        mTextViewAddress.setText(CommonUtils.getCurrentWallet().getAddress());

        mRelativeLayoutTitle.setBackgroundColor(getResources().getColor(R.color.color_title_blue));
        // The wallet name is read from preferences stored under the wallet address as the key.
        mWalletName.setText(CommonUtils.getPreference(CommonUtils.getCurrentWallet().getAddress()));
        // The first code is drawn for the value "0", so the encoded text is the address followed
        // by ",0".
        createQrCode("0");
        mQrcodeHead.setImageResource(R.drawable.default_wallet);
        mActivity = this;
    }

    private void initObserver() {
        mEditTextValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole code is re-encoded after every change. An empty field encodes the
                // address followed by a comma with nothing after it.
                createQrCode(editable.toString());
            }
        });

        mTextViewCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the address goes to the clipboard; the typed value is not included.
                ClipData clip = ClipData.newPlainText("Label", CommonUtils.getCurrentWallet().getAddress());
                clipboard.setPrimaryClip(clip);
                CommonUtils.showToast(R.string.qrcode_copied, mActivity.getApplicationContext());
            }
        });

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.shareLink(mActivity, CommonUtils.getCurrentWallet().getAddress(), null,
                        CommonUtils.getCurrentWallet().getAddress(), null, null);
            }
        });
    }

    private void createQrCode(String value) {
        try {
            // The old bitmap is released before encoding, so the activity holds at most one QR
            // bitmap at a time.
            recycleBitmap();

            // The 234 dp target size is converted to pixels, so the code covers the same screen
            // area at any density.
            int dimension = CommonUtils.dpToPx(this, 234);

            Bitmap bitmap = QrCodeEncoder.encode(CommonUtils.getCurrentWallet().getAddress() + "," + value, dimension);
            // When encode returns null, the view stays empty, because recycleBitmap has already
            // cleared it.
            if (bitmap != null)
                mImageViewQrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On a WriterException the image likewise stays empty, and the error is only logged.
            e.printStackTrace();
            LogUtils.debug(TAG, e.toString() + "");
        }
    }

    private void recycleBitmap() {
        // The first call, from initView, finds no drawable and returns here.
        if (mImageViewQrcode.getDrawable() == null)
            return;
        // setImageBitmap wraps the bitmap in a BitmapDrawable, and this cast reads that bitmap
        // back.
        Bitmap bitmap = ((BitmapDrawable) mImageViewQrcode.getDrawable()).getBitmap();
        // The drawable is detached before recycling so the view never draws a recycled bitmap.
        mImageViewQrcode.setImageDrawable(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause.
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
