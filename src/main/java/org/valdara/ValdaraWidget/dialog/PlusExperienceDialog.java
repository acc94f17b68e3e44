/*
 * Shows a promotional popup whose background image URL comes from the JSON. It has a close button
 * and a get button, which closes the popup and then notifies the listener with this dialog.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

public class PlusExperienceDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private JSONObject data;

    public interface PlusExperienceListener {

        public void onClick(Dialog dialog);
    }

    private PlusExperienceListener listener;

    public PlusExperienceDialog(Context context, int themeResId, JSONObject data, PlusExperienceListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_plus_experience);
        setCanceledOnTouchOutside(true);
        loadBackground();
        bindButtons();
    }


    private void loadBackground() {

        // data is read without a null check, so the dialog must be given a JSON object. A missing
        // url key gives an empty string.
        String url = data.optString("url");
        ImageView bg = (ImageView)findViewById(R.id.dialog_bg);
        if (bg != null) {
            CommonUtils.loadImage(context, bg, url, 0);
        }


    }
    private void bindButtons() {

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.get_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs while it is already closing.
                // With a null listener the tap only closes the popup.
                dismiss();
                if (listener != null) {
                    listener.onClick(PlusExperienceDialog.this);
                }
            }
        });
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
