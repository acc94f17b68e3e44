/*
 * Runs phone-number sign-in and sign-up, and binds a phone number to an account that arrives with
 * the fromWechat intent flag. The user types a phone number and taps the send control. verifyPhone
 * posts an AES-encrypted request for a verification code and decrypts the reply; if the number is
 * not yet known, the invite-code row is shown and OpenInstall install data is loaded into
 * mChannelMap. The register button then goes to loginByPhone or bindPhone, optionally after
 * confirmInvitor shows the inviter in a dialog. On success the user token is stored, Umeng events
 * are sent, MainActivity opens and this screen finishes.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CountDownHelper;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class RegisterActivity extends Activity {
    private String TAG = "RegisterActivity";
    private EditText mEditViewPhone;
    private EditText mEditViewVerificationCode;
    private TextView mButtonSend;
    private CheckBox mCheckbox;
    private Button mButtonBack;
    private Button mButtonRegister;
    /**
     * Set to this activity in init and used as the Context by the spans, dialogs, toasts and
     * network callbacks; none of those can run before init has assigned it.
     */
    private Activity mActivity;
    private TextView mTextViewCenter;
    /**
     * Invite code from the install data read in getInstallDataForAppId. loginByPhone sends it when
     * the invite-code field is empty.
     */
    private String mCode;
    private LinearLayout mRelativeLayoutRecommend;
    private View mViewClear;
    private RelativeLayout mPhoneLl;
    private RelativeLayout mVerificationRl;
    private EditText mEditViewRecommendCode;
    private TextView mTextViewLoginMode;
    private TextView mTextViewLoginTip;
    /**
     * Stays null until the OpenInstall install data arrives with a parsable "code"; loginByPhone
     * passes it to buildPhoneRegisterUrl as it is at that moment, null or not.
     */
    private String mAppId = null;

    private View mLine;

    private TextView mPrivateProtocol;
    /**
     * Makes one part of the provision text tappable. A tap opens AgentWebViewActivity with the
     * pw_protocol title and NetworkUtils.AGREEMENT_URL.
     */
    ClickableSpan clickableProtocolSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            LogUtils.info(TAG, "click protocol");
            Intent agentIntent = new Intent(mActivity, AgentWebViewActivity.class);
            agentIntent.putExtra("title",getResources().getString(R.string.pw_protocol));
            agentIntent.putExtra("url", NetworkUtils.AGREEMENT_URL);
            startActivity(agentIntent);
        }

        // Runs after the default link styling, so the colour set here replaces the default link
        // colour, and the underline and shadow are removed.
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    /**
     * Span for the second tappable part of the provision text. It opens AgentWebViewActivity with
     * the same title and URL extras as clickableProtocolSpan.
     */
    ClickableSpan clickablePrivacySpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            LogUtils.info(TAG, "click privacy");
            Intent agentIntent = new Intent(mActivity, AgentWebViewActivity.class);
            agentIntent.putExtra("title",getResources().getString(R.string.pw_protocol));
            agentIntent.putExtra("url", NetworkUtils.AGREEMENT_URL);
            startActivity(agentIntent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The default styling is applied first and then partly overridden, the same as in the
            // protocol span.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_title_blue));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    };

    // 微信登录
    private boolean isFromWeChat;
    /**
     * openId and nickName are read from the intent only when fromWechat is true. openId is passed
     * to buildPhoneBindUrl, so in the plain phone flow it stays null and bindPhone is not reached.
     */
    private String openId;
    private String nickName;

    /**
     * setContentView must run before init because init finds every view by id. initObserver must
     * run after init because it attaches listeners to those views and assumes they are not null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "RegisterActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        PermissionUtils.requestNetPermission(this);
        PermissionUtils.requestPhonePermission(this);
        init();
        initObserver();
    }

    /**
     * Finds the views, sets the default title, and leaves the register button disabled until
     * checkInfo enables it. When fromWechat is set, it switches the title and texts to the
     * bind-phone wording. It ends by starting the OpenInstall lookup for mCode and mAppId.
     */
    private void init() {
        mEditViewPhone = (EditText) findViewById(R.id.ev_phone);
        mEditViewVerificationCode = (EditText) findViewById(R.id.ev_verification_code);
        mEditViewRecommendCode = findViewById(R.id.ev_recommend_code);
        mLine = findViewById(R.id.v_line);
        mRelativeLayoutRecommend = (LinearLayout)findViewById(R.id.rl_recommend);
        mButtonSend = (TextView) findViewById(R.id.tv_send);
        mPhoneLl = (RelativeLayout) findViewById(R.id.ly_phone);
        mVerificationRl = (RelativeLayout) findViewById(R.id.rl_verification);
        mButtonBack = (Button)findViewById(R.id.title_back);
        mButtonBack.setVisibility(View.VISIBLE);
        mTextViewCenter = (TextView)findViewById(R.id.top_menu_title);
        mButtonRegister = (Button)findViewById(R.id.sign_in_button);
        mViewClear = findViewById(R.id.v_clear);
        mTextViewLoginMode = findViewById(R.id.tv_login_mode);
        mTextViewLoginTip = findViewById(R.id.tv_login_tips);
        mCheckbox = (CheckBox)findViewById(R.id.cb_provision);
        mTextViewCenter.setText(R.string.phone_login);
        mTextViewCenter.setVisibility(View.VISIBLE);
        // Disabled at first because all three of checkInfo's conditions (phone, code, checkbox)
        // are unmet on a fresh screen.
        mButtonRegister.setEnabled(false);
        mPrivateProtocol = findViewById(R.id.tv_private_protocol);


        // Assigned before any listener is registered, so the callbacks created later always get a
        // non-null context.
        mActivity = this;
        CommonUtils.showKeyboard(mActivity, mEditViewPhone);
        isFromWeChat = getIntent().getBooleanExtra("fromWechat", false);

        if (isFromWeChat) {
            mTextViewCenter.setText(R.string.register_bind_phone);
            mTextViewCenter.setVisibility(View.VISIBLE);

            // The nickname extra is wrapped in quote marks and put into the register_pass format
            // string. If the extra is missing, the text "null" is wrapped instead.
            nickName = "“" + getIntent().getStringExtra("nickname") + "”";
            String showNickName = String.format(getResources().getString(R.string.register_pass), nickName);
            mTextViewLoginMode.setText(showNickName);
            mTextViewLoginTip.setText(R.string.register_wechat_tip);
            openId = getIntent().getStringExtra("openid");
        }
        // Asynchronous. mCode and mAppId are filled only when the OpenInstall callback returns,
        // which may happen after the user has already started typing.
        getInstallDataForAppId();
    }

    /**
     * Connects every user action to the request methods: row taps focus the inputs, the send
     * control asks for a code, text and checkbox changes recheck the register button, and the
     * register button picks between login, bind and invite confirmation.
     */
    private void initObserver() {
        mPhoneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity, mEditViewPhone);
            }
        });
        mVerificationRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mActivity, mEditViewVerificationCode);
            }
        });

        // Wraps the send control; its click listener is set through the helper and not on
        // mButtonSend directly.
        CountDownHelper countDownUtil = new CountDownHelper(mButtonSend);
