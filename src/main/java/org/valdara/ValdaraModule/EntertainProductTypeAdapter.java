/*
 * Lists product types as selectable tabs; each type is a JSONObject read for its typeName field,
 * and the selected tab gets highlighted text and a confirm-style border. selectedPosition starts
 * at 0, is set by taps on the border layout or the row root, and is set back to 0 by
 * resetSelection; bindItem and getSelectedPosition both reset it to 0 when it is past the end.
 * Each tap refreshes every row with notifyDataSetChanged before telling the OnTypeClickListener,
 * so the listener sees the new selection.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;

public class EntertainProductTypeAdapter extends RecyclerView.Adapter<EntertainProductTypeAdapter.EntertainProductTypeViewHolder> implements View.OnClickListener
{
    /**
     * Raw JSON entries, of which only the typeName key is read.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private String tag = "EntertainProductTypeAdapter";
    private Context context;
    private int selectedPosition = 0;
    private OnTypeClickListener listener;

    public EntertainProductTypeAdapter(Context context,List<JSONObject> items)
    {
        this.context = context;
        this.items = items;
        selectedPosition = 0;
    }
    @NonNull
    @Override
    public EntertainProductTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }
    /**
     * Does not refresh the rows on its own.
     */
    public void resetSelection(){
        selectedPosition = 0;
    }
    public EntertainProductTypeViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_entertain_type,parent,false);
        view.setOnClickListener(this);
        EntertainProductTypeViewHolder holder = new EntertainProductTypeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntertainProductTypeViewHolder holder, final int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull EntertainProductTypeViewHolder holder, final int position)
    {
        final JSONObject item = items.get(position);
        if(item == null)
        {
            return;
        }
        // Stays null when typeName is missing, because the JSONException is only printed; the tab
        // then shows the text null.
        String typeName = null;
        try {
            typeName = item.getString("typeName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onClick reads this position tag when the row root is tapped.
        holder.itemView.setTag(position);
        holder.titleView.setText(""+typeName);
        // With 2 types and selectedPosition 4 after a reload, the index drops to 0 and the first
        // tab shows as selected.
        if(selectedPosition>=items.size()){
            selectedPosition = 0;
        }
        if(position == selectedPosition){
            holder.titleView.setTextColor(Color.parseColor("#2186FC"));
            holder.borderLayout.setBackgroundResource(R.drawable.shape_corner_confirm_button_boder);
        }else{
            holder.titleView.setTextColor(Color.parseColor("#666666"));
            holder.borderLayout.setBackgroundResource(R.drawable.product_boder);
        }

        holder.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both click paths set the same index and refresh the rows, so a tap on the border
                // and a tap on the root behave the same.
                selectedPosition = position;
                notifyDataSetChanged();
                if(listener != null)
                {
                    listener.onClick(v,position);
                }
            }
        });
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    @Override
    public void onClick(View v) {

        // Depends on the Integer tag that bindItem stores on the root view.
        selectedPosition = (Integer)v.getTag();
        notifyDataSetChanged();
        if(listener != null){
            listener.onClick(v,(Integer)v.getTag());
        }
    }
    public int getSelectedPosition(){
        // Unlike the check in bindItem, this reset also refreshes the list, so calling it after
        // the data shrinks corrects the highlighted tab; for an empty list it returns 0.
        if(selectedPosition>=items.size()){
            selectedPosition = 0;
            notifyDataSetChanged();
        }
        return selectedPosition;
    }
    public void setOnTypeClickListener(OnTypeClickListener listener){
        this.listener = listener;
    }

    /**
     * Called after the selection has changed and the rows have been asked to rebind.
     */
    public interface OnTypeClickListener {
        void onClick(View view,int position);
    }

    class EntertainProductTypeViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        LinearLayout borderLayout;

        public EntertainProductTypeViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            borderLayout = itemView.findViewById(R.id.border);
        }
    }
}
