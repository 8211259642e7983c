/*
 * Lets the user edit the remark and tags for one HR account, then returns RESULT_OK once the
 * remark is saved. The account id, current tags, history tags and remark arrive as intent extras.
 * Tags are held in two JSONArrays and drawn into two wrapping containers. Tapping an added tag
 * deletes it after a confirmation dialog. Tapping a history tag, or confirming typed text, adds a
 * tag through the presenter. Each server callback changes the arrays and then redraws the matching
 * container with refreshLabelViews.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.presenter.PersonAccountPresenter;
import com.app.lorrera.utils.ErrorChecker;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置备注和添加标签
 */

public class ChatAddLabelAndRemarksActivity extends BaseActivity {

    private String accountId = "";//中聊人id
    private EditText inputRemark;
    private EditText inputTag;
    private AutoLineFeedWidget inputLabelLayout;
    private AutoLineFeedWidget historyLabelLayout;
    private TextView historyLabelTitle;
    private TextView addAndInputLabel;
    /**
     * Tags already attached to this account, as objects with "id" and "tag_name"; delete callbacks
     * index into this array by position.
     */
    private JSONArray labelArray = new JSONArray();
    /**
     * Suggestion tags offered for one-tap adding; typed tags are appended here after they are
     * created.
     */
    private JSONArray historyLabelArray = new JSONArray();//历史标签
    private PersonAccountPresenter hrApi;
    /**
     * The remark as it arrived, kept so onBackClick can tell whether the user changed it.
     */
    private String oldHrRemark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add_label_and_remoarks);
        initViews();
        initData();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        setTitleText("设置备注");
        setTitleBarRight(true, "保存");
        inputTag = (EditText) findViewSafely(R.id.et_inputLabel);
        inputRemark = (EditText) findViewSafely(R.id.et_inputRemarks);
        historyLabelTitle = (TextView) findViewSafely(R.id.tv_historyLabelTitle);
        addAndInputLabel = (TextView) findClickableView(R.id.tv_addAndInputLabel, true);
        inputLabelLayout = (AutoLineFeedWidget) findViewSafely(R.id.al_inputLabel);
        historyLabelLayout = (AutoLineFeedWidget) findViewSafely(R.id.al_historyLabel);
        inputLabelLayout.setSpacing(10, 10);
        historyLabelLayout.setSpacing(10, 10);
        inputTag.setVisibility(View.VISIBLE);
        inputLabelLayout.setVisibility(View.GONE);
        addAndInputLabel.setVisibility(View.VISIBLE);
        //初始化状态为输入框状态
        switchLabelInputMode(true);
    }

    private void initData() {
        hrApi = new PersonAccountPresenter(this);
        Intent intent = getIntent();
        if (intent != null) {
            // On malformed label JSON, the rest of this block is skipped, so the remark is not
            // filled in and oldHrRemark stays "".
            try {
                // accountId is read before any JSON parsing, so it is still set when a label extra
                // fails to parse.
                accountId = intent.getStringExtra("key_hr_account_id");
                String labelJson = intent.getStringExtra("key_chat_label_data");
                String historyLabelJson = intent.getStringExtra("key_chat_history_label_data");
                if (!TextUtils.isEmpty(labelJson)) {
                    labelArray = new JSONArray(labelJson);
                }
                if (!TextUtils.isEmpty(historyLabelJson)) {
                    historyLabelArray = new JSONArray(historyLabelJson);
                }
                String remarkValue = intent.getStringExtra("key_chat_hr_remark");
                oldHrRemark = remarkValue == null ? "" : remarkValue;
                inputRemark.setText(remarkValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the try block, so an empty or missing account id is caught whether or not
        // parsing succeeded.
        ErrorChecker.finishIfEmpty(this, accountId, "需传入HR的account id");
        // With existing tags, the screen opens in chip mode showing them; with none, it opens on
        // the text field.
        if (labelArray != null && labelArray.length() > 0) {
            refreshLabelViews(false);
            switchLabelInputMode(false);
        } else {
            switchLabelInputMode(true);
        }
        // History tags are drawn in both cases, independent of the mode chosen above.
        refreshLabelViews(true);
    }

    /**
     * 刷新标签列表
     *
     * @param isDefault true 刷新历史标签，false 刷新已添加的标签
     */

    private void refreshLabelViews(boolean isDefault) {
        // One method serves both containers; isDefault picks the history pair, otherwise the
        // added-tag pair.
        AutoLineFeedWidget container = isDefault ? historyLabelLayout : inputLabelLayout;
        JSONArray items = isDefault ? historyLabelArray : labelArray;
        // The container is rebuilt from scratch each call, so repeated refreshes never duplicate
        // chips and click indices always match the current array.
        container.removeAllViews();
        if (items != null && items.length() > 0) {
            if (isDefault) {
                historyLabelTitle.setVisibility(View.VISIBLE);
            }
            container.setVisibility(View.VISIBLE);
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                String labelId = item.optString("id");
                String labelName = item.optString("tag_name");
                View labelView = LayoutInflater.from(this).inflate(isDefault ? R.layout.item_chat_add_label_defualt
                        : R.layout.item_chat_add_label, null);
                ((TextView) labelView.findViewById(R.id.tv_selected)).setText(labelName);
                if (!isDefault) {
                    // Copy of the loop index for the lambda; it is this chip's position in
                    // labelArray when the list was last drawn.
                    int itemIndex = index;
                    labelView.setOnClickListener(view ->
                            onLabelClick(labelId, itemIndex, view)
                    );
                } else {
                    labelView.setOnClickListener(view ->
                            onDefaultLabelClick(labelName, view)
                    );
                }
                container.addView(labelView);
            }
        } else {
            container.setVisibility(View.GONE);
            if (!isDefault) {
                // With no added tags left, the button goes back to its "添加" state instead of
                // leaving the text field open.
                switchLabelInputMode(false);
            } else {
                historyLabelTitle.setVisibility(View.GONE);
            }
        }
    }

    private void onLabelClick(String labelId, int labelIndex, View view) {
        confirmDeleteLabel(labelId, labelIndex);
    }

    private void onDefaultLabelClick(String labelName, View view) {
        addLabel(labelName, true);
    }

    private void confirmDeleteLabel(String labelId, int labelIndex) {
        CommonDialog.Builder builder = CommonDialog.builder(this);
        builder.setContent("是否删除该标签？");
        builder.setPositiveListener(dialog ->
                onDeleteLabelConfirm(labelId, labelIndex, dialog)
        );
        CommonDialog dialog = builder.build();
        dialog.show();
    }

    private void onDeleteLabelConfirm(String labelId, int labelIndex, CommonDialog dialog) {
        dialog.dismiss();
        showLoadingDialog("正在删除...");
        hrApi.deleteTag(labelId, success ->
                onDeleteLabelResult(labelIndex, success)
        );
    }

    private void onDeleteLabelResult(int labelIndex, Boolean success) {
        dismissLoadingDialog();
        if (success) {
            // Removal is by the position captured at render time; because the list is then
            // redrawn, indices are recomputed. Example: [A,B,C], delete B at 1 gives [A,C], and C
            // becomes index 1.
            labelArray.remove(labelIndex);
            refreshLabelViews(false);
        } else {
            ToastUtil.showToast("删除失败");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_addAndInputLabel) {
            // In text mode with text typed, or with chips already present, the text is submitted.
            // In text mode with nothing typed and no chips, the field simply stays open. In chip
            // mode the tap opens the field.
            if (inputTag.getVisibility() == View.VISIBLE && (inputLabelLayout.getChildCount() > 0 ||
                    !TextUtils.isEmpty(inputTag.getText().toString()))) {
                // An empty string here still reaches addLabel, which then only switches back to
                // chip mode.
                addLabel(inputTag.getText().toString(), false);
            } else {
                switchLabelInputMode(true);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // An unchanged remark closes the screen directly. A changed one asks whether to save:
        // confirming saves and closes only on success, declining closes without saving.
        if (!TextUtils.equals(oldHrRemark, inputRemark.getText().toString())) {
            CommonDialog.Builder builder = CommonDialog.builder(this);
            builder.setContent("备注已修改，是否保存");
            builder.setPositiveListener(dialog ->
                    onConfirmSaveDialog(dialog)
            );
            builder.setNegativeListener(dialog ->
                    onCancelSaveDialog(dialog)
            );
            CommonDialog dialog = builder.build();
            dialog.show();
        } else {
            finish();
        }
    }

    private void onConfirmSaveDialog(CommonDialog dialog) {
        saveRemark();
    }

    private void onCancelSaveDialog(CommonDialog dialog) {
        finish();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        saveRemark();
    }

    /**
     * Shared by the title-bar save button and the back-press dialog; the remark is sent as typed,
     * including empty.
     */
    private void saveRemark() {
        String remarkInput = inputRemark.getText().toString();
        showLoadingDialog("正在保存...");
        hrApi.updateRemark(accountId, remarkInput, success ->
                onSaveFinished(success)
        );
    }

    private void onSaveFinished(Boolean success) {
        dismissLoadingDialog();
        if (success) {
            ToastUtil.showToast("保存成功");
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToast("保存失败");
        }
    }

    private void switchLabelInputMode(boolean inputMode) {
        // Input mode shows the text field and a "确定" button; chip mode shows the tag container and
        // an "添加" button. Only one of the two is visible at a time.
        addAndInputLabel.setTextColor(ContextCompat.getColor(this, inputMode ? R.color.base_color : R.color.color_333333));
        addAndInputLabel.setText(inputMode ? "确定" : "添加");
        addAndInputLabel.setCompoundDrawablesWithIntrinsicBounds(inputMode ? R.mipmap.chat_label_input : R.mipmap.chat_label_add, 0, 0, 0);
        inputTag.setVisibility(inputMode ? View.VISIBLE : View.GONE);
        inputLabelLayout.setVisibility(inputMode ? View.GONE : View.VISIBLE);
        if (inputMode) {
            inputTag.requestFocus();
        }
    }

    private void addLabel(String labelName, boolean isDefault) {
        // Blank names make no request and just return to chip mode.
        if (TextUtils.isEmpty(labelName)) {
            switchLabelInputMode(false);
        } else {
            showLoadingDialog("正在添加...");
            hrApi.addTag(accountId, labelName, (success, result) ->
                    onAddLabelResult(isDefault, success, result)
            );
        }
    }

    private void onAddLabelResult(boolean isDefault, Boolean success, Object resultData) {
        dismissLoadingDialog();
        if (success) {
            // The server's returned tag object is appended, so the new chip carries the id that
            // later delete calls need.
            labelArray.put(resultData);
            switchLabelInputMode(false);
            refreshLabelViews(false);
            inputTag.setText("");
            // Tags picked from history are already in historyLabelArray; only typed ones are added
            // there so they appear as suggestions next time.
            if (!isDefault) {
                historyLabelArray.put(resultData);
                refreshLabelViews(true);
            }
        } else {
            // A String result is shown as the failure toast; any other result falls back to a
            // generic message.
            ToastUtil.showToast(resultData instanceof String ? "" + resultData : "保存失败");
        }
    }
}
