/*
 * Shows one product review, looked up by the comment id in the launching intent, along with its
 * rating, pictures or videos, any follow-up review, the reviewed product and a two-level thread of
 * replies. getData posts that id and fills every section from the response, hiding the product and
 * reply sections when the server leaves them out. Likes, replies and reports are sent back to the
 * server. A like on the top comment updates the header in place, while a like on a reply or a new
 * reply calls getData again so the page is rebuilt from fresh data. The product fields that
 * getData saves are what addToCart later sends.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;
import cn.kevin.floatingeditor.EditorCallback;
import cn.kevin.floatingeditor.EditorHolder;
import cn.kevin.floatingeditor.FloatEditorActivity;

import com.bumptech.glide.Glide;

import io.techery.properratingbar.ProperRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CustomExpandableListView;

/**
 * The top comment's id and like state live in fields shared by the header click handlers, while
 * each reply row captures its own ids and like state when it is bound.
 */
public class GoodsCommentDetailActivity extends Activity {

    private String TAG="GoodsCommentDetailActivity";

    private CustomExpandableListView expandableListView;
    /**
     * Id of the top-level comment, read from the "commentId" extra in init. It stays 0 if the
     * extra is missing, and it is what the header's report, like and reply actions send.
     */
    private int commentId=0;
    private TextView likeCountView;
    private View likeStatusView;
    /**
     * Like state of the top comment as sent by the server. updateLike shows the selected icon only
     * for 1, while handleLike sends a like for 0 and an unlike for any other value.
     */
    private int likeStatus;
    /**
     * These three values are copied from productInfo in getData and sent by addToCart. The
     * add-to-cart click listener is attached only in that same branch, so they are set before
     * addToCart can run.
     */
    private String productCode;
    private String productColor;
    private String productConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment_detail);

        init();
    }

    /**
     * Wires the title bar, report, like and reply controls, then reads the comment id and starts
     * the detail request for it.
     */
    private void init(){

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView=(TextView)findViewById(R.id.top_menu_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("评价详情");

        // The listener reads the commentId field at click time, not when it is attached, so it
        // sees the id assigned a few lines below.
        findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GoodsCommentDetailActivity.this,GoodsCommentReportActivity.class);
                intent.putExtra("commentId",commentId);
                startActivity(intent);
            }
        });

        expandableListView=(CustomExpandableListView)findViewById(R.id.expandableListView);

        // Defaults to 0 when the extra is absent. getData still posts 0 as the id, but the like
        // requests drop a commentId of 0 from their body.
        commentId=getIntent().getIntExtra("commentId",0);

        //获取顶层 comment 的详情
        getData(commentId);


        findViewById(R.id.goodrate_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLike();
            }
        });


        // This button and the bottom bar both go through replyComment, which replies to the top
        // comment with no target reply.
        findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyComment();
            }
        });

        findViewById(R.id.comment_bottom_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyComment();
            }
        });



        // These two header views are only read by updateLike, which runs from the detail callback
        // and the top-comment like callbacks.
        likeStatusView=findViewById(R.id.like_status);
        likeCountView=(TextView)findViewById(R.id.like_count);
    }


    /**
     * Opens the floating editor and, on submit, posts the text as a reply to the top comment.
     * Passing 0 as the target reply makes commitReply leave targetReplyId out of the body. Attach
     * and cancel need no handling here.
     */
    private void replyComment(){

        FloatEditorActivity.openEditor(this, new EditorCallback() {
            @Override
            public void onSubmit(String content) {
                commitReply(content,commentId,0);
            }

            @Override
            public void onAttached(ViewGroup viewGroup) {

            }

            @Override
            public void onCancel() {

            }
        },new EditorHolder(R.layout.fast_reply_floating_layout,R.id.tv_cancel,R.id.tv_submit,R.id.et_content));
    }


    /**
     * Adds one unit of the reviewed product to the cart, using the productCode, productColor and
     * productConfig values saved by getData, through the encrypted post variant.
     */
    private void addToCart(){


        String url = NetworkUtils.valdaraUrl+"/wallet/shopping/cart/add";


        Map<String,Object> map=new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("productCode", productCode);
        map.put("productColor", productColor);
        map.put("productConfig", productConfig);
        map.put("productNumber", 1);
        

        JSONObject object=new JSONObject(map);

        // The callback does not inspect the response. On any response it shows the toast and posts
        // the Integer 15 on the default EventBus for whatever subscribers listen for it.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CommonUtils.showToast("成功加入购物车",GoodsCommentDetailActivity.this);
                EventBus.getDefault().post(15);

            }
        });

    }



    //获取顶层 comment 的详情
    private void getData(final int commentId){

        // Posts the user token and comment id to the detail endpoint, then fills the page from
        // response.data, which holds three optional parts: productCommentInfo, productInfo and
        // productCommentReplyInfo. The final parameter shadows the field, so refetches triggered
        // from reply rows use the id those rows carry.
        String url = NetworkUtils.storeUrl+"/store/app/comment/detail";


        Map<String,Object> map=new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("commentId", commentId);
        

        JSONObject object=new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                JSONObject data=response.optJSONObject("data");

                // With no data object nothing on the page changes, so whatever an earlier fill
                // showed stays visible.
                if(data==null){
                    return;
                }

                JSONObject productCommentInfo=data.optJSONObject("productCommentInfo");
                JSONObject productInfo=data.optJSONObject("productInfo");
                JSONObject productCommentReplyInfo=data.optJSONObject("productCommentReplyInfo");


                // The header has no else branch. When productCommentInfo is absent, the header
                // views keep what they showed before.
                if(productCommentInfo!=null){

                    JSONObject userInfo=productCommentInfo.optJSONObject("userInfo");
                    if(userInfo!=null){

                        String headPic=userInfo.optString("headerPic");
                        String nickName=userInfo.optString("nickName");
                        String telephone=userInfo.optString("telephone");
                        int vertify=userInfo.optInt("vertify");
                        int memberStatus=userInfo.optInt("memberStatus");


                        ImageView headView=(ImageView)findViewById(R.id.head_pic);
                        CommonUtils.loadCircleImage(GoodsCommentDetailActivity.this, headView, headPic);


                        TextView nameView=(TextView)findViewById(R.id.name);
                        // Falls back to the telephone when the nickname is empty. optString
                        // returns an empty string for a missing key, so a user with neither field
                        // shows a blank name.
                        nameView.setText(TextUtils.isEmpty(nickName)?telephone:nickName);
                    }

                    ProperRatingBar rateBar=(ProperRatingBar)findViewById(R.id.rate_bar);
                    // optInt returns 0 when "star" is missing or not numeric, so the bar then
                    // shows no stars.
                    int rate=productCommentInfo.optInt("star");
                    rateBar.setRating(rate);


                    long createTimestamp=productCommentInfo.optLong("createTimestamp");
                    // likeStatus is stored in the field before updateLike reads it, so both the
                    // icon and the next handleLike choice follow the server's value.
                    likeStatus=productCommentInfo.optInt("likeStatus");
                    int likeCount=productCommentInfo.optInt("likeCount");

                    updateLike(likeCount);

                    TextView createTimeView=(TextView)findViewById(R.id.create_time);
                    createTimeView.setText(CommonUtils.formatDateMinute(createTimestamp));


                    String content= productCommentInfo.optString("content");
                    // An empty content string leaves the content view's existing text in place
                    // instead of clearing it.
                    if(!TextUtils.isEmpty(content)){
                        TextView contentView=(TextView)findViewById(R.id.content);
                        contentView.setText(content);
                    }


                    TextView productModelView=(TextView)findViewById(R.id.product_model);
                    productModelView.setText(productCommentInfo.optString("productModel"));

                    RecyclerView pictureListView=(RecyclerView)findViewById(R.id.pic_listview);

                    JSONArray commentPicList=productCommentInfo.optJSONArray("commentPictureList");

                    // Without a commentPictureList the list keeps any adapter it had before.
                    // Nested scrolling is turned off so the list does not run its own nested
                    // scroll inside the page.
                    if(commentPicList!=null){
                        pictureListView.setLayoutManager(new LinearLayoutManager(GoodsCommentDetailActivity.this,LinearLayoutManager.VERTICAL,false));
                        PicAdapter adapter=new PicAdapter(commentPicList);
                        pictureListView.setAdapter(adapter);
                        pictureListView.setNestedScrollingEnabled(false);
                    }


                    JSONObject productAppendComment=productCommentInfo.optJSONObject("productAppendComment");

                    // The follow-up block appears only when the server sends productAppendComment.
                    // For example, diffDays 3 yields "用户3天后追评", and a missing diffDays shows 0.
                    if(productAppendComment!=null){
                        findViewById(R.id.more_comment_ly).setVisibility(View.VISIBLE);

                        TextView daysCommentView=(TextView)findViewById(R.id.days_comment);

                        int diffDays=productAppendComment.optInt("diffDays");
                        JSONArray pictureList=productAppendComment.optJSONArray("commentPictureList");
                        String contentStr= productAppendComment.optString("content");

                        daysCommentView.setText("用户"+diffDays+"天后追评");


                        if(!TextUtils.isEmpty(contentStr)){
                            TextView contentView=(TextView)findViewById(R.id.content_more);
                            contentView.setText(contentStr);
                        }

                        RecyclerView pictureListViewMore=(RecyclerView)findViewById(R.id.pic_listview_more);

                        if(pictureList!=null){
                            pictureListViewMore.setLayoutManager(new LinearLayoutManager(GoodsCommentDetailActivity.this,LinearLayoutManager.VERTICAL,false));
                            PicAdapter adapter=new PicAdapter(pictureList);
                            pictureListViewMore.setAdapter(adapter);
                            pictureListViewMore.setNestedScrollingEnabled(false);
                        }

                    }else{
                        findViewById(R.id.more_comment_ly).setVisibility(View.GONE);
                    }
                }

                // appId is captured as final for the click handler, which opens
                // GoodsDetailActivity with it as the "id" extra.
                if(productInfo!=null){
                    findViewById(R.id.product_ly).setVisibility(View.VISIBLE);

                    String appName=productInfo.optString("appName");
                    String logo=productInfo.optString("appLogo");
                    final int appId=productInfo.optInt("appId");
                    productCode=productInfo.optString("productCode");
                    productColor=productInfo.optString("productColor");
                    productConfig=productInfo.optString("productConfig");


                    ImageView logoView=(ImageView)findViewById(R.id.product_logo);
                    CommonUtils.loadImage(GoodsCommentDetailActivity.this,logoView, logo, R.drawable.icon_product_default);
                    TextView appNameView=(TextView)findViewById(R.id.product_name);
                    appNameView.setText(appName);

                    // The cart button gets its listener only here, so before a response that
                    // contains productInfo, tapping it does nothing.
                    findViewById(R.id.add_cart).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToCart();
                        }
                    });

                    findViewById(R.id.product_ly).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(GoodsCommentDetailActivity.this,GoodsDetailActivity.class);
                            intent.putExtra("id",appId);
                            startActivity(intent);
                        }
                    });
                }else{
                    findViewById(R.id.product_ly).setVisibility(View.GONE);
                }

                // Replies come in as a list of top-level replies, each with its own nested reply
                // list. The header count is shown with a fixed suffix, so 12 becomes "12条评论".
                if(productCommentReplyInfo!=null){
                    findViewById(R.id.comment_ly).setVisibility(View.VISIBLE);

                    int commentCount=productCommentReplyInfo.optInt("commentCount");
                    JSONArray replyList=productCommentReplyInfo.optJSONArray("productCommentReplyList");


                    TextView commentCountView=(TextView)findViewById(R.id.comment_count);
                    commentCountView.setText(commentCount+"条评论");


                    // A null indicator removes the default expand arrow, because every group is
                    // expanded below and is never meant to be toggled.
                    expandableListView.setGroupIndicator(null);
                    expandableListView.setAdapter(new MyExpandableListViewAdapter(replyList));
                    // The bound is read once before the loop, so expanding groups inside the loop
                    // does not change how many times it runs. A new adapter is set on every fetch,
                    // so the expansion is redone each time.
                    int groupCount = expandableListView.getCount();
                    for (int i=0; i < groupCount; i++)
                    {
                        expandableListView.expandGroup(i);
                    }

                }else{
                    findViewById(R.id.comment_ly).setVisibility(View.GONE);
                }


            }


        });


    }


    /**
     * Chooses the icon from the likeStatus field and shows the count passed in. For example,
     * status 1 and count 5 show the selected icon and "5".
     */
    private void updateLike(int likeCount){

        if(likeStatus==1){
            likeStatusView.setBackground(getDrawable(R.mipmap.comment_good_rate_select));
        }else{
            likeStatusView.setBackground(getDrawable(R.mipmap.comment_goodrate));
        }

        likeCountView.setText(""+likeCount);

    }


    /**
     * Uses replyId 0, which both request builders drop, so the server receives only the top
     * comment's id.
     */
    private void handleLike(){

        if(likeStatus==0){
            //开始点赞
            startCommentLike(commentId,0);
        }else{
            //取消点赞
            cancelCommentLike(commentId,0);
        }



    }


    /**
     * Builds a body with only the ids that are positive, plus the user token. For a top-comment
     * like the response's "data" is read as the new count, so a count of 4 that the server raises
     * to 5 shows 5 with the selected icon.
     */
    private void startCommentLike(final int commentId, final int replyId){

        String url = NetworkUtils.storeUrl+"/store/app/comment/like";


        Map<String,Object> map=new HashMap<>();
        if(commentId>0){
            map.put("commentId", commentId);
        }
        if(replyId>0){
            map.put("replyId", replyId);
        }

        map.put("userToken", CommonUtils.getUserToken());

        JSONObject object=new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // optInt returns 0 if "data" is missing or not numeric, so a top-comment like
                // would then show a count of 0.
                int likeCount=response.optInt("data");
                //回复的点赞，重新获取一次comment信息
                if(replyId>0){
                    // Reply rows capture likeStatus when they are bound, so only the fresh adapter
                    // built by getData changes what their next tap sends.
                    getData(commentId);
                    return;
                }

                likeStatus=1;
                updateLike(likeCount);
            }


        });


    }

    /**
     * Mirrors startCommentLike against the cancel endpoint. For the top comment it resets
     * likeStatus to 0 and shows the count the server returns.
     */
    private void cancelCommentLike(final int commentId, final int replyId){

        String url = NetworkUtils.storeUrl+"/store/app/comment/cancel/like";


        Map<String,Object> map=new HashMap<>();
        if(commentId>0){
            map.put("commentId", commentId);
        }
        if(replyId>0) {
            map.put("replyId", replyId);
        }
        map.put("userToken", CommonUtils.getUserToken());

        JSONObject object=new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                int likeCount=response.optInt("data");

                //回复的点赞，重新获取一次comment信息
                if(replyId>0){
                    getData(commentId);
                    return;
                }

                likeStatus=0;
                updateLike(likeCount);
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
     * Opens the same editor as replyComment, but on submit it sends the reply against a specific
     * reply row. That row's id becomes targetReplyId.
     */
    private void showReplyDialog(final int commentId, final int targetReplyId){

        FloatEditorActivity.openEditor(this, new EditorCallback() {
            @Override
            public void onSubmit(String content) {
                commitReply(content,commentId,targetReplyId);
            }

            @Override
            public void onAttached(ViewGroup viewGroup) {

            }

            @Override
            public void onCancel() {

            }
        },new EditorHolder(R.layout.fast_reply_floating_layout,R.id.tv_cancel,R.id.tv_submit,R.id.et_content));

    }


    /**
     * Includes commentId and targetReplyId only when they are positive, and always includes the
     * content. Once the server responds, the page is reloaded for the commentId passed in.
     */
    private void commitReply(String content,final int commentId, int targetReplyId){

        String url = NetworkUtils.storeUrl+"/store/app/comment/reply";

        Map<String,Object> map=new HashMap<>();

        map.put("userToken", CommonUtils.getUserToken());
        if(commentId>0){
            map.put("commentId", commentId);
        }
        map.put("content", content);
        if(targetReplyId>0){
            map.put("targetReplyId", targetReplyId);
        }


        JSONObject object=new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, object, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                //响应返回之后，还需要重新获取一次数据
                CommonUtils.showToast("评论成功",GoodsCommentDetailActivity.this);
                getData(commentId);
            }
        });
    }



    // 评论中的图片和视频列表
    public class PicAdapter extends RecyclerView.Adapter<PicAdapter.MyViewHolder> {

        /**
         * JSON array of media URL strings, one row per element. It may be null, in which case the
         * list is empty.
         */
        JSONArray mData;

        public PicAdapter(JSONArray data){
            mData=data;
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflates with the activity as context. attachToRoot is false because the
            // RecyclerView attaches the row itself.
            LayoutInflater inflater=LayoutInflater.from(GoodsCommentDetailActivity.this);
            View itemview = inflater.inflate(R.layout.item_image_video_view, viewGroup, false);
            return new MyViewHolder(itemview);

        }


        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

            // Guards against a null array and positions past its end, so a stale position draws
            // nothing.
            if(mData==null||position>=mData.length()){
                return;
            }

            // optString returns an empty string rather than null for a missing or null element, so
            // such entries fall through to the image branch.
            String src=mData.optString(position);


            // Only a URL ending in lowercase "mp4" is treated as video: ".../a.mp4" shows the
            // player, while ".../a.MP4" or ".../a.jpg" shows the image. Both branches set the
            // visibility of both views because rows are recycled between the two kinds.
            if(src!=null&&src.endsWith("mp4")){
                myViewHolder.container.findViewById(R.id.player_container).setVisibility(View.VISIBLE);
                myViewHolder.container.findViewById(R.id.image).setVisibility(View.GONE);

                JzvdStd jzvdStd = (JzvdStd) myViewHolder.container.findViewById(R.id.videoplayer);

                if(jzvdStd!=null){
                    // The thumbnail is loaded by Glide from the same video URL, with the default
                    // product drawable set as its background underneath.
                    jzvdStd.setUp(src, "", 0);
                    jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    jzvdStd.thumbImageView.setBackgroundResource(R.drawable.icon_product_default);
                    Glide.with(GoodsCommentDetailActivity.this).load(src).into(jzvdStd.thumbImageView);
                }



            }else{
                myViewHolder.container.findViewById(R.id.player_container).setVisibility(View.GONE);
                ImageView imageView=(ImageView)myViewHolder.container.findViewById(R.id.image);
                imageView.setVisibility(View.VISIBLE);

                CommonUtils.loadImage(GoodsCommentDetailActivity.this,imageView,src,R.drawable.icon_product_default);
            }



        }



        @Override
        public int getItemCount() {
            return mData!=null?mData.length():0;
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * The row's root view. The player and image views are looked up from it on every bind.
             */
            View container;

            public MyViewHolder(View itemView) {
                super(itemView);

                container=itemView;
            }
        }
    }


    /**
     * Adapts the reply list from getData into two levels. Groups are the top-level replies, and
     * each group's children come from that reply's own "productCommentReplyList".
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter
    {


        JSONArray mData=null;

        /*新建构造函数传递原始数据*/
        public MyExpandableListViewAdapter(JSONArray data)
        {
            super();
            this.mData=data;
        }


        /*获取显示的章节数*/
        @Override
        public int getGroupCount()
        {
            // A null reply list yields no groups, and getChildrenCount then never reads mData.
            if(mData==null){
                return 0;
            }
            return mData.length();
        }

        /*获取某章节下的项目总数*/
        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Each missing piece gives 0 children: a null list, an out-of-range group, a
            // non-object entry, or an entry without a nested list.
            if(mData==null){
                return 0;
            }

            if(groupPosition>=mData.length()){
                return 0;
            }

            JSONObject object=mData.optJSONObject(groupPosition);

            if(object==null){
                return 0;
            }

            JSONArray children=object.optJSONArray("productCommentReplyList");

            if(children==null){
                return 0;
            }

            return children.length();
        }

        /*获取父类数据*/
        @Override
        public Object getGroup(int groupPosition)
        {

            return mData.optJSONObject(groupPosition);
        }

        /*获取子项数据*/
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            JSONObject object=mData.optJSONObject(groupPosition);

            if(object==null){
                return 0;
            }

            JSONArray children=object.optJSONArray("productCommentReplyList");

            if(children==null){
                return 0;
            }

            return children.optJSONObject(childPosition);
        }

        /*获取章节ID*/
        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        /*获取项目ID*/
        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }


        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        /*设置组项目布局，和ListView一样，记得加载布局*/
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {

            // Inflates a new group row only when nothing is recycled. Otherwise the texts, icon
            // and listeners below are set again on the reused view.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_comment_reply_parent_view, null);

            }


            ImageView headIcon=(ImageView)convertView.findViewById(R.id.head_icon);
            TextView name=(TextView)convertView.findViewById(R.id.name);
            TextView time=(TextView)convertView.findViewById(R.id.time);
            TextView likeCount=(TextView)convertView.findViewById(R.id.like_count);
            View report=convertView.findViewById(R.id.report);
            TextView content=(TextView)convertView.findViewById(R.id.content);


            JSONObject object=mData.optJSONObject(groupPosition);

            View likeStatusView=convertView.findViewById(R.id.like_status);

            JSONObject userInfo=object.optJSONObject("userInfo");
            long createTimestamp=object.optLong("createTimestamp");
            int likeCountValue=object.optInt("likeCount");
            // The like state is captured as final for this row's listener. Taps do not change it,
            // and the row only reflects a new state after getData rebuilds the adapter.
            final int likeStatus=object.optInt("likeStatus");

            final String contentStr=object.optString("content");
            // The reply's own "id" and its "commentId" field drive this row's like, report and
            // reply actions, in place of the activity's commentId field.
            final int replyId=object.optInt("id");
            final int commentId=object.optInt("commentId");


            if(userInfo!=null){
                String picStr=userInfo.optString("headerPic");
                CommonUtils.loadCircleImage(GoodsCommentDetailActivity.this, headIcon, picStr);


                String nickName=userInfo.optString("nickName");
                String telephone=userInfo.optString("telephone");

                name.setText(TextUtils.isEmpty(nickName)?telephone:nickName);
            }

            time.setText(CommonUtils.formatDateMinute(createTimestamp));

            likeCount.setText(""+likeCountValue);

            content.setText(contentStr);

            if(likeStatus==1){
                likeStatusView.setBackground(getDrawable(R.mipmap.comment_good_rate_select));
            }else{
                likeStatusView.setBackground(getDrawable(R.mipmap.comment_goodrate));
            }


            // Like and unlike both pass a positive replyId, so either response leads to a full
            // getData reload instead of a local update.
            convertView.findViewById(R.id.like_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(likeStatus==0){
                        //开始点赞
                        startCommentLike(commentId,replyId);
                    }else{
                        //取消点赞
                        cancelCommentLike(commentId,replyId);
                    }
                }
            });

            // Sends both ids so the report screen can tell a reply report from one about the top
            // comment, which only passes commentId.
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsCommentDetailActivity.this, GoodsCommentReportActivity.class);
                    intent.putExtra("commentId", commentId);
                    intent.putExtra("replyId", replyId);
                    startActivity(intent);
                }
            });

            // Tapping the row body opens the editor aimed at this reply, so the new reply is sent
            // with targetReplyId set to this row's id.
            convertView.findViewById(R.id.ly_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReplyDialog(commentId,replyId);
                }
            });

            return convertView;
        }

        /*设置子项目布局*/
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                // Child rows use their own layout and are reused the same way as group rows.
                convertView = getLayoutInflater().inflate(R.layout.item_comment_reply_child_view, null);
            }


            //获取一对一回复
            JSONObject object=mData.optJSONObject(groupPosition);
            // The child list is read again from the group entry. If it or the child entry is
            // missing, the row is returned without filling any of its views.
            JSONArray commentReplyList=object.optJSONArray("productCommentReplyList");

            if(commentReplyList==null){
                return convertView;
            }

            final JSONObject dataObject=commentReplyList.optJSONObject(childPosition);
            if(dataObject==null){
                return convertView;
            }

            JSONObject userInfo=dataObject.optJSONObject("userInfo");

            final int replyId=dataObject.optInt("id");
            final int commentId=dataObject.optInt("commentId");
            final String contentStr=dataObject.optString("content");
            // A missing targetUserName gives an empty string, leaving the prefix with a blank
            // name.
            final String targetUserName=dataObject.optString("targetUserName");

            if(userInfo!=null){
                String headerPic=userInfo.optString("headerPic");
                String nickName=userInfo.optString("nickName");
                String telephone=userInfo.optString("telephone");

                ImageView headIcon=(ImageView)convertView.findViewById(R.id.head_icon);
                CommonUtils.loadCircleImage(GoodsCommentDetailActivity.this, headIcon, headerPic);


                String name=TextUtils.isEmpty(nickName)?telephone:nickName;

                TextView nameView=(TextView)convertView.findViewById(R.id.name);
                nameView.setText(name);
            }


            TextView contentView=(TextView)convertView.findViewById(R.id.content);
            // Combines a fixed prefix, the target's name and the text, so target "A" and content
            // "hi" become "回复 A: hi".
            contentView.setText("回复 "+targetUserName+": "+contentStr);


            convertView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsCommentDetailActivity.this, GoodsCommentReportActivity.class);
                    intent.putExtra("commentId", commentId);
                    intent.putExtra("replyId", replyId);
                    startActivity(intent);
                }
            });


            TextView likeCountView=(TextView)convertView.findViewById(R.id.like_count);
            int likeCount=dataObject.optInt("likeCount");
            likeCountView.setText(""+likeCount);

            final int likeStatus=dataObject.optInt("likeStatus");

            View likeStatusView=convertView.findViewById(R.id.like_status);
            if(likeStatus==1){
                likeStatusView.setBackground(getDrawable(R.mipmap.comment_good_rate_select));
            }else{
                likeStatusView.setBackground(getDrawable(R.mipmap.comment_goodrate));
            }

            // Works like the group row's like handler: either branch sends this child's ids, and
            // the response triggers a reload.
            convertView.findViewById(R.id.like_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(likeStatus==0){
                        //开始点赞
                        startCommentLike(commentId,replyId);
                    }else{
                        //取消点赞
                        cancelCommentLike(commentId,replyId);
                    }
                }
            });

            convertView.findViewById(R.id.ly_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReplyDialog(commentId,replyId);
                }
            });




            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }





}
