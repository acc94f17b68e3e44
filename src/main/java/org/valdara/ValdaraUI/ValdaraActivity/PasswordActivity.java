/*
 * Runs a three-step pay-password reset screen: identity check, new-password entry, then
 * submission. doNext sends the name, ID number and SMS code and stores the settingToken the server
 * returns, which swaps the identity form for the password grid. The grid listener needs the same
 * valid six-digit code twice, keeping the first in mLastPassword. Only after a match does the
 * confirm view appear, and confirm posts mLastPassword with settingToken. Every POST body is JSON
 * encrypted with a key and IV derived from the request timestamp, and server replies are decrypted
 * the same way from the timestamp they carry.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CountDownHelper;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ConfirmDialog;

/**
 * Handles clicks for the back button, the next view and the confirm view through one switch on the
 * view id.
 */
public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mName;
    private EditText mIdCardNo;
    private EditText mSmsCode;
    private TextView mBtnSms;
    private TextView mHint;
    private TextView mConfirm;

    private TextView mBtnNext;


    private GridPasswordView gridPasswordView;
    private static final String TAG = "PasswordActivity";
    /**
     * username, idcard and smsCode are overwritten on each doNext call from the input fields,
     * whether or not the request then succeeds.
     */
    private String username;
    private String idcard;

    private String smsCode;

    /**
     * Holds the first accepted six-digit entry; while it is empty, the next finished entry is
     * checked as a new password instead of as the repeat.
     */
    private String mLastPassword;

    /**
     * Set only from the decrypted verifyIdentity reply, and sent back by confirm to authorise the
     * change.
     */
    private String settingToken;

    /**
     * Guards sendSms so only one code request is in flight; both the success and error callbacks
     * clear it.
     */
    private boolean isSendSms = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because initView shows its own title bar with a back button.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_password);

        initView();
    }

    private Button titleBack;

    private TextView titleMenu;

    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("修改支付密码");

        titleBack.setOnClickListener(this);

        mBtnNext = (TextView) findViewById(R.id.next);
        mBtnNext.setOnClickListener(this);
        mName = (EditText)findViewById(R.id.name);
        mIdCardNo = (EditText)findViewById(R.id.idcardno);
        mSmsCode = (EditText)findViewById(R.id.sms_code);
        gridPasswordView = (GridPasswordView) findViewById(R.id.password);

        mBtnSms = (TextView) findViewById(R.id.getsms);

        // The helper is given the SMS text view; the listener set on it below is where the code
        // request starts.
        final CountDownHelper countDownUtil = new CountDownHelper(mBtnSms);
        countDownUtil.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                sendSms();
                // restart runs even when sendSms returned early because a request was still
                // pending.
                countDownUtil.restart();
            }
        });

        mConfirm = (TextView) findViewById(R.id.confirm);
        mHint = (TextView) findViewById(R.id.hint);

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // An empty mLastPassword means this is the first entry; otherwise the entry is
                // compared as the confirmation.
                if (TextUtils.isEmpty(mLastPassword)) {
                    // Six digits, not all of them the same digit
                    Pattern pattern = Pattern.compile("^(?=.*\\d+)(?!.*?([\\d])\\1{5})[\\d]{6}$");
                    Matcher matcher = pattern.matcher(psw);
                    // For example "123456" passes and "111111" fails. On a failed match nothing
                    // changes: the grid keeps its digits and the hint stays visible.
                    if (matcher.matches()) {
                        mLastPassword = psw;
                        mHint.setVisibility(View.GONE);
                        gridPasswordView.clearPassword();
                    }
                } else {
                    // A mismatch shows a toast but keeps mLastPassword, so the next entry is
                    // compared with the same first code.
                    if (mLastPassword.equals(psw)) {
                        mConfirm.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtils.showToast("两次密码不一样", PasswordActivity.this);
                    }
                }
            }
        });

        mConfirm.setOnClickListener(this);

        // A cached real name is masked into the hint; with no cached name, the name is fetched
        // from the server instead.
        String name = ValdaraApplication.getCacheManager().getString("actualname");
        if (!TextUtils.isEmpty(name)) {
            if (name.length() != 1) {
                if (name.length() >= 2) {
                    // Every character but the last is replaced by one asterisk, e.g. "ABC" gives
                    // prefix "AB" and hint "*C…"; a one-character name is shown unmasked.
                    String prefix = name.substring(0, name.length() - 1);
                    name = name.replaceFirst(prefix, "*");
                } else {
                    name = null;
                }
            }
            mName.setHint(name + "(请输入完整姓名)");
        } else {
            getPersonInfo();
        }
    }

    /**
     * Fetches the user's verified name with a GET and masks it the same way as the cached name in
     * initView.
     */
    private void getPersonInfo() {
        String url = ValdaraApplication.getNetworkUtils().buildPersonVerifyUrl(CommonUtils.getUserToken());
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                // optString yields an empty string when "name" is absent, and then the hint is
                // left unchanged; request errors are only logged.
                String name = res.optString("name");
                if (!TextUtils.isEmpty(name)) {
                    if (name.length() != 1) {
                        if (name.length() >= 2) {
                            String prefix = name.substring(0, name.length() - 1);
                            name = name.replaceFirst(prefix, "*");
                        } else {
                            name = null;
                        }
                    }
                    mName.setHint(name + "(请输入完整姓名)");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back:
                finish();
                break;
            case R.id.next:
                doNext();
                break;
            case R.id.confirm:
                confirm();
                break;
            // The SMS request is sent from the listener given to CountDownHelper in initView, so
            // nothing is done here.
            case R.id.getsms:
                break;
            default:
                break;
        }
    }

    /**
     * Reachable only through the confirm view, which becomes visible once the second grid entry
     * equals mLastPassword.
     */
    private void confirm() {
        String url = NetworkUtils.userUrl + "/user/account/set/payPassword";
        HashMap<String, String> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("payPassword", mLastPassword);
        map.put("settingToken", settingToken);
        JSONObject jsonObject = new JSONObject(map);
        // The same timestamp feeds the key, the IV, the signature and the plain timestamp field,
        // so the server can rebuild the key from that field.
        long timestamp = System.currentTimeMillis();

        // Key and IV are derived from the timestamp
        String M = "" + timestamp;
        String d = CryptoUtils.md5("" + M);

        // The key is characters 8 to 23 of the digest string, 16 characters, so the digest must be
        // at least 24 characters long.
        String key = d.substring(8, 24);
        // The IV is cut from a second digest of the first digest followed by the timestamp digits.
        String m = CryptoUtils.md5(d + M);
        String iv = m.substring(8, 24);
        String data = CryptoUtils.aesEncrypt(jsonObject.toString(), iv, key);
        // The signature is a SHA-256 of the timestamp digits alone, not of the encrypted data.
        String sign =  CryptoUtils.sha256(""+timestamp);
        // Base64.DEFAULT adds a trailing line break to the encoded timestamp.
        String asT = Base64.encodeToString((""+timestamp).getBytes(), Base64.DEFAULT);

        HashMap<String, String> amap = new HashMap<>();
        amap.put("data", data);
        amap.put("sign", sign);
        amap.put("timestamp", asT);
        JSONObject ajsonObject = new JSONObject(amap);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST,
                url, ajsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only code 200 closes the screen; any other code shows a failure toast, and a
                    // reply without "code" is ignored.
                    if (code == 200) {
                        finish();
                    } else {
                        CommonUtils.showToast("设置密码失败", PasswordActivity.this);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);


    }

    /**
     * Requests a verification code for the current user token and shows a dialog naming the masked
     * phone number when the server accepts it.
     */
    private void sendSms() {
        if (isSendSms) {
            return;
        }
        isSendSms = true;
        String url = NetworkUtils.userUrl + "/user/account/send/pwVerifyCode";
        HashMap<String, String> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(map);
        long timestamp = System.currentTimeMillis();

        // Key and IV are derived from the timestamp
        String M = "" + timestamp;
        String d = CryptoUtils.md5("" + M);

        String key = d.substring(8, 24);
        String m = CryptoUtils.md5(d + M);
        String iv = m.substring(8, 24);
        // Encrypts the request body exactly as confirm and doNext do, from a fresh timestamp.
        String data = CryptoUtils.aesEncrypt(jsonObject.toString(), iv, key);
        String sign =  CryptoUtils.sha256(""+timestamp);
        String asT = Base64.encodeToString((""+timestamp).getBytes(), Base64.DEFAULT);

        HashMap<String, String> amap = new HashMap<>();
        amap.put("data", data);
        amap.put("sign", sign);
        amap.put("timestamp", asT);
        JSONObject ajsonObject = new JSONObject(amap);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, ajsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The guard is cleared before parsing, so a malformed reply still allows another
                // request.
                isSendSms = false;
                try {
                    int code = response.getInt("code");
                    String nasT = response.getString("timestamp");
                    String ndata = response.getString("data");
                    // The reply carries its own Base64 timestamp; the key and IV are rebuilt from
                    // it with the same two-digest steps used for requests.
                    String msT = new String(Base64.decode(nasT.getBytes(), Base64.DEFAULT));
                    String mM = CryptoUtils.md5(msT);

                    String mkey = mM.substring(8, 24);
                    String mmm = CryptoUtils.md5(mM + msT);
                    String miv = mmm.substring(8, 24);

                    String ndecode = CryptoUtils.aesDecrypt(ndata, miv, mkey);

                    String message = response.getString("message");
                    if (code == 200) {
                        // A 200 code with a decrypted payload other than "0" shows the server
                        // message as a toast, as a non-200 code does.
                        if (ndecode.equals("0")) {

                            String phoneNumber = "";
                            if (CommonUtils.getCurrentUser() != null) {
                                phoneNumber = CommonUtils.getCurrentUser().getTelephone();
                                if (phoneNumber != null) {
                                    // Masks the middle four of eleven digits, e.g. "13812345678"
                                    // becomes "138****5678"; with no current user the dialog text
                                    // has no number.
                                    phoneNumber = "到 " + phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                                }
                            }
                            ConfirmDialog confirmDialog = new ConfirmDialog(PasswordActivity.this,
                                    0, "验证码已发送" + phoneNumber + "，请注意查收！", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean isPositive) {
                                    dialog.dismiss();
                                }
                            });
                            confirmDialog.setTitleText("发送验证码");
                            confirmDialog.setPositiveText("确定");
                            confirmDialog.show();
                        } else {
                            CommonUtils.showToast(message, PasswordActivity.this);
                        }
                    } else {

                        CommonUtils.showToast(message, PasswordActivity.this);
                    }
                } catch (Exception e) {
                    // Missing fields or a failed decryption end up here and are only logged.
                    LogUtils.error(TAG, "exception " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the guard on network failure lets the user try again once the countdown
                // allows it.
                isSendSms = false;
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Checks name, ID number and SMS code in that order and stops at the first empty one with a
     * toast, before any request is made.
     */
    private void doNext() {
        username = mName.getText().toString();
        if (TextUtils.isEmpty(username)) {
            CommonUtils.showToast("用户名不能为空", this);
            return;
        }

        idcard = mIdCardNo.getText().toString();
        if (TextUtils.isEmpty(idcard)) {
            CommonUtils.showToast("身份证号不能为空", this);
            return;
        }

        smsCode = mSmsCode.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            CommonUtils.showToast("验证码不能为空", this);
            return;
        }

        String url = NetworkUtils.userUrl + "/user/account/verifyIdentity";
        HashMap<String, String> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("nationalId", idcard);
        map.put("userName", username);
        map.put("verificationCode", smsCode);
        JSONObject jsonObject = new JSONObject(map);
        long timestamp = System.currentTimeMillis();

        // Key and IV are derived from the timestamp
        String M = "" + timestamp;
        String d = CryptoUtils.md5("" + M);

        String key = d.substring(8, 24);
        String m = CryptoUtils.md5(d + M);
        String iv = m.substring(8, 24);
        String data = CryptoUtils.aesEncrypt(jsonObject.toString(), iv, key);
        String sign =  CryptoUtils.sha256(""+timestamp);
        String asT = Base64.encodeToString((""+timestamp).getBytes(), Base64.DEFAULT);
        HashMap<String, String> amap = new HashMap<>();
        amap.put("data", data);
        amap.put("sign", sign);
        amap.put("timestamp", asT);
        JSONObject ajsonObject = new JSONObject(amap);
        // On success the encrypted reply yields the settingToken that moves the screen to password
        // entry.
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, ajsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject ares) {
                try {
                    String nasT = ares.getString("timestamp");
                    String ndata = ares.getString("data");
                    String msT = new String(Base64.decode(nasT.getBytes(), Base64.DEFAULT));
                    String mM = CryptoUtils.md5(msT);

                    String mkey = mM.substring(8, 24);
                    String mmm = CryptoUtils.md5(mM + msT);
                    String miv = mmm.substring(8, 24);

                    String ndecode = CryptoUtils.aesDecrypt(ndata, miv, mkey);

                    // The decrypted payload must be a JSON object; any parse failure or a missing
                    // settingToken counts as a failed verification.
                    JSONObject res = new JSONObject(ndecode);

                    LogUtils.debug(TAG, "after decode");
                    settingToken = res.getString("settingToken");
                    // An empty token leaves the identity form on screen with no message.
                    if (!TextUtils.isEmpty(settingToken)) {
                        findViewById(R.id.ly_userinfo).setVisibility(View.GONE);
                        findViewById(R.id.ly_password).setVisibility(View.VISIBLE);
                        // Shows the entry hint and hides confirm so the first grid entry is
                        // handled as a new password.
                        mHint.setVisibility(View.VISIBLE);
                        mConfirm.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception in decoding or parsing is shown to the user as an
                    // identity-check failure; transport errors are only logged.
                    LogUtils.error(TAG, "exception " + e.getMessage());
                    CommonUtils.showToast("身份验证失败", PasswordActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is recognised, and the result is only logged.
        if (requestCode == 1101) {
            LogUtils.debug(TAG, "update verify");
        }
    }
}
