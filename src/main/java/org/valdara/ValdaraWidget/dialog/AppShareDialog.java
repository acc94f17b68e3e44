/*
 * Shows a bottom sheet that offers a download entry and four share targets for one AppItem, which
 * the caller supplies through setProduct before the user taps. onCreate pins the window to the
 * bottom edge at full width and wires each button, and every tap dismisses the sheet. Download
 * hands the same item and config to a centred ProductShareDialog. The share buttons go through
 * shareToPlatform, which builds an invite link for the item and passes it to ShareUtils. A
 * completed share is reported as a "Share_App" action, and token and contribution are refreshed
 * when that report succeeds.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ShareUtils;

public class AppShareDialog extends Dialog {
    private AppShareListener listener = null;
    private AppItem appItem;
    private ProductConfig productConfig;
    private Context context;

    /**
     * Declares no methods, so an implementation passed to setnClickListener carries no callbacks.
     */
    public interface AppShareListener {

    }

    /**
     * The theme id goes straight to Dialog. The context is kept because it is reused both to build
     * the follow-up ProductShareDialog and as the context for ShareUtils.
     */
    public AppShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Call this before the sheet is tapped: shareToPlatform does nothing while appItem is null,
     * and productConfig is only forwarded to ProductShareDialog.
     */
    public void setProduct(AppItem appItem, ProductConfig productConfig) {
        this.appItem = appItem;
        this.productConfig = productConfig;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window w = getWindow();
        // Bottom gravity, MATCH_PARENT width and y = 0 make the sheet span the screen flush with
        // the bottom edge.
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        w.setAttributes(lp);
        // A transparent window background drops the dialog's default frame, so only the layout's
        // own drawing shows.
        w.setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps this sheet from staying open underneath the product
                // dialog.
                dismiss();
                ProductShareDialog dialog = new ProductShareDialog(context, R.style.AlertDialogStyle, new ProductShareDialog.ProductShareListener() {});
                // getWindow is usable before show, so centre gravity is set ahead of display and
                // applies to the first layout.
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setProduct(appItem, productConfig);
                dialog.show();
            }
        });
        findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareToPlatform reads only the appItem and context fields, which dismiss does
                // not clear, so the order here affects only when the sheet disappears.
                shareToPlatform(Wechat.NAME);
                dismiss();
            }
        });
        findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPlatform(WechatMoments.NAME);
                dismiss();
            }
        });
        findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPlatform(SinaWeibo.NAME);
                dismiss();
            }
        });
        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToPlatform(QQ.NAME);
                dismiss();
            }
        });
    }

    /**
     * platName is a ShareSDK platform NAME constant.
     */
    void shareToPlatform(String platName) {
        if (appItem == null) {
            return;
        }
        // Stays empty when no user is logged in or the user has no invitation code, so the link
        // then ends in "&code=&way=app".
        String inviterCode = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            inviterCode = CommonUtils.getCurrentUser().getInvitationCode();
        }
        LogUtils.error("ShareDialog", "platform  applogo " + appItem.getAppLogo());
        // The link appends the item id directly after goodShareUrl with no separator added here.
        // For example, id 42 and code AB12 give goodShareUrl + "42&code=AB12&way=app".
        ShareUtils.showShareContent(context, platName, appItem.getAppName(),
                appItem.getAppLogo(), appItem.getKernelIntroduce(),
                NetworkUtils.goodShareUrl + appItem.getId() + "&code=" + inviterCode + "&way=app", new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Only a completed share is reported, and it is keyed by the item's bundle
                        // id rather than its numeric id.
                        CommonUtils.submitAction(appItem.getBundleId(), "Share_App", new CommonUtils.OnResultListener() {
                            @Override
                            public void onResult(int result) {
                                // A result of zero or below leaves token and contribution
                                // untouched.
                                if (result > 0) {
                                    CommonUtils.refreshTokenAndContribution();
                                }
                            }
                        });
                    }

                    // Share errors and cancels produce no report and no refresh.
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
    }

    public void setnClickListener(AppShareListener listener) {
        this.listener = listener;
    }
}
