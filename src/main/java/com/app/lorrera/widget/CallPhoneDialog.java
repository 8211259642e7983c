/*
 * In onCreate, inflates one text row per phone number into the layout. Tapping a row closes the
 * dialog, sends a statistics request tagged with the job flag and then dials that number through
 * CommonUtils.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.List;

/**
 * 职位有多个联系电话时让用户选一个拨打，拨打前统计一次。
 */
public class CallPhoneDialog extends BaseDialog {
    private final Activity activity;
    private final List<String> phoneNumbers;
    private final String jobFlag;

    public CallPhoneDialog(Activity activity, List<String> phoneNumbers, String jobFlag) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.phoneNumbers = phoneNumbers;
        this.jobFlag = jobFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_phone);
        setFullWidthWithGravity(0.5f, Gravity.BOTTOM);
        LinearLayout phoneLayout = findViewById(R.id.ll_phones);
        // An empty list leaves only the cancel button; duplicate numbers give duplicate rows.
        for (String phone : phoneNumbers) {
            TextView phoneText = (TextView) getLayoutInflater().inflate(R.layout.item_call_phone, phoneLayout, false);
            phoneText.setText(phone);
            phoneText.setOnClickListener(v -> call(phone));
            phoneLayout.addView(phoneText);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    private void call(String phone) {
        dismiss();
        // Sent before dialing. jobFlag is appended to the query text as it is, so a null flag
        // becomes the text "null".
        NetWorkRequest.request(activity, "call_phone_stat&job_flag=" + jobFlag, null, null);
        CommonUtils.callPhone(activity, phone);
    }
}
