/*
 * Shows a fixed-title group-buy section: a title and a more link that opens PintuanActivity, above
 * a horizontal pager that pages through items three at a time with a dot indicator. setData
 * replaces the item list and builds a new adapter and indicator on each call. The adapter reads
 * the outer items list directly, so pages always reflect the latest setData.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.PintuanActivity;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 *
 * 名品拼团组控件
 */
public class PintuanGroupView extends RelativeLayout {

    UltraViewPager ultraViewPager;

    private View rootView;
    /**
     * Shared with the inner adapter, which reads it for page counts and page contents.
     */
    private List<AppItem> items = new ArrayList<>();


    public PintuanGroupView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_pintuan_group, this);

        RelativeLayout  ly_container = rootView.findViewById(R.id.ly_container);
        ViewGroup.LayoutParams layoutParams = ly_container.getLayoutParams();

        // The container keeps a 275:375 height-to-width ratio; a 1080 px screen gives 1080*275/375
        // = 792 px.
        layoutParams.height = (CommonUtils.getScreenWidth(getContext())*275)/375;
        ly_container.setLayoutParams(layoutParams);

        TextView title = rootView.findViewById(R.id.title);
        title.setText("名品拼团");
        title.getPaint().setFakeBoldText(true);
        rootView.findViewById(R.id.get_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PintuanActivity.class);
                intent.putExtra("title", "名品拼团");
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Each element must be an AppItem, or the cast fails. The new adapter is set only after items
     * is filled.
     */
    public void setData(List<Object> list) {
        items.clear();
        for (Object obj : list) {
            items.add((AppItem) obj);
        }

        ultraViewPager = rootView.findViewById(R.id.ultra_viewpager);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        UltraPagerAdapter adapter = new UltraPagerAdapter(true);
        ultraViewPager.setAdapter(adapter);

        //internal indicator            
        ultraViewPager.initIndicator();
        // Dots are orange when selected and grey otherwise, with a 4 dp radius converted to pixels
        // for the current display.
        ultraViewPager.getIndicator().setOrientation(UltraViewPager.Orientation.HORIZONTAL).setFocusColor(Color.parseColor("#E34615")).setNormalColor(Color.parseColor("#D8D8D8")).setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

        //set indicator gravity            
        ultraViewPager.getIndicator().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        ultraViewPager.getIndicator().setMargin(0,0,0,35);

        // build must come after the orientation, colors, gravity and margin are set, because those
        // settings apply when the indicator is built.
        ultraViewPager.getIndicator().build();
    }

    public class UltraPagerAdapter extends PagerAdapter {

        private boolean loop = false;

        public UltraPagerAdapter(boolean loop) {
            this.loop = loop;
        }

        @Override
        public int getCount() {
            if (items.size() == 0) return 0;
            // Pages are ceil(size/3); for example, 7 items give (7-1)/3+1 = 3 pages.
            return (items.size() - 1) / 3 +  1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.item_home_pintuan, null);
            PintuanItemView itemView1 = layout.findViewById(R.id.item1);
            PintuanItemView itemView2 = layout.findViewById(R.id.item2);
            PintuanItemView itemView3 = layout.findViewById(R.id.item3);

            // A page covers item indexes position*3 up to, but not including, position*3+3. Page 2
            // of 7 items starts at 6 and fills only the first view.
            int index = position * 3;
            int toIndex = index + 3;

            PintuanItemView[] itemViews = {itemView1, itemView2, itemView3};

            // The views start invisible, so on a short last page the unfilled slots keep their
            // width and the filled ones stay aligned.
            for (PintuanItemView iv : itemViews) {
                iv.setVisibility(View.INVISIBLE);
            }

            int i = 0;

            for (; i < itemViews.length; i++) {
                if (index < toIndex && index < items.size()) {
                    AppItem item = items.get(index);
                    itemViews[i].setVisibility(View.VISIBLE);
                    itemViews[i].setData(item);
                    index ++;
                }
            }

            // The page must be added to the container and returned, because isViewFromObject
            // matches the returned object against the page view.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page layout itself, so it can be removed
            // directly.
            container.removeView((LinearLayout)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
