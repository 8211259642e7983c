/*
 * Holds a chat partner and card identifiers, binds to a screen and list callback, and either
 * fetches jobs linked to the current job and application or opens a chat carrying a job card.
 * attach and setChatParams must run before loadChatJobs or openChatWithJob, because both read the
 * activity and the stored identifiers. Fetched jobs accumulate in one shared list that is handed
 * to the callback after each response.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ResumeDetailChatJobActivity;
import com.lorrera.recruit.view.contract.ListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatJobPresenter {
    /**
     * Set only through setChatParams and null until then; jobId and applyId build the fetch query,
     * and the rest fill the chat extras and card.
     */
    private String targetUserId, targetUserName, targetUserHead, resumeId, applyId, jobId, isDownResume;
    private ListCallback view = null;
    private Activity activity;
    /**
     * Cleared only in attach, and each successful load appends to it, so calling loadChatJobs
     * again without attach adds to the existing entries.
     */
    private List<JSONObject> chatJobs = new ArrayList<>();

    /**
     * The jobId parameter shadows the field, so the card and the returned result carry the job
     * passed in here rather than the stored one.
     */
    public void openChatWithJob(String jobId) {
        try {
            // Nothing happens, and the screen stays open, unless both the partner id and name are
            // non-empty.
            if (!TextUtils.isEmpty(targetUserId) && !TextUtils.isEmpty(targetUserName)) {
                HashMap<String, String> param_map = new HashMap<>();
                try {
                    param_map.put("im_targetUserId", targetUserId);
                    param_map.put("im_targetUserName", targetUserName);
                    param_map.put("im_targetUserHead", targetUserHead);
                    JSONObject cardInfo = new JSONObject();
                    cardInfo.put("chatCardType", "1");
                    cardInfo.put("job_id", jobId);
                    cardInfo.put("resume_id", resumeId);
                    cardInfo.put("apply_id", applyId);
                    cardInfo.put("isDownResume", isDownResume);
                    // The card is stored as JSON text because the extras map holds only strings.
                    param_map.put("cardInfo", cardInfo.toString());
                    param_map.put("whichPage", ResumeDetailChatJobActivity.class.getSimpleName());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                // A result intent holding the chosen job id is set before finishing, so the screen
                // that opened this one receives it.
                Intent intent = new Intent();
                intent.putExtra("job_id", jobId);
                activity.setResult(Activity.RESULT_OK, intent);
                Intent chatIntent = new Intent(activity, ChatActivity.class);
                // HashMap is Serializable, so the whole map travels as one extra.
                chatIntent.putExtra("param_map", param_map);
                activity.startActivity(chatIntent);
                activity.finish();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void setChatParams(String targetUserId, String targetUserName, String targetUserHead, String resumeId, String apply_id, String job_id, String isDownResume) {
        this.targetUserId = targetUserId;
        this.applyId = apply_id;
        this.resumeId = resumeId;
        this.targetUserName = targetUserName;
        this.targetUserHead = targetUserHead;
        this.jobId = job_id;
        this.isDownResume = isDownResume;
    }

    public void attach(Activity activity, ListCallback view) {
        this.activity = activity;
        this.view = view;
        this.chatJobs.clear();
    }

    public void loadChatJobs() {
        // The identifiers are concatenated into the action string; a null field becomes the text
        // "null" by Java string concatenation.
        NetWorkRequestUtils.request(activity, "get_chat_jobs&job_id=" + jobId + "&apply_id=" + applyId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonArray = data.optJSONObject(i);
                            chatJobs.add(jsonArray);
                        }
                        // Status 2 is sent when the list has any entries and 3 when it is empty,
                        // along with the empty-list text.
                        view.showErrorMessage(chatJobs.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after success, server failure or a parse exception alike, so the
                    // callback always receives the current list.
                    view.showItems(chatJobs);
                }
            }
        });
    }
}
