/*
 * Drives a vertical feed whose rows come from AppCommonItem entries. getItemViewType passes each
 * entry's TYPE to RecyclerView, createHolder builds a view for that type, and bindItem fills it
 * from the entry's datas list. Ad, app and product rows are horizontal RecyclerViews that get a
 * fresh AppAdItemAdapter, AppGroupItemAdapter or ProductItemAdapter on every bind. Title, category
 * and quick-link rows inflate layouts directly. Their click handlers start CheckMoreActivity,
 * CheckMoreClassifyActivity, ClassifyActivity or AgentWebViewActivity with values captured at bind
 * time.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.CategoryItem;
import org.valdara.ValdaraModel.QuickLinksModel;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CheckMoreActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CheckMoreClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class AppCommonAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private String tag = "AppCommonAdapter";
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and every bind see later changes; the adapter
     * must be notified of them as RecyclerView requires.
     */
    private List<AppCommonItem> items = null;

    public AppCommonAdapter(Context context, List<AppCommonItem> items){
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommonViewHolder holder = createHolder(parent, viewType);
        return holder;
    }


    /**
     * Picks the row view purely from viewType. RecyclerView pools holders by view type, so a
     * holder built here is only rebound to items of the same TYPE.
     */
    public CommonViewHolder createHolder(ViewGroup parent, int viewType){

        if(viewType == AppCommonItem.TYPE_AD){
            // Ad rows are a nested horizontal list; the snap helper settles a fling so one child
            // ends aligned. The inner adapter is attached later in bindItem.
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(list);
            return new CommonViewHolder(list);
        }

        if(viewType == AppCommonItem.TYPE_APP_ClASSIFY){
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_title, parent, false);
            return new CommonViewHolder(view);
        }

        if(viewType == AppCommonItem.TYPE_APP){
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(list);
            return new CommonViewHolder(list);
        }

        // Reuses the category title layout but narrows its container to 336/360 of the screen
        // width, the same proportion AppGroupItemAdapter gives its cells. For example, a 1080 px
        // screen gives 1080 * 336 / 360 = 1008 px, and multiplying first leaves integer truncation
        // to the last step.
        if(viewType == AppCommonItem.TYPE_HOT_CLASSIFY_TITLE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_title, parent, false);
            RelativeLayout footer = view.findViewById(R.id.app_category);
            ViewGroup.LayoutParams params = footer.getLayoutParams();
            int screenWidth = CommonUtils.getScreenWidth(context.getApplicationContext());
            params.width = screenWidth * 336 / 360;
            footer.setLayoutParams(params);
            return new CommonViewHolder(view);
        }

        if(viewType == AppCommonItem.TYPE_HOT_CLASSIFY){
            View view = LayoutInflater.from(context).inflate(R.layout.item_classify_title, parent, false);
            return new CommonViewHolder(view);
        }

        if(viewType == AppCommonItem.TYPE_QUICK_LINK_TITLE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_title, parent, false);
            return new CommonViewHolder(view);
        }

        if(viewType == AppCommonItem.TYPE_QUICK_LINK){
            View view = LayoutInflater.from(context).inflate(R.layout.item_appquicklinks, parent, false);
            return new CommonViewHolder(view);
        }

        // Product rows scroll horizontally like app rows but get no snap helper, so they stop
        // wherever the fling ends.
        if(viewType == AppCommonItem.TYPE_PRODUCT){
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            return new CommonViewHolder(list);
        }

        // bindItem has no branch for this type, so the divider is shown exactly as inflated.
        if(viewType == AppCommonItem.TYPE_DEVIDE_LINE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_devide_line, parent, false);
            return new CommonViewHolder(view);
        }

        // Any viewType not matched above falls through to the classify layout, with this adapter
        // as its click listener.
        View view = LayoutInflater.from(context).inflate(R.layout.item_classify_title, parent, false);
        view.setOnClickListener(this);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    /**
     * Most branches read element 0 of item.datas cast to the type they expect, so datas must be
     * non-empty and hold that type or the get or cast throws. Listeners are replaced on every bind
     * and capture final locals, so a recycled holder acts on the item it now shows.
     */
    public void bindItem(CommonViewHolder holder, int position){
        final AppCommonItem item = items.get(position);
        if(item.TYPE == AppCommonItem.TYPE_AD){
            ArrayList<AdItem> datas = new ArrayList<>();
            // The raw-list cast skips generic checks, so an element that is not an AdItem throws
            // ClassCastException while being copied.
            for(AdItem ad: (List<AdItem>)(List)item.datas){
                datas.add(ad);
            }
            AppAdItemAdapter adapter = new AppAdItemAdapter(context, datas);
            RecyclerView list = (RecyclerView) holder.view;
            list.setAdapter(adapter);
            // Stops the inner horizontal list from taking part in nested scrolling with its
            // parents.
            list.setNestedScrollingEnabled(false);
        }else if(item.TYPE == AppCommonItem.TYPE_APP_ClASSIFY){
            TextView categoryTitle = holder.view.findViewById(R.id.app_category_title);
            final CategoryItem category = (CategoryItem)item.datas.get(0);
            if(categoryTitle != null && category != null){
                categoryTitle.setText(category.getLabel());
                categoryTitle.getPaint().setFakeBoldText(true);
            }

            TextView checkMore = holder.view.findViewById(R.id.check_more);
            if(checkMore != null){
                // Tapping check_more opens CheckMoreActivity with the category's id and label as
                // extras id and title.
                checkMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CheckMoreActivity.class);
                        intent.putExtra("id", category.getId());
                        intent.putExtra("title", category.getLabel());
                        context.startActivity(intent);
                    }
                });
            }
        }else if(item.TYPE == AppCommonItem.TYPE_APP){
            // Same nested-list setup as ad rows, but the apps come from the category;
            // AppGroupItemAdapter packs them three to a cell.
            CategoryItem category = (CategoryItem)item.datas.get(0);
            if(category != null){
                List<AppItem> apps = category.getApps();
                AppGroupItemAdapter adapter = new AppGroupItemAdapter(context, apps);
                RecyclerView list = (RecyclerView) holder.view;
                list.setAdapter(adapter);
                list.setNestedScrollingEnabled(false);
            }
        }else if(item.TYPE == AppCommonItem.TYPE_PRODUCT){
            CategoryItem category = (CategoryItem)item.datas.get(0);
            if(category != null){
                List<AppItem> apps = category.getApps();
                ProductItemAdapter adapter = new ProductItemAdapter(context, apps);
                RecyclerView list = (RecyclerView) holder.view;
                list.setAdapter(adapter);
                list.setNestedScrollingEnabled(false);
            }
        }else if(item.TYPE == AppCommonItem.TYPE_HOT_CLASSIFY_TITLE){
            // Here element 0 is a String that is passed on unchanged as the type extra; the title
            // text is a fixed literal, not taken from the data.
            final String type = (String)item.datas.get(0);
            TextView categoryTitle = holder.view.findViewById(R.id.app_category_title);
            if(categoryTitle != null){
                categoryTitle.setText("热门分类");
                categoryTitle.getPaint().setFakeBoldText(true);
            }

            TextView checkMore = holder.view.findViewById(R.id.check_more);
            if(checkMore != null){
                checkMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CheckMoreClassifyActivity.class);
                        intent.putExtra("title", "热门分类");
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });
            }
        }else if(item.TYPE == AppCommonItem.TYPE_HOT_CLASSIFY){
            // The whole row is the click target here, unlike title rows where only check_more
            // reacts. The item itself goes into the intent.
            final AppClassifyItem classifyItem = (AppClassifyItem)item.datas.get(0);
            if(classifyItem != null){
                TextView view = (TextView)holder.view.findViewById(R.id.classify_name);
                ImageView imageView = (ImageView)holder.view.findViewById(R.id.classify_icon);

                if(imageView != null){
                    CommonUtils.loadImage(context, imageView, classifyItem.getIconUrl(), R.drawable.app_default_logo);
                }
                if(view != null){
                    view.setText(classifyItem.getClassifyName());
                }

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyActivity.class);
                        intent.putExtra("classifyItem", classifyItem);
                        context.startActivity(intent);
                    }
                });
            }
        }else if(item.TYPE == AppCommonItem.TYPE_QUICK_LINK_TITLE){//快速链接
            TextView categoryTitle = holder.view.findViewById(R.id.app_category_title);
            if(categoryTitle != null){
                categoryTitle.setText("快速链接");
            }
            TextView checkMore = holder.view.findViewById(R.id.check_more);
            if(checkMore != null){
                // INVISIBLE rather than GONE keeps check_more's space, so the title sits where it
                // does on other title rows. This type has its own view type, so the hidden state
                // never reaches category title holders.
                checkMore.setVisibility(View.INVISIBLE);
            }
        }else if(item.TYPE == AppCommonItem.TYPE_QUICK_LINK){
            // Only the name text reacts to taps, opening AgentWebViewActivity with the link's
            // title and url.
            TextView name = holder.view.findViewById(R.id.quicklinks_name);
            if(name != null){
                final QuickLinksModel quickLink = (QuickLinksModel)item.datas.get(0);
                if(quickLink != null){
                    name.setText(quickLink.getTitle());
                }
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AgentWebViewActivity.class);
                        intent.putExtra("title", quickLink.getTitle());
                        intent.putExtra("url", quickLink.getUrl());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The TYPE constants double as RecyclerView view types, so they must be distinct for
        // createHolder to tell rows apart.
        return items.get(position).TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Registered only on the fallback rows built at the end of createHolder.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps the root view so bindItem can search it with findViewById, or cast it to RecyclerView
     * for nested-list rows.
     */
    class CommonViewHolder extends RecyclerView.ViewHolder{

        private View view;

        public CommonViewHolder(View view){
            super(view);
            this.view = view;
        }
    }
}
