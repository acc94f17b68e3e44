/*
 * Shows a list of VirtualProductInfo entries as grid cells, each with a title and a "优享价" price
 * line. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder
 * and bindHolder. The holder caches the cell's three views, and bindHolder styles them. Two fields
 * are shared by all cells: selectedPosition, which cell clicks write, and priceVisible, which
 * setPriceVisible changes before rebinding the whole grid. When a touch on a cell ends, the cell's
 * position goes to the registered ItemClickListener, if there is one.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.VirtualProductInfo;
import org.valdara.ValdaraUtils.LogUtils;

public class ProductFeeGridAdapter extends RecyclerView.Adapter<ProductFeeGridAdapter.ProductFeeViewHolder> {

    /**
     * The constructor replaces this default empty list with the caller's list reference, so the
     * field can end up null; getItemCount checks for that.
     */
    private List<VirtualProductInfo> products = new ArrayList<VirtualProductInfo>();
    private Context context;
    /**
     * Receives the adapter position of a cell on which a touch has ended (ACTION_UP).
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
    private ItemClickListener listener;

    /**
     * Starts at 0, so the first cell counts as selected before any click.
     */
    private int selectedPosition = 0;

    /**
     * Chooses which style branch bindHolder applies and whether the price line is shown.
     */
    private boolean priceVisible = true;

    @Override
    public void onBindViewHolder(ProductFeeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ProductFeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProductFeeGridAdapter(Context context, List<VirtualProductInfo> products) {
        this.products = products;
        this.context = context;
    }

    /**
     * Returns early when the value is unchanged, which avoids a needless full rebind. Otherwise
     * notifyDataSetChanged rebinds every visible cell so that each one takes the new style branch.
     */
    public void setPriceVisible(boolean vis) {
        if (vis == priceVisible) {
            return;
        }
        priceVisible = vis;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ProductFeeViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context but passes no root; RecyclerView attaches the
        // returned view itself.
        LayoutInflater infla = LayoutInflater.from(parent.getContext()) ;
        View v = infla.inflate(R.layout.grid_weipiao_item,null,false);
        ProductFeeViewHolder holder = new ProductFeeViewHolder(v);
        return holder;
    }

    /**
     * Needs position < products.size(). The styling calls run in sequence and each later call
     * overrides the earlier ones, so the final background and colours depend only on priceVisible.
     */
    public void bindHolder(final ProductFeeViewHolder holder, final int position) {
        VirtualProductInfo item = products.get(position);
        // The selected style is immediately replaced by the styles set below
        if (position == selectedPosition) {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_normal));
            holder.priceView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        holder.container.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
        holder.priceView.setTextColor(Color.parseColor("#2186FC"));
        holder.titleView.setTextColor(Color.parseColor("#2186FC"));


        // The visible branch gives a blue border and blue texts. The hidden branch makes the price
        // INVISIBLE, so it keeps its space, and uses the product_boder background with a grey
        // title.
        if (priceVisible) {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
            holder.priceView.setTextColor(Color.parseColor("#2186FC"));
            holder.titleView.setTextColor(Color.parseColor("#2186FC"));
        } else {
            holder.priceView.setVisibility(View.INVISIBLE);
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.product_boder));
            holder.titleView.setTextColor(Color.parseColor("#666666"));
        }
        holder.bindInfo(item);
        // The anonymous listener captures the final position that was current when this cell was
        // bound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
            }
        });
        // Returns false so the touch is not consumed and the click listener above still receives
        // the click. On release it reapplies the visible-price style and reports the position.
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (priceVisible) {
                        holder.container.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
                        holder.priceView.setTextColor(Color.parseColor("#2186FC"));
                        holder.titleView.setTextColor(Color.parseColor("#2186FC"));
                    }

                    if (null != listener) {
                        listener.onItemClick(position);
                    }
                }
                return false;
            }
        });
    }

    class ProductFeeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView priceView;
        private LinearLayout container;

        public ProductFeeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.product_title);
            priceView = (TextView)itemView.findViewById(R.id.product_price);
            container = (LinearLayout)itemView.findViewById(R.id.ly_grid);

        }

        /**
         * Null checks cover a layout that lacks either id. For example, a plusPrice of 9.9 shows
         * as "优享价:9.9元".
         */
        public void bindInfo(VirtualProductInfo item) {
            if (titleView != null) {
                titleView.setText(item.title);
            }
            if (priceView != null) {
                priceView.setText("优享价:"+item.plusPrice+"元");
            }
        }
    }

    /**
     * A null list yields 0 rows.
     */
    @Override
    public int getItemCount() {

        LogUtils.debug("ProductFeeGridAdapter", "getItemCount data size " + products.size());
        if(products != null) {
            return products.size();
        }
        return 0;
    }
}
