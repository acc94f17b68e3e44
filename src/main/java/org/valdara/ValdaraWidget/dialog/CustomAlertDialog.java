/*
 * Builds a fluent alert dialog from one inflated layout. create() must run first, because it
 * inflates the views, hides every one of them and makes the Dialog, and each setter writes into
 * those views. The setters only fill text, listeners or content and raise the has* flags. show()
 * passes those flags to updateViews, which decides what becomes visible and supplies defaults
 * before the dialog appears. Because views stay hidden until show(), setters may be called in any
 * order after create().
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valdara.R;

public class CustomAlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView lineImage;
    private LinearLayout contentContainer;

    private Display display;

    /**
     * The setters raise these flags and only updateViews reads them. None is ever reset, so a
     * second show() keeps what earlier setters turned on.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    private View contentView;

    public CustomAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The default display is read once here and used in create() to size the dialog against
        // the screen width.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * on build
     */
    public CustomAlertDialog create() {

        View mView = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);

        // These lookups expect view_alertdialog to contain every id, and each cast fixes the
        // view's type.
        bgLayout = (LinearLayout) mView.findViewById(R.id.lLayout_bg);
        titleView = (TextView) mView.findViewById(R.id.txt_title);
        messageView = (TextView) mView.findViewById(R.id.txt_msg);
        negativeButton = (Button) mView.findViewById(R.id.btn_neg);
        positiveButton = (Button) mView.findViewById(R.id.btn_pos);
        lineImage = (ImageView) mView.findViewById(R.id.img_line);
        contentContainer = (LinearLayout) mView.findViewById(R.id.content_container);


        // Everything starts hidden so that updateViews alone decides visibility from the flags set
        // afterwards.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        lineImage.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);


        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(mView);

        // The background is fixed at 80% of the display width, for example 864 px on a 1080 px
        // wide screen, and its height follows the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bgLayout.setLayoutParams(params);

        return this;
    }

    /**
     * set title
     */
    public CustomAlertDialog setTitle(String title) {


        hasTitle = true;
        // An empty string still marks the title as set and shows fixed placeholder text, while any
        // other value, null included, is passed to setText unchanged.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * set message
     */
    public CustomAlertDialog setMessage(String msg) {

        hasMessage = true;
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }

        return this;
    }

    /**
     * Each call adds its view to the container, so repeated calls stack several views. updateViews
     * shows the container only when the last view given is non-null.
     */
    public CustomAlertDialog setContent(View contentView) {

        this.contentView = contentView;
        if (this.contentView != null) {
            contentContainer.addView(this.contentView);
        }
        return this;
    }

    /**
     * set cancelable
     */
    public CustomAlertDialog setCancelable(boolean cancel) {

        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * set right button
     */
    public CustomAlertDialog setPositiveButton(String text, final android.view.View.OnClickListener listener) {

        hasPositive = true;

        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The wrapper runs the caller's listener before dismissing, so the listener sees the
        // dialog still open. The listener is called without a null check, so it must be non-null.
        positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * set left button
     */
    public CustomAlertDialog setNegativeButton(String text, final android.view.View.OnClickListener listener) {

        hasNegative = true;

        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * This turns the has* flags into visibility. With neither title nor message, a fixed default
     * title is shown. With no button at all, a positive button that only dismisses is supplied.
     * The divider line appears only when both buttons are present.
     */
    private void updateViews() {

        // default title when neither title nor message is set
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        // set title and message for dialog
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // default: use for dialog without all of buttons
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            lineImage.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (contentView != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show
     */
    public void show() {
        // Visibility is computed just before showing, so every setter called after create() takes
        // effect.
        updateViews();
        dialog.show();
    }
}
