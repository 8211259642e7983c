/*
 * A long-press popup for one chat message, built in code as a row of white text entries, one per
 * Action, and placed centred above the anchor view. bindActionView decides which entries show. A
 * tap dismisses the popup and reports through OnActionListener, with the message text as the value
 * for Copy. Revoke asks the IM SDK's MsgService to take the message back. The SDK callback then
 * reports the notice from revokedNotice, an int error code or a Throwable, so the listener must
 * check the value's type.
 */
package com.lorrera.component.chat.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Long-press menu of a chat message, shown above the message: copy its text, or take it back.
 * A revoke reports the notice that replaces the message in the list (chat type "21"), or the
 * error code / exception when it fails.
 */
public class MessageMenu {
    /** A message can be taken back within two minutes of sending. */
    private static final long REVOKE_WINDOW = 2 * 60 * 1000L;

    /**
     * The menu shows the entries in this order.
     */
    public enum Action {Copy, Revoke}

    public interface OnActionListener {
        void onAction(Action action, Object value);
    }

    protected final Context context;
    protected final ChatMessageWrapper<IMMessage> item;
    private OnActionListener listener;
    private PopupWindow popupWindow;

    public MessageMenu(Context context, ChatMessageWrapper<IMMessage> item) {
        this.context = context;
        this.item = item;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout menu = new LinearLayout(context);
        for (Action action : Action.values()) {
            TextView entry = new TextView(context);
            entry.setText(action == Action.Copy ? "复制" : "撤回");
            entry.setTextColor(Color.WHITE);
            // 12 dp converted to pixels by screen density. At density 3 this gives 36 px left and
            // right and 18 px top and bottom.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            entry.setPadding(padding, padding / 2, padding, padding / 2);
            entry.setOnClickListener(v -> onEntryClick(action));
            // A subclass can override this hook to hide or change an entry. A hidden entry is set
            // to GONE, so it takes no space in the row.
            bindActionView(action, entry, item);
            menu.addView(entry);
        }
        // The focusable flag lets the popup take key events, so Back closes it, and with outside
        // touch enabled a tap elsewhere dismisses it.
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xE6333333));
        popupWindow.setOutsideTouchable(true);
        // The menu is measured before it is shown, so the offsets below can use its size.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset centres the menu over the anchor. The y offset lifts it by the anchor's
        // height plus its own, so its bottom meets the anchor's top. An anchor of 600×200 and a
        // menu of 300×100 give offsets 150 and -300.
        popupWindow.showAsDropDown(anchor, (anchor.getWidth() - menu.getMeasuredWidth()) / 2,
                -(anchor.getHeight() + menu.getMeasuredHeight()));
    }

    /**
     * Copy is always offered; Revoke only for an own message that was sent and is still within
     * the revoke window.
     */
    protected void bindActionView(Action action, View itemView, ChatMessageWrapper<IMMessage> item) {
        if (action == Action.Revoke) {
            IMMessage message = item.getMessage();
            // Only success, read and unread count as sent, so a message that is still sending or
            // has failed gets no Revoke entry.
            boolean sent = message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read
                    || message.getStatus() == MsgStatusEnum.unread;
            // Out marks a message sent by this account. A message sent 90 s ago can be revoked;
            // one sent 121 s ago cannot, since the window is 120000 ms.
            boolean revocable = message.getDirect() == MsgDirectionEnum.Out && sent
                    && System.currentTimeMillis() - message.getTime() < REVOKE_WINDOW;
            itemView.setVisibility(revocable ? View.VISIBLE : View.GONE);
        }
    }

    private void onEntryClick(Action action) {
        // The popup closes before the action, so a slow revoke callback arrives after the menu is
        // gone.
        popupWindow.dismiss();
        if (action == Action.Copy) {
            // Copy only reports the text; putting it on the clipboard is up to the listener.
            notifyAction(action, item.getMessage().getContent());
            return;
        }
        final IMMessage message = item.getMessage();
        // The result arrives later through this callback, not as a return value.
        NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // On success the listener gets a local notice message to put in place of the
                // revoked one. The notice is built here but not sent by this class.
                notifyAction(Action.Revoke, revokedNotice(message, true));
            }

            @Override
            public void onFailed(int code) {
                notifyAction(Action.Revoke, code);
            }

            @Override
            public void onException(Throwable exception) {
                notifyAction(Action.Revoke, exception);
            }
        });
    }

    private void notifyAction(Action action, Object value) {
        if (listener != null) {
            listener.onAction(action, value);
        }
    }

    /**
     * The notice shown in place of a message taken back, by this account (own) or the other side.
     */
    public static IMMessage revokedNotice(IMMessage revoked, boolean own) {
        // The session id and type come from the revoked message, so the notice belongs to the same
        // conversation.
        IMMessage notice = MessageBuilder.createTextMessage(revoked.getSessionId(), revoked.getSessionType(),
                own ? "你撤回了一条消息" : "对方撤回了一条消息");
        Map<String, Object> extension = new HashMap<>();
        // The notice carries chatType "21" in its remote extension, the chat type the menu reports
        // for a revoke notice.
        extension.put("chatType", "21");
        notice.setRemoteExtension(extension);
        notice.setStatus(MsgStatusEnum.success);
        return notice;
    }
}
