/*
 * Binds the incoming greet job card with layout chat_item_greet_left; its convertBody only hides
 * the extra views, so just the shared job card shows.
 */
package com.app.lorrera.activity.adapter.chatcard;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class GreetLeftHolder extends JobCardMessageHolder {

    public GreetLeftHolder(ChatMessageAdapter adapter) {
        super(adapter, R.layout.chat_item_greet_left);

    }


    /**
     * Hides the extra message, the detail link, the button row and the bottom line; subclasses
     * call it first and then show only the views their state needs.
     */
    protected void resetExtraViews(@NonNull BaseViewHolder helper) {
        helper.setGone(R.id.tv_extraMessage, false);
        helper.setGone(R.id.tv_viewDetail, false);
        helper.setGone(R.id.ll_bottomButton, false);
        helper.setGone(R.id.view_bottomLineHorizontal, false);
    }

    @Override
    protected void convertBody(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        resetExtraViews(helper);

    }


}
