/*
 * Shows a grid of VirtualProductInfo titles in a RecyclerView. Each cell is styled by the
 * useBorderStyle flag, which setBorderStyle changes and then rebinds every cell. Tapping a cell
 * stores its position in selectedPosition. Releasing a touch on it reports that position to the
 * OnItemClickListener.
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

public class PetroleumFeeGridAdapter
        extends RecyclerView.Adapter {

    /**
     * Receives the bind-time position of a cell when a touch on it is released.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    private OnItemClickListener itemClickListener;
    private Context context;


    /**
     * Caches the title and the cell container. bindProduct sets only the title text.
     */
    class PetroleumViewHolder
            extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout gridLayout;

        public PetroleumViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.product_title);
            gridLayout = (LinearLayout)view.findViewById(R.id.ly_grid);
        }

        public void bindProduct(VirtualProductInfo productInfo) {
            if(titleView != null) {
                titleView.setText(productInfo.title);
            }
        }
    }

    /**
     * Replaced by the constructor with the caller's list, held by reference, so the empty initial
     * list is not kept.
     */
    private List<VirtualProductInfo> products = new ArrayList<>();

    public PetroleumFeeGridAdapter(Context context, List<VirtualProductInfo> products) {
        this.products = products;
        this.context = context;
    }
    /**
     * Written by each cell's click listener and read when cells are bound.
     */
    private int selectedPosition = 0; // 默认选择第一项
    private boolean useBorderStyle = true;

    /**
     * Rebinds only when the flag really changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setBorderStyle(boolean useBorder){
        if(useBorder != useBorderStyle){
            useBorderStyle = useBorder;
            notifyDataSetChanged(); // 重新绑定item以更新样式
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The view type is ignored. The cell is inflated against the parent with attachToRoot false so
     * RecyclerView can attach it.
     */
    public PetroleumViewHolder createPetroleumViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(viewGroup.getContext());
        view = inflater.inflate(R.layout.grid_petroleum_item, viewGroup, false);
        return new PetroleumViewHolder(view);
    }

    public void bindPetroleumItem(final PetroleumViewHolder holder, final int i) {

        // 获取当前ViewHolder对应的item
        final VirtualProductInfo product = products.get(i);
        if (i == selectedPosition) {
            holder.gridLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_normal));
            holder.titleView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        holder.gridLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
        holder.titleView.setTextColor(Color.parseColor("#2186FC"));
        // 根据 useBorderStyle 的值设置背景色和文字颜色
        if (useBorderStyle) {
            // Bordered style uses the bordered drawable and #2186FC text. Otherwise product_boder
            // is used with #666666 text.
            holder.gridLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
            holder.titleView.setTextColor(Color.parseColor("#2186FC"));
        }
        else {
            holder.gridLayout.setBackground(context.getResources().getDrawable(R.drawable.product_boder));
            holder.titleView.setTextColor(Color.parseColor("#666666"));
        }

        // Sets the cell's text from the product title.
        holder.bindProduct(product);

        // 记录选中的位置
        holder.gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position captured at bind time. If items move without a rebind, this
                // value no longer matches the cell.
                selectedPosition = i;
            }
        });
        // On ACTION_UP this reapplies the border style when it is enabled, then notifies the
        // listener. Returning false leaves the event unconsumed, so the click listener above still
        // runs.
        holder.gridLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 触发点击事件
                    if (useBorderStyle) {
                        holder.gridLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_confirm_button_boder));
                        holder.titleView.setTextColor(Color.parseColor("#2186FC"));
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(i);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The cast holds because onCreateViewHolder only builds PetroleumViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
       bindPetroleumItem((PetroleumViewHolder) viewHolder, i);
    }

    /**
     * Reports the product list size and logs it at debug level each time RecyclerView asks.
     */
    @Override
    public int getItemCount() {
        LogUtils.debug("ProductFeeGridAdapter", "getItemCount data size " + products.size());
        return products != null ? products.size() : 0;
    }

    /**
     * Delegates to createPetroleumViewHolder, which uses one layout for every cell.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPetroleumViewHolder(viewGroup, i);
    }
}
