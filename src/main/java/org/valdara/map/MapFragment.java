/*
 * Shows a map centred on the device's first location fix, with task markers fetched from the
 * server, a circle of the returned radius, a city-partner card and a sliding pager of advert
 * items. onCreateView inflates the layout once and calls initMap, which starts the location
 * client; its listener, after the first successful fix, stores the address and position and fires
 * loadPartnerInfo and loadPositionList. loadPositionList saves the radius and list and calls
 * updateMarkers, which adds markers whose icons load asynchronously, fills adItems for the pager
 * and moves the camera to fit everything. refresh, reached from a marker click or an Integer event
 * of 18, clears the map and redraws from the stored data.
 */
package org.valdara.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUtils.BitmapUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class MapFragment extends Fragment {

    private String tag = "MapFragment";
    /**
     * Must be forwarded onCreate, onResume, onPause, onSaveInstanceState and onDestroy, as the
     * lifecycle methods at the end of the class do.
     */
    MapView mapView = null;
    private Activity activity;
    private AMap map;

    private TextView districtView;
    /**
     * Address parts from the handled location fix; they stay null until then and are passed to the
     * partner screen as they are at click time.
     */
    private String district;
    private String city;
    private String province;

    /**
     * Position of the handled fix; null until then, and both updateMarkers and loadPositionList
     * return without doing anything while it is null.
     */
    private LatLng location;
    /**
     * True once a fix has been handled, so later periodic fixes are ignored; refresh resets it so
     * the next fix reloads partner info and positions.
     */
    private boolean locationHandled = false;

    UltraViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Circle radius, 3000 until a position-list response replaces it with its "radius" value,
     * which becomes 0 when that key is absent.
     */
    private int radius = 3000;
    public AMapLocationClient locationClient = null;

    private View rootView;

    /**
     * Last list from the position response, kept so refresh can redraw markers without a new
     * request.
     */
    private JSONArray positionList = null;
    /**
     * Entries with showPic 0, rebuilt by updateMarkers and read live by the pager adapter's
     * getCount and instantiateItem.
     */
    private List<JSONObject> adItems = new ArrayList<JSONObject>() ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated, so initViews, initMap
        // and the EventBus registration run only on first creation.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_map, container, false);

            mapView = (MapView) rootView.findViewById(R.id.map);
            mapView.onCreate(savedInstanceState);
            initViews(rootView);
            initMap();
        }
        // A reused root view may still be attached to its old parent; detaching it avoids the
        // error from adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Redraws from stored data only: positionList and location are reused, and clearing
     * locationHandled lets the next location fix trigger fresh network loads.
     */
    public void refresh() {
        locationHandled = false;
        map.clear();
        updateMarkers();
    }

    private void initViews(View rootView) {
        districtView = (TextView) rootView.findViewById(R.id.district);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        rootView.findViewById(R.id.gonglue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AgentWebViewActivity.class);
                intent.putExtra("url", "https://wap.shop.example/#/app");
                intent.putExtra("title", "攻略");
                startActivity(intent);
            }
        });

        // Paired with the unregister in onDestroy; since initViews runs once per root view,
        // registration happens once.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives every object posted on the default bus; only an Integer equal to 18 causes a
     * refresh, and other values and types are ignored.
     */
    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof Integer) {
            if (18 == ((Integer) event).intValue()) {
                refresh();
            }
        }
    }

    /**
     * UI settings are applied first so the map is configured before the location layer and click
     * listener are attached.
     */
    private void initMap() {
        configureMapUi();
        startLocation();
    }

    private void configureMapUi() {
        if (map == null) {
            map = mapView.getMap();
        }

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setLogoBottomMargin(-50);
    }

    /**
     * Enables the map's own location layer refreshed every 15 seconds, starts a separate location
     * client whose fixes carry address data, and installs the marker click handler.
     */
    private void startLocation() {
        if (map == null) {
            map = mapView.getMap();
        }

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(15*1000);
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);

        // 初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Only fixes with error code 0 are handled; others are dropped without touching
                // any state, so a later fix can still be the first handled one.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    if (locationHandled) {
                        return;
                    }
                    locationHandled = true;

                    // Clears markers and circles from any previous round before the two loads
                    // below draw new ones.
                    map.clear();
                    district = amapLocation.getDistrict();
                    districtView.setText(district);
                    city = amapLocation.getCity();
                    province = amapLocation.getProvince();

                    Log.e(tag, "disctrict is " + district);
                    location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // The two requests run independently and update separate views, so either may
                    // finish first.
                    loadPartnerInfo(amapLocation.getAdCode());
                    loadPositionList();
                }
            }
        });

        // 设置定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address data is requested so the fix carries the district, city, province and adcode
        // read by the listener.
        option.setNeedAddress(true);
        option.setOnceLocationLatest(true);
        option.setHttpTimeOut(20000);
        locationClient.setLocationOption(option);
        locationClient.startLocation();

        // Markers carry their position entry through setObject in updateMarkers; an entry with
        // showPic 0 toggles the ad pager, any other opens a RedPackageDialog for that entry.
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                JSONObject jsonObject = (JSONObject) marker.getObject();

                if (jsonObject != null) {
                    if (jsonObject.optInt("showPic") == 0) {
                        if (pager.getVisibility() != View.VISIBLE) {
                            pager.setVisibility(View.VISIBLE);
                        } else {
                            pager.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        new RedPackageDialog(getContext(), R.style.AlertDialogStyle, jsonObject, null).show();
                    }
                } else {
                    // A marker with no attached data triggers a full redraw from stored data.
                    refresh();
                }

                // Returning true consumes the click, so the map's default marker handling does not
                // run.
                return true;
            }
        });
    }

    /**
     * Posts the user token and adcode and fills the partner card one of three ways: a "虚位以待"
     * placeholder when the response lacks "data" or when data has an empty userToken, otherwise
     * the partner's avatar and nickname. If "data" exists but is not an object, the card stays
     * untouched. Every card opens CityPartnerInfoActivity, passing partner fields only when a
     * partner exists.
     */
    private void loadPartnerInfo(final String adcode) {
        String url = NetworkUtils.BASE_URL + "/user-task/city-partner-info";

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("userToken", CommonUtils.getUserToken());
        requestMap.put("adcode", adcode);

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(requestMap), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response can arrive after the activity has been destroyed; updating its
                // views is skipped then.
                if (activity.isDestroyed()) {
                    return;
                }

                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        final String userToken = data.optString("userToken");
                        // An empty or missing userToken gets the placeholder card with the default
                        // head picture.
                        if (TextUtils.isEmpty(userToken)) {
                            rootView.findViewById(R.id.partner_info_container).setVisibility(View.VISIBLE);
                            ImageView headIcon = (ImageView)rootView.findViewById(R.id.head_icon);
                            TextView nickName = (TextView)rootView.findViewById(R.id.nick_name);

                            headIcon.setImageResource(R.drawable.head_photo);

                            final String cpLink = data.optString("cpLink");
                            nickName.setText("虚位以待");
                            rootView.findViewById(R.id.partner_info_container).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, CityPartnerInfoActivity.class);
                                    // The extra key is spelled "disctrict"; the receiving activity
                                    // must read it with that exact spelling.
                                    intent.putExtra("disctrict", district);
                                    intent.putExtra("city", city);
                                    intent.putExtra("province", province);
                                    intent.putExtra("cpLink", cpLink);
                                    intent.putExtra("adcode", adcode);
                                    startActivity(intent);
                                }
                            });
                            return;
                        }

                        rootView.findViewById(R.id.partner_info_container).setVisibility(View.VISIBLE);
                        String headerPic = data.optString("headerPic");
                        final String nickNameStr = data.optString("nickName");
                        final String cpLink = data.optString("cpLink");

                        ImageView headIcon = (ImageView)rootView.findViewById(R.id.head_icon);
                        TextView nickName = (TextView)rootView.findViewById(R.id.nick_name);

                        CommonUtils.loadCircleImage(activity, headIcon, headerPic);
                        nickName.setText(nickNameStr);
                        rootView.findViewById(R.id.partner_info_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, CityPartnerInfoActivity.class);
                                intent.putExtra("userToken", userToken);
                                intent.putExtra("headerPic", headerPic);
                                intent.putExtra("nickName", nickNameStr);
                                intent.putExtra("disctrict", district);
                                intent.putExtra("city", city);
                                intent.putExtra("province", province);
                                intent.putExtra("cpLink", cpLink);
                                intent.putExtra("adcode", adcode);
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    rootView.findViewById(R.id.partner_info_container).setVisibility(View.VISIBLE);
                    ImageView headIcon = (ImageView)rootView.findViewById(R.id.head_icon);
                    TextView nickName = (TextView)rootView.findViewById(R.id.nick_name);

                    headIcon.setImageResource(R.drawable.head_photo);

                    // In this branch cpLink is read from the top level of the response, since
                    // there is no data object.
                    final String cpLink = jsonObject.optString("cpLink");
                    nickName.setText("虚位以待");
                    rootView.findViewById(R.id.partner_info_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CityPartnerInfoActivity.class);
                            intent.putExtra("disctrict", district);
                            intent.putExtra("city", city);
                            intent.putExtra("province", province);
                            intent.putExtra("cpLink", cpLink);
                            intent.putExtra("adcode", adcode);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the position to the encrypted endpoint; the reply may wrap its fields in "data" or
     * carry them at the top level, and both are accepted.
     */
    private void loadPositionList() {
        if (location == null) {
            return;
        }

        String url = NetworkUtils.BASE_URL + "/user-task/position-list-security";

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("userToken", CommonUtils.getUserToken());
        requestMap.put("longitude", location.longitude);
        requestMap.put("latitude", location.latitude);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(requestMap), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject.has("data")) {
                    jsonObject = jsonObject.optJSONObject("data");
                }

                if (jsonObject == null) {
                    return;
                }

                // An absent radius gives 0, which suppresses the circle in updateMarkers and puts
                // both framing points on the location itself.
                radius = jsonObject.optInt("radius");
                positionList = jsonObject.optJSONArray("list");
                updateMarkers();
            }
        });
    }

    /**
     * Adds one marker per list entry, rebuilds adItems and the pager when the list is non-empty,
     * draws the radius circle, and fits the camera around the markers, two radius points and their
     * mirrors.
     */
    private void updateMarkers() {
        if (location == null) {
            return;
        }

        List<LatLng> latLngList = new ArrayList<>();

        if (positionList != null && positionList.length() != 0) {
            // Cleared only here, so an empty or missing list leaves the previous ad items in
            // place.
            adItems.clear();
            for (int i = 0; i < positionList.length(); ++i ) {
                JSONObject object = positionList.optJSONObject(i);
                if (object != null) {
                    double latitude = object.optDouble("latitude");
                    double longitude = object.optDouble("longitude");
                    String taskName = object.optString("taskName");
                    String taskPic = object.optString("taskPic");
                    String headPic = object.optString("headPic");
                    // Entries with showPic 0 become pager items and get a round head picture as
                    // icon; others use the task picture unchanged.
                    final int showPic = object.optInt("showPic");

                    if (showPic == 0) {
                        adItems.add(object);
                    }

                    final MarkerOptions markerOptions = new MarkerOptions();
                    final JSONObject markerData = object;
                    // One-slot array lets the callback remember the marker it created: with a
                    // thumbnail request Glide can deliver a small image and then the full one, and
                    // the second delivery only swaps the icon instead of adding a second marker.
                    final Marker[] addedMarker = new Marker[1];

                    // 标记位置随机偏移 -0.006、0 或 0.006
                    LatLng latLng = new LatLng(latitude + (new Random().nextInt(3) - 1) * 0.006, longitude + (new Random().nextInt(3) - 1) * 0.006);
                    markerOptions.position(latLng);
                    markerOptions.title(taskName);

                    loadMarkerIcon(showPic == 0 ? headPic : taskPic, new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(showPic == 0 ? toCircleBitmap(bitmap) : bitmap);
                            if (addedMarker[0] != null) {
                                addedMarker[0].setIcon(icon);
                                return;
                            }
                            markerOptions.icon(icon);
                            addedMarker[0] = map.addMarker(markerOptions);
                            addedMarker[0].setObject(markerData);
                        }
                    });

                    // The offset position, not the raw one, goes into the bounds so each marker
                    // lands inside the view.
                    latLngList.add(latLng);
                }
            }

            // Recreated on each non-empty redraw so a new adapter reads the refreshed adItems.
            initUltraViewPager(rootView);
            // Points east and west of the location widen the view to cover the circle: with radius
            // 3000 the offset is 3000 × 0.000012 = 0.036 degrees of longitude each side.
            latLngList.add(new LatLng(location.latitude, location.longitude + radius * 0.000012));
            latLngList.add(new LatLng(location.latitude, location.longitude - radius * 0.000012));
            if (radius > 0) {
                // Fill and stroke with alpha 30 of 255 give a faint dark disc over the map.
                map.addCircle(new CircleOptions().center(location).radius(radius)
                        .fillColor(Color.argb(30, 1, 1, 1)).strokeColor(Color.argb(30, 1, 1, 1)).strokeWidth(1));
            }

            LatLngBounds bounds = buildBounds(location, latLngList);
            // 50 pixels of padding keep edge markers away from the screen border.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            latLngList.add(new LatLng(location.latitude, location.longitude + radius * 0.000012));
            latLngList.add(new LatLng(location.latitude, location.longitude - radius * 0.000012));
            if (radius > 0) {
                map.addCircle(new CircleOptions().center(location).radius(radius)
                        .fillColor(Color.argb(30, 1, 1, 1)).strokeColor(Color.argb(30, 1, 1, 1)).strokeWidth(1));
            }

            LatLngBounds bounds = buildBounds(location, latLngList);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * For each point, includes it and its reflection through center, so the box is symmetric and
     * center sits in its middle. Example: center (30, 120) and point (30.01, 120.02) also add
     * (29.99, 119.98). With a null center the points alone are included.
     */
    public static LatLngBounds buildBounds(LatLng center, List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            LatLng p = points.get(i);
            builder.include(p);

            // 同时加入关于中心点对称的点，使中心点位于视野中央
            if (center != null) {
                LatLng newLatlng = new LatLng(center.latitude * 2 - p.latitude, center.longitude * 2 - p.longitude);
                builder.include(newLatlng);
            }
        }

        return builder.build();
    }

    /**
     * Output is width × width, so a non-square input would be cut to its top square; icons arrive
     * here as 40 dp squares. The opaque circle is drawn first as a mask, then SRC_IN keeps the
     * bitmap's pixels only where the circle is, leaving the corners transparent.
     */
    private Bitmap toCircleBitmap(final Bitmap bitmap) {
        int width = bitmap.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap circleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return circleBitmap;
    }

    /**
     * Loads the image with no disk cache, centre-cropped, and hands a 40 dp square bitmap to the
     * callback; when the activity is already destroyed nothing is loaded, so that entry gets no
     * marker.
     */
    private void loadMarkerIcon(final String url, final BitmapCallback callback) {
        if (activity != null && activity.isDestroyed()) {
            return;
        }

        Glide.with(activity).load(url).thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                // The untyped target receives a plain Object, which is cast to Drawable before
                // conversion.
                onDrawableReady((Drawable) resource, transition);
            }

            public void onDrawableReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, CommonUtils.dpToPx(getContext(), 40.0f), CommonUtils.dpToPx(getContext(), 40.0f), true);
                callback.onBitmapReady(scaledBitmap);
            }
        });
    }

    /**
     * Lets updateMarkers decide per entry how a loaded bitmap becomes a marker icon and whether a
     * marker is added or updated.
     */
    public interface BitmapCallback {
        public void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Each page takes 0.8 of the pager width so neighbouring pages show at the sides; pages loop
     * endlessly and advance on their own every 3000 ms.
     */
    private void initUltraViewPager(View rootView) {
        pager = (UltraViewPager) rootView.findViewById(R.id.ultra_viewpager);
        pager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        pagerAdapter = new UltraPagerAdapter(true);

        pager.setHGap(40);//整数
        pager.setBackgroundColor(0);//背景颜色
        pager.setMultiScreen(0.8f);
        pager.setItemRatio(0.45f);
        pager.setRatio(2.58f);
        pager.setInfiniteLoop(true);//设置是否循环切换
        pager.setAutoScroll(3000);//自动切换以及每个item展示时长

        pager.setAdapter(pagerAdapter);
    }

    /**
     * Adapter over the shared adItems list; each page shows the item's head picture and nickname,
     * a title and a plain-text summary, and opens RedPackageDetailActivity with the item's taskId
     * when clicked.
     */
    public class UltraPagerAdapter extends PagerAdapter {

        private boolean isMultiScr;

        public UltraPagerAdapter(boolean isMultiScr) {
            this.isMultiScr = isMultiScr;
        }

        @Override
        public int getCount() {
            return adItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so it is attached with addView below and removed again in
            // destroyItem.
            LinearLayout page = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_ad_gallery, null);

            final JSONObject item = adItems.get(position);
            if (null == item) {
                return page;
            }
            String headPic = item.optString("headPic");
            String nickName = item.optString("nickName");
            final int taskId = item.optInt("taskId");
            String taskName = item.optString("taskName");
            String taskContent = item.optString("taskContent");

            ImageView cover = (ImageView) page.findViewById(R.id.cover);
            CommonUtils.loadCircleImage(getContext(), cover, headPic);

            TextView nickNameView = (TextView) page.findViewById(R.id.nick_name);
            nickNameView.setText(nickName);

            JSONObject album = item.optJSONObject("album");

            TextView albumNameView = (TextView) page.findViewById(R.id.album_name);
            TextView detailView = (TextView) page.findViewById(R.id.detail);

            // Album fields fill the page first; the task name and content below override title and
            // summary when they are non-empty.
            if (album != null) {
                String albumCoverPic = album.optString("albumCoverPic");
                String albumDetails = album.optString("albumDetails");
                albumNameView.setText(album.optString("albumName"));
                ImageView albumCover = (ImageView) page.findViewById(R.id.album_cover);
                CommonUtils.loadImage(getContext(), albumCover, albumCoverPic, R.drawable.icon_product_default);

                // Image tags are removed, the HTML is rendered to text, then each run of
                // characters other than ASCII digits, letters and CJK ideographs is deleted;
                // "<p>Hi, 世界!</p>" becomes "Hi世界".
                albumDetails = CommonUtils.removeImgTags(albumDetails);
                albumDetails = Html.fromHtml(albumDetails).toString();

                if (albumDetails != null) {
                    albumDetails = albumDetails.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "");
                }

                detailView.setText(albumDetails);
            }

            if (!TextUtils.isEmpty(taskName)) {
                albumNameView.setText(taskName);
            }

            if (!TextUtils.isEmpty(taskContent)) {
                taskContent = CommonUtils.removeImgTags(taskContent);
                taskContent = Html.fromHtml(taskContent).toString();

                if (taskContent != null) {
                    taskContent = taskContent.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "");
                }

                detailView.setText(taskContent);
            }

            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RedPackageDetailActivity.class);
                    intent.putExtra("taskId", taskId);
                    startActivity(intent);
                }
            });

            ImageView albumCover = (ImageView) page.findViewById(R.id.album_cover);

            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Stops and releases the location client, then the map view, then leaves the bus, so no
     * further fix or event reaches this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        //实现地图生命周期管理
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        //实现地图生命周期管理
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        //实现地图生命周期管理
        mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
