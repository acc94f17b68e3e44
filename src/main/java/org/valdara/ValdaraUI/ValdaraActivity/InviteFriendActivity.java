/*
 * Shows the user's invitation code, a QR code encoding a share URL that contains that code, and a
 * reward amount, and lets the user share a picture of the screen, share a link or copy a link.
 * init binds the views, applies an optional "title" extra, loads the reward through getVeeValue,
 * and defers QR generation until the image view has a positive size. The code is taken from the
 * current user, and when that is empty or "000U" the code typed into an InputDialog (mInputCode)
 * is used instead. generateCodeImage is also triggered by a confirmed dialog entry and by the
 * MSG_USER_GET_COMPLETE event; those two callers skip it once isGenerated is set.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.InputDialog;
import org.valdara.zxing.QrEncoder.QrCodeEncoder;

public class InviteFriendActivity extends Activity {

    /**
     * Holds this activity, set in init, so the anonymous listeners can use it as their context.
     */
    private Activity mActivity;
    private Handler mHandler = new Handler();
    private TextView mBtnSavePic;
    private View rightView;
    private int mType;
    private boolean mIsSaving = false;

    private RelativeLayout mTitlelayout;
    private Button mTitleback;
    private TextView mTopmenutitle;
    private LinearLayout mContainer;
    private ImageView mCodeImageView;
    private TextView mCopyLinkView;
    private TextView mInviteCodeView;
    private LinearLayout mShareLink;
    private LinearLayout mSharePicture;
    private TextView mVeeValueView;

    private static final String TAG = "InviteFriendActivity";

    /**
     * Set by generateCodeImage as soon as a code is available, before the size check; the dialog
     * and user-event callers check it so they do not regenerate.
     */
    private boolean isGenerated = false;

    /**
     * The reward amount inserted into the shared link text: first parsed from the cached string,
     * then replaced by the server response.
     */
    private int mVeeValue;

    /**
     * Becomes true once the posted size check sees positive width and height; generateCodeImage
     * only encodes and shows a bitmap while it is true.
     */
    private boolean mIsShowImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        init();
    }

    private void init() {
        mActivity = this;
        mTitlelayout = (RelativeLayout) findViewById(R.id.layout_title);
        // 0xffffffff is opaque white in ARGB.
        mTitlelayout.setBackgroundColor(0xffffffff);
        mTitleback = (Button) findViewById(R.id.title_back);
        mTitleback.setVisibility(View.VISIBLE);
        mTopmenutitle = (TextView) findViewById(R.id.top_menu_title);
        mTopmenutitle.setText(R.string.pw_invite);
        mTopmenutitle.setTextSize(17f);
        mTopmenutitle.setVisibility(View.VISIBLE);
        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendActivity.this.finish();
            }
        });
        mContainer = (LinearLayout) findViewById(R.id.main_container);
        // -1 means the extra is missing: with no "title" the default pw_invite text stays,
        // otherwise the given string resource replaces it.
        int titleRes = getIntent().getIntExtra("title", -1);
        mType = getIntent().getIntExtra("type", -1);
        if (titleRes != -1) {
            mTopmenutitle.setText(titleRes);
        }

        mSharePicture = (LinearLayout) findViewById(R.id.share_pic);
        mSharePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                if (CommonUtils.getCurrentUser() != null) {
                    map.put("user", CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(mActivity.getApplicationContext(),"inviteShare", map);
                // Clicks are turned off while the container is drawn into a bitmap and handed to
                // shareImage, and then turned back on.
                mSharePicture.setClickable(false);
                Bitmap bitmap = getViewBitmap(mContainer);
                CommonUtils.shareImage(mActivity, bitmap , null, null);
                mSharePicture.setClickable(true);
            }
        });

        mVeeValueView = (TextView) findViewById(R.id.vee_value);
        getVeeValue();

        mShareLink = (LinearLayout) findViewById(R.id.share_link);
        mShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = "";
                // The user's own code is preferred; when it is empty or "000U" the dialog-entered
                // code is tried, and if that is also empty or "000U" the user is asked for a code
                // and nothing is shared on this tap.
                if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                    code = CommonUtils.getCurrentUser().getInvitationCode();
                }
                if(TextUtils.isEmpty(code) || "000U".equals(code)) {
                    code = mInputCode;
                }
                if (TextUtils.isEmpty(code) || "000U".equals(code)) {
                    new InputDialog(mActivity, 0, "请输入您的邀请码，并确认", new InputDialog.InputDialogListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean positive, String inputData) {
                            if (positive) {
                                // Any confirmed text is stored as it is, and a QR code is built
                                // from it if none has been made yet; sharing needs another tap.
                                mInputCode = inputData;
                                if (!isGenerated) {
                                    generateCodeImage();
                                }
                            }
                            dialog.dismiss();
                        }
                    }).setDialogTitle("输入邀请码").setNegativeText("取消").setPositiveText("确定").show();
                    return;
                }
                // The same "inviteShare" event as the picture share, tagged with the user token
                // when a user is logged in.
                Map<String, String> map = new HashMap<String, String>();
                if (CommonUtils.getCurrentUser() != null) {
                    map.put("user", CommonUtils.getCurrentUser().getUserToken());
                }
                MobclickAgent.onEvent(mActivity.getApplicationContext(),"inviteShare", map);
                // The shared text replaces "288" in the resource with mVeeValue. mVeeValue holds
                // the cached value until the awards response arrives, and is 0 if none is
                // cached.
                String desc = mActivity.getResources().getString(R.string.share_friend_content).replace("288", mVeeValue + "");
                // The link is inviteUrl followed by the resolved code and "&way=friend", so it can
                // hold the dialog-entered code.
                CommonUtils.shareLink(mActivity, mActivity.getResources().getString(R.string.share_friend_title),
                        CommonUtils.getDefaultLogoUrl(), desc, NetworkUtils.inviteUrl + code + "&way=friend", null);
            }
        });

        mInviteCodeView = (TextView) findViewById(R.id.invite_code);
        String code = "";
        if (CommonUtils.getCurrentUser() != null) {
            code = CommonUtils.getCurrentUser().getInvitationCode();
        }
        // Only a non-null code of exactly four characters is shown (for example "000U" would be
        // displayed), otherwise the view keeps its layout text.
        if (code != null && code.length() == 4) {
            mInviteCodeView.setText(code);
        }
        mCopyLinkView = (TextView) findViewById(R.id.copy_link);
        mCopyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied link is built from the code view's displayed text, so it does not
                // include a code typed into the dialog.
                String linkString = mActivity.getResources().getString(R.string.invite_link) + mInviteCodeView.getText().toString();
                ClipboardManager cm = (ClipboardManager) InviteFriendActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", linkString);
                cm.setPrimaryClip(mClipData);
                CommonUtils.showToast(R.string.qrcode_copied, InviteFriendActivity.this.mActivity.getApplicationContext());
            }
        });
        mCodeImageView = (ImageView) findViewById(R.id.download_code);
        mIsShowImage = false;
        // Posting to the view waits until it is attached, so a size may be available; if either
        // dimension is 0, no image is made and this check does not run again.
        mCodeImageView.post(new Runnable() {
            @Override
            public void run() {
                final int width = mCodeImageView.getWidth();
                final int height = mCodeImageView.getHeight();
                if (!mIsShowImage && width > 0 && height > 0) {
                    mIsShowImage = true;
                    generateCodeImage();
                }
            }
        });

        // Registered with this activity as owner; only the int-argument callback acts, building
        // the QR code once user data has arrived in case the code was unavailable during init.
        EventDispatcher.register(EventDispatcher.MSG_USER_GET_COMPLETE, this, new EventDispatcher.MessageListener() {
            @Override
            public void onReceive(Message msg) {

            }

            @Override
            public void onReceive(int what, int arg1, int arg2, Object info) {
                if (!isGenerated) {
                    generateCodeImage();
                }
            }

        });
    }


    /**
     * Produces an ARGB_8888 bitmap the size of the view with the view hierarchy drawn into it; the
     * view must already have positive width and height, because Bitmap.createBitmap rejects zero
     * sizes.
     */
    public static Bitmap getViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public boolean savePicture(Bitmap bm, String picName){
        try {
            if(bm==null){
                Toast.makeText(this, "savePicture null !", Toast.LENGTH_SHORT).show();
                return false;
            }
            File f =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/VeeStore");
            if(!f.exists()){
                f.mkdirs();
            }
            f = new File(f, picName);
            if(!f.exists()){
                f.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    private void generateCodeImage() {
        // Resolves the code as the link share does, except that a dialog-entered "000U" is
        // accepted here; with no code it returns without setting isGenerated, so a later trigger
        // can try again.
        String currentInviteCode = "";
        if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
            currentInviteCode = CommonUtils.getCurrentUser().getInvitationCode();
        }
        if (TextUtils.isEmpty(currentInviteCode) || currentInviteCode.equals("000U")) {
            currentInviteCode = mInputCode;
            if (TextUtils.isEmpty(currentInviteCode)) {
                return ;
            }
        }

        isGenerated = true;
        // The QR content is shareUrl followed by the code, which differs from the inviteUrl used
        // for the shared link.
        String codeUrl = NetworkUtils.shareUrl  + currentInviteCode;

        if (mIsShowImage) {
            // The bitmap matches the image view's current size; if the encoder returns null
            // nothing is shown. runOnUiThread runs immediately when it is called from the UI
            // thread.
            final Bitmap bitmap = QrCodeEncoder.encode(codeUrl, mCodeImageView.getWidth(), mCodeImageView.getHeight(), null);
            if (bitmap != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCodeImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    private void getVeeValue() {
        String url = NetworkUtils.userUrl + "/user/invitation/awards";
        if (ValdaraApplication.getCacheManager() != null) {
            // The cached value is shown straight away so the text does not wait on the network;
            // for example "300" replaces 288 in the description and sets mVeeValue to 300.
            String value = ValdaraApplication.getCacheManager().getString("inviteValue");
            if(!TextUtils.isEmpty(value)) {
                String desc = getResources().getString(R.string.invite_reward_desc).replace("288", value);
                mVeeValueView.setText(desc);
                mVeeValue = Integer.parseInt(value.trim());
            }
        }
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // optInt gives 0 when "data" is missing or not numeric, and that 0 is then shown
                // and cached like any other value.
                int invitePrize = jsonObject.optInt("data");
                mVeeValue = invitePrize;
                ValdaraApplication.getCacheManager().putString("inviteValue", invitePrize +"");
                String desc = getResources().getString(R.string.invite_reward_desc).replace("288", invitePrize +"");
                mVeeValueView.setText(desc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the cached value, if any, stays on screen and in mVeeValue.
                volleyError.printStackTrace();
                LogUtils.error(TAG, " e = " + volleyError.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    /**
     * Null until the user confirms the input dialog; both the link share and generateCodeImage
     * consult it when the user's own code is empty or "000U".
     */
    private String mInputCode = null;

    /**
     * Page start and resume are recorded here and matched by page end and pause in onPause, keyed
     * by TAG.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);  //统计页面
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
