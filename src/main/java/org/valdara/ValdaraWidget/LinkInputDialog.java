/*
 * Collects a link address and its display text in two fields. The confirm button passes both,
 * trimmed, to the listener given to setnClickListener and then closes the dialog; cancel only
 * closes it. The listener may be left unset, and confirm then just closes the dialog.
 */
package org.valdara.ValdaraWidget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.valdara.R;

/**
 * 插入链接的对话框：链接地址和显示文字两个输入框。确定时把两者交给 OnConfirmListener 并关闭，取消只关闭。
 */
public class LinkInputDialog extends Dialog {

    public interface OnConfirmListener {
        /**
         * Receives the link first and the text second; either may be empty because nothing checks
         * them.
         */
        void onComfirmPress(String link, String text);
    }

    private OnConfirmListener listener;

    public LinkInputDialog(Activity activity) {
        super(activity, R.style.AlertDialogStyle);
    }

    public void setnClickListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_link_input);
        final EditText linkInput = (EditText) findViewById(R.id.link_input);
        final EditText textInput = (EditText) findViewById(R.id.text_input);
        findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onComfirmPress(linkInput.getText().toString().trim(), textInput.getText().toString().trim());
                }
                // Outside the null check, so confirm closes the dialog whether or not a listener
                // was set.
                dismiss();
            }
        });
        findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
