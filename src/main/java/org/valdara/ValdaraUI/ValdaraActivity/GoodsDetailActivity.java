/*
 * Shows one store product and lets the user pick a configuration, buy it, join or start a group
 * buy, add it to the cart, or collect it. The product comes from the launching Intent as an
 * AppItem, or is fetched by id; initValue then starts the description, banner, detail,
 * configuration, cart and reward loads. The order in onCreate matters: initView binds the views
 * and reads the Intent, initObserver attaches click handlers that read fields only when clicked,
 * and initValue starts the loads. getProductConfig fills mProductConfigDatas, and updateConfig
 * redraws every price area from the entry at mSelectIndex. Each buy path goes through
 * ProductSelectDialog, then a server check, then an order-confirm request that opens
 * ProductOrderComfirmActivity.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AppCommonItem;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraModel.ProductOrder;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraModule.MallCommonAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.ShareUtils;
import org.valdara.ValdaraWidget.CirclePercentView;
import org.valdara.ValdaraWidget.CommentView;
import org.valdara.ValdaraWidget.FavorImageView;
import org.valdara.ValdaraWidget.InfoBarView;
import org.valdara.ValdaraWidget.PintuanListItemView;
import org.valdara.ValdaraWidget.PintuanRuleView;
import org.valdara.ValdaraWidget.ProductSelectDialog;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;
import org.valdara.ValdaraWidget.dialog.PintuanDialog;
import org.valdara.ValdaraWidget.dialog.ProductTipsDialog;
import org.valdara.cache.AppCache;
import org.valdara.message.ui.adapter.ChatInfo;

/**
 * Activity that registers itself on EventBus in initView and unregisters in onDestroy. The network
 * callbacks below write straight into its fields and views, so most methods check for null data
 * before using it.
 */
public class GoodsDetailActivity extends Activity {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private String TAG = GoodsDetailActivity.class.getSimpleName();
    /**
     * The product being shown. It is null until it is taken from the Intent extra "appitem" or
     * filled by getProductInfoById or getAllInfo, and most methods return early while it is null.
     */
    private AppItem mAppItem;
    private TextView mTitle;
    private TextView mRecommendPair;
    private TextView mForYou;
    private TextView mDesc;
    private ImageView mBrandLogo;
    private TextView mBrandName;
    private TextView mRemark;
    private View mRemarkLine;
    private RelativeLayout mRemarkLayout;
    private ImageView mAlbumDetailView;
    private ImageView mViewIsCollect;
    private View mAblumLine;
    private View mBrandLine;
    private RelativeLayout mBrandGoods;
    private LinearLayout mBrandTitleLy;
    private LinearLayout mBrandAppsLy;
    /**
     * Shown in initView only for a logged-in user whose memberStatus is not 1; a click opens
     * PlusMemberActivity.
     */
    private View mPlusBanner;
    /**
     * Read from the Intent extra "configId", default 0. getProductConfig preselects the first
     * configuration whose seckill productPriceId, or otherwise pintuan ptProductId, equals this
     * value.
     */
    private int mConfigId = 0;
    /**
     * Set from productBrand.id in getDetailInfo and passed to SpecialColumnActivity by the
     * brand_products click; it stays 0 until a brand is loaded.
     */
    private int mBrandId = 0;

    /**
     * Outer scroller: its listener switches the title bar style and the tab underline, and the
     * section tabs scroll it to fixed offsets.
     */
    private NestedScrollView mScroller;
    /**
     * Cart badge showing the number of entries in the cart list array; getCartList hides it when
     * the count is zero.
     */
    private TextView mCartCount;

    /**
     * Section anchors. Each top minus TITLE_BAR is the scroll threshold the listener compares
     * against, and the same offset the matching tab scrolls to.
     */
    private View overviewPart;
    private View detailPart;
    private View recomendPart;

    /**
     * The title bar has two copies of each icon. The *Trans views show while the bar is
     * transparent over the banner, and the plain ones show once the bar turns white.
     */
    private RelativeLayout mTitleBar;
    private View mBack;
    private View mBackTrans;

    private View mSearch;
    private View mSearchTrans;

    private View mShare;
    private View mShareTrans;

    /**
     * Underlines below the overview, detail and recommend tabs; the scroll listener keeps at most
     * one of them visible while the bar is white.
     */
    private View mLineOverView;
    private View mLineDetail;
    private View mLineRecommend;

    /**
     * Shows the HTML description. JavaScript is enabled so imgReset can run its image-sizing
     * script after each page load.
     */
    private WebView moreDesc;

    /*layout target*/
    private TextView mTvPlusDeduce;
    /**
     * Price-after-deduction lines for the three user levels, written at the end of updateConfig.
     */
    private TextView mTvPartnerDeduce;
    private TextView mTvNormalDeduce;
    /**
     * Main price. updateConfig rewrites its text, color and strike-through depending on whether
     * the selected configuration has a seckill, a group buy or a timed sale.
     */
    private TextView mTvPrice;
    private TextView mTvFreight;
    private TextView mTvFans;
    private RelativeLayout mLyAlbum;
    private TextView mTvAlbumLabel;
    private TextView mTvAlbumTitle;

