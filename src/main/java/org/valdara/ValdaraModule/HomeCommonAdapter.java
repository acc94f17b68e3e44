/*
 * Feeds the home screen's RecyclerView with one row per AppCommonItem, using the item's TYPE both
 * as the view type and as the key that picks a layout in createItemHolder and a binding branch in
 * bindItemView. Custom row views get fixed ids at creation, so later binds and onHolderAttached
 * can find them on the holder's contentView. The menu-and-news row shares the menuItems field with
 * the inner UltraPagerAdapter. That field must be set before each pager adapter is built, and the
 * pager splits up to 24 menu entries into pages of 8. Album cards and headlines start activities
 * through Intents, or post AlbumColumnItem events on the default EventBus.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.AlbumColumnItem;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.HomeAlbumInfo;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraModel.MallMenuItem;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUI.ValdaraFragment.HomePageFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.HomeGalleryView;
import org.valdara.ValdaraWidget.HomeProductView;
import org.valdara.ValdaraWidget.MyJzvdStd;
import org.valdara.ValdaraWidget.OnePlusFourView;
import org.valdara.ValdaraWidget.OnePlusThreeView;
import org.valdara.ValdaraWidget.PintuanGroupView;

public class HomeCommonAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, held by reference and not copied. Positions index into it in getItemViewType,
     * bindItemView and onHolderAttached, so it may only change together with the matching notify
     * calls.
     */
    private List<AppCommonItem> items = null;
    private Context context;
    /**
     * Column of the page showing this list. bindAlbumCard hides a displayMode 2 card's get_more
     * link when the card's column id equals this value. It stays 0 until setCurrentColumnId is
     * called.
     */
    private int currentColumnId;
    /**
     * Written by every TYPE 34 bind. Each UltraPagerAdapter takes the list current when it is
     * created, so every pager keeps the page count and page slices of its own menu row.
     */
    List<MallMenuItem> menuItems = null;

    private String logTag = "HomeCommonAdapter";
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position ) {
        bindItemView((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((CommonViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((CommonViewHolder) holder);
    }

    public HomeCommonAdapter(Context context, List<AppCommonItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Affects only cards bound afterwards; rows already on screen keep their get_more visibility
     * until they are rebound.
     */
    public void setCurrentColumnId(int columnId) {
        this.currentColumnId = columnId;
    }

    /**
     * Inflated layouts take parent for their layout params but are not attached (false). Custom
     * views are built in code and given an id, because View.findViewById also matches the view
     * itself, and that is how bindItemView reaches them.
     */
    public CommonViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == AppCommonItem.TYPE_HOME_ALBUM) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_home_album, parent, false);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_GALLERY) {
            View contentView = new HomeGalleryView(context);
            contentView.setId(R.id.gallery);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_SLOGAN) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_home_slogan, parent, false);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_RECOMMEND) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_home_recommend, parent, false);
            TextView title = (TextView) contentView.findViewById(R.id.recommend);
            // Bold is applied once here. bindItemView has no branch for this type, so the
            // recommend row shows only its layout's fixed content.
            title.getPaint().setFakeBoldText(true);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_MENU_AND_NEWS) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_home_menu_news, parent, false);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_ONE_PLUS_FOUR) {
            View contentView = new OnePlusFourView(context);
            contentView.setId(R.id.today_select);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_ONE_PLUS_THREE) {
            View contentView = new OnePlusThreeView(context);
            contentView.setId(R.id.topic_hot);
            return new CommonViewHolder(contentView);
        } else if (viewType == AppCommonItem.TYPE_HOME_PINTUAN) {
            View contentView = new PintuanGroupView(context);
            contentView.setId(R.id.pintuan);
            return new CommonViewHolder(contentView);
        } else {
            // Any TYPE not matched above gets the classify title layout, and bindItemView binds
            // nothing into it.
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_classify_title, parent, false);
            return new CommonViewHolder(contentView);
        }
    }

    /**
     * Rebinds the one-plus-three row each time it re-enters the window, with the same first JSON
     * object and false flag that bindItemView uses. A row coming back from the cache is refreshed
     * this way without a full rebind; other types keep what they were bound with.
     */
    public void onHolderAttached(CommonViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder's item was removed, or the data changed and has not yet
        // been laid out. Indexing items with it (-1) would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        AppCommonItem item = items.get(position);
        if (item.TYPE == AppCommonItem.TYPE_HOME_ONE_PLUS_THREE) {
            OnePlusThreeView onePlusThreeView = (OnePlusThreeView) holder.contentView.findViewById(R.id.topic_hot);
            if (item.datas.size() > 0) {
                JSONObject data = (JSONObject) item.datas.get(0);
                if (onePlusThreeView != null) {
                    onePlusThreeView.bindData(data, false);
                }
            }
        }
    }

    public void onHolderDetached(CommonViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void bindItemView(CommonViewHolder holder, int position) {
        // Each branch casts item.datas according to TYPE, so the list must hold what that branch
        // expects. For example, an album row needs an InformationCover.AlbumInfo first, and a
        // one-plus-four row needs a JSONObject first.
        AppCommonItem item = items.get(position);

        if (item.TYPE == AppCommonItem.TYPE_HOME_ALBUM) {
            // get(0) runs before any null check, so album rows need at least one entry. A null
            // entry returns early and leaves the card as it was last bound.
            final InformationCover.AlbumInfo albumInfo = (InformationCover.AlbumInfo) item.datas.get(0);
            View contentView = holder.contentView;
            if (albumInfo == null) {
                return;
            }
            bindAlbumCard(albumInfo, contentView);
        } else if (item.TYPE == AppCommonItem.TYPE_HOME_GALLERY) {
            HomeGalleryView galleryView = (HomeGalleryView) holder.contentView.findViewById(R.id.gallery);
            if (galleryView == null) {
                return;
            }

            // Only AdItem entries are passed on and other objects in datas are skipped. Three
            // AdItems and one String give three banners.
            ArrayList<AdItem> ads = new ArrayList<>();
            for (Object data : item.datas) {
                if (data instanceof AdItem) {
                    AdItem ad = (AdItem) data;
                    if (ad == null) {
                        continue;
                    }
                    ads.add(ad);
                }
            }
            galleryView.setData(ads);
        } else if (item.TYPE == AppCommonItem.TYPE_HOME_SLOGAN) {
            TextView slogan = (TextView) holder.contentView.findViewById(R.id.text_slogan);
            String text = (String) item.datas.get(0);
            if (slogan != null) {
                slogan.setText("" + text);
                slogan.getPaint().setFakeBoldText(true);
            }
        }else if (item.TYPE == AppCommonItem.TYPE_HOME_MENU_AND_NEWS) {
            // Splits the mixed datas list: MallMenuItem entries become the pager's menu and
            // HomeAlbumInfo entries become the flipper headlines. This local items hides the
            // adapter's items field for the rest of the branch.
            final List<MallMenuItem> items = new ArrayList<>();
            final List<HomeAlbumInfo> topline = new ArrayList<>();

            for (Object data : item.datas) {
                if (data instanceof MallMenuItem) {
                    items.add((MallMenuItem)data);
                } else if (data instanceof HomeAlbumInfo) {
                    topline.add((HomeAlbumInfo)data);
                }
            }

            // Must come before the UltraPagerAdapter construction below, whose field initializer
            // reads this field. From here on, menuItems is this row's menu list.
            this.menuItems = items;

            UltraViewPager ultraViewPager = (UltraViewPager)holder.contentView.findViewById(R.id.ultra_viewpager);
            ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);

            ultraViewPager.setAdapter(new UltraPagerAdapter(true));
            // A row rebound off the window (notifyDataSetChanged) is not laid out again unless
            // asked, and the pager makes its pages only when laid out on the window.
            ultraViewPager.getViewPager().requestLayout();
            final View indicator1 = holder.contentView.findViewById(R.id.idicator1);
            final View indicator2 = holder.contentView.findViewById(R.id.idicator2);
            final View indicator3 = holder.contentView.findViewById(R.id.idicator3);

            // All three dots are hidden first, because a recycled row may still show dots from a
            // longer menu.
            indicator1.setVisibility(View.GONE);
            indicator2.setVisibility(View.GONE);
            indicator3.setVisibility(View.GONE);

            // One dot per page, matching getCount. With 10 menu items dots 1 and 2 show; with 17,
            // all three show.
            if (menuItems.size() > 0) {
                indicator1.setVisibility(View.VISIBLE);
            }
            if (menuItems.size() > 8) {
                indicator2.setVisibility(View.VISIBLE);
            }
            if (menuItems.size() > 16) {
                indicator3.setVisibility(View.VISIBLE);
            }

            // Darker grey marks the selected page's dot and the rest are reset to light grey.
            // getCount never exceeds 3, so positions 0 to 2 cover every page.
            ultraViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    indicator1.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    indicator2.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    indicator3.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    if (position == 0) {
                        indicator1.setBackgroundColor(Color.parseColor("#9B9B9B"));
                    } else if (position == 1) {
                        indicator2.setBackgroundColor(Color.parseColor("#9B9B9B"));
                    } else if (position == 2){
                        indicator3.setBackgroundColor(Color.parseColor("#9B9B9B"));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // onPageSelected fires only when the page changes, so the dots are coloured here once
            // for the page that is current after the new adapter is attached.
            int currentPage =ultraViewPager.getCurrentItem();
            indicator1.setBackgroundColor(Color.parseColor("#D8D8D8"));
            indicator2.setBackgroundColor(Color.parseColor("#D8D8D8"));
            indicator3.setBackgroundColor(Color.parseColor("#D8D8D8"));
            if (currentPage == 0) {
                indicator1.setBackgroundColor(Color.parseColor("#9B9B9B"));
            } else if (currentPage == 1) {
                indicator2.setBackgroundColor(Color.parseColor("#9B9B9B"));
            } else if (currentPage == 2){
                indicator3.setBackgroundColor(Color.parseColor("#9B9B9B"));
            }

            // Uses the column of the first headline only, and with no headlines the tap does
            // nothing. The event is posted on the default EventBus for whatever subscribes to
            // AlbumColumnItem.
            holder.contentView.findViewById(R.id.get_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topline != null && topline.size() > 0) {
                        AlbumColumnItem columnItem = new AlbumColumnItem();
                        columnItem.setId(topline.get(0).getAlbumColumnInfo().getColumnId());
                        columnItem.setColumnName(topline.get(0).getAlbumColumnInfo().getColumnName());
                        columnItem.setPositionKey(topline.get(0).getAlbumColumnInfo().getPositionKey());
                        EventBus.getDefault().post(columnItem);
                    }
                }
            });

            //bind topline data
            ViewFlipper flipper = (ViewFlipper) holder.contentView.findViewById(R.id.flipper);
            if (flipper != null) {
                // A recycled flipper keeps the children from its previous bind; without clearing
                // them, headlines would pile up on every rebind.
                flipper.removeAllViews();
                for (final HomeAlbumInfo info:topline) {
                    // Inflated with no parent, so the child gets its layout params from
                    // flipper.addView below.
                    View child = LayoutInflater.from(context).inflate(R.layout.item_mall_toutiao_title, null, false);
                    if (child == null) {
                        continue;
                    }
                    TextView label = (TextView) child.findViewById(R.id.label);
                    TextView title = (TextView) child.findViewById(R.id.title);

                    title.setText(""+info.getAlbumName());
                    label.setText(""+info.getAlbumLabel());

                    // Spaces are removed first so that a label of blanks is hidden too. A null
                    // label is hidden as well.
                    if (info.getAlbumLabel() == null || TextUtils.isEmpty(info.getAlbumLabel().replaceAll(" ", ""))) {
                        label.setVisibility(View.GONE);
                    }

                    flipper.addView(child);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Go to Album detail
                            Intent intent = new Intent(context, AlbumDetailActivity.class);
                            intent.putExtra("id", info.getId());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else if (item.TYPE == AppCommonItem.TYPE_HOME_ONE_PLUS_FOUR) {
            // Requires datas to start with a JSONObject and the today_select view to exist. The
            // one-plus-three branch below, by contrast, tolerates an empty list.
            JSONObject data = (JSONObject) item.datas.get(0);

            OnePlusFourView onePlusFourView = (OnePlusFourView) holder.contentView.findViewById(R.id.today_select);
            onePlusFourView.setData(data);
        } else if (item.TYPE == AppCommonItem.TYPE_HOME_ONE_PLUS_THREE) {
            //OnePlusThreeView
            OnePlusThreeView onePlusThreeView = (OnePlusThreeView) holder.contentView.findViewById(R.id.topic_hot);
            // Same binding as onHolderAttached; an empty datas list leaves the view as it was
            // previously bound.
            if (item.datas.size() > 0) {
                JSONObject data = (JSONObject) item.datas.get(0);
                if (onePlusThreeView != null) {
                    onePlusThreeView.bindData(data, false);
                }
            }
        } else if (item.TYPE == AppCommonItem.TYPE_HOME_PINTUAN) {
            PintuanGroupView pintuanGroupView = (PintuanGroupView) holder.contentView.findViewById(R.id.pintuan);
            // The whole datas list is handed over, and PintuanGroupView decides how to read its
            // entries.
            pintuanGroupView.setData(item.datas);
        }
    }

    /**
     * Picks the target activity from the card's content type and adds the extras that branch
     * needs: web fields for type 2, the app item for type 1, the store application id for type 5.
     * The album card's click handlers call it only for cards whose type is 2.
     */
    private void openContentPage(InformationCover.AlbumInfo info) {
        Intent intent = new Intent();
        // Routes by the content type; unknown types open nothing
        if (info.getContentType() == 2) {
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("id", info.getId());
            intent.putExtra("url", info.getExternalLink());
            intent.putExtra("title", info.getAdName());
            intent.putExtra("icon", info.getAdLogo());
            intent.putExtra("type", "WEB_APP");
            intent.putExtra("packageName", info.getBundleId());
            intent.putExtra("kernel", info.getAdKernelDesc());
            intent.putExtra("desc", info.getAdKernelDesc());
            // tokenUrl is added only when non-empty, so an absent token shows up as a missing
            // extra rather than an empty one.
            String tokenUrl = info.getTokenUrl();
            if (!TextUtils.isEmpty(tokenUrl)) {
                intent.putExtra("tokenUrl", tokenUrl);
            }
        } else if (info.getContentType() == 1) {
            intent.setClass(context, AppDetailActivity.class);
            if (info.getApplication() != null) {
                // Without an application object, the detail activity starts with no appitem extra.
                intent.putExtra("appitem", info.getApplication());
            }
        } else if (info.getContentType() == 3) {
            intent.setClass(context, PlusMemberActivity.class);
        } else if (info.getContentType() == 4) {
            intent.setClass(context, RechangeActivity.class);
        } else if (info.getContentType() == 5) {
            intent.setClass(context, AlbumDetailActivity.class);
            intent.putExtra("id", info.getStoreApplicationId());
            intent.putExtra("type", HomePageFragment.MODE_FIRST);
        } else if (info.getContentType() == 8 || info.getContentType() == 9) {
            intent.setClass(context, AppActivity.class);
            // Types 8 and 9 share one activity and are told apart by this extra.
            intent.putExtra("type", info.getContentType());
        } else if (info.getContentType() == 11) {
            intent.setClass(context, CityParnterActivity.class);
            intent.putExtra("url", info.getExternalLink());
        } else {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Fills the shared album layout for one card. Every section is hidden first, then shown again
     * according to displayMode and whether videos exist, because the view is recycled across cards
     * of different shapes. displayMode 2 adds the header line, the get_more link and three product
     * slots; other modes show a bold title above a single video or cover.
     */
    private void bindAlbumCard(InformationCover.AlbumInfo info, View contentView) {
        String backgroundImg = info.getAlbumCoverUrl();
        List<InformationCover.AlbumVideo> albumVideos = info.getAlbumVideos();

        int displayMode = info.getDisplayMode(); //2为一排三个
        InformationCover.AlbumColumnInfo column = info.getAlbumColumnInfo();//专辑栏目信息
        final int type = info.getType();
        String title = "";
        String label = "";

        // Type 2 shows the advertise marker and takes the ad's name and label. Any other type
        // hides the marker with INVISIBLE, which keeps its space, and takes the album's name and
        // label.
        if (type == 2) {
            //Display advertisement layout
            contentView.findViewById(R.id.advertise).setVisibility(View.VISIBLE);

            title = info.getAdName();
            label = info.getAdLabel();

        } else {
            contentView.findViewById(R.id.advertise).setVisibility(View.INVISIBLE);

            title = info.getAlbumName();
            label = info.getAlbumLabel();
        }

        LinearLayout line_title = (LinearLayout)contentView.findViewById(R.id.line_title);
        RelativeLayout common_album = (RelativeLayout)contentView.findViewById(R.id.common_album);
        RelativeLayout player_item = (RelativeLayout)contentView.findViewById(R.id.player_container);
        TextView top_album_title = (TextView)contentView.findViewById(R.id.album_title);
        TextView video_album_title = (TextView)contentView.findViewById(R.id.cover_title);
        TextView only_video_album_title = (TextView)contentView.findViewById(R.id.video_title);
        LinearLayout product_container = (LinearLayout)contentView.findViewById(R.id.product_container);

        // Reset before a shape is chosen, so nothing from the card previously bound to this view
        // stays visible.
        line_title.setVisibility(View.GONE);
        common_album.setVisibility(View.GONE);
        player_item.setVisibility(View.GONE);
        top_album_title.setVisibility(View.GONE);
        product_container.setVisibility(View.GONE);

        video_album_title.setVisibility(View.INVISIBLE);
        only_video_album_title.setVisibility(View.INVISIBLE);

        top_album_title.setText(title);
        video_album_title.setText(title);
        only_video_album_title.setText(title);

        TextView cusitem = (TextView) contentView.findViewById(R.id.title_top);
        cusitem.setText(""+label);
        TextView title_label = (TextView) contentView.findViewById(R.id.label);
        title_label.setText(""+label);

        top_album_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 2) {
                    HomeCommonAdapter.this.openContentPage(info);
                } else {
                    openAlbumDetail(info);
                }
            }
        });
        MyJzvdStd jzvdStd1 = (MyJzvdStd)player_item.findViewById(R.id.videoplayer);
        // Drops the title link left by an earlier video bind in displayMode 2; only that case sets
        // the link again.
        jzvdStd1.setCustTitle(null);

        if (displayMode == 2) {
            line_title.setVisibility(View.VISIBLE);
            TextView label_home = (TextView) contentView.findViewById(R.id.label);
            label_home.setVisibility(View.INVISIBLE);
            product_container.setVisibility(View.VISIBLE);

            //for normal library
            TextView getMore = (TextView)line_title.findViewById(R.id.get_more);

            if (getMore != null) {
                // Hidden when the card's column equals currentColumnId. A null column also hides
                // the link, and no new listener is attached.
                if (column != null && currentColumnId == column.getColumnId()) {
                    getMore.setVisibility(View.INVISIBLE);
                } else {
                    getMore.setVisibility(View.VISIBLE);
                }
                if (column != null) {
                    getMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlbumColumnItem item = new AlbumColumnItem();
                            item.setId(column.getColumnId());
                            item.setColumnName(column.getColumnName());
                            item.setPositionKey(column.getPositionKey());
                            EventBus.getDefault().post(item);
                        }
                    });
                } else {
                    getMore.setVisibility(View.INVISIBLE);
                }
            }

            // Only the first video is played; later entries in albumVideos are not used.
            if (albumVideos != null && albumVideos.size() > 0) {
                player_item.setVisibility(View.VISIBLE);

                String videoUrl = albumVideos.get(0).getAlbumVideo();
                only_video_album_title.setVisibility(View.VISIBLE);
                only_video_album_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (type == 2) {
                            HomeCommonAdapter.this.openContentPage(info);
                        } else {
                            openAlbumDetail(info);
                        }
                    }
                });

                MyJzvdStd jzvdStd = (MyJzvdStd)player_item.findViewById(R.id.videoplayer);
                if (jzvdStd != null) {
                    // setUp gets the URL with an empty title; the visible title is the
                    // only_video_album_title view, linked through setCustTitle.
                    jzvdStd.setUp(videoUrl, "", 0);
                    jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(backgroundImg).into(jzvdStd.thumbImageView);
                    jzvdStd.setCustTitle(only_video_album_title);
                }
            } else {
                //the common cover image
                common_album.setVisibility(View.VISIBLE);
                TextView label_common = (TextView) contentView.findViewById(R.id.label);
                label_common.setVisibility(View.VISIBLE);
                video_album_title.setVisibility(View.VISIBLE);

                ImageView coverView = (ImageView)common_album.findViewById(R.id.cover);
                if (coverView != null) {
                    if (type == 2) {
                        // Ad cards load the banner with 0 as the placeholder argument; album cards
                        // load the cover with the default album drawable.
                        CommonUtils.loadImage(context, coverView, info.getBannerUrl(), 0);
                    } else {
                        CommonUtils.loadImage(context, coverView, info.getAlbumCoverUrl(), R.drawable.album_cover_default);
                    }
                    coverView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (type == 2) {
                                HomeCommonAdapter.this.openContentPage(info);
                            } else {
                                openAlbumDetail(info);
                            }
                        }
                    });
                }
            }

            // Fills up to three slots in order. A slot with no product becomes INVISIBLE, not
            // GONE, so the row keeps its width; with two products, product3 is hidden.
            List<AppItem> products = info.getAlbumApplicationList();

            HomeProductView[] viewList = {
                    (HomeProductView) contentView.findViewById(R.id.product1),
                    (HomeProductView) contentView.findViewById(R.id.product2),
                    (HomeProductView) contentView.findViewById(R.id.product3)
            };
            for (int n = 0; n < viewList.length; n++) {
                if (n < products.size()) {
                    AppItem app = products.get(n);
                    viewList[n].setVisibility(View.VISIBLE);
                    viewList[n].setData(app);
                } else {
                    viewList[n].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Other display modes show the bold title on top and no product row. The video title
            // stays hidden and no title link is set on the player.
            top_album_title.setVisibility(View.VISIBLE);
            top_album_title.getPaint().setFakeBoldText(true);

            if (albumVideos != null && albumVideos.size() > 0) {

                player_item.setVisibility(View.VISIBLE);

                String videoUrl = albumVideos.get(0).getAlbumVideo();
                only_video_album_title.setVisibility(View.INVISIBLE);

                MyJzvdStd jzvdStd = (MyJzvdStd)player_item.findViewById(R.id.videoplayer);
                if (jzvdStd != null) {
                    jzvdStd.setUp(videoUrl, "", 0);
                    jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(context).load(backgroundImg).into(jzvdStd.thumbImageView);
                }
            } else {
                //the common cover image
                common_album.setVisibility(View.VISIBLE);

                ImageView coverView = (ImageView)common_album.findViewById(R.id.cover);

                if (coverView != null) {
                    if (type == 2) {
                        CommonUtils.loadImage(context, coverView, info.getBannerUrl(), 0);
                    } else {
                        CommonUtils.loadImage(context, coverView, info.getAlbumCoverUrl(), R.drawable.album_cover_default);
                    }
                    coverView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type == 2) {
                                HomeCommonAdapter.this.openContentPage(info);
                            } else {
                                openAlbumDetail(info);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts AlbumDetailActivity with only the card id and is used for non-ad cards. Unlike
     * content type 5 in openContentPage, it sends no type extra.
     */
    public void openAlbumDetail(InformationCover.AlbumInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumDetailActivity.class);
        intent.putExtra("id", info.getId());
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position ) {
        // The item's TYPE is the view type, so RecyclerView pools holders per TYPE and
        // createItemHolder receives the same value.
        return items.get(position).TYPE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the root view as contentView, so bind code can look up children by id, or find the
     * custom view itself.
     */
    class CommonViewHolder extends RecyclerView.ViewHolder {

        private View contentView;
        public CommonViewHolder(View view) {
            super(view);
            contentView = view;
        }

    }

    /**
     * Pages of one menu row. Each page is a four-column grid of up to 8 MallMenuItem entries shown
     * through MallMenuItemAdapter.
     */
    public class UltraPagerAdapter extends PagerAdapter {

        private boolean infiniteLoop;
        private List<MallMenuItem> menuItems = HomeCommonAdapter.this.menuItems;

        public UltraPagerAdapter(boolean infiniteLoop) {
            this.infiniteLoop = infiniteLoop;
        }

        @Override
        public int getCount() {
            // 1 to 8 items give one page, 9 to 16 give two, and 17 to 24 give three; an empty list
            // or one longer than 24 gives no pages.
            if (menuItems.size() > 0 && menuItems.size() <= 8) {
                return 1;
            }

            if (menuItems.size() > 8 && menuItems.size() <= 16) {
                return 2;
            }
            if (menuItems.size() > 16 && menuItems.size() <= 24) {
                return 3;
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.item_home_memu, null);

            RecyclerView item_list = (RecyclerView)itemView.findViewById(R.id.list_item);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            item_list.setLayoutManager(gridLayoutManager);

            // Slices menuItems by page: page 0 takes indices 0 to 7, page 1 takes 8 to 15, and
            // page 2 takes 16 to the end. With 10 items, page 0 gets 8 and page 1 gets 2; exactly
            // 16 items fill both pages with 8.
            List<MallMenuItem> items = new ArrayList<MallMenuItem>();
            if (position == 0) {
                if (menuItems.size() >= 8) {
                    items.addAll(menuItems.subList(0, 8));
                } else {
                    items.addAll(menuItems.subList(0, menuItems.size()));
                }
            } else if (position == 1) {
                if (menuItems.size() >= 16) {
                    items.addAll(menuItems.subList(8, 16));
                } else if (menuItems.size() > 8 && menuItems.size() < 16) {
                    items.addAll(menuItems.subList(8, menuItems.size()));
                }
            } else {
                if (menuItems.size() > 16) {
                    items.addAll(menuItems.subList(16, menuItems.size()));
                }
            }

            if(item_list!=null){
                MallMenuItemAdapter adapter = new MallMenuItemAdapter(context, items);
                item_list.setAdapter(adapter);
                // Stops the inner grid from scrolling on its own inside the pager and the outer
                // list.
                item_list.setNestedScrollingEnabled(false);
            }
            // The page is added to the container and returned as its own key. isViewFromObject
            // matches that key by identity, and destroyItem removes the same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object moView) {
            container.removeView((LinearLayout) moView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
