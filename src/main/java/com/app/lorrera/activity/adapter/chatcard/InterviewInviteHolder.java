/*
 * Renders an interview invite card whose look depends on the invite step that ChatMessageFactory
 * holds for the wrapper's invite id. Steps 2 and 3 hide the buttons and show an agreed or rejected
 * line with a details link. Every other step shows the reject, agree and view-detail controls. A
 * button click passes the answer to activity.respondInvite and rebinds the row, so the step is
 * read again.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.InterviewNoteDetailActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ChatMessageFactory;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class InterviewInviteHolder extends CardChatRenderer {


    public InterviewInviteHolder(ChatMessageAdapter adapter) {
        super(adapter);


    }

    /**
     * The row is rebound right after the call; the card changes only if the invite step has
     * changed by the time bind reads it.
     */
    private void onRejectInvite(ChatMessageWrapper item, BaseViewHolder helper, View v) {
        activity.respondInvite(false, item);
        adapter.notifyItemChanged(helper.getAdapterPosition());
    }

    private void onAgreeInvite(ChatMessageWrapper item, BaseViewHolder helper, View v) {
        activity.respondInvite(true, item);
        adapter.notifyItemChanged(helper.getAdapterPosition());
    }

    private void openInviteDetail(ChatMessageWrapper item, View v) {
        CommonUtils.startActivity(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId());
    }

    /**
     * Opens the note screen for a result with request code 17, unlike the view-detail button,
     * which starts the same screen without one.
     */
    private void openInviteNote(ChatMessageWrapper item, String s) {
        CommonUtils.startActivityForResult(activity, InterviewNoteDetailActivity.class, "invite_id", item.getInviteId(), 17);
    }

    @Override
    public void bind(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        bindCommon(helper, item);
        IMMessage msg = item.getData();
        helper.setText(R.id.tv_content, adapter.getJobCompany().companyName + "向您发出面试邀请");

        int status = ChatMessageFactory.getInstance().getInviteStep(item.getInviteId());
        // Example: step 5 becomes 2 and shows the agreed line; steps 0 and 1 fall through to the
        // button branch.
        if (status >= 4) status = 2;// 4及以上视为2

        if (status == 2 || status == 3) {

            helper.setGone(R.id.ll_bottomButton, false);
            helper.setGone(R.id.tv_viewDetail, false);
            helper.setGone(R.id.view_bottomLineHorizontal, false);

            helper.setGone(R.id.tv_extraMessage, true);
            LinkSpan.setClickableTextDefaultColor((TextView) helper.getView(R.id.tv_extraMessage), (status == 2 ? "已同意" : "已拒绝") + "，", "查看详情>>", "", (s) -> openInviteNote(item, s));

        } else {


            // Listeners are wired only in this branch because the buttons are hidden in the other
            // one.
            helper.getView(R.id.tv_reject).setOnClickListener(v -> onRejectInvite(item, helper, v));
            helper.getView(R.id.tv_agree).setOnClickListener(v -> onAgreeInvite(item, helper, v));
            helper.getView(R.id.tv_viewDetail).setOnClickListener(v -> openInviteDetail(item, v));


            helper.setGone(R.id.ll_bottomButton, true);
            helper.setGone(R.id.tv_viewDetail, true);
            helper.setGone(R.id.view_bottomLineHorizontal, true);

            helper.setGone(R.id.tv_extraMessage, false);
        }


        bindHead(helper, msg);
    }


}
