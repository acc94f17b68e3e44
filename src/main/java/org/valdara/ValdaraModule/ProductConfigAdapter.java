/*
 * Shows product configurations as a single-choice grid, with each cell labelled by the config's
 * product model. selectedPosition decides which cell gets the selected border and text colour. A
 * tap updates it, rebinds every cell and passes the new index to the listener. Index 0 is selected
 * by default.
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
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraUtils.LogUtils;

public class ProductConfigAdapter extends RecyclerView.Adapter{


	private Context context;
	private List<ProductConfig> configs = new ArrayList<ProductConfig>();
    private int selectedPosition = 0;

    public ProductConfigAdapter(Context context, List<ProductConfig> configs) {
        this.configs = configs;
        this.context = context;
	}
    /**
     * Only stores the index; nothing is redrawn until the list is rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    OnConfigClickListener listener;
    public void setOnConfigClickListener(OnConfigClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((ConfigViewHolder) viewHolder, i);
    }

    public ConfigViewHolder createItemHolder(ViewGroup parent, int viewtype) {
		
		//config 组件初始化
		View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_product_config_item,  null, false);
		return new ConfigViewHolder(layout);
	}

    public void bindItemView(ConfigViewHolder holder, final int position) {
        final ProductConfig config = configs.get(position);
        // Border and text colour are set in both branches, so a recycled cell drops a stale
        // selection.
        if (position == selectedPosition) {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.border_config_selected));
            holder.titleView.setTextColor(Color.parseColor("#E34615"));
        } else {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.border_config_unselect));
            holder.titleView.setTextColor(Color.parseColor("#333333"));
        }
        holder.bindConfig(config);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPosition is updated before the listener runs, so getSelectedPosition
                // inside the callback already returns the tapped index.
                selectedPosition = position;
                notifyDataSetChanged();
                if(null != listener){
                    listener.onClick(selectedPosition);
                }
            }
        });
    }

	@Override
	public int getItemCount() {
        LogUtils.debug("ProductConfigAdapter", "getItemCount data size "+configs.size());
		return (configs != null)? configs.size():0;
	}

    class ConfigViewHolder extends RecyclerView.ViewHolder  {
        private TextView titleView;
		private LinearLayout container;
        public ConfigViewHolder(View v){
            super(v);
			titleView = (TextView) v.findViewById(R.id.product_config);
			container = (LinearLayout) v.findViewById(R.id.ly_grid);
        }

		/**
		 * Fills the title only when the layout lookup found the view.
		 */
		public void bindConfig(ProductConfig config) {
	                if(titleView != null) {
	                    titleView.setText(config.getProductModel());
	                }
		}
	}

    /**
     * Receives the newly selected index.
     */
    public interface OnConfigClickListener {
        void onClick(int position);
    }


}
