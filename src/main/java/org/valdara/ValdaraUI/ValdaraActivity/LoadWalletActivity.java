/*
 * Hosts the wallet import screen: a three-tab ViewPager holding MnemonicWordsFragment,
 * KeyStoreFragment and PrivateKeyFragment. initView fills the static fragment list, sets a
 * TabPagerAdapter that reads that list, and links the TabLayout to the pager. It then gives each
 * tab a custom view whose text colour and underline mark the selection. The list is static and
 * shared with the static adapter class, so each onCreate clears and refills it and onDestroy
 * clears it again.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.annotation.SuppressLint;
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
import org.valdara.ValdaraUI.ValdaraFragment.KeyStoreFragment;
import org.valdara.ValdaraUI.ValdaraFragment.MnemonicWordsFragment;
import org.valdara.ValdaraUI.ValdaraFragment.PrivateKeyFragment;

public class LoadWalletActivity extends AppCompatActivity {

    private String TAG = LoadWalletActivity.class.getSimpleName();

    private RelativeLayout mRelativeLayoutTitle;
    private Button mButtonBack;
    private TextView mTextViewCenter;
    private View mViewScan;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Static so the static TabPagerAdapter can read it. Its order fixes the tab order, and the
     * label for tab i comes from getTabView with index i.
     */
    private static List<Fragment> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_wallet);
        initView();
    }


    private void initView() {
        mRelativeLayoutTitle = findViewById(R.id.layout_title);
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mViewScan = findViewById(R.id.title_right);
        mTabLayout = findViewById(R.id.top_tab_layout);
        mViewScan = findViewById(R.id.title_right);
        mViewPager = findViewById(R.id.home_viewpager);

        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBack.setBackgroundResource(R.drawable.back_w);
        mTextViewCenter.setText(R.string.wallet_load);
        mTextViewCenter.setTextColor(getResources().getColor(R.color.color_white));
        mViewScan.setBackgroundResource(R.drawable.scan);
        mRelativeLayoutTitle.setBackgroundColor(getResources().getColor(R.color.color_title_blue));
        // The title bar comes from the layout configured above, so the support action bar is
        // hidden.
        getSupportActionBar().hide();

        // Cleared before adding, so a recreated activity does not append to the fragments an
        // earlier instance left in this static list.
        list.clear();
        list.add(new MnemonicWordsFragment());
        list.add(new KeyStoreFragment());
        list.add(new PrivateKeyFragment());

        // The adapter is created after the list is filled because getCount returns the list's
        // size.
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mTabLayout.setTabMode(mTabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page, so the loop below runs once for
        // each of the three fragments.
        mTabLayout.setupWithViewPager(mViewPager);
        initObserver();
        // Custom views are attached after the listener is registered. The listener reads them only
        // when a tab is later selected.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            View v = getTabView(tab, this, i);
            tab.setCustomView(v);
        }
    }


    private void initObserver() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab is restyled on each selection: the chosen tab gets the white line and
                // white text, and all others lose the line and turn grey. Each tab is expected to
                // carry a custom view from getTabView.
                for (int j = 0; j < mTabLayout.getTabCount(); j++) {
                    View v = mTabLayout.getTabAt(j).getCustomView();
                    TextView mImportway = (TextView) v.findViewById(R.id.wallet_import_way);
                    View mViewLine = v.findViewById(R.id.white_line);
                    if (j == tab.getPosition()) {
                        mViewLine.setVisibility(View.VISIBLE);
                        mImportway.setTextColor(getResources().getColor(R.color.color_white));
                    } else {
                        mViewLine.setVisibility(View.GONE);
                        mImportway.setTextColor(getResources().getColor(R.color.color_grey));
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
    }


    /**
     * Inflates one tab label. Index 0 starts styled as selected to match the pager's first page,
     * while indexes 1 and 2 keep the layout's default colour and line state.
     */
    public View getTabView(TabLayout.Tab tab, Context activity, int index) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_import_wallet, null);
        TextView mImportway = (TextView) v.findViewById(R.id.wallet_import_way);
        View mViewLine = v.findViewById(R.id.white_line);
        if (index == 0) {
            mImportway.setText(R.string.wallet_load_memory);
            mViewLine.setVisibility(View.VISIBLE);
            mImportway.setTextColor(getResources().getColor(R.color.color_white));
        } else if (index == 1) {
            mImportway.setText(R.string.wallet_load_keystore);
        } else if (index == 2) {
            mImportway.setText(R.string.wallet_load_private_key);
        }
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the static list so its fragments are not held after this activity ends.
        list.clear();
        super.onDestroy();
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position i returns the fragment at index i of the static list.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
