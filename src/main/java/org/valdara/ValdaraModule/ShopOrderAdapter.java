/*
 * Displays a read-only list of order lines, one row per ShoppingData entry. Each row shows the
 * product logo, name and model, quantity and price, all inflated from one layout and bound by
 * position. No clicks or state are handled, and a null list gives no rows.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.ProductOrder;
import org.valdara.ValdaraUtils.CommonUtils;

public class ShopOrderAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProductOrder.ShoppingData> orders = new ArrayList<>();
    private String TAG = "ShopOrderAdapter";

    public ShopOrderAdapter(Context context, List<ProductOrder.ShoppingData> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderViewHolder((OrderViewHolder)holder, position);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_order, parent, false);
        return new OrderViewHolder(view);
    }

    public void bindOrderViewHolder(OrderViewHolder holder, int position) {
        // A null list, an out-of-range position or a missing root view leaves the row as it was.
        if (orders == null || position >= orders.size() || holder.view == null)
            return;
        final ProductOrder.ShoppingData item = orders.get(position);
        if (item == null)
            return;
        ImageView logo = (ImageView)holder.view.findViewById(R.id.logo);
        if (logo != null) {
            CommonUtils.loadImage(context, logo, item.getProductLogo(), R.drawable.icon_product_default);
        }
        TextView title = (TextView)holder.view.findViewById(R.id.title);
        if (title != null) {
            // Name and model are joined with a space; by Java string concatenation a null part
            // shows as "null".
            title.setText(item.getProductName()+" "+item.getProductModel());
        }
        TextView num = (TextView)holder.view.findViewById(R.id.num);
        if (num != null) {
            num.setText(""+item.getProductNumber());
        }
        TextView price = (TextView)holder.view.findViewById(R.id.price);
        if (price != null) {
            // The price is shown as returned, followed by 元.
            price.setText(item.getPrice()+"元");
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (orders == null || orders.size() == 0)
            return 0;
        else
            return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public OrderViewHolder(View v) {
            super(v);
            this.view = v;
        }
    }
}
