/*
 * Renders a mixed mall page in one RecyclerView. Each AppCommonItem's TYPE is returned as its view
 * type, onCreateViewHolder builds a matching container, and onBindViewHolder fills that container
 * by casting the entries of the item's datas list to whatever that row expects. Binding the
 * selection row (TYPE 17) also updates lastAppId, so its value depends on which rows have been
 * bound. The items list is kept by reference, so changes to it show only after the caller notifies
 * the adapter.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.EntertainItem;
import org.valdara.ValdaraModel.MallMenuItem;
import org.valdara.ValdaraUI.ValdaraActivity.AllClassifyActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyMallTabActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SpecialColumnActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.HomeProductView;
import org.valdara.ValdaraWidget.ImageTextView;

/**
 * Rows of a mall page, each item's TYPE being its view type: 11 top ads and 13 middle ads (AdItem
 * banners), 12 menu (MallMenuItem grid), 52 child categories (AllClassifyActivity.MenuItem, the
 * page's own category first), 14/15/16/20 section titles (a map with "title" and "subTitle"),
 * 17 the selection (JSON with a "list" of products), 18 entertainment brands (EntertainItem),
 * 5 a row of up to three products, 19 a row of two products, 4 and 9 spacing between groups.
 */
public class MallCommonAdapter extends RecyclerView.Adapter<MallCommonAdapter.CommonViewHolder> {

    /**
     * Set by ClassifyMallActivity on a brand's page: the selection's "more" then lists that brand.
     */
    public AppClassifyItem brandItem;
    /**
     * Id of the last product the selection row showed. MallFragment sends it with the next
     * selection request so the server gives the next batch.
     */
    public int lastAppId;

    private final Context context;
    private final List<AppCommonItem> items;
    /**
     * Read only by the more link, and only when brandItem is null, where it is sent as the
     * "category" extra.
     */
    private final int categoryId;

    public MallCommonAdapter(Context context, List<AppCommonItem> items, int categoryId) {
        this.context = context;
        this.items = items;
        this.categoryId = categoryId;
    }

