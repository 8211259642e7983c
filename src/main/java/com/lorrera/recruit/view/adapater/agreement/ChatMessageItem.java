/*
 * Binds a standard chat row for text, audio and image messages on top of BaseMessageItem's
 * helpers. bindItem passes to bindMessage, which sets background and status, then the time label
 * from the presenter's map keyed by message uuid, then the avatar and the content for the message
 * type. Last it wires the fail icon to a retry and, if asked, shows a tip that opens the phrases
 * screen. Message text comes from the TextTransfer style given at construction.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.ChatCommonPhrasesActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.widget.EmojiManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatMessageItem extends BaseMessageItem {

    /**
     * Half the content text size in dp, recomputed on each text bind and passed as the emoji size.
     */
    private int textHalfSize = 0;
    private boolean autoChatEnabled;
    private TextTransfer style;

    public ChatMessageItem(ChatMessageAdapter adapter, int layoutId, boolean autoChatEnabled, TextTransfer style) {
        super(adapter, layoutId);
        this.autoChatEnabled = autoChatEnabled;
        this.style = style;
    }

    /**
     * Defaults to no auto-chat tip and TextTransfer.DEFAULT_TRANSFER.
     */
    public ChatMessageItem(ChatMessageAdapter adapter, int layoutId) {
        this(adapter, layoutId, false);
    }

    public ChatMessageItem(ChatMessageAdapter adapter, int layoutId, boolean autoChatEnabled) {
        this(adapter, layoutId, autoChatEnabled, TextTransfer.DEFAULT_TRANSFER);
    }

    /**
     * When offline it only shows a toast. Otherwise it starts resend and at once swaps the fail
     * icon for the spinner; the resend callbacks later set the final status and redraw.
     */
    private void onRetryClick(IMMessage message, View sendFailView, BaseViewHolder holder, View clickedView) {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("网络不给力，请稍后重试");
            return;
        }
        resend(message);
        sendFailView.setVisibility(View.GONE);
        holder.getView(R.id.pb_sending)
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        bindMessage(holder, wrapper, autoChatEnabled);
    }

    protected void bindMessage(BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper, boolean showAutoChatTip) {
        IMMessage message = wrapper.getData();
        MsgStatusEnum status = message.getStatus();
        MsgTypeEnum msgTypeEnum = message.getMsgType();
        boolean isOut = message.getDirect() == MsgDirectionEnum.Out;
        boolean isRead = message.isRemoteRead();
        // Read if the SDK says so or if the message is not newer than the adapter's session time:
        // an unread message at time 100 with session time 200 still shows as read.
        if (!isRead && message.getTime() > adapter.getSessionTime()) {
            isRead = false;
        } else {
            isRead = true;
        }
        bindBackground(holder, msgTypeEnum, isOut);
        bindStatus(holder, status, isRead, isOut, message.isInBlackList());

        String time = chatActions.getTimeLabels()
                .get(message.getUuid());
        if (TextUtils.isEmpty(time)) {
            holder.getView(R.id.tv_time)
                    .setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_time, time);
            holder.getView(R.id.tv_time)
                    .setVisibility(View.VISIBLE);
        }

        RoundedImageView head = (RoundedImageView) holder.getView(R.id.iv_head);
        // Outgoing rows load adapter.getSessionName() and incoming rows
        // adapter.getSessionAccount(), each with its own placeholder.
        Glide.with(activity)
                .load(isOut ? adapter.getSessionName() : adapter.getSessionAccount())
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .placeholder(isOut ? R.mipmap.enp_chat_hr_default : R.mipmap.enp_head_male_icon)
                .into(head);
        if (msgTypeEnum == MsgTypeEnum.text) {//文本布局
            TextView textView = (TextView) holder.getView(R.id.tv_content);
            // If pxToDp turns the text size into 16, emojis are drawn at 8.
            textHalfSize = AppUtils.pxToDp(textView.getTextSize()) / 2;
            String messageContent = style.getText(wrapper);
            textView.setText(EmojiManager.getInstance()
                    .toEmojiSpannable(activity, messageContent, textHalfSize));
            bindBubble(holder, wrapper);
        } else if (msgTypeEnum == MsgTypeEnum.audio) {//语音布局
            bindAudio(holder, message, isOut);
            bindBubble(holder, wrapper);
        } else if (msgTypeEnum == MsgTypeEnum.image) {//图片布局
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            bindImage(holder, isOut, imageAttachment.getPath(), imageAttachment.getThumbUrl(), imageAttachment.getUrl());
            // bindBackground hides the bubble for images, so the long press goes on the image view
            // instead of through bindBubble.
            ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
            bindLongClick(holder, imageView, wrapper);
        }

        View sendFailView = holder.getView(R.id.iv_sendFail);
        // A GONE view gets no clicks, so retry only works after bindStatus has shown the icon.
        if (sendFailView != null) {
            sendFailView.setOnClickListener(view -> onRetryClick(message, sendFailView, holder, view));
        }
        // When showAutoChatTip is false, tv_autoChatSetting is left untouched.
        if (showAutoChatTip) {
            holder.setText(R.id.tv_autoChatSetting, AppUtils.fromHtml("以上是打招呼的内容，<font color=#426fe6>打招呼设置>></font>"));
            holder.getView(R.id.tv_autoChatSetting)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.startActivity(activity, ChatCommonPhrasesActivity.class);
                        }
                    });
        }
    }
}
