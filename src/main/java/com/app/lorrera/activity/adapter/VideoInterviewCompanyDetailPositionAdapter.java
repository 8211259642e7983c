/*
 * RecyclerView adapter for the positions a company offers at an online job fair. setData supplies
 * the positions together with the job-sort list used to name each category, and setSid sets the
 * fair id. A row tap starts the position detail through the hosting fragment, passing the
 * position's netfair_job_flag and that sid.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.activity.VideoInterviewPositionDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The positions a company offers at an online job fair; a row opens the position within the fair
 * (sid). The job-sort list names each position's category by its jobsort code.
 */
public class VideoInterviewCompanyDetailPositionAdapter extends RecyclerView.Adapter<VideoInterviewCompanyDetailPositionAdapter.PositionHolder> {
    private final Activity activity;
    private final Fragment fragment;
    private List<JSONObject> positions = new ArrayList<>();
    private JSONArray jobSortList;
    /**
     * Read when a row is tapped, not when it is bound, so setSid has to run before any tap; until
     * then null is sent.
     */
    private String sid;

    public VideoInterviewCompanyDetailPositionAdapter(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setData(List<JSONObject> positions, JSONArray jobSortList) {
        this.positions = positions;
        this.jobSortList = jobSortList;
        notifyDataSetChanged();
    }

    /**
     * A linear search by code. A null list or no match gives an empty string, and for duplicate
     * codes the first match wins.
     */
    private String sortName(String code) {
        for (int i = 0; jobSortList != null && i < jobSortList.length(); i++) {
            JSONObject sort = jobSortList.optJSONObject(i);
            if (sort != null && code.equals(sort.optString("code"))) {
                return sort.optString("name");
            }
        }
        return "";
    }

    @NonNull
    @Override
    public PositionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PositionHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PositionHolder holder, int position) {
        JSONObject job = positions.get(position);
        holder.nameText.setText(job.optString("job_name"));
        // Salary and category name are separated by two spaces: salary 5k with a code whose entry
        // is named Sales shows 5k  Sales.
        holder.infoText.setText(job.optString("salary") + "  " + sortName(job.optString("jobsort")));
        holder.itemView.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("netfair_job_flag", job.optString("netfair_job_flag"));
            params.put("sid", sid);
            CommonUtils.startActivity(fragment, VideoInterviewPositionDetailActivity.class, params);
        });
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    /**
     * Keeps the two text views of the platform's two-line row, so binding does not look them up
     * again.
     */
    static class PositionHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView infoText;

        PositionHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(android.R.id.text1);
            infoText = itemView.findViewById(android.R.id.text2);
        }
    }
}
