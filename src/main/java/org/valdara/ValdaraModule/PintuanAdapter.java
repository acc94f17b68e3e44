/*
 * Fills a RecyclerView of group-buy entries from a mixed list of AppItem and
 * PintuanFragment.PintuanProduct objects, and picks the fields to show and the click targets to
 * wire by each object's runtime class. setViewType picks one layout for the whole list.
 * showEmptyState switches the adapter to a single placeholder row. getItemViewType,
 * createItemHolder, bindItemView and getItemCount all read the emptyMode flag, so the reported
 * type, the inflated layout, the binding and the row count stay in step. Each click handler
 * captures the bound item and opens an activity, passing identifiers from that item as intent
 * extras.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.OrderDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PintuanDetailActivity;
import org.valdara.ValdaraUI.ValdaraFragment.PintuanFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.SaleProgressBar;

public class PintuanAdapter extends RecyclerView.Adapter {
    private String TAG = "PintuanAdapter";
    private Context context;
    private ArrayList<Object> items;
    /**
     * Nothing in this class clears the flag after showEmptyState sets it, so the adapter stays in
     * placeholder mode for its lifetime.
     */
    private boolean emptyMode = false;
    /**
     * Outside empty mode every position reports this one type, so the whole list uses a single
     * layout. 0 selects item_pintuan_product and any other value selects item_secondkill_product.
     */
    private int viewType;

    public PintuanAdapter(Context context, ArrayList<Object> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position){
        // The placeholder row gets its own type, -1, so RecyclerView never hands a recycled data
        // holder to it or the placeholder holder to a data row; createItemHolder checks the flag
        // rather than this value.
        return emptyMode ? -1 : viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        return createItemHolder(parent, viewtype);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((PintuanViewHolder) holder,position);
    }

    /**
     * Only stores the type that getItemViewType returns for every position outside empty mode;
     * nothing here refreshes the list, so rows already on screen keep their layout until the
     * adapter is rebound.
     */
    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    /**
     * Each layout is inflated with no parent, so the inflater does not apply the layout params
     * declared on the root of the XML.
     */
    public PintuanViewHolder createItemHolder(ViewGroup parent, int viewtype) {
        if(emptyMode){
            View v = View.inflate(context, R.layout.item_empty_view, null);
            PintuanViewHolder viewHolder = new PintuanViewHolder(v);
            return viewHolder;
        }
        if(viewtype == 0){
            View v = View.inflate(context, R.layout.item_pintuan_product, null);
            PintuanViewHolder viewHolder = new PintuanViewHolder(v);
            return viewHolder;
        }
        View v = View.inflate(context, R.layout.item_secondkill_product, null);
        PintuanViewHolder viewHolder = new PintuanViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Branches on the runtime class of the entry: AppItem rows show the product, its group price
     * and stock and open the goods detail, while PintuanProduct rows show an order's status with
     * buttons for order and group detail. An object of any other class leaves the recycled views
     * as they were.
     */
    public void bindItemView(PintuanViewHolder holder, int position) {
        if(emptyMode){
            TextView emptyTextView = (TextView) holder.itemView.findViewById(R.id.empty_txt);
            if(null != emptyTextView)
                emptyTextView.setText("您未参与拼团购买商品哦");
            ImageView emptyIcon = (ImageView) holder.itemView.findViewById(R.id.empty_icon);
            if(null != emptyIcon)
                CommonUtils.loadImage(context,emptyIcon,null,R.drawable.empty_show);
            return;
        }
        if (position > items.size()) return;
        Object ob = items.get(position);
        // A null entry returns before any view is touched, so the holder keeps whatever a previous
        // bind left in it.
        if (ob == null) return;
        if(ob instanceof AppItem){
            final AppItem appItem = (AppItem) ob;
            if (appItem == null) return;
            ImageView imgView = (ImageView)holder.itemView.findViewById(R.id.product_logo);
            if(null != imgView) {
                String imageUrl = appItem.getAppLogo();
                CommonUtils.loadImage(context,imgView,imageUrl,R.drawable.icon_product_default);
            }
            TextView titleView = (TextView) holder.itemView.findViewById(R.id.title);
            titleView.setMaxLines(2);
            if (titleView != null) {
                String productName = appItem.getAppName();
                // The model is appended after one space, e.g. name "X1" and model "8GB" give the
                // title "X1 8GB".
                if(null != appItem.getPtInfo()){
                    productName = productName+" "+appItem.getPtInfo().getProductModel();
                }
                titleView.setText(productName);
                titleView.getPaint().setFakeBoldText(true);
            }
            TextView content = (TextView) holder.itemView.findViewById(R.id.desc);
            if (content != null) {
                content.setText(appItem.getKernelIntroduce());
            }
            final AppItem.PtInfo ptInfo = appItem.getPtInfo();
            TextView priceTitle = (TextView) holder.itemView.findViewById(R.id.price_prefer);
            priceTitle.setText("拼团价：");
            // Price, official price and stock are set only when group info exists; otherwise those
            // views keep the text of the row the holder last showed.
            if (ptInfo != null) {
                TextView priceView = (TextView) holder.itemView.findViewById(R.id.seckill_price);
                priceView.setText("¥"+ptInfo.getPrice3Show());

                TextView officialPriceView = (TextView) holder.itemView.findViewById(R.id.official_price);
                String officialPrice = " ¥" + ptInfo.getOfficialPriceShow()+" ";
                officialPriceView.setText(officialPrice);
                // The strike-through marks the official price as the higher one. It is added to
                // the paint's existing flags.
                officialPriceView.getPaint().setFlags(officialPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                SaleProgressBar progressBar = (SaleProgressBar)holder.itemView.findViewById(R.id.progress_bar);
                // Hands the bar the total stock and the remaining stock from the group info.
                progressBar.setStock(ptInfo.getStock(),ptInfo.getLeftStock());
            }

            TextView buyBtn = (TextView)holder.itemView.findViewById(R.id.start_buy);
            buyBtn.setText("去开团");

            // The listener is replaced on every bind, so a recycled row opens the item it now
            // shows and not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id",appItem.getId());
                    // The id extra is always sent, and configId only when group info exists.
                    if (ptInfo != null) intent.putExtra("configId",ptInfo.getPtProductId());
                    context.startActivity(intent);
                }
            });
        }else if(ob instanceof PintuanFragment.PintuanProduct){
            final PintuanFragment.PintuanProduct item = (PintuanFragment.PintuanProduct) ob;
            if (item == null) return;
            ImageView imgView = (ImageView)holder.itemView.findViewById(R.id.product_logo);
            if(null != imgView) {
                String imageUrl = item.getProductLogo();
                CommonUtils.loadImage(context,imgView,imageUrl,R.drawable.icon_product_default);
            }
            TextView titleView = (TextView) holder.itemView.findViewById(R.id.title);
            if (titleView != null) {
                titleView.setText(item.getProductName());
                titleView.getPaint().setFakeBoldText(true);
            }
            TextView content = (TextView) holder.itemView.findViewById(R.id.desc);
            if (content != null) {
                content.setText(item.getProductModel());
            }
            TextView ptPriceView = (TextView) holder.itemView.findViewById(R.id.pt_price);
            if (ptPriceView != null) {
                String ptPrice = "¥"+item.getPtPrice3Show() ;
                ptPriceView.setText(ptPrice);
            }

            TextView officialPriceView = (TextView) holder.itemView.findViewById(R.id.office_price);
            if (officialPriceView != null) {
                String officialPrice = " ¥" + item.getOfficialPriceShow()+" ";
                officialPriceView.setText(officialPrice);
                officialPriceView.getPaint().setFlags(officialPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            TextView ptStatusView = (TextView) holder.itemView.findViewById(R.id.pt_status);
            if (ptStatusView != null) {
                String status = item.getPtStatusName();
                ptStatusView.setText(status);
            }
            TextView orderBtn = (TextView)holder.itemView.findViewById(R.id.order_detail);
            if (orderBtn != null) {
                orderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        // The same order number goes to both screens, under the key ptOrderNo here
                        // and orderNo for the group detail.
                        intent.putExtra("ptOrderNo",item.getOrderNo());
                        context.startActivity(intent);
                    }
                });
            }
            // getFreeOrder() equal to 1 hides the order button and any other value shows it; both
            // branches set visibility because the holder may be recycled from a row in the other
            // state.
            if(item.getFreeOrder() == 1){
                orderBtn.setVisibility(View.GONE);
            }else{
                orderBtn.setVisibility(View.VISIBLE);
            }
            TextView tuanBtn = (TextView)holder.itemView.findViewById(R.id.tuan_detail);

            if (tuanBtn != null) {
                tuanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PintuanDetailActivity.class);
                        intent.putExtra("orderNo",item.getOrderNo());
                        context.startActivity(intent);
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id",item.getAppId());
                    intent.putExtra("configId",item.getPtProductId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Switches to the placeholder and asks the list to rebind; the item list itself is left as it
     * is.
     */
    public void showEmptyState(){
        emptyMode = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // In empty mode the count is 1, the placeholder, whatever items holds.
        if(emptyMode) return 1;
        return (items != null) ? items.size() : 0;
    }

    /**
     * Keeps its own itemView field, assigned the same view that the base class receives.
     */
    class PintuanViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public PintuanViewHolder(View v) {
            super(v);
            itemView = v;
        }
    }



}
