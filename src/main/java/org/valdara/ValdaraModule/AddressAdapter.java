/*
 * Shows a list of address entries in a RecyclerView, one inflated item_address row per entry.
 * onCreateViewHolder and onBindViewHolder only delegate to createItemViewHolder and
 * bindAddressItem, which fill in the name, phone, combined address and default marker. A tap on a
 * row is reported by position through an optional ItemClickListener. The edit icon starts
 * AddressActivity with the entry's fields as extras.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.AddressActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AddressListActivity;

public class AddressAdapter extends RecyclerView.Adapter{
    private String logTag = "OrderAdapter";
    private Activity activity;
    /**
     * Held by reference, not copied, so later changes to the caller's list show only after the
     * adapter is notified. It may be null, which getItemCount treats as an empty list.
     */
    private List<AddressListActivity.AddressItem> addressItems;
    /**
     * Null until setListener is called, and row taps are dropped while it is null.
     */
    private ItemClickListener listener;

    public AddressAdapter(Activity activity, ArrayList<AddressListActivity.AddressItem> items){
        this.activity = activity;
        addressItems = items;
    }

    /**
     * Keeps only the row root, so child views are looked up again on every bind instead of being
     * cached.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder{
        View root;
        public AddressViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }
    }
    public AddressViewHolder createItemViewHolder(ViewGroup viewGroup, int i){
        //加载布局
        View view = LayoutInflater.from(activity).inflate(R.layout.item_address, viewGroup, false);
        AddressViewHolder addressViewHolder = new AddressViewHolder(view);
        return addressViewHolder;
    }

    public void bindAddressItem(AddressViewHolder viewHolder, final int position){
        final AddressListActivity.AddressItem item = addressItems.get(position);
        // A null entry returns before any view is touched or any click handler is attached.
        if (item == null || viewHolder.root == null) return;

        TextView name = (TextView)(viewHolder.root.findViewById(R.id.name));
        // Name and phone are always set, so an empty value clears any text from an earlier
        // binding.
        if (name != null){
            name.setText(item.getUserName());
        }
        TextView phone = (TextView)(viewHolder.root.findViewById(R.id.phone));
        if (phone != null){
            phone.setText(item.getMobile());
        }
        TextView address = (TextView)(viewHolder.root.findViewById(R.id.address));
        if (address != null){
            // Area and detail text are joined with no separator, e.g. "North District" and "12
            // Main St" become "North District12 Main St". An empty result leaves the field's text
            // unchanged.
            String addr = item.getAreaAddress()+item.getDetailAddress();
            if (!TextUtils.isEmpty(addr)){
                address.setText(addr);
            }
        }
        TextView isDefault = (TextView)(viewHolder.root.findViewById(R.id.isdefault));
        if (isDefault != null){
            // Only a flag of exactly 1 shows the marker. INVISIBLE rather than GONE keeps the
            // marker's layout space.
            if (item.getDefaultFlag() == 1){
                isDefault.setVisibility(View.VISIBLE);
            }
            else {
                isDefault.setVisibility(View.INVISIBLE);
            }
        }

        // The listener field is read at click time, so a listener set after binding still gets
        // taps. The position is the one captured at this bind.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onClick(position);
                }
            }
        });

        ImageView editAddress = (ImageView)(viewHolder.root.findViewById(R.id.edit_address));
        if (editAddress != null){
            editAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AddressActivity.class);
                    // Area and detail address go out as separate extras ("area" and "address"),
                    // unlike the joined text shown in the row.
                    intent.putExtra("name", item.getUserName());
                    intent.putExtra("phone", item.getMobile());
                    intent.putExtra("address", item.getDetailAddress());
                    intent.putExtra("area", item.getAreaAddress());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("defaultFlag", item.getDefaultFlag());

                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only AddressViewHolder instances.
        AddressViewHolder addressViewHolder = (AddressViewHolder)holder;
        bindAddressItem(addressViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Gives zero rows when no list was passed to the constructor.
        int count = 0;
        if (addressItems != null)
            count = addressItems.size();
        return count;
    }

    public void setListener(ItemClickListener item){
        listener = item;
    }
    /**
     * Callback for a row tap. It receives the adapter position captured when the row was last
     * bound.
     */
    public interface ItemClickListener{
        void onClick(int position);
    }

}
