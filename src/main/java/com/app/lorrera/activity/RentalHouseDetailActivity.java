/*
 * Shows one rental listing. The parameters read from the launching intent are sent with the
 * get_rentout_desc request, and on success bindDetail spreads the returned JSON over the text
 * views, image gallery, facility grid and requirement labels. The same requestParams map is then
 * extended with chat and owner fields and reused as the argument map for favorite requests and for
 * the report, chat and owner-listing screens. Report, chat, call and favorite first check for a
 * stored login token and otherwise launch login with request code 257. A successful login result
 * reloads the detail, so login-dependent flags such as is_report and is_fav are refreshed.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * 租房 详情
 */

public class RentalHouseDetailActivity extends BaseActivity {

    private ScrollView scrollView;
    private HorizontalScrollView smallImageScroll;
    private ViewPager bigImagePager;
    private FrameLayout bigImageLayout;

    private RelativeLayout bottomButtonLayout;
    private LinearLayout smallImageContainer;
    private LinearLayout furnitureContainer;
    private TextView houseNumberText;
    private ImageView collectionIcon;

    private TextView indicatorText, titleText, priceText, browsingText, sourceTimeText, leaseRoomText, totalAreaText, apartmentLayoutText, floorText, descriptionText, residentialAreaText, addressText, contactText;
    private AutoLineFeedWidget limitLabelWidget;

