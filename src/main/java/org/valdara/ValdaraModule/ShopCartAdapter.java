/*
 * Shows a shopping cart list, then an optional title row, then a two-column grid of recommended
 * products, all in one RecyclerView. getItemViewType splits positions by range. Indices below
 * cartItems.size() are cart rows. The next index is the title row when footerTitle is set. Every
 * remaining row holds two recommended items. Cart rows send quantity changes and removals to the
 * server through NetworkUtils. Only inside the response callback do they change the local list,
 * call notifyDataSetChanged and fire the OnCartChangedListener.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.ShopCartActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.FavorImageView;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class ShopCartAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Both lists are replaced by the caller's own list references in the constructor, so
     * removeItem's in-place removal is visible to whoever passed cartItems in.
     */
    private List<ShopCartActivity.CartItem> cartItems = new ArrayList<>();
    private List<AppItem> recommendItems = new ArrayList<>();
    /**
     * A non-null footerTitle adds exactly one title row after the cart rows, even when it is
     * empty; footerDesc only matters when that row exists.
     */
    private String footerTitle;
    private String footerDesc;
    private String TAG = "ShopCartAdapter";

    /**
     * View types: a single cart entry, the title row, and a recommend row that holds two products
     * side by side.
     */
    private final int TYPE_CART = 0;
    private final int TYPE_TITLE = 1;
    private final int TYPE_RECOMMEND = 2;

    /**
     * Fired after a check toggle, after a quantity change the server has answered, and after a
     * removal the server has answered.
     */
    public interface OnCartChangedListener {
        public void onChanged();
    }

    private OnCartChangedListener changeListener;

    /**
     * Both lists must be non-null, because getItemViewType and bindCartViewHolder call size() on
     * them directly.
     */
    public ShopCartAdapter(Context context, List<ShopCartActivity.CartItem> cartItems, List<AppItem> recommendItems) {
        this.context = context;
        this.cartItems = cartItems;
        this.recommendItems = recommendItems;
    }

    public void setChangeListener(OnCartChangedListener listener) {
        changeListener = listener;
    }

    /**
     * footerTitle changes the row count, so the RecyclerView must be notified of a data change
     * after a later call. Empty strings still add the title row, but binding then keeps the
     * layout's own text.
     */
    public void setFooter(String title, String desc) {
        footerTitle = title;
        footerDesc = desc;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < cartItems.size()) {
            return TYPE_CART;
        }
        else {
            if (footerTitle != null && position == cartItems.size())
                return TYPE_TITLE;
            else
                return TYPE_RECOMMEND;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCartViewHolder(parent, viewType);
    }

    public CartViewHolder createCartViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cart_title, parent, false);
            return new CartViewHolder(view);
        } else if (viewType == TYPE_RECOMMEND){
            View view = LayoutInflater.from(context).inflate(R.layout.item_mall_recomend, parent, false);
            // Each product image becomes a square half the width left after 45dp of spacing. For
            // example, a 1080px screen at density 3 gives (1080 - 135) / 2 = 472px.
            int space = CommonUtils.dpToPx(context, 45.0F);
            int width = (CommonUtils.getScreenWidth(context) - space)/2;
            ImageView icon_index1 = (ImageView)view.findViewById(R.id.icon_index1);
            if (icon_index1 != null) {
                ViewGroup.LayoutParams params = icon_index1.getLayoutParams();
                params.width = width;
                params.height = width;
                icon_index1.setLayoutParams(params);
            }
            ImageView icon_index2 = (ImageView)view.findViewById(R.id.icon_index2);
            if (icon_index1!=null) {
                ViewGroup.LayoutParams params = icon_index1.getLayoutParams();
                params.width = width;
                params.height = width;
                icon_index2.setLayoutParams(params);
            }
            return new CartViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_shop_cart, parent, false);
            return new CartViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCartViewHolder((CartViewHolder)holder, position);
    }

    /**
     * Chooses what to bind by position range, matching getItemViewType, not by holder type. The
     * listeners capture this position and item, so they depend on notifyDataSetChanged rebinding
     * every row after any list change.
     */
    public void bindCartViewHolder(CartViewHolder holder, final int position) {
        if (position < cartItems.size()) {
            final ShopCartActivity.CartItem item = cartItems.get(position);
            if (item == null)
                return;
            // The check state is stored on the CartItem itself. The click flips it and redraws the
            // icon directly instead of rebinding the row, then tells the listener.
            final ImageView checkBtn = (ImageView)holder.view.findViewById(R.id.check_btn);
            if (checkBtn != null) {
                if (item.isCheck) {
                    CommonUtils.loadCircleImage(context, checkBtn, R.drawable.cny_success);
                } else {
                    CommonUtils.loadCircleImage(context, checkBtn, R.drawable.checkbox_empty);
                }
                checkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isCheck = !item.isCheck;
                        if (item.isCheck) {
                            CommonUtils.loadCircleImage(context, checkBtn, R.drawable.cny_success);
                        } else {
                            CommonUtils.loadCircleImage(context, checkBtn, R.drawable.checkbox_empty);
                        }
                        if (changeListener != null) {
                            changeListener.onChanged();
                        }
                    }
                });
            }
            ImageView logo = (ImageView)holder.view.findViewById(R.id.logo);
            if (logo != null) {
                CommonUtils.loadImage(context, logo, item.productLogo, R.drawable.icon_product_default);
            }
            // Tapping the row body opens the product detail with the item's appId. configId is
            // added only when productPriceId is positive.
            View view = holder.view.findViewById(R.id.main_ly);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("id", item.appId);
                        if (item.productPriceId > 0) {
                            intent.putExtra("configId", item.productPriceId);
                        }
                        context.startActivity(intent);
                    }
                });
            }
            TextView title = (TextView)holder.view.findViewById(R.id.title);
            if (title != null) {
                title.setText(item.productName);
            }
            TextView desc = (TextView)holder.view.findViewById(R.id.desc);
            if (desc != null) {
                desc.setText(item.productModel);
            }
            TextView price = (TextView)holder.view.findViewById(R.id.price);
            if (price != null) {
                price.setText("¥" + item.price);
            }
            TextView deduce = (TextView)holder.view.findViewById(R.id.deduce);
            if (deduce != null) {
                deduce.setText("PLUS可抵" + item.maxDeduction);
            }
            TextView num = (TextView)holder.view.findViewById(R.id.num);
            if (num != null) {
                num.setText(""+item.num);
            }
            // The minus button never takes the quantity below 1. For both buttons, the shown
            // number changes only after updateNumber's response triggers a rebind.
            TextView minus = (TextView)holder.view.findViewById(R.id.minus);
            TextView add = (TextView)holder.view.findViewById(R.id.add);
            if (minus != null) {
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.num > 1) {
                            updateNumber(position, item.num - 1);
                        }
                    }
                });
            }
            if (add != null) {
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateNumber(position, item.num + 1);
                    }
                });
            }
            // Deletion runs only from the dialog's positive button; the negative button's handler
            // is empty.
            RelativeLayout ly_cancel = (RelativeLayout)holder.view.findViewById(R.id.ly_cancel);
            if (ly_cancel != null) {
                ly_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog dialog = new CustomAlertDialog(context)
                                .create()
                                .setMessage("确认删除选中的商品吗？")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeItem(position);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        dialog.show();
                    }
                });
            }

        } else if (footerTitle != null && position == cartItems.size()) {
            // Only non-empty footer texts replace the layout's default title and description.
            TextView title = (TextView) holder.view.findViewById(R.id.title);
            TextView desc = (TextView) holder.view.findViewById(R.id.desc);
            if (title != null && !TextUtils.isEmpty(footerTitle)) {
                title.setText(footerTitle);
            }
            if (desc != null && !TextUtils.isEmpty(footerDesc)) {
                desc.setText(footerDesc);
            }
        } else {
            LinearLayout ly_index1 = (LinearLayout) holder.view.findViewById(R.id.ly_index1);
            LinearLayout ly_index2 = (LinearLayout) holder.view.findViewById(R.id.ly_index2);
            // recommend rows follow the cart items and the title row, if there is one
            int index = position - cartItems.size() - (footerTitle != null ? 1 : 0);
            // Each half is hidden before binding, so a recycled row keeps no stale product in an
            // empty slot. For example, 5 recommend items make 3 rows, and row index 2 shows item 4
            // on the left and nothing on the right.
            if (ly_index1 != null) {
                ly_index1.setVisibility(View.INVISIBLE);
                if (2*index < recommendItems.size()) {
                    bindRecommendLeft(ly_index1, recommendItems.get(2*index));
                }
            }
            if (ly_index2 != null) {
                ly_index2.setVisibility(View.INVISIBLE);
                if (2*index+1 < recommendItems.size()) {
                    bindRecommendRight(ly_index2, recommendItems.get(2*index+1));
                }
            }

        }
    }

    /**
     * Fills the left cell. The price starts as priceLow followed by 元起, and the deduction label
     * shows the PLUS amount only when it is positive. When a price system is present, both are
     * overwritten: the price shows the plus price, and the label shows the official price struck
     * through.
     */
    private void bindRecommendLeft(View view, final AppItem appItem) {
        if (view == null || appItem == null)
            return;
        view.setVisibility(View.VISIBLE);
        ImageView mIcon = (ImageView) view.findViewById(R.id.icon_index1);
        if (mIcon != null) {
            CommonUtils.loadImage(context, mIcon, appItem.getAppLogo(), R.drawable.icon_product_default);
        }
        TextView mTitle = (TextView) view.findViewById(R.id.title_index1);
        if (mTitle != null) {
            mTitle.setText(appItem.getAppName());
        }
        TextView mPrice = (TextView) view.findViewById(R.id.price_index1);
        if (mPrice != null) {
            mPrice.setText("");
            if (!TextUtils.isEmpty(appItem.getPriceLow())) {
                mPrice.setText(appItem.getPriceLow() + "元起");
            }
        }
        TextView mDeduct = (TextView) view.findViewById(R.id.deduce_index1);
        if (mDeduct != null) {
            mDeduct.setText("");
            // Clears strikethrough left on this recycled view by an earlier bind that had a price
            // system.
            mDeduct.setPaintFlags(mDeduct.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (appItem.getPlusDeduction() > 0) {
                mDeduct.setText("PLUS抵"+appItem.getPlusDeduction()+"元");
                mDeduct.setVisibility(View.VISIBLE);
            } else {
                mDeduct.setVisibility(View.INVISIBLE);
            }
        }
        if (appItem.getPriceSystem() != null) {
            mDeduct.setVisibility(View.VISIBLE);
            mPrice.setText("¥"+ CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getPlusPrice()));
            mDeduct.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getOfficialPrice()) + " ");
            mDeduct.setPaintFlags(mDeduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        FavorImageView isCollect = (FavorImageView) view.findViewById(R.id.isCollect1);
        if (isCollect != null) {
            isCollect.setAppItem(appItem);
        }
        // Detail is opened with the whole AppItem as an extra, whereas cart rows pass only ids.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("appitem", appItem);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Same steps as bindRecommendLeft, using the right-hand view ids (_index2, isCollect2).
     */
    private void bindRecommendRight(View view, final AppItem appItem) {
        if (view == null || appItem == null)
            return;
        view.setVisibility(View.VISIBLE);
        ImageView mIcon = (ImageView) view.findViewById(R.id.icon_index2);
        if (mIcon != null) {
            CommonUtils.loadImage(context, mIcon, appItem.getAppLogo(), R.drawable.icon_product_default);
        }
        TextView mTitle = (TextView) view.findViewById(R.id.title_index2);
        if (mTitle != null) {
            mTitle.setText(appItem.getAppName());
        }
        TextView mPrice = (TextView) view.findViewById(R.id.price_index2);
        if (mPrice != null) {
            mPrice.setText("");
            if (!TextUtils.isEmpty(appItem.getPriceLow())) {
                mPrice.setText(appItem.getPriceLow() + "元起");
            }
        }
        TextView mDeduct = (TextView) view.findViewById(R.id.deduce_index2);
        if (mDeduct != null) {
            mDeduct.setText("");
            mDeduct.setPaintFlags(mDeduct.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (appItem.getPlusDeduction() > 0) {
                mDeduct.setText("PLUS抵"+appItem.getPlusDeduction()+"元");
                mDeduct.setVisibility(View.VISIBLE);
            } else {
                mDeduct.setVisibility(View.INVISIBLE);
            }
        }
        if (appItem.getPriceSystem() != null) {
            mDeduct.setVisibility(View.VISIBLE);
            mPrice.setText("¥"+ CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getPlusPrice()));
            mDeduct.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getOfficialPrice()) + " ");
            mDeduct.setPaintFlags(mDeduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        FavorImageView isCollect = (FavorImageView) view.findViewById(R.id.isCollect2);
        if (isCollect != null) {
            isCollect.setAppItem(appItem);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("appitem", appItem);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Rows are cart items, plus one for the title, plus recommended items divided by 2 and
        // rounded up. For example, 2 cart items, a title and 5 recommended give 2 + 1 + 3 = 6.
        int size = 0;
        if (cartItems != null)
            size += cartItems.size();
        if (footerTitle != null)
            size += 1;
        if (recommendItems != null)
            size += recommendItems.size()/2 + recommendItems.size()%2;
        return size;
    }

    /**
     * Posts the new quantity together with the entry's id. The CartItem is looked up before the
     * request, so the callback updates that same object even if positions shift meanwhile. The
     * local num changes only inside onResponse.
     */
    private void updateNumber(final int position, final int num) {
        // Drops clicks whose captured position no longer points into the cart list.
        if (position >= cartItems.size())
            return;

        String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/save/number";
        Map<String, Object> map = new HashMap();
        final ShopCartActivity.CartItem cartItem = cartItems.get(position);
        map.put("productNumber", num);
        map.put("id", cartItem.id);

        JSONObject jsonObject = new JSONObject(map);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject out) {
                cartItem.num = num;
                notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onChanged();
                }
            }
        });
    }

    /**
     * Posts the entry id and the current user token to the remove endpoint.
     */
    private void removeItem(final int position) {
        if (position >= cartItems.size())
            return;

        // The id is taken now because the list may change before the response arrives.
        final int id = cartItems.get(position).id;

        String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/remove";
        Map<String, Object> map = new HashMap();
        map.put("id", id);
        map.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonObject = new JSONObject(map);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject out) {
                // Removes by the captured id, not by index. notifyDataSetChanged then rebinds
                // every row so the remaining listeners get their new positions.
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).id == id) {
                        cartItems.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onChanged();
                }
                // Also posts the integer 7 on the default EventBus for its subscribers.
                EventBus.getDefault().post(7);
            }
        });
    }

    /**
     * Keeps the row's root view so binding can look up child views by id each time.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public CartViewHolder(View v) {
            super(v);
            view = v;
        }
    }
}
