/*
 * Displays an entry pass with the current date, the app name, the user's name and, when the server
 * data asks for it, a prompt about the resume. The data arrives as a JSON string in the
 * "admissionData" extra. The stored resume flag chooses both the prompt wording and whether a tap
 * opens the resume editor or the resume creator, after which this screen closes.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;

/**
 * 入场凭证
 */
public class AdmissionTicketActivity extends BaseActivity {

    private TextView dateText, userNameText, perfectResumeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_ticket);
        initView();
        fillTicket();
    }

    private void initView() {
        initTitleBar();
        setTitleText("入场凭证");
        userNameText = (TextView) findViewSafely(R.id.tv_userName);
        dateText = (TextView) findViewSafely(R.id.tv_currentDate);
        perfectResumeText = (TextView) findClickableView(R.id.tv_perfectResume, true);

        ImageView admissionImage = (ImageView) findViewSafely(R.id.iv_admission);
        // Starts the pass image's animation as soon as the view is found.
        setAnimationPlaying(admissionImage, true);
    }

    @SuppressLint("SetTextI18n")
    private void fillTicket() {
        try {
            String date = CommonUtils.getCurrentDate("yyyy-MM-dd");
            String year = CommonUtils.getCurrentDate("yyyy");
            dateText.setText(date + " | ©" + year + getString(R.string.app_name));

            String data = getIntent().getStringExtra("admissionData");
            // With no extra only the date line is filled; the name and prompt keep their layout
            // defaults.
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataObj = new JSONObject(data);
                // The prompt shows only when need_save_resume is exactly "1"; a missing key gives
                // "" from optString and hides it.
                perfectResumeText.setVisibility(dataObj.optString("need_save_resume").equals("1") ? View.VISIBLE : View.GONE);
                String person_name = dataObj.optString("person_name");
                // INVISIBLE rather than GONE keeps the name's space in the layout when the name is
                // empty.
                userNameText.setVisibility(TextUtils.isEmpty(person_name) ? View.INVISIBLE : View.VISIBLE);
                userNameText.setText(person_name);
                // Same flag onClick uses to pick the target screen, so the wording and the
                // destination agree.
                if (UserPreferences.getResumeFlag()) {
                    String html = "完善简历<font color=#000000>增加您的工作机会哟！</font>";
                    perfectResumeText.setText(CommonUtils.fromHtml(html));
                } else {
                    perfectResumeText.setText("您还没有简历，立即创建简历！");
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; the date line set before it stays.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_perfectResume) {
            Class clazz = UserPreferences.getResumeFlag() ? ResumeEditActivity.class : CreateResumeActivity.class;
            CommonUtils.startActivity(this, clazz);
            finish();
        }
    }
}
