/*
 * Lets the user pick a home address from map place search results and save it, signing in first if
 * needed. Typing runs a city-scoped search whose results fill the list, while a cached home
 * address, when one is found, is shown as a single entry. Tapping an entry saves it right away if
 * a token is stored. Otherwise the entry is kept in pendingPoi and the login screen is opened with
 * request code 273. Both the login callback and onActivityResult can then trigger the save. A
 * successful save returns the chosen place to the caller and closes the screen.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ModifyAddressAdapter;
import com.app.lorrera.presenter.LoginPresenter;
import com.lorrera.recruit.utils.EditDrawableHelper;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives search results as the OnGetPoiSearchResultListener registered in initView.
 */
public class ModifyHomeAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener {
    private PoiSearch poiSearch;
    private EditText addressInput;
    private TextView cityView;
    private TextView titleView;
    private TextView describeView;
    private RecyclerView matchList;
    /**
     * Backs the result list. Search results, the cached address and item taps all go through this
     * adapter.
     */
    private ModifyAddressAdapter addressAdapter;
    /**
     * 1修改  2 添加 3 修改 住址
     */
    private int addressType = 1;
    /**
     * Holds the address chosen before login so that onActivityResult can save it. It is reset to
     * null whenever the login callback or a save finishes.
     */
    private PoiInfo pendingPoi = null;

