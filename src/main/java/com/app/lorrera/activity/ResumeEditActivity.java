/*
 * Shows a job seeker's resume on one scrolling screen and sends each section to its own editor
 * screen. It is also the last step of creating an attachment resume when the launching intent
 * carries an id for one. onCreate binds the views, then initData reads the intent and calls
 * loadResume. The "get_resume" response goes through showResumeData into one show method per
 * section, and each of those rebuilds its container from scratch and tags it true or false for
 * whether it had entries. Taps open editors through startEditForResult with request codes 257–265.
 * Any RESULT_OK return first reads those tags for a completion toast and then reloads the whole
 * resume.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.MobileDecoder;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.TextViewUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.tools.glide.BasicPictureHandle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited title-bar, loading-view, loading-dialog and click-dispatch methods, since
 * initTitleBar, initLoadingViews, showLoadingDialog and super.onClick are not defined here. The
 * view fields below are bound once in initViews and reused by every reload.
 */
public class ResumeEditActivity extends BaseActivity {
    /**
     * Hint beside the job-intent section. updateCompleteTips shows it together with
     * completeJobIntent, the tappable prompt that onClick routes to the intent editor.
     */
    private TextView completeJobIntentTips;

    private TextView completeEduTips;

    private TextView completeWorkTips;

    private TextView completeJobIntent;

    private TextView completeEdu;

    private TextView completeWork;
    /**
     * Bottom action button. initData sets its text and tag, and showResumeData overwrites them in
     * attachment mode. onClick chooses the action from isCreatingEnclosure.
     */
    private TextView pcEditResume;
    /**
     * Marker shown only when the basic object's need_complete is "1"; intentCompleteFlag does the
     * same for the job-intent object.
     */
    private TextView basicCompleteFlag;
    private TextView intentCompleteFlag;
    // 1. 是否为编辑状态
    private boolean isEditMode = UserPreferences.getResumeFlag();

    // 1.1 是否显示简历创建成功的提示
    private boolean isCreateSuccess = false;

    // 2. 简历主页的View
    private ImageView userPhoto;
    private ImageView sex;
    /**
     * Section containers. Each show method clears and refills one, tags it Boolean for whether the
     * array had entries (isSectionEmpty reads this), and sets its bottom padding through
     * updateGroupPadding.
     */
    private LinearLayout winningData;
    private LinearLayout certificateData;
    private LinearLayout skillData;
    private LinearLayout languageData;
    private LinearLayout projectData;
    private LinearLayout educationData;
    private LinearLayout workData;
    private LinearLayout noResumeLayout;
    /**
     * Banner that is visible only in attachment mode while the loaded resume reports need_complete
     * other than "0".
     */
    private LinearLayout resumeCompleteTips;
    /**
     * Wraps the three completion hints. initViews hides it, and updateCompleteTips shows it only
     * while at least one hint is visible.
     */
    private RelativeLayout otherCompleteStyle;
    private ScrollView scrollView;
    private TextView addWorkAppraise;
    /**
     * Holds the self-evaluation text and also carries that section's Boolean tag. Its current text
     * is what both appraise entries in onClick pass to the editor.
     */
    private TextView appraiseText;
    // 3. 基本信息
    private TextView userName;
    private TextView userBaseInfo;
    private TextView jobStatus;
    private TextView address;
    private TextView contactWay;
    private TextView email;

    // 3.1 基本信息数据
    private JSONObject basicInfo = null;
    // 3.2 求职意向
    private TextView jobSort;
    private TextView hopeTrade;
    private TextView hopeAddress;
    private TextView hopeSalary;

    // 3.3 求职意向数据
    private JSONObject expectJob = null;

    // 4. 创建简历副本
    // 4.1 是否在创建附件简历
    private boolean isCreatingEnclosure = false;
    // 4.2 附件简历id
    private String enclosureResumeId = "";
    // 4.3 是否可以创建简历
    private boolean needComplete = false;

    // 5. 保存上级页面的类名
    private String fromPage = "";

    // 6. 打开编辑页面
    private void openEditPage(Class targetClass, String key, String value, View v) {
        // Every existing timeline entry (education, project) reopens its editor with request code
        // 257. showCompletionToast has no case for 257, so editing an entry never produces the
        // completion toast.
        startEditForResult(targetClass, key, value, 257);
    }

    // 7. 打开工作经验详情页
    private void openWorkDetail(JSONObject jsonObject, View v) {
        // Sends the whole work entry as a JSON string under "resumeWorkData", the same key the add
        // button fills with "", again with request code 257.
        startEditForResult(ResumeWorkActivity.class, "resumeWorkData",
                jsonObject.toString(), 257);
    }

