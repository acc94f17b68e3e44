/*
 * Lets a signed-in user withdraw their CNY balance to an Alipay or WeChat account. On creation,
 * initView wires the views and calls getUserInfo, which posts an AES-encrypted overview request
 * and fills the balance, name, notes and mAccounts from the decrypted reply. The two method tiles
 * switch payWay and prefill the account field from mAccounts, using entry 0 for Alipay and entry 1
 * for WeChat. Confirm opens a dialog whose approval runs startDeposit, which validates input,
 * posts the encrypted withdrawal, and on success opens DepositResultActivity and finishes. payWay
 * and mAccounts are shared by the click handler, both network callbacks and onResume.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ConfirmDialog;

public class DepositActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DepositActivity";
    private TextView mBalance;
    /**
     * Balance shown in mBalance; seeded from the cached user in initView and overwritten by
     * cnyBalance when the overview reply arrives.
     */
    private Double mCurrentBalance;
    private LinearLayout mLyAliPay;
    private LinearLayout mLyWechstPay;
    private Button titleBack;
    private TextView titleMenu;

    private TextView mAcountType;
    private TextView mConfirm;

    private EditText mAcount;
    private EditText mCnyValue;
    private TextView mActualName;
    private TextView mMemo;
    private TextView mRemark;

    public static final int WAY_ALIPAY = 1;
    public static final int WAY_WEIXINPAY = 2;

    /**
     * Guards against double submission: startDeposit sets it before posting, and both the success
     * and error listeners clear it, so a second confirm during an in-flight request returns at
     * once.
     */
    private boolean isDepositing = false;

    /**
     * Selected payout method; it also picks the index into mAccounts (WAY_ALIPAY uses 0,
     * WAY_WEIXINPAY uses 1) and is sent as accountType in the withdrawal body.
     */
    private int payWay = WAY_ALIPAY;

    /**
     * Account list parsed from userAccountList in the overview reply; it stays empty until that
     * reply is handled, so tile clicks before then change only the labels.
     */
    private List<Account> mAccounts = new ArrayList<>();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own title bar (title_back and top_menu_title), so the support
        // action bar is hidden before inflating it.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_deposit);
        initView();
    }

    /**
     * Posts a fixed two-field JSON body, unencrypted, to the testEncrypt endpoint and does nothing
     * with the success or error result.
     */
    private void testEncrypt(){
        HashMap<String, Object> param = new HashMap<>();
        param.put("name", "111");
        param.put("age", 18);

        JSONObject jsonObject1 = new JSONObject(param);

        String url = NetworkUtils.valdaraUrl + "/wallet/wxpay/testEncrypt";

        ValdaraObjectRequest valdaraObjectRequest = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject1.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(valdaraObjectRequest);
    }

    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);

        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("提现");

        titleBack.setOnClickListener(this);

        mBalance = (TextView) findViewById(R.id.balance);
        // Defaults to 0.0 so the label has a number even when no user is cached; getUserInfo
        // replaces it with the server value.
        mCurrentBalance = 0.0;
        if (CommonUtils.getCurrentUser() != null) {
            mCurrentBalance = CommonUtils.getCurrentUser().getUserCny();
        }
        mBalance.setText("" + mCurrentBalance);
        // Shows the cached name right away; the overview reply later replaces it if it carries a
        // non-empty userName.
        String actualName = ValdaraApplication.getCacheManager().getString("actualname");

        mActualName = (TextView) findViewById(R.id.actualname);
        if (!TextUtils.isEmpty(actualName)) {
            mActualName.setText("" + actualName);
        }

        mLyAliPay = (LinearLayout) findViewById(R.id.alipay_ly);
        mLyAliPay.setOnClickListener(this);
        mLyWechstPay = (LinearLayout) findViewById(R.id.wechstpay_ly);
        mLyWechstPay.setOnClickListener(this);

        mAcountType = (TextView) findViewById(R.id.acount_type);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        mAcount = (EditText) findViewById(R.id.acount);
        mCnyValue = (EditText) findViewById(R.id.cny_value);

        mMemo = (TextView) findViewById(R.id.memo);
        mRemark = (TextView) findViewById(R.id.remark);

        // Must come last: the response listener writes into mBalance, mActualName, mMemo, mRemark
        // and mAcount, which are all assigned above.
        getUserInfo();

    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id for the back button, both method tiles, the confirm button and the
        // account field.
        switch (v.getId()) {

            case R.id.title_back:
                finish();
                break;
            case R.id.alipay_ly:
                mLyAliPay.setBackground(getDrawable(R.drawable.shape_corner_confirm_button_boder));
                mLyWechstPay.setBackground(getDrawable(R.drawable.grey_corner_boder));

                mAcountType.setText("支付宝账户");
                mAcount.setEnabled(true);
                // Clears the field only when switching from WeChat, so a second Alipay tap keeps
                // what the user typed.
                if (payWay != WAY_ALIPAY) {
                    mAcount.setText("");
                }
                payWay = WAY_ALIPAY;
                // Entry 0 is taken as the Alipay account. A stored, non-empty account is filled in
                // and locked; an empty one leaves the field editable.
                if (mAccounts != null && mAccounts.size() > 0) {
                    Account account = mAccounts.get(0);
                    // A null entry leaves the labels switched but the field untouched.
                    if (account == null) {
                        break;
                    }
                    String acount=account.getAccount();
                    mAcount.setHint("请输入支付宝账户");
                    if (TextUtils.isEmpty(acount)) {
                        mAcount.setEnabled(true);
                    } else {
                        mAcount.setText("" + acount);
                        mAcount.setEnabled(false);
                    }
                }
                break;
            case R.id.wechstpay_ly:
                mLyAliPay.setBackground(getDrawable(R.drawable.grey_corner_boder));
                mLyWechstPay.setBackground(getDrawable(R.drawable.shape_corner_confirm_button_boder));

                mAcountType.setText("微信账户 ");
                // As with Alipay, the field is cleared and unlocked only on an actual switch into
                // WeChat mode.
                if (payWay != WAY_WEIXINPAY) {
                    mAcount.setText("");
                    mAcount.setEnabled(true);
                }
                payWay = WAY_WEIXINPAY;
                // Entry 1 is taken as the WeChat account, so the list needs at least two entries;
                // with one entry, WeChat mode gets no prefill and no bind prompt here.
                if (mAccounts != null && mAccounts.size() > 1) {
                    Account account1 = mAccounts.get(1);
                    if (account1 == null) {
                        break;
                    }
                    String acount = account1.getAccount();
                    // No bound WeChat account: the field is blanked, given a bind hint and left
                    // editable, and the bind dialog is offered.
                    if (TextUtils.isEmpty(acount)) {
                        mAcount.setText("");
                        mAcount.setHint("先绑定微信账户");
                        showBindDialog();
                        mAcount.setEnabled(true);
                    } else {
                        mAcount.setText("" + acount);
                        mAcount.setEnabled(false);
                    }

                    // Unlike the Alipay branch, this copies the WeChat entry's memo and remark
                    // into the note views.
                    mMemo.setText(account1.getMemo());
                    mRemark.setText(account1.getRemark());
                }
                break;
            case R.id.confirm:
                String way="支付宝";
                if (payWay == WAY_WEIXINPAY) {
                    way="微信";
                }
                // Checks only for an empty amount before confirming; the account check, number
                // parsing and limit checks happen in startDeposit after approval.
                if (TextUtils.isEmpty(mCnyValue.getText().toString())) {
                    CommonUtils.showToast("金额不能为空", this);
                    break;
                }
                // The message names the method picked above; only a positive answer calls
                // startDeposit, and the dialog is dismissed either way.
                new ConfirmDialog(this, 0, "将提现到您的" + way + "账户", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean isConfirm) {
                        if (isConfirm) {
                            startDeposit();
                        }
                        dialog.dismiss();
                    }
                }).setTitleText("提现确认").setPositiveText("确认").setNegativeText("取消").show();
                break;
            // In WeChat mode, a click on an empty account field offers binding instead of leaving
            // the user to type.
            case R.id.acount:
                if (payWay == WAY_WEIXINPAY) {
                    String account = mAcount.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        showBindDialog();
                    }
                }
                break;
            default:

                break;
        }

    }

    /**
     * Asks whether to bind WeChat; approving starts getWeixinAuth and either answer closes the
     * dialog.
     */
    private void showBindDialog() {
        new ConfirmDialog(this, 0, "您的微信未绑定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(Dialog dialog, boolean isConfirm) {
                if (isConfirm) {
                    getWeixinAuth();
                }
                dialog.dismiss();
            }
        }).setPositiveText("去绑定").setNegativeText("取消").show();
    }

    /**
     * Opens the binding mini program with the user's phone number and token in the page query;
     * nothing happens when no user is cached.
     */
    private void getWeixinAuth() {
        if (CommonUtils.getCurrentUser() != null) {
            DepositsFragment.launchMiniProgram("YOUR_MINI_PROGRAM_ID", "pages/home/back?mobile=" + CommonUtils.getCurrentUser().getTelephone() + "&userToken=" + CommonUtils.getUserToken() + "&from=app");
        }
    }

    /**
     * Fetches the CNY overview. The request body is wrapped in data/sign/timestamp, and the reply
     * is decrypted with the same timestamp-based key scheme.
     */
    private void getUserInfo() {

        String url = NetworkUtils.valdaraUrl + "/wallet/account/cny/overview";

        HashMap<String, Object> param = new HashMap<>();
        String token = CommonUtils.getUserToken();
        param.put("userToken", token);
        JSONObject jsonObject = new JSONObject(param);
        // key and iv are derived from the MD5 of the current timestamp
        long currentTime = System.currentTimeMillis();
        String hashTime = CryptoUtils.md5(currentTime + "");
        // Keeps the 16 characters at indices 8 to 23 of the digest string, so the digest must be
        // at least 24 characters long; the IV below is cut the same way from a second digest over
        // hashTime plus the raw time.
        String key = hashTime.substring(8, 24);
        String iv = CryptoUtils.md5(hashTime + "" + currentTime).substring(8, 24);
        String enValue = CryptoUtils.aesEncrypt(jsonObject.toString(), iv, key);
        // The sign is a SHA-256 of the same millisecond value, so the server can check it against
        // the decoded timestamp field.
        String sign = CryptoUtils.sha256(currentTime + "");

        // The timestamp goes out Base64-encoded; the receiver decodes it, rebuilds key and IV from
        // it, and decrypts data.
        String time = Base64.encodeToString((currentTime + "").getBytes(), Base64.DEFAULT);

        HashMap<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("data", enValue);
        encryptParams.put("sign", sign);
        encryptParams.put("timestamp", time);
        JSONObject jsonObject1 = new JSONObject(encryptParams);

        ValdaraObjectRequest valdaraObjectRequest = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject1.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, "onResponse " + response.toString());
                int code = -1;
                String message = "";
                try {
                    code = response.getInt("code");
                    message = response.getString("message");
                    // Any code other than 200 shows the server message as a toast. A missing code
                    // or message field throws and is only logged by the catch below.
                    if (code == 200) {
                        //获取密文
                        String data = response.getString("data");
                        String timestamp = response.getString("timestamp");
                        // Mirrors the request side using the server's own timestamp: decode Base64
                        // to the millisecond string, MD5 it for the key, then MD5 of hash plus
                        // time for the IV.
                        String timestampStr = new String(Base64.decode(timestamp.getBytes(), Base64.DEFAULT));
                        String hashTime = CryptoUtils.md5(timestampStr);
                        String key = hashTime.substring(8, 24);
                        String iv = CryptoUtils.md5(hashTime + "" + timestampStr).substring(8, 24);
                        String decryptStr = CryptoUtils.aesDecrypt(data, iv, key);

                        JSONObject jsonObject = new JSONObject(decryptStr);

                        LogUtils.debug(TAG, "after decode " + jsonObject.toString());
                        // getDouble throws if cnyBalance is absent, which skips every later field
                        // update and only logs the error.
                        Double cnyBalance = jsonObject.getDouble("cnyBalance");
                        mCurrentBalance = cnyBalance;
                        mBalance.setText("" + cnyBalance);
                        String userName = jsonObject.optString("userName");
                        if (!TextUtils.isEmpty(userName)) {
                            mActualName.setText(userName);
                        }
                        String memo = jsonObject.optString("memo");
                        String remark = jsonObject.optString("remark");
                        if (!TextUtils.isEmpty(memo)) {
                            mMemo.setText(memo);
                        }
                        if (!TextUtils.isEmpty(remark)) {
                            mRemark.setText(remark);
                        }

                        // getJSONArray throws when the key is missing, so an overview without
                        // userAccountList leaves mAccounts unchanged and the later fields unset.
                        JSONArray accounts = jsonObject.getJSONArray("userAccountList");
                        if (accounts != null) {
                            // fastjson maps each array element onto an Account by property name,
                            // so the server's order decides which entry counts as Alipay (0) and
                            // which as WeChat (1).
                            mAccounts = JSON.parseArray(accounts.toString(), Account.class);
                            Account account = null;
                            // Prefills the field for the current mode using the same index rule as
                            // the tile handlers, without locking it.
                            if (payWay == WAY_ALIPAY && mAccounts != null&& mAccounts.size() > 0 ) {
                                account = mAccounts.get(0);
                            }else if (payWay == WAY_WEIXINPAY && mAccounts != null&& mAccounts.size() > 1) {
                                account = mAccounts.get(1);
                            }
                            if (account != null) {
                                mAcount.setText(account.getAccount());
                            }
                        }

                        // With exactly one entry, its account is written into the field whatever
                        // payWay is; a missing account key throws into the catch.
                        if (accounts != null&&accounts.length()==1) {
                            JSONObject jo1 = accounts.getJSONObject(0);
                            String acount = jo1.getString("account");
                            if (!TextUtils.isEmpty(acount)) {
                                mAcount.setText(acount);
                            }
                        }

                    } else {
                        CommonUtils.showToast(message + "", DepositActivity.this);
                    }

                } catch (Exception err) {
                    LogUtils.error(TAG, "onResponse " + err);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(valdaraObjectRequest);
    }

    //提现请求
    private void startDeposit() {
        // Re-validates everything itself, because the dialog only checked that the amount was
        // non-empty.
        if (isDepositing) {
            return;
        }
        final String acount =   mAcount.getText().toString();
        if (TextUtils.isEmpty(acount)) {
            CommonUtils.showToast("账号不能为空", this);
            return;
        }
        final String cnyValue = mCnyValue.getText().toString();
        if (TextUtils.isEmpty(cnyValue)) {
            CommonUtils.showToast("金额不能为空", this);
            return;
        }


        // BigDecimal rejects text such as "12a" with NumberFormatException, shown here as a format
        // toast; "12.50" parses and becomes 12.5 below.
        BigDecimal bigDecimal;
        try {
            bigDecimal = new BigDecimal(cnyValue);
        } catch (NumberFormatException e) {
            CommonUtils.showToast("金额格式不正确", this);
            return;
        }
        Double currentRequestCNY = bigDecimal.doubleValue();

        // Limits come from the entry for the current mode. With no matching entry, as before the
        // overview arrives, no minimum or maximum check is made.
        Account account = null;
        if (payWay == WAY_ALIPAY && mAccounts != null&& mAccounts.size() > 0) {
            account = mAccounts.get(0);
        }else if(payWay == WAY_WEIXINPAY && mAccounts != null&& mAccounts.size() > 1){
            account = mAccounts.get(1);
        }
        // Example: minimum 10 and maximum 5000 reject 5 with a minimum toast and 6000 with a
        // maximum toast, while 100 passes.
        if (account != null) {
            if (currentRequestCNY < account.getWithdrawMinimum()) {
                CommonUtils.showToast("提现金额至少" + account.getWithdrawMinimum() + "元", this);
                return;
            } else if (currentRequestCNY > account.getWithdrawMaximum()) {
                CommonUtils.showToast("最大提现金额为" + account.getWithdrawMaximum() + "元", this);
                return;
            }
        }

        // Set only after every validation passes, so an early return above never leaves the flag
        // stuck on.
        isDepositing = true;

        String url = NetworkUtils.valdaraUrl + "/wallet/account/cny/withdraw";
        //账号，提现类型，人民币数额

        HashMap<String, Object> param = new HashMap<>();
        // The payload holds token, account, method code and parsed amount; it is encrypted exactly
        // as in getUserInfo with a fresh timestamp.
        String token = CommonUtils.getUserToken();
        param.put("userToken", token);
        param.put("account", acount);
        param.put("accountType", payWay);
        param.put("applyCny", currentRequestCNY);

        JSONObject jsonObject = new JSONObject(param);
        long currentTime = System.currentTimeMillis();
        String hashTime = CryptoUtils.md5(currentTime + "");
        String key = hashTime.substring(8, 24);
        String iv = CryptoUtils.md5(hashTime + "" + currentTime).substring(8, 24);
        String enValue = CryptoUtils.aesEncrypt(jsonObject.toString(), iv, key);
        String sign = CryptoUtils.sha256(currentTime + "");

        String time = Base64.encodeToString((currentTime + "").getBytes(), Base64.DEFAULT);

        HashMap<String, Object> comfirmParams = new HashMap<>();
        comfirmParams.put("data", enValue);
        comfirmParams.put("sign", sign);
        comfirmParams.put("timestamp", time);
        JSONObject jsonObject1 = new JSONObject(comfirmParams);


        ValdaraObjectRequest valdaraObjectRequest = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject1.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, "onResponse " + response.toString());
                // Cleared before parsing so a malformed reply cannot leave later submissions
                // blocked.
                isDepositing = false;
                int code = -1;
                String message = "";
                try {
                    code = response.getInt("code");
                    message = response.optString("message");
                    if (code == 200) {
                        // The result screen receives the amount as typed, not the parsed double,
                        // plus the account and a method label chosen from payWay.
                        Intent intent=new Intent(DepositActivity.this, DepositResultActivity.class);
                        intent.putExtra("mount",cnyValue);
                        intent.putExtra("acount",acount);
                        if (payWay == WAY_ALIPAY) {
                            intent.putExtra("way", "支付宝");
                        }else{
                            intent.putExtra("way", "微信");
                        }

                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so back from the
                        // result screen does not return to the filled-in form.
                        finish();
                    } else {
                        CommonUtils.showToast(message + "", DepositActivity.this);
                    }
                } catch (Exception err) {
                    // A 200 reply leads straight to the result screen, so this catch mainly covers
                    // a reply that cannot be parsed; the toast tells the user to check their
                    // balance because the outcome is unknown.
                    LogUtils.error(TAG, "onResponse " + err);
                    CommonUtils.showToast("提现结果未知，请查看账户余额", DepositActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "onErrorResponse " + error);
                // The error path only logs and resets the flag, so the user can confirm again.
                isDepositing = false;
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(valdaraObjectRequest);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code the result is only logged.
        if (requestCode == 1101) {
            LogUtils.debug("DepositActivity", "update verify");
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // In WeChat mode, returning to the screen takes any openid left in the cache into the
        // account field and then blanks the cache entry, so it is used once.
        if (payWay == WAY_WEIXINPAY) {
            String openID = ValdaraApplication.getCacheManager().getString("weixinopenid");
            ValdaraApplication.getCacheManager().getString("weixinheadpic");

            if (!TextUtils.isEmpty(openID)) {
                mAcount.setText(openID);
                ValdaraApplication.getCacheManager().putString("weixinopenid", "");
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One entry of userAccountList: the account text, its type, display notes and the withdrawal
     * limits that startDeposit checks the amount against.
     */
    public static class Account {
        private String account;
        private int accountType;
        private String memo;
        private String remark;
        private double withdrawMaximum;
        private double withdrawMinimum;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public double getWithdrawMaximum() {
            return withdrawMaximum;
        }

        public void setWithdrawMaximum(double withdrawMaximum) {
            this.withdrawMaximum = withdrawMaximum;
        }

        public double getWithdrawMinimum() {
            return withdrawMinimum;
        }

        public void setWithdrawMinimum(double withdrawMinimum) {
            this.withdrawMinimum = withdrawMinimum;
        }
    }

}
