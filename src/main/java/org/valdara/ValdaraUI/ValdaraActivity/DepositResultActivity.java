/*
 * Shows the outcome of a successful withdrawal using the amount, method label and account that
 * DepositActivity passes as extras, with a back button that just finishes.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.valdara.R;

public class DepositResultActivity extends Activity {

    private Button titleBack;
    private TextView titleMenu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_result);
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);

        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("结果详情");

        // The extra keys must match those DepositActivity puts. A missing extra comes back null,
        // and concatenation then shows the text "null".
        Intent intent = getIntent();
        String mount = intent.getStringExtra("mount");
        String way = intent.getStringExtra("way");
        String acount = intent.getStringExtra("acount");

        TextView mountTv = (TextView) findViewById(R.id.mount);
        mountTv.setText(mount + "元");

        TextView payway = (TextView) findViewById(R.id.payway);
        payway.setText(way + " (" + acount + ")");

        // The back button only closes this screen.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
