/*
 * Shows a two-column list of report reasons fetched from the store server, lets the user pick
 * exactly one, and posts a report for the reply or comment whose id arrived in the launching
 * intent. getData fills mDatas asynchronously and refreshes the adapter. The adapter reads mDatas
 * directly and records a tap in mCurrentIndex. startCommit reads both fields, so a report can only
 * be sent after the list has loaded and a row has been tapped. On a successful response it shows a
 * toast and closes the screen.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class GoodsCommentReportActivity extends Activity {

    private String TAG = GoodsCommentReportActivity.class.getSimpleName();
    /**
     * Reason list from the server's data.list array; each element carries a display "name" and a
     * numeric "code". It stays null until the first response, so the adapter reports zero rows
     * before then.
     */
    private JSONArray mDatas;
    private MyAdapter myAdapter;
    private RecyclerView listView;
    /**
     * Zero means the id was not supplied; the intent extras default to 0 when absent.
     */
    private int replyId = 0;
    private int commentId = 0;
    /**
     * Position of the tapped reason in mDatas; -1 means nothing is selected yet.
     */
    private int mCurrentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment_report);
        init();
    }

    private void init() {
        replyId = getIntent().getIntExtra("replyId", 0);
        commentId = getIntent().getIntExtra("commentId", 0);

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.top_menu_title);
        title.setVisibility(View.VISIBLE);
        title.setText("举报");

        listView = findViewById(R.id.list_view);
        // Two columns, so reasons fill the rows left to right, for example five reasons become
        // three rows with the last half empty.
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        listView.setNestedScrollingEnabled(false);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCommit();
            }
        });


        getData();
    }

    private void startCommit(){
        // This guard also keeps the mDatas lookup below from running before the list has loaded,
        // because a row must be tapped to make the index non-negative.
        if(mCurrentIndex < 0){
            CommonUtils.showToast("请选择举报原因", this);
            return;
        }

        // At least one of the two ids must be non-zero; either one alone is enough to continue.
        if(replyId == 0 && commentId == 0){
            CommonUtils.showToast("举报的评论不能为空", this);
            return;
        }

        // The server receives the reason's code, not its display name; the code is looked up from
        // the row at mCurrentIndex.
        int code = mDatas.optJSONObject(mCurrentIndex).optInt("code");
        String url = NetworkUtils.storeUrl+"/store/app/comment/report";

        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("code", code);

        // Only positive ids are added to the body, so a launch that supplied just commentId sends
        // no replyId key at all.
        if(replyId > 0){
            params.put("replyId", replyId);
        }

        if(commentId > 0){
            params.put("commentId", commentId);
        }
        // The free-text reason is optional and is left out of the request when the field is empty.
        String reason = ((EditText)findViewById(R.id.reason)).getText().toString();
        if(!TextUtils.isEmpty(reason)){
            params.put("reason", reason);
        }

        // The listener only fires on a response; the toast and finish happen there, so the screen
        // stays open until the server answers.
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                CommonUtils.showToast("举报成功", GoodsCommentReportActivity.this);
                finish();
            }
        });
    }


    private void getData(){
        String url = NetworkUtils.storeUrl+"/store/app/comment/report/enum";

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A response without a data object leaves the list as it was, which may be empty
                // if this is the first load.
                JSONObject data = jsonObject.optJSONObject("data");
                if(data == null){
                    return;
                }

                mDatas = data.optJSONArray("list");
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        public MyAdapter() {
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(GoodsCommentReportActivity.this).inflate(R.layout.item_comment_report_view, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
            TextView content = (TextView)myViewHolder.container.findViewById(R.id.content);
            // Rows whose element is not a JSON object are left as inflated, with no text and no
            // click handler.
            JSONObject data = mDatas.optJSONObject(i);
            if(data == null){
                return;
            }
            content.setText(data.optString("name"));
            View checkBox = myViewHolder.container.findViewById(R.id.check_box);
            // Every bind compares its position with mCurrentIndex; if position 3 was tapped, only
            // that row gets the filled checkbox and all others get the empty one.
            if(i == mCurrentIndex){
                checkBox.setBackground(getDrawable(R.drawable.checkbox_ok));
            }else {
                checkBox.setBackground(getDrawable(R.drawable.checkbox_empty));
            }

            myViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every row after the assignment is what clears the previously
                    // checked box, which keeps the selection to a single reason.
                    mCurrentIndex = i;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas == null?0: mDatas.length();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;
            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView;
            }
        }
    }
}
