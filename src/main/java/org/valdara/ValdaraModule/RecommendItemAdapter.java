/*
 * Shows RecommendItem entries as album cards followed by one footer row that reports paging state.
 * Positions 0 to size-1 are ItemViewHolder cards and the last position is the FootViewHolder, so
 * getItemCount, getItemViewType and onBindViewHolder all depend on the list size plus one. A card
 * whose item is marked first also shows a date header, labelled either as today or with the
 * weekday. The footer's look follows displayMode, which callers change through setDisplayMode;
 * that call rebinds the list.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.valdara.R;
import org.valdara.ValdaraModel.RecommendItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class RecommendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private View blockView;
        private TextView todayText;
        private ImageView coverImage;
        private TextView albumNameText;
        private TextView columnNameText;
        private TextView descText;

        public ItemViewHolder(View view) {
            super(view);

            dateText = view.findViewById(R.id.item_data);
            blockView = view.findViewById(R.id.v_block);
            todayText = view.findViewById(R.id.item_today);
            coverImage = view.findViewById(R.id.item_cover);
            albumNameText = view.findViewById(R.id.item_album_name);
            columnNameText = view.findViewById(R.id.item_column_name);
            descText = view.findViewById(R.id.item_desc);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout footLayout;
        private ProgressBar footProgress;
        private TextView noMoreText;

        public FootViewHolder(View itemView) {
            super(itemView);

            footLayout = itemView.findViewById(R.id.ly_foot);
            footProgress = itemView.findViewById(R.id.foot_progressbar);
            noMoreText = itemView.findViewById(R.id.foot_nomore);
        }
    }

    /**
     * Used to inflate rows and to launch AlbumDetailActivity; binding passes its application
     * context to image loading.
     */
    private Activity activity;
    private ArrayList<RecommendItem> items;

    // footer mode: 6 hidden, 3 no more data, 2 loading
    private int displayMode = 6;
    /**
     * Captured once at construction and used as "today" when labelling date headers, so rows keep
     * comparing against the day the adapter was created.
     */
    private long createTime;
    private String tag = "RecommendItemAdapter";

    public RecommendItemAdapter(Activity activity, ArrayList<RecommendItem> items) {
        super();
        this.activity = activity;
        this.items = items;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public int getItemViewType(int position) {
        // the last position is the footer (type 1), all others are items (type 0)
        if (position + 1 == getItemCount()) {
            // With 4 items the count is 5, so position 4 is the footer.
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflated without a parent, so layout attributes on the layout's root that need
            // parent layout params are not applied.
            View view = View.inflate(activity, R.layout.item_recommend, null);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        } else if (viewType == 1) {
            View view = View.inflate(activity, R.layout.layout_foot, null);
            FootViewHolder holder = new FootViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // The footer's extra index never reaches this branch, because only positions below the
            // last one get an ItemViewHolder.
            final RecommendItem item = items.get(position);
            if (item == null) {
                return;
            }

            Context context = activity.getApplicationContext();
            ItemViewHolder mholder = (ItemViewHolder) holder;

            CommonUtils.loadOssImage(context, mholder.coverImage, item.getAlbumCoverUrl(), 330, 419, 15, R.drawable.album_cover_default);
            mholder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AlbumDetailActivity.class);
                    // The item is looked up again by the position captured at bind time and passed
                    // as a Serializable extra, so RecommendItem must implement Serializable for
                    // this cast to succeed.
                    intent.putExtra("item", (Serializable) items.get(position));
                    activity.startActivity(intent);
                }
            });
            mholder.albumNameText.setText(item.getAlbumName());
            // A null digest becomes an empty string before Html.fromHtml, which turns the digest's
            // HTML markup into styled text.
            String digest = item.getAlbumDigest() == null ? "" : item.getAlbumDigest();
            mholder.descText.setText(Html.fromHtml(digest));
            mholder.columnNameText.setText(item.getAlbumLabel());
            TextPaint tp = mholder.columnNameText.getPaint();
            tp.setFakeBoldText(true);
            // The first item of a group carries the date header. The spacer block above it is
            // shown except at position 0, so the list does not start with a gap. Other items hide
            // all three header views, since the holder may be reused from a header row.
            if (item.isFirst()) {
                if (position != 0) {
                    mholder.blockView.setVisibility(View.VISIBLE);
                } else {
                    mholder.blockView.setVisibility(View.GONE);
                }
                mholder.dateText.setVisibility(View.VISIBLE);
                mholder.dateText.setText(item.getDate());

                // getDay must be in the same yyyyMMdd form as the formatted createTime for the
                // match to succeed; otherwise the weekday label is shown instead.
                if (item.getDay() != null && item.getDay().equals(CommonUtils.formatTime(createTime, "yyyyMMdd"))) {
                    mholder.todayText.setVisibility(View.VISIBLE);
                    mholder.todayText.setText(R.string.recommend_today);
                } else {
                    mholder.todayText.setVisibility(View.VISIBLE);
                    mholder.todayText.setText(CommonUtils.translateWeekday(item.getWeek()));
                }
            } else {
                mholder.blockView.setVisibility(View.GONE);
                mholder.dateText.setVisibility(View.GONE);
                mholder.todayText.setVisibility(View.GONE);
            }

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder mholder = (FootViewHolder) holder;
            // The footer sits at position 0 when the list is empty and at position 1 when it has
            // one item; in both cases it stays hidden whatever displayMode is.
            if (position == 0 || position == 1) {
                mholder.footLayout.setVisibility(View.GONE);
                mholder.footProgress.setVisibility(View.GONE);
                mholder.noMoreText.setVisibility(View.GONE);
            } else {
                switch (displayMode) {
                    case 6:
                        mholder.footLayout.setVisibility(View.GONE);
                        mholder.footProgress.setVisibility(View.GONE);
                        mholder.noMoreText.setVisibility(View.GONE);
                        break;
                    case 3:
                        mholder.footLayout.setVisibility(View.VISIBLE);
                        mholder.footProgress.setVisibility(View.GONE);
                        mholder.noMoreText.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mholder.footLayout.setVisibility(View.VISIBLE);
                        mholder.footProgress.setVisibility(View.VISIBLE);
                        mholder.noMoreText.setVisibility(View.GONE);
                        break;
                    // An unknown mode leaves the footer views as they were after their last bind.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? (items.size() + 1) : 0;
    }

    /**
     * Rebinds every row, not just the footer, so the new mode shows at once.
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        notifyDataSetChanged();
    }
}
