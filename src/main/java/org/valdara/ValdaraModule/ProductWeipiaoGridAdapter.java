/*
 * A single-select grid of RechangeActivity.WeipiaoInfo entries. The selected cell gets a filled
 * background with white text, and the other cells get a blue border with blue text. Clicking a
 * cell stores its position, rebinds the whole grid so that exactly one cell looks selected, and
 * then notifies the registered listener. Callers read the current choice through
 * getSelectedPosition.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUtils.LogUtils;

public class ProductWeipiaoGridAdapter extends RecyclerView.Adapter<ProductWeipiaoGridAdapter.WeipiaoViewHolder> {

    private List<RechangeActivity.WeipiaoInfo> items = new ArrayList<RechangeActivity.WeipiaoInfo>();
    private Context context;
    public interface WeipiaoItemClickListener {
        void onItemClick(int position);
    }

    private WeipiaoItemClickListener listener;

    /**
     * Starts at 0, so the first entry counts as selected before any click. It is not checked
     * against the list size.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(WeipiaoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public WeipiaoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProductWeipiaoGridAdapter(Context context, List<RechangeActivity.WeipiaoInfo> items) {
        this.items = items;
        this.context = context;
    }

    public void setListener(WeipiaoItemClickListener listener) {
        this.listener = listener;
    }

    public WeipiaoViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates without a root; RecyclerView attaches the view itself.
        LayoutInflater infla = LayoutInflater.from(parent.getContext()) ;
        View v = infla.inflate(R.layout.grid_weipiao_item,null,false);
        WeipiaoViewHolder holder = new WeipiaoViewHolder(v);
        return holder;
    }

    /**
     * Both branches set the background and both text colours, so a recycled holder never keeps its
     * previous selected or unselected look.
     */
    public void bindHolder(final WeipiaoViewHolder holder, final int position) {
        RechangeActivity.WeipiaoInfo item = items.get(position);
        if (position == selectedPosition) {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_normal));
            holder.priceView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
            holder.priceView.setTextColor(Color.parseColor("#2186FC"));
            holder.titleView.setTextColor(Color.parseColor("#2186FC"));
        }
        holder.bindInfo(item);
        // The order matters. The position is stored, all cells are rebound, and only then is the
        // listener called, so a listener that calls getSelectedPosition sees the new value.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    class WeipiaoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private LinearLayout container;

        public WeipiaoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.product_title);
            priceView = (TextView)itemView.findViewById(R.id.product_price);
            container = (LinearLayout)itemView.findViewById(R.id.ly_grid);

        }

        /**
         * For example, a price of 30 shows as "售价30元". The null checks cover a layout that lacks
         * either id.
         */
        public void bindInfo(RechangeActivity.WeipiaoInfo item) {
            if (titleView != null) {
                titleView.setText(item.title);
            }
            if (priceView != null) {
                priceView.setText("售价"+item.price+"元");
            }
        }
    }

    /**
     * A null list yields 0 cells.
     */
    @Override
    public int getItemCount() {

        LogUtils.debug("ProductWeipiaoGridAdapter", "getItemCount data size " + items.size());
        if(items != null) {
            return items.size();
        }
        return 0;
    }
}
