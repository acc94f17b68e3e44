/*
 * Opens the ShareSDK one-key share screen for a local image or a titled link, and shows the app's
 * product share dialog. Each share call builds a fresh OnekeyShare, disables SSO during
 * authorization and sets only the fields it is given. Results go to the optional
 * PlatformActionListener.
 */
package org.valdara.ValdaraUtils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraWidget.dialog.AppShareDialog;

public class ShareUtils {

    /**
     * name is treated as a local image path; a null platform, path or listener leaves that field
     * unset.
     */
    public static void showShare(Context context, String name, String platform,
                                 PlatformActionListener paListener) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        if (name != null) {
            oks.setImagePath(name);
        }
        if (paListener != null) {
            oks.setCallback(paListener);
        }
        oks.show(context);
    }

    /** Shares an image the caller has just saved; an empty path means the save failed. */
    public static void showSavedImage(Context context, String imagePath, String platform) {
        if (TextUtils.isEmpty(imagePath)) {
            CommonUtils.showToast("图片保存失败", context);
            return;
        }
        // No callback is passed, so the result of the share is not reported.
        showShare(context, imagePath, platform, null);
    }

    /**
     * Title, image URL, text and URL are set even when null; only platform and listener are
     * optional.
     */
    public static void showShareContent(Context context, String platform,
                                        String titile,String iconUrl,String description,String url,
                                        PlatformActionListener paListener) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(titile);
        oks.setImageUrl(iconUrl);
        oks.setText(description);
        oks.setUrl(url);
        // The same url serves as both the share link and the title link.
        oks.setTitleUrl(url);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        if (paListener != null) {
            oks.setCallback(paListener);
        }
        oks.show(context);
    }

    public static void showProductSelect(Context context, AppItem item, ProductConfig productConfig) {
        // Styled with product_select_dialog and filled with the given item and config before
        // showing.
        AppShareDialog dialog = new AppShareDialog(context, R.style.product_select_dialog);
        dialog.setProduct(item, productConfig);
        dialog.show();
    }
}
