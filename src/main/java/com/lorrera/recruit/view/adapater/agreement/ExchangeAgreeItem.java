/*
 * Shows a chat message that carries an exchange request. It has agree (同意) and reject (拒绝) buttons
 * until an outcome is known, then a fixed label. The outcome comes from the message's dialog
 * status, or else from a static cache keyed by the message's exchangeId extra. A click sends the
 * choice through requestContactExchange, and only success records the outcome.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 交换请求消息项，未处理时显示同意/拒绝按钮
 */
public class ExchangeAgreeItem extends DialogMessageItem {

    /**
     * key 为 exchangeId
     */
    private static final Map<String, String> statusByExchangeId = new HashMap<>();

    public ExchangeAgreeItem(ChatMessageAdapter adapterToUse) {
        super(adapterToUse);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        bindContent(holder, wrapper);
        // A null status means the message has no stored outcome yet. True means agreed and false
        // means rejected.
        Boolean status = getDialogStatus(wrapper.getData());
        if (status == null) {
            String exchangeId = (String) wrapper.getExtra("exchangeId");
            String cache = statusByExchangeId.get(exchangeId);
            if ("dialog_button_status_agree".equals(cache)) {
                status = true;
                // The cached outcome is copied onto the message, so later binds read it there and
                // skip the cache.
                setDialogStatus(wrapper.getData(), true);
            } else if ("dialog_button_status_reject".equals(cache)) {
                status = false;
                setDialogStatus(wrapper.getData(), false);
            }
        }
        if (status == null) {
            // If the request fails, nothing is stored and these buttons stay.
            bindTwoButtons(holder,
                    "同意", "拒绝",
                    v -> onAgreeClicked(holder, wrapper, v),
                    v -> onRejectClicked(holder, wrapper, v));
        } else if (status) {
            // A settled outcome shows only a label, with a null click listener.
            bindRejectOnly(holder, "已同意", null);
        } else {
            bindRejectOnly(holder, "已拒绝", null);
        }
    }

    private void onAgreeClicked(BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper, View view) {
        submitExchangeStatus(holder, wrapper, true);
    }

    private void onRejectClicked(BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper, View view) {
        submitExchangeStatus(holder, wrapper, false);
    }

    private void submitExchangeStatus(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper, boolean agree) {
        String exchangeId = (String) wrapper.getExtra("exchangeId");
        adapter.getChatOptions().requestContactExchange(exchangeId, agree,
                success -> {
                    if (success) {
                        setDialogStatus(wrapper.getData(), agree);
                        // Redrawing the row runs bindItem again, which now finds the stored status
                        // and shows the label.
                        adapter.notifyItemChanged(holder.getAdapterPosition());
                    }
                    return null;
                });
    }

    public static void setExchangeStatus(String exchangeId, boolean agree) {
        // The cache is read only for messages with no stored status. A message that already holds
        // a status ignores later changes here.
        statusByExchangeId.put(exchangeId, agree ? "dialog_button_status_agree" : "dialog_button_status_reject");
    }
}
