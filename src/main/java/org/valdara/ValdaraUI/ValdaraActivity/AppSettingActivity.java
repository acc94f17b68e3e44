/*
 * Settings screen with a white title bar, a version line and rows that open the about page or log
 * the user out. All the rows share this activity's onClick, which switches on the tapped view id.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.NetworkUtils;

public class AppSettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AppSettingActivity";
    private Button mAppBack;
    private TextView mAppSettingsName;
    private RelativeLayout mAboutUs;
    private RelativeLayout mLogOut;
    private RelativeLayout mServiceCall;
    private RelativeLayout title;
    private TextView mTextViewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        initView();
    }

    private void initView() {
        title = (RelativeLayout) findViewById(R.id.layout_title);
        title.setBackgroundColor(0xFFFFFFFF);
        mAppBack = (Button) findViewById(R.id.title_back);
        mAppSettingsName = (TextView) findViewById(R.id.top_menu_title);
        mAppSettingsName.setVisibility(View.VISIBLE);
        mAppSettingsName.setText(R.string.pw_setting);
        mAppSettingsName.setTextSize(17);
        mAppBack.setVisibility(View.VISIBLE);
        mAppBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAboutUs = (RelativeLayout) findViewById(R.id.about_us);
        mLogOut = (RelativeLayout) findViewById(R.id.log_out);
        mServiceCall = (RelativeLayout) findViewById(R.id.service_call);
        mAboutUs.setOnClickListener(this);
        mLogOut.setOnClickListener(this);
        mServiceCall.setOnClickListener(this);
        mTextViewVersion = (TextView) findViewById(R.id.tv_version);
        // The zone_version string is used as a format pattern and filled with the installed
        // version name.
        String versionInfo = String.format(getResources().getString(R.string.zone_version), CommonUtils.getVersionName(getApplicationContext()));
        mTextViewVersion.setText(versionInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                // Passes the about page address and its title as the url and title extras.
                Intent intent1 = new Intent(this, AgentWebViewActivity.class);
                intent1.putExtra("url", NetworkUtils.aboutMeUrl);
                intent1.putExtra("title", getResources().getString(R.string.zone_about));
                startActivity(intent1);
                break;
            // Logging out starts the login screen first, then clears the stored token, broadcasts
            // MSG_LOGOUT through EventDispatcher and finally closes this screen.
            case R.id.log_out:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                CommonUtils.clearUserToken();
                EventDispatcher.notify(EventDispatcher.MSG_LOGOUT);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Page tracking uses TAG as the page name; it starts here and ends in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
