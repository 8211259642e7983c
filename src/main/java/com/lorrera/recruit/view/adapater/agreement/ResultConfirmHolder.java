/*
 * Binds a dialog-style chat item that asks the company for an interview result. The text comes
 * from a fixed transfer. Once ImMessageClassifier reports invite step 5 or 6, the item shows a
 * "passed" or "not passed" label. Otherwise it shows pass and fail buttons, which report to an
 * optional ResultListener and then ask the adapter to rebind the item.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ResultConfirmHolder extends DialogMessageItem {

    public ResultConfirmHolder(ChatMessageAdapter adapter) {
        super(adapter, wrapper -> "您好，我之前参加了贵公司的面试，可否给到面试结果？");
    }

    private void onRejectClicked(ChatMessageWrapper<IMMessage> item, BaseViewHolder holder, View v) {
        if (listener != null) {
            listener.onResult(false, item);
        }
        // Rebinding shows the label only if getInviteStep now returns 5 or 6 for this invite;
        // otherwise the buttons are bound again.
        adapter.notifyItemChanged(holder.getAdapterPosition());
    }

    private void onAcceptClicked(ChatMessageWrapper<IMMessage> item, BaseViewHolder holder, View v) {
        if (listener != null) {
            listener.onResult(true, item);
        }
        adapter.notifyItemChanged(holder.getAdapterPosition());
    }

    /**
     * Optional; with no listener set, a button press only triggers the rebind.
     */
    private ResultListener listener;

    public interface ResultListener {
        void onResult(boolean isPass, ChatMessageWrapper<IMMessage> item);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindBubble(holder, item);

        bindContent(holder, item);

        int inviteStatus = ImMessageClassifier.getInstance().getInviteStep(item.getInviteId());
        if (inviteStatus == 5 || inviteStatus == 6) {
            // Step 5 shows "passed" and step 6 shows "not passed".
            bindExtraMessage(holder, inviteStatus == 5 ? "已通过" : "未通过");
        } else {
            bindTwoButtons(holder, "通过", "未通过", v -> onAcceptClicked(item, holder, v), v -> onRejectClicked(item, holder, v));
        }
    }

}
