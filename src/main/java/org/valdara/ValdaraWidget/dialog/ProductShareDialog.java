/*
 * Shows a share card for one product, made up of an image, a title, a description, a discounted
 * price beside a struck-through price, and a QR code for the current user's invite link.
 * setProduct must run before show, because onCreate calls bindViews, which returns before setting
 * any text or listener when appItem is null. The discounted price comes from the first configured
 * offer, checked in order: seckill, group-buy, then a timed sale that is currently running.
 * Otherwise it is the price minus the maximum deduction. Each share button snapshots main_part
 * into a JPEG, asks the media scanner to index it, dismisses, and hands the path to
 * ShareUtils.showSavedImage.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.math.BigDecimal;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraUI.ValdaraActivity.InviteFriendActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ShareUtils;
import org.valdara.zxing.QrEncoder;

public class ProductShareDialog extends Dialog implements android.view.View.OnClickListener {
    private ProductShareListener listener;
    private Context context;
    private AppItem appItem;
    private ProductConfig productConfig;

    public interface ProductShareListener {

    }

    public void setProduct(AppItem appItem, ProductConfig productConfig) {
        this.appItem = appItem;
        this.productConfig = productConfig;
    }

    /**
     * The listener interface declares no methods, so the listener is only stored.
     */
    public ProductShareDialog(Context context, int theme, ProductShareListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_product);
        // A touch outside the window also dismisses.
        setCanceledOnTouchOutside(true);
        bindViews();
        initPlaceholder();
    }

    private void bindViews() {
        if (appItem == null) {
            return;
        }
        String showImage = appItem.getProductShowImage();
        // Falls back to the app logo when the product has no show image.
        if (showImage == null) {
            showImage = appItem.getAppLogo();
        }
        ImageView showImageView = (ImageView)findViewById(R.id.image_show);
        CommonUtils.loadRoundedImage(context, showImageView, showImage, 5, R.drawable.icon_product_default);

        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText(appItem.getAppName());

        TextView descView = (TextView)findViewById(R.id.desc);
        descView.setText(appItem.getKernelIntroduce());

        TextView plusPriceView = (TextView)findViewById(R.id.plus_price);
        TextView officialPriceView = (TextView)findViewById(R.id.normal_price);


        // Without a config, the price views keep their layout text but still get the
        // strike-through below.
        if (productConfig != null) {
            // Both values are parsed exactly by BigDecimal, and the difference is rounded half-up
            // to two decimals, e.g. "199" − "20.5" = 178.5 → "178.50", before trimTrailingZeros. A
            // non-numeric string throws NumberFormatException.
            BigDecimal minusPlusBigDecimal = new BigDecimal(productConfig.getPrice()).subtract(new BigDecimal(productConfig.getMaxDeductionPlus()));
            String newPrice = minusPlusBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            plusPriceView.setText("¥" + CommonUtils.trimTrailingZeros(newPrice));
            officialPriceView.setText("¥" + CommonUtils.trimTrailingZeros(productConfig.getPrice()));

            // The model is appended after a single space, overriding the plain name set above.
            titleView.setText(appItem.getAppName() + " " + productConfig.getProductModel());

            // Only the first non-null offer applies, and it overwrites both prices and relabels
            // price_title.
            if (productConfig.getSecKillInfo() != null) {
                plusPriceView.setText("¥" + CommonUtils.trimTrailingZeros(productConfig.getSecKillInfo().getSecKillPriceShow()));
                officialPriceView.setText("¥" + CommonUtils.trimTrailingZeros(productConfig.getSecKillInfo().getOfficialPriceShow()));

                TextView priceKey = (TextView)findViewById(R.id.price_title);
                priceKey.setText("神店秒杀价：");
            } else if (productConfig.getPtInfo() != null) {
                // 拼团
                plusPriceView.setText("¥" + CommonUtils.trimTrailingZeros(productConfig.getPtInfo().getPrice1Show()));
                // For group-buy, the crossed-out price stays the regular price rather than a
                // separate official price.
                officialPriceView.setText("¥" + CommonUtils.trimTrailingZeros(productConfig.getPrice()));

                TextView priceKey = (TextView)findViewById(R.id.price_title);
                priceKey.setText("神店拼团价：");
            } else if (productConfig.getSalePriceInfo() != null) {
                // 限时促销
                long endTime = productConfig.getSalePriceInfo().getSaleEndTime();
                long startTime = productConfig.getSalePriceInfo().getSaleBeginTime();
                long currentTime = System.currentTimeMillis();
                // The bounds are exclusive. At the exact start or end instant, or outside the
                // window, the default price and label set above stay.
                if (currentTime > startTime && currentTime < endTime) {
                    String salePrice = productConfig.getSalePriceInfo().getSalePrice();
                    // The value goes through a double and back to BigDecimal, e.g. "59.9" → 59.9 →
                    // "59.90". A non-numeric string throws NumberFormatException.
                    double salePriceValue = Double.parseDouble(salePrice);
                    String plusMinusPrice = new BigDecimal("" + salePriceValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    plusPriceView.setText("¥" + CommonUtils.trimTrailingZeros(plusMinusPrice));
                    officialPriceView.setText("¥" + CommonUtils.trimTrailingZeros(productConfig.getSalePriceInfo().getSaleOfficialPrice()));

                    TextView priceKey = (TextView)findViewById(R.id.price_title);
                    priceKey.setText("PLUS促销价：");
                }
            }
        }
        // ORing keeps the paint's existing flags and adds strike-through, whichever pricing branch
        // ran.
        officialPriceView.getPaint().setFlags(officialPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // A tap on the dimmed container dismisses. main_part's empty listener consumes taps on the
        // card itself, so they never reach the container.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.main_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        loadQrCode();

        iconDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download only saves and toasts, with no share step.
                saveAndShare(true);
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveAndShare has already dismissed the dialog, and the returned path is passed
                // on even when the save failed and it is empty.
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
     * Renders main_part to a bitmap and saves it under the product id, so the same product always
     * yields the same name (id 42 → "42.jpg"). Returns whatever CommonUtils.saveBitmap returns.
     */
    private String saveAndShare(boolean needToast) {
        View mainPart = findViewById(R.id.main_part);

        Bitmap bitmap = InviteFriendActivity.getViewBitmap(mainPart);
        String fileName = appItem.getId() + ".jpg";
        String result = CommonUtils.saveBitmap(bitmap, fileName);
        // TextUtils.isEmpty treats both null and "" as a failed save, which skips the toast and
        // the scan.
        if (!TextUtils.isEmpty(result)) {
            if (needToast) {
                CommonUtils.showToast("图片已保存到" + result, context);
            }
            // Asks the media scanner to index the new file so it appears in the device's media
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

    /**
     * Builds the same invite link as the app sheet but without "&way=app", and encodes it as a
     * 200×200 bitmap.
     */
    private void loadQrCode() {
        String inviterCode = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            inviterCode = CommonUtils.getCurrentUser().getInvitationCode();
        }
        // No QR code without an invitation code
        if (TextUtils.isEmpty(inviterCode)) {
            return;
        }
        String valueStr = NetworkUtils.goodShareUrl + appItem.getId() + "&code=" + inviterCode;
        Bitmap qrCode = QrEncoder.QrCodeEncoder.encode(valueStr, 200, 200, null);
        ImageView qrView = (ImageView) findViewById(R.id.qr_code);
        // The bitmap is set as the view's background, so it stretches to the view's bounds rather
        // than following an ImageView scale type.
        qrView.setBackground(new BitmapDrawable(qrCode));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    private void initPlaceholder() {

    }
}
