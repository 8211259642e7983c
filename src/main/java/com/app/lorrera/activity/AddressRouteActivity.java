/*
 * Plans routes from a start point to a destination with the Baidu Map route search for four modes:
 * transit, biking, walking and driving. It shows each mode's duration, draws the selected mode's
 * route on the map and lists that mode's lines in a RecyclerView. onCreate reads the intent extras
 * and builds the views. initMap creates four RoutePlanSearch instances that all report back to
 * this activity. Once a city is known, initRoutePoints builds startNode and endNode and posts
 * message 0, which sends all four searches. Each result callback either stores its line(s),
 * updates the duration text and redraws when that mode is selected, or schedules a retry through
 * the handler, keyed by the mode number; switching the start to home or to the current location
 * re-sends all four searches.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.AddressRouteAdapter;
import com.app.lorrera.utils.DurationFormatter;
import com.app.lorrera.utils.ErrorChecker;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.map.BikingRouteOverlay;
import com.app.lorrera.utils.map.DrivingRouteOverlay;
import com.app.lorrera.utils.map.MarkerOverlayManager;
import com.app.lorrera.utils.map.TransitRouteOverlay;
import com.app.lorrera.utils.map.WalkingRouteOverlay;
import com.app.lorrera.widget.MapNavigationDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址换乘路线页面
 */
