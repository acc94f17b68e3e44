/*
 * Binds search results of two kinds, apps or products (AppItem) and albums
 * (AppSearchActivity.AlbumItem), into one shared row layout. Each row holds both an app/product
 * container and an article container, and bindItem hides both and then shows only the one that
 * fits the item's runtime type. App rows split on whether a product code is present: without one,
 * the row shows a download button and opens the app detail screen; with one, it shows prices and
 * opens the goods detail screen. Both app kinds also get a horizontal strip of cover pictures,
 * driven by a nested AppCoverItemAdapter. Every click target starts an activity from the Activity
 * given to the constructor.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppSearchActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.DownloadButton;

public class AppSearchItemAdapter extends RecyclerView.Adapter {
    /**
     * Mixed list of AppItem and AlbumItem objects; any other type gets its containers hidden and
     * shows nothing. The constructor replaces this default list, and getItemCount reads its size.
     */
    private List<Object> items = new ArrayList<>();
    private Activity activity;
    private String tag = "AppSearchItemAdapter";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns holders made by
        // createItemViewHolder.
        AppSearchItemAdapter.AppSearchItemViewHolder vh = (AppSearchItemAdapter.AppSearchItemViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AppSearchItemAdapter(Activity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Every row inflates the same layout whatever the viewType; the item's type is only told apart
     * later, in bindItem.
     */
    public AppSearchItemAdapter.AppSearchItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AppSearchItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_app_search_v1, parent, false));
    }

    /**
     * Holders are recycled, so every visibility and listener that one item type sets must be reset
     * here before the other type's branch runs.
     */
    public void bindItem(AppSearchItemViewHolder holder, int position) {
        if (items != null && items.get(position) != null && position < items.size()) {
            Object item = items.get(position);
            if (item == null) {
                return;
            }
            // Hides both containers and the divider first, so a row last bound as an album does
            // not still show app content, or the other way round.
            holder.itemView.findViewById(R.id.app_product_container).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.article_container).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.bottom_line).setVisibility(View.GONE);

            if (item instanceof AppItem) {
                final AppItem appItem = (AppItem) item;
                final String productCode = appItem.getProductCode();
                // Tells AppCoverItemAdapter which cover style to use: 2 for an app with no product
                // code, 3 for a product. It stays 0 only until the branch below sets it.
                int coverLayoutType = 0;
                holder.itemView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                // Reset on every bind: INVISIBLE keeps the struck-through price's space, and it is
                // made visible again only when a price system is present.
                holder.itemView.findViewById(R.id.office_price).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.plus_tishi).setVisibility(View.GONE);
                // An empty or null product code marks a plain app; any non-empty code marks a
                // purchasable product.
                if (TextUtils.isEmpty(productCode)) {
                    coverLayoutType = 2;
                    holder.itemView.findViewById(R.id.download).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.price_ly).setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent appIntent = new Intent(activity, AppDetailActivity.class);
                            appIntent.putExtra("appitem", appItem);
                            activity.startActivity(appIntent);
                        }
                    });
                    // With no version info, the download button is still made visible above but
                    // gets no app info or click handler here.
                    if (appItem.getNewVersionInfo() != null) {
                        DownloadButton downloadButton = (DownloadButton) holder.itemView.findViewById(R.id.download);
                        if (downloadButton != null) {
                            downloadButton.setVisibility(View.VISIBLE);

                            // Client type 3 is handled as a web app: instead of downloading, the
                            // button opens BrowserActivity with the version's web URL and the
                            // app's details.
                            if (appItem.getClientType() == 3) {
                                downloadButton.setState(1010);
                                downloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent browserIntent = new Intent(activity, BrowserActivity.class);
                                        String url = null;
                                        // Version info is read again when clicked, because the
                                        // click can happen long after binding; if it is then null,
                                        // the browser gets a null URL and no token URL.
                                        if (appItem.getNewVersionInfo() != null) {
                                            url = appItem.getNewVersionInfo().getWebUrl();
                                            String tokenUrl = appItem.getNewVersionInfo().getTokenUrl();
                                            if (!TextUtils.isEmpty(tokenUrl)) {
                                                browserIntent.putExtra("tokenUrl", tokenUrl);
                                            }
                                        }
                                        String title = appItem.getAppName();
                                        browserIntent.putExtra("id", appItem.getId());
                                        browserIntent.putExtra("kernel", appItem.getKernelIntroduce());
                                        browserIntent.putExtra("desc", appItem.getAppDesc());
                                        browserIntent.putExtra("url", url);
                                        browserIntent.putExtra("title", title);
                                        browserIntent.putExtra("icon", appItem.getAppLogo());
                                        browserIntent.putExtra("type", "WEB_APP");
                                        browserIntent.putExtra("packageName", appItem.getBundleId());
                                        activity.startActivity(browserIntent);
                                    }
                                });
                            } else {
                                // Any other client type gives the button the package download URL,
                                // bundle id, version code, name, logo and size, then refreshState
                                // lets it show its current download state for that package.
                                downloadButton.setAppInfo(appItem.getNewVersionInfo().getApplicationUrl(), appItem.getBundleId()
                                        , appItem.getNewVersionInfo().getVersionCode(), appItem.getAppName(), appItem.getAppLogo(), appItem.getAppSize() + "");
                                downloadButton.refreshState();
                            }
                        }
                    }
                } else {
                    coverLayoutType = 3;
                    holder.itemView.findViewById(R.id.download).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.price_ly).setVisibility(View.VISIBLE);
                    TextView price = (TextView) holder.itemView.findViewById(R.id.price);
                    TextView deduce = (TextView) holder.itemView.findViewById(R.id.deduce);
                    if (price != null) {
                        // The lowest price and the PLUS deduction are shown by default; a price
                        // system, if present, overwrites the price text below.
                        price.setText("¥" + appItem.getPriceLow());
                    }
                    if (deduce != null) {
                        deduce.setText("PLUS抵" + appItem.getPlusDeduction());
                    }
                    if (appItem.getPriceSystem() != null) {
                        price.setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.plus_tishi).setVisibility(View.VISIBLE);
                        // With a price system, the main price becomes the PLUS price and the
                        // official price is shown struck through beside it, both with trailing
                        // zeros trimmed by CommonUtils.
                        price.setText("¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getPlusPrice()));
                        TextView officePrice = (TextView) holder.itemView.findViewById(R.id.office_price);
                        officePrice.setVisibility(View.VISIBLE);
                        officePrice.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem.getPriceSystem().getOfficialPrice()) + " ");
                        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags and only
                        // adds the strike-through.
                        officePrice.getPaint().setFlags(officePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent productIntent = new Intent(activity, GoodsDetailActivity.class);
                            productIntent.putExtra("appitem", appItem);
                            activity.startActivity(productIntent);
                        }
                    });
                }

                // Shown only after the branch above, so both app kinds share the logo, title,
                // description and cover strip set up from here on.
                holder.itemView.findViewById(R.id.app_product_container).setVisibility(View.VISIBLE);
                ImageView logo = (ImageView) holder.itemView.findViewById(R.id.product_logo);
                RelativeLayout logoContainer = (RelativeLayout) holder.itemView.findViewById(R.id.logo_container);
                if (logoContainer != null) {
                    logoContainer.setBackgroundResource(R.drawable.product_boder_search);
                }
                if (logo != null) {
                    CommonUtils.loadImage(activity, logo, appItem.getAppLogo(), R.drawable.app_default_logo);
                }

                TextView title = (TextView) holder.itemView.findViewById(R.id.product_title);
                if (title != null) {
                    title.setText("" + appItem.getAppName());
                }

                TextView desc = (TextView) holder.itemView.findViewById(R.id.product_desc);
                if (desc != null) {
                    desc.setText("" + appItem.getKernelIntroduce());
                }
                holder.itemView.findViewById(R.id.rv_search_item_cover).setVisibility(View.GONE);
                // Builds the list the cover strip shows: if the app has videos, the first video's
                // URL is placed first as a picture entry, and the app's detail pictures follow it.
                List<AppItem.AppVideos> video = appItem.getAppVideos();
                List<AppItem.AppDetailPictures> detailPictures = new ArrayList<>();
                if (video != null && video.size() > 0) {
                    AppItem.AppDetailPictures coverUrl = new AppItem.AppDetailPictures();
                    // The sort and store application id of -1 set this video entry apart from the
                    // real detail pictures that follow.
                    coverUrl.setSort(-1);
                    coverUrl.setStoreApplicationId(-1);
                    coverUrl.setPictureUrl(video.get(0).getVideoUrl());
                    detailPictures.add(coverUrl);
                }
                detailPictures.addAll(appItem.getApplicationDetailPictures());
                RecyclerView cover = (RecyclerView) holder.itemView.findViewById(R.id.rv_search_item_cover);
                cover.setVisibility(View.VISIBLE);
                if (cover != null) {
                    // A fresh horizontal layout manager is set on each bind, so the strip always
                    // scrolls sideways whatever a recycled view held before.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    cover.setLayoutManager(linearLayoutManager);
                    // The adapter is set only further down, so a null adapter means this strip is
                    // being bound for the first time; checking it keeps rebinds from piling up one
                    // more spacing decoration each time.
                    if (cover.getAdapter() == null) {
                        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(16);
                        cover.addItemDecoration(itemDecoration);
                    }
                    // Turning off nested scrolling keeps the inner strip from passing scroll
                    // events to the outer search list.
                    cover.setNestedScrollingEnabled(false);
                    AppCoverItemAdapter appCoverItemAdapter = new AppCoverItemAdapter(activity, detailPictures, coverLayoutType);
                    cover.setAdapter(appCoverItemAdapter);
                    // Tapping any cover picture opens the same screen as tapping the row: app
                    // detail when the product code is empty, goods detail otherwise; the index and
                    // path are not used.
                    appCoverItemAdapter.setListener(new AppCoverItemAdapter.CoverClickListener() {
                        @Override
                        public void onClick(int index, String path) {
                            if (TextUtils.isEmpty(productCode)) {
                                Intent appIntent = new Intent();
                                appIntent.setClass(activity, AppDetailActivity.class);
                                appIntent.putExtra("appitem", appItem);
                                activity.startActivity(appIntent);
                            } else {
                                Intent intent = new Intent(activity, GoodsDetailActivity.class);
                                intent.putExtra("appitem", appItem);
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            } else if (item instanceof AppSearchActivity.AlbumItem) {
                final AppSearchActivity.AlbumItem albumItem = (AppSearchActivity.AlbumItem) item;
                // Album rows use only the article container; the app container and divider stay
                // hidden from the reset above.
                holder.itemView.findViewById(R.id.article_container).setVisibility(View.VISIBLE);
                ImageView logo = (ImageView) holder.itemView.findViewById(R.id.cover);
                if (logo != null) {
                    CommonUtils.loadImage(activity, logo, albumItem.getAlbumCoverUrl(), R.drawable.album_cover_default);
                }
                TextView title = (TextView) holder.itemView.findViewById(R.id.album_title);
                if (title != null) {
                    title.setText("" + albumItem.albumName);
                }
                TextView label = (TextView) holder.itemView.findViewById(R.id.label);
                if (label != null) {
                    label.setText("" + albumItem.getAlbumLabel());
                }
                // The click handler sits on the article container, not on the whole row, so it
                // opens the album detail screen with the album id passed as a string.
                holder.itemView.findViewById(R.id.article_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AlbumDetailActivity.class);
                        intent.putExtra("id", "" + albumItem.getId());
                        activity.startActivity(intent);
                    }
                });
                holder.itemView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The constructor's list is used directly, so changes the caller makes to that list show
        // up here once it notifies the adapter.
        return items.size();
    }

    /**
     * Keeps the inflated row; bindItem looks up every child view through it with findViewById on
     * each bind, since no child views are cached.
     */
    class AppSearchItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public AppSearchItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
