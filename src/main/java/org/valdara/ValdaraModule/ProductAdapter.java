/*
 * Lays out categories as pairs of rows in one RecyclerView: a category's even row shows its header
 * with a "more" link, and the odd row after it shows a horizontal list of its apps. getItemCount
 * doubles the category count and bindItemView maps a row back to its category with position / 2,
 * so the two must change together. Tapping "more" hands the category's label and id to the
 * listener.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.CategoryItem;

public class ProductAdapter extends RecyclerView.Adapter {
	
	private String TAG = "CategoryAdapter";
    private Activity activity;

	private List<CategoryItem> categories;
    private List<AppPageAdapter> pageAdapters = new ArrayList<AppPageAdapter>();
    private OnCategoryClickListener listener;

	public ProductAdapter(Activity activity, ArrayList<CategoryItem> categories) {
        this.activity = activity;
        this.categories = categories;
	}
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((CategoryViewHolder) viewHolder, i);
    }

    public CategoryViewHolder createItemHolder(ViewGroup parent, int viewtype) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(v);
        return viewHolder;
	}

    public void bindItemView(CategoryViewHolder holder, int position) {
        // even positions show the category header, odd positions its app list
        final CategoryItem category = categories.get(position /2);
        // A null category returns early and leaves the recycled row as it was.
        if (category == null) return;
        // E.g. positions 4 and 5 both read categories[2]: 4 shows its header and 5 shows its apps.
        // Each branch sets both parts, so a recycled holder never shows both at once.
        if(position%2 == 0){
            holder.layout.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.titleView.setText(category.getLabel());
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener){
                        listener.onCategoryClick(category.getLabel(),category.getId());
                    }
                }
            });
		}else{
            holder.layout.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            List<AppItem> apps = category.getApps();
            // Every bind of an odd row creates a new layout manager and a new ProductItemAdapter;
            // nested scrolling is turned off for the inner horizontal list.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            ProductItemAdapter adapter = new ProductItemAdapter(activity,apps);
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setNestedScrollingEnabled(false);
        }


    }

	@Override
	public int getItemCount() {
		// Two rows per category, e.g. 3 categories give 6 rows.
		return (categories != null)? categories.size()*2:0;
	}

    class CategoryViewHolder extends RecyclerView.ViewHolder  {
        RelativeLayout layout;
        TextView titleView;
        RecyclerView recyclerView;
        TextView moreView;
        public CategoryViewHolder(View v){
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.app_category);
            titleView = (TextView) v.findViewById(R.id.app_category_title);
            recyclerView = (RecyclerView) v.findViewById(R.id.rv_category);
            moreView = (TextView) v.findViewById(R.id.check_more);
        }
	}

    public void setListener(OnCategoryClickListener listener){
        this.listener = listener;
    }
    public interface OnCategoryClickListener {
        void onCategoryClick(String name,int id);
    }

}
