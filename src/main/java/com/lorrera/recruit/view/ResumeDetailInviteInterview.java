/*
 * Lets the user pick an interview date and time with wheel pickers, then submits them to the
 * set_more_bottom request together with resume, apply and invite ids from the launching Intent.
 * Date choices cover ten days starting today and are built in initData. Time choices are half-hour
 * slots from 08:00 to 20:30. Each picker remembers the last index chosen, so it reopens on that
 * value. On OK the shown date and time are joined into auditionTime before the request, and a
 * successful response returns RESULT_OK with the resume and job ids and closes the screen.
 * initViews must run before initData, which writes into the text views it finds.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.date.WheelPickerPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ResumeDetailInviteInterview extends BaseActivity {
    private TextView dateText, timeText;
    private String resumeId;
    private String applyId;
    private String inviteId;
    private String auditionTime;
    private String jobId;
    String[] timeSlots = new String[]{"08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30"};
    String[] dateOptions = new String[10];

    /**
     * Index 4 in timeSlots is 10:00, the text initData shows, so the time picker first opens on
     * the displayed value.
     */
    private int timeIndex = 4;
    private int dateIndex = 0;

    private void showPicker(int type, View view) {
        // Type 1 selects the date list and any other value selects the time list; the same test
        // picks which remembered index the wheel starts on.
        ArrayList<String> data = new ArrayList<>(Arrays.asList(type == 1 ? dateOptions : timeSlots));
        WheelPickerPopup wheelPickerPopup = new WheelPickerPopup(ResumeDetailInviteInterview.this, type == 1 ? dateIndex : timeIndex, "时间");
        wheelPickerPopup.wheelView.setItems(data, type == 1 ? dateIndex : timeIndex);
        wheelPickerPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        wheelPickerPopup.setOnPickListener(new WheelPickerPopup.OnPickListener() {
            @Override
            public void onPick(int selectListIndex, int listIndex, int tabIndex) {
                // The listener captures data, so selectListIndex indexes the same list the wheel
                // shows. An empty result leaves both the text and the stored index unchanged.
                String result = data.get(selectListIndex);
                if (!TextUtils.isEmpty(result)) {
                    if (type == 1) {
                        dateText.setText(result);
                        dateIndex = selectListIndex;
                    } else {
                        timeText.setText(result);
                        timeIndex = selectListIndex;
                    }
                }
            }
        });
    }


    private void initData() {
        resumeId = getIntent().getStringExtra("resume_id");
        applyId = getIntent().getStringExtra("apply_id");
        inviteId = getIntent().getStringExtra("invite_id");
        jobId = getIntent().getStringExtra("job_id");
        timeText.setText("10:00");
        // Fills dateOptions with today plus 0 through 9 days: index 0 is today and index 9 is nine
        // days later, each as yyyy-MM-dd.
        for (int i = 0; i < 10; i++) {
            dateOptions[i] = this.getDateText(i);
        }
        dateText.setText(dateOptions[0]);
    }

    private void initViews() {
        initTitleBar("标记为\"已邀请面试\"", "", true, true, "#ffffff");
        dateText = (TextView) findViewById(R.id.tv_interviewDate);
        timeText = (TextView) findViewById(R.id.tv_interviewTime);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        dateText.setOnClickListener(this);
        timeText.setOnClickListener(this);
    }

    private void submitInterview() {
        HashMap<String, String> map = new HashMap<>();
        // auditionTime must already have been set by onClick. Ids missing from the Intent are put
        // into the map as null.
        map.put("bottom_id", "3");
        map.put("resume_id", resumeId);
        map.put("apply_id", applyId);
        map.put("invite_id", inviteId);
        map.put("audition_time", auditionTime);

        showLoadingDialog(this, "设置中...");
        NetWorkRequestUtils.request(this, "set_more_bottom", map, new NetWorkRequestUtils.ResponseCallback() {


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        Intent intent = new Intent();
                        intent.putExtra("resume_id", resumeId);
                        // A missing job id is returned to the caller as an empty string rather
                        // than null.
                        intent.putExtra("job_id", TextUtils.isEmpty(jobId)?"":jobId);
                        setResult(RESULT_OK, intent);
                        dismissLoadingDialog();
                        finish();
                        ToastUtils.showToast("设置已通知成功");
                    } else {
                        ToastUtils.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("设置已通知失败");
                    e.getLocalizedMessage();
                } finally {
                    // The dialog is dismissed on every path here, including the failure paths,
                    // which show a toast and keep the screen open for another try.
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    public String getDateText(int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance(); // 今天
        // Calendar.add rolls over month and year ends, so an offset past the end of a month gives
        // a date in the next month.
        calendar.add(Calendar.DATE, day);
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_ok) {
            // Joins the shown date and time with a space and appends seconds, so a date text D
            // with time 10:00 gives "D 10:00:00".
            auditionTime = dateText.getText().toString() + " " + timeText.getText().toString() + ":00";
            submitInterview();
        } else if (id == R.id.tv_interviewDate) {
            showPicker(1, v);
        } else if (id == R.id.tv_interviewTime) {
            showPicker(2, v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_resume_detail_inviteinterview);
        initViews();
        initData();
    }
}