    /**
     * Holds the parameters sent with every request here. bindDetail adds cardInfo, the im_target
     * entries and person_id, so later requests and launched screens receive those too. loadParams
     * replaces the whole map.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Both start empty and are filled by bindDetail. An empty chatIdentifier makes the chat button
     * show the unavailable toast, and an empty phoneNumber is what gets dialed if no detail was
     * bound.
     */
    private String chatIdentifier = "", phoneNumber = "";
    /**
     * These mirror the server's is_report and is_fav. reported blocks a second report; favorited
     * picks which request toggleFavorite sends and is flipped only after a successful reply.
     */
    private boolean reported = false, favorited = false;
    /**
     * Kept so a reload can remove the previous pager listener before adding a new one; otherwise
     * each reload would stack another indicator updater.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_house_detail);
        initViews();
        loadParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 257 is the request code used for every login launch on this screen. Reloading after a
        // successful login refreshes the per-user is_report and is_fav values and the chat fields.
        if (requestCode == 257 && resultCode == RESULT_OK) {
            loadDetail();
        }
    }

    private void initViews() {
        initLoadingFailViews();

        initLoadingViews();

        scrollView = findViewSafely(R.id.scrollView);
        smallImageScroll = findViewSafely(R.id.horizontalScrollView_smallImage);
        bigImagePager = findViewSafely(R.id.viewpager_bigImage);
        bigImageLayout = findViewSafely(R.id.fl_bigImage);
        bottomButtonLayout = findViewSafely(R.id.rl_bottomButton);
        smallImageContainer = findViewSafely(R.id.ll_addSmallImage);
        furnitureContainer = findViewSafely(R.id.ll_addFurniture);
        limitLabelWidget = findViewSafely(R.id.al_rentHouseLimit);
        indicatorText = findViewSafely(R.id.tv_indicator);
        titleText = findViewSafely(R.id.tv_houseTitleName);
        priceText = findViewSafely(R.id.tv_priceAndDeposit);
        browsingText = findViewSafely(R.id.tv_browsingVolume);
        sourceTimeText = findViewSafely(R.id.tv_sourceAndReleaseTime);
        leaseRoomText = findViewSafely(R.id.tv_leaseRoomName);
        totalAreaText = findViewSafely(R.id.tv_houseTotalArea);
        apartmentLayoutText = findViewSafely(R.id.tv_apartmentLayout);
        floorText = findViewSafely(R.id.tv_floor);
        addressText = findViewSafely(R.id.tv_address);
        descriptionText = findViewSafely(R.id.tv_detailedDescription);
        residentialAreaText = findViewSafely(R.id.tv_residentialAreasName);
        contactText = findViewSafely(R.id.tv_contactsAndSource);
        houseNumberText = findClickableView(R.id.tv_rentHouseNumberInfo, true);
        collectionIcon = findClickableView(R.id.iv_collectionHouse, true);
        findClickableView(R.id.rl_chat, true);
        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.iv_report, true);
        findClickableView(R.id.rl_callPhone, true);
        findClickableView(R.id.rl_address, true);

        limitLabelWidget.setSpacing(10, 10);
    }

    private void loadParams() {
        requestParams = CommonUtils.getIntentParams(this);
        // A null map means the intent gave no parameters, so the screen goes straight to failure
        // state 3 without any request.
        if (requestParams == null) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            return;
        }
        loadDetail();
    }

    private void loadDetail() {
        // State 1 is set before the request. The callback then sets 2 and binds on success, sets 3
        // with the server's msg when success is false, or sets 3 with the fixed not-found text
        // when the body is not valid JSON.
        showLoadingState(1);
        NetWorkRequest.request(this, "get_rentout_desc", requestParams, new StringCallback() {
            @Override
            public void onResult(String rawData) {
                try {
                    JSONObject json = new JSONObject(rawData);
                    if (json.optBoolean("success")) {
                        showLoadingState(2);
                        // bindDetail catches its own exceptions, so a malformed data object never
                        // reaches the catch below.
                        bindDetail(json.optJSONObject("data"));
                        return;
                    }
                    setLoadingState(3, json.optString("msg"));
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Fills the views in a fixed order. Any exception is logged, and the views after the failing
     * step keep their previous contents. A null data object, from a missing "data" key, throws on
     * the first call, so nothing is bound.
     */
    private void bindDetail(final JSONObject data) {
        try {
            bindImages(data.optJSONArray("imgs"));
            titleText.setText(data.optString("title"));
            priceText.setText(CommonUtils.fromHtml("<big>" + data.optString("fee_name") + "</big><font color=#666666>" + data.optString("pay_type_info") + "&nbsp;</font>"));
            browsingText.setText("浏览量：" + data.optString("visit_count"));
            // recruit_type "2" selects one source label, and any other value, including a missing
            // one, selects the other. The same label is reused in the contact line below.
            String recruitType = "2".equals(data.optString("recruit_type")) ? "中介" : "个人";
            String contractType = data.optString("contract_type_text");
            // The orange contract type is appended only when contract_type_text is non-empty, so a
            // missing value adds no empty font tag.
            sourceTimeText.setText(CommonUtils.fromHtml(data.optString("short_issue_time") + "发布/" + recruitType + (TextUtils.isEmpty(contractType) ? "" : ("<font color=#ff9600>" + contractType + "</font>"))));
            leaseRoomText.setText(CommonUtils.setColorSpan("出租：" + data.optString("rentout_type_name") + data.opt("rentout_acreage") + "m2", ContextCompat.getColor(this, R.color.color_333333), 3));
            apartmentLayoutText.setText(CommonUtils.fromHtml("户型：<font color=#333333>" + data.optString("house_type_name") + "</font>"));
            totalAreaText.setText(CommonUtils.setColorSpan("面积：" + data.optString("acreage") + "m2", ContextCompat.getColor(this, R.color.color_333333), 3));
            floorText.setText(CommonUtils.fromHtml("楼层：<font color=#333333>" + data.optString("floor") + "</font>"));
            fillFacilities(data.optJSONArray("support_facility_json"));
            descriptionText.setText(data.optString("content"));
            // Hidden when content is missing or empty, since optString returns an empty string for
            // a missing key.
            descriptionText.setVisibility(TextUtils.isEmpty(descriptionText.getText().toString()) ? View.GONE : View.VISIBLE);
            residentialAreaText.setText(data.optString("court"));
            addressText.setText(data.optString("address"));
            // map_address is kept in the view's tag and read back by the address click handler;
            // the visible address text is not what the map screen receives as its address.
            addressText.setTag(data.optString("map_address"));
            String houseNumber = data.optString("total_pub");
            // Only the exact string "0" hides the owner-listings link. A missing total_pub gives
            // an empty string and leaves the link visible.
            houseNumberText.setVisibility("0".equals(houseNumber) ? View.GONE : View.VISIBLE);
            houseNumberText.setText(houseNumber + "套在租房源 (" + data.optString("report_count") + "次举报)");
            JSONArray limitLabels = data.optJSONArray("other_require_json");
            String sexName = data.optString("sex_name");
            // Unless sex_name equals the unrestricted value, a {code, name} object is inserted at
            // position 0, so the sex requirement shows as the first label. A missing sex_name
            // gives an empty string, so the object is still inserted, but bindLabels then skips it
            // because its name is empty.
            if (!"不限".equals(sexName)) { //性别限制
                JSONObject sexObject = new JSONObject();
                sexObject.put("code", data.optString("sex"));
                sexObject.put("name", sexName);
                limitLabels = JsonUtils.insertJsonObject(0, limitLabels, sexObject);
            }
            bindLabels(limitLabels);
            contactText.setText(data.optString("link_short_man") + "(" + recruitType + ")");
            phoneNumber = data.optString("link_mobile");
            reported = data.optBoolean("is_report");
            // The assignment inside the condition stores is_fav in favorited and picks the filled
            // or empty icon in one step.
            collectionIcon.setImageResource((favorited = data.optBoolean("is_fav")) ? R.mipmap.renting_collection_on_icon : R.mipmap.renting_collection_icon);

            // Built as JSON and stored below as a string, because requestParams holds only
            // strings. in_flag and out_flag are copied through from the launching intent's
            // parameters.
            JSONObject cardInfo = new JSONObject();
            cardInfo.put("chatCardType", "3");
            cardInfo.put("in_flag", CommonUtils.getMapValue(requestParams, "in_flag"));// 入驻标识
            cardInfo.put("out_flag", CommonUtils.getMapValue(requestParams, "out_flag"));// 出驻标识

            requestParams.put("cardInfo", cardInfo.toString());
            // chatIdentifier is also kept as a field for the self-chat and unavailable checks in
            // onClick.
            requestParams.put("im_targetUserId", chatIdentifier = data.optString("rent_qcloud_identifier")); //腾讯云标识
            requestParams.put("im_targetUserName", data.optString("person_user_name")); //出租人帐号
            requestParams.put("im_targetUserHead", data.optString("person_photo")); //出租人头像
            // person_id is read back when the owner-listings link is clicked.
            requestParams.put("person_id", data.optString("person_id"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Builds the gallery from the imgs array in one of two layouts. When CommonUtils.isPad() is
     * false, it makes a horizontal strip of 120dp thumbnails from small_url, each opening the
     * single-image viewer. Otherwise it makes a pager of full-size images from url with an "n/N"
     * indicator, each opening the viewer at its index with the full URL lists. Null or empty
     * input, or any exception while building, hides both gallery views.
     */
    private void bindImages(final JSONArray data) {
        if (data == null || data.length() == 0) {
            bigImageLayout.setVisibility(View.GONE);
            smallImageScroll.setVisibility(View.GONE);
            return;
        }
        try {
            if (!CommonUtils.isPad()) { // 手机
                // Cleared first so a reload after login does not append a second set of
                // thumbnails.
                smallImageContainer.removeAllViews();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.optJSONObject(i);
                    // Captured per iteration as final locals, so each click listener opens its own
                    // image pair.
                    final String smallUrl = jsonObject.optString("small_url");
                    final String bigUrl = jsonObject.optString("url");
                    final ImageView imageView = createGalleryImage(true);
                    imageView.setBackgroundResource(R.mipmap.weijiazaizhaopianx1);
                    ImageLoader.getInstance().loadImage(this, smallUrl, imageView, R.mipmap.weijiazaizhaopianx1);
                    imageView.setTag(i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LookAtTheBigPictureActivity.startSingle(RentalHouseDetailActivity.this, smallUrl, bigUrl);
                        }
                    });
                    smallImageContainer.addView(imageView);
                }
                smallImageScroll.setVisibility(View.VISIBLE);
            } else {
                final List<ImageView> imageViews = new ArrayList<>();
                final List<String> bigUrls = new ArrayList<>();
                final List<String> smallUrls = new ArrayList<>();
                // Starts at 1/N because the pager shows the first page after setAdapter.
                // onPageSelected updates it; for example, selecting position 2 of 5 shows 3/5.
                indicatorText.setText("1/" + data.length());
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.optJSONObject(i);
                    final String bigUrl = jsonObject.optString("url");
                    final String smallUrl = jsonObject.optString("small_url");
                    final ImageView imageView = createGalleryImage(false);
                    imageView.setBackgroundResource(R.mipmap.fangyuanmorenbeijing);
                    ImageLoader.getInstance().loadImage(this, bigUrl, imageView, R.mipmap.fangyuanmorenbeijing);
                    imageView.setTag(i);
                    imageViews.add(imageView);
                    bigUrls.add(bigUrl);
                    smallUrls.add(smallUrl);
                    // index copies i because the anonymous listener needs a final value. By the
                    // time any click happens, the URL lists it passes hold every image.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LookAtTheBigPictureActivity.start(RentalHouseDetailActivity.this, index, smallUrls, bigUrls);
                        }
                    });
                }
                // Every page view is created up front and reused. instantiateItem attaches the
                // stored view and returns it as its own key, which is why isViewFromObject
                // compares by identity. destroyItem must detach the view, because attaching a view
                // that still has a parent throws when the pager brings that page back.
                bigImagePager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return imageViews.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        container.addView(imageViews.get(position));
                        return imageViews.get(position);
                    }
                });
                // The previous listener refers to the previous imageViews list, so it is removed
                // before the new one is registered.
                if (pageChangeListener != null) {
                    bigImagePager.removeOnPageChangeListener(pageChangeListener);
                }
                bigImagePager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        indicatorText.setText((position + 1) + "/" + imageViews.size());
                    }
                });
                bigImageLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            bigImageLayout.setVisibility(View.GONE);
            smallImageScroll.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Draws a fixed grid of 3 rows by 5 columns: 15 cells holding 12 names, greyed and struck
     * through by default. Each cell whose 1-based position equals some support_facility code in
     * the input is highlighted. For example, code "7" lands in the second row, second cell (index
     * 7, facilityNames[6]). Cells 13 to 15 stay blank but keep their weight, so the columns line
     * up.
     */
    private void fillFacilities(final JSONArray facilities) {

        try {
            // Cleared so a reload does not add a second grid.
            furnitureContainer.removeAllViews();
            final String[] facilityNames = new String[]{"床", "衣柜", "冰箱", "洗衣机", "热水器", "宽带", "空调", "暖气", "天然气", "微波炉", "沙发", "电视"};
            // index runs across rows as well as columns, giving each cell its position 1 to 15 in
            // reading order.
            for (int i = 0, index = 0; i < 3; i++) {
                LinearLayout row = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.setMargins(0, CommonUtils.dp2px(10), 0, 0);
                }
                row.setLayoutParams(params);
                row.setVerticalGravity(Gravity.FILL_HORIZONTAL);
                for (int j = 0; j < 5; j++) {
                    index++;
                    TextView textView = new TextView(this);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.color_cccccc));
                    textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    textView.setTextSize(15);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    textView.setText(index > 12 ? "" : facilityNames[index - 1]);
                    // A null or empty array leaves every name greyed. Each support_facility string
                    // is parsed with Integer.valueOf; a non-numeric value throws, the catch below
                    // logs it, and the cells and rows not yet added are never built.
                    if (index <= 12 && facilities != null && facilities.length() > 0) {
                        for (int k = 0; k < facilities.length(); k++) {
                            if (Integer.valueOf(facilities.optJSONObject(k).optString("support_facility")) == index) {
                                textView.setTextColor(ContextCompat.getColor(this, R.color.base_color));
                                // Clearing the paint flags removes the strike-through set above.
                                textView.getPaint().setFlags(0);
                                break;
                            }
                        }
                    }
                    row.addView(textView);
                }
                furnitureContainer.addView(row);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Shows one label per entry name in the wrapping widget, or hides the widget for null or empty
     * input. Entries whose name is missing or empty are inflated but never added.
     */
    private void bindLabels(final JSONArray data) {
        if (data == null || data.length() == 0) {
            limitLabelWidget.setVisibility(View.GONE);
            return;
        }
        limitLabelWidget.setVisibility(View.VISIBLE);
        // Cleared so a reload replaces the labels instead of appending to them.
        limitLabelWidget.removeAllViews();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.optJSONObject(i);
            View labelView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView labelText = labelView.findViewById(R.id.tv_companyLabel);
            final String labelName = jsonObject.optString("name");
            labelText.setText(labelName);
            if (!TextUtils.isEmpty(labelName)) {
                limitLabelWidget.addView(labelView);
            }
        }
    }

    /**
     * A small image gets a fixed 120dp square with right padding as the gap between thumbnails,
     * while a large one fills the pager page. Both stretch the bitmap to the view with FIT_XY.
     */
    private ImageView createGalleryImage(boolean isSmall) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params;
        if (!isSmall) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int size = CommonUtils.dp2px(120);
            params = new LinearLayout.LayoutParams(size, size);
            imageView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_5dp), 0);
        }
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_report: // 举报
                // Without a token the click ends at the login screen; the report itself is not
                // started after login returns.
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launchForResult(this, 257);
                    return;
                }
                // reported comes from is_report in the last loaded detail.
                if (reported) {
                    ToastUtil.showToast("你已举报了该信息");
                    return;
                }
                // The report screen receives the whole requestParams map, including the entries
                // bindDetail added.
                CommonUtils.startActivity(this, ZuFangJuBaoActivity.class, requestParams);
                break;
            case R.id.rl_address: // 点击地址，查看地图
                HashMap<String, String> params = new HashMap<>();
                // The address is the map_address tag set in bindDetail, and the residential area
                // name is passed as company_name.
                params.put("address", CommonUtils.getViewTag(addressText));
                params.put("company_name", residentialAreaText.getText().toString());
                params.put(BaiDuNavigationActivity.MAP_LAYOUT_KEY, "1");
                CommonUtils.startActivity(this, BaiDuNavigationActivity.class, params);
                break;
            case R.id.rl_chat:
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launchForResult(this, 257);
                    return;
                }
                String loginAccountID = UserPreferences.getNeteaseImUserId();
                // The self check needs both IDs non-empty, so a missing ID falls through to the
                // next branch and shows the unavailable toast. Chat opens only when both IDs exist
                // and differ.
                if (!TextUtils.isEmpty(loginAccountID) && !TextUtils.isEmpty(chatIdentifier) && chatIdentifier.equals(loginAccountID)) {
                    ToastUtil.showToast("不能与自己聊天");
                } else if (TextUtils.isEmpty(chatIdentifier) || TextUtils.isEmpty(loginAccountID)) {
                    ToastUtil.showToast("暂不能聊天");
                } else {
                    CommonUtils.startActivity(this, ChatActivity.class, requestParams);
                }
                break;
            case R.id.rl_callPhone:
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launchForResult(this, 257);
                    return;
                }
                // phoneNumber is link_mobile from the last load.
                CommonUtils.callPhone(this, phoneNumber);
                break;
            case R.id.tv_rentHouseNumberInfo: // 点击查看在租房源
                // getPersonId is the extra key RentalHouseRecentlyReleaseActivity reads; person_id
                // was put into requestParams by bindDetail.
                CommonUtils.startActivity(this, RentalHouseRecentlyReleaseActivity.class, "getPersonId", requestParams.get("person_id"));
                break;
            case R.id.iv_collectionHouse:
                toggleFavorite();
                break;
            default:
                break;
        }
    }

    /**
     * Sends del_fav_rent or fav_rent based on the current favorited flag, with requestParams as
     * arguments. The icon is disabled until the reply arrives, so repeated taps do not fire
     * overlapping requests; finally re-enables it. On success the icon and toast are chosen from
     * the old value before favorited flips. A failure reply shows the server msg and changes
     * nothing, and a reply that is not JSON or lacks success or msg is only logged.
     */
    private void toggleFavorite() {
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            LoginActivity.launchForResult(this, 257);
            return;
        }
        final String method = favorited ? "del_fav_rent" : "fav_rent";
        collectionIcon.setEnabled(false);
        NetWorkRequest.request(this, method, requestParams, new StringCallback() {
            @Override
            public void onResult(String rawData) {
                try {
                    JSONObject json = new JSONObject(rawData);
                    if (json.getBoolean("success")) {
                        collectionIcon.setImageResource(favorited ? R.mipmap.renting_collection_icon : R.mipmap.renting_collection_on_icon);
                        ToastUtil.showToast(favorited ? "取消收藏成功" : "收藏成功");
                        favorited = !favorited;
                    } else {
                        ToastUtil.showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    collectionIcon.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void setLoadingState(int state, String error) {
        super.setLoadingState(state, error);
        boolean done = (state == 2);
        collectionIcon.setVisibility(done ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(done ? View.VISIBLE : View.GONE);
        bottomButtonLayout.setVisibility(done ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        loadDetail();
    }
}
