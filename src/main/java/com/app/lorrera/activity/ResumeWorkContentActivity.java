/*
 * Lets the user type a work or project description and returns it to the caller. readInputType
 * first picks the mode from an extra, which fixes the title, a limit of 2000 or 500 chars and the
 * raw example resource. initViews applies these to the editor. loadExamples then prefills any
 * passed text and loads a JSON array of examples, shown one at a time in a cycle. Confirm requires
 * at least 10 chars and returns the text as "content" with RESULT_OK, while back closes without a
 * result.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ToastUtil;
import com.basic.file.FileUtils;

import java.io.IOException;
import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作内容/项目内容输入
 * */
public class ResumeWorkContentActivity extends BaseActivity {
    private EditText contentEdit;
    private TextView exampleJobName, exampleContent, contentSizeView;
    private RelativeLayout exampleArea;
    /**
     * Stays null when the resource cannot be read or parsed, and then the example methods do
     * nothing.
     */
    private JSONArray examples = null;
    /**
     * Index of the next example to show, wrapping back to 0.
     */
    private int exampleIndex = 0;
    private String inputType = "intent_value_work";
    private int maxLength = 2000;
    private String titleLabel = "工作内容";
    private int exampleResId = R.raw.resume_work_content_exapmle;

    private void showNextExample() {
        if (null == examples || examples.length() <= 0) {
            return;
        }
        JSONObject work = examples.optJSONObject(exampleIndex);
        exampleContent.setText(work.optString("job_content"));
        exampleJobName.setText(work.optString("name"));
        // With 3 examples the shown order is 0, 1, 2, 0, and so on.
        exampleIndex++;
        if (exampleIndex == examples.length()) {
            exampleIndex = 0;
        }
    }

    private void loadExamples() {
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            // Sets the counter for prefilled text: 150 chars in work mode shows "150/2000".
            contentSizeView.setText(MessageFormat.format("{0}/{1}", content.length(), maxLength));
        }
        String raw = null;
        try {
            // On IOException the error is logged and raw stays null, so no examples load.
            raw = FileUtils.readTextStream(getResources().openRawResource(exampleResId));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(raw)){
            try {
                examples = new JSONArray(raw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shows the first example at once, leaving the index at 1 for the next tap.
        showNextExample();
    }

    private void readInputType() {
        // A missing or empty extra, or the work value, gives work mode; any other input type selects
        // project mode.
        String requestedType = getIntent().getStringExtra("intent_key_input_type");
        inputType = TextUtils.isEmpty(requestedType) || TextUtils.equals(requestedType, "intent_value_work") ? "intent_value_work" : "intent_value_project";
        // These three values follow the mode and must be set before initViews reads them.
        titleLabel = TextUtils.equals(inputType, "intent_value_project") ? "项目内容" : "工作内容";
        maxLength = TextUtils.equals(inputType, "intent_value_project") ? 500 : 2000;
        exampleResId = TextUtils.equals(inputType, "intent_value_project") ? R.raw.resume_project_content_exapmle : R.raw.resume_work_content_exapmle;
    }

    private void initViews() {
        initTitleBar();
        setTitleText(titleLabel);
        setTitleBarRight(true, "确定");
        exampleJobName = findViewSafely(R.id.tv_exampleJobName);
        exampleContent = findViewSafely(R.id.tv_exampleContent);
        contentSizeView = findViewSafely(R.id.tv_contentSize);
        contentEdit = findViewSafely(R.id.et_workJobContent);
        exampleArea = findViewSafely(R.id.rl_exampleArea);
        findClickableView(R.id.tv_changeExample, true);
        findClickableView(R.id.tv_showExample, true);
        contentEdit.setHint(TextUtils.equals(inputType, "intent_value_project") ? R.string.project_content_hint : R.string.work_content_hint);
        // Caps typed or pasted text at maxLength chars.
        InputFilter[] filter = {new InputFilter.LengthFilter(maxLength)};
        contentEdit.setFilters(filter);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= maxLength) {
                    // Counter text, for example "37/500" in project mode.
                    contentSizeView.setText(MessageFormat.format("{0}/{1}", s.length(), maxLength));
                } else {
                    ToastUtil.showToast("最多输入" + maxLength + "字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the editor hides the example panel.
                exampleArea.setVisibility(View.GONE);
            }
        });
        // The examples start hidden. tv_showExample toggles them.
        exampleArea.setVisibility(View.GONE);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        hideKeyBoard();
        String content = contentEdit.getText().toString();
        // Empty text and text under 10 chars get the same message, which names the mode's limit
        // and title.
        if (TextUtils.isEmpty(content)) {
            showMessageDialog("请输入10-" + maxLength + "字的" + titleLabel);
            return;
        }
        if (!TextUtils.isEmpty(content) && content.length() < 10) {
            showMessageDialog("请输入10-" + maxLength + "字的" + titleLabel);
            return;
        }
        Intent intent = new Intent();
        // Uses the same "content" key as the input extra, so the caller can pass the text back in
        // to edit it again.
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes without setResult, so the caller gets RESULT_CANCELED and the text is discarded.
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_changeExample:
                showNextExample();
                break;
            case R.id.tv_showExample:
                // Toggles the example panel between shown and hidden.
                exampleArea.setVisibility(exampleArea.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_work_content);
        // Must run before initViews and loadExamples, which read the mode's title, limit and
        // resource.
        readInputType();
        initViews();
        loadExamples();
    }
}
