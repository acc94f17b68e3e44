/*
 * Shows PromoteItem rewards in a grid, each cell with an icon, a reward name, a description and a
 * button labelled with the single-reward amount. RecyclerView's create and bind calls hand off to
 * createHolder and bindHolder, and the holder caches the four views. The adapter sets up no click
 * handling.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.PromoteItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class PromoteGridAdapter extends RecyclerView.Adapter<PromoteGridAdapter.PromoteViewHolder> {

    /**
     * The constructor replaces this default with the caller's list reference, so getItemCount
     * checks it for null.
     */
    private List<PromoteItem> items = new ArrayList<PromoteItem>();
    private Context context;

    @Override
    public void onBindViewHolder(PromoteViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public PromoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PromoteGridAdapter(Context context, List<PromoteItem> items) {
        this.items = items;
        this.context = context;
    }

    public PromoteViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates grid_promote_item without a root; RecyclerView attaches the view itself.
        LayoutInflater infla = LayoutInflater.from(parent.getContext()) ;
        View v = infla.inflate(R.layout.grid_promote_item,null,false);
        PromoteViewHolder holder = new PromoteViewHolder(v);
        return holder;
    }

    /**
     * A null entry returns before any view is set, so the holder keeps whatever it showed before.
     */
    public void bindHolder(final PromoteViewHolder holder, final int position) {
        PromoteItem item = items.get(position);
        if (item == null) {
            return;
        }
        holder.descView.setText(item.getRewardDesc());
        holder.titleView.setText(item.getRewardName());
        // For example, a single reward of 5 gives the button text "+5 微力".
        holder.actionButton.setText("+"+item.getRewardSingle() + " 微力");
        // Passes 0 as the placeholder resource argument.
        CommonUtils.loadImage(context, holder.iconView, item.getRewardIcon(), 0);
        holder.bindItem(item);
    }

    class PromoteViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private Button actionButton;

        public PromoteViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView)itemView.findViewById(R.id.desc);
            actionButton = (Button) itemView.findViewById(R.id.action);
        }

        public void bindItem(PromoteItem item) {
        }
    }

    @Override
    public int getItemCount() {

        LogUtils.info("RankAdapter", "getItemCount data size " + (items == null ? 0 : items.size()));
        if(items != null) {
            return items.size();
        }
        return 0;
    }
}
