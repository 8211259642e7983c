/*
 * Shows report reasons from a JSON array with keys "report_id" and "report_name", one inflated row
 * each, followed by a blank spacer row. Tapping a row hands its id to the listener given in the
 * constructor and closes the dialog; tapping the root closes it with no selection. The window
 * spans the full screen width with a 0.7 dim, and outside touches do not cancel it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeReportDialog extends Dialog {
    private Activity activity;
    private OnReportSelectListener listener = null;
    private LinearLayout container;
    private JSONArray reportList = null;


    public interface OnReportSelectListener {
        void onReportSelected(String reportId);
    }



    public ResumeReportDialog(Activity activity, JSONArray reportList,
                              OnReportSelectListener listener) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity  = activity;
        this.reportList = reportList;
        this.listener   = listener;
    }

    private void populateReports() {
        container.removeAllViews();

        // With no entries there is nothing to pick, so the dialog closes at once and no spacer is
        // added.
        if (reportList == null || reportList.length() <= 0) {
            dismiss();
            return;
        }

        for (int i = 0; i < reportList.length(); i++) {

            JSONObject obj = reportList.optJSONObject(i);
            // optString gives "" for an absent key, so such a row still appears and reports an
            // empty id.
            String reportId = obj.optString("report_id");
            String reportName = obj.optString("report_name");

            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.enp_dialog_resume_report_item, null);

            TextView textView = view.findViewById(R.id.tv_resumeReport);
            textView.setText(reportName);

            // Both the callback and the dismiss sit inside the null check, so a tap only takes
            // effect when a listener was passed in.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onReportSelected(reportId);

                    dismiss();
                }
            });


            container.addView(view);
        }

        // 加底部占位
        View blank = LayoutInflater.from(activity)
                .inflate(R.layout.enp_blank_height, null);
        // Added after the loop so that the spacer sits below the last row.
        container.addView(blank);
    }


    private void bindViews() {
        container = findViewById(R.id.ll_resumeReportArea);

        View rlDialog = findViewById(R.id.rl_dialogRoot);
        rlDialog.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_resume_detail_report);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setCanceledOnTouchOutside(false);
        // Outside touches cancel neither this dialog nor the hosting activity.
        activity.setFinishOnTouchOutside(false);

        bindViews();
        // Runs after bindViews because it fills container.
        populateReports();



    }
}
