/*
 * Renders a chat card asking for a resume to be completed, with a single action labelled to open
 * the resume editor. For the left and right item types, the tip text is built from the
 * comma-separated "completeResumeTip" value in the message extras. Each entry becomes a clickable
 * item placed between a fixed prefix and suffix. Other item types show the raw message content
 * instead.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 简历待完善
 */

public class ResumeCompleteHolder extends CardChatRenderer {

    public ResumeCompleteHolder(ChatMessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        bindCommon(holder, wrapper);
        holder.setGone(R.id.tv_viewDetail, false);
        holder.setGone(R.id.tv_reject, false);
        holder.setGone(R.id.view_bottomLineVertical, false);
        TextView acceptTextView = holder.getView(R.id.tv_agree);
        acceptTextView.setText("去完善");
        TextView tipTextView = holder.getView(R.id.tv_content);
        String content = wrapper.getMessage().getContent();
        Map<String, Object> extraMap = wrapper.getExtras();
        if (wrapper.getItemType() == ChatMessageAdapter.typeResumeCompleteLeft) {
            // Example: the extra "education,work" gives the two items education and work. A
            // missing key becomes the single item "null" through String.valueOf.
            List<String> itemList = Arrays.asList(TextUtils.split(String.valueOf(extraMap.get("completeResumeTip")), ","));
            LinkSpan.setClickableItems(tipTextView, "您的", itemList, "不完善，请您补全下~", null);
        } else if (wrapper.getItemType() == ChatMessageAdapter.typeResumeCompleteRight) {
            // Same split as the left-side branch, but the wording asks the other side to fill in
            // the listed items.
            List<String> itemList = Arrays.asList(TextUtils.split(String.valueOf(extraMap.get("completeResumeTip")), ","));
            LinkSpan.setClickableItems(tipTextView, "我需要您完善下", itemList, "信息，您是否方便？", null);
        } else {
            tipTextView.setText(content);
        }
        // The button opens the resume editor whatever the item type, and it is attached after the
        // tip text is set.
        acceptTextView.setOnClickListener(view -> openResumeEdit(view));
        bindHead(holder, wrapper.getMessage());
    }

    /**
     * Starts ResumeEditActivity from the activity held by the base renderer; the clicked view is
     * not used.
     */
    private void openResumeEdit(View view) {
        CommonUtils.startActivity(activity, ResumeEditActivity.class);
    }
}
