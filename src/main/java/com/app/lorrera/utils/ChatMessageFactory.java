/*
 * Turns IM messages into ChatMessageWrapper models whose view type the chat adapter uses, and
 * tracks the highest known step of each interview invite. resolveMessage reads the message's
 * remote extension: a known chatType with a matching direction picks a card or tip type, and every
 * other message falls through to the invite info, whose step and direction choose between text and
 * invite or result cards. getInviteInfo writes steps into the shared inviteSteps map as a side
 * effect, so resolving messages also feeds getInviteStep; setInviteStep and clearInviteSteps write
 * that same map.
 */
package com.app.lorrera.utils;

import static com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.In;
import static com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.Out;

import android.text.TextUtils;

import com.app.lorrera.activity.adapter.ChatMessageAdapter;
import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMessageFactory {
    /**
     * Created eagerly, so all callers share one inviteSteps map.
     */
    private static final ChatMessageFactory INSTANCE = new ChatMessageFactory();

    /**
     * Maps an invite id to its step; getInviteInfo only raises a stored step, while setInviteStep
     * overwrites it.
     */
    private Map<String, Integer> inviteSteps;

    private ChatMessageFactory() {
        inviteSteps = new HashMap<>();
    }

    public static ChatMessageFactory getInstance() {
        return INSTANCE;
    }


    public void clearInviteSteps() {
        // After clearing, getInviteStep returns 0 for every id until messages are resolved again.
        if (inviteSteps != null) inviteSteps.clear();
    }

    public int getInviteStep(String inviteId) {
        // An empty id, or one never recorded, gives 0, the same value as having no invite.
        return TextUtils.isEmpty(inviteId) ? 0 : inviteSteps.containsKey(inviteId) ? inviteSteps.get(inviteId) : 0;
    }

    // 解析消息类型并创建适配器模型
    public ChatMessageWrapper<IMMessage> resolveMessage(IMMessage msg) {

        // With no remote extension there is no chatType or invite data, so the message is plain
        // text: Out goes right, any other direction left, with an empty chatType.
        Map<String, Object> remoteExtension = msg.getRemoteExtension();
        if (remoteExtension == null) {

            return createMessage(msg.getDirect() == Out ? ChatMessageAdapter.typeRightText : ChatMessageAdapter.typeLeftText, "", msg);
        }

        // String.valueOf turns a missing chatType into the text "null", which is not empty, so
        // such a message enters the switch, matches no case and falls through to the invite path.
        String chatType = String.valueOf(remoteExtension.get("chatType"));
        if (!TextUtils.isEmpty(chatType)) {
            // Direction-guarded cases break out when the direction does not match, and the message
            // then takes the invite path; for example, chatType "7" sent Out ends as right text or
            // an interview result.
            switch (chatType) {
                case "1":
                    return createMessage(ChatMessageAdapter.typeGreetLeft, chatType, msg);
                case "2":
                    // Builds the same wrapper createMessage would, with no fields.
                    return new ChatMessageWrapper<>(ChatMessageAdapter.typeGreetRight, chatType, msg);
                case "4":
                    // Each named field is read from chatTypeData; a name missing there is still
                    // added, with a null value.
                    return createMessageWithFields(ChatMessageAdapter.typeResumeCompleteLeft, chatType, msg, Collections.singletonList("completeResumeTip"));
                case "5":
                    return createMessageWithFields(ChatMessageAdapter.typeResumeCompleteRight, chatType, msg, Collections.singletonList("completeResumeTip"));
                case "6":
                    if (msg.getDirect() == Out) {
                        return createMessageWithFields(ChatMessageAdapter.typePhoneRequestSent, chatType, msg, Collections.singletonList("exchangeId"));
                    }
                    break;
                case "7":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typePhoneCard, chatType, msg, Collections.singletonList("accountPhone"));
                    }
                    break;
                case "8":
                    if (msg.getDirect() == Out) {
                        return createMessageWithFields(ChatMessageAdapter.typeWechatRequestSent, chatType, msg, Collections.singletonList("exchangeId"));
                    }
                    break;
                case "9":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typeWechatCard, chatType, msg, Collections.singletonList("accountWeixin"));
                    }
                    break;
                case "10":
                    if (msg.getDirect() == In) {
                        return createMessage(ChatMessageAdapter.typePhoneRejectedTip, chatType, msg);
                    }
                    break;
                case "11":
                    if (msg.getDirect() == In) {
                        return createMessage(ChatMessageAdapter.typeWechatRejectedTip, chatType, msg);
                    }
                    break;
                case "12":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typePhoneExchangeRequest, chatType, msg, Collections.singletonList("exchangeId"));
                    }
                    break;
                case "13":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typePhoneAcceptedCard, chatType, msg, Arrays.asList("exchangeId", "accountPhone"));
                    }
                    break;
                case "14":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typeWechatExchangeRequest, chatType, msg, Collections.singletonList("exchangeId"));
                    }
                    break;
                case "15":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typeWechatAcceptedCard, chatType, msg, Arrays.asList("exchangeId", "accountWeixin"));
                    }
                    break;
                case "16":
                    // Cases 16 and 17 apply in either direction.
                    return createMessageWithFields(ChatMessageAdapter.typeExchangeDeclinedTip, chatType, msg, Collections.singletonList("exchangeId"));
                case "17":
                    return createMessage(ChatMessageAdapter.typeWechatDeclinedTip, chatType, msg);
                case "18":
                    if (msg.getDirect() == In) {
                        // Null fields means every chatTypeData entry is copied, each value turned
                        // into a string.
                        return createMessageWithFields(ChatMessageAdapter.typeRevokeLeft, chatType, msg, null);
                    }
                    break;
                case "21":
                    if (msg.getDirect() == Out) {
                        return createMessage(ChatMessageAdapter.typeRevokeRight, chatType, msg);
                    }
                    break;
                case "22":
                    if (msg.getDirect() == In) {
                        return createMessage(ChatMessageAdapter.typeLeftTip, chatType, msg);
                    }
                    break;
                case "23":
                    if (msg.getDirect() == In) {
                        return createMessageWithFields(ChatMessageAdapter.typeGreetInvite, chatType, msg, Collections.singletonList("id"));
                    }
                    break;
            }
        }

        // Step 0 and an empty id stand when there is no usable invite info; getInviteInfo also
        // records the step for getInviteStep.
        int step = 0;
        String inviteId = "";
        JSONObject inviteInfo = getInviteInfo(msg);
        if (inviteInfo != null) {
            step = inviteInfo.optInt("inviteStep");
            inviteId = inviteInfo.optString("inviteId");
        }

        if (msg.getDirect() == Out) {
            // For outgoing messages, steps below 4, including 0 when there is no invite, show
            // text. Step 4 or higher shows the interview result card carrying the invite id.
            if (4 != step && step < 4) {
                return new ChatMessageWrapper<IMMessage>(ChatMessageAdapter.typeRightText, msg, "");
            } else {
                return new ChatMessageWrapper<IMMessage>(ChatMessageAdapter.typeInterviewResult, msg, inviteId);
            }
        } else if (msg.getDirect() == In) {
            // For incoming messages, only step 1 shows the interview invite card. Every other step shows text.
            if (1 == step) {
                return new ChatMessageWrapper<IMMessage>(ChatMessageAdapter.typeInterviewInvite, msg, inviteId);
            } else {
                return new ChatMessageWrapper<IMMessage>(ChatMessageAdapter.typeLeftText, msg, "");
            }
        } else {
            // A direction that is neither Out nor In is shown as right text.
            return new ChatMessageWrapper<IMMessage>(ChatMessageAdapter.typeRightText, msg, "");
        }
    }

    // 辅助方法，创建消息模型
    private ChatMessageWrapper<IMMessage> createMessage(int type, String chatType, IMMessage msg) {
        return new ChatMessageWrapper<>(type, chatType, msg);
    }

    // 辅助方法，创建带有特定字段的消息模型
    private ChatMessageWrapper<IMMessage> createMessageWithFields(int type, String chatType, IMMessage msg, List<String> fields) {
        // The wrapper is built first, so a missing remote extension or chatTypeData still returns
        // it, just without fields.
        ChatMessageWrapper<IMMessage> wrapper = new ChatMessageWrapper<>(type, chatType, msg);
        Map<String, Object> remoteExt = msg.getRemoteExtension();
        if (remoteExt != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> chatTypeData = (Map<String, Object>) remoteExt.get("chatTypeData");
            if (chatTypeData != null) {
                if (fields == null) {
                    for (Map.Entry<String, Object> entry : chatTypeData.entrySet()) {
                        // Here String.valueOf turns a null value into "null", while the
                        // named-field branch passes raw values.
                        wrapper.addField(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                } else {
                    for (String field : fields) {
                        wrapper.addField(field, chatTypeData.get(field));
                    }
                }
            }
        }
        return wrapper;
    }

    public JSONObject getInviteInfo(IMMessage msg) {
        Map<String, Object> remoteExtension = msg.getRemoteExtension();
        JSONObject inviteInfo = null;
        if (remoteExtension != null) {
            Object invite = remoteExtension.get("inviteInfo");
            // Only a non-empty HashMap counts; any other type or an empty map leaves the result
            // null, so the caller sees no invite.
            if (invite instanceof HashMap && ((HashMap) invite).size() > 0) {
                inviteInfo = new JSONObject((HashMap) invite);
                int inviteStep = inviteInfo.optInt("inviteStep", 0);
                String inviteId = inviteInfo.optString("inviteId");
                // A step is recorded only when it is positive and has a non-empty id.
                if (inviteStep > 0 && !TextUtils.isEmpty(inviteId)) {
                    if (inviteSteps.containsKey(inviteId)) {
                        // Stored steps only rise: with 2 stored, an incoming 1 leaves 2, while an
                        // incoming 3 replaces it.
                        if (inviteSteps.get(inviteId) < inviteStep) {
                            inviteSteps.put(inviteId, inviteStep);
                        }
                    } else {
                        inviteSteps.put(inviteId, inviteStep);
                    }
                }
            }
        }
        return inviteInfo;
    }

    public void setInviteStep(String inviteId, int targetStep) {
        // Unlike getInviteInfo, this overwrites unconditionally, so it can lower a stored step,
        // and it does not check the id for emptiness.
        inviteSteps.put(inviteId, targetStep);
    }

}
