/*
 * Lets the user search for an address by keyword in the current city and returns the chosen place
 * to the caller. Typing or tapping search sends a city search to a PoiSearch instance; its
 * listener rebuilds a list of at most 15 rows, and each row starts a reverse geocode to fill in
 * its detail line. Tapping a row finishes with RESULT_OK and an intent carrying the address text,
 * a short address taken from the row's tag, and coordinates when known. With no results, a single
 * row holding the typed keyword returns only that text. initViews must run before initPoiSearch,
 * which reads the edit box, and onDestroy releases the search instance.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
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
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

/**
 * 搜索地址
 */
public class PoiSearchActivity extends BaseActivity {

    private LinearLayout resultContainer;
    private EditText addressEdit;
    private ImageView clearButton;
    private PoiSearch poiSearch;

    /**
     * Only the city-search callback does anything; detail and indoor results are ignored.
     */
    OnGetPoiSearchResultListener poiResultListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            showPoiResults(poiResult);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // poiSearch is created by initPoiSearch during onCreate, so it exists here once onCreate
        // has completed.
        poiSearch.destroy();
    }

    /**
     * The location request has no callback; its city is read later through
     * GeoUtils.getCurrentLocation() whenever a search is sent.
     */
    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);

        //定位以获取当前城市名等信息
        GeoUtils.toRequest(PoiSearchActivity.this).requestLocation(null);

        //弹出软键盘
        InputMethodManager imm = (InputMethodManager) addressEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Flags 0 ask for the keyboard on the edit box; this relies on requestFocus in initViews
        // having run first.
        imm.showSoftInput(addressEdit, 0);
    }

    private void initViews() {
        initTitleBar("添加新地址", "", true, true, "");
        addressEdit = (EditText) findView(R.id.et_address);
        resultContainer = (LinearLayout) findView(R.id.ll_addressArea);
        // The search button and the clear icon are both handled in onClick below.
        findClickableView(R.id.tv_search, true);
        clearButton = (ImageView) findClickableView(R.id.iv_clearAddress, true);

        addressEdit.setFocusable(true);
        addressEdit.setFocusableInTouchMode(true);
        addressEdit.requestFocus();

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends a new city search with the full current text, so
                // typing three characters sends three searches; clearing hides the clear icon and
                // sends none, leaving the previous list on screen.
                String city = GeoUtils.getCurrentLocation().getCity();
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    poiSearch.searchInCity((new PoiCitySearchOption())
                            .city(TextUtils.isEmpty(city) ? "重庆" : city)
                            .keyword(addressEdit.getText().toString()));
                }
            }
        });
    }

    /**
     * Reads the text and tag of the detail view that fillAddressDetail fills; if the reverse
     * geocode has not replied yet, they hold whatever the layout set. Latitude and longitude are
     * sent as strings and left out when the POI has no location.
     */
    private void finishWithPoi(TextView addressView, PoiInfo poiInfo, View clickedView) {
        Intent intent = new Intent();
        intent.putExtra("address", addressView.getText().toString());
        // The tag carries the district-street short form set by the geocode callback; the failure
        // path sets no tag.
        intent.putExtra("short_address", AppUtils.getTagString(addressView));
        if (poiInfo != null && poiInfo.location != null) {
            intent.putExtra("latitude", String.valueOf(poiInfo.location.latitude));
            intent.putExtra("longitude", String.valueOf(poiInfo.location.longitude));
        }
        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    private void showPoiResults(final PoiResult poiResult) {
        // Clears the old rows first, so each search result replaces the list instead of adding to
        // it.
        resultContainer.removeAllViews();
        if (poiResult != null && poiResult.getAllPoi() != null) {
            // Caps the rows at 15: with 40 results only indices 0 to 14 are shown.
            int searchSize = poiResult.getAllPoi().size() > 15 ? 15 : poiResult.getAllPoi().size();
            for (int index = 0; index < searchSize; index++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.enp_item_poi_address, null);
                final TextView titleView = (TextView) itemView.findViewById(R.id.tv_address);
                final TextView detailView = (TextView) itemView.findViewById(R.id.tv_detail);
                final PoiInfo poiInfo = poiResult.getAllPoi().get(index);
                // A null entry still gets a row and a click listener; finishWithPoi then sends
                // only the address text and tag.
                if (poiInfo != null) {
                    titleView.setText(poiInfo.name);
                    if (poiInfo.location != null) {
                        // One GeoCoder per row; replies arrive asynchronously and write into that
                        // row's detail view.
                        fillAddressDetail(poiInfo.location.latitude, poiInfo.location.longitude, detailView);
                    }
                }
                itemView.setOnClickListener((View v) -> {
                    //返回poi点的位置信息
                    finishWithPoi(detailView, poiInfo, v);
                });
                resultContainer.addView(itemView);
            }
            return;
        }

        //无搜索结果时单独显示输入的关键字
        View itemView = LayoutInflater.from(this).inflate(R.layout.enp_item_poi_address, null);
        final TextView titleView = (TextView) itemView.findViewById(R.id.tv_address);
        final String keyword = addressEdit.getText().toString();
        titleView.setText(keyword);
        resultContainer.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the keyword is returned here, with no short address or coordinates.
                intent.putExtra("address", keyword);
                setResult(RESULT_OK, intent);
                hideKeyboard();
                finish();
            }
        });
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyboard();
        finish();
    }

    /**
     * 根据经纬度查找对应的地址信息
     */
    public void fillAddressDetail(double latitude, double longitude, final TextView addressView) {
        // The one-element array lets the anonymous listener reach the coder and destroy it after
        // the reply.
        final GeoCoder[] geoCoder = {GeoCoder.newInstance()};
        geoCoder[0].setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On failure the row shows a not-found message and no tag is set.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    addressView.setText("未找到相关信息");
                } else {
                    ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
                    StringBuilder address = new StringBuilder();
                    StringBuilder shortAddress = new StringBuilder();
                    // Example: province P, district D and street S give "P-D-S" as the text and
                    // "D-S" as the tag; with an empty district the tag starts with "-S".
                    address.append(addressComponent.province);
                    if (!TextUtils.isEmpty(addressComponent.district)) {
                        address.append("-").append(addressComponent.district);
                        shortAddress.append(addressComponent.district);
                    }
                    if (!TextUtils.isEmpty(addressComponent.street)) {
                        address.append("-").append(addressComponent.street);
                        shortAddress.append("-").append(addressComponent.street);
                    }
                    addressView.setText(address.toString());
                    addressView.setTag(shortAddress.toString());
                }
                // Destroyed after either outcome, so each coder serves exactly one lookup.
                geoCoder[0].destroy();
            }
        });
        geoCoder[0].reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_search) {
            // Like the text watcher, falls back to "重庆" when location has not produced a city yet.
            String city = GeoUtils.getCurrentLocation().getCity();
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(TextUtils.isEmpty(city) ? "重庆" : city)
                    .keyword(addressEdit.getText().toString()));
        } else if (id == R.id.iv_clearAddress) {
            // Setting empty text fires the watcher, which hides the clear icon and sends no
            // search.
            addressEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_search_house);
        initViews();
        initPoiSearch();
    }

}
