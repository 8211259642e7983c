/*
 * Collects an appeal against a job review, posts it with the job ids given to the constructor, and
 * closes once the server accepts it. The user picks one of two appeal types from a list that can
 * be opened and closed, then types a reason. onCreate inflates the layout and wires the views
 * through initViews. onClick handles the two type choices, cancel, confirm and the list toggle.
 * submitAppeal checks the state those clicks set, then sends it through NetWorkRequestUtils.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppealDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * Stays 0 until a type row is tapped, and submitAppeal refuses to send while it is 0.
     */
    private int appealType = 0; //1 审核结果 2 审核规则
    private String jobIds;
    private TextView tvAppeal;
    private LinearLayout appealLayout;
    private EditText appealContent;
    /**
     * Fetched once in the constructor; it is used only to hide the keyboard when the type list
     * opens.
     */
    private InputMethodManager inputMethodManager = null;

    public AppealDialog(Activity activity, String jobIds) {
        super(activity, R.style.enp_Alert_Dialog);
        this.jobIds = jobIds;
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The checks run in the order type, empty text, length, so only the first failure is toasted.
     * For example, a reason of 201 characters after trimming is rejected, while one of 200 is
     * sent.
     */
    private void submitAppeal() {
        if (appealType == 0) {
            ToastUtils.showToast("请选择申诉类型");
            return;
        }

        String content = appealContent.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入申诉原因");
            return;
        }

        if (content.length() > 200) {
            ToastUtils.showToast("最多输入200字");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(appealType));
        params.put("job_ids", jobIds);
        params.put("content", content);

        // dismiss runs only when "success" is true. Otherwise the server's "msg" is toasted and
        // the dialog stays open for editing. A parse error is only logged, so the dialog also
        // stays open.
        NetWorkRequestUtils.request(activity, "job_audit_record", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.showToast("申诉成功");
                        dismiss();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e.getLocalizedMessage());
                }
            }
        });

    }

    private void initViews() {
        applyFullWidth();
        tvAppeal = findViewById(R.id.tv_appeal);
        appealLayout = findViewById(R.id.ll_appeal);
        appealContent = findViewById(R.id.et_appealContent);
        findViewById(R.id.tv_appealType1).setOnClickListener(this);
        findViewById(R.id.tv_appealType2).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        tvAppeal.setOnClickListener(this);

        // Focusing the reason field closes the type list if it is open, so typing and the list are
        // not both on screen.
        appealContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (appealLayout.getVisibility() == View.VISIBLE) {
                        appealLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_appealType1) {
            tvAppeal.setText("不认同审核结果");
            appealType = 1;
            appealLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_appealType2) {
            tvAppeal.setText("不清楚审核规则");
            appealLayout.setVisibility(View.GONE);
            appealType = 2;
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            submitAppeal();
        } else if (v.getId() == R.id.tv_appeal) {
            // Flips the type list between shown and gone. When it has just become visible, the
            // keyboard is hidden; this is the reverse of the focus listener, which closes the list
            // when the reason field gains focus.
            appealLayout.setVisibility(appealLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            if (inputMethodManager != null) {
                if (appealLayout.getVisibility() == View.VISIBLE) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because initViews looks up child views
        // and adjusts the window attributes.
        setContentView(R.layout.enp_dialog_appeal);
        initViews();
    }
}
