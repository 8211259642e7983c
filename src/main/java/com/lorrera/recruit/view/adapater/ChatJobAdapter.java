package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.widget.CustomTextImageMix;
import com.basic.tools.basic.JsonListAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ChatJobPresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs a recruiter may chat about with a resume's owner (ResumeDetailChatJobActivity): each row
 * shows the job's name, marked when the candidate applied to it, and its chat text opens the chat
 * about that job.
 */
public class ChatJobAdapter extends JsonListAdapter {
    private final Activity activity;
    private final ChatJobPresenter presenter;

    public ChatJobAdapter(Activity activity, ChatJobPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.enp_activity_resume_detail_chat_item, parent, false);
        }
        JSONObject job = items.get(position);
        List<Integer> icons = new ArrayList<>();
        if ("1".equals(job.optString("is_apply"))) {
            icons.add(R.mipmap.enp_label_delivery_icon);
        }
        CustomTextImageMix nameView = convertView.findViewById(R.id.tv_position_name);
        nameView.setContent(icons, job.optString("station"));
        convertView.findViewById(R.id.tv_chat).setOnClickListener(v -> presenter.openChatWithJob(job.optString("job_id")));
        return convertView;
    }
}
