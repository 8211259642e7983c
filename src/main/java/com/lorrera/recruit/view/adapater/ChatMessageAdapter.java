/*
 * Renders chat messages as a multi-type list, handing each row to a message item object chosen by
 * the wrapper's item type. The constructor fills a type-to-item map, registers each type's layout
 * with the base adapter, then builds a pull-to-load header whose visibility and text follow
 * setUpFetchEnable, setUpFetching and showUpFetchFailed. New or changed IM messages pass through
 * the shared classifier before entering the data list, so their item type is set before binding.
 * Session details and the presenter are held here for the item classes to read through the
 * getters.
 */
package com.lorrera.recruit.view.adapater;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatPresenter;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.adapater.agreement.BaseMessageItem;
import com.lorrera.recruit.view.adapater.agreement.ChatMessageItem;
import com.lorrera.recruit.view.adapater.agreement.ExchangeAgreeItem;
import com.lorrera.recruit.view.adapater.agreement.ExchangeRejectItem;
import com.lorrera.recruit.view.adapater.agreement.InterviewInviteHolder;
import com.lorrera.recruit.view.adapater.agreement.InviteHolder;
import com.lorrera.recruit.view.adapater.agreement.JobLinkHolder;
import com.lorrera.recruit.view.adapater.agreement.PhoneMessageHolder;
import com.lorrera.recruit.view.adapater.agreement.ResultConfirmHolder;
import com.lorrera.recruit.view.adapater.agreement.ResumeMessageItem;
import com.lorrera.recruit.view.adapater.agreement.RevokeMessageItem;
import com.lorrera.recruit.view.adapater.agreement.TransferTextHolder;
import com.lorrera.recruit.view.adapater.agreement.TransferTextLineHolder;
import com.lorrera.recruit.view.adapater.agreement.WechatMessageHolder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<ChatMessageWrapper<IMMessage>, BaseViewHolder> {
    /**
     * 上拉加载UI
     */
    private View upFetchView;
    private LinearLayout upFetchLayout;
    private ProgressBar upFetchProgress;
    private TextView upFetchText;
    /**
     * Kept here as well as in the base class so that a tap on the header can start a load.
     */
    private UpFetchListener upFetchListener;

    /**
     * Session for chatting
     */

    private ChatActivity activity;
    private ChatPresenter chatOptions;
    /**
     * These defaults hold until setSessionTime and setSessionInfo are called.
     */
    private long sessionTime = 0L;
    private String sessionAccount = "";
    private String sessionName = "";
    /**
     * Maps each item type number to the object that supplies its layout and binds its views; types
     * with no entry fall back in convert.
     */
    private SparseArray<BaseMessageItem> itemProviders;

    public ChatMessageAdapter(ChatActivity activity, List<ChatMessageWrapper<IMMessage>> data,
                              ChatPresenter chatPresenter) {
        super(data);

        this.activity = activity;
        this.chatOptions = chatPresenter;

        // bind item provider
        itemProviders = new SparseArray<>();
        // Types 1 and 2 share one item class with different layouts, and they also serve as the
        // fallbacks for unknown types.
        registerItemProvider(1, new ChatMessageItem(this,
                R.layout.enp_chatting_item_left));
        registerItemProvider(2, new ChatMessageItem(this,
                R.layout.enp_chatting_item_right));
        registerItemProvider(3, new InterviewInviteHolder(this));

        registerItemProvider(4, new ResultConfirmHolder(this));

        registerItemProvider(5, new JobLinkHolder(this));

        registerItemProvider(9, new InviteHolder(this));

        registerItemProvider(10, new ResumeMessageItem(this));

        // Type 6 reuses the chat item class with the right-side auto chat layout and its extra
        // flag set to true.
        registerItemProvider(6, new ChatMessageItem(this,
                R.layout.enp_chatting_item_right_auto_chat, true));

        registerItemProvider(7, new RevokeMessageItem(this));

        registerItemProvider(8, new RevokeMessageItem(this));

        registerItemProvider(11, new ExchangeAgreeItem(this));

        // The lambda passed here marks the message's exchangeId as true in ExchangeAgreeItem.
        registerItemProvider(12, new PhoneMessageHolder(this,
                new TransferTextHolder(message ->
                        ExchangeAgreeItem.setExchangeStatus((String) message.getExtra("exchangeId"), true))));

        // Marks the same exchange as false in ExchangeAgreeItem and supplies a fixed line of text
        // for the row.
        registerItemProvider(13, new TransferTextLineHolder(this, message -> {
            String exchangeId = (String) message.getExtra("exchangeId");
            ExchangeAgreeItem.setExchangeStatus(exchangeId, false);
            return "您已拒绝了对方交换联系方式的请求";
        }));


        registerItemProvider(14, new ExchangeRejectItem(this));

        // Follows the same pattern as types 12 and 13, but against ExchangeRejectItem.
        registerItemProvider(15, new WechatMessageHolder(this,
                new TransferTextHolder((msg) ->
                        ExchangeRejectItem.setExchangeStatus((String) msg.getExtra("exchangeId"), true))));

        registerItemProvider(16, new TransferTextLineHolder(this, (msg) -> {
            String exchangeId = (String) msg.getExtra("exchangeId");
            ExchangeRejectItem.setExchangeStatus(exchangeId, false);
            return "您已拒绝了对方交换微信的请求";
        }));

        // Types 17, 19, 20 and 22 show fixed text only and change no exchange status.
        registerItemProvider(17, new TransferTextLineHolder(this, message -> {
            return "交换联系方式请求已发送";
        }));

        registerItemProvider(18, new PhoneMessageHolder(this));
        registerItemProvider(19, new TransferTextLineHolder(this, message -> {
            return "对方拒绝了您的交换联系方式的请求";
        }));

        registerItemProvider(20, new TransferTextLineHolder(this, message -> {
            return "交换微信请求已发送";
        }));

        registerItemProvider(21, new WechatMessageHolder(this));
        registerItemProvider(22, new TransferTextLineHolder(this, message -> {
            return "对方拒绝了您的交换微信的请求";
        }));

        // Runs after every registration so each type's layout is known to the base adapter;
        // SparseArray iterates in ascending key order, so registration order does not matter.
        for (int i = 0; i < itemProviders.size(); i++) {
            addItemType(itemProviders.keyAt(i), itemProviders.valueAt(i).getLayoutId());
        }

        // Must come after activity is assigned, because inflation uses it.
        initUpFetchView();

    }

    private void initUpFetchView() {
        // Inflated without a parent; it is attached as a header only when up-fetch is enabled.
        upFetchView = LayoutInflater.from(activity).inflate(R.layout.enp_layout_upfetch_load_progress, null);

        upFetchLayout = upFetchView.findViewById(R.id.ll_upFetchLoad);
        upFetchText = upFetchView.findViewById(R.id.tv_loadText);
        upFetchProgress = upFetchView.findViewById(R.id.pb_loadProgress);

        upFetchLayout.setOnClickListener(this::onUpFetchClicked);
    }

    private void onUpFetchClicked(View view) {
        // A tap does nothing until setUpFetchListener has been called.
        if (upFetchListener != null) {
            upFetchListener.onUpFetch();
        }
    }

    private void registerItemProvider(int itemType, BaseMessageItem itemProvider) {
        // Registering the same type number again replaces the earlier item.
        itemProviders.put(itemType, itemProvider);
    }


    /**
     * Leaves the header visible with its progress bar hidden; the next setUpFetching call restores
     * the progress bar and the loading text.
     */
    public void showUpFetchFailed() {
        upFetchProgress.setVisibility(View.GONE);
        upFetchText.setText("加载失败");
    }

    public void addMessage(int position, IMMessage imMessage) {
        // Classifying first gives the wrapper its item type, which convert later uses to pick the
        // item.
        ChatMessageWrapper<IMMessage> messageWrapper = ImMessageClassifier.getInstance()
                .classifyMessage(imMessage);
        // position is an index into the data list and does not count header views.
        addData(position, messageWrapper);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ChatMessageWrapper<IMMessage> item) {
        // set view holder
        BaseMessageItem itemProvider = itemProviders.get(item.getItemType());
        // For an unmapped type, incoming messages use the left layout (type 1) and every other
        // direction uses the right layout (type 2).
        if (itemProvider == null) {
            if (item.getData().getDirect() == MsgDirectionEnum.In) {
                itemProvider = itemProviders.get(1);
            } else {
                itemProvider = itemProviders.get(2);
            }
        }

        itemProvider.bindItem(helper, item);
    }


    public ChatActivity getActivity() {
        return activity;
    }

    public int getDataCount() {
        // Counts messages only, without the up-fetch header.
        return mData.size();
    }

    public String getSessionAccount() {
        return sessionAccount;
    }

    public IMMessage getMessage(int pos) {
        // pos indexes the data list directly, with no header offset subtracted.
        IMMessage millCommonMessage = mData.get(pos).getData();
        return millCommonMessage;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public ChatPresenter getChatOptions() {
        return chatOptions;
    }

    public String getSessionName() {
        return sessionName;
    }

    @Override
    public void setUpFetchEnable(boolean upFetchEnable) {
        super.setUpFetchEnable(upFetchEnable);
        if (upFetchEnable) {
            // Adding the header shifts adapter positions by one, which updateMessage allows for
            // through getHeaderLayoutCount.
            addHeaderView(upFetchView);
        } else {
            removeHeaderView(upFetchView);
        }
    }

    @Override
    public void setUpFetchListener(UpFetchListener upFetchListener) {
        super.setUpFetchListener(upFetchListener);
        this.upFetchListener = upFetchListener;

    }

    @Override
    public void setUpFetching(boolean isUpFetching) {
        super.setUpFetching(isUpFetching);
        // Progress and loading text are reset on every call, which also clears an earlier failure
        // state.
        upFetchLayout.setVisibility(isUpFetching ? View.VISIBLE : View.GONE);
        upFetchProgress.setVisibility(View.VISIBLE);
        upFetchText.setText("加载中...");

    }

    public void updateMessage(IMMessage originMessage, @Nullable IMMessage newMessage) {
        // Scans from the newest end and stops at the first message with the same UUID, so at most
        // one row changes.
        for (int i = mData.size() - 1; i >= 0; i--) {
            ChatMessageWrapper<IMMessage> messageWrapper = mData.get(i);
            if (TextUtils.equals(messageWrapper.getData().getUuid(), originMessage.getUuid())) {

                if (newMessage != null) {
                    // The replacement is classified again because it may need a different item
                    // type.
                    ChatMessageWrapper<IMMessage> messageWrapper1= ImMessageClassifier.getInstance()
                            .classifyMessage(newMessage);
                    mData.set(i, messageWrapper1);
                    // Adapter positions include header views, so the data index is shifted by the
                    // header count.
                    notifyItemChanged(i + getHeaderLayoutCount());
                } else {
                    // A null replacement removes the row instead of changing it.
                    mData.remove(i);
                    notifyItemRemoved(i + getHeaderLayoutCount());
                }
                break;
            }
        }
    }

    public void setSessionInfo(String sessionAccount, String sessionName) {
        this.sessionAccount = sessionAccount;
        this.sessionName = sessionName;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setItemCallback(ResultConfirmHolder.ResultListener resultListener) {
        // Reaches only the item registered as type 4, and only if it is a ResultConfirmHolder.
        BaseMessageItem itemProvider = itemProviders.get(4);
        if (itemProvider instanceof ResultConfirmHolder) {
            ((ResultConfirmHolder) itemProvider).setListener(resultListener);
        }
    }



}
