/*
 * Works step for step like the agree item: stored status first, then a static cache keyed by
 * exchangeId, then agree and reject buttons if neither has an outcome. The difference is the
 * request a click sends: the chat options' second exchange request, not requestContactExchange.
 * Its cache is a separate static map, so setExchangeStatus here never affects the other item.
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
public class ExchangeRejectItem extends DialogMessageItem {

    /**
     * This map is separate from the agree item's map of the same name. Each class reads only its
     * own cache.
     */
    private static final Map<String, String> statusByExchangeId = new HashMap<>();

    public ExchangeRejectItem(ChatMessageAdapter adapterToUse) {
        super(adapterToUse);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        bindContent(holder, wrapper);
        Boolean status = getDialogStatus(wrapper.getData());
        if (status == null) {
            String exchangeId = (String) wrapper.getExtra("exchangeId");
            String cache = statusByExchangeId.get(exchangeId);
            if ("dialog_button_status_agree".equals(cache)) {
                status = true;
                // Writing the cached outcome onto the message makes it win on later binds.
                setDialogStatus(wrapper.getData(), true);
            } else if ("dialog_button_status_reject".equals(cache)) {
                status = false;
                setDialogStatus(wrapper.getData(), false);
            }
        }
        if (status == null) {
            bindTwoButtons(holder,
                    "同意", "拒绝",
                    v -> onAgreeClicked(holder, wrapper, v),
                    v -> onRejectClicked(holder, wrapper, v));
        } else if (status) {
            // The agreed label has no listener, so a settled request cannot be sent again.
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
        // The callback's return value is null, and a failed request leaves the row unchanged.
        adapter.getChatOptions().requestWechatExchangeInfo(exchangeId, agree,
                success -> {
                    if (success) {
                        setDialogStatus(wrapper.getData(), agree);
                        // The notify step makes bindItem redraw the row with the new status.
                        adapter.notifyItemChanged(holder.getAdapterPosition());
                    }
                    return null;
                });
    }

    public static void setExchangeStatus(String exchangeId, boolean agree) {
        // The outcome takes effect only on messages whose own dialog status is still null.
        statusByExchangeId.put(exchangeId, agree ? "dialog_button_status_agree" : "dialog_button_status_reject");
    }
}
