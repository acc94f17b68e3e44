/*
 * Shows app categories as a RecyclerView of item_classify_title rows, each with an icon and a
 * name. The adapter itself is the click listener of every row. Binding stores the row's position
 * in the view tag, and onClick reads that tag back and forwards it, with the view, to an optional
 * ClassifyClickListener.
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
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraUtils.CommonUtils;

public class AppClassifyItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<AppClassifyItem> items = new ArrayList<AppClassifyItem>();
    private Context context;
    private String logTag = "AppClassifyItemAdapter";
    private ClassifyClickListener listener;

    public AppClassifyItemAdapter(Context context, List<AppClassifyItem> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Child views are looked up once per holder and reused on every later bind.
     */
    class ClassifyViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        public ClassifyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.classify_icon);
            name = (TextView)itemView.findViewById(R.id.classify_name);
        }
    }
    public ClassifyViewHolder createItemViewHolder(ViewGroup viewGroup, int i){
        //加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_classify_title, viewGroup, false);
        // One listener instance serves all rows, so each row's identity has to come from its tag.
        view.setOnClickListener(this);
        return new ClassifyViewHolder(view);
    }

    public void bindClassifyItem(ClassifyViewHolder viewHolder, int position){
        final AppClassifyItem item = items.get(position);
        // A null item's row carries no tag, so a tap on it is ignored instead of reporting a
        // stale position.
        viewHolder.itemView.setTag(null);
        if (item == null) return;

        CommonUtils.loadImage(context, viewHolder.icon, item.getIconUrl(), R.drawable.app_default_logo);
        viewHolder.name.setText(item.getClassifyName());
        // The tag holds the position as a boxed Integer, e.g. the third row gets 2, which onClick
        // unboxes.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClassifyItem((ClassifyViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the constructor's list must not be null.
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped until setListener has been called.
        if (listener != null && view.getTag() != null){
            listener.onItemClick(view, (Integer)view.getTag());
        }
    }

    public void setListener(ClassifyClickListener item){
        listener = item;
    }
    public interface ClassifyClickListener{
        void onItemClick(View view, int position);
    }
}
