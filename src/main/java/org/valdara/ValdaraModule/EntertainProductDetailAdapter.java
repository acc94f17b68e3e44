/*
 * Renders VirtualProductInfo entries as grid cells showing a title, a price and a deduction text,
 * and highlights one selected cell with different text colors and a confirm-style border.
 * selectedPosition starts at 0, resetSelection sets it back to 0, and bindItem also sets it to 0
 * whenever it is not less than the list size. Tapping a cell's grid layout sets the selection,
 * refreshes all cells and then notifies the OnProductDetailClickListener.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.VirtualProductInfo;

public class EntertainProductDetailAdapter extends RecyclerView.Adapter<EntertainProductDetailAdapter.EntertainProductDetailViewHolder> implements View.OnClickListener
{
    private List<VirtualProductInfo> items = new ArrayList<VirtualProductInfo>();
    private String tag = "EntertainProductDetailAdapter";
    private Context context;
    /**
     * Index of the highlighted cell; getSelectedPosition returns it as it stands, without the
     * range check that bindItem applies.
     */
    private int selectedPosition = 0;
    private OnProductDetailClickListener listener;
    public EntertainProductDetailAdapter(Context context,List<VirtualProductInfo> items)
    {
        this.context = context;
        this.items = items;
        selectedPosition = 0;
    }
    @NonNull
    @Override
    public EntertainProductDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }
    /**
     * Only changes the index; the grid has to be refreshed before the change shows.
     */
    public void resetSelection(){
        selectedPosition = 0;
    }
    public EntertainProductDetailViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_entertain_item,parent,false);
        // Clicks on the root view go to onClick, which passes them to the listener without
        // changing the selection.
        view.setOnClickListener(this);
        EntertainProductDetailViewHolder holder = new EntertainProductDetailViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntertainProductDetailViewHolder holder,  final int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull EntertainProductDetailViewHolder holder,  final int position)
    {
        final VirtualProductInfo item = items.get(position);
        if(item == null)
        {
            return;
        }
        holder.titleView.setText(item.title);
        // The price is prefixed with a currency sign; a null price shows as the text null because
        // of string concatenation.
        holder.plusPriceView.setText("¥"+item.price);
        // plusDeduction is placed inside a fixed literal instead of a string resource.
        holder.priceView.setText("微票可抵"+item.plusDeduction+"元");
        if(selectedPosition>= items.size()){
            // Resets an index left stale after the list shrinks: with 3 items and selectedPosition
            // 5, the index becomes 0 and the first cell is highlighted.
            selectedPosition = 0;
        }
        // Each branch sets all three text colors and the background drawable, so a recycled cell
        // never keeps the other state's style.
        if(position == selectedPosition){
            holder.titleView.setTextColor(Color.parseColor("#2186FC"));
            holder.priceView.setTextColor(Color.parseColor("#FF5100"));
            holder.plusPriceView.setTextColor(Color.parseColor("#2186FC"));
            holder.gridLayout.setBackgroundResource(R.drawable.shape_corner_confirm_button_boder);
        }else{
            holder.titleView.setTextColor(Color.parseColor("#666666"));
            holder.priceView.setTextColor(Color.parseColor("#999999"));
            holder.plusPriceView.setTextColor(Color.parseColor("#999999"));
            holder.gridLayout.setBackgroundResource(R.drawable.product_boder);
        }

        // Set again on each bind so that a recycled cell reports its current position.
        holder.gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedPosition = position;
                // The full refresh removes the highlight from the cell that was selected before.
                notifyDataSetChanged();
                if(listener != null)
                {
                    listener.onItemClick(v,position);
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

        // Unlike the grid layout click, this path leaves selectedPosition unchanged.
        if(listener != null){
            listener.onItemClick(v,(Integer)v.getTag());
        }
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Caches the three text views and the grid layout, which carries both the border and the
     * click.
     */
    class EntertainProductDetailViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private TextView priceView;
        private TextView plusPriceView;

        private LinearLayout gridLayout;
        public EntertainProductDetailViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.product_title);
            priceView = itemView.findViewById(R.id.product_price);
            gridLayout = itemView.findViewById(R.id.ly_grid);
            plusPriceView = itemView.findViewById(R.id.product_plus_price);
        }
    }

    /**
     * Receives the tapped view and its position.
     */
    public interface OnProductDetailClickListener {
        void onItemClick(View view,int position);
    }
}
