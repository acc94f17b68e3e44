/*
 * Runs the screen for reviewing the goods of one order, set up from the intent's order number,
 * product logo and first-comment flag. A first review shows the extra rating bars. A follow-up
 * review fetches the order's comment summary and shows its star rating locked. The user can pick
 * up to nine images, which are compressed and uploaded one at a time through the shared
 * UploadManager, or one mp4 video, uploaded as is. Each returned URL goes into uploadedList, which
 * drives the horizontal media list and is sent with the text and ratings when the user submits.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;

import io.techery.properratingbar.ProperRatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.FileUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UploadManager;

public class GoodsCommentActivity extends Activity {
    private String TAG = "GoodsCommentActivity";

    /**
     * Order number from the intent, used both in the summary query and in the save request.
     */
    private String mOrderNo;
    private EditText mContentView;
    /**
     * Set to 1 for a first review; any other value, including the default 0 when the extra is
     * absent, means a follow-up review.
     */
    private int mIsFirst;


    /**
     * View types returned by the adapter: TYPE_PIC for each uploaded item, TYPE_ADD_PIC for the
     * slot right after them, and TYPE_ADD_VIDEO for the final slot.
     */
    public final int TYPE_PIC = 0;
    public final int TYPE_ADD_PIC = 1;
    public final int TYPE_ADD_VIDEO = 2;

    private ProperRatingBar mTotalRateView;

    /* 选择图片 */
    RecyclerView mMediaList = null;
    MyAdapter myAdapter = null;



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_goods_comment);
        init();
    }

    private void init() {

        mOrderNo = getIntent().getStringExtra("orderNo");
        String productLogo = getIntent().getStringExtra("productLogo");
        // A missing firstComment extra gives 0, so the screen opens in follow-up mode.
        mIsFirst = getIntent().getIntExtra("firstComment",0);

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = findViewById(R.id.top_menu_title);
        title.setVisibility(View.VISIBLE);
        title.setText("评价晒单");

        TextView submit = findViewById(R.id.title_save);
        submit.setVisibility(View.VISIBLE);
        submit.setTextColor(Color.parseColor("#DC3500"));
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCommit();
            }
        });


        ImageView logoView = findViewById(R.id.product_logo);
        CommonUtils.loadImage(this, logoView, productLogo, R.drawable.icon_product_default);

        mContentView = findViewById(R.id.content);

        mTotalRateView = findViewById(R.id.total_rating);


        TextView shareTitle = findViewById(R.id.share_title);

        // The first review shows the extra rating block, whose four bars are read in startCommit.
        // The follow-up path hides it and loads the earlier star rating instead.
        if(mIsFirst==1){
            findViewById(R.id.ly_more_comment).setVisibility(View.VISIBLE);

            shareTitle.setText("分享你的用户体验吧");
            mContentView.setHint("宝贝使用感觉怎么样？跟大家分享一下吧～");

        } else {
            findViewById(R.id.ly_more_comment).setVisibility(View.GONE);
            shareTitle.setText("追加一下你的用户体验吧");
            mContentView.setHint("已经用了一段时间了，有更多的使用心得？跟大家分享一下吧");

            getCommentPreview();
        }

        mMediaList  = findViewById(R.id.media_list);
        // Horizontal and not reversed, so uploaded media scroll sideways with the two add slots
        // after them.
        mMediaList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        myAdapter = new MyAdapter();
        mMediaList.setAdapter(myAdapter);
        mMediaList.setNestedScrollingEnabled(false);
    }

    /**
     * Fetches the summary for mOrderNo and copies its star value into the total rating bar, then
     * makes that bar not clickable.
     */
    private void getCommentPreview(){
        String url = NetworkUtils.BASE_URL + "/store/app/comment/summary?orderNo="+mOrderNo;
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // With no data object the bar keeps its default rating and stays clickable.
                if(data == null) {
                    return;
                }

                int totalStar = data.optInt("star");
                int commentId = data.optInt("id");

                mTotalRateView.setRating(totalStar);
                mTotalRateView.setClickable(false);

            }
        });
    }



    // 选择图片/视频
    ArrayList<String> pickImgs;

    public final int MULTI_PICTURE = 1; // 选多图

    private void pickImage(){
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(false);
        // At most nine images, multi-select, with no camera entry and no preselected paths.
        selector.count(9);
        selector.multi();
        selector.origin(null);
        selector.start(this,MULTI_PICTURE);
    }

    // 上传视频
    public final int VIDEO_PICK = 2; // 选视频

    /// pick video
    private void pickVideo(){
        // Openable content of any video type is requested, so the returned Uri can be resolved to
        // a file path in onActivityResult.
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent,VIDEO_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code picks the branch. The image case returns only when data is null, while
        // the video case requires RESULT_OK.
        switch (requestCode) {
            case MULTI_PICTURE:
                if (data == null)
                    return;
                // The new selection replaces any earlier queue, and upload starts from its head.
                pickImgs = data.getStringArrayListExtra("select_result");
                startUpload();
                break;
            case VIDEO_PICK:
                if (resultCode == RESULT_OK) {
                    String path=FileUtils.getPathFromUri(GoodsCommentActivity.this,data.getData());
                    if(TextUtils.isEmpty(path)){
                        return;
                    }

                    // If the size cannot be read, length stays 0 and the size check passes.
                    long length = 0;
                    try{
                        length = FileUtils.getFileSize(new File(path));
                    }catch (Exception e){}
                    // The limit is in bytes: a 6,000,000-byte file is rejected, while one of
                    // 5,000,000 bytes goes on to the format check.
                    if(length>5248000L){
                        CommonUtils.showToast("视频大小不超过5M", this);
                        return ;
                    }
                    // The suffix test is case-sensitive, so a path ending in ".MP4" is rejected.
                    if (!path.endsWith(".mp4")) {
                        CommonUtils.showToast("只支持mp4格式的视频",this);
                        return;
                    }
                    File f = new File(path);
                    // Videos are uploaded without compression, and passing false also keeps a
                    // failure from touching the image queue.
                    toUploadFile(f, false);
                }
                break;
            default:
                break;
        }
    }

    // 上传图片流程
    List<String> uploadedList = new ArrayList<String>();

    /**
     * Uploads only the head of pickImgs. The next image starts from the listener's done or failure
     * path, so images go up strictly one after another. An empty path at the head returns without
     * uploading and leaves the queue where it is.
     */
    private void startUpload(){
        // 开始上传
        if(pickImgs!=null && pickImgs.size()!=0) {
            String path = pickImgs.get(0);

            if (TextUtils.isEmpty(path)) {
                return;
            }

            File f = new File(path);
            toUploadFile(f,true);
        }
    }

    /**
     * When isCompressionNeeded is true, the image is decoded, scaled through
     * UgcActivity.imageScale and saved under the name temp.jpg. If that throws or saveBitmap
     * returns null, the original file is uploaded instead.
     */
    private void toUploadFile(File original,boolean isCompressionNeeded){
        File file=original;
        if(isCompressionNeeded){
            try{
                Bitmap bitmap = BitmapFactory.decodeFile(original.getPath());
                bitmap = UgcActivity.imageScale(bitmap);
                String path = CommonUtils.saveBitmap(bitmap,"temp.jpg");
                if(path!=null){
                    file=new File(path);
                }
            }catch (Exception e){
                LogUtils.error(TAG,"exception occer "+e);
            }
        }


       // Copied into a final local so the listener can tell whether a failure should advance the
       // image queue.
       final boolean isImage = isCompressionNeeded;
       UploadManager uploadManager = UploadManager.getInstance();
       // The manager is a singleton, and each call sets its listener again, so callbacks go to the
       // listener from the most recent upload call.
       uploadManager.setOnUploadProcessListener(new UploadManager.UploadListener(){

           @Override
           public void onUploadProcess(int i) {
           }

           @Override
           public void initUpload(int i) {
           }

           @Override
           public void onUploadDone(int responseCode, String response) {
               try {
                   JSONObject responseObj = new JSONObject(response );
                   // getString throws if "data" is missing. The user is then told, and the
                   // remaining picked images still go up.
                   String url=responseObj.getString("data" );
                   if(url!=null)
                   {
                       // A video URL is put at index 0 and does not touch pickImgs, so it shows
                       // first and leads the pictures string on submit.
                       if( url.endsWith( ".mp4" )){
                           uploadedList.add( 0, url );
                       }else{
                           uploadedList.add( url );
                           // The head is removed after a response. After a failure it is dropped
                           // and the rest of the queue still goes up.
                           pickImgs.remove(0);
                           if(pickImgs.size()>0) {
                               // 继续上传
                               startUpload();
                           }
                       }

                       // The adapter is refreshed through runOnUiThread so the list update runs on
                       // the main thread whichever thread delivers the callback.
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               myAdapter.notifyDataSetChanged();
                           }
                       });
                   }
               }catch (JSONException e)
               {
                   LogUtils.info(TAG, "exception "+e );
                   // A body that is not JSON, or has no data field, is handled like a failed
                   // upload.
                   handleUploadFailure(isImage);
               }

           }

           @Override
           public void onUploadFail() {
               LogUtils.error(TAG, "onUploadFail ");
               handleUploadFailure(isImage);
           }

       });

       // No extra form fields are sent; the file goes alone under the part name "file".
       Map<String,String> params = new HashMap <>(  );

        uploadManager.uploadFile(file, "file",
                NetworkUtils.BASE_URL+"/store/article/upload",
                params);
    }

    /**
     * Shows the failure toast on the main thread. For an image it also drops the failed head and
     * starts the next one: with three picked and the second failing, the first and third still end
     * up in uploadedList. A failed video only shows the toast.
     */
    private void handleUploadFailure(boolean isImage){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast("上传失败", GoodsCommentActivity.this);
            }
        });
        if(isImage && pickImgs!=null && pickImgs.size()>0){
            pickImgs.remove(0);
            startUpload();
        }
    }

    /**
     * Builds the save request from the order, the user token, the uploaded URLs, the text and, for
     * a first review, the ratings, then posts it as JSON.
     */
    private void startCommit(){
        String url = NetworkUtils.BASE_URL + "/store/app/comment/save";
        HashMap<String,Object> reqParams = new HashMap<>();
        reqParams.put("userToken",CommonUtils.getUserToken());
        reqParams.put("orderNo",mOrderNo);

        String comment = mContentView.getText().toString();

        // The URLs are joined with a comma after each one, so ["a","b"] becomes "a,b," with a
        // trailing comma. No pictures key is sent when the list is empty.
        if(uploadedList.size()>0){
            String urls = "";
            for(String uploadedUrl : uploadedList){
                urls += uploadedUrl+",";
            }
            reqParams.put("pictures",urls);
        }

        // Empty text is left out of the request, which a first review allows.
        if(!TextUtils.isEmpty(comment)) {
            reqParams.put("content", comment);
        }

        // A first review sends the total rating plus the four service bars. A follow-up sends no
        // ratings but must have text, or it stops here with a toast and no request.
        if(mIsFirst==1){
            int totalRate = mTotalRateView.getRating();

            int rate1 = ((ProperRatingBar)findViewById(R.id.match_rate)).getRating();
            int rate2 = ((ProperRatingBar)findViewById(R.id.kefu_service)).getRating();
            int rate3 = ((ProperRatingBar)findViewById(R.id.shipment_service)).getRating();
            int rate4 = ((ProperRatingBar)findViewById(R.id.courier_service)).getRating();

           reqParams.put("star",totalRate);
           reqParams.put("productMatch",rate1);
           reqParams.put("customerService",rate2);
           reqParams.put("shipmentService",rate3);
           reqParams.put("courierService",rate4);
        } else {

           if(TextUtils.isEmpty(comment)){
                CommonUtils.showToast("内容不能为空",this);
                return ;

           }



        }

        // The data field of the response is read as the new comment id, with 0 when it is absent,
        // and passed to the result screen. This screen then finishes and posts the Integer 16 on
        // the default EventBus.
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(reqParams), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                int commentId = jsonObject.optInt("data");

                Intent intent = new Intent(GoodsCommentActivity.this,GoodsCommentResultActivity.class);
                intent.putExtra("id",commentId);
                startActivity(intent);
                finish();

                EventBus.getDefault().post(16);
            }
        });
    }



    /**
     * Shows every uploaded URL followed by two fixed slots. With two uploaded, positions 0 and 1
     * are media, 2 is the add-picture slot and 3 is the add-video slot.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public GoodsCommentActivity.MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            // Uploaded media use item_image_add and both add slots use item_image_add_click. Any
            // other type falls back to item_image_add.
            if(i == TYPE_PIC){
                return new MyViewHolder(LayoutInflater.from(GoodsCommentActivity.this).inflate(R.layout.item_image_add,parent,false));
            }else if(TYPE_ADD_PIC == i || TYPE_ADD_VIDEO==i){
               return new MyViewHolder(LayoutInflater.from(GoodsCommentActivity.this).inflate(R.layout.item_image_add_click,parent,false));
            }
            return new MyViewHolder(LayoutInflater.from(GoodsCommentActivity.this).inflate(R.layout.item_image_add,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsCommentActivity.MyAdapter.MyViewHolder myViewHolder, int i) {
            // The slot right after the media opens the image picker. The null check skips binding
            // when the inflated layout has no add_media view.
            if (i == uploadedList.size()) {
                View addMedia = myViewHolder.container.findViewById(R.id.add_media);
                if (addMedia != null) {
                    addMedia.setBackground(getDrawable(R.mipmap.comment_add_pic));
                    addMedia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pickImage();
                        }
                    });
                }
            } else if (i < uploadedList.size()) {
                final String path = uploadedList.get(i);
                // Videos show the player with its thumbnail loaded by Glide from the same URL,
                // while other URLs show the plain image view.
                if (path!= null && path.endsWith("mp4") ) {
                    myViewHolder.container.findViewById(R.id.player_container).setVisibility(View.VISIBLE);
                    myViewHolder.container.findViewById(R.id.image).setVisibility(View.GONE);
                    JzvdStd jzvdStd = myViewHolder.container.findViewById(R.id.videoplayer);
                    if( jzvdStd != null ){
                        jzvdStd.setUp(path,"",0);
                        jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        jzvdStd.thumbImageView.setBackgroundResource(R.drawable.icon_product_default);
                        Glide.with(GoodsCommentActivity.this).load( path ).into( jzvdStd.thumbImageView );
                    }
                } else {
                    myViewHolder.container.findViewById(R.id.player_container).setVisibility(View.GONE);
                    ImageView imageView = myViewHolder.container.findViewById(R.id.image);
                    imageView.setVisibility(View.VISIBLE);
                    CommonUtils.loadImage(GoodsCommentActivity.this, imageView, path, R.drawable.icon_product_default);

                }


                // The close button removes the item by value, so with duplicate URLs only the
                // first equal entry goes, and the whole list is rebound.
                ImageView closeView = myViewHolder.container.findViewById(R.id.close);
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadedList.remove(path);
                        MyAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                View addMedia = myViewHolder.container.findViewById(R.id.add_media);
                if (addMedia != null) {
                    addMedia.setBackground(getDrawable(R.mipmap.comment_add_video));
                    addMedia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pickVideo();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemViewType(int i) {
            if(i<uploadedList.size()){
                return TYPE_PIC;
            } else if(i == uploadedList.size()){
                return TYPE_ADD_PIC;
            } else {
                return TYPE_ADD_VIDEO;
            }
        }

        @Override
        public int getItemCount() {
            // The two fixed slots mean the count is never below 2, even with nothing uploaded.
            return 2+ (uploadedList!=null?uploadedList.size():0);
        }

        /**
         * Keeps the root view only, and each bind looks up child views from it with findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View  container;

            public MyViewHolder(View view) {
                super(view);
                container = view;
            }
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared UploadManager's listener so a later upload result is not delivered to
        // this finished screen's callbacks.
        UploadManager.getInstance().setOnUploadProcessListener(null);
    }
}
