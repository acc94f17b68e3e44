/*
 * Shows a recharge screen where a phone number is typed in or picked from contacts, and two
 * product grids (call fee and data) are loaded for that number. A tapped product is paid for after
 * several checks. onCreate binds views in init, attaches listeners in initObserver, then initData
 * fetches the wallet balance and the product lists. A tap goes through handleClick, which
 * validates the number into mNumber, checks membership and the balance cached in
 * mAvailableBalance, and opens a PayConfirmDialog. On confirm, startRecharge posts the order and
 * opens the result screen with the amounts from the reply.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.VirtualProductInfo;
import org.valdara.ValdaraModule.ProductFeeGridAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraWidget.PayConfirmDialog;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class PhoneBillActivity extends Activity {
    /**
     * Serves as the log tag and as the page name reported to analytics in onResume and onPause.
     */
    private String TAG = PhoneBillActivity.class.getSimpleName();
    private Button mButtonBack;
    private TextView mTextViewCenter;
    private EditText mPhoneNumber;
    private TextView mMemo;
    private RecyclerView mProductRecyclerview;
    private RecyclerView mFlowRecyclerview;
    /**
     * Backing list for the call-fee grid. The adapter holds this same list instance, so
     * getProductInfo clears and refills it in place and then notifies the adapter instead of
     * replacing the reference.
     */
    private List<VirtualProductInfo> mDatas = new ArrayList<>();
    /**
     * Backing list for the data-product grid, shared with adapterFlow in the same way as mDatas.
     */
    private List<VirtualProductInfo> mFlowDatas = new ArrayList<>();
    ProductFeeGridAdapter adapterCallFee;
    ProductFeeGridAdapter adapterFlow;
    /**
     * Holds the space-stripped number saved by validPhoneNumber, which startRecharge sends as the
     * account. It is set only after a click has passed validation.
     */
    private String mNumber;
    /**
     * Filled in asynchronously by getBalance and 0 until that response arrives, so before then
     * handleClick treats any product with a positive plusPrice as unaffordable.
     */
    private double mAvailableBalance;
    private TextView mFlowTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bill);
        // init must run before initObserver, because the latter attaches listeners to
        // adapterCallFee, adapterFlow and mPhoneNumber, which init creates.
        init();
        initObserver();
        initData();
    }

    private void init() {
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setText("充值中心");
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mPhoneNumber = (EditText) findViewById(R.id.phone_num);
        // Prefills the logged-in user's number. The text watcher is added later in initObserver,
        // so this setText does not trigger the prefix lookup; initData fetches products for this
        // number instead.
        if (CommonUtils.getCurrentUser() != null){
            String telephone = CommonUtils.getCurrentUser().getTelephone();
            if(!TextUtils.isEmpty(telephone)) {
                mPhoneNumber.setText(telephone);
            }
        }

        mMemo = (TextView) findViewById(R.id.memo);
        mFlowTitle = (TextView) findViewById(R.id.flow_title);
        View rightTitle = findViewById(R.id.title_right);
        rightTitle.setBackgroundResource(R.drawable.fee_order);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneBillActivity.this, PhoneBillOrderListActivity.class);
                startActivity(intent);
            }
        });

        mProductRecyclerview = (RecyclerView) findViewById(R.id.products_recyclerView);
        mFlowRecyclerview = (RecyclerView) findViewById(R.id.data_recyclerView);

        // Both grids use three columns, and each RecyclerView gets its own layout manager
        // instance.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(PhoneBillActivity.this, 3);
        mProductRecyclerview.setLayoutManager(gridLayoutManager);
        adapterCallFee = new ProductFeeGridAdapter(PhoneBillActivity.this, mDatas);
        mProductRecyclerview.setAdapter(adapterCallFee);

        GridLayoutManager flowLayoutManager = new GridLayoutManager(PhoneBillActivity.this, 3);
        mFlowRecyclerview.setLayoutManager(flowLayoutManager);
        adapterFlow = new ProductFeeGridAdapter(PhoneBillActivity.this, mFlowDatas);
        mFlowRecyclerview.setAdapter(adapterFlow);

        findViewById(R.id.get_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneNumber();
            }
        });

        findViewById(R.id.petro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneBillActivity.this, PetroleumActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneBillActivity.this, VideoMemberActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The balance and product requests are issued independently and neither waits for the other.
     * The product request uses whatever number init prefilled and returns early inside
     * getProductInfo if it is empty.
     */
    private void initData() {
        getBalance();
        getProductInfo(mPhoneNumber.getText().toString());
    }

    private void initObserver() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapterCallFee.setListener(new ProductFeeGridAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if(position < mDatas.size()) {
                            VirtualProductInfo data = mDatas.get(position);
                            handleClick(data, 0);
                        }
                    }
                });

        adapterFlow.setListener(new ProductFeeGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(position < mFlowDatas.size()) {
                    VirtualProductInfo data = mFlowDatas.get(position);
                    handleClick(data, 1);
                }
            }
        });

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches only a single character typed at index 6, i.e. the seventh character.
                // Appending four zeros yields 11 characters only when the field then holds exactly
                // seven, so products are fetched early for the number's prefix. For example,
                // typing the 4 of "1381234" requests "13812340000". Pasted text or edits elsewhere
                // in the field do not match these counts.
                if(start == 6 && count == 1 && before == 0) {
                    String number = s.toString() + "0000";
                    if(number.length() == 11) {
                        getProductInfo(number);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                // Prices are hidden while at most 10 characters are entered and shown at exactly
                // 11. Longer input leaves the last state unchanged, and an empty field returns
                // before either branch, so visibility stays as it was.
                if (number.length() <= 10) {
                    adapterCallFee.setPriceVisible(false);
                    adapterFlow.setPriceVisible(false);
                } else if(number.length() == 11){
                    adapterCallFee.setPriceVisible(true);
                    adapterFlow.setPriceVisible(true);
                }
            }
        });
    }

    /**
     * The checks run in a fixed order and each failure returns early: null product, phone format
     * (which also records mNumber), logged-in user, membership status 1, then plusPrice against
     * the cached balance. Only when all pass is the payment dialog shown, and the recharge itself
     * starts only from the dialog's confirm callback.
     */
    private void handleClick(final VirtualProductInfo data, int wpFlag){
        if(data == null) {
            return;
        }
        if(!validPhoneNumber()) {
            CommonUtils.showToast("请输入正确的手机号码", PhoneBillActivity.this);
            return;
        }
        if(CommonUtils.getCurrentUser() == null) {
            return;
        }
        // A user whose member status is not 1 gets a dialog offering the membership screen.
        // Choosing it opens that screen and finishes this activity, while the cancel handler does
        // nothing.
        if(CommonUtils.getCurrentUser().getMemberStatus() != 1) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(PhoneBillActivity.this);
            customAlertDialog.create()
                    .setTitle("示例商城支付")
                    .setMessage("只有示例商城PLUS会员才能参与话费充值")
                    .setPositiveButton("购买会员", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PhoneBillActivity.this, PlusMemberActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
            return;
        }
        // Compares the member price, not the list price, with mAvailableBalance. For example,
        // plusPrice 49.5 against a balance of 30.0 shows the toast with the current balance.
        if(data.plusPrice > mAvailableBalance){
            CommonUtils.showToast("余额不足，当前可用余额:" + mAvailableBalance + "元", PhoneBillActivity.this);
            return;
        }
        String msg = data.title;
        PayConfirmDialog payConfirmDialog = new PayConfirmDialog(PhoneBillActivity.this, R.style.product_select_dialog);
        payConfirmDialog.setProductInfo(data);
        payConfirmDialog.setAutoLoadCombine(false);
        payConfirmDialog.setnClickListener(new PayConfirmDialog.OnConfirmPressListener() {
            @Override
            public void onComfirmPress(int payChannel, JSONObject json) {
                // Passes through the payChannel chosen in the dialog; startRecharge ignores any
                // value other than 0 or 1.
                startRecharge(data, payChannel);
            }
        });
        payConfirmDialog.show();
    }

    /**
     * Posts the number as "account" and rebuilds both product lists from the response's "data"
     * object, also setting the memo text. It is called for the prefilled number, for a seven-digit
     * prefix padded with zeros, and for a number picked from contacts. A missing key or parse
     * error is caught, logged and reported with a toast.
     */
    private void getProductInfo(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/cellphone/data/list";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", number);
        } catch (Exception e) {

        }
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.error(TAG, "getProductInfo " + json);
                try {
                    JSONObject dataJsonObject = json.getJSONObject("data");
                    if(dataJsonObject == null) {
                        return;
                    }
                    String memo = dataJsonObject.getString("memo");
                    mMemo.setText(memo);
                    JSONArray callFeeListArray = dataJsonObject.getJSONArray("callFeeList");
                    JSONArray flowListArray = dataJsonObject.getJSONArray("flowList");
                    if(callFeeListArray != null){
                        int length = callFeeListArray.length();
                        mDatas.clear();
                        for(int i = 0; i < length; i++) {
                            JSONObject inJsonObject = callFeeListArray.getJSONObject(i);
                            VirtualProductInfo product = new VirtualProductInfo();
                            product.id = inJsonObject.getInt("id");
                            product.productCode = inJsonObject.getString("productCode");
                            product.title = inJsonObject.getString("title");
                            // Each amount is built as a BigDecimal from the double, set to two
                            // decimals with half-down rounding, then turned back into a double.
                            // For example, 19.999 becomes 20.0 and 30 stays 30.0.
                            product.price = new BigDecimal(inJsonObject.getDouble("price")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            product.plusPrice = new BigDecimal(inJsonObject.getDouble("plusPrice")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            product.plusDeduction = new BigDecimal(inJsonObject.getDouble("plusDeduction")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            mDatas.add(product);
                        }
                        adapterCallFee.notifyDataSetChanged();
                    }
                    if(flowListArray != null) {
                        mFlowDatas.clear();
                        int length = flowListArray.length();
                        // The data-product heading is made visible only when the server returns at
                        // least one data product.
                        if(length > 0){
                            mFlowTitle.setVisibility(View.VISIBLE);
                        }
                        for(int i = 0; i < length; i++) {
                            JSONObject inJsonObject = flowListArray.getJSONObject(i);
                            VirtualProductInfo product = new VirtualProductInfo();
                            product.id = inJsonObject.getInt("id");
                            product.productCode = inJsonObject.getString("productCode");
                            product.title = inJsonObject.getString("title");
                            product.price = new BigDecimal(inJsonObject.getDouble("price")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            product.plusPrice = new BigDecimal(inJsonObject.getDouble("plusPrice")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            product.plusDeduction = new BigDecimal(inJsonObject.getDouble("plusDeduction")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                            mFlowDatas.add(product);
                        }
                        adapterFlow.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "exception " + e);
                    CommonUtils.showToast("获取商品信息失败", PhoneBillActivity.this);
                }
            }
        });
    }

    /**
     * Requests the wallet balance inside an encrypted envelope. The JSON holding userToken is
     * AES-encrypted with a key and IV derived from the current millisecond timestamp. The "sign"
     * field is a SHA-256 of that timestamp, and the timestamp itself is sent Base64-encoded.
     */
    private void getBalance() {
        String url = NetworkUtils.valdaraUrl + "/wallet/account/cny/balance";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(params);
        long timestamp = System.currentTimeMillis();
        String md5Str = CryptoUtils.md5("" + timestamp);
        // The key is the characters at indexes 8 to 23 of the MD5 string of the timestamp. The IV
        // is the same slice of the MD5 of that hash followed by the timestamp again.
        String key = md5Str.substring(8, 24);
        String md5iv = CryptoUtils.md5(md5Str + timestamp);
        String iv = md5iv.substring(8, 24);
        String data = CryptoUtils.aesEncrypt(jsonObject.toString(), iv, key);
        String sign = CryptoUtils.sha256("" + timestamp);
        String timestampStr = "" + timestamp;
        String timestampBase64 = Base64.encodeToString(timestampStr.getBytes(), Base64.DEFAULT);
        HashMap<String, Object> dataParams = new HashMap<>();
        dataParams.put("data", data);
        dataParams.put("sign", sign);
        dataParams.put("timestamp", timestampBase64);
        JSONObject paramsObject = new JSONObject(dataParams);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url,
                paramsObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "balance onResponse " + jsonObject.toString());
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Decryption mirrors the request. The Base64 timestamp returned in the
                        // reply is decoded and run through the same MD5 key and IV derivation, so
                        // the keys come from the server's timestamp, not the one that was sent.
                        String timestamp = jsonObject.getString("timestamp");
                        String data = jsonObject.getString("data");
                        byte[] decodeBytes = Base64.decode(timestamp.getBytes(), Base64.DEFAULT);
                        String time = new String(decodeBytes);
                        String md5 = CryptoUtils.md5(time);
                        String key = md5.substring(8, 24);
                        md5 = CryptoUtils.md5(md5 + time);
                        String iv = md5.substring(8, 24);
                        data = CryptoUtils.aesDecrypt(data, iv, key);
                        JSONObject dataObject = new JSONObject(data);
                        mAvailableBalance = dataObject.getDouble("availableBalance");
                    }
                } catch (Exception e) {
                    // A code other than 200, or a parse failure, leaves mAvailableBalance
                    // unchanged without telling the user; only a network error shows a toast.
                    LogUtils.error(TAG, "exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.error(TAG, "balance onErrorResponse " + volleyError);
                CommonUtils.showToast("获取余额失败", PhoneBillActivity.this);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Accepts only input that, after spaces are removed, starts with "1" and has exactly 11
     * characters. For example, "138 1234 5678" passes and is stored as "13812345678", while
     * "138-1234-5678" keeps its hyphens and fails the length check.
     */
    private boolean validPhoneNumber() {
        String number = mPhoneNumber.getText().toString().replaceAll(" ", "");

        if (TextUtils.isEmpty(number)) {
            return false;
        }

        if (!number.startsWith("1")
                || number.length() != 11) {
            return false;
        }
        mNumber = number;
        return true;
    }

    /**
     * The request body carries the product code, the user token, the validated mNumber and the
     * chosen channel as wpFlag, and is sent through postEncryptedSimple. The reply's account and
     * consumed amounts are passed as extras to the result screen; if a field is missing, a failure
     * toast is shown instead.
     */
    private void startRecharge(VirtualProductInfo data, int payChannel) {
        if (data == null || payChannel < 0 || payChannel > 1) {
            return;
        }
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/pay";
        HashMap<String, Object> params = new HashMap<>();
        params.put("productCode", data.productCode);
        params.put("userToken", CommonUtils.getUserToken());
        params.put("account", mNumber);
        params.put("wpFlag", payChannel);
        JSONObject object = new JSONObject(params);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, "startRecharge " + jsonObject);
                try {
                    String account = jsonObject.getString("account");
                    double consumeCny = jsonObject.getDouble("consumeCny");
                    double consumeWp = jsonObject.getDouble("consumeWp");
                    Intent intent = new Intent(PhoneBillActivity.this, PhoneBillResultActivity.class);
                    intent.putExtra("consumeCny", consumeCny);
                    intent.putExtra("consumeWp", consumeWp);
                    intent.putExtra("account", account);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.error(TAG, "exception " + e);
                    CommonUtils.showToast("获取充值结果失败", PhoneBillActivity.this);
                }
            }
        });
    }

    /**
     * Without contacts permission this only asks for it and returns. The picker opens on a later
     * call, such as the one made from onRequestPermissionsResult after a grant.
     */
    private void selectPhoneNumber(){
        if(!PermissionUtils.hasContactsPermission(this)){
            PermissionUtils.requestContactsPermission(this);
            return;
        }
        // 1 is the request code checked in onActivityResult
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 8 is handled here. A grant reopens the contact picker by calling
            // selectPhoneNumber again, and a denial is only logged.
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPhoneNumber();
                } else {
                    LogUtils.info(TAG, "reject ");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The picked contact row is read through managedQuery, moved to its first row and passed
        // to getContactPhone. The number, with spaces removed, is written into the field, which
        // runs the text watcher, and then the full number is used to refresh the product lists.
        if (reqCode == 1 && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null, null, null, null);
            c.moveToFirst();
            String phoneNumber = getContactPhone(c);
            if(!TextUtils.isEmpty(phoneNumber)){
                phoneNumber = phoneNumber.replaceAll(" ", "");
            }
            mPhoneNumber.setText(phoneNumber);
            getProductInfo(mPhoneNumber.getText().toString());
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private String getContactPhone(Cursor cursor) {
        // Returns "" when the contact has no phone number. Otherwise every phone row for the
        // contact ID is visited and each one overwrites result, so the last row's number is
        // returned when the contact has several.
        int hasPhoneNumber = cursor
                .getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String result = "";
        if (hasPhoneNumber > 0) {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            //得到联系人电话号码的cursor;
            Cursor phones = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + contactId,
                            null,
                            null);
            if (phones.moveToFirst()) {
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    result = phoneNumber;
                }
            }
            // Only the phone cursor is closed here. The contact cursor in onActivityResult came
            // from managedQuery and is left to the activity to manage.
            if (!phones.isClosed()) {
                phones.close();
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same TAG, so the two
        // calls must stay paired.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
