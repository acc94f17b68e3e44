package org.valdara.ValdaraWidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.valdara.R;

/**
 * 确认对话框：标题（没设置时不显示）、提示内容、取消（没设置文字时不显示）和确认按钮。
 * 按钮只通知 ConfirmListener，由它决定何时关闭对话框。
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String message;
    private final ConfirmListener listener;
    private String titleText;
    private String positiveText = "确定";
    private String negativeText;

    /**
     * themeResId 为 0 时用 AlertDialogStyle
     */
    public ConfirmDialog(Context context, int themeResId, String message, ConfirmListener listener) {
        super(context, themeResId == 0 ? R.style.AlertDialogStyle : themeResId);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(titleText);
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        TextView positiveView = (TextView) findViewById(R.id.dialog_positive);
        positiveView.setText(positiveText);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ConfirmDialog.this, true);
            }
        });
        TextView negativeView = (TextView) findViewById(R.id.dialog_negative);
        negativeView.setText(negativeText);
        negativeView.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ConfirmDialog.this, false);
            }
        });
    }

    public ConfirmDialog setTitleText(String title) {
        titleText = title;
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    public ConfirmDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }
}
