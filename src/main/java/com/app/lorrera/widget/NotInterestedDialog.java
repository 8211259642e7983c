/*
 * Lets the user pick what to hide for one job (the job itself, its industry, its company or
 * intermediary postings) and submits the choice as the "set_unlike" request. Each option TextView
 * keeps its on/off state in its tag, with "1" meaning on. toggleOption flips that tag and submit
 * reads it back, turning the ticked options into a comma-separated code list. The setters for
 * positionAllowed, intermediaryAllowed and intermediaryHidden can run before or after onCreate:
 * they store the flag and, once the views exist, also update visibility, while initViews applies
 * the stored flags when it builds the views. On a successful reply the listener learns whether
 * intermediaries were hidden and the dialog closes; on failure the server message is toasted and
 * the dialog stays open.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 不感兴趣弹框
 */
public class NotInterestedDialog extends BaseDialog implements View.OnClickListener {
    private NotInterestedListener callback;
    private TextView position, calling, hideCompany, intermediary;
    private LoadingDialog loadingDialog = null;
    /**
     * The intermediary option shows only while this is true and intermediaryHidden is false, so
     * with the default false it starts hidden.
     */
    private boolean intermediaryAllowed = false;
    private boolean positionAllowed = false;
    private String companyName, industryName, jobFlag;
    private boolean intermediaryHidden; //是否强制隐藏<不看中介/代招>
    private Activity activity;

    public NotInterestedDialog(Activity activity, String jobFlag, String industryName, String companyName, NotInterestedListener callback) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.callback = callback;
        this.industryName = industryName;
        this.companyName = companyName;
        this.jobFlag = jobFlag;
    }

    private void initViews() {
        position = findViewById(R.id.tv_position);
        calling = findViewById(R.id.tv_calling);
        hideCompany = findViewById(R.id.tv_hideCompany);
        intermediary = findViewById(R.id.tv_intermediary);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        position.setOnClickListener(this);
        calling.setOnClickListener(this);
        hideCompany.setOnClickListener(this);
        intermediary.setOnClickListener(this);

        position.setText(CommonUtils.fromHtml("不看该职位"));
        // Uses the flag stored by setPositionAllowed, which may have been called before the views
        // existed.
        position.setVisibility(positionAllowed ? View.VISIBLE : View.GONE);

        // The industry and company names are wrapped in a gray font tag and parsed as HTML; a null
        // name is concatenated as the text "null".
        calling.setText(CommonUtils.fromHtml("不看此类行业<font color=#666666>(" + industryName + ")</font>"));
        hideCompany.setText(CommonUtils.fromHtml("不看该公司<font color=#666666>(" + companyName + ")</font>"));
        intermediary.setVisibility(intermediaryHidden || !intermediaryAllowed ? View.GONE : View.VISIBLE);
        intermediary.setText(CommonUtils.fromHtml("不看<font color=#666666>中介/代招</font>"));
    }

    /**
     * Parses the reply as JSON, and a malformed reply throws and is only logged; the finally block
     * closes the loading dialog on every path: success, server failure or parse error.
     */
    private void handleResponse(boolean concealIntermediary, String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optBoolean gives false when "success" is absent, so such replies count as failures
            // and toast "msg", which is empty if absent.
            if (object.optBoolean("success")) {
                if (callback != null) {
                    callback.onResult(concealIntermediary);
                }
                dismiss();
            } else {
                ToastUtil.showToast(object.optString("msg"));
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }finally {
            dismissLoading();
        }
    }

    /**
     * 提交屏蔽选项
     */

    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        String code = "";
        // Each ticked option appends its code and a comma; for example, ticking industry and
        // company builds "2,4,", which is trimmed below to "2,4".
        if (CommonUtils.getViewTag(calling).equals("1")) {
            code += "2,";
        }
        if (CommonUtils.getViewTag(hideCompany).equals("1")) {
            code += "4,";
        }

        boolean isConcealIntermediary = false;
        // The intermediary tick counts only while that option is visible, so a tick left on before
        // it was hidden is not sent, and the listener then gets false.
        if (intermediary.getVisibility() == View.VISIBLE) {
            isConcealIntermediary = CommonUtils.getViewTag(intermediary).equals("1");
            if (isConcealIntermediary) {
                code += "5,";
            }
        }
        if (CommonUtils.getViewTag(position).equals("1")) {
            code += "6,";
        }
        // With nothing ticked, code is empty: a toast asks for at least one choice and no request
        // is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("至少选择一项");
            return;
        }

        // Drops the trailing comma; the empty check above guarantees at least one character.
        code = code.substring(0, code.length() - 1);
        params.put("code", code);
        params.put("job_flag", jobFlag);
        showLoading("屏蔽中...");
        // Copied into an effectively final local so that the lambda can capture it and pass it to
        // handleResponse.
        boolean finalIsConcealIntermediary = isConcealIntermediary;
        NetWorkRequest.request(activity, "set_unlike", params, response -> handleResponse(finalIsConcealIntermediary, response));
    }

    /**
     * 切换选择的选项
     */

    private void toggleOption(TextView view) {
        if (view == null) {
            return;
        }
        // Any tag other than "1" counts as off, so a tap sets "1" and shows the on icon, and a tap
        // on an option that is on sets "0" and shows the off icon.
        boolean selected = CommonUtils.getViewTag(view).equals("1");
        String tag = selected ? "0" : "1";
        view.setTag(tag);
        view.setCompoundDrawablesWithIntrinsicBounds(!selected ? R.mipmap.home_choice_on : R.mipmap.home_choice_off, 0, 0, 0);
    }

    /**
     * Clearing the field makes the next showLoading create a fresh LoadingDialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setIntermediaryAllowed(boolean intermediaryAllowed) {
        this.intermediaryAllowed = intermediaryAllowed;
        if (intermediary != null) {
            intermediary.setVisibility(!intermediaryHidden && intermediaryAllowed ? View.VISIBLE : View.GONE);
        }
    }

    public void setPositionAllowed(boolean positionAllowed) {
        this.positionAllowed = positionAllowed;
        if (position != null) {
            position.setVisibility(positionAllowed ? View.VISIBLE : View.GONE);
        }
    }

    public void setIntermediaryHidden(boolean intermediaryHidden) {
        this.intermediaryHidden = intermediaryHidden;
        if (intermediary != null) {
            intermediary.setVisibility(intermediaryHidden || !intermediaryAllowed ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * An existing LoadingDialog is reused as it is, so msg applies only when a new one is created.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, msg);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_position:
            case R.id.tv_hideCompany:
            case R.id.tv_intermediary:
            case R.id.tv_calling:
                toggleOption((TextView) v);
                break;
            case R.id.tv_ok:
                submit();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_page_no_want);
        setFullWidth(0.7f);
        // Outside touches don't close the dialog; it closes through cancel or after a successful
        // submit.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * onResult gets true only when the intermediary option was visible and ticked at submit time.
     */
    public interface NotInterestedListener {
        void onResult(boolean concealIntermediary);
    }

}
