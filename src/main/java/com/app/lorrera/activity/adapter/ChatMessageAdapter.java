/*
 * Renders a chat conversation of IM messages as a multi-type list, where each wrapped message's
 * item type selects a renderer registered in the constructor, along with that renderer's layout.
 * Messages enter through addMessage, addMessages and replaceOrRemoveMessage, and each one is
 * converted to a wrapper by ChatMessageFactory; convert then hands every row to its renderer.
 * Renderers receive this adapter and read the session ids, title, job/company info, extras and
 * last-message time through its getters, so the setters need to run before rows bind. A header
 * view drives loading of older messages: setUpFetchEnable adds or removes it, setUpFetching and
 * showLoadFailed switch its state, and tapping it calls the up-fetch listener again.
 */
package com.app.lorrera.activity.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.R;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.adapter.chatcard.BaseChatRenderer;
import com.app.lorrera.activity.adapter.chatcard.ExchangeLeftHolder;
import com.app.lorrera.activity.adapter.chatcard.ExchangeRightHolder;
import com.app.lorrera.activity.adapter.chatcard.ForwardingContentProvider;
import com.app.lorrera.activity.adapter.chatcard.GreetInviteRenderer;
import com.app.lorrera.activity.adapter.chatcard.GreetLeftActionHolder;
import com.app.lorrera.activity.adapter.chatcard.GreetLeftHolder;
import com.app.lorrera.activity.adapter.chatcard.GreetRightHolder;
import com.app.lorrera.activity.adapter.chatcard.InterviewInviteHolder;
import com.app.lorrera.activity.adapter.chatcard.InterviewResultHolder;
import com.app.lorrera.activity.adapter.chatcard.MessageRenderer;
import com.app.lorrera.activity.adapter.chatcard.PhoneCardRenderer;
import com.app.lorrera.activity.adapter.chatcard.RevokeMessageHolder;
import com.app.lorrera.activity.adapter.chatcard.TransferTipHolder;
import com.app.lorrera.activity.adapter.chatcard.WechatCardRenderer;
import com.app.lorrera.activity.adapter.chatcard.MessageContentProvider;
import com.app.lorrera.activity.adapter.chatcard.ResumeCompleteHolder;
import com.app.lorrera.utils.ChatMessageFactory;
import com.app.lorrera.utils.chat.model.ChatJobCompany;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<ChatMessageWrapper<IMMessage>, BaseViewHolder> {

    private final ChatActivity chatActivity;
    /**
     * Maps each item type constant to the renderer that binds it; it is filled only in the
     * constructor.
     */
    private final SparseArray<BaseChatRenderer> itemProviders;
    private final Map<String, String> extras;
    /**
     * Only stored and returned here, for callers of getLastMessageTime; nothing in this adapter
     * reads it.
     */
    private long lastMessageTime = 0;
    private LinearLayout upFetchLayout;
    private TextView upFetchText;
    private ProgressBar upFetchProgress;
    private View upFetchView;
    private String sessionId = "";
    private String sessionTag = "";
    private String chatTitle = "";
    private UpFetchListener upFetchListener;
    private ChatJobCompany jobCompany = new ChatJobCompany();

    /**
     * 消息类型
     */
    private static int lastItemType = 0;
    /**
     * Type ids come from a static counter in declaration order, so typeLeftText is 1 and
     * typeLeftTip is 25. lastItemType must stay declared above them, and inserting a constant in
     * the middle renumbers every later one.
     */
    public static final int typeLeftText = ++lastItemType;
    public static final int typeRightText = ++lastItemType;
    public static final int typeInterviewInvite = ++lastItemType;
    public static final int typeInterviewResult = ++lastItemType;
    public static final int typeResumeCompleteLeft = ++lastItemType;
    public static final int typeResumeCompleteRight = ++lastItemType;
    public static final int typeGreetRight = ++lastItemType;
    public static final int typeGreetLeft = ++lastItemType;
    public static final int typeGreetLeftAction = ++lastItemType;
    public static final int typeRevokeLeft = ++lastItemType;
    public static final int typeRevokeRight = ++lastItemType;
    public static final int typeGreetInvite = ++lastItemType;
    public static final int typePhoneRequestSent = ++lastItemType;
    public static final int typePhoneCard = ++lastItemType;
    public static final int typePhoneRejectedTip = ++lastItemType;
    public static final int typeWechatRequestSent = ++lastItemType;
    public static final int typeWechatCard = ++lastItemType;
    public static final int typeWechatRejectedTip = ++lastItemType;
    public static final int typePhoneExchangeRequest = ++lastItemType;
    public static final int typePhoneAcceptedCard = ++lastItemType;
    public static final int typeExchangeDeclinedTip = ++lastItemType;
    public static final int typeWechatExchangeRequest = ++lastItemType;
    public static final int typeWechatAcceptedCard = ++lastItemType;
    public static final int typeWechatDeclinedTip = ++lastItemType;
    public static final int typeLeftTip = ++lastItemType;


    /**
     * Registers one renderer per type, then registers each renderer's layout with the base
     * adapter; a type registered after that loop would have a renderer but no layout. The up-fetch
     * header is inflated last, so its views exist before any up-fetch setter touches them.
     */
    public ChatMessageAdapter(ChatActivity chatActivity, List<ChatMessageWrapper<IMMessage>> list, Map<String, String> extras) {
        super(list);
        this.chatActivity = chatActivity;
        this.extras = extras;
        itemProviders = new SparseArray<>();
        registerItemProvider(typeLeftText, new MessageRenderer(this, R.layout.chatting_item_left));
        registerItemProvider(typeRightText, new MessageRenderer(this, R.layout.chatting_item_right));
        registerItemProvider(typeInterviewInvite, new InterviewInviteHolder(this));
        registerItemProvider(typeInterviewResult, new InterviewResultHolder(this));
        registerItemProvider(typeResumeCompleteLeft, new ResumeCompleteHolder(this));
        registerItemProvider(typeResumeCompleteRight, new ResumeCompleteHolder(this));
        registerItemProvider(typeGreetRight, new GreetRightHolder(this));
        registerItemProvider(typeGreetLeft, new GreetLeftHolder(this));
        registerItemProvider(typeGreetLeftAction, new GreetLeftActionHolder(this));
        registerItemProvider(typeRevokeLeft, new RevokeMessageHolder(this));
        registerItemProvider(typeRevokeRight, new RevokeMessageHolder(this));
        registerItemProvider(typeGreetInvite, new GreetInviteRenderer(this));
        // Tip rows reuse TransferTipHolder with a function that supplies the fixed text for that
        // wrapper.
        registerItemProvider(typePhoneRequestSent, new TransferTipHolder(this,
                wrapper -> "交换联系方式请求已发送"));
        registerItemProvider(typePhoneCard, new PhoneCardRenderer(this));
        registerItemProvider(typePhoneRejectedTip, new TransferTipHolder(this,
                wrapper -> "对方拒绝了您的交换联系方式的请求"));
        registerItemProvider(typeWechatRequestSent, new TransferTipHolder(this,
                wrapper -> "交换微信请求已发送"));
        registerItemProvider(typeWechatCard, new WechatCardRenderer(this));
        registerItemProvider(typeWechatRejectedTip, new TransferTipHolder(this,
                wrapper -> "对方拒绝了您的交换微信的请求"));
        registerItemProvider(typePhoneExchangeRequest, new ExchangeRightHolder(this));
        // Accepted-card and declined-tip rows call rememberExchange with the wrapper's exchangeId
        // extra and true or false. Phone types use ExchangeRightHolder and WeChat types use
        // ExchangeLeftHolder. The cast throws ClassCastException if the extra holds something
        // other than a String.
        registerItemProvider(typePhoneAcceptedCard, new PhoneCardRenderer(this, new ForwardingContentProvider(
                wrapper -> ExchangeRightHolder.rememberExchange((String) wrapper.getExtra("exchangeId"), true))));
        registerItemProvider(typeExchangeDeclinedTip, new TransferTipHolder(this, wrapper -> {
            ExchangeRightHolder.rememberExchange((String) wrapper.getExtra("exchangeId"), false);
            return "您已拒绝了对方交换联系方式的请求";
        }));
        registerItemProvider(typeWechatExchangeRequest, new ExchangeLeftHolder(this));
        registerItemProvider(typeWechatAcceptedCard, new WechatCardRenderer(this, new ForwardingContentProvider(
                wrapper -> ExchangeLeftHolder.rememberExchange((String) wrapper.getExtra("exchangeId"), true))));
        registerItemProvider(typeWechatDeclinedTip, new TransferTipHolder(this, wrapper -> {
            ExchangeLeftHolder.rememberExchange((String) wrapper.getExtra("exchangeId"), false);
            return "您已拒绝了对方交换微信的请求";
        }));
        registerItemProvider(typeLeftTip, new TransferTipHolder(this, MessageContentProvider.DEFAULT));
        // SparseArray keeps its keys sorted, so types are added to the base adapter in ascending
        // order.
        for (int i = 0; i < itemProviders.size(); i++) {
            addItemType(itemProviders.keyAt(i), itemProviders.valueAt(i).getLayoutId());
        }
        initUpFetchView();
    }

    private void initUpFetchView() {
        // Inflated without a parent, so layout parameters set on the root in XML are not applied
        // here.
        upFetchView = LayoutInflater.from(chatActivity).inflate(R.layout.layout_upfetch_load_progress, null);
        upFetchLayout = (LinearLayout) upFetchView.findViewById(R.id.ll_upFetchLoad);
        upFetchText = (TextView) upFetchView.findViewById(R.id.tv_loadText);
        upFetchProgress = (ProgressBar) upFetchView.findViewById(R.id.pb_loadProgress);
        // Tapping the header re-runs the stored up-fetch listener, which allows a retry after
        // showLoadFailed.
        upFetchLayout.setOnClickListener(ChatMessageAdapter.this::onUpFetchClick);
    }

    private void onUpFetchClick(View view) {
        if (upFetchListener != null) {
            upFetchListener.onUpFetch();
        }
    }

    private void registerItemProvider(int type, BaseChatRenderer provider) {
        itemProviders.put(type, provider);
    }

    public void setJobCompany(ChatJobCompany jobCompany) {
        this.jobCompany = jobCompany;
    }

    public void setSessionIds(String sessionId, String sessionTag) {
        this.sessionId = sessionId;
        this.sessionTag = sessionTag;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    /**
     * Shows the header with the spinner hidden and the failure text; the next setUpFetching call
     * resets both.
     */
    public void showLoadFailed() {
        upFetchLayout.setVisibility(View.VISIBLE);
        upFetchProgress.setVisibility(View.GONE);
        upFetchText.setText("加载失败");
    }

    public void addMessage(IMMessage message) {
        addData(ChatMessageFactory.getInstance().resolveMessage(message));
    }

    /**
     * Input is read from last to first, so the inserted block is reversed: [a, b, c] at index 0
     * ends up as c, b, a at positions 0 to 2. Null or empty input adds nothing.
     */
    public void addMessages(int index, List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ChatMessageWrapper<IMMessage>> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            IMMessage message = messages.get(i);
            ChatMessageWrapper<IMMessage> messageWrapper = ChatMessageFactory.getInstance().resolveMessage(message);
            list.add(messageWrapper);
        }
        addData(index, list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> dataWrapper) {
        // Types with no registered renderer fall back to plain text, on the left for incoming
        // (MsgDirectionEnum.In) messages and on the right otherwise.
        BaseChatRenderer itemProvider = itemProviders.get(dataWrapper.getItemType());
        if (itemProvider == null) {
            if (dataWrapper.getData().getDirect() == MsgDirectionEnum.In)
                itemProvider = itemProviders.get(typeLeftText);
            else
                itemProvider = itemProviders.get(typeRightText);
        }
        itemProvider.bind(helper, dataWrapper);
    }

    public ChatActivity getChatActivity() {
        return chatActivity;
    }

    public ChatJobCompany getJobCompany() {
        return jobCompany;
    }

    /**
     * Counts messages only; header views are not included.
     */
    public int getDataCount() {
        return mData.size();
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * position is an index into the data list, not an adapter position, so it does not include the
     * header count.
     */
    public IMMessage getMessage(int position) {
        return mData.get(position).getData();
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getSessionTag() {
        return sessionTag;
    }

    @Override
    public void setUpFetchEnable(boolean upFetchEnable) {
        super.setUpFetchEnable(upFetchEnable);
        // The base adapter's up-fetch flag does not show this custom header by itself; the header
        // is added or removed here to match that flag.
        if (upFetchEnable) {
            addHeaderView(upFetchView);
        } else {
            removeHeaderView(upFetchView);
        }
    }

    @Override
    public void setUpFetchListener(UpFetchListener upFetchListener) {
        super.setUpFetchListener(upFetchListener);
        // Kept locally as well, because onUpFetchClick has to call the listener when the header is
        // tapped.
        this.upFetchListener = upFetchListener;
    }

    @Override
    public void setUpFetching(boolean upFetching) {
        super.setUpFetching(upFetching);
        // Progress and loading text are reset for both true and false, so the next time the header
        // appears it shows the loading state rather than an earlier failure.
        upFetchLayout.setVisibility(upFetching ? View.VISIBLE : View.GONE);
        upFetchProgress.setVisibility(View.VISIBLE);
        upFetchText.setText("加载中...");
    }

    public void replaceOrRemoveMessage(IMMessage message, @Nullable IMMessage replace) {
        int size = mData.size();
        // Scans from the newest end and stops at the first uuid match, so only one entry changes
        // even if a uuid repeats. Notified positions add getHeaderLayoutCount(): with the up-fetch
        // header present, data index 3 is notified as position 4.
        for (int i = size - 1; i >= 0; i--) {
            if (TextUtils.equals(mData.get(i).getData().getUuid(), message.getUuid())) {
                // A non-null replacement is resolved again through ChatMessageFactory, so its item
                // type may differ from the old row's; null removes the row.
                if (replace != null) {
                    mData.set(i, ChatMessageFactory.getInstance().resolveMessage(replace));
                    notifyItemChanged(i + getHeaderLayoutCount());
                } else {
                    mData.remove(i);
                    notifyItemRemoved(i + getHeaderLayoutCount());
                }
                break;
            }
        }
    }
}
