/*
 * Message menu entry whose Revoke action is visible only when canRevoke allows it; every other
 * action keeps the base class binding.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.view.View;

import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.component.chat.menu.MessageMenu;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class RevokeMessageItem extends MessageMenu {

    public RevokeMessageItem(Context context, ChatMessageWrapper<IMMessage> type) {
        super(context, type);
    }


    // 自己发出、已发送成功且不超过两分钟的消息才可撤回
    private boolean canRevoke(ChatMessageWrapper<IMMessage> item) {
        IMMessage message = item.getMessage();
        // Four checks must all hold: a right-side text item, outgoing direction, a status of
        // success, read or unread, and an age under 120000 ms. Example: a message sent 90 s ago
        // gives 90000 < 120000 and keeps the action, while one at 130 s hides it.
        return item.getItemType() == ChatMessageAdapter.typeRightText &&
                message.getDirect() == MsgDirectionEnum.Out &&
                (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read || message.getStatus() == MsgStatusEnum.unread) &&
                (System.currentTimeMillis() - message.getTime()) < (2 * 60 * 1000L);
    }

    @Override
    protected void bindActionView(MessageMenu.Action type, View itemView, ChatMessageWrapper<IMMessage> item) {
        super.bindActionView(type, itemView, item);
        if (type == MessageMenu.Action.Revoke) {
            itemView.setVisibility(canRevoke(item) ? View.VISIBLE : View.GONE);
        }
    }
}
