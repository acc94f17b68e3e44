/*
 * Shows a list of pages, each a vertical nested RecyclerView of AppItems whose width is 325/360 of
 * the screen. Each binding creates a fresh AppItemAdapter for the page's items. The adapters list
 * keeps the adapters now attached to holders, so notifyAdapters can refresh every visible page at
 * once.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUtils.CommonUtils;

public class AppPageAdapter extends RecyclerView.Adapter {

    /**
     * The empty list is replaced by the constructor's argument, which getItemCount then reads
     * directly.
     */
    private List<List<AppItem>> pages = new ArrayList<>();
    private Activity activity;
    private String logTag = AppPageAdapter.class.getSimpleName();
    private List<AppItemAdapter> adapters = new ArrayList<>();
    /**
     * Last adapter created by bindHolder.
     */
    private AppItemAdapter currentAdapter;

    public AppPageAdapter(Activity activity, List<List<AppItem>> pages){
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PageViewHolder)holder,position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public  PageViewHolder createHolder(ViewGroup parent, int viewType){
        return new PageViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_app_rv,parent,false));
    }

    /**
     * A holder's previous adapter is dropped and a new one is bound to this position's items.
     * currentAdapter always points to the most recently created adapter.
     */
    public void bindHolder(final PageViewHolder holder, int position){
        final List<AppItem> appItems = pages.get(position);
        if(appItems == null)
            return;
         // Dropping the holder's old adapter keeps the list to one adapter per holder; on a first
         // bind getAdapter returns null and nothing is removed.
         adapters.remove(holder.recyclerView.getAdapter());
            currentAdapter = new AppItemAdapter(activity,appItems);
            adapters.add(currentAdapter);
            holder.recyclerView.setAdapter(currentAdapter);
          // The adapter is also stored in the nested list's tag.
          holder.recyclerView.setTag(currentAdapter);

    }

    @Override
    public int getItemCount() {
        return pages.size();
    }


    class PageViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        public PageViewHolder(View itemView){
            super(itemView);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.rv_app_page);

            // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080 *
            // 325 / 360 = 975.
            int pageWidth = CommonUtils.getScreenWidth(activity.getApplicationContext())*325/360;
            // The cast requires the nested list's parent in item_app_rv to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();
            params.width = pageWidth;
            recyclerView.setLayoutParams(params);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The inner list does not take part in nested scrolling with its parent.
            recyclerView.setNestedScrollingEnabled(false);

        }


    }

    /**
     * Refreshes every nested adapter currently bound to a page holder.
     */
    public void notifyAdapters(){
        for(AppItemAdapter appItemAdapter : adapters)
            if(appItemAdapter != null)
                appItemAdapter.notifyDataSetChanged();
    }
}
