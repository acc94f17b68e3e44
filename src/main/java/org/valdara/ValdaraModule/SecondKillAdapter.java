/*
 * Shows a flash-sale page: a countdown header at position 0 followed by one product row per
 * AppItem. Product positions are offset by one, so row n shows appItems[n-1], and getItemCount and
 * getItemViewType follow the same layout. The session state in skInfo, supplied through setSkInfo,
 * decides whether the header counts down to the start or the end, and whether product buttons show
 * a not-started label. Tapping a product row opens GoodsDetailActivity with the item id and, when
 * sale info exists, its price config id.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import java.util.ArrayList;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.SecondKillActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.SaleProgressBar;

public class SecondKillAdapter extends RecyclerView.Adapter {

    class SecKillViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public SecKillViewHolder(View view) {
            super(view);
            rootView = view;
        }
    }

    private Context context;
    private ArrayList<AppItem> appItems;
    private String tag = "SecondKillAdapter";

    /**
     * Set by setSkInfo and read on each bind. It may be null, in which case the countdown starts
     * at zero and the buttons follow stock alone. Setting it does not rebind, so the header only
     * changes at its next bind.
     */
    SecondKillActivity.SKInfo skInfo;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSecKillHolder((SecKillViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSecKillHolder(parent, viewType);
    }

    public SecondKillAdapter(Context context, ArrayList<AppItem> appItems) {
        this.context = context;
        this.appItems = appItems;

    }

    public void setSkInfo(SecondKillActivity.SKInfo skInfo) {
        this.skInfo = skInfo;
    }

    public SecKillViewHolder createSecKillHolder(ViewGroup parent, int viewType) {

        // View type 0 gives the header layout and any other value gives a product row, matching
        // getItemViewType.
        if(viewType == 0) {
            View rootLayout = View.inflate(context, R.layout.item_secondkill_header, null);
            SecKillViewHolder holder = new SecKillViewHolder(rootLayout);
            return holder;
        } else {
            View rootLayout = View.inflate(context, R.layout.item_secondkill_product, null);
            SecKillViewHolder holder = new SecKillViewHolder(rootLayout);
            return holder;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void bindSecKillHolder(SecKillViewHolder holder, final int position) {
        // The header counts down to beginTimestamp when status is 3 and to endTimestamp otherwise.
        // For example, an end 90000 ms away starts a 90 s countdown. A time already past gives a
        // negative gap, which is clamped to zero.
        if(position == 0) {
            CountdownView countdownView = (CountdownView)holder.rootView.findViewById(R.id.cv_countdown);
            TextView overTimeText = (TextView) holder.rootView.findViewById(R.id.over_time);
            long diff = 0;
            if(skInfo != null) {
                if (skInfo.status == 3) {
                    diff = skInfo.beginTimestamp - System.currentTimeMillis();
                    overTimeText.setText("离专场开始");
                } else {
                    diff = skInfo.endTimestamp - System.currentTimeMillis();
                    overTimeText.setText("离专场结束");
                }
            }

            if(diff < 0) {
                diff = 0;
            }
            // start runs on every bind of the header, so the countdown restarts from a freshly
            // computed gap each time the row is rebound.
            countdownView.start(diff);
        } else {
            // Product rows map to appItems[position - 1]. The guard returns for a position beyond
            // the list's last item, leaving the row's views unchanged.
            if(position > appItems.size()) {
                return;
            }
            final AppItem appItem = appItems.get(position - 1);
           
            if(appItem == null) {
                return;
            }

            ImageView imageView = (ImageView) holder.rootView.findViewById(R.id.product_logo);
            if(imageView != null) {
                String logoUrl = appItem.getAppLogo();
                CommonUtils.loadImage(context, imageView, logoUrl, R.drawable.icon_product_default);
            }

            TextView nameText = (TextView) holder.rootView.findViewById(R.id.title);
            nameText.setMaxLines(2);
            if(nameText != null) {
                String appName = appItem.getAppName();
                if(appItem.getSecKillInfo() != null) {
                    // With sale info, the product model is appended after a space, so name "Phone"
                    // and model "X2" show as "Phone X2".
                    appName = appName + " " + appItem.getSecKillInfo().getProductModel();
                }
                nameText.setText(appName);
                TextPaint tp = nameText.getPaint();
                tp.setFakeBoldText(true);
            }


            TextView digestText = (TextView) holder.rootView.findViewById(R.id.desc);
            if(digestText != null) {
                digestText.setText(appItem.getKernelIntroduce());
            }

            final AppItem.SecKillInfo secKillInfo = appItem.getSecKillInfo();

            // Both counts default to 0 without sale info, so such a row is treated as sold out by
            // the button logic below.
            int totalCount = secKillInfo != null ? secKillInfo.getStock() : 0;
            int leftCount = secKillInfo != null ? secKillInfo.getLeftStock() : 0;

            if(secKillInfo != null) {
                String secKillPrice = secKillInfo.getSecKillPriceShow();
                String priceString = secKillInfo.getOfficialPriceShow();
                TextView priceText = (TextView) holder.rootView.findViewById(R.id.seckill_price);
                TextView originalPriceText = (TextView) holder.rootView.findViewById(R.id.official_price);
                priceText.setText("¥" + secKillPrice);
                originalPriceText.setText(" ¥" + priceString + " ");
                // Adds the strike-through flag with a bitwise OR, so the paint's other flags are
                // kept.
                originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                SaleProgressBar progressBar = (SaleProgressBar) holder.rootView.findViewById(R.id.progress_bar);
                progressBar.setStock(totalCount, leftCount);
            }
            TextView buyStartView = (TextView) holder.rootView.findViewById(R.id.start_buy);

            // Status 3 shows a not-started label whatever the stock is; otherwise the label
            // depends on whether any stock is left.
            if(skInfo != null && skInfo.status == 3) {
                buyStartView.setText("未开始");
            } else {
                if (leftCount == 0) {
                    buyStartView.setText("已售完");
                } else {
                    buyStartView.setText("马上抢");
                }
            }
            // The button colour depends only on leftCount. With stock left, the listener is
            // cleared and setClickable(false) comes after it, because setOnClickListener marks a
            // view clickable even when given null. In that state the button consumes no taps of
            // its own. When sold out, the button is grey and shows a toast on tap.
            if(leftCount > 0) {
                buyStartView.setBackgroundResource(R.drawable.red_background);
                buyStartView.setTextColor(Color.parseColor("#FFFFFF"));
                buyStartView.setOnClickListener(null);
                buyStartView.setClickable(false);
            } else {
                buyStartView.setBackgroundResource(R.drawable.grey_background);
                buyStartView.setTextColor(Color.parseColor("#9B9B9B"));
                buyStartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.showToast("已抢完", context);
                    }
                });
            }

            // The whole row opens the detail screen; configId is added only when sale info exists.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id", appItem.getId());
                    if(secKillInfo != null) intent.putExtra("configId", secKillInfo.getProductPriceId());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (appItems != null) {
            // Adds one position for the header. A null list gives zero rows, so not even the
            // header appears.
            return appItems.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
