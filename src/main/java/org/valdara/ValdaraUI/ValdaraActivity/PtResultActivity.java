/*
 * Shows the result screen for one group-buy order, using the order number and title passed in the
 * launching intent. initView binds the title bar, shows the back button and then calls
 * getOrderDetail. That method posts the user token and order number to the group-buy info
 * endpoint. The response listener reads product, status, timing and count fields from the "data"
 * object and walks the "userList" entries.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PtResultActivity extends Activity implements View.OnClickListener {


    private TextView titleMenu;
    private Button titleBack;
    /**
     * Order number taken from the intent extra "orderNo"; getOrderDetail sends no request when it
     * is null or empty.
     */
    private String mOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_result);
        initView();
    }

    private void initView() {
        // getStringExtra returns null for a missing extra; a missing title therefore reaches
        // setText as null, which TextView shows as empty text.
        mOrderNo = getIntent().getStringExtra("orderNo");
        String title = getIntent().getStringExtra("title");

        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);

        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText(title);

        // The activity is the click listener, so onClick must switch on the view id.
        titleBack.setOnClickListener(this);

        getOrderDetail();
    }

    private void getOrderDetail() {
        // TextUtils.isEmpty treats null and "" alike, so neither case reaches the network.
        if (TextUtils.isEmpty(mOrderNo)) {
            return;
        }

        // The endpoint path is appended to the shared base URL held in NetworkUtils.
        String url = NetworkUtils.valdaraUrl + "/wallet/pt/group-buy/info";
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("userToken", CommonUtils.getUserToken());
        requestBody.put("orderNo", mOrderNo);

        // The map becomes a flat JSON object with the keys userToken and orderNo; the reply is
        // handled asynchronously in the listener below.
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(requestBody),
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optJSONObject returns null when "data" is absent or is not an object,
                        // and the handler then stops without reading anything.
                        JSONObject data = response.optJSONObject("data");
                        if (data == null) {
                            return;
                        }

                        // The opt getters return defaults ("" for strings, 0 for numbers) for
                        // missing keys, so a partial response does not throw.
                        String productLogo = data.optString("productLogo");
                        int appId = data.optInt("appId");
                        String productModel = data.optString("productModel");
                        String productCode = data.optString("productCode");
                        String productName = data.optString("productName");
                        int participantCount = data.optInt("participantCount");
                        int ptStatus = data.optInt("ptStatus");
                        int lackNumber = data.optInt("lackNumber");
                        int reachNumber = data.optInt("reachNumber");
                        long currentTimestamp = data.optLong("currentTimestamp");
                        long expirationTimestamp = data.optLong("expirationTimestamp");
                        String officialPriceShow = data.optString("officialPriceShow");
                        data.optString("");
                        data.optString("");
                        data.optString("");
                        int number1 = data.optInt("number1");
                        int number2 = data.optInt("number2");
                        int number3 = data.optInt("number3");

                        JSONArray userList = data.optJSONArray("userList");
                        // A null or empty list skips the loop, and a non-object entry is skipped
                        // by the null check inside it.
                        if (userList != null && userList.length() > 0) {

                            for (int i = 0; i < userList.length(); i++) {
                                JSONObject object = userList.optJSONObject(i);
                                if (object == null) {
                                    continue;
                                }

                                String userToken = object.optString("userToken");
                                String headerPic = object.optString("headerPic");
                                String nickName = object.optString("nickName");
                                int ptFlag = object.optInt("ptFlag");

                            }
                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so only its id is handled.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }


}
