/*
 * Shows a full-screen ad while a 5-second countdown runs on the skip label, then hands off to the
 * next screen. The countdown's completion or a tap on the label both call startActivity, and
 * mIsActivityStarted makes sure only the first of them launches anything. A guest token goes to
 * the login screen. Any other token goes to the main screen. Network callbacks fill the shared
 * fields data and channelData in the background, and startActivity forwards only what has arrived
 * by the time it runs. Pending requests tagged with the pre-request tag are cancelled when a
 * payload is missing.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraArrayRequest;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUI.ValdaraFragment.HomePageFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CountDownHelper;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.ResizableImageView;

public class AdvertiseActivity extends Activity {
    private ResizableImageView mImageView;
    private TextView mTextViewSkip;
    private Activity mActivity;
    private String TAG = "AdvertiseActivity";
    private String data;
    private String channelData;
    /**
     * Set as the first step of startActivity and checked by both countdown callbacks, so a tap and
     * the timer finishing cannot both start a screen.
     */
    private boolean mIsActivityStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);
        mImageView = (ResizableImageView) findViewById(R.id.iv_image);
        mTextViewSkip = (TextView) findViewById(R.id.tv_skip);
        mActivity = this;
        mTextViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        // The countdown writes into the skip label using the adv_skip text in suffix mode and runs
        // for 5000 ms in total.
        CountDownHelper countDownHelper = new CountDownHelper(mTextViewSkip, mActivity.getResources().getString(R.string.adv_skip), CountDownHelper.MODE_SUFFIX);
        countDownHelper.setTotalMillis(5000);
        countDownHelper.setOnCountListener(new CountDownHelper.CountListener() {
            @Override
            public void onCountComplete() {
                if (mIsActivityStarted) {
                    return;
                }
                startActivity();
            }

            @Override
            public void onClick(View v, long time) {
                if (mIsActivityStarted) {
                    return;
                }
                startActivity();
            }
        });
        // Started only after the listener is attached, so the completion and click callbacks are
        // already in place when the timer begins.
        countDownHelper.restart();

        // Channel data is prefetched only in debuggable builds and only for a non-empty, non-guest
        // token; otherwise channelData stays null and the main screen is opened without it.
        if (ValdaraApplication.getInstance()
                .isDebuggable(mActivity.getApplicationContext())) {
            String userToken = CommonUtils.getUserToken();
            if (!TextUtils.isEmpty(userToken)
                    && !CommonUtils.guestUserId.equals(userToken)) {
                getChannelInfo();
            }
        }
    }

    /**
     * Picks the target from the current token, checking the guest id before anything else. For a
     * signed-in user each prefetched payload is attached as an extra only if non-empty, and the
     * tagged pre-requests are cancelled when either is missing, because any later result would
     * arrive after this activity has gone.
     */
    private void startActivity(){
        mIsActivityStarted = true;
        Intent intent = new Intent();
        String token = CommonUtils.getUserToken();
        if (CommonUtils.guestUserId.equals(token)) {
            intent.setClass(mActivity, LoginActivity.class);
        } else {
            intent.setClass(mActivity, MainActivity.class);
            if (!TextUtils.isEmpty(data)) {
                intent.putExtra("recommendData", data);
            }else{
                ValdaraApplication.getNetworkUtils().cancelRequests(NetworkUtils.preRequestTag);
            }
            if(!TextUtils.isEmpty(channelData)){
                intent.putExtra("channelData",channelData);
            }else{
                ValdaraApplication.getNetworkUtils().cancelRequests(NetworkUtils.preRequestTag);
            }
        }

        mActivity.startActivity(intent);
        // Finishing removes the ad from the back stack, so Back from the next screen does not
        // return here.
        AdvertiseActivity.this.finish();
    }

    /**
     * Posts the AD_002_1 tab body to the ad endpoint and parses the array with fastjson into
     * AdItem objects. Only the first item's banner is loaded into the image view; a null or empty
     * list leaves the image as it is, and errors are only logged.
     */
    private void getBanner() {
        final String reqData = ValdaraApplication.getNetworkUtils().buildTabJsonBody(CommonUtils.getUserToken(), "AD_002_1");
        LogUtils.debug(TAG, "Index info = " + reqData.toString() + "url = " + NetworkUtils.adUrl);
        ValdaraArrayRequest jsonRequest = new ValdaraArrayRequest(Request.Method.POST, NetworkUtils.adUrl, reqData.toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        LogUtils.debug(TAG, " result = " + response.toString());
                        List<AdItem> adItems = JSON.parseArray(response.toString(), AdItem.class);
                        if (adItems != null && adItems.size() > 0) {
                            CommonUtils.loadImage(mActivity.getApplicationContext(), mImageView, adItems.get(0).getBannerUrl(), 0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.debug(TAG, "error = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonRequest);
    }

    /**
     * Requests page 1 of the first-mode feed with the default page size and keeps the raw JSON
     * text in data for startActivity to forward. The request carries the pre-request tag so that
     * startActivity can cancel it, and a failure leaves data null.
     */
    private void getInfoData() {
        String url = ValdaraApplication.getNetworkUtils().buildUserPageUrl(HomePageFragment.MODE_FIRST, 1, NetworkUtils.defaultPageSize);
        LogUtils.debug(TAG, " url = " + url);
        ValdaraObjectRequest jsonRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                data = response.toString();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        ValdaraApplication.getNetworkUtils().addRequestWithTag(jsonRequest, NetworkUtils.preRequestTag);
    }

    private void getChannelInfo(){
        // The token is concatenated into the query string as is, with no encoding.
        String url = NetworkUtils.albumColumnsUrl + "?userToken=" + CommonUtils.getUserToken();
        LogUtils.debug(TAG,"getChannelInfo "+ url);
        ValdaraArrayRequest jsonRequest = new ValdaraArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The raw array text is stored unparsed; the main screen receives it as the
                // channelData extra.
                channelData = response.toString();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG," getChannelInfo = "+error.toString());
                error.printStackTrace();
                // Unlike the other requests here, a failure is shown to the user as a
                // network-error toast.
                CommonUtils.showToast(R.string.network_error, mActivity.getApplicationContext());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(jsonRequest);
    }
}
