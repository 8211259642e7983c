/*
 * Dialog asking which position a résumé suits. It offers tags from a JSON array and a free-text
 * field. Each tag is a TextView whose view tag holds a Boolean selected flag. Tapping an
 * unselected tag copies its name into the field, stores its tag_id as the field's own view tag and
 * moves the highlight to it. Emptying the field clears both the highlight and the stored id.
 * Confirm passes the stored id, or an empty string, together with the field's text to the
 * listener, then closes the dialog.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签收藏
 */
public class ResumeCollectionDialog extends Dialog {
    private EditText editText;     // 输入内容
    private Activity activity;
    private JSONArray tags = null;
    private TextView cancelView;   // 取消
    private TextView sureView;     // 确定
    private String title;
    /**
     * Last highlighted tag; its flag may already be false after the field was emptied, which is
     * why every use checks the flag first.
     */
    private TextView selectedView; // 当前选中View对象

    private ResumeCollectionListener listener;
    private AutoLineFeedWidget lineFeedWidget;

    public ResumeCollectionDialog(Activity activity, JSONArray tags, String title, ResumeCollectionListener listener) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.tags = tags;
        this.listener = listener;
        this.title = title;
    }

    private void updateTagStyle(TextView view, boolean selected) {
        if (view == null) {
            return;
        }

        view.setBackground(selected ? activity.getResources().getDrawable(R.drawable.enp_shape_solid_ffffff_stroke_4e74d9_corners2):
                activity.getResources().getDrawable(R.drawable.enp_shape_solid_ffffff_stroke_999999_corners2));
        view.setTextColor(activity.getResources().getColor(selected ? R.color.color_4e74d9 : R.color.color_666666));
        // The state is kept as a Boolean view tag, and both the click handler and the text watcher
        // read it back from there.
        view.setTag(selected);
    }

    /**
     * 生成标签
     */
    private void populateTags() {
        lineFeedWidget.removeAllViews();
        lineFeedWidget.setSpacing(8, 15);

        // 动态生成标签
        if (tags != null && tags.length() > 0) {
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tagObj = tags.optJSONObject(i);
                final String tagId = tagObj.optString("tag_id");
                final String tagName = tagObj.optString("tag_name");

                View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_dialog_resume_collrction_item, null);
                final TextView tagView = (TextView) itemView.findViewById(R.id.tv_resumeCollection);
                tagView.setText(tagName);
                // Every tag starts unselected; the click handler casts this view tag to boolean,
                // so it must be set before the view can be tapped.
                tagView.setTag(false);

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean selected = (boolean)v.getTag();
                        // Tapping a tag that is already selected does nothing.
                        if (!selected) {
                            editText.setText(tagName);
                            // The id is kept on the field itself and read back from there on
                            // confirm.
                            editText.setTag(tagId);
                            // 光标移至末尾
                            editText.setSelection(editText.length());
                            // The new tag is styled first and the previous one cleared after. The
                            // previous one is skipped when it is the same tag, tapped again after the field was cleared.
                            updateTagStyle(tagView, true);

                            if (selectedView != null && selectedView != tagView && selectedView.getTag() != null && (Boolean)selectedView.getTag()) {
                                updateTagStyle(selectedView, false);
                            }

                            //更新当前简历点tagView
                            selectedView = tagView;
                        }
                    }
                });

                lineFeedWidget.addView(itemView);
                lineFeedWidget.childDrawableStateChanged(tagView);
            }
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty when no tag was picked or the field was emptied since; editing the text
                // without emptying it keeps the id of the last tapped tag.
                String tagId = editText.getTag() != null && !TextUtils.isEmpty(editText.getTag().toString()) ? editText.getTag().toString() : "";
                listener.onSubmitted(tagId, editText.getText().toString());
                dismiss();
            }
        });

        // 监听输入变化
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a fully empty field clears the selection; setting the field's tag to ""
                // here makes confirm send an empty id.
                if (s.length() == 0) { // 内容被删除
                    if (selectedView != null && selectedView.getTag() != null && (Boolean)selectedView.getTag()) {
                        updateTagStyle(selectedView, false);
                    }
                    editText.setTag("");
                }
            }
        });
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.et_editText);
        TextView nameView = (TextView) findViewById(R.id.tv_resumeName);
        // The title is HTML-escaped before being wrapped in the coloured font tag, so characters
        // such as < show as plain text; a null title shows as "null".
        nameView.setText(Html.fromHtml("<font color='#4e74d9'>" + TextUtils.htmlEncode(String.valueOf(title)) + "</font>适合您公司的什么岗位?"));
        lineFeedWidget = (AutoLineFeedWidget) findViewById(R.id.autoLineFeedWidget);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        sureView = (TextView) findViewById(R.id.tv_sure);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_resume_detail_collection);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full screen width and dims the content behind it to 70%; touching
        // outside does not close it.
        lp.width = dm.widthPixels;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        initViews();
        // Must come after initViews, because it sets listeners on the views found there.
        populateTags();
    }

    public interface ResumeCollectionListener {
        void onSubmitted(String tagId, String tagName);
    }
}
