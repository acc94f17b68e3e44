/*
 * Shows one product comment by inflating a comment item layout into itself and filling it from a
 * JSON comment object. setData fills the fields every mode shows: user, stars, text, product model
 * and a horizontal picture/video strip. It also routes clicks, either to the comment detail screen
 * or to an EventBus post. setListData calls setData and then adds the list-mode parts: time, a
 * second rating bar, an appended comment, a like toggle and a reply editor. Like state sits in two
 * static maps keyed by comment id and shared by every instance. The like requests write those maps
 * and then redraw through refreshLikeState.
 */
package org.valdara.ValdaraWidget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JzvdStd;
import cn.kevin.floatingeditor.EditorCallback;
import cn.kevin.floatingeditor.EditorHolder;
import cn.kevin.floatingeditor.FloatEditorActivity;

import com.bumptech.glide.Glide;

import io.techery.properratingbar.ProperRatingBar;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsCommentDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class CommentView  extends RelativeLayout {
    private String logTag = "CommentView" ;
    private View rootView = null;
    /**
     * Set to true by setListData and never set back to false here. Click handlers read it when the
     * click happens: true opens GoodsCommentDetailActivity, false posts 17 on the EventBus.
     */
    private boolean isAllList = false;
    /**
     * Set by both setData and setListData. The reply request and the picture-strip item clicks
     * read its value at the moment they run, not the value from when they were created.
     */
    private int commentId ;
    /**
     * Static, so one map serves every CommentView in the process. Values are like statuses: 1
     * draws the selected icon and any other value draws the unselected one.
     */
    private static HashMap<Integer,Integer> likeStatusMap = new HashMap<>();
    /**
     * Cached like counts per comment id. After the first bind, the cache wins over the JSON for
     * that id.
     */
    private static HashMap<Integer,Integer> likeCountMap = new HashMap<>();
    public CommentView(Context context) {
        super(context);
        initView(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    private void initView(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.item_comment_view,this);
    }

    /**
     * 切换底部分割线显示模式
     * @param visible
     */
    public void setBottomLineVisible(int visible){
        rootView.findViewById(R.id.bottom_line).setVisibility(visible);
    }

    public void setListData(JSONObject object){
        if (object == null ){
            return  ;
        }
        // List mode: outer clicks open the detail screen instead of posting on the EventBus.
        this.isAllList = true;

        LogUtils.error(logTag,"setListData "+object);
        // setData also sets commentId and the first rating bar. That bar is hidden a few lines
        // below, and rate_bar_next shows the stars in its place.
        setData(object);

        int likeCount = object.optInt("likeCount");
        int likeStatus = object.optInt("likeStatus");
        this.commentId = object.optInt("id");
        rootView.findViewById(R.id.star_time).setVisibility(View.VISIBLE);
        long createTime = object.optLong("createTimestamp");
        int ratingBarValue = object.optInt("star");
        ProperRatingBar starRate = rootView.findViewById(R.id.rate_bar_next);
        starRate.setRating(ratingBarValue);
        ((TextView)rootView.findViewById(R.id.create_time)).setText(CommonUtils.formatDateMinute(createTime));
        rootView.findViewById(R.id.rate_bar).setVisibility(View.GONE);

        // Only the first bind of an id takes the server values. For example, id 42 first arrives
        // with likeCount 3, and a like response then stores 4. A later bind with the same stale
        // JSON still shows 4 and a liked icon.
        if(!likeStatusMap.containsKey(commentId)) {
            likeStatusMap.put(commentId,likeStatus);
        } else {
            likeStatus = likeStatusMap.get(commentId);
        }
        if(!likeCountMap.containsKey(commentId)) {
            likeCountMap.put(commentId,likeCount);
        } else {
            likeCount = likeCountMap.get(commentId);
        }

        // Optional appended review. Its text and its picture list are each shown only when present
        // and non-empty.
        JSONObject productAppendComment = object.optJSONObject("productAppendComment");
        if(productAppendComment!=null){
            findViewById(R.id.append_comment_ly).setVisibility(View.VISIBLE);
            int diffDays = productAppendComment.optInt("diffDays");
            String content = productAppendComment.optString("content");
            JSONArray commentPictureList = productAppendComment.optJSONArray("commentPictureList");
            ((TextView)rootView.findViewById(R.id.day_add_comment)).setText("用户"+diffDays+"天后追评");
            if(!TextUtils.isEmpty(content)){
                TextView more = (TextView)rootView.findViewById(R.id.content_more) ;
                more.setVisibility(View.VISIBLE);
                more.setText(content);
            } else {
                rootView.findViewById(R.id.content_more).setVisibility(GONE);
            }
            if(commentPictureList !=null && commentPictureList.length() >0) {
                RecyclerView mediaList = rootView.findViewById(R.id.media_list_append);
                mediaList.setVisibility(VISIBLE);
                mediaList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                mediaList.setAdapter(new MyAdapter(commentPictureList));
                mediaList.setNestedScrollingEnabled(false);
            } else {
                rootView.findViewById(R.id.media_list_append).setVisibility(GONE);
            }
        } else {
            findViewById(R.id.append_comment_ly).setVisibility(View.GONE);
        }


        rootView.findViewById(R.id.comment_ly).setVisibility(VISIBLE);
        rootView.findViewById(R.id.goodrate_ly).setVisibility(VISIBLE);

        rootView.findViewById(R.id.goodrate_ly).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClick();
            }
        });
        // Both maps now hold an entry for commentId, so refreshLikeState always draws here.
        refreshLikeState();

        // Tapping the comment area opens the floating editor with the fast-reply layout. Only a
        // submit sends anything, through submitReply; attach and cancel do nothing.
        rootView.findViewById(R.id.comment_ly).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorCallback listener = new EditorCallback(){

                    @Override
                    public void onSubmit(String s) {
                        submitReply(s);
                    }

                    @Override
                    public void onAttached(ViewGroup dialogView) {

                    }

                    @Override
                    public void onCancel() {

                    }
                };
                EditorHolder editorHolder = new EditorHolder(R.layout.fast_reply_floating_layout,R.id.tv_cancel, R.id.tv_submit,R.id.et_content);
                FloatEditorActivity.openEditor(getContext(),listener,editorHolder);
            }
        });
    }

    /**
     * Posts userToken, commentId and the typed text as JSON. A response only shows a toast:
     * nothing on screen is refreshed and no error path is handled here.
     */
    private void submitReply(String content){
        String url = NetworkUtils.BASE_URL+"/store/app/comment/reply";
        HashMap<String,Object> params = new HashMap<>();
        params.put("userToken",CommonUtils.getUserToken());
        params.put("commentId",commentId);
        params.put("content",content);
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                CommonUtils.showToast("评论成功",getContext());
            }
        });
    }
    /**
     * Draws the count and the icon for the view's current commentId. It returns without drawing
     * when the id was never cached, as happens after setData alone.
     */
    private void refreshLikeState(){
        if(!likeStatusMap.containsKey(commentId)) {
            return ;
        }
        int likeCount = likeCountMap.get(commentId);
        int likeStatus = likeStatusMap.get(commentId);
        ((TextView)rootView.findViewById(R.id.like_count)).setText(""+likeCount);
        View likeView = rootView.findViewById(R.id.like_status);
        if(likeStatus  == 1 ){
            likeView.setBackground(this.getContext().getDrawable(R.mipmap.comment_good_rate_select));
        } else{
            likeView.setBackground(this.getContext().getDrawable(R.mipmap.comment_goodrate));
        }
    }
    /**
     * Chooses the request from cached status: 0 sends a like and any other value sends a cancel.
     * The maps change only when the response arrives, so a second tap before then sends the same
     * request again.
     */
    private void onLikeClick(){
        if(!likeStatusMap.containsKey(commentId)) {
            return ;
        }
        if(likeStatusMap.get(Integer.valueOf(commentId)) ==0 ){
            likeComment();
        } else {
            cancelLike();
        }
    }
    /**
     * 点赞评论
     */
    private void likeComment(){
        String url = NetworkUtils.BASE_URL+"/store/app/comment/like";
        final int requestId = commentId;
        HashMap<String,Object> params = new HashMap<>();
        params.put("commentId",commentId);
        params.put("userToken",CommonUtils.getUserToken());

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.error(logTag,"startCommentLike");
                // The server's "data" field carries the new like count (0 if missing). The id
                // used is the one held when the request was sent.
                int likeCount = json.optInt("data");
                likeCountMap.put(requestId,likeCount);
                // The status is forced to 1 whatever the response holds. The redraw that follows
                // shows whichever comment this view holds by then.
                likeStatusMap.put(requestId,1);
                refreshLikeState();
            }
        });

    }


    /**
     * 取消点赞
     */
    private void cancelLike(){
        String url = NetworkUtils.BASE_URL+"/store/app/comment/cancel/like";
        final int requestId = commentId;
        HashMap<String,Object> params = new HashMap<>();
        params.put("commentId",commentId);
        params.put("userToken",CommonUtils.getUserToken());

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.error(logTag,"cancelCommentLike");
                // As with a like, "data" is taken as the new count. optInt gives 0 when the field
                // is missing.
                int likeCount = json.optInt("data");
                likeCountMap.put(requestId,likeCount);
                // Cancelling resets the status to 0, so the next tap sends a like again.
                likeStatusMap.put(requestId,0);
                refreshLikeState();
            }
        });

    }
    /**
     * Fills the parts shared by list and detail use and installs the click routing. Fields that
     * are missing fall back to org.json defaults: empty text, 0 stars and id 0.
     */
    public void setData(JSONObject object){
        if (object == null ){
            return  ;
        }

        LogUtils.error(logTag,"setData "+object);

        String content = object.optString("content");
        int ratingBarValue = object.optInt("star");
        JSONObject userInfo = object.optJSONObject("userInfo");
        String productModel = object.optString("productModel");
        JSONArray  commentPictureList = object.optJSONArray("commentPictureList");
        int id = object.optInt("id");
        // Captured as the final local id too, which the click listeners below use.
        commentId = id;
        // With no userInfo the avatar, name and badges keep whatever they showed before.
        if(userInfo != null ) {
            String headerPic = userInfo.optString("headerPic");
            String nickName = userInfo.optString("nickName");
            String telephone = userInfo.optString("telephone");
            int vertifyStatus = userInfo.optInt("vertify");
            int memberStatus = userInfo.optInt("memberStatus");
            ImageView headerImage = (ImageView)rootView.findViewById(R.id.head_pic);
            CommonUtils.loadCircleImage(this.getContext(),headerImage,headerPic);
            TextView nickNameView = (TextView) rootView.findViewById(R.id.nick_name);
            // Falls back to the phone number when the nickname is empty.
            if(!TextUtils.isEmpty(nickName)) {
                nickNameView.setText(nickName);
            } else {
                nickNameView.setText(telephone);
            }
            // Badges are only shown when the value equals 1.
            if(vertifyStatus == 1 ){
                rootView.findViewById(R.id.veriry_status).setVisibility(VISIBLE);
            } else {
                rootView.findViewById(R.id.veriry_status).setVisibility(GONE);
            }
            if(memberStatus == 1 ){
                rootView.findViewById(R.id.member_status).setVisibility(VISIBLE);
            } else {
                rootView.findViewById(R.id.member_status).setVisibility(GONE);
            }
        }

        ProperRatingBar properRatingBar =  rootView.findViewById(R.id.rate_bar);
        properRatingBar.setRating(ratingBarValue);

        TextView contentView = ((TextView)rootView.findViewById(R.id.content));
        contentView.setText(content);

        ((TextView)rootView.findViewById(R.id.product_model)).setText(productModel);
        // Shows a horizontal strip built by MyAdapter only when the list has at least one entry;
        // otherwise the strip is hidden.
        if(commentPictureList !=null && commentPictureList.length() >0){
            RecyclerView mediaList = rootView.findViewById(R.id.media_list);
            mediaList.setVisibility(VISIBLE);
            mediaList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mediaList.setAdapter(new MyAdapter(commentPictureList));
            // The strip does not join nested scrolling, so a surrounding scroll container does not
            // react to its horizontal swipes.
            mediaList.setNestedScrollingEnabled(false);
            LogUtils.error(logTag,"setOnTouchListener");
            // Returning false leaves scrolling to the RecyclerView. An ACTION_UP that ends a tap,
            // not a swipe, also fires a click on the whole comment, because rootView is this
            // view.
            mediaList.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    LogUtils.error(logTag,"onTouch");
                    if(event.getAction() == MotionEvent.ACTION_UP
                            && ((RecyclerView) v).getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
                        rootView.performClick();
                    }
                    return false ;
                }
            });
        } else {
            rootView.findViewById(R.id.media_list).setVisibility(GONE);
        }

        // rootView is this view itself, so this listener handles taps on the whole comment. It is
        // also the one the strip's touch listener triggers through performClick.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAllList) {
                    Intent i = new Intent(getContext(),GoodsCommentDetailActivity.class);
                    i.putExtra("commentId",id);
                    getContext().startActivity(i);
                } else {
                    EventBus.getDefault().post(17);
                }

            }
        });

        // Reacts only in list mode; outside it, a tap here does nothing.
        rootView.findViewById(R.id.media_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isAllList) {
                    Intent i = new Intent(getContext(),GoodsCommentDetailActivity.class);
                    i.putExtra("commentId",id);
                    getContext().startActivity(i);
                }
            }
        });
    }




    /**
     * Binds a JSONArray of media URLs to the strip, one item view per array entry.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        private JSONArray items;

        public MyAdapter(JSONArray items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null array shows no items.
            return items != null ? items.length() : 0;
        }

        @NonNull
        public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(CommentView.this.getContext()).inflate(R.layout.item_image_add, parent, false));
        }

        public void bindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
            if(items == null || position >= items.length()) {
                return ;
            }
            // An entry that ends in "mp4" goes to the video player; any other entry goes to the
            // image view.
            String urlThumb = items.optString(position) ;

            if(urlThumb !=null && urlThumb.endsWith("mp4")) {
                holder.container.findViewById(R.id.player_container).setVisibility(View.VISIBLE);
                holder.container.findViewById(R.id.image).setVisibility(View.GONE);
                JzvdStd jzvdStd = holder.container.findViewById(R.id.videoplayer);
                if (jzvdStd != null) {
                    // Sets the video player up with the URL and an empty title. Glide then loads
                    // the same URL into the player's thumbnail, over a default image background.
                    jzvdStd.setUp(urlThumb, "", 0);
                    jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    jzvdStd.thumbImageView.setBackgroundResource(R.drawable.icon_product_default);
                    //用glide加载网络图片
                    Glide.with(getContext())
                            .load(urlThumb)
                            .into(jzvdStd.thumbImageView);
                }
            }else{
                holder.container.findViewById(R.id.player_container).setVisibility(View.GONE);
                ImageView imageView = holder.container.findViewById(R.id.image) ;
                imageView.setVisibility(View.VISIBLE);
                // The default product icon is passed with the URL for image items.
                CommonUtils.loadImage(getContext(),imageView,urlThumb, R.drawable.icon_product_default);
                // Only image items get this click listener. It uses the outer view's commentId at
                // click time and follows the same routing as the root listener.
                holder.container.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        LogUtils.error(logTag,"onClick item "+" mIsAllList "+isAllList);
                        if(isAllList){
                            Intent i = new Intent(getContext(),GoodsCommentDetailActivity.class);
                            i.putExtra("commentId",commentId);
                            getContext().startActivity(i);
                        } else{
                            EventBus.getDefault().post(17);
                        }
                    }
                });
            }

        }


        /**
         * Keeps the inflated item root so binding can find the player and image views inside it.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            View container;
            public ItemViewHolder(View itemView) {
                super(itemView);
                container = itemView;

            }
        }
    }
}