public class AddressRouteActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    private static final String TAG = AddressRouteActivity.class.getSimpleName();
    /**
     * One search instance per mode, each registered in initMap with this activity as listener; the
     * callbacks tell the modes apart by result type, and onDestroy destroys every instance.
     */
    private RoutePlanSearch transitSearch;
    private RoutePlanSearch bikingSearch;
    private RoutePlanSearch walkingSearch;
    private RoutePlanSearch drivingSearch;

    private TextView busTimeText;
    private TextView busTitleText;
    private TextView cyclingTimeText;
    private TextView cyclingTitleText;
    private TextView walkTimeText;
    private TextView walkTitleText;
    private TextView driveTimeText;
    private TextView driveTitleText;
    private TextView endPointText;
    private RecyclerView routeRecyclerView;
    private TextView myLocationView;
    private TextView currentLocationView;
    private ImageView spreadIcon;

    private MapView mapView;
    private BaiduMap baiduMap;

    private AddressRouteAdapter adapter;

    /**
     * Home address from the intent or from ModifyHomeAddressActivity; while it is null, tapping
     * the home tab opens the editor instead of routing.
     */
    private PoiInfo homePoi;
    /**
     * Shared by all four searches and read when each request is built, so replacing it (start
     * tabs, activity result, or suggestions in applySuggestAddress) affects every later request of
     * every mode.
     */
    private PlanNode startNode;
    private PlanNode endNode;

    //公交换乘线路
    private List<TransitRouteLine> transitRouteLines;
    /**
     * First line of the latest successful search for its mode; stays null until one arrives, and
     * selectRouteType then draws nothing for that mode.
     */
    private BikingRouteLine bikingRouteLine;
    private WalkingRouteLine walkingRouteLine;
    private DrivingRouteLine drivingRouteLine;

    /**
     * Mode codes are 1 transit, 2 biking, 3 walking, 4 driving; the same numbers are used as
     * handler message codes and retryCounts indexes. Starting at 1 makes the first transit result
     * draw itself.
     */
    private int selectedType = 1; //当前选择的线路
    /**
     * Indexed by mode number 1 to 4, so index 0 is never incremented; message 0 resets all
     * counters.
     */
    private int[] retryCounts = new int[5];
    /**
     * Replaced in readIntent by the extra, which may be null; the navigation button and
     * endPointText read it.
     */
    private String destinationAddress = "";
    /**
     * Parsed in initRoutePoints as latitude (X) and longitude (Y); both stay null when the
     * activity is opened through start().
     */
    private String destinationX = "";
    private String destinationY = "";

    /**
     * Message 0 resets every retry counter and sends all four searches; messages 1 to 4 re-send
     * one mode, matching selectedType codes. Messages are posted rather than called directly, so
     * each search goes out after the current callback or click has returned.
     */
    private Handler handler = new Handler(message -> {
        switch (message.what) {
            case 0:
                // A fresh full search gives each mode five new retries, so a start point change is
                // never blocked by earlier failures.
                for (int i = 0; i < retryCounts.length; i++) {
                    retryCounts[i] = 0;
                }
                searchTransitRoute();
                searchBikingRoute();
                searchWalkingRoute();
                searchDrivingRoute();
                break;
            case 1:
                searchTransitRoute();
                break;
            case 2:
                searchBikingRoute();
                break;
            case 3:
                searchWalkingRoute();
                break;
            case 4:
                searchDrivingRoute();
                break;
            default:
                break;
        }
        return false;
    });

    /**
     * Opens the page without destination coordinates, so the destination is looked up by name in
     * the current city.
     */
    public static void start(Context context, String destinationAddress, PoiInfo homePoi) {
        Intent intent = new Intent(context, AddressRouteActivity.class);
        intent.putExtra("key_destination_address", destinationAddress);
        intent.putExtra("key_resume_home_address", homePoi);
        context.startActivity(intent);
    }

    /**
     * Opens the page with destination coordinates as strings; if either is empty or does not
     * parse, initRoutePoints falls back to the address name.
     */
    public static void startWithDestinationCoordinates(
            Context context,
            String destinationAddress,
            String destinationX,
            String destinationY,
            PoiInfo homePoi) {
        Intent intent = new Intent(context, AddressRouteActivity.class);
        intent.putExtra("key_destination_address", destinationAddress);
        intent.putExtra("key_resume_home_address", homePoi);
        intent.putExtra("key_destination_map_x", destinationX);
        intent.putExtra("key_destination_map_y", destinationY);
        context.startActivity(intent);
    }

    /**
     * Reads the home POI, destination address and optional coordinates; an empty destination
     * address is passed to ErrorChecker.finishIfEmpty with its prompt text.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            homePoi = intent.getParcelableExtra("key_resume_home_address");
            destinationAddress = intent.getStringExtra("key_destination_address");
            destinationX = intent.getStringExtra("key_destination_map_x");
            destinationY = intent.getStringExtra("key_destination_map_y");
            ErrorChecker.finishIfEmpty(this, destinationAddress, "请输入目的地地址");
        }
    }

    /**
     * Must run after setContentView. initMap comes last because it may build the route points at
     * once, and that step writes endPointText and later fills the adapter.
     */
    private void initViews() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .titleBar(R.id.iv_back)
                .statusBarColor(R.color.transparent)
                .init();
        mapView = (MapView) findViewSafely(R.id.mv_map);
        busTimeText = (TextView) findViewSafely(R.id.tv_busTime);
        busTitleText = (TextView) findViewSafely(R.id.tv_busTitle);
        cyclingTimeText = (TextView) findViewSafely(R.id.tv_cyclingTime);
        cyclingTitleText = (TextView) findViewSafely(R.id.tv_cyclingTitle);
        walkTimeText = (TextView) findViewSafely(R.id.tv_walkTime);
        walkTitleText = (TextView) findViewSafely(R.id.tv_walkTitle);
        driveTimeText = (TextView) findViewSafely(R.id.tv_driveTime);
        driveTitleText = (TextView) findViewSafely(R.id.tv_driveTitle);
        endPointText = (TextView) findViewSafely(R.id.tv_endPoint);
        routeRecyclerView = (RecyclerView) findViewSafely(R.id.rl_addressRoute);
        myLocationView = (TextView) findClickableView(R.id.tv_myLocation, true);
        currentLocationView = (TextView) findClickableView(R.id.tv_currentLocation, true);
        findClickableView(R.id.tv_navigation, true);
        findClickableView(R.id.ll_Bus, true);
        findClickableView(R.id.ll_cycling, true);
        findClickableView(R.id.ll_walk, true);
        findClickableView(R.id.ll_drive, true);
        findClickableView(R.id.iv_back, true);
        spreadIcon = (ImageView) findClickableView(R.id.iv_spread, true);

        routeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressRouteAdapter(this, new ArrayList<>());
        routeRecyclerView.setAdapter(adapter);
        // A list tap redraws only transit lines; tapping a biking, walking or driving item changes
        // nothing.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            RouteLine routeLine = this.adapter.getItem(position);
            if (routeLine instanceof TransitRouteLine) {
                drawTransitRoute((TransitRouteLine) routeLine);
                busTimeText.setText(DurationFormatter.formatDuration(routeLine.getDuration()));
            }
        });
        initMap();
    }

    /**
     * Creates the map and four searches. If the current location has no city yet, it requests a
     * location and builds the route points in the callback; otherwise it builds them now. Either
     * way the map is first centred on the stored current location.
     */
    private void initMap() {
        //不显示缩放按钮
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        transitSearch = RoutePlanSearch.newInstance();
        transitSearch.setOnGetRoutePlanResultListener(this);
        bikingSearch = RoutePlanSearch.newInstance();
        bikingSearch.setOnGetRoutePlanResultListener(this);
        walkingSearch = RoutePlanSearch.newInstance();
        walkingSearch.setOnGetRoutePlanResultListener(this);
        drivingSearch = RoutePlanSearch.newInstance();
        drivingSearch.setOnGetRoutePlanResultListener(this);
        // An empty city also makes every search method return early, so the points are built only
        // once a city is known.
        if (TextUtils.isEmpty(GeoUtils.getCurrentLocation().getCity())) {
            GeoUtils.toRequest(this)
                    .register((success, location)
                            -> AddressRouteActivity.this.onLocationResult(success, location));
        } else {
            initRoutePoints();
        }
        moveMapTo(GeoUtils.getCurrentLocation().getLatLng());
    }

    /**
     * A failed location request leaves startNode null and sends no search, so the duration texts
     * keep their layout values.
     */
    private void onLocationResult(boolean isSuccess, LocationInfo locationInfo) {
        if (isSuccess) {
            initRoutePoints();
        }
    }

    /**
     * The start point uses the current coordinates when GeoUtils.isValidCoordinate accepts them,
     * else city plus address. The destination uses the coordinate extras when both are non-empty
     * and parse; otherwise it uses the destination address in the start's city. Example: X "39.9",
     * Y "116.4" gives LatLng(39.9, 116.4); X "abc" throws NumberFormatException and falls back to
     * the name lookup.
     */
    private void initRoutePoints() {
        //构建起始坐标点
        String city = GeoUtils.getCurrentLocation().getCity();
        String place = GeoUtils.getCurrentLocation().getAddress();
        try {
            double latitude = GeoUtils.getCurrentLocation().getLatitude();
            double longitude = GeoUtils.getCurrentLocation().getLongitude();
            if (GeoUtils.isValidCoordinate(latitude, longitude)) {
                startNode = PlanNode.withLocation(new LatLng(latitude, longitude));
            } else {
                //构建城市名称、地址名称构建PlanNode对象
                startNode = PlanNode.withCityNameAndPlaceName(city, place);
            }
        } catch (NumberFormatException exception) {
            //构建城市名称、地址名称构建PlanNode对象
            startNode = PlanNode.withCityNameAndPlaceName(city, place);
        }
        try {
            if (!TextUtils.isEmpty(destinationX)
                    && !TextUtils.isEmpty(destinationY)) {
                // Double.valueOf throws NumberFormatException on text such as "abc"; the catch
                // below turns that into a name-based node.
                Double latitude = Double.valueOf(destinationX);
                Double longitude = Double.valueOf(destinationY);
                endNode = PlanNode.withLocation(new LatLng(latitude, longitude));
            } else {
                endNode = PlanNode.withCityNameAndPlaceName(city, destinationAddress);
            }
        } catch (NumberFormatException exception) {
            //构建城市名称、地址名称构建PlanNode对象
            endNode = PlanNode.withCityNameAndPlaceName(city, destinationAddress);
        }
        endPointText.setText(destinationAddress);
        // Re-centres on the start point after the destination is set and before the searches are
        // queued.
        moveMapTo(startNode.getLocation());
        // Sends all four searches with fresh retry counters once this method returns.
        handler.sendEmptyMessage(0);
    }

    /**
     * Always uses zoom level 14 and keeps no earlier zoom; drawn routes later call zoomToFit on
     * top of this.
     */
    private void moveMapTo(LatLng latLng) {
        MapStatus.Builder builder = new MapStatus.Builder();
        float mapZoom = 14.0f;
        builder.zoom(mapZoom).target(latLng);
        //给地图设置状态
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Returns without searching when the city is empty. No callback then arrives, so this mode
     * gets no retry and its text is left as it was. The transit option needs the city and asks for
     * time-first results.
     */
    private void searchTransitRoute() {
        String city = GeoUtils.getCurrentLocation().getCity();
        if (TextUtils.isEmpty(city)) {
            return;
        }
        TransitRoutePlanOption option = new TransitRoutePlanOption();
        option.city(city)
                .from(startNode)
                .to(endNode)
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
        transitSearch.transitSearch(option);
    }

    /**
     * Returns on an empty city like the other modes, even though the biking option does not use
     * the city.
     */
    private void searchBikingRoute() {
        if (TextUtils.isEmpty(GeoUtils.getCurrentLocation().getCity())) {
            return;
        }
        BikingRoutePlanOption option = new BikingRoutePlanOption();
        option.from(startNode).to(endNode);
        bikingSearch.bikingSearch(option);
    }

    private void searchWalkingRoute() {
        if (TextUtils.isEmpty(GeoUtils.getCurrentLocation().getCity())) {
            return;
        }
        WalkingRoutePlanOption option = new WalkingRoutePlanOption();
        option.from(startNode).to(endNode);
        walkingSearch.walkingSearch(option);
    }

    private void searchDrivingRoute() {
        if (TextUtils.isEmpty(GeoUtils.getCurrentLocation().getCity())) {
            return;
        }
        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.from(startNode).to(endNode);
        drivingSearch.drivingSearch(option);
    }

    /**
     * Only NO_ERROR counts as success. RESULT_NOT_FOUND, an ambiguous address and every other code
     * go to the retry branch of the caller.
     */
    private boolean isRouteResultOk(SearchResult result) {
        if (result == null) {
            return false;
        }
        if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            //检索结果为空
            return false;
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            //检索成功
            return true;
        }
        return false;
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // On success with an empty line list, drivingRouteLine keeps its earlier value and the
        // text is not changed.
        if (isRouteResultOk(result)) {
            List<DrivingRouteLine> routeLineList = result.getRouteLines();
            if (routeLineList != null
                    && routeLineList.size() > 0) {
                drivingRouteLine = result.getRouteLines().get(0);
                driveTimeText.setText(DurationFormatter.formatDuration(drivingRouteLine.getDuration()));
            }
            if (selectedType == 4) {
                selectRouteType(4);
            }
        } else {
            // Trace: failures 1 to 5 find the count at 0 to 4, raise it and retry. The sixth
            // failure finds 5 and shows "--". That makes at most six requests per full search.
            if (retryCounts[4] >= 5) {
                driveTimeText.setText("--");
                return;
            }
            retryCounts[4]++;
            // For an ambiguous address, the first suggested start and end points replace the
            // nodes, then driving is retried at once. If no suggestion info comes back, nothing is
            // retried, although the counter was raised.
            if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起始点或终点有歧义，取建议列表中的第一个地址
                SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                if (suggestAddrInfo != null) {
                    applySuggestAddress(suggestAddrInfo);
                    Log.d(TAG, "onGetDrivingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                    handler.sendEmptyMessage(4);
                }
            } else {
                //其他错误，稍后重试
                Log.d(TAG, "onGetDrivingRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                // Any other failure, including a null result, retries driving after 10 ms.
                handler.sendEmptyMessageDelayed(4, 10L);
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        // Up to three lines are kept. The list is cleared even when the result holds none, so
        // earlier transit lines are dropped then.
        if (isRouteResultOk(result)) {
            List<TransitRouteLine> routeLineList = result.getRouteLines();
            if (transitRouteLines == null) {
                transitRouteLines = new ArrayList<>();
            }
            transitRouteLines.clear();
            // Example: 5 returned lines keep indexes 0 to 2; 2 returned lines keep both; a null
            // list keeps none.
            for (int index = 0; routeLineList != null && index < 3 && index < routeLineList.size(); index++) {
                transitRouteLines.add(routeLineList.get(index));
            }
            if (transitRouteLines.size() > 0) {
                busTimeText.setText(DurationFormatter.formatDuration(transitRouteLines.get(0).getDuration()));
            }
            if (selectedType == 1) {
                selectRouteType(1);
            }
        } else {
            // Same rule as driving: up to five retries, then "--" on the sixth failure.
            if (retryCounts[1] >= 5) {
                busTimeText.setText("--");
                return;
            }
            retryCounts[1]++;
            if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起始点或终点有歧义，取建议列表中的第一个地址
                SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                if (suggestAddrInfo != null) {
                    applySuggestAddress(suggestAddrInfo);
                    Log.d(TAG, "onGetTransitRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                    // Unlike driving, an ambiguous transit address is retried after 10 ms instead
                    // of at once.
                    handler.sendEmptyMessageDelayed(1, 10L);
                }
            } else {
                //其他错误，稍后重试
                Log.d(TAG, "onGetTransitRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                handler.sendEmptyMessageDelayed(1, 10L);
            }
        }
    }

    /**
     * Mass transit and indoor route results are never requested here; the empty bodies only
     * satisfy the listener interface.
     */
    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (isRouteResultOk(result)) {
            List<WalkingRouteLine> routeLineList = result.getRouteLines();
            if (routeLineList != null
                    && routeLineList.size() > 0) {
                walkingRouteLine = result.getRouteLines().get(0);
                walkTimeText.setText(DurationFormatter.formatDuration(walkingRouteLine.getDuration()));
            }
            if (selectedType == 3) {
                selectRouteType(3);
            }
        } else {
            // Same rule as driving: up to five retries, then "--" on the sixth failure.
            if (retryCounts[3] >= 5) {
                walkTimeText.setText("--");
                return;
            }
            retryCounts[3]++;
            if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起始点或终点有歧义，取建议列表中的第一个地址
                SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                if (suggestAddrInfo != null) {
                    applySuggestAddress(suggestAddrInfo);
                    Log.d(TAG, "onGetWalkingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                    handler.sendEmptyMessageDelayed(3, 10L);
                }
            } else {
                //其他错误，稍后重试
                Log.d(TAG, "onGetWalkingRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                handler.sendEmptyMessageDelayed(3, 10L);
            }
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        if (isRouteResultOk(result)) {
            List<BikingRouteLine> routeLineList = result.getRouteLines();
            if (routeLineList != null
                    && routeLineList.size() > 0) {
                bikingRouteLine = result.getRouteLines().get(0);
                cyclingTimeText.setText(DurationFormatter.formatDuration(bikingRouteLine.getDuration()));
            }
            if (selectedType == 2) {
                selectRouteType(2);
            }
        } else {
            // Same rule as driving: up to five retries, then "--" on the sixth failure.
            if (retryCounts[2] >= 5) {
                cyclingTimeText.setText("--");
                return;
            }
            retryCounts[2]++;
            if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起始点或终点有歧义，取建议列表中的第一个地址
                SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
                if (suggestAddrInfo != null) {
                    applySuggestAddress(suggestAddrInfo);
                    Log.d(TAG, "onGetBikingRouteResult： 起始或者结束节点有问题，" + startNode + "," + endNode);
                    handler.sendEmptyMessageDelayed(2, 10L);
                }
            } else {
                //其他错误，稍后重试
                Log.d(TAG, "onGetBikingRouteResult： 未知错误，result code: " + (result != null ? result.error : null));
                handler.sendEmptyMessageDelayed(2, 10L);
            }
        }
    }

    /**
     * Takes the first suggested start and end points. When the suggestion has no end list, a new
     * start is accepted only within 1000 of the current start, as measured by
     * GeoUtils.distanceBetween. Example: 800 replaces it, 1500 keeps the old start. With an end
     * list, the start is replaced whatever the distance. Both nodes are shared, so later searches
     * of every mode use the change.
     */
    private void applySuggestAddress(SuggestAddrInfo suggestAddrInfo) {
        List<PoiInfo> startNodeList = suggestAddrInfo.getSuggestStartNode();
        List<PoiInfo> endNodeList = suggestAddrInfo.getSuggestEndNode();
        if (startNodeList != null && startNodeList.size() > 0) {
            PlanNode node = PlanNode.withLocation(startNodeList.get(0).location);
            if (endNodeList == null) {
                if (1000 >= GeoUtils.distanceBetween(startNode.getLocation(), node.getLocation())) {
                    startNode = node;
                }
            } else {
                startNode = node;
            }
        }
        if (endNodeList != null && endNodeList.size() > 0) {
            endNode = PlanNode.withLocation(endNodeList.get(0).location);
        }
    }

    /**
     * Stores the mode, restyles the tabs, clears the map, draws that mode's first line and fills
     * the list. Transit lists up to three lines and resets the spread icon to the expanded state,
     * tag "0". Each other mode lists at most one line, so the spread icon shows only for transit
     * with two or more lines.
     */
    private void selectRouteType(int type) {
        selectedType = type;
        //更新样式
        updateTabStyles(selectedType);
        List<RouteLine> routeLineList = new ArrayList<>();
        // Clearing first removes the overlay of the mode shown before, so only the newly selected
        // route stays on the map.
        baiduMap.clear();
        switch (selectedType) {
            case 1:
                if (transitRouteLines != null && transitRouteLines.size() > 0) {
                    TransitRouteLine routeLine = transitRouteLines.get(0);
                    drawTransitRoute(routeLine);
                    busTimeText.setText(DurationFormatter.formatDuration(routeLine.getDuration()));
                }
                for (int index = 0; transitRouteLines != null && index < 3 && index < transitRouteLines.size(); index++) {
                    routeLineList.add(transitRouteLines.get(index));
                }
                spreadIcon.setImageResource(R.mipmap.address_down_icon);
                spreadIcon.setTag("0");
                break;
            case 2:
                if (bikingRouteLine != null) {
                    BikingRouteOverlay bikingOverlay = new BikingRouteOverlay(baiduMap);
                    bikingOverlay.setData(bikingRouteLine);
                    bindOverlay(bikingOverlay);
                    cyclingTimeText.setText(DurationFormatter.formatDuration(bikingRouteLine.getDuration()));
                    routeLineList.add(bikingRouteLine);
                }
                spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            case 3:
                if (walkingRouteLine != null) {
                    WalkingRouteOverlay walkingOverlay = new WalkingRouteOverlay(baiduMap);
                    walkingOverlay.setData(walkingRouteLine);
                    bindOverlay(walkingOverlay);
                    walkTimeText.setText(DurationFormatter.formatDuration(walkingRouteLine.getDuration()));
                    routeLineList.add(walkingRouteLine);
                }
                spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            case 4:
                if (drivingRouteLine != null) {
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(baiduMap);
                    drivingRouteOverlay.setData(drivingRouteLine);
                    bindOverlay(drivingRouteOverlay);
                    driveTimeText.setText(DurationFormatter.formatDuration(drivingRouteLine.getDuration()));
                    routeLineList.add(drivingRouteLine);
                }
                spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                break;
            default:
                break;
        }
        // An empty list (no result for the mode yet) clears the adapter and hides the spread icon.
        adapter.setNewData(routeLineList);
        spreadIcon.setVisibility(routeLineList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Points the map's marker clicks at this overlay, then draws it and fits the camera to it.
     * Each call replaces the previous marker listener.
     */
    private void bindOverlay(MarkerOverlayManager overlay) {
        if (overlay != null) {
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.draw();
            overlay.zoomToFit();
        }
    }

    /**
     * Restyles the tabs and resets the home tag to "0" even when no city is known, but then
     * rebuilds the start and re-sends the searches only when a city is known. Tag "0" makes the
     * next home tap route from homePoi instead of opening the editor.
     */
    private void selectCurrentLocation() {
        currentLocationView.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
        myLocationView.setBackgroundResource(R.color.transparent);
        myLocationView.setTag("0");
        //构建起始坐标点
        String city = GeoUtils.getCurrentLocation().getCity();
        if (!TextUtils.isEmpty(city)) {
            try {
                startNode = PlanNode.withLocation(GeoUtils.getCurrentLocation().getLatLng());
            } catch (NumberFormatException exception) {
                //构建城市名称、地址名称构建PlanNode对象
                startNode = PlanNode.withCityNameAndPlaceName(city, GeoUtils.getCurrentLocation().getAddress());
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * With homePoi null, or with the home tab already selected (tag "1"), opens the home address
     * editor with request code 257. Otherwise the start becomes the home location, or its city and
     * address when it has none, and all searches are sent again. So the first tap selects home and
     * a second tap edits it.
     */
    private void useHomeAddress() {
        if (homePoi == null || TextUtils.equals(CommonUtils.getViewTag(myLocationView), "1")) {
            //修改家庭地址
            Intent intent = new Intent(this, ModifyHomeAddressActivity.class);
            intent.putExtra("key_modify_address_type", 1);
            CommonUtils.startActivityForResult(this, intent, 257);
            return;
        }
        //我的家
        if (homePoi.location != null) {
            startNode = PlanNode.withLocation(homePoi.location);
        } else {
            //构建城市名称、地址名称构建PlanNode对象
            startNode = PlanNode.withCityNameAndPlaceName(homePoi.city, homePoi.address);
        }
        currentLocationView.setBackgroundResource(R.color.transparent);
        myLocationView.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
        myLocationView.setTag("1");
        handler.sendEmptyMessage(0);
    }

    /**
     * Highlights the tab whose mode equals type and dims the other three; a value outside 1 to 4
     * leaves all four dimmed.
     */
    private void updateTabStyles(int type) {
        int colorPrimary = ContextCompat.getColor(this, R.color.color_0fd5c6);
        int color222 = ContextCompat.getColor(this, R.color.color_222222);
        int color666 = ContextCompat.getColor(this, R.color.color_666666);

        // Bus
        busTimeText.setTextColor(type == 1 ? colorPrimary : color222);
        busTitleText.setTextColor(type == 1 ? colorPrimary : color666);
        busTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                type == 1 ? R.mipmap.address_transit_blue_icon : R.mipmap.address_transit_icon,
                0,
                0);

        // Cycling
        cyclingTimeText.setTextColor(type == 2 ? colorPrimary : color222);
        cyclingTitleText.setTextColor(type == 2 ? colorPrimary : color666);
        cyclingTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                type == 2 ? R.mipmap.address_riding_blue_icon : R.mipmap.address_riding_icon,
                0,
                0);

        // Walk
        walkTimeText.setTextColor(type == 3 ? colorPrimary : color222);
        walkTitleText.setTextColor(type == 3 ? colorPrimary : color666);
        walkTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                type == 3 ? R.mipmap.address_walk_blue_icon : R.mipmap.address_walk_icon,
                0,
                0);

        // Drive
        driveTimeText.setTextColor(type == 4 ? colorPrimary : color222);
        driveTitleText.setTextColor(type == 4 ? colorPrimary : color666);
        driveTitleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                type == 4 ? R.mipmap.address_taxi_blue_icon : R.mipmap.address_taxi_icon,
                0,
                0);
    }

    /**
     * Used both by the list click and by selectRouteType. Clearing the map first leaves only this
     * transit line drawn, and the marker listener moves to this overlay.
     */
    private void drawTransitRoute(TransitRouteLine routeLine) {
        baiduMap.clear();
        TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(routeLine);
        overlay.draw();
        overlay.zoomToFit();
    }


    /**
     * A RESULT_OK from the home editor (request 257) stores the returned POI, starts from its
     * location, marks the home tab selected with tag "1" and sends all four searches again. Other
     * results and codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257) {
            if (resultCode == RESULT_OK) {
                homePoi = data.getParcelableExtra("key_modify_address_result");
                startNode = PlanNode.withLocation(homePoi.location);
                currentLocationView.setBackgroundResource(R.color.transparent);
                myLocationView.setBackgroundResource(R.drawable.shape_solid_ffffff_corners12);
                myLocationView.setTag("1");
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The mode tabs map to mode numbers 1 to 4. The navigation dialog opens only for a
        // non-empty destination address.
        switch (view.getId()) {
            case R.id.tv_myLocation:
                useHomeAddress();
                break;
            case R.id.tv_currentLocation:
                selectCurrentLocation();
                break;
            case R.id.tv_navigation:
                if (!TextUtils.isEmpty(destinationAddress)) {
                    new MapNavigationDialog(this, destinationAddress).show();
                }
                break;
            case R.id.ll_Bus:
                selectRouteType(1);
                break;
            case R.id.ll_cycling:
                selectRouteType(2);
                break;
            case R.id.ll_walk:
                selectRouteType(3);
                break;
            case R.id.ll_drive:
                selectRouteType(4);
                break;
            case R.id.iv_back:
                finish();
                break;
            // Only for transit: tag "1" means the list shows just the selected line; a tap expands
            // it back to the full list with the down icon and tag "0". Any other tag collapses it
            // to the selected line with tag "1".
            case R.id.iv_spread:
                if (1 == selectedType) {
                    if (TextUtils.equals("1", CommonUtils.getViewTag(spreadIcon))) {
                        adapter.showSelectedOnly(false);
                        spreadIcon.setImageResource(R.mipmap.address_down_icon);
                        spreadIcon.setTag("0");
                    } else {
                        adapter.showSelectedOnly(true);
                        spreadIcon.setImageResource(R.mipmap.address_transverse_icon);
                        spreadIcon.setTag("1");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * setContentView must precede readIntent and initViews, because initViews looks up views from
     * the layout and may start the route searches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_route);
        readIntent();
        initViews();
    }

    /**
     * Pending retry messages are removed first, so no queued search reaches a search instance that
     * is destroyed below. Each search and the map are then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (transitSearch != null) {
            transitSearch.destroy();
        }
        if (walkingSearch != null) {
            walkingSearch.destroy();
        }
        if (bikingSearch != null) {
            bikingSearch.destroy();
        }
        if (drivingSearch != null) {
            drivingSearch.destroy();
        }
        mapView.onDestroy();
    }

    /**
     * The MapView is given the activity's resume and pause, as the map SDK expects of its host.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
