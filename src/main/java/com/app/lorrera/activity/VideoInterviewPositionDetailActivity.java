/*
 * Shows one position of an online job fair. The intent's netfair_job_flag and sid are sent to
 * netfair_job_info, and the returned data object fills the name, salary, company and description
 * views. The loading views move to state 1 before the request and to state 2 or 3 after it. A tap
 * on the failure view runs the same load again.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A position of an online job fair, opened from the fair's web hall (netfair_job_flag, sid).
 */
public class VideoInterviewPositionDetailActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the intent's params. loadPosition reads it again on every retry.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_interview_position_detail);
        initTitleBar();
        setTitleText("职位详情");
        initLoadingViews();
        initLoadingFailViews();
        requestParams = CommonUtils.getIntentParams(this);
        loadPosition();
    }

    private void loadPosition() {
        showLoadingState(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("netfair_job_flag", CommonUtils.getMapValue(requestParams, "netfair_job_flag"));
        params.put("sid", CommonUtils.getMapValue(requestParams, "sid"));
        NetWorkRequest.request(this, "netfair_job_info", params, result -> {
            try {
                JSONObject object = new JSONObject(result);
                JSONObject job = object.optJSONObject("data");
                // Both a true success flag and a data object are needed. Otherwise the server's
                // msg, which is empty if absent, is shown with state 3.
                if (object.optBoolean("success") && job != null) {
                    ((TextView) findViewSafely(R.id.tv_positionName)).setText(job.optString("job_name"));
                    ((TextView) findViewSafely(R.id.tv_positionSalary)).setText(job.optString("salary"));
                    ((TextView) findViewSafely(R.id.tv_companyName)).setText(job.optString("company_name"));
                    ((TextView) findViewSafely(R.id.tv_positionContent)).setText(job.optString("job_content"));
                    showLoadingState(2);
                } else {
                    setLoadingState(3, object.optString("msg"));
                }
            } catch (JSONException e) {
                // Only reached when the reply is not a JSON object, since the opt getters never
                // throw.
                setLoadingState(3, "对不起，没找到您要的信息！");
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        loadPosition();
    }
}
