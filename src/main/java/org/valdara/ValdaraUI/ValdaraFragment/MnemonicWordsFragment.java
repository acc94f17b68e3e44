/*
 * Collects a mnemonic phrase and a password entered twice, checks them, and imports a BIP39 wallet
 * through CommonUtils when the confirm button is tapped. onCreateView inflates the layout once and
 * caches it, so initViews binds the widgets and setupViews attaches the click handler and the
 * clickable agreement text only on the first call. initViews must run first because setupViews
 * uses confirmButton and protocolText. A successful import derives the wallet address from the
 * returned file name and broadcasts it through EventDispatcher. Two ClickableSpan fields open
 * AgentWebViewActivity with a title and URL, and onResume and onPause report the page to Umeng
 * analytics.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.valdara.R;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.web3j.crypto.Bip39Wallet;

public class MnemonicWordsFragment extends Fragment {

    /**
     * Serves both as the log tag and as the analytics page name, so onPageStart and onPageEnd
     * report the same page.
     */
    private final String tag = "MnemonicWordsFragment";
    /**
     * Set from getActivity() in initViews and used as the context for the import toasts and for
     * both span Intents, so it stays null until the view has been created once.
     */
    private Activity activity;
    private View rootView;
    private EditText mnemonicInfoEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private EditText mnemonicInfoAltEdit;
    private LinearLayout passwordLayout;
    private LinearLayout passwordConfirmLayout;
    private LinearLayout questionLayout;
    private CheckBox provisionCheckBox;
    private Button confirmButton;

    private TextView protocolText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is inflated and wired only on the first call; later calls return the same
        // cached view, so typed text and listeners survive a view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mnemonic_words, container, false);
            initViews(rootView);
            setupViews();
        }
        // A cached view can still be attached to the container from an earlier call, and Android
        // throws if a view that already has a parent is added again, so it is detached first.
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        mnemonicInfoEdit = (EditText) rootView.findViewById(R.id.et_memory_info);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_memory_password);
        passwordConfirmEdit = (EditText) rootView.findViewById(R.id.et_memory_password_confirm);
        mnemonicInfoAltEdit = (EditText) rootView.findViewById(R.id.et_memory_info);
        passwordLayout = (LinearLayout) rootView.findViewById(R.id.memory_password);
        passwordConfirmLayout = (LinearLayout) rootView.findViewById(R.id.memory_password_confirm);
        questionLayout = (LinearLayout) rootView.findViewById(R.id.memory_question);
        provisionCheckBox = (CheckBox) rootView.findViewById(R.id.wallet_import_provision);
        confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);
        // Read inside onCreateView, when the fragment is attached, so the stored activity is
        // non-null for the handlers that use it later.
        activity = getActivity();
        protocolText = (TextView) rootView.findViewById(R.id.protocol_privacy);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the agreement box must be ticked,
     * the phrase must be non-empty, and both password fields must be non-empty and identical.
     * Every failure shows the same error_field_required toast, so the user is not told which check
     * failed; for example passwords "abc" and "abd" fail only at the third check.
     */
    private boolean validateInputs() {
        if (!provisionCheckBox.isChecked()) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }

        if (TextUtils.isEmpty(mnemonicInfoEdit.getText())) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }

        // The passwords are compared as exact strings with no trimming, so "pass " with a trailing
        // space does not match "pass".
        if (isFieldEmpty(passwordEdit) || isFieldEmpty(passwordConfirmEdit) ||
                !passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }

        return true;
    }


    private void setupViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    // The password is passed first and the phrase second; a null return is treated
                    // as a failed import and leads to the failure toast instead of any event.
                    Bip39Wallet wallet = CommonUtils.importMnemonicWallet(passwordEdit.getText().toString(), mnemonicInfoEdit.getText().toString());
                    if (wallet != null) {
                        CommonUtils.showToast(R.string.wallet_load_import_success, activity.getApplicationContext());
                        String fileName = wallet.getFilename();
                        // address is the part after the last '-' in the file name, without ".json"
                        String address = "0x" + fileName.substring(fileName.lastIndexOf("-") + 1, fileName.length() - 5);
                        // Worked example of the slice above: for a name ending in "-ab12.json",
                        // lastIndexOf finds the final '-', the end index drops the five characters
                        // of ".json", and the address is "0xab12". A Wallet holding only that
                        // address goes to EventDispatcher listeners under
                        // MSG_WALLET_CREATE_COMPLETE.
                        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, new Wallet(address));
                    } else {
                        CommonUtils.showToast(R.string.wallet_load_import_failed, activity.getApplicationContext());
                    }
                }
            }
        });

        // The clickable ranges are fixed character offsets into provision_detail with exclusive
        // ends: characters 5 to 8 open the protocol page and 12 to 17 the privacy page. Rewording
        // or translating the string needs new offsets, and a string shorter than 18 characters
        // makes setSpan throw.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.provision_detail));
        spannableString.setSpan(protocolSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan protocolColorSpan = new ForegroundColorSpan(android.graphics.Color.BLUE);
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(android.graphics.Color.BLUE);
        spannableString.setSpan(protocolColorSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyColorSpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the spans' onClick methods; without it the
        // ranges are drawn but do not react.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        // A transparent highlight removes the tint the TextView otherwise paints behind a span
        // while it is pressed.
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private boolean isFieldEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * Created when the fragment is constructed, before activity is assigned; it can only be tapped
     * after setupViews attaches it, which follows initViews, so activity is set by the time
     * onClick runs.
     */
    ClickableSpan protocolSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LogUtils.info(tag, "click protocol");
            Intent newIntent = new Intent(activity, AgentWebViewActivity.class);
            newIntent.putExtra("title", getResources().getString(R.string.pw_protocol));
            newIntent.putExtra("url", NetworkUtils.PROTOCOL_URL);
            MnemonicWordsFragment.this.startActivity(newIntent);
        }

        // Replaces the default link styling: the text takes color_title_blue with no underline and
        // no shadow.
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    /**
     * Matches protocolSpan except that the URL comes from NetworkUtils.policyUrl; the title extra
     * uses the same pw_protocol string.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LogUtils.info(tag, "click privacy");
            Intent newIntent = new Intent(activity, AgentWebViewActivity.class);
            newIntent.putExtra("title", getResources().getString(R.string.pw_protocol));
            newIntent.putExtra("url", NetworkUtils.policyUrl);
            MnemonicWordsFragment.this.startActivity(newIntent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers the period the
        // fragment is resumed.
        MobclickAgent.onPageStart(tag); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }
}
