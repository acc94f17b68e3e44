/*
 * Binds one product card, inflated from a layout into this RelativeLayout, from either an AppItem
 * model or a raw JSON record, and makes the whole card open a detail screen when tapped. Each
 * setData call looks its child views up again through contentView, fills the icon, title and price
 * lines, and replaces the card's click listener, so the most recent call decides where a tap goes.
 * Prices show the plus price with the official price struck through beside it. A JSON record with
 * flash-sale data instead shows the sale price and moves the struck-through official price to a
 * separate view. setTopicType only toggles the price hint view, so a later setData with a price
 * system can make the hint visible again.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class HomeProductView extends RelativeLayout {
    /**
     * The value returned by inflate with this view as root is the root itself, so every lookup
     * searches the whole card.
     */
    private View contentView;

    public HomeProductView(Context context) {
        super(context);
        initView(context);
    }

    public HomeProductView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeProductView(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HomeProductView(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All four constructors call this, so the layout is inflated exactly once per instance,
     * whichever constructor is used.
     */
    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_home_product_view, this);
    }

    /**
     * A null item returns before anything changes, leaving the previous content and click listener
     * in place. A non-empty product code alone makes the card a purchasable good: its prices are
     * shown and a tap opens GoodsDetailActivity. Without a code, both price views become
     * INVISIBLE, keeping their space, and a tap opens AppDetailActivity. Both targets receive the
     * item id under "id".
     */
    public void setData(AppItem appItem) {
        if(appItem == null) {
            return;
        }
        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
        TextView price = (TextView)contentView.findViewById(R.id.price);
        final TextView deduce = (TextView)contentView.findViewById(R.id.deduce);
        TextView title = (TextView)contentView.findViewById(R.id.title);
        FavorImageView collect = (FavorImageView)contentView.findViewById(R.id.collect);
        collect.setAppItem(appItem);

        String url = appItem.getAppLogo();
        CommonUtils.loadImage(getContext(),icon,url,R.drawable.icon_product_default);

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null to setText.
        title.setText(""+ appItem.getAppName());
        if(TextUtils.isEmpty(appItem.getProductCode())) {
            price.setVisibility(INVISIBLE);
            deduce.setVisibility(INVISIBLE);
        } else {
            price.setVisibility(VISIBLE);
            deduce.setVisibility(VISIBLE);
            // With a product code but no price system, the price views become visible with
            // whatever text they already held, and the hint view is left as it was.
            if (appItem.getPriceSystem() != null) {
                price.setText("¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getPlusPrice()));
                deduce.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getOfficialPrice()) + " ");
                // OR-ing the flag keeps the paint's other flags; nothing here clears it, so the
                // strike-through stays on this TextView for later binds.
                deduce.getPaint().setFlags(deduce.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                contentView.findViewById(R.id.plus_tishi).setVisibility(VISIBLE);
            }
        }

        // The listener captures appItem and re-reads its product code at tap time, so changes to
        // that same object after binding change the target screen.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(appItem.getProductCode())) {
                    intent.setClass(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", appItem.getId());
                } else {
                    intent.setClass(getContext(), AppDetailActivity.class);
                    intent.putExtra("id", appItem.getId());
                }
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Type 5 hides the price hint with GONE; every other type shows it, even on a card whose item
     * had no price system.
     */
    public void setTopicType(int type) {
        contentView.findViewById(R.id.plus_tishi).setVisibility(VISIBLE);
        if(type==5) {
            contentView.findViewById(R.id.plus_tishi).setVisibility(GONE);
        }
    }

    /**
     * Dispatches on detailType. Type 1 is a good with an optional price system and flash-sale
     * info, 4 an album, and 2 and 3 an app without prices. Anything else, including 0 when the key
     * is missing, keeps only the reset views. When a nested object is missing, the early return
     * comes after the price views are reset but before the click listener is set, so the card
     * keeps its previous listener.
     */
    public void setData(JSONObject data) {
        if(contentView == null) {
            return;
        }
        if(data == null) {
            return;
        }

        // Logs the whole record at error level on every bind.
        LogUtils.error("producetview","data "+data);

        int detailType = data.optInt("detailType");
        final int detailId = data.optInt("detailId");

        int finalProductPriceId;

        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
        TextView price = (TextView)contentView.findViewById(R.id.price);
        final TextView deduce = (TextView)contentView.findViewById(R.id.deduce);
        TextView title = (TextView)contentView.findViewById(R.id.title);
        TextView officePrice = (TextView)contentView.findViewById(R.id.office_price);

        // Resetting first means a card bound earlier as a good does not keep its prices; price
        // stays INVISIBLE, keeping its space, while deduce and officePrice collapse with GONE.
        price.setVisibility(View.INVISIBLE);
        deduce.setVisibility(View.GONE);
        officePrice.setVisibility(View.GONE);

        FavorImageView collect = (FavorImageView)contentView.findViewById(R.id.collect);

        if(detailType==1) {
            JSONObject appInfo = data.optJSONObject("appInfo");
            if(appInfo == null) {
                return;
            }
            price.setVisibility(VISIBLE);
            deduce.setVisibility(VISIBLE);

            String name = appInfo.optString("appName");
            String iconUrl = appInfo.optString("appLogo");
            String url = iconUrl;

            int collection = appInfo.optInt("appCollection");

            //限时秒杀信息
            JSONObject secKillInfo = appInfo.optJSONObject("secKillInfo");
            // -1 means no price config; only the flash-sale branch replaces it.
            finalProductPriceId = -1;

            // A minimal AppItem carrying only the id and collection flag, built for the favourite
            // view.
            AppItem appItem = new AppItem();
            appItem.setId(detailId);
            appItem.setAppCollection(collection);

            collect.setAppItem(appItem);

            if(icon != null)
                CommonUtils.loadImage(getContext(), icon, url,R.drawable.icon_product_default);
            if(title != null)
                title.setText(""+name);

            appInfo.optString("priceLow");
            appInfo.optString("plusDeduction");

            JSONObject priceSystem = appInfo.optJSONObject("priceSystem");

            if(priceSystem != null) {
                String officePriceStr = priceSystem.optString("officialPrice");
                price.setText("¥" + CommonUtils.trimTrailingZeros(priceSystem.optString("plusPrice")));
                deduce.setText(" ¥" + CommonUtils.trimTrailingZeros(officePriceStr) + " ");
                deduce.getPaint().setFlags(deduce.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                contentView.findViewById(R.id.plus_tishi).setVisibility(VISIBLE);
            }

            // Flash-sale data overrides the price-system display: the struck-through official
            // price moves from deduce to officePrice, and the sale price replaces the plus price.
            if(secKillInfo != null) {
                String secPriceStr = secKillInfo.optString("secKillPriceShow");
                String officePriceStr = secKillInfo.optString("officialPriceShow");
                // optInt gives 0 when the key is missing; the listener forwards only positive ids,
                // so 0 and -1 both mean no config.
                finalProductPriceId = secKillInfo.optInt("productPriceId");
                deduce.setVisibility(View.GONE);
                officePrice.setVisibility(View.VISIBLE);
                officePrice.setText(" ¥" + CommonUtils.trimTrailingZeros(officePriceStr) + " ");
                officePrice.getPaint().setFlags(officePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                price.setText("¥" + CommonUtils.trimTrailingZeros(secPriceStr));
            }

        } else if(detailType==4) {
            JSONObject albumInfo = data.optJSONObject("albumInfo");
            if(albumInfo == null) {
                return;
            }
            String url = albumInfo.optString("albumCoverUrl");

            if(icon != null)
                CommonUtils.loadImage(getContext(), icon, url, R.drawable.icon_product_default);
            title.setText(""+albumInfo.optString("albumName"));

            // deduce was set to GONE above and now becomes INVISIBLE, so it takes its space again.
            price.setVisibility(View.INVISIBLE);
            deduce.setVisibility(View.INVISIBLE);

            finalProductPriceId = -1;

        } else if(detailType==2||detailType==3) {
            JSONObject appInfo = data.optJSONObject("appInfo");
            if(appInfo == null) {
                return;
            }
            String name = appInfo.optString("appName");
            String iconUrl = appInfo.optString("appLogo");
            String url = iconUrl;
            if(icon != null)
                CommonUtils.loadImage(getContext(), icon, url,R.drawable.icon_product_default);
            if(title != null)
                title.setText(""+name);

            finalProductPriceId = -1;
        } else {
            finalProductPriceId = -1;
        }

        // captured by the click listener below
        final int productPriceId = finalProductPriceId;

        // detailType is never reassigned, so it is effectively final and the anonymous class can
        // capture it. Types 2, 3 and any unknown type all fall through to AppDetailActivity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (detailType  == 1) {
                    intent.setClass(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", detailId);
                    // configId is added only for a positive id, which only a flash sale can
                    // supply.
                    if (productPriceId > 0){
                        intent.putExtra("configId", productPriceId);
                        LogUtils.error("HomeProductView", " finalProductPriceId "+productPriceId);
                    }
                } else if(detailType == 4){
                    intent.setClass(getContext(), AlbumDetailActivity.class);
                    intent.putExtra("id", detailId);
                }else {
                    intent.setClass(getContext(), AppDetailActivity.class);
                    intent.putExtra("id", detailId);
                }
                getContext().startActivity(intent);
            }
        });
    }
}
