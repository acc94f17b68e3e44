/*
 * Hosts a RootFragment in main_container_content beneath a search title bar whose back button
 * finishes the activity. The download button opens DownLoadActivity, and the search row opens
 * AppSearchActivity. The intent's "type" extra chooses the fragment's type before it is attached:
 * 9 gives 1, 8 gives 2, and any other value leaves it unset.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraFragment.RootFragment;

public class AppActivity extends AppCompatActivity {
    private ImageView mHead;
    private ImageView mBack;
    private View mViewSearch;
    private EditText mEditInput;
    private RelativeLayout mRelativeLayoutSearchInput;
    private RelativeLayout mRelativeLayoutSearch;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        getSupportActionBar().hide();
        initView();

    }

    private void initView(){
        mHead = findViewById(R.id.search_title_head);
        mBack = findViewById(R.id.search_title_back);
        mHead.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
        mRelativeLayoutSearchInput = (RelativeLayout) findViewById(R.id.ly_search);
        mEditInput = (EditText) findViewById(R.id.search_input);
        mViewSearch = findViewById(R.id.search_icon);

        findViewById(R.id.search_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AppActivity.this, DownLoadActivity.class);
                startActivity(intent);
            }
        });

        // With the input gone, the search row acts only as a button that starts AppSearchActivity.
        mEditInput.setVisibility(View.GONE);
        mRelativeLayoutSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AppActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new RootFragment();
        // A missing extra reads as 0, which matches neither branch.
        int type = getIntent().getIntExtra("type", 0);
        if(type == 9){
            ((RootFragment) fragment).setType(1);
        } else if(type == 8){
            ((RootFragment) fragment).setType(2);
        }
        // The fragment is configured before this transaction, so its type is set before it is
        // attached.
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container_content, fragment);
        transaction.commit();
    }
}
