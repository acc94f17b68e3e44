/*
 * Lets the user pick either an administrative area or a point of interest with a search radius on
 * an AMap map, and hands the choice back as a result with code 200. The "type" intent extra
 * decides which of the two is offered. In "district" mode, a three-level picker fed from
 * citys.json sets the province, city and county names. updateAreaSelection turns the chosen level
 * into a label and a search term, and searchDistrict outlines that area on the map. In the other
 * mode, the first location result fills currentLocation, searchPoi pages nearby or keyword results
 * into poiItems for the list, and tapping a row sets centerPoint so drawSearchRadius can draw the
 * circle. The area and distance buttons, the picker and the list rows all write shared fields that
 * returnResult reads when confirm is pressed.
 */
package org.valdara.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraUI.ValdaraActivity.AddressActivity;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 * Button clicks for back, confirm, the hint, closing the search panel and searching all arrive
 * through onClick; the map view must also be given every lifecycle call below.
 */
public class PositionSelectActivity extends AppCompatActivity implements View.OnClickListener {
    private final String tag = "PositionSelectActivity";
    private MapView mapView = null;
    private AMap aMap;
    public AMapLocationClient locationClient = null;
    private LatLng currentLocation = null;
    TextView searchHint;
    private int pageLimit = 100;
    private RecyclerView searchList;
    /**
     * Read from the "type" extra in onCreate; only the exact value "district" selects area mode,
     * and any other value or a missing extra selects the point-and-radius mode.
     */
    private String searchType = null;
    /**
     * 当前显示的搜索半径，单位为米
     */
    private int searchDistance = 3000;
    /**
     * 区域搜索中心
     */
    private LatLng centerPoint = null;
    /**
     * 城市搜索ID
     */
    private String areaIds = null;
    /**
     * Names chosen in the city picker; they stay null until the first pick, which keeps the label
     * empty for levels 1 to 3.
     */
    private String county, city, province;
    /**
     * Selected area level: 0 is the whole country, 1 a province, 2 a city, 3 a county; the default
     * of 3 means no area label shows until a county is picked.
     */
    private int areaLevel = 3;


