/*
 * Shows a company's location on a Baidu map in one of two modes, chosen by the
 * "showWhichMapLayout" intent parameter. With "1" it only displays the spot: given coordinates are
 * used as they are, otherwise the address is geocoded first, and an info window over the marker
 * offers navigation. Any other value opens a picking map where taps move the marker, and the title
 * bar's confirm button reverse-geocodes the chosen point and returns the address and coordinates
 * as the activity result. When a job flag is passed, a logged-in user can report the address as
 * wrong; leaving the picking map asks for confirmation first.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.MapNavigationDialog;
import com.app.lorrera.widget.ReportDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.basic.location.GeoUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 百度地图
 */
public class BaiDuNavigationActivity extends BaseActivity {

    /**
     * 是否只显示地图的Key
     */
    public static String MAP_LAYOUT_KEY = "showWhichMapLayout";

    /**
     * Filled from the intent parameters in loadData; jobFlag also decides whether the report row
     * shows and is sent with a report.
     */
    private String address, companyName, jobFlag;
    /**
     * mapX is used as latitude and mapY as longitude throughout; 0 in either means no usable
     * coordinate was given.
     */
    private double mapX;
    private double mapY;

    private RelativeLayout reportAddressLayout, mapContainer;
    private TextView companyNameText, addressText;
    /**
     * The marker of whichever map was built; in picking mode setClickOnMapPoint moves it to each
     * tapped point.
     */
    private Marker marker;
    private LinearLayout mapArea;

    /**
     * 地图View
     */
    private MapView mapView;

    /* 举报工作地址 */
    private ReportDialog reportDialog;
    /* 举报地图请求参数 */
    private HashMap<String, String> reportParams = new HashMap<>();

