/*
 * Runs the screen for publishing a new rental listing or editing an existing one, chosen by
 * whether the intent parameters carry an out_flag. In edit mode, loadDetail fetches the saved
 * listing and fills the fields, facility buttons, image strip and requirement chips from it.
 * Pickers, toggle buttons, the image editor and the estate search write their choices into shared
 * fields such as imageArray, selectedFacilities, otherRequirements, sex, recruitType, contractType
 * and areaId. submitRelease validates the form, resolves the area id and posts everything in one
 * request, and deleteHouse removes an existing listing. A one-second Timer runs the
 * verification-code countdown, and saveRentData copies server counters and phone history into
 * UserPreferences for later visits.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.date.OptionsPopup;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.debug.log.Logger;
import com.basic.file.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * 发布租房（个人，经济人）
 * */
@SuppressWarnings("all")
public class FaBuFangYuanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only one of these two is visible at a time for images: the add layout when there are no
     * images, the horizontal strip otherwise.
     */
    private RelativeLayout rl_verificationCode, rl_addHouseImage; // 验证码布局，添加图片布局
    private TextView tv_rentStyle, tv_estate, tv_rentRoom, tv_rentLivingRoom, tv_rentToilet, tv_rentFloor,
            tv_selectPayType, tv_getVerificationCode,
            tv_buildingTotalFloor, tv_signWithLandlord, tv_signWithSecondLandlord, tv_signWithAgency,
            tv_releaseHouseNumber, tv_selectUser, tv_selectAgency, tv_ancillaryFacilitySelectAll;
    //出租方式，小区名称，户型（室），户型（厅），户型（卫），楼层，付款方式，获取验证码，
    //总楼层，与房东签约，与二房东签约，与中介签约，发布房源数量，个人选项，中介选择，配套设施全选

    private Button btn_releaseHouse, btn_deleteHouseInfo;//发布房屋，删除发布房源
    /**
     * Shows the character count of the special-requirement text, updated through the handler at
     * the end of the class.
     */
    private TextView tv_textNumber;//输入文字的个数
    private EditText et_rentPrice, et_rentSizeTitle, et_totalHouseSize, et_linkman,
            et_linkPhone, et_verificationCode, et_rentHouseOtherRequest;
    //租房价格，房屋面积，整套房屋面积，联系人，联系电话，验证码，特殊要求
    private HorizontalScrollView hsv_haveHouseImage; //房屋图片
    private LinearLayout ll_houseImage, ll_user, ll_agency; //房屋图片选择, 个人，中介
    /**
     * errorMessage keeps the text of the last failed check. An empty outFlag means a new listing;
     * a non-empty one means an edit and is sent back as out_flag. position is returned to the
     * caller after an edit or delete. areaId is set by loadDetail or fillAreaId, and recruitType
     * "0" counts as no identity chosen.
     */
    private String errorMessage = "" /*错误提示信息*/, mapAddress, court, address, outFlag = "", position = "", areaId = "",
            contractType, recruitType = "0" /*个人经济人*/;
    private ScrollView scrollView; //页面主体滚动布局
    private AutoLineFeedWidget otherRequest;
    /**
     * The position in this array defines the facility code: the button at index i is sent and
     * stored as code i + 1.
     */
    private int[] facilityIds = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11, R.id.btn12};
    //支持配套的按钮数组ID
    private Button[] facilityButtons = new Button[facilityIds.length]; //按钮数组
    /**
     * Keyed by button index with the 1-based code as value, for example index 4 maps to "5". Its
     * size is compared with facilityIds.length to decide the select-all icon.
     */
    private SparseArray<String> selectedFacilities = new SparseArray<String>(); //选择的配套
    /**
     * Reset to 60 by a successful code request and decremented by each timer tick only while
     * counting is true.
     */
    private int countdownSeconds = 60;                      //倒计时初始值
    /**
     * counting gates the timer ticks and is set by a successful code request. allSelected is
     * flipped only by the select-all button, not by single facility taps.
     */
    private boolean counting = false, allSelected = false;  //计数是否开始（避免多次点击），全选是否完成
    private Timer timer = null;                             //计时器（递减数字用）
    /**
     * imageArray holds one JSON object per uploaded image, each with a "url" field used for
     * preview and deletion. typeOptions and otherOptions are filled from fixed literals in
     * initData.
     */
    private JSONArray imageArray = null, typeOptions = null, otherOptions = null;
    //选择的图片(返回的图片地址信息)，性别要求，其他要求
    private ArrayList<String> imageList = new ArrayList<>();//图片数组
    /**
     * Holds the intent parameters at first, which loadDetail sends as-is. submitRelease then
     * clears it and reuses it for the publish request.
     */
    private HashMap<String, String> params = new HashMap<>();//提交的参数
    /**
     * Maps an "other requirement" option code to its name. Only the keys are sent, joined by
     * commas.
     */
    private Map<String, String> otherRequirements = new HashMap<>();//其他要求
    /**
     * Code of the selected single-choice type option, or empty when none is selected. New listings
     * start at "1" and edits take the server's "sex" field.
     */
    private String sex = "";
    /**
     * Comma-separated business-circle names returned by the estate search. fillAreaId uses it to
     * narrow the area id to a sub-area.
     */
    private String businessCircle = "";

    /**
     * 初始化用户信息
     */
    private void refreshRecruitType() {
        // Reads the stored identity. In edit mode loadDetail first overwrites it with the server's
        // recruit_type, so the screen reflects the listing.
        recruitType = UserPreferences.getPersonalOrIntermediary();
        // Only the exact string "1" allows the user to switch identity. Any other stored value
        // locks the user to the stored one.
        boolean canUpdateAgent = UserPreferences.getCanUpdateAgent().equals("1");
        // When the user is locked to identity "2", the personal option is hidden so it cannot be
        // picked. The agency block below mirrors this for identity "1".
        if ("2".equals(recruitType) && !canUpdateAgent) {
            ll_user.setVisibility(View.GONE);
        } else {
            ll_user.setVisibility(View.VISIBLE);
        }
        if ("1".equals(recruitType) && !canUpdateAgent) {
            ll_agency.setVisibility(View.GONE);
        } else {
            ll_agency.setVisibility(View.VISIBLE);
        }
        // The check icons follow recruitType. Any value other than "1" or "2", such as the initial
        // "0", leaves both options shown as unselected.
        tv_selectUser.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                "1".equals(recruitType) ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0);
        tv_selectAgency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                "2".equals(recruitType) ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0);
    }

    /**
     * 设置签约方式
     *
     * @param type
     */
    private void setContractType(String type) {
        // Marks exactly one of the three signing options for "1", "2" or "3". Any other value,
        // including an empty server field, leaves all three unselected, and an empty contractType
        // is then rejected by submitRelease.
        contractType = type;
        tv_signWithLandlord.setCompoundDrawablesRelativeWithIntrinsicBounds(
                "1".equals(type) ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
        tv_signWithSecondLandlord.setCompoundDrawablesRelativeWithIntrinsicBounds(
                "2".equals(type) ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
        tv_signWithAgency.setCompoundDrawablesRelativeWithIntrinsicBounds(
                "3".equals(type) ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
    }

    /**
     * Opens a wheel popup with one to three linked columns. Defaults are 1-based position strings
     * taken from view tags and are converted to 0-based indexes, so a tag of "2" preselects the
     * second entry. Defaults must be numeric for Integer.valueOf to parse them.
     */
    private void showPicker(final int levelCount, final String title, String[] firstLevel, String[] secondLevel, String[] thirdLevel,
                            String firstDefault, String secondDefault, String thirdDefault, final TextView firstView, final TextView secondView, final TextView thirdView) {
        final ArrayList<String> firstList = new ArrayList<String>(Arrays.asList(firstLevel));
        ArrayList<String> secondList = null; //第二选项
        if (levelCount >= 2) //联动第二级
            secondList = new ArrayList<String>(Arrays.asList(secondLevel));

        final ArrayList<String> thirdList = levelCount == 3 ? new ArrayList<String>(Arrays.asList(thirdLevel)) : null;

        // An empty tag means nothing has been picked yet, so each wheel falls back to its first
        // entry.
        if (TextUtils.isEmpty(firstDefault))
            firstDefault = "1";

        if (TextUtils.isEmpty(secondDefault))
            secondDefault = "1";

        if (TextUtils.isEmpty(thirdDefault))
            thirdDefault = "1";

        OptionsPopup popWindow = new OptionsPopup(this, title);
        popWindow.wheelGroup.setThreeLists(firstList, secondList, thirdList,
                Integer.valueOf(firstDefault) - 1,
                Integer.valueOf(secondDefault) - 1,
                Integer.valueOf(thirdDefault) - 1);
        popWindow.showAtLocation(firstView, Gravity.BOTTOM, 0, 0);
        // Copied into a final local so the anonymous submit listener can capture it, because
        // secondList is assigned conditionally above.
        final ArrayList<String> finalSecondList = secondList;
        popWindow.setSubmitListener(new OptionsPopup.OnSubmitListener() {
            @Override
            public void onSubmit(int option1, int option2, int option3) {
                // The text shows the chosen entry, and the tag stores its 1-based position so the
                // next opening of the picker starts on the same choice.
                firstView.setText(firstList.get(option1));
                firstView.setTag(String.valueOf(option1 + 1));

                if (levelCount >= 2) {
                    secondView.setText(finalSecondList.get(option2));
                    secondView.setTag(String.valueOf(option2 + 1));
                }

                if (levelCount == 3) {
                    thirdView.setText(thirdList.get(option3));
                    thirdView.setTag(String.valueOf(option3 + 1));
                }

                // Only the three-column room picker reaches this branch. The unit character is
                // stripped and the first character kept, so "3室" becomes "3" and "0厅" becomes "0".
                // Every entry has a single digit, and the submitted house_type_* values are read
                // from this text.
                if (levelCount == 3) {
                    String roomText = firstView.getText().toString(),
                            hallText = secondView.getText().toString(),
                            bathText = thirdView.getText().toString();
                    if (roomText.contains("室")) {
                        firstView.setText(roomText.substring(0, 1));
                    }
                    if (hallText.contains("厅")) {
                        secondView.setText(hallText.substring(0, 1));
                    }
                    if (bathText.contains("卫")) {
                        thirdView.setText(bathText.substring(0, 1));
                    }
                }
            }
        });
    }

    /**
     * 删除
     */
    private void deleteHouse() {
        // Blocks repeated taps while the request is in flight. Both failure paths re-enable the
        // button.
        btn_deleteHouseInfo.setClickable(false);
        showLoadingDialog("删除中");
        // The listing id travels in the action string itself, so no parameter map is passed.
        NetWorkRequest.request(this,"delete_rent&out_flag=" + outFlag,
                null, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject resultObject = new JSONObject(json);
                    if (resultObject.getBoolean("success")) {
                        JSONObject dataObject = resultObject.optJSONObject("data");
                        // The response's data object must contain "rend_data", which saveRentData
                        // reads to refresh the stored counters after the delete.
                        saveRentData(dataObject);
                        dismissLoadingDialog();
                        ToastUtil.showToast("删除成功");
                        Intent intent = new Intent();
                        // The list position handed in through the intent goes back to the caller
                        // together with RESULT_OK.
                        intent.putExtra("position", position);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        btn_deleteHouseInfo.setClickable(true);
                        ToastUtil.showToast(resultObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("删除失败");
                    btn_deleteHouseInfo.setClickable(true);
                    e.getLocalizedMessage();
                } finally {
                    // Runs after every outcome, including success, where the dialog was already
                    // dismissed just before finish.
                    dismissLoadingDialog();
                }
            }
        });

    }

    /**
     * 根据地址和商圈匹配区域ID
     */
    private void fillAreaId() {
        // A new listing starts from the city code and keeps it when no business circle was picked
        // from the search page. An edit keeps the area_id loaded by loadDetail unless an estate
        // picked again brings a business circle.
        if (TextUtils.isEmpty(outFlag) || !TextUtils.isEmpty(businessCircle)) areaId = UserPreferences.getHistoryLocationCityCode();
        // Without a business circle there is nothing to narrow down, so the area chosen by the
        // first step stands.
        if (TextUtils.isEmpty(businessCircle)) {
            return;
        }
        // The city-code prefix picks the area table: "15" uses zufang_chengdu_area, and "03" or
        // any other prefix uses zufang_chongqing_area.
        String resName = "zufang_chongqing_area";
        if (UserPreferences.getHistoryLocationCityCode().startsWith("03")) {
            resName = "zufang_chongqing_area";
        } else if (UserPreferences.getHistoryLocationCityCode().startsWith("15")) {
            resName = "zufang_chengdu_area";
        }
        String[] bussinessCircles = businessCircle.split(",");
        try {
            // The raw resource is looked up by name at runtime. If it cannot be opened or parsed,
            // the catch below leaves areaId as set by the first step.
            InputStream is = getResources().openRawResource(getResources().getIdentifier(resName, "raw", getPackageName()));
            String jsonStr = FileUtils.readTextStream(is);
            JSONObject areaTable = new JSONObject(jsonStr);
            JSONArray areas = areaTable.optJSONArray("data");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject areaObj = areas.optJSONObject(i);
                // A district matches when the estate address contains its name, and its code
                // becomes the area id.
                if (!TextUtils.isEmpty(address) && address.contains(areaObj.optString("name"))) {
                    areaId = areaObj.optString("code");
                    if (bussinessCircles.length == 0) {
                        return;
                    }
                    // For districts with children, the first child whose name appears in any
                    // business circle wins and ends the search. For example, an address holding
                    // district D and circles "A,B" with a child named "B" yields that child's
                    // code. If no child matches, later districts are still checked and can
                    // overwrite the code.
                    if ("1".equals(areaObj.optString("is_child"))) {
                        JSONArray childrenArr = areaObj.optJSONArray("children");
                        for (int j = 0; j < childrenArr.length(); j++) {
                            JSONObject branchAreaObj = childrenArr.optJSONObject(j);
                            for (String bussinessCircle : bussinessCircles) {
                                if (bussinessCircle.contains(branchAreaObj.optString("name"))) {
                                    areaId = branchAreaObj.optString("code");
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 显示图片
     */
    private void refreshImages() {
        // Rebuilds the whole strip from imageArray. Callers change imageArray first and then call
        // this method, so the views always follow that array.
        try {
            if (imageArray != null && imageArray.length() > 0) {
                ll_houseImage.removeAllViews();
                hsv_haveHouseImage.setVisibility(View.VISIBLE);
                rl_addHouseImage.setVisibility(View.GONE);
                imageList.clear();
                // The add placeholder is kept only while there are fewer than 6 images. Adding the
                // sixth image removes the tile, which caps the count there.
                if (imageArray.length() < 6) {
                    imageList.add("{key:+}");
                }
                for (int index = 0; index < imageArray.length(); index++) {
                    imageList.add(imageArray.getString(index));
                }
                for (int index = 0; index < imageList.size(); index++) {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.blue_resume_life_image_item, null);
                    ImageView iv_image = (ImageView) layout.findViewById(R.id.image1), iv_delete = (ImageView) layout.findViewById(R.id.imageDet1);
                    JSONObject imgObject = new JSONObject(imageList.get(index));
                    String url = imgObject.optString("url");
                    // The placeholder tags both views with -1 so a tap opens the editor. Real
                    // images tag the image with its index and the delete icon with its url.
                    if (imageList.get(index).equals("{key:+}")) {
                        iv_delete.setVisibility(View.GONE);
                        iv_image.setImageResource(R.mipmap.shangchuanzhaopian);
                        iv_delete.setTag(-1);
                        iv_image.setTag(-1);
                    } else {
                        ImageLoader.getInstance().loadImage(FaBuFangYuanActivity.this,url,iv_image,R.mipmap.morenzhaopian);
                        iv_delete.setTag(url);
                        iv_image.setTag(index);
                    }
                    iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast depends on the image view tags being the Integer values set
                            // above.
                            if ((Integer) v.getTag() == -1) {
                                PictureEditorHelper.openPictureEditor(FaBuFangYuanActivity.this,
                                        (result, json) -> {
                                            if (result) {
                                                try {
                                                    JSONObject imgObj = new JSONObject(json);
                                                    if (imageArray == null) {
                                                        imageArray = new JSONArray();
                                                    }
                                                    imageArray.put(imgObj);
                                                    refreshImages();
                                                } catch (Exception ex) {
                                                    Logger.logError(ex);
                                                }
                                            }
                                        });
                            } else {
                                if (imageList.get(0).equals("{key:+}")) {
                                    ArrayList<String> imgs = new ArrayList<>();
                                    imgs.clear();
                                    imgs.addAll(imageList);
                                    imgs.remove(0);
                                }
                                // Previews only the image of this row, using the url captured when
                                // the row was built.
                                LookAtTheBigPictureActivity.startSingle(FaBuFangYuanActivity.this, url,"");
                            }
                        }
                    });
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The tag is the image url. The placeholder's delete icon is
                                // hidden, so its -1 tag is not reached from here.
                                String key = v.getTag().toString();
                                if (!TextUtils.isEmpty(key) && imageArray != null && imageArray.length() > 0) {
                                    // Copies every image except those whose url equals the key, so
                                    // duplicates of the same url are all removed together.
                                    JSONArray newArr = new JSONArray();
                                    for (int index1 = 0; index1 < imageArray.length(); index1++) {
                                        JSONObject imgObject = imageArray.getJSONObject(index1);
                                        if (!imgObject.getString("url").equals(key)) {
                                            newArr.put(imgObject);
                                        }
                                    }
                                    // When the last image is removed, the array becomes empty and
                                    // the rebuild takes the else branch, which shows the add
                                    // layout again.
                                    imageArray = newArr;
                                    refreshImages();
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                    });
                    ll_houseImage.addView(layout);
                }
            } else {
                // A null or empty imageArray, for example a new listing or an edit whose imgs
                // field is absent, shows only the add layout.
                rl_addHouseImage.setVisibility(View.VISIBLE);
                hsv_haveHouseImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 户型选择
     */
    private void showRoomPicker() {
        // Entries carry their unit characters for display. showPicker strips them after a pick,
        // and value n of each list sits at a fixed index.
        String[] roomArr = new String[]{"1室", "2室", "3室", "4室"};
        String[] hallArr = new String[]{"0厅", "1厅", "2厅"};
        String[] bathArr = new String[]{"1卫", "2卫"};

        // The current tags are passed as defaults so the popup reopens on the last choice. It is
        // opened from any of the three room views.
        showPicker(3, "户型", roomArr, hallArr, bathArr,
                CommonUtils.getViewTag(tv_rentRoom), CommonUtils.getViewTag(tv_rentLivingRoom),
                CommonUtils.getViewTag(tv_rentToilet), tv_rentRoom, tv_rentLivingRoom, tv_rentToilet);
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        setTitleText("发布房源");
        setTitleBarRightVisible(false);
        try {
            // The literals use single quotes, which org.json accepts. These two arrays drive the
            // chips built in refreshOtherRequests.
            typeOptions = new JSONArray("[{'code':'1','name':'不限'},{'code':'2','name':'限女生'},{'code':'3','name':'限男生'}]");
            otherOptions = new JSONArray("[{'code':'1','name':'不带小孩'},{'code':'2','name':'不吸烟'},{'code':'3','name':'不养宠物'}]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-empty out_flag in the intent parameters switches the screen into edit mode.
        params = CommonUtils.getIntentParams(this);
        if (params != null && params.size() > 0) {
            outFlag = CommonUtils.getMapValue(params, "out_flag");
        }
        // New listing: the form is shown at once with defaults, including the first type option
        // and a pay type whose text and tag are set together so the picker and the request agree.
        if(TextUtils.isEmpty(outFlag)){
            sex = "1";
            showLoadingState(2);
            setTitleText("发布房源");
            initFacilities(null);
            refreshOtherRequests();
            tv_selectPayType.setText("押一付三");
            tv_selectPayType.setTag("3");
            et_linkPhone.setText(UserPreferences.getPhone());
            // Runs after the stored phone is filled in, because the check compares that phone with
            // the verified history.
            checkVerificationVisibility();
            CommonUtils.focusView(et_rentSizeTitle);
            refreshRecruitType();
        }else{
            // Edit mode keeps the loading state until loadDetail reports success or failure.
            showLoadingState(1);
            position = params.get("position");
            setTitleText("修改房源");
            loadDetail(); //修改
        }
        // Started in both modes. The timer stays idle until a code request succeeds and sets
        // counting.
        startCountdown();
        // Uses the counts saved by saveRentData, so it shows nothing before any publish or delete
        // response has been stored.
        showPublishedCount();
    }

    /**
     * 初始化房屋设施
     *
     * @param facilityArray
     */
    private void initFacilities(JSONArray facilityArray) {
        // Binds the 12 buttons. The plain tag holds "0" or "1" for the selected state, and the
        // keyed tag holds the button index used as the map key.
        for (int index = 0; index < facilityIds.length; index++) {
            facilityButtons[index] = (Button) findViewById(facilityIds[index]);
            facilityButtons[index].setTag("0");
            facilityButtons[index].setTag(R.id.fabufangyuan_peitaoid, index);

            facilityButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the index stored under the keyed tag, which is set for every button in
                    // this loop.
                    int facilityId = (Integer) v.getTag(R.id.fabufangyuan_peitaoid);
                    if (v.getTag().toString().equals("1")) {
                        v.setTag("0");
                        v.setBackground(getResources()
                                .getDrawable(R.drawable.zufang_peitao_checkbox_default_style));
                        ((Button) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_222222));
                        selectedFacilities.remove(facilityId);
                    } else {
                        v.setTag("1");
                        v.setBackground(getResources()
                                .getDrawable(R.drawable.zufang_peitao_checkbox_style));
                        ((Button) v).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_ffffff));
                        selectedFacilities.put(facilityId, String.valueOf(facilityId + 1));
                    }
                    // The select-all icon shows the checked image only when every button is
                    // selected. The allSelected flag is not changed here.
                    if (selectedFacilities.size() == facilityIds.length) {
                        tv_ancillaryFacilitySelectAll.setCompoundDrawablesWithIntrinsicBounds
                                (getResources().getDrawable(R.mipmap.dianjixiaoguo), null, null, null);
                    } else {
                        tv_ancillaryFacilitySelectAll.setCompoundDrawablesWithIntrinsicBounds
                                (getResources().getDrawable(R.mipmap.jubaomorenyuan), null, null, null);
                    }
                }
            });
        }
        if (facilityArray != null && facilityArray.length() > 0) { //修改
            for (int index = 0; index < facilityArray.length(); index++) {
                try {
                    // Server codes are 1-based, so "5" selects the button at index 4. Codes must
                    // lie between 1 and 12 to address a button.
                    int facilityId = Integer.valueOf(facilityArray.getJSONObject(index).optString("support_facility")) - 1;
                    facilityButtons[facilityId].setTag("1");
                    facilityButtons[facilityId].setBackground(getResources()
                            .getDrawable(R.drawable.zufang_peitao_checkbox_style));
                    facilityButtons[facilityId].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_ffffff));
                    selectedFacilities.put(facilityId, String.valueOf(facilityId + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Recomputed after each restored facility, so the icon ends up reflecting the full
                // restored set.
                if (selectedFacilities.size() == facilityIds.length) {
                    tv_ancillaryFacilitySelectAll.setCompoundDrawablesWithIntrinsicBounds
                            (getResources().getDrawable(R.mipmap.dianjixiaoguo), null, null, null);
                } else {
                    tv_ancillaryFacilitySelectAll.setCompoundDrawablesWithIntrinsicBounds
                            (getResources().getDrawable(R.mipmap.jubaomorenyuan), null, null, null);
                }
            }
        }
    }

    /**
     * 刷新其他要求选项
     */
    private void refreshOtherRequests() {
        // Both option arrays come from initData. If their parsing failed, no chips are drawn.
        if (typeOptions == null || otherOptions == null)
            return;

        // All chips are redrawn from sex and otherRequirements on each call. Every click handler
        // updates that state and then calls this method again.
        otherRequest.removeAllViews();
        for (int index = 0; index < typeOptions.length(); index++) {
            JSONObject option = typeOptions.optJSONObject(index);
            final String code = option.optString("code");
            final String name = option.optString("name");
            LayoutInflater inflater = LayoutInflater.from(this);
            View subView = inflater.inflate(R.layout.common_dialog_rectangle_item, null);
            View iv_delete = subView.findViewById(R.id.iv_delete);
            iv_delete.setVisibility(View.GONE);
            final TextView textView = (TextView) subView.findViewById(R.id.textView);
            textView.setText(name);
            textView.setTag("0");
            // Type options behave as a single choice: only the chip whose code equals sex is
            // marked.
            if (code.equals(sex)) {
                textView.setSelected(true);
                textView.setTag("1");
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasCheck = "1".equals(CommonUtils.getViewTag(textView));
                    textView.setSelected(!hasCheck);
                    textView.setTag(hasCheck ? "0" : "1");
                    // Tapping the selected chip clears sex, and tapping another chip replaces it
                    // with that chip's code.
                    sex = hasCheck ? "" : code;
                    // Any tap on the code "1" chip empties the other requirements, whether it was
                    // selecting or deselecting that chip.
                    if ("1".equals(code)) {
                        otherRequirements.clear(); //不限，清空所有项
                    }
                    refreshOtherRequests();
                }
            });
            otherRequest.addView(subView);
        }

        for (int index = 0; index < otherOptions.length(); index++) {
            JSONObject option = otherOptions.optJSONObject(index);
            final String code = option.optString("code");
            final String name = option.optString("name");
            LayoutInflater inflater = LayoutInflater.from(this);
            View subView = inflater.inflate(R.layout.common_dialog_rectangle_item, null);
            View iv_delete = subView.findViewById(R.id.iv_delete);
            iv_delete.setVisibility(View.GONE);
            final TextView textView = (TextView) subView.findViewById(R.id.textView);
            textView.setText(name);
            textView.setTag("0");
            // A chip is marked when its code is a key of the map, so selection survives each
            // redraw.
            for (String key : otherRequirements.keySet()) {
                if (code.equals(key)) {
                    textView.setSelected(true);
                    textView.setTag("1");
                }
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasCheck = "1".equals(CommonUtils.getViewTag(textView));
                    textView.setSelected(!hasCheck);
                    textView.setTag(hasCheck ? "0" : "1");
                    if (hasCheck) {
                        otherRequirements.remove(code);
                    } else {
                        otherRequirements.put(code, name);
                        // Choosing an extra requirement drops type "1", so "1" and extra
                        // requirements are not selected together. For example, with sex "1",
                        // picking code "2" adds it and clears sex.
                        if ("1".equals(sex)) {
                            sex = "";
                        }
                    }
                    refreshOtherRequests();
                }
            });
            otherRequest.addView(subView);
        }
    }

    /**
     * 初始化页面视图
     */
    private void initViews() {
        // The base class's title bar and loading views are set up before any field lookup.
        // initData then relies on every field found here.
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        tv_rentStyle = (TextView) findViewSafely(R.id.tv_rentStyle);
        tv_releaseHouseNumber = (TextView) findViewSafely(R.id.tv_releaseHouseNumber);

        tv_textNumber = (TextView) findViewSafely(R.id.tv_textNumber);
        tv_selectPayType = (TextView) findViewSafely(R.id.tv_selectPayType);

        et_rentPrice = (EditText) findViewSafely(R.id.et_rentPrice);
        et_rentSizeTitle = (EditText) findViewSafely(R.id.et_rentSizeTitle);

        et_totalHouseSize = (EditText) findViewSafely(R.id.et_totalHouseSize);
        et_linkman = (EditText) findViewSafely(R.id.et_linkman);
        et_linkPhone = (EditText) findViewSafely(R.id.et_linkPhone);
        et_verificationCode = (EditText) findViewSafely(R.id.et_verificationCode);
        et_rentHouseOtherRequest = (EditText) findViewSafely(R.id.et_rentHouseOtherRequest);

        rl_verificationCode = (RelativeLayout) findViewSafely(R.id.rl_verificationCode);
        rl_addHouseImage = (RelativeLayout) findViewSafely(R.id.rl_addHouseImage);
        hsv_haveHouseImage = (HorizontalScrollView) findViewSafely(R.id.hsv_haveHouseImage);
        ll_houseImage = (LinearLayout) findViewSafely(R.id.ll_houseImage);

        ll_user = (LinearLayout) findViewSafely(R.id.ll_user);
        ll_agency = (LinearLayout) findViewSafely(R.id.ll_agency);
        scrollView = (ScrollView) findViewSafely(R.id.scrollview);
        otherRequest = (AutoLineFeedWidget) findViewSafely(R.id.al_otherRequest);

        // Views whose ids the onClick switch handles are looked up through findClickableView.
        tv_rentRoom = (TextView) findClickableView(R.id.tv_rentRoom, true);
        tv_selectUser = (TextView) findClickableView(R.id.tv_selectUser, true);
        tv_selectAgency = (TextView) findClickableView(R.id.tv_selectAgency, true);

        tv_rentLivingRoom = (TextView) findClickableView(R.id.tv_rentLivingRoom, true);
        tv_rentToilet = (TextView) findClickableView(R.id.tv_rentToilet, true);

        tv_buildingTotalFloor = (TextView) findClickableView(R.id.tv_buildingTotalFloor, true);
        tv_estate = (TextView) findClickableView(R.id.tv_estate, true);
        tv_rentFloor = (TextView) findClickableView(R.id.tv_rentFloor, true);
        tv_getVerificationCode = (TextView) findClickableView(R.id.tv_getVerificationCode, true);
        tv_ancillaryFacilitySelectAll = (TextView) findClickableView(R.id.tv_ancillaryFacilitySelectAll, true);
        tv_signWithLandlord = (TextView) findClickableView(R.id.tv_signWithLandlord, true);
        tv_signWithSecondLandlord = (TextView) findClickableView(R.id.tv_signWithSecondLandlord, true);
        tv_signWithAgency = (TextView) findClickableView(R.id.tv_signWithAgency, true);
        btn_releaseHouse = (Button) findClickableView(R.id.btn_releaseHouse, true);
        btn_deleteHouseInfo = (Button) findClickableView(R.id.btn_deleteHouseInfo, true);
        findClickableView(R.id.tv_clear, true);

        findClickableView(R.id.rl_rentStyle, true); //出租方式
        findClickableView(R.id.rl_selectPayStyle, true);   //选择付款方式
        findClickableView(R.id.iv_uploadImage, true);

        findViewSafely(R.id.view_lianxi_line).setVisibility(View.GONE);
        // Type 1 keeps the character counter in step, and type 2 re-checks whether a verification
        // code is needed each time the phone changes.
        et_rentHouseOtherRequest.addTextChangedListener(new InputWatcher(1));
        et_linkPhone.addTextChangedListener(new InputWatcher(2));
        // The root layout takes focus so no input field grabs it, and the keyboard stays closed
        // when the screen opens.
        LinearLayout ll_rootView = (LinearLayout) findViewSafely(R.id.ll_rootView);
        ll_rootView.setFocusable(true);
        ll_rootView.setFocusableInTouchMode(true);
        ll_rootView.requestFocus();
        otherRequest.setSpacing(10, 10);
    }

    /**
     * 设置默认验证码选项的显示与隐藏
     */
    private void checkVerificationVisibility() {
        try {
            boolean checkPhone = false;
            // The history is the JSON array string stored by saveRentData from the server's
            // mobile_phones.
            String historyPhones = UserPreferences.getZufangPhone();
            if (!TextUtils.isEmpty(historyPhones)) {
                JSONArray phoneArray = new JSONArray(historyPhones);
                for (int index = 0; index < phoneArray.length(); index++) {
                    if (et_linkPhone.getText().toString()
                            .equals(phoneArray.getString(index))) {
                        checkPhone = true;
                        break;
                    }
                }
            }
            // The code row is shown only when the phone is not in the history and the stored
            // identity is not "1". For example, identity "2" with a new number shows it.
            if (!checkPhone && !"1".equals(UserPreferences.getPersonalOrIntermediary())) { //不是已验证手机
                rl_verificationCode.setVisibility(View.VISIBLE);
                tv_getVerificationCode.setVisibility(View.VISIBLE);
            } else {
                rl_verificationCode.setVisibility(View.GONE);
                tv_getVerificationCode.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A history string that does not parse lands here and leaves the current visibility
            // unchanged.
            e.getLocalizedMessage();
        }
    }

    /**
     * 图片
     *
     * @param hasImage
     * @param result
     */
    private void addImageResult(boolean hasImage, String result) {
        // Cancelled or failed edits return without touching the strip.
        if (!hasImage) {
            return;
        }
        try {
            // The editor returns the image as a JSON object string, which is appended to
            // imageArray before the strip is rebuilt.
            JSONObject imgObj = new JSONObject(result);
            if (imageArray == null) {
                imageArray = new JSONArray();
            }
            imageArray.put(imgObj);
            refreshImages();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * 加载详情
     */
    private void loadDetail(){
        // params still holds the intent parameters here, including out_flag, so the request asks
        // for that listing.
        NetWorkRequest.request(this,"get_rentout_desc",
                params, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject resultObject = new JSONObject(json);
                    if (resultObject.getBoolean("success")) {
                        JSONObject dataObject = resultObject.optJSONObject("data");
                        String price = dataObject.optString("fee");

                        // Both values are stored before refreshRecruitType reads them back, so the
                        // identity options follow the listing being edited.
                        UserPreferences.setPersonalOrIntermediary(dataObject.optString("recruit_type"));
                        UserPreferences.setCanUpdateAgent(dataObject.optString("can_update_agent"));
                        refreshRecruitType();

                        et_rentPrice.setText(price);
                        tv_rentStyle.setTag(dataObject.optString("rentout_type")); //出租方式
                        tv_rentStyle.setText(dataObject.optString("rentout_type_name")); //出租方式
                        et_rentSizeTitle.setText(dataObject.optString("rentout_acreage")); //出租面积
                        tv_selectPayType.setText(dataObject.optString("pay_type_info")); //付款
                        // The pay tag is set only when the server supplies display text, which
                        // keeps the text and the submitted code in step.
                        if (!TextUtils.isEmpty(tv_selectPayType.getText())) {
                            tv_selectPayType.setTag(dataObject.optString("pay_type"));
                        }
                        // Requirement codes and names are rebuilt from the server's array so
                        // refreshOtherRequests can mark the chips.
                        JSONArray requestArr = dataObject.optJSONArray("other_require_json");//其他要求
                        otherRequirements.clear();
                        if (requestArr.length() > 0) {
                            for (int index = 0; index < requestArr.length(); index++) {
                                JSONObject requirement = requestArr.optJSONObject(index);
                                otherRequirements.put(requirement.optString("code"), requirement.optString("name"));
                            }
                        }
                        sex = dataObject.optString("sex"); //性别限制

                        String room = dataObject.optString("house_type_room");//户型（室）
                        String hall = dataObject.optString("house_type_hall");//户型（厅）
                        String toilet = dataObject.optString("house_type_toliet");//户型（卫）
                        if (!TextUtils.isEmpty(room)) {
                            tv_rentRoom.setText(room);
                            // Room values start at "1室", so value n sits at position n and the tag
                            // equals the value.
                            tv_rentRoom.setTag(room);
                        }
                        if (!TextUtils.isEmpty(hall)) {
                            tv_rentLivingRoom.setText(hall);
                            // The hall list starts at "0厅", so value n sits at position n + 1. For
                            // example, hall "0" gets tag "1", which the picker maps back to index
                            // 0.
                            tv_rentLivingRoom.setTag(String.valueOf(Integer.valueOf(hall) + 1));
                        }
                        if (!TextUtils.isEmpty(toilet)) {
                            tv_rentToilet.setText(toilet);
                            // Bathroom values start at "1卫", so the 1-based tag equals the value.
                            tv_rentToilet.setTag(toilet);
                        }
                        setContractType(dataObject.optString("contract_type"));//签约方式
                        et_totalHouseSize.setText(dataObject.optString("acreage")); //房源面积
                        String floor = dataObject.optString("cur_floor");//楼层
                        String totalFloor = dataObject.optString("total_floor"); //楼栋楼层
                        if (!TextUtils.isEmpty(floor)) {
                            tv_rentFloor.setText(floor);
                            tv_rentFloor.setTag(floor);
                        }
                        if (!TextUtils.isEmpty(totalFloor)) {
                            tv_buildingTotalFloor.setText(totalFloor);
                            tv_buildingTotalFloor.setTag(totalFloor);
                        }

                        et_rentHouseOtherRequest.setText(dataObject.optString("content")); //特殊要求
                        // Setting the text above fires the type 1 watcher, which posts the length
                        // through the handler. The posted count is applied after this line and
                        // replaces the content shown here when the text is at most 200 characters.
                        tv_textNumber.setText(dataObject.optString("content")); //字数统计

                        court = dataObject.optString("court");
                        mapAddress = dataObject.optString("map_address");
                        address = dataObject.optString("address");
                        // Shown as "address-court", or the court alone when there is no address.
                        tv_estate.setText((TextUtils.isEmpty(address) ? "" : address + "-") + court); //小区名称
                        // The stored area id stands unless the user picks the estate again and the
                        // search returns a business circle.
                        areaId = dataObject.optString("area_id");

                        et_linkman.setText(dataObject.optString("link_man")); //联系人
                        // Setting the phone fires the type 2 watcher, which decides whether the
                        // verification row is shown for this number.
                        et_linkPhone.setText(dataObject.optString("link_mobile")); //电话

                        // Facilities, images and requirement chips are restored after sex and
                        // otherRequirements have been set, so the redraw marks the saved choices.
                        initFacilities(dataObject.optJSONArray("support_facility_json"));
                        imageArray = dataObject.optJSONArray("imgs");
                        refreshImages();
                        refreshOtherRequests();
                        // When is_audit equals "9", the publish count is hidden and the delete
                        // button is shown.
                        if (dataObject.optString("is_audit").equals("9")) {
                            tv_releaseHouseNumber.setVisibility(View.GONE);
                            btn_deleteHouseInfo.setVisibility(View.VISIBLE);
                        }
                        showLoadingState(2);
                    } else {
                        // State 3 hides the form through the setLoadingState override and shows
                        // the server message.
                        setLoadingState(3,resultObject.optString("msg"));
                    }
                } catch (Exception e) {
                    setLoadingState(3,"对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 楼层
     */
    private void showFloorPicker() {
        // The same list feeds both wheels. Value n sits at position n, so tags equal the floor
        // numbers.
        String[] floors = new String[]{
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17",
                "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                "28", "29", "30", "31", "32",
                "33", "34", "35", "36", "37", "38", "39", "40",
        };
        // With two levels, the third default "1" and the null third view are not used.
        showPicker(2, "楼层", floors, floors, null, CommonUtils.getViewTag(tv_rentFloor),
                CommonUtils.getViewTag(tv_buildingTotalFloor), "1", tv_rentFloor, tv_buildingTotalFloor, null);
    }


    /**
     * 获取配套设施的ID
     *
     * @return
     */
    private String getFacilityIds() {
        // Codes are added in button order, each followed by a comma. For example, buttons 0 and 2
        // selected give "1,3,".
        String facilityCodes = "";
        if (selectedFacilities != null) {
            for (int index = 0; index < facilityIds.length; index++) {
                if (selectedFacilities.get(index) != null) {
                    facilityCodes += selectedFacilities.get(index) + ",";
                }
            }
        }
        return facilityCodes;
    }

    /**
     * 提交数据
     */
    private void submitRelease() {
        // Checks run in a fixed order, and the first failure shows a dialog and returns before any
        // request. startsWith("0") rejects both "0" and inputs with a leading zero such as "05".
        if (TextUtils.isEmpty(et_rentPrice.getText().toString())) {
            errorMessage = "请输入出租价格";
            showMessageDialog("请输入出租价格");
            return;
        } else if (et_rentPrice.getText().toString().startsWith("0")) {
            errorMessage = "出租价格不能为0元/月";
            showMessageDialog("出租价格不能为0元/月");
            return;
        } else if (TextUtils.isEmpty(tv_rentStyle.getText().toString())) {
            errorMessage = "请选择出租方式";
            showMessageDialog("请选择出租方式");
            return;
        } else if (TextUtils.isEmpty(et_rentSizeTitle.getText().toString())) {
            errorMessage = "请填写出租面积";
            showMessageDialog("请填写出租面积");
            return;
        } else if (et_rentSizeTitle.getText().toString().startsWith("0")) {
            errorMessage = "出租面积不能为0平方米";
            showMessageDialog("出租面积不能为0平方米");
            return;
        } else if (TextUtils.isEmpty(tv_estate.getText().toString())) {
            errorMessage = "请选择小区名称";
            showMessageDialog("请选择小区名称");
            return;
        } else if (TextUtils.isEmpty(tv_rentRoom.getText().toString())) {
            errorMessage = "请选择户型";
            showMessageDialog("请选择户型");
            return;
        } else if (TextUtils.isEmpty(et_totalHouseSize.getText().toString())) {
            errorMessage = "请输入整套房子面积";
            showMessageDialog("请输入整套房子面积");
            return;
        } else {
            // Both areas are parsed as int here, so these inputs must contain only digits.
            int rentSize = Integer.valueOf(et_rentSizeTitle.getText().toString()),
                    houseSize = Integer.valueOf(et_totalHouseSize.getText().toString());
            if (et_totalHouseSize.getText().toString().startsWith("0")) {
                errorMessage = "整套房子面积不能为0平方米";
                showMessageDialog("整套房子面积不能为0平方米");
                return;
            }
            // The whole-house area must be at least the rented area. For example, rent 20 and
            // total 80 passes, and an equal area passes too.
            if (houseSize - rentSize < 0) {
                errorMessage = "整套房屋面积不能小于出租面积";
                showMessageDialog("整套房屋面积不能小于出租面积");
                return;
            }
            if (TextUtils.isEmpty(tv_rentFloor.getText().toString())) {
                errorMessage = "请选择楼层";
                showMessageDialog("请选择楼层");
                return;
            } else {
                // The total floor is parsed from its text. The floor picker fills both views
                // together.
                int totalFloor = Integer.valueOf(tv_buildingTotalFloor.getText().toString());
                // Only a floor above the total is rejected, so floor 5 of 5 passes.
                if (Integer.valueOf(tv_rentFloor.getText().toString()) > totalFloor) {
                    errorMessage = "总楼层必须大于房屋楼层";
                    showMessageDialog("总楼层必须大于房屋楼层");
                    return;
                }
            }
            if (selectedFacilities != null && selectedFacilities.size() <= 0) {
                errorMessage = "请选择配套设施";
                showMessageDialog("请选择配套设施");
                return;
            }
        }
        if (TextUtils.isEmpty(et_linkman.getText().toString())) {
            errorMessage = "请填写联系人";
            showMessageDialog("请填写联系人");
            return;
        }
        int linkmanLength = et_linkman.getText().toString().length();
        // The contact name must be 1 to 5 characters, counted as Java chars.
        if (linkmanLength < 1 || linkmanLength > 5) {
            errorMessage = "联系人请输入1-5字";
            showMessageDialog("联系人请输入1-5字");
            return;
        }
        if (TextUtils.isEmpty(et_linkPhone.getText().toString())) {
            errorMessage = "请填写电话号码";
            showMessageDialog("请填写电话号码");
            return;
        }
        // The initial "0" means no identity has been chosen yet, neither from storage nor by
        // tapping.
        if (TextUtils.isEmpty(recruitType) || "0".equals(recruitType)) {
            errorMessage = "请选择发布身份（个人/中介）";
            showMessageDialog("请选择发布身份（个人/中介）");
            return;
        }
        if (TextUtils.isEmpty(contractType)) {
            errorMessage = "请选择签订合同方";
            showMessageDialog("请选择签订合同方");
            return;
        }
        // A code is required only while the get-code button is visible, which follows the history
        // check or a server code of 2.
        if (tv_getVerificationCode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_verificationCode.getText().toString())) {
            errorMessage = "请填写验证码";
            showMessageDialog("请填写验证码");
            return;
        }

        // Requirement keys are joined with a trailing comma, in HashMap iteration order.
        StringBuilder otherRequirementBuilder = new StringBuilder();
        for (String key : otherRequirements.keySet()) {
            otherRequirementBuilder.append(key);
            otherRequirementBuilder.append(",");
        }

        // Cleared so the intent parameters are not resent. out_flag is put back explicitly below.
        if (params != null) params.clear();
        else params = new HashMap<String, String>();
        // Must run before area_id is put, because it may replace areaId from the city code or the
        // area tables.
        fillAreaId();
        params.put("rent_type", "2");
        params.put("out_flag", outFlag);
        params.put("fee", et_rentPrice.getText().toString());
        params.put("rentout_type", CommonUtils.getViewTag(tv_rentStyle));
        params.put("rentout_acreage", et_rentSizeTitle.getText().toString());
        params.put("pay_type", CommonUtils.getViewTag(tv_selectPayType));
        params.put("sex", sex);
        params.put("other_require", otherRequirementBuilder.toString());

        // Sent from the view text, which holds the digits left after showPicker strips the units
        // or the values set by loadDetail.
        params.put("house_type_room", tv_rentRoom.getText().toString());
        params.put("house_type_hall", tv_rentLivingRoom.getText().toString());
        params.put("house_type_toliet", tv_rentToilet.getText().toString());
        params.put("acreage", et_totalHouseSize.getText().toString());
        params.put("total_floor", tv_buildingTotalFloor.getText().toString());
        params.put("cur_floor", tv_rentFloor.getText().toString());

        params.put("content", et_rentHouseOtherRequest.getText().toString());
        params.put("court", court);

        params.put("area_id", areaId);
        params.put("link_man", et_linkman.getText().toString());
        params.put("link_mobile", et_linkPhone.getText().toString());
        // Tells the server whether this submit carries a verification code, based on the same
        // visibility used by the check above.
        params.put("link_mobile_is_vali", tv_getVerificationCode.getVisibility() == View.VISIBLE ? "1" : "0");
        params.put("vcode", et_verificationCode.getText().toString());

        params.put("support_facility", getFacilityIds());
        params.put("map_address", mapAddress);
        params.put("contract_type", contractType);
        params.put("address", address);
        params.put("recruit_type", recruitType);
        // Images are sent as one JSON array string, or as an empty string when none were added.
        params.put("images", imageArray == null ? "" : imageArray.toString());
        showLoadingDialog("发布中...");
        // Disabled until the response arrives. Every failure path re-enables it.
        btn_releaseHouse.setEnabled(false);
        NetWorkRequest.request(this,"pub_rent",
                params, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        Toast.makeText(FaBuFangYuanActivity.this, "发布成功，你可以在租房-我的发布中编辑或删除", Toast.LENGTH_LONG).show();

                        // The result object sits under data.put_data. The counters for the stored
                        // profile sit under data.rend_data.
                        JSONObject dataObject = jo.optJSONObject("data").optJSONObject("put_data");
                        // An edit with a returned object hands the position and updated listing
                        // back to the caller. Otherwise, the stored counters and phone history are
                        // refreshed.
                        if (!TextUtils.isEmpty(outFlag) && dataObject != null) {
                            UserPreferences.updateUserInfo(jo.optJSONObject("data").optJSONObject("rend_data"));
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            intent.putExtra("object", dataObject.toString());
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            saveRentData(jo.optJSONObject("data"));
                        }
                        finish();
                    } else {
                        btn_releaseHouse.setEnabled(true);
                        ToastUtil.showToast(jo.optString("msg"));
                        // A response code of 2 brings back the verification row. Any other failure
                        // hides it.
                        if(jo.optInt("code") == 2){
                            rl_verificationCode.setVisibility(View.VISIBLE);
                            tv_getVerificationCode.setVisibility(View.VISIBLE);
                        }else{
                            rl_verificationCode.setVisibility(View.GONE);
                            tv_getVerificationCode.setVisibility(View.GONE);
                        }
                    }

                    // After a parsed response in new-listing mode, ApiUrls.pageMax is reset to 0.
                    if (TextUtils.isEmpty(outFlag)) {
                        ApiUrls.pageMax = 0;
                    }
                } catch (Exception e) {
                    btn_releaseHouse.setEnabled(true);
                    ToastUtil.showToast("发布失败");
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 存储租房数据
     */
    private void saveRentData(JSONObject json) {
        // The object must contain "rend_data". Its agent_type becomes the stored identity for the
        // next visit.
        JSONObject rentObject = json.optJSONObject("rend_data");
        UserPreferences.setPersonalOrIntermediary(rentObject.optString("agent_type")); //经济人标识

        JSONArray mobileArray = rentObject.optJSONArray("mobile_phones"); //手机验证记录
        // An empty phone array keeps the previously stored history.
        if (mobileArray.length() > 0) { //保存历史手机
            UserPreferences.setZufangPhone(mobileArray.toString());
        }
        // Stored as "can_pub_num,house_out", for example "10,3", and read back by
        // showPublishedCount.
        UserPreferences.setReleaseCount(rentObject.optString("can_pub_num") + "," + rentObject.optString("house_out"));
        UserPreferences.updateUserInfo(rentObject);
    }

    private void showPublishedCount() {
        String releaseInfo = UserPreferences.getReleaseCount();
        if (!TextUtils.isEmpty(releaseInfo)) {
            // The first value minus the second is shown as already published, and the second as
            // still available. For example, "10,3" shows 7 and 3.
            String[] releaseArr = releaseInfo.split(",");
            tv_releaseHouseNumber.setText(CommonUtils.fromHtml("您已发布" +
                    "<font color=#ff5858>" + (Integer.valueOf(releaseArr[0]) - Integer.valueOf(releaseArr[1]))
                    + "</font>条,还可发布" +
                    "<font color=#ff5858>" + Integer.valueOf(releaseArr[1]) + "</font>条"));
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        exitConfirm();
    }

    public void exitConfirm() {
        // A visible form means loading has finished, so the user is asked before leaving. During
        // loading or after a failure, the screen closes directly.
        if (scrollView.getVisibility() == View.VISIBLE) {
            ConfirmDialog dialog = new ConfirmDialog(this, "您正在修改，是否直接退出");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                // Cancelling only closes the dialog and keeps the page open.
                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * 设置页面加载状态
     *
     * @param status
     */
    @Override
    public void setLoadingState(int status, String message) {
        super.setLoadingState(status, message);
        // The form is shown only for state 2. Every other state hides it behind the base class's
        // loading or failure views.
        scrollView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode() {
        String phone = et_linkPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            errorMessage = "请输入手机号码";
            showMessageDialog("请输入手机号码");
            return;
        }
        // Length is checked after trim, and the trimmed text is sent.
        if (!(phone.trim().length() == 11)) {
            errorMessage = "手机号码不正确";
            showMessageDialog("手机号码不正确");
            return;
        }
        showLoadingDialog("获取中...");
        // Disabled while the request runs. On success it stays disabled until the countdown
        // reaches zero.
        tv_getVerificationCode.setEnabled(false);
        NetWorkRequest.request(this, "sendphonevcode&mobile_phone=" + phone.trim(),
                null, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject resultObject = new JSONObject(json);
                    if (resultObject.getBoolean("success")) {
                        tv_getVerificationCode.setEnabled(false);
                        // The countdown restarts at 60, and the already running timer picks it up
                        // on its next tick.
                        countdownSeconds = 60;
                        counting = true;
                        ToastUtil.showToast("发送验证码成功！");
                    } else {
                        tv_getVerificationCode.setEnabled(true);
                    }
                } catch (JSONException e) {
                    tv_getVerificationCode.setEnabled(true);
                    e.printStackTrace();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used when opening PoiSearchActivity from the estate row.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                address = data.getStringExtra("area");
                mapAddress = data.getStringExtra("detailAddress");
                court = data.getStringExtra("name");
                tv_estate.setText(address + (TextUtils.isEmpty(address) ? "" : "-") + court);
                // Kept for fillAreaId, which applies it to areaId only when the form is submitted.
                businessCircle = data.getStringExtra("businessCircle");
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitConfirm();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.rl_rentStyle: //出租方式
                // The picker fills tv_rentStyle itself. Its tag becomes the rentout_type sent on
                // submit.
                OptionPickerHelper.getInstance().showPicker(FaBuFangYuanActivity.this, tv_rentStyle, "20", "");
                break;
            case R.id.tv_rentRoom:
            case R.id.tv_rentLivingRoom:
            case R.id.tv_rentToilet:
                showRoomPicker(); //户型
                break;
            case R.id.tv_estate: //小区
                CommonUtils.startActivityForResult(FaBuFangYuanActivity.this, PoiSearchActivity.class, 257);
                break;
            case R.id.tv_buildingTotalFloor:
            case R.id.tv_rentFloor:
                showFloorPicker();// 楼层
                break;

            case R.id.rl_selectPayStyle: //付款方式
                OptionPickerHelper.getInstance().showPicker(FaBuFangYuanActivity.this, tv_selectPayType, "21", "");
                break;
            case R.id.iv_uploadImage: //上传房源图片
                PictureEditorHelper.openPictureEditor(FaBuFangYuanActivity.this,
                        (result, json) -> addImageResult(result, json));
                break;
            case R.id.btn_releaseHouse:
                submitRelease(); //发布
                break;
            case R.id.btn_deleteHouseInfo:
                deleteHouse(); //删除
                break;
            case R.id.tv_clear: //清除，输入文字的个数
                et_rentHouseOtherRequest.setText("");
                tv_textNumber.setText("0");
                break;
            case R.id.tv_getVerificationCode: //获取验证码
                sendVerificationCode();
                break;
            case R.id.tv_signWithLandlord: //与房东签约
                setContractType("1");
                break;
            case R.id.tv_signWithSecondLandlord: //与二房东签约
                setContractType("2");
                break;
            case R.id.tv_signWithAgency: //与中介签约
                setContractType("3");
                break;
            case R.id.tv_ancillaryFacilitySelectAll: //配套设施全选
                // Every button takes the same state. The flag is flipped once after the loop, so
                // the next tap does the opposite.
                for (int index = 0; index < facilityButtons.length; index++) {
                    if (allSelected) {//取消全选
                        tv_ancillaryFacilitySelectAll.setCompoundDrawablesWithIntrinsicBounds
                                (getResources().getDrawable(R.mipmap.jubaomorenyuan), null, null, null);
                        facilityButtons[index].setTag("0");
                        facilityButtons[index].setBackground(getResources()
                                .getDrawable(R.drawable.zufang_peitao_checkbox_default_style));
                        facilityButtons[index].setTextColor(Color.parseColor("#333333"));
                        selectedFacilities.clear();
                    } else {//全选
                        tv_ancillaryFacilitySelectAll.setCompoundDrawablesWithIntrinsicBounds
                                (getResources().getDrawable(R.mipmap.dianjixiaoguo), null, null, null);
                        facilityButtons[index].setTag("1");
                        facilityButtons[index].setBackground(getResources()
                                .getDrawable(R.drawable.zufang_peitao_checkbox_style));
                        facilityButtons[index].setTextColor(Color.parseColor("#ffffff"));
                        selectedFacilities.put(index, String.valueOf(index + 1));
                    }
                }
                allSelected = !allSelected;
                break;
            case R.id.tv_selectUser: //个人
                tv_selectUser.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.data_selected_icon, 0);
                tv_selectAgency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.data_unselected_icon, 0);
                // Overrides the stored identity for this screen only. The choice is sent as
                // recruit_type on submit and is not written to UserPreferences here.
                recruitType = "1";
                break;
            case R.id.tv_selectAgency: //中介
                tv_selectUser.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.data_unselected_icon, 0);
                tv_selectAgency.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.data_selected_icon, 0);
                recruitType = "2";
                break;
        }
    }

    /**
     * 初始化数据
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_bu_fang_yuan);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views must exist before initData, which fills and shows them. The loading state set here
        // may be replaced by initData at once in new-listing mode.
        initViews();
        showLoadingState(1);
        initData();
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        // Stops the ticks so none run against a destroyed screen.
        if (timer != null) { //取消计时器
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    public void startCountdown() {
        // Creates a single timer, even when called again. It ticks every second after a one-second
        // delay on a background thread, and the UI work is posted to the main thread.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!counting) { //没有计时或已完成（到0），直接在此返回，否则开始计时
                                return;
                            }
                            // The value is shown and then decremented, so 60 is shown first. On
                            // the tick that shows 1, the value reaches 0, and the same tick ends
                            // the countdown.
                            if (countdownSeconds > 0) {
                                tv_getVerificationCode.setText(countdownSeconds-- + "秒后可重新获取");
                                tv_getVerificationCode.setTextColor(Color.parseColor("#BFD0D7"));
                            }
                            if (countdownSeconds == 0) {   //时间为0，完成，允许点击获取验证码，并重置按钮文字
                                counting = false;
                                tv_getVerificationCode.setEnabled(true);
                                tv_getVerificationCode.setText("重新获取");
                                tv_getVerificationCode.setTextColor(Color.parseColor("#8ACBE2"));
                            }
                        }
                    });
                }
            }, 1000, 1000); //任务参数分别为（1运行的任务，2延迟时间，3间隔时间）
        }
    }
    /**
     * 内部类，EditText文字监听
     */
    class InputWatcher implements TextWatcher {
        private int type;

        InputWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {//文字校验
            // For type 1, text over 200 characters shows a warning and leaves the counter
            // unchanged.
            if (type == 1) {
                int length = et_rentHouseOtherRequest.getText().toString().length();
                if (length > 200) {
                    ToastUtil.showToast("最多输入200个字");
                    return;
                }
                // The length is posted through the handler instead of being set directly on the
                // counter.
                Message message = new Message();
                message.obj = length;
                handler.sendMessage(message);
            } else if (type == 2) {
                try {
                    // Only an 11-character number is checked against the verified history. Any
                    // other length hides the verification row.
                    if (et_linkPhone.getText().toString().length() == 11) {
                        checkVerificationVisibility();
                    } else {
                        rl_verificationCode.setVisibility(View.GONE);
                        tv_getVerificationCode.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    rl_verificationCode.setVisibility(View.VISIBLE);
                    tv_getVerificationCode.setVisibility(View.VISIBLE);
                    ex.getLocalizedMessage();
                }
            }
        }
    }
    //显示已输入字数
    Handler handler = new Handler(new Handler.Callback() {
        // Created during construction on the main thread, so it handles messages on that thread's
        // looper and can update the counter view.
        @Override
        public boolean handleMessage(Message msg) {
            int length = (Integer) msg.obj;
            tv_textNumber.setText(length + "");
            return false;
        }
    });

}
