/*
 * Single-button card. Its text comes from the content provider with an icon beside it. tv_agree,
 * labelled "复制", is the only button. A tap passes the wrapper's accountWeixin extra to
 * IntentUtils.openWeChat.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.basic.device.IntentUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 微信卡片
 */
public class WechatCardRenderer extends CardChatRenderer {

    public WechatCardRenderer(ChatMessageAdapter adapter) {
        super(adapter);
    }

    public WechatCardRenderer(ChatMessageAdapter adapter, MessageContentProvider url) {
        super(adapter, url);
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindCommon(holder, item);

        holder.setGone(R.id.tv_viewDetail, false);
        // Hides tv_reject and the divider, so tv_agree is the only button.
        holder.setGone(R.id.tv_reject, false);
        holder.setGone(R.id.view_bottomLineVertical, false);
        TextView tv_agree = holder.getView(R.id.tv_agree);
        tv_agree.setText("复制");

        // This reference is only used for the icon. The text itself is set by bindContentText.
        TextView tv_content = holder.getView(R.id.tv_content);
        bindContentText(holder, item);

        tv_content.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.chat_wechat_icon, 0, 0, 0);
        // 复制微信
        Map map = item.getExtras();
        tv_agree.setOnClickListener(v -> onCopyWechatClick(map, v));

        bindHead(holder, item.getMessage());
    }

    // 复制微信
    private void onCopyWechatClick(Map map, View v) {
        IntentUtils.openWeChat(activity, String.valueOf(map.get("accountWeixin")));
    }
}
