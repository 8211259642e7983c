/*
 * Lets the user create or edit a resume's basic information and sends it to the server. initMode
 * picks one of two modes: create mode (no resume flag and no attached-resume id) hides the height,
 * phone and WeChat rows and prefills start-work time and degree from a temporary resume, while
 * edit mode fills every view from JSON passed in the intent. Pickers, the address screen and the
 * phone screen write into the TextViews and fields. saveBasicInfo validates them, posts them as a
 * flat map and then either opens the job-intention step or returns RESULT_OK. Public static flags
 * set here are shared at class level and outlive this screen.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.MobileDecoder;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.tools.glide.BasicPictureHandle;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeBaseInfoActivity extends BaseActivity {

    /**
     * Class-level flags: initMode resets them in create mode and updateEducationFlags sets them
     * right before the next creation step opens, so their values persist between instances.
     */
    public static boolean workTimeValid;
    public static boolean isAboveHighSchool;
    public static boolean isBelowCollege = true;
    public static boolean startWorkNotSet;
    public static boolean reservedFlag;
    /**
     * Written in onDestroy with the birthday text, so it keeps the last shown birthday after this
     * instance is gone.
     */
    public static String savedBirthday = "";

    private TextView saveView, sexManView;
    private TextView sexWomanView, birthdayView;
    private TextView startWorkView, degreeView, addressView;
    private TextView jobStateView, heightView, phoneView;
    private RelativeLayout phoneLayout,weChatLayout, heightLayout, arrivalTimeLayout;
    private View heightLine, phoneLine;
    private EditText nameEdit, emailEdit, weChatEdit;
    private ImageView headImage;
    /**
     * Used both for the save request and as extras when launching the address picker; each use
     * clears it first, so keys from one use never leak into the other.
     */
    private HashMap<String, String> saveParams = new HashMap<>();
    /**
     * sex holds "1", "2" or empty; photoUrl is either the server display URL from bindResumeData
     * or a local path from the picture editor; acceptTime and acceptTimeText come from the
     * job-state picker or the bound data.
     */
    private String sex = "", photoUrl = "", acceptTime = "",acceptTimeText ="";
    private String jobStateId = "",jobStateText = "";
    private boolean phoneChanged = false;//手机号是否修改
    /**
     * Read from the intent in initMode; a non-empty value sets fromEnclosure and is sent with both
     * the save and the temporary-resume request.
     */
    private String annexResumeId ="";
    private boolean fromEnclosure=false;

    /**
     * Stores the four values returned by the linked job-state picker so saveBasicInfo can send
     * them, and shows "state-time" text; for example state "A" with time "B" shows "A-B", and an
     * empty time shows just "A".
     */
    private void setJobState(String jobStateId, String jobState,String acceptTime,String acceptTimeText) {
        this.jobStateId = jobStateId;
        this.jobStateText = jobState;
        this.acceptTime = acceptTime;
        this.acceptTimeText = acceptTimeText;
        String showText = jobState;
        if (!TextUtils.isEmpty(acceptTimeText)){
            showText = jobState+"-"+acceptTimeText;
        }
        jobStateView.setText(showText);
    }


    /**
     * verticalOffset is zero when expanded and grows negative as the bar collapses; the title
     * shows once the scrolled distance comes within 5 px of the title view's bottom, e.g. a bottom
     * of 120 shows it from offset -115 on.
     */
    private void updateTitleVisibility(TextView titleLayout, AppBarLayout appBarLayout, int verticalOffset) {
        boolean show = -verticalOffset >= titleLayout.getBottom() - 5;
        setTitleVisible(show);
    }

    /**资料全为空时，依次弹出出生年月、最高学历、参加工作时间选择
     *
     */
    private boolean showStepPickers(){
        // Runs only when birthday, height, start-work time and degree are all empty. Each next
        // picker opens from the previous picker's onSelected, so getStartWorkDefault is evaluated
        // only after the birthday and degree callbacks have fired. A true result tells onClick to
        // skip its own single picker.
        if (TextUtils.isEmpty(birthdayView.getText().toString())&&
                TextUtils.isEmpty(heightView.getText().toString())
                &&TextUtils.isEmpty(startWorkView.getText().toString())
                && TextUtils.isEmpty(degreeView.getText().toString())){
            OptionPickerHelper.getInstance().showDatePickerWithCallback(this, birthdayView, getBirthdayDefault(), 1, "1", "", "出生年月", new OptionPickerHelper.SimpleCallback() {

                @Override
                public void onSelected() {
                    OptionPickerHelper.getInstance().showPickerWithCallback(ResumeBaseInfoActivity.this, degreeView, "12", "最高学历", new OptionPickerHelper.SimpleCallback() {
                        @Override
                        public void onSelected() {
                            OptionPickerHelper.getInstance().showDatePickerWithCallback(ResumeBaseInfoActivity.this,startWorkView, getStartWorkDefault(), 2, "2", "尚未参加工作", "", new OptionPickerHelper.SimpleCallback() {
                                @Override
                                public void onSelected() {
                                }
                            });
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Fails fast through validateInput, then builds the whole request from the current view and
     * field state; nothing is sent if any check fails.
     */
    private void saveBasicInfo() {
        //校验数据
        if (!validateInput()) {
            return;
        }
        //显示加载动画
        showLoadingDialog("保存中...");
        //PART代表内容名称
        saveParams.clear();
        // "part" tells the save_resume call which section of the resume these fields belong to.
        saveParams.put("part","basic");
        //参数
        saveParams.put("mobile_phone",phoneView.getText().toString().trim());
        saveParams.put("email",emailEdit.getText().toString().trim());
        // Height is shown with a "cm" suffix by bindResumeData; the first three characters strip
        // it, e.g. "175cm" becomes "175".
        String height = heightView.getText().toString();
        if (!TextUtils.isEmpty(height)) {
            //保存身高，接口不需要添加'cm'单位
            saveParams.put("stature",height.substring(0, 3));
        } else {
            saveParams.put("stature","");
        }
        saveParams.put("user_name",nameEdit.getText().toString().trim());
        saveParams.put("sex",sex);
        saveParams.put("birthday2",birthdayView.getText().toString().trim());
        String startWork = startWorkView.getText().toString();
        // The "not yet working" label is sent as an empty start_work; a year-month such as
        // "YYYY-MM" is sent as "YYYY-MM-01".
        if (!TextUtils.isEmpty(startWork) && startWork.equals("尚未参加工作")){
            saveParams.put("start_work","");
        }else {
            saveParams.put("start_work",startWorkView.getText().toString().trim()+"-01");
        }
        // The area id lives in the view's tag, set by bindResumeData or by the address picker
        // result (request 257).
        saveParams.put("cur_area_id",CommonUtils.getViewTag(addressView));
        //            保存性别文本描述
        String sexText = "";
        // Any non-empty sex other than "1" maps to the female label; an empty sex sends an empty
        // label.
        if (!TextUtils.isEmpty(sex)){
            if (sex.equals("1")){
                sexText = "男";
            }else{
                sexText = "女";
            }
        }
        saveParams.put("sex_text",sexText);
        saveParams.put("cur_area_text",addressView.getText().toString().trim());
        saveParams.put("photo",photoUrl);
        saveParams.put("degree_id",CommonUtils.getViewTag(degreeView));
        saveParams.put("job_state_id",jobStateId);
        saveParams.put("accession_time",acceptTime);
        saveParams.put("accession_time_text",acceptTimeText);
        saveParams.put("weixin_account",weChatEdit.getText().toString());
        saveParams.put("annex_resume_id",annexResumeId);
        // The callback parses the raw response; a missing "code" or "success" key throws
        // JSONException and ends in the failure branch.
        NetWorkRequest.request(this, "save_resume", saveParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                //请求结果，先把String还原成json对象
                try {
                    JSONObject json = new JSONObject(result);
                    int errorCode= json.getInt("code");
                    boolean success = json.getBoolean("success");
                    //            如果保存成功
                    if(success){
                        // Job state id "4" turns the stored resume switch off on every successful
                        // save.
                        if("4".equals(jobStateId)){
                            UserPreferences.setResumeSwitch(false);
                        }
                        JSONObject data = json.optJSONObject("data");
                        String workYear = data.optString("work_year");
                        //新建简历
                        if (!UserPreferences.getResumeFlag() && !fromEnclosure){
                            updateEducationFlags();
                            Intent intent = new Intent(ResumeBaseInfoActivity.this , ResumeJobIntentionActivity.class);
                            intent.putExtra("createResumeFlag","1");
                            startActivity(intent);
                        }else{
                            setResult(RESULT_OK);
                        }
                        dismissDialogWithResult("保存成功", true, true);
                        // The resume flag is set only after the mode check above, so this save
                        // still counts as creation; any later opening of this screen starts in
                        // edit mode.
                        UserPreferences.setResumeFlag(true);
                        UserPreferences.setResumeUserName(nameEdit.getText().toString());
                    }else{
                        dismissLoadingDialog();
                        // Codes -4 (phone taken) and -9 (email taken) get fixed messages; any
                        // other failure shows the server's msg text.
                        if (errorCode == -4) {
                            showMessageDialog("该号码已被使用，需重新验证");
                        }else if(errorCode == -9){
                            showMessageDialog("该邮箱已经被使用");
                        } else {
                            showMessageDialog(json.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable or incomplete response closes the loading dialog with a
                    // failure message.
                    dismissDialogWithResult("保存失败", false, false);
                    e.getLocalizedMessage();
                }
            }
        });

    }

    /**
     * Stores the value and repaints both toggle halves; only "1" or "2" highlights a side, so an
     * empty or other value leaves both unselected while still being stored.
     */
    private void setSex(String type) {
        sex = type;
        sexManView.setBackgroundResource(TextUtils.equals("1", type) ? R.drawable.shape_resume_switcher_left_selected : R.drawable.shape_resume_switcher_left_unselect);
        sexWomanView.setBackgroundResource(TextUtils.equals("2", type) ? R.drawable.shape_resume_switcher_right_selected : R.drawable.shape_resume_switcher_right_unselect);
        sexManView.setTextColor(TextUtils.equals("1", type)?ContextCompat.getColor(this, R.color.white):ContextCompat.getColor(this, R.color.color_aaaaaa));
        sexWomanView.setTextColor(TextUtils.equals("2", type)?ContextCompat.getColor(this, R.color.white):ContextCompat.getColor(this, R.color.color_aaaaaa));
    }

    /**
     * Fills every view from the server JSON and also restores sex, photoUrl and the job-state
     * fields, so saving without changes sends the same values back.
     */
    private void bindResumeData(JSONObject data) {
        if (data == null) return;
        //        取出图片路径，显示到头像框
        photoUrl = data.optString("photo_display");
        ImageLoader.getInstance().loadImage(this,photoUrl, headImage, R.mipmap.head_add_icon);
        //            如果有身高，显示身高
        String height = data.optString("stature");
        if (!TextUtils.isEmpty(height)) {
            // The "cm" suffix added here is stripped again by saveBasicInfo.
            heightView.setText(height + "cm");
        } else {
            heightView.setText("");
        }
        nameEdit.setText(data.optString("user_name"));
        //            显示性别
        sex = data.optString("sex");
        setSex(sex);
        birthdayView.setText(data.optString("birthday2")); //出生日期
        String workTime = data.optString("start_work");  //可能无工作经历
        startWorkView.setText(TextUtils.isEmpty(workTime.trim()) ?"尚未参加工作":CommonUtils.formatYearMonth(workTime)); //可能无工作经历

        // In edit mode a blank start_work shows the "not yet working" label; otherwise a blank
        // stays empty so validateInput asks the user to pick it.
        if (UserPreferences.getResumeFlag()){
            startWorkView.setText(TextUtils.isEmpty(workTime.trim()) ?"尚未参加工作":CommonUtils.formatYearMonth(workTime)); //可能无工作经历

        }else{
            startWorkView.setText(TextUtils.isEmpty(workTime.trim()) ? "" :CommonUtils.formatYearMonth(workTime)); //可能无工作经历

        }

        //            显示最高学历
        degreeView.setTag(data.optString("degree_id","1"));
        degreeView.setText(data.optString("degree_text"));
//            显示目前居住地
        addressView.setText(data.optString("cur_area_text"));
        String areaCode = data.optString("cur_area_id");//目前居住地编码
        addressView.setTag(areaCode);
        //            求职状态ID，可能为空
        jobStateId = data.optString("job_state_id");
        //            求职状态到岗时间，可能为空
        acceptTime = data.optString("accession_time");
        jobStateText = data.optString("job_state_text");
        acceptTimeText = data.optString("accession_time_text");
        if(TextUtils.isEmpty(acceptTimeText)){
            jobStateView.setText(jobStateText);
        }else{
            jobStateView.setText(jobStateText+"-"+acceptTimeText);
        }
        //显示微信号码
        weChatEdit.setText(data.optString("weixin_account"));
        //            显示电话号码
        String passwordStream = data.optString("password_stream");
        String phone = MobileDecoder.decode(data.optString("mobile_phone"), passwordStream);
        phoneView.setText(phone);
        phoneView.setTag(passwordStream);
        //            显示邮箱
        emailEdit.setText(data.optString("email"));
    }

    //更新教育，工作经历等时间验证标志
    private void updateEducationFlags(){
        // Derives the class-level flags from the displayed start-work text and degree label.
        String startTime = startWorkView.getText().toString().trim();
        String degree = degreeView.getText().toString().trim();

        // An empty start time leaves workTimeValid and startWorkNotSet at their previous values.
        if (!TextUtils.isEmpty(startTime)){
            if (!TextUtils.isEmpty(startTime) && startTime.equals("尚未参加工作")){
                startWorkNotSet = true;
                workTimeValid = true;
            }else{
                // A "YYYY-MM" text becomes the integer YYYYMM and is compared with the current
                // month formatted the same way; a start month after the current one makes
                // workTimeValid false.
                startTime = startTime.substring(0,4) + startTime.substring(5,7);
                int startWorkTime = Integer.valueOf(startTime);
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                int startDayInt = Integer.valueOf(sdf.format(d));
                if (startWorkTime > startDayInt){//如果开始时间晚于当前月份
                    workTimeValid = false;
                }else{
                    workTimeValid = true;
                }
            }
        }
        // isAboveHighSchool is false only for the two school labels checked here; any other text,
        // including empty, gives true.
        if (degree.equals("初中") || degree.equals("高中")){
            isAboveHighSchool = false;
        }else{
            isAboveHighSchool = true;
        }
        // isBelowCollege is false only for these four labels; any other text, including "专科" and
        // empty, leaves it true.
        if(degree.equals("大专") || degree.equals("本科") || degree.equals("硕士") || degree.equals("博士")){
            isBelowCollege = false;
        }else{
            isBelowCollege = true;
        }
    }

    //校验录入基本信息的合法性
    private boolean validateInput() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessageDialog("请输入姓名");
            return false;
        }
        // Only the length of the trimmed name is checked, from 2 to 6 characters inclusive.
        if (name.length() < 2 || name.length() > 6) {
            showMessageDialog("姓名为2-6个中文");
            return false;
        }
        if(TextUtils.isEmpty(sex)){
            showMessageDialog("请选择性别");
            return false;
        }
//            如果出生日期为空
        String birthday = birthdayView.getText().toString().trim();
        if (TextUtils.isEmpty(birthday)) {
            showMessageDialog("请选择出生年月日");
            return false;
        } else {
            // Age is the difference of years only, ignoring month and day: a year difference of 15
            // or 76 is rejected, 16 and 75 pass.
            int age = currentYear - Integer.valueOf(CommonUtils.extractYear(birthday));
            if (age < 16 || age > 75) {
                showMessageDialog("请选择正确的出生年月日");
                return false;
            }
        }
        //最高学历不能为空字符串
        if (degreeView.getText().toString().trim().equals("")) {
            showMessageDialog("请选择最高学历");
            return false;
        }
        //参加工作年月不能为空
        String workTime = startWorkView.getText().toString().trim();
        if(TextUtils.isEmpty(workTime)){
            showMessageDialog("请选择参加工作年月");
            return false;
        }

        //参加工作日期-出生年月小于16岁
        if (!"尚未参加工作".equals(workTime) && (Integer.valueOf(CommonUtils.extractYear(workTime)) - Integer.valueOf(CommonUtils.extractYear(birthday)) < 16)) {
            showMessageDialog("参与工作时间必须大于16岁");
            return false;
        }

        //如果start_work!='尚未参加工作'
        if (!workTime.equals("尚未参加工作")) {
            int workYear = Integer.valueOf(CommonUtils.extractYear(workTime));
            // Accepted work years run from 1949 up to the current year plus 4, both ends
            // inclusive.
            if (workYear < 1949) {//如果参加工作年份小于1949
                showMessageDialog("请选择正确的参加工作年月");
                return false;
            }
            //如果参加工作的年份大于向后四年
           int  afterYear = currentYear + 4;
            if (workYear > afterYear) {
                showMessageDialog("请选择正确的参加工作年月");
                return false;
            }
        }
        //居住地不能为空
        if (addressView.getText().toString().trim().equals("")) {
            showMessageDialog("请选择现居住地");
            return false;
        }
        //求职状态不能为空
        if (jobStateView.getText().toString().trim().equals("")) {
            showMessageDialog("请选择求职状态");
            return false;
        }


//            如果输入手机号码，判断手机号码是否合法
        if (!TextUtils.isEmpty(phoneView.getText().toString()) && phoneView.getText().toString().trim().length() !=11) {
                showMessageDialog("手机号码不正确");
                return false;
          }
        //判断邮箱地址是否合法
        if (!TextUtils.isEmpty(emailEdit.getText().toString())) {
            if (!CommonUtils.isValidEmail(emailEdit.getText().toString())) {
                showMessageDialog("请填写合法的邮箱格式");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes match the launches in onClick: 257 for the address screen, 520 for the
        // phone screen.
        switch (requestCode) {
            //选择地址
            case 257:
                // Only an OK result with data updates the address text and its code tag.
                if(resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        addressView.setText(intent.getStringExtra("name"));
                        addressView.setTag(intent.getStringExtra("code"));
                    }
                }
                break;
            // Any returned intent counts as a phone change, whatever the result code. phoneChanged
            // later makes leaving report RESULT_OK.
            case 520:
                if (intent!=null){
                    phoneChanged = true;
                    phoneView.setText(intent.getStringExtra("data"));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        String msg = "";
        if (UserPreferences.getResumeFlag()){
            msg = "您正在修改，是否直接退出";
        }else{
            msg = "你正在创建简历，是否直接退出";
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this,msg);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if(phoneChanged){
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.save_btn:
                saveBasicInfo();
                break;
            case R.id.iv_addHead:
            case R.id.ll_headLayout:
                // The edited image path replaces photoUrl and is sent as "photo" on the next save.
                PictureEditorHelper.openPictureEditor(this, true, new BasicPictureHandle.SingleResultCallback() {
                    @Override
                    public void onSingleResult(boolean isCamera, String path) {
                        ImageLoader.getInstance().loadImage(ResumeBaseInfoActivity.this,path, headImage, R.mipmap.head_add_icon);
                        photoUrl = path;
                    }
                });
                break;
            //出生年月
            case R.id.rl_birthday:
                // Each picker row first tries the chained pickers; the single picker opens only
                // when at least one of the four fields already has a value.
                if (showStepPickers()){
                    return;
                }
                OptionPickerHelper.getInstance().showDatePickerWithCallback(
                        this,
                        birthdayView,
                        getBirthdayDefault(),
                        1,
                        "1",
                        "",
                        "出生年月",
                        null);
                break;

            //身高（cm）
            case R.id.rl_height:
                if (showStepPickers()){
                    return;
                }
                OptionPickerHelper.getInstance().showNumberPicker(
                        this,
                        heightView,
                        6,
                        "3",
                        "身高（cm）"
                    );
                break;

            //参加工作时间（年月）
            case R.id.rl_startWorkTime:
                if (showStepPickers()){
                    return;
                }
                OptionPickerHelper.getInstance().showNumberPickerWithUnit(this, startWorkView,getStartWorkDefault(), 2, "2", "尚未参加工作", "");
                break;

            //最高学历
            case R.id.rl_maxEdu:
                if (showStepPickers()){
                    return;
                }
                OptionPickerHelper.getInstance().showPicker(this, degreeView, "12", "");
                break;
            //现居住地
            case R.id.rl_address:
                // saveParams is reused as launch extras here; saveBasicInfo clears it again before
                // building its request.
                saveParams.clear();
                saveParams.put("apiName","get_resume_area");
                saveParams.put("parentcode","");
                saveParams.put("titleName","现居住地");
                saveParams.put("widgetSelectedKey","singleSelectedMultilevel");
                CommonUtils.startActivityForResult(this,CommonCodeMultiSelectActivity.class,saveParams,257);
                break;
                //求职状态
            case R.id.rl_jobState:
                // The current text values are passed in, and the picker's four results are routed
                // to setJobState.
                OptionPickerHelper.getInstance().showLinkedPicker(this, jobStateView, "求职状态", "26", jobStateText,acceptTimeText,(jobStateId,jobState,acceptTimeId,acceptTime) -> {
                    setJobState(jobStateId, jobState,acceptTimeId,acceptTime);
                });
                break;
            case R.id.rl_phoneNumber:
                // Passes the shown number to the edit screen; its result arrives under request
                // code 520.
                CommonUtils.startActivityForResult(this,EditBindTelephoneActivity.class, "phone_number", phoneView.getText().toString(), 520);
                break;
            case R.id.tv_sexMan:
                setSex("1");
                break;
            case R.id.tv_sexWoman:
                setSex("2");
                break;
            // The bottom button and save_btn both run the same save.
            case R.id.tv_save://底部保存
                saveBasicInfo();
                break;
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_base);
        initViews();
        initMode();
    }

    @Override
    protected void onDestroy() {
        if (birthdayView != null) {
            savedBirthday = birthdayView.getText().toString();
        }
        super.onDestroy();
    }

    /**
     * Only without a resume flag: the action string carries part=except_temp, and applyTempResume
     * handles the response.
     */
    private void loadTempResume() {
        if (!UserPreferences.getResumeFlag()) {
            HashMap<String,String> requestParams = new HashMap<>();
            requestParams.put("annex_resume_id",annexResumeId);
            NetWorkRequest.request(this, "get_resume&part=except_temp" , requestParams , this::applyTempResume);
        }
    }

    /**
     * Returns the shown birthday if any; otherwise January 1 of the year 23 years before now, e.g.
     * a current year Y gives "(Y-23)-01-01".
     */
    private String getBirthdayDefault() {
        if (birthdayView == null) return "";
        String currentValue = birthdayView.getText().toString();
        if (!TextUtils.isEmpty(currentValue)) return currentValue;

        Calendar calendar = Calendar.getInstance();
        int defaultYear = calendar.get(Calendar.YEAR) - 23;
        return defaultYear + "-01-01";
    }

    /**
     * Returns the shown start-work text unless birthday and degree are set and start work is still
     * empty; only then is a default derived.
     */
    private String getStartWorkDefault() {
        if (startWorkView == null) return "";
        String degree = degreeView.getText().toString();
        String startWorkValue = startWorkView.getText().toString();
        String birthdayValue = birthdayView.getText().toString();
        if (TextUtils.isEmpty(birthdayValue) || TextUtils.isEmpty(degree) || !TextUtils.isEmpty(startWorkValue))
            return startWorkView.getText().toString() ;

        try {
            //按出生年份和学历推算默认参加工作时间，不晚于当前时间
            int defaultYear = Integer.parseInt(CommonUtils.extractYear(birthdayValue));

            String nowTime = CommonUtils.getCurrentDate();
            String defaultTime = nowTime;
            // The offset added to the birth year depends on the degree: 硕士 +26, 本科 +23, 大专 or 专科
            // +22, 高中 +19, 初中 +16, each in January. For example, birth year B with 本科 gives
            // "(B+23)-01". Any other degree keeps the current date.
            if (TextUtils.equals(degree, "硕士")) {
                defaultYear += 23 + 3;
                defaultTime = defaultYear + "-01";
            } else if (TextUtils.equals(degree, "本科")) {
                defaultYear += 23;
                defaultTime = defaultYear + "-01";
            } else if (TextUtils.equals(degree, "大专") || TextUtils.equals(degree, "专科")) {
                defaultYear += 19 + 3;
                defaultTime = defaultYear + "-01";
            } else if (TextUtils.equals(degree, "高中")) {
                defaultYear += 19;
                defaultTime = defaultYear + "-01";
            } else if (TextUtils.equals(degree, "初中")) {
                defaultYear += 16;
                defaultTime = defaultYear + "-01";
            }

            // Compares the two values as strings and returns whichever comes first in string
            // order, so a derived default that sorts after the current date is replaced by it.
            return nowTime.compareTo(defaultTime) >= 0 ? defaultTime : nowTime;
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        return startWorkValue;

    }

    //初始化控件
    private void initViews() {
        initTitleBar();
        setTitleText("基本信息");
        setTitleBarRightVisible(false);
        initStatusBar(R.color.white);
        birthdayView = (TextView) findViewSafely(R.id.tv_birthday);
        startWorkView = findViewById(R.id.tv_startWorkTime);
        degreeView = findViewById(R.id.tv_maxEdu);
        addressView = (TextView) findViewSafely(R.id.tv_address);
        jobStateView = (TextView) findViewSafely(R.id.tv_jobState);
        heightView = (TextView) findViewSafely(R.id.tv_height);
        phoneView = (TextView) findViewSafely(R.id.tv_phoneNumber);

        sexManView = (TextView) findClickableView(R.id.tv_sexMan,true);
        sexWomanView = (TextView)findClickableView(R.id.tv_sexWoman,true);
        saveView = (TextView)findClickableView(R.id.tv_save,true);
        findViewSafely(R.id.tv_cancel).setVisibility(View.GONE);
        emailEdit = findViewById(R.id.et_baseMail);
        weChatEdit = findViewById(R.id.et_weChat);
        nameEdit = findViewById(R.id.et_baseName);
        arrivalTimeLayout =findViewById(R.id.rl_arrivalTime);
        //设置不让输入法自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findClickableView(R.id.rl_birthday,true);
        heightLayout = (RelativeLayout) findClickableView(R.id.rl_height,true);
        findClickableView(R.id.rl_startWorkTime,true);
        findClickableView(R.id.rl_maxEdu,true);
        findClickableView(R.id.rl_address,true);
        findClickableView(R.id.rl_jobState,true);
        findClickableView(R.id.rl_arrivalTime,true);
        phoneLayout = (RelativeLayout) findClickableView(R.id.rl_phoneNumber,true);
        weChatLayout = (RelativeLayout) findViewSafely(R.id.rl_weChat);
        headImage = (ImageView) findClickableView(R.id.iv_addHead,true);
        findClickableView(R.id.ll_headLayout, true);
        nameEdit.requestFocus();
        heightLine = findViewSafely(R.id.view_heightLine);
        phoneLine = findViewSafely(R.id.view_phoneNumberLine);
        TextView titleName = (TextView)findViewSafely(R.id.tv_titleName);
        AppBarLayout appBarLayout = (AppBarLayout)findViewSafely(R.id.appBarLayout);
        // The lambda is cast so it resolves to the offset-change listener type.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> updateTitleVisibility(titleName, layout, verticalOffset));
        // The arrival-time row is registered as clickable but always hidden here.
        arrivalTimeLayout.setVisibility(View.GONE);
    }

    /**
     * Fills start-work time and degree from the "except_temp" object only when those views are
     * still empty, so values already chosen or bound are never overwritten.
     */
    private void applyTempResume(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                JSONObject tempData = jsonObject.optJSONObject("data");
                JSONObject exceptTempData = tempData.optJSONObject("except_temp");
                if (TextUtils.isEmpty(startWorkView.getText())){
                    String startWork = exceptTempData.optString("start_work");
                    startWorkView.setText(TextUtils.isEmpty(startWork.trim()) ?"":CommonUtils.formatYearMonth(startWork));
                }
                if (TextUtils.isEmpty(degreeView.getText())){
                    String degree = exceptTempData.optString("degree_text");
                    degreeView.setText(TextUtils.isEmpty(degree) ? "" : degree);
                    // As in bindResumeData, the tag falls back to "1" only when degree_id is
                    // absent.
                    degreeView.setTag(exceptTempData.optString("degree_id","1"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //初始化该页面的模式
    public void initMode() {

        annexResumeId = getIntent().getStringExtra("intent_key_create_enclosure_resume_id");
        fromEnclosure = !TextUtils.isEmpty(annexResumeId);
        if (!UserPreferences.getResumeFlag() && !fromEnclosure) {//新建简历模式
            heightLayout.setVisibility(View.GONE);
            heightLine.setVisibility(View.GONE);//新建简历不需要输入身高
            phoneLayout.setVisibility(View.GONE);
            phoneLine.setVisibility(View.GONE);
            weChatLayout.setVisibility(View.GONE);
            // These class-level flags keep their values from earlier runs, so create mode resets
            // them to their starting values.
            workTimeValid = false;
            isAboveHighSchool = false;
            isBelowCollege = true;
            startWorkNotSet = false;
            saveView.setText("下一步");
            loadTempResume();
            // A pending action of "1" from JobDetailFragment adds a styled hint on the right side
            // of the title bar.
            if (TextUtils.equals(JobDetailFragment.pendingAction,"1")) {
                setTitleBarRight(true,"创建简历后投递");
                getTitleBarRight().setTextColor( ContextCompat.getColor(this, R.color.resume_title_right_text_color));
                getTitleBarRight().setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimensionPixelSize(R.dimen.resume_title_right_tips_text_size));
            }
            //使用缓存的手机号和邮箱
            String phoneNumber = UserPreferences.getPhone();
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneView.setText(phoneNumber);
            }
            String email = UserPreferences.getEmail();
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
            }

        } else {//修改资料模式
            saveView.setText("保存");
            heightLayout.setVisibility(View.VISIBLE);
            heightLine.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            phoneLine.setVisibility(View.VISIBLE);
            weChatLayout .setVisibility(View.VISIBLE);
            //隐藏默认顶部保存按钮
            setTitleBarRightVisible(false);
//            获取传递过来的数据用JSONObject进行解析
            String jsonData = getIntent().getStringExtra("ResumeBaseInfoData");
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    bindResumeData(new JSONObject(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
