/*
 * Shows the group-buy rules for one product as a list: a fixed heading row followed by one
 * title-and-detail row per rule. initView reads ptProductId from the intent, sets up the title bar
 * and list, then calls getRule. getRule sends a GET request with the id in the query string and
 * installs a new MyAdapter over the returned "list" array. The refresh layout is disabled, and its
 * callbacks just end any refresh or load-more immediately.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.NetworkUtils;

public class PintuanRuleActivity extends Activity {
    private static final String TAG = "PintuanRuleActivity";

    private RelativeLayout title;
    private TextView titleMenu;
    private Button mAppBack;
    private EasyRefreshLayout mRefresher;
    private RecyclerView mListView;
    private int ptProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_title_listview);
        initView();
    }

    private void initView() {
        title = (RelativeLayout) findViewById(R.id.layout_title);
        title.setBackgroundColor(Color.WHITE);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleMenu.setText("拼团规则");
        titleMenu.setVisibility(View.VISIBLE);
        mAppBack = findViewById(R.id.title_back);
        mAppBack.setVisibility(View.VISIBLE);
        mAppBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PintuanRuleActivity.this.finish();
            }
        });

        // When the launching intent has no "ptProductId", 0 is used and sent in the request as is.
        ptProductId = getIntent().getIntExtra("ptProductId", 0);

        mRefresher =  findViewById(R.id.news_refresh_layout);
        mRefresher.setEnablePullToRefresh(false);
        // Besides disabling pull-to-refresh, the whole layout is disabled, and both callbacks
        // below complete straight away.
        mRefresher.setEnabled(false);
        mRefresher.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                mRefresher.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                mRefresher.loadMoreComplete();
            }
        });
        mListView =  findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        getRule();

    }

    private void getRule() {

        // The id goes into the query string of a GET request rather than a JSON body.
        String url = NetworkUtils.valdaraUrl + "/wallet/pt/rule?ptProductId=" + ptProductId;

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject responseObject) {
                // With no "data" object no adapter is set, so the list stays empty.
                JSONObject data = responseObject.optJSONObject("data");
                if (data == null) {
                    return;
                }

                JSONArray list = data.optJSONArray("list");
                // The adapter is built from the response's "list"; if that array is absent,
                // getItemCount returns 0 and not even the heading appears.
                mListView.setAdapter(new MyAdapter(list));
            }
        });
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * The rules array, which may be null; every count and lookup goes through it.
         */
        JSONArray mList = null;

        public MyAdapter(JSONArray list) {
            mList = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View container = LayoutInflater.from(PintuanRuleActivity.this).inflate(R.layout.item_pintuan_rule, viewGroup, false);
            return new MyViewHolder(container);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

            TextView title1 = (TextView)myViewHolder.container.findViewById(R.id.title1);
            TextView title2 = (TextView)myViewHolder.container.findViewById(R.id.title2);
            TextView content = (TextView)myViewHolder.container.findViewById(R.id.content);

            // All three views are hidden first so a recycled row shows only the views for its
            // role: heading or rule.
            title1.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
            content.setVisibility(View.GONE);

            // the first row is the heading, the rest are the rule entries
            if (i == 0) {
                title1.setVisibility(View.VISIBLE);
                title1.getPaint().setFakeBoldText(true);
                title1.setText("神店名品拼团规则");
            } else {
                // Row i shows rule i - 1 because row 0 is the heading; for example, row 1 shows
                // list entry 0. A non-object entry leaves the row blank.
                JSONObject data = mList.optJSONObject(i - 1);
                if (data == null) {
                    return;
                }

                // optString returns an empty string when a key is missing, so a rule without a
                // title or detail shows blank text.
                String title = data.optString("title");
                String detail = data.optString("detail");

                title2.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                title2.getPaint().setFakeBoldText(true);
                title2.setText(title);
                content.setText(detail);
            }

        }

        @Override
        public int getItemCount() {
            if (mList == null) {
                return 0;
            }
            // One extra row for the heading; for example, 3 rules give 4 rows, while a null list
            // gives 0 rows.
            return mList.length() + 1;
        }

        /**
         * Only the root view is kept; onBindViewHolder looks up the title and content views on
         * every bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View container) {
                super(container);
                this.container = container;
            }
        }
    }
}
