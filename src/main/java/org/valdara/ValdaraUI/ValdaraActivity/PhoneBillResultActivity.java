/*
 * Shows the result screen after a phone bill payment. onCreate inflates the layout, then init
 * fills in the paid amount, the account, the 微票 spent and the current time from the launching
 * Intent's extras, and initObserver wires up the buttons. Back and continue both just close the
 * screen, while check detail opens the order list first. onResume and onPause report this page to
 * Umeng analytics under TAG.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import org.valdara.R;
import org.valdara.ValdaraUtils.LogUtils;

public class PhoneBillResultActivity extends Activity {
	private String TAG = "PhoneBillResultActivity";

	private Button mButtonBack;
	private TextView mTextViewCenter, mTvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bill_result);

		// init must run before initObserver, because initObserver uses mButtonBack, which init
		// assigns.
		init();
		initObserver();
		initData();
	}

	private void init() {
		mButtonBack = (Button) findViewById(R.id.title_back);
		mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);

		mTextViewCenter.setText("支付成功");
		mTextViewCenter.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// A missing extra falls back to 0 and shows as "0.0元", because double concatenation uses
		// Double.toString; 12.5 becomes "12.5元".
		double gasConsumeCny = intent.getDoubleExtra("consumeCny", 0D);
		TextView payValue = (TextView) findViewById(R.id.pay_value);
		payValue.setText(gasConsumeCny + "元");

		String payMobile = intent.getStringExtra("account");
		TextView phoneNum = (TextView) findViewById(R.id.phone_num);
		phoneNum.setText(payMobile);

		// 微票消费
		double cosumeWeipiao = intent.getDoubleExtra("consumeWp", 0D);
		TextView weipiaoValue = (TextView) findViewById(R.id.weipiao_value);
		weipiaoValue.setText(cosumeWeipiao + "微票");
		try {
			// The time shown is when this screen opens, not a time taken from the payment itself.
			long createAt = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

			String time;
			time = formatter.format(createAt);
			mTvTime = (TextView) findViewById(R.id.pay_time);
			mTvTime.setText(time);
		} catch (Exception e) {
			LogUtils.error(TAG, "exception " + e);
		}
	}

	private void initObserver() {
		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.pay_continue).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.check_detail).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PhoneBillResultActivity.this,
								PhoneBillOrderListActivity.class);
						startActivity(intent);
						// Finishing after the start means pressing back from the order list skips
						// this screen.
						finish();
					}
				});
	}

	private void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG, so each visit is counted once.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
