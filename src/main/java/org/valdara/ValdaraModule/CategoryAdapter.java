package org.valdara.ValdaraModule;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.CategoryItem;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 * Shows each category as two rows that share one layout. The position's parity, not the view type,
 * decides which part of the layout is visible.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<CategoryItem> items;
    /**
     * Keeps the page adapter each holder was last bound with, so releasePages can reach adapters
     * whose holders are off screen.
     */
    private List<AppPageAdapter> adapters = new ArrayList<>();
    private Activity activity;
    private CategoryClickListener listener;
    private String logTag = "CategoryAdapter";

    public CategoryAdapter(Activity activity, ArrayList<CategoryItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // each category takes two rows: the title row, then the row of app pages
        final CategoryItem categoryItem = items.get(position / 2);
        if (categoryItem == null) {
            return;
        }
        // Even positions are the title row with its "more" link, odd positions are the pager row.
        // Example: position 5 is category 5 / 2 = 2, pager row.
        if (position % 2 == 0) {
            holder.categoryLayout.setVisibility(View.VISIBLE);
            holder.pageList.setVisibility(View.GONE);

            holder.titleView.setText(categoryItem.getLabel());
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at click time, so setListener may be called after
                        // rows are bound.
                        listener.onClick(categoryItem.getLabel(), categoryItem.getId());
                    }
                }
            });
        } else {
            holder.categoryLayout.setVisibility(View.GONE);
            holder.pageList.setVisibility(View.VISIBLE);

            // Set up only on a holder's first pager bind, so the snap helper and item decoration
            // are not attached a second time.
            if (holder.pageList.getAdapter() == null) {
                holder.pageList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                LinearSnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(holder.pageList);

                // Keeps the horizontal list out of the outer list's nested scrolling.
                holder.pageList.setNestedScrollingEnabled(false);

                holder.pageList.addItemDecoration(new SpaceItemDecoration(6));
            }
            // Every bind gets this category's pages: a recycled holder may have shown another
            // category. The holder's previous adapter is dropped.
            List layouts = CommonUtils.partitionList(categoryItem.getApps(), 3);
            adapters.remove(holder.pageList.getAdapter());
            AppPageAdapter adapter = new AppPageAdapter(activity, layouts);
            adapters.add(adapter);
            holder.pageList.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        // Two rows per category, so 4 categories give 8 rows. A null list gives no rows.
        return items != null ? items.size() * 2 : 0;
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout categoryLayout;
        TextView titleView;
        TextView moreView;
        RecyclerView pageList;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            categoryLayout = (RelativeLayout) itemView.findViewById(R.id.app_category);
            titleView = (TextView) itemView.findViewById(R.id.app_category_title);
            pageList = (RecyclerView) itemView.findViewById(R.id.rv_category);
            moreView = (TextView) itemView.findViewById(R.id.check_more);
        }
    }

    /**
     * Calls notifyAdapters on the page adapter of every holder bound so far.
     */
    public void releasePages() {
        for (AppPageAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.notifyAdapters();
            }
        }
    }

    public interface CategoryClickListener {
        void onClick(String label, int categoryId);
    }
}
