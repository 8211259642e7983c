/*
 * Shows one campus recruitment talk, fetched by its sid, and offers three actions: an SMS
 * reminder, a calendar event and sharing. onCreate binds the views and then runs initData, which
 * reads sid and title from the intent parameters, creates the calendar helper and starts
 * loadDetail. A successful reply fills the text fields, logo, badge icons and the reminder and
 * calendar rows, and stores the company flag and share data that onClick later uses. The params
 * map is shared by loadDetail and addRemind, and each clears it before putting sid. The calendar
 * row is refreshed from the sync and permission callbacks and from onActivityResult.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CalendarReminderUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ShapeDrawables;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.ShareDialog;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusTalkDetailActivity extends BaseActivity {

    private ScrollView scrollView;
    private TextView titleText,companyNameText,schoolNameText,addressText,
            timeText,natureText,sizeText,contentText,companyInfoText,noticeText,addCalendarText;
    private RelativeLayout noticeButton,calendarLayout;
    private ImageView logoView;
    private LinearLayout noticeLayout;
    private CustomTextImageMix companyNameMix;
    /**
     * Shared by loadDetail and addRemind; each clears it first, so sid is the only key sent.
     */
    private HashMap<String,String> params = new HashMap<>();
    /**
     * sid is empty until initData sets it. The company flag and the share fields stay null until a
     * successful loadDetail fills them, so tapping those rows earlier passes nulls on.
     */
    private String sid = "", companyFlag, shareUrl, shareImg, shareTitle, shareContent;
    /**
     * Set from hide_remind in the detail reply; "1" hides the whole reminder section.
     */
    private boolean hideRemind = false;
    /**
     * Created in initData before the first request; setupCalendar, both sync callbacks and the
     * calendar click all use it.
     */
    private CalendarReminderUtils calendarManager;

    /**
     * 加入提醒
     */
    private void addRemind(){
        showLoadingDialog("添加中...");
        // Clearing first leaves sid as the only parameter of the reminder request.
        params.clear();
        params.put("sid",sid);
        NetWorkRequest.request(this, "xuanjiang_remind",params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean isSuccess = json.optBoolean("success");
                    if(isSuccess){
                        new ConfirmDialog(CampusTalkDetailActivity.this,
                                "添加提醒成功！瑞才会在宣讲会开始前一天向你发送短信",
                                true).show();
                        // After a successful add, the button is restyled, relabelled and disabled
                        // so the reminder cannot be requested twice. A failed add leaves the
                        // button enabled and shows the server's msg.
                        noticeButton.setBackground(ShapeDrawables.createRoundedDrawable(R.color.color_3c9ff2,R.dimen.dimen_2dp));
                        noticeText.setText("已添加提醒");
                        noticeButton.setEnabled(false);
                    }else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A parse error is only printed; finally still dismisses the loading dialog on
                    // every path.
                    e.printStackTrace();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * With no calendar object the row's visibility and label are left as they were.
     */
    private void setupCalendar(JSONObject calendarJson) {
        if (calendarJson != null) {
            long startTimeLong = CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", calendarJson.optString("start_time"));
            // The row is shown only for a start time that parses to a non-zero value still in the
            // future. A past start or a 0 result hides it.
            calendarLayout.setVisibility(startTimeLong != 0 && System.currentTimeMillis() < startTimeLong ? View.VISIBLE : View.GONE);
            // Once the event data is set, the helper's callback refreshes the row through
            // syncCalendarState.
            calendarManager.setEventData(calendarJson, (isSyncSuccess, calendarDatas) -> syncCalendarState(isSyncSuccess, calendarDatas));
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        HashMap<String,String> hashMap = CommonUtils.getIntentParams(this);
        // The local sid has the same name as the field, so the field is written through this.sid.
        String sid = CommonUtils.getMapValue(hashMap, "sid");
        String title = CommonUtils.getMapValue(hashMap, "title");
        this.sid = sid;
        // Shows the title passed in at once; loadDetail later overwrites it with the server's
        // title.
        titleText.setText(title);

        calendarManager = new CalendarReminderUtils(this);
        showLoadingState(1);
        loadDetail();
    }

    /**
     * A failed sync changes nothing. On success, selected and enabled are kept opposite, so an
     * event already in the calendar cannot be added again from this row.
     */
    private void syncCalendarState(boolean success, List calendarDatas) {
        if (success) {
            boolean hasAdded = calendarManager.hasEvent();
            addCalendarText.setText(hasAdded ? "已添加到日历" : "添加到日历");
            calendarLayout.setSelected(hasAdded);
            calendarLayout.setEnabled(!hasAdded);
        }
    }

    /**
     * Called after the calendar permission request, with the grant result and the denied
     * permissions list as calendarDatas. It refreshes the row state and adds the event when it is
     * not there yet.
     */
    private void syncCalendarStateAfterAdd(boolean success, List calendarDatas) {
        // A denied request leaves the row as it was and adds nothing.
        if (success) {
            boolean hasAdded = calendarManager.hasEvent();
            addCalendarText.setText(hasAdded ? "已添加到日历" : "添加到日历");
            calendarLayout.setSelected(hasAdded);
            calendarLayout.setEnabled(!hasAdded);
            if (!hasAdded) {
                calendarManager.addEvent();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadDetail(){
        params.clear();
        // sid is the only key, which the shared map guarantees because it was just cleared.
        params.put("sid", sid);
        NetWorkRequest.request(this, "get_school_xuanjiangdetail", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");

                        companyFlag = data.optString("company_flag");
                        String titleName = data.optString("title");
                        String campusTalkTime = data.optString("start_time");
                        String address = data.optString("address");
                        String companyNature = data.optString("company_bright_spot");

                        // The server's title fills both the company-name field and the page title.
                        companyNameText.setText(titleName);
                        titleText.setText(titleName);
                        schoolNameText.setText(data.optString("school_name"));
                        addressText.setText(address);
                        timeText.setText(campusTalkTime);
                        // Empty time or address values hide their views instead of leaving blank
                        // rows.
                        timeText.setVisibility(TextUtils.isEmpty(campusTalkTime) ? View.GONE : View.VISIBLE);
                        addressText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
                        contentText.setText(data.optString("content"));
                        companyInfoText.setText(data.optString("company_info"));

                        natureText.setText(companyNature);
                        natureText.setVisibility(TextUtils.isEmpty(companyNature) ? View.GONE : View.VISIBLE);
                        sizeText.setText(data.optString("size_property_calling"));

                        shareUrl = data.optString("share_url");
                        shareImg = data.optString("share_img");
                        shareTitle = data.optString("share_tile");
                        shareContent = data.optString("share_content");

                        ImageLoader.getInstance().loadImage(CampusTalkDetailActivity.this, data.optString("logo_path"),
                                logoView, R.mipmap.company_default_img);
                        // Badge icons are collected in order. is_famous "2" and "3" each add a
                        // different icon, and is_audit "1" adds one more. For example, is_famous
                        // "3" with is_audit "1" gives two icons, and any other values give none.
                        String isFamous = data.optString("is_famous");
                        List<Integer> types = new ArrayList<>();
                        if (isFamous.equals("2")) {//名企
                            types.add(R.mipmap.mingqiyuanx1);
                        } else if (isFamous.equals("3")) {//五星
                            types.add(R.mipmap.enterprise_star_icon);
                        }
                        if (data.optString("is_audit").equals("1")) {//已认证
                            types.add(R.mipmap.yirenzhengx1);
                        }
                        companyNameMix.setContent(types,titleName);
                        // has_remind "1" shows the reminder as already added and disables the
                        // button; otherwise the button is enabled for a new request.
                        boolean isRemind = data.optString("has_remind").equals("1");
                        hideRemind = data.optString("hide_remind").equals("1");
                        noticeLayout.setVisibility(hideRemind ? View.GONE : View.VISIBLE);
                        if (isRemind) {
                            noticeText.setText("已添加提醒");
                            noticeButton.setEnabled(false);
                        } else {
                            noticeText.setText("添加短信提醒");
                            noticeButton.setEnabled(true);
                        }

                        JSONObject calendarJson = data.optJSONObject("calendar");
                        // setupCalendar runs only after calendarManager was created in initData,
                        // which happened before the request was sent.
                        setupCalendar(calendarJson);
                        // Switches to the loaded state only after every field is filled, so the
                        // content never shows half-populated.
                        showLoadingState(2);
                    } else {
                        // optString yields an empty text if "msg" is missing, so the failure
                        // view is still shown.
                        setLoadingState(3, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and the loading state is left as it was.
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadDetail();
    }

    /**
     * Every view fetched with findClickableView has a matching case in onClick. scrollView and
     * noticeButton must be bound here before initData calls showLoadingState, because the
     * setLoadingState override touches both.
     */
    public void initViews(){
        initLoadingFailViews();
        initLoadingViews();
        noticeText = (TextView) findViewSafely(R.id.tv_notice);
        titleText = (TextView) findViewSafely(R.id.tv_titleName);
        companyNameText = (TextView) findViewSafely(R.id.tv_companyName);
        schoolNameText = (TextView) findViewSafely(R.id.tv_schoolName);
        addressText = (TextView) findViewSafely(R.id.tv_addressAndSize);
        timeText = (TextView) findViewSafely(R.id.tv_time);
        companyNameMix = (CustomTextImageMix) findViewSafely(R.id.customTextImageMix_companyName);
        natureText = (TextView) findViewSafely(R.id.tv_companyNature);
        sizeText = (TextView) findViewSafely(R.id.tv_companySize);
        contentText = (TextView) findViewSafely(R.id.tv_campusTalkContent);
        companyInfoText = (TextView) findViewSafely(R.id.tv_companyInfo);
        addCalendarText = (TextView) findViewSafely(R.id.tv_addCalendarAction);
        calendarLayout = (RelativeLayout) findClickableView(R.id.rl_addCalendarAction, true);
        logoView = (ImageView) findViewSafely(R.id.iv_companyLogo);
        scrollView = (ScrollView) findViewSafely(R.id.scrollview);
        noticeButton = (RelativeLayout) findClickableView(R.id.rl_notice, true);
        findClickableView(R.id.rl_companyDetailInfo, true);
        findClickableView(R.id.iv_campusTalkShare, true);
        noticeLayout  = (LinearLayout) findViewSafely(R.id.ll_addNotice);
        findClickableView(R.id.iv_back, true);
    }

    @Override
    public void setLoadingState(int loadingType, String loadFailedTxt) {
        super.setLoadingState(loadingType, loadFailedTxt);
        scrollView.setVisibility(loadingType == 2 ? View.VISIBLE : View.GONE);
        // The reminder button is hidden with the content outside the loaded state 2.
        noticeButton.setVisibility(loadingType == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code from ApiUrls is handled. It marks the row as added, disables it
        // and gives it a solid background colour; resultCode is not checked.
        if (requestCode == ApiUrls.requestCode) {
            addCalendarText.setText("已添加到日历");
            calendarLayout.setEnabled(false);
            calendarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_06d2c1));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_notice:
                addRemind();
                break;
            case R.id.rl_companyDetailInfo:
                // This local map shadows the params field, so the shared request map is not
                // touched. The company page opens with the stored company flag, showWhichPage "0"
                // and from_school "1".
                HashMap<String,String> params = new HashMap<>();
                params.put("company_flag",companyFlag);
                params.put("showWhichPage","0");
                params.put("from_school","1");
                CommonUtils.startActivity(this, CompanyDetailActivity.class,params);
                break;
            case R.id.iv_campusTalkShare:
                // Uses the share data stored by the last successful loadDetail.
                ShareDialog shareDialog = new ShareDialog(this,shareTitle,shareImg,shareContent,shareUrl);
                shareDialog.show();
                break;
            case R.id.rl_addCalendarAction:
                // With calendar permission already granted the event is added directly. Otherwise
                // the permission request is started, and its callback receives the grant result
                // and the denied permissions, then adds the event if it is still missing.
                if (PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCalendarPermissions())) {
                    calendarManager.addEvent();
                } else {
                    PermissionRequester.Request request = getToolsComponent().newRequest();
                    request.setPermissions(PermissionUtils.getCalendarPermissions());
                    request.start((isGrant, denyPermissions) -> syncCalendarStateAfterAdd(isGrant, denyPermissions));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_talk_detail);
        // Views must be bound before initData, since initData writes titleText and shows the
        // loading state.
        initViews();
        initData();
    }
}
