/*
 * Renders a mixed list of AppCommonItem rows: getItemViewType hands each item's TYPE to
 * onCreateViewHolder, which picks the layout, and onBindViewHolder fills it from the item's datas
 * list. Banner rows turn their AdItem data into an auto-playing image carousel whose clicks open
 * the matching ad. Title and menu rows inflate the same layout and differ only in which parts bind
 * makes visible. Their clicks open mall screens built from the JSON given to setMenuData, so that
 * array has to be set before the user taps a title's more link or a menu entry.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraUI.ValdaraActivity.AllClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyMallActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyMallTabActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.ImageTextView;

/**
 * 11: banner row; 51: section title row; 52: row of up to three menu entries.
 */

public class CategoryCommonAdapter extends RecyclerView.Adapter<CategoryCommonAdapter.CommonViewHolder> implements View.OnClickListener{

    private Context context;
    private List<AppCommonItem> items = null;
    private String logTag = "CategoryCommonAdapter";
    /**
     * Read only inside click handlers, at tap time rather than bind time. Menu entries index into
     * it by their orderIndex, and the title's more link sends the whole array as a string.
     */
    private JSONArray menuData = null;

    public CategoryCommonAdapter(Context context, List<AppCommonItem> items){
        this.context = context;
        this.items = items;
    }

