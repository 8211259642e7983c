/*
 * Base for card rows. It inflates chatting_item_card_dialog unless another layout is passed, and
 * takes its text from a MessageContentProvider, falling back to DEFAULT. It adds a greet-choice
 * flag stored under the local extension "key_left_greet_click" as "1" or "2". It also adds two
 * layout helpers that switch the bottom bar between two buttons and one.
 */
package com.app.lorrera.activity.adapter.chatcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 卡片消息渲染器基类
 */
public abstract class CardChatRenderer extends BaseChatRenderer {
    /**
     * Supplies the text that bindContentText puts in tv_content.
     */
    private MessageContentProvider style;

    public CardChatRenderer(ChatMessageAdapter adapter) {
        this(adapter, R.layout.chatting_item_card_dialog);
    }

    public CardChatRenderer(ChatMessageAdapter adapter, int layoutId) {
        this(adapter, layoutId, MessageContentProvider.DEFAULT);
    }

    public CardChatRenderer(ChatMessageAdapter adapter, int layoutId, MessageContentProvider style) {
        super(adapter, layoutId);
        this.style = style;
    }

    public CardChatRenderer(ChatMessageAdapter adapter, MessageContentProvider style) {
        super(adapter, R.layout.chatting_item_card_dialog);
        this.style = style;
    }

    // 招呼卡片的点击状态："1" 为 true，其他值为 false，未点击时返回 null
    @Nullable
    protected Boolean getGreetStatus(@NonNull IMMessage message) {
        // "" gives null, meaning no choice yet; "1" gives TRUE; any other value, such as "2",
        // gives FALSE.
        String content = getLocalExtension(message, "key_left_greet_click");
        return TextUtils.isEmpty(content) ? null : TextUtils.equals("1", content);
    }

    // 保存招呼卡片的点击状态
    protected void setGreetStatus(@NonNull IMMessage message, boolean send) {
        // false is stored as "2", which getGreetStatus then reads back as FALSE.
        putLocalExtension(message, "key_left_greet_click", send ? "1" : "2");
    }

    protected void bindContentText(@NonNull BaseViewHolder holder, ChatMessageWrapper<IMMessage> item) {
        holder.setText(R.id.tv_content, style.getContent(item));
    }

    protected void bindTwoButtons(@NonNull BaseViewHolder holder, String btn1, String btn2, View.OnClickListener listener1, View.OnClickListener listener2) {
        // In this holder, setGone(id, true) shows the view and false hides it. This call shows the
        // bottom bar and its horizontal line, and hides the extra message and detail views.
        holder.setGone(R.id.ll_bottomButton, true);
        holder.setGone(R.id.view_bottomLineHorizontal, true);
        holder.setGone(R.id.tv_extraMessage, false);
        holder.setGone(R.id.tv_viewDetail, false);
        // Both buttons are shown with the vertical divider between them.
        holder.setGone(R.id.view_bottomLineVertical, true);
        TextView tv1 = holder.getView(R.id.tv_agree);
        tv1.setVisibility(View.VISIBLE);
        tv1.setText(btn1);
        tv1.setOnClickListener(listener1);

        // 不同意
        TextView tv2 = holder.getView(R.id.tv_reject);
        tv2.setText(btn2);
        tv2.setOnClickListener(listener2);
        tv2.setVisibility(View.VISIBLE);
    }

    protected void bindSingleButton(@NonNull BaseViewHolder holder, String btn, @Nullable View.OnClickListener listener) {
        holder.setGone(R.id.ll_bottomButton, true);
        holder.setGone(R.id.view_bottomLineHorizontal, true);
        holder.setGone(R.id.tv_extraMessage, false);
        holder.setGone(R.id.tv_agree, false);
        holder.setGone(R.id.tv_viewDetail, false);
        // The vertical divider and tv_agree are hidden, leaving tv_reject as the only button. It
        // is greyed with color_888888, and the listener may be null.
        holder.setGone(R.id.view_bottomLineVertical, false);

        // 只保留 tv_reject 作为唯一按钮
        TextView tv2 = holder.getView(R.id.tv_reject);
        tv2.setVisibility(View.VISIBLE);
        tv2.setText(btn);
        tv2.setOnClickListener(listener);
        tv2.setTextColor(ContextCompat.getColor(activity, R.color.color_888888));
    }
}
