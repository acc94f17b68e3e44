/*
 * Collects a recipient name and phone number and hands them to a listener on submit. The
 * constructor's showName flag picks the background and also decides whether the name field is
 * shown. A non-empty preset phone prefills the phone field.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

public class PlusEditDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private EditText nameInput;
    private EditText phoneInput;
    private TextView submitButton;
    private String presetPhone;
    private boolean showName;

    public interface PlusEditListener {

        public void onClick(Dialog dialog, String name,String phone);
    }

    private PlusEditListener listener;

    public PlusEditDialog(Context context, int themeResId,String presetPhone, boolean showName, PlusEditListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.presetPhone = presetPhone;
        this.showName = showName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_plus_edit);
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {

        nameInput = (EditText)findViewById(R.id.edit_name);
        phoneInput = (EditText)findViewById(R.id.edit_phone);

        submitButton = (TextView)findViewById(R.id.submit);
        // Submit clicks go through this class's own onClick.
        submitButton.setOnClickListener(this);

        LinearLayout container = (LinearLayout)findViewById(R.id.container);

        if (showName == false) {
            container.setBackgroundResource(R.drawable.dialog_present_bgx);
        } else {
            container.setBackgroundResource(R.drawable.dialog_preset_bg);
        }

        if (!TextUtils.isEmpty(presetPhone)) {
            phoneInput.setText(presetPhone);
        }

        if (showName) {
            nameInput.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the name field from the layout so that it takes no space.
            nameInput.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:

                // The name is required only when its field is shown. The phone is passed on
                // unchecked, so it may be empty.
                if (showName && TextUtils.isEmpty(nameInput.getText().toString())) {
                    CommonUtils.showToast("请输入赠送好友姓名", context);
                    return;
                }

                // The listener receives this dialog and both raw field texts before the dialog
                // closes itself. Without a listener, submit only dismisses.
                if (listener != null) {
                    listener.onClick(this, nameInput.getText().toString(), phoneInput.getText().toString());
                }
                dismiss();
                break;
        }
    }

}
