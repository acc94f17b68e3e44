/*
 * Collects a wallet name, a password with its confirmation and a terms checkbox, then generates a
 * BIP39 wallet file, loads its credentials and shows the new address. Text watchers and the
 * checkbox call checkInput, which enables the create button and shows or hides the warnings. The
 * create button runs createWallet; on success it passes a Wallet to onWalletCreated, which stores
 * it, records an analytics event, swaps to the success layout and broadcasts completion events.
 * The view is inflated once and cached, and the confirm button asks the parent WalletFragment, set
 * through setWalletFragment, to show page 0.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

public class WalletCreateFragment extends Fragment {

    private MainActivity mainActivity;
    /**
     * Set by loadCredentials from the generated wallet file and read in createWallet and
     * onWalletCreated for the address; it keeps its earlier value when loading fails.
     */
    private Credentials credentials;

    private View rootView;
    private CheckBox provisionCheckBox;
    private EditText walletNameInput, passwordInput, confirmPasswordInput, questionInput;
    private LinearLayout walletDetailLayout, successLayout, provisionLayout;
    private LinearLayout walletNameLayout, passwordLayout, confirmPasswordLayout, questionLayout;
    private TextView walletNameShow, walletAddressView, nameWarningView, passwordWarningView, titleView, protocolPrivacyView;
    private Button confirmButton, createWalletButton, backButton;

    /**
     * Parent pager host; it stays null unless setWalletFragment is called, and then the confirm
     * button does nothing.
     */
    private WalletFragment walletFragment;
    private String TAG = "WalletCreateFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are built only on the first call; later calls reuse rootView, so
        // entered text and the success state survive recreation of the view.
        if (rootView == null) {
            // The host must be a MainActivity, otherwise this cast throws ClassCastException.
            mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.activity_wallet_create, container, false);
            initViews(rootView);
            initListeners();
        }

        // A cached view may still be attached to the container from an earlier pass, and a View
        // can have only one parent, so it is detached before being returned to be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * The argument must be a WalletFragment, or the cast throws ClassCastException.
     */
    public void setWalletFragment(Fragment walletFragment) {
        this.walletFragment = (WalletFragment) walletFragment;
    }

    private void initViews(View view) {
        walletNameShow = (TextView)view.findViewById(R.id.wallet_name_show);
        walletAddressView = (TextView)view.findViewById(R.id.wallet_address_show);
        walletDetailLayout = (LinearLayout)view.findViewById(R.id.ly_wallet_detail);
        successLayout = (LinearLayout)view.findViewById(R.id.wallet_success);
        walletNameInput = (EditText)view.findViewById(R.id.et_wallet_name);
        passwordInput = (EditText)view.findViewById(R.id.et_password);
        confirmPasswordInput = (EditText)view.findViewById(R.id.et_confirm_password);
        questionInput = (EditText)view.findViewById(R.id.et_wallet_question);
        provisionCheckBox = (CheckBox)view.findViewById(R.id.cb_provision);
        createWalletButton = (Button)view.findViewById(R.id.bt_create_wallet);
        confirmButton = (Button)view.findViewById(R.id.bt_confirm);
        walletNameLayout = (LinearLayout)view.findViewById(R.id.wallet_name);
        passwordLayout = (LinearLayout)view.findViewById(R.id.wallet_password);
        confirmPasswordLayout = (LinearLayout)view.findViewById(R.id.confirm_password);
        questionLayout = (LinearLayout)view.findViewById(R.id.wallet_question);
        provisionLayout = (LinearLayout)view.findViewById(R.id.ly_provision);
        nameWarningView = (TextView)view.findViewById(R.id.tv_name_warning);
        passwordWarningView = (TextView)view.findViewById(R.id.tv_password_warning);
        backButton = (Button)view.findViewById(R.id.title_back);
        titleView = (TextView)view.findViewById(R.id.top_menu_title);
        titleView.setText(R.string.create_data_wallet);
        titleView.setVisibility(View.VISIBLE);
        protocolPrivacyView = (TextView)view.findViewById(R.id.protocol_privacy);

        backButton.setVisibility(View.GONE);

        // checkInput is the only place that enables this button again.
        createWalletButton.setEnabled(false);

        // createWallet writes the wallet file under ValdaraApplication.getWalletDir().
        PermissionUtils.requestStoragePermission(mainActivity);

    }

    private void initListeners() {

        createWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createWallet();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (walletFragment != null) {
                    walletFragment.selectPage(0);
                }
            }
        });

        // One watcher is shared by the name field and both password fields, and only
        // afterTextChanged acts, so the button state is recomputed after every edit; the question
        // field is not watched and never affects the button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInput();
            }
        };

        walletNameInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        confirmPasswordInput.addTextChangedListener(watcher);

        // Tapping anywhere on a field's row opens the keyboard for that row's input.
        walletNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.showKeyboard(mainActivity, walletNameInput);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.showKeyboard(mainActivity, passwordInput);
            }
        });
        confirmPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.showKeyboard(mainActivity, confirmPasswordInput);
            }
        });
        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.showKeyboard(mainActivity, questionInput);
            }
        });

        provisionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkInput();
            }
        });

        // Tapping the whole row toggles the checkbox; setChecked also fires the checked-change
        // listener above, so checkInput runs once from there and once here.
        provisionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provisionCheckBox.isChecked()) {
                    provisionCheckBox.setChecked(false);
                } else {
                    provisionCheckBox.setChecked(true);
                }
                checkInput();
            }
        });

        // Offsets are character indices into the provision_detail string with exclusive ends: 5 to
        // 9 marks four characters for protocolSpan and 12 to 18 marks six for privacySpan. If that
        // string changes, these indices must move with it, and a range past its length makes
        // setSpan throw.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.provision_detail));
        spannableString.setSpan(protocolSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolPrivacyView.setText(spannableString);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight color
        // hides the selection tint while a link is pressed.
        protocolPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolPrivacyView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Enables the button only when all three text fields are non-empty per
     * CommonUtils.isEmptyString, the checkbox is checked and both passwords are at least 8
     * characters; for example "abcdefg" (7 characters) keeps it disabled and shows the password
     * warning. Whether the two passwords match is checked only in createWallet. The warnings
     * switch to INVISIBLE rather than GONE, so they keep their layout space.
     */
    private void checkInput() {

        if (!CommonUtils.isEmptyString(walletNameInput.getText().toString())
                && !CommonUtils.isEmptyString(passwordInput.getText().toString())
                && !CommonUtils.isEmptyString(confirmPasswordInput.getText().toString())
                && provisionCheckBox.isChecked() && passwordInput.getText().toString().length() >= 8
                    && confirmPasswordInput.getText().toString().length() >= 8) {
            createWalletButton.setEnabled(true);
        } else {
            createWalletButton.setEnabled(false);
        }

        if (passwordInput.getText().toString().length() >= 8){
            passwordWarningView.setVisibility(View.INVISIBLE);
        }else{
            passwordWarningView.setVisibility(View.VISIBLE);
        }

        if (!isEmpty(walletNameInput)){
            nameWarningView.setVisibility(View.INVISIBLE);
        }else{
            nameWarningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TextUtils.isEmpty is true only for a zero-length string here, so a name made of spaces
     * counts as filled.
     */
    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    //加载钱包凭证
    private void loadCredentials(String password, String source) {
        // WalletUtils.loadCredentials decrypts the wallet file at source with the password; any
        // failure is only logged and leaves credentials unchanged.
        try {
            credentials = WalletUtils.loadCredentials(password, source);
        } catch (Exception e) {
            LogUtils.debug(TAG, "loadCredentials  Error = " + e);
        }
    }

    /**
     * Rechecks the checkbox, then requires the two passwords to be equal by String.equals, showing
     * a toast and returning otherwise; for example "abcdefgh" and "abcdefgH" are rejected.
     */
    private void createWallet() {

        if (!provisionCheckBox.isChecked()){
            CommonUtils.showToast(R.string.error_field_required, mainActivity.getApplicationContext());
            return;
        }
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())){
            CommonUtils.showToast(R.string.password_input_error, mainActivity.getApplicationContext());
            return;
        }

        String password = passwordInput.getText().toString();

        try {
            // The wallet file is created in the wallet directory, then read back by joining the
            // directory, File.separator and the returned file name to get credentials holding the
            // address.
            Bip39Wallet bip39Wallet = CommonUtils.generateBip39Wallet(password,
                    new File(ValdaraApplication.getWalletDir()));
            if (bip39Wallet != null){
                loadCredentials(password, ValdaraApplication.getWalletDir() + File.separator
                        + bip39Wallet.getFilename());
            }
            // Any exception from here on, including use of credentials when none were loaded, is
            // caught below and only logged, leaving the form on screen.
            final Wallet walletObject = new Wallet(credentials.getAddress());
            walletObject.setName(walletNameInput.getText().toString());
            onWalletCreated(walletObject);

            LogUtils.debug(TAG, " address = " + credentials.getAddress());
        } catch (Exception e) {
            LogUtils.debug(TAG, "createWallet  Error = " + e);
        }
    }

    /**
     * Saves the wallet as current and stores its name under its address as the preference key, all
     * before the UI changes and before the two events are sent.
     */
    private void onWalletCreated(Wallet walletObject) {

        CommonUtils.setCurrentWallet(walletObject);
        CommonUtils.putPreference(walletObject.getAddress(), walletObject.getName());

        // The analytics event carries the user token under the key "user".
        HashMap<String, String> map = new HashMap<>();
        map.put("user", CommonUtils.getUserToken());
        MobclickAgent.onEvent(mainActivity.getApplicationContext(), "walletCreate", map);

        // Hides the form and shows the success layout with the typed name and the loaded address.
        walletDetailLayout.setVisibility(View.GONE);
        walletNameShow.setText(walletNameInput.getText().toString());
        walletAddressView.setText(credentials.getAddress());
        successLayout.setVisibility(View.VISIBLE);

        EventDispatcher.notify(EventDispatcher.MSG_USER_CREATE_COMPLETE);
        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, walletObject);
    }

    /**
     * Field initializers run when the fragment is constructed, so both spans exist before
     * initListeners attaches them to the text.
     */
    ClickableSpan protocolSpan = new ClickableSpan() {
        public void onClick(View tv) {

            LogUtils.info(TAG, "click protocol");

            Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.pw_protocol));
            intent.putExtra("url", NetworkUtils.policyUrl);
            startActivity(intent);
        }

        // Draws the link text in color_title_blue without the default underline and without a
        // shadow.
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    /**
     * Opens AgentWebViewActivity with the same title and URL extras as protocolSpan.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        public void onClick(View tv) {

            LogUtils.info(TAG, "click privacy");

            Intent intent = new Intent(mainActivity, AgentWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.pw_protocol));
            intent.putExtra("url", NetworkUtils.policyUrl);
            startActivity(intent);
        }

        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };
}
