/*
 * Hosts a CustomViewpager with two child pages: the capital page at index 0 and the wallet
 * creation page at index 1, which gets a back-reference so it can switch pages. The view is built
 * once and cached; on that first build it opens the creation page when no wallet files are found
 * and the capital page otherwise. selectPage lets a child change the page within bounds.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.MainActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraWidget.CustomViewpager;

//钱包模块
public class WalletFragment extends Fragment {

    private MainActivity mainActivity;

    private View rootView;
    private CustomViewpager viewPager;

    /**
     * Page order set in initViews; indices 0 and 1 are what selectPage callers and the startup
     * choice rely on.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built only on the first call and reused after, then detached from any
        // earlier parent before being returned.
        if (rootView == null) {
            mainActivity = (MainActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
            initViews(rootView);
            initData();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        viewPager = (CustomViewpager) view.findViewById(R.id.wallet_viewpager);

        // Clearing first keeps the list at exactly two entries, so adapter positions match the
        // page indices.
        fragments.clear();
        fragments.add(new CapitalFragment());
        WalletCreateFragment createFragment = new WalletCreateFragment();
        createFragment.setWalletFragment(this);
        fragments.add(createFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager fm = this.getChildFragmentManager();
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        // An empty list from getWalletFiles(false) means no wallet file exists yet, so the pager
        // starts on the creation page at index 1.
        if (CommonUtils.getWalletFiles(false).size() == 0) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    public void selectPage(int i) {
        // Out-of-range indices are ignored; with two pages, selectPage(2) or selectPage(-1) does
        // nothing.
        if (i < 0 || i >= fragments.size()) {
            return;
        }
        viewPager.setCurrentItem(i);
    }

    private void initData() {

    }
}
