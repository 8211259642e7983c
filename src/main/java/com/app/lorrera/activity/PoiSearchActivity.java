/*
 * Lets the user pick a residential compound by typing its name: each edit runs a Baidu POI keyword
 * search in the located city, and the result listener rebuilds a list of up to 15 hits. The
 * coordinates of each hit are reverse-geocoded in the background, and the district and business
 * circle that come back are written into the row's address view, both as text and as view tags.
 * Tapping a row returns the name, detail address, area and business circle to the caller through
 * setResult and closes the screen. initViews must run before initPoiSearch, because initPoiSearch
 * shows the soft keyboard for the input field that initViews looks up.
 */
package com.app.lorrera.activity;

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

import com.app.lorrera.R;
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

public class PoiSearchActivity extends BaseActivity {
    private PoiSearch poiSearch;
    private EditText addressInput;
    private LinearLayout addressListArea;
    private ImageView clearButton;

    /**
     * Receives the results of searchInCity calls from both the text watcher and the search button;
     * of its callbacks, only onGetPoiResult changes the screen.
     */
    OnGetPoiSearchResultListener poiResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // State 2 is the value that setLoadingState below uses to show the list area, and the
            // rows are rebuilt right after it.
            showLoadingState(2);
            showPoiResults(poiResult);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            poiDetailResult.getAddress();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_house);
        initViews();
        initPoiSearch();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PoiSearch instance created in initPoiSearch.
        poiSearch.destroy();
    }

    private void initPoiSearch() {
        setTitleText("选择小区");
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
        // Starts a location request with no callback; both search paths later read the city from
        // GeoUtils.getCurrentLocation and fall back to 重庆 while it is still empty.
        GeoUtils.toRequest(this).startLocation(null);
        // Shows the keyboard for the input field, which initViews has already focused.
        InputMethodManager imm = (InputMethodManager) addressInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(addressInput, 0);
    }


    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        addressInput = (EditText) findViewSafely(R.id.et_address);
        addressListArea = (LinearLayout) findViewSafely(R.id.ll_addressArea);

        findClickableView(R.id.tv_search, true);
        clearButton = (ImageView) findClickableView(R.id.iv_clearAddress, true);

        addressInput.setFocusable(true);
        addressInput.setFocusableInTouchMode(true);
        // Focus is taken here so that the keyboard shown in initPoiSearch attaches to this field.
        addressInput.requestFocus();
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The city is read on every edit, so a city that location resolves later is used
                // from the next keystroke on.
                String currentCity = GeoUtils.getCurrentLocation().getCity();
                if (!TextUtils.isEmpty(editable.toString())) {

                    clearButton.setVisibility(View.VISIBLE);
                    // A search runs on each non-empty edit, so typing "ab" sends one search for
                    // "a" and another for "ab", and each result that arrives is rendered by the
                    // listener.
                    poiSearch.searchInCity((new PoiCitySearchOption())
                            .city(TextUtils.isEmpty(currentCity) ? "重庆" : currentCity)
                            .keyword(addressInput.getText().toString()));
                } else {
                    // Emptying the field only hides the clear button; the list from the last
                    // search stays on screen.
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // State 3 hides the list area until the first search result arrives.
        setLoadingState(3, "");
    }

    /**
     * 显示数据结果
     *
     * @param poiResult
     */
    private void showPoiResults(PoiResult poiResult) {
        // Old rows are removed first, so each result replaces the list instead of adding to it.
        addressListArea.removeAllViews();
        // A null result, or one with no POI list, falls through to the single typed-text row
        // below.
        if (poiResult != null && poiResult.getAllPoi() != null) {
            int size = poiResult.getAllPoi().size();
            // Caps the list at 15 rows: 40 hits show 15 rows, and 6 hits show 6.
            size = size > 15 ? 15 : size;
            for (int i = 0; i < size; i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_house_address, null);
                final TextView nameAddress = (TextView) itemView.findViewById(R.id.tv_houseName);
                final TextView houseAddress = (TextView) itemView.findViewById(R.id.tv_houseAddress);
                PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                nameAddress.setText(poiInfo.name);
                LatLng location = poiInfo.location;
                // Starts one reverse-geocode request per row; its answer fills houseAddress
                // asynchronously, possibly after the user has already tapped the row.
                reverseGeocodeInto(location.latitude, location.longitude, houseAddress);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Reads the tags written by reverseGeocodeInto; if the geocode has not
                        // answered yet, area and business circle are sent as empty strings.
                        intent.putExtra("area", houseAddress.getTag(R.id.rental_house_area) != null ? houseAddress.getTag(R.id.rental_house_area).toString() : "");
                        intent.putExtra("businessCircle", houseAddress.getTag(R.id.rental_house_business_circle) != null ? houseAddress.getTag(R.id.rental_house_business_circle).toString() : "");
                        intent.putExtra("name", poiInfo.name);
                        intent.putExtra("detailAddress", poiInfo.address);
                        PoiSearchActivity.this.setResult(RESULT_OK, intent);
                        PoiSearchActivity.this.hideKeyBoard();
                        PoiSearchActivity.this.finish();
                    }
                });
                addressListArea.addView(itemView);
            }
            return;
        }
        // Fallback row that offers the typed text itself as the choice, with the address line
        // hidden and every other returned field empty.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_house_address, null);
        TextView nameAddress = (TextView) itemView.findViewById(R.id.tv_houseName);
        TextView houseAddress = (TextView) itemView.findViewById(R.id.tv_houseAddress);
        // The text is captured when the row is built, so the returned name stays the same even if
        // the field changes later.
        final String finalText = addressInput.getText().toString();
        nameAddress.setText(addressInput.getText().toString());
        houseAddress.setVisibility(View.GONE);
        addressListArea.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("area", "");
                intent.putExtra("name", finalText);
                intent.putExtra("detailAddress", "");
                intent.putExtra("businessCircle", "");
                PoiSearchActivity.this.setResult(RESULT_OK, intent);
                PoiSearchActivity.this.hideKeyBoard();
                PoiSearchActivity.this.finish();
            }
        });

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyBoard();
        finish();
    }

    @Override
    public void setLoadingState(int state, String errMsg) {
        super.setLoadingState(state, errMsg);
        // Only state 2 shows the list area; every other state hides it.
        addressListArea.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }


    //逆地理编码
    public void reverseGeocodeInto(double latitude, double longitude, final TextView addressView) {

        // A one-element array lets the anonymous listener reach the GeoCoder it must destroy,
        // since a captured local has to be effectively final.
        final GeoCoder[] geoCoder = {GeoCoder.newInstance()};
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A missing or failed result shows a not-found message and leaves the tags unset,
                // so tapping that row returns an empty area and business circle.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    addressView.setText("未找到相关信息");
                } else {
                    ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                    String businessCircle = result.getBusinessCircle();
                    // The tag keeps the full comma-separated business circle string, while the
                    // text and the area tag use only its first entry.
                    addressView.setTag(R.id.rental_house_business_circle, businessCircle);
                    if (!TextUtils.isEmpty(businessCircle)) {
                        businessCircle = businessCircle.split(",")[0];
                    }
                    // Example: business circle "A,B" in district D gives the text "province-D-A"
                    // and the area tag "D-A"; an empty business circle gives "province-D" and the
                    // area tag "D-".
                    addressView.setText(addressDetail.province + "-" + addressDetail.district + (TextUtils.isEmpty(businessCircle) ? "" : "-") + businessCircle);
                    addressView.setTag(R.id.rental_house_area, addressDetail.district + "-" + businessCircle);

                }
                // The GeoCoder is destroyed after its one answer, whether it succeeded or failed,
                // so each instance serves a single request.
                geoCoder[0].destroy();
            }
        };
        geoCoder[0].setOnGetGeoCodeResultListener(listener);
        geoCoder[0].reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_search:
                // Like the text watcher, this path falls back to "重庆" when location has not
                // produced a city yet.
                String locatedCity = GeoUtils.getCurrentLocation().getCity();
                // Repeats the text watcher's search on demand, using the field's current text.
                poiSearch.searchInCity((new PoiCitySearchOption())
                        .city(TextUtils.isEmpty(locatedCity) ? "重庆" : locatedCity)
                        .keyword(addressInput.getText().toString()));
                break;
            case R.id.iv_clearAddress:
                // Clearing the text fires afterTextChanged, which hides the clear button and
                // starts no search for the empty text.
                addressInput.setText("");
                break;
        }
    }
}
