/*
 * Phone card that shows the message content with a phone icon and two buttons. tv_agree becomes
 * "拨打" and dials the number, and tv_reject becomes "复制" and copies it. Both read the accountPhone
 * extra of the wrapper, once per bind. The long-press menu and avatar come from the base helpers.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.CommonUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 电话卡片
 */
public class PhoneCardRenderer extends CardChatRenderer {

    public PhoneCardRenderer(ChatMessageAdapter adapter) {
        super(adapter);
    }

    public PhoneCardRenderer(ChatMessageAdapter adapter, MessageContentProvider url) {
        super(adapter, url);
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindCommon(holder, item);

        holder.setGone(R.id.tv_viewDetail, false);
        // tv_reject is reused as the copy button, so it and the divider are shown, with tv_reject
        // recoloured to base_color.
        holder.setGone(R.id.tv_reject, true);
        holder.setGone(R.id.view_bottomLineVertical, true);
        TextView tvDial = holder.getView(R.id.tv_agree);
        tvDial.setText("拨打");
        TextView tvCopy = holder.getView(R.id.tv_reject);
        tvCopy.setText("复制");
        tvCopy.setTextColor(ContextCompat.getColor(activity, R.color.base_color));

        IMMessage message = item.getMessage();
        TextView tv_content = holder.getView(R.id.tv_content);
        tv_content.setText(message.getContent());
        tv_content.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.chat_phone_icon, 0, 0, 0);
        // Read once and shared by both listeners.
        String phone = String.valueOf(item.getExtras().get("accountPhone"));
        // 复制电话
        tvCopy.setOnClickListener((View v) -> {
            CommonUtils.copyToClipboard(phone);
            ToastUtil.showToast("复制成功");
        });

        tvDial.setOnClickListener(v->onDialClick(phone, v));

        bindHead(holder, item.getMessage());
    }

    // 拨打电话
    private void onDialClick(String phone, View v) {
        CommonUtils.callPhone(activity, phone);
    }
}