    /* 为true时只显示地图，为false时可在地图上选点 */
    private boolean showMapOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_navigation);
        initView();
        loadData();
    }

    private void initView() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        companyNameText = (TextView) findViewSafely(R.id.tv_companyName);
        addressText = (TextView) findViewSafely(R.id.tv_addressAndSize);
        mapContainer = (RelativeLayout) findViewSafely(R.id.rl_mapView);
        reportAddressLayout = (RelativeLayout) findViewSafely(R.id.rl_reportAddress);
        mapArea = (LinearLayout) findViewSafely(R.id.ll_mapArea);
        findClickableView(R.id.tv_reportAddressError, true);
    }

    private void loadData() {
        setLoadingState(1, "地图加载中...");
        HashMap<String, String> data = CommonUtils.getIntentParams(this);
        address = CommonUtils.getMapValue(data, "address");
        companyName = CommonUtils.getMapValue(data, "company_name");
        jobFlag = CommonUtils.getMapValue(data, "job_flag");
        // Only the exact value "1" selects display-only mode; a missing or other value gives the
        // picking map.
        showMapOnly = CommonUtils.getMapValue(data, MAP_LAYOUT_KEY).equals("1");

        // A missing or empty value leaves the coordinate at 0, which loadMap treats as absent.
        if (!TextUtils.isEmpty(data.get("map_x"))) {
            mapX = Double.valueOf(data.get("map_x"));
        }

        if (!TextUtils.isEmpty(data.get("map_y"))) {
            mapY = Double.valueOf(data.get("map_y"));
        }

        setTitleText(address);
        // The report row shows only when a job flag was passed.
        reportAddressLayout.setVisibility(TextUtils.isEmpty(jobFlag) ? View.GONE : View.VISIBLE);
        companyNameText.setText(companyName);
        addressText.setText(address);
        // The label is always set, but setLoadingState shows the button only in picking mode once
        // loaded.
        setTitleBarRightText("确定");
        loadMap();
    }

    private void loadMap() {
        if (!showMapOnly) {
            addMapView();
        } else {
            // Display mode gives up only when there is no address and the coordinate pair is
            // incomplete; for example, address "" with mapX 0 shows "map load failed".
            if (TextUtils.isEmpty(address) && (mapX == 0 || mapY == 0)) {
                setLoadingState(3, "地图加载失败");
                return;
            }
            // Both coordinates non-zero build the map at once; otherwise the address is geocoded
            // and onLocated builds the map on success.
            if (mapX != 0 && mapY != 0) {
                showNavigationMap();
            } else {
                GeoUtils.geocode(address, this::onLocated);
            }
        }
        // State 2 is set right after the geocode request starts, before its callback; a failed
        // lookup later switches to state 3.
        showLoadingState(2);
    }

    /**
     * 添加可点击选点的地图
     */
    private void addMapView() {
        LatLng location = new LatLng(mapX, mapY);
        // Picking mode opens at zoom 20, closer than the display map's 17, so that taps land
        // precisely.
        mapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder()
                .target(location)
                .zoom(20)
                .build()));
        mapArea.addView(mapView);
        mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);

        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.dituzuobiaox));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(location)
                .icon(markerIcon)
                .zIndex(9)
                .draggable(true);
        marker = (Marker) mapView.getMap().addOverlay(markerOptions);

        // Plain taps and taps on a point of interest both move the marker and the stored
        // coordinates to that position.
        mapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                setClickOnMapPoint(point);
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {
                setClickOnMapPoint(poi.getPosition());
            }
        });
    }

    /**
     * Matches the GeoUtils callback passed as this::onLocated; the address parameter hides the
     * field and is not used here.
     */
    private void onLocated(boolean isSuccess, double latitude, double longitude, String address, SearchResult result) {
        if (isSuccess) {
            mapX = latitude;
            mapY = longitude;
            showNavigationMap();
        } else {
            setLoadingState(3, "地图定位失败");
        }
    }

    private void showNavigationMap() {
        LatLng location = new LatLng(mapX, mapY);
        //初始地图级别为17级
        mapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder()
                .target(location)
                .zoom(17)
                .build()));

        //导航标注点
        View markerView = LayoutInflater.from(this).inflate(R.layout.layout_baidu_navigation, null);
        // Alpha 160 out of 255 makes the info window's background partly see-through.
        markerView.findViewById(R.id.rl_navigationMark).getBackground().setAlpha(160);
        TextView markerCompanyName = markerView.findViewById(R.id.tv_companyName);
        TextView markerAddress = markerView.findViewById(R.id.tv_addressAndSize);
        markerCompanyName.setText(companyName);
        markerAddress.setText(address);
        markerView.findViewById(R.id.btn_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation dialog receives the address text, not the coordinates.
                new MapNavigationDialog(BaiDuNavigationActivity.this, address).show();
            }
        });

        mapArea.addView(mapView);

        //设置百度地图类型；值MAP_TYPE_NORMAL（普通图） MAP_TYPE_SATELLITE（卫星图） MAP_TYPE_NONE（空白地图）
        mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //地址定位标注：
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.dituzuobiaox);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(location)//设置marker的位置
                .icon(markerIcon)//设置marker的图标 Bitmap,代表图标的的图像
                .zIndex(9)   //设置marker所在层级
                .draggable(true);   //设置手势拖拽

        // The window's y offset is minus the icon height plus 20, so a 60-pixel icon gives -80.
        InfoWindow infoWindow = new InfoWindow(markerView, location, -(icon.getHeight() + 20));
        mapView.getMap().showInfoWindow(infoWindow);
        marker = (Marker) mapView.getMap().addOverlay(markerOptions);
    }

    private void showReportDialog() {
        /* 举报地址 */
        reportDialog = new ReportDialog(this);
        reportDialog.show();
        reportDialog.setReportListener(new ReportDialog.ReportListener() {
            @Override
            public void onReport(String reportReason) {
                // Accepts 5 to 50 characters inclusive; a 4-character reason only shows the toast
                // and the dialog stays open for editing.
                int reasonLength = reportReason.length();
                if (reasonLength >= 5 && reasonLength <= 50) {
                    submitReport(reportReason);
                } else {
                    ToastUtil.showToast("请输入5-50字的举报原因");
                }
            }
        });
    }

    /**
     * 地图设置完成后，点击保存将获取到的地址返回到上一个页面
     */
    private void onReverseGeocoded(boolean isSuccess, double latitude, double longitude, String address, SearchResult result) {
        dismissLoadingDialog();
        dismissLoadingDialog();
        if (isSuccess) {
            Intent intent = new Intent();
            // Here address is the lookup's parameter, not the field, so the caller receives the
            // reverse-geocoded address; coordinates go back as strings.
            intent.putExtra("address", address);
            intent.putExtra("mapX", String.valueOf(mapX));
            intent.putExtra("mapY", String.valueOf(mapY));
            setResult(RESULT_OK, intent);
        }
        // Finishes whether or not the lookup worked; on failure the caller gets no OK result.
        finish();
    }

    /**
     * 记录点击的位置并把标注移到该点
     */
    private void setClickOnMapPoint(LatLng location) {
        mapX = location.latitude;
        mapY = location.longitude;
        marker.setPosition(location);
    }

    /**
     * 提交地址举报
     */
    private void submitReport(String reportContent) {
        showLoadingDialog("举报中...");
        // The map is reused for every report, so earlier values are cleared first.
        reportParams.clear();
        reportParams.put("jobflag", jobFlag);
        reportParams.put("report_content", reportContent);
        NetWorkRequest.request(this, "report_map", reportParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getBoolean("success")) {
                        ToastUtil.showToast("举报成功");
                    } else {
                        ToastUtil.showToast(resultObj.optString("msg"));
                    }

                    // The dialog closes after any parsed response, success or not; a parse error
                    // leaves it open.
                    reportDialog.dismiss();
                    reportDialog = null;

                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        confirmExit();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        if (!showMapOnly) {
            showLoadingDialog("获取中...");
            // Picking mode resolves the chosen point first, and onReverseGeocoded returns the
            // result and closes the screen.
            GeoUtils.reverseGeocode(mapX, mapY, this::onReverseGeocoded);
        } else {
            finish();
        }
    }

    @Override
    public void setLoadingState(int state, String emptyDataText) {
        super.setLoadingState(state, emptyDataText);
        // The confirm button shows only in picking mode and only in the loaded state.
        setTitleBarRightVisible(!showMapOnly && state == 2);
        mapContainer.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same confirmation as the title bar's back button.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_reportAddressError) {
            // An empty token sends the user to log in instead of opening the report dialog.
            if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                LoginActivity.launch(this);
            } else {
                showReportDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView stays null when no map was built, for example when display mode fails before
        // geocoding.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void confirmExit() {
        // Only picking mode asks, because leaving there drops the chosen point; cancelling keeps
        // the screen open.
        if (showMapOnly) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this, "点击确定后才能保存新地点，是否直接退出？");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
}
