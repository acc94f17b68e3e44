/*
 * Hosts a single CapitalFragment in a frame container of its own layout, and does nothing else.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraFragment.CapitalFragment;

/**
 *  DataWallet: capitals， capital(资产卡，资金)
 * 
 */

public class DataWalletActivity extends FragmentActivity {
	private String TAG = "DataWalletActivity";
	private FrameLayout mFragmentContainer;
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_wallet);

		mActivity = this;
		mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
		// The fragment is added only on first creation; when the activity is recreated, the
		// fragment manager restores the existing one, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment item = new CapitalFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, item).commit();
		}
	}

}
