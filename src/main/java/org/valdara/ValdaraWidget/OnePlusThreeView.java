/*
 * Inflates a layout of one large cover image with up to three product tiles and fills it from a
 * JSON topic object. bindData reads the topic fields. It picks how the product panel over the
 * cover looks from topicDataType, wires the "get more" link by topicDataType and the cover by
 * contentType, then fills the tiles from "list". setDataWithIcon fills a brand header first and
 * then calls bindData with showIcon true, so the title text and the more link keep their header
 * state. Values the click listeners need are copied into final locals when data is bound.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyMallActivity;
import org.valdara.ValdaraUI.ValdaraActivity.EverydayBrandActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SecondKillActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SpecialColumnActivity;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 *
 * 一大图 加 三个相同topic数据view
 */
public class OnePlusThreeView extends RelativeLayout {
    /**
     * Holds the inflated layout, which is attached to this view; every later findViewById searches
     * it, so initView must run before any bind call.
     */
    private View rootView;

    public OnePlusThreeView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Passing this as the parent attaches the inflated children directly to this RelativeLayout.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_one_plus_three, this);
    }

    /**
     * Brand variant: when brandInfo is present, the logo is shown as a circle and the title shows
     * the brand name; with no brandInfo the header views are left untouched.
     */
    public void setDataWithIcon(JSONObject object) {
        JSONObject brandInfo = object.optJSONObject("brandInfo");
        ImageView logo = rootView.findViewById(R.id.logo);
        TextView title = rootView.findViewById(R.id.title);
        TextView getMore = rootView.findViewById(R.id.get_more);

        if(brandInfo != null){
            String brandName = brandInfo.optString("brandName");
            String brandLogo = brandInfo.optString("brandLogo");
            logo.setVisibility(View.VISIBLE);
            CommonUtils.loadCircleImage(getContext(),logo,brandLogo);
            title.setText(brandName);
        }
        // Hidden unconditionally, and bindData with showIcon true never sets its click listener.
        getMore.setVisibility(View.GONE);

        bindData(object,true);
    }

    /**
     * Rebinds every part of the view from one topic object, so a recycled instance shows the new
     * topic. showIcon true means the header belongs to setDataWithIcon: the title is not
     * overwritten and the more link gets no listener.
     */
    public void bindData(final JSONObject object ,boolean showIcon) {
        // A null topic leaves the view exactly as it was, with no views reset.
        if (object == null) {
            return;
        }

        int topicId, columnId;
        int contentType, contentId;
        int configId;
        final int topicDataType;

        final JSONObject categoryInfo;

        TextView title = rootView.findViewById(R.id.title);
        String strTitle = object.optString("title");

        String coverIamge = object.optString("coverImage");
        String coverText = object.optString("coverText");

        JSONObject coverAppInfo = object.optJSONObject("coverAppInfo");

        String subtitle = object.optString("subTitle");

        TextView subtitleView = rootView.findViewById(R.id.subtitle);
        // The subtitle view is optional in the layout; the empty-string prefix turns a value into
        // text.
        if(subtitleView != null){
            subtitleView.setText(""+subtitle);
        }
        topicId = object.optInt("id");
        columnId = object.optInt("columnId");

        contentId = object.optInt("storeApplicationId");
        contentType = object.optInt("contentType");
        contentId = object.optInt("contentId");
        topicDataType = object.optInt("topicDataType");

        // The seckill strip starts hidden and only the topicDataType 5 branch shows it again, so a
        // reused view does not keep a stale countdown.
        rootView.findViewById(R.id.seckill_ly).setVisibility(View.GONE);

        // With showIcon true the brand name set earlier stays in the title.
        if (title != null && !showIcon) {
            title.setText(""+strTitle);
            title.getPaint().setFakeBoldText(true);
        }

        // Type 3 with cover app data shows the product panel in white text with a "PLUS" deduction
        // line. If priceSystem exists, that line is reused as a struck-through official price
        // instead.
        if (coverAppInfo != null && topicDataType == 3) {
            rootView.findViewById(R.id.product_info).setVisibility(View.VISIBLE);
            String appLogo = coverAppInfo.optString("appLogo");

            ImageView imageView = rootView.findViewById(R.id.product_logo);
            CommonUtils.loadImage(getContext(), imageView, appLogo, 0);
            TextView productName = rootView.findViewById(R.id.product_name);
            TextView productDesc = rootView.findViewById(R.id.product_desc);
            TextView productPrice = rootView.findViewById(R.id.product_price);
            TextView plusDeduction = rootView.findViewById(R.id.product_deduce);
            TextView officePrice = rootView.findViewById(R.id.office_price);
            // The separate official-price view is used only by the seckill branch, so it is hidden
            // here.
            officePrice.setVisibility(View.GONE);

            productName.setMaxLines(2);//精选二行

            String appName = coverAppInfo.optString("appName");
            String kernelIntroduce = coverAppInfo.optString("kernelIntroduce");
            String priceLow = coverAppInfo.optString("priceLow");
            int plusDeduction_ = coverAppInfo.optInt("plusDeduction");

            productName.setText(""+appName);
            productName.setTextColor(Color.parseColor("#FFFFFF"));
            productName.setVisibility(View.VISIBLE);
            productDesc.setText(""+kernelIntroduce);
            productDesc.setTextColor(Color.parseColor("#FFE0AF"));
            productDesc.setVisibility(View.VISIBLE);

            productPrice.setText("¥"+priceLow);
            productPrice.setTextColor(Color.parseColor("#FFFFFF"));
            productPrice.setVisibility(View.VISIBLE);

            plusDeduction.setText("PLUS抵"+plusDeduction_+"元");
            // Clears any strike-through left from an earlier bind before plain deduction text is
            // shown.
            plusDeduction.setPaintFlags(plusDeduction.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            plusDeduction.setVisibility(View.VISIBLE);

            JSONObject priceSystem = coverAppInfo.optJSONObject("priceSystem");
            TextView plusTishi = rootView.findViewById(R.id.plus_tishi);
            plusTishi.setVisibility(View.GONE);
            // Example: plusPrice "99.00" and officialPrice "129.50" become the main price and the
            // struck-through old price, each passed through trimTrailingZeros.
            if (priceSystem != null) {
                String plusPrice = priceSystem.optString("plusPrice");
                String officialPrice = priceSystem.optString("officialPrice");
                productPrice.setText("¥" + CommonUtils.trimTrailingZeros(plusPrice));
                plusDeduction.setText(" ¥" + CommonUtils.trimTrailingZeros(officialPrice) + " ");
                // The strike-through is added to the existing flag set of this paint.
                plusDeduction.setPaintFlags(plusDeduction.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                plusTishi.setVisibility(View.VISIBLE);
                plusTishi.setTextColor(Color.parseColor("#E34615"));
            }
            // -1 keeps configId out of the cover intent, because that extra is only added when it
            // is positive.
            configId = -1;

        } else if (coverAppInfo != null && topicDataType == 5) {
            // Seckill branch: the topic's own secKillInfo drives the countdown and session label,
            // while the app's secKillInfo supplies the prices.
            JSONObject secKillInfo = object.optJSONObject("secKillInfo");
            JSONObject appSeckillInfo = coverAppInfo.optJSONObject("secKillInfo");

            // The cover then opens the app's own id rather than the topic's contentId.
            contentId = coverAppInfo.optInt("id");

            rootView.findViewById(R.id.seckill_ly).setVisibility(View.VISIBLE);

            CountdownView countdownView = rootView.findViewById(R.id.countdown);

            // Status 1 or 2 counts down to the end time; any other status counts down to the
            // start. Example: begin is 60000 ms from now with status 0, so the countdown starts at
            // 60000.
            if (countdownView != null && secKillInfo != null) {
                long current = System.currentTimeMillis();
                int status = secKillInfo.optInt("status");
                long end = secKillInfo.optLong("endTimestamp");
                long begin = secKillInfo.optLong("beginTimestamp");
                if (status == 1 || status == 2) {
                    countdownView.start(end - current);
                } else {
                    countdownView.start(begin - current);
                }
            }

            // With no secKillInfo the empty string is split, which yields one empty element, so
            // the label still gets the suffix.
            String sessionNameString = secKillInfo != null ? secKillInfo.optString("sessionName") : "";
            String[] sessionNames = sessionNameString.split(":");
            // Example: sessionName "10:00" gives "10", shown with the hour-session suffix.
            if (sessionNames != null && sessionNames.length > 0) {
                ((TextView) rootView.findViewById(R.id.session)).setText(sessionNames[0]+"点场");
            }

            rootView.findViewById(R.id.product_info).setVisibility(View.VISIBLE);

            String appLogo = coverAppInfo.optString("appLogo");

            ImageView imageView = rootView.findViewById(R.id.product_logo);
            CommonUtils.loadImage(getContext(), imageView, appLogo, 0);
            TextView productName = rootView.findViewById(R.id.product_name);
            TextView productDesc = rootView.findViewById(R.id.product_desc);
            TextView productPrice = rootView.findViewById(R.id.product_price);
            TextView plusDeduction = rootView.findViewById(R.id.product_deduce);
            TextView officePrice = rootView.findViewById(R.id.office_price);

            String appName = coverAppInfo.optString("appName");
            String kernelIntroduce = coverAppInfo.optString("kernelIntroduce");

            productName.setMaxLines(2);//精选二行

            productName.setText(""+appName);
            productDesc.setText(""+kernelIntroduce);
            productName.setTextColor(Color.parseColor("#333333"));
            productDesc.setTextColor(Color.parseColor("#666666"));

            // Seckill prices replace the deduction line. The old official price moves to the
            // officePrice view, struck through, and productPriceId becomes the configId for the
            // goods page.
            if (appSeckillInfo != null) {
                String seckPrice = appSeckillInfo.optString("secKillPriceShow");
                String officialPriceShow = appSeckillInfo.optString("officialPriceShow");
                configId = appSeckillInfo.optInt("productPriceId");
                String productModel = appSeckillInfo.optString("productModel");

                productName.setText(appName + " " + productModel);
                productPrice.setText("¥" + CommonUtils.trimTrailingZeros(seckPrice));
                productPrice.setTextColor(Color.parseColor("#E34615"));
                // Without appSeckillInfo the deduction and price views keep whatever an earlier
                // bind left there.
                plusDeduction.setVisibility(View.GONE);
                
                officePrice.setVisibility(View.VISIBLE);
                officePrice.setText(officialPriceShow);
                officePrice.setPaintFlags(officePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                configId = -1;
            }
            // Forces the cover click to open GoodsDetailActivity, whatever contentType the topic
            // carried.
            contentType = 1;

        } else {
            // Any other type, or either product type without coverAppInfo, hides the panel.
            rootView.findViewById(R.id.product_info).setVisibility(View.GONE);
            configId = -1;
        }

        categoryInfo = object.optJSONObject("categoryInfo");

        TextView get_more = rootView.findViewById(R.id.get_more);
        // The listener is set only in non-icon mode. It branches on topicDataType: 4 opens the
        // category mall when categoryInfo exists, 3, 2 and 5 open their list screens with a fixed
        // title, and other values do nothing.
        if (get_more != null && !showIcon) {
            get_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicDataType == 4 && categoryInfo != null) {
                        // The category fields are copied into an AppClassifyItem passed as the
                        // "classifyItem" extra.
                        AppClassifyItem item = new AppClassifyItem();
                        item.setId(categoryInfo.optInt("id"));
                        item.setClassifyKey(categoryInfo.optString("classifyKey"));
                        item.setClassifyName(categoryInfo.optString("classifyName"));
                        item.setIconUrl(categoryInfo.optString("iconUrl"));
                        Intent intent = new Intent(getContext(), ClassifyMallActivity.class);
                        intent.putExtra("classifyItem", item);
                        getContext().startActivity(intent);
                    } else if (topicDataType == 3) {
                        Intent intent = new Intent(getContext(), SpecialColumnActivity.class);
                        intent.putExtra("title", "热销爆品");
                        getContext().startActivity(intent);
                    } else if (topicDataType == 2) {
                        Intent intent = new Intent(getContext(), EverydayBrandActivity.class);
                        intent.putExtra("title", "每日大牌");
                        getContext().startActivity(intent);
                    } else if(topicDataType == 5){
                        Intent intent = new Intent(getContext(), SecondKillActivity.class);
                        intent.putExtra("title", "神店秒杀");
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        ImageView cover = rootView.findViewById(R.id.cover);
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();

        // Height is 165/375 of the screen width minus 16 dp. Example: 1080 px wide at density 3
        // gives (1080-48)*165/375 = 454 after integer division.
        layoutParams.height = (CommonUtils.getScreenWidth(getContext()) -  CommonUtils.dpToPx(getContext(),16.0F))*165/375;
        cover.setLayoutParams(layoutParams);

        if (coverIamge != null) {
            CommonUtils.loadImage(getContext(), cover, coverIamge, 0);
        }
        // The listener captures these finals, so it uses the values resolved by the branches above
        // at bind time.
        final int finalContentType = contentType;
        final int finalConfigId = configId;
        final int finalContentId = contentId;
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // contentType 1 opens goods, 4 an album, and 2 or 3 app details. Any other value
                // returns before startActivity, so the cover click does nothing.
                if (finalContentType == 1) {
                    intent.setClass(getContext(), GoodsDetailActivity.class);
                    if(finalConfigId > 0){
                        intent.putExtra("configId", finalConfigId);
                    }

                } else if (finalContentType == 4) {
                    intent.setClass(getContext(), AlbumDetailActivity.class);
                } else if (finalContentType == 2 || finalContentType == 3) {
                    intent.setClass(getContext(), AppDetailActivity.class);
                } else {
                    return;
                }
                // Every opened screen receives the content id under the "id" key.
                intent.putExtra("id", finalContentId);
                getContext().startActivity(intent);
            }
        });

        TextView coverTextView = rootView.findViewById(R.id.cover_text);
        if(coverTextView != null)
        {
            // INVISIBLE rather than GONE keeps the label's space in the layout when the text is
            // empty.
            if (TextUtils.isEmpty(coverText)) {
                coverTextView.setVisibility(INVISIBLE);
            } else {
                coverTextView.setVisibility(VISIBLE);
                coverTextView.setText(""+coverText);
            }
        }

        JSONArray list = object.optJSONArray("list");
        // With no list the three tiles keep their earlier state; only a present list resets them.
        if (list == null) {
            return;
        }
        HomeProductView product1 = rootView.findViewById(R.id.product1);
        HomeProductView product2 = rootView.findViewById(R.id.product2);
        HomeProductView product3 = rootView.findViewById(R.id.product3);

        // All three tiles start INVISIBLE, so those left without data keep their space.
        product1.setVisibility(View.INVISIBLE);
        product2.setVisibility(View.INVISIBLE);
        product3.setVisibility(View.INVISIBLE);

        HomeProductView[] products = {product1, product2, product3};

        // Only the first three entries are used. Non-object entries are skipped and leave their
        // tile invisible; for example, a list of two objects fills the first two tiles.
        for (int i = 0; i < list.length(); i++) {
            if (i < products.length) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) continue;
                HomeProductView product = products[i];
                product.setVisibility(View.VISIBLE);
                product.setData(item);
                // The topic type is passed to each tile after its data is set.
                product.setTopicType(topicDataType);
            }
        }
    }
}
