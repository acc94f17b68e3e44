/*
 * Shows one title per QuickLinksModel. The adapter itself is the click listener for every row:
 * each bind stores the row's position in the view's tag, and onClick hands the view and that
 * position to the optional QuickLinkClickListener.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.QuickLinksModel;

public class AppQuickLinksAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * The empty list is replaced by the constructor's argument and held by reference.
     */
    private List<QuickLinksModel> links = new ArrayList<>();
    private Context context;
    private QuickLinkClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHolder)holder,position);
    }





    public AppQuickLinksAdapter(List<QuickLinksModel> links,Context context) {
        this.links = links;
        this.context = context;
    }

    @NonNull
    public MyViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_appquicklinks, parent, false);
        // Set once per created view rather than per bind, since the same adapter handles every
        // tap.
        view.setOnClickListener(this);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    public void bindHolder(@NonNull MyViewHolder holder, int position) {
        if (links != null){
            QuickLinksModel model = links.get(position);
            if (model != null){
                holder.nameView.setText(model.getTitle());
                // The tag is refreshed on every bind, so a recycled view reports its current
                // position when tapped.
                holder.itemView.setTag(position);
            }

        }
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            // With no listener set, taps are ignored; the tag is unboxed from the Integer stored
            // at bind.
            listener.onClick(v,(int)v.getTag());
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        public MyViewHolder(View itemView){
            super(itemView);
            nameView = itemView.findViewById(R.id.quicklinks_name);
        }
    }


    public void setListener(QuickLinkClickListener listener){
        this.listener = listener;
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface QuickLinkClickListener{
        public void onClick(View v, int pos);
    }
}
