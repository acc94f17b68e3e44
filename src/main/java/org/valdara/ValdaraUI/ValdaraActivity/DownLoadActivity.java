/*
 * Shows a two-page pager under a custom title bar: downloads on one page, updates on the other. It
 * also turns app install and replace notifications from ValdaraApplication into reward
 * submissions. initView builds the views, fills the fragment list and binds the adapter. It then
 * wires the listeners in initObserver, and only after that gives each tab a custom view from
 * getTabView. A reward returned by CommonUtils.submitAction is shown at once while the activity is
 * in the foreground; otherwise the amount waits in mGotReward and onResume shows it.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUI.ValdaraFragment.DownloadFragment;
import org.valdara.ValdaraUI.ValdaraFragment.UpdateFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;

public class DownLoadActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Pages in pager order: index 0 is downloads and index 1 is updates, which matches the labels
     * getTabView assigns by position.
     */
    private List<Fragment> list = new ArrayList<>();
    private TabPagerAdapter tabPagerAdapter;
    private RelativeLayout mRelativeLayout;
    private TextView mTextViewCenter;
    private Button mButtonBack;
    /**
     * True between onResume and onPause; the install callbacks use it to choose between showing a
     * reward now and leaving it for onResume.
     */
    private boolean isFront = false;
    private Activity mActivity;
    /**
     * Reward amount not yet shown; it is reset to 0 once displayed, so each reward pops up once.
     */
    private int mGotReward;
    private ValdaraApplication mApplication;
    private String TAG = "DownLoadActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);
        initView();
    }

    private void initView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_title);
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTabLayout = (TabLayout) findViewById(R.id.top_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
        mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBack.setBackgroundResource(R.drawable.back_bg);
        mTextViewCenter.setText(R.string.download_app_manager);
        // The title shown is the layout's own top_menu_title view, so the action bar is hidden.
        getSupportActionBar().hide();
        mActivity = this;

        list.add(new DownloadFragment());
        list.add(new UpdateFragment());
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, so the custom tab views below can
        // only be set after this call.
        mTabLayout.setupWithViewPager(mViewPager);
        initObserver();

        // Gives each tab the item_download_tab look; only position 0 starts highlighted.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(getTabView(tab, this, i));

        }

    }


    private void initObserver() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Restyles every tab on each selection. The selected tab shows its line in the
                // main text colour, and the others hide the line and turn grey. For example,
                // selecting tab 1 shows its line and hides tab 0's.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {

                    View view = mTabLayout.getTabAt(i).getCustomView();
                    TextView textView = (TextView) view.findViewById(R.id.download_tab);
                    View lineView = view.findViewById(R.id.blue_line);

                    if (i == tab.getPosition()) {
                        lineView.setVisibility(View.VISIBLE);
                        textView.setTextColor(getResources().getColor(R.color.app_text_color));

                    } else {
                        lineView.setVisibility(View.GONE);
                        textView.setTextColor(getResources().getColor(R.color.app_text_grey));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If getInstance returns null, no install callbacks are registered.
        mApplication = ValdaraApplication.getInstance();
        if (mApplication != null) {
            mApplication.setCallback(false, new ValdaraApplication.InstallListener() {
                @Override
                public void onInstallCompleted(String packageName) {
                    // Reports the installed package under the action Install_App; a positive
                    // result is a reward amount.
                    CommonUtils.submitAction(packageName, "Install_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            mGotReward = result;
                            // Any positive reward refreshes the token and contribution totals, but
                            // the popup only shows in the foreground. For example, a result of 5
                            // while paused leaves mGotReward at 5 until the next onResume shows
                            // +5.
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });

                }

                @Override
                public void onReplaceCompleted(String packageName) {
                    // Same flow as an install, reported as Update_App.
                    CommonUtils.submitAction(packageName, "Update_App", new CommonUtils.OnResultListener() {
                        @Override
                        public void onResult(int result) {
                            mGotReward = result;
                            if (mGotReward > 0) {
                                CommonUtils.refreshTokenAndContribution();
                                if (isFront) {
                                    CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                                    mGotReward = 0;
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Inflates one tab view. Position 0 gets the download label, a visible line and the main text
     * colour. Position 1 gets the update label with the layout's default styling, and other
     * positions get no label.
     */
    public View getTabView(TabLayout.Tab tab, Context context, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.download_tab);

        View lineView = view.findViewById(R.id.blue_line);
        if (position == 0) {
            tv.setText(R.string.download_app_download);
            lineView.setVisibility(View.VISIBLE);
            tv.setTextColor(getResources().getColor(R.color.app_text_color));
        } else if (position == 1) {
            tv.setText(R.string.download_app_update);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears DownloadTaskManager holder groups 2 and 3 when the screen is destroyed.
        DownloadTaskManager.getInstance().clearHolders(2);
        DownloadTaskManager.getInstance().clearHolders(3);
    }

    /**
     * Serves pages straight from list, so the page count and order follow what initView added.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isFront = true;
        // A reward held back while in the background is shown first. Otherwise, an open-app reward
        // stored in CommonUtils is shown only if this activity is the recorded openedActivity.
        if (mGotReward > 0) {
            CommonUtils.showRewardView(mActivity, null, "+" + mGotReward + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
            mGotReward = 0;
        } else {
            if (CommonUtils.openedActivity == mActivity) {
                if (CommonUtils.openAppResult > 0) {
                    CommonUtils.showRewardView(mActivity, null, "+" + CommonUtils.openAppResult + " " + mActivity.getResources().getString(R.string.zone_valdara_value));
                    CommonUtils.openAppResult = 0;
                }
                // openedActivity is cleared even when there was no reward, so the open-app result
                // is checked on one resume only.
                CommonUtils.openedActivity = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Marks the activity as background so later install rewards wait for onResume.
        isFront = false;
    }
}
