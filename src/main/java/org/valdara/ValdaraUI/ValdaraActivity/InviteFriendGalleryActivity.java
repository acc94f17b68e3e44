/*
 * Shows a horizontal card gallery of invitation images and lets the user share either a picture or
 * a link that carries their invitation code. onCreate builds the title bar, a QR bitmap, the share
 * handlers and the RecyclerView, and then fetches the template list, which appends to mDatas and
 * adds one indicator dot per template. Gallery position 0 is shared by capturing its rendered
 * view. Position n, from 1 up, maps to mDatas at n minus 1 and is composed from the downloaded
 * image plus mQrBitmap. CardGalleryController reports the selected position, which both the
 * picture-share handler and the dot highlighting read.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.BitmapUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraWidget.dialog.ShareMenuDialog;
import org.valdara.ValdaraWidget.gallery.MyAdapter;
import org.valdara.ValdaraWidget.gallery.CardGalleryController;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;

public class InviteFriendGalleryActivity extends Activity {

    private static final String TAG = "InviteFriendGalleryActivity";
    private RelativeLayout mTitlelayout;
    private Button mTitleback;
    private TextView mTopmenutitle;
    private View rightView;
    private Activity mActivity;
    private int mType;


    private LinearLayout mShareLink;
    private LinearLayout mSharePicture;

    /**
     * Encoded once in init from the current user's invitation code. It stays null when the user
     * has no usable code, and getTemplateList hands it to the adapter only when it is non-null.
     */
    private Bitmap mQrBitmap;

    private RecyclerView mRecyclerView;

    LinearLayout indicatorContainer;
    private CardGalleryController mCardScaleHelper;
    MyAdapter mAdapter;

    /**
     * Passed to MyAdapter in initRecyclerView. getTemplateList only appends to this same list and
     * then notifies the adapter.
     */
    private List<ImageInfo> mDatas = new ArrayList<>();

    private LinearLayout mContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_gallery);
        // init must run first, because getTemplateList's callback adds dots to indicatorContainer
        // and notifies mAdapter, and init creates both.
        init();
        getTemplateList();
    }

    /**
     * One template image as returned by the server. fastjson fills it through these setters by
     * property name. originX, originY and frameWh give the square area where the QR code is drawn
     * on the image at url.
     */
    public static class ImageInfo {
        /* 图片id */
        private int id;
        /* 绘制二维码的左上角x点 */
        private int originX;
        /* 绘制二维码的左上角y点 */
        private int originY;
        /* 绘制二维码的长宽 */
        private int frameWh;
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getOriginX() {
            return originX;
        }

        public void setOriginX(int originX) {
            this.originX = originX;
        }

        public int getOriginY() {
            return originY;
        }

        public void setOriginY(int originY) {
            this.originY = originY;
        }

        public int getFrameWh() {
            return frameWh;
        }

        public void setFrameWh(int frameWh) {
            this.frameWh = frameWh;
        }
    }


    private void init() {

        mActivity = this;
        //set title
        mTitlelayout = (RelativeLayout) findViewById(R.id.layout_title);
        mTitlelayout.setBackgroundColor(Color.WHITE);

        mTitleback = (Button) findViewById(R.id.title_back);
        mTitleback.setVisibility(View.VISIBLE);

        mTopmenutitle = (TextView) findViewById(R.id.top_menu_title);
        mTopmenutitle.setText(R.string.pw_invite);
        mTopmenutitle.setTextSize(17);
        mTopmenutitle.setVisibility(View.VISIBLE);

        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mContainer = (LinearLayout) findViewById(R.id.main_container);


        // Both extras default to -1 when absent. A title resource id replaces the default
        // pw_invite text, while mType is only stored.
        int title = getIntent().getIntExtra("title",-1);
        mType = getIntent().getIntExtra("type", -1);
        if (title!= -1) {
            mTopmenutitle.setText(title);
        }

        // The QR bitmap is built before the gallery and share handlers are set up, so later clicks
        // and the template callback find it already made.
        if (mQrBitmap == null) {
            generateCodeImage();
        }

        mSharePicture = (LinearLayout)findViewById(R.id.share_pic);
        mSharePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index reported by CardGalleryController. Position 0 is handled from the rendered
                // view rather than from mDatas.
                int position = mCardScaleHelper.getSelectedPosition();

                if (position == 0) {
                    // Captures the card laid out at position 0 by rendering its main_container
                    // into a bitmap. The handler returns without sharing if either view is
                    // missing.
                    View view = ((MyAdapter.ViewHolder) mRecyclerView.findViewHolderForLayoutPosition(0)).rootView;
                    if(view == null) {return;}
                    View container = view.findViewById(R.id.main_container);
                    if(container == null) {return;}

                    // The button is disabled while the bitmap and dialog are prepared and enabled
                    // again right after show() returns, all on the UI thread.
                    mSharePicture.setClickable(false);
                    Bitmap share = InviteFriendActivity.getViewBitmap(container);

                    ShareMenuDialog shareMenuDialog = new ShareMenuDialog(mActivity, R.style.product_select_dialog, null);
                    shareMenuDialog.getWindow().setGravity(Gravity.BOTTOM);
                    shareMenuDialog.setShareBitmap(share);
                    shareMenuDialog.show();

                    mSharePicture.setClickable(true);
                } else {
                    //生成分享图
                    // 将二维码绘制在frame区域内
                    ImageInfo info = mDatas.get(position - 1);
                    String url = info.getUrl();

                    // Glide downloads the template asynchronously and the dialog is built only
                    // inside onResourceReady, so nothing appears if the load does not complete.
                    Glide.with(InviteFriendGalleryActivity.this).load(url).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            LogUtils.error(TAG, "drawable w " + resource.getIntrinsicWidth() +
                                    " h " + resource.getIntrinsicHeight());
                            Bitmap picBitmap = BitmapUtils.drawableToBitmap(resource);
                            // The QR goes into the square frame from the template data. With
                            // originX 100, originY 300 and frameWh 200, the bounds passed are 100,
                            // 300, 300, 500.
                            Bitmap share = BitmapUtils.composeBitmap(picBitmap, mQrBitmap, info.getOriginX(), info.getOriginY(), info.getOriginX() + info.getFrameWh(), info.getOriginY() + info.getFrameWh());

                            ShareMenuDialog shareMenuDialog = new ShareMenuDialog(mActivity, R.style.product_select_dialog, null);
                            shareMenuDialog.getWindow().setGravity(Gravity.BOTTOM);
                            shareMenuDialog.setShareBitmap(share);
                            shareMenuDialog.show();
                        }
                    });
                }
            }
        });

        mShareLink = (LinearLayout) findViewById(R.id.share_link);
        mShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same lookup as generateCodeImage: a missing user or code leaves an empty string,
                // and the "000U" placeholder is reset to empty as well.
                String invitationCode = "";
                if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                    invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
                }

                if (TextUtils.isEmpty(invitationCode) || "000U".equals(invitationCode)) {
                    // 尚未获取到邀请码，显然不能分享。
                    invitationCode="";
                }

                // Only a real code is shared. Otherwise a toast says the invitation code has not
                // been obtained yet.
                if(!TextUtils.isEmpty(invitationCode) && !"000U".equals(invitationCode) ) {

                    Map<String, String> map = new HashMap<>();

                    if( CommonUtils.getCurrentUser() != null) {
                        map.put("user", CommonUtils.getCurrentUser().getUserToken());
                    }

                    // Records an analytics event named inviteShare, tagged with the user token
                    // when a current user exists.
                    MobclickAgent.onEvent(mActivity.getApplicationContext(), "inviteShare", map);

                    String content = mActivity.getResources().getString(R.string.share_friend_content);
                    String title = mActivity.getResources().getString(R.string.share_friend_title);

                    // The link is inviteUrl followed by the code and a way=friend parameter, sent
                    // with the title, the default logo and the content text.
                    CommonUtils.shareLink(mActivity, title, CommonUtils.getDefaultLogoUrl(), content, NetworkUtils.inviteUrl + invitationCode + "&way=friend", null);

                } else {
                    CommonUtils.showToast("尚未获取到邀请码，无法分享" , InviteFriendGalleryActivity.this);

                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        initRecyclerView();

        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        // Clears any dots from the layout, then adds a first dot already shown as selected,
        // matching the initial position 0 set in initRecyclerView. getTemplateList adds the
        // template dots later.
        indicatorContainer.removeAllViews();

        View view = new View(this);
        LinearLayout.LayoutParams layoutIndicatorParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 8), CommonUtils.dpToPx(this, 8));
        view.setBackground(getDrawable(R.drawable.company_dot));
        view.setLayoutParams(layoutIndicatorParams);
        indicatorContainer.addView(view);
    }


    // 先生成二维码图片
    private void generateCodeImage() {
        // Falls back to an empty string when there is no current user or the user has no
        // invitation code.
        String invitationCode = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            invitationCode = CommonUtils.getCurrentUser().getInvitationCode();
        }

        // A QR is encoded only for a real code, at 200x200. Empty and "000U" both mean the code
        // has not been obtained yet.
        if(!TextUtils.isEmpty(invitationCode) && !"000U".equals(invitationCode)) {
            mQrBitmap = QrCodeEncoder.encode(NetworkUtils.shareUrl + invitationCode, 200, 200, null);
        } else {
            return;
        }
    }

    private void initRecyclerView() {

        // Horizontal, non-reversed layout, so cards scroll left and right.
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MyAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);

        mCardScaleHelper = new CardGalleryController();
        // Selection starts at 0, which matches the pre-selected first dot added in init.
        mCardScaleHelper.setSelectedPosition(0);
        mCardScaleHelper.setOnPositionChangedListener(new CardGalleryController.OnPositionChangedListener() {
            @Override
            public void onCallback(int position) {
                // Dot i is highlighted when i equals the reported position, so dot index and
                // adapter position must line up: dot 0 for the first card, and dot k for mDatas at
                // k minus 1.
                for(int i = 0; i < indicatorContainer.getChildCount(); i++) {

                    View v = indicatorContainer.getChildAt(i);

                    if(v == null) {
                        continue;
                    }

                    if(position == i) {
                        v.setBackground(getDrawable(R.drawable.company_dot));
                    } else {
                        v.setBackground(getDrawable(R.drawable.checkbox_empty));
                    }

                }

            }
        });


        // Attached last, once the starting position and the listener are configured.
        mCardScaleHelper.attachTo(mRecyclerView);
    }

    private void getTemplateList() {
        // The template list is requested with the user token as a query parameter.
        String url = NetworkUtils.BASE_URL + "/user/member/invitation/images?userToken=" + CommonUtils.getUserToken();

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {

                JSONObject data = json.optJSONObject("data");
                // The callback returns early, leaving the gallery unchanged, if data or data.list
                // is absent.
                if(data == null) {
                    return;
                }

                JSONArray list = data.optJSONArray("list");
                if(list == null) {
                    return;
                }

                // fastjson maps each list entry onto ImageInfo by property name: id, originX,
                // originY, frameWh and url.
                List<ImageInfo> infoList = JSON.parseArray(list.toString(), ImageInfo.class);
                // 设置indicator的液滴
                for(ImageInfo info : infoList) {
                    View view = new View(InviteFriendGalleryActivity.this);
                    LinearLayout.LayoutParams layoutIndicatorParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(InviteFriendGalleryActivity.this, 8), CommonUtils.dpToPx(InviteFriendGalleryActivity.this, 8));
                    layoutIndicatorParams.leftMargin = CommonUtils.dpToPx(InviteFriendGalleryActivity.this, 5);
                    view.setBackground(getDrawable(R.drawable.checkbox_empty));
                    view.setLayoutParams(layoutIndicatorParams);
                    indicatorContainer.addView(view);
                }

                // Dots are added before the data, and the list grows each time this callback runs.
                mDatas.addAll(infoList);

                // The adapter receives the QR bitmap through its cachedBitmap field only when one
                // was encoded.
                if (mQrBitmap != null) {
                    mAdapter.cachedBitmap = mQrBitmap;
                }

                mAdapter.notifyDataSetChanged();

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

}
