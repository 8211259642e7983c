/*
 * Turns IM messages into ChatMessageWrapper view types, chosen by the "chatType" value in the
 * message's remote extension and by message direction. When no chatType case applies, it falls
 * back to invite data under "inviteInfo". The singleton also holds a map from invite id to the
 * highest invite step seen. parseInviteInfo grows that map as a side effect of classifyMessage,
 * getInviteStep reads it, and clearInviteSteps empties it.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import com.lorrera.component.chat.model.ChatMessageWrapper;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImMessageClassifier {

	/**
	 * Maps an invite id to its step. parseInviteInfo only ever raises a stored step, while
	 * setInviteStep overwrites it unconditionally.
	 */
	private Map<String, Integer> inviteSteps;

	private static final ImMessageClassifier instance = new ImMessageClassifier();

	private ImMessageClassifier() {
		inviteSteps = new HashMap<>();
	}

	public void clearInviteSteps() {
		if (null != inviteSteps) {
			inviteSteps.clear();
		}
	}

	private ChatMessageWrapper<IMMessage> createWrapper(int msgType, String chatType, IMMessage imMessage) {
		return new ChatMessageWrapper<>(msgType, chatType, imMessage);
	}

	/**
	 * Copies fields from the extension's "chatTypeData" map into the wrapper. With keyNames null,
	 * every entry is copied and its value goes through String.valueOf, so a null value becomes
	 * "null". Otherwise only the listed keys are copied, with raw values, and an absent key adds
	 * null.
	 */
	private ChatMessageWrapper<IMMessage> createWrapperWithExtras(int msgType, String chatType, IMMessage imMessage, List<String> keyNames) {
		ChatMessageWrapper<IMMessage> wrapper = new ChatMessageWrapper<>(msgType, chatType, imMessage);
		Map<String, Object> extension = imMessage.getRemoteExtension();
		if (null != extension) {
			Map typeData = (Map) extension.get("chatTypeData");
			if (typeData != null) {
				if (keyNames == null) {
					for (Object object : typeData.entrySet()) {
						Map.Entry entry = (Map.Entry) object;
						//noinspection unchecked
						wrapper.addField((String)entry.getKey(), String.valueOf(entry.getValue()));
					}
				} else {
					for (String key : keyNames) {
						wrapper.addField(key, typeData.get(key));
					}
				}
			}
		}
		return wrapper;
	}

	/**
	 * Returns 0 for an empty or unknown id. parseInviteInfo records only steps above 0, so 0 also
	 * means "no step known".
	 */
	public int getInviteStep(String inviteId) {
		if (!TextUtils.isEmpty(inviteId) && inviteSteps.containsKey(inviteId)) {
			return inviteSteps.get(inviteId);
		}
		return 0;
	}

	/**
	 * Unlike parseInviteInfo, this can lower a step. For example, a stored 4 becomes 1 if 1 is
	 * passed.
	 */
	public void setInviteStep(String inviteId, int inviteStep) {
		inviteSteps.put(inviteId, inviteStep);
	}

	public static ImMessageClassifier getInstance() {
		return instance;
	}

	/**
	 * A message without a remote extension becomes type 2 when outgoing and 1 otherwise, with an
	 * empty chat type and no invite lookup.
	 */
	public ChatMessageWrapper<IMMessage> classifyMessage(IMMessage imMessage) {

		Map<String, Object> extension = imMessage.getRemoteExtension();
		if (null == extension) {
			return createWrapper(imMessage.getDirect() == MsgDirectionEnum.Out ? 2 : 1, "", imMessage);
		} else {
			// String.valueOf of a missing key yields the text "null", which is not empty. That
			// value matches no case and falls through to the invite path below.
			String chatType = String.valueOf(extension.get("chatType"));
			if (!TextUtils.isEmpty(chatType)) {
				// 按聊天类型和消息方向确定消息类型
				switch(chatType) {
					case "1":
						if (imMessage.getDirect() == MsgDirectionEnum.Out) {
							return createWrapper(6, chatType, imMessage);
						}
						break;
					case "2":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapper(5, chatType, imMessage);
						}
						break;
					case "6":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapperWithExtras(11, chatType, imMessage, Collections.singletonList("exchangeId"));
						}
						break;
					case "7":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapperWithExtras(12, chatType, imMessage, Arrays.asList("exchangeId", "personPhone"));
						}
						break;
					case "8":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapperWithExtras(14, chatType, imMessage, Collections.singletonList("exchangeId"));
						}
						break;
					case "9":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapperWithExtras(15, chatType, imMessage, Arrays.asList("exchangeId", "personWeixin"));
						}
						break;
					case "10":
						return createWrapperWithExtras(13, chatType, imMessage, Collections.singletonList("exchangeId"));
					case "11":
						return createWrapperWithExtras(16, chatType, imMessage, Collections.singletonList("exchangeId"));
					case "12":
						if (imMessage.getDirect() == MsgDirectionEnum.Out) {
							return createWrapper(17, chatType, imMessage);
						}
						break;
					case "13":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapperWithExtras(18, chatType, imMessage, Collections.singletonList("personPhone"));
						}
						break;
					case "14":
						if (imMessage.getDirect() == MsgDirectionEnum.Out) {
							return createWrapper(20, chatType, imMessage);
						}
						break;
					case "15":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapperWithExtras(21, chatType, imMessage, Collections.singletonList("personWeixin"));
						}
						break;
					case "16":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapper(19, chatType, imMessage);
						}
						break;
					case "17":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapper(22, chatType, imMessage);
						}
						break;
					case "18":
						if (imMessage.getDirect() == MsgDirectionEnum.Out) {
							return createWrapperWithExtras(9, chatType, imMessage, null);
						}
						break;
					case "21":
						if (imMessage.getDirect() == MsgDirectionEnum.Out) {
							return createWrapper(7, chatType, imMessage);
						}
						break;
					case "22":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapper(8, chatType, imMessage);
						}
						break;
					case "25":
						if (imMessage.getDirect() == MsgDirectionEnum.In) {
							return createWrapper(10, chatType, imMessage);
						}
						break;
					default:
						break;
				}
			}

			// Besides returning the JSON, this call records the invite step in inviteSteps. It
			// returns null for a missing, non-HashMap or empty "inviteInfo".
			JSONObject extensionJson = parseInviteInfo(imMessage);
			int inviteStep = 0;
			String inviteId = "";
			if (extensionJson != null) {
				// optInt gives 0 when "inviteStep" is absent, so no invite data leads to the plain
				// types 1 and 2.
				inviteStep = extensionJson.optInt("inviteStep");
				inviteId = extensionJson.optString("inviteId");
			}

			// Only step 1 on an outgoing message and step 4 on an incoming one carry the inviteId.
			// An outgoing step 4, for example, becomes type 2 with an empty id.
			if (imMessage.getDirect() == MsgDirectionEnum.Out) {
				if (1 == inviteStep) {
					return new ChatMessageWrapper<>(3, imMessage, inviteId);
				}
				//兜底情况
				return new ChatMessageWrapper<>(2, imMessage, "");
			} else if (imMessage.getDirect() == MsgDirectionEnum.In) {
				if (4 == inviteStep) {
					return new ChatMessageWrapper<>(4, imMessage, inviteId);
				} else {
					return new ChatMessageWrapper<>(1, imMessage, "");
				}
			} else { //几乎不会出现
				return new ChatMessageWrapper<>(2, imMessage, "");
			}
		}
	}

	/**
	 * Accepts "inviteInfo" only as a non-empty HashMap; any other map type returns null. A step is
	 * stored only if it is above 0 and the id is non-empty, and it is kept as a maximum: with 2
	 * stored, a message with 1 leaves 2, and one with 3 stores 3.
	 */
	public JSONObject parseInviteInfo(IMMessage imMessage) {
		Map<String, Object> extension = imMessage.getRemoteExtension();
		if (null == extension) return null;

		Object object = extension.get("inviteInfo");
		if (object instanceof HashMap) {
			if (((HashMap) object).size() > 0) {
				JSONObject extensionJson = new JSONObject((HashMap) object);
				int inviteStep = extensionJson.optInt("inviteStep", 0);
				String inviteId = extensionJson.optString("inviteId");
				if (0 < inviteStep && !TextUtils.isEmpty(inviteId)) {
					if (!inviteSteps.containsKey(inviteId)) {
						inviteSteps.put(inviteId, inviteStep);
					} else {
						if (inviteSteps.get(inviteId) < inviteStep) {
							//发现了大的添加,这个地方很重要
							inviteSteps.put(inviteId, inviteStep);
						}
					}
				}
				return extensionJson;
			}
		}
		return null;
	}

}
