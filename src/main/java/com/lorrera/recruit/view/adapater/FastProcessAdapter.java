/*
 * Shows unread greetings, one row per candidate account, with the candidate's name and a job line.
 * setChatItems redraws the rows; setPendingData supplies the contact map and the done list without
 * redrawing, so it should come first. For each row, getView looks the account up in the contact
 * map to choose the job name, and dims the job line once the account is in the done list. A tap
 * adds the account to that same list, which the caller holds by reference, opens ChatActivity with
 * a "param_map" of extras, and redraws.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.model.FastProcessContact;
import com.lorrera.recruit.view.ChatActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unread greetings of FastProcessingAutoChatActivity, one row per candidate ("person_account")
 * with the name and the job the greeting was about. A tap opens the chat with that candidate and its
 * job, and counts the candidate as done.
 */
public class FastProcessAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Empty defaults let getCount and getView run before either setter is called.
     */
    private List<JSONObject> chatItems = new ArrayList<>();
    private Map<String, FastProcessContact> contactMap = new HashMap<>();
    private List<String> doneAccountIds = new ArrayList<>();

    public FastProcessAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both are kept by reference and nothing is redrawn here, so rows drawn earlier keep their old
     * job names and dimming until the next refresh.
     */
    public void setPendingData(Map<String, FastProcessContact> contactMap, List<String> doneAccountIds) {
        this.contactMap = contactMap;
        this.doneAccountIds = doneAccountIds;
    }

    public void setChatItems(List<JSONObject> chatItems) {
        this.chatItems = chatItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the rows and are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The built-in two-line layout provides text1 for the name and text2 for the job.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        JSONObject chat = chatItems.get(position);
        String accountId = chat.optString("person_account");
        // The contact is null when the account has no entry in the map.
        FastProcessContact contact = contactMap.get(accountId);
        // For example, a contact job name "Cashier" wins over a station of "Clerk"; with no
        // contact, or an empty job name, the row shows "Clerk".
        String jobName = contact != null && !TextUtils.isEmpty(contact.getJobName()) ? contact.getJobName() : chat.optString("station");
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(chat.optString("user_name"));
        TextView jobView = convertView.findViewById(android.R.id.text2);
        jobView.setText(jobName);
        jobView.setAlpha(doneAccountIds.contains(accountId) ? 0.5f : 1f);
        // The listener is bound again on each call because a recycled row must open the account it
        // now shows.
        convertView.setOnClickListener(v -> openChat(accountId, contact));
        return convertView;
    }

    private void openChat(String accountId, FastProcessContact contact) {
        // The check keeps duplicates out, so tapping the same candidate twice adds the account
        // only once.
        if (!doneAccountIds.contains(accountId)) {
            doneAccountIds.add(accountId);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("im_targetUserId", accountId);
        // The job extras are sent only with a non-empty job flag; the job name then goes along
        // even if it is empty.
        if (contact != null && !TextUtils.isEmpty(contact.getJobFlag())) {
            params.put("RELATIVE_JOB_FLAG", contact.getJobFlag());
            params.put("RELATIVE_JOB_NAME", contact.getJobName());
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("param_map", params);
        activity.startActivity(intent);
        // Redraws so the tapped row shows dimmed when the user returns.
        notifyDataSetChanged();
    }
}
