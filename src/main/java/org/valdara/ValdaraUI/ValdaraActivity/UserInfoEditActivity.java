/*
 * Lets the user edit one profile field, chosen by the "type" extra, and sends the change to the
 * user service. init reads the intent, fills the editor from CommonUtils.getCurrentUser() and
 * wires the save button. Text fields go through saveUserInfo as a PUT. The address type goes
 * through saveAddress as an encrypted POST, carrying a county id picked from a three-level wheel
 * and the device coordinates. Coordinates come from startLocateAddress, which may first need the
 * location permission flow and may register a LocationListener that onDestroy removes. Both save
 * paths update the cached user before finishing: saveUserInfo on any response, saveAddress only on
 * code 200.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.CryptoUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;

public class UserInfoEditActivity extends AppCompatActivity {

    private static final String TAG = "UserInfoEditActivity";

    private Button mTitleback;
    private TextView mTopmenutitle;
    private RelativeLayout mTitlelayout;
    private EditText mContentView;
    private TextView mWarningView;
    private TextView mSave;
    private TextView mAutoGetAddr;

    /**
     * One of the UserInfoActivity.TYPE_ constants, read from the "type" extra. The default -1,
     * used when the extra is missing, matches no case, so the editor stays blank and save sends
     * nothing.
     */
    private int mType = -1;

    /**
     * Latest fix from startLocateAddress, either the last known location or the first update. It
     * is null until then, and in that case the address save sends empty longitude and latitude.
     */
    private Location mCurrentLocation;

    /**
     * Kept so onDestroy can unregister it; it is only set when no last known location existed.
     */
    private LocationListener mLocationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        init();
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
        getSupportActionBar().hide();

        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContentView = (EditText) findViewById(R.id.content);
        mWarningView = (TextView) findViewById(R.id.warning_view);

        mAutoGetAddr = (TextView) findViewById(R.id.auto_get_addr);
        mAddress = (TextView) findViewById(R.id.address);

        mSave = (TextView) findViewById(R.id.title_save);
        mSave.setVisibility(View.VISIBLE);

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContentView.getText().toString();
                // Without a logged-in user there is nothing to update, so the screen just closes.
                if (CommonUtils.getCurrentUser() == null) {
                    finish();
                    return;
                }
                // The switch below sets exactly one of these; the rest stay null, so the success
                // handler in saveUserInfo leaves those fields of the cached user alone.
                String nickName = null;
                String actualName = null;
                String companyName = null;
                String companyPost = null;
                String profile = null;
                String certification = null;
                // Empty strings, not null, are sent for the coordinates when no location is known.
                String longitude = "";
                String latitude = "";
                // An empty editor still gives "" rather than null, so clearing a field is saved as
                // an empty value.
                switch (mType) {
                    case UserInfoActivity.TYPE_NICK_NAME:
                        nickName = content;
                        break;
                    case UserInfoActivity.TYPE_REAL_NAME:
                        actualName = content;
                        break;
                    case UserInfoActivity.TYPE_COMPANY:
                        companyName = content;
                        break;
                    case UserInfoActivity.TYPE_JOB:
                        companyPost = content;
                        break;
                    case UserInfoActivity.TYPE_PROFILE:
                        profile = content;
                        break;
                    case UserInfoActivity.TYPE_VERIFY:
                        certification = content;
                        break;
                    // The address path ignores the editor text. It sends mAddressId from the
                    // picker (-1 if nothing was picked) and calls saveAddress directly, leaving
                    // all text fields null so saveUserInfo below is skipped.
                    case UserInfoActivity.TYPE_ADDRESS:
                        if (mCurrentLocation != null) {
                            longitude = String.valueOf(mCurrentLocation.getLongitude());
                            latitude = String.valueOf(mCurrentLocation.getLatitude());
                        }
                        saveAddress(mAddressId, longitude, latitude);
                        break;
                }
                if (nickName != null || actualName != null ||
                        companyName != null || companyPost != null
                        || profile != null || certification != null) {
                    saveUserInfo(nickName, actualName, companyName, companyPost,
                            profile, certification, null, longitude, latitude);
                }
            }
        });

        // A title resource of -1 means the intent gave none, so the default user_info title set
        // above stays.
        int res = getIntent().getIntExtra("title", -1);
        mType = getIntent().getIntExtra("type", -1);
        if (res != -1) {
            mTopmenutitle.setText(res);
        }

        // Returning here leaves the editor blank and unfiltered; the save listener then just
        // finishes.
        if (CommonUtils.getCurrentUser() == null) {
            return;
        }
        switch (mType) {
            case UserInfoActivity.TYPE_NICK_NAME:
                // Nickname editing is gated by the server: checkNickNameEditable may disable the
                // field and the save button after the text is set here.
                mWarningView.setVisibility(View.VISIBLE);
                checkNickNameEditable();
                mContentView.setText(CommonUtils.getCurrentUser().getNickName());
                // Each type caps input length: 10 characters for nickname, 8 for real name, 20 for
                // the rest.
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(10)
                });
                break;
            case UserInfoActivity.TYPE_REAL_NAME:
                mContentView.setText(CommonUtils.getCurrentUser().getActualName());
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(8)
                });
                break;
            case UserInfoActivity.TYPE_COMPANY:
                mContentView.setText(CommonUtils.getCurrentUser().getCompanyName());
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)
                });
                break;
            case UserInfoActivity.TYPE_JOB:
                mContentView.setText(CommonUtils.getCurrentUser().getCompanyPostion());
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)
                });
                break;
            case UserInfoActivity.TYPE_PROFILE:
                mContentView.setText(CommonUtils.getCurrentUser().getUserProfile());
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)
                });
                break;
            case UserInfoActivity.TYPE_VERIFY:
                mContentView.setText(CommonUtils.getCurrentUser().getUserCertification());
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)
                });
                break;
            case UserInfoActivity.TYPE_ADDRESS:
                mWarningView.setVisibility(View.VISIBLE);
                mWarningView.setText("区域收益发放以每个月月底最后一天24点统计为准，限制每365天更改三次，请谨慎提交。");
                mContentView.setText(CommonUtils.getCurrentUser().getAddress());
                mContentView.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(20)
                });
                // For addresses the free-text editor is hidden and the mAddress label, which opens
                // the picker, is shown instead. mContentView still holds the stored address, and
                // startLocateAddress checks it before geocoding.
                mAutoGetAddr.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(View.GONE);
                mAddress.setVisibility(View.VISIBLE);
                mAddress.setText(CommonUtils.getCurrentUser().getAddress());
                mAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker data is parsed from assets on each tap before the wheel is
                        // shown.
                        parseData();
                        showPickerView();
                    }
                });
                // Locating starts now if permission is held; otherwise onRequestPermissionsResult
                // starts it once the user grants it.
                if (!PermissionUtils.hasLocationPermission(this)) {
                    PermissionUtils.requestLocationPermission(this);
                } else {
                    startLocateAddress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether the nickname may still be changed. A "data" of 0 locks the editor
     * and greys out save; any other value enables editing. optInt returns 0 when "data" is missing
     * or not numeric, so such a reply also locks it. Errors are only logged, leaving the views as
     * the layout set them.
     */
    private void checkNickNameEditable() {
        String url = NetworkUtils.userUrl + "/user/check/nickname?userToken=" + CommonUtils.getUserToken();
        ValdaraObjectRequest vr = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result = response.optInt("data");
                if (result == 0) {
                    mContentView.setEnabled(false);
                    mSave.setEnabled(false);
                    mSave.setTextColor(Color.parseColor("#CCCCCC"));
                } else {
                    mContentView.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                LogUtils.error(TAG, " e = " + e.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(vr);
    }

    /**
     * Sends a PUT with the JSON built from all arguments, null ones included. On any response, the
     * non-null arguments are copied into the cached current user so the caller sees the new values
     * without refetching. Then result code 0 is set and the screen closes. The response body
     * itself is not inspected. On error it only logs, and the screen stays open for another try.
     */
    private void saveUserInfo(final String nickName, final String actualName,
                              final String companyName, final String companyPost,
                              final String profile, final String certification, final String address,
                              final String longitude, final String latitude) {
        LogUtils.info(TAG, "saveUserInfo");
        String requestBody = ValdaraApplication.getNetworkUtils().buildUserInfoJson(CommonUtils.getUserToken(), nickName, actualName,
                companyName, companyPost, profile, certification, address, longitude, latitude);
        LogUtils.info(TAG, "jb is " + requestBody);

        ValdaraObjectRequest vr = new ValdaraObjectRequest(Request.Method.PUT,
                NetworkUtils.userInfoGetUrl, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(TAG, "saveUserInfo success");
                // The user may have logged out while the request was pending.
                if (CommonUtils.getCurrentUser() == null) {
                    return;
                }
                if (nickName != null) {
                    CommonUtils.getCurrentUser().setNickName(nickName);
                }
                if (actualName != null) {
                    CommonUtils.getCurrentUser().setActualName(actualName);
                }
                if (companyName != null) {
                    CommonUtils.getCurrentUser().setCompanyName(companyName);
                }
                if (companyPost != null) {
                    CommonUtils.getCurrentUser().setCompanyPostion(companyPost);
                }
                if (profile != null) {
                    CommonUtils.getCurrentUser().setUserProfile(profile);
                }
                if (certification != null) {
                    CommonUtils.getCurrentUser().setUserCertification(certification);
                }
                if (address != null) {
                    CommonUtils.getCurrentUser().setAddress(address);
                }
                UserInfoEditActivity.this.setResult(0);
                UserInfoEditActivity.this.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogUtils.info(TAG, "saveUserInfo error" + e);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(vr);
    }

    /**
     * Posts the chosen county id and coordinates as an envelope. The plain JSON is AES-encrypted
     * with a key and iv both derived from the current millisecond time. The envelope also carries
     * that time as sign (its SHA-256) and as a Base64 timestamp.
     */
    private void saveAddress(int addressId, String longitude, String latitude) {
        String url = NetworkUtils.userUrl + "/user/account/standard/address";
        Map<String, Object> map = new HashMap<>();
        map.put("countyId", addressId);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("userToken", CommonUtils.getUserToken());
        // Holds the plain request; only its encrypted form below is sent.
        JSONObject json = new JSONObject(map);
        long time = System.currentTimeMillis();
        // The iv is the 16 characters at positions 8 to 23 of the hash of the time string, so the
        // hash string must be at least 24 characters long.
        String ivSource = CryptoUtils.md5(time + "");
        String iv = ivSource.substring(8, 8 + 16);
        // the key is derived from the full hash, not from the shortened iv
        String key = CryptoUtils.md5(ivSource + time);
        // The same 8-to-23 slice of the second hash gives a 16-character key.
        key = key.substring(8, 8 + 16);
        String data = CryptoUtils.aesEncrypt(json.toString(), key, iv);
        String sign = CryptoUtils.sha256(time + "");
        // Base64.DEFAULT appends a line break to the encoded time string.
        String timestamp = Base64.encodeToString((time + "").getBytes(), Base64.DEFAULT);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data", data);
        dataMap.put("sign", sign);
        dataMap.put("timestamp", timestamp);
        JSONObject jsonObject = new JSONObject(dataMap);
        ValdaraObjectRequest vr = new ValdaraObjectRequest(Request.Method.POST, url,
                jsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "response " + response.toString());
                try {
                    // getInt and getString throw when either key is missing; that lands in the
                    // catch and leaves the screen open with no message.
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (code == 200) {
                        // area is set only by a picker selection; if none was made, the cached
                        // address keeps its old text.
                        if (area != null) {
                            CommonUtils.getCurrentUser().setAddress(area);
                        }
                        // Unlike saveUserInfo, no result code is set before closing.
                        finish();
                    } else {
                        // Non-200 codes keep the screen open and show the server's message.
                        CommonUtils.showToast("" + message, UserInfoEditActivity.this);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogUtils.error(TAG, "onErrorResponse " + e.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(vr);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7 starts locating. A denial is only logged, and the address can still
        // be saved with empty coordinates.
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocateAddress();
            } else {
                LogUtils.info(TAG, "reject location");
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocateAddress() {
        // Checked again because this method is also reached from the permission callback.
        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestLocationPermission(this);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE); // 查找到服务信息
        // Only enabled providers are listed.
        List<String> providers = locationManager.getProviders(true);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false); // 无海拔要求
        criteria.setBearingRequired(false); // 无方位要求
        criteria.setCostAllowed(true); // 允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        String locationProvider = null;
        LogUtils.debug(TAG, "provider " + Arrays.toString(providers.toArray()));
        // Only the network provider is used. If it is disabled, the user is sent to the system
        // location settings and locating is not retried here, so mCurrentLocation stays as it was.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            return;
        }
        LogUtils.debug(TAG, "locationProvider " + locationProvider);
        // A cached fix is used at once when available, avoiding a wait for updates.
        Location loc = locationManager.getLastKnownLocation(locationProvider);
        if (loc != null) {
            // Geocoding only fills the editor when it is blank after removing all whitespace, so a
            // stored address is never overwritten.
            if (TextUtils.isEmpty(mContentView.getText().toString().replaceAll("\\s*", ""))) {
                getGeoCode(loc);
            }
            mCurrentLocation = loc;
        } else {
            // Otherwise updates are requested with a 2000 ms minimum interval and 1 m minimum
            // distance. Each non-null update replaces mCurrentLocation, and the listener stays
            // registered until onDestroy.
            locationManager.requestLocationUpdates(locationProvider, 2000, 1,
                    mLocationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            LogUtils.debug(TAG, "onLocationChanged " + location);
                            if (location != null) {
                                if (TextUtils.isEmpty(mContentView.getText().toString().replaceAll("\\s*", ""))) {
                                    getGeoCode(location);
                                }
                                mCurrentLocation = location;
                            }
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {

                        }

                        @Override
                        public void onProviderDisabled(String s) {

                        }
                    });
        }
    }

    /**
     * Reverse-geocodes the fix through a web service whose query puts longitude before latitude. A
     * status of 1 means success. The area text is the province followed by the district, each
     * skipped when empty, so province "P" and district "D" give "PD". A missing key throws
     * JSONException, which is only logged.
     */
    private void getGeoCode(Location location) {
        String url = "https://restapi.amap.com/v3/geocode/regeo?key=YOUR_AMAP_KEY&location=";
        String locationUrl = url + location.getLongitude() + "," + location.getLatitude();
        LogUtils.debug(TAG, "getGeoCode url " + locationUrl);
        final ValdaraObjectRequest vr = new ValdaraObjectRequest(Request.Method.GET, locationUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.debug(TAG, "regeo " + response);
                        if (response == null) {
                            return;
                        }
                        try {
                            int status = response.getInt("status");
                            if (status == 1) {
                                JSONObject regeocode = response.getJSONObject("regeocode");
                                if (regeocode != null) {
                                    JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
                                    if (addressComponent != null) {
                                        String area = "";
                                        String province = addressComponent.getString("province");
                                        if (!TextUtils.isEmpty(province)) {
                                            area += province;
                                        }
                                        String city = addressComponent.getString("district");
                                        if (!TextUtils.isEmpty(city)) {
                                            area += city;
                                        }
                                        // The result goes into mContentView, not the mAddress
                                        // label.
                                        mContentView.setText(area);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "exception " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogUtils.error(TAG, "onErrorResponse ");
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(vr);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart here and onPageEnd in onPause use the same page
        // name.
        MobclickAgent.onPageStart("UserInfoEditActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserInfoEditActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes location updates so the listener no longer reaches this activity after it is
        // destroyed.
        if (mLocationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
            mLocationListener = null;
        }
        super.onDestroy();
    }

    /*地址三级联动*/

    private TextView mAddress;
    /**
     * County id sent by saveAddress. It is -1 until a picker selection, and also -1 when the
     * placeholder district of a city without districts is picked.
     */
    private int mAddressId = -1;

    /**
     * Three parallel levels for the picker: options2Items[i] lists the cities of province i, and
     * options3Items[i][k] lists the districts of city k in province i.
     */
    private List<AddressActivity.ShengBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<AddressActivity.Childrens>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AddressActivity.Childrens>>> options3Items = new ArrayList<>();

    /**
     * Builds the picker levels from the asset file citys.json. A city with no districts gets one
     * placeholder with id -1 and an empty name, so every city has a third-level list and the index
     * lookups in showPickerView stay in range.
     */
    private void parseData() {
        String string = getJson(this, "citys.json");
        List<AddressActivity.ShengBean> json = new Gson().fromJson(string, new TypeToken<List<AddressActivity.ShengBean>>() {
        }.getType());
        options1Items = json;
        for (int i = 0; i < json.size(); i++) {
            ArrayList<AddressActivity.Childrens> childrens = new ArrayList<>();
            ArrayList<ArrayList<AddressActivity.Childrens>> provinceAreaList = new ArrayList<>();
            for (int k = 0; k < options1Items.get(i).getChildrens().size(); k++) {
                childrens.add(options1Items.get(i).getChildrens().get(k));
                ArrayList<AddressActivity.Childrens> cityAreaList = new ArrayList<>();
                if (options1Items.get(i).getChildrens().get(k).getChildrens() == null
                        || options1Items.get(i).getChildrens().get(k).getChildrens().size() == 0) {
                    AddressActivity.Childrens district = new AddressActivity.Childrens();
                    district.setId(-1);
                    district.setName("");
                    district.setChildrens(null);
                    cityAreaList.add(district);
                } else {
                    cityAreaList.addAll(options1Items.get(i).getChildrens().get(k).getChildrens());
                }
                provinceAreaList.add(cityAreaList);
            }
            options2Items.add(childrens);
            options3Items.add(provinceAreaList);
        }
    }

    /**
     * Joins the asset's lines without line breaks, which is harmless for JSON. On an IOException
     * it returns whatever was read so far, possibly an empty string.
     */
    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Display text of the last picker selection. saveAddress copies it into the cached user on
     * success; null means no selection was made.
     */
    private String area = null;

    /**
     * Shows the three-level wheel over the parsed lists; the selected indices address the same
     * positions in all three.
     */
    private void showPickerView() {

        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String opt1tx = options1Items.get(options1).getName();
                String opt2tx = options2Items.get(options1).get(option2).getName();
                String opt3tx = options3Items.get(options1).get(option2).get(options3).getName();
                // With province "A", city "B" and the empty placeholder district, areaName is "AB"
                // and mAddressId becomes -1.
                String areaName = opt1tx + opt2tx + opt3tx;
                mAddressId = options3Items.get(options1).get(option2).get(options3).getId();
                // The label and area change only for a non-empty name, while mAddressId above is
                // updated regardless.
                if (!TextUtils.isEmpty(areaName)) {
                    area = areaName;
                    mAddress.setText(areaName);
                }
            }
        }).setTitleText("城市选择")
                .setDividerColor(0xFF000000)
                .setTextColorCenter(0xFF000000)
                .setContentTextSize(20)
                .build();

        // setPicker needs the lists filled, which is why the click handler calls parseData first.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }
}
