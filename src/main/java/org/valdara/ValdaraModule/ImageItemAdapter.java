/*
 * Displays a list of image URLs as a RecyclerView of cover images. onCreateViewHolder goes through
 * createHolder, which inflates item_app_cover and wraps it in an ImageViewHolder that sizes the
 * cover from the screen dimensions. onBindViewHolder goes through bindHolder, which loads the URL
 * at that position into the cover with CommonUtils.loadOssImage. A null URL list gives zero rows.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class ImageItemAdapter extends RecyclerView.Adapter
{
    private String logTag;
    private List<String> imageUrls;
    private Context context;

    public ImageItemAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only holder factory here, and it always
        // returns an ImageViewHolder.
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        public ImageViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.title_cover);
            ViewGroup.MarginLayoutParams originalParams = new ViewGroup.MarginLayoutParams(cover.getLayoutParams());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(originalParams);
            // Logs the width and height taken from the inflated layout, before the screen-based
            // size replaces them.
            LogUtils.info(logTag, "width " + params.width + " height " + params.height);
            // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
            // 1080*325/360 = 975.
            int viewWidth = CommonUtils.getScreenWidth(context.getApplicationContext()) * 325 / 360;
            // Same scaling on height, with truncation: 1920*320/360 = 1706.
            int viewHeight = CommonUtils.getScreenHeight(context.getApplicationContext()) * 320/ 360;
            params.width = viewWidth;
            params.height = viewHeight;
            cover.setLayoutParams(params);
        }
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_app_cover, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void bindHolder(ImageViewHolder holder, int position) {
        CommonUtils.loadOssImage(context, holder.cover, imageUrls.get(position), 283, 427, 5, 0);
    }

    @Override
    public int getItemCount() {
        if (imageUrls!=null) return imageUrls.size();
        else return 0;
    }
}
