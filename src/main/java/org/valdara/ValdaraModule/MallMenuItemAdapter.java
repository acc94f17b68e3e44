/*
 * Shows mall menu entries in a RecyclerView. Each entry is a title and an icon in one row layout,
 * and tapping an entry launches an activity. onCreateViewHolder and onBindViewHolder only forward
 * to the public createItemViewHolder and bindItemViewHolder, which do the work. The click handler
 * set during binding builds an Intent for the entry's target class and adds extras chosen by the
 * entry's name. The constructor keeps the given list by reference, so the caller must notify the
 * adapter after changing that list.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.MallMenuItem;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 * The adapter type is raw, so holders arrive as the base ViewHolder. The cast to ItemViewHolder in
 * onBindViewHolder holds because createItemViewHolder creates every row.
 */
public class MallMenuItemAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this initial list and may set it to null, so bindItemViewHolder and
     * getItemCount both check for null.
     */
    private List<MallMenuItem> items = new ArrayList<>();
    private String TAG = "MallMenuItemAdapter";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public MallMenuItemAdapter(Context context, List<MallMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, so it takes the
        // RecyclerView's layout params while RecyclerView adds the view itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate
                (R.layout.item_mall_menu, parent, false));
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // On a null list or a null entry the method returns before touching the row, so a recycled
        // row keeps whatever an earlier bind set on it.
        if (items == null) {
            return;
        }
        final MallMenuItem menuItem = items.get(position);
        if (menuItem == null) {
            return;
        }
        // Both views are looked up on every bind rather than cached in the holder. The null checks
        // let a row layout without either id still bind.
        TextView title = holder.itemLayout.findViewById(R.id.title);
        ImageView icon = holder.itemLayout.findViewById(R.id.icon);
        // An empty name leaves the title as the layout or an earlier bind left it.
        if (title != null && !TextUtils.isEmpty(menuItem.name)) {
            title.setText(menuItem.name);
        }
        if (icon != null) {
            // A positive imgRes is used as a drawable resource id and loaded through
            // Context.getDrawable.
            if (menuItem.imgRes > 0) {
                icon.setImageDrawable(context.getDrawable(menuItem.imgRes));
            } else {
                TextUtils.isEmpty(menuItem.imgUrl);
            }
        }
        // Items without cls have any earlier click listener cleared here.
        if (menuItem.cls != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Intent always targets menuItem.cls, and the branches below only add
                    // extras. They are tested in order and the first match wins. The first five
                    // test with contains and the rest with exact equals. A name that contains the
                    // category text takes the first branch even if it would also match a later
                    // one.
                    Intent intent = new Intent(context, menuItem.cls);
                    if (menuItem.name.contains("分类")) {
                        intent.putExtra("title", "所有分类");
                        intent.putExtra("type", "BP");
                    } else if (menuItem.name.contains("最新爆品")) {
                        intent.putExtra("title", "最新爆品");
                    } else if (menuItem.name.contains("热销排行")) {
                        intent.putExtra("title", "热销排行");
                    } else if (menuItem.name.contains("百万")) {
                        intent.putExtra("id", 4608);
                    } else if (menuItem.name.contains("实名认证")) {
                        // When there is no current user, the activity starts with no extras.
                        // Otherwise getVertify picks between the verified-info URL and the verify
                        // URL, both built from the current user token, and sets a matching title
                        // string.
                        User user = CommonUtils.getCurrentUser();
                        if (user != null) {
                            if (user.getVertify()) {
                                intent.putExtra("url",
                                        ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken()));
                                intent.putExtra("title", context.getString(R.string.person_verify));
                            } else {
                                intent.putExtra("url",
                                        ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                intent.putExtra("title", context.getString(R.string.person_no_verify));
                            }
                        }
                    } else if (menuItem.name.equals("神店秒杀")) {
                        intent.putExtra("title", "神店秒杀");
                    } else if (menuItem.name.equals("精选应用")) {
                        intent.putExtra("type", 8);
                    } else if (menuItem.name.equals("游戏中心")) {
                        intent.putExtra("type", 9);
                    } else if (menuItem.name.equals("精选大牌")) {
                        intent.putExtra("title", "精选大牌");
                    }
                    context.startActivity(intent);
                }
            });
        } else {
            holder.itemLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. Otherwise there is one row per entry.
        return items == null ? 0 : items.size();
    }


    /**
     * Keeps the row root as itemLayout, which is the same view as itemView.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView;
        }
    }
}
