/*
 * Shows a list of app categories, each with an icon and a name, followed by one footer row that
 * can show a progress bar or a no-more text. getItemCount reports one row more than the list, and
 * getItemViewType marks the last position as the footer (type 1). onCreateViewHolder and
 * onBindViewHolder branch on that type. Taps and long presses on a category row pass the bound
 * position to the listener set through setOnItemClickListener. The Activity given to the
 * constructor is used to inflate rows and load icons.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class MoreClassifyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppClassifyItem> items = new ArrayList<>();
    private String TAG = "MoreClassifyItemAdapter";
    /**
     * Chooses how a non-empty list's footer is shown, through the switch in onBindViewHolder.
     */
    private int footerVisibilityMode = 6;
    /**
     * May be null; both row handlers check it before calling.
     */
    private OnItemClickListener itemClickListener;

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. For example, with 3 categories getItemCount is 4,
        // positions 0 to 2 are type 0 and position 3 is type 1.
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Category rows are inflated against the parent without attaching, so they take the
            // RecyclerView's layout params.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_classify_title, parent, false);
            return new ClassifyViewHolder(view);
        } else if (viewType == 1) {
            // The footer is inflated with no parent, so its root does not take layout params from
            // the RecyclerView.
            View view = View.inflate(activity, R.layout.layout_foot, null);
            return new FooterViewHolder(view);
        } else {
            // getItemViewType only ever returns 0 or 1.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ClassifyViewHolder) {
            ClassifyViewHolder classifyViewHolder = (ClassifyViewHolder) holder;
            // Here the position is always below items.size(), because only the last position is a
            // footer.
            final AppClassifyItem item = items.get(position);
            if (item == null) {
                return;
            }
            CommonUtils.loadImage(activity, classifyViewHolder.classifyIcon, item.getIconUrl(),
                    R.drawable.app_default_logo);
            classifyViewHolder.classifyName.setText(item.getClassifyName());
            // The bound position is also stored as the row's tag.
            classifyViewHolder.itemView.setTag(position);
            // Both listeners capture the position as it was at bind time. If rows move without a
            // rebind, the reported position no longer matches the list.
            classifyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.info(TAG, "onClieck " + position);
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position);
                    }
                }
            });
            classifyViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onLongClick(position);
                    }
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // still fire when the touch is released.
                    return false;
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // A footer at position 0 means the list is empty (count 1, only the footer). It is
            // then hidden whatever the mode.
            if (position == 0) {
                viewHolder.footLayout.setVisibility(View.GONE);
                viewHolder.footNoMoreText.setVisibility(View.GONE);
                viewHolder.footProgressBar.setVisibility(View.GONE);
                return;
            }
            // Mode 6 hides all three views. Mode 2 shows the layout with the progress bar. Mode 3
            // shows the layout with the no-more text. Any other value leaves the views as inflated
            // or as an earlier bind set them.
            switch (footerVisibilityMode) {
                case 6:
                    viewHolder.footLayout.setVisibility(View.GONE);
                    viewHolder.footNoMoreText.setVisibility(View.GONE);
                    viewHolder.footProgressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.footLayout.setVisibility(View.VISIBLE);
                    viewHolder.footNoMoreText.setVisibility(View.GONE);
                    viewHolder.footProgressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.footLayout.setVisibility(View.VISIBLE);
                    viewHolder.footNoMoreText.setVisibility(View.VISIBLE);
                    viewHolder.footProgressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even a footer. An empty list gives one row, the
        // footer.
        return items == null ? 0 : (items.size() + 1);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Both callbacks receive the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        public void onClick(int position);

        public void onLongClick(int position);

    }

    /**
     * Looks up the footer's layout, progress bar and no-more text once, when the holder is
     * created.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout footLayout;
        private ProgressBar footProgressBar;
        private TextView footNoMoreText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footLayout = (RelativeLayout) itemView.findViewById(R.id.ly_foot);
            footProgressBar = (ProgressBar) itemView.findViewById(R.id.foot_progressbar);
            footNoMoreText = (TextView) itemView.findViewById(R.id.foot_nomore);
        }
    }

    /**
     * Caches the icon and name views so each bind does not search the row again.
     */
    class ClassifyViewHolder extends RecyclerView.ViewHolder {

        ImageView classifyIcon;
        TextView classifyName;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            classifyIcon = (ImageView) itemView.findViewById(R.id.classify_icon);
            classifyName = (TextView) itemView.findViewById(R.id.classify_name);
        }
    }

    /**
     * Keeps the Activity and the list by reference; a null list is handled by getItemCount.
     */
    public MoreClassifyItemAdapter(Activity activity, List<AppClassifyItem> items) {
        this.activity = activity;
        this.items = items;
    }


    /**
     * Set only by the constructor and used to inflate both row types and to load category icons.
     */
    private Activity activity;
}
