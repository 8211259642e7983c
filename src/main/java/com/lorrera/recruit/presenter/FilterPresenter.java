/*
 * Backs the resume filter screen: it opens picker dialogs that write the chosen option into a
 * given TextView, keeps a capped history of search conditions in a JSON file, and joins one field
 * from a JSON array of picker entries into a display or request string. init must run first,
 * because every show method goes through the picker helper it creates, and the two range pickers
 * also need the stored activity. The history method and the static join helpers do not depend on
 * init.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.app.lorrera.utils.JsonUtils;
import com.basic.file.FileUtils;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.PickerDialogUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterPresenter {
    private Activity activity;
    private PickerDialogUtils filterHelper = null;

    public void init(Activity activity) {
        this.activity = activity;
        this.filterHelper = DataFactory.getInstance().createPickerDialogUtils(activity);
    }

    /**
     * Stores searchMap as one JSON object at the head of the history file unless an entry with the
     * same "str" value is already there; only the "str" key decides what counts as a duplicate.
     * Any error while reading, parsing or writing ends the method quietly.
     */
    public void saveSearchHistory(HashMap<String, String> searchMap) {
        try {
            String searchConditionStr = FileUtils.readText(FilePaths.findSearchResumeConditionFile);
            JSONArray searchConditionArray;
            // A missing or empty history file starts an empty array.
            if (!TextUtils.isEmpty(searchConditionStr)) {
                searchConditionArray = new JSONArray(searchConditionStr);
            } else {
                searchConditionArray = new JSONArray();
            }
            boolean isExists = false;
            for (int i = 0; i < searchConditionArray.length(); i++) {
                JSONObject obj = searchConditionArray.optJSONObject(i);
                if (obj.optString("str").equals(searchMap.get("str"))) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                JSONObject condition = new JSONObject();
                for (String key : searchMap.keySet()) {
                    condition.put(key, searchMap.get(key));
                }
                // Newest entry first, followed by at most nine older ones
                JSONArray newConditions = new JSONArray();
                newConditions.put(condition);
                for (int i = 0; i < searchConditionArray.length(); i++) {
                    newConditions.put(searchConditionArray.optJSONObject(i));
                    // Stopping after index 8 caps the file at ten entries: with twelve stored, old
                    // indices 0 to 8 follow the new entry and the last three are dropped.
                    if (i == 8) break;
                }
                FileUtils.writeText(FilePaths.findSearchResumeConditionFile, newConditions.toString());
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    public void showEducationFilter(TextView txtView) {
        filterHelper.showPicker("最低学历", AppConfig.educationOptions, txtView);
    }

    public void showWorkExpFilter(TextView txtView) {
        // The same option list fills both ends of the range.
        filterHelper.showRangePicker(activity, "工作经验", AppConfig.workExperienceOptions, AppConfig.workExperienceOptions, txtView);
    }

    public void showAgeFilter(TextView txtView) {
        filterHelper.showRangePicker(activity, "年龄", AppConfig.ageOptions, AppConfig.ageOptions, txtView);
    }

    public void showHeightFilter(TextView txtView) {
        filterHelper.showPicker("身高", AppConfig.heightOptions, txtView);
    }

    public void showPhotoFilter(TextView txtView) {
        filterHelper.showPicker("照片", new String[]{"不限", "有头像/生活照"}, txtView);
    }

    /**
     * Concatenates fieldName from each object of a JSON array text, with separator between entries
     * but not after the last; for [{"n":"a"},{"n":"b"}] with "+" and "n" the result is "a+b".
     * Empty input gives "". If an entry lacks the field or is not an object, joining stops there
     * and the text built so far is returned.
     */
    public static String joinJsonField(String jsonData, String separator, String fieldName) {
        String fieldData = "";
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                JSONArray jsonArray = new JSONArray(jsonData);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String fieldValue = object.getString(fieldName);
                        if (i == jsonArray.length() - 1) {
                            fieldData += fieldValue;
                        } else {
                            fieldData += fieldValue + separator;
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.getLocalizedMessage();
        }
        return fieldData;
    }

    /**
     * Joins one field of each entry of a picker's JSON array text: names with "+" for display,
     * codes with "," for the request. Text that is no array gives "".
     */
    public static String joinField(String json, String spacer, String field) {
        try {
            return JsonUtils.joinField(new JSONArray(json), spacer, field);
        } catch (JSONException e) {
            return "";
        }
    }
}
