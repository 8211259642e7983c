/*
 * Renders the phone-exchange request card in the same way as the other exchange holder, but it
 * uses its own static exchangeChoices map and sends clicks to activity.exchangePhone. bind takes
 * the choice from the message, or failing that from the map filled by rememberExchange, and writes
 * a map hit back onto the message. After that it shows either the two buttons or one fixed label.
 * A successful request stores the choice and rebinds the row.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.view.View;

import androidx.annotation.NonNull;

import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class ExchangeRightHolder extends CardChatRenderer {

    /**
     * This map is separate from the other exchange holder's map, so remembering an id here has no
     * effect on that card type.
     */
    private static final Map<String, String> exchangeChoices = new HashMap<>();
    //1 同意 2 拒绝

    public ExchangeRightHolder(ChatMessageAdapter adapter) {
        super(adapter);
    }

    private void requestExchange(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item, boolean agree) {
        String exchangeId = (String) item.getExtra("exchangeId");
        activity.exchangePhone(exchangeId, agree, (result) -> onExchangeResult(item, agree, helper, result));
    }

    /**
     * A true result is needed before anything changes; the Void return exists only to match the
     * declared type.
     */
    private Void onExchangeResult(ChatMessageWrapper item, boolean agree, BaseViewHolder helper, Boolean result) {
        if (result) {
            setGreetStatus((IMMessage) item.getData(), agree);
            adapter.notifyItemChanged(helper.getAdapterPosition());
        }
        return null;
    }

    private void onAgreeClick(BaseViewHolder helper, ChatMessageWrapper item, View v) {
        requestExchange(helper, item, true);
    }

    private void onRejectClick(BaseViewHolder helper, ChatMessageWrapper item, View v) {
        requestExchange(helper, item, false);
    }

    /**
     * Example: rememberExchange("p3", true) stores "1", so the next bind of the card with
     * exchangeId "p3" and no status on the message shows the agreed label.
     */
    public static void rememberExchange(String exchangeId, boolean agree) {
        exchangeChoices.put(exchangeId, agree ? "1" : "2");
    }


    @Override
    public void bind(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        bindContentText(helper, item);

        Boolean isAgree = getGreetStatus(item.getData());

        if (isAgree == null) {
            String exchangeId = (String) item.getExtra("exchangeId");
            String remoteChoice = exchangeChoices.get(exchangeId);
            if ("1".equals(remoteChoice)) {
                isAgree = true;
                // Copying the remembered choice onto the message means later binds no longer
                // depend on the static map.
                setGreetStatus(item.getData(), true);
            } else if ("2".equals(remoteChoice)) {
                isAgree = false;
                setGreetStatus(item.getData(), false);
            }
        }


        // Buttons appear only when no choice is found in either place.
        if (isAgree == null) {
            bindTwoButtons(helper, "同意", "拒绝", (v) -> onAgreeClick(helper, item, v), v -> onRejectClick(helper, item, v));
        } else if (isAgree) {
            bindSingleButton(helper, "已同意", null);
        } else {
            bindSingleButton(helper, "已拒绝", null);
        }

    }


}
