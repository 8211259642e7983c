/*
 * Edits one education entry of a resume inside a host activity. onCreate parses the JSON passed in
 * the arguments, and onCreateView inflates and wires the view once, then calls reload on every
 * view creation to fill the inputs. The user switches between degree education and vocational
 * training, picks a degree, a year range and in-school performance. The picked values live in the
 * string fields until save validates them and posts them to "save_resume"; confirmDelete posts to
 * "delete_resume". The tag on typeText ("1" for degree, "2" for training) holds the current mode,
 * and visibility and validation both read it.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.InputSuggestPopup;
import com.app.lorrera.widget.KeyboardVisibilityHelper;
import com.google.android.material.appbar.AppBarLayout;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEduFragment extends BaseFragment implements TextWatcher {
    private TextView educationText, schoolLabel, majorLabel, startTimeText;
    private EditText schoolEdit, majorEdit;

    private View rootView, endTimeLine;
    private RelativeLayout typeLayout, educationAreaLayout, performanceLayout;
    private TextView typeText, performanceText;
    /**
     * Shared by save and confirmDelete; each clears it before filling, so keys from one request
     * never leak into the other.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Grade point, full grade point and campus duty, set from the JSON or from
     * PerformanceAtSchoolActivity's result; save sends them only while the in-school section is
     * visible.
     */
    private String score = "", fullScore = "", duty = "";

    private String degreeText = "", degreeCode = "";
    private String eduSysText = "", eduSys = "";
    /**
     * An empty eduId means a new entry. startTime and endTime hold only year strings, as produced
     * by extractYear or the year picker.
     */
    private String eduId = "", startTime = "", endTime = "";
    /**
     * Stays null when no data argument was given or it failed to parse, which leaves the form
     * empty.
     */
    private JSONObject resumeJson = null;
    private String annexResumeId = "";
    private EduSaveListener saveListener;

    /**
     * Notified after a successful save with the displayed degree text, which may be empty for a
     * training entry.
     */
    public interface EduSaveListener {
        void onSaved(String educationName);
    }

    /**
     * Does nothing when resumeJson is null; any exception is printed and swallowed, so a partly
     * filled form is possible.
     */
    private void fillFromJson() {
        try {
            if (resumeJson != null) {
                eduId = resumeJson.optString("edu_id");
                degreeText = resumeJson.optString("degree_text");
                degreeCode = resumeJson.optString("degree");
                eduSysText = resumeJson.optString("edu_sys_text");
                eduSys = resumeJson.optString("edu_sys");
                // The type selector is shown only for new entries, so an existing entry cannot
                // switch between degree and training.
                typeLayout.setVisibility(TextUtils.isEmpty(eduId) ? View.VISIBLE : View.GONE);

                // Degree "-1" marks a training entry, matching what save sends. This must run
                // before school and major are set below, because updateTypeUi clears both inputs.
                updateTypeUi(degreeCode.equals("-1"));

                // Training entries carry the training label as degree_text; it is cleared so it is
                // not shown or kept as a degree.
                if (TextUtils.equals(resumeJson.optString("degree_text"), "职业技能培训")) {
                    educationText.setText("");
                    degreeText = "";
                } else {
                    // With degreeText "A" and eduSysText "B" this shows "A · B"; with no system it
                    // shows just "A".
                    educationText.setText(MessageFormat.format("{0}{1}{2}", degreeText, TextUtils.isEmpty(eduSysText) ? "" : " · ", eduSysText));
                }
                majorEdit.setText(resumeJson.optString("major_desc"));
                schoolEdit.setText(resumeJson.optString("school"));
                startTime = CommonUtils.extractYear(resumeJson.optString("start_time"));
                endTime = CommonUtils.extractYear(resumeJson.optString("end_time"));
                // The range text is shown only when both years are present; otherwise the row
                // keeps its placeholder.
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    startTimeText.setText(startTime + "-" + endTime);
                }
                duty = resumeJson.optString("duty");
                score = resumeJson.optString("score1");
                fullScore = resumeJson.optString("score2");
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                // The in-school performance row appears only when the end year is the current
                // year.
                updateEndTimeVisibility(TextUtils.equals(endTime, String.valueOf(nowYear)));
                refreshScoreText();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the performance row and its divider in training mode, whatever isNowYear says; in
     * degree mode both follow isNowYear.
     */
    private void updateEndTimeVisibility(boolean isNowYear) {
        if (!CommonUtils.getViewTag(typeText).equals("1")) {
            performanceLayout.setVisibility(View.GONE);
            endTimeLine.setVisibility(View.GONE);
            return;
        }
        performanceLayout.setVisibility(isNowYear ? View.VISIBLE : View.GONE);
        endTimeLine.setVisibility(isNowYear ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps labels and hints between school/major and institution/project, and hides the degree
     * picker in training mode. It also clears both inputs, so any caller that wants to keep text
     * must set it afterwards.
     */
    private void updateTypeUi(boolean isNeedVocationalTraining) {
        educationAreaLayout.setVisibility(isNeedVocationalTraining ? View.GONE : View.VISIBLE);
        schoolLabel.setText(isNeedVocationalTraining ? "培训机构" : "学校");
        majorLabel.setText(isNeedVocationalTraining ? "培训项目" : "专业");
        schoolEdit.setHint(isNeedVocationalTraining ? "请填写培训机构名称" : "请填写学校名称");
        majorEdit.setHint(isNeedVocationalTraining ? "请填写培训项目" : "请填写专业名称");
        schoolEdit.setText("");
        majorEdit.setText("");
        if (isNeedVocationalTraining) {
            performanceLayout.setVisibility(View.GONE);
            endTimeLine.setVisibility(View.GONE);
        }
        typeText.setTag(isNeedVocationalTraining ? "2" : "1");
        typeText.setText(isNeedVocationalTraining ? "职业技能培训" : "学历教育");
    }

    /**
     * For example, score "3.5", fullScore "4" and a duty give "绩点：3.5/4" plus the duty on a second
     * line. If only one of the two scores is set, the grade point line is left out.
     */
    private void refreshScoreText() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(score) && !TextUtils.isEmpty(fullScore)) {
            sb.append("绩点：").append(score).append("/").append(fullScore);
        }
        if (!TextUtils.isEmpty(duty)) {
            sb.append(sb.length() > 0 ? "\r\n" : "").append(duty);
        }
        performanceText.setText(sb);
    }

    /**
     * Works out the preset end year and earliest start year for the picker from the degree and the
     * saved birthday, unless years were already chosen.
     */
    private void showTimePicker() {
        boolean isDegreeType = educationAreaLayout.getVisibility() == View.VISIBLE;
        int lengthTime = 0;
        int endTimeStart = 0;
        int minTime = 0;
        // Defaults exist only in degree mode for the three named degrees; any other degree leaves
        // both offsets at 0, and no default is derived.
        if (isDegreeType && !TextUtils.isEmpty(degreeText)) {
            if (TextUtils.equals(degreeText, "硕士")) {
                endTimeStart = 26;//硕士默认毕业时间
                lengthTime = 3;//硕士从毕业时间-3
            } else if (TextUtils.equals(degreeText, "本科")) {
                endTimeStart = 23;//本科默认毕业时间
                lengthTime = 4;//本科从毕业时间-4
            } else if (TextUtils.equals(degreeText, "大专")) {
                endTimeStart = 22;//大专默认毕业时间
                lengthTime = 3;//大专从毕业时间-3
            }
        }
        // With birth year Y and the four-year degree, endTimeStart becomes Y+23 and minTime Y+19.
        // Without a birthday, or without a known degree, both stay 0.
        if (TextUtils.isEmpty(endTime) && TextUtils.isEmpty(startTime)) {
            //如果没有开始时间和结束时间 ，但是有了年龄 开始时间和结束时间用默认时间设置
            if (!TextUtils.isEmpty(ResumeBaseInfoActivity.savedBirthday) && endTimeStart > 0) {
                endTimeStart = Integer.valueOf(CommonUtils.extractYear(ResumeBaseInfoActivity.savedBirthday)) + endTimeStart;
            } else {
                //如果年龄没有成立 清空开始时间和开始时间
                endTimeStart = 0;
            }

            if (endTimeStart > 0) {
                minTime = endTimeStart - lengthTime;
            }
        } else {
            // Once any year is chosen, the stored years take over as the presets; a missing year
            // leaves its preset at 0.
            if (!TextUtils.isEmpty(this.endTime))
                endTimeStart = Integer.valueOf(CommonUtils.extractYear(this.endTime));
            else
                endTimeStart = 0;
            if (!TextUtils.isEmpty(this.startTime))
                minTime = Integer.valueOf(CommonUtils.extractYear(this.startTime));
        }
        // Presets of 0 or less are passed as empty strings. The callback stores both picked years,
        // shows them as "start-end" and re-checks whether the performance row should appear.
        OptionPickerHelper.getInstance().showDatePicker(getActivity(), startTimeText, "就读时间", 7, "5", minTime <= 0 ? "" : String.valueOf(minTime), endTimeStart > 0 ? endTimeStart + "" : "", (startTime, endTime) -> {
            this.startTime = startTime;
            this.endTime = endTime;
            startTimeText.setText(this.startTime + "-" + this.endTime);
            int nowYear = Calendar.getInstance().get(Calendar.YEAR);
            updateEndTimeVisibility(TextUtils.equals(this.endTime, String.valueOf(nowYear)));
        });

    }

    /**
     * Arguments are read back under these same keys in onCreate; resumeWorkData is the JSON of the
     * entry to edit, or empty for a new one.
     */
    public static ResumeEduFragment newInstance(String resumeWorkData, String comeFromThatActivity, String annexResumeId) {
        ResumeEduFragment fragment = new ResumeEduFragment();
        Bundle args = new Bundle();
        args.putString("resumeWorkData", resumeWorkData);
        args.putString("comeFromThatActivity", comeFromThatActivity);
        args.putString("intent_key_create_enclosure_resume_id", annexResumeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets to degree mode before filling, so a view created without JSON starts as an empty
     * degree form.
     */
    private void reload() {
        updateTypeUi(false);
        fillFromJson();
        // Repeated because fillFromJson skips this when resumeJson is null; the empty eduId then
        // shows the type selector.
        typeLayout.setVisibility(TextUtils.isEmpty(eduId) ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after rootView is inflated. It binds views and sets the default degree mode, then
     * hooks up input suggestions and keyboard handling.
     */
    private void initViews() {
        educationText = (TextView) findViewOf(rootView, R.id.tv_eduEducation);
        schoolLabel = (TextView) findViewOf(rootView, R.id.tv_schoolName);
        majorLabel = (TextView) findViewOf(rootView, R.id.tv_eduMajor);
        startTimeText = (TextView) findViewOf(rootView, R.id.tv_eduStartTime);
        schoolEdit = (EditText) findViewOf(rootView, R.id.et_eduSchool);
        majorEdit = (EditText) findViewOf(rootView, R.id.et_eduMajor);
        typeLayout = (RelativeLayout) findClickableViewOf(rootView, R.id.rl_eduType, true);
        educationAreaLayout = (RelativeLayout) findClickableViewOf(rootView, R.id.rl_educationArea, true);
        performanceLayout = (RelativeLayout) findClickableViewOf(rootView, R.id.rl_performanceAtSchool, true);
        endTimeLine = findViewOf(rootView, R.id.view_eduEndTimeLine);
        typeText = (TextView) findViewOf(rootView, R.id.tv_eduType);
        performanceText = (TextView) findViewOf(rootView, R.id.tv_performanceAtSchool);
        findClickableViewOf(rootView, R.id.rl_eduStartTime, true);
        // The separate end-year row is hidden; the single start-time row picks both years.
        findClickableViewOf(rootView, R.id.rl_eduEndTime, true).setVisibility(View.GONE);

        typeText.setTag("1");
        typeText.setText("学历教育");
        InputSuggestPopup.show(getActivity(), schoolEdit, "school");
        InputSuggestPopup.show(getActivity(), majorEdit, "major");
        // requireNonNull throws if the fragment is not attached. The scroll view and app bar are
        // looked up in the host activity's layout, not in rootView.
        NestedScrollView scrollView = Objects.requireNonNull(getActivity()).findViewById(R.id.scrollview);
        AppBarLayout appBarLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.appBarLayout);
        // On each keyboard show or hide, scrollToInput may move the scroll view so the major field
        // stays visible.
        new KeyboardVisibilityHelper(getActivity()).setKeyboardListener((show, keyboardHeight) -> scrollToInput(scrollView, appBarLayout, show, keyboardHeight));
        updateEndTimeVisibility(false);
    }

    /**
     * Only when hosted by ResumeCreateEduActivity does the host stay open after a save; any other
     * host is finished.
     */
    private boolean shouldFinishAfterSave() {
        return !(getActivity() instanceof ResumeCreateEduActivity);
    }

    /**
     * 校验并提交教育经历
     */
    public void save() {
        // Checks run in screen order, and the first failure shows a dialog and stops without
        // sending anything.
        boolean isNeedVocationalTraining = typeText.getTag().toString().equals("2");
        // In-school data counts only when its row is visible and the mode is degree.
        boolean isHaveInSchoolMessage = performanceLayout.getVisibility() == View.VISIBLE && !isNeedVocationalTraining;
        String tempDuty = duty;
        String tempScore = score;
        String tempFullScore = fullScore;
        if (schoolEdit.getText().toString().trim().equals("")) {
            showMessageDialog(isNeedVocationalTraining ? "请填写培训机构名称" : "请填写学校名称");
            return;
        }
        // Trimmed school length must be 2–30 for training, 4–30 for degree; a 3-character name
        // passes only in training mode.
        if (schoolEdit.getText().toString().trim().length() < (isNeedVocationalTraining ? 2 : 4) || schoolEdit.getText().toString().trim().length() > 30) {
            showMessageDialog(isNeedVocationalTraining ? "请输入2-30个字符的培训机构名称" : "请输入4-30个字符的学校名称");
            return;
        }
        // A degree is required only in degree mode, judged by the displayed degree text.
        if (!isNeedVocationalTraining && educationText.getText().toString().trim().equals("")) {
            showMessageDialog("请选择学历");
            return;
        }
        if (majorEdit.getText().toString().trim().equals("")) {
            showMessageDialog(isNeedVocationalTraining ? "请填写培训项目" : "请填写专业");
            return;
        }
        if (majorEdit.getText().toString().trim().length() < 2 || majorEdit.getText().toString().trim().length() > 20) {
            showMessageDialog(isNeedVocationalTraining ? "请输入2-20个字符的培训项目名称" : "请输入2-20个字符的专业名称");
            return;
        }
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            showMessageDialog("请选就读时间");
            return;
        }

        // Any '-' is replaced by '0' before parsing. Equal years are rejected too, so the end year
        // must be strictly greater.
        int start = Integer.valueOf(startTime.trim().replaceAll("-", "0"));
        int end = Integer.valueOf(endTime.trim().replaceAll("-", "0"));
        if (start >= end) {
            showMessageDialog("结束时间必须大于开始时间");
            return;
        }
        // Checked only when either score is given. Both must then be present, the full score may
        // be at most 5, and the earned score may not exceed it.
        if (isHaveInSchoolMessage && (!TextUtils.isEmpty(tempScore) || !TextUtils.isEmpty(tempFullScore))) {
            if (!TextUtils.isEmpty(tempFullScore) && TextUtils.isEmpty(tempScore)) {
                showMessageDialog("请输入在校所得绩点");
                return;
            }
            if (TextUtils.isEmpty(tempFullScore) && !TextUtils.isEmpty(tempScore)) {
                showMessageDialog("请输入在校满分绩点");
                return;
            }
            double score = Double.valueOf(tempScore);
            double fullScore = Double.valueOf(tempFullScore);
            if (fullScore > 5) {
                showMessageDialog("在校满分绩点不能大于5");
                return;
            }
            if (score > fullScore) {
                showMessageDialog("在校所得绩点不能大于满分绩点");
                return;
            }
        }

        // A given duty must be at least two characters.
        if (isHaveInSchoolMessage && !TextUtils.isEmpty(tempDuty) && tempDuty.length() < 2) {
            showMessageDialog("请输入2-100字的校内职位");
            return;
        }
        showLoadingDialog("保存中...");
        requestParams.clear();
        requestParams.put("part", "edu");
        // eduId goes out as both div_id and edu_id; it is empty for a new entry.
        requestParams.put("div_id", eduId);
        requestParams.put("edu_id", eduId);
        // Year strings are widened to full dates by fixed month-day suffixes, -09-01 for the start
        // and -06-30 for the end.
        requestParams.put("start_time", startTime + "-09-01");
        requestParams.put("end_time", endTime + "-06-30");
        requestParams.put("school", schoolEdit.getText().toString());
        requestParams.put("major_desc", majorEdit.getText().toString());
        // Training mode sends degree "-1" with the type label as degree_text, which fillFromJson
        // recognises when the entry is loaded again.
        requestParams.put("degree", (isNeedVocationalTraining ? "-1" : degreeCode));
        requestParams.put("degree_text", (isNeedVocationalTraining ? typeText.getText().toString() : degreeText));
        requestParams.put("edu_sys", eduSys);
        // When the section is hidden these keys are left out entirely, not sent empty.
        if (isHaveInSchoolMessage) {
            requestParams.put("duty", tempDuty);
            requestParams.put("score1", tempScore);
            requestParams.put("score2", tempFullScore);
        }
        requestParams.put("annex_resume_id", annexResumeId);
        NetWorkRequest.request(getActivity(), "save_resume", requestParams, new StringCallback() {
            @Override
            public void onResult(String jsonString) {
                // The loading dialog is dismissed in finally, so it closes on success, on a server
                // refusal and on unparsable JSON alike.
                try {
                    JSONObject result = new JSONObject(jsonString);
                    // A server refusal shows its msg; only success notifies the listener, sets
                    // RESULT_OK and may finish the host.
                    if (result.getBoolean("success")) {
                        if (saveListener != null) {
                            saveListener.onSaved(educationText.getText().toString());
                        }
                        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                        ToastUtil.showToast("保存成功");
                        if (shouldFinishAfterSave()) {
                            getActivity().finish();
                        }
                    } else {
                        ToastUtil.showToast(result.optString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast("保存失败");
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * These TextWatcher callbacks are empty, so text watched through this fragment triggers
     * nothing.
     */
    @Override
    public void afterTextChanged(Editable et) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Acts only while the major field has focus. On show it collapses the app bar and scrolls so
     * the major label is at the top: the label's window y minus the content's window y. On hide it
     * scrolls back to the top.
     */
    private void scrollToInput(NestedScrollView scrollView, AppBarLayout appBarLayout, boolean show, int keyboardHeight) {
        if (scrollView == null || appBarLayout == null) {
            return;
        }
        if (!majorEdit.hasFocus()) {
            return;
        }
        if (show) {
            int[] editLocation = new int[2];
            majorLabel.getLocationInWindow(editLocation);
            View child = scrollView.getChildAt(0);
            int[] scrollViewLocation = new int[2];
            child.getLocationInWindow(scrollViewLocation);
            appBarLayout.setExpanded(false);
            scrollView.smoothScrollTo(0, editLocation[1] - scrollViewLocation[1]);
        } else {
            scrollView.smoothScrollTo(0, 0);
        }

    }

    public void setOnSaveListener(EduSaveListener listener) {
        this.saveListener = listener;
    }

    /**
     * Request code 1 matches the launch of PerformanceAtSchoolActivity in onClick. Missing extras
     * come back as null, which TextUtils.isEmpty in refreshScoreText treats as empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            score = data.getStringExtra("result_key_point");
            fullScore = data.getStringExtra("result_key_full_point");
            duty = data.getStringExtra("result_key_work_job_content");

            refreshScoreText();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden before any picker or activity opens over the form.
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.rl_eduType:
                // After the picker returns, the mode is re-read from typeText's tag; updateTypeUi
                // then clears school and major even if the mode did not change.
                OptionPickerHelper.getInstance().showPickerWithCallback(getActivity(), typeText, "17", "", () -> {
                    updateTypeUi(!CommonUtils.getViewTag(typeText).equals("1"));
                });
                break;
            case R.id.rl_educationArea:
                // The linked picker returns degree and system codes and texts. They are stored for
                // save and for the year defaults in showTimePicker.
                OptionPickerHelper.getInstance().showLinkedPicker(getActivity(), educationText, "", "27", degreeText, eduSysText, (degreeCode, degreeText, eduSysCode, eduSysText) -> {
                    this.degreeText = degreeText;
                    this.degreeCode = degreeCode;
                    this.eduSysText = eduSysText;
                    this.eduSys = eduSysCode;
                    educationText.setText(MessageFormat.format("{0}{1}{2}", this.degreeText, TextUtils.isEmpty(this.eduSysText) ? "" : " · ", this.eduSysText));
                });
                break;
            // Both rows open the same picker, which sets start and end years together.
            case R.id.rl_eduStartTime:
            case R.id.rl_eduEndTime:
                showTimePicker();
                break;
            case R.id.rl_performanceAtSchool:
                // Current values are passed in so they can be edited; the result comes back
                // through onActivityResult with request code 1.
                startActivityForResult(PerformanceAtSchoolActivity.newIntent(getActivity(), score, fullScore, duty), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the arguments before any view exists; invalid JSON is printed and leaves resumeJson
     * null, giving an empty form.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            annexResumeId = getArguments().getString("intent_key_create_enclosure_resume_id");
            getArguments().getString("comeFromThatActivity");
            String resumeWorkData = getArguments().getString("resumeWorkData");
            if (!TextUtils.isEmpty(resumeWorkData)) {
                try {
                    resumeJson = new JSONObject(resumeWorkData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and initialised only once and kept across view re-creation. A kept
        // view may still sit in its old parent, so it is detached first, because a view can have
        // only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_resume_edu, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, so the inputs are refilled from the original JSON each
        // time.
        reload();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }

    /**
     * Asks first; on confirm it deletes the entry identified by eduId within annexResumeId.
     * Success sets RESULT_OK and always finishes the host, unlike save; any failure shows the same
     * message, and the loading dialog closes in finally.
     */
    public void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "是否确定删除此信息", "确定", "取消");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showLoadingDialog("删除中...");
                requestParams.clear();
                requestParams.put("part", "edu");
                requestParams.put("div_id", eduId);
                requestParams.put("annex_resume_id", annexResumeId);
                NetWorkRequest.request(getActivity(), "delete_resume", requestParams, new StringCallback() {
                    @Override
                    public void onResult(String jsonString) {
                        try {
                            JSONObject result = new JSONObject(jsonString);
                            if (result.getBoolean("success")) {
                                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                                ToastUtil.showToast("删除成功");
                                getActivity().finish();
                            } else {
                                ToastUtil.showToast("删除失败");
                            }

                        } catch (JSONException e) {
                            ToastUtil.showToast("删除失败");
                            e.getLocalizedMessage();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
