/*
 * Lists report reasons from a JSON array, each with "id" and "name", and posts the chosen one
 * together with the resume id as a "report_resume" request. The list is built in onCreate after
 * the views are bound, and a null or empty list closes the dialog at once. The server reply is
 * parsed as JSON: the success listener fires only when "success" is true, and the reply's "msg" is
 * toasted in either case.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportChatDialog extends BaseDialog {

    private Activity activity;
    private JSONArray reportList;
    private String resumeId = "";
    private OnReportSuccessListener listener;

    private LinearLayout reportContainer;

    public ReportChatDialog(Activity activity, JSONArray reportList, String resumeId) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.reportList = reportList;
        this.resumeId = resumeId;
    }

    private void populateReports() {
        // Clears earlier rows so that a rebuild does not duplicate entries.
        reportContainer.removeAllViews();

        if (reportList == null || reportList.length() == 0) {
            dismiss();
            return;
        }

        try {
            for (int i = 0; i < reportList.length(); i++) {

                JSONObject obj = reportList.optJSONObject(i);

                // Inflated against the container without attaching, so the row gets the
                // container's layout params; addView below attaches it.
                View view = LayoutInflater.from(activity)
                        .inflate(R.layout.enp_item_chat_report, reportContainer, false);

                TextView tvName = view.findViewById(R.id.tv_reportName);

                // Captured per row so that each click submits its own id.
                String reportId = obj.optString("id");

                tvName.setText(obj.optString("name"));

                tvName.setOnClickListener(v -> onReportItemClick(reportId, v));

                reportContainer.addView(view);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void bindViews() {
        reportContainer = findViewById(R.id.ll_addReportItem);

        RelativeLayout rlDialog = findViewById(R.id.rl_content);
        rlDialog.setOnClickListener(this::onContentClick);
    }

    private void onReportItemClick(String reportId, View touchedView) {
        submitReport(reportId);
    }

    private void onContentClick(View view) {
        dismiss();
    }

    private void submitReport(String reportId) {
        Map<String, String> params = new HashMap<>();
        params.put("report_id", reportId);
        // resumeId is the value passed to the constructor.
        params.put("resume_id", resumeId);

        NetWorkRequestUtils.request(activity, "report_resume",
                params, this::handleReportResponse);
    }

    private void handleReportResponse(String content) {
        try {
            JSONObject json = new JSONObject(content);

            if (json.optBoolean("success")) {
                // 只有真正成功时才回调
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            // Also shown when success is false, so the user sees the server's message in either
            // case. A reply that is not valid JSON skips both the callback and the toast and is
            // only logged.
            ToastUtils.showToast(json.optString("msg"));

        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    public interface OnReportSuccessListener {
        void onSuccess();
    }

    public void setOnReportSuccessListener(OnReportSuccessListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_popup_chat_report);
        applyFullWidth();
        setCanceledOnTouchOutside(true);
        bindViews();
        // Must follow bindViews because it writes into reportContainer.
        populateReports();
    }
}
