/*
 * Collects a name and ID number for identity verification, with the phone number filled in from
 * the current user, and posts them to the server. initView binds the views, fills in the phone
 * number, and wires the submit button. summitCheck confirms all three fields are non-empty before
 * doCommit builds the JSON body and posts it through the encrypted-post helper. The server's reply
 * is only logged. The back button goes through the activity's own onClick.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class VerifyActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "FeedbackActivity";
    private Button titleBack;
    private TextView titleMenu;

    private TextView mPhoneNum;
    private EditText mName;
    private EditText mIdNo;

    private TextView mSummit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own title bar with a back button and title, so the framework
        // action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_verify);
        initView();
    }

    private void initView() {
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("实名认证");
        // The activity itself handles back clicks; onClick below dispatches on the view id.
        titleBack.setOnClickListener(this);

        mPhoneNum = findViewById(R.id.phone_num);
        mName = findViewById(R.id.name);
        mIdNo = findViewById(R.id.id_num);
        User user = CommonUtils.getCurrentUser();
        // With no user or an empty telephone, the phone field keeps its layout default, and
        // submitting may then stop at the phone check.
        if (user!= null){
            String iPhoneNum = user.getTelephone();
            if (!TextUtils.isEmpty(iPhoneNum)){
                mPhoneNum.setText(iPhoneNum);
            }
        }
        mSummit = findViewById(R.id.summit);
        mSummit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summitCheck();
            }
        });
    }

    private void summitCheck() {
        // Checks phone, then name, then ID number; the first empty one shows its own toast and the
        // others are not checked.
        if (TextUtils.isEmpty(mPhoneNum.getText().toString())){
            CommonUtils.showToast("手机号不能为空", this);
            return;
        }
        if (TextUtils.isEmpty(mName.getText().toString())){
            CommonUtils.showToast("姓名不能为空", this);
            return;
        }
        if (TextUtils.isEmpty(mIdNo.getText().toString())){
            CommonUtils.showToast("身份证号不能为空", this);
            return;
        }
        doCommit();
    }

    private void doCommit() {
        String url = NetworkUtils.userUrl + "/user/telvertify/native";
        // Raw map whose keys become the JSON field names of the request body.
        HashMap iParams = new HashMap();
        iParams.put("userToken", CommonUtils.getUserToken());
        iParams.put("id", mIdNo.getText().toString());
        iParams.put("name",mName.getText().toString());
        iParams.put("telnumber", mPhoneNum.getText().toString());

        JSONObject jsonObject = new JSONObject(iParams);
        // Sends the body through the network helper's encrypted POST method and does not wait for
        // the result.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url,
                jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The reply is only logged; the screen stays open and shows nothing whether
                // verification succeeded or not.
                LogUtils.error(TAG, "onResponse " + jsonObject);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is routed here; the submit view has its own listener.
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }
}
