/*
 * Picks a deadline date and time and returns it as a "yyyy-MM-dd HH:mm" string under dateTime.
 * initPickers starts the date picker at the incoming dateTime, or at today, and records edits in
 * selectedDate, selectedTime and dateChanged. The title's right button, handled in
 * onTitleRightClick, builds the final value from those fields and returns it only if the check
 * against the current time passes.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataTimePickerActivity extends BaseActivity {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private String selectedDate;
    private String selectedTime; // 时分
    /**
     * Holds the time of creation; initPickers reads today's date and the current time from it, and
     * date changes are written back into it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * With minute, the time when the screen opened; it is used when the time picker was never
     * touched.
     */
    private int hour;
    private int minute;
    private boolean dateChanged = false;

    private void initPickers() {
        Intent intent = this.getIntent();
        String data = intent.getStringExtra("dateTime");
        // An incoming value must start with yyyy-MM-dd: characters 0–3, 5–6 and 8–9 are parsed as
        // year, month and day.
        selectedDate = data;
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added here and subtracted again for
        // DatePicker.init.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        if (!TextUtils.isEmpty(data)) {
            year = Integer.valueOf(data.substring(0, 4));
            month = Integer.valueOf(data.substring(5, 7));
            day = Integer.valueOf(data.substring(8, 10));
        }
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // DatePicker reports a 0-based month, which Calendar.set takes as it is.
                calendar.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                selectedDate = sdf.format(calendar.getTime());
                dateChanged = true;
            }
        });
        timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Pads single digits, so hour 9 and minute 5 become 09:05.
                selectedTime = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
            }
        });
    }

    /**
     * 初始化view实例
     */
    private void initViews() {
        initTitleBar("截止时间", "保存", true, true, "");
        datePicker = (DatePicker) findViewById(R.id.dpPicker);
        timePicker = (TimePicker) findViewById(R.id.tpPicker);
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        if (TextUtils.isEmpty(selectedTime)) {
            //设置的默认当前时间
            selectedTime = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
        }
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        String finalDateTime = "";
        // A picked date is used as it is; otherwise the incoming value is cut to its date part, or
        // the current time is used when there is none.
        if (dateChanged) {
            finalDateTime = selectedDate + " " + selectedTime;
        } else if (TextUtils.isEmpty(selectedDate)) {
            finalDateTime = currentDateTime;
        } else {
            //只改了时分没改日期
            finalDateTime = selectedDate.substring(0, 10) + " " + selectedTime;
        }
        // Only a result of 3 from compareDateTimes is accepted. When no date exists, the
        // comparison is skipped and the current time is returned.
        int comparedResult = 3;
        if (dateChanged || !TextUtils.isEmpty(selectedDate)) {
            comparedResult = AppUtils.compareDateTimes(currentDateTime, finalDateTime);
        } else {
            comparedResult = 3;
        }
        if (comparedResult == 3) {
            Intent intent = new Intent();
            intent.putExtra("dateTime", finalDateTime);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showToast("截止时间必须大于当前时间");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enp_activity_data_time_picker);
        initViews();
        initPickers();
    }
}
