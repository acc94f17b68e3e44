/*
 * Shows a dialog with three partner options and a cancel button, pinned to the bottom edge at full
 * width. Each option click reports its fixed index to the listener set through setnClickListener,
 * then dismisses the dialog; cancel only dismisses. The listener is read at click time, so it can
 * be set before or after the dialog is shown. With no listener set, an option click just closes
 * the dialog.
 */
package org.valdara.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.valdara.R;

public class PartnerSelectDialog extends Dialog {

    /** index: 1 manage notice, 2 modify cover, 3 view package */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int index);
    }

    private Context context;
    private PartnerSelectDialog.OnOptionSelectedListener listener = null;

    public PartnerSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_partner_select);
        Window window = this.getWindow();
        // Bottom gravity, a zero vertical offset and a MATCH_PARENT width make the dialog span the
        // lower edge of the screen; the changed attributes only apply once passed back through
        // setAttributes.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);
        // A transparent window background lets the inflated layout's own background show instead
        // of the theme's window background.
        window.setBackgroundDrawableResource(android.R.color.transparent);


        this.findViewById(R.id.manager_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is reported before dismissing, so the caller receives it even though
                // the dialog closes in the same click.
                if (listener != null) {
                    listener.onOptionSelected(1);
                }
                PartnerSelectDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.modify_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOptionSelected(2);
                }
                PartnerSelectDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.view_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOptionSelected(3);
                }
                PartnerSelectDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartnerSelectDialog.this.dismiss();
            }
        });
    }

    public void setnClickListener(PartnerSelectDialog.OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