    public void setMenuData(JSONArray data){
        menuData = data;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == AppCommonItem.TYPE_MALL_BANNER){
            View view = LayoutInflater.from(context).inflate(R.layout.item_mall_banner, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int width = CommonUtils.getScreenWidth(context);
            // Integer arithmetic runs left to right and truncates at each division: a
            // 1080-pixel-wide screen gives 1080*120/270 = 480, then 480*25/35 = 342 pixels of
            // height.
            layoutParams.height = width * 120/270 * 25 / 35;
            view.setLayoutParams(layoutParams);
            return new CommonViewHolder(view);
        }else if (viewType == AppCommonItem.TYPE_MENU_TITLE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_content_title, parent, false);
            return new CommonViewHolder(view);
        }else if (viewType == AppCommonItem.TYPE_MENU_ITEM){
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_content_title, parent, false);
            return new CommonViewHolder(view);
        }
        // Any other view type gets the classify title layout, and onBindViewHolder sets nothing on
        // such rows.
        View view = LayoutInflater.from(context).inflate(R.layout.item_classify_title, parent, false);
        view.setOnClickListener(this);
        return new CommonViewHolder(view);

    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        final AppCommonItem item = items.get(position);
        if (item.TYPE == AppCommonItem.TYPE_MALL_BANNER){
            Banner banner = (Banner)holder.rootView.findViewById(R.id.banner);
            if (banner == null){
                return;
            }
            if (item.datas == null){return;}
            banner.setDelayTime(3500);
            banner.isAutoPlay(true);
            banner.setIndicatorGravity(6);

            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    String url = (String)path;
                    CommonUtils.loadRoundedImage(context, imageView, url, 5, R.drawable.icon_product_default);
                }
            });

            // The two lists are filled in step, so a banner index is also an index into ads: data
            // of [AdItem A, some other object, AdItem B] gives two images, and a click on position
            // 1 opens B.
            List<String> images = new ArrayList<>();
            final List<AdItem> ads = new ArrayList<>();
            for (Object object : item.datas){
                if (!(object instanceof AdItem)) {continue;}
                AdItem adItem = (AdItem)object;
                if (adItem == null){continue;}
                images.add(adItem.getBannerUrl());
                ads.add(adItem);
            }

            banner.setImages(images);

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    AdItem adItem = ads.get(position);
                    if (adItem == null){
                        return;
                    }
                    CommonUtils.openAdItem(adItem, context);
                }
            });

            banner.start();

        }else if (item.TYPE == AppCommonItem.TYPE_MENU_TITLE){
            TextView textView = (TextView)holder.rootView.findViewById(R.id.category_title);
            // The container and the more link are hidden first because a recycled holder may last
            // have shown a menu row, or a title whose more link was visible.
            holder.rootView.findViewById(R.id.content_container).setVisibility(View.GONE);
            holder.rootView.findViewById(R.id.get_more).setVisibility(View.GONE);
            // The first data element is the title's own MenuItem. A second element, when present,
            // is passed to the tab screen from the more link.
            final AllClassifyActivity.MenuItem menuItem = (AllClassifyActivity.MenuItem)item.datas.get(0);
            if (textView != null){
                holder.rootView.findViewById(R.id.title_ly).setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(menuItem.name);
                textView.getPaint().setFakeBoldText(true);
            }
            // Only titles whose topicCategoryType is 12 get a visible, clickable more link; on all
            // others it stays hidden from the reset above.
            if (menuItem.topicCategoryType == 12){
                TextView moreView = (TextView)holder.rootView.findViewById(R.id.get_more);
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyMallTabActivity.class);
                        intent.putExtra("data1", menuData.toString());
                        // With fewer than two data elements the tab screen receives only the
                        // serialized menu array, without menuitem or ordername.
                        if (item.datas.size() >= 2){
                            intent.putExtra("menuitem", (AllClassifyActivity.MenuItem)item.datas.get(1));
                            intent.putExtra("ordername", menuItem.name);
                        }
                        context.startActivity(intent);
                    }
                });
            }
        }else if (item.TYPE == AppCommonItem.TYPE_MENU_ITEM){
            holder.rootView.findViewById(R.id.title_ly).setVisibility(View.GONE);
            holder.rootView.findViewById(R.id.category_title).setVisibility(View.GONE);
            holder.rootView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
            final ImageTextView itemView1 = (ImageTextView)holder.rootView.findViewById(R.id.item1);
            // All three slots start invisible so a recycled row never keeps an earlier entry.
            // INVISIBLE rather than GONE keeps each slot's space, so a row of one or two entries
            // stays aligned with full rows.
            itemView1.setVisibility(View.INVISIBLE);
            ImageTextView itemView2 = (ImageTextView)holder.rootView.findViewById(R.id.item2);
            itemView2.setVisibility(View.INVISIBLE);
            ImageTextView itemView3 = (ImageTextView)holder.rootView.findViewById(R.id.item3);
            itemView3.setVisibility(View.INVISIBLE);
            ImageTextView[] itemViews = new ImageTextView[]{itemView1, itemView2, itemView3};
            for (int i = 0; i < item.datas.size(); i++){
                // Only the first three data elements are shown; any further ones are ignored.
                if (i < 3){
                    final AllClassifyActivity.MenuItem menuItem1 = (AllClassifyActivity.MenuItem)item.datas.get(i);
                    itemViews[i].setTextAndImageUrl(menuItem1.name, menuItem1.imgUrl);
                    itemViews[i].setVisibility(View.VISIBLE);
                    itemViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entries with topicFlag 1 open the single mall screen with an
                            // AppClassifyItem built from the entry. All others open the tab screen
                            // with the JSON object at orderIndex in menuData.
                            if (menuItem1.topicFlag == 1){
                                AppClassifyItem appClassifyItem = new AppClassifyItem();
                                appClassifyItem.setId(menuItem1.id);
                                appClassifyItem.setIconUrl(menuItem1.imgUrl);
                                appClassifyItem.setClassifyName(menuItem1.name);
                                appClassifyItem.setClassifyKey(menuItem1.tab);
                                Intent intent = new Intent(context, ClassifyMallActivity.class);
                                intent.putExtra("brandItem", appClassifyItem);
                                context.startActivity(intent);
                            }else{
                                int index = menuItem1.orderIndex;
                                // An orderIndex at or past the array's length makes the tap do
                                // nothing.
                                if (index < menuData.length()){
                                    JSONObject itemObject = menuData.optJSONObject(index);
                                    Intent intent = new Intent(context, ClassifyMallTabActivity.class);
                                    intent.putExtra("data", itemObject.toString());
                                    intent.putExtra("position", menuItem1.position);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
            // Giving the row a listener makes it clickable, so taps on the row outside the three
            // entries land on this empty handler.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CommonViewHolder extends RecyclerView.ViewHolder{
        private View rootView = null;
        public CommonViewHolder(View view){
            super(view);
            rootView = view;
        }
    }
}