    private void readAddressType() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra falls back to 1, which selects the first set of texts in
            // initView.
            addressType = intent.getIntExtra("key_modify_address_type", 1);
        }
    }

    /**
     * 初始化视图组件
     * 该方法负责初始化活动中使用的所有视图组件，包括地址搜索框、城市显示、地址搜索结果列表等，
     * 并为搜索框添加清除按钮和文本变化监听器，以及为搜索结果列表设置点击事件监听器
     */
    private void initView() {
        // 初始化标题栏
        initTitleBar();
        // 初始化地址搜索功能
        poiSearch = PoiSearch.newInstance();
        // 设置地址搜索结果监听器
        poiSearch.setOnGetPoiSearchResultListener(this);
        // 初始化标题文本视图
        titleView = findViewById(R.id.tv_title);
        // 初始化描述文本视图
        describeView = findViewById(R.id.tv_describe);
        // 初始化地址输入框
        addressInput = findViewById(R.id.et_addressKeywords);
        // 初始化城市名称文本视图
        cityView = findViewById(R.id.tv_city);
        // 初始化匹配结果列表
        matchList = findViewById(R.id.rl_addressMatch);
        // 获取当前定位信息
        LocationInfo currentLocation = GeoUtils.getCurrentLocation();
        // 获取当前城市名称，如果未获取到则默认为重庆市
        String city = currentLocation.getCity();
        // An empty city from the current location falls back to a fixed city name, so the search
        // always has a city to scope to.
        if (TextUtils.isEmpty(city)) {
            city = "重庆市";
        }
        // 设置当前城市名称
        cityView.setText(city);

        // 为地址输入框添加清除按钮
        EditDrawableHelper.bindDrawableClick(addressInput, 2, (v, rDrawable, which) -> clearInput(v, rDrawable, which), 0);
        // 为地址输入框添加文本变化监听器，实时搜索地址
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search, including clearing the field. Results arrive
                // asynchronously in onGetPoiResult.
                searchAddress();
            }
        });

        // 初始化匹配结果列表的布局管理器
        matchList.setLayoutManager(new LinearLayoutManager(this));
        // 初始化地址列表适配器
        addressAdapter = new ModifyAddressAdapter(this, new ArrayList<>());
        // 设置匹配结果列表的适配器
        matchList.setAdapter(addressAdapter);
        // 为匹配结果列表的项目设置点击事件监听器
        addressAdapter.setOnItemClickListener((adapter, view, position) -> onItemSelected(adapter, view, position));
        // 获取当前位置并显示在列表中
        HomeAddressCache.fetchHomeAddress(this, (success, poiInfo) -> onLocationFound(success, poiInfo));
        matchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard once a scroll settles, so it does not cover the results being
                // browsed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hideKeyBoard();
                }
            }
        });

        // Values other than 1, 2 and 3 leave the title, description and hint as the layout defines
        // them.
        switch (addressType) {
            case 1:
                titleView.setText("修改住址，查看职位距离");
                describeView.setText("只能填写期望城市地点,我们将展示出每个职位和您填写住址的准确距离");
                addressInput.setHint("请输入并选择你当前的地址");
                break;
            case 2:
                titleView.setText("添加住址，准确推荐附近职位");
                describeView.setText("我们将精准推荐您住址附近的相关职位");
                addressInput.setHint("请输入并选择您的住址");
                break;
            case 3:
                titleView.setText("修改住址，准确推荐附近职位");
                describeView.setText("我们将精准推荐您住址附近的相关职位");
                addressInput.setHint("请输入并选择您的住址");
                break;
        }
    }

    /**
     * 清除输入框中的内容
     *
     * @param view      被点击的视图，此处表示输入框
     * @param rDrawable 实际被点击的drawable对象
     * @param which     被点击的drawable的位置
     */
    private void clearInput(View view, Drawable rDrawable, int which) {
        // Clearing the text fires afterTextChanged, so this also starts a search with an empty
        // keyword.
        addressInput.setText("");
    }

    /**
     * 当搜索地址的结果项被选中时的回调方法
     *
     * @param baseQuickAdapter BaseQuickAdapter实例，用于处理数据的适配
     * @param view             被选中的View实例
     * @param position         选中项在列表中的位置索引
     */
    private void onItemSelected(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        PoiInfo poiInfo = addressAdapter.getItem(position);
        selectAddress(poiInfo);
    }

    /**
     * Replaces whatever the list shows with the single cached address. The success flag is not
     * checked, only whether a place came back. This and onGetPoiResult both replace the whole
     * list, so whichever runs last decides what is shown.
     */
    private void onLocationFound(boolean success, PoiInfo poiInfo) {
        if (poiInfo != null) {
            List<PoiInfo> info = new ArrayList<>();
            info.add(poiInfo);
            addressAdapter.setNewData(info);
        }
    }

    /**
     * Always dismisses the loading dialog shown by saveAddress. The chosen place is sent back
     * under "key_modify_address_result" with RESULT_OK only on success. On failure the screen
     * stays open with no message.
     */
    private void onSaveResult(PoiInfo poiInfo, boolean success, PoiInfo orgInfo) {
        pendingPoi = null;
        dismissLoadingDialog();
        if (success) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra("key_modify_address_result", poiInfo);
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    }

    private void selectAddress(final PoiInfo poiInfo) {
        // 检查用户是否已登录
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            // 保存待处理的地址信息
            pendingPoi = poiInfo;
            // 启动登录页面进行登录认证，并处理登录结果
            LoginActivity.launchForResultWithCallback(this, 273, new LoginPresenter.LoginCallback() {
                @Override
                public void onSuccess() {
                    // Clearing pendingPoi here means a later onActivityResult for request 273
                    // finds null and does not save the same place a second time.
                    pendingPoi = null;
                    // 检查token是否有效
                    if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                        // 保存地址信息
                        saveAddress(poiInfo);
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    pendingPoi = null;
                    ToastUtil.showToast(error);
                    // Marks the login flow as ended, since no save follows a failed login.
                    LoginManager.getInstance().setInLoginFlow(false);
                }
            });
        } else {
            // 用户已登录，直接保存地址信息
            saveAddress(poiInfo);
        }
    }

    /**
     * The loading dialog stays up until onSaveResult runs. The lambda captures the chosen place so
     * it can be returned even though the callback reports its own value.
     */
    private void saveAddress(PoiInfo poiInfo) {
        showLoadingDialog("地址保存中...");
        HomeAddressCache.saveHomeAddress(this, poiInfo, (success, orgInfo) -> onSaveResult(poiInfo, success, orgInfo));
    }

    private void searchAddress() {
        String keywords = addressInput.getText().toString();
        PoiCitySearchOption option = new PoiCitySearchOption()
                .city(cityView.getText().toString())
                .keyword(keywords);
        poiSearch.searchInCity(option);
        // Passes the keyword to the adapter as well, so the adapter has the text that produced the
        // list.
        addressAdapter.setKeyword(keywords);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Second route after login: only a RESULT_OK for request 273 with a place still pending
        // triggers the save.
        if (requestCode == 273 && resultCode == RESULT_OK) {
            if (pendingPoi != null) {
                saveAddress(pendingPoi);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        // The address type must be read before initView, because initView picks the texts from it.
        readAddressType();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the search object before the base teardown. The null check covers a destroy
        // that happens before initView assigned it.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult != null) {
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            addressAdapter.setNewData(allPoi);
        } else {
            // A null result clears the list rather than leaving stale matches for an earlier
            // keyword.
            addressAdapter.setNewData(new ArrayList<>());
        }
    }

    /**
     * Required by the listener interface. This screen only issues city searches, so detail and
     * indoor results are not used.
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
}
