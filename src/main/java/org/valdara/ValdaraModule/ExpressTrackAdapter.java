/*
 * Shows a parcel's tracking history as a vertical timeline, one row per string entry. bindItem
 * splits each entry on the <--> marker into a detail text and a time text. It styles the first row
 * with highlighted text, a solid dot and no connector line above it. Every other row gets grey
 * text, a grey dot and a visible upper line.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;

public class ExpressTrackAdapter extends RecyclerView.Adapter<ExpressTrackAdapter.ExpressTrackViewHolder>
{
    /**
     * The constructor replaces this list with the caller's list, which may be null; getItemCount
     * then reports 0.
     */
    private List<String> items = new ArrayList<String>();
    private String tag = "ExpressTrackAdapter";
    private Context context;
    public ExpressTrackAdapter(Context context,List<String> items)
    {
        this.context = context;
        this.items = items;
    }
    @NonNull
    @Override
    public ExpressTrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }
    public ExpressTrackViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        ExpressTrackViewHolder holder = new ExpressTrackViewHolder(LayoutInflater.from(context).inflate(R.layout.item_track_detail,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ExpressTrackViewHolder holder, int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull ExpressTrackViewHolder holder, int position)
    {
        // Guards against a null list and an out-of-range position, so a position left stale after
        // the list shrinks binds nothing.
        if(items == null || position >= items.size())
        {
            return;
        }
        if(holder.contentView == null)
        {
            return;
        }
        String str = items.get(position);
        if(str == null)
        {
            return;
        }

        // Child views are looked up on each bind instead of being cached in the holder.
        TextView detailText = (TextView) holder.contentView.findViewById(R.id.detai);
        TextView timeText = (TextView) holder.contentView.findViewById(R.id.time);

        // each entry is "detail<-->time"
        String[] values = str.split("<-->");
        // The entry Arrived<-->10:00 gives the detail Arrived and the time 10:00; an entry without
        // the marker sets only the detail text, and the time keeps whatever a recycled row held.
        if(values.length > 0)
        {
            detailText.setText(values[0]);
        }
        if(values.length > 1)
        {
            timeText.setText(values[1]);
        }
        // Both branches set colors, line visibility and dot background, so a recycled row never
        // keeps the first row's style.
        if(position == 0)
        {
            detailText.setTextColor(Color.parseColor("#2186FC"));
            timeText.setTextColor(Color.parseColor("#2186FC"));
            holder.contentView.findViewById(R.id.line_up).setVisibility(View.INVISIBLE);
            holder.contentView.findViewById(R.id.dot).setBackground(context.getResources().getDrawable(R.drawable.shape_circle));
        }else{
            holder.contentView.findViewById(R.id.line_up).setVisibility(View.VISIBLE);
            detailText.setTextColor(Color.parseColor("#767371"));
            timeText.setTextColor(Color.parseColor("#767371"));
            holder.contentView.findViewById(R.id.dot).setBackground(context.getResources().getDrawable(R.drawable.shape_grey_circle));
        }
    }
    @Override
    public int getItemCount()
    {
        // A null list gives 0 instead of throwing, which matches the guard in bindItem.
        if(items == null || items.size() == 0)
        {
            return 0;
        }
        return items.size();
    }

    class ExpressTrackViewHolder extends RecyclerView.ViewHolder
    {
        private View contentView;
        public ExpressTrackViewHolder(View itemView)
        {
            super(itemView);
            contentView = itemView;
        }
    }
}
