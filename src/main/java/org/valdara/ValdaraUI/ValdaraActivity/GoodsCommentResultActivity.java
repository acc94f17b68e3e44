/*
 * Shown after a comment is submitted, this screen offers a done button that closes it and a link
 * that opens GoodsCommentDetailActivity for the comment whose id came in the intent. It then asks
 * the wallet server which orders still need a comment. Two lists are read from the response:
 * orderList1 holds orders awaiting a first comment and orderList2 holds orders that can take a
 * follow-up. Each non-empty list reveals its own section and gets its own MyAdapter instance with
 * a flag that picks the button label and is forwarded to GoodsCommentActivity. Empty or missing
 * lists keep their section hidden.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class GoodsCommentResultActivity extends Activity {

    private String TAG = GoodsCommentResultActivity.class.getSimpleName();
    /**
     * Read from the "id" extra and passed on as "commentId" to the detail screen; 0 when the extra
     * is absent.
     */
    private int mCommentId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment_result);
        init();
    }

    private void init() {
        mCommentId = getIntent().getIntExtra("id", 0);

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.top_menu_title);
        title.setVisibility(View.VISIBLE);
        title.setText("评价成功");


        // The right-hand title button is relabeled as a done action and simply closes this screen,
        // like the back button.
        TextView titleSave =  findViewById(R.id.title_save);
        titleSave.setVisibility(View.VISIBLE);
        titleSave.setTextColor(Color.parseColor("#666666"));
        titleSave.setText("完成");
        titleSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.comment_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsCommentResultActivity.this, GoodsCommentDetailActivity.class);
                intent.putExtra("commentId", mCommentId);
                startActivity(intent);
            }
        });

        getData();
    }


    /**
     * Posts only the user token; the response decides which of the two sections become visible.
     */
    private void getData(){
        String url = NetworkUtils.valdaraUrl+"/wallet/product/order/comment/complete/list";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // With no data object both sections stay hidden, leaving only the title bar and
                // the comment detail link.
                JSONObject data = jsonObject.optJSONObject("data");
                if(data == null){
                    return;
                }

                JSONArray orderList1 = data.optJSONArray("orderList1");
                JSONArray orderList2 = data.optJSONArray("orderList2");

                // The section is made visible only here, so a null or zero-length orderList1
                // leaves it hidden. A fresh adapter with flag 1 marks these rows as needing a
                // first comment.
                if(orderList1 != null && orderList1.length()>0) {
                    findViewById(R.id.comment_ly).setVisibility(View.VISIBLE);
                    RecyclerView listView = (RecyclerView) findViewById(R.id.list_view1);
                    listView.setLayoutManager(new LinearLayoutManager(GoodsCommentResultActivity.this, LinearLayoutManager.VERTICAL, false));
                    MyAdapter adapter = new MyAdapter(orderList1, 1);
                    listView.setAdapter(adapter);
                    listView.setNestedScrollingEnabled(false);
                }

                // Same handling for orderList2, but with flag 0 so rows offer a follow-up comment
                // instead.
                if(orderList2 != null && orderList2.length()>0) {
                    findViewById(R.id.append_comment_ly).setVisibility(View.VISIBLE);
                    RecyclerView listView = (RecyclerView) findViewById(R.id.list_view2);
                    listView.setLayoutManager(new LinearLayoutManager(GoodsCommentResultActivity.this, LinearLayoutManager.VERTICAL, false));
                    MyAdapter adapter = new MyAdapter(orderList2, 0);
                    listView.setAdapter(adapter);
                    listView.setNestedScrollingEnabled(false);
                }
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



    /**
     * One instance is built for each list; the list and the comment-kind flag are fixed at
     * construction and are not changed afterward.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private JSONArray mData;
        /**
         * Only the value 1 is treated as a first comment; any other value gets the follow-up
         * label.
         */
        private int mFirstComment;//1、首次评论 0、追加评论
        public MyAdapter(JSONArray mData, int firstComment) {
            this.mData = mData;
            this.mFirstComment = firstComment;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(GoodsCommentResultActivity.this).inflate(R.layout.item_order_comment, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            // getItemCount returns 0 for a null list, so this check only matters if the array were
            // changed after the count was taken.
            if(mData == null || mData.length()<=0){
                return;
            }

            JSONObject data = mData.optJSONObject(i);
            if(data == null){
                return;
            }

            // These are captured as final locals so the click handlers below use this row's values
            // even after the holder is reused for another position.
            final String orderNo = data.optString("orderNo");
            final String productName = data.optString("productName");
            final String productLogo = data.optString("productLogo");

            ImageView productLogoView = (ImageView)myViewHolder.container.findViewById(R.id.product_logo);
            TextView productNameView = (TextView)myViewHolder.container.findViewById(R.id.product_name);
            TextView tvOrderDetail = (TextView)myViewHolder.container.findViewById(R.id.order_detail);
            TextView tvComment = (TextView)myViewHolder.container.findViewById(R.id.comment);

            // The default product icon is supplied for when the logo cannot be shown.
            CommonUtils.loadImage(GoodsCommentResultActivity.this, productLogoView, productLogo, R.drawable.icon_product_default);
            productNameView.setText(productName);
            tvOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsCommentResultActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);
                }
            });

            // The flag sent with the intent tells GoodsCommentActivity whether this is a first or
            // a follow-up comment for the given order.
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsCommentResultActivity.this, GoodsCommentActivity.class);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("productLogo", productLogo);
                    intent.putExtra("firstComment", mFirstComment);
                    startActivity(intent);
                }
            });

            // For example, a row built from orderList1 (flag 1) shows the plain comment label,
            // while a row from orderList2 (flag 0) shows the follow-up label.
            if(mFirstComment == 1){
                tvComment.setText("评价");
            }else {
                tvComment.setText("追加评价");
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if(mData != null){
                count += mData.length();
            }
            return count;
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
