/*
 * Renders a list of phone bill orders as RecyclerView rows. onCreateViewHolder inflates an
 * item_fee_order row with the activity's inflater, and onBindViewHolder hands each row to
 * bindItem. bindItem fills the icon, title, time, status and amount from the BillItem at that
 * position. The row's colour and amount sign depend on the recharge status.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.PhoneBillOrderListActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class FeeOrderAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<PhoneBillOrderListActivity.BillItem> billItems;
    private List<AppPageAdapter> pageAdapters= new ArrayList<>();
    private String logTag = "OrderAdapter";
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OrderViewHolder instances.
        bindItem((OrderViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent,viewType);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
    public FeeOrderAdapter(Activity activity, ArrayList<PhoneBillOrderListActivity.BillItem> billItems) {
        this.activity = activity;
        this.billItems = billItems;
    }

    public OrderViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params apply, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_fee_order, parent, false);
        return new OrderViewHolder(itemView);
    }

    public void bindItem(OrderViewHolder holder, int position){
        PhoneBillOrderListActivity.BillItem item = this.billItems.get(position);
        // A null entry returns before any view is touched, so the row keeps whatever it was last
        // bound with.
        if (item==null)
            return;

        final View v = holder.rootView;
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        String imgUrl = item.getIcon();
         // The creation timestamp is parsed with Long.valueOf and formatted as epoch milliseconds
         // in the device's default time zone. For example, 0 gives "1970-01-01 00:00" under UTC.
         CommonUtils.loadImage(activity, icon, imgUrl, 0);
        ((TextView)v.findViewById(R.id.phone)).setText(item.getProductTitle()+"-"+item.getAccount());
        ((TextView)v.findViewById(R.id.pay_time)).setText(""+(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(item.getCreateDatetimestamp()))));
        final TextView status = (TextView) v.findViewById(R.id.status);
        status.setText(item.getRechargeStatusName());
        final TextView price = (TextView) v.findViewById(R.id.pay_price);
        // Status 1 prefixes the amount with a minus, so a consume value of 10 shows "-10".
        // Statuses 0 and 2 show it unsigned. Any other status leaves the amount text and status
        // colour from the view's previous bind.
        if (item.getRechargeStatus() == 1){
            price.setText("-" + item.getConsumeCny());
            status.setTextColor(Color.parseColor("#2186FC"));
        }else if (item.getRechargeStatus() == 0){
            price.setText("" + item.getConsumeCny());
            status.setTextColor(Color.parseColor("#29B6AB"));
        }else if (item.getRechargeStatus() == 2){
            price.setText("" + item.getConsumeCny());
            status.setTextColor(Color.parseColor("#E63232"));
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return this.billItems != null ? this.billItems.size() : 0;
    }


}
