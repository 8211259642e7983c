/*
 * Runs the resume search screen. loadResumes builds paging, sort and location parameters, then
 * fetches "find_resume", or "get_read_job_resume" when the sort field is "3". Either path fills
 * resumeList and the index-aligned resumeMaps and reports the list, load state and any audit
 * prompt to the view. Age, salary, experience and degree filters come from the map given to
 * setFilterParams and are merged only into find_resume requests. loadSearchJobs and refreshInfo
 * are separate single requests whose results go straight to the view, and init must run first
 * because every request uses the stored activity and view.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.basic.location.GeoUtils;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.HomePageFragment;
import com.lorrera.recruit.view.contract.InterviewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResumePresenter {

    private Activity activity;
    private InterviewView view;

    private List<JSONObject> resumeList = new ArrayList<>();
    /**
     * Set only through setFilterParams and null until then. isFilterEmpty needs it non-null, while
     * loadResumes skips the filters when it is null.
     */
    private HashMap<String, String> filterParams;

    /**
     * Base parameters rewritten on every loadResumes call. The read-resume request uses this map
     * itself, while find_resume gets a copy.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private ArrayList<HashMap<String, String>> resumeMaps=new ArrayList<>();

    public boolean hasResumes() {
        return resumeList.size() > 0;
    }

    public HashMap<String, String> getFilterParams() {
        return filterParams;
    }

    public void refreshInfo() {
        NetWorkRequestUtils.request(activity, "get_refresh_info", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The view is null-checked here, unlike in the other callbacks.
                    if (jsonObject.optBoolean("success") && view != null) {
                        view.showInfo(jsonObject.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public void init(Activity activity, InterviewView view) {
        this.activity = activity;
        this.view = view;
    }

    // 判斷是否未设置筛选条件
    public boolean isFilterEmpty() {
        // A null filterParams throws here. The method returns true when the map is empty or all
        // eight range keys are missing or empty, so a single filled bound such as minSalary makes
        // it false.
        if (filterParams.isEmpty()) {
            return true;
        }

        return TextUtils.isEmpty(filterParams.get("selectedAgeMin")) &&
                TextUtils.isEmpty(filterParams.get("selectedAgeMax")) &&
                TextUtils.isEmpty(filterParams.get("minSalary")) &&
                TextUtils.isEmpty(filterParams.get("maxSalary")) &&
                TextUtils.isEmpty(filterParams.get("minExperience")) &&
                TextUtils.isEmpty(filterParams.get("maxExperience")) &&
                TextUtils.isEmpty(filterParams.get("minDegree")) &&
                TextUtils.isEmpty(filterParams.get("maxDegree"));
    }

    public void loadSearchJobs() {
        // Without a bound account no request is made, and the view gets result code 2 with no
        // data.
        if (!AppPrefs.getBindAccount()) {
            view.onResult(2, null, null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("search_source", "1");

        NetWorkRequestUtils.request(activity, "get_search_job", params, response -> handleSearchResponse(response));
    }

    /**
     * Reports code 1 with the "data" array on success, 0 with the page on a server failure, and 0
     * with nulls when the body is not valid JSON.
     */
    private void handleSearchResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject page = jsonObject.optJSONObject("page");
            if (jsonObject.getBoolean("success")) {
                JSONArray array = jsonObject.optJSONArray("data");
                view.onResult(1, array, page);
            } else {
                view.onResult(0, null, page);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.onResult(0, null, null);
        }
    }

    public void loadResumes(String jobFlag, String sort_field, String current_x, String current_y) {
        // Captured once, so both callbacks use the page this request asked for even if the view's
        // page changes before the reply.
        final int pageNo = view.getPageNo();
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getKeyword());
        requestParams.put("job_flag", jobFlag);
        // An empty sort field is sent as "2".
        requestParams.put("sort_field", !TextUtils.isEmpty(sort_field) ? sort_field : "2");
        // 仅按距离排序且传入坐标时使用传入坐标，否则取当前定位
        if (!TextUtils.equals("1", sort_field) || TextUtils.isEmpty(current_x)) {
            // The x and y checks are separate, so with sort "1" a caller may supply one coordinate
            // and take the other from the device. For example, sort "1" with x "116.4" and y ""
            // keeps x and reads y from GeoUtils. Any other sort ignores both arguments.
            current_x=String.valueOf(GeoUtils.getCurrentLocation().getLongitude());
        }
        if (!TextUtils.equals("1", sort_field) || TextUtils.isEmpty(current_y)) {
            current_y=String.valueOf(GeoUtils.getCurrentLocation().getLatitude());
        }

        requestParams.put("map_x", current_x);
        requestParams.put("map_y", current_y);

        // Read-resume mode sends requestParams directly, without the filter keys.
        if ("3".equals(sort_field)) {
            loadReadResumes(requestParams,pageNo);
            return;
        }

        // The filters go into a copy, so requestParams never carries them into a later read-resume
        // request.
        final HashMap<String, String> params = new HashMap<>(requestParams);
        // Filters are added only for the sort values "0" and "2" as passed in. Missing keys put
        // null values into the copy.
        if (filterParams != null && (TextUtils.equals("0", sort_field) || TextUtils.equals("2", sort_field))) {
            params.put("age_lower", filterParams.get("selectedAgeMin"));
            params.put("age_upper", filterParams.get("selectedAgeMax"));

            params.put("salary_min", filterParams.get("minSalary"));
            params.put("salary_max", filterParams.get("maxSalary"));

            params.put("workyear_min", filterParams.get("minExperience"));
            params.put("workyear_max", filterParams.get("maxExperience"));

            params.put("degree_id_min", filterParams.get("minDegree"));
            params.put("degree_id_max", filterParams.get("maxDegree"));
        }

        NetWorkRequestUtils.request(activity, "find_resume", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.optBoolean("success");

                    JSONObject page = jsonObject.optJSONObject("page");

                    int length = 0;
                    if (isSuccess) {
                        // The lists are cleared only when the first page succeeds, so a failed
                        // first page keeps the earlier results.
                        if (pageNo <= 1) {
                            resumeList.clear();
                            resumeMaps.clear();
                            view.setKeyword(jsonObject.optString("time"));
                        }
                        // A successful response without "page" throws here and ends in the catch.
                        if ("1".equals(page.optString("page_pageno"))) {
                            view.showDetail(page);
                        }

                        JSONArray array = jsonObject.optJSONArray("data");
                        length = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            resumeList.add(array.getJSONObject(i));
                            HashMap<String, String> resumeMap = new HashMap<>();
                            resumeMap.put("resume_src", "search");
                            resumeMap.put("resume_id", array.getJSONObject(i).optString("resume_id"));
                            resumeMaps.add(resumeMap);
                        }
                    }
                    boolean show_audit = false;
                    boolean has_no_show_job =false;
                    // page may be null on failure, so both flags default to false.
                    if (page!=null) {
                          show_audit = page.optBoolean("show_audit");
                           has_no_show_job = page.optBoolean("has_no_show_job");
                    }

                    view.setLoading(isSuccess, length);
                    view.showList(resumeList, pageNo <= 1);

                    if (resumeList.size() > 0) {

                        view.setLoadState(2, "");
                        // When loading fails but items are still shown, a toast reports it unless
                        // an audit prompt will appear.
                        if (!isSuccess && !show_audit) {
                            ToastUtils.showToast("加载数据失败!");
                        }

                    } else {
                        // The empty-state text is a no-data text when released jobs exist;
                        // otherwise has_no_show_job picks one of two texts. A failed request
                        // replaces the text with the server's msg.
                        String msg = HomePageFragment.sReleasedJobs.size() > 0 ? "暂无信息" :
                                has_no_show_job?"暂无公开招聘职位":"never_have_position";
                        msg = isSuccess ? msg : jsonObject.optString("msg");
                        view.setLoadState(3, msg);
                    }

                    // The audit prompt is shown whether or not any items loaded.
                    if (show_audit) {
                        String audit_msg = page.optString("audit_msg");
                        String buttonText = page.optString("button_text");
                        String link = page.optString("link");
                        view.showSelection(audit_msg, buttonText, link);
                    }

                } catch (Exception e) {
                    view.showList(resumeList, pageNo <= 1);
                    view.setLoadState(3, "");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Takes the shared requestParams and the captured page number, and mirrors the find_resume
     * handling without filters or audit prompts.
     */
    private void loadReadResumes(Map<String, String> params,int pageNo) {

        NetWorkRequestUtils.request(activity, "get_read_job_resume", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    int length=0;
                    if (success) {
                        if (pageNo <= 1) {
                            resumeList.clear();
                            resumeMaps.clear();
                            view.setKeyword(jsonObject.optString("time"));


                        }
                        JSONObject page = jsonObject.optJSONObject("page");
                        if ("1".equals(page.optString("page_pageno"))) {
                            view.showDetail(page);
                        }

                        // With no published job the list is left unchanged. The view gets state 3,
                        // the preference records whether pub_job_count is above 0, and the return
                        // skips setLoading and showList. For example, has_pub_job "0" with
                        // pub_job_count "2" stores true, while an empty count makes
                        // Integer.valueOf throw into the catch.
                        if ("0".equals(page.optString("has_pub_job")) || "0".equals(page.optString("pub_job_count"))) {

                            view.setLoadState(3, "never_have_position");
                            AppPrefs.setReleasePosition(Integer.valueOf(page.optString("pub_job_count"))>0?true:false);
                            return;
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        length=array.length();
                        for (int i = 0; i < array.length(); i++) {
                            resumeList.add(array.getJSONObject(i));
                            HashMap<String, String> resumeMap = new HashMap<>();
                            resumeMap.put("resume_src", "search");
                            resumeMap.put("resume_id", array.getJSONObject(i).optString("resume_id"));
                            resumeMaps.add(resumeMap);
                        }
                    }
                    view.setLoading(success, length);
                    view.showList(resumeList, pageNo <= 1);
                    if (resumeList.size() > 0) {
                        view.setLoadState(2, "");
                        if (!success) {
                            ToastUtils.showToast("加载数据失败!");
                        }
                    } else {

                        // A successful but empty reply uses "NODATA", and a failure uses the
                        // server's msg.
                        String msg = success?"NODATA":jsonObject.optString("msg");
                        view.setLoadState(3, msg);
                    }
                } catch (Exception e) {
                    view.showList(resumeList, pageNo <= 1);
                    view.setLoadState(3, "");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * The map is kept by reference, so any later change the caller makes to it affects the next
     * loadResumes.
     */
    public void setFilterParams(HashMap<String, String> filterParams) {
        this.filterParams = filterParams;
    }
}
