/*
 * Renders one product card by inflating a single layout into itself and then filling its icon,
 * title and price views from one of four sources: an AppItem model, a seckill JSON entry, a
 * group-buy JSON entry, or a typed JSON entry whose detailType picks an app, album or plain-app
 * layout. Each binder looks up child views by id under rootView, writes text and images through
 * CommonUtils, and then installs a new click listener on the card that starts a detail activity
 * with an "id" extra and, when known, a "configId" extra. The constructors run initView first, so
 * rootView is set before any binder is called. A binder only writes the views it handles, so any
 * view it skips keeps what an earlier bind on the same instance wrote.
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

public class PintuanItemView extends RelativeLayout {
    /**
     * Holds the result of inflate with this view as the parent; with a non-null parent,
     * LayoutInflater attaches the layout and returns that parent, so lookups here search this
     * card's own children.
     */
    private View rootView;
    public PintuanItemView(Context context) {
        super(context);
        initView(context);
    }

    public PintuanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PintuanItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PintuanItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called by every constructor; passing this as the root attaches the inflated children
     * directly to the card instead of wrapping them in another layer.
     */
    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.item_pintuan_view, this);
    }

    /**
     * A null item returns before any view or listener is touched, so the card keeps its previous
     * content and click target.
     */
    public void setData(AppItem appItem){
        if(appItem == null){
            return;
        }
        ImageView iconView = rootView.findViewById(R.id.icon);
        TextView priceView = rootView.findViewById(R.id.price);
        TextView step1View = rootView.findViewById(R.id.step1);
        TextView titleView = rootView.findViewById(R.id.title);
        TextView officePriceView = rootView.findViewById(R.id.office_price);
        String icon = appItem.getAppLogo();
        // The default product drawable is passed as the fallback image for the logo.
        CommonUtils.loadImage(getContext(), iconView, icon, R.drawable.icon_product_default);

        // String concatenation turns a null app name into the text "null" instead of throwing.
        titleView.setText(""+appItem.getAppName());
        // The group-price block runs only with ptInfo present; without it, the step, price and
        // official-price views keep whatever they showed before.
        if(appItem.getPtInfo() != null){
            int number3 = appItem.getPtInfo().getNumber3();
            String price3Show = appItem.getPtInfo().getPrice3Show();
            String officialPriceShow = appItem.getPtInfo().getOfficialPriceShow();
            // The number3 tier supplies the group size, e.g. number3 = 5 renders "5" followed by
            // the group label.
            step1View.setText(number3+"人团");
            // The shown price is run through CommonUtils.trimTrailingZeros before the yuan sign is
            // prefixed; the official price below gets the same treatment after its label.
            priceView.setText("¥"+CommonUtils.trimTrailingZeros(price3Show));
            officePriceView.setText("单买价 ¥"+CommonUtils.trimTrailingZeros(officialPriceShow));
            officePriceView.setVisibility(VISIBLE);
        }


        // Each bind replaces the card's listener. The callback keeps a reference to appItem and
        // reads productCode and ptInfo when tapped, not when bound.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A non-empty product code routes to the goods page, where configId is added only
                // if ptInfo exists; an empty or null code routes to the app page with just the id.
                if (!TextUtils.isEmpty(appItem.getProductCode())) {
                    intent.setClass(getContext(), GoodsDetailActivity.class);
                    if(appItem.getPtInfo()!= null) {
                        intent.putExtra("configId", appItem.getPtInfo().getPtProductId());
                    }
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
     * Binds a seckill entry. optString returns "" and optInt returns 0 for a missing key, so
     * absent fields show as empty text instead of failing.
     */
    public void setSkillData(JSONObject itemObj){
        if(rootView != null && itemObj!= null){
            String icon =itemObj.optString("appLogo");
            String title = itemObj.optString("appName");
            ImageView iconView = rootView.findViewById(R.id.icon);
            if(iconView != null){
                CommonUtils.loadImage(getContext(), iconView, icon, R.drawable.icon_product_default);
            }
            TextView titleView = rootView.findViewById(R.id.title);
            if(titleView != null){
                titleView.setText(""+title);
            }
            TextView priceView = rootView.findViewById(R.id.price);
            TextView officePriceView = rootView.findViewById(R.id.office_price);
            // Without a secKillInfo object, the prices and the click listener are left as they
            // were.
            JSONObject secKillInfo = itemObj.optJSONObject("secKillInfo");
            if(secKillInfo != null){
                String secKillPriceShow = secKillInfo.optString("secKillPriceShow");
                String officialPriceShow = secKillInfo.optString("officialPriceShow");

                priceView.setText("¥"+secKillPriceShow);
                officePriceView.setText("¥"+officialPriceShow);
                // The strike-through stays on this TextView for later binds of the same card.
                officePriceView.getPaint().setFlags(officePriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Both ids come from secKillInfo; a missing key yields 0, and the tap then sends
                // id 0 and configId 0.
                int appId = secKillInfo.optInt("appId");
                int productPriceId = secKillInfo.optInt("productPriceId");

                // The listener captures the ids read at bind time, so later changes to itemObj do
                // not affect the tap.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                        intent.putExtra("id", appId);
                        intent.putExtra("configId", productPriceId);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Binds a group-buy entry: the id comes from the top-level object, while the price-config id
     * and tier data come from the nested ptInfo.
     */
    public void setPtData(JSONObject itemObj){
        if(rootView != null && itemObj!= null){
            int id = itemObj.optInt("id");
            String icon =itemObj.optString("appLogo");
            String title = itemObj.optString("appName");
            ImageView iconView = rootView.findViewById(R.id.icon);
            if(iconView != null){
                CommonUtils.loadImage(getContext(), iconView, icon, R.drawable.icon_product_default);
            }
            TextView titleView = rootView.findViewById(R.id.title);
            if(titleView != null){
                titleView.setText(""+title);
            }
            TextView priceView = rootView.findViewById(R.id.price);
            TextView officePriceView = rootView.findViewById(R.id.office_price);
            JSONObject ptInfo = itemObj.optJSONObject("ptInfo");
            // With no ptInfo, the prices and the listener from any earlier bind stay in place.
            if(ptInfo != null){
                String officialPriceShow = ptInfo.optString("officialPriceShow");

                officePriceView.setText("单买价¥"+officialPriceShow);
                // Group size and price share one text view, e.g. number1 = 3 and price1Show "29.9"
                // render "3", the group label, then "¥29.9".
                priceView.setText(ptInfo.optInt("number1")+"人团"+"¥"+ptInfo.optString("price1Show"));

                int productPriceId = ptInfo.optInt("productPriceId");

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("configId", productPriceId);
                        getContext().startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * Dispatches on detailType. Type 1 is an app with an optional seckill price, 4 is an album,
     * and 2 or 3 is an app without price. Any other value fills nothing but still installs a
     * listener that opens the app page.
     */
    public void setData(org.json.JSONObject itemObj){
        if(rootView != null && itemObj!= null){
            LogUtils.error("producetview", "data "+itemObj);
            int detailType = itemObj.optInt("detailType");
            int finalDetailId= itemObj.optInt("detailId");
            ImageView iconView = rootView.findViewById(R.id.icon);
            TextView priceView = rootView.findViewById(R.id.price);
            TextView titleView = rootView.findViewById(R.id.title);
            TextView officePriceView = rootView.findViewById(R.id.office_price);
            // -1 marks that no seckill config was found. The tap adds configId only when the value
            // is above 0, so a missing key (optInt gives 0) also leaves it out.
            int productPriceId=-1;
            // Both price views are hidden before branching so a reused card does not show stale
            // prices; each branch then reveals only what it fills.
            priceView.setVisibility(INVISIBLE);
            officePriceView.setVisibility(GONE);
            org.valdara.ValdaraWidget.FavorImageView collectView = rootView.findViewById(R.id.collect);

            if(detailType ==  1){
                JSONObject appInfo = itemObj.optJSONObject("appInfo");
                // Returning here skips the listener setup, so a card whose entry lacks appInfo
                // keeps its previous click target.
                if(appInfo == null){
                    return;
                }
                priceView.setVisibility(VISIBLE);
                String title = appInfo.optString("appName");
                String icon =appInfo.optString("appLogo");
                int appCollection =appInfo.optInt("appCollection");
                JSONObject secKillInfo = appInfo.optJSONObject("secKillInfo");
                // A bare AppItem carrying only the id and the collection flag is enough for the
                // favourite view to show and toggle its state.
                AppItem appItem = new AppItem();
                appItem.setId(finalDetailId);
                appItem.setAppCollection(appCollection);
                collectView.setAppItem(appItem);
                if(iconView != null){
                    CommonUtils.loadImage(getContext(), iconView, icon, R.drawable.icon_product_default);
                }

                if(titleView != null){
                    titleView.setText(""+title);
                }
                String priceLow =appInfo.optString("priceLow");
                String userDeduction =appInfo.optString("plusDeduction");
                if(priceView != null){
                    // priceLow is the default shown price; a seckill entry below overwrites it
                    // with the seckill price.
                    priceView.setText("¥"+priceLow);
                }
                if(secKillInfo != null){
                    String secKillPriceShow = secKillInfo.optString("secKillPriceShow");
                    String officialPriceShow = secKillInfo.optString("officialPriceShow");
                    productPriceId = secKillInfo.optInt("productPriceId");
                    officePriceView.setVisibility(VISIBLE);
                    // The spaces pad the official price so the strike-through line extends
                    // slightly past the digits.
                    officePriceView.setText(" "+officialPriceShow+" ");
                    officePriceView.getPaint().setFlags(officePriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    priceView.setText("¥"+secKillPriceShow);

                }
            }else if(detailType ==  4){
                JSONObject albumInfo = itemObj.optJSONObject("albumInfo");
                if(albumInfo == null){
                    return;
                }
                String title = albumInfo.optString("albumName");
                String icon =albumInfo.optString("albumCoverUrl");
                if(iconView != null){
                    CommonUtils.loadImage(getContext(), iconView, icon, R.drawable.icon_product_default);
                }

                titleView.setText(""+title);

                priceView.setVisibility(INVISIBLE);
            }else if(detailType ==  2 || detailType ==  3){
                JSONObject appInfo = itemObj.optJSONObject("appInfo");
                if(appInfo == null){
                    return;
                }
                String title = appInfo.optString("appName");
                String icon =appInfo.optString("appLogo");
                if(iconView != null){
                    CommonUtils.loadImage(getContext(), iconView, icon, R.drawable.icon_product_default);
                }

                if(titleView != null){
                    titleView.setText(""+title);
                }
            }


            // productPriceId is reassigned above and so cannot be captured by the anonymous
            // listener; copying both values into new locals makes them effectively final.
            int finalDetailType = detailType;
            int finalProductPriceId = productPriceId;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Example: type 1 with a seckill productPriceId of 88 opens the goods page
                    // with configId 88; type 1 without seckill keeps -1 and sends only the id.
                    if (finalDetailType == 1 ) {
                        intent.setClass(getContext(), GoodsDetailActivity.class);
                        intent.putExtra("id", finalDetailId);
                        if(finalProductPriceId > 0){
                            intent.putExtra("configId", finalProductPriceId);
                            LogUtils.error("HomeProductView"," finalProductPriceId "+finalProductPriceId);
                        }
                    }else if(finalDetailType ==4){
                        intent.setClass(getContext(), AlbumDetailActivity.class);
                        intent.putExtra("id", finalDetailId);
                    } else {
                        intent.setClass(getContext(), AppDetailActivity.class);
                        intent.putExtra("id", finalDetailId);
                    }
                    getContext().startActivity(intent);

                }
            });
        }
    }
}
