/*
 * Lets the user pick an address on a map and returns the chosen nearby place to the caller. The
 * map starts at one of three points: an address passed in the intent, a cached device location, or
 * a fresh location fix. Whenever the map is recentred by a gesture, the home or location icon, or
 * a search pick, the centre is reverse-geocoded and the nearby list is refilled from the result.
 * Typing in the search box runs a city-scoped place search shown in a second list. The nearby list
 * can also mark a place as the home address, which is saved (after a login when no token exists)
 * and then recentres the map. Shared state: currentPoi is the home address, initialPoi with
 * pendingInitial shapes the first nearby result, and gestureMove marks user-driven map moves.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MapSelectAddressAdapter;
import com.app.lorrera.presenter.LoginPresenter;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.utils.EditDrawableHelper;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.basic.location.GeoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both search listener interfaces so that poiSearch and geoCoder, created in initMap,
 * deliver their asynchronous results to the callbacks in this class.
 */
public class MapSelectAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {

    private TextView searchCancel;
    private EditText searchEditText;

    private MapView mapView;
    private BaiduMap baiduMap;
    private PoiSearch poiSearch;
    private GeoCoder geoCoder;

    private TextView markAddressView;

    private LocationClient locationClient;

    private ImageView homeIcon;
    private ImageView locationIcon;

    private RecyclerView waitSelectList;
    private MapSelectAddressAdapter nearbyAdapter;

    private RecyclerView searchResultList;
    private MapSelectAddressAdapter searchAdapter;

    /**
     * Home address. It is set through setCurrentPoi from the cached fetch, from the
     * ModifyHomeAddressActivity result, or after a successful save, and useCurrentPoi centres on
     * it.
     */
    private PoiInfo currentPoi;
    /**
     * Address the user marked as home while logged out, kept so the login result under request
     * code 273 can still save it.
     */
    private PoiInfo pendingPoi = null;
    /**
     * Address from the intent extra "key_location_address". When present, initMap starts the map
     * here instead of at the device position.
     */
    private PoiInfo initialPoi;
    /**
     * True from readIntentPoi finding initialPoi until the next reverse-geocode result consumes
     * it, so only that one result puts initialPoi first.
     */
    private boolean pendingInitial = false;
    /**
     * Set when the user starts moving the map by gesture, and cleared when that move finishes.
     */
    private boolean gestureMove = false;

