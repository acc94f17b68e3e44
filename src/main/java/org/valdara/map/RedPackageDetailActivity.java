/*
 * Shows a task's red-packet detail screen: the publisher's avatar and name, the total value, the
 * task's HTML content in a WebView, and a paged list of collection records below it. Task JSON
 * comes either from the "data" intent extra or, when that is empty, from a detail request by
 * taskId; either way parseTaskInfo stores it in taskInfo, wires the views and requests page 1 of
 * records. Scrolling the NestedScrollView to its bottom asks for the next page, whose number is
 * derived from how many records are already held. loadRecords appends into the shared records list
 * that MyAdapter renders, and sets loadFinished once a short or empty page arrives. The action
 * button shares the task or opens a web page depending on its sceneKey, and a "collect" extra
 * starts a five-second countdown that blocks back navigation.
 */
package org.valdara.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CountDownHelper;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class RedPackageDetailActivity extends AppCompatActivity {
    private final String TAG = "RedPackageDetailActivity";

    private RecyclerView recyclerView;

    /**
     * Stays null until parseTaskInfo parses a string; every handler that reads it checks for null
     * first, because a failed parse or an unanswered detail request leaves it unset.
     */
    private JSONObject taskInfo = null;

    private MyAdapter adapter;
    /**
     * Only read when the task JSON came in the intent; any non-empty value turns on the skip
     * countdown.
     */
    private String collectFrom;

    /**
     * One row of the collectors list, filled field by field from a JSON item in loadRecords.
     * createTime holds epoch milliseconds for the row's date text, and status 1 shows as completed
     * while any other value shows as not completed.
     */
    public class CollectRecord {
        public String headPic; //采集人的头像信息
        public String nickName;
        public long createTime;
        public double value;
        public int status;
        public String userToken;
        public String currencyDesc;
    }

    /**
     * Grows only by appending whole pages in order; its size divided by the page size of 10 gives
     * both the next page to request and the check that drops repeated replies in loadRecords.
     */
    private List<CollectRecord> records = new ArrayList<CollectRecord>();
    /**
     * Set once a page comes back empty or with fewer than 10 items; after that, reaching the
     * bottom no longer requests more.
     */
    private boolean loadFinished = false;
    private NestedScrollView scroller;
    /**
     * Starts from the intent extra, then parseTaskInfo overwrites it from the parsed JSON;
     * loadRecords sends whatever value it holds at that moment.
     */
    private int taskId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);

        getSupportActionBar().hide();

        String data = getIntent().getStringExtra("data");
        taskId = getIntent().getIntExtra("taskId",0);
        collectFrom = getIntent().getStringExtra("collect");
        // With no "data" extra the views are wired only after the detail request answers; if
        // taskId is also 0, nothing is requested and initViews never runs. The countdown below is
        // set up only in the "data" branch.
        if (TextUtils.isEmpty(data)) {
            loadTaskDetail(taskId);
        } else {
            parseTaskInfo(data);
            if(!TextUtils.isEmpty(collectFrom)){
                final TextView skipView = (TextView) findViewById(R.id.tv_skip);
                skipView.setVisibility(View.VISIBLE);
                findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
                // The countdown shows the remaining time on skipView while the back button is
                // hidden. skipSeconds is set to 5 and stays there for the whole count, so
                // onBackPressed ignores the back key until onCountComplete clears it to 0 and
                // restores the button.
                CountDownHelper countDownHelper = new CountDownHelper(skipView,"", CountDownHelper.MODE_SUFFIX);
                countDownHelper.setTotalMillis(5000);
                skipSeconds = 5;
                countDownHelper.setOnCountListener(new CountDownHelper.CountListener() {
                    // Tapping the countdown text does nothing; the screen is released only when
                    // the count completes.
                    @Override
                    public void onClick(View view, long countSecond) {

                    }

                    @Override
                    public void onCountComplete() {
                        skipView.setVisibility(View.INVISIBLE);
                        findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
                        skipSeconds = 0;
                    }
                });
                countDownHelper.restart();
            }
        }
    }

    /**
     * Does nothing for id 0. Otherwise posts through the application's encrypted request helper,
     * with the id in both the query string and the body plus the current user token. A null reply
     * is ignored; any other reply is handed whole to parseTaskInfo as text, so its top-level
     * fields become taskInfo.
     */
    private void loadTaskDetail(int taskId){
        if(taskId == 0){
            return;
        }

        String getUrl = NetworkUtils.userUrl + "/user-task/detail?taskId=" + taskId;
        Map<String, Object> param = new HashMap<>();
        param.put("taskId ", taskId);
        param.put("userToken", CommonUtils.getUserToken());
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(getUrl, new JSONObject(param), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                parseTaskInfo(response.toString());

            }
        });
    }

    /**
     * Malformed JSON is swallowed and leaves taskInfo as it was, but initViews and loadRecords(1)
     * still run, so the records list loads for the current taskId. optInt returns 0 for a missing
     * key, so JSON without "taskId" sets taskId to 0 for the records request.
     */
    private void parseTaskInfo(String taskInfoStr){
        if (!TextUtils.isEmpty(taskInfoStr)) {
            try {
                taskInfo = new JSONObject(taskInfoStr);
            } catch (JSONException e) {
            }
        }

        if (taskInfo != null) {
            taskId = taskInfo.optInt("taskId");
        }

        initViews();

        loadRecords(1);

    }


    /**
     * Binds all header views and buttons from taskInfo and installs the bottom-of-scroll paging
     * trigger. The adapter is created before the null check on taskInfo, so loadRecords always has
     * an adapter to notify.
     */
    private void initViews() {
        scroller = (NestedScrollView) findViewById(R.id.scroller);
        scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the child's height is no more than the scroll offset
                // plus the viewport height; for a 2000px child in an 800px viewport this fires at
                // scrollY 1200.
                if (scroller.getChildAt(0).getHeight() <= scrollY + scroller.getHeight()) {//已经到底部了
                    LogUtils.info(TAG, "已经到底部 mIsLoadFinish " + loadFinished);
                    if (loadFinished) {
                        return;
                    }
                    // Example: 20 records held gives page 20 / 10 + 1 = 3. Scroll events repeat
                    // while at the bottom, so the same page can be requested again before its
                    // reply arrives; the size check in loadRecords drops the extra replies.
                    int page = records.size() / 10 + 1; //已经加载了多少页，设置当前应该在等待的新的页数
                    loadRecords(page);
                }
            }
        });

        //初始化各种按钮
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.person_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the publisher's profile, keyed by the "publisher" field; it does nothing
                // without task JSON or with an empty publisher.
                if (taskInfo == null) {
                    return;
                }

                String userToken = taskInfo.optString("publisher");
                if (TextUtils.isEmpty(userToken)) {
                    return;
                }

                Intent it = new Intent(RedPackageDetailActivity.this, UgcUserInfoActivity.class);
                it.putExtra("userToken", userToken);
                startActivity(it);
            }
        });

        // Captured once here for the follow listener. When the publisher is the signed-in user,
        // the follow button is hidden and the report button is shown instead.
        final String userToken = taskInfo == null ? "" : taskInfo.optString("publisher");
        if (!TextUtils.isEmpty(userToken) && userToken.equals(CommonUtils.getUserToken())) {
            findViewById(R.id.person_concern).setVisibility(View.INVISIBLE);
            findViewById(R.id.report).setVisibility(View.VISIBLE);
            findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // reportform
                    Intent intent = new Intent(RedPackageDetailActivity.this, ReportFormActivity.class);
                    // The report screen receives both the task id and the whole task JSON as text.
                    intent.putExtra("taskId",taskId);
                    intent.putExtra("item",taskInfo.toString());
                    startActivity(intent);
                }
            });
        }

        findViewById(R.id.person_concern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(userToken);
            }
        });

        // The action button's label can be replaced by "btnText" below; tapping it runs shareTask,
        // which picks its behaviour from sceneKey.
        findViewById(R.id.task_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask();
            }
        });

        ImageView img = (ImageView) findViewById(R.id.head_pic);
        TextView title = (TextView) findViewById(R.id.title);
        TextView value = (TextView) findViewById(R.id.value);
        WebView contentWebView = (WebView) this.findViewById(R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false) ;


        // Without task JSON the header keeps its layout defaults, while the list and buttons above
        // are already wired.
        if(taskInfo == null){
            return;
        }

            String headPic = taskInfo.optString("headPic");
            String nickName = taskInfo.optString("nickName");
            double totalValue = taskInfo.optDouble("value");
            JSONObject album = taskInfo.optJSONObject("album");
            if (album != null) {
                int albumId = album.optInt("albumId");
                String albumName = album.optString("albumName");
                String albumCover = album.optString("albumCoverPic");

            }

            CommonUtils.loadCircleImage(this, img, headPic);
            title.setText(nickName + "的红包");

            // optDouble returns NaN for a missing key, so the has check shows "0" instead; a value
            // of 12.5 shows as "12.5".
            if (taskInfo.has("value")) {
                value.setText(totalValue + "");
            } else {
                value.setText("0");
            }

            //btn text
            String btnText = taskInfo.optString("btnText");
            if(!TextUtils.isEmpty(btnText)){
                TextView actionBtn = (TextView) findViewById(R.id.task_type);
                actionBtn.setText(btnText);
            }

            // Prefers "taskContent" and falls back to "taskDetail"; formatHtml stretches each
            // image to the WebView's width before loading.
            String contentStr = taskInfo.optString("taskContent");
            if(TextUtils.isEmpty(contentStr)){
                contentStr = taskInfo.optString("taskDetail");
            }
            String content = formatHtml(contentStr);
            contentWebView.loadDataWithBaseURL(null, content,
                    "text/html; charset=UTF-8", "UTF-8", null);
            contentWebView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Non-zero while the skip countdown runs; onBackPressed reads it to swallow the back key.
     */
    private int skipSeconds = 0;

    @Override
    public void onBackPressed() {
        if(skipSeconds > 0){
            return;
        }

        super.onBackPressed();
    }

    /**
     * Asks the server to make the signed-in user follow the given user token. Any successful
     * response shows the success toast without reading its content, and errors are only logged.
     */
    private void followUser(String user) {
        String addFollowURL = NetworkUtils.userUrl + "/user/follow/add";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("followUserToken", user);
        JSONObject requestObject = new JSONObject(params);
        org.valdara.ValdaraLogic.ValdaraObjectRequest req =
                new org.valdara.ValdaraLogic.ValdaraObjectRequest(Request.Method.POST, addFollowURL, requestObject.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                showFollowSuccess(response);
                            }

                            public void showFollowSuccess(JSONObject response) {
                                CommonUtils.showToast("成功关注", RedPackageDetailActivity.this);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.error(TAG, "error " + error.getMessage());
                    }
                });
        ValdaraApplication.getNetworkUtils().addRequest(req);
    }

    //格式化html
    public static String formatHtml(String content) {
        try {
            Document doc = Jsoup.parse(content);
            Elements elements = doc.getElementsByTag("img");

            if (elements != null) {
                for (Element element : elements) {
                    element.attr("width", "100%").attr("height", "auto");
                }
            }
            return doc.toString();
        } catch (Exception e) {
            return content;
        }
    }

    /**
     * Chooses between sharing a link and opening a web page from the task's sceneKey. The
     * invitation code comes from the current user and is empty when there is no user or code; a
     * user whose code is exactly the literal 000U gets neither a share nor a page.
     */
    private void shareTask(){

        if(taskInfo == null){
            return;
        }

        String detailsHtml = "";
        String imageUrl = "";
        String description = "";
        String title = "";
        String result = "";
        String shareUrl = "";
        String inviationCode = "";

        if(CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null){
            inviationCode = CommonUtils.getCurrentUser().getInvitationCode();
        }

        if("000U".equals(inviationCode) ){
            return;
        }

        String sceneKey = taskInfo.optString("sceneKey");
        // Title, image and content start from the task's own fields, and the album's fields
        // replace them when an album object is present. The local taskId holds "allocateId" and
        // hides the field of the same name.
        if ("Type_Forward_Album".equals(sceneKey)) {   //转发图册 Type_Forward_Album
            shareUrl = NetworkUtils.albumShareUrl;
            title = taskInfo.optString("taskName");
            imageUrl = taskInfo.optString("albumCoverPic");
            result = taskInfo.optString("taskContent");

            int taskId = taskInfo.optInt("allocateId");
            int albumId = 0;

            JSONObject album = taskInfo.optJSONObject("album");
            if (album != null) {
                albumId = album.optInt("albumId");

                title = album.optString("albumName");
                result = album.optString("albumDetails");
                imageUrl = album.optString("albumCoverPic");
            }

            detailsHtml = result;
            // Image tags are stripped and the HTML reduced to plain text, then cut to its first
            // 100 characters for the share description.
            description = Html.fromHtml(CommonUtils.removeImgTags(detailsHtml)).toString();
            if (description != null && description.length() > 100) {
                description = description.substring(0, 100);
            }
            // Example: albumId 7, code AB12 and allocateId 33 give the album share prefix followed
            // by "7&code=AB12&way=album&taskId=33". Without an album object the id part is 0.
            String url = shareUrl + albumId + "&code=" + inviationCode + "&way=album&taskId="+ taskId;
            CommonUtils.shareLink(this, title, imageUrl, description, url, new PlatformActionListener() {
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    LogUtils.info(TAG, "share onComplete");
                }

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    LogUtils.info(TAG, "share onCancel");
                }
            });
        } else if ("Type_Forward_App".equals(sceneKey)||"Type_Forward_Game".equals(sceneKey)) {    //转发小程序 Type_Forward_App / Type_Forward_Game
            // Same steps as the album branch, but title, image and content start empty and are
            // filled only from the album object; the link uses the application share prefix.
            shareUrl = NetworkUtils.applicationShareUrl;

            int taskId = taskInfo.optInt("allocateId");
            int albumId = 0;

            JSONObject album = taskInfo.optJSONObject("album");
            if (album != null) {
                albumId = album.optInt("albumId");

                title = album.optString("albumName");
                result = album.optString("albumDetails");
                imageUrl = album.optString("albumCoverPic");
            }

            detailsHtml = result;
            description = Html.fromHtml(CommonUtils.removeImgTags(detailsHtml)).toString();
            if (description != null && description.length() > 100) {
                description = description.substring(0, 100);
            }
            String url = shareUrl + albumId + "&code=" + inviationCode + "&way=album&taskId="+ taskId;
            CommonUtils.shareLink(this, title, imageUrl, description, url, new PlatformActionListener() {
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    LogUtils.info(TAG, "share onComplete");
                }

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    LogUtils.info(TAG, "share onCancel");
                }
            });
        } else if ("Type_Forward_Product".equals(sceneKey)) {    //转发商品 Type_Forward_Product
            // Same steps as the application branch, with the goods share prefix.
            shareUrl = NetworkUtils.goodShareUrl;

            int taskId = taskInfo.optInt("allocateId");
            int albumId = 0;

            JSONObject album = taskInfo.optJSONObject("album");
            if (album != null) {
                albumId = album.optInt("albumId");

                title = album.optString("albumName");
                result = album.optString("albumDetails");
                imageUrl = album.optString("albumCoverPic");
            }

            detailsHtml = result;
            description = Html.fromHtml(CommonUtils.removeImgTags(detailsHtml)).toString();
            if (description != null && description.length() > 100) {
                description = description.substring(0, 100);
            }
            String url = shareUrl + albumId + "&code=" + inviationCode + "&way=album&taskId="+ taskId;
            CommonUtils.shareLink(this, title, imageUrl, description, url, new PlatformActionListener() {
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    LogUtils.info(TAG, "share onComplete");
                }

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    LogUtils.info(TAG, "share onCancel");
                }
            });
        } else if("Type_View".equals(sceneKey)){
            // Opens the task's "webPage" in the in-app web view instead of sharing, passing the
            // task name as title, "TASK_VIEW" as type and "allocateId" as the task id.
            int taskId = taskInfo.optInt("allocateId");
            String url = taskInfo.optString("webPage");
            boolean isExternal = url.startsWith("http");
            title = taskInfo.optString("taskName");
            LogUtils.info(TAG,"Type_View data is " + taskInfo.toString());

            Intent intent = new Intent(RedPackageDetailActivity.this, AgentWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("type", "TASK_VIEW");
            intent.putExtra("taskId", taskId);
            startActivity(intent);

        } else {
            // 其他类型：以空的标题、图片和链接前缀分享
            int taskId = 0;
            // Both ids are 0 and the description is empty, so the link is just "0&code=" plus the
            // code plus "&way=album&taskId=0".
            int albumId = 0;

            detailsHtml = result;
            description = Html.fromHtml(CommonUtils.removeImgTags(detailsHtml)).toString();
            if (description != null && description.length() > 100) {
                description = description.substring(0, 100);
            }
            String url = shareUrl + albumId + "&code=" + inviationCode + "&way=album&taskId="+ taskId;
            CommonUtils.shareLink(this, title, imageUrl, description, url, new PlatformActionListener() {
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    LogUtils.info(TAG, "share onComplete");
                }

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    LogUtils.info(TAG, "share onCancel");
                }
            });
        }

    }

    /**
     * Requests one page of 10 collection records for the current taskId as plain JSON. A reply is
     * applied only when its page is the next one to append; it then updates the collectors header
     * and the unit text, appends the items and refreshes the list.
     */
    private void loadRecords(final int page){
        String getUrl = NetworkUtils.userUrl + "/user-task/task-collect-records";

        Map<String, Object> param = new HashMap<>();
        param.put("taskId",taskId);
        param.put("pageNum",page);
        param.put("pageSize",10);

        ValdaraApplication.getNetworkUtils().postJson(getUrl, new JSONObject(param), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG,"getRecord " + response);

                // Replies that wrap their content in "data" are unwrapped; a reply whose "data" is
                // not an object becomes null and is ignored.
                if (response.has("data")) {
                    response = response.optJSONObject("data");
                }

                if(response == null){
                    return;
                }

                // A reply for a page that is not the next one to append was already handled.
                if (records.size() != (page - 1) * 10) {
                    return;
                }

                String currencyDesc = response.optString("currencyDesc");
                int total = response.optInt("total");
                double totalValue = response.optDouble("totalValue");
                // Builds the header from the total collector count and total value followed by the
                // currency text, for example total 3 and totalValue 1.5 give "3人领取红包，共1.5" plus
                // the currency.
                String title = total + "人领取红包，共" + totalValue + currencyDesc;
                TextView collectTitle = (TextView) findViewById(R.id.collect_count);
                collectTitle.setText(title);

                TextView unit = (TextView) findViewById(R.id.unit);
                unit.setText(currencyDesc);

                JSONArray list = response.optJSONArray("list");
                // An empty page ends paging without touching the list; a page shorter than 10 is
                // still appended below but also ends paging.
                if (list == null || list.length() <= 0) {
                    loadFinished = true;
                    return;
                }

                if (list.length() < 10) {
                    loadFinished = true;
                }

                // Null entries in the list are skipped, and missing fields fall back to the opt
                // defaults: empty text, 0, or NaN for value.
                for (int i=0; i<list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        CollectRecord record = new CollectRecord();
                        record.headPic = item.optString("headPic");
                        record.nickName = item.optString("nickName");
                        record.createTime = item.optLong("createTimeStamp");
                        record.value = item.optDouble("value");
                        record.status = item.optInt("status");
                        record.userToken = item.optString("userToken");
                        record.currencyDesc = item.optString("currencyDesc");
                        records.add(record);
                    }
                }

                // Refreshes the whole list rather than only the newly appended range.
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
        super.onSaveInstanceState(outState);
    }

    // listRecycleViewAdapter
    public class MyAdapter extends RecyclerView.Adapter {


        /**
         * The cast holds because onCreateViewHolder only ever builds ItemViewHolder instances.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            bindItemHolder(viewHolder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        // 创建ItemViewHolder的方法
        public @NonNull
        ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so the RecyclerView adds the row itself
            // and the layout's parameters still apply.
            View itemView = LayoutInflater.from(RedPackageDetailActivity.this).inflate(R.layout.item_task_content_view, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * Fills one row from records at the given position, returning early for an out-of-range
         * position or a null entry.
         */
        public void bindItemHolder(@NonNull ItemViewHolder holder, int position) {
            if(position >= records.size()){
                return;
            }

            final CollectRecord record = records.get(position);
            if(record == null){
                return;
            }

            ImageView img = (ImageView) holder.itemView.findViewById(R.id.head_icon);
            CommonUtils.loadCircleImage(RedPackageDetailActivity.this, img, record.headPic);

            TextView nickName = (TextView) holder.itemView.findViewById(R.id.nick_name);
            nickName.setText(record.nickName);

            TextView value = (TextView) holder.itemView.findViewById(R.id.value_name);
            // Joins the number and the currency text with nothing between them, so 0.5 with
            // currency text "X" shows "0.5X".
            value.setText(record.value + record.currencyDesc);

            TextView time = (TextView) holder.itemView.findViewById(R.id.time);
            // Formats the epoch milliseconds as month.day hour:minute in the device's default time
            // zone; a missing timestamp becomes 0 and shows the epoch's date.
            SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm");
            time.setText(format.format(record.createTime));

            TextView status = (TextView) holder.itemView.findViewById(R.id.status);
            if(record.status == 1){
                status.setText("已完成");
            } else{
                status.setText("未完成");
            }

            // Tapping a row opens the collector's profile by that record's user token.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(RedPackageDetailActivity.this, UgcUserInfoActivity.class);
                    it.putExtra("userToken", record.userToken);
                    startActivity(it);
                }
            });
        }

        @Override
        public int getItemCount() {

            return records!=null? records.size(): 0;
        }

        // 自定义ViewHolder
        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the same view that the superclass's own itemView field holds; bindItemHolder
             * finds the row's child views through it.
             */
            View itemView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
            }
        }
    }

}
