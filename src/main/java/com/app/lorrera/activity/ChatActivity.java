/*
 * Runs a one-to-one instant-messaging chat with a single target account, tied to a job and company
 * that the screen keeps in jobCompany. onCreate calls initViews, which finds the views and builds
 * a SoftKeyboardLayoutHelper for the keyboard and bottom panels, then initData, which reads the
 * target from the intent, pages in history through NimChatManager, registers itself as listener
 * with several singletons and a connectivity receiver, and asks the server for chat info that
 * drives the header buttons and the tip bar. Every outgoing text, image or voice message goes
 * through sendImMessage, which shows it at once and then sends it through the NIM MsgService.
 * Incoming messages arrive in onMessages, and both paths fill the shared timeTipMap through
 * updateMessageTime. onDestroy undoes the registrations made in initData.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.app.lorrera.callback.ValueCallback2;
import com.lorrera.recruit.support.ResultBean;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.presenter.PersonAccountPresenter;
import com.app.lorrera.service.InterviewMessageHandler;
import com.app.lorrera.service.NetworkBroadcastReceiver;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimChatManager;
import com.lorrera.recruit.utils.SoftKeyboardLayoutHelper;
import com.app.lorrera.utils.VoiceRecorder;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.TextViewUtils;
import com.app.lorrera.utils.ChatMessageFactory;
import com.app.lorrera.utils.chat.model.ChatJobCompany;
import com.app.lorrera.widget.ConfirmDialog;
import com.lorrera.recruit.widget.EmojiManager;
import com.app.lorrera.widget.EnjoyViewPager;
import com.lorrera.recruit.widget.LorreRaRippleBackground;
import com.lorrera.recruit.widget.InputEditText;
import com.app.lorrera.widget.PermissionNoticeDialog;
import com.app.lorrera.widget.XRecyclerView;
import com.basic.notification.NotificationSwitch;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.glide.BasicPictureHandle;
import com.basic.device.IntentUtils;
import com.basic.util.TimeUtils;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.component.chat.observer.AppForegroundState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for keyboard height, the mic touch, input text, interview
 * messages, recorder limits and errors, connectivity, message receipts, panel state and foreground
 * state. Each of those callbacks is a method further down.
 */
public class ChatActivity extends BaseActivity implements InputEditText.OnHeightChangedListener, View.OnTouchListener, TextWatcher, InterviewMessageHandler.MessageListener, VoiceRecorder.RecordLimitListener, VoiceRecorder.RecordErrorListener, NetworkBroadcastReceiver.ConnectivityListener, Observer<List<MessageReceipt>>, SoftKeyboardLayoutHelper.StateChangeListener, AppForegroundState.NimObserverListener {

    public static boolean chatPageFlag;
    private RelativeLayout editLayout;
    private RelativeLayout chatBottomEntry;
    private LinearLayout mainContainer;
    private InputEditText inputEditText;
    private TextView sendButton;
    private ImageView emojiButton;
    private ImageView moreButton;
    private TextView commonWordButton;
    private LinearLayout headButtonsLayout;
    private TextView exchangePhoneText;
    private TextView exchangeWeChatText;
    private TextView sendResumeText;
    private TextView voiceTipsText;
    private TextView voiceCancelText;
    private ImageView voiceIconView;
    private LorreRaRippleBackground voiceRippleView;
    private LinearLayout uninterestedLayout;
    private LinearLayout pictureLayout;
    private ImageView commonWordKeyboardButton;
    private RelativeLayout startRecordLayout;
    private RelativeLayout commonWordLayout;
    private LinearLayout commonWordContainer;
    private LinearLayout loadCommonWordLayout;
    private ProgressBar loadCommonWordProgress;
    private TextView loadCommonWordText;
    private TextView titleNameText;
    private TextView titleCompanyText;
    private ImageView settingButton;
    private LinearLayout tipsLayout;
    private TextView tipsContentText;
    private TextView tipsOperaText;
    private XRecyclerView recyclerView;
    private ChatMessageAdapter messageAdapter;
    /**
     * Holds the emoji pages. It only gets an adapter in initData when EmojiManager returns at
     * least one page.
     */
    private EnjoyViewPager viewPager;

    /**
     * Serves the prebuilt emoji page views in pagerViews without inflating anything. The page key
     * returned for each position is the view itself, so isViewFromObject can compare by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
            // The same View instance is attached each time, which works because destroyItem always
            // detaches it first.
            viewGroup.addView(ChatActivity.this.pagerViews.get(position));
            return ChatActivity.this.pagerViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup viewGroup, int position, @NonNull Object obj) {
            // Only detaches the page; the view stays in pagerViews so it can be attached again
            // later.
            viewGroup.removeView(ChatActivity.this.pagerViews.get(position));
        }

        @Override
        public int getCount() {
            return ChatActivity.this.pagerViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity is correct because instantiateItem returns the page view as its key.
            return view == object;
        }
    }
    public ChatActivity() {
        // Asks the IM manager to log in before onCreate runs, and again later in onResume and on
        // each connectivity change.
        NimChatManager.getInstance().ensureLogin();
    }

    private void showPermissionNotice() {
        // Callers limit this to at most once per calendar day with the day stamps kept in
        // UserPreferences; 257 is passed through to the dispatcher unchanged.
        PermissionNoticeDialog.NoticeDispatcher.show(this, 257);
    }

    private void onWeChatExchangeAccepted(Boolean success) {
        // Tag "2" is the state that the WeChat click handler answers with the "waiting for the
        // other side" toast.
        if (success) {
            updateWeChatButton("2");
        }
    }

    private void onWeChatDialogPositive(CommonDialog dialog) {
        // Sends exchange request type "8" and closes the dialog at once, without waiting for the
        // network result; the button only changes if the callback reports success.
        requestExchange("8", this::onWeChatExchangeAccepted);
        dialog.dismiss();
    }

    private void onPhoneExchangeConfirmed(Boolean success) {
        // On success the phone button moves to tag "2", the pending state.
        if (success) {
            updatePhoneButton("2");
        }
    }

    private void onExchangePhoneDialogPositive(CommonDialog dialog) {
        // Same flow as the WeChat confirm, but with request type "6" and the phone button
        // callback.
        requestExchange("6", this::onPhoneExchangeConfirmed);
        dialog.dismiss();
    }

    private void updatePhoneButton(String state) {
        // Tags run from "0" to "3". "1" and "3" get the dark icon and text, "2" and "3" get the
        // call label, and "0" and "1" get the exchange label. For example, tag "2" shows a gray
        // icon and gray text with the call label.
        boolean active = TextUtils.equals("1", state) || TextUtils.equals("3", state);
        exchangePhoneText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, active ? R.mipmap.chat_phone_icon : R.mipmap.chat_phone_gray_icon, 0, 0);
        exchangePhoneText.setTextColor(ContextCompat.getColor(this, active ? R.color.color_333333 : R.color.color_aaaaaa));
        // The tag is the state record: onExchangePhoneClicked and updateStatusFromMessage read it
        // back through CommonUtils.getViewTag.
        exchangePhoneText.setTag(state);
        exchangePhoneText.setText((TextUtils.equals("2", state) || TextUtils.equals("3", state)) ? "打电话" : "换手机");
    }

    private void updateWeChatButton(String state) {
        // Same four-state scheme as the phone button. "2" and "3" show the view-WeChat label; the
        // tag is read back by onExchangeWeChatClicked.
        boolean active = TextUtils.equals("1", state) || TextUtils.equals("3", state);
        exchangeWeChatText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, active ? R.mipmap.chat_wechat_icon : R.mipmap.chat_wechat_gray_icon, 0, 0);
        exchangeWeChatText.setTextColor(ContextCompat.getColor(this, active ? R.color.color_333333 : R.color.color_aaaaaa));
        exchangeWeChatText.setTag(state);
        exchangeWeChatText.setText((TextUtils.equals("2", state) || TextUtils.equals("3", state)) ? "看微信" : "换微信");
    }

    private void onWeChatExchangeConfirmed(Boolean success) {
        // Callback for the exchange request sent right after the user's own WeChat ID has been
        // saved.
        if (success) {
            updateWeChatButton("2");
        }
    }

    private void onWeChatDialogInputPositive(CommonDialog dialog, String inputText) {
        // When the input is empty the dialog stays open and only a toast is shown, so the user can
        // type again.
        if (TextUtils.isEmpty(inputText)) {
            ToastUtil.showToast("输入内容不能为空");
        } else {
            saveWeChatAccount(inputText);
            dialog.dismiss();
        }
    }

    private void onWeChatSaveResult(String inputText, String response) {
        // The loading dialog from saveWeChatAccount is dismissed before parsing, so it also closes
        // when the response is malformed.
        dismissLoadingDialog();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                // Caching the entered ID lets later clicks skip the input dialog and go straight
                // to the confirm dialog.
                weixinAccount = inputText;
                requestExchange("8", this::onWeChatExchangeConfirmed);
            } else {
                ToastUtil.showToast(json.optString("msg"));
            }
        } catch (JSONException ex) {
            // A malformed response is only logged; no exchange is requested.
            ex.printStackTrace();
        }
    }

    /**
     * Anchor for paging history backwards. It starts as a placeholder from createEmptyMessage and
     * becomes the oldest loaded message after each page.
     */
    private IMMessage earliestMessage = null;
    /**
     * Largest receipt time seen so far; onEvent only ever raises it.
     */
    private long lastReceiptTime = 0;
    /**
     * Set when check_black_list reports that the current user has blocked the target, and changed
     * by setBlacklisted or on return from the settings screen.
     */
    private boolean blacklistedByMe = false;
    /**
     * Set when the server reports the target has blocked the current user; showBlockedDialog reads
     * it before each send.
     */
    private boolean blockedByOther = false;
    private String targetAccountId = "";
    private String targetName = "";
    private String targetAvatar = "";
    private String selfAvatar = "";
    private String selfName = "";
    /**
     * Remote extension attached to outgoing messages, holding "userInfoFirst", "userInfoSecond"
     * and "cardInfo". Most senders attach this map itself; sendTextWithChatType attaches a copy.
     */
    private Map<String, Object> extraParams = new HashMap<>();
    /**
     * Handles two message codes on the main thread: 265 resizes the input area to arg1, and 513
     * sends the template greeting if there is one. Both return true, and any other code is
     * ignored.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            if (what != 265) {
                // 513 is posted once, one second after initData; an empty template sends nothing.
                if (what == 513 && !TextUtils.isEmpty(templateContent)) {
                    sendHelloTip(templateContent);
                }
            } else {
                // 265：按键盘高度调整输入区高度
                setInputAreaHeight(message.arg1);
            }
            return true;
        }
    });
    /**
     * Maps message uuid to its time label, with an empty string for no label. The same map is
     * handed to ChatMessageAdapter, so entries written by updateMessageTime are what the list
     * reads.
     */
    private HashMap<String, String> timeTipMap = new HashMap<>();
    private String selfAccountId = "";
    /**
     * Makes the "you are blocked" dialog appear at most once per screen instance, however many
     * messages are sent.
     */
    private boolean blockDialogShown = false;
    /**
     * Greeting text from the intent's "msg_template_content". sendImMessage also compares each
     * outgoing content with it to pick which daily notice stamp applies.
     */
    private String templateContent = "";
    /**
     * Job card JSON, taken from the intent or else from the newest history message's "cardInfo"
     * extension; once set it is not replaced.
     */
    private JSONObject cardInfo = null;
    /**
     * Exchange state from the server. applyChatInfo treats 1 as exchange-enabled; 2 is switched to
     * 1 after a send when chatStatus is 1, or after incoming messages when chatStatus is 2.
     */
    private int communicateState;
    /**
     * Newest message accepted by onMessages; onResume sends its read receipt again.
     */
    private IMMessage lastMessage = null;
    private int chatStatus = 0;
    /**
     * The user's own WeChat ID. It is checked before a WeChat exchange, and an empty value makes
     * the user type one in first.
     */
    private String weixinAccount = "";
    /**
     * The user's own phone from chat info; an empty value blocks phone exchanges with a toast.
     */
    private String mobilePhone = "";
    /**
     * Counterpart WeChat ID, from chat info or from an exchange card; tag "3" on the WeChat button
     * opens WeChat with it.
     */
    private String accountWeixin = "";
    /**
     * Counterpart phone, from chat info or an exchange card; tag "3" on the phone button copies it
     * to the clipboard.
     */
    private String accountPhone = "";
    /**
     * Job, company and HR fields for this chat, shared with the adapter, the settings screen, the
     * report screen and the request parameters.
     */
    private ChatJobCompany jobCompany = new ChatJobCompany();
    /**
     * Unread count taken just before it is cleared in parseIntentExtras; applyChatInfo only shows
     * the greet notice when it is above zero.
     */
    private int unreadCount = 0;