    //滚动距离
    private int scrollDistance = 0;
    /**
     * The starting 60 is replaced in initView by 60dp converted to pixels, because getTop and
     * scrollY are in pixels. For example, if the converted value is 180 and detailPart's top is
     * 2000, the detail tab scrolls to 1820, and the listener underlines detail from scrollY 1820
     * onward.
     */
    private int TITLE_BAR = 60;
    //动画时长
    public static final int ANIMATOR_DURATION = 1000;
    /**
     * Banner position text in the form "current/total", 1-based.
     */
    private TextView mBannerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        setStatusBar();
        initView();
        initObserver();
        initValue();
    }

    protected boolean useThemestatusBarColor = false;//是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected boolean useStatusBarColor = true;//设置状态栏黑色字体图标，     android6.0以上可以设置

    /**
     * On API 21 and above, content is laid out behind the status bar and the bar is given a color
     * or made transparent. On API 19–20, the translucent-status flag is ORed into the window
     * attributes object. On API 23 and above with useStatusBarColor, setSystemUiVisibility is
     * called again with a new flag set. That set replaces the earlier one, so LAYOUT_STABLE is
     * dropped while LIGHT_STATUS_BAR and LAYOUT_FULLSCREEN remain.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (useThemestatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_white));//设置状态栏背景色
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);//设置透明
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//android4.4开始
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上设置状态栏字体为黑色
            if (useStatusBarColor) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//转为黑色字体图标
            }
        }
    }

    /**
     * Quantity chosen in the config_select dialog. It is shown in mConfigInfo, and updateConfig
     * raises any value of 0 or below back to 1.
     */
    private int mSelectCount = 1;
    /**
     * Index into mProductConfigDatas of the configuration being displayed. Only getProductConfig's
     * preselection and the config_select dialog change it. The buy dialogs start from it, but they
     * order the position the dialog returns.
     */
    private int mSelectIndex = 0;
    /**
     * The "steward" value from getUserInfo; when it is above 0, the pintuan_buy dialog is put into
     * pintuan mode.
     */
    private int steward = 0;

    /**
     * Reads the Intent first. If no serialized AppItem was passed, it falls back to the int extra
     * "id" and fetches the product. An id of 0 or below loads nothing, and the page stays empty.
     * EventBus registration is guarded because registering the same subscriber twice throws.
     */
    private void initView() {
        mConfigId = getIntent().getIntExtra("configId", 0);

        mAppItem = (AppItem) getIntent().getSerializableExtra("appitem");
        if (mAppItem == null) {
            mAppId = getIntent().getIntExtra("id", 0);
            if (mAppId > 0) {
                getProductInfoById(mAppId);
            }
        }
        // Converted to pixels so it can be compared with scrollY and view tops.
        TITLE_BAR = CommonUtils.dpToPx(this, 60);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mCountdownView = (CountdownView) findViewById(R.id.left_time);
        mBannerIndicator = (TextView) findViewById(R.id.indicator);
        mPtCountdownView = (CountdownView) findViewById(R.id.pt_left_time);
        // The banner is made square: its height is set to the screen width, matching the video
        // pages built in initBanner.
        bannerPager = (ViewPager) findViewById(R.id.banner);
        bannerPager.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams ps = bannerPager.getLayoutParams();
        ps.height = CommonUtils.getScreenWidth(this);
        bannerPager.setLayoutParams(ps);

        mConfigInfo = (TextView) findViewById(R.id.config_info);
        mRecommendList = (RecyclerView) findViewById(R.id.recommend);
        // Nested scrolling is turned off so the recommend list moves with the outer
        // NestedScrollView instead of scrolling on its own.
        mRecommendList.setNestedScrollingEnabled(false);

        mPlusBanner = findViewById(R.id.plus_banner);
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getMemberStatus() != 1) {
            mPlusBanner.setVisibility(View.VISIBLE);
        }

        mTvPrice = (TextView) findViewById(R.id.price);
        mTvFans = (TextView) findViewById(R.id.fans);
        mTvFreight = (TextView) findViewById(R.id.freight);
        mTvPlusDeduce = (TextView) findViewById(R.id.plus_deduce);
        mTvPartnerDeduce = (TextView) findViewById(R.id.partner_deduce);
        mTvNormalDeduce = (TextView) findViewById(R.id.normal_deduce);
        mTvAlbumLabel = (TextView) findViewById(R.id.album_label);
        mTvAlbumTitle = (TextView) findViewById(R.id.album_title);
        mLyAlbum = (RelativeLayout) findViewById(R.id.ly_album);
        moreDesc = (WebView) findViewById(R.id.detail_info);
        moreDesc.getSettings().setJavaScriptEnabled(true);
        // After each load the client runs imgReset. Links starting with "http" open in
        // AgentWebViewActivity, with the URL as both title and address, and return true so the
        // WebView itself does not navigate. Any other scheme returns false and loads in place.
        moreDesc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                imgReset();
            }

            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") | url.startsWith("https")) {
                    Intent intent = new Intent(GoodsDetailActivity.this, AgentWebViewActivity.class);
                    intent.putExtra("type", "WEB");
                    intent.putExtra("title", url);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        mScroller = (NestedScrollView) findViewById(R.id.scroller);
        overviewPart = findViewById(R.id.overview_part);
        detailPart = findViewById(R.id.part_detail);
        recomendPart = findViewById(R.id.part_recomend);
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        mBack = findViewById(R.id.back);
        mBackTrans = findViewById(R.id.back_trans);
        mBarCenter = (LinearLayout) findViewById(R.id.title_bar_center);
        mShare = findViewById(R.id.share);
        mShareTrans = findViewById(R.id.share_trans);
        mSearch = findViewById(R.id.search);
        mSearchTrans = findViewById(R.id.search_trans);
        mLineOverView = findViewById(R.id.overview_underline);
        mLineDetail = findViewById(R.id.detail_underline);
        mLineRecommend = findViewById(R.id.recommend_underline);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        // Must run after viewPager and group are bound, because it sets the adapter on one and
        // builds the pointer dots into the other.
        initPageAdapter();
        mBrandAppsLy = (LinearLayout) findViewById(R.id.brand_apps_ly);
        mBrandGoods = (RelativeLayout) findViewById(R.id.brand_goods);

        mBrandTitleLy = (LinearLayout) findViewById(R.id.brand_title_ly);
        mBrandLine = findViewById(R.id.brand_line);
        mAblumLine = findViewById(R.id.album_line);


        // Above the overview threshold the bar is transparent and the *Trans icons show. At or
        // past it the bar turns white and exactly one tab underline is lit. For example, with
        // thresholds overview 800, detail 1600 and recommend 2400: scrollY 500 gives a transparent
        // bar, 1000 lights overview, 2000 lights detail, and 3000 lights recommend.
        mScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY < overviewPart.getTop() - TITLE_BAR) {
                    mTitleBar.setBackgroundColor(Color.TRANSPARENT);
                    mBack.setVisibility(View.INVISIBLE);
                    mBackTrans.setVisibility(View.VISIBLE);
                    mBarCenter.setVisibility(View.INVISIBLE);
                    mShare.setVisibility(View.INVISIBLE);
                    mShareTrans.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.INVISIBLE);
                    mSearchTrans.setVisibility(View.VISIBLE);
                } else {
                    mTitleBar.setBackgroundColor(Color.WHITE);
                    mBack.setVisibility(View.VISIBLE);
                    mBackTrans.setVisibility(View.INVISIBLE);
                    mBarCenter.setVisibility(View.VISIBLE);
                    mShare.setVisibility(View.VISIBLE);
                    mShareTrans.setVisibility(View.INVISIBLE);
                    mSearch.setVisibility(View.VISIBLE);
                    mSearchTrans.setVisibility(View.INVISIBLE);
                    // All underlines are cleared first so that only the one picked by the chain
                    // below stays visible.
                    mLineOverView.setVisibility(View.INVISIBLE);
                    mLineDetail.setVisibility(View.INVISIBLE);
                    mLineRecommend.setVisibility(View.INVISIBLE);
                    if (scrollY < detailPart.getTop() - TITLE_BAR) {
                        mLineOverView.setVisibility(View.VISIBLE);
                    } else if (scrollY < recomendPart.getTop() - TITLE_BAR) {
                        mLineDetail.setVisibility(View.VISIBLE);
                    } else {
                        mLineRecommend.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mBrandLogo = (ImageView) findViewById(R.id.brand_logo);
        mBrandName = (TextView) findViewById(R.id.brand_title);
        mRemarkLine = findViewById(R.id.shuoming_line);
        mRemarkLayout = (RelativeLayout) findViewById(R.id.ly_shuoming);
        mRemark = (TextView) findViewById(R.id.remark);
        mAlbumDetailView = (ImageView) findViewById(R.id.album_detail);

        mViewIsCollect = (ImageView) findViewById(R.id.icon_collect);
        mPairPart = (LinearLayout) findViewById(R.id.pair_part);
        mRecommendPair = (TextView) findViewById(R.id.remmond_pair);
        mCartCount = (TextView) findViewById(R.id.cart_count);
        mForYou = (TextView) findViewById(R.id.for_you);
        // The more_comment, good_rate and comment_first views all open the full comment list
        // through gotoAllComment.
        findViewById(R.id.more_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAllComment();
            }
        });
        findViewById(R.id.good_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAllComment();
            }
        });
        findViewById(R.id.comment_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAllComment();
            }
        });
        findViewById(R.id.comment_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAllComment();
            }
        });
    }

    /**
     * Opens the comment list with code 0, where a tag click in getDetailInfo passes that tag's own
     * code. The selected configuration's color and config are added only when mSelectIndex is
     * inside the loaded list. It does nothing while the product is not loaded.
     */
    private void gotoAllComment() {
        if (mAppItem == null) {
            return;
        }
        Intent intent = new Intent(GoodsDetailActivity.this, GoodsAllCommentActivity.class);
        intent.putExtra("code", 0);
        intent.putExtra("productCode", mAppItem.getProductCode());
        if (mProductConfigDatas != null && mSelectIndex < mProductConfigDatas.size()) {
            ProductConfig config = mProductConfigDatas.get(mSelectIndex);
            if (config != null) {
                intent.putExtra("productColor", config.getProductColor());
                intent.putExtra("productConfig", config.getProductConfig());
            }
        }
        startActivity(intent);
    }

    /**
     * Fetches the product by appId. When the response has a "data" object, fastjson parses it into
     * mAppItem and initValue runs, which starts every other load. A missing "data" leaves the page
     * empty.
     */
    private void getProductInfoById(int appId) {
        String url = NetworkUtils.storeUrl + "/store/mall/product/info?appId=" + appId;
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = response.optJSONObject("data");
                if (result == null) {
                    return;
                }
                mAppItem = JSON.parseObject(result.toString(), AppItem.class);
                initValue();
            }
        });
    }

    /**
     * Square image/video banner filled by initBanner.
     */
    private ViewPager bannerPager;

    /**
     * Builds one page per video, then one per picture, and keeps list_imgs parallel to the pages
     * so a single position indexes both. For example, one video and two pictures give list_imgs
     * [videoUrl, pic1, pic2], pages [video, image, image] and the indicator "1/3". Null entries
     * are skipped in both lists, so they stay aligned.
     */
    private void initBanner() {
        if (mAppItem == null) {
            return;
        }
        ArrayList<String> list_imgs = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<AppItem.AppVideos> videos = mAppItem.getAppVideos();
        if (videos != null && videos.size() > 0) {
            for (AppItem.AppVideos video : videos) {
                if (video == null) {
                    continue;
                }
                list_imgs.add(video.getVideoUrl());
                // The video page's player container gets the same screen-width height as the
                // banner itself.
                View view = inflater.inflate(R.layout.item_goods_banner_video, null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.player_container);
                ViewGroup.LayoutParams ps = layout.getLayoutParams();
                ps.height = CommonUtils.getScreenWidth(this);
                layout.setLayoutParams(ps);
                bannerPages.add(view);
            }
        }
        ArrayList<AppItem.AppDetailPictures> pics = mAppItem.getApplicationDetailPictures();
        if (pics != null && pics.size() > 0) {
            for (AppItem.AppDetailPictures pic : pics) {
                if (pic == null) {
                    continue;
                }
                list_imgs.add(pic.getPictureUrl());
                View view = inflater.inflate(R.layout.item_goods_banner_image, null);
                bannerPages.add(view);
            }
        }

        // The total uses the size of list_imgs, which grows one step with each page added in this
        // call.
        mBannerIndicator.setText(bannerPager.getCurrentItem() + 1 + "/" + list_imgs.size());
        mBannerIndicator.setVisibility(View.VISIBLE);
        // The adapter reuses the prebuilt page views instead of inflating one per position.
        // destroyItem only detaches a view, so instantiateItem can add the same view again when
        // the user pages back.
        bannerPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerPages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View imageView = (View) object;
                container.removeView(imageView);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = bannerPages.get(position);
                // Image pages carry R.id.img and video pages carry R.id.videoplayer; these null
                // checks are how the two layouts are told apart.
                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                if (imageView != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    CommonUtils.loadImage(GoodsDetailActivity.this, imageView,
                            list_imgs.get(position), R.drawable.icon_product_default);
                }
                JzvdStd player = (JzvdStd) view.findViewById(R.id.videoplayer);
                if (player != null) {
                    // The player gets the video URL and an empty title.
                    player.setUp(list_imgs.get(position), "", 0);
                    player.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    player.thumbImageView.setBackgroundResource(R.drawable.icon_product_default);
                    // The thumbnail is loaded from the next entry in list_imgs. With [v1, p1], the
                    // video at 0 shows p1. A video in the last slot keeps only the default
                    // background.
                    int positionPicture = position + 1;
                    if (positionPicture < list_imgs.size()) {
                        Glide.with(GoodsDetailActivity.this)
                                .load(list_imgs.get(positionPicture)).into(player.thumbImageView);
                    }
                }

                // The click opens PhotoActivity with the clicked URL, the product, the selected
                // configuration and a copy of all URLs. It returns before starting anything while
                // the configurations are still null, so banner clicks do nothing until
                // getProductConfig has succeeded.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list_imgs == null || list_imgs.size() == 0) {
                            return;
                        }
                        Intent intent = new Intent(GoodsDetailActivity.this, PhotoActivity.class);
                        if (position < list_imgs.size()) {
                            intent.putExtra("image_url", list_imgs.get(position));
                        }
                        if (mProductConfigDatas == null) {
                            return;
                        }
                        intent.putExtra("appitem", mAppItem);
                        if (mSelectIndex < mProductConfigDatas.size()) {
                            intent.putExtra("config", mProductConfigDatas.get(mSelectIndex));
                        }
                        // Copied into an ArrayList, which is Serializable, so the list can be put
                        // into the Intent.
                        List<String> images = new ArrayList<>();
                        for (String imageUrl : list_imgs) {
                            images.add(imageUrl);
                        }
                        intent.putExtra("all_images", (Serializable) images);
                        startActivity(intent);

                    }
                });

                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });
        // Keeps the indicator in step with swipes, converting the 0-based page index to 1-based.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                mBannerIndicator.setText(i + 1 + "/" + list_imgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Banner-library ImageLoader that treats the path as a String URL and loads it with Glide.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * Prebuilt banner page views, kept in the same order as the local list_imgs in initBanner.
     */
    private List<View> bannerPages = new ArrayList<>();

    private PagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Product id, taken from the Intent extra "id" or from mAppItem in initValue. It is used by
     * checkShowReward and getAllInfo.
     */
    private int mAppId;
    /**
     * The pairing section; getDetailInfo makes it visible when productPairedList is not empty.
     */
    private LinearLayout mPairPart;
    /**
     * Holds the pairing pager's pointer dots built by initPointer.
     */
    private ViewGroup group;
    /**
     * Shows "model,数量 count" for the selected configuration.
     */
    private TextView mConfigInfo;
    /**
     * Recommend list, filled with two-product rows in getDetailInfo.
     */
    private RecyclerView mRecommendList;

    /**
     * Adapter for the pairing pager. Each page shows three products from productPairDatas through
     * updateThreeClomnItem. viewPages is empty when this runs, so the pager starts with no pages
     * until getDetailInfo inflates them.
     */
    private void initPageAdapter() {
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewPages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The container is remembered so notifyDataSetChanged can strip it later.
                mContainer = container;
                View view = viewPages.get(position);
                // Binding happens each time a page is instantiated, so a re-added page always
                // shows the current productPairDatas.
                updateThreeClomnItem(view, position, productPairDatas);
                container.addView(view);
                return view;
            }

            ViewGroup mContainer;
            private int mChildCount = 0;

            @Override
            public void notifyDataSetChanged() {
                //删除当前的所有item
                removeViews();
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }

            public void removeViews() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (imageViews == null) {
                    return;
                }
                for (int i = 0; i < imageViews.length; i++) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Dots are built here for the empty page list; getDetailInfo calls initPointer again after
        // adding pages.
        initPointer();
    }

    /**
     * Creates one 15×15 pixel ImageView per pager page. The group is cleared first so repeated
     * calls do not stack dots. For example, 7 paired products make 3 pages and so 3 dots. No image
     * is set on the dots here.
     */
    private void initPointer() {
        imageViews = new ImageView[viewPages.size()];
        group.removeAllViews();
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
            imageView.setPadding(0, 0, 0, 0);
            imageViews[i] = imageView;
            group.addView(imageViews[i]);
        }
    }

    /**
     * Pointer dot views, one per pairing page.
     */
    private ImageView imageViews[];
    /**
     * Page views for the pairing pager; getDetailInfo appends one per three products.
     */
    private List<View> viewPages = new ArrayList<>();
    /**
     * Brand products from getDetailInfo; only the first three are shown, since they are bound at
     * page 0.
     */
    List<AppItem> brandProductDatas = new ArrayList<>();
    /**
     * Paired products from getDetailInfo, read by the pairing adapter at three per page.
     */
    List<AppItem> productPairDatas = new ArrayList<>();

    /**
     * Fills the slots ly_index1..3 in the layout with the items at page*3, page*3+1 and page*3+2.
     * For example, page 1 of a 5-item list binds items 3 and 4, and the third slot stays
     * INVISIBLE. Each slot is hidden first and shown only when its index is in range, so rebinding
     * a reused view clears old slots. A click opens a new GoodsDetailActivity for that slot's
     * item. Both the pairing pages and the brand block use this method.
     */
    public void updateThreeClomnItem(View layout, int page, List<AppItem> datas) {
        // 0
        final LinearLayout index1 = (LinearLayout) layout.findViewById(R.id.ly_index1);
        final LinearLayout index2 = (LinearLayout) layout.findViewById(R.id.ly_index2);
        final LinearLayout index3 = (LinearLayout) layout.findViewById(R.id.ly_index3);

        // The null check lets layouts without this slot be passed in.
        if (index1 != null) {
            index1.setVisibility(View.INVISIBLE);
            final int firstNum = page * 3;
            if (firstNum < datas.size()) {
                index1.setVisibility(View.VISIBLE);
                final AppItem appItem1 = datas.get(firstNum);
                if (appItem1 != null) {
                    ImageView logo1 = (ImageView) index1.findViewById(R.id.icon_index1);
                    if (logo1 != null) {
                        CommonUtils.loadImage(this, logo1, appItem1.getAppLogo(), R.drawable.icon_product_default);
                    }
                    TextView title1 = (TextView) index1.findViewById(R.id.title_index1);
                    if (title1 != null) {
                        title1.setText(appItem1.getAppName());
                    }
                    TextView priceDown1 = (TextView) index1.findViewById(R.id.price_index1);
                    TextView price1 = (TextView) index1.findViewById(R.id.deduce_index1);
                    // The starting price is shown with the "元起" suffix, or hidden when empty. The
                    // PLUS deduction line is hidden when it is 0 or less.
                    if (!TextUtils.isEmpty(appItem1.getPriceLow())) {
                        priceDown1.setText(appItem1.getPriceLow() + "元起");
                        priceDown1.setVisibility(View.VISIBLE);
                    } else {
                        priceDown1.setVisibility(View.INVISIBLE);
                    }
                    if (appItem1.getPlusDeduction() > 0) {
                        price1.setText("PLUS抵" + appItem1.getPlusDeduction() + "元");
                        price1.setVisibility(View.VISIBLE);
                    } else {
                        price1.setVisibility(View.INVISIBLE);
                    }
                    // When a price system exists, it overrides both lines: the first shows the
                    // plus price, and the second shows the official price with strike-through.
                    if (appItem1.getPriceSystem() != null) {
                        priceDown1.setVisibility(View.VISIBLE);
                        price1.setVisibility(View.VISIBLE);
                        priceDown1.setText("¥" + CommonUtils.trimTrailingZeros(appItem1.getPriceSystem().getPlusPrice()));
                        price1.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem1.getPriceSystem().getOfficialPrice()) + " ");
                        // Once struck through, the view stays that way for later bindings of this
                        // slot.
                        price1.getPaint().setFlags(price1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // The layout must contain R.id.isCollect1 whenever ly_index1 exists, because
                    // it is used without a null check.
                    FavorImageView favorImageView = (FavorImageView) index1.findViewById(R.id.isCollect1);
                    favorImageView.setAppItem(appItem1);
                    // The listener is replaced on every bind and captures the item bound this
                    // time.
                    index1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                            intent.putExtra("appitem", appItem1);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        // 1
        if (index2 != null) {
            index2.setVisibility(View.INVISIBLE);
            final int secondNum = page * 3 + 1;
            if (secondNum < datas.size()) {
                index2.setVisibility(View.VISIBLE);
                final AppItem appItem2 = datas.get(secondNum);
                if (appItem2 != null) {
                    ImageView logo2 = (ImageView) index2.findViewById(R.id.icon_index2);
                    if (logo2 != null) {
                        CommonUtils.loadImage(this, logo2, appItem2.getAppLogo(), R.drawable.icon_product_default);
                    }
                    TextView title2 = (TextView) index2.findViewById(R.id.title_index2);
                    if (title2 != null) {
                        title2.setText(appItem2.getAppName());
                    }

                    TextView priceDown2 = (TextView) index2.findViewById(R.id.price_index2);
                    TextView price2 = (TextView) index2.findViewById(R.id.deduce_index2);
                    if (!TextUtils.isEmpty(appItem2.getPriceLow())) {
                        priceDown2.setText(appItem2.getPriceLow() + "元起");
                        priceDown2.setVisibility(View.VISIBLE);
                    } else {
                        priceDown2.setVisibility(View.INVISIBLE);
                    }
                    if (appItem2.getPlusDeduction() > 0) {
                        price2.setText("PLUS抵" + appItem2.getPlusDeduction() + "元");
                        price2.setVisibility(View.VISIBLE);
                    } else {
                        price2.setVisibility(View.INVISIBLE);
                    }
                    if (appItem2.getPriceSystem() != null) {
                        priceDown2.setVisibility(View.VISIBLE);
                        price2.setVisibility(View.VISIBLE);
                        priceDown2.setText("¥" + CommonUtils.trimTrailingZeros(appItem2.getPriceSystem().getPlusPrice()));
                        price2.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem2.getPriceSystem().getOfficialPrice()) + " ");
                        // As in the first slot, the strike-through flag is only ever added here.
                        price2.getPaint().setFlags(price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    FavorImageView favor2 = (FavorImageView) index2.findViewById(R.id.isCollect2);
                    favor2.setAppItem(appItem2);

                    index2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                            intent.putExtra("appitem", appItem2);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        // 2
        if (index3 != null) {
            index3.setVisibility(View.INVISIBLE);
            final int thirdNum = page * 3 + 2;
            if (thirdNum < datas.size()) {
                index3.setVisibility(View.VISIBLE);
                final AppItem appItem3 = datas.get(thirdNum);
                if (appItem3 != null) {
                    ImageView logo3 = (ImageView) index3.findViewById(R.id.icon_index3);
                    if (logo3 != null) {
                        CommonUtils.loadImage(this, logo3, appItem3.getAppLogo(), R.drawable.icon_product_default);
                    }
                    TextView title3 = (TextView) index3.findViewById(R.id.title_index3);
                    if (title3 != null) {
                        title3.setText(appItem3.getAppName());
                    }

                    TextView priceDown3 = (TextView) index3.findViewById(R.id.price_index3);
                    TextView price3 = (TextView) index3.findViewById(R.id.deduce_index3);
                    if (!TextUtils.isEmpty(appItem3.getPriceLow())) {
                        priceDown3.setText(appItem3.getPriceLow() + "元起");
                        priceDown3.setVisibility(View.VISIBLE);
                    } else {
                        priceDown3.setVisibility(View.INVISIBLE);
                    }
                    if (appItem3.getPlusDeduction() > 0) {
                        price3.setText("PLUS抵" + appItem3.getPlusDeduction() + "元");
                        price3.setVisibility(View.VISIBLE);
                    } else {
                        price3.setVisibility(View.INVISIBLE);
                    }
                    if (appItem3.getPriceSystem() != null) {
                        priceDown3.setVisibility(View.VISIBLE);
                        price3.setVisibility(View.VISIBLE);
                        priceDown3.setText("¥" + CommonUtils.trimTrailingZeros(appItem3.getPriceSystem().getPlusPrice()));
                        price3.setText(" ¥" + CommonUtils.trimTrailingZeros(appItem3.getPriceSystem().getOfficialPrice()) + " ");
                        price3.getPaint().setFlags(price3.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    FavorImageView favor3 = (FavorImageView) index3.findViewById(R.id.isCollect3);
                    favor3.setAppItem(appItem3);
                    index3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                            intent.putExtra("appitem", appItem3);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs a script in the loaded page that sets every img element's max width to 100% and its
     * height to auto, so wide images scale down to the WebView width and keep their proportions.
     * It is called from onPageFinished because the img elements only exist in the DOM after
     * loading.
     */
    private void imgReset() {
        moreDesc.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];       " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

    /**
     * Attaches every click handler. Each one reads fields only when clicked, so it works once the
     * async loads have filled them. Before configurations arrive, most buy paths show the toast
     * "尚未获取到配置信息" and stop.
     */
    private void initObserver() {
        findViewById(R.id.shop_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GoodsDetailActivity.this, ShopCartActivity.class));
            }
        });
        // Shows the open group buys of the selected configuration, after checking the list, the
        // index range and ptInfo. Picking one in PintuanDialog opens the configuration dialog, and
        // its confirm calls checkBeforePintuanBuy with that group's ptPrimaryId to join it.
        findViewById(R.id.pt_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductConfigDatas == null) {
                    return;
                }
                if (mSelectIndex < 0 || mSelectIndex >= mProductConfigDatas.size()) {
                    return;
                }
                if (mProductConfigDatas.get(mSelectIndex) == null) {
                    return;
                }
                if (mProductConfigDatas.get(mSelectIndex).getPtInfo() == null) {
                    return;
                }
                List<ProductConfig.LaunchingListItem> launchingList = mProductConfigDatas.get(mSelectIndex).getPtInfo().getLaunchingList();
                PintuanDialog dialog = new PintuanDialog(GoodsDetailActivity.this, R.style.AlertDialogStyle, launchingList, new PintuanDialog.OnPtClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int ptPrimaryId) {
                        dialog.dismiss();
                        if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                            CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                            return;
                        }
                        final ProductSelectDialog selectDialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                        selectDialog.addProductConfigs(mProductConfigDatas);
                        selectDialog.setSelectedIndex(mSelectIndex);
                        selectDialog.show();
                        selectDialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                            @Override
                            public void onComfirmPress(int count, int position) {
                                selectDialog.dismiss();
                                checkBeforePintuanBuy(count, position, ptPrimaryId);
                            }
                        });
                    }
                });
                dialog.setProductInfo(mAppItem, mProductConfigDatas.get(mSelectIndex));
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
            }
        });

        ((View) findViewById(R.id.config_select).getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                            CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                            return;
                        }
                        final ProductSelectDialog dialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                        dialog.addProductConfigs(mProductConfigDatas);
                        dialog.setSelectedIndex(mSelectIndex);
                        dialog.show();
                        dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                            @Override
                            public void onComfirmPress(int count, int position) {
                                mSelectCount = count;
                                mSelectIndex = position;
                                dialog.dismiss();
                                updateConfig();
                            }
                        });
                    }
                }

        );

        // Starts a new group buy. It passes -1 as ptPrimaryId, which checkBeforePintuanBuy leaves
        // out because it is not above 0. Pintuan mode is switched on in the dialog when steward is
        // above 0.
        findViewById(R.id.pintuan_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                    CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                    return;
                }
                final ProductSelectDialog dialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                dialog.addProductConfigs(mProductConfigDatas);
                dialog.setSelectedIndex(mSelectIndex);
                if (steward > 0) {
                    dialog.setPintuanMode(true);
                }
                dialog.show();
                dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                    @Override
                    public void onComfirmPress(int count, int position) {
                        dialog.dismiss();
                        checkBeforePintuanBuy(count, position, -1);
                    }
                });
            }
        });
        // The self_buy and start_buy buttons both order through checkBeforeBuy, using the dialog's
        // count and position without changing mSelectIndex.
        findViewById(R.id.self_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                    CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                    return;
                }
                final ProductSelectDialog dialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                dialog.addProductConfigs(mProductConfigDatas);
                dialog.setSelectedIndex(mSelectIndex);
                dialog.show();
                dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                    @Override
                    public void onComfirmPress(int count, int position) {
                        dialog.dismiss();
                        checkBeforeBuy(count, position);
                    }
                });
            }
        });

        findViewById(R.id.start_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                    CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                    return;
                }
                final ProductSelectDialog dialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                dialog.addProductConfigs(mProductConfigDatas);
                dialog.setSelectedIndex(mSelectIndex);
                dialog.show();
                dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                    @Override
                    public void onComfirmPress(int count, int position) {
                        dialog.dismiss();
                        checkBeforeBuy(count, position);
                    }
                });

            }
        });


        // Each tab scrolls to its section's top minus TITLE_BAR, the same offset the scroll
        // listener uses, so that tab's underline lights after the jump.
        findViewById(R.id.overview_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScroller.scrollTo(0, overviewPart.getTop() - TITLE_BAR);
            }
        });

        findViewById(R.id.detail_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScroller.scrollTo(0, detailPart.getTop() - TITLE_BAR);
            }
        });

        findViewById(R.id.recommend_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScroller.scrollTo(0, recomendPart.getTop() - TITLE_BAR);
            }
        });

        findViewById(R.id.back_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sharing needs both the product and the configurations, and passes the selected
        // configuration. An out-of-range index returns without a toast.
        findViewById(R.id.share_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppItem == null || mProductConfigDatas == null) {
                    CommonUtils.showToast("尚未获取到商品信息", GoodsDetailActivity.this);
                    return;
                }
                if (mSelectIndex < 0 || mSelectIndex >= mProductConfigDatas.size()) {
                    return;
                }
                ProductConfig config = mProductConfigDatas.get(mSelectIndex);
                ShareUtils.showProductSelect(GoodsDetailActivity.this, mAppItem, config);
            }
        });

        findViewById(R.id.search_ly).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        // The dialog's confirm passes position first and count second, the order addToCart
        // expects.
        findViewById(R.id.add_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                    CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                    return;
                }
                final ProductSelectDialog dialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                dialog.addProductConfigs(mProductConfigDatas);
                dialog.setSelectedIndex(mSelectIndex);
                dialog.show();
                dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                    @Override
                    public void onComfirmPress(int count, int position) {
                        dialog.dismiss();
                        addToCart(position, count);
                    }
                });
            }
        });
        mPlusBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, PlusMemberActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.together_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, TogetherCenterActivity.class);
                intent.putExtra("appitem", mAppItem);
                startActivity(intent);
            }
        });
        // Passes the brand id and the brand name currently shown. Before getDetailInfo fills them,
        // this is id 0 and whatever text the layout holds.
        findViewById(R.id.brand_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, SpecialColumnActivity.class);
                intent.putExtra("brandId", mBrandId);
                intent.putExtra("title", mBrandName.getText().toString());
                startActivity(intent);
            }
        });
        // Opens the message LoginActivity. When the product is loaded, it adds a ChatInfo built
        // from its logo, name and id, plus the selected model and price when the index is in
        // range. isOrder is false, so the info describes a product rather than an order. With no
        // product loaded, the screen starts without extras.
        findViewById(R.id.kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, org.valdara.message.ui.LoginActivity.class);
                if (mAppItem != null) {
                    ChatInfo info = new ChatInfo();
                    info.logo = mAppItem.getAppLogo();
                    info.title = mAppItem.getAppName();
                    info.orderNo = mAppItem.getId() + "";
                    if (mProductConfigDatas != null && mSelectIndex < mProductConfigDatas.size()) {
                        ProductConfig config = mProductConfigDatas.get(mSelectIndex);
                        if (config != null) {
                            info.model = config.getProductModel();
                            info.price = config.getPrice() + "";
                        }
                    }
                    info.isOrder = false;
                    intent.putExtra("info", info);
                }
                startActivity(intent);
            }
        });
        // Opens BrowserActivity in WEB_APP mode with the product's fields. The URL comes from
        // newVersionInfo and is null when that is absent; tokenUrl is added only when it is
        // non-empty.
        findViewById(R.id.compare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppItem == null) {
                    return;
                }
                Intent intent = new Intent(GoodsDetailActivity.this, BrowserActivity.class);
                String url = null;
                if (mAppItem.getNewVersionInfo() != null) {
                    url = mAppItem.getNewVersionInfo().getWebUrl();
                    String tokenUrl = mAppItem.getNewVersionInfo().getTokenUrl();
                    if (!TextUtils.isEmpty(tokenUrl)) {
                        intent.putExtra("tokenUrl", tokenUrl);
                    }
                }

                String name = mAppItem.getAppName();
                intent.putExtra("id", mAppItem.getId());
                intent.putExtra("url", url);
                intent.putExtra("title", name);
                intent.putExtra("type", "WEB_APP");
                intent.putExtra("icon", mAppItem.getAppLogo());
                intent.putExtra("kernel", mAppItem.getKernelIntroduce());
                intent.putExtra("desc", mAppItem.getAppDesc());
                intent.putExtra("packageName", mAppItem.getBundleId());
                startActivity(intent);
            }
        });

        // Toggles collection based on appCollection: 0 calls toCollect, and any other value calls
        // cancelCollect. getDetailInfo and the two collect callbacks keep appCollection current.
        findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appCollection == 0) {
                    toCollect();
                } else {
                    cancelCollect();
                }
            }
        });
    }

    /**
     * Entry point once mAppItem exists; it returns while it is null. It fetches the user's steward
     * flag and refreshes the info bar by product code. It then loads the description and banner
     * and starts the detail, configuration and cart requests, whose callbacks can arrive in any
     * order. Finally it starts the viewing-reward check. Because it can run more than once, every
     * request here may be repeated.
     */
    private void initValue() {
        if (mAppItem == null) {
            return;
        }
        getUserInfo();
        InfoBarView infoBarView = (InfoBarView) findViewById(R.id.info_bar);
        infoBarView.setProductCode(mAppItem.getProductCode());
        infoBarView.refresh();
        String detailDesc = mAppItem.getAppDesc();
        if (detailDesc != null) {
            // replaceAll treats "<img" as a regex, but it has no special characters, so it matches
            // literally. For example, <img src=a> becomes <img style="width:100%;maxWidth:100%;"
            // src=a>.
            detailDesc = detailDesc.replaceAll("<img", "<img style=\"width:100%;maxWidth:100%;\"");
        }
        moreDesc.loadDataWithBaseURL(null, detailDesc, "text/html; charset=UTF-8", "UTF-8", null);
        initBanner();
        getDetailInfo();
        getProductConfig();
        updateUI();
        getCartList();

        // An id passed in the Intent takes precedence over the item's own id.
        if (mAppId == 0) {
            mAppId = mAppItem.getId();
        }
        if (mAppId > 0) {
            checkShowReward(mAppId);
        }
    }

    /**
     * Sets the title to the product name and the description to the kernel introduction, and bolds
     * three headings. updateConfig later replaces the title with the name followed by the selected
     * model.
     */
    private void updateUI() {
        if (mAppItem == null) {
            return;
        }
        mTitle.setText(mAppItem.getAppName());
        mTitle.getPaint().setFakeBoldText(true);
        mDesc.setText(mAppItem.getKernelIntroduce());
        mRecommendPair.getPaint().setFakeBoldText(true);
        mForYou.getPaint().setFakeBoldText(true);
    }

    /**
     * Logs the "appShare" analytics event with the user token (when logged in), the app id and the
     * name. It then shares a link built from goodShareUrl, the id, the invitation code and
     * way=app; the code is empty when there is no user. After a completed share it submits the
     * Share_App action and shows the reward when it is above 0.
     */
    private void handleShare() {
        if (mAppItem == null) {
            return;
        }
        String invitationCode = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
        }
        Map<String, String> map = new HashMap<>();
        if (CommonUtils.getCurrentUser() != null) {
            map.put("user", CommonUtils.getCurrentUser().getUserToken());
        }
        map.put("appId", mAppItem.getId() + "");
        map.put("name", mAppItem.getAppName());
        MobclickAgent.onEvent(getApplicationContext(), "appShare", map);
        // For example, id 42 and code "AB" give goodShareUrl + "42&code=AB&way=app", so
        // goodShareUrl itself supplies the query up to the id value.
        String url = NetworkUtils.goodShareUrl + mAppItem.getId() + "&code=" + invitationCode + "&way=app";
        CommonUtils.shareLink(GoodsDetailActivity.this, mAppItem.getAppName(), mAppItem.getAppLogo(), mAppItem.getKernelIntroduce(), url, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                CommonUtils.submitAction(mAppItem.getBundleId(), "Share_App", new CommonUtils.OnResultListener() {

                    @Override
                    public void onResult(int reward) {
                        if (reward > 0) {
                            CommonUtils.showRewardView(GoodsDetailActivity.this, null, "+" + reward + " " + getResources().getString(R.string.zone_valdara_value));
                            CommonUtils.refreshTokenAndContribution();
                        }
                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    /**
     * Fetches the full product data with appId and the user token. Only baseInfo is applied: it is
     * parsed into mAppItem and initValue runs again, restarting every load.
     */
    private void getAllInfo() {
        String url = NetworkUtils.storeUrl + "/store/mall/product/full/data?appId=" + mAppId + "&userToken=" + CommonUtils.getUserToken();

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONObject baseInfo = data.optJSONObject("baseInfo");
                JSONObject productContent = data.optJSONObject("productContent");
                JSONArray priceList = data.optJSONArray("productPriceList");
                if (baseInfo != null) {
                    mAppItem = JSON.parseObject(baseInfo.toString(), AppItem.class);
                    initValue();
                }

            }
        });
    }

    //获取商品详情
    private void getDetailInfo() {
        if (mAppItem == null) {
            return;
        }
        final String url = NetworkUtils.storeUrl + "/store/mall/product/content";
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("productCode", mAppItem.getProductCode());
        params.put("appId", mAppItem.getId());
        final LayoutInflater inflater = LayoutInflater.from(this);

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getDetailInfo " + response);
                // The callback may arrive after the activity is gone; nothing is drawn then.
                if (isDestroyed()) {
                    return;
                }
                try {
                    JSONObject result = response.optJSONObject("data");
                    if (result == null) {
                        return;
                    }
                    // 0 means not collected and any other value means collected, the same rule the
                    // collection click uses.
                    appCollection = result.optInt("appCollection");
                    if (appCollection == 0) {
                        mViewIsCollect.setBackground(getDrawable(R.drawable.goods_collect));
                    } else {
                        mViewIsCollect.setBackground(getDrawable(R.drawable.app_collected));
                    }
                    int fans = result.optInt("appCollectNumber");
                    mTvFans.setText(fans + "");
                    // The plain remark is shown first. A non-empty productTipsList below
                    // overwrites the same text and also makes the row clickable.
                    if (result.has("remark")) {
                        String remark = result.getString("remark");
                        if (!TextUtils.isEmpty(remark)) {
                            mRemark.setText(remark);
                            mRemarkLine.setVisibility(View.VISIBLE);
                            mRemarkLayout.setVisibility(View.VISIBLE);
                        }
                    }


                    // Tip titles are joined with ".". For example, A, B and C give "A.B.C". A null
                    // entry is skipped, but its index still counts, so if entry 0 is null the
                    // result for A-less [null, B] is ".B".
                    final JSONArray productTipsList = result.optJSONArray("productTipsList");
                    if (productTipsList != null && productTipsList.length() > 0) {
                        String tips = "";
                        for (int i = 0; i < productTipsList.length(); i++) {
                            JSONObject tip = productTipsList.optJSONObject(i);
                            if (tip != null) {
                                String oneTip = tip.optString("title");
                                if (i != 0) {
                                    tips = tips + "." + oneTip;
                                } else {
                                    tips = tips + oneTip;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(tips)) {
                            mRemark.setText(tips);
                            mRemarkLine.setVisibility(View.VISIBLE);
                            mRemarkLayout.setVisibility(View.VISIBLE);
                            // The row opens ProductTipsDialog with the full tips array, not just
                            // the joined titles.
                            mRemarkLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ProductTipsDialog dialog = new ProductTipsDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                                    dialog.setTips(productTipsList);
                                    dialog.show();
                                }
                            });
                        }
                    }


                    // The comment block appears only when productComment is present. It shows the
                    // count, the good rate, clickable tags and at most the first two comments.
                    JSONObject productComment = result.optJSONObject("productComment");
                    if (productComment != null) {
                        findViewById(R.id.rate_ly).setVisibility(View.VISIBLE);
                        int commentCount = productComment.optInt("commentCount");
                        int goodRate = productComment.optInt("goodRate");
                        JSONArray tagList = productComment.optJSONArray("tagList");
                        JSONArray commentList = productComment.optJSONArray("commentList");
                        if (commentList == null) {
                            commentList = new JSONArray();
                        }

                        TextView rateCount = (TextView) findViewById(R.id.rate_count);
                        rateCount.setText("评价  (" + commentCount + ")");
                        rateCount.getPaint().setFakeBoldText(true);
                        TextView goodRateView = (TextView) findViewById(R.id.good_rate);
                        goodRateView.setText("好评率" + goodRate + "%");

                        TagContainerLayout mTagContainerLayout = (TagContainerLayout) findViewById(R.id.tag_container);
                        mTagContainerLayout.setTheme(-1);
                        mTagContainerLayout.setTagBackgroundColor(0x26FF6E5A);
                        mTagContainerLayout.setTagBorderColor(0x26FF6E5A);
                        mTagContainerLayout.setTagVerticalPadding(CommonUtils.dpToPx(GoodsDetailActivity.this, 3));
                        List<String> tags = new ArrayList<>();
                        List<Integer> codes = new ArrayList<>();
                        // Each non-null tag adds its code. Only tags with a non-empty name add a
                        // label.
                        if (tagList != null) {
                            for (int i = 0; i < tagList.length(); i++) {
                                JSONObject tag = tagList.optJSONObject(i);
                                if (tag != null) {
                                    codes.add(tag.optInt("code"));
                                    String tagName = tag.optString("name");
                                    if (!TextUtils.isEmpty(tagName)) {
                                        tags.add(tagName);
                                    }
                                }
                            }
                        }
                        mTagContainerLayout.setTags(tags);
                        mTagContainerLayout.setIsTagViewClickable(true);
                        // A tag click opens the comment list filtered by the code stored at the
                        // same position, plus the selected configuration's color and config.
                        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                            @Override
                            public void onTagClick(int position, String text) {
                                LogUtils.error(TAG, "item " + position + " clicked");
                                if (position >= codes.size()) {
                                    return;
                                }
                                if (mAppItem == null) {
                                    return;
                                }
                                int code = codes.get(position);
                                Intent intent = new Intent(GoodsDetailActivity.this, GoodsAllCommentActivity.class);
                                intent.putExtra("code", code);
                                intent.putExtra("productCode", mAppItem.getProductCode());
                                if (mProductConfigDatas != null && mSelectIndex < mProductConfigDatas.size()) {
                                    ProductConfig config = mProductConfigDatas.get(mSelectIndex);
                                    if (config != null) {
                                        intent.putExtra("productColor", config.getProductColor());
                                        intent.putExtra("productConfig", config.getProductConfig());
                                    }
                                }
                                startActivity(intent);

                            }

                            @Override
                            public void onTagLongClick(final int position, String text) {

                            }

                            @Override
                            public void onTagCrossClick(int position) {

                            }
                        });

                        CommentView comment1 = (CommentView) findViewById(R.id.comment_first);
                        CommentView comment2 = (CommentView) findViewById(R.id.comment_second);
                        // The bottom divider is hidden on the last visible comment. For example,
                        // one comment hides comment1's line, while two or more hide comment2's
                        // line.
                        if (commentList.length() >= 1) {
                            comment1.setVisibility(View.VISIBLE);
                            comment1.setData(commentList.optJSONObject(0));
                        }
                        if (commentList.length() >= 2) {
                            comment2.setVisibility(View.VISIBLE);
                            comment2.setData(commentList.optJSONObject(1));
                        }
                        if (commentList.length() >= 2) {
                            comment2.setBottomLineVisible(View.GONE);
                        } else if (commentList.length() >= 1) {
                            comment1.setBottomLineVisible(View.GONE);
                        }
                    }

                    // Purchase notes are shown through ContentAdapter only when the list is
                    // non-empty; nested scrolling is off, so the outer scroller moves them.
                    JSONArray tips = result.optJSONArray("purchaseNotesList");
                    if (tips != null && tips.length() > 0) {
                        findViewById(R.id.ly_xuzhi).setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.xuzhi_list);
                        recyclerView.setLayoutManager(new LinearLayoutManager(GoodsDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                        ContentAdapter adapter = new ContentAdapter(tips);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);
                    }

                    // The album label is optional, and only the first album is shown. getString
                    // and getInt throw when "albumName" or "albumId" is missing, which ends the
                    // parse of all later sections.
                    String albumLabel = "";
                    if (result.has("albumLabel")) {
                        albumLabel = result.getString("albumLabel");
                    }
                    JSONArray albumList = result.optJSONArray("albumList");
                    if (albumList != null && albumList.length() > 0) {
                        mLyAlbum.setVisibility(View.VISIBLE);
                        mAblumLine.setVisibility(View.VISIBLE);
                        mTvAlbumLabel.setText(albumLabel);
                        JSONObject album = albumList.getJSONObject(0);
                        if (album != null) {
                            String albumTitle = album.getString("albumName");
                            final int albumId = album.getInt("albumId");
                            if (!TextUtils.isEmpty(albumTitle)) {
                                mTvAlbumTitle.setText(albumTitle);
                            }
                            mLyAlbum.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(GoodsDetailActivity.this, AlbumDetailActivity.class);
                                    intent.putExtra("id", albumId);
                                    startActivity(intent);
                                }
                            });

                        }
                    }


                    int pairedCenterTopicCount = result.optInt("pairedCenterTopicCount");
                    // 搭配清单
                    JSONArray productPairedList = result.optJSONArray("productPairedList");
                    // The pairing list replaces productPairDatas. The page count is the ceiling of
                    // size/3: 1 or 3 items make 1 page, 4 make 2, and 7 make 3. Pages are then
                    // inflated, the adapter is notified and the dots are rebuilt.
                    if (productPairedList != null && productPairedList.length() > 0) {
                        mPairPart.setVisibility(View.VISIBLE);
                        List<AppItem> datas =
                                JSON.parseArray(productPairedList.toString(), AppItem.class);
                        productPairDatas.clear();
                        productPairDatas.addAll(datas);
                        int pageNum = (productPairDatas.size() - 1) / 3 + 1;
                        for (int i = 0; i < pageNum; i++) {
                            View view = inflater.inflate(R.layout.item_mall_classify_product, null);
                            viewPages.add(view);
                        }
                        adapter.notifyDataSetChanged();
                        initPointer();
                    }

                    // The brand block is optional. optJSONObject gives null when the value is JSON
                    // null or not an object, which keeps the block hidden.
                    JSONObject brand = null;
                    if (result.has("productBrand") && result.get("productBrand") != null) {
                        brand = result.optJSONObject("productBrand");
                    }
                    if (brand != null) {
                        mBrandGoods.setVisibility(View.VISIBLE);
                        mBrandTitleLy.setVisibility(View.VISIBLE);
                        mBrandLine.setVisibility(View.VISIBLE);
                        String title = brand.optString("brandName");
                        if (!TextUtils.isEmpty(title)) {
                            mBrandName.setText(title);
                        }
                        mBrandId = brand.optInt("id");
                        String logo = brand.optString("brandLogo");
                        CommonUtils.loadCircleImage(GoodsDetailActivity.this, mBrandLogo, logo);

                        JSONArray brandProductList = brand.optJSONArray("brandProductList");
                        LogUtils.error(TAG, "brandProductList " + (brandProductList != null ? brandProductList.length() : 0));
                        if (brandProductList != null && brandProductList.length() > 0) {
                            mBrandAppsLy.setVisibility(View.VISIBLE);
                            List<AppItem> datas =
                                    JSON.parseArray(brandProductList.toString(), AppItem.class);
                            brandProductDatas.clear();
                            brandProductDatas.addAll(datas);
                            // Reuses the three-slot binder at page 0, so the brand block shows at
                            // most the first three brand products.
                            updateThreeClomnItem(mBrandAppsLy, 0, brandProductDatas);
                        }
                    }

                    // Recommendations are grouped into rows of two. For example, 5 items make rows
                    // [0,1], [2,3] and [4].
                    JSONArray recommendList = null;
                    if (result.has("recommendList")) {
                        recommendList = result.optJSONArray("recommendList");
                    }
                    LogUtils.error(TAG, "recommendList " + recommendList);
                    if (recommendList != null && recommendList.length() > 0) {
                        mForYou.setVisibility(View.VISIBLE);
                        List<AppItem> datas =
                                JSON.parseArray(recommendList.toString(), AppItem.class);
                        ArrayList<AppCommonItem> productItems = new ArrayList<>();
                        if (datas.size() > 0) {
                            int i = 0;
                            while (i < datas.size()) {
                                AppCommonItem item = new AppCommonItem();
                                item.TYPE = AppCommonItem.TYPE_MALL_RECOMEND;
                                // The first check always passes inside the loop. The second fails
                                // only at the end of an odd-length list, leaving a one-item row.
                                if ((i) < datas.size()) {
                                    item.datas.add(datas.get(i));
                                    i++;
                                }
                                if ((i) < datas.size()) {
                                    item.datas.add(datas.get(i));
                                    i++;
                                }
                                productItems.add(item);
                            }
                        }
                        mRecommendList.setLayoutManager(new LinearLayoutManager(GoodsDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                        MallCommonAdapter adapter = new MallCommonAdapter(GoodsDetailActivity.this, productItems, 0x4d);
                        mRecommendList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * RecyclerView adapter over the raw purchase-notes JSONArray. Each row shows the "title" and
     * "detail" strings, which optString turns into "" when missing. A null array gives zero rows.
     */
    public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.MyViewHolder> {
        JSONArray mList;

        public ContentAdapter(JSONArray tips) {
            this.mList = tips;
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(GoodsDetailActivity.this)
                    .inflate(R.layout.item_product_xuzhi, parent, false);
            return new MyViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Guards against a position past the end of the array; a null entry leaves the row
            // unbound.
            if (position >= mList.length()) {
                return;
            }
            JSONObject item = mList.optJSONObject(position);
            if (item == null) {
                return;
            }
            TextView title = (TextView) holder.container.findViewById(R.id.title);
            TextView subTitle = (TextView) holder.container.findViewById(R.id.detail);
            String titleText = item.optString("title");
            String detailText = item.optString("detail");
            subTitle.setText(detailText);
            title.setText(titleText);
        }

        @Override
        public int getItemCount() {
            if (mList == null) {
                return 0;
            }
            return mList.length();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View container) {
                super(container);
                this.container = container;
            }
        }
    }

    /**
     * Checks that the position is in range and that the configuration has ptInfo, then posts
     * ptProductId and quantity, with ptPrimaryId only when it is above 0. checkCode 0 or 1 goes
     * straight to getPintuanConfirmInfo. 2 shows a dialog whose positive button leads to
     * verification or PLUS depending on forwardCode, and whose "继续购买" button continues the order.
     * 3 only shows the message. Any other code does nothing.
     */
    private void checkBeforePintuanBuy(final int count, final int position, final int ptPrimaryId) {
        if (mProductConfigDatas == null || mProductConfigDatas.size() <= position) {
            return;
        }
        final ProductConfig config = mProductConfigDatas.get(position);
        if (config == null || config.getPtInfo() == null) {
            return;
        }
        LogUtils.error(TAG, "checkBeforeBuy " + position);
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("ptProductId", config.getPtInfo().getPtProductId());
        if (ptPrimaryId > 0) {
            params.put("ptPrimaryId", ptPrimaryId);
        }
        params.put("quantity", count);

        final String url = NetworkUtils.valdaraUrl + "/wallet/pt/check";

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.error(TAG, "checkBeforeBuy " + response);
                int checkCode = response.optInt("checkCode");
                String message = response.optString("message");
                int forwardCode = response.optInt("forwardCode");
                if (checkCode == 0 || checkCode == 1) {
                    //直接跳转
                    getPintuanConfirmInfo(count, position, ptPrimaryId);
                } else if (checkCode == 2) {
                    //提示可以继续下单，或者引导去实名
                    String btnTipsA = "确定";
                    // The button label depends on forwardCode: 1 means verification, 2 means PLUS,
                    // and anything else keeps "确定".
                    if (forwardCode == 1) {
                        btnTipsA = "去实名";
                    } else if (forwardCode == 2) {
                        btnTipsA = "开通PLUS会员";
                    }
                    CustomAlertDialog alertDialog = new CustomAlertDialog(GoodsDetailActivity.this).create().setMessage(message).setPositiveButton(btnTipsA, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For a forwardCode other than 1 or 2, the positive button starts
                            // nothing.
                            if (forwardCode == 1) {
                                Intent intent = new Intent(GoodsDetailActivity.this, AgentWebViewActivity.class);
                                User user = CommonUtils.getCurrentUser();
                                if (user != null) {
                                    // A verified user is sent to the verified-info page and others
                                    // to the verify page. With no current user the Intent has no
                                    // URL or title.
                                    if (user.getVertify()) {
                                        intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken()));
                                        intent.putExtra("title", GoodsDetailActivity.this.getString(R.string.person_verify));
                                    } else {
                                        intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                        intent.putExtra("title", GoodsDetailActivity.this.getString(R.string.person_no_verify));
                                    }
                                }
                                startActivity(intent);
                            } else if (forwardCode == 2) {
                                Intent intent = new Intent(GoodsDetailActivity.this, PlusMemberActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    alertDialog.setNegativeButton("继续购买", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPintuanConfirmInfo(count, position, ptPrimaryId);
                        }
                    }).show();
                } else if (checkCode == 3) {
                    //直接提示无法下单
                    new CustomAlertDialog(GoodsDetailActivity.this).create().setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Same flow as checkBeforePintuanBuy, for a normal or seckill purchase. It posts the
     * configuration's product code, color, config and quantity to the seckill check, and continues
     * with getOrderConfirmInfo.
     */
    private void checkBeforeBuy(final int count, final int position) {
        if (mProductConfigDatas == null || mProductConfigDatas.size() <= position) {
            return;
        }
        final ProductConfig config = mProductConfigDatas.get(position);
        if (config == null) {
            return;
        }
        LogUtils.error(TAG, "checkBeforeBuy " + position);
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("productCode", config.getProductCode());
        params.put("quantity", count);
        params.put("productConfig", config.getProductConfig());
        params.put("productColor", config.getProductColor());

        final String url = NetworkUtils.valdaraUrl + "/wallet/product/secKillCheck";

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.error(TAG, "checkBeforeBuy " + response);
                int checkCode = response.optInt("checkCode");
                String message = response.optString("message");
                int forwardCode = response.optInt("forwardCode");
                if (checkCode == 0 || checkCode == 1) {
                    //直接跳转
                    getOrderConfirmInfo(count, position);
                } else if (checkCode == 2) {
                    //提示可以继续下单，或者引导去实名
                    String btnTipsA = "确定";
                    if (forwardCode == 1) {
                        btnTipsA = "去实名";
                    } else if (forwardCode == 2) {
                        btnTipsA = "开通PLUS会员";
                    }
                    CustomAlertDialog alertDialog = new CustomAlertDialog(GoodsDetailActivity.this).create().setMessage(message).setPositiveButton(btnTipsA, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (forwardCode == 1) {
                                Intent intent = new Intent(GoodsDetailActivity.this, AgentWebViewActivity.class);
                                User user = CommonUtils.getCurrentUser();
                                if (user != null) {
                                    if (user.getVertify()) {
                                        intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken()));
                                        intent.putExtra("title", GoodsDetailActivity.this.getString(R.string.person_verify));
                                    } else {
                                        intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                        intent.putExtra("title", GoodsDetailActivity.this.getString(R.string.person_no_verify));
                                    }
                                }
                                startActivity(intent);
                            } else if (forwardCode == 2) {
                                Intent intent = new Intent(GoodsDetailActivity.this, PlusMemberActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    alertDialog.setNegativeButton("继续购买", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getOrderConfirmInfo(count, position);
                        }
                    }).show();
                } else if (checkCode == 3) {
                    //直接提示无法下单
                    new CustomAlertDialog(GoodsDetailActivity.this).create().setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Posts the group-buy confirm request and parses the response as a ProductOrder. It adds a
     * single ShoppingData built from the configuration, with the product name taken from the
     * response, and opens the order confirmation with fromCart false.
     */
    private void getPintuanConfirmInfo(final int count, final int position, final int primaryId) {
        if (mProductConfigDatas == null || mProductConfigDatas.size() <= position) {
            return;
        }
        final ProductConfig config = mProductConfigDatas.get(position);
        if (config == null || config.getPtInfo() == null) {
            return;
        }

        final String url = NetworkUtils.valdaraUrl + "/wallet/pt/confirm";

        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("quantity", count);
        params.put("ptProductId", config.getPtInfo().getPtProductId());
        if (primaryId > 0) {
            params.put("ptPrimaryId", primaryId);
        }

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.error(TAG, "getPintuanConfirmInfo " + response);
                ProductOrder orderInfo = JSON.parseObject(response.toString(), ProductOrder.class);
                ProductOrder.ShoppingData data = new ProductOrder.ShoppingData();
                data.setPrice(config.getPrice());
                data.setProductLogo(config.getProductLogo());
                data.setProductModel(config.getProductModel());
                data.setProductName(orderInfo.getProductName());
                data.setProductNumber(count);
                data.setProductCode(config.getProductCode());
                data.setProductColor(config.getProductColor());
                data.setProductConfig(config.getProductConfig());
                List<ProductOrder.ShoppingData> shopList = new ArrayList<>();
                shopList.add(data);
                orderInfo.setShoppingList(shopList);
                Intent intent = new Intent(GoodsDetailActivity.this, ProductOrderComfirmActivity.class);
                intent.putExtra("fromCart", false);
                intent.putExtra("orderInfo", orderInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the normal confirm request and builds the same single-item ShoppingData. Before
     * opening the confirmation screen it stores the request parameters in AppCache.stringCache.
     */
    private void getOrderConfirmInfo(final int count, final int position) {
        if (mProductConfigDatas == null || mProductConfigDatas.size() <= position) {
            return;
        }
        final ProductConfig config = mProductConfigDatas.get(position);
        if (config == null) {
            return;
        }
        final String url = NetworkUtils.valdaraUrl + "/wallet/product/confirm";
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("productCode", config.getProductCode());
        params.put("quantity", count);
        params.put("productColor", config.getProductColor());
        params.put("productConfig", config.getProductConfig());

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.error(TAG, "getOrderConfirmInfo " + response);
                ProductOrder orderInfo = JSON.parseObject(response.toString(), ProductOrder.class);
                ProductOrder.ShoppingData data = new ProductOrder.ShoppingData();
                String price = config.getPrice();
                // When the seckill status is 3, the line price comes from getOfficialPriceShow
                // instead of the configuration price; updateConfig uses the same status to show
                // the official price unstruck.
                if (config.getSecKillInfo() != null && config.getSecKillInfo().getStatus() == 3) {
                    price = config.getSecKillInfo().getOfficialPriceShow();
                }
                data.setPrice(price);
                data.setProductLogo(config.getProductLogo());
                data.setProductModel(config.getProductModel());
                data.setProductName(orderInfo.getProductName());
                data.setProductNumber(count);
                data.setProductCode(config.getProductCode());
                data.setProductColor(config.getProductColor());
                data.setProductConfig(config.getProductConfig());
                List<ProductOrder.ShoppingData> shopList = new ArrayList<>();
                shopList.add(data);
                orderInfo.setShoppingList(shopList);
                Intent intent = new Intent(GoodsDetailActivity.this, ProductOrderComfirmActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("fromCart", false);
                AppCache.stringCache = params;
                startActivity(intent);
            }
        });
    }

    /**
     * Configurations from getProductConfig, null until it succeeds. mSelectIndex and every dialog
     * position index into this list.
     */
    private List<ProductConfig> mProductConfigDatas;

    //获取商品配置价格列表
    private void getProductConfig() {
        if (mAppItem == null) {
            return;
        }
        String url = NetworkUtils.valdaraUrl + "/wallet/product/price/list";
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("productCode", mAppItem.getProductCode());
        JSONObject jsonParam = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonParam, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getProductConfig " + response);
                try {
                    JSONArray result = response.getJSONArray("data");
                    if (result == null) {
                        return;
                    }
                    mProductConfigDatas = JSON.parseArray(result.toString(), ProductConfig.class);
                    for (int i = 0; i < mProductConfigDatas.size(); i++) {
                        if (mProductConfigDatas.get(i).getSecKillInfo() != null) {
                            if (mProductConfigDatas.get(i).getSecKillInfo().getProductPriceId() == mConfigId) {
                                mSelectIndex = i;
                                break;
                            }
                        } else if (mProductConfigDatas.get(i).getPtInfo() != null) {
                            if (mProductConfigDatas.get(i).getPtInfo().getPtProductId() == mConfigId) {
                                mSelectIndex = i;
                                break;
                            }
                        }
                    }

                    // Redraws the price areas for the preselected configuration.
                    updateConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Countdowns for the seckill start or end and for the group-buy end.
     */
    private CountdownView mCountdownView;
    private CountdownView mPtCountdownView;
    /**
     * Tab group in the title bar, visible only while the bar is white.
     */
    private LinearLayout mBarCenter;

    /**
     * Redraws everything tied to the selected configuration: rebate text, seckill, group buy,
     * timed sale, model and title, freight, and the deduction lines. The three price blocks run in
     * that order and each may rewrite mTvPrice, so the last one that applies wins. For example, a
     * configuration with both seckill and group buy ends with the struck configuration price from
     * the group-buy block. An index out of range returns with nothing changed.
     */
    private void updateConfig() {
        if (mProductConfigDatas == null || mProductConfigDatas.size() == 0 || mProductConfigDatas.size() <= mSelectIndex) {
            return;
        }
        final ProductConfig config = mProductConfigDatas.get(mSelectIndex);
        if (config == null) {
            return;
        }
        if (mSelectCount <= 0) {
            mSelectCount = 1;
        }

        String rebateWLRemark = config.getRebateWLRemark();
        String rebateJDRemark = config.getRebateJDRemark();
        // Both rebate remarks are joined with a newline; one is shown alone; with neither, the row
        // is hidden.
        if (TextUtils.isEmpty(rebateWLRemark) && TextUtils.isEmpty(rebateJDRemark)) {
            findViewById(R.id.rebate_ly).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rebate_ly).setVisibility(View.VISIBLE);
            TextView feedbackText = (TextView) findViewById(R.id.feedback_text);
            if (!TextUtils.isEmpty(rebateWLRemark) && !TextUtils.isEmpty(rebateJDRemark)) {
                feedbackText.setText(rebateWLRemark + "\n" + rebateJDRemark);
            } else if (!TextUtils.isEmpty(rebateJDRemark)) {
                feedbackText.setText(rebateJDRemark);
            } else if (!TextUtils.isEmpty(rebateWLRemark)) {
                feedbackText.setText(rebateWLRemark);
            }

        }
        // The seckill price goes in its own view, while mTvPrice shows the official price, struck
        // and grey unless the status is 3, when it is plain red.
        if (config.getSecKillInfo() != null) {
            findViewById(R.id.seckill_ly).setVisibility(View.VISIBLE);
            TextView seckillPriceView = (TextView) findViewById(R.id.seckill_price);
            seckillPriceView.setText(config.getSecKillInfo().getSecKillPriceShow() + "");
            mTvPrice.setText(" ¥ " + config.getSecKillInfo().getOfficialPriceShow() + " ");
            if (config.getSecKillInfo().getStatus() != 3) {
                mTvPrice.getPaint().setFlags(mTvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTvPrice.setTextColor(Color.parseColor("#9B9B9B"));
            } else {
                // setFlags(0) clears every paint flag, including a strike-through left by an
                // earlier configuration.
                mTvPrice.getPaint().setFlags(0);
                mTvPrice.setTextColor(Color.parseColor("#E34615"));
            }
            TextView stockLeft = (TextView) findViewById(R.id.stock_left);
            stockLeft.setText("仅剩" + config.getSecKillInfo().getLeftStock() + "件");
            Long currentTime = System.currentTimeMillis();
            TextView timeLeftTxt = (TextView) findViewById(R.id.left_time_txt);
            // Before the begin time the countdown runs to the start, and between begin and end it
            // runs to the end. After the end, the countdown is not restarted. For example, a start
            // 10 minutes away starts 600000 ms.
            if (currentTime < config.getSecKillInfo().getBeginTimestamp()) {
                timeLeftTxt
                        .setText("距开始还剩");
                long end = config.getSecKillInfo().getBeginTimestamp() - currentTime;
                mCountdownView.start(end);
            } else if (currentTime < config.getSecKillInfo().getEndTimestamp()) {
                timeLeftTxt
                        .setText("距结束还剩");
                long end = config.getSecKillInfo().getEndTimestamp() - currentTime;
                mCountdownView.start(end);
            }
            TextView toWhoView = (TextView) findViewById(R.id.to_who);
            // Values 1 to 4 pick tips[0] to tips[3]. The label is made visible only for 2 to 4;
            // for 1 the text is set but visibility is unchanged. Values outside 1–4 leave the view
            // as it was.
            int oriented = config.getSecKillInfo().getUserOriented();
            String[] tips = new String[]{"所有\n会员", "新人\n专享", "PLUS\n会员", "实名\n会员"};
            if (oriented >= 1 && oriented <= 4) {
                toWhoView.setText(tips[oriented - 1]);
                if (oriented != 1) {
                    toWhoView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            findViewById(R.id.seckill_ly).setVisibility(View.GONE);
            // Without a seckill, the plain price is shown in red with no strike-through; an empty
            // price keeps the previous text.
            String price = config.getPrice();
            if (!TextUtils.isEmpty(price)) {
                mTvPrice.setText("¥ " + price);
            }
            mTvPrice.getPaint().setFlags(0);
            mTvPrice.setTextColor(Color.parseColor("#E34615"));
        }

        // With group-buy info, this block shows the section and strikes the main price. It also
        // fills remaining stock, the countdown to the end, duration, audience, rebate and the
        // three tier prices. It switches the bottom bar to the group-buy buttons, shows the group
        // count and rules, and lists up to three open groups.
        if (config.getPtInfo() != null) {
            findViewById(R.id.pintuan_ly).setVisibility(View.VISIBLE);
            TextView ptPrice = (TextView) findViewById(R.id.pt_price);
            ptPrice.setText(config.getPtInfo().getPrice1Show() + "");
            mTvPrice.setText(" ¥ " + config.getPrice() + " ");
            mTvPrice.getPaint().setFlags(mTvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mTvPrice.setTextColor(Color.parseColor("#9B9B9B"));
            TextView ptStockLeft = (TextView) findViewById(R.id.pt_stock_left);
            ptStockLeft.setText("仅剩" + config.getPtInfo().getLeftStock() + "件");
            Long currentTime = System.currentTimeMillis();
            // After the end time the group-buy countdown is not restarted.
            if (currentTime < config.getPtInfo().getEndTimestamp()) {
                long end = config.getPtInfo().getEndTimestamp() - currentTime;
                mPtCountdownView.start(end);
            }

            TextView ptDuration = (TextView) findViewById(R.id.pintuan_duration);
            String achievePeriodLabel = config.getPtInfo().getAchievePeriodLabel();
            if (!TextUtils.isEmpty(achievePeriodLabel)) {
                ptDuration.setVisibility(View.VISIBLE);
                ptDuration.setText(achievePeriodLabel + "天\n拼团");
            }
            TextView toWhoView = (TextView) findViewById(R.id.to_who_pt);
            int oriented = config.getPtInfo().getUserOriented();
            String[] tips = new String[]{"所有\n会员", "新人\n专享", "PLUS\n会员", "实名\n会员"};

            if (oriented >= 1 && oriented <= 4) {
                toWhoView.setText(tips[oriented - 1]);
                if (oriented != 1) {
                    toWhoView.setVisibility(View.VISIBLE);
                }
            }
            String rebateRemark = config.getPtInfo().getRebateRemark();
            if (!TextUtils.isEmpty(rebateRemark)) {
                findViewById(R.id.fanxian_ly).setVisibility(View.VISIBLE);
                TextView ptFanxian = (TextView) findViewById(R.id.fanxian_text);
                ptFanxian.setText(rebateRemark);
            } else {
                findViewById(R.id.fanxian_ly).setVisibility(View.GONE);
            }

            findViewById(R.id.phase_ly).setVisibility(View.VISIBLE);
            TextView number1 = (TextView) findViewById(R.id.number1);
            TextView number1Price = (TextView) findViewById(R.id.number1_price);
            TextView number2 = (TextView) findViewById(R.id.number2);
            TextView number2Price = (TextView) findViewById(R.id.number2_price);
            TextView number3 = (TextView) findViewById(R.id.number3);
            TextView number3Price = (TextView) findViewById(R.id.number3_price);
            number1.setText(config.getPtInfo().getNumber1() + "人团");
            number2.setText(config.getPtInfo().getNumber2() + "人团");
            number3.setText(config.getPtInfo().getNumber3() + "人团");
            number1Price.setText("¥" + config.getPtInfo().getPrice1Show());
            number2Price.setText("¥" + config.getPtInfo().getPrice2Show());
            number3Price.setText("¥" + config.getPtInfo().getPrice3Show());

            findViewById(R.id.pintuan_buy_ly).setVisibility(View.VISIBLE);
            findViewById(R.id.normal_buy_ly).setVisibility(View.GONE);

            TextView tuanNumber = (TextView) findViewById(R.id.tuan_number1);
            tuanNumber.setText(config.getPtInfo().getNumber1() + "人开团");
            TextView tuanPrice = (TextView) findViewById(R.id.price_tuan);
            tuanPrice.setText(config.getPtInfo().getPrice1Show());
            TextView officePrice = (TextView) findViewById(R.id.office_price);
            officePrice.setText(config.getPrice());

            TextView tuanCount = (TextView) findViewById(R.id.tuan_count);
            int tuanCountNum = config.getPtInfo().getPtUserCount();
            if (tuanCountNum > 0) {
                tuanCount.setText(tuanCountNum + "");
                findViewById(R.id.pt_group).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pt_group).setVisibility(View.GONE);
            }
            PintuanRuleView pintuanRule = (PintuanRuleView) findViewById(R.id.pintuan_rule);
            pintuanRule.setProductId(config.getPtInfo().getPtProductId());
            findViewById(R.id.pt_list_and_rule).setVisibility(View.VISIBLE);

            // The three fixed item views are hidden first, then the first min(3, list size) are
            // shown and bound.
            PintuanListItemView pintuanItems[] = new PintuanListItemView[3];
            pintuanItems[0] = (PintuanListItemView) findViewById(R.id.pintuan_item1);
            pintuanItems[1] = (PintuanListItemView) findViewById(R.id.pintuan_item2);
            pintuanItems[2] = (PintuanListItemView) findViewById(R.id.pintuan_item3);
            for (PintuanListItemView view : pintuanItems) {
                view.setVisibility(View.GONE);
            }
            findViewById(R.id.pt_devide).setVisibility(View.GONE);
            List<ProductConfig.LaunchingListItem> launchingList = config.getPtInfo().getLaunchingList();
            if (launchingList != null && launchingList.size() > 0) {
                findViewById(R.id.pt_devide).setVisibility(View.VISIBLE);
                for (int i = 0; i < pintuanItems.length && i < launchingList.size(); i++) {
                    pintuanItems[i].setVisibility(View.VISIBLE);
                    final ProductConfig.LaunchingListItem item = launchingList.get(i);
                    boolean mine = false;
                    if (item.getUserToken() != null) {
                        if (item.getUserToken().equals(CommonUtils.getUserToken())) {
                            mine = true;
                        }
                    }
                    // Each open group's click opens the configuration dialog, then calls
                    // checkBeforePintuanBuy with that group's ptPrimaryId to join it.
                    pintuanItems[i].bindLaunchingItem(launchingList.get(i), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mProductConfigDatas == null || mProductConfigDatas.size() == 0) {
                                CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
                                return;
                            }
                            final ProductSelectDialog dialog = new ProductSelectDialog(GoodsDetailActivity.this, R.style.product_select_dialog);
                            dialog.addProductConfigs(mProductConfigDatas);
                            dialog.setSelectedIndex(mSelectIndex);
                            dialog.show();
                            dialog.setnClickListener(new ProductSelectDialog.OnConfirmListener() {
                                @Override
                                public void onComfirmPress(int count, int position) {
                                    dialog.dismiss();
                                    checkBeforePintuanBuy(count, position, item.getPtPrimaryId());
                                }
                            });
                        }
                    }, mAppItem, mProductConfigDatas.get(mSelectIndex));
                }
            }
        } else {
            findViewById(R.id.pintuan_ly).setVisibility(View.GONE);
            findViewById(R.id.pt_group).setVisibility(View.GONE);
            findViewById(R.id.phase_ly).setVisibility(View.GONE);
            findViewById(R.id.pintuan_buy_ly).setVisibility(View.GONE);
            findViewById(R.id.normal_buy_ly).setVisibility(View.VISIBLE);
            findViewById(R.id.pt_list_and_rule).setVisibility(View.GONE);
        }

        // Before the sale starts, a countdown runs to the begin time, and the sale price and red
        // official price are shown. During the sale, the countdown runs to the end and the
        // official price is struck and grey. For example, begin 1000, end 5000 and now 3000 count
        // down 2000 ms. At exactly begin, or after end, only the block's visibility is set.
        if (config.getSalePriceInfo() != null) {
            findViewById(R.id.lowprice_ly).setVisibility(View.VISIBLE);
            CountdownView lowPriceCountdown = (CountdownView) findViewById(R.id.lowprice_left_time);
            TextView lowTimeIndicator = (TextView) findViewById(R.id.time_indicator);
            long end = config.getSalePriceInfo().getSaleEndTime();
            long begin = config.getSalePriceInfo().getSaleBeginTime();
            long now = System.currentTimeMillis();
            if (now < begin) {
                lowPriceCountdown.start(begin - now);
                lowTimeIndicator.setText("距离开始还剩:");
                TextView currentPrice = (TextView) findViewById(R.id.lowprice_price);
                currentPrice.setText(config.getSalePriceInfo().getSalePrice());
                mTvPrice.setTextColor(Color.parseColor("#E34615"));
                mTvPrice.setText("￥" + config.getSalePriceInfo().getSaleOfficialPrice());
            } else if (now > begin && now < end) {
                lowPriceCountdown.start(end - now);
                lowTimeIndicator.setText("距离结束还剩:");
                TextView currentPrice = (TextView) findViewById(R.id.lowprice_price);
                currentPrice.setText(config.getSalePriceInfo().getSalePrice());
                mTvPrice.getPaint().setFlags(mTvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTvPrice.setTextColor(Color.parseColor("#9B9B9B"));
                mTvPrice.setText(" ¥" + config.getSalePriceInfo().getSaleOfficialPrice() + " ");
            }
        } else {
            findViewById(R.id.lowprice_ly).setVisibility(View.GONE);
        }
        // Shows the model with the quantity, and appends the model to the product name in the
        // title.
        mConfigInfo.setText(config.getProductModel() + ",数量 " + mSelectCount);
        mTitle.setText(mAppItem.getAppName() + " " + config.getProductModel());
        String freight = config.getFreightShow();
        if (!TextUtils.isEmpty(freight)) {
            mTvFreight.setText("运费：" + freight + "元");
        }

        // Each deduction line subtracts that level's maximum deduction from the base price, rounds
        // half-up to 2 decimals and passes the result through CommonUtils.trimTrailingZeros. The
        // base is the configuration price, or the sale price while a sale is running. For example,
        // 100 minus 12.5 becomes "87.5", then "87.50" before trimming. Any parse failure skips all
        // three lines and leaves their previous text.
        try {
            double price = Double.parseDouble(config.getPrice());
            if (config.getSalePriceInfo() != null) {
                long end = config.getSalePriceInfo().getSaleEndTime();
                long begin = config.getSalePriceInfo().getSaleBeginTime();
                long now = System.currentTimeMillis();
                if (now > begin && now < end) {
                    price = Double.parseDouble(config.getSalePriceInfo().getSalePrice());
                }
            }
            String priceStringPlus = (price - config.getMaxDeductionPlus()) + "";
            String realPricePlus =
                    new BigDecimal(priceStringPlus).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            realPricePlus = CommonUtils.trimTrailingZeros(realPricePlus);

            String priceStringPartner = (price - config.getMaxDeductionPartner()) + "";
            String priceStringPartnerNoTrim =
                    (price - config.getMaxDeductionPartner()) + "";

            priceStringPartnerNoTrim = CommonUtils.trimTrailingZeros(priceStringPartnerNoTrim);
            String realPricePartner =
                    new BigDecimal(priceStringPartner).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            realPricePartner = CommonUtils.trimTrailingZeros(realPricePartner);

            String priceStringNormal = (price - config.getMaxDeductionNormal()) + "";
            String realPriceNormal =
                    new BigDecimal(priceStringNormal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            realPriceNormal = CommonUtils.trimTrailingZeros(realPriceNormal);

            mTvPlusDeduce.setText("微票最高可抵" + config.getMaxDeductionPlus() + "元,抵后价格" + realPricePlus + "元");
            mTvPartnerDeduce.setText("微票最高可抵" + config.getMaxDeductionPartner() + "元,抵后价格" + realPricePartner + "元");
            mTvNormalDeduce.setText("微票最高可抵" + config.getMaxDeductionNormal() + "元,抵后价格" + realPriceNormal + "元");

        } catch (Exception e) {
        }

    }

    /**
     * Collected state of this product: 0 for not collected, any other value for collected.
     */
    private int appCollection;

    //加入购物车
    private void addToCart(int position, int count) {
        if (mProductConfigDatas == null || mProductConfigDatas.size() == 0 || mProductConfigDatas.size() <= mSelectIndex) {
            CommonUtils.showToast("尚未获取到配置信息", GoodsDetailActivity.this);
            return;
        }

        ProductConfig config = mProductConfigDatas.get(position);
        String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/add";

        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("productCode", config.getProductCode());
        params.put("productColor", config.getProductColor());
        params.put("productConfig", config.getProductConfig());
        params.put("productNumber", count);

        JSONObject jsonParam = new JSONObject(params);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonParam, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CommonUtils.showToast("成功加入购物车", GoodsDetailActivity.this);
                getCartList();
                // This activity's own onCommonEvent ignores 15, since it only handles 5, 7 and 17.
                EventBus.getDefault().post(15);
            }
        });
    }

    //收藏商品
    private void toCollect() {
        if (mAppItem == null) {
            return;
        }
        //获取详情页应用的id
        final int appID = mAppItem.getId();
        String body = ValdaraApplication.getNetworkUtils().buildStoreApplicationBody(appID, CommonUtils.getUserToken(), mAppItem.getClientType());
        ValdaraObjectRequest request = new ValdaraObjectRequest(
                Request.Method.PUT, NetworkUtils.collectUrl,
                body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.error(TAG, jsonObject.toString());
                Toast.makeText(GoodsDetailActivity.this, R.string.to_collect, Toast.LENGTH_SHORT).show();
                appCollection = 1;
                // appCollection was just set to 1, so this always picks the collected icon.
                if (appCollection == 0) {
                    mViewIsCollect.setBackground(getDrawable(R.drawable.goods_collect));
                } else {
                    mViewIsCollect.setBackground(getDrawable(R.drawable.app_collected));
                }
                isCollect();
                CommonUtils.submitAction(mAppItem.getBundleId(), "Collect_App", new CommonUtils.OnResultListener() {

                    @Override
                    public void onResult(int reward) {
                        LogUtils.error(TAG, "reward onResult " + reward);
                        if (reward > 0) {
                            CommonUtils.showRewardView(GoodsDetailActivity.this, null, "+" + reward + " " + getResources().getString(R.string.zone_valdara_value));
                            CommonUtils.refreshTokenAndContribution();
                        }
                    }
                });
                EventBus.getDefault().post(0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                LogUtils.debug(TAG, e.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    //取消收藏
    private void cancelCollect() {
        int appID = mAppItem.getId();
        LogUtils.debug(TAG, "appID = " + appID);
        final String url = ValdaraApplication.getNetworkUtils().buildDeleteUrl(CommonUtils.getUserToken(), appID, mAppItem.getClientType());
        LogUtils.debug(TAG, url);
        ValdaraStringRequest request = new ValdaraStringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.error(TAG, response.toString());
                        Toast.makeText(GoodsDetailActivity.this, R.string.cancel_to_collect, Toast.LENGTH_SHORT).show();
                        appCollection = 0;
                        if (appCollection == 0) {
                            mViewIsCollect.setBackground(getDrawable(R.drawable.goods_collect));
                        } else {
                            mViewIsCollect.setBackground(getDrawable(R.drawable.app_collected));
                        }
                        isCollect();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG, " e = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Fetches the product detail only to refresh the fan count. The count is written only when it
     * is above 0, so a drop to zero keeps the old number.
     */
    private void isCollect() {
        if (mAppItem == null) {
            return;
        }
        int appID = mAppItem.getId();
        final String url = ValdaraApplication.getNetworkUtils().buildAppDetailUrl(CommonUtils.getUserToken(), appID, mAppItem.getClientType());
        LogUtils.debug(TAG, "isCollect url = " + url);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        jsonObject.optInt("appCollection");
                        int number = jsonObject.optInt("appCollectNumber");
                        if (number > 0) {
                            mTvFans.setText(number + "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(TAG, " e = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    //获取用户信息
    private void getUserInfo() {
        String url = NetworkUtils.userUrl + "/user/property?userToken=" + CommonUtils.getUserToken();
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getUserInfo " + response);
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                steward = data.optInt("steward");
            }
        });
    }

    //获取购物车数量
    private void getCartList() {
        String url = NetworkUtils.valdaraUrl + "/wallet/shopping/cart/list";
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonParam = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonParam, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getCartList " + response);
                try {
                    JSONArray result = response.getJSONArray("data");
                    if (result == null) {
                        return;
                    }
                    int cartCount = result.length();
                    if (cartCount > 0) {
                        mCartCount.setVisibility(View.VISIBLE);
                        mCartCount.setText(cartCount + "");
                    } else {
                        mCartCount.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Integer events 5 and 7 refresh the cart badge, 17 opens the comment list, and every other
     * value or type is ignored.
     */
    @Subscribe
    public void onCommonEvent(Object object) {
        if ((object instanceof Integer)) {
            int code = (int) object;
            if (code == 7 || code == 5) {
                getCartList();
            } else if (code == 17) {
                gotoAllComment();
            }
        }
    }

    /**
     * Reward progress ring, looked up on the first setData call.
     */
    CirclePercentView progressView;
    private CountDownTimer mRewardTimer;

    /**
     * Clamps progress into [0, total] and sets it as a percentage. For example, total 10000 and
     * controller 2500 give 25; a negative controller gives 0.
     */
    private void setData(final int total, final float controller) {
        float progress = controller;
        if (progress < 0f) {
            progress = 0f;
        }
        if (progress > total) {
            progress = total;
        }
        float scale = progress * 100f / total;
        if (progressView == null) {
            progressView = (CirclePercentView) findViewById(R.id.progress);
        }
        progressView.setPercentage(scale);
    }

    /**
     * When the response's "reward" is 1, it shows the progress ring and runs a viewTime-second
     * timer that ticks every 100 ms, setting the ring to the elapsed fraction. On finish the ring
     * is set to 100% and getRewardValue claims the reward. For example, viewTime 15 gives a 15000
     * ms timer, and with 6000 ms left the ring shows 60%. The timer is kept so onDestroy can
     * cancel it.
     */
    private void checkShowReward(final int appId) {
        final String url = NetworkUtils.userUrl + "/user/view/reward/show?userToken=" + CommonUtils.getUserToken() + "&resourceId=" + appId + "&type=" + 2;
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "checkShowReward " + response);
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                int show = data.optInt("reward");
                final int viewTime = data.optInt("viewTime");
                if (show == 1) {
                    findViewById(R.id.progress_ly).setVisibility(View.VISIBLE);
                    ImageView centerBg = (ImageView) findViewById(R.id.center_bg);
                    CommonUtils.loadCircleImage(GoodsDetailActivity.this, centerBg, R.drawable.icon);
                    mRewardTimer = new CountDownTimer(viewTime * 1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            setData(viewTime * 1000, viewTime * 1000 - millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            setData(viewTime * 1000, viewTime * 1000);
                            getRewardValue(appId);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Claims the reward for this product and shows "+num". The ring is hidden after 2 seconds by a
     * one-shot timer whose interval equals its duration, so only onFinish does any work.
     */
    private void getRewardValue(int appId) {
        String url = NetworkUtils.userUrl + "/user/view/reward";
        Map<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("resourceId", appId);
        params.put("type", 2);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getRewardValue " + response);
                int value = response.optInt("num");
                TextView rewardView = (TextView) findViewById(R.id.reward);
                rewardView.setText("+" + value);
                new CountDownTimer(2000, 2000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        findViewById(R.id.progress_ly).setVisibility(View.GONE);
                    }
                }.start();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases every video player so banner videos stop when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    /**
     * Unregisters from EventBus to match initView. Cancelling the reward timer stops its onFinish
     * from calling getRewardValue after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mRewardTimer != null) {
            mRewardTimer.cancel();
        }
    }
}
