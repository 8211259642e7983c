/*
 * Binds the parts shared by every chat row: send state, bubble background, avatar and time label,
 * image thumbnails, audio length and playback, and the long-press menu. Each subclass implements
 * bind and calls these helpers on the recycled holder. Per-message flags live in the message's
 * local extension map: getLocalExtension reads them, and putLocalExtension writes them and hands
 * the message to the NIM message service. Resend and revoke results come back through callbacks
 * that change the message or the adapter data, then redraw through the adapter.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.utils.ChatMessageFactory;
import com.app.lorrera.utils.VoiceRecorder;
import com.app.lorrera.utils.ToastUtil;
import com.basic.device.DeviceUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.menu.MessageMenu;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.RevokeMessageItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息渲染器基类，负责卡片消息和普通消息的公共绑定
 */
public abstract class BaseChatRenderer {
    /**
     * Taken from the adapter once, at construction. It is the Context for image loading, the
     * long-press menu, the big-picture viewer and voice playback.
     */
    protected ChatActivity activity;
    protected ChatMessageAdapter adapter;
    /**
     * Layout resource for the rows this renderer binds, returned by getLayoutId.
     */
    protected int layoutId;

    public BaseChatRenderer(ChatMessageAdapter adapter, @LayoutRes int layoutId) {
        this.adapter = adapter;
        this.layoutId = layoutId;
        this.activity = adapter.getChatActivity();
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Holders are recycled between rows, so an implementation must set every view state and
     * listener it relies on, not only the ones that differ from a fresh layout.
     */
    public abstract void bind(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item);

    /**
     * 获取本地扩展字段值，不存在时返回空串
     */
    protected String getLocalExtension(@NonNull IMMessage message, String key) {
        // A missing map and a missing key both give "". Other values pass through String.valueOf,
        // so an Integer 1 comes back as "1".
        Map<String, Object> localExtension = message.getLocalExtension();
        Object value = localExtension != null ? localExtension.get(key) : null;
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 存入本地扩展字段
     */
    protected void putLocalExtension(@NonNull IMMessage message, String key, String value) {
        // Creates the map when the message has none, sets the whole map back on the message, and
        // asks the message service to update the stored message so the value outlives this
        // binding.
        Map<String, Object> map = message.getLocalExtension();
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, value);
        message.setLocalExtension(map);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * 重发消息
     */
    protected void resend(IMMessage message) {
        // The second argument marks this as a resend. Every outcome writes the final status onto
        // this same message object and redraws the whole list, so bindSendStatus picks up the new
        // state on the next bind.
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                message.setStatus(MsgStatusEnum.success);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable exception) {
                message.setStatus(MsgStatusEnum.fail);
                adapter.notifyDataSetChanged();
            }

        });
    }

    // 绑定发送状态（发送中、发送成功、发送失败等）
    protected void bindSendStatus(BaseViewHolder holder, IMMessage message) {
        MsgStatusEnum status = message.getStatus();
        boolean blackList = message.isInBlackList();
        boolean isOut = message.getDirect() == MsgDirectionEnum.Out;
        // A message counts as read if the SDK reports it, or if its time is not later than the
        // adapter's last message time. For example, with a last time of 1000, a message sent at
        // 900 shows "已读".
        boolean isRemoteRead = message.isRemoteRead() || message.getTime() <= adapter.getLastMessageTime();
        // Incoming messages leave these status views untouched.
        if (isOut) {
            holder.getView(R.id.pb_sending).setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
            // The black-list flag shows the fail icon even when the status is success. In that
            // case the read label below is hidden too.
            holder.getView(R.id.iv_sendFail).setVisibility((status == MsgStatusEnum.fail || blackList) ? View.VISIBLE : View.GONE);

            // 消息发送成功时显示已读或送达
            if (status == MsgStatusEnum.success && !blackList) {
                holder.setText(R.id.tv_isRead, isRemoteRead ? "已读" : "送达");
                holder.getView(R.id.tv_isRead).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tv_isRead).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定消息气泡显示
     */
    protected void bindBubble(BaseViewHolder holder, MsgTypeEnum msgTypeEnum, boolean isRight) {
        // Image messages hide the bubble and show only iv_image. Audio messages also show the play
        // animation view.
        holder.getView(R.id.ll_chatBackground).setVisibility(msgTypeEnum == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_image).setVisibility(msgTypeEnum == MsgTypeEnum.image ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_voicePlayAnimation).setVisibility(msgTypeEnum == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);

        // 设置气泡的背景
        if (holder.getView(R.id.ll_chatBackground).getVisibility() == View.VISIBLE) {
            if (isRight) {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_right_bgm);
            } else {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.chat_left_bgm);
            }
        }
    }

    /**
     * 绑定图片消息
     */
    protected void bindImage(BaseViewHolder holder, boolean isRight, String path, String thumbUrl, String url) {
        // Outgoing images show the local path. Incoming images show the thumbnail URL. For the
        // big-picture view, an outgoing image with an empty url falls back to the path: path
        // "/a.jpg" with url "" gives "/a.jpg" for both values.
        String tmp;
        if (isRight) {
            // 自己发送的图片显示本地路径，查看大图时原图地址为空则使用本地路径
            tmp = path;
        } else {
            tmp = thumbUrl;
        }
        // These are final copies so the click lambda can capture them.
        String tempThumb = tmp;
        String tempUrl = isRight ? (TextUtils.isEmpty(url) ? path : url) : url;
        ImageView iv_image = holder.getView(R.id.iv_image);
        // With no source, the row shows the R.mipmap.morenzhaopian resource and no load is
        // started. The click listener is still attached.
        if (!TextUtils.isEmpty(tmp)) {
            iv_image.setTag(tmp);
            ImageLoader.getInstance().loadImageWithFlag(activity, tmp, iv_image, R.mipmap.morenzhaopian, true);
        } else {
            holder.setImageResource(R.id.iv_image, R.mipmap.morenzhaopian);
        }
        // 看大图
        iv_image.setOnClickListener((View v) -> onImageClick(tempThumb, tempUrl, v));
    }

    /**
     * For Revoke, extra must be the replacement IMMessage. It is resolved through
     * ChatMessageFactory and stored at the adapter position minus the header count, because
     * getData excludes headers. For example, with one header and position 5, data index 4 is
     * replaced. Any other extra only shows a failure toast. Copy does nothing when the row has no
     * tv_content.
     */
    private void handleMenuAction(BaseViewHolder holder, TextView tvContent, MessageMenu.Action strategy, Object extra) {
        if (strategy == MessageMenu.Action.Revoke) {
            if (extra instanceof IMMessage) {
                int pos = holder.getAdapterPosition();
                adapter.getData().set(pos - adapter.getHeaderLayoutCount(), ChatMessageFactory.getInstance().resolveMessage((IMMessage) extra));
                adapter.notifyItemChanged(pos);
            } else {
                ToastUtil.showToast("消息撤回失败");
            }
        } else if (strategy == MessageMenu.Action.Copy) {
            if (null != tvContent) {
                DeviceUtils.copyToClipboard(tvContent.getText().toString());
                ToastUtil.showToast("已复制");
            }
        }
    }

    /**
     * Returns true so the long press is consumed. The menu is anchored to the view that was
     * pressed.
     */
    private boolean onBubbleLongClick(ChatMessageWrapper<IMMessage> item, BaseViewHolder holder, TextView tvContent, View ll_chatBackground, View view) {
        MessageMenu dialog = new RevokeMessageItem(activity, item);
        dialog.setOnActionListener((strategy, extra) -> handleMenuAction(holder, tvContent, strategy, extra));
        dialog.show(ll_chatBackground);
        return true;
    }

    private void onImageClick(String tempThumb, String tempUrl, View view) {
        LookAtTheBigPictureActivity.startSingle(activity, tempThumb, tempUrl);
    }

    /**
     * 绑定头像和时间
     */
    protected void bindHead(BaseViewHolder holder, IMMessage message) {
        // Layouts may omit the avatar. Outgoing rows load the adapter's session tag as the image
        // source, and incoming rows load the session id.
        ImageView ivHead = holder.getView(R.id.iv_head);

        // 更新头像数据
        if (null != ivHead) {
            boolean isRight = message.getDirect() == MsgDirectionEnum.Out;
            ImageLoader.getInstance().loadImageWithFlag(activity, isRight ? adapter.getSessionTag() : adapter.getSessionId(), ivHead, R.mipmap.chat_user_default, false);
            ivHead.setOnClickListener((View view) -> onHeadClick(message, view));
        }

        // 显示时间
        TextView tvTime = holder.getView(R.id.tv_time);
        if (null != tvTime) {
            // Time labels come from the adapter's extras, keyed by message uuid. A message with no
            // entry, or an empty one, hides the label.
            String time = adapter.getExtras().get(message.getUuid());
            if (TextUtils.isEmpty(time)) {
                tvTime.setVisibility(View.GONE);
            } else {
                tvTime.setText(time);
                tvTime.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 点击头像进入详情
     */
    private void onHeadClick(IMMessage message, View view) {
        // Tells the activity whether the tapped avatar belongs to an outgoing message.
        activity.openResumeOrJob(message.getDirect() == MsgDirectionEnum.Out);
    }

    /**
     * tv_content may be null in layouts that lack it. Then the Copy action does nothing.
     */
    protected void bindLongClick(BaseViewHolder holder, View longClick, ChatMessageWrapper<IMMessage> item) {
        TextView tvContent = holder.getView(R.id.tv_content);

        // 长按事件
        longClick.setOnLongClickListener((View view) -> onBubbleLongClick(item, holder, tvContent, longClick, view));
    }

    protected void bindCommon(BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        View ll_chatBackground = holder.getView(R.id.ll_chatBackground);
        // When the layout has no bubble view, the whole row becomes the long-press target.
        ll_chatBackground = ll_chatBackground == null ? holder.itemView : ll_chatBackground;
        bindLongClick(holder, ll_chatBackground, item);
    }

    private void onVoiceClick(String path, BaseViewHolder holder, boolean isRight, View v) {
        // Passes 1 for outgoing and 2 for incoming, along with the animation view of this holder.
        VoiceRecorder.getInstance().togglePlay(activity, path, (ImageView) holder.getView(R.id.iv_voicePlayAnimation),
                isRight ? 1 : 2);
    }

    protected void bindAudio(BaseViewHolder holder, IMMessage message, boolean isRight) {
        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        long duration = audioAttachment.getDuration();
        // 毫秒转秒
        duration = duration % 1000 == 0 ? duration / 1000 : (duration / 1000) + 1;
        // The displayed value is capped at 60, so 61000 ms shows "60".
        holder.setText(R.id.tv_content, String.valueOf(duration > 60 ? 60 : duration));
        // Plays the local file when a path exists, otherwise the remote URL.
        String tempPath = TextUtils.isEmpty(audioAttachment.getPath()) ? audioAttachment.getUrl() : audioAttachment.getPath();

        // 播放按钮点击事件
        holder.getView(R.id.ll_chatBackground).setOnClickListener((View v) -> onVoiceClick(tempPath, holder, isRight, v));
    }
}
