/*
 * Shows a looping, auto-scrolling horizontal carousel of ads in an UltraViewPager, which every
 * constructor sets up through init. setData replaces the held ads and installs a new
 * UltraPagerAdapter, which reads that same list for its page count and page contents. Each page is
 * a card with a square banner image and a bold title, and tapping it hands the ad to
 * CommonUtils.openAdItem.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraScaleTransformer;

import java.util.ArrayList;

import org.valdara.R;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraUtils.CommonUtils;

public class HomeGalleryView extends RelativeLayout {

    UltraViewPager viewPager;
    private ArrayList<AdItem> ads = new ArrayList<>();
    private PagerAdapter adapter;

    public HomeGalleryView(Context context) {
        super(context);
        init(context);
    }

    public HomeGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with a root attaches item_gallery to this view and returns this view, so the
        // pager is found among its children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, this);
        viewPager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);
        viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        viewPager.setHGap(CommonUtils.dpToPx(getContext(),20));

        viewPager.setBackgroundColor(Color.TRANSPARENT);
        viewPager.setMultiScreen(0.5f);
        viewPager.setItemRatio(0.8f);
        viewPager.setRatio(1.7f);
        viewPager.setPageTransformer(false, new UltraScaleTransformer());
        // Pages wrap around and advance on their own every 3000 ms.
        viewPager.setInfiniteLoop(true);
        viewPager.setAutoScroll(3000);
    }

    public void setData(ArrayList<AdItem> items) {
        // Replaces the ads already held with the given ones, and a null list
        // throws. A new adapter is set on each call.
        ads.clear();
        ads.addAll(items);
        adapter = new UltraPagerAdapter(true);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class UltraPagerAdapter extends PagerAdapter {

        private boolean infinite;

        public UltraPagerAdapter(boolean infinite) {
            this.infinite = infinite;
        }

        @Override
        public int getCount() {
            // Reads the outer ads list, which setData refills before it installs a new adapter.
            return ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdItem ad = ads.get(position);
            // Inflated without a parent; the image's layout params come from its place in the item
            // layout, and the card is added to the container at the end.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_gallery, null);
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.iv_bg);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The square side is half the screen width minus 10 dp; on a 1080 px screen where 10
            // dp is 30 px, that is 510 px.
            int imageSize = CommonUtils.getScreenWidth(getContext()) / 2 - CommonUtils.dpToPx(getContext(),10);
            layoutParams.height = imageSize;
            layoutParams.width = imageSize;
            imageView.setLayoutParams(layoutParams);
            String itemImage = ad.getBannerUrl();
            if (null != imageView) {
                CommonUtils.loadImage(getContext(),imageView,itemImage,0);
            }
            TextView adName = (TextView) linearLayout.findViewById(R.id.title);
            if (adName != null) {
                // Concatenating with an empty string shows a null name as the text null.
                adName.setText("" + ad.getAdName());
                adName.getPaint().setFakeBoldText(true);
            }
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openAdItem(ad, getContext());
                }
            });
            container.addView(linearLayout);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity and destroyItem casts the key back to a view.
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
