/*
 * A two-page screen in which a ViewPager holds a MapFragment at page 0 and a RecordRootFragment at
 * page 1, with bottom tabs to switch between them. The refresh tab moves to page 0 and asks the
 * map fragment to refresh, the record tab moves to page 1, and publish opens TaskPushActivity.
 * updateTabs repaints both tabs from the pager's current page. It runs at startup, after each tab
 * click and on every page selection. The adapter keeps mapFragment pointing at the fragment the
 * pager actually shows.
 */
package org.valdara.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;

public class MapActivity extends AppCompatActivity {

    /**
     * The list order sets the page index. Page 0 must be a MapFragment, because instantiateItem
     * casts it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private ViewPager viewPager;
    /**
     * Starts as the fragment made in initViews, and is then replaced in instantiateItem by the
     * instance the FragmentManager returns.
     */
    private MapFragment mapFragment;
    private MainPagerAdapter pagerAdapter;
    private TextView refreshText;
    private TextView recordText;

    private ImageView mapIcon;
    private ImageView recordIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getSupportActionBar().hide();

        initViews();
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        refreshText = (TextView) findViewById(R.id.refresh_txt);
        recordText = (TextView) findViewById(R.id.record_txt);

        mapIcon = (ImageView) findViewById(R.id.map_icon);
        recordIcon = (ImageView) findViewById(R.id.record_icon);

        mapFragment = new MapFragment();

        fragments.add(mapFragment);
        fragments.add(new RecordRootFragment());

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTabs is also called directly, because onPageSelected does not fire when
                // the pager is already on page 0.
                viewPager.setCurrentItem(0);
                updateTabs();
                // Runs after the switch, on whichever map fragment the adapter last handed out.
                mapFragment.refresh();
            }
        });
        findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                updateTabs();
            }
        });
        findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MapActivity.this, TaskPushActivity.class);
                startActivity(intent);
            }
        });

        // Repaints the tabs whenever the pager settles on a page, including after a swipe.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });

        // Paints the tabs for the starting page.
        updateTabs();
    }

    /**
     * Resets both tabs to their normal text, color and icon, then highlights the current page.
     * Example: on page 1 the refresh tab is left grey and the record tab turns red with its active
     * icon. On page 0 the refresh tab also changes its label text.
     */
    private void updateTabs() {
        int current = viewPager.getCurrentItem();

        refreshText.setText("位置");
        refreshText.setTextColor(Color.parseColor("#333333"));
        recordText.setText("记录");
        recordText.setTextColor(Color.parseColor("#333333"));

        mapIcon.setBackgroundResource(R.drawable.map_pos_normal);
        recordIcon.setBackgroundResource(R.drawable.map_record_normal);

        if (current == 0) {
            refreshText.setText("刷新");
            refreshText.setTextColor(Color.parseColor("#EF5B49"));
            mapIcon.setBackgroundResource(R.drawable.map_pos_active);
        } else if (current == 1) {
            // The label text stays the same; only its color and the icon change.
            recordText.setText("记录");
            recordText.setTextColor(Color.parseColor("#EF5B49"));
            recordIcon.setBackgroundResource(R.drawable.map_record_active);
        }
    }

    /**
     * Serves pages straight from the fragments list, so getCount is its size.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super can reuse a fragment the FragmentManager already holds instead of the one in
            // the list. mapFragment is updated so that refresh reaches the fragment on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mapFragment = (MapFragment) item;
            }
            return item;
        }
    }
}
