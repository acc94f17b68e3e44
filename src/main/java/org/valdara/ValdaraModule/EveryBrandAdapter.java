/*
 * Builds a mixed list of brand content from AppCommonItem entries, where each item's TYPE field
 * also serves as its view type. getItemViewType returns that TYPE, and createHolder builds either
 * an OnePlusThreeView, a banner row sized to the screen width, or a title row. bindItem fills the
 * first two kinds from the item's datas list and gives title rows no binding. Banner rows collect
 * the image URLs of AdItem entries, load them with Glide and open the tapped ad through
 * CommonUtils.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.OnePlusThreeView;

public class EveryBrandAdapter extends RecyclerView.Adapter<EveryBrandAdapter.EveryBrandViewHolder>
{
    /**
     * Starts as null and is set only by the constructor; every method indexes it directly.
     */
    private List<AppCommonItem> items = null;
    private String tag = "EveryBrandAdapter";
    private Context context;
    public EveryBrandAdapter(Context context, List<AppCommonItem> items)
    {
        this.context = context;
        this.items = items;
    }
    @NonNull
    @Override
    public EveryBrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }
    public EveryBrandViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        View contentView = null;
        EveryBrandViewHolder holder = null;
        // 41: one-plus-three topic view, 11: banner, anything else: title row
        if(viewType == AppCommonItem.TYPE_BRAND_ONE_PLUS_THREE)
        {
            // Created in code instead of inflated, and given the topic_hot id so bindItem can find
            // it again inside the holder.
            OnePlusThreeView onePlusThreeView = new OnePlusThreeView(context);
            onePlusThreeView.setId(R.id.topic_hot);
            contentView = onePlusThreeView;
            holder = new EveryBrandViewHolder(contentView);
            return holder;
        }else if(viewType == AppCommonItem.TYPE_MALL_BANNER)
        {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_mall_banner,parent,false);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // Keeps a 375:165 aspect ratio: a screen 1080 pixels wide gives a height of
            // 1080*165/375 = 475 pixels, with integer division dropping the fraction.
            params.height = CommonUtils.getScreenWidth(context)*165/375;
            contentView.setLayoutParams(params);
            holder = new EveryBrandViewHolder(contentView);

        }
        else{
            contentView = LayoutInflater.from(context).inflate(R.layout.item_classify_title,parent,false);
            holder = new EveryBrandViewHolder(contentView);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EveryBrandViewHolder holder, final int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull EveryBrandViewHolder holder, final int position)
    {
        final AppCommonItem commonItem = items.get(position);
        // Branches on the item's TYPE, the same value getItemViewType returned, so the holder's
        // view matches the cast below.
        if(commonItem.TYPE == AppCommonItem.TYPE_BRAND_ONE_PLUS_THREE)
        {
            OnePlusThreeView onePlusThreeView = (OnePlusThreeView) holder.contentView.findViewById(R.id.topic_hot);
            // Only the first element of datas is used, and it is cast to JSONObject.
            if (commonItem.datas.size() > 0)
            {
                JSONObject object = (JSONObject) commonItem.datas.get(0);
                if (onePlusThreeView != null) {
                    onePlusThreeView.setDataWithIcon(object);
                }

            }
        }else if(commonItem.TYPE == AppCommonItem.TYPE_MALL_BANNER)
        {

            Banner banner = (Banner) holder.contentView.findViewById(R.id.banner);
            if(banner == null)
            {
                return;
            }
            if(commonItem.datas == null)
            {
                return;
            }

            // The banner is configured and started again on every bind, including when a recycled
            // holder is bound again.
            banner.setDelayTime(3500);
            banner.isAutoPlay(true);
            banner.setIndicatorGravity(6);
            banner.setImageLoader(new ImageLoader() {

                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // Each path is cast to String, so setImages must receive URL strings, which
                    // the loop below supplies.
                    Glide.with(context).load((String)path).into(imageView);
                }
            });
            ArrayList<String> imagePaths = new ArrayList<String>();
            final ArrayList<AdItem> adItems = new ArrayList<AdItem>();
            // Entries that are not AdItem are skipped, which keeps imagePaths and adItems the same
            // length and in the same order.
            for (Object obj : commonItem.datas) {
                if (obj instanceof AdItem) {
                    AdItem item = (AdItem) obj;
                    if (item == null) {
                        continue;
                    }
                    imagePaths.add(item.getBannerUrl());
                    adItems.add(item);
                }
            }

            banner.setImages(imagePaths);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(final int position) {
                    // The banner position indexes adItems, which lines up with the image list.
                    AdItem item = adItems.get(position);
                    if(item == null)
                    {
                        return;
                    }
                    // Opening the ad is handed to CommonUtils.openAdItem with the adapter's
                    // context.
                    CommonUtils.openAdItem(item,context);
                }
            });
            banner.start();
        }
    }
    @Override
    public int getItemViewType(int position) {
        return items.get(position).TYPE;
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    /**
     * Holds only the row root; bindItem looks up child views by id on each bind.
     */
    class EveryBrandViewHolder extends RecyclerView.ViewHolder
    {
        private View contentView;
        public EveryBrandViewHolder(View itemView)
        {
            super(itemView);
            contentView = itemView;
        }
    }
}
