/*
 * Binds a dialog-style chat item that carries a WeChat id in its extras under personWeixin. It has
 * one button labelled "copy".
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.view.View;

import androidx.annotation.NonNull;

import com.basic.device.IntentUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class WechatMessageHolder extends DialogMessageItem {
    public WechatMessageHolder(ChatMessageAdapter adapter) {
        super(adapter);
    }

    public WechatMessageHolder(ChatMessageAdapter adapter, TextTransfer transfer) {
        super(adapter, transfer);
    }

    private void copyWechat(Map map, View v) {
        // The button passes the id to IntentUtils.openWeChat; nothing here writes to the
        // clipboard. A missing entry becomes the text "null".
        IntentUtils.openWeChat(activity, String.valueOf(map.get("personWeixin")));
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindContent(holder, item);
        Map map = item.getExtras();
        bindAgreeOnly(holder, "复制", v -> copyWechat(map, v));
    }
}
