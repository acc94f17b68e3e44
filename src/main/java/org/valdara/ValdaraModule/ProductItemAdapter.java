/*
 * Shows AppItem entries three to a row. getItemCount turns the item count into a row count.
 * bindHolder maps a row to three list indices, hides all three slots, then shows only the slots
 * with data. bindItem fills a slot's icon, name, description, price and PLUS deduction, and opens
 * AppDetailActivity with the item when the slot is clicked. Each holder also widens its row
 * container to 325/360 of the screen width.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.ProductItemViewHolder>{
    private Context context;

    private List<AppItem> items = null;
    private String tag = "AppItemAdapter";

    @Override
    public void onBindViewHolder(ProductItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ProductItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProductItemAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    public ProductItemViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater infla = LayoutInflater.from(context) ;
        View v = infla.inflate(R.layout.item_product_group,parent,false);
        ProductItemViewHolder holder = new ProductItemViewHolder(v);

        return holder;
    }

    /**
     * All three slots are hidden first so that a recycled row does not keep stale items. For
     * example, with 7 items, row 2 shows only index 6.
     */
    public void bindHolder(final ProductItemViewHolder holder, final int position) {

        holder.firstItem.setVisibility(View.GONE);
        holder.secondItem.setVisibility(View.GONE);
        holder.thirdItem.setVisibility(View.GONE);

        if (null == items) {
            return;
        }

        // Row p covers indices 3p, 3p+1 and 3p+2; for example, row 2 covers 6, 7 and 8.
        int firstIndex = position * 3;
        int secondIndex = position * 3 + 1;
        int thirdIndex = position * 3 + 2;

        if (firstIndex < items.size()) {
            bindItem(items.get(firstIndex), holder.firstItem);
        }
        if (secondIndex < items.size()) {
            bindItem(items.get(secondIndex), holder.secondItem);
        }
        if (thirdIndex < items.size()) {
            bindItem(items.get(thirdIndex), holder.thirdItem);
        }
    }

    /**
     * Skips a null item or slot view, leaving that slot hidden. Each lookup by id is null-checked
     * so the slot layout can omit any field.
     */
    private void bindItem(final AppItem item, final View layout) {
        if ((null == item) || (null == layout)) {
            return;
        }

        layout.setVisibility(View.VISIBLE);

        ImageView iv = layout.findViewById(R.id.icon);
        if (iv != null) {
            // Loads the logo with the application context, using app_default_logo as the
            // placeholder.
            CommonUtils.loadRoundedImage(context.getApplicationContext(), iv, item.getAppLogo(), 5, R.drawable.app_default_logo);
        }

        TextView tv = layout.findViewById(R.id.product_name);
        if (tv != null) {
            tv.setText(item.getAppName());
        }
        tv = layout.findViewById(R.id.product_desc);
        if (tv != null) {
            tv.setText(item.getKernelIntroduce());
        }

        // A non-empty priceLow shows as, for example, "99元起". Otherwise the text is cleared so a
        // recycled view does not show an old price.
        tv = layout.findViewById(R.id.product_price);
        if (tv != null && !TextUtils.isEmpty(item.getPriceLow())) {
            tv.setText(item.getPriceLow() + "元起");
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setText("");
        }

        // The PLUS deduction is shown only when it is above 0, padded with spaces. Otherwise the
        // view is INVISIBLE, so it keeps its layout space.
        tv = layout.findViewById(R.id.plus_deduce);
        if(tv != null && item.getPlusDeduction() > 0) {
            tv.setText("  PLUS抵"+item.getPlusDeduction()+"  ");
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.INVISIBLE);
        }

        // Opens AppDetailActivity with the item under the "appitem" extra.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AppDetailActivity.class);
                intent.putExtra("appitem", item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        //根据三列布局，计算显示行数。
        int rowNum = 0;
        // Divides rounding up. 7 items give (7-1)/3+1 = 3 rows, 3 items give 1 row, and an empty
        // or null list gives 0.
        if( items != null && items.size() != 0 ) {
            rowNum =  (items.size() - 1)/ 3 + 1;
        }

        return rowNum;
    }

    class ProductItemViewHolder extends RecyclerView.ViewHolder {
        private View firstItem;
        private View secondItem;
        private View thirdItem;

        public ProductItemViewHolder(View itemView) {
            super(itemView);

            firstItem = itemView.findViewById(R.id.item1);
            secondItem = itemView.findViewById(R.id.item2);
            thirdItem = itemView.findViewById(R.id.item3);

            // The outer adapter's context is reachable because the holder is an inner class. On a
            // 1080 px wide screen the row becomes 1080*325/360 = 975 px.
            LinearLayout ll = (LinearLayout)itemView.findViewById(R.id.group_main_ly);
            int width = CommonUtils.getScreenWidth(context.getApplicationContext());
            int totalWidth = width * 325 / 360;
            ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
            layoutParams.width = totalWidth;
            ll.setLayoutParams(layoutParams);

        }
    }
}
