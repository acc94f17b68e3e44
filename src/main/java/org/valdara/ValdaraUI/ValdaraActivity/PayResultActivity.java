/*
 * Shows the outcome of a payment and routes the user onward from it. initView reads the order
 * number and two flags from the launching intent; the success flag only swaps the icon and status
 * text to their failure variants, so when it is true the layout's own content stays. The detail
 * link opens the order list when the payment came from the cart, and otherwise one order's detail
 * with the order number passed on. The system back key and the home link both start MainActivity
 * and finish this screen, while the title back button only finishes it.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.valdara.R;

public class PayResultActivity extends Activity implements View.OnClickListener {
    //按钮
    private Button titleBack;
    //中间标题
    private TextView titleMenu;
    //订单编号
    private String mOrderNo;
    //是否是支付成功界面
    private boolean mIsPaySuccess;
    /**
     * Read from the isFromCart extra, false when absent; it chooses between the order list and a
     * single order's detail in the detail link's handler.
     */
    private boolean mIsFromCart;
    //标识
    private ImageView mIcon;
    private TextView mStatus;
    //点击查看订单
    private TextView mToDetail;
    //返回首页
    private TextView mToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
    }

    private void initView() {
        mOrderNo = getIntent().getStringExtra("orderNo");
        // A missing isSuccess extra counts as failure, so a launch without it shows the failure
        // icon and text.
        mIsPaySuccess = getIntent().getBooleanExtra("isSuccess", false);
        mIsFromCart = getIntent().getBooleanExtra("isFromCart", false);
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("支付结果");
        titleBack.setOnClickListener(this);
        mIcon = (ImageView) findViewById(R.id.icon);
        mStatus = (TextView) findViewById(R.id.status);
        mToDetail = (TextView) findViewById(R.id.todetail);
        mToMain = (TextView) findViewById(R.id.tomain);
        if (!mIsPaySuccess) {
            mIcon.setImageDrawable(getResources().getDrawable(R.drawable.pay_fail));
            mStatus.setText("支付失败");
        }
        mToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });
        mToDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsFromCart) {
                    startActivity(new Intent(PayResultActivity.this, OrderListActivity.class));
                } else {
                    Intent intent = new Intent(PayResultActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderNo", mOrderNo);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        goToMain();
    }

    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(PayResultActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the title back button is registered with this listener; unlike the system back key
        // it finishes without starting MainActivity, so the user returns to the screen below in
        // the task.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