    // ==================== onCreate ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_address);
        // Must run before initViews, because initMap, called from there, checks initialPoi to
        // choose the map's starting point.
        readIntentPoi();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's lifecycle forwarded to it, here and in onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null checks are needed because locationClient is created lazily, only once startLocating
        // has run.
        super.onDestroy();
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        mapView.onDestroy();
    }

    // ==================== initViews ====================
    private void initViews() {
        initTitleBar();
        setTitleText("选择地址");
        setTitleBarRightText("保存");
        setTitleBarRightVisible(true);
        initStatusBar(R.color.white);
        setTitleBarBackground(R.color.white);
        getTitleBarRight().setTextColor(ContextCompat.getColor(this, R.color.color_0fd5c6));

        // The views found as clickable here are the ones handled in onClick.
        searchEditText = (EditText) findClickableView(R.id.et_searchAddress, true);
        searchCancel = (TextView) findClickableView(R.id.tv_searchCancel, true);

        homeIcon = (ImageView) findClickableView(R.id.iv_home, true);
        locationIcon = (ImageView) findClickableView(R.id.iv_location, true);

        markAddressView = (TextView) findViewById(R.id.tv_markAddress);

        mapView = (MapView) findViewById(R.id.mv_map);

        // 当前位置
        waitSelectList = (RecyclerView) findViewById(R.id.rl_waitSelectAddress);
        waitSelectList.setLayoutManager(new LinearLayoutManager(this));
        nearbyAdapter = new MapSelectAddressAdapter(this, new ArrayList<>());
        // Only the nearby list shows the home-address option. The search list uses the same
        // adapter type without it.
        nearbyAdapter.setShowHomeOption(true);
        waitSelectList.setAdapter(nearbyAdapter);
        nearbyAdapter.setOnItemClickListener((adapter, view, position) -> onNearbyItemClick(adapter, view, position));
        nearbyAdapter.setHomeModifyListener((isChecked, poiInfo) -> onNearbyAddressChecked(isChecked, poiInfo));
        nearbyAdapter.setHomeAddress(currentPoi);

        // 搜索结果
        searchResultList = (RecyclerView) findViewById(R.id.rl_searchAddress);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new MapSelectAddressAdapter(this, new ArrayList<PoiInfo>());
        searchResultList.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener((adapter, view, position) -> onSearchItemClick(adapter, view, position));
        // Hides the keyboard once the search results stop scrolling.
        searchResultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hideKeyBoard();
                }
            }
        });

        // A tap on the search field's drawable clears the text, which the watcher below turns into
        // a new search.
        EditDrawableHelper.bindDrawableClick(searchEditText, 2, (view, drawable, drawableIndex) -> onSearchDrawableClick(view, drawable, drawableIndex));

        // Must come before the text watcher is added, since the watcher calls searchPoi, which
        // uses the poiSearch created in initMap.
        initMap();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText("") from clearSearch and the clear
                // drawable, so an empty keyword also starts a search.
                String keyword = searchEditText.getText().toString();
                searchPoi(keyword);
                searchAdapter.setKeyword(keyword);
            }
        });

        hideKeyBoard();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_searchCancel:
                clearSearch();
                break;
            // Tapping the search field opens the results panel and its cancel button.
            case R.id.et_searchAddress:
                searchResultList.setVisibility(View.VISIBLE);
                searchCancel.setVisibility(View.VISIBLE);
                break;
            // With a known home address the map centres on it. Otherwise the editor opens with
            // type 2, and its result comes back under request code 257.
            case R.id.iv_home:
                if (currentPoi != null) {
                    useCurrentPoi();
                } else {
                    Intent i = new Intent(MapSelectAddressActivity.this, ModifyHomeAddressActivity.class);
                    i.putExtra("key_modify_address_type", 2);
                    CommonUtils.startActivityForResult(MapSelectAddressActivity.this, i, 257);
                }
                break;
            case R.id.iv_location:
                // The location icon drops the home flag and asks for a new fix, which recentres
                // the map and refills the list.
                nearbyAdapter.setHasHomeAddress(false);
                startLocating();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 257 returns an edited home address, which becomes currentPoi and is shown on the
        // map.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            setCurrentPoi(data.getParcelableExtra("key_modify_address_result"));
            nearbyAdapter.setHasHomeAddress(true);
            useCurrentPoi();
        } else if (requestCode == 273 && resultCode == RESULT_OK) {
            // 登录返回：保存待处理的常驻地址
            if (pendingPoi != null) {
                saveAddress(pendingPoi);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Back closes the search panel first and leaves the screen only when the panel is hidden.
        if (searchResultList.getVisibility() == View.VISIBLE) {
            clearSearch();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        // Saving returns the nearby list's selected place under "key_result_map_selected_address".
        // With nothing selected the activity finishes without setting a result.
        PoiInfo selectedItem = nearbyAdapter.getSelectedItem();
        if (selectedItem != null) {
            Intent intent = new Intent();
            intent.putExtra("key_result_map_selected_address", selectedItem);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    // ==================== 地址卡片点击 ====================
    private void onNearbyItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Selects and centres only. The list is not refilled, because a programmatic move leaves
        // gestureMove false.
        nearbyAdapter.setSelectedIndex(position);
        PoiInfo poiInfo = nearbyAdapter.getData().get(position);
        markAddressView.setText(poiInfo.name);
        moveMapTo(poiInfo.location);
    }

    // ==================== 常驻地址点击 ====================
    private void onNearbyAddressChecked(boolean isChecked, PoiInfo poiInfo) {
        // Checking the home option saves this place as home, logging in first if needed.
        // Unchecking opens the editor with type 3 under the same request code 257.
        if (isChecked) {
            saveAddressOrLogin(poiInfo);
        } else {
            Intent i = new Intent(this, ModifyHomeAddressActivity.class);
            i.putExtra("key_modify_address_type", 3);
            CommonUtils.startActivityForResult(this, i, 257);
        }
    }

    // ==================== 搜索结果点击 ====================
    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        PoiInfo poiInfo = searchAdapter.getData().get(position);

        // Centres on the picked result and reverse-geocodes it so the nearby list reflects that
        // spot. The search panel then closes.
        markAddressView.setText(poiInfo.name);
        LatLng latLng = poiInfo.location;
        moveMapTo(latLng);
        reverseGeocode(latLng);

        searchEditText.setText("");
        searchResultList.setVisibility(View.GONE);
        searchCancel.setVisibility(View.GONE);
        searchAdapter.setKeyword("");
        nearbyAdapter.setHasHomeAddress(false);
        // Neither icon is lit, since the picked point is neither the home address nor the device
        // position.
        setAddressIconState(0);
        hideKeyBoard();
    }

    // ==================== 搜索框清除按钮 ====================
    private void onSearchDrawableClick(View view, Drawable drawable, int drawableIndex) {
        searchEditText.setText("");
    }

    // ==================== 地址保存完成回调 ====================
    private void onAddressSaved(boolean success, PoiInfo poiInfo) {
        // The dialog opened in saveAddress is closed on both outcomes. Only a success adopts the
        // saved place as home.
        dismissLoadingDialog();
        if (success) {
            setCurrentPoi(poiInfo);
            nearbyAdapter.setHasHomeAddress(true);
            useCurrentPoi();
        }
    }

    // ==================== 定位 ====================
    private void startLocating() {
        // The location icon lights as soon as locating starts, before any fix arrives.
        setAddressIconState(1);
        // The client and its options are built once and reused by later calls.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Coordinates come back in bd09ll, the system used to position the map, with a single
            // fix per start (scan span 0).
            option.setCoorType("bd09ll");
            option.setScanSpan(0);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            locationClient.setLocOption(option);
        }
        locationClient.start();

        // The listener removes itself and stops the client after its first fix, so each call
        // produces one map move and one reverse geocode.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                moveMapTo(latLng);
                reverseGeocode(latLng);

                locationClient.unRegisterLocationListener(this);
                locationClient.stop();
            }
        });
    }

    /**
     * Asynchronous. The answer arrives in onGetReverseGeoCodeResult, which rebuilds the nearby
     * list.
     */
    private void reverseGeocode(LatLng latLng) {
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latLng);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    private void saveAddressOrLogin(PoiInfo poiInfo) {
        // An empty token means the user is logged out. The place is parked in pendingPoi while the
        // login screen runs under request code 273.
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            pendingPoi = poiInfo;
            LoginActivity.launchForResultWithCallback(this, 273, new LoginPresenter.LoginCallback() {
                @Override
                public void onSuccess() {
                    // Both login outcomes clear pendingPoi. A success saves only if a token now
                    // exists, and a failure shows the message and clears the login-flow flag.
                    pendingPoi = null;
                    if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                        saveAddress(poiInfo);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    pendingPoi = null;
                    ToastUtil.showToast(message);
                    LoginManager.getInstance().setInLoginFlow(false);
                }
            });
        } else {
            saveAddress(poiInfo);
        }
    }

    private void saveAddress(PoiInfo poiInfo) {
        showLoadingDialog("地址保存中...");
        // The save outcome arrives in onAddressSaved with the place as stored.
        HomeAddressCache.saveHomeAddress(this, poiInfo, (success, savedPoi) -> onAddressSaved(success, savedPoi));
    }

    private void searchPoi(String searchKey) {
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        // The search city comes from the cached current location's city, looked up through
        // KeyValueCache. Results arrive in onGetPoiResult.
        poiCitySearchOption.city(KeyValueCache.getValue(GeoUtils.getCurrentLocation().getCity()))
                .keyword(searchKey);
        poiSearch.searchInCity(poiCitySearchOption);
    }

    // ==================== POI 搜索回调 ====================
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Keeps only places with a non-blank address. For example, results A, B and C where B's
        // address is "  " show as A and C. A null result empties the list.
        if (poiResult != null) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            List<PoiInfo> poiInfoList = new ArrayList<>();
            if (allPoi != null && allPoi.size() > 0) {
                for (PoiInfo poi : allPoi) {
                    if (!TextUtils.isEmpty(poi.address) && !TextUtils.isEmpty(poi.address.trim())) {
                        poiInfoList.add(poi);
                    }
                }
            }
            searchAdapter.setNewData(poiInfoList);
        } else {
            searchAdapter.setNewData(new ArrayList<>());
        }
    }

    /**
     * Detail and indoor results are never requested here. These bodies only satisfy the interface.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    // ==================== 地理编码回调 ====================
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // The result of geocodeAddress: moves the map there and reverse-geocodes it, which then
        // fills the nearby list.
        if (geoCodeResult != null) {
            LatLng latLng = geoCodeResult.getLocation();
            moveMapTo(latLng);
            reverseGeocode(latLng);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null) {
            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();

            List<PoiInfo> data;
            // First result after an intent address. An entry that matches initialPoi on both
            // address and name takes slot 0 in its place, and the rest are kept if their address
            // is not blank. For example, list A, B (match), C (blank address) gives B, A. If
            // nothing matches, initialPoi itself goes first. An empty list gives just initialPoi.
            if (pendingInitial) {
                pendingInitial = false;
                PoiInfo firstPoi = initialPoi;
                data = new ArrayList<>();
                if (poiList != null && poiList.size() > 0) {
                    for (PoiInfo poi : poiList) {
                        if (TextUtils.equals(poi.address, initialPoi.address) && TextUtils.equals(poi.name, initialPoi.name)) {
                            firstPoi = poi;
                        } else {
                            if (!TextUtils.isEmpty(poi.address) && !TextUtils.isEmpty(poi.address.trim())) {
                                data.add(poi);
                            }
                        }
                    }
                    data.add(0, firstPoi);
                } else {
                    data.add(initialPoi);
                }
            } else {
                // Every other result only drops places with a blank address.
                data = new ArrayList<>();
                if (poiList != null && poiList.size() > 0) {
                    for (PoiInfo poi : poiList) {
                        if (!TextUtils.isEmpty(poi.address) && !TextUtils.isEmpty(poi.address.trim())) {
                            data.add(poi);
                        }
                    }
                }
            }
            nearbyAdapter.setNewData(data);
            // The label shows the first entry's name. An empty list leaves the label as it was.
            if (data.size() > 0) {
                markAddressView.setText(data.get(0).name);
            }
        } else {
            nearbyAdapter.setNewData(new ArrayList<>());
        }
    }

    private void setCurrentPoi(PoiInfo poi) {
        currentPoi = poi;
        // The adapter can still be null here, because readIntentPoi starts the home-address fetch
        // before initViews creates it.
        if (nearbyAdapter != null) {
            nearbyAdapter.setHomeAddress(poi);
        }
    }

    // 1: current location highlighted, 2: home address highlighted, otherwise neither
    private void setAddressIconState(int iconState) {
        switch (iconState) {
            case 1:
                locationIcon.setImageResource(R.mipmap.place_location_on_icon);
                homeIcon.setImageResource(R.mipmap.place_address_icon);
                break;
            case 2:
                locationIcon.setImageResource(R.mipmap.place_location_icon);
                homeIcon.setImageResource(R.mipmap.place_address_on_icon);
                break;
            default:
                locationIcon.setImageResource(R.mipmap.place_location_icon);
                homeIcon.setImageResource(R.mipmap.place_address_icon);
                break;
        }
    }

    private void moveMapTo(LatLng latLng) {
        // Every move resets the zoom to 18, whatever zoom the user had chosen.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18.0f).target(latLng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    private void clearSearch() {
        hideKeyBoard();
        // Clearing the text also fires the watcher, so an empty-keyword search and keyword reset
        // run as well.
        searchEditText.setText("");
        searchResultList.setVisibility(View.GONE);
        searchCancel.setVisibility(View.GONE);
        searchAdapter.setKeyword("");
    }

    /**
     * 地址 → 经纬度（使用 GeoCoder 地理编码）
     */
    private void geocodeAddress(String address) {
        // Uses the same city lookup as searchPoi. The answer arrives in onGetGeoCodeResult.
        GeoCodeOption geoCodeOption = new GeoCodeOption()
                .city(KeyValueCache.getValue(GeoUtils.getCurrentLocation().getCity()))
                .address(address);
        geoCoder.geocode(geoCodeOption);
    }

    private void useCurrentPoi() {
        // Lights the home icon and sets the adapter's home flag before the asynchronous geocoding
        // starts.
        setAddressIconState(2);
        nearbyAdapter.setHasHomeAddress(true);
        // With coordinates the home address is reverse-geocoded to fill the nearby list. Without
        // them it is forward-geocoded in the current city, and that result moves the map and is
        // reverse-geocoded in turn.
        LatLng latLng = currentPoi.location;
        if (latLng != null) {
            reverseGeocode(latLng);
            moveMapTo(currentPoi.location);
        } else {
            geocodeAddress(currentPoi.address);
        }
    }

    private void initMap() {
        GeoUtils.toRequest(this).register(null);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.enterprise_address_icon);
        MarkerOptions markerOptions = new MarkerOptions().icon(mCurrentMarker);

        // Start-point order: the intent address first, then a valid cached device location (which
        // lights the location icon), otherwise a fresh fix.
        if (initialPoi != null) {
            LatLng latLng = initialPoi.location;
            moveMapTo(latLng);
            reverseGeocode(latLng);
        } else {
            try {
                LatLng latLng = GeoUtils.getCurrentLocation().getLatLng();
                if (GeoUtils.isValidCoordinate(latLng.latitude, latLng.longitude)) {
                    moveMapTo(latLng);
                    reverseGeocode(latLng);
                    setAddressIconState(1);
                } else {
                    startLocating();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                startLocating();
            }
        }

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // The centre label blanks at the start of any move, programmatic or not.
                markAddressView.setText("");
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                // Only gesture moves are flagged, so calls to moveMapTo from code do not trigger
                // another reverse geocode when they finish.
                if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE) {
                    gestureMove = true;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // After a map move by the user the centre is no longer the home address or the
                // device position, so both icons go off.
                if (!gestureMove) {
                    return;
                }
                gestureMove = false;
                nearbyAdapter.setHasHomeAddress(false);
                setAddressIconState(0);
                // Reverse-geocodes the new centre to refill the nearby list.
                reverseGeocode(mapStatus.target);
            }
        });
    }

    private void readIntentPoi() {
        Intent intent = getIntent();
        if (null != intent) {
            // The home address is fetched through HomeAddressCache and delivered to
            // onHomeAddressUpdated.
            HomeAddressCache.fetchHomeAddress(this, (success, homePoi) -> onHomeAddressUpdated(success, homePoi));
            initialPoi = intent.getParcelableExtra("key_location_address");
            if (initialPoi != null) {
                // Routes the first reverse-geocode result through the initialPoi ordering in
                // onGetReverseGeoCodeResult.
                pendingInitial = true;
            }
        }
    }

    private void onHomeAddressUpdated(boolean success, PoiInfo homePoi) {
        // On failure currentPoi stays as it was, so with no earlier value the home icon opens the
        // address editor instead.
        if (success) {
            setCurrentPoi(homePoi);
        }
    }
}
