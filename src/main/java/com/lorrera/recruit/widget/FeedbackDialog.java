/*
 * Dialog for picking one or more feedback reasons from six checkboxes. Each checkbox's view tag
 * holds the value it stands for. Checking a box adds that value to a list and unchecking removes
 * it, so the list keeps the order in which the boxes were checked. OK joins the list with commas
 * and hands it to the listener; cancel closes the dialog.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private FeedbackListener listener;
    private List<String> selectedTags = new ArrayList<>();

    public FeedbackDialog(@NonNull Context context) {
        super(context, R.style.enp_Alert_Dialog);
        this.setCanceledOnTouchOutside(true);
        // The layout is set in the constructor rather than in onCreate, so bindListeners can find
        // the views straight away.
        setContentView(R.layout.enp_dialog_recommend_feedback);
        applyFullWidth();
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        CheckBox cbNotMatch = findViewById(R.id.cb_notMatch);
        cbNotMatch.setOnCheckedChangeListener(this);
        CheckBox cbNotInterest = findViewById(R.id.cb_notInterest);
        cbNotInterest.setOnCheckedChangeListener(this);
        CheckBox cbHasContract = findViewById(R.id.cb_hasContract);
        cbHasContract.setOnCheckedChangeListener(this);
        CheckBox cbNoInformation = findViewById(R.id.cb_noInformation);
        cbNoInformation.setOnCheckedChangeListener(this);
        CheckBox cbRepeatPush = findViewById(R.id.cb_repeatPush);
        cbRepeatPush.setOnCheckedChangeListener(this);
        CheckBox cbMismatchSalary = findViewById(R.id.cb_mismatchSalary);
        cbMismatchSalary.setOnCheckedChangeListener(this);
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String tag = (String) buttonView.getTag();
        // A box without a tag is ignored and never counts as a selection.
        if (!TextUtils.isEmpty(tag)) {
            if (isChecked) {
                selectedTags.add(tag);
            } else {
                // remove(Object) takes out one equal entry, matching the single add made when the
                // box was checked.
                selectedTags.remove(tag);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok) {
            StringBuilder builder = new StringBuilder();
            for (String tag : selectedTags) {
                builder.append(tag).append(",");
            }
            // Drops the trailing comma: checking boxes tagged a and then b gives "a,b".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            String tagString = builder.toString();

            if (TextUtils.isEmpty(tagString)) {
                ToastUtils.showToast("请至少选择一项");
                return;
            }
            // OK does not dismiss; the listener decides whether the dialog closes.
            if (listener != null) {
                listener.onSelected(tagString);
            }
        } else {
            // Only cancel and OK have this listener, so any other id reaching here is cancel.
            dismiss();
        }
    }

    public interface FeedbackListener {
        void onSelected(String feedback);
    }
}
