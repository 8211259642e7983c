/*
 * Lists a company's other jobs from a JSONArray set by setJobs. Each entry becomes one row with
 * the job name, salary, one line of labels and the area. Tapping a row opens the job detail screen
 * with that row's job flag. The footer is turned off at construction, and the row count stays zero
 * until jobs are set.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobDetailCompanyJobsAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    private JSONArray jobs;


    public JobDetailCompanyJobsAdapter(Activity activity) {
        this.activity = activity;
        setFooterEnabled(false);
    }

    private void onJobClick(JSONObject object, View view) {
        // Only job_flag is taken from the row; the first argument is passed as an empty string.
        JobDetailSlideActivity.startJobDetail(activity, "", object.optString("job_flag"));
    }

    @Override
    public int getDataCount() {
        // Stays zero until setJobs receives a non-null array, so no row is bound before data
        // exists.
        return jobs != null ? jobs.length() : 0;
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        JobViewHolder jobViewHolder = (JobViewHolder) holder;
        JSONObject object = jobs.optJSONObject(dataPosition);
        jobViewHolder.jobNameView.setText(object.optString("station"));
        jobViewHolder.salaryTextView.setText(object.optString("salary_text"));
        // Labels are capped at one line. They show degree, graduate profession and quantity
        // detail, whereas the home list shows area, degree and years.
        jobViewHolder.tagsWidget.setMaxShowLines(1);
        AddressUtils.setLabels(activity, jobViewHolder.tagsWidget, object.optString("degree_text"), object.optString("graduate_profession"), object.optString("quantity_detail"));
        jobViewHolder.addressView.setText(object.optString("area_name"));
        jobViewHolder.itemView.setOnClickListener(v -> {
            onJobClick(object, v);
        });
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new JobViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_job_detail_company_jobs, parent, false));
    }


    /**
     * Replaces the array reference and redraws every row; passing null empties the list.
     */
    public void setJobs(JSONArray jobs) {
        this.jobs = jobs;
        notifyDataSetChanged();
    }

    private static class JobViewHolder extends DefaultViewHolder {

        private TextView jobNameView;
        private TextView salaryTextView;
        private AutoLineFeedWidget tagsWidget;
        private TextView addressView;

        public JobViewHolder(View itemView) {
            super(itemView);
            jobNameView = itemView.findViewById(R.id.tv_jobName);
            salaryTextView = itemView.findViewById(R.id.tv_salaryText);
            tagsWidget = itemView.findViewById(R.id.al_jobInfo);
            addressView = itemView.findViewById(R.id.tv_jobAddress);
        }
    }
}
