/*
 * Shows a dialog with an optional title, a message, one text field and two buttons whose texts the
 * chained setters can change. onCreate reads the title and button-text fields when it builds the
 * views, so the setters must run before the dialog is first shown for their values to appear. Both
 * buttons pass the trimmed input to the listener and leave the dialog open, so dismissing it is up
 * to the listener.
 */
package org.valdara.ValdaraWidget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.valdara.R;

/**
 * 输入对话框：标题、提示、一个输入框、取消和确认按钮。按钮把输入的文字交给 InputDialogListener，
 * 由它决定何时关闭对话框。
 */
public class InputDialog extends Dialog {

    public interface InputDialogListener {
        /**
         * positive is true for the confirm button and false for cancel; inputData is trimmed, so
         * an entry of only spaces arrives as an empty string.
         */
        void onClick(Dialog dialog, boolean positive, String inputData);
    }

    private final String message;
    private final InputDialogListener listener;
    private String titleText;
    private String positiveText = "确定";
    private String negativeText = "取消";

    /**
     * themeResId 为 0 时用 AlertDialogStyle
     */
    public InputDialog(Activity activity, int themeResId, String message, InputDialogListener listener) {
        // Passing 0 selects the default style, since 0 is never a valid resource id.
        super(activity, themeResId == 0 ? R.style.AlertDialogStyle : themeResId);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_input);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(titleText);
        // The title row is hidden when no title was set or it was set to an empty string, so the
        // message moves up to the top.
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        final EditText input = (EditText) findViewById(R.id.dialog_input);
        TextView positiveView = (TextView) findViewById(R.id.dialog_positive);
        positiveView.setText(positiveText);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(InputDialog.this, true, input.getText().toString().trim());
            }
        });
        TextView negativeView = (TextView) findViewById(R.id.dialog_negative);
        negativeView.setText(negativeText);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also passes the current text, so the listener can tell the two buttons
                // apart only by the positive flag.
                listener.onClick(InputDialog.this, false, input.getText().toString().trim());
            }
        });
    }

    /**
     * Returns this so the title and both button texts can be set in one chain before show().
     */
    public InputDialog setDialogTitle(String title) {
        titleText = title;
        return this;
    }

    public InputDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    public InputDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }
}
