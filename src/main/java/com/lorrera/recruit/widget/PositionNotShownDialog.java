/*
 * Shows why a job is not being displayed. On creation it asks the server for the reasons for the
 * job id, while the host activity shows a loading dialog. It then fills in a title and one row per
 * reason, each with text and a button that opens the row's link through AppUtils. A failed request
 * toasts the server message and closes the dialog. The submit button only closes it.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionNotShownDialog extends BaseDialog implements View.OnClickListener {


    private BaseActivity activity;

    private LinearLayout causeLayout;
    private TextView titleView;
    private String jobId;

    public PositionNotShownDialog(Activity activity, String jobId) {
        super(activity, R.style.enp_Alert_Dialog);
        // The given Activity is cast, so it must be a BaseActivity, or the constructor throws
        // ClassCastException; the loading calls depend on it.
        this.activity = (BaseActivity) activity;
        this.jobId = jobId;
    }

    /**
     * Rebuilds the list from scratch: removeAllViews runs first, so a repeated call does not
     * duplicate rows. A missing "reason" array leaves the list empty but still sets the title.
     */
    private void showReasons(JSONObject content) {
        String title = content.optString("title");
        titleView.setText(title);
        JSONArray causes = content.optJSONArray("reason");
        causeLayout.removeAllViews();
        for (int i = 0; causes != null && i < causes.length(); i++) {
            JSONObject cause = causes.optJSONObject(i);
            // Inflated with causeLayout as parent, to get its layout params, but not attached; it
            // is added explicitly at the end of each pass.
            View causeView = LayoutInflater.from(activity).inflate(R.layout.enp_item_position_not_shown_cause, causeLayout, false);
            TextView causeTitle = causeView.findViewById(R.id.tv_causeContent);
            TextView causeBtn = causeView.findViewById(R.id.tv_causeBtn);
            String name = cause.optString("name");
            String btnName = cause.optString("btn_name");
            causeTitle.setText(name);
            causeBtn.setText(btnName);
            String link = cause.optString("link");
            // The trailing arrow appears only when the row has a link. A row with an empty link
            // shows no icon, yet its click still goes to openLink.
            causeBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, TextUtils.isEmpty(link) ? 0 : R.mipmap.enp_my_arrow_grey_icon, 0);
            causeBtn.setOnClickListener(v -> openLink(link, v));
            causeLayout.addView(causeView);
        }
    }

    private void initView() {
        applyDimAndGravity(0.7f, Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        causeLayout = findViewById(R.id.ll_causeLayout);
        titleView = findViewById(R.id.tv_title);
        // The request starts from initView, so every time the dialog is created one load runs.
        loadReasons();
    }

    private void openLink(String link, View v) {
        AppUtils.openUrl(activity, link, false);
    }

    private void handleResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {
                JSONObject content = jsonObject.optJSONObject("data");
                showReasons(content);
            } else {
                ToastUtils.showToast(jsonObject.optString("msg"));
                dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dismiss();
        } finally {
            // Running in finally clears the activity's loading dialog for every outcome.
            activity.dismissLoadingDialog();
        }
    }

    private void loadReasons() {
        Map<String, String> map = new HashMap<>();
        map.put("job_id", jobId);
        activity.showLoadingDialog(activity, "加载中...");
        NetWorkRequestUtils.request(activity, "job_no_display_reason", map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                handleResponse(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enp_position_not_shown);
        initView();
    }
}
