/*
 * Shows the current user's profile figures and, when the head image is tapped, posts a token
 * transfer request. onCreateView builds the view once, binding widgets and registering listeners
 * only on the first call. refreshUserInfo copies fields from CommonUtils.getCurrentUser() into the
 * text views on every onResume and whenever EventDispatcher delivers MSG_USER_GET_COMPLETE. The
 * tap sends a body from NetworkUtils.buildTransferBody to WITHDRAW_URL through Volley, shows the
 * returned balanceAmount and broadcasts MSG_TOKEN_STATUS_CHANGE. onDestroy removes this fragment's
 * EventDispatcher registration.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class MyZoneFragment extends Fragment {

    private String tag = "MyZoneFragment";
    private View rootView;
    private View titleRightView;
    private TextView titleText;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView valdaraValueText;
    private TextView rankText;
    private TextView tokenValueText;
    private TextView phoneText;
    /**
     * Cast from getActivity() on the first onCreateView, so the host must be MainActivity or the
     * cast throws ClassCastException; it is null before that point, which setUserVisibleHint
     * checks.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            mainActivity = (MainActivity)getActivity();
            rootView = inflater.inflate(R.layout.fragment_zone, container, false);
            bindViews(rootView);
            setupListeners();
        }
        // A cached view may still belong to the previous container; detaching it avoids the
        // exception Android raises when a view with a parent is added again.
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        headImage = (ImageView) rootView.findViewById(R.id.iv_zone_head);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_zone_nickname);
        valdaraValueText = (TextView) rootView.findViewById(R.id.tv_zone_valdara_value);
        rankText = (TextView) rootView.findViewById(R.id.tv_rank);
        tokenValueText = (TextView) rootView.findViewById(R.id.token_value);
        phoneText = (TextView) rootView.findViewById(R.id.tv_zone_phone);

        titleText = (TextView) rootView.findViewById(R.id.top_menu_title);
        titleRightView = rootView.findViewById(R.id.title_right);
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setBackgroundResource(R.drawable.notification);
        titleText.setText(R.string.zone_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes to the current user made while another
        // screen was in front, not only those announced by event.
        refreshUserInfo();
    }

    private void setupListeners(){
        // Registered with this fragment as owner, the same object onDestroy passes to unRegister;
        // only the four-argument onReceive refreshes the view, while the Message overload does
        // nothing.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(int type, int pageNum, int pageSize, Object value) {
                refreshUserInfo();
            }

            @Override
            public void onReceive(Message msg) {

            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is given as the string "0.001" so the BigDecimal holds exactly that
                // value instead of the binary approximation a double literal would give; the
                // address and token come from the current wallet and user.
                String body = ValdaraApplication.getNetworkUtils().buildTransferBody(CommonUtils.getCurrentWallet().getAddress(), new BigDecimal("0.001"), CommonUtils.getUserToken());
                LogUtils.debug(tag, " dody = " + body + " url = " + NetworkUtils.WITHDRAW_URL);
                JsonObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.WITHDRAW_URL, body,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                showBalance(response);
                            }

                            public void showBalance(JSONObject result) {
                                CommonUtils.showToast("withdraw deposit", mainActivity);
                                LogUtils.debug(tag, " S = " + result.toString());
                                // optDouble yields NaN when balanceAmount is missing or not a
                                // number, so the field would then read "NaN"; appending "" turns
                                // the double into display text.
                                tokenValueText.setText(result.optDouble("balanceAmount") + "");
                                EventDispatcher.notify(EventDispatcher.MSG_TOKEN_STATUS_CHANGE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.debug(tag, " error = " + error.toString());
                        CommonUtils.showToast("withdraw failed", mainActivity);
                    }
                });
                // Arguments are a 15000 ms timeout, zero retries and a backoff multiplier of 1.0,
                // so a slow or failing transfer is reported once to the error listener rather than
                // being sent again.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);
                jsonObjectRequest.setRetryPolicy(retryPolicy);
                ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
            }
        });
    }

    private void refreshUserInfo() {
        // With no current user nothing is written, so the fields keep their previous values or the
        // layout defaults.
        if (CommonUtils.getCurrentUser() != null) {
            nicknameText.setText(CommonUtils.getCurrentUser().getNickName());
            valdaraValueText.setText(CommonUtils.getCurrentUser().getContributionValue() + "");
            rankText.setText(CommonUtils.getCurrentUser().getSort() + "");
            BigDecimal valdaraToken;
            valdaraToken = CommonUtils.getCurrentUser().getValdaraToken() == null ? new BigDecimal("0") : CommonUtils.getCurrentUser().getValdaraToken();
            // setScale(4, ROUND_DOWN) truncates rather than rounds: 1.23456789 becomes 1.2345 and
            // 0.99999 becomes 0.9999; doubleValue then drops trailing zeros, so 2.5000 is
            // displayed as "2.5".
            tokenValueText.setText(valdaraToken.setScale(4, BigDecimal.ROUND_DOWN).doubleValue() + "");
            phoneText.setText(CommonUtils.getCurrentUser().getTelephone());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        // Logs each visibility change before handing the hint to the base class.
        LogUtils.debug(tag, " setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (mainActivity == null)
            return;
    }

    @Override
    public void onDestroy(){
        // Removes the MSG_USER_GET_COMPLETE listener from setupListeners, so EventDispatcher stops
        // calling refreshUserInfo on this fragment after it is destroyed.
        EventDispatcher.unRegister(this);
        super.onDestroy();
    }
}
