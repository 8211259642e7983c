/*
 * Lets the user choose a city area: the city list from CityLocator is drawn as one titled block
 * per city, with its areas as buttons three per row, and a location lookup then offers the matched
 * city on the relocate button. initData reads the current selection and caller from the intent,
 * draws the list, starts locating and sets fromEntry. Every choice the user makes (an area button,
 * the located city, or the 重庆 fallback) goes through confirmCity. fromEntry decides whether a
 * choice is saved and followed by login or the main screen, or returned to the caller.
 * onBackPressed will not leave while currentCityCode is empty.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.CityLocator;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.basic.location.LocationManager2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityLocationActivity extends BaseActivity {
    //定位到的城市名称
    private String locatedCityName = "";
    //定位到的城市码
    private String locatedCityCode = "";
    //选中的地址名称
    private TextView currentCityView;
    //当前城市名称
    private TextView locationCityView;
    //重新定位按钮
    private Button reLocateButton;
    //正在定位中图标
    private ImageView locationProgress;
    //选中的地区码
    private String currentCityCode = "";
    //选中的地址名称
    private String currentCityName = "";
    //地址列表容器
    private LinearLayout addressContainer;
    //是否从进入引导页、主页过来的
    private boolean fromEntry = false;
    //其他区县的按钮
    private List<Button> otherAreaButtons = new ArrayList<>();
    //获取城市的帮助类
    private CityLocator cityHelper = null;
    //所有城市
    private JSONArray cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);

        // initViews must run first because initData writes to currentCityView and sets a listener
        // on reLocateButton.
        initViews();
        initData();
    }

    private void initViews() {
        //初始化标题栏
        initTitleBar();
        setTitleText("地区选择");
        //初始化View
        currentCityView = findViewSafely(R.id.tv_currentCity);
        locationCityView = findViewSafely(R.id.tv_locationCity);
        reLocateButton = findViewSafely(R.id.btn_reLocation);
        locationProgress = findViewSafely(R.id.iv_locationProgress);
        addressContainer = findViewSafely(R.id.ll_address);
    }

    /**
     * Missing extras leave currentCityName and currentCityCode null; later checks read them only
     * through TextUtils.isEmpty/equals, so null counts as no selection. They are read before
     * renderCityButtons so the current area can be highlighted.
     */
    private void initData() {
        //是否从进入引导页、主页等过来的
        String fromActivity = getIntent().getStringExtra("comeFromThatActivity");
        //当前城市名称
        currentCityName = getIntent().getStringExtra("intent_key_current_city_name");
        //当前城市code
        currentCityCode = getIntent().getStringExtra("intent_key_current_city_code");
        //获取城市列表帮助类
        if (cityHelper == null) {
            cityHelper = new CityLocator(this);
        }
        // The array must be loaded before renderCityButtons, which finishes the activity when it
        // is null or empty.
        cities = cityHelper.getCityArray();
        //绘制城市列表
        renderCityButtons();
        //初始化各个状态
        currentCityView.setText("当前选择城市：" + (!TextUtils.isEmpty(currentCityName) ? currentCityName : "未选择"));
        //重新定位点击事件
        reLocateButton.setOnClickListener(this);

        //开始定位查找城市
        locateCity();

        // Welcome and Main are matched by exact simple name, but Guide by substring, so any caller
        // name containing GuideActivity's simple name counts as an entry origin.
        fromEntry = !TextUtils.isEmpty(fromActivity) && (fromActivity.equals(WelcomeActivity.class.getSimpleName()) ||
                fromActivity.equals(MainActivity.class.getSimpleName()) ||
                fromActivity.contains(GuideActivity.class.getSimpleName()));
    }

    /**
     * Sends the title-bar back through onBackPressed so the same empty-selection guard applies.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 17 restarts locating whatever resultCode or data came back.
        if (requestCode == 17) {
            locateCity();
        }
    }

    @Override
    public void onBackPressed() {
        // With no selected code the dialog is shown and the activity stays open.
        if (TextUtils.isEmpty(currentCityCode)) {
            showMessageDialog("请选择地区");
        } else {
            // From an entry screen without a token, login is launched but super.onBackPressed is
            // not called, so this activity is not closed here; with a token, MainActivity is
            // started with FLAG_ACTIVITY_CLEAR_TOP before closing.
            if (fromEntry) {
                // 进入引导页、主页后添加
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this, true);
                } else {
                    Intent intent = new Intent(CityLocationActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_reLocation:
                String buttonText = ((Button) v).getText().toString();
                // The button text is the located city name after updateLocationState(2) and "重新定位"
                // after a failure; any text other than that (or empty) confirms the located city,
                // otherwise locating is retried.
                if (!TextUtils.isEmpty(buttonText) && !buttonText.equals("重新定位")) {
                    confirmCity(locatedCityName, locatedCityCode);
                } else {
                    locateCity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 定位城市
     */
    private void locateCity() {
        // 开始定位
        updateLocationState(1);
        // State 1 hides the relocate button while the lookup runs, so it cannot be tapped
        // mid-request.
        GeoUtils.toRequest(this).startLocation(new LocationManager2.LocationCallback() {
            @Override
            public void onLocated(boolean isSuccess, LocationInfo info) {
                // Only a successful fix is passed on; its address is matched against the city list
                // by CityLocator.
                if (isSuccess) {
                    // 搜索城市
                    cityHelper.matchCity(info.getAddress(), new CityLocator.LocateCallback() {
                        @Override
                        public void onResult(boolean isOpen, String areaCode, String areaName) {
                            // The city counts as located only when both code and name are
                            // non-empty; either one empty falls to the isOpen check.
                            if (!(TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(areaName))) {
                                //定位到城市且已开通，赋值码表
                                locatedCityName = areaName;
                                locatedCityCode = areaCode;
                                updateLocationState(2);
                            } else {
                                //地址没有开启，让用户可以默认选择重庆
                                if (isOpen) {
                                    // When isOpen is true but no code or name came back, the user
                                    // is offered 重庆 instead. Cancelling shows locating as
                                    // failed.
                                    ConfirmDialog confirmDialog = new ConfirmDialog(CityLocationActivity.this, "当前定自动定位城市暂未开通，点击确定将自动定位到重庆", "确定", "取消");
                                    confirmDialog.show();
                                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // The fixed name and code go straight to confirmCity;
                                            // locatedCityName and locatedCityCode are not updated.
                                            confirmCity("重庆", "0300");
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling leaves the failure state, so the relocate
                                            // button offers a retry.
                                            updateLocationState(3);
                                        }
                                    });
                                } else {
                                    //请求系统提供的逆解析失败 或者 地址未开通
                                    updateLocationState(3);
                                }
                            }
                        }
                    });
                } else {
                    //定位失败
                    updateLocationState(3);
                }
            }
        });
    }

    /**
     * 绘制城市Button
     */
    private void renderCityButtons() {
        // Any exception while building the list finishes the activity; a city entry without a
        // "children" array, for example, leaves areas null and throws at areas.length().
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The container is emptied first so drawing again does not duplicate the city blocks.
            addressContainer.removeAllViews();
            if (cities != null && cities.length() > 0) {
                // The row layout holds exactly these three buttons, so rowPositionCount must stay
                // 3 to match this array.
                int[] buttonIdRes = {R.id.btn_address01, R.id.btn_address02, R.id.btn_address03};
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject cityObj = cities.optJSONObject(i);
                    JSONArray areas = cityObj.optJSONArray("children");

                    View cityItemView = inflater.inflate(R.layout.activity_city_location_address_item, null);
                    TextView cityTitle = cityItemView.findViewById(R.id.tv_cityTitle);
                    LinearLayout areaRows = cityItemView.findViewById(R.id.ll_addressDetail);
                    //清除所有的控件
                    areaRows.removeAllViews();
                    //城市名字
                    cityTitle.setText(cityObj.optString("area_name"));

                    //一行放3个控件
                    int rowPositionCount = 3;
                    //行数
                    int rowCount = areas.length();
                    //判断取整
                    rowCount = rowCount % rowPositionCount == 0 ? rowCount / rowPositionCount : (rowCount / rowPositionCount + 1);
                    // index runs across all rows of one city; the row count is a rounded-up
                    // division, e.g. 7 areas give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and 6 areas
                    // give 2.
                    int index = 0;//遍历集合的下标
                    for (int j = 0; j < rowCount; j++) {
                        View rowView = inflater.inflate(R.layout.activity_city_location_address_item02, null);
                        // Reset for each row; it records the column in this row holding 重庆's
                        // "其他区县" button, or -1.
                        int otherAreasColumn = -1;//需要右边的状态
                        for (int k = 0; k < rowPositionCount; k++) {
                            Button button = rowView.findViewById(buttonIdRes[k]);
                            // Slots after the last area are made INVISIBLE so they keep their
                            // width; with 7 areas the third row shows one button and two empty
                            // slots.
                            if (index == areas.length()) {
                                button.setVisibility(View.INVISIBLE);
                            } else {
                                JSONObject region = areas.optJSONObject(index++);
                                //地址名称
                                String areaName = region.optString("area_name");
                                //地址编码
                                String areaCode = region.optString("area_code");
                                //判断是否选中
                                if (!TextUtils.isEmpty(currentCityName) && TextUtils.equals(currentCityCode, areaCode)) {
                                    button.setBackgroundResource(R.drawable.common_submit_btn_click_style);
                                    button.setTextColor(getResources().getColor(R.color.color_ffffff));
                                } else {
                                    button.setBackgroundResource(R.drawable.home_page_search_hot_job_btn_style);
                                    button.setTextColor(getResources().getColor(R.color.color_222222));
                                }
                                //判断城市类型是什么,如果是其他区县地址，就设置状态为一
                                if (cityTitle.getText().toString().equals("重庆") && areaName.equals("其他区县")) {
                                    otherAreasColumn = k;
                                }

                                button.setText(areaName);
                                button.setTag(areaCode);
                                //展示其他区县
                                if (region.optString("area_type").equals("1")) {
                                    //需要进行数据遍历
                                    if (otherAreasColumn != -1) {
                                        // Once "其他区县" is seen in column 0 or 1 of this row, type-1
                                        // buttons in the row become INVISIBLE and keep the
                                        // three-slot spacing; in column 2 they become GONE and the
                                        // column is reset; in rows without it they become GONE.
                                        if (otherAreasColumn + 1 < rowPositionCount) {
                                            button.setVisibility(View.INVISIBLE);

                                            button.setTag(R.id.city_location_how_gone, "INVISIBLE");
                                        } else {
                                            //表示是右边第一个，需要布满，所以隐藏它
                                            button.setVisibility(View.GONE);

                                            otherAreasColumn = -1;
                                            button.setTag(R.id.city_location_how_gone, "GONE");
                                        }
                                    } else {
                                        button.setVisibility(View.GONE);
                                        button.setTag(R.id.city_location_how_gone, "GONE");
                                    }
                                    otherAreaButtons.add(button);
                                }
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Button button = (Button) v;
                                        // Tapping "其他区县" toggles every collected button: visible
                                        // ones return to their recorded mode (INVISIBLE, or GONE
                                        // for any other or missing tag), hidden ones become
                                        // VISIBLE.
                                        if (button.getText().equals("其他区县")) {
                                            for (Button cityButton : otherAreaButtons) {
                                                String howGone = cityButton.getTag(R.id.city_location_how_gone) != null ? cityButton.getTag(R.id.city_location_how_gone).toString() : "";
                                                if (cityButton.getVisibility() == View.VISIBLE) {
                                                    if (howGone.equals("INVISIBLE")) {
                                                        cityButton.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        cityButton.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    cityButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            // Passes the area name and the button's tag, which was
                                            // set to area_code above.
                                            confirmCity(button.getText().toString(), CommonUtils.getViewTag(button));
                                        }
                                    }
                                });
                            }
                        }
                        areaRows.addView(rowView);
                    }
                    addressContainer.addView(cityItemView);
                }
            } else {
                // An empty or missing city list leaves nothing to choose, so the screen closes.
                finish();
            }
        } catch (Exception e) {
            finish();
            e.getLocalizedMessage();
        }
    }

    /**
     * 更新UI状态
     *
     * @param state 状态码
     */
    private void updateLocationState(int state) {
        // 1 means locating, 2 means located, and any other value is shown as a failure.
        if (state == 1) {
            locationCityView.setText("当前自动定位城市：");
            locationProgress.setVisibility(View.VISIBLE);
            reLocateButton.setVisibility(View.INVISIBLE);
            setAnimationPlaying(locationProgress, true);
        } else if (state == 2) {
            setAnimationPlaying(locationProgress, false);
            locationProgress.setVisibility(View.GONE);
            locationCityView.setText("当前自动定位城市：");
            reLocateButton.setVisibility(View.VISIBLE);
            // Showing the located name here is what makes onClick treat the next tap as a
            // confirmation.
            reLocateButton.setText(locatedCityName);
        } else {
            setAnimationPlaying(locationProgress, false);
            locationProgress.setVisibility(View.GONE);
            locationCityView.setText("当前自动定位失败");
            reLocateButton.setVisibility(View.VISIBLE);
            reLocateButton.setText("重新定位");
        }
    }

    /**
     * 选中城市，并且进行确定
     *
     * @param cityName 城市名称
     * @param cityCode 城市码
     */
    public void confirmCity(String cityName, String cityCode) {
        // An empty code never leaves the screen; it only shows the prompt.
        if (!TextUtils.isEmpty(cityCode)) {
            // From an entry screen the choice is saved to UserPreferences before either path;
            // without a token, login is launched and this activity is not finished, while with a
            // token MainActivity is brought up with CLEAR_TOP and this one finishes.
            if (fromEntry) {
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    UserPreferences.setHistoryLocationCityName(cityName);
                    UserPreferences.setHistoryLocationCityCode(cityCode);
                    LoginActivity.launch(this, true);
                } else {
                    UserPreferences.setHistoryLocationCityName(cityName);
                    UserPreferences.setHistoryLocationCityCode(cityCode);
                    Intent intent = new Intent(CityLocationActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Otherwise the choice goes back to the caller as result_location_name and
                // result_location_code with RESULT_OK.
                Intent intent = new Intent();

                intent.putExtra("result_location_name", cityName);
                intent.putExtra("result_location_code", cityCode);

                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            showMessageDialog("请选择地区");
        }
    }
}
