/*
 * Shows a share menu for a bitmap the caller supplies through setShareBitmap before any button is
 * tapped. onCreate sets the window width to the screen width and wires the buttons. Every button
 * saves the bitmap as a JPEG named by the current time, asks the media scanner to index it, and
 * dismisses. The platform buttons then pass the saved path to ShareUtils.showSavedImage with their
 * ShareSDK platform name, while download only shows a toast.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;

import org.valdara.R;
import org.valdara.ValdaraUtils.BitmapUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.ShareUtils;

public class ShareMenuDialog extends Dialog implements View.OnClickListener {

    private ShareMenuListener listener;
    private Context context;
    private Bitmap shareBitmap;

    public interface ShareMenuListener {

    }

    public ShareMenuDialog(Context context, int theme, ShareMenuListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the caller's Bitmap reference, which is saved as it stands at tap time. Set it before
     * showing the menu.
     */
    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_common_menu);
        // A touch outside the window also dismisses.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is overridden with the screen width, and the other window attributes are
        // written back unchanged.
        lp.width = CommonUtils.getScreenWidth(getContext());
        window.setAttributes(lp);
        bindViews();

        initOptional();
    }

    private void bindViews() {
        // A tap that reaches the container dismisses the menu.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ImageView iconDownload = (ImageView)findViewById(R.id.download);
        CommonUtils.loadCircleImage(context, iconDownload, R.mipmap.share_download);

        ImageView wechat = (ImageView)findViewById(R.id.weixin);
        CommonUtils.loadCircleImage(context, wechat, R.mipmap.share_wechat);

        ImageView timeline = (ImageView)findViewById(R.id.time_line);
        CommonUtils.loadCircleImage(context, timeline, R.mipmap.share_timeline);

        ImageView sinaWeibo = (ImageView)findViewById(R.id.sina_weibo);
        CommonUtils.loadCircleImage(context, sinaWeibo, R.mipmap.share_weibo);

        ImageView qq = (ImageView)findViewById(R.id.qq);
        CommonUtils.loadCircleImage(context, qq, R.mipmap.share_qq);

        iconDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download saves and toasts but opens no share target.
                saveAndShare(true);
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is returned after the menu has already been dismissed, and is passed on
                // even when the save failed.
                String imagePath = saveAndShare(false);
                ShareUtils.showSavedImage(context, imagePath, Wechat.NAME);
            }
        });
        timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imagePath = saveAndShare(false);
                ShareUtils.showSavedImage(context, imagePath, WechatMoments.NAME);
            }
        });
        sinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imagePath = saveAndShare(false);
                ShareUtils.showSavedImage(context, imagePath, SinaWeibo.NAME);
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imagePath = saveAndShare(false);
                ShareUtils.showSavedImage(context, imagePath, QQ.NAME);
            }
        });
    }

    /**
     * Saves shareBitmap under the current epoch milliseconds plus ".jpg", so each save gets a
     * fresh name unless two land in the same millisecond. Returns CommonUtils.saveBitmap's result.
     */
    private String saveAndShare(boolean needToast) {
        View mainPart = findViewById(R.id.main_part);

        String fileName = System.currentTimeMillis() + ".jpg";
        String result = CommonUtils.saveBitmap(shareBitmap, fileName);
        // TextUtils.isEmpty treats both null and "" as a failed save, skipping the toast and the
        // scan.
        if (!TextUtils.isEmpty(result)) {
            if (needToast) {
                CommonUtils.showToast("图片已保存到" + result, context);
            }
            // Requests a media scan of the saved file so it shows up in the device's media
            // collections.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(result));
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
        // Dismisses whether or not the save succeeded.
        dismiss();
        return result;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            default:
                break;
        }
    }

    private void initOptional() {

    }
}
