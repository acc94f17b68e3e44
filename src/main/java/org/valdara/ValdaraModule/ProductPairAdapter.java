/*
 * Shows AppItem entries two to a row as left and right product cards. createHolder makes both card
 * images square, at half the screen width minus 45dp. bindHolder maps row p to indices 2p and
 * 2p+1, hides both cards, then fills each card that has data through bindLeftItem or
 * bindRightItem. When an item has a price system, its plus price replaces the price line and its
 * official price, struck through, replaces the deduction line. A click on a card opens
 * GoodsDetailActivity with that item, and getItemCount rounds the row count up.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.FavorImageView;

public class ProductPairAdapter extends RecyclerView.Adapter<ProductPairAdapter.ProductPairViewHolder> {

    private String tag = "ShopCartAdapter";

    /**
     * The constructor replaces this default with the caller's list reference.
     */
    private List<AppItem> items = new ArrayList<>();
    private Context context;
    @Override
    public void onBindViewHolder(ProductPairViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ProductPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProductPairAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    class ProductPairViewHolder extends RecyclerView.ViewHolder{

        View rootView;
        public ProductPairViewHolder(View itemview) {
            super(itemview);
            rootView = itemview;

        }
    }

    public ProductPairViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater infla = LayoutInflater.from(context) ;
        View v = infla.inflate(R.layout.item_mall_recomend,parent,false);

        // Integer arithmetic. For example, a 1080 px screen where 45dp is 135 px gives
        // (1080-135)/2 = 472 px per side.
        int targetWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 45)) / 2;
        ImageView imageView = v.findViewById(R.id.icon_index1);
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = targetWidth;
            params.height = targetWidth;
            imageView.setLayoutParams(params);
        }

        ImageView imageView2 = v.findViewById(R.id.icon_index2);

        if (imageView2 != null) {
            ViewGroup.LayoutParams params = imageView2.getLayoutParams();
            params.width = targetWidth;
            params.height = targetWidth;
            imageView2.setLayoutParams(params);
        }
        ProductPairViewHolder holder = new ProductPairViewHolder(v);

        return holder;
    }
    /**
     * Both cards start INVISIBLE rather than GONE, so an empty slot keeps its space. A card is
     * only made visible again when its index exists.
     */
    public void bindHolder(final ProductPairViewHolder holder, final int position) {

        LinearLayout leftItem = holder.rootView.findViewById(R.id.ly_index1);
        LinearLayout rightItem = holder.rootView.findViewById(R.id.ly_index2);
        if ((leftItem != null)) {
            leftItem.setVisibility(View.INVISIBLE);
            // Row 3 takes index 6 on the left and index 7 on the right.
            int index1 = position * 2;
            if (index1 < items.size()) {
                bindLeftItem(leftItem, items.get(index1));
            }
        }

        if ((rightItem != null)) {
            rightItem.setVisibility(View.INVISIBLE);
            int index2 = position * 2 + 1;
            if (index2 < items.size()) {
                bindRightItem(rightItem, items.get(index2));
            }
        }
    }

    /**
     * Each field is reset before it is set, because the holder may last have shown a different
     * item.
     */
    private void bindLeftItem(final View leftItem, final AppItem item) {

        if ((leftItem == null) || (item == null)) {
            return;
        }

        leftItem.setVisibility(View.VISIBLE);
        ImageView iv = leftItem.findViewById(R.id.icon_index1);
        if (iv != null) {
            CommonUtils.loadImage(context, iv, item.getAppLogo(), R.drawable.icon_product_default);
        }

        TextView tv = leftItem.findViewById(R.id.title_index1);
        if (tv != null) {
            tv.setText(item.getAppName());
        }

        // The price text is cleared first, so an empty priceLow leaves it blank rather than
        // showing the recycled value.
        tv = leftItem.findViewById(R.id.price_index1);
        if (tv != null) {
            tv.setText("");
            if (!TextUtils.isEmpty(item.getPriceLow())) {
                tv.setText(item.getPriceLow() + "元起");
            }
        }

        // Clears any strike-through that an earlier price-system bind left on the paint, so a
        // plain deduction like "PLUS抵5元" is not struck through.
        tv = leftItem.findViewById(R.id.deduce_index1);
        if(tv != null) {
            tv.setText("");
            tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (item.getPlusDeduction() > 0) {
                tv.setText("PLUS抵" + item.getPlusDeduction() + "元");
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }

        // A price system overrides the two lines set above. The price line becomes "¥" plus the
        // plus price, and the deduction line becomes the official price padded with spaces. The
        // deduction view is forced visible even when getPlusDeduction() is 0.
        if(item.getPriceSystem() != null) {
            tv.setVisibility(View.VISIBLE);
            tv = leftItem.findViewById(R.id.price_index1);
            tv.setText("¥"+ CommonUtils.trimTrailingZeros(item.getPriceSystem().getPlusPrice()));
            tv = leftItem.findViewById(R.id.deduce_index1);
            tv.setText(" ¥"+CommonUtils.trimTrailingZeros(item.getPriceSystem().getOfficialPrice() )+" ");
            // Strike-through is added to the paint's existing flags and cleared on the next bind.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Hands the bound item to the card's favourite view.
        FavorImageView civ = leftItem.findViewById(R.id.isCollect1);
        if (civ != null) {
            civ.setAppItem(item);
        }

        // Passes the whole item under the "appitem" extra to GoodsDetailActivity.
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, GoodsDetailActivity.class);
                in.putExtra("appitem", item);
                context.startActivity(in);
            }
        });
    }

    /**
     * Mirrors bindLeftItem using the index2 view ids. A change to one card's binding needs the
     * same change in the other to keep both halves alike.
     */
    private void bindRightItem(final View rightItem, final AppItem item) {

        if ((rightItem == null) || (item == null)) {
            return;
        }
        rightItem.setVisibility(View.VISIBLE);
        ImageView iv = rightItem.findViewById(R.id.icon_index2);
        if (iv != null) {
            CommonUtils.loadImage(context, iv, item.getAppLogo(), R.drawable.icon_product_default);
        }

        TextView tv = rightItem.findViewById(R.id.title_index2);
        if (tv != null) {
            tv.setText(item.getAppName());
        }

        tv = rightItem.findViewById(R.id.price_index2);
        if (tv != null) {
            tv.setText("");
            if (!TextUtils.isEmpty(item.getPriceLow())) {
                tv.setText(item.getPriceLow() + "元起");
            }
        }

        tv = rightItem.findViewById(R.id.deduce_index2);
        if(tv != null) {
            tv.setText("");
            tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (item.getPlusDeduction() > 0) {
                tv.setText("PLUS抵" + item.getPlusDeduction() + "元");
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }

        // The same price-system override as the left card, including forcing the deduction view
        // visible.
        if(item.getPriceSystem() != null) {
            tv.setVisibility(View.VISIBLE);
            tv = rightItem.findViewById(R.id.price_index2);
            tv.setText("¥"+ CommonUtils.trimTrailingZeros(item.getPriceSystem().getPlusPrice()));
            tv = rightItem.findViewById(R.id.deduce_index2);
            tv.setText(" ¥"+CommonUtils.trimTrailingZeros(item.getPriceSystem().getOfficialPrice() )+" ");
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Hands the bound item to the right card's favourite view.
        FavorImageView civ = rightItem.findViewById(R.id.isCollect2);
        if (civ != null) {
            civ.setAppItem(item);
        }

        rightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, GoodsDetailActivity.class);
                in.putExtra("appitem", item);
                context.startActivity(in);
            }
        });
    }

    /**
     * Computes size/2 + size%2, which is division rounded up. For example, 5 items give 2+1 = 3
     * rows, and a null list gives 0.
     */
    @Override
    public int getItemCount() {
        int ret = 0;

        if(items != null) {
            int size = items.size();

            ret += size/2;
            ret += size % 2 ;
        }
        return ret;
    }
}