    /**
     * Fetches and renders the resume for enclosureResumeId. It runs on first open, after a retry
     * and after every RESULT_OK edit, so each render must fully replace what the previous one
     * built.
     */
    private void loadResume() {
        final HashMap<String, String> param = new HashMap();
        param.put("annex_resume_id", enclosureResumeId);
        NetWorkRequest.request(this, "get_resume", param,
                new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // State 2 marks success. Rendering follows, then the
                                // created-resume dialog, which appears only when the intent set
                                // isCreateSuccess.
                                showLoadingState(2);
                                showResumeData(jsonObject.optJSONObject("data"));
                                //显示创建成功的dialog
                                showCreateSuccessDialog();
                            } else {
                                String msg = jsonObject.optString("msg");
                                // A well-formed failure response shows state 3 with the server's
                                // own msg.
                                setLoadingState(3, msg);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON reaches the same state 3, but with a
                            // fixed message instead of the server's msg.
                            setLoadingState(3, "对不起，没找到您要的信息！");
                            e.getLocalizedMessage();
                        }

                    }
                });
    }

    /**
     * Chooses the three completion hints from what earlier render steps left on screen, so it must
     * run after showJobIntent and after the work and education containers are rebuilt.
     * personIdentity 1 enables the work hint and showEduComplete 1 enables the education hint; any
     * other value hides them. Example: job sort empty, area empty and salary shown as "不限" make
     * the job-intent hint appear even when an industry is set, because hopeTrade is not checked.
     */
    private void updateCompleteTips(int personIdentity, int showEduComplete) {
        String jobTitle = jobSort.getText().toString();
        String jobCiter = hopeAddress.getText().toString();
        String salary = hopeSalary.getText().toString();
        // Salary counts as unset when blank or "不限", since showJobIntent writes "不限" for an empty
        // salary_text.
        if (TextUtils.isEmpty(jobTitle) && TextUtils.isEmpty(jobCiter)
                && (TextUtils.isEmpty(salary) || TextUtils.equals(hopeSalary.getText().toString(), "不限"))) {
            completeJobIntent.setVisibility(View.VISIBLE);
            completeJobIntentTips.setVisibility(View.VISIBLE);
        } else {
            completeJobIntent.setVisibility(View.GONE);
            completeJobIntentTips.setVisibility(View.GONE);
        }
        if (personIdentity == 1) {
            // 没有工作经历时提示完善
            if (workData.getChildCount() == 0) {
                completeWork.setVisibility(View.VISIBLE);
                completeWorkTips.setVisibility(View.VISIBLE);
            } else {
                completeWork.setVisibility(View.GONE);
                completeWorkTips.setVisibility(View.GONE);
            }
        } else {
            completeWork.setVisibility(View.GONE);
            completeWorkTips.setVisibility(View.GONE);
        }
        if (showEduComplete == 1) {
            // 如果教育经历为空
            if (educationData.getChildCount() == 0) {
                completeEdu.setVisibility(View.VISIBLE);
                completeEduTips.setVisibility(View.VISIBLE);
            } else {
                completeEdu.setVisibility(View.GONE);
                completeEduTips.setVisibility(View.GONE);
            }
        } else {
            completeEdu.setVisibility(View.GONE);
            completeEduTips.setVisibility(View.GONE);
        }

        // The wrapper follows the hints: visible if any of the three is visible, gone otherwise.
        if (completeJobIntentTips.getVisibility() == View.VISIBLE
                || completeEduTips.getVisibility() == View.VISIBLE
                || completeWorkTips.getVisibility() == View.VISIBLE) {
            otherCompleteStyle.setVisibility(View.VISIBLE);
        } else {
            otherCompleteStyle.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the left, top and right padding and changes only the bottom. For example, a section
     * with one or more rows gets 8dp and an empty section gets 20dp, converted through
     * CommonUtils.dp2px. The section methods call it from finally blocks or after their loops, so
     * it runs even when an item fails to parse.
     */
    private void updateGroupPadding(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        int bottomDp = 8;
        if (childCount <= 0) {
            bottomDp = 20;
        }
        viewGroup.setPadding(viewGroup.getPaddingLeft(),
                viewGroup.getPaddingTop(), viewGroup.getPaddingRight(),
                CommonUtils.dp2px(bottomDp));
    }

    /**
     * 显示用户的自我评价.
     *
     * @param array 自我评价数据
     */
    private void showAppraise(JSONArray array) {
        try {
            // The tag records whether the array had entries, not whether the content is non-empty.
            // An array holding one blank item is tagged true, yet it still shows the add prompt.
            if (array != null && array.length() > 0) {
                appraiseText.setTag(true);
                // Every item overwrites the same two views, so with several items only the last
                // one decides what is shown.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.optString("content").equals("")) {
                        appraiseText.setVisibility(View.GONE);
                        addWorkAppraise
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        R.mipmap.resume_add_icon, 0, 0, 0);
                        addWorkAppraise.setText(" 添加");
                    } else {
                        appraiseText.setVisibility(View.VISIBLE);
                        addWorkAppraise
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        0, 0, R.mipmap.list_row_arrow, 0);
                        addWorkAppraise.setText("");
                        appraiseText.setText(item.optString("content"));
                    }
                }
            } else {
                // A null or empty array gives tag false, hides the text and shows the add icon
                // with the " 添加" label.
                appraiseText.setTag(false);
                appraiseText.setVisibility(View.GONE);
                addWorkAppraise
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.mipmap.resume_add_icon, 0, 0, 0);
                addWorkAppraise.setText(" 添加");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the header from the "basic" object and also writes state outside this screen: the user
     * name into UserPreferences, and the birthday and reservedFlag into static fields of
     * ResumeBaseInfoActivity. A null basicInfo throws on the first line here. showResumeData's
     * catch absorbs that, and the sections after it are not rendered.
     */
    private void showBasicInfo(JSONObject basicInfo) {
        String photoDisplay = basicInfo.optString("photo_display");
        // With no photo URL the default logo is set directly and the loader is not called.
        if (!TextUtils.isEmpty(photoDisplay)) {
            ImageLoader.getInstance().loadImage(this, photoDisplay, userPhoto,
                    R.mipmap.sign_logo_icon);
        } else {
            userPhoto.setImageResource(R.mipmap.sign_logo_icon);
        }
        String name = basicInfo.optString("user_name");
        userName.setText(name);
        UserPreferences.setResumeUserName(name);

        // sex 1 picks the boy icon. Any other value, including a missing field read as 0, picks
        // the girl icon.
        sex.setImageResource(basicInfo.optInt("sex") == 1 ? R.mipmap.resume_boy_icon
                : R.mipmap.resume_girl_icon);
        String userBaseInfoStr = "";
        String age = basicInfo.optString("age");
        ResumeBaseInfoActivity.savedBirthday = basicInfo
                .optString("birthday2");
        String degreeText = basicInfo.optString("degree_text");
        String stature = basicInfo.optString("stature").equals("") ? "" : ("·"
                + basicInfo.optString("stature") + "cm");
        String workYear = basicInfo.optString("work_year");
        // Joins age, degree and work years with "·" and appends the height. Example: age "25",
        // empty degree_text, empty work_year and stature "170" give "25·未知·应届毕业生·170cm". An empty
        // age still leaves the leading "·".
        userBaseInfoStr = (TextUtils.isEmpty(age) ? "" : age) + "·"
                + (TextUtils.isEmpty(degreeText) ? "未知" : degreeText) + "·"
                + (TextUtils.isEmpty(workYear) ? "应届毕业生" : workYear) + stature;
        userBaseInfo.setText(userBaseInfoStr);
        // 求职状态
        String jobState = basicInfo.optString("job_state_text");
        String accessionTime = basicInfo.optString("accession_time_text");
        // The status line is hidden only when both the state and the start time are blank.
        if (TextUtils.isEmpty(jobState) && TextUtils.isEmpty(accessionTime)) {
            jobStatus.setVisibility(View.GONE);
        } else {
            jobStatus.setVisibility(View.VISIBLE);
            // The state is followed by " / " and the start time, unless the time is blank or the
            // state is "不考虑换工作". Example: state "S" and time "T" give "S / T". An empty state with
            // time "T" gives " / T".
            String jobStatusText = jobState
                    + ((TextUtils.isEmpty(accessionTime) || jobState
                    .equals("不考虑换工作")) ? "" : " / " + accessionTime);
            jobStatus.setText(jobStatusText);
        }
        // 现居地
        String curAreaText = basicInfo.optString("cur_area_text");
        TextViewUtils.setTextOrHide(address, curAreaText);
        // 电话
        String passwordStream = basicInfo.optString("password_stream");
        String phone = basicInfo.optString("mobile_phone");
        // mobile_phone is passed through MobileDecoder together with password_stream from the same
        // object, and only the result reaches contactWay.
        phone = MobileDecoder.decode(phone, passwordStream);
        TextViewUtils.setTextOrHide(contactWay, phone);

        String userEmail = basicInfo.optString("email");
        TextViewUtils.setTextOrHide(email, userEmail);
        String startWork = basicInfo.optString("start_work");
        // start_work feeds checkRecentWork, which sets ResumeBaseInfoActivity.reservedFlag as a
        // side effect of rendering.
        checkRecentWork(startWork);

        // 待完善标志
        String needCompleteFlag = basicInfo.optString("need_complete");
        // Marker is visible only for need_complete "1"; a missing field hides it.
        basicCompleteFlag.setVisibility(TextUtils.equals("1", needCompleteFlag) ? View.VISIBLE : View.GONE);
    }

    private void showCertificates(JSONArray array) {
        try {
            certificateData.removeAllViews();
            if (array != null && array.length() > 0) {
                certificateData.setTag(true);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.getJSONObject(i);
                    item.optString("certificate_id");
                    String gainTime = item.optString("gain_time");
                    CharSequence timeText = !TextUtils.isEmpty(gainTime) ? CommonUtils
                            .extractYear(gainTime) + "年" : "";
                    CharSequence certificateName = item.optString("certificate_name");
                    View itemView = createSimpleItem(timeText, certificateName,
                            "resumeCertificateData", item.toString(),
                            ResumeCertificateActivity.class);
                    certificateData.addView(itemView);
                }
            } else {
                certificateData.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            updateGroupPadding(certificateData);
        }

    }

    private void showEducation(JSONArray eduArray) {
        try {
            educationData.removeAllViews();
            // Tag true here means the array had entries. Rows added before a parse failure stay,
            // and the finally still sets the padding.
            if (eduArray != null && eduArray.length() > 0) {
                educationData.setTag(true);
                for (int i = 0; i < eduArray.length(); ++i) {
                    JSONObject item = eduArray.getJSONObject(i);
                    item.optString("edu_id");
                    String degree = item.optString("degree");
                    // Degree "-1" entries show "school|major" and get the training icon below.
                    // Other entries show "degree_text|school|major". Example: degree_text "D",
                    // school "S", major "M" give "D|S|M".
                    String content = degree.equals("-1") ? item.optString("school") + "|" + item.optString("major_desc") : item.optString("degree_text") + "|" + item.optString("school") + "|" + item.optString("major_desc");
                    // An end time that formats to "" reads as ongoing, giving "start 至今 ";
                    // otherwise the text is "start 至 end". The spaces around 至今 here differ from
                    // showProjects.
                    String duration = CommonUtils.formatYearMonth(item.optString("start_time")) + (CommonUtils.formatYearMonth(item.optString("end_time")).equals("") ? " 至今 " : " 至 " + CommonUtils.formatYearMonth(item.optString("end_time")));
                    String needCompleteFlag = item.optString("need_complete");
                    View itemView = createTimelineItem(duration, content, "resumeEduData", item.toString(), ResumeEduActivity.class, degree.equals("-1") ? true : false, needCompleteFlag);
                    educationData.addView(itemView);
                }
            } else {
                educationData.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            updateGroupPadding(educationData);
        }

    }

    /**
     * checkRecentWork:(判断最近是否工作).
     *
     * @param startWork 最近工作时间
     */
    private void checkRecentWork(String startWork) {
        if (TextUtils.isEmpty(startWork)) {
            ResumeBaseInfoActivity.reservedFlag = false;
        } else if (!TextUtils.isEmpty(startWork) && startWork.equals("尚未参加工作")) {

            ResumeBaseInfoActivity.reservedFlag = true;
        } else {
            // 获得服务器传的时间
            try {
                // Year and month are joined into one yyyyMM integer so that a plain numeric
                // comparison orders them. Example: year characters "YYYY" and month "07" become
                // YYYY×100+7.
                int resumeTime = Integer.parseInt(startWork.substring(0, 4)
                        + startWork.substring(5, 7));
                // 当前年月（yyyyMM）减6
                Calendar calendar = Calendar.getInstance();
                // Moving back six months through Calendar handles the year rollover, which
                // subtracting 6 from the yyyyMM integer would not.
                calendar.add(Calendar.MONTH, -6);
                int currentTime = Integer.parseInt(new SimpleDateFormat("yyyyMM").format(calendar.getTime()));
                // Only a start strictly later than the cutoff counts as recent work; a start in
                // exactly the cutoff month gives false.
                if (resumeTime > currentTime) {
                    ResumeBaseInfoActivity.reservedFlag = true;
                } else {
                    ResumeBaseInfoActivity.reservedFlag = false;
                }
            } catch (NumberFormatException e) {
                // A non-numeric year or month leaves reservedFlag at whatever value it held
                // before.
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示求职意向.
     *
     * @param jobIntention 求职意向数据
     */
    private void showJobIntent(JSONObject jobIntention) {
        try {
            // An empty salary_text is shown as "不限", the value updateCompleteTips treats as unset.
            hopeSalary
                    .setText(jobIntention.optString("salary_text").equals("") ? "不限"
                            : jobIntention.optString("salary_text"));
            // getJSONArray throws when "areas", "callings" or "jobsorts" is missing. The catch
            // then skips every later step, including the need_complete marker. A null jobIntention
            // throws outside this catch and is absorbed by showResumeData.
            JSONArray areaArray = jobIntention.getJSONArray("areas");
            // Cleared first because showHopeAreas writes only for a non-empty array. Without this,
            // a reload after all areas were removed would keep the old text; jobSort is cleared
            // for the same reason.
            hopeAddress.setText("");
            showHopeAreas(areaArray);
            JSONArray callingsArray = jobIntention.getJSONArray("callings");
            // Only the industry falls back to "不限" when its array is empty. Empty areas or job
            // sorts clear the text of those views.
            if (callingsArray.length() > 0) {//判断如果求职行业不为0
                showHopeCallings(callingsArray);
            } else {
                hopeTrade.setText("不限");
            }
            JSONArray jobSorts = jobIntention.getJSONArray("jobsorts");
            jobSort.setText("");
            showHopeJobSorts(jobSorts);

            //完善信息tips
            String needCompleteFlag = jobIntention.optString("need_complete");
            // Marker is visible only for need_complete "1".
            intentCompleteFlag.setVisibility(TextUtils.equals("1", needCompleteFlag) ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示求职地点的多个以xxx+xxx+xxx
     *
     * @param jsonArray JSONArray
     */
    private void showHopeAreas(JSONArray jsonArray) {
        // Joins the name of every area with "+". Example: names A, B, C give "A+B+C". The first
        // name gets no leading plus and every later one gets one, whichever branch it takes. A
        // JSONException mid-loop leaves hopeAddress cleared.
        if (jsonArray.length() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.optString("name");
                    if (i == 0) {
                        sb.append(name);
                    } else if (i == jsonArray.length() - 1) {
                        sb.append("+").append(name);
                    } else {
                        sb.append("+").append(name);
                    }
                }
                hopeAddress.setText(sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示求职行业多个以xxx+xxx+xxx的形式
     *
     * @param jsonArray JSONArray
     */
    private void showHopeCallings(JSONArray jsonArray) {
        // Same join for industries, written into hopeTrade. Any exception, not just JSONException,
        // is swallowed, and hopeTrade then keeps its previous text because it is not cleared
        // first.
        if (jsonArray.length() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.optString("name");
                    if (i == 0) {
                        sb.append(name);
                    } else if (i == jsonArray.length() - 1) {
                        sb.append("+").append(name);
                    } else {
                        sb.append("+").append(name);
                    }
                }
                hopeTrade.setText(sb.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 显示求职职位 多个以xxx+xxx+xxx的形式
     *
     * @param jsonArray JSONArray
     */
    private void showHopeJobSorts(JSONArray jsonArray) {
        // Same join for job sorts, written into jobSort. An exception mid-loop leaves the cleared
        // text from showJobIntent, since the result is set only after the loop.
        if (jsonArray.length() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.optString("name");
                    if (i == 0) {
                        sb.append(name);
                    } else if (i == jsonArray.length() - 1) {
                        sb.append("+").append(name);
                    } else {
                        sb.append("+").append(name);
                    }
                }
                jobSort.setText(sb.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each language becomes a simple row whose title is the language type plus "·level" when a
     * level exists, followed by the certificates. This method has no try, so a failure propagates
     * to showResumeData and stops the sections after it.
     */
    private void showLanguages(JSONArray array) {
        languageData.removeAllViews();
        if (array != null && array.length() > 0) {
            languageData.setTag(true);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                item.optString("language_id");
                String languageType = item.optString("language_type_text");
                String title = "";
                // Example: type "L" with level "V" gives title "L·V". A blank level leaves just
                // "L".
                if (!TextUtils.isEmpty(item.optString("skill_level_text"))) {
                    title = "·";
                    title = title + item.optString("skill_level_text");
                }

                title = languageType + title;
                String certificates = item.optString("certificates");
                View itemView = createSimpleItem(title, certificates, "ResumeLanguageData",
                        item.toString(), ResumeLanguageActivity.class);
                languageData.addView(itemView);
            }
        } else {
            languageData.setTag(false);
        }

        updateGroupPadding(languageData);
    }

    /**
     * The early return for an empty or null array still passes through finally, so the padding is
     * updated in both cases.
     */
    private void showProjects(JSONArray array) {
        try {
            projectData.removeAllViews();
            if (array == null || array.length() <= 0) {
                projectData.setTag(false);
                return;
            }

            projectData.setTag(true);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                item.optString("project_id");
                // Ongoing projects read "start 至今" with no trailing space, and finished ones read
                // "start 至 end".
                String duration = CommonUtils.formatYearMonth(item.optString("start_time"))
                        + (CommonUtils.formatYearMonth(item.optString("end_time"))
                        .equals("") ? " 至今" : " 至 "
                        + CommonUtils
                        .formatYearMonth(item.optString("end_time")));
                // Row text is "project_name|duty". Project rows never carry the training icon.
                String content = item.optString("project_name") + "|"
                        + item.optString("duty");
                String needCompleteFlag = item.optString("need_complete");
                View itemView = createTimelineItem(duration, content, "resumeProjectData",
                        item.toString(), ResumeProjectActivity.class, false,
                        needCompleteFlag);
                projectData.addView(itemView);
            }

            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            updateGroupPadding(projectData);
        }

    }

    /**
     * 显示简历数据.
     *
     * @param data 简历数据
     */
    private void showResumeData(JSONObject data) {
        // Renders the sections in a fixed order inside one try, so an exception in an early
        // section skips all later ones and the completion logic below. basicInfo and expectJob are
        // kept in fields because onClick hands them to the base-info and intent editors as JSON
        // strings.
        if (data == null) {
            return;
        }
        try {
            basicInfo = data.optJSONObject("basic");
            showBasicInfo(basicInfo);
            expectJob = data.optJSONObject("expect");
            showJobIntent(expectJob);
            showWorkExperience(data.optJSONArray("work"));
            showEducation(data.optJSONArray("edu"));
            showProjects(data.optJSONArray("project"));
            showLanguages(data.optJSONArray("language"));
            showSkills(data.optJSONArray("skill"));
            showCertificates(data.optJSONArray("certificate"));
            showAppraise(data.optJSONArray("appraise"));
            showWinning(data.optJSONArray("winning"));
            // In attachment mode the server's need_complete decides whether creation is allowed.
            // "0" enables the button as "去投递" when the caller is JobDetailFragment, otherwise as
            // "创建简历". Any other value retitles the screen "完善简历", hides the preview action and
            // shows the banner.
            if (isCreatingEnclosure) {
                if (TextUtils.equals("0", data.optString("need_complete"))) {
                    // 1. 不需要完善简历、能创建简历
                    needComplete = true;
                    resumeCompleteTips.setVisibility(View.GONE);
                    if (TextUtils.equals(fromPage, JobDetailFragment.class.getSimpleName())) {
                        // 从职位详情页面过来投递简历
                        pcEditResume.setText("去投递");
                        pcEditResume.setTag("3");
                    } else {
                        pcEditResume.setText("创建简历");
                        pcEditResume.setTag("2");
                    }
                } else {
                    // 2. 需要完善简历、不能创建简历
                    needComplete = false;
                    setTitleText("完善简历");
                    setTitleBarRightVisible(false);
                    resumeCompleteTips.setVisibility(View.VISIBLE);
                    pcEditResume.setText("创建简历");
                    pcEditResume.setTag("2");
                }
            } else {
                // Outside attachment mode the banner stays hidden and the hints are computed.
                // optInt returns 0 for a missing person_Identity or show_edu_complete, which hides
                // the work and education hints.
                resumeCompleteTips.setVisibility(View.GONE);
                if (basicInfo != null) {
                    updateCompleteTips(basicInfo.optInt("person_Identity"), basicInfo.optInt("show_edu_complete"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each skill becomes a simple row with an empty content part, so only the title shows.
     */
    private void showSkills(JSONArray array) {
        try {
            skillData.removeAllViews();
            if (array == null || array.length() <= 0) {
                skillData.setTag(false);
                return;
            }

            skillData.setTag(true);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                item.optString("skill_id");
                String skillLevel = item.optString("skill_level_text");
                // Example: name "X" with level "Y" gives "X·Y". An empty level gives just "X",
                // with no separator.
                String title = item.optString("skill_name")
                        + (TextUtils.isEmpty(skillLevel) ? "" : "·") + skillLevel;
                String content = "";
                String key = "resumeSkillData";
                String value = item.toString();
                Class targetClass = ResumeSkillActivity.class;
                View itemView = createSimpleItem(title, content, key, value, targetClass);
                skillData.addView(itemView);
            }

            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            updateGroupPadding(skillData);
        }

    }

    /**
     * Each award becomes a simple row with short_time as the title and the name plus a bracketed
     * description as the content. Like showLanguages, it has no try.
     */
    private void showWinning(JSONArray array) {
        winningData.removeAllViews();
        if (array != null && array.length() > 0) {
            winningData.setTag(true);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                String shortTime = item.optString("short_time");
                String winningDesc = item.optString("winning_desc");
                if (!TextUtils.isEmpty(winningDesc)) {
                    winningDesc = "(" + winningDesc + ")";
                }

                item.optString("winning_id");
                String winningName = item.optString("winning_name");
                // Example: name "N" with description "D" gives "N (D)". An empty description
                // leaves "N " with a trailing space.
                winningName = winningName + " " + winningDesc;
                View itemView = createSimpleItem(shortTime, winningName, "resumeWinData",
                        item.toString(), ResumeWinActivity.class);
                winningData.addView(itemView);
            }
        } else {
            winningData.setTag(false);
        }

        updateGroupPadding(winningData);
    }

    /**
     * Builds every work row through createWorkView. A parse failure keeps the rows already added,
     * and the tag was set before the loop.
     */
    private void showWorkExperience(JSONArray array) {
        try {
            workData.removeAllViews();
            if (array != null && array.length() > 0) {
                workData.setTag(true);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject item = array.getJSONObject(i);
                    View itemView = createWorkView(item);
                    workData.addView(itemView);
                }
            } else {
                workData.setTag(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            updateGroupPadding(workData);
        }

    }

    /**
     * Every editor gets the current attachment id, which may be null or empty outside attachment
     * mode, along with its own key and value. The request code only matters to
     * showCompletionToast.
     */
    private void startEditForResult(Class<? extends Activity> targetClass, String key, String value, int requestCode) {
        Intent intent = new Intent(ResumeEditActivity.this, targetClass);

        // 当前创建简历的id传给下级页面
        intent.putExtra("intent_key_create_enclosure_resume_id", enclosureResumeId);
        intent.putExtra(key, value);
        ResumeEditActivity.this.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs before the reload in onActivityResult, so the section tags still describe the resume
     * before the edit; a section tagged false that just got its first entry earns the toast. Codes
     * 258–265 come from the add buttons in onClick, and 257 has no case. Example: the first
     * project, code 261, finds projectData tagged false, sets points "14", and the toast reads
     * "简历完善度：+14竞争力又上升啦~". Nothing shows while UserPreferences.getResumeFlag() is false; it is
     * read fresh here, not from isEditMode.
     */
    private void showCompletionToast(int requestCode, int resultCode) {
        if (resultCode == RESULT_OK) {
            if (!UserPreferences.getResumeFlag()) {
                return;
            }
            String points = "";
            switch (requestCode) {
                case 258:
                    if (isSectionEmpty(workData)) {
                        points = "20";
                    }
                    break;
                case 259:
                    if (isSectionEmpty(educationData)) {
                        points = "10";
                    }
                    break;
                case 260:
                    if (isSectionEmpty(appraiseText)) {
                        points = "8";
                    }
                    break;
                case 261:
                    if (isSectionEmpty(projectData)) {
                        points = "14";
                    }
                    break;
                case 262:
                    if (isSectionEmpty(winningData)) {
                        points = "4";
                    }
                    break;
                case 263:
                    if (isSectionEmpty(languageData)) {
                        points = "4";
                    }
                    break;
                case 264:
                    if (isSectionEmpty(skillData)) {
                        points = "4";
                    }
                    break;
                case 265:
                    if (isSectionEmpty(certificateData)) {
                        points = "4";
                    }
                    break;
            }
            if (!TextUtils.isEmpty(points)) {
                ToastUtil.showToast("简历完善度：+" + points + "竞争力又上升啦~");
            }
        }
    }

    /**
     * isSectionEmpty:(判断View的标记是否为空).
     *
     * @return 是否为空
     */
    private boolean isSectionEmpty(View view) {
        // Only an explicit Boolean false counts as empty. A null view, or a view never tagged
        // because its section was not rendered yet, returns false, so no toast.
        if (view == null) {
            return false;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return false;
        }
        return tag instanceof Boolean && !(boolean) tag;
    }

    /**
     * 创建简历.
     */
    private void createResume() {
        // needComplete is true only after a load in attachment mode reported need_complete "0";
        // otherwise a toast asks the user to fill in the missing parts.
        if (needComplete) {
            showLoadingDialog("正在创建...");
            HashMap<String, String> param = new HashMap<>();
            param.put("annex_resume_id", enclosureResumeId);
            // handleCreateResult dismisses this loading dialog in every outcome, including an
            // unparsable response.
            NetWorkRequest.request(this, "create_annex_resume", param, response -> handleCreateResult(response));
        } else {
            ToastUtil.showToast("填写待完善信息后才能创建简历");
        }
    }

    /**
     * 显示创建简历成功的弹框.
     */
    private void showCreateSuccessDialog() {

        // Confirm ("投递职位") returns RESULT_OK and closes this screen. Cancel ("继续完善") does nothing
        // here, leaving the user on the resume.
        if (isCreateSuccess) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, "简历创建成功。可继续完善项目经验等信息或直接投递职位", "投递职位", "继续完善");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.setOutsideCancelable(true);
            confirmDialog.show();
        }

    }

    /**
     * Every simple section uses the same row layout. Title and content are joined by two
     * ideographic spaces, or the content shows alone when the title is empty. Tapping reopens
     * targetClass with request code 257 and the entry's JSON.
     */
    private View createSimpleItem(CharSequence title, CharSequence content,
                                  String key, String value, Class targetClass) {
        View itemView = LayoutInflater.from(this).inflate(
                R.layout.common_resume_language_content, null);
        TextView contentView = (TextView) itemView.findViewById(R.id.tv_contentSort);
        CharSequence text = !TextUtils.isEmpty(title) ? title + "　　" + content : content;
        contentView.setText(text);
        itemView.setOnClickListener(v -> openEditPageFromItem(targetClass, key, value, v));
        return itemView;
    }

    /**
     * createTimelineItem:(创建带有时间轴的简历Item).
     *
     * @param duration       时间
     * @param content        内容
     * @param key            KEY
     * @param value          传给下级页面的数据
     * @param targetClass    页面
     * @param isTraining     是否显示培训图标
     * @param needCompleteFlag 是否需要完善
     * @return View
     */
    private View createTimelineItem(CharSequence duration, CharSequence content, String key, String value, Class<? extends Activity> targetClass, boolean isTraining, String needCompleteFlag) {
        // Reuses the work-row layout but hides the content, salary, company and label parts,
        // leaving the duration, one content line, an optional training icon and the need_complete
        // marker.
        View itemView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        TextView jobNameView = (TextView) itemView.findViewById(R.id.tv_jobName);
        TextView workContentView = (TextView) itemView.findViewById(R.id.tv_workContent);
        TextView salaryView = (TextView) itemView.findViewById(R.id.tv_salary);
        TextView companyNameView = (TextView) itemView.findViewById(R.id.tv_companyName);
        TextView companyInfoView = (TextView) itemView.findViewById(R.id.tv_companyInfo);
        TextView completeFlagView = (TextView) itemView.findViewById(R.id.tv_completeFlag);
        AutoLineFeedWidget labelWidget = (AutoLineFeedWidget) itemView.findViewById(R.id.al_jobLabel);
        workContentView.setVisibility(View.GONE);
        salaryView.setVisibility(View.GONE);
        companyNameView.setVisibility(View.GONE);
        companyInfoView.setVisibility(View.GONE);
        labelWidget.setVisibility(View.GONE);
        durationView.setText(duration);
        jobNameView.setText(content);
        if (isTraining) {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_train_icon, 0);
        }
        completeFlagView.setVisibility(TextUtils.equals("1", needCompleteFlag) ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener((View v) -> openEditPage(targetClass, key, value, v));
        return itemView;
    }

    /**
     * showVoice:(语音界面).
     *
     * @param itemView 工作经历的View
     * @param work     工作经历数据
     */
    private void showVoice(View itemView, JSONObject work) {
        // Expects content_voice[0] to end with "##" followed by a whole number of seconds. That
        // number sets both the seconds label and the bubble width. The delete control is hidden on
        // this screen.
        LinearLayout voiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_voice);
        voiceLayout.setVisibility(View.VISIBLE);
        TextView voiceTime = (TextView) itemView.findViewById(R.id.tv_voiceTime);
        RelativeLayout voiceAnimation = (RelativeLayout) itemView.findViewById(R.id.rl_voiceAnimation);
        TextView voiceDelete = (TextView) itemView.findViewById(R.id.tv_voiceDelete);
        voiceDelete.setVisibility(View.GONE);
        JSONArray voiceArray = work.optJSONArray("content_voice");
        String voice = voiceArray.optString(0);
        int separatorIndex = voice.lastIndexOf("##");
        String secondsText = voice.substring(separatorIndex + 2, voice.length());
        int seconds = Integer.valueOf(secondsText).intValue();
        voiceTime.setText(seconds + "\"");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceAnimation.getLayoutParams();
        int widthPixels = CommonUtils.getDisplayMetrics(this).widthPixels;
        // The width grows linearly from a quarter of the screen at 5s or less to half at 20s or
        // more, using integer division. Example: a 1080px screen and 11s give 1080/60×6 + 1080/4 =
        // 108 + 270 = 378px.
        if (seconds >= 20) {
            layoutParams.width = widthPixels / 2;
        } else if (seconds <= 5) {
            layoutParams.width = widthPixels / 4;
        } else {
            layoutParams.width = widthPixels / 60 * (seconds - 5) + widthPixels / 4;
        }

        voiceAnimation.setLayoutParams(layoutParams);
    }

    /**
     * Builds one work row from a work entry: duration with a job-type icon, position, salary,
     * company, company details, tag chips, an optional voice bubble and the need_complete marker.
     * Tapping the row opens openWorkDetail with the full entry.
     */
    private View createWorkView(JSONObject work) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        TextView jobNameView = (TextView) itemView.findViewById(R.id.tv_jobName);
        TextView salaryView = (TextView) itemView.findViewById(R.id.tv_salary);
        TextView companyNameView = (TextView) itemView.findViewById(R.id.tv_companyName);
        TextView companyInfoView = (TextView) itemView.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget labelWidget = (AutoLineFeedWidget) itemView.findViewById(R.id.al_jobLabel);
        TextView workContentView = (TextView) itemView.findViewById(R.id.tv_workContent);
        TextView completeFlagView = (TextView) itemView.findViewById(R.id.tv_completeFlag);
        workContentView.setVisibility(View.GONE);
        work.optString("work_id");
        String isVoice = work.optString("is_voice");
        String salaryMonth = work.optString("salary_month");
        String jobType = "";
        // Voice entries never read job_type, so they never get the internship or part-time icon.
        if (!isVoice.equals("1")) {
            jobType = work.optString("job_type");
        }

        String startTime = CommonUtils.formatYearMonth(work.optString("start_time"));
        String endTime = CommonUtils.formatYearMonth(work.optString("end_time"));
        String duration = startTime + (TextUtils.isEmpty(endTime) ? " 至今 " : " 至 " + endTime);
        durationView.setText(duration);
        // job_type "3" adds the internship icon and "2" the part-time icon; other values add none.
        if (jobType.equals("3")) {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_internship_icon,
                    0);
        } else if (jobType.equals("2")) {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_parttime_icon,
                    0);
        }

        // The position line is hidden when station is empty, even if jobsort_name is present.
        jobNameView.setVisibility(TextUtils.isEmpty(work.optString("station")) ? View.GONE : View.VISIBLE);
        String jobsortName = work.optString("jobsort_name");
        // Example: station "P" with jobsort_name "J" gives "P(J)".
        jobNameView.setText(work.optString("station") + (TextUtils.isEmpty(jobsortName) ? "" : "(" + jobsortName + ")"));
        salaryView.setVisibility(TextUtils.isEmpty(salaryMonth) ? View.GONE : View.VISIBLE);
        // Salary renders as HTML, with the privacy note in gray. Example: salary_month "8000" with
        // is_salary_show not "1" gives "8000元/月(保密)"; with "1" the gray part is empty.
        salaryView.setText(CommonUtils.fromHtml(salaryMonth + "元/月" + "<font color=#999999>" + (work.optString("is_salary_show").equals("1") ? "" : "(保密)") + "</font>"));
        companyNameView.setVisibility(TextUtils.isEmpty(work.optString("company_name")) ? View.GONE : View.VISIBLE);
        companyNameView.setText(work.optString("company_name"));
        String comProperty = work.optString("com_property_str");
        String comSize = work.optString("com_size_str");
        String calling = work.optString("calling_id_str");

        // Puts "|" only between non-empty parts. Example: property "A", size "" and industry "C"
        // give "A|C". Property "", size "B" and industry "C" give "B|C", because the second check
        // tests property and size together.
        String companyInfo = comProperty + (TextUtils.isEmpty(comSize) ? "" : (TextUtils.isEmpty(comProperty) ? "" : "|") + comSize) + (TextUtils.isEmpty(calling) ? "" : (TextUtils.isEmpty(comProperty + comSize) ? "" : "|") + calling);
        companyInfoView.setVisibility(TextUtils.isEmpty(companyInfo) ? View.GONE : View.VISIBLE);
        companyInfoView.setText(companyInfo);
        labelWidget.setSpacing(10, 10);
        labelWidget.removeAllViews();
        JSONArray tagArray = work.optJSONArray("jobsort_tag");
        // A missing tag array is treated as empty, so the label widget ends up hidden.
        if (tagArray == null) {
            tagArray = new JSONArray();
        }

        for (int i = 0; i < tagArray.length(); ++i) {
            View labelView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView labelText = (TextView) labelView.findViewById(R.id.tv_companyLabel);

            try {
                JSONObject tag = tagArray.getJSONObject(i);
                String tagName = tag.optString("tag_name");
                labelText.setText(tagName);
                labelWidget.addView(labelView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shown only if at least one tag row was added; tags whose JSON failed to parse are
        // skipped.
        labelWidget.setVisibility(labelWidget.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (TextUtils.equals("1", isVoice)) {
            showVoice(itemView, work);
        }

        itemView.setOnClickListener(v -> openWorkDetail(work, v));
        completeFlagView.setVisibility(TextUtils.equals("1", work.optString("need_complete")) ? View.VISIBLE : View.GONE);
        return itemView;
    }

    /**
     * Attachment mode is on exactly when the intent carries a non-empty attachment id; a missing
     * extra leaves enclosureResumeId null. This must run after initViews because it writes to
     * pcEditResume and resumeCompleteTips before loading.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            enclosureResumeId = intent.getStringExtra("intent_key_create_enclosure_resume_id");
            isCreatingEnclosure = !TextUtils.isEmpty(enclosureResumeId);
            // 获取上级页面的名字
            fromPage = intent.getStringExtra("intent_key_from_original_page");
        }
        // The title and the preview action follow isEditMode, which was read from UserPreferences
        // when the activity was constructed.
        setTitleText(isEditMode ? "修改简历" : "创建简历");
        setTitleBarRight(isEditMode, "预览");
        pcEditResume.setText("电脑编辑简历");
        pcEditResume.setTag("1");
        resumeCompleteTips.setVisibility(View.GONE);
        // 是否是创建简历成功后过来的编辑简历
        isCreateSuccess = TextUtils.equals("1", getIntent().getStringExtra("resumeCreateSuccess"));
        showLoadingState(1);
        loadResume();
    }

    /**
     * handleCreateResult:(创建简历结果处理).
     *
     * @param result 接口返回结果
     */
    private void handleCreateResult(String result) {
        // On success this marks the user as having a resume, returns RESULT_OK and closes the
        // screen. A failure shows the server's msg and stays open. The loading dialog is dismissed
        // in every case.
        try {
            JSONObject resultObj = new JSONObject(result);
            if (resultObj.optBoolean("success")) {
                resultObj.optJSONObject("data");
                UserPreferences.setResumeFlag(true);
                // When the caller was X5WebView, MainActivity is restarted as a fresh task that
                // clears the existing one, using a fade-out transition, before this screen
                // finishes.
                if (TextUtils.equals(fromPage, X5WebView.class.getSimpleName())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.anim_alpha_from_1_to_0); // 淡出效果
                }
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtil.showToast(resultObj.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    private void openEditPageFromItem(Class targetClass, String key, String value,
                                      View v) {
        // Same routing as openEditPage, always with request code 257, so simple-row edits never
        // trigger the completion toast.
        ResumeEditActivity.this.startEditForResult(targetClass, key, value, 257);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry shows the loading state 1 again and repeats the same request.
        showLoadingState(1);
        loadResume();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Sends the title-bar back through onBackPressed so it gets the same attachment-mode
        // confirmation.
        onBackPressed();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        // Preview replaces this screen instead of stacking on top of it.
        CommonUtils.startActivity(this, ResumePreviewActivity.class);
        finish();
    }

    @Override
    public void setLoadingState(int state, String message) {
        super.setLoadingState(state, message);
        // Outside attachment mode, the empty-resume layout shows whenever the user has no resume,
        // and the content scrolls into view only in edit mode with state 2. In attachment mode the
        // empty layout is always hidden and only state 2 shows the content.
        if (!isCreatingEnclosure) {
            noResumeLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            scrollView.setVisibility(isEditMode && state == 2 ? View.VISIBLE : View.GONE);
        } else {
            noResumeLayout.setVisibility(View.GONE);
            scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoadingDialog(String text) {
        super.showLoadingDialog(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns trigger the toast check and a full reload; cancelled editors
        // leave the screen as it is.
        if (resultCode == RESULT_OK) {
            showCompletionToast(requestCode, resultCode);
            loadResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving during attachment creation needs confirmation. Confirm returns RESULT_OK and
        // performs the normal back, while cancel keeps the screen.
        if (isCreatingEnclosure) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "退出后，将无法成功创建简历", "退出", "取消");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    setResult(Activity.RESULT_OK);
                    ResumeEditActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
            confirmDialog.show();
        } else {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Declared outside the switch because two case labels share the branch that uses it.
        String jobIntentData;
        switch (v.getId()) {
            // Opens the base-info form for a user without a resume and closes this screen.
            case R.id.btn_createResume:
                CommonUtils.startActivity(this, ResumeBaseInfoActivity.class);
                finish();
                break;
            case R.id.cl_appraiseDetail:
                // Tapping the appraise block uses request code 257, so it never toasts. The add
                // button below sends the same text with code 260.
                startEditForResult(ResumeEditAppraiseActivity.class, "resumeAppraiseData", appraiseText.getText().toString(), 257);
                break;
            case R.id.cl_baseInfoDetail:
                String baseInfoData = basicInfo != null ? basicInfo.toString() : "";
                startEditForResult(ResumeBaseInfoActivity.class, "ResumeBaseInfoData", baseInfoData, 257);
                break;
            case R.id.cl_jobIntentDetail:
            case R.id.tv_completeJobIntent:
                jobIntentData = expectJob != null ? expectJob.toString() : "";
                startEditForResult(ResumeJobIntentionActivity.class, "ResumeJobIntentionData", jobIntentData, 257);
                break;
            case R.id.iv_userPhoto:
                // Picks a photo and shows the returned path in the header, with a different
                // placeholder than showBasicInfo uses.
                PictureEditorHelper.openPictureEditor(this, new BasicPictureHandle.SingleResultCallback() {
                    @Override
                    public void onSingleResult(boolean success, String path) {
                        ImageLoader.getInstance().loadImage(ResumeEditActivity.this, path, userPhoto, R.mipmap.morentouxiangx1);
                    }
                });
                break;
            case R.id.tv_addEducationContent:
            case R.id.tv_completeEdu:
                // Add buttons and completion prompts open an empty editor with a section-specific
                // request code from 258 to 265, which showCompletionToast maps back to the
                // section's container.
                startEditForResult(ResumeEduActivity.class, "resumeEduData", "", 259);
                break;
            case R.id.tv_addProjectExperience:
                startEditForResult(ResumeProjectActivity.class, "resumeProjectData", "", 261);
                break;
            case R.id.tv_addResumeCertificate:
                startEditForResult(ResumeCertificateActivity.class, "resumeCertificateData", "", 265);
                break;
            case R.id.tv_addResumeLanguage:
                startEditForResult(ResumeLanguageActivity.class, "ResumeLanguageData", "", 263);
                break;
            case R.id.tv_addResumeSkill:
                startEditForResult(ResumeSkillActivity.class, "resumeSkillData", "", 264);
                break;
            case R.id.tv_addResumeWinning:
                startEditForResult(ResumeWinActivity.class, "resumeWinData", "", 262);
                break;
            case R.id.tv_addWorkAppraise:
                startEditForResult(ResumeEditAppraiseActivity.class, "resumeAppraiseData", appraiseText.getText().toString(), 260);
                break;
            case R.id.tv_addWorkExperience:
            case R.id.tv_completeWork:
                startEditForResult(ResumeWorkActivity.class, "resumeWorkData", "", 258);
                break;
            case R.id.tv_pcEditResume:
                // In attachment mode the button creates the resume, with double taps guarded
                // first. Otherwise it opens the scan screen with type 1.
                if (isCreatingEnclosure) {
                    CommonUtils.preventDoubleClick(pcEditResume);
                    createResume();
                } else {
                    Intent intent = new Intent(this, ErWeiMaScanActivity.class);
                    intent.putExtra("key_er_wei_ma_type", 1);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before initData, which writes to them and starts the first load.
        setContentView(R.layout.activity_resume_edit);
        initViews();
        initData();
    }

    /**
     * Binds every view the render methods use and registers this activity as the click listener
     * for the section entries and the bottom button.
     */
    public void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        userName = (TextView) findViewById(R.id.tv_userName);
        userBaseInfo = (TextView) findViewById(R.id.tv_userBaseInfo);
        jobStatus = (TextView) findViewById(R.id.tv_jobStatus);
        address = (TextView) findViewById(R.id.tv_address);
        contactWay = (TextView) findViewById(R.id.tv_contactWay);
        email = (TextView) findViewById(R.id.tv_email);
        jobSort = (TextView) findViewById(R.id.tv_jobSort);
        hopeTrade = (TextView) findViewById(R.id.tv_hopeTrade);
        hopeAddress = (TextView) findViewById(R.id.tv_hopeAddress);
        hopeSalary = (TextView) findViewById(R.id.tv_hopeSalary);
        addWorkAppraise = (TextView) findClickableView(R.id.tv_addWorkAppraise, true);
        appraiseText = (TextView) findViewById(R.id.tv_appriseText);
        completeJobIntentTips = (TextView) findViewSafely(R.id.tv_completeJobIntentTips);
        completeWorkTips = (TextView) findViewSafely(R.id.tv_completeWorkTips);
        completeEduTips = (TextView) findViewSafely(R.id.tv_completeEduTips);
        completeJobIntent = (TextView) findClickableView(R.id.tv_completeJobIntent, true);
        completeEdu = (TextView) findClickableView(R.id.tv_completeEdu, true);
        completeWork = (TextView) findClickableView(R.id.tv_completeWork, true);
        sex = (ImageView) findViewById(R.id.iv_sex);
        userPhoto = (ImageView) findClickableView(R.id.iv_userPhoto, true);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        noResumeLayout = (LinearLayout) findViewById(R.id.ll_noResume);
        winningData = (LinearLayout) findViewById(R.id.ll_winningData);
        certificateData = (LinearLayout) findViewById(R.id.ll_certificateData);
        skillData = (LinearLayout) findViewById(R.id.ll_skillData);
        languageData = (LinearLayout) findViewById(R.id.ll_languageData);
        projectData = (LinearLayout) findViewById(R.id.ll_projectExperienceData);
        educationData = (LinearLayout) findViewById(R.id.ll_educationData);
        workData = (LinearLayout) findViewById(R.id.ll_workData);
        otherCompleteStyle = (RelativeLayout) findViewSafely(R.id.rl_otherCompleteStyle);
        resumeCompleteTips = (LinearLayout) findViewSafely(R.id.ll_resumeCompleteTips);
        findViewById(R.id.btn_createResume).setOnClickListener(this);
        findViewById(R.id.cl_baseInfoDetail).setOnClickListener(this);
        findViewById(R.id.cl_jobIntentDetail).setOnClickListener(this);
        findViewById(R.id.tv_addWorkExperience).setOnClickListener(this);
        findViewById(R.id.tv_addEducationContent).setOnClickListener(this);
        findViewById(R.id.cl_appraiseDetail).setOnClickListener(this);
        findViewById(R.id.tv_addProjectExperience).setOnClickListener(this);
        findViewById(R.id.tv_addResumeLanguage).setOnClickListener(this);
        findViewById(R.id.tv_addResumeSkill).setOnClickListener(this);
        findViewById(R.id.tv_addResumeCertificate).setOnClickListener(this);
        findViewById(R.id.tv_addResumeWinning).setOnClickListener(this);
        pcEditResume = (TextView) findViewById(R.id.tv_pcEditResume);
        basicCompleteFlag = (TextView) findViewById(R.id.tv_basicCompleteFlag);
        intentCompleteFlag = (TextView) findViewById(R.id.tv_intentCompleteFlag);
        pcEditResume.setOnClickListener(this);
        // Stays hidden until updateCompleteTips decides a hint is needed.
        otherCompleteStyle.setVisibility(View.GONE);

        TextView uploadWorks = (TextView) findViewSafely(R.id.tv_uploadWorks);
        String html = "请登录<font color='#0ddfce'>www.recruit.example</font>进行添加";
        // Rendered through Html.fromHtml so that the font color markup applies.
        uploadWorks.setText(Html.fromHtml(html));
    }
}
