/*
 * Builds editable keyword rows, each a keyword plus a numeric day count, inside a container the
 * screen supplies. Later it reads them back to post one consume_top request for a job. Each row is
 * a LinearLayout whose first child is the keyword EditText and second is the days EditText, and
 * submit relies on that order. The container is remembered in keywordLayout each time a row is
 * added, so init, then addKeyword or showKeywords, then submit is the order the code needs.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.BaseActionView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keyword pinning (置顶推广) of one job: at most 3 keyword rows, each with its number of days, are
 * sent together; the saved list goes back to the job list as "top_list".
 */
public class PromotionPresenter {
    /**
     * Cap on rows in the container; both the add button and showKeywords stop there.
     */
    private static final int MAX_KEYWORDS = 3;
    private Activity activity;
    private BaseActionView view;
    private LinearLayout keywordLayout;

    public void init(Activity activity, BaseActionView view) {
        this.activity = activity;
        this.view = view;
    }

    private void addRow(LinearLayout container, String keyword, String days) {
        // Stored here because submit is not given a container. If no row was ever added, submit
        // sees null, collects nothing and reports that a keyword is needed.
        keywordLayout = container;
        LinearLayout row = new LinearLayout(activity);
        EditText keywordText = new EditText(activity);
        keywordText.setHint("置顶关键词");
        keywordText.setText(keyword);
        EditText dayText = new EditText(activity);
        dayText.setHint("天数");
        dayText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dayText.setText(days);
        // A width of 0 lets the weights decide: 2 to 1 gives the keyword two thirds of the row and
        // the days one third.
        row.addView(keywordText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        row.addView(dayText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        container.addView(row);
    }

    public void addKeyword(LinearLayout container, ImageView addButton, String jobId) {
        // Adds a blank row only while under the cap, then hides the button once the cap is met.
        // With 2 rows, a tap makes the third row and hides the button.
        if (container.getChildCount() < MAX_KEYWORDS) {
            addRow(container, "", "");
        }
        if (container.getChildCount() >= MAX_KEYWORDS) {
            addButton.setVisibility(View.GONE);
        }
    }

    public void showKeywords(LinearLayout container, JSONArray topList, String jobId) {
        // Stops at 3 even if the saved list is longer. Rows are appended to whatever the container
        // already holds.
        for (int i = 0; i < topList.length() && i < MAX_KEYWORDS; i++) {
            JSONObject item = topList.optJSONObject(i);
            addRow(container, item.optString("keyword"), item.optString("days"));
        }
    }

    public void submit(final String jobId, String price) {
        JSONArray keywords = new JSONArray();
        try {
            for (int i = 0; keywordLayout != null && i < keywordLayout.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) keywordLayout.getChildAt(i);
                String keyword = ((EditText) row.getChildAt(0)).getText().toString().trim();
                String days = ((EditText) row.getChildAt(1)).getText().toString().trim();
                // A row with no keyword is skipped, whatever its days field holds.
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }
                // A keyword with empty or non-positive days stops the whole submit. A value
                // parseInt cannot read, such as one too large for an int, throws, and the catch
                // shows the same message.
                if (TextUtils.isEmpty(days) || Integer.parseInt(days) <= 0) {
                    ToastUtils.showToast("请输入置顶天数");
                    return;
                }
                // days is sent as the trimmed string, not as the parsed number.
                keywords.put(new JSONObject().put("keyword", keyword).put("days", days));
            }
        } catch (Exception e) {
            ToastUtils.showToast("请输入置顶天数");
            return;
        }
        if (keywords.length() == 0) {
            ToastUtils.showToast("请输入置顶关键词");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The rows go as one JSON string, for example [{"keyword":"java","days":"7"}].
        params.put("top_list", keywords.toString());
        params.put("price", price);
        view.showLoading("提交中...");
        NetWorkRequestUtils.request(activity, "consume_top&job_id=" + jobId, params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                view.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToast("设置置顶推广成功");
                        Intent intent = new Intent();
                        intent.putExtra("job_id", jobId);
                        // On success the caller gets the job id and the server's saved top_list as
                        // a JSON string, and this screen closes.
                        intent.putExtra("top_list", jsonObject.optJSONObject("data").optJSONArray("top_list").toString());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("设置置顶推广失败");
                }
            }
        });
    }
}
