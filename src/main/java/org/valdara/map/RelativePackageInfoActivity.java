/*
 * Lists tasks or notice boards fetched from the server and lets the user pick one, in a mode
 * chosen from the launching intent. Manage mode loads the join list; otherwise the publish records
 * are loaded. In manage mode and plain mode, a pick returns the row's JSON to the caller with
 * result code 200. In relate mode, a pick links the task to the region ids passed in, moves the
 * check mark and posts a RelationTaskEvent on the default EventBus. Both loaders store their array
 * in items and refresh the adapter, which reads items on every bind.
 */
package org.valdara.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class RelativePackageInfoActivity extends AppCompatActivity {

    private final String TAG = "RelativePackageInfoActivity";
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Shared by both loaders and the adapter; it stays null until the first response arrives, and
     * while it is null the list is empty.
     */
    private JSONArray items;
    /**
     * Task id of the row drawn as checked: taken from the cityPartner extra, else from the taskId
     * extra, else -1, and replaced after a successful link.
     */
    private int selectedTaskId;
    private String userToken;
    private boolean isManageMode = false;
    private boolean isRelateMode = false;
    /**
     * Region ids forwarded in relate mode; each stays 0 when the intent lacks it.
     */
    private int provinceId = 0;
    private int cityId = 0;
    private int areaId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_package_info);
        getSupportActionBar().hide();
        // initViews must run before any load, because it creates the adapter that the response
        // callbacks refresh.
        initViews();

        String title = getIntent().getStringExtra("title");
        // Manage mode needs an exact match of the title extra against this fixed string; it wins
        // over relate mode, since the relate extra is only read when the title does not match.
        if (!TextUtils.isEmpty(title) && title.equals("管理公告牌")) {
            isManageMode = true;
            loadJoinList();
        } else {
            // Any non-empty relate extra turns on relate mode; its value is not otherwise read.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("relate"))) {
                isRelateMode = true;
                provinceId = getIntent().getIntExtra("provinceId", 0);
                cityId = getIntent().getIntExtra("cityId", 0);
                areaId = getIntent().getIntExtra("areaId", 0);
            }
            loadPublishRecords();
        }
    }

    private void initViews() {
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView top_menu_title = (TextView) findViewById(R.id.top_menu_title);
        top_menu_title.setVisibility(View.VISIBLE);
        // Default heading, replaced below when a non-empty title extra is given.
        top_menu_title.setText("导入红包");

        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            top_menu_title.setText(title);
        }

        // For example, an intent with taskId 42 and no cityPartner extra ends with selectedTaskId
        // 42. With neither extra it stays -1, which matches no row whose taskId is missing, since
        // optInt then yields 0.
        selectedTaskId = getIntent().getIntExtra("cityPartner", -1);
        if (selectedTaskId == -1) {
            selectedTaskId  = getIntent().getIntExtra("taskId", -1);
        }

        userToken = getIntent().getStringExtra("userToken");

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadJoinList() {
        String url = NetworkUtils.userUrl + "/user-task/cp/get-join-list";
        HashMap<String, Object> props = new HashMap<>();
        props.put("userToken", CommonUtils.getUserToken());

        LogUtils.info(TAG, "getMyNotices ");
        // The join list is sent as plain JSON through postJson, unlike the other two requests, and
        // arrives in the response's data array.
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(props), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtils.info(TAG, "getMyNotices " + response);

                items = response.optJSONArray("data");
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadPublishRecords() {
        String url = NetworkUtils.userUrl + "/user-task/user-publish-records";
        HashMap<String, Object> props = new HashMap<>();
        // Uses the userToken extra, falling back to CommonUtils.getUserToken() when the extra is
        // null or empty.
        props.put("userToken", !TextUtils.isEmpty(userToken) ? userToken : CommonUtils.getUserToken());
        // Only the first page of ten records is requested.
        props.put("pageNum", 1);
        props.put("pageSize", 10);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(props), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {

                LogUtils.info(TAG, "getData " + data);
                // A null result leaves any earlier items on screen.
                if (data == null) {
                    return;
                }

                items = data.optJSONArray("list");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; on recreation onCreate rereads the intent extras and reloads the
        // list.
        super.onSaveInstanceState(outState);
    }

    /** Posted on the event bus after a task has been linked. */
    public static class RelationTaskEvent {
        /**
         * Set to the task id that setRelationTask has just linked.
         */
        public int taskId;
    }

    public class MyAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Zero rows until a loader has filled items.
            if (items != null) {
                return items.length();
            } else {
                return 0;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            bindItemHolder((ItemViewHolder)holder, i);
        }

        @NonNull
        public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(RelativePackageInfoActivity.this)
                    .inflate(R.layout.item_package_content_view, parent, false));
        }

        public void bindItemHolder(@NonNull ItemViewHolder holder, int position) {
            ImageView cover = (ImageView) holder.rootView.findViewById(R.id.cover);
            TextView title = null;
            TextView tips = (TextView) holder.rootView.findViewById(R.id.task_content);
            // A row that is not a JSON object binds nothing and keeps what the recycled view last
            // showed.
            JSONObject data = items.optJSONObject(position);
            if (data == null) {
                return;
            }

            // A manage-mode row shows a notice board: the title is hidden, and the place line
            // joins province, city and area names with no separator, so names A, B and C give ABC.
            if (isManageMode) {
                title = (TextView) holder.rootView.findViewById(R.id.title);
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
                data.optString("userToken");
                String noticeImg = data.optString("noticeImg");
                String province = data.optString("provinceName");
                String city = data.optString("cityName");
                String area = data.optString("areaName");
                CommonUtils.loadImage(RelativePackageInfoActivity.this, cover, noticeImg, R.drawable.icon_product_default);
                tips.setText(province + city + area);

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("data", data.toString());
                        // The caller receives result code 200 with the row serialized under the
                        // data key, and the activity closes right away.
                        setResult(200, intent);
                        finish();
                    }
                });

            } else {
                // A publish-record row shows the album cover when an album is present, the task
                // name, and a plain-text excerpt of the HTML task content.
                JSONObject album = data.optJSONObject("album");
                if (album != null) {
                    String coverUrl = album.optString("albumCoverPic");
                    CommonUtils.loadImage(RelativePackageInfoActivity.this, cover, coverUrl, R.drawable.icon_product_default);
                }

                String detail = data.optString("taskContent");
                String taskName = data.optString("taskName");
                title = (TextView) holder.rootView.findViewById(R.id.title);
                if (title != null) {
                    title.setText(taskName);
                }

                if (!TextUtils.isEmpty(detail)) {
                    // Image tags are stripped before the HTML becomes text. Then every run of
                    // characters outside ASCII letters, digits and the CJK range U+4E00 to U+9FA5
                    // is deleted, so "Hi, 你好!" becomes "Hi你好".
                    String s = Html.fromHtml(CommonUtils.removeImgTags(detail)).toString();
                    if (s != null) {
                        s = s.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]+", "");
                    }
                    tips.setText(s);
                }

                int taskId = data.optInt("taskId");

                View checkbox = holder.rootView.findViewById(R.id.checkbox);

                // The red check marks the row equal to selectedTaskId and every other row gets the
                // round background, so a rebind after selectedTaskId changes moves the mark.
                if (selectedTaskId == taskId) {
                    checkbox.setBackgroundResource(R.drawable.check_red);
                } else {
                    checkbox.setBackgroundResource(R.drawable.bg_round_red);
                }

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In relate mode the tap links the task on the server and the screen stays
                        // open; otherwise the row is handed back as in manage mode.
                        if (isRelateMode) {
                            setRelationTask(taskId);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("data", data.toString());
                            setResult(200, intent);
                            finish();
                        }
                    }
                });

            }
        }

        /**
         * Holds only the inflated root; child views are looked up again on each bind.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            public ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
            }
        }
    }

    /**
     * Links the tapped task to the region from the intent. It sends the task as storeTaskId, along
     * with the three region ids and the signed-in user's token.
     */
    private void setRelationTask(int taskId) {
        String url = NetworkUtils.userUrl + "/user-task/cp/set-relation-task";
        HashMap<String, Object> props = new HashMap<>();
        props.put("userToken", CommonUtils.getUserToken());
        props.put("storeTaskId", taskId);
        props.put("provinceId", provinceId);
        props.put("cityId", cityId);
        props.put("areaId", areaId);

        // Keep the user token out of the log
        HashMap<String, Object> logProps = new HashMap<>(props);
        logProps.remove("userToken");
        LogUtils.info(TAG, "setCityPartnerTask " + new JSONObject(logProps));

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(props), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "setCityPartnerTask response " + response);
                // Any non-null response counts as success; a null one leaves the selection as it
                // was.
                if (response == null) {
                    return;
                }
                CommonUtils.showToast("成功关联红包", RelativePackageInfoActivity.this);
                // selectedTaskId is updated before notifyDataSetChanged, so the rebind draws the
                // check on the newly linked row.
                selectedTaskId = taskId;
                adapter.notifyDataSetChanged();
                RelationTaskEvent event = new RelationTaskEvent();
                event.taskId = taskId;
                // Subscribers elsewhere learn the linked id from this event; this activity stays
                // open.
                EventBus.getDefault().post(event);
            }
        });
    }
}
