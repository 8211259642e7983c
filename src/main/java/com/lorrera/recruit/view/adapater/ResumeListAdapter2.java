/*
 * Fills rows for applications filtered out by screening through bindRow, timed by "apply_time",
 * with the swipe menu off. A tap opens the detail slider over the presenter's resume list,
 * starting at this row, with "apply_id" added. The host fragment starts it, so that fragment
 * receives the result.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumePresenter;
import androidx.fragment.app.Fragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the applications the automatic screening filtered out. A row opens the detail slider.
 */
public class ResumeListAdapter2 extends ResumeRowAdapter {
    private ResumePresenter presenter;
    /**
     * The host is the fragment that starts the slider, so its onActivityResult gets the result.
     */
    private Fragment host;

    public ResumeListAdapter2(Activity activity, ResumePresenter presenter, Fragment host) {
        super(activity);
        this.presenter = presenter;
        this.host = host;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setResumes(List<JSONObject> items) {
        // The list is kept by reference and nothing is redrawn here.
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = items.get(position);
        // read is false, so a row dims only when AppUtils marks the resume as viewed.
        convertView = bindRow(convertView, R.layout.enp_fragment_recive_fragment_not_match_list_view_item, item, "apply_time", false);
        // Rows here have no actions, so swiping is disabled and the delete button is hidden.
        closeSwipeMenu(convertView);
        convertView.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = sliderIntent(presenter.getResumeMaps(), item.optString("resume_id"));
                // "apply_id" is added on top of the slider's list and start resume.
                intent.putExtra("apply_id", item.optString("apply_id"));
                // Started from the fragment, whose onActivityResult takes request 340.
                host.startActivityForResult(intent, 340);
            }
        });
        return convertView;
    }
}
