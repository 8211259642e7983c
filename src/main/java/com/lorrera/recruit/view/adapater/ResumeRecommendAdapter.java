package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the resumes the platform recommends. A row opens the detail slider.
 */
public class ResumeRecommendAdapter extends ResumeRowAdapter {
    private ArrayList<HashMap<String, String>> resumeDataList = new ArrayList<>();

    public ResumeRecommendAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The detail slider's entries, index for index with the rows.
     */
    public void setResumeDataList(ArrayList<HashMap<String, String>> resumeDataList) {
        this.resumeDataList = resumeDataList;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setData(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject item = items.get(position);
        convertView = bindRow(convertView, R.layout.enp_fragment_recive_fragment_not_match_list_view_item, item, "recommend_time", false);
        closeSwipeMenu(convertView);
        convertView.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen takes request 354 in onActivityResult.
                activity.startActivityForResult(sliderIntent(resumeDataList, item.optString("resume_id")), 354);
            }
        });
        return convertView;
    }
}
