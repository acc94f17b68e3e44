/*
 * Shows a lucky-star ranking popup built from a JSON object and can share an image of it. onCreate
 * fills the visible layout in bindData, then inflates a second share layout that is never attached
 * and fills it in buildShareView from the same JSON, adding a QR code of the current user's
 * invitation link. A share tap calls share(), which renders that off-screen layout into a bitmap
 * with captureShareBitmap, passes it to the sharing helper and dismisses the popup. The sharing
 * flag is shared between share() and the platform callbacks so that only one share runs at a time.
 */
package org.valdara.ValdaraWidget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ImproveValueActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class LuckyStarDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private LuckyStarListener listener;
    private JSONObject data;
    private RelativeLayout container;
    /**
     * This stays null when data is null, so captureShareBitmap depends on the dialog having been
     * given data.
     */
    private View shareView;
    /**
     * It is true from a share tap until the platform reports completion, error or cancel, and
     * further share taps are ignored meanwhile.
     */
    boolean sharing = false;
    public interface LuckyStarListener {
        void gotoProductDetail(String id);
    }


    public LuckyStarDialog(Context context, int themeResId, JSONObject data, LuckyStarListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lucy_star);
        setCanceledOnTouchOutside(true);
        // Both calls read the JSON given to the constructor. With null data each one returns
        // early, which leaves the layout's own contents and no share view.
        bindData();
        buildShareView();
    }

    private void bindData() {


        if (data == null) {
            return;
        }

        container = (RelativeLayout)this.findViewById(R.id.container);

        // optInt and optString return 0 and an empty string for missing keys, and optJSONObject
        // returns null, so a partial JSON still fills the views with those defaults.
        int rank = data.optInt("rank");

        int totalScore = data.optInt("totalScore");
        String headerPic = data.optString("headerPic");
        String nickName = data.optString("nickName");
        JSONObject luckyPrize = data.optJSONObject("luckyPrize");

        String userToken = data.optString("userToken");
        boolean history = data.optBoolean("history");

        TextView titleText = (TextView)findViewById(R.id.title);
        TextView lucyTitle = (TextView)findViewById(R.id.lucy_title);

        // The history flag picks past-period wording for both titles and prediction wording
        // otherwise. A missing key reads as false.
        if (history) {
            titleText.setText("本期神店幸运星");
            lucyTitle.setText("神店幸运星");
        } else {
            titleText.setText("神店幸运星送大奖");
            lucyTitle.setText("神店幸运星预测");
        }

        ImageView headView = (ImageView)findViewById(R.id.head);
        if (headView != null) {
            CommonUtils.loadCircleImage(context, headView, headerPic);
            // Tapping the avatar opens UgcUserInfoActivity with the userToken read above, which is
            // an empty string if the key is absent.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UgcUserInfoActivity.class);
                    intent.putExtra("userToken", userToken);
                    context.startActivity(intent);
                }
            });
        }


        TextView nickView = (TextView)findViewById(R.id.nick_name);

        // An empty nickname leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(nickName)) {
            nickView.setText(nickName);
        }

        TextView rankText = (TextView)findViewById(R.id.luck_rank);
        rankText.setText(""+rank);

        String totalText = ""+totalScore;

        TextView totalPre = (TextView)findViewById(R.id.total_pre);
        TextView totalEnd = (TextView)findViewById(R.id.total_end);

        // the last two digits of the score are shown separately
        if (totalText.length() > 2) {
            String pre = totalText.substring(0, totalText.length() - 2);
            String last = totalText.substring(totalText.length() - 2);

            totalPre.setText(pre);
            totalEnd.setText(last);
        } else {
            totalEnd.setText(totalText);
            totalPre.setText("");
        }

        // The prize block is filled only when luckyPrize exists. Otherwise the prize image,
        // description and rule keep their layout defaults.
        if (luckyPrize != null) {
            final String prizePic = luckyPrize.optString("pic");
            final String prizeDesc = luckyPrize.optString("desc");
            final int productId = luckyPrize.optInt("productId");
            final String productCode = luckyPrize.optString("productCode");
            String text = luckyPrize.optString("text");
            String rule = luckyPrize.optString("rule");

            ImageView prizeView = (ImageView)findViewById(R.id.img_prize);
            CommonUtils.loadImage(context, prizeView, prizePic,0);
            // Opens the product detail page with the numeric productId, which is 0 if the key is
            // missing.
            prizeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id",productId);
                    context.startActivity(intent);
                }
            });

            TextView descText = (TextView)findViewById(R.id.prize_desc);
            descText.setText(prizeDesc);


            TextView ruleText = (TextView)findViewById(R.id.rule);
            ruleText.setText(rule);

        }

        ImageView better = (ImageView)findViewById(R.id.head);


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // Starts ImproveValueActivity while this popup stays open.
        findViewById(R.id.improve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImproveValueActivity.class);
                context.startActivity(intent);
            }
        });


    }


    private void share() {

        // Taps are ignored while a share is in progress. Only the platform callbacks below clear
        // the flag.
        if (sharing == true) {
            return;
        }

        sharing = true;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = captureShareBitmap("");

                LogUtils.error("LucyStar", "share bitmap " + image);

                CommonUtils.shareImage((Activity)context, image, null, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        sharing = false;
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        sharing = false;
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        sharing = false;
                    }
                });

                // The popup closes right after the image is handed off, while sharing stays true
                // until one of the callbacks arrives.
                dismiss();
            }
        });
    }
    /**
     * Mirrors bindData on the share layout but sets no click listeners, since this layout is only
     * drawn into a bitmap, and it adds the QR code and the reward text.
     */
    private void buildShareView() {

        View shareView = View.inflate(context, R.layout.dialog_lucy_star_share, null);

        // It returns before storing the view when data is null.
        if (shareView == null || data == null) {
            return;
        }

        this.shareView = shareView;
        int rank = data.optInt("rank");

        int totalScore = data.optInt("totalScore");
        String headerPic = data.optString("headerPic");
        String nickName = data.optString("nickName");
        String userToken = data.optString("userToken");
        JSONObject luckyPrize = data.optJSONObject("luckyPrize");

        boolean history = data.optBoolean("history");

        TextView titleText = (TextView)shareView.findViewById(R.id.title);
        TextView lucyTitle = (TextView)shareView.findViewById(R.id.lucy_title);

        if (history) {
            titleText.setText("本期神店幸运星");
            lucyTitle.setText("神店幸运星");
        } else {
            titleText.setText("神店幸运星送大奖");
            lucyTitle.setText("神店幸运星预测");
        }

        ImageView headView = (ImageView)shareView.findViewById(R.id.head);
        if (headView != null) {
            CommonUtils.loadCircleImage(context, headView, headerPic);
        }


        TextView nickView = (TextView)shareView.findViewById(R.id.nick_name);

        if (!TextUtils.isEmpty(nickName)) {
            nickView.setText(nickName);
        }

        TextView rankText = (TextView)shareView.findViewById(R.id.luck_rank);
        rankText.setText(""+rank);

        String totalText = ""+totalScore;

        TextView totalPre = (TextView)shareView.findViewById(R.id.total_pre);
        TextView totalEnd = (TextView)shareView.findViewById(R.id.total_end);

        if (totalText.length() > 2) {
            String pre = totalText.substring(0, totalText.length() - 2);
            String last = totalText.substring(totalText.length() - 2);

            totalPre.setText(pre);
            totalEnd.setText(last);
        } else {
            totalEnd.setText(totalText);
            totalPre.setText("");
        }


        // The code stays empty unless there is a current user whose invitation code is non-null.
        String code = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            code = CommonUtils.getCurrentUser().getInvitationCode();
        }

        // Without an invitation code the QR code of the share view stays unfilled.
        if (!TextUtils.isEmpty(code)) {
            // The invitation link is the shared base URL with the code appended, and it is encoded
            // as a 200 by 200 pixel QR bitmap.
            String invite = NetworkUtils.shareUrl + code;

            Bitmap qrBitmap=QrCodeEncoder.encode(invite, 200, 200, null);

            ImageView qrImage = (ImageView)shareView.findViewById(R.id.qr_code);

            if (qrImage != null) {
                qrImage.setImageBitmap(qrBitmap);
            }
        }

        if (luckyPrize != null) {
            String prizePic = luckyPrize.optString("pic");
            String prizeDesc = luckyPrize.optString("desc");
            int productId = luckyPrize.optInt("productId");
            String productCode = luckyPrize.optString("productCode");
            String text = luckyPrize.optString("text");
            String rule = luckyPrize.optString("rule");

            ImageView prizeView = (ImageView)shareView.findViewById(R.id.img_prize);
            CommonUtils.loadImage(context, prizeView, prizePic,0);

            TextView descText = (TextView)shareView.findViewById(R.id.prize_desc);
            descText.setText(prizeDesc);

            TextView ruleText = (TextView)shareView.findViewById(R.id.rule);
            ruleText.setText(rule);

            // Only the share layout shows the prize's text field.
            TextView reward = (TextView)shareView.findViewById(R.id.reward);
            reward.setText("" + text);
        }
    }

    // renders the off-screen share layout into a bitmap
    @SuppressLint("NewApi")
    public Bitmap captureShareBitmap(String filePath) {
        // Measuring with UNSPECIFIED in both directions lets the view take its natural content
        // size, and it is then laid out at exactly that size from the origin. Without measure and
        // layout, a view that was never attached would be 0 by 0 and draw nothing.
        View v = shareView;
        // The earlier cache is dropped so that a repeated capture is redrawn instead of reused.
        v.destroyDrawingCache();
        v.measure(
                View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED));

        // A white background makes transparent areas of the layout come out white in the bitmap.
        v.setBackgroundColor(Color.WHITE);

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        // The bitmap returned is the view's own drawing cache, built here with autoscale on.
        return v.getDrawingCache(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                dismiss();
                break;
        }
    }
}
