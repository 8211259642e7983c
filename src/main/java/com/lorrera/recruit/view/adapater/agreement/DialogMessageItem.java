/*
 * Base for chat rows that use the dialog layout: a content text plus a bottom area with agree and
 * reject buttons or an extra message. Subclasses implement bindItem and pick one of the
 * bottom-area binders. The user's choice is kept in the message's local extension under
 * dialog_button_status, so later binds can read it back.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class DialogMessageItem extends BaseMessageItem {

    public TextTransfer style;

    public DialogMessageItem(ChatMessageAdapter adapter) {
        this(adapter, TextTransfer.DEFAULT_TRANSFER);
    }

    public DialogMessageItem(ChatMessageAdapter adapter, TextTransfer style) {
        super(adapter, R.layout.enp_chatting_item_dialog);
        this.style = style;
    }

    /**
     * Null when no choice is stored, true for the agree value, false for any other stored value.
     */
    @Nullable
    protected Boolean getDialogStatus(@NonNull IMMessage message) {
        String status = getExtString(message, "dialog_button_status");
        if (TextUtils.isEmpty(status)) {
            return null;
        }
        return TextUtils.equals("dialog_button_status_agree", status);
    }

    /**
     * Stores the choice, which setExtString also saves through MsgService.
     */
    protected void setDialogStatus(@NonNull IMMessage message, boolean isAgree) {
        setExtString(message, "dialog_button_status", isAgree ? "dialog_button_status_agree" : "dialog_button_status_reject");
    }

    /**
     * In BaseViewHolder, setGone(id, true) makes a view visible and false makes it gone. Shows the
     * button row with only the agree button, hiding the extra message, reject button and vertical
     * divider.
     */
    protected void bindAgreeOnly(@NonNull BaseViewHolder holder, String text, @Nullable View.OnClickListener l) {
        holder.setGone(R.id.ll_bottomButton, true);
        holder.setGone(R.id.view_bottomLineHorizontal, true);
        holder.setGone(R.id.tv_extraMessage, false);
        holder.setGone(R.id.tv_reject, false);
        holder.setGone(R.id.view_bottomLineVertical, false);
        TextView agree = (TextView) holder.getView(R.id.tv_agree);
        agree.setVisibility(View.VISIBLE);
        agree.setText(text);
        agree.setOnClickListener(l);
        agree.setTextColor(ContextCompat.getColor(activity, R.color.enp_base_color));
    }


    protected void bindContent(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        String content = style.getText(wrapper);
        holder.setText(R.id.tv_content, content);
    }

    /**
     * Hides the button row and its line and shows the text; the agree and reject views are not
     * changed here.
     */
    protected void bindExtraMessage(@NonNull BaseViewHolder holder, String text) {
        holder.setGone(R.id.ll_bottomButton, false);
        holder.setGone(R.id.view_bottomLineHorizontal, false);
        TextView extraMessage = (TextView) holder.getView(R.id.tv_extraMessage);
        extraMessage.setVisibility(View.VISIBLE);
        extraMessage.setText(text);
    }

    /**
     * Mirrors bindAgreeOnly for the reject button, which is drawn in grey.
     */
    protected void bindRejectOnly(@NonNull BaseViewHolder holder, String text, @Nullable View.OnClickListener l) {
        holder.setGone(R.id.ll_bottomButton, true);
        holder.setGone(R.id.view_bottomLineHorizontal, true);
        holder.setGone(R.id.tv_extraMessage, false);
        holder.setGone(R.id.tv_agree, false);
        holder.setGone(R.id.view_bottomLineVertical, false);
        TextView reject = (TextView) holder.getView(R.id.tv_reject);
        reject.setVisibility(View.VISIBLE);
        reject.setText(text);
        reject.setOnClickListener(l);
        reject.setTextColor(ContextCompat.getColor(activity, R.color.color_888888));
    }

    /**
     * Shows both buttons with the divider between them, each with its own listener and in the same
     * colour.
     */
    protected void bindTwoButtons(@NonNull BaseViewHolder holder, String agree, String reject, View.OnClickListener l1, View.OnClickListener l2) {
        holder.setGone(R.id.ll_bottomButton, true);
        holder.setGone(R.id.view_bottomLineHorizontal, true);
        holder.setGone(R.id.tv_extraMessage, false);
        holder.setGone(R.id.view_bottomLineVertical, true);
        TextView agreeBtn = (TextView) holder.getView(R.id.tv_agree);
        agreeBtn.setVisibility(View.VISIBLE);
        agreeBtn.setText(agree);
        agreeBtn.setTextColor(ContextCompat.getColor(activity, R.color.enp_base_color));
        agreeBtn.setOnClickListener(l1);
        TextView rejectBtn = (TextView) holder.getView(R.id.tv_reject);
        rejectBtn.setText(reject);
        rejectBtn.setOnClickListener(l2);
        rejectBtn.setVisibility(View.VISIBLE);
        rejectBtn.setTextColor(ContextCompat.getColor(activity, R.color.enp_base_color));
    }

}
