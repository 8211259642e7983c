/*
 * Binds the outgoing greet job card with layout chatting_item_greet_right. It adds the message's
 * send status and a link line that leads to ChatCommonPhrasesActivity.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatCommonPhrasesActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class GreetRightHolder extends JobCardMessageHolder {


    public GreetRightHolder(ChatMessageAdapter adapter) {
        super(adapter, R.layout.chatting_item_greet_right);


    }


    /**
     * The clicked text is ignored, so any click on the link opens the same settings screen.
     */
    private void openPhraseSettings(String s) {
        CommonUtils.startActivity(activity, ChatCommonPhrasesActivity.class);
    }

    @Override
    protected void convertBody(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        bindSendStatus(helper, item.getData());

        // With an empty prefix and suffix, the link text fills the whole line; the span is rebuilt
        // on every bind.
        LinkSpan.setClickableTextDefaultColor((TextView) helper.getView(R.id.tv_extraMessage), "", "打招呼设置>>", "", s -> openPhraseSettings(s));
    }


}
