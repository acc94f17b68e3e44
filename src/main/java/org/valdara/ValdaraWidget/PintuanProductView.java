/*
 * Fills a single group-buy order card from one JSON object. It sets the product cover and name, a
 * success or failure badge, the official price, three tier sizes with their prices, how many
 * members are missing, a countdown, a tips line and a strip of member avatars. setData also wires
 * the product area to open the goods page and the invite button to share a group link built from
 * the same data. initView must run before setData, as setData reads rootView without a null check.
 * The member strip is cleared on every bind and rebuilt from userList.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PintuanProductView extends RelativeLayout {

    private View rootView;

    public PintuanProductView(Context context) {
        super(context);
        initView(context);
    }

    public PintuanProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PintuanProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_pintuan_product_view, this);
    }

    /**
     * A null object returns at once. Missing keys read as "" through optString and as 0 through
     * optInt or optLong, so partial data still binds.
     */
    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }
        LogUtils.error("PintuanProductView", "setData " + data);
        // Values used inside the click handlers are held in locals so the listeners capture the
        // values seen at bind time.
        final String number1Price = data.optString("price1Show");
        String number2Price = data.optString("price2Show");
        String number3Price = data.optString("price3Show");
        int number1 = data.optInt("number1");
        int number2 = data.optInt("number2");
        int number3 = data.optInt("number3");
        int lackNumber = data.optInt("lackNumber");
        int reachNumber = data.optInt("reachNumber");

        ImageView coverView = rootView.findViewById(R.id.cover);
        String cover = data.optString("productLogo");
        if (coverView != null) {
            CommonUtils.loadRoundedImage(getContext(), coverView, cover, 2, R.drawable.icon_product_default);
        }


        TextView nameView = rootView.findViewById(R.id.product_name);
        final String productName = data.optString("productName");
        final String productModel = data.optString("productModel");
        final String orderNo = data.optString("orderNo");
        final int appId = data.optInt("appId");
        final String sharePic = data.optString("productLogo");
        if (nameView != null) {
            nameView.setText(productName);
        }


        ImageView statusView = rootView.findViewById(R.id.pt_status);
        int ptStatus = data.optInt("ptStatus");
        // Only status 2 (success badge) and 3 (failure badge) change the badge; any other value
        // leaves its background as it was.
        if (ptStatus == 2) {
            statusView.setBackground(getContext().getDrawable(R.mipmap.pintuan_success));
        } else if (ptStatus == 3) {
            statusView.setBackground(getContext().getDrawable(R.mipmap.pintuan_failure));
        }

        TextView officePriceView = rootView.findViewById(R.id.office_price);
        String officialPrice = data.optString("officialPriceShow");
        officePriceView.setText("单买价：￥" + officialPrice);

        TextView ptPriceView = rootView.findViewById(R.id.pt_price);
        // The headline price is the tier-1 price text with no currency sign, while the tier rows
        // below add one.
        ptPriceView.setText(number1Price);

        TextView numberView1 = rootView.findViewById(R.id.number1);
        TextView numberView2 = rootView.findViewById(R.id.number2);
        TextView numberView3 = rootView.findViewById(R.id.number3);

        TextView numberPriceView1 = rootView.findViewById(R.id.number1_price);
        TextView numberPriceView2 = rootView.findViewById(R.id.number2_price);
        TextView numberPriceView3 = rootView.findViewById(R.id.number3_price);
        numberView1.setText(number1 + "人团");
        numberView2.setText(number2 + "人团");
        numberView3.setText(number3 + "人团");
        numberPriceView1.setText("¥" + number1Price);
        numberPriceView2.setText("¥" + number2Price);
        numberPriceView3.setText("¥" + number3Price);

        TextView tvLackNumber = rootView.findViewById(R.id.lack_number);
        tvLackNumber.setText(lackNumber + "人");

        TextView tvReachNumber = rootView.findViewById(R.id.reach_num);
        tvReachNumber.setText("成" + reachNumber + "人团");
        CountdownView mCvCountdown = rootView.findViewById(R.id.left_time);
        // Remaining milliseconds = expiry timestamp minus now; a missing timestamp reads as 0 and
        // yields a negative value.
        long leftTime =  (data.optLong("expirationTimestamp") - System.currentTimeMillis());
        mCvCountdown.start(leftTime);

        String text = data.optString("productTips");
        TextView tipsView = rootView.findViewById(R.id.tips);
        tipsView.setText(text);

        LinearLayout coverContainer = rootView.findViewById(R.id.cover_container);
        // Clearing first keeps rebinds from stacking avatars on top of the previous ones.
        coverContainer.removeAllViews();
        JSONArray userList = data.optJSONArray("userList");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With no userList, the strip stays empty and the trailing placeholder slot is not added
        // either.
        if (userList != null) {
            for (int i = 0; i < userList.length(); i++) {
                JSONObject userInfo = userList.optJSONObject((i));
                if (userInfo != null) {
                    String header = userInfo.optString("headerPic");
                    int ptFlag = userInfo.optInt("ptFlag");
                    // Inflated with no parent, so layout params are built here; the 12 dp right
                    // margin is converted to pixels to space the avatars.
                    View memberView = inflater.inflate(R.layout.item_cantuan_member, null);
                    LinearLayout.LayoutParams memberViewParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    memberViewParams.rightMargin = CommonUtils.dpToPx(getContext(), 12.0F);
                    memberView.setLayoutParams(memberViewParams);

                    ImageView headView = memberView.findViewById(R.id.head);
                    CommonUtils.loadCircleImage(getContext(), headView, header);
                    TextView roleView = memberView.findViewById(R.id.role);
                    // Only ptFlag 1 shows the role label; each member gets a freshly inflated
                    // view, so other members keep the label's default state.
                    if (ptFlag == 1) {
                        roleView.setText("团长");
                        roleView.setVisibility(VISIBLE);
                    }
                    coverContainer.addView(memberView);
                }

            }

            // After the members, one more slot of the same layout is added with the avatar and
            // role hidden (INVISIBLE keeps their space) and the pt_parter view shown. Example: two
            // users produce three children. This slot has no right margin.
            View memberView = inflater.inflate(R.layout.item_cantuan_member, null);
            LinearLayout.LayoutParams memberViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            memberView.setLayoutParams(memberViewParams);
            View headView = memberView.findViewById(R.id.head);
            headView.setVisibility(INVISIBLE);
            View roleView = memberView.findViewById(R.id.role);
            roleView.setVisibility(INVISIBLE);
            View parterView = memberView.findViewById(R.id.pt_parter);
            parterView.setVisibility(VISIBLE);
            coverContainer.addView(memberView);

        }
        // findViewById on this card searches the same inflated tree as rootView.
        findViewById(R.id.product_ly).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                intent.putExtra("id", appId);
                getContext().startActivity(intent);
            }
        });
        // The share title reads lackNumber, product name and model; the text quotes the tier-1
        // price and size; the URL carries orderNo, appId and the inviter's code, empty if there is
        // none.
        findViewById(R.id.invite_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String invitationCode = "";
                if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                    invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
                }
                String title = "【仅差" + lackNumber + "人】" + productName + " " + productModel;
                String text = "每件仅需" + number1Price + "元，" + number1 + "人成团，参与人数越多价格越低，快来组团吧";
                String url = NetworkUtils.webUrl + "/#/group?orderno=" + orderNo + "&apppid=" + appId + "&code=" + invitationCode + "&way=app";
                CommonUtils.shareLink(getContext(), title, sharePic, text, url, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
            }
        });
    }
}
