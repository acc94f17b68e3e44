/*
 * Shows a new-user reward popup whose images come from the JSON and whose confirm button works in
 * two steps. The first tap posts a collect request, and when the response arrives it swaps the
 * not-collected image for the collected one and relabels the button. The next tap opens the
 * new-user category in the classify mall and closes the popup. The step field links these taps,
 * and bindImages resets it to 0 each time onCreate runs with data.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyMallActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class NewerExperienceDialog extends Dialog {

    private Context context;
    private JSONObject data;

    public interface NewerExperienceListener {


    }

    private NewerExperienceListener listener;

    // 0 until the reward is collected, then 1
    private int step = 0;



    public NewerExperienceDialog(Context context, int themeResId, JSONObject data, NewerExperienceListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_newer_experience);
        setCanceledOnTouchOutside(true);
        bindImages();
        bindButtons();
    }

    private void bindImages() {

        if (data == null) {
            return;
        }

        step = 0;

        // optString yields an empty URL for any missing key, and each load also passes the default
        // product icon.
        final String successImg= data.optString("successImg");
        final String bgImg = data.optString("bgImg");
        final String popupImg = data.optString("popupImg");

        ImageView bgView = (ImageView)findViewById(R.id.bg);
        CommonUtils.loadImage(context, bgView, bgImg, R.drawable.icon_product_default);


        ImageView notGetView = (ImageView)findViewById(R.id.not_get);
        CommonUtils.loadImage(context, notGetView, popupImg, R.drawable.icon_product_default);


        ImageView gotView = (ImageView)findViewById(R.id.got);
        CommonUtils.loadImage(context, gotView, successImg, R.drawable.icon_product_default);

        TextView confirm = (TextView)findViewById(R.id.confirm);
        // Fake bold makes the confirm label draw in bold through its paint.
        confirm.getPaint().setFakeBoldText(true);

    }

    private void collectReward() {

        // The JSON body holds only the current user's token.
        String url = NetworkUtils.userUrl + "/user/new-user/collect";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("userToken", CommonUtils.getUserToken());

        JSONObject json = new JSONObject(parameters);
        ValdaraApplication.getNetworkUtils().postJson(url, json, new NetworkUtils.ResponseListener() {
            // Only the response callback is given here, and the view swap happens whenever a
            // response arrives, whatever its content.
            @Override
            public void onResponse(JSONObject respose) {
                findViewById(R.id.not_get).setVisibility(View.INVISIBLE);
                findViewById(R.id.got).setVisibility(View.VISIBLE);


                TextView confirm = (TextView)findViewById(R.id.confirm);
                confirm.setText("去使用");

            }
        });
    }

    private void bindButtons() {

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // step becomes 1 as soon as the request is sent, not when the response arrives, so
                // a second tap opens the mall even before the images swap.
                if (step == 0) {
                    step = 1;
                    collectReward();

                } else {

                    // A fixed category id, name and key describe the new-user area, and the item
                    // is passed to ClassifyMallActivity as the classifyItem extra.
                    AppClassifyItem item = new AppClassifyItem();
                    item.setId(732);
                    item.setClassifyName("新人专区");
                    item.setClassifyKey("BP_31");

                    Intent intent = new Intent(context, ClassifyMallActivity.class);
                    intent.putExtra("classifyItem", item);
                    context.startActivity(intent);
                    dismiss();
                }

            }
        });

    }
}
