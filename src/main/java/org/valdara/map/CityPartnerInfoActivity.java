/*
 * Shows one district's city partner page, with header, nickname, a notice image and a linked
 * red-package task, first from the launch extras and then from three server calls. The page counts
 * as the owner's when the passed userToken equals the logged-in user's token. The owner can choose
 * the notice board, link a task and pick images, which are scaled, uploaded through the
 * UploadManager singleton and saved as the area's notice image. Visitors only view the notice and
 * open the linked task. Callbacks share userToken, adcode, the province, city and area ids and
 * taskId, which later requests and click handlers read.
 */
package org.valdara.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UploadManager;

public class CityPartnerInfoActivity extends AppCompatActivity {

    /**
     * Launch extras; every one may be null except userToken, which onCreate turns into an empty
     * string.
     */
    private String headerPic;
    private String userToken;
    private String district;
    private String nickName;
    private String cpLink;
    private String city;
    private String province;
    private String adcode;
    private final String TAG = "CityPartnerInfoActivity";
    /**
     * Id of the linked red-package task; 0 means none, which the notice click handlers check
     * before opening its detail page.
     */
    private int taskId = 0;

    /**
     * Area ids stay 0 until applyAreaInfo or a board result sets them. They are sent with the
     * relation picker and with the notice image update.
     */
    private int provinceId = 0;
    private int cityId = 0;
    private int areaId = 0;

