/*
 * Cache entry for the job category table. Before writing, it drops from each second-level job's
 * child list the first child whose jobsort equals that job's own jobsort. Loading and the rest of
 * saving are inherited from CodeTableEntry.
 */
package com.app.lorrera.utils.codetable;

import android.text.TextUtils;

import androidx.annotation.RawRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JobSortEntry extends CodeTableEntry {
    public JobSortEntry(@RawRes int rawResId, String filePath, String key) {
        super(rawResId, filePath, key);
    }

    /**
     * Walks three levels: top items, their child jobs, and each job's child list. The array is
     * changed in place and returned. Example: a job with jobsort 5 and children 5 and 6 keeps only
     * 6.
     */
    private JSONArray pruneDuplicates(JSONArray input) throws JSONException {
        for (int i = 0; i < input.length(); i++) {
            JSONObject item = input.optJSONObject(i);
            JSONArray jobList = item.optJSONArray("child");
            for (int j = 0; jobList != null && j < jobList.length(); j++) {
                JSONObject job = jobList.optJSONObject(j);
                String jobSort = job.optString("jobsort");
                JSONArray log = job.optJSONArray("child");
                for (int k = 0; log != null && k < log.length(); k++) {
                    JSONObject jobLog = log.optJSONObject(k);
                    String subJobSort = jobLog.optString("jobsort");
                    if (TextUtils.equals(subJobSort, jobSort)) {
                        log.remove(k);
                        // Stops at the first match, so at most one child per job is removed.
                        break;
                    }
                }
            }
        }
        return input;
    }

    @Override
    public void save(JSONArray list) throws JSONException {
        list = pruneDuplicates(list);
        super.save(list);
    }

}
