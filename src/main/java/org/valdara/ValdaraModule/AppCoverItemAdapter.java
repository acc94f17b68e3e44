/*
 * Shows an item's cover pictures as a list whose cell layout comes from an integer display type: 1
 * to 3 are image layouts and 4 is a single video player. The constructor sets the type, but
 * getItemViewType switches it to 4 for good once the first picture's store application id is -1,
 * and getItemCount then reports one cell. RecyclerView asks for the view type before binding, so
 * bindCover's switch sees the same value. Image cells forward taps to an optional
 * CoverClickListener.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUtils.CommonUtils;

public class AppCoverItemAdapter extends RecyclerView.Adapter{
    private String tag = "AppCoverItemAdapter";
    private Context context;
    /**
     * Replaced in the constructor by the caller's list, which is kept by reference.
     */
    private List<AppItem.AppDetailPictures> pictures = new ArrayList<>();
    private int displayType;
    private CoverClickListener listener;

    public AppCoverItemAdapter(Context context, @NonNull List<AppItem.AppDetailPictures> urls, int layoutType){
        this.context = context;
        this.pictures = urls;
        // Starts as the caller's layout type, but getItemViewType may overwrite it with 4.
        displayType = layoutType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CoverViewHolder holder = createHolder(parent, viewType);
        return holder;
    }

    /**
     * Maps view types 1 to 4 onto their layouts; any other value yields no holder.
     */
    public CoverViewHolder createHolder(ViewGroup parent, int viewType){
        if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_cover, parent, false);
            return new CoverViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_search_cover, parent, false);
            return new CoverViewHolder(view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_search_cover, parent, false);
            return new CoverViewHolder(view);
        } else if(viewType == 4){
            View view = LayoutInflater.from(context).inflate(R.layout.item_goods_banner_video, parent, false);
            return new CoverViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindCover((CoverViewHolder) holder, position);
    }

    public void bindCover(CoverViewHolder holder, final int position){
        // A null picture returns before any view is touched, so the holder keeps whatever an
        // earlier bind left in it.
        if(null == pictures.get(position)) {
            return;
        }
        switch (displayType) {
            case 1:
                // Types 1 and 2 both load through loadOssImage with fixed arguments per layout.
                // Type 3 adds a bordered background and uses loadImage with 0 as the placeholder.
                CommonUtils.loadOssImage(context, holder.coverImage,pictures.get(position).getPictureUrl(),
                        183, 327, 15, 0);
                break;
            case 2:
                CommonUtils.loadOssImage(context, holder.coverImage, pictures.get(position).getPictureUrl(),
                        103, 184, 15, 0);
                break;
            case 3:
                holder.coverImage.setBackgroundResource(R.drawable.product_boder_search);
                CommonUtils.loadImage(context, holder.coverImage, pictures.get(position).getPictureUrl(), 0);
                break;
            case 4:
                // the first picture holds the video url, the next one its thumbnail
                JzvdStd jzvdStd = holder.view.findViewById(R.id.videoplayer);
                if (null != jzvdStd) {
                    // This bind reads position + 1 for the thumbnail only when that picture exists.
                    // getItemCount returns 1 there, so only position 0 is bound.
                    jzvdStd.setUp(pictures.get(position).getPictureUrl(),
                            "", 0);
                    jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (position + 1 < pictures.size()) {
                        Glide.with(context)
                                .load(pictures.get(position + 1).getPictureUrl())
                                .into(jzvdStd.thumbImageView);
                    }
                }
                // Returns before the listener block, so the video cell never reports to
                // CoverClickListener.
                return;
        }
        // The listener field is read when the tap happens, so setListener still takes effect if
        // called after binding.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onClick(position, pictures.get(position).getPictureUrl());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Writes displayType as a side effect, so video mode stays on even if the list changes
        // later. Only the first element's id is checked.
        if (null != pictures && pictures.size() > 0
                && -1 == pictures.get(0).getStoreApplicationId()) {
            displayType = 4;
        }
        return displayType;
    }

    @Override
    public int getItemCount() {
        // For example, three pictures whose first id is -1 give 1; three with any other first id
        // give 3; a null or empty list gives 0.
        return (null != pictures && 0 != pictures.size()) ? (
                (-1 == pictures.get(0).getStoreApplicationId()) ? 1 : pictures.size()) : 0;
    }

    class CoverViewHolder extends RecyclerView.ViewHolder{

        private View view;
        private ImageView coverImage;

        public CoverViewHolder(View view){
            super(view);
            this.view = view;
            // coverImage stays null in a layout without title_cover, yet bindCover dereferences it
            // for types 1 to 3.
            this.coverImage = view.findViewById(R.id.title_cover);
        }
    }

    public interface CoverClickListener{
        void onClick(int position, String url);
    }

    public void setListener(CoverClickListener listener){
        this.listener = listener;
    }
}
