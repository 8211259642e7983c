package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.NotReplyPresenter;
import com.lorrera.recruit.view.WaitReplyFragment;
import com.lorrera.recruit.view.ResumeDetailInviteInterview;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the applications waiting for a reply. Rows of resumes read here are dimmed; a row opens the
 * detail slider, and its swipe menu invites the applicant or marks the application as not matching.
 */
public class ResumeAdapter extends ResumeRowAdapter {
    private NotReplyPresenter presenter;
    private WaitReplyFragment host;
    private List<String> readList = new ArrayList<>();

    public ResumeAdapter(Activity activity, NotReplyPresenter presenter, WaitReplyFragment host) {
        super(activity);
        this.presenter = presenter;
        this.host = host;
    }

    /**
     * The ids of the resumes read in the detail slider; the host adds to the same list.
     */
    public void setReadList(List<String> readList) {
        this.readList = readList;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = items.get(position);
        final String resumeId = item.optString("resume_id");
        convertView = bindRow(convertView, R.layout.enp_fragment_recive_fragment_wait_reply_list_view_item, item, "apply_time", readList.contains(resumeId));
        final SwipeMenuLayout swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
        convertView.findViewById(R.id.tv_wait_reply_alreay_invitation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenu.smoothClose();
                Intent intent = new Intent(activity, ResumeDetailInviteInterview.class);
                intent.putExtra("resume_id", resumeId);
                intent.putExtra("apply_id", item.optString("apply_id"));
                intent.putExtra("job_id", item.optString("job_id"));
                // Sent as invite_id; a request map must hold no null value.
                intent.putExtra("invite_id", item.optString("invite_id"));
                // The host removes the application on request 1380.
                host.startActivityForResult(intent, 1380);
            }
        });
        convertView.findViewById(R.id.tv_wait_reply_not_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenu.smoothClose();
                presenter.refuseApply(item.optString("id"), position);
            }
        });
        convertView.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = sliderIntent(presenter.getResumeMaps(), resumeId);
                intent.putExtra("apply_id", item.optString("apply_id"));
                // Started from the fragment, whose onActivityResult takes request 514.
                host.startActivityForResult(intent, 514);
            }
        });
        return convertView;
    }
}
