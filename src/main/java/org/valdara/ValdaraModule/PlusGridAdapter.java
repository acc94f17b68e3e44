/*
 * Shows a grid of PlusExchangeInfo options, each as a count and a title, and tracks a single
 * selected cell by position. Tapping a cell stores its position in selectedPosition, rebinds the
 * whole grid so that only that cell carries the selected border, and then tells the optional
 * listener. Index 0 is selected until something else is chosen.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.PlusExchangeActivity;
import org.valdara.ValdaraUtils.LogUtils;

public class PlusGridAdapter extends RecyclerView.Adapter {
	
	private Context context;
	private List<PlusExchangeActivity.PlusExchangeInfo> items = new ArrayList<>();
	private OnItemClickListener listener;
	private int selectedPosition = 0;

	public PlusGridAdapter(Context context,  List<PlusExchangeActivity.PlusExchangeInfo> items) {
        this.items = items;
        this.context = context;
	}
	/**
	 * Only stores the index; the grid shows it after the next rebind, for example when the caller
	 * calls notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((PlusGridViewHolder) viewHolder, i);
    }

    public PlusGridViewHolder createItemHolder(ViewGroup parent, int viewtype) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_plus_item, null, false);
        return new PlusGridViewHolder(layout);
	}

    public void bindItemView(PlusGridViewHolder holder, final int position) {
        PlusExchangeActivity.PlusExchangeInfo item = items.get(position);
        // The count takes a unit suffix, e.g. num 3 is shown as "3张".
        holder.titleView.setText(item.num+"张");
        holder.priceView.setText(item.title);
        // Both branches set the background, so a recycled cell drops a stale selection border.
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.border_plus_grid_selected);
        } else {
            holder.container.setBackgroundResource(R.drawable.border_plus_grid_unselect);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured at bind time; the full rebind redraws
                // both the old and the new selected cell in one pass.
                selectedPosition = position;
                notifyDataSetChanged();
                // The listener runs after selectedPosition is updated, so getSelectedPosition
                // inside the callback already returns the tapped index.
                if(null != listener){
                    listener.onItemClick(position);
                }
            }
        });
    }

	@Override
	public int getItemCount() {
        LogUtils.debug("PlusGridAdapter", "getItemCount data size "+items.size());
		return (items != null)? items.size():0;
	}

    class PlusGridViewHolder extends RecyclerView.ViewHolder  {
        private TextView titleView,priceView;
        private LinearLayout container;
        public PlusGridViewHolder(View v){
            super(v);
			titleView = (TextView) v.findViewById(R.id.product_title);
			priceView = (TextView) v.findViewById(R.id.product_price);
			container = (LinearLayout) v.findViewById(R.id.ly_grid);
        }
	}
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
