/*
 * Collects a company keyword to block and hands it back to the calling screen as the activity
 * result under "addKeyword". The caller's simple class name, passed as "comeFromThatActivity",
 * picks the path. For the industry-shield screen or the job list, the keyword is first saved on
 * the server and the result also carries the returned "keyword_code". For any other caller it is
 * returned at once. A TextWatcher on the input switches the add button between an idle and an
 * active look as the field becomes empty or non-empty.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加屏蔽公司关键字页面.
 */
public class AddShieldCompanyActivity extends BaseActivity implements TextWatcher {

    private EditText keywordEdit;
    private TextView remindText, addButton;
    /**
     * True only when the caller is one of the two screens that need the keyword saved on the
     * server before returning; set once in initData.
     */
    private boolean fromIndustry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shield_company);
        initView();
        initData();
    }

    private void initData() {
        String comeFromThatActivity = getIntent().getStringExtra("comeFromThatActivity");
        String addKeyword = getIntent().getStringExtra("addKeyword");
        setTitleText("添加关键字");

        // The listener was added in initView, so this setText also runs afterTextChanged and the
        // button style matches any prefilled keyword.
        keywordEdit.setText(TextUtils.isEmpty(addKeyword) ? "" : addKeyword);
        if (TextUtils.equals(comeFromThatActivity, ShieldCompanyIndustryActivity.class.getSimpleName()) || TextUtils.equals(comeFromThatActivity, JobListActivity.class.getSimpleName())) {
            fromIndustry = true;
        }

        // Only the industry-shield caller gets the other notice and hint; the job-list caller
        // takes the server path but keeps the layout's default texts.
        if (TextUtils.equals(comeFromThatActivity, ShieldCompanyIndustryActivity.class.getSimpleName())) {
            remindText.setText(getResources().getString(R.string.add_shield_company_notice));
            keywordEdit.setHint("请填写不想看公司关键字");
        }
    }

    private void initView() {
        initTitleBar();
        keywordEdit = (EditText) findViewSafely(R.id.et_companyKeyWord);
        remindText = (TextView) findViewSafely(R.id.tv_remind);
        addButton = (TextView) findClickableView(R.id.tv_addKeyWord, true);
        keywordEdit.addTextChangedListener(this);
        findClickableView(R.id.iv_clearKeyWord, true);
    }

    /**
     * 保存添加的关键字
     */
    private void submitKeyword() {
        String keyword = keywordEdit.getText().toString();
        // TextUtils.isEmpty rejects only null or zero length, so input made only of spaces still
        // passes.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast("请输入屏蔽公司关键字");
            return;
        }
        hideKeyBoard();
        Intent intent = new Intent();
        intent.putExtra("addKeyword", keyword);

        if (fromIndustry) {
            showLoadingDialog("正在添加...");
            // The keyword is URL-encoded into the action string, so an & or = inside it cannot
            // split off into extra parameters; "A&B" is sent as "A%26B".
            NetWorkRequest.request(this, "add_blench_keyword&keyword=" + Uri.encode(keyword), null, new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        if (resultObj.optBoolean("success")) {
                            // The intent built above carries both the keyword and the server's
                            // code back to the caller.
                            intent.putExtra("keyword_code", resultObj.optJSONObject("data").optString("keyword_code"));
                            setResult(RESULT_OK, intent);
                            ToastUtil.showToast("屏蔽公司关键字添加成功");
                            finish();
                        } else {
                            // On a server failure the screen stays open with the server's message,
                            // so the user can edit and try again.
                            ToastUtil.showToast(resultObj.optString("msg"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast("添加失败,稍后重试!");
                        e.printStackTrace();
                    } finally {
                        // Runs on success, server failure and parse failure alike, so the loading
                        // dialog never stays up.
                        dismissLoadingDialog();
                    }
                }
            });
        } else {
            // Other callers get the keyword back without any request.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyBoard();
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Zero length gives the grey, unselected style; any text, even one space, gives the active
        // submit style.
        if (s.length() == 0) {
            addButton.setBackground(getResources().getDrawable(R.drawable.shape_solid_f1f1f1_corners2));
            addButton.setTextColor(getResources().getColor(R.color.color_999999));
            addButton.setSelected(false);
        } else {
            addButton.setBackground(getResources().getDrawable(R.drawable.common_submit_btn_click_style));
            addButton.setTextColor(getResources().getColor(R.color.color_ffffff));
            addButton.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_clearKeyWord:
                keywordEdit.setText("");
                break;
            case R.id.tv_addKeyWord:
                submitKeyword();
                break;
            default:
                break;
        }
    }
}