    /**
     * Collects nothing during an upload run; it is only created or cleared when a run starts and
     * cleared when a run ends.
     */
    private ArrayList<String> uploadQueue;
    /**
     * File paths returned by the image selector; pickImages resets it to null before each pick.
     */
    private ArrayList<String> selectResults;
    /**
     * Position in selectResults of the image being uploaded; -1 means no upload run is active, and
     * uploadNextImage then does nothing.
     */
    private int uploadIndex = -1;
    private boolean inProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_partner_info);
        getSupportActionBar().hide();
        headerPic = getIntent().getStringExtra("headerPic");
        userToken = getIntent().getStringExtra("userToken");
        district = getIntent().getStringExtra("disctrict");
        nickName = getIntent().getStringExtra("nickName");
        cpLink = getIntent().getStringExtra("cpLink");
        city = getIntent().getStringExtra("city");
        province = getIntent().getStringExtra("province");
        adcode = getIntent().getStringExtra("adcode");

        // A null token becomes empty so the equals checks in the click handlers cannot throw. An
        // empty token marks a vacant district: placeholder text, no person link and no area
        // requests.
        if (null == userToken) {
            userToken = "";
        }
        bindViews();
        loadData();
        // Registration lets RelationTaskEvent posts from the package picker update taskId;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void bindViews() {
        findViewById(R.id.relative_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityPartnerInfoActivity.this, RelativePackageInfoActivity.class);
                // Owner opens the task picker with request 102, whose choice comes back through
                // RelationTaskEvent in onCommonEvent. A visitor opens the board picker with request
                // 101, whose result onActivityResult uses to rebind the page.
                if (userToken.equals(CommonUtils.getUserToken())) {
                    intent.putExtra("title", "关联红包信息");
                    intent.putExtra("userToken", CommonUtils.getUserToken());
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("relate", "partner");
                    intent.putExtra("provinceId", provinceId);
                    intent.putExtra("cityId", cityId);
                    intent.putExtra("areaId", areaId);
                    CityPartnerInfoActivity.this.startActivityForResult(intent, 102);
                } else {
                    intent.putExtra("title", "管理公告牌");
                    intent.putExtra("userToken", CommonUtils.getUserToken());
                    CityPartnerInfoActivity.this.startActivityForResult(intent, 101);
                }
            }
        });
        findViewById(R.id.notice_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner gets a choice dialog: option 1 opens the board picker, option 2 picks
                // new notice images, option 3 opens the linked task's detail.
                if (userToken != null && userToken.equals(CommonUtils.getUserToken())) {
                    //合伙人显示功能选择
                    PartnerSelectDialog dialog = new PartnerSelectDialog(CityPartnerInfoActivity.this, R.style.product_select_dialog);
                    dialog.setnClickListener(new PartnerSelectDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int option) {
                            if (option == 1) {
                                Intent intent = new Intent(CityPartnerInfoActivity.this, RelativePackageInfoActivity.class);
                                intent.putExtra("title", "管理公告牌");
                                intent.putExtra("userToken", CommonUtils.getUserToken());
                                CityPartnerInfoActivity.this.startActivityForResult(intent, 101);
                            } else if (option == 2) {
                                pickImages();
                            } else if (option == 3) {
                                // taskId stays 0 until get-relation-task or a RelationTaskEvent sets
                                // it, so 0 or less means no linked task.
                                if (taskId <= 0) {
                                    CommonUtils.showToast("合伙人没有关联任务", CityPartnerInfoActivity.this);
                                    return;
                                }
                                Intent intent = new Intent(CityPartnerInfoActivity.this, RedPackageDetailActivity.class);
                                intent.putExtra("taskId", taskId);
                                startActivity(intent);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Visitors skip the dialog and go straight to the linked task, if there is
                    // one.
                    if (taskId <= 0) {
                        CommonUtils.showToast("合伙人没有关联任务", CityPartnerInfoActivity.this);
                        return;
                    }
                    Intent intent = new Intent(CityPartnerInfoActivity.this, RedPackageDetailActivity.class);
                    intent.putExtra("taskId", taskId);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.apply_partner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CityPartnerInfoActivity.this, CityParnterActivity.class);
                // cpLink comes unchanged from the launch extras and may be null.
                intent.putExtra("url", cpLink);
                startActivity(intent);
            }
        });
        findViewById(R.id.person_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A vacant district has no user profile to open.
                if(TextUtils.isEmpty(userToken)) {
                    return;
                }
                Intent intent = new Intent(CityPartnerInfoActivity.this, UgcUserInfoActivity.class);
                intent.putExtra("userToken", userToken);
                startActivity(intent);
            }
        });
        findViewById(R.id.add_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传图片
                if (!userToken.equals(CommonUtils.getUserToken())) {
                    CommonUtils.showToast("公告只能由城市合伙人添加", CityPartnerInfoActivity.this);
                    return;
                }
                pickImages();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(district);
        ImageView imgHeader = (ImageView) findViewById(R.id.head_icon);
        CommonUtils.loadCircleImage(this, imgHeader, headerPic);
        TextView dis = (TextView) findViewById(R.id.district);
        TextView nick = (TextView) findViewById(R.id.nick_name);
        // Vacant districts show placeholder text and hide the person link. Otherwise city and
        // district are joined before the suffix, so city "A" with district "B" shows "AB" plus the
        // suffix.
        if(TextUtils.isEmpty(userToken)){
            dis.setText("虚位以待");
            findViewById(R.id.person_center).setVisibility(View.INVISIBLE);
        } else {
            dis.setText(city + district + "城市合伙人");
            nick.setText(nickName);
        }
    }

    private void loadData() {
        // The three requests run in parallel and their callbacks can arrive in any order. Each
        // writes different state and views, so order does not matter. The zero ids make the server
        // rely on adcode when one was passed.
        checkOpenStatus();
        loadCurrentArea(0, 0, 0);
        loadRelationTask(0, 0, 0);
    }

    private void loadRelationTask(int provinceId, int cityId, int areaId) {
        // A vacant district sends no request and shows the empty-state view.
        if(TextUtils.isEmpty(userToken)) {
            findViewById(R.id.empty_show).setVisibility(View.VISIBLE);
            return;
        }
        String url = NetworkUtils.userUrl + "/user-task/cp/get-relation-task";

        Map<String, Object> params = new HashMap<>();
        params.put("userToken", userToken);
        // adcode takes precedence, and the ids are sent only when it is empty. onActivityResult
        // nulls adcode so the ids of a newly chosen board are used.
        if (!TextUtils.isEmpty(adcode)) {
            params.put("adcode", adcode);
        } else {
            params.put("provinceId", provinceId);
            params.put("cityId", cityId);
            params.put("areaId", areaId);
        }

        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // optInt returns 0 when the key is missing, which keeps the no-linked-task
                // meaning.
                taskId = data.optInt("taskId");
            }
        });
    }

    private void loadCurrentArea(int provinceId, int cityId, int areaId) {
        if (TextUtils.isEmpty(userToken)) {
            findViewById(R.id.empty_show).setVisibility(View.VISIBLE);
            return;
        }
        String url = NetworkUtils.userUrl + "/user-task/cp/get-current-area";

        Map<String, Object> params = new HashMap<>();
        params.put("userToken", userToken);
        if (!TextUtils.isEmpty(adcode)) {
            params.put("adcode", adcode);
        } else {
            params.put("provinceId", provinceId);
            params.put("cityId", cityId);
            params.put("areaId", areaId);
        }

        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                JSONObject data = response.optJSONObject("data");
                // With no area data the owner sees the add-cover button and a visitor the
                // empty-state view, the same split applyAreaInfo uses for an empty notice image.
                if (data != null) {
                    applyAreaInfo(data);
                } else {
                    if (userToken.equals(CommonUtils.getUserToken())) {
                        findViewById(R.id.add_cover).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty_show).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void applyAreaInfo(JSONObject data) {
        if (data == null) {
            return;
        }
        String noticeImg = data.optString("noticeImg");
        // These ids are stored so the relation picker and updateNoticeImage later address the same
        // area.
        provinceId = data.optInt("provinceId");
        cityId = data.optInt("cityId");
        areaId = data.optInt("areaId");
        if (TextUtils.isEmpty(noticeImg)) {
            if (userToken.equals(CommonUtils.getUserToken())) {
                findViewById(R.id.add_cover).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_show).setVisibility(View.VISIBLE);
            }
        } else {
            ImageView noticeCover = (ImageView) findViewById(R.id.notice_cover);
            noticeCover.setVisibility(View.VISIBLE);
            CommonUtils.loadImage(this, noticeCover, noticeImg, R.drawable.icon_product_default);
        }
    }

    private void checkOpenStatus() {
        String url = NetworkUtils.storeUrl + "/cp/check/open";
        // The store base URL is used only when it contains "dev"; otherwise the partner base URL
        // is used.
        if (!NetworkUtils.storeUrl.contains("dev")) {
            url = NetworkUtils.partnerUrl + "/cp/check/open";
        }
        Map<String, Object> params = new HashMap<>();
        // This check sends the logged-in user's token, not the token of the partner being viewed.
        params.put("userToken", CommonUtils.getUserToken());
        params.put("status", 5);
        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postJson(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                int status = data.optInt("openFlag");
                // An openFlag of 0, or a missing one, hides the relation button. Any other value
                // shows it, labelled according to whether the viewer owns the page.
                if (status == 0) {
                    findViewById(R.id.relative_info).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.relative_info).setVisibility(View.VISIBLE);
                    TextView textView = (TextView) findViewById(R.id.relative_info);
                    if (userToken.equals(CommonUtils.getUserToken())) {
                        textView.setText("关联红包信息");
                    }else{
                        textView.setText("管理公告牌");
                    }
                }
            }
        });
    }

    @Subscribe
    public void onCommonEvent(Object eventObj) {
        // The subscriber accepts any posted Object, so every event on the default bus reaches
        // here, and all but RelationTaskEvent are ignored.
        if (eventObj instanceof RelativePackageInfoActivity.RelationTaskEvent) {
            RelativePackageInfoActivity.RelationTaskEvent event = (RelativePackageInfoActivity.RelationTaskEvent) eventObj;
            taskId = event.taskId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the listener set in uploadImage, which holds this activity, so the singleton no
        // longer calls back into a destroyed page.
        UploadManager.getInstance().setOnUploadProcessListener(null);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The board picker reports a choice with result code 200 and a JSON string in the "data"
        // extra. The page then rebinds to that board's partner, and a parse error is only printed.
        if (requestCode == 101 && resultCode == 200) {
            String result = data.getStringExtra("data");
            try {
                JSONObject object = new JSONObject(result);
                // Replacing userToken changes which owner-only actions later checks allow.
                userToken = object.optString("userToken");
                String noticeImg = object.optString("noticeImg");
                provinceId = object.optInt("provinceId");
                cityId = object.optInt("cityId");
                areaId = object.optInt("areaId");
                String province = object.optString("provinceName");
                String city = object.optString("cityName");
                String district = object.optString("areaName");

                TextView dis = (TextView) findViewById(R.id.district);
                TextView nick = (TextView) findViewById(R.id.nick_name);
                dis.setText(city + district + "城市合伙人");

                TextView title = (TextView) findViewById(R.id.title);
                title.setText(district);

                TextView relateText = ((TextView) findViewById(R.id.relative_info));
                relateText.setText("关联红包信息");
                findViewById(R.id.person_center).setVisibility(View.VISIBLE);

                // Header and name come from the logged-in user. An empty nickname falls back to
                // the masked phone, where "12345678901" becomes "123****8901"; only the first run
                // of eleven digits is masked.
                if (CommonUtils.getCurrentUser() != null) {
                    String headerPic = CommonUtils.getCurrentUser().getHeaderPic();
                    String name = CommonUtils.getCurrentUser().getNickName();
                    String phone = CommonUtils.getCurrentUser().getTelephone();
                    if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
                        name = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    }
                    nick.setText(name);
                    ImageView imgHeader = (ImageView) findViewById(R.id.head_icon);
                    CommonUtils.loadCircleImage(this, imgHeader, headerPic);
                }
                // All three notice views are hidden before the reload, so only the state from the
                // new response shows.
                findViewById(R.id.add_cover).setVisibility(View.INVISIBLE);
                findViewById(R.id.empty_show).setVisibility(View.INVISIBLE);
                findViewById(R.id.notice_cover).setVisibility(View.INVISIBLE);
                adcode = null;
                // Both reloads use the chosen board's ids, because adcode was just cleared.
                loadCurrentArea(provinceId, cityId, areaId);
                loadRelationTask(provinceId, cityId, areaId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Request 4 is the image selector started by pickImages; a cancelled or empty
            // selection starts nothing.
            if (resultCode == RESULT_OK && requestCode == 4) {
                selectResults = data.getStringArrayListExtra("select_result");
                if (selectResults != null && selectResults.size() > 0) {
                    //提交图片，开始上传图片
                    if (uploadQueue == null) {
                        uploadQueue = new ArrayList<>();
                    } else {
                        uploadQueue.clear();
                    }
                    // Starting at index 0 marks an upload run as active for uploadNextImage.
                    uploadIndex = 0;
                    uploadNextImage();
                }
            }
        }
    }

    private void pickImages() {
        MultiImageSelector selector = MultiImageSelector.create(CityPartnerInfoActivity.this);
        selector.showCamera(false);
        // Allows up to nine images with the camera tile hidden. selectResults was just set to
        // null, so no images are preselected.
        selector.count(9);
        selector.multi();
        selectResults = null;
        selector.origin(selectResults);
        selector.start(CityPartnerInfoActivity.this, (4));
    }

    private void uploadNextImage() {
        if (uploadIndex < 0 || this.selectResults == null)
            return;

        // When the index passes the last path, the run ends: the index goes back to -1 and the
        // queue is cleared.
        if (uploadIndex >= this.selectResults.size()) {
            //已经上传完毕
            for (String path : uploadQueue) {
            }
            uploadIndex = -1;
            uploadQueue.clear();
            return;
        }
        String path = this.selectResults.get(uploadIndex);
        File file = new File(path);
        // Only the path at uploadIndex is sent; uploadIndex is never advanced here or in the
        // upload callbacks.
        uploadImage(file, false);
    }

    private void uploadImage(File file, boolean isForVideo) {
        // Images are decoded, scaled by UgcActivity.imageScale and saved as temp.jpg. If saving
        // returns null or any step throws, the original file is uploaded instead.
        if (!isForVideo) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                bitmap = UgcActivity.imageScale(bitmap);
                String filePath = CommonUtils.saveBitmap(bitmap, "temp.jpg");
                if (null != filePath) {
                    file = new File(filePath);
                }
            } catch (Exception e) {
                LogUtils.error("CityPartnerInfoActivity", "exception occer " + e);
            }
        }
        final UploadManager uploadManager = UploadManager.getInstance();
        // The manager is a singleton with one listener, so each upload replaces the previous
        // callback.
        uploadManager.setOnUploadProcessListener(new UploadManager.UploadListener() {
            @Override
            public void onUploadDone(int responseCode, String responseMessage) {
                try {
                    // The upload reply must be JSON with the image URL under "data". A parse
                    // failure is logged and the notice is left unchanged.
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    String imageUrl = jsonObject.getString("data");

                    //修改公告图片
                    updateNoticeImage(imageUrl);
                } catch (JSONException e) {
                    LogUtils.info(TAG, "exception " + e);
                }
            }

            @Override
            public void onUploadFail() {
                LogUtils.error(TAG, "onUploadFail ");
            }
        });

        Map<String, String> params = new HashMap<>();
        String url = NetworkUtils.storeUrl + "/store/article/upload";
        // The file goes out in the "file" form field with no extra parameters.
        uploadManager.uploadFile(file, "file", url, params);
    }

    private void updateNoticeImage(final String noticeImg) {
        // Saves the uploaded URL as the notice image of the area named by the current ids, which
        // stay 0 if no area data has arrived yet.
        String url = NetworkUtils.userUrl + "/user-task/cp/upload-cp-notice-img";

        Map<String, Object> params = new HashMap<>();
        params.put("noticeImg", noticeImg);
        params.put("userToken", userToken);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("areaId", areaId);

        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                //显示图片
                ImageView noticeCover = (ImageView) findViewById(R.id.notice_cover);
                noticeCover.setVisibility(View.VISIBLE);
                CommonUtils.loadImage(CityPartnerInfoActivity.this, noticeCover, noticeImg, R.drawable.icon_product_default);
                noticeCover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning false leaves the long press unconsumed, so other handling of
                        // it still runs.
                        return false;
                    }
                });
            }
        });
    }
}
