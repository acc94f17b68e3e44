/*
 * Shows EntertainItem brands as selectable rows of logo and name, with one row marked by a visible
 * select view. The selected index is kept in selectedPosition, which starts at 0, and bindItem
 * shows the marker only on that row. A tap on either the row root or its border layout updates
 * selectedPosition, rebinds every row with notifyDataSetChanged and then tells the
 * OnProductClickListener. setSelectedPosition changes the index without a refresh, so callers have
 * to notify the adapter themselves.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.EntertainItem;
import org.valdara.ValdaraUtils.CommonUtils;

public class EntertainProductAdapter extends RecyclerView.Adapter<EntertainProductAdapter.EntertainProductViewHolder> implements View.OnClickListener
{
    private List<EntertainItem> items = new ArrayList<EntertainItem>();
    private String tag = "EntertainProductAdapter";
    private Context context;
    /**
     * Index of the marked row; it is not checked against the list size, so a value past the end
     * just leaves no row marked.
     */
    private int selectedPosition = 0;
    private OnProductClickListener listener;
    public EntertainProductAdapter(Context context,List<EntertainItem> items)
    {
        this.context = context;
        this.items = items;
        selectedPosition = 0;
    }
    @NonNull
    @Override
    public EntertainProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }
    public EntertainProductViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_entertain,parent,false);
        // Root view clicks go to this adapter's onClick, which selects the row as the border
        // click that bindItem sets does.
        view.setOnClickListener(this);
        EntertainProductViewHolder holder = new EntertainProductViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntertainProductViewHolder holder, final int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull EntertainProductViewHolder holder, final int position)
    {
        // The entry is read before the null check, so the position has to be inside items.
        final EntertainItem item = items.get(position);
        if(item == null)
        {
            return;
        }
        // Stores the position on the root view so onClick can read it back as an Integer; it is
        // set again on every bind because holders are recycled.
        holder.itemView.setTag(position);
        CommonUtils.loadImage(context,holder.logoView,item.getLogo(),R.drawable.app_default_logo);
        // Concatenating with an empty string shows the text null, instead of throwing, when the
        // brand name is null.
        holder.titleView.setText(""+item.getBrandName());
        if(position == selectedPosition){
            holder.selectView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the marker's space in the layout, so selected and unselected rows
            // stay the same size.
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        holder.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedPosition = position;
                // A full refresh is needed because the row that was selected before must also lose
                // its marker.
                notifyDataSetChanged();
                if(listener != null)
                {
                    listener.onClick(v,position);
                }
            }
        });
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    @Override
    public void onClick(View v) {

        // Depends on bindItem having tagged this view, since the cast unboxes the tag as an
        // Integer.
        selectedPosition = (Integer)v.getTag();
        notifyDataSetChanged();
        if(listener != null){
            listener.onClick(v,(Integer)v.getTag());
        }
    }
    public int getSelectedPosition(){
        return selectedPosition;
    }
    /**
     * Does not call notifyDataSetChanged, so rows on screen keep their old marker until they are
     * bound again.
     */
    public void setSelectedPosition(int newPosition){
        selectedPosition = newPosition;
    }
    public void setOnProductClickListener(OnProductClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the clicked view and its position after the selection has already changed.
     */
    public interface OnProductClickListener {
        void onClick(View view,int position);
    }

    class EntertainProductViewHolder extends RecyclerView.ViewHolder
    {
        ImageView logoView;
        TextView titleView;
        View selectView;
        LinearLayout borderLayout;

        public EntertainProductViewHolder(View itemView)
        {
            super(itemView);
            logoView = itemView.findViewById(R.id.logo);
            titleView = itemView.findViewById(R.id.title);
            selectView = itemView.findViewById(R.id.select);
            borderLayout = itemView.findViewById(R.id.border);
        }
    }
}
