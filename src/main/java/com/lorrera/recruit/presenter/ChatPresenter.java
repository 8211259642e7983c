/*
 * Drives one person-to-person IM chat screen. It reads the chat partner and an optional card
 * (resume, job and apply ids) from the launching Intent. It builds the extras map that every
 * outgoing message carries as its remote extension, and it pages older history into the adapter.
 * Each send goes through sendMessage, which shows the message in the list at once, computes its
 * time label and then updates its status from the SDK callback. Server requests load base info,
 * phone numbers, resume downloads, contact exchanges, and blacklist and report state. attach and
 * bindViews must run before init. ResumeDownloadCallback reads and writes the package-private
 * fields.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.debug.log.Logger;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactWay;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ImManager;
import com.lorrera.recruit.utils.ImMessageClassifier;
import com.app.lorrera.utils.JsonUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.VoiceRecorder;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.adapater.ChatMessageAdapter;
import com.lorrera.recruit.view.contract.ProfileView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.CommonDialog2;
import com.lorrera.recruit.widget.ExchangePhoneDialog;
import com.lorrera.recruit.widget.ReportChatDialog;
import com.lorrera.recruit.widget.VirtualPhoneTipsDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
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

public class ChatPresenter {

    /**
     * Set to "1" once the resume counts as downloaded, which lets openInvite go straight to the
     * invite page. It is null until a card or a download reply sets it.
     */
    String isDownResume;
    /**
     * Starts as "" and is then replaced by the card's apply_id, by updateJobInfo, or by the ids
     * passed to the resume screens.
     */
    String applyId = "";
    ProfileView view;
    Activity activity;

    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;

    private String targetAccountId = "";
    private String targetUserName = "";
    private String targetUserHead = "";
    private String userHead = "";
    private String userName = "";
    private String userId = "";

    private String resumeId = "";
    private String jobId = "";
    private String jobName = "";
    /**
     * Cached number that requestPhoneCall dials directly, with no server call. It is filled by
     * handlePhoneResponse for mobile_type 1 and by ResumeDownloadCallback after a download.
     */
    String phone = "";
    private String templateContent = "";

    /**
     * Chat card JSON. It is null when the Intent had no card and history has not yet supplied one.
     * extras holds the same object under "cardInfo", so in-place puts in updateJobInfo reach later
     * messages.
     */
    private JSONObject cardInfo = null;
    /**
     * Remote extension for outgoing messages. It holds "userInfoFirst" (the own account),
     * "userInfoSecond" (the partner) and "cardInfo".
     */
    private Map<String, Object> extras = new HashMap<>();
    /**
     * Maps a message uuid to its time header text. An empty string means that message shows no
     * header.
     */
    private Map<String, String> timeLabels = new HashMap<>();
    /**
     * Filled by loadChatDetail under a key the caller chooses. The stored value is the response's
     * data object, which may be null.
     */
    private HashMap<String, JSONObject> cardCache = new HashMap<>();
    /**
     * Anchor for the next history query. It starts as an empty message for the partner and then
     * becomes the topmost item in the adapter after each page.
     */
    private IMMessage oldestMessage;
    /**
     * Blocks a second history query while one is still in flight. Every callback path clears it.
     */
    private boolean fetchingHistory = false;
    /**
     * Whether the real number may be dialled. It is written from chat base info and from download
     * replies.
     */
    boolean showTruePhone = true;
    private JSONArray reportList = null;
    /**
     * True when base info reports that a WeChat exchange was already requested.
     * onWechatExchangeClick then refuses to send another.
     */
    private boolean exchangeWeixin = false;
    /**
     * The user's own contact details for exchanges. Base info fills it, and it is updated after an
     * exchange succeeds so later requests can reuse it.
     */
    private ChatContactWay exchangeInfo = new ChatContactWay();
    /**
     * True when this user has blacklisted the partner. It is set by checkBlacklist and by
     * setBlacklisted.
     */
    private boolean inBlacklist = false;
    /**
     * True when checkBlacklist finds that the partner has blocked this user, which arms
     * showBlockedNotice.
     */
    private boolean blockedByOther = false;
    /**
     * Limits the blocked notice to once until checkBlacklist arms it again.
     */
    private boolean blockNoticeShown = false;
    /**
     * When base info sets this, sendMessage turns push off for outgoing messages.
     */
    private boolean accountFiltered = false;

    /**
     * Must be called before init, because both activity and view are used from the first step.
     */
    public void attach(Activity activity, ProfileView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Values are read at call time, so ids are "" until the card or base info has arrived.
     * "rong_id" carries the partner's IM account id.
     */
    public HashMap<String, String> buildBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("job_id", jobId);
        params.put("rong_id", targetAccountId);
        return params;
    }

    /**
     * Returns the live map, not a copy, so callers see entries added later by loadChatDetail.
     */
    public HashMap<String, JSONObject> getCardCache() {
        return cardCache;
    }

    public Map<String, String> getTimeLabels() {
        return timeLabels;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * Returns the partner's avatar (targetUserHead), not the own avatar that is kept in userHead.
     */
    public String getUserHead() {
        return targetUserHead;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * jobId and jobName change only when the new jobId is non-empty, but applyId is always
     * overwritten, even with "". Without a card, a new card of type "1" is built from the current
     * resumeId and isDownResume.
     */
    public void updateJobInfo(String jobId, String applyId, String newName) {
        if (!TextUtils.isEmpty(jobId)) {
            this.jobId = jobId;
            this.jobName = newName;
        }
        this.applyId = applyId;
        try {
            if (cardInfo != null) {
                cardInfo.put("job_id", jobId);
                cardInfo.put("apply_id", applyId);
            } else {
                cardInfo = new JSONObject();
                cardInfo.put("chatCardType", "1");
                cardInfo.put("job_id", jobId);
                cardInfo.put("resume_id", resumeId);
                cardInfo.put("apply_id", applyId);
                cardInfo.put("isDownResume", isDownResume);
            }
            // Registered again so that a newly created card is the one sent with later messages.
            extras.put("cardInfo", cardInfo);
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Must run before init, because initUserInfo and loadHistoryMessages use the adapter and the
     * RecyclerView.
     */
    public void bindViews(RecyclerView recyclerView, ChatMessageAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * readIntentExtras goes first because it sets targetAccountId, which the adapter session info,
     * the history query and the unread state all depend on.
     */
    public void init() {
        readIntentExtras();
        initUserInfo();
        loadHistoryMessages();
        ImManager.getInstance().setChattingAccount(targetAccountId);
    }


    /**
     * Finds the partner from one of three sources: the "param_map" extra, the IM notification's
     * message list (first sender), or a plain "im_targetUserId" extra. The screen is finished when
     * there is no Intent or no partner id.
     */
    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        if (intent == null) {
            activity.finish();
            return;
        }
        // Only the param_map path can supply the name, avatar, template text, job name and card.
        HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("param_map");
        if (map != null) {
            targetAccountId = AppUtils.getValue(map, "im_targetUserId");
            targetUserName = AppUtils.getValue(map, "im_targetUserName");
            targetUserHead = AppUtils.getValue(map, "im_targetUserHead");
            templateContent = AppUtils.getValue(map, "msg_template_content");
            jobName = AppUtils.getValue(map, "RELATIVE_JOB_NAME");
            AppUtils.getValue(map, "whichPage");
            try {
                String info = AppUtils.getValue(map, "cardInfo");
                if (!TextUtils.isEmpty(info)) {
                    cardInfo = new JSONObject(info);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            // Opened from an IM notification, the sender of the first message is the chat partner.
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null) {
                targetAccountId = messages.get(0).getFromAccount();
            } else {
                targetAccountId = intent.getStringExtra("im_targetUserId");
            }
        }

        // With no partner account nothing can be sent or queried, so the screen closes.
        if (TextUtils.isEmpty(targetAccountId)) {
            activity.finish();
            return;
        }

        ImManager.getInstance().setChattingAccount(targetAccountId);

        // Falls back to the SDK's cached user info when either the name or the avatar is missing.
        // A null result leaves both unchanged.
        if (TextUtils.isEmpty(targetUserName) || TextUtils.isEmpty(targetUserHead)) {
            UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetAccountId);
            if (userInfo != null) {
                targetUserName = userInfo.getName();
                targetUserHead = userInfo.getAvatar();
            }
        }

        // Resets the partner's unread count, since the conversation is now open.
        ImManager.getInstance().clearUnread(targetAccountId);

        // cardInfo may still be null here. handleRemoteCard can fill it later from the first
        // history page.
        try {
            JSONObject userInfoJson = new JSONObject();
            userInfoJson.put("name", targetUserName);
            userInfoJson.put("url", targetUserHead);
            userInfoJson.put("id", targetAccountId);
            extras.put("userInfoSecond", userInfoJson);
            extras.put("cardInfo", cardInfo);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // Order matters: loadCardInfo sets jobId and resumeId first, because base info sends jobId
        // and only fetches a resume id when the card gave none.
        loadCardInfo();
        loadChatBaseInfo();
    }


    /**
     * Reads the own name, avatar and IM id from prefs into "userInfoFirst". Any exception is
     * caught and dropped, which leaves that entry out of extras.
     */
    private void initUserInfo() {
        try {
            userName = AppPrefs.getAccountUserName();
            userHead = AppPrefs.getAccountPhoto();
            userId = AppPrefs.getImUserId();

            JSONObject userInfoJson = new JSONObject();
            userInfoJson.put("name", userName);
            userInfoJson.put("url", userHead);
            userInfoJson.put("id", AppPrefs.getImUserId());
            extras.put("userInfoFirst", userInfoJson);

            // The partner's avatar goes first and the own avatar second.
            adapter.setSessionInfo(targetUserHead, userHead);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * Overwrites resumeId, jobId, applyId and isDownResume from the card. Missing keys become "".
     * The head buttons show for the resume id, and they are hidden when there is no card.
     */
    private void loadCardInfo() {
        // Called from readIntentExtras, and from handleRemoteCard when history supplies a card
        // while jobId is still empty.
        if (cardInfo == null) {
            view.updateHeadButtons("");
            return;
        }
        resumeId = cardInfo.optString("resume_id");
        jobId = cardInfo.optString("job_id");
        applyId = cardInfo.optString("apply_id");
        cardInfo.optString("activity_id");
        isDownResume = cardInfo.optString("isDownResume");
        view.updateHeadButtons(resumeId);
    }


    /**
     * Called at start-up and again by refreshOnItemType after certain sends. It refreshes the
     * profile, the report icon and the exchange fields. No loading indicator is shown, and a reply
     * with success false changes nothing.
     */
    public void loadChatBaseInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("person_account_id", targetAccountId);
        params.put("job_id", jobId);
        NetWorkRequestUtils.request(activity, "chat_base_info", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Anything but an explicit success true is ignored silently.
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            showTruePhone = data.optBoolean("show_true_phone");
                            // A resume id of "" or "0" counts as missing and is replaced with the
                            // server's. getString throws when the key is absent, and the catch
                            // then skips all the updates below.
                            if (TextUtils.isEmpty(resumeId) || TextUtils.equals("0", resumeId)) {
                                resumeId = data.getString("resume_id");
                                view.updateHeadButtons(resumeId);
                            }
                            if (TextUtils.isEmpty(jobName)) {
                                jobName = data.optString("station");
                            }
                            // The report icon is visible only when report_list is non-empty.
                            reportList = data.optJSONArray("report_list");
                            // When is_report is "1" the chat is already reported: the icon shows
                            // the disabled image and tag "0". Otherwise it shows the enabled image
                            // and tag "1".
                            boolean isReport = TextUtils.equals(data.optString("is_report"), "1");
                            accountFiltered = data.optBoolean("account_filtered", false);
                            if (reportList != null && reportList.length() > 0) {
                                view.getReportIcon().setVisibility(View.VISIBLE);
                                view.getReportIcon().setImageResource(isReport ? R.mipmap.enp_chat_report_disable : R.mipmap.enp_chat_report_enable);
                                view.getReportIcon().setTag(isReport ? "0" : "1");
                            } else {
                                view.getReportIcon().setVisibility(View.GONE);
                            }
                            // Only the string "1" counts, so a missing key reads as no exchange
                            // yet.
                            exchangeWeixin = TextUtils.equals(data.optString("is_exchange_weixin"), "1");
                            view.showProfile(data);
                            // Copies the user's own exchange details. "exchange_phone_number_str"
                            // is stored as the remark, which requestWechatExchange and
                            // requestContactExchange check.
                            exchangeInfo.setWechatNumber(data.optString("weixin_number"));
                            exchangeInfo.setAccountExchangeType(data.optString("account_exchange_type"));
                            exchangeInfo.setAccountExchangePhone(data.optString("account_exchange_phone"));
                            exchangeInfo.setExchangeZoneNo(data.optString("exchange_zone_no"));
                            exchangeInfo.setExchangePhoneNumber(data.optString("exchange_phone_number"));
                            exchangeInfo.setExchangeExt(data.optString("exchange_ext"));
                            exchangeInfo.setExchangeRemark(data.optString("exchange_phone_number_str"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Caches the detail under key and refreshes the adapter in finally. The list therefore
     * re-binds even after a parse error or success false, when the cache is left unchanged.
     */
    public void loadChatDetail(final String key, final ChatMessageAdapter adapter) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId);
        params.put("rong_id", targetAccountId);
        params.put("type", "1");
        NetWorkRequestUtils.request(this.activity, "get_chat_detail", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing data object stores null under key.
                        cardCache.put(key, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every reply path.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Works on a shallow copy of extras, so chatType applies to this one message and never stays
     * in extras. The card and user JSON objects are still shared.
     */
    public void sendTextMessage(String content, String scene) {
        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, content);

        // For example, sendTemplateMessage passes scene "1", and only that message carries
        // chatType "1".
        Map<String, Object> remoteExtension = new HashMap<>(extras);
        remoteExtension.put("chatType", scene);
        message.setRemoteExtension(remoteExtension);

        sendMessage(message);
    }

    /**
     * Does nothing when the Intent carried no template text.
     */
    public void sendTemplateMessage() {
        if (!TextUtils.isEmpty(templateContent)) {
            sendTextMessage(templateContent, "1");
        }
    }

    /**
     * Empty input is ignored. The message carries extras as is, with no chatType entry.
     */
    public void sendText(String content) {
        if (TextUtils.isEmpty(content)) return;

        IMMessage message = MessageBuilder.createTextMessage(targetAccountId, SessionTypeEnum.P2P, content);
        message.setRemoteExtension(extras);
        sendMessage(message);
    }

    /**
     * The file's own name is used as the image's display name.
     */
    public void sendImageMessage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;

        File file = new File(imagePath);
        // Nothing here checks that the path exists.
        IMMessage message = MessageBuilder.createImageMessage(targetAccountId, SessionTypeEnum.P2P, file, file.getName());

        message.setRemoteExtension(extras);
        sendMessage(message);
    }


    /**
     * Sends the recorder's last file together with its recorded duration. Nothing is sent when
     * there is no recording.
     */
    public void sendAudio() {
        File audioFile = VoiceRecorder.getInstance().getRecordFile();
        if (audioFile == null) {
            return;
        }
        // The duration is the recorder's value as stored. This method does not scale it.
        IMMessage message = MessageBuilder.createAudioMessage(targetAccountId, SessionTypeEnum.P2P, audioFile, VoiceRecorder.getInstance().getRecordDuration());

        message.setRemoteExtension(extras);
        sendMessage(message);
    }


    // Tells the user once that the other side has blocked them.
    private void showBlockedNotice() {
        // Fires on a send only after checkBlacklist found the partner blocking. checkBlacklist
        // clears blockNoticeShown in that case, so each such check allows one more notice.
        if (blockedByOther && !blockNoticeShown) {
            blockNoticeShown = true;
            Dialog dialog = new CommonDialog(activity, "你已被" + targetUserName + "屏蔽，对方将收不到你发的消息", 1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Adds the message to the list at once, then sends it. The SDK callback later switches the
     * status to success or fail and redraws the list.
     */
    private void sendMessage(IMMessage message) {
        showBlockedNotice();
        Map<String, Object> pushPayload = new HashMap<>();
        // A fixed push payload entry is attached to every outgoing message.
        pushPayload.put("vivoField", "{\"classification\":1}");
        message.setPushPayload(pushPayload);

        // The classifier decides the item type, which also decides whether base info is fetched
        // again.
        ChatMessageWrapper<IMMessage> wrapper = ImMessageClassifier.getInstance().classifyMessage(message);

        refreshOnItemType(wrapper);

        // The message must be in the adapter before updateTimeLabel runs, because that method
        // compares it with the item at getDataCount() - 2. For example, a previous message at
        // 10:00 and a new one at 10:07 differ by more than 5 minutes, so the new one gets a
        // header; at 10:03 it gets "".
        adapter.addData(wrapper);
        updateTimeLabel(false, message);
        adapter.notifyDataSetChanged();
        CustomMessageConfig config = message.getConfig();
        if (config == null) config = new CustomMessageConfig();
        // Push is turned on unless base info marked the account as filtered. An existing config is
        // reused so its other settings stay.
        config.enablePush = !accountFiltered;
        message.setConfig(config);

        // Scrolls to the last row, with header rows included. For example, 20 messages and 1
        // header give position 20.
        recyclerView.scrollToPosition(adapter.getDataCount() + adapter.getHeaderLayoutCount() - 1);

        // Marked as sending before the send call, so the list shows it pending until the callback
        // flips the status.
        message.setStatus(MsgStatusEnum.sending);
        MsgService msgService = NIMClient.getService(MsgService.class);
        // false marks this as a new send, not a resend.
        msgService.sendMessage(message, false).setCallback(new RequestCallback<Void>() {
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
     * Loads one page of older messages above the current list. The first call also recovers the
     * card and sends a read receipt.
     */
    public void loadHistoryMessages() {
        if (oldestMessage == null) {
            oldestMessage = ImManager.getInstance().createEmptyMessage(targetAccountId);
        }
        // Captured before the guard. A value of 0 marks the first page, which is the only page
        // that triggers handleRemoteCard.
        int count = adapter.getDataCount();
        // A query already in flight makes this call a no-op. The anchor is created only once
        // either way.
        if (fetchingHistory) return;

        fetchingHistory = true;
        adapter.setUpFetching(true);

        ImManager.getInstance().queryHistoryMessages(oldestMessage, new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> messages) {
                fetchingHistory = false;
                if (messages == null || messages.size() == 0) {
                    // An empty page turns off pull-to-load for the rest of the session.
                    adapter.setUpFetchEnable(false);
                    return;
                }
                adapter.setUpFetching(false);

                // Each message is inserted at index 0 and its label is computed at once, against
                // the item that is now just below it.
                for (int i = 0; i < messages.size(); i++) {
                    IMMessage message = messages.get(i);
                    adapter.addMessage(0, message);
                    updateTimeLabel(true, message);
                }

                // The topmost item becomes the anchor for the next, older page.
                oldestMessage = adapter.getMessage(0);
                adapter.notifyDataSetChanged();

                // Only on the first page, and only when the adapter holds exactly this page, the
                // bottom item is used to recover a card and to acknowledge receipt.
                if (count == 0 && adapter.getDataCount() == messages.size()) {
                    handleRemoteCard(adapter.getMessage(adapter.getDataCount() - 1));
                }
                // Scrolls to the last of the newly inserted items. On the first page that is the
                // bottom of the list; on later pages it is the row just above the previous top.
                recyclerView.scrollToPosition(messages.size() + adapter.getHeaderLayoutCount() - 1);
            }

            @Override
            public void onFailed(int code) {
                fetchingHistory = false;
                adapter.showUpFetchFailed();
            }

            @Override
            public void onException(Throwable exception) {
                fetchingHistory = false;
                adapter.showUpFetchFailed();
            }
        });
    }


    /**
     * Takes the card from the message's remote extension only when none is held yet. It calls
     * loadCardInfo only when jobId is still empty, so ids that are already set are kept.
     */
    private void handleRemoteCard(IMMessage message) {
        if (message == null) return;
        try {
            // The cast assumes the extension stores the card as a string map. Any failure is
            // swallowed and leaves cardInfo unchanged.
            if (cardInfo == null) {
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                JSONObject cardJSON = JsonUtils.toJsonObject((HashMap<String, String>) remoteExtension.get("cardInfo"));
                if (cardJSON != null) {
                    cardInfo = cardJSON;
                    if (TextUtils.isEmpty(jobId)) {
                        loadCardInfo();
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Runs even when no card was found, so extras may hold null for "cardInfo".
        extras.put("cardInfo", cardInfo);

        // Sends a receipt for the partner's conversation based on this message.
        ImManager.getInstance().sendReceipt(targetAccountId, message);
    }


    /**
     * For sent items of type 12, 15, 18 or 21, base info is fetched again. Every other type leaves
     * it unchanged.
     */
    public void refreshOnItemType(ChatMessageWrapper<IMMessage> wrapper) {
        int itemType = wrapper.getItemType();
        if (itemType == 12
                || itemType == 15
                || itemType == 18
                || itemType == 21) {
            loadChatBaseInfo();
        }
    }


    /**
     * For a history insert, the message is compared with the item just below it at index 1, and
     * the header shows the message's own time. For a live send, the previous last item is compared
     * with the new one, and the header shows the new time.
     */
    public void updateTimeLabel(boolean isHistory, IMMessage msg) {
        if (isHistory) {
            // With a single item, index 0 is the message itself. Passing 0 as time2 then always
            // yields a full timestamp, so the first message always shows one.
            if (adapter.getDataCount() >= 2) {
                timeLabels.put(msg.getUuid(), formatTime(msg.getTime(), adapter.getMessage(1).getTime(), true));
            } else {
                timeLabels.put(msg.getUuid(), formatTime(adapter.getMessage(0).getTime(), 0, true));
            }
        } else {
            // Index getDataCount() - 2 is the item just before the newly added last one.
            if (adapter.getDataCount() >= 2) {
                timeLabels.put(msg.getUuid(), formatTime(adapter.getMessage(adapter.getDataCount() - 2).getTime(), msg.getTime(), false));
            } else {
                timeLabels.put(msg.getUuid(), formatTime(adapter.getMessage(0).getTime(), 0, false));
            }
        }
    }


    /**
     * time1 must be the earlier time. A header appears only when time2 is more than 5 minutes
     * later. useFirst chooses which of the two times is printed.
     */
    public String formatTime(long time1, long time2, boolean useFirst) {
        if (time2 == 0 && time1 != 0) {
            return AppUtils.formatDate("yyyy-MM-dd HH:mm", time1);
        }
        // 5 * 60 * 1000 = 300000 ms. For example, 1,000,000 and 1,400,000 differ by 400,000, so a
        // header is shown; a negative difference gives "".
        boolean showTime = time2 - time1 > 5 * 60 * 1000;
        if (showTime) {
            return AppUtils.formatDate("yyyy-MM-dd HH:mm", useFirst ? time1 : time2);
        } else {
            return "";
        }
    }

    /**
     * isAdd true adds the partner to the SDK blacklist and false removes them. On success the
     * image tag becomes "1" (blacklisted) or "0", which toggleBlacklist reads later. A failure
     * only shows a toast and changes no state.
     */
    public void setBlacklisted(boolean isAdd, ImageView imageView) {

        if (isAdd) {
            FriendService friendService = NIMClient.getService(FriendService.class);
            friendService.addToBlackList(targetAccountId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    inBlacklist = true;
                    // The tag stores the new state, and the icon now offers the opposite action.
                    imageView.setTag("1");
                    imageView.setImageResource(R.mipmap.enp_chat_remove_blacklist_icon);
                    ToastUtils.showToast(targetUserName + "加入黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.showToast(targetUserName + "加入黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtils.showToast(targetUserName + "加入黑名单失败");
                }
            });
        } else {
            FriendService friendService = NIMClient.getService(FriendService.class);
            friendService.removeFromBlackList(targetAccountId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    imageView.setTag("0");
                    inBlacklist = false;
                    imageView.setImageResource(R.mipmap.enp_chat_add_blacklist_icon);
                    ToastUtils.showToast(targetUserName + "解除黑名单成功");
                }

                @Override
                public void onFailed(int code) {
                    ToastUtils.showToast(targetUserName + "解除黑名单失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtils.showToast(targetUserName + "解除黑名单失败");
                }
            });
        }
    }

    /**
     * Only a downloaded resume goes straight to the invite page, with request code 262. Otherwise
     * a "check" download starts, and ResumeDownloadCallback opens the invite page once the
     * download finishes.
     */
    public void openInvite() {
        if (TextUtils.equals(this.isDownResume, "1")) {
            // The ids are appended to the URL as they are.
            AppUtils.openActivityForResult(this.activity, X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "invite&resume_id=" + this.resumeId + "&apply_id=" + applyId + "&job_id=" + this.jobId, 262);
        } else {
            downloadResume(this.resumeId, "check", "invite");
        }
    }

    /**
     * Uses the given ids but the presenter's jobId and jobName. resume_src is "apply" only when
     * applyId is non-empty.
     */
    public void openResumeDetail(String resumeId, String applyId) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("resume_id", resumeId);
        extras.put("apply_id", applyId);
        extras.put("invite_id", "");
        extras.put("resume_src", !TextUtils.isEmpty(applyId) ? "apply" : "");
        extras.put("isShowChart", "1");
        ResumeDetailSlideActivity.startWithExtras(this.activity, extras, resumeId, applyId, "3", this.jobId, this.jobName);
    }

    /**
     * Same as openResumeDetail, but with the presenter's own resumeId and applyId.
     */
    public void openResumeDetailWithApply() {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("resume_id", this.resumeId);
        extras.put("apply_id", this.applyId);
        extras.put("invite_id", "");
        extras.put("resume_src", !TextUtils.isEmpty(this.applyId) ? "apply" : "");
        extras.put("isShowChart", "1");
        ResumeDetailSlideActivity.startWithExtras(this.activity, extras, resumeId, applyId, "3", jobId, jobName);
    }

    /**
     * Used for downloads that do not come from a card, so download_source is left out.
     */
    public void downloadResume(final String resumeId, String type, String source) {
        downloadResumeWithSource(resumeId, type, source, false);
    }

    /**
     * "check" asks the server first. ResumeDownloadCallback then either shows a confirmation
     * dialog or re-issues this call with "download". The loading indicator shown here is hidden in
     * that callback's finally.
     */
    public void downloadResumeWithSource(final String resumeId, String type, final String source, boolean fromCard) {
        this.view.showLoading("下载中...");
        String appends = "";
        // Card-triggered downloads add download_source=2 to the request.
        if (fromCard) {
            appends = "&download_source=2";
        }
        NetWorkRequestUtils.request(this.activity, "download_resume&resume_id=" + resumeId + "&download_type=" + type + appends, null,
                new ResumeDownloadCallback(this, type, resumeId, source, fromCard));
    }


    /**
     * Per the checks below, check_type "1" sets inBlacklist, "2" sets blockedByOther, and "3" sets
     * both. Any other value sets neither and only updates the icon.
     */
    public void checkBlacklist(final ImageView imageView) {
        NetWorkRequestUtils.request(this.activity, "check_black_list&to_identifier=" + this.targetAccountId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        String checkType = json.optJSONObject("data").optString("check_type");
                        // Set to true first, so the blocked notice stays off unless the partner is
                        // found blocking, in which case the next send shows it.
                        blockNoticeShown = true;
                        if (checkType.equals("1") || checkType.equals("3")) {
                            inBlacklist = true;
                            new CommonDialog(ChatPresenter.this.activity, "您已将对方加入黑名单,无法收到对方信息,如欲正常沟通,请点击右上角解除黑名单", 1).show();
                        }
                        // Arms showBlockedNotice for the next send.
                        if (checkType.equals("2") || checkType.equals("3")) {
                            blockedByOther = true;
                            blockNoticeShown = false;
                        }
                        // The tag and icon follow inBlacklist, in the encoding toggleBlacklist
                        // expects.
                        imageView.setTag(inBlacklist ? "1" : "0");
                        imageView.setImageResource(inBlacklist ? R.mipmap.enp_chat_remove_blacklist_icon : R.mipmap.enp_chat_add_blacklist_icon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a temporary number for the resume. When virtual_phone_msg is present, a tips dialog
     * is shown and the number is dialled only on confirm; otherwise it is dialled at once. Any
     * exception, including a missing data object, is logged, and the loading indicator is always
     * hidden.
     */
    public void getCallMobilePhone(String resumeId) {
        this.view.showLoading("获取中...");
        NetWorkRequestUtils.request(this.activity, "get_call_mobile_phone&resume_id=" + resumeId, null, new NetWorkRequestUtils.ResponseCallback() {
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        final String mobilePhone = data.optString("mobile_phone");
                        if (TextUtils.isEmpty(mobilePhone)) {
                            ToastUtils.showToast("获取临时号码失败");
                        } else {
                            String title = data.optString("virtual_phone_title");
                            String red = data.optString("virtual_phone_title_red");
                            String content = data.optString("virtual_phone_msg");
                            // The tips dialog appears only when the message text is non-empty. The
                            // title and the red part may be "".
                            if (!TextUtils.isEmpty(content)) {
                                final VirtualPhoneTipsDialog dialog = new VirtualPhoneTipsDialog(ChatPresenter.this.activity, title, red, content);
                                dialog.setConfirmListener(new VirtualPhoneTipsDialog.ConfirmListener() {
                                    public void onConfirm(VirtualPhoneTipsDialog dialog) {
                                        if (!TextUtils.isEmpty(mobilePhone)) {
                                            AppUtils.dialPhone(ChatPresenter.this.activity, mobilePhone);
                                        }
                                    }
                                });
                                dialog.show();
                            } else if (!TextUtils.isEmpty(mobilePhone)) {
                                AppUtils.dialPhone(ChatPresenter.this.activity, mobilePhone);
                            }
                        }
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Sends a contact exchange with chat_type "12". A details dialog comes first when exchange is
     * not enabled, or when both the stored phone and remark are empty.
     */
    public void requestWechatExchange() {
        // && binds tighter than ||. For example, with exchange enabled, phone "" and remark "x",
        // the condition is false and the request goes out with no dialog.
        if (!this.exchangeInfo.isExchangeEnabled() || TextUtils.isEmpty(this.exchangeInfo.getAccountExchangePhone()) && TextUtils.isEmpty(this.exchangeInfo.getExchangeRemark())) {
            final ExchangePhoneDialog dialog = new ExchangePhoneDialog(this.activity, this.exchangeInfo);
            dialog.setExchangeListener(new ExchangePhoneDialog.ExchangeListener() {
                @Override
                public void onSubmit(ExchangePhoneDialog dialog1, ChatContactWay info) {
                    requestExchangeFromDialog(dialog1, info);
                }
            });
            dialog.show();
        } else {
            // Reuses the stored exchangeInfo. An empty result means success.
            this.requestPhoneExchange(this.exchangeInfo, new Function<String, Void>() {
                public Void apply(String msg) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast("交换联系方式请求已发送");
                    } else {
                        ToastUtils.showToast(msg);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Common POST to chat_exchange_request. function receives "" on success, the server's msg on
     * failure, or a fixed parse-error text. The loading indicator is hidden in finally on every
     * path.
     */
    private void requestExchange(String chatType, ChatContactWay contactWay, Function<String, Void> function) {
        HashMap params = new HashMap();
        params.put("chat_type", chatType);
        params.put("job_id", this.jobId);
        params.put("wy_account_id", this.targetAccountId);
        params.put("weixin_number", contactWay.getWechatNumber());
        params.put("exchange_type", contactWay.getAccountExchangeType());
        params.put("account_number", contactWay.getAccountExchangePhone());
        params.put("exchange_zone_no", contactWay.getExchangeZoneNo());
        params.put("exchange_phone_no", contactWay.getExchangePhoneNumber());
        params.put("exchange_ext", contactWay.getExchangeExt());
        this.view.showLoading("发送中...");
        NetWorkRequestUtils.request(this.activity, "chat_exchange_request", params, new NetWorkRequestUtils.ResponseCallback() {
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");
                    if (function != null) {
                        // A failure reply with no msg also yields "", which callers treat as
                        // success.
                        function.apply(!success ? json.optString("msg") : "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (function != null) {
                        function.apply("数据解析异常");
                    }
                } finally {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * chat_type "12" is used here for phone exchange, while sendWechatExchange uses "14".
     */
    private void requestPhoneExchange(ChatContactWay info, Function<String, Void> function) {
        requestExchange("12", info, function);
    }

    /**
     * Answers the exchange request exchangeId. Accepting with no stored phone and no remark first
     * opens the details dialog. callback receives true only when the server accepted the answer.
     */
    public void requestContactExchange(String exchangeId, boolean result, @NonNull final Function<Boolean, Void> callback) {
        // Declining never needs details, so it goes straight to the else branch with info null.
        if (result && TextUtils.isEmpty(this.exchangeInfo.getAccountExchangePhone()) && TextUtils.isEmpty(this.exchangeInfo.getExchangeRemark())) {
            ExchangePhoneDialog dialog = new ExchangePhoneDialog(this.activity, this.exchangeInfo);
            dialog.setExchangeListener(new ExchangePhoneDialog.ExchangeListener() {
                @Override
                public void onSubmit(ExchangePhoneDialog dialog1, ChatContactWay info) {
                    postExchangeInfoRequest(exchangeId, result, info, new Function<String, Void>() {
                        public Void apply(String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(msg);
                                callback.apply(false);
                            } else {
                                // Local details are updated only after the server confirms. On
                                // failure the dialog stays open so the user can retry.
                                dialog1.dismiss();
                                exchangeInfo.setAccountExchangeType(info.getAccountExchangeType());
                                exchangeInfo.setExchangeZoneNo(info.getExchangeZoneNo());
                                exchangeInfo.setExchangePhoneNumber(info.getExchangePhoneNumber());
                                exchangeInfo.setExchangeExt(info.getExchangeExt());
                                exchangeInfo.setExchangeRemark(info.getExchangeRemark());
                                callback.apply(true);
                            }
                            return null;
                        }
                    });
                }
            });
            dialog.show();
        } else {
            // Posts only the status, with no contact fields.
            postExchangeInfoRequest(exchangeId, result, null, new Function<String, Void>() {
                public Void apply(String msg1) {
                    if (TextUtils.isEmpty(msg1)) {
                        callback.apply(true);
                    } else {
                        ToastUtils.showToast(msg1);
                        callback.apply(false);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * exchange_status is "1" for accept and "2" for decline. Contact fields are sent only when
     * info is given. The loading indicator is hidden before parsing, and function gets "" on
     * success or an error text.
     */
    private void postExchangeInfoRequest(String exchangeId, boolean result, ChatContactWay info, @NonNull Function<String, Void> function) {
        HashMap params = new HashMap();
        params.put("job_id", this.jobId);
        params.put("exchange_id", exchangeId);
        params.put("resume_id", this.resumeId);
        // Maps the boolean answer to the status value the server expects.
        params.put("exchange_status", result ? "1" : "2");
        if (info != null) {
            params.put("weixin_number", info.getWechatNumber());
            params.put("exchange_type", info.getAccountExchangeType());
            params.put("account_number", info.getAccountExchangePhone());
            params.put("exchange_zone_no", info.getExchangeZoneNo());
            params.put("exchange_phone_no", info.getExchangePhoneNumber());
            params.put("exchange_ext", info.getExchangeExt());
        }

        this.view.showLoading("发送中...");
        NetWorkRequestUtils.request(this.activity, "chat_exchange_info", params, new NetWorkRequestUtils.ResponseCallback() {
            public void onResponse(String response) {
                // Hidden first, so the indicator is gone before function runs any follow-up.
                view.hideLoading();
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");
                    function.apply(!success ? json.optString("msg") : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    function.apply("数据解析异常");
                }

            }
        });
    }

    /**
     * Like requestContactExchange, but for WeChat: accepting with no stored WeChat number first
     * prompts for one. function receives true on success.
     */
    public void requestWechatExchangeInfo(String exchangeId, boolean result, @NonNull Function<Boolean, Void> function) {
        // An existing WeChat number is reused: the request is posted without a prompt, and with
        // info null no WeChat number is sent.
        if (result && TextUtils.isEmpty(this.exchangeInfo.getWechatNumber())) {
            CommonDialog2.Builder builder = CommonDialog2.create(this.activity);
            builder.setMode(2);
            builder.setInputHint("请输入你的微信号");
            builder.setInputListener(new CommonDialog2.OnInputConfirmListener() {
                @Override
                public void onConfirm(CommonDialog2 dialog, String input) {
                    // Empty input shows a toast and keeps the prompt open.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.showToast("输入内容不能为空");
                    } else {
                        ChatContactWay contactWay = new ChatContactWay();
                        contactWay.setWechatNumber(input);
                        postExchangeInfoRequest(exchangeId, result, contactWay, new Function<String, Void>() {
                            public Void apply(String msg) {
                                if (TextUtils.isEmpty(msg)) {
                                    dialog.dismiss();
                                    function.apply(true);
                                    // The number is stored only after the server accepts it, so a
                                    // failed attempt prompts again next time.
                                    exchangeInfo.setWechatNumber(contactWay.getWechatNumber());
                                } else {
                                    ToastUtils.showToast(msg);
                                    function.apply(false);
                                }
                                return null;
                            }
                        });
                    }
                }
            });
            builder.build().show();
        } else {
            postExchangeInfoRequest(exchangeId, result, null, new Function<String, Void>() {
                public Void apply(String msg1) {
                    if (TextUtils.isEmpty(msg1)) {
                        function.apply(true);
                    } else {
                        ToastUtils.showToast(msg1);
                        function.apply(false);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * An empty id does nothing. The value sent is "1" for pass and "2" otherwise. On success the
     * classifier records invite step 5 or 6 for id, and the list is redrawn.
     */
    public void setAuditionResult(final boolean pass, final String id) {
        if (TextUtils.isEmpty(id)) return;
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("value", pass ? "1" : "2");
        this.view.showLoading("设置中...");
        NetWorkRequestUtils.request(activity, "set_audition_result", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        ToastUtils.showToast("设置面试结果成功");
                        // 5 for pass, 6 otherwise.
                        int type = pass ? 5 : 6;
                        ImMessageClassifier.getInstance().setInviteStep(id, type);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Asks for confirmation first, and sends chat_set_unsuitable for the partner only when the
     * user confirms.
     */
    public void reportUnsuitable() {
        CommonDialog dialog = new CommonDialog(this.activity, "是否向求职者反馈不合适？", 2);
        dialog.setButtonTexts("不合适", "取消");
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("person_account_id", targetAccountId);
                view.showLoading("正在设置...");
                // The loading indicator is hidden in finally, whatever the reply.
                NetWorkRequestUtils.request(activity, "chat_set_unsuitable", params, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success")) {
                                ToastUtils.showToast("已设置为不合适");
                            } else {
                                ToastUtils.showToast(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            view.hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * The icon tag tells the current state: "1" means the partner is blacklisted. The dialog
     * wording follows that state, and confirming flips it.
     */
    public void toggleBlacklist(final ImageView imageView) {
        if (TextUtils.isEmpty(targetAccountId)) return;
        // isAdd is true when the partner is already blacklisted.
        final boolean isAdd = TextUtils.equals("1", AppUtils.getTagString(imageView));
        Spanned text1 = Html.fromHtml("你确定要将<font color=#ff5105> " + targetUserName + " </font>解除黑名单\n解除黑名单后，您可以继续与他沟通");
        Spanned text2 = Html.fromHtml("你确定要将<font color=#ff5105> " + targetUserName + " </font>加入黑名单\n加入黑名单后，他将无法与你沟通");
        // For example, tag "1" gives isAdd true, so the removal text is shown and confirm calls
        // setBlacklisted(false).
        CommonDialog dialog = new CommonDialog(this.activity, !isAdd ? text2 : text1, 2);
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                // Flips the state shown by the tag.
                setBlacklisted(!isAdd, imageView);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Lists the reasons from the last base info reply. A successful report switches the icon to
     * its disabled state.
     */
    public void showReportDialog() {
        final ReportChatDialog reportDialog = new ReportChatDialog(this.activity, reportList, this.resumeId);
        reportDialog.show();
        // The listener is attached after show, before the user can submit.
        reportDialog.setOnReportSuccessListener(new ReportChatDialog.OnReportSuccessListener() {
            @Override
            public void onSuccess() {
                resetReportButton(reportDialog);
            }
        });
    }

    /**
     * Tag "0" matches what loadChatBaseInfo sets for an already reported chat.
     */
    private void resetReportButton(ReportChatDialog reportDialog) {
        view.getReportIcon().setImageResource(R.mipmap.enp_chat_report_disable);
        view.getReportIcon().setTag("0");
        reportDialog.dismiss();
    }

    /**
     * Stops when base info says a WeChat exchange was already requested. Otherwise it prompts for
     * a number when none is stored, or sends the stored one directly.
     */
    public void onWechatExchangeClick() {
        if (this.exchangeWeixin) {
            ToastUtils.showToast("已经发送过交换微信请求了");
            return;
        }
        // With no stored number, the user types one first.
        if (TextUtils.isEmpty(this.exchangeInfo.getWechatNumber())) {
            CommonDialog2.Builder builder = CommonDialog2.create(this.activity);
            builder.setMode(2);
            builder.setInputHint("请输入你的微信号");
            builder.setInputListener(new CommonDialog2.OnInputConfirmListener() {
                @Override
                public void onConfirm(CommonDialog2 dialog, String input) {
                    onWechatInputConfirmed(dialog, input);
                }
            });
            builder.build().show();
        } else {
            sendWechatExchange(this.exchangeInfo.getWechatNumber());
        }
    }

    /**
     * Empty input shows a toast and keeps the dialog open. Otherwise the request is sent and the
     * dialog closes at once, without waiting for the reply.
     */
    private void onWechatInputConfirmed(CommonDialog2 dialog, String input) {
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToast("输入内容不能为空");
        } else {
            sendWechatExchange(input);
            // Dismissed right after the request is queued.
            dialog.dismiss();
        }
    }

    /**
     * Sends a WeChat exchange with chat_type "14" and only the number filled in.
     */
    private void sendWechatExchange(String input) {
        ChatContactWay info = new ChatContactWay();
        info.setWechatNumber(input);
        // The reply is routed to onExchangeSent together with the number that was sent.
        this.requestExchange("14", info, result -> onExchangeSent(input, result));
    }

    /**
     * result is "" on success, and only then is the number stored for later clicks. Returns null
     * to satisfy the Function signature.
     */
    private Void onExchangeSent(String input, String result) {
        if (!TextUtils.isEmpty(result)) {
            ToastUtils.showToast(result);
        } else {
            if (!TextUtils.isEmpty(input)) {
                this.exchangeInfo.setWechatNumber(input);
            }
        }
        return null;
    }

    /**
     * On success it closes the dialog and copies the submitted phone details into exchangeInfo, so
     * later requests can reuse them. On failure the dialog stays open and the message is shown.
     */
    private Void onExchangeConfirmed(ExchangePhoneDialog dialog, ChatContactWay info, String msg) {
        if (TextUtils.isEmpty(msg)) {
            dialog.dismiss();
            ToastUtils.showToast("交换联系方式请求已发送");
            this.exchangeInfo.setAccountExchangeType(info.getAccountExchangeType());
            this.exchangeInfo.setExchangeZoneNo(info.getExchangeZoneNo());
            this.exchangeInfo.setExchangePhoneNumber(info.getExchangePhoneNumber());
            this.exchangeInfo.setExchangeExt(info.getExchangeExt());
            this.exchangeInfo.setExchangeRemark(info.getExchangeRemark());
        } else {
            ToastUtils.showToast(msg);
        }
        return null;
    }

    /**
     * Sends the details from the dialog as a chat_type "12" exchange.
     */
    private void requestExchangeFromDialog(ExchangePhoneDialog dialog, ChatContactWay info) {
        this.requestPhoneExchange(info, result -> this.onExchangeConfirmed(dialog, info, result));
    }

    /**
     * A cached number is dialled at once. Otherwise get_mobilephone decides between a direct call,
     * a resume download, or a temporary number.
     */
    public void requestPhoneCall() {
        if (!TextUtils.isEmpty(phone)) {
            AppUtils.dialPhone(activity, phone);
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("rong_id", targetAccountId);
            params.put("resume_id", resumeId);
            view.showLoading("正在获取电话...");
            NetWorkRequestUtils.request(this.activity, "get_mobilephone", params, response -> handlePhoneResponse(response));
        }
    }

    /**
     * mobile_type 1 dials and caches the number, 2 starts a card download with source "phone", and
     * anything else shows a toast. The finally block falls back to getCallMobilePhone only when
     * the server sent show_true_phone false.
     */
    private void handlePhoneResponse(String response) {
        int type = 0;
        // A local variable that shadows the field and defaults to true, so parse errors, error
        // replies and a missing data object never trigger the temporary-number fallback.
        boolean showTruePhone = true;
        String phone = "";
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                // Returning here still runs the finally block, which hides the loading indicator.
                if (data == null) return;
                phone = data.optString("mobile_phone");
                type = data.optInt("mobile_type", 0);
                showTruePhone = data.optBoolean("show_true_phone");
                // When this is false, nothing is done here and the finally block fetches a
                // temporary number.
                if (showTruePhone) {
                    if (type == 1) {
                        if (!TextUtils.isEmpty(phone)) {
                            this.phone = phone;
                            AppUtils.dialPhone(activity, phone);
                        }
                    } else if (type == 2) {
                        // Downloading the resume first; ResumeDownloadCallback then dials or
                        // fetches a temporary number.
                        downloadResumeWithSource(this.resumeId, "check", "phone", true);
                    } else {
                        ToastUtils.showToast("暂无联系方式");
                    }
                }
            } else {
                ToastUtils.showToast(json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            view.hideLoading();
            // For example, a successful reply with show_true_phone false skips every branch above
            // and requests a temporary number for resumeId.
            if (!showTruePhone) getCallMobilePhone(resumeId);
        }
    }
}