// 给开启器设置按钮点击事件
        countDownUtil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // Checks from the simplest failure upward: empty shows error_field_required,
                 // shorter than 11 characters shows a length toast, anything else sends. For
                 // example, "1380013800" (10 characters) is rejected, while 11 or more characters
                 // are accepted because no upper limit is checked.
                 if (CommonUtils.isEmptyString(mEditViewPhone.getText().toString())) {
                    CommonUtils.showToast(R.string.error_field_required, mActivity.getApplicationContext());
                    } else if (mEditViewPhone.getText().length() < 11) {
                        CommonUtils.showToast("请输入正确手机号", mActivity);
                    } else {
                        // 重置开启器
                        countDownUtil.restart();
                     // restart() on the helper is called before the request is sent, whatever the
                     // request's outcome. verifyPhone repeats the length check, but it can no
                     // longer fail at this point.
                     verifyPhone();
                     mEditViewVerificationCode.requestFocus();
                     }
                 }
        });

        // Validation is done in steps: phone length, then the required fields, the provision
        // checkbox, and the invite code when its row is visible. Only after all of these pass does
        // the fromWechat flag choose between the bind path and the phone-login path.
        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
                String phone = mEditViewPhone.getText().toString();
                // getText().toString() is never null, so only the length test decides here. Input
                // of 11 or more characters passes.
                if(phone == null || phone.length() < 11){
                    CommonUtils.showToast("请输入正确手机号", mActivity);
                    return;
                }
                 // The invite code counts as required only while mRelativeLayoutRecommend is
                 // visible. That row is visible only after verifyPhone reports that the number has
                 // no account.
                 if (CommonUtils.isEmptyString(mEditViewPhone.getText().toString()) || CommonUtils.isEmptyString(mEditViewVerificationCode.getText().toString()) || !mCheckbox.isChecked() ||
                         (CommonUtils.isEmptyString(mEditViewRecommendCode.getText().toString()) && mRelativeLayoutRecommend.getVisibility() == View.VISIBLE)) {
                     CommonUtils.showToast(R.string.error_field_required, mActivity.getApplicationContext());
                 } else {
                     // A non-empty invite code always goes through confirmInvitor first. Its
                     // dialog's confirm button then calls bindPhone or loginByPhone using this
                     // same flag.
                     if (isFromWeChat) {
                         if(mRelativeLayoutRecommend.getVisibility() == View.VISIBLE){
                             String recommendCode = mEditViewRecommendCode.getText().toString();
                             if(!TextUtils.isEmpty(recommendCode)){
                                 confirmInvitor(recommendCode);
                             }else {
                                 bindPhone();
                             }
                         }else {
                             bindPhone();
                         }

                     } else {
                         if(mRelativeLayoutRecommend.getVisibility() == View.VISIBLE){
                             String recommendCode = mEditViewRecommendCode.getText().toString();
                             if(!TextUtils.isEmpty(recommendCode)){
                                 confirmInvitor(recommendCode);
                             }else {
                                 loginByPhone();
                             }
                         }else {
                             loginByPhone();
                         }
                     }
                 }
             }
        });

        // Only afterTextChanged does anything. It reruns checkInfo on every edit to the phone or
        // code field, so the register button follows what the user types.
        TextWatcher textWatcher = new TextWatcher() {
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
        mEditViewPhone.addTextChangedListener(textWatcher);
        mEditViewVerificationCode.addTextChangedListener(textWatcher);

        // Clears the phone field and hides the clear control. checkInfo shows the control again as
        // soon as the phone field is non-empty.
        mViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditViewPhone.getText().clear();
                mViewClear.setVisibility(View.GONE);
            }
        });

        // Checking or unchecking the agreement also updates the register button's enabled state.
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkInfo();
            }
        });

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Spans are set by fixed character positions in provision_detail: [5,9) for the protocol
        // and [12,18) for the privacy link. If that string resource changes length or wording,
        // these offsets must be changed to match.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.provision_detail));
        spannableString.setSpan(clickableProtocolSpan, 5, 9, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickablePrivacySpan, 12, 18, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colour spans on the same ranges as the clickable spans. The clickable spans'
        // updateDrawState sets the colour as well.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrivateProtocol.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps to ClickableSpan, and the
        // two links would not respond.
        mPrivateProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the TextView from drawing a coloured block over a link
        // while it is being pressed.
        mPrivateProtocol.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Enables registering only when the phone and code fields are both non-empty and the checkbox
     * is checked. The invite code and phone length are checked later, in the click handler.
     */
    private void checkInfo() {
        if (CommonUtils.isEmptyString(mEditViewPhone.getText().toString()) || CommonUtils.isEmptyString(mEditViewVerificationCode.getText().toString()) || !mCheckbox.isChecked()) {
            mButtonRegister.setEnabled(false);
       } else {
            mButtonRegister.setEnabled(true);
       }
        // Only shows the clear control. Hiding it happens only in the clear control's own click
        // handler.
        if (!CommonUtils.isEmptyString(mEditViewPhone.getText().toString())) {
            mViewClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the OpenInstall install data, which is expected to be a JSON string. getString("code")
     * throws when the key is missing, and the catch then skips the appId read, so mAppId stays
     * null.
     */
    private void getInstallDataForAppId() {
        OpenInstall.getInstall(new AppInstallAdapter() {

            @Override
            public void onInstall(AppData appData) {
                appData.getChannel();
                String bindData = appData.getData();
                LogUtils.info(TAG, "bindData is " + bindData);
                if(bindData != null){
                    try {
                        JSONObject jsonObject = new JSONObject(bindData);
                        mCode = jsonObject.getString("code");
                        // optString returns an empty string, not null, when "appId" is absent. So
                        // once the "code" read succeeds, mAppId is no longer null.
                        mAppId = jsonObject.optString("appId");
                        LogUtils.error(TAG, "getInstallData mAppId " + mAppId);

                    } catch (Exception e) {
                        LogUtils.error(TAG, "exception" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Umeng attributes for the "channels" event. It stays null until getInstallData receives
     * non-null install data, and reportChannel sends nothing while it is null.
     */
    HashMap<String, String> mChannelMap;

    private String mChannel;
    /**
     * Runs only after verifyPhone (or AccountRegister) finds no account for the number. It fills
     * the invite-code field and builds mChannelMap from the install data. way, from and platform
     * are read with getString, so a missing key throws, and the map keeps whatever entries were
     * added before the throw.
     */
    private void getInstallData() {
        OpenInstall.getInstall(new AppInstallAdapter() {

            @Override
            public void onInstall(AppData appData) {
                appData.getChannel();
                String bindData = appData.getData();
                LogUtils.info(TAG, "bindData is " + bindData);
                if(bindData != null){
                    try {
                        // The map is created before any parsing. Even if parsing fails on the
                        // first key, reportChannel still sends a non-null map, which may be empty.
                        mChannelMap = new HashMap<>();
                        JSONObject jsonObject = new JSONObject(bindData);
                        String code = jsonObject.getString("code");
                        LogUtils.info("OpenInstall", "invite code is " + code);
                        if (!CommonUtils.isEmptyString(code)) {
                            // The code "000U" leaves the invite field empty and shows
                            // tv_recommend_hint. Any other non-empty code is put into the field
                            // and the hint is hidden.
                            if(code.equals("000U")){
                                mEditViewRecommendCode.setText("");
                                findViewById(R.id.tv_recommend_hint).setVisibility(View.VISIBLE);
                            }else {
                                mEditViewRecommendCode.setText(code);
                                findViewById(R.id.tv_recommend_hint).setVisibility(View.INVISIBLE);
                            }
                            mChannelMap.put("inviteCode", code);
                        }
                        mAppId = jsonObject.optString("appId");
                        LogUtils.error(TAG, "getInstallData mAppId " + mAppId);
                        // "way" is stored before its empty check, so an empty way is still
                        // reported.
                        String way = jsonObject.getString("way");
                        mChannelMap.put("way", way);
                        if (!CommonUtils.isEmptyString(way)) {
                            // Adds one extra key based on way: album gives albumId, app or
                            // task_app gives appId, and friend or partner reuses the invite code
                            // as friendId or partnerId.
                            if ("album".equals(way)) {
                                String albumId = jsonObject.getString("albumId");
                                mChannelMap.put("albumId", albumId);
                            } else if ("app".equals(way) || "task_app".equals(way)) {
                                String appId = jsonObject.getString("appId");
                                mChannelMap.put("appId", appId);
                            } else if ("friend".equals(way)) {
                                mChannelMap.put("friendId", code);
                            }  else if ("partner".equals(way)) {
                                mChannelMap.put("partnerId", code);
                            }
                        }
                        String from = jsonObject.getString("from");
                        String platform = jsonObject.getString("platform");
                        if (!CommonUtils.isEmptyString(platform)) {
                            // For example, platform "weixin" with from "timeline" gives the
                            // channel "weixinfriendgroup", while "weixin" with any other from
                            // gives "weixin". weibo and qq are used as they are, and any other
                            // platform leaves mChannel unchanged.
                            if ("weixin".equals(platform)) {
                                mChannel = "weixin";
                                if (!CommonUtils.isEmptyString(from) && "timeline".equals(from)) {
                                    mChannel = "weixinfriendgroup";
                                } 
                            } else if ("weibo".equals(platform)) {
                                mChannel = platform;
                            } else if ("qq".equals(platform)) {
                                mChannel = platform;
                            }
                        }
                        if(mChannel != null) mChannelMap.put("platform", mChannel);
                        // The phone number is read when the callback runs, not when the event is
                        // finally sent.
                        mChannelMap.put("phoneNum", mEditViewPhone.getText().toString());
                    } catch (Exception e) {
                        LogUtils.error(TAG, "exception" + e.toString());
                    }
                }

            }
        });
    }

    /**
     * Posts the phone number to VERIFY_PHONE_URL as an encrypted envelope. The reply says whether
     * a code was sent and whether the number already has an account, and the invite row is set up
     * from that.
     */
    private void verifyPhone(){
        String phone = mEditViewPhone.getText().toString();

        if(phone == null || phone.length() < 11){
            CommonUtils.showToast("请输入正确手机号", mActivity);
            return;
        }

        String url = NetworkUtils.VERIFY_PHONE_URL;
        Map<String, String> map = new HashMap<>();
        map.put("phoneNumber", mEditViewPhone.getText().toString());
        JSONObject defaultObject = new JSONObject(map);
        long timestamp = System.currentTimeMillis();

        // Both AES arguments come only from the current time. For a timestamp t, key_1 is
        // characters 8 to 23 of md5(t), and key2 is characters 8 to 23 of md5(md5(t) + t). The
        // server gets t in the envelope so it can derive the same pair.
        String key1 = CryptoUtils.md5(timestamp+"");
        String key_1 = key1.substring(8, 24);
        String temKey = CryptoUtils.md5(key1 + timestamp);
        String key2 = temKey.substring(8, 24);
        // key2 and key_1 are passed in that order. The response handler repeats the same order
        // with its own derived pair.
        String encBody = CryptoUtils.aesEncrypt(defaultObject.toString(), key2, key_1);

        //sign
        String sign = CryptoUtils.sha256(timestamp+"");
        //时间戳的编码
        String base = Base64.encodeToString((timestamp + "").getBytes(), Base64.DEFAULT);

        //整体body
        Map<String, String> signData = new HashMap<>();
        // The envelope holds the encrypted JSON body, a sha256 of the timestamp, and the timestamp
        // Base64-encoded. Base64.DEFAULT may add a trailing newline.
        signData.put("data", encBody);
        signData.put("sign", sign);
        signData.put("timestamp", base);
        JSONObject signObject = new JSONObject(signData);

        ValdaraObjectRequest stringRequest = new ValdaraObjectRequest(Request.Method.POST, url, signObject.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject ret) {

                        try {
                            // Decryption mirrors the request: Base64-decode the returned
                            // timestamp, derive key and key_1 the same way, then AES-decrypt data
                            // into JSON. Any parse or decrypt failure goes to the catch and shows
                            // register_code_get_error.
                            String timestamp = ret.getString("timestamp");
                            String data = ret.getString("data");

                            //解密数据
                            String decodeitem = new String(Base64.decode(timestamp.getBytes(), Base64.DEFAULT));

                            String key1 = CryptoUtils.md5(decodeitem);
                            String key_1 = key1.substring(8, 24);
                            String temKey = CryptoUtils.md5(key1 + decodeitem);
                            String key = temKey.substring(8, 24);

                            String itemJson = CryptoUtils.aesDecrypt(data, key, key_1);

                            JSONObject dataObject = new JSONObject(itemJson);
                            LogUtils.debug(TAG, "after decode " + dataObject.toString());
                            // The invite row is hidden first on every reply. It is shown again
                            // only for msmResult 0 with telephoneExist false, so an existing
                            // account never gets asked for an invite code.
                            mRelativeLayoutRecommend.setVisibility(View.GONE);
                            mLine.setVisibility(View.GONE);
                            // msmResult 0 means the code was sent, 1 shows register_code_frequent,
                            // and any other value shows register_code_get_error. getInt and
                            // getBoolean throw if the field is missing, which also leads to the
                            // error toast.
                            if(dataObject.getInt("msmResult") == 0){
                                //验证码已发出
                                if(!dataObject.getBoolean("telephoneExist")){
                                    //手机号不存在
                                    mRelativeLayoutRecommend.setVisibility(View.VISIBLE);
                                    mLine.setVisibility(View.VISIBLE);
                                    getInstallData();
                                }

                            }else if(dataObject.getInt("msmResult") == 1){
                                CommonUtils.showToast(mActivity.getResources().getString(R.string.register_code_frequent), mActivity);
                            }else{
                                CommonUtils.showToast(mActivity.getResources().getString(R.string.register_code_get_error), mActivity);
                            }
                        } catch (Exception e) {
                            LogUtils.error(TAG, "verifyPhone exception " + e.toString());
                            CommonUtils.showToast(mActivity.getResources().getString(R.string.register_code_get_error), mActivity);
                        }
                    }
                }, new Response.ErrorListener() {
            // A transport error is only logged, and the user is not shown a message.
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });
        // Queued on the shared NetworkUtils; both listeners run later, on whichever thread that
        // queue delivers responses to.
        ValdaraApplication.getNetworkUtils().addRequest(stringRequest);
    }

    /**
     * Asks for a code through buildRegisterUrl and a plain string response, without encryption.
     * The reply is handled the same way as in verifyPhone: the msmResult values mean the same, and
     * the invite row is shown for new numbers.
     */
    private void AccountRegister(){
        String url = ValdaraApplication.getNetworkUtils().buildRegisterUrl(mEditViewPhone.getText().toString());
        LogUtils.debug(TAG, "url = " + url);

        ValdaraStringRequest stringRequest = new ValdaraStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
                LogUtils.debug(TAG, " s = " + s);
                CommonUtils.hideLoading(mActivity);
                mRelativeLayoutRecommend.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                if(jsonObject.getInteger("msmResult") == 0){
                    //验证码已发出
                    if(!jsonObject.getBoolean("telephoneExist")){
                        //手机号不存在
                        mRelativeLayoutRecommend.setVisibility(View.VISIBLE);
                        mLine.setVisibility(View.VISIBLE);
                        getInstallData();
                    }

                }else if(jsonObject.getInteger("msmResult") == 1){
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_code_frequent), mActivity);
                }else{
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_code_get_error), mActivity);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug(TAG, "request error.. e = " + volleyError.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(stringRequest);
    }

    /**
     * Looks up the owner of an invite code and shows them in a confirmation dialog. The code is
     * appended to the query string exactly as typed. Registering or binding happens only when the
     * user confirms in the dialog.
     */
    private void confirmInvitor(String code){
        String url = NetworkUtils.BASE_URL + "/user/people/info?code=" + code;
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("data");
                // With no "data" object nothing is shown and nothing further happens, so the
                // register tap has no visible effect.
                if (jsonObject == null) return;
                LogUtils.error(TAG, "confirmInvitor " + response);
                String userCode = jsonObject.optString("code");
                String headPic = jsonObject.optString("headPic");
                String nickName = jsonObject.optString("nickName");
                String tel = jsonObject.optString("tel");
                jsonObject.optInt("vertify");
                jsonObject.optInt("memberStatus");

                View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_invitor, null);
                ImageView iconIv = view.findViewById(R.id.head_icon);
                TextView nicknameTv = view.findViewById(R.id.name);
                TextView telTv = view.findViewById(R.id.phone_num);
                TextView inviteCodeTv = view.findViewById(R.id.invite_code);

                CommonUtils.loadCircleImage(mActivity, iconIv, headPic);
                // An empty nickName falls back to the phone number, so the name line is never
                // blank when tel is present.
                if(!TextUtils.isEmpty(nickName)){
                    nicknameTv.setText(nickName);
                }else{
                    nicknameTv.setText(tel);
                }

                telTv.setText(tel);
                inviteCodeTv.setText(userCode);

                // The confirm button calls bindPhone or loginByPhone based on isFromWeChat, the
                // same split the register button uses. The cancel listener is empty.
                new CustomAlertDialog(mActivity).create().setContent(view)
                        .setTitle("确认你的邀请人")
                        .setPositiveButton("确认绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isFromWeChat){
                                    // 微信一键登录 绑定手机号
                                    bindPhone();
                                }else {
                                    loginByPhone();
                                }
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });
    }

    /**
     * Shows the loading indicator, then posts phone, code, invite code and mAppId to the URL that
     * buildPhoneRegisterUrl returns. Every path of both listeners hides the indicator.
     */
    private void loginByPhone(){
        CommonUtils.showLoading(this);

        String code = mEditViewRecommendCode.getText().toString();
        // An empty invite field falls back to mCode, the invite code from the install data, which
        // may still be null.
        if(TextUtils.isEmpty(code)) code = mCode;

        String url = ValdaraApplication.getNetworkUtils().buildPhoneRegisterUrl(
                mEditViewPhone.getText().toString(),
                mEditViewVerificationCode.getText().toString(),
                getApplicationContext(), code, mAppId);
        LogUtils.debug(TAG, "loginOrRegister url = " + url);

        ValdaraStringRequest stringRequest = new ValdaraStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.debug(TAG, "registerPhone the result is received");
                CommonUtils.hideLoading(mActivity);
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSON.parse(s);
                int statusCode = jsonObject.getInteger("statusCode");

                // statusCode 0 stores the token, copies veeToken and contributionValue into
                // CommonUtils, sends the phoneRegister and channels events, and moves on. 1 shows
                // register_verify_failed, 2 shows register_invalid_invite_code, and any other
                // value does nothing visible.
                if (statusCode == 0) {
                    CommonUtils.setUserToken(jsonObject.getString("userToken"));
                    Object veeToken = jsonObject.get("veeToken");
                    Object contributionObject = jsonObject.get("contributionValue");
                    // Each value is read only when the reply contains it, so an older reply
                    // without these fields leaves the previous static values unchanged.
                    if (veeToken != null) {
                        CommonUtils.veeTokenTotal = jsonObject.getDouble("veeToken");
                    }
                    if (contributionObject != null) {
                        CommonUtils.sessionCounter = jsonObject.getInteger("contributionValue");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("phoneNum", mEditViewPhone.getText().toString());
                    map.put("user", CommonUtils.getUserToken());
                    MobclickAgent.onEvent(mActivity.getApplicationContext(), "phoneRegister", map);
                    reportChannel();
                    // Calls the no-argument startActivity below, which opens MainActivity and
                    // finishes this screen.
                    startActivity();
                } else if (statusCode == 1) {
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_verify_failed), mActivity);
                } else if (statusCode == 2) {
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_invalid_invite_code), mActivity);
                }
            }
        }, new Response.ErrorListener() {
            // Network failures hide the loading indicator and show network_error, and the user
            // stays on this screen to try again.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug(TAG, "request error " + volleyError.getMessage());
                CommonUtils.hideLoading(mActivity);
                CommonUtils.showToast(mActivity.getResources().getString(R.string.network_error), mActivity);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(stringRequest);
    }

    /**
     * Binds the phone number to the account identified by openId, using the typed invite code as
     * it is (it may be empty). No loading indicator is shown here, but the listeners call
     * hideLoading.
     */
    private void bindPhone(){
        String url = ValdaraApplication.getNetworkUtils().buildPhoneBindUrl(
                mEditViewPhone.getText().toString(),
                mEditViewVerificationCode.getText().toString(),
                getApplicationContext(),
                mEditViewRecommendCode.getText().toString(),
                openId);
        LogUtils.debug(TAG, "bind register url = " + url);
        ValdaraStringRequest stringRequest = new ValdaraStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.debug(TAG, "bind phone the result is received");
                CommonUtils.hideLoading(mActivity);
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSON.parse(s);
                // Unlike loginByPhone, a missing or malformed statusCode is caught here and shown
                // as register_bind_error.
                try {
                    int statusCode = jsonObject.getInteger("statusCode");
                    if (statusCode == 0) {
                        CommonUtils.setUserToken(jsonObject.getString("userToken"));
                        Map<String, String> map = new HashMap<>();
                        map.put("phoneNum", mEditViewPhone.getText().toString());
                        map.put("user", CommonUtils.getUserToken());
                        MobclickAgent.onEvent(mActivity.getApplicationContext(), "phoneRegister", map);
                        reportChannel();
                        startActivity();
                    } else if (statusCode == 1) {
                        CommonUtils.showToast(mActivity.getResources().getString(R.string.register_verify_failed), mActivity);
                    } else if (statusCode == 2) {
                        CommonUtils.showToast(mActivity.getResources().getString(R.string.register_invalid_invite_code), mActivity);
                    } else if (statusCode == 4) {
                        CommonUtils.showToast(mActivity.getResources().getString(R.string.register_bind_error), mActivity);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "bindPhone exception " + e.toString());
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_bind_error), mActivity);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug(TAG, "request error " + volleyError.getMessage());
                CommonUtils.hideLoading(mActivity);
                CommonUtils.showToast(mActivity.getResources().getString(R.string.network_error), mActivity);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(stringRequest);
    }

    /**
     * Attaches a phone number to the current user token. The status meanings here differ from
     * loginByPhone: 1 is success, 0 is verification failure, 1001 stores a new token but still
     * shows register_phone_invalid, and 1002 means a bad invite code.
     */
    private void registerPhone() {
        String url = ValdaraApplication.getNetworkUtils().buildUserPhoneUrl(CommonUtils.getUserToken(), mEditViewPhone.getText().toString(), getApplicationContext(), mEditViewRecommendCode.getText().toString());
        LogUtils.debug(TAG, " registerPhone url = " + url);
        ValdaraStringRequest stringRequest = new ValdaraStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.debug(TAG, "registerPhone the result is received");
                CommonUtils.hideLoading(mActivity);
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSON.parse(s);
                int statusCode = jsonObject.getInteger("statusCode");

                if (statusCode == 1) {
                    CommonUtils.setUserToken(jsonObject.getString("userToken"));
                    startActivity();
                } else if (statusCode == 0) {
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_verify_failed), mActivity);
                } else if (statusCode == 1001) {
                    CommonUtils.setUserToken(jsonObject.getString("userToken"));
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_phone_invalid), mActivity);
                } else if (statusCode == 1002) {
                    CommonUtils.showToast(mActivity.getResources().getString(R.string.register_invalid_invite_code), mActivity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CommonUtils.hideLoading(mActivity);
                CommonUtils.showToast(mActivity.getResources().getString(R.string.network_error), mActivity);

                LogUtils.debug(TAG, "request error..");
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(stringRequest);
    }


    /**
     * Sends the channels event only when getInstallData has run for this number. Existing accounts
     * never fill the map, so nothing is reported for them.
     */
    private void reportChannel(){
        LogUtils.info(TAG, "will send channel report mChannelMap" + mChannelMap);
        if (mChannelMap != null) {
            MobclickAgent.onEvent(mActivity.getApplicationContext(), "channels", mChannelMap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 102 closes this screen, whatever the result code is.
        switch (requestCode) {
            case 102:
                finish();
                break;
        }
    }

    /**
     * finish() after starting MainActivity takes this screen off the back stack, so Back from the
     * main screen does not return here.
     */
    private void startActivity(){
        Intent intent = new Intent();
        intent.setClass(mActivity, MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Page tracking: onPageStart and onResume here are paired with onPageEnd and onPause in
     * onPause, both using TAG as the page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
