/*
 * Runs the wallet-creation screen: the user enters a name, a password twice and accepts the terms,
 * and the create button is enabled only while checkInfo finds those inputs acceptable. On create,
 * a BIP39 wallet file is generated in the application's wallet directory on a pool thread, then
 * read back with the same password into the credentials field, which the UI-thread callback and
 * showAddress both read. showAddress stores the new wallet as current, records it in preferences
 * and analytics, swaps the form for a success panel and broadcasts completion events. The confirm
 * button then moves on to the data wallet screen and closes this one.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.ThreadPoolUtils;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

public class WalletCreateActivity extends Activity {

    private Activity mActivity;
    /**
     * Serves both as the log tag and as the page name passed to the analytics page start and end
     * calls.
     */
    private String TAG = "WalletCreateActivity";

    private Button mButtonWallet;
    private Button mButtonConfirm;
    private Button mButtonBack;
    private TextView mTextViewCenter;
    /**
     * Written by loadCredentials on a pool thread and read later on the UI thread; it stays null
     * until a wallet file has been read back successfully, and a failed read leaves the previous
     * value in place.
     */
    private Credentials credentials;
    private EditText mEditViewName;
    private EditText mEditViewPassword;
    private EditText mEditViewPasswordQuestion;
    private EditText mEditViewConfirmPassword;
    private CheckBox mCheckbox;
    private LinearLayout mLinearLayoutName;
    private LinearLayout mLinearLayoutPassword;
    private LinearLayout mLinearLayoutConfirm;
    private LinearLayout mLinearLayoutQuestion;
    private LinearLayout mLinearLayoutProvision;
    private TextView mWalletNameShow;
    private TextView mwalletAddressShow;
    private TextView mTextViewNameWarning;
    private TextView mTextViewPasswordWarning;
    private LinearLayout mLinearLayoutDetail;
    private LinearLayout mLinearLayoutSuccess;
    private TextView mProtocolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initObserver, because the listeners registered there use the views
        // and the mActivity field that init assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_create);
        init();
        initObserver();
    }

    private void init() {

        mWalletNameShow = (TextView) findViewById(R.id.wallet_name_show);
        mwalletAddressShow =  (TextView) findViewById(R.id.wallet_address_show);
        mLinearLayoutDetail = (LinearLayout) findViewById(R.id.ly_wallet_detail);
        mLinearLayoutSuccess = (LinearLayout) findViewById(R.id.wallet_success);

        mEditViewName = (EditText) findViewById(R.id.et_wallet_name);
        mEditViewPassword =  (EditText) findViewById(R.id.et_password);
        mEditViewConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        mEditViewPasswordQuestion =  (EditText) findViewById(R.id.et_wallet_question);
        mCheckbox = (CheckBox) findViewById(R.id.cb_provision);
        mButtonWallet = (Button) findViewById(R.id.bt_create_wallet);
        mButtonConfirm = (Button) findViewById(R.id.bt_confirm);

        mLinearLayoutName = (LinearLayout) findViewById(R.id.wallet_name);
        mLinearLayoutPassword = (LinearLayout) findViewById(R.id.wallet_password);
        mLinearLayoutConfirm = (LinearLayout) findViewById(R.id.confirm_password);
        mLinearLayoutQuestion =(LinearLayout) findViewById(R.id.wallet_question);
        mLinearLayoutProvision = (LinearLayout) findViewById(R.id.ly_provision);

        mTextViewNameWarning = (TextView) findViewById(R.id.tv_name_warning);
        mTextViewPasswordWarning = (TextView) findViewById(R.id.tv_password_warning);

        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setText(R.string.create_data_wallet);
        mTextViewCenter.setVisibility(TextView.VISIBLE);

        mProtocolView = (TextView) findViewById(R.id.protocol_privacy);

        // The launching intent's "type" extra controls the back button: REGISTER hides it, CREATE
        // shows it, and any other value or a missing extra leaves the visibility set by the
        // layout.
        String type = getIntent().getStringExtra("type");
        if("REGISTER".equals(type)){
            mButtonBack.setVisibility(View.GONE);
        }else if("CREATE".equals(type)){
            mButtonBack.setVisibility(View.VISIBLE);
        }

        // Starts disabled; only checkInfo, which runs on each watched text change or checkbox
        // change, turns it on.
        mButtonWallet.setEnabled(false);

        mActivity = this;
        // Storage permission is requested as soon as the form is set up, before any wallet file is
        // written.
        PermissionUtils.requestStoragePermission(this);

    }

    private void initObserver() {
        mButtonWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWallet();
            }
        });

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, DataWalletActivity.class);
                mActivity.startActivity(intent);
                // Finishing here means going back from the data wallet screen does not return to
                // this completed form.
                finish();
            }
        });

        // One watcher is shared by the name and both password fields, so any edit to them re-runs
        // checkInfo; the question field is not watched and has no effect on the button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInfo();
            }
        };

        mEditViewName.addTextChangedListener(watcher);
        mEditViewPassword.addTextChangedListener(watcher);
        mEditViewConfirmPassword.addTextChangedListener(watcher);

        // Tapping anywhere on a field's row opens the keyboard for that row's EditText, and the
        // next three rows do the same for their fields.
        mLinearLayoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity, mEditViewName);
            }
        });

        mLinearLayoutPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity, mEditViewPassword);
            }
        });

        mLinearLayoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity, mEditViewConfirmPassword);
            }
        });

        mLinearLayoutQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity, mEditViewPasswordQuestion);
            }
        });

        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkInfo();
            }
        });

        // Tapping the terms row flips the checkbox; setChecked also fires the change listener
        // above, so checkInfo runs from there as well as from the call below.
        mLinearLayoutProvision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckbox.isChecked()) {
                    mCheckbox.setChecked(false);
                } else {
                    mCheckbox.setChecked(true);
                }
                checkInfo();
            }
        });

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The link ranges are fixed character offsets into the provision_detail text with an
        // exclusive end: 5 to 9 covers the four characters at indices 5 through 8, and 12 to 18
        // covers six, so they must follow any change to that text, and setSpan throws if the text
        // is shorter than 18 characters.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.provision_detail));
        spannableString.setSpan(clickableProtocolSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickablePrivacySpan, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProtocolView.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan objects; without
        // it the spans are drawn but never receive clicks.
        mProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from showing a coloured selection
        // background.
        mProtocolView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Field initialisers run before onCreate, so this span already exists when initObserver
     * attaches it to the protocol wording; a tap opens the in-app web view with the protocol title
     * and the policy URL.
     */
    ClickableSpan clickableProtocolSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LogUtils.info(TAG, "click protocol");

            Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.pw_protocol));
            intent.putExtra("url", NetworkUtils.policyUrl );
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Draws the link in the title blue with no underline or shadow, replacing the default
            // link appearance.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    /**
     * Attached to the privacy wording; a tap opens the same web view with the same title and URL
     * as the protocol span.
     */
    ClickableSpan clickablePrivacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LogUtils.info(TAG, "click privacy");

            Intent intent = new Intent(mActivity, AgentWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.pw_protocol));
            intent.putExtra("url", NetworkUtils.policyUrl );
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    /**
     * Enables the create button only when the name and both password fields are non-empty, the
     * terms box is checked and both passwords have at least eight characters; whether the two
     * passwords match is left to createWallet. For example, the seven-character password "abcdefg"
     * keeps the button disabled and shows the password warning, while any eight-character one
     * hides the warning.
     */
    private void checkInfo() {
        if (CommonUtils.isEmptyString(mEditViewName.getText().toString())
                || CommonUtils.isEmptyString(mEditViewPassword.getText().toString())
                || CommonUtils.isEmptyString(mEditViewConfirmPassword.getText().toString())
                || !mCheckbox.isChecked()
                || mEditViewPassword.getText().toString().length() < 8
                || mEditViewConfirmPassword.getText().toString().length() < 8 ) {

            mButtonWallet.setEnabled(false);

        } else {
            mButtonWallet.setEnabled(true);

        }

        if(mEditViewPassword.getText().toString().length() >= 8){
            mTextViewPasswordWarning.setVisibility(View.INVISIBLE);
        }else{
            mTextViewPasswordWarning.setVisibility(View.VISIBLE);
        }

        // The name warning depends only on whether the name field is empty, independently of the
        // button state.
        if(getIsEmpty(mEditViewName)){
            mTextViewNameWarning.setVisibility(View.VISIBLE);
        }else{
            mTextViewNameWarning.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Checks the terms box again and requires the two passwords to be exactly equal, since
     * checkInfo only checks their lengths; either failure shows a toast and returns before the
     * loading view appears.
     */
    private void createWallet() {

        if (!mCheckbox.isChecked())
        {
            CommonUtils.showToast(R.string.error_field_required, this.getApplicationContext());
            return;
        }
        if (!mEditViewPassword.getText().toString().equals(mEditViewConfirmPassword.getText().toString()))
        {
            CommonUtils.showToast(R.string.password_input_error, this.getApplicationContext() );
            return;
        }

        CommonUtils.showLoading(this);

        // Read on the UI thread and held in a final local so the pool-thread Runnable can use it.
        final String password = mEditViewPassword.getText().toString();
        // Making the wallet and reading it back run scrypt twice, which blocks for a while, so
        // they run on a pool thread while the loading view shows; the views are updated back on
        // the UI thread.
        ThreadPoolUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Bip39Wallet wallet = CommonUtils.generateBip39Wallet(password,
                        new File(ValdaraApplication.getWalletDir()) );
                // When generation returns null, loadCredentials is skipped and credentials keeps
                // its earlier value, null on a first attempt, so the UI block below falls into its
                // catch and shows the failure toast.
                if(wallet != null ) {
                    // The generated file is located by joining the wallet directory, the path
                    // separator and the generated filename, and is decrypted with the same
                    // password to obtain the key pair and address.
                    loadCredentials(password, ValdaraApplication.getWalletDir()+ File.separator + wallet.getFilename());
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This relies on credentials having been set by loadCredentials(). Any
                            // exception in this block, including one from a null credentials, hides
                            // the loading view and shows a failure toast.
                            Wallet currentWallet = new Wallet(credentials.getAddress());
                            currentWallet.setName(mEditViewName.getText().toString());
                            showAddress(currentWallet);
                            LogUtils.debug(TAG," address = " + credentials.getAddress() );

                            // Each reward line is built only when its counter is positive; for
                            // example, veeTokenTotal 5 and sessionCounter 0 give a token line
                            // starting "+5" and no value line, and the reward view appears if at
                            // least one line exists.
                            String veeReward = null,valueReward = null;
                            if(CommonUtils.veeTokenTotal > 0){
                                veeReward = "+"+CommonUtils.veeTokenTotal+" 微钻";
                            }
                            if(CommonUtils.sessionCounter > 0){
                                valueReward = "+"+CommonUtils.sessionCounter+" "+
                                        getResources().getString(R.string.zone_valdara_value);
                            }
                            if(veeReward != null|| valueReward != null){
                                //弹窗
                                CommonUtils.showRewardView(mActivity,veeReward,valueReward);
                            }

                        } catch (Exception e) {
                            LogUtils.debug(TAG,"createWallet  Error = "+e);
                            // Loading is hidden here only on failure; on success showAddress has
                            // already hidden it.
                            CommonUtils.hideLoading(mActivity);
                            CommonUtils.showToast(R.string.wallet_create_failed, mActivity.getApplicationContext());
                        }
                    }
                });
            }
        });

    }

    /**
     * Stores the result in the shared credentials field instead of returning it; any exception,
     * such as a wrong password or an unreadable file, is only logged and leaves the field
     * unchanged.
     */
    private void loadCredentials(String password, String filePath ) {
        try {
            credentials = WalletUtils.loadCredentials(password, filePath );
        } catch (Exception e) {
            LogUtils.debug(TAG,"loadCredentials  Error = "+e);
        }
    }

    /**
     * True only for zero-length text, so a name made of spaces counts as filled in.
     */
    private boolean getIsEmpty(EditText text){
        String str = text.getText().toString();
        if(TextUtils.isEmpty(str)) {
            return true;
        }
        return false;
    }

    /**
     * Changes views, so it must run on the UI thread, and it needs credentials set because the
     * displayed address is read from credentials rather than from the wallet argument. The wallet
     * becomes current, its name is saved in preferences under its address, and a walletCreate
     * analytics event carrying the user token is sent.
     */
    private void showAddress(Wallet wallet) {
        CommonUtils.hideLoading(this);
        CommonUtils.setCurrentWallet(wallet);
        CommonUtils.putPreference(wallet.getAddress(), wallet.getName());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user", CommonUtils.getUserToken());
        MobclickAgent.onEvent(mActivity.getApplicationContext(), "walletCreate", map);

        // Swaps the entry form for the success panel, which shows the entered name and the new
        // address.
        mLinearLayoutDetail.setVisibility(View.GONE);
        mWalletNameShow.setText(mEditViewName.getText().toString());
        mwalletAddressShow.setText(credentials.getAddress());
        mLinearLayoutSuccess.setVisibility(View.VISIBLE);

        // User-creation completion is announced before wallet completion, and only the second
        // notification carries the wallet object.
        EventDispatcher.notify(EventDispatcher.MSG_USER_CREATE_COMPLETE);
        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, wallet);
    }

    /**
     * Registers a wallet with the server by POSTing the user token, the entered name and the given
     * address to walletCreateUrl through the application's request queue. On a response,
     * showAddress runs with a new Wallet for that address; on a network error, the loading view is
     * hidden and a network-error toast is shown.
     */
    private void addWallet(String address)
    {
        String body = ValdaraApplication.getNetworkUtils().buildWalletBody(CommonUtils.getUserToken(),
                mEditViewName.getText().toString(), address);
        LogUtils.debug(TAG, " wallet info = "+body.toString()+"url = "+NetworkUtils.walletCreateUrl);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.walletCreateUrl, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.debug(TAG, " result = "+response.toString());
                        Wallet wallet = new Wallet(address);
                        wallet.setName(mEditViewName.getText().toString());
                        showAddress(wallet);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.hideLoading(mActivity);
                CommonUtils.showToast(R.string.network_error, mActivity.getApplicationContext());
                LogUtils.debug(TAG, "VolleyError  = "+error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are paired with page end and pause in onPause, so each
        // visible period of this screen is bracketed for analytics.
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
