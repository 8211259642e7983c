/*
 * Binds plain text, audio and image rows. For each row it sets the bubble, send status and avatar
 * first, then branches on message type. Text goes through the emoji manager, and audio and image
 * use the base helpers. The long-press menu sits on the bubble for text and audio, and on the
 * picture for images. A tap on the fail icon resends the message after a network check.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.widget.EmojiManager;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 普通消息（文本、语音、图片）渲染器
 */
public class MessageRenderer extends BaseChatRenderer {
    /**
     * Supplies the text shown for text messages, DEFAULT unless a provider is passed.
     */
    private MessageContentProvider style;
    /**
     * Recomputed from the text view on every text bind.
     */
    private int emojiSize = 0;

    public MessageRenderer(ChatMessageAdapter adapter, int layoutId) {
        this(adapter, layoutId, MessageContentProvider.DEFAULT);
    }

    public MessageRenderer(ChatMessageAdapter adapter, int layoutId, MessageContentProvider style) {
        super(adapter, layoutId);
        this.style = style;
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        bindMessage(holder, item);
    }

    private void bindMessage(BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        IMMessage message = item.getMessage();
        MsgTypeEnum msgTypeEnum = message.getMsgType();
        boolean isRight = message.getDirect() == MsgDirectionEnum.Out;

        // 绑定气泡显示
        bindBubble(holder, msgTypeEnum, isRight);

        bindSendStatus(holder, message);

        bindHead(holder, message);

        // 绑定不同类型的消息
        if (msgTypeEnum == MsgTypeEnum.text) {
            TextView aTextView = holder.getView(R.id.tv_content);
            // Emoji size is half the text size in dp: a text size that converts to 32 dp gives 16.
            emojiSize = CommonUtils.px2dp(aTextView.getTextSize()) / 2;
            String content = style.getContent(item);
            // 表情适配
            aTextView.setText(EmojiManager.getInstance().toEmojiSpannable(activity, content, emojiSize));
            bindCommon(holder, item);
        } else if (msgTypeEnum == MsgTypeEnum.audio) {
            // 语音
            bindAudio(holder, message, isRight);
            bindCommon(holder, item);
        } else if (msgTypeEnum == MsgTypeEnum.image) {
            // 聊天图片消息
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            bindImage(holder, isRight, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());

            // 长按事件
            bindLongClick(holder, (ImageView) holder.getView(R.id.iv_image), item);
        }

        // 发送失败的重发按钮
        View ll_sendFail = holder.getView(R.id.iv_sendFail);
        // Layouts may omit the fail icon, and then no resend listener is set.
        if (null != ll_sendFail) {
            ll_sendFail.setOnClickListener((View view) -> onResendClick(message, ll_sendFail, holder, view));
        }
    }

    private void onResendClick(IMMessage message, View ll_sendFail, BaseViewHolder holder, View view) {
        // When offline, only a toast is shown and nothing is sent.
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showToast("网络不给力，请稍后重试");
            return;
        }

        // 重发
        resend(message);
        // Shows the spinner right away. The resend callback later sets the final status and
        // redraws.
        ll_sendFail.setVisibility(View.GONE);
        holder.getView(R.id.pb_sending).setVisibility(View.VISIBLE);
    }
}
