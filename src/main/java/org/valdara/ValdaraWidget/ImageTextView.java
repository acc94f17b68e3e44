/*
 * A RelativeLayout that inflates a text-and-image layout once and lets callers set its caption
 * together with an image, either loaded from a URL or taken from a drawable resource. Both setters
 * also draw the caption in fake bold.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

public class ImageTextView extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;

    public ImageTextView(Context context) {
        super(context);
        initView(context);
    }

    public ImageTextView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageTextView(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ImageTextView(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Keeps references to the two children so the setters don't search the view tree on each call.
     */
    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_image_text, this);
        titleView = (TextView) contentView.findViewById(R.id.text);
        iconView = (ImageView) contentView.findViewById(R.id.image);
    }

    public void setTextAndImageUrl(String text, String url) {
        titleView.setText(text);
        titleView.getPaint().setFakeBoldText(true);
        // The default product drawable is passed to the loader along with the URL.
        CommonUtils.loadImage(getContext(),iconView,url,R.drawable.icon_product_default);
    }

    public void setTextAndImageResource(String text, int res) {
        titleView.setText(text);
        titleView.getPaint().setFakeBoldText(true);
        // The resource becomes the view's background rather than its image source.
        iconView.setBackgroundResource(res);
    }
}