    private void showBlockedDialog() {
        // Stays silent unless the target has blocked the user and the dialog has not yet been
        // shown here; the send itself goes ahead either way.
        if (!blockedByOther || blockDialogShown) {
            return;
        }
        blockDialogShown = true;
        ConfirmDialog blockedDialog = new ConfirmDialog(this, "你已被" + targetName + "屏蔽，对方将收不到你发的消息", true);
        blockedDialog.setCanceledOnTouchOutside(false);
        blockedDialog.show();
    }

    /**
     * Emoji page views. The list stays empty until initData replaces it, so the pager adapter
     * reports zero pages before that.
     */
    private List<View> pagerViews = new ArrayList<>();

    private void loadHistoryMessages() {
        // The first query needs an anchor, so it uses an empty message for the target; later
        // queries use the oldest loaded message.
        if (earliestMessage == null) {
            earliestMessage = NimChatManager.getInstance().createEmptyMessage(targetAccountId);
        }
        // Item count before this page. Together with afterCount it detects the first load into an
        // empty list.
        final int beforeCount = messageAdapter.getDataCount();
        // Guard against overlapping queries: a second pull while one is in flight does nothing.
        if (!loadingHistory) {
            loadingHistory = true;
            messageAdapter.setUpFetching(true);
            NimChatManager.getInstance().queryHistory(earliestMessage, new RequestCallback<List<IMMessage>>() {
                @Override
                public void onSuccess(List<IMMessage> messages) {
                    loadingHistory = false;
                    // No older messages are left, so up-fetch is switched off in the adapter and
                    // onLoadMore is not reached again.
                    if (messages == null || messages.size() == 0) {
                        messageAdapter.setUpFetchEnable(false);
                        return;
                    }
                    messageAdapter.setUpFetching(false);
                    // The older page is inserted at the top before time labels are computed, so
                    // updateMessageTime can find each message and the item after it.
                    messageAdapter.addMessages(0, messages);
                    for (int i = 0; i < messages.size(); i++) {
                        IMMessage message = messages.get(i);
                        updateMessageTime(true, message);
                    }
                    int afterCount = messageAdapter.getDataCount();
                    // The new oldest item becomes the anchor for the next page.
                    earliestMessage = messageAdapter.getMessage(0);
                    messageAdapter.notifyDataSetChanged();
                    // True only for the first page into an empty list, so receipts and card
                    // capture run once per screen.
                    if (beforeCount == 0 && afterCount == messages.size()) {
                        IMMessage latest = messageAdapter.getMessage(afterCount - 1);
                        // When the newest message is outgoing, the receipt also covers the message
                        // before it, which needs at least two items.
                        if (latest.getDirect() == MsgDirectionEnum.Out && afterCount >= 2) {
                            NimChatManager.getInstance().sendReadReceipt(targetAccountId, messageAdapter.getMessage(afterCount - 2));
                        }
                        // Takes the job card from the newest message and sends its read receipt.
                        saveCardInfoFromMessage(latest);
                    }
                    // Keeps the last message of the inserted page in view. Example: 20 messages
                    // and 1 header give position 20, which on the first load is the newest
                    // message.
                    recyclerView.scrollToPosition(messages.size() + messageAdapter.getHeaderLayoutCount() - 1);
                }

                @Override
                public void onFailed(int code) {
                    // Clearing the flag lets a later pull retry after a failed query.
                    loadingHistory = false;
                    messageAdapter.showLoadFailed();
                }

                @Override
                public void onException(Throwable exception) {
                    loadingHistory = false;
                    messageAdapter.showLoadFailed();
                }
            });
        }
    }

