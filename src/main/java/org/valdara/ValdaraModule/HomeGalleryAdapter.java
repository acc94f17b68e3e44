/*
 * Binds a list of AdItem banners into gallery cells. Each new cell is widened by ItemSpacingHelper
 * with a horizontal padding of 15 and item spacing of 70, and each bind applies edge spacing from
 * the position and item count before loading the banner image.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.gallery.ItemSpacingHelper;

public class HomeGalleryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AdItem> ads = new ArrayList<>();

    private ItemSpacingHelper galleryHelper;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position ) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_gallery, parent, false);

        // The spacing values are set on the shared helper before adjustItemWidth reads them.
        galleryHelper.horizontalPadding = 15;
        galleryHelper.itemSpacing = 70;

        galleryHelper.adjustItemWidth(parent , contentView);
        return new ViewHolder(contentView);
    }

    public void bindItemView(ViewHolder holder, int position) {
        // Spacing is applied before the null check, so a null entry still keeps the gallery's edge
        // spacing.
        galleryHelper.applyEdgeSpacing(holder.itemView , position , getItemCount());

        AdItem item = ads.get(position);

        if (item == null) {
            return;
        }

        View layout = holder.itemRoot;
        // Clears any background a recycled cell carried; 0 is fully transparent.
        layout.setBackgroundColor(0);

        ImageView imageView = (ImageView)layout.findViewById(R.id.iv_bg);
        if (imageView != null) {
            CommonUtils.loadImage(context, imageView, item.getBannerUrl(), 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The first position gets its own view type, so RecyclerView pools its holder apart from
        // the rest, even though createItemHolder builds the same layout for both.
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;
        }
    }
}
