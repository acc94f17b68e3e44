/*
 * Shows entertainment brand items in a RecyclerView, each with a brand name, a logo and a
 * plus-deduction text. A tap on a row opens the video member screen with that item's id. The
 * holder keeps only the root view, and bindItem looks up the child views on every bind.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.EntertainItem;
import org.valdara.ValdaraUI.ValdaraActivity.VideoMemberActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class MallEntertainAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument. getItemCount calls size() on it
     * directly.
     */
    private List<EntertainItem> items = new ArrayList<EntertainItem>();

    private String TAG = "MallEntertainAdapter";

    public MallEntertainAdapter(Context context, List<EntertainItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EntertainViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public EntertainViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mall_entertain, parent, false);
        EntertainViewHolder viewHolder = new EntertainViewHolder(view);
        return viewHolder;
    }

    /**
     * Each child view is looked up and null-checked on its own, so a layout that lacks one of them
     * skips only that field.
     */
    public void bindItem(final EntertainViewHolder holder, int position) {
        if (items == null || holder.rootView == null)
            return;
        final EntertainItem item = items.get(position);
        if (item == null)
            return;
        TextView titleView = (TextView) holder.rootView.findViewById(R.id.title);
        if (titleView != null)
            titleView.setText(item.getBrandName());

        ImageView iconView = (ImageView) holder.rootView.findViewById(R.id.icon);
        if (iconView != null)
            CommonUtils.loadImage(context, iconView, item.getLogo(), R.drawable.app_default_logo);
        TextView plusDeduceView = (TextView) holder.rootView.findViewById(R.id.plus_deduce);
        if (plusDeduceView != null)
            plusDeduceView.setText(item.getPlusDeduction());

        // The listener is set again on every bind, so a recycled row opens the item it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoMemberActivity.class);
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            }
        });
    }

    class EntertainViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public EntertainViewHolder(View view) {
            super(view);
            rootView = view;

        }
    }
}