    private void onChatInfoResponse(String response) {
        // On success the data object drives the whole header; on failure both header rows are
        // hidden. A parse error is only logged and leaves the views as they were.
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                applyChatInfo(json.optJSONObject("data"));
            } else {
                headButtonsLayout.setVisibility(View.GONE);
                uninterestedLayout.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void applyChatInfo(JSONObject data) {
        // Server job id and flag only fill blanks, so values from the intent card or a message
        // card take priority.
        if (TextUtils.isEmpty(jobCompany.jobId)) {
            jobCompany.jobId = data.optString("job_id");
        }
        if (TextUtils.isEmpty(jobCompany.jobFlag)) {
            jobCompany.jobFlag = data.optString("job_flag");
        }
        jobCompany.companyName = data.optString("company_name");
        jobCompany.companyId = data.optString("company_id");
        jobCompany.jobName = data.optString("account_station");
        TextViewUtils.setTextOrHide(titleCompanyText, jobCompany.companyName);
        // Chat state, own contacts and counterpart contacts are all refreshed on every call,
        // because this runs again after the greeting and after returning from other screens.
        communicateState = data.optInt("communicate_state");
        chatStatus = data.optInt("chat_status");
        weixinAccount = data.optString("weixin_account");
        mobilePhone = data.optString("mobile_phone");
        accountWeixin = data.optString("account_weixin");
        accountPhone = data.optString("account_mobile_phone");
        // A known counterpart phone means the exchange is done (tag "3"). Otherwise
        // communicate_state 1 gives the active tag "1", and any other value gives "0". Example:
        // empty account_mobile_phone and state 1 give tag "1".
        if (!TextUtils.isEmpty(accountPhone)) {
            updatePhoneButton("3");
        } else {
            updatePhoneButton(communicateState == 1 ? "1" : "0");
        }
        if (!TextUtils.isEmpty(accountWeixin)) {
            updateWeChatButton("3");
        } else {
            updateWeChatButton(communicateState == 1 ? "1" : "0");
        }
        // Header actions and the settings button appear only when a job id is known; without one
        // the tip text is hidden as well.
        if (!TextUtils.isEmpty(jobCompany.jobId)) {
            // is_not_interested "1" swaps the header buttons for the bar that can undo it.
            if (TextUtils.equals("1", data.optString("is_not_interested"))) {
                uninterestedLayout.setVisibility(View.VISIBLE);
                headButtonsLayout.setVisibility(View.GONE);
            } else {
                uninterestedLayout.setVisibility(View.GONE);
                headButtonsLayout.setVisibility(View.VISIBLE);
            }
            settingButton.setVisibility(View.VISIBLE);
        } else {
            uninterestedLayout.setVisibility(View.GONE);
            headButtonsLayout.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            tipsContentText.setVisibility(View.GONE);
        }
        boolean hasApplied = TextUtils.equals("1", data.optString("is_applied"));
        // Sets resumeDelivered, which makes deliverResume a no-op once "is_applied" is "1".
        updateResumeButton(hasApplied);
        // The WeChat push tip is shown when wx_bind_status is not "1" and the tip was never closed
        // (close time 0) or was closed more than 7 days ago. Otherwise the report tip is shown for
        // recruiting HRs only.
        long tipClosedTime = UserPreferences.getChatTipsWeChat();
        boolean canShowWechatTip = !TextUtils.equals("1", data.optString("wx_bind_status")) && (tipClosedTime == 0 || TimeUtils.isExpired(tipClosedTime, 7));
        if (canShowWechatTip) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsOperaText.setVisibility(View.VISIBLE);
            tipsContentText.setText("开启微信推送，不错过HR回复消息");
            tipsOperaText.setText("开启");
            // The listener captures this response's data, so the browser opens the bind path from
            // the latest chat info.
            tipsOperaText.setOnClickListener(v -> {
                CommonUtils.openBrowser(data.optString("weixin_bind_path"));
            });
        } else {
            boolean isRecruiting = TextUtils.equals("1", data.optString("is_recruit"));
            if (isRecruiting) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsOperaText.setVisibility(View.GONE);
                // Only "举报" is the clickable part of the sentence, and it opens the report screen
                // through openReport.
                LinkSpan.setClickableTextDefaultColor(tipsContentText, "该HR招聘过程中有任何收费或虚假行为，请", "举报", "", this::openReport);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
        messageAdapter.setJobCompany(jobCompany);
        // At most once per calendar day, and only when unread messages existed on entry. The day
        // is stamped before the work-time check, so a visit outside work hours uses up that day's
        // chance.
        if (!CommonUtils.isSameDay(System.currentTimeMillis(), UserPreferences.getChatPermissionNoticeGreet()) && unreadCount > 0) {
            UserPreferences.setChatPermissionNoticeGreet(System.currentTimeMillis());
            if (CommonUtils.isWorkTime()) {
                showPermissionNotice();
            }
        }
        String sendChatType = data.optString("send_chat_type");
        // Types "4" and "5" make the client build a reminder about incomplete resume data, using
        // send_chat_type_msg as the missing part.
        if (TextUtils.equals(sendChatType, "4") || TextUtils.equals("5", sendChatType)) {
            String sendChatTypeMsg = data.optString("send_chat_type_msg");
            String reminderPrefix = "";
            if (TextUtils.equals("4", sendChatType)) {
                reminderPrefix = "您的" + sendChatTypeMsg + "不完善，请您补全下~";
            } else if (TextUtils.equals("5", sendChatType)) {
                reminderPrefix = "我需要您完善下" + sendChatTypeMsg + "信息，您是否方便？";
            }
            Map reminderExtras = new HashMap();
            reminderExtras.put("completeResumeTip", sendChatTypeMsg);
            // The reminder is built with incoming direction and passed through
            // appendReceivedMessage, so it shows on the target's side of the list; the missing
            // part also goes into its extras.
            NimChatManager.getInstance().sendTextMessage(targetAccountId, reminderPrefix, MsgDirectionEnum.In, sendChatType, reminderExtras, this::appendReceivedMessage);
        }
    }

    private void saveCardInfoFromMessage(IMMessage message) {
        if (message == null) {
            return;
        }
        try {
            // The card is taken only once; later messages never replace it.
            if (cardInfo == null) {
                JSONObject card = JsonUtils.toJsonObject((HashMap) message.getRemoteExtension().get("cardInfo"));
                if (card != null) {
                    cardInfo = card;
                }
                // Blank job fields are filled from the card. Any exception in this block, such as
                // a missing extension, is swallowed, and the code below still runs.
                if (TextUtils.isEmpty(jobCompany.jobId)) {
                    jobCompany.jobId = cardInfo.optString("job_id");
                }
                if (TextUtils.isEmpty(jobCompany.jobFlag)) {
                    jobCompany.jobFlag = cardInfo.optString("job_flag");
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        // Outgoing messages carry the card from here on, or null if none was found.
        extraParams.put("cardInfo", cardInfo);
        // Each call also sends a read receipt for the given message.
        NimChatManager.getInstance().sendReadReceipt(targetAccountId, message);
    }


    private void loadCommonWordTemplates() {
        // ChatExampleWordActivity.phraseList is a static cache shared with that screen; when it
        // already has phrases no request is made.
        List<JSONObject> templates = ChatExampleWordActivity.phraseList;
        if (templates != null && templates.size() > 0) {
            refreshCommonWords(2);
            return;
        }
        // Shows the loading row while the phrases are fetched.
        refreshCommonWords(1);
        NetWorkRequest.request(this, "get_qroud_template_msg", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONArray dataList = json.optJSONArray("data");
                        // The cache is replaced only when the server returns a non-empty array, so
                        // an empty reply keeps any older phrases.
                        if (dataList != null && dataList.length() > 0) {
                            ChatExampleWordActivity.phraseList.clear();
                            for (int i = 0; i < dataList.length(); i++) {
                                ChatExampleWordActivity.phraseList.add(dataList.optJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs in finally, so the loading row changes to its final state even when
                    // parsing fails.
                    refreshCommonWords(2);
                }
            }
        });
    }

    // 网络广播接收器
    private NetworkBroadcastReceiver networkReceiver;
    /**
     * State 1 shows the loading row. State 2 shows either the phrase rows or the "no phrases"
     * text, and any other value does nothing.
     */
    private void refreshCommonWords(int state) {
        if (state == 1) {
            loadCommonWordLayout.setVisibility(View.VISIBLE);
            loadCommonWordProgress.setVisibility(View.VISIBLE);
            loadCommonWordText.setText("加载中...");
            return;
        }
        List<JSONObject> phrases = ChatExampleWordActivity.phraseList;
        if (state == 2) {
            boolean hasPhrases = phrases != null && phrases.size() > 0;
            loadCommonWordLayout.setVisibility(hasPhrases ? View.GONE : View.VISIBLE);
            loadCommonWordProgress.setVisibility(View.GONE);
            loadCommonWordText.setText("暂无常用语...");
            // Rows are built only into an empty container, so repeated calls do not add
            // duplicates; onActivityResult empties it first to force a rebuild.
            if (hasPhrases && commonWordContainer.getChildCount() <= 0) {
                commonWordContainer.removeAllViews();
                for (int i = 0; i < phrases.size(); i++) {
                    View view = LayoutInflater.from(ChatActivity.this).
                            inflate(R.layout.layout_personal_chat_bottom_common_word_item, null);
                    TextView commonWord = view.findViewById(R.id.tv_commonWord);
                    commonWord.setText(phrases.get(i).optString("content"));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Picking a phrase fills the input and puts the cursor at the end.
                            // Step 2 is the same step the input field's own click triggers.
                            inputEditText.setText(commonWord.getText().toString());
                            inputEditText.setSelection(commonWord.getText().length());
                            inputController.onStepChanged(2);
                        }
                    });
                    commonWordContainer.addView(view);
                }
            }
        }
    }


    private void initData() {
        // Invite steps live in a singleton, so clearing them here drops states left over from
        // another chat.
        chatPresenter = new PersonAccountPresenter(this);
        ChatMessageFactory.getInstance().clearInviteSteps();
        parseIntentExtras();
        // parseIntentExtras has already called finish when there is no target; this return keeps
        // the IM and network setup from running without a target.
        if (TextUtils.isEmpty(targetAccountId)) {
            return;
        }
        // Self info goes into extraParams before history, listeners or the delayed greeting can
        // send anything.
        loadSelfUserInfo();
        loadHistoryMessages();
        NimChatManager.getInstance().fetchUserInfo(targetAccountId);
        // Registers this activity as the receipt Observer; onDestroy passes false to remove it.
        NimChatManager.getInstance().observeMessageReceipt(this, true);
        AppForegroundState.getInstance().register(this);
        checkBlackList();
        messageAdapter.setSessionIds(targetAvatar, selfAvatar);
        messageAdapter.setChatTitle(targetAccountId);
        messageAdapter.setJobCompany(jobCompany);
        titleNameText.setText(targetName);
        // The emoji pages are built with this activity as click listener, so each emoji cell
        // reaches onClick, which checks its "custom_enjoy" tag.
        pagerViews = EmojiManager.getInstance().buildEmojiPages(this, this, viewPager);
        if (!pagerViews.isEmpty()) {
            viewPager.setAdapter(new ViewPagerAdapter());
        }
        InterviewMessageHandler.getInstance().setListener(this);
        VoiceRecorder.getInstance().setLimitListener(this);
        VoiceRecorder.getInstance().setErrorListener(this);

        // 初始化网络广播接收器
        if (networkReceiver == null) {
            networkReceiver = new NetworkBroadcastReceiver();
            networkReceiver.setListener(this);
            IntentFilter filter = new IntentFilter();
            // Connectivity broadcasts reach onConnectivityChanged through the receiver; the null
            // check above keeps a second call from registering twice.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
        }
        loadCommonWordTemplates();
        // Marks the conversation read on the server with no callback; onStop sends the same
        // request again.
        NetWorkRequest.request(this, "set_rong_char_read&rong_id=" + targetAccountId, null, null);
        uiHandler.sendEmptyMessageDelayed(513, 1000L); //发送招呼语
        // Posting makes the chat info request run after onCreate has finished, once every view
        // exists.
        uiHandler.post(() -> {
            loadPersonChatInfo();
        });
    }

    private void parseIntentExtras() {
        // finish() does not end this method, so each exit path returns by hand and initData checks
        // the target again.
        if (getIntent() == null) {
            finish();
            return;
        }
        // The serializable "param_map" extra takes priority; without it only the target id is read
        // from a plain extra.
        HashMap paramMap = (HashMap) getIntent().getSerializableExtra("param_map");
        if (paramMap != null) {
            targetAccountId = CommonUtils.getMapValue(paramMap, "im_targetUserId");
            targetName = CommonUtils.getMapValue(paramMap, "im_targetUserName");
            targetAvatar = CommonUtils.getMapValue(paramMap, "im_targetUserHead");
            templateContent = CommonUtils.getMapValue(paramMap, "msg_template_content");
            try {
                String cardJson = CommonUtils.getMapValue(paramMap, "cardInfo");
                // A malformed card string is swallowed and cardInfo stays null.
                if (!TextUtils.isEmpty(cardJson)) {
                    cardInfo = new JSONObject(cardJson);
                }
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
        } else {
            targetAccountId = getIntent().getStringExtra("im_targetUserId");
        }
        if (TextUtils.isEmpty(targetAccountId)) {
            finish();
            return;
        }
        // If either the name or the avatar is missing, both are taken from the IM SDK's local user
        // cache when it has an entry.
        if (TextUtils.isEmpty(targetName) || TextUtils.isEmpty(targetAvatar)) {
            UserInfo info = NIMClient.getService(UserService.class).getUserInfo(targetAccountId);
            if (info != null) {
                targetName = info.getName();
                targetAvatar = info.getAvatar();
            }
        }
        // The unread count is read before it is cleared, so applyChatInfo can still tell whether
        // unread messages existed.
        unreadCount = NimChatManager.getInstance().getUnreadCount(targetAccountId);
        NimChatManager.getInstance().clearUnread(targetAccountId);
        try {
            JSONObject targetInfo = new JSONObject();
            targetInfo.put("name", targetName);
            targetInfo.put("url", targetAvatar);
            targetInfo.put("id", targetAccountId);
            extraParams.put("userInfoSecond", targetInfo);
            extraParams.put("cardInfo", cardInfo);
            jobCompany.hrAccountId = targetAccountId;
            jobCompany.hrName = targetName;
            jobCompany.hrAvatar = targetAvatar;
            // A card from the intent overrides the job id and flag, and also sets the resume
            // button from its "is_apply" value.
            if (cardInfo != null) {
                jobCompany.jobId = cardInfo.optString("job_id");
                jobCompany.jobFlag = cardInfo.optString("job_flag");
                updateResumeButton(TextUtils.equals("1", cardInfo.optString("is_apply")));
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }



    /**
     * Fetches chat info for the target and current job. The job id may still be blank on the first
     * call, and the response goes to onChatInfoResponse.
     */
    private void loadPersonChatInfo() {
        Map params = new HashMap();
        params.put("account_id", targetAccountId);
        params.put("job_id", jobCompany.jobId);
        NetWorkRequest.request(this, "get_person_chat_info", params, response -> {
            onChatInfoResponse(response);
        });
    }

    private void updateStatusFromMessage(ChatMessageWrapper<IMMessage> wrapper) {
        // Cards and tips from the counterpart update the header. Phone or WeChat cards, and their
        // accepted forms, store the counterpart contact and set tag "3".
        int msgType = wrapper.getItemType();
        if (msgType == ChatMessageAdapter.typePhoneCard || msgType == ChatMessageAdapter.typePhoneAcceptedCard) {
            accountPhone = String.valueOf(wrapper.getExtras().get("accountPhone"));
            updatePhoneButton("3");
        } else if (msgType == ChatMessageAdapter.typeWechatCard || msgType == ChatMessageAdapter.typeWechatAcceptedCard) {
            accountWeixin = String.valueOf(wrapper.getExtras().get("accountWeixin"));
            updateWeChatButton("3");
        } else if (msgType == ChatMessageAdapter.typePhoneRejectedTip) {
            // A rejection tip resets the button to "1" unless it is already "3", so a rejection
            // never undoes a finished exchange.
            if (!"3".equals(CommonUtils.getViewTag(exchangePhoneText))) {
                updatePhoneButton("1");
            }
        } else if (msgType == ChatMessageAdapter.typeWechatRejectedTip && !"3".equals(CommonUtils.getViewTag(exchangeWeChatText))) {
            updateWeChatButton("1");
        }
    }

    private PersonAccountPresenter chatPresenter;

    private void loadSelfUserInfo() {
        // Name and avatar come from the IM SDK cache first and fall back to stored profile values;
        // an empty name then falls back to the phone and then the email.
        try {
            selfAccountId = UserPreferences.getNeteaseImUserId();
            UserInfo info = NIMClient.getService(UserService.class).getUserInfo(selfAccountId);
            if (info != null) {
                selfAvatar = info.getAvatar();
                selfName = info.getName();
            } else {
                selfName = UserPreferences.getResumeUserName();
                selfAvatar = UserPreferences.getUserHead();
            }
            if (TextUtils.isEmpty(selfName)) {
                String email = UserPreferences.getEmail();
                String phone = UserPreferences.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(email)) {
                        selfName = email;
                    }
                } else {
                    selfName = phone;
                }
            }
            JSONObject selfInfo = new JSONObject();
            selfInfo.put("name", selfName);
            selfInfo.put("url", selfAvatar);
            selfInfo.put("id", UserPreferences.getNeteaseImUserId());
            // Stored as "userInfoFirst" next to the target's "userInfoSecond". Exceptions in this
            // block are swallowed, and the entry is then left out.
            extraParams.put("userInfoFirst", selfInfo);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    private void showRecordTooShort() {
        ToastUtil.showToast("录制时间太短！");
    }

    private void onExchangeResult(ValueCallback2<Boolean> callback, String response) {
        // Dismisses the dialog from requestExchange before parsing. A malformed response counts as
        // a failure, so the failure toast and callback(false) still happen.
        dismissLoadingDialog();
        boolean success;
        try {
            success = new JSONObject(response).optBoolean("success");
        } catch (JSONException ex) {
            ex.printStackTrace();
            success = false;
        }
        ToastUtil.showToast(success ? "发送成功" : "发送失败");
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * willHide true on success shows the uninterested bar and hides the header buttons; false does
     * the reverse. The optional callback gets the outcome in every case.
     */
    private void onUninterestedResult(boolean willHide, ValueCallback2<Boolean> callback, Boolean success) {
        dismissLoadingDialog();
        if (success) {
            if (willHide) {
                uninterestedLayout.setVisibility(View.VISIBLE);
                headButtonsLayout.setVisibility(View.GONE);
            } else {
                uninterestedLayout.setVisibility(View.GONE);
                headButtonsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtil.showToast("设置不感兴趣失败");
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    private void onCameraResult(boolean success, String filePath, String displayName) {
        // Camera results and gallery picks both send only on success, through sendImageFile.
        if (success) {
            sendImageFile(filePath);
        }
    }

    private void onPictureResult(boolean success, String filePath, String displayName) {
        if (success) {
            sendImageFile(filePath);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv_chatMessage);
        // The adapter gets the same timeTipMap instance that updateMessageTime writes to.
        messageAdapter = new ChatMessageAdapter(this, new ArrayList<>(), timeTipMap);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        // Pull-to-load starts enabled and calls onLoadMore; loadHistoryMessages turns it off once
        // history runs out.
        messageAdapter.setUpFetchEnable(true);
        messageAdapter.setUpFetchListener(() -> {
            onLoadMore();
        });
        // A touch on the list collapses an open keyboard or panel. The handler returns false, so
        // scrolling still works.
        recyclerView.setOnTouchListener((view, event) -> {
            return onInputTouch(view, event);
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list gets shorter because a keyboard or panel opened, it scrolls by the
                // lost height to keep the bottom messages in view. Example: bottom 1800 to 1200
                // gives scrollBy(0, 600).
                if (bottom < oldBottom) {
                    recyclerView.scrollBy(0, oldBottom - bottom);
                } else {
                    // When the list gets taller, it shifts back only if the last item is not fully
                    // visible, so a list already at its end is left alone.
                    int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisible != messageAdapter.getItemCount() - 1) {
                        recyclerView.scrollBy(0, oldBottom - bottom);
                    }
                }
            }
        });
    }

    // 长按录音开始的时间
    private long pressStartTime = 0;
    /**
     * Last keyboard height seen by onHeightChanged; the resize is only posted when the height
     * changes.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Cancel threshold for the voice gesture. In onTouch, x is measured from the mic view's left
     * edge, so the finger must be more than 15 dp left of it.
     */
    private final int swipeThresholdPx = CommonUtils.dp2px(15.0f);
    /**
     * Fetched lazily on the first vibrateOnce call.
     */
    private Vibrator vibrator = null;

    private void vibrateOnce() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            // Pattern {0, 30} starts at once and vibrates for 30 ms; -1 means the pattern does not
            // repeat.
            vibrator.vibrate(new long[]{0L, 30L}, -1);
        }
    }

    private void updateVoiceRecordUi(boolean inCancelZone, boolean isResetState) {
        // Reset returns to the hold-to-talk text and stops the ripple. Otherwise the text, icon
        // and color show whether releasing now would cancel.
        if (isResetState) {
            voiceTipsText.setText("按住开始说话");
            voiceCancelText.setVisibility(View.GONE);
            voiceRippleView.stopRipple();
        } else {
            voiceRippleView.startRipple();
            voiceTipsText.setText(inCancelZone ? "松开手指，取消发送" : "手指左滑，取消发送");
            voiceCancelText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, inCancelZone ? R.mipmap.chat_record_voice_cancel_red : R.mipmap.chat_record_voice_cancel, 0, 0);
            voiceCancelText.setTextColor(ContextCompat.getColor(ChatActivity.this, inCancelZone ? R.color.color_333333 : R.color.color_888888));
            voiceCancelText.setVisibility(View.VISIBLE);
        }
    }

    private void sendVoiceRecording() {
        File recordFile = VoiceRecorder.getInstance().getRecordFile();
        // No file means the recorder produced nothing, so nothing is sent.
        if (recordFile == null) {
            return;
        }
        // Duration comes from the recorder singleton, so this must run before another recording
        // starts.
        IMMessage message = MessageBuilder.createAudioMessage(targetAccountId, SessionTypeEnum.P2P, recordFile, VoiceRecorder.getInstance().getDuration());
        message.setRemoteExtension(extraParams);
        sendImMessage(message);
    }


    // 为 0 时尚未记录输入区的基础高度
    int keyboardState = 0;
    /**
     * editLayout height minus the first reported keyboard height. The input area is then sized to
     * this base plus each new report. Example: 300 px with a first report of 0 gives base 300, and
     * a later 800 gives 1100.
     */
    private int keyboardBaseHeight = 0;

    private void setInputAreaHeight(int height) {
        if (editLayout != null) {
            // The cast needs editLayout to sit inside a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
            params.height = height;
            editLayout.setLayoutParams(params);
        }
    }

    /**
     * Keyboard and panel state machine. onClick uses step 1 for common words, 2 for the keyboard,
     * 3 for emoji, 4 for more, and onBackPressed and list touches use 5 to collapse.
     */
    private SoftKeyboardLayoutHelper inputController;

    private void initViews() {
        // The ids that onClick switches on are all obtained below through findClickableView.
        initStatusBarWithKeyboard(R.color.white, true);
        viewPager = findViewSafely(R.id.viewpager);
        mainContainer = findViewSafely(R.id.ll_chatMainContainer);
        titleNameText = findViewSafely(R.id.tv_titleName);
        titleCompanyText = findViewSafely(R.id.tv_titleCompanyName);
        headButtonsLayout = findViewById(R.id.ll_headButton);
        chatBottomEntry = findViewSafely(R.id.rl_chatBottomEntry);
        editLayout = findViewSafely(R.id.rl_edit);
        inputEditText = findClickableView(R.id.et_inputTextToChat, true);
        moreButton = findClickableView(R.id.iv_more, true);
        emojiButton = findClickableView(R.id.iv_biaoqin, true);
        sendButton = findClickableView(R.id.tv_send, true);
        commonWordButton = findViewSafely(R.id.tv_commonWord);
        findClickableView(R.id.rl_commonWordLeft, true);
        pictureLayout = findClickableView(R.id.ll_tupian, true);
        findClickableView(R.id.tv_chatPicture, true);
        findClickableView(R.id.tv_chatCamera, true);
        findClickableView(R.id.tv_chatVoice, true);
        findClickableView(R.id.tv_autoChatSetting, true);
        commonWordLayout = findViewSafely(R.id.rl_commonWord);
        commonWordContainer = findViewSafely(R.id.ll_addCommonWord);
        loadCommonWordLayout = findViewSafely(R.id.ll_loadCommonWord);
        loadCommonWordProgress = findViewSafely(R.id.pb_loadCommonWordAnim);
        loadCommonWordText = findViewSafely(R.id.tv_loadCommonWordMessage);
        voiceRippleView = findViewSafely(R.id.rb_startRecordVoice);
        startRecordLayout = findViewSafely(R.id.rl_startRecordVoice);
        voiceTipsText = findViewSafely(R.id.tv_voiceTips);
        voiceIconView = findViewSafely(R.id.iv_startRecordVoice);
        voiceCancelText = findViewSafely(R.id.tv_voiceCancel);
        commonWordKeyboardButton = findViewSafely(R.id.iv_commonWordSoftKeyboard);
        findClickableView(R.id.tv_addCommonWord, true);
        findClickableView(R.id.tv_editCommonWord, true);
        findClickableView(R.id.iv_back, true);
        exchangePhoneText = findClickableView(R.id.tv_headExchangePhone, true);
        exchangeWeChatText = findClickableView(R.id.tv_headExchangeWeChat, true);
        sendResumeText = findClickableView(R.id.tv_headSendResume, true);
        TextView uninterestedButton = findClickableView(R.id.tv_headLoseInterest, true);
        settingButton = findClickableView(R.id.iv_setting, true);
        tipsContentText = findViewSafely(R.id.tv_chatTipsContent);
        tipsOperaText = findViewSafely(R.id.tv_chatTipsOpera);
        tipsLayout = findViewSafely(R.id.ll_chatTipsLayout);
        findClickableView(R.id.iv_chatTipsClose, true);
        uninterestedLayout = findViewSafely(R.id.ll_headUninterested);
        findClickableView(R.id.tv_uninterestedCancel, true);
        commonWordContainer.removeAllViews();
        // The mic icon's touch stream drives hold-to-record in onTouch.
        voiceIconView.setOnTouchListener(this);
        chatBottomEntry.setVisibility(View.GONE);
        // Height changes go to onHeightChanged, and text changes to afterTextChanged, which swaps
        // the send and more buttons.
        inputEditText.setInputEditTextListener(this);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                ((EditText) view).setCursorVisible(true);
            }
        });
        initRecyclerView();
        // Built last because it needs the bottom entry, the input field and editLayout already
        // found.
        inputController = new SoftKeyboardLayoutHelper(this, chatBottomEntry, inputEditText, editLayout);
        inputController.setListener(this);
    }

