/*
 * Shows a red-package card built from a JSON object given to the constructor, with the sender's
 * circular avatar, nickname and task name, and lets the user collect it. bindData runs from
 * onCreate and wires close and collect. Collecting posts the task id with the user token; on
 * success it opens RedPackageDetailActivity with the returned task, closes the dialog and posts
 * the integer 18 on the default EventBus, otherwise it shows a failure toast.
 */
package org.valdara.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 红包领取弹窗
 */
public class RedPackageDialog extends Dialog {
    private Context context;
    private RedPackageListener listener;
    private int status = 0;
    private JSONObject packageData;

    /**
     * packageData may be null; then the card keeps its layout defaults and the collect button gets
     * no handler.
     */
    public RedPackageDialog(Context context, @StyleRes int themeResId, JSONObject packageData, RedPackageListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.packageData = packageData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_package);
        // Touching outside dismisses, as the close button wired in bindData does.
        setCanceledOnTouchOutside(true);
        RedPackageDialog.this.bindData();
    }

    private void bindData() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (packageData != null) {
            String headIconUrl = packageData.optString("headPic");
            String headName = packageData.optString("nickName");
            // optInt gives 0 when taskId is missing, and that 0 is what gets sent to the server.
            int taskId = packageData.optInt("taskId");
            String redName = packageData.optString("taskName");
            ImageView headIcon = (ImageView) findViewById(R.id.head_icon);
            TextView headNameText = (TextView) findViewById(R.id.name);
            TextView redNameText = (TextView) findViewById(R.id.task_name);

            CommonUtils.loadCircleImage(context, headIcon, headIconUrl);
            headNameText.setText(headName);
            redNameText.setText(redName);
            findViewById(R.id.get_package).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap starts its own request with the task id captured at bind time.
                    collectRedPackage(taskId);
                }
            });
        }
    }

    private void collectRedPackage(int taskId) {
        String url = NetworkUtils.userUrl + "/user-task/collect-security";
        Map map = new HashMap();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("taskId", taskId);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(map), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = null;
                // Accepts both a reply wrapped in a data object and a flat one; a data key holding
                // a non-object gives null, and the handler stops.
                if (response.has("data")) data = response.optJSONObject("data");
                else data = response;
                if (data == null) return;
                int result = data.optInt("result");
                // optInt defaults to 0, so a reply with no result field but with a task object
                // counts as success.
                if (result == 0 && data.optJSONObject("task") != null) {
                    Intent intent = new Intent(context, RedPackageDetailActivity.class);
                    // The task goes to the detail screen as a JSON string, and the collect extra
                    // tells that screen it was opened by collecting.
                    intent.putExtra("data", data.optJSONObject("task").toString());
                    intent.putExtra("collect", "collect");
                    context.startActivity(intent);
                    dismiss();
                    // Posted as an Integer event only after the dialog has been dismissed.
                    EventBus.getDefault().post(18);
                } else {
                    CommonUtils.showToast("领取失败", context);
                }
            }
        });
    }

    /**
     * Declares no callbacks; the instance passed to the constructor is only stored.
     */
    public interface RedPackageListener {
    }
}
