/*
 * Imports a wallet from keystore JSON that the user pastes in together with its password. The view
 * is inflated once and cached in rootView, and findViews must run before setupViews because the
 * listeners it installs read the fields findViews fills. On confirm, validateInput checks the
 * inputs and the JSON's "address" field is read. CommonUtils.exportWallet then performs the
 * import, and on success a Wallet for "0x" plus the address is posted through EventDispatcher as
 * MSG_WALLET_CREATE_COMPLETE. Analytics page timing is opened in onResume and closed in onPause
 * under logTag.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.web3j.crypto.WalletUtils;

public class KeyStoreFragment extends Fragment {

    /**
     * Holds the inflated layout across view recreation, so the text the user typed survives when
     * the fragment's view is shown again.
     */
    private View rootView;
    private Activity activity;
    private TextView privacyText;
    private CheckBox provisionCheckBox;
    private EditText keystoreInfoEdit;
    private EditText passwordEdit;
    private Button confirmButton;
    /**
     * Serves both as the log tag and as the analytics page name in onResume and onPause.
     */
    private final String logTag = "KeyStoreFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated and wired only the first time; later calls return the same view
        // with the same listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_keystore, container, false);
            findViews(rootView);
            setupViews();
        }

        // A view can have only one parent, so a cached rootView still attached to an old container
        // must be detached, or the framework throws IllegalStateException when it adds the view
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    public void findViews(View view) {
        keystoreInfoEdit = (EditText) view.findViewById(R.id.et_keystore_info);
        passwordEdit = (EditText) view.findViewById(R.id.et_keystore_password);
        provisionCheckBox = (CheckBox) view.findViewById(R.id.wallet_import_provision);
        confirmButton = (Button) view.findViewById(R.id.bt_confirm);
        // The host activity is captured here and later supplies the context for toasts and
        // intents, so it is set only once the view has first been created.
        activity = getActivity();
        privacyText = (TextView) view.findViewById(R.id.protocol_privacy);
    }

    public void setupViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validateInput returns false it has already shown its own toast, so nothing
                // more is shown here.
                if (!validateInput()) {
                    return;
                } else {
                    JSONObject keystoreJson;
                    try {
                        // A parse failure is logged and turned into a null object, so malformed
                        // JSON ends at the same failure toast as a missing address.
                        keystoreJson = JSONObject.parseObject(keystoreInfoEdit.getText().toString());
                    } catch (Exception e) {
                        LogUtils.info(logTag, "exception " + e);
                        keystoreJson = null;
                    }
                    // Only the top-level "address" key is read; a missing or empty value stops the
                    // import before exportWallet is called.
                    String address = keystoreJson == null ? null : keystoreJson.getString("address");
                    if (TextUtils.isEmpty(address)) {
                        CommonUtils.showToast(R.string.wallet_load_import_failed, activity.getApplicationContext());
                        return;
                    }
                    boolean loaded = false;

                    // The raw keystore text is passed, not the parsed object, and the boolean
                    // returned is the only thing that picks the success or failure branch.
                    loaded = CommonUtils.exportWallet(
                            activity, 
                            passwordEdit.getText().toString(), 
                            keystoreInfoEdit.getText().toString(), 
                            address);
                    if (loaded) {
                        try {
                            // A failure of this load is only logged. The toast and the event below
                            // still follow, because success depends on exportWallet alone.
                            // For example, address "ab12" gives <walletDir>/import--ab12.json.
                            WalletUtils.loadCredentials(passwordEdit.getText().toString(), 
                                ValdaraApplication.getWalletDir() + File.separator + "import--" + address + ".json");
                        } catch (Exception e1) {
                            LogUtils.info(logTag, "exception " + e1);
                        }

                        CommonUtils.showToast(R.string.wallet_load_import_success, activity.getApplicationContext());
                        // The address is kept without a prefix, so "0x" is added here; for
                        // example, "ab12" becomes the wallet "0xab12".
                        Wallet wallet = new Wallet("0x" + address);
                        EventDispatcher.notify(EventDispatcher.MSG_WALLET_CREATE_COMPLETE, wallet);
                    } else {
                        CommonUtils.showToast(R.string.wallet_load_import_failed, activity.getApplicationContext());
                    }
                }
            }
        });

        // The span is drawn in color_title_blue with no underline and no shadow; tapping it opens
        // AgentWebViewActivity with the pw_protocol title and NetworkUtils.policyUrl.
        ClickableSpan protocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtils.info(logTag, "click protocol");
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

        // Behaves like protocolSpan in both its drawing and its target: same activity, title and
        // URL.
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

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.provision_detail));
        // The offsets are character indexes into the provision_detail string, with the end
        // excluded; if that text changes these ranges must move with it, and setSpan throws when
        // an end passes the string's length.
        spannableString.setSpan(protocolSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableString);
        // ClickableSpan taps only reach onClick when LinkMovementMethod is set, and the
        // transparent highlight hides the pressed-state color.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Checks run in a fixed order: keystore text, password, then the terms checkbox. The first
     * failure shows error_field_required and returns false. TextUtils.isEmpty only tests for zero
     * length, so a password of spaces passes.
     */
    private boolean validateInput() {

        if (TextUtils.isEmpty(keystoreInfoEdit.getText())) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }

        if (TextUtils.isEmpty(passwordEdit.getText())) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }

        if (! provisionCheckBox.isChecked()) {
            CommonUtils.showToast(R.string.error_field_required, getActivity().getApplicationContext());
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name.
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }
}