    /**
     * 搜索关键字
     */
    private String keyword;
    /**
     * 搜索区域
     */
    private String searchArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_select);
        getSupportActionBar().hide();
        searchType = getIntent().getStringExtra("type");
        // Only one of the two button rows is visible, matching the listeners that initViews
        // registers for this mode.
        if ("district".equals(searchType)) {
            findViewById(R.id.district_ly).setVisibility(View.VISIBLE);
            findViewById(R.id.pos_ly).setVisibility(View.GONE);
        } else {
            findViewById(R.id.district_ly).setVisibility(View.GONE);
            findViewById(R.id.pos_ly).setVisibility(View.VISIBLE);
        }
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // initViews runs before initMap, so the first updateAreaSelection or
        // updateDistanceSelection happens while searchArea and centerPoint are still null, and
        // neither draws anything.
        initViews();
        initMap();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        searchHint = (TextView) findViewById(R.id.search_hint);
        searchHint.setOnClickListener(this);
        findViewById(R.id.back_search).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        adapter = new MyAdapter();

        searchList = (RecyclerView) findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchList.setAdapter(adapter);
        refreshLayout = (EasyRefreshLayout) findViewById(R.id.swipper);
        // Only load-more is used: scrolling to the end of the list requests the next POI page.
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // Once a page came back short, no more pages are requested and the spinner is
                // closed at once.
                if (reachedEnd) {
                    refreshLayout.loadMoreComplete();
                    return;
                }
                // The page is advanced only when a request can start; while one is running
                // searchPoi returns at its guard, and raising page then would skip a page.
                // Example: page 0 returned 20 items, so load-more sets page to 1 and asks for the
                // second page.
                if (!searching && currentLocation != null) {
                    page++;
                }
                searchPoi();
                // searchPoi only starts an asynchronous request, so the spinner is closed here and
                // the list grows later when the result arrives.
                refreshLayout.loadMoreComplete();
            }

            @Override
            public void onRefreshing() {
                refreshLayout.refreshComplete();//需要立即关闭
            }
        });
        if ("district".equals(searchType)) {
            searchHint.setText("点击选择区域");
            // With no province, city or county picked yet, this shows the prompt text and leaves
            // searchArea null, so no district search runs.
            updateAreaSelection();
            // Each area button stores its level and re-runs updateAreaSelection, which redraws the
            // highlights, relabels the hint and searches the district again.
            findViewById(R.id.area0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areaLevel = 0;
                    updateAreaSelection();
                }
            });
            findViewById(R.id.area1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areaLevel = 1;
                    updateAreaSelection();
                }
            });
            findViewById(R.id.area2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areaLevel = 2;
                    updateAreaSelection();
                }
            });
            findViewById(R.id.area3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areaLevel = 3;
                    updateAreaSelection();
                }
            });
        } else {
            updateDistanceSelection();
            // Each distance button stores its radius in metres, then redraws the highlight and,
            // once a POI has been tapped, the circle.
            findViewById(R.id.distance_100).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchDistance = 100;
                    updateDistanceSelection();
                }
            });
            findViewById(R.id.distance_1000).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchDistance = 1000;
                    updateDistanceSelection();
                }
            });

            findViewById(R.id.distance_3000).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchDistance = 3000;
                    updateDistanceSelection();
                }
            });

            findViewById(R.id.distance_5000).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchDistance = 5000;
                    updateDistanceSelection();
                }
            });

            findViewById(R.id.distance_10000).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchDistance = 10000;
                    updateDistanceSelection();
                }
            });
        }
    }

    /**
     * Highlights the button for areaLevel, builds the hint from the picked names, sets searchArea
     * to the name of that level's own unit, then starts a district search. Example: with 广东省, 广州市
     * and 天河区 picked and level 2, the hint reads 广东省广州市 and searchArea becomes 广州市.
     */
    private void updateAreaSelection() {
        TextView area0View = (TextView) findViewById(R.id.area0);
        TextView area1View = (TextView) findViewById(R.id.area1);
        TextView area2View = (TextView) findViewById(R.id.area2);
        TextView area3View = (TextView) findViewById(R.id.area3);
        // All four buttons are reset first, so exactly one ends up highlighted for levels 0 to 3.
        area0View.setBackgroundResource(R.drawable.border_map_distance);
        area1View.setBackgroundResource(R.drawable.border_map_distance);
        area2View.setBackgroundResource(R.drawable.border_map_distance);
        area3View.setBackgroundResource(R.drawable.border_map_distance);

        if (areaLevel == 0) {
            area0View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (areaLevel == 1) {
            area1View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (areaLevel == 2) {
            area2View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (areaLevel == 3) {
            area3View.setBackgroundResource(R.drawable.border_map_distance_selected);
        }
        String area = "全国";
        // If a name needed for the level is missing, the label becomes empty and searchArea keeps
        // its earlier value. searchDistrict then searches that earlier value, or returns when it
        // is still null.
        if (areaLevel == 3) {
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
                area = "";
            } else {
                area = province + city + county;
                searchArea = county;
            }
        } else if (areaLevel == 2) {
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                area = "";
            } else {
                area = province + city;
                searchArea = city;
            }
        } else if (areaLevel == 1) {
            if (TextUtils.isEmpty(province)) {
                area = "";
            } else {
                area = province;
                searchArea = province;
            }
        } else if (areaLevel == 0) {
            area = "全国";
            // Level 0 needs no picked names; it searches the country by name while the label shows
            // 全国.
            searchArea = "中国";
        }
        // An empty label falls back to the prompt text. This also happens when the picked county
        // is the placeholder with an empty name.
        if (TextUtils.isEmpty(area)) {
            area = "点击选择区域";
        }
        searchHint.setText(area);
        searchDistrict();
    }

    /**
     * Highlights the button whose value equals searchDistance and redraws the radius circle; a
     * value outside the five choices leaves no button highlighted.
     */
    private void updateDistanceSelection() {
        TextView distance100View = (TextView) findViewById(R.id.distance_100);
        TextView distance1000View = (TextView) findViewById(R.id.distance_1000);
        TextView distance3000View = (TextView) findViewById(R.id.distance_3000);
        TextView distance5000View = (TextView) findViewById(R.id.distance_5000);
        TextView distance10000View = (TextView) findViewById(R.id.distance_10000);
        distance100View.setBackgroundResource(R.drawable.border_map_distance);
        distance1000View.setBackgroundResource(R.drawable.border_map_distance);
        distance3000View.setBackgroundResource(R.drawable.border_map_distance);
        distance5000View.setBackgroundResource(R.drawable.border_map_distance);
        distance10000View.setBackgroundResource(R.drawable.border_map_distance);

        if (searchDistance == 100) {
            distance100View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (searchDistance == 1000) {
            distance1000View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (searchDistance == 3000) {
            distance3000View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (searchDistance == 5000) {
            distance5000View.setBackgroundResource(R.drawable.border_map_distance_selected);
        } else if (searchDistance == 10000) {
            distance10000View.setBackgroundResource(R.drawable.border_map_distance_selected);
        }
        drawSearchRadius();
    }

    /**
     * Hides the zoom buttons and starts locating only in point mode, so district mode never
     * creates locationClient.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-50);
        if (!"district".equals(searchType)) {
            startLocation();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationClient is null in district mode, because startLocation is never called there.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }
    /**
     * 默认的定位参数
     */
    private void startLocation() {
        // Shows the my-location marker on the map and separately runs an AMapLocationClient. The
        // client's first successful result becomes currentLocation, which searchPoi requires
        // before it will search.
        if (aMap == null) {

            aMap = mapView.getMap();
        }
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(15000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // 设置定位蓝点的展示类型
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
        //设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);

        // The client is created here only; onDestroy stops it and releases it.
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听，定位成功后停止定位
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Error code 0 means success; on failure stopLocation is not called, so a
                    // later callback can still deliver a position.
                    if (aMapLocation.getErrorCode() == 0) {
                        // Only the first position is stored, so later results never move the
                        // search centre.
                        if (currentLocation == null) {
                            currentLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        }
                        locationClient.stopLocation();
                    }
                }
            }
        });
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);//设置返回逆地址信息
        // Together with stopLocation in the listener, this means only one successful position is
        // ever used.
        option.setOnceLocationLatest(true);
        // The network timeout is 20000 ms, that is 20 seconds.
        option.setHttpTimeOut(20000);
        //设置定位参数
        locationClient.setLocationOption(option);
        locationClient.startLocation();//启动定位
    }

    /**
     * Draws a translucent circle of searchDistance metres around centerPoint and fits the camera
     * to its width. It does nothing until a tapped POI row has set centerPoint.
     */
    public void drawSearchRadius() {
        if (searchDistance == 0 || centerPoint == null) {
            return;
        }
        // Removes earlier overlays, such as a previous circle, before drawing the new one.
        aMap.clear(true);
        aMap.addCircle(new CircleOptions().center(centerPoint)
                .radius(searchDistance)
                .fillColor(Color.argb(30, 1, 1, 1))
                .strokeColor(Color.argb(30, 1, 1, 1))
                .strokeWidth(1));
        List<LatLng> coordinates = new ArrayList<>();
        // The two points lie east and west of the centre by searchDistance * 0.000012 degrees of
        // longitude, so the camera spans the circle's width. For 3000 m that is 0.036 degrees on
        // each side, and the view keeps 50 pixels of padding.
        coordinates.add(new LatLng(centerPoint.latitude, centerPoint.longitude + searchDistance * 0.000012));
        coordinates.add(new LatLng(centerPoint.latitude, centerPoint.longitude - searchDistance * 0.000012));
        LatLngBounds bounds = MapFragment.buildBounds(null, coordinates);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    // 按所选区域查询行政区，移动视角并绘制行政边界
    private void searchDistrict() {
        // searchArea is set by updateAreaSelection; while it is null or empty, nothing is cleared
        // or searched.
        keyword = searchArea;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        keyword = keyword.trim();
        // Removes the previous outline before the new result arrives.
        aMap.clear();
        final DistrictSearch search = new DistrictSearch(getApplicationContext());
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(keyword);//传入关键字
        query.setShowBoundary(true);  //是否返回边界值
        search.setQuery(query);
        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                // A missing or empty result leaves the map as it is after the clear.
                if (districtResult == null || districtResult.getDistrict() == null || districtResult.getDistrict().isEmpty()) {
                    return;
                }
                // When the keyword matches several districts, only the first one is used.
                final DistrictItem districtItem = districtResult.getDistrict().get(0);
                if (districtItem == null) {
                    return;
                }
                LatLonPoint latLonPoint = districtItem.getCenter();
                if (latLonPoint != null) {
                    // Centres on the district at zoom 13 first; once a boundary is drawn, the
                    // bounds move below replaces this view.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), 13));
                }
                // The POI search panel is hidden once a district is found.
                findViewById(R.id.search_ly).setVisibility(View.GONE);
                // The boundary strings are parsed and drawn in this Runnable; each string is one
                // ring of points.
                runOnUiThread(new Runnable() {
                    private PolylineOptions polyline;

                    @Override
                    public void run() {
                        String[] polyStr = districtItem.districtBoundary();
                        if (polyStr == null || polyStr.length == 0) {
                            return;
                        }
                        List<LatLng> coordinates = new ArrayList<LatLng>();
                        for (String str : polyStr) {
                            // A ring lists points separated by semicolons, each written as
                            // longitude,latitude, so index 1 is the latitude and index 0 the
                            // longitude. Example: "113.2,23.1;113.3,23.1;113.3,23.2" adds three
                            // points to coordinates and four to the polyline.
                            String[] lat = str.split(";");
                            // A new PolylineOptions is made for each ring, so every ring is drawn
                            // as its own line.
                            polyline = new PolylineOptions();
                            boolean firstLatLon = true;
                            LatLng firstLatLng = null;
                            for (String latstr : lat) {
                                String[] lats = latstr.split(",");
                                if (firstLatLon) {
                                    firstLatLon = false;
                                    firstLatLng = new LatLng(Double.parseDouble(lats[1]),
                                            Double.parseDouble(lats[0]));
                                }
                                polyline.add(new LatLng(Double.parseDouble(lats[1]),
                                        Double.parseDouble(lats[0])));
                                coordinates.add(new LatLng(Double.parseDouble(lats[1]), Double.parseDouble(lats[0])));
                            }
                            // Adding the first point again closes the ring, since a polyline does
                            // not join its ends by itself.
                            if (firstLatLng != null) {

                                polyline.add(firstLatLng);
                            }
                            polyline.width(6).color(Color.BLUE);
                            aMap.addPolyline(polyline);
                        }
                        // coordinates collects every point of every ring, so the camera fits the
                        // whole district with 50 pixels of padding.
                        LatLngBounds bounds = MapFragment.buildBounds(null, coordinates);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }
                });
            }
        });
        search.searchDistrictAsyn();// 异步搜索
    }

    /**
     * Kept so that onPoiSearched can match a result against the latest query.
     */
    private PoiSearch.Query poiQuery;// Poi查询条件类
    /**
     * Page number for the next POI request; it is set to 0 for a new search and raised by
     * load-more.
     */
    private int page = 0;
    private MyAdapter adapter;
    private PoiSearch poiSearch;
    /**
     * Category names joined by '|', passed as the type filter of every POI query.
     */
    private String poiTypes = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
    /**
     * All pages received for the current search, in arrival order; the list adapter reads this
     * list directly.
     */
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();// poi数据
    private EasyRefreshLayout refreshLayout;
    /**
     * True while a POI request is in flight; it blocks a second request and is cleared in the
     * result callback whatever the outcome.
     */
    boolean searching = false;
    /**
     * Set when a page returns fewer than 20 items or none; reset when a search starts at page 0.
     */
    boolean reachedEnd = false;

    /**
     * 开始进行poi搜索
     */
    private void searchPoi() {
        // Every search requires a location result, even a keyword search that sets no bound;
        // without one, only a toast is shown.
        if (currentLocation == null) {
            CommonUtils.showToast("没获取到当前位置，请检查位置是否授权", this);
            return;
        }
        if (searching) {
            return;
        }
        searching = true;
        // The keyword is read from the input each time, so load-more pages use whatever text is in
        // the box at that moment.
        keyword = ((EditText) findViewById(R.id.input_addr)).getText().toString();
        keyword = keyword.trim();
        poiQuery = new PoiSearch.Query(keyword, poiTypes, "");
        // The same 20 is the threshold in the callback: a page shorter than this marks the end.
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(page);//设置查询页码
        // A new search empties the list and clears reachedEnd before the request, so old rows
        // never mix with the new results.
        if (page == 0) {
            poiItems.clear();
            adapter.notifyDataSetChanged();
            reachedEnd = false;
        }
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                // Cleared before any check, so a failed or mismatched result still allows the next
                // request.
                searching = false;
                if (rcode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        // Results for any query other than the current poiQuery are dropped.
                        if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                            List<SuggestionCity> cities = result.getSearchSuggestionCitys();// 返回搜索关键字推荐的城市列表
                            if (poiItems != null) {
                                int prev = poiItems.size();
                            }
                            List<PoiItem> pagePois = result.getPois();
                            // Example: pages of 20, 20 and 7 items give 47 rows, and the third
                            // page sets reachedEnd, so load-more stops.
                            if (pagePois == null || pagePois.size() < 20) {
                                reachedEnd = true;
                            }
                            if (pagePois != null) {
                                poiItems.addAll(pagePois);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        LatLonPoint centerPoint = new LatLonPoint(currentLocation.latitude, currentLocation.longitude);
        if (TextUtils.isEmpty(keyword)) {
            // With no keyword, the search is limited to 4000 m around the current location
            // whatever searchDistance is; with a keyword, no bound is set.
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 4000));//设置周边搜索的中心点以及区域
        }
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    private PoiItem selectedPoi;

    /**
     * Shows one row per entry of poiItems, using the item's snippet; tapping a row makes that POI
     * the selection and the centre of the radius circle.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        class PoiViewHolder extends RecyclerView.ViewHolder {
            View rowView;

            public PoiViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((PoiViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public PoiViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            return new PoiViewHolder(LayoutInflater.from(PositionSelectActivity.this).inflate(R.layout.item_poi_search, parent, false));
        }

        public void bindHolder(@NonNull PoiViewHolder holder, int position) {
            // Positions past the end of poiItems are skipped.
            if (poiItems == null || position >= poiItems.size()) {
                return;
            }
            final PoiItem poiItem = poiItems.get(position);
            TextView text = (TextView) holder.rowView.findViewById(R.id.text);
            text.setText(poiItem.getSnippet());
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the panel and shows the snippet as the hint, then redraws the circle
                    // around the tapped point with the current searchDistance.
                    selectedPoi = poiItem;
                    findViewById(R.id.search_ly).setVisibility(View.GONE);
                    searchHint.setText(selectedPoi.getSnippet());
                    centerPoint = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                    drawSearchRadius();
                }
            });
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (poiItems != null) {
                count += poiItems.size();
            }
            return count;
        }

    }

    /**
     * Packs the current selection into an Intent, sets result code 200 and finishes, except when
     * an area label is empty.
     */
    private void returnResult() {
        Intent intent = new Intent();
        if ("district".equals(searchType)) {
            // areaIds is null until the picker has been used, so at level 0 it can still be null
            // while the label reads 全国.
            intent.putExtra("area", areaIds);
            intent.putExtra("areaSupportType", areaLevel);

            // The label is rebuilt with the same rules as updateAreaSelection; an empty label for
            // the chosen level stops here with a toast, and the activity stays open.
            String area = "全国";
            if (areaLevel == 3) {
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
                    area = "";
                } else {
                    area = province + city + county;
                }
            } else if (areaLevel == 2) {
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                    area = "";
                } else {
                    area = province + city;
                }
            } else if (areaLevel == 1) {
                if (TextUtils.isEmpty(province)) {
                    area = "";
                } else {
                    area = province;
                }
            } else if (areaLevel == 0) {
                area = "全国";
            }

            if (TextUtils.isEmpty(area)) {
                CommonUtils.showToast("请选择一个区域", this);
                return;
            }

            intent.putExtra("show", area);


        } else {
            // If no POI was tapped, the intent carries no extras, but the activity still finishes
            // with code 200.
            if (selectedPoi != null) {
                intent.putExtra("address", selectedPoi.getSnippet());
                intent.putExtra("longitude", selectedPoi.getLatLonPoint().getLongitude());
                intent.putExtra("latitude", selectedPoi.getLatLonPoint().getLatitude());
                intent.putExtra("distance", searchDistance);
                // "show" joins the snippet and a readable distance; for example, snippet X with
                // 1000 gives X(1公里). Values outside the five choices fall back to 3公里.
                String distance = "3公里";
                if (searchDistance == 100) {
                    distance = "100米";
                } else if (searchDistance == 1000) {
                    distance = "1公里";
                } else if (searchDistance == 3000) {
                    distance = "3公里";
                } else if (searchDistance == 5000) {
                    distance = "5公里";
                } else if (searchDistance == 10000) {
                    distance = "10公里";
                }
                intent.putExtra("show", selectedPoi.getSnippet() + "(" + distance + ")");

            }
        }
        setResult(200, intent);
        finish();
    }

    /**
     * Three parallel levels for the picker: cities.get(x) holds the cities of provinces.get(x),
     * and counties.get(x).get(y) holds the counties of that city.
     */
    private List<AddressActivity.ShengBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<AddressActivity.Childrens>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AddressActivity.Childrens>>> counties = new ArrayList<>();

    /**
     * Fills the three picker levels by parsing, with Gson, the text that AddressActivity.getJson
     * returns for citys.json.
     */
    private void loadCityData() {
        String provinceJson = AddressActivity.getJson(this, "citys.json");
        List<AddressActivity.ShengBean> sheng = new Gson().fromJson(provinceJson, new TypeToken<List<AddressActivity.ShengBean>>() {
        }.getType());
        provinces = sheng;
        //遍历省份：sheng.size()全国省份数

        for (int x = 0; x < sheng.size(); x++) {
            ArrayList<AddressActivity.Childrens> cityList = new ArrayList<>();
            // This local variable shadows the provinces field; for the current province, it holds
            // one county list per city.
            ArrayList<ArrayList<AddressActivity.Childrens>> provinces = new ArrayList<ArrayList<AddressActivity.Childrens>>();
            // 城市：sheng.get(x).getChildrens().size()这个省市的城市个数
            for (int y = 0; y < sheng.get(x).getChildrens().size(); y++) {
                cityList.add(sheng.get(x).getChildrens().get(y));
                ArrayList<AddressActivity.Childrens> city = new ArrayList<>();
                //没有下级区县时补一个空项
                if (sheng.get(x).getChildrens().get(y).getChildrens() == null || sheng.get(x).getChildrens().get(y).getChildrens().size() == 0) {
                    // A city without counties gets one placeholder with id -1 and an empty name,
                    // so the third picker column always has an entry. Picking it leaves county
                    // empty, so level 3 shows no label and areaIds ends in -1.
                    AddressActivity.Childrens empty = new AddressActivity.Childrens();
                    empty.setId(-1);
                    empty.setName("");
                    empty.setChildrens(null);
                    city.add(empty);
                } else {
                    //市区：sheng.get(x).getChildrens().get(y).getChildrens.size()城市的区县个数
                    city.addAll(sheng.get(x).getChildrens().get(y).getChildrens());
                }
                provinces.add(city);
            }
            // Appending once per province keeps cities and counties index-aligned with provinces.
            cities.add(cityList);
            counties.add(provinces);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.confirm:
                returnResult();
                break;
            case R.id.search_hint:
                if ("district".equals(searchType)) {
                    // The city data is parsed again on every tap, before the picker is built from
                    // it.
                    loadCityData();
                    showCityPicker();
                } else {


                    // Opens the search panel, focuses the input, shows the keyboard and starts a
                    // page-0 search at once; with an empty box, that is the 4000 m nearby search.
                    findViewById(R.id.search_ly).setVisibility(View.VISIBLE);
                    final EditText inputEdit = (EditText) findViewById(R.id.input_addr);
                    // 在一个文本框获取焦点。
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    // 调用requestFocus()方法明确的请求对文本框输入焦点。
                    inputEdit.requestFocus();
                    //  打开软键盘
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(inputEdit, 0);
                    inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            // The keyboard's search action restarts at page 0; returning false
                            // leaves the default editor handling in place.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                page = 0;
                                searchPoi();
                            }
                            return false;
                        }
                    });
                    page = 0;
                    searchPoi();
                }
                break;
            case R.id.back_search:
                findViewById(R.id.search_ly).setVisibility(View.GONE);
                break;
            case R.id.search_btn:
                if ("district".equals(searchType)) {
                    // In area mode, this button repeats the district search for the current
                    // searchArea.
                    searchDistrict();
                } else {
                    page = 0;
                    searchPoi();
                }
                break;
        }
    }


    /**
     * 条件选择器
     */
    private void showCityPicker() {

        // On confirm, the three selected indexes address provinces, cities and counties in step.
        // The names are stored before updateAreaSelection so the new label and district search use
        // them, and areaIds is then set to the three ids joined by commas.
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = provinces.get(options1).getName()
                        + cities.get(options1).get(options2).getName()
                        + counties.get(options1).get(options2).get(options3).getName();
                province = provinces.get(options1).getName();
                city = cities.get(options1).get(options2).getName();
                county = counties.get(options1).get(options2).get(options3).getName();
                updateAreaSelection();
                areaIds = provinces.get(options1).getId() + "," + cities.get(options1).get(options2).getId() + "," + counties.get(options1).get(options2).get(options3).getId();
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // The picker receives the three parallel lists, so their indexes must line up as
        // loadCityData builds them.
        pvOptions.setPicker(provinces, cities, counties);
        pvOptions.show();
    }
}