    @Override
    public int getItemViewType(int position) {
        // TYPEs not matched in onCreateViewHolder get the grey spacer, and onBindViewHolder has no
        // case for them, which is how 4 and 9 work.
        return items.get(position).TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 11:
            case 13: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_mall_banner, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Height comes from the screen width with integer division at each step. For a
                // 1080-pixel width: 1080*120 = 129600, /270 = 480, *25 = 12000, /35 = 342 pixels,
                // about 0.317 of the width.
                layoutParams.height = CommonUtils.getScreenWidth(context) * 120 / 270 * 25 / 35;
                view.setLayoutParams(layoutParams);
                return new CommonViewHolder(view);
            }
            case 12:
            case 18: {
                RecyclerView list = new RecyclerView(context);
                // TYPE 12 lays menu entries out four to a row; TYPE 18 scrolls the brands
                // sideways.
                list.setLayoutManager(viewType == 12 ? new GridLayoutManager(context, 4)
                        : new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // Nested scrolling is off so the inner list does not take part in the outer page's
                // scrolling.
                list.setNestedScrollingEnabled(false);
                list.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new CommonViewHolder(list);
            }
            case 52: {
                HorizontalScrollView scroll = new HorizontalScrollView(context);
                scroll.setHorizontalScrollBarEnabled(false);
                // HorizontalScrollView takes one direct child; this LinearLayout is what
                // onBindViewHolder later fetches with getChildAt(0).
                scroll.addView(new LinearLayout(context));
                scroll.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new CommonViewHolder(scroll);
            }
            case 14:
            case 15:
            case 16:
            case 20:
                return new CommonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_common_title, parent, false));
            case 5:
            // TYPE 17 shares the three-slot row with TYPE 5, so a selection list longer than three
            // shows only its first three products.
            case 17: {
                LinearLayout row = new LinearLayout(context);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < 3; i++) {
                    // Zero width with weight 1 splits the row into three equal columns.
                    row.addView(new HomeProductView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                return new CommonViewHolder(row);
            }
            case 19: {
                // A throwaway ProductPairAdapter over an empty list builds the holder, which is
                // kept on pairHolder so that binding can reuse ProductPairAdapter's bind code on
                // the same views.
                ProductPairAdapter.ProductPairViewHolder pairHolder =
                        new ProductPairAdapter(context, new ArrayList<AppItem>()).createHolder(parent, viewType);
                CommonViewHolder holder = new CommonViewHolder(pairHolder.itemView);
                holder.pairHolder = pairHolder;
                return holder;
            }
            // An 8 dp grey strip, used for 4, 9 and any TYPE not listed above.
            default: {
                View space = new View(context);
                space.setBackgroundColor(Color.parseColor("#F2F2F2"));
                space.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 8)));
                return new CommonViewHolder(space);
            }
        }
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        final AppCommonItem item = items.get(position);
        switch (item.TYPE) {
            case 11:
            case 13:
                bindBanner((Banner) holder.itemView.findViewById(R.id.banner), item.datas);
                break;
            case 12: {
                List<MallMenuItem> menuItems = new ArrayList<>();
                // Every entry must be a MallMenuItem; any other object throws ClassCastException.
                for (Object data : item.datas) {
                    menuItems.add((MallMenuItem) data);
                }
                ((RecyclerView) holder.itemView).setAdapter(new MallMenuItemAdapter(context, menuItems));
                break;
            }
            case 18: {
                List<EntertainItem> entertainItems = new ArrayList<>();
                for (Object data : item.datas) {
                    entertainItems.add((EntertainItem) data);
                }
                ((RecyclerView) holder.itemView).setAdapter(new MallEntertainAdapter(context, entertainItems));
                break;
            }
            case 52:
                bindCategories((LinearLayout) ((ViewGroup) holder.itemView).getChildAt(0), item.datas);
                break;
            case 14:
            case 15:
            case 16:
            case 20:
                // datas.get(0) must be a Map whose "title" and "subTitle" values are strings; only
                // TYPE 14 shows the more link.
                bindTitle(holder.itemView, (Map<?, ?>) item.datas.get(0), item.TYPE == 14);
                break;
            case 17: {
                // The first entry is a JSONObject. Its "list" array is turned into AppItem objects
                // by reparsing its JSON text with fastjson.
                JSONArray list = ((JSONObject) item.datas.get(0)).optJSONArray("list");
                List<AppItem> products = JSON.parseArray(list.toString(), AppItem.class);
                // An empty list leaves lastAppId unchanged. For example, products with ids 31, 32
                // and 40 set it to 40.
                if (products.size() > 0) {
                    lastAppId = products.get(products.size() - 1).getId();
                }
                // Copied into a List<Object> to fit the parameter type of bindProducts.
                bindProducts((ViewGroup) holder.itemView, new ArrayList<Object>(products));
                break;
            }
            case 5:
                bindProducts((ViewGroup) holder.itemView, item.datas);
                break;
            case 19: {
                List<AppItem> pair = new ArrayList<>();
                for (Object data : item.datas) {
                    pair.add((AppItem) data);
                }
                // A new ProductPairAdapter over this item's products binds its position 0 into the
                // holder stored in onCreateViewHolder.
                new ProductPairAdapter(context, pair).bindHolder(holder.pairHolder, 0);
                break;
            }
        }
    }

    private void bindBanner(Banner banner, final List<Object> datas) {
        banner.setDelayTime(3500);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                CommonUtils.loadRoundedImage(context, imageView, (String) path, 5, R.drawable.icon_product_default);
            }
        });
        List<String> images = new ArrayList<>();
        for (Object data : datas) {
            // Image order follows datas, so the click position below indexes the same AdItem.
            images.add(((AdItem) data).getBannerUrl());
        }
        banner.setImages(images);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                CommonUtils.openAdItem((AdItem) datas.get(position), context);
            }
        });
        // Called last, after the loader, images and click listener are set.
        banner.start();
    }

    /**
     * The first entry is the page's own category; the children after it open the category tabs
     * (ClassifyMallTabActivity, whose first tab is that category) at the tapped child.
     */
    private void bindCategories(LinearLayout container, final List<Object> datas) {
        // Cleared first because a recycled row still holds the previous item's views.
        container.removeAllViews();
        // Each entry is a fifth of the screen width, so five show at once and the rest scroll;
        // 1080 pixels gives 216 per entry.
        int width = CommonUtils.getScreenWidth(context) / 5;
        // Starts at 1 so the page's own category at index 0 gets no button; a list with one or no
        // entries shows nothing.
        for (int i = 1; i < datas.size(); i++) {
            AllClassifyActivity.MenuItem menuItem = (AllClassifyActivity.MenuItem) datas.get(i);
            ImageTextView view = new ImageTextView(context);
            view.setTextAndImageUrl(menuItem.name, menuItem.imgUrl);
            // Copied to a final local so each click listener captures its own index.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassifyMallTabActivity.class);
                    // The whole list, index 0 included, is passed, and position counts from that
                    // first entry; for example, tapping the second child shown sends 2.
                    intent.putExtra("obj", new ArrayList<Object>(datas));
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            container.addView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The selection's title (TYPE 14) has a "more" link: the brand's products on a brand page,
     * otherwise the newest products of this category.
     */
    private void bindTitle(View view, Map<?, ?> info, boolean withMore) {
        ((TextView) view.findViewById(R.id.title)).setText((String) info.get("title"));
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title);
        subTitle.setText((String) info.get("subTitle"));
        // Hidden when the subtitle is null or empty; the text is set either way.
        subTitle.setVisibility(TextUtils.isEmpty((String) info.get("subTitle")) ? View.GONE : View.VISIBLE);
        View more = view.findViewById(R.id.get_more);
        more.setVisibility(withMore ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SpecialColumnActivity.class);
                // brandItem is read when the link is clicked, not when the row is bound, so a
                // value set after binding still applies.
                if (brandItem != null) {
                    intent.putExtra("title", brandItem.getClassifyName());
                    intent.putExtra("brandId", brandItem.getId());
                } else {
                    intent.putExtra("title", "最新爆品");
                    intent.putExtra("category", categoryId);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Up to three products side by side; unused places stay empty.
     */
    private void bindProducts(ViewGroup row, List<Object> products) {
        // Loops over the row's views rather than the products, so products beyond the number of
        // views are ignored.
        for (int i = 0; i < row.getChildCount(); i++) {
            HomeProductView productView = (HomeProductView) row.getChildAt(i);
            if (i < products.size()) {
                productView.setVisibility(View.VISIBLE);
                productView.setData((AppItem) products.get(i));
            } else {
                // INVISIBLE rather than GONE keeps the slot's width. Two products therefore stay
                // in columns 0 and 1 and column 2 stays blank, instead of the two stretching
                // across the row.
                productView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * pairHolder is set only for TYPE 19 rows and is null in every other holder.
     */
    static class CommonViewHolder extends RecyclerView.ViewHolder {
        ProductPairAdapter.ProductPairViewHolder pairHolder;

        CommonViewHolder(View view) {
            super(view);
        }
    }
}
