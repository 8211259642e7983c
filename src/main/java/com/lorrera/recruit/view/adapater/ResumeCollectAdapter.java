/*
 * Fills collected-resume rows through bindRow, timed by "fav_time", with the swipe menu turned
 * off. A tap opens the detail slider over the manager's resume list. The slider is started from
 * the activity, so the list screen handles the result.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeListManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the collected resumes. A row opens the detail slider.
 */
public class ResumeCollectAdapter extends ResumeRowAdapter {
    private ResumeListManager manager;

    public ResumeCollectAdapter(Activity activity, ResumeListManager manager) {
        super(activity);
        this.manager = manager;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setData(List<JSONObject> items) {
        // The list is kept by reference and nothing is redrawn here.
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = items.get(position);
        // read is false, so dimming depends only on whether AppUtils reports the resume as viewed.
        convertView = bindRow(convertView, R.layout.enp_fragment_recive_fragment_not_match_list_view_item, item, "fav_time", false);
        // This list has no row actions, so swiping is disabled on every bind, recycled rows
        // included.
        closeSwipeMenu(convertView);
        convertView.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            // The slider is started from the activity rather than a fragment, so the activity's
            // onActivityResult gets request 0x162.
            @Override
            public void onClick(View v) {
                // The list screen takes request 0x162 in onActivityResult.
                activity.startActivityForResult(sliderIntent(manager.getResumeMaps(), item.optString("resume_id")), 0x162);
            }
        });
        return convertView;
    }
}
