/*
 * Shows a paged list of rental houses with address, price, mode and filter tabs that open
 * drop-down popups, plus a banner showing the user's real-name identification state. Every filter
 * choice is written either into requestParams or into a tab view's tag. Each reload goes through
 * onLoadingFailClick, which resets paging and calls loadRentalList to rebuild the request from
 * those values. On the first page, the response also updates stored user info and the banner.
 * updateConditionHighlights is the single place that recolours the tabs, closes the popups that
 * are not wanted and records which tab the shared price/mode popup serves.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.RentalHouseAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.FiltratePopup;
import com.app.lorrera.widget.ModePricePopup;
import com.app.lorrera.widget.RentHousePopup;
import com.app.lorrera.widget.SListView;
import com.app.lorrera.widget.TwoLevelSelectPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalHouseActivity extends BaseActivity {
    /**
     * Read only in the rejected branch of refreshIdentificationStatus, where it is appended to the
     * notice text.
     */
    public static String rejectReason = "";
    /**
     * All three filter popups drop down below this view.
     */
    private View anchorView;
    private ModePricePopup modePricePopup;
    private List<JSONObject> houseList;
    private RentalHouseAdapter houseAdapter;
    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Request parameters that persist between loads, so area, sex, agent and other filters set by
     * the popups stay in effect for every later page and refresh.
     */
    private HashMap<String, String> requestParams;
    private RelativeLayout identificationLayout;
    private TextView priceView, modeView, sourceView, addressView;
    /**
     * Tab name the price/mode popup currently serves, or empty when it is closed;
     * showModePricePopup compares against it to decide between closing and switching.
     */
    private String currentCondition;
    private TextView currentConditionView;
    private TwoLevelSelectPopup addressPopup;
    private FiltratePopup filtratePopup;
    /**
     * Last address selection from the two-level popup; index 3 is used as the area id, and the
     * whole list is restored into the popup when it reopens.
     */
    private List<String> areaList;
    private TextView identifyButton, identificationNotice;

    /**
     * Paging and the price and mode filters are rewritten on each call, taking the latter from the
     * tab views' tags, so a filter is cleared by clearing the tag.
     */
    private void loadRentalList() {
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("rent_type", "2");
        requestParams.put("fee_id", CommonUtils.getViewTag(priceView));
        requestParams.put("type_id", CommonUtils.getViewTag(modeView));

        NetWorkRequest.request(this, "get_rent_list", requestParams, new StringCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    int totalNum = 0;
                    if (success) {
                        // On the first page, the server "time" becomes the updateflag sent with
                        // later pages, and old rows are dropped before the new ones are appended.
                        if (pageNo <= 1) {
                            //第一页，列表需要清空
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            houseList.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        totalNum = array.length();
                        for (int i = 0; i < totalNum; i++) {
                            houseList.add(array.optJSONObject(i));
                        }

                        if (pageNo == 1) {//第一页时保存rend_data并刷新认证状态
                            UserPreferences.updateUserInfo(jsonObject.optJSONObject("rend_data"));
                            refreshIdentificationStatus();
                        }
                    } else if (pageNo > 1) {
                        pageNo--;
                    }
                    // The list footer gets both the outcome and whether any rows arrived; a
                    // successful but empty page means there is nothing more to load.
                    listView.setLoadStatus(success, 0 < totalNum);

                    // If rows already exist, they stay visible and a failure only shows a toast;
                    // with no rows, the empty or error message replaces the list, using the server
                    // "msg" on failure.
                    if (houseList.size() > 0) {
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast( "加载数据失败!");
                        }
                    } else {
                        String failMsg = success ? "暂无信息！" : jsonObject.optString("msg");
                        setLoadingState(3, failMsg);
                    }
                } catch (JSONException e) {
                    // A parse error is treated like a failed page: a load-more is rolled back and
                    // the error view is shown.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome, so the pull-to-refresh spinner always stops and the
                    // adapter always receives the current list, even after a partial append.
                    refreshLayout.setRefreshing(false);
                    houseAdapter.setData(houseList);
                }
            }
        });
    }

    /**
     * 根据当前点击的筛选条件更新各条件的文字颜色与箭头，并关闭其他弹出窗口
     *
     * @param conditionName 当前点击的筛选条件，空字符串表示全部收起
     */
    private void updateConditionHighlights(String conditionName) {
        int baseColor = ContextCompat.getColor(this, R.color.base_color);
        int blackColor = ContextCompat.getColor(this, R.color.color_333333);
        String selectAddress = CommonUtils.getViewTag(addressView);
        boolean modeSelected = !TextUtils.isEmpty(CommonUtils.getViewTag(modeView));
        boolean priceSelected = !TextUtils.isEmpty(CommonUtils.getViewTag(priceView));
        boolean sourceSelected = !TextUtils.isEmpty(CommonUtils.getViewTag(sourceView));
        // The address tab counts as selected only when its tag is non-empty and is neither "0300"
        // nor "1501"; those two tags leave it unhighlighted unless it is the tab being clicked.
        boolean addressHighlight = conditionName.equals("clickAddressCondition") || (!TextUtils.isEmpty(selectAddress) && !selectAddress.equals("0300") && !selectAddress.equals("1501"));
        boolean priceHighlight = conditionName.equals("clickPriceCondition") || priceSelected;
        boolean modeHighlight = conditionName.equals("clickModeCondition") || modeSelected;
        boolean filtrateHighlight = conditionName.equals("clickFiltrateCondition") || sourceSelected;
        addressView.setTextColor(addressHighlight ? baseColor : blackColor);
        addressView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,addressHighlight?R.mipmap.arrow_up_icon:R.mipmap.arrow_down_icon,0);
        priceView.setTextColor(priceHighlight ? baseColor : blackColor);
        priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,priceHighlight?R.mipmap.arrow_up_icon:R.mipmap.arrow_down_icon,0);
        modeView.setTextColor(modeHighlight ? baseColor : blackColor);
        modeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,modeHighlight?R.mipmap.arrow_up_icon:R.mipmap.arrow_down_icon,0);
        sourceView.setTextColor(filtrateHighlight ? baseColor : blackColor);
        sourceView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,filtrateHighlight?R.mipmap.arrow_up_icon:R.mipmap.arrow_down_icon,0);

        if (!conditionName.equals("clickAddressCondition") && null != addressPopup && addressPopup.isShowing()) {
            addressPopup.dismiss();
        }

        if (!conditionName.equals("clickFiltrateCondition") && null != filtratePopup && filtratePopup.isShowing()) {
            filtratePopup.dismiss();
        }

        // Price and mode share this one popup, so it closes only when everything collapses or the
        // address or source tab takes over; otherwise currentCondition records which of the two tabs it now
        // serves.
        if (!conditionName.equals("clickPriceCondition") && !conditionName.equals("clickModeCondition") && null != modePricePopup && modePricePopup.isShowing()) {
            currentCondition = "";
            modePricePopup.dismiss();
        } else {
            currentCondition = conditionName;
        }
    }

    /**
     * 刷新认证状态
     * 未认证时显示去认证和未认证信息；认证被拒绝时显示原因；认证通过时隐藏提示栏
     */
    @SuppressLint("SetTextI18n")
    private void refreshIdentificationStatus() {
        String status = UserPreferences.getRentalSourceStatus();
        identificationLayout.setVisibility(View.VISIBLE);
        identifyButton.setVisibility(View.VISIBLE);
        // Leaving the approved state clears the shown flag, so a later approval shows the
        // confirmation dialog again.
        if (!"1".equals(status) && "1".equals(UserPreferences.getShowHouseSource())) {
            //未认证通过时重置房源展示标记
            UserPreferences.setShowHouseSource("0");
        }

        //0 审核中；1审核通过，2驳回；-1未认证
        switch (status) {
            case "0":
                identificationNotice.setText("实名认证中，请耐心等候");
                identifyButton.setVisibility(View.GONE);
                break;
            case "2":
                identifyButton.setText("重新认证");
                identificationNotice.setText("实名认证已拒绝：" + rejectReason);
                break;
            case "1":
                //认证通过
                identificationLayout.setVisibility(View.GONE);
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identifyButton.setText("去认证");
                // The flag makes the dialog appear once per transition into the approved state
                // rather than on every first-page load.
                if (UserPreferences.getShowHouseSource().equals("0")) {
                    showMessageDialog("实名认证已通过，您的房源已对外展示");
                    UserPreferences.setShowHouseSource("1");
                }
                break;
            default://未认证
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identifyButton.setText("去认证");
                break;
        }
    }

    /**
     * 地址选择
     */
    private void showAddressPopup(String conditionName) {
        // The popup is created lazily on the first click and reused after that; later clicks only
        // toggle it.
        if (null == addressPopup) {
            // The area name defaults to the first literal; a city code starting "15" switches to
            // the second one, and any other code keeps the default.
            String areaName = "zufang_chongqing_area";
            if (UserPreferences.getHistoryLocationCityCode().startsWith("03")) {
                areaName = "zufang_chongqing_area";
            } else if (UserPreferences.getHistoryLocationCityCode().startsWith("15")) {
                areaName = "zufang_chengdu_area";
            }
            addressPopup = new TwoLevelSelectPopup(this, areaName, areaList, "");
            // The popup is shown before updateConditionHighlights runs, and passing the address
            // name keeps that call from dismissing it.
            addressPopup.showAsDropDown(anchorView);
            updateConditionHighlights(conditionName);
            addressPopup.setSelectionListener(new TwoLevelSelectPopup.SelectionListener() {
                @Override
                public void onSelected(List<String> selectedList) {
                    // A null selection only collapses the tabs and leaves the previous area filter
                    // in place; a non-null one needs at least four entries, since index 3 is read.
                    if (null != selectedList) {
                        areaList = selectedList;
                        requestParams.put("area_id", areaList.get(3));
                        addressView.setTag(areaList.get(3));
                        // Reloads from page one with the new area_id.
                        onLoadingFailClick();
                    }
                    updateConditionHighlights("");
                }
            });
        } else {
            //界面已存在，需要刷新，关闭popup或重新显示
            if (addressPopup.isShowing()) {
                // A second click on an open popup closes it through updateConditionHighlights.
                updateConditionHighlights("");
            } else {
                updateConditionHighlights(conditionName);
                addressPopup.showAsDropDown(anchorView);
                // Restores the last confirmed selection, so choices the user left unconfirmed are
                // discarded.
                addressPopup.setSelectedList(areaList);
            }
        }
    }

    private void showFiltratePopup(String conditionName) {
        if (null == filtratePopup) {
            filtratePopup = new FiltratePopup(this);
            filtratePopup.showAsDropDown(anchorView);
            updateConditionHighlights(conditionName);
            filtratePopup.setOnFiltrateSelectListener(new FiltratePopup.FiltrateSelectListener() {
                @Override
                public void onFiltrateSelected(String type1, String type2, String other) {
                    // The three filter values go straight into requestParams and stay there for
                    // all later loads until the popup changes them.
                    requestParams.put("sex", type1);
                    requestParams.put("agent_type", type2);
                    requestParams.put("other_require", other);
                    onLoadingFailClick();
                    updateConditionHighlights("");
                }
            });
        } else {
            //界面已存在，需要刷新，关闭popup或重新显示
            if (filtratePopup.isShowing()) {
                updateConditionHighlights("");
            } else {
                updateConditionHighlights(conditionName);
                filtratePopup.showAsDropDown(anchorView);
                // Reopening reloads the popup from requestParams, so it shows the filters actually
                // in use.
                filtratePopup.setSelectedValues(CommonUtils.getMapValue(requestParams, "sex"), CommonUtils.getMapValue(requestParams, "agent_type"), CommonUtils.getMapValue(requestParams, "other_require"));
            }
        }
    }

    private void showModePricePopup(String conditionName) {
        // Must run first: it sets which tab view receives the selected id and which tag seeds the
        // popup.
        resolveConditionView(conditionName);
        if (null == modePricePopup) {
            modePricePopup = new ModePricePopup(this, conditionName, CommonUtils.getViewTag(currentConditionView));
            modePricePopup.showAsDropDown(anchorView);
            updateConditionHighlights(conditionName);

            modePricePopup.setOnModeSelectListener(new ModePricePopup.ModeSelectListener() {
                @Override
                public void onModeSelected(String id, String name) {
                    // Storing the id as the tab's tag is how loadRentalList picks it up as fee_id
                    // or type_id.
                    currentConditionView.setTag(id);
                    onLoadingFailClick();
                    updateConditionHighlights("");
                }
            });
        } else {
            //界面已存在，需要刷新，关闭popup或重新显示
            if (currentCondition.equals(conditionName)) {
                updateConditionHighlights("");
            } else {
                updateConditionHighlights(conditionName);
                modePricePopup.showAsDropDown(anchorView);
                modePricePopup.refreshCondition(conditionName,CommonUtils.getViewTag(currentConditionView));
            }
        }
    }

    /**
     * An unmatched name leaves currentConditionView unchanged.
     */
    private void resolveConditionView(String conditionName) {
        if (conditionName.equals("clickPriceCondition")) {
            currentConditionView = priceView;
        } else if (conditionName.equals("clickModeCondition")) {
            currentConditionView = modeView;
        } else if (conditionName.equals("clickFiltrateCondition")) {
            currentConditionView = sourceView;
        } else if (conditionName.equals("clickAddressCondition")) {
            currentConditionView = addressView;
        }
    }

    private void initListView() {
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        houseList = new ArrayList<>();
        houseAdapter = new RentalHouseAdapter(this);
        listView.setAdapter(houseAdapter);

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull resets paging and the updateflag, so loadRentalList treats the
                        // result as a fresh first page and clears the list.
                        refreshLayout.setRefreshing(true);
                        pageNo = 1;
                        updateFlag = "";
                        loadRentalList();
                    }
                }
        );

        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more advances the page first; loadRentalList rolls it back if the request
                // fails.
                pageNo = pageNo + 1;
                loadRentalList();
            }
        });
    }

    private void initViews() {
        initLoadingFailViews();
        initLoadingViews();
        initListView();
        // These must exist before any click or load touches them; currentCondition starts empty so
        // the first price or mode click is not taken for a close.
        requestParams = new HashMap<>();
        currentCondition = "";
        areaList = new ArrayList<>();

        addressView = (TextView) findViewSafely(R.id.tv_addressAndSize);
        priceView = (TextView) findViewSafely(R.id.tv_price);
        modeView = (TextView) findViewSafely(R.id.tv_mode);
        sourceView = (TextView) findViewSafely(R.id.tv_source);
        identificationLayout = (RelativeLayout) findViewSafely(R.id.rl_identification);
        identificationNotice = (TextView) findViewSafely(R.id.tv_identificationNotice);
        anchorView = findViewSafely(R.id.view_line);

        identifyButton = (TextView) findClickableView(R.id.tv_identification, true);
        findClickableView(R.id.iv_moreAboutRental, true);
        findClickableView(R.id.iv_releaseRental, true);
        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.ll_price, true);
        findClickableView(R.id.ll_mode, true);
        findClickableView(R.id.ll_source, true);
        findClickableView(R.id.ll_selectAddress, true);

        // The identification banner stays hidden until the first page arrives and
        // refreshIdentificationStatus runs.
        identificationLayout.setVisibility(View.GONE);
        showLoadingState(1);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        loadRentalList();
    }

    @Override
    public void setLoadingState(int state, String failMsg) {
        super.setLoadingState(state, failMsg);
        // The list container is visible only in state 2, which loadRentalList uses when rows
        // exist; states 1 and 3 hide it.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code for both the login screen and the broker screen; on success, the
        // banner is redrawn from stored preferences without fetching again.
        if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                refreshIdentificationStatus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean addressPopupVisible = null != addressPopup && addressPopup.isShowing();
        boolean filtratePopupVisible = null != filtratePopup && filtratePopup.isShowing();
        boolean modePricePopupVisible = null != modePricePopup && modePricePopup.isShowing();
        // While any popup is open, back collapses the popups instead of closing the screen.
        if (!addressPopupVisible && !modePricePopupVisible && !filtratePopupVisible) {
            finish();
        } else {
            updateConditionHighlights("");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Routed through onBackPressed so the on-screen back button also closes open
                // popups first.
                onBackPressed();
                break;
            case R.id.ll_selectAddress:
                showAddressPopup("clickAddressCondition");
                break;
            case R.id.ll_price:
                showModePricePopup("clickPriceCondition");
                break;
            case R.id.ll_mode:
                showModePricePopup("clickModeCondition");
                break;
            case R.id.ll_source:
                showFiltratePopup("clickFiltrateCondition");
                break;
            case R.id.tv_identification:
                //需要先登陆，再去认证
                if (TextUtils.isEmpty(UserPreferences.getUsername())) {
                    LoginActivity.launchForResult(this, 257);
                } else {
                    CommonUtils.startActivityForResult(this, RentHouseBrokerActivity.class, 257);
                }
                break;
            case R.id.iv_moreAboutRental:
                updateConditionHighlights("");
                // A new popup is built on each click and anchored to the icon itself, after the
                // filter popups are collapsed.
                new RentHousePopup(this).showAsDropDown(v);
                break;
            case R.id.iv_releaseRental:
                // Releasing a listing also requires a stored username; otherwise login is
                // launched.
                if (!TextUtils.isEmpty(UserPreferences.getUsername())) {
                    CommonUtils.startActivity(this, FaBuFangYuanActivity.class);
                } else {
                    LoginActivity.launchForResult(this, 257);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_house);
        initViews();
        // The first load runs straight after the views are set up, with whatever pageNo and
        // updateFlag the base activity starts with.
        loadRentalList();
    }

    @Override
    protected void onPause() {
        // Collapses all tabs and popups before the screen leaves the foreground.
        updateConditionHighlights("");
        super.onPause();
    }
}
