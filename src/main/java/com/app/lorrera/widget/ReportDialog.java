/*
 * A centred dialog with a text field for a report reason and cancel and confirm buttons. Confirm
 * passes the trimmed text, which may be empty, to the ReportListener and leaves the dialog open.
 * Cancel only dismisses it.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;

import com.app.lorrera.R;

/**
 * 填写举报原因；是否合格、是否关闭由监听者决定。
 */
public class ReportDialog extends BaseDialog {
    private ReportListener reportListener;

    public interface ReportListener {
        void onReport(String reportReason);
    }

    public ReportDialog(Activity activity) {
        super(activity, R.style.basic_Alert_Dialog);
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        setFullWidthWithGravity(0.5f, Gravity.CENTER);
        EditText reasonEdit = findViewById(R.id.et_reportReason);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Without a listener, confirm does nothing. The listener has to call dismiss itself once
        // it accepts the reason.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (reportListener != null) {
                reportListener.onReport(reasonEdit.getText().toString().trim());
            }
        });
    }
}
