/*
 * Shows a form that imports a wallet from a pasted private key and a new password, along with a
 * terms line that has two tappable links. onCreateView inflates the layout once, binds the widgets
 * in findViews and wires them in setupViews, and later calls reuse that same view. Tapping confirm
 * runs checkInput and passes the password and key to CommonUtils.importPrivateKeyWallet. It then
 * turns the returned string into a Wallet address and broadcasts it through EventDispatcher. Both
 * link spans open AgentWebViewActivity on NetworkUtils.policyUrl, and onResume and onPause bracket
 * page-view tracking.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class PrivateKeyFragment extends Fragment {
    private View rootView;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private LinearLayout passwordLayout;
    private LinearLayout passwordConfirmLayout;
    private LinearLayout questionLayout;
    private CheckBox provisionCheckBox;
    private EditText privateKeyInfo;
    private Button confirmButton;
    /**
     * Host activity captured in findViews. The click handlers use it as the context for toasts and
     * Intents, so it holds the activity the view was first built for.
     */
    private Activity activity;
    private EditText privateKeyInfoCopy;
    private TextView protocolText;
    private final String logTag = "PrivateKeyFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. Later calls return the
        // same tree, so the EditText objects and their typed text are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_privatekey, container, false);
            findViews(rootView);
            setupViews();
        }
        // A View can have only one parent, and adding a view that still has one throws
        // IllegalStateException. So the cached tree is detached from its previous container before
        // the new container adds it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void findViews(View rootView) {
        privateKeyInfo = (EditText) rootView.findViewById(R.id.et_privatekey_info);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_privatekey_password);
        passwordConfirmEdit = (EditText) rootView.findViewById(R.id.et_privatekey_password_confirm);
        privateKeyInfoCopy = (EditText) rootView.findViewById(R.id.et_privatekey_info);
        passwordLayout = (LinearLayout) rootView.findViewById(R.id.privatekey_password);
        passwordConfirmLayout = (LinearLayout) rootView.findViewById(R.id.privatekey_password_confirm);
        questionLayout = (LinearLayout) rootView.findViewById(R.id.privatekey_question);
        provisionCheckBox = (CheckBox) rootView.findViewById(R.id.wallet_import_provision);
        confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);
        activity = getActivity();
        protocolText = (TextView) rootView.findViewById(R.id.protocol_privacy);
    }

    /**
     * Checks run in a fixed order: the terms box is ticked, the private key is non-empty, then
     * both password fields are non-empty and equal. Every failure shows the same
     * error_field_required toast and returns false. Example: password "abc" with confirmation
     * "abd" passes the first two checks, fails the equality test and falls through to the final
     * toast.
     */
    private boolean checkInput() {
        if(!provisionCheckBox.isChecked()) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        } else if (TextUtils.isEmpty(privateKeyInfo.getText())) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }
        if (!isEmpty(passwordEdit) && !isEmpty(passwordConfirmEdit) && passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
            return true;
        }
        CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
        return false;

    }

    /**
     * Only a zero-length string counts as empty; whitespace such as " " counts as filled in.
     */
    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    private void setupViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    // A null result selects the failure toast below; any non-null string is
                    // treated as a successful import.
                    String address = CommonUtils.importPrivateKeyWallet(passwordEdit.getText().toString(), privateKeyInfo.getText().toString());
                    if (address != null) {
                        CommonUtils.showToast(R.string.wallet_load_import_success, activity.getApplicationContext());
                        // The address is taken from after the last hyphen up to five characters
                        // before the end. Example: "p-q-abcdef12345" has its last hyphen at index
                        // 3 and length 15, so substring(4, 10) gives "abcdef" and the wallet is
                        // "0xabcdef". If fewer than five characters follow the last hyphen,
                        // substring throws.
                        Wallet wallet = new Wallet("0x" + address.substring(address.lastIndexOf("-") + 1, address.length() - 5));
                        // Other screens learn of the new wallet only through this event; this
                        // fragment does nothing further with it.
                        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, wallet);
                        LogUtils.debug(logTag, " address= " + address);
                    } else {
                        CommonUtils.showToast(R.string.wallet_load_import_failed, activity.getApplicationContext());
                    }
                }
            }
        });
        // Offsets are char indexes into the localized provision_detail string and are
        // end-exclusive: 5..9 covers characters 5 to 8, and 12..18 covers 12 to 17. A string
        // shorter than 18 characters makes setSpan throw IndexOutOfBoundsException, and any
        // rewording must move these numbers.
        SpannableString content = new SpannableString(getResources().getString(R.string.provision_detail));
        content.setSpan(protocolSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(privacySpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(content);
        // Without LinkMovementMethod the TextView never routes touches to the ClickableSpans, so
        // the links would not respond. The transparent highlight keeps the tapped range from being
        // painted with a selection colour.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * A field initializer, so it exists before setupViews attaches it. It reads getResources() and
     * calls startActivity only when tapped, while the fragment is attached, passing the
     * pw_protocol title and policyUrl as the title and url extras.
     */
    ClickableSpan protocolSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LogUtils.info(logTag, "click protocol");
            Intent intent = new Intent(activity, AgentWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.pw_protocol));
            intent.putExtra("url", NetworkUtils.policyUrl);
            startActivity(intent);
        }

        // Replaces the default link look: the span text is drawn in color_title_blue with no
        // underline and no shadow.
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    /**
     * Behaves like protocolSpan, including the same title and URL extras; only its log message
     * differs.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LogUtils.info(logTag, "click privacy");
            Intent intent = new Intent(activity, AgentWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.pw_protocol));
            intent.putExtra("url", NetworkUtils.policyUrl);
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

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses logTag as the page name; this onPageStart and the onPageEnd in
        // onPause must stay paired.
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }
}