    @Override
    public void onHeightChanged(int height) {
        // The first report fixes the base height, and keyboardState -1 keeps it from being
        // measured again.
        if (keyboardState == 0 && editLayout != null) {
            keyboardBaseHeight = editLayout.getHeight() - height;
            keyboardState = -1;
        }
        if (lastKeyboardHeight != height) {
            // The new height goes through uiHandler as code 265 and is not applied here directly.
            int newHeight = keyboardBaseHeight + height;
            Message msg = new Message();
            msg.what = 265;
            msg.arg1 = newHeight;
            uiHandler.sendMessage(msg);
            lastKeyboardHeight = height;
        }
    }

    private void checkBlackList() {
        // check_type "1" means the user blocked the target, "2" means the target blocked the user,
        // and "3" means both; other values change nothing.
        NetWorkRequest.request(this, "check_black_list&to_identifier=" + targetAccountId, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        String checkType = json.optJSONObject("data").optString("check_type");
                        if (checkType.equals("1")) {
                            blacklistedByMe = true;
                        } else if (checkType.equals("2")) {
                            blockedByOther = true;
                        } else if (checkType.equals("3")) {
                            blacklistedByMe = true;
                            blockedByOther = true;
                        }
                        // A block by the user opens a dialog whose confirm button lifts the block
                        // through setBlacklisted(false). A block by the other side only shows up
                        // at send time.
                        if (blacklistedByMe) {
                            ConfirmDialog blockDialog = new ConfirmDialog(ChatActivity.this, targetName + "已被你屏蔽", "解除", "取消");
                            blockDialog.setCanceledOnTouchOutside(false);
                            blockDialog.show();
                            blockDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    setBlacklisted(false);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including a missing data object, is swallowed with no UI
                    // change.
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    private void favouriteJob() {
        // Saves the job by its flag and shows the server message when that fails.
        NetWorkRequest.request(this, "do_job_favour&job_flag=" + jobCompany.jobFlag, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        ToastUtil.showToast("收藏成功");
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void openReport(String param) {
        // Builds the report screen's parameters from jobCompany, so values that chat info has not
        // loaded yet are sent as they stand.
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", jobCompany.companyId);
        params.put("company_name", jobCompany.companyName);
        params.put("job_name", jobCompany.jobName);
        params.put("job_flag", jobCompany.jobFlag);
        CommonUtils.startActivity(ChatActivity.this, JobAndCompanyReportActivity.class, params);
    }

    private void onExchangePhoneClicked() {
        String tag = CommonUtils.getViewTag(exchangePhoneText);
        int state = -1;
        // Maps the button tag to an action: "0" gives the "usable after the other side replies"
        // toast, "1" opens the exchange confirm, "2" the pending toast, "3" copies the phone. Any
        // other tag falls to the default case.
        switch (tag) {
            case "0":
                state = 3;
                break;
            case "1":
                state = 0;
                break;
            case "3":
                state = 2;
                break;
            case "2":
                state = 1;
                break;
        }
        switch (state) {
            case 0:
                // An exchange needs the user's own phone; without one a toast points to the resume
                // page.
                if (TextUtils.isEmpty(mobilePhone)) {
                    ToastUtil.showToast("电话号码为空，请到简历页面填写");
                } else {
                    CommonDialog.Builder phoneDialogBuilder = CommonDialog.builder(this);
                    phoneDialogBuilder.setContent("是否与对方交换电话？");
                    phoneDialogBuilder.setPositiveListener(this::onExchangePhoneDialogPositive);
                    CommonDialog phoneDialog = phoneDialogBuilder.build();
                    phoneDialog.show();
                }
                break;
            case 1:
                ToastUtil.showToast("已发起交换，等待对方回复");
                break;
            case 2:
                // An empty counterpart phone copies nothing.
                if (!TextUtils.isEmpty(accountPhone)) {
                    CommonUtils.copyToClipboard(ChatActivity.this, accountPhone);
                }
                break;
            default:
                ToastUtil.showToast("对方回复后才能使用");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Emoji cells are recognized by their tag before the id switch, and their data sits under
        // a second tag key.
        if (CommonUtils.getViewTag(view).equals("custom_enjoy")) {
            ResultBean emoji = (ResultBean) view.getTag(R.id.enp_chat_enjoy_id);
            // The span is sized to the input's text size so emoji line up with the typed text.
            SpannableString emojiSpan = EmojiManager.getInstance().createEmojiSpan(this, emoji.getCode(), emoji.getMessage(), (int) inputEditText.getTextSize());
            inputEditText.append(emojiSpan);
            return;
        }
        switch (view.getId()) {
            case R.id.et_inputTextToChat:
                inputController.onStepChanged(2);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_biaoqin:
                inputController.onStepChanged(3);
                break;
            case R.id.iv_chatTipsClose:
                tipsLayout.setVisibility(View.GONE);
                // The close time is stored, and applyChatInfo keeps the WeChat tip hidden until it
                // is more than 7 days old.
                UserPreferences.setChatTipsWeChat(System.currentTimeMillis());
                break;
            case R.id.iv_more:
                inputController.onStepChanged(4);
                break;
            case R.id.iv_setting:
                Intent settingIntent = new Intent(ChatActivity.this, ChatBlackSettingActivity.class);
                settingIntent.putExtra("key_target_hr_info", jobCompany); // 携带当前聊天的HR信息
                // Request code 0x642 makes onActivityResult either finish or reload the block
                // state and chat info.
                startActivityForResult(settingIntent, 0x642);
                break;
            case R.id.rl_commonWordLeft:
                inputController.onStepChanged(1);
                // Opening the phrase panel also makes sure the phrases are loaded or fetched.
                loadCommonWordTemplates();
                break;
            case R.id.tv_addCommonWord:
            case R.id.tv_editCommonWord:
                // Returns under request code 257, which rebuilds the phrase rows and can put a
                // picked phrase in the input.
                CommonUtils.startActivityForResult(ChatActivity.this, ChatExampleWordActivity.class, 257);
                break;
            case R.id.tv_autoChatSetting:
                CommonUtils.startActivity(ChatActivity.this, ChatCommonPhrasesActivity.class);
                break;
            case R.id.tv_chatCamera:
                BasicPictureHandle cameraHandle = getToolsComponent().getPictureHandle();
                // Camera and gallery both go through a preview screen before the result callback
                // runs.
                cameraHandle.withPreview(IMUploadImageActivity.class, "selectedImagePath", "imagePath");
                cameraHandle.setMultiResultCallback((success, filePath, displayName) -> {
                    onCameraResult(success, filePath, displayName);
                });
                cameraHandle.takePhoto();
                break;
            case R.id.tv_chatPicture:
                BasicPictureHandle pictureHandle = getToolsComponent().getPictureHandle();
                pictureHandle.withPreview(IMUploadImageActivity.class, "selectedImagePath", "imagePath");
                pictureHandle.setMultiResultCallback((success, filePath, displayName) -> {
                    onPictureResult(success, filePath, displayName);
                });
                pictureHandle.pick();
                break;
            case R.id.tv_chatVoice:
                // Swaps the picture panel for the record panel; the next onStateUpdate hides the
                // record panel again.
                pictureLayout.setVisibility(View.GONE);
                startRecordLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_headExchangePhone:
                onExchangePhoneClicked();
                break;
            case R.id.tv_headExchangeWeChat:
                onExchangeWeChatClicked();
                break;
            case R.id.tv_headLoseInterest:
                setUninterested(true, null);
                break;
            case R.id.tv_headSendResume:
                deliverResume();
                break;
            case R.id.tv_send:
                // Blank input is ignored. After sending, the more button comes back in place of
                // send.
                if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                    sendTextMessage(inputEditText.getText().toString());
                    inputEditText.setText("");
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_uninterestedCancel:
                setUninterested(false, null);
                break;
        }
    }


    private void onExchangeWeChatClicked() {
        String tag = CommonUtils.getViewTag(exchangeWeChatText);
        int state = -1;
        // Same tag mapping as the phone button, but tag "3" opens WeChat with the counterpart's
        // ID.
        switch (tag) {
            case "0":
                state = 3;
                break;
            case "1":
                state = 0;
                break;
            case "3":
                state = 2;
                break;
            case "2":
                state = 1;
                break;
        }
        switch (state) {
            case 0:
                // Without the user's own WeChat ID a text input dialog (mode 2) asks for it, and
                // saving it then sends the exchange request.
                if (TextUtils.isEmpty(weixinAccount)) {
                    CommonDialog.Builder wxInputDialogBuilder = CommonDialog.builder(this);
                    wxInputDialogBuilder.setMode(2);
                    wxInputDialogBuilder.setHint("请输入你的微信号");
                    wxInputDialogBuilder.setInputListener(this::onWeChatDialogInputPositive);
                    CommonDialog wxInputDialog = wxInputDialogBuilder.build();
                    wxInputDialog.show();
                } else {
                    CommonDialog.Builder wxDialogBuilder = CommonDialog.builder(this);
                    wxDialogBuilder.setContent("是否与对方交换微信？");
                    wxDialogBuilder.setPositiveListener(this::onWeChatDialogPositive);
                    CommonDialog wxDialog = wxDialogBuilder.build();
                    wxDialog.show();
                }
                break;
            case 1:
                ToastUtil.showToast("已发起交换，等待对方回复");
                break;
            case 2:
                IntentUtils.openWeChat(this, accountWeixin);
                break;
            default:
                ToastUtil.showToast("对方回复后才能使用");
                break;
        }
    }

    private void saveWeChatAccount(String inputText) {
        HashMap<String, String> params = new HashMap<>();
        params.put("weixin_account", inputText);
        // The loading dialog is dismissed in onWeChatSaveResult.
        showLoadingDialog("正在发送...");
        NetWorkRequest.request(ChatActivity.this, "save_person_weixin", params, response -> {
            onWeChatSaveResult(inputText, response);
        });
    }

    private void sendHelloTip(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Chat type "2" marks this text as the greeting, and the copied extension keeps the type
        // off other messages.
        sendTextWithChatType(text, "2");
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobCompany.jobId);
        params.put("account_id", targetAccountId);
        NetWorkRequest.request(ChatActivity.this, "add_hello_tip_resume", params, null);
        // Chat info is reloaded 2 s later so the header shows the server state after the greeting;
        // onDestroy drops it if the screen closes first.
        uiHandler.postDelayed(() -> {
            loadPersonChatInfo();
        }, 2000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Views come first because initData needs the adapter, the title view and the pager.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // 移除网络广播接收器
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        // The remaining calls undo the registrations from initData and drop any pending greeting,
        // resize or reload on uiHandler.
        AppForegroundState.getInstance().unregister(this);
        NimChatManager.getInstance().observeMessageReceipt(this, false);
        InterviewMessageHandler.getInstance().removeListener(this);
        VoiceRecorder.getInstance().setLimitListener(null);
        VoiceRecorder.getInstance().setErrorListener(null);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session may have dropped while the screen was away, so login is ensured again.
        NimChatManager.getInstance().ensureLogin();
        // Sends the read receipt again for the newest incoming message.
        if (lastMessage != null && !TextUtils.isEmpty(targetAccountId)) {
            NimChatManager.getInstance().sendReadReceipt(targetAccountId, lastMessage);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 标记会话已读，不需要处理回调
        if (!TextUtils.isEmpty(targetAccountId)) {
            NetWorkRequest.request(null, "set_rong_char_read&rong_id=" + targetAccountId, null, null);
        }
    }
    //暂停播放录音
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the recorder's playback and its animation when the screen leaves the foreground.
        VoiceRecorder.getInstance().stopAnimation();
        VoiceRecorder.getInstance().stopPlayer();
        // Clears the conversation's unread count again on each pause.
        NimChatManager.getInstance().clearUnread(targetAccountId);
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses the keyboard or panel; only a press with both closed
        // leaves.
        if (inputController.isPanelVisible() || inputController.isKeyboardVisible()) {
            inputController.onStepChanged(5);
            return;
        }
        Intent resultIntent = new Intent();
        // Returns the target id with RESULT_OK so the caller knows which chat closed.
        resultIntent.putExtra("im_targetUserId", targetAccountId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x301 comes back from the job detail screen opened by openResumeOrJob.
        if (requestCode == 0x301) {
            if (resultCode == RESULT_OK) {
                loadPersonChatInfo();
            }
        } else if (requestCode == 0x642) {
            if (resultCode == RESULT_OK) {
                // Reads extras from data without a null check, so a settings result of RESULT_OK
                // must carry an Intent.
                boolean shouldFinish = data.getBooleanExtra("result_need_finish", false);
                if (shouldFinish) {
                    finish();
                    return;
                }
            }
            // The block flag is re-read from the SDK's local blacklist, since the settings screen
            // may have changed it.
            blacklistedByMe = NIMClient.getService(FriendService.class).isInBlackList(targetAccountId);
            loadPersonChatInfo();
        } else if (requestCode == 257) {
            // The phrase rows are rebuilt on any return, because the phrase screen may have edited
            // the shared list.
            commonWordContainer.removeAllViews();
            List<JSONObject> commonWords = ChatExampleWordActivity.phraseList;
            if (commonWords != null && commonWords.size() > 0) {
                refreshCommonWords(2);
            }
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("message");
                if (!TextUtils.isEmpty(content)) {
                    // A phrase picked there goes into the input, and focus moves to it.
                    inputEditText.setText(content);
                    inputEditText.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN starts a recording, MOVE tracks the cancel zone, and UP or CANCEL ends it. Every
        // event is consumed.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action != MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                } else {
                    // Example: an x of -20 dp is past the 15 dp threshold, so releasing there
                    // cancels.
                    boolean inCancelZone = event.getX() < this.swipeThresholdPx * (-1);
                    // Vibrates only on entering the cancel zone, not on every move inside it.
                    if (inCancelZone && !this.cancelRecording) {
                        vibrateOnce();
                    }
                    this.cancelRecording = inCancelZone;
                    updateVoiceRecordUi(inCancelZone, false);
                    return true;
                }
            }
            // Runs for both UP and CANCEL: resets the UI and stops the recorder before deciding
            // whether to send.
            updateVoiceRecordUi(false, true);
            VoiceRecorder.getInstance().stopRecording();
            // A press without permission left pressStartTime at 0, so nothing is sent. Under 500
            // ms shows the too-short toast instead. Example: a 400 ms press sends nothing.
            if (this.pressStartTime > 0 && !this.cancelRecording) {
                if (System.currentTimeMillis() - this.pressStartTime < 500) {
                    showRecordTooShort();
                } else if (!this.recording && VoiceRecorder.getInstance().getRecordFile() != null) {
                    sendVoiceRecording();
                }
            }
            this.recording = false;
            this.cancelRecording = false;
            return true;
        }
        updateVoiceRecordUi(false, false);
        // Audio permission is checked on each press; without it the permission request starts and
        // this press records nothing.
        if (PermissionUtils.isAllPermissionsGranted(PermissionUtils.getAudioPermissions())) {
            this.pressStartTime = System.currentTimeMillis();
            vibrateOnce();
            VoiceRecorder.getInstance().startRecording(this.voiceIconView, 3);
        } else {
            this.pressStartTime = 0L;
            PermissionRequester.Request request = getToolsComponent().newRequest();
            request.setPermissions(PermissionUtils.getAudioPermissions());
            request.start(null);
        }
        return true;
    }
    private boolean recording = false;
    // 是否取消录音
    private boolean cancelRecording = false;

    private boolean onInputTouch(View v, MotionEvent event) {
        // Collapses an open keyboard or panel on the first touch; returning false lets the list
        // still scroll.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (inputController.isPanelVisible() || inputController.isKeyboardVisible())) {
            inputController.onStepChanged(5);
            return false;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rootRect = new Rect();
        // The helper gets the container's visible area on screen each time window focus changes.
        mainContainer.getGlobalVisibleRect(rootRect);
        inputController.onWindowVisible(hasFocus, rootRect);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text shows the send button instead of more; onStateUpdate applies the same
        // rule after panel changes.
        if (s.length() > 0) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            return;
        }
        moreButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void sendImageFile(String filePath) {
        // An empty path sends nothing; the file name becomes the image's display name.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File imageFile = new File(filePath);
        IMMessage message = MessageBuilder.createImageMessage(targetAccountId, SessionTypeEnum.P2P, imageFile, imageFile.getName());
        message.setRemoteExtension(extraParams);
        sendImMessage(message);
    }

    private void sendImMessage(IMMessage message) {
        // Shows the blocked dialog once if needed, but the send continues anyway.
        showBlockedDialog();
        Map<String, Object> pushPayload = new HashMap<>();
        // Each outgoing message carries a fixed push payload map with one entry.
        pushPayload.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(pushPayload);
        // The message is shown before sending, with its time label, so it appears at once. The
        // status fields on the same object are updated later.
        messageAdapter.addMessage(message);
        updateMessageTime(false, message);
        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messageAdapter.getDataCount() + messageAdapter.getHeaderLayoutCount() - 1);
        // Marked sending first; the callback sets success or fail on the same object and refreshes
        // the list.
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                message.setStatus(MsgStatusEnum.success);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable exception) {
                message.setStatus(MsgStatusEnum.fail);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                message.setStatus(MsgStatusEnum.fail);
                messageAdapter.notifyDataSetChanged();
            }
        });
        // With communicateState 2 and chatStatus 1, the user's own send enables exchanges and
        // turns both buttons active.
        if (communicateState == 2 && chatStatus == 1) {
            communicateState = 1;
            updatePhoneButton("1");
            updateWeChatButton("1");
        }
        // 每天最多提示一次通知权限
        if (!TextUtils.equals(templateContent, message.getContent()) && !CommonUtils.isSameDay(System.currentTimeMillis(), UserPreferences.getChatPermissionNoticeUnreadSend())) {
            UserPreferences.setChatPermissionNoticeUnreadSend(System.currentTimeMillis());
            if (!CommonUtils.isWorkTime()) {
                showPermissionNotice();
            }
        } else if (!CommonUtils.isSameDay(System.currentTimeMillis(), UserPreferences.getChatPermissionNoticeGreet())) {
            UserPreferences.setChatPermissionNoticeGreet(System.currentTimeMillis());
            if (CommonUtils.isWorkTime()) {
                showPermissionNotice();
            }
        }
    }


    @Override
    public void onMessageRevoked(RevokeMsgNotification notification, IMMessage currentMessage) {
        // Revocations by anyone other than the target or the user are ignored.
        if (TextUtils.equals(notification.getRevokeAccount(), targetAccountId) || TextUtils.equals(notification.getRevokeAccount(), selfAccountId)) {
            messageAdapter.replaceOrRemoveMessage(notification.getMessage(), currentMessage);
        }
    }

    /**
     * True while a history query is in flight.
     */
    private boolean loadingHistory = false;

    private void onLoadMore() {
        // With fewer than 20 loaded items, the code takes it that no older page is left and only
        // stops the spinner.
        if (messageAdapter.getDataCount() >= 20) {
            if (!loadingHistory) {
                loadHistoryMessages();
            }
        } else {
            messageAdapter.setUpFetching(false);
        }
    }

    @Override
    public void onEvent(List<MessageReceipt> receiptList) {
        // Keeps the largest receipt time in the batch; an older receipt never lowers it.
        for (int i = 0; i < receiptList.size(); i++) {
            long receiptTime = receiptList.get(i).getTime();
            if (receiptTime > lastReceiptTime) {
                lastReceiptTime = receiptTime;
            }
        }
        messageAdapter.setLastMessageTime(lastReceiptTime);
        messageAdapter.notifyDataSetChanged();
    }

    private String formatTimeTip(long earlierTime, long laterTime, boolean historyMessage) {
        // A missing later time gives a full stamp of the earlier one.
        if (laterTime == 0 && earlierTime != 0) {
            return CommonUtils.formatDate("yyyy-MM-dd HH:mm", earlierTime);
        }
        // Gaps over 300000 ms (5 minutes) get a label. History labels use the earlier time, new
        // ones the later. Example: 10:00 then 10:06 for a new message labels 10:06; a 3-minute gap
        // gives "".
        if (laterTime - earlierTime > 300000) {
            return CommonUtils.formatDate("yyyy-MM-dd HH:mm", historyMessage ? earlierTime : laterTime);
        }
        return "";
    }
    /**
     * Picks the time label stored under this message's uuid in timeTipMap. History messages are
     * compared with the adapter item just after them, and new messages with the item just before
     * them. When there is no such item, the label comes from a single time
     * alone, which gives a full timestamp whenever that time is non-zero.
     */
    private void updateMessageTime(boolean historyMessage, IMMessage message) {
        if (historyMessage) {
            int index = 0;
            // Finds the message's index. If it is not found, the scan stops at the last index and
            // the single-time branch is used.
            while (index < messageAdapter.getDataCount() - 1 && !TextUtils.equals(messageAdapter.getMessage(index).getUuid(), message.getUuid())) {
                index++;
            }
            // A history message is compared with the item just after it.
            if (index + 1 < messageAdapter.getDataCount()) {
                String timeTip = formatTimeTip(message.getTime(), messageAdapter.getMessage(index + 1).getTime(), true);
                timeTipMap.put(message.getUuid(), timeTip);
            } else {
                String timeTip = formatTimeTip(message.getTime(), 0, true);
                timeTipMap.put(message.getUuid(), timeTip);
            }
        } else if (messageAdapter.getDataCount() >= 2) {
            // Item count-2 is the one before the newly appended message, so the message must be
            // added to the adapter before this runs.
            long oldTime = messageAdapter.getMessage(messageAdapter.getDataCount() - 2).getTime();
            String timeTip = formatTimeTip(oldTime, message.getTime(), false);
            timeTipMap.put(message.getUuid(), timeTip);
        } else {
            // The only item is the message itself, so a non-zero time gives a full stamp.
            String timeTip = formatTimeTip(messageAdapter.getMessage(0).getTime(), 0, false);
            timeTipMap.put(message.getUuid(), timeTip);
        }
    }

    private void appendReceivedMessage(IMMessage message) {
        // Same local steps as sendImMessage, without sending or any status change.
        messageAdapter.addMessage(message);
        updateMessageTime(false, message);
        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messageAdapter.getDataCount() + messageAdapter.getHeaderLayoutCount() - 1);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Login is ensured on every change, whether the network came up or went down.
        NimChatManager.getInstance().ensureLogin();
    }

    public void setBlacklisted(boolean newState) {
        // The local flag changes only when the SDK call succeeds; failures and exceptions only
        // show a toast.
        if (newState) {
            NIMClient.getService(FriendService.class).addToBlackList(targetAccountId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    ChatActivity.this.blacklistedByMe = true;
                    ToastUtil.showToast(ChatActivity.this.targetName + "加入黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtil.showToast(ChatActivity.this.targetName + "加入黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtil.showToast(ChatActivity.this.targetName + "加入黑名单失败");
                }
            });
        } else {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetAccountId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    ChatActivity.this.blacklistedByMe = false;
                    ToastUtil.showToast(ChatActivity.this.targetName + "解除黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtil.showToast(ChatActivity.this.targetName + "解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtil.showToast(ChatActivity.this.targetName + "解除黑名单失败");
                }
            });
        }
    }

    public void setUninterested(boolean uninterested, @Nullable ValueCallback2<Boolean> callback) {
        showLoadingDialog("正在设置不感兴趣");
        // The result goes to onUninterestedResult, which closes the loading dialog and updates the
        // header.
        chatPresenter.setNotInterested(targetAccountId, uninterested, success -> {
            onUninterestedResult(uninterested, callback, success);
        });
    }

    /**
     * Answers an incoming WeChat exchange. function gets true on success and false with a toast on
     * failure.
     */
    public void exchangeWeChat(String id, boolean accepted, Function<Boolean, Void> function) {
        // Accepting without the user's own WeChat ID opens the input dialog first; an empty entry
        // keeps the dialog open.
        if (accepted && TextUtils.isEmpty(weixinAccount)) {
            CommonDialog.Builder wxInputDialogBuilder = CommonDialog.builder(this);
            wxInputDialogBuilder.setMode(2);
            wxInputDialogBuilder.setHint("请输入你的微信号");
            wxInputDialogBuilder.setInputListener((dialog, inputText) -> {
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtil.showToast("输入内容不能为空");
                } else {
                    sendExchangeStatus(id, accepted, inputText, errorMsg -> {
                        if (TextUtils.isEmpty(errorMsg)) {
                            function.apply(true);
                            // The entered ID is cached only after the server confirms.
                            weixinAccount = inputText;
                        } else {
                            ToastUtil.showToast(errorMsg);
                            function.apply(false);
                        }
                        return null;
                    });
                    dialog.dismiss();
                }
            });
            CommonDialog wxInputDialog = wxInputDialogBuilder.build();
            wxInputDialog.show();
            return;
        }
        // Rejections, or accepts when the ID is known, go straight to the server with an empty
        // WeChat number.
        sendExchangeStatus(id, accepted, "", errorMsg -> {
            if (TextUtils.isEmpty(errorMsg)) {
                function.apply(true);
            } else {
                ToastUtil.showToast(errorMsg);
                function.apply(false);
            }
            return null;
        });
    }

    public void deliverResume() {
        // Nothing is sent once the resume button shows delivered.
        if (resumeDelivered) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("job_flag", jobCompany.jobFlag);
        params.put("code", jobCompany.jobId);
        showLoadingDialog("投递中");
        NetWorkRequest.request(ChatActivity.this, "deliver_resume", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.optBoolean("success")) {
                        JSONObject data = resultJson.optJSONObject("data");
                        boolean firstApply = data.optBoolean("first_apply");
                        // The first-apply dialog shows when the server says so or the local flag
                        // is still set; the flag is then cleared, so later sends get only the
                        // server's toast.
                        if (firstApply || UserPreferences.getFirstApply()) {
                            ConfirmDialog promptDialog = new ConfirmDialog(ChatActivity.this, "据统计,平均投递15次能获得一次面试邀请,继续投递简历吧", true);
                            promptDialog.show();
                            UserPreferences.setFirstApply(false);
                        } else {
                            ToastUtil.showToast(resultJson.optString("msg"));
                        }
                        updateResumeButton(true);
                    } else if (resultJson.optInt("code") == 3) {
                        ConfirmDialog missingResumeDialog = new ConfirmDialog(ChatActivity.this,
                                "没有可投递的简历，您可以：\n1、先将该职位收藏起来\n" +
                                        "2、立即创建简历进行投递",
                                "收藏职位", "创建简历");
                        missingResumeDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                favouriteJob();
                            }

                            @Override
                            public void onCancel() {
                                CommonUtils.startActivity(ChatActivity.this, CreateResumeActivity.class);
                            }
                        });
                        missingResumeDialog.show();
                    } else {
                        ToastUtil.showToast(resultJson.optString("msg"));
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                } finally {
                    // The loading dialog is closed in finally, so every path closes it.
                    dismissLoadingDialog();
                }
            }
        });
    }

    public void openResumeOrJob(boolean isResume) {
        if (isResume) {
            CommonUtils.startActivity(this, ResumePreviewActivity.class);
        } else {
            // Opens the job with request code 0x301, and a RESULT_OK return reloads chat info.
            JobDetailSlideActivity.openChatJobDetail(this, jobCompany.jobFlag, targetAccountId, 0x301);
        }
    }


    public void sendTextWithChatType(String text, String chatType) {
        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, text);
        // The copy keeps chatType off the shared extension and so off later messages.
        Map extension = new HashMap(extraParams);
        extension.put("chatType", chatType);
        message.setRemoteExtension(extension);
        sendImMessage(message);
    }


    public void sendTextMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, text);
        message.setRemoteExtension(extraParams);
        // Clears the input itself, so callers need not.
        inputEditText.setText("");
        sendImMessage(message);
    }

    public void setChatMsgStatus(ChatMessageWrapper<IMMessage> wrapper, String nextStatus, ValueCallback2<Boolean> callback) {
        Map<String, Object> extension = wrapper.getMessage().getRemoteExtension();
        // Sends nothing, and never calls callback, unless the message has a "cardInfo" extension.
        if (extension != null) {
            Map cardInfoMap = (Map) extension.get("cardInfo");
            if (cardInfoMap != null) {
                String jobId = (String) cardInfoMap.get("job_id");
                Map params = new HashMap<>();
                params.put("chat_type", wrapper.getChatType());
                params.put("status", nextStatus);
                params.put("job_id", jobId);
                params.put("id", (String) wrapper.getExtra("id"));
                NetWorkRequest.request(this, "chat_msg_set_status", params, response -> {
                    onChatMsgStatusResponse(wrapper, nextStatus, callback, response);
                });
            }
        }
    }

    private void onChatMsgStatusResponse(ChatMessageWrapper<IMMessage> wrapper, String status, ValueCallback2<Boolean> callback, String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.optBoolean("success")) {
                // Only chat type "23" changes the header: status "2" shows the uninterested bar,
                // any other status shows the buttons.
                if ("23".equals(wrapper.getChatType())) {
                    if (TextUtils.equals("2", status)) {
                        uninterestedLayout.setVisibility(View.VISIBLE);
                        headButtonsLayout.setVisibility(View.GONE);
                    } else {
                        uninterestedLayout.setVisibility(View.GONE);
                        headButtonsLayout.setVisibility(View.VISIBLE);
                    }
                }
                callback.onResult(true);
            } else {
                callback.onResult(false);
                ToastUtil.showToast(result.optString("msg"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onResult(false);
        }
    }

    public void exchangePhone(String id, boolean accepted, Function<Boolean, Void> function) {
        // Accepting needs the user's own phone; without it a toast is shown and function is not
        // called.
        if (accepted && TextUtils.isEmpty(mobilePhone)) {
            ToastUtil.showToast("电话号码为空，请到简历页面填写");
            return;
        }
        sendExchangeStatus(id, accepted, "", errorMsg -> {
            if (TextUtils.isEmpty(errorMsg)) {
                function.apply(true);
            } else {
                ToastUtil.showToast(errorMsg);
                function.apply(false);
            }
            return null;
        });
    }

    public void confirmBlockJob(@NonNull ChatMessageWrapper<IMMessage> wrapper) {
        // The dialog names the company from jobCompany.
        ConfirmDialog blockDialog = new ConfirmDialog(this, "您确定要屏蔽“" + jobCompany.companyName + "”" + " ？");
        blockDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            private void onUnlikeResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    boolean success = result.optBoolean("success");
                    ToastUtil.showToast(success ? "屏蔽成功" : result.optString("msg"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtil.showToast("屏蔽失败");
                } finally {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onConfirm() {
                // The job id comes from the tapped message's card; with none, confirming does
                // nothing and no loading dialog opens.
                Map<String, Object> extension = wrapper.getMessage().getRemoteExtension();
                String jobId = "";
                if (extension != null) {
                    Map<String, Object> cardInfo = (Map<String, Object>) extension.get("cardInfo");
                    if (cardInfo != null) {
                        jobId = (String) cardInfo.get("job_id");
                    }
                }
                if (TextUtils.isEmpty(jobId)) {
                    return;
                }
                showLoadingDialog("正在屏蔽");
                Map<String, String> params = new HashMap<>();
                params.put("code", "4");
                params.put("job_id", jobId);
                NetWorkRequest.request(ChatActivity.this, "set_unlike", params, response -> {
                    onUnlikeResult(response);
                });
            }
        });
        blockDialog.show();
    }

    public void respondInvite(boolean accepted, ChatMessageWrapper<IMMessage> message) {
        // Accepting sends at once with result "1"; rejecting first asks for confirmation and then
        // sends "2".
        String inviteId = message.getInviteId();
        if (accepted) {
            HashMap<String, String> params = new HashMap<>();
            params.put("invite_id", inviteId);
            params.put("result", "1");
            showLoadingDialog("接收中...");
            NetWorkRequest.request(ChatActivity.this, "reply_invite", params, new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (!resultJson.optBoolean("success")) {
                            ToastUtil.showToast(resultJson.optString("msg"));
                        } else {
                            ToastUtil.showToast("已接受面试邀请");
                            // Step 2 records the accept in the invite singleton, and the refresh
                            // redraws the card.
                            ChatMessageFactory.getInstance().setInviteStep(inviteId, 2);
                            messageAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ex) {
                        LogUtils.logError(ex.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, "你确定要拒绝这次面试机会吗");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                HashMap<String, String> params = new HashMap<>();
                params.put("invite_id", inviteId);
                params.put("result", "2");
                showLoadingDialog("拒绝中...");
                NetWorkRequest.request(ChatActivity.this, "reply_invite", params, new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (!resultJson.optBoolean("success")) {
                                ToastUtil.showToast(resultJson.optString("msg"));
                            } else {
                                ToastUtil.showToast("已拒绝面试邀请");
                                // Step 3 records the rejection.
                                ChatMessageFactory.getInstance().setInviteStep(inviteId, 3);
                                messageAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException ex) {
                            LogUtils.logError(ex.getLocalizedMessage());
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Set by updateResumeButton and checked by deliverResume.
     */
    private boolean resumeDelivered;

    private void sendExchangeStatus(String exchangeId, boolean accepted, String weixinNumber, Function<String, Void> function) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobCompany.jobId);
        params.put("exchange_id", exchangeId);
        // "1" accepts, "2" rejects. weixin_number is empty unless the user just typed an ID.
        params.put("exchange_status", accepted ? "1" : "2");
        params.put("weixin_number", weixinNumber);
        showLoadingDialog("发送中...");
        NetWorkRequest.request(ChatActivity.this, "exchange_rong_sure", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    boolean success = resultJson.optBoolean("success");
                    if (function != null) {
                        // function gets "" on success, the server message on failure, or a fixed
                        // parse-error text.
                        function.apply(success ? "" : resultJson.optString("msg"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    if (function != null) {
                        function.apply("数据解析异常");
                    }
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void updateResumeButton(boolean alreadyApplied) {
        // Also blocks deliverResume while true, and the button turns gray with the delivered
        // label.
        resumeDelivered = alreadyApplied;
        sendResumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                alreadyApplied ? R.mipmap.chat_resume_gray_icon : R.mipmap.chat_resume_icon,
                0, 0);
        sendResumeText.setTextColor(ContextCompat.getColor(this,
                alreadyApplied ? R.color.color_aaaaaa : R.color.color_333333));
        sendResumeText.setText(alreadyApplied ? "已投递" : "发简历");
    }

    /**
     * Sends a phone or WeChat exchange request by chat type; the toast and callback come from
     * onExchangeResult.
     */
    public void requestExchange(String chatType, ValueCallback2<Boolean> callback) {
        showLoadingDialog("正在发送...");
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobCompany.jobId);
        params.put("account_id", targetAccountId);
        params.put("chat_type", chatType);
        NetWorkRequest.request(ChatActivity.this, "exchange_rong_info", params, response -> {
            onExchangeResult(callback, response);
        });
    }

    public void setChatBatchStatus(ChatMessageWrapper<IMMessage> wrapper, String desiredState, ValueCallback2<Boolean> callback) {
        showLoadingDialog("");
        Map<String, String> params = new HashMap<>();
        // Wrapper extras "id" and "jobId" become the history id and job id.
        params.put("history_id", (String) wrapper.getExtra("id"));
        params.put("job_id", (String) wrapper.getExtra("jobId"));
        params.put("like_state", desiredState);
        NetWorkRequest.request(ChatActivity.this, "set_chat_batch_status", params, response -> {
            onChatBatchStatusResponse(desiredState, callback, response);
        });
    }

    private void onChatBatchStatusResponse(String desiredInterest, ValueCallback2<Boolean> callback, String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.optBoolean("success")) {
                // Only state "2" changes the header to the uninterested bar; other states leave it
                // as it is.
                if (TextUtils.equals("2", desiredInterest)) {
                    uninterestedLayout.setVisibility(View.VISIBLE);
                    headButtonsLayout.setVisibility(View.GONE);
                }
                callback.onResult(true);
            } else {
                callback.onResult(false);
                ToastUtil.showToast(result.optString("msg"));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onResult(false);
        } finally {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onMessages(List<IMMessage> list, boolean offlineFlag) {
        for (int i = 0; i < list.size(); i++) {
            IMMessage message = list.get(i);
            // Keeps only one-to-one messages in this session, from the target or from the user's
            // own account.
            if (message.getSessionType() == SessionTypeEnum.P2P &&
                    TextUtils.equals(message.getSessionId(), targetAccountId) &&
                    (message.getFromAccount().equals(targetAccountId) ||
                            message.getFromAccount().equals(selfAccountId))) {
                lastMessage = message;
                ChatMessageWrapper<IMMessage> wrapper =
                        ChatMessageFactory.getInstance().resolveMessage(message);
                // Cards update the header before the message is added.
                updateStatusFromMessage(wrapper);

                messageAdapter.addData(wrapper);
                // The time label is computed after addData, as updateMessageTime needs.
                updateMessageTime(false, message);
                recyclerView.scrollToPosition(
                        messageAdapter.getDataCount() +
                                messageAdapter.getHeaderLayoutCount() - 1);

                // Read receipts are sent only when the notification switch says the app was not in
                // the background.
                if (!NotificationSwitch.getInstance().wasBackground) {
                    NimChatManager.getInstance().sendReadReceipt(targetAccountId, message);
                }
            }
        }
        // Runs once after the batch, even when no message matched. With chatStatus 2, an incoming
        // batch enables exchanges.
        if (this.communicateState == 2 && this.chatStatus == 2) {
            this.communicateState = 1;
            updatePhoneButton("1");
            updateWeChatButton("1");
        }
    }

    @Override
    public void onRecordError() {
        // Shows a dialog telling the user to check the microphone permission, stops recording and
        // resets the gesture flags.
        showMessageDialog("语音出现异常，请检查您是否关闭了录音权限，如果关闭请您到设置页面手动授权，否则功能无法正常使用！");
        uiHandler.removeMessages(263);
        VoiceRecorder.getInstance().stopRecording();
        this.recording = false;
        this.cancelRecording = false;
    }

    @Override
    public void onLimitReached() {
        // pressStartTime 0 makes the later finger release send nothing, so the audio is sent only
        // once, here.
        pressStartTime = 0;
        recording = false;
        cancelRecording = false;
        ToastUtil.showToast("最多输入60s语音,超过内容不保存");
        if (VoiceRecorder.getInstance().getRecordFile() != null) {
            sendVoiceRecording();
        }
    }

    @Override
    public void onStateUpdate(String commonWordState, String emojiState, String moreState, int panelType) {
        // The panel type picks one panel: 4 pictures, 1 common words, 3 emoji; the record panel
        // always closes.
        startRecordLayout.setVisibility(View.GONE);
        pictureLayout.setVisibility(panelType == 4 ? View.VISIBLE : View.GONE);
        commonWordLayout.setVisibility(panelType == 1 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(panelType == 3 ? View.VISIBLE : View.GONE);
        // Common word states: "1" shows the text button, and "1-1" and "1-2" show the icon button
        // with a keyboard or a message image.
        if (TextUtils.equals(commonWordState, "1")) {
            commonWordButton.setVisibility(View.VISIBLE);
            commonWordKeyboardButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(commonWordState, "1-1")) {
            commonWordButton.setVisibility(View.GONE);
            commonWordKeyboardButton.setVisibility(View.VISIBLE);
            commonWordKeyboardButton.setImageResource(R.mipmap.keyboard);
        } else if (TextUtils.equals(commonWordState, "1-2")) {
            commonWordButton.setVisibility(View.GONE);
            commonWordKeyboardButton.setVisibility(View.VISIBLE);
            commonWordKeyboardButton.setImageResource(R.mipmap.news);
        }
        // Emoji state "2" shows the smiley and resets the more icon, "2-1" shows the keyboard
        // icon.
        if (TextUtils.equals(emojiState, "2")) {
            emojiButton.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.mipmap.jia);
            emojiButton.setImageResource(R.mipmap.xiaolian);
        } else if (TextUtils.equals(emojiState, "2-1")) {
            emojiButton.setVisibility(View.VISIBLE);
            emojiButton.setImageResource(R.mipmap.jianpan);
        }
        // More state "3" shows the plus icon, and "3-1" switches it to the close icon.
        if (TextUtils.equals(moreState, "3")) {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreButton.setImageResource(R.mipmap.jia);
        } else if (TextUtils.equals(moreState, "3-1")) {
            sendButton.setVisibility(View.GONE);
            moreButton.setImageResource(R.mipmap.chat_close_shut_down);
        }
        // Runs last so the input text decides send against more, whatever the states above set.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
    }
}
