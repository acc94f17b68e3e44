/*
 * Lists plain strings, one per row, and passes the tapped row's string to an optional
 * RelateItemClickListener.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;

public class AppRelateItemAdapter extends RecyclerView.Adapter {

    private List<String> items = new ArrayList<>();
    private Context context;
    private String logTag = AppRelateItemAdapter.class.getSimpleName();
    private RelateItemClickListener listener;

    public AppRelateItemAdapter(Context context,List<String> items){
        this.context = context;
        // The list is held by reference, so changes to it are seen at the next bind or tap.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RelateItemViewHolder)holder,position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public void setListener(RelateItemClickListener listener) {
        this.listener = listener;
    }

    public  RelateItemViewHolder createHolder(ViewGroup parent, int viewType){
        return new RelateItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_relate,parent,false));
    }

    public void bindHolder(final RelateItemViewHolder holder, final int position){
        if(items == null)
            return;
        String item = items.get(position);
        holder.textView.setText(item);
        // Each bind attaches a new listener that captures this position; the string is read from
        // items when the tap happens, not at bind time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when no listener is set or the list has become empty.
                if(listener != null && items.size() > 0){
                    listener.onItemClick(items.get(position));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    class RelateItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView textView;
        public RelateItemViewHolder(View itemView){
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.ly_app_relate);
            textView = (TextView)itemView.findViewById(R.id.tv_relate_content);

        }



    }

    /**
     * Receives the string shown in the tapped row.
     */
    public interface RelateItemClickListener{
        void onItemClick(String item);
    }
}
