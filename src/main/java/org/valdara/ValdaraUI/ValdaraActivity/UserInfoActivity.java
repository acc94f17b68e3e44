/*
 * Shows the signed-in user's profile, opens an editor for each text field, and replaces the avatar
 * through a chain of activity results. Tapping the avatar opens a dialog that starts a gallery
 * pick (request 1) or a camera capture (request 2). Both results go to a system crop screen
 * (request 3), whose output file is uploaded; the returned URL is stored on the current user and
 * shown. Field edits go to UserInfoEditActivity under request 4, and when it returns
 * updateUserInfo re-reads the current user into the text views. The upload listener is set on a
 * shared UploadManager singleton and cleared in onDestroy.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.UploadManager;

public class UserInfoActivity extends Activity {
    private static final String TAG = "UserInfoActivity";
    private RelativeLayout mTitlelayout = null; // title 栏布局文件
    private Button mTitleback = null; // title左边的按钮
    private TextView mTopmenutitle = null; // title文字
    private TextView mNickName, mRealName, mCompany, mJob,mUserProfile, mUserVerify, mAddress; // 用户信息item
    private ImageView mHeadPic; // 头像图片

    /**
     * Crop output target on external storage. It is reused for every crop, so each new avatar
     * overwrites the previous temp.jpg. It is also read back in request 3 to find the file to
     * upload.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///"
            + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";// temp file
    /**
     * Passed as EXTRA_OUTPUT to the crop intent and converted back to a File in onActivityResult.
     * Both places must use this same Uri, or the uploaded file would not be the cropped one.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

    private Bitmap head;// 头像Bitmap

    /**
     * Indexes into the resIds array in startEditActivity and are sent as the "type" extra, so they
     * must stay 0..6 and in the same order as that array.
     */
    public static final int TYPE_NICK_NAME = 0;
    public static final int TYPE_REAL_NAME = 1;
    public static final int TYPE_COMPANY = 2;
    public static final int TYPE_JOB = 3;
    public static final int TYPE_PROFILE = 4;
    public static final int TYPE_VERIFY = 5;
    public static final int TYPE_ADDRESS = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        init();

        if(Build.VERSION.SDK_INT >=24)
        {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Storage permission is requested up front because the camera, crop and upload steps all
        // read or write files in the external storage root.
        PermissionUtils.requestStoragePermission(UserInfoActivity.this);
    }

    private void init() {
        mTitlelayout = (RelativeLayout) findViewById(R.id.layout_title);
        mTitlelayout.setBackgroundColor(Color.WHITE);
        mTitleback = (Button) findViewById(R.id.title_back);
        mTitleback.setVisibility(View.VISIBLE);
        mTopmenutitle = (TextView) findViewById(R.id.top_menu_title);
        mTopmenutitle.setText(R.string.user_info);
        mTopmenutitle.setTextSize(17);
        mTopmenutitle.setVisibility(View.VISIBLE);
        mHeadPic = (ImageView) findViewById(R.id.head_image);
        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });

        // listen to head pic click
        findViewById(R.id.userinfohead).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only starts the pick/capture chain; the avatar is not changed until the
                        // crop and the upload both succeed.
                        showTypeDialog();
                    }
                });

        findViewById(R.id.userinfoname).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditActivity(TYPE_NICK_NAME);
                    }
                });
        mNickName = (TextView) findViewById(R.id.nick_name);

        findViewById(R.id.realname).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditActivity(TYPE_REAL_NAME);
                    }
                });
        mRealName = (TextView) findViewById(R.id.real_name);

        findViewById(R.id.company).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditActivity(TYPE_COMPANY);
                    }
                });
        mCompany = (TextView) findViewById(R.id.company_name);

        findViewById(R.id.job).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditActivity(TYPE_JOB);
                    }
                });
        mJob = (TextView) findViewById(R.id.compay_pos);

        mUserProfile = (TextView) findViewById(R.id.tv_profile);

        findViewById(R.id.ly_profile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditActivity(TYPE_PROFILE);
                    }
                }
        );

        // Certification text is only displayed. Unlike the other rows, no click handler is set, so
        // TYPE_VERIFY is never sent from this screen.
        mUserVerify = (TextView) findViewById(R.id.tv_verify);

        mAddress = (TextView) findViewById(R.id.tv_address);
        findViewById(R.id.ly_address).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditActivity(TYPE_ADDRESS);
                    }
                }
        );

        // Fills the views right after they are looked up; updateUserInfo needs every text view
        // field assigned first.
        updateUserInfo();
    }
    /**
     * Maps a TYPE_* constant to its title string and opens the editor. For example, TYPE_COMPANY
     * (2) selects resIds[2], R.string.user_info_company. A type outside 0..6 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private void startEditActivity(int type){
        int[] resIds = {
                R.string.user_info_name,
                R.string.user_info_realname,
                R.string.user_info_company,
                R.string.user_info_job,
                R.string.user_info_profile,
                R.string.user_info_verify,
                R.string.user_info_address
        };
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        // The title is passed as a string resource id, not as text.
        intent.putExtra("title", resIds[type]);
        intent.putExtra("type", type);
        // Request code 4 makes onActivityResult refresh the fields when the editor closes.
        startActivityForResult(intent, 4);
    }

    /**
     * Dialog to choose photo from camera or gallery
     */
    private void showTypeDialog() {
        @SuppressWarnings("RedundantCast") final AlertDialog dialog = new AlertDialog.Builder(
                this).create();
        View view = View.inflate(this, R.layout.dialog_select_photo, null);
        TextView gallery = (TextView) view
                .findViewById(R.id.tv_select_gallery);
        TextView camera = (TextView) view.findViewById(R.id.tv_select_camera);
        // The dialog is dismissed after the pick activity is started, so its result arrives in
        // onActivityResult under code 1.
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick Photo
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the dialog closes, a toast explains why, and
                // permission is requested. The user must tap the camera option again after
                // granting; the capture is not retried automatically.
                if(!PermissionUtils.hasCameraPermission(UserInfoActivity.this)){
                    dialog.dismiss();
                    CommonUtils.showToast(getResources().getString(R.string.permission_no_camera), UserInfoActivity.this);
                    PermissionUtils.requestCameraPermission(UserInfoActivity.this);
                    return;
                }
                // Take Picture
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to head.jpg in the storage root; case 2 in
                // onActivityResult rebuilds the same path to read it.
                intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 (gallery), 2 (camera) and 3 (crop) form the avatar chain; 4 is the field
        // editor. Cancelled steps end the chain without a change.
        switch (requestCode) {
            case 1:
                // pick photo
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the chosen image's content Uri in the result data, and
                    // it is handed straight to the cropper.
                    Uri uri = data.getData();
                    cropPhoto(uri);

                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture result carries no Uri here, so the file is located by the fixed
                    // path given to the camera as EXTRA_OUTPUT.
                    File headPhoto = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/head.jpg");
                    cropPhoto(Uri.fromFile(headPhoto));

                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Converts the crop output Uri to a java.net.URI and then to a File. Any
                        // failure, such as a malformed Uri, is swallowed, so the upload is skipped
                        // silently.
                        toUploadFile(new File(new URI(imageUri.toString())));
                    } catch (Exception ignored) {
                    }
                }
                break;
            // Refreshes on any result code, including cancel, then falls through to the default
            // break.
            case 4:
                updateUserInfo();
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * crop photo
     */
    public void cropPhoto(Uri uri) {
        // Asks a crop activity for a 1:1 image scaled to 250x250 pixels. Its result comes back as
        // request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 在intent中设置crop=true
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        // With return-data false the cropped image is not sent back in the result Intent; it is
        // written to imageUri instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 3);
    }

    /**
     * Update user information
     */
    private void updateUserInfo() {
        // With no signed-in user nothing is changed and no event is sent, so the views keep their
        // layout defaults.
        if (CommonUtils.getCurrentUser() == null) {
            return;
        }

        String url = CommonUtils.getCurrentUser().getHeaderPic();
        CommonUtils.loadCircleImage(UserInfoActivity.this, mHeadPic, url);
        LogUtils.info("UserInfo", "head " + url);

        String nickname = CommonUtils.getCurrentUser().getNickName();
        String realName = CommonUtils.getCurrentUser().getActualName();
        String company = CommonUtils.getCurrentUser().getCompanyName();
        String job = CommonUtils.getCurrentUser().getCompanyPostion();
        String profile = CommonUtils.getCurrentUser().getUserProfile();
        String verify = CommonUtils.getCurrentUser().getUserCertification();
        String address = CommonUtils.getCurrentUser().getAddress();

        mNickName.setText(nickname);
        mCompany.setText(company);
        mRealName.setText(realName);
        mJob.setText(job);
        mUserProfile.setText(profile);
        mUserVerify.setText(verify);
        mAddress.setText(address);
        // Other listeners are notified every time the fields are refreshed, including the first
        // fill from init.
        EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);
    }


    /**
     * To upload file to the http server
     *
     * @param file File object
     */
    private void toUploadFile(File file) {
        UploadManager uploadUtil = UploadManager.getInstance();
        // Replaces any listener already on the singleton, so only the most recent upload's
        // callbacks reach this screen.
        uploadUtil.setOnUploadProcessListener(new UploadManager.UploadListener() {
            public void initUpload(int fileSize) {

            }

            public void onUploadProcess(int uploadSize) {
            }

            @Override
            public void onUploadDone(int responseCode, final String message) {
                LogUtils.info("UserInfoActivity", "upload success "+message);
                try {

                    // The response body must be JSON with a string "data" holding the new avatar
                    // URL. If "data" is missing, getString throws JSONException, which is only
                    // logged, and the user's avatar stays unchanged. The response code is not
                    // checked.
                    JSONObject json = new JSONObject(message);
                    final String picUrl = json.getString("data");
                    LogUtils.info("UserInfoActivity", "get head url "+picUrl);
                    if (picUrl != null) {
                        // Updates the in-memory user before notifying, so listeners of
                        // MSG_USER_GET_COMPLETE read the new URL.
                        CommonUtils.getCurrentUser().setHeaderPic(picUrl);
                        EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);
                        // The image load is posted to the UI thread because it touches mHeadPic,
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.loadCircleImage(UserInfoActivity.this, mHeadPic, picUrl);
                            }
                        });
                    }
                } catch (JSONException ex) {
                    LogUtils.info("UserInfoActivity", "exception " + ex);
                }

            }

            @Override
            public void onUploadFail() {

            }

        });

        // No extra form fields are sent; the file goes under the form name "file".
        HashMap params  = new HashMap();
        String url  = NetworkUtils.uploadHeadPhotoUrl;
        // The token is appended directly, so uploadHeadPhotoUrl must already end with "?" or "&".
        url += "userToken=" + CommonUtils.getUserToken();
        uploadUtil.uploadFile(file, "file", url, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking calls are paired with the onPageEnd and onPause calls in
        // onPause.
        MobclickAgent.onPageStart("UserInfoActivity"); // 统计页面
        MobclickAgent.onResume(this);         // 统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserInfoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the singleton so a late upload callback does not update the
        // views or image of a destroyed screen.
        UploadManager.getInstance().setOnUploadProcessListener(null);
    }
}
