/*
 * Renders a block with a heading, one large detail area and up to four thumbnails, bound from a
 * JSON object whose list holds product, album or app records. Tapping a thumbnail shows its record
 * in the detail area; the record at selectedIndex, initially 0, is shown when the list is bound.
 * The detail image's tap opens a goods, album or app screen depending on the shown record's type.
 * The refresh text posts the integer 11 on the default EventBus and leaves the response to
 * subscribers.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class OnePlusFourView extends RelativeLayout {
    private View rootView;
    private JSONObject data;
    private int selectedIndex = 0;
    private int lastDetailId = -1;

    public OnePlusFourView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only the Context constructor exists, so this view is built in code rather than inflated from
     * XML.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_one_plus_four, this);
        TextView refresh = (TextView)rootView.findViewById(R.id.refresh);
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(11);
            }
        });
    }

    /**
     * The local names are swapped relative to the ids: subView is the R.id.title view and receives
     * title in bold, while titleView is R.id.subtitle and receives subTitle.
     */
    public void setData(JSONObject data) {
        this.data = data;
        String title = data.optString("title");
        data.optJSONArray("list");
        String subtitle = data.optString("subTitle");

        TextView subView = (TextView) rootView.findViewById(R.id.title);
        TextView titleView = (TextView) rootView.findViewById(R.id.subtitle);
        if(titleView != null) {
            titleView .setText(""+subtitle);
        }

        if(subView != null) {
            subView.setText(""+title);
            subView.getPaint().setFakeBoldText(true);
        }

        bindList(rootView, data);
    }

    /**
     * Hides all four thumbnails first, so slots without a usable item stay hidden when the view is
     * rebound, then fills slot i from list item i. Example: a list of 6 fills image2 to image5
     * from items 0 to 3, and items 4 and 5 get no thumbnail but still pass through the selection
     * check.
     */
    private void bindList(View v, JSONObject data) {
        if(v == null || data == null) {
            return;
        }

        ImageView image2 = (ImageView)v.findViewById(R.id.image2);
        ImageView image3 = (ImageView)v.findViewById(R.id.image3);
        ImageView image4 = (ImageView)v.findViewById(R.id.image4);
        ImageView image5 = (ImageView)v.findViewById(R.id.image5);

        image2.setVisibility(View.INVISIBLE);
        image3.setVisibility(View.INVISIBLE);
        image4.setVisibility(View.INVISIBLE);
        image5.setVisibility(View.INVISIBLE);

        JSONArray list = data.optJSONArray("list");
        if(list == null) {
            return;
        }

        ImageView[] imgs = {image2, image3, image4, image5};

        for(int i=0; i<list.length(); i++) {
            final JSONObject item = list.optJSONObject(i);

            // A null item, or one without appInfo, skips its slot, leaving it hidden; if it sits
            // at selectedIndex, nothing is shown in the detail area for it.
            if(item == null) {
                continue;
            }

            lastDetailId = item.optInt("detailId");

            JSONObject appInfo = item.optJSONObject("appInfo");
            if(appInfo == null) {
                continue;
            }
            String productShowImage = appInfo.optString("productShowImage");
            String url = appInfo.optString("appLogo");

            // productShowImage is preferred over appLogo whenever it is non-empty.
            if (!TextUtils.isEmpty(productShowImage))
                url = productShowImage;

            // An item with neither image keeps its thumbnail hidden and gets no click listener,
            // but it can still be the initial detail.
            if(!TextUtils.isEmpty(url)) {
                if(i >= imgs.length) {
                    continue;
                }
                CommonUtils.loadImage(getContext(), imgs[i], url,0);
                imgs[i].setVisibility(View.VISIBLE);
                // item is declared inside the loop, so each listener captures its own record.
                imgs[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetail(item);
                    }
                });
            }

            if(selectedIndex == i) {
                showDetail(item);
            }
        }
    }

    /**
     * Fills the large image, title, description and prices for one record and retargets the detail
     * image's tap. Title and description are replaced only when the new values are non-empty, so
     * switching to a record without them keeps the earlier text. Price views are hidden first and
     * shown again only for type 1.
     */
    private void showDetail(final JSONObject data) {
        ImageView detailView = (ImageView)rootView.findViewById(R.id.image1);
        TextView title = (TextView)rootView.findViewById(R.id.detail_title);
        TextView desc = (TextView)rootView.findViewById(R.id.desc);
        TextView price = (TextView)rootView.findViewById(R.id.price);
        TextView deduce = (TextView)rootView.findViewById(R.id.deduce);
        FavorImageView collect = (FavorImageView)rootView.findViewById(R.id.collect);

        final int detailType = data.optInt("detailType");
        final int detailId = data.optInt("detailId");

        price.setVisibility(GONE);
        deduce.setVisibility(GONE);

        if(detailType  == 1) {
            JSONObject appInfo = data.optJSONObject("appInfo");
            // A missing appInfo returns before the click listener is replaced, so the detail image
            // keeps opening the earlier record.
            if(appInfo == null) {
                return;
            }
            String productShowImage = appInfo.optString("productShowImage");
            String iconUrl = appInfo.optString("appLogo");
            String url = iconUrl;
            if(!TextUtils.isEmpty(productShowImage))
                url = productShowImage;

            CommonUtils.loadImage(getContext(), detailView, url,0);
            String detailName = appInfo.optString("appName");
            String detailDesc = appInfo.optString("kernelIntroduce");
            if(title != null && !TextUtils.isEmpty(detailName))
                title.setText(detailName);
            if(desc != null && !TextUtils.isEmpty(detailDesc))
                desc.setText(detailDesc);

            // Both price views are shown even without a price system; they then keep their earlier
            // text.
            price.setVisibility(View.VISIBLE);
            deduce.setVisibility(View.VISIBLE);

            JSONObject priceSystem = appInfo.optJSONObject("priceSystem");
            if(priceSystem != null) {
                String officePriceStr = priceSystem.optString("officialPrice");
                price.setText("¥"+CommonUtils.trimTrailingZeros(priceSystem.optString("plusPrice")));
                deduce.setText(" ¥"+ CommonUtils.trimTrailingZeros(officePriceStr)+" ");
                deduce.getPaint().setFlags(deduce.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            int collection = appInfo.optInt("appCollection");
            AppItem appItem = new AppItem();
            appItem.setId(detailId);
            appItem.setAppCollection(collection);
            collect.setAppItem(appItem);
        } else if(detailType == 4) {
        } else if(detailType == 2 || detailType == 3) {
            // Binds the same fields as type 1 apart from the prices, which stay hidden.
            JSONObject appInfo = data.optJSONObject("appInfo");
            if(appInfo == null) {
                return;
            }

            int collection = appInfo.optInt("appCollection");
            AppItem appItem = new AppItem();
            appItem.setId(detailId);
            appItem.setAppCollection(collection);
            collect.setAppItem(appItem);

            String productShowImage = appInfo.optString("productShowImage");
            String iconUrl = appInfo.optString("appLogo");
            String url = iconUrl;
            if(!TextUtils.isEmpty(productShowImage))
                url = productShowImage;
            CommonUtils.loadImage(getContext(), detailView, url,0);
            String detailName = appInfo.optString("appName");
            String detailDesc = appInfo.optString("kernelIntroduce");
            if(title != null && !TextUtils.isEmpty(detailName))
                title.setText(detailName);
            if(desc != null && !TextUtils.isEmpty(detailDesc))
                desc.setText(detailDesc);
        }

        // Type 4 changes no image or text in the branches above; the tap target is still updated:
        // 4 opens the album screen, and anything other than 1 or 4 opens the app screen.
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (detailType  == 1) {
                    intent.setClass(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", detailId);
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
