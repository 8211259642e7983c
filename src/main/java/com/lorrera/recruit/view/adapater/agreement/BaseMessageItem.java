/*
 * Base for chat row binders: each subclass gives a layout id and implements bindItem, and the
 * helpers here bind status marks, bubble backgrounds, images, audio and a long-press menu onto a
 * BaseViewHolder. The constructor takes the activity and ChatPresenter from the
 * ChatMessageAdapter, so the adapter must already hold both when a binder is created. A long press
 * runs bindBubble, then bindLongClick, showMenu and onMenuAction, which can replace the row's data
 * and redraw it. Local extension strings go through getExtString and setExtString, and resend sets
 * the message status from SDK callbacks and redraws every row.
 */
package com.lorrera.recruit.view.adapater.agreement;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.basic.device.DeviceUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.menu.MessageMenu;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.VoiceRecorder;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMessageItem {

    protected ChatMessageAdapter adapter;
    protected Activity activity;
    protected int layoutId;
    protected ChatPresenter chatActions;

    public BaseMessageItem(ChatMessageAdapter adapter, int layoutId) {
        this.adapter = adapter;
        this.layoutId = layoutId;
        activity = adapter.getActivity();
        chatActions = adapter.getChatOptions();
    }

    /**
     * Handles a menu result for the row in holder. On Revoke, the returned IMMessage is
     * reclassified and written back at adapter position minus header count, because getData()
     * excludes header rows: position 5 with 1 header replaces data index 4, then only that row is
     * redrawn. On Copy, the given TextView's text is copied; nothing happens when the row has no
     * tv_content.
     */
    private void onMenuAction(BaseViewHolder holder, TextView textView, MessageMenu.Action action, Object value) {
        if (action == MessageMenu.Action.Revoke) {
            if (value instanceof IMMessage) {
                int position = holder.getAdapterPosition();
                adapter.getData()
                        .set(position - adapter.getHeaderLayoutCount(),
                                ImMessageClassifier.getInstance()
                                        .classifyMessage((IMMessage) value));
                adapter.notifyItemChanged(position);
            } else {
                // A Revoke result that is not an IMMessage only shows a toast and leaves the row
                // as it is.
                ToastUtils.showToast("消息撤回失败");
            }

        } else if (action == MessageMenu.Action.Copy) {
            if (textView != null) {
                DeviceUtils.copyToClipboard(textView.getText()
                        .toString());
                ToastUtils.showToast("已复制");
            }
        }
    }

    /**
     * A new MessageMenu is built for each long press and anchored to longClickView; returning true
     * consumes the long click so no normal click follows.
     */
    private boolean showMenu(ChatMessageWrapper wrapper, final BaseViewHolder holder, final TextView textView, View longClickView, View bubble) {
        MessageMenu pendingAction = new MessageMenu(activity, wrapper);

        pendingAction.setOnActionListener((action, value) -> onMenuAction(holder, textView, action, value));
        pendingAction.show(longClickView);
        return true;
    }

    private void openBigPicture(String url, String scanPath, View view) {
        LookAtTheBigPictureActivity.startSingle(activity, url, scanPath);
    }

    protected void bindLongClick(final BaseViewHolder holder, View clickView, final ChatMessageWrapper<IMMessage> wrapper) {
        // Looked up at bind time, so Copy uses whatever text the row shows when pressed; it is
        // null on layouts without tv_content.
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        clickView.setOnLongClickListener(longClickView -> showMenu(wrapper, holder, tvContent, clickView, longClickView));
    }

    protected void bindBubble(BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper) {
        View view = holder.getView(R.id.ll_chatBackground);
        // Layouts without ll_chatBackground take the long press on the whole row.
        if (view == null) {
            view = holder.itemView;
        }
        bindLongClick(holder, view, wrapper);
    }


    public abstract void bindItem(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> wrapper);

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Returns the value as a string, or an empty string when the map or the key is absent, so
     * callers test with TextUtils.isEmpty rather than null.
     */
    protected String getExtString(@NonNull IMMessage messageExt, String key) {
        final Map<String, Object> map = messageExt.getLocalExtension();
        final Object object;
        if (map != null) {
            object = map.get(key);
        } else {
            object = null;
        }
        return object == null ? "" : String.valueOf(object);
    }

    /**
     * Creates the map when none exists, then saves the message through MsgService so the value is
     * stored, not just held on this object.
     */
    protected void setExtString(@NonNull IMMessage messageExt, String key, String value) {
        Map<String, Object> map = messageExt.getLocalExtension();
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, value);
        messageExt.setLocalExtension(map);
        NIMClient.getService(MsgService.class)
                .updateIMMessage(messageExt);
    }

    /**
     * Sends again with the SDK resend flag. Each outcome sets the status on the same message
     * object and redraws all rows, which lets bindStatus show the new state; exceptions count as
     * failures.
     */
    protected void resend(IMMessage message) {
        NIMClient.getService(MsgService.class)
                .sendMessage(message, true)
                .setCallback(new RequestCallback<Void>() {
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

    /**
     * Only outgoing messages get marks; incoming rows return early. The spinner shows only while
     * sending, and the fail icon on failure or when blacklisted. The read label shows only after
     * success with no blacklist, with one text when read and another otherwise.
     */
    protected void bindStatus(BaseViewHolder holder, MsgStatusEnum status, boolean isRead, boolean isMyMessage, boolean isInBlackList) {
        if (!isMyMessage) {
            return;
        }
        holder.getView(R.id.pb_sending)
                .setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        holder.getView(R.id.iv_sendFail)
                .setVisibility((status == MsgStatusEnum.fail || isInBlackList) ? View.VISIBLE : View.GONE);
        if (status == MsgStatusEnum.success && !isInBlackList) {
            holder.setText(R.id.tv_isRead, isRead ? "已读" : "送达");
            holder.getView(R.id.tv_isRead)
                    .setVisibility(View.VISIBLE);

        } else {
            holder.getView(R.id.tv_isRead)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Image messages hide the bubble and show iv_image instead, and audio messages also show the
     * voice animation. The bubble drawable is chosen by direction only while the bubble is
     * visible.
     */
    protected void bindBackground(BaseViewHolder holder, MsgTypeEnum msgTypeEnum, boolean isMyMessage) {
        holder.getView(R.id.ll_chatBackground)
                .setVisibility(msgTypeEnum == MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_image)
                .setVisibility(msgTypeEnum != MsgTypeEnum.image ? View.GONE : View.VISIBLE);
        holder.getView(R.id.iv_voicePlayAnimation)
                .setVisibility(msgTypeEnum == MsgTypeEnum.audio ? View.VISIBLE : View.GONE);
        if (holder.getView(R.id.ll_chatBackground)
                .getVisibility() == View.VISIBLE) {
            if (isMyMessage) {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.enp_chat_right_bgm);
            } else {
                holder.setBackgroundRes(R.id.ll_chatBackground, R.drawable.enp_chat_left_bgm);
            }
        }
    }

    /**
     * For outgoing images, an empty url falls back to the local path, so path /a.jpg with an empty
     * url opens /a.jpg. For incoming images the thumbnail replaces path. With no path the
     * placeholder is shown, but the click still opens the big picture with these values.
     */
    protected void bindImage(BaseViewHolder holder, boolean isOut, String path, String thumbUrl, String url) {
        // Outgoing images show the local path, incoming ones the thumbnail
        if (isOut) {
            if (TextUtils.isEmpty(url)) {
                url = path;
            }
        } else {
            path = thumbUrl;
        }
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        if (!TextUtils.isEmpty(path)) {
            imageView.setTag(path);
            ImageLoader.getInstance()
                    .displayWithFlag(activity, path, imageView, R.mipmap.enp_morenzhaopian, true);
        } else {
            holder.setImageResource(R.id.iv_image, R.mipmap.enp_morenzhaopian);
        }

        final String cropUrl = path;
        final String largeUrl = url;
        imageView.setOnClickListener(view -> openBigPicture(cropUrl, largeUrl, view));
    }

    protected void bindAudio(BaseViewHolder holder, IMMessage item, boolean isOut) {
        AudioAttachment audioAttachment = (AudioAttachment) item.getAttachment();
        // Milliseconds are rounded up to whole seconds and capped at 60: 2300 gives 3, 4000 gives
        // 4, 75000 gives 60.
        long duration = audioAttachment.getDuration();
        long durationS;
        if (duration % 1000 == 0) {
            durationS = duration / 1000;
        } else {
            durationS = duration / 1000 + 1;
        }
        //最大为60秒
        durationS = Math.min(durationS, 60);
        holder.setText(R.id.tv_content, String.valueOf(durationS));
        String filePath;
        // Plays the local file when there is one, else the remote url; the last togglePlay
        // argument is 1 for outgoing and 2 for incoming.
        if (TextUtils.isEmpty(audioAttachment.getPath())) {
            filePath = audioAttachment.getUrl();
        } else {
            filePath = audioAttachment.getPath();
        }
        holder.getView(R.id.ll_chatBackground)
                .setOnClickListener(view -> VoiceRecorder.getInstance()
                        .togglePlay(filePath, (ImageView) holder.getView(R.id.iv_voicePlayAnimation), isOut ? 1 : 2));


    }
}
